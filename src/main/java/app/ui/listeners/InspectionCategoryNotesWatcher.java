/*
 * Copies the remarks field's full text into the view model's unitName after every change, reading
 * it from remarksEdit rather than from the Editable passed in. Unlike the other category watchers,
 * it leaves the finish button alone.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.milafen.kmb.fragments.EDVIRInspectionCategoryFrag;

public final class InspectionCategoryNotesWatcher implements TextWatcher {

    public final EDVIRInspectionCategoryFrag fragment;

    public InspectionCategoryNotesWatcher(EDVIRInspectionCategoryFrag fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        final EDVIRInspectionCategoryFrag frag = this.fragment;
        frag.viewModel.unitName = frag.remarksEdit.getText().toString();
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
