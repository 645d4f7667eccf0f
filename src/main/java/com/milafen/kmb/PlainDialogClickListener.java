/*
 * Dialog listener with an EDVIRInspectionPicturesActivity as its enclosing instance; it adds
 * nothing to the base click handling.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class PlainDialogClickListener extends BaseActivity.BaseDialogClickListener {

    public PlainDialogClickListener(EDVIRInspectionPicturesActivity activity) {
        activity.super();
    }

    @Override // com.milafen.kmb.share.BaseActivity.BaseDialogClickListener, android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
    }
}
