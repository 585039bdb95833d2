/*
 * Plugs the ad module into the MRGService module lifecycle and reports its version from
 * MRGSMyTargetVersion. Its only work happens in init: the entries found under the ad SDK's name in
 * the SDK-params bundle are copied into the advertising settings reader, and init succeeds only if
 * that bundle exists and is non-empty. The activity and app lifecycle hooks do nothing.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

class MRGSMyTargetModule implements MRGSModule {

    /**
     * Returns false, with a log, when the outer bundle or the SDK's own sub-bundle is null or
     * empty. Values are read with getString, so a non-string entry is stored as null.
     */
    private boolean updateSdkOptions(Bundle sdkParams) {
        if (sdkParams == null || sdkParams.isEmpty()) {
            MRGSLog.error("MRGSMyTargetModule updateSdkOptions sdkParams is null or empty");
            return false;
        }

        Bundle admanParams = sdkParams.getBundle(MRGSAdvertising.getSettingsReader().getSdkName());
        if (admanParams == null || admanParams.isEmpty()) {
            MRGSLog.error("MRGSMyTargetModule updateSdkOptions Adman params is null or empty");
            return false;
        }

        for (String key : admanParams.keySet()) {
            MRGSAdvertising.getSettingsReader().setParam(key, admanParams.getString(key));
        }

        return true;
    }

    @Override
    public String getVersionString() {
        // Joins version and build with a colon, for example "4.2.5:11298".
        return getVersion() + ":" + getBuild();
    }

    @Override
    public String getVersion() {
        return MRGSMyTargetVersion.FRAMEWORK_VERSION;
    }

    @Override
    public String getBuild() {
        return MRGSMyTargetVersion.FRAMEWORK_BUILD;
    }

    @Override
    public String getName() {
        return "MRGSMyTargetModule";
    }

    @Override
    public boolean init(MRGService mrgService, Bundle initConfig, Bundle initSdkParams) {
        return updateSdkOptions(initSdkParams);
    }

    @Override
    public void onAppStart(Activity activity) {

    }

    @Override
    public void onAppStop(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }
}
