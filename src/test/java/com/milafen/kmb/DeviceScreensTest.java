/*
 * Drives the driver's device screens under Robolectric against a simulated ELD wired to a shadowed
 * Bluetooth socket. Before each test, pairTheEld grants the Bluetooth permissions, enables the
 * shadow adapter, registers exactly one bonded classic device and starts a GenIIEld on that
 * device's socket streams; tearDown stops it again. One AppStart server runs for the whole class
 * and records what the app posts, and the tests read those records back. Screens do their work in
 * the background and post results to the main looper, so tests poll with idleUntil and
 * waitForNextScreen instead of asserting right after a click.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.eld.EobrReader;

import connector.ConnectCallable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.JsonObject;

import standin.eld.GenIIEld;

/** The device screens a driver reaches after login: the stand-in ELD found and connected on the Bluetooth discovery screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * A new one is made for every test by pairTheEld; the calibration test reads its
     * odometerOffsetKm after the app writes it.
     */
    private GenIIEld eld;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class, so posted records pile up across tests; that is why the
        // calibration test reads the last EobrConfigurations entry.
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    @Before
    public void pairTheEld() throws Exception {
        // Sends Robolectric's log output to standard out so app logging shows in the test run.
        ShadowLog.stream = System.out;
        eld = pairedEld();
    }

    /** The stand-in ELD, paired with the device (bonded, SIM0001) and joined to its shadowed Bluetooth socket. */
    static GenIIEld pairedEld() throws java.io.IOException {
        // The socket is opened with the same service UUID the app's connector uses; its shadow
        // exposes the far ends of the streams.
        BluetoothSocket socket = bondedEld().createRfcommSocketToServiceRecord(ConnectCallable.SPP_UUID);
        ShadowBluetoothSocket far = shadowOf(socket);
        GenIIEld eld = new GenIIEld(1234.5f, 7200);
        // The ELD reads what the app writes through the output sink and answers through the input
        // feeder.
        eld.start(far.getOutputStreamSink(), far.getInputStreamFeeder());
        return eld;
    }

    /** The ELD's Bluetooth device, paired with the tablet (bonded, SIM0001). */
    static BluetoothDevice bondedEld() {
        // The app's Bluetooth calls need these runtime permissions granted on the shadow
        // application first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName("SIM0001");
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // BluetoothClass has no public constructor, so one is built by reflection with the
        // wrist-watch device class.
        shadowDevice.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.WEARABLE_WRIST_WATCH)));
        // This single bonded device is why connectThroughDiscovery expects exactly one row in the
        // discovery list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    @After
    public void tearDown() {
        // Ends the ELD started in pairTheEld; the next test pairs a new one.
        eld.stop();
    }

    @Test
    public void driverConnectsTheEldRunsItsSelfTestAndCalibratesTheOdometer() throws Exception {
        // Connecting first leaves EobrReader holding the device, which the self-test and
        // calibration screens talk to.
        connectThroughDiscovery();

        EobrSelfTest selfTest = Robolectric.buildActivity(EobrSelfTest.class).setup().get();
        selfTest.findContentFragment();
        View screen = selfTest.selfTestFrag.getView();
        screen.findViewById(com.milafen.kmbui.R.id.btnStartSelfTest).performClick();
        assertEquals(selfTest.getString(com.milafen.kmbui.R.string.self_test_start_successful), selfTest.selfTestFrag.lblResult.getText().toString());
        // Result is only asked for after the start reply has been shown.
        screen.findViewById(com.milafen.kmbui.R.id.btnSelfTestResult).performClick();
        assertEquals(selfTest.getString(com.milafen.kmbui.R.string.self_test_result_successful), selfTest.selfTestFrag.lblResult.getText().toString());

        eld.setEngineOn(true);
        eld.advance(60);
        OdometerCalibration calibration = Robolectric.buildActivity(OdometerCalibration.class).setup().get();
        // The OK button gets its listener only after the screen's background loading finishes.
        idleUntil(() -> calibration.binding.okCancel.okButton.hasOnClickListeners());
        calibration.binding.input.setText("800.0");
        calibration.binding.okCancel.okButton.performClick();
        Intent next = waitForNextScreen();
        assertEquals(RodsEntry.class.getName(), next.getComponent().getClassName());
        // 800 miles × 1.609344 = 1287.4752 km on the dashboard, minus the ELD's 1234.5 km, gives
        // an offset of about 52.98 km, within 0.1.
        assertEquals(800.0f * 1.609344f - 1234.5f, eld.odometerOffsetKm, 0.1f);
        // the calibrated configuration reaches the server
        List<JsonObject> configs = AppStart.server.posted("EobrConfigurations");
        // The newest entry is used because earlier tests may also have posted configurations to
        // the shared server.
        assertEquals(800.0f * 1.609344f, configs.get(configs.size() - 1).get("DashboardOdometer").getAsFloat(), 0.1f);
    }

    @Test
    public void driverUploadsTheDiagnosticPackToTheServer() throws Exception {
        AppStart.loggedIn();
        UploadDiagnostics screen = Robolectric.buildActivity(UploadDiagnostics.class).setup().get();
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentById(com.milafen.kmbui.R.id.content_fragment) != null);
        screen.getSupportFragmentManager().findFragmentById(com.milafen.kmbui.R.id.content_fragment).getView()
                .findViewById(com.milafen.kmbui.R.id.btnUpload).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast appears only after the upload's background work ends, hence the wait above.
        assertEquals(screen.getString(com.milafen.kmbui.R.string.msgsuccessfullycompleted), ShadowToast.getTextOfLatestToast());

        // the server put the chunks together into the zipped pack, which holds the app's database
        JsonObject pack = AppStart.server.posted("Files").get(0);
        assertEquals("KMB_Android_DiagnosticPack.zip", pack.get("FileName").getAsString());
        assertTrue(pack.get("Complete").getAsBoolean());
        // The pack's Data is the base64 text of a zip file; its entry names are collected to check
        // its contents.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(pack.get("Data").getAsString())));
        List<String> entries = new ArrayList<>();
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            entries.add(entry.getName());
        }
        assertTrue(entries.toString(), entries.contains("kmb") && entries.contains("kmberrlog.txt"));
    }

    private DeviceDiscovery connectThroughDiscovery() throws Exception {
        DeviceDiscovery discovery = (DeviceDiscovery) AppStart.loggedIn();
        // Row 0 is the one bonded device; clicking it and then the primary button starts the
        // connection.
        assertEquals(1, discovery.viewBinding.itemList.getAdapter().getCount());
        discovery.viewBinding.itemList.performItemClick(null, 0, 0);
        discovery.viewBinding.primaryButton.performClick();
        Intent next = waitForNextScreen();
        // The reader takes the serial from the device name set in bondedEld.
        assertEquals("SIM0001", EobrReader.getInstance().getDeviceSerialNumber());
        assertEquals(SelectDutyStatus.class.getName(), next.getComponent().getClassName());
        return discovery;
    }

    /** The next screen started (intents without a component, such as the Bluetooth enable request, skipped), once background work has posted it. */
    static Intent waitForNextScreen() throws InterruptedException {
        // Single-element array so the lambda can store the intent it finds.
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            // Drains started intents until one with a component appears, or the queue is empty for
            // this poll.
            do {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (next[0] != null && next[0].getComponent() == null);
            return next[0] != null;
        });
        return next[0];
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it), at most 30 s. */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 300 polls × 100 ms = 30 s; if the condition never holds it returns quietly and
        // the caller's next assertion fails. The sleep gives background work time before the
        // looper is idled.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
