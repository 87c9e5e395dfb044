/*
 * UpdateServer.java - stand-in for the app's update server
 *
 * The app fetches its version file and its camera database from fixed URLs
 * (http://updates.example/autoupdate/Android_version.txt and
 * http://www.camera-update.example/autoupdate/camera.bin); that server cannot
 * be had.  This small HTTP server, on the JDK's com.sun.net.httpserver only,
 * takes its place: it serves the files of one folder, each by the last part
 * of the request path (so /autoupdate/camera.bin is <folder>/camera.bin),
 * honours Range requests ("bytes=a-b", "bytes=a-") with 206 and just the
 * bytes asked for, and answers 404 for a file it does not have.
 * It is not the maker's server; stubs/update/ holds the files it serves.
 *
 * Run by hand (listens on 127.0.0.1):
 *   java stubs/UpdateServer.java 8080 stubs/update
 * and start the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080
 * so that the app's fixed URLs reach it.  Tests call start(0, folder), which
 * takes a free port, and read the requests it answered from requests().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UpdateServer {
	private static final List<String> requests = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("update server on 127.0.0.1:" + server.getAddress().getPort()
				+ " serving " + new File(args[1]).getAbsolutePath());
	}

	/** Starts a server on 127.0.0.1 (port 0: a free one) serving the files of folder. */
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				serve(exchange, folder);
			} catch (IOException e) {
				// the client went away (e.g. it read only the headers)
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/** The requests answered so far, each as "path" or "path bytes=a-b" (the Range asked for). */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	private static void serve(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String range = exchange.getRequestHeaders().getFirst("Range");
		synchronized (requests) {
			requests.add(range == null ? path : path + " " + range);
		}
		File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
		if (!file.isFile()) {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		int from = 0;
		int to = data.length - 1;
		int status = HttpURLConnection.HTTP_OK;
		if (range != null && range.startsWith("bytes=")) {
			String[] ends = range.substring(6).split("-", -1);
			from = Integer.parseInt(ends[0].trim());
			if (!ends[1].trim().isEmpty()) {
				to = Math.min(to, Integer.parseInt(ends[1].trim()));
			}
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			status = HttpURLConnection.HTTP_PARTIAL;
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + to + "/" + data.length);
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.sendResponseHeaders(status, to < from ? -1 : to - from + 1);
		OutputStream out = exchange.getResponseBody();
		out.write(data, from, to - from + 1);
		out.close();
	}
}
