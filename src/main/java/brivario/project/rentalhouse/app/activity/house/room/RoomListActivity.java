/*
 * Lists the rooms of the house in the "house" extra, with the house name as the title. The adapter
 * starts with an empty list. A worker thread reads the rooms for the house id from RoomDao and
 * hands them to the adapter on the UI thread.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;

/** Lists the rooms of the "house" extra from the local database. */
@ContentView(R.layout.activity_room_list)
public class RoomListActivity extends BaseActivity {
    @ViewInject(R.id.rv_rooms) private RecyclerView rv_rooms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        // The "house" extra is required; both the title and the room query read it.
        House house = (House) getIntent().getSerializableExtra("house");
        tv_head_middle.setText(house.getHouseName());
        BaseQuickAdapter<Room, BaseViewHolder> adapter = new BaseQuickAdapter<Room, BaseViewHolder>(R.layout.item_room_list, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder helper, Room item) {
                helper.setText(R.id.tv_room_name, item.getRoomName());
                // Joins the floor and the monthly rent; e.g. floor 3 and rent 1200 give "3层
                // 1200元/月".
                helper.setText(R.id.tv_room_info, item.getFloor() + "层  " + item.getRent() + "元/月");
            }
        };
        rv_rooms.setLayoutManager(new LinearLayoutManager(this));
        rv_rooms.addItemDecoration(new RecycleViewDivider(this));
        rv_rooms.setAdapter(adapter);
        // The database read runs off the UI thread; setNewData replaces the adapter's empty list
        // once it returns.
        new Thread(() -> {
            List<Room> rooms = RoomDao.getRoomsByHid(house.getId());
            runOnUiThread(() -> adapter.setNewData(rooms));
        }).start();
    }

    /**
     * The back area is the only click handled; it closes the screen without a result.
     */
    @Event(R.id.ll_head_left)
    private void onClick(View v) {
        finish();
    }
}
