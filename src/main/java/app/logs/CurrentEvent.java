/*
 * Holds one duty status event (its log date, timestamp, status and whether it was automatic) and
 * writes it either into an Android Bundle under caller-chosen keys or into a readable string.
 */
package app.logs;

import android.os.Bundle;

import app.rules.BusEvent;

import com.milafen.kmbapi.controller.utility.DateFormats;

import java.util.Date;

public final class CurrentEvent {

    public Date logDate;
    public Date eventTimestamp = null;
    public BusEvent dutyStatus;
    public boolean automaticEvent;

    /**
     * Each parameter is the Bundle key for its value, not the value itself, so callers decide the
     * key names; dutyStatus must be non-null here because getDisplayName is called on it.
     */
    public final Bundle toBundle(String logDate, String eventTimestamp, String dutyStatusEnum, String isAutomaticDrivingEvent) {
        final Bundle state = new Bundle();
        state.putString(logDate, DateFormats.logDateFormat.format(this.logDate));
        state.putString(eventTimestamp, DateFormats.timestampFormat.format(this.eventTimestamp));
        state.putString(dutyStatusEnum, dutyStatus.getDisplayName());
        state.putBoolean(isAutomaticDrivingEvent, automaticEvent);
        return state;
    }

    @Override
    public final String toString() {
        return "CurrentEvent{" +
                "logDate=" + DateFormats.readableFormat.format(logDate) +
                ", eventTimestamp=" + DateFormats.readableFormat.format(eventTimestamp) +
                ", dutyStatusEnum=" + dutyStatus.getDisplayName() +
                ", isAutomaticDrivingEvent=" + automaticEvent +
                '}';
    }
}
