// Stand-in for androidx.lifecycle's LifecycleObserver marker, under the obfuscated name the app calls.
package androidx.lifecycle;

public interface h {
}
