/*
 * Checks buying VIP from BuyVipPopupWindow. A purchase made after payNextFlow sends its data to
 * the pay API and makes the user VIP, while one made without it sends nothing. A refused payment
 * shows the server's reason, and the popup closes on cancel or on a touch at the window's corner.
 * popup builds a new popup on each call, so the popup reads PanelManager as it is at that moment.
 */
package com.cynevia.FreeVPN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.cynevia.FreeVPN.core.PanelManager;
import com.cynevia.FreeVPN.core.PaymentManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VipTest extends TestHost {
    private static BuyVipPopupWindow popup() {
        return Robolectric.buildActivity(BuyVipPopupWindow.class).setup().get();
    }

    @Test
    public void paidPurchaseGoesThroughPayApiAndMakesUserVip() throws Exception {
        launchWithPanel();
        BillingClient.payNextFlow();
        popup().findViewById(R.id.btn_3monthvip).performClick();
        await(() -> PanelManager.getInstance().isVip());
        // The signeddata parameter of the first pay call holds the purchase's JSON, whose
        // productId is the 3-month product.
        JSONObject purchase = new JSONObject(calls("pay").get(0).params.get("signeddata"));
        assertEquals("com.cynevia.freevpn.3monthvip", purchase.getString("productId"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pay_succ_please_refresh), ShadowToast.getTextOfLatestToast());

        BuyVipPopupWindow vip = popup();
        assertEquals(vip.getString(R.string.youarevip), ((TextView) vip.findViewById(R.id.vip_status_desc)).getText());
        // deadtime is in seconds, hence the factor of 1000; the date uses the JVM's default time
        // zone, and the label only has to start with it.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(PanelManager.getInstance().getDeadtime() * 1000));
        assertTrue(((TextView) vip.findViewById(R.id.vip_expire_time_desc)).getText().toString().startsWith("VIP until " + date));
        // A VIP who clicks another plan gets a toast instead; the pay count taken before the click
        // must be unchanged after settle.
        int pays = calls("pay").size();
        vip.findViewById(R.id.btn_1monthvip).performClick();
        assertEquals(vip.getString(R.string.youarevipnoneedbuy), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(pays, calls("pay").size());
    }

    @Test
    public void unpaidPurchaseChangesNothing() throws Exception {
        launchWithPanel();
        // Without payNextFlow, the purchase is expected to end unpaid: no pay call is sent and the
        // user is not made VIP.
        popup().findViewById(R.id.btn_12monthvip).performClick();
        settle();
        assertTrue(calls("pay").isEmpty());
        assertFalse(PanelManager.getInstance().isVip());
    }

    @Test
    public void refusedPaymentShowsItsReason() throws Exception {
        launchWithPanel();
        // submitPurchase is called directly, with a product the server answers with "Unknown
        // product."
        PaymentManager.getInstance().submitPurchase("{\"productId\":\"com.cynevia.freevpn.lifetime\",\"purchaseToken\":\"t1\"}", "sig", "t1");
        await(() -> "Unknown product.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PanelManager.getInstance().isVip());
    }

    @Test
    public void cancelOrATouchOutsideClosesPopup() {
        BuyVipPopupWindow cancelled = popup();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        BuyVipPopupWindow touched = popup();
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN at (1, 1) on the decor view is expected to finish the popup, as cancel
        // does.
        touched.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(touched.isFinishing());
        // No panel was loaded in this test, so the user is not VIP and the expiry line is hidden.
        assertEquals(View.GONE, touched.findViewById(R.id.vip_expire_time_desc).getVisibility());
    }
}
