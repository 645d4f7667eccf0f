/*
 * Location results for the malfunction report form. A received location string fills the
 * actual-location field; no location shows an error message through the hosting BaseActivity;
 * disabled GPS posts an ENABLE_GPS PromptState on the default EventBus.
 */
package app.ui.listeners;

import app.gps.LocationCallbacks;
import com.milafen.kmb.fragments.MalfunctionReportToFleetAdminFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;
import location.PromptState;

public final class MalfunctionReportCallback implements LocationCallbacks {
    public final MalfunctionReportToFleetAdminFrag frag;

    public MalfunctionReportCallback(MalfunctionReportToFleetAdminFrag frag) {
        this.frag = frag;
    }

    /**
     * getActivity is null once the fragment is detached, and the cast needs a BaseActivity host.
     */
    @Override
    public void onLocationUnavailable() {
        ((BaseActivity) frag.getActivity()).showMessage(frag.getString(R.string.unable_retrieve_location));
    }

    @Override
    public void onLocationReceived(String lastKnownLocation) {
        frag.actualLocationEdit.setText(lastKnownLocation);
    }

    @Override
    public void onGpsDisabled() {
        // Posted to the default EventBus, so whichever subscriber handles PromptState does the
        // prompting.
        org.greenrobot.eventbus.EventBus.getDefault().post(new PromptState(PromptState.PromptType.ENABLE_GPS));
    }
}
