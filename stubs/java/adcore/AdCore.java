package adcore;

import android.content.Context;

/**
 * Stand-in for the outside ad component AdCore, which cannot be had here and which nothing in the
 * tree explains. init only records the context, so a run can show it was reached.
 */
public class AdCore {
    private static AdCore instance;
    public Context context;

    public static AdCore getInstance() {
        if (instance == null) {
            instance = new AdCore();
        }
        return instance;
    }

    public void init(Context appContext) {
        context = appContext;
    }
}
