package com.milafen.kmb;

import logs.ConnectionException;

public final class EobrConfigRunnable implements Runnable {
    public final EobrConfig argument;
    public final ConnectionException eobrConfig;

    public EobrConfigRunnable(EobrConfig eobrConfig2, ConnectionException connectionException) {
        this.argument = eobrConfig2;
        this.eobrConfig = connectionException;
    }

    @Override
    public final void run() {
        int i = EobrConfig.NO_VALUE;
        this.argument.handleConnectionError(this.eobrConfig);
    }
}
