/*
 * Adapts ResponseListener to JSON answers. open decodes the body as UTF-8, parses one JSON value
 * and routes by status and value type to N, K or I, while onFailure goes to I. The flags follow
 * the request's life: onStart clears complete, onFinish sets it, and cancel makes isOpen false.
 * a_2.f then skips the request if it has not started yet.
 */
package net.jalvovia.retry;

import d.a.a.a.e;
import d.a.a.a.s;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Handles a response whose body is JSON: N for a JSON object with a 2xx status, K for a JSON object
 * with an error status, I for any other body and for a request that failed.
 */
public abstract class f implements ResponseListener {
	private boolean complete = false;
	private boolean cancelled = false;

	public abstract void N(int status, e[] headers, JSONObject response);

	public abstract void I(int status, e[] headers, String body, Throwable error);

	public abstract void K(int status, e[] headers, Throwable error, JSONObject response);

	@Override
	public void open(s response) {
		int status = response.getStatus();
		// A missing body stays null and goes to I.
		String body = response.getBody() == null ? null : new String(response.getBody(), StandardCharsets.UTF_8);
		Object json = null;
		try {
			// nextValue reads only the first value, so trailing text is not checked. A parse error
			// leaves json null.
			json = body == null ? null : new JSONTokener(body).nextValue();
		} catch (Exception ex) {
			// not JSON: handed to I below
		}
		boolean success = status >= 200 && status < 300;
		IOException error = success ? null : new IOException("HTTP status " + status);
		if (json instanceof JSONObject && success) {
			N(status, response.getHeaders(), (JSONObject) json);
		} else if (json instanceof JSONObject) {
			K(status, response.getHeaders(), error, (JSONObject) json);
		} else {
			I(status, response.getHeaders(), body, error != null ? error : new IOException("Response is not a JSON object"));
		}
	}

	@Override
	public void onFailure(int statusCode, e[] headers, byte[] body, Throwable error) {
		I(statusCode, headers, body == null ? null : new String(body, StandardCharsets.UTF_8), error);
	}

	@Override
	public boolean isOpen() {
		return !cancelled;
	}

	@Override
	public void setState(int state) {
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public void handoff(ResponseListener listener, s response) {
		try {
			listener.open(response);
		} catch (IOException ex) {
			listener.onFailure(response.getStatus(), response.getHeaders(), response.getBody(), ex);
		}
	}

	@Override
	public void onHeaders(e[] headers) {
	}

	@Override
	public void redirect(ResponseListener listener, s response) {
		handoff(listener, response);
	}

	@Override
	public void onRedirect(URI currentURI) {
	}

	@Override
	public void onStart() {
		complete = false;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public void onFinish() {
		complete = true;
	}
}
