package com.milafen.kmb;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

/** Test base: the stand-in server with the other fleet's data (AppStart.OTHER_FLEET_DATA), up while a test class runs. */
public abstract class OtherFleetServer {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer(AppStart.OTHER_FLEET_DATA);
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer();
    }

    /** The other fleet's data as edit changes it, in a temporary file (for a test class's own server). */
    static Path dataWith(Consumer<JsonObject> edit) throws IOException {
        JsonObject fleet = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(AppStart.OTHER_FLEET_DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(fleet);
        Path data = Files.createTempFile("other-fleet", ".json");
        Files.write(data, fleet.toString().getBytes(StandardCharsets.UTF_8));
        return data;
    }
}
