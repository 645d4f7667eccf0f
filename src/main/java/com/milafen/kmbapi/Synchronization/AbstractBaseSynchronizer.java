/*
 * Holds the last run time and the interval in seconds that decide when a synchronizer is next due.
 * Subclasses set the interval or override its getter, and each runSync override here records its
 * run through setLastSyncTime.
 */
package com.milafen.kmbapi.Synchronization;

import app.sync.Synchronizer;

import app.timesync.DeviceTimeKeeper;

import org.apache.commons.lang3.NotImplementedException;
import org.joda.time.DateTime;

public class AbstractBaseSynchronizer implements Synchronizer {
    public DateTime lastSyncTime;
    public int syncIntervalSeconds;

    public AbstractBaseSynchronizer(){
        syncIntervalSeconds = 15*60;    // Default to 15 minutes
    }

    @Override
    public final DateTime getNextSyncTime() {
        if(lastSyncTime == null) {
            // With no recorded run, the next sync time is the current device time rather than
            // null.
            return ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();
        } else {
            // Reads the interval through the getter, so subclass overrides apply; a last run at
            // 10:00 with 900 seconds gives 10:15.
            return lastSyncTime.plusSeconds(getSyncIntervalSeconds());
        }
    }

    @Override
    public final DateTime getLastSyncTime(){
        return this.lastSyncTime;
    }

    @Override
    public final void setLastSyncTime(DateTime newSyncTime){
        this.lastSyncTime = newSyncTime;
    }

    public int getSyncIntervalSeconds(){
        return this.syncIntervalSeconds;
    }

    @Override
    public void runSync(DateTime currentTime) {
        throw new NotImplementedException();
    }
}
