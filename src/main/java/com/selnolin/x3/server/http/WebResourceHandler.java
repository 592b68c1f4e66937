/*
 * Maps request paths under a URL prefix onto class-path resources and sends each one back whole,
 * with a content type guessed from the file name. Folder paths fall back first to their own index
 * file and then to the root index file. Every exchange is closed when handle ends.
 */
package com.selnolin.x3.server.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Serves files of the class path to the local web server: a request under urlPrefix is answered
 * with the resource at the same place under resourceBase. A path ending with "/" gets the index
 * file of that folder, or else the index file of resourceBase (the pages route themselves).
 */
public class WebResourceHandler implements HttpHandler {

	private final String urlPrefix;
	private final String resourceBase;
	private final String indexFile;

	public WebResourceHandler(String urlPrefix, String resourceBase, String indexFile) {
		this.urlPrefix = urlPrefix;
		this.resourceBase = resourceBase;
		this.indexFile = indexFile;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			// The prefix is cut off by length only, not checked; a path no longer than the prefix
			// becomes empty and so gets the index file.
			path = path.length() > urlPrefix.length() ? path.substring(urlPrefix.length()) : "";
			String resource = resourceBase + path;
			if (path.isEmpty() || path.endsWith("/")) {
				resource += indexFile;
			}
			// A path containing ".." is never looked up. It then gets a 404 unless it ends with
			// "/", in which case it gets the root index.
			InputStream in = path.contains("..") ? null : WebResourceHandler.class.getResourceAsStream(resource);
			if (in == null && (path.isEmpty() || path.endsWith("/"))) {
				resource = resourceBase + indexFile;
				in = WebResourceHandler.class.getResourceAsStream(resource);
			}
			if (in == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			try (InputStream body = in) {
				byte[] content = body.readAllBytes();
				// guessContentTypeFromName returns null for an unknown extension, so
				// application/octet-stream is sent instead.
				String type = URLConnection.guessContentTypeFromName(resource);
				exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
				exchange.sendResponseHeaders(200, content.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(content);
				}
			}
		} finally {
			// Closing in finally covers the 404 return and any failure while reading or writing.
			exchange.close();
		}
	}
}
