/*
 * Holds one sample of vehicle motion for the MotionState interface: public fields behind plain
 * getters and setters, with no checks or derived values and no order of calls required.
 * hasMotionChanged compares only the moving and stopped flags, and equals compares a wider set of
 * fields. hashCode uses the timestamp alone, which equals also compares, so equal states hash
 * alike. reset leaves every field as it is.
 */
package app.selralin;

import motion.MotionState;

import org.joda.time.DateTime;

/**
 * Plain mutable holder. Speed and reading statistics start at -1, while speed, distance and
 * odometer start at 0.
 */
public final class SelralinMotionState implements MotionState {

    /**
     * Null until setTimestamp is called; equals treats two null timestamps as a match and hashCode
     * gives 0 for null.
     */
    public DateTime timestamp = null;
    public float speed = 0.0f;
    public float distance = 0.0f;
    /**
     * getMaxSpeed, getMinSpeed, getStartSpeed and getEndSpeed return these -1 values until their
     * setters run.
     */
    public float maxSpeed = -1.0f;
    public float minSpeed = -1.0f;
    public float startSpeed = -1.0f;
    public float endSpeed = -1.0f;
    public float lowestReading = -1.0f;
    public float highestReading = -1.0f;
    public float averageReading = -1.0f;
    /**
     * Of the six flags, moving and stopped feed hasMotionChanged and equals, reported feeds equals
     * only, and recorded, pending and active feed neither.
     */
    public boolean recordedFlag = false;
    public boolean reportedFlag = false;
    public boolean pendingFlag = false;
    public boolean activeFlag = false;
    public boolean movingFlag = false;
    public boolean stoppedFlag = false;
    /**
     * Kept apart from timestamp: setEventTime changes neither equals nor hashCode.
     */
    public DateTime eventTime = null;
    public float odometer = 0.0f;

    @Override
    public final void setDistance(float distance) {
        this.distance = distance;
    }

    @Override
    public final float getOdometer() {
        return this.odometer;
    }

    @Override
    public final DateTime getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final void setEventTime(DateTime dateTime) {
        this.eventTime = dateTime;
    }

    @Override
    public final float getAverageReading() {
        return this.averageReading;
    }

    @Override
    public final boolean isActive() {
        return this.activeFlag;
    }

    @Override
    public final void setRecorded(boolean recorded) {
        this.recordedFlag = recorded;
    }

    @Override
    public final void setActive(boolean active) {
        this.activeFlag = active;
    }

    @Override
    public final void setHighestReading(float highestReading) {
        this.highestReading = highestReading;
    }

    @Override
    public final float getMinSpeed() {
        return this.minSpeed;
    }

    @Override
    public final float getDistance() {
        return this.distance;
    }

    @Override
    public final float getStartSpeed() {
        return this.startSpeed;
    }

    /**
     * Empty: a caller that wants the starting values back must set each field itself.
     */
    @Override
    public final void reset() {
    }

    /**
     * other must not be null. Example: this moving=false, stopped=true against other moving=false,
     * stopped=false gives true, because the stopped flags differ; differing speeds alone give
     * false.
     */
    @Override
    public final boolean hasMotionChanged(MotionState other) {
        // Only the moving and stopped flags count as a change; speeds and readings are ignored.
        return this.movingFlag != other.isMoving() || this.stoppedFlag != other.isStopped();
    }

    /**
     * Nothing ties this to stoppedFlag, so moving and stopped may both be true or both false.
     */
    @Override
    public final void setMoving(boolean moving) {
        this.movingFlag = moving;
    }

    @Override
    public final void setPending(boolean pending) {
        this.pendingFlag = pending;
    }

