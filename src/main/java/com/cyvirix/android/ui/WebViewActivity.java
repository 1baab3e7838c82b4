/*
 * Loads the URL given in the EXTRA_URL intent extra into a WebView, and finishes immediately when
 * that extra is absent.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.util.AndroidConstants;

public class WebViewActivity extends BaseActivity {
    public static final String EXTRA_URL = AndroidConstants.extraKey("url");

    WebView webView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        if (getIntent().hasExtra(EXTRA_URL)) {
            // Installing any WebViewClient keeps link navigation inside this WebView instead of
            // handing it to another app.
            webView.setWebViewClient(new WebViewClient() {
            });
            webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        } else {
            finish();
        }
    }
}
