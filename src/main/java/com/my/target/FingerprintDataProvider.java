/*
 * Process-wide singleton that gathers app, field, environment and network parameters into its own
 * parameter map. collectData refuses to run on the main thread and clears previous values. It then
 * lets each of the four providers collect from the Context, and copies each provider's values into
 * the shared map in a fixed order.
 */
package com.my.target;

import android.content.Context;
import android.os.Looper;

import java.util.Map;

public final class FingerprintDataProvider extends ParamStorage {

    private static final FingerprintDataProvider INSTANCE = new FingerprintDataProvider();

    private final AppDataProvider appDataProvider = new AppDataProvider();
    private final FieldsDataProvider fieldsDataProvider = new FieldsDataProvider();
    private final EnvironmentDataProvider environmentDataProvider = new EnvironmentDataProvider();
    private final NetworkInfoCollector networkInfoCollector = new NetworkInfoCollector();

    private FingerprintDataProvider() {
    }

    public static FingerprintDataProvider getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized, so concurrent collections cannot interleave their clear and copy steps on the
     * shared map.
     */
    public synchronized void collectData(Context context) {
        // A main-thread call only logs and returns before clear(), so any previously collected
        // data stays in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.log("FingerprintDataProvider: You must not call collectData method from main thread");
            return;
        }

        // Clearing first drops keys that a provider no longer reports.
        clear();

        appDataProvider.collectData(context);
        fieldsDataProvider.collectData(context);
        environmentDataProvider.collectData(context);
        networkInfoCollector.collectData(context);

        Map<String, String> paramStorage = getParams();
        appDataProvider.copyTo(paramStorage);
        fieldsDataProvider.copyTo(paramStorage);
        environmentDataProvider.copyTo(paramStorage);
        networkInfoCollector.copyTo(paramStorage);
    }

    public FieldsDataProvider getFieldsProvider() {
        return fieldsDataProvider;
    }
}
