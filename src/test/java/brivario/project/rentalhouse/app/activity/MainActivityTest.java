/*
 * Checks that tapping the launcher row labelled 邀请好友 on a freshly set up MainActivity starts
 * InvitationActivity, all run under Robolectric.
 */
package brivario.project.rentalhouse.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.me.InvitationActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherRowOpensItsScreen() throws Exception {
        TestApp.fresh();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout rows = main.findViewById(R.id.ll_rows);
        // Rows are matched by their text rather than by index, so reordering the launcher does not
        // break the test; each row is cast to TextView, so a row of another view type would throw
        // ClassCastException.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("邀请好友".contentEquals(((TextView) rows.getChildAt(i)).getText())) rows.getChildAt(i).performClick();
        }
        // If no row matched, this returns null and the next line throws NullPointerException
        // rather than failing the assertion.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(InvitationActivity.class.getName(), started.getComponent().getClassName());
    }
}
