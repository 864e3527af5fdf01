// Stand-in for the ad SDK's FullScreenContentCallback: b() dismissed, c(error) failed to show,
// e() shown.
package com.google.android.gms.ads;

public abstract class k {
    public void b() {}

    public void c(a_2 adError) {}

    public void e() {}
}
