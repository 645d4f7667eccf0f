/*
 * Runs the driver's logout screen: it binds the inflated layout's views by hand and fills one
 * spinner with time-offset kinds and another with the duty statuses to log off into. It shows or
 * hides the location and location-code fields from the view model's isRunning flag.
 * SyncProgressViewModel keeps the exact-time text and a once-only setup flag across recreation,
 * while the ELD-exempt dialog flag travels in the saved-instance bundle. validateForm checks the
 * chosen time and the location, then starts a connectivity check. LogoutTask decides in the
 * background whether to ask about flagged or pending events, open CertifyLogs, or run
 * SubmitLogsTask directly.
 */
package com.milafen.kmb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import app.state.SessionState;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.ActualLocationHelper;
import com.milafen.kmb.share.ConnectivityCheckTask;
import com.milafen.kmb.share.LifecycleAsyncTask;
import com.milafen.kmb.share.LogoutBaseActivity;
import com.milafen.kmb.share.LogoutController;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbapi.eldCommunication.EobrServiceBase;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;
import app.datastore.EmployeeLogService;
import location.LocationSendTask;
import location.LocationTracker;
import app.eld.mandate.LocationCodeDownloader;
import app.eld.mandate.LogEntryController;
import app.rules.BusEvent;
import app.rules.CodedValue;
import app.rules.SessionEndReason;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.timesync.DeviceTimeKeeper;
import viewholders.LogoutLayoutBinding;
import app.viewmodel.SyncProgressViewModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen shown before logoff; its fields are filled in onCreate and read later by the validation,
 * the certification hand-off and LogoutTask's result handling.
 */
public class Logout extends LogoutBaseActivity {

    /**
     * Created in onCreate; openCertifyLogs only touches it before starting a
     * LogoutController.LogoutExecutor.
     */
    public LogoutController logoutController;

    /**
     * Set once the ELD-exempt dialog has been shown; it is saved under
     * "exempt_from_eld_message_shown" so a recreated screen does not show the dialog again.
     */
    public boolean exemptMessageShown;

