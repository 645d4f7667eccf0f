/*
 * Routes a click to one of several screens, chosen by the integer action given at construction,
 * and casts the stored target to the type that action expects. Most actions make one or two calls
 * on their target. Action 3 validates an ELD event edit form and gathers every error message
 * before deciding anything. With errors, it shows them joined as one HTML message. Without errors,
 * it saves, sometimes only after unclaim, ruleset-lock, combination, US/Canada cycle and partition
 * checks, any of which can stop the save or open a confirmation dialog. Any action other than 0
 * through 6 falls to the default branch, which treats the target as a BaseActivity.
 */
package com.milafen.kmb;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.milafen.kmb.fragments.DownloadLogsFrag;
import com.milafen.kmb.fragments.EldEventEditFrag;
import com.milafen.kmb.fragments.LimitedRangeDatePickerFrag;
import com.milafen.kmb.fragments.RodsEntryFrag;
import com.milafen.kmb.fragments.RptDOTAuthorityFrag;
import com.milafen.kmb.fragments.ViewLogRemarksEditFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmb.adapters.SpinnerItem;
import com.milafen.kmbui.R;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.AppContext;
import app.eld.mandate.LogEntryController;
import app.data.compliance.EmployeeLogFacade;
import app.data.compliance.EldEventFacade;
import app.logcontroller.EmployeeLogControllerBase;
import app.data.dao.EventQuery;
import app.peltevia.EventSplitPlan;
import app.rules.RulesetType;
import app.timesync.DeviceTimeKeeper;
import app.state.SessionState;
import app.viewmodel.EmployeeLogViewModel;
import events.EventRecordOrigin;
import events.EventType;
import helpers.FileHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public final class ClickDispatcher2 implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick. It is fixed for the life of this listener, so each
     * instance performs a single job.
     */
    public final int action;
    /**
     * Holds the object the chosen branch acts on. Its runtime type must match what that branch
     * casts to, or the click throws ClassCastException.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // The activity is finished first. If the view model has a selection, it navigates
                // on and then releases resources; otherwise it reports discovery as done.
                DeviceDiscovery deviceDiscovery = (DeviceDiscovery) target;
                deviceDiscovery.finish();
                boolean hasSelection = deviceDiscovery.viewModel.isSelected;
                if (hasSelection) {
                    deviceDiscovery.navigateAfterLogin(hasSelection);
                    deviceDiscovery.releaseResources();
                } else {
                    deviceDiscovery.onDiscoveryDone(true);
                }
                return;
            case 1:
                OdometerCalibration odometerCalibration = (OdometerCalibration) target;
                odometerCalibration.finishCalibration(true);
                return;
            case 2:
                DownloadLogsFrag downloadLogsFrag = (DownloadLogsFrag) target;
                downloadLogsFrag.downloadHandler.HandleDownloadClick(view);
                return;
            case 3:
                final EldEventEditFrag clickedFrag = (EldEventEditFrag) target;
                EldEventEdit eldEventEdit = (EldEventEdit) clickedFrag.getActivity();
                // Read once at the start. It later decides whether the ruleset-combination check
                // and the US/Canada checks run at all.
                boolean rulesetChangeAllowed = SessionState.getInstance().getSettings().hasMultipleRulesets();
                // selectedIndex must be a valid index into eventPairs, or get throws. The event
                // taken here also supplies the primary key for the new event and the ruleset code
                // used for comparisons further down.
                final EmployeeLogEldEvent first = (EmployeeLogEldEvent) ((Pair) eldEventEdit.eventPairs.get(eldEventEdit.selectedIndex)).first;
                // selectedCycle is set before any validation runs, so it is updated even when the
                // edit is later rejected.
                eldEventEdit.selectedCycle = first.getRuleSet().code;
                final EldEventEditFrag eldEventEditFrag = eldEventEdit.editFrag;
                // Copies the first element of each pair, in order. The overlap check and the
                // open-ended-event scan use this list, and its last element is compared with
                // logKey.
                final ArrayList<EmployeeLogEldEvent> arrayList = new ArrayList<>();
                for (int i = 0; i < eldEventEdit.eventPairs.size(); i++) {
                    arrayList.add((EmployeeLogEldEvent) ((Pair) eldEventEdit.eventPairs.get(i)).first);
                }
                boolean endTimeOptional = eldEventEdit.endTimeOptional;
                // Collects error strings from every check below. The save path runs only if this
                // list is still empty at the end, so a user sees all problems at once.
                final ArrayList<String> arrayList2 = new ArrayList<>();
                if (eldEventEditFrag.binding.startTimeInput.getText().toString().length() == 0) {
                    arrayList2.add(eldEventEditFrag.getString(R.string.requiredstarttime));
                }
                if (eldEventEditFrag.binding.endTimeInput.getText().toString().length() == 0 &&
                        !endTimeOptional) {
                    arrayList2.add(eldEventEditFrag.getString(R.string.requiredendtime));
                }
                // The start time may only move earlier. For example, an original start of 08:00
                // edited to 08:30 adds starttimeonlyeditedearlier, while 07:30 passes.
                if (eldEventEditFrag.viewModel.startDate != null) {
                    Date startDate = eldEventEditFrag.getStartDate();
                    if (startDate != null && startDate.after(eldEventEditFrag.viewModel.startDate)) {
                        arrayList2.add(eldEventEditFrag.getString(R.string.starttimeonlyeditedearlier));
                    }
                }
                // The end time may only move later. An original end of 10:00 edited to 09:45 is
                // rejected.
                if (eldEventEditFrag.viewModel.endDate != null) {
                    Date endDate = eldEventEditFrag.getEndDate();
                    if (endDate != null && endDate.before(eldEventEditFrag.viewModel.endDate)) {
                        arrayList2.add(eldEventEditFrag.getString(R.string.endtimeonlyeditedlater));
                    }
                }
                // compareTo greater than -1 means the start is equal to or after the end. A
                // zero-length entry such as 09:00 to 09:00 is therefore rejected as well.
                if (eldEventEditFrag.binding.startTimeInput.getText().toString().length() > 0 &&
                        eldEventEditFrag.binding.endTimeInput.getText().toString().length() > 0 &&
                        eldEventEditFrag.getStartDate().compareTo(eldEventEditFrag.getEndDate()) > -1) {
                    arrayList2.add(eldEventEditFrag.getString(R.string.starttimemustbebeforeendtime));
                }
                // The future check uses the DeviceTimeKeeper clock, not the raw system clock. It
                // is skipped when there is no end date.
                if (eldEventEditFrag.getEndDate() != null &&
                        ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate().before(eldEventEditFrag.getEndDate())) {
                    arrayList2.add(eldEventEditFrag.getString(R.string.endtimecanotbeinfuture));
                }
                // The location is trimmed first, so "Home" (4 characters) fails, and so does "
                // Home  ", while "Depot" (5 characters) passes.
                if (eldEventEditFrag.binding.locationInput.getText().toString().trim().length() < 5) {
                    arrayList2.add(eldEventEditFrag.getString(R.string.msgactuallocationminimumlengtherror));
                }
                SpinnerItem spinnerItem = (SpinnerItem) eldEventEditFrag.binding.statusSpinner.getAdapter().getItem(eldEventEditFrag.binding.statusSpinner.getSelectedItemPosition());
                // Distance is checked only for a selected driving status on an editable form.
                // Other statuses skip the distance rules entirely.
                if (EldEventEditFrag.isDrivingStatus(spinnerItem.type, spinnerItem.code) && !eldEventEditFrag.isReadOnly()) {
                    String distanceText = eldEventEditFrag.binding.distanceInput.getText().toString();
                    eldEventEditFrag.getActivity().getApplicationContext();
                    ArrayList<String> distanceErrors = new ArrayList<>();
                    String distance;
                    // Empty text becomes "", and other text is trimmed, so both a blank field and
                    // a whitespace-only field produce requiredDistance rather than the numeric
                    // error.
                    if (TextUtils.isEmpty(distanceText)) {
                        distance = "";
                    } else {
                        distance = distanceText.trim();
                    }
                    if (distance.length() == 0) {
                        distanceErrors.add(SessionState.getString(R.string.requiredDistance));
                    } else {
                        try {
                            // The parsed value is thrown away; parsing only validates the text.
                            // "12.5", "abc" and numbers beyond int range such as "2147483648" all
                            // give distancemustbenumeric.
                            Integer.parseInt(distance);
                        } catch (NumberFormatException e) {
                            distanceErrors.add(SessionState.getString(R.string.distancemustbenumeric));
                        }
                    }
                    arrayList2.addAll(distanceErrors);
                }
                // The drivers annotation needs at least 4 characters after trimming, so "ok  "
                // fails.
                if (eldEventEditFrag.binding.driversInput.getText().toString().trim().length() < 4) {
                    arrayList2.add(eldEventEditFrag.getString(R.string.requireddriversannotation));
                }
                // The check receives all events in the list plus the edited range and logKey. Any
                // result other than NO_OVERLAP adds the error.
                if (((EldEventEdit) eldEventEditFrag.getActivity()).getMandateController().checkOverlap(
                        arrayList, eldEventEditFrag.viewModel.logKey, eldEventEditFrag.getStartDate(),
                        eldEventEditFrag.getEndDate(), null) != EmployeeLogEldMandateController.OverlapResult.NO_OVERLAP) {
                    arrayList2.add(eldEventEditFrag.getString(R.string.editwouldoverwriteautogendrivetime));
                }
                // An empty, optional end time is only allowed when no open event starts after the
                // edited start, or when the last event in the list has logKey as its key. With no
                // events, noLaterOpenEvent stays true, so the last-element lookup is never reached.
                if (eldEventEditFrag.getStartDate() != null) {
                    ((EldEventEdit) eldEventEditFrag.getActivity()).getMandateController();
                    Date date = eldEventEditFrag.getStartDate();

                    boolean noLaterOpenEvent = true;
                    Iterator<EmployeeLogEldEvent> it = arrayList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        EmployeeLogEldEvent next = it.next();
                        // The comparison is strict, so an open-ended event starting at exactly the
                        // edited start time does not count as later.
                        if (date.getTime() < next.getEventDateTime().getTime() &&
                                next.isOpenEnded()) {
                            noLaterOpenEvent = false;
                            break;
                        }
                    }
                    if (!noLaterOpenEvent && eldEventEditFrag.binding.endTimeInput.getText().toString().length() == 0 && endTimeOptional) {
                        EmployeeLogEldMandateController mandateController = ((EldEventEdit) eldEventEditFrag.getActivity()).getMandateController();
                        long logKey = eldEventEditFrag.viewModel.logKey;
                        mandateController.getClass();
                        if (arrayList.get(arrayList.size() - 1).getPrimaryKey() != logKey) {
                            arrayList2.add(eldEventEditFrag.getString(R.string.requiredendtimewhennotlastevent));
                        }
                    }
                }
                // Rejects changing both the status and the times of an automatically recorded status-change event with code 3
                Boolean valueOf;
                // A logKey of -1 skips the automatic-event check entirely, so a new event can
                // never trigger editchangedautomaticdrivetimeanddutystatus.
                if (eldEventEditFrag.viewModel.logKey.longValue() == -1L) {
                    valueOf = Boolean.FALSE;
                } else {
                    // first is the event as it was before the edit.
                    EventType eventType = first.getEventType();
                    if (eventType != null && first.getEventRecordOrigin() != null
                            && eventType == EventType.DutyStatusChange && first.getEventCode() == 3
                            && first.getEventRecordOrigin() == EventRecordOrigin.AutomaticallyRecorded) {
                        SpinnerItem selectedItem = (SpinnerItem) eldEventEditFrag.binding.statusSpinner.getAdapter().getItem(eldEventEditFrag.binding.statusSpinner.getSelectedItemPosition());
                        // Keeping status type DutyStatusChange with code 3 never triggers the
                        // error. Only a changed status is then tested for changed times.
                        if (selectedItem.type == EventType.DutyStatusChange && selectedItem.code == 3) {
                            valueOf = Boolean.FALSE;
                        } else {
                            Date editedStart = eldEventEditFrag.getStartDate();
                            Date editedEnd = eldEventEditFrag.getEndDate();
                            // The error needs both edited dates to be present and either one to
                            // differ from the view model's range. For example, a status change
                            // with the start moved from 08:00 to 08:05 is flagged; the same status
                            // change with unchanged times is not.
                            valueOf = editedStart != null && editedEnd != null
                                    ? Boolean.valueOf(editedStart.compareTo(eldEventEditFrag.viewModel.startDate) != 0
                                    || editedEnd.compareTo(eldEventEditFrag.viewModel.endDate) != 0) : Boolean.FALSE;
                        }
                    } else {
                        valueOf = Boolean.FALSE;
                    }
                }
                if (valueOf) {
                    arrayList2.add(eldEventEditFrag.getString(R.string.editchangedautomaticdrivetimeanddutystatus));
                }
                // message is only filled on the error path, as HTML joined by line breaks.
                String message = "";
                if (arrayList2.isEmpty()) {
                    // After prepareSave, saveInProgress is cleared before any branch below can
                    // return or open a dialog.
                    eldEventEdit.prepareSave();
                    eldEventEdit.saveInProgress = false;
                    // The new event is built with the current driver, driverInfo and the original
                    // event's primary key, and then applyEdit fills it from the form. The pair's
                    // first element is the event that all later checks use.
                    final EmployeeLogEldEvent employeeLogEldEvent = new EmployeeLogEldEvent(null, null, eldEventEdit.currentDriver);
                    employeeLogEldEvent.setDriverId(eldEventEdit.driverInfo);
                    employeeLogEldEvent.setPrimaryKey(first.getPrimaryKey());
                    EmployeeLogEldEvent destEvent = eldEventEdit.editFrag.applyEdit(employeeLogEldEvent).first;
                    eldEventEdit.savedCycle = destEvent.getRuleSet().code;
                    // If finding the log or resolving the data diagnostic throws, the stack trace
                    // is printed and the save continues.
                    try {
                        EmployeeLog employeeLog = EmployeeLogFacade.getDefaultInstance().findLogByDate(destEvent.getEventDateTime());
                        ((AppContext) AppContext.getInstance()).getMandate().resolveDataDiagnosticMalfunction(SessionState.getInstance().getCurrentUser(), employeeLog, destEvent);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    // The array is the same size as eventPairs but is filled only in the ruleset
                    // branch further down.
                    EmployeeLogEldEvent[] employeeLogEldEventArr = new EmployeeLogEldEvent[eldEventEdit.eventPairs.size()];
                    // With unclaim checked, a split plan must be built. Otherwise the save takes
                    // the ruleset-checking path.
                    if (eldEventEdit.editFrag.binding.unclaimCheckbox.isChecked()) {
                        EmployeeLogControllerBase logController = eldEventEdit.getMandateController();
                        logController.getClass();
                        // Collects the unclaimed event, its paired event and the events between them
                        EventSplitPlan splitPlan = null;
                        EldEventFacade eventFacade = EldEventFacade.getDefault();
                        // The code of the stored event with destEvent's key is used in a lookup
                        // with -1. A null result leaves splitPlan null, which later shows
                        // unclaimdrivingeventnotallowed.
                        EmployeeLogEldEvent byTypeAndCode = eventFacade.getEventByTypeAndCode(-1, String.valueOf(eventFacade.getEvent((int) destEvent.getPrimaryKey()).getEventCode()));
                        if (byTypeAndCode != null) {
                            Date eventTime = byTypeAndCode.getEventDateTime();
                            String eventKey = byTypeAndCode.getEmployeeLogEldEventId();
                            EventQuery eventQuery = eventFacade.getEventStore();
                            // The event time is formatted in the event store's own time zone so
                            // that it matches how SELECT_BY_TIME compares times.
                            String[] timeArgs = {DateFormats.getDateTimeFormat(eventQuery.timeZone).format(eventTime), eventKey};
                            EmployeeLogEldEvent pairedEvent = eventQuery.queryItem(EventQuery.SELECT_BY_TIME, timeArgs);
                            if (pairedEvent != null) {
                                // Finds the logs for the dates of both events. Their primary keys
                                // limit the paired and between queries to that span of logs.
                                ProxyBase findLogOnDate = logController.findLogOnDate(byTypeAndCode.getEventDateTime());
                                ProxyBase findLogOnDate2 = logController.findLogOnDate(pairedEvent.getEventDateTime());
                                long primaryKey = findLogOnDate.getPrimaryKey();
                                long primaryKey2 = findLogOnDate2.getPrimaryKey();
                                String eventCode = String.valueOf(byTypeAndCode.getEventCode());
                                EventQuery pairedQuery = eventFacade.getEventStore();
                                String[] pairedArgs = {String.valueOf(primaryKey), String.valueOf(primaryKey2), eventCode};
                                // arrayList4 accumulates three query results in order: paired
                                // events across the two logs with the first event's code, events
                                // between the two times, and events in the second log with the
                                // paired event's code.
                                ArrayList<EmployeeLogEldEvent> arrayList4 = pairedQuery.queryList(EventQuery.SELECT_PAIRED, pairedArgs);
                                long primaryKey3 = findLogOnDate.getPrimaryKey();
                                long primaryKey4 = findLogOnDate2.getPrimaryKey();
                                Date startTime = byTypeAndCode.getEventDateTime();
                                Date endTime = pairedEvent.getEventDateTime();
                                EventQuery betweenQuery = eventFacade.getEventStore();
                                TimeZone timeZone = betweenQuery.timeZone;
                                String[] betweenArgs = {
                                        String.valueOf(primaryKey3),
                                        String.valueOf(primaryKey4),
                                        DateFormats.getDateTimeFormat(timeZone).format(startTime),
                                        DateFormats.getDateTimeFormat(timeZone).format(endTime)
                                };
                                ArrayList<EmployeeLogEldEvent> arrayList5 = betweenQuery.queryList(EventQuery.SELECT_BETWEEN, betweenArgs);
                                arrayList4.addAll(arrayList5);
                                long primaryKey5 = findLogOnDate2.getPrimaryKey();
                                String pairedCode = String.valueOf(pairedEvent.getEventCode());
                                EventQuery codeQuery = eventFacade.getEventStore();
                                String[] codeArgs = {String.valueOf(primaryKey5), pairedCode};
                                arrayList4.addAll(codeQuery.queryList(EventQuery.SELECT_BY_LOG_AND_CODE, codeArgs));
                                ArrayList<EmployeeLogEldEvent> arrayList6 = new ArrayList<>();
                                // For each event between the two times, looks up an event by the
                                // first event's cycle id and that event's code. Missing lookups
                                // are skipped, so arrayList6 can be shorter than arrayList5.
                                for (EmployeeLogEldEvent employeeLogEldEvent4 : arrayList5) {
                                    EmployeeLogEldEvent employeeLogEldEvent5 = eventFacade.getEventByTypeAndCode(byTypeAndCode.getCycleId(), String.valueOf(employeeLogEldEvent4.getEventCode()));
                                    if (employeeLogEldEvent5 != null) {
                                        arrayList6.add(employeeLogEldEvent5);
                                    }
                                }
                                // A single timestamp and the edited event's editor id are applied
                                // to every event in the plan, so all of them record the same edit
                                // time.
                                Date currentTime = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate();
                                byTypeAndCode.stampEdit(currentTime, destEvent.getEditorId());
                                pairedEvent.stampEdit(currentTime, destEvent.getEditorId());
                                for (EmployeeLogEldEvent employeeLogEldEvent6 : arrayList6) {
                                    employeeLogEldEvent6.stampEdit(currentTime, destEvent.getEditorId());
                                }
                                for (EmployeeLogEldEvent employeeLogEldEvent7 : arrayList4) {
                                    employeeLogEldEvent7.stampEdit(currentTime, destEvent.getEditorId());
                                }
                                splitPlan = new EventSplitPlan(byTypeAndCode, pairedEvent, arrayList6, arrayList4);
                            }
                        }
                        // Stored on the activity even when null, which replaces any plan left from
                        // an earlier attempt.
                        eldEventEdit.splitPlan = splitPlan;
                        if (splitPlan == null) {
                            eldEventEdit.showError(eldEventEdit, eldEventEdit.getResources().getString(R.string.unclaimdrivingeventnotallowed));
                        } else {
                            // A plan whose start and end fall on different days affects other logs
                            // and needs confirmation. A same-day plan saves straight away.
                            if (Boolean.valueOf(
                                    !DateFormats.isSameDay(splitPlan.getStartTime(), splitPlan.getEndTime()))
                                    .booleanValue()) {
                                // One end of the plan's time range is formatted with timeFormat
                                // and inserted into the confirmation text.
                                String format;
                                if (eldEventEdit.currentDriver.equals(eldEventEdit.splitPlan.getStartTime())) {
                                    format = DateFormats.timeFormat.format(eldEventEdit.splitPlan.getEndTime());
                                } else {
                                    format = DateFormats.timeFormat.format(eldEventEdit.splitPlan.getStartTime());
                                }
                                eldEventEdit.showConfirmDialog(eldEventEdit, 0, eldEventEdit.getString(
                                        R.string.unclaimdrivingeventaffectsotherlogs, format),
                                        R.string.lblcontinue, new com.milafen.kmb.EldEventEditDialogListener(eldEventEdit, eldEventEdit), R.string.cancellabel, eldEventEdit.new BaseDialogClickListener());
                            } else {
                                eldEventEdit.saveAndFinish(eldEventEdit);
                            }
                        }
                    } else if (destEvent.getPrimaryKey() != -1 &&
                            destEvent.getRuleSet().code == first.getRuleSet().code) {
                        eldEventEdit.saveAndFinish(eldEventEdit);
                    } else {
                        // Builds a copy of the event list with the entry matching destEvent's key
                        // replaced by destEvent, and remembers the event just before it. For keys
                        // [10, 11, 12] and a destEvent key of 11, the array becomes [e10, dest,
                        // e12] and the previous event is e10. If the match is at index 0 or
                        // nothing matches, the previous event falls back to the original event.
                        EmployeeLogEldEvent employeeLogEldEvent8 = null;
                        for (int i = 0; i < eldEventEdit.eventPairs.size(); i++) {
                            if (((EmployeeLogEldEvent) ((Pair) eldEventEdit.eventPairs.get(i)).first).getPrimaryKey() == destEvent.getPrimaryKey()) {
                                employeeLogEldEventArr[i] = destEvent;
                                if (i > 0) {
                                    employeeLogEldEvent8 = (EmployeeLogEldEvent) ((Pair) eldEventEdit.eventPairs.get(i - 1)).first;
                                }
                            } else {
                                employeeLogEldEventArr[i] = (EmployeeLogEldEvent) ((Pair) eldEventEdit.eventPairs.get(i)).first;
                            }
                        }
                        if (employeeLogEldEvent8 == null) {
                            employeeLogEldEvent8 = first;
                        }
                        // A locked ruleset blocks the change unless the new ruleset is
                        // unrestricted.
                        if (eldEventEdit.getMandateController().isRulesetLocked(Arrays.asList(employeeLogEldEventArr))
                                && !destEvent.getRuleSet().isUnrestricted()) {
                            eldEventEdit.showError(eldEventEdit, eldEventEdit.getResources().getString(R.string.msg_ruleset_cannotbechanged));
                        } else {
                            // rulesetChangeAllowed is hasMultipleRulesets. The combination check and the
                            // US/Canada checks run only when it is set.
                            if (rulesetChangeAllowed) {
                                if (!eldEventEdit.getMandateController().isRulesetCombinationAllowed(Arrays.asList(employeeLogEldEventArr), destEvent.getRuleSet())) {
                                    eldEventEdit.showError(eldEventEdit, eldEventEdit.getResources().getString(R.string.rulesetchangecombinationnotallowed));
                                    return;
                                }
                            }
                            if (rulesetChangeAllowed) {
                                RulesetType ruleSet = destEvent.getRuleSet();
                                RulesetType the24HourRuleSet = eldEventEdit.getMandateController().getLogRuleset(destEvent.getEventDateTime());
                                // The branch is taken when the log's ruleset for the event date
                                // and the new ruleset are on different sides of US/Canada, or when
                                // moving from the previous event's ruleset to the new one is a
                                // Canadian transition.
                                if ((the24HourRuleSet != null && (the24HourRuleSet.isUS() && ruleSet.isCanadian()
                                        || the24HourRuleSet.isCanadian() && ruleSet.isUS()))
                                        || eldEventEdit.getMandateController().isCanadianTransition(employeeLogEldEvent8.getRuleSet(), destEvent.getRuleSet())) {
                                    // Both flags are cleared before a dialog or an error can end
                                    // this click.
                                    eldEventEdit.saveInProgress = false;
                                    eldEventEdit.pendingFlag = false;
                                    EmployeeLogControllerBase logController2 = eldEventEdit.getMandateController();
                                    RulesetType ruleSet2 = destEvent.getRuleSet();
                                    RulesetType logRuleset2 = logController2.getLogRuleset(destEvent.getEventDateTime());
                                    // Recomputed here with the same test as the branch condition.
                                    // A Canadian transition without a US/Canada crossing skips the
                                    // cycle dialog and goes to confirmChange.
                                    boolean crossesUsCanada = logRuleset2 != null && (logRuleset2.isUS() && ruleSet2.isCanadian()
                                            || logRuleset2.isCanadian() && ruleSet2.isUS());
                                    boolean isCanadian = eldEventEdit.getMandateController().isCanadianTransition(employeeLogEldEvent8.getRuleSet(), destEvent.getRuleSet());
                                    if (crossesUsCanada) {
                                        // If cycles cannot change from the previous event's
                                        // ruleset on this date, the error names the current log
                                        // ruleset's cycle id and nothing is saved.
                                        if (!eldEventEdit.getMandateController().canChangeCycles(employeeLogEldEvent8.getRuleSet(), destEvent.getEventDateTime())) {
                                            RulesetType logRuleset = eldEventEdit.getMandateController().getLogRuleset(destEvent.getEventDateTime());
                                            eldEventEdit.showError(eldEventEdit,
                                                    String.format(eldEventEdit.getString(R.string.msg_ruleset_cannotchangecycles), Long.toString(logRuleset.getCycle().cycleId)));
                                            return;
                                        }
                                        String string;
                                        int rulesetCode = destEvent.getRuleSet().code;
                                        // Ruleset code 39 fills the cycle-2-to-cycle-1 message
                                        // with "70" and code 51 fills it with "80". Any other code
                                        // uses the cycle-1-to-cycle-2 text.
                                        if (rulesetCode == 39) {
                                            string = String.format(eldEventEdit.getString(R.string.msgConfirmCycle2ToCycle1), "70");
                                        } else if (rulesetCode == 51) {
                                            string = String.format(eldEventEdit.getString(R.string.msgConfirmCycle2ToCycle1), "80");
                                        } else {
                                            string = eldEventEdit.getString(R.string.msgConfirmCycle1ToCycle2);
                                        }

                                        // Accepting passes isCanadian, the original event and the
                                        // edited event to the confirm listener. Declining runs the
                                        // reset listener. Either way the save continues outside
                                        // this click.
                                        eldEventEdit.showCycleConfirm(eldEventEdit, string,
                                                new EldEventCycleConfirmListener(eldEventEdit, isCanadian, first, destEvent, eldEventEdit), new EldEventEditResetListener(eldEventEdit));
                                        return;
                                    }
                                    eldEventEdit.confirmChange(first, destEvent);
                                    return;
                                }
                            }
                            // If partitioning the events under the new ruleset yields more entries
                            // than the event list holds, the change reaches other logs and needs
                            // confirmation. For example, 3 events partitioned into 4 opens the
                            // dialog, while 3 into 3 saves directly.
                            if (eldEventEdit.getMandateController().partitionEvents(Arrays.asList(employeeLogEldEventArr), destEvent.getRuleSet()).size() > employeeLogEldEventArr.length) {
                                eldEventEdit.showConfirmDialog(eldEventEdit, 0, eldEventEdit.getString(R.string.rulesetchangeaffectsotherlogs), R.string.lblcontinue, new EldEventEditConfirmListener(eldEventEdit, eldEventEdit), R.string.cancellabel, eldEventEdit.new BaseDialogClickListener());
                            } else {
                                eldEventEdit.saveAndFinish(eldEventEdit);
                            }
                        }
                    }
                } else {
                    // Inserts "<br>" only between messages, and each message goes through
                    // appendHtml. Errors A and B become appendHtml(appendHtml("", A) + "<br>", B).
                    Iterator<String> it2 = arrayList2.iterator();
                    while (it2.hasNext()) {
                        String next2 = it2.next();
                        if (message.length() > 0) {
                            message = message + "<br>";
                        }
                        message = FileHelper.appendHtml(message, next2);
                    }
                    eldEventEdit.showHtmlMessage(message, false);
                }
                return;
            case 4:
                // Steps the date spinner one position back. At position 0 nothing happens, and no
                // load starts.
                LimitedRangeDatePickerFrag limitedRangeDatePickerFrag = (LimitedRangeDatePickerFrag) target;
                int selectedItemPosition = limitedRangeDatePickerFrag.dateSpinner.getSelectedItemPosition();
                if (selectedItemPosition > 0) {
                    limitedRangeDatePickerFrag.dateSpinner.setSelection(selectedItemPosition - 1);
                    LimitedRangeDatePickerFrag.OnDateSelectedListener onDateSelectedListener = limitedRangeDatePickerFrag.listener;
                    if (onDateSelectedListener != null) {
                        Date selectedDate = limitedRangeDatePickerFrag.dates.get(limitedRangeDatePickerFrag.dateSpinner.getSelectedItemPosition());
                        // The listener is cast to RptDOTAuthorityFrag, so any other listener type
                        // throws here. The date at the new spinner position is loaded in an
                        // AuthorityLoadTask.
                        RptDOTAuthorityFrag rptDOTAuthorityFrag = (RptDOTAuthorityFrag) onDateSelectedListener;
                        rptDOTAuthorityFrag.new AuthorityLoadTask(selectedDate).execute(new Void[0]);
                    }
                }
                return;
            case 5:
                // Passes the logout request on to the fragment's navigation listener.
                RodsEntryFrag rodsEntryFrag = (RodsEntryFrag) target;
                rodsEntryFrag.navigationListener.onLogoutRequested();
                return;
            case 6:
                ViewLogRemarksEditFrag viewLogRemarksEditFrag = (ViewLogRemarksEditFrag) target;
                LogEntryController logEntryController = viewLogRemarksEditFrag.controllerRef.getLogEntryController();
                EmployeeLogEldEvent employeeLogEldEvent9 = viewLogRemarksEditFrag.selectedEvent;
                logEntryController.getClass();
                // Marks the fragment's selected event as pending through a static call, then
                // refreshes the current fragment to show it.
                LogEntryController.setPendingEvent(employeeLogEldEvent9);
                viewLogRemarksEditFrag.refresher.refreshCurrentFragment();
                return;
            default:
                BaseActivity baseActivity = (BaseActivity) target;
                baseActivity.getClass();
                // A new LogEntryController is made on each click to read the current state.
                // SwitchUser is launched unless the location is unknown and the current user is
                // the driver; a driver with an unknown location stays on the current screen.
                LogEntryController logEntryController2 = new LogEntryController();
                boolean isLocationUnknown = logEntryController2.isLocationUnknown();
                boolean isCurrentUserDriver = logEntryController2.isCurrentUserDriver();
                if (!isLocationUnknown || !isCurrentUserDriver) {
                    baseActivity.launchActivity(SwitchUser.class);
                }
                return;
        }
    }

    /**
     * The argument order is target first, then action, which is the reverse of the field order.
     */
    public ClickDispatcher2(Object target, int action) {
        this.action = action;
        this.target = target;
    }
}
