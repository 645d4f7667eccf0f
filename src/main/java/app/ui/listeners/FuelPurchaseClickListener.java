/*
 * Passes the tapped fuel purchase to the listener of the holder's outer list fragment.
 */
package app.ui.listeners;

import android.view.View;

import com.milafen.kmb.fragments.EditFuelPurchaseListFrag;
import com.milafen.kmbapi.proxydata.FuelPurchase;

public final class FuelPurchaseClickListener implements View.OnClickListener
{
    public final EditFuelPurchaseListFrag.FuelPurchaseHolder holder;
    public final FuelPurchase purchase;

    public FuelPurchaseClickListener(EditFuelPurchaseListFrag.FuelPurchaseHolder holder, FuelPurchase purchase)
    {
        this.holder = holder;
        this.purchase = purchase;
    }

    @Override
    public void onClick(View v)
    {
        // Unlike the inspection listeners, there is no null check here, so an unset listener
        // throws NullPointerException.
        this.holder.outer.listener.onFuelPurchaseSelected(this.purchase);
    }
}
