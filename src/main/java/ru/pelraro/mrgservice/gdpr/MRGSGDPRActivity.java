/*
 * Shows a consent page as a full-screen dialog fragment: an HTML asset is read, its $...$
 * placeholders are swapped for the strings of the chosen language, and the result is rendered in a
 * WebView with JavaScript enabled. showGDPR packs a Builder's settings into the fragment
 * arguments, onCreate unpacks them, and onCreateView builds the views and loads the page. The page
 * reports a choice by navigating to an about:blank URL, which SupportWebViewClient turns into
 * acceptance, while a back press, a load error or missing data cancel instead. Both outcomes pass
 * through mAlreadyDismissed, so each instance sends at most one code to the ResultReceiver before
 * dismissing.
 */
package ru.pelraro.mrgservice.gdpr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.mrgsgdpr.R;
import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.MRGSStreamUtils;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

public class MRGSGDPRActivity extends DialogFragment {

    private static final String FILE_KEY = "GDPR_FILE";
    private static final String LANGUAGE_KEY = "LANGUAGE";
    private static final String COLOR_KEY = "WEBVIEW_BACKGROUND";
    private static final String PAGE_URL_PREFIX = "about:blank";
    private static final String RECEIVER_KEY = "GDPR_RESULT_RECEIVER";

    private static final String ERROR_BUTTON_DEFAULT = "OK";
    private static final String ERROR_TITLE_DEFAULT = "Connection error";
    private static final String ERROR_MESSAGE_DEFAULT = "Fail to load page";

    private static final String GDPR_HEADER = "$GDPR_HEADER$";
    private static final String GDPR_TEXT = "$GDPR_TEXT$";
    private static final String GDPR_ADVERTISING_TEXT = "$GDPR_ADVERTISING_TEXT$";
    private static final String GDPR_ADVERTISING_CHECK_BOX = "$GDPR_ADVERTISING_CHECK_BOX$";
    private static final String GDPR_UPDATE_CHECKBOX = "$GDPR_UPDATE_CHECK_BOX$";
    private static final String GDPR_UPDATE_HEADER = "$GDPR_UPDATE_HEADER$";
    private static final String GDPR_UPDATE_TEXT = "$GDPR_UPDATE_TEXT$";
    private static final String GDPR_SUBMIT_BUTTON = "$GDPR_SUBMIT_BUTTON$";
    private static final String GDPR_CONTINUE_BUTTON = "$GDPR_CONTINUE_BUTTON$";

    private static final LayoutParams MATCH = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    private boolean mPageLoaded = false;
    /**
     * Set by the first accept or cancel; after that, later accepts, cancels and handleError calls
     * do nothing, so the receiver gets one result.
     */
    private boolean mAlreadyDismissed;
    private WebView mWebView;
    private int mBackgroundColor;
    private ProgressBar mProgress;
    /**
     * Reread by the delayed runnable in setProgress to decide whether the spinner may still be
     * hidden.
     */
    private volatile boolean mInProgress;
    /**
     * Stays "en" unless the argument names a language that isLanguageSupported accepts; also used
     * to pick the translation entry.
     */
    private String language = "en";

    private String gdprFileName;
    private ResultReceiver resultReceiver;

    /**
     * Both flags are set only just before sendResult, which reads them; a cancel forces both to
     * false.
     */
    private boolean userAcceptedGDPR;
    private boolean withAdvertising;

