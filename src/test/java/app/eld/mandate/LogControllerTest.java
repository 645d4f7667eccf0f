/*
 * Drives LogEntryController on the current log of a logged-in driver. It covers recording and
 * editing duty statuses, driver data diagnostics, a ruleset change carried into the next day,
 * certification, login and logout, ending a yard move, unclaiming, and the power data diagnostic.
 * Each test starts from a reset database with driver E-200 saved and today's log from
 * getLogAtDate. Results are checked in the store through EldEventFacade, filtered by event type
 * and record status. The power test also links a GenIIEld device over a shadowed Bluetooth socket.
 * Teardown stops that device and clears EobrReader's statics and the company config so later tests
 * start without them.
 */
package app.eld.mandate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import app.data.compliance.DatabaseHelper;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.datastore.EmployeeLogService;
import app.data.dao.CodeLookupLoader;
import app.device.DeviceModel;
import app.eld.EobrReader;
import app.logs.DutyStatusEvent;
import app.logs.LogSession;
import app.peltevia.EventSplitPlan;
import app.rules.BusEvent;
import app.rules.DataDiagnostic;
import app.rules.LogCopyType;
import app.rules.RulesetType;
import app.state.Employee;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import bluetooth.BluetoothConnection;
import bluetooth.DeviceSettings;

import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import connector.ConnectCallable;

import events.ClaimMode;
import events.EventRecordOrigin;
import events.EventStatus;
import events.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import standin.eld.GenIIEld;

/** The log controllers' jobs on a logged-in driver's current log (EmployeeLogEldMandateController through LogEntryController). */
@RunWith(RobolectricTestRunner.class)
public class LogControllerTest {
    /**
     * The power test uses this one address for both the socket and its DeviceSettings, so the
     * connection opens the socket the device listens on.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private LogSession session;
    private LogEntryController controller;
    private EmployeeLog log;
    private Date now;
    private GenIIEld eld;

    @Before
    public void setUp() {
        SessionState.appContext = RuntimeEnvironment.getApplication();
        DatabaseHelper.reset();
        EmployeeLogFacade.instance = null;
        EldEventFacade.instance = null;
        session = new LogSession();
        session.driver = new Employee();
        session.driver.employeeId = "E-200";
        EmployeeRuleHelper.applyRuleToState(session, null); // a driver without stored rules, as the login leaves it
        new CodeLookupLoader(session).save(session.driver);
        SessionState.getInstance().setCurrentUser(session);
        SessionState.getInstance().companyConfig = new CompanyConfigSettings(); // as the activation at login leaves it
        SessionState.getInstance().companyConfig.setDailyLogStartTime("00:00");
        // the duty screen's current log: today's, created with an off-duty event at the start of the day
        controller = new LogEntryController();
        // Milliseconds are zeroed so that assertions comparing stored event times with now can
        // hold exactly.
        now = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().withMillisOfSecond(0).toDate();
        // Tests index the active duty statuses of this log from its start-of-day event at position
        // 0.
        log = controller.getLogAtDate(session, now);
    }

    @After
    public void tearDown() {
        // later tests start without this test's ELD link or company
        if (eld != null) {
            eld.stop();
        }
        // The statics are cleared even when no device was started, so the next getInstance always
        // builds a new reader.
        EobrReader.device = null;
        EobrReader.instance = null;
        SessionState.getInstance().companyConfig = null;
    }

    private List<EmployeeLogEldEvent> events(EventType type, EventStatus... statuses) {
        // The statuses are boxed into Integer codes so that Arrays.asList yields the list filter.
        // With no statuses, the filter is empty.
        Integer[] codes = new Integer[statuses.length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = statuses[i].code;
        }
        // Each call reads the store again, so a list taken before a save does not reflect that
        // save.
        return EldEventFacade.getInstance(session).getEventsByTypes((int) log.getPrimaryKey(),
                Collections.singletonList(type.code), Arrays.asList(codes));
    }

    /** The duty status event of now on the log, with its origin. */
    private DutyStatusEvent statusNow(int status, EventRecordOrigin origin) {
        DutyStatusEvent.Builder builder = new DutyStatusEvent.Builder();
        builder.session = session;
        builder.employeeLog = log;
        builder.setTimestamp(now);
        builder.dutyStatus = new BusEvent(status);
        builder.origin = origin;
        builder.withStatusLookup = false;
        return builder.build();
    }

