/*
 * Reads what the test server has received and sets its cloud config, for the event tests. events
 * flattens every /v1/report request into its event records, find filters those by type and a
 * predicate, and await polls find until a match appears or 15 s pass. cloud writes settings to the
 * server through TestHost.control and then runs one heartbeat synchronously. The new config is
 * therefore in LocalConfigManager when cloud returns.
 */
package com.milefen.gaming;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.analytics.EventClient;
import app.analytics.LocalConfigManager;
import com.milefen.gaming.analytics.HeartbeatResponse;
import com.milefen.gaming.analytics.HeartbeatTracker;
import testsupport.TestHost;

/**
 * For the event tests: the event records the stand-in server received at /v1/report, and cloud
 * config set at the server and fetched by the SDK's own heartbeat.
 */
public class Reported {

    /** Every event record of every report received, each with its request's headers under "headers". */
    public static List<JsonObject> events() throws Exception {
        List<JsonObject> events = new ArrayList<>();
        // TestHost.received returns a JSON array of requests, each with a path, headers and a body
        // that is itself JSON text, hence the second parse.
        for (JsonElement r : JsonParser.parseString(TestHost.received()).getAsJsonArray()) {
            JsonObject request = r.getAsJsonObject();
            if ("/v1/report".equals(request.get("path").getAsString())) {
                for (JsonElement e : JsonParser.parseString(request.get("body").getAsString()).getAsJsonObject().getAsJsonArray("data")) {
                    // The request's headers are attached to every record it held, so a test can
                    // read, for example, the event category header from a single event.
                    e.getAsJsonObject().add("headers", request.get("headers"));
                    events.add(e.getAsJsonObject());
                }
            }
        }
        return events;
    }

    /** The received events of that type that match. */
    public static List<JsonObject> find(String type, Predicate<JsonObject> match) throws Exception {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : events()) {
            // Records without "et" are skipped instead of failing on getAsString.
            if (e.has("et") && type.equals(e.get("et").getAsString()) && match.test(e)) found.add(e);
        }
        return found;
    }

    /** The same, once one has arrived (empty after 15 s). */
    public static List<JsonObject> await(String type, Predicate<JsonObject> match) {
        List<JsonObject> found = new ArrayList<>();
        TestHost.await(() -> {
            // Each poll starts from an empty list so results of an earlier poll are not repeated.
            // A parse or read failure counts as no match for that poll.
            found.clear();
            try {
                found.addAll(find(type, match));
            } catch (Exception ignored) {
            }
            return !found.isEmpty();
        }, 15000);
        return found;
    }

    /** A value of the event's data (its "ev") as text, or null. */
    public static String ev(JsonObject event, String key) {
        JsonObject ev = event.getAsJsonObject("ev");
        // A missing "ev" object or key gives null, and the callers' equals checks treat null as no
        // match.
        return ev == null || !ev.has(key) ? null : ev.get(key).getAsString();
    }

    /** Sets these entries over the server's default cloud config and has the SDK's heartbeat fetch it. */
    public static void cloud(String entries) throws Exception {
        // The server's defaults are reread from stubs/standin-settings.json on every call, so
        // entries from an earlier call do not carry over, and "{}" restores the defaults.
        JsonObject cloud = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin-settings.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("cloud_config");
        JsonParser.parseString(entries).getAsJsonObject().entrySet().forEach(e -> cloud.add(e.getKey(), e.getValue()));
        JsonObject settings = new JsonObject();
        settings.add("cloud_config", cloud);
        TestHost.control("/_standin/settings", settings.toString());
        // The heartbeat is sent synchronously and its first reply is applied at once, so the
        // config is in effect before cloud returns. This EventClient is built without a cache.
        String body = new EventClient(null).sendSync(new HeartbeatTracker(GameSDK.getMainContext())).get(0).getBody();
        LocalConfigManager.getInstance().onHeartbeatResponse(HeartbeatResponse.fromJson(body));
    }
}
