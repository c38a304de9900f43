/*
 * Sends free-text feedback to the server and closes the screen on success. initData builds
 * feedbackCallback through setCallback. The submit click rejects empty input with a toast and
 * otherwise posts the text under the feedback key. The callback shows the server message and
 * finishes, or shows the exception message and keeps the screen open so the text can be sent
 * again.
 */
package com.hc.wanlian.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class UserFeedbackActivity extends MyActivity implements View.OnClickListener {

    private DialogCallback<HttpResponse<JsonNode>> feedbackCallback;

    private ImageView backButton;
    private TextView titleView;
    private EditText contentEdit;
    private Button submitButton;

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView)findViewById(R.id.title_text);
        contentEdit = (EditText) findViewById(R.id.et_feedback_content);
        submitButton = (Button) findViewById(R.id.bt_feedback_submit);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setBackButton(backButton);
        titleView.setText(R.string.user_feedback_title);
        setCallback();
    }

    private void setCallback() {
        feedbackCallback = new DialogCallback<HttpResponse<JsonNode>>(UserFeedbackActivity.this,true) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                // context is inherited, since this class does not declare it; the server's message
                // is shown before the screen closes.
                Toast.makeText(context, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                // The screen stays open on error, so the typed text is kept for another try.
                Toast.makeText(UserFeedbackActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    protected void initListeners() {
        initKeyboardClose();
        // No text watcher is attached, so the submit button is always enabled and the empty check
        // happens on click.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_feedback_submit:
                // The text is not trimmed, so content made only of spaces passes the empty check
                // and is sent.
                String content = contentEdit.getText().toString();
                // TextUtils.isEmpty is true for null or zero-length text.
                if(TextUtils.isEmpty(content)){
                    Toast.makeText(context, R.string.user_feedback_empty_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String,String> param = new HashMap<>();
                param.put("feedback",content);
                // The body carries only the feedback text; the request is tagged with the
                // activity.
                OkGo.post(AppConfig.getFeedbackAddUrl()).tag(this).params(param,false).execute(feedbackCallback);
                break;
        }
    }
}
