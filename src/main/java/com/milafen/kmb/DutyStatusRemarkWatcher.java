/*
 * Copies the trimmed off-duty annotation into the SelectDutyStatus view model as the user types,
 * but only while the personal conveyance switch is checked.
 */
package com.milafen.kmb;

import android.text.Editable;
import android.text.TextWatcher;

public final class DutyStatusRemarkWatcher implements TextWatcher {
    public final SelectDutyStatus status;
    public DutyStatusRemarkWatcher(SelectDutyStatus status) {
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
        // Reads the bound field, not s. Empty text or an unchecked switch leaves
        // offDutyDescription as it was, so clearing the field does not clear a stored value. For
        // example, "  yard move " is stored as "yard move".
        if(status.binding.txtAnnotationOffDuty.getText().length() > 0 && status.binding.switchAuthorizePersonalConveyance.isChecked()) {
            status.viewModel.offDutyDescription = status.binding.txtAnnotationOffDuty.getText().toString().trim();
        }
    }
}
