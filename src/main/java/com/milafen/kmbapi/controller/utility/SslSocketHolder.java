package com.milafen.kmbapi.controller.utility;

import javax.net.ssl.SSLSocketFactory;

/**
 * Holds the socket factory that RestWebServiceHelper installs for HTTPS connections.
 */
public final class SslSocketHolder {
    public static SSLSocketFactory socketFactory;

    private SslSocketHolder() {
    }
}
