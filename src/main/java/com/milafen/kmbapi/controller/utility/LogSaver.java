/*
 * Wraps the platform's default X.509 trust manager and hands every client check, server check and
 * issuer list to it unchanged, so certificates are judged as the system's trust store would judge
 * them.
 */
package com.milafen.kmbapi.controller.utility;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The trust manager RestWebServiceHelper uses against dev. and qas. servers: it checks their certificates
 * with the platform's trusted certificates.
 */
public final class LogSaver implements X509TrustManager {
    private final X509TrustManager platform;

    public LogSaver() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // If the factory returns several X509TrustManagers, the loop keeps the last one.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                }
            }
            platform = found;
        } catch (GeneralSecurityException e) {
            // Algorithm or key store errors become unchecked, so construction fails instead of
            // leaving the delegate unset.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
