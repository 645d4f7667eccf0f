package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import app.device.DeviceModel;
import app.eld.mandate.AppContext;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.peltevia.UnidentifiedEventReview;

import bluetooth.DeviceSettings;

import com.milafen.kmbui.R;

import connector.ConnectCallable;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import standin.eld.GenIIEld;

/** Driving the ELD recorded with no driver logged in is read from it once the app connects, and waits for a driver to claim it. */
@RunWith(RobolectricTestRunner.class)
public class EldHistoryReadTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    @Test
    public void drivingRecordedBeforeTheConnectIsListedAsUnidentifiedDriving() throws Exception {
        // Sends the app's log output to the console while the test runs.
        ShadowLog.stream = System.out;
        // The connect permission is granted before any Bluetooth call, so the app isn't refused
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothSocket far = shadowOf(adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(ConnectCallable.SPP_UUID));
        GenIIEld eld = new GenIIEld(1234.5f, 7200);
        eld.start(far.getOutputStreamSink(), far.getInputStreamFeeder());
        // an hour ago, with nobody logged in, the vehicle was driven for ten minutes
        eld.setClock(System.currentTimeMillis() - 3600000L);
        eld.setEngineOn(true);
        eld.setSpeed(60.0f);
        eld.advance(600);
        eld.setSpeed(0.0f);
        eld.setEngineOn(false);

        DailyLogFlowTest.mainScreen();
        DeviceSettings.create("SIM0001", ADDRESS, DeviceModel.JJK_BLUETOOTH); // the discovery screen's choice
        // Created without a started intent, the same way the main screen brings the service up.
        ServiceController<EobrService> service = Robolectric.buildService(EobrService.class).create(); // as the main screen starts it
        try {
            EmployeeLogEldMandateController records = ((AppContext) AppContext.getInstance()).getEmployeeLogEldMandateController();
            // Each step advances the shadow clock one second and sleeps 100 ms of real time, so
            // the service's background reads can progress. The loop stops after 100 steps or once
            // unreviewed events exist and no history read is running.
            for (int i = 0; i < 100 && (records.getUnreviewedEvents().isEmpty() || EobrService.isReadingHistory()); i++) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                Thread.sleep(100);
            }
        } finally {
            service.destroy();
            eld.stop();
        }
        UnidentifiedELDEvents claim = DailyLogFlowTest.fromSystemMenu(UnidentifiedELDEvents.class,
                R.string.mnu_sysmenu_records, R.string.mnu_recordmenu_unidentifiedeldevents);
        for (int i = 0; i < 100 && claim.binding.eventList.getAdapter() == null; i++) {
            CrewSession.idle();
        }
        assertEquals(1, claim.binding.eventList.getAdapter().getCount()); // the ten minutes' drive
        UnidentifiedEventReview drive = claim.viewModel.reviews.get(0).value;
        assertEquals(eld.getEvents().get(1).timeMillis / 1000L, drive.startEvent.getEventDateTime().getTime() / 1000L);
        // 600 seconds between the drive's end and start matches the advance(600) at speed above.
        assertEquals(600L, (drive.endEvent.getEventDateTime().getTime() - drive.startEvent.getEventDateTime().getTime()) / 1000L);
    }
}
