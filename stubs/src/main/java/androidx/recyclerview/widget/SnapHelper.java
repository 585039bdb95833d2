// Stand-in for androidx.recyclerview.widget.SnapHelper: after a fling or a drag, scrolls the list so that the chosen item settles at the snap point.
package androidx.recyclerview.widget;

import android.view.View;

public abstract class SnapHelper extends RecyclerView.OnFlingListener {
    private RecyclerView recyclerView;
    private boolean scrolled;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                scrolled = false;
                snapToTargetExistingView();
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                scrolled = true;
            }
        }
    };

    public void attachToRecyclerView(RecyclerView rv) {
        if (recyclerView == rv) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.setOnFlingListener(null);
        }
        recyclerView = rv;
        if (rv != null) {
            rv.addOnScrollListener(scrollListener);
            // No check that rv already has a fling listener and no snap right after attaching,
            // unlike AndroidX, which throws IllegalStateException and then snaps.
            rv.setOnFlingListener(this);
        }
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        RecyclerView.LayoutManager lm = recyclerView == null ? null : recyclerView.getLayoutManager();
        if (lm == null) {
            return false;
        }
        int position = findTargetSnapPosition(lm, velocityX, velocityY);
        // Only a target already laid out is snapped to; AndroidX scrolls to any target position
        // and ignores slow flings.
        View target = position == RecyclerView.NO_POSITION ? null : lm.findViewByPosition(position);
        if (target == null) {
            return false;
        }
        int[] d = calculateDistanceToFinalSnap(lm, target);
        scrolled = false;
        if (d[0] == 0 && d[1] == 0) {
            recyclerView.setScrollState(RecyclerView.SCROLL_STATE_IDLE);
        } else {
            recyclerView.smoothScrollBy(d[0], d[1]);
        }
        return true;
    }

    void snapToTargetExistingView() {
        RecyclerView.LayoutManager lm = recyclerView == null ? null : recyclerView.getLayoutManager();
        View snap = lm == null ? null : findSnapView(lm);
        if (snap == null) {
            return;
        }
        int[] d = calculateDistanceToFinalSnap(lm, snap);
        if (d[0] != 0 || d[1] != 0) {
            recyclerView.smoothScrollBy(d[0], d[1]);
        }
    }

    public abstract int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView);

    public abstract View findSnapView(RecyclerView.LayoutManager layoutManager);

    public abstract int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY);
}
