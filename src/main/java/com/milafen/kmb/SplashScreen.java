package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

/**
 * Shows the splash while the app starts, then opens the login screen.
 */
public class SplashScreen extends BaseActivity {
    /** 0 until the splash has been shown once in this process, then 1: it is not shown again. */
    public static int splashMode = 0;

    /** Time the splash stays up, in ms. */
    public static final long SPLASH_TIME = 2000L;

    /** The screen after the splash (Login). */
    public static final String LOGIN_SCREEN = "com.milafen.kmb.Login";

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
        startActivity(new Intent().setClassName(this, LOGIN_SCREEN));
        finish();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
