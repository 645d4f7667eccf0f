/*
 * Lets the user pick a new ruleset (operating zone) and a time, then saves the change on a
 * background task. onCreate inflates the layout and checks that every required view exists. It
 * seeds the activity-scoped LoginStateViewModel on first creation and builds the spinner's choices
 * from the current ruleset, the latest duty change and diagnostic events, and event checks in the
 * session's log service. confirmZoneChange shows the target zone's hour limits; on confirmation
 * ConfirmListener calls loadRods, which runs RodsBorderSaveTask off the main thread, and
 * getSelectedDateTime turns the time button's text into a Date. getController must yield a
 * LogEntryController, which initController provides.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.share.ActualLocationHelper;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import app.data.compliance.EmployeeLogFacade;
import app.datastore.EmployeeLogService;
import solretix.HoursLimits;
import app.logcontroller.EmployeeLogControllerBase;
import logging.Logger;
import app.logs.CachedProviderFactory;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.LogEntryController;
import app.rules.RulesetType;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import viewholders.OkCancelViews;
import viewholders.RodsborderBinding;
import app.viewmodel.LoginStateViewModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

/**
 * Screen state lives in two places: the views held by binding, and the LoginStateViewModel, which
 * outlives configuration changes, so onCreate seeds it only once and later recreations redraw from
 * it.
 */
public class RodsBorder extends BaseActivity {

    /**
     * Set in onCreate once every view lookup succeeds; it is null before then, so no method that
     * reads it may run earlier.
     */
    public RodsborderBinding binding;
    /**
     * The same OkCancelViews object that binding holds; onCreate gives its OK and cancel buttons
     * their click handlers and disables OK when no ruleset can be offered.
     */
    public OkCancelViews buttonRow;
    public ActualLocationHelper actualLocationHelper;
    /**
     * Activity-scoped, so its fields outlive recreation: the seeded flag, the offline and syncing
     * flags, the ruleset kept in company, the time text kept in username, and error.
     * onSaveInstanceState writes the time button's text back into username.
     */
    public LoginStateViewModel viewModel;

    public static final int DEFAULT_STATE = 0;

    /** Confirms the operating zone change and starts saving it. */
    public final class ConfirmListener extends BaseDialogClickListener {
        // parent activity
        private final RodsBorder rodsBorder;
        /**
         * Passed unchanged as the refresh argument of loadRods; this listener always passes true
         * for force.
         */
        private final boolean refresh;

        public ConfirmListener(RodsBorder rodsBorder, boolean refresh) {
            this.rodsBorder = rodsBorder;
            this.refresh = refresh;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before the save is queued; loadRods only hands work to a
            // background thread and returns, so the dialog closes at once.
            dialog.dismiss();
            rodsBorder.loadRods(refresh, true);
        }
    }

