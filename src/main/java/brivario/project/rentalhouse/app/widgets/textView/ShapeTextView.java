/*
 * Replaces a plain colour background with a GradientDrawable of the same colour and 4 dp corners,
 * once, at construction.
 */
package brivario.project.rentalhouse.app.widgets.textView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import brivario.project.rentalhouse.app.utils.Tools;

/** A TextView drawn on a rounded rectangle of its background colour. */
public class ShapeTextView extends AppCompatTextView {
    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Other backgrounds, such as drawables or none, are left as they are. A colour set after
        // construction is not rounded.
        if (getBackground() instanceof ColorDrawable) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(((ColorDrawable) getBackground()).getColor());
            shape.setCornerRadius(Tools.dip2px(context, 4));
            setBackground(shape);
        }
    }
}
