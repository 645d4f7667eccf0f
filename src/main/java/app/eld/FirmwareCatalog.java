package app.eld;

import app.state.FirmwareUpdate;
import app.state.SessionState;

import com.google.gson.Gson;
import com.milafen.kmbapi.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The firmware images the app carries, listed in the firmware_updates raw resource (an array of
 * FirmwareUpdate).
 */
public final class FirmwareCatalog {

    private FirmwareCatalog() {
    }

    /**
     * The entry for the device generation and maker with that version, or null when the catalog
     * has none. A null version takes the maker's default entry.
     */
    public static FirmwareUpdate find(int generation, String maker, String version) {
        for (FirmwareUpdate entry : load()) {
            if (entry.getGeneration() != generation || maker == null || !maker.equalsIgnoreCase(entry.getMaker())) {
                continue;
            }
            if (version == null ? entry.isDefaultVersion() : version.equals(entry.getVersion())) {
                return entry;
            }
        }
        return null;
    }

    private static FirmwareUpdate[] load() {
        try (Reader reader = new InputStreamReader(
                SessionState.appContext.getResources().openRawResource(R.raw.firmware_updates), StandardCharsets.UTF_8)) {
            FirmwareUpdate[] entries = new Gson().fromJson(reader, FirmwareUpdate[].class);
            return entries == null ? new FirmwareUpdate[0] : entries;
        } catch (java.io.IOException e) {
            return new FirmwareUpdate[0];
        }
    }
}
