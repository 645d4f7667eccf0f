package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import app.eld.EobrReader;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.eld.GenIIEld;

/**
 * The ELD link as a new driver of the other fleet meets it: an ELD not yet paired found by
 * Discover and connected, the USB button's label, a driver exempt from ELD use on the exempt log screen,
 * the reconnection instructions after two failed connects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EldLinkTest.LinkedDevice.class)
public class EldLinkTest {
    /**
     * The address of the remote device that eldInRange fetches from the adapter and names.
     */
    private static final String ADDRESS = "00:11:22:33:44:66";
    /**
     * Replaced before every test, so no recorded state carries from one test to the next.
     */
    private GenIIEld eld;
    private BluetoothDevice device;

    /** The other fleet's data, mchen's employee rule in this test's own copy exempting him from ELD use (an exempt ruleset, the mobile exempt log allowed). */
    @BeforeClass
    public static void startServer() throws Exception {
        // Reads the fleet file and changes one user's rule in memory. The result is written to a
        // copy under target, so the shared data file is left as it is.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(AppStart.OTHER_FLEET_DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("Users")) {
            // Matches by username. If no user matched, the copy would hold the data unchanged and
            // the exempt test would fail.
            if (user.getAsJsonObject().get("KmbUsername").getAsString().equals("mchen")) {
                JsonObject rule = user.getAsJsonObject().getAsJsonObject("EmployeeRule");
                // The four properties are set only on the matched user's EmployeeRule. Every other
                // user keeps the rule from the file.
                rule.addProperty("RulesetTypeEnum", 53);
                rule.addProperty("IsMobileExemptLogAllowed", true);
                rule.addProperty("ExemptLogType", 2);
                rule.addProperty("ExemptFromEldUse", true);
            }
        }
        Path copy = Paths.get("target", "eld-link-fleet.json");
        // Files.write creates or overwrites the file but not its parent directory, so target has
        // to exist already.
        Files.write(copy, data.toString().getBytes(StandardCharsets.UTF_8));
        AppStart.startServer(copy.toString());
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    /** The stand-in ELD in range, on a shadowed Bluetooth socket, but not paired with the tablet. */
    @Before
    public void eldInRange() throws Exception {
        ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // With nothing bonded, the ELD only appears in the list through a found broadcast. Tests
        // that need it listed at once bond it themselves.
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName("SIM0001");
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // BluetoothClass offers no public constructor taking a class code, so ReflectionHelpers
        // calls the hidden one to give the device a class.
        shadowDevice.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.WEARABLE_WRIST_WATCH)));
        eld = new GenIIEld(1234.5f, 7200);
        LinkedDevice.eld = eld;
    }

    /** Each RFCOMM socket the app opens to the ELD is a new link, joined to the stand-in ELD (Robolectric's own shadow hands out one socket for good). */
    @Implements(BluetoothDevice.class)
    public static class LinkedDevice extends ShadowBluetoothDevice {
        /**
         * Shared by every LinkedDevice shadow instance and reassigned in eldInRange before each
         * test.
         */
        static GenIIEld eld;
        /** Set while the ELD is out of reach: its sockets come closed, so their connect fails. */
        static boolean outOfReach;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws java.io.IOException {
            // A new socket is made on every call. Shadow.newInstanceOf builds the BluetoothSocket
            // without running its real constructor.
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            if (outOfReach) {
                socket.close();
                return socket;
            }
            ShadowBluetoothSocket far = shadowOf(socket);
            eld.start(far.getOutputStreamSink(), far.getInputStreamFeeder());
            return socket;
        }
    }

    @After
    public void tearDown() {
        // Reset here so that later tests get connectable sockets whatever this test set.
        LinkedDevice.outOfReach = false;
        eld.stop();
    }

    @Test
    public void discoverFindsAnUnpairedEldAndTheDriverConnectsIt() throws Exception {
        DeviceDiscovery discovery = (DeviceDiscovery) AppStart.loggedIn(AppStart.OTHER_FLEET, "jlopez", "Kestrel42");
        // With no bonded devices the list may not have an adapter yet. A null adapter counts as
        // zero rows.
        assertEquals(0, discovery.viewBinding.itemList.getAdapter() == null ? 0 : discovery.viewBinding.itemList.getAdapter().getCount());

        // Discover asks for Bluetooth on; the system says yes, the app asks to scan and the driver says yes
        discovery.viewBinding.fourthButton.performClick();
        // Robolectric records started activities instead of running them. The enable request is
        // found among them and its OK result handed back by hand.
        Intent enable = lastEnableRequest(discovery);
        shadowOf(discovery).receiveResult(enable, Activity.RESULT_OK, null);
        AlertDialog scan = ShadowAlertDialog.getLatestAlertDialog();
        scan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the scan the confirmed dialog asked for actually
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // the Bluetooth system finds the ELD in range
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // Broadcasting ACTION_FOUND with the device mimics a scan result. After idling, the list
        // must hold exactly that one device.
        RuntimeEnvironment.getApplication().sendBroadcast(found);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, discovery.viewBinding.itemList.getAdapter().getCount());

        // Selects row 0 and presses the primary button to connect to the selected device.
        discovery.viewBinding.itemList.performItemClick(null, 0, 0);
        discovery.viewBinding.primaryButton.performClick();
        Intent next = DeviceScreensTest.waitForNextScreen();
        assertEquals("SIM0001", EobrReader.getInstance().getDeviceSerialNumber());
        assertEquals(SelectDutyStatus.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theUsbButtonIsLabelledForUsb() throws Exception {
        DeviceDiscovery discovery = (DeviceDiscovery) AppStart.loggedIn(AppStart.OTHER_FLEET, "jlopez", "Kestrel42");
        // The USB button and the continue button must show their own string resources.
        assertEquals(discovery.getString(com.milafen.kmbui.R.string.btnconnectusb),
                ((Button) discovery.findViewById(com.milafen.kmbui.R.id.btnConnectUsb)).getText().toString());
        assertEquals(discovery.getString(com.milafen.kmbui.R.string.done),
                ((Button) discovery.findViewById(com.milafen.kmbui.R.id.btnContinue)).getText().toString());
    }

    @Test
    public void aDriverExemptFromEldUseIsOfferedTheExemptBranch() throws Exception {
        // The user whose rule was changed in startServer, so the exempt settings apply to this
        // login.
        DeviceDiscovery discovery = (DeviceDiscovery) AppStart.loggedIn(AppStart.OTHER_FLEET, "mchen", "Osprey77");
        discovery.viewBinding.tertiaryButton.performClick(); // Done, no ELD
        Intent next = DeviceScreensTest.waitForNextScreen();
        assertEquals(ExemptLogType.class.getName(), next.getComponent().getClassName());
        ExemptLogType screen = AppStart.show(next);
        // The exempt screen's dialog is waited for. Its selected index, 2, has to equal the
        // ExemptLogType written into the rule.
        DeviceScreensTest.idleUntil(() -> screen.isDialogShowing());
        assertEquals(2, screen.viewModel.selectedIndex);
        AlertDialog exempt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(com.milafen.kmbui.R.string.exempt_from_eld_dialog_message_2),
                shadowOf(exempt).getMessage().toString());
        exempt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent rods = DeviceScreensTest.waitForNextScreen();
        assertEquals(RodsEntry.class.getName(), rods.getComponent().getClassName());
        // getBooleanExtra defaults to false, so an intent without the exemption extra fails this
        // check.
        assertTrue(rods.getBooleanExtra(screen.getString(com.milafen.kmbui.R.string.extra_IsExemptFromELDUse), false));
    }

    @Test
    public void theUnitNumberSavedOnEobrConfigReachesTheEld() throws Exception {
        // The saved unit number has to differ from this starting value, so the final check shows
        // it came from the app.
        eld.unitId = eld.serialNumber; // a new ELD: its unit number is still its serial number
        // Bonding the device puts it at row 0 as soon as the screen lists devices, without a scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        DeviceDiscovery discovery = (DeviceDiscovery) AppStart.loggedIn(AppStart.OTHER_FLEET, "jlopez", "Kestrel42");
        discovery.viewBinding.itemList.performItemClick(null, 0, 0);
        discovery.viewBinding.primaryButton.performClick();
        Intent next = DeviceScreensTest.waitForNextScreen();
        assertEquals(EobrConfig.class.getName(), next.getComponent().getClassName());
        EobrConfig config = AppStart.show(next);
        // Waits until the fragment exists and its number field has been filled, so the typed value
        // comes after that first fill.
        DeviceScreensTest.idleUntil(() -> config.configFragment != null && config.configFragment.eobrNumberText.length() > 0);
        config.configFragment.eobrNumberText.setText("T-4711");
        config.configFragment.getView().findViewById(com.milafen.kmbui.R.id.btnSave).performClick();
        // the ELD restarts to take its new unit number and the app links to it again (its waits for that take 25 s)
        Intent[] after = new Intent[1];
        // waitForNextScreen is tried up to three times because the restart and relink take longer
        // than a single wait. The one-element array holds the result for the loop condition.
        for (int i = 0; i < 3 && after[0] == null; i++) {
            after[0] = DeviceScreensTest.waitForNextScreen();
        }
        assertEquals(SelectDutyStatus.class.getName(), after[0].getComponent().getClassName());
        assertEquals("T-4711", eld.unitId);
        assertEquals(10, eld.eobrId); // the bus type
        // Only the last posted configuration is checked, since the app may post more than one
        // while linking.
        List<JsonObject> posted = AppStart.server.posted("EobrConfigurations");
        assertEquals("T-4711", posted.get(posted.size() - 1).get("TractorNumber").getAsString());
    }

    @Test
    public void theCompanyThresholdsSentAtLogoutReachTheEldInTheirPlaces() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        DeviceDiscovery discovery = (DeviceDiscovery) AppStart.loggedIn(AppStart.OTHER_FLEET, "jlopez", "Kestrel42");
        discovery.viewBinding.itemList.performItemClick(null, 0, 0);
        discovery.viewBinding.primaryButton.performClick();
        assertEquals(SelectDutyStatus.class.getName(), DeviceScreensTest.waitForNextScreen().getComponent().getClassName());
        app.eld.mandate.EldSyncHelper.markEobrUpdate(); // as the logout does with the ELD online
        assertEquals(8.0f, eld.hardBrakeThreshold, 0f); // the company's hard brake deceleration
        assertEquals(85.0f, eld.speedThreshold, 0f);
        assertEquals(3000f, eld.rpmThreshold, 0f); // its maximum tach
    }

    @Test
    public void afterTwoFailedConnectsTheNextConnectPressShowsTheReconnectionInstructions() throws Exception {
        // Set before login so that every socket comes back closed, from the first connect onward.
        LinkedDevice.outOfReach = true;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        DeviceDiscovery discovery = (DeviceDiscovery) AppStart.loggedIn(AppStart.OTHER_FLEET, "jlopez", "Kestrel42");
        discovery.viewBinding.itemList.performItemClick(null, 0, 0);
        discovery.viewBinding.primaryButton.performClick();
        // Each press waits for the failure count to rise by one, so the third press sees exactly
        // two failures.
        DeviceScreensTest.idleUntil(() -> discovery.viewModel.connectFailureCount == 1);
        discovery.viewBinding.primaryButton.performClick();
        DeviceScreensTest.idleUntil(() -> discovery.viewModel.connectFailureCount == 2);
        discovery.viewBinding.primaryButton.performClick();
        AlertDialog instructions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(discovery.getString(com.milafen.kmbui.R.string.alertforreconnectionondevicefailuremessage),
                shadowOf(instructions).getMessage().toString());
        instructions.dismiss(); // the driver closes them (a dialog left tracked would stay in BaseActivity's static activeDialog)
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListShownWithBluetoothOnDoesNotAskToTurnItOn() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        DeviceDiscovery discovery = (DeviceDiscovery) AppStart.loggedIn(AppStart.OTHER_FLEET, "jlopez", "Kestrel42");
        assertEquals(1, discovery.viewBinding.itemList.getAdapter().getCount());
        // Drains every activity the screen started, and none of them may be a Bluetooth enable
        // request.
        for (Intent i; (i = shadowOf(discovery).getNextStartedActivity()) != null; ) {
            assertNotEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, i.getAction());
        }
    }

    /** The last Bluetooth enable request the screen started (for result). */
    private static Intent lastEnableRequest(Activity activity) {
        // Drains the queue of started activities and keeps the last enable request found. Draining
        // also leaves the queue empty for later checks. Fails when there was none.
        Intent request = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(i.getAction())) {
                request = i;
            }
        }
        assertNotNull(request);
        return request;
    }
}
