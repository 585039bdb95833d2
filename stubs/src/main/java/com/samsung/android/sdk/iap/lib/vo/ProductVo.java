// Stand-in for Samsung IAP: a catalogue product.
package com.samsung.android.sdk.iap.lib.vo;

import java.util.Locale;

public class ProductVo {
    private final String itemId;
    private final String itemName;
    private final Double itemPrice;
    private final String currencyCode;
    private final String type;

    public ProductVo(String itemId, String itemName, double itemPrice, String currencyCode, String type) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemPrice = itemPrice;
        this.currencyCode = currencyCode;
        this.type = type;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    /**
     * Gives the item name as the description; Samsung IAP keeps a separate description field.
     */
    public String getItemDesc() {
        return itemName;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public String getItemPriceString() {
        return String.format(Locale.US, "%.2f %s", itemPrice, currencyCode);
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getType() {
        return type;
    }
}
