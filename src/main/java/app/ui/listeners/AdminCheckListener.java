/*
 * Forwards a check box change to one of two presenters, chosen by mode. Mode 0 casts the fragment
 * to AdminFrag and passes the new state to its auto-gather toggle. Every other mode casts it to
 * RequestLogsFrag and passes the state as the remember-email choice.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.RequestLogsFrag;
import com.milafen.kmb.share.BaseFragment;

public final class AdminCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final int mode;
    public final BaseFragment fragment;

    public AdminCheckListener(BaseFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        final int mode = this.mode;
        final BaseFragment fragment = this.fragment;
        // The fragment must match the mode, since a mismatched pair fails with ClassCastException
        // only when the box is toggled.
        switch (mode)
        {
            case 0:
                ((AdminFrag) fragment).presenter.onAutoGatherToggled(isChecked);
                return;
            default:
                ((RequestLogsFrag) fragment).presenter.onRememberEmailChanged(isChecked);
                return;
        }
    }
}
