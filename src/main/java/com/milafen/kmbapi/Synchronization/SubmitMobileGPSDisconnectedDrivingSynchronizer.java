/*
 * Every 15 minutes, when the network is available, submits stored GPS-detected driving periods in
 * two passes. The first pass takes periods from the disconnected query that have a disconnect time
 * and unsent disconnected data. The second takes periods from the reconnected query that have a
 * reconnect time and unsent reconnected data. Each accepted submission sets the matching flag and
 * saves the period, so later runs skip it.
 */
package com.milafen.kmbapi.Synchronization;

import app.data.compliance.Repository;
import app.data.dao.DrivingPeriodDao;
import app.eld.mandate.DrivingPeriodController;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.MobileGPSDetectedDrivingPeriod;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class SubmitMobileGPSDisconnectedDrivingSynchronizer extends AbstractBaseSynchronizer {

    public SubmitMobileGPSDisconnectedDrivingSynchronizer() {
        super();
        syncIntervalSeconds = 15*60;    // Default to 15 minutes
    }

    @Override
    public final void runSync(DateTime currentTime) {
        setLastSyncTime(currentTime);

        DrivingPeriodController drivingPeriodController = new DrivingPeriodController();
        if (drivingPeriodController.getIsNetworkAvailable()) {

            Repository<MobileGPSDetectedDrivingPeriod> drivingPeriodRepository = new DrivingPeriodDao();
            // The list must not be null, since isEmpty is called on it; the check below only skips
            // an empty loop.
            ArrayList<MobileGPSDetectedDrivingPeriod> drivingPeriods = drivingPeriodRepository.queryList(DrivingPeriodDao.disconnectedQuery, null);
            if (!drivingPeriods.isEmpty()) {
                for (MobileGPSDetectedDrivingPeriod drivingPeriod : drivingPeriods) {
                    // Check if is a candidate for submission
                    if ((drivingPeriod.getDisconnectedDateTimeUtc() != null) && !drivingPeriod.hasSubmittedDisconnectedData()) {
                        // Submit the driving period
                        try {
                            // A false result leaves the flag unset, so the period is tried again
                            // on the next run.
                            if (drivingPeriodController.submitPeriod(drivingPeriod)) {

                                // Mark the period as submitted
                                drivingPeriod.setHasSubmittedDisconnectedData(true);

                                // Update the period in the DB
                                DrivingPeriodDao drivingPeriodDao = new DrivingPeriodDao();
                                drivingPeriodDao.save(drivingPeriod);
                            }
                        } catch (Exception e) {
                            // A failure on one period is handled and the loop moves on to the
                            // next.
                            drivingPeriodController.HandleException(e);
                        }
                    }
                }
            }


            // The reconnected pass uses its own flag, so a period whose disconnected data was
            // already sent can be submitted again once its reconnect time is set.
            Repository<MobileGPSDetectedDrivingPeriod> reconnectedDrivingPeriodRepository = new DrivingPeriodDao();
            ArrayList<MobileGPSDetectedDrivingPeriod> reconnectedDrivingPeriods = reconnectedDrivingPeriodRepository.queryList(DrivingPeriodDao.reconnectedQuery, null);
            if (!reconnectedDrivingPeriods.isEmpty()) {
                for (MobileGPSDetectedDrivingPeriod drivingPeriod : reconnectedDrivingPeriods) {
                    // Check if is a candidate for submission
                    if (drivingPeriod.getReconnectedDateTimeUtc() != null && !drivingPeriod.hasSubmittedReconnectedData()) {
                        // Submit the driving period
                        try {
                            // This is the same submitPeriod call as in the first pass; only the
                            // flag set afterwards differs.
                            if (drivingPeriodController.submitPeriod(drivingPeriod)) {

                                // Update the local period object
                                drivingPeriod.setHasSubmittedReconnectedData(true);

                                // Update the period in the DB
                                DrivingPeriodDao drivingPeriodDao = new DrivingPeriodDao();
                                drivingPeriodDao.save(drivingPeriod);
                            }
                        } catch (Exception e) {
                            drivingPeriodController.HandleException(e);
                        }
                    }
                }
            }
        }

        // Logged whether or not the network was available.
        ErrorLogger.logMessage("SynchronizationManager - Did Complete Submitting GPS Disconnected Driving", true);
    }
}
