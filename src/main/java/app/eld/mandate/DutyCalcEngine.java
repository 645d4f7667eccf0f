/*
 * Computes hours-of-service state for the logged-in drivers, turns it into alert timers, and
 * uploads per-driver hours-available summaries. createRulesetCalc builds a rule tracker for a
 * ruleset code, and recalculateLogs replays the stored daily logs through that tracker to produce
 * an HoursOfServiceSummary. The tracker and its summary are cached in SessionState.calcEngine and
 * calcState. recalculateDuty clears that cache, rebuilds it, extends it with the ongoing duty
 * status and, when no explicit ruleset is given, refreshes the duty alert timers. The driving,
 * exempt and rest-break timer methods call recalculateDuty(null) before reading summary bundles.
 * Uploads run on a schedule kept in SessionState.nextSummarySubmitTime and in the static pending
 * and force flags.
 */
package app.eld.mandate;

import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;

import cydanex.RestBreakAlert;
import app.datastore.EmployeeLogService;
import app.hos.rules.Cycle1ResetRule;
import app.hos.rules.Cycle1Rule;
import app.hos.rules.Cycle2ResetRule;
import app.hos.rules.Cycle2Rule;
import app.hos.rules.Cycle2ShortRule;
import app.hos.rules.DrivingLimitRule;
import app.hos.rules.ExtendedCycle1Rule;
import app.hos.rules.ExtendedCycle2Rule;
import app.hours.rules.C3RuleSet;
import app.hours.rules.Cycle7DayRules;
import app.hours.rules.Cycle7DayRulesA;
import app.hours.rules.Cycle8DayRules;
import app.hours.rules.Cycle8DayRulesA8;
import app.hours.rules.Cycle8DayRulesB;
import app.hours.rules.EightHourExemptRuleSet;
import app.hours.rules.EightHourShiftRuleSet;
import app.hours.rules.ExtendedEightHourRuleSet;
import app.hours.rules.ExtendedSevenHourRuleSet;
import app.hours.rules.FL7RuleSet;
import app.hours.rules.Fl7ExtendedRule;
import app.hours.rules.Fl7Rule;
import app.hours.rules.Fl7ShortRule;
import app.hours.rules.Fl8ExtendedRule;
import app.hours.rules.Fl8Rule;
import app.hours.rules.Fl8SubRule;
import app.hours.rules.MP60RuleSet;
import app.hours.rules.MP60SevenHourRuleSet;
import app.hours.rules.MP70RuleSet;
import app.hours.rules.MP70VariantRuleSet;
import app.hours.rules.SevenHourExemptRuleSet;
import app.hours.rules.SevenHourShiftRuleSet;
import app.hours.rules.TexasRules;
import app.hours.rules.U8RuleSet;
import app.hours.rules.UsCycle7DayRules;
import app.hours.rules.VariantRuleSet;
import app.hours.rules.WI7RuleSet;
import app.hours.rules.WI7VariantRuleSet;
import app.hours.rules.WI8AltRuleSet;
import app.hours.rules.WI8RuleSet;
import app.logs.BaseController;
import app.logs.LogSession;
import app.datastore.DriverProfile;
import app.logs.CachedProviderFactory;
import app.logs.StatusChange;
import app.rules.AlertType;
import app.rules.BusEvent;
import app.rules.ExemptLogType;
import app.rules.RulesetType;
import app.state.SettingsGroup;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import client.api.internal.AppSettingsLoader;
import solretix.CanadaDeferralType;
import solretix.CycleType;
import solretix.DutyStatus;
import solretix.HoursOfServiceSummary;
import solretix.HoursTracker;
import solretix.SummaryBundleConverter;
import solretix.LogEvent;
import solretix.LogHeader;
import solretix.OnDutyPeriod;
import solretix.RuleConfig;
import app.rules.EventCode;
import events.EventType;
import ralveto.TexasOilFieldRule;
import ralveto.UsOilFieldRule;
import logging.Logger;

import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.DriverHoursAvailableSummary;
import com.milafen.kmbapi.proxydata.DutySummary;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * The instance fields hold only the upload interval and a rule registry. The calculation itself
 * lives in SessionState, so separate instances share one cached engine and state. That includes
 * the instance that SubmitSummariesTask creates for each upload.
 */
public final class DutyCalcEngine extends BaseController {
    /**
     * When true, the next submitSummariesIfDue submits whatever nextSummarySubmitTime says. It is
     * cleared only once a submission is actually started, so a pending request survives a call
     * made while the network is down. It is static, so every instance sees the same request.
     */
    public static boolean submitPending;
    /**
     * Minutes between scheduled uploads for users who are neither live-status nor live-location
     * users. It is -1 when uploads are disabled.
     */
    public int refreshMinutes;
    public final ComplianceRuleRegistry timerRegistry;
    /**
     * When false, submitSummariesIfDue never submits, forced uploads included, and it leaves
     * submitPending untouched.
     */
    public boolean refreshEnabled;

    public DutyCalcEngine() {
        // This default of 60 minutes is used when the app settings have not been loaded.
        this.refreshMinutes = 60;
        this.timerRegistry = new ComplianceRuleRegistry();

        AppSettingsLoader loader = SessionState.getInstance().getAppSettings();
        // The system setting wins when settings are loaded. For example, an interval of 15
        // schedules an upload every 15 minutes.
        int n = loader.hasSettings() ? ((SettingsGroup) loader.settings).systemSettings.hoursAvailableUpdateInterval : this.refreshMinutes;
        // Any negative interval turns uploads off and is stored as -1. Zero stays enabled: the
        // next submit time then equals the submit time, so every later heartbeat counts as due.
        if (n < 0) {
            this.refreshEnabled = false;
            this.refreshMinutes = -1;
        } else {
            this.refreshEnabled = true;
            this.refreshMinutes = n;
        }
    }

    /**
     * Returns the summary cached by the last recalculation, cast from SessionState's untyped
     * field. It can be null, which updateDrivingTimer and updateRestBreakTimer check for.
     */
    public static HoursOfServiceSummary getCurrentCalcState() {
        return (HoursOfServiceSummary) SessionState.getInstance().calcState;
    }

    /**
     * Maps the numeric bus event to a calculator status, for example 3 to DRV and 4 to ON. Values
     * outside 1 to 5 fall back to OFF, so an unknown status is calculated as off duty.
     */
    public static DutyStatus mapDutyStatus(BusEvent busEvent) {
        switch (busEvent.value) {
            case 1:  return DutyStatus.OFF;
            case 2:  return DutyStatus.SLP;
            case 3:  return DutyStatus.DRV;
            case 4:  return DutyStatus.ON;
            case 5:  return DutyStatus.OFFWLLST;
            default: return DutyStatus.OFF;
        }
    }

    /**
     * Maps the ruleset code to the cycle passed with each status into the tracker. Codes without a
     * case fall to US60Hour. That includes 47, 53, 57 and 58, which createRulesetCalc still gives
     * trackers of their own.
     */
    public static CycleType mapRuleset(RulesetType rulesetType) {
        switch (rulesetType.value) {
            case 22:  return CycleType.Texas;
            case 24:  return CycleType.TexasOilField;
            case 39:  return CycleType.Canada_South_Cycle1;
            case 40:  return CycleType.Canada_South_Cycle2;
            case 41:  return CycleType.Florida_7Day;
            case 42:  return CycleType.Florida_8Day;
            case 43:  return CycleType.Wisconsin_7Day;
            case 44:  return CycleType.Wisconsin_8Day;
            case 48:  return CycleType.USMotionPicture_7Day;
            case 49:  return CycleType.USMotionPicture_8Day;
            case 50:  return CycleType.California_MP_80;
            case 51:  return CycleType.Canada_North_Cycle1;
            case 52:  return CycleType.Canada_North_Cycle2;
            case 54:  return CycleType.US70Hour;
            case 55:  return CycleType.Alaska_7Day;
            case 56:  return CycleType.Alaska_8Day;
            case 59:  return CycleType.USOilField;
            default:  return CycleType.US60Hour;
        }
    }

