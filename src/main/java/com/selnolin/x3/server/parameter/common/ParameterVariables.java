/*
 * Declares string keys for stored properties and many shared FilterNode objects. Interface fields
 * are implicitly public, static and final, so each node is created once when the interface is
 * initialized and then shared by every class that reads it. final fixes the reference, not the
 * node's contents, so a change made through one user is seen by all of them. The String keys are
 * compile-time constants, inlined where they are used, and reading them does not trigger that
 * initialization; the first read of any FilterNode field does. Each node is built with the
 * no-argument constructor, and nothing here sets its contents.
 */
package com.selnolin.x3.server.parameter.common;

import com.selnolin.x3.server.filter.common.FilterNode;

public interface ParameterVariables {

    /**
     * Property keys are plain strings, so changing the text changes the key under which the value
     * is stored and looked up.
     */
    public static final String PROPERTY_REFRESH_WHEN_RUNNING_SESSION="refreshWhenRunningSession";

	/**
	 * These four keys share the "replayer_" prefix; the type of the value behind each key is not
	 * fixed here.
	 */
	public static final String PROPERTY_CONTINUOUS_PLAY="replayer_continuous_play";
    public static final String PROPERTY_MODE_REVIEW="replayer_review";
    public static final String PROPERTY_SHOW_OPPONENTS_CARDS="replayer_show_opponents_cards";
    public static final String PROPERTY_SHOW_PSEUDOS="replayer_show_pseudos";
    /**
     * The key text includes "_V2.1" as written. Editing that text leaves any value stored under
     * the old key unreachable through this constant.
     */
    public static final String PROPERTY_FIRSTUSE="firstUse_V2.1";

    /*********************************************************************************************
     *	Filters
     *********************************************************************************************/

    public static final FilterNode nodeImportAll = new FilterNode();
    /**
     * Together with nodeImportAll just above, these import nodes are five distinct objects, so
     * they can be told apart by reference as well as by content.
     */
    public static final FilterNode nodeImportCompleted = new FilterNode();
    public static final FilterNode nodeImportIncomplete = new FilterNode();
    public static final FilterNode nodeImportNotConfigured = new FilterNode();
    public static final FilterNode nodeImportDeactivated = new FilterNode();

    /**
     * Six dashboard nodes: an "All" node plus nodes numbered 1 to 5.
     */
    public static final FilterNode nodeImportDashboardAll = new FilterNode();
    public static final FilterNode nodeImportDashboard1 = new FilterNode();
    public static final FilterNode nodeImportDashboard2 = new FilterNode();
    public static final FilterNode nodeImportDashboard3 = new FilterNode();
    public static final FilterNode nodeImportDashboard4 = new FilterNode();
	public static final FilterNode nodeImportDashboard5 = new FilterNode();

	/**
	 * The type nodes have names that parallel the LOG_IMPORT_TYPE_* codes in LogsVariables (OK,
	 * SUMMARY, DOUBLON, ERROR), plus an "All" node and an UNRECOGNIZED node. No link between a
	 * node and a code is made here.
	 */
	public static final FilterNode nodeImportTypeAll = new FilterNode();
    public static final FilterNode nodeImport_TYPE_OK = new FilterNode();
    public static final FilterNode nodeImport_TYPE_SUMMARY = new FilterNode();
    public static final FilterNode nodeImport_TYPE_DOUBLON = new FilterNode();
    public static final FilterNode nodeImport_TYPE_ERROR = new FilterNode();
    public static final FilterNode nodeImport_TYPE_UNRECOGNIZED = new FilterNode();

	/**
	 * Error nodes follow in blocks separated by blank lines, holding 6, 7, 1 and 9 nodes, then 2
	 * more and a final DOUBLON node.
	 */
	public static final FilterNode nodeImport_ERROR_OTHERGAMES = new FilterNode();
	public static final FilterNode nodeImport_ERROR_SESSION_NOT_ACCEPTED = new FilterNode();
    public static final FilterNode nodeImport_ERROR_SESSION_WITH_OTHER_HERO = new FilterNode();
    public static final FilterNode nodeImport_ERROR_NO_HANDS = new FilterNode();
    public static final FilterNode nodeImport_ERROR_TS_WITHOUT_HH = new FilterNode();
    public static final FilterNode nodeImport_ERROR_TS_NOT_FINISH = new FilterNode();

