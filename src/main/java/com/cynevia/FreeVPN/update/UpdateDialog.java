package com.cynevia.FreeVPN.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.cynevia.FreeVPN.R;

class UpdateDialog{

    private static void openStore(Context context) {
        Uri link = Uri.parse("http://play.google.com/store/apps/details?id=com.cynevia.FreeVPN");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, link);
        context.startActivity(myAppLinkToMarket);
    }

    private static boolean canShowDialog(Context context) {
        if (context instanceof Activity) return !(((Activity) context).isFinishing());
        return false;
    }

    static void showDialog(final Context context, String strMsg) {
        if (canShowDialog(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
            builder.setTitle(R.string.android_auto_update_dialog_title);
            builder.setMessage(Html.fromHtml(strMsg)).setPositiveButton(R.string.android_auto_update_dialog_btn_download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openStore(context);
                }
            }).setNegativeButton(R.string.android_auto_update_dialog_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
