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
}
