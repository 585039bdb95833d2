// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: lays the items in one row or column and scrolls them; G/H/I are the callers' names for first visible, first completely visible and last visible position.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int orientation;
    private int extent;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    @Override
    public boolean a() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean b() {
        return orientation == VERTICAL;
    }

    @Override
    void layoutChildren() {
        int cursor = -offset + (a() ? o() : q());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            a(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (a()) {
                int left = cursor + lp.leftMargin;
                int top = q() + lp.topMargin;
                child.layout(left, top, left + w, top + h);
                cursor = left + w + lp.rightMargin;
            } else {
                int left = o() + lp.leftMargin;
                int top = cursor + lp.topMargin;
                child.layout(left, top, left + w, top + h);
                cursor = top + h + lp.bottomMargin;
            }
        }
        extent = cursor + offset + (a() ? p() : n());
        int max = maxOffset();
        if (offset > max) {
            int back = offset - max;
            offset = max;
            shift(back);
        }
    }

    private int maxOffset() {
        return Math.max(0, extent - (a() ? r() : h()));
    }

    private void shift(int by) {
        for (int i = 0; i < getChildCount(); i++) {
            if (a()) {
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
        int start = a() ? o() : q();
        int end = a() ? r() - p() : h() - n();
        int found = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int lo = a() ? child.getLeft() : child.getTop();
            int hi = a() ? child.getRight() : child.getBottom();
            boolean visible = completely ? lo >= start && hi <= end : hi > start && lo < end;
            if (visible) {
                int position = m(child);
                if (first) {
                    return position;
                }
                found = position;
            }
        }
        return found;
    }

    public int G() {
        return findPosition(true, false);
    }

    public int H() {
        return findPosition(true, true);
    }

    public int I() {
        return findPosition(false, false);
    }
}
