/*
 * Builds one checkbox per room from the "floorCount" and "roomCount" extras, grouped under a title
 * for each floor. Each box is tagged with a Room filled from the house's name, total floor count
 * and elevator. On save, a worker thread sends the checked rooms with the house, accounts and
 * facilities to HouseApi.addHouse. The reply is parsed into the house and rooms, and all of them
 * are stored through HouseDao. On success it broadcasts the house-add action and opens
 * RoomListActivity for the new house in place of this screen.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * Unified adding: floorCount x roomCount rooms named prefix + floor + two-digit number ("A", 2, 3 -> "A203"),
 * each a checked box the user may clear; saving sends the house with the checked rooms (server, then local).
 */
public class RoomsSelectActivity extends BaseActivity {
    private House house;
    private List<BankAccount> accounts;
    private List<Facilities> facilities;
    /**
     * May be null, which skips the quota check in save.
     */
    private GoldInfo goldInfo;
    /**
     * Boxes in floor order, then room order; each box's tag is its Room.
     */
    private final List<CheckBox> boxes = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_rooms_select);
        Bundle b = getIntent().getExtras();
        house = (House) b.getSerializable("house");
        accounts = b.getParcelableArrayList("accounts");
        facilities = (List<Facilities>) b.getSerializable("facilities");
        goldInfo = (GoldInfo) b.getSerializable("goldInfo");
        initHead();
        tv_head_middle.setText(R.string.head_title_rooms_select);
        btn_head_right.setText(R.string.head_title_save);
        ll_head_left.setOnClickListener(v -> finish());
        btn_head_right.setOnClickListener(v -> save());
        LinearLayout ll = findViewById(R.id.ll_rooms);
        // A missing "floorCount" or "roomCount" reads as 0, which builds no floors or no rooms.
        for (int f = 1; f <= b.getInt("floorCount"); f++) {
            TextView title = new TextView(this);
            title.setText(getString(R.string.text_floor_n, f));
            FlexboxLayout fbl = new FlexboxLayout(this);
            fbl.setFlexWrap(FlexWrap.WRAP);
            for (int n = 1; n <= b.getInt("roomCount"); n++) {
                Room room = new Room();
                room.setHouseName(house.getHouseName());
                // Prefix, floor and room number: prefix "B", floor 12 and room 7 give "B1207".
                // %02d pads only up to two digits, so room 100 gives "B12100".
                String name = house.getPrefix() + f + String.format("%02d", n);
                room.setRoomName(name);
                room.setFloor(f);
                room.setTotalFloor(house.getTotalFloor());
                room.setElevator(house.getElevator());
                CheckBox box = new CheckBox(this);
                box.setText(name);
                box.setChecked(true);
                // The Room rides on its box, so save can read the checked rooms back without a
                // separate list.
                box.setTag(room);
                boxes.add(box);
                fbl.addView(box);
            }
            ll.addView(title);
            ll.addView(fbl);
        }
    }

    private void save() {
        // Ignores a second tap in quick succession, so the house is not sent twice.
        if (AppUtils.isFastDoubleClick()) return;
        List<Room> rooms = new ArrayList<>();
        for (CheckBox box : boxes) if (box.isChecked()) rooms.add((Room) box.getTag());
        if (rooms.isEmpty()) {
            Tools.Toast_S(this, R.string.text_rooms_none);
            return;
        }
        // Without a room package (isRoomMax) the rooms must fit in the free quota.
        if (goldInfo != null && !goldInfo.isRoomMax() && rooms.size() > goldInfo.getResidualCount()) {
            // E.g. with a residual count of 5, checking 6 rooms lands here; with isRoomMax true,
            // any number passes.
            Tools.Toast_S(this, getString(R.string.text_rooms_quota, goldInfo.getResidualCount()));
            return;
        }
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse res = HouseApi.addHouse(house, accounts, facilities, rooms, rooms, null);
            if ("SUCCESS".equals(res.resultCode)) {
                HouseApi.parseHouseAdd(res.content.toString(), house, rooms, rooms);
                // A failed local save turns the reply into "DbException", so the error path below
                // reports it.
                if (!HouseDao.save(house, rooms, accounts, facilities)) res.resultCode = "DbException";
            }
            runOnUiThread(() -> {
                closeProcessDialog();
                if (!"SUCCESS".equals(res.resultCode)) {
                    handleError(res);
                    return;
                }
                // A local broadcast through BaseActivity; it reaches only receivers registered for
                // this action through LocalBroadcastManager.
                sendBroadcast("brivario.project.rentalhouse.app.common.Constants.HouseAdd");
                Intent intent = new Intent(this, RoomListActivity.class);
                intent.putExtra("house", house);
                startActivity(intent);
                // finish removes this screen, so back from the room list does not return to the
                // selection.
                finish();
            });
        }).start();
    }
}
