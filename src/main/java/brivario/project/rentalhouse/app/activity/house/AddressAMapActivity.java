/*
 * Lets the user pick a location on an AMap map and hands it back to the calling screen. The map
 * starts at coordinates passed in the intent. When the latitude is 0, it instead asks for coarse
 * location permission and starts the location manager, and that manager's success or failure
 * broadcast moves the camera. Each finished camera move stores the map center and starts an
 * asynchronous reverse geocode, whose callback writes a composed address into tv_address. The
 * search button or a tap on the address opens AddressSearchActivity; a chosen POI recenters the
 * map, while a not-found flag returns the typed house name at once. Confirming returns the
 * address, the coordinates and the last reverse-geocode result.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import org.xutils.common.util.LogUtil;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.manager.AMapLocationManager;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 地图定位页面
 */
public class AddressAMapActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate and used for dialogs, toasts, permission requests and
     * intents.
     */
    Context mContext;
    private MapView mMapView = null;//地图控件
    private AMap aMap;//地图控制对象
    private UiSettings mUiSettings;//地图UI控制对象

    private TextView tv_address;

    private String city;//城市名称
    /**
     * Latitude and longitude hold whatever position was set last: the intent extras, the
     * broadcast, a finished camera move or a search result. These are the values that confirm
     * returns.
     */
    private double latitude;//纬度
    private double longitude;//经度

    private GeocodeSearch geocoderSearch;//高德地理位置搜索对象
    /**
     * Last successful reverse-geocode address; it keeps its old value when a later query fails,
     * and it is null if none has succeeded.
     */
    RegeocodeAddress regeocodeAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.activity_amap_address);
        //注册广播接收者
        registeReceiver();
        //获取传递来的参数
        city=getIntent().getStringExtra("city");
        // Missing extras default to 0, and initView treats a latitude of 0 as "no position given".
        latitude=getIntent().getDoubleExtra("latitude",0);
        longitude=getIntent().getDoubleExtra("longitude",0);
        //初始化地图
        mMapView = findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before initView calls getMap on
        // it.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写

        initHead();//初始化头部
        initView();//初始化页面
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("详细地址");
        ll_head_left.setOnClickListener(view -> finish());

        // setCompoundDrawables draws nothing unless bounds are set, so the bounds are taken from
        // the drawable's minimum size.
        Drawable drawable = CommonUtils.getDrawable(R.drawable.icon_index_search);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_head_right.setCompoundDrawables(drawable, null, null, null);
        btn_head_right.setText("");
        btn_head_right.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, AddressSearchActivity.class);
            intent.putExtra("city", city);
            intent.putExtra("longitude", longitude);
            intent.putExtra("latitude", latitude);
            //搜索类型设置为搜索地址
            intent.putExtra("searchType", "ADDRESS");
            // Request code 0 is shared with the tv_address tap, and onActivityResult does not tell
            // the two apart.
            startActivityForResult(intent, 0);
        });
    }

    /**
     * 初始化页面
     */
    private void initView() {
        tv_address = findViewById(R.id.tv_address);

        // The map and its UI settings are fetched only once, so a repeated call reuses the
        // existing controller.
        if (aMap == null) {
            aMap = mMapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }
        // For example, opening with latitude 0 skips centering; the position then arrives later
        // through AMapReceiver.
        if (latitude != 0) {
            changeCamera();
        } else {
            requestPermission();
        }
        // From here on, every finished camera move drives a reverse-geocode query through this
        // listener.
        aMap.setOnCameraChangeListener(onCameraChangeListener);

        //初始化高德地理位置搜索
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
        setUiSettings();
    }

    /**
     * 申请权限
     */
    private void requestPermission() {
        /***
         * 申请权限
         * （未申请过，申请成功执行回调，被禁止执行错误方法。已经申请成功执行回调
         */
        if (!XXPermissions.isGranted(mContext, Permission.ACCESS_COARSE_LOCATION)) {
            // Only a dialog result of 0 goes on to the system permission request; any other result
            // leaves the map with no located position.
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房东利器需要使用地理位置快速设置房产位置信息", result -> {
                if ((Integer) result == 0) {
                    XXPermissions.with(mContext).permission(Permission.ACCESS_COARSE_LOCATION).request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // A partial grant does nothing, so location is started only when every
                            // requested permission is granted.
                            if (all) {
                                new AMapLocationManager().init(mContext);
                            }
                        }
                    });
                }
            });
        } else {
            // Permission is already held, so location starts directly; its outcome comes back as a
            // broadcast to AMapReceiver.
            new AMapLocationManager().init(mContext);
        }
    }

    /**
     * 设置地图属性
     */
    private void setUiSettings() {
        mUiSettings.setZoomControlsEnabled(false); //关闭默认的缩放按钮
    }

    /**
     * 地理位置搜索 根据经纬度搜索结构化地址描述
     * 返回的结果是逆地理编码搜索的结果
     */
    private void reGeocoder(LatLonPoint latLonPoint) {
        // Searches within 200 meters of the point in the AMap coordinate system. The answer
        // arrives later in onRegeocodeSearched, not as a return value.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 地图视角变化监听器
     */
    AMap.OnCameraChangeListener onCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // The hint shows only while tv_address has no text, as feedback during dragging.
            tv_address.setHint("正在获取地址");
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            LogUtil.e(cameraPosition.target.latitude + "\n" + cameraPosition.target.longitude);
            // The returned coordinates follow the camera center, not the marker placed by
            // changeCamera.
            latitude = cameraPosition.target.latitude;
            longitude = cameraPosition.target.longitude;
            reGeocoder(new LatLonPoint(latitude, longitude));
        }
    };

    // 地址监听
    GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

        // 逆地理编码回调
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // 解析result获取地址描述信息
            if (rCode == 1000) {
                // Only rCode 1000 is processed; any other code leaves both tv_address and
                // regeocodeAddress unchanged.
                regeocodeAddress = result.getRegeocodeAddress();
                if (result == null || regeocodeAddress == null || regeocodeAddress.getFormatAddress() == null) {
                    Tools.Toast_S(mContext, "对不起，没有搜索到相关数据！");
                } else {
                    // Joins district, township, street and number with no separators; for example
                    // "A区", "B街道", "C路" and "5号" give "A区B街道C路5号".
                    String address=regeocodeAddress.getDistrict()+regeocodeAddress.getTownship()+regeocodeAddress.getStreetNumber().getStreet()+regeocodeAddress.getStreetNumber().getNumber();
                    tv_address.setText(address);
                    // An empty composed address leaves tv_address empty, which also blocks the
                    // confirm button.
                    if(StringUtils.isEmpty(address)){
                        Tools.Toast_S(mContext, "对不起，没有搜索到相关数据！");
                    }
                }
            }
        }

        // 地理编码回调
        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {

        }
    };


    @Override
    public void onBaseClick(View view) {
        super.onBaseClick(view);
        switch (view.getId()){
            case R.id.tv_sure:
                // Confirm does nothing while no address text is shown.
                if(!StringUtils.isEmpty(tv_address.getText())) {
                    Intent intent = new Intent();
                    // This can be an address from an earlier query if the latest reverse geocode
                    // failed or showed nothing.
                    intent.putExtra("regeocodeAddress", regeocodeAddress);
                    intent.putExtra("address",tv_address.getText().toString());
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.tv_address:
                // Unlike the header search button, this launch passes no city extra.
                Intent intent = new Intent(mContext, AddressSearchActivity.class);
                intent.putExtra("longitude", longitude);
                intent.putExtra("latitude", latitude);
                //搜索类型设置为搜索地址
                intent.putExtra("searchType", "ADDRESS");
                startActivityForResult(intent, 0);
                break;
        }
    }

    /**
     * 移动镜头
     */
    private void changeCamera() {
        LatLng center = new LatLng(latitude, longitude);
        // Zoom 18 with tilt and bearing of 0.
        CameraUpdate updateLocal = CameraUpdateFactory.newCameraPosition(new CameraPosition(center, 18, 0, 0));
        aMap.moveCamera(updateLocal);
        //清除地图上的图层
        aMap.clear();
        //根据地图 当前坐标中心点 添加一个标记 图标使用高德默认样式
        MarkerOptions markerOptions = new MarkerOptions().position(center).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        //地图添加下标
        aMap.addMarker(markerOptions);
    }


    /**重写位置变化相关监听*/
    private AMapReceiver aMapReceiver=null;
    /**
     * Receives the result of the location manager started in requestPermission and recenters the
     * map on it.
     */
    private class AMapReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Action strings must match those passed to registerReceiver in registeReceiver.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess":
                    AMapLocation mAmapLocation = intent.getParcelableExtra("aMapLocation");
                    // The located city replaces the one from the intent and is later passed to the
                    // header search.
                    city = mAmapLocation.getCity();
                    latitude = mAmapLocation.getLatitude();
                    longitude = mAmapLocation.getLongitude();
                    break;
                // On failure a fixed city and fixed coordinates are used so the map still has a
                // center.
                case "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile":
                    //定位错误用默认值
                    city = "北京";
                    latitude = 39.904030;
                    longitude = 116.380000;
                    break;
            }
            // Runs after either branch, so success and failure both recenter and re-mark the map.
            changeCamera();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed after the base activity so its native resources are released.
        mMapView.onDestroy();
        //解注册
        if(aMapReceiver!=null) {
            // Unregisters the receiver created in registeReceiver.
            super.unregisterReceiver(aMapReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView keep its own state across recreation, matching the saved state given to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);// 此方法必须重写
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so results from both search launches go through here.
        if(resultCode==RESULT_OK){
            //当为true时表示 没有找到所查询的地址信息 所以使用自定义地址
            if(data.getBooleanExtra("isNotFindAddress",false)){
                // The not-found path returns only the house name as the address, with no
                // coordinates or regeocodeAddress.
                Intent intent=new Intent();
                intent.putExtra("address",data.getStringExtra("houseName"));
                setResult(RESULT_OK,intent);
                finish();
                return;
            }
            // A chosen POI updates the stored coordinates and recenters and re-marks the map on
            // it.
            PoiItem poiItem = data.getParcelableExtra("poiItem");
            latitude = poiItem.getLatLonPoint().getLatitude();
            longitude = poiItem.getLatLonPoint().getLongitude();
            changeCamera();
        }
    }

    /**
     * Called in onCreate before location can start, so no location broadcast is sent before the
     * receiver exists.
     */
    private void registeReceiver() {
        aMapReceiver=new AMapReceiver();
        //必须和发送者加入相同的广播接收者
        super.registerReceiver(aMapReceiver,"brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess","brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile");
    }

}
