/*
 * Inflates R.layout.native_ad_item once and hands back that same view on every createView call.
 */
package com.milefen.adsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class NativeDemoRender {

    List<View> clickViews = new ArrayList<>();
    View adView;
    Context context;

    public NativeDemoRender(Context context) {
        this.context = context;
    }

    public View createView(Context context, int position) {
        if(adView == null){
            adView = LayoutInflater.from(context).inflate(R.layout.native_ad_item,null);
        }
        // Detaching the view from its former parent lets the same view be added to a new
        // container.
        if(adView.getParent()!=null){
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        return adView;
    }

    public void renderAdView(View adView) {

    }

    public List<View> getClickView() {
        return clickViews;
    }
}
