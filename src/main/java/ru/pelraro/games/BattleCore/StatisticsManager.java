/*
 * Connects the game to the MRGS services for user login, billing, metrics, ads, push notifications
 * and the support dialog. Static methods start work that the game asks for, while one instance,
 * registered by initMRGS as the billing and server-data delegate, receives results and passes them
 * to native methods on the GL thread. The ad objects kept in static fields are created on the UI
 * thread by authorize, and later opened by openMoreGames, showAdmanOffers and onPause. initMRGS
 * has to run before buy or getProductsInfo, because only it sets the billing delegate;
 * initOnlyMrgsMetric starts the service without one.
 */
package ru.pelraro.games.BattleCore;

import android.util.Log;

import com.my.target.core.models.AdItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

import ru.pelraro.games.BattleCore.messages.AuthorizationMessage;
import ru.pelraro.games.BattleCore.messages.CoreMessageType;
import ru.pelraro.games.BattleCore.messages.PurchaseCompleteMessage;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.games.BattleCore.modules.FBTrackingModule;
import ru.pelraro.mrgservice.MRGSAdvertising;
import ru.pelraro.mrgservice.MRGSBilling;
import ru.pelraro.mrgservice.MRGSBillingDelegate;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMetrics;
import ru.pelraro.mrgservice.MRGSMyComSupportDialog;
import ru.pelraro.mrgservice.MRGSPurchaseItem;
import ru.pelraro.mrgservice.MRGSPushNotificationHandler;
import ru.pelraro.mrgservice.MRGSPushNotifications;
import ru.pelraro.mrgservice.MRGSServerData;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;

