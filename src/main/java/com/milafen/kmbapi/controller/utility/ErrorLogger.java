package com.milafen.kmbapi.controller.utility;

import android.util.Log;

import app.state.SessionState;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's error log. Each line goes to logcat under the tag "KMB" and to the log file. The boolean of the message
 * calls marks a verbose line, sent at debug rather than info level.
 */
public final class ErrorLogger {
    public static final String TAG = "KMB";

    private ErrorLogger() {
    }

    /** Writes one line, also to the error log file (kmberrlog.txt in the app's files) that the diagnostics send and show. */
    public static synchronized void write(String msg, boolean verbose) {
        Log.println(verbose ? Log.DEBUG : Log.INFO, TAG, String.valueOf(msg));
        if (SessionState.appContext != null) {
            try (FileWriter out = new FileWriter(new File(SessionState.appContext.getFilesDir(), "kmberrlog.txt"), true)) {
                out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg + "\n");
            } catch (IOException e) {
                Log.w(TAG, "error log not written: " + e);
            }
        }
    }

    public static void writeToLog(String msg, boolean verbose) {
        write(msg, verbose);
    }

    public static void log(String msg, boolean verbose) {
        write(msg, verbose);
    }

    public static void logMessage(String msg, boolean verbose) {
        write(msg, verbose);
    }

    public static void logInfo(String msg, boolean verbose) {
        write(msg, verbose);
    }

    public static void logError(String msg, boolean verbose) {
        write("ERROR: " + msg, verbose);
    }

    /** Logs the message (when given) followed by the throwable's message and stack trace. */
    public static void log(String msg, Throwable t) {
        String text = t == null ? "" : t.getMessage() + ": " + Log.getStackTraceString(t);
        write("ERROR: " + (msg == null ? text : msg + ": " + text), false);
    }

    public static void logError(String msg, Throwable t) {
        log(msg, t);
    }

    public static void logException(String msg, Throwable t) {
        log(msg, t);
    }

    public static void logThrowable(String msg, Throwable t) {
        log(msg, t);
    }

    public static void report(String msg, Throwable t) {
        log(msg, t);
    }

    public static void fatal(String msg, Throwable t) {
        log(msg, t);
    }

    /**
     * An exception report: appends the message, the separator and
     * the stack trace to the builder and logs the result under the tag.
     */
    public static void logException(Throwable t, StringBuilder sb, String separator, Throwable trace, String tag) {
        sb.append(t.getMessage()).append(separator).append(Log.getStackTraceString(trace));
        write(tag + ": " + sb, false);
    }

    public static void logUnhandled(Throwable t, StringBuilder sb, String separator, Throwable trace, String tag) {
        logException(t, sb, separator, trace, tag);
    }
}
