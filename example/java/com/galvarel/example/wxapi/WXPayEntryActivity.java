/*
 * Receives WeChat's return intent and passes it to PayTools' WeChat API with itself as the event
 * handler. It then forwards the response to PayTools and finishes.
 */
package com.galvarel.example.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.milefen.gaming.toolbox.payment.PayTools;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The Activity WeChat opens in the game's package (wxapi.WXPayEntryActivity) with a payment's
 * result: it hands the BaseResp to the SDK's PayTools and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Application context: PayTools keeps its dialogs on the game's Activity, not on this one.
        PayTools.getInstance(getApplicationContext()).getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when this Activity is reused.
        setIntent(intent);
        PayTools.getInstance(getApplicationContext()).getWxApi().handleIntent(intent, this);
    }

    /**
     * Requests are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // PayTools gets the response before finish, and finish runs for every response whatever
        // its outcome.
        PayTools.getInstance(getApplicationContext()).onResp(resp);
        finish();
    }
}
