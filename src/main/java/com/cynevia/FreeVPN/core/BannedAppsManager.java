package com.cynevia.FreeVPN.core;

import android.app.Activity;
import android.os.AsyncTask;

import com.cynevia.FreeVPN.AppLog;
import com.cynevia.FreeVPN.FileStorage;
import com.cynevia.FreeVPN.process.ProcessLister;
import com.cynevia.FreeVPN.process.model.ProcessInfo;
import com.cynevia.FreeVPN.util.AdSizeHelper;

import net.jalvovia.retry.l;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the list of banned apps. The list is loaded from the stored configuration and updated
 * from the server's answer to a running apps report.
 */
public class BannedAppsManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one list and one version.
     */
    private static BannedAppsManager instance;
    private Activity activity;
    private HashMap<String, Boolean> bannedApps;
    private int banVersion;

    static {
        instance = new BannedAppsManager();
    }

    private BannedAppsManager() {
        this.banVersion = 0;
        this.bannedApps = new HashMap<String, Boolean>();
    }

    public static BannedAppsManager getInstance() {
        return instance;
    }

    private class BanLoadTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... urls) {
            JSONObject report = new JSONObject();
            String existing = FileStorage.getInstance().readFile("HttpsRunningApps");
            if (existing != "") {
                try {
                    JSONObject existingConfig = new JSONObject(existing);
                    // Runs on the task's worker thread. The stored config replaces the list only
                    // if its ban_ver is above the one held; an unreadable file gives 0.
                    banVersion = parseBanConfig(existingConfig);
                } catch (Exception e) {
                    AppLog.e("HttpsRunningApps", "Got " + e.toString());
                }
            }
            try {
                // The report sends the version now held and the names of the running processes.
                JSONArray running = new JSONArray();
                for (ProcessInfo process : ProcessLister.listProcesses()) {
                    running.put(process.getProcessName());
                }
                report.put("ban_ver", banVersion);
                report.put("list", running);
            } catch (Exception e) {
                AppLog.e("HttpsRunningApps", "Got " + e.toString());
            }
            return report;
        }

        @Override
        protected void onPostExecute(JSONObject report) {
            // Runs on the main thread once the stored file has been read, so the report carries
            // the version from disk.
            BannedAppsManager.getInstance().reportRunningApps(report);
        }
    }

    /**
     * Returns the config's ban_ver even when it is not newer, and 0 on any exception. The map is
     * cleared before the new list is read, so a config that fails partway leaves the list empty or
     * partial while 0 is returned.
     */
    private int parseBanConfig(JSONObject config) {
        try {
            int version = config.getInt("ban_ver");
            if (version > banVersion) {
                bannedApps.clear();
                JSONArray banList = config.getJSONArray("ban_list");
                for (int i = 0; i < banList.length(); ++i) {
                    String packageId = banList.getString(i);
                    bannedApps.put(packageId, Boolean.TRUE);
                }
                // An invalid ignore pattern makes the whole configuration count as unparsed.
                Pattern.compile(config.getString("ignore_regex"));
            }
            return version;
        } catch (Exception e) {
            AppLog.e("HttpsRunningApps", "Got " + e.toString());
            return 0;
        }
    }

    public void reportRunningApps(JSONObject report) {
        l params = new l();
        params.e("uuid", AdSizeHelper.getUuid());
        params.e("info", report);
        ApiClient.send("running_apps", params, Boolean.TRUE, new RunningAppsCallback() {
            @Override
            public void onSuccess(int statusCode, d.a.a.a.e[] headers, JSONObject report) {
                AppLog.e("HttpsRunningApps", Integer.toString(statusCode));
                AppLog.e("HttpsRunningApps", report.toString());
                try {
                    boolean success =  report.getBoolean("succ");
                    if (success) {
                        // banVersion is not updated here. With 3 held and a response of 4, the
                        // list is replaced and the file is written, but banVersion stays 3 until
                        // the next refresh reads the file back.
                        int version = parseBanConfig(report);
                        // A response that failed to parse returns 0 and is never saved.
                        if (version > banVersion) {
                            // Serialize to disk
                            FileStorage.getInstance().writeFile("HttpsRunningApps", report.toString());
                        }
                    }
                } catch (Exception e) {
                    AppLog.e("HttpsRunningApps", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable exception) {
            }
        });
    }

    public HashMap<String, Boolean> getBannedApps() {
        return bannedApps;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call starts a new task that reads the stored file and then sends a report.
     */
    public void refresh() {
        new BanLoadTask().execute("");
    }
}
