/*
 * Extends the pager snap so that, after each scroll comes to rest, the snapped slide is looked up.
 * The listener hears of it only when it differs from the last reported slide.
 */
package ru.pelraro.mrgservice.advertising;

import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pages the slider one slide at a time and tells its listener which slide it settled on.
 */
public class MRGSAdvertisingSnapHelper extends PagerSnapHelper {

    public interface OnSnapListener {
        void onSnapToPosition(int position);
    }

    private final OnSnapListener listener;
    /**
     * Starts at 0, so resting on the first slide at the start is not reported.
     */
    private int snappedPosition = 0;

    public MRGSAdvertisingSnapHelper(OnSnapListener listener) {
        this.listener = listener;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    // Checked only at idle, so slides passed during a fling are not reported.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && rv.getLayoutManager() != null) {
                        View snapView = findSnapView(rv.getLayoutManager());
                        // findSnapView can return null, for example when there are no children,
                        // and then nothing is reported.
                        int position = snapView == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(snapView);
                        if (position != RecyclerView.NO_POSITION && position != snappedPosition) {
                            snappedPosition = position;
                            listener.onSnapToPosition(position);
                        }
                    }
                }
            });
        }
    }
}
