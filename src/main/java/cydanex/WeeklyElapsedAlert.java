/*
 * Builds the one-shot weekly elapsed-time alert. Unlike its siblings it ignores detail and uses
 * the single remaining-time string with the deadline's date and time and the regulation
 * description.
 */
package cydanex;

import com.milafen.kmbapi.R;

import alerting.AlertInfo;
import app.rules.AlertType;
import app.state.SessionState;
import com.milafen.kmbapi.controller.utility.DateFormats;

public final class WeeklyElapsedAlert extends TimedAlert implements AlertInfo {


    @Override
    public final String getCode() {
        String result=null;
        if ( this.deadline != null &&  DateFormats.getCurrentDateTime().compareTo(this.deadline) < 0){
            result = String.format(SessionState.getString(R.string.canadian_weekly_elapsed_alertmsg_remainingtime),
                    DateFormats.dateTimeFormat.format(this.deadline), this.getRegDescription() != null ? this.getRegDescription(): "");
            // Marking shown makes TimedAlert's next updateLevel clear the level and the deadline.
            this.markShown();
        }
        return result;
    }



    @Override
    public final AlertType getMode() {
        return AlertType.WeeklyElapsed;
    }
}
