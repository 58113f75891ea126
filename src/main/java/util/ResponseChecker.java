/*
 * Holds static checks used around reporting: a heartbeat reply is accepted only when present with
 * code 0 and data, a request body is signed with HMAC-SHA256 into lowercase hex, and elapsed times
 * are measured from timestamps that LocalConfigManager keeps. Both duration methods share since,
 * so a missing timestamp gives 0 rather than a time since the epoch.
 */
package util;

import com.milefen.gaming.analytics.HeartbeatResponse;
import com.milefen.gaming.utils.Logger;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.analytics.LocalConfigManager;

/**
 * Checks of server replies, request signatures, and the durations that reports carry.
 */
public class ResponseChecker {
    private static final Logger logger = new Logger(ResponseChecker.class.getSimpleName());

    /**
     * Whether a heartbeat reply carries usable data: it is present, its code is 0 and it has data.
     */
    public static boolean check(HeartbeatResponse response) {
        // The checks run left to right, so a null response never reaches getStatusCode.
        boolean ok = response != null && response.getStatusCode() == 0 && response.getData() != null;
        if (!ok) {
            logger.warnLog("unusable heartbeat response: " + response);
        }
        return ok;
    }

    /**
     * The lowercase hex HMAC-SHA256 of data under key. An empty key is the all-zero block, as
     * HMAC pads every key with zeros.
     */
    public static String sign(String data, String key) {
        try {
            byte[] keyBytes = key == null || key.isEmpty() ? new byte[1] : key.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            // The 32 MAC bytes become 64 hex characters; %02x keeps the leading zero, so the byte
            // 0x0a prints as "0a".
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null data string, surfaces as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private static long since(long start) {
        // Example: a start of 1000 with the clock at 4000 gives 3000; a start of 0 or less gives
        // 0.
        return start <= 0 ? 0 : System.currentTimeMillis() - start;
    }

    /**
     * Milliseconds since the SDK was initialized in this process; 0 before.
     */
    public static long getDuration() {
        return since(LocalConfigManager.getInstance().getInitTime());
    }

    /**
     * Milliseconds since the user was last active (an ad shown), or since initialization when
     * nothing has marked the user active yet.
     */
    public static long getSessionDuration() {
        return since(LocalConfigManager.getInstance().getCachedInitTime());
    }
}
