package brivario.project.rentalhouse.app.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import java.io.File;

import brivario.project.rentalhouse.app.utils.Tools;

/** Hands a picture to the QQ app with a plain share Intent (QQ's own SDK is not available). */
public class QQShareManager {
    private static QQShareManager instance;
    private final Context context;

    private QQShareManager(Context context) {
        this.context = context;
    }

    public static synchronized QQShareManager getInstance(Context context) {
        if (instance == null) instance = new QQShareManager(context.getApplicationContext());
        return instance;
    }

    public class ShareContentPic {
        String title;
        String path;

        public ShareContentPic(String title, String path) {
            this.title = title;
            this.path = path;
        }
    }

    /** type (friend or QZone in QQ's SDK) has no counterpart in a plain Intent: QQ asks where to send it. */
    public void shareByQQ(Activity activity, ShareContentPic content, int type) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .setPackage("com.tencent.mobileqq")
                .putExtra(Intent.EXTRA_SUBJECT, content.title)
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", new File(content.path)))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Tools.Toast_S("未安装QQ");
        }
    }
}
