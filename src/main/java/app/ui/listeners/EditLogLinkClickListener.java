/*
 * Shows the message fixed at construction in the hosting activity's message dialog when the link
 * is tapped. The activity must be a BaseActivity or the cast fails.
 */
package app.ui.listeners;

import android.view.View;

import com.milafen.kmb.fragments.EditLogFrag;
import com.milafen.kmb.share.BaseActivity;

public final class EditLogLinkClickListener implements View.OnClickListener
{
    public final EditLogFrag fragment;
    public final String message;

    public EditLogLinkClickListener(EditLogFrag fragment, String message)
    {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onClick(View v)
    {
        ((BaseActivity) this.fragment.getActivity()).showMessageDialog(this.message);
    }
}
