// Stands in for the product's file sync site (https://www.sync-site.example/sync.php and the
// storage of its blobs), which can't be had here. Answers com.selnolin.x3.server.cloud.xsync.XSyncClient:
// JSON POSTs {"op": ...} authenticated by X-Selnolin-Login (base64 pseudo), X-Selnolin-Device and
// "Authorization: Bearer <device token>" (a device token the account stand-in issued to that
// device), and the PUT and GET of the gzip blobs at presigned URLs.
//   consent {version, lang}            -> the account's consent kept
//   hello {source, label}              -> {consent, head_seq, source_state (new, other_device, bound), sources}
//   bind {source, label, mode}         -> the source bound to this device
//   prepare {source, items[{sha}]}     -> {have: [sha], put: [{sha, url, headers}]}
//   commit {source, ops[{op_id, path, prev_sha, sha, size, mtime, kind}]}
//                                      -> {results: [{op_id, status (ok, dup, conflict, missing_blob), seq, head_sha}]}
//   changes {source, after, limit}     -> {events: [{seq, source, path, sha, size, mtime, kind}], next, more}
//   list {source, after, limit}        -> {entries: [{path, sha, size, mtime}], next}: the source's files
//   urls {shas}                        -> {get: [{sha, url}]}
// Each account's state (sources, journal of events, head of each file) is kept in
// <folder>/xsync/<account>/state.json and its blobs in <folder>/xsync/<account>/blobs/<sha>.gz, so
// that another install folder of the account pulls what one pushed.
// Usage: java -cp <classes+deps> standin.xsync.XSyncServer <port> <folder>
//   (<folder> is the account stand-in's folder, whose tokens it checks); the endpoint is
//   http://127.0.0.1:<port>/sync.php
package standin.xsync;

