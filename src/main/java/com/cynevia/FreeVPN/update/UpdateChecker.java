package com.cynevia.FreeVPN.update;

import android.content.Context;

import com.cynevia.FreeVPN.AppLog;

public class UpdateChecker {

    public static void checkForUpdates(Context context) {
        if (context != null) new UpdateCheckTask(context, false).check();
        else AppLog.e("UpdateChecker", "The arg context is null");
    }
}
