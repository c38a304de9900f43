package com.hc.wanlian.client.common.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shows server HTML fragments (notice and article bodies) in a WebView.
 */
public final class HtmlUtils {

    /**
     * JavaScript on, UTF-8 text, and the page fitted to the view's width.
     */
    public static void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Wraps a body fragment in a full UTF-8 page whose images are scaled down to the screen
     * width.
     */
    public static String buildHtml(String bodyHtml) {
        return "<!DOCTYPE html><html><head>"
                + "<meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:8px;word-wrap:break-word;}img{max-width:100%;height:auto;}</style>"
                + "</head><body>" + bodyHtml + "</body></html>";
    }

    /**
     * Same page as buildHtml.
     */
    public static String formatHtml(String bodyHtml) {
        return buildHtml(bodyHtml);
    }
}
