package com.milafen.kmb;

import android.content.Intent;

import com.milafen.kmb.share.BaseActivity;

/**
 * Closes the DOT clocks once the open dialogs are gone: the main duty screen is brought back to
 * the front, which clears the clocks above it. Kind 0 is the only kind.
 */
public final class DotClocksDismissRunnable implements Runnable {
    public final RodsEntryBase activity;
    public final int kind;

    public DotClocksDismissRunnable(RodsEntryBase activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (BaseActivity.isActivityOnTop(DOTClocks.class)) {
            activity.runOnUiThread(() -> activity.launchActivity(activity.getClass(), Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
}
