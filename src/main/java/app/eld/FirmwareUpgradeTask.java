/*
 * Firmware upgrade job for the connected ELD. It keeps the update description in eldConfig, and
 * uploadFirmware streams an image from the app's fwImages directory to the device service. The
 * upload switches the reader into its firmware-update state and may turn off the reader's
 * notifications. It reports success only when the device returns code 0. Callers must set fileName
 * before uploading.
 */
package app.eld;

import android.content.res.Resources;
import android.util.Log;

import app.datastore.RecordingController;
import app.state.FirmwareUpdate;
import app.state.SessionState;

import bluetooth.DeviceService;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EobrConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import logging.Logger;

import options.FirmwareUpdateOptions;

public final class FirmwareUpgradeTask extends UpgradeTask {

    public final FirmwareUpdateOptions fwUpdateOptions;

    public String fileName = null;

    /** The connected ELD's configuration as read from it when the task was built (its firmware version). */
    public EobrConfiguration firmware;

    public FirmwareUpgradeTask(EobrReader parent, RecordingController callbacks, FirmwareUpdate firmwareUpdate, FirmwareUpdateOptions fwUpdateOptions) {
        // The base constructor stores the reader and callbacks, and the FirmwareUpdate goes into
        // the inherited eldConfig. uploadFirmware reads eldConfig.active and passes eldConfig to
        // the device.
        super(parent, callbacks);
        this.eldConfig = firmwareUpdate;
        this.fwUpdateOptions = fwUpdateOptions;
    }

    public boolean imageLoaded = false;

    /**
     * transfer the firmware image file named by fileName to the device
     *
     * @return whether or not upload completed
     */
    public boolean uploadFirmware() {
        boolean bSuccess = false;
        FileInputStream is = null;
        try {
            File firmwareFile = null;
            // With no fileName the stream stays null, so the method logs that the file does not
            // exist and returns false. A missing file takes the same path after its exception is
            // logged.
            if (fileName != null) {
                File fileDir = new File(SessionState.appContext.getFilesDir(), "fwImages");
                firmwareFile = new File(fileDir, fileName);
                try {
                    is = new FileInputStream(firmwareFile);
                } catch (FileNotFoundException e) {
                    ErrorLogger.logException(null, e);
                }
            }

        } catch (Resources.NotFoundException ex) {
            Logger.error("UnhandledCatch", ex.getMessage() + ": " + Log.getStackTraceString(ex));
        }
        if (is != null) {
            Logger.info("FirmwareUpgrade", "update app firmware");
            // The reader is moved into the firmware-update state before any transfer starts, and
            // this happens even when no device is connected.
            parent.transitionState(EobrReader.ConnectionState.FIRMWAREUPDATE, "APP");
            if (eldConfig.active) {
                parent.notificationsEnabled = false;
            }
            DeviceService device = EobrReader.getInstance().device;
            // Starts non-zero, so without a device service the transfer counts as failed and
            // nothing is sent.
            int rc = 10;
            if (device != null) {
                rc = device.loadFirmware(is, parent.scheduler, this.eldConfig);
                EobrReader.checkReturnCode(rc);
            }
            if (rc == 0) {
                String message = "Firmware has been transfered to ELD";
                Logger.info("FirmwareUpgrade", message);
                ErrorLogger.logMessage(message, false);
                bSuccess = true;
            } else {
                String message = "Firmware transfer failed, rc: '%s'";
                Logger.info("FirmwareUpgrade", String.format(message, rc));
                ErrorLogger.logMessage(String.format(message, rc), false);
                bSuccess = false;
            }
            // The stream is closed on both outcomes, and a close failure is only logged and does
            // not change the result.
            try {
                is.close();
            } catch (IOException e) {
                Logger.error("UnhandledCatch", e.getMessage() + ": " + Log.getStackTraceString(e));
            }

        } else {
            ErrorLogger.logMessage("Firmware update file does not exist.", false);
        }
        return bSuccess;
    }


    public enum UpgradeSource {
        NetworkCall, LocalDatabase, BundledDefault;

        UpgradeSource(){}
    }

    /** The firmware check found a newer image the unit may take. */
    public boolean upgradeAvailable;

    /** Where the version the check settled on came from. */
    public enum VersionSource {
        NetworkCall,
        LocalDatabase,
        BundledDefault
    }
}
