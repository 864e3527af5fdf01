/*
 * Forwards lifecycle events to AppOpenManager: calls with onAny true are ignored, and an ON_START
 * event calls owner.onStart unless a logger is passed and logger.a("onStart", 1) returns false.
 */
package com.cynevia.FreeVPN;

import androidx.lifecycle.i;
import androidx.lifecycle.n;

public class AppOpenManager_LifecycleAdapter implements androidx.lifecycle.d_2 {
    final AppOpenManager owner;

    AppOpenManager_LifecycleAdapter(AppOpenManager owner) {
        this.owner = owner;
    }


    @Override
    public void a(i source, androidx.lifecycle.e.b_2 event, boolean onAny, n logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        

        if (event == androidx.lifecycle.e.b_2.ON_START) {
            if (!hasLogger || logger.a("onStart", 1)) {
                owner.onStart();
            }
            return;
        }
    }
}
