/*
 * Loads a driver's EmployeeRule, copies it into a LogSession, and fills the session's current,
 * previous and next status from stored ELD events. It also decides whether a rule change forces an
 * automatic logout. loadEmployeeRule queries the rule by the session driver's employee id.
 * applyRuleToState copies that rule or, when it is null, writes fixed defaults. applyDutyEvents
 * and applyRuleToState share the session's current status: the rule branch of applyRuleToState
 * sets it only while it is still null, so a status already taken from the last event is kept.
 * checkRuleChange only ever sets isAutoLogout to true, never back to false.
 */
package app.eld.mandate;

import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeRule;

import java.util.ArrayList;
import java.util.Date;

import app.data.compliance.EmployeeLogDataProxy;
import app.data.compliance.EmployeeLogFacade;
import app.data.dao.EmployeeRuleQuery;
import app.data.dao.EventQuery;
import app.logs.BaseController;
import app.logs.LogSession;
import app.playcore.ipc.ErrorCodeMapper;
import app.rules.DataProfile;
import app.rules.DriverType;
import app.rules.ExemptLogType;
import app.rules.ExemptionRule;
import app.rules.RulesetType;
import app.rules.StatusPolicy;
import app.rules.TimeZoneHolder;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

public final class EmployeeRuleHelper
        extends BaseController
{
    public static void applyDutyEvents(LogSession session)
    {
        EmployeeLogFacade employeeLogFacade = EmployeeLogFacade.getInstance(session);

        EventQuery dataProxy = new EventQuery(
                employeeLogFacade.context,
                employeeLogFacade.context.ruleSet.getTimeZone());
        // The cut-off is one day after the device clock's current date, so events dated today are
        // included when looking for the last event.
        Date tomorrow = DateFormats.addDays(
                ((DeviceTimeKeeper)
                        DeviceTimeKeeper.getInstance()
                ).currentDate(), 1);
        ArrayList<RulesetType> paramsList = new ArrayList<>();

        EmployeeLogEldEvent lastEvent = dataProxy.getLastEventBefore(employeeLogFacade.context.driver.employeeId, tomorrow, paramsList);
        // Neither a missing event nor an event whose ruleset code is 0 replaces the current
        // status.
        if ((lastEvent != null) && (lastEvent.getRuleSet().code != 0)) {
            session.setCurrentStatus(lastEvent.getRuleSet());
        }

        // Previous and next status are filled only for a complete log, and each falls back to a
        // fixed RulesetType when the facade has no matching event.
        if (session.isCompleteLog()) {
            EmployeeLogEldEvent diagnosticEvent = employeeLogFacade.getDiagnosticEvent();
            if (diagnosticEvent != null) {
                session.setPreviousStatus(diagnosticEvent.getRuleSet());
            } else {
                session.setPreviousStatus(new RulesetType(54));
            }
            EmployeeLogEldEvent nextEvent = employeeLogFacade.getDutyChangeEvent();
            if (nextEvent != null) {
                session.nextStatus = nextEvent.getRuleSet();
            } else {
                session.nextStatus = new RulesetType(39);
            }
        }
    }

    /**
     * The result can go straight to applyRuleToState, which also accepts null and then applies
     * defaults.
     */
    public static EmployeeRule loadEmployeeRule(LogSession sessionState)
    {
        EmployeeLogDataProxy<EmployeeRule> store = new EmployeeRuleQuery(sessionState);

        String[] searchParms = { sessionState.driver.employeeId };

        EmployeeRule currentRule = store.queryItem(EmployeeRuleQuery.selectByEmployeeIdQuery, searchParms);

        return currentRule;
    }

    /**
     * Each session field receives exactly the rule getter on its line, and these pairings exist
     * only here, so both sides must be kept in step when either changes.
     */
    public static void applyRuleToState(LogSession session, EmployeeRule rule)
    {
        if (rule != null)
        {
            session.settings = rule.getDriverType();

            session.ruleSet = rule.getHomeTerminalTimeZone();
            session.isLocked = rule.getIsShortHaulException();
            session.isDirty = rule.getIs34HourResetAllowed();
            session.tolerance = rule.getDrivingStartDistanceMiles();
            session.bufferMinutes = rule.getDrivingStopTimeMinutes();

            // Both branches set the same StatusPolicy.
            session.policy = new StatusPolicy(2);

            session.isOffDutyAllowed = rule.getIsHaulingExplosivesAllowed();
            session.isPersonalUse = rule.getIsHaulingExplosivesDefault();
            session.usesGps = rule.getIsOperatesSpecificVehiclesForOilField();

            session.isYardMove = rule.getIsPersonalConveyanceAllowed();
            session.isTeamDriving = rule.getIsHyrailAllowed();
            session.hasFueled = rule.getIsNonRegDrivingAllowed();
            session.isDriving = rule.getIsMobileExemptLogAllowed();
            session.isEldEnabled = rule.getIsExemptFrom30MinBreakRequirement();

            session.cycleRule = rule.getExemptLogType();

            // The current status is filled only when none is set yet, so a status applyDutyEvents
            // already took from the last event survives; the null-rule branch below overwrites it
            // unconditionally.
            if (session.getCurrentStatus() == null) {
                session.setCurrentStatus(rule.getRulesetType());
            }

            session.nextStatus = rule.getInternationalCDRuleset();
            session.setPreviousStatus(rule.getInternationalUSRuleset());

            // The main ruleset and both international rulesets are added first, then any
            // additional rulesets in array order; a null or empty additional array adds nothing.
            session.addStatus(rule.getRulesetType());
            session.addStatus(rule.getInternationalCDRuleset());
            session.addStatus(rule.getInternationalUSRuleset());

            if ((rule.getAdditionalRulesets() != null) && (rule.getAdditionalRulesets().length > 0)) {
                for (int i = 0; i < rule.getAdditionalRulesets().length; i++) {
                    session.addStatus(rule.getAdditionalRulesets()[i]);
                }
            }
            session.dataProfile = rule.getDataProfile();
            // Only "K", in either case, selects kilometers; any other unit, for example "M",
            // selects miles.
            if (rule.getDistanceUnits().equalsIgnoreCase("K"))
            {
                session.distanceUnit = SessionState.getString(R.string.kilometers);
                session.remark = SessionState.getString(R.string.kmAbbrev);
            }
            else
            {
                session.distanceUnit = SessionState.getString(R.string.miles);
                session.remark = SessionState.getString(R.string.miAbbrev);
            }
            session.isSubmitted = rule.getExemptFromEldUse();
            session.notes = rule.getExemptFromEldUseComment();

            session.warningHours = rule.getDriveStartSpeed();
            session.violationHours = rule.getMandateDrivingStopTimeMinutes();

            session.isPaused = rule.getYardMoveAllowed();
            session.exemption = rule.getExemption();

            session.logMode = rule.getLogMode();

            session.isFinalized = rule.getIsPersonalConveyanceLimited();

            session.miles = rule.getPersonalConveyanceDistanceLimit();
            session.odometerStart = rule.getPersonalConveyanceTimeLimit();
        }
        else
        {
            // Without a rule, fixed defaults are written; fields such as nextStatus, isYardMove,
            // logMode and the personal conveyance limits keep whatever values they already had.
            session.settings = new DriverType(2);

            session.ruleSet = TimeZoneHolder.fromName("EasternStandardTime");
            session.isLocked = true;
            session.isDirty = true;
            session.tolerance = 0.5D;
            session.bufferMinutes = 10;

            session.policy = new StatusPolicy(2);
            session.setCurrentStatus(new RulesetType(53));
            session.dataProfile = new DataProfile(1);

            // The status list is replaced here rather than extended, unlike the rule branch, which
            // only adds to whatever list the session already holds.
            session.statuses = ErrorCodeMapper.mapAndDedupe(null);

            session.addStatus(session.getCurrentStatus());

            session.distanceUnit = SessionState.getString(R.string.miles);
            session.remark = SessionState.getString(R.string.miAbbrev);

            session.isDriving = false;

            session.isEldEnabled = false;
            session.cycleRule = new ExemptLogType(0);
            session.isSubmitted = false;
            session.notes = "";
            session.warningHours = 5;
            session.violationHours = 5;
            session.isPaused = false;
            session.exemption = new ExemptionRule(0);
        }
    }

    /**
     * Sets session.isAutoLogout when the new rule is missing, or when it differs from prevRule in
     * yard-move or personal-conveyance permission; once the flag is set the method returns at
     * once. Example: prevRule allows yard move and the new rule does not, so isPaused becomes
     * false, differs from true, and isAutoLogout is set; isYardMove has already been updated from
     * the new rule by then.
     */
    public static void checkRuleChange(EmployeeRule prevRule, EmployeeRule rule, LogSession session)
    {
        if (rule == null) {
            session.isAutoLogout = true;
        }
        if (session.isAutoLogout == true) {
            return;
        }
        // With no previous rule there is nothing to compare, so a first load never logs the driver
        // out.
        if (prevRule == null) {
            return;
        }
        // rule is non-null here because a null rule already returned above; the two flags are
        // copied before they are compared.
        if (rule != null)
        {
            session.isYardMove = rule.getIsPersonalConveyanceAllowed();
            session.isPaused = rule.getYardMoveAllowed();
        }
        if (session.isPaused != prevRule.getYardMoveAllowed())
        {
            session.isAutoLogout = true;
            return;
        }
        if (session.isYardMove != prevRule.getIsPersonalConveyanceAllowed()) {
            session.isAutoLogout = true;
        }
    }
}
