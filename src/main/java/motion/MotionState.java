package motion;

import org.joda.time.DateTime;

/**
 * A device's motion reading: speed and distance statistics, odometer, times and the
 * moving/stopped/recorded flags (app.selralin.SelralinMotionState holds one).
 */
public interface MotionState {

    void setDistance(float distance);

    float getOdometer();

    DateTime getTimestamp();

    void setEventTime(DateTime dateTime);

    float getAverageReading();

    boolean isActive();

    void setRecorded(boolean recorded);

    void setActive(boolean active);

    void setHighestReading(float highestReading);

    float getMinSpeed();

    float getDistance();

    float getStartSpeed();

    void reset();

    boolean hasMotionChanged(MotionState other);

    void setMoving(boolean moving);

    void setPending(boolean pending);

    void setSpeed(float speed);

    void setLowestReading(float lowestReading);

    void setStartSpeed(float startSpeed);

    void setAverageReading(float averageReading);

    void setEndSpeed(float endSpeed);

    void setOdometer(float odometer);

    float getEndSpeed();

    void setStopped(boolean stopped);

    DateTime getEventTime();

    boolean isStopped();

    float getSpeed();

    void setReported(boolean reported);

    void setTimestamp(DateTime dateTime);

    float getMaxSpeed();

    boolean isMoving();

    void setMinSpeed(float minSpeed);

    boolean isRecorded();

    float getLowestReading();

    float getHighestReading();

    boolean isReported();

    boolean isPending();

    void setMaxSpeed(float maxSpeed);
}
