/*
 * Click listener that maps a kind to one of ten actions on the object in target; most are single
 * calls on a fragment's action holder or on a picker. The long case validates a RodsBorder form
 * and then routes the border entry. It checks the location and annotation text, checks the chosen
 * time against the last log event and the current clock, and then reloads the rods, confirms a
 * ruleset change, refuses it, or asks about changing an exempt log. Errors found on the way are
 * shown in the activity's error text or in a message dialog.
 */
package com.milafen.kmb;

import android.view.View;

import com.milafen.kmb.fragments.AdditionalHoursFrag;
import com.milafen.kmb.fragments.AdminFrag;
import com.milafen.kmb.fragments.AdminLogSubmissionFrag;
import com.milafen.kmb.fragments.ConsoleDumpFrag;
import com.milafen.kmb.fragments.EmployeeRulesFrag;
import com.milafen.kmb.fragments.RptGridImageFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.Date;

import app.logcontroller.EmployeeLogControllerBase;
import app.eld.mandate.ExemptLogConverter;
import app.eld.mandate.LogEntryController;
import app.rules.RulesetType;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

// Runs one of several click actions, chosen by kind.
public final class ViewClickHandler3 implements android.view.View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Logout logout = (Logout) this.target;
                logout.showTimePicker(logout.binding.btnExactTime);
                return;
            case 1:
                RodsBorder rodsBorderActivity = (RodsBorder) this.target;
                // proceed starts true and each failed check sets it to false, so later checks and
                // the time validation run only if every earlier check passed.
                boolean proceed = true;
                // Location is checked only while its layout is VISIBLE. Empty text gives the
                // required message, 1 to 4 characters give the minimum-length message, and 5 or
                // more clear the error.
                if (rodsBorderActivity.binding.pnlActualLocation.getVisibility() == View.VISIBLE) {
                    if (rodsBorderActivity.binding.editActualLocation.getText().length() == 0) {
                        rodsBorderActivity.viewModel.error = "<b>Location</b> is required.";
                        rodsBorderActivity.showError();
                        proceed = false;
                    } else if (rodsBorderActivity.binding.editActualLocation.getText().length() <= 0 || rodsBorderActivity.binding.editActualLocation.getText().length() >= 5) {
                        rodsBorderActivity.viewModel.error = null;
                        rodsBorderActivity.binding.txtError.setVisibility(View.GONE);
                    } else {
                        rodsBorderActivity.viewModel.error = rodsBorderActivity.getResources().getString(com.milafen.kmbui.R.string.msgactuallocationminimumlengtherror);
                        rodsBorderActivity.showError();
                        proceed = false;
                    }
                }
                // The annotation check runs only if the location check passed and the field is
                // visible; an empty field or one of 4 or more characters passes, while 1 to 3
                // characters show the required-annotation message.
                if (proceed && rodsBorderActivity.binding.txtAnnotation.getVisibility() == View.VISIBLE) {
                    if (rodsBorderActivity.binding.txtAnnotation.getText().length() <= 0 || rodsBorderActivity.binding.txtAnnotation.getText().length() >= 4) {
                        rodsBorderActivity.viewModel.error = null;
                        rodsBorderActivity.binding.txtError.setVisibility(View.GONE);
                    } else {
                        rodsBorderActivity.viewModel.error = rodsBorderActivity.getResources().getString(com.milafen.kmbui.R.string.requireddriversannotation);
                        rodsBorderActivity.showError();
                        proceed = false;
                    }
                }
                if (proceed) {
                    // The selected time is normalized before the comparisons, but the raw value is
                    // used in the first message.
                    Date borderEntryTime = rodsBorderActivity.getSelectedDateTime();
                    boolean multiRulesetOpt = SessionState.getInstance().getSettings().hasMultipleRulesets();
                    // The controller is cast to LogEntryController to reach the current log and
                    // the home-terminal clock.
                    LogEntryController controller = (LogEntryController) rodsBorderActivity.getController();
                    Date roundedEntryTime = DateFormats.normalizeDate(borderEntryTime);
                    EmployeeLogEldEvent lastNonBorderEvent = EmployeeLogEldUtils.findLastEvent(controller.getCurrentLog(), null, null);
                    String errorMessage = null;
                    // An entry at or before the last event's date is rejected. If the time is also
                    // later than the home-terminal clock, the second message overwrites this one,
                    // so only one error is shown.
                    if (roundedEntryTime.compareTo(lastNonBorderEvent.getEventDate()) <= 0) {
                        errorMessage = String.format(SessionState.getString(com.milafen.kmbapi.R.string.msgnewtimecannotbeearlierthancurrenteventime), new Object[]{DateFormats.dateTimeFormat.format(borderEntryTime), DateFormats.dateTimeFormat.format(lastNonBorderEvent.getEventDateTime())});
                    }
                    Date currentTime = controller.getCurrentClockHomeTerminalTime();
                    if (roundedEntryTime.compareTo(currentTime) > 0) {
                        errorMessage = String.format(SessionState.getString(com.milafen.kmbapi.R.string.msgnewtimecannotbenewerthancurrenttime), new Object[]{DateFormats.dateTimeFormat.format(roundedEntryTime), DateFormats.dateTimeFormat.format(currentTime)});
                    }
                    String finalError = errorMessage;
                    // Null or empty means both time checks passed.
                    if (finalError == null || finalError.compareTo("") == 0) {
                        EmployeeLog currentLog = SessionState.getInstance().currentLog;
                        new ExemptLogConverter();
                        // Logs without exempt status, and logs that ExemptLogConverter counts as
                        // exempt logs, go on to the ruleset handling; other exempt-status logs get
                        // the exempt-change confirmation with OK and Cancel.
                        if (!currentLog.hasExemptStatus() || ExemptLogConverter.isExemptLog(currentLog)) {
                            // With a single ruleset setting, the rods are just reloaded.
                            if (!multiRulesetOpt) {
                                rodsBorderActivity.loadRods(false, false);
                            } else {
                                // The old ruleset comes from the view model, and the new one from
                                // the display name chosen in the ruleset spinner.
                                RulesetType oldRuleset = rodsBorderActivity.viewModel.company;
                                RulesetType newRuleset = RulesetType.fromDisplayName((String) rodsBorderActivity.binding.cboRuleset.getSelectedItem());
                                // An unlocked new ruleset goes straight to confirmZoneChange with
                                // false; a locked one can be confirmed only if there is an event
                                // on today's device date.
                                boolean locked = rodsBorderActivity.getLogController().isLocked(newRuleset);
                                boolean canadianTransition = EmployeeLogControllerBase.isCanadianTransition(oldRuleset, newRuleset);
                                if (locked) {
                                    if (rodsBorderActivity.getLogController().isEventOnDate(newRuleset, ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate())) {
                                        // Ruleset value 39 fills the cycle-2-to-cycle-1 message
                                        // with 70 and value 51 fills it with 80; any other value
                                        // uses the cycle-1-to-cycle-2 message.
                                        String message = newRuleset.value == 39 ? String.format(rodsBorderActivity.getString(com.milafen.kmbui.R.string.msgConfirmCycle2ToCycle1), new Object[]{"70"}) : newRuleset.value == 51 ? String.format(rodsBorderActivity.getString(com.milafen.kmbui.R.string.msgConfirmCycle2ToCycle1), new Object[]{"80"}) : rodsBorderActivity.getString(com.milafen.kmbui.R.string.msgConfirmCycle1ToCycle2);
                                        // The first listener gets both rulesets and the
                                        // Canadian-transition flag; the second,
                                        // RodsBorderDialogListener, dismisses the dialog and
                                        // reloads the rods.
                                        rodsBorderActivity.showConfirmDialog(rodsBorderActivity, message, new RodsBorderConfirmListener(rodsBorderActivity, oldRuleset, newRuleset, canadianTransition), new RodsBorderDialogListener(rodsBorderActivity));
                                    } else {
                                        // With no event on today's date the change is refused, and
                                        // the message quotes the controller's last sync time as a
                                        // number.
                                        String errorString = String.format(rodsBorderActivity.getString(com.milafen.kmbui.R.string.msg_ruleset_cannotchangecycles), new Object[]{Long.toString(rodsBorderActivity.getLogController().getLastSyncTime())});
                                        rodsBorderActivity.showMessageDialog(rodsBorderActivity, errorString);
                                    }
                                } else {
                                    rodsBorderActivity.confirmZoneChange(oldRuleset, newRuleset, false);
                                }
                            }
                        } else {
                            rodsBorderActivity.showConfirmDialog(rodsBorderActivity, com.milafen.kmbui.R.string.lblexemptchangerulesettitle, rodsBorderActivity.getString(com.milafen.kmbui.R.string.lblexemptchangerulesetmessage), com.milafen.kmbui.R.string.oklabel, new RodsBorderDialogListener(rodsBorderActivity), com.milafen.kmbui.R.string.cancellabel, rodsBorderActivity.new BaseDialogClickListener());
                        }
                    }
                    // A time error is shown in a message dialog, and in that case none of the
                    // ruleset steps above run.
                    if (finalError != null && finalError.length() > 0) {
                        rodsBorderActivity.showMessageDialog(rodsBorderActivity, finalError);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                RodsNewStatus rodsNewStatus = (RodsNewStatus) this.target;
                // Only a checked rnsUtilizehyrailfunctionality box does anything: it shows the
                // optional annotation, hides the annotation layout and unchecks personal
                // conveyance, yard move and non-regulated driving, so none of those stays checked
                // alongside it.
                if (rodsNewStatus.views.rnsUtilizehyrailfunctionality.isChecked()) {
                    rodsNewStatus.showOptionalAnnotation();
                    rodsNewStatus.views.rnsLinearLayoutAnnotation.setVisibility(View.GONE);
                    rodsNewStatus.views.rnsChkauthorizepersonalconveyance.setChecked(false);
                    rodsNewStatus.views.rnsChkauthorizeyardmove.setChecked(false);
                    rodsNewStatus.views.rnsChkUtilizeNonRegDriving.setChecked(false);
                    return;
                }
                return;
            case 3:
                AdditionalHoursFrag additionalHoursFrag = (AdditionalHoursFrag) this.target;
                // The shift handler receives the fragment's beginning-of-shift button.
                additionalHoursFrag.onShiftButtonClick(additionalHoursFrag.beginningOfShiftButton);
                return;
            case 4:
                ((AdminFrag) this.target).adminActions.onActionSelected();
                return;
            case 5:
                ((AdminLogSubmissionFrag) this.target).adminLogActions.resetTripRecordSubmissions();
                return;
            case 6:
                ConsoleDumpFrag consoleDumpFrag = (ConsoleDumpFrag) this.target;
                // The date picker opens for the end-date button.
                consoleDumpFrag.showDatePicker(consoleDumpFrag.endDateButton);
                return;
            case 7:
                ((EmployeeRulesFrag) this.target).rulesActions.startRulesSync();
                return;
            case 8:
                ((RptGridImageFrag) this.target).reportActions.showDeferralEditor();
                return;
            default:
                // Default takes every kind above 8 or below 0, and target must be a BaseActivity.
                BaseActivity baseActivity = (BaseActivity) this.target;
                LogEntryController entryController = new LogEntryController();
                boolean isSvcUnknown = entryController.isServiceUnknown();
                boolean isCurrentUserDriver = entryController.isCurrentUserDriver();
                // RodsNewStatus opens unless the service is unknown and the current user is the
                // driver at the same time; only in that case does the click do nothing.
                if (!isSvcUnknown || !isCurrentUserDriver) {
                    baseActivity.launchActivity(RodsNewStatus.class);
                    return;
                }
                return;
        }
    }

    public ViewClickHandler3(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
