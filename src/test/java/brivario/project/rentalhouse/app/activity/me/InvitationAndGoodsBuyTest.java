/*
 * Robolectric UI tests for the invitation share screen and the goods-buy fragment. The invitation
 * test renders the card, shares it to QQ and WeChat, and checks the saved JPEG, the send intent
 * and the toast. It then removes the user and checks that no button acts. The goods-buy tests host
 * GoodsBuyFragment in a bare activity, built from bundle arguments while TestServer runs. They
 * follow the amount through the listener into the money field as gold is applied, and send the
 * invoice choice back through an activity result.
 */
package brivario.project.rentalhouse.app.activity.me;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.TestServer;
import brivario.project.rentalhouse.app.activity.me.shop.InvoiceActivity;
import brivario.project.rentalhouse.app.dao.DbHelper;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.fragment.me.GoodsBuyFragment;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InvitationAndGoodsBuyTest {
    /**
     * Last amount the fragment passed to its calc-money listener; each recalculation overwrites
     * it.
     */
    double money;
    AppCompatActivity host;
    GoodsBuyFragment f;
    View v;

    /**
     * goodsBuyAmountLessGold lowers the static StandInServer.gold to 8, and static fields outlive
     * the test, so later tests would see the lower balance without this reset.
     */
    @After
    public void stop() {
        StandInServer.gold = 100;
    }

    /**
     * The real sleep lets wall-clock time pass for the click filter. idleFor then moves the main
     * looper's clock on one second and runs whatever was queued in that time.
     */
    void sleepIdle(int ms) throws Exception { // xUtils takes clicks within 300 ms as one
        Thread.sleep(ms);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The storage grant comes before building, because the share test later reads the picture
     * files from PictureUtils.getDownloadPath. The loop spins for up to about five seconds while
     * the main looper has nothing queued and stops once background work posts something;
     * sleepIdle(0) then runs it.
     */
    InvitationActivity invitation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InvitationActivity a = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        for (int i = 0; i < 50 && shadowOf(getMainLooper()).isIdle(); i++) Thread.sleep(100);
        sleepIdle(0);
        return a;
    }

    @Test
    public void invitationSharesTheCardPicture() throws Exception {
        TestApp.fresh();
        InvitationActivity a = invitation();
        // The two card layouts differ: inside sl_recommend the download line is not shown, while
        // in sl_image it is VISIBLE. isShown also checks every ancestor, but getVisibility looks
        // only at the view itself.
        ViewGroup shown = a.findViewById(R.id.sl_recommend), image = a.findViewById(R.id.sl_image);
        assertEquals("房东 邀请您使用房东利器", ((TextView) shown.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(shown.findViewById(R.id.tv_download).isShown());
        assertEquals(View.VISIBLE, image.findViewById(R.id.tv_download).getVisibility());
        a.findViewById(R.id.tv_send_qq).performClick();
        sleepIdle(400);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // files[0] assumes the QQ share left exactly one picture in the folder. The first two
        // bytes FF D8 are the JPEG start-of-image marker.
        File[] files = new File(PictureUtils.getDownloadPath(a)).listFiles();
        byte[] jpg = Files.readAllBytes(files[0].toPath());
        assertTrue(jpg[0] == (byte) 0xFF && jpg[1] == (byte) 0xD8);
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(files[0].getName()));
        a.findViewById(R.id.tv_send_wx).performClick();
        sleepIdle(400); // the real WeChat SDK finds no WeChat here
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // Two files after the WeChat attempt mean that button also wrote its picture, even though
        // the toast reports WeChat missing.
        assertEquals(2, new File(PictureUtils.getDownloadPath(a)).listFiles().length);
        DbHelper.db().delete(UserInfo.class);
        a = invitation();
        // Each click is followed by a 400 ms wait, longer than the 300 ms window, so all four
        // count as separate clicks.
        for (int id : new int[]{R.id.tv_send_wx, R.id.tv_send_wxf, R.id.tv_send_qq, R.id.tv_cancel}) {
            a.findViewById(id).performClick();
            sleepIdle(400);
        }
        assertFalse(a.isFinishing()); // no user: every button does nothing
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Arguments go in under the keys the fragment reads. commitNow attaches it at once, so getView
     * is already non-null on the next line.
     */
    void host(double payMoney, int goldLimit, int buyCount, double singlePrice, boolean offline) throws Exception {
        TestServer.start();
        Bundle b = new Bundle();
        b.putDouble("payMoney", payMoney);
        b.putInt("goldLimit", goldLimit);
        b.putInt("buyCount", buyCount);
        b.putDouble("singlePrice", singlePrice);
        b.putBoolean("offline", offline);
        f = new GoodsBuyFragment();
        f.setArguments(b);
        f.addCalcMoneyListener(m -> money = m);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        v = f.getView();
        // Polls for up to 50 rounds until cb_gold becomes enabled, and only when goldLimit is
        // above zero. The server stops right after, so anything the fragment fetches has to arrive
        // inside this loop.
        for (int i = 0; i < 50 && goldLimit > 0 && !v.findViewById(R.id.cb_gold).isEnabled(); i++) sleepIdle(100);
        TestServer.stop();
    }

    /**
     * Checks only the view's own visibility flag, not its parents'.
     */
    boolean shown(int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void goodsBuyAmountLessGold() throws Exception {
        host(50, 30, 2, 25, false);
        assertEquals(50, money, 0);
        assertFalse(shown(R.id.rb_offline));
        v.findViewById(R.id.cb_gold).performClick();
        // Worked: amount 50 minus the gold limit 30 leaves 20 to pay.
        assertEquals(20, money, 0); // limit 30 < amount 50 < balance 100
        f.changePrice(12, -1);      // fixed amount below the limit: all paid in gold
        assertEquals(0, money, 0);
        assertFalse(shown(R.id.stv_invoice));
        StandInServer.gold = 8;     // the balance caps it
        host(50, 30, -1, 0, true);
        v.findViewById(R.id.cb_gold).performClick();
        // Worked: gold 8 is under the limit 30, so only 8 comes off and 50 - 8 = 42.
        assertEquals(42, money, 0);
        assertTrue(shown(R.id.rb_offline));
    }

    @Test
    public void goodsBuyInvoiceChoiceComesBack() throws Exception {
        host(30, 0, 3, 10, true);
        assertFalse(shown(R.id.view_gold_discount) || shown(R.id.tv_discount)); // goldLimit 0
        v.findViewById(R.id.stv_invoice).performClick();
        // Taking the intent started for a result lets the test build InvoiceActivity from the same
        // extras and later route its result back under the same request.
        var sent = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(30, sent.intent.getDoubleExtra("payMoney", 0), 0);
        InvoiceActivity inv = Robolectric.buildActivity(InvoiceActivity.class, sent.intent).setup().get();
        inv.findViewById(R.id.rb_electronic).performClick();
        ((TextView) inv.findViewById(R.id.et_title)).setText("张三");
        ((TextView) inv.findViewById(R.id.et_email)).setText("zhang@");
        inv.findViewById(R.id.btn_sure).performClick();
        assertFalse(inv.isFinishing()); // a bad e-mail is refused
        // Waits past the click window so the second btn_sure click is not dropped as a repeat.
        sleepIdle(400);
        ((TextView) inv.findViewById(R.id.et_email)).setText("zhang@example.com");
        inv.findViewById(R.id.btn_sure).performClick();
        // Passes the invoice screen's result code and data back to the host. The following
        // assertions show the fragment picks it up and updates its invoice row.
        shadowOf(host).receiveResult(sent.intent, shadowOf(inv).getResultCode(), shadowOf(inv).getResultIntent());
        assertEquals("张三", f.getInvoiceInfo().getTitle());
        assertEquals("电子发票", ((TextView) ((ViewGroup) v.findViewById(R.id.stv_invoice)).getChildAt(1)).getText());
    }
}
