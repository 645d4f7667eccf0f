/*
 * Turns one View.OnClickListener class into many click handlers: the constructor stores a target
 * object and an action number, and onClick switches on that number, casts the target to the screen
 * type that branch expects, and works on that screen's fields and methods. The branches cover
 * device connect and disconnect, a forced test crash on the login screen, odometer calibration,
 * duty-status switches, USB retry, date paging for the DOT authority report, and navigation. The
 * calibration branch is the largest: it checks the typed value, converts it to kilometres, asks
 * buildCalibrationResultBundle to compare it with the ELD reading, and then either blocks, asks
 * the user to confirm, or saves.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import app.eld.mandate.EobrConfigController;
import app.eld.mandate.LogEntryController;
import app.data.dao.EobrConfigJsonReader;
import app.data.compliance.EmployeeLogDataProxy;
import app.device.DeviceModel;
import app.eld.EobrReader;
import app.state.SessionState;
import app.eventlog.HistoricalRecord;

import com.milafen.kmb.fragments.DeviceDiscoveryUSBFrag;
import com.milafen.kmb.fragments.LimitedRangeDatePickerFrag;
import com.milafen.kmb.fragments.RequestLogsFrag;
import com.milafen.kmb.fragments.RodsEntryFrag;
import com.milafen.kmb.fragments.RptDOTAuthorityFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.ReleaseConnectionTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EobrConfiguration;
import com.milafen.kmbui.R;

import java.util.Date;

public final class MultiActionClickListener2 implements View.OnClickListener {
    /**
     * Chooses the switch branch in onClick; any value without its own case goes to the default
     * branch, which opens the Login screen.
     */
    public final int actionId;
    /**
     * Must be an instance of the type that the chosen actionId's branch casts to, or onClick
     * throws ClassCastException.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                DeviceDiscovery deviceDiscovery = (DeviceDiscovery) this.target;
                // Button text decides the action. "Disconnect" releases the connection in a
                // background task. After two or more failed connects, the next click shows a
                // reconnection dialog instead of retrying. With fewer failures it connects the
                // selected device directly.
                if (deviceDiscovery.viewBinding.primaryButton.getText().equals("Disconnect")) {
                    new ReleaseConnectionTask(deviceDiscovery).execute(new Void[0]);
                } else if (deviceDiscovery.viewModel.connectFailureCount >= 2) {
                    // The IXLANOR model gets its own connect instructions in the dialog; every
                    // other model gets the generic failure message.
                    if (deviceDiscovery.viewModel.sender.model == DeviceModel.IXLANOR) {
                        deviceDiscovery.showConfirmDialog(deviceDiscovery, R.string.alertforreconnectionondevicefailuretitle, deviceDiscovery.getResources().getString(R.string.ixlanor_connect_instructions), new DiscoveryCancelListener(deviceDiscovery));
                        return;
                    }
                    deviceDiscovery.showConfirmDialog(deviceDiscovery, R.string.alertforreconnectionondevicefailuretitle, deviceDiscovery.getResources().getString(R.string.alertforreconnectionondevicefailuremessage), new DiscoveryCancelListener(deviceDiscovery));
                    return;
                } else {
                    deviceDiscovery.connectSelectedDevice();
                    return;
                }
                return;
            case 1:
                Login login = (Login) this.target;
                login.getClass();
                // Only when forced crashes are enabled, each click adds one to loginAttempts.
                // Clicks one to four return quietly and the fifth throws a RuntimeException
                // stamped with the current time. The counter is never reset here, so every later
                // click also throws.
                if (SessionState.getInstance().getTripCache().forceCrashesEnabled) {
                    int attempts = login.loginAttempts + 1;
                    login.loginAttempts = attempts;
                    if (attempts < 5) {
                        return;
                    }
                    throw new RuntimeException(String.format("Test Crash error generated: %s", new Object[]{new Date().toString()}));
                }
                return;
            case 2:
                OdometerCalibration odometerCalibration = (OdometerCalibration) this.target;
                // Empty or unparsable input becomes -1, so both fall into the "required" message
                // below instead of throwing.
                if (odometerCalibration.binding.input.getText().length() <= 0) {
                    odometerCalibration.previousOdometer = -1.0f;
                } else {
                    try {
                        odometerCalibration.previousOdometer = Float.valueOf(odometerCalibration.binding.input.getText().toString()).floatValue();
                    } catch (NumberFormatException e) {
                        odometerCalibration.previousOdometer = -1.0f;
                    }
                }
                // Accepted dashboard values run from 0 up to, but not including, 10,000,000.
                // Negatives and the -1 marker ask for a value, and larger values show the limit
                // message.
                if (odometerCalibration.previousOdometer < 0.0f) {
                    odometerCalibration.setMessageText(odometerCalibration.getString(R.string.msg_dashboardisrequired));
                    return;
                } else if (odometerCalibration.previousOdometer >= 1.0E7f) {
                    odometerCalibration.setMessageText(odometerCalibration.getString(R.string.msg_dashboardlimitexceeded));
                    return;
                } else {
                    // Stores the value in kilometres. A metric user's entry is kept as typed, and
                    // a non-metric entry is treated as miles and multiplied by 1.609344, for
                    // example 100 becomes 160.9344.
                    odometerCalibration.calibrationValue = SessionState.getInstance().getCurrentUser().isMetric() ? odometerCalibration.previousOdometer : odometerCalibration.previousOdometer * 1.609344f;
                    EobrConfigController eobrConfigController = (EobrConfigController) odometerCalibration.getController();
                    float calibrationValue = odometerCalibration.calibrationValue;
                    eobrConfigController.getClass();
                    // Runs on the click thread and talks to the ELD reader synchronously before
                    // any of the decisions below.
                    Bundle buildCalibrationResultBundle = buildCalibrationResultBundle(eobrConfigController, calibrationValue);
                    // A stored 10 means the reader reported no ELD connection. The OK button is
                    // disabled so the user cannot go on without a device.
                    if (buildCalibrationResultBundle.getInt(odometerCalibration.getString(R.string.isconnectedforodometercal)) == 10) {
                        odometerCalibration.binding.okCancel.okButton.setEnabled(false);
                        odometerCalibration.setMessageText(odometerCalibration.getString(R.string.msg_elddevicenotconnected));
                        return;
                    } else if (!buildCalibrationResultBundle.getBoolean(odometerCalibration.getString(R.string.isodometeroffsetvalid)) || !buildCalibrationResultBundle.getBoolean(odometerCalibration.getString(R.string.iseobrodometervalid))) {
                        // Reached when the offset check failed or the ELD reading was out of
                        // range. The dialog shows the entered value back in the user's units,
                        // dividing kilometres by 1.609344 for non-metric users, and lets the user
                        // confirm or reset.
                        float odometerValue = odometerCalibration.calibrationValue;
                        odometerCalibration.showYesNoDialog(odometerCalibration, String.format(odometerCalibration.getString(R.string.msg_odometerdoesnotappeartobevalid), new Object[]{String.valueOf(((EobrConfigController) odometerCalibration.getController()).getCurrentUser().isMetric() ? odometerValue : odometerValue / 1.609344f)}), new OrientationDialogListener(odometerCalibration), new CalibrationResetDialogListener(odometerCalibration));
                        return;
                    } else {
                        // Both checks passed, so the calibration is saved in the background and
                        // screen rotation is given back to the user setting.
                        odometerCalibration.new SaveCalibrationTask().execute(new Void[0]);
                        odometerCalibration.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        return;
                    }
                }
            case 3:
                SelectDutyStatus selectDutyStatus = (SelectDutyStatus) this.target;
                // Runs on every click, before the switch state is read.
                selectDutyStatus.hideRequiredDriversAnnotation();
                // Turning on the non-regulated switch clears the yard move and hyrail switches and
                // hides the on-duty annotation. Turning it off changes nothing else.
                if (selectDutyStatus.binding.switchNonreg.isChecked()) {
                    selectDutyStatus.binding.switchYardmove.setChecked(false);
                    selectDutyStatus.binding.switchHyrail.setChecked(false);
                    selectDutyStatus.binding.annotationOnDutyLayout.setVisibility(View.GONE);
                    return;
                }
                return;
            case 4:
                ((DeviceDiscoveryUSBFrag) this.target).usbActions.onRetry();
                return;
            case 5:
                LimitedRangeDatePickerFrag limitedRangeDatePickerFrag = (LimitedRangeDatePickerFrag) this.target;
                int selectedItemPosition = limitedRangeDatePickerFrag.spinner.getSelectedItemPosition();
                // Moves the spinner one date forward unless it already shows the last one. With 7
                // dates at position 6 the click does nothing.
                if (selectedItemPosition < limitedRangeDatePickerFrag.spinner.getCount() - 1) {
                    limitedRangeDatePickerFrag.spinner.setSelection(selectedItemPosition + 1);
                    LimitedRangeDatePickerFrag.RptDOTProvider rptDOTProvider = limitedRangeDatePickerFrag.callback;
                    // Without a callback the spinner still moves but nothing loads. With one, the
                    // callback must be a RptDOTAuthorityFrag, which reloads authority data for the
                    // newly selected date.
                    if (rptDOTProvider != null) {
                        Date date = limitedRangeDatePickerFrag.dates.get(limitedRangeDatePickerFrag.spinner.getSelectedItemPosition());
                        RptDOTAuthorityFrag rptDOTAuthorityFrag = (RptDOTAuthorityFrag) rptDOTProvider;
                        rptDOTAuthorityFrag.new AuthorityLoadTask(date).execute(new Void[0]);
                        return;
                    }
                    return;
                }
                return;
            case 6:
                ((listeners.RequestLogsNavigationListener) ((RequestLogsFrag) this.target).getActivity()).onCancel();
                return;
            case 7:
                ((RodsEntryFrag) this.target).navigationListener.viewCurrentLog();
                return;
            default:
                BaseActivity baseActivity = (BaseActivity) this.target;
                // Clears activities above Login from the task instead of stacking a new copy on
                // top.
                baseActivity.launchActivity((Class<?>) Login.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return;
        }
    }

    /**
     * Arguments come in the order target, then actionId.
     */
    public MultiActionClickListener2(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    // Compares the entered odometer with the ELD reading; a result of 10 means no ELD connection.
    private static Bundle buildCalibrationResultBundle(EobrConfigController eobrConfigController, float enteredOdometer) {
        Bundle bundle = new Bundle();
        EobrReader eobrReader = eobrConfigController.eobr;
        // The reader is told to disconnect before it is queried, and the finally block always ends
        // the exchange with sendHeartbeat, even on the early no-connection return or an exception.
        eobrReader.requestDisconnect();
        boolean isOdometerOffsetValid;
        boolean isEobrOdometerValid;
        try {
            String deviceUnitId = eobrReader.getDeviceUnitId();
            EobrConfiguration eobrConfiguration = null;
            if (deviceUnitId != null) {
                EobrConfigJsonReader eobrConfigJsonReader = new EobrConfigJsonReader(deviceUnitId);
                eobrConfiguration = eobrConfigJsonReader.queryItem(EobrConfigJsonReader.SELECT_BY_UNIT_ID, new String[]{deviceUnitId});
            }
            // With no range start yet, the reader is seeded from the last saved odometer and its
            // timestamp string. A missing timestamp leaves the range start null.
            if (eobrReader.rangeStart == null) {
                new LogEntryController();
                Bundle lastOdometerBundle = LogEntryController.getLastOdometerBundle();
                eobrReader.odometer = lastOdometerBundle.getFloat(SessionState.getString(com.milafen.kmbapi.R.string.lasteobrodometer));
                int lastOdometerTimestampKey = com.milafen.kmbapi.R.string.lasteobrodometertimestamp;
                if (lastOdometerBundle.getString(SessionState.getString(lastOdometerTimestampKey)) != null) {
                    eobrReader.rangeStart = new Date(lastOdometerBundle.getString(SessionState.getString(lastOdometerTimestampKey)));
                } else {
                    eobrReader.rangeStart = null;
                }
            }
            HistoricalRecord dutyContext = new HistoricalRecord();
            // A result of 0 is a successful read and leads to the range and offset checks. 10
            // means no connection, and any other code skips both checks and reports them as valid.
            int readLog = eobrReader.readLog(dutyContext, false);
            if (readLog == 0) {
                float eobrOdometer;
                // A reading outside the expected range is logged with the device serial, both
                // odometers and their times, and is marked invalid. eobrOdometer becomes -1, which
                // makes the offset test below pass by default.
                if (eobrReader.checkOdometerRange(new Date(dutyContext.timestamp), dutyContext.odometer).getBoolean("isInValidRange")) {
                    eobrOdometer = dutyContext.odometer;
                    isEobrOdometerValid = true;
                } else {
                    ErrorLogger.logMessage(String.format(SessionState.getString(com.milafen.kmbapi.R.string.invalidodometer), new Object[]{eobrReader.getDeviceSerial(), Float.toString(dutyContext.getOdometerReading()), DateFormats.dateTimeFormat.format(new Date(dutyContext.timestamp)), Float.toString(eobrReader.odometer / 1.609344f), DateFormats.dateTimeFormat.format(eobrReader.rangeStart)}), false);
                    isEobrOdometerValid = false;
                    eobrOdometer = -1.0f;
                }
                // The offset is only judged when a stored configuration exists and all four
                // odometers are positive. It fails if the new gap (entered minus ELD) differs from
                // the stored gap (calibration minus ELD) by more than 20. Example: stored
                // 1000−900=100, entered 1150 with ELD 1040 gives 110, a difference of 10, so it is
                // valid; entered 1200 gives 160, a difference of 60, so it is invalid.
                isOdometerOffsetValid = eobrConfiguration == null || !(eobrConfiguration.getCalibrationOdometer() > 0.0f) || !(eobrConfiguration.getEobrOdometer() > 0.0f) || !(enteredOdometer > 0.0f) || !(eobrOdometer > 0.0f) || !(Math.abs((eobrConfiguration.getCalibrationOdometer() - eobrConfiguration.getEobrOdometer()) - (enteredOdometer - eobrOdometer)) > 20.0f);
            } else if (readLog != 10) {
                isOdometerOffsetValid = true;
                isEobrOdometerValid = true;
            } else {
                // Returns a bundle holding only the connection code, with neither boolean. The
                // caller checks this code first.
                bundle = new Bundle();
                bundle.putInt(SessionState.getString(com.milafen.kmbapi.R.string.isconnectedforodometercal), 10);
                return bundle;
            }
        } finally {
            eobrReader.sendHeartbeat();
        }
        bundle.putBoolean(SessionState.getString(com.milafen.kmbapi.R.string.isodometeroffsetvalid), isOdometerOffsetValid);
        bundle.putBoolean(SessionState.getString(com.milafen.kmbapi.R.string.iseobrodometervalid), isEobrOdometerValid);
        return bundle;
    }
}
