package app.state;

/**
 * Per-user feature switches. All of them start off and are set through SessionState.
 */
public final class Flags {
    public boolean yardMoveEnabled = false;
    public boolean personalConveyanceEnabled = false;
    public boolean exemptLogEnabled = false;
    public boolean shortHaulEnabled = false;
    public boolean hyrailEnabled = false;
    public boolean nonRegulatedEnabled = false;

    /** Clock activity of the user: work in progress, an active clock, a pending change (MobileMessageSynchronizer: the app is awake). */
    public boolean busy = false;
    public boolean active = false;
    public boolean pending = false;
}
