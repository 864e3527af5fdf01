/*
 * Exercises the connect flow on Robolectric against StandInServer. It covers the TunnelService
 * start from the connect answer, a packet round trip through the encrypted UDP relay, stopping, a
 * service that gets no interface, a VIP refusal, repeated failures and pickServer's weighting.
 * connect presses the button, grants consent and waits for the started-service intent, whose
 * extras the tests then use.
 */
package com.cynevia.FreeVPN;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.cynevia.FreeVPN.core.VpnConnector;
import com.cynevia.FreeVPN.crypto.AesCipher;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class ConnectTest extends TestHost {
    private static String buttonText(FreeVPN main) {
        return ((Button) main.findViewById(R.id.connect_button)).getText().toString();
    }

    private static Intent connect(FreeVPN main) throws InterruptedException {
        main.findViewById(R.id.connect_button).performClick();
        grantVpnConsent(main);
        // The text switches to connecting synchronously in onActivityResult, so it can be checked
        // before waiting for the service.
        assertEquals(main.getString(R.string.connecting), buttonText(main));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void connectStartsTunnelThatAnswersPingThroughTheRelay() throws Exception {
        FreeVPN main = launchWithPanel();
        Intent tunnel = connect(main);
        assertEquals(TunnelService.class.getName(), tunnel.getComponent().getClassName());
        assertEquals(main.getString(R.string.connected), buttonText(main));
        assertEquals("1", calls("connect").get(0).params.get("vpn_id"));
        // The connect answer's tun_config must begin with an address in 10.8.0.
        assertTrue(tunnel.getStringExtra(TunnelService.EXTRA_TUN_CONFIG).startsWith("address 10.8.0."));

        // The device: packets the app writes go to the relay, and what the relay gets back comes out.
        PipedInputStream fromDevice = new PipedInputStream();
        PipedOutputStream device = new PipedOutputStream(fromDevice);
        PipedInputStream toDevice = new PipedInputStream();
        // Uses server index 0 directly instead of pickServer, and relay is called directly so the
        // test owns both ends of the piped device.
        DatagramChannel channel = DatagramChannel.open();
        channel.connect(new InetSocketAddress(tunnel.getStringArrayExtra(TunnelService.EXTRA_ADDRESSES)[0],
                tunnel.getIntArrayExtra(TunnelService.EXTRA_PORTS)[0]));
        TunnelService.relay(fromDevice, new PipedOutputStream(toDevice), channel, new AesCipher(
                tunnel.getStringExtra(TunnelService.EXTRA_AES_KEY), tunnel.getStringExtra(TunnelService.EXTRA_AES_IV)));
        // The checksum bytes at 10-11 and 22-23 are zero here and are filled in below.
        byte[] ping = {0x45, 0, 0, 32, 0, 1, 0, 0, 64, 1, 0, 0, 10, 8, 0, 2, 10, 8, 0, 1,
                8, 0, 0, 0, 0, 7, 0, 1, 'p', 'i', 'n', 'g'};
        // Checksum over bytes 0-19, written high byte first into bytes 10 and 11.
        int sum = StandInServer.checksum(ping, 0, 20);
        ping[10] = (byte) (sum >> 8);
        ping[11] = (byte) sum;
        // Checksum over bytes 20-31, written high byte first into bytes 22 and 23.
        sum = StandInServer.checksum(ping, 20, 12);
        ping[22] = (byte) (sum >> 8);
        ping[23] = (byte) sum;
        device.write(ping);
        device.flush();
        // Waits up to 10 seconds for a whole reply to come back out of the relay.
        long end = System.currentTimeMillis() + 10000;
        while (toDevice.available() < ping.length && System.currentTimeMillis() < end) Thread.sleep(10);
        byte[] reply = new byte[ping.length];
        assertEquals(ping.length, toDevice.read(reply));
        assertEquals(0, reply[20]);
        // Byte 20 of the reply must be 0, and bytes 12-19 must hold the request's bytes 16-19
        // followed by 12-15. The checksum over 20-31 must come out 0, and the payload must still
        // be "ping".
        assertArrayEquals(new byte[] {10, 8, 0, 1, 10, 8, 0, 2}, java.util.Arrays.copyOfRange(reply, 12, 20));
        assertEquals(0, StandInServer.checksum(reply, 20, 12));
        assertEquals("ping", new String(reply, 28, 4));
        channel.close();

        // A second tap while connected stops the service and resets the text.
        main.findViewById(R.id.connect_button).performClick();
        assertEquals(main.getString(R.string.tap_to_connect), buttonText(main));
        assertEquals(TunnelService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void serviceWithoutInterfaceStopsAndResetsButton() throws Exception {
        server.data.put("ban_ver", 0); // no ban list: the host has no package service for VpnService.Builder to ask
        FreeVPN main = launchWithPanel();
        Intent tunnel = connect(main);
        // Robolectric only records the start, so the service is built and started by hand with the
        // captured intent. establish gives no interface here, so the null branch runs.
        ServiceController<TunnelService> service = Robolectric.buildService(TunnelService.class, tunnel).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(main.getString(R.string.tap_to_connect), buttonText(main));
    }

    @Test
    public void vipServerRefusalShowsReasonAndResetsButton() throws Exception {
        FreeVPN main = launchWithPanel();
        // Selects id 4, which the server refuses with a VIP-only reason shown as a toast, and no
        // service is started.
        VpnConnector.getInstance().setSelectedVpnId(4, false);
        main.findViewById(R.id.connect_button).performClick();
        grantVpnConsent(main);
        await(() -> "This location is for VIP users only.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.tap_to_connect), buttonText(main));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void failuresShowToastAndTheThirdADialog() throws Exception {
        FreeVPN main = launchWithPanel();
        // Without servers every connect fails. The list is put back at the end for the tests that
        // follow.
        JSONArray servers = (JSONArray) server.data.remove("servers");
        for (int failure = 1; failure <= 3; failure++) {
            ShadowToast.reset();
            main.findViewById(R.id.connect_button).performClick();
            grantVpnConsent(main);
            await(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(main.getString(R.string.tap_to_connect), buttonText(main));
        }
        // Each attempt makes two connect calls, and there are three attempts.
        assertEquals(2 * 3, calls("connect").size());
        // Toasts are reset before each attempt. After the third failure there is no toast, only
        // the connection_fail dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.connection_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        server.data.put("servers", servers);
    }

    @Test
    public void weightedPickNeverTakesAServerOfWeightZero() {
        // Over 1000 seeds with weights {0, 3, 1}, index 0 must never be picked, and index 1 must
        // be picked more often than index 2, which must appear at least once.
        int[] picked = new int[3];
        for (int seed = 1; seed <= 1000; seed++) {
            picked[TunnelService.pickServer(new int[] {0, 3, 1}, new XorShiftRandom(seed))]++;
        }
        assertEquals(0, picked[0]);
        assertTrue(picked[1] > picked[2] && picked[2] > 0);
    }
}
