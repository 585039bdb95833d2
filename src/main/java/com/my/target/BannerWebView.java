/*
 * Shows an HTML banner in a web view and links it to a listener in both directions. Messages the
 * page posts through the bridge are parsed on the bridge's thread and handed to the listener on
 * the main thread, and commands go back to the page as script calls. The content given to
 * loadContent is sent as the init command each time a page finishes loading. Links the page
 * follows are never loaded in the web view; each is passed to the listener only when a tap was
 * noted since the previous link.
 */
package com.my.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HTML banner's web view with its JS bridge. The page posts JSON messages through
 * window.adBridge.postMessage(json); commands reach the page as adCommand(json), the first being
 * {"command": "init", "data": content} once the page has loaded. A link opens only after a tap.
 */
public final class BannerWebView extends GestureLayout {
    static final String BRIDGE = "adBridge";
    private final WebView webView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;
    private JSONObject content;

    @SuppressLint("SetJavaScriptEnabled")
    public BannerWebView(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Bridge methods run on a web view thread, not the main thread, which is why
        // onBridgeMessage posts its result.
        webView.addJavascriptInterface(new Bridge(), BRIDGE);
        webView.setWebViewClient(new Client());
        trackGestures(webView);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBannerWebViewListener(Listener listener) {
        this.listener = listener;
    }

    public void loadContent(JSONObject content, String html) {
        // Stored before loading so that onPageFinished can send it.
        this.content = content;
        webView.loadDataWithBaseURL("https://localhost/", html, "text/html", "utf-8", null);
    }

    public void sendCommand(StateCommand command) throws JSONException {
        send(command.toJson());
    }

    private void send(JSONObject json) {
        // The guard turns the call into a no-op on a page that defines no adCommand; a JSONObject
        // prints as a script object literal.
        webView.evaluateJavascript("window.adCommand && adCommand(" + json + ");", null);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void destroy() {
        removeView(webView);
        webView.destroy();
    }

    /**
     * One message from the page, as JSON text; handled on the main thread.
     */
    void onBridgeMessage(String text) {
        final JsMessage message;
        try {
            message = JsMessage.parse(new JSONObject(text));
        } catch (JSONException e) {
            Logger.log("bad JS message: " + text);
            return;
        }
        // JsMessage.parse may return null, and such a message is dropped.
        if (message == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read on the main thread when the post runs, so a listener set in
                // between still gets the message.
                if (listener != null) {
                    listener.onJsMessage(message);
                }
            }
        });
    }

    final class Bridge {
        @JavascriptInterface
        public void postMessage(String json) {
            onBridgeMessage(json);
        }
    }

    final class Client extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (content != null) {
                try {
                    send(new JSONObject().put("command", "init").put("data", content));
                } catch (JSONException e) {
                    Logger.log("init command: " + e);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (consumeGesture()) {
                if (listener != null) {
                    listener.onLinkClick(url);
                }
            } else {
                Logger.log("link without a tap ignored: " + url);
            }
            // Returning true keeps the web view on its page in both branches.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of sub-resources such as images are ignored; only a failed main page
            // reaches the listener.
            if (request.isForMainFrame() && listener != null) {
                listener.onLoadError(String.valueOf(error.getDescription()));
            }
        }
    }

    public interface Listener {
        void onJsMessage(JsMessage message);

        void onLinkClick(String url);

        void onLoadError(String message);
    }
}
