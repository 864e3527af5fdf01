// Stand-in for the ad SDK's InitializationStatus.
package com.google.android.gms.ads.b0;

/**
 * Empty in this stub; the ad SDK's status maps each adapter to its state.
 */
public class b_2 {
}
