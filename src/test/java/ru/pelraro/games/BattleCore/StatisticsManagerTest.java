/*
 * Each test builds a fresh activity over a reset MRGS test server and an empty NativeGame log, and
 * records the type of every message SharedMessageDispatcher delivers, in order. The dispatcher is
 * a shared instance, so tearDown removes the listener to keep it from hearing later tests. Server
 * work happens off the main thread, so await polls for up to 10 s, idling the looper between
 * checks.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import mrgsserver.MRGSServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.NativeGame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ru.pelraro.games.BattleCore.messages.IMessage;
import ru.pelraro.games.BattleCore.messages.IMessageReceiver;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.mrgservice.MRGSPushNotifications;

/** Sign-in, metrics, push, the integration check and the purchase-failure rules of StatisticsManager, against the MRGS server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
	private final List<String> heard = new ArrayList<String>();
	private final IMessageReceiver listener = new IMessageReceiver() {
		@Override
		public boolean handleMessage(IMessage message) {
			// Returning false here is the same for every message, so recording never depends on
			// the message type.
			heard.add(message.getType());
			return false;
		}
	};

	@Before
	public void setUp() {
		MRGSServer.start();
		MRGSServer.reset();
		NativeGame.reset();
		Robolectric.buildActivity(BattleCoreActivity.class).setup();
		SharedMessageDispatcher.getInstance().addReceiver(listener);
	}

	@After
	public void tearDown() {
		SharedMessageDispatcher.getInstance().removeReceiver(listener);
	}

	private static void await(BooleanSupplier condition) {
		// The deadline is checked before each round, so a condition still false after 10 s fails
		// with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static boolean errorMetricSent(int objectId) {
		// The objectId must be followed by a comma or closing brace, so a search for 1400 matches
		// "\"objectId\":1400}" but a search for 140 does not match it, since the next character is
		// '0'.
		return MRGSServer.requests("Metrics").stream().anyMatch(r -> r.body.contains("\"metricId\":204") && r.body.matches(".*\"objectId\":" + objectId + "[,}].*"));
	}

	@Test
	public void authorizeSignsTheUserInAndTellsTheParts() {
		StatisticsManager.authorize(41);
		StatisticsManager.authorize(42);
		await(() -> MRGSServer.users().contains("42"));
		List<String> users = MRGSServer.users();
		// Only the last two entries are compared, so users the server saw before these calls do
		// not matter.
		assertEquals("[41, 42]", users.subList(users.size() - 2, users.size()).toString());
		// Signing in 42 logs out 41.
		assertTrue(MRGSServer.requests("UserLogout").stream().anyMatch(r -> "41".equals(r.query.get("userId"))));
		// Each authorize delivers USER_REGISTERED then AUTHORIZATION, in the order of the calls.
		assertEquals("[CoreMessageType.USER_REGISTERED, CoreMessageType.AUTHORIZATION, CoreMessageType.USER_REGISTERED, CoreMessageType.AUTHORIZATION]", heard.toString());
	}

	@Test
	public void theStartTurnsOnPushAndTheIntegrationCheckSaysSo() {
		MRGSPushNotifications.getInstance().initPushNotifications(null);
		JniBridge.checkMRGSIntegration();
		// Initialising push with null leaves push reported as NOT SET; building another activity
		// then turns it on, while billing restore stays NOT SET.
		assertTrue(integrationReport().contains("NOT SET push notifications"));
		Robolectric.buildActivity(BattleCoreActivity.class).setup();
		JniBridge.checkMRGSIntegration();
		String report = integrationReport();
		assertTrue(report, report.contains("OK      push notifications") && report.contains("OK      app id and secret"));
		assertTrue(report, report.contains("NOT SET billing restore called"));
	}

	/** The last integration check the SDK logged. */
	private static String integrationReport() {
		String report = "";
		// Every check logs a new report, so the loop keeps the last matching line.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MRGService")) {
			if (item.msg.startsWith("MRGS integration check")) {
				report = item.msg;
			}
		}
		return report;
	}

	@Test
	public void metricsAndCheatReportsReachTheServer() {
		StatisticsManager.authorize(42);
		StatisticsManager.sendGameErrorMetric(1400);
		StatisticsManager.sendPlayerStatistics(10, 9);
		await(() -> errorMetricSent(1400));
		String cheat = MRGSServer.await("UserCheater", 1).get(0).body;
		// sendPlayerStatistics(10, 9) reaches the server as a UserCheater report with wrongValue
		// 10 and rightValue 9.
		assertTrue(cheat, cheat.contains("\"wrongValue\":10") && cheat.contains("\"rightValue\":9"));
	}

	@Test
	public void aFailureWithoutAnItemEndsThePaymentAndIsCounted() {
		StatisticsManager.authorize(42);
		// With a null item, the Google Play response text yields two error metrics,
		// BILLING_ERROR_GOOGLE and PURCHASE_FAILED_ITEM_ZERO.
		new StatisticsManager().purchaseFail(null, null, "[Billing] Google Play response 6: error");
		// native code hears of it on its GL thread, queued behind the billing's answer
		assertTrue(NativeGame.told("StatisticsManager.onP").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// Without an item there is no sku to report, so the game hears only onPaymentEnd.
		assertEquals("[StatisticsManager.onPaymentEnd()]", NativeGame.told("StatisticsManager.onP").toString());
		await(() -> errorMetricSent(StatisticsManager.BILLING_ERROR_GOOGLE) && errorMetricSent(StatisticsManager.PURCHASE_FAILED_ITEM_ZERO));
	}
}
