// Stand-in for androidx.lifecycle's Lifecycle: a(observer) adds an observer; b_2 holds the events.
package androidx.lifecycle;

/**
 * Unlike the library's Lifecycle, observers here can't be removed and no current state is kept.
 */
public abstract class e {
    public enum b_2 { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY }

    public abstract void a(h observer);
}
