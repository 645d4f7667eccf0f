/*
 * Opens the soft keyboard on the message details reply field when focus arrives and closes it when
 * focus leaves.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.milafen.kmb.fragments.MessageDetailsFrag;

public final class MessageDetailsFocusListener implements View.OnFocusChangeListener {
    public final MessageDetailsFrag frag;

    public MessageDetailsFocusListener(MessageDetailsFrag frag) {
        this.frag = frag;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // requireContext throws if the fragment is detached, so this only works while the fragment
        // is attached.
        final InputMethodManager imm = ((InputMethodManager) frag.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE));

        if (hasFocus)
            imm.showSoftInput(frag.replyBodyEdit, 0);
        else {
            // The view argument is ignored, so the keyboard always follows replyBodyEdit; hiding
            // uses that field's window token.
            imm.hideSoftInputFromWindow(frag.replyBodyEdit.getWindowToken(), 0);
        }
    }
}