    /**
     * Added after the WebView, so the FrameLayout draws the spinner on top of it, centred at its
     * natural size.
     */
    private void addProgressBar(ViewGroup root) {
        mProgress = new ProgressBar(root.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mProgress.setLayoutParams(params);
        root.addView(mProgress);
    }

    /**
     * The two client classes below route navigation, load errors and console messages back into
     * this fragment. On Android O and later, Safe Browsing checks are turned off for this WebView.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void addWebView(ViewGroup root) {
        mWebView = new WebView(root.getContext());

        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new SupportWebViewClient());
        mWebView.setWebChromeClient(new SupportWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setMinimumFontSize(1);
        mWebView.getSettings().setMinimumLogicalFontSize(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWebView.getSettings().setSafeBrowsingEnabled(false);
        }
        mWebView.setLayoutParams(MATCH);

        root.addView(mWebView);
    }

    /**
     * The window-focus listener reapplies the full-screen flags each time the dialog window gains
     * or loses focus. It is only registered from KitKat on, so older versions never call
     * setFullScreenMode.
     */
    private FrameLayout createRootLayout(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(this.mBackgroundColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layout.getViewTreeObserver().addOnWindowFocusChangeListener(
                    new ViewTreeObserver.OnWindowFocusChangeListener() {
                        @Override
                        public void onWindowFocusChanged(boolean hasFocus) {
                            setFullScreenMode();
                        }
                    }
            );
        }
        return layout;
    }

    /**
     * Returns true only when both the file name and the result receiver are present. The language
     * and background colour have fallbacks: "en" is kept, and black is used when the colour key is
     * absent. Builder.build always writes the colour, so an unset builder colour arrives as 0
     * rather than black.
     */
    private boolean extractDataFromArguments(Bundle args) {
        gdprFileName = args.getString(FILE_KEY);
        resultReceiver = args.getParcelable(RECEIVER_KEY);
        String userLang = args.getString(LANGUAGE_KEY);
        if (isLanguageSupported(userLang)) {
            language = userLang;
        }
        mBackgroundColor = args.getInt(COLOR_KEY, Color.BLACK);
        return gdprFileName != null && resultReceiver != null;
    }

    /**
     * Reads the whole asset as one string. Any failure, such as a missing asset or a read error,
     * is logged and becomes empty, which onCreateView treats as a reason to cancel.
     */
    private Optional<String> getGdprDataFromFile(String fileName) {
        try {
            String gdprData = MRGSStreamUtils.streamToString(getActivity().getAssets().open(fileName));
            return Optional.ofNullable(gdprData);
        } catch (Exception exception) {
            MRGSLog.error("Can not open gdpr file", exception);
            return Optional.empty();
        }
    }

    /**
     * Returns the first entry whose "language" value equals the requested code ignoring case, e.g.
     * an entry with "EN" matches "en"; each element must be an MRGSMap. An empty argument or no
     * match yields empty, and the page is then shown untranslated.
     */
    private Optional<MRGSMap> getTranslationForLanguage(Optional<MRGSList> translations, String language) {
        if (!translations.isPresent()) {
            return Optional.empty();
        }
        for (Object object : translations.get()) {
            MRGSMap translation = (MRGSMap) object;
            String lang = (String) translation.get("language", "");
            if (lang.equalsIgnoreCase(language)) {
                return Optional.of(translation);
            }
        }
        return Optional.empty();
    }

    /**
     * Any page load error is treated as a cancel. The cancel runs on the main thread because it
     * dismisses the fragment and stops the WebView.
     */
    private void handleError(final Exception exception) {
        if (mAlreadyDismissed) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userHasCanceledGDPR();
            }
        });
    }

    /**
     * The membership test is case-sensitive, unlike the case-insensitive match in
     * getTranslationForLanguage. A null or empty code is rejected before the list is fetched.
     */
    private boolean isLanguageSupported(String language) {
        if (MRGSStringUtils.isEmpty(language)) {
            return false;
        }
        List<String> supportedLanguages = MRGSGDPRImpl.getSupportedLanguagesInternal(getActivity());
        return supportedLanguages.contains(language);
    }

    /**
     * With a null base URL, WebView gives the page the about:blank origin, which is the prefix
     * shouldOverrideUrlLoading checks to tell in-page navigation from external links.
     */
    private void loadData(String data) {
        mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * Runs the task inline when already on the main thread, so a call from a WebView callback
     * takes effect at once; otherwise the task is queued on the main looper.
     */
    private void runOnUiThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            new Handler(mainLooper).post(runnable);
        }
    }

    /**
     * Sends RESULT_OK only after acceptance and RESULT_CANCELED otherwise. The bundle's
     * ADVERTISING_ACCEPT_RESULT carries withAdvertising, which is false on a cancel. A null
     * receiver means nothing is sent.
     */
    private void sendResult() {
        Bundle data = new Bundle();
        data.putBoolean("ADVERTISING_ACCEPT_RESULT", withAdvertising);
        if (resultReceiver == null) {
            return;
        }
        resultReceiver.send(userAcceptedGDPR ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /**
     * Hides the status and navigation bars while laying the content out beneath them. On KitKat
     * and later, the sticky immersive flag lets bars that the user swipes in hide again by
     * themselves. getDialog() must be non-null here.
     */
    private void setFullScreenMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        Window window = getDialog().getWindow();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Showing is immediate, but hiding waits 50 ms and is skipped if setProgress(true) ran in the
     * meantime. The WebView is made INVISIBLE rather than GONE, so it keeps its layout while
     * loading.
     */
    private void setProgress(boolean progress) {
        mInProgress = progress;
        if (progress) {
            mProgress.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mInProgress) {
                        mProgress.setVisibility(View.INVISIBLE);
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
            }, 50);
        }
    }

    /**
     * Builds the argument bundle from the builder and shows the dialog under the tag "MRGSGDPR".
     * The result arrives later through the builder's ResultReceiver.
     */
    public static void showGDPR(Activity activity, MRGSGDPRActivity.Builder gdprActivityBuilder) {
        // Create new fragment and transaction
        FragmentManager fragmentManager = activity.getFragmentManager();
        MRGSGDPRActivity newFragment = new MRGSGDPRActivity();
        Bundle arguments = gdprActivityBuilder.build();
        newFragment.setArguments(arguments);

        newFragment.show(fragmentManager, "MRGSGDPR");
    }

    /**
     * A page containing neither header placeholder is returned unchanged. Otherwise each
     * placeholder is replaced by the translation value under its key, e.g.
     * "<h1>$GDPR_HEADER$</h1>" with gdpr_header = "Privacy" becomes "<h1>Privacy</h1>". All nine
     * keys must map to Strings, since String.replace throws on a null replacement.
     */
    private String translateText(String text, MRGSMap translation) {

        if (!text.contains(GDPR_HEADER) && !text.contains(GDPR_UPDATE_HEADER)) {
            return text;
        }

        List<MRGSPair<String, String>> translateValues = Arrays.asList(
                new MRGSPair<>(GDPR_HEADER, "gdpr_header"),
                new MRGSPair<>(GDPR_UPDATE_HEADER, "gdpr_update_header"),
                new MRGSPair<>(GDPR_TEXT, "gdpr_text"),
                new MRGSPair<>(GDPR_UPDATE_TEXT, "gdpr_update_text"),
                new MRGSPair<>(GDPR_UPDATE_CHECKBOX, "gdpr_update_check_box"),
                new MRGSPair<>(GDPR_ADVERTISING_TEXT, "gdpr_advertising_text"),
                new MRGSPair<>(GDPR_ADVERTISING_CHECK_BOX, "gdpr_advertising_check_box"),
                new MRGSPair<>(GDPR_SUBMIT_BUTTON, "gdpr_submit_button"),
                new MRGSPair<>(GDPR_CONTINUE_BUTTON, "gdpr_continue_button")
        );

        for (MRGSPair<String, String> translatePair : translateValues) {
            text = text.replace(translatePair.first, (String) translation.get(translatePair.second));
        }

        return text;
    }

    /**
     * The flags are set before sendResult reads them, and the guard makes a second navigation or a
     * later back press do nothing. mWebView is not null-checked here because this path only starts
     * from the WebView's own client.
     */
    private void userHasAcceptedGDPR(boolean withAdvertising) {
        if (mAlreadyDismissed) {
            return;
        }
        mAlreadyDismissed = true;
        mWebView.stopLoading();
        this.withAdvertising = withAdvertising;
        this.userAcceptedGDPR = true;
        sendResult();
        dismissAllowingStateLoss();
    }

    /**
     * Unlike acceptance, this can run from onCreate before onCreateView has made the WebView,
     * hence the null check.
     */
    private void userHasCanceledGDPR() {
        if (mAlreadyDismissed) {
            return;
        }
        mAlreadyDismissed = true;
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        this.withAdvertising = false;
        this.userAcceptedGDPR = false;
        sendResult();
        dismissAllowingStateLoss();
    }

    /**
     * A missing file name or receiver cancels at once; with no receiver, sendResult then sends
     * nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MRGSLog.vp("MRGSGDPRDialog Activity onCreate");
        mAlreadyDismissed = false;
        if (!extractDataFromArguments(getArguments())) {
            userHasCanceledGDPR();
        }
    }

    /**
     * Back is routed to a cancel, so the receiver still gets RESULT_CANCELED rather than the
     * dialog just closing.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.GDPRTheme) {
            @Override
            public void onBackPressed() {
                userHasCanceledGDPR();
            }
        };
    }

    /**
     * The spinner is shown and the WebView hidden until onPageFinished; below KitKat the WebView
     * is drawn in software. The page text is translated only when a matching translation exists,
     * and an unreadable asset leads to a posted cancel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = createRootLayout(inflater.getContext());
        addWebView(root);
        addProgressBar(root);
        setProgress(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        Optional<String> optionalGdprData = getGdprDataFromFile(gdprFileName);
        if (optionalGdprData.isPresent()) {
            Optional<MRGSList> translations = MRGSGDPRImpl.getGDPRTranslation(getActivity());
            Optional<MRGSMap> translation = getTranslationForLanguage(translations, language);

            String gdprData = optionalGdprData.get();
            if (translation.isPresent()) {
                gdprData = translateText(optionalGdprData.get(), translation.get());
            }

            this.loadData(gdprData);
        } else {
            // Dismissing while the view is made drops the dialog that onActivityCreated still sets up.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    userHasCanceledGDPR();
                }
            });
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally does not call super.
    }

    /**
     * Collects the four launch settings; its setters and build are package-private, so only this
     * package fills it in. A null language is left out of the bundle, so onCreate keeps "en". A
     * null file name or receiver is written as is, and onCreate then turns it into a cancel.
     */
    public static class Builder {

        private String language;
        private int webViewColor;
        private String fileName;
        private ResultReceiver resultReceiver;

        void setFileName(String fileName) {
            this.fileName = fileName;
        }

        void setResultReceiver(ResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
        }

        void setWebViewColor(int webViewColor) {
            this.webViewColor = webViewColor;
        }

        void setLanguage(String language) {
            this.language = language;
        }

        Bundle build() {
            Bundle arguments = new Bundle();
            arguments.putString(FILE_KEY, fileName);
            if (language != null) {
                arguments.putString(LANGUAGE_KEY, language);
            }
            arguments.putInt(COLOR_KEY, webViewColor);
            arguments.putParcelable(RECEIVER_KEY, resultReceiver);
            return arguments;
        }
    }

    /**
     * Forwards each page console message, with its level and text, to the verbose log.
     */
    private class SupportWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            MRGSLog.vp("MRGSGDPR Console " + String.format("%s - %s",
                    consoleMessage.messageLevel(),
                    consoleMessage.message()));
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Handles navigation and errors for the consent page through the String-based callbacks, which
     * the deprecation suppression covers.
     */
    @SuppressWarnings("deprecation")
    private class SupportWebViewClient extends WebViewClient {

        /**
         * The page encodes its choice in the URL: checkboxAgree anywhere means accept, and
         * checkboxContact as well means advertising accepted. For example,
         * about:blank#checkboxAgree&checkboxContact accepts with advertising. A URL without
         * checkboxAgree does nothing.
         */
        private void dismissIfNeeded(String url) {
            boolean accept = url.contains("checkboxAgree");
            boolean cpAccept = url.contains("checkboxContact");
            if (accept) {
                userHasAcceptedGDPR(cpAccept);
            }
        }

        /**
         * Hides the spinner and reveals the WebView after the 50 ms delay in setProgress.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            mPageLoaded = true;
            super.onPageFinished(view, url);
            setProgress(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Any reported load error cancels the dialog; the code and description only go into the
         * IOException message.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleError(new IOException(description + " (" + errorCode + ")"));
        }

        /**
         * about:blank URLs are checked for a choice and then left to load in the WebView (false).
         * Any other URL is handed to an external app through ACTION_VIEW and blocked in the
         * WebView (true). If no app can open it, the failure is only logged and the dialog stays
         * open.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(PAGE_URL_PREFIX)) {
                dismissIfNeeded(url);
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MRGSLog.error("MRGSGDPR no app opens " + url, e);
                }
                return true;
            }
        }
    }
}
