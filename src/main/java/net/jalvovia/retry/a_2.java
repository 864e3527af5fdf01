/*
 * Sends form-encoded POST requests on a cached thread pool and reports to a ResponseListener on
 * the main looper. f runs each request on the pool: it checks that the listener is open and posts
 * onStart. It then calls execute until a call succeeds or retryHandler.a declines another attempt,
 * and posts either open or onFailure, then onFinish, after which the returned state is finished.
 * p, n and b change the timeout, retry policy and headers used by requests that start afterwards.
 */
package net.jalvovia.retry;

import android.os.Handler;
import android.os.Looper;

import d.a.a.a.e;
import d.a.a.a.s;
import d.a.a.a.z;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The HTTP client: posts form-encoded parameters on a background thread and hands the outcome to the
 * response listener on the main thread.
 */
public class a_2 {
	private final boolean trustAnyCertificate;
	private final int httpPort;
	private final int httpsPort;
	/**
	 * Insertion order is kept, so headers are sent in the order b added them. A repeated name
	 * replaces the earlier value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Applied as both the connect and the read timeout of every attempt.
	 */
	private int timeoutMs = 10000;
	/**
	 * Replaced by n. Each attempt's IOException is passed to a together with the attempt number.
	 */
	private RetryHandler retryHandler = new RetryHandler(0, 0);

	/**
	 * With trustAnyCertificate, HTTPS takes the server's certificate without a known CA. The ports are
	 * used for a URL that names none.
	 */
	public a_2(boolean trustAnyCertificate, int httpPort, int httpsPort) {
		this.trustAnyCertificate = trustAnyCertificate;
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
	}

	public void p(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	public void n(int retries, int intervalMs) {
		retryHandler = new RetryHandler(retries, intervalMs);
	}

	public void b(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Returns at once. The state finishes as cancelled if the handler is closed when the pool
	 * thread reaches the request. Otherwise it finishes as not cancelled on the main thread, just
	 * after onFinish.
	 */
	public WeakStateHolder f(final String url, final l params, final ResponseListener handler) {
		final RequestState state = new RequestState();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Checked only once, before sending, so a cancel after this point does not stop
				// the request or its callbacks.
				if (!handler.isOpen()) {
					state.finish(true);
					return;
				}
				post(new Runnable() {
					@Override
					public void run() {
						handler.onStart();
					}
				});
				final d.a.a.a.j0.t.i request = new d.a.a.a.j0.t.i(url);
				// One-element array so execute can report whether the form body was fully written.
				// The context below exposes that flag to retryHandler.a, and any other key gives
				// null.
				final boolean[] sent = {false};
				d.a.a.a.v0.e context = new d.a.a.a.v0.e() {
					@Override
					public Object d(String name) {
						if ("http.request_sent".equals(name)) return sent[0];
						if ("http.request".equals(name)) return request;
						return null;
					}
				};
				// attempt starts at 1 and grows with each IOException. The loop only ends through
				// one of the breaks.
				for (int attempt = 1; ; attempt++) {
					try {
						final s response = execute(url, params, sent);
						post(new Runnable() {
							@Override
							public void run() {
								try {
									// An IOException thrown by open is turned into onFailure,
									// carrying the response's status, headers and body.
									handler.open(response);
								} catch (IOException ex) {
									handler.onFailure(response.getStatus(), response.getHeaders(), response.getBody(), ex);
								}
							}
						});
						break;
					} catch (final IOException ex) {
						// When a returns false, failure is reported with status 0 and no headers
						// or body, and no further attempt is made.
						if (!retryHandler.a(ex, attempt, context)) {
							post(new Runnable() {
								@Override
								public void run() {
									handler.onFailure(0, null, null, ex);
								}
							});
							break;
						}
					}
				}
				// The main looper runs posts in order, so the handler always sees onStart, then
				// the outcome, then onFinish.
				post(new Runnable() {
					@Override
					public void run() {
						handler.onFinish();
						state.finish(false);
					}
				});
			}
		});
		return new WeakStateHolder(state);
	}

	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}

	private s execute(String address, l params, boolean[] sent) throws IOException {
		URL url = new URL(address);
		if (url.getPort() == -1) {
			int port = "https".equals(url.getProtocol()) ? httpsPort : httpPort;
			url = new URL(url.getProtocol(), url.getHost(), port, url.getFile());
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Only HTTPS connections are changed: any certificate chain and any host name are
		// accepted. Plain HTTP is unaffected.
		if (trustAnyCertificate && connection instanceof HttpsURLConnection) {
			HttpsURLConnection https = (HttpsURLConnection) connection;
			https.setSSLSocketFactory(trustingSslContext().getSocketFactory());
			https.setHostnameVerifier((host, session) -> true);
		}
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// Set before the custom headers, so a Content-Type added with b replaces it.
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		try {
			byte[] form = params.encode().getBytes(StandardCharsets.UTF_8);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form);
			}
			// Set only after the whole body is written, so a failure while connecting or writing
			// leaves it false.
			sent[0] = true;
			int status = connection.getResponseCode();
			// getResponseCode gives -1 when the answer is not valid HTTP.
			if (status == -1) throw new z("No HTTP response from " + url);
			// For status 400 and above, the error stream is read, which may be null. The response
			// body is then null.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			List<e> responseHeaders = new ArrayList<e>();
			for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
				// The null key holds the status line, not a header, so it is left out.
				if (field.getKey() == null) continue;
				for (String value : field.getValue()) responseHeaders.add(new e(field.getKey(), value));
			}
			return new s(status, responseHeaders.toArray(new e[0]), in == null ? null : readAll(in));
		} finally {
			// Runs after readAll has read the body, on both the success and the exception path.
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		// Closes the stream once it has been read to the end.
		try (InputStream input = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = input.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
			return bytes.toByteArray();
		}
	}

	private static SSLContext trustingSslContext() throws IOException {
		// A new context each call. Setup failures are wrapped in IOException, so they take the
		// same retry path as network errors.
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] {new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			}}, null);
			return context;
		} catch (Exception ex) {
			throw new IOException(ex);
		}
	}
}
