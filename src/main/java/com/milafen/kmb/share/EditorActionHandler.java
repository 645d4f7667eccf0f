/*
 * Submits the sign-in dialog when the Done action fires on a text field, by clicking the dialog's
 * positive button as a tap would.
 */
package com.milafen.kmb.share;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final HttpSignInDialog owner;

    public EditorActionHandler(HttpSignInDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        HttpSignInDialog owner = this.owner;
        boolean consumed = false;
        // if done button on keyboard was pressed, skip to OK button
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            consumed = true;
        }
        // Returning false for any other action leaves it to the view's default handling.
        return consumed;
    }
}