    /**
     * Builds a new tracker for one ruleset code, configured from the user's flags, two feature
     * flags, and the log of the day containing currentDay. It shares no state with the cached
     * engine. A code with no case throws a RuntimeException, so callers must pass a code the
     * switch handles.
     */
    public static HoursTracker createRulesetCalc(LogSession user, RulesetType rulesetType, Date currentDay) {
        EmployeeLog log = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession()
                .loadLog(user, DateFormats.startOfDay(currentDay));
        // If no log is stored for that day, the session's current log is used instead. That log
        // may belong to another day or may itself be null.
        if (log == null) {
            log = SessionState.getInstance().currentLog;
        }
        // Deferral is allowed only for mandate rulesets whose log carries a deferral marked as
        // deferred. Only the cycle branches (39, 40, 51 and 52) pass it on.
        boolean deferralAllowed = rulesetType.isMandateRuleset() && log != null && log.getDeferral() != null
                && log.getDeferral().isDeferred();
        HoursTracker tracker = null;
        // Both flags are read once per build. The split-sleeper flag feeds both
        // splitSleeperAllowed and flexibleRestBreakAllowed in the branches that set them.
        boolean adverseDrivingEnabled = FeatureController.isFeatureEnabled(3, null);
        boolean splitSleeperEnabled = FeatureController.isFeatureEnabled(6, null);
        ExemptLogType logType;
        // The exempt log type comes from the log when there is one, otherwise from user.cycleRule.
        // The branches for 39, 40, 51, 52, 53 and 54 dereference it, so it must not be null there.
        if (log == null) {
            logType = user.cycleRule;
        } else {
            logType = log.getExemptLogType();
        }
        // The switch dispatches on the raw code, not on mapRuleset's cycle. Each branch makes a
        // fresh RuleConfig, so flags set in one branch never leak into another.
        int code = rulesetType.value;
        switch (code) {
            case 22: {
                RuleConfig config = new RuleConfig();
                // In every branch that sets it, short-haul permission mirrors user.isLocked.
                config.shortHaulAllowed = user.isLocked;
                tracker = new TexasRules(config);
                break;
            }
            case 24: {
                RuleConfig config = new RuleConfig();
                config.shortHaulAllowed = user.isLocked;
                tracker = new TexasOilFieldRule(config);
                break;
            }
            case 39:
                // The null-check pattern makes the second tracker the fallback. For example, code
                // 39 with exempt type 3 builds Cycle1ResetRule, and any other type builds
                // Cycle1Rule. Both get the same deferral flag.
                if (logType.value == 3) {
                    RuleConfig config = new RuleConfig();
                    config.deferralAllowed = deferralAllowed;
                    tracker = new Cycle1ResetRule(config);
                }
                if (tracker == null) {
                    RuleConfig config = new RuleConfig();
                    config.deferralAllowed = deferralAllowed;
                    tracker = new Cycle1Rule(config);
                }
                break;
            case 40:
                // This follows the same pattern as code 39: exempt type 3 selects the short
                // variant, and any other type gets the reset rule.
                if (logType.value == 3) {
                    RuleConfig config = new RuleConfig();
                    config.deferralAllowed = deferralAllowed;
                    tracker = new Cycle2ShortRule(config);
                }
                if (tracker == null) {
                    RuleConfig config = new RuleConfig();
                    config.deferralAllowed = deferralAllowed;
                    tracker = new Cycle2ResetRule(config);
                }
                break;
            case 41: {
                // A settings value of 2 selects the extended tracker with short-haul permission.
                // Any other value gets FL7RuleSet with a default config, so short haul is left at
                // its default.
                if (user.settings.value == 2) {
                    RuleConfig config = new RuleConfig();
                    config.shortHaulAllowed = user.isLocked;
                    tracker = new Fl7ExtendedRule(config);
                    break;
                }
                tracker = new FL7RuleSet(new RuleConfig());
                break;
            }
            case 42: {
                // This mirrors code 41 for the eight-day cycle: a settings value of 2 gives the
                // extended rule, and anything else gives Fl8SubRule with defaults.
                if (user.settings.value == 2) {
                    RuleConfig config = new RuleConfig();
                    config.shortHaulAllowed = user.isLocked;
                    tracker = new Fl8ExtendedRule(config);
                    break;
                }
                tracker = new Fl8SubRule(new RuleConfig());
                break;
            }
            case 43:
                // A settings value of 1 picks the variant, built with mode argument 1. Code 50
                // reuses the same class with argument 0 and short haul enabled.
                tracker = user.settings.value == 1 ? new WI7VariantRuleSet(new RuleConfig(), 1)
                        : new WI7RuleSet(new RuleConfig());
                break;
            case 44:
                tracker = user.settings.value == 1 ? new WI8AltRuleSet(new RuleConfig())
                        : new WI8RuleSet(new RuleConfig());
                break;
            case 47: {
                // A settings value of 1 gets C3RuleSet with defaults. Otherwise the variant is
                // built with mode 0 and short haul from the user.
                if (user.settings.value == 1) {
                    tracker = new C3RuleSet(new RuleConfig());
                    break;
                }
                RuleConfig config = new RuleConfig();
                config.shortHaulAllowed = user.isLocked;
                tracker = new VariantRuleSet(config, 0);
                break;
            }
            case 48: {
                // The motion-picture codes 48 and 49 share one shape: a settings value of 1 gets a
                // plain rule set, and anything else gets a short-haul-aware variant.
                if (user.settings.value == 1) {
                    tracker = new MP60RuleSet(new RuleConfig());
                    break;
                }
                RuleConfig config = new RuleConfig();
                config.shortHaulAllowed = user.isLocked;
                tracker = new MP60SevenHourRuleSet(config);
                break;
            }
            case 49: {
                if (user.settings.value == 1) {
                    tracker = new MP70RuleSet(new RuleConfig());
                    break;
                }
                RuleConfig config = new RuleConfig();
                config.shortHaulAllowed = user.isLocked;
                tracker = new MP70VariantRuleSet(config);
                break;
            }
            case 50: {
                RuleConfig config = new RuleConfig();
                config.shortHaulAllowed = user.isLocked;
                tracker = new WI7VariantRuleSet(config, 0);
                break;
            }
            case 51:
                // The remaining cycle codes use the same exempt-type-3 selection as 39 and 40,
                // again carrying only the deferral flag.
                if (logType.value == 3) {
                    RuleConfig config = new RuleConfig();
                    config.deferralAllowed = deferralAllowed;
                    tracker = new DrivingLimitRule(config);
                }
                if (tracker == null) {
                    RuleConfig config = new RuleConfig();
                    config.deferralAllowed = deferralAllowed;
                    tracker = new ExtendedCycle1Rule(config);
                }
                break;
            case 52:
                if (logType.value == 3) {
                    RuleConfig config = new RuleConfig();
                    config.deferralAllowed = deferralAllowed;
                    tracker = new ExtendedCycle2Rule(config);
                }
                if (tracker == null) {
                    RuleConfig config = new RuleConfig();
                    config.deferralAllowed = deferralAllowed;
                    tracker = new Cycle2Rule(config);
                }
                break;
            // This choice has two levels. A settings value of 1 picks between the shift rule set
            // (exempt type 1) and Fl7ShortRule. Otherwise exempt type 1 or 2 picks an exempt
            // variant, and anything else gets Fl7Rule with the full config. For example, settings
            // 0 with exempt type 2 builds ExtendedSevenHourRuleSet.
            case 53:
                if (user.settings.value == 1) {
                    if (logType.value == 1) {
                        RuleConfig config = new RuleConfig();
                        config.splitSleeperAllowed = splitSleeperEnabled;
                        tracker = new SevenHourShiftRuleSet(config);
                    }
                    if (tracker == null) {
                        tracker = new Fl7ShortRule(new RuleConfig());
                    }
                    break;
                }
                if (logType.value == 1) {
                    RuleConfig config = new RuleConfig();
                    config.shortHaulAllowed = user.isLocked;
                    config.splitSleeperAllowed = splitSleeperEnabled;
                    tracker = new SevenHourExemptRuleSet(config);
                }
                // Exempt types 1 and 2 are mutually exclusive, so at most one of these two blocks
                // assigns, and the fallback below only runs for other types.
                if (logType.value == 2) {
                    RuleConfig config = new RuleConfig();
                    config.shortHaulAllowed = user.isLocked;
                    tracker = new ExtendedSevenHourRuleSet(config);
                }
                if (tracker == null) {
                    RuleConfig config = new RuleConfig();
                    // Only the fallback trackers for 53, 54, 57, 58 and 59 set exemptLogAllowed,
                    // and they take it from user.isDriving.
                    config.exemptLogAllowed = user.isDriving;
                    config.shortHaulAllowed = user.isLocked;
                    config.adverseDrivingAllowed = adverseDrivingEnabled;
                    config.flexibleRestBreakAllowed = splitSleeperEnabled;
                    config.splitSleeperAllowed = splitSleeperEnabled;
                    tracker = new Fl7Rule(config);
                }
                break;
            // This mirrors code 53 with the eight-hour classes. Settings 1 chooses between
            // EightHourShiftRuleSet and Fl8Rule. Otherwise exempt types 1 and 2 pick exempt
            // variants, and Cycle8DayRules is the fully configured fallback.
            case 54:
                if (user.settings.value == 1) {
                    if (logType.value == 1) {
                        RuleConfig config = new RuleConfig();
                        config.splitSleeperAllowed = splitSleeperEnabled;
                        tracker = new EightHourShiftRuleSet(config);
                    }
                    if (tracker == null) {
                        tracker = new Fl8Rule(new RuleConfig());
                    }
                    break;
                }
                if (logType.value == 1) {
                    RuleConfig config = new RuleConfig();
                    config.shortHaulAllowed = user.isLocked;
                    config.splitSleeperAllowed = splitSleeperEnabled;
                    tracker = new EightHourExemptRuleSet(config);
                }
                if (logType.value == 2) {
                    RuleConfig config = new RuleConfig();
                    config.shortHaulAllowed = user.isLocked;
                    tracker = new ExtendedEightHourRuleSet(config);
                }
                if (tracker == null) {
                    RuleConfig config = new RuleConfig();
                    config.exemptLogAllowed = user.isDriving;
                    config.shortHaulAllowed = user.isLocked;
                    config.adverseDrivingAllowed = adverseDrivingEnabled;
                    config.flexibleRestBreakAllowed = splitSleeperEnabled;
                    config.splitSleeperAllowed = splitSleeperEnabled;
                    tracker = new Cycle8DayRules(config);
                }
                break;
            case 55: {
                // Codes 55 and 56 use the same layout: settings 1 gets a defaults-only rule set,
                // and anything else gets short haul and split sleeper from the user and the
                // feature flag.
                if (user.settings.value == 1) {
                    tracker = new Cycle7DayRulesA(new RuleConfig());
                    break;
                }
                RuleConfig config = new RuleConfig();
                config.shortHaulAllowed = user.isLocked;
                config.splitSleeperAllowed = splitSleeperEnabled;
                tracker = new Cycle7DayRules(config);
                break;
            }
            case 56: {
                if (user.settings.value == 1) {
                    tracker = new Cycle8DayRulesA8(new RuleConfig());
                    break;
                }
                RuleConfig config = new RuleConfig();
                config.shortHaulAllowed = user.isLocked;
                config.splitSleeperAllowed = splitSleeperEnabled;
                tracker = new Cycle8DayRulesB(config);
                break;
            }
            // Codes 57 and 58 each build a single fully configured tracker, with no dependence on
            // the settings value or the exempt type.
            case 57: {
                RuleConfig config = new RuleConfig();
                config.shortHaulAllowed = user.isLocked;
                config.adverseDrivingAllowed = adverseDrivingEnabled;
                config.exemptLogAllowed = user.isDriving;
                config.flexibleRestBreakAllowed = splitSleeperEnabled;
                config.splitSleeperAllowed = splitSleeperEnabled;
                tracker = new UsCycle7DayRules(config);
                break;
            }
            case 58: {
                RuleConfig config = new RuleConfig();
                config.shortHaulAllowed = user.isLocked;
                config.adverseDrivingAllowed = adverseDrivingEnabled;
                config.exemptLogAllowed = user.isDriving;
                config.flexibleRestBreakAllowed = splitSleeperEnabled;
                config.splitSleeperAllowed = splitSleeperEnabled;
                tracker = new U8RuleSet(config);
                break;
            }
            // This tracker gets the flexible rest break from the split-sleeper flag but leaves
            // splitSleeperAllowed at its default.
            case 59: {
                RuleConfig config = new RuleConfig();
                config.shortHaulAllowed = user.isLocked;
                config.adverseDrivingAllowed = adverseDrivingEnabled;
                config.exemptLogAllowed = user.isDriving;
                config.flexibleRestBreakAllowed = splitSleeperEnabled;
                tracker = new UsOilFieldRule(config);
                break;
            }
            default:
                // Any other code, for example 0, lands here. submitDriverHoursAvailableSummaries
                // catches the exception, which stops its loop over the remaining users.
                throw new RuntimeException("Unable to determine ruleset");
        }
        return tracker;
    }

