/*
 * Shows the bill settings screen and writes each change straight to Config: the bill send type,
 * the vibrate switch, and summaries of the hidden price and quantity fee names. The send type is
 * kept as an index into the bill_send_type string array, where index 1 maps to Config's true. The
 * two hide rows open BillHideFeesActivity, and when it returns with success they redraw their
 * summary from Config.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.supertextview.SuperTextView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.DialogUtils;

@ContentView(R.layout.activity_bill_set)
public class BillSetActivity extends BaseActivity{
    private Context mContext=this;
    @ViewInject(R.id.stv_change_send_type)
    SuperTextView stv_change_send_type;
    @ViewInject(R.id.stv_vibrate)
    SuperTextView stv_vibrate;
    @ViewInject(R.id.stv_hide_price)
    SuperTextView stv_hide_price;
    @ViewInject(R.id.stv_hide_num)
    SuperTextView stv_hide_num;

    private int billSendType;
    private boolean isVibrate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Index 1 when text sending is on, otherwise 0; it indexes billSendTypes, so that array
        // needs at least two entries.
        billSendType=Config.getBillTxtSend()?1:0;
        isVibrate=Config.getBillIsVibrate();
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText("账单设置");
    }

    private void initView(){
        billSendTypes = getResources().getStringArray(R.array.bill_send_type);

        stv_change_send_type.setRightString(billSendTypes[billSendType]);
        stv_vibrate.setSwitchIsChecked(isVibrate);
        setHideMeters(stv_hide_price,Config.getHidePrices());
        setHideMeters(stv_hide_num,Config.getHideNum());
    }

    private void setHideMeters(SuperTextView superTextView,List<String> list){
        // Names are joined with 、 and cut to their first 10 characters plus ... when longer. For
        // example, three 4-character names join to 4+1+4+1+4 = 14 characters and show as the first
        // 10 followed by .... An empty list shows an empty string.
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<list.size();i++){
            sb.append(list.get(i));
            if(i<list.size()-1)sb.append("、");
        }
        String s=sb.toString();
        if(s.length()>10){
            s=s.substring(0,10)+"...";
        }
        superTextView.setRightString(s);
    }
    /**
     * Filled in initView and read again by the send-type dialog callback to label the picked
     * entry.
     */
    String[] billSendTypes=null;
    @Event({R.id.ll_head_left,R.id.stv_change_send_type,R.id.stv_vibrate,R.id.stv_hide_price,R.id.stv_hide_num})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.stv_change_send_type:
                DialogUtils.showItemSelect(mContext, R.string.text_bill_type_hint, billSendTypes, (Object obj) -> {
                    // The dialog hands back the picked index; it is saved to Config before the
                    // label is redrawn from the same index.
                    billSendType = (int)obj;
                    Config.setBillTxtSend(billSendType==1);
                    stv_change_send_type.setRightString(billSendTypes[billSendType]);
                });
                break;
            case R.id.stv_vibrate:
                // The switch view is set from isVibrate after each tap, so the view and Config
                // stay in step.
                isVibrate=!isVibrate;
                Config.setBillIsVibrate(isVibrate);
                stv_vibrate.setSwitchIsChecked(isVibrate);
                break;
            case R.id.stv_hide_price:
            case R.id.stv_hide_num:
                // Both hide rows share one path, told apart only by which view was tapped.
                actionHide(view.getId()==R.id.stv_hide_price);
                break;

        }
    }

    private void actionHide(boolean isPrice){
        Bundle bundle=new Bundle();
        bundle.putBoolean("isPrice",isPrice);
        startActivityForResult(BillHideFeesActivity.class, bundle, 0, new ActivityResultCallback() {
            //隐藏费用修改成功返回后刷新显示
            @Override
            public void onSuccess(Intent data) {
                // isPrice is captured from actionHide, so only the row that was edited is redrawn;
                // cancelling leaves both rows unchanged.
                if(isPrice){
                    setHideMeters(stv_hide_price,Config.getHidePrices());
                }else {
                    setHideMeters(stv_hide_num,Config.getHideNum());
                }

            }
            @Override
            public void onCancel() {

            }
        });
    }
}
