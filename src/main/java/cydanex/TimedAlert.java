/*
 * Turns the base level ladder into a single notice that comes at half-hour at the earliest and is
 * gone once shown or due.
 */
package cydanex;

import app.rules.AlertLevel;

public abstract class TimedAlert extends DutyAlert {

    @Override
    public final void updateLevel(long millisecondsUntilOneHourWarning) {

        super.updateLevel(millisecondsUntilOneHourWarning);

        // shownAt is cleared only by reset, so until then every update also wipes any new
        // deadline.
        if (shownAt != null) {
            level = AlertLevel.None;
            deadline = null;
        } else {
            if (level == AlertLevel.TwoHour || level == AlertLevel.OneHour) {
                level = AlertLevel.HalfHour;
            }
            if (level == AlertLevel.ZeroHour) {
                reset();
            }
        }
    }
}
