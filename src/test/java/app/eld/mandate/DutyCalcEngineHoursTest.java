package app.eld.mandate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.data.compliance.DatabaseHelper;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.data.dao.CodeLookupLoader;
import app.logs.LogSession;
import app.rules.LogCopyType;
import app.rules.LogMode;
import app.rules.RulesetType;
import app.rules.StatusPolicy;
import app.rules.TimeZoneHolder;
import app.state.Employee;
import app.state.SessionState;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.DutySummary;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;

import events.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solretix.CanadaDeferralType;
import solretix.HoursOfServiceSummary;
import solretix.HoursTracker;

/**
 * The hours a driver has left, as the available-hours screen reads them: the driver's stored log of
 * today is replayed by DutyCalcEngine (recalculateDuty) under the log's ruleset.
 */
@RunWith(RobolectricTestRunner.class)
public class DutyCalcEngineHoursTest {
    private static final long HOUR = 3600000L;
    private static final DateTimeZone ZONE = DateTimeZone.forID("America/New_York");
    private final DateTime day = new DateTime(2026, 3, 10, 0, 0, ZONE);
    private LogSession driver;

    @Before
    public void setUp() {
        SessionState.appContext = RuntimeEnvironment.getApplication();
        DatabaseHelper.reset();
        EmployeeLogFacade.instance = null;
        EldEventFacade.instance = null;
        driver = new LogSession();
        driver.driver = new Employee();
        driver.driver.employeeId = "E-100";
        driver.ruleSet = new TimeZoneHolder(2);
        DateFormats.setTimeZone(driver.ruleSet.getTimeZone());
        driver.policy = new StatusPolicy(2);
        new CodeLookupLoader(driver).save(driver.driver);
        SessionState.getInstance().setCurrentUser(driver);
        SessionState.getInstance().designatedDriver = driver;
        SessionState.getInstance().companyConfig = new CompanyConfigSettings();
        SessionState.getInstance().companyConfig.setDailyLogStartTime("00:00:00");
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        DateFormats.setTimeZone(TimeZone.getDefault());
        SessionState.getInstance().users = new ArrayList<>();
    }

    /** Stores today's log with duty statuses {hour*60+minute, status} and sets the clock to now. */
    private void logToday(int ruleset, int[][] statuses, int nowHour, int nowMinute) {
        DateTimeUtils.setCurrentMillisFixed(day.plusHours(nowHour).plusMinutes(nowMinute).getMillis());
        EmployeeLog log = storeLog(0, ruleset, statuses);
        SessionState.getInstance().currentLog = log;
        SessionState.getInstance().designatedDriverLog = log;
    }

    /** Stores the log of the day daysAgo before today. */
    private EmployeeLog storeLog(int daysAgo, int ruleset, int[][] statuses) {
        return storeLog(driver, daysAgo, ruleset, statuses);
    }

    /** Stores the user's log of the day daysAgo before today, the day at the user's home terminal. */
    private EmployeeLog storeLog(LogSession user, int daysAgo, int ruleset, int[][] statuses) {
        DateTime logDay = day.withZoneRetainFields(DateTimeZone.forTimeZone(user.ruleSet.getTimeZone())).minusDays(daysAgo);
        EmployeeLog log = new EmployeeLog();
        log.setEmployeeId(user.driver.employeeId);
        log.setLogDate(logDay.toDate());
        log.setRuleset(new RulesetType(ruleset));
        List<EmployeeLogEldEvent> events = new ArrayList<>();
        for (int[] s : statuses) {
            EmployeeLogEldEvent e = new EmployeeLogEldEvent(logDay.plusMinutes(s[0]).toDate(), s[1], EventType.DutyStatusChange);
            e.setRuleSet(new RulesetType(ruleset));
            events.add(e);
        }
        log.getEldEventList().setEvents(events);
        EmployeeLogFacade.getInstance(user).saveLog(log, LogCopyType.ACTIVE_LOCAL_LOG.code);
        return log;
    }

