/*
 * Turns text typed into the data-transfer hours field into new success and fail intervals. It
 * stores the success interval in preferences and asks the fragment to refresh its interval
 * display.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.milafen.kmb.fragments.AdminDataTransferStatusFrag;
import app.eld.mandate.DataTransferTest;
import app.state.SessionState;

public final class AdminDataTransferHoursWatcher implements TextWatcher {

    public AdminDataTransferHoursWatcher(AdminDataTransferStatusFrag fragment) {
        this.fragment = fragment;
    }

    public final AdminDataTransferStatusFrag fragment;

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            // Empty or non-numeric text makes parseInt throw before any interval changes, and the
            // catch below discards it.
            int value = Integer.parseInt(editable.toString());
            // Only 7 to 168 is accepted; other numbers are dropped without feedback.
            if (value > 6 && value < 169) {
                DataTransferTest.successIntervalHours = value;
                // Integer division keeps the fail interval a seventh of the success one; e.g. 24
                // gives 3, 168 gives 24, and 7 gives 1.
                DataTransferTest.failIntervalHours = value / 7;
                // Mode 0 is MODE_PRIVATE; only the success interval is written, and apply saves it
                // asynchronously.
                SessionState.appContext.getSharedPreferences("DataTransferStatus", 0)
                        .edit()
                        .putInt("SuccessHoursInterval", DataTransferTest.successIntervalHours)
                        .apply();

                AdminDataTransferStatusFrag frag = this.fragment;
                frag.updateIntervals();
            }
        } catch (Exception e) {
            // Input that is not a number is ignored
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
