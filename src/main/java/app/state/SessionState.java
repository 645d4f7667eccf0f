/*
 * Process-wide session state: the logged-in users and their logs, ELD and clock state, workflow
 * flags and lazily loaded settings. All of it lives in public fields that other classes read and
 * write directly. getInstance creates the single instance on first use and releaseInstance drops
 * it, so in-memory state lasts until then, while the current user id survives in the
 * "CurrentState" preferences. getCurrentUser rebuilds the user from that stored id, loading the
 * driver and rule set on demand. Every preference access first applies a 12-hour expiry that can
 * wipe the stored state. The static appContext must be set before the methods that reach
 * preferences, resources or the package manager.
 */
package app.state;

import app.data.dao.CodeLookupLoader;
import app.data.dao.CompanyConfigSettingsDao;
import app.datastore.EventListener;
import app.eventlog.DutyContext;
import app.eventlog.DutyEvent;
import app.eld.DutyPeriodTracker;
import app.eld.PowerErrorAccumulator;
import app.datastore.EmployeeLogServiceProvider;
import app.eld.mandate.ComplianceService;
import app.eld.mandate.EmployeeRuleHelper;
import app.eventlog.PurchaseList;
import org.greenrobot.eventbus.EventBus;
import app.featuretoggle.FeatureToggles;
import logging.Logger;
import app.playcore.ipc.ClockHolder;
import app.rules.BusEvent;
import app.timesync.DeviceTimeKeeper;
import app.logs.LogSession;
import splitcompat.EldDevice;
import client.api.internal.AppSettingsLoader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import app.eld.mandate.LocationCodeTable;
import com.google.gson.Gson;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbapi.eldCommunication.EobrServiceBase;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeRule;
import com.milafen.kmbapi.proxydata.EobrConfiguration;
import com.milafen.kmbapi.proxydata.FailureReport;
import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.Location;
import com.milafen.kmbapi.proxydata.ProxyBase;
import com.milafen.kmbapi.proxydata.TripInformation;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTime;

public class SessionState {

    /**
     * Only getInstance sets this and releaseInstance clears it; the next getInstance after a
     * release builds a fresh object.
     */
    public static SessionState instance;

    /**
     * Held weakly, so the session does not keep a finished Activity alive. getActivity gives null
     * once the reference is cleared or collected.
     */
    public WeakReference<Activity> activityRef = null;

    public int activityCount = 0;

    public AppSettingsLoader appSettings = null;

    public CompanyConfigSettings companyConfig = null;

    public FeatureToggles tripCache = null;

    /**
     * In-memory copy of the stored "Expiration" time. It is read from preferences once, and
     * getPreferences keeps it current after that.
     */
    public DateTime expiration = null;

    /**
     * Read through getCurrentUser, which fills it from the stored id; setCurrentUser also persists
     * the id.
     */
    public LogSession currentUser = null;

    public LogSession previousUser = null;

    /**
     * Searched by findUser. Each entry needs a non-null driver, because findUser reads the
     * driver's employee id.
     */
    public ArrayList<LogSession> users = new ArrayList<LogSession>();

    public EmployeeLog currentLog = null;

    public EmployeeLog previousLog = null;

    public EmployeeLog draftLog = null;

    public GpsLocation lastGps = null;

    public Location lastLocation = null;

    public float odometerOffset = 0;

    public float odometerScale = 0;

    public boolean loginInProgress = false;

    public boolean logoutInProgress = false;

    public boolean syncInProgress = false;

    public boolean uploadInProgress = false;

    public boolean downloadInProgress = false;

    public boolean submitInProgress = false;

    public boolean initializing;

    public EldDevice copilotStore = null;

    public LocationCodeTable locationCodeTable = null;

    public EobrConfiguration eobrConfig = null;

    public DutyContext tripStore = null;

    public DutyEvent eventStore = null;

    public List<FailureReport> failureReports = null;

    public Date startDate = null;

    public Date endDate = null;

    public GeneralUtilsKt utilityHelper = null;

    /**
     * Starts with the device time when the session is built. setClockTime replaces only its value,
     * clearClock drops the holder, and getClockDate returns null after that.
     */
    public ClockHolder clockState = new ClockHolder(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime(), null, null);

    public FuelPurchase lastFuelPurchase = null;

    public String appVersionName = null;

    public boolean roadsideInspection = false;

