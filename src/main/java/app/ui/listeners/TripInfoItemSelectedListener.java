/*
 * Has the trip info controller update the vehicle plate on every spinner selection. The chosen
 * position and id are not passed on.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.milafen.kmb.fragments.TripInfoFrag;

public final class TripInfoItemSelectedListener implements AdapterView.OnItemSelectedListener
{
    public final TripInfoFrag fragment;

    public TripInfoItemSelectedListener(TripInfoFrag frag)
    {
        fragment = frag;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        this.fragment.controller.updateVehiclePlate();
    }

    /**
     * Clearing the selection makes no call, so the plate is left unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
