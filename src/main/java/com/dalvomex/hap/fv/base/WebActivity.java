/*
 * Web page screen on FrameActivity. initView enables JavaScript and sets a client that copies each
 * finished page's title into base_title. It then loads the url extra, and the other hooks do
 * nothing.
 */
package com.dalvomex.hap.fv.base;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;

/**
 * Shows the web page of the "url" extra, titled with the page's title.
 */
public class WebActivity extends FrameActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ((TextView) findViewById(R.id.base_title)).setText(view.getTitle());
            }
        });
        // The client is set before loading, so the first page's finish already updates the title.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void processClick(View v) {
    }
}
