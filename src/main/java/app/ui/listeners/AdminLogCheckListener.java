/*
 * Forwards any change of a check box to the fuel purchase toggle in the submission screen's admin
 * log actions.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.milafen.kmb.fragments.AdminLogSubmissionFrag;

public final class AdminLogCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final AdminLogSubmissionFrag fragment;

    public AdminLogCheckListener(AdminLogSubmissionFrag fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // isChecked is ignored, so the toggle runs on both check and uncheck without the new
        // state.
        this.fragment.adminLogActions.toggleFuelPurchaseEnabled();
    }
}
