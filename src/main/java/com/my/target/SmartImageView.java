package com.my.target;

import android.content.Context;
import android.widget.ImageView;

/**
 * A card's image: as wide as its box, as tall as the image's aspect needs.
 */
public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
