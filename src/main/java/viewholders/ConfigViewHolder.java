/*
 * Keeps final references to the value views of a configuration screen so callers can write each
 * value without looking views up again. The constructor stores every view it is given, then
 * derives two more fields: one is an alias of an argument and one is found by ID in the root's
 * view tree. The root must therefore be inflated, with its children attached, before the holder is
 * built, and no field can be reassigned afterwards.
 */
package viewholders;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milafen.kmbui.R;

/**
 * The value views of the ELD configuration screen. The firmware upgrade status view also shows
 * the upgrade progress; the ELD clock row's value view is looked up in the root.
 */
public final class ConfigViewHolder {
    public final RelativeLayout rootView;
    public final TextView bootloaderVersion;
    public final TextView dataTransfer;
    public final TextView dllVersion;
    public final TextView eldClock;
    public final TextView eldDriftClock;
    public final TextView eldGpsClock;
    public final TextView engineDataBus;
    public final TextView eobrVersion;
    /**
     * Also reachable as progressView; both names refer to one view, so text set through one
     * replaces text set through the other.
     */
    public final TextView fwUpgradeStatus;
    public final TextView hardBrakeThreshold;
    public final TextView mobileDeviceClock;
    public final TextView odometerMultiplier;
    public final TextView odometerOffset;
    public final TextView recordVersion;
    public final TextView reference;
    public final TextView serialNumber;
    public final TextView sleepModeTimeout;
    public final TextView speedometerThreshold;
    public final TextView tachometerThreshold;
    public final TextView timeKeeperClock;
    public final TextView timeSyncSource;
    public final TextView tractorNumber;
    public final TextView usbVersion;
    public final TextView vin;
    public final TextView progressView;
    /**
     * Not a constructor argument and separate from eldClock; it is null when no view with that ID
     * exists under the root, because findViewById returns null then.
     */
    public final TextView eobrClock;

    public ConfigViewHolder(RelativeLayout rootView, TextView bootloaderVersion, TextView dataTransfer,
            TextView dllVersion, TextView eldClock, TextView eldDriftClock, TextView eldGpsClock,
            TextView engineDataBus, TextView eobrVersion, TextView fwUpgradeStatus, TextView hardBrakeThreshold,
            TextView mobileDeviceClock, TextView odometerMultiplier, TextView odometerOffset,
            TextView recordVersion, TextView reference, TextView serialNumber, TextView sleepModeTimeout,
            TextView speedometerThreshold, TextView tachometerThreshold, TextView timeKeeperClock,
            TextView timeSyncSource, TextView tractorNumber, TextView usbVersion, TextView vin) {
        // Arguments are stored as given with no null checks; a null rootView fails only at the
        // lookup at the end, with a NullPointerException.
        this.rootView = rootView;
        this.bootloaderVersion = bootloaderVersion;
        this.dataTransfer = dataTransfer;
        this.dllVersion = dllVersion;
        this.eldClock = eldClock;
        this.eldDriftClock = eldDriftClock;
        this.eldGpsClock = eldGpsClock;
        this.engineDataBus = engineDataBus;
        this.eobrVersion = eobrVersion;
        this.fwUpgradeStatus = fwUpgradeStatus;
        this.hardBrakeThreshold = hardBrakeThreshold;
        this.mobileDeviceClock = mobileDeviceClock;
        this.odometerMultiplier = odometerMultiplier;
        this.odometerOffset = odometerOffset;
        this.recordVersion = recordVersion;
        this.reference = reference;
        this.serialNumber = serialNumber;
        this.sleepModeTimeout = sleepModeTimeout;
        this.speedometerThreshold = speedometerThreshold;
        this.tachometerThreshold = tachometerThreshold;
        this.timeKeeperClock = timeKeeperClock;
        this.timeSyncSource = timeSyncSource;
        this.tractorNumber = tractorNumber;
        this.usbVersion = usbVersion;
        this.vin = vin;
        // An alias, not a lookup: progressView and fwUpgradeStatus are always the same object.
        this.progressView = fwUpgradeStatus;
        this.eobrClock = rootView.findViewById(R.id.lblEobrClock);
    }
}
