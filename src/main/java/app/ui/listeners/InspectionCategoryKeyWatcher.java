/*
 * After each edit of the license plate field, recomputes whether the finish button is enabled and
 * copies the field's text into the view model's inspection.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.milafen.kmb.fragments.EDVIRInspectionCategoryFrag;

public final class InspectionCategoryKeyWatcher implements TextWatcher {

    public final EDVIRInspectionCategoryFrag fragment;

    public InspectionCategoryKeyWatcher(EDVIRInspectionCategoryFrag fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        EDVIRInspectionCategoryFrag frag = this.fragment;
        // The button is updated before the plate is copied into the inspection.
        frag.finishButton.setEnabled(frag.canFinish());
        // The text is read from licensePlateEdit, not from the Editable passed in.
        frag.viewModel.inspection.setLicensePlate(frag.licensePlateEdit.getText().toString());
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
