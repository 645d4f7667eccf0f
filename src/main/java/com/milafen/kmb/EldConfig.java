/*
 * Shows the connected ELD's versions, identifiers, odometer settings and clocks, and tracks
 * firmware upgrade progress. onCreate registers with EobrReader and the EventBus, then either
 * leaves for RodsEntry when no ELD is connected or inflates and checks the layout. Values are read
 * into a ViewModel by ConfigLoader on a background thread, then shown by populateFields on the UI
 * thread; a ViewModel that already holds data is shown at once. Each clock is coloured by how far
 * it drifts from the TimeKeeper time, and onDataReceived follows connection state changes.
 * onDestroy undoes both registrations and clears views, which ConfigLoader checks before
 * populating.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbui.R;

import app.datastore.EventCallback;
import app.datastore.RecordingController;
import app.eld.EobrReader;
import app.eld.EventState;
import eld.FirmwareUpgradeFactory;
import app.eld.FirmwareUpgradeTask;
import app.events.FirmwareEvent;
import app.eld.mandate.EobrController;
import recording.NoOpRecordingController;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import app.timesync.TimeKeeper;
import viewmodel.EldConfigViewModel;
import viewholders.ConfigViewHolder;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;

/**
 * Implements EventCallback so EobrReader can call onDataReceived once onCreate has added this
 * activity as a listener.
 */
public class EldConfig extends BaseActivity implements EventCallback {

    public static final int DEFAULT_FLAG = 0;
    /**
     * Set in initController from the controller; onCreate and onDataReceived both dereference it,
     * so it must be assigned before they run.
     */
    public EobrController appState;
    /**
     * Last connection state seen; onDataReceived compares each new state against it to detect
     * transitions.
     */
    public EobrReader.ConnectionState connectionState;
    /**
     * Read only by getBundleString, which returns an empty string while this is null.
     */
    public Bundle savedExtras;
    public EldConfigViewModel viewModel;
    public ConfigViewHolder views;
    public ProgressDialog progressDialog;
    /**
     * Created on the first UPDATE firmware event and cleared in onDestroy.
     */
    public FirmwareUpgradeTask upgradeManager;
    /**
     * Firmware version text from the latest UPDATE event, reused as the prefix of the
     * AWAITING_RESTART message.
     */
    public String progressText;

