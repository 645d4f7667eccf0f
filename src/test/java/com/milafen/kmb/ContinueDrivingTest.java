package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.eld.EobrReader;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;


import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import standin.eld.GenIIEld;

/** The stop after driving: the ELD's vehicle stops, the fleet's stop time passes, the driver is asked whether the driving goes on. */
@RunWith(RobolectricTestRunner.class)
public class ContinueDrivingTest extends OtherFleetServer {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private GenIIEld eld;
    private ServiceController<EobrService> service;
    /** The duty screen mainScreenWithTheEld brought up, or the one an answer brought back (held: the app keeps the screen in front by a weak reference). */
    static ActivityController<RodsEntry> dutyScreen;
    private final DeviceTimeKeeper clock = (DeviceTimeKeeper) DeviceTimeKeeper.getInstance();

    @Before
    public void pairTheEld() throws Exception {
        ShadowLog.stream = System.out;
        eld = DeviceScreensTest.pairedEld();
    }

    @After
    public void stop() {
        clock.offsetMillis = 0;
        if (service != null) {
            service.get().onDestroy(); // the read thread and the link stop; the duty screen's queued heartbeats are left unrun
        }
        eld.stop();
        EobrReader.instance = null;
        EobrReader.device = null;
    }

    @Test
    public void unansweredQuestionAfterTheStopLeavesTheDriverOnDuty() throws Exception {
        service = mainScreenWithTheEld(eld);
        elapse(2);
        ActivityController<RodsEntry> main = dutyScreen;
        ActivityController<RodsNewStatus> asked = questionAfterDriveAndStop();
        assertEquals(eld.unitId, SessionState.getInstance().currentLog.getDutyStatusChangeEvent().getEobrSerialNumber()); // the automatic Driving's ELD id
        assertEquals(android.view.View.VISIBLE, asked.get().views.rnsContinuedrivingdialog.getVisibility());
        assertTrue(asked.get().views.btnChangeToOnDuty.isShown());
        assertTrue(asked.get().views.btnChooseAnotherStatus.isShown());
        assertTrue(asked.get().views.btnContinueInDrivingStatus.isShown());

        // no answer for a minute: the question goes, the driver is on duty
        passMinutes(1);
        assertTrue(asked.get().isFinishing());
        waitForStatus(4);
        assertEquals(4, SessionState.getInstance().currentLog.getDutyStatusChangeEvent().getEventCode());
        main.pause().resume();
        assertHeaderShowsNewestStatus(main.get(), "");
    }

    @Test
    public void answersToTheQuestionAreSaved() throws Exception {
        service = mainScreenWithTheEld(eld);
        elapse(2);
        // "Continue in driving": the duty screen again, the driver still driving after the question's minute
        questionAfterDriveAndStop().get().views.btnContinueInDrivingStatus.performClick();
        dutyScreen = Robolectric.buildActivity(RodsEntry.class, DailyLogFlowTest.started(RodsEntry.class)).setup();
        passMinutes(1);
        waitForStatus(3);
        assertEquals(3, SessionState.getInstance().currentLog.getDutyStatusChangeEvent().getEventCode());

        // the next stop: "On Duty" at the place the driver types
        ActivityController<RodsNewStatus> asked = questionAfterDriveAndStop();
        asked.get().views.tvActualLocation.setText("Truck stop, Superior WI");
        asked.get().views.btnChangeToOnDuty.performClick();
        DailyLogFlowTest.started(RodsEntry.class);
        assertEquals("Truck stop, Superior WI", waitForStatus(4).getDriversLocationDescription());
    }

