/*
 * Wraps the socket factory of a TLS context built with default key managers, trust managers and
 * randomness. Each createSocket overload makes its socket through that factory and then passes it
 * through enableTls12, so every SSL socket it returns has TLSv1.2 enabled. The protocols that were
 * already enabled stay enabled.
 */
package com.milafen.kmbapi.controller.utility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SSLSocketFactory over the default TLS context whose sockets have TLSv1.2 enabled.
 */
public final class TlsSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public TlsSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // The nulls select the provider's default key managers, trust managers and secure
            // random source.
            context.init(null, null, null);
            delegate = context.getSocketFactory();
        } catch (GeneralSecurityException ex) {
            // Context setup failures become unchecked, so a factory never exists without its
            // delegate.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTls12(Socket socket) {
        // Sockets that are not SSLSockets come back untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            // A LinkedHashSet keeps the existing protocol order and drops a duplicate, so a socket
            // that already has TLSv1.2 ends with the same list.
            java.util.LinkedHashSet<String> protocols = new java.util.LinkedHashSet<>(java.util.Arrays.asList(ssl.getEnabledProtocols()));
            protocols.add("TLSv1.2");
            ssl.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
