/*
 * Keeps the account and server-list state that the panel endpoint returns, in one shared instance.
 * requestPanel posts the device uuid, locale and flags, and retries every five seconds on failure.
 * On success it overwrites the VIP fields, rebuilds vpnMap, fixes the selected server in
 * VpnConnector, shows any dialogs and caches the raw JSON under "PanelInfo"; loadPanelInfo
 * restores the VIP and ad fields from that cache. setActivity must be called first, because the
 * dialogs, the network check and the success handler all use the stored activity, and the handler
 * casts it to FreeVPN.
 */
package com.cynevia.FreeVPN.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cynevia.FreeVPN.AppLog;
import com.cynevia.FreeVPN.FileStorage;
import com.cynevia.FreeVPN.FreeVPN;
import com.cynevia.FreeVPN.R;
import com.cynevia.FreeVPN.util.AdSizeHelper;
import com.cynevia.FreeVPN.update.UpdateChecker;

import d.a.a.a.e;

import net.jalvovia.retry.l;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelManager {
    private static PanelManager instance = new PanelManager();
    /**
     * Delay between a failed panel request and its retry; retries go on with no upper bound.
     */
    private static final long RETRY_DELAY_MS = 5000;

    private boolean isVip = false;
    /**
     * Expiry in seconds since the epoch, as grantTemporaryVip shows, filled from the server's
     * "deadtime".
     */
    private long deadtime = 0;
    private boolean isShowAd = true;
    private boolean updateChecker = false;
    private boolean showCommentTip = false;
    /**
     * Keyed by each entry's "id" from vpn_list, while an entry's getId returns its "vpn_id";
     * replaced by a new map on each successful panel load.
     */
    private HashMap<Integer, VpnEntry> vpnMap = new HashMap<Integer, VpnEntry>();
    private String vipDesc1Month = "";
    private String vipDesc3Month = "";
    private String vipDesc12Month = "";

    private Activity activity;

    /**
     * Maps an icon_name sent by the server to a bundled drawable; names not listed here give a
     * flag id of -1.
     */
    private static final Map<String, Integer> flagResources = new HashMap<>();

    static {
        flagResources.put("united_states_flag", R.drawable.united_states_flag);
        flagResources.put("japan_flag", R.drawable.japan_flag);
        flagResources.put("united_kingdom_flag", R.drawable.united_kingdom_flag);
        flagResources.put("singapore_flag", R.drawable.singapore_flag);
        flagResources.put("germany_flag", R.drawable.germany_flag);
        flagResources.put("australia_flag", R.drawable.australia_flag);
        flagResources.put("canada_flag", R.drawable.canada_flag);
        flagResources.put("china_flag", R.drawable.china_flag);
        flagResources.put("france_flag", R.drawable.france_flag);
        flagResources.put("hong_kong_flag", R.drawable.hong_kong_flag);
        flagResources.put("india_flag", R.drawable.india_flag);
        flagResources.put("netherlands_flag", R.drawable.netherlands_flag);
        flagResources.put("taiwan_flag", R.drawable.taiwan_flag);
        flagResources.put("poland_flag", R.drawable.poland_flag);
        flagResources.put("spain_flag", R.drawable.spain_flag);
        flagResources.put("italy_flag", R.drawable.italy_flag);
    }

    /**
     * One server row from vpn_list, holding the display name, the VIP flag and the resolved flag
     * drawable.
     */
    public class VpnEntry {
        private Integer flagResId;
        private Integer id;
        private Boolean isVip;
        private String name;

        public VpnEntry(Integer id, Integer vpnId, String name, String iconName, boolean isVip) {
            this.name = name;
            // getId returns this vpnId value, which is what findVpnById and VpnConnector's
            // selected id compare against.
            this.id = vpnId;
            Integer resId = flagResources.get(iconName);
            // An unknown icon name stores -1 instead of null, so getFlagResId always returns a
            // number.
            if (resId == null) {
                this.flagResId = -1;
            } else {
                this.flagResId = resId;
            }
            this.isVip = isVip;
        }

        public Integer getFlagResId() {
            return flagResId;
        }

        public Boolean isVip() {
            return isVip;
        }

        public String getName() {
            return name;
        }

        public Integer getId() {
            return id;
        }
    }

    private PanelManager() {
    }

    /**
     * Asks for a rating. Choosing OK opens the store page and then sends a "comment" request with
     * the uuid, whose response handler overrides nothing; "later" only closes the dialog.
     */
    private void showFiveStarDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        builder.g(R.string.five_stars_tips);
        builder.d(false);
        builder.k(R.string.five_stars_tips_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rateApp();
                l pm = new l();
                pm.e("uuid", AdSizeHelper.getUuid());
                ApiClient.send("comment", pm, true, new RunningAppsCallback() {});
            }
        });
        builder.i(R.string.five_stars_tips_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // A finishing activity gets no dialog, and the prompt is dropped without error.
        if (!activity.isFinishing()) {
            AlertDialog dialog = builder.a();
            dialog.show();
        }
    }

    /**
     * Shows server-supplied text with a single OK button that only dismisses it.
     */
    private void showTipDialog(String tips) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        builder.h(tips);
        builder.d(false);
        builder.k(R.string.five_stars_tips_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (!activity.isFinishing()) {
            AlertDialog dialog = builder.a();
            dialog.show();
        }
    }

    /**
     * Scans the values in order and compares getId, i.e. vpn_id, not the map key. For entries with
     * vpn_id 7 and 9, id 9 returns the second entry and -1 returns null.
     */
    public static VpnEntry findVpnById(HashMap<Integer, VpnEntry> map, int id) {
        Iterator<VpnEntry> vpnIt = map.values().iterator();
        while (vpnIt.hasNext()) {
            VpnEntry vpn = vpnIt.next();
            // getId is an Integer and id an int, so == unboxes and compares numbers, not
            // references.
            if (vpn.getId() == id) {
                return vpn;
            }
        }
        return null;
    }

    /**
     * Joins language and country with a dash, e.g. "en-US"; a locale with no country gives "en-".
     */
    public static String currentLanguage() {
        String currentLanguage = Locale.getDefault().getLanguage();
        currentLanguage += "-";
        currentLanguage += Locale.getDefault().getCountry();
        return currentLanguage;
    }

    public static PanelManager getInstance() {
        return instance;
    }

    public boolean isVip() {
        return isVip;
    }

    public boolean isShowAd() {
        return isShowAd;
    }

    public boolean isNetworkAvailable() {
        // Uses the stored activity, so it needs setActivity first; a missing service and no active
        // network both give false.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Restores only the six VIP and ad fields; update_checker, show_comment_tip and vpn_list are
     * not taken from the cache.
     */
    public void loadPanelInfo() {
        String info = FileStorage.getInstance().readFile("PanelInfo");
        if (info != "") {
            try {
                // A missing key or bad JSON ends the parse at that point. Fields read before it
                // keep their new values, the rest keep their old ones, and the exception is
                // dropped.
                JSONObject response = new JSONObject(info);
                this.isVip = response.getBoolean("is_vip");
                this.deadtime = response.getLong("deadtime");
                this.isShowAd = response.getBoolean("is_show_ad");
                this.vipDesc1Month = response.getString("vip_desc_1month");
                this.vipDesc3Month = response.getString("vip_desc_3month");
                this.vipDesc12Month = response.getString("vip_desc_12month");
            } catch (Exception e) {}
        }
    }

    /**
     * Opens the store app through a market: link; if no activity handles it, the same package is
     * opened as a Play Store web page.
     */
    public void rateApp() {
        String package_name = activity.getPackageName();
        try {
            activity.startActivity(new Intent(
                    "android.intent.action.VIEW", Uri
                    .parse("market://details?id=" + package_name)));
        } catch (ActivityNotFoundException anf) {
            activity.startActivity(new Intent(
                    "android.intent.action.VIEW", Uri
                    .parse("https://play.google.com/store/apps/details?id="
                            + package_name)));
        }
    }

    /**
     * Returns how many panel loads have succeeded, as counted by requestPanel; stored text that
     * isn't a number gives 0 and leaves the file as it is.
     */
    public int getPanelInfoTime() {
        int count = 0;
        String infoTime = FileStorage.getInstance().readFile("PANEL_INFO_TIME");
        if (infoTime == "") {
            // Stores 0, so the file holds a number for the increment in requestPanel.
            FileStorage.getInstance().writeFile("PANEL_INFO_TIME", Integer.toString(0));
        } else {
            try{
                count = Integer.parseInt(infoTime);
            }catch (Exception e) {
            }
        }
        return count;
    }

    /**
     * Grants VIP for five minutes, in memory only: deadtime is in seconds, so it becomes now +
     * 300. Nothing is written to the cache, and the next successful panel load overwrites both
     * fields.
     */
    public void grantTemporaryVip() {
        this.isVip = true;
        this.deadtime = System.currentTimeMillis()/1000 + 5*60;
    }

    /**
     * Posts the device uuid, language, country and the given flags with a nonce; PaymentManager
     * also calls this after a purchase.
     */
    public void requestPanel(final boolean isLogin, final boolean payEnable) {
        l pm = new l();
        pm.e("uuid", AdSizeHelper.getUuid());
        pm.f("language", currentLanguage());
        pm.f("locate", Locale.getDefault().getCountry());
        pm.e("is_login", isLogin);
        pm.e("pay_enable", payEnable);
        pm.e("reward_ad_enable", true);
        ApiClient.send("panel", pm, true, new RunningAppsCallback() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                AppLog.d("PanelInfo", "do request fail and request again");
                // Retries on the main thread after RETRY_DELAY_MS with the same arguments, as
                // often as failures occur.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PanelManager.this.requestPanel(isLogin, payEnable);
                    }
                }, RETRY_DELAY_MS);
            }

            @Override
            public void onSuccess(int statusCode, e[] headers, JSONObject response) {
                AppLog.e("PanelInfo", Integer.toString(statusCode));
                AppLog.e("PanelInfo", response.toString());
                try {
                    boolean succ = response.getBoolean("succ");
                    if (succ) {
                        // Fields are set one by one. A missing key throws JSONException, which
                        // leaves the earlier fields updated and skips the map rebuild, the cache
                        // write and the counter below.
                        PanelManager.this.isVip = response.getBoolean("is_vip");
                        PanelManager.this.deadtime = response.getLong("deadtime");
                        PanelManager.this.isShowAd = response.getBoolean("is_show_ad");
                        PanelManager.this.updateChecker = response.getBoolean("update_checker");
                        PanelManager.this.showCommentTip = response.getBoolean("show_comment_tip");
                        PanelManager.this.vipDesc1Month = response.getString("vip_desc_1month");
                        PanelManager.this.vipDesc3Month = response.getString("vip_desc_3month");
                        PanelManager.this.vipDesc12Month = response.getString("vip_desc_12month");
                        if (PanelManager.this.updateChecker) {
                            UpdateChecker.checkForUpdates(activity);
                        }
                        if (PanelManager.this.showCommentTip) {
                            PanelManager.this.showFiveStarDialog();
                        }
                        JSONArray vpnList = response.getJSONArray("vpn_list");
                        // A new map is assigned instead of clearing the old one, so a map obtained
                        // earlier from getVpnMap keeps the old entries.
                        PanelManager.this.vpnMap = new HashMap<Integer, VpnEntry>();
                        for (int i = 0; i < vpnList.length(); i++) {
                            JSONObject vpn = vpnList.getJSONObject(i);
                            final Integer id = vpn.getInt("id");
                            final Integer vpnId = vpn.getInt("vpn_id");
                            final String name = vpn.getString("name");
                            final String iconName = vpn.getString("icon_name");
                            final boolean isVip = vpn.getBoolean("is_vip");
                            PanelManager.this.vpnMap.put(id, new VpnEntry(id, vpnId, name, iconName, isVip));
                        }
                        if (PanelManager.this.vpnMap.size() > 0) {
                            // Keeps the saved server if it is in the new list. Otherwise, or when
                            // none is saved (-1), it selects the entry stored under key 0 without
                            // persisting, so the saved choice and its time stay untouched.
                            Integer selectedVpnId = VpnConnector.getInstance().getSelectedVpnId();
                            VpnEntry vpn = findVpnById(PanelManager.this.vpnMap, selectedVpnId);
                            if (selectedVpnId == -1 || vpn == null) {
                                ((FreeVPN)activity).setLocationIcon(PanelManager.this.vpnMap.get(0).getFlagResId());
                                VpnConnector.getInstance().setSelectedVpnId(PanelManager.this.vpnMap.get(0).getId(), false);
                            } else {
                                ((FreeVPN)activity).setLocationIcon(vpn.getFlagResId());
                            }
                        }
                        if (response.has("tips")) {
                            String tips = response.getString("tips");
                            PanelManager.this.showTipDialog(tips);
                        }
                        // Written only after every step above succeeded, so a response that failed
                        // to parse never replaces the cached one.
                        FileStorage.getInstance().writeFile("PanelInfo", response.toString());
                        int count = PanelManager.this.getPanelInfoTime();
                        FileStorage.getInstance().writeFile("PANEL_INFO_TIME", Integer.toString(count + 1));
                        // count is the value before this load. The tooltip shows for the first ten
                        // loads (0 to 9), then only when count is a multiple of 3, i.e. at 12, 15,
                        // 18 and so on.
                        if (count < 10 || count % 3 == 0) {
                            ((FreeVPN)activity).showRewardTooltip(R.string.choose_location_tips);
                        }
                    } else {
                        // A response with succ false shows its reason and is not retried.
                        String reason = response.getString("reason");
                        Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    AppLog.e("PanelInfo", e.toString());
                }
            }
        });
    }

    public String getVipDesc12Month() {
        return vipDesc12Month;
    }

    public String getVipDesc1Month() {
        return vipDesc1Month;
    }

    public String getVipDesc3Month() {
        return vipDesc3Month;
    }

    public long getDeadtime() {
        return deadtime;
    }

    public HashMap<Integer, VpnEntry> getVpnMap() {
        return vpnMap;
    }

    /**
     * Must be set before requestPanel, isNetworkAvailable or any dialog is used; the success
     * handler casts it to FreeVPN.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
