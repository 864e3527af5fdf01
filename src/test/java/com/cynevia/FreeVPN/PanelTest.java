/*
 * Checks how the panel answer from the StandInServer is applied: the server list, the VIP state
 * and prices, the chosen server and its flag, what is saved to FileStorage, and the location
 * tooltip. PANEL_INFO_TIME grows by one with each panel answer and decides whether the tooltip
 * shows, so tests seed it before launch. Other tests change server.data before launch so the
 * answer carries a maintenance refusal, tips, or no servers. With no servers, the test checks that
 * the panel is requested again and saved once servers return.
 */
package com.cynevia.FreeVPN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynevia.FreeVPN.core.PanelManager;
import com.cynevia.FreeVPN.core.VpnConnector;
import com.cynevia.FreeVPN.util.AdSizeHelper;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PanelTest extends TestHost {
    @Test
    public void panelAnswerSetsStatePicksFirstServerShowsItsFlagAndIsSaved() throws Exception {
        FreeVPN main = launchWithPanel();
        PanelManager panel = PanelManager.getInstance();
        assertEquals(5, panel.getVpnMap().size());
        assertFalse(panel.isVip());
        assertEquals("3 months VIP - $7.99", panel.getVipDesc3Month());
        assertEquals(1, VpnConnector.getInstance().getSelectedVpnId());
        ImageButton location = (ImageButton) main.findViewById(R.id.location_button);
        assertEquals(R.drawable.united_states_flag, shadowOf(location.getDrawable()).getCreatedFromResId());
        JSONObject saved = new JSONObject(FileStorage.getInstance().readFile("PanelInfo"));
        assertEquals(5, saved.getJSONArray("vpn_list").length());
        // Nothing was saved before this launch, so the count starts at 1, and at a count of 1 the
        // tooltip is visible.
        assertEquals("1", FileStorage.getInstance().readFile("PANEL_INFO_TIME"));
        TextView tooltip = (TextView) main.findViewById(R.id.location_tooltip);
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        assertEquals(main.getString(R.string.choose_location_tips), tooltip.getText());
        assertEquals(AdSizeHelper.getUuid(), calls("panel").get(0).params.get("uuid"));
    }

    @Test
    public void savedServerIsKeptAndTooltipSkipsLaunchesPastTenButEveryThird() throws Exception {
        // A count of 10 becomes 11 on this launch, and at 11 the tooltip is hidden; the saved pick
        // of id 3, timed now, is fresh, so it is kept and the German flag shows.
        FileStorage.getInstance().writeFile("PANEL_INFO_TIME", "10");
        FileStorage.getInstance().writeFile("CHOOSE_VPN_ID", "3");
        FileStorage.getInstance().writeFile("CHOOSE_VPN_ID_TIME", Long.toString(System.currentTimeMillis() / 1000));
        FreeVPN main = launchWithPanel();
        assertEquals(3, VpnConnector.getInstance().getSelectedVpnId());
        ImageButton location = (ImageButton) main.findViewById(R.id.location_button);
        assertEquals(R.drawable.germany_flag, shadowOf(location.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.location_tooltip).getVisibility());
        assertEquals("11", FileStorage.getInstance().readFile("PANEL_INFO_TIME"));

        // From 12 the next answer makes the count 13, and at 13 the tooltip shows again; waiting
        // on the stored count tells the test that the answer has been handled.
        FileStorage.getInstance().writeFile("PANEL_INFO_TIME", "12");
        PanelManager.getInstance().requestPanel(false, true);
        await(() -> FileStorage.getInstance().readFile("PANEL_INFO_TIME").equals("13"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.location_tooltip).getVisibility());
    }

    @Test
    public void refusalShowsItsReason() throws Exception {
        server.data.put("maintenance", "Down for maintenance");
        launch();
        // The refusal text set in server.data is expected as a toast, and no server is loaded.
        await(() -> "Down for maintenance".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, PanelManager.getInstance().getVpnMap().size());
    }

    @Test
    public void tipsAreShownInADialog() throws Exception {
        server.data.put("tips", "New servers in Asia");
        launchWithPanel();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("New servers in Asia", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void failedPanelIsAskedForAgain() throws Exception {
        JSONArray servers = (JSONArray) server.data.remove("servers");
        launch();
        settle();
        // With servers removed from server.data, two panel requests are expected after settle, and
        // the servers are put back only once that count is checked.
        assertEquals(2, calls("panel").size());
        server.data.put("servers", servers);
        // idleFor moves the main looper's clock five seconds ahead, so work posted there with a
        // delay of up to five seconds runs; the await after it expects the restored five servers
        // to be fetched and saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> PanelManager.getInstance().getVpnMap().size() == 5);
        assertNotNull(FileStorage.getInstance().readFile("PanelInfo"));
    }
}
