/*
 * Collects string constants that name database columns. Most are bare upper-case identifiers, and
 * a few near the end are SQL aggregate expressions such as sum(...) and count(distinct ...). As
 * interface fields they are implicitly public, static and final, so any implementing class reads
 * them unqualified. The interface holds no methods and no state, only the text of each value. Some
 * values appear twice under different names and some differ only by a suffix, so the exact string,
 * not the constant name, decides which column is meant.
 */
package com.selnolin.x3.server.data.common;

public interface MysqlVariables {

	String column_ANTE = "ANTE";
	String column_BIGBLIND = "BIGBLIND";
	String column_BB_WON = "BB_WON";
	String column_BB_WON_EV = "BB_WON_EV";
	String column_BB_WON_VS_HERO = "BB_WON_HERO";
	String column_HOLECARD1 = "HOLECARD1";
	String column_HOLECARD2 = "HOLECARD2";
	String column_HOLECARDS_VALUE = "HOLECARDS_VALUE";
	String column_GROUP_HOLECARDS = "GROUP_HOLECARDS";
	String column_POSITION = "POSITION";
	String column_LAST_STREET = "SEEN_STREET";
	String column_HAND_RANK_PREFLOP = "HAND_RANK_PF";
	String column_HAND_RANK_FINAL = "HAND_RANK_FINAL";
	String column_HAND_RANK_FLOP = "HAND_RANK_F";
	String column_HAND_RANK_TURN = "HAND_RANK_T";
	/**
	 * Amount columns come in three numbered slots per street, while the action columns below have
	 * two per street, so a new slot needs a constant for every street.
	 */
	String column_AMOUNT_PREFLOP_1 = "AMOUNT_PREFLOP_1";
	String column_AMOUNT_PREFLOP_2 = "AMOUNT_PREFLOP_2";
	String column_AMOUNT_PREFLOP_3 = "AMOUNT_PREFLOP_3";
	String column_AMOUNT_FLOP_1 = "AMOUNT_FLOP_1";
	String column_AMOUNT_FLOP_2 = "AMOUNT_FLOP_2";
	String column_AMOUNT_FLOP_3 = "AMOUNT_FLOP_3";
	String column_AMOUNT_TURN_1 = "AMOUNT_TURN_1";
	String column_AMOUNT_TURN_2 = "AMOUNT_TURN_2";
	String column_AMOUNT_TURN_3 = "AMOUNT_TURN_3";
	String column_AMOUNT_RIVER_1 = "AMOUNT_RIVER_1";
	String column_AMOUNT_RIVER_2 = "AMOUNT_RIVER_2";
	String column_AMOUNT_RIVER_3 = "AMOUNT_RIVER_3";
	String column_ACTION_PF = "PF";
	String column_VS_POS = "VS_POS";
	String column_ACTION_PREFLOP_1 = "ACTION_PREFLOP_1";
	String column_ACTION_PREFLOP_2 = "ACTION_PREFLOP_2";
	String column_AGRESSIF_LINE = "AGRESSIF_LINE";
	String column_CONTEXT_POSTFLOP = "CONTEXT_POSTFLOP";
	String column_RESULT = "RESULT";
	String column_ACTION_FLOP_1 = "ACTION_FLOP_1";
	String column_ACTION_FLOP_2 = "ACTION_FLOP_2";
	String column_ACTION_TURN_1 = "ACTION_TURN_1";
	String column_ACTION_TURN_2 = "ACTION_TURN_2";
	String column_ACTION_RIVER_1 = "ACTION_RIVER_1";
	String column_ACTION_RIVER_2 = "ACTION_RIVER_2";
	String column_PERCENTAGE = "PERCENTAGE";
	
