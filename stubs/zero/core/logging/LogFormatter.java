/*
 * Stand-in for the script runtime's base formatter, which no registry serves. It also creates the
 * runtime's two raw-output levels, STDOUT and STDERR, and holds them, so that Level.parse finds
 * them by name once a formatter class is loaded.
 */
package zero.core.logging;

import java.util.logging.Formatter;
import java.util.logging.Level;

public abstract class LogFormatter extends Formatter {

    /** raw standard output */
    private static final Level STDOUT = new RawLevel("STDOUT", Level.INFO.intValue());
    /** raw standard error */
    private static final Level STDERR = new RawLevel("STDERR", Level.SEVERE.intValue());

    private static class RawLevel extends Level {
        RawLevel(String name, int value) {
            super(name, value);
        }
    }
}
