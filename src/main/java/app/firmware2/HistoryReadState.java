/*
 * Prepares the EOBR for an upgrade in one non-blocking step: it starts the recorder, optionally
 * reads driving history first, and saves device settings that RestartState later restores. If
 * history reading fails while the EOBR is not online, or the device is null, the machine falls
 * back to DrivingWaitState. Otherwise it goes to FirmwareBranchState when the configuration marks
 * the update required, or to UpdateCheckState.
 */
package app.firmware2;

import android.os.Bundle;

import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.ErrorLogger;

import java.util.ArrayList;

import app.eld.UpgradeTask;
import app.datastore.RecordingController;
import app.eventlog.DutyContext;
import app.eld.EobrReader;
import app.eld.UpgradeTask;
import app.events.FirmwareEvent;
import logging.Logger;
import app.state.FirmwareUpdate;
import app.state.SessionState;

/** Try to read the EOBR before updating FW. */
public final class HistoryReadState extends FirmwareState {

    public HistoryReadState(UpgradeTask device, RecordingController recorder) {
        super(device, recorder);
        recorder.setLogMode(3);
        Logger.debug("h", "Firmware state");
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final FirmwareStep next() {
        if (recorder != null) {
            recorder.start();
        }

        boolean upgrade = false;
        if (device != null) {
            UpgradeTask task = device;
            if (task.eldConfig.updateRequired) {
                // The START event is posted only for required updates, before any history reading.
                org.greenrobot.eventbus.EventBus.getDefault().post(FirmwareEvent.create(FirmwareEvent.Action.START));
            }

            boolean okToContinue = true;
            if (task.eldConfig.isReadHistoryFirst()) {
                Logger.info("FirmwareUpgrade", "Attempting to read history");
                ErrorLogger.logMessage("FirmwareUpgrade, attempting to read history", false);
                // A non-empty segment list or an ONLINE connection lets the upgrade continue; a
                // null or empty list with the EOBR not online stops it.
                ArrayList<DutyContext> segments = task.callbacks.getSegments();
                // Continue if history was read or the EOBR is online.
                okToContinue = ((segments != null) && (0 < segments.size()))
                        || (task.parent.connectionState == EobrReader.ConnectionState.ONLINE);
                String segmentsStr = (segments == null) ? "0" : segments.size() + "";
                String message = String.format("FirmwareUpgrade, after reading history found '%s' items, okToContinue '%s'",
                                               segmentsStr, okToContinue);
                Logger.info("FirmwareUpgrade", message);
                ErrorLogger.logMessage(message, false);

                if (!okToContinue) {
                    ErrorLogger.logMessage("FirmwareUpgrade, EOBR history reading failed.", false);
                }
            }

            // Other items we should try to collect while we are here.
            EobrReader reader = task.parent;
            Bundle info = reader.getHistoryBundle();
            if (info != null) {
                // The threshold stored under the offset key is kept in task.progress so that
                // RestartState can set it back after the device restarts; without the key the
                // previous value stays.
                int offsetparam = R.string.offsetparam;
                if (info.containsKey(SessionState.getString(offsetparam))) {
                    task.progress = info.getFloat(SessionState.getString(offsetparam));
                }
            }
            // transferState and imageName, the serial before the upgrade, are saved here because
            // RestartState uses them to restore the EOBR id and unit id.
            task.transferState = reader.getStatusInfo();
            task.imageName = reader.getDeviceSerial(); // save the current serial number
            upgrade = okToContinue;
        }

        if (upgrade) {
            FirmwareUpdate config = device.eldConfig;
            // A null configuration counts as not required and goes to UpdateCheckState.
            return (config != null && config.updateRequired)
                    ? new FirmwareBranchState(device, recorder)
                    : new UpdateCheckState(device, recorder);
        }
        return new DrivingWaitState(device, recorder);
    }
}
