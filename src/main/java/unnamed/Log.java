/*
 * Each level has a short method (v, d, i, w, e) that writes straight to android.util.Log, and
 * longer aliases (verbose, trace, debug, info, record, warning, error) that only delegate to them,
 * so every message passes through the short methods. The varargs overloads format first with
 * Locale.US, so numbers use '.' decimals whatever the device locale.
 */
package unnamed;

import java.util.Locale;

/**
 * The app's logging facade: static calls with no tag, printf-style arguments, written to the
 * platform log under one tag.
 */
public final class Log {

    /**
     * Every message, at any level, is tagged with this one value.
     */
    private static final String TAG = "WorldAroundMe";

    private Log() {
    }

    public static void v(String message) {
        android.util.Log.v(TAG, message);
    }

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    /**
     * Formats before logging; a format string that does not match its arguments throws from
     * String.format instead of logging.
     */
    public static void d(String format, Object... args) {
        d(format(format, args));
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void i(String format, Object... args) {
        i(format(format, args));
    }

    public static void w(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(String format, Object... args) {
        e(format(format, args));
    }

    /**
     * Passes the throwable to the platform log, which appends its stack trace to the message.
     */
    public static void e(Throwable error, String message) {
        android.util.Log.e(TAG, message, error);
    }

    public static void verbose(String message) {
        v(message);
    }

    /** Step-by-step tracing of a flow, at verbose level. */
    public static void trace(String message) {
        v(message);
    }

    public static void debug(String message) {
        d(message);
    }

    public static void debug(String format, Object... args) {
        d(format, args);
    }

    public static void info(String message) {
        i(message);
    }

    public static void info(String format, Object... args) {
        i(format, args);
    }

    /** Records a fact about the session (such as its language) at info level. */
    public static void record(String message) {
        i(message);
    }

    public static void warning(String message) {
        w(message);
    }

    public static void error(String message) {
        e(message);
    }

    public static void error(String format, Object... args) {
        e(format, args);
    }

    public static void error(Throwable error, String message) {
        e(error, message);
    }

    private static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
