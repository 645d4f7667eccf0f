/*
 * Turns a tap on an edit-log row into a call to EditLogFrag.editEvent. It passes the event's type
 * value, timestamp and primary key together with the row holder's edit mode.
 */
package app.ui.listeners;

import android.view.View;

import com.milafen.kmb.fragments.EditLogFrag;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

public final class EditLogEventClickListener implements View.OnClickListener
{
    public final EditLogFrag.EditLogEntryHolder holder;
    public final EmployeeLogEldEvent event;

    public EditLogEventClickListener(EditLogFrag.EditLogEntryHolder holder, EmployeeLogEldEvent event)
    {
        this.holder = holder;
        this.event = event;
    }

    @Override
    public void onClick(View v)
    {
        EditLogFrag.EditLogEntryHolder holder = this.holder;
        EditLogFrag frag = holder.outer;
        EmployeeLogEldEvent event = this.event;

        int eventType = event.getEventType().value;
        java.util.Date eventTimestamp = event.getEventDateTime();
        long primaryKey = event.getPrimaryKey();
        // The mode is read from the holder, not the fragment, whereas EditLogTimeClickListener
        // reads the fragment's editMode.
        int editMode = holder.editMode;

        frag.editEvent(eventType, eventTimestamp, primaryKey, editMode);
    }
}
