// Stand-in for androidx.lifecycle's GeneratedAdapter, which the <observer>_LifecycleAdapter classes
// implement to pass each event on to their observer.
package androidx.lifecycle;

public interface d_2 {
    void a(i source, e.b_2 event, boolean onAny, n logger);
}
