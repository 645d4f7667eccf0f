/*
 * Runs secondary authentication for a captive Wi-Fi portal in a web view. onCreate starts a
 * LoadDataTask that loads WifiSettingsSecondaryAuthenticationFrag, and findContentFragment keeps
 * it in authFragment. fetchAuthUrl and retry run an AuthUrlTask, which fetches the portal redirect
 * from RestWebServiceHelper in the background. A non-null URL is loaded into the fragment's web
 * view with a SecondaryAuthWebViewClient, while a null result finishes the activity. loadPending
 * lets only the first result that finds the web view be loaded.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import callbacks.AuthCallbacks;
import callbacks.AuthViewCallbacks;
import com.milafen.kmb.fragments.WifiSettingsSecondaryAuthenticationFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbui.R;
import logging.Logger;
import app.ui.listeners.SecondaryAuthWebViewClient;

/**
 * Wifi screen for secondary authentication.
 *
 */
public class WifiSettingsSecondaryAuth extends BaseActivity implements AuthCallbacks, AuthViewCallbacks {

    public static final int defaultIndex = 0;
    public WifiSettingsSecondaryAuthenticationFrag authFragment;
    /**
     * Stays true until a URL is loaded or a page starts loading; once false, later fetch results
     * are ignored.
     */
    public boolean loadPending = true;

    @Override
    public void initController() {
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.baselayout);
        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();
    }

    @Override
    public void findContentFragment(){
        super.findContentFragment();

        FragmentManager fm = getSupportFragmentManager();
        authFragment = (WifiSettingsSecondaryAuthenticationFrag)fm.findFragmentById(R.id.content_fragment);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        prepareContentView();
        loadContentFragment(new WifiSettingsSecondaryAuthenticationFrag(), false);
    }

    public final class AuthUrlTask extends AsyncTask<Void, Void, String> {
        public ProgressDialog progressDialog;
        public final WifiSettingsSecondaryAuth owner = WifiSettingsSecondaryAuth.this;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new BackgroundTask(this, 1));
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                new RestWebServiceHelper();

                // Any exception is logged and null is returned, which makes onPostExecute finish
                // the activity.
                return RestWebServiceHelper.getCaptivePortalRedirect();
            } catch (Exception ex) {
                Logger.error("UnhandledCatch", ex, ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            // The dialog is dismissed before the result is examined, on both the success path and
            // the failure path.
            BaseActivity.dismissProgressDialog(WifiSettingsSecondaryAuth.this, AuthUrlTask.class, progressDialog);
            if (url != null) {
                // A URL that arrives before the fragment or its web view exists is dropped, and
                // loadPending stays true so that a later retry can load it.
                if (loadPending && authFragment != null && authFragment.webView != null) {
                    WebView webView = authFragment.webView;
                    loadPending = false;
                    webView.loadUrl(url);
                    // The client is installed on the same web view right after the load is
                    // requested.
                    authFragment.webView.setWebViewClient(new SecondaryAuthWebViewClient(authFragment));
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void fetchAuthUrl() {
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once.
        AuthUrlTask task = new AuthUrlTask();
        task.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public void retry() {
        fetchAuthUrl();
    }


    /** A page began loading in the web view: the portal is showing, so later results are not loaded again. */
    @Override
    public void onPageLoadStarted() {
        loadPending = false;
    }

    public ProgressDialog createProgressDialog(String message) {
        return showProgressDialog(message);
    }
}
