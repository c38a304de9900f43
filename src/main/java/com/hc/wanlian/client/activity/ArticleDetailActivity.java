/*
 * Shows one announcement. The title and time come from the Article passed in the launching intent
 * under "article", while the HTML body is fetched from the server by article_id. initData wires
 * the callback and then issues the request. On success the JSON field article_content is formatted
 * by HtmlUtils and rendered in the WebView; on failure the exception message is shown as a toast.
 * The request is tagged with this activity, so BaseActivity.onDestroy cancels it if the screen
 * closes first.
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
import com.hc.wanlian.client.common.config.AppConfig;
import com.hc.wanlian.client.common.entity.Article;
import com.hc.wanlian.client.common.network.DialogCallback;
import com.hc.wanlian.client.common.network.HttpResponse;
import com.hc.wanlian.client.common.utils.BaseUtil;
import com.hc.wanlian.client.common.utils.HtmlUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * 文件名：ArticleDetailActivity
 * 描    述：文章详情
 */
public class ArticleDetailActivity extends MyActivity {

    private Article article;

    private ImageView titleBack;
    private TextView titleText;
    private TextView articleTitle; // 公告标题
    private TextView articleAddTime; // 发布时间
    private WebView articleContent; //内容

    private DialogCallback<HttpResponse<JsonNode>> callback; //文章详情请求回调

    //初始化布局
    @Override
    protected void initLayout() {
        setContentView(R.layout.article_detial_activity);
    }

    //初始化控件
    @Override
    protected void initViews() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        articleTitle = (TextView) findViewById(R.id.article_title);
        articleAddTime = (TextView) findViewById(R.id.article_add_time);
        articleContent = (WebView) findViewById(R.id.article_content);
    }

    //逻辑操作
    @Override
    protected void initData(Bundle savedInstanceState) {
        setBackButton(titleBack);
        titleText.setText(R.string.notice_detail);
        // The intent must carry a Serializable Article under "article"; without it the next line
        // fails with a NullPointerException.
        article = (Article) getIntent().getSerializableExtra("article");
        articleTitle.setText(article.getArticleTitle());
        articleAddTime.setText(BaseUtil.formatTimestampDateTime(article.getArticleTime()));
        // setCallback must run before requestArticle, because execute receives the callback field,
        // which is null until then.
        setCallback();
        requestArticle();
    }

    //初始化按钮事件
    @Override
    protected void initListeners() {

    }

    //请求文章详情
    private void requestArticle() {
        HashMap params = new HashMap<>();
        params.put("article_id", article.getArticleId());
        // tag(this) is what lets BaseActivity.onDestroy cancel this request through cancelTag.
        OkGo.get(AppConfig.getArticleShowUrl()).tag(this)
                .params(params,false).execute(callback);//异步访问网络
    }

    //设置回调
    private void setCallback() {
        callback = new DialogCallback<HttpResponse<JsonNode>>(this) {
            @Override
            public void onSuccess(Response<HttpResponse<JsonNode>> response) {
                // The body's parsed JsonNode is read by the article_content key and converted to
                // text.
                String content =//服务端返回的内容
                        response.body().getResponse().get("article_content").asText();
                // The clients are installed on each successful response, before the content is
                // loaded.
                articleContent.setWebChromeClient(new WebChromeClient());
                // Returning true from shouldOverrideUrlLoading means links tapped inside the
                // article never navigate this WebView away from the loaded content.
                articleContent.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return true;
                    }
                });//加载网页内容
                HtmlUtils.configureWebView(articleContent);
                // Read as UTF-8 text, not as a URL: '%' and '#' in the content stay as they are.
                articleContent.loadDataWithBaseURL(null, HtmlUtils.formatHtml(content), "text/html", "utf-8", null);
            }

            @Override
            public void onError(Response<HttpResponse<JsonNode>> response) {
                // The message of the exception attached to the failed response is shown for the
                // long toast duration.
                Toast.makeText(ArticleDetailActivity.this,
                        response.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }
}
