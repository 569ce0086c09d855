/*
 * Gates every log call on one shared flag: the info-level aliases all route through log, while the
 * debug, warning and exception paths check the flag themselves. String.valueOf turns a null
 * message into the text null.
 */
package log;

import android.util.Log;

/**
 * The SDK's logger: writes to android.util.Log while enabled.
 */
public final class SdkLogger {
    /**
     * Volatile, so a change made on one thread is seen by logging on any other.
     */
    public static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(String tag, String message) {
        if (enabled) Log.i(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        log(tag, message);
    }

    public static void logMessage(String tag, String message) {
        log(tag, message);
    }

    public static void logDebug(String tag, String message) {
        if (enabled) Log.d(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        if (enabled) Log.w(tag, String.valueOf(message));
    }

    public static void logException(Throwable t) {
        if (enabled) Log.e("ValnoRo", "", t);
    }

    public static void logError(Throwable t) {
        logException(t);
    }

    public static void error(Throwable t) {
        logException(t);
    }
}
