package ru.pelraro.mrgservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support for the billing tests: a delegate that records what it hears, and fresh backends.
 */
public class BillingRecorder implements MRGSBillingDelegate {
	final List<String> heard = new ArrayList<>();

	/** Starts a new backend, as MRGService does with its "billing" and "billingMode" settings, its context set first. */
	public static void useBackend(Context context, String billing, String mode) throws Exception {
		for (String[] f : new String[][]{{"MRGSBilling", "current"}, {"MRGSGoogleBillingV2", "self"}, {"MRGSSamsungIAP", "instance"}}) {
			Field field = Class.forName("ru.pelraro.mrgservice." + f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		MRGService.setAppContext(context);
		MRGSBilling.init(context, billing, mode);
	}

	/** Sets how the store stand-in ends a payment; the stand-ins answer unpaid unless a test says otherwise. */
	public static void storeAnswers(Class<?> store, String field, Object outcome) throws Exception {
		Field f = store.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, outcome);
	}

	/** Runs the UI thread until something starting with prefix was heard (5 s at most); returns it or null. */
	String await(String prefix) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String s : heard) {
				if (s.startsWith(prefix)) {
					return s;
				}
			}
			Thread.sleep(10);
		}
		return null;
	}

	@Override
	public void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> items) {
		StringBuilder b = new StringBuilder("products");
		for (MRGSPurchaseItem item : items) {
			b.append(' ').append(item.sku).append('=').append(item.price);
		}
		heard.add(b.toString());
	}

	@Override
	public void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem item, String answer) {
		heard.add("complete " + item.sku + " " + answer);
	}

	@Override
	public void purchaseFail(MRGSBilling billing, MRGSPurchaseItem item, String error) {
		heard.add("fail " + (item == null ? null : item.sku) + " " + error);
	}

	@Override
	public void purchaseIsPending(MRGSBilling billing, MRGSPurchaseItem item) {
		heard.add("pending " + item.sku);
	}
}
