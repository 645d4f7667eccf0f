package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.state.SessionState;

import client.api.internal.AppSettingsLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the manifest's KmbApp sets up the session, which loads the shipped settings. */
@RunWith(RobolectricTestRunner.class)
public class KmbAppStartTest {

    @Test
    public void appStartHandsTheSessionItsApplicationAndSettings() {
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(app instanceof KmbApp);
        assertSame(app, SessionState.application);
        assertNotNull(SessionState.appContext);
        AppSettingsLoader settings = SessionState.getInstance().getAppSettings();
        assertTrue(settings.hasSettings());
        assertEquals("http://localhost:8787/LogCheckerService.svc", settings.getWebServiceUrl());
    }

    @Test
    public void aScreenPausedAndResumedBeforeItStopsLeavesTheRunningCountAsItWas() {
        int before = SessionState.getInstance().activityCount;

        // paused and resumed without a stop, as when a dialog-style screen covers it a while
        Robolectric.buildActivity(Activity.class).setup().pause().resume().pause().stop();

        assertEquals(before, SessionState.getInstance().activityCount);
    }
}
