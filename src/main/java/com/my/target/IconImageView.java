package com.my.target;

import android.content.Context;
import android.widget.ImageView;

/**
 * The ad's icon, scaled to fit its box.
 */
public class IconImageView extends ImageView {

    public IconImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
