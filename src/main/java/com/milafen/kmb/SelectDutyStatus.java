/*
 * Lets a driver pick a duty status, mostly as a step of the login flow, and then sends them to the
 * next screen. onCreate binds the layout, starts a LoadDataTask, reads the exempt-log type, the
 * login flag and the team-driver flag, and then calls initContent. initContent shows or hides
 * fields according to the user's permissions, the LoginValidator result and the cached location
 * codes. loadData and initContent each fetch the shared ELD mandate controller from AppContext on
 * demand, and getDataManager creates one LogEntryController on first use and reuses it. The
 * overridden callbacks startTripInfo and proceedAfterLogin open the next activity and finish this
 * one, and canChangeDutyStatus reports whether the current log may still be changed.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import app.callback.ActivityCallback;
import app.data.compliance.EmployeeLogFacade;
import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.LocationCodeDownloader;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.TeamDrivingController;
import app.logs.LogEditPolicy;
import app.rules.BusEvent;
import app.rules.CodedValue;
import app.rules.ExemptLogType;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import app.viewmodel.ContactViewModel;
import com.milafen.kmb.share.ActualLocationHelper;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.LoginValidator;
import com.milafen.kmb.share.OffDutyMarker;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import viewholders.DutyStatusViews;

/**
 * Every listener and text watcher created in onCreate and initContent receives this activity, and
 * the state they share is kept in the public fields below.
 */
public class SelectDutyStatus extends BaseActivity implements ActivityCallback, OffDutyMarker {

    //region Properties
    public static final int defaultValue;
    /**
     * Evaluated once, when the instance is constructed, so a later change to the session's device
     * mode is not reflected here; getActionItems reads the device mode directly for that reason.
     */
    public final boolean isSharedDevice = SessionState.getInstance().deviceMode == SessionState.DeviceMode.SHAREDDEVICE;
    public DutyStatusViews binding;
    public ContactViewModel viewModel;
    /**
     * Stays null until the first getDataManager call, so other code should go through
     * getDataManager rather than read this field.
     */
    public LogEntryController dataManager = null;
    /**
     * Filled on demand from AppContext by whichever of loadData or initContent runs first; later
     * calls keep the same instance.
     */
    public EmployeeLogEldMandateController dutyStatusCache = null;
    /**
     * Built in onCreate from the exempt-log-type intent extra, which defaults to 0. It must be set
     * before initContent runs, because initContent calls isExempt on it without a null check.
     */
    public ExemptLogType exemptLogType;
    public BusEvent dutyStatusState;
    /**
     * Set in onCreate when the intent carries the login-process extra at all, whatever its value.
     * While true, the back key is swallowed and the shortcut menu is not populated.
     */
    public boolean isLoginProcess = false;
    /**
     * Set in onCreate to true whenever the session's device mode is anything other than NONE.
     */
    public boolean isTeamDriver;
    /**
     * Holds the LoginValidator result from loadData and stays false until then. initContent uses
     * it to show the actual-location fields.
     */
    public boolean hasPersonalConveyanceOrYardMove;
    /**
     * Derived from the cached location-code table in loadData, not from any log store. It is true
     * only when that table is non-null and non-empty.
     */
    public boolean hasUnsubmittedLogs;
    /**
     * The helper created in onCreate is held only through this weak reference, so callers of get()
     * must handle a null result.
     */
    public WeakReference<ActualLocationHelper> viewRef;

    static {
        defaultValue = 0;
    }
    //endregion

    //region Overridden Methods
    @Override
    public final void initController() {
        // proceedAfterLogin casts getController() to TeamDrivingController, so the controller
        // created here must stay of that type.
        controller = new TeamDrivingController();
    }

