package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.Tools;

/** The invitation card with the inviting user's name, signature and area. */
public class InvitationView extends LinearLayout {
    public InvitationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int p = Tools.dip2px(context, 24);
        setPadding(p, p, p, p);
        inflate(context, R.layout.view_invitation, this);
    }

    /** forImage: the copy drawn into the shared picture, which tells the friend how to get the app. */
    public void setData(UserInfo userInfo, boolean forImage) {
        ((TextView) findViewById(R.id.tv_name)).setText(userInfo.getNickName() + " 邀请您使用房东利器");
        ((TextView) findViewById(R.id.tv_signature)).setText(userInfo.getSignature());
        ((TextView) findViewById(R.id.tv_area)).setText(userInfo.getArea());
        findViewById(R.id.tv_download).setVisibility(forImage ? View.VISIBLE : View.GONE);
    }
}
