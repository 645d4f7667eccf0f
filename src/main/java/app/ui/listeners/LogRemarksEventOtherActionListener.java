package app.ui.listeners;

import android.view.View;

import app.eld.mandate.LogEntryController;
import com.milafen.kmb.fragments.ViewLogRemarksFrag;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

/**
 * Same as the remarks listeners: it marks the event pending, then fires the owner's remarks action
 * (ViewLogRemarksFragActions has no other).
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
