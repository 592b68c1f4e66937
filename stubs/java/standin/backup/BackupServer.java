// Stands in for the product's user backup server (https://backup.app-server.example/prod), which
// can't be had here. Answers com.selnolin.x3.server.cloud.sync.SyncService (authenticated by its
// SelnolinAuth header: base64 login, "------", the sync token the account stand-in issued):
//   POST   <base>/backup/list         -> {"list": [{"name", "size", "modified"}]}, the account's backups
//   POST   <base>/backup {key,method} -> {"url": a presigned URL for the PUT or GET of that backup}
//   DELETE <base>/auth {login,token}  -> the sync token revoked
// The backups of an account are kept in <folder>/backup/<account>/, so that every install folder
// of the account lists and restores them.
// Usage: java -cp <classes+deps> standin.backup.BackupServer <port> <folder>
//   (<folder> is the account stand-in's folder, whose tokens it checks)
package standin.backup;

import standin.account.Accounts;
import standin.cloud.Http;
import standin.cloud.Presigned;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BackupServer {

	private BackupServer() {
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	/** Starts the server on 127.0.0.1:port (0: any free port), its files in the folder. */
	public static HttpServer start(int port, File folder) throws IOException {
		Accounts accounts = new Accounts(folder);
		HttpServer server = Http.server(port);
		Presigned presigned = new Presigned(server);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/auth") && "DELETE".equals(exchange.getRequestMethod())) {
				JsonNode data = Http.JSON.readTree(Http.body(exchange));
				String pseudo = accounts.holder("sync", data.path("token").asText());
				boolean deleted = pseudo != null && pseudo.equals(Accounts.key(data.path("login").asText()));
				if (deleted) accounts.revoke("sync", data.path("token").asText());
				Http.json(exchange, 200, Map.of("deleted", deleted));
				return;
			}
			String pseudo = accounts.syncLogin(exchange.getRequestHeaders().getFirst("SelnolinAuth"));
			if (pseudo == null) {
				Http.json(exchange, 401, Map.of("error", "token"));
				return;
			}
			File backups = new File(new File(folder, "backup"), Accounts.folderName(pseudo));
			if (path.endsWith("/backup/list")) {
				List<Map<String, Object>> list = new ArrayList<>();
				File[] files = backups.listFiles(file -> file.isFile() && !file.getName().startsWith("."));
				for (File file : files == null ? new File[0] : files) {
					list.add(Map.of("name", file.getName(), "size", file.length(), "modified", file.lastModified()));
				}
				Http.json(exchange, 200, Map.of("list", list));
			} else if (path.endsWith("/backup")) {
				JsonNode data = Http.JSON.readTree(Http.body(exchange));
				String key = data.path("key").asText();
				String method = data.path("method").asText().toUpperCase();
				if (key.isEmpty() || key.contains("/") || key.contains("\\") || key.startsWith(".") || !(method.equals("PUT") || method.equals("GET"))) {
					Http.json(exchange, 400, Map.of("error", "key"));
					return;
				}
				Http.json(exchange, 200, Map.of("url", presigned.url(new File(backups, key), method, null)));
			} else {
				Http.json(exchange, 404, Map.of("error", "not found"));
			}
		});
		server.start();
		return server;
	}
}
