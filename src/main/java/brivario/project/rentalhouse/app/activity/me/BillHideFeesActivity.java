/*
 * Lets the user pick which fees are marked hidden, for either the price list or the quantity list
 * depending on the isPrice extra, and saves the choice. loadList builds the candidate rows on a
 * worker thread from type-1 fee templates plus any meter fee name from BillFeeDao not already
 * among them. It then posts message 4 to handler, which sorts the rows into fees and ticks each
 * one whose name is in the stored set from Config. Tapping a row toggles FeeTemplate.checked in
 * place. The confirm button sends the ticked names through BillApi.updHideMeter off the main
 * thread, and message 2 writes them to Config as JSON, returns RESULT_OK and closes.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.FeeUtils;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;

@ContentView(R.layout.activity_bill_hise_fees)
public class BillHideFeesActivity extends BaseActivity{
    private Context mContext = this;
    @ViewInject(R.id.rv_fees)
    RecyclerView rv_fees;
    /**
     * True selects the price list and false the quantity list; it picks the Config getter and
     * setter pair and the flag passed to BillApi.updHideMeter, and it defaults to true when the
     * extra is absent.
     */
    private boolean isPrice;
    BaseQuickAdapter mAdapter;
    /**
     * billFeeNames holds meter fee names from BillFeeDao, and feeTempNames holds the type-1
     * template names used to skip duplicates.
     */
    private List<String> billFeeNames= new ArrayList<>();
    private List<String> feeTempNames= new ArrayList<>();
    /**
     * Backing list of mAdapter; its contents are replaced only on the main thread, in handler case
     * 4.
     */
    private List<FeeTemplate> fees = new ArrayList<>();
    /**
     * Built on the worker thread and copied into fees on the main thread; it stays null until the
     * load thread runs.
     */
    private ArrayList<FeeTemplate> tempList;
    /**
     * Holds the stored names during loading, then is replaced in updHideMeter by the ticked names,
     * so handler case 2 saves exactly what was sent.
     */
    List<String> feeNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        isPrice=getIntent().getBooleanExtra("isPrice",true);
        initHead();
        initView();
        loadList();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("选择生效费用");
        btn_head_right.setText(R.string.text_app_sure);
    }

    private void initView() {
        // The checkbox state mirrors item.checked, so the rebind after notifyItemChanged shows the
        // toggle.
        mAdapter = new BaseQuickAdapter<FeeTemplate, BaseViewHolder>(R.layout.item_single_check,fees) {
            @Override
            protected void convert(BaseViewHolder helper, FeeTemplate item) {
                helper.setText(R.id.cb_check,item.getFeeTempName());
                helper.setChecked(R.id.cb_check,item.checked);
            }
        };
        rv_fees.setLayoutManager(new LinearLayoutManager(mContext));
        rv_fees.addItemDecoration(new RecycleViewDivider(mContext));
        rv_fees.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {

            // Only the shared FeeTemplate object changes here; nothing is saved until the confirm
            // button is pressed.
            fees.get(position).checked = !fees.get(position).checked;
            adapter.notifyItemChanged(position);

        });
    }

    private void loadList(){
        new Thread(() -> {
            // Read before the message is posted, so feeNames is set by the time case 4 matches
            // against it.
            feeNames = isPrice ? Config.getHidePrices() : Config.getHideNum();
            List<FeeTemplate> allFeeTemplate = FeeTemplateDao.getFeeTemplateByHouseOrSys(null);
            tempList = new ArrayList<>();
            billFeeNames= BillFeeDao.getAllMeterFees();
            for(FeeTemplate feeTemplate:allFeeTemplate){
                // Only type-1 templates are offered. For example, templates A (type 1) and B (type
                // 2) with meter fees A and C give rows A and a new C.
                if(feeTemplate.getFeeTempType()==1){
                    feeTempNames.add(feeTemplate.getFeeTempName());
                    tempList.add(feeTemplate);
                }
            }
            for(String name:billFeeNames)
                if(!feeTempNames.contains(name)){
                    // A bare template carrying only a name stands for a meter fee that has no
                    // type-1 template.
                    FeeTemplate feeTemplate=new FeeTemplate();
                    feeTemplate.setFeeTempName(name);
                    tempList.add(feeTemplate);
                }

            // A fixed SUCCESS response lets the load share the handler's success branch with the
            // save path.
            Message msg = handler.obtainMessage(4);
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);

        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed for both the load message and the save message.
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 4:
                        fees.clear();
                        if(tempList!=null && tempList.size()>0){
                            FeeUtils.feeListSort(tempList);
                            fees.addAll(tempList);
                        }
                        for (FeeTemplate feeTemplate : fees){
                            // Matching is by name. A stored name with no row is not shown, and it
                            // is dropped by the next save because updHideMeter collects names only
                            // from fees.
                            if(feeNames.contains(feeTemplate.getFeeTempName())){
                                feeTemplate.checked=true;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // Config is written only after the server call returns SUCCESS; any other
                        // result goes to handleError and the stored names stay as they were.
                        if(isPrice){
                            Config.setHidePrices(new Gson().toJson(feeNames));
                        }else {
                            Config.setHideNum(new Gson().toJson(feeNames));
                        }

                        Tools.Toast_S("修改成功");
                        setResult(RESULT_OK);
                        finish();
                        break;
                }

            } else {
                handleError(result);
            }
        }
    };

    @Event({R.id.btn_head_right, R.id.ll_head_left})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                updHideMeter();
                break;

        }
    }

    private void updHideMeter(){
        // A fresh list replaces the loaded names; if nothing is ticked, an empty list is sent.
        feeNames=new ArrayList<>();
        for(FeeTemplate feeTemplate:fees){
            if(feeTemplate.checked)
                feeNames.add(feeTemplate.getFeeTempName());
        }
        new Thread(() -> {
            // The network call runs off the main thread, and its response is routed through
            // message 2 to the save branch or to handleError.
            AppApi.AppApiResponse result = BillApi.updHideMeter(feeNames,isPrice);
            Message msg = handler.obtainMessage(2);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }
}
