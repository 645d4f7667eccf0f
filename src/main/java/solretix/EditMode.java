package solretix;

/** Which version of a log's events a query returns while an edit request is pending. */
public enum EditMode {
    ORIGINAL,
    ACCEPT_PREVIEW,
    ACCEPT_DATABASE,
    REJECT_DATABASE
}
