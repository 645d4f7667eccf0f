/*
 * Dialog click listener for RodsBorder that runs the base click handling, dismisses the dialog and
 * reloads the rods with both flags false.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class RodsBorderDialogListener extends BaseActivity.BaseDialogClickListener {
    public final RodsBorder border;

    public RodsBorderDialogListener(RodsBorder border) {
        border.super();
        this.border = border;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        dialog.dismiss();
        this.border.loadRods(false, false);
    }
}
