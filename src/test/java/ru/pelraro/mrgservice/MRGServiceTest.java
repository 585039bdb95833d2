/*
 * Checks MRGService start-up against the local server. setUp starts the service with app id 1, a
 * secret, and a delegate that keeps every server-data map it receives. One test checks that the
 * ServerData answer reaches that delegate. Another checks that an install referrer received twice
 * is sent to the server once. A third checks how the MyTarget and support modules read their
 * option bundles.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.my.target.SettingsHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mrgsserver.MRGSServer;
import ru.pelraro.games.BattleCore.modules.BattleInstallReferrerReceiver;

@RunWith(RobolectricTestRunner.class)
public class MRGServiceTest {
    private Activity activity;
    /**
     * Filled by the delegate callback, which arrives asynchronously, so the test polls before
     * reading it.
     */
    private final List<MRGSMap> serverData = new ArrayList<>();

    @Before
    public void setUp() {
        MRGSServer.start();
        MRGSServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MRGService.service(activity, new MRGSServerData.MRGSServerDataDelegate() {
            @Override
            public void loadServerDataDidFinished(MRGSMap map) {
                serverData.add(map);
            }

            @Override
            public void loadPromoBannersDidFinished(MRGSMap map) {
            }
        }, "1", "mrgs-secret");
    }

    @Test
    public void serverDataReachesTheServiceDelegate() throws Exception {
        // After the server has seen the request, the loop polls up to 250 times at 20 ms (about 5
        // seconds). It idles the main looper each round so the delivery to the delegate can run.
        MRGSServer.await("ServerData", 1);
        for (int i = 0; i < 250 && serverData.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ServerData", serverData.get(0).get("action"));
    }

    @Test
    public void installReferrerReachesTheServerOnce() {
        Intent intent = new Intent(MRGSBroadcastReceiver.INSTALL_REFERRER).putExtra("referrer", "utm_source=test");
        new BattleInstallReferrerReceiver().onReceive(activity, intent);
        // Receiving the same referrer twice must still produce only one InstallReferrer request.
        new BattleInstallReferrerReceiver().onReceive(activity, intent);
        // Adds a Metrics request for the test to wait on before it counts the referrer requests.
        MRGSMetrics.addMetric(1, 1, 1, 1);
        MRGSServer.await("Metrics", 1);
        List<MRGSServer.Request> referrers = MRGSServer.requests("InstallReferrer");
        assertEquals(1, referrers.size());
        assertEquals("utm_source=test", referrers.get(0).json().optString("referrer"));
    }

    @Test
    public void modulesTakeTheirOptions() {
        assertEquals("support-secret", MRGSSupportModule.getMyComSupport().getSecret());
        Bundle options = new Bundle();
        Bundle myTarget = new Bundle();
        myTarget.putString("host", "http://127.0.0.1:1/");
        options.putBundle("MyTarget", myTarget);
        assertTrue(new MRGSMyTargetModule().init(MRGService.instance(), new Bundle(), options));
        // The host from the MyTarget bundle becomes the ad host. It is reset to null straight
        // after so it does not carry into the next check.
        assertEquals("http://127.0.0.1:1/", SettingsHolder.getInstance().getAdHost(activity));
        SettingsHolder.getInstance().setAdHost(null);
        // Without a MyTarget bundle in the options, init returns false.
        assertTrue(!new MRGSMyTargetModule().init(MRGService.instance(), new Bundle(), new Bundle()));
        Bundle support = new Bundle();
        support.putString("projectId", "9");
        options.putBundle("MRGSMyComSupport", support);
        // init replaces the static support instance that other tests read. The current one is kept
        // here and restored at the end.
        MRGSMyComSupport started = MRGSSupportModule.getMyComSupport();
        assertTrue(new MRGSSupportModule().init(MRGService.instance(), new Bundle(), options));
        // Once the module is initialised again, the projectId from the MRGSMyComSupport bundle
        // replaces the one from the program options.
        assertEquals("9", MRGSSupportModule.getMyComSupport().getProjectId());
        MRGSSupportModule.myComSupport = started;
    }
}
