// Stand-in for Samsung IAP: a product the account owns.
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo {
    private final ProductVo product;
    private final boolean consumable;
    private final String paymentId;
    private final String purchaseId;

    public OwnedProductVo(ProductVo product, boolean consumable, String paymentId, String purchaseId) {
        this.product = product;
        this.consumable = consumable;
        this.paymentId = paymentId;
        this.purchaseId = purchaseId;
    }

    public String getItemId() {
        return product.getItemId();
    }

    public String getType() {
        return product.getType();
    }

    public Boolean getIsConsumable() {
        return consumable;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
