/*
 * Abstract base for full-screen promo layouts: subclasses supply video control and their own sound
 * and close buttons, and this class wires those buttons, swaps the mute icons and tracks
 * orientation. setBanner must run after a subclass has created its buttons, because it looks them
 * up through getSoundButton and getCloseButton at that moment. The duration it records then
 * decides what sound state onAttachedToWindow reports to the listener. onMeasure calls
 * setLayoutOrientation whenever the width-to-height ratio crosses 1, so subclasses can rearrange
 * children before measuring.
 */
package com.my.target;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.my.target.core.models.banners.AdBannerData;
import com.my.target.core.models.banners.CarouselCard;

import java.util.List;

public abstract class InterstitialPromoLayout extends RelativeLayout {

    /**
     * Generated once when the class loads, so every instance shares the same id.
     */
    static final int iconId = ViewUtils.generateViewId();
    private final Bitmap soundOnIcon;
    private final Bitmap soundOffIcon;
    final int adType;
    protected final PromoClickListener clickListener;
    float duration;
    protected InterstitialPromoViewListener promoListener;
    private int layoutOrientation;

    protected InterstitialPromoLayout(final Context context, final int adType) {
        super(context);

        this.adType = adType;
        final ViewUtils uiHelper = ViewUtils.from(context);
        // Both icons are built once at 28dp in pixels and reused by setMuted and setBanner.
        this.soundOnIcon = IconFactory.createSoundOnIcon(uiHelper.dpToPx(28));
        this.soundOffIcon = IconFactory.createSoundOffIcon(uiHelper.dpToPx(28));
        setBackgroundColor(0xFFFFFFFF);

        // Subclasses attach this to their views. An enabled view it is attached to reports
        // onCloseClick.
        clickListener = new PromoClickListener();
    }

    public abstract void startVideo();

    public abstract void setVideoPosition(int position);

    public abstract void showBanner(AdBannerData banner);

    public abstract void pauseVideo();

    public abstract void setSoundEnabled(boolean isSoundEnabled);

    /**
     * Changes only the icon and accessibility label. If the subclass has no sound button, nothing
     * happens.
     */
    public final void setMuted(final boolean isMuted) {
        final ImageButton soundButton = getSoundButton();
        if (soundButton != null) {
            if (isMuted) {
                soundButton.setBitmap(this.soundOffIcon, false);
                soundButton.setContentDescription("sound_off");
            } else {
                soundButton.setBitmap(this.soundOnIcon, false);
                soundButton.setContentDescription("sound_on");
            }
        }
    }

    public abstract void resumeVideo();

    public abstract void stopVideo();

    public abstract boolean isPlaying();

    public abstract boolean isCompleted();

    /**
     * The default is an empty array. Layouts that show cards can override it to report which cards
     * are visible.
     */
    public int[] getNumbersOfCurrentShowingCards() {
    	return new int[0];
    }

    public abstract void skipVideo();

    public abstract void closeVideo();

    public abstract void finishPlayback();

    public abstract void setClickArea(ClickArea clickArea);

    protected abstract View getCloseButton();

    protected abstract ImageButton getSoundButton();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // With duration 0, sound is reported as enabled. With duration 15, it is enabled only on a
        // hardware-accelerated view. Duration is set only in setBanner, so attaching first reports
        // enabled.
        final boolean isSoundEnabled = !(duration > 0) || isHardwareAccelerated();

        if (promoListener != null) {
            promoListener.onSoundChanged(isSoundEnabled);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int layoutOrientation;

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // A width of 1920 and a height of 1080 give 1.78, which is landscape. A square view gives
        // exactly 1, which is portrait.
        final float aspectRatio = (float) width / height;

        if (aspectRatio > 1) {
            layoutOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            layoutOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        // The field starts at 0, which matches no orientation constant, so the first measure
        // always calls this. Overrides must call super to store the value, or the call repeats on
        // every measure.
        if (layoutOrientation != this.layoutOrientation) {
            setLayoutOrientation(layoutOrientation);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * If the new banner has no video, the duration from an earlier banner is kept.
     */
    public void setBanner(final AdBannerData banner) {
        final MediaBanner<com.my.target.common.models.VideoData> video = banner.getVideoBanner();
        if (video != null) {
            duration = video.getDuration();
        }

        final ImageButton soundButton = this.getSoundButton();
        if (soundButton != null) {
            // Each call resets the sound button to the sound-on state and gives it a new listener.
            soundButton.setOnClickListener(new ReplayClickListener(InterstitialPromoLayout.this));
            soundButton.setBitmap(soundOnIcon, false);
            soundButton.setContentDescription("sound_on");
        }

        final View closeButton = getCloseButton();
        if (closeButton != null) {
            closeButton.setOnClickListener(new CloseClickListener(InterstitialPromoLayout.this));
        }
    }

    public abstract void setTimeChanged(float seconds);

    public void setInterstitialPromoViewListener(final InterstitialPromoViewListener listener) {
        this.promoListener = listener;
    }

    protected void setLayoutOrientation(final int orientation) {
        this.layoutOrientation = orientation;
    }

    /**
     * Adds audio-focus and card callbacks to the playback events this layout reports.
     */
    public interface InterstitialPromoViewListener extends AudioManager.OnAudioFocusChangeListener, PromoCardsView.Listener {

        void onShow();

        void onDismiss();

        void onComplete();

        void onBannersLoaded(List<CarouselCard> banners);

        void onBannerSelected(CarouselCard banner);

        void onSoundChanged(boolean isSoundEnabled);

        void onCloseClick();

        void onVideoStopped();

        void onVideoPaused();
    }

    public final class PromoClickListener implements OnClickListener {
        @Override
        public final void onClick(final View view) {
            // Clicks on disabled views are dropped. Clicks are also dropped while no listener is
            // set.
            if (view.isEnabled() && (promoListener != null)) {
                promoListener.onCloseClick();
            }
        }
    }

}
