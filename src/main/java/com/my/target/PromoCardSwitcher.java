/*
 * Holds a CardPromoView and a GridPromoView and shows one at a time: the card layout in landscape,
 * the grid layout otherwise. Banner data, click areas, the listener and most playback calls go to
 * both layouts, so whichever one is attached is already up to date. Visible-card queries and
 * resumeVideo go only to the active one, which setLayoutOrientation picks and attaches.
 */
package com.my.target;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class PromoCardSwitcher extends InterstitialPromoLayout {
	private final InterstitialPromoLayout cardPromoView;
	private final InterstitialPromoLayout gridPromoView;
	/**
	 * The layout currently chosen. Visible-card queries and resumeVideo are sent to it.
	 */
	private InterstitialPromoLayout activeView;

	public PromoCardSwitcher(Context context) {
		super(context, 0);
		cardPromoView = new CardPromoView(context);
		gridPromoView = new GridPromoView(context);
		// The grid is chosen by default, but the constructor itself adds neither layout as a
		// child.
		activeView = gridPromoView;
	}

	@Override
	public void showBanner(com.my.target.core.models.banners.AdBannerData banner) {

	}

	@Override
	public void startVideo() {
		gridPromoView.startVideo();
		cardPromoView.startVideo();
	}

	@Override
	public void setSoundEnabled(boolean isAutoPlay) {
		cardPromoView.setSoundEnabled(isAutoPlay);
		gridPromoView.setSoundEnabled(isAutoPlay);
	}

	@Override
	public void pauseVideo() {
		cardPromoView.pauseVideo();
		gridPromoView.pauseVideo();
	}

	@Override
	public int[] getNumbersOfCurrentShowingCards() {
		return activeView.getNumbersOfCurrentShowingCards();
	}

	@Override
	public void setTimeChanged(float time) {
	}

	@Override
	public ImageButton getSoundButton() {
		// Returns null. Each child layout keeps its own buttons.
		return null;
	}

	@Override
	public View getCloseButton() {
		return null;
	}

	@Override
	public void skipVideo() {
	}

	@Override
	public void finishPlayback() {
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public boolean isCompleted() {
		return false;
	}

	@Override
	public void resumeVideo() {
		activeView.resumeVideo();
	}

	@Override
	public void stopVideo() {
		cardPromoView.stopVideo();
		gridPromoView.stopVideo();
	}

	@Override
	public void closeVideo() {
	}

	/**
	 * Call it to assign model
	 */
	@Override
	public void setBanner(com.my.target.core.models.banners.AdBannerData banner) {
		super.setBanner(banner);
		gridPromoView.setBanner(banner);
		cardPromoView.setBanner(banner);
	}

	@Override
	public void setClickArea(ClickArea clickArea) {
		Logger.log("Apply click area " + clickArea.getValue() + " to view");
		cardPromoView.setClickArea(clickArea);
		gridPromoView.setClickArea(clickArea);
	}

	@Override
	public void setInterstitialPromoViewListener(InterstitialPromoViewListener interstitialPromoViewListener) {
		super.setInterstitialPromoViewListener(interstitialPromoViewListener);
		cardPromoView.setInterstitialPromoViewListener(interstitialPromoViewListener);
		gridPromoView.setInterstitialPromoViewListener(interstitialPromoViewListener);
	}

	@Override
	protected void setLayoutOrientation(int orientation) {
		super.setLayoutOrientation(orientation);
		// Both layouts are detached from any parent first, since addView refuses a child that
		// already has one. This also leaves only the newly chosen layout attached.
		ViewParent parent = cardPromoView.getParent();
		if (parent != null) {
			((ViewGroup)parent).removeView(cardPromoView);
		}
		parent = gridPromoView.getParent();
		if (parent != null) {
			((ViewGroup)parent).removeView(gridPromoView);
		}

		// ORIENTATION_LANDSCAPE selects the card layout. Portrait, or any other value, selects the
		// grid.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activeView = cardPromoView;
		} else {
			activeView = gridPromoView;
		}
		addView(activeView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setVideoPosition(int from) {
		cardPromoView.setVideoPosition(from);
		gridPromoView.setVideoPosition(from);
	}
}
