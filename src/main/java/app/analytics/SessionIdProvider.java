package app.analytics;

import android.content.Context;

import app.prefs.Prefs;

import com.milefen.gaming.utils.Logger;

public class SessionIdProvider {

    private static final SessionIdProvider instance = new SessionIdProvider();

    private static Logger logger = new Logger(SessionIdProvider.class.getSimpleName());

    /**
     * This lives in memory only, unlike the persisted id, so each process starts at 0 until
     * startSession is called.
     */
    private static long sessionStart = 0;

    // Generate session ID based on current datetime UTC and session start time if exists.
    private String generateId() {
        long ts = System.currentTimeMillis();
        // Before startSession the id is just the current ms. After it, the elapsed time is
        // appended. For example, start 1000 and now 4000 give "4000-3000".
        return (sessionStart == 0) ? Long.toString(ts) : Long.toString(ts) + "-" + Long.toString(ts - sessionStart);
    }

    private SessionIdProvider() {}

    public static SessionIdProvider getInstance() { return instance; }

    // get current session ID as String.
    public String getSessionId(Context context) {
        String sessionId = Prefs.getString(context, "gamesdk.conf", "session_id");
        // A persisted id is reused until resetSessionId is called, even across startSession.
        return (sessionId == null || sessionId.isEmpty()) ? resetSessionId(context) : sessionId;
    }

    // set session start time to current time.
    public void startSession() { sessionStart = System.currentTimeMillis(); }

    // reset session id and persist its new value.
    public String resetSessionId(Context context) {
        String sessionId = generateId();
        if (!Prefs.putString(context, "gamesdk.conf", "session_id", sessionId)) {
            logger.errorLog("Fail to reset session id.");
        } else {
            logger.infoLog("New sessionID: " + sessionId);
        }
        return sessionId;
    }
}
