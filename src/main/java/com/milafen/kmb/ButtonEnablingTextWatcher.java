/*
 * Keeps an AlertDialog's positive button enabled only while the watched EditText holds four or
 * more characters, checking again after every text change; the two other TextWatcher callbacks do
 * nothing.
 */
package com.milafen.kmb;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public final class ButtonEnablingTextWatcher implements TextWatcher {
    public ButtonEnablingTextWatcher(androidx.appcompat.app.AlertDialog owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        View positiveButton = owner.getButton(android.content.DialogInterface.BUTTON_POSITIVE);

        // Enabled once at least 4 characters are entered
        boolean enabled = !TextUtils.isEmpty(editText.getText()) && editText.getText().length() >= 4;
        // Runs after each edit, so removing text can disable the button again: typing "abcd"
        // enables it, and deleting the "d" leaves three characters and disables it.
        positiveButton.setEnabled(enabled);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    public final EditText editText;
    public final androidx.appcompat.app.AlertDialog owner;
}
