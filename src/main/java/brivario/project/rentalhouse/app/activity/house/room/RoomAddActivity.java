/*
 * Screen for entering one rental room: either the first room of a new house, when isAddHouse is
 * set, or an extra room of a stored house. onCreate reads the house, room and payment accounts
 * from the intent, and initData either shows the passed house or reloads it from HouseDao on a
 * worker thread. Picker screens return the house name, address, pictures and facility rows through
 * onActivityResult into fields and views. On save, getHouse/getRoom copy the form into house and
 * room, a worker thread calls HouseApi or RoomApi and then HouseDao or RoomDao, and handler gets
 * the response back on the main thread to navigate, broadcast and finish.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.AddressAMapActivity;
import brivario.project.rentalhouse.app.activity.house.AddressSearchActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.manager.AMapLocationManager;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RentReleaseParmView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class RoomAddActivity extends BaseActivity {
    private LinearLayout ll_house;
    private LinearLayout ll_address;
    private LinearLayout ll_image;
    private LinearLayout ll_building_num; //楼号
    private TextView tv_house_name;
    private ImageView iv_house_name;

    private EditText et_room_name;
    private EditText et_building_num;
    private TextView tv_picNum;
    private ShapeTextView tv_release;
    private LinearLayoutCompat ll_equipment;// 房间设施

    private TextView tv_address;
    private ImageView iv_photo_img;
    private RentReleaseParmView rp_view;


    public static final int addPubItem = 2; //添加设施

    /**
     * Not assigned anywhere in this class; the facility rows live only as views in ll_equipment
     * and are read back by RoomUtils.getEquipments at save time.
     */
    private List<RoomItem> equipments; //房间设施
    private List<BankAccount> accounts = null;//付款帐号
    /**
     * Replaced whole by the picture screen's result. Only entries with upLoadStatus 0 are put on
     * the room when it is saved.
     */
    private List<Picture> pictureList; //房源图片列表
    /**
     * Stays null until an address is picked on the map screen. While it is null, choosing a POI as
     * the house name also fills in the address.
     */
    private RegeocodeAddress regeocodeAddress;
    private Context mContext;
    private House house;
    private Room room;
    /**
     * Rebuilt by getHouse as a one-element list holding room, and passed to HouseApi.addHouse.
     */
    private List<Room> roomList;
    /**
     * Also a one-element list holding the same room object as roomList.
     */
    private List<Room> configs;
    private String houseName;
    private String address;
    private String city;
    private String province;
    private String district;
    private double latitude;
    private double longitude;
    private double rent;
    private int roomNum;
    private int hallNum;
    private int toiletNum;
    private int rentNum;
    private int depositNum;
    private int curFloor;
    private int totalFloor;
    private int maxFloor;
    private int elv;
    private double area;

    /**
     * Read from the intent. It picks the add-house API path and decides whether the house is
     * reloaded from the database.
     */
    private boolean isAddHouse; // 是否为添加房源
    /**
     * Set when the house has no address, which unlocks the house-name row and shows the address
     * row.
     */
    private boolean isUpdateHouse; // 是否可修改房源地址
    /**
     * Set by the button that starts the save, just before checkData. The handler reads it to
     * decide whether to open RoomUpdateActivity after a successful save.
     */
    private boolean saveAndRelease;
    private PoiItem item;
    public final int photo = 1;
    public static final int addHouseName = 3; // 选择房源名称
    public static final int addAddress = 4; // 门牌号搜索地址并获取经纬度和地址信息


    /**
     * 生命周期函数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_room_add);

        mContext = this;
        // Both extras may be absent. getRoom creates a Room when room is null, but house must be
        // present, because initHouse reads it.
        house = (House) getIntent().getSerializableExtra("house");
        room = (Room) getIntent().getSerializableExtra("room");
        accounts  = getIntent().getExtras().getParcelableArrayList("accounts");
        isAddHouse = getIntent().getBooleanExtra("isAddHouse", false);
        // The flag is static and shared with the picture screen. Clearing it here means
        // checkChange only asks for confirmation after pictures were changed from this screen.
        PictureListActivity.isChange = false;


        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    private BroadcastReceiver refreshReceiver;

    /** Reloads the house when it is edited elsewhere (the house screen broadcasts Update). */
    private void registeRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A new house has no stored record yet, so only the existing-house flow reloads.
                if (!isAddHouse) initAddRoom();
            }
        };
        // Registered through BaseActivity with an action string. Must be paired with the
        // unregister in onDestroy.
        super.registerReceiver(refreshReceiver, "brivario.project.rentalhouse.app.common.Constants.Update");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_addnewRoom);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }
    /**
     * 初始化控件
     */
    void initView() {
        ll_house = findViewById(R.id.ll_house);
        ll_address = findViewById(R.id.ll_address);
        ll_image = findViewById(R.id.ll_image);

        tv_house_name = findViewById(R.id.tv_house_name);
        tv_address = findViewById(R.id.tv_address);
        iv_house_name = findViewById(R.id.iv_house_name);

        ll_building_num = findViewById(R.id.ll_building_num);
        tv_release = findViewById(R.id.tv_release);
        et_room_name = findViewById(R.id.et_room_name);
        et_building_num = findViewById(R.id.et_building_num);
        rp_view = findViewById(R.id.rp_view);

        ll_equipment = findViewById(R.id.ll_equipment);

        iv_photo_img = findViewById(R.id.iv_photo_img);
        tv_picNum = findViewById(R.id.tv_picNum);

        et_room_name.addTextChangedListener(textWatcher);
    }

    /**
     * 加载数据
     */
    void initData() {
        // Starts empty, so checkData and getImages can loop over it before any picture is chosen.
        pictureList = new ArrayList<>();

        if (isAddHouse) {
            initHouse();
        } else {
            initAddRoom();
        }
    }

    /**
     * Reads the house on a background thread, then builds the views on the UI thread. The floor
     * fields are copied only for manage type 0; otherwise they keep their default 0 when
     * initRpView runs.
     */
    private void initAddRoom() {
        new Thread(() -> {
            // Replaces the passed house with the stored copy. The id must be present.
            house = HouseDao.getById(house.getId());
            if (house.getManageType() == 0) {
                elv = house.getElevator();
                totalFloor = house.getTotalFloor();
                maxFloor = house.getTotalFloor();
            }
            RoomAddActivity.this.runOnUiThread(() -> {
                initHouse();
                showBuildingNum();
                initRpView();
            });
        }).start();
    }

    private void initHouse() {
        houseName = house.getHouseName();
        province = house.getProvince();
        city = house.getCity();
        district = house.getDistrict();
        longitude = house.getLongitude();
        address = house.getAddress();
        latitude = house.getLatitude();

        tv_house_name.setText(houseName);

        // An empty stored address means the location is still open to edit, so the name row stays
        // clickable and the address row is shown.
        isUpdateHouse = StringUtils.isEmpty(address);
        ll_house.setEnabled(isUpdateHouse);
        ll_address.setVisibility(isUpdateHouse ? View.VISIBLE : View.GONE);
        iv_house_name.setVisibility(isUpdateHouse ? View.VISIBLE : View.GONE);

        tv_house_name.setText(house.getHouseName());
        tv_address.setText(house.getAddress());
    }


    private void showBuildingNum() {
        //管理类型为0时隐藏楼号
        ll_building_num.setVisibility(house.getManageType() == 0 ? View.GONE : View.VISIBLE);
    }

    private void initRpView() {
        // The last argument tells the view whether the house has manage type 0, the same case in
        // which the floors came from the house.
        rp_view.setFloor(elv, curFloor, totalFloor, maxFloor, house.getManageType() == 0);
        rp_view.setHouseType(roomNum, hallNum, toiletNum);
        rp_view.setPaymentNum(rentNum, depositNum);
        rp_view.setRent(rent);
        rp_view.setArea(area);
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            // Both buttons run the same validation and save. They differ only in whether the
            // update screen is opened after success.
            case R.id.tv_save:
                saveAndRelease = false;
                checkData();
                break;

            case R.id.tv_release:
                saveAndRelease = true;
                checkData();
                break;
            case R.id.ll_house: {
                Intent intent = new Intent(mContext, AddressSearchActivity.class);
                intent.putExtra("searchType", "HOUSE");
                // For any unknown value the search falls back to the current location: an empty
                // city, or a coordinate of exactly 0.
                intent.putExtra("city", StringUtils.isEmpty(city) ? AMapLocationManager.getCity() : city);
                intent.putExtra("longitude", longitude == 0 ? AMapLocationManager.getLongitude() : longitude);
                intent.putExtra("latitude", latitude == 0 ? AMapLocationManager.getLatitude() : latitude);
                startActivityForResult(intent, addHouseName); // 门牌号->房源名称
            } break;
            case R.id.ll_address: {
                Intent intent = new Intent(mContext, AddressAMapActivity.class);
                intent.putExtra("city", city);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivityForResult(intent, addAddress); // 门牌号->地址
            }break;
            case R.id.ll_image: {
                Intent intent = new Intent(mContext, PictureListActivity.class);
                Bundle bundle = new Bundle();
                // The list is handed over whole, and the result replaces it in onActivityResult.
                // The picker is capped at 9 pictures.
                bundle.putSerializable("pictureList", (Serializable) pictureList);
                bundle.putInt("maxNum", 9);
                intent.putExtras(bundle);
                startActivityForResult(intent, photo);
            }break;
            case R.id.ll_add_item: {
                Intent intent = new Intent(RoomAddActivity.this, RoomPublicItemSelectActivity.class);
                startActivityForResult(intent, addPubItem);
            }break;
            default:break;
        }
    }

    /**
     * These flags and the two references track the one facility row whose delete label is slid
     * open. A second open or close animation is not started while one is running.
     */
    boolean isshowdelanim=false;
    boolean ishideanim=false;
    LinearLayout sideLayout=null;
    TextView sideTextView=null;
    /**
     * Inflates one facility row and appends it to ll_equipment. With a saved RoomItem the row
     * shows its name and value. Otherwise it shows the chosen public item's name with an empty
     * value. The name field is always disabled.
     */
    void createItem(RoomItem item, RoomPublicItem project){
        View view= LayoutInflater.from(this).inflate(R.layout.item_house_room_item,null);
        ImageView iv_item_delete=view.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay=view.findViewById(R.id.tv_delete_releay);
        EditText et_item_key = view.findViewById(R.id.tv_item_key);
        iv_item_delete.setOnClickListener(v -> {
            // A new row may open only when no row is tracked, or the tracked row sits at x 0. Any
            // other tap closes the open row through resetSideDel.
            if(sideLayout==null||sideLayout.getX()==0){
            isshowdelanim = true;
            LinearLayout parent = (LinearLayout) v.getParent();
            sideLayout = parent;
            LinearLayout side = (LinearLayout) parent.getParent();
            TextView deleteRelay = side.findViewById(R.id.tv_delete_releay);
            sideTextView = deleteRelay;
            int width = deleteRelay.getWidth();
            // The row and its delete label both slide left by the label's width. For example, with
            // a 120 px label on a 1000 px row, the row ends laid out from -120 to 880 and the
            // label from 880 to 1000.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, -width, 0, 0);
            translateAnimation.setDuration(400);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    parent.clearAnimation();
                    // A TranslateAnimation only moves the drawing. Calling layout again after
                    // clearAnimation keeps the row at the slid position once the animation ends.
                    parent.layout(-width, 0, parent.getWidth() - width, parent.getHeight());
                    deleteRelay.clearAnimation();
                    deleteRelay.layout(parent.getWidth() - width, 0, parent.getWidth(), deleteRelay.getHeight());
                    isshowdelanim = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            parent.startAnimation(translateAnimation);
            deleteRelay.startAnimation(translateAnimation);
        }else{
                resetSideDel();
            }
        });
        tv_delete_releay.setOnClickListener(v -> {
            // The label's grandparent is the whole inflated row. Removing that row also drops the
            // open-row tracking, so resetSideDel will not touch a detached view.
            LinearLayout parent = (LinearLayout) v.getParent().getParent();
            sideLayout = null;
            sideTextView = null;
            ll_equipment.removeView(parent);
        });
        EditText et_item_value=view.findViewById(R.id.tv_item_value);
        if (item != null) {
            et_item_key.setText(item.getItemName());
            et_item_value.setText(item.getItemValue());
        } else {
            et_item_key.requestFocus();
            et_item_key.setText(project.getItemName());
        }
        et_item_key.setEnabled(false); // 设施名称不可更改
        ll_equipment.addView(view);
    }

    /**
     * Slides the tracked row and label back by the label's width, then lays both out at their
     * start positions and stops tracking them. It is skipped while either animation flag is set.
     */
    void resetSideDel(){
        if(!isshowdelanim&&!ishideanim) {
            ishideanim = true;
            TranslateAnimation translateAnimation = new TranslateAnimation(0, sideTextView.getWidth(), 0, 0);
            translateAnimation.setDuration(400);
            sideLayout.startAnimation(translateAnimation);
            sideTextView.startAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ishideanim = false;
                    // The row may have been deleted while this animation ran, which cleared the
                    // tracked references.
                    if(sideLayout==null){
                        return;
                    }
                    sideLayout.clearAnimation();
                    sideLayout.layout(0, 0, sideLayout.getWidth(), sideLayout.getHeight());
                    sideTextView.clearAnimation();
                    sideTextView.layout(sideLayout.getWidth(), 0, sideLayout.getWidth() + sideTextView.getWidth(), sideTextView.getHeight());
                    sideLayout = null;
                    sideTextView = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Only the header's back area is wired here. It goes through the same change check as the
     * system back key.
     */
    View.OnClickListener onClickListener = v -> {
        if (v.getId() == R.id.ll_head_left) {
            checkChange();
        }
    };

    /**
     * Checks run in order. A fast repeat tap is ignored. An empty address shows a dialog, and an
     * empty room name shows a toast. If any picture has a non-zero upLoadStatus, the user must
     * confirm before saving, because those pictures are left out of the saved room.
     */
    private void checkData() {
        if (AppUtils.isFastDoubleClick()) return;
        if (StringUtils.isEmpty(tv_address.getText().toString())) {
            showMessageDialog(0, R.string.not_house_address);
        } else if (StringUtils.isEmpty(et_room_name.getText().toString())) {
            Tools.Toast_S(mContext, R.string.not_room_name);
        } else {
            boolean hasLocalPhoto = false;
            for (Picture picture : pictureList) {
                if (picture.upLoadStatus != 0) {
                    hasLocalPhoto = true;
                    break;
                }
            }
            if (hasLocalPhoto) {
                // The button labelled cancel only dismisses the dialog. The button labelled
                // confirm goes on to save.
                new CustomDialog.Builder(this)
                        .setTitle(R.string.dlg_custom_title)
                        .setMessage(R.string.dlg_otherPhoto_desrict)
                        .setPositiveButton(R.string.dlg_bt_cancel, null)
                        .setNegativeButton(R.string.dlg_bt_confirm, (dialog1, which) -> saveOrUpdate())
                        .create().show();
            } else {
                saveOrUpdate();
            }
        }
    }
    private void saveOrUpdate() {
        if (isAddHouse) {
            addHouse();
        } else {
            addRoom();
        }
    }


    /**
     * 保存
     */
    void addHouse() {
        // Copies the form into room and house, and builds roomList and configs, before the request
        // is sent.
        getHouse();

        showProcessDialog(null);
        new Thread(() -> {
            // Sends the house, payment accounts, the single-room lists and the room's building
            // number in one request.
            AppApi.AppApiResponse response = HouseApi.addHouse(house, accounts, null, roomList, configs, room.getBuildingNo());
            if ("SUCCESS".equals(response.resultCode)) {
                // This local list shadows the field. parseHouseAdd writes the server's ids into
                // house, this list and configs before they are saved locally.
                List<Room> roomList = new ArrayList<>();
                roomList.add(room);
                HouseApi.parseHouseAdd(response.content.toString(), house, roomList, configs);
                // A local save failure turns the server's success into a DbException result, so
                // the handler takes the error path.
                if (!HouseDao.save(house, roomList, accounts, null)) {
                    response.resultCode = "DbException";
                }
            }
            // Both save paths post with what 1, which is the only case the handler acts on.
            Message msg = handler.obtainMessage(1);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }


    /**
     * 保存
     */
    void addRoom() {
        // The house's location and floor fields are refreshed here as well, although only house
        // and room are sent.
        getHouse();

        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = RoomApi.addRoom(house, room);

            if ("SUCCESS".equals(response.resultCode)) {
                // The server assigns the room id and sort number. Each facility item is tagged
                // with the new id before the room is stored locally.
                String roomId = AppUtils.getStrByJson(response.content, "RoomId");
                int sortNo = AppUtils.getIdByJson(response.content, "SortNo");
                room.setId(roomId);
                room.setOrderNum(sortNo);
                if (room.itemList != null && room.itemList.size() > 0) {
                    for (RoomItem item : room.itemList) {
                        item.setRoomId(room.getId());
                    }
                }
                if (!RoomDao.save(house, room)) {
                    response.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(1);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }


    /**
     * Fills room first, then copies its elevator and total floor onto the house, along with the
     * location fields kept from the pickers.
     */
    private void getHouse() {
        getRoom();

        house.setElevator(room.getElevator());
        house.setTotalFloor(room.getTotalFloor());

        house.setProvince(province);
        house.setCity(city);
        house.setDistrict(district);
        house.setLatitude(latitude);
        house.setLongitude(longitude);
        house.setAddress(address);
        house.setHouseName(houseName);
        roomList = new ArrayList<>();
        roomList.add(room);

        configs = new ArrayList<>();
        configs.add(room);
    }

    private void getRoom() {
        // A room passed in through the intent is updated in place. Otherwise a new one is created.
        if (room == null) {
            room = new Room();
        }
        if (house != null) {
            room.setHouseId(house.getId());
        }
        room.setRoomName(et_room_name.getText().toString());
        room.setBuildingNo(et_building_num.getText().toString());

        room.setFloor(rp_view.getCurFloorIndex());
        room.setTotalFloor(rp_view.getTotalFloorIndex());
        room.setElevator(rp_view.getElvIndex());

        room.setBedroom(rp_view.getRoomNum());
        room.setLivingroom(rp_view.getHallNum());
        room.setToilets(rp_view.getToiletNum());

        room.setArea(rp_view.getArea());//面积
        room.setRent(rp_view.getRent());//租金

        room.setDepositNum(rp_view.getDepositNum());
        room.setRentNum(rp_view.getRentNum());
        // Only pictures with upLoadStatus 0 are kept, as filtered by getImages.
        room.pics = getImages();
        room.itemList = RoomUtils.getEquipments(ll_equipment);
    }

    /**
     * 筛选upLoadStatus为0的图片
     *
     * @return img
     */
    List<Picture> getImages() {
        List<Picture> typeList = new ArrayList<>();
        for (Picture picture : pictureList) {
            if (picture.upLoadStatus == 0) {
                typeList.add(picture);
            }
        }
        return typeList;
    }

    /**
     * 回调函数接收处理结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results leave everything unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case photo:
                    // A non-cancelled result replaces the whole list and redraws the thumbnail and
                    // counter.
                    pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                    RoomUtils.createImages(iv_photo_img, tv_picNum, pictureList);
                    break;

                case addPubItem: {
                    // Each selected public item becomes a new row. Rows already in the list are
                    // not checked for duplicates.
                    List<RoomPublicItem> publicItems = (ArrayList<RoomPublicItem>) data.getSerializableExtra("RoomPublicItems");
                    for (RoomPublicItem i : publicItems) {
                        createItem(null, i);
                    }
                }
                break;
                case addHouseName: { // 获取名称
                    houseName = data.getStringExtra("houseName");
                    // An empty name means a POI was chosen, so its title becomes the house name.
                    if (TextUtils.isEmpty(houseName)) {
                        //名称为空时取所选POI的标题
                        item = data.getParcelableExtra("poiItem");
                        houseName = item.getTitle();
                        //未选过地址时使用POI的地址
                        if (regeocodeAddress == null) {
                            setAddAddress(item.getProvinceName(), item.getCityName(),
                                    item.getAdName(), item.getLatLonPoint().getLatitude(),
                                    item.getLatLonPoint().getLongitude());
                            // The district name and the POI snippet are joined with no separator.
                            // For example, "Adname" and "Snippet" give "AdnameSnippet".
                            address = item.getAdName() + item.getSnippet();
                        }
                    }
                    tv_house_name.setText(houseName);
                    // The address view is rewritten even when the name came back directly and
                    // address did not change.
                    tv_address.setText(address);
                }
                break;
                case addAddress: { // 获取地址
                    regeocodeAddress = data.getParcelableExtra("regeocodeAddress");
                    address = data.getStringExtra("address");
                    // Without a reverse-geocode result, the region is cleared and the coordinates
                    // are set to 0. The ll_house search then falls back to the current location.
                    if (regeocodeAddress != null) {
                        setAddAddress(regeocodeAddress.getProvince(), regeocodeAddress.getCity(),
                                regeocodeAddress.getDistrict(), data.getDoubleExtra("latitude", 0),
                                data.getDoubleExtra("longitude", 0));
                    } else {
                        setAddAddress("", "", "", 0, 0);
                    }
                    tv_address.setText(address);
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the picked region and coordinates in the fields that getHouse later copies onto the
     * house.
     */
    private void setAddAddress(String province, String city, String district, double latitude, double longitude) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onBackPressed() {
        checkChange();
    }

    void checkChange () {
        // Only picture changes are checked. Edits to text fields or facility rows close the screen
        // without asking.
        if (PictureListActivity.isChange) { // 图片有改动时确认退出
            new CustomDialog.Builder(this)
                    .setTitle(R.string.dlg_custom_title)
                    .setMessage(R.string.text_hint_info_change)
                    .setNegativeButton(R.string.dlg_bt_cancel, null)
                    .setPositiveButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           finish();
                        }
                    }).create().show();
        } else
            finish();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        private CharSequence temp;
        // Used only by getChineseCount, which does not count characters itself but adds one per
        // match for each group plus the whole match.
        String regEx = "[\\u4e00-\\u9fa5]";
        private int byteCount;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor positions are read after the edit, while the length check uses the text
            // recorded in beforeTextChanged.
            editStart = et_room_name.getSelectionStart();
            editEnd = et_room_name.getSelectionEnd();
            byteCount = temp.length();
            // Above 20 characters, a toast shows. The deletion range starts one character before
            // the cursor, the text is written back, and the cursor moves to the end.
            if (byteCount > 20) {
                Tools.Toast_S(RoomAddActivity.this, "房间名称最多20个字");
                s.delete(editStart - 1, editEnd);
                et_room_name.setText(s);
                et_room_name.setSelection(s.length());
            }
        }

        private int getChineseCount(String str) {
            int count = 0;
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            while (m.find()) {
                for (int i = 0; i <= m.groupCount(); i++) {
                    count = count + 1;
                }
            }
            return count;
        }
    };
    /**
     * Runs on the main thread with the worker's response. It always closes the progress dialog
     * first, and it leaves the screen only on success.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1:
                        // A new house opens its room list and broadcasts HouseAdd. An added room
                        // only broadcasts RoomAdd.
                        if (isAddHouse) {
                            Intent intent = new Intent(mContext, RoomListActivity.class);
                            intent.putExtra("house", house);
                            startActivity(intent);
                            sendBroadcast("brivario.project.rentalhouse.app.common.Constants.HouseAdd");
                        } else {
                            sendBroadcast("brivario.project.rentalhouse.app.common.Constants.RoomAdd");
                        }
                        if (saveAndRelease) {
                            Intent intent = new Intent(mContext, RoomUpdateActivity.class);
                            // The ids here are the ones the server returned and the save thread
                            // set before posting.
                            intent.putExtra("houseId", house.getId());
                            intent.putExtra("roomId", room.getId());
                            intent.putExtra("currRoomStatus", 1);
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
                finish();
            } else {
                // Any non-success result, including the local DbException, is passed to
                // BaseActivity, and the screen stays open.
                handleError(response);
            }
        }
    };
}
