/*
 * Shows one notice. It first shows the title bar and, if the launching Intent carried a Notice,
 * that notice's title and publish time. It then fetches the full notice by id and renders its HTML
 * content in a WebView. isProjectNotice chooses between the store-notice endpoint and the general
 * notice endpoint. initData uses the views that initViews looks up, and it calls setCallback
 * before requestNoticeDetail so that detailCallback is set when the request runs.
 */
package com.hc.wanlian.client.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.entity.Notice;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.HtmlUtils;
import com.hc.wanlian.client.common.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NoticeDetailActivity extends MyActivity {


    private static final String TAG = NoticeDetailActivity.class.getSimpleName();

    private TextView titleText;
    private ImageView titleBack;

    private TextView noticeTitleView;
    private TextView publishTimeView;
    private WebView contentWebView;
    private Notice notice;
    private String noticeId;
    private boolean isProjectNotice = false;
    private DialogCallback<HttpResponse<JsonNode>> detailCallback;

    @Override
    protected void initLayout() {
        setContentView(R.layout.notice_detial_activity);
    }

    @Override
    protected void initViews() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        noticeTitleView = (TextView) findViewById(R.id.notice_title);
        publishTimeView = (TextView) findViewById(R.id.notice_publish_time);
        contentWebView = (WebView) findViewById(R.id.notice_content_webview);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setBackButton(titleBack);
        titleText.setText("公告详情");
        // When a Notice object is passed, its id is used and the header appears before the
        // request; otherwise the notice_id extra supplies the id and the header waits for the
        // reply.
        isProjectNotice = getIntent().getBooleanExtra("project_notice", false);
        notice = (Notice) getIntent().getSerializableExtra("notice");
        if (notice != null) {
            noticeId = notice.getNoticeId();
            showNoticeHeader();
        } else {
            noticeId = getIntent().getStringExtra("notice_id");
        }
        setCallback();
        requestNoticeDetail();
    }

    @Override
    protected void initListeners() {

    }

    private void showNoticeHeader() {
        noticeTitleView.setText(notice.getNoticeTitle());
        publishTimeView.setText(BaseUtil.formatTimestampDateTime(notice.getNoticePublishTime()));
    }

    private void requestNoticeDetail() {
        Map<String, String> data = new HashMap<>();
        data.put("notice_id", noticeId);
        // The request is tagged with this activity, so OkGo can cancel it by that tag.
        OkGo.post(isProjectNotice ? AppConfig.getStoreNoticeShowUrl() : AppConfig.getNoticeShowUrl())
                .tag(this).params(data, false).execute(detailCallback);
    }

    private void setCallback() {
        detailCallback = new DialogCallback<HttpResponse<JsonNode>>(this, true) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                try {
                    // The whole response body is parsed as a Notice that replaces the one from the
                    // Intent, so the header is refreshed from the server data; a parse failure is
                    // only logged and leaves the screen unchanged.
                    notice = objectMapper.readValue(response.body().getResponse().toString(), Notice.class);
                    if (notice != null) {
                        showNoticeHeader();
                        contentWebView.setWebChromeClient(new WebChromeClient());
                        contentWebView.setWebViewClient(new WebViewClient() {

                            // Returning true for every URL keeps taps on links from navigating the
                            // WebView away from the notice.
                            @Override
                            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return true;
                            }
                        });
                        HtmlUtils.configureWebView(contentWebView);
                        // Read as text, not as a URL: '%' and '#' in the content stay as they are.
                        contentWebView.loadDataWithBaseURL(null, HtmlUtils.buildHtml(notice.getNoticeContent()), "text/html", "utf-8", null);

                    }
                } catch (IOException e) {
                    LogUtil.logError(TAG, e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                // Errors only show a toast with the exception message; unlike the sync callback in
                // MyActivity, this does not log the user out.
                Toast.makeText(NoticeDetailActivity.this, response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }

        };
    }
}
