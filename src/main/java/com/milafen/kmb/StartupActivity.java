package com.milafen.kmb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.milafen.kmb.share.BaseActivity;

/**
 * The launcher entry (ACTION_MAIN / CATEGORY_LAUNCHER), also opened from the app-running
 * notification. A fresh start goes to the splash screen; while a screen of the app is open it is
 * brought back to the front instead.
 */
public class StartupActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity current = BaseActivity.currentActivity == null ? null : BaseActivity.currentActivity.get();
        Intent intent;
        if (current != null && !current.isFinishing() && !current.isDestroyed()) {
            intent = new Intent(this, current.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intent = new Intent(this, SplashScreen.class);
        }
        startActivity(intent);
        finish();
    }
}
