// Stand-in for the ad SDK's AppOpenAd. b(...) loads a blank ad without any network and hands it to
// the callback on the main thread; d(activity) shows it over that activity as a blank full-screen
// dialog, which reports shown and, once closed, dismissed.
package com.google.android.gms.ads.x;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.k;

public class a_2 {
    private k callback;

    public abstract static class a_3 {
        public abstract void a(com.google.android.gms.ads.l loadAdError);

        public abstract void b(a_2 ad);
    }

    public static void b(Context context, String adUnitId, f request, int orientation, final a_3 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Loading never fails in this stub, so the load callback's a(error) is never
                // reached.
                callback.b(new a_2());
            }
        });
    }

    public void c(k callback) {
        this.callback = callback;
    }

    /**
     * Every call opens a new dialog, so one ad can be shown again and again; an ad from the SDK
     * shows only once.
     */
    public void d(Activity activity) {
        if (activity == null) {
            if (callback != null) callback.c(new com.google.android.gms.ads.a_2("No activity to show the ad on"));
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setOnShowListener(d -> {
            if (callback != null) callback.e();
        });
        dialog.setOnDismissListener(d -> {
            if (callback != null) callback.b();
        });
        dialog.show();
    }
}
