package interfaces;

/** A clock fragment was closed. */
public interface ClockParentActions {
    void onNoopClose();
}
