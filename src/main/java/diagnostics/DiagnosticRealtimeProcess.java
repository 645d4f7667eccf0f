/*
 * Turns incoming device events into engine-synchronization diagnostic records by edge detection.
 * init must run first to fetch the mandate controller. onPacket then compares each event's fault
 * flags with the remembered state and writes a created or cleared event only when the two differ.
 */
package diagnostics;

import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eventlog.DutyEvent;
import app.eventlog.MalfunctionFault;
import app.recovery.RealtimeProcess;
import app.rules.ComplianceType;
import app.rules.DataDiagnostic;
import app.state.SessionState;

import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;

/**
 * The engine-synchronization data diagnostic in real time: the device's code 23 events carry the
 * VSS/odometer fault flags; the diagnostic is created when a fault appears and cleared when the
 * faults are gone (the malfunction after a long fault is EngineSyncRealtimeProcess's).
 */
public final class DiagnosticRealtimeProcess implements RealtimeProcess {
    public EmployeeLogEldMandateController complianceController;
    /**
     * The last fault state written. It starts false, so a first event without a fault writes
     * nothing.
     */
    public boolean diagnosticActive;

    @Override
    public final ComplianceType getComplianceType() {
        return ComplianceType.NONE;
    }

    @Override
    public final void init() {
        this.complianceController = ((AppContext) AppContext.getInstance()).getEldMandateController();
    }

    @Override
    public final void onPacket(DutyEvent dutyEvent) {
        EmployeeLog log = SessionState.getInstance().currentLog;
        // Returns before diagnosticActive changes, so events seen without a controller or log are
        // not remembered.
        if (dutyEvent.eventType != 23 || this.complianceController == null || log == null) {
            return;
        }
        boolean fault = dutyEvent.hasFault(MalfunctionFault.VSS_FAULT) || dutyEvent.hasFault(MalfunctionFault.ODO_FAULT);
        // If the state matches the last one written, a repeated fault or repeated all-clear adds
        // no duplicate record.
        if (fault == this.diagnosticActive) {
            return;
        }
        // The state is set before the write, so a write that throws is only logged and is not
        // retried on the next event.
        this.diagnosticActive = fault;
        try {
            if (fault) {
                this.complianceController.createDataDiagnosticEvent(log, dutyEvent.getTimestamp(), DataDiagnostic.ENGINE_SYNCHRONIZATION, 0);
            } else {
                this.complianceController.createDataDiagnosticClearedEvent(log, dutyEvent.getTimestamp(), DataDiagnostic.ENGINE_SYNCHRONIZATION, 0);
            }
        } catch (Throwable th) {
            ErrorLogger.logException(null, th);
        }
    }

    @Override
    public final void post() {
    }
}
