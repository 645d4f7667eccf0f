/*
 * Dialog click listener that runs the base click handling and then calls submitEdit on the stored
 * EldEventEdit with the stored activity.
 */
package com.milafen.kmb;

import android.app.Activity;
import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class EldEventEditDialogListener extends BaseActivity.BaseDialogClickListener {
    public final EldEventEdit edit;
    public final Activity activity;

    public EldEventEditDialogListener(EldEventEdit eldEventEditActivity, EldEventEdit activity) {
        // This qualified super call makes the edit screen the enclosing instance that the inner
        // base listener needs.
        eldEventEditActivity.super();
        this.edit = eldEventEditActivity;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        this.edit.submitEdit(this.activity);
    }
}
