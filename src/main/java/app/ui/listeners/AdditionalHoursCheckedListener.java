/*
 * Applies a choice in the additional-hours radio group to the edit screen. It maps the checked
 * button's position to a mode stored on the view model, clears the fragment's fields, then shows
 * or hides the time rows for the chosen kind. Three checked ids have their own layout, and any
 * other id hides the time rows. The off-duty case fixes the hours at 24, locks the field and may
 * notify the fragment.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.RadioGroup;

import com.milafen.kmb.fragments.AdditionalHoursFrag;
import com.milafen.kmbui.R;
import app.viewmodel.LogEditViewModel;

public final class AdditionalHoursCheckedListener implements RadioGroup.OnCheckedChangeListener {

    public final AdditionalHoursFrag fragment;

    public AdditionalHoursCheckedListener(AdditionalHoursFrag fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        final AdditionalHoursFrag frag = this.fragment;
        final LogEditViewModel viewModel = frag.viewModel;
        // The mode comes from the button's position in the group, not from checkedId; when nothing
        // matches, findViewById gives null and indexOfChild returns -1.
        int selectedId = frag.hoursTypeGroup.getCheckedRadioButtonId();
        RadioGroup hoursGroup = frag.hoursTypeGroup;

        int index = hoursGroup.indexOfChild(hoursGroup.findViewById(selectedId));

        // Position 0 maps to mode 1, position 1 to 2, position 2 to 0, and any other position,
        // including -1, to null; e.g. checking the second button stores 2.
        final Integer additionalHoursType = index != 0
                ? (index != 1 ? (index != 2 ? null : Integer.valueOf(0)) : Integer.valueOf(2))
                : Integer.valueOf(1);
        viewModel.mode = additionalHoursType;

        // Fields are reset on every change, before the visibility for the new choice is applied.
        frag.resetFields();
        // Recorded shows all six time rows and the off-duty minutes, and re-enables the hours
        // field that the off-duty branch disables.
        if (checkedId == R.id.radioAdditionalHoursRecorded) {
            frag.beginningOfShiftRow.setVisibility(View.VISIBLE);
            frag.endOfShiftRow.setVisibility(View.VISIBLE);
            frag.offDutyTimeRow.setVisibility(View.VISIBLE);
            frag.onDutyTimeRow.setVisibility(View.VISIBLE);
            frag.sleeperTimeRow.setVisibility(View.VISIBLE);
            frag.drivingTimeRow.setVisibility(View.VISIBLE);
            frag.offDutyHoursEdit.setEnabled(true);
            frag.offDutyMinutesLabel.setVisibility(View.VISIBLE);
            frag.offDutyMinutesEdit.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.radioAdditionalHoursNotRecorded) {
            frag.beginningOfShiftRow.setVisibility(View.VISIBLE);
            frag.endOfShiftRow.setVisibility(View.VISIBLE);
            frag.offDutyTimeRow.setVisibility(View.VISIBLE);
            frag.onDutyTimeRow.setVisibility(View.VISIBLE);
            frag.sleeperTimeRow.setVisibility(View.GONE);
            frag.drivingTimeRow.setVisibility(View.GONE);
            frag.offDutyHoursEdit.setEnabled(true);
            frag.offDutyMinutesLabel.setVisibility(View.VISIBLE);
            frag.offDutyMinutesEdit.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.radioAdditionalHoursOffDuty) {
            // Off duty keeps only the off-duty row, hides its minutes, fills the hours with 24 and
            // disables editing.
            frag.beginningOfShiftRow.setVisibility(View.GONE);
            frag.endOfShiftRow.setVisibility(View.GONE);
            frag.offDutyTimeRow.setVisibility(View.VISIBLE);
            frag.onDutyTimeRow.setVisibility(View.GONE);
            frag.offDutyMinutesLabel.setVisibility(View.GONE);
            frag.offDutyMinutesEdit.setVisibility(View.GONE);
            frag.sleeperTimeRow.setVisibility(View.GONE);
            frag.drivingTimeRow.setVisibility(View.GONE);
            frag.offDutyHoursEdit.setText("24");
            frag.offDutyHoursEdit.setEnabled(false);

            // notifyChanged runs when the ELD event list is null, the event list is empty, or its
            // first event has primary key -1; the checks short-circuit, so size and get are
            // reached only after the earlier tests fail.
            if (frag.viewModel.log.getEldEventList() == null || (frag.viewModel.log.getEventList().size() == 0) || (frag.viewModel.log.getEventList().get(0)).getPrimaryKey() == -1L) {
                frag.notifyChanged();
            }
        } else {
            // Any other checked id, including -1 when the group is cleared, only hides the time
            // rows.
            frag.hideTimeRows();
        }
    }
}
