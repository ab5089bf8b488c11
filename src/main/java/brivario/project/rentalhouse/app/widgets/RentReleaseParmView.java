/*
 * A form for a room's rental terms. Floor values are held in fields set by setFloor or by the two
 * pickers: the total-floor picker returns the elevator index and the floor count, and the
 * current-floor picker lists floors 1 to maxFloor. Numeric fields are filled through show, which
 * blanks zeros. They are read back through num, which gives 0 for text that does not parse. The
 * getters hand these values to the caller.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/** A room's rental form: floor count with elevator, floor, rooms/halls/toilets, months paid/deposit, rent, area. */
public class RentReleaseParmView extends LinearLayout {
    private final TextView tv_total_floor, tv_cur_floor;
    private final EditText et_room, et_hall, et_toilet, et_rent_num, et_deposit_num, et_rent, et_area;
    /**
     * elv is the elevator index, and 0 selects the elevator label. curFloor and totalFloor are 0
     * while unset, and maxFloor bounds the current-floor list.
     */
    private int elv, curFloor, totalFloor, maxFloor;

    public RentReleaseParmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_rent_release_parm, this);
        tv_total_floor = findViewById(R.id.tv_total_floor);
        tv_cur_floor = findViewById(R.id.tv_cur_floor);
        et_room = findViewById(R.id.et_room);
        et_hall = findViewById(R.id.et_hall);
        et_toilet = findViewById(R.id.et_toilet);
        et_rent_num = findViewById(R.id.et_rent_num);
        et_deposit_num = findViewById(R.id.et_deposit_num);
        et_rent = findViewById(R.id.et_rent);
        et_area = findViewById(R.id.et_area);
        tv_total_floor.setOnClickListener(v -> DialogUtils.showHouseFloorDialog(context, elv, totalFloor, tv_total_floor, obj -> {
            int[] r = (int[]) obj;
            elv = r[0];
            // The picked total also becomes the bound, and a current floor above it is cleared to
            // 0.
            totalFloor = maxFloor = r[1];
            if (curFloor > maxFloor) setCurFloor(0);
        }));
        tv_cur_floor.setOnClickListener(v -> {
            // maxFloor 0 means that no total has been picked and setFloor gave no bound.
            if (maxFloor == 0) {
                Tools.Toast_S(context, "请先选择总楼层");
                return;
            }
            String[] floors = new String[maxFloor];
            // Item i is labelled i+1, so maxFloor 3 gives the list 1层, 2层, 3层.
            for (int i = 0; i < maxFloor; i++) floors[i] = (i + 1) + "层";
            DialogUtils.showSingleDialog(context, R.string.rp_cur_floor, curFloor, floors, tv_cur_floor, obj -> curFloor = (int) obj);
        });
    }

    /** max bounds the room's floor; lockTotal: the house fixes the floor count and elevator. */
    public void setFloor(int elv, int cur, int total, int max, boolean lockTotal) {
        this.elv = elv;
        totalFloor = total;
        // With lockTotal the given max is the bound. Otherwise a known total is the bound, and a
        // total of 0 falls back to max. Total 6 with max 10 gives 6 unlocked and 10 locked.
        maxFloor = lockTotal || total == 0 ? max : total;
        // Total 0 shows blank. Otherwise it shows, for example, 6 with the label for elv in
        // parentheses.
        tv_total_floor.setText(total == 0 ? "" : total + "(" + getContext().getString(elv == 0 ? R.string.text_elevator : R.string.text_stairs) + ")");
        tv_total_floor.setEnabled(!lockTotal);
        // Unlike the picker callback, this keeps cur even when it is above maxFloor.
        setCurFloor(cur);
    }

    private void setCurFloor(int cur) {
        curFloor = cur;
        tv_cur_floor.setText(cur == 0 ? "" : cur + "层");
    }

    public void setHouseType(int room, int hall, int toilet) {
        show(et_room, room);
        show(et_hall, hall);
        show(et_toilet, toilet);
    }

    public void setPaymentNum(int rentNum, int depositNum) {
        show(et_rent_num, rentNum);
        show(et_deposit_num, depositNum);
    }

    public void setRent(double rent) {
        show(et_rent, rent);
    }

    public void setArea(double area) {
        show(et_area, area);
    }

    private static void show(EditText et, double v) {
        // Zero shows blank, and whole numbers drop the decimal: 45.0 shows 45, and 45.5 shows
        // 45.5.
        et.setText(v == 0 ? "" : v == (long) v ? String.valueOf((long) v) : String.valueOf(v));
    }

    private static double num(EditText et) {
        try {
            // Blank text fails to parse and so reads as 0, which matches show blanking zero.
            return Double.parseDouble(et.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getElvIndex() { return elv; }
    public int getCurFloorIndex() { return curFloor; }
    public int getTotalFloorIndex() { return totalFloor; }
    /**
     * The int getters truncate toward zero, so 2.9 typed reads as 2.
     */
    public int getRoomNum() { return (int) num(et_room); }
    public int getHallNum() { return (int) num(et_hall); }
    public int getToiletNum() { return (int) num(et_toilet); }
    public int getRentNum() { return (int) num(et_rent_num); }
    public int getDepositNum() { return (int) num(et_deposit_num); }
    public double getRent() { return num(et_rent); }
    public double getArea() { return num(et_area); }
}
