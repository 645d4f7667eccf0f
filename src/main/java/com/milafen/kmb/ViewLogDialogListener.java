/*
 * After the base dialog handling runs, the click calls the log view's navigateBack.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class ViewLogDialogListener extends BaseActivity.BaseDialogClickListener {
    public final ViewLog log;

    public ViewLogDialogListener(ViewLog log) {
        log.super();
        this.log = log;
    }

    @Override
    public final void onClick(DialogInterface dlg, int clickId) {
        super.onClick(dlg, clickId);
        this.log.navigateBack();
    }
}
