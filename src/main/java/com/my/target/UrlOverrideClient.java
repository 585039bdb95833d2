/*
 * WebView client that loads every requested URL in the same WebView, shows its formatted form in
 * the owner's URL view, and returns true to mark it handled.
 */
package com.my.target;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlOverrideClient extends WebViewClient {

    final BrowserLayout owner;

    UrlOverrideClient(BrowserLayout owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        owner.urlView.setText(owner.formatUrl(url));
        return true;
    }
}
