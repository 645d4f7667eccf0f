package app.gps;

/**
 * Receives the outcome of one location request made through ActualLocationHelper: the location
 * text, no location, or GPS switched off.
 */
public interface LocationCallbacks {
    void onLocationReceived(String location);

    void onLocationUnavailable();

    void onGpsDisabled();
}
