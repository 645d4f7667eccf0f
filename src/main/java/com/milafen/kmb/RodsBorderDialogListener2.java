/*
 * Adds nothing to the base dialog listener: a click runs only the base handling, bound to the
 * given border screen as its outer instance.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class RodsBorderDialogListener2 extends BaseActivity.BaseDialogClickListener {
    public RodsBorderDialogListener2(RodsBorder rodsBorder) {
        rodsBorder.super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
    }
}
