/*
 * BankCheckReceipt collects purchase and product fields through setters into two private maps and
 * combines them into one nested MRGSMap in build. Setters may be called in any order and any
 * number of times; for each key the last value wins.
 */
package ru.pelraro.mrgservice;

/**
 * Requests to the MRGS server that are built field by field.
 */
public class MRGSRequest {

    /**
     * A purchase's receipt, for the server to check: GET {action, sq = SKU}, POST the purchase,
     * SENDING_PARAMS the store's product info (GOOGLE_ITEM), sent at once.
     */
    public static class BankCheckReceipt {
        /**
         * Top-level purchase fields for POST. Product fields are kept apart and nested under
         * "product" only in build.
         */
        private final MRGSMap post = new MRGSMap();
        private final MRGSMap product = new MRGSMap();
        /**
         * Starts as "" so build always sends an sq value, even when setProductSku is never called.
         */
        private String sku = "";
        private String googleItem;

        public BankCheckReceipt(boolean restore) {
            post.put("restore", restore);
            post.put("platform", "Android");
        }

        public void setGooglePurchaseInfo(String skuDetails, String purchaseData, String signature) {
            // skuDetails is not put into POST; build sends it in SENDING_PARAMS as GOOGLE_ITEM.
            googleItem = skuDetails;
            post.put("purchaseData", purchaseData);
            post.put("signature", signature);
        }

        /**
         * Both setPrice overloads write the same key, so the later call wins and the value ends up
         * as either a Double or a String.
         */
        public void setPrice(double price, String currency) {
            product.put("price", price);
            product.put("currency", currency);
        }

        public void setPrice(String price) {
            product.put("price", price);
        }

        public void setProductDescription(String description) {
            product.put("localizedDescription", description);
        }

        public void setProductTitle(String title) {
            product.put("localizedTitle", title);
        }

        public void setProductSku(String sku) {
            // A null sku gives sq "", while productIdentifier keeps null, which MRGSJson writes as
            // JSON null.
            this.sku = sku == null ? "" : sku;
            product.put("productIdentifier", sku);
        }

        public void setTransactionReceipt(String receipt) {
            post.put("transactionReceipt", receipt);
        }

        public void setTransactionId(String transactionId) {
            post.put("transactionId", transactionId);
        }

        public void setDeveloperPayload(String payload) {
            post.put("developerPayload", payload);
        }

        public void setBilling(String billing) {
            post.put("billing", billing);
        }

        public void setUserId(String userId) {
            post.put("userId", userId);
        }

        public void setPromoFlag(boolean promo) {
            post.put("promo", promo);
        }

        public void addOfferPrice(double price, String currency) {
            // Each call replaces offerPrice entirely; the String overload has no currency.
            MRGSMap offer = new MRGSMap();
            offer.put("price", price);
            offer.put("currency", currency);
            post.put("offerPrice", offer);
        }

        public void addOfferPrice(String price) {
            MRGSMap offer = new MRGSMap();
            offer.put("price", price);
            post.put("offerPrice", offer);
        }

        public void setProductType(String type) {
            product.put("type", type);
        }

        public MRGSMap build() {
            MRGSMap get = new MRGSMap();
            get.put("action", MRGSTransferManager.BANK_CHECK_RECEIPT);
            get.put("sq", sku);
            // Copying keeps the "product" key out of post itself, so build can run again without
            // the previous result leaking into it.
            MRGSMap body = new MRGSMap(post);
            body.put("product", new MRGSMap(product));
            MRGSMap sending = new MRGSMap();
            sending.put("SEND_NOW", true);
            sending.put("SECURE", true);
            // GOOGLE_ITEM is present only after setGooglePurchaseInfo with a non-null skuDetails.
            if (googleItem != null) {
                sending.put("GOOGLE_ITEM", googleItem);
            }
            MRGSMap request = new MRGSMap();
            request.put("GET", get);
            request.put("POST", body);
            request.put("SENDING_PARAMS", sending);
            return request;
        }
    }
}
