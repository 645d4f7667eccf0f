package app.datastore;

/** Marks a task that transfers data (a firmware image) to the ELD. */
public interface TransferListener {
}
