package ru.pelraro.games.BattleCore;

import android.content.Context;

/**
 * Texts by key: "LID Android permissions header" is the string resource lid_android_permissions_header.
 * A key without a resource comes back as it is.
 */
public class Localization {
	public static String tr(String key) {
		Context context = CustomApplication.getAppContext();
		String name = key.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? key : context.getString(id);
	}
}
