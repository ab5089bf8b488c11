/*
 * Lets the user choose a region in two levels, province then city, or take the position reported
 * by an AMap location broadcast. The choice is either saved as the user's area or returned to the
 * caller. isCity selects the level: loadList reloads that level on a worker thread, and
 * selectHandler shows the result with an overseas row appended. The isUpdateInfo extra decides the
 * ending. When it is true, changeUserInfo sends province plus city to UserApi and UserDao, then
 * broadcasts and finishes; when it is false, the chosen names go back in the result Intent.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AreaAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.manager.AMapLocationManager;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 描述：选择地址页面
 */
public class LocationProvinceAcitivty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private List<Area> areas;
    private AreaAdapter adapter;
    private Context mContext;
    private ListView lv_province;
    private TextView tv_location;
    /**
     * False shows provinces and true shows the cities of provinceArea; the back button steps from
     * true to false before it closes the screen.
     */
    private boolean isCity = false;
    private Area provinceArea;
    /**
     * provinceName and cityName are set by a list tap or by the location broadcast, and
     * changeUserInfo joins them with no separator.
     */
    private String provinceName;
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_province);
        // Defaults to saving the area to the user profile when the extra is absent.
        isUpdateInfo=getIntent().getBooleanExtra("isUpdateInfo",true);
        mContext = this;
        initHead();
        initView();
        initLocation();
        loadList();
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("地区");
        ll_head_left.setOnClickListener(this);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        areas = new ArrayList<>();
        tv_location = findViewById(R.id.tv_location);
        lv_province = findViewById(R.id.lv_province);
        adapter = new AreaAdapter(this,areas, R.layout.item_location);
        lv_province.setAdapter(adapter);
        lv_province.setOnItemClickListener(LocationProvinceAcitivty.this);
        tv_location.setOnClickListener(LocationProvinceAcitivty.this);
        // The user is loaded in the background; until it is set, tapping the location text does
        // nothing.
        new Thread(() ->{
            userInfo= UserDao.getUser();
        }).start();
    }

    private void initLocation() {
        // Location results are read in AMapReceiver, from the broadcasts registered at the end of
        // onCreate.
        new AMapLocationManager().init(mContext);
    }

    private void loadList() {
        tempAreas = new ArrayList<>();
        // The old level's rows go at once, so none is taken for a row of the level being loaded.
        areas.clear();
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -1 asks for the top level; in city mode the chosen province's code is the
                // parent.
                tempAreas = HouseDao.getAllAreaByCode(isCity?provinceArea.getAreaCode():-1);
                //当城市列表中匹配到了省直辖市区域时，再进一步加载下一级的区域数据
                if(isCity && tempAreas!=null && tempAreas.get(0).getAreaName().equals("市辖区")){
                    tempAreas = HouseDao.getAllAreaByCode(tempAreas.get(0).getAreaCode());
                }
                // The message carries no data; the handler reads tempAreas, which is assigned
                // before the send.
                Message msg = selectHandler.obtainMessage(4);
                selectHandler.sendMessage(msg);
            }
        }).start();
    }
    List<Area> tempAreas;
    Handler selectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    areas.clear();
                    if(tempAreas!=null)
                        areas.addAll(tempAreas);
                    // The overseas row is appended at both levels, so it is always the last row.
                    areas.add(getForeignArea());
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private Area getForeignArea(){
        // It carries only a parent code of -1 and a name, and no area code; onItemClick tests
        // isForeign on the tapped row to tell it apart.
        Area foreignArea=new Area();
        foreignArea.setParentCode(-1);
        foreignArea.setAreaName("海外");
        return foreignArea;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                // At city level, back returns to the province list and shows the location row
                // again instead of closing.
                if(isCity){
                    isCity=false;
                    tv_location.setVisibility(View.VISIBLE);
                    loadList();
                }else {
                    finish();
                }

                break;
            case R.id.tv_location:
                if(userInfo==null)return;
                // A caller that only wants a value gets the located text as area and the city
                // alone as city, and nothing is saved.
                if(!isUpdateInfo){
                    Intent data = new Intent();
                    data.putExtra("area", tv_location.getText().toString());
                    data.putExtra("city", cityName);
                    this.setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                changeUserInfo();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!isCity){
            provinceArea=areas.get(position);
            // Tapping overseas at province level ends the choice at once, with an empty city name.
            if(areas.get(position).isForeign()){
                provinceName=areas.get(position).getAreaName();
                cityName="";
                if(isUpdateInfo){
                    changeUserInfo();
                }else {
                    Intent data = new Intent();
                    data.putExtra("city", provinceName);
                    this.setResult(RESULT_OK, data);
                    finish();
                }
            }else {
                // Any other province switches to the city level, and the location row is hidden
                // while cities are shown.
                isCity=true;
                tv_location.setVisibility(View.GONE);
                loadList();
            }
        }else {
            // At city level the province comes from the row tapped earlier; tapping the overseas
            // row here gives its name as the city.
            provinceName=provinceArea.getAreaName();
            cityName=areas.get(position).getAreaName();
            if(isUpdateInfo){
                changeUserInfo();
            }else {
                Intent data = new Intent();
                data.putExtra("city", cityName);
                this.setResult(RESULT_OK, data);
                finish();
            }


        }
    }

    private boolean isUpdateInfo;
    private UserInfo userInfo;
    /**
     * 描述：修改用户
     */
    private void changeUserInfo() {
        // The user is read again here, replacing the copy loaded in initView; only its area
        // changes, and nickname and signature are resent as stored.
        userInfo=UserDao.getUser();
        userInfo.setArea(provinceName+cityName);
        showProcessDialog("正在保存当前位置！");
        new Thread(() ->{
            AppApi.AppApiResponse result = UserApi.updateUserInfo(userInfo.getNickName(),userInfo.getSignature(),userInfo.getArea());
            if ("SUCCESS".equals(result.resultCode)) {
                // If the server accepts but the local update fails, the code becomes DbException,
                // so the handler routes it to handleError instead of the success branch.
                if (!UserDao.update(userInfo)) {
                    result.resultCode = "DbException";
                }
            }

            Message msg = handler.obtainMessage(2);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 2:
                        Tools.Toast_S(LocationProvinceAcitivty.this, "保存成功.");
                        // Other screens listening for this action can refresh the user info; the
                        // screen closes right after.
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.UserInfoUpdate");
                        finish();
                        break;
                }

            } else {
                handleError(result);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from a child activity is passed straight on to this screen's caller.
        if (resultCode == RESULT_OK) {
            this.setResult(RESULT_OK, data);
            finish();
        }
    }

    AMapReceiver aMapReceiver=null;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only if registerReceiver ran, which guards the case of the receiver never
        // being set.
        if(aMapReceiver!=null)
            super.unregisterReceiver(aMapReceiver);

    }

    private void registeReceiver() {
        aMapReceiver = new AMapReceiver();
        super.registerReceiver(aMapReceiver,
                "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess",
                "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile");
    }

    private class AMapReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess":
                    AMapLocation aMapLocation = intent.getParcelableExtra("aMapLocation");
                    // A success broadcast with no location object ends the same way as the failure
                    // broadcast: the row is disabled and shows the failure text.
                    tv_location.setEnabled(true);
                    if (aMapLocation != null) {
                        // These names overwrite any earlier list choice, and a later tap on
                        // tv_location saves or returns them.
                        provinceName = aMapLocation.getProvince();
                        cityName = aMapLocation.getCity();
                        tv_location.setText(provinceName + cityName);
                    } else {
                        tv_location.setEnabled(false);
                        tv_location.setText("定位失败");
                    }
                    break;
                case "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile":
                    tv_location.setEnabled(false);
                    tv_location.setText("定位失败");
                    break;
            }
        }
    }
}
