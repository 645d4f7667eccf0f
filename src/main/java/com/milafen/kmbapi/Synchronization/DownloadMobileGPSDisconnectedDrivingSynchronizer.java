/*
 * Once a day, fetches the current driver's GPS-detected disconnected driving period from the web
 * service and saves it through DrivingPeriodDao. A failed download is passed to the controller's
 * HandleException, and then nothing is saved.
 */
package com.milafen.kmbapi.Synchronization;

import app.data.dao.DrivingPeriodDao;
import app.eld.mandate.DrivingPeriodController;
import app.state.SessionState;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.MobileGPSDetectedDrivingPeriod;

import org.joda.time.DateTime;

public class DownloadMobileGPSDisconnectedDrivingSynchronizer extends AbstractBaseSynchronizer {

    public DownloadMobileGPSDisconnectedDrivingSynchronizer() {
        super();
        syncIntervalSeconds = 24*60*60;    // Default to 24 hours
    }

    @Override
    public final void runSync(DateTime currentTime) {
        setLastSyncTime(currentTime);

        MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder responseBuilder = null;

        DrivingPeriodController drivingPeriodController = new DrivingPeriodController();
        // This line is outside the try, so a session without a current user or driver makes
        // runSync throw before the completion log.
        String driverId = SessionState.getInstance().getCurrentUser().driver.employeeId;
        RestWebServiceHelper restWebServiceHelper = new RestWebServiceHelper();
        try {
            responseBuilder = restWebServiceHelper.getDriverDisconnectionPeriodBuilder(driverId);
        } catch (Exception e) {
            drivingPeriodController.HandleException(e);
        }

        // Null when the download threw or returned no builder.
        if (null != responseBuilder) {

            MobileGPSDetectedDrivingPeriod downloadedPeriod = new MobileGPSDetectedDrivingPeriod(responseBuilder);

            DrivingPeriodDao drivingPeriodDao = new DrivingPeriodDao();
            drivingPeriodDao.save(downloadedPeriod);
        }

        // Logged whether or not a period was saved.
        ErrorLogger.logMessage("SynchronizationManager - Did Complete Downloading GPS Disconnected Driving", true);
    }
}
