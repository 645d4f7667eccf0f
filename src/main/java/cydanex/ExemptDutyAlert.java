/*
 * Builds exempt-duty alert text on the full DutyAlert level ladder: a remaining-time message with
 * the deadline's time of day before the deadline, an overtime message after it, and null with no
 * deadline. There is no detail variant, and the alert never marks itself shown.
 */
package cydanex;

import com.milafen.kmbapi.R;

import alerting.AlertInfo;
import app.rules.AlertType;
import app.state.SessionState;
import com.milafen.kmbapi.controller.utility.DateFormats;

public final class ExemptDutyAlert extends DutyAlert implements AlertInfo {


    @Override
    public final String getCode() {

        String result=null;
        if (this.deadline != null) {
            if (DateFormats.getCurrentDateTime().compareTo(this.deadline) < 0)
                result = String.format(SessionState.getString(R.string.exemptdutyalertmsg_remainingtime), DateFormats.timeFormat.format(this.deadline), this.getRegDescription() != null ? this.getRegDescription() : "");
            else
                result = String.format(SessionState.getString(R.string.exemptdutyalertmsg_overtime), this.getRegDescription() != null ? this.getRegDescription() : "");
        }
        return result;
    }

    @Override
    public final AlertType getMode() {
        return AlertType.ExemptDuty;
    }
};
