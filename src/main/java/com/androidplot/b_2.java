package com.androidplot;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

/** The app's outlined report of a caught exception: "message: stack trace" under a tag. */
public final class b_2 {
    private b_2() {
    }

    public static void a(Throwable t, StringBuilder sb, String separator, Throwable trace, String tag) {
        ErrorLogger.logException(t, sb, separator, trace, tag);
    }
}
