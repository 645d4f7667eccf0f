package com.milafen.kmb;

import android.util.Log;

import java.text.ParseException;

import logging.Logger;

/**
 * Each combinator and test method only forwards to a static helper and adds no logic of its own.
 */
public final class FailableFunctions {

    /**
     * Starts a builder holding str, ready for logParseError to append to.
     */
    public static StringBuilder createBuilder(String str) {
        return new StringBuilder().append(str);
    }

    /**
     * Appends, in this order, the first exception's message, the separator, and the second
     * exception's stack trace. The result is logged as an error under the given tag. Any text already
     * in sb stays in front.
     */
    public static void logParseError(ParseException parseException, StringBuilder sb, String separator, ParseException parseException2, String tag) {
        sb.append(parseException.getMessage());
        sb.append(separator);
        sb.append(Log.getStackTraceString(parseException2));
        Logger.logError(tag, sb.toString());
    }
}
