/*
 * Wraps the Play Billing client as a singleton billing backend. It loads product details into a
 * SKU-keyed catalogue, launches purchase and subscription-change flows, and turns the client's
 * purchase updates into delegate callbacks. Calls that need a live connection go through
 * executeServiceRequest: they run on the UI thread when connected, or wait in a queue that is
 * drained when setup finishes. A completed purchase is queued for a receipt check unless its
 * transaction was already recorded; requestSuccess then consumes or acknowledges it before the
 * success delegate fires. Per-SKU developer payloads and the purchasing user id are kept in an
 * encoded file. A restore counts owned purchases down as their callbacks fire.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankProductsRequest;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankProductsResponse;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankPurchaseRequest;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankPurchaseResult;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankTransaction;
import ru.pelraro.mrgservice.utils.MRGSCollections;
import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * The billing client also reports purchase results back to this class through onPurchasesUpdated,
 * because init registers this instance as the client's listener.
 */
public class MRGSGoogleBillingV2 extends MRGSBilling implements PurchasesUpdatedListener {
	/**
	 * Returned by getBillingName; it is package-visible and not final, so other code in the
	 * package can reassign it.
	 */
	static String NAME = "google";

	/**
	 * Records which transaction ids have already been handled for which user id. purchaseComplete
	 * checks it, and requestSuccess saves to it only for non-consumable items.
	 */
	private MRGSBillingTransactions transactions;
	/**
	 * Catalogue of loaded products keyed by SKU. Every purchase, change, consume and acknowledge
	 * looks items up here, so products must be loaded before buying. It is written from
	 * product-load callbacks and read from background runnables.
	 */
	private final Map<String, MRGSGooglePurchaseItem> products = new ConcurrentHashMap<>();

	private boolean autoRestoreTransactions;
	/**
	 * It is set on a background thread by restoreTransaction and read and cleared on the UI thread
	 * by the delegate callbacks.
	 */
	private volatile boolean restoringState;

	/**
	 * Maps SKU to a JSON string holding userId and developerPayload. It is loaded in init and
	 * rewritten to disk on every putDeveloperPayload.
	 */
	private MRGSMap developerPayload;

	private BillingClient billingClient;
	/**
	 * connected becomes true only when setup finishes with OK. connecting prevents a second
	 * startConnection while one is still in flight.
	 */
	private boolean connected;
	private boolean connecting;

	/**
	 * Runnables that arrived while billing was unavailable; proceedRequestQueue posts them once
	 * setup finishes.
	 */
	private ConcurrentLinkedQueue<Runnable> googleRequestQueue = new ConcurrentLinkedQueue<>();
	/**
	 * Purchases found by the current restore. Each success, pending or failure callback polls one
	 * entry, and the restore completes when the list empties.
	 */
	private LinkedList<Purchase> purchasesToBeRestored = new LinkedList<>();

	private Optional<MRGSBillingDelegate> delegate = Optional.empty();
	private Optional<MRGSBillingDelegateEx> delegateEx = Optional.empty();

	/**
	 * Stored by requestProductsInfoWithRequest before the empty check, so it holds the latest
	 * request even when that request was rejected.
	 */
	private Optional<MRGSBankProductsRequest> currentProductsRequest = Optional.empty();

	/**
	 * The most recently started purchase. requestFail(int, ...) and proceedPurchasesError fall
	 * back to its SKU when no other SKU is given.
	 */
	private Optional<MRGSBankPurchaseRequest> currentPurchaseRequest = Optional.empty();
	/**
	 * Only one result is held at a time. purchaseComplete overwrites it for each purchase, and
	 * callPurchaseSuccessfullDelegate reports whichever one is current.
	 */
	private Optional<MRGSBankPurchaseResult> currentPurchaseResult = Optional.empty();

	private static final int HANDLER_TYPE_LOAD_PRODUCTS = 1000;
	private static final int HANDLER_TYPE_PURCHASE_PENDING = 1001;
	private static final int HANDLER_TYPE_PURCHASE_COMPLETE = 1002;
	private static final int HANDLER_TYPE_PURCHASE_FAIL = 1003;

	private static MRGSGoogleBillingV2 self;

	/**
	 * Creates the singleton on first call; synchronization makes concurrent first callers get the
	 * same instance. init must run before any billing call, since billingClient stays null until
	 * then.
	 */
	public static synchronized MRGSGoogleBillingV2 instance() {
		if (self == null) {
			self = new MRGSGoogleBillingV2();
		}
		return self;
	}

	/**
	 * Builds the client with pending purchases enabled and this object as the listener. It
	 * restores the payload map, falling back to an empty map when the file is missing or cannot be
	 * decoded, and then starts connecting.
	 */
	void init(Context context) {
		MRGSLog.v("MRGSGoogleBillingV2 init");
		billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
		Optional<MRGSMap> newDeveloperPayload = loadSkuDeveloperPayload();
		developerPayload = newDeveloperPayload.isPresent() ? newDeveloperPayload.get() : new MRGSMap();
		transactions = new MRGSBillingTransactions();

		connectToService();
	}

