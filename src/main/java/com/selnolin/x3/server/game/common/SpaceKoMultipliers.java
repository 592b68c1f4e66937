/*
 * Loads space-KO bounty statistics from the database, either for one tournament or aggregated over
 * a filter, and renders them for display. Both queries put columns in the same order so that read
 * can fill any instance: a games count, one hit count per multiplier, then legend and unknown
 * counts, won and expected amounts. The getters derive the draw total and a weighted average
 * multiplier from the hit counts. Column text, summary text and an HTML tooltip are built from
 * these, with the tooltip comparing observed hits against counts expected from PROBABILITIES.
 */
package com.selnolin.x3.server.game.common;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormatSymbols;

import org.apache.commons.dbutils.DbUtils;

public class SpaceKoMultipliers implements FilterVariables
{
	public static final String COLUMN_NAME="sessions.columns.space_ko"; //$NON-NLS-1$
	public static final String PANEL_NAME="summary.space_ko"; //$NON-NLS-1$

	/**
	 * MULTIPLIERS and PROBABILITIES are parallel by index, and hits plus the SQL column order
	 * follow the same index. The probabilities add up to 1: 0.001+0.005+0.045+0.126+0.223+0.6.
	 */
	static final float[] MULTIPLIERS=new float[] { 100, 10, 3, 2, 1, (float)0.4 };
	static final float[] PROBABILITIES=new float[] { (float)0.001, (float)0.005, (float)0.045, (float)0.126, (float)0.223, (float)0.6 };

	/**
	 * The six multiplier columns run from X100 down to X04, matching MULTIPLIERS, followed by
	 * legend, unknown, won and expected, which is the order read expects.
	 */
	private static final String COLUMNS="k.X100_S, k.X10_S, k.X3_S, k.X2_S, "
								+"k.X1_S, k.X04_S, k.LEGEND_S, k.UNKNOWN_S, "
		                        +"k.WON_S, k.EXP_S";
	private static final String SUMS="SUM(k.X100_S), SUM(k.X10_S), SUM(k.X3_S), SUM(k.X2_S), SUM(k.X1_S), SUM(k.X04_S), SUM(k.LEGEND_S), SUM(k.UNKNOWN_S), SUM(k.WON_S), SUM(k.EXP_S)";

	/**
	 * The constant 1 in the first column fills the games slot, so a single tournament reads back
	 * as one game. [TABLE] is replaced by H1 or O1 before preparing.
	 */
	private static final String GAME_SQL="SELECT 1, "+COLUMNS+" FROM tournaments_V2_"
									+"[TABLE]"+" AS t"+" STRAIGHT_JOIN "+"game_space_ko AS k ON k.ID_S=t.ID_T"
							        +" AND k.PLAYER_ID_S=t.PLAYER_ID_T"
							        +" AND k.TID_S=t.TID"
							        +" WHERE t.UNIQUE_ID=?";

	/**
	 * The subquery opened here is closed inside SUMMARY_JOIN with ") AS g", so whatever text is
	 * placed between the two must supply its FROM and WHERE clauses. COUNT(k.ID_S) becomes the
	 * games value.
	 */
	private static final String SUMMARY_SELECT="select sql_no_cache COUNT(k.ID_S), "+SUMS
											   +" from (select ID_T, PLAYER_ID_T, TID";
	private static final String SUMMARY_JOIN=" AND SPECIAL_TYPE="+GameSpecialty.SPACE_KO_TYPE.getId()
											   +") AS g"
											   +" STRAIGHT_JOIN "+"game_space_ko AS k"
											   +" ON k.ID_S=g.ID_T"
											   +" AND k.PLAYER_ID_S=g.PLAYER_ID_T"
											   +" AND k.TID_S=g.TID";

	/**
	 * All counters start at zero, so a new instance stands for an empty result.
	 */
	int games=0;
	final int[] hits=new int[MULTIPLIERS.length];
	int legend=0, unknown=0;
	float won=0, expected=0;

