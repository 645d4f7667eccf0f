/*
 * Holds a ClockTimestamps object in an untyped field and fills its five millisecond fields from
 * one instant. Anything stored in state must stay a ClockTimestamps, since seedClock casts it.
 */
package app.data.compliance;

import app.clock.ClockTimestamps;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

public final class ClockStateHolder {
    public Object state = new ClockTimestamps();

    // Sets every timestamp to the given time, but only while none has been set yet
    public final void seedClock(long time) {
        ClockTimestamps timestamps = (ClockTimestamps) this.state;
        // The all-zero check treats the object as unset. If any one field, such as syncMillis, is
        // already nonzero, nothing changes, so later calls keep the first seed.
        if (timestamps.baseMillis == 0L && timestamps.startMillis == 0L && timestamps.lastMillis == 0L && timestamps.checkMillis == 0L && timestamps.syncMillis == 0L) {
            BaseDateTime baseDateTime = new DateTime(time);
            ClockTimestamps seeded = (ClockTimestamps) this.state;
            // The same epoch millis goes into all five fields.
            long millis = baseDateTime.getMillis();
            seeded.baseMillis = millis;
            seeded.startMillis = millis;
            seeded.lastMillis = millis;
            seeded.checkMillis = millis;
            seeded.syncMillis = millis;
        }
    }
}
