/*
 * Keeps a dialog's positive button enabled only while the input holds at least four characters.
 */
package com.milafen.kmb;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public final class MinLengthTextWatcher implements TextWatcher  {

	public final EditText input;
	public final androidx.appcompat.app.AlertDialog dialog;
	public MinLengthTextWatcher(androidx.appcompat.app.AlertDialog dialog, EditText input) {

		this.dialog = dialog;
		this.input = input;
	}

	@Override
    public final void afterTextChanged(Editable s) {

		// Enable the button only once at least 4 characters are entered
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(this.input.getText())
				&& this.input.getText().length() >= 4);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Unused for this functionality
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Unused for this functionality
	}
}
