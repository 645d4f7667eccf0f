/*
 * Builds the status text shown for an ELD event. For duty-status events it starts from the duty
 * status description and then adds either the active provision's name or one suffix read from
 * SessionState strings. Any other event is described from its own event code.
 */
package app.device.filter;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import app.state.SessionState;
import events.DriverProvision;

/**
 * Builds status descriptions for EOBR events.
 */
public final class EventStatusText {

    /**
     * Builds status text based on event type, duty status, and current provision state.
     *
     * @param eldEvent           event being described
     * @param driverProvision    current ELD provision
     * @param provisionDisabled  whether the provision flag should be ignored
     * @param isEldExempt        whether the driver is flagged ELD exempt
     * @return human-readable status text
     */
    public static String describe(EmployeeLogEldEvent eldEvent, DriverProvision driverProvision,
                                  boolean provisionDisabled, boolean isEldExempt) {
        String statusDescription = "";
        if (eldEvent.isDutyStatusEvent()) {
            int eventTypeValue = eldEvent.getDutyStatus().value;

            // When provisionDisabled is true, the provision is treated as None, so no provision
            // text or "On-Duty" override is used and the suffix branch runs instead.
            DriverProvision effectiveProvision = provisionDisabled ? DriverProvision.None : driverProvision;

            // Duty status code 4 is on duty
            if (effectiveProvision != DriverProvision.None
                    && eventTypeValue == 4) {
                statusDescription = "On-Duty";
            } else {
                // For duty events, the duty status value is passed in place of the event code.
                statusDescription = EmployeeLogEldEvent.describeEventCode(eldEvent.getEventType(), eventTypeValue);
            }

            if (effectiveProvision != DriverProvision.None) {
                if (eldEvent.isDutyStatusEvent()) {
                    String provisionText = "";
                    // The separator is added before the provision name, so YardMove at status 4
                    // gives "On-Duty - Yard Move".
                    statusDescription += " - ";
                    switch (effectiveProvision) {
                        case YardMove:
                            provisionText = "Yard Move";
                            break;
                        case Hyrail:
                            provisionText = "Hyrail";
                            break;
                        case PersonalConveyance:
                            provisionText = "Personal Conveyance";
                            break;
                        case NonRegulated:
                            provisionText = "Non-Regulated";
                            break;
                    }
                    statusDescription += provisionText;
                }
            } else {
                // Only the first matching suffix is added. The exempt suffix needs both a driving
                // status and provisionDisabled.
                if (isEldExempt)
                    statusDescription += " " + SessionState.getString(R.string.eldexempt);
                else if (eldEvent.isClaimed())
                    statusDescription += " " + SessionState.getString(R.string.claimed_suffix);
                else if (eldEvent.isManual())
                    statusDescription += " " + SessionState.getString(R.string.manual_suffix);
                else if (eldEvent.isDrivingStatus() && provisionDisabled)
                    statusDescription += " " + SessionState.getString(R.string.exempt_suffix);
            }
        } else {
            // For events that are not duty-status events, the event code is passed to
            // describeEventCode instead.
            statusDescription = EmployeeLogEldEvent.describeEventCode(eldEvent.getEventType(), eldEvent.getEventCode());
        }
        return statusDescription;
    }

}
