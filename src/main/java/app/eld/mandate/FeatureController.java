package app.eld.mandate;

import android.content.Context;
import android.content.SharedPreferences;

import com.milafen.kmbapi.R;

import app.state.SessionState;

/**
 * Hours-of-service features the company can switch off by id (3: adverse driving conditions
 * extension, 6: split sleeper berth and flexible rest break). The switches are kept in the app's
 * preferences as "Feature" + id; a feature with no stored switch is on.
 */
public final class FeatureController {

    public static boolean isFeatureEnabled(int featureId, String companyId) {
        if (SessionState.appContext == null) {
            return true;
        }
        SharedPreferences preferences = SessionState.appContext.getSharedPreferences(
                SessionState.getString(R.string.sharedpreferencefile), Context.MODE_PRIVATE);
        return preferences.getBoolean("Feature" + featureId, true);
    }
}
