/*
 * Callback contract for one HTTP request's lifecycle: open-state and completion queries, opening a
 * request, handing it off or redirecting it to another listener, and start, header, redirect,
 * finish, failure and cancel notifications.
 */
package net.jalvovia.retry;

import d.a.a.a.s;

import java.io.FileNotFoundException;
import java.net.URI;

public interface ResponseListener {
	public boolean isOpen();
	public void setState(int state);
	public boolean isComplete();
	public void handoff(ResponseListener listener,s request);
	public void onHeaders(d.a.a.a.e[] headers);
	public void open(s request) throws FileNotFoundException;
	public void redirect(ResponseListener listener,s request);
	public void onRedirect(URI currentURI);
	public void onStart();
	public void cancel();
	public void onFinish();
	public void onFailure(int statusCode, d.a.a.a.e[] headers, byte[] body,Throwable error); 
}
