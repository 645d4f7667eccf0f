package app.summary;

import java.util.Date;

/**
 * The type, code and time of a stored ELD event, without the rest of the event.
 */
public final class EventSummary {
    public final Integer eventType;
    public final int eventCode;
    public Date eventTime;

    public EventSummary(Integer eventType, int eventCode) {
        this.eventType = eventType;
        this.eventCode = eventCode;
    }
}
