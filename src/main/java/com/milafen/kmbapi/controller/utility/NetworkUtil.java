package com.milafen.kmbapi.controller.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import app.state.SessionState;

/** Network checks made before the web services are called. */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    /** True when the app's context reports a connected network. */
    public static boolean isNetworkAvailable() {
        Context context = SessionState.appContext;
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the platform can open TLS 1.2 connections, which the web services require. */
    public static boolean isEncryptedConnectionAvailable() {
        try {
            return Arrays.asList(SSLContext.getDefault().getSupportedSSLParameters().getProtocols()).contains("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            ErrorLogger.log("TLS is not available", e);
            return false;
        }
    }
}