    public Object utilityLock = null;

    public boolean teamDriving = false;

    public Object pendingResult = null;

    public Object pendingRequest = null;

    public Class<?> configClass = null;

    public boolean shuttingDown = false;

    public boolean eldReconnecting = false;

    public boolean firmwareUpdating = false;

    public boolean offlineMode = false;

    public DeviceMode deviceMode = DeviceMode.NONE;

    public boolean pendingCertification = false;

    public boolean pendingEdits = false;

    public boolean pendingUnassigned = false;

    public boolean pendingMessages = false;

    public boolean pendingDvir = false;

    public TripInformation tripInformation = new TripInformation();

    public boolean tripInfoChanged = false;

    public boolean historyLoaded = false;

    public boolean dashboardShown = false;

    public boolean rulesetChanged = false;

    public boolean deviceRegistered = false;

    public boolean locationEnabled = false;

    public boolean bluetoothEnabled = false;

    public boolean malfunctionActive = false;

    public boolean diagnosticActive = false;

    /**
     * Boxed, so null means not yet set rather than zero.
     */
    public Integer sequenceNumber;

    public Date lastUpdate;

    public boolean eldConnected;

    public EmployeeLogEldEvent lastEldEvent;

    public String versionName;

    // Screen and workflow flags read and set across the app; all start off.
    public boolean acknowledged = false;

    public boolean adminLogOptionEnabled = false;

    public boolean autoDrivingDetected = false;

    public boolean backKeyLocked = false;

    public boolean certifyPromptDisabled = false;

    public boolean continueRequested = false;

    public boolean delayEachSubmission = false;

    public boolean dialogShowing = false;

    /** The driver is logging out: CertifyLogs certifies, submits and logs off directly (Logout sets it). */
    public boolean directCertification = false;

    public boolean drivingDetected = false;

    public boolean encompassVideoNotified = false;

    public boolean endingYardMove = false;

    public boolean engineOdometerIgnored = false;

    public boolean engineSpeedIgnored = false;

    /** The GPS latch flag of the ELD telemetry records is ignored (like engineSpeedIgnored/engineOdometerIgnored). */
    public boolean gpsLatchIgnored = false;

    public boolean eobrDataEnabled = false;

    public boolean eobrDisconnected = false;

    public boolean eobrResetDetected = false;

    public boolean exitPending = false;

    public boolean flagH0 = false;

    public boolean flagS = false;

    public boolean frequentPolling = false;

    public boolean historyReadAborted = false;

    public boolean inspectionMode = false;

    public boolean isHyrailProcessing = false;

    public boolean isNonRegulatedProcessing = false;

    public boolean isTeamDriverSwitch = false;


    public boolean loginCompleted = false;

    public boolean manualDrivingDetected = false;

    public boolean movingDetected = false;

    public boolean offDutyHidden = false;

    public boolean passwordChangeOptional = false;

    public boolean pendingStartupNotice = false;

    public boolean readOnlyMode = false;

    public boolean recalculating = false;

    public boolean returnToEditLogRequest = false;

    public boolean returningToRods = false;

    public boolean reviewEditsDisabled = false;

    public boolean reviewMode = false;

    public boolean rodsStarted = false;

    public boolean savingEldMandateDuty = false;

    public boolean sendNowRequested = false;

    public boolean sessionActive = false;

    public boolean shortcutsEnabled = false;

    public boolean showResetPrompt = false;

    public boolean specialDrivingEndedOnLogout = false;

    public boolean specialStatusEnded = false;

    public boolean supportMode = false;

    public boolean suppressLogSave = false;

    public boolean switchingUser = false;

    public boolean teamDriversLoggedIn = false;

    public boolean throttleEnabled = false;

    public boolean updateCheckDone = false;

    public boolean updateRequested = false;

    public boolean useFixedEobrDriftTime = false;

    public boolean userSwitchPending = false;

    public boolean warningAcknowledged = false;

    public boolean yardMoveInProgress = false;

    public boolean loginRequired = false;

    public boolean flagZ = false;

    // The options menu and its entries show unless a screen turns them off.
    public boolean menuEnabled = true;

    public boolean showOptionsMenu = true;

    public boolean optionsMenuEnabled = true;

    public LogSession designatedDriver = null;

    public EmployeeLog designatedDriverLog = null;

    public ProxyBase viewedLog = null;