    /** The vehicle drives at 72 km/h (an automatic driving status), stops, and the question comes after the stop time. */
    private ActivityController<RodsNewStatus> questionAfterDriveAndStop() throws Exception {
        // the vehicle drives off at 72 km/h: an automatic driving status
        eld.setEngineOn(true);
        eld.setSpeed(72.0f);
        elapse(60);
        readUntil(GenIIEld.EVENT_DRIVING_START);
        waitForStatus(3);
        assertEquals(3, SessionState.getInstance().currentLog.getDutyStatusChangeEvent().getEventCode());
        dutyScreen.pause().resume(); // the duty screen back on top
        assertHeaderShowsNewestStatus(dutyScreen.get(), ""); // an automatic status has no place name

        // as the app's process start leaves it (KmbApp; the test's login started a session of its own)
        SessionState.getInstance().clockHolder = new app.eventlog.PurchaseList(new ArrayList<>());
        // it stops; the driver's employee rule gives five minutes before the question
        eld.setSpeed(0.0f);
        readUntil(GenIIEld.EVENT_DRIVING_STOP);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        passMinutes(4);
        assertEquals(null, questionShown());
        passMinutes(1);
        elapse(1);
        Intent question = questionShown();
        assertTrue(question != null);
        return Robolectric.buildActivity(RodsNewStatus.class, question).setup();
    }

    @Test
    public void drivingViewWhileMovingQuestionsOnceStill() throws Exception {
        service = mainScreenWithTheEld(eld);
        elapse(2);
        ActivityController<RodsEntry> main = dutyScreen;
        eld.setEngineOn(true);
        eld.setSpeed(72.0f);
        elapse(60);
        waitForStatus(3);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.pause().resume(); // the duty screen in front again, as when a screen over it closes
        List<Intent> started = screensStarted();
        assertEquals(Collections.singleton(DOTClocks.class.getName()), classNames(started)); // the clocks, no question
        // the DOT clocks count down every second
        ActivityController<DOTClocks> clocks = Robolectric.buildActivity(DOTClocks.class, started.get(0)).setup();
        java.util.function.Supplier<com.milafen.kmb.fragments.DutyClocksOnDutyFrag> onDutyClocks =
                () -> clocks.get().dutyClocksTabbedFragRef == null ? null : clocks.get().dutyClocksTabbedFragRef.get().onDutyFrag;
        DeviceScreensTest.idleUntil(() -> onDutyClocks.get() != null && onDutyClocks.get().driveTimeData != null); // the tabbed clocks, data loaded
        com.milafen.kmb.fragments.DutyClocksOnDutyFrag onDuty = onDutyClocks.get();
        long left = onDuty.driveTimeData.getShiftMillis();
        DeviceScreensTest.idleUntil(() -> onDuty.driveTimeData.getShiftMillis() < left);
        String shown = ((android.widget.TextView) onDuty.drivingClock.findViewById(com.milafen.kmbui.R.id.clockTimeRemaining)).getText().toString();
        clocks.pause().stop().destroy(); // its timer stops
        assertTrue(shown, shown.equals(DateFormats.formatHoursMinutes(left)) || shown.equals(DateFormats.formatHoursMinutes(onDuty.driveTimeData.getShiftMillis())));

        eld.setSpeed(0.0f);
        for (int i = 0; i < 50 && new app.eld.mandate.LogEntryController().isLocationUnknown(); i++) {
            elapse(1); // until the app reads the vehicle standing
        }
        // the driver goes off duty (New Status) and is back on the duty screen
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.get().onOptionsItemSelected(OtherFleetSession.menuItem(main.get(), com.milafen.kmbui.R.string.mnuNewStatus));
        RodsNewStatus change = DailyLogFlowTest.next(RodsNewStatus.class);
        android.widget.Spinner statuses = change.views.rnsSpndutystatus;
        statuses.setSelection(((android.widget.ArrayAdapter<String>) statuses.getAdapter()).getPosition(change.getString(com.milafen.kmbui.R.string.offduty)));
        CrewSession.idle();
        change.views.tvActualLocation.setText("Yard, Duluth");
        change.views.buttonRow.okButton.performClick();
        CrewSession.open(RodsEntry.class, DailyLogFlowTest.started(RodsEntry.class));
        assertTrue(classNames(screensStarted()).contains(MissingLogs.class.getName())); // the question on the days without a log
    }