    /**
     * Creates a synthetic duty-status-change event. recalculateLogs uses it to fill days that have
     * no recorded events, and the event code is derived from the bus event.
     */
    public static EmployeeLogEldEvent createDutyStatusEvent(Date startTime, BusEvent dutyStatus, RulesetType ruleset) {
        EventCode eventCode = new EventCode(EmployeeLogEldEvent.getEventCodeFromBusEvent(dutyStatus));
        EmployeeLogEldEvent event = new EmployeeLogEldEvent(eventCode, EventType.DutyStatusChange, startTime);
        event.setRuleSet(ruleset);
        return event;
    }

    public final DutySummary getOffDutySummary() {
        new DutySummary();
        // The receiver, getCalcEngine(), is evaluated before the argument. If the cache was empty,
        // it rebuilds and stores calcState before getCurrentCalcState reads it, so the bundle
        // never receives a stale null state. The same ordering applies to every
        // getCalcEngine().bundleX(getCurrentCalcState()) call below.
        return DutySummary.fromBundle(getCalcEngine().bundleRecent24Hour(getCurrentCalcState()));
    }

    /** Set by the clocks screen before forceFinalHosUpload: the next submission goes out whatever the schedule. */
    public static boolean forceUploadRequested;

    /** On the ELD heartbeat: sends the hours-available summaries when they are due. */
    public final void scheduleSummarySubmit() {
        submitSummariesIfDue();
    }

    /** Sends the hours-available summaries now when an upload was requested, else when due. */
    public final void forceFinalHosUpload() {
        // This turns the one-shot request into submitPending and consumes the request. If the
        // network is down, pending stays set and the next heartbeat retries.
        if (forceUploadRequested) {
            submitPending = true;
            forceUploadRequested = false;
        }
        submitSummariesIfDue();
    }

    /**
     * Decides whether an upload is due and, if so, starts it and schedules the next one. For
     * example, with refreshMinutes 60 and a submission at 10:00, a check at 10:30 is not due and a
     * check at 11:00 is due.
     */
    public final void submitSummariesIfDue() {
        Date now = DateFormats.getCurrentTime();
        boolean submit;
        if (!refreshEnabled) {
            submit = false;
        } else {
            if (!submitPending) {
                Object nextSubmit = SessionState.getInstance().nextSummarySubmitTime;
                Date nextSubmitTime;
                if (nextSubmit == null) {
                    nextSubmitTime = null;
                } else {
                    nextSubmitTime = (Date) nextSubmit;
                }
                // An upload is due when no time is scheduled or the scheduled time is not after
                // now. An equal time counts as due.
                submit = !(nextSubmitTime != null && nextSubmitTime.compareTo(now) > 0);
            } else {
                submit = true;
            }
            // Without a network the submission is skipped, and submitPending is not cleared, so a
            // forced upload is kept for a later call.
            if (submit && !getIsNetworkAvailable()) {
                submit = false;
            }
            if (submit) {
                submitPending = false;
            }
        }
        if (submit) {
            // The upload runs on an AsyncTask, and the next time is scheduled at once.
            // SubmitSummariesTask ignores the boolean result, so a failed post still waits for the
            // next interval.
            new SubmitSummariesTask().execute(new Void[0]);
            // Live-status and live-location users are rescheduled in 10 minutes. Everyone else
            // waits refreshMinutes. For example, 60 minutes from 10:00 gives 11:00.
            Date nextSubmitTime = DateFormats.addMinutes(now,
                    !SessionState.getInstance().getCurrentUser().isLiveStatusUser()
                            && !SessionState.getInstance().getCurrentUser().isLiveLocationUser() ? refreshMinutes : 10);
            SessionState.getInstance().nextSummarySubmitTime = nextSubmitTime;
        }
    }

