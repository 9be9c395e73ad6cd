/*
 * Full-screen WebView screen that loads the single URL passed in its launch intent. It is used for
 * the agreement, privacy and customer service pages.
 */
package com.melvilia.gamesdk.core.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 内置网页：协议、客服
 */
public class WebViewActivity extends Activity {
    private static final String EXTRA_URL = "url";

    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The URL comes only from the extra that start() puts; a launch without it passes null to
        // loadUrl.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
