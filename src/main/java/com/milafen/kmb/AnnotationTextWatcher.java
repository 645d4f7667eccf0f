/*
 * Looks up the location for the code typed on the logout screen and shows it in the
 * actual-location field. All of the work happens in onTextChanged, and the other two callbacks do
 * nothing.
 */
package com.milafen.kmb;

import android.text.Editable;
import android.text.TextWatcher;

import app.eld.mandate.LogEntryController;

public final class AnnotationTextWatcher implements TextWatcher {
    public final Logout logout;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public AnnotationTextWatcher(Logout logout) {
        this.logout = logout;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The code is read from the binding's field rather than from s, and the whole text is
        // used.
        String annotation = logout.binding.tvLocationCode.getText().toString();
        // Cleared first, so a code with no match leaves the field empty instead of showing the
        // previous result.
        logout.binding.tvActualLocation.setText("");
        if (logout.logEntryController == null) {
            logout.logEntryController = new LogEntryController();
        }
        String lookupCode = LogEntryController.lookupLocationCode(annotation);
        if (lookupCode != null) {
            logout.binding.tvActualLocation.setText(lookupCode);
        }
    }
}
