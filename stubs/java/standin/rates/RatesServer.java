// Stands in for the product's exchange-rates feed (https://rates.example/rates-v2.json, then
// rates.json), which can't be had here. Answers both addresses of
// com.selnolin.x3.server.parameter.ParameterRepository.updateExchangeRates with the file
// <folder>/rates.json, read on each request: the JSON list of ExchangeRate items
// [{"from": "EURO", "to": "DOLLAR", "rate": 1.08}, ...] (currencies by their PokerVariables.Currency
// name; one unit of from is worth rate units of to). The file is written once with the starting
// rates below and can then be edited; the program reads the feed at its start and every hour.
// Usage: java -cp <classes+deps> standin.rates.RatesServer <port> <folder>
package standin.rates;

import standin.cloud.Http;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

public final class RatesServer {

	private static final String START = """
			[
			  {"from": "EURO", "to": "DOLLAR", "rate": 1.08},
			  {"from": "EURO", "to": "STERLING", "rate": 0.85},
			  {"from": "EURO", "to": "YEN", "rate": 160},
			  {"from": "DOLLAR", "to": "EURO", "rate": 0.93},
			  {"from": "STERLING", "to": "EURO", "rate": 1.18},
			  {"from": "YEN", "to": "EURO", "rate": 0.00625}
			]
			""";

	private RatesServer() {
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	/** Starts the server on 127.0.0.1:port (0: any free port), its rates file in the folder. */
	public static HttpServer start(int port, File folder) throws IOException {
		File rates = new File(folder, "rates.json");
		if (!rates.exists()) {
			folder.mkdirs();
			Files.writeString(rates.toPath(), START);
		}
		HttpServer server = Http.server(port);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/rates-v2.json") || path.equals("/rates.json")) {
				Http.send(exchange, 200, "application/json; charset=UTF-8", Files.readAllBytes(rates.toPath()));
			} else {
				Http.json(exchange, 404, Map.of("error", "not found"));
			}
		});
		server.start();
		return server;
	}
}
