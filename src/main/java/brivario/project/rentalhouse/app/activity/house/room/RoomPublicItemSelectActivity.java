/*
 * Fills a flexbox with one item view for each facility HouseDao.getFacilities returns; the list is
 * loaded on a worker thread and the views are added on the UI thread. On "确定", the facilities that
 * RoomUtils.getFacilities reads back from the flexbox become RoomPublicItem objects. Each carries
 * only the name, and they are returned as an ArrayList under "RoomPublicItems".
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;

/** Picks facilities from the local list; returns the checked ones as "RoomPublicItems". */
@ContentView(R.layout.activity_room_public_item_select)
public class RoomPublicItemSelectActivity extends BaseActivity {
    @ViewInject(R.id.fbl_items) private FlexboxLayout fbl_items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        tv_head_middle.setText("选择设施");
        btn_head_right.setText("确定");
        new Thread(() -> {
            // Read off the UI thread; views are added only once runOnUiThread runs.
            List<Facilities> list = HouseDao.getFacilities();
            runOnUiThread(() -> {
                for (Facilities item : list)
                    fbl_items.addView(RoomUtils.createSingleItem(this, item, item.getFacilitiesName(), true));
            });
        }).start();
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right})
    private void onClick(View v) {
        if (v.getId() == R.id.btn_head_right) {
            // An ArrayList, since putExtra needs a Serializable list.
            ArrayList<RoomPublicItem> items = new ArrayList<>();
            for (Facilities f : RoomUtils.getFacilities(fbl_items)) {
                RoomPublicItem item = new RoomPublicItem();
                item.setItemName(f.getFacilitiesName());
                items.add(item);
            }
            setResult(RESULT_OK, new Intent().putExtra("RoomPublicItems", items));
        }
        // Both buttons close the screen. Back sets no result, so the caller gets RESULT_CANCELED.
        finish();
    }
}
