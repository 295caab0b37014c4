/*
 * Runs a Groovy script through the cleanStackTrace binding and checks the returned text keeps the
 * exception, its cause and this test's frame while leaving out Groovy runtime and reflection
 * frames.
 */
package zero.groovy.bindings;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zero.groovy.bindings.OutputBindingsTest.run;

import org.junit.jupiter.api.Test;

class CleanStackTraceBindingsTest {

    @Test
    void leavesOutTheGroovyRuntime() {
        // The exception is thrown and caught inside the script, so its raw trace carries Groovy
        // runtime frames between the throw and this test.
        String trace = (String) run(new CleanStackTraceBindings(),
                "try { throw new IllegalStateException('boom', new RuntimeException('cause')) } catch (e) { cleanStackTrace(e) }");

        assertTrue(trace.startsWith("java.lang.IllegalStateException: boom"), trace);
        assertTrue(trace.contains("Caused by: java.lang.RuntimeException: cause"), trace);
        assertTrue(trace.contains("CleanStackTraceBindingsTest.leavesOutTheGroovyRuntime"), trace);
        assertFalse(trace.contains("org.codehaus.groovy") || trace.contains("reflect."), trace);
    }
}
