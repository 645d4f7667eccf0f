/*
 * Lets a driver record a new duty status, or decide whether to stay in an automatically detected
 * driving status, and saves the choice as an event on the current log. onCreate binds every view
 * of the layout, reads the screen mode from the intent, runs the compliance and driver-provision
 * checks, then builds either the continue-driving panel or the status spinner through
 * setupOffDutyScreenWithState and populateStatusOptions. Buttons pass through needsAuthentication,
 * which may open the password screen with request codes 101–104; onActivityResult maps those codes
 * back to saveDriving, saveOnDuty, beginStatusChange or onTaskFinished. Saves run as a SaveTask
 * held in configViewModel. saveData builds the event from the screen and the session, and
 * onTaskFinished picks the next screen. onResume attaches the listeners and publishes the static
 * instance; onPause detaches most of the listeners again.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.state.SessionState;
import app.playcore.ipc.ClockHolder;
import app.data.dao.LogRemarkItemQuery;
import app.data.compliance.EldEventFacade;
import app.eld.EobrReader;
import eobrlink.EobrLink;
import events.DriverProvision;
import events.EventRecordOrigin;
import app.eld.mandate.AppContext;
import app.eld.mandate.ClockDataHelper;
import app.eld.mandate.ComplianceResult;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.LocationCodeDownloader;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.MotionPictureLookup;
import app.eld.mandate.RemarkItemDownloader;
import app.eld.mandate.UnitDownloader;
import monitor.ProvisionMonitor;
import app.rules.BusEvent;
import app.rules.DutyType;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import session.MonitorRegistry;
import app.viewmodel.ConfigViewModel;
import androidx.lifecycle.ViewModelProvider;
import app.timesync.TimeSyncManager;
import viewholders.DutyStatusViews;
import viewholders.OkCancelViews;

import com.milafen.kmb.share.ActualLocationHelper;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.LoginValidator;
import com.milafen.kmb.share.OffDutyBaseActivity;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.EventChronologyComparator;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventList;
import com.milafen.kmbapi.proxydata.LogRemarkItem;
import com.milafen.kmbapi.proxydata.MotionPictureAuthority;
import com.milafen.kmbapi.proxydata.MotionPictureProduction;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Screen state lives in public fields that the listeners, the save path and the lifecycle
 * callbacks all read and write. That state comes from intent extras, session flags and the
 * password result.
 */
public class RodsNewStatus extends OffDutyBaseActivity {

    /**
     * Set in onResume and cleared only in onDestroy, so it keeps pointing at this screen while it
     * is paused.
     */
    public static RodsNewStatus instance;

    /**
     * Set by saveDriving and saveOnDuty. saveData reads it only in continue-driving dialog mode
     * and falls back to the spinner when it is null.
     */
    public String statusName;
    /**
     * Time of the continue-driving or on-duty choice. saveData uses it as the event time only in
     * dialog mode. It is kept across recreation through onSaveInstanceState.
     */
    public Date continueDrivingTime;
    public boolean viewCreated;
    /**
     * Clock home-terminal time taken when the screen is created, restored from saved state or
     * reset by beginStatusChange. It is the default event time and the value shown in rnsLbltime.
     */
    public Date screenDisplayTime;
    public ActualLocationHelper statusHelper;
    /**
     * Formatted form of screenDisplayTime. populateStatusOptions copies it into rnsLbltime, so it
     * must be rebuilt before that method runs.
     */
    public StringBuilder timeText;
    /**
     * Remark choices, with a placeholder item at position 0 that the remark listener treats as "no
     * remark".
     */
    public ArrayAdapter<LogRemarkItem> remarkAdapter;
    public DutyStatusViews views;
    /**
     * Read from the intent. When true, the spinner preselects on duty, the on-duty option is
     * always offered for status value 4, cancel is disabled, and drivingStartedReceiver is
     * registered.
     */
    public boolean manualLocationAfterAutoOnDuty = false;
    /**
     * Read from the intent. When true, on duty is the only option offered, and a successful save
     * opens the inspection list instead of the log entry screen.
     */
    public boolean selectingOnDutyForInspection = false;
    /**
     * Read from the intent. When true, the continue-driving panel replaces the spinner, the action
     * bar and options menu are hidden, and saveData removes the automatic driving events recorded
     * at the clock time.
     */
    public boolean continueInDrivingDialog = false;

    /**
     * Manages the eld mandate
     */
    public EmployeeLogEldMandateController statusManager = null;
    /**
     * Set in onCreate when the mandate compliance check reports a violation or a warning. It is
     * not cleared in this class.
     */
    public boolean hasPendingWarning = false;
    /**
     * The three flags below are set only when the mandate is on, the current log has a driver
     * provision and the reader is not connected. Personal conveyance takes precedence over yard
     * move, and any other provision sets isOtherDutyStatusChange.
     */
    public boolean isOtherDutyStatusChange = false;
    /**
     * When set, updateDutyStatusOptions forces off duty with personal conveyance checked, locks
     * both controls and disables OK.
     */
    public boolean personalConveyanceRequired = false;
    /**
     * When set, updateDutyStatusOptions forces on duty with yard move checked, locks both controls
     * and disables OK.
     */
    public boolean yardMoveRequired = false;
    /**
     * Result of the last password screen. Once true, needsAuthentication stops asking for the
     * password.
     */
    public boolean isAuthenticated = false;

