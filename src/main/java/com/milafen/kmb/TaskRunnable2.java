/*
 * Carries one deferred action per instance, and the type code fixed at construction picks which
 * branch casts the target and runs. The certify branch gathers the uncertified log dates, limits
 * them to the transfer window, sorts them and stores them in the view model, then posts list setup
 * to the UI thread. Other branches close a DVIR popup and resume entry, show a no-connection
 * dialog, refresh an inspection list, or pass the latest motion record to the listeners.
 */
package com.milafen.kmb;

import android.view.ViewGroup;

import com.milafen.kmb.fragments.EDVIRInspectionListFrag;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.eldCommunication.selralin.SelralinUsbService;
import com.milafen.kmbui.R;

import app.datastore.EmployeeLogService;
import app.selralin.ExtendedTelemetryRecord;
import app.selralin.SelralinProtocol;
import app.selralin.MotionListener;
import logging.Logger;
import app.eld.mandate.AppContext;
import app.submission.SubmissionTaskFactory;
import app.viewmodel.DateSelectionViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;


/**
 * Runs one of several actions chosen by type. The target's class must match the type: 0
 * CertifyLogs, 1 DvirPopupListener, 2 RodsEntryBase, 3 EDVIRInspectionListFrag, 4
 * SelralinUsbService.SelralinDataTask; any other value does nothing. A mismatched pair fails with
 * ClassCastException.
 */
public final class TaskRunnable2 implements Runnable {
    public final Object target;
    public final int type;

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                CertifyLogs certifyLogs = (CertifyLogs) this.target;
                // The current user's log dates that still need certifying.
                List list = app.data.compliance.EmployeeLogFacade.getDefaultInstance().getUncertifiedLogDates();
                // A null workflow skips the window filter, so every uncertified date is kept.
                SubmissionTaskFactory.DataTransferType transferType = certifyLogs.dataTransferWorkflow;
                if (transferType != null) {
                    Date endDate = ((app.timesync.DeviceTimeKeeper) app.timesync.DeviceTimeKeeper.getInstance()).currentDate();
                    // Canadian transfers cover the last 14 days, all others the last 7
                    Date startDate = DateFormats.addDays(endDate,
                            transferType == SubmissionTaskFactory.DataTransferType.CanadianDataTransfer ? -14 : -7);
                    ArrayList filtered = new ArrayList<>();
                    for (Date date : (List<Date>) list) {
                        // Keeps only dates in the closed range from startDate to endDate. For
                        // example, endDate at day 20 with a 7-day window gives startDate at day
                        // 13, so days 13 and 20 are kept and days 12 and 21 are dropped.
                        if (!date.after(startDate) && !date.equals(startDate)
                                || !date.before(endDate) && !date.equals(endDate)) {
                            continue;
                        }
                        filtered.add(date);
                    }
                    list = filtered;
                }
                // Sorts newest first, in place, on whichever list is current at this point.
                Collections.sort(list, Collections.reverseOrder());
                DateSelectionViewModel dateSelection = certifyLogs.viewModel;
                dateSelection.availableDates = list;
                // selectedDates is a separate list, so later changes to availableDates leave it untouched.
                dateSelection.selectedDates = new ArrayList<>(list);
                // Set before the UI-thread step is posted, so that step already sees the dates as
                // loaded.
                certifyLogs.viewModel.isDateLocked = true;
                certifyLogs.runOnUiThread(certifyLogs::setupLogList);
                return;
            }
            case 1: {
                // The popup listener's activity must be a RodsEntryBase. The shared DVIR state is
                // marked closed first, so the flag is already set when resumeAfterDvirPopup runs.
                RodsEntryBase rodsEntry = (RodsEntryBase) ((DvirPopupListener) this.target).activity;
                AppContext.getInstance().getDvirState().popupClosed = true;
                rodsEntry.resumeAfterDvirPopup();
                return;
            }
            case 2: {
                RodsEntryBase rodsEntry = (RodsEntryBase) this.target;
                // Shows the no-ELD-connection message in a dialog on the entry activity.
                rodsEntry.showMessageDialog(rodsEntry.getString(R.string.no_eld_connection_dialog_message));
                return;
            }
            case 3:
                ((EDVIRInspectionListFrag) this.target).refreshListener.onRefresh();
                return;
            case 4: {
                SelralinUsbService.SelralinDataTask task = (SelralinUsbService.SelralinDataTask) this.target;
                SelralinProtocol protocol = task.outer.selralinProtocol;
                // With no protocol instance, nothing is logged or delivered.
                if (protocol != null) {
                    ExtendedTelemetryRecord timestampedSelralinData;
                    // lastMotionData is a static field, but it is read under the protocol
                    // instance's lock. The reference is then used outside the lock, so every
                    // listener gets the record as it was read at that moment.
                    synchronized (protocol) {
                        timestampedSelralinData = SelralinProtocol.lastMotionData;
                    }
                    // The record must be non-null here, because toString is called on it directly.
                    Logger.logInfo("SelralinUSB", String.format("getSelralinData : \n%s", timestampedSelralinData.toString()));
                    // Listeners are called in list order, and the size is read again on each pass.
                    for (int i = 0; i < task.outer.motionListeners.size(); ++i) {
                        task.outer.motionListeners.get(i).onMotionData(timestampedSelralinData);
                    }
                }
                return;
            }
        }
    }

    public TaskRunnable2(Object target, int type) {
        this.type = type;
        this.target = target;
    }
}