    @Override
    public final void loadData() {
        if (dutyStatusCache == null) {
            // This is the same on-demand fetch that initContent performs, so either method may run
            // first.
            dutyStatusCache = ((AppContext) AppContext.getInstance()).getEldMandateController();
        }
        // The validator is given the launching intent, the resources, the shared data manager and
        // the mandate cache. Its boolean result decides whether the actual-location label, field
        // and button are shown.
        hasPersonalConveyanceOrYardMove = new LoginValidator(getIntent(), getResources(), getDataManager(), dutyStatusCache).validate();

        getDataManager().getClass();
        new LocationCodeDownloader();
        // Reads the table held by the static location-code cache; the cast assumes the stored
        // object is a Hashtable.
        Hashtable jurisdictions = (Hashtable) LocationCodeDownloader.getCachedLocationCodes().locationCodes;
        // A null table and an empty table both give false, and false hides the location-code
        // fields and skips their text watcher in initContent.
        hasUnsubmittedLogs = jurisdictions != null && jurisdictions.size() > 0;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        prepareContentView();

        // Today's date comes from DeviceTimeKeeper rather than the system clock. It is passed to
        // getLogsBetween as both the start and the end bound.
        Date todayDate = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate();
        if (dutyStatusCache == null) {
            AppContext appContext = (AppContext) AppContext.getInstance();
            dutyStatusCache = appContext.getEldMandateController();
        }
        dutyStatusCache.getClass();
        EmployeeLogFacade employeeLogFacade = EmployeeLogFacade.getDefaultInstance();
        List employeelogs = employeeLogFacade.getLogStore().getLogsBetween(todayDate, todayDate);

        // Ends up true only when exactly one log matches. For example, 0 logs gives 0 and false, 1
        // log gives 1 and true, and 3 logs gives 3 and false.
        boolean hasOnePastLog = (employeelogs.size() > 0 ? employeelogs.toArray().length : 0) == 1;

        if (!hasOnePastLog) {
            List<String> items = new ArrayList<>();
            items.add("Off-Duty");
            items.add("Sleeper Berth");
            items.add("On-Duty Not Driving");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.kmb_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  // The drop down layout
            getDataManager().getCurrentEmployeeLog(); // loads today's log when none is held yet
        }

        // The error line starts hidden and is shown only by showRequiredDriversAnnotation.
        binding.txtError.setVisibility(View.GONE);

        // For an exempt log type the sleeper-berth option is removed from the radio group.
        if (exemptLogType.isExempt()) binding.radioSleeper.setVisibility(View.GONE);

        // Each optional switch or radio button is made visible only when the current user is
        // allowed that mode. There is no else branch, so a disallowed control keeps whatever
        // visibility the layout gives it.
        if (getDataManager().getCurrentUser().isHyrailAllowed()) binding.switchHyrail.setVisibility(View.VISIBLE);
        if (getDataManager().getCurrentUser().isYardMoveAllowed()) binding.switchYardmove.setVisibility(View.VISIBLE);
        if (getDataManager().getCurrentUser().isNonRegulatedDrivingAllowed())
            binding.switchNonreg.setVisibility(View.VISIBLE);
        if (getDataManager().getCurrentUser().isWellSiteAllowed()) binding.radioOffDutyWellSite.setVisibility(View.VISIBLE);

        // The actual-location label, field and button are shown or hidden together, following the
        // LoginValidator result from loadData.
        if (hasPersonalConveyanceOrYardMove) {
            binding.lblActualLocation.setVisibility(View.VISIBLE);
            binding.tvActualLocation.setVisibility(View.VISIBLE);
            binding.btnActualLocation.setVisibility(View.VISIBLE);
        } else {
            binding.lblActualLocation.setVisibility(View.GONE);
            binding.tvActualLocation.setVisibility(View.GONE);
            binding.btnActualLocation.setVisibility(View.GONE);
        }

        // The location-code fields need both conditions. For example, a true validator result with
        // an empty code table still hides them.
        if (hasPersonalConveyanceOrYardMove && hasUnsubmittedLogs) {
            binding.lblLocationCode.setVisibility(View.VISIBLE);
            binding.tvLocationCode.setVisibility(View.VISIBLE);
        } else {
            binding.lblLocationCode.setVisibility(View.GONE);
            binding.tvLocationCode.setVisibility(View.GONE);
        }

        // The location-code watcher is attached only when that field is visible, under the same
        // condition as above.
        if (hasPersonalConveyanceOrYardMove && hasUnsubmittedLogs)
            binding.tvLocationCode.addTextChangedListener(new DutyStatusTextWatcher(this));

        // Both remark watchers are attached unconditionally: one on the off-duty annotation field
        // and one on the on-duty annotation field.
        final DutyStatusRemarkWatcher remarkTextWatcher = new DutyStatusRemarkWatcher(this);
        binding.txtAnnotationOffDuty.addTextChangedListener(remarkTextWatcher);

        final YardMoveRemarkWatcher yardMoveRemarkWatcher = new YardMoveRemarkWatcher(this);
        binding.txtAnnotationOnDuty.addTextChangedListener(yardMoveRemarkWatcher);

        // The session's current log must already be set when this screen opens, because
        // getDutyStatusChangeEvent is called on it without a null check.
        final EmployeeLogEldEvent dutyStatusChangeEvent = SessionState.getInstance().currentLog.getDutyStatusChangeEvent();

        if (dutyStatusChangeEvent != null) {
            CodedValue dutyStatusChangeEventCode = dutyStatusChangeEvent.getEventCodeObject();

            // The login message is hidden and cleared first, so it appears only when one of the
            // matching cases below sets it again.
            binding.dutyStatusMessageLogin.setVisibility(View.GONE);
            binding.tvdutystatusmessage.setText("");

            // The check requires both the trip cache's ELD flag and the previous log's ELD
            // setting. The previous log is also dereferenced here without a null check.
            if (SessionState.getInstance().getTripCache().eldEnabled && SessionState.getInstance().previousLog.getEldSettings().isEnabled()) {

                // The event paired with the status change is searched for among all the events of
                // the current log. If no pair is found, the message stays hidden.
                EmployeeLogEldEvent pairedEvent = EmployeeLogEldUtils.findPairedEvent(dutyStatusChangeEvent, SessionState.getInstance().currentLog.getAllEvents());
                if (pairedEvent != null) {

                    boolean isPersonalConveyance = pairedEvent.isPersonalConveyance();
                    boolean isYardMove = pairedEvent.isYardMove();

                    // Event code 1 with a personal-conveyance pair shows the personal-conveyance
                    // message, and code 4 with a yard-move pair shows the yard-move message. Any
                    // other combination, such as code 1 with a yard-move pair, leaves the message
                    // hidden.
                    if (dutyStatusChangeEventCode.code == 1 && isPersonalConveyance) {
                        binding.dutyStatusMessageLogin.setVisibility(View.VISIBLE);
                        binding.tvdutystatusmessage.setText(R.string.personalconveyance_dutystatuschange_message);
                    } else if (dutyStatusChangeEventCode.code == 4 && isYardMove) {
                        binding.dutyStatusMessageLogin.setVisibility(View.VISIBLE);
                        binding.tvdutystatusmessage.setText(R.string.yardmove_dutystatuschange_message);
                    }

                }
            }

        }
    }

