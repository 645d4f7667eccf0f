/*
 * Click handler for one ELD event row in the log remarks list: it marks the event pending in
 * LogEntryController, then asks the owning fragment's remarks listener to open the editor.
 */
package app.ui.listeners;

import android.view.View;

import app.eld.mandate.LogEntryController;
import com.milafen.kmb.fragments.ViewLogRemarksFrag;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

public final class LogRemarksEventActionListener implements View.OnClickListener {
    public final ViewLogRemarksFrag.Holder fragHolder;
    public final EmployeeLogEldEvent event;

    public LogRemarksEventActionListener(ViewLogRemarksFrag.Holder fragHolder, EmployeeLogEldEvent event) {
        this.fragHolder = fragHolder;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        // Set before the editor is shown, so the pending event is already in place when
        // showRemarksEditor runs.
        LogEntryController.setPendingEvent(event);
        fragHolder.owner.remarksListener.showRemarksEditor();
    }
}
