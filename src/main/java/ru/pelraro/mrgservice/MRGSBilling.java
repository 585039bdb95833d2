package ru.pelraro.mrgservice;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;

import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankProductsRequest;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankPurchaseRequest;

/**
 * The game's billing: one backend, Google Play or Samsung IAP, chosen and set up when the service
 * starts. Receipt-check answers come back from MRGSTransferManager through requestSuccess and
 * requestFail.
 */
public abstract class MRGSBilling {
	/**
	 * Products asked for by id alone are consumables, so the game can buy them again.
	 */
	static final String DEFAULT_PRODUCT_TYPE = "cons";

	private static MRGSBilling current;

	/**
	 * The backend chosen by init, Google Play when none was chosen.
	 */
	public static synchronized MRGSBilling instance() {
		if (current == null) {
			current = MRGSGoogleBillingV2.instance();
		}
		return current;
	}

	/**
	 * Picks the backend by its billing name ("google" or "samsung") and sets it up once. For Samsung,
	 * mode "test" selects the store's test mode. MRGService passes its config's "billing" and "billingMode".
	 */
	static synchronized void init(Context context, String billing, String mode) {
		if (MRGSSamsungIAP.NAME.equals(billing)) {
			if (current != MRGSSamsungIAP.instance()) {
				MRGSSamsungIAP.instance().init(context, mode == null ? "" : mode);
				current = MRGSSamsungIAP.instance();
			}
		} else if (current != MRGSGoogleBillingV2.instance()) {
			MRGSGoogleBillingV2.instance().init(context);
			current = MRGSGoogleBillingV2.instance();
		}
	}

	/**
	 * Loads the products named by id, each as a consumable.
	 */
	public void getProductsInfo(ArrayList<String> productIds) {
		ArrayList<Pair<String, String>> productsInfo = new ArrayList<>(productIds.size());
		for (String productId : productIds) {
			productsInfo.add(new Pair<>(productId, DEFAULT_PRODUCT_TYPE));
		}
		getProductsInfoWithTypes(productsInfo);
	}

	public void onResume() {
	}

	public abstract String getBillingName();

	public abstract void autoRestoreTransactions(boolean autoRestore);

	public abstract void redeemPromoCode(String code);

	public abstract boolean isBillingAvailable(Context context);

	public abstract void buyItem(String sku);

	public abstract void buyItem(String sku, String second);

	public abstract void buyItem(String sku, String second, String developerPayload);

	public abstract void buyItem(MRGSPurchaseItem item);

	public abstract void buyItem(MRGSBankPurchaseRequest purchaseRequest);

	public abstract void changeItem(String first, String second, String third);

	public abstract void changeItem(String first, String second, String third, String developerPayload);

	public abstract void changeItem(MRGSPurchaseItem first, MRGSPurchaseItem second);

	public abstract void restoreTransaction();

	public abstract void setDelegate(MRGSBillingDelegate delegate);

	public abstract void setDelegateEx(MRGSBillingDelegateEx delegateEx);

	public abstract void getProductsInfoWithTypes(ArrayList<Pair<String, String>> productsInfo);

	public abstract void getProductsInfoFromPurchaseInfo(ArrayList<MRGSPurchaseItem> products);

	public abstract void requestProductsInfoWithRequest(MRGSBankProductsRequest productsRequest);

	public abstract void onPause();

	public abstract MRGSPurchaseItem getProductInfo(String sku);

	/**
	 * The server refused the receipt check of request (the sku) or could not be reached.
	 */
	abstract void requestFail(int errorCode, String errorText, String request, MRGSMap params);

	/**
	 * The server accepted the receipt check of request (the sku); params is the request as sent.
	 */
	abstract void requestSuccess(String answer, String request, MRGSMap params);
}