public class StatisticsManager
        implements MRGSServerData.MRGSServerDataDelegate, MRGSBillingDelegate {
    private static final String TAG = "StatisticsManager";
    public static final int MAX_VALID_NOTIFICATION_ID_REACHED = 1400;
    public static final int MAX_NOTIFICATION_ID_REACHED = 1401;
    public static int LOAD_LIBRARY_EXCEPTION = 510;
    private static int MRGS_LOG_BILLING_ERROR = 123;
    /**
     * Passed as the objectId of the game-error metric by purchaseFail, chosen by the prefix that
     * begins the billing error text.
     */
    public static int BILLING_ERROR_MRGS = 500;
    public static int BILLING_ERROR_GOOGLE = 501;
    /**
     * Checked with startsWith, so the error text must begin with it exactly; a prefix in the
     * middle of the text is not matched.
     */
    private static String BILLING_ERROR_MRGS_PREFIX = "[MRGS]";
    private static String BILLING_ERROR_GOOGLE_PREFIX = "[Billing]";
    private static int MRGS_LOG_GET_GOOGLE_TOKEN = 124;
    public static int GET_GOOGLE_TOKEN_IO_EXCEPTION = 600;
    public static int GET_GOOGLE_TOKEN_AUTH_EXCEPTION = 601;
    public static int GENERAL_NATIVE_CRASH = 1424;
    /**
     * Reported when a purchase fails and the failure callback carries no item, so there is no SKU
     * to give to native code.
     */
    public static int PURCHASE_FAILED_ITEM_ZERO = 1425;
    /**
     * Metric id that sendGameErrorMetric uses for every error code it reports.
     */
    private static final int STATISTICS_METRIC_ID_GAME_ERROR = 204;
    /**
     * Each field stays null until its loader creates it; showcase and offerwall are set inside
     * UI-thread runnables, fullscreen lazily in openFullscreen, which is why every opener checks
     * for null first.
     */
    private static MRGSAdvertising admanShowcase;
    private static MRGSAdvertising admanOfferwall;
    private static MRGSAdvertising admanFullscreen;

    /**
     * Drops any current MRGS user, installs the new id, announces the login, and then starts ad
     * and Supersonic loading. If an MRGS or dispatch call throws a RuntimeException, it is only
     * logged, and the three loaders below still run.
     */
    public static void authorize(int userId) {
        try {                                                
                MRGSUsers.instance().logoutCurrentUser();
                MRGSUsers.instance().setUserId(String.valueOf(userId)); 
                // The generic USER_REGISTERED event is sent before the AuthorizationMessage that
                // carries the numeric id, so listeners see them in that order.
                SharedMessageDispatcher.getInstance().dispatch(CoreMessageType.USER_REGISTERED);
                SharedMessageDispatcher.getInstance().dispatchCustomMessage(new AuthorizationMessage(userId));
        }
        catch(RuntimeException e) {
                Log.d(StatisticsManager.class.getName(), e.getLocalizedMessage());
        }
        
        // These loaders only post work to the UI thread, so authorize returns before any ad has
        // loaded.
        loadAdmanShowcase();
        loadAdmanOfferwallIfNeccessary();
        loadSupersonic(String.valueOf(userId));
    }

    public static void buy(String armorItemID) {
        MRGSBilling.instance().buyItem(armorItemID);
    }

    public static boolean isBillingAvailable() {
        return MRGSBilling.instance().isBillingAvailable(
                Cocos2dxActivity.getContext());
    }

    public static void getProductsInfo(String productIdsStr) {
        Log.d(StatisticsManager.class.getName(), "getProductsInfo: "
                + productIdsStr);

        // Splits on ';', so "a;b" gives [a, b], and String.split drops trailing empties, so "a;b;"
        // gives the same list; an empty string still gives a single empty id. The fixed-size list
        // from Arrays.asList is copied into an ArrayList, the type that getProductsInfo takes.
        ArrayList<String> productIdsArray = new ArrayList<String>(
                Arrays.asList(productIdsStr.split(";")));
        MRGSBilling.instance().getProductsInfo(productIdsArray);
    }

    public static void logMessage(String logMessage) {
        // A null message is written as the text "null" under the activity's tag.
        Log.e(BattleCoreActivity.TAG, logMessage != null ? logMessage : "null");
    }

    public static void sendPlayerStatistics(int playerKills,
            int playerShootingsInHead) {
        try {
            // Passes the kill count and the headshot count to MRGS, which judges cheating; any
            // failure is logged and never reaches the caller.
            MRGSUsers.instance().markUserAsCheater(playerKills,
                    playerShootingsInHead);
        } catch (Exception e) {
            Log.e(StatisticsManager.class.getName(), e.getMessage() != null ? e
                    .getMessage() : "null");
        }
    }

    public static native void onPaymentEnd();

    public static native void onPurchaseFail(String sku);

    /**
     * Does nothing when no offerwall slot is configured. Otherwise it creates a new instance on
     * every call, replacing the one from any earlier authorize.
     */
    private static void loadAdmanOfferwallIfNeccessary() {
        if (Configuration.ADMAN_OFFERWALL_SLOT_ID == null) {
            return;
        }
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The offerwall slot id goes first here, where the showcase loader passes the
                    // showcase slot; the fullscreen and interstitial slots are the same for both.
                    admanOfferwall = MRGSAdvertising.createInstance(BattleCoreActivity.getActivity(), 
                            Configuration.ADMAN_OFFERWALL_SLOT_ID, 
                            Configuration.ADMAN_FULLSCREEN_SLOT_ID, 
                            Configuration.ADMAN_INTERSTITIAL_SLOT_ID);
                    admanOfferwall.loadShowcase(new MRGSAdvertising.LoadDelegate() {
                        @Override
                        public void onLoadComplete(MRGSAdvertising.AdvertisingType advtype, boolean showNotification, List<AdItem> ad) {
                            // The load result reaches native code on the GL thread, like every
                            // other native call in this class.
                            BattleCoreActivity.getActivity()
                            .runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        StatisticsManager
                                                .enableMyTargetOfferwall(showNotification);
                                    } catch (Exception e) {
                                        Log.e(StatisticsManager.class.getName(),
                                                e.getMessage() != null ? e
                                                        .getMessage() : "null");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onViewComplete(MRGSAdvertising.AdvertisingType advtype) {}

                        @Override
                        public void onVideoComplete(MRGSAdvertising.AdvertisingType advtype) {}

                        // No-ad and view callbacks are empty, so enableMyTargetOfferwall is never
                        // called when nothing loads, and native code keeps its earlier state.
                        @Override
                        public void onNoAd(MRGSAdvertising.AdvertisingType advtype) {}
                        });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(StatisticsManager.class.getName(), e.getMessage() != null ? e.getMessage() : "null");
                }
            }
        });
    }

    private static void loadAdmanShowcase() {
        // Guarded by the interstitial slot, not the showcase slot, because what this instance
        // loads and later opens is the interstitial.
        if (Configuration.ADMAN_INTERSTITIAL_SLOT_ID == null) {
            return;
        }
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    admanShowcase = MRGSAdvertising.createInstance(BattleCoreActivity.getActivity(), 
                            Configuration.ADMAN_SHOWCASE_SLOT_ID, 
                            Configuration.ADMAN_FULLSCREEN_SLOT_ID, 
                            Configuration.ADMAN_INTERSTITIAL_SLOT_ID);
                            
                    admanShowcase.loadInterstitial(new MRGSAdvertising.LoadDelegate() {
                        @Override
                        public void onLoadComplete(MRGSAdvertising.AdvertisingType advtype, boolean showNotification, List<AdItem> ad) {
                            BattleCoreActivity.getActivity()
                            .runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // showNotification from the load result becomes the flag
                                        // passed to the native showcase switch.
                                        StatisticsManager
                                                .enableMyTargetShowcase(showNotification);
                                    } catch (Exception e) {
                                        Log.e(StatisticsManager.class.getName(),
                                                e.getMessage() != null ? e
                                                        .getMessage() : "null");
                                    }
                                }
                            });
                        }
                        
                        @Override
                        public void onViewComplete(MRGSAdvertising.AdvertisingType advtype) {}
                        
                        @Override
                        public void onVideoComplete(MRGSAdvertising.AdvertisingType advtype) {}
                        
                        @Override
                        public void onNoAd(MRGSAdvertising.AdvertisingType advtype) {}
                        });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(StatisticsManager.class.getName(), e.getMessage() != null ? e.getMessage() : "null");
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, not posted to the UI thread. The instance is created once and
     * reused, but each call loads a new ad and opens it only from the load callback.
     */
    public static void openFullscreen() {
        if (Configuration.ADMAN_FULLSCREEN_SLOT_ID == null) {
            return;
        }
        try {
            if (admanFullscreen == null) {
                admanFullscreen = MRGSAdvertising.createInstance(BattleCoreActivity.getActivity(), 
                        Configuration.ADMAN_SHOWCASE_SLOT_ID, 
                        Configuration.ADMAN_FULLSCREEN_SLOT_ID, 
                        Configuration.ADMAN_INTERSTITIAL_SLOT_ID);
            }
            admanFullscreen.loadFullscreen(new MRGSAdvertising.LoadDelegate() {
                
                @Override
                public void onViewComplete(MRGSAdvertising.AdvertisingType advtype) {}
                
                @Override
                public void onVideoComplete(MRGSAdvertising.AdvertisingType advtype) {}
                
                @Override
                public void onNoAd(MRGSAdvertising.AdvertisingType advtype) {}
                
                @Override
                public void onLoadComplete(MRGSAdvertising.AdvertisingType advtype, boolean showNotification, List<AdItem> stringInfo) {
                     // The field is read again when the load finishes, and the ad is not opened if
                     // it is null by then.
                     if (admanFullscreen == null) {
                                return;
                        }
                        // Only show the ad while the player is on the default location
                        if (!JniBridge.isPlayerOnDefaultLocation()) {
                                return;
                        }
                        admanFullscreen.openFullscreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(StatisticsManager.class.getName(),
                    e.getMessage() != null ? e.getMessage() : "null");
        }
    }
    
    /**
     * Does nothing until loadAdmanShowcase's posted runnable has set admanShowcase, or ever if the
     * interstitial slot is unset.
     */
    public static void openMoreGames() {
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (admanShowcase != null) {
                        admanShowcase.openInterstitial();
                    }
                }
                catch (Exception e) {
                    Log.e(StatisticsManager.class.getName(),
                            e.getMessage() != null ? e.getMessage() : "null");
                }
            }
        });
    }

    /**
     * Builds and shows the support dialog on the UI thread; the permission dialogs use localized
     * texts, while the page-load error texts are fixed English.
     */
    public static void openSupport() {
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSMyComSupportDialog md = 
	                        new MRGSMyComSupportDialog(BattleCoreActivity.getActivity(), Configuration.SUPPORT_APP_KEY);
	            md.setRequestRationalDialogParams(Localization.tr("LID Android permissions header"), 
	                    Localization.tr("LID Android permissions get files"), 
	                    android.R.style.Theme_Material_Light_Dialog_Alert);
	            md.setRequestSettingsDialogParams(Localization.tr("LID Android permissions header"), 
	                    Localization.tr("LID Android permissions open app settings descr"), 
	                    Localization.tr("LID Android permissions cancelled app settings"), 
	                    android.R.style.Theme_Material_Light_Dialog_Alert);
	            md.setErrorMessage("Could not load page");
	            md.setErrorTitle("Connection error");
	            md.setErrorButton("Ok");
	            md.setFullscreen(true);
	            md.show();
            }
        });
    }

    /**
     * Opens the offerwall showcase only if loadAdmanOfferwallIfNeccessary created it; otherwise
     * the tap is dropped.
     */
    public static void showAdmanOffers() {
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (admanOfferwall != null) {
                        admanOfferwall.openShowcase();
                    }
                }
                catch (Exception e) {
                    Log.e(StatisticsManager.class.getName(),
                            e.getMessage() != null ? e.getMessage() : "null");
                }
            }
        });
    }

    public static native void setFastExchange();

    public static void showTapjoyOffers() {}

    /**
     * Failures are only logged, with all four values; the log labels newValue as value and
     * changedValue as level.
     */
    public static void sendMetric(int metricId, int newValue,
            int changedValue, int objectId) {
        try {
            MRGSMetrics.addMetric(metricId, newValue, changedValue, objectId);
        } catch (Exception e) {
            Log.d(StatisticsManager.class.getName(),
                    e.getLocalizedMessage() + " metricId: " + metricId
                            + " value: " + newValue + " level: " + changedValue
                            + " objectId: " + objectId);
        }
    }

    public static void sendGameErrorMetric(int objectId) {
        // For example, sendGameErrorMetric(500) sends metric 204 with value 1, change 1 and
        // objectId 500.
        sendMetric(STATISTICS_METRIC_ID_GAME_ERROR, 1, 1, objectId);
    }

    public static native void enableMyTargetOfferwall(boolean enableOffers);

    public static native void enableMyTargetShowcase(boolean enableOffers);
    
    public static native void updateProducts(String products);

    /**
     * The id is captured by the runnable and used when the UI thread runs it, after authorize has
     * returned.
     */
    private static void loadSupersonic(String userId){
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BattleCoreActivity.getActivity().getSuperSonicHelper().init(Configuration.SUPERSONIC_APP_KEY, userId);
                } catch (Exception e) {
                    Log.e(StatisticsManager.class.getName(),
                            e.getMessage() != null ? e.getMessage() : "null");
                }
            }
        });
    }

    /**
     * Only the showcase instance is closed; instances in other fields are left as they are.
     */
    public void onPause() {
        try {
            if (admanShowcase != null) {
                admanShowcase.closeFullscreen();
            }
        } catch (RuntimeException e) {
            Log.d(StatisticsManager.class.getName(),
                    e.getMessage() != null ? e.getMessage() : "null");
        }

    }

    public void initMRGS(BattleCoreActivity context) {
        try {
            // Registers this instance as the server-data delegate when the service starts; the
            // next line adds it as the billing delegate.
            MRGService
                    .service(context, this, Configuration.MRGS_APP_ID,
                    Configuration.MRGS_SECRET);
            MRGSBilling.instance().setDelegate(this);
            // The push handlers below only log clicks and arrivals; no payload is acted on.
            if (Configuration.MRGS_PUSH_ENABLED) {


            	MRGSPushNotifications.getInstance().initPushNotifications(new MRGSPushNotificationHandler.MRGSPushNotificationDelegate() {
					
					@Override
					public void clickOnNotification(int notificationId, String payload,
							String serverId, boolean isCold) {
						
						Log.d(TAG, "clickOnNotification " + notificationId + " " + payload + " " + serverId + " " + isCold);
					}
					
					@Override
					public void receivedNotification(int notificationId, String payload,
							String serverId, boolean isNotification) {
						
						Log.d(TAG, "receivedNotification " + notificationId + " " + payload + " " + serverId + " " + isNotification);
					}
				});
            }
        } catch (RuntimeException e) {
            Log.d(StatisticsManager.class.getName(), e.getLocalizedMessage());
        }
    }

    /**
     * Starts the service for metrics only: no billing delegate and no push notifications, so
     * purchase callbacks do not reach this instance.
     */
    public void initOnlyMrgsMetric(BattleCoreActivity mainActivity) {
        try {
            MRGService.service(mainActivity, this,
                    Configuration.MRGS_APP_ID,
                    Configuration.MRGS_SECRET);
        } catch (Exception e) {
            Log.d(StatisticsManager.class.getName(),
                    e.getMessage() != null ? e.getMessage() : "null");
        }
    }

    @Override
    public void loadPromoBannersDidFinished(MRGSMap map) {
    }

    @Override
    public void loadProductsDidFinished(MRGSBilling billing,
            ArrayList<MRGSPurchaseItem> items) {
        // A null or empty list sends nothing, so native code keeps the products it had before.
        if (items == null || items.isEmpty()) {
            return;
        }
        // Format: sku;price;sku;price...
        final StringBuilder products = new StringBuilder();
        // Adds the separator before every item except the first, so no ';' comes first or last.
        boolean flag = true;
        for (MRGSPurchaseItem item : items) {
            if (flag) {
                flag = false;
            } else {
                products.append(';');
            }
            // Two items (gold, 0.99) and (gems, 1.99) give "gold;0.99;gems;1.99", one flat
            // sku;price sequence.
            products.append(item.sku);
            products.append(';');
            products.append(item.price);
        }
        // The string is built on the callback's thread and handed to native code on the GL thread;
        // the builder is final so that the runnable can capture it.
        BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                StatisticsManager.updateProducts(products.toString());
            }
        });
    }

    @Override
    public void loadServerDataDidFinished(MRGSMap map) {
    }

    /**
     * Unlike authorize, this only logs out of MRGS; it dispatches no message and does not touch
     * the ads.
     */
    public void logout() {
        MRGSUsers.instance().logoutCurrentUser();
    }

    @Override
    public void purchaseComplete(MRGSBilling billing,
            final MRGSPurchaseItem purchaseItem, String status) {
        // A null status counts as success; only a non-null status other than "OK" drops the
        // callback. On success the order is: dispatch the message, then, on the GL thread, notify
        // native code and log to Facebook tracking, which asks native code for level and
        // registration time.
        if (status != null && !status.equals("OK")) {
            return;
        }
        // Dispatched at once on the callback's thread, before the GL-thread work below runs.
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(
                new PurchaseCompleteMessage(purchaseItem));
        BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                setFastExchange();
                // purchaseItem is used here without a null check, unlike in purchaseFail.
                FBTrackingModule.logPurchase(purchaseItem.sku);
            }
        });
    }

    @Override
    public void purchaseFail(MRGSBilling billing, final MRGSPurchaseItem purchaseItem,
            String error) {
        // error is dereferenced at once, so a null error throws here before any native callback is
        // posted. For example, "[Billing] canceled" reports objectId 501; a text with neither
        // prefix reports no metric but still ends the payment below.
        if (error.startsWith(BILLING_ERROR_MRGS_PREFIX)) {
            sendGameErrorMetric(BILLING_ERROR_MRGS);
        }
        else if(error.startsWith(BILLING_ERROR_GOOGLE_PREFIX)) {
            sendGameErrorMetric(BILLING_ERROR_GOOGLE);
        }
        // onPaymentEnd runs on the GL thread for every failure before the SKU-specific callback,
        // so the native side always leaves its payment state even when the item is unknown.
        BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onPaymentEnd();
                if (purchaseItem != null) {
                    onPurchaseFail(purchaseItem.sku);
                } else {
                    // With no item there is no SKU for onPurchaseFail, so this case is recorded as
                    // game error 1425 instead.
                    sendGameErrorMetric(PURCHASE_FAILED_ITEM_ZERO);
                }
            }
        });
    }

    @Override
    public void purchaseIsPending(MRGSBilling mrgsBilling,
            MRGSPurchaseItem purchaseItem) {
        // A pending purchase is only logged; native code hears nothing until purchaseComplete or
        // purchaseFail arrives for it.
        Log.w(TAG, "purchaseIsPending "
                + (purchaseItem != null ? purchaseItem.sku : ""));
    }
}
