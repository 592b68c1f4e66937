// Stands in for the product's support pages (https://www.support-host.example/social/support.php
// and https://www.app.example/social/support.php), which can't be had here. Takes the
// multipart/form-data POSTs of com.selnolin.x3.server.utils.MultipartUtility (sent by
// SupportBackupDialog and DevToolWindow) and keeps each one in a folder of its own,
// <folder>/support/<date>-<n>/, one file per part (<field>.txt, or <field>-<file name> for a
// file part); answers {"status":"ok"}.
// Usage: java -cp <classes+deps> standin.support.SupportServer <port> <folder>
package standin.support;

import standin.cloud.Http;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SupportServer {

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	private SupportServer() {
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	/** Starts the server on 127.0.0.1:port (0: any free port), its files in the folder. */
	public static HttpServer start(int port, File folder) throws IOException {
		AtomicInteger count = new AtomicInteger();
		HttpServer server = Http.server(port);
		server.createContext("/", exchange -> {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			int at = type == null ? -1 : type.indexOf("boundary=");
			if (!"POST".equals(exchange.getRequestMethod()) || at < 0) {
				Http.json(exchange, 400, Map.of("status", "error", "message", "a multipart/form-data POST is expected"));
				return;
			}
			byte[] body = Http.body(exchange);
			File message = new File(new File(folder, "support"),
					new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "-" + count.incrementAndGet());
			message.mkdirs();
			byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, boundary, 0);
			while (start >= 0) {
				int headers = start + boundary.length + 2;
				int end = indexOf(body, boundary, headers);
				int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
				if (end < 0 || content < 0 || content > end) break;
				String head = new String(body, headers, content - headers, StandardCharsets.UTF_8);
				Matcher name = NAME.matcher(head);
				Matcher fileName = FILE_NAME.matcher(head);
				if (name.find()) {
					String file = fileName.find() ? name.group(1) + "-" + new File(fileName.group(1)).getName() : name.group(1) + ".txt";
					// the part ends with CRLF before the next boundary
					Files.write(new File(message, file.replace("/", "_").replace("\\", "_")).toPath(), Arrays.copyOfRange(body, content + 4, end - 2));
				}
				start = end;
			}
			Http.json(exchange, 200, Map.of("status", "ok"));
		});
		server.start();
		return server;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) return i;
		}
		return -1;
	}
}
