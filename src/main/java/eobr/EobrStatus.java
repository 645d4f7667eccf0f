package eobr;

import app.rules.IgnitionState;

/**
 * The ELD's current state as EobrReader.getCurrentStatus reads it: the ignition / motion state and
 * the code of the read (anything but 0 is an error and the state is not known).
 */
public final class EobrStatus {
    public final int returnCode;
    public IgnitionState ignitionState = IgnitionState.IGNITIONOFF;

    public EobrStatus(int returnCode) {
        this.returnCode = returnCode;
    }

    public boolean hasError() {
        return returnCode != 0;
    }
}
