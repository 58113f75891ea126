package app.analytics;

import android.content.Context;
import android.os.Process;

import app.prefs.Prefs;

import com.milefen.gaming.utils.Logger;

public class ProcessIdProvider {
    private static final ProcessIdProvider instance = new ProcessIdProvider();

    private static Logger logger = new Logger(ProcessIdProvider.class.getSimpleName());

    // Generate process ID based on current datetime UTC first then concatenated with integer value of current process ID.
    private String generateId() {
        long ts = System.currentTimeMillis();
        int processId = Process.myPid();
        // For example, ts 5000 and pid 42 give "5000X42".
        return Long.toString(ts) + 'X' + Integer.toString(processId);
    }

    // Constructor.
    private ProcessIdProvider() {}

    // get current singleton instance.
    public static ProcessIdProvider getInstance() {
        return instance;
    }

    // get current process ID as String.
    public String getProcessId(Context context) {
        String processId = Prefs.getString(context, "gamesdk.conf", "process_id");
        // The stored id is reused across calls and restarts. A new one is generated only when it
        // is missing or empty.
        return (processId == null || processId.isEmpty()) ? resetProcessId(context) : processId;
    }

    // reset process id and persist its new value.
    public String resetProcessId(Context context) {
        String processId = generateId();
        // The new id is returned even when persisting fails, so the next getProcessId will
        // generate a different one.
        if (!Prefs.putString(context, "gamesdk.conf", "process_id", processId)) {
            logger.errorLog("Fail to reset process ID.");
        } else {
            logger.infoLog("New process ID: " + processId);
        }
        return processId;
    }
}
