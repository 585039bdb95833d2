/*
 * Shows a slider of advertising campaigns in a dialog fragment and reports impressions and clicks
 * for it. showAds packs the slider JSON and payload into the fragment's arguments, and the
 * fragment builds this controller from that bundle. The controller rebuilds the slider, creates
 * the data source and adapter, and then receives snap and item-click callbacks from them. A show
 * event is sent at most once per campaign position for the life of the controller. Item clicks are
 * ignored until the slider's click delay has passed, and the close button can be hidden for a skip
 * period. close cancels that timer, broadcasts a local callback intent and dismisses the fragment.
 */
package ru.pelraro.mrgservice.advertising.controllers;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingCampaign;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingLifeCycle;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingSnapHelper;
import ru.pelraro.mrgservice.advertising.SliderAdsFragment;
import ru.pelraro.mrgservice.advertising.data.MRGSAdvertisingDataSource;
import ru.pelraro.mrgservice.advertising.data.MRGSAdvertisingSlider;
import ru.pelraro.mrgservice.advertising.data.MRGSAdvertisingSliderAdapter;
import ru.pelraro.mrgservice.advertising.requests.AdvertisingShowRollerRequest;
import ru.pelraro.mrgservice.utils.optional.Optional;

public class SliderAdsController implements MRGSAdvertisingSnapHelper.OnSnapListener, MRGSAdvertisingSliderAdapter.OnItemClickListener {

    /* ---------------------------------------------------------------------------------------------
     * Constants
     * ---------------------------------------------------------------------------------------------
     */

    private static final String PAYLOAD_KEY = "payload";
    private static final String CAMPAIGN_KEY = "campaign";

    /* ---------------------------------------------------------------------------------------------
     * Variables
     * ---------------------------------------------------------------------------------------------
     */

    private CountDownTimer timer;

    /**
     * Holds the positions whose show event has already been sent. A missing key reads as false, so
     * snapping back to a position does not report it a second time.
     */
    private final SparseBooleanArray showed = new SparseBooleanArray();
    private final Optional<String> payload;

    private final MRGSAdvertisingSlider slider;
    /**
     * A weak reference lets the fragment be collected apart from the controller. Each use calls
     * get() and does nothing if the result is null.
     */
    private final WeakReference<SliderAdsFragment> fragment;
    private final MRGSAdvertisingDataSource datasource;
    private final MRGSAdvertisingSliderAdapter adapter;

    /**
     * Absolute wall-clock time in milliseconds before which item clicks are dropped. For example,
     * a click delay of 3 seconds set at time T gives T + 3000.
     */
    private final long disableClicksUntil;
    private MRGSAdvertisingCampaign clickedCampaign;

    /* ---------------------------------------------------------------------------------------------
     * Methods
     * ---------------------------------------------------------------------------------------------
     */

    public SliderAdsController(SliderAdsFragment fragment, Bundle arguments) {
        // Reads the entries that showAds wrote under the same keys. The slider is rebuilt from its
        // JSON map form, and a missing payload becomes an empty Optional.
        String campaignJson = arguments.getString(CAMPAIGN_KEY);
        this.payload = Optional.ofNullable(arguments.getString(PAYLOAD_KEY));
        this.slider = MRGSAdvertisingSlider.fromMRGSMap(MRGSJson.mapWithString(campaignJson));
        this.fragment = new WeakReference<>(fragment);
        // The fragment must already be attached here, because getActivity() supplies both the
        // cache directory and the adapter's context.
        this.datasource = new MRGSAdvertisingDataSource(slider, fragment.getActivity().getCacheDir());
        this.adapter = new MRGSAdvertisingSliderAdapter(fragment.getActivity(),datasource, this);
        this.disableClicksUntil = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(slider.getClickInSeconds());
    }

    /* ---------------------------------------------------------------------------------------------
     * Private methods
     * ---------------------------------------------------------------------------------------------
     */

    private void hideCloseButtonIfNeeded() {
        final SliderAdsFragment activeFragment = this.fragment.get();
        // With a skip time of 0 seconds or less, the close button is left as it is and no timer is
        // created.
        if (slider.getSkipSeconds() > 0 && activeFragment != null) {
            activeFragment.hideCloseButton();
            // The tick interval equals the whole duration, so onTick has nothing to do and only
            // onFinish matters. For example, 5 skip seconds shows the close button after 5000 ms.
            // The fragment captured here is held strongly by the timer.
            timer = new CountDownTimer(TimeUnit.SECONDS.toMillis(slider.getSkipSeconds()), TimeUnit.SECONDS.toMillis(slider.getSkipSeconds())) {
                public void onTick(long millisUntilFinished) { }
                public void onFinish() {
                    activeFragment.showCloseButton();
                }
            }.start();
        }
    }

