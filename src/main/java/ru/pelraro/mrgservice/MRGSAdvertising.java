/*
 * Loads and shows ads of three types, each with its own slot id, delegate and last loaded response
 * kept in maps keyed by type. A load records the delegate and ends in deliver, which stores the
 * response and calls onLoadComplete or onNoAd; a later open shows whatever that response holds.
 * The fullscreen type first sends a campaign request through MRGSTransferManager: the answer is
 * cached in the background, then on the main thread either a campaign or slider is kept for
 * openCampaign or the slot is loaded instead. Closing a screen calls the delegate's
 * onViewComplete, or onVideoComplete for a video campaign watched to its end.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.my.target.AdConfig;
import com.my.target.AdResponse;
import com.my.target.BannerLoader;
import com.my.target.ClickArea;
import com.my.target.FullscreenDialog;
import com.my.target.InterstitialPromoLayout;
import com.my.target.PromoCardSwitcher;
import com.my.target.SectionLoader;
import com.my.target.SettingsHolder;
import com.my.target.SliderAdFactory;
import com.my.target.Stats;
import com.my.target.ads.InterstitialSliderAd;
import com.my.target.core.models.AdItem;
import com.my.target.core.models.banners.AdBannerData;
import com.my.target.core.models.banners.BannerData;
import com.my.target.core.models.banners.CarouselCard;
import com.my.target.core.models.banners.FullscreenBannerData;
import com.my.target.core.models.banners.HtmlBannerData;
import com.my.target.core.models.sections.BannerSection;
import com.my.target.core.models.sections.SliderSection;
import com.my.target.core.views.BannerPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import ru.pelraro.mrgservice.advertising.AdvertisingMetrics;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingUtils;
import ru.pelraro.mrgservice.advertising.controllers.PlayableAdsController;
import ru.pelraro.mrgservice.advertising.controllers.SliderAdsController;
import ru.pelraro.mrgservice.advertising.controllers.StaticAdsController;
import ru.pelraro.mrgservice.advertising.controllers.VideoAdsController;
import ru.pelraro.mrgservice.advertising.data.MRGSAdvertisingSlider;

/**
 * The game's ads. Three slots of the ad SDK: the showcase (a promo banner with cards), the
 * interstitial (a slider of banners) and the fullscreen (an html or image banner). The fullscreen
 * first asks the MRGS server for a campaign of its own and shows it in a campaign screen.
 */
public class MRGSAdvertising {

    public enum AdvertisingType { SHOWCASE, FULLSCREEN, INTERSTITIAL }

    public interface LoadDelegate {
        void onLoadComplete(AdvertisingType advtype, boolean showNotification, List<AdItem> items);

        void onViewComplete(AdvertisingType advtype);

        void onVideoComplete(AdvertisingType advtype);

        void onNoAd(AdvertisingType advtype);
    }

    /**
     * The MyTarget module's options, fed from the SDK bundle under getSdkName(). The "host" option
     * is the ad host that the slots load from.
     */
    public interface SettingsReader {
        String getSdkName();

        void setParam(String key, String value);
    }

    /**
     * Static and shared by every instance; the host it sets applies to all later slot loads.
     */
    static final class Settings implements SettingsReader {
        @Override
        public String getSdkName() {
            return "MyTarget";
        }

        @Override
        public void setParam(String key, String value) {
            if ("host".equals(key)) {
                SettingsHolder.getInstance().setAdHost(value);
            } else {
                MRGSLog.vp("MRGSAdvertising ignores the option " + key);
            }
        }
    }

    static final String CAMPAIGNS_ACTION = "AdvertisingCampaigns";
    static final String CALLBACK_ACTION = "ru.pelraro.mrgs.advertising.callback";
    private static final Settings settings = new Settings();
    /**
     * Format name passed with each slot id to the ad SDK's config.
     */
    private static final Map<AdvertisingType, String> FORMATS = new EnumMap<>(AdvertisingType.class);

    static {
        FORMATS.put(AdvertisingType.SHOWCASE, "promo");
        FORMATS.put(AdvertisingType.FULLSCREEN, "html");
        FORMATS.put(AdvertisingType.INTERSTITIAL, "slider");
    }

