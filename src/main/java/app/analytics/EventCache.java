/*
 * Keeps analytics report requests in a local SQLite table so they can be sent later. enqueue
 * stores each event's class name and JSON as a row. fetchEvents reads rows back through toEvent,
 * which rebuilds each object and attaches its row id. Callers pass that id to touchEvent to hide a
 * row from fetches for thirty seconds, or to deleteEvents to drop it. One database handle is
 * opened in the constructor and shared by every method, and inserts and the fetch query are
 * serialized on the instance lock.
 */
package app.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milefen.gaming.analytics.ReportRequest;
import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class EventCache {
    /**
     * Opened writable in the constructor and never closed here; each method checks that it is open
     * before use.
     */
    private SQLiteDatabase db;
    private Logger logger = new Logger(EventCache.class.getSimpleName());

    // Constructor: create event cache database if not exists, open database connection.
    public EventCache(Context context) {
        EventCacheHelper eventCacheHelper = new EventCacheHelper(context, "gamesdk.db", 1);
        // getWritableDatabase creates the file and runs the helper's setup on first use, so
        // construction does disk I/O.
        this.db = eventCacheHelper.getWritableDatabase();
        context.getDatabasePath("gamesdk.db");
    }

    // To Event object.
    private ReportRequest toEvent(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        byte[] payload = cursor.getBlob(cursor.getColumnIndex("payload"));
        ReportRequest event = null;
        try {
            // type holds the fully qualified class name written by enqueue, so renaming or moving
            // a subclass makes older rows unreadable. Such a row can never be sent, so a failure
            // deletes it and gives null, which fetchEvents leaves out of its list.
            Class<ReportRequest> eventClassType = (Class<ReportRequest>) Class.forName(type);
            event = ReportRequest.fromJson(new String(payload), eventClassType);
            // The row id lets callers later touch or delete this exact row.
            event.setCacheId(id);
            // Keeps the stored JSON text exactly as read, alongside the rebuilt object.
            event.setCachedJson(new String(payload));
        } catch (Throwable e) {
            this.logger.printStackTrace(e);
            deleteEvents(id);
        }
        return event;
    }

    // check if database is open.
    private boolean isDbOpen() {
        return (this.db != null && this.db.isOpen());
    }

    // fetch events
    public List<ReportRequest> fetchEvents(int maxEventCount) {
        List<ReportRequest> queue = new ArrayList<>();
        if (isDbOpen()) {
            Cursor cursor = null;
            try {
                synchronized (this) {
                    // Rows touched within the last 30 seconds are skipped. With the clock at
                    // 100000 the bound is 70000, so a row whose last_time is 80000 stays hidden
                    // until the clock passes 110000. Highest priority comes first, then the lowest
                    // id, capped at maxEventCount.
                    cursor = this.db.rawQuery("SELECT * FROM event_cache WHERE last_time < ?  ORDER BY priority DESC,id ASC LIMIT ? ", new String[]{ Long.toString(System.currentTimeMillis() - 30000L), String.valueOf(maxEventCount) });
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            ReportRequest event = toEvent(cursor);
                            // A row that fails to decode comes back null and has already been
                            // deleted, so the list can hold fewer than maxEventCount items even
                            // when more rows exist.
                            if (event != null)
                                queue.add(event);
                        }
                    }
                }
            } catch (Throwable e) {
                this.logger.warnLog(e.getMessage());
            } finally {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    this.logger.warnLog(e.getMessage());
                }
            }
        }
        return queue;
    }

    // enqueue event into event database.
    public void enqueue(ReportRequest event) {
        this.logger.debugLog("Enqueue: " + event.toJson());
        if (this.db.isOpen()) {
            synchronized (this) {
                try {
                    this.db.beginTransaction();
                    // expire_time is the event's own timestamp plus 604800000 ms, which is seven
                    // days: a timestamp of 1000 gives 604801000. The class name is stored so
                    // toEvent can rebuild the same subclass.
                    this.db.execSQL("INSERT INTO event_cache (type, timestamp, expire_time, payload) VALUES (?, ?, ?, ?) ", new Object[] { event.getClass().getName(), Long.valueOf(event.getTimestamp()), Long.valueOf(event.getTimestamp() + 604800000L), event.toJson().getBytes() });
                    // Reached only if the insert did not throw; otherwise endTransaction rolls the
                    // insert back, and the event is lost after being logged.
                    this.db.setTransactionSuccessful();
                } catch (Exception e) {
                    this.logger.errorLog(e.getMessage());
                } finally {
                    try {
                        this.db.endTransaction();
                    } catch (Throwable e) {
                        this.logger.errorLog(e.getMessage());
                    }
                }
            }
        }
    }

    // delete event given ID.
    public int deleteEvents(int id) {
        int deletedRows = 0;
        if (!isDbOpen())
            return 0;
        try {
            // The id is a single int, so this matches only rows with that id. The result is 0 if
            // none matched or the delete threw.
            deletedRows = this.db.delete("event_cache", " id IN (" + id + ")", new String[] {});
        } catch (Throwable e) {
            this.logger.printStackTrace(e);
        }
        return deletedRows;
    }

    // Update event's last_time to current time.
    public int touchEvent(int id) {
        if (isDbOpen()) {
            ContentValues values = new ContentValues();
            values.put("last_time", Long.valueOf(System.currentTimeMillis()));
            // Moves the row inside the 30-second window that fetchEvents skips, so it is not
            // fetched again until that time passes. Returns the number of rows updated.
            return this.db.update("event_cache", values, "id = ?", new String[] { String.valueOf(id) });
        }
        return 0;
    }
}