	/**
	 * Does nothing while already connected or mid-connection, so repeated calls from onResume and
	 * executeServiceRequest are harmless.
	 */
	private void connectToService() {
		MRGSLog.d("MRGSGoogleBilling connectToService: connected=" + connected + " connecting=" + connecting);
		if (!connected && !connecting) {
			connecting = true;
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingServiceDisconnected() {
					MRGSLog.d("MRGSGoogleBilling onBillingServiceDisconnected");
					// Clearing both flags lets the next executeServiceRequest or onResume start a
					// fresh connection.
					connecting = false;
					connected = false;
				}

				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					connecting = false;
					// Any response code other than OK leaves connected false, so
					// isBillingAvailable stays false and later requests are queued again.
					connected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
					if (!connected) {
						MRGSLog.vp("MRGSGoogleBilling can not connect to billing service " + billingResult.getDebugMessage());
					}
					// The queue is drained even when setup failed. Queued requests then still run
					// and receive whatever result the client gives them.
					proceedRequestQueue();
				}
			});
		}
	}

	@Override
	public String getBillingName() {
		return NAME;
	}

	/**
	 * Fixed file name inside the pasteboard directory; saveSkuDeveloperPayload and
	 * loadSkuDeveloperPayload both use it.
	 */
	public String getPayloadPath() {
		return MRGSFileManager.getPastboardPath() + "developerPayload.dat";
	}

	@Override
	public void autoRestoreTransactions(boolean autoRestore) {
		MRGSLog.v("autoRestoreTransactions is " + (autoRestore ? "enabled" : "disabled"));
		autoRestoreTransactions = autoRestore;
	}

	@Override
	public void redeemPromoCode(String code) {
		Activity activiy = MRGService.instance().getCurrentActivity();
		// The code is appended to the redeem URL as given. Nothing is launched when there is no
		// current activity.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/redeem?code=" + code));
		if (activiy != null) {
			activiy.startActivity(intent);
		}
	}


	@Override
	public boolean isBillingAvailable(Context context) {
		MRGSLog.function();
		// The context argument is ignored; availability depends only on the connection flag and
		// client readiness.
		return isBillingAvailable();
	}

	@Override
	public void buyItem(String sku) {
		MRGSLog.function();

		// A null SKU is reported through the failure delegates with error code 3 and an empty
		// purchase item, and no billing call is made.
		if (sku == null) {
			requestFail(MRGSBillingError.MRGSBillingError(
					3, "Sku can not be null"),
					new MRGSPurchaseItem(), false);
			return;
		}

		buyItemInternal(new MRGSBankPurchaseRequest(sku));
	}


	@Override
	public void buyItem(String sku, String request_id) {
		MRGSLog.function();
		if (sku == null) {
			requestFail(MRGSBillingError.MRGSBillingError(
					3, "Sku can not be null"),
					new MRGSPurchaseItem(), false);
			return;
		}
		// After its own null check, this overload passes only the SKU on to the single-argument
		// overload.
		buyItem(sku);
	}

	@Override
	public void buyItem(String sku, String request_id, String developerPayload) {
		MRGSLog.function();
		if (sku == null) {
			requestFail(MRGSBillingError.MRGSBillingError(
					3, "Sku can not be null"),
					new MRGSPurchaseItem(), false);
			return;
		}

		// The payload is carried in the request, and buyItemInternal saves it under the SKU before
		// launching.
		buyItemInternal(new MRGSBankPurchaseRequest(sku, developerPayload));
	}

	@Override
	public void buyItem(MRGSPurchaseItem item) {
		MRGSLog.function();
		if (item == null) {
			requestFail(MRGSBillingError.MRGSBillingError(
					3, "MRGSPurchaseItem can not be null"),
					new MRGSPurchaseItem(), false);
			return;
		}

		// The SKU and developer payload are taken from the given item to build the purchase
		// request.
		buyItemInternal(new MRGSBankPurchaseRequest(item.getSku(), item.getDeveloperPayload()));
	}

	@Override
	public void buyItem(final MRGSBankPurchaseRequest purchaseRequest) {
		if (purchaseRequest == null) {
			requestFail(MRGSBillingError.MRGSBillingError(
					3, "MRGSBankPurchaseRequest can not be null"),
					new MRGSPurchaseItem(), false);
			return;
		}

		// When the request names an old subscription, it goes to the change flow instead of a
		// plain purchase.
		if (purchaseRequest.oldSubscriptionIdentifier.isPresent() ) {
			changeItem(purchaseRequest.productIdentifier, purchaseRequest.oldSubscriptionIdentifier.get(), purchaseRequest.developerPayload.orElse(""));
		} else {
			buyItemInternal(purchaseRequest);
		}
	}

	/**
	 * Order matters here. The request is stored first, then the SKU must exist in the catalogue,
	 * then an activity and a known user are required, the payload is saved, and the launch is
	 * deferred until billing is connected. Only an immediate launch error is handled here; the
	 * real outcome arrives later through onPurchasesUpdated.
	 */
	private void buyItemInternal(final MRGSBankPurchaseRequest purchaseRequest) {
		MRGSLog.function();

		MRGSIntegrationCheck.getInstance().setBankBuyProductCalled();

		// It is stored before any check, so failures reported through requestFail(int, ...) can
		// still resolve this SKU.
		currentPurchaseRequest = Optional.of(purchaseRequest);

		final Activity activity = MRGService.instance().getCurrentActivity();
		Optional<MRGSGooglePurchaseItem> item = getProductInfoInternal(purchaseRequest.productIdentifier);
		if (!item.isPresent()) {
			// An unknown SKU usually means products were not loaded first; the failure carries a
			// placeholder item built from the requested id.
			requestFail(MRGSBillingError.MRGSBillingError(3, "Invalid SKU: " + purchaseRequest.productIdentifier), new MRGSPurchaseItem(purchaseRequest.productIdentifier), false);
			return;
		}

		final MRGSGooglePurchaseItem purchaseItem = item.get();
		if (activity == null) {
			requestFail(MRGSBillingError.MRGSBillingError(
					1, "[MRGS] BuyItem: activity is null"),
					purchaseItem, false);
			return;
		}

		if (!MRGSUsers.instance().getCurrentUserIdOptional().isPresent()) {
			requestFail(MRGSBillingError.MRGSBillingError(2, "[MRGS] BuyItem: current user is unknown! Payment is not available!"), purchaseItem, false);
			return;
		}

		//Сохраняем developerPayload, если он есть
		if (purchaseRequest.hasDeveloperPayload()) {
			putDeveloperPayload(purchaseRequest.getProductIdentifier(), purchaseRequest.getDeveloperPayload().get());
		}

		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				MRGSMetrics.addMetric(-2, 1, 2, 2);
				BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(purchaseItem.getSkuDetails()).build();
				BillingResult result = billingClient.launchBillingFlow(activity, params);
				// OK only means the purchase screen opened. A non-OK code is turned into a Google
				// billing error and reported as a failed purchase.
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					MRGSError error = MRGSBillingError.GoogleBillingError(result.getResponseCode(), result.getDebugMessage());
					requestFail(error, purchaseItem, false);
				}
			}
		});
	}

	/**
	 * Both SKUs must be in the catalogue. Otherwise the call fails with code 3, even though the
	 * message speaks of null.
	 */
	@Override
	public void changeItem(final String newSku, final String oldSku, final String request_id) {
		MRGSLog.function();

		Optional<MRGSGooglePurchaseItem> newItem = getProductInfoInternal(newSku);
		Optional<MRGSGooglePurchaseItem> oldItem = getProductInfoInternal(oldSku);

        if (!newItem.isPresent() || !oldItem.isPresent()) {
			requestFail(MRGSBillingError.MRGSBillingError(3, "Sku can not be null"), new MRGSPurchaseItem(), false);
			return;
		}

		MRGSGooglePurchaseItem newPurchase = newItem.get();
		MRGSGooglePurchaseItem oldPurchase = oldItem.get();

		// These setters write to the shared catalogue entries themselves, not to copies.
		newPurchase.setSku(newSku);
		oldPurchase.setSku(oldSku);

		changeItemInternal(newPurchase, oldPurchase);
	}

	@Override
	public void changeItem(final String newSku, final String oldSku, final String request_id, final String developerPayload) {
		MRGSLog.function();

		Optional<MRGSGooglePurchaseItem> newItem = getProductInfoInternal(newSku);
		Optional<MRGSGooglePurchaseItem> oldItem = getProductInfoInternal(oldSku);

		if (!newItem.isPresent() || !oldItem.isPresent()) {
			requestFail(MRGSBillingError.MRGSBillingError(3, "Sku can not be null"), new MRGSPurchaseItem(), false);
			return;
		}

		MRGSGooglePurchaseItem newPurchase = newItem.get();
		MRGSGooglePurchaseItem oldPurchase = oldItem.get();

		// The payload is written into the catalogue entry itself, so it stays attached to that SKU
		// for later calls that read the entry.
		newPurchase.setDeveloperPayload(developerPayload);

		changeItemInternal(newPurchase, oldPurchase);
	}

	@Override
	public void changeItem(MRGSPurchaseItem newItem, MRGSPurchaseItem oldItem) {
		MRGSLog.function();

		Optional<MRGSGooglePurchaseItem> newPurchase = getProductInfoInternal(newItem);
		Optional<MRGSGooglePurchaseItem> oldPurchase = getProductInfoInternal(oldItem);

		if (!newPurchase.isPresent() || !oldPurchase.isPresent()) {
			requestFail(MRGSBillingError.MRGSBillingError(3, "Sku can not be null"), new MRGSPurchaseItem(), false);
			return;
		}

		changeItemInternal(newPurchase.get(), oldPurchase.get());
	}

	/**
	 * Mirrors buyItemInternal, but builds its own request from the new item and launches the flow
	 * with the old SKU set, so billing treats it as a subscription replacement.
	 */
	private void changeItemInternal(final MRGSGooglePurchaseItem newPurchase, final MRGSGooglePurchaseItem oldPurchase) {
		final Activity activity = MRGService.instance().getCurrentActivity();
		if (activity == null) {
			requestFail(MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: activity is null"),
					newPurchase, false);
			return;
		}

		//Т.к. мы вырезаем взаимодействие с сервисом MRGservice создаем вручную запрос покупки
		currentPurchaseRequest = Optional.of(new MRGSBankPurchaseRequest(newPurchase.getSku(), newPurchase.getDeveloperPayload()));
		//Проверяем, что у нас есть инфа о пользователе и сохраняем developerPayload, если он есть.
		if (!MRGSUsers.instance().getCurrentUserIdOptional().isPresent()) {
			requestFail(MRGSBillingError.MRGSBillingError(2, "[MRGS] BuyItem: current user is unknown! Payment is not available!"), newPurchase, false);
			return;
		}

		//Сохраняем developerPayload, если он есть
		putDeveloperPayload(newPurchase.getSku(), newPurchase.getDeveloperPayload());


		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				BillingFlowParams params = BillingFlowParams.newBuilder()
						.setSkuDetails(newPurchase.getSkuDetails())
						.setOldSku(oldPurchase.getSku())
						.build();
				BillingResult result = billingClient.launchBillingFlow(activity, params);
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					// A disconnected response clears the flag, so the next executeServiceRequest
					// queues its work and reconnects instead of calling a dead client.
					if (result.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
						connected = false;
					}
					MRGSError error = MRGSBillingError.GoogleBillingError(result.getResponseCode(), result.getDebugMessage());
					requestFail(error, newPurchase, false);
				}
			}
		});
	}


	@Override
	public void restoreTransaction() {
		MRGSLog.function();

		MRGSIntegrationCheck.getInstance().setBankRestoreProductsCalled();
		if (products.size() > 0) {
			executeServiceRequest(new Runnable() {
				@Override
				public void run() {
					if (!restoringState) {
						MRGSThreadUtil.invokeInBackground(new Runnable() {
							@Override
							public void run() {
								restoringState = true;
								purchasesToBeRestored.clear();
								// Both product types are queried. A failure for one type is only
								// logged, and purchases of the other type are still collected.
								for (String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
									Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
									if (result.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
										purchasesToBeRestored.addAll(result.getPurchasesList());
									} else {
										MRGSLog.v("restoreTransaction: " + result.getBillingResult().getDebugMessage());
									}
								}

								// With nothing owned there are no callbacks to count down, so the
								// restore ends here and completion is reported at once.
								if (purchasesToBeRestored.isEmpty()) {
									MRGSLog.v("restoreTransaction list is empty");
									restoringState = false;
									callTransactionRestoreComplete();
								} else {
									// Each purchase goes through the normal state dispatch. The
									// success, pending and failure callbacks each poll one entry,
									// so completion fires after the last of them.
									for (Purchase pr : purchasesToBeRestored) {
										proceedPurchase(pr);
									}
								}
							}
						});

					}
				}

			});
		} else {
			MRGSLog.v("restoreTransaction called but products list is empty");
		}
	}


	@Override
	public void setDelegate(MRGSBillingDelegate newDelegate) {
		MRGSLog.function();
		// Passing null clears the delegate, and later callbacks then skip it.
		delegate = Optional.ofNullable(newDelegate);
	}

	@Override
	public void setDelegateEx(MRGSBillingDelegateEx delegateEx) {
		this.delegateEx = Optional.ofNullable(delegateEx);
	}

	@Override
	public void getProductsInfoWithTypes(ArrayList<Pair<String, String>> productsInfo) {
		MRGSLog.function();
		MRGSIntegrationCheck.getInstance().setBankLoadProductsCalled();
		MRGSBankProductsRequest request = new MRGSBankProductsRequest();
		for (Pair<String, String> pair : productsInfo) {
			request.add(pair.first, pair.second);
		}
		requestProductsInfoWithRequest(request);
	}

	@Override
	public void getProductsInfoFromPurchaseInfo(ArrayList<MRGSPurchaseItem> products) {
		MRGSLog.function();
		// A null or empty list is answered through the products-loaded delegates with a code 3
		// error, not through the purchase failure path.
		if (products == null || products.isEmpty()) {
			MRGSBankProductsResponse resp = new MRGSBankProductsResponse(
					MRGSBillingError.MRGSBillingError(3,
							"getProductsInfoFromPurchaseInfo with empty products"));
			callLoadProductsFinishedDelegate(resp);
			return;
		}

		ArrayList<Pair<String, String>> productsInfo = new ArrayList<>(products.size());
		for (MRGSPurchaseItem product : products) {
			// The SKU and type are copied from each item; any other item data is not part of the
			// product request.
			productsInfo.add(new Pair<String, String>(product.getSku(), product.getType()));
		}

		getProductsInfoWithTypes(productsInfo);
	}

	@Override
	public void requestProductsInfoWithRequest(final MRGSBankProductsRequest productsRequest) {
		MRGSLog.function();

		currentProductsRequest = Optional.of(productsRequest);

		// An empty request is reported as a code 3 error response without contacting billing.
		if (productsRequest.isEmpty()) {
			MRGSBankProductsResponse resp = new MRGSBankProductsResponse(
					MRGSBillingError.MRGSBillingError(3,
							"productsRequest with empty products"));
			callLoadProductsFinishedDelegate(resp);
			return;
		}

		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				//Collect sku details from billing
				SkuDetailsCollector collector = new SkuDetailsCollector(productsRequest, billingClient, new SkuDetailsCollector.MRGSSkuDetailsListener() {
					@Override
					public void onSkuDetailsError(MRGSError error) {

						// Wraps the error in a products response so the delegates receive it the
						// same way as a normal result.
						MRGSBankProductsResponse resp = new MRGSBankProductsResponse(error);
						callLoadProductsFinishedDelegate(resp);
					}

					public void onSkuDetailsResponse(List<MRGSGooglePurchaseItem> validProducts) {
						//Add products to products list. needed for consume or aknowledge purchase
						for (MRGSGooglePurchaseItem item : validProducts) {
							addProductInfo(item);
						}

						// Invalid SKUs are those requested but missing from the details. For
						// example, a request for a, b and c with details returned for a and c
						// gives valid [a, c] and invalid [b].
						LinkedList<String> invalidProducts = new LinkedList<String>();
						HashSet<String> valids = new HashSet<String>();
						for (MRGSPurchaseItem validItem : validProducts) {
							valids.add(validItem.getSku());
						}
						for (MRGSPair<String, String> item : productsRequest.getItems()) {
							if (!valids.contains(item.first)) {
								invalidProducts.add(item.first);
							}
						}

						MRGSBankProductsResponse resp = new MRGSBankProductsResponse(validProducts, invalidProducts);
						callLoadProductsFinishedDelegate(resp);
					}

				});

				//collect request
				collector.collect();
			}
		});

	}


	@Override
	public void onResume() {
		// Reconnects after the app returns to the foreground; this is a no-op when already
		// connected or connecting.
		connectToService();
	}

	@Override
	public void onPause() {
		MRGSLog.function();
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		MRGSLog.function();
		// An OK code with a null list does not match this branch and falls through to the error
		// branch.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
			MRGSMetrics.addMetric(-2, 1, 1, 3);
			proceedPurchasesAsync(list);
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			MRGSMetrics.addMetric(-2, 1, 2, 12);
			// Cancellations use their own delegate path and do not count down a running restore.
			userCanceledPurchases(Optional.ofNullable(list));
		} else {
			MRGSMetrics.addMetric(-2, 1, 2, 4);
			proceedPurchasesError(Optional.ofNullable(list), billingResult.getResponseCode(), "" + billingResult.getDebugMessage());
		}
	}


	/**
	 * Reports one failure per purchase in the list. Without a list, it falls back to the SKU of
	 * the current purchase request, or to an empty item when that SKU is not in the catalogue.
	 */
	private void proceedPurchasesError(Optional<List<Purchase>> list, int code, String debug) {
		MRGSLog.function();
		MRGSError error;

		MRGSLog.error("proceedPurchasesError: " + debug);
		if (list.isPresent()) {
			for (Purchase purchase : list.get()) {
				error = MRGSBillingError.GoogleBillingError(code, debug);
				Optional<MRGSGooglePurchaseItem> optProduct = getProductInfoInternal(purchase.getSku());
				MRGSPurchaseItem product = optProduct.isPresent() ? optProduct.get() : new MRGSPurchaseItem(purchase.getSku());
				String developerPayload = getDeveloperPayload(purchase.getSku()).orElse("");
				MRGSBankPurchaseResult purchaseResult = new MRGSBankPurchaseResult(new MRGSPurchaseItem(purchase.getSku()),
						error, developerPayload);
				requestFail(error, product, false);
			}
		} else {
			Optional<MRGSGooglePurchaseItem> optProduct = getProductInfoInternal(currentPurchaseRequest.isPresent() ? currentPurchaseRequest.get().getProductIdentifier() : "");
			error = MRGSBillingError.GoogleBillingError(code, debug);
			requestFail(error, optProduct.isPresent() ? optProduct.get() : new MRGSPurchaseItem(), false);
		}
	}

	private void proceedPurchasesAsync(final List<Purchase> list) {
		MRGSLog.function();
		// The list is copied before being handed to the background thread, so that thread works on
		// its own snapshot.
		final LinkedList<Purchase> purchaseCopy = new LinkedList<>(list);
		MRGSThreadUtil.invokeInBackground(new Runnable() {
			@Override
			public void run() {
				for (Purchase purchase : purchaseCopy) {
					proceedPurchase(purchase);
				}
			}
		});
	}

	/**
	 * Dispatches on purchase state. Purchased items go through receipt checking, pending ones only
	 * notify, and an unspecified state is reported as a code 0 failure.
	 */
	private void proceedPurchase(Purchase purchase) {
		MRGSLog.function();

		switch (purchase.getPurchaseState()) {
			case Purchase.PurchaseState.PURCHASED:
				purchaseComplete(purchase);
				break;
			case Purchase.PurchaseState.PENDING:
				purchasePending(purchase);
				break;
			case Purchase.PurchaseState.UNSPECIFIED_STATE:
				requestFail(MRGSBillingError.MRGSBillingError(0, "proceedPurchase UNSPECIFIED_STATE"),
						getProductInfo(purchase.getSku()), false);
				break;
		}
	}

	/**
	 * A pending purchase is only reported to the delegates. Nothing is sent, consumed or
	 * acknowledged until it later arrives as purchased.
	 */
	private void purchasePending(Purchase purchase) {
		MRGSBankTransaction transaction = MRGSBankTransaction.fromGooglePurchase(purchase);
		Optional<MRGSGooglePurchaseItem> purchaseItem = getProductInfoInternal(purchase.getSku());
		MRGSPurchaseItem item = purchaseItem.isPresent() ? purchaseItem.get() : new MRGSPurchaseItem(purchase.getSku());
		String developerPayload = getDeveloperPayload(purchase.getSku()).orElse("");
		MRGSBankPurchaseResult purchaseResult = new MRGSBankPurchaseResult(item, transaction, developerPayload);
		callPurchasePendingledDelegate(purchaseResult);
	}

	/**
	 * A catalogue entry is required, because the receipt request needs its raw details, price and
	 * type. The entry is stamped with transaction id, state and token, stored as the current
	 * result, and then either reported at once or sent for checking.
	 */
	private void purchaseComplete(Purchase purchase) {
		MRGSLog.function();

		Optional<MRGSGooglePurchaseItem> optFromCatalogue = getProductInfoInternal(purchase.getSku());
		if (optFromCatalogue.isPresent()) {
			MRGSGooglePurchaseItem fromCatalogue = optFromCatalogue.get();
			String purchaseData0 = fromCatalogue.rawPurchaseInfo;
			String purchaseData1 = purchase.getOriginalJson(); //full purchase json
			String dataSignature = purchase.getSignature();  //signature
			// This reads the developerPayload field out of the stored JSON, not the whole stored
			// string, unless that string cannot be parsed.
			String payload = getOriginalDeveloperPayload(purchase.getSku()).orElse(""); //original developer payload

			logPurchase(purchaseData0, purchaseData1, dataSignature, payload);

			sendPurchaseToTracker(purchaseData0, purchaseData1, dataSignature);

			MRGSBankTransaction transaction = MRGSBankTransaction.fromGooglePurchase(purchase);
			fromCatalogue.transactionId = transaction.getTransactionIdentifier();
			fromCatalogue.resultCode = purchase.getPurchaseState();
			fromCatalogue.purchaseToken = purchase.getPurchaseToken();
			currentPurchaseResult = Optional.of((new MRGSBillingEntities.MRGSBankPurchaseResult(fromCatalogue, transaction, payload)));

			// The transaction is looked up together with the current user id. When it is already
			// recorded, the server round trip and the consume or acknowledge step are skipped, and
			// success is reported straight away.
			if (transactions.isTransactionSent(transaction.getTransactionIdentifier(), MRGSUsers.instance().getCurrentUserIdOptional().orElse(""))) {
				callPurchaseSuccessfullDelegate();
			} else {
				sendRequestToServer(purchase, fromCatalogue, payload);
			}

		} else {
			MRGSError error = MRGSBillingError.MRGSBillingError(
					3,
					"[MRGS] purchaseComplete. Ошибка при покупке item is null");
			requestFail(error, getProductInfo(purchase.getSku()), false);
		}

	}

	/**
	 * The purchase is passed to the tracker only when a tracker instance exists and is enabled.
	 */
	private void sendPurchaseToTracker(String purchaseData0, String purchaseData, String dataSignature) {
		boolean exists = MRGSMyTracker.getInstance() != null;
		if (exists && MRGSMyTracker.getInstance().isEnable()) {
			MRGSMyTracker.getInstance().trackPurchaseEvent(purchaseData0, purchaseData, dataSignature);
		}
	}

	private void logPurchase(String purchaseData0, String purchaseData, String dataSignature, String payload) {
		MRGSLog.vp("purchaseData = " + purchaseData);
		MRGSLog.vp("dataSignature = " + dataSignature);
		MRGSLog.vp("purchaseInfo = " + purchaseData0);
		MRGSLog.vp("payload = " + payload);
	}

	/**
	 * Builds the receipt-check request and adds it to the transfer buffer. The receipt itself is
	 * JSON holding the signature and the original purchase data. The answer is handled later
	 * through requestSuccess or requestFail.
	 */
	private void sendRequestToServer(Purchase purchase, MRGSGooglePurchaseItem fromCatalogue, String payload) {
		MRGSMap mrgsMap = new MRGSMap();

		mrgsMap.addObject("signature", purchase.getSignature());
		mrgsMap.addObject("data", purchase.getOriginalJson());
		String transactionReceipt = MRGSJson.stringWithMap(mrgsMap);

		MRGSRequest.BankCheckReceipt params2Send = new MRGSRequest.BankCheckReceipt(false);
		params2Send.setGooglePurchaseInfo(fromCatalogue.rawPurchaseInfo, purchase.getOriginalJson(), purchase.getSignature());

		//Цена товара
		if (fromCatalogue.getSkuDetails().getPriceAmountMicros() > 0 && !MRGSStringUtils.isEmpty(fromCatalogue.getSkuDetails().getPriceCurrencyCode())) {
			// Micros are converted to units; for example, 1990000 micros becomes 1.99. When micros
			// are zero or the currency code is empty, the catalogue's price string is used
			// instead.
			params2Send.setPrice(fromCatalogue.getSkuDetails().getPriceAmountMicros() * 1.0e-6, fromCatalogue.getSkuDetails().getPriceCurrencyCode());
		}
		else {
			params2Send.setPrice(fromCatalogue.price);
		}

		//Описание товара
		params2Send.setProductDescription(fromCatalogue.description);

		//Название товара
		params2Send.setProductTitle(fromCatalogue.title);

		//Id товара в биллинге, разное для каждого биллинга
		params2Send.setProductSku(fromCatalogue.sku);
		//Receipt с описанием покупки
		params2Send.setTransactionReceipt(transactionReceipt);

		//Transaction ID - уникальный номер транзакции
		params2Send.setTransactionId(fromCatalogue.transactionId);

		//developerPayload, полученный при запросе на покупку
		params2Send.setDeveloperPayload(payload);

		params2Send.setBilling("google");

		// For consumables, the user comes from the payload saved when the purchase started. If
		// none was saved, the current user id is used, and an empty string if there is no current
		// user.
		if (fromCatalogue.type.equals("cons")) {
			//Для потребляемых продуктов userID берётся из сохранённого developerPayload
			params2Send.setUserId(getUserFromDeveloperPayload(purchase.getSku()).orElse(MRGSUsers.instance().getCurrentUserIdOptional().orElse("")));
		} else {
			params2Send.setUserId(MRGSUsers.instance().getCurrentUserIdOptional().orElse(""));
		}


		// A purchase with an empty order id is flagged as promotional.
		if (MRGSStringUtils.isEmpty(purchase.getOrderId())) {
			params2Send.setPromoFlag(true);
		}

		// для продуктов с intro ценой
		if (fromCatalogue.hasIntroductoryPrice()) {
			// Intro micros are converted the same way, using the regular price currency. Otherwise
			// the formatted intro price string is sent.
			if (fromCatalogue.getSkuDetails().getIntroductoryPriceAmountMicros() > 0 && !MRGSStringUtils.isEmpty(fromCatalogue.getSkuDetails().getPriceCurrencyCode())) {
				params2Send.addOfferPrice(fromCatalogue.getSkuDetails().getIntroductoryPriceAmountMicros() * 1e-6, fromCatalogue.getSkuDetails().getPriceCurrencyCode());
			} else {
				params2Send.addOfferPrice(fromCatalogue.getSkuDetails().getIntroductoryPrice());
			}
		}

		params2Send.setProductType(fromCatalogue.type);

		MRGSLog.vp("billing params2Send = " + params2Send.build());
		// This only queues the request; sending and the answer happen elsewhere.
		MRGSTransferManager.addToSendingBuffer(params2Send);
		MRGSLog.v("информация о товаре отправлена");
	}

	/**
	 * Does nothing when no purchase result has been stored. Otherwise it notifies both delegates
	 * on the UI thread and, during a restore, counts one purchase off the list.
	 */
	private void callPurchaseSuccessfullDelegate() {
		if (!currentPurchaseResult.isPresent()) {
			return;
		}
		final MRGSBankPurchaseResult result = currentPurchaseResult.get();

		MRGSThreadUtil.invokeInUiThread(new Runnable() {
			@Override
			public void run() {
				if (delegateEx.isPresent()) {
					delegateEx.get().onReceiveSuccessfullPurchase(result);
				}
				if (delegate.isPresent()) {
					delegate.get().purchaseComplete(MRGSGoogleBillingV2.this, result.getPurchaseItem(), "OK");
				}
				if (restoringState) {
					// poll removes the head whatever purchase just finished, so the list acts as a
					// countdown. With three restored purchases, completion fires on the third
					// callback.
					purchasesToBeRestored.poll();
					if (purchasesToBeRestored.isEmpty()) {
						restoringState = false;
						callTransactionRestoreComplete();
					}
				}
			}
		});
	}

	/**
	 * A snapshot is taken and only those entries are removed, so runnables added while draining
	 * stay for the next drain. Each one is posted to the UI thread in queue order.
	 */
	private void proceedRequestQueue() {
		LinkedList<Runnable> reqCopy = new LinkedList<>(googleRequestQueue);
		googleRequestQueue.removeAll(reqCopy);
		while (!reqCopy.isEmpty()) {
			MRGSThreadUtil.invokeInUiThread(reqCopy.poll());
		}
	}

	/**
	 * Each cancelled purchase is reported with its transaction, resolved item and stored payload.
	 * Without a list, a code 0 error with an empty item is reported.
	 */
	private void userCanceledPurchases(Optional<List<Purchase>> list) {
		MRGSLog.function();
		if (list.isPresent()) {
			for (Purchase purchase : list.get()) {
				MRGSBankTransaction transaction = MRGSBankTransaction.fromGooglePurchase(purchase);
				Optional<MRGSGooglePurchaseItem> optProduct = getProductInfoInternal(purchase.getSku());
				MRGSPurchaseItem product = optProduct.isPresent() ? optProduct.get() : new MRGSPurchaseItem(purchase.getSku());
				String developerPayload = getDeveloperPayload(purchase.getSku()).orElse("");
				MRGSBankPurchaseResult purchaseResult = new MRGSBankPurchaseResult(product, transaction, developerPayload);
				callPurchaseCanceledDelegate(purchaseResult);
			}
		} else {
			MRGSError error = MRGSBillingError.MRGSBillingError(0,
					"User canceled purchase but purchase item is emptry");
			MRGSPurchaseItem product = new MRGSPurchaseItem();
			MRGSBankPurchaseResult purchaseResult = new MRGSBankPurchaseResult(product, error, "");
			callPurchaseCanceledDelegate(purchaseResult);
		}
	}

	/**
	 * The legacy delegate sees a cancellation as purchaseFail carrying the result's error text.
	 * Unlike success and failure, this does not count down a running restore.
	 */
	private void callPurchaseCanceledDelegate(final MRGSBankPurchaseResult result) {
		MRGSThreadUtil.invokeInUiThread(new Runnable() {
			@Override
			public void run() {
				if (delegateEx.isPresent()) {
					delegateEx.get().onReceiveCancelledPurchase(result);
				}

				if (delegate.isPresent()) {
					delegate.get().purchaseFail(MRGSGoogleBillingV2.this,
							result.getPurchaseItem(), result.getError().getErrorText());
				}
			}
		});
	}

	/**
	 * Like the success and failure paths, this counts one entry off a running restore.
	 */
	private void callPurchasePendingledDelegate(final MRGSBankPurchaseResult result) {
		MRGSThreadUtil.invokeInUiThread(new Runnable() {
			@Override
			public void run() {
				if (delegateEx.isPresent()) {
					delegateEx.get().onReceivePendingPurchase(result);
				}
				if (delegate.isPresent()) {
					delegate.get().purchaseIsPending(MRGSGoogleBillingV2.this, result.getPurchaseItem());
				}
				if (restoringState) {
					purchasesToBeRestored.poll();
					if (purchasesToBeRestored.isEmpty()) {
						restoringState = false;
						callTransactionRestoreComplete();
					}
				}
			}
		});
	}

	/**
	 * Runs the request on the UI thread when billing is ready. Otherwise it queues the request and
	 * triggers a connection, whose setup callback drains the queue.
	 */
	private void executeServiceRequest(Runnable runnable) {
		if (isBillingAvailable()) {
			MRGSThreadUtil.invokeInUiThread(runnable);
		} else {
			googleRequestQueue.add(runnable);
			connectToService();
		}
	}

	private boolean isBillingAvailable() {
		// The local connected flag and the client's own readiness must both be true.
		boolean available = connected && billingClient.isReady();
		MRGSLog.v("isBillingAvailable: " + available);
		return available;
	}

	/**
	 * Reports a failure to both delegates on the UI thread and, during a restore, counts one entry
	 * off the list.
	 */
	private void callPurchaseFailedDelegate(final MRGSBankPurchaseResult result) {
		MRGSThreadUtil.invokeInUiThread(new Runnable() {
			public void run() {
				if (delegateEx.isPresent()) {
					delegateEx.get().onReceiveFailedPurchase(result);
				}

				if (delegate.isPresent()) {
					delegate.get().purchaseFail(MRGSGoogleBillingV2.this,
							result.getPurchaseItem(), result.getError().getErrorText());
				}
				if (restoringState) {
					purchasesToBeRestored.poll();
					if (purchasesToBeRestored.isEmpty()) {
						restoringState = false;
						callTransactionRestoreComplete();
					}
				}
			}
		});
	}

	private void callLoadProductsFinishedDelegate(final MRGSBankProductsResponse response) {
		MRGSThreadUtil.invokeInUiThread(new Runnable() {
			public void run() {
				if (delegateEx.isPresent()) {
					delegateEx.get().onReceiveProductsResponce(response);
				}
				if (delegate.isPresent()) {
					delegate.get().loadProductsDidFinished(MRGSGoogleBillingV2.this, response.validItems);
				}
				// With auto-restore on, every product load, including one that ended in an error,
				// is followed by a restore on the UI thread.
				if (autoRestoreTransactions) {
					restoreTransaction();
				}
			}
		});
	}

	/**
	 * Only the extended delegate is told that a restore completed; the legacy delegate has no such
	 * callback here.
	 */
	private void callTransactionRestoreComplete() {
		MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegateEx.isPresent()) {
                    delegateEx.get().onTransactionsRestoreCompleted();
                }
            }
        });
    }

	/**
	 * Returns false and stores nothing when no user is known or the SKU is null. Otherwise it
	 * replaces the SKU's entry with JSON holding the user id and payload, and rewrites the whole
	 * file.
	 */
	private boolean putDeveloperPayload(String sku, String payload) {
		Optional<String> userIdOptional = MRGSUsers.instance().getCurrentUserIdOptional();

		if (!userIdOptional.isPresent()) {
			return false;
		}

		if (sku == null) {
            return false;
        }

        MRGSMap developerPayloadRef = new MRGSMap();
		String userId = userIdOptional.get();
        developerPayloadRef.setObject("userId", userId);
        developerPayloadRef.setObject("developerPayload",
									payload == null ? "" : payload);

		String encodeDP = developerPayloadRef.asJsonString();

        developerPayload.put(sku, encodeDP);
        saveSkuDeveloperPayload(developerPayload);

        return true;
    }


	/**
	 * Serializes the whole map to UTF-8 JSON, encodes it with the key from MRGSDefine, and
	 * overwrites the payload file.
	 */
	private void saveSkuDeveloperPayload(MRGSMap developerPayload) {
        if (developerPayload == null) {
            return;
        }

	    String jsonString = developerPayload.asJsonString();
	    byte[] plainBytes = jsonString.getBytes(Charset.forName("utf-8"));

	    String encodeKey = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS);

	    byte[] encodedBytes = MRGS.encode(plainBytes, encodeKey.getBytes());

	    MRGSFileManager.writeFile(encodedBytes, getPayloadPath());
    }

    /**
     * Reverses saveSkuDeveloperPayload. A missing file, failed decoding or unparsable JSON each
     * yield an empty Optional, which callers replace with an empty map.
     */
    private Optional<MRGSMap> loadSkuDeveloperPayload() {
        MRGSLog.function();
	    byte[] rawBytes = MRGSFileManager.readFile(getPayloadPath());
        if (rawBytes == null) {
	        return Optional.empty();
        }

	    String encodeKey = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS);
	    byte[] decodedBytes = MRGS.decode(rawBytes, encodeKey.getBytes());
	    if (decodedBytes == null) {
		    MRGSLog.error("loadSkuDeveloperPayload can not decode payload");
		    return Optional.empty();
	    }

	    String jsonString = new String(decodedBytes, Charset.forName("utf-8"));

	    return Optional.ofNullable(MRGSJson.mapWithString(jsonString));
    }

    /**
     * When the stored string parses, its userId field is returned, or empty if that field is
     * absent. When it does not parse, the raw stored string itself is returned.
     */
    private Optional<String> getUserFromDeveloperPayload(String sku) {
		Optional<String> developerPayloadString = getDeveloperPayload(sku);
		if (developerPayloadString.isPresent()) {
			MRGSMap jsonValue = MRGSJson.mapWithString(developerPayloadString.get());
			if (jsonValue != null) {
				return Optional.ofNullable((String) jsonValue.get("userId"));
			}
		}
		return developerPayloadString;
	}

	/**
	 * Same pattern as getUserFromDeveloperPayload, but it reads the developerPayload field.
	 */
	private Optional<String> getOriginalDeveloperPayload(String sku) {
		Optional<String> developerPayloadString = getDeveloperPayload(sku);
		if (developerPayloadString.isPresent()) {
			MRGSMap jsonValue = MRGSJson.mapWithString(developerPayloadString.get());
			if (jsonValue != null) {
				return Optional.ofNullable((String) jsonValue.get("developerPayload"));
			}
		}
		return developerPayloadString;
	}

	/**
	 * The map is loaded lazily in case init has not set it. A null SKU gives an empty result.
	 */
	private Optional<String> getDeveloperPayload(String sku) {
		if (developerPayload == null) {
			Optional<MRGSMap> newDeveloperPayload = loadSkuDeveloperPayload();
			developerPayload = newDeveloperPayload.isPresent() ? newDeveloperPayload.get() : new MRGSMap();
		}
		if (sku != null) {
			return Optional.ofNullable((String) developerPayload.get(sku));
		}
		return Optional.empty();
	}

	@Override
	void requestFail(int errorCode, String errorDescription, String request, MRGSMap params) {
		String sku = null;
		if (request == null) {
			if (currentPurchaseRequest.isPresent()) {
				sku = currentPurchaseRequest.get().getProductIdentifier();
			}
		} else {
			sku = request;
		}

		Optional<MRGSGooglePurchaseItem> optItem = getProductInfoInternal(sku);

		MRGSError error = MRGSBillingError.MRGSBillingError(errorCode, errorDescription);
		MRGSPurchaseItem item = optItem.isPresent() ? optItem.get() : new MRGSPurchaseItem();
		requestFail(error, item, false);
	}

	@Override
	void requestSuccess(String answer, String request, MRGSMap params) {
		MRGSLog.function(true);
		MRGSLog.v("MRGSGoogleBilling requestSuccess answer: " + answer);
		String sku = request;


		MRGSMap sendingRequest = (MRGSMap) params.get("SENDING_PARAMS");

		//Если sku не пришел, то нужно искать его в строке purchase item'а
		if (MRGSStringUtils.isEmpty(sku) && sendingRequest != null) {
			String purchaseItem = (String) sendingRequest.get("GOOGLE_ITEM");
			if (!MRGSStringUtils.isEmpty(purchaseItem)) {
				sku = MRGSPurchaseItem.createWithPurchaseInfo(purchaseItem).getSku();
			}
		}

		Optional<MRGSGooglePurchaseItem> item = getProductInfoInternal(sku);

		// A known SKU moves on to consume or acknowledge; an unknown one is reported as a code 3
		// failure.
		if (item.isPresent()) {
			requestSuccess(answer, item.get());
		} else {
			requestFail(MRGSBillingError.MRGSBillingError(3, "Unknown sku: " + sku),
					new MRGSPurchaseItem(sku), false);
		}
	}

	/**
	 * Logs the failure and, unless simple is set, sends the log to the server; every call in this
	 * class passes false. The delegates then receive the error together with the stored payload
	 * for the item's SKU.
	 */
	private void requestFail(MRGSError error, MRGSPurchaseItem purchaseItem, boolean simple) {
		MRGSLog.function(true);
		MRGSPayLog.log("requestFail", "Answer from server " + error.getErrorText(), purchaseItem);
		if (!simple) {
			// Отсылаем лог на сервер
			MRGSPayLog.instance().sendToServer(error.getErrorText());
		}
		MRGSBankPurchaseResult purchaseResult = new MRGSBankPurchaseResult(purchaseItem,
				error, getDeveloperPayload(purchaseItem.getSku()).orElse(""));
		callPurchaseFailedDelegate(purchaseResult);
	}

	private void requestSuccess(String answer, MRGSGooglePurchaseItem purchaseItem) {
		MRGSLog.function(true);

		if (purchaseItem == null) {
			return;
		}

		// "cons" items are consumed. Any other type has its transaction saved for the current user
		// before acknowledging, so a later restore of the same transaction skips the server step.
		if (purchaseItem.getType().equals("cons")) {
			consumeBuyedItemAsync(answer, purchaseItem);
		} else {
			transactions.saveTransaction(purchaseItem.getTransactionId(), MRGSUsers.instance().getCurrentUserIdOptional().orElse(""));
			acknowladgeBoughtItemAsync(answer, purchaseItem);
		}
	}


	/**
	 * Queries owned purchases of the item's type and takes the first one whose SKU matches. If
	 * none matches, it returns without any callback. An already acknowledged purchase is reported
	 * as success; otherwise it is acknowledged and the result reported.
	 */
	private void acknowladgeBoughtItemAsync(final String answer, final MRGSGooglePurchaseItem purchaseItem) {
		MRGSLog.function();

		MRGSThreadUtil.invokeInBackground(new Runnable() {
			@Override
			public void run() {
				String type = BillingClient.SkuType.INAPP;
				// Only "subs" maps to the subscription type; every other type is queried as
				// in-app.
				if (purchaseItem.type.equals("subs")) {
					type = BillingClient.SkuType.SUBS;
				}
				Purchase.PurchasesResult result = billingClient.queryPurchases(type);
				if (result.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Optional<Purchase> purchaseOptional = MRGSCollections.find(result.getPurchasesList(), purchaseItem.sku, new MRGSCollections.Predicate<Purchase, String>() {
						@Override
						public boolean match(Purchase purchase, String sku) {
							return purchase.getSku().equals(sku);
						}
					});

					if (!purchaseOptional.isPresent()) {
						return;
					}

					Purchase purchase = purchaseOptional.get();

					if (purchase.isAcknowledged()) {
						if (currentPurchaseResult.isPresent()) {
							callPurchaseSuccessfullDelegate();
						}
						return;
					}
					AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
					billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
						@Override
						public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								if (currentPurchaseResult.isPresent()) {
									callPurchaseSuccessfullDelegate();
								}
							} else {
								MRGSError error = MRGSBillingError.GoogleBillingError(billingResult.getResponseCode(), "onAcknowledgePurchaseResponse " + billingResult.getDebugMessage());
								requestFail(error, purchaseItem, false);
							}
						}
					});
				} else {
					MRGSError error = MRGSBillingError.GoogleBillingError(result.getBillingResult().getResponseCode(), "queryPurchases " + result.getBillingResult().getDebugMessage());
					requestFail(error, purchaseItem, false);
				}
			}
		});


	}

	/**
	 * Queries in-app purchases only and consumes the first one with a matching SKU. If none
	 * matches, it returns without any callback. Success goes through
	 * callPurchaseSuccessfullDelegate, and any billing error through requestFail.
	 */
	private void consumeBuyedItemAsync(final String answer, final MRGSGooglePurchaseItem purchaseItem) {
		MRGSLog.function();
		MRGSThreadUtil.invokeInBackground(new Runnable() {
			@Override
			public void run() {
				Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
				if (result.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Optional<Purchase> purchaseOptional = MRGSCollections.find(result.getPurchasesList(), purchaseItem.sku, new MRGSCollections.Predicate<Purchase, String>() {
						@Override
						public boolean match(Purchase purchase, String sku) {
							return purchase.getSku().equals(sku);
						}
					});

					if (!purchaseOptional.isPresent()) {
						return;
					}

					Purchase purchase = purchaseOptional.get();

					ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
					billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
						@Override
						public void onConsumeResponse(BillingResult billingResult, String s) {
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								if (currentPurchaseResult.isPresent()) {
									callPurchaseSuccessfullDelegate();
								}
							} else {
								MRGSError error = MRGSBillingError.GoogleBillingError(billingResult.getResponseCode(), billingResult.getDebugMessage());
								requestFail(error, purchaseItem, false);
							}
						}
					});
				} else {
					MRGSError error = MRGSBillingError.GoogleBillingError(result.getBillingResult().getResponseCode(), result.getBillingResult().getDebugMessage());
					requestFail(error, purchaseItem, false);
				}
			}
		});
	}


	/**
	 * Prefers the token cached on the item by purchaseComplete. Otherwise it queries owned
	 * purchases of the item's type and returns the first matching SKU's token, or empty.
	 */
	private Optional<String> getPurchaseToken(MRGSGooglePurchaseItem purchaseItem) {
		MRGSLog.v("getPurchaseToken for sku: " + purchaseItem.sku + " and type: " + purchaseItem.type);
		if (!MRGSStringUtils.isEmpty(purchaseItem.purchaseToken)) {
			return Optional.of(purchaseItem.purchaseToken);
		}
		String type = BillingClient.SkuType.INAPP;
		if (purchaseItem.type.equals("subs")) {
			type = BillingClient.SkuType.SUBS;
		}
		Purchase.PurchasesResult result = billingClient.queryPurchases(type);
		if (result.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
			for (Purchase purchase : result.getPurchasesList()) {
				if (purchase.getSku().equals(purchaseItem.sku)) {
					return Optional.ofNullable(purchase.getPurchaseToken());
				}
			}
		} else {
			MRGSLog.error("getPurchaseToken: " + result.getBillingResult().getDebugMessage());
		}
		return Optional.empty();
	}


	private void addProductInfo(MRGSGooglePurchaseItem item) {
		MRGSLog.function();
		MRGSLog.d("add item sku: " + item.getSku() + "; item: " + item);
		// An entry with the same SKU is replaced, so reloading products refreshes the catalogue
		// entries.
		products.put(item.getSku(), item);
		MRGSLog.d("size: " + products.size());
	}

	@Override
	public MRGSPurchaseItem getProductInfo(String sku) {
		Optional<MRGSGooglePurchaseItem> item = getProductInfoInternal(sku);
		return item.isPresent() ? item.get() : new MRGSPurchaseItem(sku);
	}

	private Optional<MRGSGooglePurchaseItem> getProductInfoInternal(String sku) {
		MRGSGooglePurchaseItem item = null;
		MRGSLog.function();
		// A null SKU, or one not in the catalogue, gives an empty result.
		if (sku != null && products.containsKey(sku)) {
			item = products.get(sku);
			MRGSLog.d("getProductInfoInternal item is: " + item);
			return Optional.ofNullable(item);
		}
		MRGSLog.d("getProductInfoInternal item is: " + item);
		return Optional.empty();
	}

	/**
	 * Besides the lookup, this copies the passed item's developer payload onto the shared
	 * catalogue entry. A null item gives an empty result.
	 */
	private Optional<MRGSGooglePurchaseItem> getProductInfoInternal(MRGSPurchaseItem purchaseItem) {
		MRGSLog.function();
		if (purchaseItem != null
				&& products.containsKey(purchaseItem.getSku())) {

			Optional<MRGSGooglePurchaseItem> item = getProductInfoInternal(purchaseItem.getSku());

			if (item.isPresent()) {
				//Копируем в этот item developerPayload из переданного item
				item.get().setDeveloperPayload(purchaseItem.getDeveloperPayload());
				return item;
			}

		}
		MRGSLog.d("getProductInfoInternal purchaseItem is: " + null);
		return Optional.empty();
	}


	/**
	 * Splits a products request into an in-app batch and a subscription batch and queries them one
	 * after another. Each OK response appends its items and triggers the next query, and the
	 * listener gets all items once the queue is empty. A non-OK response gives the listener an
	 * empty list, discarding batches already collected.
	 */
	private static class SkuDetailsCollector implements SkuDetailsResponseListener {
		private final ArrayList<MRGSGooglePurchaseItem> validItems;
		/**
		 * Remembers the caller's type for each SKU; when a SKU repeats, the type given last is
		 * kept.
		 */
		private final TreeMap<String, String> skusWithTypes = new TreeMap<>();
		private final Queue<MRGSPair<String, List<String>>> items = new LinkedList<>();
		private BillingClient client;
		private MRGSSkuDetailsListener listener;

		SkuDetailsCollector(MRGSBankProductsRequest request, BillingClient client, MRGSSkuDetailsListener listener) {
			this.client = client;
			this.listener = listener;
			validItems = new ArrayList<>(request.getItems().size());

			ArrayList<String> inappItems = new ArrayList<>();
			ArrayList<String> subsItems = new ArrayList<>();
			for (MRGSPair<String, String> pair : request.getItems()) {
				skusWithTypes.put(pair.first, pair.second);
				// Only the exact string "subs" goes to the subscription batch. Every other type,
				// including "cons" and null, is queried as in-app.
				if ("subs".equals(pair.second)) {
					subsItems.add(pair.first);
				} else {
					inappItems.add(pair.first);
				}
			}

			if (inappItems.size() > 0) {
				items.add(new MRGSPair<>(BillingClient.SkuType.INAPP, inappItems));
			}
			if (subsItems.size() > 0) {
				items.add(new MRGSPair<>(BillingClient.SkuType.SUBS, subsItems));
			}
		}

		private void fillResult(List<SkuDetails> detailsList) {
			for (SkuDetails details : detailsList) {
				final MRGSGooglePurchaseItem item = MRGSGooglePurchaseItem.fromGoogleDetails(details);
				// The caller's type is restored from the request, because the details object does
				// not carry it.
				item.type = skusWithTypes.get(details.getSku());
				validItems.add(item);
			}
		}

		void collect() {
			MRGSPair<String, List<String>> poll = items.poll();
			if (poll != null) {
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				params.setSkusList(poll.second).setType(poll.first);
				client.querySkuDetailsAsync(params.build(), this);
			} else {
				// With no batches left, the accumulated items are handed to the listener. A
				// request with no items reaches this branch immediately.
				listener.onSkuDetailsResponse(validItems);
			}
		}

		@Override
		public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				fillResult(skuDetailsList);
				collect();
			} else {
				MRGSLog.error("Error loading skuDetails. Response code: " + result.getResponseCode());
				// Errors are reported as an empty product list, not through onSkuDetailsError, so
				// every requested SKU then counts as invalid.
				listener.onSkuDetailsResponse(Collections.<MRGSGooglePurchaseItem>emptyList());
			}
		}

		/**
		 * Callback pair used by SkuDetailsCollector to hand back its result; the collector itself
		 * only ever calls onSkuDetailsResponse.
		 */
		public interface MRGSSkuDetailsListener {

			void onSkuDetailsResponse(List<MRGSGooglePurchaseItem> validProducts);

			void onSkuDetailsError(MRGSError error);
		}

	}
}
