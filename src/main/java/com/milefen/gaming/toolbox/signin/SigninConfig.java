/*
 * Holds the server's sign-in settings as deserialized by Gson: a count, a map of numbered entries,
 * whether signing is allowed and a multiplier. SigninTools reads it through LocalConfigManager and
 * changes it locally after a successful sign-in.
 */
package com.milefen.gaming.toolbox.signin;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SigninConfig {
    @Expose
    @SerializedName("count")
    private int count;
    @Expose
    @SerializedName("config")
    private Map<String, Integer> configMap;
    @Expose
    @SerializedName("isSign")
    private boolean signEnabled;
    @Expose
    @SerializedName("multiple")
    private int multiple;

    public boolean allowSign() {
        return signEnabled;
    }

    /**
     * Walks keys "1" to "n", where n is the map size, so the values come out in numeric key order;
     * for example {"1":5,"2":8,"4":12} checks keys 1 to 3 and yields [5, 8], dropping "4". A null
     * map logs an error and returns an empty list.
     */
    public List<Integer> getConfigList(){
        List<Integer> configList = new ArrayList<>();
        if (this.configMap != null){
            for(int j=1; j<=configMap.size();j++ ){
                if (this.configMap.containsKey(String.valueOf(j))){
                    configList.add(configMap.get(String.valueOf(j)));
                }
            }
        }else{

            Log.e("GamingSDK", "can not get correct config");
        }
        return configList;
    }

    public int getCount(){
        return this. count;
    }

    public int getMultiple(){
        return this.multiple;
    }

    /**
     * This can only switch signing off; passing true leaves the current value unchanged.
     */
    public void setAllowSign(boolean allowSign){
       if (!allowSign){
           this.signEnabled = allowSign;
       }


    }

    /**
     * Changes only the local copy; SigninTools calls it once per successful sign-in.
     */
    public void updateCount(){
        this.count = this.count + 1;
    }

}
