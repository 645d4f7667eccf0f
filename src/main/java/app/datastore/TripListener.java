package app.datastore;

/**
 * A screen that listens to the ELD reader for trip changes. The reader holds it as its owner, and the
 * yard move handling reaches the screen through it.
 */
public interface TripListener {
}
