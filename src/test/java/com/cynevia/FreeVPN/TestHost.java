/*
 * Base class for the Robolectric tests. Before each test it starts a StandInServer on data.json
 * and points the freevpn.api system properties at it. After each test it stops the server and
 * replaces the app's singletons, so the next test starts as a new process would. Helpers start the
 * app through SplashActivity, answer the VPN consent, pump the main looper until a condition
 * holds, and filter the requests the server recorded.
 */
package com.cynevia.FreeVPN;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cynevia.FreeVPN.core.ApiClient;
import com.cynevia.FreeVPN.core.BannedAppsManager;
import com.cynevia.FreeVPN.core.PanelManager;
import com.cynevia.FreeVPN.core.PaymentManager;
import com.cynevia.FreeVPN.core.VpnConnector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The host's part for a test: the stand-in server with the app's API setting pointed at it, the
 * app's singletons as a new process has them, and the app started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestHost {
    protected StandInServer server;

    @Before
    public void startHost() throws Exception {
        server = new StandInServer("stubs/server/standin/data.json").start();
        System.setProperty("freevpn.api.hosts", "127.0.0.1");
        System.setProperty("freevpn.api.port", Integer.toString(server.apiPort()));
    }

    /** Leaves the app's singletons as a new process has them, for the next test's application start. */
    @After
    public void stopHost() throws Exception {
        server.stop();
        freshSingletons();
    }

    /** Gives the app's singletons anew, as a new process has them. */
    private static void freshSingletons() throws Exception {
        // Each class needs a no-argument constructor and a static field named instance;
        // setAccessible opens private ones, and set(null, ...) writes the static field. If either
        // is missing, reflection throws and the test fails in @After.
        for (Class<?> type : new Class<?>[] {PanelManager.class, VpnConnector.class, PaymentManager.class, BannedAppsManager.class}) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, constructor.newInstance());
        }
        // reachableHosts is emptied in place, not replaced, so hosts that pingHosts found in one
        // test do not carry into the next.
        Field reachable = ApiClient.class.getDeclaredField("reachableHosts");
        reachable.setAccessible(true);
        ((List<?>) reachable.get(null)).clear();
    }

    /** A new process: fresh singletons, and the application's start run again. */
    protected static void freshProcess() throws Exception {
        freshSingletons();
        // Only onCreate runs again, on the same Application object; the object itself is not
        // recreated.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // The twenty-second limit turns a condition that never holds into an AssertionError
        // instead of a hung run.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs whatever is queued on the main looper before the condition is
            // checked; the 10 ms sleep gives other threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for half a second, for answers that change nothing to wait on. */
    protected static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        // The condition looks only at the clock, so the loop just idles the main looper every 10
        // ms for about half a second.
        await(() -> System.currentTimeMillis() > end);
    }

    /** The calls of one API path that the stand-in server got. */
    protected List<StandInServer.Request> calls(String path) {
        List<StandInServer.Request> calls = new ArrayList<>();
        // The copy is made under the list's lock and keeps the recorded order, so get(0) is the
        // first request for that path.
        synchronized (server.requests) {
            for (StandInServer.Request request : server.requests) {
                if (request.path.equals(path)) calls.add(request);
            }
        }
        return calls;
    }

    /**
     * Starts the app as the launcher does: SplashActivity, then the main screen it forwards to, after
     * which the finished SplashActivity is stopped and destroyed.
     */
    protected static ActivityController<FreeVPN> launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The splash is paused before FreeVPN is created and stopped and destroyed afterwards,
        // which follows the platform's order when one activity starts another.
        splash.pause();
        ActivityController<FreeVPN> main = Robolectric.buildActivity(FreeVPN.class, next).setup();
        splash.stop().destroy();
        return main;
    }

    /** The user grants the VPN consent that the app asked for. */
    protected static void grantVpnConsent(FreeVPN main) {
        // If the app started no activity for a result, consent is null and this line throws a
        // NullPointerException.
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
    }

    /** Starts the app and waits for the panel's server list. */
    protected static FreeVPN launchWithPanel() throws InterruptedException {
        FreeVPN main = launch().get();
        await(() -> PanelManager.getInstance().getVpnMap().size() > 0);
        return main;
    }
}
