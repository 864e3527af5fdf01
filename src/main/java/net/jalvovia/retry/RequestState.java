/*
 * Records one request's outcome for a_2.f, which returns it wrapped in a WeakStateHolder.
 */
package net.jalvovia.retry;

/**
 * The state of one request: done once its handler has been told the outcome, cancelled when its
 * handler was closed before the request ran.
 */
public class RequestState {
	private volatile boolean done = false;
	private volatile boolean cancelled = false;

	public boolean isDone() {
		return done;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * cancelled is written before done, and both are volatile. A thread that sees done as true
	 * therefore also sees the matching cancelled value.
	 */
	void finish(boolean cancelled) {
		this.cancelled = cancelled;
		this.done = true;
	}
}
