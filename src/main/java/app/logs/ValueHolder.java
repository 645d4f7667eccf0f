/*
 * Wraps an unidentified event review as a value of type T, with a separate mutable resolved flag.
 */
package app.logs;

import app.peltevia.UnidentifiedEventReview;

public final class ValueHolder<T> {
    public boolean resolved;
    public final T value;

    public ValueHolder(UnidentifiedEventReview instance) {
        this.value = (T)instance;
    }
}
