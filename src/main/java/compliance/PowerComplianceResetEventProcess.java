package compliance;

import app.eld.EobrReader;

/** Replays the device's power compliance reset events (read by HistoryReadThread through eobrReader). */
public final class PowerComplianceResetEventProcess {

    public final EobrReader eobrReader;

    public PowerComplianceResetEventProcess(EobrReader eobrReader) {
        this.eobrReader = eobrReader;
    }
}