    public static final FilterNode nodeImport_ERROR_BUYIN_NOT_FOUND = new FilterNode();
    public static final FilterNode nodeImport_ERROR_TOURNAMENTSUMMARY = new FilterNode();
    public static final FilterNode nodeImport_ERROR_HAND_MISSED = new FilterNode();
    public static final FilterNode nodeImport_ERROR_NUM_TABLE = new FilterNode();
    public static final FilterNode nodeImport_ERROR_PLAYERS_UNRECOGNIZED = new FilterNode();
    public static final FilterNode nodeImport_ERROR_CHIPS = new FilterNode();
    public static final FilterNode nodeImport_ERROR_DATE = new FilterNode();

    public static final FilterNode nodeImport_ERROR_HERO = new FilterNode();

	public static final FilterNode nodeImport_ERROR_ENTETE = new FilterNode();
    public static final FilterNode nodeImport_ERROR_WINNER = new FilterNode();
    public static final FilterNode nodeImport_ERROR_STREET = new FilterNode();
    public static final FilterNode nodeImport_ERROR_TCHAT = new FilterNode();
    public static final FilterNode nodeImport_ERROR_BUTTON = new FilterNode();
    public static final FilterNode nodeImport_ERROR_BLINDS = new FilterNode();
    public static final FilterNode nodeImport_ERROR_CARDS = new FilterNode();
    public static final FilterNode nodeImport_ERROR_ACTION = new FilterNode();
    public static final FilterNode nodeImport_ERROR_LOADSUMMARY = new FilterNode();

    public static final FilterNode nodeImport_ERROR_UNKWON = new FilterNode();
    /**
     * nodeImport_UNRECOGNIZED_FILE is a different object from nodeImport_TYPE_UNRECOGNIZED above,
     * even though their names overlap.
     */
    public static final FilterNode nodeImport_UNRECOGNIZED_FILE = new FilterNode();

    public static final FilterNode nodeImport_DOUBLON = new FilterNode();

    /**
     * Sixteen tournament game nodes: a "No" category, categories 0 to 9, then bookmarks, recent
     * views, search, current session and all.
     */
    public static final FilterNode nodeGamesCategoryNoTournament = new FilterNode();
    public static final FilterNode nodeGamesCategory0Tournament = new FilterNode();
    public static final FilterNode nodeGamesCategory1Tournament = new FilterNode();
    public static final FilterNode nodeGamesCategory2Tournament = new FilterNode();
    public static final FilterNode nodeGamesCategory3Tournament = new FilterNode();
    public static final FilterNode nodeGamesCategory4Tournament = new FilterNode();
    public static final FilterNode nodeGamesCategory5Tournament = new FilterNode();
    public static final FilterNode nodeGamesCategory6Tournament = new FilterNode();
    public static final FilterNode nodeGamesCategory7Tournament = new FilterNode();
    public static final FilterNode nodeGamesCategory8Tournament = new FilterNode();
    public static final FilterNode nodeGamesCategory9Tournament = new FilterNode();
    public static final FilterNode nodeGamesBookmarksTournament = new FilterNode();
    public static final FilterNode nodeGamesRecentViewsTournament = new FilterNode();
    public static final FilterNode nodeGamesSearchTournament = new FilterNode();
    public static final FilterNode nodeGamesCurrentSessionTournament = new FilterNode();
    public static final FilterNode nodeGamesAllTournament = new FilterNode();

    /**
     * The cash-game block repeats the same sixteen names with a Cashgame suffix, so tournament and
     * cash-game uses never share a node.
     */
    public static final FilterNode nodeGamesCategoryNoCashgame = new FilterNode();
    public static final FilterNode nodeGamesCategory0Cashgame = new FilterNode();
    public static final FilterNode nodeGamesCategory1Cashgame = new FilterNode();
    public static final FilterNode nodeGamesCategory2Cashgame = new FilterNode();
    public static final FilterNode nodeGamesCategory3Cashgame = new FilterNode();
    public static final FilterNode nodeGamesCategory4Cashgame = new FilterNode();
    public static final FilterNode nodeGamesCategory5Cashgame = new FilterNode();
    public static final FilterNode nodeGamesCategory6Cashgame = new FilterNode();
    public static final FilterNode nodeGamesCategory7Cashgame = new FilterNode();
    public static final FilterNode nodeGamesCategory8Cashgame = new FilterNode();
    public static final FilterNode nodeGamesCategory9Cashgame = new FilterNode();
    public static final FilterNode nodeGamesBookmarksCashgame = new FilterNode();
    public static final FilterNode nodeGamesRecentViewsCashgame = new FilterNode();
    public static final FilterNode nodeGamesSearchCashgame = new FilterNode();
    public static final FilterNode nodeGamesCurrentSessionCashgame = new FilterNode();
    public static final FilterNode nodeGamesAllCashgame = new FilterNode();

