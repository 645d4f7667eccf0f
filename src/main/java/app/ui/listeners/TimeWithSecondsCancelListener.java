package app.ui.listeners;

import android.content.DialogInterface;

import com.milafen.kmb.fragments.TimeWithSecondsPickerDialogFrag;

public final class TimeWithSecondsCancelListener implements DialogInterface.OnClickListener
{
    public final TimeWithSecondsPickerDialogFrag fragment;

    public TimeWithSecondsCancelListener(TimeWithSecondsPickerDialogFrag fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        final TimeWithSecondsPickerDialogFrag frag = this.fragment;
        // Only the negative button acts: the picker is cancelled, then finish is called with
        // both flags false.
        if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            frag.picker.cancel();
            frag.finish(false, false);
        }
    }
}
