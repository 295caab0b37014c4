// The stack-trace helper for scripts, called through zero.groovy.bindings.CleanStackTraceBindings.
import org.codehaus.groovy.runtime.StackTraceUtils

def cleanStackTrace(exception) {
    // StackTraceUtils leaves out java.* reflection frames, but not the JDK's internal ones.
    for (def t = exception; t != null; t = t.cause) {
        t.stackTrace = t.stackTrace.findAll { !it.className.startsWith('jdk.internal.reflect.') } as StackTraceElement[]
    }
    def text = new StringWriter()
    StackTraceUtils.deepSanitize(exception).printStackTrace(new PrintWriter(text))
    text.toString()
}
