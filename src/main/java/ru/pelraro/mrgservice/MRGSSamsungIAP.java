/*
 * Connects the Samsung in-app purchase helper to the MRGS billing interface. Product details
 * requested through iapHelper arrive in onGetProducts, are turned into MRGSPurchaseItem objects,
 * are cached by sku in purchaseItems, and are handed to delegate and delegateEx. A purchase passes
 * through the buyItem overloads to buyItem(MRGSPurchaseItem), which wraps the payload with the
 * user id, records currentProduct and starts payment on the UI thread. onPayment (or
 * onGetOwnedProducts for restored items) then queues a receipt check through MRGSTransferManager.
 * requestSuccess and requestFail tell the delegates the outcome on the UI thread, and success
 * consumes the purchase and clears currentProduct. init must run before any helper call, and
 * getProductInfo finds nothing until a product load has filled the cache.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.util.Pair;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.HelperUtil;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * Implements all four helper listener interfaces, so every helper request passes this object as
 * its own listener.
 */
public class MRGSSamsungIAP extends MRGSBilling implements
        OnGetProductsDetailsListener,
        OnPaymentListener,
        OnGetOwnedListListener,
        OnConsumePurchasedItemsListener {

    /**
     * Tag used for every MRGSPayLog entry written by this class.
     */
    static final String PAYLOG_TAG = "MRGSSamsungBilling";
    /**
     * Value returned by getBillingName.
     */
    static String NAME = "samsung";

    /**
     * Created lazily by instance() and reused afterwards.
     */
    private static MRGSSamsungIAP instance;

    /**
     * When true, each successful onGetProducts calls restoreTransaction.
     */
    private boolean autoRestorTransactions;

    /**
     * Both delegates are Optional so each callback checks isPresent; setDelegate and setDelegateEx
     * turn null into empty.
     */
    Optional<MRGSBillingDelegate>   delegate = Optional.empty();
    Optional<MRGSBillingDelegateEx> delegateEx = Optional.empty();
    /**
     * Product cache keyed by sku, rebuilt completely on each successful product load and read by
     * getProductInfo.
     */
    Map<String,MRGSPurchaseItem> purchaseItems = new TreeMap<>();
    /**
     * Set only in init; calls made before init have no helper to use.
     */
    IapHelper iapHelper;

    /**
     * Purchase in flight: set by buyItem, onPayment and onGetOwnedProducts, read by requestSuccess
     * for transaction ids, and emptied there after consume.
     */
    private Optional<MRGSPurchaseItem> currentProduct = Optional.empty();

    private MRGSSamsungIAP(){}


    private void getProductsInfoInternal() {
        MRGSLog.v("MRGSSamsungBilling getProductsInfoInternal");
        // The result comes back asynchronously in onGetProducts.
        iapHelper.getProductsDetails("", this );
    }

    public static MRGSSamsungIAP instance() {

        if (instance == null) {

            instance = new MRGSSamsungIAP();
        }

        return instance;
    }

    private MRGSPurchaseItem mrgsPurchaseItemFromSamsungProduct(ProductVo item){

        // Maps store fields one to one. priceMicros is the price times one million, rounded, so a
        // price of 0.99 gives "990000". The type "subscription" becomes "subs" and any other type
        // becomes "cons".
        MRGSPurchaseItem mrgsItem = new MRGSPurchaseItem();
        mrgsItem.sku = item.getItemId();
        mrgsItem.title = item.getItemName();
        mrgsItem.description = item.getItemDesc();
        mrgsItem.price = item.getItemPriceString();
        mrgsItem.currency = item.getCurrencyCode();
        mrgsItem.priceMicros = String.valueOf(Math.round(item.getItemPrice() * 1000000));
        mrgsItem.type = item.getType().equals("subscription") ? "subs" : "cons";

        return mrgsItem;

    }

    private ArrayList<MRGSPurchaseItem> mrgsPurchaseItemsFromSamsungProducts(ArrayList<ProductVo> products){

        ArrayList<MRGSPurchaseItem> purchases = new ArrayList<>(products.size());
        // Clearing first means products missing from the latest response drop out of the cache; if
        // two products share a sku, the later one wins.
        purchaseItems.clear();
        for(ProductVo vo : products) {
            MRGSPurchaseItem mrgsPurchaseItem = mrgsPurchaseItemFromSamsungProduct(vo);
            purchaseItems.put(mrgsPurchaseItem.sku, mrgsPurchaseItem);
            purchases.add(mrgsPurchaseItem);
        }
        return purchases;
    }

    // Queues the purchase for receipt verification on the server.
    private void reportPurchase(String paymentId, String purchaseId, MRGSPurchaseItem item, Optional<String> url){

        MRGSPayLog.log(PAYLOG_TAG, "verify purchase on server");

        // productInfo carries the localized fields for the POST body.
        MRGSMap productInfo = new MRGSMap();
        productInfo.put("localizedDescription", item.description );
        productInfo.put("localizedTitle", item.title );
        productInfo.put("price", item.price );
        productInfo.put("productIdentifier", item.sku );

        // product goes into SENDING_PARAMS with price micros, currency and type.
        MRGSMap product = new MRGSMap();
        product.put("productId", item.sku);
        product.put("price_amount_micros", item.getPriceMicros());
        product.put("price_currency_code", item.getCurrency());
        product.put("type", item.type);

        MRGSMap bankCheckReceiptParams = new MRGSMap();

        // The GET part names the action and carries the sku as "sq".
        MRGSMap getParams = new MRGSMap();
        getParams.put("action", "BankCheckReceipt");
        getParams.put("sq", item.sku);

        bankCheckReceiptParams .put("GET", getParams);

        // Writes the ids into the shared cached item, so requestSuccess can later read them
        // through currentProduct.
        item.transactionId = paymentId;
        item.transactionReceipt = purchaseId;

        MRGSMap postBankCheckReceiptParams = new MRGSMap();
        postBankCheckReceiptParams.put("transactionReceipt", purchaseId);
        // transactionIdentifier is filled with the sku; the payment id goes under transactionId.
        postBankCheckReceiptParams.put("transactionIdentifier", item.sku);
        postBankCheckReceiptParams.put("transactionId", item.transactionId );
        postBankCheckReceiptParams.put("product", productInfo );
        postBankCheckReceiptParams.put("platform", "Android" );
        postBankCheckReceiptParams.put("billing", "samsung" );
        // verifyUrl is added only when one was given and is not empty; restored purchases always
        // pass none.
        if(url.isPresent() && !MRGSStringUtils.isEmpty(url.get())){
            postBankCheckReceiptParams.put("verifyUrl", url.get());
        }

        bankCheckReceiptParams.put("POST", postBankCheckReceiptParams);

        MRGSMap sendingParams = new MRGSMap();
        // Both flags are set on every receipt check this class queues.
        sendingParams.put("SEND_NOW", true);
        sendingParams.put("SECURE", true);
        sendingParams.put("SAMSUNG_ITEM", product);
        bankCheckReceiptParams.put("SENDING_PARAMS", sendingParams);

        // Only queues the request; the answer reaches requestSuccess or requestFail.
        MRGSTransferManager.addToSendingBuffer(bankCheckReceiptParams);
    }

    @Override
    public void autoRestoreTransactions(boolean autoRestore) {
        this.autoRestorTransactions = autoRestore;
    }

    @Override
    public void buyItem(String productIdentifier) {
        // With no type given, the purchase defaults to the consumable type "cons".
        this.buyItem(productIdentifier, "cons");
    }

    @Override
    public String getBillingName() {
        return NAME;
    }

    @Override
    public ru.pelraro.mrgservice.MRGSPurchaseItem getProductInfo(String productId)
    {
        // Returns null for an unknown id, or for any id before the first successful product load.
        return purchaseItems.get(productId);
    }

    @Override
    public void getProductsInfoFromPurchaseInfo(ArrayList<MRGSPurchaseItem> productsInfo) {

        // The given list is ignored; the same request as every other product query is made.
        this.getProductsInfoInternal();
    }

    @Override
    public void getProductsInfoWithTypes(ArrayList<Pair<String,String>> productIdTypePairs) {
        // The pairs are ignored; all product details are requested.
        this.getProductsInfoInternal();
    }

    void init(Context context, String billingMode) {
        MRGSLog.v("MRGSSamsungBilling init with mode: " + billingMode);
        iapHelper = IapHelper.getInstance(context);
        // billingMode must not be null; any value other than exactly "test" selects production.
        if(billingMode.equals("test")){
            iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST);
        }
        else
            iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
    }

    @Override
    public boolean isBillingAvailable(Context context) {

        // Billing counts as available only when the helper's package check returns 0.
        return HelperUtil.checkAppsPackage(context) == 0;
    }

    @Override
    public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> list) {

        // A null error object is ignored silently, and no consume result is logged.
        if(errorVo == null) return;

        // A nonzero code logs the error and skips the list.
        if(errorVo.getErrorCode() != 0) {
            MRGSLog.error("Samsung billing onConsumePurchasedItems eror " + errorVo.getErrorCode());
            return;
        }

        for (ConsumeVo vo : list) {
            MRGSLog.v("Samsung billing Consumed item " + vo.dump());
        }
    }

    @Override
    public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedList) {

        // As in the consume callback, a null error object ends the callback with nothing done.
        if(errorVo == null) return;

        // The error is only logged; the loop below still runs over ownedList.
        if(errorVo.getErrorCode() != 0){
            MRGSLog.error(String.format(Locale.US, "Error %s onGetOwnedProducts. %d", errorVo.getErrorString(), errorVo.getErrorCode()));
        }

        for (OwnedProductVo vo: ownedList) {
            // Only consumable items of type "item" are reported again. Each one overwrites
            // currentProduct, so after the loop it holds the last item reported.
            if (vo.getType().equals("item") && vo.getIsConsumable()){
                // The lookup needs the product cache, which is why the auto restore runs only
                // after products have loaded.
                MRGSPurchaseItem item = getProductInfo(vo.getItemId());
                if(item != null){
                    item.transactionReceipt = vo.getPurchaseId();
                    item.transactionId = vo.getPaymentId();
                    currentProduct = Optional.of(item);
                    reportPurchase(vo.getPaymentId(), vo.getPurchaseId(), item, Optional.empty() );
                }
                else {
                    MRGSLog.error("onGetOwnedProducts MRGSPurchaseItem is empty for productId " + vo.getItemId());
                }
            }
        }
    }

    @Override
    public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> products) {

        MRGSLog.v("MRGSSamsungBilling onGetProducts " + errorVo);

        // A null error object counts as an unknown failure: delegate gets an empty list and
        // delegateEx gets an error with code 0.
        if(errorVo == null) {

            MRGSLog.error("Unknown error loading products info from Samsung Store");
            if(delegate.isPresent()) {
                delegate.get().loadProductsDidFinished(this, new ArrayList<MRGSPurchaseItem>());
            }

            MRGSError mrgsError = MRGSBillingError.MRGSBillingError(0, "Unknown error loading products info from Samsung Store");

            if(delegateEx.isPresent()) {
                delegateEx.get().onReceiveProductsError( new MRGSBillingEntities.MRGSBankProductsResponse(mrgsError) );
            }

            return;

        }

        else
        if(errorVo.getErrorCode() != 0){

            MRGSLog.error(String.format(Locale.US, "Error %s loading products info from Samsung Store. %d", errorVo.getErrorString(), errorVo.getErrorCode()));

            if(delegate.isPresent()) {
                delegate.get().loadProductsDidFinished(this, new ArrayList<MRGSPurchaseItem>() );
            }

            MRGSError mrgsError = MRGSBillingError.SamsungError(errorVo.getErrorCode(), errorVo.getErrorString());

            if(delegateEx.isPresent()) {
                delegateEx.get().onReceiveProductsError( new MRGSBillingEntities.MRGSBankProductsResponse(mrgsError) );
            }

            return;
        }


        // On success the cache is rebuilt before either delegate is told, so delegates can call
        // getProductInfo right away.
        ArrayList<ru.pelraro.mrgservice.MRGSPurchaseItem> array = mrgsPurchaseItemsFromSamsungProducts( products );
        if(this.delegate.isPresent() )
            delegate.get().loadProductsDidFinished(this, array);

        if(delegateEx.isPresent()){

            // The second list of the response is always empty here.
            MRGSBillingEntities.MRGSBankProductsResponse response = new MRGSBillingEntities.MRGSBankProductsResponse(array, Collections.emptyList());

            delegateEx.get().onReceiveProductsResponce( response );
        }

        // Restoring after the cache is filled lets onGetOwnedProducts find each owned item.
        if(this.autoRestorTransactions) {
            this.restoreTransaction();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {

        // Either object being null is treated as an unknown failure and reported through delegate
        // only, not delegateEx.
        if( errorVo == null || purchaseVo == null){

            MRGSLog.error( "Unknown error onPayment from Samsung Store" );
            if(delegate.isPresent()){
                delegate.get().purchaseFail(this, currentProduct.get(), "Unknown error onPayment from Samsung Store");
            }

            return;
        }

        // A nonzero store code is passed to purchaseFail as a formatted message holding the
        // store's error string and code.
        if(errorVo.getErrorCode() != 0){

            String message = String.format(Locale.US, "Error %s loading products info from Samsung Store. %d", errorVo.getErrorString(), errorVo.getErrorCode());
            MRGSLog.error( message );
            if(delegate.isPresent()){
                delegate.get().purchaseFail(this, currentProduct.get(), message);
            }

            return;
        }


        // With no purchase in flight, the product is looked up by the item id (the sku).
        if(!currentProduct.isPresent()){

            // A null cache entry fails the purchase with a null item and stops.
            MRGSPurchaseItem item = this.getProductInfo( purchaseVo.getItemId() );
            if(item == null) {

                if(this.delegate.isPresent()) {
                    this.delegate.get().purchaseFail(this, null, "Samsung onPayment item is null");
                }

                return;

            }

            // Saves the store ids on the cached item before it becomes the purchase in flight.
            item.transactionId = purchaseVo.getPaymentId();
            item.transactionReceipt = purchaseVo.getPurchaseId();
            currentProduct = Optional.of(item);
        }


        // The overload below checks the payment fields before queueing the receipt check.
        reportPurchase(purchaseVo, currentProduct.get());
    }

    @Override
    void requestFail(final int errorCode, final String answer, final String itemId, MRGSMap docFields) {

        // Delegates are called on the UI thread.
        MRGSThreadUtil.invokeInUiThread( new Runnable() {

            public void run(){

                MRGSPayLog.log(PAYLOG_TAG, "request fail for item: " + itemId);

                final MRGSPurchaseItem found = itemId != null ? getProductInfo(itemId) : null;
                // A blank item is used when the id is null or not cached, so delegates always
                // receive an item.
                final MRGSPurchaseItem item = found != null ? found : new MRGSPurchaseItem();

                // The failure answer is sent to the server through the pay log.
                MRGSPayLog.instance().sendToServer(answer);

                if(delegate.isPresent()){
                    delegate.get().purchaseFail(MRGSSamsungIAP.this, item, answer);
                }

                if(delegateEx.isPresent()) {
                    // The error carries the given code and the answer text.
                    final MRGSError error = MRGSBillingError.MRGSBillingError(errorCode, answer);
                    final MRGSBillingEntities.MRGSBankPurchaseResult result = new MRGSBillingEntities.MRGSBankPurchaseResult(item, error, item.getDeveloperPayload());

                    delegateEx.get().onReceiveFailedPurchase(result);
                }
            }
        } );
    }

    @Override
    public void requestProductsInfoWithRequest(MRGSBillingEntities.MRGSBankProductsRequest request) {
        this.getProductsInfoInternal();
    }

    @Override
    void requestSuccess(final String answer, final String itemId, MRGSMap docFields) {


        MRGSThreadUtil.invokeInUiThread( new Runnable() {

            public void run(){

                MRGSPayLog.log(PAYLOG_TAG, "request success for item: " + itemId);

                // The item comes from the cache and is null if itemId is not cached.
                MRGSPurchaseItem item = getProductInfo(itemId);

                if(delegate.isPresent()){
                    delegate.get().purchaseComplete(MRGSSamsungIAP.this, item, "OK");
                }

                if(delegateEx.isPresent()) {

                    MRGSBillingEntities.MRGSBankTransaction transaction = new MRGSBillingEntities.MRGSBankTransaction();
                    // Transaction fields come from the purchase in flight, or are empty strings
                    // when there is none.
                    transaction.setTransactionIdentifier(currentProduct.isPresent() ? currentProduct.get().transactionId : "");
                    transaction.setRawPurchaseResult(currentProduct.isPresent() ? currentProduct.get().transactionReceipt : "");

                    MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult = new MRGSBillingEntities.MRGSBankPurchaseResult(item, transaction, item.getDeveloperPayload());

                    delegateEx.get().onReceiveSuccessfullPurchase(purchaseResult);
                }

                // The pay log is cleared only on success; requestFail sends it to the server
                // instead.
                MRGSPayLog.instance().clear();

                // Consumes by purchase id and then empties currentProduct, so the next onPayment
                // looks its item up by id.
                if(currentProduct.isPresent()){
                    iapHelper.consumePurchasedItems( currentProduct.get().transactionReceipt, MRGSSamsungIAP.this );
                    currentProduct = Optional.empty();
                }
            }
        });
    }

    @Override
    public void restoreTransaction() {

        // Requests every owned item; the list arrives in onGetOwnedProducts.
        iapHelper.getOwnedList("all", this);
    }

    @Override
    public void setDelegate(MRGSBillingDelegate aDelegate) {
        this.delegate = Optional.ofNullable(aDelegate);
    }

    @Override
    public void setDelegateEx(MRGSBillingDelegateEx delegateEx) {
        this.delegateEx = Optional.ofNullable(delegateEx);
    }

    @Override
    public void redeemPromoCode(String promocode) {

    }

    @Override
    public void buyItem(String productIdentifier, String productType) {

        // No developer payload is passed on.
        this.buyItem(productIdentifier, productType, null);
    }

    @Override
    public void buyItem(String productIdentifier, String productType, String developerPayload)
    {
        // An unknown id fails with code 3 and an empty item id. Otherwise the cached item itself
        // is changed in place with the given type and payload.
        MRGSPurchaseItem purchase = getProductInfo(productIdentifier);
        if(purchase == null){
            String msg = "[MRGS] Ошибка при покупке, purchase null";
            requestFail(3, msg, "", null);
            return;
        }

        purchase.sku = productIdentifier;
        purchase.type = productType;
        purchase.developerPayload = developerPayload;
        buyItem(purchase);
    }

    @Override
    public void buyItem(MRGSPurchaseItem productInfo) {

        // A purchase needs a known current user; without one it fails with code 2 before the
        // product is checked.
        Optional<String> currentId = MRGSUsers.instance().getCurrentUserIdOptional();
        if(!currentId.isPresent()) {
            String msg = "[MRGS] BuyItem: Current user is unknown! Payment is not avalable!";
            requestFail(2, msg, "", null);
            return;
        }

        if(productInfo == null){
            String msg = "[MRGS] Ошибка при покупке, purchase null";
            requestFail(3, msg, "", null);
            return;
        }

        // The payload is replaced by a JSON object holding userId and, only if a payload was
        // given, developerPayload. User "u1" with payload "abc" gives both keys; with a null
        // payload only userId is present.
        MRGSMap devPayloadJson = new MRGSMap();
        devPayloadJson.setObject("userId", currentId.get());

        String devPayload = productInfo.developerPayload;
        if(devPayload != null){
            devPayloadJson.setObject("developerPayload", devPayload);
        }

        productInfo.developerPayload = devPayloadJson.asJsonString();
        // Recorded before payment starts, so onPayment and requestSuccess find this item.
        currentProduct = Optional.of(productInfo);

        // Copied into finals so the Runnable below can capture them.
        final String productId = productInfo.sku;
        final String developerPayload = productInfo.developerPayload;

        MRGSThreadUtil.invokeInUiThread( new Runnable() {

            public void run(){
                // The payment result arrives in onPayment.
                iapHelper.startPayment( productId, developerPayload, false,
                        MRGSSamsungIAP.this );
            }
        });
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest request) {

        // The same lookup and failure as the string overload.
        MRGSPurchaseItem purchase = getProductInfo(request.getProductIdentifier());
        if(purchase == null){
            String msg = "[MRGS] Ошибка при покупке, purchase null";
            requestFail(3, msg, "", null);
            return;
        }

        // A missing payload becomes an empty string, which is not null and so still goes under
        // developerPayload in the wrapped JSON.
        purchase.developerPayload = request.getDeveloperPayload().orElse("");

        buyItem(purchase);
    }

    @Override
    public void changeItem(String oldItemId, String newItemId, String productType) {

    }

    @Override
    public void changeItem(String oldItemId, String newItemId, String productType, String developerPayload) {

    }

    @Override
    public void changeItem(MRGSPurchaseItem oldPurchase, MRGSPurchaseItem newPurchase) {

    }

    /**
     * Checks run in order: a null vo fails with code 0, then an empty paymentId or purchaseId
     * fails with code 3, each through requestFail with the item's sku. item must not be null.
     */
    private void reportPurchase(PurchaseVo vo, MRGSPurchaseItem item){

        if(vo == null){
            String msg = "[Billing] Ответ сервера Samsung не содержал поля 'paymentId'";
            requestFail(0, msg, item.sku, null);
            return;
        }

        if(MRGSStringUtils.isEmpty(vo.getPaymentId())){
            String msg = "[Billing] Ответ сервера Samsung не содержал поля 'paymentId'";
            requestFail(3, msg, item.sku, null);
            return;
        }

        if(MRGSStringUtils.isEmpty(vo.getPurchaseId())){
            String msg = "[Billing] Ответ сервера Samsung не содержал поля 'purchaseId'";
            requestFail(3, msg, item.sku, null);
            return;
        }

        // A null verify URL becomes an empty Optional, and reportPurchase then leaves verifyUrl
        // out.
        reportPurchase(vo.getPaymentId(), vo.getPurchaseId(), item, Optional.ofNullable(vo.getVerifyUrl()));
    }
}
