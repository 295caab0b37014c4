/*
 * Exposes a cleanStackTrace function to Groovy script bindings. addVariables adds a closure that
 * forwards its argument to the cleanStackTrace method of a Groovy logging script and returns that
 * result.
 */
package zero.groovy.bindings;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.groovy.runtime.MethodClosure;

import zero.core.groovysupport.bindings.InvokeBindings;

public class CleanStackTraceBindings
        extends InvokeBindings {

    /**
     * Declared before METHOD_CLOSURES and the static block, so it is already built when the
     * closure below is bound to it.
     */
    private static final CleanStackTraceBindings SINGLETON =
            new CleanStackTraceBindings();
    private static final Map<String, Object> METHOD_CLOSURES =
            new HashMap<String, Object>();
    static {
        METHOD_CLOSURES.put("cleanStackTrace", new MethodClosure(SINGLETON,
                "cleanStackTrace"));
    }

    @Override
    public void addVariables(Map<String, Object> variables) {
        // The parent's variables go in first, so any parent entry named cleanStackTrace is
        // replaced by this closure.
        super.addVariables(variables);
        variables.putAll(METHOD_CLOSURES);
    }

    // =========================================================================

    /**
     * @param exception The throwable
     * @return Cleaned stack trace
     */
    public Object cleanStackTrace(Object exception)
            throws FileNotFoundException, NoSuchMethodException {
        return invokeMethod(
                "groovy/rainmaker/logging/CleanStackTrace.groovy",
                "cleanStackTrace",
                new Object[]{exception});
    }

} // End of CleanStackTraceBindings

//EOF
