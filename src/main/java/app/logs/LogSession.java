package app.logs;

import app.playcore.ipc.ClockHolder;
import app.playcore.ipc.ErrorCodeMapper;
import app.rules.DataProfile;
import app.rules.DriverType;
import app.rules.ExemptLogType;
import app.rules.ExemptionRule;
import app.rules.LogMode;
import app.rules.RulesetType;
import app.rules.StatusPolicy;
import app.rules.TimeZoneHolder;
import app.state.Employee;
import app.state.Flags;
import app.state.SessionState;

import com.milafen.kmbapi.R;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Per-driver session state: status history, profile and unit settings, and the link to the
 * driver's log held in SessionState.
 */
public final class LogSession {
    public final Flags clock = new Flags();
    public boolean isLocked;
    public Employee driver;
    public ClockHolder logType;
    public RulesetType currentStatus;
    public boolean isManualEntry;
    public boolean isInspectionMode;
    public boolean isDirty = false;
    public boolean isPaused;
    public String remark;
    public Integer odometerStart;
    public Float miles;
    public boolean isSubmitted;
    public boolean isFinalized;
    public boolean isAutoSubmit;
    public EmployeeLogEldEvent lastEvent;
    public boolean hasFueled;
    public final HashMap<String, NamedCode> entriesByKey = new HashMap<>();

    public DriverType settings = new DriverType(0);
    public double tolerance = 0.5;
    public int bufferMinutes = 10;

    public boolean isOffDutyAllowed = false;
    public DataProfile dataProfile = new DataProfile(1);
    public String distanceUnit = "Miles";
    public boolean isPersonalUse = false;
    public boolean usesGps = false;
    public boolean isYardMove = false;
    public boolean isTeamDriving = false;
    public boolean isDriving = false;
    public boolean isEldEnabled = false;

    public StatusPolicy policy = new StatusPolicy(0);
    public ExemptLogType cycleRule = new ExemptLogType(0);
    public boolean isEditable;
    public long timestamp;
    public TimeZoneHolder ruleSet;
    public String notes = "";
    public int warningHours = 5;
    public int violationHours = 5;

    public boolean isAutoLogout = false;
    public ExemptionRule exemption = new ExemptionRule(0);
    public LogMode logMode = LogMode.ENCOMPASS_ELD;

    public RulesetType previousStatus;
    public RulesetType nextStatus;
    public ArrayList<RulesetType> statuses;

    /**
     * Adds toAdd only if no held status has the same code; the list is created on first use.
     */
    public final void addStatus(RulesetType toAdd) {
        if (statuses == null) {
            statuses = new ArrayList<>();
        }
        boolean exists = false;
        for (RulesetType s : statuses) {
            if (toAdd.code == s.code) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            statuses.add(toAdd);
        }
        // Runs even when nothing was added, and statuses is reassigned to whatever mapAndDedupe
        // returns.
        statuses = ErrorCodeMapper.mapAndDedupe(statuses);
    }

    /**
     * True only when some status has one of the listed duty codes and some status is a driving
     * type; a null or empty list gives false. 55, 56, 53 and 54 are codes produced by
     * setCurrentStatus/setPreviousStatus.
     */
    public final boolean isCompleteLog() {
        boolean hasDuty = false;
        boolean hasDriving = false;
        if (statuses != null && statuses.size() > 0) {
            for (RulesetType s : statuses) {
                int c = s.code;
                if (c == 55 || c == 56 || c == 53 || c == 54 || c == 48 || c == 49) {
                    hasDuty = true;
                }
                if (s.isDrivingType()) {
                    hasDriving = true;
                }
            }
        }
        return hasDuty && hasDriving;
    }

