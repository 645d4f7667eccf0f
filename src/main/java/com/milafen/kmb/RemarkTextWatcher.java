/*
 * Keeps the remark disclosure label in step with the remark text field. On every text change it
 * looks up the description for the current code and shows it.
 */
package com.milafen.kmb;

import android.text.Editable;
import android.text.TextWatcher;

import app.eld.mandate.LogEntryController;

public final class RemarkTextWatcher implements TextWatcher {
    public final RodsNewStatus status;

    public RemarkTextWatcher(RodsNewStatus rodsNewStatus) {
        this.status = rodsNewStatus;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        RodsNewStatus rodsNewStatus = this.status;
        // Reads the text from the field itself rather than from the charSequence argument.
        String code = rodsNewStatus.views.tvRemark.getText().toString();
        // The label is cleared first, so a code whose lookup returns null leaves it empty.
        rodsNewStatus.views.rnsLbllogremarkdisclosure.setText("");
        LogEntryController dutyController = rodsNewStatus.getDutyController();
        dutyController.getClass();
        String description = LogEntryController.findRemarkDescription(code);
        if (description != null) {
            rodsNewStatus.views.rnsLbllogremarkdisclosure.setText(description);
        }
    }
}
