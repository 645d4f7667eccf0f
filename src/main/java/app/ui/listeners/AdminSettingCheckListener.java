/*
 * Writes each new check state straight into the delayEachSubmission flag of the SessionState
 * singleton, with no other side effect.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import app.state.SessionState;

public final class AdminSettingCheckListener implements CompoundButton.OnCheckedChangeListener
{
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        SessionState.getInstance().delayEachSubmission = isChecked;
    }
}
