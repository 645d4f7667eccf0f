/*
 * After the base dialog handling, clears both the confirmed flag and the pending flag on the
 * editor, so the next change starts unconfirmed and with nothing pending.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class EldEventEditResetListener extends BaseActivity.BaseDialogClickListener {
    public final EldEventEdit editor;

    public EldEventEditResetListener(EldEventEdit editor) {
        editor.super();
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        this.editor.userConfirmed = false;
        this.editor.changePending = false;
    }
}
