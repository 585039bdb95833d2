// Stand-in for Samsung IAP: operation modes and the codes its answers carry.
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_STORE_NOT_INSTALLED = 2;
    public static final int IAP_ERROR_PRODUCT_DOES_NOT_EXIST = 3;
    public static final int IAP_ERROR_ITEM_NOT_OWNED = 4;

    public enum OperationMode {
        OPERATION_MODE_TEST,
        OPERATION_MODE_PRODUCTION
    }
}
