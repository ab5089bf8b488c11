/*
 * Gives every screen the same head-bar lookup, in-app broadcasts through LocalBroadcastManager,
 * one pending activity-result callback and a single progress dialog. Screens call initHead after
 * their layout is set, since it uses findViewById. startActivityForResult stores the callback, and
 * onActivityResult uses it up once.
 */
package brivario.project.rentalhouse.app.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * Base of the screens: the shared head, local broadcasts, result callbacks and dialogs.
 */
public class BaseActivity extends AppCompatActivity {
    protected LinearLayout ll_head;
    protected LinearLayout ll_head_left;
    protected TextView tv_head_left;
    protected TextView tv_head_middle;
    protected Button btn_head_right;
    /**
     * Holds only one pending callback; a second startActivityForResult before the first result
     * comes back replaces it.
     */
    private ActivityResultCallback resultCallback;
    /**
     * The one dialog shown by showProcessDialog; null when none is up.
     */
    private ProgressDialog processDialog;

    /** Finds the head's views; sets no listener, so the screens' own click bindings stay. */
    public void initHead() {
        ll_head = findViewById(R.id.ll_head);
        ll_head_left = findViewById(R.id.ll_head_left);
        tv_head_left = findViewById(R.id.tv_head_left);
        tv_head_middle = findViewById(R.id.tv_head_middle);
        btn_head_right = findViewById(R.id.btn_head_right);
    }

    /** Target of android:onClick="onBaseClick" in the layouts; screens override it. */
    public void onBaseClick(View view) {
    }

    /**
     * Each given action is added to one filter; with no actions the filter matches nothing. Only
     * intents sent through the local manager, such as sendBroadcast below, reach the receiver.
     */
    public void registerReceiver(BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * Overrides Context's method so that receivers added by the registerReceiver above are removed
     * from the same local manager.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Sends a bare intent carrying only the action, so receivers get no extras from it.
     */
    public void sendBroadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    public void startActivityForResult(Class<?> cls, Bundle extras, int requestCode, ActivityResultCallback callback) {
        resultCallback = callback;
        Intent intent = new Intent(this, cls);
        if (extras != null) intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is cleared before the callback runs, so a callback that starts another result
        // screen keeps its new callback instead of having it wiped right after.
        ActivityResultCallback callback = resultCallback;
        resultCallback = null;
        if (callback == null) return;
        // Any result code other than RESULT_OK, including RESULT_CANCELED from the back key, goes
        // to onCancel.
        if (resultCode == RESULT_OK) callback.onSuccess(data);
        else callback.onCancel();
    }

    public void showMessageDialog(int type, int msgRes) {
        new CustomDialog.Builder(this).setTitle(R.string.dlg_custom_title).setMessage(msgRes)
                .setPositiveButton(R.string.dlg_bt_confirm, null).create().show();
    }

    public void showProcessDialog(String msg) {
        // Called on the UI thread, runOnUiThread runs at once, so an earlier dialog is dismissed
        // before the new one is stored.
        closeProcessDialog();
        processDialog = ProgressDialog.show(this, null, msg == null ? getString(R.string.dlg_loading) : msg);
    }

    /** Safe from any thread. */
    public void closeProcessDialog() {
        // Posted to the UI thread because worker threads call this when their request ends, and
        // the dialog belongs to the UI thread.
        runOnUiThread(() -> {
            if (processDialog != null && processDialog.isShowing()) processDialog.dismiss();
            processDialog = null;
        });
    }

    /** Toasts why a call failed: the server's message, no network, or "DbException" (local save failed). */
    public void handleError(AppApi.AppApiResponse response) {
        Tools.Toast_S(this, AppApi.reason(response));
    }
}
