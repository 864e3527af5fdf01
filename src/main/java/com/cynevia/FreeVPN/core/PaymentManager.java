/*
 * Forwards a store purchase's signed data and signature to the pay endpoint, with the device uuid
 * in the query string and a nonce in the body. When the reply has succ true, consume_token decides
 * whether FreeVPN consumes the purchase token. add_role_vip_time decides whether the panel is
 * reloaded to pick up the new VIP time; when succ is false, the server's reason is shown instead.
 * setActivity must be called first, as the toasts use the stored activity.
 */
package com.cynevia.FreeVPN.core;

import android.app.Activity;
import android.widget.Toast;

import com.cynevia.FreeVPN.AppLog;
import com.cynevia.FreeVPN.FreeVPN;
import com.cynevia.FreeVPN.R;
import com.cynevia.FreeVPN.util.AdSizeHelper;

import d.a.a.a.e;

import net.jalvovia.retry.l;

import org.json.JSONObject;

public class PaymentManager {
    private static PaymentManager instance = new PaymentManager();

    private Activity activity;

    private PaymentManager() {
    }

    public static PaymentManager getInstance() {
        return instance;
    }

    public void submitPurchase(final String signedData, final String signature, final String purchaseToken) {

        l pm = new l();
        pm.f("signeddata", signedData);
        pm.f("signature", signature);
        ApiClient.send("pay?uuid=" + AdSizeHelper.getUuid(), pm, true, new RunningAppsCallback(){
            @Override
            public void onFailure(int statusCode, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, e[] headers, JSONObject response) {
                AppLog.e("HttpsPay", Integer.toString(statusCode));
                AppLog.e("HttpsPay", response.toString());
                try {
                    boolean succ = response.getBoolean("succ");
                    if (succ) {
                        // Keys are read in order. If consume_token is present but
                        // add_role_vip_time is missing, the purchase is consumed, the exception is
                        // logged and no panel refresh happens.
                        boolean consumeToken = response.getBoolean("consume_token");
                        if (consumeToken) {
                            FreeVPN.getInstance().consumePurchase(purchaseToken);
                        }
                        boolean addRole = response.getBoolean("add_role_vip_time");
                        if (addRole) {
                            // isLogin false and payEnable true are the flags sent with this
                            // refresh.
                            PanelManager.getInstance().requestPanel(false, true);
                            Toast.makeText(activity.getApplicationContext(),
                                    R.string.pay_succ_please_refresh, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String reason = response.getString("reason");
                        Toast.makeText(activity.getApplicationContext(), reason, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    AppLog.e("HttpsPay", e.toString());
                }
            }
        });
    }

    public void setActivity(Activity a) {
        activity = a;
    }
}
