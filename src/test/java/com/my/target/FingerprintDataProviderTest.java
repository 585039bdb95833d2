/*
 * Checks fingerprint data collected from the app, device and network, using Robolectric's Wi-Fi
 * and connectivity shadows. FingerprintDataProvider is a shared instance: collectData fills it,
 * and copyTo writes its fields into a map. It collects only off the main thread.
 * NetworkInfoCollector is tested directly while the active network changes.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FingerprintDataProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void collectsAppDeviceEnvironmentAndNetworkOffTheMainThread() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Two scan results with the weaker one first. The assert below expects the -40 entry to
        // lead wifi_scan, so the output order is not the input order.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("weak", "00:00:00:00:00:01", "", -80, 2412),
                ShadowScanResult.newInstance("strong", "00:00:00:00:00:02", "", -40, 2412)));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE"));
        FingerprintDataProvider provider = FingerprintDataProvider.getInstance();
        // Runs collection on another thread and joins it, since a main-thread call collects
        // nothing.
        Thread thread = new Thread(() -> provider.collectData(context));
        thread.start();
        thread.join();
        Map<String, String> params = new HashMap<>();
        provider.copyTo(params);
        assertEquals(context.getPackageName(), params.get("app"));
        assertEquals("Android", params.get("os"));
        assertTrue(params.containsKey("w") && params.containsKey("lang"));
        assertEquals("MOBILE", params.get("connection"));
        // Entries have the form BSSID,level; as in 00:00:00:00:00:02,-40;
        assertTrue(params.get("wifi_scan"), params.get("wifi_scan").startsWith("00:00:00:00:00:02,-40;"));

        params.clear();
        // clear() empties the shared provider, so the main-thread call below starts from nothing.
        provider.clear();
        provider.collectData(context);
        provider.copyTo(params);
        assertTrue("main-thread call collects nothing", params.isEmpty());
    }

    private static NetworkInfo network(int type, String typeName, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes no names, so they are written into the fields that
        // getTypeName and getSubtypeName read.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        return info;
    }

    @Test
    public void networkFieldsFollowTheActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE"));
        NetworkInfoCollector collector = new NetworkInfoCollector();
        Map<String, String> params = new HashMap<>();
        // Called straight from the test thread, the collector still fills the network fields.
        collector.collectData(context);
        collector.copyTo(params);
        assertEquals("MOBILE", params.get("connection"));
        assertEquals("LTE", params.get("connection_type"));

        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", null));
        params.clear();
        collector.collectData(context);
        collector.copyTo(params);
        // With Wi-Fi active and no subtype name, connection_type is WIFI.
        assertEquals("WIFI", params.get("connection_type"));

        shadowOf(manager).setActiveNetworkInfo(null);
        params.clear();
        collector.collectData(context);
        collector.copyTo(params);
        // With no active network, the connection key is absent, not empty.
        assertFalse(params.containsKey("connection"));
    }
}
