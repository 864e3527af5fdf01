/*
 * Calls ApiClient.send directly against the StandInServer and counts onSuccess and onFailure on
 * the callback. The tests expect a call with needNonce to be sent twice with one nonce but
 * reported once, and a failure to be reported only when both requests fail. They also expect only
 * a host that answered pingHosts to be used, and the app info given to addAppInfo to arrive as
 * request headers.
 */
package com.cynevia.FreeVPN.core;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageInfo;

import com.cynevia.FreeVPN.TestHost;

import net.jalvovia.retry.l;

import org.json.JSONObject;
import org.junit.Test;

public class ApiClientTest extends TestHost {
    private final int[] successes = {0};
    private final int[] failures = {0};

    private void send(String path, boolean needNonce) {
        l params = new l();
        params.f("uuid", "u1");
        ApiClient.send(path, params, needNonce, new RunningAppsCallback() {
            @Override
            public void onSuccess(int statusCode, d.a.a.a.e[] headers, JSONObject body) {
                successes[0]++;
            }

            @Override
            public void onFailure(int statusCode, Throwable exception) {
                failures[0]++;
            }
        });
    }

    @Test
    public void nonceCallGoesToTwoHostsWithOneNonceAndSucceedsOnce() throws Exception {
        send("comment", true);
        await(() -> calls("comment").size() == 2);
        settle();
        // settle waits past the second answer, so a single success shows that the duplicate answer
        // is not reported twice.
        assertEquals(calls("comment").get(0).params.get("nonce"), calls("comment").get(1).params.get("nonce"));
        assertEquals(1, successes[0]);
        assertEquals(0, failures[0]);
    }

    @Test
    public void failureComesOnlyWhenBothRequestsFail() throws Exception {
        send("no_such_call", false);
        await(() -> calls("no_such_call").size() == 1);
        settle();
        // A single failed request sent without a nonce is expected to report no failure; with a
        // nonce, two more requests (three in all) report exactly one.
        assertEquals(0, failures[0]);
        send("no_such_call", true);
        await(() -> calls("no_such_call").size() == 3);
        settle();
        assertEquals(1, failures[0]);
        assertEquals(0, successes[0]);
    }

    @Test
    public void hostThatAnswersPingIsPreferred() throws Exception {
        System.setProperty("freevpn.api.hosts", "127.0.0.2,127.0.0.1");
        ApiClient.pingHosts();
        await(() -> calls("ping").size() == 1);
        settle();
        for (int i = 0; i < 5; i++) send("comment", true);
        await(() -> successes[0] == 5);
        assertEquals(10, calls("comment").size());
        assertEquals(0, failures[0]);
    }

    @Test
    public void appInfoTravelsAsHeaders() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.cynevia.FreeVPN";
        info.versionName = "1.0";
        info.versionCode = 7;
        ApiClient.addAppInfo(info);
        send("comment", false);
        await(() -> calls("comment").size() == 1);
        assertEquals("1.0", calls("comment").get(0).headers.get("ver"));
        assertEquals("7", calls("comment").get(0).headers.get("vercode"));
        assertEquals("com.cynevia.FreeVPN", calls("comment").get(0).headers.get("pkgname"));
    }
}
