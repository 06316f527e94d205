/*
 * GetHttp makes one GET with a 10 s connect and 20 s read timeout and returns an HttpResultObject
 * holding either the decoded body or an error code picked by exception type. readBody and
 * charsetOf are static so JSONParser can share them: readBody drains the response stream into
 * bytes and decodes them with the charset charsetOf finds in the Content-Type header.
 */
package com.daldeto.benkeinfosys.networking;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

/**
 * Fetches a page's text with a GET and wraps the text, or the kind of failure, in an HttpResultObject.
 */
public class HttpClientUtil {

	/**
	 * Both timeouts are in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	public HttpResultObject<String> GetHttp(String url) {
		HttpResultObject<String> resultObject = new HttpResultObject<String>();
		HttpURLConnection connection = null;
		// The catches go from narrowest to widest: the three specific exceptions are all
		// IOExceptions and Java rejects them if placed after the IOException catch.
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			int responseCode = connection.getResponseCode();
			// Any status but 200, including other 2xx codes, becomes a CONNECTION_USER error with
			// text such as "HTTP 404".
			if (responseCode == HttpURLConnection.HTTP_OK) {
				resultObject.setConnectionResult(readBody(connection));
			} else {
				resultObject.setError(HttpResultObject.CONNECTION_USER, "HTTP "
						+ responseCode);
			}
		} catch (SocketTimeoutException e) {
			resultObject.setError(HttpResultObject.CONNECTION_TIME_OUT);
		} catch (UnknownHostException e) {
			resultObject.setError(HttpResultObject.NO_NETWORK);
		} catch (ConnectException e) {
			resultObject.setError(HttpResultObject.CONNECTION_FAILE);
		} catch (IOException e) {
			resultObject.setError(HttpResultObject.CONNECTION_NETWORK_FAILE);
		} catch (Exception e) {
			resultObject.setError(HttpResultObject.CONNECTION_USER, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return resultObject;
	}

	/** The reply's body, decoded with the charset its Content-Type names (UTF-8 if none). */
	public static String readBody(HttpURLConnection connection) throws IOException {
		// getInputStream throws IOException for error statuses; GetHttp only calls this after a
		// 200.
		InputStream inputStream = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		// Reads 4 KB at a time until read returns -1, so a body of any length is collected.
		while ((length = inputStream.read(buffer)) != -1) {
			bytes.write(buffer, 0, length);
		}
		inputStream.close();
		return new String(bytes.toByteArray(),
				Charset.forName(charsetOf(connection.getContentType())));
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// For text/html; Charset="GBK" the split yields Charset="GBK", the lowercase
					// check matches, substring(8) gives "GBK" with quotes and removing them leaves
					// GBK.
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		// Also reached when the header exists but names no charset.
		return "UTF-8";
	}
}
