/*
 * Dialog button listener that leaves the dialog open for kind 0 and dismisses it for any other
 * kind; it ignores which button was clicked.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

public final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    public final int kind;

    public DismissDialogListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
