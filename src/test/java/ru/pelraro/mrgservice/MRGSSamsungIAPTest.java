/*
 * Drives the Samsung in-app purchase backend through MRGSBilling, resetting the IapHelper library
 * class for each test and registering one item and one subscription. setUp starts the server and
 * the service, then selects the "samsung" backend with "test" as its third argument. It also sets
 * user 7 and loads products, so every test begins with product info already received. The tests
 * cover availability depending on the installed store package, failed and unknown purchases, the
 * receipt check and consumption of a paid purchase, and a payment callback that arrives with no
 * purchase in flight.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import mrgsserver.MRGSServer;

@RunWith(RobolectricTestRunner.class)
public class MRGSSamsungIAPTest {
	private final BillingRecorder delegate = new BillingRecorder();
	private Activity activity;
	private MRGSBilling billing;

	@Before
	public void setUp() throws Exception {
		MRGSServer.start();
		MRGSServer.reset();
		IapHelper.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		IapHelper store = IapHelper.getInstance(activity);
		store.addProduct(new ProductVo("crystals_10", "Crystals", 1.99, "EUR", "item"));
		store.addProduct(new ProductVo("vip", "VIP", 9.99, "EUR", "subscription"));
		MRGService.service(activity, null, "1", "mrgs-secret");
		BillingRecorder.useBackend(activity, "samsung", "test");
		billing = MRGSBilling.instance();
		billing.setDelegate(delegate);
		MRGSUsers.instance().setUserId("7");
		billing.getProductsInfo(new ArrayList<>(Collections.singletonList("crystals_10")));
		// Only crystals_10 is requested, yet the callback lists vip as well. The expected line
		// therefore holds both registered products.
		assertEquals("products crystals_10=1.99 EUR vip=9.99 EUR", delegate.await("products"));
	}

	@Test
	public void availableWhenTheStoreIsInstalled() {
		assertEquals("samsung", billing.getBillingName());
		// Billing stays unavailable until the store's package is installed in the package manager
		// below.
		assertFalse(billing.isBillingAvailable(activity));
		PackageInfo store = new PackageInfo();
		store.packageName = "com.sec.android.app.samsungapps";
		shadowOf(activity.getPackageManager()).installPackage(store);
		assertTrue(billing.isBillingAvailable(activity));
	}

	@Test
	public void unpaidOrUnknownPurchaseFails() throws Exception {
		// With no paid answer scripted, the store reports the payment as not completed.
		billing.buyItem("crystals_10");
		String fail = delegate.await("fail");
		assertTrue(fail, fail.startsWith("fail crystals_10 Error Payment was not completed"));
		delegate.heard.clear();
		// An unknown id fails with null where the sku would be. Neither this failure nor the first
		// one reaches the server's receipt check.
		billing.buyItem("no_such_item");
		assertEquals("fail null [MRGS] Ошибка при покупке, purchase null", delegate.await("fail"));
		assertTrue(MRGSServer.requests("BankCheckReceipt").isEmpty());
	}

	@Test
	public void paidPurchaseIsCheckedAndConsumed() throws Exception {
		// From here on, the store answers payments as paid.
		BillingRecorder.storeAnswers(IapHelper.class, "paid", true);
		billing.buyItem("crystals_10");
		assertEquals("complete crystals_10 OK", delegate.await("complete"));
		MRGSServer.Request check = MRGSServer.requests("BankCheckReceipt").get(0);
		// The receipt check carries the sku in the sq query parameter, and the backend name and
		// the store's payment id in its JSON body.
		assertEquals("crystals_10", check.query.get("sq"));
		assertEquals("samsung", check.json().optString("billing"));
		assertEquals("PAY1", check.json().optString("transactionId"));
		// Nothing is left in the owned list, which shows the item was consumed after the server
		// accepted it.
		assertEquals(Collections.emptyList(), owned());
	}

	@Test
	public void paymentWithNoPurchaseInFlightIsFoundBySku() throws Exception {
		((MRGSSamsungIAP) billing).onPayment(new ErrorVo(0, ""), new PurchaseVo("crystals_10", "PAY9", "PUR9", null));
		assertEquals("complete crystals_10 OK", delegate.await("complete"));
		assertEquals("PUR9", MRGSServer.requests("BankCheckReceipt").get(0).json().optString("transactionReceipt"));
	}

	private ArrayList<String> owned() throws InterruptedException {
		final ArrayList<String> ids = new ArrayList<>();
		// getOwnedList answers through a listener. Adding "owned" to heard lets await block until
		// that listener has run.
		IapHelper.getInstance(activity).getOwnedList("all", new OnGetOwnedListListener() {
			@Override
			public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> result) {
				for (OwnedProductVo vo : result) {
					ids.add(vo.getItemId());
				}
				delegate.heard.add("owned");
			}
		});
		delegate.await("owned");
		return ids;
	}
}
