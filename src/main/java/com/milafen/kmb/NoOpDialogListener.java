/*
 * Dialog click listener whose onClick ignores both arguments and does nothing.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
