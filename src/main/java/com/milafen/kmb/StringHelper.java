package com.milafen.kmb;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

/** String building helpers shared by the app's code. */
public final class StringHelper {
    private StringHelper() {
    }

    /** A builder that starts with the text. */
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /** Logs "message: stack trace" under the tag. */
    public static void logException(Throwable t, StringBuilder sb, String separator, Throwable trace, String tag) {
        ErrorLogger.logException(t, sb, separator, trace, tag);
    }
}
