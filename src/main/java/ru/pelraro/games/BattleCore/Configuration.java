package ru.pelraro.games.BattleCore;

import java.util.HashMap;

/**
 * The game's settings. A null slot id or app key turns its service off.
 */
public class Configuration {
	// The ad server stand-in's slots: 1005 promo with cards, 1001 html, 1007 slider, 1006 promo via additionalData.
	public static final String ADMAN_SHOWCASE_SLOT_ID = "1005";
	public static final String ADMAN_FULLSCREEN_SLOT_ID = "1001";
	public static final String ADMAN_INTERSTITIAL_SLOT_ID = "1007";
	public static final String ADMAN_OFFERWALL_SLOT_ID = "1006";

	public static final String MRGS_APP_ID = "1";
	public static final String MRGS_SECRET = "mrgs-secret";
	public static final boolean MRGS_PUSH_ENABLED = true;

	public static final String SUPPORT_APP_KEY = "support-secret";
	public static final String SUPERSONIC_APP_KEY = "supersonic-app-key";

	public static final String FACEBOOK_APP_NAME = "BattleCore";
	public static final int VK_APP_ID = 1;
	public static final String GOOGLE_LEADERBOARD_EXP_ID = "leaderboard-exp";
	public static final String GOOGLE_LEADERBOARD_RATING_ID = "leaderboard-rating";

	private static final HashMap<String, Double> skuToPrice = new HashMap<String, Double>();

	static {
		skuToPrice.put("gold_pack_1", 0.99);
		skuToPrice.put("gold_pack_2", 4.99);
		skuToPrice.put("gold_pack_3", 9.99);
		skuToPrice.put("gold_pack_4", 19.99);
	}

	/** SKU to price in EUR. */
	public static HashMap<String, Double> getSkuToPrice() {
		return skuToPrice;
	}
}
