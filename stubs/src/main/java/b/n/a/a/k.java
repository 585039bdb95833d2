// Stand-in for the support library's vector drawable loader (obfuscated b.n.a.a.k): loads a vector drawable resource.
package b.n.a.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class k extends DrawableWrapper {

    private k(Drawable drawable) {
        super(drawable);
    }

    /** Null when the resource cannot be loaded. */
    public static k a(Resources res, int resId, Resources.Theme theme) {
        try {
            Drawable drawable = res.getDrawable(resId, theme);
            return drawable == null ? null : new k(drawable);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
