package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/** A list row: the menu (first child, at the right) lies under the content (second child), which slides left to show it. */
public class RvSwipeItemLayout extends FrameLayout {

    public RvSwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setOpen(boolean open) {
        getChildAt(1).setTranslationX(open ? -getChildAt(0).getWidth() : 0);
    }

    /** Opens the row swiped left, closes it swiped right; a touch on another row closes the open one. */
    public static class OnSwipeItemTouchListener extends RecyclerView.SimpleOnItemTouchListener {
        private final int slop;
        private float x, y;
        private RvSwipeItemLayout row, open;

        public OnSwipeItemTouchListener(Context context) {
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                x = e.getX();
                y = e.getY();
                View v = rv.findChildViewUnder(x, y);
                row = v instanceof RvSwipeItemLayout ? (RvSwipeItemLayout) v : null;
                if (open != null && open != row) open.setOpen(false);
            } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && row != null) {
                float dx = e.getX() - x;
                if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(e.getY() - y)) {
                    row.setOpen(dx < 0);
                    open = dx < 0 ? row : null;
                    row = null;
                    return true;
                }
            }
            return false;
        }
    }
}
