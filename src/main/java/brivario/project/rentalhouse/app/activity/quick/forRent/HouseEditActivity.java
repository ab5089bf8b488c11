/*
 * Edits a rental house record. It creates a new one when the launching intent has no "house" extra
 * and updates the given one otherwise. The name, location parts, coordinates and type are held in
 * fields: the place search and map picker fill them through onActivityResult, and the type dialog
 * sets selectHouseTypeIdx. Saving copies these fields into house and calls the add or update API
 * on a worker thread, which also writes the record locally on success. The worker then posts the
 * outcome to handler, which returns the house to the caller and finishes.
 */
package brivario.project.rentalhouse.app.activity.quick.forRent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.RegeocodeAddress;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.AddressAMapActivity;
import brivario.project.rentalhouse.app.activity.house.AddressSearchActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

@ContentView(R.layout.activity_house_edit)
public class HouseEditActivity extends BaseActivity{

    @ViewInject(R.id.tv_house_name) private TextView tv_house_name;
    @ViewInject(R.id.tv_address) private TextView tv_address;
    @ViewInject(R.id.tv_house_type) private TextView tv_house_type;

    /**
     * Replaced in onCreate by the intent extra, so it is null in add mode until getHouseInfo
     * creates a new instance.
     */
    House house = new House();
    private Context context;
    /**
     * One-based house type index. Label lookups subtract one, so the default 1 shows the first
     * entry of Config.getHouseTypeNames().
     */
    int selectHouseTypeIdx = 1;
    /**
     * Written back as it is: copied from an existing house, or 1 for a new one. Nothing on this
     * screen changes it.
     */
    int roomAddType = 1;

