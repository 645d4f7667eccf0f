/*
 * Forwards any change of a check box to the employee log ELD toggle in the submission screen's
 * admin log actions.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.milafen.kmb.fragments.AdminLogSubmissionFrag;

public final class AdminLogSubmitListener implements CompoundButton.OnCheckedChangeListener
{
    public final AdminLogSubmissionFrag fragment;

    public AdminLogSubmitListener(AdminLogSubmissionFrag fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // isChecked is not passed on, so each change, in either direction, makes the same call.
        this.fragment.adminLogActions.toggleEmployeeLogEld();
    }


}
