package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import mrgsserver.MRGSServer;

@RunWith(RobolectricTestRunner.class)
public class MRGSGoogleBillingTest {
	private final BillingRecorder delegate = new BillingRecorder();
	private MRGSBilling billing;

	@Before
	public void setUp() throws Exception {
		MRGSServer.start();
		MRGSServer.reset();
		PlayStoreStandIn.reset();
		PlayStoreStandIn.addProduct("gold_pack_1", "inapp", "Gold", 990000, "USD");
		PlayStoreStandIn.addProduct("gold_pack_2", "inapp", "More gold", 4990000, "USD");
		BillingRecorder.resetBackends();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MRGService.service(activity, null, "1", "mrgs-secret");
		MRGSBilling.init(activity, "google", null);
		billing = MRGSBilling.instance();
		billing.setDelegate(delegate);
		MRGSUsers.instance().setUserId("7");
	}

	private void loadProducts() throws InterruptedException {
		billing.getProductsInfo(new ArrayList<>(Arrays.asList("gold_pack_1", "gold_pack_2", "no_such_pack")));
		assertEquals("products gold_pack_1=0.99 USD gold_pack_2=4.99 USD", delegate.await("products"));
	}

	@Test
	public void availableOnceConnected() {
		assertEquals("google", billing.getBillingName());
		assertFalse(billing.isBillingAvailable(MRGService.getAppContext()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(billing.isBillingAvailable(MRGService.getAppContext()));
	}

	@Test
	public void unpaidPurchaseFailsWithTheStoreError() throws Exception {
		loadProducts();
		billing.buyItem("gold_pack_1");
		String fail = delegate.await("fail");
		assertTrue(fail, fail.startsWith("fail gold_pack_1 [Billing] "));
		assertTrue(MRGSServer.requests("BankCheckReceipt").isEmpty());
		assertTrue(MRGSServer.await("PayLog", 1).get(0).json().optString("error").startsWith("[Billing]"));
	}

	@Test
	public void purchaseRefusedBeforeTheStore() throws Exception {
		loadProducts();
		billing.buyItem("no_such_pack");
		assertEquals("fail no_such_pack [MRGS] Invalid SKU: no_such_pack", delegate.await("fail"));
		delegate.heard.clear();
		MRGSUsers.instance().logoutCurrentUser();
		billing.buyItem("gold_pack_2");
		String fail = delegate.await("fail");
		assertTrue(fail, fail.startsWith("fail gold_pack_2 [MRGS] BuyItem: current user is unknown"));
	}

	@Test
	public void paidPurchaseIsCheckedConsumedAndCanBeBoughtAgain() throws Exception {
		loadProducts();
		PlayStoreStandIn.setPayment(PlayStoreStandIn.PAID);
		billing.buyItem("gold_pack_1");
		assertEquals("complete gold_pack_1 OK", delegate.await("complete"));
		MRGSServer.Request check = MRGSServer.requests("BankCheckReceipt").get(0);
		assertEquals("gold_pack_1", check.query.get("sq"));
		assertEquals("google", check.json().optString("billing"));
		assertEquals("7", check.json().optString("userId"));

		delegate.heard.clear();
		billing.buyItem("gold_pack_1");
		assertEquals("complete gold_pack_1 OK", delegate.await("complete"));
		assertEquals(2, MRGSServer.requests("BankCheckReceipt").size());
	}

	@Test
	public void receiptRefusedByTheServerFails() throws Exception {
		loadProducts();
		PlayStoreStandIn.setPayment(PlayStoreStandIn.PAID);
		Function<MRGSServer.Request, MRGSServer.Answer> check = MRGSServer.ACTIONS.get("BankCheckReceipt");
		MRGSServer.ACTIONS.put("BankCheckReceipt", r -> MRGSServer.fail(400, "{\"error\":\"receipt is not valid\"}"));
		try {
			billing.buyItem("gold_pack_2");
			assertEquals("fail gold_pack_2 [MRGS] receipt is not valid", delegate.await("fail"));
		} finally {
			MRGSServer.ACTIONS.put("BankCheckReceipt", check);
		}
		assertTrue(delegate.heard.toString(), !delegate.heard.toString().contains("complete"));
	}

	@Test
	public void pendingPurchaseIsReportedAndNotChecked() throws Exception {
		loadProducts();
		PlayStoreStandIn.setPayment(PlayStoreStandIn.PENDING);
		billing.buyItem("gold_pack_2");
		assertEquals("pending gold_pack_2", delegate.await("pending"));
		List<MRGSServer.Request> checks = MRGSServer.requests("BankCheckReceipt");
		assertTrue(checks.isEmpty());
	}
}
