/*
 * Dialog listener for EditAdditionalHoursRequest that runs the base listener's click handling and
 * then dismisses the dialog.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class DismissClickListener extends BaseActivity.BaseDialogClickListener {
    /**
     * A qualified superclass call: BaseDialogClickListener is an inner class, so it needs an
     * enclosing activity instance.
     */
    public DismissClickListener(EditAdditionalHoursRequest activityContext) { activityContext.super(); }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        dialog.dismiss();
    }
}
