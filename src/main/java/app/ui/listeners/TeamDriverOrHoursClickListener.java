/*
 * Handles taps in two screens, casting the fragment and the payload at click time according to the
 * mode. A fragment or payload that doesn't match the mode fails with ClassCastException only when
 * tapped.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.view.View;

import app.logs.LogSession;

import com.milafen.kmb.AdditionalHoursEdit;
import com.milafen.kmb.fragments.TeamDriverFirstDriverFrag;
import com.milafen.kmb.fragments.ViewAdditionalHoursFrag;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventBase;

/**
 * Mode 0 selects the driver of a log session; any other mode opens the additional hours editor.
 */
public final class TeamDriverOrHoursClickListener implements View.OnClickListener
{
    public final int mode;
    public final BaseFragment fragment;
    public final Object payload;

    /**
     * The arguments come in the order fragment, payload, mode, whereas AdminCheckListener takes
     * the mode second.
     */
    public TeamDriverOrHoursClickListener(BaseFragment fragment, Object payload, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
        this.payload = payload;
    }

    @Override
    public void onClick(View v)
    {
        final int mode = this.mode;
        final Object base = this.payload;
        final BaseFragment fragment = this.fragment;

        switch (mode)
        {
            case 0:
            {
                TeamDriverFirstDriverFrag frag = (TeamDriverFirstDriverFrag) fragment;
                LogSession session = (LogSession) base;
                // Only the driver's employee id leaves the session, and the host listener is
                // called without a null check.
                frag.listener.onDriverSelected(session.driver.employeeId);
                return;
            }

            default:
            {
                BaseFragment hoursFragment = (ViewAdditionalHoursFrag) fragment;
                // The payload is cast to the additional-hours subtype but held through the base
                // type, from which getLogKey is read.
                EmployeeLogEldEventBase event = (EmployeeLogEldEventAdditionalHours) base;
                Bundle bundle = new Bundle();
                bundle.putInt("logKey", event.getLogKey());
                // The editor receives the log key under the literal name logKey, so it must read
                // that same name.
                hoursFragment.navigateTo(AdditionalHoursEdit.class, bundle);
                return;
            }
        }
    }
}
