package com.milefen.gaming.toolbox.signin;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import r3.a_2;
import r3.c_2;

public class SigninConfig {
    @a_2
    @c_2("count")
    private int count;
    @a_2
    @c_2("config")
    private Map<String, Integer> configMap;
    @a_2
    @c_2("isSign")
    private boolean signEnabled;
    @a_2
    @c_2("multiple")
    private int multiple;

    public boolean allowSign() {
        return signEnabled;
    }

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

    public void setAllowSign(boolean allowSign){
       if (!allowSign){
           this.signEnabled = allowSign;
       }


    }

    public void updateCount(){
        this.count = this.count + 1;
    }

}
