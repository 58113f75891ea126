/*
 * Builds the bid request's query string as key=value pairs joined by '&', with values URL-encoded
 * as UTF-8 and no leading '?'. A null value drops its whole pair, so the result can hold fewer
 * than eight pairs.
 */
package util;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The query parameters of a bid request: the placement and request, the ad format, whether it is
 * a refresh, and the app and device.
 */
public class UrlBuilder {

    public static StringBuilder buildUrl(Context context, String placementId, String requestId, int format, int refresh) {
        StringBuilder builder = new StringBuilder();
        append(builder, "placement_id", placementId);
        append(builder, "request_id", requestId);
        append(builder, "format", String.valueOf(format));
        append(builder, "refresh", String.valueOf(refresh));
        append(builder, "package_name", AppInfo.getPackageName(context));
        append(builder, "app_version", AppInfo.getVersionName(context));
        append(builder, "os_version", String.valueOf(Build.VERSION.SDK_INT));
        append(builder, "model", Build.MODEL);
        return builder;
    }

    private static void append(StringBuilder builder, String key, String value) {
        if (value == null) {
            return;
        }
        // The separator is written only once a pair exists, so skipped null values never leave a
        // leading or doubled '&'.
        if (builder.length() > 0) {
            builder.append('&');
        }
        try {
            // Keys are written as given and only values are encoded, so a model of "X 1" becomes
            // model=X+1; UTF-8 is always supported in Java, so the catch below is not reached.
            builder.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
