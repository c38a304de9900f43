/*
 * Loads one system message, whose id comes in the launching intent as "message_id", and shows its
 * title, time and body. A failed request or an unreadable reply shows nothing and closes the
 * screen.
 */
package com.hc.wanlian.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.Msg;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.HashMap;

public class UserMsgDetailActivity extends MyActivity {

    private static final String TAG = UserMsgDetailActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView titleText;
    private TextView msgTitleText;
    private TextView addTimeText;
    private TextView msgContentText;

    private Msg msg;
    private DialogCallback<HttpResponse<JsonNode>> detailCallback;

    @Override
    protected void initLayout() {
        setContentView(R.layout.user_msg_detial_activity);
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.title_back);
        titleText = findViewById(R.id.title_text);
        msgTitleText = findViewById(R.id.user_msg_title);
        addTimeText = findViewById(R.id.user_add_time);
        msgContentText = findViewById(R.id.user_msg_content);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setBackButton(backButton);
        titleText.setText(R.string.user_msg_info_title);

        // The callback must exist before requestDetail() sends the request with it.
        setCallback();

        requestDetail();
    }

    @Override
    protected void initListeners() {}

    private void requestDetail() {
        HashMap<String, String> params = new HashMap<>();
        // drop_type is always "msg_system", so this screen only asks for system messages.
        params.put("message_id", getIntent().getStringExtra("message_id"));
        params.put("drop_type", "msg_system");
        OkGo.post(AppConfig.getShowMsgBatchUrl()).tag(this).params(params, false).execute(detailCallback);
    }

    private void setCallback() {
        detailCallback = new DialogCallback<HttpResponse<JsonNode>>(this, true) {

            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                try {
                    // The message arrives as the JSON of the reply's response node. A null parse
                    // result leaves the three text views unchanged.
                    msg = BaseActivity.objectMapper.readValue(response.body().getResponse().toString(), Msg.class);
                    if (msg != null) {
                        // A null or empty title falls back to the generic system-message string.
                        if (TextUtils.isEmpty(msg.getMessageTitle())) {
                            msgTitleText.setText(R.string.user_msg_system_text);
                        } else {
                            msgTitleText.setText(msg.getMessageTitle());
                        }
                        // The message time is converted for display by
                        // BaseUtil.formatTimestampDateTime.
                        addTimeText.setText(BaseUtil.formatTimestampDateTime(msg.getMessageTime()));
                        msgContentText.setText(msg.getMessageBody());
                    }
                } catch (IOException e) {
                    LogUtil.logError(TAG, e.getLocalizedMessage());
                    // A reply that is no message leaves nothing to show either, so the screen closes.
                    finish();
                }
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                // Shows the error message and then closes the screen, since there is nothing to
                // show.
                Toast.makeText(UserMsgDetailActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }

        };
    }

}
