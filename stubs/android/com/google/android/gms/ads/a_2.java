// Stand-in for the ad SDK's AdError: c() gives its message.
package com.google.android.gms.ads;

/**
 * Keeps only the message; the ad SDK's error also carries a code and a domain.
 */
public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}
