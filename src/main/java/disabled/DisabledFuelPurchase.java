package disabled;

import app.eld.mandate.FuelPurchaseController;
import com.milafen.kmbapi.proxydata.FuelPurchase;

import java.util.List;

/**
 * Handler class the admin log-submission screen installs on AppContext to switch the fuel purchase submission
 * off for testing: the submission service, finding this class installed, submits through it
 * instead of FuelPurchaseController, and it submits nothing.
 */
public final class DisabledFuelPurchase extends FuelPurchaseController {

    /** Sends nothing: no purchase is marked submitted. */
    @Override
    public boolean submitFuelPurchases(List<FuelPurchase> fuelPurchases) {
        return false;
    }
}