    private String houseName, province, city, district, address, region, townShip;
    private double longitude, latitude;
    private PoiItem item;
    /**
     * These two values serve both as request codes for the child screens and as handler message
     * kinds: addHouseName marks the reply to an add, addAddress the reply to an update.
     */
    public static final int addHouseName = 1;
    public static final int addAddress = 2;
    private RegeocodeAddress regeocodeAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        x.view().inject(this);
        // Null when the screen is opened to add a house. initHead and initHouse branch on that.
        house = (House) getIntent().getSerializableExtra("house");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(house == null ? "添加房产" : "修改房产");
        btn_head_right.setText("保存");
    }

    private void initView(){
        initHouse();
    }

    private void initHouse(){
        if(house != null){
            roomAddType = house.getManageType();
            province = house.getProvince();
            city = house.getCity();
            district = house.getDistrict();
            address = house.getAddress();
            latitude = house.getLatitude();
            longitude = house.getLongitude();
            region = house.getRegion();
            townShip = house.getTownShip();

            tv_house_name.setText(house.getHouseName());
            tv_address.setText(house.getAddress());
            selectHouseTypeIdx = house.getHouseType();
        }
        // Runs in both modes, so a new house shows the label of the default type.
        tv_house_type.setText(Config.getHouseTypeNames()[selectHouseTypeIdx-1]);
    }

    @Event({R.id.ll_head_left,R.id.btn_head_right, R.id.ll_house,R.id.ll_house_type, R.id.ll_address})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                saveOrUpdateHouse();
                break;
            case R.id.ll_house:
                actionHouseName();
                break;
            case R.id.ll_address:
                actionAddress();
                break;
            case R.id.ll_house_type:
                // tv_house_type and the current index are passed to the dialog. The callback keeps
                // the chosen index for getHouseInfo.
                DialogUtils.showSingleDialog(context, R.string.text_house_type_select, selectHouseTypeIdx, Config.getHouseTypeNames(), tv_house_type, idx -> selectHouseTypeIdx = (int)idx);
                break;
        }
    }

    void saveOrUpdateHouse(){
        // Drops a repeated tap so one save does not start two requests.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        // Only the shown labels are checked. The location fields are copied as they are.
        if(StringUtils.isEmpty(tv_house_name.getText().toString())){
            Tools.Toast_S(context, R.string.not_house_name);
            return;
        }
        if(StringUtils.isEmpty(tv_address.getText().toString())){
            Tools.Toast_S(context, R.string.not_house_address);
            return;
        }

        getHouseInfo();
        // An empty id marks a house the server has not stored yet. The add path sets the id from
        // the server reply.
        if(StringUtils.isEmpty(this.house.getId()))
            addHouse();
        else updateHouse();
    }

    /**
     * Creates the House when none was passed in, then overwrites every edited field from the
     * screen state. Fields it does not set, such as the id and order number, keep the values of
     * the existing house.
     */
    private House getHouseInfo() {
        if(this.house == null)
            this.house = new House();
        this.house.setHouseName(tv_house_name.getText().toString());

        this.house.setProvince(province);
        this.house.setCity(city);
        this.house.setDistrict(district);
        this.house.setAddress(address);
        this.house.setLatitude(latitude);
        this.house.setLongitude(longitude);
        this.house.setRegion(region);
        this.house.setTownShip(townShip);
        this.house.setHouseType(selectHouseTypeIdx);
        this.house.setManageType(roomAddType);
        return this.house;
    }

    private void addHouse(){
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = HouseApi.addHouse(this.house, null, null, null, null, "");
            if("SUCCESS".equals(response.resultCode)) {
                // The reply carries the new id and sort number. They are set on the house before
                // the local write, so the returned house already has its id.
                String houseId = AppUtils.getStrByJson(response.content, "HouseId");
                String sortNo = AppUtils.getStrByJson(response.content, "SortNo");
                house.setId(houseId);
                house.setOrderNum(Long.parseLong(sortNo));
                // A failed local write is turned into an error even though the server accepted the
                // house, so handler shows the error instead of closing.
                if(!HouseDao.update(house, null, null)){
                    response.resultCode = "DbException";
                }
            }

            Message message = handler.obtainMessage(addHouseName);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    void updateHouse(){
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response;
            response= HouseApi.updateHouse(this.house, null, null);

            if("SUCCESS".equals(response.resultCode)) {
                if(!HouseDao.update(house, null, null)){
                    response.resultCode = "DbException";
                }
            }

            Message message = handler.obtainMessage(addAddress);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Made with the no-argument constructor while the activity is constructed, so it is bound to
     * that thread's looper. handleMessage therefore runs there, not on the worker threads that
     * send to it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // On success, a broadcast with an add or update action is sent first. The caller then
            // gets isAdd and the saved house, which carries its server id after an add, and this
            // screen closes.
            if("SUCCESS".equals(response.resultCode)){
                sendBroadcast(msg.what == addHouseName
                        ? "brivario.project.rentalhouse.app.common.Constants.HouseAdd"
                        : "brivario.project.rentalhouse.app.common.Constants.Update");
                Intent intent = new Intent();
                intent.putExtra("isAdd", msg.what == addHouseName);
                Bundle bundle = new Bundle();
                bundle.putSerializable("house", house);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }else{
                handleError(response);
            }
        }
    };


    /**
     * Opens the place search centred on the house's city and coordinates. An empty city or a zero
     * coordinate counts as unset and is replaced by the last value from Config.
     */
    private void actionHouseName(){
        Intent intent = new Intent(context, AddressSearchActivity.class);
        intent.putExtra("searchType", "HOUSE");
        intent.putExtra("city", StringUtils.isEmpty(city)? Config.getLastCity() : city);
        intent.putExtra("longitude", longitude == 0 ? Config.getLastLongitude(): longitude);
        intent.putExtra("latitude", latitude == 0 ? Config.getLastLatitude():latitude);
        startActivityForResult(intent, addHouseName);
    }

    /**
     * Unlike the name search, the city is passed even when null. Only zero coordinates fall back
     * to the last ones from Config.
     */
    private void actionAddress(){
        Intent intent = new Intent(context, AddressAMapActivity.class);
        intent.putExtra("city", city);
        intent.putExtra("longitude", longitude == 0 ? Config.getLastLongitude(): longitude);
        intent.putExtra("latitude", latitude == 0 ? Config.getLastLatitude():latitude);
        startActivityForResult(intent, addAddress);
    }

    /**
     * Business area names are joined with commas and the trailing comma is cut off: areas "A" and
     * "B" give "A,B," and then region "A,B", while no areas give "". An empty province or city is
     * replaced by a fixed fallback name, but district and township are kept even when empty.
     */
    private void setAddAddress(String province, String city, String district, double latitude, double longitude, List<BusinessArea> businessAreas, String townShip){
        String regeo = "";
        if(businessAreas != null && businessAreas.size() > 0){
            for(BusinessArea businessArea : businessAreas){
                regeo += businessArea.getName() + ",";
            }
        }

        this.province = StringUtils.isEmpty(province) ? "海外" : province;
        this.city = StringUtils.isEmpty(city) ? "未知地区" : city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
        this.region = StringUtils.isEmpty(regeo) ? "" : regeo.substring(0, regeo.length() - 1);
        this.townShip = townShip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            switch (requestCode){
                case addHouseName:
                    houseName = data.getStringExtra("houseName");
                    item = data.getParcelableExtra("poiItem");
                    townShip = data.getStringExtra("townShip");
                    List<BusinessArea> businessAreas = data.getParcelableArrayListExtra("businessAreas");
                    // The POI fills the location only when no name came back. If a name did come
                    // back, the address label is set from the address field as it was before.
                    if(TextUtils.isEmpty(houseName) && item != null)
                    {
                        houseName = item.getTitle();
                        setAddAddress(item.getProvinceName(), item.getCityName(), item.getAdName(), item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), businessAreas, townShip);
                        // The address shown is the district name followed by the POI snippet.
                        address = item.getAdName() + item.getSnippet();
                    }

                    tv_house_name.setText(houseName);
                    tv_address.setText(address);
                    break;
                case addAddress:
                    regeocodeAddress = data.getParcelableExtra("regeocodeAddress");
                    address = data.getStringExtra("address");
                    // Without a reverse-geocode result, the location is reset to both fallback
                    // names, an empty district and township, and zero coordinates. The next search
                    // or map pick then starts from the last position in Config.
                    if(regeocodeAddress != null)
                        setAddAddress(regeocodeAddress.getProvince(),regeocodeAddress.getCity(), regeocodeAddress.getDistrict(), data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0), regeocodeAddress.getBusinessAreas(), regeocodeAddress.getTownship());
                    else setAddAddress("","", "", 0.0,0.0, null, "");
                    tv_address.setText(address);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
