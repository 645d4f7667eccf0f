/*
 * Dialog button handler for an EditCycleChangeRequest: it runs the base click handling, then
 * closes the dialog.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class CancelClickListener extends BaseActivity.BaseDialogClickListener  {

    public CancelClickListener(EditCycleChangeRequest activity) {
        // The activity becomes the enclosing instance of the inner base listener.
        activity.super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        dialog.dismiss();
    }

}
