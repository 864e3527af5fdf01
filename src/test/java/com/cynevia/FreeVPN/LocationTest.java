/*
 * Drives the server-list dialog that the location button opens and checks what a pick does: which
 * rows show which flag and VIP mark, what is saved under CHOOSE_VPN_ID, and when a connect call
 * goes out. Every test starts from launchWithPanel, so the five servers from the StandInServer
 * data are loaded before openServerList runs. The last test writes a saved pick before launch and
 * later reruns the application start through freshProcess.
 */
package com.cynevia.FreeVPN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynevia.FreeVPN.core.VpnConnector;

import org.junit.Test;

public class LocationTest extends TestHost {
    /**
     * The click does not return the dialog, so await idles the main looper until a fragment tagged
     * servers exists, and the list is then read from that fragment's dialog; if the fragment never
     * appears, await fails after twenty seconds.
     */
    private ListView openServerList(FreeVPN main) throws InterruptedException {
        main.findViewById(R.id.location_button).performClick();
        await(() -> main.getFragmentManager().findFragmentByTag("servers") != null);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("servers");
        return (ListView) dialog.getDialog().findViewById(R.id.list);
    }

    @Test
    public void listShowsEveryServerWithItsFlagAndVipLabel() throws Exception {
        ListView list = openServerList(launchWithPanel());
        assertEquals(5, list.getAdapter().getCount());
        View japan = list.getAdapter().getView(1, null, list);
        assertEquals("Japan", ((TextView) japan.findViewById(R.id.txt)).getText());
        assertEquals(R.drawable.japan_flag, shadowOf(((ImageView) japan.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        // A free server's VIP mark is expected to be INVISIBLE, not GONE, while row 3 is a VIP
        // server and shows its mark.
        assertEquals(View.INVISIBLE, japan.findViewById(R.id.vip).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.vip).getVisibility());
    }

    @Test
    public void freePickIsKeptAndConnects() throws Exception {
        FreeVPN main = launchWithPanel();
        // Row 1 is Japan but is saved as "2", so the stored value is the server's id, not its row.
        openServerList(main).performItemClick(null, 1, 1);
        assertEquals("2", FileStorage.getInstance().readFile("CHOOSE_VPN_ID"));
        assertEquals(R.drawable.japan_flag,
                shadowOf(((ImageView) main.findViewById(R.id.location_button)).getDrawable()).getCreatedFromResId());
        // The pick's consent request is answered with RESULT_OK, and the connect call is awaited
        // after that.
        grantVpnConsent(main);
        await(() -> calls("connect").size() > 0);
        assertEquals("2", calls("connect").get(0).params.get("vpn_id"));
    }

    @Test
    public void vipPickByNonVipOpensVipPopup() throws Exception {
        FreeVPN main = launchWithPanel();
        // Row 3 is a VIP server, so for a free user the pick opens BuyVipPopupWindow, the
        // selection stays at id 1 and no connect call is sent.
        openServerList(main).performItemClick(null, 3, 3);
        assertEquals(BuyVipPopupWindow.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, VpnConnector.getInstance().getSelectedVpnId());
        assertTrue(calls("connect").isEmpty());
    }

    @Test
    public void pickOlderThanAnHourIsDroppedUnlessUserIsVip() throws Exception {
        FileStorage.getInstance().writeFile("CHOOSE_VPN_ID", "3");
        // The saved time is in seconds and is exactly 3600 behind now, so the pick is at least an
        // hour old when the app reads it; for this free user it is dropped and id 1 is selected.
        FileStorage.getInstance().writeFile("CHOOSE_VPN_ID_TIME", Long.toString(System.currentTimeMillis() / 1000 - 3600));
        launchWithPanel();
        assertEquals(1, VpnConnector.getInstance().getSelectedVpnId());

        // The saved panel now has is_vip set and a deadtime an hour ahead; after freshProcess the
        // same hour-old pick of id 3 is kept.
        FileStorage.getInstance().writeFile("PanelInfo", "{\"is_vip\":true,\"deadtime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"is_show_ad\":false,\"vip_desc_1month\":\"\",\"vip_desc_3month\":\"\",\"vip_desc_12month\":\"\"}");
        freshProcess();
        VpnConnector.getInstance().loadSavedVpnId();
        assertEquals(3, VpnConnector.getInstance().getSelectedVpnId());
    }
}
