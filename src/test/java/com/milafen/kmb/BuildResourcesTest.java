package com.milafen.kmb;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's resources are linked once and reached through each R package that the code names. */
@RunWith(RobolectricTestRunner.class)
public class BuildResourcesTest {
    @Test
    public void eachRPackageReachesTheLinkedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(com.milafen.kmbui.R.string.app_name, com.milafen.kmbapi.R.string.app_name);
        assertEquals("KMB", context.getString(com.milafen.kmbui.R.string.app_name));
    }
}
