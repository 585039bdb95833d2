/*
 * Keeps the consent agreement version and time that the server reports, storing both in the
 * "mrgsgdpr" SharedPreferences file and caching each in an Optional on first read. As a
 * transfer-manager delegate, it gets each upload response in uploadFinished. That method parses
 * gdprDate and gdprVersion and writes them through saveGDPRTime and saveNewAgreementVersion, while
 * the package-private getters return the cached or stored values. When a version arrives on the
 * first start, it also records the user's existing consent against that version.
 */
package ru.pelraro.mrgservice.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.utils.optional.Optional;

public class VersionHandler implements MRGSTransferManager.MRGSTransferManagerDelegate {

    private static final String PREFS_NAME = "mrgsgdpr";
    private static final String TIME_KEY = "ServerTime";
    private static final String VERSION_KEY = "ServerVersion";

    /**
     * These are the fallbacks when nothing is stored: time 0, and version
     * CURRENT_AGREEMENT_DEFAULT_VERSION.
     */
    public final static int CURRENT_AGREEMENT_TIME = 0;
    public final static int CURRENT_AGREEMENT_DEFAULT_VERSION = 1591736400;

    private final Context context;

    /**
     * Both caches stay empty until a getter loads them or a save sets them.
     */
    private Optional<Integer> optionalAgreementVersion = Optional.empty();
    private Optional<Integer> optionalAgreementTime = Optional.empty();

    public VersionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uploadFailed(MRGSMap dataIn, String error, MRGSMap errorIn) {

    }

    /**
     * A response that is not JSON or lacks an "action" key is ignored. Each value may arrive as a
     * String or an Integer, and a String that is not a decimal int makes Integer.parseInt throw
     * out of this method.
     */
    @Override
    public void uploadFinished(String response, MRGSMap result) {
        MRGSMap json = MRGSJson.mapWithString(response);
        if (json == null || json.valueForKey("action") == null) {
            return;
        }

        if (json.containsKey("gdprDate")) {
            Object serversTimeValue = json.get("gdprDate");
            MRGSLog.vp("GDPRVersionHandler got gdprTime: " + serversTimeValue);
            // Any other type for gdprDate saves 0.
            int serversTime = 0;
            if (serversTimeValue instanceof String) {
                serversTime = Integer.parseInt((String) serversTimeValue);
            } else if (serversTimeValue instanceof Integer){
                serversTime = (Integer) serversTimeValue;
            }
            saveGDPRTime(serversTime);
        }

        if (json.containsKey("gdprVersion")) {
            Object serversVersionValue = json.get("gdprVersion");
            MRGSLog.vp("GDPRVersionHandler got gdprVersion: " + serversVersionValue);
            // Starting from the current version means a value of any other type leaves the version
            // unchanged and nothing is saved. For example, "gdprVersion":"7" against the stored
            // default saves 7, while a repeat of 7 writes nothing.
            int serversVersion = getAgreementVersion();

            if (serversVersionValue instanceof String) {
                serversVersion = Integer.parseInt((String) serversVersionValue);
            } else if (serversVersionValue instanceof Integer){
                serversVersion = (int) serversVersionValue;
            }

            if (serversVersion != getAgreementVersion()) {
                saveNewAgreementVersion(serversVersion);
            }

            // The factory must return an MRGSGDPRImpl here, or the cast throws ClassCastException.
            MRGSGDPRImpl gdpr = (MRGSGDPRImpl) MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR();
            // On first start a consent the user already gave is recorded for the server version, and
            // the flag is cleared either way, so this happens only once.
            if (gdpr.isFirstStart()) {
                if (gdpr.hasAgreedVersion(context)) {
                    MRGSLog.vp("GDPRVersionHandler first run, auto accept new version: " + serversVersion);
                    gdpr.saveAgreedVersion(context, serversVersion);
                }
                gdpr.setFirstStart(false);
            }
        }
    }

    private int loadAgreementTime() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int localGdprTime = prefs.getInt(TIME_KEY, CURRENT_AGREEMENT_TIME);
        MRGSLog.vp("GDPRVersionHandler loadAgreementTime: " + localGdprTime);
        return localGdprTime;
    }

    private int loadAgreementVersion() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int gdprVersion = preferences.getInt(VERSION_KEY, CURRENT_AGREEMENT_DEFAULT_VERSION);
        MRGSLog.vp("GDPRVersionHandler loadAgreementVersion: " + gdprVersion);
        return gdprVersion;
    }

    /**
     * Loads the version from preferences once and then answers from the cache;
     * saveNewAgreementVersion keeps the cache current.
     */
    int getAgreementVersion() {
        if (!optionalAgreementVersion.isPresent()) {
            optionalAgreementVersion = Optional.of(loadAgreementVersion());
        }
        return optionalAgreementVersion.get();
    }

    /**
     * Uses the same lazy load as getAgreementVersion, giving 0 when no time is stored.
     */
    int getGDPRTime() {
        if (!optionalAgreementTime.isPresent()) {
            optionalAgreementTime = Optional.of(loadAgreementTime());
        }
        return optionalAgreementTime.get();
    }

    /**
     * The cache is replaced only if it was already loaded. Otherwise, the next getGDPRTime reads
     * preferences, where apply has already put the new value in memory.
     */
    void saveGDPRTime(int value) {
        MRGSLog.vp("GDPRVersionHandler newAgreementTime: " + value);
        if (optionalAgreementTime.isPresent()) {
            optionalAgreementTime = Optional.of(value);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(TIME_KEY, value);
        editor.apply();
    }

    /**
     * Unlike saveGDPRTime, this always sets the cache; apply writes to disk in the background.
     */
    void saveNewAgreementVersion(int value) {
        MRGSLog.vp("GDPRVersionHandler newAgreementVersion: " + value);
        optionalAgreementVersion = Optional.of(value);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(VERSION_KEY, value);
        editor.apply();
    }
}