    /** The duty screen's header shows the newest stored duty status: its name, the place given, its start time. */
    static void assertHeaderShowsNewestStatus(RodsEntry main, String place) {
        EmployeeLogEldEvent newest = SessionState.getInstance().currentLog.getDutyStatusChangeEvent();
        String status = main.dutyStatusView.getText().toString();
        assertTrue(status, status.startsWith(newest.getBusEvent().getDisplayName() + " ("));
        assertEquals(place, main.locationView.getText().toString());
        assertTrue(main.startTimeView.getText().toString().endsWith(" " + DateFormats.formatTime(newest.getEventDateTime())));
    }

    @Test
    public void loginWhileMovingRecordsTheLoginAndTheDriving() throws Exception {
        eld.setEngineOn(true);
        eld.setSpeed(70.0f);
        eld.advance(60);
        DeviceDiscovery discovery = (DeviceDiscovery) AppStart.loggedIn(AppStart.OTHER_FLEET, "mchen", "Osprey77");
        discovery.viewBinding.itemList.performItemClick(null, 0, 0);
        discovery.viewBinding.primaryButton.performClick();
        Intent next = DeviceScreensTest.waitForNextScreen();
        assertEquals(RodsEntry.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(discovery.getString(com.milafen.kmbui.R.string.extra_IsLoginWhileMoving), false));
        service = dutyScreenWithTheService(next);
        assertEquals("E7002", SessionState.getInstance().currentLog.getEmployeeId());
        List<?> logins = app.data.compliance.EldEventFacade.getDefault().getEventsByTypes((int) SessionState.getInstance().currentLog.getPrimaryKey(),
                Collections.singletonList(events.EventType.LoginLogout.code), Collections.singletonList(1));
        assertEquals(1, ((EmployeeLogEldEvent) logins.get(0)).getEventCode()); // the ELD login event
        waitForStatus(4); // the login's On Duty
        // the drive under way at the login is the ELD's history (no driver then); a stop at a light, the drive on
        eld.setSpeed(0.0f);
        elapse(10);
        eld.setSpeed(70.0f);
        elapse(60);
        waitForStatus(3);
    }

    /** Off duty, then driving with the ELD; no diagnostic, so the roadside inspection view shows none. */
    @Test
    public void inspectionViewAfterDrivingShowsNoDataDiagnostic() throws Exception {
        service = mainScreenWithTheEld(eld, com.milafen.kmbui.R.id.radio_offDuty);
        eld.setSpeed(72.0f); // the vehicle drives off: the automatic Driving status
        elapse(60);
        waitForStatus(eld, 3);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RoadsideInspection inspection = OtherFleetSession.pick(OtherFleetSession.pick(OtherFleetSession.systemMenu(dutyScreen.get()),
                com.milafen.kmbui.R.string.mnu_sysmenu_file, SystemMenu.class), com.milafen.kmbui.R.string.mnu_filemenu_roadsideinspection, RoadsideInspection.class);
        inspection.fragment.passwordText.setText(OtherFleetSession.PASSWORD);
        inspection.fragment.getView().findViewById(com.milafen.kmbui.R.id.btnOK).performClick();
        RoadsideInspectionMandate view = DailyLogFlowTest.next(RoadsideInspectionMandate.class);
        DeviceScreensTest.idleUntil(() -> view.logDetailFrag != null && view.logDetailFrag.logTable.getChildCount() > 2);
        assertEquals(view.getString(com.milafen.kmbui.R.string.data_diagnostic_status_label, "0"), view.mandateFrag.dataDiagnosticStatusText.getText().toString());
    }

