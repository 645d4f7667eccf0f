/*
 * Builds and uploads fuel purchase records. getOrCreateFuelPurchase resumes the purchase held in
 * session state, or starts a new one stamped with the device serial. submitFuelPurchases posts a
 * batch as one JSON array and marks it submitted in the local database only after the post
 * returns.
 */
package app.eld.mandate;

import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;

import app.data.dao.FuelPurchaseDatabase;
import app.logs.BaseController;
import app.state.SessionState;
import app.eld.EobrReader;

import java.io.IOException;
import java.util.List;

public class FuelPurchaseController extends BaseController {


    public static FuelPurchase getOrCreateFuelPurchase() {
        FuelPurchase fuelPurchase;
        // The session's in-progress purchase is returned as it is; a newly created one is not
        // stored back into session state here.
        fuelPurchase = SessionState.getInstance().lastFuelPurchase;

        // No fuel purchase in progress: create a new one for the current device
        if (fuelPurchase == null) {
            fuelPurchase = new FuelPurchase();
            fuelPurchase.setEobrSerialNumber(EobrReader.getInstance().getDeviceSerial());
        }

        return fuelPurchase;
    }

    public boolean submitFuelPurchases(List<FuelPurchase> fuelPurchases) {
        boolean successfulWeb = false;

        try {

            RestWebServiceHelper jsonServiceHelper = new RestWebServiceHelper();

            String webServiceURL = String.format("%s/SubmitFuelPurchases", jsonServiceHelper.serviceUrl);
            FuelPurchase[] fuelPurchaseList = fuelPurchases.toArray(new FuelPurchase[0]);

            String fuelPurchaseJSON = jsonServiceHelper.gson.toJson(fuelPurchaseList);

            jsonServiceHelper.postJson(webServiceURL, fuelPurchaseJSON, false);

            FuelPurchaseDatabase db = new FuelPurchaseDatabase();
            // If postJson throws an IOException this step is skipped, so the purchases stay
            // unsubmitted locally and false is returned; other exception types are not caught
            // here.
            db.markSubmitted(fuelPurchases);
            successfulWeb = true;
        } catch (IOException e) {
            HandleException(e);
        }

        return successfulWeb;
    }

}
