/*
 * Static helpers send Facebook app events for milestones, level-ups and purchases, and a message
 * receiver logs tutorial completion. All calls share one lazily created AppEventsLogger bound to
 * the Cocos2dx context, so that context must exist before the first event. Character level and
 * registration time come from native code, and purchase prices come from the Configuration SKU
 * table, reported in euros.
 */
package ru.pelraro.games.BattleCore.modules;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.Configuration;
import ru.pelraro.games.BattleCore.messages.IMessage;
import ru.pelraro.games.BattleCore.messages.IMessageReceiver;
import ru.pelraro.games.BattleCore.messages.TutorialCompleteMessage;

public class FBTrackingModule implements IMessageReceiver{
	private static AppEventsLogger appEventsLogger;
    /**
     * Level captured by logPurchase just before it emits purchase events; logPurchaseEvent reads
     * it, so it must be set first.
     */
    private static int characterLevel;

	private static AppEventsLogger getAppEventsLogger(){
		if (appEventsLogger == null){
			appEventsLogger = AppEventsLogger.newLogger(Cocos2dxActivity.getContext());
		}
		return appEventsLogger;
	}

    public static boolean isEnabled(){
        // True on API level 9 and above.
        return android.os.Build.VERSION.SDK_INT > 8;
    }

    public static void logLevel(int lvl) {
        Bundle bundle = new Bundle();
        // The level is sent as a string parameter, so 12 becomes "12".
        bundle.putString("fb_level", "" + lvl);
        getAppEventsLogger().logEvent("fb_mobile_level_achieved", bundle);
    }
	
	public static void logPurchase(String itemName){
		try {
			HashMap <String, Double> priceTable = Configuration.getSkuToPrice();
			// A null or unknown SKU logs nothing at all.
			if (itemName != null && priceTable.containsKey(itemName)) {
				BigDecimal decimalPrice = BigDecimal.valueOf(priceTable.get(itemName));
				getAppEventsLogger().logPurchase(decimalPrice, Currency.getInstance("EUR"));

                long currentTimestamp = System.currentTimeMillis() / 1000L;
                // Seconds since registration, computed from the native timestamp; the tiered
                // checks below compare against this value.
                int timeSincePlayerRegistration = (int) currentTimestamp - getRegistrationTimestamp();

				characterLevel = getCharacterLevel();
                logPurchaseEvent("PurchasesAll", decimalPrice.doubleValue());
				// Purchase events cascade by account age: 28 days is 2,419,200 s, 7 days is
				// 604,800 s and one day is 86,400 s. A buyer registered 3 days ago (259,200 s)
				// gets PurchasesAll, Purchases28D and Purchases7D, then returns before
				// Purchases1D.
				if (timeSincePlayerRegistration > 60*60*24*28)
				{
					return;
				}
				logPurchaseEvent("Purchases28D", decimalPrice.doubleValue());
				
				if (timeSincePlayerRegistration > 60*60*24*7)
				{
					return;
				}
				logPurchaseEvent("Purchases7D", decimalPrice.doubleValue());
				
				if (timeSincePlayerRegistration > 60*60*24)
				{
					return;
				}
				logPurchaseEvent("Purchases1D", decimalPrice.doubleValue());
			}
		} 
	    catch (Exception e) {}
	}

	private static void logPurchaseEvent(String eventName, double decimalPrice)
	{
		Bundle parameters = new Bundle();
		parameters.putString("fb_currency", "EUR");
		parameters.putString("fb_level", "" + characterLevel);		
		getAppEventsLogger().logEvent(eventName, decimalPrice, parameters);
	}

	public static native int getCharacterLevel();
    public static native int getRegistrationTimestamp();

	/**
	 * Reads the level from native code on every call, unlike the purchase path, which caches it in
	 * characterLevel.
	 */
	public static void logCommonEvent(String event){
        Bundle parameters = new Bundle();
        parameters.putString("fb_level", "" + getCharacterLevel());
		getAppEventsLogger().logEvent(event, parameters);
    }

    public static void logTutorBattle(int tutorBattleNo){
        // The event name is built from the number, so 2 gives Tutor2Battle.
        logCommonEvent("Tutor" + tutorBattleNo + "Battle");
    }

    public static void firstSquadJoin(){
        logCommonEvent("FirstSquadJoin");
    }

    public static void arenaChestOpened(){
        logCommonEvent("ArenaChestOpened");
    }

    public static void cardDonated(){
        logCommonEvent("CardDonated");
    }

    public static void squadJoin(){
        logCommonEvent("SquadJoin");
    }

    public static void reachedArena2(){
        logCommonEvent("ReachedArena2");
    }

	private static void logTutorialCompleted(){
		getAppEventsLogger().logEvent("fb_mobile_tutorial_completion");
	}

	@Override
	public boolean handleMessage(IMessage message){
		try {
			if( message.getType().equals(TutorialCompleteMessage.MESSAGE_TYPE)){
				logTutorialCompleted();
			}
		}
		catch (Exception e){
			Log.d(BattleCoreActivity.TAG, e.getMessage());
			e.printStackTrace();
		}
		// Always false, so the dispatcher keeps passing the message on to later receivers.
		return false;
	}
}
