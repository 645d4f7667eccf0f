/*
 * Tells the first-driver fragment's listener which driver was tapped, using the session bound when
 * the row was set up.
 */
package app.ui.listeners;

import android.view.View;

import app.logs.LogSession;

import com.milafen.kmb.fragments.TeamDriverFirstDriverFrag;

public final class TeamDriverSelectClickListener implements View.OnClickListener
{
    public final TeamDriverFirstDriverFrag fragment;
    /**
     * Only driver.employeeId is read from the session, and only at click time, so the driver must
     * be set by then.
     */
    public final LogSession group;

    public TeamDriverSelectClickListener(TeamDriverFirstDriverFrag fragment, LogSession group)
    {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public void onClick(View v)
    {
        // Same as mode 0 of TeamDriverOrHoursClickListener: only the session's driver id reaches
        // the host.
        this.fragment.listener.onDriverSelected(this.group.driver.employeeId);
    }
}
