/*
 * Reads merged remote configuration by dotted path, and reads fixed identifiers from a bundled
 * properties file. Typed getters first require GameSDK to be initialized, then split a name such
 * as "ads.banner.enabled" into a parent path and a leaf key. getParentMap walks nested maps with
 * findMap, starting from the merged view that getAll builds, and getLeafKey picks the last
 * segment. Every lookup rebuilds that merged view, so changes in LocalConfigManager show up on the
 * next call. getIdFromConfig does not depend on initialization, and GameSDK uses it while starting
 * up.
 */
package com.milefen.gaming;

import android.util.Log;

import app.analytics.LocalConfigManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GalnovioConfig {

    private static final String TAG = "GalnovioSDK";

    /**
     * Loaded on the first call to getIdFromConfig and then kept. After a failed load it stays
     * empty and is not reloaded.
     */
    private static Properties properties;

     /**
      * For "a.b.c" it joins every segment but the last into "a.b" and resolves that path. It
      * yields an empty map when any step is missing or is not a map. A name without a dot uses the
      * whole merged view.
      */
     private static Map getParentMap(String key){
         String[] split;
         Map parent;
         if(key.contains(".")){
            split = key.split("\\.");
            String parentPath = split[0];
            for(int i=1;i<split.length-1;i++){
              parentPath= parentPath+"."+split[i];
            }
             parent = findMap(null,parentPath,new HashMap());
         }else{
           parent = getAll();
         }
         return parent;
     }

    /**
     * Resolves the path one segment at a time, splitting at the first dot and recursing into the
     * sub-map; it starts from getAll when map is null. A missing segment or a non-map value
     * returns defaultValue. For longer paths, the remaining segments are then looked up inside
     * that default map.
     */
    private static Map findMap(Map map,String path,Map defaultValue){
        if(map == null){
            map = getAll();
        }

        if(path.contains(".")){
            String[] split = path.split("\\.",2);
            if(split.length>1){
                Map parent = findMap(map, split[0],defaultValue);
                return parent == null ? defaultValue : findMap(parent,split[1], defaultValue);
            }else{
                return defaultValue;
            }
        }else {
           if(map.containsKey(path)) {
               Object sub = map.get(path);
               if (sub instanceof Map) {
                   return (Map) sub;
               } else {
                   return defaultValue;
               }
           }else {
               return defaultValue;
           }
        }
    }

    /**
     * Throws until GameSDK has finished initSdk, because the flag it checks is set only as the
     * last step there.
     */
    private static void ensureInitialized(){
     if(!GameSDK.checkInitialized()) {
         throw new RuntimeException("Galnovio SDK is not initialized. Please init first.");
     }
    }

    /**
     * Returns the last dot-separated segment, e.g. "ads.banner.enabled" gives "enabled". An empty
     * name is logged and returned unchanged.
     */
    private static String getLeafKey(String key){
        String leafKey = key;
        if(leafKey.length()>0){
            if(leafKey.contains(".")){
                String[] split = leafKey.split("\\.");
                if(split.length>1) {
                    leafKey = split[split.length - 1];
                }
            }
        }else{
           Log.e(TAG,"GalnovioConfig name can not be empty string");
        }
        return leafKey;
    }

    public static Map getAbTest(){
     return LocalConfigManager.getAbTestMap();
    }

    /**
     * Builds a fresh map on each call: cloud config entries first, then red envelope config
     * entries, which replace cloud entries that share a key.
     */
    public static Map<String,Object> getAll(){
        Map allConfig = new HashMap<String,Object>();
        for(Map.Entry entry : LocalConfigManager.getCloudConfigMap().entrySet()){
            allConfig.put(entry.getKey(),entry.getValue());
        }
        if(LocalConfigManager.getInstance().getRedEnvelopeConfig() !=null){
            for(Map.Entry entry : LocalConfigManager.getInstance().getRedEnvelopeConfig().getAll().entrySet()){
                allConfig.put(entry.getKey(),entry.getValue());
            }
        }
        return allConfig;
    }

    public static int updateUserRebate(int addCent){
     return LocalConfigManager.getInstance().addUserRebate(addCent);
    }

    /**
     * Values come from /assets/config.properties on the classpath. A missing key, or a file that
     * failed to load, gives null.
     */
    public static String getIdFromConfig(String key) {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = GalnovioConfig.class
                    .getResourceAsStream("/assets/config.properties")) {
                properties.load(in);
            } catch (Exception e) {
               Log.e(TAG, "getIdFromConfig: ",e);
            }
        }
        return properties.getProperty(key);
    }

    /**
     * Only a stored Boolean is returned; a value of any other type, or a missing key, gives
     * defaultValue.
     */
    public static Boolean getBoolean(String name,boolean defaultValue){
        ensureInitialized();
        Map parent = getParentMap(name);
        String leafKey = getLeafKey(name);

        if(parent.containsKey(leafKey)){
            Object sub = parent.get(leafKey);
            if(sub instanceof Boolean){
                return (boolean)sub;
            }
        }else {
            return defaultValue;
        }
        return defaultValue;
    }//getBoolean

    public static double getDouble(String name,double defaultValue){
        ensureInitialized();
        Map parent = getParentMap(name);
        String leafKey = getLeafKey(name);
        if(parent.containsKey(leafKey)){
            Object value = parent.get(leafKey);
            if(value instanceof Double){
                return (double)value;
            }
        }

        return defaultValue;
    } //getDouble

    /**
     * Accepts only Double values and truncates them, e.g. 3.9 gives 3; values of other types give
     * defaultValue.
     */
    public static int getInt(String name,int defaultValue){
        ensureInitialized();
        Map parent = getParentMap(name);
        String leafKey = getLeafKey(name);
        if(parent.containsKey(leafKey)){
            Object value = parent.get(leafKey);
            if(value instanceof Double){
                return ((Double) value).intValue();
            }
        }

        return defaultValue;
    }

    /**
     * Returns the nested map at the dotted path, or defaultValue when a segment is missing or is
     * not a map.
     */
    public static Map getMap(String path,Map defaultValue){
        ensureInitialized();
        return findMap(null, path, defaultValue);
    }//end getMap

    public static String getString(String name,String defaultValue){
        ensureInitialized();
        Map parent = getParentMap(name);
        String leafKey = getLeafKey(name);
        if(parent.containsKey(leafKey)){
            Object value = parent.get(leafKey);
            if(value instanceof String){
                return (String)value;
            }else{
                // Non-string values become lowercase text, e.g. Boolean true gives "true" and 2.0
                // gives "2.0".
                return value.toString().toLowerCase();
            }
        }else {
            return defaultValue;
        }
    }//end getString
}//end class