    /**
     * Builds one summary per logged-in user and posts them all as a single JSON array. It returns
     * false only when web services are unavailable with summaries to send, or when the post throws
     * an IOException. An exception while building ends the loop, but summaries already built are
     * still sent.
     */
    public final boolean submitDriverHoursAvailableSummaries() {
        ArrayList<DriverHoursAvailableSummary> summaries = new ArrayList<>();
        try {
            for (LogSession user : getLoggedInUserList()) {
                // This user's ruleset, taken from getCurrentStatus, selects the tracker and fills
                // the rule description.
                RulesetType ruleset = user.getCurrentStatus();
                Date now = DateFormats.now();
                // Each logged-in user gets a freshly built tracker and state of their own; the
                // session's engine and calcState (the current user's) are left as they are.
                HoursTracker tracker = createRulesetCalc(user, ruleset, now);
                HoursOfServiceSummary initialState = recalculateLogs(tracker, user, now);
                HoursOfServiceSummary state = initialState;
                DriverHoursAvailableSummary summary = new DriverHoursAvailableSummary();
                summary.setEmployeeId(user.driver.employeeId);
                // The bundle keys are string resources resolved at runtime. "Allowed" is read as
                // an int, while "used" is a long in milliseconds converted to whole minutes.
                BaseBundle weeklyBundle = tracker.bundleDutyTime(state);
                int summaryAllowed = R.string.summary_allowed;
                summary.setWeeklyAllowed(weeklyBundle.getInt(SessionState.getString(summaryAllowed)));
                int summaryUsed = R.string.summary_used;
                int weeklyUsed = (int) DateFormats.toMinutes(weeklyBundle.getLong(SessionState.getString(summaryUsed)));
                // Used minutes are formatted as days.hours:minutes:00. For example, 1,590 minutes
                // becomes 1 day, then 150 minutes split into 2 hours and 30 minutes, giving
                // "1.02:30:00".
                summary.setWeeklyUsed(String.format("%d.%02d:%02d:00", weeklyUsed / 1440, weeklyUsed % 1440 / 60,
                        weeklyUsed % 1440 % 60));
                BaseBundle dutyBundle = tracker.bundleDutyState(state);
                summary.setDutyAllowed(dutyBundle.getInt(SessionState.getString(summaryAllowed)));
                int dutyUsed = (int) DateFormats.toMinutes(dutyBundle.getLong(SessionState.getString(summaryUsed)));
                summary.setDutyUsed(String.format("%d.%02d:%02d:00", dutyUsed / 1440, dutyUsed % 1440 / 60,
                        dutyUsed % 1440 % 60));
                BaseBundle drivingBundle = tracker.bundleDriveTime(state);
                summary.setDrivingAllowed(drivingBundle.getInt(SessionState.getString(summaryAllowed)));
                int drivingUsed = (int) DateFormats.toMinutes(drivingBundle.getLong(SessionState.getString(summaryUsed)));
                summary.setDrivingUsed(String.format("%d.%02d:%02d:00", drivingUsed / 1440, drivingUsed % 1440 / 60,
                        drivingUsed % 1440 % 60));
                BaseBundle restBreakBundle = tracker.bundleFlags(state);
                // Rest-break fields are filled only when the flags bundle exists and carries a
                // used value. Otherwise they stay unset on the summary.
                if (restBreakBundle != null && restBreakBundle.containsKey(SessionState.getString(summaryUsed))) {
                    summary.setRestBreakAllowed(restBreakBundle.getInt(SessionState.getString(summaryAllowed)));
                    int restBreakUsed = (int) DateFormats.toMinutes(restBreakBundle.getLong(SessionState.getString(summaryUsed)));
                    summary.setRestBreakUsed(String.format("%d.%02d:%02d:00", restBreakUsed / 1440,
                            restBreakUsed % 1440 / 60, restBreakUsed % 1440 % 60));
                }
                summary.setRuleDescription(ruleset.getDescription());
                // Available-as-of is the start of the recent duty period plus its length in
                // milliseconds, so a period starting at 08:00 with a length of 2 hours gives
                // 10:00.
                summary.setAvailableAsOf(new Date(state.recentDutyTimestamp.getTime() + state.recentDutyLength));
                EmployeeLog log = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession().getLogForUser(user);
                // As in createRulesetCalc, the exempt type falls back to user.cycleRule when the
                // user has no current log.
                summary.setExemptLogType(log == null ? user.cycleRule : log.getExemptLogType());
                if (log != null && log.getLastEvent() != null) {
                    EmployeeLogEldEvent event = log.getLastEvent();
                    summary.setLastEventLocation(event.toLocation());
                    summary.setLastEventOdometer(event.getOdometerMiles());
                    summary.setCurrentDutyStatus(event.getBusEvent()); // every summary carries it (DutyStatusEnum)
                }
                // Unit, location description and coordinates are attached only for live users.
                // Coordinates are set only when a last location is known.
                if (user.isLiveStatusUser() || user.isLiveLocationUser()) {
                    summary.setUnitNumber(SessionState.getInstance().eobrConfig == null ? null : SessionState.getInstance().eobrConfig.getTractorNumber());
                    summary.setLocationDescription(SessionState.getInstance().locationDescription);
                    if (SessionState.getInstance().lastLocation != null) {
                        summary.setLatitude(SessionState.getInstance().lastLocation.getGps().getLatitude());
                        summary.setLongitude(SessionState.getInstance().lastLocation.getGps().getLongitude());
                    }
                }
                summaries.add(summary);
            }
        } catch (Exception e) {
            // The failure is logged and the method falls through, so whatever summaries were
            // completed before it are still posted.
            HandleException(e, SessionState.getString(R.string.createsummariestosend));
        }
        if (summaries.size() > 0) {
            // With nothing built, no request is made and the method returns true.
            if (!getIsWebServicesAvailable()) {
                return false;
            }
            RestWebServiceHelper helper = new RestWebServiceHelper();
            try {
                String url = String.format("%s/SubmitDriverHoursAvailableSummaries", helper.baseUrl);
                DriverHoursAvailableSummary[] summaryArray = summaries.toArray(new DriverHoursAvailableSummary[0]);
                helper.post(url, helper.gson.toJson(summaryArray), false);
            } catch (IOException e) {
                ErrorLogger.logError(null, e);
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the current user's hours state at now and extends it with the ongoing duty status.
     * With a null or zero ruleset it also refreshes the duty alert timers from the rebuilt state.
     * Both calcEngine and calcState are replaced on return.
     */
    public final void recalculateDuty(RulesetType rulesetType) {
        RulesetType ruleset = rulesetType;
        LogEntryController logController = new LogEntryController();
        // In review mode with no designated driver log, the method returns before the cache is
        // touched, so the previous engine and state stay in place.
        if (SessionState.getInstance().reviewMode && logController.getDesignatedDriverLog() == null) {
            return;
        }
        SessionState sessionState = SessionState.getInstance();
        DutySummary day2Summary = null;
        // Dropping the cached engine forces the next getCalcEngine call to rebuild it from the
        // stored logs, so edits made since the last calculation are reflected.
        sessionState.calcEngine = null;
        Date now = DateFormats.trimMilliseconds(DateFormats.now());
        Date logDate = EmployeeLogEldUtils.getLogDate(now, getCurrentUser().ruleSet);
        Date currentLogDate = logController.getDesignatedDriverLog().getLogDate();
        // The comparison uses calendar dates only, so different times on the same log day count as
        // the same day.
        boolean sameDay = new LocalDate(logDate).equals(new LocalDate(currentLogDate));
        RulesetType lastRuleset;
        Date statusStartTime;
        BusEvent dutyStatus;
        // On the current log day, the last recorded change supplies the status, its start and its
        // ruleset. On any other day, off duty (BusEvent 1, which mapDutyStatus maps to OFF) from
        // the start of today's log day is assumed, with the log's ruleset.
        if (sameDay) {
            StatusChange lastChange = logController.getLastStatusChange();
            statusStartTime = lastChange.startTime;
            dutyStatus = lastChange.dutyStatus;
            lastRuleset = logController.getLastRuleset();
        } else {
            dutyStatus = new BusEvent(1);
            lastRuleset = logController.getDesignatedDriverLog().getRuleset();
            statusStartTime = logDate;
        }
        // Timers are only refreshed when no explicit ruleset is given
        boolean updateTimers;
        // An explicit non-zero ruleset is used as given and the timers are left untouched. A null
        // or zero value falls back to the last ruleset and refreshes the timers. The timer update
        // methods pass null.
        if (rulesetType != null && rulesetType.value != 0) {
            updateTimers = false;
        } else {
            ruleset = lastRuleset;
            updateTimers = true;
        }
        long startTime;
        long referenceTime;
        // If the status began on an earlier log day, elapsed time counts from the start of today's
        // log day. For example, a status begun at 22:00 on a day starting at 00:00, with now at
        // 03:00, gives 3 hours, not 5.
        if (logDate.compareTo(EmployeeLogEldUtils.getLogDate(statusStartTime, getCurrentUser().ruleSet)) > 0) {
            startTime = now.getTime();
            referenceTime = logDate.getTime();
        } else {
            startTime = now.getTime();
            referenceTime = statusStartTime.getTime();
        }
        long difference = startTime - referenceTime;
        // A status start later than now is clamped to zero elapsed time rather than a negative
        // duration.
        long elapsed = difference < 0L ? 0L : difference;
        if (updateTimers) {
            // When company alerts are off, every duty timer is cleared regardless of status or
            // ruleset.
            if (!SessionState.getInstance().getCompanyConfig().alertsEnabled) {
                clearDutyTimers();
            } else {
                int status = dutyStatus.value;
                // Only statuses 3 and 4 (DRV and ON in mapDutyStatus) on a mandate ruleset keep
                // duty timers running. Any other status or ruleset clears all of them.
                if (status != 3 && status != 4) {
                    clearDutyTimers();
                } else if (!ruleset.isMandateRuleset()) {
                    clearDutyTimers();
                } else {
                    new DutySummary();
                    // The daily-duty figures come from bundleShortHaul. getCalcEngine rebuilds the
                    // engine here, because the cache was cleared above.
                    DutySummary dailyDuty = DutySummary.fromBundle(getCalcEngine().bundleShortHaul(getCurrentCalcState()));
                    if (dailyDuty.getAllowed() > 0) {
                        // When the rule shown by the running StandardDriving timer matches, this
                        // timer is reset instead of started, so one rule isn't counted down by two
                        // timers. The weekly-duty and workshift checks below do the same.
                        if (isStandardDrivingRule(dailyDuty.getRuleName())) {
                            DriverProfile timer = ComplianceRuleRegistry.findRule(AlertType.DailyDuty);
                            if (timer != null) {
                                timer.reset();
                            }
                        } else {
                            startTimer(dailyDuty.getRemaining(), AlertType.DailyDuty, dailyDuty.getRuleName(),
                                    dailyDuty.getRuleDetail());
                        }
                    }
                    DutySummary weeklyDuty = getWeeklyDutySummary();
                    if (weeklyDuty.getAllowed() > 0) {
                        if (isStandardDrivingRule(weeklyDuty.getRuleName())) {
                            DriverProfile timer = ComplianceRuleRegistry.findRule(AlertType.WeeklyDuty);
                            if (timer != null) {
                                timer.reset();
                            }
                        } else {
                            startTimer(weeklyDuty.getRemaining(), AlertType.WeeklyDuty, weeklyDuty.getRuleName(),
                                    weeklyDuty.getRuleDetail());
                        }
                    }
                    // Workshift-elapsed figures come from bundleCanadaDeferral, through
                    // getWorkshiftElapsedSummary.
                    DutySummary workshift = getWorkshiftElapsedSummary();
                    if (workshift.getAllowed() > 0) {
                        if (isStandardDrivingRule(workshift.getRuleName())) {
                            DriverProfile timer = ComplianceRuleRegistry.findRule(AlertType.WorkshiftElapsed);
                            if (timer != null) {
                                timer.reset();
                            }
                        } else {
                            startTimer(workshift.getRemaining(), AlertType.WorkshiftElapsed, workshift.getRuleName(),
                                    workshift.getRuleDetail());
                        }
                    }
                    new DutySummary();
                    // The log-day duty and weekly-elapsed timers below start whenever an allowance
                    // exists, with no StandardDriving comparison.
                    DutySummary logDayDuty = DutySummary.fromBundle(getCalcEngine().bundleSplitSleeper(getCurrentCalcState()));
                    if (logDayDuty.getAllowed() > 0) {
                        startTimer(logDayDuty.getRemaining(), AlertType.LogDayDuty, logDayDuty.getRuleName(),
                                logDayDuty.getRuleDetail());
                    }
                    DutySummary weeklyElapsed = getWeeklyElapsedSummary();
                    if (weeklyElapsed.getAllowed() > 0) {
                        startTimer(weeklyElapsed.getRemaining(), AlertType.WeeklyElapsed, weeklyElapsed.getRuleName(),
                                weeklyElapsed.getRuleDetail());
                    }
                    DutySummary offDuty = getOffDutySummary();
                    // The off-duty deadline timer applies only to Canadian rulesets that still
                    // need off-duty time. Otherwise the else branch clears it.
                    if (offDuty.getRemaining() > 0L && ruleset.isCanadianRuleset()) {
                        // The deadline equals log end minus the off-duty still needed minus now.
                        // For example, a log ending at 24:00 at 20:00 with 2 hours still needed
                        // gives 2 hours, the latest point at which the off-duty time still fits
                        // before the log day ends.
                        long offDutyRemaining = new DateTime(EmployeeLogEldUtils.getLogEndTime(
                                ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime(),
                                getCurrentUser().ruleSet)).toDateTime().getMillis() - offDuty.getRemaining()
                                - ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().getMillis();
                        // A zero or negative result starts no timer. An existing LogDayOffDuty
                        // timer is not cleared on this path.
                        if (offDutyRemaining > 0L) {
                            startTimer(offDutyRemaining, AlertType.LogDayOffDuty, offDuty.getRuleName(),
                                    offDuty.getRuleDetail());
                        }
                        // Day-two deferral figures come from bundleAccumulators, and only when the
                        // current state is in day two of a Canadian deferral.
                        if (getCurrentCalcState().canadaDeferralType == CanadaDeferralType.DayTwo) {
                            new DutySummary();
                            day2Summary = DutySummary.fromBundle(getCalcEngine().bundleAccumulators(getCurrentCalcState()));
                        }
                        // This uses the same log-end arithmetic as the off-duty timer, applied to
                        // the day-two requirement. Without a day-two summary, the day-two timer is
                        // cleared.
                        if (day2Summary != null && ruleset.isCanadianRuleset()) {
                            long day2Remaining = new DateTime(EmployeeLogEldUtils.getLogEndTime(
                                    ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime(),
                                    getCurrentUser().ruleSet)).toDateTime().getMillis() - day2Summary.getRemaining()
                                    - ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().getMillis();
                            if (day2Remaining > 0L) {
                                startTimer(day2Remaining, AlertType.Day2DeferralConsecutiveOffDuty,
                                        day2Summary.getRuleName(), day2Summary.getRuleDetail());
                            }
                        } else {
                            ComplianceRuleRegistry.clearTimer(AlertType.Day2DeferralConsecutiveOffDuty);
                        }
                    } else {
                        // This branch clears only LogDayOffDuty and leaves the day-two timer as it
                        // was.
                        ComplianceRuleRegistry.clearTimer(AlertType.LogDayOffDuty);
                    }
                }
            }
        }
        DutyStatus status = mapDutyStatus(dutyStatus);
        CycleType cycle = mapRuleset(ruleset);
        Object cachedEngine = SessionState.getInstance().calcEngine;
        SummaryBundleConverter engine;
        // The engine is still null here unless the full timer branch rebuilt it through
        // getCalcEngine. In that case it was built with getCurrentStatus's ruleset rather than the
        // local ruleset.
        if (cachedEngine == null) {
            LogSession currentUser = getCurrentUser();
            Date userNow = DateFormats.now();
            HoursTracker tracker = createRulesetCalc(currentUser, ruleset, userNow);
            engine = tracker;
            HoursOfServiceSummary initialState = recalculateLogs(tracker, currentUser, userNow);
            SessionState.getInstance().calcState = initialState;
            SessionState.getInstance().calcEngine = engine;
        } else {
            engine = (SummaryBundleConverter) cachedEngine;
        }
        // The engine produces the summary for the ongoing status from statusStartTime, lasting
        // elapsed milliseconds under the mapped cycle. That summary becomes the cached state in
        // place of the replayed one.
        HoursOfServiceSummary state = engine.createSummary(statusStartTime, status, elapsed, cycle);
        SessionState.getInstance().calcEngine = engine;
        SessionState.getInstance().calcState = state;
    }

    public final DutySummary getWeeklyDutySummary() {
        // The engine is fetched first, so a rebuild has stored calcState before it is read on the
        // next line.
        SummaryBundleConverter engine = getCalcEngine();
        HoursOfServiceSummary state = getCurrentCalcState();
        new DutySummary();
        return DutySummary.fromBundle(engine.bundleDutyTime(state));
    }

    /**
     * Weekly-elapsed figures come from bundleResetAmounts.
     */
    public final DutySummary getWeeklyElapsedSummary() {
        new DutySummary();
        return DutySummary.fromBundle(getCalcEngine().bundleResetAmounts(getCurrentCalcState()));
    }

    /**
     * Workshift-elapsed figures come from bundleCanadaDeferral.
     */
    public final DutySummary getWorkshiftElapsedSummary() {
        new DutySummary();
        return DutySummary.fromBundle(getCalcEngine().bundleCanadaDeferral(getCurrentCalcState()));
    }

    /**
     * Clears the seven timers that recalculateDuty manages. The StandardDriving, ExemptDuty and
     * RestBreak timers are left for their own update methods.
     */
    public final void clearDutyTimers() {
        ComplianceRuleRegistry.clearTimer(AlertType.DailyDuty);
        ComplianceRuleRegistry.clearTimer(AlertType.LogDayDuty);
        ComplianceRuleRegistry.clearTimer(AlertType.WorkshiftElapsed);
        ComplianceRuleRegistry.clearTimer(AlertType.WeeklyDuty);
        ComplianceRuleRegistry.clearTimer(AlertType.WeeklyElapsed);
        ComplianceRuleRegistry.clearTimer(AlertType.LogDayOffDuty);
        ComplianceRuleRegistry.clearTimer(AlertType.Day2DeferralConsecutiveOffDuty);
    }

    /**
     * Returns the cached engine or builds one lazily. A build uses the current user's
     * getCurrentStatus ruleset at now, replays the logs, and stores both the engine and its fresh
     * state. A build therefore also overwrites calcState.
     */
    public final SummaryBundleConverter getCalcEngine() {
        Object cachedEngine = SessionState.getInstance().calcEngine;
        SummaryBundleConverter engine;
        if (cachedEngine == null) {
            LogSession currentUser = getCurrentUser();
            RulesetType ruleset = getCurrentUser().getCurrentStatus();
            Date now = DateFormats.now();
            HoursTracker tracker = createRulesetCalc(currentUser, ruleset, now);
            engine = tracker;
            HoursOfServiceSummary initialState = recalculateLogs(tracker, currentUser, now);
            SessionState.getInstance().calcState = initialState;
            SessionState.getInstance().calcEngine = engine;
        } else {
            engine = (SummaryBundleConverter) cachedEngine;
        }
        return engine;
    }

    /**
     * Finds the current stretch of non-off-duty time by walking duty events newest-first, back to
     * the start of the day three days ago. onDuty comes from the newest event, and startTime is
     * the earliest event before the first off-duty event. For example, OFF 06:00, ON 08:00, DRV
     * 09:00 gives onDuty true and a start of 08:00. An exception returns null.
     */
    public final OnDutyPeriod getOnDutyPeriod() {
        try {
            OnDutyPeriod period = new OnDutyPeriod();
            Date now = DateFormats.now();
            Date earliestDate = DateFormats.startOfDay(DateFormats.addDays(now, -3));
            Date logDate = EmployeeLogEldUtils.getLogDate(now, getCurrentUser().ruleSet);
            EmployeeLogService logService = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();
            EmployeeLog log = null;
            boolean searching = true;
            boolean firstEvent = true;
            // Walk back through the logs until an event that ends the period is found
            for (; searching && logDate.compareTo(earliestDate) >= 0; logDate = DateFormats.addDays(logDate, -1)) {
                log = logService.loadLog(getCurrentUser(), logDate);
                if (log != null) {
                    List<EmployeeLogEldEvent> events = log.getDutyStatusEvents();
                    for (int index = events.size() - 1; searching && index >= 0; index--) {
                        BusEvent status = events.get(index).getBusEvent();
                        if (firstEvent) {
                            // If the newest event is off duty, the search stops on that same event
                            // and startTime stays unset.
                            period.onDuty = status.isOnDuty();
                            firstEvent = false;
                        }
                        if (status.isOffDuty()) {
                            searching = false;
                        } else {
                            period.startTime = events.get(index).getEventDateTime();
                        }
                    }
                }
            }
            // With no events in the window, the driver is treated as on duty. The start is
            // earliestDate when the final day loaded had no log. Otherwise it is logDate, which
            // the loop has already moved one day before that final day.
            if (firstEvent) {
                period.onDuty = true;
                if (log == null) {
                    period.startTime = earliestDate;
                } else {
                    period.startTime = logDate;
                }
            }
            return period;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The off-duty break the driver is in: valid only when the newest duty status is off duty, with
     * the start of the unbroken off-duty run that ends in it (searched back to the start of the day
     * three days before now, like getOnDutyPeriod).
     */
    public final LogEvent getOffDutyBreakWindow() {
        try {
            LogEvent window = new LogEvent();
            Date now = DateFormats.now();
            Date earliestDate = DateFormats.startOfDay(DateFormats.addDays(now, -3));
            Date logDate = EmployeeLogEldUtils.getLogDate(now, getCurrentUser().ruleSet);
            EmployeeLogService logService = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();
            boolean searching = true;
            boolean firstEvent = true;
            // Newest-first, the timestamp moves back with each off-duty event and stops at the
            // first event that is not off duty. For example, DRV 14:00 then OFF 18:00 gives a
            // valid window starting at 18:00.
            for (; searching && logDate.compareTo(earliestDate) >= 0; logDate = DateFormats.addDays(logDate, -1)) {
                EmployeeLog log = logService.loadLog(getCurrentUser(), logDate);
                if (log != null) {
                    List<EmployeeLogEldEvent> events = log.getDutyStatusEvents();
                    for (int index = events.size() - 1; searching && index >= 0; index--) {
                        boolean offDuty = events.get(index).getBusEvent().isOffDuty();
                        if (firstEvent) {
                            // A newest event that is not off duty marks the window invalid and
                            // ends the search, with no timestamp set. An exception anywhere
                            // returns null.
                            window.isValid = offDuty;
                            firstEvent = false;
                        }
                        if (offDuty) {
                            window.timestamp = events.get(index).getEventDateTime();
                        } else {
                            searching = false;
                        }
                    }
                }
            }
            return window;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Refreshes the StandardDriving timer from the sleeper bundle after a full recalculation. That
     * recalculation also refreshes the duty timers, since it passes a null ruleset. Designated
     * drivers whose log mode code is 1 are skipped.
     */
    public final void updateDrivingTimer() {
        if (getCurrentDesignatedDriver().logMode.code == 1) {
            return;
        }
        DriverProfile timer = ComplianceRuleRegistry.findRule(AlertType.StandardDriving);
        Date expiration = null;
        recalculateDuty(null);
        // This call makes sure an engine and state exist before the null check, even when
        // recalculateDuty returned early in review mode.
        getCalcEngine();
        if (getCurrentCalcState() != null) {
            DutySummary summary = DutySummary.fromBundle(getCalcEngine().bundleSleeper(getCurrentCalcState()));
            long remaining = summary.getRemaining();
            SessionState.getInstance().getCurrentUser().drivingAlerts.clear();
            Date now = DateFormats.getCurrentTime();
            // The deadline is now plus the remaining milliseconds. For example, 2 h 30 min
            // remaining at 10:00 gives 12:30.
            expiration = new Date(now.getTime() + remaining);
            timer.updateLevel(remaining);
            timer.setRegDescription(summary.getRuleName());
            timer.setDetail(summary.getRuleDetail());
        }
        // Without a calculated state, the deadline is cleared to null.
        timer.setDeadline(expiration);
        // On logs whose exempt type is 2, the exempt timer mirrors the driving deadline and level,
        // with its own rule name from the exempt summary.
        if (SessionState.getInstance().currentLog.getExemptLogType().value == 2) {
            DriverProfile exemptTimer = ComplianceRuleRegistry.findRule(AlertType.ExemptDuty);
            exemptTimer.setDeadline(expiration);
            exemptTimer.setLevel(timer.getLevel());
            exemptTimer.setRegDescription(getExemptSummary().getRuleName());
        }
        DriverProfile exemptTimer = ComplianceRuleRegistry.findRule(AlertType.ExemptDuty);
        // When the exempt timer ends at exactly the driving deadline, the driving timer is reset,
        // so only the exempt alert counts down.
        if (exemptTimer.getDeadline() != null && expiration != null && exemptTimer.getDeadline().compareTo(expiration) == 0) {
            timer.reset();
        }
    }

    /**
     * Sets the ExemptDuty timer to now plus the remaining time from the exempt summary. It runs
     * only for exempt designated logs, and not for log mode code 1.
     */
    public final void updateExemptDutyTimer() {
        if (getCurrentDesignatedDriver().logMode.code == 1) {
            return;
        }
        if (SessionState.getInstance().designatedDriverLog.isExemptLog() == false) {
            return;
        }
        recalculateDuty(null);
        DutySummary summary = getExemptSummary();
        long remaining = summary.getRemaining();
        Date now = DateFormats.getCurrentTime();
        Date expiration = new Date(now.getTime() + remaining);
        DriverProfile timer = ComplianceRuleRegistry.findRule(AlertType.ExemptDuty);
        timer.setDeadline(expiration);
        timer.updateLevel(remaining);
        timer.setRegDescription(summary.getRuleName());
    }

    /**
     * Starts an alert that expires duration milliseconds from now, for example 5,400,000 ms at
     * 14:00 giving 15:30. An alert type missing from the registry is ignored.
     */
    public final void startTimer(long duration, AlertType alertType, String ruleName, String ruleDetail) {
        DriverProfile timer = ComplianceRuleRegistry.findRule(alertType);
        if (timer != null) {
            Date now = DateFormats.getCurrentTime();
            timer.setDeadline(new Date(now.getTime() + duration));
            timer.updateLevel(duration);
            timer.setRegDescription(ruleName);
            timer.setDetail(ruleDetail);
        }
    }

    /**
     * Refreshes the RestBreak timer. It is skipped for log mode code 1, for logs exempt from the
     * 30-minute break, and when getRestBreakSummary returns null.
     */
    public final void updateRestBreakTimer() {
        if (getCurrentDesignatedDriver().logMode.code == 1) {
            return;
        }
        if (SessionState.getInstance().designatedDriverLog.isExemptFrom30MinBreakRequirement()) {
            return;
        }
        DutySummary summary = getRestBreakSummary();
        if (summary == null) {
            return;
        }
        // Used and remaining are read from the state cached before the recalculation below. A
        // break requirement exists when either value is non-zero.
        long used = summary.getUsed();
        long remaining = summary.getRemaining();
        boolean hasRestBreak = used != 0L || remaining != 0L;
        DriverProfile timer = ComplianceRuleRegistry.findRule(AlertType.RestBreak);
        Date expiration = null;
        recalculateDuty(null);
        getCalcEngine();
        if (getCurrentCalcState() != null && hasRestBreak) {
            // After the recalculation, the deadline comes from the engine's duty-time
            // milliseconds. The cast assumes the engine is an HoursTracker, which holds for
            // engines built by createRulesetCalc.
            long breakRemaining = getCalcEngine().getDutyTimeMillis(getCurrentCalcState());
            Date now = DateFormats.getCurrentTime();
            expiration = new Date(now.getTime() + breakRemaining);
            // The provision mirrors the tracker's flexible-rest-break setting. createRulesetCalc
            // sets that setting from the split-sleeper feature flag.
            boolean flexibleRestBreak = ((HoursTracker) getCalcEngine()).settings.flexibleRestBreakAllowed;
            if (timer instanceof RestBreakAlert) {
                ((RestBreakAlert) timer).twentyTwentyProvision = flexibleRestBreak;
            }
            timer.updateLevel(breakRemaining);
        }
        // Without a break requirement or a state, the deadline is cleared while the rule name is
        // still updated.
        timer.setDeadline(expiration);
        timer.setRegDescription(summary.getRuleName());
    }

    /**
     * Returns true only when the StandardDriving timer exists, has a deadline, and shows exactly
     * this rule name. A null name returns false.
     */
    public final boolean isStandardDrivingRule(String ruleName) {
        DriverProfile timer = ComplianceRuleRegistry.findRule(AlertType.StandardDriving);
        return timer != null && timer.getDeadline() != null && timer.getRegDescription() != null && ruleName != null
                && timer.getRegDescription().equals(ruleName);
    }

    /**
     * Exempt figures come from bundleDutyState, the same bundle that fills the uploaded duty
     * allowed and used values.
     */
    public final DutySummary getExemptSummary() {
        new DutySummary();
        return DutySummary.fromBundle(getCalcEngine().bundleDutyState(getCurrentCalcState()));
    }

    /**
     * Returns null when the designated log is exempt from the 30-minute break, or when there is no
     * log and the driver is ELD-enabled. Otherwise the figures come from bundleFlags.
     */
    public final DutySummary getRestBreakSummary() {
        EmployeeLog log = new LogEntryController().getDesignatedDriverLog();
        if (log != null) {
            if (log.isExemptFrom30MinBreakRequirement()) {
                return null;
            }
        } else if (getCurrentDesignatedDriver().isEldEnabled) {
            return null;
        }
        return DutySummary.fromBundle(getCalcEngine().bundleFlags(getCurrentCalcState()));
    }

    /**
     * Cycle figures come from bundleDriveTime, the same bundle that fills the uploaded driving
     * values.
     */
    public final DutySummary getCycleSummary() {
        new DutySummary();
        return DutySummary.fromBundle(getCalcEngine().bundleDriveTime(getCurrentCalcState()));
    }

    /**
     * Replays each log day from the tracker's start date through now into the tracker and returns
     * the state from the last log processed. Missing days after the last stored log are filled
     * with synthetic logs that carry the previous status forward. Only the last event of today's
     * log is treated as still open. For today's log, the tracker's short-haul and weekly-reset
     * results are written back.
     */
    public final HoursOfServiceSummary recalculateLogs(HoursTracker tracker, LogSession user, Date now) {
        Date endTime = now;
        Date startingLogDate = tracker.getNextDate(now);
        Date lastLogDate = EmployeeLogEldUtils.getLogDate(now, user.ruleSet);
        Logger.debug("InitializeCalcEngine",
                String.format("now: %s startingLogDate: %s endingLogDate: %s lastLogDate: %s", now, startingLogDate,
                        lastLogDate, lastLogDate));
        EmployeeLogService logService = ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession();
        // The search walks back from today to the most recent day with a stored log, going no
        // earlier than the starting date. If none is found, the loop ends one day before the
        // starting date with hasLog false.
        boolean hasLog = logService.loadLog(user, lastLogDate) != null;
        Date lastExistingLogDate;
        // Walk back to the most recent day that has a log
        for (lastExistingLogDate = lastLogDate; !hasLog && lastExistingLogDate.compareTo(startingLogDate) >= 0;
                lastExistingLogDate = DateFormats.addDays(lastExistingLogDate, -1),
                hasLog = logService.loadLog(user, lastExistingLogDate) != null) {
        }
        BusEvent lastDutyStatus;
        if (hasLog) {
            List<EmployeeLogEldEvent> statusEvents = logService.loadLog(user, lastExistingLogDate).getDutyStatusEvents();
            // A stored log with no status events yields a null status, so the gap days after it
            // get no synthetic event.
            if (statusEvents != null && statusEvents.size() > 0) {
                lastDutyStatus = statusEvents.get(statusEvents.size() - 1).getBusEvent();
            } else {
                lastDutyStatus = null;
            }
        } else {
            // With no stored log in range, the driver is assumed off duty (BusEvent 1).
            lastDutyStatus = new BusEvent(1);
        }
        Logger.debug("InitializeCalcEngine", String.format("lastDutyStatus: %s", lastDutyStatus));
        Date logDate = EmployeeLogEldUtils.getLogDate(startingLogDate, user.ruleSet);
        Logger.debug("InitializeCalcEngine", String.format("logDate: %s", logDate));
        // This date is handed only to the first processed log's header and then cleared.
        Date previousWeeklyResetDate = logService.adjustDate(startingLogDate);
        Logger.debug("InitializeCalcEngine", String.format("previousWeeklyResetDate: %s", previousWeeklyResetDate));
        HoursOfServiceSummary state = null;
        boolean firstLog = true;
        // Days advance one at a time until the log date passes now.
        while (logDate.compareTo(now) <= 0) {
            EmployeeLog log = logService.loadLog(user, logDate);
            // Missing days after the last stored log become empty logs, each with one event at the
            // log start carrying the previous status. Missing days before it are skipped entirely.
            if (log == null && logDate.compareTo(lastExistingLogDate) > 0) {
                log = EmployeeLogEldUtils.createEmptyLog(user, null, logDate);
                if (lastDutyStatus != null) {
                    log.addEvent(createDutyStatusEvent(log.getLogDate(), lastDutyStatus, user.getCurrentStatus()));
                }
            }
            if (log != null) {
                // A log ends where the next log day begins.
                Date logEndTimestamp = DateFormats.addDays(EmployeeLogEldUtils.getLogDate(log.getLogDate(),
                        user.ruleSet), 1);
                Logger.debug("InitializeCalcEngine", String.format("empLogEndTimestamp1: %s", logEndTimestamp));
                Date employeeLogDate = log.getLogDate();
                boolean isLastLog = new LocalDate(employeeLogDate).equals(new LocalDate(lastLogDate));
                // Today's log runs only up to now. Earlier logs run to their full end and are
                // marked historical.
                Date logEndTime = isLastLog ? endTime : logEndTimestamp;
                boolean isHistorical = !isLastLog;
                CanadaDeferralType noDeferral = CanadaDeferralType.None;
                // A deferral value of 1 maps to DayOne and 2 to DayTwo. Anything else is None.
                CanadaDeferralType deferralDay = log.getCanadaDeferralType().value == 1 ? CanadaDeferralType.DayOne : noDeferral;
                if (log.getCanadaDeferralType().value == 2) {
                    deferralDay = CanadaDeferralType.DayTwo;
                }
                // The deferral status and minutes default to None's ordinal and 0 unless the log
                // has a deferral record.
                Integer deferralType = noDeferral.ordinal();
                Integer deferredMinutes = 0;
                if (log.getDeferral() != null) {
                    deferralType = log.getDeferral().getOffDutyTimeDeferralStatus();
                    deferredMinutes = log.getDeferral().getOffDutyTimeDeferred();
                }
                Date logStartTime = EmployeeLogEldUtils.getLogDate(log.getLogDate(), user.ruleSet);
                LogHeader header = new LogHeader(logStartTime, !isHistorical, log.isExemptLog(),
                        log.isShortHaulExceptionUsed(), deferralDay, log.getWeeklyResetStartTimestamp(),
                        log.hasReturnedToLocation(), log.isWeeklyResetUsed(), log.isWeeklyResetUsedOverridden(),
                        log.isOperatesSpecificVehiclesForOilfield(), log.getExemptLogType(),
                        log.isNonCDLShortHaulExceptionUsed(), deferralType, deferredMinutes);
                if (firstLog) {
                    header.firstLogOfPeriod = true;
                    header.previousWeeklyResetDate = previousWeeklyResetDate;
                }
                // The header must be installed before this log's events are fed, so the tracker
                // applies them with this day's flags.
                tracker.setListener(header);
                List<EmployeeLogEldEvent> logEvents = log.getDutyStatusEvents();
                List<EmployeeLogEldEvent> events;
                // A log with no status events is given synthetic ones. Those come from its
                // additional hours when driving plus on-duty is positive; otherwise a single
                // off-duty event at the log start carries the log's ruleset.
                if (logEvents.size() == 0) {
                    if (log.getAdditionalHours() != null && log.getAdditionalHours().getDrivingHours() + log.getAdditionalHours().getOnDutyHours() > 0.0) {
                        // Build duty status events from the additional hours entered for the log
                        EmployeeLogEldEventAdditionalHours hours = log.getAdditionalHours();
                        Date hoursStart = new Date();
                        new Date();
                        ArrayList<EmployeeLogEldEvent> generatedEvents = new ArrayList<>();
                        double onDutyHours = hours.getOnDutyHours();
                        // The hours block is (driving + on-duty) × 3,600,000 ms and is placed to
                        // end at the shift end. If that would begin before the shift start, it is
                        // moved to start there instead. For example, a 06:00–18:00 shift with 3 h
                        // driving and 2 h on duty gives a block from 13:00 to 18:00.
                        long hoursDuration = (long) ((hours.getDrivingHours() + onDutyHours) * 3600000L);
                        hoursStart.setTime(hours.getEndingWorkShiftDateTime().getTime() - hoursDuration);
                        Date hoursEnd = hours.getEndingWorkShiftDateTime();
                        if (hoursStart.compareTo(hours.getBeginningWorkShiftDateTime()) < 0) {
                            hoursStart = hours.getBeginningWorkShiftDateTime();
                            hoursEnd.setTime(hoursStart.getTime() + hoursDuration);
                        }
                        // When the block starts after the shift begins, the gap before it is
                        // logged as off duty from the shift start. In the example, that is OFF at
                        // 06:00.
                        if (hoursStart.compareTo(hours.getBeginningWorkShiftDateTime()) > 0) {
                            generatedEvents.add(createDutyStatusEvent(hours.getBeginningWorkShiftDateTime(), new BusEvent(1),
                                    new RulesetType(hours.getRuleSet().intValue())));
                        }
                        // With type 1, driving comes first and on duty follows after the driving
                        // hours: DRV 13:00, then ON 16:00 in the example. Any other type logs the
                        // whole block as on duty.
                        if (hours.getAdditionalHoursType().intValue() == 1) {
                            if (hours.getDrivingHours() > 0.0) {
                                generatedEvents.add(createDutyStatusEvent(hoursStart, new BusEvent(3),
                                        new RulesetType(hours.getRuleSet().intValue())));
                            }
                            if (hours.getOnDutyHours() > 0.0) {
                                Date onDutyStart = new Date();
                                onDutyStart.setTime(hoursStart.getTime() + (long) (hours.getDrivingHours() * 3.6E06));
                                generatedEvents.add(createDutyStatusEvent(onDutyStart, new BusEvent(4),
                                        new RulesetType(hours.getRuleSet().intValue())));
                            }
                        } else {
                            generatedEvents.add(createDutyStatusEvent(hoursStart, new BusEvent(4),
                                    new RulesetType(hours.getRuleSet().intValue())));
                        }
                        // The block closes with off duty at its end, 18:00 in the example.
                        generatedEvents.add(createDutyStatusEvent(hoursEnd, new BusEvent(1),
                                new RulesetType(hours.getRuleSet().intValue())));
                        events = generatedEvents;
                    } else {
                        RulesetType logRuleset = log.getRuleset();
                        ArrayList<EmployeeLogEldEvent> generatedEvents = new ArrayList<>();
                        generatedEvents.add(createDutyStatusEvent(logStartTime, new BusEvent(1), logRuleset));
                        events = generatedEvents;
                    }
                } else {
                    events = logEvents;
                }
                // The state is reset for each log. A log whose events all have zero duration
                // therefore returns null even if earlier logs produced a state.
                state = null;
                boolean isLastEvent = false;
                int index = 0;
                // Each event lasts until the next one, and the last event lasts until the log's
                // end time. For example, ON 08:00 and DRV 10:00 on a log ending 24:00 give 2 h and
                // 14 h.
                while (index < events.size()) {
                    EmployeeLogEldEvent event = events.get(index);
                    index++;
                    long duration;
                    if (index < events.size()) {
                        duration = events.get(index).getEventDateTime().getTime() - event.getEventDateTime().getTime();
                    } else {
                        duration = logEndTime.getTime() - event.getEventDateTime().getTime();
                        isLastEvent = true;
                    }
                    DutyStatus status = mapDutyStatus(event.getBusEvent());
                    CycleType cycle = mapRuleset(event.getRuleSet());
                    // Zero-length events, such as two events with the same timestamp, are not fed
                    // to the tracker.
                    if (duration != 0L) {
                        // Only the final event of today's log goes through createSummary as the
                        // open status. Every other event is applied as completed time.
                        if (!isHistorical && isLastEvent) {
                            state = tracker.createSummary(event.getEventDateTime(), status, duration, cycle);
                        } else {
                            state = tracker.applyStatus(event.getEventDateTime(), status, duration, cycle);
                        }
                    }
                }
                // For today's log only, the tracker's short-haul and weekly-reset results are
                // compared with the log and written back on any difference.
                if (logDate.equals(lastLogDate)) {
                    Bundle bundle = tracker.bundleLogDate(logDate);
                    boolean shortHaulUsed = bundle.getBoolean(SessionState.getString(R.string.shorthaulexception_used), false);
                    long weeklyResetStart = bundle.getLong(SessionState.getString(R.string.weeklyResetStartTimestamp), 0L);
                    Date weeklyResetStartDate;
                    if (weeklyResetStart > 0L) {
                        weeklyResetStartDate = new Date(weeklyResetStart);
                    } else {
                        weeklyResetStartDate = null;
                    }
                    long logWeeklyResetStart = 0L;
                    if (log.getWeeklyResetStartTimestamp() != null) {
                        logWeeklyResetStart = log.getWeeklyResetStartTimestamp().getTime();
                    }
                    boolean weeklyResetUsed = bundle.getBoolean(SessionState.getString(R.string.isweeklyresetused), false);
                    if (log.isShortHaulExceptionUsed() != shortHaulUsed || logWeeklyResetStart != weeklyResetStart
                            || log.isWeeklyResetUsed() != weeklyResetUsed) {
                        log.setShortHaulExceptionUsed(shortHaulUsed);
                        Date earliestResetDate = DateFormats.addDays(log.getLogDate(), -2);
                        // A weekly reset start is accepted only when it is null or no earlier than
                        // two days before the log date. A null start clears the timestamp and
                        // leaves the used flags as they were. A non-null start also sets the used
                        // flag and clears the override.
                        if (weeklyResetStartDate == null || weeklyResetStartDate.compareTo(earliestResetDate) >= 0) {
                            log.setWeeklyResetStartTimestamp(weeklyResetStartDate);
                            if (weeklyResetStartDate != null) {
                                log.setWeeklyResetUsed(weeklyResetUsed);
                                log.setWeeklyResetUsedOverridden(false);
                            }
                        }
                        // The log is persisted only outside review mode and outside a
                        // recalculation pass. The in-memory copies below are updated either way.
                        if (!SessionState.getInstance().reviewMode && !SessionState.getInstance().recalculating) {
                            logService.saveLog(log);
                        }
                        // The current user's and the designated driver's in-memory logs get the
                        // same values, so they match the log just updated.
                        LogEntryController logController = new LogEntryController();
                        if (logController.isCurrentUser(user)) {
                            EmployeeLog userLog = logController.getCurrentEmployeeLog();
                            userLog.setShortHaulExceptionUsed(log.isShortHaulExceptionUsed());
                            userLog.setWeeklyResetStartTimestamp(log.getWeeklyResetStartTimestamp());
                            userLog.setWeeklyResetUsed(log.isWeeklyResetUsed());
                            userLog.setWeeklyResetUsedOverridden(log.isWeeklyResetUsedOverridden());
                        }
                        if (logController.isCurrentDesignatedDriver(user)) {
                            EmployeeLog driverLog = logController.getDesignatedDriverLog();
                            driverLog.setShortHaulExceptionUsed(log.isShortHaulExceptionUsed());
                            driverLog.setWeeklyResetStartTimestamp(log.getWeeklyResetStartTimestamp());
                            driverLog.setWeeklyResetUsed(log.isWeeklyResetUsed());
                            driverLog.setWeeklyResetUsedOverridden(log.isWeeklyResetUsedOverridden());
                        }
                    }
                }
                EmployeeLogEldEvent lastEvent = log.getLastEvent();
                if (lastEvent != null) {
                    // The last status is carried forward into any synthetic days that follow.
                    lastDutyStatus = lastEvent.getBusEvent();
                }
                previousWeeklyResetDate = null;
                firstLog = false;
            }
            logDate = DateFormats.addDays(logDate, 1);
            endTime = now;
        }
        return state;
    }

    /**
     * Runs the upload on a background thread with a new engine instance. That instance still
     * shares the SessionState cache, and the boolean result is discarded.
     */
    public static final class SubmitSummariesTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {
            new DutyCalcEngine().submitDriverHoursAvailableSummaries();
            return null;
        }
    }
}
