/*
 * Caches the value from loadValue for 2000 ms and reloads it on the first getValue after that. A
 * null value or a missing timestamp also forces a load. Subclasses supply loadValue, whose Boolean
 * result is cast to T.
 */
package app.timesync;

import org.joda.time.DateTime;
import org.joda.time.PeriodType;

public abstract class ExpiringValue<T> {
    public DateTime cachedAt;
    public T cachedValue;
    public final int ttlMillis;

    public abstract Boolean loadValue();

    public ExpiringValue() {
        this.ttlMillis = 2000;
        this.cachedValue = null;
        this.cachedAt = null;
    }

    public final T getValue() {
        if (this.cachedValue != null && this.cachedAt != null) {
            // Reload once the cached value is older than the time-to-live.
            if (new DateTime().getMillis() - this.cachedAt.getMillis() > this.ttlMillis) {
                // Example: with the value cached at t=0, a call at exactly 2000 ms still returns
                // it, and a call at 2500 ms reloads here.
                this.cachedValue = (T) loadValue();
                this.cachedAt = new DateTime();
            }
        } else {
            this.cachedValue = (T) loadValue();
            this.cachedAt = new DateTime();
        }
        return this.cachedValue;
    }
}
