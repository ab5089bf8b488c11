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
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.me.LocationProvinceAcitivty;
import brivario.project.rentalhouse.app.activity.quick.forRent.HouseForRentSelectActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.RoomForRentSelectActivity;
import brivario.project.rentalhouse.app.activity.me.InvitationActivity;

/**
 * The launcher: one row for each screen that no other screen opens.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    private static final Object[][] ROWS = {
            {"添加房产", HouseAddActivity.class},
            {"地区", LocationProvinceAcitivty.class},
            { "选择出租房产", HouseForRentSelectActivity.class },
            { "出租房间", RoomForRentSelectActivity.class },
            { "邀请好友", InvitationActivity.class },
    };

    @ViewInject(R.id.ll_rows)
    private LinearLayout ll_rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        tv_head_middle.setText(R.string.text_main_title);
        ll_head_left.setVisibility(View.INVISIBLE);
        btn_head_right.setVisibility(View.INVISIBLE);
        for (Object[] row : ROWS) {
            TextView tv = new TextView(this);
            tv.setText((String) row[0]);
            tv.setTextSize(18);
            tv.setPadding(40, 40, 40, 40);
            tv.setOnClickListener(v -> startActivity(new Intent(this, (Class<?>) row[1])));
            ll_rows.addView(tv);
        }
    }
}
