/*
 * Tests the log file handler by feeding text configurations to the global LogManager, which builds
 * the handler on the root logger, then logging through named loggers and inspecting the files
 * written to a JUnit temporary directory. Most tests go through configureInDir, which appends the
 * homedir and prefix properties so that the current file is app.log in that directory and archives
 * start with app_; archives() lists just those archives in sorted order. After each test,
 * resetting the LogManager closes the handler, so the next readConfiguration starts fresh. The
 * formatter test reuses the constants and the configure helper.
 */
package com.ibm.websphere.rainmaker.logging;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zero.core.context.GlobalContext;

class LogFileHandlerTest {

    /**
     * Property keys are formed by prefixing the handler's fully qualified class name, as
     * LogManager handler properties are.
     */
    static final String HANDLER = LogFileHandler.class.getName();
    static final String FORMATTER = LooksLikeWASFormatter.class.getName();
    /**
     * First text the formatter writes at the head of each new file; tests check that a file starts
     * with it.
     */
    static final String BANNER = "************ Start Display Current Environment";
    /**
     * Regex for archive names: app, an underscore, then digit groups of four, two, two, two, two,
     * two and four, separated as shown, ending in .log.
     */
    static final String ARCHIVE = "app_\\d{4}\\.\\d{2}\\.\\d{2}_\\d{2}\\.\\d{2}\\.\\d{2}\\.\\d{4}\\.log";

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /** Reads the lines as a logging configuration, which puts the handler on the root logger. */
    static LogFileHandler configure(String... lines) throws IOException {
        // The handlers key names the class LogManager instantiates on the root logger; the extra
        // lines become its properties.
        String config = "handlers=" + HANDLER + "\n" + String.join("\n", lines);
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(config.getBytes(UTF_8)));
        // Relies on the reset before it leaving this handler as the root logger's only one, so
        // index 0 is it.
        return (LogFileHandler) Logger.getLogger("").getHandlers()[0];
    }

    LogFileHandler configureInDir(String... lines) throws IOException {
        // copyOf pads the array with two nulls, which the next two lines fill, so the caller's
        // lines come first.
        String[] all = Arrays.copyOf(lines, lines.length + 2);
        all[lines.length] = HANDLER + ".homedir=" + dir;
        all[lines.length + 1] = HANDLER + ".prefix=app";
        return configure(all);
    }

    List<String> archives() throws IOException {
        try (var files = Files.list(dir)) {
            // Only names starting with app_ count, which excludes the current app.log and
            // unrelated files; sorting makes the order fixed for assertions.
            return files.map(p -> p.getFileName().toString()).filter(n -> n.startsWith("app_")).sorted()
                    .collect(Collectors.toList());
        }
    }

    @AfterEach
    void closeHandlers() {
        // reset closes and removes every handler, releasing the open log files and leaving no
        // handler behind for the next configure.
        LogManager.getLogManager().reset();
    }

    @Test
    void writesUnderHomedirOrTheContextsLogsDir() throws IOException {
        configureInDir();
        Logger.getLogger("writer").info("in homedir");
        assertTrue(Files.readString(dir.resolve("app.log")).contains("in homedir"));

        // Without homedir the directory comes from the global context's logsDir, and the file
        // lands in a subdirectory named after the prefix.
        configure(HANDLER + ".prefix=ctxlog");
        Logger.getLogger("writer").info("in logsDir");
        Path file = Path.of(GlobalContext.zget("/config/rainmaker/logsDir").toString(), "ctxlog", "ctxlog.log");
        assertTrue(Files.readString(file).contains("in logsDir"));
    }

    @Test
    void rollsAtTheLimitAndStartsANewFileWithTheHead() throws IOException {
        // The formatter writes the banner head, which counts toward the 2000-byte limit.
        configureInDir(HANDLER + ".limit=2000", HANDLER + ".formatter=" + FORMATTER);
        Logger log = Logger.getLogger("roller");
        // Logs until the first archive appears, at most 100 records, so record 0 is sure to be in
        // the rolled file.
        for (int i = 0; i < 100 && archives().isEmpty(); i++) {
            log.info("record " + i);
        }
        log.info("after the roll");

        List<String> archives = archives();
        assertEquals(1, archives.size());
        assertTrue(archives.get(0).matches(ARCHIVE), archives.get(0));
        String archived = Files.readString(dir.resolve(archives.get(0)));
        assertTrue(archived.startsWith(BANNER) && archived.contains("record 0"));
        String current = Files.readString(dir.resolve("app.log"));
        assertTrue(current.startsWith(BANNER));
        assertTrue(current.contains("after the roll") && !current.contains("record 0"));
    }

    @Test
    void compressesRolledFiles() throws Exception {
        // A 1-byte limit is exceeded by the first write, forcing a roll.
        configureInDir(HANDLER + ".limit=1", HANDLER + ".compress=true");
        Logger.getLogger("compressor").info("to be compressed");

        // Compression may finish later than the log call, so this polls every 50 ms, about 5
        // seconds at most, until exactly one archive ends in .gz.
        for (int i = 0; i < 100 && !(archives().size() == 1 && archives().get(0).endsWith(".gz")); i++) {
            Thread.sleep(50);
        }
        List<String> archives = archives();
        assertEquals(1, archives.size(), archives.toString());
        assertTrue(archives.get(0).matches(ARCHIVE + "\\.gz"), archives.get(0));
        try (var in = new GZIPInputStream(Files.newInputStream(dir.resolve(archives.get(0))))) {
            assertTrue(new String(in.readAllBytes(), UTF_8).contains("to be compressed"));
        }
    }

    @Test
    void keepsCountArchivesAndDeletesFilesOlderThanInterval() throws IOException {
        // Four archives about ten days old, staggered by the hour, plus a current file and an
        // unrelated file forty days old, are set up before the handler starts.
        long now = System.currentTimeMillis();
        long hour = 3600 * 1000L;
        for (int i = 1; i <= 4; i++) {
            File archive = dir.resolve("app_2026.01.0" + i + "_10.00.00.0000.log").toFile();
            archive.createNewFile();
            // For i=1 the age is 10 days plus 4 hours and for i=4 10 days plus 1 hour, so age
            // order matches name order.
            archive.setLastModified(now - 10 * 24 * hour - (5 - i) * hour);
        }
        File stale = dir.resolve("app.log").toFile();
        Files.writeString(stale.toPath(), "stale");
        stale.setLastModified(now - 40 * 24 * hour);
        File other = dir.resolve("other.txt").toFile();
        other.createNewFile();
        other.setLastModified(now - 40 * 24 * hour);

        // Cleanup happens while configuring, before any record is logged: count=2 keeps the two
        // newest archives and interval=30 acts on the forty-day-old files.
        configureInDir(HANDLER + ".count=2", HANDLER + ".interval=30");

        // The two oldest archives, i=1 and i=2, are deleted.
        assertEquals(List.of("app_2026.01.03_10.00.00.0000.log", "app_2026.01.04_10.00.00.0000.log"), archives());
        // The stale current file is not deleted but left empty.
        assertEquals("", Files.readString(stale.toPath()));
        // A name that does not match the prefix is untouched whatever its age.
        assertTrue(other.exists());
    }

    @Test
    void tellsTheCurrentFileAndArchivesFromOtherNames() throws IOException {
        // Only names are checked here, so none of these files need to exist.
        LogFileHandler handler = configureInDir();
        File current = dir.resolve("app.log").toFile();
        File archive = dir.resolve("app_2026.12.17_23.05.09.0045.log").toFile();
        File other = dir.resolve("other.log").toFile();

        assertTrue(handler.isValidLogFile(current));
        assertFalse(handler.isArchivedLogFile(current));
        assertTrue(handler.isValidLogFile(archive));
        assertTrue(handler.isArchivedLogFile(archive));
        assertFalse(handler.isValidLogFile(other));
        // A .gz archive name is not recognised as an archive by this check.
        assertFalse(handler.isArchivedLogFile(new File(archive.getPath() + ".gz")));
    }

    @Test
    void usesTheConfiguredFormatter() throws IOException {
        LogFileHandler handler = configureInDir(HANDLER + ".formatter=" + FORMATTER);
        Logger.getLogger("formatted").info("formatted");

        assertTrue(handler.getFormatter() instanceof LooksLikeWASFormatter);
        assertTrue(Files.readString(dir.resolve("app.log")).startsWith(BANNER));

        // An unknown formatter class is tolerated: configuring and logging raise nothing, even if
        // the record is lost.
        configureInDir(HANDLER + ".formatter=no.such.Formatter");
        assertDoesNotThrow(() -> Logger.getLogger("formatted").info("lost"));
    }
}
