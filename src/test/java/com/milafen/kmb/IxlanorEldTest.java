package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import app.data.compliance.EldEventFacade;
import app.data.dao.UnassignedDrivingPeriodDatabase;
import app.data.dao.UnitDao;
import app.eld.EobrReader;
import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.peltevia.UnidentifiedEventReview;
import app.rules.ComplianceType;
import app.rules.DataDiagnostic;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorService;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.UnassignedDrivingPeriod;
import com.milafen.kmbui.R;

import java.time.Duration;

import org.joda.time.DateTime;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import standin.eld.IxlanorEld;

/** The Bluetooth LE (Ixlanor) ELD of the other fleet's tractor T-90, from the connect to the driver's log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IxlanorEldTest.LeLink.class)
public class IxlanorEldTest extends OtherFleetServer {
    private static final String ADDRESS = "00:11:22:33:44:77";
    private IxlanorEld eld;
    private ServiceController<IxlanorService> link;
    private final DeviceTimeKeeper clock = (DeviceTimeKeeper) DeviceTimeKeeper.getInstance();

    private static java.nio.file.Path data;

    /**
     * The other fleet, its drivers' home terminal where the tests' hours of ELD time stay within the driver's day
     * (nothing moves the session's log on at midnight off the duty screen): US Eastern, or US Pacific in Eastern's last three hours.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        int zone = new DateTime(org.joda.time.DateTimeZone.forID("America/New_York")).getHourOfDay() >= 21 ? 5 : 2;
        data = OtherFleetServer.dataWith(fleet -> fleet.getAsJsonArray("Users").forEach(
                user -> user.getAsJsonObject().getAsJsonObject("EmployeeRule").addProperty("HomeTerminalTimeZone", zone)));
        AppStart.startServer(data.toString());
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
        data.toFile().delete();
    }

    /** The stand-in LE ELD paired with the tablet; each GATT the app opens to it reaches the stand-in. */
    @Before
    public void pairTheEld() {
        ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        eld = new IxlanorEld("20417", 5200.0, 36000L);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(eld.name());
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        shadowDevice.setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(eld.service());
            eld.connect(gatt);
        });
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Android creates the app's LE link service when the ELD device binds it
        link = Robolectric.buildService(IxlanorService.class).create();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), IxlanorService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, bind.getComponent(), link.get().onBind(bind));
    }

    @After
    public void stop() {
        clock.offsetMillis = 0;
        AppStart.server.clockOffsetMillis = 0;
        link.get().disconnect2();
        EobrReader.instance = null;
        EobrReader.device = null;
    }

    /** A GATT disconnect is reported once, as the platform does (Robolectric's shadow reports it again on each call). */
    @Implements(BluetoothGatt.class)
    public static class LeLink extends ShadowBluetoothGatt {
        @Implementation
        @Override
        protected void disconnect() {
            boolean wasConnected = isConnected();
            ReflectionHelpers.setField(this, "isConnected", false);
            if (wasConnected && getGattCallback() != null) {
                getGattCallback().onConnectionStateChange(ReflectionHelpers.getField(this, "realBluetoothGatt"), 0, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }

    /** From the start, with no ELD to the duty screen (the fleet's units come down), then ELD discovery from the system menu lists the LE ELD of T-90. */
    private DeviceDiscovery discoveryWithTheEld() throws Exception {
        OtherFleetSession.mainScreen();
        DeviceScreensTest.idleUntil(() -> new UnitDao().queryList(UnitDao.selectAllQuery, null).size() > 1);
        return DailyLogFlowTest.fromSystemMenu(DeviceDiscovery.class, R.string.mnu_sysmenu_diag, R.string.mnu_diagmenu_elddiscovery);
    }

    /** Connected from the discovery screen; the ELD service's first passes (the history read) done. */
    private void connected() throws Exception {
        connect(discoveryWithTheEld());
    }

    private void connect(DeviceDiscovery discovery) throws Exception {
        discovery.viewBinding.itemList.performItemClick(null, 0, 0);
        discovery.viewBinding.primaryButton.performClick();
        DeviceScreensTest.idleUntil(() -> EobrReader.getInstance().connectionState == EobrReader.ConnectionState.ONLINE);
        for (int i = 0; i < 300 && (i < 3 || EobrService.isReadingHistory()); i++) {
            elapse(1);
        }
        assertEquals(EobrReader.ConnectionState.ONLINE, EobrReader.getInstance().connectionState);
    }

    /** Time passes on the vehicle and the app's clock alike; the app reads meanwhile. */
    private void elapse(int seconds) throws InterruptedException {
        eld.advance(seconds);
        clock.offsetMillis = System.currentTimeMillis() - eld.now();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Passes time a quarter minute at a time until the newest duty status on the driver's log has the code (at most the minutes). */
    private void untilStatus(int code, int minutes) throws InterruptedException {
        for (int i = 0; i < minutes * 4 && dutyStatus() != code; i++) {
            elapse(15);
        }
        assertEquals(code, dutyStatus());
    }

    private static int dutyStatus() {
        int code = -1;
        for (Object e : EldEventFacade.getDefault().getEventsByTypes((int) SessionState.getInstance().currentLog.getPrimaryKey(),
                Collections.singletonList(1), Collections.singletonList(1))) {
            code = ((EmployeeLogEldEvent) e).getEventCode();
        }
        return code;
    }

    @Test
    public void drivingAtSpeedIsRecordedOnTheLogAndTheStopEndsIt() throws Exception {
        connected();
        eld.setEngineOn(true);
        eld.setSpeed(72);
        untilStatus(3, 10); // an automatic driving status
        // as the app's process start leaves it (KmbApp; the test's login started a session of its own)
        SessionState.getInstance().clockHolder = new app.eventlog.PurchaseList(new java.util.ArrayList<>());
        eld.setSpeed(0);
        // the company's stop time ends the drive; the question after it goes unanswered: on duty
        untilStatus(4, 30);
    }

    @Test
    public void drivingRecordedWhileNobodyWasLoggedInIsListedAsUnidentified() throws Exception {
        // an hour ago, with nobody logged in, the tractor was driven for ten minutes
        long start = System.currentTimeMillis() - 3600000L;
        eld.setClock(start);
        eld.setEngineOn(true);
        eld.advance(30);
        eld.setSpeed(60);
        eld.advance(600);
        eld.setSpeed(0);
        eld.advance(30);
        eld.setEngineOn(false);
        eld.setClock(System.currentTimeMillis());

        DeviceDiscovery discovery = discoveryWithTheEld();
        discovery.viewBinding.itemList.performItemClick(null, 0, 0);
        discovery.viewBinding.primaryButton.performClick();
        EmployeeLogEldMandateController records = ((AppContext) AppContext.getInstance()).getEmployeeLogEldMandateController();
        DeviceScreensTest.idleUntil(() -> !records.getUnreviewedEvents().isEmpty());
        assertEquals(0, eld.storedRecords()); // each read, acknowledged

        UnidentifiedELDEvents claim = DailyLogFlowTest.fromSystemMenu(UnidentifiedELDEvents.class,
                R.string.mnu_sysmenu_records, R.string.mnu_recordmenu_unidentifiedeldevents);
        for (int i = 0; i < 100 && claim.binding.eventList.getAdapter() == null; i++) {
            CrewSession.idle();
        }
        assertEquals(1, claim.binding.eventList.getAdapter().getCount());
        UnidentifiedEventReview drive = claim.viewModel.reviews.get(0).value;
        assertEquals((start + 60000L) / 1000L, drive.startEvent.getEventDateTime().getTime() / 1000L); // the first sample at speed
    }

    @Test
    public void gpsLostLongerThanThePositioningThresholdIsAMalfunction() throws Exception {
        connected();
        eld.setEngineOn(true);
        elapse(30);
        eld.setGpsFix(false);
        // the settings' PositionMalfunctionMinutes (60) pass without a fix
        for (int i = 0; i < 300 && !positioningMalfunctionOnTheLog(); i++) {
            elapse(15);
        }
        assertTrue(positioningMalfunctionOnTheLog());
        RptMalfunctionAndDataDiagnostic report = DailyLogFlowTest.fromSystemMenu(RptMalfunctionAndDataDiagnostic.class,
                R.string.mnu_sysmenu_reports, R.string.mnu_reportsmenu_malfunctionanddatadiagnostic);
        RoadsideScreensTest.assertShows(report, ComplianceType.POSITIONING_COMPLIANCE.description);

        // the malfunction is the ELD's, found again; the GPS back, the day's transition clears it
        realtime.PositionMalfunctionProcess process = (realtime.PositionMalfunctionProcess) realtime.RealtimeManager.getInstance().realtimeProcesses.get(0);
        DateTime dayStart = SessionState.getInstance().positionErrorAccumulator.limit;
        assertTrue(process.hasPositioningConnectionEvent(dayStart));
        eld.setGpsFix(true);
        elapse((int) ((dayStart.plusDays(1).getMillis() - clock.currentTime().getMillis()) / 1000L) + 60);
        for (int i = 0; i < 20 && process.hasPositioningConnectionEvent(dayStart); i++) {
            elapse(15);
        }
        assertTrue(eldEvent(ComplianceType.POSITIONING_COMPLIANCE.code, 2));
    }

    private boolean positioningMalfunctionOnTheLog() {
        return eldEvent(ComplianceType.POSITIONING_COMPLIANCE.code, 1);
    }

    /** A malfunction (event code 1, cleared 2) or data diagnostic (3, cleared 4) event of the diagnostic code recorded. */
    private boolean eldEvent(String diagnosticCode, int code) {
        for (Object e : EmployeeLogEldMandateController.getMalfunctionEvents(new DateTime().minusDays(2), clock.currentTime(),
                SessionState.getInstance().getCurrentUser())) {
            EmployeeLogEldEvent event = (EmployeeLogEldEvent) e;
            if (diagnosticCode.equals(event.getDiagnosticCode()) && event.getEventCode() == code) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void engineBusLostWhileDrivingIsADiagnosticThenPastTheEngineSyncMinutesAMalfunction() throws Exception {
        connected();
        eld.setEngineOn(true);
        eld.setSpeed(72);
        elapse(30);
        SessionState.getInstance().clockHolder = new app.eventlog.PurchaseList(new java.util.ArrayList<>()); // as KmbApp leaves it (the drive's stop is asked about)
        // a quarter hour without the bus's speed and odometer: a data diagnostic, cleared when the bus is back, no malfunction
        eld.setEngineBus(false);
        for (int i = 0; i < 60; i++) {
            elapse(15);
        }
        assertTrue(eldEvent(DataDiagnostic.ENGINE_SYNCHRONIZATION.code, 3));
        eld.setEngineBus(true);
        for (int i = 0; i < 20 && !eldEvent(DataDiagnostic.ENGINE_SYNCHRONIZATION.code, 4); i++) {
            elapse(15);
        }
        assertTrue(eldEvent(DataDiagnostic.ENGINE_SYNCHRONIZATION.code, 4));
        assertFalse(eldEvent(ComplianceType.ENGINE_SYNCHRONIZATION_COMPLIANCE.code, 1));
        // lost again: the day's lost time passes the settings' EngineSyncMalfunctionMinutes (30) within 25 minutes
        eld.setEngineBus(false);
        for (int i = 0; i < 100 && !eldEvent(ComplianceType.ENGINE_SYNCHRONIZATION_COMPLIANCE.code, 1); i++) {
            elapse(15);
        }
        assertTrue(eldEvent(ComplianceType.ENGINE_SYNCHRONIZATION_COMPLIANCE.code, 1));
        RptMalfunctionAndDataDiagnostic report = DailyLogFlowTest.fromSystemMenu(RptMalfunctionAndDataDiagnostic.class,
                R.string.mnu_sysmenu_reports, R.string.mnu_reportsmenu_malfunctionanddatadiagnostic);
        RoadsideScreensTest.assertShows(report, DataDiagnostic.ENGINE_SYNCHRONIZATION.getDisplayName());
        RoadsideScreensTest.assertShows(report, ComplianceType.ENGINE_SYNCHRONIZATION_COMPLIANCE.displayName);
    }

    @Test
    public void theBoxUnpoweredOverHalfAnHourWhileDrivingIsAPowerMalfunction() throws Exception {
        connected();
        eld.setEngineOn(true);
        eld.setSpeed(12);
        untilStatus(3, 10);
        // 20 minutes and 4 km unpowered (still under 30 minutes): a power gap, no malfunction
        unpowered(1200);
        assertFalse(powerMalfunctionOnTheLog());
        // 35 minutes and 7 km (over 30 minutes and 2 miles, under the 10 km kept as a jump)
        unpowered(2100);
        assertTrue(powerMalfunctionOnTheLog());
        RptMalfunctionAndDataDiagnostic report = DailyLogFlowTest.fromSystemMenu(RptMalfunctionAndDataDiagnostic.class,
                R.string.mnu_sysmenu_reports, R.string.mnu_reportsmenu_malfunctionanddatadiagnostic);
        RoadsideScreensTest.assertShows(report, ComplianceType.POWER_COMPLIANCE.displayName);
    }

    /** A power malfunction on the log within 20 seconds (the history read done, the realtime processes posted). */
    private boolean powerMalfunctionOnTheLog() throws Exception {
        for (int i = 0; i < 20 && !eldEvent(ComplianceType.POWER_COMPLIANCE.code, 1); i++) {
            elapse(1);
        }
        return eldEvent(ComplianceType.POWER_COMPLIANCE.code, 1);
    }

    /** The box unpowered while the truck drives on for the seconds; powered again where it stopped, the app connects and takes in the gap. */
    private void unpowered(int seconds) throws Exception {
        app.eventlog.DutyEvent before = SessionState.getInstance().syncState.lastEvent;
        eld.setPowered(false);
        eld.setSpeed(12);
        elapse(seconds);
        eld.setSpeed(0);
        eld.setPowered(true);
        for (int i = 0; i < 600 && SessionState.getInstance().syncState.lastEvent == before; i++) {
            elapse(1);
        }
        assertTrue(SessionState.getInstance().syncState.lastEvent != before);
    }

    @Test
    public void theDriverFindsAndConnectsTheLeEld() throws Exception {
        DeviceDiscovery discovery = discoveryWithTheEld();
        assertEquals(1, discovery.viewBinding.itemList.getAdapter().getCount());
        connect(discovery); // the history read done, so none of it runs on into the next test
        assertEquals("20417", EobrReader.getInstance().getDeviceSerialNumber());
        assertEquals(1, eld.getDriverId()); // the driver id exchange
    }

    @Test
    public void anUnbondedEldIsConnectedAsSoonAsItsBondIsMade() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(device).setCreatedBond(true); // the bond the app asks for is made
        DeviceDiscovery discovery = discoveryWithTheEld();
        discovery.viewBinding.itemList.performItemClick(null, 0, 0);
        discovery.viewBinding.primaryButton.performClick();
        DeviceScreensTest.idleUntil(() -> device.getBondState() == BluetoothDevice.BOND_BONDED);
        // the platform's broadcast of the bond made
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        DeviceScreensTest.idleUntil(() -> EobrReader.getInstance().connectionState == EobrReader.ConnectionState.ONLINE);
        assertEquals(EobrReader.ConnectionState.ONLINE, EobrReader.getInstance().connectionState); // not after the 60 second bond wait
        for (int i = 0; i < 300 && EobrService.isReadingHistory(); i++) {
            elapse(1);
        }
    }

    @Test
    public void drivingAcrossTheDriversMidnightGoesOnOnTheNewDaysLog() throws Exception {
        DeviceDiscovery discovery = discoveryWithTheEld();
        // the ELD, the server and the app 15 minutes before the driver's next midnight that is at least 20 minutes off
        app.logs.LogSession driver = SessionState.getInstance().getCurrentUser();
        java.util.Date midnight = com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils.getStartOfDay(
                new java.util.Date(System.currentTimeMillis() + 87600000L), driver.ruleSet);
        eld.setClock(midnight.getTime() - 900000L);
        AppStart.server.clockOffsetMillis = eld.now() - System.currentTimeMillis();
        clock.offsetMillis = System.currentTimeMillis() - eld.now();
        connect(discovery);
        eld.setEngineOn(true);
        eld.setSpeed(80);
        untilStatus(3, 10);
        while (eld.now() < midnight.getTime() + 300000L) {
            elapse(15);
        }
        // GPS lost: the ELD's record of it rolls the session's log over (the new day's Driving from 00:00 has no place then);
        // driving on past the settings' PositionMalfunctionMinutes (60), the positioning malfunction goes on the new day's
        // log, the previous day's keeps its end
        eld.setGpsFix(false);
        for (int i = 0; i < 300 && !positioningMalfunctionOnTheLog(); i++) {
            elapse(15);
        }
        assertTrue(positioningMalfunctionOnTheLog());
        assertEquals(midnight, SessionState.getInstance().currentLog.getLogDate());
        for (Object e : EmployeeLogEldMandateController.getMalfunctionEvents(new DateTime().minusDays(2), clock.currentTime(), driver)) {
            assertEquals(SessionState.getInstance().currentLog.getPrimaryKey(), (long) ((EmployeeLogEldEvent) e).getLogKey());
        }
        java.util.Date previousDay = com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils.getStartOfDay(new java.util.Date(midnight.getTime() - 1000L), driver.ruleSet);
        assertEquals(midnight, new app.eld.mandate.LogEntryController().loadLog(driver, previousDay).getMobileEndTimestamp());
        SessionState.getInstance().clockHolder = new app.eventlog.PurchaseList(new java.util.ArrayList<>()); // as KmbApp leaves it
        eld.setSpeed(0);
        untilStatus(4, 30); // the company's stop time, the question unanswered: on duty

        // the session's current log is the new day's: Driving from 00:00, then the stop's On Duty
        assertEquals(midnight, SessionState.getInstance().currentLog.getLogDate());
        java.util.List<?> today = statuses(SessionState.getInstance().currentLog);
        EmployeeLogEldEvent start = (EmployeeLogEldEvent) today.get(0);
        EmployeeLogEldEvent onDuty = (EmployeeLogEldEvent) today.get(today.size() - 1);
        assertEquals(3, start.getEventCode());
        assertEquals(midnight, start.getEventDateTime());
        assertEquals(4, onDuty.getEventCode());
        // the previous day's Driving ends at midnight, its odometer in km between the drive's start (5200 km) and the stop's
        com.milafen.kmbapi.proxydata.EmployeeLog previous = new app.eld.mandate.LogEntryController().loadLog(driver, previousDay);
        java.util.List<?> yesterday = statuses(previous);
        EmployeeLogEldEvent driving = (EmployeeLogEldEvent) yesterday.get(yesterday.size() - 1);
        assertEquals(3, driving.getEventCode());
        // read back at its place: the stand-in ELD's position (46.7867, -92.1005), stored at two decimals
        org.junit.Assert.assertArrayEquals(new double[]{46.79, -92.10}, new double[]{driving.getLatitude(), driving.getLongitude()}, 0.001);
        assertEquals(midnight, previous.getMobileEndTimestamp());
        assertTrue(driving.getOdometerKilometers() >= 5200f && driving.getOdometerKilometers() < onDuty.getOdometerKilometers());
    }

    @Test
    public void overlappingStoredDrivingPeriodsOfTheEldAreMergedIntoOne() throws Exception {
        DeviceDiscovery discovery = discoveryWithTheEld();
        // two periods of the ELD stored earlier, the second starting before the first ends
        UnassignedDrivingPeriodDatabase periods = new UnassignedDrivingPeriodDatabase();
        long start = (System.currentTimeMillis() / 1000L - 7200L) * 1000L;
        periods.save(period("P-1", start, start + 1200000L));
        periods.save(period("P-2", start + 600000L, start + 1800000L));
        connect(discovery);
        DeviceScreensTest.idleUntil(() -> periods.loadAll().size() == 1);
        List<UnassignedDrivingPeriod> stored = periods.loadAll();
        assertEquals(1, stored.size());
        assertEquals(start, stored.get(0).getStartTime().getTime());
        assertEquals(start + 1800000L, stored.get(0).getStopTime().getTime());
    }

    private static UnassignedDrivingPeriod period(String id, long start, long stop) {
        UnassignedDrivingPeriod period = new UnassignedDrivingPeriod();
        period.setId(id);
        period.setEobrSerialNumber("20417");
        period.setStartTime(new Date(start));
        period.setStopTime(new Date(stop));
        return period;
    }

    /** The log's active duty status events. */
    static java.util.List<?> statuses(com.milafen.kmbapi.proxydata.EmployeeLog log) {
        return EldEventFacade.getDefault().getEventsByTypes((int) log.getPrimaryKey(), Collections.singletonList(1), Collections.singletonList(1));
    }
}
