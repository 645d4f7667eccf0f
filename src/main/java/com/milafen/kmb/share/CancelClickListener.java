/*
 * Dialog click listener that cancels the dialog, whichever button was pressed.
 */
package com.milafen.kmb.share;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
