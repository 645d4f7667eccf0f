/*
 * Keeps the connected ELD device, its locally stored configuration and the DMO web service copy in
 * step. configureEld drives the main sequence. It applies general settings and thresholds through
 * updateEobrSettings, resets the device and sets the bus type through configureBusType.
 * buildConfiguration then reads the device into an EobrConfiguration, which storeConfiguration
 * saves locally and in the session before sendConfigurationsToDmo uploads every stored
 * configuration. Uploads and downloads combine server and local copies with mergeConfiguration
 * before saving. Device reads in configureEld, performCalibration and getOdometer are bracketed by
 * requestDisconnect and a heartbeat in a finally block, and pendingConfiguration is a static slot
 * shared by all instances.
 */
package app.eld.mandate;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.EobrConfiguration;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import app.data.dao.EobrConfigJsonReader;
import app.eld.EobrReader;
import rules.DatabusType;
import app.rules.BusType;
import app.state.SessionState;
import app.logs.BaseController;
import app.logs.ProcessingException;
import logging.Logger;
import bluetooth.DeviceService;
import app.eventlog.HistoricalRecord;

public class EobrConfigController extends BaseController {
    /**
     * Device reader used by the instance methods; isEobrAvailable also requires
     * EobrReader.isConnectable() before it is used.
     */
    public EobrReader eobr;

    public EobrConfigController() {
        eobr = EobrReader.getInstance();
    }

    /**
     * Null configurations are ignored; otherwise the configuration is saved under its unit id and
     * becomes SessionState's current eobrConfig, replacing the previous one.
     */
    public static void storeConfiguration(EobrConfiguration configuration) {
        if (configuration != null) {
            String ID = configuration.getUnitId();

            EobrConfigJsonReader proxy = new EobrConfigJsonReader(ID);
            proxy.save(configuration);
            // store in session
            SessionState.getInstance().eobrConfig = configuration;
        }
    }

    /**
     * Copies device-side fields from second into first in place, so first must be non-null. The
     * last read value and calibration odometer are copied unconditionally, even when second's are
     * null.
     */
    public static void mergeConfiguration(EobrConfiguration first, EobrConfiguration second) {
        first.setLastReadValue(second.getLastReadValue());
        // Only save EldLastDataReadDate if 2nd date is not null and is newer
        Date date1 = first.getLastDataReadDate();
        Date date2 = second.getLastDataReadDate();
        // Example: first's read date null and second's set, first takes second's; first dated
        // later than second, or second null, first keeps its own date.
        if (date1 == null || (date2 != null && date2.getTime() > date1.getTime())) {
            first.setLastDataReadDate(second.getLastDataReadDate());
        }
        // Only update EldFirmwareversion when it's filled in
        if (second.hasFirmwareVersion()) {
            first.setFirmwareVersion(second.getFirmwareVersion());
        }
        // Copy the CalibrationOdometer.
        first.setCalibrationOdometer(second.getCalibrationOdometer());
    }

    /**
     * Starts from everything loadAll returns, then appends each queried configuration that has a
     * serial number; this list is what sendConfigurationsToDmo uploads.
     */
    public static List getAllConfigurations() {
        List hashMap = new EobrConfigJsonReader().loadAll();

        List configurations = new EobrConfigJsonReader().queryList(EobrConfigJsonReader.SELECT_ALL_QUERY, null);

        for (Object trailer : configurations) {
            // Make sure device serial number is filled in before adding to the list.
            EobrConfiguration eobrConfig = (EobrConfiguration) trailer;
            if (eobrConfig.getSerialNumber() != null) {
                hashMap.add(eobrConfig);
            }
        }
        return hashMap;
    }

    /**
     * A null id returns null without touching storage.
     */
    public static EobrConfiguration loadConfiguration(String id) {
        EobrConfiguration result = null;
        if (id != null) {
            EobrConfigJsonReader proxy = new EobrConfigJsonReader(id);
            result = proxy.queryItem(EobrConfigJsonReader.byIdQuery,
                    new String[]{id});
        }
        return result;
    }

