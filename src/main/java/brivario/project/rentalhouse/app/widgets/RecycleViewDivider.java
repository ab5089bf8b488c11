/*
 * Reserves one pixel below each row in getItemOffsets and fills that gap in onDraw with the line
 * colour. The line spans the list's width inside its left and right padding.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import brivario.project.rentalhouse.app.R;

/**
 * A one-pixel line under each row of a vertical list.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public RecycleViewDivider(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.line_color));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This pixel below each child is the space that onDraw paints. Without it the line would
        // be drawn over the next row.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Spans from the child's bottom to one pixel lower, which is exactly the offset
            // reserved above.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
        }
    }
}
