package app.ui.listeners;

import android.view.View;

import app.eld.mandate.LogEntryController;
import com.milafen.kmb.fragments.ViewLogRemarksFrag;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

/**
 * Same as the remarks listeners, except that it fires the owner's other-event action instead.
 */
public final class LogRemarksEventOtherActionListener implements View.OnClickListener {
    public final ViewLogRemarksFrag.Holder fragHolder;
    public final EmployeeLogEldEvent event;

    public LogRemarksEventOtherActionListener(ViewLogRemarksFrag.Holder fragHolder, EmployeeLogEldEvent event) {
        this.fragHolder = fragHolder;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        LogEntryController.setPendingEvent(event);
        fragHolder.owner.remarksListener.showRemarksEditor();
    }
}
