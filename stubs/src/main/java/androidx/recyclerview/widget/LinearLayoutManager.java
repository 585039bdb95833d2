// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: lays the items in one row or column, scrolls them and finds the first and last visible positions.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int orientation;
    private int extent;

    /**
     * Context and reverseLayout are ignored here, so items are always placed from the start edge;
     * the library LinearLayoutManager lays them out from the end when reverseLayout is true.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    /**
     * Places every child in one pass, on screen or not, because the list builds all items; the
     * library version lays out only enough children to fill the view and recycles the rest.
     */
    @Override
    void layoutChildren() {
        int cursor = -offset + (canScrollHorizontally() ? getPaddingLeft() : getPaddingTop());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (canScrollHorizontally()) {
                int left = cursor + lp.leftMargin;
                int top = getPaddingTop() + lp.topMargin;
                child.layout(left, top, left + w, top + h);
                cursor = left + w + lp.rightMargin;
            } else {
                int left = getPaddingLeft() + lp.leftMargin;
                int top = cursor + lp.topMargin;
                child.layout(left, top, left + w, top + h);
                cursor = top + h + lp.bottomMargin;
            }
        }
        extent = cursor + offset + (canScrollHorizontally() ? getPaddingRight() : getPaddingBottom());
        int max = maxOffset();
        if (offset > max) {
            int back = offset - max;
            offset = max;
            shift(back);
        }
    }

    private int maxOffset() {
        return Math.max(0, extent - (canScrollHorizontally() ? getWidth() : getHeight()));
    }

    private void shift(int by) {
        for (int i = 0; i < getChildCount(); i++) {
            if (canScrollHorizontally()) {
                getChildAt(i).offsetLeftAndRight(by);
            } else {
                getChildAt(i).offsetTopAndBottom(by);
            }
        }
    }

    @Override
    int scrollBy(int delta) {
        int target = Math.max(0, Math.min(maxOffset(), offset + delta));
        int moved = target - offset;
        offset = target;
        shift(-moved);
        return moved;
    }

    private int findPosition(boolean first, boolean completely) {
        int start = canScrollHorizontally() ? getPaddingLeft() : getPaddingTop();
        int end = canScrollHorizontally() ? getWidth() - getPaddingRight() : getHeight() - getPaddingBottom();
        int found = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int lo = canScrollHorizontally() ? child.getLeft() : child.getTop();
            int hi = canScrollHorizontally() ? child.getRight() : child.getBottom();
            boolean visible = completely ? lo >= start && hi <= end : hi > start && lo < end;
            if (visible) {
                int position = getPosition(child);
                if (first) {
                    return position;
                }
                found = position;
            }
        }
        return found;
    }

    public int findFirstVisibleItemPosition() {
        return findPosition(true, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return findPosition(true, true);
    }

    public int findLastVisibleItemPosition() {
        return findPosition(false, false);
    }
}
