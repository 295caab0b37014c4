/*
 * Binds the output and logging functions of the Output Groovy script into script variables under
 * the names echo, error, exit, fail, info, log, warning and sanitize. Each name maps to a
 * MethodClosure on one static instance, and these are added after the parent's variables. Each
 * method forwards its arguments, the script path and the method name to the inherited invokeMethod
 * and returns its result.
 */
package zero.groovy.bindings;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.groovy.runtime.MethodClosure;

import zero.core.groovysupport.bindings.InvokeBindings;

public class OutputBindings
        extends InvokeBindings {

    /**
     * Created before the map and the static block, so the closures built there bind to a non-null
     * target.
     */
    private static final OutputBindings SINGLETON =
            new OutputBindings();
    private static final Map<String, Object> METHOD_CLOSURES =
            new HashMap<String, Object>();
    static {
        // Each key equals the name of the method the closure calls on SINGLETON. A MethodClosure
        // finds its method by that string when called, so a method renamed without changing its
        // string here is not found.
        METHOD_CLOSURES.put("echo", new MethodClosure(SINGLETON, "echo"));
        METHOD_CLOSURES.put("error", new MethodClosure(SINGLETON, "error"));
        METHOD_CLOSURES.put("exit", new MethodClosure(SINGLETON, "exit"));
        METHOD_CLOSURES.put("fail", new MethodClosure(SINGLETON, "fail"));
        METHOD_CLOSURES.put("info", new MethodClosure(SINGLETON, "info"));
        METHOD_CLOSURES.put("log", new MethodClosure(SINGLETON, "log"));
        METHOD_CLOSURES.put("warning", new MethodClosure(SINGLETON, "warning"));
        METHOD_CLOSURES.put("sanitize", new MethodClosure(SINGLETON,
                "sanitize"));
    }

    @Override
    public void addVariables(Map<String, Object> variables) {
        // The parent's variables are added first, so these closures take over any parent entry
        // with the same name.
        super.addVariables(variables);
        variables.putAll(METHOD_CLOSURES);
    }

    // =========================================================================

    /**
     * @param message The string message
     */
    public Object echo(Object message)
            throws FileNotFoundException, NoSuchMethodException {
        // The single-message methods differ only in the script method name they pass; the message
        // goes unchanged as the only argument.
        return invokeMethod(
                "groovy/rainmaker/logging/Output.groovy",
                "echo",
                new Object[]{message});
    }

    // =========================================================================

    /**
     * @param message The string message
     */
    public Object error(Object message)
            throws FileNotFoundException, NoSuchMethodException {
        return invokeMethod(
                "groovy/rainmaker/logging/Output.groovy",
                "error",
                new Object[]{message});
    }

    // =========================================================================

    /**
     * @param message The string message
     */
    public Object exit(Object message)
            throws FileNotFoundException, NoSuchMethodException {
        return invokeMethod(
                "groovy/rainmaker/logging/Output.groovy",
                "exit",
                new Object[]{message});
    }

    // =========================================================================

    /**
     * @param message The string message
     */
    public Object fail(Object message)
            throws FileNotFoundException, NoSuchMethodException {
        return invokeMethod(
                "groovy/rainmaker/logging/Output.groovy",
                "fail",
                new Object[]{message});
    }

    // =========================================================================

    /**
     * @param message The string message
     */
    public Object info(Object message)
            throws FileNotFoundException, NoSuchMethodException {
        return invokeMethod(
                "groovy/rainmaker/logging/Output.groovy",
                "info",
                new Object[]{message});
    }

    // =========================================================================

    /**
     * @param prefix The prefix for the message
     * @param message The string message
     */
    public Object log(Object prefix, Object message)
            throws FileNotFoundException, NoSuchMethodException {
        // log is the only two-argument call here; the array is positional, so prefix must stay
        // first.
        return invokeMethod(
                "groovy/rainmaker/logging/Output.groovy",
                "log",
                new Object[]{prefix, message});
    }

    // =========================================================================

    /**
     * @param message The string message
     */
    public Object warning(Object message)
            throws FileNotFoundException, NoSuchMethodException {
        return invokeMethod(
                "groovy/rainmaker/logging/Output.groovy",
                "warning",
                new Object[]{message});
    }

    // =========================================================================

    /**
     * @param map The map to sanitize
     */
    public Object sanitize(Object map)
            throws FileNotFoundException, NoSuchMethodException {
        // This class neither reads nor copies the map; it is passed as the sole argument, and
        // whatever invokeMethod returns is returned as is.
        return invokeMethod(
                "groovy/rainmaker/logging/Output.groovy",
                "sanitize",
                new Object[]{map});
    }

} // End of OutputBindings

//EOF
