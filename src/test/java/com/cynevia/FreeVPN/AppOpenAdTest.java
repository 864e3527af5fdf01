/*
 * Checks with Robolectric that no app-open ad shows at first launch, and that one shows as a
 * dialog on the activity when the app returns to the foreground. It also checks that a different
 * ad shows the next time, after the first was dismissed. launch and settle come from TestHost.
 */
package com.cynevia.FreeVPN;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AppOpenAdTest extends TestHost {
    @Test
    public void loadedAdShowsWhenAppComesToForegroundAndNextLoadsAfterItCloses() throws Exception {
        ActivityController<FreeVPN> main = launch();
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        main.pause().stop();
        main.restart().resume();
        settle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The dialog's context wraps the main activity, so the ad belongs to that screen.
        assertSame(main.get(), ((ContextWrapper) ad.getContext()).getBaseContext());
        ad.dismiss();
        settle();

        main.pause().stop();
        main.restart().resume();
        settle();
        // A different dialog shows that a new ad was loaded after the first one closed.
        assertNotSame(ad, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
