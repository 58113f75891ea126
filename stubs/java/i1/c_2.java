package i1;

import com.anythink.core.api.a_2;
import com.anythink.core.api.o_2;

/**
 * Stand-in for the ad-mediation SDK's rewarded video listener (obfuscated as i1.c_2), which
 * cannot be had here.
 */
public interface c_2 {
    void onReward(a_2 adInfo);

    void onRewardedVideoAdClosed(a_2 adInfo);

    void onRewardedVideoAdFailed(o_2 error);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdPlayClicked(a_2 adInfo);

    void onRewardedVideoAdPlayEnd(a_2 adInfo);

    void onRewardedVideoAdPlayFailed(o_2 error, a_2 adInfo);

    void onRewardedVideoAdPlayStart(a_2 adInfo);
}