    @Override
    public final void initController() {
        // getEobrController casts this back, so the controller must stay an EobrController.
        this.controller = new EobrController();
        appState = getEobrController();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add listener for eobr data
        EobrReader.getInstance().addListener(this);
        // Firmware upgrade progress arrives on the event bus; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // get or create the ViewModel
        ViewModelProvider provider = new ViewModelProvider(this);
        viewModel = provider.get(EldConfigViewModel.class);

        // Baseline for onDataReceived, so the first callback only counts as a transition if the
        // state changed after this point.
        connectionState = appState.eobr.connectionState;

        // When no ELD is connected the layout is never inflated and ConfigLoader never starts, so
        // views stays null.
        if (!EldConnection.isConnected()) {
            showMessageDialog(getString(R.string.no_eld_available));
            openRodsEntry();
        } else {
            taskHolder.loadDataTask = new LoadDataTask(this);
            taskHolder.loadDataTask.execute();

            // Inflated without a parent so it can be checked before it becomes the content view.
            View view =
                getLayoutInflater().inflate(R.layout.eld_config_layout, null, false);
            // Holds the ID of the most recent lookup, so the exception message can name the view
            // that was missing.
            int id;
            TextView bootloaderVersion;
            TextView dllVersion;
            TextView eldClockView;
            TextView eldDriftClock;
            TextView eldGpslClock;
            TextView engineDataBus;
            TextView eobrVersion;
            TextView serialNumberView;
            TextView mobileDeviceClock;
            TextView timeKeeperClock;
            TextView timeSource;
            TextView vin;
            TextView tractorNumber;
            TextView usbVersion;
            TextView recordVersion;
            TextView reference;
            TextView dataTransfer;
            TextView fwUpgradeStatus;
            TextView odometerMultiplier ;
            TextView odometerOffset;
            TextView sleepModeTimeout;
            TextView speedometerThreshold;
            TextView tachometerThreshold;
            TextView hardBrakeThreshold;

            // Each lookup assigns id before it runs and the && chain stops at the first null, so
            // id is then the first missing view. Label views are only checked for presence, not
            // kept. The TextView locals may be used after this if only because every path that
            // leaves one unassigned ends in the throw.
            if (((RelativeLayout)
                    ViewUtils.findView(
                        id = R.id.eldConfigRelativeLayout, view)) == null
                    || !((bootloaderVersion = (TextView) ViewUtils.findView(
                            id = R.id.lblBootloaderVersion, view)) != null
                        && ViewUtils.findView(
                            id = R.id.lblBootloaderVersionLabel, view) != null
                        && (dataTransfer = (TextView) ViewUtils.findView(id = R.id.lblDataCollection, view)) != null
                        && ViewUtils.findView(id = R.id.lblDataCollectionLabel, view) != null
                        && ViewUtils.findView(id = R.id.lblDeviceClockLabel, view) != null
                        && (dllVersion = (TextView) ViewUtils.findView(id = R.id.lblDllVersionNbr, view)) != null
                        && ViewUtils.findView(id = R.id.lblDllVersionNbrLabel, view) != null
                        && (eldClockView = (TextView) ViewUtils.findView(id = R.id.lblEldClock, view)) != null
                        && (eldDriftClock = (TextView) ViewUtils.findView(id = R.id.lblEldDriftClock, view)) != null
                        && ViewUtils.findView(id = R.id.lblEldDriftClockLabel, view) != null
                        && (eldGpslClock = (TextView) ViewUtils.findView(id = R.id.lblEldGpsClock, view)) != null
                        && ViewUtils.findView(id = R.id.lblEldGpsClockLabel, view) != null
                        && (engineDataBus = (TextView) ViewUtils.findView(id = R.id.lblEngineDataBus, view)) != null
                        && ViewUtils.findView(id = R.id.lblEngineDataBusLabel, view) != null
                        && ViewUtils.findView(id = R.id.lblEobrClockLabel, view) != null
                        && (eobrVersion = (TextView) ViewUtils.findView(id = R.id.lblEobrVersionNbr, view)) != null
                        && ViewUtils.findView(id = R.id.lblEobrVersionNbrLabel, view) != null
                        && (fwUpgradeStatus = (TextView) ViewUtils.findView(id = R.id.lblFWUpgradeStatus, view)) != null
                        && ViewUtils.findView(id = R.id.lblFWUpgradeStatusLabel, view) != null
                        && (hardBrakeThreshold = (TextView) ViewUtils.findView(id = R.id.lblHardBrakeThreshold, view)) != null
                        && ViewUtils.findView(id = R.id.lblHardBrakeThresholdLabel, view) != null
                        && (mobileDeviceClock = (TextView) ViewUtils.findView(id = R.id.lblMobileDeviceClock, view)) != null
                        && (odometerMultiplier = (TextView) ViewUtils.findView(id = R.id.lblOdometerMultiplier, view)) != null
                        && ViewUtils.findView(id = R.id.lblOdometerMultiplierLabel, view) != null
                        && (odometerOffset = (TextView) ViewUtils.findView(id = R.id.lblOdometerOffset, view)) != null
                        && ViewUtils.findView(id = R.id.lblOdometerOffsetLabel, view) != null
                        && (recordVersion = (TextView) ViewUtils.findView(id = R.id.lblRecordVersionNbr, view)) != null
                        && ViewUtils.findView(id = R.id.lblRecordVersionNbrLabel, view) != null
                        && (reference = (TextView) ViewUtils.findView(id = R.id.lblReference, view)) != null
                        && ViewUtils.findView(id = R.id.lblReferenceLabel, view) != null
                        && (serialNumberView = (TextView) ViewUtils.findView(id = R.id.lblSerialNumber, view)) != null
                        && ViewUtils.findView(id = R.id.lblSerialNumberLabel, view) != null
                        && (sleepModeTimeout = (TextView) ViewUtils.findView(id = R.id.lblSleepModeTimeout, view)) != null
                        && ViewUtils.findView(id = R.id.lblSleepModeTimeoutLabel, view) != null
                        && (speedometerThreshold = (TextView) ViewUtils.findView(id = R.id.lblSpeedometerThreshold, view)) != null
                        && ViewUtils.findView(id = R.id.lblSpeedometerThresholdLabel, view) != null
                        && (tachometerThreshold = (TextView) ViewUtils.findView(id = R.id.lblTachometerThreshold, view)) != null
                        && ViewUtils.findView(id = R.id.lblTachometerThresholdLabel, view) != null
                        && (timeKeeperClock = (TextView) ViewUtils.findView(id = R.id.lblTimeKeeperClock, view)) != null
                        && ViewUtils.findView(id = R.id.lblTimeKeeperClockLabel, view) != null
                        && (timeSource = (TextView) ViewUtils.findView(id = R.id.lblTimeSyncSource, view)) != null
                        && ViewUtils.findView(id = R.id.lblTimeSyncSourceLabel, view) != null
                        && ViewUtils.findView(id = R.id.lblTitle, view) != null
                        && (tractorNumber = (TextView) ViewUtils.findView(id = R.id.lblTractorNumber, view)) != null
                        && ViewUtils.findView(id = R.id.lblTractorNumberLabel, view) != null
                        && (usbVersion = (TextView) ViewUtils.findView(id = R.id.lblUsbVersionNbr, view)) != null
                        && ViewUtils.findView(id = R.id.lblUsbVersionNbrLabel, view) != null
                        && (vin = (TextView) ViewUtils.findView(id = R.id.lblVin, view)) != null
                        && ViewUtils.findView(id = R.id.lblVinLabel, view) != null
                        && ((ScrollView) ViewUtils.findView(id = R.id.scrollView1, view)) != null)) {
                // getResourceName turns the failing ID into its resource name, e.g. one ending in
                // lblVin if only that view is missing.
                throw new NullPointerException(
                        "Missing required view with ID: " + view.getResources().getResourceName(id));
            }
            // The root view is passed as the RelativeLayout; the arguments are positional, so
            // their order must match the ConfigViewHolder constructor.
            views = new ConfigViewHolder(
                    (RelativeLayout) view, bootloaderVersion, dataTransfer, dllVersion, eldClockView,
                    eldDriftClock, eldGpslClock, engineDataBus, eobrVersion, fwUpgradeStatus, hardBrakeThreshold,
                    mobileDeviceClock, odometerMultiplier, odometerOffset, recordVersion, reference,
                    serialNumberView, sleepModeTimeout, speedometerThreshold, tachometerThreshold,
                    timeKeeperClock, timeSource, tractorNumber, usbVersion, vin);

            setContentView(view);

            // Populate only if the data has been loaded.
            if (viewModel.isDataLoaded) {
                populateFields();
            } else {
                runOnUiThread(new DeferredRunnable(this, 0));
                // A single-thread executor keeps the ELD reads off the UI thread; shutdown right
                // after execute still lets the submitted loader finish, then releases the thread.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new ConfigLoader(this));
                executorService.shutdown();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing views makes a ConfigLoader that finishes later skip populateFields.
        views = null;
        upgradeManager = null;
        // Matches the register call in onCreate, which runs whether or not an ELD is connected.
        EventBus.getDefault().unregister(this);
        ArrayList<EventCallback> listeners = EobrReader.getInstance().listeners;
        if (!listeners.isEmpty()) {
            // Stops EobrReader from calling onDataReceived on this destroyed activity.
            listeners.remove(this);
        }
    }

    /**
     * MAIN thread mode delivers events on the UI thread, so the progress view can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FirmwareEvent event) {
        switch (event.type) {
            case UPDATE:
                // Built lazily from the session's recording service, with a no-op controller when
                // the session has none.
                if (upgradeManager == null) {
                    RecordingController recordingController = SessionState.getInstance().eobrService;
                    if (recordingController == null) {
                        recordingController = new NoOpRecordingController();
                    }
                    upgradeManager = FirmwareUpgradeFactory.create(
                            EobrReader.getInstance(), recordingController);
                }
                progressText = "" + upgradeManager.firmware.getFirmwareVersion();
                views.progressView.setTextColor(getResources().getColor(R.color.kmb_eobr_config_progress_update));
                // For example, firmware version 3.1 at 45 percent shows "3.1 (" + upgrade-progress
                // label + "45%)".
                views.progressView.setText(progressText + " (" + getString(R.string.lbl_upgrade_progress) + event.percent + "%)");
                break;

            case AWAITING_RESTART:
                views.progressView.setTextColor(getResources().getColor(R.color.kmb_eobr_config_progress_update));
                views.progressView.setText(progressText + getString(R.string.lbl_fw_upgrade_awaiting_restart));
                break;

            // Any other event type puts the progress view back to the serial number in green.
            default:
                resetUpgradeStatus();
                break;
        }
    }

    @Override
    public final void onDataReceived(EventState data) {
        // React to changes in the ELD connection state.
        EobrReader.ConnectionState connection = appState.eobr.connectionState;
        // Only a change of state acts; repeated callbacks with the same state fall through to the
        // assignment below.
        if (connection != connectionState) {
            // Only the OFFLINE to ONLINE transition posts StartupRunnable; other changes, such as
            // ONLINE to OFFLINE, are just recorded.
            if (connectionState == EobrReader.ConnectionState.OFFLINE &&
                    connection == EobrReader.ConnectionState.ONLINE) {
                runOnUiThread(new StartupRunnable(this, 0));
            }
            // Moving to DEVICEFAILURE from any other state leaves this screen for RodsEntry.
            if (connection == EobrReader.ConnectionState.DEVICEFAILURE) {
                openRodsEntry();
            }
        }
        // Updated on every callback so the next one compares against the latest state.
        connectionState = connection;
    }

    /**
     * Picks a colour from the absolute drift between two times, so it makes no difference which
     * one is ahead.
     */
    public final int colorForTimeDifference(Date clockDate, Date eobrTimeDate) {

        // Whole seconds, truncated toward zero: a gap of 60.9 s gives 60, which stays green.
        long delta = (clockDate.getTime() - eobrTimeDate.getTime()) / 1000;

        // The comparisons are strict, so exactly 600 s is orange. For example, 12:00:00 against
        // 11:53:20 gives a delta of 400, which is over 300 and not over 600, so orange.
        if (Math.abs(delta) > 600) {
            // Red; Clock out of sync > 10 minutes
            return getResources().getColor(R.color.red);
        } else if (Math.abs(delta) > 300) {
            // Orange; Clock out of sync > 5 minutes
            return getResources().getColor(R.color.orange);
        } else if (Math.abs(delta) > 60) {
            // Clock out of sync > 1 minute
            return getResources().getColor(R.color.kmb_eobr_config_progress_update);
        } else {
            // Green; Clock not out of sync
            return getResources().getColor(R.color.kmb_submitting_green);
        }
    }

    /**
     * Shows the serial number in green in the progress view and refreshes the serial number view;
     * populateFields and non-progress firmware events both end here.
     */
    public final void resetUpgradeStatus() {
        views.progressView.setTextColor(getResources().getColor(R.color.kmb_submitting_green));
        views.progressView.setText(viewModel.serialNumber);
        views.serialNumber.setText(viewModel.serialNumber);
    }

    /**
     * Needs views and the ViewModel filled by ConfigLoader; timeKeeperClock, mobileDeviceClock and
     * timeSource are dereferenced without null checks.
     */
    public final void populateFields() {
        views.eobrVersion.setText(viewModel.eobrVersion);
        views.dllVersion.setText(viewModel.dllVersion);
        views.bootloaderVersion.setText(viewModel.bootloaderVersion);
        views.usbVersion.setText(viewModel.usbVersion);
        views.recordVersion.setText(viewModel.recordVersion);
        views.serialNumber.setText(viewModel.serialNumber);
        views.vin.setText(viewModel.vin);
        views.tractorNumber.setText(viewModel.tractorNumber);
        views.reference.setText(viewModel.reference);
        views.fwUpgradeStatus.setText(viewModel.fwUpgradeStatus);
        // The multiplier is not a string, so it is converted for display.
        views.odometerMultiplier.setText(String.valueOf(viewModel.odometerMultiplier));
        views.odometerOffset.setText(viewModel.odometerOffset);
        views.sleepModeTimeout.setText(viewModel.sleepModeTimeout);
        views.speedometerThreshold.setText(viewModel.speedometerThreshold);
        views.tachometerThreshold.setText(viewModel.tachometerThreshold);
        views.hardBrakeThreshold.setText(viewModel.hardBrakeThreshold);

        // Times are shown in the current user's rule-set time zone, not the device's.
        TimeZone timeZone = SessionState.getInstance().getCurrentUser().ruleSet.getTimeZone();
        DateTimeFormatter
                formatter = DateFormats.timeFormatter.withZone(DateTimeZone.forTimeZone(timeZone));

        // The TimeKeeper time is the reference that every clock's drift colour below is measured
        // against.
        Date systemTime = viewModel.timeKeeperClock.toDate();

        // ELD Clock
        if (viewModel.eldClock != null) {
            views.eldClock.setText(new DateTime(viewModel.eldClock).toString(formatter));
            views.eldClock.setTextColor(colorForTimeDifference(systemTime, viewModel.eldClock));
        } else {
            views.eldClock.setText(R.string.not_available);
        }

        // ELD Gps Clock
        if (viewModel.gpsClock != null) {
            views.eldGpsClock.setText(new DateTime(viewModel.gpsClock).toString(formatter));
            views.eldGpsClock.setTextColor(colorForTimeDifference(systemTime, viewModel.gpsClock));
        } else {
            views.eldGpsClock.setText(R.string.not_available);
        }

        // ELD Drift clock
        if (viewModel.driftClock != null) {
            views.eldDriftClock.setText(new DateTime(viewModel.driftClock).toString(formatter));
            views.eldDriftClock.setTextColor(colorForTimeDifference(systemTime, viewModel.driftClock));
        } else {
            views.eldDriftClock.setText(R.string.not_available);
        }

        // Mobile device clock
        views.mobileDeviceClock.setText(viewModel.mobileDeviceClock.toString(formatter));
        views.mobileDeviceClock.setTextColor(
                colorForTimeDifference(systemTime, viewModel.mobileDeviceClock.toDate()));

        // System Time clock (TimeKeeper)
        views.timeKeeperClock.setText(viewModel.timeKeeperClock.toString(formatter));
        // The colour marks the sync source: mobile device is red, ELD uses the update colour, and
        // any other source is green.
        views.timeSyncSource.setText(viewModel.timeSource.toString());
        views.timeSyncSource.setTextColor(
                viewModel.timeSource == TimeKeeper.TimeSource.TimeSourceMobileDevice
                        ? getResources().getColor(R.color.red) :
                            viewModel.timeSource == TimeKeeper.TimeSource.TimeSourceEobr
                            ? getResources().getColor(R.color.kmb_eobr_config_progress_update)
                            : getResources().getColor(R.color.kmb_submitting_green)
        );

        // Eobr clock
        if (viewModel.eobrClock != null) {
            views.eobrClock.setText(new DateTime(viewModel.eobrClock).toString(formatter));
        } else {
            views.eobrClock.setText(R.string.not_available);
        }

        // FW upgrade status
        resetUpgradeStatus();

        // Closes the progress dialog once the fields are filled.
        BaseActivity.dismissProgressDialog(this, getClass(), progressDialog);
     }

    /**
     * The string resource's text is used as the bundle key; a key that is absent gives null from
     * Bundle.getString.
     */
    public final String getBundleString(int id) {
        if (savedExtras != null)
            return savedExtras.getString(getString(id));
        else
            return "";
    }

    public final void openRodsEntry() {
        // CLEAR_TOP brings back an existing RodsEntry and removes the activities above it rather
        // than stacking a new one.
        launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public final EobrController getEobrController() {
        // Cast to EobrController; initController is where an EobrController is set as the controller.
        return (EobrController) getController();
    }


    /**
     * Reads what the connected ELD reports into the view model off the UI thread, then fills the
     * screen on the UI thread. A value the ELD does not give stays empty.
     */
    public static final class ConfigLoader implements Runnable {
        /**
         * Strong reference to the activity, kept until the background run ends.
         */
        public final EldConfig activity;

        public ConfigLoader(EldConfig activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The loader writes this shared model on the background thread; the UI thread reads it
            // only after the runOnUiThread post below.
            EldConfigViewModel model = activity.viewModel;
            // Reads run in order and any exception stops the rest, so fields before the failure
            // keep their new values and later ones keep their old values.
            try {
                model.eobrVersion = EobrReader.getFirmwareVersion();
                model.serialNumber = EobrReader.getDeviceSerial();
                model.tractorNumber = EobrReader.getInstance().getDeviceUnitId();
                model.eldClock = EobrReader.getDeviceTime();
                // Copies the ELD clock that was just read, so both rows show the same time.
                model.eobrClock = model.eldClock;
                model.odometerMultiplier = activity.appState.getMultiplier();
                model.odometerOffset = String.valueOf(activity.appState.getOffsetMiles());
            } catch (Exception e) {
                activity.appState.HandleException(e);
            }
            // Read outside the try, so the reference clock, time source and device time are always
            // set, even when the ELD reads fail.
            DeviceTimeKeeper timeKeeper = (DeviceTimeKeeper) DeviceTimeKeeper.getInstance();
            model.timeKeeperClock = timeKeeper.currentTime();
            model.timeSource = timeKeeper.timeSource;
            // The phone's current time, whose gap from the TimeKeeper time sets the mobile device
            // clock colour.
            model.mobileDeviceClock = new DateTime();
            // Set even after a failed read, so a recreated activity will show the partial data
            // instead of reading again.
            model.isDataLoaded = true;
            activity.runOnUiThread(() -> {
                // Views is null if the activity was destroyed before loading finished, so nothing
                // is populated then.
                if (activity.views != null) {
                    activity.populateFields();
                }
            });
        }
    }
}
