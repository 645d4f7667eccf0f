/*
 * Dialog listener that closes the pictures activity, used for Yes in its cancel dialog.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class ExitOnClickListener extends BaseActivity.BaseDialogClickListener {

    public final EDVIRInspectionPicturesActivity activity;

    public ExitOnClickListener(EDVIRInspectionPicturesActivity activity) {
        // Qualified super call supplies the enclosing BaseActivity instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }

}
