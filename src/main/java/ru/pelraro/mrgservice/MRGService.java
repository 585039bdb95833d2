/*
 * Holds the SDK's single instance. service(...) stores the context, delegate and credentials; on
 * its first call it also reads the asset options into bundles, builds and initializes the modules,
 * sets up billing, registers itself as a transfer delegate, starts GDPR when given an activity and
 * queues the ServerData request. The answer comes back through uploadFinished, which parses it and
 * hands it to the delegate on the UI thread. onStart and onStop count started activities, so
 * modules also learn when the whole app enters or leaves the foreground.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.mrgservice.utils.MRGSStreamUtils;

/**
 * The SDK's root: started once by service(...) with the app's id and secret, it loads the SDK
 * options, starts the modules, asks the server for its data and follows the activity lifecycle.
 */
public class MRGService implements MRGSTransferManager.MRGSTransferManagerDelegate {
    /**
     * The MRGS server's base URL, e.g. "http://127.0.0.1:8080"; when unset, the "host" of the
     * options file is used.
     */
    public static final String HOST_PROPERTY = "mrgs.host";
    /**
     * The options file among the assets: {"MRGService": {config}, "<SDK name>": {its options}}.
     */
    static final String OPTIONS_ASSET = "mrgservice.json";
    static final String CONFIG_KEY = "MRGService";
    static final String SERVER_DATA_ACTION = "ServerData";

    private static final MRGService INSTANCE = new MRGService();
    /**
     * Stored as the application context where one exists, so a passed activity is not held by this
     * static field.
     */
    private static Context appContext;

    private final List<MRGSModule> modules = new ArrayList<>();
    /**
     * Weak, so the SDK does not keep a finished activity alive; get() may return null.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private MRGSServerData.MRGSServerDataDelegate delegate;
    private Bundle config = new Bundle();
    private Bundle sdkOptions = new Bundle();
    private boolean started;
    /**
     * Number of activities between onStart and onStop; 0 means no activity is started.
     */
    private int startedActivities;

    /**
     * The MRGS server's addresses.
     */
    public static class MRGSHost {
        private final String base;

        MRGSHost(String base) {
            this.base = base;
        }

        public String getBase() {
            return base;
        }

        public String getAPI() {
            return base + "/api/";
        }

        public String getGEO() {
            return base + "/geo/";
        }
    }

