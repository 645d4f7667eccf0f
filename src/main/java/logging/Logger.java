package logging;

import android.util.Log;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

/**
 * The app's tagged logger. Every message goes to logcat; warnings, errors and the log/logInfo
 * calls are also appended to the app's error log file through ErrorLogger. An instance keeps a
 * fixed tag for callers that hold a logger object.
 */
public class Logger {
    /** A LinkedHashMap sized so that expectedSize entries fit without a rehash. */
    public static <K, V> java.util.LinkedHashMap<K, V> newMapWithExpectedSize(int expectedSize) {
        return new java.util.LinkedHashMap<>(expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75f + 1.0f));
    }

    public final String tag;

    public Logger() {
        this("Logger");
    }

    public Logger(String tag) {
        this.tag = tag;
    }

    /** Formats with String.format when arguments are given, then logs at the Android priority. */
    public final int log(int priority, String format, Object... args) {
        String msg = args == null || args.length == 0 ? format : String.format(format, args);
        if (priority >= Log.WARN) {
            ErrorLogger.write(tag + ": " + msg, false);
        }
        return Log.println(priority, tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debugThrowable(String tag, Throwable t, String msg) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /** Logs the caller's stack, taken from a fresh Throwable, under the given message. */
    public static void trace(Throwable where, String msg) {
        Log.v("Trace", String.valueOf(msg), where);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        ErrorLogger.write(tag + ": " + msg, false);
    }

    public static void logInfo(String tag, String msg) {
        log(tag, msg);
    }

    public static void logMessage(String tag, String msg) {
        log(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        ErrorLogger.write(tag + ": " + msg, false);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        ErrorLogger.write(tag + ": " + msg, true);
    }

    public static void error(String tag, Throwable t, String msg) {
        Log.e(tag, String.valueOf(msg), t);
        ErrorLogger.write(tag + ": " + msg + ": " + Log.getStackTraceString(t), true);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, Throwable t, String msg) {
        error(tag, t, msg);
    }

    public static void logException(String tag, Throwable t, String msg) {
        error(tag, t, msg);
    }

    public static void e(String tag, Throwable t, String msg) {
        error(tag, t, msg);
    }

    public static void errorThrowable(String tag, Throwable t, String msg) {
        error(tag, t, msg);
    }

    /** Hands a caught throwable on unchanged, for the Log calls that take one. */
    public static Throwable wrap(Throwable t) {
        return t;
    }
}
