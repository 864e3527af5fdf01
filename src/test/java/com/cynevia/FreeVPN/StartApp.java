/*
 * Launches the app against the StandInServer, prints the selected server, the connect button's
 * text and the VIP state, and writes a PNG of the main window under target.
 */
package com.cynevia.FreeVPN;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.cynevia.FreeVPN.core.PanelManager;
import com.cynevia.FreeVPN.core.VpnConnector;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** README's start command: runs the app in its host against the stand-in server. Not part of the tests. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TestHost {
    @Test
    public void start() throws Exception {
        FreeVPN main = launchWithPanel();
        PanelManager.VpnEntry selected = PanelManager.findVpnById(PanelManager.getInstance().getVpnMap(),
                VpnConnector.getInstance().getSelectedVpnId());
        System.out.println("Selected server: " + selected.getName());
        System.out.println("Button: " + ((Button) main.findViewById(R.id.connect_button)).getText());
        System.out.println("VIP: " + PanelManager.getInstance().isVip());
        // NATIVE graphics mode is what makes draw put real pixels into the bitmap; the decor view
        // must already be laid out, because createBitmap throws on a zero width or height.
        View root = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and the stream fails to open if the
        // target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
