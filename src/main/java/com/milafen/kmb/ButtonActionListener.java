/*
 * Handles a dialog button press with an action chosen by an int type code. Code 0 posts
 * DispatchRunnable with code 1 to a RodsEntryBase activity's UI thread; any other code shuts the
 * app down through AppShutdown from a SplashScreen.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

import app.device.filter.AppShutdown;
import app.rules.DutyType;

import java.util.concurrent.atomic.AtomicReference;

public final class ButtonActionListener implements DialogInterface.OnClickListener {
    /**
     * Must agree with the activity: code 0 needs a RodsEntryBase and any other value a
     * SplashScreen, or the cast in onClick throws ClassCastException.
     */
    public final int type;
    public final BaseActivity activity;

    public ButtonActionListener(BaseActivity baseActivity, int i) {
        this.type = i;
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int actionType = this.type;
        BaseActivity baseActivity = this.activity;
        switch (actionType) {
            case 0:
                RodsEntryBase rodsEntryBase = (RodsEntryBase) baseActivity;
                AtomicReference<DutyType> atomicReference = RodsEntryBase.pendingEvent;
                rodsEntryBase.getClass();
                rodsEntryBase.runOnUiThread(new DispatchRunnable(rodsEntryBase, 1));
                return;
            default:
                SplashScreen splashScreen = (SplashScreen) baseActivity;
                int splashMode = SplashScreen.splashMode;
                splashScreen.getClass();
                AppShutdown.shutdownApp(splashScreen);
                return;
        }
    }
}
