package compliance;

import app.eld.PowerErrorAccumulator;
import app.state.SessionState;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * A power compliance reset recorded by the device ends the power data accumulated so far: the
 * session's power accumulator starts over at the reset time.
 */
public final class PowerComplianceResetHandler {

    private PowerComplianceResetHandler() {
    }

    public static void recordReset(Date resetTime) {
        SessionState.getInstance().syncState = new PowerErrorAccumulator(new DateTime(resetTime));
    }
}
