/*
 * Ad-adapter configuration hook; its init(Context) has an empty body, so a call changes nothing.
 */
package adapters;

import android.content.Context;

/**
 * Configuration of the SDK's ad adapters, initialized once the local config is updated.
 */
public class AdapterConfig {

    public void init(Context context) {
    }
}