    /** The screens the app opened since the last look. */
    private static List<Intent> screensStarted() {
        List<Intent> screens = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                screens.add(i);
            }
        }
        return screens;
    }

    private static java.util.Set<String> classNames(List<Intent> screens) {
        java.util.Set<String> names = new java.util.HashSet<>();
        for (Intent i : screens) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** From the start: jlopez logs in, connects the ELD on the discovery screen, goes on duty, passes trip info; the duty screen with the ELD read running. */
    static ServiceController<EobrService> mainScreenWithTheEld(GenIIEld eld) throws Exception {
        return mainScreenWithTheEld(eld, com.milafen.kmbui.R.id.radio_onDuty);
    }

    /** As above, with the first duty status the radio button picks. */
    static ServiceController<EobrService> mainScreenWithTheEld(GenIIEld eld, int firstStatus) throws Exception {
        DeviceDiscovery discovery = (DeviceDiscovery) AppStart.loggedIn(AppStart.OTHER_FLEET, "jlopez", "Kestrel42");
        discovery.viewBinding.itemList.performItemClick(null, 0, 0);
        discovery.viewBinding.primaryButton.performClick();
        SelectDutyStatus select = CrewSession.next(SelectDutyStatus.class);
        select.binding.radDutyStatusGroup.check(firstStatus);
        select.binding.tvActualLocation.setText("Yard, Duluth");
        select.binding.btnSubmitStatus.performClick();
        TripInfo trip = CrewSession.next(TripInfo.class);
        trip.tripInfoFrag.viewHolder.txtTractorNumber.setText("T-7");
        trip.tripInfoFrag.viewHolder.btnDone.performClick();
        // the ELD's odometer, read with the engine on, calibrated to the dashboard's
        eld.setEngineOn(true);
        eld.advance(1); // (the app sets the device's clock to the server's when they differ)
        OdometerCalibration calibration = CrewSession.next(OdometerCalibration.class);
        DeviceScreensTest.idleUntil(() -> calibration.binding.okCancel.okButton.hasOnClickListeners());
        calibration.binding.input.setText("800.0");
        calibration.binding.okCancel.okButton.performClick();
        Intent next = DeviceScreensTest.waitForNextScreen();
        assertEquals(RodsEntry.class.getName(), next.getComponent().getClassName());
        return dutyScreenWithTheService(next);
    }

    /** The duty screen the intent opens, with the ELD read running. */
    private static ServiceController<EobrService> dutyScreenWithTheService(Intent next) throws Exception {
        // Android starts and binds the app's ELD reading service for the duty screen
        ServiceController<EobrService> service = Robolectric.buildService(EobrService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), EobrService.class), service.get().onBind(new Intent()));
        dutyScreen = Robolectric.buildActivity(RodsEntry.class, next).setup();
        // the read loop's first passes: the device's history (the service's thread alone on the link), then live
        for (int i = 0; i < 300 && (i < 3 || EobrService.isReadingHistory()); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertEquals(EobrReader.ConnectionState.ONLINE, EobrReader.getInstance().connectionState);
        return service;
    }

    private void elapse(int seconds) throws InterruptedException {
        elapse(eld, seconds);
    }

    /** Time passes on the vehicle and the app's clock alike; the service reads meanwhile. */
    static void elapse(GenIIEld eld, int seconds) throws InterruptedException {
        eld.advance(seconds);
        ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).offsetMillis = System.currentTimeMillis() - eld.now();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Until the app has read the ELD's event of the type. */
    private void readUntil(int eventType) throws InterruptedException {
        for (int i = 0; i < 50 && app.eld.mandate.LogEntryController.eobrState.event.getEventType() != eventType; i++) {
            elapse(1);
        }
    }

    private void passMinutes(int minutes) throws InterruptedException {
        for (int i = 0; i < minutes * 4; i++) {
            elapse(15);
        }
    }

    /** The question screen the app opened, if any. */
    private static Intent questionShown() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && RodsNewStatus.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private EmployeeLogEldEvent waitForStatus(int code) throws InterruptedException {
        return waitForStatus(eld, code);
    }

    /** Waits until the newest active duty status stored on the driver's log has the code; that status. */
    static EmployeeLogEldEvent waitForStatus(GenIIEld eld, int code) throws InterruptedException {
        List<EmployeeLogEldEvent> statuses = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            statuses.clear();
            for (Object e : app.data.compliance.EldEventFacade.getDefault().getEventsByTypes((int) SessionState.getInstance().currentLog.getPrimaryKey(),
                    Collections.singletonList(1), Collections.singletonList(1))) {
                statuses.add((EmployeeLogEldEvent) e);
            }
            if (!statuses.isEmpty() && statuses.get(statuses.size() - 1).getEventCode() == code) {
                return statuses.get(statuses.size() - 1);
            }
            elapse(eld, 1);
        }
        throw new AssertionError("no status " + code + " stored: " + statuses.size());
    }
}