    private EmployeeLogEldEvent recordOnDuty() {
        // A driver-entered on duty (code 4) at now. The last active status is taken as this event,
        // because now is later than the day-start event.
        controller.processLogEvent(statusNow(4, EventRecordOrigin.EditedEnteredByDriver));
        List<EmployeeLogEldEvent> active = events(EventType.DutyStatusChange, EventStatus.Active);
        return active.get(active.size() - 1);
    }

    @Test
    public void driverEnteredOnDutyIsStoredOnTheLog() {
        EmployeeLogEldEvent onDuty = recordOnDuty();
        assertEquals(4, onDuty.getEventCode());
        assertEquals(now, onDuty.getEventDateTime());
        assertTrue(onDuty.isEditedEnteredByDriver());
    }

    @Test
    public void editLeavesTheOriginalInactiveAndTheChangeAsRequested() {
        EmployeeLogEldEvent onDuty = recordOnDuty();
        // the edit screen's event: the original's key with the driver's change (sleeper berth), open-ended
        EmployeeLogEldEvent edited = EldEventFacade.getInstance(session).getEvent((int) onDuty.getPrimaryKey());
        edited.setEventCode(2);
        // The fetched event keeps the original's key, so saving it in EditLog mode is an edit and
        // not a new record.
        controller.saveEldEvent(edited, null, null, ClaimMode.EditLog);

        // The original row stays in the store, now InactiveChanged. The change is a new active row
        // with code 2 and the original's time.
        assertEquals(EventStatus.InactiveChanged, EldEventFacade.getInstance(session).getEvent((int) onDuty.getPrimaryKey()).getEventRecordStatus());
        List<EmployeeLogEldEvent> active = events(EventType.DutyStatusChange, EventStatus.Active);
        EmployeeLogEldEvent change = active.get(active.size() - 1);
        assertTrue(change.getPrimaryKey() != onDuty.getPrimaryKey());
        assertEquals(2, change.getEventCode());
        assertEquals(now, change.getEventDateTime());
        assertTrue(change.isEditedEnteredByDriver());
    }

    @Test
    public void recordedDrivingEditedPastTheDaysEndIsChangedFromTheEndOfTheDay() {
        // the ELD's driving, the day's last status, its end moved to the next day's midnight on the edit screen
        controller.registerListener(statusNow(3, EventRecordOrigin.AutomaticallyRecorded));
        List<EmployeeLogEldEvent> active = events(EventType.DutyStatusChange, EventStatus.Active);
        EmployeeLogEldEvent driving = active.get(active.size() - 1);
        Date midnight = new DateTime(log.getLogDate()).plusDays(1).toDate();
        // The end passed is the next day's 00:00, which lies past the log day.
        controller.saveEldEvent(EldEventFacade.getInstance(session).getEvent((int) driving.getPrimaryKey()), null, midnight, ClaimMode.EditLog);

        // the change starts where the recorded driving ends: at the end of the day (off duty, driving, the change, its end)
        assertEquals(new DateTime(midnight).minusSeconds(1).toDate(), events(EventType.DutyStatusChange, EventStatus.Active).get(2).getEventDateTime());
    }

    @Test
    public void diagnosticIndicatorOfAnEarlierEventIsSavedWhenTheLastHasNone() {
        recordOnDuty();
        // the off-duty start with the driver's comment (a missing-data diagnostic), the on duty without one
        ArrayList<EmployeeLogEldEvent> day = new ArrayList<>(events(EventType.DutyStatusChange, EventStatus.Active));
        day.get(0).setEventComment("Yard");
        // Only the first event carries a comment and sequence id. The last event, with a null
        // comment, has none for checkEventsForMalfunctions to carry.
        day.get(0).setEventSequenceIDNumber(1);
        day.get(1).setEventComment(null);
        controller.checkEventsForMalfunctions(log, day, ClaimMode.EditLog);

        // The event is read back from the store, so the indicator must have been saved and not
        // only set on the list.
        assertTrue(EldEventFacade.getInstance(session).getEvent((int) day.get(0).getPrimaryKey()).isDriverDataDiagnosticEventIndicatorStatus());
    }

