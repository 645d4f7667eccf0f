package app.datastore;

/** A screen that the log entry controller holds as its RODS listener (the duty screen sets it). */
public interface FragListener {
}
