/*
 * Keeps the finish button and the view model's unitNumber in step with the odometer field. It
 * re-evaluates the button on every edit, then parses the field's text.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.milafen.kmb.fragments.EDVIRInspectionCategoryFrag;
import logging.Logger;

public final class InspectionCategoryQuantityWatcher implements TextWatcher {

    public final EDVIRInspectionCategoryFrag fragment;

    public InspectionCategoryQuantityWatcher(EDVIRInspectionCategoryFrag fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        EDVIRInspectionCategoryFrag frag = this.fragment;
        // The button is re-evaluated before the number is parsed, so parse failures do not skip
        // it.
        frag.finishButton.setEnabled(frag.canFinish());

        try {
            String text = frag.odometerEdit.getText().toString();
            // Empty text, non-digits or a number beyond int range make parseInt throw; the error
            // is logged under UnhandledCatch and unitNumber keeps its previous value.
            frag.viewModel.unitNumber = Integer.parseInt(text);
        } catch (Exception ex) {
            Logger.log("UnhandledCatch", ex.getMessage());
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
