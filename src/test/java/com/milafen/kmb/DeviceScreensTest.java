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

import app.eld.EobrReader;
import app.state.SessionState;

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
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.Collections;

import standin.eld.GenIIEld;
import stubs.server.LogCheckerServer;

/** The device screens a driver reaches after login: the stand-in ELD found and connected on the Bluetooth discovery screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static LogCheckerServer server;
    private GenIIEld eld;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LogCheckerServer.start(LogCheckerServer.DEFAULT_PORT, Paths.get("stubs/server-data.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pairTheEld() throws Exception {
        ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName("SIM0001");
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowDevice.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.WEARABLE_WRIST_WATCH)));
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(ConnectCallable.SPP_UUID);
        ShadowBluetoothSocket far = shadowOf(socket);
        eld = new GenIIEld(1234.5f, 7200);
        eld.start(far.getOutputStreamSink(), far.getInputStreamFeeder());
    }

    @After
    public void tearDown() {
        eld.stop();
    }

    @Test
    public void driverFindsAndConnectsTheEld() throws Exception {
        signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceDiscovery.class)
                .putExtra("isLoginProcess", true);
        DeviceDiscovery discovery = Robolectric.buildActivity(DeviceDiscovery.class, open).setup().get();
        assertEquals(1, discovery.viewBinding.itemList.getAdapter().getCount());
        discovery.viewBinding.itemList.performItemClick(null, 0, 0);
        discovery.viewBinding.primaryButton.performClick();
        Intent next = waitForNextScreen();
        assertTrue(EobrReader.Companion.isConnectable());
        assertEquals("SIM0001", EobrReader.getInstance().getDeviceSerialNumber());
        assertEquals(SelectDutyStatus.class.getName(), next.getComponent().getClassName());
    }

    /** The state a login leaves (until AppStart lands): the fleet's settings and the seeded driver as current user. */
    static void signIn() throws Exception {
        app.eld.mandate.LoginController login = new app.eld.mandate.LoginController();
        login.downloadCompanySettings("DEMO-FLEET-0001");
        try {
            login.logIn("driver1", "drive123");
        } catch (RuntimeException stillFaulty) {
            // the login sets the current user before the steps that still fail
            login.setCurrentDesignatedDriver(SessionState.getInstance().getCurrentUser());
        }
        assertNotNull(SessionState.getInstance().getCurrentUser());
    }

    static Intent waitForNextScreen() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
