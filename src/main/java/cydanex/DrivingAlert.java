/*
 * Builds standard driving alert text from the shared DutyAlert deadline, switching to an overtime
 * message once the deadline passes. Unlike the TimedAlert subclasses it never marks itself shown,
 * so it keeps the full base level ladder and can repeat.
 */
package cydanex;

import com.milafen.kmbapi.R;
import com.milafen.kmbapi.proxydata.DutySummary;

import alerting.AlertInfo;
import app.rules.AlertType;
import app.eld.mandate.DutyCalcEngine;
import app.state.SessionState;
import com.milafen.kmbapi.controller.utility.DateFormats;

public final class DrivingAlert extends DutyAlert implements AlertInfo {



    @Override
    public final String getCode() {
        String result=null;
        if (this.deadline != null) {
            // Built on every call but only used in the overtime branch.
            DutyCalcEngine oDutyCalcEngine = new DutyCalcEngine();

            // Before the deadline the message shows the time of day only, with detail inserted
            // when it is non-empty.
            if (DateFormats.getCurrentDateTime().compareTo(this.deadline) < 0) {
                if (!detail.isEmpty())
                    result = String.format(SessionState.getString(R.string.drivingalertmsg_remainingtime_wtih_reg_description), DateFormats.timeFormat.format(this.deadline), detail, this.getRegDescription() != null ? this.getRegDescription(): "");
                else
                    result = String.format(SessionState.getString(R.string.drivingalertmsg_remainingtime), DateFormats.timeFormat.format(this.deadline), this.getRegDescription() != null ? this.getRegDescription() : "");
            } else {
                DutySummary oDutySummary = oDutyCalcEngine.getExemptSummary();
                // An exempt current log whose exempt summary reports zero or negative exempt time
                // gets the exempt overtime message with the summary's description instead of the
                // driving one.
                boolean isExemptLogWithNoExemptTime =
                        SessionState.getInstance().currentLog.isExemptLog() && oDutySummary.getExemptTime() <=0;
                if (isExemptLogWithNoExemptTime) {
                    result = String.format(SessionState.getString(R.string.exemptdutyalertmsg_overtime), oDutySummary.getDescription());
                }
                else {
                    if (!detail.isEmpty())
                        result = String.format(SessionState.getString(R.string.drivingalertmsg_overtime_with_reg_description), detail, this.getRegDescription() != null ? this.getRegDescription() : "");
                    else
                        result = String.format(SessionState.getString(R.string.drivingalertmsg_overtime), this.getRegDescription() != null ? this.getRegDescription() : "");
                }
            }
        }
        // Stays null when no deadline is set.
        return result;

    }

    @Override
    public final AlertType getMode() {
        return AlertType.StandardDriving;
    }

};
