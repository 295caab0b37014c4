/*
 * Stand-in for the script runtime's base of the script bindings, which no registry serves. It
 * calls a method of a Groovy script found on the classpath.
 */
package zero.core.groovysupport.bindings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import groovy.lang.GroovyShell;
import groovy.lang.Script;

public class InvokeBindings {

    private static final Map<String, Script> SCRIPTS = new ConcurrentHashMap<String, Script>();

    /**
     * Adds the variables these bindings give a script; the base has none.
     * @param variables the script's variables
     */
    public void addVariables(Map<String, Object> variables) {
    }

    /**
     * @param scriptPath the script's path on the classpath
     * @param methodName the script method to call
     * @param args its arguments
     * @return what the method returns
     */
    protected Object invokeMethod(String scriptPath, String methodName, Object[] args)
            throws FileNotFoundException, NoSuchMethodException {
        Script script = SCRIPTS.get(scriptPath);
        if (script == null) {
            ClassLoader loader = getClass().getClassLoader();
            URL url = loader.getResource(scriptPath);
            if (url == null) {
                throw new FileNotFoundException(scriptPath);
            }
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                script = new GroovyShell(loader).parse(reader, scriptPath.replaceAll(".*/", ""));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + scriptPath, e);
            }
            SCRIPTS.put(scriptPath, script);
        }
        if (script.getMetaClass().respondsTo(script, methodName).isEmpty()) {
            throw new NoSuchMethodException(methodName + " in " + scriptPath);
        }
        return script.invokeMethod(methodName, args);
    }
}
