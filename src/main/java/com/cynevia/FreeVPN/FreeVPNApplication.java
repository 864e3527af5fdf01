/*
 * Application start-up: prepares file storage, loads panel settings, and sets up app-open ads only
 * when the panel enables them.
 */
package com.cynevia.FreeVPN;

import android.app.Application;

import com.cynevia.FreeVPN.core.PanelManager;
import com.google.android.gms.ads.n;

public class FreeVPNApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Storage must be initialised before PanelManager.loadPanelInfo. The ad setup runs only when ads
        // are enabled.
        FileStorage.getInstance().init(getApplicationContext());
        PanelManager.getInstance().loadPanelInfo();

        if (PanelManager.getInstance().isShowAd()) {
            n.a(this, new com.google.android.gms.ads.b0.c_2() {
                @Override
                public void a(com.google.android.gms.ads.b0.b_2 initializationStatus) {
                }
            });
            // The constructor registers the manager for lifecycle callbacks, so no reference needs
            // to be kept here.
            new AppOpenManager(this);
        }
    }
}
