/*
 * Collects a property's name, location, type, floor layout, room prefix, facilities and bank
 * accounts, either for a new property or for the one passed in the "house" extra. Location values
 * come back from search and map screens through onActivityResult, sit in the
 * province/city/coordinate fields, and getHouseInfo copies them into the House when saving. A new
 * property is not saved here: its data is bundled for a room-setup screen, and this screen closes
 * when the HouseAdd broadcast arrives. Edits and deletions call the server and then the local
 * database on a worker thread, and report to handler, which closes the screen on success. A row
 * slide animation keeps the open row in the shared sideLayout and sideTextView fields.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.google.android.flexbox.FlexboxLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomsSelectActivity;
import brivario.project.rentalhouse.app.activity.me.BankAccountListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class HouseAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on these same
     * values to route each returned result.
     */
    public static final int addHouseName = 1;
    public static final int addAddress = 2;
    public static final int addBankAccount = 3;
    String[] house_FloorNums;
    /**
     * House type is 1-based: the label shown is Config.getHouseTypeNames()[selectHouseTypeIdx -
     * 1], so the default 1 shows the first name.
     */
    int selectHouseTypeIdx = 1;
    /**
     * Set by the more toggle through setMore. saveOrUpdateHouse reads it to choose
     * RoomsSelectActivity (0) or RoomAddActivity (1), and it is stored as the house's manage type.
     */
    int roomAddType = 1;// 0,统一添加;1,单独添加
    private String houseName;
    private String address;
    /**
     * Location fields, filled by setAddAddress or, in edit mode, from the House. getHouseInfo
     * copies them into the House on save.
     */
    private String province;
    private String city;
    private String district;
    /**
     * A zero latitude or longitude counts as unset, so onBaseClick sends Config's last known
     * coordinates instead.
     */
    private double latitude;
    private double longitude;
    private String region;
    private String townShip;
    LinearLayout ll_house_type;
    LinearLayout ll_add_more;
    LinearLayout ll_module_rooms_more;
    LinearLayout ll_floor_total;
    LinearLayout ll_floor_num;
    LinearLayout ll_facilities;
    LinearLayout ll_bank_account;
    LinearLayout ll_bank_info;
    FlexboxLayout fbl_facilities;
    ToggleButton tb_addMore;
    private List<Facilities> facilitiesList = new ArrayList<>();
    private List<BankAccount> accounts = new ArrayList<>();
    House house;
    GoldInfo goldInfo;
    TextView tv_bank_name;
    TextView tv_bank_num;
    TextView tv_bank_remark;
    TextView tv_bank_other;
    TextView tv_bank_hint;
    TextView tv_delete;
    TextView tv_house_name;
    TextView tv_address;
    TextView tv_floor_total;
    TextView tv_house_type;
    TextView tv_floor_num;
    EditText tv_floor_prefix;
    ScrollView sc_house_add;
    /**
     * Longest room prefix textWatcher allows; typing a sixth character removes it again.
     */
    private int charMaxNum=5;
    private Context mContext;
    private RegeocodeAddress regeocodeAddress;

    /**
     * Elevator type and total floors come back together from the floor dialog. selectFloorNumIdx
     * is sent only as roomCount for unified adding and is not stored on the House.
     */
    int elvType = 0;
    int selectFloorTotalIdx = 6;
    int selectFloorNumIdx = 5;

    /**
     * A null "house" extra means add mode. The floor-number labels are built after initData, which
     * works because they are read only when the floor-number dialog opens. The receiver is
     * registered last and removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_house_add);
        mContext = this;
        house = (House) getIntent().getSerializableExtra("house");
        goldInfo = (GoldInfo) getIntent().getSerializableExtra("goldInfo");
        initHead();
        initView();
        initData();
        // Index i-1 holds the text of i, so positions 0..98 map to the labels "1".."99".
        house_FloorNums = new String[99];
        for (int i = 1; i <= 99; i++) {
            house_FloorNums[i - 1] = String.valueOf(i);
        }
        registeReceiver();
    }

    /**
     * Both header buttons are routed into onClick, where ll_head_left cancels and btn_head_right
     * saves or moves on.
     */
    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_cancel);
        btn_head_right.setText(R.string.head_title_next);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    /**
     * Binds the form views and sends row clicks to onClick. A touch on the scroll view while a row
     * is slid open (sideLayout x not 0) closes that row and consumes the touch, so the tap does
     * not also reach the form.
     */
    @SuppressLint({"ClickableViewAccessibility", "CutPasteId"})
    void initView() {
        tv_house_name = findViewById(R.id.tv_house_name);
        tv_address = findViewById(R.id.tv_address);
        tv_delete = findViewById(R.id.tv_delete);
        sc_house_add = findViewById(R.id.sc_house_add);
        tv_delete.setOnClickListener(this);
        ll_house_type = findViewById(R.id.ll_house_type);
        ll_add_more = findViewById(R.id.ll_add_more);
        ll_module_rooms_more = findViewById(R.id.ll_module_rooms_more);
        ll_floor_total = findViewById(R.id.ll_floor_total);
        ll_floor_num = findViewById(R.id.ll_floor_num);
        tv_house_type = findViewById(R.id.tv_house_type);
        tv_floor_total = findViewById(R.id.tv_floor_total);
        tv_floor_num = findViewById(R.id.tv_floor_num);
        tv_floor_prefix = findViewById(R.id.tv_floor_prefix);
        ll_bank_account = findViewById(R.id.ll_bank_account);
        ll_bank_info = findViewById(R.id.ll_bank_info);
        tv_bank_hint = findViewById(R.id.tv_bank_hint);
        tv_bank_name = findViewById(R.id.tv_bank_name);
        tv_bank_num = findViewById(R.id.tv_bank_num);
        tv_bank_remark = findViewById(R.id.tv_bank_remark);
        tv_bank_other = findViewById(R.id.tv_bank_other);

        ll_facilities = findViewById(R.id.ll_facilities);
        fbl_facilities = findViewById(R.id.fbl_facilities);
        ll_house_type.setOnClickListener(this);
        ll_floor_total.setOnClickListener(this);
        ll_floor_num.setOnClickListener(this);
        ll_bank_account.setOnClickListener(this);
        tb_addMore = this.findViewById(R.id.tb_addMore);
        tb_addMore.setOnCheckedChangeListener((buttonView, isChecked) -> setMore(isChecked));

        tv_floor_prefix.addTextChangedListener(textWatcher);
        findViewById(R.id.sc_house_add).setOnTouchListener((view, motionEvent) -> {
            if (sideLayout != null && sideLayout.getX() != 0) {
                resetSideDel();
                return true;
            } else {
                return false;
            }
        });
    }

    /**
     * Add mode shows the default floors and the bank hint. Edit mode copies each stored field into
     * the form state, hides the more-rooms controls, shows facilities only for manage type 0, and
     * shows delete only when the House "D" authority is held.
     */
    @SuppressLint("SetTextI18n")
    void initData() {
        if (house == null) {
            tv_head_middle.setText(R.string.head_title_addnewHouse);
            tv_bank_hint.setVisibility(View.VISIBLE);
            ll_bank_info.setVisibility(View.GONE);
            tv_floor_total.setText(selectFloorTotalIdx + "(电梯)");
            tv_floor_num.setText(String.valueOf(selectFloorNumIdx));
        } else {
            tv_head_middle.setText(R.string.head_title_editHouse);
            btn_head_right.setText(R.string.head_title_save);
            roomAddType = house.getManageType();
            province = house.getProvince();
            city = house.getCity();
            district = house.getDistrict();
            address = house.getAddress();
            latitude = house.getLatitude();
            longitude = house.getLongitude();
            region = house.getRegion();
            townShip = house.getTownShip();
            elvType = house.getElevator();
            selectFloorTotalIdx = house.getTotalFloor();
            tv_floor_prefix.setText(house.getPrefix());
            tv_house_name.setText(house.getHouseName());
            tv_address.setText(house.getAddress());
            selectHouseTypeIdx = house.getHouseType();
            ll_add_more.setVisibility(View.GONE);
            ll_module_rooms_more.setVisibility(View.GONE);
            ll_facilities.setVisibility(house.getManageType() == 0 ? View.VISIBLE : View.GONE);
            tv_delete.setVisibility(AuthorityUtil.haveAuthority("House", "D") ? View.VISIBLE : View.GONE);
        }

        // The facility list and, for an existing house, its accounts are loaded off the UI thread.
        // The show methods touch views, so they are posted back with runOnUiThread.
        new Thread(() -> {
            facilitiesList = HouseDao.getFacilities();
            if (house != null)
                accounts = UserDao.getAccountByHid(house.getId());

            runOnUiThread(() -> {
                showBankAccount();
                showFacilities();
            });
        }).start();

        tv_house_type.setText(Config.getHouseTypeNames()[selectHouseTypeIdx - 1]);

    }

    /**
     * Shows only the first account. An empty bank name falls back to fixed text and a payee is
     * appended after a space. The number is hidden for bank type 0 and the remark when empty. With
     * 3 accounts a count line reads "...等3个账户". A null or empty list shows the hint instead.
     */
    @SuppressLint("SetTextI18n")
    private void showBankAccount() {
        if (accounts != null && accounts.size() > 0) {
            BankAccount account = accounts.get(0);
            String bankName = account.getBankName();
            if (StringUtils.isEmpty(bankName)) bankName = "其他";
            if (!StringUtils.isEmpty(account.getPayee())) {
                bankName += " " + account.getPayee();
            }
            tv_bank_name.setText(bankName);
            tv_bank_num.setText(account.getBankAccount());
            tv_bank_remark.setText(account.getRemark());

            if (account.getBankType() == 0) {
                tv_bank_num.setVisibility(View.GONE);
            } else {
                tv_bank_num.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isEmpty(account.getRemark())) {
                tv_bank_remark.setVisibility(View.GONE);
            } else {
                tv_bank_remark.setVisibility(View.VISIBLE);
            }
            if (accounts.size() > 1) {
                tv_bank_other.setText("...等" + accounts.size() + "个账户");
                tv_bank_other.setVisibility(View.VISIBLE);
            } else {
                tv_bank_other.setVisibility(View.GONE);
            }
            tv_bank_hint.setVisibility(View.GONE);
            ll_bank_info.setVisibility(View.VISIBLE);
        } else {
            tv_bank_hint.setVisibility(View.VISIBLE);
            ll_bank_info.setVisibility(View.GONE);
        }
    }

    /**
     * For an existing house, each entry of facilitiesList is marked checked when its name equals a
     * name in the house's own list, so matching is by name only. The flexbox is then emptied and
     * rebuilt, so repeated calls do not duplicate chips. RoomUtils.getFacilities later reads the
     * selection back from this layout.
     */
    private void showFacilities() {
        new Thread(() -> {
            if (house != null) {
                List<Facilities> houseFacilities = HouseDao.getFacilitiesByHid(house.getId());
                if (houseFacilities != null && facilitiesList != null) {
                    for (Facilities facilities : facilitiesList)
                        for (Facilities houseFacy : houseFacilities)
                            if (facilities.getFacilitiesName().equals(houseFacy.getFacilitiesName())) {
                                facilities.setChecked(true);
                            }
                }
            }
            runOnUiThread(() -> {
                if (facilitiesList == null) return;
                fbl_facilities.removeAllViews();
                for (Facilities item : facilitiesList) {
                    View itemView = RoomUtils.createSingleItem(mContext, item, item.getFacilitiesName(), true);
                    fbl_facilities.addView(itemView);
                }
            });
        }).start();
    }


    /**
     * ll_house opens the place search (searchType HOUSE) and returns under addHouseName.
     * ll_address opens the map picker under addAddress. An unset city or zero coordinate is
     * replaced by Config's last values, except the map picker's city, which is passed as it
     * stands.
     */
    @Override
    public void onBaseClick(View view) {
        super.onBaseClick(view);
        switch (view.getId()) {
            case R.id.ll_house:
                Intent intent = new Intent(mContext, AddressSearchActivity.class);
                intent.putExtra("searchType", "HOUSE");
                intent.putExtra("city", StringUtils.isEmpty(city) ? Config.getLastCity() : city);
                intent.putExtra("longitude", longitude == 0 ? Config.getLastLongitude() : longitude);
                intent.putExtra("latitude", latitude == 0 ? Config.getLastLatitude() : latitude);

                startActivityForResult(intent, addHouseName);
                break;
            case R.id.ll_address:
                Intent intentAddress = new Intent(mContext, AddressAMapActivity.class);
                intentAddress.putExtra("city", city);
                intentAddress.putExtra("longitude", longitude == 0 ? Config.getLastLongitude() : longitude);
                intentAddress.putExtra("latitude", latitude == 0 ? Config.getLastLatitude() : latitude);

                startActivityForResult(intentAddress, addAddress);
                break;
        }
    }

    /**
     * Set only when the account screen returns OK. Header cancel and back then ask for
     * confirmation before closing.
     */
    private boolean bankAccountChange;

    /**
     * Dialogs write the user's choice back through callbacks, and DialogUtils gets the TextView to
     * update. Header cancel, save, delete and the account list are dispatched here too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_house_type:
                DialogUtils.showSingleDialog(mContext, R.string.text_house_type_select, selectHouseTypeIdx, Config.getHouseTypeNames(), tv_house_type, (res) -> selectHouseTypeIdx = (int) res);
                break;
            case R.id.ll_floor_total:
                // The callback returns a two-element int array: index 0 is the elevator type and
                // index 1 the total floors.
                DialogUtils.showHouseFloorDialog(mContext, elvType, selectFloorTotalIdx, tv_floor_total, (callBack) -> {
                    elvType = ((int[]) callBack)[0];
                    selectFloorTotalIdx = ((int[]) callBack)[1];
                });
                break;
            case R.id.ll_floor_num:
                DialogUtils.showSingleDialog(mContext, R.string.text_house_FloorNum, selectFloorNumIdx, house_FloorNums, tv_floor_num, (res) -> selectFloorNumIdx = (int) res);
                break;
            case R.id.ll_head_left:
                if (bankAccountChange) {
                    new CustomDialog.Builder(this).setTitle(R.string.dlg_custom_title).setMessage(R.string.text_hint_info_change)
                            .setNegativeButton(R.string.dlg_bt_cancel, null).setPositiveButton(R.string.dlg_bt_confirm, (dialog, which) -> finish()).create().show();
                } else
                    finish();
                break;
            case R.id.btn_head_right:
                saveOrUpdateHouse();
                break;
            case R.id.tv_delete:
                DialogUtils.showDelHouseTips(mContext, (res) -> deleteHouse(house));
                break;
            case R.id.ll_bank_account:
                Intent intent = new Intent(this, BankAccountListActivity.class);
                Bundle bundle = new Bundle();
                // This cast needs accounts to be an ArrayList at runtime. The field starts as one
                // and is later replaced by DAO results or the returned extras.
                bundle.putParcelableArrayList("accounts", (ArrayList<? extends Parcelable>) accounts);
                intent.putExtras(bundle);
                intent.putExtra("isEdit", false);
                startActivityForResult(intent, addBankAccount);
                break;
            default:
                break;
        }
    }

    /**
     * Deletes on the server first and removes the local row only on SUCCESS. A failed local delete
     * turns the response code into "DbException", so handler shows an error instead of closing.
     * The result goes to handler as message 3.
     */
    void deleteHouse(House house) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse res = HouseApi.deleteHouse(house);
            if ("SUCCESS".equals(res.resultCode)) {
                if (!HouseDao.delete(house)) {
                    res.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(3);
            message.obj = res;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Business area names are joined with commas and the trailing comma is cut: ["A","B"] builds
     * "A,B," and stores "A,B". A null or empty list stores "".
     */
    private void setAddAddress(String province, String city, String district, double latitude, double longitude, List<BusinessArea> businessAreas,String townShip) {
        String region = "";
        if (businessAreas != null && businessAreas.size() > 0) {
            for (BusinessArea businessArea : businessAreas) {
                region += businessArea.getName() + ",";
            }
        }

        // An empty province or city is replaced by fixed placeholder names. The addAddress branch
        // with no regeocode result passes empty strings, so it lands here. District and township
        // are stored as given.
        this.province = StringUtils.isEmpty(province) ? "海外" : province;
        this.city = StringUtils.isEmpty(city) ? "未知地区" : city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
        this.region = StringUtils.isEmpty(region) ? "" : region.substring(0, region.length() - 1);
        this.townShip=townShip;
    }

    /**
     * POI picked on the search screen, kept after the result is handled.
     */
    private PoiItem item;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case addHouseName:
                    houseName = intent.getStringExtra("houseName");
                    item = intent.getParcelableExtra("poiItem");
                    List<BusinessArea> businessAreas = intent.getParcelableArrayListExtra("businessAreas");
                    // Only when the search returned no typed name but did return a POI does the
                    // POI's title become the name and its location fill the address fields. With a
                    // typed name only the name changes, and the earlier address stays.
                    if (TextUtils.isEmpty(houseName) && item != null) {
                        houseName = item.getTitle();
                        townShip = intent.getStringExtra("townShip");
                        setAddAddress(item.getProvinceName(), item.getCityName(), item.getAdName(), item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), businessAreas,townShip);
                        // The address is the POI's district name followed by its snippet.
                        address = item.getAdName() + item.getSnippet();
                    }
                    tv_house_name.setText(houseName);
                    tv_address.setText(address);
                    break;
                case addAddress:
                    regeocodeAddress = intent.getParcelableExtra("regeocodeAddress");
                    address = intent.getStringExtra("address");
                    if (regeocodeAddress != null) {
                        // Coordinates come from the intent extras with a 0.0 default, which the
                        // next click treats as unset.
                        setAddAddress(regeocodeAddress.getProvince(), regeocodeAddress.getCity(), regeocodeAddress.getDistrict(), intent.getDoubleExtra("latitude", 0.0), intent.getDoubleExtra("longitude", 0.0), regeocodeAddress.getBusinessAreas(),regeocodeAddress.getTownship());
                    } else {
                        setAddAddress("", "", "", 0, 0, null,"");
                    }
                    tv_address.setText(address);
                    break;
                case addBankAccount:
                    // Replaces the whole list with what the account screen returned.
                    accounts = intent.getExtras().getParcelableArrayList("accounts");
                    showBankAccount();
                    bankAccountChange = true;
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * The fast double-click guard drops repeat taps, and a house name is required. After
     * getHouseInfo, an empty id means the house is not yet on the server, so its data goes on to a
     * room screen. A house with an id is updated in place.
     */
    void saveOrUpdateHouse() {
        if (AppUtils.isFastDoubleClick()) return;
        if (StringUtils.isEmpty(tv_house_name.getText().toString())) {
            showMessageDialog(0, R.string.not_house_name);
            return;
        }
        getHouseInfo();
        Bundle bundle = new Bundle();
        if (StringUtils.isEmpty(house.getId())) {
            // For a new house this screen stays open. It finishes when the HouseAdd broadcast
            // reaches Receiver.
            bundle.putSerializable("house", house);
            bundle.putParcelableArrayList("accounts", (ArrayList<? extends Parcelable>) accounts);
            if (roomAddType == 0) {
                Intent intentRoomsSelect = new Intent(mContext, RoomsSelectActivity.class);
                bundle.putInt("floorCount", selectFloorTotalIdx);
                bundle.putInt("roomCount", selectFloorNumIdx);
                // Facilities are taken from the current checked state of the flexbox chips.
                bundle.putSerializable("facilities", (Serializable) RoomUtils.getFacilities(fbl_facilities));
                bundle.putSerializable("goldInfo", goldInfo);
                intentRoomsSelect.putExtras(bundle);
                startActivity(intentRoomsSelect);
            } else {
                Intent intentRoomAdd = new Intent(mContext, RoomAddActivity.class);
                bundle.putBoolean("isAddHouse", true);
                intentRoomAdd.putExtras(bundle);
                startActivity(intentRoomAdd);
            }
        } else {
            updateHouse();
        }
    }

    /**
     * Creates the House in add mode and overwrites its fields from the form state. The bundle,
     * updateHouse and handler all use this same object.
     */
    private House getHouseInfo() {
        if (house == null) house = new House();
        house.setHouseName(tv_house_name.getText().toString());
        house.setProvince(province);
        house.setCity(city);
        house.setDistrict(district);
        house.setAddress(address);
        house.setLatitude(latitude);
        house.setLongitude(longitude);
        house.setRegion(region);
        house.setTownShip(townShip);
        house.setHouseType(selectHouseTypeIdx);
        house.setManageType(roomAddType);
        house.setTotalFloor(selectFloorTotalIdx);
        house.setPrefix(tv_floor_prefix.getText().toString());
        house.setElevator(elvType);

        return house;
    }

    /**
     * Facilities are read from the views on the UI thread before the worker starts, because
     * Android views may be touched only on the main thread. Then the server update runs, and the
     * local update runs only on SUCCESS; a local failure becomes "DbException". The result goes to
     * handler as message 2.
     */
    void updateHouse() {
        showProcessDialog(null);
        List<Facilities> facilities = RoomUtils.getFacilities(fbl_facilities);

        new Thread(() -> {
            AppApi.AppApiResponse res = HouseApi.updateHouse(house, accounts, facilities);
            if ("SUCCESS".equals(res.resultCode)) {
                if (!HouseDao.update(house, accounts, facilities)) {
                    res.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(2);
            message.obj = res;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Runs on the main thread and closes the progress dialog first for every message. A
     * non-SUCCESS code goes to handleError and the screen stays open. On success, what 1
     * broadcasts HouseAdd and opens the room list, 2 refreshes the house's address entries and
     * broadcasts Update, and 3 broadcasts HouseDelete and toasts.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)) {
                switch (msg.what) {
                    case 1:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.HouseAdd");
                        Intent intentRoomList = new Intent(HouseAddActivity.this, RoomListActivity.class);
                        intentRoomList.putExtra("house", house);
                        startActivity(intentRoomList);
                        break;
                    case 2:
                        PhoneAddressUtils.updateAllToAddressByHouseOrRoom(mContext, house.getId(), true);
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.Update");
                        break;
                    case 3:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.HouseDelete");
                        Tools.Toast_S("房产删除成功");
                        break;
                }
                // Each success path returns RESULT_OK to the caller and closes this screen.
                setResult(RESULT_OK);
                finish();

            } else {
                handleError(res);
            }

        }

        ;
    };

    /**
     * These flags block a new slide while one is running. sideLayout and sideTextView hold the row
     * that is slid open, and they are null when none is.
     */
    boolean isshowdelanim = false;
    boolean ishideanim = false;
    LinearLayout sideLayout = null;
    TextView sideTextView = null;

    /**
     * Slides the open row back by the delete button's width. Callers check sideLayout first, so
     * sideTextView is set here. The call is ignored while either animation runs.
     */
    void resetSideDel() {
        if (isshowdelanim == true) {
            return;
        }
        if (ishideanim == true) {
            return;
        }
        ishideanim = true;
        // 开始隐藏
        TranslateAnimation ta_in = new TranslateAnimation(0, sideTextView.getWidth(), 0, 0);
        ta_in.setDuration(400);
        sideLayout.startAnimation(ta_in);
        sideTextView.startAnimation(ta_in);
        ta_in.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // 隐藏动画完成
                if(sideLayout==null) return;
                sideLayout.clearAnimation();
                // A TranslateAnimation moves only the drawing, so the row is laid out again at x 0
                // and the delete button just past its right edge. Otherwise both would draw back
                // at the slid position.
                sideLayout.layout(0, 0, sideLayout.getWidth(), sideLayout.getHeight());
                sideTextView.clearAnimation();
                sideTextView.layout(sideLayout.getWidth(), 0, sideLayout.getWidth() + sideTextView.getWidth(),
                        sideTextView.getHeight());
                // Clearing these marks no row as open, so the scroll touch and the delete icons
                // stop closing a row.
                sideLayout = null;
                sideTextView = null;
                ishideanim = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Inflates a room item row with a key field, a value field and a slide-out delete button. In
     * unified mode (roomAddType 0) the key is fixed to the item's name and disabled, and the value
     * is limited to 50 characters.
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    void addItems(RoomPublicItem item) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_house_room_item, null);// 单个房间内容

        ImageView ivItemDelete = view.findViewById(R.id.iv_item_delete);
        final TextView tvDeleteRelay = view.findViewById(R.id.tv_delete_releay);
        final TextView tvLine = view.findViewById(R.id.tv_line);
        final EditText tvItemKey = view.findViewById(R.id.tv_item_key);// 键
        final EditText tvItemValue = view.findViewById(R.id.tv_item_value);// 值

        tvItemKey.requestFocus();
        ivItemDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 删除
                if (sideLayout != null && sideLayout.getX() != 0) {
                    resetSideDel();
                    return;
                }
                isshowdelanim = true;
                final LinearLayout parent = (LinearLayout) view.getParent();
                sideLayout = parent;
                final LinearLayout parent_parent = (LinearLayout) parent.getParent();
                final TextView deleteRelay = parent_parent.findViewById(R.id.tv_delete_releay);
                sideTextView = deleteRelay;

                // The slide distance equals the delete button's width, so the button ends fully
                // visible at the row's right edge.
                final int width = deleteRelay.getWidth();

                // 开始向左移动
                TranslateAnimation ta_in = new TranslateAnimation(0, -width, 0, 0);
                ta_in.setDuration(400);
                ta_in.setAnimationListener(new TranslateAnimation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // 移动动画完成
                        parent.clearAnimation();
                        // Lays the row out at -width so its real position matches where the
                        // animation ended. This makes getX nonzero, which the touch handler and
                        // the delete icons check.
                        parent.layout(-width, 0, parent.getWidth() - width, parent.getHeight());
                        deleteRelay.clearAnimation();
                        deleteRelay.layout(parent.getWidth() - width, 0, parent.getWidth(), deleteRelay.getHeight());

                        isshowdelanim = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                parent.startAnimation(ta_in);
                deleteRelay.startAnimation(ta_in);

            }
        });

        if (roomAddType == 0) {
            tvItemKey.setText(item.getItemName());
            tvItemKey.setEnabled(false);
            tvItemValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        }
    }

    /**
     * Asks for confirmation, as header cancel does, when the account list has changed.
     */
    @Override
    public void onBackPressed() {
        if (bankAccountChange) {
            new CustomDialog.Builder(this).setTitle(R.string.dlg_custom_title).setMessage(R.string.text_hint_info_change)
                    .setNegativeButton(R.string.dlg_bt_cancel, null).setPositiveButton(R.string.dlg_bt_confirm, (dialog, which) -> finish()).create().show();
        } else
            super.onBackPressed();
    }

    /**
     * Checked selects unified adding (0) and shows the extra room controls and facilities.
     * Unchecked selects single adding (1) and hides them.
     */
    private void setMore(boolean isChecked) {
        if (isChecked == true) {
            // 选中
            ll_module_rooms_more.setVisibility(View.VISIBLE);
            ll_facilities.setVisibility(View.VISIBLE);
            roomAddType = 0;
        } else {
            // 关闭
            ll_module_rooms_more.setVisibility(View.GONE);
            ll_facilities.setVisibility(View.GONE);
            roomAddType = 1;
        }
    }

    private void addHouse() {
    }

    /**
     * Kept so onDestroy can unregister it once, after which it is set to null.
     */
    Receiver mReceiver = null;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }


    /**
     * Registered through the base class helper for the HouseAdd action only.
     */
    private void registeReceiver() {
        mReceiver = new Receiver();
        super.registerReceiver(mReceiver, "brivario.project.rentalhouse.app.common.Constants.HouseAdd");
    }

    /**
     * Closes this screen when HouseAdd arrives, from any sender, including handler's message 1.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("brivario.project.rentalhouse.app.common.Constants.HouseAdd".equals(intent.getAction())) {
                finish();
            }
        }
    }

    /**
     * Keeps the room prefix at most charMaxNum characters by trimming the character before the
     * cursor after an edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private int byteCount;
        String regEx = "[\\u4e00-\\u9fa5]";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the sequence given before the edit; afterTextChanged compares its length with
            // the limit.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = tv_floor_prefix.getSelectionStart();
            editEnd = tv_floor_prefix.getSelectionEnd();

            byteCount = temp.length();

            // Example: with 5 characters and the cursor at the end, typing a sixth gives a length
            // of 6, which is over 5. Positions 5..6 are deleted, the text is set again and the
            // cursor moves to the end. Setting the text runs the watcher again at length 5, so
            // nothing more happens.
            if (byteCount > charMaxNum) {
                Tools.Toast_S(HouseAddActivity.this, "房产前缀最多" + charMaxNum + "个字");
                s.delete(editStart - 1, editEnd);
                tv_floor_prefix.setText(s);
                tv_floor_prefix.setSelection(s.length());
            }
        }

        // Counts matches of the single-character CJK range. The pattern has no groups, so
        // groupCount is 0 and each match adds exactly 1: "A楼1" gives 1.
        private int getChineseCount(String s) {
            int count = 0;
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(s);
            while (matcher.find()) {
                for (int i = 0; i <= matcher.groupCount(); i++) {
                    count = count + 1;
                }
            }
            return count;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };
}
