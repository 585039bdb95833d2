/*
 * Drives the Google Play billing backend through MRGSBilling, using the local MRGSServer and a
 * scripted store. Each delegate callback is recorded as a text line in a BillingRecorder. setUp
 * starts and resets both the server and the store, registers two products, starts MRGService,
 * selects the "google" backend and sets user 7. Each test then calls loadProducts before buying,
 * because it blocks until the products callback has arrived. The tests cover a purchase refused
 * for lack of a user, a consumed item bought twice, and a receipt the server rejects.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.PlayStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;

import mrgsserver.MRGSServer;

/**
 * The Google Play backend's branches; its jobs run from the game's calls in StatisticsManagerBillingTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGSGoogleBillingTest {
	/**
	 * Records each callback as a line in its heard list. Tests clear heard between purchases so
	 * that a later await cannot match a line left by an earlier purchase.
	 */
	private final BillingRecorder delegate = new BillingRecorder();
	private MRGSBilling billing;

	@Before
	public void setUp() throws Exception {
		MRGSServer.start();
		MRGSServer.reset();
		PlayStoreStandIn.reset();
		PlayStoreStandIn.addProduct("gold_pack_1", "inapp", "Gold", 990000, "EUR");
		PlayStoreStandIn.addProduct("gold_pack_2", "inapp", "More gold", 4990000, "EUR");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MRGService.service(activity, null, "1", "mrgs-secret");
		BillingRecorder.useBackend(activity, "google", null);
		billing = MRGSBilling.instance();
		billing.setDelegate(delegate);
		MRGSUsers.instance().setUserId("7");
	}

	private void loadProducts() throws InterruptedException {
		// no_such_pack is requested along with the two real ids, but the expected line lists only
		// the registered products, so unknown ids are dropped. Prices are registered in
		// millionths: 990000 / 1000000 gives 0.99 and 4990000 gives 4.99.
		billing.getProductsInfo(new ArrayList<>(Arrays.asList("gold_pack_1", "gold_pack_2", "no_such_pack")));
		assertEquals("products gold_pack_1=0.99 EUR gold_pack_2=4.99 EUR", delegate.await("products"));
	}

	@Test
	public void purchaseWithoutUserIsRefused() throws Exception {
		loadProducts();
		// Logging out after the products have loaded means the failure can only come from the
		// missing user, not from missing product data.
		MRGSUsers.instance().logoutCurrentUser();
		billing.buyItem("gold_pack_2");
		String fail = delegate.await("fail");
		assertTrue(fail, fail.startsWith("fail gold_pack_2 [MRGS] BuyItem: current user is unknown"));
	}

	@Test
	public void consumedPurchaseCanBeBoughtAgain() throws Exception {
		loadProducts();
		// Every payment that follows is answered as PAID by the store.
		BillingRecorder.storeAnswers(PlayStoreStandIn.class, "payment", PlayStoreStandIn.PAID);
		billing.buyItem("gold_pack_1");
		assertEquals("complete gold_pack_1 OK", delegate.await("complete"));
		// Cleared so that the second await has to find a new complete line rather than the first
		// one.
		delegate.heard.clear();
		billing.buyItem("gold_pack_1");
		assertEquals("complete gold_pack_1 OK", delegate.await("complete"));
		// Two receipt checks show that the second purchase ran the whole path again instead of
		// being refused as already owned.
		assertEquals(2, MRGSServer.requests("BankCheckReceipt").size());
	}

	@Test
	public void receiptRefusedByTheServerFails() throws Exception {
		loadProducts();
		BillingRecorder.storeAnswers(PlayStoreStandIn.class, "payment", PlayStoreStandIn.PAID);
		// MRGSServer.ACTIONS is static, so the normal handler is saved here and put back in the
		// finally block; otherwise later tests would get the refusing handler.
		Function<MRGSServer.Request, MRGSServer.Answer> check = MRGSServer.ACTIONS.get("BankCheckReceipt");
		MRGSServer.ACTIONS.put("BankCheckReceipt", r -> MRGSServer.fail(400, "{\"error\":\"receipt is not valid\"}"));
		try {
			billing.buyItem("gold_pack_2");
			assertEquals("fail gold_pack_2 [MRGS] receipt is not valid", delegate.await("fail"));
		} finally {
			MRGSServer.ACTIONS.put("BankCheckReceipt", check);
		}
		// Checked after the handler is restored: a refused receipt must produce a fail line and
		// never a complete line.
		assertFalse(delegate.heard.toString(), delegate.heard.toString().contains("complete"));
	}
}
