/*
 * Support module whose init creates the shared MRGSMyComSupport and copies into it every value
 * from the sdkOptions sub-bundle named by its getSdkName, using setParam. Other code reaches the
 * object through the static getMyComSupport, which logs an error and returns null before init. The
 * lifecycle hooks do nothing.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

class MRGSSupportModule implements MRGSModule {
    static MRGSMyComSupport myComSupport;

    static MRGSMyComSupport getMyComSupport() {
        if (myComSupport == null) {
            MRGSLog.error("MRGSMyComSupport getMyComSupport() called before init!!!");
        }
        return myComSupport;
    }

    static boolean isInitialized(){
        return myComSupport != null;
    }

    /**
     * Returns true only when sdkOptions and its sub-bundle are both present and non-empty, and
     * must run after myComSupport is set.
     */
    private boolean updateSdkOptions(Bundle sdkOptions) {
        boolean result = false;
        if(sdkOptions != null && !sdkOptions.isEmpty()){
            Bundle bundle = sdkOptions.getBundle(myComSupport.getSdkName());
            if(bundle != null && !bundle.isEmpty()){
                for (String key : bundle.keySet()){
                    myComSupport.setParam(key, bundle.getString(key));
                }
                result = true;
            }
            else{
                MRGSLog.error("MRGSSupportModule updateSdkOptions MyComSupport params is null or empty");
            }
        }
        else{
            MRGSLog.error("MRGSSupportModule updateSdkOptions sdkParams is null or empty");
        }

        return result;
    }

    @Override
    public String getName() {
        return "MRGSSupportModule";
    }

    @Override
    public String getVersion() {
        return MRGSSupportVersion.FRAMEWORK_VERSION;
    }

    @Override
    public String getBuild() {
        return MRGSSupportVersion.FRAMEWORK_BUILD;
    }

    @Override
    public String getVersionString() {
        // Joins version and build with a colon.
        return this.getVersion() + ":" + this.getBuild();
    }

    @Override
    public boolean init(MRGService service, Bundle config, Bundle sdkOptions) {
        // Each init replaces the earlier instance; the result shows only whether options were
        // applied.
        myComSupport = new MRGSMyComSupport();
        return updateSdkOptions(sdkOptions);
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onAppStart(Activity activity) {
    }

    @Override
    public void onAppStop(Activity activity) {
    }
}