    /**
     * Registered only when manualLocationAfterAutoOnDuty is set. It unregisters itself after the
     * first broadcast, so it acts at most once per registration.
     */
    public final BroadcastReceiver drivingStartedReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Mark the pending event as automatically recorded
            EmployeeLog log = SessionState.getInstance().currentLog;
            // Without a pending event the receiver only unregisters itself, and nothing is saved.
            EmployeeLogEldEvent event = getDutyController().getPendingEvent();
            if (event != null) {
                event.setEventRecordOrigin(EventRecordOrigin.AutomaticallyRecorded);
                // The session's current log is saved and then handed to the controller, so both
                // point at the same log that holds the re-marked event.
                CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache()).getCurrentSession().saveLog(log);
                getDutyController().setCurrentLog(log);
            }
            LocalBroadcastManager.getInstance(RodsNewStatus.this).unregisterReceiver(RodsNewStatus.this.drivingStartedReceiver);
        }
    };

    /**
     * Locks the orientation so a rotation cannot recreate the activity mid-save. It shows a
     * progress dialog, saves the controller's pending event through the mandate controller, then
     * restores user orientation. A Throwable from saveEvent is printed and swallowed, and
     * onPostExecute still passes true to onTaskFinished.
     */
    public final AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lockScreenOrientation();
            this.progressDialog = showProgressDialog(getString(R.string.msgsaving));
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            final EmployeeLog log = getDutyController().getCurrentLog();
            final EmployeeLogEldEvent event = getDutyController().getPendingEvent();
            try {
                // The mandate controller is fetched lazily from AppContext.
                // setupOffDutyScreenWithState does the same, so whichever runs first fills the
                // field.
                if (RodsNewStatus.this.statusManager == null) {
                    RodsNewStatus.this.statusManager = ((AppContext) AppContext.getInstance()).getMandateController();
                }
                RodsNewStatus.this.statusManager.saveEvent(SessionState.getInstance().getCurrentUser(), log, event);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            // unlock orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            onTaskFinished(true);
        }
    };

    /**
     * Event listener for the duty status spinner. Resets the annotation field and the
     * driving option switches.
     */
    public final AdapterView.OnItemSelectedListener dutyStatusSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Any change of status first resets the annotation to optional, even if a remark had
            // made it required.
            showOptionalAnnotation();

            // hide the error when changing duty statuses
            views.txtError.setVisibility(View.GONE);

            // Not checked by default
            views.rnsChkauthorizeyardmove.setChecked(false);
            // All four switches are unchecked. Yard move and non-regulated are re-enabled because
            // the hyrail listener may have disabled them; the hyrail switch's enabled state is
            // left as it was.
            views.rnsChkauthorizepersonalconveyance.setChecked(false);
            views.rnsChkUtilizeNonRegDriving.setChecked(false);
            views.rnsUtilizehyrailfunctionality.setChecked(false);
            views.rnsChkauthorizeyardmove.setEnabled(true);
            views.rnsChkUtilizeNonRegDriving.setEnabled(true);

            // hide options that aren't allowed based on login settings
            updateDutyStatusOptions();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Checking personal conveyance disables hyrail. Unchecking it does not re-enable hyrail here;
     * a status change or another switch's listener does that.
     */
    public final View.OnClickListener personalConveyanceClickListener = v -> {
        if (views.rnsChkauthorizepersonalconveyance.isChecked())
            views.rnsUtilizehyrailfunctionality.setEnabled(false);
    };

    // event listener for the yard move switch
    public final View.OnClickListener yardMoveClickListener = v -> {
        // Yard move and hyrail exclude each other through their enabled states. Every click,
        // checked or not, also shows the required-drivers annotation in txtError.
        if (views.rnsChkauthorizeyardmove.isChecked())
            views.rnsUtilizehyrailfunctionality.setEnabled(false);
        else
            views.rnsUtilizehyrailfunctionality.setEnabled(true);
        showRequiredDriversAnnotation();
    };

    // event listener for the non-regulated driving switch
    public final View.OnClickListener nonRegulatedClickListener = v -> {
        if (views.rnsChkUtilizeNonRegDriving.isChecked())
            views.rnsUtilizehyrailfunctionality.setEnabled(false);
        else
            views.rnsUtilizehyrailfunctionality.setEnabled(true);
    };

    // event listener for the hyrail switch
    public final View.OnClickListener hyrailClickListener = v -> {
        // Checking hyrail disables yard move and non-regulated driving, and unchecking re-enables
        // both. This mirrors the checks those two listeners run on the hyrail switch.
        boolean hyrailChecked = views.rnsUtilizehyrailfunctionality.isChecked();
        views.rnsChkauthorizeyardmove.setEnabled(!hyrailChecked);
        views.rnsChkUtilizeNonRegDriving.setEnabled(!hyrailChecked);
    };

    public final AdapterView.OnItemSelectedListener motionPictureSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Looks up the authority of the selected production and shows its name, or empty text
            // when the lookup finds none.
            MotionPictureAuthority ma = new MotionPictureLookup().getAuthority(((MotionPictureProduction) views.rnsCboMotionPictureProduction.getSelectedItem()).getMotionPictureAuthorityId());
            String authorityName = ma != null ? ma.getName() : "";
            views.rnsTxtMotionPictureAuthority.setText(authorityName);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * A confirmed prompt clears the provision monitor, if there is one, and starts a save. A
     * decline is recorded on the monitor only for personal conveyance; declining any other kind
     * does nothing.
     */
    public final void onProvisionPromptResult(DutyType provisionKind, boolean confirmed) {
        ProvisionMonitor monitor = MonitorRegistry.getProvisionMonitor();
        if (confirmed) {
            if (monitor != null) {
                monitor.clear();
            }
            startSave();
        } else if (monitor != null && provisionKind == DutyType.PERSONALCONVEYANCE) {
            monitor.setDeclined(true);
        }
    }

    @Override
    public final boolean saveData() {
        // Picks the event time. In dialog mode with a recorded choice time, that time is used;
        // otherwise the time the screen was shown is used.
        boolean continueDriving = this.continueInDrivingDialog;
        // the continue driving selection time is used only when it was recorded
        Date currentTime;
        // Example: the dialog opens at 10:00 and Continue is tapped at 10:03, so the event is at
        // 10:03. Outside the dialog the event stays at 10:00, however late OK is pressed.
        if (!continueDriving || (currentTime = this.continueDrivingTime) == null) {
            currentTime = this.screenDisplayTime;
        }
        String status;
        if (continueDriving) {
            // The clock time comes from the current user's logType holder and is null when the
            // holder or its value is missing. A null time skips the event cleanup below.
            ClockHolder clockHolder = SessionState.getInstance().getCurrentUser().logType;
            DateTime eventTime;
            Date time;
            if (clockHolder != null && (eventTime = (DateTime) clockHolder.value) != null) {
                time = eventTime.toDate();
            } else {
                time = null;
            }

            LogSession session = SessionState.getInstance().getCurrentUser();
            // Looks up the log that covers the clock time, which may differ from the session's
            // current log.
            EmployeeLog employeeLog = ((AppContext) AppContext.getInstance()).getMandateController().getLogForDate(session, time);
            if (time != null && employeeLog != null) {
                // Gets the duty status at the clock time
                EmployeeLogEldEvent dutyStatusEvent = EmployeeLogEldUtils.findEventAtTime(
                        EmployeeLogEldEventList.ListAccessorModifierEnum.DutyStatus, employeeLog, time, true, true);

                // Cleanup runs only when the duty status at the clock time is an active,
                // automatically recorded driving event.
                if (dutyStatusEvent.isDrivingEvent() && dutyStatusEvent.isActive() && dutyStatusEvent.isAutomaticallyRecorded()) {
                    // Get all present events
                    List<EmployeeLogEldEvent> eventList = employeeLog.getEldEventList()
                            .getEvents(EmployeeLogEldEventList.ListAccessorModifierEnum.ALL);
                    if (eventList.size() > 0) {
                        // Events that are kept after deleting the ones at the clock time
                        ArrayList<EmployeeLogEldEvent> tempEventList = new ArrayList<>(eventList.size());

                        // Events are matched by whole seconds. For example, 10:03:15.200 and a
                        // clock time of 10:03:15.900 both give the same second, so that event is
                        // deleted, while an event at 10:03:16.000 is kept. Events with no time are
                        // always kept.
                        for (EmployeeLogEldEvent currentEvent : eventList) {
                            if (currentEvent.getEventDateTime() != null) {
                                // Check same time in seconds
                                if (currentEvent.getEventDateTime().getTime() / 1000L != time.getTime() / 1000L) {
                                    tempEventList.add(currentEvent);
                                    continue;
                                }
                                // Each matching event is deleted from storage by its primary key,
                                // narrowed to int. It is not copied into the kept list.
                                EldEventFacade.getDefault().deleteEvent((int) currentEvent.getPrimaryKey());
                            } else {
                                tempEventList.add(currentEvent);
                            }
                        }

                        // The kept events are sorted chronologically and replace the log's event
                        // list, so the deleted ones also leave the in-memory log.
                        Collections.sort(tempEventList, new EventChronologyComparator());
                        employeeLog.setEldEvents(tempEventList);
                    }
                }
            }
            // A status chosen by saveDriving or saveOnDuty wins; otherwise the spinner's selection
            // is used.
            status = this.statusName;
            if (status == null) {
                status = views.rnsSpndutystatus.getSelectedItem().toString();
            }
        } else {
            status = views.rnsSpndutystatus.getSelectedItem().toString();
        }

        // map the displayed status names to the status type names
        if (status.equals(getResources().getString(R.string.offduty))) {
            status = "OffDuty";
        } else if (status.equals(getResources().getString(R.string.offdutywellsite))) {
            status = "OffDutyWellSite";
        } else if (status.equals(getResources().getString(R.string.onduty))) {
            status = "OnDuty";
        }

        String authorityId;
        String motionPictureProductionName;
        // The chosen production and its authority are also stored in the session's motion picture
        // selection. With nothing selected, both ids are saved as null.
        if (views.rnsCboMotionPictureProduction.getSelectedItem() != null) {
            MotionPictureProduction mpp = (MotionPictureProduction) views.rnsCboMotionPictureProduction.getSelectedItem();
            motionPictureProductionName = mpp.getMotionPictureProductionId();
            authorityId = mpp.getMotionPictureAuthorityId();
            SessionState.getInstance().motionPictureSelection.setAuthorityId(authorityId);
            SessionState.getInstance().motionPictureSelection.setProductionId(motionPictureProductionName);
        } else {
            motionPictureProductionName = null;
            authorityId = null;
        }

        // an empty location is saved as null
        String notation = views.tvActualLocation.getText().toString().length() > 0
                ? views.tvActualLocation.getText().toString() : null;

        // Setting Driver Provision based on the switches
        SessionState.getInstance().getCurrentUser();
        DriverProvision driverProvision;
        // Under the mandate, the session flags mirror the switches. The provision follows the
        // order personal conveyance, hyrail, yard move, non-regulated, so if hyrail and yard move
        // were both checked the provision would be Hyrail. Without the mandate there is no
        // provision.
        if (SessionState.isEldMandateActive()) {
            SessionState.getInstance().setPersonalConveyanceEnabled(views.rnsChkauthorizepersonalconveyance.isChecked());
            SessionState.getInstance().getCurrentUser().clock.hyrailEnabled = views.rnsUtilizehyrailfunctionality.isChecked();

            SessionState.getInstance().setYardMoveEnabled(views.rnsChkauthorizeyardmove.isChecked());
            SessionState.getInstance().getCurrentUser().clock.nonRegulatedEnabled = views.rnsChkUtilizeNonRegDriving.isChecked();

            if (views.rnsChkauthorizepersonalconveyance.isChecked()) {
                driverProvision = DriverProvision.PersonalConveyance;
            } else if (views.rnsUtilizehyrailfunctionality.isChecked()) {
                driverProvision = DriverProvision.Hyrail;
            } else if (views.rnsChkauthorizeyardmove.isChecked()) {
                driverProvision = DriverProvision.YardMove;
            } else if (views.rnsChkUtilizeNonRegDriving.isChecked()) {
                driverProvision = DriverProvision.NonRegulated;
            } else {
                driverProvision = null;
            }
        } else {
            driverProvision = null;
        }

        // Stop coordinates are read only when the matching intent extra is present, and become
        // decimal strings; otherwise they are null.
        String stopLatitude = getIntent().hasExtra(getResources().getString(R.string.extra_latitude))
                ? String.valueOf(getIntent().getDoubleExtra(getResources().getString(R.string.extra_latitude), 0.0)) : null;
        String stopLongitude = getIntent().hasExtra(getResources().getString(R.string.extra_Longitude))
                ? String.valueOf(getIntent().getDoubleExtra(getResources().getString(R.string.extra_Longitude), 0.0)) : null;

        // The log is looked up for the event time, not taken from the session, and is passed to
        // addLogEvent together with the trimmed annotation and remark.
        EmployeeLog log = getDutyController().getLogForDate(
                SessionState.getInstance().getCurrentUser(), currentTime);
        getDutyController().addLogEvent(
                currentTime,
                BusEvent.fromName(status),
                notation,
                stopLatitude,
                stopLongitude,
                views.rnsTxtannotation.getText().toString().trim(),
                motionPictureProductionName,
                authorityId,
                log,
                views.tvRemark.getText().toString().trim(),
                driverProvision);

        // 3 is the driving status
        if (BusEvent.fromName(status).value != 3) {
            // Any status other than driving stops driving detection on the reader link when a link
            // exists.
            EobrLink link = EobrReader.getInstance().link;
            if (link != null) {
                link.stopDrivingDetection();
            }
        }

        // Events are reconciled only when the event time is before the current log's end time.
        // They use the new status, the automatic origin and the chosen provision.
        if (currentTime.before(SessionState.getInstance().currentLog.getCurrentEndTime())) {
            EmployeeLogEldUtils.reconcileEvents(
                    SessionState.getInstance().currentLog,
                    BusEvent.fromName(status),
                    EventRecordOrigin.AutomaticallyRecorded,
                    driverProvision);
        }

        // A running sender on the session's EOBR service is stopped after every save. The method
        // returns true once addLogEvent has run.
        SenderService sender = ((EobrService) SessionState.getInstance().eobrService).getSender();
        if (sender.state == SenderService.State.STATE_RUNNING) {
            sender.stop();
        }
        return true;
    }

    @Override
    public final void initController() {
        // getDutyController casts getController to LogEntryController, so it relies on this method
        // having set the controller.
        controller = new LogEntryController();
    }

    public final void updateDutyStatusOptions() {
        // Needs a selection in the spinner. populateStatusOptions calls this only after setting an
        // adapter and a selection.
        String dutyStatus = views.rnsSpndutystatus.getSelectedItem().toString();
        // Personal conveyance is offered only with off duty selected, when the profile allows it
        // and the mandate is active.
        if (dutyStatus.equals(getResources().getString(R.string.offduty)) && isPersonalConveyanceAllowed()) {
            views.rnsChkauthorizepersonalconveyance.setVisibility(View.VISIBLE);
        } else {
            views.rnsChkauthorizepersonalconveyance.setVisibility(View.GONE);
        }

        // only show when on duty
        if (dutyStatus.equals("On-Duty Not Driving") && isHyrailAllowed()) {
            views.rnsUtilizehyrailfunctionality.setVisibility(View.VISIBLE);
        } else {
            views.rnsUtilizehyrailfunctionality.setVisibility(View.GONE);
        }

        // only show when on duty
        if (dutyStatus.equals("On-Duty Not Driving") && isYardMoveAllowed()) {
            views.rnsChkauthorizeyardmove.setVisibility(View.VISIBLE);
        } else {
            views.rnsChkauthorizeyardmove.setVisibility(View.GONE);
        }

        // only show when on duty
        if (dutyStatus.equals("On-Duty Not Driving") && isNonRegulatedDrivingAllowed()) {
            views.rnsChkUtilizeNonRegDriving.setVisibility(View.VISIBLE);
        } else {
            views.rnsChkUtilizeNonRegDriving.setVisibility(View.GONE);
        }

        showOptionalAnnotation();

        // personal conveyance/yard move selection duty status and display alert messages
        if (personalConveyanceRequired || yardMoveRequired) {
            // This is the ArrayAdapter<String> that populateStatusOptions installed, so
            // getPosition finds the display string.
            ArrayAdapter<String> adapterDutyStatus = (ArrayAdapter<String>) views.rnsSpndutystatus.getAdapter();
            String selectedStatus = getResources().getString(
                    personalConveyanceRequired ? R.string.offduty : R.string.onduty);
            views.rnsSpndutystatus.setSelection(adapterDutyStatus.getPosition(selectedStatus));
            views.rnsSpndutystatus.setEnabled(false);

            if (personalConveyanceRequired) {
                views.rnsChkauthorizepersonalconveyance.setChecked(true);
                views.rnsChkauthorizepersonalconveyance.setEnabled(false);
            } else {
                views.rnsChkauthorizeyardmove.setChecked(true);
                views.rnsChkauthorizeyardmove.setEnabled(false);
            }

            views.buttonRow.okButton.setEnabled(false);
            views.buttonRow.okButton.setOnClickListener(null);
            showMessageDialog(this, 0, getString(R.string.personalconveyanceyardmoveconnectonrequired), null);
        }
    }

    /**
     * Sets the duty status to driving (continue driving) and saves it.
     */
    public final void saveDriving() {
        // Clears the pending driving prompt and records driving at the current clock time. The
        // task is kept in configViewModel so onResume can complete it if the activity was
        // recreated meanwhile.
        SessionState.getInstance().drivingPrompt.pending = false;
        this.statusName = getResources().getString(R.string.driving);
        this.continueDrivingTime = getDutyController().getCurrentClockHomeTerminalTime();
        configViewModel.inspectionSettings = new SaveTask(this);
        configViewModel.inspectionSettings.execute();
    }

    /**
     * Sets the duty status to on duty and saves it.
     */
    public final void saveOnDuty() {
        // Also reached from the OK path through checkAndSave. There statusName is ignored, because
        // saveData reads it only in dialog mode, so the spinner's choice is what gets saved.
        SessionState.getInstance().drivingPrompt.pending = false;
        this.statusName = getResources().getString(R.string.onduty);
        this.continueDrivingTime = getDutyController().getCurrentClockHomeTerminalTime();
        configViewModel.inspectionSettings = new SaveTask(this);
        configViewModel.inspectionSettings.execute();
    }

    /**
     * Runs in a fixed order: a visible location must pass isLocationValid, then the password check
     * may take over with request 102, and only then is the status saved.
     */
    public final void checkAndSave() {
        // validate actual location when it is displayed
        if (views.tvActualLocation.getVisibility() == View.VISIBLE && !isLocationValid()) {
            showMinLocationError();
        } else if (needsAuthentication()) {
            requestPasswordForResult(102);
        } else {
            saveOnDuty();
        }
    }

    /**
     * Leaves the continue-driving panel for the status picker. Both times are reset to now and
     * shown, and the spinner is built as if the current status were driving (value 3).
     * continueInDrivingDialog stays true, so saveData still takes continueDrivingTime, which
     * equals screenDisplayTime here.
     */
    public final void beginStatusChange() {
        SessionState.getInstance().drivingPrompt.pending = false;
        this.screenDisplayTime = this.continueDrivingTime = getDutyController().getCurrentClockHomeTerminalTime();
        this.timeText = new StringBuilder();
        this.timeText.append(DateFormats.formatTime(this.screenDisplayTime));
        populateStatusOptions(new BusEvent(3));
    }

    /**
     * Wrap up the activity after saving: opens the inspection list or the duty status screen,
     * or tells the user that saving failed.
     */
    @Override
    public final void onTaskFinished(boolean disableProtection) {
        if (disableProtection) {
            // After a successful save the base class no longer asks for the password immediately.
            OffDutyBaseActivity.setRequestPasswordImmediate(false);
            if (selectingOnDutyForInspection) {
                // Check that there is at least one unit to perform inspections on
                if (new UnitDownloader().hasUnits()) {
                    launchActivity(EDVIRInspectionListActivity.class);
                } else {
                    // Let the driver know that there are no units available to inspect
                    showMessageDialog(this,
                            getString(R.string.edvir_rods_no_units_alert_title),
                            getString(R.string.edvir_rods_no_units_alert_message),
                            null);
                }
            } else {
                launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.msgsavingstatusfailed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks if the current user's profile allows the Hyrail functionality
     */
    public final boolean isHyrailAllowed() {
        // Requires both the profile permission and an active ELD mandate. The other three checks
        // below follow the same pattern for their own permission.
        if (getDutyController().getCurrentUser().isHyrailAllowed()) {
            SessionState.getInstance().getCurrentUser();
            if (SessionState.isEldMandateActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if non-regulated driving is allowed based on the current driver configuration
     */
    public final boolean isNonRegulatedDrivingAllowed() {
        if (getDutyController().getCurrentUser().isNonRegulatedDrivingAllowed()) {
            SessionState.getInstance().getCurrentUser();
            if (SessionState.isEldMandateActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if personal conveyance is allowed based on the current driver configuration
     */
    public final boolean isPersonalConveyanceAllowed() {
        if (getDutyController().getCurrentUser().isPersonalConveyanceAllowed()) {
            SessionState.getInstance().getCurrentUser();
            if (SessionState.isEldMandateActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * checks if Yard Move functionality should be shown
     */
    public final boolean isYardMoveAllowed() {
        if (getDutyController().getCurrentUser().isYardMoveAllowed()) {
            SessionState.getInstance().getCurrentUser();
            if (SessionState.isEldMandateActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used after a confirmed provision prompt. It replaces any earlier task in configViewModel
     * with a new SaveTask.
     */
    public final void startSave() {
        configViewModel.inspectionSettings = new SaveTask(this);
        configViewModel.inspectionSettings.execute();
    }

    /**
     * Sets up the spinner that displays the possible status options.
     */
    public final void populateStatusOptions(BusEvent event) {
        // Switches the screen from the continue-driving panel to the picker: time, title,
        // annotation, spinner and button row are shown, and the panel is hidden.
        views.rnsLbltimetitle.setVisibility(View.VISIBLE);

        views.rnsLbltime.setVisibility(View.VISIBLE);
        views.rnsLbltime.setText(timeText.toString());

        views.rnsTitle.setText(R.string.lblnewstatustitle);
        views.rnsLinearLayoutAnnotation.setVisibility(View.VISIBLE);
        views.rnsContinuedrivingdialog.setVisibility(View.GONE);

        views.rnsSpndutystatus.setVisibility(View.VISIBLE);
        views.rnsLbldutystatus.setVisibility(View.VISIBLE);
        views.rnsButtonRow.setVisibility(View.VISIBLE);

        ArrayList<String> spinnerItems = new ArrayList<>();
        // Off duty is the default selection unless a branch below chooses another.
        boolean hasSleeper = getDutyController().getCurrentLog().hasSleeperBerth();
        String selectedItem = getResources().getString(R.string.offduty);

        // the current status decides which statuses are offered
        if (selectingOnDutyForInspection) {
            spinnerItems.add(getResources().getString(R.string.onduty));
            selectedItem = getResources().getString(R.string.onduty);
        } else if (SessionState.getInstance().currentLog.getRuleset().supportsWellSite()) {
            boolean isWellSiteActive = getDutyController().getCurrentLog().isWellSiteEnabled();
            int type = event.value;
            // Example for value 1 with personal conveyance allowed and a sleeper berth: off duty,
            // well site if active, sleeper, on duty, driving, with on duty preselected. Without
            // the personal conveyance permission, off duty is left out.
            if (type == 1) {
                if (isPersonalConveyanceAllowed()) {
                    spinnerItems.add(getResources().getString(R.string.offduty));
                }
                if (isWellSiteActive) {
                    spinnerItems.add(getResources().getString(R.string.offdutywellsite));
                }
                if (hasSleeper) {
                    spinnerItems.add(getResources().getString(R.string.sleeper));
                }
                spinnerItems.add(getResources().getString(R.string.onduty));
                spinnerItems.add(getResources().getString(R.string.driving));
                selectedItem = getResources().getString(R.string.onduty);
            } else if (type == 5) {
                spinnerItems.add(getResources().getString(R.string.offduty));
                if (hasSleeper) {
                    spinnerItems.add(getResources().getString(R.string.sleeper));
                }
                spinnerItems.add(getResources().getString(R.string.onduty));
                spinnerItems.add(getResources().getString(R.string.driving));
                selectedItem = getResources().getString(R.string.onduty);
            } else if (type == 2) {
                spinnerItems.add(getResources().getString(R.string.offduty));
                if (isWellSiteActive) {
                    spinnerItems.add(getResources().getString(R.string.offdutywellsite));
                }
                spinnerItems.add(getResources().getString(R.string.onduty));
                spinnerItems.add(getResources().getString(R.string.driving));
                selectedItem = getResources().getString(R.string.offduty);
            } else if (type == 3) {
                spinnerItems.add(getResources().getString(R.string.offduty));
                if (isWellSiteActive) {
                    spinnerItems.add(getResources().getString(R.string.offdutywellsite));
                }
                if (hasSleeper) {
                    spinnerItems.add(getResources().getString(R.string.sleeper));
                }
                spinnerItems.add(getResources().getString(R.string.onduty));
                selectedItem = getResources().getString(R.string.onduty);
            } else if (type == 4) {
                spinnerItems.add(getResources().getString(R.string.offduty));
                if (isWellSiteActive) {
                    spinnerItems.add(getResources().getString(R.string.offdutywellsite));
                }
                if (hasSleeper) {
                    spinnerItems.add(getResources().getString(R.string.sleeper));
                }
                // For value 4, on duty is offered only when a special driving mode is allowed or
                // the screen follows an automatic on-duty change.
                if (isHyrailAllowed()
                        || isYardMoveAllowed()
                        || isNonRegulatedDrivingAllowed()
                        || this.manualLocationAfterAutoOnDuty) {
                    spinnerItems.add(getResources().getString(R.string.onduty));
                }
                spinnerItems.add(getResources().getString(R.string.driving));
                selectedItem = getResources().getString(R.string.offduty);
            }
        } else {
            // This branch has no case for value 5. Any value outside 1–4 leaves the list empty,
            // and only the default selection string remains.
            int type = event.value;
            if (type == 1) {
                if (isPersonalConveyanceAllowed()) {
                    spinnerItems.add(getResources().getString(R.string.offduty));
                }
                if (hasSleeper) {
                    spinnerItems.add(getResources().getString(R.string.sleeper));
                }
                spinnerItems.add(getResources().getString(R.string.onduty));
                spinnerItems.add(getResources().getString(R.string.driving));
                selectedItem = getResources().getString(R.string.onduty);
            } else if (type == 2) {
                spinnerItems.add(getResources().getString(R.string.offduty));
                spinnerItems.add(getResources().getString(R.string.onduty));
                spinnerItems.add(getResources().getString(R.string.driving));
                selectedItem = getResources().getString(R.string.offduty);
            } else if (type == 3) {
                spinnerItems.add(getResources().getString(R.string.offduty));
                if (hasSleeper) {
                    spinnerItems.add(getResources().getString(R.string.sleeper));
                }
                spinnerItems.add(getResources().getString(R.string.onduty));
                selectedItem = getResources().getString(R.string.onduty);
            } else if (type == 4) {
                spinnerItems.add(getResources().getString(R.string.offduty));
                if (hasSleeper) {
                    spinnerItems.add(getResources().getString(R.string.sleeper));
                }
                if (isHyrailAllowed()
                        || isYardMoveAllowed()
                        || isNonRegulatedDrivingAllowed()
                        || this.manualLocationAfterAutoOnDuty) {
                    spinnerItems.add(getResources().getString(R.string.onduty));
                }
                spinnerItems.add(getResources().getString(R.string.driving));
                selectedItem = getResources().getString(R.string.offduty);
            }
        }

        // set up the adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.kmb_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        views.rnsSpndutystatus.setAdapter(adapter);

        // select on duty after an automatic on duty change
        String initialSelection = this.manualLocationAfterAutoOnDuty
                ? getResources().getString(R.string.onduty) : selectedItem;
        views.rnsSpndutystatus.setSelection(adapter.getPosition(initialSelection));

        // Hide the duty status message
        views.rnsDutystatusmessage.setVisibility(View.GONE);
        views.tvdutystatusmessage.setText("");

        // The Canadian mandate message is shown only when the status value is 1 with personal
        // conveyance enabled, or 4 with yard move enabled.
        if (SessionState.getInstance().getTripCache().eldMandateEnabled
                && SessionState.getInstance().currentLog.getRuleset().isCanadian()) {
            if (event.value == 1 && SessionState.getInstance().isPersonalConveyanceEnabled()) {
                views.rnsDutystatusmessage.setVisibility(View.VISIBLE);
                views.tvdutystatusmessage.setText(R.string.personalconveyance_dutystatuschange_message);
            } else if (event.value == 4 && SessionState.getInstance().isYardMoveEnabled()) {
                views.rnsDutystatusmessage.setVisibility(View.VISIBLE);
                views.tvdutystatusmessage.setText(R.string.yardmove_dutystatuschange_message);
            }
        }

        // Set the motion picture production
        if (SessionState.getInstance().getCompanyConfig().isMotionPictureEnabled()) {
            // If there is more than one, let user choose.
            ArrayList<MotionPictureProduction> mpProductions = new MotionPictureLookup().getProductions();
            // With one production or none, no adapter is set here, but the controls below are
            // still revealed.
            if (mpProductions.size() > 1) {
                ArrayAdapter<MotionPictureProduction> mpAdapter = new ArrayAdapter<>(this, R.layout.kmb_spinner_item, mpProductions);
                views.rnsCboMotionPictureProduction.setAdapter(mpAdapter);
                // Set the default selection to the one the user previously selected.
                String motionPictureProductionProfile = SessionState.getInstance().getUserProfile().getMotionPictureProductionId();
                mpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The authority is filled in directly because this runs from onCreate, before
                // onResume attaches the production listener that would otherwise fill it.
                if (motionPictureProductionProfile != null && motionPictureProductionProfile.length() > 0) {
                    for (int i = 0; i < mpAdapter.getCount(); i++) {
                        final MotionPictureProduction mp = mpAdapter.getItem(i);
                        if (motionPictureProductionProfile.equals(mp.getMotionPictureProductionId())) {
                            views.rnsCboMotionPictureProduction.setSelection(i);
                            MotionPictureAuthority ma = new MotionPictureLookup().getAuthority(mp.getMotionPictureAuthorityId());
                            String authorityName = ma != null ? ma.getName() : "";
                            views.rnsTxtMotionPictureAuthority.setText(authorityName);
                            break;
                        }
                    }
                }
            }
            // onCreate set these heights to 0. Restoring wrap-content here is what reveals the
            // motion picture rows.
            views.rnsCboMotionPictureProduction.setEnabled(true);
            views.rnsLblMotionPictureProduction.setVisibility(View.VISIBLE);
            views.rnsLblMotionPictureProduction.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            views.rnsCboMotionPictureProduction.setVisibility(View.VISIBLE);
            views.rnsCboMotionPictureProduction.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            views.rnsLblMotionPictureAuthority.setVisibility(View.VISIBLE);
            views.rnsLblMotionPictureAuthority.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            views.rnsTxtMotionPictureAuthority.setVisibility(View.VISIBLE);
            views.rnsTxtMotionPictureAuthority.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // hides disabled elements
        views.txtError.setVisibility(View.GONE);
        // Switches are hidden first. updateDutyStatusOptions at the end shows again those allowed
        // for the selected status and the login.
        views.rnsChkauthorizepersonalconveyance.setVisibility(View.GONE);
        views.rnsUtilizehyrailfunctionality.setVisibility(View.GONE);
        views.rnsChkauthorizeyardmove.setVisibility(View.GONE);

        views.rnsLinearLayoutLogRemark.setVisibility(View.VISIBLE);

        views.cboRemark.setVisibility(View.VISIBLE);
        views.tvRemark.setVisibility(View.VISIBLE);
        views.rnsLbllogremark.setVisibility(View.VISIBLE);
        views.rnsLbllogremarkdisclosure.setVisibility(View.VISIBLE);
        // OK checks the chosen status (annotation, location) before it is saved
        views.buttonRow.okButton.setOnClickListener(new FragmentClickListener(this, 0));

        // hide options that aren't allowed based on login settings
        updateDutyStatusOptions();
    }

    public final boolean needsAuthentication() {
        // Logs every input of the decision below before evaluating it.
        Log.d("RodsNewStatus", String.format("onActivityResult: teamDriverMode=%s, isCanadianRuleset: %s, " +
                        "(isDrivingStatus: %s || isContinueInDrivingDialog: %s), isNotAuthenticated: %s",
                String.valueOf(SessionState.getInstance().deviceMode != SessionState.DeviceMode.NONE),
                String.valueOf(SessionState.getInstance().currentLog.getRuleset().isCanadian()),
                String.valueOf(SessionState.getInstance().currentLog.isInDrivingStatus()),
                String.valueOf(continueInDrivingDialog), !isAuthenticated));
        // A password is needed only when the device mode is not NONE, the ruleset is Canadian, the
        // log is driving or the dialog is shown, the session requires passwords, and no password
        // has been accepted yet.
        if (SessionState.getInstance().deviceMode != SessionState.DeviceMode.NONE
                && SessionState.getInstance().currentLog.getRuleset().isCanadian()
                && (SessionState.getInstance().currentLog.isInDrivingStatus() || continueInDrivingDialog)) {
            if (SessionState.isPasswordRequired() && !isAuthenticated) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the required drivers annotation
     */
    public final void showRequiredDriversAnnotation() {
        // Reuses txtError, the area also used for location errors, rendering the resource as HTML.
        views.txtError.setText(Html.fromHtml(getResources().getString(R.string.requireddriversannotation)));
        views.txtError.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the optional annotation
     */
    public final void showOptionalAnnotation() {
        views.rnsLblannotation.setVisibility(View.VISIBLE);
        views.rnsTxtannotation.setVisibility(View.VISIBLE);
        // The asterisk marks a required annotation; the optional form hides it and shows a hint
        // instead.
        views.rnsLblannotationasterisk.setVisibility(View.GONE);
        views.rnsTxtannotation.setHint(R.string.placehoderoptionalannotation);
    }

    /**
     * Shows the required annotation
     */
    public final void showRequiredAnnotation() {
        views.rnsLblannotation.setVisibility(View.VISIBLE);
        views.rnsTxtannotation.setVisibility(View.VISIBLE);
        views.rnsLblannotationasterisk.setVisibility(View.VISIBLE);
        // The required form clears the hint, so only the asterisk signals the requirement.
        views.rnsTxtannotation.setHint("");
    }

    /**
     * Shows the location error
     */
    public final void showMinLocationError() {
        // Shown by checkAndSave when the visible location fails isLocationValid. Typing a location
        // code hides it again.
        views.txtError.setText(Html.fromHtml(getResources().getString(R.string.msgactuallocationminimumlengtherror)));
        views.txtError.setVisibility(View.VISIBLE);
    }

    public final void requestPasswordForResult(int requestCode) {
        // The result comes back through onActivityResult. Codes 101–103 resume the action that
        // asked for the password, and 104 is the prompt shown on entry.
        final Intent intent = new Intent(this, Password.class);
        intent.putExtra("PasswordLabel", "Enter current driver logon password");
        intent.putExtra("Comment", "*Please enter the current driver's password to manually change duty status.");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a result intent nothing happens, and isAuthenticated keeps its old value.
        if (data != null) {
            boolean isAuthenticated = data.getBooleanExtra("isAuthenticated", false);
            Log.d("RodsNewStatus", String.format("onActivityResult: isAuthenticated=%s, requestCode: %d, resultCode: %d",
                    String.valueOf(isAuthenticated), requestCode, resultCode));
            // The field stores the result even when it is false, so a failed attempt means the
            // next button press asks again.
            this.isAuthenticated = isAuthenticated;
            if (isAuthenticated) {
                // Example: code 102 with a correct password goes on to saveOnDuty. Code 104 with a
                // correct password only sets the flag and keeps the screen, while code 104 without
                // one leaves through onTaskFinished(true).
                if (requestCode == 101)
                    saveDriving();
                if (requestCode == 102)
                    saveOnDuty();
                if (requestCode == 103)
                    beginStatusChange();
            } else if (requestCode == 104) {
                onTaskFinished(true);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored under the mandate when the current status is Canadian; in every other
        // case the default back handling runs.
        boolean eldMandateEnabled = SessionState.getInstance().getTripCache().eldMandateEnabled;
        boolean isCanadian = SessionState.getInstance().getCurrentUser().getCurrentStatus().isCanadian();
        if (eldMandateEnabled && isCanadian) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before onCreate stores the load task in it, and before later
        // saves use it.
        configViewModel = new ViewModelProvider(this).get(ConfigViewModel.class);

        // Inflated without a parent. setContentView below installs the root once every required
        // view has been found.
        View rootView = getLayoutInflater().inflate(R.layout.rods_new_status, null, false);
        int id;
        // bind the layout's views; a missing view ends in the exception below
        missingView:
        {
            // Each id is stored before its lookup, so when the block is left early the exception
            // below names the view that was missing.
            id = R.id.btnActualLocation;
            ImageView btnActualLocation = (ImageView) ViewUtils.findChildViewById(id, rootView);
            if (btnActualLocation == null) break missingView;
            id = R.id.btnChangeToOnDuty;
            Button btnChangeToOnDuty = (Button) ViewUtils.findChildViewById(id, rootView);
            if (btnChangeToOnDuty == null) break missingView;
            id = R.id.btnChooseAnotherStatus;
            Button btnChooseAnotherStatus = (Button) ViewUtils.findChildViewById(id, rootView);
            if (btnChooseAnotherStatus == null) break missingView;
            id = R.id.btnContinueInDrivingStatus;
            Button btnContinueInDrivingStatus = (Button) ViewUtils.findChildViewById(id, rootView);
            if (btnContinueInDrivingStatus == null) break missingView;
            id = R.id.button_row;
            View buttonRowView = ViewUtils.findChildViewById(id, rootView);
            if (buttonRowView == null) break missingView;
            OkCancelViews buttonRow = OkCancelViews.bind(buttonRowView);
            id = R.id.cboRemark;
            Spinner cboRemark = (Spinner) ViewUtils.findChildViewById(id, rootView);
            if (cboRemark == null) break missingView;
            id = R.id.lblActualLocation;
            TextView lblActualLocation = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (lblActualLocation == null) break missingView;
            id = R.id.lblLocationCode;
            TextView lblLocationCode = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (lblLocationCode == null) break missingView;
            id = R.id.offduty_fragment;
            // This view and rns_lblannotationdisclosure are required to exist but are not kept in
            // DutyStatusViews.
            if ((FrameLayout) ViewUtils.findChildViewById(id, rootView) == null) break missingView;
            id = R.id.rlActualLocation;
            RelativeLayout rlActualLocation = (RelativeLayout) ViewUtils.findChildViewById(id, rootView);
            if (rlActualLocation == null) break missingView;
            id = R.id.rns_button_row;
            LinearLayout rnsButtonRow = (LinearLayout) ViewUtils.findChildViewById(id, rootView);
            if (rnsButtonRow == null) break missingView;
            id = R.id.rns_cboMotionPictureProduction;
            Spinner rnsCboMotionPictureProduction = (Spinner) ViewUtils.findChildViewById(id, rootView);
            if (rnsCboMotionPictureProduction == null) break missingView;
            id = R.id.rns_chkUtilizeNonRegDriving;
            Switch rnsChkUtilizeNonRegDriving = (Switch) ViewUtils.findChildViewById(id, rootView);
            if (rnsChkUtilizeNonRegDriving == null) break missingView;
            id = R.id.rns_chkauthorizepersonalconveyance;
            Switch rnsChkauthorizepersonalconveyance = (Switch) ViewUtils.findChildViewById(id, rootView);
            if (rnsChkauthorizepersonalconveyance == null) break missingView;
            id = R.id.rns_chkauthorizeyardmove;
            Switch rnsChkauthorizeyardmove = (Switch) ViewUtils.findChildViewById(id, rootView);
            if (rnsChkauthorizeyardmove == null) break missingView;
            id = R.id.rns_continuedrivingdialog;
            LinearLayout rnsContinuedrivingdialog = (LinearLayout) ViewUtils.findChildViewById(id, rootView);
            if (rnsContinuedrivingdialog == null) break missingView;
            id = R.id.rns_dutystatusmessage;
            LinearLayout rnsDutystatusmessage = (LinearLayout) ViewUtils.findChildViewById(id, rootView);
            if (rnsDutystatusmessage == null) break missingView;
            id = R.id.rns_lblMotionPictureAuthority;
            TextView rnsLblMotionPictureAuthority = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (rnsLblMotionPictureAuthority == null) break missingView;
            id = R.id.rns_lblMotionPictureProduction;
            TextView rnsLblMotionPictureProduction = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (rnsLblMotionPictureProduction == null) break missingView;
            id = R.id.rns_lblannotation;
            TextView rnsLblannotation = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (rnsLblannotation == null) break missingView;
            id = R.id.rns_lblannotationasterisk;
            TextView rnsLblannotationasterisk = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (rnsLblannotationasterisk == null) break missingView;
            id = R.id.rns_lblannotationdisclosure;
            if ((TextView) ViewUtils.findChildViewById(id, rootView) == null) break missingView;
            id = R.id.rns_lbldutystatus;
            TextView rnsLbldutystatus = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (rnsLbldutystatus == null) break missingView;
            id = R.id.rns_lbllogremark;
            TextView rnsLbllogremark = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (rnsLbllogremark == null) break missingView;
            id = R.id.rns_lbllogremarkdisclosure;
            TextView rnsLbllogremarkdisclosure = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (rnsLbllogremarkdisclosure == null) break missingView;
            id = R.id.rns_lbltime;
            TextView rnsLbltime = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (rnsLbltime == null) break missingView;
            id = R.id.rns_lbltimetitle;
            TextView rnsLbltimetitle = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (rnsLbltimetitle == null) break missingView;
            id = R.id.rns_linearLayoutAnnotation;
            LinearLayout rnsLinearLayoutAnnotation = (LinearLayout) ViewUtils.findChildViewById(id, rootView);
            if (rnsLinearLayoutAnnotation == null) break missingView;
            id = R.id.rns_linearLayoutLogRemark;
            LinearLayout rnsLinearLayoutLogRemark = (LinearLayout) ViewUtils.findChildViewById(id, rootView);
            if (rnsLinearLayoutLogRemark == null) break missingView;
            id = R.id.rns_spndutystatus;
            Spinner rnsSpndutystatus = (Spinner) ViewUtils.findChildViewById(id, rootView);
            if (rnsSpndutystatus == null) break missingView;
            id = R.id.rns_title;
            TextView rnsTitle = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (rnsTitle == null) break missingView;
            id = R.id.rns_txtMotionPictureAuthority;
            TextView rnsTxtMotionPictureAuthority = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (rnsTxtMotionPictureAuthority == null) break missingView;
            id = R.id.rns_txtannotation;
            EditText rnsTxtannotation = (EditText) ViewUtils.findChildViewById(id, rootView);
            if (rnsTxtannotation == null) break missingView;
            id = R.id.rns_utilizehyrailfunctionality;
            Switch rnsUtilizehyrailfunctionality = (Switch) ViewUtils.findChildViewById(id, rootView);
            if (rnsUtilizehyrailfunctionality == null) break missingView;
            id = R.id.tvActualLocation;
            EditText tvActualLocation = (EditText) ViewUtils.findChildViewById(id, rootView);
            if (tvActualLocation == null) break missingView;
            id = R.id.tvLocationCode;
            EditText tvLocationCode = (EditText) ViewUtils.findChildViewById(id, rootView);
            if (tvLocationCode == null) break missingView;
            id = R.id.tvRemark;
            EditText tvRemark = (EditText) ViewUtils.findChildViewById(id, rootView);
            if (tvRemark == null) break missingView;
            id = R.id.tvdutystatusmessage;
            TextView tvdutystatusmessage = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (tvdutystatusmessage == null) break missingView;
            id = R.id.txtError;
            TextView txtError = (TextView) ViewUtils.findChildViewById(id, rootView);
            if (txtError == null) break missingView;

            // DutyStatusViews gathers every bound view. The root is cast to LinearLayout, so the
            // layout's root must be one.
            this.views = new DutyStatusViews((LinearLayout) rootView, btnActualLocation,
                    btnChangeToOnDuty, btnChooseAnotherStatus, btnContinueInDrivingStatus, buttonRow, cboRemark,
                    lblActualLocation, lblLocationCode, rlActualLocation, rnsButtonRow,
                    rnsCboMotionPictureProduction, rnsChkUtilizeNonRegDriving, rnsChkauthorizepersonalconveyance,
                    rnsChkauthorizeyardmove, rnsContinuedrivingdialog, rnsDutystatusmessage,
                    rnsLblMotionPictureAuthority, rnsLblMotionPictureProduction, rnsLblannotation,
                    rnsLblannotationasterisk, rnsLbldutystatus, rnsLbllogremark, rnsLbllogremarkdisclosure,
                    rnsLbltime, rnsLbltimetitle, rnsLinearLayoutAnnotation, rnsLinearLayoutLogRemark,
                    rnsSpndutystatus, rnsTitle, rnsTxtMotionPictureAuthority, rnsTxtannotation,
                    rnsUtilizehyrailfunctionality, tvActualLocation, tvLocationCode, tvRemark,
                    tvdutystatusmessage, txtError);
            setContentView(views.rootView);
            viewCreated = true;
            // The current clock time is taken first and is replaced below if saved state holds an
            // earlier value.
            screenDisplayTime = getDutyController().getCurrentClockHomeTerminalTime();

            statusHelper = new ActualLocationHelper();

            // These three intent extras select the screen mode. Each defaults to false when
            // absent.
            this.continueInDrivingDialog = getIntent().getBooleanExtra(getString(R.string.is_continue_driving_dialog), false);
            this.manualLocationAfterAutoOnDuty = getIntent().getBooleanExtra(getString(R.string.ismanuallocation_after_automatic_onduty), false);
            this.selectingOnDutyForInspection = getIntent().getBooleanExtra(
                    getString(R.string.extra_isSelectingOnDutyStatusForVehicleInspection),
                    false);

            // clock sync warning check
            TimeSyncManager.getInstance().verifyClockConsistency();

            // load location code descriptions
            configViewModel.unitSettings = new LoadDataTask(this, savedInstanceState);
            configViewModel.unitSettings.execute();

            // The receiver is registered only in the manual-location case. onDestroy unregisters
            // it whatever the mode.
            if (this.manualLocationAfterAutoOnDuty) {
                LocalBroadcastManager.getInstance(this).registerReceiver(drivingStartedReceiver,
                        new IntentFilter(getString(R.string.bm_driving_started)));
            }

            // In dialog mode the action bar is hidden and its home navigation turned off, leaving
            // only the panel's buttons.
            if (this.continueInDrivingDialog) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setHomeButtonEnabled(false);
                }
            }

            boolean displayWarning;
            // The compliance check runs only under the mandate, and only when ClockDataHelper says
            // one is needed.
            if (SessionState.getInstance().getTripCache().eldMandateEnabled) {
                EmployeeLog el = SessionState.getInstance().currentLog;
                displayWarning = ClockDataHelper.isComplianceCheckNeeded(SessionState.getInstance().getCurrentUser(), el);
            } else {
                displayWarning = false;
            }

            // check logs for issues
            if (displayWarning) {
                EmployeeLog el = SessionState.getInstance().currentLog;
                LogSession session = SessionState.getInstance().getCurrentUser();
                Float odometer = SessionState.getInstance().odometerReading;
                ComplianceResult result = new ClockDataHelper().checkCompliance(el, session, odometer,
                        DateFormats.getCurrentDateTime());
                if (result.hasViolation || result.hasWarning) {
                    this.hasPendingWarning = true;
                }
            }

            EmployeeLog currentLog;
            // The provision-required flags are derived only when the reader is disconnected while
            // the current log carries a driver provision.
            if (SessionState.getInstance().getTripCache().eldMandateEnabled
                    && (currentLog = SessionState.getInstance().currentLog) != null
                    && currentLog.hasDriverProvision()
                    && !EobrReader.getInstance().isConnected()) {
                if (SessionState.getInstance().isPersonalConveyanceEnabled()) {
                    this.personalConveyanceRequired = true;
                } else if (SessionState.getInstance().isYardMoveEnabled()) {
                    this.yardMoveRequired = true;
                } else {
                    this.isOtherDutyStatusChange = true;
                }
            }

            // grab the time from a screen saved state
            if (savedInstanceState != null) {
                // Restored times are epoch milliseconds written by onSaveInstanceState, and each
                // is applied only if its key is present.
                if (savedInstanceState.containsKey(getResources().getString(R.string.state_screen_display_time))) {
                    long preSavedTime = savedInstanceState.getLong(getResources().getString(R.string.state_screen_display_time));
                    screenDisplayTime = new Date(preSavedTime);
                }
                if (savedInstanceState.containsKey(getResources().getString(R.string.state_continue_driving_selection_time))) {
                    long preSavedTime = savedInstanceState.getLong(getResources().getString(R.string.state_continue_driving_selection_time));
                    continueDrivingTime = new Date(preSavedTime);
                }
            }

            // Built after the restore, so the label shows the restored time rather than the time
            // of recreation.
            this.timeText = new StringBuilder();
            this.timeText.append(DateFormats.formatTime(this.screenDisplayTime));

            // These OK and cancel handlers hold only until populateStatusOptions, run below,
            // replaces OK's listener. The manual-location case then replaces cancel's listener.
            views.buttonRow.okButton.setOnClickListener(v -> checkAndSave());
            views.buttonRow.cancelButton.setOnClickListener(v -> {
                if (needsAuthentication()) {
                    requestPasswordForResult(103);
                } else {
                    beginStatusChange();
                }
            });

            // Continue driving asks for the password with 101 when needed; otherwise it saves
            // driving at once.
            views.btnContinueInDrivingStatus.setOnClickListener(v -> {
                if (needsAuthentication()) {
                    requestPasswordForResult(101);
                } else {
                    saveDriving();
                }
            });
            // Change to on duty follows checkAndSave, which uses request 102.
            views.btnChangeToOnDuty.setOnClickListener(v -> checkAndSave());
            views.btnChooseAnotherStatus.setOnClickListener(v -> {
                if (needsAuthentication()) {
                    requestPasswordForResult(103);
                } else {
                    beginStatusChange();
                }
            });

            views.btnActualLocation.setOnClickListener(v -> views.tvActualLocation.requestFocus());

            // Motion picture rows start at zero height. populateStatusOptions restores them only
            // when the company enables motion pictures.
            views.rnsLblMotionPictureProduction.getLayoutParams().height = 0;
            views.rnsCboMotionPictureProduction.getLayoutParams().height = 0;
            views.rnsLblMotionPictureAuthority.getLayoutParams().height = 0;
            views.rnsTxtMotionPictureAuthority.getLayoutParams().height = 0;

            // a selected remark requires an annotation
            views.cboRemark.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                    // Position 0 is the "-Select Remark-" placeholder, so only a real remark makes
                    // the annotation required.
                    if (position > 0) {
                        showRequiredAnnotation();
                    } else {
                        showOptionalAnnotation();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    showOptionalAnnotation();
                }
            });

            setupOffDutyScreenWithState(savedInstanceState); // builds the status choice (populateStatusOptions)

            // On entry the password is requested with 104, except in dialog mode, where the
            // buttons request it when pressed.
            if (needsAuthentication() && !this.continueInDrivingDialog) {
                requestPasswordForResult(104);
            }
            // The normal path returns here; the exception below is reached only after a missing
            // view.
            return;
        }
        // The stored id names the missing view in the exception.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // In dialog mode the menu stays empty, so the driver can only use the panel's buttons.
        if (continueInDrivingDialog)
            return true;
        populateOptionsMenu(menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing instance and views here ends the static reference to this screen.
        instance = null;
        this.views = null;
        // Ensure a broadcast registration isn't kept around longer than necessary
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.drivingStartedReceiver);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Listeners are detached while paused and attached again in onResume.
        views.rnsSpndutystatus.setOnItemSelectedListener(null);
        views.rnsChkauthorizepersonalconveyance.setOnClickListener(this.personalConveyanceClickListener);
        views.rnsChkauthorizeyardmove.setOnClickListener(null);
        views.rnsChkUtilizeNonRegDriving.setOnClickListener(null);
        views.rnsUtilizehyrailfunctionality.setOnClickListener(null);
        views.rnsCboMotionPictureProduction.setOnItemSelectedListener(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // instance refers to this screen from here until onDestroy.
        instance = this;
        views.rnsSpndutystatus.setOnItemSelectedListener(dutyStatusSelectedListener);
        views.rnsChkauthorizepersonalconveyance.setOnClickListener(this.personalConveyanceClickListener);
        views.rnsChkauthorizeyardmove.setOnClickListener(this.yardMoveClickListener);
        views.rnsChkUtilizeNonRegDriving.setOnClickListener(this.nonRegulatedClickListener);
        views.rnsUtilizehyrailfunctionality.setOnClickListener(this.hyrailClickListener);
        views.rnsCboMotionPictureProduction.setOnItemSelectedListener(motionPictureSelectedListener);

        // A save that finished while the activity was not active is completed here, against the
        // task's owner and its stored result.
        ConfigViewModel viewModel = configViewModel;
        if (viewModel != null) {
            SaveTask task = viewModel.inspectionSettings;
            if (task != null && task.finished && task.getOwner() != null) {
                task.completeSave(task.getOwner(), task.success);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Times are stored as epoch milliseconds, which onCreate reads back.
        if (screenDisplayTime != null) {
            outState.putLong(getResources().getString(R.string.state_screen_display_time), screenDisplayTime.getTime());
        }
        if (continueDrivingTime != null) {
            outState.putLong(getResources().getString(R.string.state_continue_driving_selection_time), continueDrivingTime.getTime());
        }
        // The selected item's id is narrowed to int for the duty status key.
        outState.putInt(getResources().getString(R.string.state_dutystatus), (int) views.rnsSpndutystatus.getSelectedItemId());
        // Switch flags and the annotation are written only when set or non-empty, so absent keys
        // mean unchecked or empty.
        if (views.rnsChkauthorizepersonalconveyance.isChecked()) {
            outState.putBoolean("isPersonalConveyanceChecked", true);
        }
        if (views.rnsChkauthorizeyardmove.isChecked()) {
            outState.putBoolean("isYardMoveChecked", true);
        }
        if (views.rnsUtilizehyrailfunctionality.isChecked()) {
            outState.putBoolean("isHyrailChecked", true);
        }
        if (views.rnsChkUtilizeNonRegDriving.isChecked()) {
            outState.putBoolean("isNonRegDrivingChecked", true);
        }
        if (views.rnsTxtannotation.getText().length() > 0) {
            outState.putString("annotation", views.rnsTxtannotation.getText().toString());
        }
        if (views.txtError.getVisibility() == View.VISIBLE) {
            outState.putString("displayError", views.txtError.getText().toString());
        }

        // The typed location code and location are stored only when no load task is held in the
        // view model.
        boolean hasError = (configViewModel.unitSettings == null);
        if (hasError) {
            outState.putString("locationcode", views.tvLocationCode.getText().toString());
            outState.putString("location", views.tvActualLocation.getText().toString());
        }
    }

    @Override
    public final void setupOffDutyScreenWithState(Bundle savedInstanceState) {
        super.setupOffDutyScreenWithState(savedInstanceState);

        // set proper visibility for views
        if (continueInDrivingDialog) {
            views.rnsTitle.setText(R.string.lblcontinueindrivingstatus);

            views.rnsContinuedrivingdialog.setVisibility(View.VISIBLE);

            views.rnsLbltimetitle.setVisibility(View.GONE);
            views.rnsLbltime.setVisibility(View.GONE);
            views.rnsSpndutystatus.setVisibility(View.GONE);
            views.rnsLbldutystatus.setVisibility(View.GONE);
            views.rnsButtonRow.setVisibility(View.GONE);

            views.rnsLblMotionPictureProduction.setVisibility(View.GONE);
            views.rnsCboMotionPictureProduction.setVisibility(View.GONE);
            views.rnsTxtMotionPictureAuthority.setVisibility(View.GONE);
            views.rnsLblMotionPictureAuthority.setVisibility(View.GONE);

            views.rnsLinearLayoutAnnotation.setVisibility(View.GONE);
            views.rnsLinearLayoutLogRemark.setVisibility(View.GONE);
            views.cboRemark.setVisibility(View.GONE);
            views.tvRemark.setVisibility(View.GONE);
            views.rnsLbllogremark.setVisibility(View.GONE);
            views.rnsLbllogremarkdisclosure.setVisibility(View.GONE);
        } else {
            // The spinner is built from the last event's status, or from value 1 when the log has
            // no events.
            EmployeeLogEldEvent event = SessionState.getInstance().currentLog.getLastEvent();
            // set up list of available options
            populateStatusOptions(event != null ? event.getBusEvent() : new BusEvent(1));
        }

        Intent intent = getIntent();
        Resources res = getResources();
        LogEntryController dutyController = getDutyController();
        if (this.statusManager == null) {
            this.statusManager = ((AppContext) AppContext.getInstance()).getMandateController();
        }
        EmployeeLogEldMandateController mandateController = this.statusManager;
        // LoginValidator decides whether the actual-location controls are shown at all, and so
        // whether checkAndSave validates them.
        boolean enableLocationCodes = new LoginValidator(intent, res, dutyController, mandateController).requiresActualLocation();

        Hashtable<?, ?> locationCodes = (Hashtable<?, ?>) new LocationCodeDownloader().getCachedLocationCodes().locationCodes;
        // Location code controls appear only when the cache holds at least one code.
        boolean hasLocationCodes = locationCodes != null && locationCodes.size() > 0;

        if (enableLocationCodes) {
            views.lblActualLocation.setVisibility(View.VISIBLE);
            views.tvActualLocation.setVisibility(View.VISIBLE);
            views.btnActualLocation.setVisibility(View.VISIBLE);
            views.rlActualLocation.setVisibility(View.VISIBLE);
        } else {
            views.lblActualLocation.setVisibility(View.GONE);
            views.tvActualLocation.setVisibility(View.GONE);
            views.btnActualLocation.setVisibility(View.GONE);
            views.rlActualLocation.setVisibility(View.GONE);
        }

        if (enableLocationCodes) {
            // prefill the actual location based on the current duty status
            if (SessionState.getInstance().currentLog != null) {
                EmployeeLogEldEvent event = SessionState.getInstance().currentLog.getLastEvent();
                // Only a manually entered last event prefills the location. An automatic one, or
                // no event, leaves the field empty.
                String actualLocation = (event != null && !event.isAutomaticallyRecorded()) ? event.getDriversLocationDescription() : null;
                views.tvActualLocation.setText(actualLocation);
            }

            if (hasLocationCodes) {
                views.lblLocationCode.setVisibility(View.VISIBLE);
                views.tvLocationCode.setVisibility(View.VISIBLE);
            } else {
                views.lblLocationCode.setVisibility(View.GONE);
                views.tvLocationCode.setVisibility(View.GONE);
            }
            if (hasLocationCodes) {
                // Typing a location code hides any error currently shown in txtError.
                views.tvLocationCode.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        views.txtError.setVisibility(View.GONE);
                    }
                });
            }
        }

        // load the log remarks options
        new RemarkItemDownloader();
        // All stored remarks are loaded, and the placeholder is inserted at position 0 so that
        // index 0 means "no remark".
        ArrayList<LogRemarkItem> remarkItems = new LogRemarkItemQuery().queryList(LogRemarkItemQuery.ALL, null);
        LogRemarkItem defaultItem = new LogRemarkItem();
        defaultItem.setDescription("-Select Remark-");
        remarkItems.add(0, defaultItem);
        remarkAdapter = new ArrayAdapter<>(this, R.layout.kmb_spinner_item, remarkItems);
        remarkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        views.cboRemark.setAdapter(remarkAdapter);

        // check for auto on duty scenario
        if (manualLocationAfterAutoOnDuty) {
            String cancelMessage = getResources().getString(R.string.msgactuallocationrequired);
            // In the manual-location case cancel is disabled, and its listener is replaced by a
            // toast saying a location is required.
            views.buttonRow.cancelButton.setEnabled(false);
            views.buttonRow.cancelButton.setOnClickListener(null);
            views.buttonRow.cancelButton.setOnClickListener(v ->
                    Toast.makeText(this, cancelMessage, Toast.LENGTH_SHORT).show());
        }

        // The title is shown in both modes; dialog mode has already changed its text.
        views.rnsTitle.setVisibility(View.VISIBLE);
    }

    public final boolean isAnnotationValid() {
        // Needs at least 4 characters after trimming. For example, " ab c " trims to "ab c", which
        // passes.
        return views.rnsTxtannotation.getText().toString().trim().length() >= 4;
    }

    /**
     * Checks if the actual location is long enough
     */
    public final boolean isLocationValid() {
        // Needs at least 5 characters after trimming. For example, "Main" fails and "Mains"
        // passes.
        return views.tvActualLocation.getText().toString().trim().length() > 4;
    }

    public final LogEntryController getDutyController() {
        // The cast holds because initController installs a LogEntryController.
        return (LogEntryController) getController();
    }

    /** The screen's load and save tasks, kept across a configuration change. */
    public ConfigViewModel configViewModel;
}
