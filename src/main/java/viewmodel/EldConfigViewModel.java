package viewmodel;

import androidx.lifecycle.ViewModel;

import org.joda.time.DateTime;

import java.util.Date;

import app.timesync.TimeKeeper;

/**
 * What the ELD configuration screen shows, read from the connected ELD once and kept across
 * rotation. A value the ELD did not report stays null.
 */
public final class EldConfigViewModel extends ViewModel {
    public boolean isDataLoaded;

    public String eobrVersion;
    public String dllVersion;
    public String bootloaderVersion;
    public String usbVersion;
    public String recordVersion;
    public String serialNumber;
    public String vin;
    public String tractorNumber;
    public String reference;
    public String fwUpgradeStatus;
    public double odometerMultiplier;
    public String odometerOffset;
    public String sleepModeTimeout;
    public String speedometerThreshold;
    public String tachometerThreshold;
    public String hardBrakeThreshold;

    public Date eldClock;
    public Date gpsClock;
    public Date driftClock;
    public Date eobrClock;
    public DateTime mobileDeviceClock;
    public DateTime timeKeeperClock;
    public TimeKeeper.TimeSource timeSource;
}
