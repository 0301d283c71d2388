/*
 * Looks up installed applications by process name. The constructor takes one snapshot of the
 * installed-application list from PackageManager, and each lookup scans that snapshot, so apps
 * installed after construction are not found.
 */
package com.prinovio.pcooler.utils.killprocess;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUtils {
    private List<ApplicationInfo> appList = null;

    public AppUtils(Context context) {
        PackageManager pm = context.getPackageManager();
        appList = pm
                .getInstalledApplications(PackageManager.GET_META_DATA);
    }

    // Returns the installed application whose process name matches, or null
    public ApplicationInfo getApplicationInfo(String processName) {
        if (processName != null) {
            // The list is scanned in order and the first app whose declared process name equals
            // the argument wins.
            for (ApplicationInfo a : appList) {
                if (processName.equals(a.processName))
                    return a;
            }
        }
        return null;
    }
}
