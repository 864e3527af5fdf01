// Stand-in for the ad SDK's LoadAdError.
package com.google.android.gms.ads;

public class l extends a_2 {
    public l(String message) {
        super(message);
    }
}
