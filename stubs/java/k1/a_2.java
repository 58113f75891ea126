package k1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.o_2;

/**
 * Stand-in for the ad-mediation SDK's splash ad (obfuscated as k1.a_2), which cannot be had here.
 * a() loads and b() shows; each answers on the main looper's next pass. A load or show fails with
 * onNoAdError while ATSDK.failLoad or ATSDK.failShow is set. A show puts a plain view in the
 * container, reports the show and dismisses on the pass after that.
 */
public class a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final b_2 listener;

    public a_2(Context context, String placementId, b_2 listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ATSDK.failLoad) {
                    listener.onNoAdError(new o_2("4001", "no fill"));
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void b(final Activity activity, final ViewGroup container) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ATSDK.failShow) {
                    listener.onNoAdError(new o_2("4006", "show failed"));
                    return;
                }
                final com.anythink.core.api.a_2 info = new com.anythink.core.api.a_2(placementId);
                container.addView(new View(activity));
                listener.onAdShow(info);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdDismiss(info, new g_2());
                    }
                });
            }
        });
    }
}
