/*
 * Supplies one tracker id per process, cached in memory after the first lookup. The id is read
 * from the ".yl_tracker" file under the app's files directory. If that is missing or empty, an id
 * is created from the device id, or from a random UUID with its dashes removed when the device id
 * is empty, and is then written to storage.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import util.DeviceInfoUtils;
import util.FileStore;

import java.util.UUID;

public class TrackerIdProvider {
  private static final TrackerIdProvider INSTANCE = new TrackerIdProvider();

  private TrackerIdProvider() {
    // An empty string means no id has been loaded yet; getTrackerId tests for exactly this.
    trackerId = "";
  }

  private String trackerId;

  private String readTrackerFile(Context ctx, String name) {
    String path = ctx.getFilesDir() + "/";
    String fileName = path + name;
    return FileStore.readFile(ctx, fileName);
  }

  public static TrackerIdProvider getInstance() {
    return INSTANCE;
  }

  private String createTrackerId(Context ctx) {
    String trackerId = DeviceInfoUtils.getDeviceId(ctx);
    if (TextUtils.isEmpty(trackerId)) {
      trackerId = UUID.randomUUID().toString().replaceAll("-", "");
    }
    FileStore.writeFile(ctx, ".yl_tracker", "", trackerId);
    return trackerId;
  }

  /**
   * Synchronized so that concurrent first calls cannot both read an empty file and create two
   * different ids.
   */
  synchronized public String getTrackerId(Context context) {
    if (!trackerId.isEmpty()) {
      return trackerId;
    }
    String id = readTrackerFile(context, ".yl_tracker");
    if (id == null || id.isEmpty()) {
      id = createTrackerId(context);
    }
    trackerId = id;
    return trackerId;
  }
}
