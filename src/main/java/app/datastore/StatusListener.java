package app.datastore;

/** A screen that the ELD reader holds as its status listener (the duty screen sets it). */
public interface StatusListener {
}
