package com.my.target;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * In-app browser: an address line over a web view in which every link opens.
 */
public final class BrowserLayout extends LinearLayout {

    final TextView urlView;
    private final WebView webView;

    public BrowserLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        urlView = new TextView(context);
        urlView.setSingleLine(true);
        webView = new WebView(context);
        webView.setWebViewClient(new UrlOverrideClient(this));
        addView(urlView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
        urlView.setText(formatUrl(url));
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The host of an address, or the address itself when it has none.
     */
    CharSequence formatUrl(String url) {
        String host = url != null ? Uri.parse(url).getHost() : null;
        return host != null ? host : url;
    }
}
