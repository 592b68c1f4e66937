// Stands in for the product's hand-history sync and chat server (wss://sync.example), which can't
// be had here. A WebSocket server for com.selnolin.x3.server.cloud.sync.SyncClient/SyncService
// and x3.gui.message.ChatWindow: JSON messages {id, action, data}, each answer carrying the id it
// answers; the connection is authenticated by its SelnolinAuth header (base64 login, "------",
// the sync token the account stand-in issued).
//   sync/url             -> a presigned URL where the client puts the JSON of a SyncFolder
//   sync/folder <url>    -> {downloadUrl, uploadUrl}: downloadUrl gives a zip holding to-upload.json
//                           (the entries of the folder this server lacks or holds shorter) and the
//                           files and folders of the account the client lacks; uploadUrl takes a
//                           zip of those files (entry names relative to the processed folder)
//   sync/file <folder>   -> {uploadUrl} when the one file of that SyncFolder is lacking, else {}
//   message/send <text>  -> {"action":"message","data":{"login","message"}} to every user connected
// Each account's files are kept in <folder>/sync/<account>/files/: what one computer of the
// account uploads, its other computers download. The presigned URLs are served over HTTP on
// another port of 127.0.0.1, chosen free.
// Usage: java -cp <classes+deps> standin.sync.SyncServer <port> <folder>
//   (<folder> is the account stand-in's folder, whose tokens it checks)
package standin.sync;

