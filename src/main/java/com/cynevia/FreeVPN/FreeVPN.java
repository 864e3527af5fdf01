/*
 * Runs the main screen and connects its buttons to the core singletons. onCreate wires the
 * connect, location and drawer clicks, and hands the activity to PanelManager, VpnConnector,
 * PaymentManager and BannedAppsManager. It then starts their first requests and sets up billing,
 * whose purchase updates go on to PaymentManager. A connect tap runs requestVpnPermission, then
 * onActivityResult, then VpnConnector.connect. startVpn and setFabTapToConnect set the connected
 * flag, and that flag decides whether the next tap stops TunnelService or connects again.
 * TunnelService reaches this activity through the static instance.
 */
package com.cynevia.FreeVPN;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.cynevia.FreeVPN.billing.BillingManager;
import com.cynevia.FreeVPN.core.ApiClient;
import com.cynevia.FreeVPN.core.BannedAppsManager;
import com.cynevia.FreeVPN.core.PanelManager;
import com.cynevia.FreeVPN.core.PaymentManager;
import com.cynevia.FreeVPN.core.VpnConnector;

import java.util.List;

/**
 * The main screen: the connect button, the location button with the selected server's flag, and the
 * drawer list.
 */
public class FreeVPN extends Activity {
    /**
     * Used both for the consent activity's result and for the direct onActivityResult call when no
     * consent is needed, so both paths pass the same check.
     */
    private static final int REQUEST_VPN_PERMISSION = 1;
    /**
     * Set in onCreate and never reset here, so it points at the last activity created. It is null
     * until the first onCreate, which is why TunnelService checks it before use.
     */
    private static FreeVPN instance;

    private BillingManager billingManager;
    private Button connectButton;
    private ImageButton locationButton;
    private TextView locationTooltip;
    /**
     * True only from startVpn until setFabTapToConnect. A tap while true stops the tunnel; a tap
     * while false asks for VPN consent.
     */
    private boolean connected = false;

    public static FreeVPN getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        connectButton = (Button) findViewById(R.id.connect_button);
        locationButton = (ImageButton) findViewById(R.id.location_button);
        locationTooltip = (TextView) findViewById(R.id.location_tooltip);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connected) {
                    // Stopping TunnelService runs its onDestroy, which closes the UDP channel and
                    // the interface. The flag and text are reset right away, without waiting for
                    // the service.
                    stopService(new Intent(FreeVPN.this, TunnelService.class));
                    setFabTapToConnect();
                } else {
                    requestVpnPermission();
                }
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ServerListDialog().show(getFragmentManager(), "servers");
            }
        });
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        // Labels and icons are matched by position, so index 0 is VIP and 1 is rate. The click
        // listener below relies on that order, and any position other than 0 rates the app.
        drawerList.setAdapter(new DrawerListAdapter(this,
                new String[] {getString(R.string.drawer_vip), getString(R.string.drawer_rate)},
                new Integer[] {R.drawable.ic_vip, R.drawable.ic_rate}));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startActivity(new Intent(FreeVPN.this, BuyVipPopupWindow.class));
                } else {
                    PanelManager.getInstance().rateApp();
                }
            }
        });

        // Every singleton gets the activity before any of the requests below are started.
        PanelManager.getInstance().setActivity(this);
        VpnConnector.getInstance().setActivity(this);
        PaymentManager.getInstance().setActivity(this);
        BannedAppsManager.getInstance().setActivity(this);
        try {
            // A NameNotFoundException for the app's own package is only logged, so app info is
            // then not added.
            ApiClient.addAppInfo(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.e("FreeVPN", e.toString());
        }
        ApiClient.pingHosts();
        VpnConnector.getInstance().loadSavedVpnId();
        PanelManager.getInstance().requestPanel(true, true);
        BannedAppsManager.getInstance().refresh();
        // Only onPurchasesUpdated acts: each purchase in the update goes to PaymentManager with
        // its JSON, signature and token. Setup, history and consume results are ignored here.
        billingManager = new BillingManager(this, new BillingManager.BillingCallback() {
            @Override
            public void onSetupComplete() {
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    PaymentManager.getInstance().submitPurchase(purchase.getOriginalJson(),
                            purchase.getSignature(), purchase.getPurchaseToken());
                }
            }

            @Override
            public void onPurchaseHistoryLoaded(List<PurchaseHistoryRecord> purchaseHistory) {
            }

            @Override
            public void onConsumed(String token, int response) {
            }
        });
    }

    /**
     * billingManager is created only at the end of onCreate, so purchase and consumePurchase must
     * not be called before that.
     */
    public void purchase(String productId) {
        billingManager.launchPurchaseFlow(productId);
    }

    public void consumePurchase(String token) {
        billingManager.consume(token);
    }

    /**
     * A resId of 0 or below leaves the current image unchanged.
     */
    public void setLocationIcon(int resId) {
        if (resId > 0) {
            locationButton.setImageResource(resId);
        }
    }

    public void requestVpnPermission() {
        // VpnService.prepare returns null once the user has consented. In that case
        // onActivityResult is called directly with RESULT_OK, so both paths reach the same connect
        // step.
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            startActivityForResult(consent, REQUEST_VPN_PERMISSION);
        } else {
            onActivityResult(REQUEST_VPN_PERMISSION, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refused consent leaves the button text and the flag as they were.
        if (requestCode == REQUEST_VPN_PERMISSION && resultCode == RESULT_OK) {
            connectButton.setText(R.string.connecting);
            VpnConnector.getInstance().connect();
        }
    }

    /**
     * Only resets the flag and the text; stopping the service is up to the caller, as the connect
     * tap does.
     */
    public void setFabTapToConnect() {
        connected = false;
        connectButton.setText(R.string.tap_to_connect);
    }

    public void showConnectionFailedDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.connection_fail)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void startVpn(String tunConfig, String aesKey, String aesIv, int count, String[] addresses,
                         int[] ports, int[] probs, int vpnId) {
        // count and vpnId are not put on the intent. TunnelService indexes addresses, ports and
        // probs with the same server number, so the three arrays must line up. The button reads
        // connected as soon as the start is requested, before the tunnel exists.
        Intent intent = new Intent(this, TunnelService.class)
                .putExtra(TunnelService.EXTRA_TUN_CONFIG, tunConfig)
                .putExtra(TunnelService.EXTRA_AES_KEY, aesKey)
                .putExtra(TunnelService.EXTRA_AES_IV, aesIv)
                .putExtra(TunnelService.EXTRA_ADDRESSES, addresses)
                .putExtra(TunnelService.EXTRA_PORTS, ports)
                .putExtra(TunnelService.EXTRA_PROBS, probs);
        startService(intent);
        connected = true;
        connectButton.setText(R.string.connected);
    }

    public void showRewardTooltip(int resId) {
        // The tooltip is only shown here; nothing in this class hides it again.
        locationTooltip.setText(resId);
        locationTooltip.setVisibility(View.VISIBLE);
    }
}
