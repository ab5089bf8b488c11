/*
 * Looks up drawables and colors by resource id against the application context xUtils holds
 * (x.app()), so callers need no Context.
 */
package brivario.project.rentalhouse.app.utils;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import org.xutils.x;

public class CommonUtils {
    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(x.app(), resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(x.app(), resId);
    }
}
