// Stand-in for androidx.recyclerview.widget.PagerSnapHelper: settles the item nearest the list's centre in the centre, one page per fling.
package androidx.recyclerview.widget;

import android.view.View;

public class PagerSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = center(targetView, true) - (layoutManager.getPaddingLeft() + (layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight()) / 2);
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = center(targetView, false) - (layoutManager.getPaddingTop() + (layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom()) / 2);
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int[] d = calculateDistanceToFinalSnap(layoutManager, child);
            int distance = Math.abs(d[0]) + Math.abs(d[1]);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int count = layoutManager.getItemCount();
        View current = findSnapView(layoutManager);
        if (count == 0 || current == null) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = layoutManager.canScrollHorizontally() ? velocityX : velocityY;
        // Steps one item from the child nearest the centre, by the sign of the velocity alone; the
        // library PagerSnapHelper instead picks the child closest to the centre on the side the
        // fling heads toward.
        int position = layoutManager.getPosition(current) + (velocity > 0 ? 1 : velocity < 0 ? -1 : 0);
        return Math.max(0, Math.min(count - 1, position));
    }

    private static int center(View child, boolean horizontal) {
        return horizontal ? (child.getLeft() + child.getRight()) / 2 : (child.getTop() + child.getBottom()) / 2;
    }
}