    /**
     * Built in onCreate; openCertifyLogs and LogoutTask read the selected item's code from it and
     * fall back to -1 when it or the item is null.
     */
    public ArrayAdapter<DutyStatusItem> dutyStatusAdapter;
    /**
     * Holds the names from getTimeOffsetKindNames; a selection equal to getTimeOffsetKindName is
     * what makes the exact time apply.
     */
    public ArrayAdapter<String> offDutyAdapter;
    public ActualLocationHelper messageHelper;
    /**
     * Obtained from ViewModelProvider, so it outlives rotation; isComplete guards the one-time
     * setup and statusText carries the exact-time button text.
     */
    public SyncProgressViewModel viewModel;
    public LogoutLayoutBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent and not attached, so the layout's root becomes the content view
        // itself once it is cast to ConstraintLayout.
        View view = getLayoutInflater().inflate(R.layout.logout, null, false);
        // viewId always holds the last id looked up, so the exception at the end names the first
        // view that was not found.
        int viewId = R.id.btnActualLocation;
        // Every view of the layout must be present; the first missing one is reported below
        findViews:
        {
            ImageView btnActualLocation = (ImageView) ViewUtils.findChildViewById(viewId, view);
            if (btnActualLocation == null) break findViews;
            viewId = R.id.btnCancel;
            Button btnCancel = (Button) ViewUtils.findChildViewById(viewId, view);
            if (btnCancel == null) break findViews;
            viewId = R.id.btnExactTime;
            Button btnExactTime = (Button) ViewUtils.findChildViewById(viewId, view);
            if (btnExactTime == null) break findViews;
            viewId = R.id.btnSubmit;
            Button btnSubmit = (Button) ViewUtils.findChildViewById(viewId, view);
            if (btnSubmit == null) break findViews;
            viewId = R.id.cboDutyStatus;
            Spinner cboDutyStatus = (Spinner) ViewUtils.findChildViewById(viewId, view);
            if (cboDutyStatus == null) break findViews;
            viewId = R.id.cboOffDuty;
            Spinner cboOffDuty = (Spinner) ViewUtils.findChildViewById(viewId, view);
            if (cboOffDuty == null) break findViews;
            viewId = R.id.lblActualLocation;
            TextView lblActualLocation = (TextView) ViewUtils.findChildViewById(viewId, view);
            if (lblActualLocation == null) break findViews;
            viewId = R.id.lblActualOffDuty;
            TextView lblActualOffDuty = (TextView) ViewUtils.findChildViewById(viewId, view);
            if (lblActualOffDuty == null) break findViews;
            viewId = R.id.lblDutyStatusOnLogout;
            TextView lblDutyStatusOnLogout = (TextView) ViewUtils.findChildViewById(viewId, view);
            if (lblDutyStatusOnLogout == null) break findViews;
            viewId = R.id.lblLocationCode;
            TextView lblLocationCode = (TextView) ViewUtils.findChildViewById(viewId, view);
            if (lblLocationCode == null) break findViews;
            ConstraintLayout root = (ConstraintLayout) view;
            viewId = R.id.relativeLayout3;
            // This view is only checked for presence; it is not kept in the binding.
            if (((ConstraintLayout) ViewUtils.findChildViewById(viewId, view)) == null) break findViews;
            viewId = R.id.rns_dutystatusmessage_logout;
            LinearLayout rnsDutyStatusMessageLogout = (LinearLayout) ViewUtils.findChildViewById(viewId, view);
            if (rnsDutyStatusMessageLogout == null) break findViews;
            viewId = R.id.tvActualLocation;
            EditText tvActualLocation = (EditText) ViewUtils.findChildViewById(viewId, view);
            if (tvActualLocation == null) break findViews;
            viewId = R.id.tvLocationCode;
            EditText tvLocationCode = (EditText) ViewUtils.findChildViewById(viewId, view);
            if (tvLocationCode == null) break findViews;
            viewId = R.id.tvdutystatusmessage;
            TextView tvDutyStatusMessage = (TextView) ViewUtils.findChildViewById(viewId, view);
            if (tvDutyStatusMessage == null) break findViews;
            viewId = R.id.txtError;
            TextView txtError = (TextView) ViewUtils.findChildViewById(viewId, view);
            if (txtError == null) break findViews;

            // The binding is built only after every lookup above succeeded, so none of its views
            // are null.
            binding = new LogoutLayoutBinding(root, btnActualLocation, btnCancel, btnExactTime, btnSubmit,
                    cboDutyStatus, cboOffDuty, lblActualLocation, lblActualOffDuty, lblDutyStatusOnLogout,
                    lblLocationCode, rnsDutyStatusMessageLogout, tvActualLocation, tvLocationCode,
                    tvDutyStatusMessage, txtError);
            setContentView(root);

            // ViewModelProvider(this) hands back the same instance after a configuration change,
            // which is what lets the isComplete guard below work.
            viewModel = new ViewModelProvider(this).get(SyncProgressViewModel.class);

            this.logoutController = new LogoutController();

            // False on a fresh start; on recreation it is restored from the value written in
            // onSaveInstanceState.
            this.exemptMessageShown = (savedInstanceState != null) && savedInstanceState.getBoolean("exempt_from_eld_message_shown");

            messageHelper = new ActualLocationHelper();

            // With no current user, the activity finishes and Login is started, and onCreate
            // returns here; the setup below is skipped.
            if (getTripHelper().getCurrentUser() == null) {
                finish();
                Intent popActivity = new Intent(this, Login.class);
                startActivity(popActivity);
                return;
            } else {
                // The dialog appears at most once per screen instance chain, because the flag is
                // set right after showing it and saved with the state.
                if (SessionState.isExemptFromEld() && !exemptMessageShown) {
                    showMessageDialog(this,
                            getString(R.string.exempt_from_eld_dialog_title),
                            getString(R.string.exempt_from_eld_dialog_message));
                    exemptMessageShown = true;
                }
            }

            // Click and selection handlers are attached before the spinners and fields are filled.
            binding.btnCancel.setOnClickListener(new ViewClickHandler2(this, 0));
            binding.btnExactTime.setOnClickListener(new ViewClickHandler3(this, 0));
            binding.btnSubmit.setOnClickListener(new ButtonClickListener(this, 1));
            binding.cboOffDuty.setOnItemSelectedListener(new LogoutSpinnerListener(this));
            binding.btnActualLocation.setOnClickListener(new ViewClickHandler(this, 1));

            SyncProgressViewModel viewModel = this.viewModel;
            // Runs only the first time this view model is used: after a rotation isComplete is
            // already true, so ActionRunnable is not started again and the user's exact time is
            // not reset.
            if (!viewModel.isComplete) {
                viewModel.isComplete = true;
                // shutdown right after execute lets the one queued ActionRunnable finish but
                // accepts no further work, so the thread ends when it is done.
                ExecutorService actionExecutor = Executors.newSingleThreadExecutor();
                actionExecutor.execute(new ActionRunnable(this, 2));
                actionExecutor.shutdown();

                // The button's first text is the current device time formatted with TIME_FORMAT;
                // getLogoffDateTime later parses that text back together with the home-terminal
                // date.
                Calendar myCaltepmp = Calendar.getInstance();

                myCaltepmp.setTime(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate());

                this.viewModel.statusText = DateFormats.TIME_FORMAT.format(myCaltepmp.getTime());
                this.viewModel.progress = 0;
            }

            // isRunning decides whether the location fields are shown, through updateVisibility at
            // the end of this setup.
            boolean runningOnUIThread = this.viewModel.isRunning;

            // The error line starts hidden with the annotation message; validateForm replaces the
            // text before it shows the line.
            this.binding.txtError.setVisibility(View.GONE);
            this.binding.txtError.setText(Html.fromHtml("<b>Driver's Annotation</b> must be at least four characters long."));

            int simpleSpinnerItem = R.layout.kmb_spinner_item;
            this.offDutyAdapter = new ArrayAdapter<>(this, simpleSpinnerItem, getTimeOffsetKindNames());
            this.offDutyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.cboOffDuty.setAdapter(offDutyAdapter);

            // ELD-exempt users get no exact-time button, no time-offset spinner and no duty-status
            // choice; otherwise the duty-status row is shown and the offset spinner gets its
            // prompt.
            if (SessionState.isExemptFromEld()) {
                binding.btnExactTime.setVisibility(View.GONE);
                binding.cboOffDuty.setVisibility(View.GONE);
                binding.cboDutyStatus.setVisibility(View.GONE);
                binding.lblDutyStatusOnLogout.setVisibility(View.GONE);
                binding.lblActualOffDuty.setVisibility(View.GONE);
            } else {
                binding.lblDutyStatusOnLogout.setVisibility(View.VISIBLE);
                binding.cboDutyStatus.setVisibility(View.VISIBLE);
                binding.lblActualOffDuty.setText(getText(R.string.lblLogoutDutyStatusTitle));
                binding.cboOffDuty.setPrompt(getString(R.string.TimeOffsetKindMandate_prompt));
            }

            // Codes 1 and 4 are always offered; 2 is added unless the current log excludes
            // sleeper, and 5 only when the user allows yard move and a current log exists. With no
            // current log and yard move allowed, the list is 1, 4, 2.
            ArrayList<DutyStatusItem> dutyStatusItems = new ArrayList<>();

            dutyStatusItems.add(new DutyStatusItem(1));
            dutyStatusItems.add(new DutyStatusItem(4));

            if (SessionState.getInstance().currentLog == null || !SessionState.getInstance().currentLog.isSleeperExcluded()) {
                dutyStatusItems.add(new DutyStatusItem(2));
            }

            boolean forceYardMove = SessionState.getInstance().getCurrentUser() != null && SessionState.getInstance().getCurrentUser().isYardMoveAllowed() && SessionState.getInstance().currentLog != null;
            if (forceYardMove) {
                dutyStatusItems.add(new DutyStatusItem(5));
            }

            // The spinner shows each item through DutyStatusItem.toString, that is, the BusEvent
            // display name.
            dutyStatusAdapter = new ArrayAdapter<>(this, simpleSpinnerItem, dutyStatusItems);
            dutyStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            binding.cboDutyStatus.setAdapter(dutyStatusAdapter);

            // This local viewModel is the same object as this.viewModel, so the button shows
            // either the fresh time or the text kept from before a rotation.
            binding.btnExactTime.setText(viewModel.statusText);

            // Null when there is no current log or it has no events; both cases leave the
            // duty-status message hidden.
            EmployeeLogEldEvent initLastEvent = SessionState.getInstance().currentLog != null ? SessionState.getInstance().currentLog.getLastEvent() : null;
            CodedValue initDutyStatus = initLastEvent != null ? initLastEvent.getBusEvent() : null;

            // The message row is reset to hidden and empty first, so it shows only when one of the
            // two branches below matches.
            binding.rnsDutyStatusMessageLogout.setVisibility(View.GONE);
            binding.tvDutyStatusMessage.setText("");

            if (SessionState.getInstance().getTripCache().showDutyStatusChangeMessage && SessionState.getInstance().previousLog.getDriverSettings().isDutyStatusChangeMessageEnabled()) {

                // A message is shown only when the last event's code is 1 and personal conveyance
                // is enabled, or its code is 4 and yard move is enabled.
                if (initDutyStatus != null && initDutyStatus.code == 1 && SessionState.getInstance().isPersonalConveyanceEnabled()) {
                    // Warn the user that the personal conveyance status changes on logout
                    binding.rnsDutyStatusMessageLogout.setVisibility(View.VISIBLE);
                    binding.tvDutyStatusMessage.setText(R.string.personalconveyance_dutystatuschange_message);
                } else if (initDutyStatus != null && initDutyStatus.code == 4 && SessionState.getInstance().isYardMoveEnabled()) {
                    // Warn the user that the yard move status changes on logout
                    binding.rnsDutyStatusMessageLogout.setVisibility(View.VISIBLE);
                    binding.tvDutyStatusMessage.setText(R.string.yardmove_dutystatuschange_message);
                }
            }

            updateVisibility(runningOnUIThread);
            return;
        }
        // Reached only through a break in the lookup block; getResourceName turns the last id
        // tried into its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }


