/*
 * Tests the formatter's line layout by configuring the handler with it at level ALL, logging
 * records, and reading the lines of rainmaker.log that follow the last banner end marker.
 * Formatter properties are passed bare and get the formatter class name prepended. Each configure
 * call rereads the whole logging configuration, so a second call in one test opens a new handler
 * on the same file, and lines() returns only what follows the latest head. log builds records with
 * source class S, method m and a one-key bundle, keeping expected lines short.
 */
package com.ibm.websphere.rainmaker.logging;

import static com.ibm.websphere.rainmaker.logging.LogFileHandlerTest.BANNER;
import static com.ibm.websphere.rainmaker.logging.LogFileHandlerTest.FORMATTER;
import static com.ibm.websphere.rainmaker.logging.LogFileHandlerTest.HANDLER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zero.core.context.GlobalContext;
import zero.json.Json;

class LooksLikeWASFormatterTest {

    /**
     * One key, greet, mapping to a pattern with a single placeholder.
     */
    static final ResourceBundle BUNDLE = new ListResourceBundle() {
        @Override
        protected Object[][] getContents() {
            return new Object[][] {{"greet", "Hello {0}"}};
        }
    };

    @TempDir
    Path dir;

    /** Configures the handler with this formatter, the given formatter properties and ALL levels. */
    void configure(String... formatterProperties) throws IOException {
        // Leaves room for four fixed lines after the prefixed formatter properties.
        String[] lines = Arrays.copyOf(formatterProperties, formatterProperties.length + 4);
        for (int i = 0; i < formatterProperties.length; i++) {
            lines[i] = FORMATTER + "." + formatterProperties[i];
        }
        lines[formatterProperties.length] = HANDLER + ".homedir=" + dir;
        lines[formatterProperties.length + 1] = HANDLER + ".formatter=" + FORMATTER;
        // Both the handler and the root logger are set to ALL so FINER and FINEST records reach
        // the formatter.
        lines[formatterProperties.length + 2] = HANDLER + ".level=ALL";
        lines[formatterProperties.length + 3] = ".level=ALL";
        LogFileHandlerTest.configure(lines);
    }

    /** The lines of the log file after the last banner. */
    List<String> lines() throws IOException {
        // With no prefix configured the handler writes rainmaker.log.
        List<String> all = Files.readAllLines(dir.resolve("rainmaker.log"));
        return all.subList(all.lastIndexOf("************ End Display Current Environment ************") + 1, all.size());
    }

    void log(String logger, Level level, String message, Object... params) {
        // Building the record directly lets the bundle and parameters be set together before
        // logging.
        LogRecord record = new LogRecord(level, message);
        record.setLoggerName(logger);
        record.setSourceClassName("S");
        record.setSourceMethodName("m");
        record.setResourceBundle(BUNDLE);
        record.setParameters(params);
        Logger.getLogger(logger).log(record);
    }

    @AfterEach
    void closeHandlers() {
        LogManager.getLogManager().reset();
    }

    @Test
    void writesTheFullLineAndTheStackTrace() throws IOException {
        // fakeDate pins the time at the epoch, so with GMT and this format the date reads
        // 1970-01-01 00:00; classLen=5 cuts the logger name to Widge and threadLen=4 pads the
        // thread id to four digits.
        configure("dateFormat=yyyy-MM-dd HH:mm", "timezone=GMT", "fakeDate=true", "classLen=5", "threadLen=4");
        Logger.getLogger("org.demo.Widgets").logp(Level.WARNING, "org.demo.Source", "work", "hello",
                new IllegalStateException("boom"));

        List<String> lines = lines();
        String thread = String.format("%04d", Thread.currentThread().getId());
        // Layout: bracketed date, thread, truncated logger name, level letter, source class,
        // method, message; the exception follows on later lines.
        assertEquals("[1970-01-01 00:00] " + thread + " Widge W org.demo.Source work hello", lines.get(0));
        assertEquals("java.lang.IllegalStateException: boom", lines.get(1));
        // The third line is a stack frame of this test method.
        assertTrue(lines.get(2).contains("writesTheFullLineAndTheStackTrace"), lines.get(2));
    }