	String column_SEAT = "SEAT";
	String column_BOARD1 = "BOARD1";
	String column_BOARD2 = "BOARD2";
	String column_BOARD3 = "BOARD3";
	String column_BOARD4 = "BOARD4";
	String column_BOARD5 = "BOARD5";
	String column_VILAIN_1 = "VILAIN_HOLECARD1";
	String column_VILAIN_2 = "VILAIN_HOLECARD2";
	String column_ROOM_ID = "SITE_ID";
	/**
	 * The _T suffix pairs these with the SITE_ID, CURRENCY and START_DATE columns; each suffixed
	 * and unsuffixed spelling is a distinct column.
	 */
	String column_SITE_ID_TOURNAMENT = "SITE_ID_T";
	String column_SESSION_TYPE = "SESSION_TYPE";
	String column_CURRENCY = "CURRENCY";
	String column_GAME_CURRENCY = "CURRENCY_T";
	String column_HAND_NUM = "HAND_NUM";
	String column_START_DATE = "START_DATE";
	String column_GAME_START_DATE = "START_DATE_T";
	String column_TIME_PLAYED = "TIME_PLAYED";
	String column_BB_START = "BB_START";
	String column_SMALLBLIND = "SMALLBLIND";
	/**
	 * POTSIZE and POT_SIZE are different strings and so name different columns; use the one that
	 * matches the table being read.
	 */
	String column_POTSIZE = "POTSIZE";
	String column_POT_SIZE = "POT_SIZE";
	String column_RAKE = "RAKE";
	String column_NBREBUYS = "NBREBUYS";
	String column_AMOUNT_REBUYS = "AMOUNT_REBUYS";
	String column_AMOUNT_ADDONS = "AMOUNT_ADDONS";
	String column_AMOUNT_WON = "AMOUNT_WON";
	String column_REBUY_PROBLEM = "REBUY_PROBLEM";
	String column_FINISH = "FINISH";
	String column_ZONE = "ZONE";
	String column_WINNER_ID = "WINNER_ID";
	String column_WINNERSEAT = "WINNERSEAT";
	String column_WINHAND_ID = "WINHAND_ID";
	String column_NET_CHIPS = "NET_CHIPS";
	String column_BUTTON = "BUTTON";
	String column_NBPLAYERS = "NBPLAYERS";
	String column_NBSEATS = "NBSEATS";
	/**
	 * Same text as column_HAND_RANK_FINAL, so both constants refer to one column.
	 */
	String column_HR_final = "HAND_RANK_FINAL";
	String column_INVEST_Flop = "INVEST_FLOP";
	String column_INVEST_TURN = "INVEST_TURN";
	String column_INVEST_RIVER = "INVEST_RIVER";
	
	String column_UNIQUE_ID = "UNIQUE_ID";
	
	String column_ID = "ID";
	String column_ID_TOURNAMENT = "ID_T";
	String column_BOOKMARK_HAND = "BOOKMARK";
	/**
	 * BOOKMARK, BOOKMARK_T and BOOKMARK_P are three separate columns.
	 */
	String column_BOOKMARK_TOURNAMENT = "BOOKMARK_T";
	String column_BOOKMARK_PLAYER = "BOOKMARK_P";
	
	String column_LOGS = "LOGS";
	
	String column_TOURNAMENTID = "TOURNAMENT_ID";
	String column_PSEUDO = "PSEUDO";
	String column_PLAYER_PSEUDO = "PLAYER_PSEUDO";
	String column_TID = "TID";
	String column_SESSION = "SESSION";
	String column_FINISHED = "FINISHED";
	String column_TID_TEMP = "TID_TEMP";
	String column_SAVE = "SAVE";
	String column_SID = "SID";
	String column_BUYIN = "BUYIN";
	String column_REBUY = "REBUY";
	String column_END_DATE = "END_DATE";
	String column_END_DATE_TOURNAMENT = "END_DATE_T";
	
	String column_PLAYERS = "PLAYERS";
	String column_SITE_NAME = "SITE_NAME";
	
	String column_COMMENTS = "COMMENTS";
	
	String column_GAME_VARIANT = "GAME_VARIANT";
	String column_VARIANT = "VARIANT";
	String column_SPECIAL_TYPE = "SPECIAL_TYPE";
	String column_NAME = "NAME";
	
	String column_CG_BB = "CG_BB";
	
	String column_PLAYER_ID = "PLAYER_ID";
	String column_HERO_ID = "HERO_ID";
	
	String column_PLAYER_ID_TOURNAMENT = "PLAYER_ID_T";

