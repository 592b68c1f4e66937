// Stands in for the product's account and licence server (https://www.app-server.example and
// its states file at https://states.app-server.example/state.txt), which can't be had here.
// A plain sign-in stand-in: it checks the pseudo and password the program sends against its own
// accounts file (see Accounts), and as a licence server it always refuses a licence: an accepted
// login is told that the evaluation has ended (code 2, licence mode 2, expired), a wrong pair is
// refused (code 0). The states file says open=false, connected=false.
// Answers the requests of com.selnolin.x3.application.service.ApplicationService:
//   /common-login-token-test.php, /common-logout.php, /common-register-computer-token.php
//       form POST -> the JSON that com.selnolin.cloud.auth.generator.LoginResponse reads
//   /common-authcode-test.php -> a one-time 64-hex code;  /autologin-test.php?c=&r= -> redirect to r
//   /state.txt, /state-test.txt -> the states properties
// Usage: java -cp <classes+deps> standin.account.AccountServer <port> <folder>
package standin.account;

import standin.cloud.Http;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AccountServer {

	private AccountServer() {
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	/** Starts the server on 127.0.0.1:port (0: any free port), its files in the folder. */
	public static HttpServer start(int port, File folder) throws IOException {
		Accounts accounts = new Accounts(folder);
		HttpServer server = Http.server(port);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = Http.params(exchange);
			switch (path) {
				case "/state.txt", "/state-test.txt" -> Http.text(exchange, 200, "open=false\nconnected=false\n");
				case "/common-login-token-test.php", "/common-logout.php", "/common-register-computer-token.php" ->
						Http.json(exchange, 200, answer(accounts, path, params));
				case "/common-authcode-test.php" -> {
					String pseudo = accepted(accounts, params);
					Http.text(exchange, pseudo == null ? 403 : 200, pseudo == null ? "refused" : accounts.issue("code", pseudo));
				}
				case "/autologin-test.php" -> {
					String code = params.get("c");
					if (accounts.holder("code", code) == null || params.get("r") == null) {
						Http.text(exchange, 403, "unknown code");
					} else {
						accounts.revoke("code", code);
						exchange.getResponseHeaders().set("Location", params.get("r"));
						Http.send(exchange, 302, "text/plain", new byte[0]);
					}
				}
				default -> Http.text(exchange, 404, "not found");
			}
		});
		server.start();
		return server;
	}

	/** The account of an accepted request (its password, or a device token on its device), else null. */
	private static String accepted(Accounts accounts, Map<String, String> params) throws IOException {
		String pseudo = Accounts.decode(params.get("login"));
		String token = params.get("device_token");
		boolean ok = token != null ? accounts.deviceHolds(token, pseudo, params.get("device_id"))
				: accounts.checkPassword(pseudo, Accounts.decode(params.get("password")));
		return ok ? Accounts.key(pseudo) : null;
	}

	private static Map<String, Object> answer(Accounts accounts, String path, Map<String, String> params) throws IOException {
		String pseudo = accepted(accounts, params);
		boolean login = path.equals("/common-login-token-test.php");
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("code", pseudo == null ? 0 : 2);
		answer.put("license", pseudo == null ? 0 : 2);
		answer.put("validity", 0);
		answer.put("registerDate", 0);
		answer.put("otherAccount", null);
		answer.put("userId", pseudo == null ? 0 : accounts.userId(pseudo));
		// a login or a check that is not only a look gets a sync token for the cloud stand-ins
		boolean sync = pseudo != null && login && !"true".equals(params.get("check"));
		answer.put("token", sync ? accounts.issue("sync", pseudo) : null);
		// a login by password from a computer that sent its device id gets a device token for it
		boolean device = sync && "true".equals(params.get("isLogin")) && params.get("device_token") == null && params.get("device_id") != null;
		answer.put("deviceToken", device ? accounts.issue("device", pseudo + " " + params.get("device_id")) : null);
		if (pseudo != null && "1".equals(params.get("revoke"))) {
			accounts.revoke("device", params.get("device_token"));
		}
		return answer;
	}
}