    public static MRGService instance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK. A later call takes the new context, delegate and credentials, and asks for
     * the server data again for a new delegate.
     */
    public static MRGService service(Context context, MRGSServerData.MRGSServerDataDelegate delegate, String appId, String secret) {
        // Locking on the instance makes concurrent first calls run the setup only once; the GDPR
        // start and the server request happen after the lock is released.
        synchronized (INSTANCE) {
            setAppContext(context);
            if (context instanceof Activity) {
                INSTANCE.currentActivity = new WeakReference<>((Activity) context);
            }
            // Compared before storing. A repeat call with the same delegate does not ask the
            // server again, while a different non-null one does.
            boolean newDelegate = delegate != INSTANCE.delegate;
            INSTANCE.delegate = delegate;
            MRGSApplication.instance()._appId = appId;
            MRGSApplication.instance()._secret = secret;
            MRGSIntegrationCheck.getInstance().setServiceStarted(appId, secret);
            // On repeat calls the options, modules, billing and delegate registration are not
            // redone; only the context, delegate and credentials change.
            if (INSTANCE.started) {
                if (newDelegate && delegate != null) {
                    INSTANCE.loadServerData();
                }
                return INSTANCE;
            }
            INSTANCE.started = true;
            // Options must be read before modules and billing, because both take their values from
            // config and sdkOptions.
            INSTANCE.loadOptions(appContext);
            INSTANCE.initModules();
            MRGSBilling.init(appContext, INSTANCE.config.getString("billing"), INSTANCE.config.getString("billingMode"));
            // Registered once; this is how uploadFinished receives the ServerData answer.
            MRGSTransferManager.addDelegate(INSTANCE);
        }
        MRGSLog.v("MRGService started, app " + appId + ", host " + getMRGSHost().getBase());
        if (context instanceof Activity) {
            MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR().start((Activity) context);
        }
        INSTANCE.loadServerData();
        return INSTANCE;
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static MRGSHost getMRGSHost() {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.length() == 0) {
            // Before the options are loaded, config is empty, which gives an empty base and paths
            // like "/api/".
            host = INSTANCE.config.getString("host", "");
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return new MRGSHost(host);
    }

    public static Context getAppContext() {
        return appContext;
    }

    static void setAppContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void onStart(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        setAppContext(activity);
        // Post-increment means only the call that finds the count at 0 counts as the app start.
        boolean appStart = startedActivities++ == 0;
        for (MRGSModule module : modules) {
            if (appStart) {
                module.onAppStart(activity);
            }
            module.onStart(activity);
        }
    }

    public void onStop(Activity activity) {
        // Clamped at 0, so every onStop that leaves the count at 0, including an unmatched one,
        // also sends onAppStop to the modules.
        startedActivities = Math.max(0, startedActivities - 1);
        for (MRGSModule module : modules) {
            module.onStop(activity);
            if (startedActivities == 0) {
                module.onAppStop(activity);
            }
        }
    }

    /**
     * Logs, and returns, what of the SDK was and was not set up.
     */
    public String checkIntegration() {
        return MRGSIntegrationCheck.getInstance().check();
    }

    @Override
    public void uploadFinished(String response, MRGSMap sent) {
        // Every request's answer arrives here; only the ServerData answer is handled.
        if (!SERVER_DATA_ACTION.equals(MRGSTransferManager.actionOf(sent))) {
            return;
        }
        final MRGSMap data = MRGSJson.mapWithString(response);
        // Read once, so the delegate stays fixed even if service(...) swaps it before the UI
        // runnable runs.
        final MRGSServerData.MRGSServerDataDelegate target = delegate;
        // An answer that does not parse to a map, or an unset delegate, ends here without a
        // callback.
        if (data == null || target == null) {
            return;
        }
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                target.loadServerDataDidFinished(data);
                // Banners are reported after the full server data, and only when the answer holds
                // a "promoBanners" object.
                if (data.get("promoBanners") instanceof MRGSMap) {
                    target.loadPromoBannersDidFinished((MRGSMap) data.get("promoBanners"));
                }
            }
        });
    }

    @Override
    public void uploadFailed(MRGSMap dataIn, String error, MRGSMap errorIn) {
        if (SERVER_DATA_ACTION.equals(MRGSTransferManager.actionOf(dataIn))) {
            MRGSLog.error("MRGService server data not loaded: " + error);
        }
    }

    private void loadServerData() {
        MRGSMap post = new MRGSMap();
        post.put("platform", "Android");
        post.put("udid", MRGSDevice.instance().getOpenUDID());
        post.put("modules", moduleVersions());
        MRGSTransferManager.addToSendingBuffer(MRGSTransferManager.request(SERVER_DATA_ACTION, post));
    }

    private MRGSMap moduleVersions() {
        MRGSMap versions = new MRGSMap();
        for (MRGSModule module : modules) {
            versions.put(module.getName(), module.getVersionString());
        }
        return versions;
    }

    private void initModules() {
        // The tracker is turned on only when the options file has an object under its SDK name.
        MRGSMyTracker.init(sdkOptions.getBundle(MRGSMyTracker.SDK_NAME) != null);
        modules.add(new MRGSSupportModule());
        modules.add(new MRGSMyTargetModule());
        for (MRGSModule module : modules) {
            // Each module gets the service, the config and all SDK options. Its result is recorded
            // for checkIntegration and logged.
            boolean ok = module.init(this, config, sdkOptions);
            MRGSIntegrationCheck.getInstance().setModuleInitialized(module.getName(), ok);
            MRGSLog.v(module.getName() + " " + module.getVersionString() + (ok ? " initialized" : " has no options"));
        }
    }

    /**
     * Reads the options file: the "MRGService" object is the config, every other object the
     * options of the SDK of its name.
     */
    private void loadOptions(Context context) {
        MRGSMap options = null;
        // A missing or unreadable file, or a parse that gives null, leaves config and sdkOptions
        // empty.
        try (InputStream in = context.getAssets().open(OPTIONS_ASSET)) {
            options = MRGSJson.mapWithString(MRGSStreamUtils.streamToString(in));
        } catch (Exception e) {
            MRGSLog.error("MRGService has no readable " + OPTIONS_ASSET);
        }
        if (options == null) {
            return;
        }
        for (Map.Entry<Object, Object> entry : options.entrySet()) {
            // Top-level values that are not objects are skipped.
            if (!(entry.getValue() instanceof MRGSMap)) {
                continue;
            }
            Bundle bundle = toBundle((MRGSMap) entry.getValue());
            if (CONFIG_KEY.equals(entry.getKey())) {
                config = bundle;
            } else {
                sdkOptions.putBundle(String.valueOf(entry.getKey()), bundle);
            }
        }
    }

    private static Bundle toBundle(MRGSMap map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
            // Values are flattened to strings, so numbers and booleans become text and nested maps
            // their string form; null values are left out.
            if (entry.getValue() != null) {
                bundle.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return bundle;
    }
}
