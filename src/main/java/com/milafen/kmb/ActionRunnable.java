/*
 * Runs one of several actions chosen by an int type code and target pair: an ELD factory reset
 * request, cancelling Bluetooth device discovery, login validation for two screens, or a generic
 * failable task. The work runs on the calling thread, and results that touch the screen are posted
 * back through runOnUiThread.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.content.res.Resources;

import com.milafen.kmb.share.LoginValidator;

import app.eld.mandate.AppContext;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.EobrReader;
import app.viewmodel.LoginStateViewModel;
import app.viewmodel.SyncProgressViewModel;

import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableRunnable;

public final class ActionRunnable implements Runnable {
    /**
     * Picks the branch in run. The target must be the matching class for that code: AdminResetEld,
     * DeviceDiscovery, Logout or RodsBorder for codes 0 to 3, and a FailableRunnable for any other
     * value.
     */
    public final int type;
    public final Object target;

    @Override
    public final void run() {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                AdminResetEld adminResetEld = (AdminResetEld) obj;
                adminResetEld.getClass();
                EobrReader.getInstance().getClass();
                // The returned flag tells whether the reset request started.
                // FactoryResetResultRunnable shows that outcome on the UI thread.
                boolean resetStarted = EobrReader.instance.requestFactoryReset();
                adminResetEld.runOnUiThread(new FactoryResetResultRunnable(adminResetEld, resetStarted));
                return;
            case 1:
                DeviceDiscovery deviceDiscovery = (DeviceDiscovery) obj;
                // The pending selection is cleared before the adapter's discovery is cancelled.
                deviceDiscovery.setPendingSelection(false);
                deviceDiscovery.getBluetoothAdapter().cancelDiscovery();
                return;
            case 2:
                Logout logout = (Logout) obj;
                SyncProgressViewModel syncProgressViewModel = logout.viewModel;
                Intent intent = logout.getIntent();
                Resources resources = logout.getResources();
                // The controller and the settings holder are created lazily on first use and kept
                // on the Logout activity for later runs.
                if (logout.logEntryController == null) {
                    logout.logEntryController = new LogEntryController();
                }
                LogEntryController logEntryController = logout.logEntryController;
                if (logout.stateHolder == null) {
                    logout.stateHolder = ((AppContext) AppContext.getInstance()).getMandateController();
                }
                EmployeeLogEldMandateController settingsController = logout.stateHolder;
                LoginValidator loginValidator = new LoginValidator(intent, resources, logEntryController, settingsController);
                // isRunning becomes true only when the activity is not finishing and the validator
                // accepts the intent, resources and controllers. SwitchRunnable with code 2 then
                // reacts on the UI thread.
                syncProgressViewModel.isRunning = logout.isFinishing() || !loginValidator.isValid() ? false : true;
                logout.runOnUiThread(new SwitchRunnable(logout, 2));
                return;
            case 3:
                RodsBorder rodsBorder = (RodsBorder) obj;
                LoginStateViewModel loginStateViewModel = rodsBorder.viewModel;
                Intent borderIntent = rodsBorder.getIntent();
                Resources borderResources = rodsBorder.getResources();
                LogEntryController borderController = (LogEntryController) rodsBorder.getController();
                EmployeeLogEldMandateController rodsSettings = rodsBorder.getRodsSettings();
                LoginValidator borderValidator = new LoginValidator(borderIntent, borderResources, borderController, rodsSettings);
                // Same rule as the logout branch, but the result is stored in isSyncing and
                // followed by SwitchRunnable with code 3.
                loginStateViewModel.isSyncing = rodsBorder.isFinishing() || !borderValidator.isValid() ? false : true;
                rodsBorder.runOnUiThread(new SwitchRunnable(rodsBorder, 3));
                return;
            default:
                // Failable.run rethrows any checked exception from the runnable as an unchecked
                // one.
                Failable.run((FailableRunnable) obj);
                return;
        }
    }

    public ActionRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }
}
