package events;

/** How an ELD event is being saved: as an edit of the driver's log, or as a claim of an unidentified-driver event. */
public enum ClaimMode {
    EditLog,
    ClaimUnidentifiedEvent
}
