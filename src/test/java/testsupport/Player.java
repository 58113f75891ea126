package testsupport;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.Toolbox;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part before coins and tasks: the SDK started and the player logged in, as the
 * program does (Toolbox.login); and what the stand-in server received on a path.
 */
public class Player {

    /** Starts the SDK once and logs in; the result of the login as the listener got it. */
    public static String login() throws Exception {
        Application app = TestHost.start();
        // A one-element array lets the anonymous listener store a result that this method reads
        // afterwards, since a local variable cannot be assigned from inside the listener.
        String[] result = new String[1];
        Toolbox.getInstance(app).login(new Toolbox.LoginListener() {
            @Override
            public void onSuccess(boolean isLoggedIn, int balance, RedEnvelopeConfig config) {
                result[0] = "loggedIn=" + isLoggedIn;
            }

            @Override
            public void onFailure(GalnovioException e) {
                result[0] = "failure " + e.getMessage();
            }
        });
        // If neither callback runs within 10 s, result[0] is still null and login returns null
        // instead of throwing.
        TestHost.await(() -> result[0] != null, 10000);
        return result[0];
    }

    /** The bodies (JSON, else the query) of the requests the server received on that path. */
    public static List<JsonObject> requests(String path) throws Exception {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(TestHost.received()).getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("path").getAsString().equals(path)) {
                String body = r.has("body") ? r.get("body").getAsString() : "";
                // A body that starts with "{" is parsed as a JSON object. Any other body, or a
                // missing one, falls back to the record's "query" object, which is null when the
                // record has none; for example, a body of "a=1" gives the query.
                found.add(body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : r.getAsJsonObject("query"));
            }
        }
        return found;
    }

    /** The paths the server received, in order. */
    public static List<String> paths() throws Exception {
        List<String> paths = new ArrayList<>();
        // Every received request adds one entry, so repeated paths stay in the list in arrival
        // order.
        for (JsonElement e : JsonParser.parseString(TestHost.received()).getAsJsonArray()) {
            paths.add(e.getAsJsonObject().get("path").getAsString());
        }
        return paths;
    }
}
