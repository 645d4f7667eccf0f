/*
 * Takes a row of a CycleChangeAdapter list to the log edit request screen for the log at the
 * stored position. Messages are hidden first; SessionState then gets the log date and primary key,
 * and the bundle gets the key under employeeLogKey and the formatted date under employeeLogDate.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.view.View;

import com.milafen.kmb.EditLogRequest;
import com.milafen.kmb.fragments.ReviewEditRequestsFrag;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import app.state.SessionState;

public final class EditLogClickListener implements View.OnClickListener {

    public final ReviewEditRequestsFrag.CycleChangeAdapter holder;
    public final int position;

    public EditLogClickListener(ReviewEditRequestsFrag.CycleChangeAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ReviewEditRequestsFrag.CycleChangeAdapter adapter = this.holder;
        final EmployeeLog employeeLog = adapter.listLogs.get(position);
        ReviewEditRequestsFrag frag = adapter.outer;
        frag.hideMessages();
        Bundle args = new Bundle();
        SessionState.getInstance().lastUpdate = employeeLog.getLogDate();
        // Casting the long key to int keeps only its low 32 bits; the bundle below receives the
        // same cast value.
        SessionState.getInstance().sequenceNumber = (int) employeeLog.getPrimaryKey();
        args.putInt("employeeLogKey", (int) employeeLog.getPrimaryKey());
        args.putString("employeeLogDate", DateFormats.logDateFormat.format(employeeLog.getLogDate()));
        frag.navigateTo(EditLogRequest.class, args);
    }
}
