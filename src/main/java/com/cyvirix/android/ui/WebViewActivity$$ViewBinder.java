package com.cyvirix.android.ui;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class WebViewActivity$$ViewBinder<T extends WebViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The field set here is cleared again in unbind.
        view = finder.findRequiredView(source, R.id.web_view, "field 'mWebView'");
        target.webView = (WebView) view;
    }

    @Override public void unbind(final T target) {
        // Dropped so the target no longer holds the WebView after unbind.
        target.webView = null;
    }
}
