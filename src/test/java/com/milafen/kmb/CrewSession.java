package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helper of the crew screens (team driving, DVIR, fuel, messages): from the start with the
 * seeded driver logged in (AppStart), the walk from screen to screen (the screen a step opens is
 * started from the intent it sent).
 */
final class CrewSession {

    /** The start and the login of the seeded driver (AppStart); the screen after login is left shown. */
    static Activity loggedIn() throws Exception {
        ShadowLog.stream = System.out;
        return AppStart.loggedIn();
    }

    /**
     * From the start to the main duty screen: login, no ELD, on duty (the driver types the place),
     * the trip's tractor; the intent of the main screen.
     */
    static Intent onDutyAtMainScreen() throws Exception {
        DeviceDiscovery devices = (DeviceDiscovery) loggedIn();
        devices.findViewById(com.milafen.kmbui.R.id.btnContinue).performClick();
        SelectDutyStatus select = next(SelectDutyStatus.class);
        select.binding.radDutyStatusGroup.check(com.milafen.kmbui.R.id.radio_onDuty);
        select.binding.tvActualLocation.setText("Yard, Springfield");
        select.binding.btnSubmitStatus.performClick();
        TripInfo trip = next(TripInfo.class);
        trip.tripInfoFrag.viewHolder.txtTractorNumber.setText("101");
        trip.tripInfoFrag.viewHolder.btnDone.performClick();
        Intent main = started();
        assertEquals(RodsEntry.class.getName(), main.getComponent().getClassName());
        // what the synchronizers the main screen registers fetch: the fleet's units
        new com.milafen.kmbapi.Synchronization.UnitSynchronizer().runSync(new org.joda.time.DateTime());
        return main;
    }

    /** Opens the screen with its (Robolectric setup) start, waiting for its load task. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The screen the last step opened (checked to be the expected one), then started. */
    static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        Intent started = started();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return open(screen, started);
    }

    /** The screen the last step opened (system requests are passed over). */
    static Intent started() throws InterruptedException {
        for (int i = 0; i < 80; i++) {
            idle();
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (s.getComponent() != null) return s;
            }
        }
        throw new AssertionError("no screen opened");
    }

    /** What the supplier gives once it has at least n items (waiting for the app's threads). */
    static <T> java.util.List<T> waitFor(java.util.function.Supplier<java.util.List<T>> items, int n) throws InterruptedException {
        java.util.List<T> got = items.get();
        for (int i = 0; i < 200 && got.size() < n; i++) {
            idle();
            got = items.get();
        }
        return got;
    }

    /** Lets the main looper and the background tasks run. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
