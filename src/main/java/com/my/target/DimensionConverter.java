/*
 * Keeps a rectangle of a given size and a scaled copy whose four edges each pass through
 * ViewUtils.scaleDimension with the application context. setSize overwrites both in place, and
 * getScaledRect, getInnerRect and getRect all return the same scaled instance.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Rect;

public class DimensionConverter {
	private final Context appContext;
	private final Rect sourceRect;
	private final Rect scaledRect;

	private DimensionConverter(Context context) {
		// Only the application context is kept, not the context passed in.
		this.appContext = context.getApplicationContext();
		sourceRect = new Rect();
		scaledRect = new Rect();
	}

	public static DimensionConverter create(Context context) {
		return new DimensionConverter(context);
	}

	public Rect getSourceRect() {
		return sourceRect;
	}

	public Rect getScaledRect() {
		return scaledRect;
	}

	Rect getInnerRect() {
		return scaledRect;
	}

	/**
	 * Callers get the same Rect instances back from the getters, and each call to setSize
	 * overwrites them in place.
	 */
	public void setSize(int width, int height) {
		sourceRect.set(0, 0, width, height);
		scaleRect(sourceRect, scaledRect);
	}

	public Rect getRect() {
		return scaledRect;
	}

	private void scaleRect(Rect source, Rect dest) {
		dest.set(ViewUtils.scaleDimension(source.left, appContext), ViewUtils.scaleDimension(source.top, appContext),
				ViewUtils.scaleDimension(source.right, appContext), ViewUtils.scaleDimension(source.bottom, appContext));
	}
}
