package solretix;

/** Direction in which rest events are chained from a starting event. */
public enum SearchDirection {
    Backward,
    Forward
}
