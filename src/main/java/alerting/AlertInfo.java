package alerting;

import app.rules.AlertType;

/** A duty-limit alert as the notice code sees it: the message to show and the kind of limit. */
public interface AlertInfo {
    String getCode();

    AlertType getMode();
}