    /**
     * Weak, so this object does not keep a finished activity alive; each use checks for null.
     */
    private final WeakReference<Activity> activity;
    private final Map<AdvertisingType, String> slots = new EnumMap<>(AdvertisingType.class);
    private final Map<AdvertisingType, LoadDelegate> delegates = new EnumMap<>(AdvertisingType.class);
    /**
     * Last loaded response per type; null means no ad, and for FULLSCREEN also that a campaign was
     * loaded instead.
     */
    private final Map<AdvertisingType, AdResponse> sections = new EnumMap<>(AdvertisingType.class);
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending campaign request; the listener matches results to it by reference.
     */
    private MRGSMap campaignRequest;
    private MRGSAdvertisingCampaign campaign;
    private MRGSAdvertisingSlider slider;
    /** What this instance shows full screen: a campaign screen's tag, or an ad SDK dialog or slider. */
    private String openScreenTag;
    private FullscreenDialog openDialog;
    private InterstitialSliderAd openSlider;
    private BroadcastReceiver callbackReceiver;

    private MRGSAdvertising(Activity activity, String showcaseSlotId, String fullscreenSlotId, String interstitialSlotId) {
        this.activity = new WeakReference<>(activity);
        slots.put(AdvertisingType.SHOWCASE, showcaseSlotId);
        slots.put(AdvertisingType.FULLSCREEN, fullscreenSlotId);
        slots.put(AdvertisingType.INTERSTITIAL, interstitialSlotId);
    }

    public static SettingsReader getSettingsReader() {
        return settings;
    }

    public static MRGSAdvertising createInstance(Activity activity, String showcaseSlotId, String fullscreenSlotId, String interstitialSlotId) {
        return new MRGSAdvertising(activity, showcaseSlotId, fullscreenSlotId, interstitialSlotId);
    }

    public void loadShowcase(LoadDelegate delegate) {
        delegates.put(AdvertisingType.SHOWCASE, delegate);
        loadSlot(AdvertisingType.SHOWCASE);
    }

    public void loadInterstitial(LoadDelegate delegate) {
        delegates.put(AdvertisingType.INTERSTITIAL, delegate);
        loadSlot(AdvertisingType.INTERSTITIAL);
    }

    /** Asks the MRGS server for a campaign first; without one, loads the fullscreen slot. */
    public void loadFullscreen(LoadDelegate delegate) {
        delegates.put(AdvertisingType.FULLSCREEN, delegate);
        // Cleared so a campaign from an earlier load cannot be shown for this one.
        campaign = null;
        slider = null;
        MRGSMap get = new MRGSMap();
        get.put("action", CAMPAIGNS_ACTION);
        campaignRequest = new MRGSMap();
        campaignRequest.put("GET", get);
        // A newer load replaces campaignRequest, so only the latest request's answer is handled.
        MRGSTransferManager.addDelegate(campaignListener);
        MRGSTransferManager.addToSendingBuffer(campaignRequest);
    }

    public void openShowcase() {
        open(AdvertisingType.SHOWCASE);
    }

    public void openInterstitial() {
        open(AdvertisingType.INTERSTITIAL);
    }

    public void openFullscreen() {
        open(AdvertisingType.FULLSCREEN);
    }

    /** Closes what this instance shows full screen: a campaign screen or an ad SDK display. */
    public void closeFullscreen() {
        Activity host = activity.get();
        if (openScreenTag != null && host != null) {
            // Campaign screens are dialog fragments found by the controller class name kept in
            // openScreenTag.
            Fragment screen = host.getFragmentManager().findFragmentByTag(openScreenTag);
            if (screen instanceof DialogFragment) {
                ((DialogFragment) screen).dismiss();
            }
        }
        openScreenTag = null;
        // Removes the close-broadcast receiver, so a campaign screen closed here does not reach
        // the delegate through it.
        unregisterCallback();
        if (openDialog != null) {
            openDialog.dismiss();
        }
        if (openSlider != null) {
            openSlider.dismiss();
            openSlider = null;
        }
    }

    /* ---------------------------------------------------------------------------------------------
     * MRGS campaigns
     * ---------------------------------------------------------------------------------------------
     */

