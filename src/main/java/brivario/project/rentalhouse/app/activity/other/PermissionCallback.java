package brivario.project.rentalhouse.app.activity.other;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import org.xutils.x;

import java.util.List;

import brivario.project.rentalhouse.app.utils.Tools;

/**
 * A permission callback whose denial toasts, and opens the settings page when the permission is
 * denied for good.
 */
public abstract class PermissionCallback implements OnPermissionCallback {
    @Override
    public void onDenied(List<String> permissions, boolean never) {
        if (never) {
            Tools.Toast_S("用户永久禁止该权限，若需更新数据，请尝试更改权限为允许");
            XXPermissions.startPermissionActivity(x.app(), permissions);
        } else {
            Tools.Toast_S("用户拒绝该权限，若需更新数据，请尝试更改权限为允许");
        }
    }
}
