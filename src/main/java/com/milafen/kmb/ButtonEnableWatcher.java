/*
 * Keeps a dialog's positive button enabled only while the watched EditText holds at least four
 * characters, and checks again after every text change.
 */
package com.milafen.kmb;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public final class ButtonEnableWatcher implements TextWatcher {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final EditText input;
    public ButtonEnableWatcher(androidx.appcompat.app.AlertDialog dialog, EditText input) {
        this.dialog = dialog;
        this.input = input;
    }
    @Override
    public void afterTextChanged(Editable s) {
        View button = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        // The length test decides on its own, because empty text fails both checks. For example,
        // "abc" (3) disables the button and "abcd" (4) enables it. The dialog must already be
        // shown, because getButton has no button to return before that.
        button.setEnabled(!TextUtils.isEmpty(input.getText()) && input.getText().length() >= 4);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
