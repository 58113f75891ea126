/*
 * Gives typed read access to a loose key/value map. Each getter looks the key up and returns the
 * stored value only when its runtime type matches, and otherwise returns the default. The buff
 * list does not come from this map; it is read from LocalConfigManager.
 */
package com.milefen.gaming.toolbox;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.analytics.LocalConfigManager;

public class RedEnvelopeConfig {
    private final Map<String, Object> config;

    /**
     * Null becomes an empty map, so every getter returns its default. A non-null map is kept as
     * given, so later changes made by its owner show through.
     */
    RedEnvelopeConfig(Map<String, Object> readConfigMap) {
        if (readConfigMap == null) {
            config = new HashMap<String, Object>();
        } else {
            config = readConfigMap;
        }
    }

    /**
     * Returns a shallow copy: a new map holding the same value objects, so adding or removing keys
     * on the copy leaves config untouched.
     */
    public Map<String, Object> getAll() {
        Map<String, Object> copy = new HashMap<String, Object>();

        Iterator<Map.Entry<String, Object>> configs = config.entrySet().iterator();
        while (configs.hasNext()) {
            Map.Entry<String, Object> entry = configs.next();
            copy.put(entry.getKey(), entry.getValue());
        }

        return copy;
    }

    public Boolean getBoolean(String key, boolean def) {
        Boolean ret = def;

        if (config.containsKey(key)) {
            Object val = config.get(key);
            if (val instanceof Boolean) {
                ret = (Boolean) val;
            }
        }

        return ret;
    }

    public List<RedEnvelopeBuff> getBuffList() {
        return LocalConfigManager.getInstance().getRedEnvelopeBuffs();
    }

    public double getDouble(String key, double def) {
        double ret = def;

        if (config.containsKey(key)) {
            Object val = config.get(key);
            // Only a Double is accepted; a value stored as an Integer or a String yields def.
            if (val instanceof Double) {
                ret = (Double) val;
            }
        }

        return ret;
    }

    /**
     * Only Double values count, matching how Gson parses numbers into Object. For example,
     * "P1"=85.0 gives 85, 2.9 gives 2 because intValue truncates, and an Integer 85 gives def.
     */
    public int getInt(String key, int def) {
        int value = def;
        if (this.config.containsKey(key)) {
            Object val = this.config.get(key);
            if (val instanceof Double) {
                value = ((Double) val).intValue();
            }
        }
        return value;
    }

    /**
     * The defaults 85, 15 and 5 apply when the key is missing or its value is not a Double.
     */
    @Deprecated
    public int getP1() {
        return getInt("P1", 85);
    }

    @Deprecated
    public int getP2() {
        return getInt("P2", 15);
    }

    @Deprecated
    public int getP3() {
        return getInt("P3", 5);
    }

    public String getString(String key, String def) {
        String ret = def;

        if (config.containsKey(key)) {
            Object val = config.get(key);
            if (val instanceof String) {
                ret = (String) val;
            }
        }

        return ret;
    }

    /**
     * A "switch" of 1.0 gives true; a missing key reads 0 and gives false, as does 2.0.
     */
    public boolean isRe() {
        return getInt("switch", 0) == 1;
    }

    public String toString() {
        return "RedEnvelopeConfig{" + getAll() + "}";
    }
}
