package i1;

import android.content.Context;

import com.anythink.core.api.ATAd;
import com.anythink.core.api.o_2;

/**
 * Stand-in for the ad-mediation SDK's rewarded video ad (obfuscated as i1.a_2), which cannot be
 * had here; see ATAd. A show plays start, end, reward and close, or a play failure.
 */
public class a_2 extends ATAd {
    private c_2 listener;

    public a_2(Context context, String placementId) {
        super(placementId);
    }

    public void k(c_2 adListener) {
        listener = adListener;
    }

    @Override
    protected void loaded() {
        listener.onRewardedVideoAdLoaded();
    }

    @Override
    protected void loadFailed(o_2 error) {
        listener.onRewardedVideoAdFailed(error);
    }

    @Override
    protected void showFailed(com.anythink.core.api.a_2 info) {
        listener.onRewardedVideoAdPlayFailed(new o_2("4006", "play failed"), info);
    }

    @Override
    protected void played(com.anythink.core.api.a_2 info) {
        listener.onRewardedVideoAdPlayStart(info);
        listener.onRewardedVideoAdPlayEnd(info);
        listener.onReward(info);
        listener.onRewardedVideoAdClosed(info);
    }
}
