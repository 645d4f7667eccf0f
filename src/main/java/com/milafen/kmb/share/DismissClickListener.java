/*
 * Dialog click listener whose onClick only reads BaseActivity.TAG into a local and does nothing
 * with the dialog.
 */
package com.milafen.kmb.share;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int id) {
        String tag = BaseActivity.TAG;
    }
}
