/*
 * Shows a message dialog on a RodsEntryBase activity, using the text and the
 * RodsNotResetDialogListener given at construction as its click listener. As a Runnable it can be
 * posted to the UI thread, and each run shows one dialog.
 */
package com.milafen.kmb;

import com.milafen.kmb.share.BaseActivity;

import app.rules.DutyType;

import java.util.concurrent.atomic.AtomicReference;

public final class ActivityDialogRunnable implements Runnable {
    public final BaseActivity.BaseDialogClickListener listener;
    public final String message;
    public final RodsEntryBase activity;

    public ActivityDialogRunnable(RodsEntryBase rodsEntryBase, String str, RodsNotResetDialogListener rodsNotResetDialogListener) {
        this.activity = rodsEntryBase;
        this.message = str;
        this.listener = rodsNotResetDialogListener;
    }

    @Override
    public final void run() {
        AtomicReference<DutyType> atomicReference = RodsEntryBase.pendingEvent;
        BaseActivity baseActivity = this.activity;
        baseActivity.showMessageDialog(baseActivity, 0, this.message, this.listener);
    }
}
