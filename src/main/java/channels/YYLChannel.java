/*
 * Finds the channel name that packing stored as a zip entry name in the installed APK. It opens
 * the APK at sourceDir, scans the entries in zip order and returns the text after the prefix of
 * the first match.
 */
package channels;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The channel that a channel packer wrote into the installed APK, as an empty entry named
 * META-INF/yylchannel_&lt;channel&gt;.
 */
public class YYLChannel {
    private static final String PREFIX = "META-INF/yylchannel_";

    /**
     * The packed channel, or "" when the APK holds none or cannot be read; never null.
     */
    public static String getChannel(Context context) {
        // try-with-resources closes the zip on every path, including the early return.
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX)) {
                    // For example, an entry META-INF/yylchannel_store1 gives "store1", while an
                    // entry named exactly the prefix gives "".
                    return name.substring(PREFIX.length());
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no entry matches or when an exception was swallowed above, so callers
        // cannot tell the two cases apart.
        return "";
    }
}
