package com.selnolin.x3.gui.monitoring.winamax.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.x3.gui.monitoring.winamax.config.RpcClientConfig;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JSON-RPC messages WinamaxClient exchanges with the Winamax client, here a stand-in server on
 * localhost: each message is JSON ended by a NUL character.
 */
class WinamaxClientTest {

	private final ObjectMapper mapper = new ObjectMapper();

	@BeforeAll
	static void logs(@TempDir File folder) {
		// The logger needs an install folder; one set up by another test is kept.
		if (SelnolinUtils.getInstallFolder().isEmpty()) {
			boolean all = SelnolinUtils.initAllSystem;
			SelnolinUtils.initAllSystem = false;
			SelnolinUtils.setInstallFolder(folder.getPath());
			SelnolinUtils.initOutputs();
			SelnolinUtils.initAllSystem = all;
		}
	}

	private static String read(Socket socket) throws Exception {
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) > 0) {
			message.write(b);
		}
		return message.toString(StandardCharsets.UTF_8);
	}

	private static void write(Socket socket, String message) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write(message.getBytes(StandardCharsets.UTF_8));
		out.write(0);
		out.flush();
	}

	/** Logs in with the stand-in answering the request with the given reply; gives the request. */
	private JsonNode login(String reply, boolean accepted) throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
			WinamaxClient client = new WinamaxClient(null, new RpcClientConfig(server.getLocalPort()));
			try (Socket peer = server.accept()) {
				CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
					try {
						String sent = read(peer);
						write(peer, reply);
						return sent;
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				});
				assertEquals(accepted, client.login());
				client.disconnect();
				return mapper.readTree(request.get(5, TimeUnit.SECONDS));
			}
		}
	}

	@Test
	void loginIsAcceptedUnlessTheReplyCarriesAnError() throws Exception {
		JsonNode request = login("{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":{\"authenticated\":true}}", true);
		assertEquals("2.0", request.get("jsonrpc").asText());
		assertEquals(1, request.get("id").asInt());
		assertEquals("Authenticate", request.get("method").asText());
		assertEquals("SELNOLIN", request.get("params").get("application").asText());
		assertTrue(request.get("ts").asLong() > 0);
		assertEquals("hud", request.get("ns").asText());

		login("{\"jsonrpc\":\"2.0\",\"id\":1,\"error\":{\"code\":401,\"message\":\"unknown key\"}}", false);
	}

	@Test
	void loginReplyIsKeptWhenAnotherMessageFollowsIt() throws Exception {
		// the reply, then at once a message of an unknown method, before the client polls
		login("{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":{\"authenticated\":true}}\u0000"
				+ "{\"jsonrpc\":\"2.0\",\"id\":0,\"method\":\"Status\"}", true);
	}

	@Test
	void pingIsAnsweredWithItsId() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
			WinamaxClient client = new WinamaxClient(null, new RpcClientConfig(server.getLocalPort()));
			try (Socket peer = server.accept()) {
				write(peer, "{\"jsonrpc\":\"2.0\",\"id\":7,\"method\":\"Ping\",\"ts\":1700000000,\"ns\":\"hud\"}");
				JsonNode answer = mapper.readTree(read(peer));
				assertEquals(7, answer.get("id").asInt());
				assertEquals("2.0", answer.get("jsonrpc").asText());
				assertTrue(answer.get("result").isEmpty());
			} finally {
				client.disconnect();
			}
		}
	}
}
