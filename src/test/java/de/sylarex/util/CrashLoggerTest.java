/*
 * Checks that CrashLogger, once set up, turns an uncaught exception from another thread into a
 * report posted to a local FileServer, which keeps the posted body as report.php, and then passes
 * the exception on to the handler that was default before. The test's own handler is installed
 * before init, and reportUrl is redirected to the loopback port before the crash. restore undoes
 * both global changes.
 */
package de.sylarex.util;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.FileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An uncaught exception is reported to the report server, then handed on. */
@RunWith(RobolectricTestRunner.class)
public class CrashLoggerTest {

    /**
     * Read when the test object is made, before the test replaces it, so restore can put the
     * JVM-wide default back.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private HttpServer server;

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        server.stop(0);
    }

    @Test
    public void uncaughtExceptionIsPostedAsReportThenHandedToThePreviousHandler() throws Exception {
        File folder = Files.createTempDirectory("reports").toFile();
        server = FileServer.start(0, folder);
        BlockingQueue<Throwable> handedOn = new ArrayBlockingQueue<>(1);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        CrashLogger.init(RuntimeEnvironment.getApplication());
        // Swaps only the scheme and host for the port the server got; the path's last segment
        // names the file the server writes.
        CrashLogger.instance.reportUrl = CrashLogger.instance.reportUrl
                .replace("https://reports.example", "http://127.0.0.1:" + server.getAddress().getPort());
        CrashLogger.info("Glossary", "before the crash");

        new Thread(() -> {
            throw new IllegalStateException("crash for the report");
        }).start();

        // poll waits at most 20 seconds and gives null on timeout, so getMessage then fails the
        // test. The file is read right after, so the report must already be stored when the
        // handler is reached.
        assertEquals("crash for the report", handedOn.poll(20, TimeUnit.SECONDS).getMessage());
        String report = new String(Files.readAllBytes(new File(folder, "report.php").toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("Android Version: "));
        assertTrue(report.contains("Device: "));
        assertTrue(report.contains("Glossary : before the crash"));
        assertTrue(report.contains("java.lang.IllegalStateException: crash for the report"));
        assertTrue(report.endsWith("</pre></body></html>"));
    }
}
