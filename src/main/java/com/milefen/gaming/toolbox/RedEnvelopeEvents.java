/*
 * Sends red envelope events through GalnovioEvents.onEvent under fixed "yl_re_" names. The page
 * shown and clicked methods build a fresh param map on every call, holding uid and, when it is
 * nonzero, the current game level. The package-private report methods pass the caller's params
 * through unchanged. bonusShown and giveUpBonus delegate to GalnovioEvents' own methods.
 */
package com.milefen.gaming.toolbox;

import com.milefen.gaming.GalnovioEvents;

import java.util.HashMap;
import java.util.Map;

import app.analytics.LocalConfigManager;

public class RedEnvelopeEvents {
    /**
     * The level is sent as a string and left out when it is 0; for example, level 12 is put as
     * "12". uid is put even if it is null, since HashMap allows null values.
     */
    private static Map<String, Object> buildCommonParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", LocalConfigManager.getInstance().getReUserId());
        int level = GalnovioEvents.getCurrentGameLevel();
        if (0 != level) {
            params.put("level", "" + level);
        }
        return params;
    }

    /**
     * Sends the caller's map as given, without the uid or level that buildCommonParams adds; the
     * same holds for reportMultiple and reportOpen.
     */
    static void reportClaim(Map<String, Object> params) {
        GalnovioEvents.onEvent("yl_re_claim", params);
    }

    /**
     * Delegates straight to GalnovioEvents without adding the common uid/level params.
     */
    public static void bonusShown(String multiple) {
        GalnovioEvents.bonusShown(multiple);
    }

    static void reportMultiple(Map<String, Object> params) {
        GalnovioEvents.onEvent("yl_re_multiple", params);
    }

    static void reportOpen(Map<String, Object> params) {
        GalnovioEvents.onEvent("yl_re_open", params);
    }

    public static void giveUpBonus(String multiple) {
        GalnovioEvents.giveUpBonus(multiple);
    }

    public static void onBubbleClicked() {
        GalnovioEvents.onEvent("yl_re_bubble_clicked", buildCommonParams());
    }

    public static void onBubbleShown() {
        GalnovioEvents.onEvent("yl_re_bubble_shown", buildCommonParams());
    }

    public static void onDoublePageClicked() {
        GalnovioEvents.onEvent("yl_re_double_clicked", buildCommonParams());
    }

    public static void onDoublePageShown() {
        GalnovioEvents.onEvent("yl_re_double_shown", buildCommonParams());
    }

    public static void onOpenPageClicked() {
        GalnovioEvents.onEvent("yl_re_open_clicked", buildCommonParams());
    }

    public static void onOpenPageShown() {
        GalnovioEvents.onEvent("yl_re_open_shown", buildCommonParams());
    }

    public static void onPassedPageClicked() {
        GalnovioEvents.onEvent("yl_re_passed_clicked", buildCommonParams());
    }

    public static void onPassedPageShown() {
        GalnovioEvents.onEvent("yl_re_passed_shown", buildCommonParams());
    }
}
