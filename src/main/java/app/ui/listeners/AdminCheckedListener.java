/*
 * Passes each checked-state change of its button straight to the admin controller's setOptionD,
 * with no filtering.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.milafen.kmb.fragments.AdminFrag;

public final class AdminCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final AdminFrag fragment;

    public AdminCheckedListener(AdminFrag f) {
        fragment = f;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.controller.setOptionD(isChecked);
    }
}