    /**
     * Copies the button text into the view model before saving, so a recreated screen shows the
     * time the user chose; the dialog flag goes into the bundle.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        this.viewModel.statusText = binding.btnExactTime.getText().toString();
        super.onSaveInstanceState(outState);
        outState.putBoolean("exempt_from_eld_message_shown", this.exemptMessageShown);
    }

    /**
     * Duty-status spinner entry: the code comes from CodedValue, and the text is taken from
     * BusEvent with that code.
     */
    public static final class DutyStatusItem extends CodedValue {
        public DutyStatusItem(int code) {
            super(code);
        }

        @Override
        public int getArrayId() {
            return BusEvent.NAMES_ARRAY;
        }

        @Override
        public final String toString() {
            return new BusEvent(code).getDisplayName();
        }
    }

    /**
     * Reads the offset spinner's item at its selected position, so the result is one of the
     * getTimeOffsetKindNames strings.
     */
    public final String getSelectedOffDutyText() {
        return offDutyAdapter.getItem(binding.cboOffDuty.getSelectedItemPosition()).toString();
    }

    /**
     * Shows the location label, field and button when the flag is true and hides them otherwise.
     * It pre-fills the location from the current log's last event, unless that event requires a
     * manual location, and shows the location-code field only when the flag is true and cached
     * codes exist.
     */
    public final void updateVisibility(boolean runningOnUIThread) {
        if (fileHandler == null) fileHandler = new LogEntryController();

        fileHandler.getClass();

        new LocationCodeDownloader();

        // A null table and an empty table both count as having no location codes.
        Hashtable locationCodes = (Hashtable) LocationCodeDownloader.getCachedLocationCodes().locationCodes;
        boolean hasLocationCodes = true;
        if (locationCodes == null || locationCodes.size() <= 0) {
            hasLocationCodes = false;
        }

        if (runningOnUIThread) {
            binding.lblActualLocation.setVisibility(View.VISIBLE);
            binding.tvActualLocation.setVisibility(View.VISIBLE);
            binding.btnActualLocation.setVisibility(View.VISIBLE);
        } else {
            binding.lblActualLocation.setVisibility(View.GONE);
            binding.tvActualLocation.setVisibility(View.GONE);
            binding.btnActualLocation.setVisibility(View.GONE);
        }

        if (runningOnUIThread) {
            if (SessionState.getInstance().currentLog != null)
            {
                String defaultLocation = null;
                EmployeeLogEldEvent logLastEvent = SessionState.getInstance().currentLog.getLastEvent();
                if (logLastEvent != null && !logLastEvent.isRequiresManualLocation()) {
                    defaultLocation = logLastEvent.getDriversLocationDescription();
                }

                // A null defaultLocation leaves the field empty, which validateForm then reports
                // as a missing location.
                binding.tvActualLocation.setText(defaultLocation);
            }

            // Inside this branch the flag is already true, so the field's visibility depends only
            // on whether location codes exist.
            setAnnotationVisibility(runningOnUIThread && hasLocationCodes);

            if (hasLocationCodes) {
                // A new watcher is added each time this branch runs with codes present.
                TextWatcher watcher = new AnnotationTextWatcher(this);
                binding.tvLocationCode.addTextChangedListener(watcher);
            }
        } else {
            setAnnotationVisibility(false);
        }
    }

