/*
 * Tracks whether device storage is low and keeps the data-recording malfunction in step with it.
 * The constructor reads the current state, registers one receiver for the low and OK broadcasts,
 * and syncs immediately. Each broadcast updates storageLow and syncs again.
 */
package realtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.rules.ComplianceType;
import app.state.SessionState;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;

public final class StorageStateMonitor {
    public final EmployeeLogEldMandateController complianceController;
    public boolean storageLow;

    public StorageStateMonitor() {
        BroadcastReceiver storageReceiver = new StorageReceiver();
        Context context = SessionState.appContext;
        this.complianceController = ((AppContext) AppContext.getInstance()).getEldMandateController();
        // Registering a null receiver returns the current sticky low-storage intent, so a non-null
        // result means storage is low now.
        this.storageLow = context.registerReceiver(null, new IntentFilter("android.intent.action.DEVICE_STORAGE_LOW")) != null;
        context.registerReceiver(storageReceiver, new IntentFilter("android.intent.action.DEVICE_STORAGE_LOW"));
        context.registerReceiver(storageReceiver, new IntentFilter("android.intent.action.DEVICE_STORAGE_OK"));
        syncDataRecording();
    }

    public final void syncDataRecording() {
        try {
            // Low storage records a malfunction at the current date if none exists; otherwise
            // events are refreshed. Errors are only logged.
            if (this.storageLow) {
                this.complianceController.recordMalfunctionIfAbsent(DateFormats.getCurrentDate(), ComplianceType.DATA_RECORDING_COMPLIANCE);
            } else {
                this.complianceController.refreshEvents(DateFormats.getCurrentDate(), ComplianceType.DATA_RECORDING_COMPLIANCE);
            }
        } catch (Throwable th) {
            ErrorLogger.logException(null, th);
        }
    }

    private class StorageReceiver extends BroadcastReceiver {
        private StorageReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Other actions leave the flag unchanged but still trigger a sync.
            if (intent.getAction().equals("android.intent.action.DEVICE_STORAGE_LOW")) {
                StorageStateMonitor.this.storageLow = true;
            } else if (intent.getAction().equals("android.intent.action.DEVICE_STORAGE_OK")) {
                StorageStateMonitor.this.storageLow = false;
            }
            StorageStateMonitor.this.syncDataRecording();
        }
    }
}
