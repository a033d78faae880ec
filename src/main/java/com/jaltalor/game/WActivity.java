/*
 * Activity that shows a full-screen WebView and loads the address stored in its launching intent
 * under a decoded extra key.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.StringDecoder;

/**
 * 网页界面：显示链接传入的地址
 */
public class WActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        this.setContentView(webView);
        webView.loadUrl(this.getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, "")));
    }
}
