/*
 * Runs the Bluetooth connection against a simulated device over a shadowed RFCOMM socket. Before
 * each test the app's Bluetooth permissions are granted and the shadow adapter is enabled. A
 * socket to the device is then created with the SPP UUID, the simulator starts on the socket's far
 * ends, and the connection connects and initializes. The simulator is stopped after each test.
 * Each test drives the simulator's engine, speed and clock, then reads drive data, history records
 * or events, or checks that a read after shutdown fails.
 */
package bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import app.device.DeviceModel;
import app.eventlog.HistoricalRecord;
import app.eventlog.HosDataRecord;
import app.eventlog.QueryResult;
import app.eventlog.RequestType;
import app.eventlog.StatusRecordMotionSetting;

import connector.ConnectCallable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import protocol.DrivingData;
import protocol.RecordType;
import protocol.ReferenceTimestamps;

import standin.eld.GenIIEld;

@RunWith(RobolectricTestRunner.class)
public class BluetoothEldLinkTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private GenIIEld eld;
    private BluetoothConnection link;

    @Before
    public void connect() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(ConnectCallable.SPP_UUID);
        ShadowBluetoothSocket far = shadowOf(socket);
        // From the assertions below, the simulator starts at 1234.5 km on the odometer and 7200 s
        // of engine hours; later readings add what each test drives.
        eld = new GenIIEld(1234.5f, 7200);
        // The simulator reads what the app writes through the output sink and answers through the
        // input feeder; it is started before connect so the link has a peer to talk to.
        eld.start(far.getOutputStreamSink(), far.getInputStreamFeeder());

        link = new BluetoothConnection();
        DeviceSettings settings = DeviceSettings.create("SIM0001", ADDRESS, DeviceModel.JJK_BLUETOOTH);
        // Both connect and initialize must succeed before any test reads.
        assertTrue(link.connect(settings));
        assertTrue(link.initialize(settings));
    }

    @After
    public void tearDown() {
        eld.stop();
    }

    @Test
    public void readsTheNewestDriveRecord() {
        eld.setEngineOn(true);
        // The engine runs 60 s before moving, so the drive record's engine hours are 7200 + 60 =
        // 7260 s.
        eld.advance(60);
        // a 10-minute drive at 60 km/h becomes the device's newest drive record
        eld.setSpeed(60.0f);
        // 600 s at 60 km/h is 10 km, the trip odometer expected below.
        eld.advance(600);
        eld.setSpeed(0.0f);
        HosDataRecord drive = new HosDataRecord();
        // A return of 0 is success. The drive record holds the starting odometer of 1234.5, while
        // the historical record read next holds 1244.5, the reading after the 10 km.
        assertEquals(0, link.requestHosData(drive, new RequestType(1), -1, -1L, false));
        assertEquals(1234.5f, drive.odometerKm, 0.05f);
        assertEquals(10.0f, drive.tripOdometerKm, 0.05f);
        assertEquals(7260, drive.engineHoursSeconds);
        assertEquals(600, drive.elapsed);
        HistoricalRecord newest = new HistoricalRecord();
        assertEquals(0, link.requestHistorical(newest, new RequestType(1), -1, null, new StatusRecordMotionSetting(1), false));
        assertEquals(1244.5f, newest.getOdometerReading(), 0.05f);
    }

    @Test
    public void historyReadReturnsDrivePeriodsAfterTheReferenceMarker() {
        eld.setEngineOn(true);
        eld.setSpeed(50.0f);
        // 1200 s at 50 km/h is 50 × 1200 / 3600 ≈ 16.67 km, which is added to the drive-off
        // record's odometer below.
        eld.advance(1200);
        eld.setSpeed(0.0f);
        long reference = link.getEventInfo().getLong("EventRefTime");

        // Reading from one millisecond past EventRefTime asks for records newer than the device's
        // current marker.
        QueryResult<DrivingData> batch = link.readRecords(RecordType.DRIVEPERIOD, reference + 1L, (short) 300);
        assertEquals(0, batch.code);
        // The drive period yields a drive-on record (17) followed by a drive-off record (18).
        assertEquals(2, batch.payload.records.size());
        assertEquals(17, batch.payload.records.get(0).eventType);
        assertEquals(18, batch.payload.records.get(1).eventType);
        assertEquals(1234.5f + 16.67f, batch.payload.records.get(1).location.odometer, 0.05f);

        // once the marker passes the drive, the next read is empty and the marker stays
        ReferenceTimestamps marker = new ReferenceTimestamps();
        // Only eventTime carries a real value; the other markers and the sequence id are set to
        // -1.
        marker.eobrTime = -1L;
        marker.eventTime = batch.payload.endTime;
        marker.tripTime = -1L;
        marker.malfunctionTime = -1L;
        marker.diagnosticTime = -1L;
        marker.sequenceId = -1;
        assertEquals(0, link.writeReferenceTimestamps(marker));
        long moved = link.getEventInfo().getLong("EventRefTime");
        assertEquals(batch.payload.endTime, moved);
        // A read from just after the moved marker returns no drive records.
        assertEquals(0, link.readRecords(RecordType.DRIVEPERIOD, moved + 1L, (short) 300).payload.records.size());
    }

    @Test
    public void readsTheNewestEventOfACode() {
        eld.setEngineOn(true);
        eld.setSpeed(60.0f);
        // 120 s at 60 km/h followed by 60 s stopped records a drive-on and a drive-off, so code 17
        // is present.
        eld.advance(120);
        eld.setSpeed(0.0f);
        eld.advance(60);
        // the newest drive-on (code 17), picked by the code mask among ignition-on, drive on and drive off
        app.eventlog.EventReading reading = new app.eventlog.EventReading();
        assertEquals(0, link.requestEventRecord(reading, new RequestType(1), -1, 0L, new app.rules.EventCode(17), false));
        assertEquals(17, reading.code);
        // no event with code 9 was recorded: "no data"
        assertEquals(4, link.requestEventRecord(new app.eventlog.EventReading(), new RequestType(1), -1, 0L,
                new app.rules.EventCode(9), false));
    }

    @Test
    public void aReadFromADeviceThatNoLongerAnswersEndsWithAnError() throws Exception {
        link.shutdown(); // the device stops answering until it is powered again
        // The read runs on its own thread so a hang fails the test at the 30 s get timeout instead
        // of blocking it; shutdownNow stops the thread either way.
        ExecutorService reader = Executors.newSingleThreadExecutor();
        try {
            assertNotEquals(0, reader.submit(link::readSerialNumber).get(30, TimeUnit.SECONDS).getInt(AbstractEobrDevice.RC));
        } finally {
            reader.shutdownNow();
        }
    }
}
