package com.cynevia.FreeVPN.update;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionHelper {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return 1;
    }
}
