/*
 * Runs the VPN tunnel as an Android VpnService. Each start command first closes any earlier
 * tunnel. It then builds a new interface from the tun_config text and the banned-app list, picks
 * one server by weight and connects a protected UDP channel to it. relay then starts two threads
 * that carry packets between the interface and the channel through the AES cipher. tun and channel
 * are the state that closeTunnel and onDestroy release. If no interface can be made, the service
 * stops and resets the main screen's button.
 */
package com.cynevia.FreeVPN;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.cynevia.FreeVPN.core.BannedAppsManager;
import com.cynevia.FreeVPN.crypto.AesCipher;
import com.cynevia.FreeVPN.crypto.CipherTransform;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Random;

/**
 * The VPN tunnel: builds the interface from the connect answer's tun_config, keeps the banned apps
 * out of it, and relays each packet AES-encrypted over UDP to one of the VPN servers.
 */
public class TunnelService extends VpnService {
    /**
     * Extra names shared with FreeVPN.startVpn and the tests, which read the same keys from the
     * started intent.
     */
    static final String EXTRA_TUN_CONFIG = "tun_config";
    static final String EXTRA_AES_KEY = "aes_key";
    static final String EXTRA_AES_IV = "aes_iv";
    static final String EXTRA_ADDRESSES = "addresses";
    static final String EXTRA_PORTS = "ports";
    static final String EXTRA_PROBS = "probs";

    private ParcelFileDescriptor tun;
    private DatagramChannel channel;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start replaces the previous tunnel instead of adding a second one.
        closeTunnel();
        Builder builder = new Builder();
        // tun_config: "address A/P route R/P ... mtu M"
        String[] config = intent.getStringExtra(EXTRA_TUN_CONFIG).trim().split("\\s+");
        try {
            for (int i = 0; i + 1 < config.length; i += 2) {
                String[] value = config[i + 1].split("/");
                if (config[i].equals("address")) {
                    builder.addAddress(InetAddress.getByName(value[0]), Integer.parseInt(value[1]));
                } else if (config[i].equals("route")) {
                    builder.addRoute(InetAddress.getByName(value[0]), Integer.parseInt(value[1]));
                } else if (config[i].equals("mtu")) {
                    builder.setMtu(Integer.parseInt(value[0]));
                }
            }
        } catch (UnknownHostException e) {
            AppLog.e("TunnelService", e.toString());
        }
        // Each banned package is kept out of the tunnel. A package that is not installed throws
        // NameNotFoundException, and that package is skipped.
        for (String packageName : BannedAppsManager.getInstance().getBannedApps().keySet()) {
            try {
                builder.addDisallowedApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed here: nothing to keep out
            }
        }
        // establish returns null when the app lacks VPN consent or the system refuses the
        // interface, which leads to the stop path below.
        tun = builder.establish();
        if (tun == null) {
            AppLog.e("TunnelService", "no VPN interface");
            if (FreeVPN.getInstance() != null) {
                FreeVPN.getInstance().setFabTapToConnect();
            }
            stopSelf();
            return START_NOT_STICKY;
        }
        // Seeded from nanoTime, so repeated starts can choose different servers. The same index
        // then selects both the address and the port.
        int server = pickServer(intent.getIntArrayExtra(EXTRA_PROBS), new XorShiftRandom(System.nanoTime()));
        try {
            channel = DatagramChannel.open();
            // protect keeps this socket's own traffic outside the VPN, so encrypted datagrams are
            // not routed back into the interface they come from.
            protect(channel.socket());
            channel.connect(new InetSocketAddress(intent.getStringArrayExtra(EXTRA_ADDRESSES)[server],
                    intent.getIntArrayExtra(EXTRA_PORTS)[server]));
            // Input and output streams wrap the same descriptor. relay returns as soon as its
            // threads start, so onStartCommand does not block on the relay.
            relay(new FileInputStream(tun.getFileDescriptor()), new FileOutputStream(tun.getFileDescriptor()),
                    channel, new AesCipher(intent.getStringExtra(EXTRA_AES_KEY), intent.getStringExtra(EXTRA_AES_IV)));
        } catch (Exception e) {
            AppLog.e("TunnelService", e.toString());
            stopSelf();
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it, so
        // onStartCommand is not handed a null intent here.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closeTunnel();
        super.onDestroy();
    }

    private void closeTunnel() {
        try {
            if (channel != null) channel.close();
            if (tun != null) tun.close();
        } catch (IOException e) {
            AppLog.e("TunnelService", e.toString());
        }
        // Both fields are cleared, so a later call, such as from onDestroy after a restart, does
        // nothing.
        channel = null;
        tun = null;
    }

    /** Picks a server at random, each as likely as its weight; one of weight 0 is never picked. */
    static int pickServer(int[] probs, Random random) {
        int total = 0;
        for (int prob : probs) total += prob;
        // nextInt needs a positive bound, so a zero total falls back to index 0. Example: for {0,
        // 3, 1} the total is 4 and pick is 0..3. Picks 0, 1 and 2 return index 1; pick 3 becomes 3
        // at index 1, then 0 < 1 returns index 2. Index 0 cannot match because pick < 0 never
        // holds.
        int pick = total > 0 ? random.nextInt(total) : 0;
        for (int i = 0; i < probs.length; i++) {
            if (pick < probs[i]) return i;
            pick -= probs[i];
        }
        // With non-negative weights and a positive total, the loop always returns first, so this
        // line is reached when the total is 0 or probs is empty.
        return 0;
    }

    /**
     * Relays packets until the device or the channel closes: each packet read from the device goes
     * encrypted in one datagram to the server, and each datagram from the server goes decrypted to
     * the device.
     */
    static void relay(final InputStream device, final OutputStream deviceOut, final DatagramChannel channel,
                      final CipherTransform cipher) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A read on a tun descriptor returns one packet, and each one goes out whole in a
                // single datagram. encrypt gets the full buffer plus the packet length n.
                byte[] packet = new byte[32767];
                try {
                    // Ends at end of stream, or logs and ends on any exception. Nothing restarts
                    // the thread.
                    for (int n; (n = device.read(packet)) != -1; ) {
                        // Zero-length reads are skipped instead of sent as empty datagrams.
                        if (n > 0) channel.write(cipher.encrypt(ByteBuffer.wrap(packet), n));
                    }
                } catch (Exception e) {
                    AppLog.e("TunnelService", e.toString());
                }
            }
        }, "tunnel-out").start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer datagram = ByteBuffer.allocate(32767);
                try {
                    while (true) {
                        // clear frees the whole buffer before each receive, and flip makes
                        // remaining equal the received length. DatagramChannel drops whatever does
                        // not fit in the 32767 bytes.
                        datagram.clear();
                        channel.receive(datagram);
                        datagram.flip();
                        // Each datagram is decrypted on its own and written to the interface as
                        // one packet. The loop only ends on an exception, such as the one receive
                        // throws when the channel is closed.
                        ByteBuffer packet = cipher.decrypt(datagram, datagram.remaining());
                        deviceOut.write(packet.array(), packet.arrayOffset(), packet.remaining());
                    }
                } catch (Exception e) {
                    AppLog.e("TunnelService", e.toString());
                }
            }
        }, "tunnel-in").start();
    }
}
