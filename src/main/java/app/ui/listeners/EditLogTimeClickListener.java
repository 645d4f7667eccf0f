/*
 * Calls EditLogFrag.editEvent with the position and date bound at construction when the time cell
 * is tapped.
 */
package app.ui.listeners;

import android.view.View;

import com.milafen.kmb.fragments.EditLogFrag;

import java.util.Date;

public final class EditLogTimeClickListener implements View.OnClickListener
{
    public final EditLogFrag fragment;
    public final int position;
    public final Date date;

    public EditLogTimeClickListener(EditLogFrag fragment, int position, Date date)
    {
        this.fragment = fragment;
        this.position = position;
        this.date = date;
    }

    @Override
    public void onClick(View v)
    {
        EditLogFrag frag = this.fragment;
        // position goes into the slot where EditLogEventClickListener passes the event type, and
        // -1L is passed where it passes a primary key.
        frag.editEvent(this.position, this.date, -1L, frag.editMode);
    }
}