    /**
     * Each call makes its own single-thread executor, gives it one RodsBorderSaveTask and shuts it
     * down; shutdown still lets the queued task run, then lets the thread end. Two calls therefore
     * run on separate threads with no ordering between them.
     */
    public final void loadRods(boolean refresh, boolean force) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new RodsBorderSaveTask(this, refresh, force));
        executor.shutdown();
    }

    public final Date getSelectedDateTime() {
        Date dateTime;
        // The date comes from the controller's home terminal clock and the time of day from the
        // time button's text. Both are joined with a space and parsed with DATE_TIME, so the
        // button text must fit the time part of that format.
        String currentDate = DateFormats.DATE.format(((LogEntryController) getController()).getCurrentClockHomeTerminalTime());
        String currentTime = binding.btnTime.getText().toString();
        try {
            dateTime = DateFormats.DATE_TIME.parse(currentDate + " " + currentTime);
        } catch (ParseException e) {
            // A parse failure is logged with its stack trace and not rethrown, so callers always
            // get a Date.
            Logger.log("UnhandledCatch", e.getMessage() + ": " + Log.getStackTraceString(e));
            // Fall back to a value derived from the device clock
            DateTime currentDateTime = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();
            // Seconds are zeroed to give a minute-level time: a device time of 14:37:52 gives
            // 14:37:00. This uses the device's date, not the home terminal date used on the normal
            // path.
            DateTime currentTimeOfDate = currentDateTime.withSecondOfMinute(0);
            dateTime = currentTimeOfDate.toDate();
        }
        return dateTime;
    }

    /** The current session's log service, which answers the ruleset lock and event checks. */
    public final EmployeeLogService getLogController() {
        // The session is looked up through the cached provider on every call and is not kept in a
        // field; getRodsSettings returns the same object under a different cast.
        return ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    public final EmployeeLogEldMandateController getRodsSettings() {
        // The cast throws ClassCastException if the current session is not an
        // EmployeeLogEldMandateController.
        return (EmployeeLogEldMandateController) ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
    }

    public final void showError()
    {
        // viewModel.error is rendered as HTML, so any markup in it is shown formatted; onCreate
        // calls this only when error is non-null.
        binding.txtError.setText(Html.fromHtml(viewModel.error));
        binding.txtError.setVisibility(View.VISIBLE);
    }

    /**
     * GONE, not INVISIBLE, so the hidden label and panel give up their space in the layout;
     * onCreate drives this from viewModel.isSyncing.
     */
    public final void setAnnotationVisibility(boolean show) {
        if (show) {
            binding.lblActualLocation.setVisibility(View.VISIBLE);
            binding.pnlActualLocation.setVisibility(View.VISIBLE);
        }
        else {
            binding.lblActualLocation.setVisibility(View.GONE);
            binding.pnlActualLocation.setVisibility(View.GONE);
        }
    }

    @Override
    public final void initController() {
        // Every cast of getController() to LogEntryController in this class relies on the
        // controller created here.
        controller = new LogEntryController();
    }

    public final void confirmZoneChange(RulesetType from, RulesetType to, boolean refresh) {
        HoursLimits limits = to.getLimits();
        EmployeeLogEldMandateController rodsSettings = getRodsSettings();
        // A transition that isValidStatusTransition rejects, or a target without limits, only
        // shows the invalid-combination message and saves nothing.
        if (!EmployeeLogControllerBase.isValidStatusTransition(from, to) || limits == null) {
            showMessageDialog(this, getResources().getString(R.string.msg_ruleset_invalidrulesetcombination));
        } else {
            String message;
            // The Canadian and US messages take different argument lists: only the Canadian one
            // includes elapsedHours, and both put the display name first and last. Each string
            // resource's placeholders must match its list in order.
            if (to.isCanadian()) {
                message = String.format(
                        getString(R.string.msgConfirmChangeOperatingZoneCanadianZone), to.getDisplayName(),
                        limits.drivingHours, limits.onDutyHours, limits.elapsedHours,
                        limits.cycleHours, limits.cycleDays, limits.offDutyHours,
                        limits.restartHours, to.getDisplayName());
            } else {
                message = String.format(
                        getString(R.string.msgConfirmChangeOperatingZoneUSZone), to.getDisplayName(),
                        limits.drivingHours, limits.onDutyHours, limits.cycleHours,
                        limits.cycleDays, limits.offDutyHours, limits.restartHours,
                        to.getDisplayName());
            }
            // Only the positive button starts the save, through ConfirmListener with force true;
            // the negative listener just defers to the base listener's click handling.
            showConfirmDialog(this, message, new ConfirmListener(this, refresh), new BaseDialogClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    super.onClick(dialog, which);
                }
            });
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent; the root must be a ScrollView, because it is cast and passed
        // to setContentView.
        View inflatedLayout = getLayoutInflater().inflate(R.layout.rodsborder, null, false);
        int viewId = R.id.btnActualLocation;
        // Each required view is looked up in turn, and viewId is set before each lookup. When a
        // lookup returns null, the nested ifs fall through with viewId holding that view's ID for
        // the exception at the end.
        ImageView btnActualLocation = (ImageView) ViewUtils.findChildViewById(viewId, inflatedLayout);

        if(btnActualLocation != null) {
            viewId = R.id.btnTime;
            Button setTimeButton = (Button) ViewUtils.findChildViewById(viewId, inflatedLayout);
            if(setTimeButton != null) {
                viewId = R.id.button_row;
                View finalViewId = ViewUtils.findChildViewById(viewId, inflatedLayout);
                if(finalViewId != null) {
                    // The row is bound from the button row view itself, and the result is shared
                    // by binding and buttonRow.
                    OkCancelViews okCancelViews = OkCancelViews.bind(finalViewId);
                    viewId = R.id.cboRuleset;
                    Spinner cboRuleset = (Spinner) ViewUtils.findChildViewById(viewId, inflatedLayout);
                    if(cboRuleset != null) {
                        viewId = R.id.editActualLocation;
                        EditText editActualLocation = (EditText) ViewUtils.findChildViewById(viewId, inflatedLayout);
                        if(editActualLocation != null) {
                            viewId = R.id.lblActualLocation;
                            TextView lblActualLocation = (TextView) ViewUtils.findChildViewById(viewId, inflatedLayout);
                            if(lblActualLocation != null) {
                                viewId = R.id.lblAnnotation;
                                TextView lblAnnotation = (TextView) ViewUtils.findChildViewById(viewId, inflatedLayout);
                                if(lblAnnotation != null) {
                                    viewId = R.id.lblCurrent;
                                    TextView lblCurrent = (TextView) ViewUtils.findChildViewById(viewId, inflatedLayout);
                                    if(lblCurrent != null) {
                                        viewId = R.id.lblCurrentLabel;
                                        TextView lblCurrentLabel = (TextView) ViewUtils.findChildViewById(viewId, inflatedLayout);
                                        if(lblCurrentLabel != null) {
                                            viewId = R.id.lblNewLabel;
                                            TextView lblNewLabel = (TextView) ViewUtils.findChildViewById(viewId, inflatedLayout);
                                            if(lblNewLabel != null) {
                                                viewId = R.id.lblTimeLabel;
                                                TextView lblTimeLabel = (TextView) ViewUtils.findChildViewById(viewId, inflatedLayout);
                                                if(lblTimeLabel != null) {
                                                    viewId = R.id.lblTitle;
                                                    TextView lblTitle = (TextView) ViewUtils.findChildViewById(viewId, inflatedLayout);
                                                    if(lblTitle != null) {
                                                        viewId = R.id.pnlActualLocation;
                                                        ConstraintLayout pnlActualLocation = (ConstraintLayout) ViewUtils.findChildViewById(viewId, inflatedLayout);
                                                        if(pnlActualLocation != null) {
                                                            // Cast here, so a root of another type throws
                                                            // ClassCastException instead of the missing-view
                                                            // exception.
                                                            ScrollView rootView = (ScrollView) inflatedLayout;
                                                            viewId = R.id.txtAnnotation;
                                                            EditText txtAnnotation = (EditText) ViewUtils.findChildViewById(viewId, inflatedLayout);
                                                            if(txtAnnotation != null) {
                                                                viewId = R.id.txtError;
                                                                TextView errorTextView = (TextView) ViewUtils.findChildViewById(viewId, inflatedLayout);
                                                                if(errorTextView != null) {
                                                                    viewId = R.id.valActualLocation;
                                                                    TextView valActualLocation = (TextView) ViewUtils.findChildViewById(viewId, inflatedLayout);
                                                                    // lblCurrentLabel, lblNewLabel, lblTimeLabel and
                                                                    // valActualLocation must exist for the screen to
                                                                    // open, although they are not passed into the
                                                                    // binding.
                                                                    if(valActualLocation != null) {
                                                                        this.binding = new RodsborderBinding(rootView, btnActualLocation, setTimeButton,
                                                                                okCancelViews, cboRuleset, editActualLocation, lblActualLocation, lblAnnotation, lblCurrent, lblTitle, pnlActualLocation, txtAnnotation,
                                                                                errorTextView);
                                                                        this.buttonRow = okCancelViews;
                                                                        // The content view is set before the view model, the
                                                                        // listeners and all of the data loading below.
                                                                        setContentView(rootView);

                                                                        // Scoped to this activity, so a recreated activity
                                                                        // gets the same instance with its flags intact.
                                                                        viewModel = new ViewModelProvider(this).get(LoginStateViewModel.class);
                                                                        actualLocationHelper = new ActualLocationHelper();
                                                                        // The time button, OK and cancel get listeners here;
                                                                        // the location button gets its listener only at the
                                                                        // end of the success path.
                                                                        this.binding.btnTime.setOnClickListener(new ViewClickHandler2(this, 1));
                                                                        buttonRow.okButton.setOnClickListener(new ViewClickHandler3(this, 1));
                                                                        buttonRow.cancelButton.setOnClickListener(new ButtonClickListener(this, 2));

                                                                        // isLoggedIn marks the view model as seeded. It is
                                                                        // set first, so this block runs once per view model;
                                                                        // after a recreation the saved ruleset, offline flag
                                                                        // and time text are reused as they are.
                                                                        if (!viewModel.isLoggedIn) {
                                                                            viewModel.isLoggedIn = true;
                                                                            // The offline flag is read from the trip cache only
                                                                            // at first creation and is not re-read on
                                                                            // recreation.
                                                                            viewModel.isOffline = SessionState.getInstance().getTripCache().offline;

                                                                            if (viewModel.isOffline) {
                                                                                // Offline, an ActionRunnable is started on its own
                                                                                // background thread and isSyncing is left unchanged.
                                                                                // Online, isSyncing is forced false, which later
                                                                                // hides the actual-location label and panel.
                                                                                Executors.newSingleThreadExecutor().execute(new ActionRunnable(this, 3));
                                                                            } else {
                                                                                viewModel.isSyncing = false;
                                                                            }

                                                                            RulesetType currentRuleset = SessionState.getInstance().getCurrentUser().getCurrentStatus();
                                                                            // company holds the user's current ruleset; it
                                                                            // selects the switch branch below and fills
                                                                            // lblCurrent.
                                                                            viewModel.company = currentRuleset;

                                                                            Calendar currentTime = Calendar.getInstance();
                                                                            currentTime.setTime(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate());
                                                                            // username holds the device's current time formatted
                                                                            // with DateFormats.TIME; this is the text first
                                                                            // shown on btnTime, which getSelectedDateTime later
                                                                            // parses.
                                                                            String currentEffDate = DateFormats.TIME.format(currentTime.getTime());
                                                                            viewModel.username = currentEffDate;
                                                                        }

                                                                        // An error kept in the view model is shown again
                                                                        // after recreation; otherwise the error view is
                                                                        // hidden.
                                                                        if (viewModel.error != null) {
                                                                            showError();
                                                                        } else {
                                                                            viewModel.error = null;
                                                                            binding.txtError.setVisibility(View.GONE);
                                                                        }

                                                                        // The Canadian title is used only when the screen is
                                                                        // offline and the current ruleset is Canadian; every
                                                                        // other case keeps the layout's title.
                                                                        if (viewModel.isOffline && viewModel.company.isCanadian()) {
                                                                            this.binding.lblTitle.setText(R.string.lblbordercrossingtitleCD);
                                                                        }

                                                                        // lblCurrent always shows the current ruleset's
                                                                        // display name, whether it was seeded now or
                                                                        // restored.
                                                                        this.binding.lblCurrent.setText(viewModel.company.getDisplayName());

                                                                        // Get LogEntryController
                                                                        LogEntryController logController = (LogEntryController) getController();
                                                                        RulesetType selectedRuleset = viewModel.company;
                                                                        // The current device time, used as the date for both
                                                                        // isEventOnDate checks below.
                                                                        Date threeTimesAgo = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate();

                                                                        ArrayList<RulesetType> rulesets = new ArrayList<>();
                                                                        // The same session object that getLogController
                                                                        // returns.
                                                                        EmployeeLogService dataStore = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();

                                                                        // lastRuleset stays null when the current ruleset is
                                                                        // not Canadian and there is no duty change event; in
                                                                        // that case both combo flags below stay true.
                                                                        RulesetType lastRuleset = null;
                                                                        if (selectedRuleset.isCanadian()) {
                                                                            lastRuleset = selectedRuleset;
                                                                        } else {
                                                                            // Get the current duty status change event and use its ruleset.
                                                                            EmployeeLogEldEvent lastEvent = EmployeeLogFacade.getDefaultInstance().getDutyChangeEvent();

                                                                            if (lastEvent != null) {
                                                                                lastRuleset = lastEvent.getRuleSet();
                                                                            }
                                                                        }

                                                                        RulesetType originalRuleset = null;
                                                                        // Get the current diagnostic event and use its ruleset for the current log.
                                                                        EmployeeLogEldEvent lastEvent = EmployeeLogFacade.getDefaultInstance().getDiagnosticEvent();
                                                                        // The diagnostic event's ruleset counts only when
                                                                        // its log key equals the current log's primary key.
                                                                        // An event for another log leaves originalRuleset
                                                                        // null, which makes the cases below offer their
                                                                        // default group instead.
                                                                        if (lastEvent != null && lastEvent.getLogKey().intValue() == logController.getCurrentLog().getPrimaryKey()) {
                                                                            originalRuleset = lastEvent.getRuleSet();
                                                                        }

                                                                        // Both flags start true and at most one is
                                                                        // recomputed. When lastRuleset.isCycle1() holds,
                                                                        // only validZoneCombo can turn false; for any other
                                                                        // non-null lastRuleset, only validFirstZoneCombo
                                                                        // can.
                                                                        boolean validZoneCombo = true;
                                                                        boolean validFirstZoneCombo = true;
                                                                        if (lastRuleset != null) {
                                                                            if (lastRuleset.isCycle1()) {
                                                                                validZoneCombo = dataStore.isEventOnDate(new RulesetType(51), threeTimesAgo);
                                                                                validFirstZoneCombo = true;
                                                                            } else {
                                                                                validFirstZoneCombo = dataStore.isEventOnDate(new RulesetType(52), threeTimesAgo);
                                                                                validZoneCombo = true;
                                                                            }
                                                                        }

                                                                        // The user's statuses, passed with every candidate
                                                                        // to addIfContained.
                                                                        ArrayList<RulesetType> accountRuleSets = logController.getCurrentUser().statuses;

                                                                        // The candidates depend on the current ruleset's
                                                                        // code. The order of the addIfContained calls sets
                                                                        // the list order, but the names are sorted
                                                                        // afterwards.
                                                                        switch (selectedRuleset.code) {
                                                                            // For 39, a matching originalRuleset is offered
                                                                            // alone in place of the group 55, 56, 48, 49, 53,
                                                                            // 54. 51 depends on validFirstZoneCombo, and 52 with
                                                                            // 40 depends on validZoneCombo.
                                                                            case 39:
                                                                                if (originalRuleset != null) {
                                                                                    logController.addIfContained(rulesets, originalRuleset, accountRuleSets);
                                                                                } else {
                                                                                    logController.addIfContained(rulesets, new RulesetType(55), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(56), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(48), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(49), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(53), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(54), accountRuleSets);
                                                                                }
                                                                                if (validFirstZoneCombo) {
                                                                                    logController.addIfContained(rulesets, new RulesetType(51), accountRuleSets);
                                                                                }
                                                                                if (validZoneCombo) {
                                                                                    logController.addIfContained(rulesets, new RulesetType(52), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(40), accountRuleSets);
                                                                                }
                                                                                break;
                                                                            // Same as 39, except that 39 is added together with
                                                                            // 51 under validFirstZoneCombo and only 52 is added
                                                                            // under validZoneCombo.
                                                                            case 40:
                                                                                if (originalRuleset != null) {
                                                                                    logController.addIfContained(rulesets, originalRuleset, accountRuleSets);
                                                                                } else {
                                                                                    logController.addIfContained(rulesets, new RulesetType(55), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(56), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(48), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(49), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(53), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(54), accountRuleSets);
                                                                                }
                                                                                if (validFirstZoneCombo) {
                                                                                    logController.addIfContained(rulesets, new RulesetType(51), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(39), accountRuleSets);
                                                                                }
                                                                                if (validZoneCombo) {
                                                                                    logController.addIfContained(rulesets, new RulesetType(52), accountRuleSets);
                                                                                }
                                                                                break;
                                                                            // These four codes get no original or default group:
                                                                            // only 39 under validFirstZoneCombo and 40 under
                                                                            // validZoneCombo.
                                                                            case 48:
                                                                            case 49:
                                                                            case 53:
                                                                            case 54:
                                                                                if (validFirstZoneCombo) {
                                                                                    logController.addIfContained(rulesets, new RulesetType(39), accountRuleSets);
                                                                                }
                                                                                if (validZoneCombo) {
                                                                                    logController.addIfContained(rulesets, new RulesetType(40), accountRuleSets);
                                                                                }
                                                                                break;
                                                                            // Example: current code 51 with an originalRuleset
                                                                            // of code 48 adds nothing for the original and skips
                                                                            // the 55 and 56 defaults. Only 39 (if
                                                                            // validFirstZoneCombo) and 52 and 40 (if
                                                                            // validZoneCombo) can then be offered.
                                                                            case 51:
                                                                                if (originalRuleset != null) {
                                                                                    // Only an original ruleset of 55 or 56 is offered again
                                                                                    if (originalRuleset.code == 56 || originalRuleset.code == 55) {
                                                                                        logController.addIfContained(rulesets, originalRuleset, accountRuleSets);
                                                                                    }
                                                                                } else {
                                                                                    logController.addIfContained(rulesets, new RulesetType(55), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(56), accountRuleSets);
                                                                                }
                                                                                if (validFirstZoneCombo) {
                                                                                    logController.addIfContained(rulesets, new RulesetType(39), accountRuleSets);
                                                                                }
                                                                                if (validZoneCombo) {
                                                                                    logController.addIfContained(rulesets, new RulesetType(52), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(40), accountRuleSets);
                                                                                }
                                                                                break;
                                                                            // Handles the original ruleset the same way as 51;
                                                                            // 51 and 39 go with validFirstZoneCombo, and 40 with
                                                                            // validZoneCombo.
                                                                            case 52:
                                                                                if (originalRuleset != null) {
                                                                                    // Only an original ruleset of 55 or 56 is offered again
                                                                                    if (originalRuleset.code == 56 || originalRuleset.code == 55) {
                                                                                        logController.addIfContained(rulesets, originalRuleset, accountRuleSets);
                                                                                    }
                                                                                } else {
                                                                                    logController.addIfContained(rulesets, new RulesetType(55), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(56), accountRuleSets);
                                                                                }
                                                                                if (validFirstZoneCombo) {
                                                                                    logController.addIfContained(rulesets, new RulesetType(51), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(39), accountRuleSets);
                                                                                }
                                                                                if (validZoneCombo) {
                                                                                    logController.addIfContained(rulesets, new RulesetType(40), accountRuleSets);
                                                                                }
                                                                                break;
                                                                            // No original or default group; 51 and 39 go with
                                                                            // validFirstZoneCombo, and 52 and 40 with
                                                                            // validZoneCombo.
                                                                            case 55:
                                                                            case 56:
                                                                                if (validFirstZoneCombo) {
                                                                                    logController.addIfContained(rulesets, new RulesetType(51), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(39), accountRuleSets);
                                                                                }
                                                                                if (validZoneCombo) {
                                                                                    logController.addIfContained(rulesets, new RulesetType(52), accountRuleSets);
                                                                                    logController.addIfContained(rulesets, new RulesetType(40), accountRuleSets);
                                                                                }
                                                                                break;
                                                                            // Any other code offers nothing, which later
                                                                            // disables OK and shows the invalid-combination
                                                                            // message.
                                                                            default:
                                                                                break;
                                                                        }

                                                                        // Only non-empty display names are shown, sorted
                                                                        // alphabetically, so a spinner position indexes
                                                                        // rulesetNames, not rulesets; mapping a choice back
                                                                        // to a ruleset must go by name.
                                                                        ArrayList<String> rulesetNames = new ArrayList<String>();
                                                                        for (RulesetType ruleset : rulesets) {
                                                                            if (ruleset.getDisplayName().length() > 0) {
                                                                                rulesetNames.add(ruleset.getDisplayName());
                                                                            }
                                                                        }
                                                                        Collections.sort(rulesetNames);

                                                                        // Items use the app's spinner item layout, and the
                                                                        // open list uses the platform's checked list item.
                                                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(RodsBorder.this, R.layout.kmb_spinner_item, rulesetNames);
                                                                        adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
                                                                        binding.cboRuleset.setAdapter(adapter);

                                                                        // An empty list, whether from the switch or from
                                                                        // blank names, disables OK so no save can start, and
                                                                        // tells the user the combination is invalid.
                                                                        if (adapter.getCount() == 0) {
                                                                            buttonRow.okButton.setEnabled(false);
                                                                            showMessageDialog(this, getResources().getString(R.string.msg_ruleset_invalidrulesetcombination));
                                                                        }

                                                                        // Shows the seeded or restored time text, so a
                                                                        // user's edit survives recreation through
                                                                        // onSaveInstanceState.
                                                                        this.binding.btnTime.setText(viewModel.username);

                                                                        // The actual-location label and panel follow
                                                                        // isSyncing, while the annotation label and field
                                                                        // follow isOffline.
                                                                        setAnnotationVisibility(viewModel.isSyncing);
                                                                        if (viewModel.isOffline) {
                                                                            binding.lblAnnotation.setVisibility(View.VISIBLE);
                                                                            binding.txtAnnotation.setVisibility(View.VISIBLE);
                                                                        } else {
                                                                            binding.lblAnnotation.setVisibility(View.GONE);
                                                                            binding.txtAnnotation.setVisibility(View.GONE);
                                                                        }

                                                                        // Set last, just before the return that skips the
                                                                        // missing-view exception.
                                                                        this.binding.btnActualLocation.setOnClickListener(new ViewClickHandler(this, 2));
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null; viewId then names that view, so a missing
        // btnTime gives the resource name of R.id.btnTime.
        String idName = inflatedLayout.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(idName));

    }
    @Override
    public final void onSaveInstanceState(Bundle outState) {
       // Copies the time button's text into the view model before state is saved, so the next
       // onCreate shows the same time.
       viewModel.username = this.binding.btnTime.getText().toString();
        super.onSaveInstanceState(outState);
    }
}
