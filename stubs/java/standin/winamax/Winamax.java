/*
 * Stand-in for the Winamax poker client (a separate program, not on this machine), for what
 * WinamaxMonitoringService and WinamaxClient use of it:
 * - its windows: one plain window per "window" named by the tables in its file, titled with that
 *   name (e.g. "Winamax 1") and sized to hold them; run as a Java program of main class Winamax,
 *   they are owned by "Winamax" in the window helper's list;
 * - its JSON-RPC server for trackers (messages ended by a NUL character) on localhost, at the hud
 *   port of its config.json ($HOME/Library/Application Support/winamax/tracker/config.json, read
 *   through WinamaxTrackerConfig; 8003 without it). It answers Authenticate, and any other request,
 *   with an empty result, then sends the positioning of its tables as an UpdateDatas message, again
 *   whenever its file changes, and a Ping every 10 seconds; Disconnect ends the connection.
 *
 * Its file holds the params of an UpdateDatas message as the client sends them (WinamaxParams):
 * {"userName":"Hero","tables":{"1":{"name":"... (123456789)#004","number":"#004","window":"Winamax 1",
 *  "bounds":{"x":0,"y":0,"width":800,"height":560},"isVisible":true,"isFocused":true,
 *  "players":[{"name":"Hero","seat":0,"starting_stack":20000}, ...]}}}
 *
 * Usage: Winamax tables.json
 */
package standin.winamax;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selnolin.x3.gui.monitoring.winamax.config.WinamaxTrackerConfig;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class Winamax {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		openWindows(MAPPER.readTree(file).path("tables"));

		int port = 8003;
		File config = new File(System.getProperty("user.home"), "Library/Application Support/winamax/tracker/config.json");
		if (config.exists()) {
			port = MAPPER.readValue(config, WinamaxTrackerConfig.class).getHud().getPort();
		}
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("localhost"))) {
			while (true) {
				// one tracker at a time
				try (Socket socket = server.accept()) {
					serve(socket, file);
				} catch (IOException e) {
					System.err.println("Winamax stand-in: " + e);
				}
			}
		}
	}

	private static void openWindows(JsonNode tables) {
		Map<String, JFrame> windows = new LinkedHashMap<>();
		SwingUtilities.invokeLater(() -> {
			for (JsonNode table : tables) {
				String title = table.path("window").asText();
				JFrame window = windows.computeIfAbsent(title, t -> {
					JFrame frame = new JFrame(t);
					frame.getContentPane().setBackground(new Color(0x3a0d0d));
					frame.getContentPane().setLayout(null);
					frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					frame.setBounds(60 + 40 * windows.size(), 60 + 40 * windows.size(), 400, 300);
					return frame;
				});
				JsonNode b = table.path("bounds");
				Rectangle bounds = new Rectangle(b.path("x").asInt(), b.path("y").asInt(), b.path("width").asInt(), b.path("height").asInt());
				JLabel label = new JLabel(table.path("name").asText(), JLabel.CENTER);
				label.setForeground(Color.WHITE);
				label.setBorder(BorderFactory.createLineBorder(Color.WHITE));
				label.setBounds(bounds);
				window.getContentPane().add(label);
				window.setSize(Math.max(window.getWidth(), bounds.x + bounds.width), Math.max(window.getHeight(), bounds.y + bounds.height));
			}
			windows.values().forEach(window -> window.setVisible(true));
		});
	}

	private static void serve(Socket socket, File file) throws IOException {
		OutputStream out = socket.getOutputStream();
		boolean[] logged = { false };
		Thread sender = new Thread(() -> {
			long sent = 0, lastPing = System.currentTimeMillis();
			int ping = 0;
			try {
				while (!socket.isClosed()) {
					if (logged[0] && file.lastModified() != sent) {
						sent = file.lastModified();
						send(out, message("UpdateDatas").set("params", MAPPER.readTree(file)));
					}
					if (System.currentTimeMillis() - lastPing >= 10000) {
						lastPing = System.currentTimeMillis();
						send(out, message("Ping").put("id", ++ping));
					}
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				System.err.println("Winamax stand-in: " + e);
			}
		}, "Winamax stand-in sender");
		sender.setDaemon(true);
		sender.start();

		for (String text; (text = read(socket.getInputStream())) != null;) {
			JsonNode request = MAPPER.readTree(text);
			String method = request.path("method").asText();
			if (method.equals("Disconnect")) {
				break;
			}
			// a message without a method answers one of our Pings
			if (!method.isEmpty() && request.hasNonNull("id")) {
				ObjectNode reply = MAPPER.createObjectNode().put("jsonrpc", "2.0").put("id", request.get("id").asInt());
				reply.putObject("result");
				send(out, reply);
				logged[0] |= method.equals("Authenticate");
			}
		}
	}

	private static ObjectNode message(String method) {
		return MAPPER.createObjectNode().put("jsonrpc", "2.0").put("method", method)
				.put("ts", System.currentTimeMillis() / 1000L).put("ns", "hud");
	}

	private static void send(OutputStream out, JsonNode message) throws IOException {
		synchronized (out) {
			out.write(MAPPER.writeValueAsBytes(message));
			out.write(0);
			out.flush();
		}
	}

	/** One message, up to its NUL character; null at the end of the stream. */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) > 0) {
			message.write(b);
		}
		return b < 0 ? null : message.toString(StandardCharsets.UTF_8);
	}
}
