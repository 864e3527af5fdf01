// Stand-in for the ad SDK's MobileAds: a(context, listener) starts the SDK and answers the listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.b0.b_2;
import com.google.android.gms.ads.b0.c_2;

public class n {
    public static void a(Context context, c_2 listener) {
        // Nothing is started here: the listener gets an empty status at once, on the calling
        // thread, where the SDK calls back once its initialization finishes.
        listener.a(new b_2());
    }
}
