package app.ui.listeners;

import android.widget.CompoundButton;

import com.milafen.kmb.fragments.AdminLogSubmissionFrag;

public final class AdminLogCheckListenerD implements CompoundButton.OnCheckedChangeListener
{
    public final AdminLogSubmissionFrag fragment;

    public AdminLogCheckListenerD(AdminLogSubmissionFrag fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Fires on both check states; isChecked is dropped, so the toggle gets no
        // value.
        this.fragment.adminLogActions.toggleTripRecordEnabled();
    }
}
