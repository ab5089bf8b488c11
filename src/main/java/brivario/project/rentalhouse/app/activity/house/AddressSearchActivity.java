/*
 * Lets the user choose a place from AMap POI search results and hands it back to the calling
 * activity. onCreate reads the search type, city and coordinates from the intent, registers a
 * receiver for location broadcasts and builds the list. When neither a longitude nor a city was
 * passed in, it asks for coarse location first; otherwise it searches at once. Each text change,
 * city pick or location broadcast runs doPoiSearch again, and its results replace the list only
 * when they answer the latest query. Tapping a row reverse-geocodes that point; on success the
 * row, its business areas and its township go back with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.me.LocationProvinceAcitivty;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.manager.AMapLocationManager;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.SearchView;

public class AddressSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    /**
     * These are the expected values of the "searchType" extra. HOUSE shows a title plus a
     * district-and-snippet line and searches a single category; any other value shows one line and
     * searches four categories.
     */
    public static final String ADDRESS = "ADDRESS";
    public static final String HOUSE = "HOUSE";
    Context mContext;
    private BaseQuickAdapter adapter;
    private LinearLayout ll_add;
    /**
     * Holds the row last tapped. The reverse-geocode callback reads it to build the result, so it
     * must be set before reGeocoder runs.
     */
    private PoiItem item;
    private SearchView sh_search;
    private TextView tv_content;
    private TextView tv_title;
    private TextView tv_city;
    private TextView tv_add;
    private RecyclerView rv_sites;
    /**
     * Backs the adapter and is cleared and refilled in place, so the adapter always sees the same
     * list object.
     */
    private List<PoiItem> poiItems;
    /**
     * Zero means no position is known: doPoiSearch bounds the search only when latitude is
     * non-zero, and initView treats a zero longitude with no city as the cue to locate.
     */
    private double longitude;
    private double latitude;
    private String city;
    private String searchType;
    private String keyWord = "";
    /**
     * Holds the most recent query. onPoiSearched compares each response against it to drop
     * responses from older searches.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private String searchTypeStr;
    private GeocodeSearch geocoderSearch;
    RegeocodeAddress regeocodeAddress;
    private boolean isNotFindAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_search);
        // searchType must be non-null, because initView and the adapter call equals on it.
        searchType = getIntent().getStringExtra("searchType");
        mContext = this;
        city = getIntent().getStringExtra("city");
        longitude = getIntent().getDoubleExtra("longitude", 0);
        latitude = getIntent().getDoubleExtra("latitude", 0);
        // Registered before initView, which may start locating; the success and failure broadcasts
        // that follow are handled by Receiver.
        registeReceiver();
        initView();
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_city = findViewById(R.id.tv_city);
        tv_add = findViewById(R.id.tv_add);
        sh_search = findViewById(R.id.sh_search);
        tv_content = findViewById(R.id.tv_content);
        rv_sites = findViewById(R.id.rv_sites);
        // Only ADDRESS changes the title; any other type keeps the layout's own text.
        if (searchType.equals(ADDRESS)) {
            tv_title.setText("选择详细地址");
        }
        if (!StringUtils.isEmpty(city)) {
            tv_city.setText(city);
        }
        rv_sites.setLayoutManager(new LinearLayoutManager(mContext));
        poiItems = new ArrayList<>();
        adapter = new BaseQuickAdapter(R.layout.item_site, poiItems) {

            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object o) {
                PoiItem site = (PoiItem) o;
                if (searchType.equals(HOUSE)) {
                    baseViewHolder.setText(R.id.tv_site_name, site.getTitle());
                    // The district name and snippet are joined with no separator.
                    baseViewHolder.setText(R.id.tv_site_num, site.getAdName() + site.getSnippet());
                } else {
                    baseViewHolder.setText(R.id.tv_site_name, site.getAdName() + site.getSnippet());
                }
                // The second line is shown only for HOUSE. Other types fold the address into the
                // name line.
                baseViewHolder.setVisible(R.id.tv_site_num, searchType.equals(HOUSE));
            }
        };
        // Must run after the adapter is created, because initFooter attaches its view through
        // adapter.setFooterView.
        initFooter();
        rv_sites.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, i) -> {
            item = poiItems.get(i);
            reGeocoder(poiItems.get(i).getLatLonPoint());
        });
        sh_search.setHint("请输入" + (searchType.equals(HOUSE) ? "小区或公寓名" : "街道名称"));
        // Every change starts a new search with no delay, so responses can arrive out of order;
        // onPoiSearched sorts this out by checking the query.
        sh_search.addTextChangedListener(s -> doPoiSearch());
        // Categories are joined with '|' so a single query covers several types.
        searchTypeStr = searchType.equals(HOUSE) ? "商务住宅" : "餐饮服务|商务住宅|生活服务|住宿服务";
        //没有传入位置信息时先进行定位
        if (longitude == 0 && TextUtils.isEmpty(city)) {
            requestPermission();
        } else {
            doPoiSearch();
        }
    }

    private void requestPermission() {
        // With permission already granted, locating starts directly; without it, the user is asked
        // first through a dialog.
        if (XXPermissions.isGranted(mContext, Permission.ACCESS_COARSE_LOCATION)) {
            new AMapLocationManager().init(mContext);
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房东利器需要使用地理位置快速设置房产位置信息",
                    msg -> {
                        // Only a callback value of 0 goes on to the system permission request. Any
                        // other value leaves the list empty until the user types or picks a city.
                        if ((int) msg == 0) {
                            XXPermissions.with(mContext).permission(Permission.ACCESS_COARSE_LOCATION).request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean allGranted) {
                                    // If the permission is refused, nothing starts, and the screen
                                    // waits for typing or a city pick.
                                    if (allGranted) {
                                        new AMapLocationManager().init(mContext);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    private void initFooter() {
        View rootView = LayoutInflater.from(this).inflate(
                R.layout.view_amap_search_footer, null);
        tv_content = rootView.findViewById(R.id.tv_content);
        ll_add = rootView.findViewById(R.id.ll_add);
        tv_content.setText(searchType.equals(HOUSE) ? "找不到房产?" : "找不到详细地址?");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adds a 10 dp bottom margin, converted to pixels for the current screen density.
        lp.setMargins(0, 0, 0, Tools.dip2px(mContext, 10));
        rootView.setLayoutParams(lp);
        adapter.setFooterView(rootView);
    }

    private void doPoiSearch() {
        keyWord = sh_search.getText();
        // A new Query and PoiSearch are made on every call. Replacing the query field is what
        // makes any older response count as stale.
        query = new PoiSearch.Query(keyWord, searchTypeStr, city);
        poiSearch = new PoiSearch(mContext, query);
        // A 5000 m radius is applied only when a position is known and the keyword is empty. For
        // example, an empty box after a successful location lists places within 5 km, while typed
        // text searches the whole city.
        if (latitude != 0 && (keyWord.equals(""))) {
            poiSearch.setBound(new PoiSearch.SearchBound(
                    new LatLonPoint(latitude, longitude), 5000));
        }

        poiSearch.searchPOIAsyn();
        poiSearch.setOnPoiSearchListener(this);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            case R.id.tv_search_cancel:
                finish();
                break;
            case R.id.tv_add:
                Intent intent = new Intent();
                intent.putExtra("houseName", sh_search.getText());
                intent.putExtra("isNotFindAddress", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_city:
                //跳转到省份列表进行选择
                Intent cityIntent = new Intent(mContext,
                        LocationProvinceAcitivty.class);
                cityIntent.putExtra("isUpdateInfo", false);
                startActivityForResult(cityIntent, 0);
                break;
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // 1000 is handled as success and 1802 as a network error; any other code is shown in the
        // toast.
        if (i == 1000) {
            // Every keystroke builds a new query, so a result is shown only if it belongs to the
            // latest one. A result from an older query leaves the list as it is.
            if (poiResult != null && poiResult.getQuery() != null && poiResult.getQuery().equals(query)) {
                //poiResult是否为空并且是否为我们搜索的结果
                poiItems.clear();
                poiItems.addAll(poiResult.getPois());
            }
            // Runs for stale responses too. Since the list was not touched, the rows stay the
            // same.
            adapter.notifyDataSetChanged();
        } else if (i == 1802) {
            Tools.Toast_S(mContext, "网络错误");
        } else {
            Tools.Toast_S(mContext, "未知错误" + i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and its data is expected to carry "city".
        if (resultCode == RESULT_OK) {
            city = data.getStringExtra("city");
            isNotFindAddress = data.getBooleanExtra("isNotFindAddress", false);
            tv_city.setText(city);
            // Clearing the coordinates stops the next search from being bounded to the old area,
            // so it runs by the new city name.
            latitude = 0;
            longitude = 0;
            doPoiSearch();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Each tap makes a new GeocodeSearch. Its answer reaches onGeocodeSearchListener, which either
     * finishes with the result or shows a toast.
     */
    private void reGeocoder(LatLonPoint latLonPoint) {
        //逆向地理编码
        //构造 GeocodeSearch 对象，并设置监听。
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
        //通过GeocodeSearch.getFromLocationAsyn(RegeocodeQuery regeocodeQuery)
        //方法发起逆地理编码请求。
        //RegeocodeQuery第一参数表示一个Latlng经纬度，
        //第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }


    //对地理编码的编码结果监听
    GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener =
            new GeocodeSearch.OnGeocodeSearchListener() {
                //地理编码查询回调函数
                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode) {

                }

                //逆地理编码查询回调函数
                //可以通过RegeocodeResult对象，调用getRegeocodeAddress().getFormatAddress()
                //得到结构化的地址，包含省份信息，城区信息，城镇信息，乡村信息，街道信息，门牌号码
                //信息，小区信息，建筑物名称信息，兴趣点信息，以及交叉路口信息。
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    if (rCode == 1000) {
                        //解析result获取地址描述信息
                        regeocodeAddress = result.getRegeocodeAddress();
                        if (result == null || regeocodeAddress == null || regeocodeAddress.getFormatAddress() == null) {
                            Tools.Toast_S(mContext, "对不起，没有搜索到相关数据！");
                        } else {
                            //获取成功
                            Intent intent = new Intent();
                            final Bundle bundle = new Bundle();
                            // The caller reads the extras "poiItem", "businessAreas" and
                            // "townShip". The tapped row supplies the first, and the
                            // reverse-geocoded address supplies the other two.
                            bundle.putParcelable("poiItem", item);
                            intent.putParcelableArrayListExtra("businessAreas", (ArrayList<? extends Parcelable>) regeocodeAddress.getBusinessAreas());
                            bundle.putString("townShip", regeocodeAddress.getTownship());
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            // The saved city and coordinates come from the tapped row, not from
                            // the geocoded address.
                            Config.setLastCity(item.getCityName());
                            Config.setLastLongitude(item.getLatLonPoint().getLongitude());
                            Config.setLastLatitude(item.getLatLonPoint().getLatitude());
                            finish();
                        }
                    } else {
                        // For any non-success code, the raw code itself is shown as the toast.
                        Tools.Toast_S(mContext, rCode);
                    }
                }
            };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created in onCreate, so by this point it is normally set and gets
        // unregistered here.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    /**
     * 注册广播
     */
    private void registeReceiver() {
        // Uses BaseActivity's registerReceiver with two action strings: one for a successful
        // location and one for a failed one.
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess",
                "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile");
    }

    Receiver receiver = null;

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess":
                    //若成功
                    AMapLocation mapLocation = intent.getParcelableExtra("aMapLocation");
                    // Stores the located position and city, then searches. With an empty keyword,
                    // that search is limited to 5 km around this point.
                    latitude = mapLocation.getLatitude();
                    longitude = mapLocation.getLongitude();
                    city = mapLocation.getCity();
                    tv_city.setText(city);
                    doPoiSearch();
                    break;
                case "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile":
                    //若失败
                    latitude = 39.90403;
                    longitude = 116.38;
                    doPoiSearch();
                    break;
                default:
            }
        }
    }
}
