/*
 * Opens the soft keyboard on the deferral fragment's time field when focus arrives and closes it
 * when focus leaves.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.milafen.kmb.fragments.DeferralEditFrag;

public final class DeferralEditFocusListener implements View.OnFocusChangeListener {
    public final DeferralEditFrag frag;

    public DeferralEditFocusListener(DeferralEditFrag frag) {
        this.frag = frag;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // requireContext throws if the fragment is detached, so this only works while the fragment
        // is attached.
        final InputMethodManager imm = ((InputMethodManager) frag.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE));

        if (hasFocus)
            imm.showSoftInput(frag.deferralTimeEdit, 0);
        else {
            // The view argument is ignored, so the keyboard always follows deferralTimeEdit;
            // hiding uses that field's window token.
            imm.hideSoftInputFromWindow(frag.deferralTimeEdit.getWindowToken(), 0);
        }
    }
}
