/*
 * A full-width popup inflated from its layout. setData fills the message with the gold balance,
 * and the OK button dismisses the popup.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.GoldInfo;

/** Tells that the free room quota is used up, with the gold balance. */
public class RoomAddPopView extends PopupWindow {
    private final TextView tv_content;

    public RoomAddPopView(Activity activity) {
        // The final true makes the popup focusable, so it receives key events such as back.
        super(View.inflate(activity, R.layout.pop_room_add, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tv_content = getContentView().findViewById(R.id.tv_content);
        getContentView().findViewById(R.id.tv_ok).setOnClickListener(v -> dismiss());
    }

    public void setData(GoldInfo goldInfo) {
        // The gold balance fills the format argument of the quota string resource.
        tv_content.setText(tv_content.getContext().getString(R.string.text_room_quota_used, goldInfo.getGold()));
    }
}