    @Test
    public void rulesetChangeStopsAtAFollowingDayWithoutStatuses() {
        EmployeeLogEldEvent onDuty = recordOnDuty();
        // tomorrow's log, made empty at its start as findOrCreateLogForEvent makes it
        EmployeeLog tomorrow = EmployeeLogEldUtils.createEmptyLog(session, "", new DateTime(log.getLogDate()).plusDays(1).toDate());
        // Saved so that linkEvents meets a following log with no duty statuses.
        EmployeeLogFacade.getInstance(session).saveLog(tomorrow, LogCopyType.ACTIVE_LOCAL_LOG.code);
        // The on duty's ruleset is changed from its own to 39.
        controller.linkEvents(onDuty, onDuty.getRuleSet(), new RulesetType(39));

        List<EmployeeLogEldEvent> active = events(EventType.DutyStatusChange, EventStatus.Active);
        // The change lands on today's last active status, even though tomorrow's log has no
        // statuses.
        assertEquals(39, active.get(active.size() - 1).getRuleSet().code);
    }

    @Test
    public void missingDataDiagnosticOfACorrectedEventIsCleared() {
        EmployeeLogEldEvent onDuty = recordOnDuty();
        // the diagnostic the on duty's missing data raised, related to it as the log download relates a child event
        controller.createDataDiagnosticEvent(log, now, DataDiagnostic.MISSING_REQUIRED_DATA_ELEMENTS, onDuty.getPrimaryKey());
        EmployeeLogEldEvent diagnostic = events(EventType.Malfunction_DataDiagnosticDetection, EventStatus.Active).get(0);
        // The related key is set and saved again, so the diagnostic can be found from onDuty when
        // resolving.
        diagnostic.setRelatedKmbPK(onDuty.getPrimaryKey());
        EldEventFacade.getInstance(session).saveEvents(new ArrayList<>(Collections.singletonList(diagnostic)));
        controller.resolveDataDiagnosticMalfunction(session, log, onDuty);

        List<EmployeeLogEldEvent> diagnostics = events(EventType.Malfunction_DataDiagnosticDetection, EventStatus.Active);
        // The first active diagnostic keeps code 3 and the last has code 4. The power test below
        // expects the same pair.
        assertEquals(Arrays.asList(3, 4), Arrays.asList(diagnostics.get(0).getEventCode(), diagnostics.get(diagnostics.size() - 1).getEventCode()));
    }

    @Test
    public void certifyingTheDayAddsACertificationAndMarksTheLog() {
        // The controller is used through its EmployeeLogService interface.
        EmployeeLogService service = controller; // as CertifyLogs certifies each chosen day
        service.createCertificationEvent(log);
        // The log is saved after the certification event, because the certified flag is read back
        // from the store.
        service.saveLog(log);

        assertEquals(1, events(EventType.Certification, EventStatus.Active).get(0).getEventCode());
        assertTrue(EmployeeLogFacade.getInstance(session).findLogByDate(log.getLogDate()).isCertified());
    }

    @Test
    public void loginAndLogoutEventsArePaired() {
        EmployeeLogService service = controller;
        // clearAllEvents is expected to add the login event, code 1.
        service.clearAllEvents(); // login
        // clearAll is expected to add the logout event, code 2.
        service.clearAll(); // logout

        List<EmployeeLogEldEvent> pair = events(EventType.LoginLogout, EventStatus.Active);
        assertEquals(2, pair.size());
        assertEquals(1, pair.get(0).getEventCode());
        assertEquals(2, pair.get(1).getEventCode());
        // Both events are stamped from the clock, with nothing run between them, so they are
        // expected less than 60 s apart.
        assertTrue(pair.get(1).getEventDateTime().getTime() - pair.get(0).getEventDateTime().getTime() < 60000L);
    }

