/*
 * Pairs one DutyEvent with a mutable counter that starts at zero and a flag that starts false.
 */
package app.eld;

import app.eventlog.DutyEvent;

final public class EventState {

    final public DutyEvent event;
    public int count;
    public boolean flagged;

    public EventState(DutyEvent event) {
        this.count = 0;
        this.event = event;
    }
}
