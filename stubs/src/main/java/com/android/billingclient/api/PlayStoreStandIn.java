// Stand-in for the Play Store app behind the billing client: its catalogue, the owned purchases and how a payment ends.
package com.android.billingclient.api;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStoreStandIn {
    /** A payment flow ends without payment: the store answers unpaid. */
    public static final int UNPAID = 0;
    /** Only tests set these, in the field payment. */
    public static final int PAID = 1;
    public static final int PENDING = 2;

    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static int payment = UNPAID;
    private static int orders;

    private PlayStoreStandIn() {
    }

    public static synchronized void addProduct(String sku, String type, String title, long priceMicros, String currency) {
        try {
            JSONObject p = new JSONObject();
            p.put("productId", sku).put("type", type).put("title", title).put("description", title);
            // Gives, for example, 990000 micros in USD as "0.99 USD", not the locale-formatted
            // price such as "$0.99" that the Play Store sends.
            p.put("price", String.format(Locale.US, "%.2f %s", priceMicros / 1e6, currency));
            p.put("price_amount_micros", priceMicros).put("price_currency_code", currency);
            catalogue.put(sku, p);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        payment = UNPAID;
    }

    static synchronized List<Purchase> ownedPurchases(String type) {
        List<Purchase> list = new ArrayList<>();
        for (JSONObject p : owned.values()) {
            if (type == null || type.equals(p.optString("type"))) {
                list.add(toPurchase(p));
            }
        }
        return list;
    }

    static synchronized List<SkuDetails> details(SkuDetailsParams params) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            JSONObject p = catalogue.get(sku);
            if (p != null && p.optString("type").equals(params.getSkuType())) {
                try {
                    list.add(new SkuDetails(p.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    /** Runs a payment for the product; answers the code and, when a purchase was made, the purchase. */
    static synchronized Object[] pay(BillingFlowParams params) {
        SkuDetails details = params.getSkuDetails();
        if (details == null || !catalogue.containsKey(details.getSku())) {
            return new Object[]{BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item is not in the catalogue"};
        }
        for (JSONObject p : owned.values()) {
            if (p.optString("productId").equals(details.getSku())) {
                return new Object[]{BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"};
            }
        }
        if (payment == UNPAID) {
            return new Object[]{BillingClient.BillingResponseCode.ERROR, "Payment was not completed"};
        }
        if (params.getOldSku() != null) {
            for (Map.Entry<String, JSONObject> e : new ArrayList<>(owned.entrySet())) {
                if (e.getValue().optString("productId").equals(params.getOldSku())) {
                    owned.remove(e.getKey());
                }
            }
        }
        try {
            JSONObject p = new JSONObject();
            p.put("orderId", "GPA.0000-" + (++orders)).put("productId", details.getSku());
            p.put("type", details.getType()).put("purchaseTime", System.currentTimeMillis());
            p.put("purchaseState", payment == PAID ? Purchase.PurchaseState.PURCHASED : Purchase.PurchaseState.PENDING);
            p.put("purchaseToken", UUID.randomUUID().toString()).put("acknowledged", false);
            owned.put(p.getString("purchaseToken"), p);
            return new Object[]{BillingClient.BillingResponseCode.OK, "", toPurchase(p)};
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized int consume(String token) {
        JSONObject p = owned.get(token);
        if (p == null || p.optInt("purchaseState") != Purchase.PurchaseState.PURCHASED) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        owned.remove(token);
        return BillingClient.BillingResponseCode.OK;
    }

    static synchronized int acknowledge(String token) {
        JSONObject p = owned.get(token);
        if (p == null || p.optInt("purchaseState") != Purchase.PurchaseState.PURCHASED) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        try {
            p.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return BillingClient.BillingResponseCode.OK;
    }

    private static Purchase toPurchase(JSONObject p) {
        try {
            String json = p.toString();
            // The signature is a Base64 SHA-256 digest of the JSON, not a signature made with the
            // app's Play licence key, so checking it against that public key fails.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
