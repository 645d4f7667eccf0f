/*
 * Handles a click on a row of an EditRequestAdapter list by opening the cycle-change edit request
 * screen for that row's log. It hides the fragment's messages and writes the log date and int-cast
 * key to SessionState. It then passes the same key and the date formatted with
 * DateFormats.logDateFormat under employeeLogKey and employeeLogDate.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.view.View;

import com.milafen.kmb.EditCycleChangeRequest;
import com.milafen.kmb.fragments.ReviewEditRequestsFrag;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import app.state.SessionState;

public final class EditCycleChangeClickListener implements View.OnClickListener {

    public final ReviewEditRequestsFrag.EditRequestAdapter holder;
    public final int position;

    public EditCycleChangeClickListener(ReviewEditRequestsFrag.EditRequestAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ReviewEditRequestsFrag.EditRequestAdapter adapter = this.holder;
        // The position is captured at construction, so a list that has shrunk since then makes get
        // throw.
        final EmployeeLog employeeLog = adapter.listLogs.get(position);
        ReviewEditRequestsFrag frag = adapter.outer;
        frag.hideMessages();

        Bundle args = new Bundle();
        SessionState.getInstance().lastUpdate = employeeLog.getLogDate();
        SessionState.getInstance().sequenceNumber = (int) employeeLog.getPrimaryKey();
        args.putInt("employeeLogKey", (int) employeeLog.getPrimaryKey());
        args.putString("employeeLogDate", DateFormats.logDateFormat.format(employeeLog.getLogDate()));
        frag.navigateTo(EditCycleChangeRequest.class, args);
    }
}
