/*
 * Acts as the poker client's end of the JSON-RPC link. A local ServerSocket accepts
 * WinamaxClient's connection, and the test writes NUL-ended UpdateDatas messages to it. After each
 * message a Ping round trip shows that everything sent before it has been handled. A PokerGame
 * whose last hand is at table 4 serves as the history: WinamaxLiveSeating.verify checks the
 * client's seats against it, and liveHand then gives a hand only for a table the history has not
 * played. A separate test covers WinamaxTable.updateData on a table created empty.
 */
package com.selnolin.x3.gui.monitoring.winamax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.gui.monitoring.winamax.client.WinamaxClient;
import com.selnolin.x3.gui.monitoring.winamax.config.RpcClientConfig;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The positioning the Winamax client sends (UpdateDatas), read by WinamaxClient into the monitoring
 * service: once the client's seats of a tournament table agree with the history's last hand there,
 * the table the client moves the hero to is seated from the client before its first hand.
 */
class WinamaxLiveSeatingTest {

	/**
	 * The tournament id, placed between parentheses in every table name.
	 */
	private static final long TID = 123456789L;

	/**
	 * Builds one UpdateDatas message holding a single table under the key index. The name and
	 * number carry the table after a #00 prefix, so 4 gives #004. Each name is seated at its array
	 * index from 0, with a starting stack of 20000 plus that index, and an empty name is still
	 * sent as a player in its slot.
	 */
	private static String update(String index, int table, String... names) {
		StringBuilder players = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			players.append(i > 0 ? "," : "").append("{\"name\":\"").append(names[i]).append("\",\"seat\":").append(i)
					.append(",\"starting_stack\":").append(20000 + i).append('}');
		}
		return "{\"jsonrpc\":\"2.0\",\"method\":\"UpdateDatas\",\"params\":{\"userName\":\"Hero\",\"tables\":{\"" + index
				+ "\":{\"name\":\"Sunday(" + TID + ")#00" + table + "\",\"number\":\"#00" + table
				+ "\",\"window\":\"Winamax 1\",\"bounds\":{\"x\":0,\"y\":0,\"width\":800,\"height\":560},\"isVisible\":true,\"isFocused\":true,\"players\":["
				+ players + "]}}}}";
	}

	/**
	 * One zero byte after the JSON ends each message on this link.
	 */
	private static void send(OutputStream out, String message) throws Exception {
		out.write(message.getBytes(StandardCharsets.UTF_8));
		out.write(0);
		out.flush();
	}

	/** Sends a Ping and waits for its answer, which the client gives once the messages before it are handled. */
	private static void sync(Socket winamax) throws Exception {
		send(winamax.getOutputStream(), "{\"jsonrpc\":\"2.0\",\"id\":9,\"method\":\"Ping\",\"ts\":1700000000,\"ns\":\"hud\"}");
		InputStream in = winamax.getInputStream();
		// Reads and discards bytes up to the NUL or the end of the stream; the 10 second socket
		// timeout bounds the wait.
		while (in.read() > 0) {
			// the answer, up to its NUL character
		}
	}

	@Test
	void updateWithBoundsAppliesToATableCreatedWithout() {
		WinamaxTable table = new WinamaxTable();
		WinamaxTable update = new WinamaxTable();
		update.setName("Sunday(" + TID + ")#004");
		update.setBounds(new WinamaxTableBounds());
		update.getBounds().setWidth(800);
		// Null and false are passed as the other arguments, and the name and width must still be
		// taken from the update without the table being marked removed.
		table.updateData(update, null, false);
		assertEquals("Sunday(" + TID + ")#004", table.getName());
		assertEquals(800, table.getBounds().getWidth());
		assertFalse(table.isRemoved());
	}

	@Test
	void clientSeatingSeatsTheNextTableBeforeItsFirstHand() throws Exception {
		TestInstall.prepare();
		WinamaxMonitoringService service = SelnolinApplication.getWinamaxMonitoringService();

		// the history's last hand of the tournament, at table 4
		PokerGame game = new PokerGame("");
		game.setRoomType(RoomType.WINAMAX);
		game.setSessionType(1);
		game.setTid(TID);
		game.setPseudoHero("Hero");
		PokerHand last = new PokerHand();
		last.setTable(4);
		// These fill seats 1 to 5 in order, so the empty entry leaves seat 3 unset in the history.
		// The update below sends that same entry as an empty name at index 2.
		String[] table4 = { "Hero", "Aldo", "", "Cleo", "Dina" };
		for (int i = 0; i < table4.length; i++) {
			if (!table4[i].isEmpty()) last.setPlayer(i + 1, new PokerPlayer(table4[i]));
		}
		game.getHands().add(last);

		// Port 0 picks a free port, and the backlog of 1 is enough for the single connection the
		// client opens.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
			WinamaxClient client = new WinamaxClient(service, new RpcClientConfig(server.getLocalPort()));
			try (Socket winamax = server.accept()) {
				winamax.setSoTimeout(10_000);
				OutputStream out = winamax.getOutputStream();
				// Table 4 with exactly the last hand's players, so the client's seats agree with
				// the history.
				send(out, update("1", 4, table4));
				sync(winamax);
				WinamaxLiveSeating.verify(game);
				// the history already holds hands of that table
				assertNull(WinamaxLiveSeating.liveHand(game));

				// A second table key for table 5, holding Zoe at index 0, an empty slot at 1, Hero
				// at 2 and Yann at 3.
				send(out, update("2", 5, "Zoe", "", "Hero", "Yann"));
				sync(winamax);
				PokerHand live = WinamaxLiveSeating.liveHand(game);
				// Seats come out one above the client's indexes: Zoe goes from 0 to 1, Hero from 2
				// to 3 and Yann from 3 to 4. The four entries, the empty one included, give four
				// seats.
				assertEquals(5, live.getTable());
				assertEquals(3, live.getHero().getSeat());
				assertEquals(1, live.getPlayer("Zoe").getSeat());
				assertEquals(4, live.getPlayer("Yann").getSeat());
				assertEquals(4, live.getNbSeats());
			} finally {
				// Runs even when an assertion fails, so the client is always disconnected before
				// the server socket closes.
				client.disconnect();
			}
		}
	}
}
