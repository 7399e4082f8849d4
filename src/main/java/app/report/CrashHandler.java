/*
 * Installs itself as the process-wide default uncaught-exception handler on construction and
 * remembers whichever handler was there before. On a crash it passes the throwable to the reporter
 * set through setReporter, or null when AnalyticsConfig.CATCH_EXCEPTION is false, then forwards to
 * the earlier handler.
 */
package app.report;

import com.umeng.analytics.AnalyticsConfig;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private ExceptionReporter reporter = null;

    public CrashHandler() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void setReporter(ExceptionReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        reportException(throwable);
        // Forwarding is skipped when the saved handler is the current default again, which would
        // route the crash back into that same handler.
        if ((this.defaultHandler != null) && (this.defaultHandler != Thread.getDefaultUncaughtExceptionHandler()))
            this.defaultHandler.uncaughtException(thread, throwable);
    }

    private void reportException(Throwable throwable) {
        if (!AnalyticsConfig.CATCH_EXCEPTION) {
            this.reporter.report(null);
            return;
        }
        this.reporter.report(throwable);
    }
}
