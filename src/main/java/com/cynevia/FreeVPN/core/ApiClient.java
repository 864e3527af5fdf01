/*
 * Sends the app's API requests over HTTPS to a host chosen at random from a list of IPv4 addresses
 * stored as longs. The list is defaultHosts unless the freevpn.api.hosts property replaces it.
 * pingHosts probes every host and records the ones that answer in reachableHosts, and from then on
 * pickHost draws only from that set. All requests go through the one static client built by
 * createClient. Each URL is the host prefix from ipToUrl followed by a relative path such as
 * "panel" or "connect".
 */
package com.cynevia.FreeVPN.core;

import android.content.pm.PackageInfo;

import com.cynevia.FreeVPN.AppLog;

import d.a.a.a.e;

import net.jalvovia.retry.a_2;
import net.jalvovia.retry.ResponseListener;
import net.jalvovia.retry.f;
import net.jalvovia.retry.l;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class ApiClient {
    /**
     * Static fields and blocks run in source order, so this runs before the static block;
     * createClient reads no other static field and does not depend on that order.
     */
    private static a_2 client = createClient();
    /**
     * Filled only by ping callbacks and never cleared here; a host that answers in two pingHosts
     * rounds appears twice and is then picked twice as often.
     */
    private static ArrayList<Long> reachableHosts = new ArrayList<Long>();
    /**
     * Each entry is an IPv4 address packed big-endian into a long, the form ipToUrl unpacks.
     */
    private static final ArrayList<Long> defaultHosts = new ArrayList<Long>();
    private static Random random;

    static {
        defaultHosts.add(3652633817L);
        defaultHosts.add(2342677384L);
        defaultHosts.add(2475098434L);
        defaultHosts.add(866059223L);
        defaultHosts.add(1556916751L);
        defaultHosts.add(760192646L);
        defaultHosts.add(2475107331L);
        defaultHosts.add(908373420L);
        defaultHosts.add(2892614631L);
        defaultHosts.add(2892576837L);
        defaultHosts.add(2892545016L);
        defaultHosts.add(846466038L);
        defaultHosts.add(3224299972L);
        defaultHosts.add(908506040L);
        defaultHosts.add(872373894L);
        defaultHosts.add(758677389L);
        defaultHosts.add(2475131010L);
        defaultHosts.add(2255998327L);
        defaultHosts.add(2892606010L);
        defaultHosts.add(2892625937L);
        defaultHosts.add(778660886L);
        defaultHosts.add(2892603386L);
        defaultHosts.add(908371390L);
        defaultHosts.add(2745965725L);
        defaultHosts.add(2892542628L);
        defaultHosts.add(3652633784L);
        defaultHosts.add(2385303083L);
        defaultHosts.add(96752584L);

        random = new Random();
    }

    /**
     * url is a path relative to the host root, appended after the slash that ipToUrl ends with;
     * the same responseHandler is passed to every post made here.
     */
    public static void send(String url, l params, Boolean needNonce, ResponseListener responseHandler) {
        // with a nonce the request is posted twice, each time to a randomly picked host
        if (needNonce) {
            // The nonce, a value from 0 to 10239, is added before either post, so both posts carry
            // the same params and the same nonce.
            params.d("nonce", ApiClient.randomNonce());
            String dynamic_url = appendPath(pickHost(), url);
            client.f(dynamic_url, params, responseHandler);
        }
        String dynamic_url = appendPath(pickHost(), url);
        client.f(dynamic_url, params, responseHandler);
    }

    private static String appendPath(String prefix, String path) {
        return prefix + path;
    }

    private static a_2 createClient() {
        a_2 c = new a_2(true, 80, 443);
        c.p(8000);
        c.n(0, 0);
        return c;
    }

    // the host is an IPv4 address packed into a long
    private static String ipToUrl(Long ip) {
        return "https://" + ((ip >> 24) & 0xFF) + "." + ((ip >> 16 & 0xFF) +
                "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 0) & 0xFF)) + portSuffix() + "/";
    }

    // The setting -Dfreevpn.api.hosts=IP[,IP...] puts these hosts in place of the built-in list, and
    // -Dfreevpn.api.port=PORT names their port.
    private static ArrayList<Long> apiHosts() {
        // Read on every call, so a property change affects the next pick, and the parsed list is
        // rebuilt each time.
        String setting = System.getProperty("freevpn.api.hosts");
        if (setting == null) {
            return defaultHosts;
        }
        ArrayList<Long> hosts = new ArrayList<Long>();
        for (String host : setting.split(",")) {
            long ip = 0;
            for (String part : host.trim().split("\\.")) {
                ip = (ip << 8) + Integer.parseInt(part);
            }
            hosts.add(ip);
        }
        return hosts;
    }

    private static String portSuffix() {
        String port = System.getProperty("freevpn.api.port");
        return port == null ? "" : ":" + port;
    }

    private static int randomNonce() {
        Random rand = new Random();
        return rand.nextInt(10 * 1024);
    }

    public static void pingHosts() {
        l params = new l();
        // Each host gets its own ping, and the one params object and the single client serve them
        // all.
        for(final Long address: apiHosts()) {

            AppLog.d("HttpsClient", "now = " + System.currentTimeMillis());

            final String url = ApiClient.ipToUrl(address);
            client.f(appendPath(url, "ping"), params, new f() {
                @Override
                public void N(int i, e[] headers, JSONObject jsonObject) {
                    // Only N adds to the list; the other two overrides do nothing, so a host that
                    // fails stays out of reachableHosts.
                    reachableHosts.add(address);
                    AppLog.d("HttpsClient", "host pong " + url);
                }

                @Override
                public void I(int i, e[] headers, String str, Throwable throwable) {

                }

                @Override
                public void K(int i, e[] headers, Throwable throwable, JSONObject errorResponse) {

                }
            });
        }
    }

    private static String pickHost() {
        ArrayList<Long> hosts = apiHosts();
        if (reachableHosts.size() > 0) {
            hosts = reachableHosts;
        }
        // nextInt(size) returns an index from 0 to size-1, e.g. 0 to 27 for the 28 built-in hosts.
        Long choice = hosts.get(random.nextInt(hosts.size()));
        return ApiClient.ipToUrl(choice);
    }

    /**
     * Copies the version name, the version code turned into text and the package name from pInfo
     * onto the shared static client, along with a fixed fourth value.
     */
    public static void addAppInfo(PackageInfo pInfo) {
        client.b("ver", pInfo.versionName);
        client.b("vercode", pInfo.versionCode + "");
        client.b("pkgname", pInfo.packageName);
        client.b("sharedsecrets", "YOUR_SHARED_SECRET");
    }

}
