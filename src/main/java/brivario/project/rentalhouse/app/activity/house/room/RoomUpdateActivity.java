/*
 * Loads a house and a room, and show fills the name field and the RentReleaseParmView with them.
 * On save, the view's values are copied back into the room and sent. With currRoomStatus 2 the
 * house comes from HouseForRentSelectActivity and the room is a new, empty one. Otherwise both are
 * read from the database by the "houseId" and "roomId" extras on a worker thread. show must run
 * before save, since save uses the house and room it displays.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.HouseForRentSelectActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RentReleaseParmView;

/**
 * Edits one room's rental details (houseId, roomId) and saves them on the server, then locally,
 * RESULT_OK. With currRoomStatus 2 (no ids) the house is picked first and the room is new.
 */
@ContentView(R.layout.activity_room_update)
public class RoomUpdateActivity extends BaseActivity {
    @ViewInject(R.id.tv_house_name) private TextView tv_house_name;
    @ViewInject(R.id.et_room_name) private EditText et_room_name;
    @ViewInject(R.id.rp_view) private RentReleaseParmView rp_view;
    private House house;
    private Room room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        tv_head_middle.setText("房间出租信息");
        // The house picker runs through BaseActivity's callback, whose onSuccess and onCancel run
        // on the UI thread when the result comes back.
        if (getIntent().getIntExtra("currRoomStatus", 0) == 2) {
            startActivityForResult(HouseForRentSelectActivity.class, null, 1, new ActivityResultCallback() {
                @Override
                public void onSuccess(Intent data) {
                    house = (House) data.getSerializableExtra("house");
                    room = new Room();
                    show();
                }

                @Override
                public void onCancel() {
                    // Without a house there is nothing to edit, so cancelling the picker closes
                    // this screen too.
                    finish();
                }
            });
        } else {
            // Both reads run off the UI thread, then show is posted back to it.
            new Thread(() -> {
                house = HouseDao.getById(getIntent().getStringExtra("houseId"));
                room = RoomDao.getById(getIntent().getStringExtra("roomId"));
                runOnUiThread(this::show);
            }).start();
        }
    }

    private void show() {
        // For manageType 0, the elevator and total floor count come from the house and the view
        // locks them. Otherwise the room's own values are shown and can be edited.
        boolean lock = house.getManageType() == 0; // the house fixes floor count and elevator
        tv_house_name.setText(house.getHouseName());
        et_room_name.setText(room.getRoomName());
        // A room already saved has an id and keeps its name; only a new room's name can be typed.
        et_room_name.setEnabled(room.getId() == null);
        rp_view.setFloor(lock ? house.getElevator() : room.getElevator(), room.getFloor(),
                lock ? house.getTotalFloor() : room.getTotalFloor(), house.getTotalFloor(), lock);
        rp_view.setHouseType(room.getBedroom(), room.getLivingroom(), room.getToilets());
        rp_view.setPaymentNum(room.getRentNum(), room.getDepositNum());
        rp_view.setRent(room.getRent());
        rp_view.setArea(room.getArea());
    }

    @Event({R.id.ll_head_left, R.id.tv_save})
    private void onClick(View v) {
        if (v.getId() == R.id.ll_head_left) {
            finish();
        } else if (StringUtils.isEmpty(et_room_name.getText())) {
            Tools.Toast_S(this, R.string.not_room_name);
        } else {
            save();
        }
    }

    private void save() {
        room.setHouseId(house.getId());
        room.setRoomName(et_room_name.getText().toString());
        room.setElevator(rp_view.getElvIndex());
        room.setFloor(rp_view.getCurFloorIndex());
        room.setTotalFloor(rp_view.getTotalFloorIndex());
        room.setBedroom(rp_view.getRoomNum());
        room.setLivingroom(rp_view.getHallNum());
        room.setToilets(rp_view.getToiletNum());
        room.setArea(rp_view.getArea());
        room.setRent(rp_view.getRent());
        room.setRentNum(rp_view.getRentNum());
        room.setDepositNum(rp_view.getDepositNum());
        // A room without an id is new, so it is added under the house; a room with an id is
        // updated.
        boolean isNew = room.getId() == null;
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = isNew ? RoomApi.addRoom(house, room) : RoomApi.updateRoom(room);
            if ("SUCCESS".equals(response.resultCode)) {
                if (isNew) {
                    // The server assigns the new room's id ("RoomId") and sort number ("SortNo"),
                    // which must be set before the local save stores the room.
                    room.setId(AppUtils.getStrByJson(response.content, "RoomId"));
                    room.setOrderNum(AppUtils.getIdByJson(response.content, "SortNo"));
                }
                // A failed local write turns the reply into "DbException", so handleError reports
                // it even though the server call succeeded.
                if (!(isNew ? RoomDao.save(house, room) : RoomDao.update(room))) response.resultCode = "DbException";
            }
            runOnUiThread(() -> {
                closeProcessDialog();
                if ("SUCCESS".equals(response.resultCode)) {
                    // The caller gets RESULT_OK only after both the server save and the local save
                    // succeed.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    handleError(response);
                }
            });
        }).start();
    }
}
