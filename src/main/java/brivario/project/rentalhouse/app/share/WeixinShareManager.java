/*
 * Keeps one WeChat API handle per process, built from the application context and registered with
 * the app id. It uses that handle to send an image message to a chat or to moments, with a
 * thumbnail 150 pixels wide.
 */
package brivario.project.rentalhouse.app.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.Tools;

/** Shares a picture to WeChat through the WeChat SDK; the app id is the wx_app_id resource. */
public class WeixinShareManager {
    private static WeixinShareManager instance;
    private final IWXAPI api;

    private WeixinShareManager(Context context) {
        String appId = context.getString(R.string.wx_app_id);
        // The third argument asks the SDK to check the app's signature.
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public static synchronized WeixinShareManager getInstance(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        if (instance == null) instance = new WeixinShareManager(context.getApplicationContext());
        return instance;
    }

    public class ShareContentPic {
        String path;
        Bitmap bitmap;

        public ShareContentPic(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }
    }

    /** scene 0 = a friend, 1 = moments. The bitmap is copied into the message, the caller may recycle it. */
    public void shareByWeixin(ShareContentPic content, int scene) {
        if (!api.isWXAppInstalled()) {
            Tools.Toast_S("未安装微信");
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(content.bitmap));
        // The height keeps the aspect ratio, and multiplying before dividing keeps precision; e.g.
        // a 1080×1920 bitmap gives 150×266 (150·1920/1080 = 266.67, truncated).
        Bitmap thumb = Bitmap.createScaledBitmap(content.bitmap, 150,
                150 * content.bitmap.getHeight() / content.bitmap.getWidth(), true);
        msg.setThumbImage(thumb);
        // setThumbImage compresses the thumbnail into the message's byte data, so the scaled copy
        // can be recycled at once.
        thumb.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based string so each request carries its own transaction id.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than 0 goes to moments.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}