    @Test
    public void endingAYardMoveTurnsOffYardMoveOnly() {
        // an open yard move (change in driver's indication, code 2) while personal conveyance is also allowed
        log.addEvent(new EmployeeLogEldEvent(now, 2, EventType.ChangeInDriversIndication));
        SessionState.getInstance().setYardMoveEnabled(true);
        SessionState.getInstance().setPersonalConveyanceEnabled(true);
        SessionState.getInstance().flagH0 = true; // storeLog closes the pending event only while it is set
        // Only the yard-move flag is expected to change. Personal conveyance, also enabled, must
        // stay on.
        controller.storeLog(log, null, now, false);

        assertFalse(SessionState.getInstance().isYardMoveEnabled());
        assertTrue(SessionState.getInstance().isPersonalConveyanceEnabled());
    }

    @Test
    public void unclaimTakesTheDriversActiveEventOffTheLog() {
        EmployeeLogEldEvent claimed = recordOnDuty();
        // the unidentified driving given back, 08:00 to 09:00 (ClickDispatcher2's plan for the edit screen's unclaim)
        EmployeeLogEldEvent start = new EmployeeLogEldEvent(new DateTime(log.getLogDate()).plusHours(8).toDate(), 3, EventType.DutyStatusChange);
        EmployeeLogEldEvent end = new EmployeeLogEldEvent(new DateTime(log.getLogDate()).plusHours(9).toDate(), 4, EventType.DutyStatusChange);
        // Only the plan's fourth list holds an event: the claimed on duty, which the unclaim must
        // make InactiveChanged.
        controller.saveEventAndUnclaim(new EventSplitPlan(start, end, new ArrayList(), new ArrayList(Collections.singletonList(claimed))));

        assertEquals(EventStatus.InactiveChanged, EldEventFacade.getInstance(session).getEvent((int) claimed.getPrimaryKey()).getEventRecordStatus());
    }

    @Test
    public void powerDataDiagnosticIsRecordedAndCleared() throws Exception {
        recordOnDuty();
        // the ELD link online again after five minutes without power, as the reader leaves it before its history read
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothSocket far = shadowOf(adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(ConnectCallable.SPP_UUID));
        eld = new GenIIEld(1234.5f, 7200);
        // The device starts on the shadow socket's streams before the connection is opened.
        eld.start(far.getOutputStreamSink(), far.getInputStreamFeeder());
        BluetoothConnection link = new BluetoothConnection();
        DeviceSettings settings = DeviceSettings.create("SIM0001", ADDRESS, DeviceModel.JJK_BLUETOOTH);
        // initialize runs only if connect succeeded, and a failure of either fails the test.
        assertTrue(link.connect(settings) && link.initialize(settings));
        EobrReader.device = link;
        EobrReader reader = EobrReader.getInstance();
        reader.connectionState = EobrReader.ConnectionState.ONLINE;
        reader.setConnected(true);
        // The reader is left online with power lost five minutes earlier: shutdownSince is now
        // minus 5 min and onlineSince is now.
        reader.shutdownSince = new DateTime(now).minusMinutes(5).toDate();
        reader.onlineSince = now;

        controller.checkPowerComplianceDiagnostic(reader, SessionState.getInstance().currentLog, new DateTime(now), Collections.emptyList());

        List<EmployeeLogEldEvent> diagnostics = events(EventType.Malfunction_DataDiagnosticDetection, EventStatus.Active);
        // Exactly two active diagnostics are expected: code 3 first, then code 4 carrying the
        // POWER diagnostic code.
        assertEquals(2, diagnostics.size());
        assertEquals(Arrays.asList(3, 4), Arrays.asList(diagnostics.get(0).getEventCode(), diagnostics.get(1).getEventCode()));
        assertEquals(DataDiagnostic.POWER.code, diagnostics.get(1).getDiagnosticCode());
    }
}
