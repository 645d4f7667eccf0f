/*
 * Builds the one-shot log-day duty alert. It reuses the on-duty driving resource strings and
 * differs from the daily alert only in the AlertType it reports, so only getMode distinguishes the
 * two.
 */
package cydanex;

import com.milafen.kmbapi.R;

import alerting.AlertInfo;
import app.rules.AlertType;
import app.state.SessionState;
import com.milafen.kmbapi.controller.utility.DateFormats;

public final class LogDayDutyAlert extends TimedAlert implements AlertInfo {


    @Override
     public final String getCode(){
        String result=null;
        // Produces text only while the deadline is still ahead, and then marks the alert shown so
        // TimedAlert clears it on the next level update.
        if ( this.deadline != null &&  DateFormats.getCurrentDateTime().compareTo(this.deadline) < 0){
            if (!detail.isEmpty())
                result = String.format(SessionState.getString(R.string.canadian_onduty_driving_alertmsg_remainingtime_with_reg_description), DateFormats.dateTimeFormat.format(this.deadline), detail, this.getRegDescription() != null ? this.getRegDescription(): "");
            else
                result = String.format(SessionState.getString(R.string.canadian_onduty_driving_alertmsg_remainingtime),DateFormats.dateTimeFormat.format(this.deadline), this.getRegDescription() != null ? this.getRegDescription(): "");
            this.markShown();
        }
        return result;
    }

    @Override
    public final AlertType getMode(){
        return AlertType.LogDayDuty;
    }
}
