package app.logs;

import java.util.Date;

/**
 * The IoT hub settings the web service gives a device: its id, the access token and when it
 * expires, and where events are sent.
 */
public final class IoTHubSettings {
    public String deviceId;
    public String token;
    public Date expirationUtc;
    public String eventsUri;
}