    private final MRGSTransferManager.MRGSTransferManagerDelegate campaignListener = new MRGSTransferManager.MRGSTransferManagerDelegate() {
        @Override
        public void uploadFinished(final String response, MRGSMap result) {
            // Ignores transfers other than the current campaign request, compared by identity.
            if (result != campaignRequest) {
                return;
            }
            MRGSTransferManager.removeDelegate(this);
            // Parsing and caching run on a background thread; campaignsLoaded posts the outcome
            // back to the main thread.
            MRGSThreadUtil.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    campaignsLoaded(MRGSJson.mapWithString(response));
                }
            });
        }

        @Override
        public void uploadFailed(MRGSMap dataIn, String error, MRGSMap errorIn) {
            if (dataIn != campaignRequest) {
                return;
            }
            MRGSTransferManager.removeDelegate(this);
            // A failed request runs campaignsLoaded with null on this callback's thread, which
            // leads to the slot load.
            campaignsLoaded(null);
        }
    };

    /** Caches the campaign's content; runs off the main thread. */
    private void campaignsLoaded(MRGSMap answer) {
        Activity host = activity.get();
        MRGSAdvertisingCampaign loadedCampaign = null;
        MRGSAdvertisingSlider loadedSlider = null;
        // A missing activity counts as no answer, since caching needs its cache dir.
        if (answer != null && host != null) {
            loadedCampaign = answer.get("campaign") instanceof MRGSMap ? MRGSAdvertisingCampaign.fromMRGSMap((MRGSMap) answer.get("campaign")) : null;
            loadedSlider = answer.get("slider") instanceof MRGSMap ? MRGSAdvertisingSlider.fromMRGSMap((MRGSMap) answer.get("slider")) : null;
            // A campaign whose content fails to cache is dropped and reported, while a slider's
            // failed slides are reported but kept.
            if (loadedCampaign != null && !MRGSAdvertisingUtils.cacheCampaign(loadedCampaign, host.getCacheDir())) {
                AdvertisingMetrics.contentLoadingError(loadedCampaign.getId());
                loadedCampaign = null;
            }
            if (loadedSlider != null) {
                for (MRGSAdvertisingCampaign slide : loadedSlider.getCampaigns()) {
                    if (!MRGSAdvertisingUtils.cacheCampaign(slide, host.getCacheDir())) {
                        AdvertisingMetrics.contentLoadingError(slide.getId());
                    }
                }
            }
        }
        final MRGSAdvertisingCampaign readyCampaign = loadedCampaign;
        final MRGSAdvertisingSlider readySlider = loadedSlider;
        // The campaign fields and the delegates are touched only on the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                campaign = readyCampaign;
                slider = readySlider;
                List<AdItem> items = new ArrayList<>();
                // A single campaign takes precedence: a campaign plus a three-slide slider gives
                // one item, a slider alone gives three.
                if (readyCampaign != null) {
                    items.add(new AdItem(readyCampaign.getId()));
                } else if (readySlider != null) {
                    for (MRGSAdvertisingCampaign slide : readySlider.getCampaigns()) {
                        items.add(new AdItem(slide.getId()));
                    }
                }
                // No usable campaign: the ad SDK slot is loaded and its result reaches the
                // delegate through deliver.
                if (items.isEmpty()) {
                    loadSlot(AdvertisingType.FULLSCREEN);
                } else {
                    // Clears the earlier slot response so open turns to the campaign.
                    sections.put(AdvertisingType.FULLSCREEN, null);
                    LoadDelegate delegate = delegates.get(AdvertisingType.FULLSCREEN);
                    if (delegate != null) {
                        // showNotification is always true for campaigns.
                        delegate.onLoadComplete(AdvertisingType.FULLSCREEN, true, items);
                    }
                }
            }
        });
    }

    private boolean openCampaign(Activity host) {
        // False lets open fall back to the loaded slot response.
        if (campaign == null && slider == null) {
            return false;
        }
        final MRGSAdvertisingCampaign shown = campaign;
        registerCallback(host, shown);
        // A slider wins over a single campaign; otherwise the campaign's type picks playable,
        // video or, for any other type, static.
        if (slider != null) {
            openScreenTag = SliderAdsController.class.getSimpleName();
            SliderAdsController.showAds(host, slider, null);
        } else if (MRGSAdvertisingCampaign.TYPE_PLAYABLE.equals(shown.getType())) {
            openScreenTag = PlayableAdsController.class.getSimpleName();
            PlayableAdsController.showAds(host, shown, null);
        } else if (MRGSAdvertisingCampaign.TYPE_VIDEO.equals(shown.getType())) {
            openScreenTag = VideoAdsController.class.getSimpleName();
            VideoAdsController.showAds(host, shown, null);
        } else {
            openScreenTag = StaticAdsController.class.getSimpleName();
            StaticAdsController.showAds(host, shown, null);
        }
        return true;
    }

    /** The screen's close broadcast becomes onVideoComplete for a video watched to its end, else onViewComplete. */
    private void registerCallback(Context context, final MRGSAdvertisingCampaign shown) {
        // At most one receiver is registered at a time.
        unregisterCallback();
        callbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unregisterCallback();
                openScreenTag = null;
                LoadDelegate delegate = delegates.get(AdvertisingType.FULLSCREEN);
                boolean video = shown != null && MRGSAdvertisingCampaign.TYPE_VIDEO.equals(shown.getType());
                // Both extras default to true, so a broadcast missing either counts as not
                // completed; for example skipped=false alone still gives onViewComplete.
                if (video && delegate != null && !intent.getBooleanExtra(CALLBACK_ACTION + ".skipped", true)
                        && !intent.getBooleanExtra(CALLBACK_ACTION + ".uncompleted", true)) {
                    delegate.onVideoComplete(AdvertisingType.FULLSCREEN);
                } else {
                    viewComplete(AdvertisingType.FULLSCREEN);
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(callbackReceiver, new IntentFilter(CALLBACK_ACTION));
    }

    /**
     * Clears the field even when the activity is gone, so a later registration starts fresh.
     */
    private void unregisterCallback() {
        Activity host = activity.get();
        if (callbackReceiver != null && host != null) {
            LocalBroadcastManager.getInstance(host).unregisterReceiver(callbackReceiver);
        }
        callbackReceiver = null;
    }

    /* ---------------------------------------------------------------------------------------------
     * Slots
     * ---------------------------------------------------------------------------------------------
     */

    private void loadSlot(final AdvertisingType type) {
        Activity host = activity.get();
        int slotId;
        try {
            // A null or non-numeric slot id ends in onNoAd, since Integer.parseInt throws
            // NumberFormatException for null as well.
            slotId = Integer.parseInt(slots.get(type));
        } catch (NumberFormatException e) {
            MRGSLog.error("MRGSAdvertising " + type + " slot id is not a number: " + slots.get(type));
            deliver(type, null, null);
            return;
        }
        // Checked after the id, so a bad id is logged even without an activity.
        if (host == null) {
            deliver(type, null, null);
            return;
        }
        AdConfig config = AdConfig.newConfig(slotId, FORMATS.get(type));
        // The interstitial loads a slider section; showcase and fullscreen load a banner section.
        if (type == AdvertisingType.INTERSTITIAL) {
            SliderAdFactory.create(config).load(host, new SectionLoader.Listener<SliderSection>() {
                @Override
                public void onResult(SliderSection section) {
                    deliver(type, section, section == null ? null : sliderItems(section));
                }
            });
        } else {
            BannerLoader.create(config).load(host, new SectionLoader.Listener<BannerSection>() {
                @Override
                public void onResult(BannerSection section) {
                    // A section without a banner counts as no ad.
                    boolean empty = section == null || section.getBanner() == null;
                    deliver(type, empty ? null : section, empty ? null : bannerItems(section.getBanner()));
                }
            });
        }
    }

    private static List<AdItem> sliderItems(SliderSection section) {
        List<AdItem> items = new ArrayList<>();
        for (FullscreenBannerData banner : section.getBanners()) {
            items.add(new AdItem(banner.getId()));
        }
        return items;
    }

    private static List<AdItem> bannerItems(BannerData banner) {
        List<AdItem> items = new ArrayList<>();
        // A promo banner with cards gives one item per card; any other banner, or a promo without
        // cards, gives one item for the banner itself.
        if (banner instanceof AdBannerData && !((AdBannerData) banner).getCards().isEmpty()) {
            for (CarouselCard card : ((AdBannerData) banner).getCards()) {
                items.add(new AdItem(card.getId()));
            }
        } else {
            items.add(new AdItem(banner.getId()));
        }
        return items;
    }

    /** A null result is no ad; loaded items tell the game there is something to show. */
    private void deliver(AdvertisingType type, AdResponse section, List<AdItem> items) {
        // Stored even when null, replacing the last response so a later open shows nothing.
        sections.put(type, section);
        LoadDelegate delegate = delegates.get(type);
        if (delegate == null) {
            return;
        }
        if (section == null) {
            delegate.onNoAd(type);
        } else {
            // showNotification is false when the load brought no items, such as a slider without
            // banners.
            delegate.onLoadComplete(type, !items.isEmpty(), items);
        }
    }

    /* ---------------------------------------------------------------------------------------------
     * Showing
     * ---------------------------------------------------------------------------------------------
     */

    /** Shows what the last load of the type brought; before any load it does nothing. */
    private void open(AdvertisingType type) {
        Activity host = activity.get();
        // For FULLSCREEN a loaded campaign is shown instead of the slot response.
        if (host == null || (type == AdvertisingType.FULLSCREEN && openCampaign(host))) {
            return;
        }
        // A null or unmatched response shows nothing and calls no delegate.
        AdResponse section = sections.get(type);
        if (section instanceof SliderSection) {
            openSlider = new InterstitialSliderAd(host);
            openSlider.setSection((SliderSection) section);
            openSlider.setListener(new InterstitialSliderAd.InterstitialSliderAdListener() {
                @Override
                public void onDisplay(InterstitialSliderAd ad) {
                }

                @Override
                public void onClick(InterstitialSliderAd ad) {
                }

                @Override
                public void onDismiss(InterstitialSliderAd ad) {
                    // Cleared first, so closeFullscreen called afterwards finds no slider.
                    openSlider = null;
                    viewComplete(AdvertisingType.INTERSTITIAL);
                    // The dismissed slider has freed its images: the next open shows a new load.
                    sections.remove(AdvertisingType.INTERSTITIAL);
                    // Starts the next load at once; the delegate hears of it through deliver.
                    loadSlot(AdvertisingType.INTERSTITIAL);
                }
            });
            openSlider.show();
        } else if (section instanceof BannerSection) {
            showBanner(host, type, (BannerSection) section);
        }
    }

    /** An html banner (through BannerPresenter), or a promo banner with its cards, in a full screen dialog. */
    private void showBanner(final Activity host, final AdvertisingType type, final BannerSection section) {
        final BannerData banner = section.getBanner();
        // Html and promo banners go into a full screen dialog; any other banner kind returns
        // without showing.
        if (banner instanceof HtmlBannerData) {
            BannerPresenter presenter = BannerPresenter.create(section, (HtmlBannerData) banner);
            presenter.setListener(new BannerPresenter.Listener() {
                @Override
                public void onDisplay() {
                }

                @Override
                public void onClick() {
                }

                @Override
                public void onDismiss() {
                    // Both dismiss paths clear openDialog before reporting onViewComplete.
                    openDialog = null;
                    viewComplete(type);
                }
            });
            openDialog = FullscreenDialog.create(presenter, host);
        } else if (banner instanceof AdBannerData) {
            openDialog = FullscreenDialog.create(new FullscreenDialog.DialogListener() {
                @Override
                public void onDialogCreated(FullscreenDialog dialog, FrameLayout frameLayout) {
                    PromoCardSwitcher promoView = new PromoCardSwitcher(host);
                    promoView.setInterstitialPromoViewListener(new PromoListener(dialog, (AdBannerData) banner, host));
                    promoView.setBanner((AdBannerData) banner);
                    // Hands the card and click listeners on to the shown view; startVideo shows its close button.
                    promoView.setClickArea(new ClickArea(ClickArea.TITLE | ClickArea.ICON | ClickArea.CTA));
                    promoView.startVideo();
                    frameLayout.addView(promoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Sends the banner's playbackStarted trackers once the promo view is built.
                    Stats.send(banner.getStatHolder().getTrackers("playbackStarted"), host);
                }

                @Override
                public void onDialogFocusChanged(boolean hasFocus) {
                }

                @Override
                public void onDialogDismiss() {
                    openDialog = null;
                    viewComplete(type);
                }
            }, host);
        } else {
            return;
        }
        openDialog.show();
    }

    private void viewComplete(AdvertisingType type) {
        LoadDelegate delegate = delegates.get(type);
        if (delegate != null) {
            delegate.onViewComplete(type);
        }
    }

    /**
     * Routes the promo view's callbacks: clicks send the click trackers and open a url through a
     * view intent, and the dismiss callback closes the dialog.
     */
    private static final class PromoListener implements InterstitialPromoLayout.InterstitialPromoViewListener {
        private final FullscreenDialog dialog;
        private final AdBannerData banner;
        private final Activity host;

        PromoListener(FullscreenDialog dialog, AdBannerData banner, Activity host) {
            this.dialog = dialog;
            this.banner = banner;
            this.host = host;
        }

        /** The banner's click area (InterstitialPromoLayout.PromoClickListener) reports here. */
        @Override
        public void onCloseClick() {
            Stats.send(banner.getStatHolder().getTrackers("click"), host);
            open(banner.getUrl());
        }

        /** The close button (CloseClickListener) reports here. */
        @Override
        public void onDismiss() {
            dialog.dismiss();
        }

        @Override
        public void onBannerSelected(CarouselCard card) {
            Stats.send(card.getStatHolder().getTrackers("click"), host);
            // A card without its own url falls back to the banner's.
            open(card.getUrl() != null ? card.getUrl() : banner.getUrl());
        }

        private void open(String url) {
            // Without a url no activity starts, though the click trackers have already been sent.
            if (url != null) {
                host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onBannersLoaded(List<CarouselCard> banners) {
        }

        @Override
        public void onSoundChanged(boolean isSoundEnabled) {
        }

        @Override
        public void onVideoStopped() {
        }

        @Override
        public void onVideoPaused() {
        }

        @Override
        public void onCardsShown(List<CarouselCard> cards) {
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }
}
