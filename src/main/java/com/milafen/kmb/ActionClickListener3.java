/*
 * Routes a button click to one of eight screens, chosen by an int type code that is fixed at
 * construction along with the target object the click acts on. Most codes just forward to a method
 * or listener of the target. Code 2 validates the duty-status form, saves the current log, records
 * the new duty-status event and then picks the next step. Code 3 validates a message draft before
 * sending it.
 */
package com.milafen.kmb;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.milafen.kmb.fragments.ComposeMessageFrag;
import com.milafen.kmb.fragments.DeviceDiscoverySelraLinFrag;
import com.milafen.kmb.fragments.FuelPurchaseTypeFrag;
import com.milafen.kmb.fragments.RoadsideInspectionFrag;
import com.milafen.kmb.fragments.TeamDriverAddDriverFrag;
import com.milafen.kmb.fragments.UploadDiagnosticsFrag;
import com.milafen.kmb.share.ShowOmittedDataDialogRunnable;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbui.R;

import app.eld.mandate.LogEntryController;
import app.eld.mandate.TeamDrivingController;
import app.datastore.EmployeeLogService;
import events.DriverProvision;
import app.rules.BusEvent;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.logs.ProcessingException;
import app.state.SessionState;

import java.util.Date;

public final class ActionClickListener3 implements View.OnClickListener {
    /**
     * Selects the branch in onClick. It must match the runtime type of target, or the cast in that
     * branch throws ClassCastException.
     */
    public final int type;
    public final Object target;

