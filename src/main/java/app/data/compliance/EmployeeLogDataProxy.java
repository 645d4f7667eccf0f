/*
 * Runs each repository read and write through the superclass, then passes the stored lastError to
 * updateCompliance, which drives a data-recording compliance state shared by every subclass. A
 * failed call while INACTIVE records a type-1 status change on the session's current log and moves
 * to ACTIVE. A successful call while ACTIVE records a type-2 change and moves back to INACTIVE.
 * The state is DISABLED while a change is recorded, so any updateCompliance call made meanwhile
 * returns at once.
 */
package app.data.compliance;

import android.content.ContentValues;

import app.eld.mandate.ComplianceService;
import app.rules.ComplianceType;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.ProxyBase;

import java.util.ArrayList;
import java.util.Date;

public abstract class EmployeeLogDataProxy<T extends ProxyBase> extends Repository<T> {
    /**
     * Static, so one state covers every proxy instance; it starts INACTIVE.
     */
    public static ComplianceState currentState = ComplianceState.INACTIVE;

    // Switches the data recording compliance state when a database call fails
    // while inactive, or succeeds again while active.
    public static void updateCompliance(Exception exception) {
        boolean noError = exception == null;
        // Returns early when DISABLED, on success while not ACTIVE, on failure while already
        // ACTIVE, or when no user is signed in. Only the two transitions reach the code below.
        if ((currentState == ComplianceState.DISABLED) || ((noError && (currentState != ComplianceState.ACTIVE)) || ((!noError && (currentState == ComplianceState.ACTIVE)) || SessionState.getInstance().getCurrentUser() == null))) {
            return;
        }
        EmployeeLog currentLog = SessionState.getInstance().currentLog;
        // Without a current log nothing is recorded and the state stays as it was.
        if (currentLog != null) {
            currentState = ComplianceState.DISABLED;
            ComplianceService controller = SessionState.getInstance().getComplianceService();
            Date currentTime = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate();
            if (noError) {
                try {
                    controller.saveStatusChangeType2(currentLog, currentTime, ComplianceType.DATA_RECORDING_COMPLIANCE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                currentState = EmployeeLogDataProxy.ComplianceState.INACTIVE;
            } else {
                try {
                    controller.saveStatusChangeType1(currentLog, currentTime, ComplianceType.DATA_RECORDING_COMPLIANCE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                currentState = EmployeeLogDataProxy.ComplianceState.ACTIVE;
            }
        }
    }

    public EmployeeLogDataProxy(Class<T> type) {
        super(type);
    }

    @Override
    public void save(T item) {
        // The superclass call must come first, because lastError is read only after it finishes.
        super.save(item);
        updateCompliance(lastError);
    }

    @Override
    public final ArrayList<T> fetchList(String whereClause, String[] whereArgs) {
        ArrayList<T> result = super.fetchList(whereClause, whereArgs);
        updateCompliance(lastError);
        return result;
    }

    @Override
    public final T fetchOne(String whereClause, String[] whereArgs) {
        T result = super.fetchOne(whereClause, whereArgs);
        updateCompliance(lastError);
        return result;
    }

    @Override
    public final void insertValues(T item, ContentValues values, String whereClause) {
        super.insertValues(item, values, whereClause);
        updateCompliance(lastError);
    }

    @Override
    public final void execute(String whereClause, String[] whereArgs) {
        super.execute(whereClause, whereArgs);
        updateCompliance(lastError);
    }

    @Override
    public final void updateValues(T item, ContentValues values, String whereClause) {
        super.updateValues(item, values, whereClause);
        updateCompliance(lastError);
    }

    @Override
    public final int deleteWhere(String whereClause, String[] whereArgs) {
        int result = super.deleteWhere(whereClause, whereArgs);
        updateCompliance(lastError);
        return result;
    }

    /**
     * DISABLED is held while a status change is being recorded.
     */
    public enum ComplianceState {
        ACTIVE,
        INACTIVE,
        DISABLED
    }
}
