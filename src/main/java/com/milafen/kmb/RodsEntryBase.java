/*
 * Runs the duty-status screen: it binds EobrService and keeps it answering with a one-minute
 * heartbeat, checks the personal-conveyance limit every 15 seconds, and redraws the header from
 * the controller's current event. refreshDutyStatus calls loadData to fill eventValues,
 * dutyStatusHelper and currentLocation. It then hands them to updateLocationAndStatus, which
 * resolves GPS from the ELD, asks shouldStartDriving whether to clear dialogs and open a driving
 * view, and refreshes the header, menus and alerts. After login a chain of prompts runs in order:
 * promptTripInfoDialog, checkMissingLogsDialog, continueLogSubmission, processReassignments,
 * checkReviewLogEdits, finishLogin; each step either opens a dialog or activity or calls the next
 * step directly. State is shared through the SessionState and EobrReader singletons and through
 * this screen's public fields, which the nested tasks, handler and service connection read and
 * write.
 */
package com.milafen.kmb;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonParseException;
import com.milafen.kmb.fragments.RodsEntryFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.CertifyLogsRunnable;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.LoginValidator;
import com.milafen.kmb.share.OffDutyBaseActivity;
import com.milafen.kmb.share.TaskHolderRunnable;
import com.milafen.kmb.share.TrackedDialog;
import com.milafen.kmbapi.Synchronization.EmployeeLogEldEventSynchronizer;
import com.milafen.kmbapi.Synchronization.DataTransferMechanismTestSynchronizer;
import com.milafen.kmbapi.Synchronization.DiagnosticRequestSynchronizer;
import com.milafen.kmbapi.Synchronization.DownloadMobileGPSDisconnectedDrivingSynchronizer;
import com.milafen.kmbapi.Synchronization.EobrConfigSynchronizer;
import com.milafen.kmbapi.Synchronization.FmcsaEldInfoSynchronizer;
import com.milafen.kmbapi.Synchronization.IxlanorErrorSynchronizer;
import com.milafen.kmbapi.Synchronization.MobileMessageEncompassUserSynchronizer;
import com.milafen.kmbapi.Synchronization.MobileMessageSynchronizer;
import com.milafen.kmbapi.Synchronization.SubmitMobileGPSDisconnectedDrivingSynchronizer;
import com.milafen.kmbapi.Synchronization.TimingComplianceSynchronizer;
import com.milafen.kmbapi.Synchronization.UnitSynchronizer;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.DeviceIdHelper;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.NotificationHelper;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.eldCommunication.selralin.SelralinUsbService;
import com.milafen.kmbapi.eldCommunication.tethered.USBTetheredService;
import com.milafen.kmbapi.proxydata.DrivingEventReassignmentMapping;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EobrDiagnosticCommand;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.Location;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.Unit;

import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.data.compliance.EventReassignmentFacade;
import app.data.compliance.Repository;
import app.data.dao.DrivingEventReassignmentDao;
import app.data.dao.EobrDiagnosticDao;
import app.data.dao.MobileMessageTable;
import app.datastore.BaseListener;
import app.datastore.EmployeeLogService;
import app.datastore.FragListener;
import app.datastore.StatusListener;
import app.datastore.TripListener;
import app.datastore.ValueConsumer;
import app.device.filter.AppShutdown;
import app.eld.EobrReader;
import app.eld.EventSourceHolder;
import app.eld.mandate.AppContext;
import app.eld.mandate.ClockDataHelper;
import app.eld.mandate.ComplianceResult;
import app.eld.mandate.ComplianceRuleRegistry;
import app.eld.mandate.DutyCalcEngine;
import app.eld.mandate.DutyStatusUpdater;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.eld.mandate.EmptyController;
import app.eld.mandate.EobrConfigController;
import app.eld.mandate.ExemptLogConverter;
import app.eld.mandate.FailureController;
import app.eld.mandate.LogEntryController;
import app.eld.mandate.MobileMessageSyncer;
import app.eld.mandate.TeamDrivingController;
import app.eld.mandate.TripRecordController;
import app.eld.mandate.UnitDownloader;
import app.eld.mandate.UnitInspectionSync;
import app.eventlog.DutyContext;
import app.eventlog.HistoricalRecord;
import app.eventlog.DutyEvent;
import app.listeners.LogoutListener;
import app.listeners.RodsEntryActionListener;
import app.listeners.RodsEntryMainListener;
import app.listeners.RodsEntryNavigationListener;
import app.location.IntervalLocationProvider;
import app.location.LocationMode;
import app.location.LocationProvider;
import app.location.LocationSupport;
import app.location.OneTimeLocationProvider;
import logging.Logger;
import peltevia.PelteVia;
import app.logs.BaseController;
import app.logs.CachedProviderFactory;
import app.logs.CurrentEvent;
import app.logs.DutyStatusEvent;
import app.logs.EventDetail;
import app.logs.LogSession;
import app.logs.LogSnapshot;
import app.logs.UnassignedPeriodState;
import android.Manifest;
import androidx.core.content.ContextCompat;
import events.EventRecordOrigin;
import events.EventStatus;
import app.rules.AlertType;
import app.rules.BusEvent;
import app.rules.DutyType;
import app.rules.LogCopyType;
import app.rules.LogFormSection;
import app.rules.RulesetType;
import app.state.AnalyticsTracker;
import app.state.SessionState;
import app.sync.SyncScheduler;
import app.sync.Synchronizer;
import app.timesync.DeviceTimeKeeper;
import app.timesync.MessageEvent;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Implements the main, navigation, logout and action callbacks for the duty screen. The fields are
 * public because the nested classes below reach them directly: HeartbeatHandler sets
 * heartbeatReady, EobrServiceConnection sets eobrMessenger and serviceBound, and
 * EobrDiagnosticsTask clears locationHandler and runDiagnostics.
 */
