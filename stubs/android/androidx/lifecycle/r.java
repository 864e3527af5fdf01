// Stand-in for androidx.lifecycle's ProcessLifecycleOwner: the app's lifecycle, which goes to
// ON_START when its first activity starts and to ON_STOP when its last one stops. Each observer is
// reached through its generated adapter, the class <observer's class>_LifecycleAdapter. It follows
// the activities of the process's application, which it finds through ActivityThread.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class r implements i, Application.ActivityLifecycleCallbacks {
    private static final r instance = new r();
    private final List<d_2> adapters = new ArrayList<>();
    private Application application;
    private int startedActivities = 0;

    private final e lifecycle = new e() {
        @Override
        public void a(h observer) {
            try {
                Class<?> type = observer.getClass();
                Constructor<?> constructor =
                        Class.forName(type.getName() + "_LifecycleAdapter").getDeclaredConstructor(type);
                constructor.setAccessible(true);
                adapters.add((d_2) constructor.newInstance(observer));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException("No generated adapter for " + observer, ex);
            }
        }
    };

    public static r k() {
        Application current = ActivityThread.currentApplication();
        if (current != instance.application) {
            instance.application = current;
            instance.adapters.clear();
            instance.startedActivities = 0;
            current.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    @Override
    public e a() {
        return lifecycle;
    }


    private void dispatch(e.b_2 event) {
        for (d_2 adapter : new ArrayList<>(adapters)) {
            adapter.a(this, event, false, new n());
        }
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        if (startedActivities++ == 0) dispatch(e.b_2.ON_START);
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        if (--startedActivities == 0) dispatch(e.b_2.ON_STOP);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
