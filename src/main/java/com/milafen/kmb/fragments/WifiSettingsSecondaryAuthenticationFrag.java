/*
 * This fragment shows a captive portal page in a web view. onAttach casts the host activity to
 * AuthCallbacks and AuthViewCallbacks. onCreateView builds the web view with JavaScript on.
 * loadData does not load a page itself; it asks the host for the sign-in address.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.milafen.kmb.share.BaseFragment;

import callbacks.AuthCallbacks;
import callbacks.AuthViewCallbacks;
import text.HostErrorText;

/** Shows the Wi-Fi network's sign-in (captive portal) page in a web view. */
public class WifiSettingsSecondaryAuthenticationFrag extends BaseFragment {

    /**
     * The web view is created in onCreateView and is the fragment's whole view, with no layout
     * file.
     */
    public WebView webView;
    public AuthCallbacks authActions;
    public AuthViewCallbacks authListener;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            authActions = (AuthCallbacks) activity;
            authListener = (AuthViewCallbacks) activity;
        } catch (ClassCastException e) {
            // Both casts run on the same activity, and the message names both interfaces, so a
            // host missing either one fails at attach time.
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement AuthCallbacks and AuthViewCallbacks"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        return webView;
    }

    /** Asks the host for the portal page once the view exists. */
    @Override
    public final void loadData() {
        // The fragment asks the host for the portal address through fetchAuthUrl instead of
        // loading a URL here.
        authActions.fetchAuthUrl();
    }
}
