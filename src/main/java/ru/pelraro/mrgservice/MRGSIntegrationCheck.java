/*
 * Collects flags as the SDK and the game start up: service start with credentials, module setup,
 * user, and the three billing calls. check adds live tests of the MRGS host and the push delegate,
 * then renders every item as a report line. All access is synchronized on the single instance, so
 * flags may be set from any thread.
 */
package ru.pelraro.mrgservice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Notes which parts of the SDK the game set up, for MRGService.checkIntegration.
 */
public class MRGSIntegrationCheck {
    private static final MRGSIntegrationCheck INSTANCE = new MRGSIntegrationCheck();

    private boolean serviceStarted;
    private boolean credentials;
    private boolean userSet;
    private boolean bankLoadProductsCalled;
    private boolean bankBuyProductCalled;
    private boolean bankRestoreProductsCalled;
    /**
     * Keyed by module name in first-set order. Setting the same name again overwrites its value
     * but keeps its place.
     */
    private final Map<String, Boolean> modules = new LinkedHashMap<>();

    public static MRGSIntegrationCheck getInstance() {
        return INSTANCE;
    }

    synchronized void setServiceStarted(String appId, String secret) {
        serviceStarted = true;
        // Both values must be non-null and non-empty; for example, an empty secret reports NOT
        // SET.
        credentials = appId != null && appId.length() > 0 && secret != null && secret.length() > 0;
    }

    synchronized void setModuleInitialized(String name, boolean initialized) {
        modules.put(name, initialized);
    }

    synchronized void setUserSet() {
        userSet = true;
    }

    public synchronized void setBankLoadProductsCalled() {
        bankLoadProductsCalled = true;
    }

    public synchronized void setBankBuyProductCalled() {
        bankBuyProductCalled = true;
    }

    public synchronized void setBankRestoreProductsCalled() {
        bankRestoreProductsCalled = true;
    }

    /**
     * One line per part, "OK" or "NOT SET", logged and returned.
     */
    synchronized String check() {
        StringBuilder report = new StringBuilder("MRGS integration check:");
        line(report, "service started", serviceStarted);
        line(report, "app id and secret", credentials);
        // Host and push state are read when check runs, not recorded beforehand.
        line(report, "MRGS host", MRGService.getMRGSHost().getBase().length() > 0);
        for (Map.Entry<String, Boolean> module : modules.entrySet()) {
            line(report, module.getKey() + " options", module.getValue());
        }
        line(report, "user set", userSet);
        line(report, "push notifications", MRGSPushNotificationHandler.getDelegate() != null);
        line(report, "billing products loaded", bankLoadProductsCalled);
        line(report, "billing buy called", bankBuyProductCalled);
        line(report, "billing restore called", bankRestoreProductsCalled);
        String text = report.toString();
        MRGSLog.d(text);
        return text;
    }

    private static void line(StringBuilder report, String name, boolean ok) {
        // Both labels are ten characters wide so that the names line up. For example, ok false
        // with "user set" appends a newline and then "  NOT SET user set".
        report.append('\n').append(ok ? "  OK      " : "  NOT SET ").append(name);
    }
}
