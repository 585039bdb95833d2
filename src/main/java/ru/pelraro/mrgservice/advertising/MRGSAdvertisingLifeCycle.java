/*
 * Tracks one advertising campaign and queues its analytics requests into MRGSTransferManager's
 * sending buffer. Click and show events go out at most once per instance, guarded by two flags.
 * Slider-show requests have no guard and are queued on every call. A failure is only logged and
 * reported to AdvertisingMetrics; no request is queued for it.
 */
package ru.pelraro.mrgservice.advertising;

import android.content.Context;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.advertising.requests.AdvertisingClickAction;
import ru.pelraro.mrgservice.advertising.requests.AdvertisingCompleteRequest;
import ru.pelraro.mrgservice.utils.optional.Optional;

public class MRGSAdvertisingLifeCycle {
  private final String campaignId;
  /**
   * Only the plain show request carries this payload; an absent payload is sent as an empty
   * string.
   */
  private Optional<String> payload;
  private boolean clickEventAlreadySent;
  private boolean showEventAlreadySent;

  public MRGSAdvertisingLifeCycle(String campaignId, Optional<String> payload) {
    this.campaignId = campaignId;
    this.payload = payload;
  }

  public void sendAdvertisingClicked(Context context) {
    // The flag is set before the request is queued, so any later call on this instance only logs.
    if (!this.clickEventAlreadySent) {
      this.clickEventAlreadySent = true;
      MRGSLog.vp("MRGSAdvertisingLifeCycle advertisingClicked id: " + this.campaignId);
      // If no user agent is available, an empty string is sent in its place.
      MRGSTransferManager.addToSendingBuffer(AdvertisingClickAction.createRequest(campaignId, MRGSAdvertisingUtils.getUserAgent(context).orElse("")));
    } else {
      MRGSLog.vp("MRGSAdvertisingLifeCycle advertisingClicked already sent id: " + this.campaignId);
    }
  }

  public void sendCampaignFailed(String reason) {
    MRGSLog.error("MRGSAdvertising campaign not loaded: " + this.campaignId + " " + reason);
    AdvertisingMetrics.contentLoadingError(this.campaignId);
  }

  public void sendShowCampaignEvent() {
    if (!this.showEventAlreadySent) {
      this.showEventAlreadySent = true;
      MRGSLog.vp("MRGSAdvertisingLifeCycle sendShowCampaignEvent id: " + this.campaignId);
      // Sent with no slider id and with the payload, or with an empty string when there is none.
      MRGSTransferManager.addToSendingBuffer(AdvertisingCompleteRequest.createRequest(this.campaignId, Optional.empty(), false, this.payload.orElse("")));
    } else {
      MRGSLog.vp("MRGSAdvertisingLifeCycle sendShowCampaignEvent already sent id: " + this.campaignId);
    }
  }

  /**
   * Unlike the click and show events there is no once-only flag, so each call queues a fresh
   * request carrying the slider id.
   */
  public void sendShowCampaignInSliderEvent(String sliderId) {
    MRGSLog.d("MRGSAdvertisingSliderController sendCampaignShowAction " + sliderId);
    MRGSTransferManager.addToSendingBuffer(AdvertisingCompleteRequest.createRequest(campaignId, Optional.of(sliderId)));
  }

}
