/*
 * Opens the additional-hours edit request screen for one row of an OperatingZoneAdapter list. On
 * click it hides the fragment's messages, stores the row's log date and key in SessionState, then
 * navigates with the key and the formatted date as arguments.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.view.View;

import com.milafen.kmb.EditAdditionalHoursRequest;
import com.milafen.kmb.fragments.ReviewEditRequestsFrag;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import app.state.SessionState;

public final class EditAdditionalHoursClickListener implements View.OnClickListener {

    public final ReviewEditRequestsFrag.OperatingZoneAdapter holder;
    /**
     * Row index fixed when the listener is built; the list must still hold that index at click
     * time, or get throws IndexOutOfBoundsException.
     */
    public final int position;

    public EditAdditionalHoursClickListener(ReviewEditRequestsFrag.OperatingZoneAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ReviewEditRequestsFrag.OperatingZoneAdapter adapter = this.holder;
        final EmployeeLog employeeLog = adapter.listLogs.get(position);
        ReviewEditRequestsFrag frag = adapter.outer;
        frag.hideMessages();
        Bundle args = new Bundle();
        SessionState.getInstance().lastUpdate = employeeLog.getLogDate();
        // The long primary key is cast to int here and in the arguments, so both carry the same
        // value, which wraps if the key exceeds int range.
        SessionState.getInstance().sequenceNumber = (int) employeeLog.getPrimaryKey();
        args.putInt("employeeLogKey", (int) employeeLog.getPrimaryKey());
        args.putString("employeeLogDate", DateFormats.logDateFormat.format(employeeLog.getLogDate()));
        frag.navigateTo(EditAdditionalHoursRequest.class, args);
    }
}
