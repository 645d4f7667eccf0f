/*
 * Contract for an alert profile: a code, a mode, a registration description, an alert level, a
 * deadline and a warning time, which callers can read, set, advance, update or reset.
 */
package app.datastore;

import app.rules.AlertLevel;
import app.rules.AlertType;

import java.util.Date;

public interface DriverProfile {
    void advanceLevel();

    String getCode();

    Date getDeadline();

    AlertType getMode();

    String getRegDescription();

    AlertLevel getLevel();

    Date getWarningTime();

    boolean isTriggered();

    void updateLevel(long millisecondsUntilOneHourWarning);

    void reset();

    void setDeadline(Date date);

    void setDetail(String detail);

    void setLevel(AlertLevel alertLevel);

    void setRegDescription(String regDescription);
}