    public ActionClickListener3(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        Object obj = this.target;
        // 0 is Login, 1 MissingLogs, 2 SelectDutyStatus, 3 ComposeMessageFrag, 4
        // DeviceDiscoverySelraLinFrag, 5 FuelPurchaseTypeFrag, 6 RoadsideInspectionFrag and 7
        // TeamDriverAddDriverFrag; any other value is treated as UploadDiagnosticsFrag.
        switch (i) {
            case 0:
                Login login = (Login) obj;
                int loginMode = Login.loginMode;
                login.performLogin();
                return;
            case 1:
                MissingLogs missingLogs = (MissingLogs) obj;
                missingLogs.navigateNext();
                return;
            case 2:
                SelectDutyStatus selectDutyStatus = (SelectDutyStatus) obj;
                int dutyStatusDefault = SelectDutyStatus.defaultValue;
                // The submit button is disabled first and re-enabled on every validation failure
                // below, so it stays disabled only on the paths that go on to save the status.
                selectDutyStatus.findViewById(R.id.btnsubmitstatus).setEnabled(false);
                // When no status was chosen, it defaults to a BusEvent with code 4. Code 4 is the
                // value that selects the on-duty description further down.
                if (selectDutyStatus.dutyStatusState == null) {
                    selectDutyStatus.dutyStatusState = new BusEvent(4);
                }
                BusEvent dutyStatusState = selectDutyStatus.dutyStatusState;
                // A shown annotation needs at least 4 characters
                // after trimming, so "  abc " (3 after trim) fails and "ab c" passes.
                if (selectDutyStatus.binding.annotationOffDutyLayout.getVisibility() != View.VISIBLE || selectDutyStatus.binding.txtAnnotationOffDuty.getText().toString().trim().length() >= 4) {
                    selectDutyStatus.hideRequiredDriversAnnotation();
                    // The on-duty annotation follows the same rule as the off-duty one. If either
                    // fails, the required-annotation hint is shown and the click ends with the
                    // button enabled again.
                    if (selectDutyStatus.binding.annotationOnDutyLayout.getVisibility() != View.VISIBLE || selectDutyStatus.binding.txtAnnotationOnDuty.getText().toString().trim().length() >= 4) {
                        selectDutyStatus.hideRequiredDriversAnnotation();
                        // A visible actual location needs at least 5 characters after trimming. "
                        // Ohio " (4) shows the HTML-formatted error and re-enables the button,
                        // while "Akron" (5) goes on to save.
                        if (selectDutyStatus.binding.tvActualLocation.getVisibility() == View.VISIBLE && selectDutyStatus.binding.tvActualLocation.getText().toString().trim().length() < 5) {
                            selectDutyStatus.binding.txtError.setText(Html.fromHtml(selectDutyStatus.getResources().getString(R.string.msgactuallocationminimumlengtherror)));
                            selectDutyStatus.binding.txtError.setVisibility(View.VISIBLE);
                            selectDutyStatus.findViewById(R.id.btnsubmitstatus).setEnabled(true);
                        } else {
                            selectDutyStatus.hideRequiredDriversAnnotation();
                            LogEntryController dataManager = selectDutyStatus.getDataManager();
                            Date date = dataManager.getCurrentClockHomeTerminalTime();
                            DriverProvision driverProvision = null;
                            // Only the first checked switch, in the order personal conveyance,
                            // hyrail, yard move, non-regulated, sets its session flag and
                            // provision. If none is checked, the provision passed to addLogEvent
                            // stays null.
                            if (selectDutyStatus.binding.switchAuthorizePersonalConveyance.isChecked()) {
                                SessionState.getInstance().setPersonalConveyanceEnabled(true);
                                driverProvision = DriverProvision.PersonalConveyance;
                            } else if (selectDutyStatus.binding.switchHyrail.isChecked()) {
                                SessionState.getInstance().getCurrentUser().clock.hyrailEnabled = true;
                                driverProvision = DriverProvision.Hyrail;
                            } else if (selectDutyStatus.binding.switchYardmove.isChecked()) {
                                SessionState.getInstance().setYardMoveEnabled(true);
                                driverProvision = DriverProvision.YardMove;
                            } else if (selectDutyStatus.binding.switchNonreg.isChecked()) {
                                SessionState.getInstance().getCurrentUser().clock.nonRegulatedEnabled = true;
                                driverProvision = DriverProvision.NonRegulated;
                            }
                            // Codes 4 and 1 pick the on-duty or off-duty description from the view
                            // model. Any other code, or an empty description, passes null; for
                            // example, code 1 with an empty off-duty description gives null.
                            String str = dutyStatusState.code == 4 ? selectDutyStatus.viewModel.onDutyDescription : dutyStatusState.code == 1 ? selectDutyStatus.viewModel.offDutyDescription : null;
                            if (TextUtils.isEmpty(str)) {
                                str = null;
                            }
                            String actualLocation = selectDutyStatus.binding.tvActualLocation.getText().toString();
                            EmployeeLogService service = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
                            EmployeeLog currentLog = dataManager.getCurrentLog();
                            // The exempt log type and the returned-to-location flag are set on the
                            // current log before saveLogEvents, so the saved log carries them. The
                            // new duty event is added only after that save.
                            currentLog.setExemptLogType(selectDutyStatus.exemptLogType);
                            if (currentLog.isExemptLogEligible()) {
                                currentLog.setHasReturnedToLocation(true);
                            }
                            service.flushLogs();
                            service.saveLogEvents(currentLog);
                            dataManager.addLogEvent(date, dutyStatusState, actualLocation, null, null, str, null, null, null, null, driverProvision);
                            // With more than one user in the session and a device mode other than
                            // NONE, the team driver is also added to the logs at the same time. A
                            // ProcessingException goes to handleException, and the flow still
                            // continues.
                            if (SessionState.getInstance().users.size() > 1) {
                                LogSession currentUser = SessionState.getInstance().getCurrentUser();
                                try {
                                    if (SessionState.getInstance().deviceMode != SessionState.DeviceMode.NONE) {
                                        ((TeamDrivingController) selectDutyStatus.getController()).addTeamDriverToLogs(currentUser, date, selectDutyStatus.exemptLogType);
                                    }
                                } catch (ProcessingException e) {
                                    selectDutyStatus.handleException(e);
                                }
                            }
                            // The next step is chosen in order. An exempt-eligible log starts
                            // RetrieveDataTask with this screen as its callback; otherwise the
                            // omitted-data dialog may be posted; only if neither applies does trip
                            // info start.
                            if (SessionState.getInstance().currentLog.isExemptLogEligible()) {
                                new RetrieveDataTask(selectDutyStatus, ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession()).execute(new Void[0]);
                                return;
                            }
                            // The omitted-data dialog needs an active trip cache, enabled settings
                            // on the previous log and a false EldConnection.isConnected(). It is posted to the UI
                            // thread, and its listener continues the flow.
                            if (SessionState.getInstance().getTripCache().canadianMandate && SessionState.getInstance().previousLog.getRuleset().isCanadianRuleset() && !EldConnection.isConnected()) {
                                DutyStatusDialogListener listener = new DutyStatusDialogListener(selectDutyStatus);
                                selectDutyStatus.runOnUiThread(new ShowOmittedDataDialogRunnable(selectDutyStatus, listener));
                                return;
                            }
                            selectDutyStatus.startTripInfo(true);
                        }
                    } else {
                        selectDutyStatus.showRequiredDriversAnnotation();
                        selectDutyStatus.findViewById(R.id.btnsubmitstatus).setEnabled(true);
                    }
                } else {
                    selectDutyStatus.showRequiredDriversAnnotation();
                    selectDutyStatus.findViewById(R.id.btnsubmitstatus).setEnabled(true);
                }
                return;
            case 3:
                ComposeMessageFrag composeMessageFrag = (ComposeMessageFrag) obj;
                // Each failed check appends a newline plus its message, so the dialog lists every
                // problem at once. For example, an empty body and a 60-character subject give two
                // lines. The limits are 500 characters for the body and 50 for the subject.
                String body = composeMessageFrag.bodyEdit.getText().toString();
                String subject = composeMessageFrag.subjectEdit.getText().toString();
                StringBuilder sb = new StringBuilder();
                boolean isValid = true;
                if (body.length() == 0) {
                    sb.append("\n");
                    sb.append(composeMessageFrag.getString(R.string.msg_message_body_is_required));
                }
                if (body.length() > 500) {
                    sb.append("\n");
                    sb.append(composeMessageFrag.getString(R.string.msg_message_body_exceeds_max));
                }
                if (subject.length() == 0) {
                    sb.append("\n");
                    sb.append(composeMessageFrag.getString(R.string.msg_message_subject_is_required));
                }
                if (subject.length() > 50) {
                    sb.append("\n");
                    sb.append(composeMessageFrag.getString(R.string.msg_message_subject_exceeds_max));
                }
                String recipient = composeMessageFrag.recipient;
                if (recipient == null || recipient.equals("")) {
                    sb.append("\n");
                    sb.append(composeMessageFrag.getString(R.string.msg_message_recipient_is_required));
                }
                if (sb.length() > 0) {
                    String message = sb.toString();
                    Context context = composeMessageFrag.getContext();
                    // Without a context no dialog appears, but isValid is still cleared, so
                    // nothing is sent.
                    if (context != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.additional_fields_required_dialog_title);
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.btnok, null);
                        builder.create().show();
                    }
                    isValid = false;
                }
                if (isValid) {
                    // Subject and body are read again from the fields at send time, rather than
                    // taken from the locals checked above.
                    composeMessageFrag.listener.sendMessage(composeMessageFrag.recipient, composeMessageFrag.subjectEdit.getText().toString(), composeMessageFrag.bodyEdit.getText().toString());
                }
                return;
            // Codes 4 to 7 and the default only forward the click to a listener held by the target
            // fragment; the default covers any value outside 0 to 7.
            case 4:
                ((DeviceDiscoverySelraLinFrag) obj).discoveryListener.onDiscoverClick();
                return;
            case 5:
                ((FuelPurchaseTypeFrag) obj).listener.onCancel();
                return;
            case 6:
                ((RoadsideInspectionFrag) obj).listener.onPasswordSubmit();
                return;
            case 7:
                TeamDriverAddDriverFrag teamDriverAddDriverFrag = (TeamDriverAddDriverFrag) obj;
                teamDriverAddDriverFrag.listener.searchDriver();
                return;
            default:
                ((UploadDiagnosticsFrag) obj).actionsListener.onUploadClick();
                return;
        }
    }
}
