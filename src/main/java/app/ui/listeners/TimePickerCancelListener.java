/*
 * Closes the time picker dialog fragment when its negative button is pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.milafen.kmb.fragments.TimePickerDialogFrag;

public final class TimePickerCancelListener implements DialogInterface.OnClickListener
{
    public final TimePickerDialogFrag fragment;

    public TimePickerCancelListener(TimePickerDialogFrag fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        final TimePickerDialogFrag frag = this.fragment;
        // Other buttons do nothing. The picker is cancelled
        // before the fragment finishes.
        if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            // cancel() is called on the fragment's picker field, which must already be set when
            // the dialog's button is pressed.
            frag.picker.cancel();
            frag.finish(false, false);
        }
    }
}