import standin.account.Accounts;
import standin.cloud.Http;
import standin.cloud.Presigned;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class SyncServer extends WebSocketServer {

	private final File folder;
	private final Accounts accounts;
	private final HttpServer http;
	private final Presigned presigned;
	private final CountDownLatch started = new CountDownLatch(1);

	private SyncServer(int port, File folder) throws IOException {
		// The WebSocket endpoint is plain ws with no TLS on the loopback address, whereas the sync
		// service it imitates is reached at a wss address, which by the WebSocket standard runs
		// over TLS.
		super(new InetSocketAddress("127.0.0.1", port));
		this.folder = folder;
		this.accounts = new Accounts(folder);
		this.http = Http.server(0);
		this.presigned = new Presigned(http);
		setReuseAddr(true);
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	/** Starts the server on 127.0.0.1:port, its files in the folder; returns once it listens. */
	public static SyncServer start(int port, File folder) throws Exception {
		SyncServer server = new SyncServer(port, folder);
		server.http.start();
		server.start();
		server.started.await();
		return server;
	}

	/** Stops the WebSocket server and the server of its presigned URLs. */
	public void shutdown() throws InterruptedException {
		stop(1000);
		http.stop(0);
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		try {
			String pseudo = accounts.syncLogin(handshake.getFieldValue("SelnolinAuth"));
			if (pseudo == null) {
				conn.close(CloseFrame.POLICY_VALIDATION, "token");
			} else {
				conn.setAttachment(pseudo);
			}
		} catch (IOException e) {
			conn.close(CloseFrame.TRY_AGAIN_LATER, e.toString());
		}
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		String pseudo = conn.getAttachment();
		if (pseudo == null) return;
		try {
			JsonNode message = Http.JSON.readTree(text);
			String action = message.path("action").asText();
			String data = message.path("data").asText(null);
			File account = new File(new File(folder, "sync"), Accounts.folderName(pseudo));
			File files = new File(account, "files");
			switch (action) {
				case "sync/url" -> reply(conn, message, presigned.url(new File(account, "incoming/" + Http.random(16) + ".json"), "PUT", null));
				case "sync/folder" -> {
					File sent = presigned.file(data);
					JsonNode syncFolder = Http.JSON.readTree(sent);
					sent.delete();
					reply(conn, message, Http.JSON.writeValueAsString(answerFolder(account, files, syncFolder)));
				}
				case "sync/file" -> {
					JsonNode syncFolder = Http.JSON.readTree(data);
					ObjectNode output = Http.JSON.createObjectNode();
					if (!lacking(inside(files, syncFolder.path("path").asText()), syncFolder).isEmpty()) {
						output.put("uploadUrl", uploadUrl(account, files));
					}
					reply(conn, message, Http.JSON.writeValueAsString(output));
				}
				case "message/send" -> {
					ObjectNode item = Http.JSON.createObjectNode().put("login", pseudo).put("message", data);
					ObjectNode chat = Http.JSON.createObjectNode().put("id", UUID.randomUUID().toString())
							.put("action", "message").put("data", Http.JSON.writeValueAsString(item));
					for (WebSocket other : getConnections()) {
						if (other.getAttachment() != null && other.isOpen()) other.send(Http.JSON.writeValueAsString(chat));
					}
				}
				default -> System.err.println("sync stand-in: unknown action " + action);
			}
		} catch (Exception e) {
			System.err.println("sync stand-in: " + text + ": " + e);
		}
	}

	private void reply(WebSocket conn, JsonNode message, String data) throws IOException {
		ObjectNode answer = Http.JSON.createObjectNode().put("id", message.path("id").asText())
				.put("action", message.path("action").asText()).put("data", data);
		conn.send(Http.JSON.writeValueAsString(answer));
	}

	/**
	 * The answer to a folder: a zip holding to-upload.json and what the client lacks of this
	 * folder, and where to put the files the server lacks.
	 */
	private Map<String, String> answerFolder(File account, File files, JsonNode syncFolder) throws IOException {
		File dir = inside(files, syncFolder.path("path").asText());
		Map<String, JsonNode> held = new HashMap<>();
		for (JsonNode file : syncFolder.path("files")) {
			held.put(file.path("name").asText(), file);
		}
		File zip = new File(account, "outgoing/" + Http.random(16) + ".zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), StandardCharsets.UTF_8)) {
			out.putNextEntry(new ZipEntry("to-upload.json"));
			out.write(Http.JSON.writeValueAsBytes(lacking(dir, syncFolder)));
			File[] children = dir.listFiles();
			for (File child : children == null ? new File[0] : children) {
				JsonNode client = held.get(child.getName());
				if (child.isDirectory() && client == null) {
					out.putNextEntry(new ZipEntry(child.getName() + "/"));
				} else if (child.isFile() && (client == null || client.path("size").asLong() < child.length())) {
					ZipEntry entry = new ZipEntry(child.getName());
					entry.setTime(child.lastModified());
					out.putNextEntry(entry);
					Files.copy(child.toPath(), out);
				}
			}
		}
		Map<String, String> output = new HashMap<>();
		output.put("downloadUrl", presigned.url(zip, "GET", File::delete));
		output.put("uploadUrl", uploadUrl(account, files));
		return output;
	}

	/** The entries of a SyncFolder that the server lacks in dir, or holds shorter. */
	private static List<JsonNode> lacking(File dir, JsonNode syncFolder) {
		List<JsonNode> lacking = new ArrayList<>();
		for (JsonNode file : syncFolder.path("files")) {
			File held = new File(dir, file.path("name").asText());
			boolean lacks = file.path("folder").asBoolean()
					? !held.isDirectory() : !held.isFile() || held.length() < file.path("size").asLong();
			if (lacks) lacking.add(file);
		}
		return lacking;
	}

	/** A URL taking a zip of files, which are then put in the account's files. */
	private String uploadUrl(File account, File files) {
		return presigned.url(new File(account, "incoming/" + Http.random(16) + ".zip"), "PUT", zip -> {
			try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip), StandardCharsets.UTF_8)) {
				for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
					File target = inside(files, entry.getName());
					if (entry.isDirectory()) {
						target.mkdirs();
					} else {
						target.getParentFile().mkdirs();
						copy(in, target);
						if (entry.getTime() > 0) target.setLastModified(entry.getTime());
					}
				}
			}
			zip.delete();
		});
	}

	private static void copy(InputStream in, File target) throws IOException {
		File part = new File(target.getParentFile(), "." + target.getName() + ".part");
		Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The file of a relative path under root; a path that leaves root is refused. */
	private static File inside(File root, String path) throws IOException {
		File file = new File(root, path).getCanonicalFile();
		File base = root.getCanonicalFile();
		if (!file.toPath().startsWith(base.toPath())) throw new IOException("outside the account: " + path);
		return file;
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		System.err.println("sync stand-in: " + e);
	}
}
