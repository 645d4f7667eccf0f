/*
 * Loads the settings shipped as a raw resource. The first test parses them into the loader's
 * settings field and checks the web service address and the route position interval. The second
 * removes one key from a nested object and expects parsing to give null.
 */
package client.api.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.state.SettingsGroup;

import com.milafen.kmbapi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsLoaderTest {

    @Test
    public void shippedSettingsPointTheWebServiceAtTheLocalServer() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettingsLoader loader = new AppSettingsLoader();
        // The parsed result is stored straight into the field, so hasSettings and getWebServiceUrl
        // read it without any further loading.
        loader.settings = AppSettingsLoader.parseSettings(AppSettingsLoader.readRawResource(context, R.raw.appsettings));

        assertTrue(loader.hasSettings());
        assertEquals("http://localhost:8787/LogCheckerService.svc", loader.getWebServiceUrl());
        // settings is cast to SettingsGroup to reach its system settings group.
        assertEquals(9, ((SettingsGroup) loader.settings).systemSettings.routePositionInterval.intValue());
    }

    @Test
    public void oneMissingKeyDropsTheWholeSettings() throws Exception {
        JSONObject json = AppSettingsLoader.readRawResource(RuntimeEnvironment.getApplication(), R.raw.appsettings);
        // Dropping this one nested key is enough for parseSettings to return null rather than
        // partial settings.
        json.getJSONObject("MalfunctionTime").remove("TimingMalfunctionClearMinutes");

        assertNull(AppSettingsLoader.parseSettings(json));
    }
}
