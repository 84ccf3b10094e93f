// Stand-in for the app's servers (catalogue version, catalogue, media and help page): a small
// HTTP server on this machine's loopback that serves the files of a folder that a run gives it.
// A request's path names its file; MediaNav.aspx?MediaId=N gives media/N.mp3; a missing file is a
// 404. Runs reach it as the JVM's HTTP proxy (http.proxyHost, http.proxyPort), so that the app's
// own URLs stay as written.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class StubServer {
	public static HttpServer start(final File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				URI uri = exchange.getRequestURI();
				String query = uri.getQuery();
				File file = query != null && query.startsWith("MediaId=")
						? new File(root, "media/" + query.substring("MediaId=".length()) + ".mp3")
						: new File(root, uri.getPath());
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, file.length());
					OutputStream body = exchange.getResponseBody();
					Files.copy(file.toPath(), body);
					body.close();
				}
				exchange.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
