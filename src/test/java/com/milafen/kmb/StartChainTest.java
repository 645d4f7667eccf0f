package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher opens the splash, which stays up for its time and then opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void launcherShowsTheSplashThenTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SplashScreen.splashMode = 0;
        com.milafen.kmb.share.BaseActivity.currentActivity = null;
        Activity launcher = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());

        SplashScreen screen = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASH_TIME - 100));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("com.milafen.kmb.Login", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
