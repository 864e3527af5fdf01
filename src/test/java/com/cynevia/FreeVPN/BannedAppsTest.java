/*
 * Tests BannedAppsManager against the test server. A launch reports the running apps, and the
 * returned ban list and version are kept in memory and in HttpsRunningApps. The next refresh
 * reports that version. An answer whose list is invalid keeps nothing.
 */
package com.cynevia.FreeVPN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynevia.FreeVPN.core.BannedAppsManager;

import org.json.JSONObject;
import org.junit.Test;

public class BannedAppsTest extends TestHost {
    private JSONObject report(int call) throws Exception {
        // Parses the info parameter of the given running_apps call as JSON.
        return new JSONObject(calls("running_apps").get(call).params.get("info"));
    }

    @Test
    public void refreshReportsRunningAppsAndKeepsANewerList() throws Exception {
        launch();
        await(() -> BannedAppsManager.getInstance().getBannedApps().size() == 2);
        assertTrue(BannedAppsManager.getInstance().getBannedApps().containsKey("com.example.miner"));
        // The first report carries version 0, since nothing was stored yet, and a non-empty app
        // list.
        assertEquals(0, report(0).getInt("ban_ver"));
        assertTrue(report(0).getJSONArray("list").length() > 0);
        assertEquals(3, new JSONObject(FileStorage.getInstance().readFile("HttpsRunningApps")).getInt("ban_ver"));

        BannedAppsManager.getInstance().refresh();
        // Launch made two running_apps calls and the refresh two more, so report(2) is the
        // refresh's first call and carries the stored version 3.
        await(() -> calls("running_apps").size() == 4);
        assertEquals(3, report(2).getInt("ban_ver"));
    }

    @Test
    public void badAnswerKeepsNothing() throws Exception {
        server.data.put("ban_list", "not a list");
        launch();
        await(() -> calls("running_apps").size() == 2);
        settle();
        // An invalid list leaves both the in-memory map and the stored file empty.
        assertTrue(BannedAppsManager.getInstance().getBannedApps().isEmpty());
        assertEquals("", FileStorage.getInstance().readFile("HttpsRunningApps"));
    }
}
