/*
 * Opens the soft keyboard on the compose fragment's subject field when focus arrives and closes it
 * when focus leaves.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.milafen.kmb.fragments.ComposeMessageFrag;

public final class ComposeMessageSubjectFocusListener implements View.OnFocusChangeListener {
    public final ComposeMessageFrag frag;

    public ComposeMessageSubjectFocusListener(ComposeMessageFrag frag) {
        this.frag = frag;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // requireContext throws if the fragment is detached, so this only works while the fragment
        // is attached.
        final InputMethodManager imm = ((InputMethodManager) frag.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE));

        if (hasFocus)
            imm.showSoftInput(frag.subjectEdit, 0);
        else {
            // The view argument is ignored, so the keyboard always follows subjectEdit; hiding
            // uses that field's window token.
            imm.hideSoftInputFromWindow(frag.subjectEdit.getWindowToken(), 0);
        }
    }
}
