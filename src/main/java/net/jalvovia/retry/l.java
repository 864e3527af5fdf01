/*
 * Collects request parameters as strings in insertion order. encode joins them as URL-encoded
 * name=value pairs separated by &. d, e and f differ only in how the value becomes a string. A
 * repeated name replaces the value but keeps its first position.
 */
package net.jalvovia.retry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a request, sent form-encoded in the order they were put.
 */
public class l {
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void d(String name, int value) {
		params.put(name, Integer.toString(value));
	}

	public void e(String name, Object value) {
		// String.valueOf turns a null value into the text "null".
		params.put(name, String.valueOf(value));
	}

	public void f(String name, String value) {
		// A null value stored here makes encode throw when the request is sent.
		params.put(name, value);
	}

	/**
	 * Example: f("a", "x y") then d("n", 2) encodes as "a=x+y&n=2", since URLEncoder writes spaces
	 * as +.
	 */
	String encode() throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return form.toString();
	}
}
