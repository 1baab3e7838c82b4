/*
 * Shows the licenses.html file from the app's assets in a WebView inflated from fragment_licenses,
 * with JavaScript turned off for that page.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.base.BaseFragment;

import com.cyvirix.android.R;

public class LicensesFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The cast requires fragment_licenses to have a WebView as its root view.
        WebView webView = (WebView) layoutInflater.inflate(R.layout.fragment_licenses, viewGroup, false);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadUrl("file:///android_asset/licenses.html");
        return webView;
    }
}
