// Stand-in for androidx.lifecycle's LifecycleOwner: a() gives its lifecycle.
package androidx.lifecycle;

public interface i {
    e a();
}
