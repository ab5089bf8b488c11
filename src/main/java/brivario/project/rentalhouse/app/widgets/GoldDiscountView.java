/*
 * A checkbox row that offers gold as a discount. changeGold works out how much gold can be used
 * and refreshes the label and the enabled state. The listener hears each check change.
 * getGoldDiscount returns the usable gold only while the box is checked.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

/** Offers the user's gold (1 gold = 1 yuan) as a discount; the gold usable is capped by balance, limit and amount. */
public class GoldDiscountView extends LinearLayout {
    private final CheckBox cb_gold;
    private final TextView tv_gold_des;
    /**
     * Set only by changeGold and read by getGoldDiscount, so the discount follows the latest
     * changeGold call.
     */
    private int usableGold;

    public GoldDiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_gold_discount, this);
        cb_gold = findViewById(R.id.cb_gold);
        tv_gold_des = findViewById(R.id.tv_gold_des);
        // Starts with nothing usable, so the checkbox starts disabled and unchecked until
        // changeGold is called with real figures.
        changeGold(0, 0, 0);
    }

    public void setGoldDes(String des) {
        tv_gold_des.setText(des);
    }

    public void addUseDiscountListener(UseDiscountListener listener) {
        cb_gold.setOnCheckedChangeListener((v, checked) -> listener.useDiscount(checked));
    }

    public void changeGold(double payMoney, double goldTotal, int goldLimit) {
        // The smallest of balance, limit and amount, truncated toward zero: balance 12.5, limit 10
        // and amount 8.7 give min(10, 8.7) = 8.7, cast to 8.
        usableGold = (int) Math.min(Math.min(goldTotal, goldLimit), payMoney);
        // The balance and the usable gold are shown as whole numbers, and the usable gold fills
        // both the gold and the yuan slots.
        cb_gold.setText(String.format("金币余额%d，可用%d金币抵扣%d元", (int) goldTotal, usableGold, usableGold));
        cb_gold.setEnabled(usableGold > 0);
        // If the box was checked, this unchecking fires the change listener with false.
        if (usableGold == 0) cb_gold.setChecked(false);
    }

    public int getGoldDiscount() {
        return cb_gold.isChecked() ? usableGold : 0;
    }

    public interface UseDiscountListener {
        void useDiscount(boolean useDiscount);
    }
}
