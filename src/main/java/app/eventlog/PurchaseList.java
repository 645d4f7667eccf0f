package app.eventlog;

import app.rules.EventCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds events sorted by time and type precedence, and finds which of some event types came last.
 */
public final class PurchaseList {

    // Precedence of event types that share a timestamp.
    public static final HashMap<EventCode, Integer> eventPriorities =
            new HashMap<EventCode, Integer>() {{
                // A lower value sorts first among events with the same timestamp: 5 comes first
                // and 17 last.
                put(new EventCode(5), 0);
                put(new EventCode(1), 1);
                put(new EventCode(2),2);
                put(new EventCode(18),3);
                put(new EventCode(3), 4);
                put(new EventCode(22),5);
                put(new EventCode(17),6);
    }};

    // Events, sorted by EventOrderComparator.
    public final List<DutyEvent> events;

    // True when, of the event types 18, 5 and 17, the latest is 17.
    public boolean hasPendingEvent;

    public static final List<EventCode> priorityOrder =
            Arrays.asList(new EventCode(22),
                    new EventCode(1),
                    new EventCode(17),
                    new EventCode(18),
                    new EventCode(5),
                    new EventCode(3),
                    new EventCode(2));

    /**
     * Sorts the caller's list in place and keeps it, so the caller sees the new order.
     */
    public PurchaseList(ArrayList<DutyEvent> buffered) {
        this.events = buffered;
        Collections.sort(this.events, new EventOrderComparator(this));
        // Must follow the sort, because findLatestEvent scans from the end.
        DutyEvent pending = findLatestEvent(Arrays.asList(
                new EventCode(18), new EventCode(5), new EventCode(17)));
        // Computed once here. Example: 17 then 18 gives false, and 18 then 17 gives true.
        this.hasPendingEvent = pending != null && (pending.getEventType() == 17);
    }

    // Finds the latest event that matches one of the specified codes and has a non-zero source.
    public final DutyEvent findLatestEvent(List<EventCode> codes)
    {
        // The latest in sorted order wins. Events with sourceType 0 never match, and null means
        // nothing matched.
        for (int i = this.events.size()-1; i >= 0; i--)
        {
            DutyEvent event = this.events.get(i);

            for (EventCode item : codes)
            {
                if (event.getEventType() == item.value)
                {
                    if (event.sourceType != 0)
                    {
                        return event;
                    }
                }
            }
        }

        return null;
    }

    // Returns true if, of the event types 3 and 2, the latest is 3.
    @SuppressWarnings("RedundantIfStatement")
    public final boolean hasPendingStop()
    {
        DutyEvent event = this.findLatestEvent(Arrays.asList(
                new EventCode(3), new EventCode(2)));

        // Example: 2 then 3 gives true. Only a 2, or neither type, gives false.
        if (event != null && event.getEventType() == 3)
        {
            return true;
        }

        return false;
    }

    public final List<DutyEvent> getEvents() {
        return events;
    }

    /** The driver confirmed the driving status while the location was unknown. */
    public boolean drivingConfirmed;
}
