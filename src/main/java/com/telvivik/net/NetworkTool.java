/*
 * Static HTTP helpers that are used in a fixed order. openUrl builds a GET connection with 5 s
 * timeouts, connect sends the request and accepts only 200, and fetchData_doClose reads the body
 * as UTF-8 and always disconnects. Failures become null or -1 rather than exceptions.
 */
package com.telvivik.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具: a GET connection to a URL, its response code and its body.
 */
public class NetworkTool {

	// 打开与一个URL相连接，超时5秒
	public static HttpURLConnection openUrl(Context context, String url) {
		try {
			// openConnection only creates the connection object. No request goes out until
			// getResponseCode or getInputStream is called.
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			return conn;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 返回响应码；无连接、失败或不是200时返回-1
	public static int connect(HttpURLConnection conn) {
		// A null from a failed openUrl gives -1, so callers can chain openUrl into connect without
		// their own null check.
		if (conn == null) {
			return -1;
		}
		try {
			int code = conn.getResponseCode();
			// Every code other than 200, redirects and errors included, collapses to -1.
			return code == HttpURLConnection.HTTP_OK ? code : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	// 读取全部内容(UTF-8)并断开连接
	public static String fetchData_doClose(HttpURLConnection conn) {
		// The expected caller passes a connection that connect accepted. The whole body is
		// buffered in memory before decoding, so a multi-byte UTF-8 character split across two
		// 1024-byte reads still decodes correctly.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream is = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on IOException alike, so the connection cannot be reused after
			// this call.
			conn.disconnect();
		}
	}
}
