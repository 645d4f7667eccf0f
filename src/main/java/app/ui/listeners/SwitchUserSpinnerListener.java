package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.milafen.kmb.fragments.SwitchUserFrag;

/**
 * Calls the host's updateSwitchButton on each selection without passing the position or id.
 */
public final class SwitchUserSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final SwitchUserFrag fragment;

    public SwitchUserSpinnerListener(SwitchUserFrag frag) {
        fragment = frag;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        fragment.listener.updateSwitchButton();
    }

    /**
     * Clearing the selection does nothing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
