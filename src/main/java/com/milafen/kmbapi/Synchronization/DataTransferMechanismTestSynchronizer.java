package com.milafen.kmbapi.Synchronization;

import org.greenrobot.eventbus.EventBus;

import com.milafen.kmbapi.proxydata.DataTransferMechanismStatus;

import app.eld.mandate.DataTransferTest;

import org.joda.time.DateTime;

public class DataTransferMechanismTestSynchronizer extends AbstractBaseSynchronizer {

    /**
     * perform the test, then post the test event
     *
     * @param currentTime The time
     */
    @Override
    public final void runSync(DateTime currentTime) {
        // The run time is recorded before the test, so a failing test still waits a full interval
        // before the next run.
        setLastSyncTime(currentTime);
        new DataTransferTest().startTest(false);
        EventBus.getDefault().post(new DataTransferTest.StatusChangedEvent());
    }

    @Override
    public final int getSyncIntervalSeconds() {
        DataTransferMechanismStatus dtmStatus = DataTransferTest.currentStatus;

        // A null status counts as stationary.
        if(dtmStatus != null && dtmStatus.isInMotion() ) { // if active/in-motion

            // Integer division truncates. For example, a factor of 7 gives 7 * 3600 / 42 = 600
            // seconds, and a factor of 1 gives 85 seconds, not 85.7.
            return (DataTransferTest.drivingIntervalFactor * 60 * 60) / 42;

        }else { // if inactive/stationary

            return (DataTransferTest.stationaryIntervalFactor * 60 * 60) / 42;
        }
    }
}
