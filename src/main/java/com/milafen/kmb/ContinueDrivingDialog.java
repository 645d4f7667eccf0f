package com.milafen.kmb;

import android.app.Dialog;
import android.os.AsyncTask;

import com.milafen.kmbapi.proxydata.EmployeeLog;

import java.util.Date;

import app.eld.mandate.LogEntryController;
import app.rules.BusEvent;

/** The "continue in driving" prompt: the date driving is continued from, and the shown dialog. */
public final class ContinueDrivingDialog {
    public Date date;
    public Dialog dialog;

    public ContinueDrivingDialog(Date date) {
        this.date = date;
    }

    /** Dismisses the prompt when it is showing. */
    public final void close() {
        Dialog shown = dialog;
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
        dialog = null;
    }

    /**
     * The question went unanswered (or could not be asked): the designated driver goes on duty at
     * the date, an automatically recorded status with the ELD's last odometer and engine hours.
     */
    public static final class DrivingDateSaveTask extends AsyncTask<Date, Void, Void> {
        @Override
        protected Void doInBackground(Date... dates) {
            LogEntryController controller = new LogEntryController();
            EmployeeLog log = controller.getDesignatedDriverLog();
            app.eld.EventState state = LogEntryController.eobrState;
            if (dates.length == 0 || dates[0] == null || log == null || state == null || state.event == null
                    || state.event.locationRecord == null) {
                return null;
            }
            controller.saveAutomaticStatus(controller.getLogForDate(controller.getCurrentDesignatedDriver(), dates[0]), state.event, dates[0], new BusEvent(4));
            return null;
        }
    }
}
