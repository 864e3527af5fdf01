/*
 * Checks the dialogs that follow launch when the StandInServer answer asks for them. An update
 * dialog appears when update_checker is set and versionCode is 2, and none appears when only
 * update_checker is set. A five-star request appears when show_comment_tip is set. Each dialog's
 * positive button is clicked, and the store intent it opens is checked.
 */
package com.cynevia.FreeVPN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cynevia.FreeVPN.util.AdSizeHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateAndRateTest extends TestHost {
    @Test
    public void newerVersionOpensUpdateDialogWhoseDownloadOpensStore() throws Exception {
        server.data.put("update_checker", true).put("versionCode", 2);
        FreeVPN main = launch().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.android_auto_update_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals("Faster servers and fixes.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity is used while waiting because it leaves the intent queued for
        // the getNextStartedActivity that follows.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=com.cynevia.FreeVPN", store.getDataString());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        server.data.put("update_checker", true);
        launch();
        // Two update requests are awaited, then settle lets their answers be handled, so a null
        // dialog means no dialog was built, not that one is still pending.
        await(() -> calls("update").size() == 2);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void fiveStarOkOpensStoreAndSendsComment() throws Exception {
        server.data.put("show_comment_tip", true);
        FreeVPN main = launch().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.five_stars_tips), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.cynevia.FreeVPN", shadowOf(main).getNextStartedActivity().getDataString());
        // Besides the store intent, two comment requests are expected, and the first carries the
        // device's uuid.
        await(() -> calls("comment").size() == 2);
        assertEquals(AdSizeHelper.getUuid(), calls("comment").get(0).params.get("uuid"));
    }
}
