/*
 * Shows an invitation page built from the stored user and shares a screenshot of it as an image.
 * onCreate goes fullscreen and loads the user on a worker thread, then fills two InvitationView
 * instances on the main thread. The one in sl_recommend is what the user sees, and the one in
 * sl_image is the source captured for sharing. A share button records sendType and asks for
 * storage permission if it is not yet granted. send then saves sl_image as a JPEG under the
 * download path and hands it to WeixinShareManager or QQShareManager.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.ScreenShot;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.InvitationView;

/**
 * 功能简介：邀请注册页面
 */
@ContentView(R.layout.activity_invitation)
public class InvitationActivity extends BaseFragmentActivity {
    private Context context=this;

    @ViewInject(R.id.sl_recommend)
    ScrollView sl_recommend;
    @ViewInject(R.id.sl_image)
    ScrollView sl_image;

    private UserInfo userInfo;

    InvitationView invitationView;
    InvitationView invitationViewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Full screen with the navigation bar hidden; the screen has no header.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        loadData();
    }

    private void loadData(){
        new Thread(() ->{
            // The user is read off the main thread, while setData runs on the UI thread because it
            // adds views.
            userInfo=UserDao.getUser();
            runOnUiThread(() -> setData());
        }).start();
    }

    private void setData(){
        // With no user neither view is built and the scroll views stay empty.
        if(userInfo!=null){
            invitationView=new InvitationView(context);
            invitationViewImage=new InvitationView(context);
            // The two views differ only in the second argument: false for the visible page and
            // true for the one captured as the image.
            invitationView.setData(userInfo,false);
            invitationViewImage.setData(userInfo,true);

            sl_recommend.addView(invitationView);
            sl_image.addView(invitationViewImage);
        }

        sl_recommend.smoothScrollTo(0,0);
    }

    @Event({R.id.tv_cancel,R.id.tv_send_wx,R.id.tv_send_wxf,R.id.tv_send_qq})
    private void onClick(View v) {
        // Every button, cancel included, does nothing until the user has loaded.
        if (userInfo == null) return;
        switch (v.getId()) {
            case R.id.tv_cancel:
                this.finish();
                return;
            case R.id.tv_send_wx:
                // sendType codes: 0 and 3 go to the Weixin manager with last argument 0 or 1, and
                // 2 goes to the QQ manager.
                sendType=0;
                break;
            case R.id.tv_send_wxf:
                sendType=3;
                break;
            case R.id.tv_send_qq:
                sendType=2;
                break;

            default:

                break;
        }
        // Every share button reaches this call; cancel returns before it.
        requestStorage();
    }

    /**
     * Set before the permission request and read later in send, which may run only after the
     * permission dialogs return.
     */
    private int sendType;
    private void requestStorage() {
        if (XXPermissions.isGranted(context, Permission.WRITE_EXTERNAL_STORAGE)) {
            send();
        } else {
            // An explanation dialog comes first; only a result of 0 from it goes on to the system
            // request.
            DialogUtils.showSureOrCancelDialog(context, "权限提醒", "房东利器需要使用相册权限以便邀请朋友下载", (Object obj) -> {
                if ((Integer) obj == 0) {
                    XXPermissions.with(context)
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(@NonNull List<String> permissions, boolean all) {
                                    send();
                                }

                                @Override
                                public void onDenied(@NonNull List<String> permissions, boolean never) {
                                    // When the user has chosen never to be asked again, the app's
                                    // permission settings page is opened instead.
                                    if (never) {
                                        Tools.Toast_S("用户永久禁止该权限，若需更新数据，请尝试更改权限为允许");
                                        XXPermissions.startPermissionActivity(context, permissions);
                                    } else {
                                        Tools.Toast_S("用户拒绝该权限，若需更新数据，请尝试更改权限为允许");
                                    }
                                }
                            });
                }

            });
        }
    }
    private String picPath;
    public void send(){
        showProcessDialog(null);
        // The capture runs in a task posted 800 ms later on the main thread, and the progress
        // dialog is closed inside that task just before capturing.
        final Handler handler=new Handler();
        handler.postDelayed(() ->
        {
            closeProcessDialog();
            // The timestamp in the file name gives each share its own file.
            picPath = PictureUtils.getDownloadPath(context)+"/invitation"+System.currentTimeMillis()+".jpg";
            // Captures sl_image, the view filled with the image variant, and writes it to picPath.
            Bitmap bitmap=ScreenShot.getBitmapByView(sl_image, picPath);
            switch (sendType){
                case 3:
                case 0:
                    WeixinShareManager weixinShareManager = WeixinShareManager.getInstance(context);
                    WeixinShareManager.ShareContentPic weixinShareContentPic = weixinShareManager.new ShareContentPic(picPath, bitmap);
                    // sendType 0 passes 0 and sendType 3 passes 1 as the last argument.
                    weixinShareManager.shareByWeixin(weixinShareContentPic, sendType == 0 ? 0 : 1);
                    // The bitmap is recycled on every branch once the share call has returned.
                    bitmap.recycle();
                    break;
                case 2:
                    QQShareManager qqShareManager = QQShareManager.getInstance(context);
                    // The QQ share gets the saved file path and a title, not the bitmap.
                    QQShareManager.ShareContentPic qqShareContentPic = qqShareManager.new ShareContentPic("推荐给好友", picPath);
                    qqShareManager.shareByQQ(InvitationActivity.this, qqShareContentPic, 1);
                    bitmap.recycle();
                    break;
                default:
                    bitmap.recycle();
                    break;
            }
        },800);
    }

}
