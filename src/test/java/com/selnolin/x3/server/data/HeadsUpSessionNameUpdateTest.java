/*
 * Seeds one player and two tournament rows that share a TID and site, clears the recorded flag of
 * the heads-up session-name update, and reruns the data update. It then checks that the row in the
 * h2 table was renamed. The insert helper writes the same tournament into both tables, changing
 * only the player id. The renamed name is the pseudo of the player linked in the o2 row.
 */
package com.selnolin.x3.server.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * The data update the login runs names a heads-up tournament after its opponent, in the tables of
 * both session types, when its flag is not yet recorded.
 */
class HeadsUpSessionNameUpdateTest {

	@Test
	void headsUpTournamentOfTheSecondSessionTypeGetsItsOpponentsName() throws Exception {
		IDataRepository repository = TestInstall.updateData();
		try (Connection conn = repository.getConnection("test")) {
			int opponent;
			try (PreparedStatement pstmt = conn.prepareStatement("INSERT INTO players (SITE_ID, PSEUDO) VALUES (?, ?)",
					Statement.RETURN_GENERATED_KEYS)) {
				// Site 3 matches the SITE_ID_T the helper gives both tournament rows.
				pstmt.setInt(1, 3);
				pstmt.setString(2, "Zoe");
				pstmt.executeUpdate();
				try (ResultSet keys = pstmt.getGeneratedKeys()) {
					keys.next();
					// The generated key of the new player becomes PLAYER_ID_T of the o2 row.
					opponent = keys.getInt(1);
				}
			}
			// the opponent's row of the tournament, and the hero's
			insert(conn, "tournaments_v2_o2", opponent);
			// The hero's row carries player id 0, so the opponent's pseudo can only come from the
			// o2 row with the same TID and site.
			insert(conn, "tournaments_v2_h2", 0);
		}
		// Without this deletion the update counts as already done, and the rerun would leave the
		// name "Turbo 5".
		SelnolinApplication.getParametersService().deleteUpdate("update_sessions_name_HU_2.6");

		repository.updateData();

		try (Connection conn = repository.getConnection("test");
				PreparedStatement pstmt = conn.prepareStatement("SELECT NAME FROM tournaments_v2_h2 WHERE TID=? AND SITE_ID_T=?")) {
			pstmt.setLong(1, 987650001L);
			pstmt.setInt(2, 3);
			try (ResultSet res = pstmt.executeQuery()) {
				res.next();
				// The opponent's pseudo "Zoe" is put in brackets before the original name "Turbo
				// 5".
				assertEquals("[Zoe] Turbo 5", res.getString(1));
			}
		}
	}

	private static void insert(Connection conn, String table, int playerId) throws Exception {
		// The table name is joined into the SQL text because JDBC parameters bind values only, not
		// identifiers.
		try (PreparedStatement pstmt = conn.prepareStatement(
				"INSERT INTO " + table + " (TID, SITE_ID_T, NAME, SEATS, PLAYER_ID_T) VALUES (?, ?, ?, ?, ?)")) {
			pstmt.setLong(1, 987650001L);
			pstmt.setInt(2, 3);
			pstmt.setString(3, "Turbo 5");
			// Two seats is the heads-up size this update looks for.
			pstmt.setInt(4, 2);
			pstmt.setInt(5, playerId);
			pstmt.executeUpdate();
		}
	}
}
