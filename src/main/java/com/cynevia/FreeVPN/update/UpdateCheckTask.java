package com.cynevia.FreeVPN.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import net.jalvovia.retry.l;

import com.cynevia.FreeVPN.AppLog;
import com.cynevia.FreeVPN.R;
import com.cynevia.FreeVPN.core.ApiClient;
import com.cynevia.FreeVPN.core.RunningAppsCallback;

import d.a.a.a.e;

import org.json.JSONObject;

class UpdateCheckTask {
    private Context context;
    private boolean showResult;
    private ProgressDialog progressDialog;

    UpdateCheckTask(Context context, boolean showResult) {
        this.context = context;
        this.showResult = showResult;
    }

    public void check() {
        if (showResult) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.android_auto_update_dialog_checking));
            progressDialog.show();
        }

        ApiClient.send("update", new l(), true, new RunningAppsCallback() {
            @Override
            public void onSuccess(int responseCode, e[] headers, JSONObject jsonObject) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

                AppLog.e("CheckUpdateTask", Integer.toString(responseCode));
                AppLog.e("CheckUpdateTask", jsonObject.toString());
                try {
                    String updateMessage = jsonObject.getString("updateMessage");
                    int latestVersionCode = jsonObject.getInt("versionCode");
                    int currentVersionCode = VersionHelper.getVersionCode(context);
                    if (latestVersionCode > currentVersionCode) {
                        showUpdateDialog(context, updateMessage);
                    } else {
                        if (showResult) Toast.makeText(context, context.getString(R.string.android_auto_update_toast_no_new_update), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    AppLog.e("CheckUpdateTask", ex.toString());
                }
            }
        });
    }

    private void showUpdateDialog(Context context, String strMsg) {
        UpdateDialog.showDialog(context, strMsg);
    }
}
