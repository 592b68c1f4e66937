// Shared by the cloud stand-in servers (standin.backup, .sync, .xsync): stands in for the
// presigned URLs of the cloud storage behind the product's online services (a URL that allows one
// method, PUT or GET, on one stored file, with no other credential). The files live in the
// stand-in's folder.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Presigned {

	/** What a server does with the file once it was put or got. */
	public interface Then {
		void done(File file) throws IOException;
	}

	private record Grant(File file, String method, Then then) {
	}

	private static final String PATH = "/presigned/";

	/**
	 * Grants stay in this map for the life of the server and never expire, whereas cloud-storage
	 * presigned URLs carry an expiry time after which the storage refuses them.
	 */
	private final Map<String, Grant> grants = new ConcurrentHashMap<>();
	private final String base;

	/** Serves the URLs under /presigned/ of this server. */
	public Presigned(HttpServer server) {
		base = Http.address(server) + PATH;
		server.createContext(PATH, this::handle);
	}

	/**
	 * A URL that allows the method (PUT or GET) on the file; once it was put or got, then (if not
	 * null) is given the file. The URL ends with the file name, which the clients name their
	 * downloads by.
	 */
	public String url(File file, String method, Then then) {
		String id = Http.random(16);
		grants.put(id, new Grant(file, method, then));
		return base + id + "/" + URLEncoder.encode(file.getName(), StandardCharsets.UTF_8);
	}

	/** The file a URL of this server names, null for any other URL. */
	public File file(String url) {
		if (url == null || !url.startsWith(base)) return null;
		Grant grant = grants.get(url.substring(base.length()).split("/")[0]);
		return grant == null ? null : grant.file();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
		Grant grant = grants.get(parts[0]);
		if (grant == null || !grant.method().equals(exchange.getRequestMethod())) {
			Http.send(exchange, 403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = grant.file();
		if ("PUT".equals(grant.method())) {
			file.getParentFile().mkdirs();
			File part = new File(file.getParentFile(), "." + parts[0] + ".part");
			try (InputStream in = exchange.getRequestBody()) {
				Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			if (grant.then() != null) grant.then().done(file);
			Http.send(exchange, 200, "text/plain", new byte[0]);
		} else if (!file.isFile()) {
			Http.send(exchange, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
		} else {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
			if (grant.then() != null) grant.then().done(file);
		}
	}
}
