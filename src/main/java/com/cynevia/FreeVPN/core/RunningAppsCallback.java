package com.cynevia.FreeVPN.core;

import net.jalvovia.retry.f;
import d.a.a.a.e;

import org.json.JSONObject;

/**
 * Delivers onSuccess at most once. The first error is swallowed; only later errors are passed
 * on to onFailure.
 */
public class RunningAppsCallback extends f {
    private boolean responded = false;
    private boolean errorReceived = false;

    /**
     * The first error is dropped, and every later one reaches onFailure. The flags are never
     * reset, so an instance serves one request.
     */
    private void handleError(int status, Throwable exception) {
        if (!errorReceived) {
            errorReceived = true;
        } else {
            onFailure(status, exception);
        }
    }

    @Override
    public void I(int status, e[] headers, String body, Throwable exception) {
        handleError(status, exception);
    }

    @Override
    public void K(int status, e[] headers, Throwable exception, JSONObject body) {
        handleError(status, exception);
    }

    @Override
    public void N(int status, e[] headers, JSONObject body) {
        // The flag is set only after onSuccess returns, so if onSuccess throws, a later response
        // is still delivered.
        if (!responded) {
            onSuccess(status, headers, body);
            responded = true;
        }
    }

    public void onFailure(int statusCode, Throwable exception) {

    }

    public void onSuccess(int statusCode, e[] headers, JSONObject body) {

    }
}
