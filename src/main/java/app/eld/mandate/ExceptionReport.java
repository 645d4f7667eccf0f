package app.eld.mandate;

import com.milafen.kmbapi.controller.utility.ErrorLogger;

/** Reports a caught exception: "message: stack trace" under a tag. */
public final class ExceptionReport {
    private ExceptionReport() {
    }

    public static void log(Throwable t, StringBuilder sb, String separator, Throwable trace, String tag) {
        ErrorLogger.logException(t, sb, separator, trace, tag);
    }
}