    /**
     * Returns true as soon as any one status is a driving type; a null or empty list gives false.
     */
    public final boolean allStatusesFlagged() {
        if (statuses != null && statuses.size() > 0) {
            for (RulesetType s : statuses) {
                if (s.isDrivingType()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * False unless both previousStatus and nextStatus are set with non-zero codes; only then is
     * currentStatus.code checked.
     */
    public final boolean isDrivingEvent() {
        boolean result = false;
        if (nextStatus != null && previousStatus != null && nextStatus.code != 0 && previousStatus.code != 0) {
            int s = currentStatus.code;
            if (s == 55 || s == 56 || s == 53 || s == 54 || s == 48 || s == 49 || s == 39 || s == 40 || s == 51 || s == 52) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The first entry for a key wins; later entries with the same key are ignored, not replaced.
     */
    public final void addEntry(NamedCode code) {
        if (!entriesByKey.containsKey(code.key)) {
            entriesByKey.put(code.key, code);
        }
    }

    /**
     * The current log takes precedence over the previous one. Employee IDs are matched ignoring
     * case. Returns null when neither log belongs to this driver.
     */
    public final EmployeeLog findActiveLog() {
        EmployeeLog current = SessionState.getInstance().currentLog;
        EmployeeLog previous = SessionState.getInstance().previousLog;
        if (current != null && current.getEmployeeId().equalsIgnoreCase(this.driver.employeeId)) {
            return current;
        }
        if (previous != null && previous.getEmployeeId().equalsIgnoreCase(this.driver.employeeId)) {
            return previous;
        }
        return null;
    }

    /**
     * The active log's ruleset overrides the local field, which is used only when no log matches
     * this driver.
     */
    public final RulesetType getCurrentStatus() {
        EmployeeLog log = this.findActiveLog();
        if (log != null) {
            return log.getEffectiveRuleset();
        }
        return this.currentStatus;
    }

    /**
     * A null or exempt-eligible log never needs certification. Because && binds tighter than ||,
     * isCompleteLog (built from this session's statuses, not the log's) qualifies only the
     * driving-type test.
     */
    public final boolean needsCertification(EmployeeLog log) {
        if (log == null) {
            return false;
        }
        if (log.isExemptLogEligible()) {
            return false;
        }
        RulesetType status = log.getEffectiveRuleset();
        return status != null && status.code != 0 && this.isEldEnabled
                && (status.isDrivingType() && this.isCompleteLog() || status.isSpecialType() || status.code == 57 || status.code == 58 || status.code == 59 || status.code == 48 || status.code == 49);
    }

    /**
     * Requires a matching active log marked as an oilfield operation; isReadyToSubmit looks the
     * log up again.
     */
    public final boolean canCertify() {
        EmployeeLog log = this.findActiveLog();
        return log != null && log.isOilfieldOperation() && this.isReadyToSubmit();
    }

    /**
     * Employee IDs must match exactly, case included, unlike findActiveLog.
     */
    public final boolean isSameDriver() {
        LogSession ctx = SessionState.getInstance().getCurrentUser();
        return ctx != null && ctx.driver != null && this.driver != null && ctx.driver.employeeId.compareTo(this.driver.employeeId) == 0;
    }

    /**
     * Uses 1.609344 km per mile, e.g. 10 becomes 16.09344. A null miles value stays null.
     */
    public final Float getDistanceKm() {
        return this.miles != null ? Float.valueOf(this.miles * 1.609344F) : null;
    }

    /**
     * Compares exactly with the localized "kilometers" string, so the default "Miles" gives false.
     * distanceUnit must be non-null.
     */
    public final boolean usesKilometers() {
        return this.distanceUnit.equals(SessionState.getString(R.string.kilometers));
    }

    /**
     * Codes 5 and 15 are the two minimum-HOS profiles with GPS. A null profile gives false.
     */
    public final boolean isMinimalProfile() {
        if (this.dataProfile != null) {
            int code = this.dataProfile.code;
            return code == 5 || code == 15;
        }
        return false;
    }

    /**
     * Codes 100 and 110 are the full and full-with-geofence profiles.
     */
    public final boolean isFullProfile() {
        if (this.dataProfile != null) {
            int code = this.dataProfile.code;
            return code == 100 || code == 110;
        }
        return false;
    }

    /**
     * getCurrentStatus() must return non-null here.
     */
    public final boolean isReadyToSubmit() {
        return this.getCurrentStatus().isReportable() && this.usesGps;
    }

    /**
     * The two checks are independent, so a driver who is both the current and the previous user
     * gets both logs set. The previous user is the designated driver, whose log is the session's
     * designatedDriverLog as well.
     */
    public final void updateActiveLogs(EmployeeLog logEntry) {
        if (this.isSameDriver()) {
            SessionState.getInstance().currentLog = logEntry;
        }
        LogSession previousUser = SessionState.getInstance().previousUser;
        boolean matchesRole = previousUser != null && previousUser.driver != null && this.driver != null && previousUser.driver.employeeId.compareTo(this.driver.employeeId) == 0;
        if (matchesRole) {
            SessionState.getInstance().previousLog = logEntry;
            SessionState.getInstance().designatedDriverLog = logEntry;
        }
    }

    /**
     * Remaps 1→55, 2→56, 25→57, 26→53, 27→58, 28→54 and 30→59, and passes other codes through. No
     * target is itself a key, so remapping twice is harmless: 26→53 stays 53. Keep this table
     * identical to setCurrentStatus.
     */
    public final void setPreviousStatus(RulesetType status) {
        if (status != null) {
            // remap the status code before storing
            int code = status.code;
            switch (code) {
                case 1:
                    code = 55;
                    break;
                case 2:
                    code = 56;
                    break;
                case 25:
                    code = 57;
                    break;
                case 26:
                    code = 53;
                    break;
                case 27:
                    code = 58;
                    break;
                case 28:
                    code = 54;
                    break;
                case 30:
                    code = 59;
                    break;
                default:
                    break;
            }
            // Changes the caller's object in place. A null status is stored as null.
            status.setCode(code);
        }
        this.previousStatus = status;
    }

    /**
     * Same remap table as setPreviousStatus; the two must stay in step.
     */
    public final void setCurrentStatus(RulesetType status) {
        if (status != null) {
            // remap the status code before storing
            int code = status.code;
            switch (code) {
                case 1:
                    code = 55;
                    break;
                case 2:
                    code = 56;
                    break;
                case 25:
                    code = 57;
                    break;
                case 26:
                    code = 53;
                    break;
                case 27:
                    code = 58;
                    break;
                case 28:
                    code = 54;
                    break;
                case 30:
                    code = 59;
                    break;
                default:
                    break;
            }
            status.setCode(code);
        }
        this.currentStatus = status;
    }

    /** The company follows this driver live (duty status / location), so the hours-available summary carries them and is sent every 10 minutes. */
    public boolean liveStatusUser;
    public boolean liveLocationUser;

    public final boolean isLiveStatusUser() {
        return liveStatusUser;
    }

    public final boolean isLiveLocationUser() {
        return liveLocationUser;
    }

    /** Duty-limit alerts raised for this driver since the driving timer was last recalculated. */
    public final ArrayList<app.rules.AlertType> drivingAlerts = new ArrayList<>();

    /** The driver's trip information comes from the ELD, so the exempt-log screen follows login. */
    public boolean tripInfoFromEld;

    /** Set once the missing-logs check has run for this user in this session. */
    public boolean missingLogsChecked;

    /** The user's log keeps personal conveyance / yard move when the ELD disconnects. */
    public boolean alnpDisconnected;

    public boolean isAlnpDisconnected() {
        return alnpDisconnected;
    }

    /** The employee rule's special driving permissions, held in the fields EmployeeRuleHelper fills. */
    public final boolean isPersonalConveyanceAllowed() {
        return isYardMove;
    }

    public final boolean isYardMoveAllowed() {
        return isPaused;
    }

    public final boolean isHyrailAllowed() {
        return isTeamDriving;
    }

    public final boolean isNonRegulatedDrivingAllowed() {
        return hasFueled;
    }

    /** Off duty at a well site: the driver operates vehicles specific to the oilfield. */
    public final boolean isWellSiteAllowed() {
        return usesGps;
    }

    /**
     * How close (minutes) the previous driver's last on-duty event must be to the start of a new
     * unidentified driving period for the period to be claimed for that driver automatically.
     */
    public int autoClaimMinutes = 0;

    /** The login checks of the main duty screen ran the certification prompt (the chain ends there). */
    public boolean certifyChecked = false;

    /** The user answered the startup warning (RodsEntryBase's confirm dialog); also kept on SessionState. */
    public boolean warningAcknowledged = false;

    /** The user dismissed that warning without confirming; also kept on SessionState. */
    public boolean acknowledged = false;

    /** The driver's current ruleset (the same as getCurrentStatus()). */
    public final RulesetType getRuleset() {
        return getCurrentStatus();
    }

    public final RulesetType getRulesetType() {
        return getCurrentStatus();
    }

    /** Distances are shown in kilometres (the same as usesKilometers()). */
    public final boolean isMetric() {
        return usesKilometers();
    }

    /** A border crossing is offered when the driver's rulesets include both a Canadian and a US one. */
    public final boolean canCrossBorder() {
        if (statuses == null) {
            return false;
        }
        boolean canadian = false;
        boolean other = false;
        for (RulesetType ruleset : statuses) {
            if (ruleset.isCanadian()) {
                canadian = true;
            } else {
                other = true;
            }
        }
        return canadian && other;
    }

    /**
     * The driver works under more than one ruleset (the employee rule's international or additional
     * rulesets), so rulesets can be changed, border crossings and cycle changes apply.
     */
    public final boolean hasMultipleRulesets() {
        return statuses != null && statuses.size() > 1;
    }

    /** The odometer reading shown on the driver's inspection, as text; null when unknown. */
    public String odometer;

    /** The user may submit logs from the system menu. */
    public boolean submitLogsEnabled = true;

    /** The user's association with the carrier (1 and 5 hide the fuel purchase item). */
    public CarrierAssociationStatus carrierAssociationStatus = new CarrierAssociationStatus(0);

    public static final class CarrierAssociationStatus extends app.rules.CodedValue {
        public CarrierAssociationStatus(int code) {
            super(code);
        }
    }

    /** Set while the user's duty status change is being entered; cleared when it is saved. */
    public boolean active;

    /** The user's yard-move work is productive (EldSyncHelper starts yard moves only then). */
    public boolean productive = true;

    /** The settings of this user (this session holds them). */
    public final LogSession getUserSettings() {
        return this;
    }

    public final boolean isProductive() {
        return productive;
    }

    /** The driver's device profile: the numeric driver id the ELD (Selralin) knows, -1 when none. */
    public static final class Profile {
        public int driverId = -1;
    }

    public final Profile profile = new Profile();

    /** The time of day the driver's log day starts (the company's daily log start time). */
    public String getLogStartTime() {
        return app.state.SessionState.getInstance().getCompanyConfig().getDailyLogStartTime();
    }
    /** The driver's choice of the tabbed clocks layout (on unless turned off). */
    public boolean tabbedClocks = true;

    public boolean useTabbedClocks() {
        return tabbedClocks;
    }
}
