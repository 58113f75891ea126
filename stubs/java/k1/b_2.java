package k1;

import com.anythink.core.api.a_2;
import com.anythink.core.api.o_2;

/**
 * Stand-in for the ad-mediation SDK's splash listener (obfuscated as k1.b_2), which cannot be had
 * here.
 */
public interface b_2 {
    void onAdClick(a_2 adInfo);

    void onAdDismiss(a_2 adInfo, g_2 dismissInfo);

    void onAdLoaded();

    void onAdShow(a_2 adInfo);

    void onNoAdError(o_2 error);
}
