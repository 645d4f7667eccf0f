/*
 * Fetches the company's toggles through the REST helper, then writes each toggle's boolean state
 * into the shared preference file and commits once. A failed download goes to
 * HandleExceptionAndThrow before anything is written.
 */
package app.eld.mandate;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParseException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.FeatureToggle;

import app.logs.BaseController;
import app.logs.ProcessingException;
import app.state.SessionState;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Downloads the toggles the server sets for the company and stores each one under its name in the
 * app's preferences, where app.featuretoggle.FeatureToggle.isEnabled reads a stored value before
 * the settings file's.
 */
public final class SelectiveFeatureToggleSync extends BaseController {

    public final void downloadFeatureToggles(String companyId) throws ProcessingException {
        // Starts empty so that, if the handler returns without throwing, the loop below stores
        // nothing.
        ArrayList<FeatureToggle> toggles = new ArrayList<>();
        try {
            toggles = new RestWebServiceHelper().downloadFeatureToggles(companyId);
        } catch (JsonParseException | IOException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadfeaturetoggles),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        }

        SharedPreferences.Editor editor = SessionState.appContext.getSharedPreferences(
                SessionState.getString(R.string.sharedpreferencefile), Context.MODE_PRIVATE).edit();
        // Toggles absent from this download keep any value stored earlier, since nothing is
        // removed.
        for (FeatureToggle toggle : toggles) {
            // A name that appears twice in the download ends up with its later state.
            editor.putBoolean(toggle.getName(), toggle.isState());
        }
        // commit writes synchronously, so a read right after this returns sees the new values.
        editor.commit();
    }
}
