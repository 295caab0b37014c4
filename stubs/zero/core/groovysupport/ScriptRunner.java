/*
 * Stand-in for the script runtime's start: runs a Groovy script file with every binding's
 * variables in its Binding.
 */
package zero.core.groovysupport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import zero.groovy.bindings.CleanStackTraceBindings;
import zero.groovy.bindings.MessageUtilsBindings;
import zero.groovy.bindings.OutputBindings;

public class ScriptRunner {

    /**
     * @param args the script file
     */
    public static void main(String[] args) throws Exception {
        Map<String, Object> variables = new HashMap<String, Object>();
        new CleanStackTraceBindings().addVariables(variables);
        new MessageUtilsBindings().addVariables(variables);
        new OutputBindings().addVariables(variables);
        new GroovyShell(new Binding(variables)).evaluate(new File(args[0]));
    }
}