    public ProxyBase editLog = null;

    public int currentLogKey = 0;

    public Date currentLogDate = null;

    public String locationDescription = null;

    public Float odometerReading = null;

    public Float eobrOdoOffset = null;

    public float lastGpsSpeed = 0;

    // Hours-of-service calculation results cached between runs; callers cast them.
    public Object calcEngine = null;

    public Object calcState = null;

    public Object hoursTracker = null;

    public Object nextSummarySubmitTime = null;

    public DutyPeriodTracker engineSyncErrorAccumulator;

    public DutyPeriodTracker positionErrorAccumulator;

    public PowerErrorAccumulator syncState;

    /** The time (UTC ms) of the newest ELD record handed to the realtime processes, live or replayed (EventHistoryAccumulator.handOn). */
    public long realtimeRecordTime;

    /**
     * Must be set before getString, getResources, getPreferences, getAppVersion, getAppSettings or
     * setCopilotActivated run, since each goes through it.
     */
    public static Context appContext;

    public static Application application;

    public EobrServiceBase eobrService;

    public PurchaseList clockHolder;

    /**
     * Told of every setCurrentUser call, with the old user first and the new one second.
     */
    public EventListener listener;

    /**
     * The count is one, so a single countDown releases every waiting thread and later awaits
     * return at once.
     */
    public static final CountDownLatch initLatch = new CountDownLatch(1);

    public static boolean initialized = false;

    /**
     * On the first call this creates an app.eld.mandate.AppContext, a subclass, and returns that
     * same object until releaseInstance.
     */
    public static SessionState getInstance() {
        if (instance == null) instance = new app.eld.mandate.AppContext();
        return instance;
    }

