// Stand-in for FreeVPN's HTTPS API and VPN server, which can't be had here. It serves the API on
// loopback with a self-signed certificate that it makes at start, and relays VPN datagrams over UDP:
// each is one IP packet, AES/CBC-encrypted with the key and iv that connect handed out; it answers an
// ICMP echo request with the echo reply and drops anything else. Its servers, ban list and latest
// version come from data.json beside it; VIP time and used purchase tokens are its own state.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    private static final long MONTH_SECONDS = 30L * 24 * 3600;

    /** One API call as the server got it: its path, headers (names in lower case) and parameters. */
    public static class Request {
        public final String path;
        public final Map<String, String> headers;
        public final Map<String, String> params;

        Request(String path, Map<String, String> headers, Map<String, String> params) {
            this.path = path;
            this.headers = headers;
            this.params = params;
        }
    }

    /** The server's data, read from data.json; a key "maintenance" makes the panel refuse with it. */
    public final JSONObject data;
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Long> vipUntil = new HashMap<>();
    private final Set<String> usedTokens = new HashSet<>();
    private final Map<String, JSONObject> answered = new HashMap<>();
    private final List<SecretKeySpec[]> sessions = Collections.synchronizedList(new ArrayList<SecretKeySpec[]>());
    private final Map<SocketAddress, SecretKeySpec[]> clients = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer api;
    private DatagramSocket relay;

    public StandInServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    public int apiPort() {
        return api.getAddress().getPort();
    }

    public int relayPort() {
        return relay.getLocalPort();
    }

    public StandInServer start() throws Exception {
        api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        api.createContext("/", this::handle);
        api.setExecutor(Executors.newCachedThreadPool());
        api.start();
        relay = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        Thread relayThread = new Thread(this::relay, "stand-in relay");
        relayThread.setDaemon(true);
        relayThread.start();
        System.out.println("stand-in API: https://127.0.0.1:" + apiPort() + "/, VPN relay: udp 127.0.0.1:" + relayPort());
        return this;
    }

    public void stop() {
        api.stop(0);
        relay.close();
    }

    private static SSLContext selfSignedContext() throws Exception {
        Path store = Files.createTempDirectory("stand-in").resolve("key.p12");
        char[] password = "stand-in".toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "stand-in")
                .inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store.toFile())) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        params.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        requests.add(new Request(path, headers, params));
        int status = 200;
        JSONObject answer;
        try {
            answer = answer(path, params);
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("succ", false).put("reason", "no such call: " + path);
            }
        } catch (JSONException | RuntimeException ex) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A call sent again with the same nonce (to another host) is the same call: it gets the same answer. */
    private synchronized JSONObject answer(String path, Map<String, String> params) throws JSONException {
        String call = path + new TreeMap<>(params);
        if (!params.containsKey("nonce") || !answered.containsKey(call)) {
            answered.put(call, work(path, params));
        }
        return answered.get(call);
    }

    private JSONObject work(String path, Map<String, String> params) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        String uuid = params.get("uuid");
        Long until = vipUntil.get(uuid);
        long deadtime = until == null ? 0 : until;
        boolean vip = deadtime > now;
        switch (path) {
            case "ping":
                return new JSONObject();
            case "panel":
                return panel(vip, deadtime);
            case "connect":
                return connect(vip, params.get("vpn_id"));
            case "pay":
                return pay(uuid, Math.max(now, deadtime), new JSONObject(params.get("signeddata")));
            case "running_apps":
                return runningApps(new JSONObject(params.get("info")));
            case "comment":
                return new JSONObject().put("succ", true);
            case "update":
                return new JSONObject().put("versionCode", data.getInt("versionCode"))
                        .put("updateMessage", data.getString("updateMessage"));
            default:
                return null;
        }
    }

    private JSONObject panel(boolean vip, long deadtime) throws JSONException {
        if (data.has("maintenance")) {
            return new JSONObject().put("succ", false).put("reason", data.getString("maintenance"));
        }
        JSONObject panel = new JSONObject().put("succ", true).put("is_vip", vip).put("deadtime", deadtime)
                .put("is_show_ad", data.getBoolean("is_show_ad") && !vip)
                .put("update_checker", data.getBoolean("update_checker"))
                .put("show_comment_tip", data.getBoolean("show_comment_tip"));
        for (String desc : new String[] {"vip_desc_1month", "vip_desc_3month", "vip_desc_12month"}) {
            panel.put(desc, data.getString(desc));
        }
        JSONArray servers = data.getJSONArray("servers");
        JSONArray vpnList = new JSONArray();
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            vpnList.put(new JSONObject().put("id", i).put("vpn_id", i + 1).put("name", server.getString("name"))
                    .put("icon_name", server.getString("icon_name")).put("is_vip", server.getBoolean("is_vip")));
        }
        panel.put("vpn_list", vpnList);
        if (data.has("tips")) panel.put("tips", data.getString("tips"));
        return panel;
    }

    private JSONObject connect(boolean vip, String vpnId) throws JSONException {
        JSONArray servers = data.getJSONArray("servers");
        int index = vpnId == null ? 0 : Integer.parseInt(vpnId) - 1;
        if (index < 0 || index >= servers.length()) {
            return new JSONObject().put("succ", false).put("reason", "No such location.");
        }
        if (servers.getJSONObject(index).getBoolean("is_vip") && !vip) {
            return new JSONObject().put("succ", false).put("reason", "This location is for VIP users only.");
        }
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        sessions.add(new SecretKeySpec[] {new SecretKeySpec(key, "AES"), new SecretKeySpec(iv, "AES")});
        // All locations share the one loopback relay, so the location chosen changes nothing but
        // the VIP check, unlike a service whose locations are separate servers.
        return new JSONObject().put("succ", true)
                .put("tun_config", "address 10.8.0." + (1 + sessions.size() % 250) + "/32 route 0.0.0.0/0 mtu 1400")
                .put("aes_crypto_key", Base64.getEncoder().encodeToString(key))
                .put("aes_crypto_iv", Base64.getEncoder().encodeToString(iv))
                .put("vpn_server_info", new JSONArray().put(new JSONObject()
                        .put("address", "127.0.0.1").put("port", relayPort()).put("prob", 100)));
    }

    private JSONObject pay(String uuid, long from, JSONObject purchase) throws JSONException {
        String product = purchase.getString("productId");
        String token = purchase.getString("purchaseToken");
        int months = product.equals("com.cynevia.freevpn.1monthvip") ? 1
                : product.equals("com.cynevia.freevpn.3monthvip") ? 3
                : product.equals("com.cynevia.freevpn.12monthvip") ? 12 : 0;
        if (uuid == null || months == 0) {
            return new JSONObject().put("succ", false).put("reason", "Unknown product.");
        }
        if (!usedTokens.add(token)) {
            return new JSONObject().put("succ", false).put("reason", "This purchase was used already.");
        }
        vipUntil.put(uuid, from + months * MONTH_SECONDS);
        return new JSONObject().put("succ", true).put("consume_token", true).put("add_role_vip_time", true);
    }

    private JSONObject runningApps(JSONObject report) throws JSONException {
        int version = data.getInt("ban_ver");
        JSONObject answer = new JSONObject().put("succ", true).put("ban_ver", version);
        if (report.getInt("ban_ver") < version) {
            answer.put("ban_list", data.get("ban_list")).put("ignore_regex", data.get("ignore_regex"));
        }
        return answer;
    }

    private void relay() {
        byte[] buffer = new byte[65536];
        while (!relay.isClosed()) {
            try {
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                relay.receive(datagram);
                SecretKeySpec[] session = clients.get(datagram.getSocketAddress());
                byte[] packet = session == null ? null : crypt(Cipher.DECRYPT_MODE, session, datagram);
                for (int i = sessions.size() - 1; packet == null && i >= 0; i--) {
                    session = sessions.get(i);
                    packet = crypt(Cipher.DECRYPT_MODE, session, datagram);
                    if (packet != null && isIpv4(packet)) {
                        clients.put(datagram.getSocketAddress(), session);
                    } else {
                        packet = null;
                    }
                }
                // The reply is made here rather than by the pinged host, so a ping to any address,
                // even one that does not exist, is answered; a VPN server that forwards traffic
                // passes on only the replies that targets send.
                if (packet == null || !isIpv4(packet) || packet[9] != 1) continue;
                int ihl = (packet[0] & 0xF) * 4;
                if ((packet[ihl] & 0xFF) != 8) continue;
                // The echo reply: addresses swapped, type 0, ICMP checksum made anew.
                for (int i = 0; i < 4; i++) {
                    byte b = packet[12 + i];
                    packet[12 + i] = packet[16 + i];
                    packet[16 + i] = b;
                }
                packet[ihl] = 0;
                packet[ihl + 2] = 0;
                packet[ihl + 3] = 0;
                int sum = checksum(packet, ihl, packet.length - ihl);
                packet[ihl + 2] = (byte) (sum >> 8);
                packet[ihl + 3] = (byte) sum;
                byte[] reply = crypt(Cipher.ENCRYPT_MODE, session, new DatagramPacket(packet, packet.length));
                relay.send(new DatagramPacket(reply, reply.length, datagram.getSocketAddress()));
            } catch (IOException ex) {
                // closed, or a datagram that could not be answered
            }
        }
    }

    private static byte[] crypt(int mode, SecretKeySpec[] session, DatagramPacket datagram) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, session[0], new IvParameterSpec(session[1].getEncoded()));
            return cipher.doFinal(datagram.getData(), datagram.getOffset(), datagram.getLength());
        } catch (Exception ex) {
            return null;
        }
    }

    private static boolean isIpv4(byte[] packet) {
        if (packet.length < 20 || (packet[0] >> 4 & 0xF) != 4) return false;
        int ihl = (packet[0] & 0xF) * 4;
        int length = (packet[2] & 0xFF) << 8 | (packet[3] & 0xFF);
        return ihl >= 20 && length == packet.length && checksum(packet, 0, ihl) == 0;
    }

    /** The Internet checksum of len bytes from off: 0 for data that holds its own valid checksum. */
    public static int checksum(byte[] data, int off, int len) {
        long sum = 0;
        for (int i = 0; i < len; i += 2) {
            sum += (data[off + i] & 0xFF) << 8 | (i + 1 < len ? data[off + i + 1] & 0xFF : 0);
        }
        while (sum >> 16 != 0) sum = (sum & 0xFFFF) + (sum >> 16);
        return (int) (~sum & 0xFFFF);
    }
}
