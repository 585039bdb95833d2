/*
 * Builds the list of privacy adapters for the SDKs present at run time and sends allow or prevent
 * calls to all of them in list order. IronSource is checked first. When it is present, a network
 * that has an IronSource adapter is left to IronSource instead of getting its own adapter.
 * MyTarget is the exception and is always considered directly. Adapters are created by reflection
 * through their Activity constructor.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSReflection;

public class PrivacyMediator {
    private static final String TAG = PrivacyMediator.class.getSimpleName();

    private List<PrivacyLibrary> privacies = new ArrayList<>();

    public PrivacyMediator(Activity activity) {
        PrivacyLibrary ironSourcePrivacy = new IronSourcePrivacy(activity);

        // IronSource goes first in the list, so it receives each allow or prevent call before the
        // other networks.
        if (ironSourcePrivacy.isLibraryExists()) privacies.add(ironSourcePrivacy);

        prepareOtherPrivacyLibs(activity, ironSourcePrivacy.isLibraryExists());
    }

    /**
     * Returns null when construction fails, after logging, so callers must check for null. The
     * lookup needs a constructor taking exactly one Activity, which each adapter shown declares.
     */
    private PrivacyLibrary createPrivacyLib(Class<? extends BasePrivacy> privacyClass, Activity activity) {
        PrivacyLibrary lib = null;
        try {
            Class[] privacyModuleConstruct = {Activity.class};
            Object[] privacyModuleConstructArgs = {activity};
            lib = privacyClass.getDeclaredConstructor(privacyModuleConstruct)
                    .newInstance(privacyModuleConstructArgs);

            MRGSLog.vp(TAG + " PrivacyLibrary CREATED: " + privacyClass.getName());
        } catch (Exception exception) {
            MRGSLog.error(TAG, exception);
        }
        return lib;
    }

    private boolean isIronSourceAdapterExists(String adapter) {
        // Builds the adapter class name from the network name: for example, AppLovin gives
        // com.ironsource.adapters.applovin.AppLovinAdapter.
        String adapterClass = "com.ironsource.adapters."
                + adapter.toLowerCase(Locale.ENGLISH) + "." + adapter + "Adapter";

        boolean isExist = MRGSReflection.isClassExists(adapterClass);

        MRGSLog.vp(TAG + " IronSourceAdapter " + (isExist ? " FOUND: " : " NOT FOUND: ") + adapterClass);

        return isExist;
    }

    // Networks already covered by an IronSource adapter are handled through IronSource
    private void prepareOtherPrivacyLibs(Activity activity, boolean ironSourceExist) {
        for (PrivacyMediator.Adapters privacy : PrivacyMediator.Adapters.values()) {
            // MyTarget bypasses the IronSource check and is added whenever its class is found.
            if (privacy == Adapters.MY_TARGET) {
                PrivacyLibrary privacyLib = createPrivacyLib(privacy.privacyClass, activity);
                if (privacyLib != null && privacyLib.isLibraryExists()) {
                    privacies.add(privacyLib);
                }
            } else if (!ironSourceExist || !isIronSourceAdapterExists(privacy.name)) {

                PrivacyLibrary privacyLib = createPrivacyLib(privacy.privacyClass, activity);

                if (privacyLib != null) {
                    if (privacyLib.isLibraryExists()) {
                        privacies.add(privacyLib);
                    } else {
                        MRGSLog.vp(TAG + " " + privacy.name + " not found");
                    }
                }
            } else {
                MRGSLog.vp(TAG + " skip creation PrivacyLibrary " + privacy.privacyClass.getName());
            }

        }
    }

    public void allowShareData() {
        MRGSLog.function();
        for (PrivacyLibrary library : privacies) library.allowShareData();
    }

    public void preventShareData() {
        MRGSLog.function();
        for (PrivacyLibrary library : privacies) library.preventShareData();
    }

    /**
     * Declaration order sets the order in which adapters are probed and added. The name is used to
     * build IronSource adapter class names and appears in log lines, so its capitalisation
     * matters, e.g. UnityAds.
     */
    private enum Adapters {

        AD_MOB("AdMob", AdMobilePrivacy.class),
        APP_LOVIN("AppLovin", AppLovinPrivacy.class),
        APPS_FLYER("AppsFlyer", AppsFlyerPrivacy.class),
        CHARTBOOST("Chartboost", ChartboostPrivacy.class),
        FACEBOOK("Facebook", FacebookPrivacy.class),
        FIREBASE_ANALYTICS("FirebaseAnalytics", FirebaseAnalyticsPrivacy.class),
        FLURRY("Flurry", FlurryPrivacy.class),
        FYBER("Fyber", FyberPrivacy.class),
        MINTEGRAL("Mintegral", MintegralPrivacy.class),
        MY_TARGET("MyTarget", MyTargetPrivacy.class),
        TAPJOY("Tapjoy", TapJoyPrivacy.class),
        UNITY_ADS("UnityAds", UnityAdsPrivacy.class),
        VUNGLE("Vungle", VunglePrivacy.class);


        String name;
        Class<? extends BasePrivacy> privacyClass;

        Adapters(String name, Class<? extends BasePrivacy> privacyClass) {
            this.name = name;
            this.privacyClass = privacyClass;
        }

    }
}
