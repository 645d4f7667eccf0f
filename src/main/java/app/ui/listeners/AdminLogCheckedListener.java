/*
 * Sends a checkbox change to option C on AdminFrag's controller when the type is 0. For any other
 * type it toggles employee log revision on AdminLogSubmissionFrag without using the checked state.
 * The fragment has to match the class its type selects, otherwise the cast fails with
 * ClassCastException.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.share.BaseFragment;

public final class AdminLogCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final int type;
    public final BaseFragment fragment;

    public AdminLogCheckedListener(BaseFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int type = this.type;
        BaseFragment baseFragment = this.fragment;
        if (type != 0) {
            ((AdminLogSubmissionFrag) baseFragment).adminLogActions.toggleEmployeeLogRevisionEnabled();
        } else {
            ((AdminFrag) baseFragment).controller.setOptionC(isChecked);
        }
    }
}
