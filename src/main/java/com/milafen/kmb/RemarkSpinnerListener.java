/*
 * Copies the remark chosen in the spinner into the remark text field of the new-status screen.
 */
package com.milafen.kmb;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.milafen.kmbapi.proxydata.LogRemarkItem;

public final class RemarkSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final RodsNewStatus status;

    public RemarkSpinnerListener(RodsNewStatus rodsNewStatus) {
        this.status = rodsNewStatus;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        RodsNewStatus rodsNewStatus = this.status;
        // When viewCreated is set, this call only clears the flag and leaves the text alone, so
        // the selection event Android fires on first layout does not overwrite the field. Later
        // selections copy the text.
        if (!rodsNewStatus.viewCreated) {
            ArrayAdapter<LogRemarkItem> arrayAdapter = rodsNewStatus.remarkAdapter;
            AdapterView<?> spinner;
            String text;
            // If the adapter or the spinner is missing, the field is cleared to an empty string.
            if (arrayAdapter != null && (spinner = rodsNewStatus.views.cboRemark) != null) {
                text = arrayAdapter.getItem(spinner.getSelectedItemPosition()).toString();
            } else {
                text = "";
            }
            rodsNewStatus.views.tvRemark.setText(text);
            return;
        }
        rodsNewStatus.viewCreated = false;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
