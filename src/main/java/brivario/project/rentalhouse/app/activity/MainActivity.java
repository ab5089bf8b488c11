/*
 * Builds a plain list of text rows, one for each ROWS entry, and opens the screen a row names when
 * it is tapped. Rows with two classes chain through BaseActivity.startActivityForResult. An OK
 * result from the first screen has its extras copied onto the intent for the second, and a cancel
 * leaves the list showing.
 */
package brivario.project.rentalhouse.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomAddActivity;
import brivario.project.rentalhouse.app.activity.me.LocationProvinceAcitivty;
import brivario.project.rentalhouse.app.activity.quick.forRent.HouseForRentSelectActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.RoomForRentSelectActivity;
import brivario.project.rentalhouse.app.activity.me.BillSetActivity;
import brivario.project.rentalhouse.app.activity.me.InvitationActivity;

/**
 * The launcher: one row for each screen that no other screen opens. A row with a third screen first
 * picks a house with the second, then opens the third with it under "house".
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    /**
     * Each row is a label followed by either one class to open directly, or two classes where the
     * first picks and the second edits. The click handler tells them apart by the row's length, 2
     * or 3.
     */
    private static final Object[][] ROWS = {
            { "添加房产", HouseAddActivity.class },
            { "编辑房产", HouseForRentSelectActivity.class, HouseAddActivity.class },
            { "添加房间", HouseForRentSelectActivity.class, RoomAddActivity.class },
            { "地区", LocationProvinceAcitivty.class },
            { "选择出租房产", HouseForRentSelectActivity.class },
            { "出租房间", RoomForRentSelectActivity.class },
            { "邀请好友", InvitationActivity.class },
            { "账单设置", BillSetActivity.class },
    };

    @ViewInject(R.id.ll_rows)
    private LinearLayout ll_rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout from @ContentView and fills ll_rows. It must come before initHead, which
        // looks up the head views in that layout.
        x.view().inject(this);
        initHead();
        tv_head_middle.setText(R.string.text_main_title);
        // INVISIBLE rather than GONE keeps these views' space in the head.
        ll_head_left.setVisibility(View.INVISIBLE);
        btn_head_right.setVisibility(View.INVISIBLE);
        for (Object[] row : ROWS) {
            TextView tv = new TextView(this);
            tv.setText((String) row[0]);
            tv.setTextSize(18);
            tv.setPadding(40, 40, 40, 40);
            // The lambda captures its own row, so each TextView opens the classes of the entry it
            // was built from.
            tv.setOnClickListener(v -> {
                if (row.length == 2) startActivity(new Intent(this, (Class<?>) row[1]));
                else startActivityForResult((Class<?>) row[1], null, 0, new ActivityResultCallback() {
                    @Override
                    public void onSuccess(Intent data) {
                        // Copies all of the picker's result extras, such as "house", onto the
                        // intent for the row's third entry.
                        startActivity(new Intent(MainActivity.this, (Class<?>) row[2]).putExtras(data));
                    }

                    // Nothing to do; the launcher list stays as it was.
                    @Override
                    public void onCancel() {
                    }
                });
            });
            ll_rows.addView(tv);
        }
    }
}
