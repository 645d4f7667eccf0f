/*
 * Checks that, once the phone reports USB charging, a location fix handed to the ELD service's
 * location tracker is stored as one route position with the fix's own time and posted once to the
 * server's RoutePositions endpoint. The test logs in, picks the first discovered device to reach
 * the duty status screen, creates the service, sends the charging broadcasts, then feeds the fix
 * directly.
 */
package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;

import app.data.dao.RoutePositionDao;
import app.eld.EobrReader;

import com.google.gson.JsonObject;
import com.milafen.kmbapi.proxydata.RoutePosition;


import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.eld.GenIIEld;

/** Phone location: plugged in, the ELD service's location tracker takes the phone's fixes as route positions and sends them to the server. */
@RunWith(RobolectricTestRunner.class)
public class RoutePositionTest extends OtherFleetServer {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private GenIIEld eld;
    private ServiceController<EobrService> service;

    /**
     * Runs after each test: the service is destroyed only if the test got as far as creating it,
     * and the reader's static instance and device are cleared so the next test starts without
     * them.
     */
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
    public void phoneFixWhilePluggedInIsSentAsARoutePositionAtItsTime() throws Exception {
        pairTheEld();
        DeviceDiscovery discovery = (DeviceDiscovery) AppStart.loggedIn(AppStart.OTHER_FLEET, "jlopez", "Kestrel42");
        discovery.viewBinding.itemList.performItemClick(null, 0, 0);
        discovery.viewBinding.primaryButton.performClick();
        assertEquals(SelectDutyStatus.class.getName(), DeviceScreensTest.waitForNextScreen().getComponent().getClassName());
        service = Robolectric.buildService(EobrService.class).create(); // as the duty screen starts it

        // the phone is plugged in
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        // Sent sticky so that a later registration for ACTION_BATTERY_CHANGED gets this
        // USB-plugged intent as the current battery state; the power-connected broadcast then
        // notifies live receivers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Lets the queued broadcasts reach their receivers before the charging flag is checked.
        CrewSession.idle();
        assertTrue(service.get().locationTracker.deviceCharging);

        // a fix from the phone, through the tracker's own listener
        Location fix = new Location("fused");
        fix.setLatitude(46.7867);
        fix.setLongitude(-92.1005);
        // Ninety seconds in the past, so the assertions below can tell the fix's time from the
        // time of storing or sending.
        fix.setTime(System.currentTimeMillis() - 90000L);
        new DrivingDetectionAdapter(service.get().locationTracker).onLocation(fix);

        List<RoutePosition> stored = new RoutePositionDao().queryList(RoutePositionDao.SELECT_ALL_QUERY, null);
        assertEquals(1, stored.size());
        // Compared in whole seconds, as the stored timestamp may lose milliseconds: 90123 ms and
        // 90000 ms both give 90.
        assertEquals(fix.getTime() / 1000L, stored.get(0).getGpsTimestamp().getTime() / 1000L);
        List<JsonObject> sent = CrewSession.waitFor(() -> AppStart.server.posted("RoutePositions"), 1);
        assertEquals(1, sent.size());
        JsonObject position = sent.get(0).getAsJsonArray("routePositions").get(0).getAsJsonObject();
        assertEquals("SIM0001", position.get("eobrSerialNumber").getAsString());
        // The payload's time is local time to the second with no zone suffix, matched here with
        // the default time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date(fix.getTime())),
                position.get("gpsTimestamp").getAsString());
    }

    private void pairTheEld() {
        try {
            eld = DeviceScreensTest.pairedEld();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
