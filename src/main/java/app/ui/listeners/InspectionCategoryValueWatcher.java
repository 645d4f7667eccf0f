/*
 * After each edit of the location field, refreshes the finish button's enabled state, then writes
 * the field's text from locationEdit into the view model's inspection as its location.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.milafen.kmb.fragments.EDVIRInspectionCategoryFrag;

public final class InspectionCategoryValueWatcher implements TextWatcher {

    public final EDVIRInspectionCategoryFrag fragment;

    public InspectionCategoryValueWatcher(EDVIRInspectionCategoryFrag fragment) {
        this.fragment = fragment;
    }

    public void afterTextChanged(Editable editable) {
        EDVIRInspectionCategoryFrag frag = this.fragment;
        frag.finishButton.setEnabled(frag.canFinish());
        frag.viewModel.inspection.setLocation(frag.locationEdit.getText().toString());
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
