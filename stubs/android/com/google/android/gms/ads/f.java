// Stand-in for the ad SDK's AdRequest and its builder (a_2, whose c() builds).
package com.google.android.gms.ads;

public class f {
    public static class a_2 {
        public f c() {
            return new f();
        }
    }
}
