package app.data.compliance;

import app.clock.ClockTimestamps;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

public final class ClockStateHolder {
    /**
     * Typed as Object but always cast to ClockTimestamps. Storing anything else breaks seedClock.
     */
    public Object state = new ClockTimestamps();

    // Sets every timestamp to the given time, but only while none has been set yet
    public final void seedClock(long l) {
        ClockTimestamps timestamps = (ClockTimestamps) this.state;
        // Zero in every field means unseeded. Seeding with time 0 therefore leaves the clock
        // seedable again.
        if (timestamps.baseMillis == 0L && timestamps.startMillis == 0L && timestamps.lastMillis == 0L && timestamps.checkMillis == 0L && timestamps.syncMillis == 0L) {
            BaseDateTime baseDateTime = new DateTime(l);
            ClockTimestamps seeded = (ClockTimestamps) this.state;
            long l2 = baseDateTime.getMillis();
            seeded.baseMillis = l2;
            seeded.startMillis = l2;
            seeded.lastMillis = l2;
            seeded.checkMillis = l2;
            seeded.syncMillis = l2;
        }
    }
}
