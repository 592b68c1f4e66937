/*
 * Seeds two KO tournaments on site 5 and three KO rows, clears the flag of the Winamax bounties
 * update, and reruns the data update. It then reads back tournament B's only KO row and B's
 * bounty. A row whose HAND_NUM equals its TID is old-format. Tournament A mixes one old-format and
 * one new-format row, while B has a single old-format row. The expected result is that B's row
 * keeps existing with a hand number derived from its finish, and that B's bounty is unchanged.
 */
package com.selnolin.x3.server.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.application.SelnolinApplication;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * The Winamax bounties update the login runs handles the last KO row, of another tournament than
 * the group before it, as a single bounty.
 */
class WinamaxBountiesUpdateTest {

	private static final long TID_A = 900000002L;
	private static final long TID_B = 900000001L;

	@Test
	void lastOldFormatRowOfAnotherTournamentGetsItsHandNumberAndKeepsItsBounty() throws Exception {
		IDataRepository repository = TestInstall.updateData();
		try (Connection conn = repository.getConnection("test")) {
			// Finishes 7 and 4 and bounties 10 and 5. B's finish of 4 is what the expected
			// HAND_NUM adds to its TID.
			tournament(conn, TID_A, 7, 10f);
			tournament(conn, TID_B, 4, 5f);
			// tournament A sorts first: one old-format row (HAND_NUM == TID) and one new-format row
			ko(conn, TID_A, TID_A, 2f);
			// TID_A + 1234 differs from the TID, so this row is the new-format one of group A.
			ko(conn, TID_A, TID_A + 1234L, 3f);
			// tournament B: one old-format row, the last one read
			ko(conn, TID_B, TID_B, 1.5f);
		}
		// Clearing the flag makes the next updateData run the bounties update again.
		SelnolinApplication.getParametersService().deleteUpdate("checkWinamaxBounties2");

		repository.updateData();

		try (Connection conn = repository.getConnection("test")) {
			try (PreparedStatement pstmt = conn.prepareStatement("SELECT HAND_NUM FROM tournaments_ko WHERE TID=? AND SID=5")) {
				pstmt.setLong(1, TID_B);
				try (ResultSet res = pstmt.executeQuery()) {
					assertTrue(res.next(), "the KO row of tournament B is kept");
					// Worked value: 900000001 + 4 = 900000005, which is B's TID plus B's finish.
					assertEquals(TID_B + 4, res.getLong(1));
				}
			}
			try (PreparedStatement pstmt = conn.prepareStatement("SELECT BOUNTY FROM tournaments_v2_h1 WHERE TID=? AND SITE_ID_T=5")) {
				pstmt.setLong(1, TID_B);
				try (ResultSet res = pstmt.executeQuery()) {
					res.next();
					// B keeps its stored bounty of 5 rather than taking the KO amount of 1.5.
					assertEquals(5f, res.getFloat(1), 0.001f);
				}
			}
		}
	}

	private static void tournament(Connection conn, long tid, int finish, float bounty) throws Exception {
		try (PreparedStatement pstmt = conn.prepareStatement(
				"INSERT INTO tournaments_v2_h1 (TID, SITE_ID_T, NAME, FINISH, BOUNTY) VALUES (?, ?, ?, ?, ?)")) {
			pstmt.setLong(1, tid);
			pstmt.setInt(2, 5);
			pstmt.setString(3, "KO " + tid);
			pstmt.setInt(4, finish);
			pstmt.setFloat(5, bounty);
			pstmt.executeUpdate();
		}
	}

	private static void ko(Connection conn, long tid, long handNum, float amount) throws Exception {
		// The backquotes let the column named AGAINST be used even though AGAINST is an SQL
		// keyword.
		try (PreparedStatement pstmt = conn.prepareStatement(
				"INSERT INTO tournaments_ko (SID, TID, HAND_NUM, PSEUDO, `AGAINST`, AMOUNT) VALUES (?, ?, ?, ?, ?, ?)")) {
			pstmt.setInt(1, 5);
			pstmt.setLong(2, tid);
			pstmt.setLong(3, handNum);
			pstmt.setString(4, "Zed");
			pstmt.setString(5, "Bob");
			pstmt.setFloat(6, amount);
			pstmt.executeUpdate();
		}
	}
}
