package com.my.target;

import android.content.Context;

import com.my.target.core.models.banners.CarouselCard;

import java.util.List;

/**
 * CardPromoView's card row: PromoCardLayout cards with their neighbours partly in view.
 */
public class PromoCardsView extends PromoCardRecyclerView {

    public PromoCardsView(Context context) {
        super(context, new ScalingLayoutManager(context));
    }

    public interface Listener {
        void onCardsShown(List<CarouselCard> cards);
    }
}