    /**
     * Returns false when the device is not available. Otherwise it returns true when the stored
     * configuration is missing, was never calibrated, was calibrated 30 or more days ago, or
     * getOdometer reports below -1.
     */
    public final boolean isConfigurationStale() {
        boolean needsCalibration = false;
        // Check to see if the ELD is available...
        if (isEobrAvailable()) {
            // If the configuration is missing or more than 30 days old, prompt to sync/calibrate.
            EobrConfiguration config = loadConfiguration(eobr.getDeviceUnitId());

            if (config == null) {
                needsCalibration = true;
            } else {
                // Example: a calibration 720 hours ago gives 720 / 24 = 30.0, which is not under
                // 30, so the configuration is stale; 719 hours gives about 29.96 and is not stale.
                if (config.getCalibrationDate() == null
                        || !(DateFormats.toHours(this.getCurrentClockHomeTerminalTime().getTime()
                        - config.getCalibrationDate().getTime()) / 24.0 < 30.0)) {
                    needsCalibration = true;
                }
                // This reads the device again, with its own disconnect and heartbeat; the -1
                // getOdometer returns when it cannot read does not pass the below -1 test.
                float odo = getOdometer();
                if (odo < -1) {
                    needsCalibration = true;
                }
            }
        }
        return needsCalibration;
    }

