/*
 * Base RecyclerView adapter over a list of carousel cards. It holds the card list, a Context and
 * two click listeners for subclasses, and gives the first and last positions their own view types.
 */
package com.my.target;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

abstract class BaseCardAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    final List<com.my.target.core.models.banners.CarouselCard> items;
    final Context context;
    View.OnClickListener clickListener;
    View.OnClickListener secondaryClickListener;

    BaseCardAdapter(List<com.my.target.core.models.banners.CarouselCard> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 1, the last position is type 2 and every card between is type 0. With
        // a single card, position 0 is also the last, but it gets 1 because this check comes
        // first.
        if (position == 0) {
            return 1;
        } else if (position == getItemCount() - 1) {
            return 2;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
