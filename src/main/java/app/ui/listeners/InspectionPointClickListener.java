/*
 * Passes the tapped inspection point to the listener of the points fragment, reached through the
 * adapter's outer fragment.
 */
package app.ui.listeners;

import android.view.View;

import model.EDVIRInspection;

import com.milafen.kmb.fragments.EDVIRInspectionPointsFrag;

public final class InspectionPointClickListener implements View.OnClickListener
{
    public final EDVIRInspectionPointsFrag.PointAdapter holder;
    public final EDVIRInspection item;

    public InspectionPointClickListener(EDVIRInspectionPointsFrag.PointAdapter holder, EDVIRInspection item)
    {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v)
    {
        // The listener may be unset, in which case the tap does nothing.
        EDVIRInspectionPointsFrag.Listener listener = this.holder.outer.listener;
        if (listener != null)
            listener.onPointSelected(this.item);
    }
}
