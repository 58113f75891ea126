/*
 * Exercises the queue round trip: reports go in through EventClient, come back from
 * EventCache.fetchEvents as typed reports with row ids, and the tests then touch, delete,
 * reprioritize or corrupt rows. Raw SQL on the same database file reaches columns the cache API
 * does not expose, such as last_time and priority. The last test covers the tracker id, which must
 * come back unchanged after its in-memory copy is cleared.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.milefen.gaming.analytics.ErrorReport;
import com.milefen.gaming.analytics.EventReport;
import com.milefen.gaming.analytics.ReportRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The event queue as the SDK joins it: EventClient.sendEvent stores a report in EventCache's
 * SQLite table, and the sender's fetch, touch and delete work on those rows.
 */
@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {
    private Application app;
    private EventCache cache;
    private EventClient client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalConfigManager.init(app);
        // Dropping the file before EventCache is built gives every test an empty table, so counts
        // and ordering do not carry over between tests.
        app.deleteDatabase("gamesdk.db");
        cache = new EventCache(app);
        client = new EventClient(cache);
    }

    /**
     * Opens its own connection to the cache's file for each statement and closes it at once.
     */
    private void sql(String statement, Object... args) {
        try (SQLiteDatabase db = app.openOrCreateDatabase("gamesdk.db", 0, null)) {
            db.execSQL(statement, args);
        }
    }

    @Test
    public void sentReportIsQueuedAndReadBackAsTheSameReportWithItsRowId() {
        EventReport report = new EventReport(app, EventReport.EventType.Launch);
        client.sendEvent(report);

        List<ReportRequest> queued = cache.fetchEvents(3);

        assertEquals(1, queued.size());
        assertTrue(queued.get(0) instanceof EventReport);
        assertEquals(report.toJson(), queued.get(0).toJson());
        assertTrue(queued.get(0).getCacheId() > 0);
    }

    @Test
    public void touchedRowWaitsOutTheRetryWindowAndDeletedRowIsGone() {
        client.sendEvent(new EventReport(app, EventReport.EventType.Launch));
        client.sendEvent(new EventReport(app, EventReport.EventType.Foreground));
        List<ReportRequest> queued = cache.fetchEvents(3);
        int first = queued.get(0).getCacheId();
        int second = queued.get(1).getCacheId();

        // Touching a row reports 1 changed row and hides that row from fetches, leaving only the
        // second.
        assertEquals(1, cache.touchEvent(first));
        assertEquals(second, cache.fetchEvents(3).get(0).getCacheId());
        assertEquals(1, cache.fetchEvents(3).size());

        // deleteEvents also returns the number of rows removed.
        assertEquals(1, cache.deleteEvents(second));
        assertEquals(0, cache.fetchEvents(3).size());

        // Moving last_time 31 seconds back makes the touched row fetchable again, so the retry
        // window is shorter than that.
        sql("UPDATE event_cache SET last_time = ? WHERE id = ?", System.currentTimeMillis() - 31000L, first);
        assertEquals(first, cache.fetchEvents(3).get(0).getCacheId());
    }

    @Test
    public void higherPriorityComesFirstAndTheLimitHolds() {
        for (int i = 0; i < 4; i++) {
            client.sendEvent(new EventReport(app, EventReport.EventType.Foreground));
        }
        int last = cache.fetchEvents(4).get(3).getCacheId();
        // The newest row is raised to priority 9, so it must overtake the three older rows even
        // though the limit is 3.
        sql("UPDATE event_cache SET priority = 9 WHERE id = ?", last);

        List<ReportRequest> queued = cache.fetchEvents(3);

        assertEquals(3, queued.size());
        assertEquals(last, queued.get(0).getCacheId());
    }

    @Test
    public void unreadableRowIsLeftOutAndDropped() {
        // Row 9 names a class that does not exist; the fetch skips it, and deleteEvents(9)
        // returning 0 shows the fetch already removed it.
        sql("INSERT INTO event_cache (id, type, timestamp, payload) VALUES (9, 'app.analytics.Gone', 0, '{}')");
        client.sendEvent(new EventReport(app, EventReport.EventType.Launch));

        List<ReportRequest> queued = cache.fetchEvents(3);

        assertEquals(1, queued.size());
        assertTrue(queued.get(0) instanceof EventReport);
        assertEquals(0, cache.deleteEvents(9));
    }

    @Test
    public void errorReportWithoutThrowableIsQueued() {
        ErrorReport report = new ErrorReport(app);
        report.setError(null);
        client.sendEvent(report);

        assertTrue(cache.fetchEvents(3).get(0) instanceof ErrorReport);
    }

    @Test
    public void trackerIdSurvivesANewProcess() throws Exception {
        // Clearing the singleton's cached field acts as a new process, so the second call cannot
        // answer from the field and must give back the stored id.
        java.lang.reflect.Field cached = TrackerIdProvider.class.getDeclaredField("trackerId");
        cached.setAccessible(true);
        cached.set(TrackerIdProvider.getInstance(), "");
        String id = TrackerIdProvider.getInstance().getTrackerId(app);
        cached.set(TrackerIdProvider.getInstance(), "");

        assertEquals(id, TrackerIdProvider.getInstance().getTrackerId(app));
    }
}