    /**
     * Hand nodes follow the game layout with sixteen per game kind, except that in the tournament
     * block recent views comes before bookmarks. Declaration order only sets the order in which
     * the objects are created.
     */
    public static final FilterNode nodeHandsCategoryNoTournament = new FilterNode();
    public static final FilterNode nodeHandsCategory0Tournament = new FilterNode();
    public static final FilterNode nodeHandsCategory1Tournament = new FilterNode();
    public static final FilterNode nodeHandsCategory2Tournament = new FilterNode();
    public static final FilterNode nodeHandsCategory3Tournament = new FilterNode();
    public static final FilterNode nodeHandsCategory4Tournament = new FilterNode();
    public static final FilterNode nodeHandsCategory5Tournament = new FilterNode();
    public static final FilterNode nodeHandsCategory6Tournament = new FilterNode();
    public static final FilterNode nodeHandsCategory7Tournament = new FilterNode();
    public static final FilterNode nodeHandsCategory8Tournament = new FilterNode();
    public static final FilterNode nodeHandsCategory9Tournament = new FilterNode();
    public static final FilterNode nodeHandsRecentViewsTournament = new FilterNode();
    public static final FilterNode nodeHandsBookmarksTournament = new FilterNode();
    public static final FilterNode nodeHandsSearchTournament = new FilterNode();
    public static final FilterNode nodeHandsCurrentSessionTournament = new FilterNode();
    public static final FilterNode nodeHandsAllTournament = new FilterNode();

    public static final FilterNode nodeHandsCategoryNoCashgame = new FilterNode();
    public static final FilterNode nodeHandsCategory0Cashgame = new FilterNode();
    public static final FilterNode nodeHandsCategory1Cashgame = new FilterNode();
    public static final FilterNode nodeHandsCategory2Cashgame = new FilterNode();
    public static final FilterNode nodeHandsCategory3Cashgame = new FilterNode();
    public static final FilterNode nodeHandsCategory4Cashgame = new FilterNode();
    public static final FilterNode nodeHandsCategory5Cashgame = new FilterNode();
    public static final FilterNode nodeHandsCategory6Cashgame = new FilterNode();
    public static final FilterNode nodeHandsCategory7Cashgame = new FilterNode();
    public static final FilterNode nodeHandsCategory8Cashgame = new FilterNode();
    public static final FilterNode nodeHandsCategory9Cashgame = new FilterNode();
    public static final FilterNode nodeHandsBookmarksCashgame = new FilterNode();
    public static final FilterNode nodeHandsRecentViewsCashgame = new FilterNode();
    public static final FilterNode nodeHandsSearchCashgame = new FilterNode();
    public static final FilterNode nodeHandsCurrentSessionCashgame = new FilterNode();
    public static final FilterNode nodeHandsAllCashgame = new FilterNode();

    /**
     * Opponent nodes number five per game kind and have no numbered categories.
     */
    public static final FilterNode nodeOpponentsBookmarksTournament = new FilterNode();
    public static final FilterNode nodeOpponentsRecentViewsTournament = new FilterNode();
    public static final FilterNode nodeOpponentsSearchTournament = new FilterNode();
    public static final FilterNode nodeOpponentsCurrentSessionTournament = new FilterNode();
    public static final FilterNode nodeOpponentsAllTournament = new FilterNode();

    public static final FilterNode nodeOpponentsBookmarksCashgame = new FilterNode();
    public static final FilterNode nodeOpponentsRecentViewsCashgame = new FilterNode();
    public static final FilterNode nodeOpponentsSearchCashgame = new FilterNode();
    public static final FilterNode nodeOpponentsCurrentSessionCashgame = new FilterNode();
    public static final FilterNode nodeOpponentsAllCashgame = new FilterNode();

    /**
     * A single node for replayer seats, with no split between tournament and cash game.
     */
    public static final FilterNode nodeSeatsReplayer = new FilterNode();

    /**
     * Stat nodes cover search, current session and all: three per game kind, six in total.
     */
    public static final FilterNode nodeStatsSearchTournament = new FilterNode();
    public static final FilterNode nodeStatsCurrentSessionTournament = new FilterNode();
    public static final FilterNode nodeStatsAllTournament = new FilterNode();
    public static final FilterNode nodeStatsSearchCashgame = new FilterNode();
    public static final FilterNode nodeStatsCurrentSessionCashgame = new FilterNode();
    public static final FilterNode nodeStatsAllCashgame = new FilterNode();

}
