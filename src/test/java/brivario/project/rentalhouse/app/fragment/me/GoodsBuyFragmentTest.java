package brivario.project.rentalhouse.app.fragment.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.InvoiceActivity;
import brivario.project.rentalhouse.app.TestServer;
import brivario.project.rentalhouse.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsBuyFragmentTest {
    double money = -1;
    AppCompatActivity host;
    GoodsBuyFragment f;

    View host(double payMoney, int goldLimit, int buyCount, double singlePrice, Boolean offline) throws Exception {
        TestServer.start();
        Bundle b = new Bundle();
        b.putDouble("payMoney", payMoney);
        b.putInt("goldLimit", goldLimit);
        b.putInt("buyCount", buyCount);
        b.putDouble("singlePrice", singlePrice);
        if (offline != null) b.putBoolean("offline", offline);
        f = new GoodsBuyFragment();
        f.setArguments(b);
        f.addCalcMoneyListener(m -> money = m);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f.getView();
    }

    @After
    public void stop() {
        TestServer.stop();
        StandInServer.gold = 100;
    }

    boolean vis(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void takeGold(View v) throws Exception {
        for (int i = 0; i < 50 && !v.findViewById(R.id.cb_gold).isEnabled(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        v.findViewById(R.id.cb_gold).performClick();
    }

    @Test
    public void goldDiscountTakenOffTheAmount() throws Exception {
        View v = host(50, 30, 2, 25, false);
        assertEquals(50, money, 0);
        assertFalse(vis(v, R.id.rb_offline));
        takeGold(v);
        assertEquals(20, money, 0);       // limit 30 < amount 50 < balance 100
        assertEquals(100, f.getGold());
        f.changePrice(12, -1);            // fixed amount below the limit: all of it is paid in gold
        assertEquals(0, money, 0);
        assertFalse(vis(v, R.id.stv_invoice));
        StandInServer.gold = 8;           // the balance caps it
        v = host(50, 30, -1, 0, null);
        takeGold(v);
        assertEquals(42, money, 0);
        assertTrue(vis(v, R.id.rb_offline));
    }

    @Test
    public void noGoldPartAndInvoiceChoiceComesBack() throws Exception {
        View v = host(30, 0, 3, 10, true);
        assertFalse(vis(v, R.id.view_gold_discount));
        assertFalse(vis(v, R.id.tv_discount));
        assertTrue(vis(v, R.id.stv_invoice));
        v.findViewById(R.id.stv_invoice).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(30, sent.intent.getDoubleExtra("payMoney", 0), 0);
        InvoiceActivity inv = Robolectric.buildActivity(InvoiceActivity.class, sent.intent).setup().get();
        inv.findViewById(R.id.rb_electronic).performClick();
        ((TextView) inv.findViewById(R.id.et_title)).setText("张三");
        ((TextView) inv.findViewById(R.id.et_email)).setText("zhang@");
        inv.findViewById(R.id.btn_sure).performClick();
        assertFalse(inv.isFinishing());   // a bad e-mail is refused
        Thread.sleep(400);                // xUtils drops a second click within 300 ms
        ((TextView) inv.findViewById(R.id.et_email)).setText("zhang@example.com");
        inv.findViewById(R.id.btn_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(inv).getResultCode());
        shadowOf(host).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(inv).getResultIntent());
        assertEquals("张三", f.getInvoiceInfo().getTitle());
        assertEquals("电子发票", ((TextView) ((ViewGroup) v.findViewById(R.id.stv_invoice)).getChildAt(1)).getText());
    }
}
