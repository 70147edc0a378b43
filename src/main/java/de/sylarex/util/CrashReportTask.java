package de.sylarex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

// ############################################################################################################

/**
 * Runnable that completes the HTML crash log with the stack trace of an uncaught exception, hands it to the
 * {@link CrashLogger} and then passes the exception on to the previous handler.
 */

final class CrashReportTask implements Runnable {

    /**
     * The report is handed over before the previous handler runs, since that handler may end the
     * process. The text closes the pre, body and html tags, so handler.report is expected to have
     * opened them.
     */
    @Override
    public final void run() {
        // create callstack
        StringWriter writer = new StringWriter();
        // printStackTrace also writes the chain of causes, so the report holds the full nested
        // trace as plain text.
        throwable.printStackTrace(new PrintWriter(writer));

        // complete HTML log
        CrashLogger.sendReportHttpConnection(new StringBuilder(handler.report)
                .append(CrashLogger.getDataLog())
                .append(CrashLogger.getLog())
                .append("\n######## Stack trace: ########\n\n")
                .append("<font color=\"" + CrashLogger.COLORS[1] + "\">")
                .append(writer)
                .append("</font>\n")
                .append("\n</pre></body></html>").toString());

        // call previous handler for other process handle
        handler.defaultHandler.uncaughtException(thread, throwable);
    }

    /** The handler object of the CrashLogger that wants to have the reporter */
    private CrashLogger handler;
    /** The thrown throwable to report */
    private final Throwable throwable;
    /** The thread/process in which the exception has been thrown */
    private final Thread thread;

    // ############################################

    /**
     * Constructor single, needing to create an instance with that parameters.
     *
     * @param handler   The handler object of the CrashLogger that wants to have the reporter
     * @param throwable The thrown throwable to report
     * @param thread    The thread/process in which the exception has been thrown
     */
    CrashReportTask(CrashLogger handler, Throwable throwable, Thread thread) {
        // run() reads handler.report and handler.defaultHandler without null checks, so the
        // handler and both of those fields must be set by the time the task runs.
        this.handler = handler;
        this.throwable = throwable;
        this.thread = thread;
    }

}
