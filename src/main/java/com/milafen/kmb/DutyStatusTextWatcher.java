/*
 * On every change, looks up the location code typed into SelectDutyStatus and shows the matching
 * display text. The display is blanked before each lookup.
 */
package com.milafen.kmb;

import android.text.Editable;
import android.text.TextWatcher;

import app.eld.mandate.LogEntryController;

public final class DutyStatusTextWatcher implements TextWatcher {
    public final SelectDutyStatus status;
    public DutyStatusTextWatcher(SelectDutyStatus status) {
        this.status = status;
    }
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String enteredCity = status.binding.tvLocationCode.getText().toString();
        // Cleared before the lookup, so a code with no match (a null result) leaves the field
        // empty instead of showing the previous match.
        status.binding.tvActualLocation.setText("");

        status.viewModel.getClass();
        status.getDataManager().getClass();
        String displayState = LogEntryController.lookupLocationCode(enteredCity);
        if (displayState != null) {
            status.binding.tvActualLocation.setText(displayState);
        }
        status.viewModel.getClass();
    }
}
