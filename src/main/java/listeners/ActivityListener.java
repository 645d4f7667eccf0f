package listeners;

/** Leaves for the main duty screen. */
public interface ActivityListener {
    void openRodsEntry();
}
