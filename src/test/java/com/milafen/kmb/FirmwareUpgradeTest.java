package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.eld.EobrReader;
import app.firmware2.DrivingWaitState;
import app.firmware2.RestartState;

import com.milafen.kmbui.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import standin.eld.GenIIEld;

/** The ELD runs an older firmware than the server offers: the app's ELD service takes it to the newer one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EldLinkTest.LinkedDevice.class)
public class FirmwareUpgradeTest extends OtherFleetServer {
    private GenIIEld eld;
    private ServiceController<EobrService> service;

    @After
    public void stop() {
        if (service != null) {
            service.get().onDestroy();
        }
        eld.stop();
        EobrReader.instance = null;
        EobrReader.device = null;
    }

    @Test
    public void theServersNewerFirmwareIsLoadedOnTheEldAndRunsAfterItsRestart() throws Exception {
        ShadowLog.stream = System.out;
        eld = EldLinkTest.LinkedDevice.eld = new GenIIEld(1234.5f, 7200); // each link the app opens (the restart reconnects) joined to it
        eld.firmwareVersion = "6.88.160";
        DeviceScreensTest.bondedEld();
        service = ContinueDrivingTest.mainScreenWithTheEld(eld);
        EobrService reader = service.get();
        passUntil(() -> reader.firmwareStep instanceof DrivingWaitState && ((DrivingWaitState) reader.firmwareStep).timerTask != null);
        EldConfig config = Robolectric.buildActivity(EldConfig.class).setup().get();

        // the hour's wait for a stop in driving is over (the driver is on duty): download, history read, upload
        ((DrivingWaitState) reader.firmwareStep).timerTask.run();
        passUntil(() -> reader.firmwareStep instanceof RestartState);
        CrewSession.idle();
        assertEquals("6.88.160 (" + config.getString(R.string.lbl_upgrade_progress) + "100%)", config.views.progressView.getText().toString());

        // the restart: the ELD runs the new firmware, the upgrade waits for the next stop
        passUntil(() -> reader.firmwareStep instanceof DrivingWaitState);
        assertEquals("6.88.170", EobrReader.getFirmwareVersion());
    }

    /** Seconds pass for the app's read loop until the condition holds (at most a minute: the restart waits 15 s). */
    private static void passUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
