package com.cynevia.FreeVPN;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cynevia.FreeVPN.core.BannedAppsManager;
import com.cynevia.FreeVPN.core.PanelManager;
import com.cynevia.FreeVPN.core.PaymentManager;
import com.cynevia.FreeVPN.core.VpnConnector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** The host's part: the stand-in server, a fresh process's singletons, the app's start. */
final class TestHost {
    private TestHost() {
    }

    /** Starts the stand-in server and points the app's API setting at it. */
    static StandInServer startServer() throws Exception {
        StandInServer server = new StandInServer("stubs/server/standin/data.json").start();
        System.setProperty("freevpn.api.hosts", "127.0.0.1");
        System.setProperty("freevpn.api.port", Integer.toString(server.apiPort()));
        return server;
    }

    /** Gives the app's singletons anew, as a new process has them, and runs the application's start again. */
    static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {PanelManager.class, VpnConnector.class, PaymentManager.class, BannedAppsManager.class}) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, constructor.newInstance());
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Runs the main looper until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** Starts the app as the launcher does: SplashActivity, then the main screen it forwards to. */
    static ActivityController<FreeVPN> launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(FreeVPN.class, next).setup();
    }
}
