/*
 * Static-only: install makes the handler the default for all threads, replacing any earlier
 * default.
 */
package unnamed;

import com.EvmeBex.WAMLibrary.Application.ErrorHandler;

/**
 * Registers the process-wide error handler.
 */
public final class ErrorReporting {

    private ErrorReporting() {
    }

    public static void install(ErrorHandler handler) {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
