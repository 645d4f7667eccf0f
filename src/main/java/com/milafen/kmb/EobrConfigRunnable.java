/*
 * Holds an EobrConfig and a ProcessingException so that run() can later pass that exception to
 * handleConnectionError, on whichever thread runs this Runnable.
 */
package com.milafen.kmb;

import app.logs.ProcessingException;

public final class EobrConfigRunnable implements Runnable {
    public final EobrConfig argument;
    public final ProcessingException eobrConfig;

    public EobrConfigRunnable(EobrConfig eobrConfig2, ProcessingException connectionException) {
        this.argument = eobrConfig2;
        this.eobrConfig = connectionException;
    }

    @Override
    public final void run() {
        this.argument.handleConnectionError(this.eobrConfig);
    }
}
