/*
 * Prepares a WebView for SDK H5 pages. It enables JavaScript and DOM and database storage, and
 * fits the page to the view width. It keeps http and https navigation inside the view and hands
 * every other URL scheme to the system.
 */
package com.beldano.sdk.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * SDK 内 H5 页面的 WebView 设置
 */
public class WebViewConfigUtil {

    public static void setWebViewConfig(WebView webView) {
        WebSettings settings = webView.getSettings();
        // DOM storage and database storage are enabled along with JavaScript.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("utf-8");
        // 网页在 WebView 内打开，其他协议（weixin://、alipays:// 等）交给系统
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web pages itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    LogTool.e(e);
                }
                // Returning true stops the WebView loading a non-web scheme, even when no app
                // could handle the intent.
                return true;
            }
        });
    }
}
