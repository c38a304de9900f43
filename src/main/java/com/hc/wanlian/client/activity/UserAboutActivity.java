package com.hc.wanlian.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserAboutActivity extends MyActivity implements View.OnClickListener {
    private DialogCallback<HttpResponse<JsonNode>> aboutCallback;

    private ImageView backButton;
    private TextView titleView;
    private ImageView logoView;
    private TextView versionView;
    private TextView aboutView;
    private ImageView qrcodeView;
    private TextView qrcodeHintView;
    private TextView copyrightView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.user_about_activity);
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_text);
        logoView = (ImageView) findViewById(R.id.about_logo_iv);
        versionView = (TextView) findViewById(R.id.about_app_version_tv);
        aboutView = (TextView) findViewById(R.id.about_app_about_tv);
        qrcodeView = (ImageView) findViewById(R.id.about_app_qrcode_iv);
        qrcodeHintView = (TextView) findViewById(R.id.about_app_qrcode_hint_tv);
        copyrightView = (TextView) findViewById(R.id.about_app_copyright_tv);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setBackButton(backButton);
        titleView.setText(R.string.about_title);
        versionView.setText(getString(R.string.user_about_app_version, BaseUtil.getVersionName()));
        qrcodeView.setImageBitmap(BaseUtil.loadAssetBitmap(getString(R.string.user_about_app_qrcode_name)));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        copyrightView.setText(getString(R.string.user_about_app_copyright, sdf.format(new Date())));
        // setCallback must run first because loadAboutInfo passes the aboutCallback field straight
        // to execute.
        setCallback();
        loadAboutInfo();
    }

    @Override
    protected void initListeners() {

    }

    private void setCallback() {
        aboutCallback = new DialogCallback<HttpResponse<JsonNode>>(UserAboutActivity.this) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                // has() skips a response without the key; asText gives the node's text form.
                if (response.body().getResponse().has("app_about")) {
                    aboutView.setText(response.body().getResponse().get("app_about").asText());
                }
            }

            // Failures are silent; the about text keeps whatever it showed before.
            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {

            }
        };
    }

    private void loadAboutInfo() {
        // A POST with no parameters, tagged with the activity.
        OkGo.post(AppConfig.getAboutUrl()).tag(this).execute(aboutCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


}
