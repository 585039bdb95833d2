// Stand-in for Samsung IAP: the helper, with the store's catalogue and owned items in its own state; payments end unpaid.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public class IapHelper {
    private static IapHelper instance;
    /** Payments end unpaid; only tests set this. */
    private static boolean paid;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, ProductVo> catalogue = new LinkedHashMap<>();
    private final Map<String, OwnedProductVo> owned = new LinkedHashMap<>();
    /**
     * The mode is stored but changes nothing, unlike Samsung IAP, whose test mode returns success
     * without a real charge.
     */
    private HelperDefine.OperationMode mode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
    private int payments;

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /** Drops the helper with its catalogue and owned items, and sets payments back to unpaid. */
    public static synchronized void reset() {
        instance = null;
        paid = false;
    }

    public synchronized void addProduct(ProductVo product) {
        catalogue.put(product.getItemId(), product);
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        this.mode = mode;
    }

    public synchronized void getProductsDetails(String itemIds, final OnGetProductsDetailsListener listener) {
        final ArrayList<ProductVo> list = new ArrayList<>();
        List<String> ids = Arrays.asList(itemIds.split(","));
        for (ProductVo p : catalogue.values()) {
            if (itemIds.isEmpty() || ids.contains(p.getItemId())) {
                list.add(p);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetProducts(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), list);
            }
        });
    }

    /**
     * No store screen opens, and passThroughParam and showSuccessDialog are ignored, whereas
     * Samsung IAP hands the payment to the Galaxy Store app and the user.
     */
    public synchronized void startPayment(String itemId, String passThroughParam, boolean showSuccessDialog, final OnPaymentListener listener) {
        ProductVo product = catalogue.get(itemId);
        final ErrorVo error;
        // A failed payment still names its item, with no payment or purchase id.
        PurchaseVo purchase = new PurchaseVo(itemId, null, null, null);
        if (product == null) {
            error = new ErrorVo(HelperDefine.IAP_ERROR_PRODUCT_DOES_NOT_EXIST, "Item " + itemId + " does not exist");
        } else if (!paid) {
            error = new ErrorVo(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment was not completed");
        } else {
            payments++;
            String paymentId = "PAY" + payments;
            // Ids come from a local counter: the first paid purchase of "coins" gets payment id
            // "PAY1" and purchase id "PUR1-coins", unlike the server-issued ids of Samsung IAP.
            String purchaseId = "PUR" + payments + "-" + itemId;
            owned.put(purchaseId, new OwnedProductVo(product, "item".equals(product.getType()), paymentId, purchaseId));
            error = new ErrorVo(HelperDefine.IAP_ERROR_NONE, "");
            purchase = new PurchaseVo(itemId, paymentId, purchaseId, null);
        }
        final PurchaseVo result = purchase;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayment(error, result);
            }
        });
    }

    public synchronized void getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> list = new ArrayList<>();
        for (OwnedProductVo p : owned.values()) {
            if ("all".equals(productType) || p.getType().equals(productType)) {
                list.add(p);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOwnedProducts(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), list);
            }
        });
    }

    public synchronized void consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> list = new ArrayList<>();
        for (String id : purchaseIds.split(",")) {
            OwnedProductVo p = owned.get(id);
            boolean consumable = p != null && p.getIsConsumable();
            if (consumable) {
                owned.remove(id);
            }
            list.add(new ConsumeVo(id, consumable ? HelperDefine.IAP_ERROR_NONE : HelperDefine.IAP_ERROR_ITEM_NOT_OWNED));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumePurchasedItems(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), list);
            }
        });
    }
}
