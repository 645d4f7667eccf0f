/*
 * Handles radio-group changes for two screens, chosen by the action fixed at construction. Action
 * 0 sets an exempt-log choice on an ExemptLogType: it writes the view model's selectedIndex and
 * shows or hides the exempt requirements view. Any other action sets a TransferMethod on a
 * RoadsideInspectionDataTransferMethodFrag according to the checked id, then enables its OK
 * button.
 */
package com.milafen.kmb;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.milafen.kmb.fragments.RoadsideInspectionDataTransferMethodFrag;
import com.milafen.kmbui.R;
import app.rules.TransferMethod;
import viewholders.ExemptLogViews;

public final class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {

    /**
     * The target's type must match the action, ExemptLogType for 0 and the roadside fragment
     * otherwise, or the cast in onCheckedChanged throws ClassCastException.
     */
    public RadioCheckedListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    public final Object target;
    public final int action;

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Every action other than 0 is handled as the roadside transfer-method screen.
        switch (action) {
            case 0:
                ExemptLogType exemptLogType = (ExemptLogType) target;
                exemptLogType.getClass();
                // checkedId is the id of the newly checked button in this group.
                RadioButton radioButton = radioGroup.findViewById(checkedId);
                boolean isChecked = radioButton.isChecked();
                ExemptLogViews exemptLogViews = exemptLogType.binding;

                // Only the exempt radio, when checked, sets exemptType 1 and shows the details.
                // Every other case resets to 0 and hides them.
                if (radioButton == exemptLogViews.radioLoginExemptLog) {
                    if (isChecked) {
                        exemptLogType.viewModel.selectedIndex = 1;
                        exemptLogViews.viewExemptRequirements.setVisibility(View.VISIBLE);
                    } else {
                        exemptLogType.viewModel.selectedIndex = 0;
                        exemptLogViews.viewExemptRequirements.setVisibility(View.GONE);
                    }
                } else {
                    exemptLogType.viewModel.selectedIndex = 0;
                    exemptLogViews.viewExemptRequirements.setVisibility(View.GONE);
                }
                return;
            default:
                RoadsideInspectionDataTransferMethodFrag roadsideInspectionDataTransferMethodFrag = (RoadsideInspectionDataTransferMethodFrag) target;
                roadsideInspectionDataTransferMethodFrag.getClass();
                // Only the two known ids replace transferHelper. Any other id, such as -1 when the
                // group is cleared, leaves it unchanged but still enables the OK button.
                if (checkedId == R.id.email_output_file) {
                    roadsideInspectionDataTransferMethodFrag.transferHelper = new TransferMethod(0);
                } else if (checkedId == R.id.transfer_output_file_web_service) {
                    roadsideInspectionDataTransferMethodFrag.transferHelper = new TransferMethod(1);
                }
                roadsideInspectionDataTransferMethodFrag.okButton.setEnabled(true);
                return;
        }
    }
}
