/*
 * Has the remarks edit presenter refresh its remark text whenever the spinner selection changes.
 * The chosen position is not passed, so the presenter must read the selection itself.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.milafen.kmb.fragments.ViewLogRemarksEditFrag;

public final class RemarksSpinnerSelectedListener implements AdapterView.OnItemSelectedListener
{
    public final ViewLogRemarksEditFrag fragment;

    public RemarksSpinnerSelectedListener(ViewLogRemarksEditFrag frag)
    {
        fragment = frag;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        this.fragment.presenter.refreshRemarkText();
    }

    /**
     * Clearing the selection makes no call, so the remark text stays as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