public abstract class RodsEntryBase extends OffDutyBaseActivity
		implements RodsEntryMainListener, RodsEntryNavigationListener,
		LogoutListener, RodsEntryActionListener {

	/**
	 * Action codes read by handleMenuAction. onActionItemSelected maps item titles to them, and
	 * onOptionsItemSelected passes item ids 0 to 2 straight through, so those menu ids must keep
	 * these values. Logoff has no constant and is the literal 5 in both onActionItemSelected and
	 * handleMenuAction.
	 */
	private static final int MENU_ACTION_SUPPORT_CONTACT = 0;
	private static final int MENU_ACTION_EDIT_LOCATION = 1;
	private static final int MENU_ACTION_NEW_STATUS = 2;
	private static final int MENU_ACTION_BORDER_CROSSING = 3;
	private static final int MENU_ACTION_SWITCH_USER = 4;

	public static boolean hasUnreadMessage = false;
	/**
	 * A duty type queued for the next onResume. onResume takes it with getAndSet(null), so each
	 * queued value reaches applyPendingLocation once. A second set before onResume replaces the
	 * first, which is then never applied.
	 */
	public static final AtomicReference<DutyType> pendingEvent = new AtomicReference<>(null);

	/**
	 * Listener objects created in initContent and wired into the controller and EobrReader by the
	 * first startEobrSession call. onDestroy compares EobrReader's owner with tripListener so it
	 * unhooks only this screen's listener.
	 */
	public FragListener cancelListener;
	public TripListener tripListener;
	public StatusListener statusListener;
	public ValueConsumer<EventSourceHolder> logListener;
	public BaseListener baseListener;
	/**
	 * Messenger into the bound EobrService, set by EobrServiceConnection on connect and cleared on
	 * disconnect. heartbeatTask treats null as unbound and starts and binds the service again.
	 */
	public Messenger eobrMessenger;
	public EobrService eobrService;
	/**
	 * True between onServiceConnected and onServiceDisconnected. onSaveInstanceState stores it,
	 * and a recreated screen reads it back as wasServiceBound, which makes the connection send
	 * message 5 after rebinding. onDestroy and the exit paths unbind only when it is set.
	 */
	public boolean serviceBound;
	/**
	 * Open duty dialogs. A non-null activeDialog or legacyDialog makes isDrivingViewShowing return
	 * true, which blocks new driving prompts; each dismissal path nulls the field after
	 * untrackDialog. A non-null continueDialog stops showMovementDetectedDialog from opening a
	 * second prompt.
	 */
	public AlertDialog activeDialog;
	public DialogInterface legacyDialog;
	public AlertDialog continueDialog;
	/**
	 * Reply address attached to the messages sent to the service. It is built in onCreate around a
	 * HeartbeatHandler, which receives the replies to message 8.
	 */
	public Messenger uiMessenger;
	/**
	 * A personal-conveyance result held back because a driving dialog was open when the limit was
	 * reached. The next pcLimitTask run, 15 seconds later, shows its message and clears it.
	 */
	public ComplianceResult pendingPcLimit;
	/**
	 * Dates returned by the missing-logs query in checkMissingLogsDialog; onActivityResult sends
	 * the same list on to AdditionalHours.
	 */
	public List<Date> missingLogDates;
	/**
	 * The last HOS alert task; refreshHosAlerts starts no new one while this one is RUNNING.
	 */
	public LoadStatusTask diagnosticsTask;
	/**
	 * Non-null while a delayed location update is posted. scheduleLocationUpdate posts only when
	 * it is null, and EobrDiagnosticsTask.onPostExecute sets it back to null so a later call can
	 * post again.
	 */
	public Handler locationHandler;
	/**
	 * Timer handlers for heartbeatTask and pcLimitTask. Each is created at most once in
	 * startEobrSession and set to null in onDestroy after its callbacks are removed.
	 */
	public Handler heartbeatHandler;
	public Handler pcLimitHandler;
	/**
	 * Ruleset of the current duty status, set by loadData. It supplies the ruleset name in the
	 * header suffix and the Canadian check that picks the border-crossing label in getActionItems.
	 */
	public RulesetType dutyStatusHelper;
	/**
	 * Bundle built by loadData from the controller's current event. Its keys are string resources,
	 * and refreshDutyStatus reads the log date, start time and duty status name from it.
	 */
	public Bundle eventValues;
	/**
	 * Location of the current log's last event, or null when the controller has no current user.
	 * refreshDutyStatus shows it in the header when it is not empty.
	 */
	public Location currentLocation;
	public RodsEntryFrag rodsFrag;
	public boolean hasNewMessage;
	public BusEvent currentStatus = null;
	/**
	 * Single-thread executors, so the runnables handed to each one run one at a time in the order
	 * submitted. onDestroy shuts both down.
	 */
	public final ExecutorService controllerExecutor = Executors.newSingleThreadExecutor();
	public final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set from an intent extra in onCreate. When true, onCreate records a status 4 event,
	 * validates the login and may start a phone GPS fix.
	 */
	public boolean loginWhileMoving = false;
	/**
	 * Set in onCreate or onNewIntent from the exit extras. While it is true,
	 * updateLocationAndStatus returns at once and onDestroy leaves the unbinding to the exit path.
	 */
	public boolean exitRequested = false;
	/**
	 * Consumed once by initContent, which passes it to startEobrSession and clears it. onNewIntent
	 * sets it again when off-duty logs are to be shown, and it survives recreation through
	 * onSaveInstanceState.
	 */
	public boolean promptOffDutyLogs = true;
	/**
	 * Guards the one-time part of startEobrSession: listener wiring, service start and bind, and
	 * the two timers.
	 */
	public boolean sessionStarted = false;
	/**
	 * Set by initContent after registering timeChangeReceiver. onDestroy unregisters only when it
	 * is set, and initContent refreshes the ELD calibration only while it is still false.
	 */
	public boolean receiversRegistered = false;
	/**
	 * When more than one user is logged in, remembers that shouldStartDriving already reported the
	 * start of driving, so later calls report it again only under stricter checks.
	 */
	public boolean drivingStarted = false;
	/**
	 * Cleared once EobrDiagnosticsTask has pulled commands from the web service. While it is true,
	 * startEobrSession schedules a location update.
	 */
	public boolean runDiagnostics = true;
	/**
	 * Set by onResume when it schedules a frequent-polling update, and cleared by
	 * EobrDiagnosticsTask when polling is not frequent, so that onResume can schedule again later.
	 */
	public boolean locationScheduled = false;
	/**
	 * Set by LogStatusListener. updateLocationAndStatus opens TripInfo and clears the flag once no
	 * driving view shows, the ELD is connected and the event is not status 3.
	 */
	public boolean tripInfoPending = false;
	/**
	 * Set by the login-while-moving path in onCreate. promptTripInfoDialog then asks the trip info
	 * question instead of starting the missing-logs chain.
	 */
	public boolean tripInfoShown = false;
	/**
	 * Restored from saved state. EobrServiceConnection sends message 5 after connecting when it is
	 * set.
	 */
	public boolean wasServiceBound = false;
	/**
	 * False from sending a heartbeat until HeartbeatHandler gets the reply. A run that finds it
	 * false rebinds the service instead of sending again.
	 */
	public boolean heartbeatReady = true;
	public final EobrServiceConnection serviceConnection = new EobrServiceConnection(this);
	public final TimeChangeReceiver timeChangeReceiver = new TimeChangeReceiver();

	/**
	 * Runs every 60 seconds on heartbeatHandler once startEobrSession has posted it.
	 */
	public final Runnable heartbeatTask = new Runnable() {
		@Override
		public final void run() {
			// Sends message 8 only when the service is bound and the previous heartbeat was
			// answered. Otherwise, for example when a minute passed with no reply, it starts and
			// binds EobrService again and marks the screen ready to send on the next run.
			if (eobrMessenger != null && heartbeatReady) {
				try {
					heartbeatReady = false;
					// heartbeatReady is cleared before sending, so if send throws, the next run
					// takes the rebind branch.
					Message done = Message.obtain(null, 8);
					done.replyTo = uiMessenger;
					eobrMessenger.send(done);
				} catch (Throwable ex) {
					Logger.error("UnhandledCatch", ex.getMessage() + ": " + Log.getStackTraceString(ex));
				}
			} else {
				Intent intent = new Intent(RodsEntryBase.this, EobrService.class);
				startService(intent);
				bindService(intent, serviceConnection, 1);
				heartbeatReady = true;
			}
			// Removing first keeps exactly one pending heartbeat, even when run is invoked outside
			// the handler loop.
			heartbeatHandler.removeCallbacks(heartbeatTask);
			heartbeatHandler.postDelayed(heartbeatTask, 60000L);
		}
	};

	/**
	 * Runs every 15 seconds on pcLimitHandler once startEobrSession has started it, which happens
	 * only with extended features enabled.
	 */
	public final Runnable pcLimitTask = new Runnable() {
		@Override
		public final void run() {
			Logger.info("PCLimitTimer", "PC Limit Timer Pop: " + new Date().toString());
			LogEntryController controller = getRodsController();
			LogSession session = controller.getCurrentUser();
			ComplianceResult compResult;

			// The limit is checked only while personal conveyance is active and the session is
			// finalized or the log's ruleset is Canadian. In every other case compResult is null,
			// and the run can only show an alert held from an earlier run.
			if (SessionState.getInstance().isPersonalConveyanceEnabled() && (session.isFinalized || controller.getCurrentLog().getEffectiveRuleset().isCanadian())) {
				compResult = (new ClockDataHelper())
						.checkPersonalConveyanceLimit(controller.getCurrentLog(), session, LogEntryController.getLastOdometer(), DateFormats.getTimeSource().toDate());
				// On a warning or on the limit, endStatus is called on the current log at the
				// device time keeper's time. Status 3 is then recorded through processLogEvent if
				// personal conveyance is still enabled, or status 4 through addLogEvent if not,
				// and a notification carries the result message.
				if (compResult.limitReached || compResult.warningReached) {
					boolean pc = SessionState.getInstance().isPersonalConveyanceEnabled();
					DutyStatusUpdater dsu = new DutyStatusUpdater();
					Date currentTime = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate();
					dsu.endStatus(controller.getCurrentLog(), null, currentTime, false);
					if (pc) {
						DutyStatusEvent.Builder eventBuilder = new DutyStatusEvent.Builder();
						eventBuilder.session = session;
						eventBuilder.employeeLog = controller.getCurrentLog();
						eventBuilder.logDate = new DateTime(currentTime);
						eventBuilder.dutyStatus = new BusEvent(3);
						eventBuilder.setEditedByDriver(false);
						controller.processLogEvent(eventBuilder.build());
					} else {
						controller.addLogEvent(currentTime, new BusEvent(4), null, null, null, null, null,
								null, null, null, null);
					}

					NotificationHelper.showActivityNotification(SessionState.getInstance().getActivity(), SessionState.getInstance().configClass, 2,
							com.milafen.kmbapi.R.drawable.stat_notify_alarm,
							SessionState.getString(com.milafen.kmbapi.R.string.app_name_api), compResult.message,
							com.milafen.kmbapi.R.layout.alert_notification_layout);
				}
			} else {
				compResult = null;
			}

			// An alert held by the previous run is shown now, one period after the driving dialog
			// was closed.
			if (pendingPcLimit != null) {
				Logger.info("PCLimitTimer", "Show PC Limit alert and switch status to Driving: " + new Date().toString());
				showMessageDialog(pendingPcLimit.message);
				pendingPcLimit = null;
			}

			// When a driving dialog is open, it is closed and the result is held for the next run.
			// With no such dialog, the header is refreshed and the message is shown at once.
			if (compResult != null && (compResult.warningReached || compResult.limitReached)) {
				if (activeDialog != null) {
					Logger.info("PCLimitTimer", "Dismiss PC Driving View: " + new Date().toString());
					AlertDialog dialog = activeDialog;
					if (dialog != null) {
						dialog.dismiss();
						untrackDialog(activeDialog);
						activeDialog = null;
					}

					pendingPcLimit = compResult;
				} else {
					Logger.info("PCLimitTimer", "Show PC Limit alert and switch status to OnDuty: " + new Date().toString());
					refreshDutyStatus(true);
					showMessageDialog(compResult.message);
				}
			}

			// Reposts itself 15000 ms later; removing first keeps a single pending run.
			pcLimitHandler.removeCallbacks(pcLimitTask);
			pcLimitHandler.postDelayed(pcLimitTask, 15000L);
		}
	};

	/**
	 * Returns false whenever the reader is offline. When online, it returns true only if the
	 * session service has events for getEventsByFlag(false) and the vehicle is not moving. A
	 * missing historical record counts as not moving, and a speed of 0.5 counts as moving.
	 */
	public static boolean isRodsDrivingBlocked() {
		EobrReader reader = EobrReader.getInstance();
		boolean connectionStatus = reader.isOnline();
		if (!connectionStatus) {
			return false;
		}
		HistoricalRecord historical = reader.getHistoricalData(true);
		boolean isMoving = historical != null && historical.speed > 0.0F;
		EmployeeLogService service = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
		return !service.getEventsByFlag(false).isEmpty() && !isMoving;
	}

	/**
	 * With close set and the location unknown, sets clockHolder.drivingConfirmed and records a
	 * status 3 event for the designated driver. The event is stamped at the normalized current
	 * date, carries the last GPS fix and odometer, and is not marked as driver-edited. The header
	 * is refreshed in every case.
	 */
	@Override
	public final void onDrivingStatusChanged(DutyType state, boolean close) {
		if (close && getRodsController().isLocationUnknown()) {
			SessionState.getInstance().clockHolder.drivingConfirmed = true;
			LogEntryController controller = getRodsController();
			Location location = new Location();
			location.setGpsInfo(LogEntryController.getLastGpsLocation());
			location.setOdometerReading(LogEntryController.getLastOdometer());
			Date currentDate = DateFormats.normalize(new Date());

			EmployeeLog log = controller.getDesignatedDriverLog();
			DutyStatusEvent.Builder eventBuilder = new DutyStatusEvent.Builder();
			eventBuilder.session = controller.getCurrentDesignatedDriver();
			eventBuilder.employeeLog = log;
			eventBuilder.logDate = new DateTime(currentDate);
			eventBuilder.dutyStatus = new BusEvent(3);
			eventBuilder.setLocation(location);
			eventBuilder.setEditedByDriver(false);
			controller.processLogEvent(eventBuilder.build());
		}
		refreshDutyStatus(false);
	}

	/**
	 * Maps the item title, ignoring case, to an action code. "Border Crossing" gives 3, so
	 * RodsBorder opens, and the logoff title gives 5. A title that matches nothing gives -1, which
	 * handleMenuAction ignores.
	 */
	@Override
	public final void onActionItemSelected(int pos) {
		// The duty screen has no left navigation: the menu items that BaseActivity passes on by id
		// (add user, certify and submit) have no title here and match nothing.
		String item = leftNavFrag == null ? "" : leftNavFrag.adapter.getItem(pos);
		int action = item.equalsIgnoreCase("Edit Location") ? MENU_ACTION_EDIT_LOCATION
				: (item.equalsIgnoreCase("New Status") ? MENU_ACTION_NEW_STATUS
				: (item.equalsIgnoreCase("Border Crossing") ? MENU_ACTION_BORDER_CROSSING
				: (item.equalsIgnoreCase(this.getString(com.milafen.kmbui.R.string.mnu_sysmenu)) ? MENU_ACTION_SWITCH_USER
				: (item.equalsIgnoreCase(this.getString(com.milafen.kmbui.R.string.mnu_logoff)) ? 5 : -1))));
		this.handleMenuAction(action);
	}

	/**
	 * Outside support mode, adds the add-users item (id 61), the Wi-Fi settings item (62) and one
	 * of two submit items (100), then adjusts the shared submenu.
	 */
	@Override
	public final void populateOptionsMenu(Menu menu) {
		super.populateOptionsMenu(menu);
		LogSession user = SessionState.getInstance().getCurrentUser();
		EmployeeLog log = SessionState.getInstance().currentLog;
		boolean eldUtility = BaseActivity.isEldUtilityMode();
		boolean additionalUser = SessionState.getInstance().getCompanyConfig().isAdditionalUsersEnabled();
		if (!SessionState.getInstance().supportMode) {
			if (additionalUser) {
				BaseActivity.addMenuItem(menu, this.getString(com.milafen.kmbui.R.string.mnu_addadditionalusers), 61, 61);
			}

			if (DeviceIdHelper.isComplianceTablet()) {
				BaseActivity.addMenuItem(menu, this.getString(com.milafen.kmbui.R.string.mnu_wifi_settings), 62, 62);
			}

			// Certify-and-submit is offered only for a log that is neither submitted nor exempt
			// from ELD use; any other case with a current user gets the exempt submit item.
			if (user != null && !user.isSubmitted && !log.isExemptFromELDUse()) {
				BaseActivity.addMenuItem(menu, this.getString(com.milafen.kmbui.R.string.mnu_filemenu_certifyandsubmit),
						100, 100);
			} else if (user != null) {
				BaseActivity.addMenuItem(menu,
						this.getString(com.milafen.kmbui.R.string.mnu_filemenu_submitlogs_exemptfromelduse),
						100, 100);
			}
		}

		// Finds the top-level item titled "Menu", ignoring case; its submenu holds the items
		// disabled or hidden below.
		int menuGroupCount = menu.size();
		int menuIndex = -1;
		for (int i = 0; i < menuGroupCount; ++i) {
			MenuItem item = menu.getItem(i);
			if (item.toString().equalsIgnoreCase("Menu")) {
				menuIndex = i;
				break;
			}
		}

		Menu menuGroup = menu.getItem(menuIndex).getSubMenu();

		boolean currentUserNull = SessionState.getInstance().getCurrentUser() == null;
		boolean isOffDuty = SessionState.isExemptFromEld();

		// With no current user in ELD utility mode, every submenu item except the dashboard and
		// the two user-switch items is disabled. Edit Time and Edit Location are hidden in every
		// case, and New Status and Border Crossing are hidden when the session is exempt from the
		// ELD.
		for (int ix = 0; ix < menuGroup.size(); ++ix) {
			if (currentUserNull && eldUtility && !menuGroup.getItem(ix).getTitle().equals(this.getResources().getString(com.milafen.kmbui.R.string.lbldashboardtitle)) && !menuGroup.getItem(ix).getTitle().equals(this.getResources().getString(com.milafen.kmbui.R.string.mnuteamdriverswitch)) && !menuGroup.getItem(ix).getTitle().equals(this.getResources().getString(com.milafen.kmbui.R.string.mnuadditionaluserswitch))) {
				menuGroup.getItem(ix).setEnabled(false);
			}

			if (menuGroup.getItem(ix).getTitle().equals(this.getResources().getString(com.milafen.kmbui.R.string.mnuEditTime))
					|| menuGroup.getItem(ix).getTitle().equals(this.getResources().getString(com.milafen.kmbui.R.string.mnuEditLocation))) {
				menuGroup.getItem(ix).setVisible(false);
			}

			if (isOffDuty && (menuGroup.getItem(ix).getTitle().equals(this.getResources().getString(com.milafen.kmbui.R.string.mnuNewStatus))
					|| menuGroup.getItem(ix).getTitle().equals(this.getResources().getString(com.milafen.kmbui.R.string.mnuBorderCrossing)))) {
				menuGroup.getItem(ix).setVisible(false);
			}
		}

	}

	/**
	 * The DVIR list opens only when DVIR is enabled and at least one unit is downloaded; each
	 * failing condition shows its own message.
	 */
	@Override
	public final void showDvirList() {
		if (!SessionState.getInstance().getCompanyConfig().isDvirEnabled()) {
			showMessageDialog(this, getString(com.milafen.kmbui.R.string.dvir_disabled_alert_title)
					, getString(com.milafen.kmbui.R.string.dvir_disabled_alert_message), null);
		} else if ((new UnitDownloader()).hasUnits()) {
			this.launchActivity(EDVIRInspectionListActivity.class);
		} else {
			showMessageDialog(this, getString(com.milafen.kmbui.R.string.edvir_rods_no_units_alert_title)
					, getString(com.milafen.kmbui.R.string.edvir_rods_no_units_alert_message), null);
		}
	}

	/**
	 * The discovery screen is chosen in order: the Selralin screen when that feature is on and its
	 * USB device is connected, then the USB tethered screen when a tethered device exists,
	 * otherwise the generic screen.
	 */
	@Override
	public final void showDeviceDiscovery() {
		if (SessionState.getInstance().getCompanyConfig().isSelralinEnabled()) {
			if (SelralinUsbService.isDeviceConnected()) {
				this.launchActivity(DeviceDiscoverySelraLin.class);
				return;
			}
		}

		if (USBTetheredService.hasTetheredDevice()) {
			this.launchActivity(DeviceDiscoveryUSB.class);
		} else {
			this.launchActivity(DeviceDiscovery.class);
		}
	}

	/**
	 * Reloads the current event values, picks the duty status and location, and hands them to
	 * updateLocationAndStatus. When flag is set and no driving view is up with a known location,
	 * currentLocation is used instead of a blank placeholder.
	 */
	@Override
	public final void refreshDutyStatus(boolean flag) {
		loadData();
		String logDate = eventValues.getString(this.getResources().getString(
				com.milafen.kmbui.R.string.eventvalues_logdate));
		String startTime = eventValues.getString(this.getResources().getString(
				com.milafen.kmbui.R.string.eventvalues_starttime));
		// A status passed in the intent extra wins. Otherwise the status name from eventValues is
		// matched exactly, case included, against BusEvent.NAMES_ARRAY, and its index becomes the
		// code: matching the third name gives BusEvent(2). A name not in the array throws
		// IllegalArgumentException.
		if (!getIntent().hasExtra(this
				.getString(com.milafen.kmbui.R.string.extra_selectedDutyStatus))) {
			BusEvent duty = new BusEvent(0);
			String status = eventValues.getString(this.getResources().getString(
					com.milafen.kmbui.R.string.eventvalues_dutystatus));
			String[] dutyStatusValues = SessionState
					.getResources().getStringArray(BusEvent.NAMES_ARRAY);
			int index = 0;
			while (true) {
				if (index >= dutyStatusValues.length) {
					throw new IllegalArgumentException("Enum value undefined");
				}
				if (status.compareTo(dutyStatusValues[index]) == 0) {
					currentStatus = new BusEvent(index);
					break;
				}
				index++;
			}
		} else {
			currentStatus = new BusEvent(getIntent().getIntExtra(
					this.getString(com.milafen.kmbui.R.string.extra_selectedDutyStatus), 0));
		}

		// dialogReady means the location is known and a driving view is on screen.
		boolean dialogReady = (!getRodsController().isLocationUnknown()) && isDrivingViewShowing();
		Location location;
		// Keeps currentLocation when it has data, or when flag is set and dialogReady is false.
		// Otherwise a new location named " " is shown.
		if (currentLocation != null && !currentLocation.isEmpty() || flag && !dialogReady) {
			location = currentLocation;
		} else {
			location = new Location();
			location.setName(" ");
		}
		this.updateLocationAndStatus(logDate, startTime, currentStatus, location, dutyStatusHelper);
		// Sets the connection icon from the reader's state and the label from the controller's
		// status message.
		if (rodsFrag != null && rodsFrag.getEobrConnectionLabel() != null) {
			EobrReader.ConnectionState state = EobrReader.getInstance().connectionState;
			rodsFrag.updateEobrConnectionIcon(state);
			rodsFrag
					.getEobrConnectionLabel()
					.setText(getRodsController().getStatusMessage());
		}
	}

	/**
	 * Creates the controller that getRodsController casts back to LogEntryController.
	 */
	@Override
	public final void initController() {
		controller = new LogEntryController();
	}

	/**
	 * Closes at most one kind of dialog per call: activeDialog if set, else legacyDialog. If
	 * neither is set, it closes every tracked dialog and then queues DotClocksDismissRunnable on
	 * controllerExecutor.
	 */
	public final void dismissContinueDialog() {
		AlertDialog dialog = activeDialog;
		if (dialog != null) {
			if (dialog != null) {
				dialog.dismiss();
				untrackDialog(activeDialog);
				activeDialog = null;
			}
		} else {
			DialogInterface exemptDialog = legacyDialog;
			if (exemptDialog != null) {
				exemptDialog.dismiss();
				untrackDialog(legacyDialog);
				legacyDialog = null;
			} else {
				dismissOpenDialogs();
				ErrorLogger.logMessage("Continue in Driving Dialog - Begin dialog dismissal in preparation to dismiss DOT Clocks", false);
				Logger.info("ContinueInDriving", "Continue in Driving Dialog - Begin dialog dismissal in preparation to dismiss DOT Clocks");
				controllerExecutor.execute(new DotClocksDismissRunnable(this, 0));
			}
		}
	}

	/**
	 * The first call wires listeners, starts and binds EobrService, and starts the timers; later
	 * calls only refresh the header and the video notice.
	 */
	public final void startEobrSession(boolean promptLogs) {
		// unitChanged is cleared before the task starts, so the DVIR load for a new unit runs
		// once.
		if (SessionState.getInstance().getCompanyConfig().isDvirEnabled() && EobrReader.getInstance().unitChanged) {
			EobrReader.getInstance().unitChanged = false;
			new UnitDvirLoadTask(EobrReader.getInstance().getDeviceSerial()).execute(new Void[0]);
		}
		if (runDiagnostics) {
			scheduleLocationUpdate();
		}
		promptTripInfoDialog();
		// Every call after the first returns here.
		if (sessionStarted) {
			refreshDutyStatus(promptLogs);
			notifyEncompassVideo();
			return;
		}
		sessionStarted = true;
		LogEntryController controller = getRodsController();
		// Listeners are installed on the controller and the reader before the bind, so their
		// callbacks reach this screen.
		controller.rodsListener = cancelListener;
		EobrReader reader = EobrReader.getInstance();
		reader.owner = tripListener;
		reader.logListener = logListener;
		LogEntryController.restoreLastEobrOdometer();
		controller.alertListener = baseListener;
		TripRecordController tripController = new TripRecordController();
		EobrReader.getInstance().statusListener = statusListener;
		// The service is started as well as bound, so it does not stop when this screen unbinds.
		Intent intent = new Intent(this, EobrService.class);
		this.startService(intent);
		this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
		heartbeatReady = true;
		refreshDutyStatus(promptLogs);
		// Each timer is created only when its handler is null. The heartbeat first fires after 60
		// seconds and the PC limit check after 15.
		if (heartbeatHandler == null) {
			heartbeatHandler = new Handler();
			heartbeatHandler.removeCallbacks(heartbeatTask);
			heartbeatHandler.postDelayed(heartbeatTask, 60000L);
		}

		if (SessionState.getInstance().getTripCache().extendedFeaturesEnabled && pcLimitHandler == null) {
			pcLimitHandler = new Handler();
			pcLimitHandler.removeCallbacks(pcLimitTask);
			pcLimitHandler.postDelayed(pcLimitTask, 15000L);
		}

		notifyEncompassVideo();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		DutyCalcEngine exemptLogTracker = new DutyCalcEngine();
		EmployeeLog log = SessionState.getInstance().currentLog;
		(new ExemptLogConverter()).convertToExemptLog(log);
		if (log.isExemptDuty() || log.isExemptDriving()) {
			EmployeeLogEldEvent lastEvent = EmployeeLogEldUtils.findLastMatchingEvent(log, null, null);
			if (lastEvent.getBusEvent().isExemptDuty()) {
				exemptLogTracker.updateExemptDutyTimer();
			}

			if (lastEvent.isExemptDutyEvent()) {
				ComplianceRuleRegistry.runRule(AlertType.ExemptDuty);
			}
		}
	}

	/**
	 * True while activeDialog or legacyDialog is set, without checking whether they are showing.
	 * Otherwise true only when DOTClocks is the top activity.
	 */
	public final boolean isDrivingViewShowing() {
		if (activeDialog == null && legacyDialog == null) {
			return BaseActivity.isActivityOnTop(DOTClocks.class);
		} else {
			return true;
		}
	}

	/**
	 * Makes the current log the cached session's log before opening ViewLog. Without a current
	 * log, only a toast appears.
	 */
	@Override
	public final void viewCurrentLog() {
		EmployeeLog currentLog = SessionState.getInstance().currentLog;
		if (currentLog != null) {
			((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession().setCurrentLog
					(currentLog);
			OffDutyBaseActivity.setOffDutyFlag(false);
			launchActivity(ViewLog.class);
		} else {
			Toast.makeText(this
					, this.getString(com.milafen.kmbui.R.string.msg_nocurrentlog)
					, 0).show();
		}
	}

	/**
	 * Returns false for any user who is not the driver. A driving condition is status 3 or a
	 * detected automatic or manual driving flag. With the location unknown, it is also status 4
	 * with yard move on, status 1 with personal conveyance on, or a submitted log.
	 */
	public final boolean shouldStartDriving(BusEvent event) {
		boolean drivingConditionDetected = false;
		LogEntryController controller = getRodsController();
		if (!controller.isCurrentUserDriver()) {
			return false;
		} else {
			drivingConditionDetected = event != null && event.value == 3
					|| (SessionState.getInstance().autoDrivingDetected
					|| SessionState.getInstance().manualDrivingDetected);
			if (!drivingConditionDetected && event != null && event.value == 4 && SessionState.getInstance().isYardMoveEnabled() && controller.isLocationUnknown()) {
				drivingConditionDetected = true;
			}

			if (!drivingConditionDetected && event != null && event.value == 1 && SessionState.getInstance().isPersonalConveyanceEnabled() && controller.isLocationUnknown()) {
				drivingConditionDetected = true;
			}

			if (!drivingConditionDetected && SessionState.getInstance().currentUser.isSubmitted
					&& controller.isLocationUnknown()) {
				drivingConditionDetected = true;
			}

			// With one user, the condition also needs the location unknown, no driving view, and
			// no Dashboard on top.
			if (SessionState.getInstance().users.size() <= 1) {
				return drivingConditionDetected && controller.isLocationUnknown()
						&& !this.isDrivingViewShowing() && !BaseActivity.isActivityOnTop(Dashboard.class);
			} else {
				// With several users, the result fires once per start. The first detection with
				// the location unknown returns true and sets drivingStarted. While it stays set, a
				// detection returns true only if the location is still unknown and RodsEntry is on
				// top, and a call with no condition clears it. Example: two users, the driver
				// sends status 3 twice with RodsEntry behind another screen, giving true then
				// false.
				if (drivingConditionDetected) {
					if (drivingStarted) {
						if (!controller.isLocationUnknown() || !BaseActivity.isActivityOnTop(RodsEntry.class)) {
							drivingConditionDetected = false;
						}
					} else if (!controller.isLocationUnknown()) {
						drivingConditionDetected = false;
					} else {
						drivingStarted = true;
					}
				} else {
					drivingStarted = false;
				}

				return drivingConditionDetected;
			}
		}
	}

	/**
	 * Fills in GPS for the current event where needed, starts or clears the driving flow, redraws
	 * the header and icon, and queues follow-up prompts.
	 */
	public final void updateLocationAndStatus(String logDate, String startTime,
										BusEvent eventToCreate, Location location, RulesetType dutyStatus) {
		// An exit in progress skips everything, header included.
		if (this.exitRequested) {
			return;
		}

		// GPS is looked up only for an empty location, while the reader is not reading history,
		// and when the location is known or the user is not the driver.
		boolean locationEmpty = location.isEmpty();
		if (locationEmpty && EobrReader.getInstance().connectionState != EobrReader.ConnectionState.READINGHISTORICAL
				&& (!getRodsController().isLocationUnknown() || !getRodsController().isCurrentUserDriver())) {
			EmployeeLog log = getRodsController().getCurrentLog();
			EmployeeLogEldEvent event = EmployeeLogEldUtils.findLastMatchingEvent(log, null, null);
			// The last event of the current log becomes the controller's pending event, whose
			// location may be marked resolved below.
			LogEntryController.setPendingEvent(event);
			boolean complete = location.getGpsInfo() != null && !location.getGpsInfo().isEmpty();
			// The ELD is read only when connected and when the last event is not an exempt status.
			// Any exception while reading leaves complete false.
			if (!complete && EldConnection.isConnected() && !event.isExemptStatus()) {
				LogEntryController controller = getRodsController();
				DutyContext status = new DutyContext();
				try {
					EobrReader reader = EobrReader.getInstance();
					if (EobrReader.isConnectable()) {
						reader.readCurrentStatus(status, false);
						GpsLocation gpsLocation;
						if (status.hasValidData()) {
							// A fix is built from the status only when at least one of the two
							// indicators is '-'. complete then depends on fixTime being after the
							// epoch, not on whether a fix was built.
							if (status.indicatorA != '-' && status.indicatorB != '-') {
								gpsLocation = null;
							} else {
								gpsLocation = new GpsLocation(status.fixTime, status.latitude, status.longitude);
							}
							complete = status.fixTime.getTime() > 0L;
						} else {
							gpsLocation = null;
							complete = false;
						}

						location.setGpsInfo(gpsLocation);
						EmployeeLog currentLog = SessionState.getInstance().currentLog;
						EmployeeLogService service = ((CachedProviderFactory) CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache())).getCurrentSession();
						// With personal conveyance on, latitude and longitude are rounded by
						// roundCoordinate on both the fix and the location's GPS info before
						// saving.
						if (SessionState.getInstance().isPersonalConveyanceEnabled() && gpsLocation != null) {
							gpsLocation.setLatitude(EmployeeLogEldUtils.roundCoordinate(status.latitude));
							gpsLocation.setLongitude(EmployeeLogEldUtils.roundCoordinate(status.longitude));
							location.getGpsInfo().setLatitude(EmployeeLogEldUtils.roundCoordinate(status.latitude));
							location.getGpsInfo().setLongitude(EmployeeLogEldUtils.roundCoordinate(status.longitude));
						}
						// Saved for the current log even when no fix was built.
						service.setGpsForLog(currentLog, gpsLocation);
						// A fix with a decoded place name marks the pending event's location
						// resolved; without one, the location's name is saved as a remark instead.
						if (gpsLocation != null && gpsLocation.getDecodedLocation() != null && !gpsLocation.getDecodedLocation().isEmpty()) {
							EmployeeLogEldEvent pendingLogEvent = controller.getPendingEvent();
							if (pendingLogEvent != null) {
								pendingLogEvent.markLocationResolved();
							}
						} else {
							controller.saveRemark(location.getName(), false);
						}
					} else {
						complete = false;
					}
				} catch (Exception ex) {
					Logger.error("LogEntryController",
							"Error in getCurrentGPSLocation: " + ex.getMessage() + " "
									+ ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate().toString());
					complete = false;
				}
				// Kept as lastGps for applyPendingLocation, which builds its location from it.
				SessionState.getInstance().lastGps = location.getGpsInfo();
			}

			// With no usable fix for an exempt-status event, the update ends here and the header
			// and alerts stay as they were.
			if (!complete && event.isExemptStatus()) {
				return;
			}
		}
		// On a driving start, continueDialog and every tracked dialog close and support mode ends.
		// At most one view follows: the personal conveyance prompt, the ELD-exempt prompt, or DOT
		// clocks for the driver.
		if (shouldStartDriving(eventToCreate)) {
			AlertDialog dialog = continueDialog;
			if (dialog != null) {
				dialog.dismiss();
				untrackDialog(continueDialog);
				continueDialog = null;
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
			dismissOpenDialogs();
			SessionState.getInstance().supportMode = false;
			ErrorLogger.logMessage("Continue in Driving Dialog - Begin dialog dismissal in preparation to start driving", false);
			Logger.info("ContinueInDriving", "Continue in Driving Dialog - Begin dialog dismissal in preparation to start driving");
			boolean isPersonalConveyance = SessionState.getInstance().isPersonalConveyanceEnabled();
			// Both prompts first bring this screen to the front. They appear only for the driver
			// with no dialog of their kind open, and with more than one user they add a switch
			// button labelled for additional users or team drivers.
			if (isPersonalConveyance) {
				if (!BaseActivity.isActivityOnTop(getClass())) {
					launchActivity(getClass(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				if (activeDialog == null && getRodsController().isCurrentUserDriver()) {
					String message = getResources().getString(com.milafen.kmbui.R.string.msg_personalconveyancedrivingallowed);
					if (SessionState.getInstance().users.size() > 1) {
						String label = SessionState.getInstance().getCompanyConfig().isAdditionalUsersEnabled()
								? getResources().getString(com.milafen.kmbui.R.string.mnuadditionaluserswitch)
								: getResources().getString(com.milafen.kmbui.R.string.mnuteamdriverswitch);
						runOnUiThread(new RodsEntryLoadTask(this, message, label));
					} else {
						runOnUiThread(new ActivityRunnable(this, message, 0));
					}
				}
			} else if (SessionState.getInstance().currentLog.isExemptFromELDUse()) {
				if (!BaseActivity.isActivityOnTop(getClass())) {
					launchActivity(getClass(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				if (legacyDialog == null && getRodsController().isCurrentUserDriver()) {
					String message = getResources().getString(com.milafen.kmbui.R.string.msg_eldexemptdrivingallowed);
					if (SessionState.getInstance().users.size() > 1) {
						String label = SessionState.getInstance().getCompanyConfig().isAdditionalUsersEnabled()
								? getResources().getString(com.milafen.kmbui.R.string.mnuadditionaluserswitch)
								: getResources().getString(com.milafen.kmbui.R.string.mnuteamdriverswitch);
						runOnUiThread(new RodsEntryDownloadTask(this, message, label));
					} else {
						runOnUiThread(new MessageDialogTask(1, this, message));
					}
				}
			} else if (shouldShowDotClocks()) {
				launchActivity(DOTClocks.class);
			}
			// Every driving start is announced through a local broadcast with the
			// bm_driving_started action.
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
			Intent driveStartedIntent = new Intent(this.getString(com.milafen.kmbui.R.string.bm_driving_started));
			localBroadcastManager.sendBroadcast(driveStartedIntent);
		} else if (!getRodsController().isLocationUnknown() && isDrivingViewShowing()) {
			dismissContinueDialog();
		} else if (!isDrivingViewShowing()) {
			showMovementDetectedDialog();
		}
		if (rodsFrag != null) {
			if (rodsFrag.getEobrConnectionLabel() != null) {
				rodsFrag
						.getEobrConnectionLabel()
						.setText(getRodsController().getStatusMessage());
			}

			boolean dutyBlockedEobr = SessionState.isExemptFromEld();
			if (this.findViewById(com.milafen.kmbui.R.id.layoutDutyStatusHeader)
					!= null) {
				LogEntryController headerController = new LogEntryController();
				StringBuilder driverName = new StringBuilder();
				// A leading " * " marks a header whose current user is not the driver.
				if (!headerController.isCurrentUserDriver()) {
					driverName.append(" * ");
				}
				driverName.append(headerController.getCurrentUser().driver.displayName);

				if (driverNameView != null) {
					// With several users, the driver name is underlined.
					if (SessionState.getInstance().users.size() > 1) {
						String statusMessage = driverName.toString();
						SpannableString content = new SpannableString(statusMessage);
						content.setSpan(new UnderlineSpan(), 0, statusMessage.length(), 0);
						driverNameView.setText(content);
					} else {
						driverNameView.setText(driverName.toString());
					}
				}

				if (dutyStatusView != null) {
					SessionState.getInstance().getCurrentUser();
					boolean eldUtility = BaseActivity.isEldUtilityMode();
					boolean isOffDuty = SessionState.isExemptFromEld();
					boolean isExemptFromELDUse = SessionState.getInstance().currentLog.isExemptLog();
					boolean isPersonalConveyance = SessionState.getInstance().isPersonalConveyanceEnabled();
					boolean isYardMoves = SessionState.getInstance().isHyrailEnabled();
					boolean isTravelingYardMoves = SessionState.getInstance().isYardMoveEnabled();
					boolean isExemptDriving = SessionState.getInstance().isNonRegulatedEnabled();
					String state;
					// ELD utility modes win in order: personal conveyance, hyrail, yard move,
					// non-regulated. Next, an exempt log shows "On-Duty" for status 3 or 4 and
					// "Off-Duty" otherwise; all other cases use the status display name.
					if (isPersonalConveyance && eldUtility) {
						state = "Off-Duty - PC";
					} else if (isYardMoves && eldUtility) {
						state = "On-Duty - Hyrail";
					} else if (isTravelingYardMoves && eldUtility) {
						state = "On-Duty - YM";
					} else if (isExemptDriving && eldUtility) {
						state = "On-Duty - NonReg";
					} else if (isExemptFromELDUse) {
						state = eventToCreate.value != 4 && eventToCreate.value != 3 ? "Off-Duty" : "On-Duty";
					} else {
						state = eventToCreate.getDisplayName();
					}

					// The suffix is " (ELD Exempt)" when exempt from the ELD in utility mode, "
					// (<ruleset> - Exempt)" for an exempt log, nothing for non-regulated driving,
					// and " (<ruleset>)" otherwise. Example: status 1 on an exempt log, outside
					// those utility modes, reads "Off-Duty (<ruleset> - Exempt)".
					String status = state + (isOffDuty && eldUtility ? " (ELD Exempt)"
							: (isExemptFromELDUse ? " (" + dutyStatus.getDisplayName() + " - Exempt)" : (isExemptDriving ? "" : " (" + dutyStatus.getDisplayName() + ")")));
					CharSequence content = status;
					// For status 4, the text "On-Duty Not Driving" is shortened to "On-Duty".
					if (eventToCreate.value == 4) {
						status = status.replace("On-Duty Not Driving", "On-Duty");
						content = status;
					}

					// The status is underlined unless the session is exempt from the ELD.
					if (!dutyBlockedEobr) {
						SpannableString underlined = new SpannableString(content);
						underlined.setSpan(new UnderlineSpan(), 0, status.length(), 0);
						content = underlined;
					}
					this.dutyStatusView.setText(content);
				}

				if (locationView != null) {
					String edm = location.getName();
					// Exempt logs show an empty location; otherwise the location shows its name,
					// or nothing when it has none.
					if (SessionState.getInstance().currentLog.isExemptFromELDUse()) {
						locationView.setText("");
					} else if (edm != null) {
						this.locationView.setText(location.getName());
					} else {
						this.locationView.setText("");
					}
				}
				if (startTimeView != null) {
					// The start time is parsed with TIME_PARSE_FORMAT and re-formatted after the
					// log date, as "<log date> <time>".
					Date startTimePrior = DateFormats.parse(startTime, DateFormats.TIME_PARSE_FORMAT);
					String time = logDate + " "
							+ DateFormats.formatTime(startTimePrior);
					startTimeView.setText(time);
				}
			}
			EobrReader.ConnectionState connectionState = EobrReader.getInstance().connectionState;
			new FailureController();
			EmployeeLog log = this.getRodsController().getCurrentLog();
			// Any pending failure, or any open failure in the log's list, shows DEVICEFAILURE
			// instead of the reader's state.
			EobrReader.ConnectionState shownState = (FailureController.getPendingFailures().size() > 0
					|| FailureController.hasOpenFailure(log.getEobrFailureList()))
					? EobrReader.ConnectionState.DEVICEFAILURE : connectionState;
			rodsFrag.updateEobrConnectionIcon(shownState);
		}

		// Action items and the options menu are rebuilt, so their visibility follows the new
		// status and location.
		this.refreshActionItems();
		this.supportInvalidateOptionsMenu();

		// TripInfo opens once per pending request, and only outside driving (event not 3, no
		// driving view) with the ELD connected.
		if (tripInfoPending && eventToCreate.value != 3
				&& !isDrivingViewShowing() && !isEldDisconnected()) {
			tripInfoPending = false;
			launchActivity(TripInfo.class);
		}
		// Follow-ups run only on an active session. They are: the trip info or missing-logs step;
		// a reset prompt for the same user, or TaskRunnable2 when the no-ELD dialog shows while
		// disconnected; a one-time startup notice; the deferred action; and the disconnected HOS
		// alert.
		if (isRodsActiveSession()) {
			promptTripInfoDialog();
			if (SessionState.getInstance().showResetPrompt && SessionState.isSameUser()) {
				RodsResetDialogListener yesListener = new RodsResetDialogListener(this);
				runOnUiThread(new TaskDialogRunnable(1, this, yesListener));
			} else if (isEldDisconnected() && isDialogShowing(getString(com.milafen.kmbui.R.string.no_eld_connection_dialog_message))) {
				runOnUiThread(new TaskRunnable2(this, 2));
			}
			if (SessionState.getInstance().pendingStartupNotice && SessionState.isSameUser()) {
				SessionState.getInstance().pendingStartupNotice = false;
				runOnUiThread(new PendingAlertsTask(this, 2));
			}
			taskExecutor.execute(new DeferredActionRunnable(this, 3));
			showPendingAlerts();
		}
		// HOS alerts are refreshed on every pass that gets this far.
		refreshHosAlerts();
	}

	/**
	 * Finishes this screen and launches RodsEntry with the exit extra and CLEAR_TOP, so the exit
	 * is handled in that screen's onNewIntent or onCreate.
	 */
	@Override
	public final void onExitRequested(boolean exit) {
		if (exit) {
			this.finish();
			SessionState.getInstance().returningToRods = false;
			Bundle extras = new Bundle();
			extras.putBoolean(this.getString(com.milafen.kmbui.R.string.exit), true);
			this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, extras);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}

	/**
	 * Prompts only when the location is unknown, the user is the driver and continueDialog is not
	 * open. When the location is known or the user is not the driver, continueDialog is closed
	 * instead and rotation is freed.
	 */
	public final void showMovementDetectedDialog() {
		if (getRodsController().isLocationUnknown() && getRodsController().isCurrentUserDriver()) {
			if (continueDialog == null && getRodsController().isCurrentUserDriver()) {
				if (!BaseActivity.isActivityOnTop(this.getClass()) && !this.isDrivingViewShowing()) {
					launchActivity(getClass(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				// Each tracked dialog is dismissed on its own and any failure is logged, so one
				// failing dismiss does not stop the rest.
				ArrayList<TrackedDialog> dialogs = openDialogs;
				if (dialogs != null && !dialogs.isEmpty()) {
					for (int index = 0; index < openDialogs.size(); ++index) {
						TrackedDialog tracked = openDialogs.get(index);

						try {
							tracked.dialog.dismiss();
						} catch (Exception ex) {
							ErrorLogger.logException(null, ex);
						}
					}
				}
				String message = this.getResources().getString(com.milafen.kmbui.R.string.msg_movementdetected);
				// With more than one user, the prompt adds a switch-user button labelled for
				// additional users or team drivers.
				if (SessionState.getInstance().users.size() > 1) {
					String label = SessionState.getInstance().getCompanyConfig().isAdditionalUsersEnabled() ?
							this.getResources().getString(com.milafen.kmbui.R.string.mnuadditionaluserswitch) : this.getResources().getString(com.milafen.kmbui.R.string.mnuteamdriverswitch);
					this.runOnUiThread(new RodsEntryTask(this, message, label));
				} else {
					this.runOnUiThread(new BaseActivityRunnable(this, message, 1));
				}
			}
		} else {
			AlertDialog dialog = continueDialog;
			if (dialog != null) {
				dialog.dismiss();
				untrackDialog(continueDialog);
				continueDialog = null;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
		}
	}

	/**
	 * Skips while the previous task is RUNNING; a pending or finished task is replaced.
	 * THREAD_POOL_EXECUTOR lets it run beside AsyncTasks on the default serial executor.
	 */
	public final void refreshHosAlerts() {
		AsyncTask task = diagnosticsTask;
		if (task != null && task.getStatus()
				== AsyncTask.Status.RUNNING) {
			return;
		}
		diagnosticsTask = new LoadStatusTask();
		diagnosticsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Posts the HOS alert action only when the ELD is disconnected and the session is active.
	 */
	public final void showPendingAlerts() {
		boolean shouldShowHosAlert = false;
		if (isEldDisconnected()) {
			shouldShowHosAlert = shouldShowHosAlert
					|| isRodsActiveSession();
		}
		if (shouldShowHosAlert) {
			runOnUiThread(new UiActionRunnable(this, 2));
		}
	}

	/**
	 * Codes with no case, such as -1 from an unmatched title, do nothing. Support contact opens
	 * only in support mode.
	 */
	public final void handleMenuAction(int action) {
		switch (action) {
			case MENU_ACTION_BORDER_CROSSING:
				launchActivity(RodsBorder.class);
				break;
			case MENU_ACTION_NEW_STATUS:
				OffDutyBaseActivity.setOffDutyFlag(false);
				launchActivity(RodsNewStatus.class);
				break;
			case MENU_ACTION_SUPPORT_CONTACT:
				if (SessionState.getInstance().supportMode) {
					launchActivity(SupportContact.class);
				}
				break;
			case MENU_ACTION_SWITCH_USER:
				launchActivity(SwitchUser.class);
				break;
			case 5:
				onLogoutRequested();
				break;
			default:
		}
	}

	/**
	 * False while the location is unknown for the driver, and false in support mode. Otherwise
	 * true when SessionState's activity is a RodsEntryBase.
	 */
	public final boolean isRodsActiveSession() {
		if (getRodsController().isLocationUnknown() && getRodsController().isCurrentUserDriver()) {
			return false;
		} else if (SessionState.getInstance().supportMode) {
			return false;
		} else {
			return SessionState.getInstance().getActivity() instanceof RodsEntryBase;
		}
	}

	/**
	 * The flag is set before the integration check, so the video notice is tried at most once per
	 * session state, even when the integration is inactive.
	 */
	public final void notifyEncompassVideo() {
		if (SessionState.getInstance().encompassVideoNotified) {
			return;
		} else {
			SessionState.getInstance().encompassVideoNotified = true;
			if (!EncompassVideoCommunicationActivity.isVideoIntegrationActive()) {
				return;
			} else {
				runOnUiThread(new EncompassVideoRunnable(this, 0));
			}
		}
	}

	/**
	 * Builds a location from the last GPS fix and lets PendingEventHandler create the task for the
	 * queued duty type. A null holder means there is nothing to do; otherwise the task runs on the
	 * holder's activity's UI thread.
	 */
	public final void applyPendingLocation(DutyType dutyType) {
		DutyEvent eventStore = SessionState.getInstance().eventStore;
		EmployeeLog previousLog = SessionState.getInstance().previousLog;
		GpsLocation gps = SessionState.getInstance().lastGps;
		Location location = new Location();
		location.setGpsInfo(gps);
		BaseActivity.BaseActivityTaskHolder holder = (new BaseActivity.PendingEventHandler()).createTask(dutyType, eventStore, location, previousLog);
		if (holder != null) {
			TaskHolderRunnable runnable = new TaskHolderRunnable(holder);
			holder.activity.runOnUiThread(runnable);
		}
	}

	/**
	 * Posts one delayed DeferredRodsTask, after 30 seconds with frequent polling or 60 seconds
	 * without. While locationHandler is set, further calls do nothing.
	 */
	public final void scheduleLocationUpdate() {
		if (locationHandler == null) {
			locationHandler = new Handler();
			int rate = SessionState.getInstance().frequentPolling ? 30000 : 60000;
			locationHandler.postDelayed(new DeferredRodsTask(this, 0), (long) rate);
		}
	}

	/**
	 * First step of the login prompt chain. It stops once certifyChecked is set, which finishLogin
	 * does at the end of the chain, and whenever the session is not active.
	 */
	public final void promptTripInfoDialog() {
		if (SessionState.getInstance().getCurrentUser().certifyChecked) {
			return;
		}
		if (!this.isRodsActiveSession()) {
			return;
		}

		// After a login while moving, the trip info question comes first; otherwise the chain goes
		// on with missing logs.
		if (tripInfoShown) {
			ButtonActionListener yesAction = new ButtonActionListener(this, 0);
			TripInfoSkipAction noAction = new TripInfoSkipAction(this);
			showConfirmDialog(this, com.milafen.kmbui.R.string.lbltripinfodialogtitle, this.getString(
					com.milafen.kmbui.R.string.lbltripinfodialogmessage), com.milafen.kmbui.R.string.btnyes,
					new DelegatingClickListener(this, yesAction), com.milafen.kmbui.R.string.btnno,
					new RodsEntryDelegatingListener(this, noAction));
			showPendingAlerts();
		} else {
			checkMissingLogsDialog();
		}
	}

	/**
	 * Applies the answered driving-event reassignments for the current driver and reports them.
	 * With none, it goes on to the review of log edits.
	 */
	public final void processReassignments() {
		LogSession driver = new TeamDrivingController().getCurrentUser();
		ArrayList<DrivingEventReassignmentMapping> pendingReassignments = new EventReassignmentFacade(driver)
				.queryReassignments(null, null, driver.driver.employeeId, Boolean.FALSE);
		ArrayList<DrivingEventReassignmentMapping> reassignmentsToUpdate = new ArrayList<>(pendingReassignments);

		if (!reassignmentsToUpdate.isEmpty()) {
			RodsEntryBaseDialogClick resetListener = new RodsEntryBaseDialogClick(this);
			String newline = System.getProperty("line.separator");
			String initialMessage = getString(com.milafen.kmbui.R.string.reassignment_response_dialog_message);
			StringBuilder res = new StringBuilder(initialMessage);
			ArrayList<Date> recentReassignmentDates = new ArrayList<>();
			// One report line per distinct log date, taken from the first record for that date:
			// "<date> Accepted" for status 2, "<date> Rejected" otherwise. Two records for the
			// same date give one line.
			for (DrivingEventReassignmentMapping recentReassignment : reassignmentsToUpdate) {
				if (!recentReassignmentDates.contains(recentReassignment.getLogDate())) {
					recentReassignmentDates.add(recentReassignment.getLogDate());
					String date = DateFormats.DATE_DISPLAY_FORMAT.format(recentReassignment.getLogDate());
					String actn = recentReassignment.getReassignmentStatus() == 2 ? "Accepted" : "Rejected";
					res.append(newline).append(date).append(" ").append(actn);
				}
			}
			// The report dialog is posted before the records are applied.
			runOnUiThread(new ReassignmentResultRunnable(this, res, resetListener));
			BaseController baseController = new TeamDrivingController();
			LogSession currentDriver = baseController.getCurrentUser();
			EmployeeLogFacade lfp = EmployeeLogFacade.getDefaultInstance();
			EldEventFacade efp = EldEventFacade.getDefault();
			try {
				for (DrivingEventReassignmentMapping record : reassignmentsToUpdate) {
					// For an accepted record, the log for that date is reopened (submitted
					// cleared), saved as the active local log and read again. The original event
					// is marked as reassigned with the record's comment. When
					// checkTeamDriverReassignable allows it, so are the events up to the next
					// active event, or up to the log end.
					if (record.getReassignmentStatus() == 2) {
						EmployeeLog copy = lfp.getLogByDate(record.getLogDate());
						if (copy == null) {
							throw new Exception("Team Driving Reassignment: Log not found");
						}

						copy.setSubmitted(false);
						lfp.saveLog(copy, LogCopyType.ACTIVE_LOCAL_LOG.code);
						EmployeeLog target = lfp.getLogByDate(record.getLogDate());
						if (target == null) {
							throw new Exception("Team Driving Reassignment: LocalLog not found");
						}
						EmployeeLogEldEvent event = efp.getEvent((int) target.getPrimaryKey(), record.getOriginalEldEventId());
						Date currentTime = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate();
						if (event == null) {
							throw new Exception("Team Driving Reassignment: Eld Event not found");
						}
						ArrayList<EmployeeLogEldEvent> eventsToSave = new ArrayList<>();
						event.resetForEdit();
						event.setEventCommentWithDate(currentTime, record.getEventComment());
						event.setReassignEvent(true);
						eventsToSave.add(event);

						ArrayList events = target.getAllEvents();
						EmployeeLogEldEvent nextEvent = EmployeeLogEldUtils.findFirstActiveEventAfter(event.getEventDateTime(), events);
						Date nextDate = nextEvent == null ? target.getLogEndDate() : nextEvent.getEventDateTime();
						if (TeamDrivingController
								.checkTeamDriverReassignable(target.getPrimaryKey(), target.getLogDate(), event.getEventDateTime(), nextDate)) {
							for (EmployeeLogEldEvent e : TeamDrivingController.getEventsInRange(event.getEventDateTime(), nextDate, event.getLogKey())) {
								e.resetForEdit();
								e.setEventCommentWithDate(currentTime, record.getEventComment());
								e.setReassignEvent(true);
								eventsToSave.add(e);
							}
						}
						// A copy of the original event becomes a new active record for the
						// assigned driver. It gets primary key -1, a new UUID, sequence -2, no
						// original key, zero miles and engine hours, and driver-edited origin, and
						// its data check is computed after those changes.
						EmployeeLogEldEvent highPriorityEvent = (EmployeeLogEldEvent) event.copy(true);
						highPriorityEvent.setPrimaryKey(-1L);
						highPriorityEvent.setEmployeeLogEldEventId(UUID.randomUUID().toString());
						highPriorityEvent.setEventSequenceIDNumber(-2);
						highPriorityEvent.setOriginalKey(0L);
						highPriorityEvent.setEventRecordStatus(EventStatus.Active);
						highPriorityEvent.setEventRecordOrigin(EventRecordOrigin.EditedEnteredByDriver);
						highPriorityEvent.setEmployeeId(record.getAssignToDriverEmployeeId());
						highPriorityEvent.setAccumulatedMiles(0.0F);
						highPriorityEvent.setEngineHours(0.0, false);
						highPriorityEvent.setEventCommentWithDate(currentTime, record.getEventComment());
						highPriorityEvent.setReassignEvent(true);
						highPriorityEvent.setEventDataCheck(PelteVia.computeDataCheck(highPriorityEvent,
								SessionState.getInstance().getCurrentUser().driver.timeZone));
						eventsToSave.add(highPriorityEvent);
						efp.saveEvents(eventsToSave);
						// currentLog and previousLog in SessionState are replaced when they share
						// the updated log's key.
						EmployeeLog refreshed = lfp.getLogByDate(record.getLogDate());
						ProxyBase snapshot = SessionState.getInstance().currentLog;
						if (snapshot != null && snapshot.getPrimaryKey() == refreshed.getPrimaryKey()) {
							SessionState.getInstance().currentLog = refreshed;
						}

						snapshot = SessionState.getInstance().previousLog;
						if (snapshot != null && snapshot.getPrimaryKey() == refreshed.getPrimaryKey()) {
							SessionState.getInstance().previousLog = refreshed;
						}
					}

					// Every record, accepted or not, is set to status 4 and saved. An exception
					// ends the loop and leaves later records unchanged; HandleException receives
					// it.
					record.setReassignmentStatus(4);
					DrivingEventReassignmentDao dao = new DrivingEventReassignmentDao(currentDriver);
					dao.save(record);
				}
			} catch (Exception ex) {
				baseController.HandleException(ex, SessionState.getString(com.milafen.kmbapi.R.string.getoutstandingreassignmentstatusupdates));
			}

		} else {
			checkReviewLogEdits();
		}
	}

	/**
	 * For an auto-logout user with a configuration change message, the message dialog comes first;
	 * otherwise the chain goes straight to reassignments.
	 */
	public final void continueLogSubmission() {
		if (SessionState.getInstance().getCurrentUser().isAutoLogout) {
			String message = new ConfigChangeMessageBuilder(this).buildMessage();
			if (message != null) {
				RodsNotResetDialogListener listener = new RodsNotResetDialogListener(this);
				this.runOnUiThread(new ActivityDialogRunnable(this, message, listener));
			} else {
				this.processReassignments();
			}
		} else {
			this.processReassignments();
		}
	}

	/**
	 * Edits are due when any of the user's events, pending edits or driver events exist, or when
	 * unidentified events exist with their review enabled. With reviews disabled, the chain goes
	 * straight to finishLogin. Example: only unidentified events, with their review off, gives no
	 * dialog.
	 */
	public final void checkReviewLogEdits() {
		boolean hasEdits = false;
		if (!SessionState.getInstance().reviewEditsDisabled) {
			LogSession user = getRodsController().getCurrentUser();
			EmployeeLogService service = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
			List userEvents = service.getEventsForUser(user);
			List unidentifiedEvents = service.getEventsList(user);
			List pendingEdits = service.getEventsFor(user);
			List driverEvents = service.getEventsByDriver(user);
			boolean reviewUnidentified = SessionState.getInstance().getTripCache().reviewUnidentifiedEnabled;
			if (!(userEvents.isEmpty() && pendingEdits.isEmpty() && driverEvents.isEmpty() && (!reviewUnidentified || unidentifiedEvents.isEmpty()))) {
				hasEdits = true;
			}
		}

		if (hasEdits) {
			MultiActionDialogClickListener yesListener = new MultiActionDialogClickListener(this, 1);
			AdminDialogListener noListener = new AdminDialogListener(this, 1);
			this.showConfirmDialog(com.milafen.kmbui.R.string.lblreviewlogedits,
					com.milafen.kmbui.R.string.lblYouHaveReviewLogEdits, com.milafen.kmbui.R.string.btnyes,
					yesListener, com.milafen.kmbui.R.string.btnno, noListener);
		} else {
			this.finishLogin();
		}
	}

	/**
	 * Without an ELD connection in copilot mode, the no-connection screen opens; otherwise the
	 * data transfer selection opens.
	 */
	@Override
	public final void onRoadsideInspection() {
		if (SessionState.isCopilotEnabled() && !EldConnection.isConnected()) {
			launchActivity(RoadsideInspectionNoEldConnection.class);
		} else {
			launchActivity(RoadsideInspectionDataTransferSelection.class);
		}
	}

	/**
	 * Last step of the chain. Every path except the certify prompt for uncertified dates sets
	 * certifyChecked, which ends later runs of promptTripInfoDialog. With no uncertified dates,
	 * the "no" listener runs directly.
	 */
	public final void finishLogin() {
		if (!SessionState.getInstance().certifyPromptDisabled) {
			if (!SessionState.isExemptFromEld()) {
				ConfirmDialogListener yesListener = new ConfirmDialogListener(this, 0);
				ResetFlagDialogListener noListener = new ResetFlagDialogListener();
				LogSession user = SessionState.getInstance().getCurrentUser();
				EmployeeLogService service = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
				if (!EmployeeLogFacade.getInstance(user).getUncertifiedLogDates().isEmpty()) {
					this.runOnUiThread(new CertifyLogsRunnable(this, yesListener, noListener));
				} else {
					noListener.onClick(null, 0);
					SessionState.getInstance().getCurrentUser().certifyChecked = true;
				}
			} else {
				SessionState.getInstance().getCurrentUser().certifyChecked = true;
			}
		} else {
			SessionState.getInstance().getCurrentUser().certifyChecked = true;
		}
	}

	/**
	 * missingLogsChecked stops the query once it is set. With missing dates and extended features
	 * on, MissingLogs opens under request code 0 and its result arrives in onActivityResult;
	 * without extended features, MissingLogsDialog lists the dates. With no dates, the flag is set
	 * and the chain continues.
	 */
	public final void checkMissingLogsDialog() {
		if (!SessionState.getInstance().getCurrentUser().missingLogsChecked) {
			LogSession user = SessionState.getInstance().getCurrentUser();
			EmployeeLogService service = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();
			missingLogDates = service.getUserEvents(user);
			if (missingLogDates != null && missingLogDates.size() > 0) {
				if (SessionState.getInstance().getTripCache().extendedFeaturesEnabled) {
					Intent intent = new Intent(this.getApplicationContext(), MissingLogs.class);
					intent.putExtra(this.getResources().getString(com.milafen.kmbui.R.string.extra_missinglogs), (Serializable) missingLogDates);
					intent.putExtra(this.getResources().getString(com.milafen.kmbui.R.string.extra_fromactivity), LogFormSection.Rods.ordinal());
					intent.setFlags(603979776);
					startActivityForResult(intent, 0);
				} else {
					List<Date> dates = missingLogDates;
					MissingLogsDialog missingLogsDialog = new MissingLogsDialog(this);
					missingLogsDialog.show(dates);
				}
			} else {
				SessionState.getInstance().getCurrentUser().missingLogsChecked = true;
				this.continueLogSubmission();
			}
		} else {
			this.continueLogSubmission();
		}
	}

	/**
	 * Marks the missing logs checked, so the chain does not ask again, and continues it.
	 */
	@Override
	public final void onMissingLogsConfirmed() {
		SessionState.getInstance().getCurrentUser().missingLogsChecked = true;
		this.continueLogSubmission();
	}

	/**
	 * Request 0 comes from MissingLogs or AdditionalHours. Result -1 continues the chain. Result 1
	 * opens AdditionalHours with the same dates under request 0, so its own result comes back
	 * here.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				if (resultCode == -1) {
					this.continueLogSubmission();
				} else if (resultCode == 1) {
					Intent intent = new Intent(this.getApplicationContext(), AdditionalHours.class);
					intent.putExtra(this.getResources().getString(com.milafen.kmbui.R.string.extra_missinglogs), (Serializable) missingLogDates);
					intent.putExtra(this.getResources().getString(com.milafen.kmbui.R.string.extra_fromactivity), LogFormSection.Rods.ordinal());
					intent.setFlags(603979776);
					startActivityForResult(intent, 0);
				}
			default:
		}
	}

	/**
	 * Re-inflates the layout and reloads with isConfigurationChange true.
	 */
	@Override
	public final void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		this.setContentView(com.milafen.kmbui.R.layout.rodsentry);
		taskHolder.loadDataTask = new LoadDataTask(this);
		LoadDataTask task = taskHolder.loadDataTask;
		task.isConfigurationChange = true;
		task.execute(new Void[0]);
	}

	/**
	 * Reads the exit and login-while-moving extras, then either shuts the app down or loads the
	 * screen. The sync jobs are registered in both cases.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiMessenger = new Messenger(new HeartbeatHandler(this));
		if (this.getIntent() != null) {
			if (getIntent().hasExtra(this.getString(com.milafen.kmbui.R.string.extra_IsLoginWhileMoving))) {
				loginWhileMoving = getIntent().getBooleanExtra(this.getString(com.milafen.kmbui.R.string.extra_IsLoginWhileMoving), false);
			}

			if (getIntent().hasExtra(this.getString(com.milafen.kmbui.R.string.extra_IsExemptFromELDUse))) {
				boolean exemptFromELDUse = getIntent().getBooleanExtra(this.getString(com.milafen.kmbui.R.string.extra_IsExemptFromELDUse), false);
			}

			// A crash-exit extra or SessionState.exitPending forces the exit; otherwise the exit
			// extra decides.
			if (getIntent().hasExtra(this.getString(com.milafen.kmbui.R.string.crash_exit)) ||
					SessionState.getInstance().exitPending) {
				exitRequested = true;
			}

			if (!exitRequested) {
				exitRequested = getIntent().getBooleanExtra(this.getString(com.milafen.kmbui.R.string.exit), false);
			}

			// The video intent is forwarded only on a first creation, so re-creation from saved
			// state does not send it again.
			if (savedInstanceState == null && getIntent().hasExtra(this
					.getString(com.milafen.kmbui.R.string.extra_intent_to_notify_encompass_video_of_new_driver))) {
				Parcelable intentToForward = getIntent().getParcelableExtra(
						this.getString(com.milafen.kmbui.R.string.extra_intent_to_notify_encompass_video_of_new_driver));
				forwardEncompassVideoIntent(intentToForward);
			}
		}

		// On exit, a bound service is unbound, taken out of the foreground and stopped before the
		// app shuts down.
		if (exitRequested) {
			if (serviceBound) {
				unbindService(serviceConnection);
				eobrService.stopForeground(true);
				eobrService.stopSelf();
				eobrService.shutdown();
			}

			AppShutdown.shutdownApp(this);
		} else {
			if (loginWhileMoving) {
				Logger.info("LoginWhileMoving", "Running login while moving flow on RODs.");
				// The trip info question is queued first, a status 4 event is recorded, and the
				// mandate logs are flushed before the login is validated.
				tripInfoShown = true;
				LogEntryController rodsController = getRodsController();
				DutyStatusEvent.Builder eventBuilder = new DutyStatusEvent.Builder();
				eventBuilder.dutyStatus = new BusEvent(4);
				rodsController.processLogEvent(eventBuilder.build());
				EmployeeLogEldMandateController mandate = ((AppContext) AppContext.getInstance()).getMandateController();
				mandate.flushLogs();
				LoginValidator validator = new LoginValidator(this.getIntent(), this.getResources(), rodsController, mandate);
				if (validator.isValid()) {
					Date loginDate = new Date();
					Context applicationContext = this.getApplicationContext();
					// A phone GPS fix is requested only with fine-location permission granted and
					// the GPS provider enabled. The switch is on the constant ONE_TIME_LOCATION,
					// so OneTimeLocationProvider is installed.
					boolean gpsAvailable = applicationContext != null
							&& ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == 0
							&& ((LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled("gps");
					if (gpsAvailable) {
						LoginLocationListener locationListener = new LoginLocationListener(this, loginDate);
						switch (LocationMode.ONE_TIME_LOCATION) {
							case INTERVAL_LOCATION:
								LocationSupport.provider = new IntervalLocationProvider(0L, 0L, locationListener);
								break;
							default:
								LocationSupport.provider = new OneTimeLocationProvider(locationListener);
								break;
						}
						LocationProvider provider = LocationSupport.provider;
						if (provider != null) {
							provider.start();
						}
						Logger.info("LoginWhileMoving", "GPS from ELD not available, checking mobile device for location");
					}
				}
			}
			EobrReader.getInstance().startMonitoring();
			// Restores promptOffDutyLogs and wasServiceBound from saved state when present.
			if (savedInstanceState != null
					&& savedInstanceState.containsKey(getString(com.milafen.kmbui.R.string.state_promptforoffdutylogs))) {
				promptOffDutyLogs = savedInstanceState.getBoolean(this.getString(com.milafen.kmbui.R.string.state_promptforoffdutylogs));
			}

			if (savedInstanceState != null
					&& savedInstanceState.containsKey(getString(com.milafen.kmbui.R.string.servicebound))) {
				wasServiceBound = savedInstanceState.getBoolean(getString(com.milafen.kmbui.R.string.servicebound));
			}

			setContentView(com.milafen.kmbui.R.layout.rodsentry);
			// The data load runs as a fresh start, not a configuration change. configClass is what
			// pcLimitTask passes to its notification.
			taskHolder.loadDataTask = new LoadDataTask(this);
			LoadDataTask task = taskHolder.loadDataTask;
			task.isConfigurationChange = false;
			task.execute(new Void[0]);
			SessionState.getInstance().configClass = RodsEntry.class;
			SessionState.getInstance().rodsStarted = true;
		}

		// An analytics failure is logged and ignored.
		try {
			new AnalyticsTracker(SessionState.getInstance(), EobrReader.getInstance()).sendSessionStart();
		} catch (Exception ex) {
			Logger.error("Pendo", ex.getMessage());
		}

		// The ELD event synchronizer is registered only when the trip cache enables it.
		if (SessionState.getInstance().getTripCache().eldEventSyncEnabled) {
			SyncScheduler.getInstance().register(new EmployeeLogEldEventSynchronizer());
		}
		// The periodic synchronizers of the synchronization manager; a second registration is ignored.
		for (Synchronizer synchronizer : new Synchronizer[] { new UnitSynchronizer(), new EobrConfigSynchronizer(),
				new DiagnosticRequestSynchronizer(), new FmcsaEldInfoSynchronizer(), new MobileMessageSynchronizer(),
				new MobileMessageEncompassUserSynchronizer(), new DownloadMobileGPSDisconnectedDrivingSynchronizer(),
				new SubmitMobileGPSDisconnectedDrivingSynchronizer(), new TimingComplianceSynchronizer(),
				new DataTransferMechanismTestSynchronizer(), new IxlanorErrorSynchronizer() }) {
			SyncScheduler.getInstance().register(synchronizer);
		}
	}

	/**
	 * Stops this screen's executors, timers, receivers and service binding.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// shutdown lets queued runnables finish but refuses new ones.
		controllerExecutor.shutdown();
		taskExecutor.shutdown();
		// The ELD reader's callbacks stop reaching this screen; a newer screen's owner stays.
		if (EobrReader.getInstance().owner == tripListener) {
			EobrReader.getInstance().owner = null;
		}
		if (heartbeatHandler != null) {
			heartbeatHandler.removeCallbacks(heartbeatTask);
			heartbeatHandler = null;
		}

		if (pcLimitHandler != null) {
			pcLimitHandler.removeCallbacks(pcLimitTask);
			pcLimitHandler = null;
		}

		// One unregister removes the receiver from every filter it was registered with.
		if (receiversRegistered) {
			unregisterReceiver(timeChangeReceiver);
		}

		// While an exit is requested, unbinding is left to the exit paths in onCreate and
		// onNewIntent.
		if (!exitRequested && serviceBound) {
			unbindService(serviceConnection);
		}
	}

	/**
	 * The back key is consumed in every case. Outside support mode, it asks whether to log out
	 * instead of leaving the screen.
	 */
	@Override
	public final boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			if (!SessionState.getInstance().supportMode) {
				this.closeOptionsMenu();
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setMessage("Do you want to logout?");
				alertBuilder.setNegativeButton(com.milafen.kmbui.R.string.btnno, new SubmitLogsDialogListener(this, 0));
				alertBuilder.setPositiveButton(com.milafen.kmbui.R.string.btnyes, new ConfirmActionClickListener(this, 0));
				alertBuilder.show();
			}

			return true;
		} else {
			return super.onKeyDown(keycode, event);
		}
	}

	/**
	 * EventBus delivers this on the main thread; it marks a new message and lights the messages
	 * icon.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
		hasNewMessage = true;
		rodsFrag.updateMessagesIcon(true);
	}

	/**
	 * Handles a relaunch of this screen: an exit request, a request to show off-duty logs, or a
	 * plain reload.
	 */
	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A recreated screen takes the service reference that the connection stored in
		// SessionState.
		if (eobrService == null) {
			eobrService = (EobrService) SessionState.getInstance().eobrService;
		}
		exitRequested = intent.getBooleanExtra(this.getString(com.milafen.kmbui.R.string.exit), false);
		boolean displayOffDutyLogs = intent.getBooleanExtra(this.getString(com.milafen.kmbui.R.string.extra_displayoffdutylogs), false);
		if (intent.hasExtra(this.getString(com.milafen.kmbui.R.string.extra_intent_to_notify_encompass_video_of_new_driver))) {
			Parcelable intentToForward = intent.getParcelableExtra(
					this.getString(com.milafen.kmbui.R.string.extra_intent_to_notify_encompass_video_of_new_driver));
			forwardEncompassVideoIntent(intentToForward);
		}
		this.supportInvalidateOptionsMenu();
		// An exit with users still logged in, and not from a crash, is cancelled; a toast says who
		// remains logged in and the screen reloads.
		if (exitRequested) {
			if (!intent.hasExtra(this.getString(com.milafen.kmbui.R.string.crash_exit)) &&
					this.getRodsController().getLoggedInUserList().size() != 0) {
				exitRequested = false;
				if (SessionState.getInstance().teamDriversLoggedIn && !SessionState.getInstance().getCompanyConfig().isAdditionalUsersEnabled()) {
					Toast.makeText(this, this.getString(com.milafen.kmbui.R.string.msg_additionalteamdrivers), 1).show();
				} else if (SessionState.getInstance().getCompanyConfig().isAdditionalUsersEnabled()) {
					Toast.makeText(this, this.getString(com.milafen.kmbui.R.string.msg_additionalusersloggedin), 1).show();
				}
				taskHolder.loadDataTask = new LoadDataTask(this);
				taskHolder.loadDataTask.execute(new Void[0]);
			} else if (!EobrService.isReadingHistory()) {
				if (exitRequested) {
					if (serviceBound) {
						unbindService(serviceConnection);
						eobrService.stopForeground(true);
						eobrService.stopSelf();
						eobrService.shutdown();
					}

					AppShutdown.shutdownApp(this);
				}
			} else {
				Toast.makeText(this, this.getString(com.milafen.kmbui.R.string.logout_readinghistory), 1).show();
			}
		} else if (displayOffDutyLogs) {
			promptOffDutyLogs = true;
			taskHolder.loadDataTask = new LoadDataTask(this);
			LoadDataTask task = taskHolder.loadDataTask;
			task.isConfigurationChange = false;
			task.execute(new Void[0]);
		} else {
			taskHolder.loadDataTask = new LoadDataTask(this);
			if (isEldDisconnected()) {
				taskHolder.loadDataTask.isConfigurationChange = false;
			}
			taskHolder.loadDataTask.execute(new Void[0]);
		}
	}

	/**
	 * Every path returns true. Either border-crossing title maps to action 3 and either
	 * user-switch title to 4. Ids 0 to 2 go straight to handleMenuAction, home does nothing here,
	 * and any other item goes to the base class.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemid = item.getItemId();

		String itemTitle;
		if (item.getItemId() != android.R.id.home) {
			itemTitle = item.getTitle().toString();
		} else {
			itemTitle = "";
		}

		if (!itemTitle.equalsIgnoreCase(this.getResources().getString(com.milafen.kmbui.R.string.rodsentry_bordercrossing))
				&& !itemTitle.equalsIgnoreCase(this.getResources().getString(com.milafen.kmbui.R.string.rodsentry_bordercrossingCD))) {
			if (!itemTitle.equalsIgnoreCase(this.getResources().getString(com.milafen.kmbui.R.string.mnuteamdriverswitch))
					&& !itemTitle.equalsIgnoreCase(this.getResources().getString(com.milafen.kmbui.R.string.mnuadditionaluserswitch))) {
				if (itemid != MENU_ACTION_SUPPORT_CONTACT && itemid != MENU_ACTION_EDIT_LOCATION && itemid != MENU_ACTION_NEW_STATUS) {
					if (itemid != android.R.id.home) {
						super.onOptionsItemSelected(item);
						return true;
					}
				} else {
					handleMenuAction(itemid);
				}
				boolean menuHandling = SessionState.getInstance().getTripCache().menuHandlingEnabled;
			} else {
				handleMenuAction(MENU_ACTION_SWITCH_USER);
			}
		} else {
			handleMenuAction(MENU_ACTION_BORDER_CROSSING);
		}
		return true;
	}

	/**
	 * Loads a new content fragment before super.onResume and records this screen's URI as the last
	 * activity. It then refreshes the header, applies a queued duty type, schedules frequent
	 * polling once and checks for unread messages.
	 */
	@Override
	public final void onResume() {
		loadContentFragment(new RodsEntryFrag(), true);
		SessionState.getInstance().returningToRods = false;
		BaseActivity.lastActivityUri = (new Intent(this, RodsEntry.class)).toUri(0);
		super.onResume();
		refreshDutyStatus(true);
		DutyType currentEvent = pendingEvent.get();
		if (currentEvent != null) {
			applyPendingLocation(pendingEvent.getAndSet(null));
		}

		if (SessionState.getInstance().frequentPolling && !locationScheduled) {
			locationScheduled = true;
			scheduleLocationUpdate();
		}
		new UnreadMessagesTask(this).execute(new Void[0]);
	}

	/**
	 * promptOffDutyLogs is saved only when no data load is held. serviceBound is saved every time
	 * and is read back as wasServiceBound.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		if (taskHolder.loadDataTask == null) {
			outState.putBoolean(this.getString(com.milafen.kmbui.R.string.state_promptforoffdutylogs), this.promptOffDutyLogs);
		}
		outState.putBoolean(this.getString(com.milafen.kmbui.R.string.servicebound), serviceBound);
		super.onSaveInstanceState(outState);
	}

	/**
	 * A showing progress dialog from the data load is dismissed, so it does not stay attached to a
	 * stopped screen.
	 */
	@Override
	public final void onStop() {
		super.onStop();
		LoadDataTask task = taskHolder.loadDataTask;
		if (task != null) {
			Dialog progressDialog = task.progressDialog;
			if (progressDialog != null && progressDialog.isShowing()) {
				task.progressDialog.dismiss();
			}
		}
	}

	/**
	 * A submitted or ELD-exempt log is submitted and logged out at once. Otherwise logout is
	 * refused with a toast while history is being read, and the Logout screen opens when it is
	 * not.
	 */
	@Override
	public final void onLogoutRequested() {
		boolean exempt = false;
		EmployeeLog log = SessionState.getInstance().currentLog;
		if (log != null && log.isExemptFromELDUse()) {
			exempt = true;
		}

		if (SessionState.getInstance().getCurrentUser() != null && (SessionState.getInstance().getCurrentUser().isSubmitted || exempt)) {
			this.submitLogsAndLogout(true);
		} else if (EobrReader.isReadingHistorical()) {
			Toast.makeText(this, this.getString(com.milafen.kmbui.R.string.logout_readinghistory), 1).show();
		} else {
			launchActivity(Logout.class);
		}
	}

	/**
	 * Caches the content fragment and the four header views; updateLocationAndStatus checks each
	 * view for null before writing.
	 */
	@Override
	public final void findContentFragment() {
		super.findContentFragment();
		RodsEntryFrag frag = (RodsEntryFrag) this.getSupportFragmentManager().findFragmentById(com.milafen.kmbui.R.id.content_fragment);
		this.rodsFrag = frag;
		rodsFrag.updateMessagesIcon(hasNewMessage);
		driverNameView = (TextView) findViewById(com.milafen.kmbui.R.id.txtHeaderDriverName);
		dutyStatusView = (TextView) findViewById(com.milafen.kmbui.R.id.txtHeaderDutyStatus);
		locationView = (TextView) findViewById(com.milafen.kmbui.R.id.txtHeaderLocation);
		startTimeView = (TextView) findViewById(com.milafen.kmbui.R.id.txtHeaderStartTime);
	}

	/**
	 * Registers timeChangeReceiver for TIME_SET, DATE_CHANGED and DEVICE_STORAGE_LOW, creates the
	 * listeners, then starts the session.
	 */
	@Override
	public final void initContent(Bundle savedInstanceState) {
		super.initContent(savedState);
		this.loadContentFragment(new RodsEntryFrag(), true);
		IntentFilter timeChangeIntentFilter = new IntentFilter("android.intent.action.TIME_SET");
		TimeChangeReceiver receiver = this.timeChangeReceiver;
		this.registerReceiver(receiver, timeChangeIntentFilter);
		this.registerReceiver(receiver, new IntentFilter("android.intent.action.DATE_CHANGED"));
		this.registerReceiver(receiver, new IntentFilter("android.intent.action.DEVICE_STORAGE_LOW"));
		// Calibration is refreshed only on the first registration, since receiversRegistered
		// becomes true just below.
		if (!receiversRegistered) {
			(new EobrConfigController()).refreshCalibration();
		}

		receiversRegistered = true;
		cancelListener = new NoopFragListener();
		baseListener = new NoopBaseListener();
		tripListener = new NoopTripListener();
		// A pending Selralin device is connected when that feature is on.
		if (SessionState.getInstance().getCompanyConfig().isSelralinEnabled() && EobrReader.getInstance().isSelralinPending()) {
			EobrReader.getInstance().connectSelralin();
		}
		logListener = new LocationUpdateListener();
		statusListener = new NoopLogListener();
		new ThrowingListener();
		EmployeeLogEldUtils.logCache = new LogStatusListener();
		// promptOffDutyLogs is consumed here: a true value is passed on once and the flag is
		// cleared.
		if (this.promptOffDutyLogs) {
			this.promptOffDutyLogs = false;
			startEobrSession(true);
		} else {
			this.startEobrSession(false);
		}
	}

	/**
	 * Returns the comma-joined action items, or an empty string in support mode.
	 */
	@Override
	public final String getActionItems() {
		if (SessionState.getInstance().supportMode) {
			return "";
		}
		LogEntryController controller = this.getRodsController();
		StringBuilder actionItems = new StringBuilder();
		String[] actionItemsArray = this.getString(com.milafen.kmbui.R.string.rodsentry_actionitems).split(",");
		// The base list from rodsentry_actionitems keeps its order. Appended after it are: the
		// border-crossing item, in its Canadian form with extended features and a Canadian
		// ruleset; a user-switch item for several users with the location unknown; and the
		// dashboard. Example: base "A,B" plus the dashboard gives "A,B,<dashboard title>".
		for (String actionItem : actionItemsArray) {
			actionItems.append(actionItem);
			actionItems.append(",");
		}
		if (controller.getCurrentUser() != null && controller.getCurrentUser().canCrossBorder() && !SessionState.getInstance().supportMode) {
			if (SessionState.getInstance().getTripCache().extendedFeaturesEnabled && dutyStatusHelper.isCanadian()) {
				actionItems.append(this.getString(com.milafen.kmbui.R.string.rodsentry_bordercrossingCD));
				actionItems.append(",");
			} else {
				actionItems.append(this.getString(com.milafen.kmbui.R.string.rodsentry_bordercrossing));
				actionItems.append(",");
			}
		}

		boolean multipleUsers = SessionState.getInstance().users.size() > 1;
		boolean locationUnknown = controller.isLocationUnknown();
		if (multipleUsers && locationUnknown) {
			if (SessionState.getInstance().getCompanyConfig().isAdditionalUsersEnabled()) {
				actionItems.append(this.getString(com.milafen.kmbui.R.string.mnuadditionaluserswitch));
				actionItems.append(",");
			} else {
				actionItems.append(this.getString(com.milafen.kmbui.R.string.mnuteamdriverswitch));
				actionItems.append(",");
			}
		}

		if (SessionState.getInstance().getTripCache().dashboardEnabled && locationUnknown) {
			actionItems.append(this.getString(com.milafen.kmbui.R.string.lbldashboardtitle));
			actionItems.append(",");
		}

		// Drops the single trailing comma left by the appends.
		if (actionItems.length() > 0
				&& actionItems.substring(actionItems.length() - 1, actionItems.length()).compareToIgnoreCase(",") == 0) {
			actionItems.delete(actionItems.length() - 1, actionItems.length());
		}

		return actionItems.toString();
	}

	/**
	 * Rebuilds eventValues from the controller's current event with resource-named keys, then
	 * reads the ruleset and the last event's location.
	 */
	@Override
	public final void loadData() {
		CurrentEvent ev = getRodsController().getCurrentEventValues();
		String logDateKey = this.getResources().getString(com.milafen.kmbui.R.string.eventvalues_logdate);
		String startTimeKey = this.getResources().getString(com.milafen.kmbui.R.string.eventvalues_starttime);
		String dutyStatusKey = this.getResources().getString(com.milafen.kmbui.R.string.eventvalues_dutystatus);
		String automaticDrivingKey = this.getResources().getString(com.milafen.kmbui.R.string.eventvalues_isautomaticdrivingevent);
		this.getBaseContext();
		eventValues = ev.toBundle(logDateKey, startTimeKey, dutyStatusKey, automaticDrivingKey);
		dutyStatusHelper = getRodsController().getCurrentDutyStatus();
		LogEntryController controller = getRodsController();
		currentLocation = controller.getCurrentUser() == null ? null
				: controller.getCurrentLog().getLastEvent().toLocation();
	}

	@Override
	public final void onMobileMessagingClicked() {
		this.launchActivity(MobileMessaging.class);
	}

	/**
	 * The cast holds because initController creates a LogEntryController.
	 */
	public final LogEntryController getRodsController() {
		return (LogEntryController) getController();
	}

	/**
	 * Forwards an intent passed in an extra. Anything that is not an Intent is ignored. The four
	 * URI grant flags are removed, so the started component gets no URI grant through it. An
	 * intent that resolves to a non-exported activity of this app is dropped.
	 */
	private void forwardEncompassVideoIntent(Parcelable extra) {
		if (!(extra instanceof Intent)) {
			return;
		}
		Intent forward = (Intent) extra;
		forward.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
		ActivityInfo target = forward.resolveActivityInfo(getPackageManager(), 0);
		if (target != null && getPackageName().equals(target.packageName) && !target.exported) {
			return;
		}
		startActivity(forward);
	}

	@Override
	public final BaseActivity getBaseActivity() {
		return this;
	}

	@Override
	public final String getActivityTitle() {
		return super.getActionBarTitle();
	}

	// NESTED CLASSES
	public final class EobrDiagnosticsTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Pulls pending diagnostic commands for the connected device, runs the stored ones on the
		 * ELD and uploads the results. Nothing happens without an ELD connection.
		 */
		@Override
		public final Void doInBackground(Void... params) {
			if (!EldConnection.isConnected()) {
				return null;
			}

			boolean pulledCmds = false;
			ArrayList<EobrDiagnosticCommand> cmds = null;
			BaseController controller = new EmptyController();
			// An I/O or JSON error during download is reported and leaves pulledCmds false, so
			// runDiagnostics is not cleared.
			if (controller.getIsWebServicesAvailable() && EldConnection.isConnected()) {
				String serialNumber = EobrReader.getInstance().getDeviceSerial();
				if (serialNumber != null && !serialNumber.isEmpty()) {
					try {
						cmds = (new RestWebServiceHelper()).getPendingDiagnosticCommands(serialNumber);
						pulledCmds = true;
					} catch (IOException | JsonParseException ex) {
						controller.HandleException(ex, SessionState.getString(com.milafen.kmbapi.R.string.downloadeobrdiagnosiccommandfromdmo));
						pulledCmds = false;
						cmds = null;
					}
				}
			}

			if (cmds != null && cmds.size() > 0) {
				Repository<EobrDiagnosticCommand> rep = new EobrDiagnosticDao();
				for (EobrDiagnosticCommand cmd : cmds) {
					rep.save(cmd);
				}
			}

			if (pulledCmds) {
				RodsEntryBase.this.runDiagnostics = false;
			}

			String deviceSerial = EobrReader.getInstance().getDeviceSerial();
			Repository<EobrDiagnosticCommand> rep = new EobrDiagnosticDao();
			// Each stored command for this device is run on the reader. An rc of 0 stores the
			// return value; any other rc stores "Command failed with error message: " plus the rc.
			// Every command gets the completion date.
			ArrayList pending = rep.queryList(String.format(EobrDiagnosticDao.QUERY_BY_SERIAL), new String[]{deviceSerial});
			for (EobrDiagnosticCommand cmd : (ArrayList<EobrDiagnosticCommand>) pending) {
				BaseBundle entry = EobrReader.getInstance().getLogEntry(cmd.getCommand());
				int rc = com.milafen.kmbapi.R.string.rc;
				cmd.setResult(entry.getInt(SessionState.getString(rc)) == 0
						? entry.getString(SessionState.getString(com.milafen.kmbapi.R.string.returnvalue))
						: "Command failed with error message: " + entry.getInt(SessionState.getString(rc)));
				cmd.setCompletedDate(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate());
			}

			Repository<EobrDiagnosticCommand> saveRep = new EobrDiagnosticDao();
			for (EobrDiagnosticCommand cmd : (ArrayList<EobrDiagnosticCommand>) pending) {
				saveRep.save(cmd);
			}

			// With a network, each completed command is uploaded and its row deleted right after,
			// so a failed upload keeps the row. A JSON error goes through HandleExceptionAndThrow,
			// and anything that escapes ends the loop in the outer catch.
			if (controller.getIsNetworkAvailable()) {
				try {
					Repository<EobrDiagnosticCommand> resultRep = new EobrDiagnosticDao();
					ArrayList completed = resultRep.queryList(String.format(EobrDiagnosticDao.QUERY_WITH_RESULTS), null);
					if (completed.size() > 0) {
						for (EobrDiagnosticCommand cmd : (ArrayList<EobrDiagnosticCommand>) completed) {
							try {
								(new RestWebServiceHelper()).submitDiagnosticResults(cmd);
								long key = cmd.getPrimaryKey();
								(new EobrDiagnosticDao())
										.execute(String.format("delete from [EobrDiagnosticCommand] where Key = ?"),
												new String[]{String.valueOf(key)});
							} catch (JsonParseException ex) {
								controller.HandleExceptionAndThrow(ex,
										SessionState.getString(com.milafen.kmbapi.R.string.submiteobrdiagnosticcommandstodmo),
										SessionState.getString(com.milafen.kmbapi.R.string.exception_webservicecommerror),
										SessionState.getString(com.milafen.kmbapi.R.string.exception_serviceunavailable));
							}
						}
					}
				} catch (Exception ex) {
					controller.HandleException(ex, SessionState.getString(com.milafen.kmbapi.R.string.submiteobrdiagnosticcommandstodmo));
				}
			}

			return null;
		}

		/**
		 * Clears locationHandler so scheduleLocationUpdate can post again. With frequent polling
		 * it posts at once; otherwise locationScheduled is cleared for onResume.
		 */
		@Override
		public final void onPostExecute(Void result) {
			RodsEntryBase base = RodsEntryBase.this;
			base.locationHandler = null;
			if (SessionState.getInstance().frequentPolling) {
				base.scheduleLocationUpdate();
			} else {
				base.locationScheduled = false;
			}
		}
	}

	/**
	 * Loads a unit's inspections after an ELD unit change and offers to open the DVIR when the
	 * unit has any.
	 */
	public final class UnitDvirLoadTask extends AsyncTask<Void, Void, Void> {
		public Unit unit;
		public String unitNumber;

		public UnitDvirLoadTask(String unit) {
			this.unitNumber = "";
			this.unitNumber = unit;
		}

		@Override
		public final Void doInBackground(Void... params) {
			new UnitDownloader();
			// A download failure is handled, and loadInspections still runs. isManualEntry then
			// records whether the unit has inspections.
			if ((unit = UnitDownloader.getUnitById(unitNumber)) != null) {
				UnitInspectionSync sync = new UnitInspectionSync();
				Unit currentUnit = unit;
				try {
					sync.downloadInspections(currentUnit);
				} catch (Exception ex) {
					sync.HandleException(ex);
				}
				UnitDownloader.loadInspections(unit);
				SessionState.getInstance().getCurrentUser().isManualEntry = unit.hasInspections();
			}
			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			boolean manualEntry = SessionState.getInstance().getCurrentUser().isManualEntry;
			RodsEntryBase base = RodsEntryBase.this;
			// The DVIR question is shown only when no dialog with its title is showing, and
			// setCancelable(false) keeps it from being dismissed by back. Without inspections,
			// rotation is freed.
			if (manualEntry) {
				String title = base.getString(com.milafen.kmbui.R.string.lblopendvir);
				EdvirListDialogListener yesListener = new EdvirListDialogListener(this);
				EventFlagDialogListener noListener = new EventFlagDialogListener(this);
				String okText = base.getString(com.milafen.kmbui.R.string.oklabel);
				String cancelText = base.getString(com.milafen.kmbui.R.string.cancellabel);
				if (!base.isDialogShowing(title)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(base);
					builder.setMessage(title);
					builder.setPositiveButton(okText, yesListener);
					builder.setCancelable(false);
					builder.setNegativeButton(cancelText, noListener);
					base.showTrackedDialog(title, builder.create());
				}
				base.showPendingAlerts();
			} else {
				base.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
		}

		/** The screen that runs this task. */
		public final RodsEntryBase outer = RodsEntryBase.this;
	}

	/**
	 * Receives the service's replies and holds the screen weakly, so a pending message does not
	 * keep a finished screen alive.
	 */
	public static final class HeartbeatHandler extends Handler {
		public final WeakReference<RodsEntryBase> activityRef;
		public final DutyCalcEngine eventCollector;

		public HeartbeatHandler(RodsEntryBase base) {
			this.activityRef = new WeakReference<>(base);
			this.eventCollector = new DutyCalcEngine();
		}

		@Override
		public final void handleMessage(Message msg) {
			// Message 8 is the heartbeat reply. It allows the next heartbeat and schedules the
			// summary submit. When the reader is not connectable but the current log has an event,
			// it also refreshes HOS alerts.
			if (msg.what != 8) {
				super.handleMessage(msg);
			} else {
				Logger.debug("RodsEntry", "Heartbeat received from EobrService");
				WeakReference<RodsEntryBase> ref = this.activityRef;
				if (ref.get() != null) {
					ref.get().heartbeatReady = true;
				}
				eventCollector.scheduleSummarySubmit();
				EobrReader.getInstance();
				if (!EobrReader.isConnectable()) {
					EmployeeLog log = SessionState.getInstance().currentLog;
					if (log != null && EmployeeLogEldUtils.findLastMatchingEvent(log, null, null) != null
							&& ref.get() != null) {
						ref.get().refreshHosAlerts();
					}
				}
			}
		}
	}

	/**
	 * Holds the screen weakly; connections that arrive for a finishing screen are ignored.
	 */
	public static final class EobrServiceConnection implements ServiceConnection {
		public final WeakReference<RodsEntryBase> serviceBase;

		public EobrServiceConnection(RodsEntryBase base) {
			this.serviceBase = new WeakReference<>(base);
		}

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			if (service == null) {
				return;
			}
			RodsEntryBase base = serviceBase.get();
			if (base != null && !base.isFinishing()) {
				// The service is stored in the screen and in SessionState, and its messenger is
				// shared with EobrReader. Message 1 is sent with the reply address, and message 5
				// follows when the screen was bound before recreation.
				EobrService eobr = base.eobrService = ((EobrService.LocalBinder) service).service;
				SessionState.getInstance().eobrService = base.eobrService;
				base.eobrMessenger = new Messenger(eobr.serviceMessenger.getBinder());
				base.serviceBound = true;
				EobrReader.getInstance().messenger = base.eobrMessenger;
				try {
					Message msg = Message.obtain(null, 1);
					msg.replyTo = base.uiMessenger;
					base.eobrMessenger.send(msg);
				} catch (RemoteException ex) {
					Logger.error("UnhandledCatch", ex.getMessage() + ": " + Log.getStackTraceString(ex));
				}
				if (base.wasServiceBound) {
					try {
						Message msg = Message.obtain(null, 5);
						msg.replyTo = base.uiMessenger;
						base.eobrMessenger.send(msg);
					} catch (Throwable ex) {
						Logger.error("UnhandledCatch", ex.getMessage() + ": " + Log.getStackTraceString(ex));
					}
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Clearing the messenger makes the next heartbeat start and bind the service again.
			RodsEntryBase base = serviceBase.get();
			if (base != null && !base.isFinishing()) {
				base.eobrMessenger = null;
				base.serviceBound = false;
			}
		}
	}

	public final class NoopLogListener implements StatusListener {
	}

	/**
	 * Handles a report from the reader. With a start time, it records status 3 for the designated
	 * driver. The fix is built from startTime, maxSpeed and avgSpeed when both speeds are
	 * non-zero, and the odometer is minSpeed / 1.609344, so 160.9344 gives 100.
	 */
	public final class LocationUpdateListener implements ValueConsumer<EventSourceHolder> {
		@Override
		public final void accept(EventSourceHolder holder) {
			RodsEntryBase base = RodsEntryBase.this;
			LogEntryController controller = base.getRodsController();
			EmployeeLog log = controller.getDesignatedDriverLog();
			UnassignedPeriodState source = holder.source;
			if (source.startTime != null) {
				LogSession impl = controller.getCurrentDesignatedDriver();
				Date startTime = source.startTime;
				float minSpeed = source.minSpeed;
				float max = source.maxSpeed;
				float avg = source.avgSpeed;
				GpsLocation gps;
				if (max != 0.0F && avg != 0.0F) {
					gps = new GpsLocation(startTime, max, avg);
				} else {
					gps = null;
				}

				Location position = new Location();
				position.setGpsInfo(gps);
				position.setOdometer(minSpeed / 1.609344F);
				SessionState state = SessionState.getInstance();
				// Only a positive value is kept as the session's odometer reading. The fix is
				// stored as lastGps even when it is null.
				if (minSpeed > 0.0F) {
					state.odometerReading = minSpeed;
				}
				SessionState.getInstance().lastGps = gps;
				Date logDate = DateFormats.normalize(startTime);
				if (position.getGpsInfo() != null) {
					((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession().setGpsForLog(log, gps);
					LogEntryController.sendGpsUpdate(log, logDate, new BusEvent(3), position);
				}

				DutyStatusEvent.Builder builder = new DutyStatusEvent.Builder();
				builder.session = impl;
				builder.employeeLog = log;
				builder.logDate = new DateTime(logDate);
				builder.dutyStatus = new BusEvent(3);
				builder.setLocation(position);
				builder.setEditedByDriver(false);
				// An event at the log start date gets version -9999.
				if (logDate.equals(log.getLogStartDate())) {
					builder.version = -9999;
				}

				controller.processLogEvent(builder.build());
				SessionState.getInstance().pendingUnassigned = false;
			}

			// In every case the designated driver's log becomes previousLog, it becomes the
			// current log when the user is the driver, and DeferredActionRunnable is queued.
			SessionState.getInstance().previousLog = log;
			if (controller.isCurrentUserDriver()) {
				controller.setCurrentLog(log);
			}
			DeferredActionRunnable done = new DeferredActionRunnable(base, 3);
			base.taskExecutor.execute(done);
		}
	}

	/**
	 * Installed as EmployeeLogEldUtils.logCache. It posts ExemptLogConversionRunnable with the
	 * last event's status when the snapshot is automatic or lists unidentified dates. It also sets
	 * tripInfoPending to the automatic flag, which updateLocationAndStatus consumes.
	 */
	public final class LogStatusListener implements ValueConsumer<LogSnapshot> {
		@Override
		public final void accept(LogSnapshot snapshot) {
			EmployeeLog log = snapshot.employeeLog;
			BusEvent status = EmployeeLogEldUtils.findLastMatchingEvent(log, null, null).getBusEvent();
			RodsEntryBase base = RodsEntryBase.this;
			List<Date> unidentifiedDateList = snapshot.dates;
			boolean shouldSignIfNoHistoricalSincePreviousCert = snapshot.automatic;
			if (shouldSignIfNoHistoricalSincePreviousCert || !unidentifiedDateList.isEmpty()) {
				base.runOnUiThread(new ExemptLogConversionRunnable(this, shouldSignIfNoHistoricalSincePreviousCert, unidentifiedDateList, status));
			}
			base.tripInfoPending = shouldSignIfNoHistoricalSincePreviousCert;
		}

		/** The screen this listener reports to. */
		public final RodsEntryBase outer = RodsEntryBase.this;
	}

	public final class ThrowingListener implements ValueConsumer<EventDetail> {
		@Override
		public final void accept(EventDetail from) {
			throw null;
		}
	}

	/** The ELD reader's owner: EobrReader reaches the duty screen through its activity. */
	public static class EobrEventHandler {
		public final RodsEntryBase activity;

		public EobrEventHandler(RodsEntryBase activity) {
			this.activity = activity;
		}
	}

	/**
	 * Installed as EobrReader's owner; onDestroy compares the reader's owner with this instance
	 * before clearing it.
	 */
	public final class NoopTripListener extends EobrEventHandler implements TripListener {
		public NoopTripListener() {
			super(RodsEntryBase.this);
		}
	}

	public final class NoopBaseListener implements BaseListener {
		public final RodsEntryBase owner = RodsEntryBase.this;
	}

	public final class NoopFragListener implements FragListener {
		public final RodsEntryBase activity = RodsEntryBase.this;
	}

	/**
	 * Counts the current driver's unread messages whose source value is 0 or 2. The icon is
	 * updated only if the weak reference still holds a screen that is not finishing.
	 */
	public static final class UnreadMessagesTask extends AsyncTask<Void, Void, Boolean> {
		public final WeakReference<RodsEntryBase> activityRef;

		public UnreadMessagesTask(RodsEntryBase activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public final Boolean doInBackground(Void... params) {
			LogSession session = new MobileMessageSyncer().getCurrentUser();
			return new MobileMessageTable(session)
					.countItems("select count(*) from MobileMessage where RecipientId = ? and MessageSourceEnum IN (0, 2) and ReadDateUtc IS NULL",
							new String[]{session.driver.employeeId}) > 0;
		}

		@Override
		public final void onPostExecute(Boolean result) {
			RodsEntryBase activity = this.activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				boolean hasMessages = activity.hasNewMessage = result;
				activity.rodsFrag.updateMessagesIcon(hasMessages);
			}
		}
	}

	/**
	 * Runs the HOS alert check off the UI thread. A failure is logged and gives "" as the message,
	 * which onPostExecute passes to showMessageDialog.
	 */
	public final class LoadStatusTask extends AsyncTask<Void, Void, String> {
		@Override
		public final String doInBackground(Void... params) {
			String hos;
			try {
				hos = (new LogEntryController()).checkHosAlerts();
			} catch (Throwable ex) {
				ErrorLogger.logException(null, ex);
				ex.printStackTrace();
				hos = "";
			}
			return hos;
		}

		@Override
		public final void onPostExecute(String result) {
			RodsEntryBase.this.showMessageDialog(result);
		}
	}

	/** Closes the "continue in driving" prompt when it is showing (the ELD reader asks on a mandate stop). */
	public final void dismissContinueInDrivingDialog() {
		// Unlike the closing branch in showMovementDetectedDialog, this leaves the orientation
		// request unchanged.
		AlertDialog dialog = continueDialog;
		if (dialog != null) {
			dialog.dismiss();
			untrackDialog(dialog);
			continueDialog = null;
		}
	}

	/** The duty status header: driver, status, location and start time of the current event. */
	public TextView driverNameView;
	public TextView dutyStatusView;
	public TextView locationView;
	public TextView startTimeView;

	/** No ELD is connected to the reader. */
	public final boolean isEldDisconnected() {
		return !EobrReader.getInstance().isOnline();
	}

	/** On driving, the DOT clocks open for the driver unless they are already in front. */
	public final boolean shouldShowDotClocks() {
		return getRodsController().isCurrentUserDriver() && !BaseActivity.isActivityOnTop(DOTClocks.class);
	}

	/** The screen is still alive (not finishing or destroyed), so it may open the next one. */
	public final boolean isRunning() {
		return !isFinishing() && !isDestroyed();
	}

	/**
	 * Submits the driver's logs and logs off: now (off duty at the current time) when sendNow is
	 * set, otherwise through the submission list in its exit form.
	 */
	public final void submitLogsAndLogout(boolean sendNow) {
		// sendNowRequested is set before the task starts. The submit time is the home-terminal
		// clock time from a new LogEntryController.
		if (sendNow) {
			SessionState.getInstance().sendNowRequested = true;
			Date date = new LogEntryController().getCurrentClockHomeTerminalTime();
			new SubmitLogsTask(true, "Now", null, date, 1, "").execute();
		} else {
			Bundle bundle = new Bundle();
			bundle.putBoolean(getString(com.milafen.kmbui.R.string.exit), true);
			launchActivity(SubmissionListActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
		}
	}

	/** Closes the duty dialog asking whether the yard move has ended (YardMoveController, after an ignition cycle). */
	public final void dismissEndYardMoveDialog() {
		// Only activeDialog is closed; unlike dismissContinueDialog, there is no fallback to other
		// dialogs.
		AlertDialog dialog = activeDialog;
		if (dialog != null) {
			dialog.dismiss();
			untrackDialog(dialog);
			activeDialog = null;
		}
	}
	/** After the DVIR popup closed: the screen follows the device rotation again. */
	public final void resumeAfterDvirPopup() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}
}
