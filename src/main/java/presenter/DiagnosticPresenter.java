package presenter;

import com.milafen.kmb.fragments.AdminMalfunctionAndDataDiagnosticFrag;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.logs.LogSession;
import app.rules.ComplianceType;
import app.rules.DataDiagnostic;
import app.rules.ValueProvider;
import app.state.SessionState;

/**
 * The admin malfunction and data diagnostic screen's actions: a malfunction (ComplianceType) or a
 * data diagnostic (DataDiagnostic) is set or cleared on the current log by the ELD event the
 * mandate controller records for it (malfunction logged 1 / cleared 2, diagnostic logged 3 /
 * cleared 4); the screen's list of active ones is then refreshed.
 */
public final class DiagnosticPresenter {
    public final AdminMalfunctionAndDataDiagnosticFrag fragment;

    public DiagnosticPresenter(AdminMalfunctionAndDataDiagnosticFrag fragment) {
        this.fragment = fragment;
    }

    public EmployeeLogEldMandateController getController() {
        return ((AppContext) AppContext.getInstance()).getEmployeeLogEldMandateController();
    }

    /** Sets the item: it is recorded as active unless it already is. Null or NONE does nothing. */
    public void showDiagnostic(ValueProvider item) {
        if (item == null || item == ComplianceType.NONE || item == DataDiagnostic.NONE || isActive(item)) {
            return;
        }
        EmployeeLog log = SessionState.getInstance().currentLog;
        Date now = DateFormats.getCurrentTime();
        if (item instanceof ComplianceType) {
            getController().saveStatusChangeType1(log, now, (ComplianceType) item);
        } else {
            getController().createDataDiagnosticEvent(log, now, (DataDiagnostic) item, 0L);
        }
        fragment.showActiveItems();
    }

    /** Clears the item when it is active. Null or NONE does nothing. */
    public void handleClearClick(ValueProvider item) {
        if (item == null || !isActive(item)) {
            return;
        }
        EmployeeLog log = SessionState.getInstance().currentLog;
        Date now = DateFormats.getCurrentTime();
        if (item instanceof ComplianceType) {
            getController().saveStatusChangeType2(log, now, (ComplianceType) item);
        } else {
            getController().createDataDiagnosticClearedEvent(log, now, (DataDiagnostic) item, 0L);
        }
        fragment.showActiveItems();
    }

    public boolean isActive(ValueProvider item) {
        if (item instanceof ComplianceType) {
            return getActiveMalfunctions().contains(item);
        }
        return getActiveDiagnostics().contains(item);
    }

    public Set<ComplianceType> getActiveMalfunctions() {
        LogSession session = SessionState.getInstance().getCurrentUser();
        EmployeeLog log = SessionState.getInstance().currentLog;
        if (session == null || log == null) {
            return new HashSet<>();
        }
        return getController().getActiveMalfunctions(log, session);
    }

    public Set<DataDiagnostic> getActiveDiagnostics() {
        LogSession session = SessionState.getInstance().getCurrentUser();
        EmployeeLog log = SessionState.getInstance().currentLog;
        if (session == null || log == null) {
            return new HashSet<>();
        }
        return getController().getActiveDiagnostics(null, log, session);
    }
    /** The event type the admin screen is narrowed to; null shows every type. */
    public events.EventType eventTypeFilter;

    public void filterByEventType(events.EventType type) {
        eventTypeFilter = type;
        fragment.showActiveItems();
    }
}
