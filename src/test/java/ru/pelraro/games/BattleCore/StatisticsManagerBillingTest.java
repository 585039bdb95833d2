/*
 * Drives StatisticsManager's billing on the Google Play backend, with a two-product catalogue in
 * PlayStoreStandIn and payment answers stored through BillingRecorder. Each test checks some of:
 * native calls, MRGS server requests (error metrics, receipt checks), PurchaseCompleteMessage
 * deliveries through SharedMessageDispatcher and Facebook purchase events. setUp resets the
 * servers and store, picks the backend, builds the activity, registers the receiver and sets MRGS
 * user "7". tearDown removes the receiver and clears the store again so later tests do not see
 * them.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;
import com.facebook.appevents.AppEventsLogger;

import org.cocos2dx.lib.NativeGame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import mrgsserver.MRGSServer;
import ru.pelraro.games.BattleCore.messages.IMessage;
import ru.pelraro.games.BattleCore.messages.IMessageReceiver;
import ru.pelraro.games.BattleCore.messages.PurchaseCompleteMessage;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.mrgservice.BillingRecorder;
import ru.pelraro.mrgservice.MRGSMyComSupportActivity;
import ru.pelraro.mrgservice.MRGSPurchaseItem;
import ru.pelraro.mrgservice.MRGSUsers;

/**
 * The game's billing jobs, from its calls into StatisticsManager to what the game is told, on the Google Play backend.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerBillingTest {
	/**
	 * Skus of the PurchaseCompleteMessages the receiver got, in delivery order.
	 */
	private final List<String> bought = new ArrayList<>();
	private ActivityController<BattleCoreActivity> game;
	private final IMessageReceiver receiver = new IMessageReceiver() {
		@Override
		public boolean handleMessage(IMessage message) {
			if (message instanceof PurchaseCompleteMessage) {
				bought.add(((PurchaseCompleteMessage) message).getItem().sku);
			}
			return false;
		}
	};

	@Before
	public void setUp() throws Exception {
		MRGSServer.start();
		MRGSServer.reset();
		NativeGame.reset();
		PlayStoreStandIn.reset();
		// Prices are in micros: 990000 becomes "0.99 EUR" and 4990000 becomes "4.99 EUR" in what
		// the game is told.
		PlayStoreStandIn.addProduct("gold_pack_1", "inapp", "Gold", 990000, "EUR");
		PlayStoreStandIn.addProduct("gold_pack_2", "inapp", "More gold", 4990000, "EUR");
		BillingRecorder.useBackend(RuntimeEnvironment.getApplication(), "google", null);
		game = Robolectric.buildActivity(BattleCoreActivity.class).setup();
		SharedMessageDispatcher.getInstance().addReceiver(receiver);
		// User "7" is the userId the receipt check must carry.
		MRGSUsers.instance().setUserId("7");
	}

	@After
	public void tearDown() {
		SharedMessageDispatcher.getInstance().removeReceiver(receiver);
		PlayStoreStandIn.reset();
	}

	/** Runs the UI thread until the game was told something starting with prefix (5 s at most). */
	private static List<String> told(String prefix) throws InterruptedException {
		// Up to 500 rounds of an idle and a 10 ms sleep; the matches are returned even when empty,
		// so the caller's assertion shows what was told.
		for (int i = 0; i < 500 && NativeGame.told(prefix).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return NativeGame.told(prefix);
	}

	/** The objectId of the game-error metric (204) the server received, or -1. */
	private static int gameErrorMetric() throws InterruptedException {
		// Polls the Metrics requests for metricId 204 for about 5 s; optInt gives 0 when objectId
		// is missing and -1 comes back if no such metric arrives.
		for (int i = 0; i < 500; i++) {
			for (MRGSServer.Request metric : MRGSServer.requests("Metrics")) {
				if (metric.json().optInt("metricId") == 204) {
					return metric.json().optInt("objectId");
				}
			}
			Thread.sleep(10);
		}
		return -1;
	}

	/** Opens the support page over the game and closes it again, as Android runs the two activities. */
	private void openAndCloseSupport() {
		StatisticsManager.openSupport();
		// The support page is built from the intent the game just started, as Android would launch
		// it.
		ActivityController<MRGSMyComSupportActivity> page = Robolectric.buildActivity(MRGSMyComSupportActivity.class,
				shadowOf(game.get()).getNextStartedActivity()).setup();
		// The calls keep Android's order for two activities: the game pauses and stops under the
		// page, then the page finishes and pauses before the game restarts and resumes, and only
		// then is the page stopped and destroyed.
		game.pause().stop();
		page.get().finish();
		page.pause();
		game.restart().resume();
		page.stop().destroy();
	}

	private static void loadProducts() throws InterruptedException {
		StatisticsManager.getProductsInfo("gold_pack_1;gold_pack_2");
		// updateProducts gets sku;price pairs joined by ";" in the order asked for.
		assertEquals("[StatisticsManager.updateProducts(gold_pack_1;0.99 EUR;gold_pack_2;4.99 EUR)]",
				told("StatisticsManager.updateProducts").toString());
	}

	@Test
	public void productsReachTheGame() throws Exception {
		loadProducts();
	}

	@Test
	public void billingIsAvailableOnceConnected() throws Exception {
		// A new backend connection is not ready until the main looper has run, so billing reads
		// false before the idle and true after it.
		BillingRecorder.useBackend(RuntimeEnvironment.getApplication(), "google", null);
		assertFalse(StatisticsManager.isBillingAvailable());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(StatisticsManager.isBillingAvailable());
	}

	@Test
	public void unpaidPurchaseEndsThePayment() throws Exception {
		loadProducts();
		// No payment answer is stored here, unlike the paid and pending tests, and the purchase
		// fails.
		StatisticsManager.buy("gold_pack_1");
		told("StatisticsManager.onPurchaseFail");
		// The "onP" prefix matches both calls, so their order is checked as well: the payment ends
		// before the failure is reported.
		assertEquals("[StatisticsManager.onPaymentEnd(), StatisticsManager.onPurchaseFail(gold_pack_1)]",
				NativeGame.told("StatisticsManager.onP").toString());
		assertEquals(StatisticsManager.BILLING_ERROR_GOOGLE, gameErrorMetric());
		// A failed purchase sends no receipt for checking.
		assertTrue(MRGSServer.requests("BankCheckReceipt").isEmpty());
	}

	@Test
	public void unknownSkuFailsWithItsMrgsError() throws Exception {
		loadProducts();
		// gold_pack_3 is not in the catalogue; the game hears only onPurchaseFail, with no
		// onPaymentEnd, and the MRGS error code is sent as the metric.
		StatisticsManager.buy("gold_pack_3");
		assertEquals("[StatisticsManager.onPurchaseFail(gold_pack_3)]", told("StatisticsManager.onPurchaseFail").toString());
		assertEquals(StatisticsManager.BILLING_ERROR_MRGS, gameErrorMetric());
	}

	@Test
	public void paidPurchaseIsCheckedAndCompletes() throws Exception {
		loadProducts();
		openAndCloseSupport();
		System.gc();
		// The stored PAID answer makes the payment step succeed.
		BillingRecorder.storeAnswers(PlayStoreStandIn.class, "payment", PlayStoreStandIn.PAID);
		StatisticsManager.buy("gold_pack_2");
		assertEquals(1, told("StatisticsManager.setFastExchange").size());
		assertEquals("[gold_pack_2]", bought.toString());
		// The Facebook purchase event carries the product's 4.99 price and its EUR currency.
		assertTrue(AppEventsLogger.LOGGED.toString(), AppEventsLogger.LOGGED.contains("fb_mobile_purchase 4.99 {fb_currency=EUR}"));
		MRGSServer.Request check = MRGSServer.requests("BankCheckReceipt").get(0);
		// The receipt check names the sku in its "sq" query, the "google" billing and user "7" in
		// its body.
		assertEquals("gold_pack_2", check.query.get("sq"));
		assertEquals("google", check.json().optString("billing"));
		assertEquals("7", check.json().optString("userId"));
		// A completed purchase tells native code neither onPaymentEnd nor onPurchaseFail.
		assertTrue(NativeGame.told("StatisticsManager.onP").isEmpty());
	}

	/** The billing answers on the UI thread; the game hears of a purchase on its GL thread, queued behind the answer. */
	@Test
	public void completedPurchaseReachesTheGameOnItsGlThread() {
		new StatisticsManager().purchaseComplete(null, new MRGSPurchaseItem("gold_pack_2"), "OK");
		// Nothing reaches native code until the looper runs; one idle then brings both
		// setFastExchange and the Facebook tracking call.
		assertTrue(NativeGame.told("StatisticsManager.setFastExchange").isEmpty());
		assertTrue(NativeGame.told("FBTrackingModule").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, NativeGame.told("StatisticsManager.setFastExchange").size());
		assertFalse(NativeGame.told("FBTrackingModule").isEmpty());
	}

	@Test
	public void pendingPurchaseIsOnlyLogged() throws Exception {
		loadProducts();
		BillingRecorder.storeAnswers(PlayStoreStandIn.class, "payment", PlayStoreStandIn.PENDING);
		StatisticsManager.buy("gold_pack_1");
		String logged = "";
		// Each round rebuilds the text from all log items for the tag and stops once the pending
		// message appears, after about 5 s at most.
		for (int i = 0; i < 500 && !logged.contains("purchaseIsPending gold_pack_1"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			logged = "";
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticsManager")) {
				logged += item.msg;
			}
		}
		assertTrue(logged, logged.contains("purchaseIsPending gold_pack_1"));
		// A pending purchase neither tells native code of payment end or failure nor sends a
		// receipt check.
		assertTrue(NativeGame.told("StatisticsManager.onP").isEmpty());
		assertTrue(MRGSServer.requests("BankCheckReceipt").isEmpty());
	}
}
