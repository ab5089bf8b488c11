/*
 * Lists the locally stored houses and returns the tapped one to the caller in a "house" extra. A
 * row's edit view opens HouseEditActivity for that house, and the send button opens it empty. A
 * house added there is returned to the caller at once, while an edit only reloads the list.
 */
package brivario.project.rentalhouse.app.activity.quick.forRent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;

@ContentView(R.layout.activity_house_for_rent_select)
public class HouseForRentSelectActivity extends BaseActivity{

    @ViewInject(R.id.rv_houses) private RecyclerView rv_houses;
    private Context context;
    private BaseQuickAdapter adapter;
    private List<House> houses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        x.view().inject(this);
        initHead();
        initView();
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("选择房产");
    }

    private void initView(){
        rv_houses.setLayoutManager(new LinearLayoutManager(context));
        rv_houses.addItemDecoration(new RecycleViewDivider(context));
        adapter = new BaseQuickAdapter<House, BaseViewHolder>(R.layout.item_for_rent_house, houses) {
            @Override
            protected void convert(BaseViewHolder helper, House item) {
                helper.setText(R.id.tv_house_name, item.getHouseName());
                // House type is one-based, so it is shifted down by one to index the name table.
                // The label is shown in front of the address.
                helper.setText(R.id.tv_address, Config.getHouseTypeNames()[item.getHouseType() - 1] + "  " + item.getAddress());
                // A tap on the whole row selects the house. A tap on the edit view opens the
                // editor instead.
                helper.setOnClickListener(R.id.main, listener -> selectComplete(item));
                helper.setOnClickListener(R.id.tv_edit, listener -> actionHouse(item));
            }
        };

        rv_houses.setAdapter(adapter);
        // Lets the rows react to swipe gestures, which is how the edit view on a row is reached.
        rv_houses.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
    }

    private void loadData(){
        // Reads the houses on a worker thread. The shared list is refilled on the UI thread, which
        // the adapter reads it on.
        new Thread(() -> {
            List<House> list = HouseDao.getHouseList();
            runOnUiThread(()-> {
                houses.clear();
                houses.addAll(list);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    private void selectComplete(House house ){
        Intent intent = new Intent();
        intent.putExtras(bundle(house));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Event({R.id.ll_head_left, R.id.ll_send})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_send:
                actionHouse(null);
                break;
        }
    }

    private void actionHouse(House house){
        Intent intent= new Intent(context, HouseEditActivity.class);
        // Without a house the editor starts in add mode.
        if( house != null){
            intent.putExtras(bundle(house));
        }
        // onActivityResult does not check the request code, so any RESULT_OK reply from the editor
        // is handled there.
        startActivityForResult(intent, 0);
    }

    private Bundle bundle(House house){
        Bundle bundle = new Bundle();
        bundle.putSerializable("house", house);
        return bundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            // HouseEditActivity sets isAdd to true only after an add. A new house is returned to
            // this screen's caller immediately, while an edited one just triggers a reload so its
            // row shows the new values.
            boolean isAdd = data.getBooleanExtra("isAdd", false);
            if(isAdd){
                selectComplete((House) data.getSerializableExtra("house"));
                finish();
            }else loadData();
        }
    }
}
