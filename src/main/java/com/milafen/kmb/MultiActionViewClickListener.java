/*
 * Shares one View.OnClickListener class among many admin and log screens: the stored action number
 * picks a branch and the stored target is cast to that branch's screen or fragment type. Most
 * branches just forward to a listener or an actions object on the fragment. Three do more work:
 * running typed SQL and reporting the outcome, checking a password, and asking for a location
 * before a malfunction report. The default branch opens the add-team-driver screen.
 */
package com.milafen.kmb;

import android.database.Cursor;
import android.view.View;

import app.eld.mandate.LogEntryController;
import app.data.dao.DatabaseQueryExecutor;
import app.data.compliance.EmployeeLogDataProxy;
import app.data.compliance.Repository;
import app.ui.listeners.MalfunctionReportCallback;
import app.state.SessionState;

import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.fragments.ConsoleDumpFrag;
import com.milafen.kmb.fragments.DownloadLogsFrag;
import com.milafen.kmb.fragments.EldEventEditFrag;
import com.milafen.kmb.fragments.MalfunctionReportToFleetAdminFrag;
import com.milafen.kmb.fragments.RequestLogsFrag;
import com.milafen.kmb.fragments.RodsEntryFrag;
import com.milafen.kmb.fragments.TeamDriverNextStepFrag;
import com.milafen.kmb.fragments.ViewLogRemarksEditFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbui.R;

public final class MultiActionViewClickListener implements View.OnClickListener {
    /**
     * Values 0 to 12 have their own cases, and anything else opens TeamDriverAddDriver.
     */
    public final int actionId;
    public final Object target;

    @Override
    public final void onClick(View view) {
        boolean z = false;
        switch (this.actionId) {
            case 0:
                AdminExecuteDatabaseQuery adminExecuteDatabaseQuery = (AdminExecuteDatabaseQuery) this.target;
                adminExecuteDatabaseQuery.getClass();
                Repository databaseQueryExecutor = new DatabaseQueryExecutor(SessionState.getInstance().getCurrentUser());
                String obj = adminExecuteDatabaseQuery.binding.input.getText().toString();
                databaseQueryExecutor.openDatabase();
                String str = null;
                Cursor cursor;
                try {
                    // lastError is cleared before each run so an earlier failure is not reported
                    // again for this query.
                    databaseQueryExecutor.lastError = null;
                    cursor = databaseQueryExecutor.database.rawQuery(obj, new String[0]);
                    try {
                        // On Android a query cursor runs its SQL when it is first moved, so
                        // moveToFirst is where errors in the typed text appear. If it fails, the
                        // cursor is closed before the exception reaches the outer handler.
                        cursor.moveToFirst();
                    } catch (RuntimeException re) {
                        cursor.close();
                        throw re;
                    }
                } catch (Exception e) {
                    // Any failure is logged and kept in lastError, and a null cursor stops the
                    // close below from running.
                    ErrorLogger.log((String) null, e);
                    e.printStackTrace();
                    databaseQueryExecutor.lastError = e;
                    cursor = null;
                }
                if (cursor != null) {
                    cursor.close();
                }
                EmployeeLogDataProxy.updateCompliance(databaseQueryExecutor.lastError);
                Throwable th = databaseQueryExecutor.lastError;
                if (th != null) {
                    str = th.getMessage();
                }
                // No stored error shows the success text; otherwise the exception message is
                // appended after "Reason:".
                adminExecuteDatabaseQuery.showMessageDialog(adminExecuteDatabaseQuery, str == null ? "Query executed successfully!" : "Query did not execute successfully.\n\nReason:\n".concat(str));
                return;
            case 1:
                DeviceDiscovery deviceDiscovery = (DeviceDiscovery) this.target;
                deviceDiscovery.showConfirmDialog(deviceDiscovery, R.string.alertwiredconnectiontitle, deviceDiscovery.getResources().getString(R.string.alertwiredconnectionmessage), new UsbDiscoveryDialogListener(deviceDiscovery));
                return;
            case 2:
                Password password = (Password) this.target;
                // Only an exact, case-sensitive match passes. The screen then puts isAuthenticated
                // in its intent, returns -1 (RESULT_OK) and closes; any other input keeps it open
                // with a mismatch message.
                if (password.binding.passwordInput.getText().toString().compareTo(((LogEntryController) password.getController()).getCurrentUser().driver.passwordHash) == 0) {
                    z = true;
                }
                if (z) {
                    password.getIntent().putExtra("isAuthenticated", z);
                    password.setResult(-1, password.getIntent());
                    password.finish();
                    return;
                }
                password.showMessageDialog(password, password.getString(R.string.msgconfirmationpassworddoesnotmatch));
                return;
            case 3:
                ((AdminFrag) this.target).actions.onAdminOption();
                return;
            case 4:
                ((AdminLogSubmissionFrag) this.target).adminLogActions.onSubmitLogs();
                return;
            case 5:
                ConsoleDumpFrag consoleDumpFrag = (ConsoleDumpFrag) this.target;
                // Opens the picker for the end-time button only.
                consoleDumpFrag.showTimePicker(consoleDumpFrag.endTimeButton);
                return;
            case 6:
                ((DownloadLogsFrag) this.target).actions.startDownload();
                return;
            case 7:
                EldEventEditFrag eldEventEditFrag = (EldEventEditFrag) this.target;
                ((EldEventEdit) eldEventEditFrag.getActivity()).finish();
                return;
            case 8:
                MalfunctionReportToFleetAdminFrag malfunctionReportToFleetAdminFrag = (MalfunctionReportToFleetAdminFrag) this.target;
                // The report step runs only when the location helper calls back, not in this
                // click.
                malfunctionReportToFleetAdminFrag.actualLocationHelper.requestLocation(new MalfunctionReportCallback(malfunctionReportToFleetAdminFrag));
                return;
            case 9:
                ((RequestLogsFrag) this.target).actions.submitRequest();
                return;
            case 10:
                ((RodsEntryFrag) this.target).navigationListener.onRoadsideInspection();
                return;
            case 11:
                ((TeamDriverNextStepFrag) this.target).listener.goToLogin();
                return;
            case 12:
                ((ViewLogRemarksEditFrag) this.target).remarksListener.saveRemark();
                return;
            default:
                BaseActivity baseActivity = (BaseActivity) this.target;
                baseActivity.launchActivity((Class<?>) TeamDriverAddDriver.class);
                return;
        }
    }

    public MultiActionViewClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }
}
