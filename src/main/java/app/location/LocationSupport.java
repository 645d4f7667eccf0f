package app.location;

import android.location.Location;

/**
 * Holds the active location provider.
 * It can be interval location or one time location
 */
public final class LocationSupport {

    /**
     * Receives each location that a provider delivers.
     */
    public interface LocationListener {
        void onLocation(Location location);
    }

    /**
     * Active location provider
     */
    public static LocationProvider provider;
}
