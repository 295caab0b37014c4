/*
 * Tests the output bindings and supplies run, which the other binding tests use to evaluate a
 * script with one binding's variables. echoesAndLogs redirects System.out and attaches a
 * collecting handler to the output logger, restoring both afterwards; sanitizesPasswordsInACopy
 * checks masking of password keys without changing the input.
 */
package zero.groovy.bindings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import zero.core.groovysupport.bindings.InvokeBindings;

class OutputBindingsTest {

    /** Runs the script with the bindings' variables, as the runner does. */
    static Object run(InvokeBindings bindings, String script) {
        Map<String, Object> variables = new HashMap<String, Object>();
        // addVariables fills the map that becomes the script's Binding, so the script can call the
        // binding's names directly.
        bindings.addVariables(variables);
        return new GroovyShell(new Binding(variables)).evaluate(script);
    }

    @Test
    void echoesAndLogs() {
        List<String> logged = new ArrayList<String>();
        // Collects each record's level and message instead of writing them anywhere.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getLevel() + " " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The logger the output bindings log through.
        Logger logger = Logger.getLogger("groovy.rainmaker.logging.Output");
        logger.addHandler(handler);
        PrintStream out = System.out;
        ByteArrayOutputStream echoed = new ByteArrayOutputStream();
        // Autoflush makes echoed text reach the buffer before it is read.
        System.setOut(new PrintStream(echoed, true));
        try {
            run(new OutputBindings(), "echo('hi'); info('a'); warning('b'); error('c'); log('pre', 'd')");
        } finally {
            // Restoring System.out and removing the handler in finally keeps later tests
            // unaffected if the script fails.
            System.setOut(out);
            logger.removeHandler(handler);
        }

        assertEquals("hi" + System.lineSeparator(), echoed.toString());
        // error logs at SEVERE, and log(prefix, message) logs at INFO with the prefix and message
        // joined by a space.
        assertEquals(List.of("INFO a", "WARNING b", "SEVERE c", "INFO pre d"), logged);
    }

    @Test
    void sanitizesPasswordsInACopy() {
        // Keys containing password in any letter case are masked, including in nested maps.
        Object result = run(new OutputBindings(), "def given = [user: 'u', Password: 'p', db: [dbPASSWORD: 'x', port: 1]]\n"
                + "[sanitize(given), given]");

        // The second element shows the original map is unchanged, so sanitize returns a copy.
        assertEquals(List.of(Map.of("user", "u", "Password", "********", "db", Map.of("dbPASSWORD", "********", "port", 1)),
                Map.of("user", "u", "Password", "p", "db", Map.of("dbPASSWORD", "x", "port", 1))), result);
    }
}
