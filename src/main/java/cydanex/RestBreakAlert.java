/*
 * Builds rest-break alert text on the full DutyAlert ladder: a remaining-time message before the
 * deadline and an overtime message after it. There is no detail variant and no shown marking.
 */
package cydanex;

import com.milafen.kmbapi.R;

import alerting.AlertInfo;
import app.rules.AlertType;
import app.state.SessionState;
import com.milafen.kmbapi.controller.utility.DateFormats;

public final class RestBreakAlert extends DutyAlert implements AlertInfo {

    /**
     * When true, the remaining-time message uses the alternate resource string; the overtime
     * message is the same either way.
     */
    public boolean twentyTwentyProvision=false;


    @Override
    public final String getCode() {
        String result=null;
        if (this.deadline != null) {
            // A deadline equal to the current time counts as overtime.
            if (DateFormats.getCurrentDateTime().compareTo(this.deadline) < 0) {
                if (this.twentyTwentyProvision)
                    result = String.format(SessionState.getString(R.string.restbreakalertmsg_remainingtime_2020restbreakprov), DateFormats.timeFormat.format(this.deadline), this.getRegDescription() != null ? this.getRegDescription() : "");
                else
                    result = String.format(SessionState.getString(R.string.restbreakalertmsg_remainingtime), DateFormats.timeFormat.format(this.deadline), this.getRegDescription() != null ? this.getRegDescription() : "");
            } else
                result = String.format(SessionState.getString(R.string.restbreakalertmsg_overtime), this.getRegDescription() != null ? this.getRegDescription() : "");
        }
        return result;

    }

    @Override
    public final AlertType getMode() {
        return AlertType.RestBreak;
    }

}
