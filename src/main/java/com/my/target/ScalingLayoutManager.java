/*
 * Horizontal layout manager that sizes each card so that parts of the neighbouring cards stay
 * visible. The card width is the parent width minus scaleFactor of it on each side. The gaps
 * between cards come from spacing or are derived. The first and last cards get an outer margin
 * that uses sideSlidesMargin or centres them.
 */
package com.my.target;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ScalingLayoutManager extends ScrollNotifyLayoutManager {
    private final int defaultMargin;
    /**
     * Fraction of the parent width removed on each side: 0.125 by default, or 0.175 after
     * setWideScale.
     */
    private float scaleFactor = 0.125f;
    private int childHeight;
    private int cardWidth;
    int spacing;
    private int minMargin;

    public ScalingLayoutManager(final Context context) {
        super(context);
        ViewUtils helper = ViewUtils.from(context);
        defaultMargin = helper.dpToPx(16);
    }

    public final void setWideScale() {
        this.scaleFactor = 0.175f;
    }

    @Override
    public void measureChildWithMargins(final View child, final int widthUsed, final int heightUsed) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int parentWidth = getWidth();
        int parentHeight = getHeight();

        // This fallback applies only to a non-positive factor: 0.125 when the parent is taller
        // than wide, 0.05 otherwise.
        if (scaleFactor <= 0.0f) {
            if (parentWidth < parentHeight) {
                scaleFactor = 0.125f;
            } else {
                scaleFactor = 0.05f;
            }
        }

        // childHeight and cardWidth are taken from the first positive measurement and then kept,
        // so later size changes are compared against these cached values.
        if (childHeight <= 0) {
            childHeight = parentHeight;
        }

        if (cardWidth <= 0) {
            // For example, a 1080px parent with 0.125 gives 1080 - 270 = 810.
            cardWidth = (int) (parentWidth - parentWidth * 2 * scaleFactor);
        }

        if (parentHeight > 0 && parentWidth > 0 && childHeight > 0 && cardWidth > 0) {
            int paddingStart = getPaddingLeft();
            int paddingEnd = getPaddingRight();
            int childWidth;
            int margin = 0;
            int screenProprotion = (int) ((float) parentHeight * cardWidth / childHeight);

            // Just after caching, cardWidth/childHeight is (1 - 2*scaleFactor) times the parent's
            // ratio, so this branch is taken until the parent's shape changes.
            if (parentWidth / (float) parentHeight > cardWidth / (float) childHeight) {
                childWidth = screenProprotion - defaultMargin;
                margin = spacing;
                if (margin <= 0) {
                    // Example at density 1: a 1080x600 parent gives childWidth 810 - 16 = 794,
                    // expected (794 + 1080) / 2 + 135 = 1072, and margin (1080 - 1072) / 2 = 4.
                    // The margin is then raised to minMargin if that is larger.
                    float expectedWidth = (childWidth + parentWidth) / 2.0f + scaleFactor * parentWidth;
                    margin = (int) ((int) (parentWidth - expectedWidth) / 2.f);
                    margin = Math.max(minMargin, margin);
                }
            } else {
                // Here the card width is the parent width divided by (1 + scaleFactor), minus
                // padding, and the gap margin stays 0.
                childWidth = (int) (parentWidth / (1.0f + scaleFactor)) - paddingEnd - paddingStart;
            }
            // edge cards get the side slide margin on their outer side
            if (getItemViewType(child) == 1) {
                if (sideSlidesMargin > 0) {
                    lp.leftMargin = sideSlidesMargin;
                } else {
                    // With no side margin, the outer margin centres the card: half of the width
                    // left after padding and childWidth.
                    lp.leftMargin = (int) ((parentWidth - paddingStart - paddingEnd - childWidth) / 2.0f);
                }
                lp.rightMargin = margin;
            } else if (getItemViewType(child) == 2) {
                if (sideSlidesMargin > 0) {
                    lp.rightMargin = sideSlidesMargin;
                } else {
                    lp.rightMargin = (int) ((parentWidth - paddingStart - paddingEnd - childWidth) / 2.0f);
                }
                lp.leftMargin = margin;
            } else {
                lp.leftMargin = margin;
                lp.rightMargin = margin;
            }
            // Children are not measured at all while the parent or the cached sizes are zero.
            child.measure(RecyclerView.LayoutManager.getChildMeasureSpec(getWidth(), getWidthMode(), paddingStart + paddingEnd + lp.leftMargin + lp.rightMargin + widthUsed
                    , childWidth, canScrollHorizontally()), RecyclerView.LayoutManager.getChildMeasureSpec(getHeight(), getHeightMode(), getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height, canScrollVertically()));
        }
    }

    public final void setMinMargin(final int minMargin) {
        this.minMargin = minMargin;
    }
}
