package com.milafen.kmb.share;

import android.app.AlertDialog;

/**
 * A dialog shown through BaseActivity, with the title (or message) it is known by.
 */
public final class TrackedDialog {
    public final String title;
    public final AlertDialog dialog;

    public TrackedDialog(String title, AlertDialog dialog) {
        this.title = title;
        this.dialog = dialog;
    }
}
