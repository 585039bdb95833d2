/*
 * A plain holder of a product's store fields and, after purchase, its transaction data. Most
 * fields are package-private and assigned directly by code in this package. createWithPurchaseInfo
 * fills only the catalog fields from the store's product JSON.
 */
package ru.pelraro.mrgservice;

/**
 * A store product and, once bought, its purchase. Prices are the store's display strings.
 */
public class MRGSPurchaseItem {
	public String sku;
	public String price;
	String title;
	String description;
	String currency;
	/**
	 * Kept as the store's text, not parsed into a number.
	 */
	String priceMicros;
	String type;
	String transactionId;
	String transactionReceipt;
	String developerPayload;
	String userId;
	String rawPurchaseInfo;
	String originalPrice;
	String originalPriceMicros;
	String introductoryPrice;
	String introductoryPeriod;
	String introductoryPriceMicros;
	int introductoryPriceCycles;
	String purchaseToken;
	int resultCode;
	/**
	 * The whole parsed JSON, so keys that have no field of their own stay reachable; null when the
	 * text was not a JSON object.
	 */
	MRGSMap dictionary;

	public MRGSPurchaseItem() {
	}

	public MRGSPurchaseItem(String sku) {
		this.sku = sku;
	}

	/**
	 * Reads a product back from the store's product JSON, as sent with the receipt check.
	 */
	public static MRGSPurchaseItem createWithPurchaseInfo(String purchaseInfo) {
		// Always returns an item. For null or malformed text only rawPurchaseInfo is set, and sku
		// and the other fields stay null.
		MRGSPurchaseItem item = new MRGSPurchaseItem();
		item.rawPurchaseInfo = purchaseInfo;
		item.dictionary = MRGSJson.mapWithString(purchaseInfo);
		if (item.dictionary != null) {
			// These keys must hold JSON strings: a number such as "price": 1.99 would make the
			// cast throw ClassCastException. A missing key just leaves the field null.
			item.sku = (String) item.dictionary.get("productId");
			item.type = (String) item.dictionary.get("type");
			item.price = (String) item.dictionary.get("price");
			item.title = (String) item.dictionary.get("title");
			item.description = (String) item.dictionary.get("description");
			item.currency = (String) item.dictionary.get("price_currency_code");
		}
		return item;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getType() {
		return type;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getPriceMicros() {
		return priceMicros;
	}

	public String getCurrency() {
		return currency;
	}

	@Override
	public String toString() {
		return "MRGSPurchaseItem{sku=" + sku + ", price=" + price + ", type=" + type + ", transactionId=" + transactionId + "}";
	}
}