    /**
     * The label and the field always change together; GONE also frees their space in the layout.
     */
    public final void setAnnotationVisibility(boolean visible) {
        if (visible) {
            binding.lblLocationCode.setVisibility(View.VISIBLE);
            binding.tvLocationCode.setVisibility(View.VISIBLE);
        } else {
            binding.lblLocationCode.setVisibility(View.GONE);
            binding.tvLocationCode.setVisibility(View.GONE);
        }
    }

    /**
     * The exact-time button is enabled with the normal colour only when the selection equals
     * getTimeOffsetKindName; any other selection disables it and greys it.
     */
    public final void updateExactTimeButton(String selection) {
        if (selection.equals(getTimeOffsetKindName())) {
            binding.btnExactTime.setEnabled(true);
            binding.btnExactTime.setBackgroundColor(getResources().getColor(R.color.kmb_button));
        } else {
            binding.btnExactTime.setEnabled(false);
            binding.btnExactTime.setBackgroundColor(getResources().getColor(R.color.kmb_button_disabled));
        }
    }

    /**
     * Joins the home-terminal date, formatted with DATE_FORMAT, to the button's time text with a
     * single space, then parses the result with DATE_TIME_FORMAT. If parsing fails, the exception
     * is logged and null is returned.
     */
    public final Date getLogoffDateTime() {
        Date logoffDaTi = null;
        String homeTerminalDate = DateFormats.DATE_FORMAT.format(getTripHelper().getCurrentClockHomeTerminalTime());
        String logoffTime = binding.btnExactTime.getText().toString();

        try {
            logoffDaTi = DateFormats.DATE_TIME_FORMAT.parse(homeTerminalDate + " " + logoffTime);
        } catch (ParseException e) {
            ErrorLogger.logException(e, new StringBuilder(), ": ", e, "UnhandledCatch");
        }

        return logoffDaTi;
    }


