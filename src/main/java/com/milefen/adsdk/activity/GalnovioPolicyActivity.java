/*
 * Shows the policy text screen: onCreate sets the layout, wires the back button to finish the
 * activity, then fills the text view with the policy string after inserting the app name.
 */
package com.milefen.adsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milefen.adsdk.R;
import com.milefen.gaming.GameSDK;

public class GalnovioPolicyActivity extends Activity {

    // 加载隐私协议，替换为游戏名
    private void loadPolicyText() {
        // replaceAll treats "本游戏" as a regex and the app name as a replacement string, so every
        // occurrence is swapped, and a $ or \ in the name would be read as a group reference or
        // escape.
        String policyText = getString(R.string.policy_txt).replaceAll("本游戏", GameSDK.getAppName());
        TextView tvPolicyText = findViewById(R.id.tv_policy_txt);
        tvPolicyText.setText(policyText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galnovio_policy);

        // 返回按钮关闭页面
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadPolicyText();
    }
}