    private void onShowSliderAtPosition(final int position) {
        List<MRGSAdvertisingCampaign> campaigns = slider.getCampaigns();
        // Skips positions that were already reported and positions past the end of the campaign
        // list.
        if (!showed.get(position, false) && position < campaigns.size()) {
            // The position is marked before the event is sent, so a repeated snap to it sends
            // nothing.
            showed.put(position, true);
            MRGSAdvertisingCampaign campaign = campaigns.get(position);
            MRGSAdvertisingLifeCycle lifeCycle = new MRGSAdvertisingLifeCycle(campaign.getId(), payload);
            lifeCycle.sendShowCampaignInSliderEvent(slider.getId());
        }
    }

    /**
     * Sends the click event first and then opens the campaign link with ACTION_VIEW. If the
     * fragment is gone, neither happens.
     */
    private void openStoreLink(MRGSAdvertisingCampaign campaign) {
        SliderAdsFragment activeFragment = this.fragment.get();
        if (activeFragment != null) {
            MRGSAdvertisingLifeCycle lifeCycle = new MRGSAdvertisingLifeCycle(campaign.getId(), payload);
            lifeCycle.sendAdvertisingClicked(activeFragment.getActivity());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getLink()));
            activeFragment.startActivity(marketIntent);
        }
    }

    /* ---------------------------------------------------------------------------------------------
     * Public methods
     * ---------------------------------------------------------------------------------------------
     */

    public static void showAds(Activity activity, MRGSAdvertisingSlider slider, String payload) {
        FragmentManager manager = activity.getFragmentManager();
        DialogFragment dialogFragment = new SliderAdsFragment();
        Bundle fragmentBundle = new Bundle();
        // The slider travels as a JSON string. The payload may be null, and the constructor turns
        // a null payload into an empty Optional.
        fragmentBundle.putString(CAMPAIGN_KEY, slider.toMRGSMap().asJsonString());
        fragmentBundle.putString(PAYLOAD_KEY, payload);
        dialogFragment.setArguments(fragmentBundle);
        // Uses the platform FragmentManager, with the controller's simple class name as the
        // fragment tag.
        dialogFragment.show(manager, SliderAdsController.class.getSimpleName());
    }

    /* ---------------------------------------------------------------------------------------------
     * Actions
     * ---------------------------------------------------------------------------------------------
     */

    @Override
    public void onSnapToPosition(int position) {
        onShowSliderAtPosition(position);
    }

    /**
     * Hides the close button and starts the skip timer, then queues the slider-level show request,
     * then reports the campaign at position 0 as shown.
     */
    public void onViewCreated() {
        hideCloseButtonIfNeeded();
        sendSliderShowAction(slider.getId());
        onShowSliderAtPosition(0);
    }

    public void onBackPressed() {
        this.close(false);
    }

    public void onStart() {
        adapter.onStart();
    }

    public void onStop() {
        adapter.onStop();
    }

    /**
     * The timer is cancelled first so that its onFinish cannot call showCloseButton after the
     * fragment is dismissed.
     */
    public void close(boolean uncompleted) {
        if (timer != null) {
            timer.cancel();
        }
        SliderAdsFragment activeFragment = this.fragment.get();
        if (activeFragment != null) {
            Intent closeIntent = new Intent("ru.pelraro.mrgs.advertising.callback");
            closeIntent.putExtra("ru.pelraro.mrgs.advertising.callback.slider", true);
            LocalBroadcastManager.getInstance(activeFragment.getActivity()).sendBroadcast(closeIntent);
            activeFragment.dismiss();
        }
    }

    @Override
    public void onItemClickAtPosition(View view, int position) {
        // Clicks that arrive before disableClicksUntil are dropped without any feedback. Otherwise
        // the campaign at the clicked position is stored and its link is opened.
        if (System.currentTimeMillis() >= this.disableClicksUntil) {
            this.clickedCampaign = slider.getCampaigns().get(position);
            openStoreLink(clickedCampaign);
        }
    }

    private void sendSliderShowAction(String id) {
        MRGSLog.function();
        // Queues the request in the transfer manager's sending buffer instead of sending it
        // directly.
        MRGSTransferManager.addToSendingBuffer(AdvertisingShowRollerRequest.createRequest(id));
    }

    public MRGSAdvertisingDataSource getDatasource() { return datasource; }
    /**
     * The fragment attaches this adapter to its RecyclerView, and the controller receives the
     * adapter's item clicks.
     */
    public RecyclerView.Adapter getSliderAdapter() {
        return adapter;
    }
}
