/*
 * Flattens an ad-info object into a map of extras for the show and reward callbacks, and passes
 * the network log flag to m_2. buildExtras reads the getters of a_2 into the fixed at_ keys and
 * rounds the two amounts through roundToScale.
 */
package com.galnovio.topono;

import com.anythink.core.api.a_2;
import com.anythink.core.api.m_2;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class AdapterTopon {
    private static String srcIdKey = "at_src_id";
    private static String srcIdxKey = "at_src_idx";
    private static String ecpmKey = "at_ecpm";
    private static String ecpmLevelKey = "at_ecpm_lvl";
    private static String segmentIdKey = "at_seg_id";
    private static String currencyKey = "at_currency";
    private static String revenueKey = "rev";
    private static String adUnitIdKey = "at_adunit_id";

    public static final int defaultValue = 0;

    /**
     * Optional entries are skipped: e() and g() when null, f() when negative, and the ad unit ID
     * when null, so listeners must cope with missing keys.
     */
    protected static Map buildExtras(a_2 adInfo, String adUnitID) {
        Map extras = new HashMap();
        if (adInfo.e() != null) extras.put(srcIdKey, adInfo.e());
        if (adInfo.f() >= 0) extras.put(srcIdxKey, adInfo.f());
        extras.put(ecpmKey, roundToScale((float) adInfo.h(), 4));
        extras.put(ecpmLevelKey, adInfo.i());
        extras.put(segmentIdKey, adInfo.k());
        if (adInfo.g() != null) extras.put(currencyKey, adInfo.g());
        extras.put(revenueKey, roundToScale(adInfo.j().floatValue(), 4));
        if (adUnitID != null) extras.put(adUnitIdKey, adUnitID);
        return extras;
    }

    /**
     * Rounds half up at the given number of decimals and returns a double, e.g. 0.123456f with
     * scale 4 gives 0.1235.
     */
    static double roundToScale(float val, int scale) {
        BigDecimal bigDecimal = new BigDecimal(val);
        bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    public static void setNetworkLogDebug(boolean networkLogDebug) {
        m_2.setNetworkLogDebug(networkLogDebug);
    }
}
