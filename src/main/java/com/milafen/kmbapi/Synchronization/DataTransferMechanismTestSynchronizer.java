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

        // A null status counts as a failed test. The interval is the test's retest interval (hours)
        // over 42 checks.
        if(dtmStatus != null && dtmStatus.isSuccessful() ) { // if the last test passed

            // Integer division truncates. For example, 168 hours give 168 * 3600 / 42 = 14400
            // seconds, and 24 hours give 2057 seconds, not 2057.1.
            return (DataTransferTest.successIntervalHours * 60 * 60) / 42;

        }else { // if the last test failed

            return (DataTransferTest.failIntervalHours * 60 * 60) / 42;
        }
    }
}