	String column_HAND_ID = "HAND_ID";
	String column_HERO_CARD1 = "HERO_HOLECARD1";
	String column_HERO_CARD2 = "HERO_HOLECARD2";
	String column_VILAIN_ID = "VILAIN_ID";
	String column_NBHANDS_AGAINST_HERO = "NBHANDS_AGAINST_HERO";
	String column_NBHANDS_AGAINST_HERO_WIN = "NBHANDS_AGAINST_HERO_WIN";
	String column_NBHANDS_AGAINST_HERO_LOOSE = "NBHANDS_AGAINST_HERO_LOOSE";
	String column_SESSION_RAKE = "SESSION_RAKE";
	String column_AMOUNT_GLOBAL = "AMOUNT_GLOBAL";
	String column_PROBLEM = "PROBLEM";
	String column_AMOUNT_NET = "AMOUNT_NET";
	String column_CHIPS_NET = "CHIPS_NET";
	String column_AMOUNT_NET_EV = "AMOUNT_NET_EV";
	String column_HERO_NET = "HERO_NET";
	String column_SHOWDOWN = "SHOWDOWN";
	
	String column_TICKET = "TICKET";
	String column_STRUCTURE = "STRUCTURE";
	String column_PRIZEPOOL = "PRIZEPOOL";
	String column_SEATS = "SEATS";
	String column_PERSO = "PERSO";
	String column_USED = "USED";
	
	String column_NOTES = "NOTES";
	String column_NOTES_TOURNAMENT = "NOTES_T";
	String column_CATEGORY_TOURNAMENT = "CATEGORY_T";
	String column_BONUS = "BONUS";
	String column_TOTAL_RAKE = "TOTAL_RAKE";

	String column_CATEGORY = "CATEGORY";
	String column_PLAYER_VIEW_DATE = "VIEW_DATE_P";
	String column_CATEGORY_MANUAL = "CATEGORY_MANUAL";
	
	/**
	 * Not a plain column but a MySQL aggregate over START_DATE_T, the text of
	 * column_GAME_START_DATE. It fits only where aggregation is valid, such as a grouped select
	 * list, and yields the latest value in each group.
	 */
	String column_PLAYER_LAST_ENCOUNTER = "max(START_DATE_T)";

	
	String column_FORMAT = "FORMAT";
	String column_MONEY = "MONEY";
	// BigBlind variable defined above
	String column_BIGBLIND_EV = "BIGBLIND_EV";
	String column_BIGBLIND_SD = "BIGBLIND_SD";
	
	String column_NBHANDS  = "NBHANDS";
	String column_NBSESSIONS = "NBSESSIONS";
	String column_RESULTS = "RESULTS";
	String column_VALUE = "VALUE";
	
	/**
	 * Aggregates from here on suit a select list over grouped rows. MySQL matches the lower-case
	 * column names inside them without regard to case.
	 */
	String column_PLAYER_NBHANDS = "sum(nbhands)";
	/**
	 * Counts each distinct ID_T once, so a value repeated on five rows still adds 1.
	 */
	String column_PLAYER_NBGAMES = "count(distinct ID_T)";
	/**
	 * For each row, MySQL's IF adds AMOUNT_WON + BOUNTY - AMOUNT_GLOBAL only when both PROBLEM and
	 * REBUY_PROBLEM are false, and adds 0 otherwise. For example, a clean row with 50, 5, 20 adds
	 * 35, and a row with PROBLEM true adds nothing. BOUNTY has no constant of its own here.
	 */
	String column_PLAYER_AMOUNT_NET_TOURNAMENT = "sum(if(PROBLEM=false AND REBUY_PROBLEM=false, AMOUNT_WON + BOUNTY - AMOUNT_GLOBAL ,0))";
	/**
	 * Sums AMOUNT_NET, the column named by column_AMOUNT_NET, with no problem-flag filter, unlike
	 * the expression above.
	 */
	String column_PLAYER_AMOUNT_NET_CASHGAME = "sum(AMOUNT_NET)";
		
	String column_ACTIVATED_MANUAL = "ACTIVATED_MANUAL";
	String column_EXECUTABLEFILENAME = "EXECUTABLEFILENAME";
}
