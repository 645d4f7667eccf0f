/*
 * Serves one of two roles, chosen at construction. With mode 1 it is a blocking FIFO queue of
 * QueueEntry items linked through their next field; with any other mode it holds a log tag and a
 * storage monitor and clears device-dependent faults. The two fields change meaning with the role,
 * so the queue methods need a mode-1 instance. The clear methods cast tagOrHead to String and so
 * need another mode. getInstance lazily builds one shared instance in the second role.
 */
package app.recovery;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;

import logging.Logger;
import app.logs.LogSession;
import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import queue.QueueEntry;
import realtime.RealtimeManager;
import realtime.StorageStateMonitor;
import app.rules.ComplianceType;
import app.rules.DataDiagnostic;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import java.util.Date;
import java.util.LinkedList;

public final class DiagnosticsManager {


    public static DiagnosticsManager instance;

    public static DiagnosticsManager getInstance() {
        if (instance == null) {
            instance = new DiagnosticsManager(0);
        }

        return instance;
    }

    // the log tag, or the first queued entry when built with mode 1
    public Object tagOrHead;
    // the storage monitor, or the last queued entry when built with mode 1
    public Object monitorOrTail;

    public DiagnosticsManager(int mode) {
        if (mode != 1) {
            tagOrHead = DiagnosticsManager.class.getSimpleName();
            monitorOrTail = new StorageStateMonitor();
        }
    }

    /**
     * Appends at the tail and wakes waiters. Example: on an empty queue, enqueue A makes A both
     * head and tail; enqueue B then sets A.next to B and the tail to B.
     */
    public final synchronized void enqueue(QueueEntry entry) {
        QueueEntry tail = (QueueEntry) monitorOrTail;
        if (tail != null) {
            tail.next = entry;
            monitorOrTail = entry;
        } else {
            if ((QueueEntry) tagOrHead != null) {
                throw new IllegalStateException("Head present, but no tail");
            }
            monitorOrTail = entry;
            tagOrHead = entry;
        }

        notifyAll();
    }

    /**
     * Returns null when empty. Removing the last entry also clears the tail, so the next enqueue
     * starts a fresh list.
     */
    public final synchronized QueueEntry poll() {
        QueueEntry entry = (QueueEntry) tagOrHead;

        if (entry == null) {
            return entry;
        }

        tagOrHead = entry.next;

        if (tagOrHead == null) {
            monitorOrTail = null;
        }

        return entry;
    }

    /**
     * Waits at most one second, once, for an entry, then polls, so it can still return null.
     */
    public final synchronized QueueEntry take() throws InterruptedException {
        if ((QueueEntry) tagOrHead == null) {
            wait(1000);
        }

        return poll();
    }

    /**
     * Clears each device-dependent compliance type for the current date separately, so a failure
     * on one is logged and the rest still run. Then every realtime process with a device-dependent
     * type is reinitialized.
     */
    public final void clearEobrMalfunctions(String logMessage) {
        Logger.info((String) tagOrHead, "Clearing eobr dependent malfunctions after disconnection");
        for (ComplianceType ct : ComplianceType.values()) {
            if (!ct.eobrDependent) {
                continue;
            }

            try {
                ((AppContext) AppContext.getInstance()).getLogController().updateMalfunctionForLogs(
                        DateFormats.getCurrentDate(), ct, logMessage, true);

            } catch (Throwable t) {
                Logger.error((String) tagOrHead, t, "Error clearing eobr dependent malfunctions");
            }
        }

        LinkedList<RealtimeProcess> realtimeProcesses =
                RealtimeManager.getInstance().realtimeProcesses;
        for (RealtimeProcess rp : realtimeProcesses) {
            if (rp.getComplianceType().eobrDependent) {
                rp.init();
            }
        }
    }

    public final void clearEldMandateDiagnostics() {
        Logger.info((String) tagOrHead, "Eld Mandate data diagnostics clearing after disconnection");
        // The try wraps the loop over all user sessions. A throw for one session skips the
        // remaining sessions for that diagnostic, but the next diagnostic still runs.
        for (DataDiagnostic dd : DataDiagnostic.values()) {
            if (!dd.eobrDependent) {
                continue;
            }
            try {
                EmployeeLogEldMandateController logController = ((AppContext) AppContext.getInstance()).getLogController();
                Date today = DateFormats.getCurrentDate();

                for (LogSession logSession : SessionState.getInstance().users) {
                    EmployeeLog logForToday = logController.loadLog(logSession, today);
                    if (EmployeeLogEldMandateController.isLastEventOfType3(dd, DateFormats.getCurrentTimestamp())) {
                        logController.createDataDiagnosticClearedEvent(logForToday, ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate(), dd, 0L);
                    }
                }
            } catch (Throwable t) {
                Logger.error((String) tagOrHead, t, "Error clearing eobr dependent data diagnostics");
            }
        }
    }

}
