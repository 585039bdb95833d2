/*
 * Decides at each start whether the consent page must be shown, shows it through MRGSGDPRActivity,
 * and keeps the answer in a private preferences file. start must run first. It keeps the
 * application context and creates the single VersionHandler, registered with MRGSTransferManager,
 * whose getAgreementVersion is compared with the stored AgreedVersion. The page's result comes
 * back on the main thread; when accepted, it saves that version and the advertising choice. The
 * translation helpers read a bundled JSON asset, and the CCPA methods only forward to MRGSCCPA.
 */
package ru.pelraro.mrgservice.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import ru.pelraro.mrgservice.utils.MRGSStreamUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * Shows the consent dialog while the agreed version is older than the server's, and keeps the
 * user's answer. The CCPA calls go to MRGSCCPA.
 */
public class MRGSGDPRImpl extends MRGSGDPR {

    /**
     * Keys in the mrgsgdpr preferences file; an absent AgreedVersion reads as 0, meaning nothing
     * agreed yet.
     */
    private static final String PREFS_NAME = "mrgsgdpr";
    private static final String AGREED_VERSION_KEY = "AgreedVersion";
    private static final String ADVERTISING_KEY = "AdvertisingAccepted";
    private static final String FIRST_START_KEY = "FirstStart";

    static final String GDPR_FILE = "mrgsgdpr/gdpr.html";
    static final String GDPR_UPDATE_FILE = "mrgsgdpr/gdpr_update.html";
    private static final String TRANSLATIONS_FILE = "mrgsgdpr/gdpr_translations.json";

    /**
     * Application context taken at the first start call, so it outlives the activity; the instance
     * methods that read it need start to have run.
     */
    private Context context;
    private VersionHandler versionHandler;

    @Override
    public synchronized void start(Activity activity) {
        // Only the first call builds and registers the handler, so starting from several
        // activities still adds one delegate.
        if (versionHandler == null) {
            context = activity.getApplicationContext();
            versionHandler = new VersionHandler(context);
            MRGSTransferManager.addDelegate(versionHandler);
        }
        MRGSCCPA.getInstance(activity).fetchCountryIfNeeded();
        showAgreementIfNeeded(activity);
    }

    private void showAgreementIfNeeded(Activity activity) {
        int agreedVersion = prefs(context).getInt(AGREED_VERSION_KEY, 0);
        // Example: stored 2 against handler version 3 shows the page; stored 3 against 3 returns
        // here.
        if (agreedVersion >= versionHandler.getAgreementVersion()) {
            return;
        }
        MRGSLog.vp("MRGSGDPR show agreement, agreed version " + agreedVersion);
        MRGSGDPRActivity.Builder builder = new MRGSGDPRActivity.Builder();
        // A user who never agreed (0) gets the full page; one who agreed to an older version gets
        // the update page.
        builder.setFileName(agreedVersion == 0 ? GDPR_FILE : GDPR_UPDATE_FILE);
        builder.setLanguage(Locale.getDefault().getLanguage());
        builder.setWebViewColor(Color.WHITE);
        // The receiver's handler is on the main looper, so onReceiveResult runs on the main thread
        // whatever thread sends the result.
        builder.setResultReceiver(new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                MRGSLog.vp("MRGSGDPR agreement result " + resultCode);
                // Any code but RESULT_OK stores nothing, so the page is shown again on the next
                // start.
                if (resultCode == Activity.RESULT_OK) {
                    // The version is read when the result arrives, not when the page was opened.
                    saveAgreedVersion(context, versionHandler.getAgreementVersion());
                    prefs(context).edit()
                            .putBoolean(ADVERTISING_KEY, resultData.getBoolean("ADVERTISING_ACCEPT_RESULT"))
                            .apply();
                }
            }
        });
        MRGSGDPRActivity.showGDPR(activity, builder);
    }

    public boolean isFirstStart() {
        return prefs(context).getBoolean(FIRST_START_KEY, true);
    }

    public void setFirstStart(boolean firstStart) {
        prefs(context).edit().putBoolean(FIRST_START_KEY, firstStart).apply();
    }

    /**
     * True once any version above 0 was saved; it takes its own context, so it works before start.
     */
    public boolean hasAgreedVersion(Context context) {
        return prefs(context).getInt(AGREED_VERSION_KEY, 0) > 0;
    }

    public void saveAgreedVersion(Context context, int version) {
        MRGSLog.vp("MRGSGDPR agreed version " + version);
        prefs(context).edit().putInt(AGREED_VERSION_KEY, version).apply();
    }

    /**
     * The languages that the translations cover.
     */
    public static List<String> getSupportedLanguagesInternal(Context context) {
        List<String> languages = new ArrayList<>();
        Optional<MRGSList> translations = getGDPRTranslation(context);
        if (translations.isPresent()) {
            // Each entry must be a map whose language value is a String, or the casts throw.
            for (Object translation : translations.get()) {
                languages.add((String) ((MRGSMap) translation).get("language"));
            }
        }
        return languages;
    }

    /**
     * The texts of the consent page, one map per language; empty when the asset can't be read.
     */
    public static Optional<MRGSList> getGDPRTranslation(Context context) {
        try {
            // Any failure, such as a missing asset or a read error, is caught below; a null parse
            // result also gives empty.
            String json = MRGSStreamUtils.streamToString(context.getAssets().open(TRANSLATIONS_FILE));
            return Optional.ofNullable(MRGSJson.listWithString(json));
        } catch (Exception e) {
            MRGSLog.error("MRGSGDPR can not read translations", e);
            return Optional.empty();
        }
    }

    @Override
    public void setUserChangedCCPAPreferences(Activity activity, int preference) {
        MRGSCCPA.getInstance(activity).setCCPAUserPreference(preference);
    }

    @Override
    public boolean shouldShowCCPAButton(Activity activity) {
        return MRGSCCPA.getInstance(activity).isUnderCCPA();
    }

    @Override
    public int getCurrentCCPAUserPreference(Activity activity) {
        return MRGSCCPA.getInstance(activity).getCCPAUserPreference();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
