/*
 * Payment panel. setData subtracts the gold discount from the amount, shows the discount and the
 * amount due, and passes the amount due to the one CalcMoneyListener. getPayPath maps the checked
 * radio button to one of the PATH constants.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

/** Shows the amount to pay (less the gold discount) and lets the user choose how to pay. */
public class GoodsBuyPathView extends LinearLayout {
    /** Pay paths returned by getPayPath(). */
    public static final int PATH_WEIXIN = 0, PATH_ALIPAY = 1, PATH_OFFLINE = 2;
    private final TextView tv_discount;
    private final TextView tv_pay_money;
    private final RadioGroup rg_path;
    private final RadioButton rb_offline;
    /**
     * Must be set through addCalcMoneyListener before any setData call, because setData calls it
     * directly.
     */
    private CalcMoneyListener calcMoneyListener;

    public GoodsBuyPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_goods_buy_path, this);
        tv_discount = findViewById(R.id.tv_discount);
        tv_pay_money = findViewById(R.id.tv_pay_money);
        rg_path = findViewById(R.id.rg_path);
        rb_offline = findViewById(R.id.rb_offline);
    }

    /** The one listener told of the amount after each setData. */
    public void addCalcMoneyListener(CalcMoneyListener listener) {
        calcMoneyListener = listener;
    }

    public void setOffLine(boolean offline) {
        // Hiding the offline button does not uncheck it, so getPayPath can still return
        // PATH_OFFLINE if it was checked before.
        rb_offline.setVisibility(offline ? View.VISIBLE : View.GONE);
    }

    public void setData(double payMoney, int discount) {
        tv_discount.setText(String.format("金币抵扣：-¥%d", discount));
        // Amount 100.5 with discount 8 shows -¥8 and ¥92.50 to pay.
        double money = payMoney - discount;
        tv_pay_money.setText(String.format("实付：¥%.2f", money));
        calcMoneyListener.calcMoney(money);
    }

    public void setData(double singlePrice, int discount, int count) {
        // The line total is price times count, for example 12.5 × 3 = 37.5, before the discount is
        // taken off.
        setData(singlePrice * count, discount);
    }

    public void setDiscountVisibility(boolean visible) {
        tv_discount.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getPayPath() {
        int id = rg_path.getCheckedRadioButtonId();
        // Any other id, including -1 when nothing is checked, gives PATH_WEIXIN.
        return id == R.id.rb_alipay ? PATH_ALIPAY : id == R.id.rb_offline ? PATH_OFFLINE : PATH_WEIXIN;
    }

    public interface CalcMoneyListener {
        void calcMoney(double money);
    }
}
