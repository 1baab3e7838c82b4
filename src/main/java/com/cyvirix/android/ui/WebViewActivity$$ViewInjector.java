package com.cyvirix.android.ui;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseActivity$$ViewInjector;

public class WebViewActivity$$ViewInjector<T extends WebViewActivity> extends BaseActivity$$ViewInjector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        // Runs after the superclass binds its own views. The field set here is cleared again in
        // reset.
        view = finder.a(source, R.id.web_view, "field 'mWebView'");
        target.webView = (WebView)ButterKnife.Finder.a(view);
    }

    @Override public void reset(final T target) {
        super.reset(target);

        // Dropped so the target no longer holds the WebView after reset.
        target.webView = null;
    }
}
