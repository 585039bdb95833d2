/*
 * Value types passed between the game and the billing backends. A products request holds sku and
 * type pairs, and the response either splits items into valid and invalid or carries an error. A
 * purchase request has an optional developer payload, and a purchase result holds either a
 * transaction or an error. Optional marks absent values in the public request and response types.
 * MRGSBankTransaction reduces a Google Play Purchase to an identifier plus its raw JSON.
 */
package ru.pelraro.mrgservice;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * Requests and results of the billing backends.
 */
public class MRGSBillingEntities {

	/**
	 * Products to load, each a sku with its type ("cons", "subs", ...).
	 */
	public static class MRGSBankProductsRequest {
		/**
		 * Keeps insertion order and allows duplicates; add checks neither the sku nor the type.
		 */
		private final List<MRGSPair<String, String>> items = new ArrayList<>();

		public void add(String sku, String type) {
			items.add(new MRGSPair<>(sku, type));
		}

		public boolean isEmpty() {
			return items.isEmpty();
		}

		/**
		 * Returns the live list itself, so a caller's changes show up in this request.
		 */
		public List<MRGSPair<String, String>> getItems() {
			return items;
		}
	}

	public static class MRGSBankProductsResponse {
		public final ArrayList<MRGSPurchaseItem> validItems;
		public final List<String> invalidItems;
		public final Optional<MRGSError> error;

		/**
		 * Error form: both item lists start empty. A null error becomes an empty Optional, so that
		 * response looks like an empty success.
		 */
		public MRGSBankProductsResponse(MRGSError error) {
			this.validItems = new ArrayList<>();
			this.invalidItems = new ArrayList<>();
			this.error = Optional.ofNullable(error);
		}

		/**
		 * Success form: the valid items are copied into a fresh ArrayList, so a list of any
		 * MRGSPurchaseItem subtype fits the field. The invalidItems list is kept exactly as the
		 * caller passed it.
		 */
		public MRGSBankProductsResponse(List<? extends MRGSPurchaseItem> validItems, List<String> invalidItems) {
			this.validItems = new ArrayList<>(validItems);
			this.invalidItems = invalidItems;
			this.error = Optional.empty();
		}
	}

	public static class MRGSBankPurchaseRequest {
		public final String productIdentifier;
		/**
		 * Always empty, since no constructor assigns it.
		 */
		public final Optional<String> oldSubscriptionIdentifier = Optional.empty();
		public final Optional<String> developerPayload;

		public MRGSBankPurchaseRequest(String productIdentifier) {
			this(productIdentifier, null);
		}

		public MRGSBankPurchaseRequest(String productIdentifier, String developerPayload) {
			this.productIdentifier = productIdentifier;
			// A null payload becomes an empty Optional, so hasDeveloperPayload is false after the
			// one-argument constructor.
			this.developerPayload = Optional.ofNullable(developerPayload);
		}

		public String getProductIdentifier() {
			return productIdentifier;
		}

		public boolean hasDeveloperPayload() {
			return developerPayload.isPresent();
		}

		public Optional<String> getDeveloperPayload() {
			return developerPayload;
		}
	}

	/**
	 * Outcome of a purchase: the item with either its transaction or its error.
	 */
	public static class MRGSBankPurchaseResult {
		private final MRGSPurchaseItem purchaseItem;
		private final MRGSError error;
		final MRGSBankTransaction transaction;
		final String developerPayload;

		/**
		 * Failure form: transaction stays null.
		 */
		public MRGSBankPurchaseResult(MRGSPurchaseItem purchaseItem, MRGSError error, String developerPayload) {
			this.purchaseItem = purchaseItem;
			this.error = error;
			this.transaction = null;
			this.developerPayload = developerPayload;
		}

		/**
		 * Success form: error stays null, so a null getError marks the success case.
		 */
		public MRGSBankPurchaseResult(MRGSPurchaseItem purchaseItem, MRGSBankTransaction transaction, String developerPayload) {
			this.purchaseItem = purchaseItem;
			this.error = null;
			this.transaction = transaction;
			this.developerPayload = developerPayload;
		}

		public MRGSPurchaseItem getPurchaseItem() {
			return purchaseItem;
		}

		public MRGSError getError() {
			return error;
		}
	}

	public static class MRGSBankTransaction {
		private String transactionIdentifier;
		String rawPurchaseResult;

		/**
		 * The order id identifies the transaction; a promo purchase has none, so its token does.
		 */
		public static MRGSBankTransaction fromGooglePurchase(Purchase purchase) {
			MRGSBankTransaction transaction = new MRGSBankTransaction();
			String orderId = purchase.getOrderId();
			transaction.setTransactionIdentifier(MRGSStringUtils.isEmpty(orderId) ? purchase.getPurchaseToken() : orderId);
			transaction.setRawPurchaseResult(purchase.getOriginalJson());
			return transaction;
		}

		public String getTransactionIdentifier() {
			return transactionIdentifier;
		}

		public void setTransactionIdentifier(String transactionIdentifier) {
			this.transactionIdentifier = transactionIdentifier;
		}

		public void setRawPurchaseResult(String rawPurchaseResult) {
			this.rawPurchaseResult = rawPurchaseResult;
		}
	}
}