    @Test
    void compactShowsTheShortClassName() throws IOException {
        // Empty dateFormat and threadLen=0 drop those fields; classLen=16 pads the name column to
        // 16 characters.
        configure("compact=true", "dateFormat=", "threadLen=0", "classLen=16");
        Logger log = Logger.getLogger("compact");
        log.logp(Level.INFO, "a/b/Handler.groovy", "run", "script");
        log.logp(Level.INFO, "org.demo.Source", "work", "class");

        // Compact mode shows the text after the last slash for a path and after the last dot for a
        // class name, so Handler.groovy (14 characters) gets two padding spaces.
        assertEquals(List.of("Handler.groovy   I  run script", "Source           I  work class"), lines());
    }

    @Test
    void formatsMessagesFromTheBundleAndParameters() throws IOException {
        // showKey prints the message key before the text; classLen=0 drops the logger name.
        configure("showKey=true", "dateFormat=", "threadLen=0", "classLen=0");
        log("messages", Level.INFO, "greet", "Bob");
        log("messages", Level.INFO, "Saved", 3, "ok");
        log("messages", Level.INFO, "Total {0}", 7);
        // greet is found in the bundle and fills its placeholder; Saved is no key and has no
        // placeholder, so its parameters are appended; Total {0} is no key but is still formatted
        // with 7.
        assertEquals(List.of("I S m greet Hello Bob", "I S m Saved 3 ok", "I S m Total 7"), lines());

        // With bundle lookup and formatting off, the raw message is followed by the parameters, so
        // the placeholder stays literal.
        configure("useResource=false", "fmtMsg=false", "dateFormat=", "threadLen=0", "classLen=0");
        log("messages", Level.INFO, "greet", "Bob");
        log("messages", Level.INFO, "Total {0}", 7);
        assertEquals(List.of("I S m greet Bob", "I S m Total {0} 7"), lines());
    }

    @Test
    void mapsLevelsToCodes() throws IOException {
        configure("dateFormat=", "threadLen=0", "classLen=0");
        log("levels", Level.SEVERE, "e");
        log("levels", Level.WARNING, "w");
        log("levels", Level.INFO, "i");
        log("levels", Level.CONFIG, "c");
        log("levels", Level.FINE, "f");
        // The loggers SystemOut and SystemErr override the level, giving O and R even at FINE.
        log("SystemOut", Level.FINE, "out");
        log("SystemErr", Level.FINE, "err");
        // At FINER, the messages Entry and Exit get > and <, other FINER messages 2.
        log("levels", Level.FINER, "Entry");
        log("levels", Level.FINER, "Exit");
        log("levels", Level.FINER, "finer");
        log("levels", Level.FINEST, "finest");
        // Level.parse finds these names because loading the formatter, a LogFormatter subclass,
        // created the raw levels.
        log("levels", Level.parse("STDOUT"), "stdout");
        log("levels", Level.parse("STDERR"), "stderr");
        // A level matching no known name maps to Z.
        log("levels", Level.parse("1100"), "other");

        assertEquals(List.of("E S m e", "W S m w", "I S m i", "C S m c", "1 S m f", "O S m out", "R S m err",
                "> S m Entry", "< S m Exit", "2 S m finer", "3 S m finest", "O S m stdout", "R S m stderr",
                "Z S m other"), lines());
    }

    @Test
    void headShowsTheEnvironmentAndTheTraceSpecification() throws IOException {
        configure();
        Logger.getLogger("head").info("after the head");

        String file = Files.readString(dir.resolve("rainmaker.log"));
        assertTrue(file.startsWith(BANNER));
        // The head takes its values from the global context; the trace specification is the
        // logging levels tree as indented JSON.
        assertTrue(file.contains("WebSphere CloudBurst version number is " + GlobalContext.zget("/config/rainmaker/version")));
        assertTrue(file.contains("Disk root =  " + GlobalContext.zget("/config/rainmaker/disk/root")));
        assertTrue(file.contains("Current trace specification: "
                + Json.encode(GlobalContext.zget("/config/logging/levels"), true)));
    }
}