	/**
	 * Returns null when no row matches or when the query fails; failures are logged rather than
	 * thrown.
	 */
	public static SpaceKoMultipliers getGame(long uniqueId, boolean hero)
	{
		SpaceKoMultipliers multipliers=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet res=null;
		try {
			conn=SelnolinApplication.getDataRepository().getConnection("SpaceKoMultipliers.getGame"); //$NON-NLS-1$
			pstmt=conn.prepareStatement(GAME_SQL.replace("[TABLE]", hero ? "H1" : "O1"));
			pstmt.setLong(1, uniqueId);
			res=pstmt.executeQuery();
			// Only the first row is read.
			if (res.next())
				multipliers=SpaceKoMultipliers.read(res);
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return multipliers;
	}

	/**
	 * Starts from an empty instance, so unlike getGame it returns zeroed statistics rather than
	 * null when no row comes back or an error occurs.
	 */
	public static SpaceKoMultipliers getSummary(FilterNode node, int playerId, boolean live)
	{
		SpaceKoMultipliers multipliers=new SpaceKoMultipliers();
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet res=null;
		try {
			conn=SelnolinApplication.getDataRepository().getConnection("SpaceKoMultipliers.getSummary"); //$NON-NLS-1$
			pstmt=SelnolinApplication.getGameRepository().makePSTMTForTournaments(conn, SUMMARY_SELECT, SUMMARY_JOIN, node, "", "", -1, -1, 0, playerId, false, live, //$NON-NLS-1$
					                                                             "SpaceKoMultipliers.getSummary"); //$NON-NLS-1$
			res=pstmt.executeQuery();
			if (res.next())
				multipliers=SpaceKoMultipliers.read(res);
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
		return multipliers;
	}

	/**
	 * JDBC columns are 1-based; ++k advances before each read, so column 1 goes to games and
	 * columns 2 to 7 go to hits.
	 */
	private static SpaceKoMultipliers read(ResultSet res) throws SQLException
	{
		SpaceKoMultipliers multipliers=new SpaceKoMultipliers();
		int k=0;
		multipliers.games=res.getInt(++k);
		for (int i=0; i<MULTIPLIERS.length; i++)
			multipliers.hits[i]=res.getInt(++k);
		multipliers.legend=res.getInt(++k);
		multipliers.unknown=res.getInt(++k);
		multipliers.won=res.getFloat(++k);
		multipliers.expected=res.getFloat(++k);
		return multipliers;
	}

	public int getGames()
	{
		return games;
	}

	/**
	 * Draws count only the multiplier hits; legend and unknown results are left out.
	 */
	public int getDraws()
	{
		int draws=0;
		for (int hit:hits)
			draws+=hit;
		return draws;
	}

	/**
	 * Weighted mean multiplier. Example: one x2 hit and three x0.4 hits give (2 + 1.2) / 4 = 0.8.
	 * Returns 0 rather than dividing by zero when there are no draws.
	 */
	public float getAverage()
	{
		int draws=getDraws();
		if (draws==0)
			return 0;
		float sum=0;
		for (int i=0; i<MULTIPLIERS.length; i++)
			sum+=hits[i]*MULTIPLIERS[i];
		return sum/draws;
	}

	/**
	 * The legend count comes first, then the multipliers from x100 down to x0.4; items with a zero
	 * count are left out.
	 */
	public String getColumnText()
	{
		StringBuilder text=new StringBuilder();
		append(text, I18NManager.getMessage("sessions.columns.space_ko.legend"), legend); //$NON-NLS-1$
		for (int i=0; i<MULTIPLIERS.length; i++)
			append(text, getMultiplierText(i), hits[i]);
		return text.toString();
	}

	/**
	 * Items are joined with " - ", and a count above one is added in brackets, for example an item
	 * with count 3 is written as item(3).
	 */
	private static void append(StringBuilder text, String item, int count)
	{
		if (count>0) {
			if (text.length()>0)
				text.append(" - "); //$NON-NLS-1$
			text.append(item);
			if (count>1)
				text.append('(').append(count).append(')');
		}
	}

	public String getSummaryText()
	{
		return "x"+format(getAverage(), 2);
	}

	/**
	 * euroRate scales the won and expected amounts before formatting. The table lists multipliers
	 * from lowest to highest because the loop runs backwards.
	 */
	public String getTooltip(float euroRate, String currency)
	{
		int draws=getDraws();
		StringBuilder html=new StringBuilder("<html>"); //$NON-NLS-1$
		html.append(I18NManager.getMessage("summary.space_ko.tooltip").replace("[GAMES]", ""+games)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (draws>0) {
			html.append("<br>").append(I18NManager.getMessage("summary.space_ko"+(draws==1 ? ".value.one" : ".value")).replace("[DRAWS]", ""+draws).replace("[AVG]", format(getAverage(), 2))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			html.append("<table cellspacing=0 cellpadding=1 border=0><tr><td><b>").append(I18NManager.getMessage("summary.space_ko.multiplier")).append("</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$
			html.append("<td align=right><b>&nbsp;&nbsp;").append(I18NManager.getMessage("summary.space_ko.hit")).append("</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$
			html.append("<td align=right><b>&nbsp;&nbsp;").append(I18NManager.getMessage("summary.space_ko.expected")).append("</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$
			html.append("<td align=right><b>&nbsp;&nbsp;").append(I18NManager.getMessage("summary.space_ko.difference")).append("</b></td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i=MULTIPLIERS.length-1; i>=0; i--) {
				// Example: with 10 draws, x0.4 expects 10 * 0.6 = 6.0 hits; if 4 were hit, the
				// difference column shows -2.0.
				float expectedHits=draws*PROBABILITIES[i];
				html.append("<tr><td>").append(getMultiplierText(i)).append("</td>"); //$NON-NLS-1$ //$NON-NLS-2$
				html.append("<td align=right>").append(hits[i]).append("</td>"); //$NON-NLS-1$ //$NON-NLS-2$
				html.append("<td align=right>").append(format(expectedHits, 1)).append("</td>"); //$NON-NLS-1$ //$NON-NLS-2$
				html.append("<td align=right>").append(formatSigned(hits[i]-expectedHits, 1)).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			html.append("</table>"); //$NON-NLS-1$
		}
		else
			html.append("<br>"); //$NON-NLS-1$
		html.append(I18NManager.getMessage("summary.space_ko.bounties").replace("[WON]", format(won*euroRate, 2)+" "+currency).replace("[EXP]", format(expected*euroRate, 2)+" "+currency)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (legend>0)
			html.append("<br>").append(I18NManager.getMessage("summary.space_ko.legend").replace("[NB]", ""+legend)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (unknown>0)
			html.append("<br>").append(I18NManager.getMessage("summary.space_ko.unknown").replace("[NB]", ""+unknown)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		html.append("</html>"); //$NON-NLS-1$
		return html.toString();
	}

	static String getMultiplierText(int index)
	{
		return "x"+format(MULTIPLIERS[index], 1); //$NON-NLS-1$
	}

	static String format(float value, int decimals)
	{
		String text=SelnolinUtils.getDecimalFloat(value, decimals);
		// Turns "-0" into "0", so a small negative value that rounds to zero shows no minus sign.
		if (text.equals("-0")) //$NON-NLS-1$
			text="0"; //$NON-NLS-1$
		// The formatted value uses '.', which is swapped for the current locale's decimal
		// separator.
		return text.replace('.', DecimalFormatSymbols.getInstance(I18NManager.getCurrentLocale()).getDecimalSeparator());
	}

	static String formatSigned(float value, int decimals)
	{
		String text=format(value, decimals);
		// Adds "+" only for positive values that do not format as "0", so a tiny positive
		// difference that rounds away shows plain 0.
		if (value>0 && !text.equals("0"))
			return "+"+text;
		return text;
	}

}
