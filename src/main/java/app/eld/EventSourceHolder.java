/*
 * Holds one UnassignedPeriodState reference, set once in the constructor and never reassigned.
 */
package app.eld;

import app.logs.UnassignedPeriodState;

final public class EventSourceHolder {
    final public UnassignedPeriodState source;

    public EventSourceHolder(UnassignedPeriodState source) {
        this.source = source;
    }
}
