/*
 * Applies new device settings and brings the app into line with them: after the reader accepts the
 * settings it refreshes duty status and stored configuration, requires an accepted device mode,
 * notifies the device, updates the log's ELD identifier and may start a yard move when the
 * identifier changed while driving. The static helpers push the company thresholds to the device
 * and flag a pending update on the service, and, when a device is connected, clear its
 * malfunctions and diagnostics before refreshing ELD information.
 */
package app.eld.mandate;

import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.milafen.kmb.EobrService;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.eldCommunication.EobrServiceBase;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import app.eld.EobrReader;
import app.recovery.DiagnosticsManager;
import app.rules.BusEvent;
import app.state.SessionState;
import logging.Logger;
import bluetooth.DeviceSettings;
import bluetooth.DeviceService;
import app.logs.BaseController;
import app.logs.LogSession;
import app.logs.ProcessingException;

import java.util.ArrayList;
import java.util.Date;

public final class EldSyncHelper extends BaseController {
    /**
     * Returns false, doing nothing else, when no reader exists or applySettings rejects the
     * settings; every later step runs only after a successful apply, and the mode check can throw
     * ProcessingException.
     */
    public final boolean processEldEvent(DeviceSettings settings)
            throws ProcessingException {
        boolean result = false;
        EobrReader syncEobr = EobrReader.getInstance();
        if (syncEobr != null) {
            result = syncEobr.applySettings(settings);
            if (result) {
                new LogEntryController();
                LogSession session = getCurrentDesignatedDriver();
                // The threshold checksum is computed before the duty status refresh and stored on
                // the designated driver's record.
                LogEntryController.updateThresholdCrc(session, true, false);

                LogEntryController.refreshDutyStatus();

                // now update config
                EobrConfigController config = new EobrConfigController();
                EobrConfigController.storeConfiguration(config.buildConfiguration());

                // The fallback of 10 is neither accepted mode, so without a device the method
                // throws; only modes 0 and 8 let processing continue.
                int compliance = 10;
                DeviceService device = EobrReader.device;
                if (device != null) {
                    compliance = device.getDeviceMode();
                }
                if (compliance != 0
                        && compliance != 8) {
                    throw new ProcessingException("Unable to set ELD mandate compliance mode");
                }

                // now notify connected device
                boolean isLoggedIn = getCurrentUser() != null;
                // The device is notified only for a logged-in user and when the reader has a
                // messenger: an unready, unbound device gets bindService, otherwise message 12 is
                // sent. A RemoteException is logged and processing carries on.
                if (isLoggedIn) {
                    try {
                        if (syncEobr.messenger != null) {
                            DeviceService connectedDevice = EobrReader.device;
                            if (connectedDevice != null && !connectedDevice.isReady()
                                    && !EobrReader.getInstance().isServiceBound()) {
                                syncEobr.bindService();
                            } else {
                                syncEobr.messenger.send(Message.obtain(null, 12));
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        Logger.logError("UnhandledCatch", e.getMessage() + ": " + Log.getStackTraceString(e));
                    }
                }

                // update eld identifier in log
                NoteGenerator ng = new NoteGenerator();
                EmployeeLog currentLog = SessionState.getInstance().currentLog;
                if (currentLog == null) {
                    ErrorLogger.logMessage("There was a problem updating the ELD Identifier. The current EmployeeLog is null.",
                            false);
                } else {
                    String eldIdentifier = ng.getEldIdentifier();
                    if (eldIdentifier == null) {
                        ErrorLogger.logMessage("There was a problem updating the ELD Identifier. The current ELD Identifier is null.",
                                false);
                    } else {
                        String logEldIdentifier = currentLog.getEldIdentifier();
                        // The log is saved only when it has no identifier or holds a different
                        // one, so repeated syncs with the same device write nothing.
                        if (logEldIdentifier == null || eldIdentifier.compareTo(logEldIdentifier) != 0) {
                            SessionState.getInstance().currentLog.setEldIdentifier(eldIdentifier);
                            ((AppContext) AppContext.getInstance()).getEmployeeLogEldMandateController()
                                    .saveLog(SessionState.getInstance().currentLog);
                        }
                    }
                }

                boolean yardMovesEnabled = SessionState.getInstance().isYardMoveEnabled();
                boolean isProductive = SessionState.getInstance().previousUser.getUserSettings().isProductive();
                boolean isOnDutyDriving = SessionState.getInstance().isOnDutyDriving();
                boolean isDrivingLogged = SessionState.getInstance().isDrivingLogged();

                // Yard-move handling needs yard moves enabled, the previous user's productive
                // setting, and either on-duty driving or logged driving.
                boolean logUnknown = isOnDutyDriving || isDrivingLogged;

                if (yardMovesEnabled && isProductive && logUnknown) {

                    java.util.List<EmployeeLogEldEvent> events = SessionState.getInstance().currentLog.getEventList();

                    // Walks events from newest to oldest and stops at the first non-empty
                    // identifier; with no such event the value stays empty.
                    String lastEventIdentifier = "";
                    for (int i = events.size() - 1; i >= 0; i--) {
                        EmployeeLogEldEvent e = events.get(i);
                        lastEventIdentifier = e.getEldIdentifier();
                        if (!lastEventIdentifier.isEmpty()) {
                            break;
                        }
                    }

                    if (EobrReader.getInstance().hasEldIdentifier()) {
                        // A reader identifier that differs from the last event's counts as a
                        // device change; yardMoveInProgress is held true only while the change is
                        // handled.
                        if (EobrReader.getInstance().getEldIdentifier().compareTo(lastEventIdentifier) != 0) {
                            SessionState.getInstance().yardMoveInProgress = true;

                            // On-duty driving goes through the conveyance handler and raises bus
                            // event 4 at the date taken from the log; otherwise YardMoveController
                            // starts the yard move directly.
                            if (isOnDutyDriving) {
                                PersonalConveyanceStatusHandler updater = new PersonalConveyanceStatusHandler();
                                BusEvent yardMoveBusEvent = new BusEvent(4);

                                EmployeeLog log = SessionState.getInstance().currentLog;
                                Date timezoneOffset = updater.getDateOf(log);

                                updater.handleChange(log, null, timezoneOffset, false);

                                LogEntryController e = new LogEntryController();
                                e.raiseEvent(timezoneOffset, yardMoveBusEvent, null, null, null, null, null, null, null, null, null);
                            } else {
                                app.eld.mandate.YardMoveController y = new app.eld.mandate.YardMoveController();
                                y.startYardMove();
                            }

                            SessionState.getInstance().yardMoveInProgress = false;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads the current company config and sends its thresholds to the device through a new
     * EobrConfigController; no result is returned or checked.
     */
    public static void sendCompanyConfig() {
        // get current config
        CompanyConfigSettings ccs = SessionState.getInstance()
                .getCompanyConfig();

        // send current config to device
        EobrConfigController configController = new EobrConfigController();
        // Pushes the company's speed, braking and tach thresholds to the device (the start speed,
        // stop time and odometer settings have no place on it). The last argument is passed as an empty string.
        configController.sendConfiguration(
                ccs.getDrivingStartSpeed(), ccs.getMaxAcceptableSpeed(),
                ccs.getHardBrakeDeceleration(), ccs.getMaxAcceptableTach(), ccs.getDrivingStopTimeMinutes(),
                ccs.getOdometerTolerance(), "");
    }

    /**
     * Flags a pending config update on the service when one is registered, then sends the company
     * config in either case.
     */
    public static void markEobrUpdate() {
        EobrServiceBase eobrService = SessionState.getInstance().eobrService;
        EobrService service = (EobrService) eobrService;
        if (eobrService != null) {
            service.pendingConfigUpdate = true;
        }
        sendCompanyConfig();
    }

    /**
     * Runs only when a reader exists and the connection reports connected, otherwise returns
     * false. The identifier read first is the one whose malfunctions are cleared; mandate
     * diagnostics are then cleared, ELD information is refreshed and true is returned.
     */
    public static boolean syncEldIfReady() throws ProcessingException {
        boolean updatedEldInformation = false;
        EobrReader eobrReader = EobrReader.getInstance();

        if (eobrReader != null && com.milafen.kmb.EldConnection.isConnected()) {
            String eldId = eobrReader.getEldIdentifier();

            markEobrUpdate();

            DiagnosticsManager.getInstance().clearEobrMalfunctions(eldId);
            DiagnosticsManager.getInstance().clearEldMandateDiagnostics();

            eobrReader.refreshEldInformation();
            updatedEldInformation = true;
        }

        return updatedEldInformation;
    }
}
