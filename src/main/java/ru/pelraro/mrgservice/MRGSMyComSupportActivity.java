/*
 * Shows a full-screen web support widget in a WebView and reports back to the host app through
 * local broadcasts. show() starts the activity with a parcelable params object; onCreate reads it,
 * builds the layout, and loadData fetches the device id, signs the request and loads the widget
 * URL. The page talks back through the "MRGS" JavaScript bridge (notification URL, file upload
 * through a helper activity) and through URL fragments, where "#/close" finishes the activity. A
 * layout listener measures the soft keyboard and passes its height to page script once a page has
 * loaded. The alreadyDismissed flag is set in onStop and cleared in onStart, and it stops error
 * handling and close-URL finishing while the activity is stopped.
 */
package ru.pelraro.mrgservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

public class MRGSMyComSupportActivity extends Activity {

    /**
     * A single shared layout-params instance, used only to make the WebView fill its parent.
     */
    private static final FrameLayout.LayoutParams MATCH = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private static final String PARAMS_KEY = "PARAMS";
    /**
     * One broadcast action serves both outcomes: the error broadcast carries an ERROR extra with
     * the exception message, and the close broadcast carries no extras.
     */
    public static final String CALLBACK = "MRGSMyComSupportActivityCallback";
    public static final String ERROR = "ERROR_MESSAGE";
    private ProgressBar mProgress;
    /**
     * Volatile because the delayed runnable in setProgress reads it later, so that a newer show
     * request can cancel a pending hide.
     */
    private volatile boolean mInProgress;
    private WebView webView;
    private MyComSupportParams params;
    /**
     * True from onStop until the next onStart. While it is set, handleError does nothing and a
     * "#/close" URL does not call finish again.
     */
    private boolean alreadyDismissed;
    /**
     * Stays false until the first onPageFinished, so keyboard heights are not pushed into a page
     * whose script may not be ready yet.
     */
    private boolean pageLoaded = false;
    /**
     * Estimates the keyboard height on each layout pass as the screen height minus the visible
     * window height minus the system bar heights. A bar height stays 0 when its system dimension
     * is not found.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int navigationBarHeight = 0;
            if (resourceId > 0) {
                navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            int statusBarHeight = 0;
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            Rect r = new Rect();

            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int screenHeight = displayMetrics.heightPixels;

            // Worked example: screen 2000, visible frame 1100, navigation bar 100 and status bar
            // 50 give 750, which is passed to onShowKeyboard. A visible frame of 1850 gives 0,
            // which hides the keyboard.
            int keyboardHeight = screenHeight - (r.height()) - navigationBarHeight - statusBarHeight;

            if (keyboardHeight <= 0) {
                onHideKeyboard();
            } else {
                onShowKeyboard(keyboardHeight);
            }
        }
    };

    /**
     * Показ Саппорта.
     */
    public static void show(Context context, MyComSupportParams params) {
        Intent intent = new Intent(context, MRGSMyComSupportActivity.class);
        // NEW_TASK lets show() be called with a non-Activity context such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAMS_KEY, params);
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void addWebView(ViewGroup layout) {
        // The page needs JavaScript and DOM storage enabled to run, and the bridge object is
        // visible to page script as window.MRGS.
        webView = new WebView(this);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new SupportWebViewClient());
        webView.setWebChromeClient(new SupportWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new MRGSJavaScript(), "MRGS");
        // The safe-browsing setting exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        webView.setLayoutParams(MATCH);
        layout.addView(webView);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the activity only when no history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void addProgressBar(ViewGroup root) {
        mProgress = new ProgressBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mProgress.setLayoutParams(params);
        root.addView(mProgress);
    }

    /**
     * Does nothing once the activity has been stopped. Otherwise, on the UI thread, it blanks the
     * page, sends the error broadcast and finishes. That finish later makes onStop send the close
     * broadcast as well.
     */
    private void handleError(final Exception ex) {
        if (alreadyDismissed) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("about:blank");
                invokeListenerError(ex);
                finish();
            }
        });
    }

    private void invokeListenerClose() {
        Intent closeIntent = new Intent(CALLBACK);
        LocalBroadcastManager.getInstance(this).sendBroadcast(closeIntent);
    }

    private void invokeListenerError(Exception ex) {
        Intent errorIntent = new Intent(CALLBACK);
        errorIntent.putExtra(ERROR, ex.getMessage());
        LocalBroadcastManager.getInstance(this).sendBroadcast(errorIntent);
    }

    /**
     * The URL is built inside the device-id callback, because the device id must be known before
     * any query parameter can be added.
     */
    private void loadData() {
        final Uri.Builder uriBuilder = Uri.parse("https://widget.support.my.games/?").buildUpon();

        MRGSDevice.CallbackOpenUDID udidCallback = new MRGSDevice.CallbackOpenUDID() {

            @Override
            public void result(String udid) {
                // If the support module is not initialized, the activity finishes without loading
                // anything and without sending an error broadcast.
                if (!MRGSSupportModule.isInitialized()) {
                    MRGSLog.error("MRGSMyComSupportDialog is called but MRGSSupportModule not initialized");
                    finish();
                    return;
                }

                String projectId = getProjectId();
                String secret = getSecret();
                String userId = getCurrentUserId();
                String locale = Locale.getDefault().toString();
                String authenticationType = "1";
                // The signature covers only the authentication type, project id, user id and
                // secret. The device id, locale and extra parameter are sent unsigned.
                String sign = MRGSMyComSupport.getSignature(authenticationType, projectId, userId, secret);
                int v = 2;

                uriBuilder.appendQueryParameter("authentication_type", authenticationType);
                uriBuilder.appendQueryParameter("project_id", projectId);
                uriBuilder.appendQueryParameter("user_id", userId);
                uriBuilder.appendQueryParameter("device_id", udid);
                uriBuilder.appendQueryParameter("locale", locale);
                // The advertising id is added only when one has been set, so the query may omit
                // it.
                if (MRGSDevice.instance().isAdvertisingIdSet()) {
                    uriBuilder.appendQueryParameter("idfa", MRGSDevice.instance().getAdvertisingId());
                }
                uriBuilder.appendQueryParameter("sign", sign);
                uriBuilder.appendQueryParameter("v", String.valueOf(v));

                Uri uri = uriBuilder.build();

                if (uri != null) {
                    String stringUrl = uri.toString();
                    // The extra parameter is URL-encoded by hand and appended after build(),
                    // before any fragment, so it stays in the query. If encoding fails, it is
                    // logged and left out.
                    if (!TextUtils.isEmpty(params.getExtraParam())) {
                        try {
                            stringUrl += "&extra_param=" + URLEncoder.encode(params.getExtraParam(), "utf-8");
                        } catch (Exception ex) {
                            MRGSLog.vp("MRGSMyComSupport Can not encode extraParam " + params.getExtraParam());
                        }
                    }

                    // The category and text go into the fragment, and the text is added only when
                    // a category is present. For example, category "billing" and text "help" add
                    // "#/billing/help", while a text with no category adds nothing.
                    if (params.getCategory() != null) {
                        stringUrl += "#/" + params.getCategory();

                        if (params.getText() != null) {
                            stringUrl += "/" + params.getText();
                        }
                    }

                    webView.loadUrl(stringUrl);
                    MRGSLog.d("loadData: uri is " + stringUrl);
                } else {
                    MRGSLog.d("loadData: uri is null");
                }
            }
        };

        MRGSDevice.instance().getOpenUDID(udidCallback);
    }

    /**
     * Showing takes effect at once. Hiding is delayed by 50 ms and applied only if no show call
     * has happened in the meantime, which avoids a flicker between back-to-back loads. Both
     * mProgress and webView must already exist.
     */
    private void setProgress(boolean show) {
        mInProgress = show;

        if (show) {
            mProgress.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mInProgress) {
                    mProgress.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        }, 50);
    }

    /**
     * Window features are requested before setContentView, as Android requires.
     */
    private void setupLayout() {
        MRGSLog.vp("MRGSMyComSupportActivity onCreate");

        alreadyDismissed = false;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (params.isFullscreen()) {
            getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                    : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // The WebView is added before the progress bar, so the FrameLayout draws the bar on top of
        // it. The spinner is shown, and the WebView hidden, until the first page finishes.
        FrameLayout root = new FrameLayout(MRGSMyComSupportActivity.this);
        root.setBackgroundColor(Color.WHITE);
        addWebView(root);
        addProgressBar(root);
        setProgress(true);
        root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        setContentView(root);
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing params extra logs an error and finishes without building any views.
        params = getIntent().getParcelableExtra(PARAMS_KEY);

        if (params == null) {
            reportParamsError();
        } else {
            setupLayout();
        }
    }

    /**
     * Calls window.keyboardSize in the page with 0 when the keyboard is hidden. It is skipped
     * until a page has finished loading.
     */
    public void onHideKeyboard() {
        if (pageLoaded) {
            webView.loadUrl(String.format(Locale.US, "javascript:window.keyboardSize(%d)", 0));
        }
    }

    public void onShowKeyboard(int keyboardHeight) {
        if (pageLoaded) {
            webView.loadUrl(String.format(Locale.US, "javascript:window.keyboardSize(%d)", keyboardHeight));
        }
    }

    private void reportParamsError() {
        MRGSLog.error("MRGSMyComSupportActivity is started without params");
        finish();
    }

    /**
     * Only replaces params, so later getSecret and startUpload calls see the new values. The page
     * that is already loaded is not reloaded, and null params finish the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        params = intent.getParcelableExtra(PARAMS_KEY);
        if (params == null) {
            reportParamsError();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the flag here lets errors and close URLs act again once the activity is
        // visible.
        alreadyDismissed = false;
        MRGService.instance().onStart(this);
    }

    @Override
    protected void onStop() {
        MRGService.instance().onStop(this);
        // Setting the flag before stopLoading means errors raised by the stopped load are ignored.
        alreadyDismissed = true;
        if (webView != null) {
            webView.stopLoading();
        }
        // The uploader or Home stops the page without closing it; only a finishing page closes.
        if (isFinishing()) {
            invokeListenerClose();
        }
        super.onStop();
    }

    private class SupportWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            MRGSLog.v("[My.com Support Console] " + String
                    .format("%s - %s", consoleMessage.messageLevel(), consoleMessage.message()));
            return super.onConsoleMessage(consoleMessage);
        }
    }

    private class SupportWebViewClient extends WebViewClient {
        /**
         * Finishes when the URL contains "#/close". It is checked both when a page starts and when
         * it finishes, and it is ignored while the activity is stopped.
         */
        private void dismissIfNeeded(String url) {
            if (url.contains("#/close")) {
                if (!alreadyDismissed) {
                    finish();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissIfNeeded(url);
            pageLoaded = true;
            super.onPageFinished(view, url);
            // setProgress(false) reveals the WebView 50 ms later, unless another load has shown
            // the spinner again by then.
            setProgress(false);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            dismissIfNeeded(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Wraps the description and code into an exception message such as "description
            // (code)". That message becomes the ERROR extra of the broadcast.
            handleError(new IOException(description + " (" + errorCode + ")"));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links on the support widget host load inside the WebView. Any other link is handed
            // to an external app via ACTION_VIEW, and returning true keeps the WebView from
            // loading it even when no app can open it.
            if (url.startsWith("https://widget.support.my.games")) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MRGSLog.error("MRGSMyComSupport no app opens " + url, e);
            }
            return true;
        }
    }

    public class MRGSJavaScript {

        @JavascriptInterface
        public void setNotificationUrl(String url) {
            String userId = MRGSUsers.instance().getCurrentUserId();
            // The notification URL is saved only for a signed-in user with a non-empty id;
            // otherwise it is dropped.
            if (userId != null && userId.length() != 0) {
                // Сохраняем адрес нотификаций для пользователя
                MRGSMyComSupport.saveInfo(
                        new MRGSMyComSupport.Info(userId, url));
            }
        }

        @JavascriptInterface
        public void startUpload() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String jsUpload = "javascript:window.addFileBtnOnClick()";
                    MRGSLog.d("WEBVIEW " + jsUpload);
                    webView.loadUrl(jsUpload);
                }
            });
            // The callback is kept in a static field of the helper activity, so each new upload
            // replaces the previous callback.
            MRGSMyComSupportUtilActivity.responseCallback = new MRGSMyComSupportUtilActivity.OnUploadResponseCallback() {
                @Override
                public void onUploadStart() {

                    final String finalJsCommand = "javascript:window.fileOnStartLoading()";

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MRGSLog.d("WEBVIEW " + finalJsCommand);
                            webView.loadUrl(finalJsCommand);
                        }
                    });

                }

                @Override
                public void onUploadFinished(String response) {

                    // This default call is used when the response is null or cannot be parsed.
                    String tempJsCommand = "javascript:window.addFile('', '777')";
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray fileList = jsonObject.getJSONArray("file");

                            // Only the first entry of the "file" array is used. Its values are
                            // JSON-quoted so they form valid script literals. For example,
                            // {"file":[{"md5name":"ab12"}]} gives
                            // javascript:window.addFile("ab12", "0"), and "0" is used whenever no
                            // "error" key is present.
                            JSONObject fileInfo = fileList.getJSONObject(0);

                            tempJsCommand = String
                                    .format("javascript:window.addFile(%s, %s)",
                                            JSONObject.quote(fileInfo.optString("md5name")),
                                            JSONObject.quote(fileInfo.has("error") ? fileInfo.optString("error") : "0"));

                        } catch (Exception e) {
                            MRGSLog.error("Fail to parse upload response from My.com Support", e);
                        }
                    }

                    final String jsCommand = tempJsCommand;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MRGSLog.d("WEBVIEW " + jsCommand);
                            webView.loadUrl(jsCommand);
                        }
                    });
                }
            };

            Intent intent = new Intent(MRGSMyComSupportActivity.this, MRGSMyComSupportUtilActivity.class);
            // Each permission-dialog option is copied into the helper activity's extras only when
            // it is non-empty or non-zero, so the helper keeps its own defaults for the rest.
            if (!MRGSStringUtils.isEmpty(params.getRequestRationalActivityClassName())) {
                intent.putExtra("requestResult", params.getRequestRationalActivityClassName());
            }
            if (!MRGSStringUtils.isEmpty(params.getRequestRationalDialogText())) {
                intent.putExtra("dialogText", params.getRequestRationalDialogText());
            }
            if (!MRGSStringUtils.isEmpty(params.getRequestRationalDialogHeader())) {
                intent.putExtra("dialogHeader", params.getRequestRationalDialogHeader());
            }
            if (params.getRequestRationalDialogTheme() != 0) {
                intent.putExtra("dialogTheme", params.getRequestRationalDialogTheme());
            }
            if (!MRGSStringUtils.isEmpty(params.getRequestSettingClassName())) {
                intent.putExtra("settingResult", params.getRequestSettingClassName());
            }
            if (!MRGSStringUtils.isEmpty(params.getRequestSettingsDialogText())) {
                intent.putExtra("settingsDialogText", params.getRequestSettingsDialogText());
            }
            if (!MRGSStringUtils.isEmpty(params.getRequestSettingsDialogHeader())) {
                intent.putExtra("settingsDialogHeader", params.getRequestSettingsDialogHeader());
            }
            if (params.getRequestSettingsDialogTheme() != 0) {
                intent.putExtra("settingsDialogTheme", params.getRequestSettingsDialogTheme());
            }
            if (!MRGSStringUtils.isEmpty(params.getRequestSettingsPositiveButton())) {
                intent.putExtra("settingsDialogOk", params.getRequestSettingsPositiveButton());
            }
            if (!MRGSStringUtils.isEmpty(params.getRequestSettingsNegativeButton())) {
                intent.putExtra("settingsDialogCancel", params.getRequestSettingsNegativeButton());
            }
            if (!MRGSStringUtils.isEmpty(params.getRequestSettingsToastMessage())) {
                intent.putExtra("settingsDialogToast", params.getRequestSettingsToastMessage());
            }

            String projectId = getProjectId();
            String secret = getSecret();
            String userId = getCurrentUserId();
            String authenticationType = "1";
            // These are signed the same way as the widget URL in loadData, so the upload request
            // carries matching credentials.
            String sign = MRGSMyComSupport.getSignature(authenticationType, projectId, userId, secret);
            int v = 2;
            Map<String, String> postParams = new HashMap<>();
            postParams.put("authentication_type", authenticationType);
            postParams.put("project_id", projectId);
            postParams.put("user_id", userId);
            postParams.put("sign", sign);
            postParams.put("v", String.valueOf(v));

            // The cast selects the Serializable overload of putExtra, because postParams is
            // declared as a Map.
            intent.putExtra("postParams", (HashMap<String, String>) postParams);
            startActivity(intent);
        }
    }

    private String getCurrentUserId() {
        return MRGSUsers.instance().getCurrentUserId();
    }

    /**
     * A secret passed in the params takes precedence over the support module's own secret.
     */
    private String getSecret() {
        if (MRGSStringUtils.isEmpty(params.getSecret())) {
            return MRGSSupportModule.getMyComSupport().getSecret();
        } else {
            return params.getSecret();
        }
    }

    /**
     * Falls back to the application's app id when the support module has no project id.
     */
    private String getProjectId() {
        String projectId = MRGSSupportModule.getMyComSupport().getProjectId();
        if (TextUtils.isEmpty(projectId)) {
            return MRGSApplication.instance()._appId;
        } else {
            return projectId;
        }
    }

}
