/*
 * Holds the chosen server id and asks the connect endpoint for tunnel settings, which it hands to
 * FreeVPN.startVpn. A selection comes from three places: setSelectedVpnId with persist true writes
 * it and its time to storage, loadSavedVpnId reads that pair back, and PanelManager picks a
 * default without persisting. loadSavedVpnId reads PanelManager's VIP flag when it is called, so
 * it sees the cached status only if loadPanelInfo ran first. setActivity must precede connect,
 * since both callbacks cast the stored activity to FreeVPN.
 */
package com.cynevia.FreeVPN.core;

import android.app.Activity;
import android.widget.Toast;

import com.cynevia.FreeVPN.AppLog;
import com.cynevia.FreeVPN.FileStorage;
import com.cynevia.FreeVPN.FreeVPN;
import com.cynevia.FreeVPN.R;
import com.cynevia.FreeVPN.util.AdSizeHelper;

import d.a.a.a.e;

import net.jalvovia.retry.l;

import org.json.JSONArray;
import org.json.JSONObject;

public class VpnConnector {
    private static VpnConnector instance = new VpnConnector();
    /**
     * -1 means no server has been chosen; connect only sends ids above 0.
     */
    private int selectedVpnId = -1;
    /**
     * Counts failed connect requests since the last succ true reply or failure dialog.
     */
    private int failCount = 0;
    private boolean rewardConnect = false;
    private Activity activity;

    private VpnConnector() {
    }

    public static VpnConnector getInstance() {
        return instance;
    }

    public void connect() {
        l pm = new l();
        pm.e("uuid",AdSizeHelper.getUuid());
        pm.f("language", PanelManager.currentLanguage());
        pm.e("reward_connect", rewardConnect);
        // With -1 or 0, no vpn_id is sent and the choice is left to the server.
        if (selectedVpnId > 0) {
            pm.d("vpn_id", selectedVpnId);
        }
        ApiClient.send("connect", pm, true, new RunningAppsCallback() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                ((FreeVPN)activity).setFabTapToConnect();
                failCount++;
                // The first two failures give toasts; the third shows the failure dialog and
                // restarts the count, so the fourth failure toasts again.
                if (failCount >= 3) {
                    ((FreeVPN)activity).showConnectionFailedDialog();
                    failCount = 0;
                } else {
                    Toast.makeText(activity,
                            activity.getResources().getText(R.string.connection_fail),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, e[] headers, JSONObject response) {
                AppLog.e("HttpsConnect", Integer.toString(statusCode));
                try {
                    boolean succ = response.getBoolean("succ");
                    if (succ) {
                        String tunConfig = response.getString("tun_config");
                        String aesCryptoKey = response.getString("aes_crypto_key");
                        String aesCryptoIv = response.getString("aes_crypto_iv");
                        JSONArray vpnServerInfo = response.getJSONArray("vpn_server_info");
                        int count = vpnServerInfo.length();
                        // Three parallel arrays, one slot per server in vpn_server_info; an empty
                        // list passes count 0 and empty arrays on to startVpn.
                        String[] addresses = new String[count];
                        int ports[] = new int[count];
                        int probs[] = new int[count];
                        for (int i = 0; i < count; i++) {
                            JSONObject server = vpnServerInfo.getJSONObject(i);
                            addresses[i] = server.getString("address");
                            ports[i] = server.getInt("port");
                            probs[i] = server.getInt("prob");
                        }
                        // Reset only on succ true; a succ false reply leaves the count as it was.
                        failCount = 0;
                        ((FreeVPN)activity).startVpn(tunConfig, aesCryptoKey, aesCryptoIv, count, addresses, ports, probs, selectedVpnId);
                    } else {
                        ((FreeVPN)activity).setFabTapToConnect();
                        String reason = response.getString("reason");
                        Toast.makeText(activity.getApplicationContext(), reason, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    AppLog.e("HttpsConnect", e.toString());
                }
            }
        });
    }

    public int getSelectedVpnId() {
        return selectedVpnId;
    }

    /**
     * Times are whole seconds, as setSelectedVpnId writes them. A non-VIP selection chosen 3599
     * seconds ago is restored; one chosen 3600 seconds ago is not, and selectedVpnId stays as it
     * was.
     */
    public void loadSavedVpnId(){
        String vpnId = FileStorage.getInstance().readFile("CHOOSE_VPN_ID");
        String chooseTime = FileStorage.getInstance().readFile("CHOOSE_VPN_ID_TIME");
        if (vpnId != "" && chooseTime != "") {
            try {
                // If either value fails to parse, both are skipped and selectedVpnId is unchanged.
                int sid = Integer.parseInt(vpnId);
                int time = Integer.parseInt(chooseTime);
                if (PanelManager.getInstance().isVip()) {
                    selectedVpnId = sid;
                } else {
                    long now = System.currentTimeMillis()/1000;
                    // one hour
                    if (now - time < 3600) {
                        selectedVpnId = sid;
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setActivity(Activity a) {
        activity = a;
    }

    public void setRewardConnect(boolean rewardConnect) {
        this.rewardConnect = rewardConnect;
    }

    /**
     * persist false changes only memory, as PanelManager does for its default; true also stores
     * the id and the current time for loadSavedVpnId.
     */
    public void setSelectedVpnId(int selectedVpnId, boolean persist) {
        this.selectedVpnId = selectedVpnId;
        if (persist) {
            FileStorage.getInstance().writeFile("CHOOSE_VPN_ID", Integer.toString(selectedVpnId));
            FileStorage.getInstance().writeFile("CHOOSE_VPN_ID_TIME", Long.toString(System.currentTimeMillis()/1000));
        }
    }
}
