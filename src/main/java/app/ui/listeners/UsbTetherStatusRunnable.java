/*
 * Shows the message fixed at construction in the USB tether screen's response text view when run.
 */
package app.ui.listeners;

import android.widget.TextView;

import com.milafen.kmb.fragments.USBTetheredConfigFrag;

public final class UsbTetherStatusRunnable implements Runnable
{
    public final USBTetheredConfigFrag fragment;
    public final String message;

    public UsbTetherStatusRunnable(USBTetheredConfigFrag fragment, String message)
    {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run()
    {
        TextView txt = this.fragment.responseText;
        // A null view drops the message silently rather than throwing.
        if (txt != null)
            txt.setText(this.message);
    }
}