    /**
     * Clears the weak reference before dropping the singleton. SharedPreferences are left alone,
     * so the stored user id outlives the release.
     */
    public final void releaseInstance() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        instance = null;
    }

    /**
     * Compares employee ids with compareTo, which is case-sensitive, unlike findUser's
     * equalsIgnoreCase. So ids "E7" and "e7" count as different users here but match there.
     * Returns false when either user is missing.
     */
    public static boolean isSameUser() {
        LogSession currentUser = getInstance().getCurrentUser();
        LogSession previousUser = getInstance().previousUser;
        if (previousUser == null || currentUser == null) {
            return false;
        }
        Employee currentDriver = currentUser.driver;
        if (currentDriver != null && currentDriver.employeeId.compareTo(previousUser.driver.employeeId) == 0) {
            return true;
        }
        return false;
    }

    public static void setCopilotActivated(boolean z) {

        // Mode 0 is the private mode. commit writes synchronously, so the flag is stored before
        // the method returns.
        SharedPreferences.Editor edit = appContext.getSharedPreferences(getString(R.string.sharedpreferencefile), 0).edit();
        edit.putBoolean(getString(R.string.pref_is_alk_copilot_activated), z);
        edit.commit();
    }

    /**
     * Builds the loader once and caches it even when parsing fails. In that case the error is
     * logged, settings is set to null, and later calls return the same loader without retrying.
     * The firmware catalog is read either way, so firmwareUpdates can be present while settings is
     * null.
     */
    public final AppSettingsLoader getAppSettings() {
        if (appSettings == null) {
            AppSettingsLoader loader = new AppSettingsLoader();
            appSettings = loader;
            String firmwareJson = null;
            try {
                loader.settings = AppSettingsLoader.parseSettings(AppSettingsLoader.readRawResource(appContext, R.raw.appsettings));
                // Throwing here sends a parse that yields no usable settings down the same logging
                // path as a read error.
                if (!loader.hasSettings()) {
                    throw new Exception("Unable to properly load AppSettings from configuration file.");
                }
            } catch (Throwable e) {
                Logger.error("[AppSettings]", e.getMessage());
                e.printStackTrace();
                loader.settings = null;
            }
            Gson gson = new Gson();
            InputStream stream = getResources().openRawResource(R.raw.firmware_updates);
            // "\\A" makes the scanner return the whole stream as one token
            Scanner scanner = new Scanner(stream).useDelimiter("\\A");
            if (scanner.hasNext()) {
                firmwareJson = scanner.next();
            }
            scanner.close();
            // An empty resource leaves firmwareJson null, and firmwareUpdates is then not
            // assigned.
            if (firmwareJson != null) {
                appSettings.firmwareUpdates = gson.fromJson(firmwareJson, FirmwareUpdate[].class);
            }
        }
        return appSettings;
    }

    /**
     * Cached once found. A null query result is not cached, so the next call queries again.
     */
    public final CompanyConfigSettings getCompanyConfig() {

        if (companyConfig == null) {
            CompanyConfigSettingsDao dao = new CompanyConfigSettingsDao();
            companyConfig = dao.queryItem(CompanyConfigSettingsDao.QUERY_ALL, null);
        }
        return companyConfig;
    }

    public final Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        } else {
            return null;
        }
    }

    /**
     * Keeps the held trip information unless it is null or empty; in that case it takes the
     * current log's copy, but only if that copy is non-empty. Example: held info empty and the
     * log's info filled gives the log's object, while both empty gives back the held, empty
     * object.
     */
    public final TripInformation getTripInformation() {

        if (tripInformation == null || tripInformation.isEmpty()) {
            EmployeeLog currentLog = this.currentLog;
            if (currentLog != null) {
                TripInformation loaded = currentLog.getCurrentTripInformation();
                if (loaded != null && !loaded.isEmpty()) {
                    tripInformation = loaded;
                }
            }
        }
        return tripInformation;
    }

    /**
     * Matches the id ignoring case and returns the first hit, or null when nothing matches or the
     * list is empty.
     */
    public final LogSession findUser(String empId) {
        for (LogSession user : users) {
            if (user.driver.employeeId.equalsIgnoreCase(empId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Stores the id first, as an empty string when the user, driver or id is missing. It then
     * notifies the listener with the old and new user before the field changes, so the listener
     * still sees the old user in currentUser.
     */
    public final void setCurrentUser(LogSession currentUser2) {
        SharedPreferences prefs = getPreferences();
        if (currentUser2 == null || currentUser2.driver == null || currentUser2.driver.employeeId == null) {
            // getCurrentUser reads this empty string, not a removed key, as no stored user.
            prefs.edit().putString("CurrentUserId", "").apply();
        } else {
            prefs.edit().putString("CurrentUserId", currentUser2.driver.employeeId).apply();
        }
        final EventListener notify = listener;
        if (notify != null) {
            notify.notify(currentUser, currentUser2);
        }
        currentUser = currentUser2;
    }

    /**
     * The version name is cached once read. When the package lookup fails it stays null and the
     * next call tries again.
     */
    public final String getAppVersion() {
        if (appVersionName == null) {

            PackageManager pm = appContext.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Ignore
            }
            if (packageInfo != null) {
                appVersionName = packageInfo.versionName;
            }
        }
        return appVersionName;
    }

    /**
     * Posts the event before storing the time, so subscribers that run at once on the posting
     * thread still read the previous clock value.
     */
    public final void setClockTime(DateTime dateTime) {

        EventBus.getDefault().post(new BusEvent(3));
        if (clockState != null) {
            // Reuses the existing holder and changes only its value; after clearClock a new holder
            // is made.
            clockState.value = dateTime;
        } else {
            clockState = new ClockHolder(dateTime, null, null);
        }
    }

    public final Date getClockDate() {

        Date returnValue = null;
        if (clockState != null && clockState.value != null) {
            // Converts the stored Joda DateTime to a new java.util.Date, which does not follow
            // later clock changes.
            returnValue = ((DateTime) clockState.value).toDate();
        }
        return returnValue;
    }

    public static Resources getResources() {

        return appContext.getResources();
    }

    public static String getString(int resId) {

        return appContext.getString(resId);
    }

    /**
     * The app's employee-log service provider registers itself here when it is built, so the
     * compliance service is reached without naming the controller class.
     */
    public static EmployeeLogServiceProvider logServiceProvider = null;

    /**
     * Casts the provider's current session to ComplianceService, so the provider must be
     * registered first.
     */
    public ComplianceService getComplianceService() {
        return (ComplianceService) logServiceProvider.getCurrentSession();
    }

    public final EobrServiceBase getEobrService() {
        return eobrService;
    }

    /**
     * Writes the flag on the current user's clock, so a user must be logged in.
     */
    public final void setYardMoveEnabled(boolean yardMoveEnabled) {
        getCurrentUser().clock.yardMoveEnabled = yardMoveEnabled;
    }

    public final void setPersonalConveyanceEnabled(boolean personalConveyanceEnabled) {
        getCurrentUser().clock.personalConveyanceEnabled = personalConveyanceEnabled;
    }

    public final void clearClock() {
        clockState = null;
    }

    /**
     * Every call checks the expiry, so any caller, including getCurrentUser, can trigger the wipe.
     * After a wipe the "CurrentUserId" key is gone and getCurrentUser finds no stored id.
     */
    public final SharedPreferences getPreferences() {
        SharedPreferences prefs = appContext.getSharedPreferences("CurrentState", 0);
        if (expiration == null) {
            // A missing key reads as 0, so on a fresh install the first call is already past
            // expiry. It clears the file and sets expiration to now plus 43,200,000 ms, which is
            // 12 hours.
            long expire = prefs.getLong("Expiration", 0);
            expiration = new DateTime(expire);
        }
        long now = new DateTime().getMillis();
        // Stored state is wiped once expired and then kept for another 12 hours
        if (now > expiration.getMillis()) {
            prefs.edit().clear().putLong("Expiration", now + 43200000).apply();
            expiration = new DateTime(now + 43200000);
        }
        return prefs;
    }

    /**
     * A user already in memory is kept even if the stored id is empty. A new LogSession is made
     * only when there is none and the stored id is non-empty. The driver is then looked up by the
     * stored id if missing, and the rule set is loaded only once a driver exists and ruleSet is
     * still null. Returns null when no user is in memory and no id is stored.
     */
    public final LogSession getCurrentUser() {
        SharedPreferences pref = getPreferences();
        String empId = pref.getString("CurrentUserId", "");
        if (currentUser == null) {
            if (empId == null || empId.isEmpty()) {
                return null;
            }
            currentUser = new LogSession();
        }

        if (currentUser.driver == null) {
            CodeLookupLoader dao = new CodeLookupLoader(currentUser);
            // The lookup uses the stored id, not an id held by the in-memory user.
            currentUser.driver = dao.queryItem(CodeLookupLoader.QUERY_BY_EMPLOYEE_ID, new String[]{empId});
        }

        if (currentUser.driver != null && currentUser.ruleSet == null) {
            new EmployeeRuleHelper();
            EmployeeRule employeeRule = EmployeeRuleHelper.loadEmployeeRule(currentUser);
            if (employeeRule != null) {

                currentUser.ruleSet = employeeRule.getHomeTerminalTimeZone();

            }
        }
        return currentUser;
    }

    /**
     * Built once from the appSettings field as it stands, without calling getAppSettings. The
     * toggles therefore see the loaded settings only if getAppSettings ran first; the result is
     * cached after that.
     */
    public final FeatureToggles getTripCache() {
        if (tripCache == null) {
            tripCache = new FeatureToggles(appSettings);
        }
        return tripCache;
    }

    /**
     * The canadianMandate toggle is checked first, so the current log is read only when the toggle
     * is on, and then the log must be non-null.
     */
    public static boolean isCopilotEnabled() {
        return getInstance().getTripCache().canadianMandate && getInstance().currentLog.getEffectiveRuleset().isCanadian();
    }

    /**
     * Like the getters below, this reads the current user's clock flag and needs a logged-in user.
     */
    public final boolean isExemptLogEnabled() {
        return getCurrentUser().clock.exemptLogEnabled;
    }

    public final boolean isShortHaulEnabled() {
        return getCurrentUser().clock.shortHaulEnabled;
    }

    public final boolean isYardMoveEnabled() {
        return getCurrentUser().clock.yardMoveEnabled;
    }

    public final boolean isPersonalConveyanceEnabled() {
        return getCurrentUser().clock.personalConveyanceEnabled;
    }

    public final boolean isHyrailEnabled() {
        return getCurrentUser().clock.hyrailEnabled;
    }

    public final boolean isNonRegulatedEnabled() {
        return getCurrentUser().clock.nonRegulatedEnabled;
    }

    public enum DeviceMode {
        NONE,
        SHAREDDEVICE,
        SEPARATEDEVICE
    }

    /** GPS speed kept when the ELD went offline during personal conveyance or yard move. */
    public float pendingGpsSpeed = 0;

    /** ELD mandate rules apply: the logged-in driver records hours with the ELD, not a time sheet. */
    public static boolean isEldMandateActive() {
        // False when no user is logged in; otherwise true only for the LogMode constant it names.
        LogSession user = getInstance().getCurrentUser();
        return user != null && user.logMode == app.rules.LogMode.ENCOMPASS_ELD;
    }

    /** The current log is exempt from ELD use. */
    public static boolean isExemptFromEld() {
        EmployeeLog log = getInstance().currentLog;
        // False when there is no current log.
        return log != null && log.isExemptFromELDUse();
    }

    /** The driver may use a special driving category (personal conveyance or yard move). */
    public static boolean isSpecialStatusEnabled() {
        // False with no user; either permission is enough.
        LogSession user = getInstance().getCurrentUser();
        return user != null && (user.isPersonalConveyanceAllowed() || user.isYardMoveAllowed());
    }

    /** The exempt-log state of the current log; cleared when the log is converted to a standard log (ExemptLogConverter). */
    public Object exemptLogState;

    /** A drive event from the ELD waiting for a driver to claim it; cleared once read. */
    public app.eventlog.DutyEvent pendingDriveEvent = null;

    // Other names of getTripCache (the feature toggles), as callers use them.

    public final FeatureToggles getFeatures() {
        // All four aliases return the same cached object as getTripCache.
        return getTripCache();
    }

    public final FeatureToggles getFeatureToggles() {
        return getTripCache();
    }

    public final FeatureToggles getFeatureSettings() {
        return getTripCache();
    }

    public final FeatureToggles getFeatureFlags() {
        return getTripCache();
    }

    /**
     * The current driver's rule and company settings: the current user's LogSession (filled from the
     * employee rule by EmployeeRuleHelper). Null while nobody is logged in.
     */
    public final LogSession getSettings() {
        // Same result as getCurrentUser, including the expiry check and lazy loading.
        return getCurrentUser();
    }
    /** The duty screen's optional annotation is not offered when this is set. */
    public boolean annotationSuppressed = false;

    public boolean isAnnotationSuppressed() {
        return annotationSuppressed;
    }

    /** The duty screen's DVIR popup state. */
    public static final class DvirState {
        public boolean popupClosed = false;
    }

    public final DvirState dvirState = new DvirState();

    public DvirState getDvirState() {
        return dvirState;
    }

    // Members the duty status screen uses (rods).

    /** The motion picture production and authority the driver chose last. */
    public final MotionPictureSelection motionPictureSelection = new MotionPictureSelection();

    /** The "continue driving" question the duty screen has open. */
    public final DrivingPrompt drivingPrompt = new DrivingPrompt();

    /** A Canadian log's driving status changes only after the driver enters the password. */
    public boolean passwordRequired = true;

    /**
     * Reads the singleton's field, creating the instance if needed; the field starts true.
     */
    public static boolean isPasswordRequired() {
        return getInstance().passwordRequired;
    }

    /** The driver's remembered choices (the motion picture production last chosen). */
    public final MotionPictureSelection getUserProfile() {
        return motionPictureSelection;
    }

    public static final class MotionPictureSelection {
        /**
         * Both ids start null and are set separately; the production id's setter and getter use
         * different names.
         */
        private String authorityId;
        private String productionId;

        public String getAuthorityId() {
            return authorityId;
        }

        public void setAuthorityId(String authorityId) {
            this.authorityId = authorityId;
        }

        public String getMotionPictureProductionId() {
            return productionId;
        }

        public void setProductionId(String productionId) {
            this.productionId = productionId;
        }
    }

    public static final class DrivingPrompt {
        public boolean pending;
    }

    /** The current log's latest duty status is driving. */
    public final boolean isOnDutyDriving() {
        // False when there is no current log.
        return currentLog != null && currentLog.isInDrivingStatus();
    }

    /** The current log holds a driving (or malfunction) event. */
    public final boolean isDrivingLogged() {
        return currentLog != null && currentLog.hasDrivingOrMalfunctionEvent();
    }

    /** Reset-event checks after an ELD reconnection apply under the ELD mandate (ConnectionStateWatcher). */
    public final boolean isResetCheckEnabled() {
        // Gives the same answer as isEldMandateActive, so it is false when no user is logged in.
        return isEldMandateActive();
    }

    /** The connected ELD answers event-record queries (Ixlanor Gen II), so a reset event can be looked up. */
    public final boolean isResetCheckSupported() {
        // Reads the toggle from the cached feature toggles, built as getTripCache describes.
        return getTripCache().ixlanorEld;
    }
}