    /**
     * Bus codes 0 to 11, 13 and 14 run the configuration sequence; any other code, such as 12,
     * skips every step. Each failing device step logs and returns false at once.
     */
    public final boolean configureEld(String deviceSerialNumber, String busType) {
        BusType bus = BusType.parse(busType);

        boolean success = false;
        switch (bus.code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
                // If the device is not available nothing is configured.
                if (this.isEobrAvailable()) {
                    try {
                        eobr.requestDisconnect();
                        // Set General ELD Configuration.
                        success = updateEobrSettings(deviceSerialNumber);

                        if (!success) {
                            Logger.info("ELD Config", "Performing General ELD Configuration failed");
                            ErrorLogger.logMessage("Performing General ELD Configuration failed", false);
                            return false;
                        }

                        // Reset device to apply settings
                        eobr.sendReset();

                        // configureBusType runs after the reset; for bus code 0 it blocks this
                        // thread for 45 seconds.
                        success = configureBusType(bus);
                        if (!success) {
                            Logger.info("ELD Config", "Failed to configure Bus Type");
                            ErrorLogger.logMessage("Failed to configure Bus Type", false);
                            return false;
                        }

                        EobrConfiguration configuration;
                        // Availability is checked again after the reset and bus setup; if the
                        // device is gone, success is false and only the failure is logged.
                        success = this.isEobrAvailable();
                        if (success) {
                            configuration = buildConfiguration();
                            if (configuration != null) {
                                // Save config locally.
                                storeConfiguration(configuration);
                                // Uploads every stored configuration, not only this device's.
                                success = sendConfigurationsToDmo();
                            } else {
                                success = false;
                            }
                        }

                        // An upload failure is only logged; it does not change the value this
                        // method returns.
                        if (!success) {
                            // Log the failed submission attempt.
                            Logger.info("ELD Config", "Sending ELD Config to DMO Failed");
                            ErrorLogger.logMessage("Sending ELD Config to DMO Failed", false);
                        }

                    } finally {
                        // The heartbeat runs on every exit from the try, including the early false
                        // returns.
                        eobr.sendHeartbeat();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Brings the device in line with the company configuration step by step and returns false at
     * the first step whose code is nonzero. The steps are engine-off timeout, data collection
     * rate, the threshold upload, then the unit id when it differs from deviceSerialNumber. A
     * missing DeviceService gives code 10, so that step fails.
     */
    public final boolean updateEobrSettings(String deviceSerialNumber) {
        int retCode = EobrReader.getStatusCode();
        int configTimeout = SessionState.getInstance().getCompanyConfig().getEngineOffCommsTimeout();

        // The current device value comes from EobrReader.getStatusCode(); the device is written
        // only when it differs from the company value.
        if (retCode != configTimeout) {
            // Timeout different than Threshold Value.
            Logger.info("EobrConfig", "Updating EngineOffCommsTimeoutDuration");
            EobrReader.getInstance();
            DeviceService device = EobrReader.device;
            if (device != null) {
                retCode = device.applyEngineOffTimeout();
                EobrReader.checkReturnCode(retCode);
            } else {
                retCode = 10;
            }
            if (retCode != 0) {
                return false;
            }
        }

        retCode = EobrReader.getRecordCount();
        Integer configDataCollectionRate = SessionState.getInstance().getCompanyConfig().getDataCollectionRate();
        // configDataCollectionRate is an Integer, so this comparison unboxes it, and a null rate
        // would throw NullPointerException.
        if (retCode != configDataCollectionRate) {
            // Data collection rate different than Threshold Value.
            Logger.info("EobrConfig", "Updating DataCollectionRate");
            int rate = SessionState.getInstance().getCompanyConfig().getDataCollectionRate();
            EobrReader.getInstance();
            DeviceService device = EobrReader.device;
            retCode = 10;
            if (device != null) {
                retCode = device.setDataCollectionRate(rate);
                EobrReader.checkReturnCode(retCode);
            }
            if (retCode != 0) {
                return false;
            }
        }
        // Threshold Values get from parameters of the current company
        CompanyConfigSettings settings = SessionState.getInstance().getCompanyConfig();
        String username = "";
        // username stays empty when there is no designated driver or it has no driver record.
        if (this.getCurrentDesignatedDriver() != null && this.getCurrentDesignatedDriver().driver != null) {
            username = this.getCurrentDesignatedDriver().driver.username;
        }
        Logger.info("EobrConfig", "Getting company Threshold Values");
        int diag = settings.getDiagnosticDelay();
        float braking = settings.getHardBrakeThreshold();
        float speed = settings.getSpeedThreshold();
        float rpm = settings.getRpmThreshold();
        float accel = settings.getHarshAccelThreshold();
        int cycle = settings.getNearCycleThreshold();
        // Passes hard brake, speed, rpm, harsh acceleration, diagnostic delay and near-cycle
        // values in updateThresholds' parameter order.
        Bundle returnBundle = this.updateThresholds(braking, speed, rpm, accel, diag, cycle, username);

        retCode = returnBundle.getInt(SessionState.getString(R.string.rc));
        if (retCode != 0) {
            return false;
        }
        Logger.info("EobrConfig", "Updating Threshold Values");
        new LogEntryController();
        // The driver's threshold checksum is refreshed only after the device accepted the thresholds.
        LogEntryController.updateThresholdCrc(this.getCurrentDesignatedDriver(), true, true);

        // If the Eobr Id has changed, call library method to update
        String eobrId = eobr.getDeviceSerial();
        // A null device serial would throw here; the comparison ignores case, so "ab12" and "AB12"
        // count as equal and skip the unit id update.
        if (!eobrId.equalsIgnoreCase(deviceSerialNumber)) {
            Logger.info("EobrConfig", "Updating EOBR ID");
            // Assume new Eobr ID is in the field.
            retCode = eobr.setUnitId(deviceSerialNumber);
            if (retCode != 0) {
                // Could not save the new serial number.
                return false;
            }
            Logger.info("EobrConfig", "Validating EOBR ID");
            // Validate the Serial Number Code was accepted by the ELD device.
            boolean gotTractorIdSuccess = false;
            boolean completed = false;
            int iAttemptCount = 1;
            // Makes up to three attempts, each preceded by a 10 second wait, so validation can
            // block this thread for about 30 seconds. Trace: attempts 1 and 2 fail and raise the
            // count to 2 and 3; attempt 3 fails and 3 >= 3 ends the loop with gotTractorIdSuccess
            // false. An interrupted wait or any thrown error counts as a failed attempt.
            while (!completed) {
                try {
                    // Need to wait for the connection to stabilize.
                    Thread.sleep(10000);

                    // Any non-null value read here counts as acceptance of the new id.
                    String re = EobrReader.getFirmwareVersion();

                    if (re == null) {
                        ErrorLogger.logMessage("PerformReadTractorNumberWithRetry - Retry obtaining new Unique Id", false);
                        Logger.debug("Comm", "PerformReadTractorNumberWithRetry - Retry obtaining new Unique Id");
                    } else {
                        ErrorLogger.logMessage("New EOBR Unique Id: " + re, false);
                        Logger.debug("Comm", "New EOBR Unique Id: " + re);
                        completed = true;
                        gotTractorIdSuccess = true;
                    }
                }
                catch(InterruptedException ie) {
                    Logger.error("Comm", "Failed calling Technician_GetUniqueIdentifier (InterruptedException)");
                    ErrorLogger.logException(null, ie);
                }
                catch (Throwable e) {
                    Logger.error("Comm", "Failed calling Technician_GetUniqueIdentifier (Throwable)");
                    ErrorLogger.logException(null, e);
                }
                if (!completed) {
                    // Give up after the third attempt.
                    completed = iAttemptCount >= 3;
                    iAttemptCount++;
                }
            }

            // Verify that it has been saved.
            if (!gotTractorIdSuccess) {
                return false;
            }
            // Save updated EOBR configuration.
            Logger.info("EobrConfig", "Saving config to update values.");
            // The rebuilt configuration is saved locally only; nothing is uploaded here.
            EobrConfiguration configuration = this.buildConfiguration();
            storeConfiguration(configuration);
        }
        return true;
    }

    /**
     * Returns 1 when the offset was accepted and the configuration saved and uploaded. It returns
     * -1 when the log read succeeded but gave an empty record. It returns 0 otherwise: device
     * unavailable, nonzero read code, negative odometer or rejected offset.
     */
    public final int performCalibration(float calibratedOdoInMiles) {
        int rc = 0;
        if (isEobrAvailable()) {
            eobr.requestDisconnect();
            try {
                // 1. Read the current data record.
                HistoricalRecord record = new HistoricalRecord();
                int ex = eobr.readLog(record, false /* OrderByEvent */);
                if (ex == 0 && !record.isEmpty()) {
                    // Odometers cannot be negative.
                    if (record.odometer < 0) {
                        // The logged message includes the device odometer converted from
                        // kilometers to miles by dividing by 1.609344.
                        String body = SessionState.getString(R.string.msg_eobrperformcalibration);
                        ErrorLogger.logMessage(String.format(body,
                                eobr.getDeviceSerial(),
                                record.getOdometerReading(),
                                DateFormats.dateTimeFormat.format(new Date(record.timestamp)),
                                eobr.odometer / 1.609344F,
                                DateFormats.dateTimeFormat.format(eobr.rangeStart)), false);
                    } else {
                        // 2. Calculate offset.
                        float val = (calibratedOdoInMiles == record.odometer ? 0
                                : calibratedOdoInMiles - record.odometer);
                        // 3. Send offset to EOBR Device.
                        boolean calibrationUploaded = false;
                        EobrReader.getInstance();
                        DeviceService device = EobrReader.device;
                        int result;
                        if (device != null) {
                            result = device.setOdometerOffset(val);
                            EobrReader.checkReturnCode(result);
                        } else {
                            // Without a DeviceService the result is 10, which is nonzero, so the
                            // calibration counts as not uploaded.
                            result = 10;
                        }
                        if (result == 0) {
                            calibrationUploaded = true;
                        }
                        // 4. Update the local configuration and upload it to DMO.
                        if (calibrationUploaded) {
                            // buildConfiguration reuses any stored configuration for this unit id,
                            // so the calibration fields are written onto that copy; the upload
                            // result does not change rc.
                            EobrConfiguration config = this.buildConfiguration();
                            // Update calibration time and miles.
                            config.setCalibrationDate(this.getCurrentClockHomeTerminalTime());
                            config.setCalibratedOdometer(calibratedOdoInMiles);
                            config.setEobrOdometer(record.odometer);
                            // The configuration is stored locally before the upload, so it is kept
                            // even if the upload fails.
                            storeConfiguration(config);
                            sendConfigurationsToDmo();
                            rc = 1;
                        } else {
                            rc = 0;
                        }
                    }
                } else if (ex == 0) {
                    // No usable record.
                    rc = -1;
                }
            } finally {
                eobr.sendHeartbeat();
            }
        }
        return rc;
    }

    /**
     * Returns null when the device is unavailable. Otherwise it starts from the stored
     * configuration for the device's unit id, or a new one when the id is null or nothing is
     * stored. It then overwrites the device and company fields but does not save the result.
     */
    public final EobrConfiguration buildConfiguration() {
        EobrConfiguration config = null;
        if (isEobrAvailable()) {

            String deviceId = eobr.getDeviceUnitId();
            if (deviceId != null) {
                // If a configuration exists with the same Id, reuse it.
                config = loadConfiguration(deviceId);
            }
            if (config == null) {
                config = new EobrConfiguration();
            }

            // General Config properties.
            config.setUnitId(deviceId);
            config.setSerialNumber(eobr.getDeviceSerial());
            config.setEngineOffCommsTimeout(EobrReader.getStatusCode());
            config.setDataCollectionRate(EobrReader.getRecordCount());

            // Codes 0 to 11, 13 and 14 become a DatabusType with the same code; any other code
            // leaves whatever databus type the configuration already had.
            switch (eobr.getStatusInfo().code) {
                case 0:
                    config.setDatabusType(new DatabusType(0));
                    break;
                case 1:
                    config.setDatabusType(new DatabusType(1));
                    break;
                case 2:
                    config.setDatabusType(new DatabusType(2));
                    break;
                case 3:
                    config.setDatabusType(new DatabusType(3));
                    break;
                case 4:
                    config.setDatabusType(new DatabusType(4));
                    break;
                case 5:
                    config.setDatabusType(new DatabusType(5));
                    break;
                case 6:
                    config.setDatabusType(new DatabusType(6));
                    break;
                case 7:
                    config.setDatabusType(new DatabusType(7));
                    break;
                case 8:
                    config.setDatabusType(new DatabusType(8));
                    break;
                case 9:
                    config.setDatabusType(new DatabusType(9));
                    break;
                case 10:
                    config.setDatabusType(new DatabusType(10));
                    break;
                case 11:
                    config.setDatabusType(new DatabusType(11));
                    break;
                case 13:
                    config.setDatabusType(new DatabusType(13));
                    break;
                case 14:
                    config.setDatabusType(new DatabusType(14));
                    break;
                default:
                    break;
            }

            String value = eobr.getVersionInfo().getString(SessionState.getString(R.string.mainfirmwarerevision));
            config.setMainFirmwareRevision(value);
            config.setDeviceMode(eobr.getDeviceMode());
            String libraryVersion = EobrReader.getReturnValue();
            // An empty library value keeps the stored firmware version instead of clearing it.
            if (!TextUtils.isEmpty(libraryVersion)) {
                config.setFirmwareVersion(libraryVersion);
            }

            // Company properties.
            if (SessionState.getInstance().getCompanyConfig() != null) {
                config.setDiagnosticDelay(SessionState.getInstance().getCompanyConfig().getDiagnosticDelay());
                config.setHardBrakeThreshold(SessionState.getInstance().getCompanyConfig().getHardBrakeThreshold());
                config.setSpeedThreshold(SessionState.getInstance().getCompanyConfig().getSpeedThreshold());
            }
        }
        return config;
    }

    /**
     * Starts from a bundle whose rc is 10, so a missing DeviceService reads as failure; otherwise
     * the device's bundle is returned after its rc is checked.
     */
    public final Bundle updateThresholds(float braking, float speed, float engineRPM, float harshAccel,
                                    int diagnoseProbDelay, int nearcycle, String userName) {
        EobrReader.getInstance();
        DeviceService device = EobrReader.device;
        Bundle bundle = new Bundle();
        bundle.putInt("rc", 10);
        if (device != null) {
            bundle = device.getTripSummary(braking, speed, engineRPM, harshAccel, diagnoseProbDelay, nearcycle, userName);
            EobrReader.checkReturnCode(bundle.getInt("rc"));
        }
        return bundle;
    }

    /**
     * Submits all locally stored configurations to the web service.
     * @return True if submitted correctly.
     */
    public boolean sendConfigurationsToDmo() {
        // Returns true for a null or empty list, and false when the network is down or an
        // IOException or other exception escapes the loop. A JSON error on one configuration goes
        // to HandleExceptionAndThrow; if that throws, the outer catch ends the loop and marks
        // failure.
        boolean success = true;
        if (!this.getIsNetworkAvailable()) {
            success = false;
        } else {
            try {
                List configurations = getAllConfigurations();
                if (configurations != null && configurations.size() > 0) {
                    for (Object o : configurations) {
                        EobrConfiguration localConfig = (EobrConfiguration) o;
                        try {
                            // Send to DMO.
                            RestWebServiceHelper driverService = new RestWebServiceHelper();

                            // The server's copy is merged with the local values and then saved, so
                            // storage ends up with the server's version plus the device-read
                            // fields from the local copy.
                            EobrConfiguration dmoConfig = driverService.submitEobrConfiguration(localConfig);
                            //Update EldLastDataReadDate if 2nd date is not null and is newer
                            mergeConfiguration(dmoConfig, localConfig);
                            //Resave returned changes
                            String ID = dmoConfig.getUnitId();
                            // The merged copy is saved through both an id-scoped reader and a
                            // default reader.
                            EobrConfigJsonReader proxy = new EobrConfigJsonReader(ID);
                            proxy.save(dmoConfig);

                            EobrConfigJsonReader dao = new EobrConfigJsonReader();
                            dao.save(dmoConfig);

                        } catch (JsonSyntaxException e) {
                            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadcompanyconfigsettings),
                                    SessionState.getString(R.string.exception_webservicecommerror),
                                    SessionState.getString(R.string.exception_serviceunavailable));
                        } catch (JsonParseException e) {
                            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadcompanyconfigsettings),
                                    SessionState.getString(R.string.exception_webservicecommerror),
                                    SessionState.getString(R.string.exception_serviceunavailable));
                        }
                    }
                }
            } catch (IOException e) {
                HandleException(e, SessionState.getString(R.string.submiteobrconfigurationstodmo));
                success = false;
            }
            catch (Exception e) {
                HandleException(e, SessionState.getString(R.string.submiteobrconfigurationstodmo));
                success = false;
            }

        }
        return success;
    }

