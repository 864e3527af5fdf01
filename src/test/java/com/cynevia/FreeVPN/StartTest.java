/*
 * Checks the app's start without waiting for a panel answer. SplashActivity hands over to FreeVPN,
 * whose connect button and two drawer rows are checked and clicked. A panel saved in FileStorage
 * is read at application start and shown in BuyVipPopupWindow. The first test builds both
 * activities itself rather than calling launch, so it can check that the splash finishes and which
 * intent it starts.
 */
package com.cynevia.FreeVPN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynevia.FreeVPN.core.PanelManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends TestHost {
    @Test
    public void launcherOpensMainScreenWithItsButtonAndDrawerRows() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(splash.get().isFinishing());
        // The intent the splash started is read from the application's shadow, and FreeVPN is
        // built from that same intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FreeVPN.class.getName(), next.getComponent().getClassName());
        FreeVPN main = Robolectric.buildActivity(FreeVPN.class, next).setup().get();
        assertEquals(main.getString(R.string.tap_to_connect), ((Button) main.findViewById(R.id.connect_button)).getText());
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        assertEquals(2, drawer.getAdapter().getCount());
        View vip = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("VIP", ((TextView) vip.findViewById(R.id.txt)).getText());
        assertEquals(R.drawable.ic_vip, shadowOf(((ImageView) vip.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        View rate = drawer.getAdapter().getView(1, null, drawer);
        assertEquals("Rate us", ((TextView) rate.findViewById(R.id.txt)).getText());

        // The VIP row opens BuyVipPopupWindow, and Rate us opens an ACTION_VIEW for the package's
        // market page. getNextStartedActivity removes each intent from the queue, so the second
        // read sees only the rate click.
        drawer.performItemClick(vip, 0, 0);
        assertEquals(BuyVipPopupWindow.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(rate, 1, 1);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cynevia.FreeVPN", store.getDataString());
    }

    @Test
    public void savedPanelIsLoadedAtStartAndItsPricesShowInVipPopup() throws Exception {
        FileStorage.getInstance().writeFile("PanelInfo", "{\"is_vip\":false,\"deadtime\":0,\"is_show_ad\":false,"
                + "\"vip_desc_1month\":\"one\",\"vip_desc_3month\":\"three\",\"vip_desc_12month\":\"twelve\"}");
        // freshProcess reruns the application start, which reads the saved panel; no activity is
        // launched and no server answer is awaited before the popup is built.
        freshProcess();
        assertFalse(PanelManager.getInstance().isShowAd());
        BuyVipPopupWindow popup = Robolectric.buildActivity(BuyVipPopupWindow.class).setup().get();
        assertEquals("one", ((Button) popup.findViewById(R.id.btn_1monthvip)).getText());
        assertEquals("three", ((Button) popup.findViewById(R.id.btn_3monthvip)).getText());
        assertEquals("twelve", ((Button) popup.findViewById(R.id.btn_12monthvip)).getText());
        // The saved panel has is_vip set to false, so the VIP status line is expected to be
        // hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.vip_status_desc).getVisibility());
    }
}
