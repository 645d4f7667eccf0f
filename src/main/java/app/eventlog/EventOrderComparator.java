package app.eventlog;

import app.rules.EventCode;

import java.util.Comparator;

/**
 * Orders events by timestamp.  Events with the same timestamp are ordered by the precedence of
 * their types, where both types have one.
 */
public final class EventOrderComparator implements Comparator<DutyEvent> {

    public final PurchaseList log;

    public EventOrderComparator(PurchaseList log) {
        this.log = log;
    }

    @Override
    public int compare(DutyEvent object1, DutyEvent object2) {

        // Earlier timestamps sort first.
        int result = object1.getTimestamp().compareTo(object2.getTimestamp());

        if (result == 0) {

            // When events have the same timestamp, compare them according to priority.
            Integer value1 = object1.getEventType() < 0 ? null :
                    PurchaseList.eventPriorities.get(new EventCode(object1.getEventType()));
            // Negative types, such as the unset -1, and types missing from the table get no
            // priority.
            Integer value2 = object2.getEventType() < 0 ? null :
                    PurchaseList.eventPriorities.get(new EventCode(object2.getEventType()));

            // If either side has no priority the events compare equal, and the stable sort keeps
            // their input order.
            if (value1 != null && value2 != null) {
                result = value1.compareTo(value2);
            }
        }

        return result;
    }
}
