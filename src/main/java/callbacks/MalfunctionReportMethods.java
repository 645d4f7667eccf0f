package callbacks;

import app.eld.mandate.EldMalfunctionSubmitter;

/** What the malfunction report form reads from its screen. */
public interface MalfunctionReportMethods {
    EldMalfunctionSubmitter getController();

    /** Whether the screen's intent lets the report go ahead. */
    boolean processIntent();

    /** Whether the form starts with the location of the current log's last event. */
    boolean shouldPrefillLocation();
}
