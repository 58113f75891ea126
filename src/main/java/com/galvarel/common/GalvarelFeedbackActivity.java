/*
 * Lays out the feedback form in onCreate and wires the send button, whose listener does all the
 * work at click time: it trims the input, merges the launching intent's param map, adds the text
 * and reports it through GalnovioEvents before closing.
 */
package com.galvarel.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.milefen.adsdk.R;
import com.milefen.gaming.GalnovioEvents;

import java.util.HashMap;
import java.util.Map;

/**
 * The feedback page: the typed text is sent with the params it was opened with as the event
 * "feedback", and the page closes. An empty text is not sent.
 */
public class GalvarelFeedbackActivity extends Activity {
    /**
     * Key of a Serializable Map extra; whoever starts this page puts its params under it.
     */
    static final String EXTRA_PARAMS = "feedback_params";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galvarel_feedback);

        final EditText etFeedback = findViewById(R.id.et_feedback_txt);
        Button btnSend = findViewById(R.id.btn_feedback_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, so the click does nothing
                // and the page stays open.
                String text = etFeedback.getText().toString().trim();
                if (text.length() == 0) {
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                // Read on each click, not in onCreate; with no extra, params holds only the text.
                Map extra = (Map) getIntent().getSerializableExtra(EXTRA_PARAMS);
                if (extra != null) {
                    params.putAll(extra);
                }
                // Put after the merge, so the typed text replaces any "content" entry from the
                // extra.
                params.put("content", text);
                GalnovioEvents.onEvent("feedback", params);
                finish();
            }
        });
    }
}
