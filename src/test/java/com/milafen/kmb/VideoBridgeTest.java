package com.milafen.kmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The other fleet with video integration on: the driver reaches the main screen, then the
 * companion video app asks the bridge for the driver's details and gets them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoBridgeTest {
    private static final String VIDEO_APP = "com.milafen.encompassvideo";
    /**
     * Path of the altered fleet data; written in startServer and deleted in stopServer, so every
     * test in the class shares it.
     */
    private static Path data;

    @BeforeClass
    public static void startServer() throws Exception {
        // Only the first entry of "Companies" gets IsVideoIntegrationEnabled set to true.
        data = OtherFleetServer.dataWith(fleet -> fleet.getAsJsonArray("Companies").get(0).getAsJsonObject().addProperty("IsVideoIntegrationEnabled", true));
        AppStart.startServer(data.toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppStart.stopServer();
        // deleteIfExists, so a missing file does not fail the teardown after the server has
        // stopped.
        Files.deleteIfExists(data);
    }

    @Test
    public void theBridgeAnswersTheCompanionsRequest() throws Exception {
        OtherFleetSession.mainScreen(); // the main screen checks whether the integration is active
        // The companion app is installed and takes the bridge's answer.
        ComponentName companion = new ComponentName(VIDEO_APP, VIDEO_APP + ".KellerMobileCommunicationActivity");
        // The filter must match the answer's action and text/plain type and carry
        // CATEGORY_DEFAULT, or an implicit start would not find the companion.
        IntentFilter answers = new IntentFilter(VIDEO_APP + ".KellerMobileCommunicationActivity.kmbuserinformation", "text/plain");
        answers.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(companion);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(companion, answers);

        // The companion's request, as another app sends it: the bridge's action, no component.
        Intent request = new Intent("com.milafen.kmb.EncompassVideoCommunicationActivity.requestkmbuserinfo");
        request.setType("text/plain");
        // MATCH_DEFAULT_ONLY resolves as an implicit start does, so finding the bridge proves the
        // manifest routes this action to it.
        ResolveInfo bridge = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(EncompassVideoCommunicationActivity.class.getName(), bridge.activityInfo.name);
        assertTrue(bridge.activityInfo.exported);

        // Makes the intent explicit with the resolved names, so the launched component is the one
        // resolution picked.
        request.setClassName(bridge.activityInfo.packageName, bridge.activityInfo.name);
        EncompassVideoCommunicationActivity activity = Robolectric.buildActivity(EncompassVideoCommunicationActivity.class, request).setup().get();
        // Null if the bridge started nothing during setup, which would fail the next assertion.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(VIDEO_APP, answer.getPackage());
        assertEquals(VIDEO_APP + ".KellerMobileCommunicationActivity.kmbuserinformation", answer.getAction());
        assertTrue(answer.getBooleanExtra("isLoggedIn", false));
        assertEquals(OtherFleetSession.DRIVER, answer.getStringExtra("kmbUsername"));
        assertEquals("E7001", answer.getStringExtra("dmoEmployeeId"));
        assertEquals("Julia Lopez", answer.getStringExtra("employeeFullName"));
        assertEquals("LM-5001", answer.getStringExtra("fleetId"));
        // The bridge finishes itself once the answer is sent.
        assertTrue(activity.isFinishing());
    }
}
