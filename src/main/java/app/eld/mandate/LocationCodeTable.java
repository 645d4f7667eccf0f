package app.eld.mandate;

import com.milafen.kmbapi.proxydata.LocationCode;

import java.util.Hashtable;
import java.util.List;

/**
 * The user's location codes, keyed by code; SessionState.locationCodeTable holds the cached table.
 */
public final class LocationCodeTable {
    public final Hashtable<String, LocationCode> locationCodes = new Hashtable<>();

    public LocationCodeTable(List<LocationCode> codes) {
        for (LocationCode code : codes) {
            locationCodes.put(code.getCode(), code);
        }
    }
}
