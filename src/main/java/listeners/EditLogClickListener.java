package listeners;

import android.view.View;

import com.milafen.kmb.fragments.EditLogFrag;

import java.util.Date;

import events.EventType;

/**
 * The edit button of a log in the log view: opens the event editor on a new duty status event of
 * that log (key -1), starting at the log date; the driver sets its time and status there.
 */
public final class EditLogClickListener implements View.OnClickListener {
    public final EditLogFrag fragment;
    public final int logKey;
    public final Date logDate;

    public EditLogClickListener(EditLogFrag fragment, int logKey, Date logDate) {
        this.fragment = fragment;
        this.logKey = logKey;
        this.logDate = logDate;
    }

    @Override
    public void onClick(View view) {
        fragment.editEvent(EventType.DutyStatusChange.value, logDate, -1L, fragment.editMode);
    }
}
