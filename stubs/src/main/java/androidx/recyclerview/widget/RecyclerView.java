// Stand-in for androidx.recyclerview.widget.RecyclerView: a small working list that builds every adapter item, lays them out through its LayoutManager, scrolls by touch, fling and code, and reports scroll state.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layout;
    private final State state = new State();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private OnFlingListener flingListener;
    private boolean dataChanged;
    private int scrollState = SCROLL_STATE_IDLE;
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocity;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private int lastScrollX;
    private int lastScrollY;

    public RecyclerView(Context context) {
        this(context, null, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFling = config.getScaledMinimumFlingVelocity();
        maxFling = config.getScaledMaximumFlingVelocity();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (layout != null) {
            layout.rv = null;
        }
        layout = layoutManager;
        if (layoutManager != null) {
            layoutManager.rv = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.owners.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.owners.add(this);
        }
        onDataChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * The argument is ignored here; in the library it tells the list that adapter content changes
     * do not change its own size, so it can skip re-measuring.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void setOnFlingListener(OnFlingListener listener) {
        flingListener = listener;
    }

    public void onScrollStateChanged(int state) {
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = holderOf(child);
        return holder == null ? NO_POSITION : holder.position;
    }

    /**
     * Gives a holder for any built position, on screen or not, since every item has one; the
     * library returns null for positions that are not currently laid out.
     */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        ensureHolders();
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    /**
     * Scrolls so the child's start edge meets the padding edge, and only for positions with a
     * built holder; the library passes the position to the LayoutManager's smoothScrollToPosition
     * instead.
     */
    public void smoothScrollToPosition(int position) {
        if (layout != null && position >= 0 && position < holders.size()) {
            View child = holders.get(position).itemView;
            smoothScrollBy(layout.canScrollHorizontally() ? child.getLeft() - getPaddingLeft() - marginStart(child) : 0,
                    layout.canScrollVertically() ? child.getTop() - getPaddingTop() : 0);
        }
    }

    @Override
    public void scrollBy(int dx, int dy) {
        scrollByInternal(dx, dy);
    }

    public void smoothScrollBy(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        scroller.abortAnimation();
        lastScrollX = 0;
        lastScrollY = 0;
        // The animation always lasts 250 ms here; the library derives the duration from the
        // distance.
        scroller.startScroll(0, 0, dx, dy, 250);
        setScrollState(SCROLL_STATE_SETTLING);
        postOnAnimation(settle);
    }

    boolean fling(int vx, int vy) {
        if (layout == null) {
            return false;
        }
        vx = layout.canScrollHorizontally() ? vx : 0;
        vy = layout.canScrollVertically() ? vy : 0;
        if (Math.abs(vx) < minFling && Math.abs(vy) < minFling) {
            return false;
        }
        if (flingListener != null && flingListener.onFling(vx, vy)) {
            return true;
        }
        lastScrollX = 0;
        lastScrollY = 0;
        scroller.fling(0, 0, clamp(vx), clamp(vy), Integer.MIN_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
        setScrollState(SCROLL_STATE_SETTLING);
        postOnAnimation(settle);
        return true;
    }

    void stopScroll() {
        scroller.abortAnimation();
        removeCallbacks(settle);
        if (scrollState != SCROLL_STATE_DRAGGING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private int clamp(int v) {
        return Math.max(-maxFling, Math.min(maxFling, v));
    }

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                int[] moved = scrollByInternal(x - lastScrollX, y - lastScrollY);
                lastScrollX = x;
                lastScrollY = y;
                boolean stuck = moved[0] == 0 && moved[1] == 0 && (x != 0 || y != 0);
                if (!scroller.isFinished() && !stuck) {
                    postOnAnimation(this);
                    return;
                }
                scroller.abortAnimation();
            }
            setScrollState(SCROLL_STATE_IDLE);
        }
    };

    private int[] scrollByInternal(int dx, int dy) {
        int[] moved = new int[2];
        if (layout == null) {
            return moved;
        }
        ensureHolders();
        if (layout.canScrollHorizontally() && dx != 0) {
            moved[0] = layout.scrollBy(dx);
        }
        if (layout.canScrollVertically() && dy != 0) {
            moved[1] = layout.scrollBy(dy);
        }
        if (moved[0] != 0 || moved[1] != 0) {
            for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                l.onScrolled(this, moved[0], moved[1]);
            }
            invalidate();
        }
        return moved;
    }

    void setScrollState(int newState) {
        if (newState == scrollState) {
            return;
        }
        scrollState = newState;
        onScrollStateChanged(newState);
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
            l.onScrollStateChanged(this, newState);
        }
    }

    void onDataChanged() {
        dataChanged = true;
        requestLayout();
    }

    /**
     * Creates and binds one holder per adapter item and keeps all of them as children, rebuilding
     * them all after any data change and resetting the scroll offset to 0; the library creates
     * only the items that are visible and recycles their holders.
     */
    private void ensureHolders() {
        if (!dataChanged) {
            return;
        }
        dataChanged = false;
        removeAllViewsInLayout();
        holders.clear();
        int count = adapter == null ? 0 : adapter.getItemCount();
        state.itemCount = count;
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = adapter.onCreateViewHolder(this, type);
            holder.itemViewType = type;
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            LayoutParams lp;
            if (params instanceof LayoutParams) {
                lp = (LayoutParams) params;
            } else if (params != null) {
                lp = generateLayoutParams(params);
            } else {
                lp = generateDefaultLayoutParams();
            }
            lp.holder = holder;
            holders.add(holder);
            addViewInLayout(holder.itemView, -1, lp, true);
        }
        if (layout != null) {
            layout.offset = 0;
        }
    }

    static ViewHolder holderOf(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).holder : null;
    }

    private static int marginStart(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof MarginLayoutParams ? ((MarginLayoutParams) lp).leftMargin : 0;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        ensureHolders();
        layout.setSpecs(widthSpec, heightSpec);
        int maxW = 0;
        int maxH = 0;
        int sumW = 0;
        int sumH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            layout.measureChildWithMargins(child, 0, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            maxW = Math.max(maxW, w);
            maxH = Math.max(maxH, h);
            sumW += w;
            sumH += h;
        }
        int contentW = (layout.canScrollHorizontally() ? sumW : maxW) + getPaddingLeft() + getPaddingRight();
        int contentH = (layout.canScrollVertically() ? sumH : maxH) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(contentW, getSuggestedMinimumWidth()), widthSpec),
                resolveSize(Math.max(contentH, getSuggestedMinimumHeight()), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout == null) {
            return;
        }
        ensureHolders();
        layout.setSpecs(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout.layoutChildren();
        layout.onLayoutCompleted(state);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (layout == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                trackVelocity(e, true);
                if (scrollState == SCROLL_STATE_SETTLING) {
                    stopScroll();
                    startDrag();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(e, false);
                float dx = Math.abs(e.getX() - downX);
                float dy = Math.abs(e.getY() - downY);
                if ((layout.canScrollHorizontally() && dx > touchSlop && dx > dy) || (layout.canScrollVertically() && dy > touchSlop && dy > dx)) {
                    startDrag();
                    return true;
                }
                return false;
            default:
                return scrollState == SCROLL_STATE_DRAGGING;
        }
    }

    private void startDrag() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void trackVelocity(MotionEvent e, boolean reset) {
        if (velocity == null || reset) {
            if (velocity != null) {
                velocity.recycle();
            }
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (layout == null) {
            return false;
        }
        // Only the first pointer's coordinates are followed, and pointer down and up actions fall
        // to the default case; the library tracks the active pointer by its id.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                trackVelocity(e, true);
                stopScroll();
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(e, false);
                if (scrollState != SCROLL_STATE_DRAGGING) {
                    startDrag();
                }
                scrollByInternal((int) (lastX - e.getX()), (int) (lastY - e.getY()));
                lastX = e.getX();
                lastY = e.getY();
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(e, false);
                velocity.computeCurrentVelocity(1000, maxFling);
                if (!fling((int) -velocity.getXVelocity(), (int) -velocity.getYVelocity())) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /**
     * notifyDataSetChanged is the only change notice here; the library Adapter also has per-item
     * notices such as notifyItemChanged.
     */
    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> owners = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView rv : owners) {
                rv.onDataChanged();
            }
        }

    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder holder;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Holds only the item count, in a package-private field with no public getter; the library
     * State exposes it through getItemCount() along with other layout state.
     */
    public static class State {
        int itemCount;
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class OnFlingListener {
        public abstract boolean onFling(int velocityX, int velocityY);
    }

    /**
     * Places the children and scrolls them.
     */
    public abstract static class LayoutManager {
        RecyclerView rv;
        int offset;
        private int width;
        private int height;
        private int widthMode;
        private int heightMode;

        void setSpecs(int widthSpec, int heightSpec) {
            widthMode = MeasureSpec.getMode(widthSpec);
            heightMode = MeasureSpec.getMode(heightSpec);
            width = widthMode == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthSpec);
            height = heightMode == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(heightSpec);
        }

        abstract void layoutChildren();

        abstract int scrollBy(int delta);

        public void onLayoutCompleted(State state) {
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(getChildMeasureSpec(getWidth(), getWidthMode(), getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width, canScrollHorizontally()),
                    getChildMeasureSpec(getHeight(), getHeightMode(), getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height, canScrollVertically()));
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getWidthMode() {
            return widthMode;
        }

        public int getHeightMode() {
            return heightMode;
        }

        public int getPaddingLeft() {
            return rv == null ? 0 : rv.getPaddingLeft();
        }

        public int getPaddingRight() {
            return rv == null ? 0 : rv.getPaddingRight();
        }

        public int getPaddingTop() {
            return rv == null ? 0 : rv.getPaddingTop();
        }

        public int getPaddingBottom() {
            return rv == null ? 0 : rv.getPaddingBottom();
        }

        public int getItemViewType(View child) {
            ViewHolder holder = holderOf(child);
            return holder == null ? 0 : holder.itemViewType;
        }

        public View findContainingItemView(View view) {
            if (rv == null) {
                return null;
            }
            View v = view;
            ViewParent parent = v.getParent();
            while (parent != null && parent != rv && parent instanceof View) {
                v = (View) parent;
                parent = v.getParent();
            }
            return parent == rv ? v : null;
        }

        public int getPosition(View child) {
            ViewHolder holder = holderOf(child);
            return holder == null ? NO_POSITION : holder.position;
        }

        int getChildCount() {
            return rv == null ? 0 : rv.getChildCount();
        }

        View getChildAt(int index) {
            return rv == null ? null : rv.getChildAt(index);
        }

        View findViewByPosition(int position) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (getPosition(child) == position) {
                    return child;
                }
            }
            return null;
        }

        int getItemCount() {
            return rv == null || rv.adapter == null ? 0 : rv.adapter.getItemCount();
        }

        public static int getChildMeasureSpec(int parentSize, int parentMode, int padding, int childDimension, boolean canScroll) {
            int size = Math.max(0, parentSize - padding);
            if (childDimension >= 0) {
                return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
            }
            if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT) {
                if (canScroll && parentMode == MeasureSpec.UNSPECIFIED) {
                    return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                }
                return MeasureSpec.makeMeasureSpec(size, parentMode);
            }
            if (canScroll || parentMode == MeasureSpec.UNSPECIFIED) {
                return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }
    }
}
