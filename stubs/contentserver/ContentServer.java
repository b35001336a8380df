// Stand-in for the game's content server, which is not rebuilt: a loopback-only HTTP server (the
// JDK's) that serves the files under stubs/contentserver/files at the paths UrlFactory builds. A
// request for X.gz with no such file is answered with X.json gzipped; any other path it has no
// file for answers 404. Run it on its own with: ContentServer [port] [files folder].
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class ContentServer {
	public static final String DEFAULT_FILES = "stubs/contentserver/files";

	private final HttpServer server;
	private final File root;

	/** Port 0 takes any free port. */
	public ContentServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The address to give ConfServer. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (!path.contains("..")) {
			File file = new File(root, path);
			File json = new File(root, path.replaceFirst("\\.gz$", ".json"));
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else if (path.endsWith(".gz") && json.isFile()) {
				ByteArrayOutputStream gz = new ByteArrayOutputStream();
				GZIPOutputStream out = new GZIPOutputStream(gz);
				out.write(Files.readAllBytes(json.toPath()));
				out.close();
				body = gz.toByteArray();
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File root = new File(args.length > 1 ? args[1] : DEFAULT_FILES);
		ContentServer server = new ContentServer(root, port);
		server.start();
		System.out.println("Content server on " + server.getUrl() + " serving " + root.getAbsolutePath());
	}
}