    @Override
    public final String getActionItems() {
        // Only team drivers get action items. Shared-device or NONE mode selects the shared-device
        // text, and any other mode selects the separate-device text.
        if (isTeamDriver) {
            return (isSharedDevice || SessionState.getInstance().deviceMode == SessionState.DeviceMode.NONE) ?
                    getString(R.string.tripinfo_actionitems_shareddevice) : getString(R.string.tripinfo_actionitems_separatedevice);
        }

        // Non-team drivers get null instead of an action-item string.
        return null;
    }
//endregion

    //region Utilities
    public final void showRequiredDriversAnnotation() {
        // Html.fromHtml renders any markup contained in the string resource before it is shown in
        // the error line.
        binding.txtError.setText(Html.fromHtml(getResources().getString(R.string.requireddriversannotation)));
        binding.txtError.setVisibility(View.VISIBLE);
    }

    public final void hideRequiredDriversAnnotation() {
        binding.txtError.setVisibility(View.GONE);
    }
    //endregion

    //region system

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent and then set as the content view, so its root
        // must be a NestedScrollView for the cast further down.
        View view = getLayoutInflater().inflate(R.layout.selectdutystatus, null, false);
        // The variable i always holds the id of the view currently being looked up. When a lookup
        // returns null, control falls out of the nested ifs to the throw with i still naming that
        // id; for example, a missing switch_hyrail produces a message with that id's resource
        // name.
        int i = R.id.btnActualLocation;
        ImageView btnActualLocation = (ImageView) ViewUtils.findChildViewById(i, view);
        if (btnActualLocation != null) {
            i = R.id.btnsubmitstatus;
            Button btnSubmitStatus = (Button) ViewUtils.findChildViewById(i, view);
            if (btnSubmitStatus != null) {
                i = R.id.lblActualLocation;
                TextView lblActualLocation = (TextView) ViewUtils.findChildViewById(i, view);
                if (lblActualLocation != null) {
                    i = R.id.lblLocationCode;
                    TextView lblLocationCode = (TextView) ViewUtils.findChildViewById(i, view);
                    if (lblLocationCode != null) {
                        i = R.id.lblselectdutystatus;
                        TextView lblselectdutystatus = (TextView) ViewUtils.findChildViewById(i, view);
                        if (lblselectdutystatus != null) {
                            i = R.id.radDutyStatusGroup;
                            RadioGroup radDutyStatusGroup = (RadioGroup) ViewUtils.findChildViewById(i, view);
                            if (radDutyStatusGroup != null) {
                                i = R.id.radio_driving;
                                RadioButton radioDriving = (RadioButton) ViewUtils.findChildViewById(i, view);
                                if (radioDriving != null) {
                                    i = R.id.radio_offDuty;
                                    RadioButton radioOffDuty = (RadioButton) ViewUtils.findChildViewById(i, view);
                                    if (radioOffDuty != null) {
                                        i = R.id.radio_offDutyWellSite;
                                        RadioButton radioOffDutyWellSite = (RadioButton) ViewUtils.findChildViewById(i, view);
                                        if (radioOffDutyWellSite != null) {
                                            i = R.id.radio_onDuty;
                                            RadioButton radioOnDuty = (RadioButton) ViewUtils.findChildViewById(i, view);
                                            if (radioOnDuty != null) {
                                                i = R.id.radio_sleeper;
                                                RadioButton radioSleeper = (RadioButton) ViewUtils.findChildViewById(i, view);
                                                if (radioSleeper != null) {
                                                    i = R.id.rlActualLocation;
                                                    RelativeLayout rlActualLocation = (RelativeLayout) ViewUtils.findChildViewById(i, view);
                                                    if (rlActualLocation != null) {
                                                        i = R.id.rns_dutystatusmessage_login;
                                                        LinearLayout rnsDutyStatusMessageLogin = (LinearLayout) ViewUtils.findChildViewById(i, view);
                                                        if (rnsDutyStatusMessageLogin != null) {
                                                            i = R.id.rns_lblannotationasteriskoffduty;
                                                            TextView rnsLblannotationasteriskoffduty = (TextView) ViewUtils.findChildViewById(i, view);
                                                            if (rnsLblannotationasteriskoffduty != null) {
                                                                i = R.id.rns_lblannotationasteriskonduty;
                                                                TextView rnsLblannotationasteriskonduty = (TextView) ViewUtils.findChildViewById(i, view);
                                                                if (rnsLblannotationasteriskonduty != null) {
                                                                    i = R.id.rns_lblannotationoffduty;
                                                                    TextView rnsLblannotationoffduty = (TextView) ViewUtils.findChildViewById(i, view);
                                                                    if (rnsLblannotationoffduty != null) {
                                                                        i = R.id.rns_lblannotationonduty;
                                                                        TextView rnsLblannotationonduty = (TextView) ViewUtils.findChildViewById(i, view);
                                                                        if (rnsLblannotationonduty != null) {
                                                                            i = R.id.rns_linearLayoutAnnotationoffduty;
                                                                            LinearLayout rnsLinearLayoutAnnotationoffduty = (LinearLayout) ViewUtils.findChildViewById(i, view);
                                                                            if (rnsLinearLayoutAnnotationoffduty != null) {
                                                                                i = R.id.rns_linearLayoutAnnotationonduty;
                                                                                LinearLayout rnsLinearLayoutAnnotationonduty = (LinearLayout) ViewUtils.findChildViewById(i, view);
                                                                                if (rnsLinearLayoutAnnotationonduty != null) {
                                                                                    i = R.id.rns_txtannotationoffduty;
                                                                                    EditText rnsTxtannotationoffduty = (EditText) ViewUtils.findChildViewById(i, view);
                                                                                    if (rnsTxtannotationoffduty != null) {
                                                                                        i = R.id.rns_txtannotationonduty;
                                                                                        EditText rnsTxtannotationonduty = (EditText) ViewUtils.findChildViewById(i, view);
                                                                                        if (rnsTxtannotationonduty != null) {
                                                                                            i = R.id.switch_authorizepersonalconveyance;
                                                                                            Switch switchAuthorizepersonalconveyance = (Switch) ViewUtils.findChildViewById(i, view);
                                                                                            if (switchAuthorizepersonalconveyance != null) {
                                                                                                i = R.id.switch_hyrail;
                                                                                                Switch switchHyrail = (Switch) ViewUtils.findChildViewById(i, view);
                                                                                                if (switchHyrail != null) {
                                                                                                    i = R.id.switch_nonreg;
                                                                                                    Switch switchNonreg = (Switch) ViewUtils.findChildViewById(i, view);
                                                                                                    if (switchNonreg != null) {
                                                                                                        i = R.id.switch_yardmove;
                                                                                                        Switch switchYardmove = (Switch) ViewUtils.findChildViewById(i, view);
                                                                                                        if (switchYardmove != null) {
                                                                                                            i = R.id.tvActualLocation;
                                                                                                            EditText tvActualLocation = (EditText) ViewUtils.findChildViewById(i, view);
                                                                                                            if (tvActualLocation != null) {
                                                                                                                i = R.id.tvLocationCode;
                                                                                                                EditText tvLocationCode = (EditText) ViewUtils.findChildViewById(i, view);
                                                                                                                if (tvLocationCode != null) {
                                                                                                                    i = R.id.tvdutystatusmessage;
                                                                                                                    TextView tvdutystatusmessage = (TextView) ViewUtils.findChildViewById(i, view);
                                                                                                                    if (tvdutystatusmessage != null) {
                                                                                                                        i = R.id.txtError;
                                                                                                                        TextView txtError = (TextView) ViewUtils.findChildViewById(i, view);
                                                                                                                        if (txtError != null) {
                                                                                                                            NestedScrollView rootView = (NestedScrollView) view;
                                                                                                                            // Only the views that the rest of the activity uses
                                                                                                                            // through DutyStatusViews are passed to the binding;
                                                                                                                            // the other lookups only confirm that those views
                                                                                                                            // exist.
                                                                                                                            binding = new DutyStatusViews(rootView, btnActualLocation, btnSubmitStatus, lblActualLocation, lblLocationCode, radDutyStatusGroup, radioOffDutyWellSite, radioSleeper, rnsDutyStatusMessageLogin, rnsLinearLayoutAnnotationoffduty, rnsLinearLayoutAnnotationonduty, rnsTxtannotationoffduty, rnsTxtannotationonduty, switchAuthorizepersonalconveyance, switchHyrail, switchNonreg, switchYardmove, tvActualLocation, tvLocationCode, tvdutystatusmessage, txtError);
                                                                                                                            setContentView(rootView);
                                                                                                                            // The load task is started before the intent extras
                                                                                                                            // are read and before initContent runs.
                                                                                                                            taskHolder.loadDataTask = new LoadDataTask(this);
                                                                                                                            taskHolder.loadDataTask.execute();
                                                                                                                            ViewModelProvider viewModelProvider = new ViewModelProvider(this);
                                                                                                                            viewModel = viewModelProvider.get(ContactViewModel.class);
                                                                                                                            // A missing exempt-log-type extra gives id 0.
                                                                                                                            int exemptLogTypeId = getIntent().getIntExtra(getString(R.string.extra_exemptlogtype), 0);
                                                                                                                            exemptLogType = new ExemptLogType(exemptLogTypeId);
                                                                                                                            // Only the presence of the login-process extra is
                                                                                                                            // tested, not its boolean value.
                                                                                                                            isLoginProcess = getIntent().hasExtra(getResources().getString(R.string.extra_isloginprocess));
                                                                                                                            isTeamDriver = SessionState.getInstance().deviceMode != SessionState.DeviceMode.NONE;
                                                                                                                            ActualLocationHelper actualLocationHelper = new ActualLocationHelper();
                                                                                                                            viewRef = new WeakReference<>(actualLocationHelper);
                                                                                                                            // initContent must come after binding, exemptLogType
                                                                                                                            // and isTeamDriver are set, because it reads all
                                                                                                                            // three.
                                                                                                                            initContent(savedState);
                                                                                                                            // Click and check listeners are attached only after
                                                                                                                            // initContent has set the initial visibility and
                                                                                                                            // text of the views.
                                                                                                                            binding.btnActualLocation.setOnClickListener(new NavigationClickListener2(this, 2));
                                                                                                                            binding.btnSubmitStatus.setOnClickListener(new ActionClickListener3(this, 2));
                                                                                                                            binding.radDutyStatusGroup.setOnCheckedChangeListener(new DutyStatusCheckedChangeListener(this));
                                                                                                                            binding.switchAuthorizePersonalConveyance.setOnClickListener(new ViewClickDispatcher2(this, 2));
                                                                                                                            binding.switchHyrail.setOnClickListener(new ActionClickListener(this, 2));
                                                                                                                            binding.switchYardmove.setOnClickListener(new ViewClickListener(this, 3));
                                                                                                                            binding.switchNonreg.setOnClickListener(new MultiActionClickListener2(this, 3));
                                                                                                                            // Returning here is what skips the missing-view
                                                                                                                            // exception below.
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
        // Reached only when one of the lookups above returned null; i then holds that view's id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // add shortcut menu items only if turned on and not during the login process
        if (SessionState.getInstance().shortcutsEnabled && !isLoginProcess) populateOptionsMenu(menu);

        // The menu is always reported as shown, even when no shortcut items were added.
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // during Login process set key back to do nothing
        if (isLoginProcess && keyCode == KeyEvent.KEYCODE_BACK) return true;

        // All other keys, and back outside the login process, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
    //endregion

    //region Other Public Methods
    public final LogEntryController getDataManager() {
        // The LogEntryController is created on first use, so every caller in this activity shares
        // one instance.
        if (dataManager == null) {
            dataManager = new LogEntryController();
        }
        return dataManager;
    }

    /**
     * The intent always marks the login process and carries the team-driver flag, whatever the
     * first-time flag is.
     */
    @Override
    public final void startTripInfo(boolean firstTimeTripInfoMessage) {
        // Display Trip Info
        Intent intent = new Intent(this, TripInfo.class);
        // The extra is put only for the first-time message; its key and value are the same string
        // resource.
        if (firstTimeTripInfoMessage)
            intent.putExtra(getResources().getString(R.string.extra_tripinfomsg), getString(R.string.extra_tripinfomsg));
        intent.putExtra(getString(R.string.extra_isloginprocess), true);
        intent.putExtra(getString(R.string.extra_teamdriverlogin), this.isTeamDriver);
        startActivity(intent);
        // Finishing here removes this screen, so going back from TripInfo does not return to it.
        finish();
    }

    @Override
    public final void proceedAfterLogin(boolean promptOdometerCalibration) {
        // With calibration, the odometer screen is opened with CLEAR_TOP and three extras: display
        // off-duty logs, login process and the team-driver flag.
        if (promptOdometerCalibration) {
            Bundle args = new Bundle();
            args.putBoolean(getString(R.string.extra_displayoffdutylogs), true);
            args.putBoolean(getString(R.string.extra_isloginprocess), true);
            args.putBoolean(getString(R.string.extra_teamdriverlogin), this.isTeamDriver);
            this.launchActivity(OdometerCalibration.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, args);
        } else {
            if (this.isTeamDriver) {
                // A team driver with at most one logged-in user still needs a second driver.
                // Shared-device mode goes to TeamDriverNextStep with the team-driver extra; any
                // other mode goes to TeamDriverAddDriver.
                if (SessionState.getInstance().users.size() <= 1) {
                    Bundle args = new Bundle();
                    args.putBoolean(getString(R.string.extra_teamdriverlogin), true);
                    if (SessionState.getInstance().deviceMode == SessionState.DeviceMode.SHAREDDEVICE) {
                        this.launchActivity(TeamDriverNextStep.class, args);
                    } else {
                        this.launchActivity(TeamDriverAddDriver.class);
                    }
                } else {
                    // The cast relies on initController having created a TeamDrivingController.
                    TeamDrivingController teamDrivingController = (TeamDrivingController) this.getController();
                    // With two or more users the next screen is chosen as follows. If both drivers
                    // are inactive and the company does not skip first-driver selection, the user
                    // picks a driver in TeamDriverFirstDriver. If at least one driver is active,
                    // the designated driver is updated and RodsEntry opens. If both drivers are
                    // inactive and the company skips the selection, RodsEntry opens without
                    // updating the designated driver.
                    if (TeamDrivingController.areBothDriversInactive() && !SessionState.getInstance().getCompanyConfig().skipsFirstDriverSelection()) {
                        launchActivity(TeamDriverFirstDriver.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else if (!TeamDrivingController.areBothDriversInactive()) {
                        teamDrivingController.updateDesignatedDriver();
                        launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else {
                        launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                }
            } else {
                launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }
        // Every branch above ends by finishing this activity.
        finish();
    }

    //region
    public final boolean canChangeDutyStatus() {
        // Without ELD the status can always be changed.
        if (SessionState.getInstance().getTripCache().eldEnabled) {
            LogEntryController manager = getDataManager();
            EmployeeLog currentLog = manager.getCurrentLog();
            // With ELD, a change is allowed when there is no current log, when the log is
            // unlocked, or when the edit policy allows changes to locked logs. For example, a
            // locked log with the policy disallowing changes returns false.
            return currentLog == null || !currentLog.isLocked() ||
                    LogEditPolicy.getInstance().allowsLockedLogChanges();
        } else {
            return true;
        }
    }
    //endregion
    //endregion
}
