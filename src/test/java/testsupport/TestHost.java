package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.milefen.gaming.GameSDK;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part for tests: the stand-in server on the proxy port, one SDK start per class
 * loader, and waiting with the main looper running.
 */
public class TestHost {
    /** True once the SDK's InitializeListener.onFinished ran. */
    public static volatile boolean finished;

    public static int port() {
        // Integer.parseInt throws NumberFormatException when the property is not set, so every
        // helper that needs the port fails at this point.
        return Integer.parseInt(System.getProperty("http.proxyPort"));
    }

    public static void server() throws Exception {
        StandInServer.ensureStarted(port(), "stubs/standin-settings.json");
    }

    /** Starts the SDK once, as a game's Application does, and waits for its first heartbeat. */
    public static Application start() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        // If the SDK was initialized elsewhere without this callback, finished stays false, and
        // start waits out the full 15 s.
        if (!GameSDK.isInitialized()) {
            GameSDK.initialize(app, () -> finished = true);
        }
        // The result of await is ignored here, so start returns the app even when onFinished never
        // ran.
        await(() -> finished, 15000);
        return app;
    }

    /** Waits with the main looper's clock moving along with real time (the SDK posts delayed tasks). */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        // The deadline uses the wall clock. Each pass moves the looper's clock 20 ms and also
        // sleeps 20 ms, so delayed main-thread tasks come due at about real speed while other
        // threads get real time. With a 10000 ms timeout there are therefore at most about 500
        // passes.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once and returns false, without the final idle.
                return false;
            }
        }
        // The final idle runs tasks already due, such as callbacks posted just as the condition
        // became true, and the condition is then checked again.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Calls a control endpoint of the stand-in server and returns its reply. */
    public static String control(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + path).openConnection();
        // With json set to null the request stays a GET. Otherwise it becomes a POST with the
        // UTF-8 bytes as its body.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection.getInputStream throws an IOException for an error status (4xx or 5xx),
        // so a failing control call throws instead of returning the reply.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String received() throws Exception {
        // Player parses this reply as a JSON array of records with path, body and query members.
        return control("/_standin/received", null);
    }

    public static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField does not search superclasses, so type must be the class that declares
        // the field; setAccessible allows private fields to be read and written.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The intent of the first Activity of that class the activity started, or null. */
    public static Intent started(Activity activity, Class<?> type) {
        // getNextStartedActivity removes each intent as it returns it, so intents skipped here for
        // other classes are gone for later calls.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }
}
