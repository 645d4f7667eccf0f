/*
 * Activity whose onCreate passes itself to AppShutdown.shutdownApp, without setting any layout.
 */
package com.milafen.kmb.share;

import android.app.Activity;
import android.os.Bundle;

import app.device.filter.AppShutdown;

public class ExitActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppShutdown.shutdownApp(this);
    }
}
