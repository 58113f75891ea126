package com.anythink.rewardvideo.unitgroup.api;

/**
 * Stand-in for the ad-mediation SDK's impression listener of a custom rewarded video adapter (the
 * type of a_2.mImpressionListener), which cannot be had here: b() reports the play start, c() the
 * reward and a(code, message) a play failure.
 */
public interface b_2 {
    void onRewardedVideoAdPlayClicked();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdPlayEnd();

    void a(String code, String message);

    void b();

    void c();
}
