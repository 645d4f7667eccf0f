/*
 * Runs HttpRequests.get against a local LogCheckerServer started fresh for each test and stopped
 * after it. Every call sends the JSON user token in the KmbUserToken header, optionally with one
 * extra header. The tests check that the password header decides the authentication answer and
 * that a token the service refuses makes get throw an IOException.
 */
package com.milafen.kmbapi.controller.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.LogCheckerServer;

/**
 * The web-service transport against the stand-in back end: the token and password headers reach
 * the service, a refused call surfaces as an IOException (the log round trip: app.eld.mandate.LogSubmitterTest).
 */
public class HttpRequestsTest {
    private static final String TOKEN = "{\"KmbUsername\":\"driver1\",\"KmbPassword\":\"drive123\","
            + "\"DmoUsername\":\"demofleet\",\"DmoPassword\":\"fleet-secret\",\"CompanyId\":\"5001\"}";

    private LogCheckerServer server;
    private String base;
    private final HttpRequests http = new HttpRequests();

    @Before
    public void startServer() throws IOException {
        server = LogCheckerServer.start(0, Paths.get("stubs/server-data.json"));
        // The port is read back from the server, so the base URL is built only after start.
        base = "http://localhost:" + server.port() + "/LogCheckerService.svc";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static HashMap<String, String> headers(String token, String name, String value) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("KmbUserToken", token);
        // With a null name only the token header is sent, as the refused-token call does.
        if (name != null) headers.put(name, value);
        return headers;
    }

    private JsonObject authenticate(String password) throws IOException {
        // The reply body comes back through HttpRequests::readStream and is parsed as a JSON
        // object.
        String body = (String) http.get(base + "/Authenticate2020/Driver1", headers(TOKEN, "UserAuthPW", password), 15000, HttpRequests::readStream);
        return JsonParser.parseString(body).getAsJsonObject();
    }

    @Test
    public void passwordHeaderDecidesAuthentication() throws IOException {
        assertTrue(authenticate("drive123").get("IsAuthenticated").getAsBoolean());
        // A wrong password header still gets a normal reply, with IsAuthenticated false, rather
        // than an exception.
        assertEquals(false, authenticate("wrong").get("IsAuthenticated").getAsBoolean());
    }

    @Test
    public void refusedTokenThrows() {
        try {
            // Only the token's password is altered, so the service refuses the call, and the
            // exception's message has to carry the 401 status.
            http.get(base + "/DownloadUnits", headers(TOKEN.replace("drive123", "x"), null, null), 15000, HttpRequests::readStream);
            fail("a wrong password in the token must be refused");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("401"));
        }
    }
}
