package callbacks;

import com.milafen.kmbapi.proxydata.FuelPurchase;

/** Host of EditFuelPurchaseListFrag: a purchase of the list was picked for editing. */
public interface FuelPurchaseSelectionListener {
    void onFuelPurchaseSelected(FuelPurchase fuelPurchase);
}