    /**
     * Runs every check even after one fails, so the toast and the location error can appear
     * together. The connectivity check starts only when all checks pass.
     */
    public final void validateForm() {
        boolean valid = true;
        if (getSelectedOffDutyText().equals(getTimeOffsetKindName())) {
            // The time must be strictly later than the home-terminal clock; a time equal to the
            // current time is rejected as well.
            if (getLogoffDateTime().compareTo(getTripHelper().getCurrentClockHomeTerminalTime()) <= 0) {
                valid = false;
                Toast.makeText(this, getString(R.string.msgtimemustbeinfuture), Toast.LENGTH_SHORT).show();
            }
        }

        // The location is checked only while its field is visible, which follows the isRunning
        // flag applied in updateVisibility.
        if (binding.tvActualLocation.getVisibility() == View.VISIBLE) {
            if (binding.tvActualLocation.length() == 0) {
                valid = false;
                binding.txtError.setText(Html.fromHtml("<b>Location</b> is required."));
                binding.txtError.setVisibility(View.VISIBLE);
            } else {
                // Lengths 1 to 4 fail: "Yard" (4 characters) shows the minimum-length error, while
                // "Depot" (5) hides the error line.
                if (binding.tvActualLocation.length() > 0 && binding
                        .tvActualLocation.length() < 5) {
                    valid = false;
                    binding.txtError.setText(Html.fromHtml(getResources().getString(R.string.msgactuallocationminimumlengtherror)));
                    binding.txtError.setVisibility(View.VISIBLE);
                } else {
                    binding.txtError.setVisibility(View.GONE);
                }
            }
        }

        if (valid) {
            // LogoutCallbacks receives the outcome; the two ids are the messages for the two kinds
            // of missing connection.
            ConnectivityCheckTask logoutInverse = new ConnectivityCheckTask(new LogoutCallbacks(this),
                    R.string.validator_no_enc_connection_logout,
                    R.string.validator_no_network_connection_logout);
            logoutInverse.execute();
        }
    }

