package com.pelralia.android.util.toolkits;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelralia.android.application.Playd;

/**
 * Some vendors (mostly Chinese ones) stop background apps unless the user allows them in a
 * vendor settings screen. This finds that screen.
 */
public class BatteryOptimizationToolkit {

    /**
     * Vendor settings screens (package, activity) that let an app keep running in the background.
     */
    private static final String[][] VENDOR_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
    };

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The intent that opens this device's vendor screen, or null when the device has none.
     */
    public static Intent getBatteryOptimizationIntent() {
        final PackageManager packageManager = Playd.context().getPackageManager();
        for (String[] screen : VENDOR_SCREENS) {
            final Intent intent = new Intent().setComponent(new ComponentName(screen[0], screen[1]));
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) return intent;
        }
        return null;
    }
}
