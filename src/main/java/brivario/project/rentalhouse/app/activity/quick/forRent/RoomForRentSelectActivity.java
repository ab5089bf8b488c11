/*
 * Lets the user pick a room to rent out: stored rooms are searched and shown grouped under their
 * houses. A search runs loadData, and groupRooms turns the flat result into house headers with
 * their rooms as sub-items for ChangeHouseAdapter. Tapping a room opens RoomUpdateActivity for it.
 * The add button first fetches gold info, then either shows a room-add popup or opens
 * RoomUpdateActivity for a new room. Any OK result from that screen closes this one.
 */
package brivario.project.rentalhouse.app.activity.quick.forRent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomUpdateActivity;
import brivario.project.rentalhouse.app.adapter.ChangeHouseAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.SearchView;
import brivario.project.rentalhouse.app.widgets.popupWindow.RoomAddPopView;

@ContentView(R.layout.activity_room_for_rent_select)
public class RoomForRentSelectActivity extends BaseActivity{

    @ViewInject(R.id.rv_rooms) private RecyclerView rv_rooms;
    @ViewInject(R.id.view_search) private SearchView view_search;
    private Context context;

    ChangeHouseAdapter mAdapter;
    /**
     * Shared with mAdapter. groupRooms refills it with one GroupInfo per house.
     */
    private List<MultiItemEntity> rooms;
    GoldInfo goldInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context=this;
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
    }

    private void initView(){
        view_search.setHint(getString(R.string.text_for_rent_query_hint));
        // In the code shown, the list is loaded only from here, when the search listener fires.
        view_search.addSearchListener(view -> {
            loadData();
        });
        view_search.setText(null);
        rooms = new ArrayList<>();
        rv_rooms.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        mAdapter = new ChangeHouseAdapter(context, rooms, "-1");
        rv_rooms.setAdapter(mAdapter);
        // The tapped entry is treated as a Room and opened for update with its house and room ids.
        mAdapter.setOnItemClickListener((adapter, view, position) -> actionRoomUpdate((Room)rooms.get(position)));
    }

    private void actionRoomUpdate(Room room){
        Intent intent = new Intent(context, RoomUpdateActivity.class);
        if( room != null){
            intent.putExtra("houseId", room.getHouseId());
            intent.putExtra("roomId", room.getId());
            // currRoomStatus is 3 when an existing room is opened and 2 when a new one is added.
            intent.putExtra("currRoomStatus", 3);
        }else intent.putExtra("currRoomStatus", 2);
        startActivityForResult(intent, 0);
    }

    @Event({R.id.ll_head_left,R.id.ll_send})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_send://添加房间
                checkResidualCount();
                break;
        }
    }

    /**
     * Fetches gold info off the UI thread, then decides on the UI thread whether to show the add
     * popup or open the add screen.
     */
    private void checkResidualCount(){
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getGoldInfo();
            closeProcessDialog();
            runOnUiThread(() -> {
                if("SUCCESS".equals(response.resultCode)){
                    goldInfo = GetGoldInfo.objectFromData(response.content.toString()).getGoldInfo();
                    // The popup appears only when the room-max flag is false and no residual count
                    // is left, for example isRoomMax false with a count of 0. A positive count, or
                    // a true room-max flag, opens the add screen instead.
                    if(!goldInfo.isRoomMax() && goldInfo.getResidualCount() <= 0)
                    {
                        showRoomAddDialog();
                    }
                    else{
                        actionRoomUpdate(null);
                    }
                }else{
                    // A failed lookup does not block adding. The add screen opens anyway.
                    actionRoomUpdate(null);
                }
            });
        }).start();
    }

    private void showRoomAddDialog() {
        RoomAddPopView popWindow = new RoomAddPopView(this);
        // Uses the gold info just fetched. This method is reached only after a successful lookup.
        popWindow.setData(goldInfo);
        popWindow.showAtLocation(ll_head, Gravity.CENTER, 0, 0);
    }

    /**
     * Runs the query with the current search text on a worker thread. groupRooms rebuilds rooms
     * on the UI thread, which the adapter reads it on, before expandAll.
     */
    private void loadData() {
        new Thread(()-> {
            List<Room> list = ForRentDao.getRentRooms(view_search.getText());
            runOnUiThread(() -> { groupRooms(list); mAdapter.expandAll();});

        }).start();
    }

    /**
     * Groups rooms by house id in first-seen order. Rooms from houses h1, h2, h1 give two headers:
     * h1 with two rooms and h2 with one. Each header takes the house name of the first room in its
     * group. Clearing first makes each search replace the old groups.
     */
    private void groupRooms(List<Room> list){
        rooms.clear();
        LinkedHashMap<String, GroupInfo> hashMap = new LinkedHashMap<>();
        GroupInfo groupInfo;
        for (Room room : list) {
            groupInfo = hashMap.get(room.getHouseId());
            if (groupInfo == null) {
                groupInfo = new GroupInfo(room.getHouseName(), "");
                hashMap.put(room.getHouseId(), groupInfo);
                rooms.add(groupInfo);
            }
            groupInfo.addSubItem(room);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, from either an update or an add, closes this picker.
        if(resultCode == RESULT_OK) {
            finish();
        }
    }
}
