package ru.pelraro.games.BattleCore;

import android.app.Application;
import android.content.Context;

import ru.pelraro.games.BattleCore.messages.ApplicationOnCreateMessage;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;

/**
 * The game's Application; its context serves code that runs without the activity, such as broadcast receivers.
 */
public class CustomApplication extends Application {
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		SharedMessageDispatcher.getInstance().dispatchCustomMessage(new ApplicationOnCreateMessage(this));
	}

	public static Context getAppContext() {
		return appContext;
	}
}
