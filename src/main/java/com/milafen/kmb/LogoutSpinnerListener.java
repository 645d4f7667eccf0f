/*
 * Spinner listener on the Logout screen that turns the chosen off-duty option into a time and
 * passes it to the exact-time button. The view model's progress field holds the last handled
 * position, so the time is recomputed only when the selection changes.
 */
package com.milafen.kmb;

import android.view.View;
import android.widget.AdapterView;

import org.joda.time.DateTime;
import app.timesync.DeviceTimeKeeper;

import java.util.Calendar;

public final class LogoutSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final Logout logout;

    public LogoutSpinnerListener(Logout logout) {
        this.logout = logout;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String offDutyRequest = this.logout.getSelectedOffDutyText();
        // If the position equals the stored progress, the time update is skipped and only the
        // exact-time button text is refreshed.
        if (position != this.logout.viewModel.progress) {
            this.logout.viewModel.progress = position;
            // Each option adds an offset to the time keeper's current time: the single kind name
            // and names[0] give now, names[1] adds 15 minutes, names[2] 30 minutes, names[3] one
            // hour, and any other text gives now. Picking names[2] at 10:00 gives 10:30.
            DateTime dateTimeForSpinnerOption = offDutyRequest.equals(this.logout.getTimeOffsetKindName()) ? ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime() : offDutyRequest.equals(this.logout.getTimeOffsetKindNames()[0]) ? ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime() : offDutyRequest.equals(this.logout.getTimeOffsetKindNames()[1]) ? ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().plusMinutes(15) : offDutyRequest.equals(this.logout.getTimeOffsetKindNames()[2]) ? ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().plusMinutes(30) : offDutyRequest.equals(this.logout.getTimeOffsetKindNames()[3]) ? ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().plusHours(1) : ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();
            // The Joda DateTime is turned into a Date and then a Calendar in the default zone,
            // which is the form onTimeSelected takes.
            Calendar workCalendar = Calendar.getInstance();
            workCalendar.setTime(dateTimeForSpinnerOption.toDate());
            this.logout.onTimeSelected(this.logout.binding.btnExactTime, workCalendar);
            this.logout.updateExactTimeButton(offDutyRequest);
            return;
        }
        this.logout.updateExactTimeButton(offDutyRequest);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
