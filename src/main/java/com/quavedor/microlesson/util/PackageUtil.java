/*
 * Reads this app's version name and code from PackageManager and caches them in static fields.
 * Each getter reloads only while its cached value is still unset, so a failed lookup is retried on
 * the next call. isInstallApp checks a package name against the list of installed packages.
 */
package com.quavedor.microlesson.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.quavedor.microlesson.MicroLessonApplication;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {

    private static String versionName;
    /**
     * -1 marks a value not yet loaded; getVersionCode reloads while it stays negative.
     */
    private static int versionCode = -1;

    private static PackageManager packageManager;

    private static void getPackageInfo() {
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(MicroLessonApplication.getsApplicationContext()
                    .getPackageName(), 0);
            versionName = pinfo.versionName;
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static PackageManager getPackageManager() {
        if (packageManager == null) {
            packageManager = MicroLessonApplication.getsApplicationContext().getPackageManager();
        }
        return packageManager;
    }

    public static int getVersionCode() {
        if (versionCode < 0) {
            getPackageInfo();
        }
        return versionCode;
    }

    public static String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            getPackageInfo();
        }
        return versionName;
    }

    /**
     * Collects the names of all installed packages and tests membership, so the whole list is
     * fetched on every call; the method is not static, so it needs an instance.
     */
    public boolean isInstallApp(String packageName) {
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        for (PackageInfo packageInfo : packages) {
            packageNames.add(packageInfo.packageName);
        }
        return packageNames.contains(packageName);
    }
}
