package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.hardware.usb.UsbDevice;
import android.os.Looper;

import app.eld.EobrReader;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import bluetooth.TetheredEobr;

import com.milafen.kmb.fragments.DeviceDiscoveryUSBFrag;
import com.milafen.kmbapi.eldCommunication.tethered.USBTetheredService;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.eld.GenIIEld;
import standin.eld.TetheredEld;

/** The wired (USB-tethered) ELD from the start: attached to the tablet, activated on DeviceDiscoveryUSB, read by the ELD service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbEld.class)
public class WiredEldTest extends OtherFleetServer {
    /**
     * ELD model whose speed and engine state the tests set.
     */
    private GenIIEld eld;
    private TetheredEld wired;
    private UsbDevice cable;
    private USBTetheredService tether;
    private DeviceDiscoveryUSB usbScreen;
    private ServiceController<EobrService> service;
    /**
     * Shared singleton; the teardown zeroes its offset so time moved by one test does not leak
     * into the next.
     */
    private final DeviceTimeKeeper clock = (DeviceTimeKeeper) DeviceTimeKeeper.getInstance();

    /** The stand-in wired ELD plugged in (the STM32 virtual COM port USBTetheredService looks for). */
    @Before
    public void plugInTheEld() {
        ShadowLog.stream = System.out;
        // attach replaces both pipes, so the handler must be started after it to get the current
        // streams.
        cable = UsbEld.attach(0x0483, 0x5740, "STMicroelectronics", "STM32 Virtual COM Port", "USB0001");
        eld = new GenIIEld(1234.5f, 7200);
        wired = new TetheredEld(eld);
        // The handler reads what the app writes from fromApp and answers on toApp.
        wired.start(UsbEld.fromApp(), UsbEld.toApp());
        // Registered as the answer to binds of USBTetheredService, so a screen that binds it gets
        // this instance.
        tether = UsbEld.boundService(USBTetheredService.class);
    }

    @After
    public void unplug() {
        clock.offsetMillis = 0;
        // Only mainScreenOverUsb sets service, so tests that never reach the duty screen skip
        // this.
        if (service != null) {
            service.get().onDestroy();
        }
        wired.stop();
        // EobrReader keeps its reader and device in static fields; clearing both keeps one test's
        // connection out of the next.
        EobrReader.instance = null;
        EobrReader.device = null;
    }

    @Test
    public void activatedOnTheUsbScreenTheAppIsOnlineOverUsb() throws Exception {
        // A successful activation leads on to the duty status selection screen.
        assertEquals(SelectDutyStatus.class.getName(), activate().getComponent().getClassName());
        DeviceDiscoveryUSBFrag frag = usbFrag(usbScreen);
        // During the login the cancel button reads "Continue"; the release test checks it reads
        // "Cancel" outside the login.
        assertEquals("Activate Release Continue", frag.activateButton.getText() + " " + frag.releaseButton.getText() + " " + frag.cancelButton.getText()); // during the login
        assertTrue(EobrReader.device instanceof TetheredEobr);
        assertEquals(EobrReader.ConnectionState.ONLINE, EobrReader.getInstance().connectionState);
        assertEquals("SIM0001", EobrReader.getInstance().getDeviceSerialNumber());
    }

    @Test
    public void releasedOnTheUsbScreenTheEldStaysOfflineUntilActivated() throws Exception {
        ActivityController<RodsEntry> main = mainScreenOverUsb();
        SystemMenu diag = OtherFleetSession.pick(OtherFleetSession.systemMenu(main.get()), com.milafen.kmbui.R.string.mnu_sysmenu_diag, SystemMenu.class);
        DeviceDiscovery discovery = OtherFleetSession.pick(diag, com.milafen.kmbui.R.string.mnu_diagmenu_elddiscovery, DeviceDiscovery.class);
        discovery.viewBinding.secondaryButton.performClick(); // wired connection
        // Accepts the switch to a wired connection in the dialog that follows the click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), USBTetheredService.class); // the screen binds the USB service (the ELD service stays bound for others)
        // Binds with this exact intent get the same USBTetheredService instance created in
        // plugInTheEld.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), tether.onBind(bind));
        DeviceDiscoveryUSBFrag frag = usbFrag(CrewSession.next(DeviceDiscoveryUSB.class));
        assertEquals("Cancel", frag.cancelButton.getText().toString()); // outside the login
        // Up to 30 simulated seconds; the loop stops as soon as the release button is enabled.
        for (int i = 0; i < 30 && !frag.releaseButton.isEnabled(); i++) {
            elapse(1); // the screen finds the ELD attached
        }
        assertTrue(frag.releaseButton.isEnabled());
        frag.releaseButton.performClick();
        // 65 seconds, more than the minute the ELD service waits between reconnects, so a
        // reconnect would already have happened if the release did not hold.
        for (int i = 0; i < 65; i++) {
            elapse(1); // past the ELD service's minute between reconnects
        }
        // Pausing and resuming makes the screen refresh its connection label.
        main.pause().resume();
        assertEquals("OFFLINE", main.get().rodsFrag.getEobrConnectionLabel().getText().toString());
        frag.activateButton.performClick();
        // Up to 30 seconds for the reader to come back online after activation.
        for (int i = 0; i < 30 && EobrReader.getInstance().connectionState != EobrReader.ConnectionState.ONLINE; i++) {
            elapse(1);
        }
        assertEquals(EobrReader.ConnectionState.ONLINE, EobrReader.getInstance().connectionState);
    }

    @Test
    public void drivingAtSpeedIsRecordedAsDrivingAndTheStopEndsIt() throws Exception {
        mainScreenOverUsb();
        // A minute at this speed is what lets the app switch to its automatic Driving status, code
        // 3.
        eld.setSpeed(72.0f);
        elapse(60);
        waitForStatus(3); // the automatic Driving status
        SessionState.getInstance().clockHolder = new app.eventlog.PurchaseList(new ArrayList<>()); // as the app's process start leaves it (ContinueDrivingTest)
        eld.setSpeed(0.0f);
        // 24 steps of 15 seconds make 360 seconds, past the five-minute wait after the stop.
        for (int i = 0; i < 24; i++) {
            elapse(15); // the company's five minutes after the stop
        }
        Intent question = null;
        // Drains every started activity and keeps the last one aimed at RodsNewStatus; intents
        // without a component are passed over by the null check.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            question = RodsNewStatus.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? i : question;
        }
        assertNotNull(question);
        // The question screen is built but never answered, so the app decides on its own.
        Robolectric.buildActivity(RodsNewStatus.class, question).setup(); // asked to continue driving, unanswered
        // Five more 15-second steps, 75 seconds, for the unanswered question to run out.
        for (int i = 0; i < 5; i++) {
            elapse(15);
        }
        waitForStatus(4); // the driving ends with the automatic On Duty status
    }

    @Test
    public void theCablePulledTheAppShowsTheEldDisconnected() throws Exception {
        ActivityController<RodsEntry> main = mainScreenOverUsb();
        assertEquals("ONLINE", main.get().rodsFrag.getEobrConnectionLabel().getText().toString());
        UsbEld.detach(cable);
        // Up to 50 seconds for the reader to leave ONLINE after detach has closed the pipes and
        // sent the broadcast.
        for (int i = 0; i < 50 && EobrReader.getInstance().connectionState == EobrReader.ConnectionState.ONLINE; i++) {
            elapse(1);
        }
        main.pause().resume(); // the driver comes back to the duty screen (the live refresh of its ELD label waits on SessionState.isSameUser)
        assertEquals("OFFLINE", main.get().rodsFrag.getEobrConnectionLabel().getText().toString());
    }

    @Test
    public void readsAndWritesOnTheWiredEldLeaveNoThreadRunning() throws Exception {
        // Connects the service directly, with no screen involved.
        assertTrue(tether.connectDevice());
        // Taken after connecting, so only threads started by the reads and writes below count as
        // new.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        for (int i = 0; i < 10; i++) {
            tether.writeBytes("\\1800\r".getBytes(java.nio.charset.StandardCharsets.US_ASCII)); // a heartbeat
            // Each write is followed by a read whose first byte is checked, so every exchange
            // completes before the next starts.
            assertEquals(24, tether.readBytes()[0]);
        }
        // Starts above zero so the loop runs; it then waits up to 50 times 100 ms, five seconds,
        // for new threads named with the default executor prefix "pool-" to end.
        long left = 20;
        for (int i = 0; i < 50 && left > 0; i++) {
            Thread.sleep(100); // the calls' executor threads end
            left = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("pool-")).count();
        }
        assertEquals(0, left);
    }

    @Test
    public void aDeviceWithNoNamesBesideTheEldLeavesItConnectable() throws Exception {
        // A HID device with null manufacturer, product and serial and no configurations.
        UsbDevice keyboard = new UsbDevice.Builder("/dev/bus/usb/001/006", 0x046d, 0xc31c, android.hardware.usb.UsbConstants.USB_CLASS_HID,
                0, 0, null, null, "1.0", new android.hardware.usb.UsbConfiguration[0], null, false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return null;
                    }
                });
        // Added without permission; connectDevice must pass over it and still reach the ELD.
        shadowOf((android.hardware.usb.UsbManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.USB_SERVICE))
                .addOrUpdateUsbDevice(keyboard, false); // no manufacturer or product string, listed before the ELD
        assertTrue(tether.connectDevice());
    }

    /** jlopez logs in; the app asks to use the wired ELD, he says yes, the USB screen activates it; the screen after activation. */
    private Intent activate() throws Exception {
        // Logging in raises the prompt to use the wired ELD, which the next lines accept.
        OtherFleetSession.loggedIn();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        usbScreen = CrewSession.next(DeviceDiscoveryUSB.class); // finds the attached ELD and activates it
        // The intent of the screen the app moves to once activation is done.
        return DeviceScreensTest.waitForNextScreen();
    }

    private static DeviceDiscoveryUSBFrag usbFrag(DeviceDiscoveryUSB screen) {
        // The fragment sits in the content_fragment container of the screen's layout.
        return (DeviceDiscoveryUSBFrag) screen.getSupportFragmentManager().findFragmentById(com.milafen.kmbui.R.id.content_fragment);
    }

    /** After activation: on duty, the trip's tractor, the odometer calibrated; the duty screen with the ELD service reading over USB. */
    private ActivityController<RodsEntry> mainScreenOverUsb() throws Exception {
        Intent next = activate();
        SelectDutyStatus select = CrewSession.open(SelectDutyStatus.class, next);
        select.binding.radDutyStatusGroup.check(com.milafen.kmbui.R.id.radio_onDuty);
        select.binding.tvActualLocation.setText("Yard, Duluth");
        select.binding.btnSubmitStatus.performClick();
        TripInfo trip = CrewSession.next(TripInfo.class);
        trip.tripInfoFrag.viewHolder.txtTractorNumber.setText("T-7");
        trip.tripInfoFrag.viewHolder.btnDone.performClick();
        // The engine is on and the model one second ahead before the calibration screen opens.
        eld.setEngineOn(true);
        eld.advance(1);
        OdometerCalibration calibration = CrewSession.next(OdometerCalibration.class);
        // The OK button gets its listener only once the screen is ready, so the test idles until
        // then.
        DeviceScreensTest.idleUntil(() -> calibration.binding.okCancel.okButton.hasOnClickListeners());
        calibration.binding.input.setText("800.0");
        calibration.binding.okCancel.okButton.performClick();
        Intent main = DeviceScreensTest.waitForNextScreen();
        assertEquals(RodsEntry.class.getName(), main.getComponent().getClassName());
        // Created here and registered for binds so the duty screen gets this instance; the
        // teardown destroys it.
        service = Robolectric.buildService(EobrService.class).create(); // the duty screen binds the ELD service
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), EobrService.class), service.get().onBind(new Intent()));
        ActivityController<RodsEntry> screen = Robolectric.buildActivity(RodsEntry.class, main).setup();
        // At least three seconds pass, then up to 300 in all while the service still reads
        // history; each simulated second gets 100 ms of real time for background threads.
        for (int i = 0; i < 300 && (i < 3 || EobrService.isReadingHistory()); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        // Two more seconds once history reading ends, before the screen is handed back.
        elapse(2);
        return screen;
    }

    private void elapse(int seconds) throws InterruptedException {
        // Shared with ContinueDrivingTest so both classes move the ELD and the time the same way.
        ContinueDrivingTest.elapse(eld, seconds);
    }

    private void waitForStatus(int code) throws InterruptedException {
        ContinueDrivingTest.waitForStatus(eld, code);
    }
}