import standin.account.Accounts;
import standin.cloud.Http;
import standin.cloud.Presigned;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public final class XSyncServer {

	private final File folder;
	private final Accounts accounts;
	private final Presigned presigned;

	private XSyncServer(File folder, HttpServer server) {
		this.folder = folder;
		this.accounts = new Accounts(folder);
		this.presigned = new Presigned(server);
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	/** Starts the server on 127.0.0.1:port (0: any free port), its files in the folder. */
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = Http.server(port);
		XSyncServer xsync = new XSyncServer(folder, server);
		server.createContext("/", xsync::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String login = exchange.getRequestHeaders().getFirst("X-Selnolin-Login");
		String device = exchange.getRequestHeaders().getFirst("X-Selnolin-Device");
		String bearer = exchange.getRequestHeaders().getFirst("Authorization");
		String pseudo = login == null ? null : new String(Base64.getDecoder().decode(login), StandardCharsets.UTF_8);
		if (bearer == null || !bearer.startsWith("Bearer ") || !accounts.deviceHolds(bearer.substring(7), pseudo, device)) {
			Http.json(exchange, 401, Map.of("error", "token", "message", "unknown device token"));
			return;
		}
		JsonNode body = Http.JSON.readTree(Http.body(exchange));
		File account = new File(new File(folder, "xsync"), Accounts.folderName(pseudo));
		ObjectNode answer;
		synchronized (this) {
			File file = new File(account, "state.json");
			ObjectNode state = file.isFile() ? (ObjectNode) Http.JSON.readTree(file) : Http.JSON.createObjectNode();
			answer = answer(body, state, new File(account, "blobs"), device);
			if (answer == null) {
				Http.json(exchange, 400, Map.of("error", "bad_request", "message", "unknown op"));
				return;
			}
			account.mkdirs();
			File part = new File(account, "state.json.part");
			Http.JSON.writeValue(part, state);
			Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		}
		Http.json(exchange, 200, answer);
	}

	/** The answer to one op, the state changed in place; null for an unknown op. */
	private ObjectNode answer(JsonNode body, ObjectNode state, File blobs, String device) {
		ObjectNode answer = Http.JSON.createObjectNode();
		String source = body.path("source").asText();
		ObjectNode sources = state.withObjectProperty("sources");
		ArrayNode events = state.withArrayProperty("events");
		JsonNode heads = state.path("heads").path(source);
		switch (body.path("op").asText()) {
			case "consent" -> {
				state.put("consent", body.path("version").asText());
				answer.put("consent", true);
			}
			case "hello" -> {
				answer.put("consent", state.has("consent"));
				answer.put("head_seq", events.size());
				JsonNode bound = sources.get(source);
				answer.put("source_state", bound == null ? "new" : device.equals(bound.path("device").asText()) ? "bound" : "other_device");
				ArrayNode list = answer.putArray("sources");
				sources.fields().forEachRemaining(entry -> {
					long bytes = 0;
					for (JsonNode head : state.path("heads").path(entry.getKey())) {
						bytes += head.path("size").asLong();
					}
					list.addObject().put("source", entry.getKey()).put("label", entry.getValue().path("label").asText())
							.put("this_device", device.equals(entry.getValue().path("device").asText()))
							.put("files", state.path("heads").path(entry.getKey()).size()).put("bytes", bytes)
							.put("updated", entry.getValue().path("updated").asLong());
				});
			}
			case "bind" -> {
				sources.putObject(source).put("label", body.path("label").asText()).put("device", device)
						.put("updated", System.currentTimeMillis());
				answer.put("source_state", "bound");
			}
			case "prepare" -> {
				ArrayNode have = answer.putArray("have");
				ArrayNode put = answer.putArray("put");
				for (JsonNode item : body.path("items")) {
					String sha = sha(item.path("sha").asText());
					if (sha == null) continue;
					File blob = new File(blobs, sha + ".gz");
					if (blob.isFile()) {
						have.add(sha);
					} else {
						put.addObject().put("sha", sha).put("url", presigned.url(blob, "PUT", null)).putObject("headers");
					}
				}
			}
			case "commit" -> {
				ArrayNode results = answer.putArray("results");
				ObjectNode ops = state.withObjectProperty("ops");
				ObjectNode kept = state.withObjectProperty("heads").withObjectProperty(source);
				for (JsonNode op : body.path("ops")) {
					String opId = op.path("op_id").asText();
					String path = op.path("path").asText();
					String sha = sha(op.path("sha").asText());
					String head = kept.path(path).path("sha").asText("");
					ObjectNode result = results.addObject().put("op_id", opId);
					if (ops.has(opId)) {
						result.put("status", "dup").put("seq", ops.get(opId).asLong());
					} else if (sha == null || !new File(blobs, sha + ".gz").isFile()) {
						result.put("status", "missing_blob");
					} else if (!head.equals(op.path("prev_sha").asText())) {
						result.put("status", "conflict").put("head_sha", head);
					} else {
						long seq = events.size() + 1;
						events.addObject().put("seq", seq).put("source", source).put("path", path).put("sha", sha)
								.put("size", op.path("size").asLong()).put("mtime", op.path("mtime").asLong())
								.put("kind", op.path("kind").asText());
						kept.putObject(path).put("sha", sha).put("size", op.path("size").asLong())
								.put("mtime", op.path("mtime").asLong());
						ops.put(opId, seq);
						sources.withObjectProperty(source).put("updated", System.currentTimeMillis());
						result.put("status", "ok").put("seq", seq);
					}
				}
			}
			case "changes" -> {
				long after = body.path("after").asLong();
				int limit = body.path("limit").asInt();
				ArrayNode page = answer.putArray("events");
				long next = after;
				for (JsonNode event : events) {
					if (event.path("seq").asLong() <= after) continue;
					if (page.size() == limit) break;
					page.add(event);
					next = event.path("seq").asLong();
				}
				answer.put("next", next);
				answer.put("more", next < events.size());
			}
			case "list" -> {
				String after = body.path("after").asText("");
				int limit = body.path("limit").asInt();
				List<String> paths = new ArrayList<>();
				heads.fieldNames().forEachRemaining(paths::add);
				paths.sort(null);
				ArrayNode entries = answer.putArray("entries");
				String next = "";
				for (String path : paths) {
					if (path.compareTo(after) <= 0) continue;
					if (entries.size() == limit) break;
					JsonNode head = heads.get(path);
					entries.addObject().put("path", path).put("sha", head.path("sha").asText())
							.put("size", head.path("size").asLong()).put("mtime", head.path("mtime").asLong());
					next = path;
				}
				answer.put("next", entries.size() == limit && !next.equals(paths.get(paths.size() - 1)) ? next : "");
			}
			case "urls" -> {
				ArrayNode get = answer.putArray("get");
				for (JsonNode item : body.path("shas")) {
					String sha = sha(item.asText());
					File blob = sha == null ? null : new File(blobs, sha + ".gz");
					if (blob != null && blob.isFile()) {
						get.addObject().put("sha", sha).put("url", presigned.url(blob, "GET", null));
					}
				}
			}
			default -> {
				return null;
			}
		}
		return answer;
	}

	/** A sha256 in hex, or null for anything else (it names a blob file). */
	private static String sha(String sha) {
		return sha.matches("[0-9a-f]{64}") ? sha : null;
	}
}