    /**
     * Does the logoff work in the background, then turns its numeric result into the next step on
     * the owning screen.
     */
    public static final class LogoutTask extends LifecycleAsyncTask {

        /**
         * When false, the event queries are skipped and the result is always 6, a direct submit.
         */
        public final boolean checkLogs;

        public LogoutTask(Logout activity, boolean checkLogs) {
            super(activity);
            this.checkLogs = checkLogs;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // The owner is the Logout instance passed to the constructor.
            Logout activity = (Logout) getOwner();

            // With an ELD service and a location tracker, the last location is cleared when GPS is
            // off, and a LocationSendTask with reason LOGOUT is submitted to a new executor
            // without waiting for it.
            EobrServiceBase eobrService = SessionState.getInstance().eobrService;
            if (eobrService != null) {
                LocationTracker locationTracker = ((EobrService) eobrService).locationTracker;
                if (locationTracker != null) {
                    locationTracker.lastLocation = locationTracker.isGpsEnabled() ? locationTracker.lastLocation : null;

                    LogSession user = SessionState.getInstance().getCurrentUser();
                    SessionEndReason reason = SessionEndReason.LOGOUT;
                    Executors.newSingleThreadExecutor().submit(new LocationSendTask(locationTracker, user, reason));
                }
            }

            SessionState.getInstance().getCurrentUser();

            // Under the ELD mandate, an enabled personal conveyance or yard move marks special
            // driving as ended by this logout.
            if (SessionState.isEldMandateActive()) {
                boolean personalConveyance = SessionState.getInstance().isPersonalConveyanceEnabled();
                boolean yardMoveSelection = SessionState.getInstance().isYardMoveEnabled();
                if (personalConveyance || yardMoveSelection) {
                    SessionState.getInstance().specialDrivingEndedOnLogout = true;
                }
            }

            if (checkLogs) {
                boolean hasLogs = false;

                // True when the current session has at least one event returned for flag true.
                boolean hasFlaggedEvents = !((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession().getEventsByFlag(true).isEmpty();
                EmployeeLogService service = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
                List unAssignedDrivingEvents = service.getEventsForUser(activity.getTripHelper().getCurrentUser());
                List unAssignedStatusEvents = service.getEventsList(activity.getTripHelper().getCurrentUser());
                List unVerifiedEvents = service.getEventsFor(activity.getTripHelper().getCurrentUser());
                List eventsByDriver = service.getEventsByDriver(activity.getTripHelper().getCurrentUser());
                boolean offDutyStatusCanUnverifyEvents = SessionState.getInstance().getTripCache().reviewUnassignedStatusEvents;

                // Any pending driving, unverified or by-driver event counts; pending status events
                // count only when reviewUnassignedStatusEvents is set.
                if (!unAssignedDrivingEvents.isEmpty() || !unVerifiedEvents.isEmpty() || !eventsByDriver.isEmpty() || (offDutyStatusCanUnverifyEvents && !unAssignedStatusEvents.isEmpty())) {
                    hasLogs = true;
                }
                // Flagged and pending gives 1, flagged only 3, pending only 4, neither 5. For
                // example, no flagged events and one by-driver event gives 4.
                if (hasFlaggedEvents && hasLogs) {
                    return 1;
                } else if (hasFlaggedEvents) {
                    return 3;
                } else if (hasLogs) {
                    return 4;
                } else {
                    return 5;
                }
            }
            else {
                return 6;
            }
        }

        @Override
        public final void onResult(LifecycleOwner owner, Object result) {
            Logout activity = (Logout) owner;
            int resultCode = (Integer) result;
            switch (resultCode) {
                case 1:
                    activity.showConfirmDialog(
                            R.string.reviewunidentifiedeventstitle,
                            R.string.reviewunidentifiedeventsmessage,
                            R.string.btnyes,
                            new MultiActionDialogListener(activity, 0),
                            R.string.btnno,
                            new DialogActionListener(this, activity, 0));
                    break;

                case 3:
                    activity.showConfirmDialog(
                            R.string.reviewunidentifiedeventstitle,
                            R.string.reviewunidentifiedeventsmessage,
                            R.string.btnyes,
                            new MultiActionDialogListener(activity, 0),
                            R.string.btnno,
                            new FragmentDialogClickListener(activity, 0));
                    break;

                case 4:
                    activity.showConfirmDialog(
                            R.string.lblreviewlogedits,
                            R.string.lblYouHaveReviewLogEdits,
                            R.string.btnyes,
                            new NavigationClickListener(activity, 0),
                            R.string.btnno,
                            new ConfirmClickListener(activity, 0));
                    break;

                case 5:
                    activity.openCertifyLogs();
                    break;
                case 6:
                    activity.getClass();
                    // Set before the direct submit, as openCertifyLogs also does before handing
                    // off.
                    SessionState.getInstance().directCertification = true;
                    String selectedOffDutyText = activity.getSelectedOffDutyText();
                    // The exact logoff time is passed only when the offset kind was chosen;
                    // otherwise it stays null.
                    Date exactOffDuty = null;
                    if (selectedOffDutyText.equals(activity.getTimeOffsetKindName())) {
                        exactOffDuty = activity.getLogoffDateTime();
                    }
                    // -1 is sent when there is no adapter or no selected item.
                    int selectedStatus = -1;
                    if (activity.dutyStatusAdapter != null) {
                        CodedValue selcted = activity.dutyStatusAdapter.getItem(activity.binding.cboDutyStatus.getSelectedItemPosition());
                        if (selcted != null) {
                            selectedStatus = selcted.code;
                        }
                    }

                    String editText = activity.binding.tvActualLocation.getText().toString();
                    // An inner-class instance bound to this activity; storing it in logoutTask
                    // keeps a reference to the running submit.
                    activity.logoutTask = activity.new SubmitLogsTask(false, selectedOffDutyText, null, exactOffDuty, selectedStatus, editText);
                    activity.logoutTask.execute();
                    break;
                default:
                    break;
            }

            // Runs for every result, including unknown ones, sending the "signalkmblogout" action
            // to the video screen whenever that integration is active.
            activity.getClass();
            if (EncompassVideoCommunicationActivity.isVideoIntegrationActive()) {
                Context ctx = activity.getApplicationContext();
                Intent intent = new Intent(ctx, EncompassVideoCommunicationActivity.class);
                intent.setAction("signalkmblogout");
                activity.startActivity(intent);
            }
        }

    }

    /**
     * Starts the LogoutExecutor, then opens CertifyLogs with the offset text, exact-time text,
     * duty-status code (or -1) and location text. The extra keys come from string resources, so
     * CertifyLogs must read them through the same resources.
     */
    public final void openCertifyLogs() {
        logoutController.getClass();
        new LogoutController.LogoutExecutor().execute();

        SessionState.getInstance().directCertification = true;
        // Cleared before leaving this screen for CertifyLogs.
        BaseActivity.currentActivity = null;

        Intent intent
                = new Intent(getApplicationContext(), CertifyLogs.class);
        intent.putExtra(getString(R.string.logoff_date), getSelectedOffDutyText());
        intent.putExtra(getString(R.string.exact_logoff_time), binding.btnExactTime.getText().toString());
        String selectedDutyStatus = getResources().getString(R.string.extra_selectedDutyStatus);
        int dutyStatusCode = -1;
        if (this.dutyStatusAdapter != null) {
            CodedValue selctedItem = this.dutyStatusAdapter.getItem(binding.cboDutyStatus.getSelectedItemPosition());
            if (selctedItem != null) {
                dutyStatusCode = selctedItem.code;
            }
        }
        intent.putExtra(selectedDutyStatus, dutyStatusCode);
        intent.putExtra(getResources().getString(R.string.extra_location_text)
                , binding.tvActualLocation.getText().toString());
        startActivity(intent);
    }


    /** Made on first use by the logout work and the location-code watcher. */
    public LogEntryController logEntryController;

    /** The logoff and log submission started by the submit button. */
    public SubmitLogsTask logoutTask;
}
