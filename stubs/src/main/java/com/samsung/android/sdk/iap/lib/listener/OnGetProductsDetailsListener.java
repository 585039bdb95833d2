// Stand-in for Samsung IAP: the product-details callback.
package com.samsung.android.sdk.iap.lib.listener;

import java.util.ArrayList;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

public interface OnGetProductsDetailsListener {
    void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> result);
}
