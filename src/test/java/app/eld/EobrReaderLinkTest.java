package app.eld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import app.data.compliance.DatabaseHelper;
import app.data.compliance.EldEventFacade;
import app.data.compliance.EmployeeLogFacade;
import app.data.dao.CodeLookupLoader;
import app.device.DeviceModel;
import app.logs.LogSession;
import app.rules.LogCopyType;
import app.rules.TimeZoneHolder;
import app.state.Employee;
import app.state.SessionState;

import bluetooth.DeviceSettings;

import com.milafen.kmb.EobrService;
import com.milafen.kmb.RodsEntry;
import com.milafen.kmbapi.kmbeobr.StatusBuffer;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import connector.ConnectCallable;

import events.EventStatus;
import events.EventType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import standin.eld.GenIIEld;

/** The ELD link as the app runs it: EobrService's read loop connects EobrReader to the device the discovery screen chose. */
@RunWith(RobolectricTestRunner.class)
public class EobrReaderLinkTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private GenIIEld eld;
    private ServiceController<EobrService> service;

    @Before
    public void startEld() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket;
        try {
            socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(ConnectCallable.SPP_UUID);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        ShadowBluetoothSocket far = shadowOf(socket);
        eld = new GenIIEld(1234.5f, 7200);
        eld.start(far.getOutputStreamSink(), far.getInputStreamFeeder());
    }

    @After
    public void stop() {
        // the screen below is not laid out: its queued connection-label refreshes have nothing to update
        EobrReader.getInstance().owner = null;
        for (int i = 0; i < 100 && !ShadowLooper.shadowMainLooper().isIdle(); i++) {
            try {
                ShadowLooper.runMainLooperOneTask();
            } catch (NullPointerException expected) {
            }
        }
        if (service != null) {
            service.destroy();
        }
        eld.stop();
        EobrReader.instance = null;
        EobrReader.device = null;
    }

    @Test
    public void serviceConnectsToTheChosenEldAndReaderReadsItsStatus() throws Exception {
        // the discovery screen's choice
        DeviceSettings.create("SIM0001", ADDRESS, DeviceModel.JJK_BLUETOOTH);
        eld.setEngineOn(true);
        service = Robolectric.buildService(EobrService.class).create();

        EobrReader reader = EobrReader.getInstance();
        runServiceUntil(reader::isConnected);
        assertEquals(EobrReader.ConnectionState.ONLINE, reader.connectionState);
        assertEquals("SIM0001", reader.getDeviceSerialNumber());
        StatusBuffer status = reader.getStatusBuffer();
        assertNotNull(status);
        assertEquals(7200, status.getEngineOnTimeSeconds());
        assertTrue(Math.abs(eld.now() - status.getTimecode()) < 2000L);
        assertEquals(1, reader.getStatusInfo().value);
    }

    @Test
    public void drivingOffTheEldBecomesADrivingStatusOnTheDriversLog() throws Exception {
        // the state a login leaves: the driver logged in and designated, today's log off duty
        DatabaseHelper.reset();
        EmployeeLogFacade.instance = null;
        EldEventFacade.instance = null;
        LogSession driver = new LogSession();
        driver.driver = new Employee();
        driver.driver.employeeId = "E-300";
        driver.ruleSet = new TimeZoneHolder(2);
        new CodeLookupLoader(driver).save(driver.driver);
        SessionState state = SessionState.getInstance();
        state.companyConfig = new CompanyConfigSettings();
        state.companyConfig.setDailyLogStartTime("00:00");
        state.setCurrentUser(driver);
        state.users.add(driver);
        state.designatedDriver = driver;
        Date day = new DateTime(DateTimeZone.forTimeZone(driver.ruleSet.getTimeZone())).withTimeAtStartOfDay().toDate();
        EmployeeLog log = new EmployeeLog();
        log.setLogDate(day);
        log.setEmployeeId(driver.driver.employeeId);
        log.getEldEventList().setEvents(Collections.singletonList(new EmployeeLogEldEvent(day, 1, EventType.DutyStatusChange)));
        EmployeeLogFacade.getInstance(driver).saveLog(log, LogCopyType.ACTIVE_LOCAL_LOG.code);
        state.currentLog = log;
        state.designatedDriverLog = log;
        // the duty screen makes itself the reader's owner (RodsEntryBase.startEobrSession)
        RodsEntry screen = Robolectric.buildActivity(RodsEntry.class).get();
        screen.initController();
        EobrReader.getInstance().owner = screen.new NoopTripListener();

        DeviceSettings.create("SIM0001", ADDRESS, DeviceModel.JJK_BLUETOOTH);
        service = Robolectric.buildService(EobrService.class).create();
        runServiceUntil(EobrReader.getInstance()::isConnected);
        eld.setEngineOn(true);
        eld.advance(30);
        eld.setSpeed(60.0f);
        eld.advance(60);

        List<EmployeeLogEldEvent> statuses = new ArrayList<>();
        runServiceUntil(() -> {
            statuses.clear();
            statuses.addAll(EldEventFacade.getInstance(driver).getEventsByTypes((int) log.getPrimaryKey(),
                    Collections.singletonList(EventType.DutyStatusChange.code), Collections.singletonList(EventStatus.Active.code)));
            return statuses.size() == 2;
        });
        EmployeeLogEldEvent driving = statuses.get(1);
        assertTrue(driving.isAutomaticDrivingStatus());
        assertEquals(1234.5f, driving.getOdometerKilometers(), 0.05f);
        assertEquals(7230 / 3600.0, driving.getEngineHours(), 0.01);
    }

    /** Lets EobrService's read loop run (its handler waits on the Robolectric clock) until the condition holds. */
    private static void runServiceUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
