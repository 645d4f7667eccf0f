/*
 * Dialog button handler for the compose screen: whichever button or id is clicked, it asks the
 * fragment's listener to show the default list.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.milafen.kmb.fragments.ComposeMessageFrag;

public final class ComposeMessageDialogListener implements android.content.DialogInterface.OnClickListener {
    public final ComposeMessageFrag frag;

    public ComposeMessageDialogListener(ComposeMessageFrag frag) {
        this.frag = frag;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        frag.listener.showDefaultList();
    }
}
