/*
 * Installs a default uncaught-exception handler that logs the throwable and then calls the handler
 * that was installed before it, so the usual crash handling still runs.
 */
package core;

import android.app.Application;
import android.util.Log;

/**
 * Logs uncaught crashes and reported errors; an uncaught crash is then handed on.
 */
public class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // Captured before replacement; when no earlier handler exists, a crash is only logged.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            report(throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public void report(Throwable throwable) {
        Log.e("CrashReporter", "reported", throwable);
    }
}
