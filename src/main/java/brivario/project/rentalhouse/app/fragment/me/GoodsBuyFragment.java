/*
 * Shows the payment-method picker, gold discount and invoice entry for a purchase, and reports the
 * computed amount to the host. onCreateView reads the price inputs from the fragment arguments.
 * onActivityCreated then binds the views, pushes those inputs into the pay-path view, and fetches
 * the user's gold balance on a worker thread whose response goes to the main-thread handler. Each
 * discount toggle and each changePrice call recomputes the amount through the pay-path view, whose
 * money callback feeds calcMoneyListener and toggles the invoice row.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.supertextview.SuperTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.InvoiceActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.GoldDiscountView;
import brivario.project.rentalhouse.app.widgets.GoodsBuyPathView;

@ContentView(R.layout.fragment_goods_buy)
public class GoodsBuyFragment extends BaseFragment {
    @ViewInject(R.id.view_gold_discount)
    GoldDiscountView view_gold_discount;
    @ViewInject(R.id.view_buy_path)
    GoodsBuyPathView view_buy_path;
    @ViewInject(R.id.stv_invoice)
    SuperTextView stv_invoice;
    /**
     * Set in onAttach and used as the origin of the invoice intent.
     */
    Context context;
    private double payMoney;
    private int buyCount;
    private double singlePrice;
    private int goldLimit;
    private double goldTotal;
    private int goldDiscount;
    private boolean offline;
    CalcMoneyListener calcMoneyListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Arguments must have been set, or getArguments() is null here. Missing numeric keys read
        // as 0, so a missing buyCount selects the unit-price branch rather than the total-price
        // one. A missing offline flag falls back to true.
        payMoney = getArguments().getDouble("payMoney");
        goldLimit = getArguments().getInt("goldLimit");
        buyCount = getArguments().getInt("buyCount");
        singlePrice = getArguments().getDouble("singlePrice");
        offline = getArguments().getBoolean("offline",true);
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views are bound before showCalcMoney reads the discount, and the gold
        // request comes last so the handler only touches views that are already set up.
        initView();
        showCalcMoney();
        loadGoldInfo();
    }

    private void initView() {
        view_gold_discount.setGoldDes(getString(R.string.text_gold_rule));
        // Each toggle reruns the whole calculation so the pay-path total follows the newly chosen
        // discount.
        view_gold_discount.addUseDiscountListener(useDiscount -> {
            showCalcMoney();
        });
    }

    private void loadGoldInfo() {
        // The network call runs off the main thread, and its response travels back in a message so
        // view updates happen on the handler's thread.
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getGoldInfo();
            Message msg = handler.obtainMessage(4);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; it ignores msg.what and
     * treats every message as a gold-info response.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // On success the balance is stored and the discount view is recalculated against the
            // current payMoney and goldLimit. A success without gold info changes nothing, and any
            // other result code goes to the shared error handler.
            if ("SUCCESS".equals(response.resultCode)) {
                GetGoldInfo getGoldInfo = GetGoldInfo.objectFromData(response.content.toString());
                GoldInfo info = getGoldInfo.getGoldInfo();
                if (info != null) {
                    goldTotal = info.getGold();
                    view_gold_discount.changeGold(payMoney, goldTotal, goldLimit);
                }
            } else {
                handleError(response);
            }
        }
    };

    private void showCalcMoney() {
        // The discount is read before setData so the pay path uses whatever the discount view
        // currently has selected.
        goldDiscount = view_gold_discount.getGoldDiscount();
        view_buy_path.addCalcMoneyListener(money -> {
            if (calcMoneyListener != null) {
                calcMoneyListener.calcMoney(money);
            }
            // The invoice row is hidden whenever the computed amount is exactly 0.
            stv_invoice.setVisibility(money != 0 ? View.VISIBLE : View.GONE);
        });
        view_buy_path.setOffLine(offline);
        // A buyCount of -1 means payMoney is already the total; otherwise the view gets the unit
        // price and the count, e.g. 25.0 and 3.
        if (buyCount == -1) {
            view_buy_path.setData(payMoney, goldDiscount);
        } else {
            view_buy_path.setData(singlePrice, goldDiscount, buyCount);
        }
        // A goldLimit of 0 hides both the discount widget and the discount line in the pay path.
        view_gold_discount.setVisibility(goldLimit != 0 ? View.VISIBLE : View.GONE);
        view_buy_path.setDiscountVisibility(goldLimit != 0);
    }

    @Event(R.id.stv_invoice)
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.stv_invoice:
                actionInvoice();
                break;
        }
    }

    private void actionInvoice() {
        Intent intent = new Intent(context, InvoiceActivity.class);
        Bundle bundle = new Bundle();
        // Passes the current invoice details and the amount to the invoice screen; its reply comes
        // back in onActivityResult under request code 0.
        bundle.putSerializable("invoiceInfo",invoiceInfo);
        intent.putExtra("payMoney",payMoney);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    public int getPayPath() {
        return view_buy_path.getPayPath();
    }

    /**
     * Starts as an empty object and is replaced by whatever the invoice screen returns.
     */
    InvoiceInfo invoiceInfo = new InvoiceInfo();

    public InvoiceInfo getInvoiceInfo() {
        // Callers get a non-null object, an empty one if the field has been cleared.
        return invoiceInfo == null ? new InvoiceInfo() : invoiceInfo;
    }

    public int getGold() {
        // Gold is spent all or nothing: the whole balance, truncated, when a discount applies,
        // else 0. A balance of 12.7 with a discount reports 12.
        return goldDiscount != 0 ? (int) goldTotal : 0;
    }

    /**
     * Called by the host when price or quantity changes. The discount is recomputed first because
     * it depends on the new payMoney, then handed to the pay-path view; singlePrice is not updated
     * here.
     */
    public void changePrice(double payMoney, int buyCount) {
        this.payMoney = payMoney;
        this.buyCount = buyCount;
        view_gold_discount.changeGold(payMoney, goldTotal, goldLimit);
        goldDiscount = view_gold_discount.getGoldDiscount();
        if (buyCount == -1) {
            view_buy_path.setData(payMoney, goldDiscount);
        } else {
            view_buy_path.setData(singlePrice, goldDiscount, buyCount);
        }
    }
    
    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    public void addCalcMoneyListener(CalcMoneyListener calcMoneyListener) {
        this.calcMoneyListener = calcMoneyListener;
    }

    public interface CalcMoneyListener {
        void calcMoney(double money);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches actionInvoice. An invoice value of 0 means no invoice and shows
        // empty hint-coloured text; any other value shows the electronic-invoice label.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            invoiceInfo = (InvoiceInfo) data.getSerializableExtra("invoiceInfo");
            if (invoiceInfo.getInvoice() == 0) {
                stv_invoice.setRightString("");
                stv_invoice.setRightTextColor(CommonUtils.getColor(R.color.text_input_hint_color));
            }
            else {
                stv_invoice.setRightString("电子发票");
                stv_invoice.setRightTextColor(CommonUtils.getColor(R.color.text_item_color));
            }
        }
    }
}
