/*
 * Makes the message and translation helpers of the MessageUtils Groovy script callable from script
 * bindings. A static block builds one map from each function name to a MethodClosure on a shared
 * singleton. addVariables copies that map into the caller's variables after the parent's. Each
 * bound method packs its arguments into one Object array in declared order. It passes that array,
 * the script path and the method name to the inherited invokeMethod and returns whatever that
 * yields.
 */
package zero.groovy.bindings;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.groovy.runtime.MethodClosure;

import zero.core.groovysupport.bindings.InvokeBindings;

public class MessageUtilsBindings
        extends InvokeBindings {

    /**
     * Must stay declared above the static block, because the closures capture this reference when
     * the class initializes. Every instance's addVariables therefore hands out closures that run
     * on this one object, not on that instance.
     */
    private static final MessageUtilsBindings SINGLETON =
            new MessageUtilsBindings();
    /**
     * Shared by all instances and filled only in the static block. Each key is the name scripts
     * call and equals the name of the method its closure invokes.
     */
    private static final Map<String, Object> METHOD_CLOSURES =
            new HashMap<String, Object>();
    static {
        METHOD_CLOSURES.put("getCountryFromLocale", new MethodClosure(
                SINGLETON, "getCountryFromLocale"));
        METHOD_CLOSURES.put("getLanguageFromLocale", new MethodClosure(
                SINGLETON, "getLanguageFromLocale"));
        METHOD_CLOSURES.put("isMessage", new MethodClosure(SINGLETON,
                "isMessage"));
        METHOD_CLOSURES.put("message", new MethodClosure(SINGLETON, "message"));
        METHOD_CLOSURES.put("translateField", new MethodClosure(SINGLETON,
                "translateField"));
        METHOD_CLOSURES.put("translateFields", new MethodClosure(SINGLETON,
                "translateFields"));
        METHOD_CLOSURES.put("messageForLater", new MethodClosure(SINGLETON,
                "messageForLater"));
        METHOD_CLOSURES.put("messagesToMap", new MethodClosure(SINGLETON,
                "messagesToMap"));
    }

    @Override
    public void addVariables(Map<String, Object> variables) {
        super.addVariables(variables);
        // putAll copies the entries, so the caller's map holds these same closure objects, and a
        // name already supplied by the parent is overwritten.
        variables.putAll(METHOD_CLOSURES);
    }

    // =========================================================================

    public Object getCountryFromLocale(Object locale)
            throws FileNotFoundException, NoSuchMethodException {
        return invokeMethod(
                "groovy/rainmaker/logging/MessageUtils.groovy",
                "getCountryFromLocale",
                new Object[]{locale});
    }

    // =========================================================================

    public Object getLanguageFromLocale(Object locale)
            throws FileNotFoundException, NoSuchMethodException {
        return invokeMethod(
                "groovy/rainmaker/logging/MessageUtils.groovy",
                "getLanguageFromLocale",
                new Object[]{locale});
    }

    // =========================================================================

    public Object isMessage(Object name)
            throws FileNotFoundException, NoSuchMethodException {
        return invokeMethod(
                "groovy/rainmaker/logging/MessageUtils.groovy",
                "isMessage",
                new Object[]{name});
    }

    // =========================================================================

    public Object message(Object language, Object name, Object... params)
            throws FileNotFoundException, NoSuchMethodException {
        // The array holds the two fixed arguments followed by every varargs element. For example,
        // message("en", "KEY", a, b) passes ["en", "KEY", a, b], and with no params only the first
        // two are passed. An explicit null params array fails on params.length.
        Object[] _args_ = new Object[2 + params.length];
        _args_[0] = language;
        _args_[1] = name;
        System.arraycopy(params, 0, _args_, 2, params.length);
        return invokeMethod(
                "groovy/rainmaker/logging/MessageUtils.groovy",
                "message",
                _args_);
    }

    // =========================================================================

    public Object translateField(Object aResource, Object aField,
            Object... aLocale)
            throws FileNotFoundException, NoSuchMethodException {
        // aLocale is optional. With no locale the script receives only the resource and field;
        // otherwise each locale value follows them in order.
        Object[] _args_ = new Object[2 + aLocale.length];
        _args_[0] = aResource;
        _args_[1] = aField;
        System.arraycopy(aLocale, 0, _args_, 2, aLocale.length);
        return invokeMethod(
                "groovy/rainmaker/logging/MessageUtils.groovy",
                "translateField",
                _args_);
    }

    // =========================================================================

    public Object translateFields(Object aResource, Object aFields,
            Object... aLocale)
            throws FileNotFoundException, NoSuchMethodException {
        Object[] _args_ = new Object[2 + aLocale.length];
        _args_[0] = aResource;
        _args_[1] = aFields;
        System.arraycopy(aLocale, 0, _args_, 2, aLocale.length);
        return invokeMethod(
                "groovy/rainmaker/logging/MessageUtils.groovy",
                "translateFields",
                _args_);
    }

    // =========================================================================

    public Object messageForLater(Object aName, Object... aParams)
            throws FileNotFoundException, NoSuchMethodException {
        // Only the name is fixed here, so the array is one longer than aParams;
        // messageForLater("KEY") passes a one-element array.
        Object[] _args_ = new Object[1 + aParams.length];
        _args_[0] = aName;
        System.arraycopy(aParams, 0, _args_, 1, aParams.length);
        return invokeMethod(
                "groovy/rainmaker/logging/MessageUtils.groovy",
                "messageForLater",
                _args_);
    }

    // =========================================================================

    /**
     * @param language the language to use
     */
    public Object messagesToMap(Object language)
            throws FileNotFoundException, NoSuchMethodException {
        return invokeMethod(
                "groovy/rainmaker/logging/MessageUtils.groovy",
                "messagesToMap",
                new Object[]{language});
    }

} // End of MessageUtilsBindings

//EOF
