package com.milafen.kmb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

import app.device.filter.AppShutdown;
import app.state.SessionState;

/**
 * Shows the splash while the app starts, then opens the login screen. Without usable app settings
 * the app cannot run: the user is told and the exit button shuts it down.
 */
public class SplashScreen extends BaseActivity {
    /** 0 until the splash has been shown once in this process, then 1: it is not shown again. */
    public static int splashMode = 0;

    /** Time the splash stays up, in ms. */
    public static final long SPLASH_TIME = 2000L;

    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        skipSplash();
    }

    /** Moves past the splash: at once when it was already shown, else after SPLASH_TIME. */
    public void skipSplash() {
        handler.postDelayed(this::continueStartup, splashMode == 0 ? SPLASH_TIME : 0L);
    }

    public final void continueStartup() {
        if (isFinishing()) {
            return;
        }
        splashMode = 1;
        if (!SessionState.getInstance().getAppSettings().hasSettings()) {
            showMessageDialog(this, R.string.exception_applicationunavailable,
                    getString(R.string.exception_appsettingsfailure), (dialog, which) -> AppShutdown.shutdownApp(this));
            return;
        }
        launchActivity(Login.class);
        finish();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
