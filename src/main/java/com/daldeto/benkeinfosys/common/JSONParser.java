package com.daldeto.benkeinfosys.common;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.daldeto.benkeinfosys.networking.HttpClientUtil;

/**
 * Fetches a JSON object over HTTP, with a GET or with a POST of a JSON body.
 */
public class JSONParser {

	/**
	 * Returns null on any failure, including a body that is not JSON, so callers must handle null.
	 */
	public JSONObject getJSONFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			// Only this GET path goes through asciiUrl; the POST method uses its URL as given.
			connection = (HttpURLConnection) new URL(asciiUrl(url)).openConnection();
			connection.setRequestMethod("GET");
			return new JSONObject(HttpClientUtil.readBody(connection));
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Sends params as a UTF-8 JSON body. On failure the params object itself comes back, not null,
	 * so a reply key the caller looks for is absent.
	 */
	public JSONObject getJSONWithPostFromUrl(String url, JSONObject params) {
		HttpURLConnection connection = null;
		try {
			byte[] body = params.toString().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/json; charset=utf-8");
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(body);
			outputStream.close();
			return new JSONObject(HttpClientUtil.readBody(connection));
		} catch (Exception e) {
			return params;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Android's HttpURLConnection sends a URL's non-ASCII characters (the video screens' raw
	 * category and genre labels) percent-encoded as UTF-8; the JVM's sends them raw, so they are
	 * encoded here the same way.
	 */
	private String asciiUrl(String url) throws Exception {
		StringBuilder ascii = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Java bytes are signed, so every byte of a multi-byte UTF-8 character is negative and
			// falls under 0x21; space (0x20) is also encoded.
			if (b < 0x21 || b > 0x7e) {
				// The mask turns the signed byte back into 0 to 255, so é (C3 A9) becomes %C3%A9
				// and not FFFFFFC3.
				ascii.append(String.format("%%%02X", b & 0xff));
			} else {
				ascii.append((char) b);
			}
		}
		return ascii.toString();
	}
}
