package com.google.android.play.core.assetpacks;

import com.milafen.kmbapi.proxydata.LocationCode;

import java.util.Hashtable;
import java.util.List;

/**
 * The user's location codes, keyed by code; SessionState.keyStore holds the cached table.
 */
public final class k2_2 {
    public final Hashtable<String, LocationCode> locationCodes = new Hashtable<>();

    public k2_2(List<LocationCode> codes) {
        for (LocationCode code : codes) {
            locationCodes.put(code.getCode(), code);
        }
    }
}
