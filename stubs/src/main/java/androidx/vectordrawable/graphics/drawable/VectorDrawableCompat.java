// Stand-in for AndroidX's VectorDrawableCompat: loads a vector drawable resource.
package androidx.vectordrawable.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class VectorDrawableCompat extends DrawableWrapper {

    private VectorDrawableCompat(Drawable drawable) {
        super(drawable);
    }

    /** Null when the resource cannot be loaded. */
    public static VectorDrawableCompat create(Resources res, int resId, Resources.Theme theme) {
        try {
            Drawable drawable = res.getDrawable(resId, theme);
            return drawable == null ? null : new VectorDrawableCompat(drawable);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
