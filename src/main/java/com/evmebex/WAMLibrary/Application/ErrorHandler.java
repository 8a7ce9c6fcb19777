package com.EvmeBex.WAMLibrary.Application;

import unnamed.Log;

/**
 * Process-wide handler for uncaught exceptions: logs the error, then hands it on to the handler
 * that was in place before, so the platform still ends the process.
 */
public class ErrorHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Log.e(error, "Uncaught exception in " + thread.getName());
        if (previous != null) previous.uncaughtException(thread, error);
    }
}
