/*
 * Dialog button handler that does nothing, so the click only closes the dialog as usual.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public final class ComposeMessageNoOpDialogListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // no action needed
    }
}
