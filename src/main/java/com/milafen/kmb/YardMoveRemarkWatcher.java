/*
 * Copies the on-duty annotation text into the duty status view model while yard move is on; only
 * onTextChanged acts, and the other two callbacks are empty.
 */
package com.milafen.kmb;

import android.text.Editable;
import android.text.TextWatcher;

public final class YardMoveRemarkWatcher implements TextWatcher {
    public final SelectDutyStatus status;

    public YardMoveRemarkWatcher(SelectDutyStatus status) {
        this.status = status;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        SelectDutyStatus status = this.status;
        // The text is read from the binding, not from s. The length test uses the untrimmed text,
        // so two spaces store an empty description, while clearing the field or turning yard move
        // off keeps the last stored value.
        if (status.binding.txtAnnotationOnDuty.getText().length() > 0 && status.binding.switchYardmove.isChecked()) {
            status.viewModel.onDutyDescription = status.binding.txtAnnotationOnDuty.getText().toString().trim();
        }
    }
}
