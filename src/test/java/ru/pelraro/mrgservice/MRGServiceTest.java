package ru.pelraro.mrgservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mrgsserver.MRGSServer;
import ru.pelraro.games.BattleCore.modules.BattleInstallReferrerReceiver;

@RunWith(RobolectricTestRunner.class)
public class MRGServiceTest {
    private Activity activity;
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
    public void loginMetricsAndCheaterReachTheServer() {
        MRGSUsers.instance().setUserId("6");
        MRGSUsers.instance().logoutCurrentUser();
        MRGSUsers.instance().setUserId("7");
        MRGSMetrics.addMetric(204, 1, 1, 500);
        MRGSUsers.instance().markUserAsCheater(40, 39);

        List<MRGSServer.Request> cheats = MRGSServer.await("UserCheater", 1);
        assertEquals(1, cheats.size());
        assertEquals("7", cheats.get(0).query.get("userId"));
        assertEquals(40, cheats.get(0).json().optInt("wrongValue"));
        assertEquals("6", MRGSServer.requests("UserLogout").get(0).query.get("userId"));
        assertEquals("[6, 7]", MRGSServer.users().toString());
        MRGSServer.Request metric = MRGSServer.requests("Metrics").get(0);
        assertEquals(204, metric.json().optInt("metricId"));
        assertEquals(500, metric.json().optInt("objectId"));
        assertEquals("7", metric.query.get("userId"));
        assertEquals("1", metric.query.get("appId"));
        assertTrue(metric.query.get("sign").matches("[0-9a-f]{64}"));
    }

    @Test
    public void serverAnswersReachDelegatesInOrder() throws Exception {
        final List<String> heard = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(2);
        MRGSTransferManager.MRGSTransferManagerDelegate delegate = new MRGSTransferManager.MRGSTransferManagerDelegate() {
            @Override
            public void uploadFinished(String response, MRGSMap result) {
                if ("PayLog".equals(MRGSTransferManager.actionOf(result))) {
                    heard.add("ok PayLog");
                    done.countDown();
                }
            }

            @Override
            public void uploadFailed(MRGSMap dataIn, String error, MRGSMap errorIn) {
                heard.add("fail " + MRGSTransferManager.actionOf(dataIn) + " " + error);
                done.countDown();
            }
        };
        java.util.function.Function<MRGSServer.Request, MRGSServer.Answer> check = MRGSServer.ACTIONS.get("BankCheckReceipt");
        MRGSServer.ACTIONS.put("BankCheckReceipt", r -> MRGSServer.fail(400, "{\"error\":\"bad receipt\"}"));
        MRGSTransferManager.addDelegate(delegate);
        try {
            MRGSRequest.BankCheckReceipt receipt = new MRGSRequest.BankCheckReceipt(false);
            receipt.setProductSku("gold_pack_1");
            receipt.setGooglePurchaseInfo("{\"productId\":\"gold_pack_1\"}", "{}", "sig");
            MRGSTransferManager.addToSendingBuffer(receipt);
            MRGSPayLog.log("buy", "started");
            MRGSPayLog.instance().sendToServer("failed");
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } finally {
            MRGSTransferManager.removeDelegate(delegate);
            MRGSServer.ACTIONS.put("BankCheckReceipt", check);
        }
        assertEquals("[fail BankCheckReceipt bad receipt, ok PayLog]", heard.toString());
        assertEquals("gold_pack_1", MRGSServer.requests("BankCheckReceipt").get(0).query.get("sq"));
        assertEquals("buy: started", MRGSServer.requests("PayLog").get(0).json().getJSONArray("log").get(0));

        MRGSServer.await("ServerData", 1);
        for (int i = 0; i < 50 && serverData.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ServerData", serverData.get(0).get("action"));
    }

    @Test
    public void installReferrerReachesTheServerOnce() {
        Intent intent = new Intent(MRGSBroadcastReceiver.INSTALL_REFERRER).putExtra("referrer", "utm_source=test");
        new BattleInstallReferrerReceiver().onReceive(activity, intent);
        new BattleInstallReferrerReceiver().onReceive(activity, intent);
        MRGSMetrics.addMetric(1, 1, 1, 1);
        MRGSServer.await("Metrics", 1);
        List<MRGSServer.Request> referrers = MRGSServer.requests("InstallReferrer");
        assertEquals(1, referrers.size());
        assertEquals("utm_source=test", referrers.get(0).json().optString("referrer"));
    }

    @Test
    public void integrationCheckAndPush() {
        MRGSPushNotifications.getInstance().initPushNotifications(null);
        assertTrue(MRGService.instance().checkIntegration().contains("NOT SET push notifications"));
        final List<String> pushes = new ArrayList<>();
        MRGSPushNotifications.getInstance().initPushNotifications(new MRGSPushNotificationHandler.MRGSPushNotificationDelegate() {
            @Override
            public void clickOnNotification(int id, String payload, String serverId, boolean isCold) {
            }

            @Override
            public void receivedNotification(int id, String payload, String serverId, boolean isNotification) {
                pushes.add(id + payload);
            }
        });
        String report = MRGService.instance().checkIntegration();
        assertTrue(report, report.contains("OK      push notifications"));
        assertTrue(report, report.contains("OK      app id and secret"));
        assertTrue(MRGSPushNotificationHandler.received(3, "hi", "s1", true));
        assertEquals("[3hi]", pushes.toString());
    }

    @Test
    public void modulesTakeTheirOptions() {
        assertEquals("support-secret", MRGSSupportModule.getMyComSupport().getSecret());
        Bundle options = new Bundle();
        Bundle myTarget = new Bundle();
        myTarget.putString("host", "http://127.0.0.1:1/");
        options.putBundle("MyTarget", myTarget);
        assertTrue(new MRGSMyTargetModule().init(MRGService.instance(), new Bundle(), options));
        assertEquals("http://127.0.0.1:1/", SettingsHolder.getInstance().getAdHost(activity));
        assertTrue(!new MRGSMyTargetModule().init(MRGService.instance(), new Bundle(), new Bundle()));
        Bundle support = new Bundle();
        support.putString("projectId", "9");
        options.putBundle("MRGSMyComSupport", support);
        assertTrue(new MRGSSupportModule().init(MRGService.instance(), new Bundle(), options));
        assertEquals("9", MRGSSupportModule.getMyComSupport().getProjectId());
    }

    @Test
    public void payloadEncodingNeedsItsKey() {
        byte[] data = "{\"gold_pack_1\":\"x\"}".getBytes();
        byte[] key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes();
        byte[] encoded = MRGS.encode(data, key);
        assertNotNull(encoded);
        assertArrayEquals(data, MRGS.decode(encoded, key));
        assertNull(MRGS.decode(encoded, "other".getBytes()));
        assertNull(MRGS.decode(new byte[3], key));
    }
}
