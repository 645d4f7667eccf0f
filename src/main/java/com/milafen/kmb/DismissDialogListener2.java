/*
 * Dialog button listener that only dismisses the dialog whose button was pressed.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

public final class DismissDialogListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int loginMode = Login.loginMode;
        dialogInterface.dismiss();
    }
}
