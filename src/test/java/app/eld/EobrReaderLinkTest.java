/*
 * Runs EobrService against a GenIIEld device fed through the Robolectric Bluetooth socket shadow.
 * It checks that EobrReader connects to the device saved in DeviceSettings and reads its status,
 * and that driving the device reports is stored as an automatically recorded driving status on the
 * driver's log. AppStart's server runs once for the whole class. Before each test, Bluetooth
 * permissions are granted, the adapter is enabled and the device is started on the socket's
 * streams. Teardown drains the main looper, destroys the service and clears EobrReader's statics.
 * runServiceUntil polls a condition while moving the Robolectric clock.
 */
package app.eld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import app.data.compliance.EldEventFacade;
import app.device.DeviceModel;
import app.logs.LogSession;
import app.state.SessionState;

import bluetooth.DeviceSettings;

import app.eld.mandate.LogEntryController;

import com.milafen.kmb.AppStart;
import com.milafen.kmb.EobrService;
import com.milafen.kmb.RodsEntry;
import com.milafen.kmbapi.kmbeobr.StatusBuffer;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import connector.ConnectCallable;

import events.EventStatus;
import events.EventType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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
    /**
     * The same address builds the socket in startEld and the DeviceSettings each test saves, so
     * the service opens the socket the device was started on.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private GenIIEld eld;
    private ServiceController<EobrService> service;

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    @Before
    public void startEld() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket;
        try {
            // The socket the connection will open for this device and SPP_UUID. Its shadow's
            // streams are handed to the device below.
            socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(ConnectCallable.SPP_UUID);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        ShadowBluetoothSocket far = shadowOf(socket);
        // The tests read these starting values back: 7200 engine-on seconds in the status, and
        // 1234.5 as the base of the odometer the driving test expects.
        eld = new GenIIEld(1234.5f, 7200);
        eld.start(far.getOutputStreamSink(), far.getInputStreamFeeder());
    }

    @After
    public void stop() {
        // the screen below is not laid out: its queued connection-label refreshes have nothing to update
        EobrReader.getInstance().owner = null;
        // At most 100 queued tasks run. A NullPointerException from one is dropped so that
        // teardown still reaches the service and device.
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
        // These statics are cleared so that the next test's getInstance builds a reader without
        // this test's link.
        EobrReader.instance = null;
        EobrReader.device = null;
    }

    @Test
    public void serviceConnectsToTheChosenEldAndReaderReadsItsStatus() throws Exception {
        // the discovery screen's choice
        DeviceSettings.create("SIM0001", ADDRESS, DeviceModel.JJK_BLUETOOTH);
        eld.setEngineOn(true);
        // create() starts the read loop, which connects using the settings saved just above. The
        // settings therefore have to exist first.
        service = Robolectric.buildService(EobrService.class).create();

        EobrReader reader = EobrReader.getInstance();
        runServiceUntil(reader::isConnected);
        assertEquals(EobrReader.ConnectionState.ONLINE, reader.connectionState);
        assertEquals("SIM0001", reader.getDeviceSerialNumber());
        StatusBuffer status = reader.getStatusBuffer();
        assertNotNull(status);
        assertEquals(7200, status.getEngineOnTimeSeconds());
        // The reader's timecode must be within 2 s of the device's clock.
        assertTrue(Math.abs(eld.now() - status.getTimecode()) < 2000L);
        assertEquals(1, reader.getStatusInfo().value);
    }

    @Test
    public void drivingOffTheEldBecomesADrivingStatusOnTheDriversLog() throws Exception {
        AppStart.loggedIn();
        LogSession driver = SessionState.getInstance().getCurrentUser();
        // today's log, as the first duty status leaves it
        EmployeeLog log = new LogEntryController().getLogAt(driver, new java.util.Date());
        // the duty screen makes itself the reader's owner (RodsEntryBase.startEobrSession)
        RodsEntry screen = Robolectric.buildActivity(RodsEntry.class).get();
        screen.initController();
        // The owner is set before the service starts, so that events read after the connection go
        // through the screen's listener.
        EobrReader.getInstance().owner = screen.new NoopTripListener();

        // a drive before the app saw the device is the history read's, not a status change now
        eld.setEngineOn(true);
        eld.advance(10);
        eld.setSpeed(60.0f);
        eld.advance(600);
        eld.setSpeed(0.0f);
        DeviceSettings.create("SIM0001", ADDRESS, DeviceModel.JJK_BLUETOOTH);
        service = Robolectric.buildService(EobrService.class).create();
        runServiceUntil(EobrReader.getInstance()::isConnected);
        // Once connected, the device idles 30 s and then drives at 60. This later drive is the one
        // expected as the status change.
        eld.advance(30);
        eld.setSpeed(60.0f);
        eld.advance(60);

        List<EmployeeLogEldEvent> statuses = new ArrayList<>();
        // Each poll refills the list from the store and stops once the last active duty status is
        // driving.
        runServiceUntil(() -> {
            statuses.clear();
            statuses.addAll(EldEventFacade.getInstance(driver).getEventsByTypes((int) log.getPrimaryKey(),
                    Collections.singletonList(EventType.DutyStatusChange.code), Collections.singletonList(EventStatus.Active.code)));
            return !statuses.isEmpty() && statuses.get(statuses.size() - 1).isDrivingStatus();
        });
        EmployeeLogEldEvent driving = statuses.get(statuses.size() - 1);
        assertTrue(driving.isAutomaticallyRecorded());
        // These are the readings at the start of the second drive. The odometer is 1234.5 plus 10
        // from 600 s at 60. Engine time is 7200 + 10 + 600 + 30 = 7840 s, which is checked in
        // hours.
        assertEquals(1244.5f, driving.getOdometerKilometers(), 0.05f);
        assertEquals(7840 / 3600.0, driving.getEngineHours(), 0.01);
    }

    /** Lets EobrService's read loop run (its handler waits on the Robolectric clock) until the condition holds. */
    private static void runServiceUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The loop makes up to 100 rounds. Each moves the Robolectric clock one second and sleeps
        // 100 ms so the service's thread can run. The final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
