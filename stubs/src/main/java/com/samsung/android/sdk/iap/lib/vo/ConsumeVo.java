// Stand-in for Samsung IAP: one consumed purchase.
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    private final String purchaseId;
    private final int statusCode;

    public ConsumeVo(String purchaseId, int statusCode) {
        this.purchaseId = purchaseId;
        this.statusCode = statusCode;
    }

    public String dump() {
        return "purchaseId=" + purchaseId + " statusCode=" + statusCode;
    }
}