    /**
     * Sends the code with setEobrId. For code 0, a successful send is followed by a 45 second
     * sleep on the calling thread and a status read. The result is true only if the device then
     * reports a nonzero bus code, and the driver's threshold checksum is refreshed either way. For
     * other codes the result is whether the send returned 0.
     */
    public final boolean configureBusType(BusType busType) {
        // Send the selected bus type to the device.
        int rc = eobr.setEobrId(busType.code);

        if (busType.code == 0) {
            if (rc == 0) {
                try {
                    // Sleep the background thread for 45 seconds to allow time for bus communication establishment.
                    Thread.sleep(45000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is logged and the status check still runs.
                    e.printStackTrace();
                    Logger.error("UnhandledCatch", e.getMessage() + ": " + Log.getStackTraceString(e));
                }
                // Valid only if the device now reports a bus type other than 0.
                boolean isValidBusEntered = eobr.getStatusInfo().code != 0;
                new LogEntryController();
                LogEntryController.updateThresholdCrc(this.getCurrentDesignatedDriver(), true, true);
                return isValidBusEntered;
            }
        } else {
            if (rc == 0) {
                return true;
            }
            Logger.info("ELD Config", "Setting Bus Type failed");
            ErrorLogger.logMessage("Setting Bus Type failed", false);
        }
        return false;
    }

    /**
     * Returns the device-shutdown flag; an exception is logged and reads as false.
     */
    public final boolean checkConnection() {
        boolean ret = false;
        try {
            ret = eobr.isDeviceShutdown();
            return ret;
        } catch (Exception e) {
            Logger.error("UnhandledCatch", e.getMessage() + ": " + Log.getStackTraceString(e));
            return ret;
        }
    }


    /**
     * Returns null when there is no reader.
     */
    public final String getEobrId() {
        String deviceId = null;
        if (eobr != null) {
            deviceId = eobr.getDeviceUnitId();
        }
        return deviceId;
    }

    /**
     * Submits one configuration, then merges and saves it as sendConfigurationsToDmo does. Unlike
     * that method it does not check the network, and an IOException or JSON error is handled here
     * and returns false.
     */
    public boolean submitConfiguration(EobrConfiguration localConfig) {
        boolean success = true;
        try {
            // Send to DMO.
            RestWebServiceHelper driverService = new RestWebServiceHelper();

            EobrConfiguration dmoConfig = driverService.submitEobrConfiguration(localConfig);
            //Update EldLastDataReadDate if 2nd date is not null and is newer
            mergeConfiguration(dmoConfig, localConfig);
            //Resave returned changes
            String ID = dmoConfig.getUnitId();
            EobrConfigJsonReader proxy = new EobrConfigJsonReader(ID);
            proxy.save(dmoConfig);

            EobrConfigJsonReader dao = new EobrConfigJsonReader();
            dao.save(dmoConfig);
        } catch (IOException e) {
            HandleException(e, SessionState.getString(R.string.submiteobrconfigurationstodmo));
            success = false;
        } catch (JsonSyntaxException e) {
            HandleException(e, SessionState.getString(R.string.exception_webservicecommerror));
            success = false;
        } catch (JsonParseException e) {
            HandleException(e, SessionState.getString(R.string.exception_webservicecommerror));
            success = false;
        }
        return success;
    }

    /**
     * Returns -1 when the device is unavailable or the log read fails, and 0 when the calibration
     * bundle is null. Otherwise it returns the odometer plus the calibration offset. Miles users
     * get record.odometer and kilometer users get getOdometerReading(); for example, a reading of
     * 1000 with offset 20 gives 1020.
     */
    public final float getOdometer() {
        float odometer = -1;
        if (isEobrAvailable()) {
            eobr.requestDisconnect();
            try {
                HistoricalRecord record = new HistoricalRecord();
                int ex = eobr.readLog(record, false /* OrderByEvent */);
                if (ex == 0) {
                    Bundle bundle = eobr.readCalibration();
                    float offset = 0;
                    if (bundle != null) {
                        offset = bundle.getFloat(SessionState.getString(R.string.offsetparam));
                    }
                    // Use the bundle result to see if we could communicate with the ELD.
                    if (bundle != null) {
                        boolean isInMiles = !this.getCurrentUser().usesKilometers();
                        odometer = (isInMiles ? record.odometer : record.getOdometerReading())
                                + offset;
                    } else {
                        odometer = 0;
                    }
                }
            } finally {
                eobr.sendHeartbeat();
            }
        }
        return odometer;
    }

    /**
     * A null unit id, as when the device is unavailable, makes downloadConfiguration return null
     * without a request.
     */
    public final EobrConfiguration getCurrentConfiguration() {
        // Get the config stored in the DMO
        String deviceUnitId = null;
        if (isEobrAvailable()) {
            deviceUnitId = eobr.getDeviceUnitId();
        }
        return this.downloadConfiguration(deviceUnitId);
    }

    /**
     * Returns null when web services are unavailable, the id is empty, the server returns nothing,
     * or a JSON or IO error occurs. A downloaded configuration takes the locally stored device
     * fields through mergeConfiguration and replaces the stored and session copies.
     */
    public final EobrConfiguration downloadConfiguration(String id) {
        EobrConfiguration newConfig = null;
        if (this.getIsWebServicesAvailable() && !TextUtils.isEmpty(id)) {
            try {
                // Download the current Eld configuration from the DMO.
                newConfig = new RestWebServiceHelper().getEobrConfiguration(null,
                        id);
                if (newConfig != null) {
                    // Merge values from the locally stored configuration.
                    EobrConfigJsonReader proxy = new EobrConfigJsonReader(id);
                    EobrConfiguration tempConfig = proxy.queryItem(EobrConfigJsonReader.byIdQuery,
                            new String[]{id});
                    if (tempConfig != null) {
                        mergeConfiguration(newConfig, tempConfig);
                    }
                    // Store the new config locally.
                    storeConfiguration(newConfig);
                }
            } catch (JsonSyntaxException e) {
                HandleException(e, SessionState.getString(R.string.downloadconfigfromdmo));
            } catch (JsonParseException e) {
                HandleException(e, SessionState.getString(R.string.downloadconfigfromdmo));
            } catch (IOException e) {
                HandleException(e, SessionState.getString(R.string.downloadconfigfromdmo));
            }
        }
        return newConfig;
    }

    /**
     * Prefers the library return value when the device is available, then the stored
     * configuration's firmware version for the device unit id, and finally the empty string.
     * Example: an available device with a non-empty library value returns that value without
     * reading storage.
     */
    public final String getEobrSerialNumber() {
        // Returns an empty string when no value is found.
        String eobrSN = "";

        if(eobr != null){
            String deviceUnitId = eobr.getDeviceUnitId();
            String libraryValue = "";
            if (isEobrAvailable()) {
                libraryValue = EobrReader.getReturnValue();
            }
            // Prefer the value reported by the device library.
            if (!TextUtils.isEmpty(libraryValue)) {
                return libraryValue;
            }
            // Otherwise use the locally stored configuration.
            if (!TextUtils.isEmpty(deviceUnitId)) {
                SessionState.getInstance().getCurrentUser();
                EobrConfiguration config = loadConfiguration(deviceUnitId);
                if (config != null && !TextUtils.isEmpty(config.getFirmwareVersion())) {
                    eobrSN = config.getFirmwareVersion();
                }
            }
        }
        return eobrSN;
    }

    public final EobrConfiguration getStoredConfiguration() {
        EobrConfiguration eobrConfig;

        eobrConfig = null;
        // The lookup key is the serial number the reader reports, not the unit id used by
        // loadConfiguration's callers.
        if (EobrReader.isConnectable()) {
            try {
                String serialNum = EobrReader.readSerialNumber();
                if (serialNum != null) {
                    EobrConfigJsonReader proxy = new EobrConfigJsonReader(serialNum);
                    return proxy.queryItem(EobrConfigJsonReader.byIdQuery,
                            new String[]{serialNum});
                }
            } catch (ProcessingException e) {
                // No serial number could be read; no configuration is returned.
            }
        }
        return eobrConfig;
    }

    public final boolean isEobrAvailable() {
        return (eobr != null && EobrReader.isConnectable());
    }

    public final void refreshCalibration() {
        // Only read the calibration when the ELD has connected.
        if (!isEobrAvailable()) {
            return;
        }
        Bundle bundle = eobr.readCalibration();
        if (bundle != null) {
            // The offset and the unit setting are read but not applied.
            bundle.getFloat(SessionState.getString(R.string.offsetparam));
            this.getCurrentUser().usesKilometers();
        }
    }

    /**
     * The no-argument constructor runs first, so EobrReader.getInstance() is still called before
     * the given reader replaces the field.
     */
    public EobrConfigController(EobrReader eobr) {
        this();
        this.eobr = eobr;
    }

    /** A configuration to send to the device once it is connected (EobrReader.connectTo applies it). */
    public static EobrConfiguration pendingConfiguration;

    /**
     * pendingConfiguration is static, so this method and the next two see and change one value
     * shared by every instance.
     */
    public final boolean hasPendingConfiguration() {
        return pendingConfiguration != null;
    }

    public final EobrConfiguration getPendingConfiguration() {
        return pendingConfiguration;
    }

    public final void clearPendingConfiguration() {
        pendingConfiguration = null;
    }

    /** Stores the configuration as the device's current one. */
    public static void applyConfiguration(EobrConfiguration configuration) {
        storeConfiguration(configuration);
    }
    /**
     * Sends the company's driving thresholds to the device through the threshold upload
     * (updateThresholds: hard brake, speed and tach in its braking, speed and rpm places, the company's
     * harsh acceleration, diagnostic delay and near-cycle thresholds after them, as updateEobrSettings
     * sends them); the start speed, stop time and odometer tolerance have no place there. The result
     * is the device's code.
     */
    public final int sendConfiguration(int drivingStartSpeed, Float maxAcceptableSpeed, Float hardBrakeDeceleration,
                                       Integer maxAcceptableTach, int drivingStopTimeMinutes, Float odometerTolerance, String userName) {
        CompanyConfigSettings settings = SessionState.getInstance().getCompanyConfig();
        // Null speed, brake or tach values become 0, and tach is an Integer widened to float; for
        // example, a null maxAcceptableTach passes 0F in the rpm place. A null company
        // configuration would throw here.
        Bundle result = updateThresholds(hardBrakeDeceleration == null ? 0F : hardBrakeDeceleration, maxAcceptableSpeed == null ? 0F : maxAcceptableSpeed,
                maxAcceptableTach == null ? 0F : maxAcceptableTach, settings.getHarshAccelThreshold(),
                settings.getDiagnosticDelay(), settings.getNearCycleThreshold(), userName);
        return result.getInt("rc");
    }
}
