/*
 * Opens an SQLite database and creates an event_cache table when the database is first created.
 * onUpgrade does nothing, so a version bump leaves the existing table unchanged.
 */
package app.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventCacheHelper extends SQLiteOpenHelper {

    public EventCacheHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated create harmless. priority defaults to 5 and last_time to
        // 0, while expire_time and payload may be null.
        String command = "CREATE TABLE IF NOT EXISTS event_cache (id INTEGER PRIMARY KEY AUTOINCREMENT, type VARCHAR(64) NOT NULL, priority SMALLINT NOT NULL DEFAULT 5, timestamp LONG NOT NULL, last_time LONG NOT NULL DEFAULT 0, expire_time LONG, payload BLOB)";
        db.execSQL(command);
    }
}
