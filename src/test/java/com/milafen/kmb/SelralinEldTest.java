package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.data.dao.SelralinEventRecordDatabase;
import app.eld.EobrReader;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import com.milafen.kmb.fragments.SelralinConfigFrag;
import com.milafen.kmbapi.eldCommunication.selralin.SelralinUsbService;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.SelralinEventRecord;
import com.milafen.kmbui.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import standin.eld.SelralinBox;

/**
 * The other fleet with the Selralin box on (the company's IsSelralinEnabled): jlopez reaches the
 * main screen, the box is plugged into the tablet, and the driver connects it from the System
 * Menu's ELD discovery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SelralinUsb.Link.class, SelralinUsb.PermissionDialog.class})
public class SelralinEldTest {
    private static Path data;
    private SelralinBox box;
    private final DeviceTimeKeeper clock = (DeviceTimeKeeper) DeviceTimeKeeper.getInstance();
    private ServiceController<SelralinUsbService> usb;
    private RodsEntry main;

    @BeforeClass
    public static void startServer() throws Exception {
        data = OtherFleetServer.dataWith(fleet -> fleet.getAsJsonArray("Companies").get(0).getAsJsonObject().addProperty("IsSelralinEnabled", true));
        AppStart.startServer(data.toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppStart.stopServer();
        Files.deleteIfExists(data);
    }

    @After
    public void unplug() {
        clock.offsetMillis = 0;
        app.selralin.SelralinProtocol.lastMotionData = new app.selralin.ExtendedTelemetryRecord(); // as a new process has it
        if (usb != null) {
            usb.destroy();
        }
        EobrReader.instance = null;
        EobrReader.device = null;
    }

    @Test
    public void theDriverAllowsTheUsbDeviceAndConnectsTheBoxFromTheSystemMenu() throws Exception {
        connect();
        assertEquals(1, SelralinUsb.PermissionDialog.asked); // Android asked the driver for the USB device
        assertEquals(EobrReader.ConnectionState.ONLINE, EobrReader.getInstance().connectionState);
        assertEquals(box.serialNumber, EobrReader.getConfig().serialNumber);
        assertTrue(box.acks > 0); // the app acknowledges the box's telemetry
    }

    @Test
    public void telemetryAtSpeedRecordsDrivingAndTheStopItsEnd() throws Exception {
        connect();
        assertEquals(app.rules.IgnitionState.IGNITIONON, EobrReader.getInstance().getCurrentStatus(false).ignitionState); // standing, the box's GPS latched
        box.setSpeed(72.0f);
        waitForStatus(3);
        assertEquals(app.rules.IgnitionState.IGNITIONMOVING, EobrReader.getInstance().getCurrentStatus(false).ignitionState);
        List<SelralinEventRecord> stored = new SelralinEventRecordDatabase().loadAll();
        assertEquals(17, stored.get(0).getEventType()); // the drive-on stored through SelralinEventSync
        assertEquals(box.serialNumber, stored.get(0).getSerialNumber());

        elapse(60); // a minute at speed
        box.setSpeed(0.0f);
        for (int i = 0; i < 50 && app.eld.mandate.LogEntryController.eobrState.event.getEventType() != 18; i++) {
            elapse(1); // until the reader has read the stop
        }
        assertEquals(18, app.eld.mandate.LogEntryController.eobrState.event.getEventType());
        assertTrue(app.eld.mandate.LogEntryController.stopCheck != null); // the stop ends the driving: the question after the stop time waits
        ArrayList<protocol.DriveRecord> drives = new ArrayList<>();
        EobrReader.readDrivingPeriods(drives, 0L, Long.MAX_VALUE, (short) 60);
        assertEquals(2, drives.size()); // the drive period read back from the stored events
        assertEquals(18, drives.get(1).eventType);
        assertEquals(1.2f, drives.get(1).location.odometer - drives.get(0).location.odometer, 0.2f); // the minute at 72 km/h
    }

    @Test
    public void selralinConfigShowsTheBoxsRecord() throws Exception {
        connect();
        SystemMenu diag = OtherFleetSession.pick(OtherFleetSession.systemMenu(main), R.string.mnu_sysmenu_diag, SystemMenu.class);
        SelralinConfig config = OtherFleetSession.pick(diag, R.string.mnu_diagmenu_geotabconfig, SelralinConfig.class);
        SelralinConfigFrag frag = (SelralinConfigFrag) config.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        for (int i = 0; i < 40 && !frag.outputText.getText().toString().contains("Vehicle ID"); i++) {
            elapse(1);
        }
        assertTrue(frag.outputText.getText().toString(), frag.outputText.getText().toString().contains("Vehicle ID: " + box.serialNumber));
    }

    @Test
    public void theHistoryReadEndingAsDiscoveryReturnsToTheDutyScreenSkipsTheDestroyedOne() throws Exception {
        ActivityController<RodsEntry> old = OtherFleetSession.mainScreen();
        main = old.get();
        ShadowLooper eld = shadowOf(ShadowLooper.getAllLoopers().stream().filter(l -> l.getThread().getName().equals("EobrService")).findFirst().get());
        eld.pause(); // the ELD service's pass comes after discovery's return
        discover();
        Intent back = DailyLogFlowTest.started(RodsEntry.class); // discovery returns to the duty screen (CLEAR_TOP)
        old.pause().stop().destroy(); // the old one destroyed
        eld.unPause(); // the ELD service reads the box's history meanwhile
        for (int i = 0; i < 30 && (i < 3 || EobrService.isReadingHistory()); i++) {
            tick(1);
        }
        RodsEntry fresh = Robolectric.buildActivity(RodsEntry.class, back).create().start().resume().get(); // the new one starts
        CrewSession.idle(); // the read's end reaches the main thread
        assertEquals(fresh, ((RodsEntryBase.EobrEventHandler) EobrReader.getInstance().owner).activity);
    }

    /** From the start: jlopez on the main screen, then the box plugged in and connected from System Menu, Diagnostics, ELD discovery. */
    private void connect() throws Exception {
        main = OtherFleetSession.mainScreen().get();
        discover();
        // the ELD service's first passes: the status, the box's history, then live
        for (int i = 0; i < 30 && (i < 3 || EobrService.isReadingHistory()); i++) {
            elapse(1);
        }
    }

    private void discover() throws Exception {
        box = new SelralinBox(12000.0f, 3000.0f); // the driver plugs the box in, its engine running
        box.setIgnition(true);
        SelralinUsb.PermissionDialog.asked = 0;
        SelralinUsb.plugIn(box);
        SystemMenu diag = OtherFleetSession.pick(OtherFleetSession.systemMenu(main), R.string.mnu_sysmenu_diag, SystemMenu.class);
        DeviceDiscoverySelraLin discovery = OtherFleetSession.pick(diag, R.string.mnu_diagmenu_elddiscovery, DeviceDiscoverySelraLin.class);
        discovery.discoveryFrag.discoverButton.performClick();
        Intent started = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (SelralinUsbService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertTrue(started != null);
        usb = Robolectric.buildService(SelralinUsbService.class, started).create(); // Android starts the screen's service
        for (int i = 0; i < 100 && !discovery.isFinishing(); i++) {
            elapse(1);
        }
        assertEquals(getString(R.string.lbl_selralin_connected), discovery.discoveryFrag.messageLabel.getText().toString());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Time passes on the vehicle and the app's clock alike; the box reports, the app reads meanwhile. */
    private void elapse(int seconds) throws InterruptedException {
        tick(seconds);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As elapse, the main thread held up meanwhile. */
    private void tick(int seconds) throws InterruptedException {
        box.advance(seconds);
        clock.offsetMillis = System.currentTimeMillis() - box.now();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        Thread.sleep(250);
    }

    /** Waits until the newest active duty status stored on the driver's log has the code. */
    private void waitForStatus(int code) throws InterruptedException {
        List<EmployeeLogEldEvent> statuses = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            statuses.clear();
            for (Object e : app.data.compliance.EldEventFacade.getDefault().getEventsByTypes((int) SessionState.getInstance().currentLog.getPrimaryKey(),
                    Collections.singletonList(1), Collections.singletonList(1))) {
                statuses.add((EmployeeLogEldEvent) e);
            }
            if (!statuses.isEmpty() && statuses.get(statuses.size() - 1).getEventCode() == code) {
                return;
            }
            elapse(1);
        }
        throw new AssertionError("no status " + code + " stored: " + statuses.size());
    }
}