    /** The users logged in; the device offline, so the hours-available summaries are built, not sent. */
    private static void loggedInOffline(LogSession... users) {
        SessionState.getInstance().users = new ArrayList<>(Arrays.asList(users));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** A co-driver at the home terminal of the zone code, under the ruleset. */
    private static LogSession coDriver(int zone, int ruleset) {
        LogSession coDriver = new LogSession();
        coDriver.driver = new Employee();
        coDriver.driver.employeeId = "E-200";
        coDriver.ruleSet = new TimeZoneHolder(zone);
        coDriver.policy = new StatusPolicy(2);
        coDriver.currentStatus = new RulesetType(ruleset);
        new CodeLookupLoader(coDriver).save(coDriver.driver);
        return coDriver;
    }

    private static void assertLeft(DutySummary summary, long left, int allowed) {
        assertEquals(left, summary.getRemaining());
        assertEquals(allowed, summary.getAllowed());
    }

    @Test
    public void hoursLeftAfterADayUnderUs70Hours8Days() {
        // OFF 00:00, ON 06:00, DRV 07:00, OFF 11:00 (30 min), DRV 11:30 still open at 14:30
        logToday(54, new int[][] {{0, 1}, {360, 4}, {420, 3}, {660, 1}, {690, 3}}, 14, 30);
        DutyCalcEngine engine = new DutyCalcEngine();
        engine.recalculateDuty(null);

        // 11 h driving less 7 h driven; the 14 h window opened at 06:00, 5.5 h left at 14:30;
        // 70 h cycle less 8 h on duty (the 30 min break is not on duty).
        assertLeft(engine.getCycleSummary(), 4 * HOUR, 11);
        assertLeft(engine.getExemptSummary(), 11 * HOUR / 2, 14);
        assertLeft(engine.getWeeklyDutySummary(), 62 * HOUR, 70);
        // The replay of the past 8 days only reads logs: it stores none for days without one.
        assertNull(EmployeeLogFacade.getInstance(driver).findLogByDate(day.minusDays(1).toDate()));
    }

    @Test
    public void thirtyFourHoursOffRestartTheUs70HourCycle() {
        // Two days ago (the day clocks went forward): ON 07:00, DRV 08:00 to 18:00; yesterday off; today OFF until 05:00, then ON.
        storeLog(2, 54, new int[][] {{0, 1}, {360, 4}, {420, 3}, {1020, 1}});
        storeLog(1, 54, new int[][] {{0, 1}});
        logToday(54, new int[][] {{0, 1}, {300, 4}}, 6, 0);
        DutyCalcEngine engine = new DutyCalcEngine();
        engine.recalculateDuty(null);

        // 35 h off, two 01:00-05:00 periods at the home terminal in them: the 11 h of two days ago no longer count, 1 h on duty today does.
        assertLeft(engine.getWeeklyDutySummary(), 69 * HOUR, 70);
        assertLeft(engine.getCycleSummary(), 11 * HOUR, 11);
    }

    @Test
    public void sevenHoursInTheSleeperBerthPauseTheUs14HourWindow() {
        // DRV 06:00 to 14:00, SLP 14:00 to 21:00 (7 h, the split sleeper the company allows), DRV from 21:00 at 23:00
        logToday(54, new int[][] {{0, 1}, {360, 3}, {840, 2}, {1260, 3}}, 23, 0);
        DutyCalcEngine engine = new DutyCalcEngine();
        engine.recalculateDuty(null);

        // 11 h driving less 10 h; 17 h since 06:00 less the 7 h in the berth leave 4 h of the 14 h.
        assertLeft(engine.getCycleSummary(), HOUR, 11);
        assertLeft(engine.getExemptSummary(), 4 * HOUR, 14);
    }

    @Test
    public void anHourInTheSleeperBerthDoesNotPauseTheCanadian16HourWindow() {
        // ON 06:00, DRV 07:00, SLP 10:00 to 11:00, DRV 11:00 still open at 15:00
        logToday(39, new int[][] {{0, 1}, {360, 4}, {420, 3}, {600, 2}, {660, 3}}, 15, 0);
        DutyCalcEngine engine = new DutyCalcEngine();
        engine.recalculateDuty(null);

        // A sleeper period under 2 h pauses nothing: 9 h of the 16 h since 06:00 are gone.
        assertLeft(engine.getWorkshiftElapsedSummary(), 7 * HOUR, 16);
    }

    @Test
    public void onlyTheLongestSleeperPeriodPausesTheCanadian16HourWindow() {
        // DRV from 06:00; SLP 07:00 (1 h), 09:00 (3 h), 13:00 (2 h) and 16:00 (4 h), each followed by 1 h DRV; now 21:00
        logToday(39, new int[][] {{0, 1}, {360, 3}, {420, 2}, {480, 3}, {540, 2}, {720, 3}, {780, 2}, {900, 3},
                {960, 2}, {1200, 3}}, 21, 0);
        DutyCalcEngine engine = new DutyCalcEngine();
        engine.recalculateDuty(null);

        // 15 h since 06:00 less the 4 h period leave 11 h used, 5 h of the 16 h.
        assertLeft(engine.getWorkshiftElapsedSummary(), 5 * HOUR, 16);
    }

    @Test
    public void hoursLeftAfterADayUnderCanadaSouthCycle1() {
        // OFF 00:00, ON 06:00, DRV 07:00, ON 12:00, DRV 13:00 still open at 15:00
        logToday(39, new int[][] {{0, 1}, {360, 4}, {420, 3}, {720, 4}, {780, 3}}, 15, 0);
        DutyCalcEngine engine = new DutyCalcEngine();
        engine.recalculateDuty(null);

        // 13 h driving less 7 h driven; 14 h on duty less 9 h; 70 h cycle less 9 h.
        assertLeft(engine.getCycleSummary(), 6 * HOUR, 13);
        assertLeft(engine.getExemptSummary(), 5 * HOUR, 14);
        assertLeft(engine.getWeeklyDutySummary(), 61 * HOUR, 70);
    }

    @Test
    public void cycle2HoursLeftBeforeTheNext24HoursOffAreOf70Hours() {
        // The same day under Canada south cycle 2 (120 h in 14 days; 24 h off due after 70 h on duty)
        logToday(40, new int[][] {{0, 1}, {360, 4}, {420, 3}, {720, 4}, {780, 3}}, 15, 0);
        DutyCalcEngine engine = new DutyCalcEngine();
        engine.recalculateDuty(null);

        // 70 h less 9 h on duty, fewer than the 120 h cycle leaves: the 70 h apply
        assertLeft(engine.getWeeklyDutySummary(), 61 * HOUR, 70);
    }

    @Test
    public void onDutyLimitAlertFiresWhenTheLimitNearsAndNotBefore() {
        // Duty alerts are off for hours kept by the Encompass ELD (log mode 1): a driver whose
        // hours source is none.
        driver.logMode = LogMode.NONE;
        ComplianceRuleRegistry.rules = null;
        logToday(39, new int[][] {{0, 1}, {360, 4}, {420, 3}, {720, 4}, {780, 3}}, 15, 0);
        DutyCalcEngine engine = new DutyCalcEngine();
        engine.recalculateDuty(null);
        // 5 h of the 14 h on duty left: no notice yet.
        assertEquals("", new LogEntryController().checkHosAlerts());

        // Still driving at 19:40: 20 min of on-duty time left.
        DateTimeUtils.setCurrentMillisFixed(day.plusHours(19).plusMinutes(40).getMillis());
        engine.recalculateDuty(null);
        assertTrue(new LogEntryController().checkHosAlerts().contains("on-duty limit"));
    }

    @Test
    public void offDutyDeferredOnDayOneLowersTheOffDutyOwed() {
        // Canada south cycle 1, day one of a 2 h deferral (stored apart from the log).
        logToday(39, new int[][] {{0, 1}, {360, 4}, {420, 3}}, 15, 0);
        EmployeeLogEldEventDeferral deferral = EmployeeLogEldEventDeferralController.createDeferral(SessionState.getInstance().currentLog);
        deferral.setOffDutyTimeDeferralStatus(CanadaDeferralType.DayOne.ordinal());
        deferral.setOffDutyTimeDeferred(120);
        new EmployeeLogEldEventDeferralController().saveDeferral(deferral);
        DutyCalcEngine engine = new DutyCalcEngine();
        engine.recalculateDuty(null);

        // 10 h off duty a day less the 2 h deferred; 6 h taken before 06:00.
        assertEquals(2 * HOUR, engine.getOffDutySummary().getRemaining());
    }

    @Test
    public void theCoDriversSummaryLeavesTheDriversHoursAsTheyWere() {
        logToday(54, new int[][] {{0, 1}, {360, 4}, {420, 3}, {660, 1}, {690, 3}}, 14, 30);
        loggedInOffline(driver, coDriver(2, 39));
        DutyCalcEngine engine = new DutyCalcEngine();
        engine.recalculateDuty(null);
        engine.submitDriverHoursAvailableSummaries(); // the co-driver's last, under Canada south cycle 1

        // As in the first case: the driver's 14 h window under US 70 h / 8 days, opened at 06:00.
        assertLeft(engine.getExemptSummary(), 11 * HOUR / 2, 14);
    }

    @Test
    public void aDriverWithNoStatusYetTodayGetsASummary() {
        logToday(54, new int[0][], 7, 0);
        loggedInOffline(driver);

        // The summary built: offline, it is not sent (false); none built would read as all sent.
        assertFalse(new DutyCalcEngine().submitDriverHoursAvailableSummaries());
    }

    @Test
    public void aPacificCoDriversOffDutyOfTheDayIsCountedFromTheirMidnight() {
        // Canada south cycle 1 at a Pacific home terminal: yesterday DRV 07:00 to 14:00; today OFF
        // until 06:00, ON, DRV 07:00 still open at 09:00 there (the driver's clock is Eastern).
        LogSession coDriver = coDriver(5, 39);
        storeLog(coDriver, 1, 39, new int[][] {{0, 1}, {360, 4}, {420, 3}, {840, 1}});
        storeLog(coDriver, 0, 39, new int[][] {{0, 1}, {360, 4}, {420, 3}});
        DateTimeUtils.setCurrentMillisFixed(day.withZoneRetainFields(DateTimeZone.forID("America/Los_Angeles")).plusHours(9).getMillis());
        HoursTracker tracker = DutyCalcEngine.createRulesetCalc(coDriver, coDriver.getCurrentStatus(), DateFormats.now());
        HoursOfServiceSummary state = new DutyCalcEngine().recalculateLogs(tracker, coDriver, DateFormats.now());

        // 6 h off since their midnight of the 10 h a day: 4 h owed.
        assertEquals(4 * HOUR, DutySummary.fromBundle(tracker.bundleRecent24Hour(state)).getRemaining());
    }
}