    /**
     * A null argument throws NullPointerException from getClass. Timestamps are compared with
     * DateTime.equals, and the pending, active, recorded, end speed and event time
     * fields are left out. Float fields use !=, so a NaN field never matches.
     */
    public final boolean equals(Object obj) {
        // The class is final, so only another SelralinMotionState gets past this check; any other
        // MotionState implementation is unequal even with matching values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SelralinMotionState motionState2 = (SelralinMotionState) obj;
        // Because != is numeric, 0.0f and -0.0f count as equal here.
        if (this.highestReading != motionState2.highestReading) {
            return false;
        }
        if (this.speed != motionState2.speed) {
            return false;
        }
        if (this.distance != motionState2.distance) {
            return false;
        }
        if (this.startSpeed != motionState2.startSpeed) {
            return false;
        }
        if (this.maxSpeed != motionState2.maxSpeed) {
            return false;
        }
        if (this.minSpeed != motionState2.minSpeed) {
            return false;
        }
        // DateTime.equals also compares the chronology with its zone, so the same instant held in
        // two zones is unequal even though hashCode gives both the same value.
        if (this.timestamp == null ? motionState2.timestamp != null
                : !this.timestamp.equals(motionState2.timestamp)) {
            return false;
        }
        if (this.averageReading != motionState2.averageReading) {
            return false;
        }
        if (this.lowestReading != motionState2.lowestReading) {
            return false;
        }
        if (this.odometer != motionState2.odometer) {
            return false;
        }
        if (this.movingFlag != motionState2.movingFlag) {
            return false;
        }
        if (this.stoppedFlag != motionState2.stoppedFlag) {
            return false;
        }
        return this.reportedFlag == motionState2.reportedFlag;
    }

    @Override
    public final void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public final void setLowestReading(float lowestReading) {
        this.lowestReading = lowestReading;
    }

    @Override
    public final void setStartSpeed(float startSpeed) {
        this.startSpeed = startSpeed;
    }

    @Override
    public final void setAverageReading(float averageReading) {
        this.averageReading = averageReading;
    }

    /**
     * The cast keeps the low 32 bits of the seconds, and the multiply by 5 may wrap; both only
     * spread values, since equals still decides.
     */
    public final int hashCode() {
        // Whole seconds of the timestamp times 5, e.g. 12345 ms gives 12 * 5 = 60. A null
        // timestamp gives 0. Equal objects have equal timestamps, so they hash alike.
        return this.timestamp == null ? 0 : ((int) (this.timestamp.getMillis() / 1000)) * 5;
    }

    @Override
    public final void setEndSpeed(float endSpeed) {
        this.endSpeed = endSpeed;
    }

    @Override
    public final void setOdometer(float odometer) {
        this.odometer = odometer;
    }

    @Override
    public final float getEndSpeed() {
        return this.endSpeed;
    }

    @Override
    public final void setStopped(boolean stopped) {
        this.stoppedFlag = stopped;
    }

    @Override
    public final DateTime getEventTime() {
        return this.eventTime;
    }

    @Override
    public final boolean isStopped() {
        return this.stoppedFlag;
    }

    @Override
    public final float getSpeed() {
        return this.speed;
    }

    @Override
    public final void setReported(boolean reported) {
        this.reportedFlag = reported;
    }

    /**
     * A new timestamp changes hashCode, so a state held as a HashMap key or in a HashSet must not
     * have its timestamp set while stored there.
     */
    @Override
    public final void setTimestamp(DateTime dateTime) {
        this.timestamp = dateTime;
    }

    @Override
    public final float getMaxSpeed() {
        return this.maxSpeed;
    }

    @Override
    public final boolean isMoving() {
        return this.movingFlag;
    }

    @Override
    public final void setMinSpeed(float minSpeed) {
        this.minSpeed = minSpeed;
    }

    @Override
    public final boolean isRecorded() {
        return this.recordedFlag;
    }

    @Override
    public final float getLowestReading() {
        return this.lowestReading;
    }

    @Override
    public final float getHighestReading() {
        return this.highestReading;
    }

    @Override
    public final boolean isReported() {
        return this.reportedFlag;
    }

    @Override
    public final boolean isPending() {
        return this.pendingFlag;
    }

    @Override
    public final void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }
}
