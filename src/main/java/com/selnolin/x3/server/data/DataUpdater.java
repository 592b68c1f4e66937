package com.selnolin.x3.server.data;

import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.dbutils.DbUtils;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.PourcentageHoldem;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import com.selnolin.x3.server.cloud.xsync.XSyncTables;
import com.selnolin.x3.server.utils.ZipUtils;
import java.io.InputStream;
import java.util.zip.ZipInputStream;
import com.selnolin.x3.common.poker.PokerPlayer;
import java.util.Hashtable;
import java.util.Iterator;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.parameter.common.ParameterVariables;
import com.selnolin.x3.server.utils.ProcessedStore;
import java.util.TimeZone;
import com.selnolin.x3.server.game.GameRepository;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.server.statistic.common.StatisticUtils;
import java.util.Arrays;
import com.selnolin.x3.common.poker.HoleCards;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.EnumSet;
import java.util.regex.Pattern;
import java.util.Properties;
import java.util.regex.Matcher;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.server.filter.FilterRepository;
import com.selnolin.x3.server.parameter.ParameterService;
import java.sql.Timestamp;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.JFrame;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.server.statistic.common.PourcentageOmaha;
import java.io.StringReader;
import java.util.Enumeration;

/**
 * Runs schema checks against the database through connections from the repository.
 */
public class DataUpdater implements HandsVariables, HudVariables, LogsVariables, StatisticVariables, MysqlVariables,
        FilterVariables, ResultsVariables
{
    private final IDataRepository repository;

    /**
     * The repository is not checked for null here. A null repository fails only at the first
     * getConnection call, inside the caller's try block.
     */
    public DataUpdater(IDataRepository repository)
    {
        this.repository = repository;
    }

    /** SQL-check connection description. */
    private final String connSQL = "checkSQL";

    private boolean positionsFromButton;

    /** Key of the PowerPath tickets migration. */
    private static final String MIGRATION_POWER_PATH = "checkPowerPathTicketsV2_1506";
    /** Resume marker of the PowerPath tickets migration. */
    private static final String MIGRATION_POWER_PATH_CURSOR = "checkPowerPathTicketsV2_1506_cursor";
    /** Key of the hand infos migration. */
    private static final String MIGRATION_HAND_INFOS = "checkHandInfosV2_1501";
    /** Resume marker of the hand infos migration. */
    private static final String MIGRATION_HAND_INFOS_CURSOR = "checkHandInfosV2_1501_cursor";
    /** Key of the hand infos repair pass. */
    private static final String MIGRATION_HAND_INFOS_REPAIR = "checkHandInfosV2_1501_repair";
    /** Key of the hand infos gap pass. */
    private static final String MIGRATION_HAND_INFOS_GAP = "checkHandInfosV2_1501_gap";

    /** Key of the hand costs migration. */
    private static final String MIGRATION_HAND_COSTS = "checkHandCostsV2_1460";

    /** Resume marker of the hand costs migration. */
    private static final String MIGRATION_HAND_COSTS_CURSOR = "checkHandCostsV2_1460_cursor";

    /** Key of the hand costs witness pass. */
    private static final String MIGRATION_HAND_COSTS_WITNESS = "checkHandCostsV2_1460_witness";

    /** Key of the hand costs delta pass. */
    private static final String MIGRATION_HAND_COSTS_DELTA = "checkHandCostsV2_1460_delta";

    /** Key of the hand costs repair pass. */
    private static final String MIGRATION_HAND_COSTS_REPAIR = "checkHandCostsV2_1460_repair";

    /** Key of the invest category migration. */
    private static final String MIGRATION_INVEST_CATEGORY = "checkInvestCategoryV2_1557";

    /** Resume marker of the invest category migration. */
    private static final String MIGRATION_INVEST_CATEGORY_CURSOR = "checkInvestCategoryV2_1557_cursor";

    /** Key of the opponent amounts migration. */
    private static final String MIGRATION_OPPONENT_AMOUNTS = "migration_V2_OPPONENT_AMOUNTS_2.28.5.0";

    /** Resume marker of the opponent amounts migration. */
    private static final String MIGRATION_OPPONENT_AMOUNTS_CURSOR = "migration_V2_OPPONENT_AMOUNTS_2.28.5.0_cursor";

    /** Key of the hand all-ins migration. */
    private static final String MIGRATION_HAND_ALLINS = "checkHandAllinsV2_1474";

    /** Resume marker of the hand all-ins migration. */
    private static final String MIGRATION_HAND_ALLINS_CURSOR = "checkHandAllinsV2_1474_cursor";

    /** Key of the hand positions migration. */
    private static final String MIGRATION_HAND_POSITIONS = "checkHandPositionsV2_626";

    /** Resume marker of the hand positions migration. */
    private static final String MIGRATION_HAND_POSITIONS_CURSOR = "checkHandPositionsV2_626_cursor";

    /** Key of the NULL-currency hands migration. */
    private static final String MIGRATION_NULL_CURRENCY = "checkNullCurrencyHandsV2_1474";

    /** Resume marker of the NULL-currency hands migration. */
    private static final String MIGRATION_NULL_CURRENCY_CURSOR = "checkNullCurrencyHandsV2_1474_cursor";

    /** Key of the PowerPath specialty migration. */
    private static final String MIGRATION_POWER_PATH_SPECIALTY = "checkPowerPathSpecialtyV2_1585";

    /** Key of the relax next phase wins migration. */
    private static final String MIGRATION_RELAX_NEXT_PHASE = "checkRelaxNextPhaseWinsV2_1633";

    /** Key of the hero bounty case migration. */
    private static final String MIGRATION_HERO_BOUNTY_CASE = "checkHeroBountyCaseV2_1639";

    /** Key of the Winamax SNG migration. */
    private static final String MIGRATION_WINAMAX_SNG = "checkWinamaxSngV2_1624";

    /** Key of the preflop shoves migration. */
    private static final String MIGRATION_OPEN_LIMP_SHOVE = "checkPreflopShovesV2_401";

    /** Resume marker of the preflop shoves migration. */
    private static final String MIGRATION_OPEN_LIMP_SHOVE_CURSOR = "checkPreflopShovesV2_401_cursor";

    /** Key of the button limp migration. */
    private static final String MIGRATION_BUTTON_LIMP = "checkButtonLimpV2_1355";

    /** Resume marker of the button limp migration. */
    private static final String MIGRATION_BUTTON_LIMP_CURSOR = "checkButtonLimpV2_1355_cursor";

    /** Key of the hand openers migration. */
    private static final String MIGRATION_HAND_OPENERS = "checkHandOpenersV2_1403";

    /** Resume marker of the hand openers migration. */
    private static final String MIGRATION_HAND_OPENERS_CURSOR = "checkHandOpenersV2_1403_cursor";

    /** Key of the hand without small blind migration. */
    private static final String MIGRATION_HAND_NO_SB = "checkHandNoSbV2_708";

    /** Resume marker of the hand without small blind migration. */
    private static final String MIGRATION_HAND_NO_SB_CURSOR = "checkHandNoSbV2_708_cursor";

    /** Key of the could-raise migration. */
    private static final String MIGRATION_COULD_RAISE = "checkCouldRaiseV2_1410";

    /** Resume marker of the could-raise migration. */
    private static final String MIGRATION_COULD_RAISE_CURSOR = "checkCouldRaiseV2_1410_cursor";

    /** Key of the five-bet migration. */
    private static final String MIGRATION_FIVE_BET = "checkFiveBetV2_1625";

    /** Resume marker of the five-bet migration. */
    private static final String MIGRATION_FIVE_BET_CURSOR = "checkFiveBetV2_1625_cursor";

    /** Key of the dead button migration. */
    private static final String MIGRATION_DEAD_BUTTON = "checkDeadButtonV2_1437";

    /** Resume marker of the dead button migration. */
    private static final String MIGRATION_DEAD_BUTTON_CURSOR = "checkDeadButtonV2_1437_cursor";

    /** Key of the vs-hero EV migration. */
    private static final String MIGRATION_VS_HERO_EV = "checkVsHeroEvV2_1425";

    /** Resume marker of the vs-hero EV migration. */
    private static final String MIGRATION_VS_HERO_EV_CURSOR = "checkVsHeroEvV2_1425_cursor";

    /** Key of the Omaha vs-hero EV migration. */
    private static final String MIGRATION_VS_HERO_EV_OMAHA = "checkVsHeroEvOmahaV2_1425";

    /** Resume marker of the Omaha vs-hero EV migration. */
    private static final String MIGRATION_VS_HERO_EV_OMAHA_CURSOR = "checkVsHeroEvOmahaV2_1425_cursor";

    /** Key of the line EV migration. */
    private static final String MIGRATION_LINE_EV = "checkLineEvV2_1420";

    /** Resume marker of the line EV migration. */
    private static final String MIGRATION_LINE_EV_CURSOR = "checkLineEvV2_1420_cursor";

    /** Key of the preflop levels migration. */
    private static final String MIGRATION_PREFLOP_LEVELS = "checkPreflopLevelsV2_438";

    /** Resume marker of the preflop levels migration. */
    private static final String MIGRATION_PREFLOP_LEVELS_CURSOR = "checkPreflopLevelsV2_438_cursor";

    /** Key of the showdown villains migration. */
    private static final String MIGRATION_SHOWDOWN_VILAINS = "checkShowdownVilainsV2_986";

    /** Resume marker of the showdown villains migration. */
    private static final String MIGRATION_SHOWDOWN_VILAINS_CURSOR = "checkShowdownVilainsV2_986_cursor";

    /** Key of the uncalled twice migration. */
    private static final String MIGRATION_UNCALLED_TWICE = "checkUncalledTwiceV2_1609";

    /** Resume marker of the uncalled twice migration. */
    private static final String MIGRATION_UNCALLED_TWICE_CURSOR = "checkUncalledTwiceV2_1609_cursor";

    /** Updates the three preflop amounts of one player in one hand. */
    private static final String SQL_UPDATE_PREFLOP_AMOUNTS = "UPDATE [TABLE] SET AMOUNT_PREFLOP_1=?, AMOUNT_PREFLOP_2=?, AMOUNT_PREFLOP_3=? WHERE HAND_ID=? AND PLAYER_ID=?";
    /**
     * Parameters are SITE_ID first, then PSEUDO.
     */
    private static final String SQL_PLAYER_ID = "SELECT ID FROM PLAYERS WHERE SITE_ID=? AND PSEUDO=?";

    static final int QUIET_CATCH_UP = 5000;

    /**
     * Parameter order is the twelve amounts (preflop, flop, turn, river, three each), then HAND_ID
     * as parameter 13 and PLAYER_ID as parameter 14. The [TABLE] token is not valid MySQL, so it
     * has to be replaced by a table name before this string is prepared.
     */
    private static final String SQL_UPDATE_AMOUNTS = "UPDATE [TABLE] SET AMOUNT_PREFLOP_1=?, AMOUNT_PREFLOP_2=?, AMOUNT_PREFLOP_3=?, AMOUNT_FLOP_1=?, AMOUNT_FLOP_2=?, AMOUNT_FLOP_3=?, AMOUNT_TURN_1=?, AMOUNT_TURN_2=?, AMOUNT_TURN_3=?, AMOUNT_RIVER_1=?, AMOUNT_RIVER_2=?, AMOUNT_RIVER_3=? WHERE HAND_ID=? AND PLAYER_ID=?";

    /**
     * Opens a connection from the repository.
     */
    private Connection getConnection(String description) {
        // The description is passed through to the repository unchanged. This class always passes
        // connSQL.
        return repository.getConnection(description);
    }

    /**
     * Adds MODIFS_USER.MODIFIED_FIELDS when missing.
     * Uses a probe query on the column; if it fails, the column is added.
     */
    private void addModifiedFieldsColumn() {
        // Both start as null so the finally block can close whatever was opened before a failure.
        // DbUtils.closeQuietly ignores null.
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = getConnection(connSQL);
            try {
                // Any SQLException from this probe leads to the ALTER, not only one caused by a
                // missing column. A probe that fails for another reason ends in an ALTER that may
                // itself fail, and that failure is only logged below. LIMIT 1 keeps the probe to
                // at most one row.
                pstmt = conn.prepareStatement("SELECT MODIFIED_FIELDS FROM MODIFS_USER LIMIT 1");
                // The result set is closed right away because only success or failure matters. The
                // statement stays open until the finally block or the catch below.
                pstmt.executeQuery().close();
            } catch (SQLException e) {
                // The probe statement is closed here before pstmt is reassigned to the ALTER
                // statement; without this, the finally block would close only the ALTER statement
                // and the probe statement would stay open.
                DbUtils.closeQuietly(pstmt);
                // Existing rows get NULL in the new column. Because the probe runs first, calling
                // this method again after the column exists does nothing.
                pstmt = conn.prepareStatement("ALTER TABLE MODIFS_USER ADD COLUMN MODIFIED_FIELDS INT DEFAULT NULL");
                pstmt.execute();
                SelnolinUtils.info("MODIFS_USER.MODIFIED_FIELDS added (v2-530)");
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the caller cannot tell whether the column
            // exists afterwards.
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            // The statement is closed before the connection it was created on.
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }

	
	/**
	 * Steps run in a fixed order, and some rely on earlier ones; for example, the rate updates
	 * need the CURRENCY1 rename. Where the marker is written after the finally block, a failed
	 * step is still marked done and is not retried. Where it is written inside the try, a failure
	 * leaves the step to run again at the next start. Code outside any try that throws ends the
	 * whole method.
	 */
	public void updateData() throws Exception {
		// Read before any step below runs, so it reflects the markers present at startup. It is
		// true if either of the two markers exists.
		this.positionsFromButton = SelnolinApplication.getParametersService().updateExists("checkHandNoSbV2_708") || SelnolinApplication.getParametersService().updateExists("checkHandNoSbV2_708_cursor");

		if (!SelnolinApplication.getParametersService().propertyExists("parameters_name")) {
			Connection conn = null;
			PreparedStatement pstmt = null;

			try {
				conn = getConnection("checkSQL");

				pstmt = conn.prepareStatement("CREATE INDEX preferences_name_index  ON preferences  (name)");
				pstmt.execute();
				pstmt.close();

			} catch (Exception e) {
				// A message starting with "Duplicate" means the index already exists, and it is
				// logged briefly without a stack trace. The same prefix test is used for the other
				// column and index additions below.
				if (e.getMessage().startsWith("Duplicate")) {
					SelnolinUtils.error("column preferences_name_index already created");
				} else {
					SelnolinUtils.error(e.getMessage(), e);
				}
			} finally {
				// Each close has its own try, so a null or failing statement never prevents the
				// connection from being closed.
				try {
					pstmt.close();
				} catch (Exception e) {

				}
				try {
					conn.close();
				} catch (Exception e) {

				}
			}
			// Written after the finally block, so the step is marked done even if the index could
			// not be created.
			SelnolinApplication.getParametersService().updateProperty("parameters_name", true);
		}

		// These calls run on every start, before any marker-guarded step.
		createHandInfosTable();
		createHandCostsTable();
		createHandLevelsTable();
		createHandAllinsTable();
		createHandVsHeroEvTable();
		createHandLineEvTable();
		createHandPositionsTable();
		createHandOpenersTable();
		createHandNoSbTable();
		createHandCouldRaiseTable();
		createHandFiveBetTable();
		createGameLevelsTable();
		createSpaceKoTables();
		createXSyncTables();

		// TABLES INIT

		if (SelnolinApplication.getParametersService().updateExists("handsSum_update_V2_init")) {
			checkingAllTablesV2();
		} else {
			checkingAllTablesV1();
		}

		// NEW COLUMNS
		addModifiedFieldsColumn();

		try {

			// A config/install.txt file marks a fresh install. It is deleted, so the first-use
			// flag is raised once per install. Without the file, first use is raised only when
			// firstUse_V2.1 was never stored.
			File file = new File(SelnolinUtils.getInstallFolder(), "config");
			if (file.exists()) {
				file = new File(file, "install.txt");
				if (file.exists()) {
					file.delete();
					SelnolinApplication.getParametersService().updateProperty("firstUse_V2.1", "true");
					SelnolinApplication.getParametersService().setFirstUse(true);
				} else {
					if (!SelnolinApplication.getParametersService().propertyExists("firstUse_V2.1")) {
						SelnolinApplication.getParametersService().updateProperty("firstUse_V2.1", "true");
						SelnolinApplication.getParametersService().setFirstUse(true);
					}
				}
			} else {
				if (!SelnolinApplication.getParametersService().propertyExists("firstUse_V2.1")) {
					SelnolinApplication.getParametersService().updateProperty("firstUse_V2.1", "true");
					SelnolinApplication.getParametersService().setFirstUse(true);
				}
			}

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}

		// Renames sites 7, 3 and 2 by id. The property is written after the finally, so a failure
		// here is not retried.
		if (!SelnolinApplication.getParametersService().propertyExists("everest_betclic_migration_1.0.6_v2")) {

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;

			try {
				conn = getConnection("checkSQL");

				pstmt = conn.prepareStatement("UPDATE SITES SET NAME='IPoker (Everest/Betclic/Turbo)' WHERE ID=7");
				pstmt.executeUpdate();
				pstmt.close();

				pstmt = conn.prepareStatement("UPDATE SITES SET NAME='Everest-Betclic (avant nov. 2012)' WHERE ID=3");
				pstmt.executeUpdate();
				pstmt.close();

				pstmt = conn.prepareStatement("UPDATE SITES SET NAME='FullTilt' WHERE ID=2");
				pstmt.executeUpdate();
				pstmt.close();

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("everest_betclic_migration_1.0.6_v2", true);
		}

		// Called outside any try: an exception ends updateData, and the marker is not written, so
		// the step runs again at the next start.
		if (!SelnolinApplication.getParametersService().updateExists("table_holecards_update")) {
			updateTableHoleCards();
			SelnolinApplication.getParametersService().addUpdate("table_holecards_update", true);
		}

		// The defaults below are written only when the key is absent, so a value the user has
		// changed is kept.
		if (!SelnolinApplication.getParametersService().propertyExists("mygame_mode")) {
			SelnolinApplication.getParametersService().updateProperty("mygame_mode", PokerVariables.Money.CASH.getId());

		}

		if (!SelnolinApplication.getParametersService().propertyExists("eval_ended_dont_ask_set")) {
			SelnolinApplication.getParametersService().updateProperty("eval_ended_dont_ask", false);
			SelnolinApplication.getParametersService().updateProperty("eval_ended_dont_ask_set", 0);
		}

		// Both search history entries are cleared on every start.
		SelnolinApplication.getParametersService().updateProperty("last_searched_players_1", "");
		SelnolinApplication.getParametersService().updateProperty("last_searched_players_2", "");

		if (!SelnolinApplication.getParametersService().propertyExists("opponents_selected_sid")) {
			SelnolinApplication.getParametersService().updateProperty("opponents_selected_sid", 0);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("opponents_minimum_hands")) {
			SelnolinApplication.getParametersService().updateProperty("opponents_minimum_hands", 0);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("last_sessions_frame.cashgame_filter")) {
			SelnolinApplication.getParametersService().updateProperty("last_sessions_frame.cashgame_filter", 0);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("mygame_location_x")) {
			SelnolinApplication.getParametersService().updateProperty("mygame_location_x", -1);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("mygame_location_y")) {
			SelnolinApplication.getParametersService().updateProperty("mygame_location_y", -1);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("mygame_maximized")) {
			SelnolinApplication.getParametersService().updateProperty("mygame_maximized", false);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("mygame_bounds_width")) {
			SelnolinApplication.getParametersService().updateProperty("mygame_bounds_width", 1020);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("mygame_bounds_height")) {
			SelnolinApplication.getParametersService().updateProperty("mygame_bounds_height", 620);
		}

		// The separate "_inited_rc3" key makes 100 a one-time default, so later changes to
		// nb_profile_filtered_stats are kept.
		if (!SelnolinApplication.getParametersService().propertyExists("nb_profile_filtered_stats_inited_rc3")) {
			SelnolinApplication.getParametersService().updateProperty("nb_profile_filtered_stats", 100);
			SelnolinApplication.getParametersService().updateProperty("nb_profile_filtered_stats_inited_rc3", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("last_sessions_frame.tab")) {
			SelnolinApplication.getParametersService().updateProperty("last_sessions_frame.tab", 1);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("replayer_2_1_top")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.replayer_correction"));
			try {
				SelnolinApplication.getParametersService().updateProperty("replayer_2_1_top", 590);
				SelnolinApplication.getParametersService().updateProperty("replayer_2_1_buttonTop", 411);
				SelnolinApplication.getParametersService().updateProperty("replayer_2_1_chipsTop", 401);
				SelnolinApplication.getParametersService().updateProperty("replayer_2_1_buttonLeft", 396);

				SelnolinApplication.getParametersService().updateProperty("replayer_2_2_top", 143);
				SelnolinApplication.getParametersService().updateProperty("replayer_2_2_buttonTop", 143);
				SelnolinApplication.getParametersService().updateProperty("replayer_2_2_chipsTop", 168);
				SelnolinApplication.getParametersService().updateProperty("replayer_2_2_buttonLeft", 540);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}

		// Values in this block are stored as strings. The replayer_3_5 keys are deleted in the
		// same step.
		if (!SelnolinApplication.getParametersService().propertyExists("replayer_3_2_left")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {

				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_left", "473");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_top", "589");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_buttonLeft", "384");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_buttonTop", "410");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_chipsLeft", "457");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_chipsTop", "401");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_2_chipsAlign", "0");

				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_left", "105");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_top", "218");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_buttonLeft", "263");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_buttonTop", "170");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_chipsLeft", "186");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_chipsTop", "202");
				SelnolinApplication.getParametersService().updateProperty("replayer_3_3_chipsAlign", "2");

				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_left");
				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_top");
				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_buttonLeft");
				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_buttonTop");
				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_chipsLeft");
				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_chipsTop");
				SelnolinApplication.getParametersService().deleteProperty("replayer_3_5_chipsAlign");

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {

				}
				try {
					conn.close();
				} catch (Exception e) {

				}
			}
		}
		// Each statement has its own try, so an existing column or index only logs an error and
		// the copy still runs. The marker is written whatever happened.
		if (!SelnolinApplication.getParametersService().updateExists("hands_stype_format_inited")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.hands_indexation"));
			Connection conn = null;
			PreparedStatement pstmt = null;

			try {
				conn = getConnection("checkSQL");
				try {
					// Hands without a matching tournament keep this default of 1 after the copy
					// below.
					pstmt = conn.prepareStatement("ALTER TABLE hands  ADD session_type tinyint(1) NOT NULL DEFAULT '1'");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				try {
					pstmt = conn.prepareStatement("ALTER TABLE hands  ADD format tinyint(1) NOT NULL DEFAULT '1'");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				try {
					pstmt = conn.prepareStatement("CREATE INDEX hands_index01  ON hands  (session_type, format)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				try {
					// A multi-table UPDATE joined on tournament_id copies the session type and
					// format of each hand's tournament.
					pstmt = conn.prepareStatement("update hands,tournaments set hands.session_type=tournaments.session_type,hands.format=tournaments.format where hands.tournament_id=tournaments.id");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}

			SelnolinApplication.getParametersService().addUpdate("hands_stype_format_inited", true);
		}

		SelnolinWindow.getWindow().splash.setTaskProgressText("");
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		SelnolinWindow.getWindow().splash.setSkip(false);

		if (!SelnolinApplication.getParametersService().propertyExists("toolTipsSize")) {
			SelnolinApplication.getParametersService().updateProperty("toolTipsSize", 100);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("defaultLockedHud")) {
			SelnolinApplication.getParametersService().updateProperty("defaultLockedHud", false);
		}

		// Backfills VS_POS. The column is added where missing. Then each hero hand with one of
		// three preflop actions and VS_POS = 0 is replayed from its log to choose vsEarly or
		// vsSteal. The result is written to the hero row and to the matching opponent rows.
		if (!SelnolinApplication.getParametersService().updateExists("new_column_vs_pos")) {
			SelnolinUtils.error("new_column_vs_pos");
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("Statistics optimisation"));
			Connection conn = null;
			PreparedStatement pstmtSelect = null;
			PreparedStatement psLog = null;
			PreparedStatement psCheckTable = null;
			PreparedStatement psAddTable = null;
			PreparedStatement psUpdateHand = null;
			PreparedStatement psUpdateHandOp = null;
			PreparedStatement psCount = null;

			ResultSet res = null;
			ResultSet resLog = null;
			ResultSet resCheck = null;
			ResultSet resCount = null;
			int total = 0;
			// VS_POS is added to all four tables, but values are derived only from hands in the
			// two hero tables. They are then copied to the paired opponent tables.
			final String[] hands_tables = { "hands_summaries_v2_h1", "hands_summaries_v2_h2", "hands_summaries_v2_o1", "hands_summaries_v2_o2" };
			final String[] hands_tables_h = { "hands_summaries_v2_h1", "hands_summaries_v2_h2" };

			try {
				conn = getConnection("checkSQL");

				for (String hands_table : hands_tables) {
					try {
						// test exists ?
						psCheckTable = conn.prepareStatement("SELECT VS_POS from " + hands_table);
						try {
							resCheck = psCheckTable.executeQuery();
						} catch (SQLException e) {
							try {
								// New rows start at 0. Both the count and the backfill below
								// select rows still at VS_POS = 0.
								psAddTable = conn.prepareStatement("ALTER TABLE " + hands_table + " ADD COLUMN VS_POS tinyint(1) unsigned DEFAULT 0");
								psAddTable.execute();
							} catch (Exception ex) {
								ex.printStackTrace();
							} finally {
								try {
									psAddTable.close();
								} catch (Exception ex) {
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						try {
							psCheckTable.close();
						} catch (Exception e) {
						}
						try {
							resCheck.close();
						} catch (Exception e) {
						}
					}
				}

				for (String hands_table_h : hands_tables_h) {
					try {
						// total is summed over both hero tables and serves only as the denominator
						// of the progress text. It is computed once, before any row is written.
						psCount = conn.prepareStatement("SELECT COUNT(HAND_ID) FROM " + hands_table_h + " WHERE ACTION_PREFLOP_1 IN (" + Statistic.SqueezePreflop + ", " + Statistic.OverCalled + ", " + Statistic.FoldAtSqueeze + ") AND VS_POS = 0 ;");
						resCount = psCount.executeQuery();
						resCount.next();
						total = total + resCount.getInt(1);
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						try {
							psCount.close();
						} catch (Exception e) {
						}
						try {
							resCount.close();
						} catch (Exception e) {
						}
					}
				}
				for (String hands_table_h : hands_tables_h) {
					try {
						pstmtSelect = conn.prepareStatement("SELECT HAND_ID FROM " + hands_table_h + " WHERE ACTION_PREFLOP_1 IN (" + Statistic.SqueezePreflop + ", " + Statistic.OverCalled + ", " + Statistic.FoldAtSqueeze + ") AND VS_POS = 0;");
						res = pstmtSelect.executeQuery();
						int actual = 0;
						while (res.next()) {
							actual++;
							SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("Processing [MANAGED] / [TOTAL]").replace("[MANAGED]", "" + actual).replace("[TOTAL]", "" + total));
							int id = res.getInt(1);
							try {
								// vsEarly applies unless the second step of the replayed hand
								// (index 1) reports a blinds steal. A hand with fewer than two
								// steps, or a hand id with no log row, throws here. The error is
								// logged and that row keeps VS_POS = 0.
								VsPosition vsPos = VsPosition.vsEarly;
								psLog = conn.prepareStatement("SELECT logs FROM tournaments_logs_v2 WHERE hand_id = " + id);
								resLog = psLog.executeQuery();
								resLog.next();
								String log = resLog.getString(1);
								PokerHand hand = SelnolinApplication.getGameService().getReplayHand(log, new PokerGame("empty"));
								PokerStep step2 = hand.getSteps().get(1);
								if (step2.isBlindsStealHappened())
									vsPos = VsPosition.vsSteal;
								// write the position on the hero row and on the matching opponent rows
								try {
									psUpdateHand = conn.prepareStatement("UPDATE " + hands_table_h + " SET VS_POS = " + vsPos + " WHERE HAND_ID =" + id);
									psUpdateHand.execute();
									// Hero table h1 pairs with opponent table o1, and h2 with o2.
									// The opponent rows of the same hand are limited to the same
									// three preflop actions.
									String tableOp = hands_table_h.equals("hands_summaries_v2_h1") ? "hands_summaries_v2_o1" : "hands_summaries_v2_o2";
									psUpdateHandOp = conn.prepareStatement("UPDATE " + tableOp + " SET VS_POS = " + vsPos + " WHERE HAND_ID = " + id + " AND ACTION_PREFLOP_1 IN (" + Statistic.SqueezePreflop + ", " + Statistic.OverCalled + ", " + Statistic.FoldAtSqueeze + ") ;");
									psUpdateHandOp.execute();
								} catch (Exception e) {
									SelnolinUtils.error(e.getMessage(), e);
								} finally {
									try {
										psUpdateHand.close();
									} catch (Exception e) {
									}
									try {
										psUpdateHandOp.close();
									} catch (Exception e) {
									}
								}
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
							} finally {
								try {
									psLog.close();
								} catch (Exception e) {
								}
								try {
									resLog.close();
								} catch (Exception e) {
								}
							}
							// Checked after each row, so the row being written always finishes
							// before the loop ends.
							if (SelnolinWindow.getWindow().splash.isSkip())
								break;
						}
						SelnolinApplication.getParametersService().addUpdate("new_column_vs_pos", true);
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						try {
							pstmtSelect.close();
						} catch (Exception e) {
						}
						;
						try {
							res.close();
						} catch (Exception e) {
						}
						;
					}
				}
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					conn.close();
				} catch (Exception e) {
				}
				;
			}
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}

		// a skip leaves this update unfinished and goes straight to the next one
		emptyPlayers:
		if (!SelnolinApplication.getParametersService().updateExists("empty_players_RC4_1")) {
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.empty_players"));
			Connection conn = null;
			PreparedStatement pstmtSelect = null;
			PreparedStatement pstmtDelete = null;
			PreparedStatement pstmtDeleteValue = null;
			ResultSet res = null;
			try {
				// The select has no offset. It always reads the first nbByBatch rows still at
				// NBSESSIONS=0 and relies on each of them being deleted before the next query. The
				// outer loop ends when a query returns no row at all. Example: 250 matching rows
				// are read as batches of 100, 100 and 50, then one empty query.
				int nbByBatch = 100;
				conn = getConnection("checkSQL");

				pstmtSelect = conn.prepareStatement("SELECT count(player_id) from PLAYERS_STATISTICS_VALUE WHERE NBSESSIONS=0");
				res = pstmtSelect.executeQuery();
				res.next();
				int total = res.getInt(1);
				res.close();
				pstmtSelect.close();

				pstmtSelect = conn.prepareStatement("SELECT PLAYER_ID,SESSION_TYPE,FORMAT FROM players_statistics_value WHERE NBSESSIONS=0 ORDER BY PLAYER_ID ASC LIMIT ?");
				// Both tables are cleared for the same (player, session type, format) key, one
				// right after the other.
				pstmtDelete = conn.prepareStatement("DELETE FROM players_statistics WHERE PLAYER_ID=? AND SESSION_TYPE=? AND FORMAT=?");
				pstmtDeleteValue = conn.prepareStatement("DELETE FROM players_statistics_value WHERE PLAYER_ID=? AND SESSION_TYPE=? AND FORMAT=?");

				boolean hasMore = true;
				int nbManaged = 0;
				while (hasMore) {

					// A skip jumps out of the whole labelled block without writing the marker, so
					// the step starts again at the next launch. Rows already deleted stay deleted,
					// and the OPTIMIZE statements are not run. The finally block still runs on the
					// labelled break; its close calls on already closed objects end in the empty
					// catches.
					if (SelnolinWindow.getWindow().splash.isSkip()) {
						try {
							res.close();
						} catch (Exception e) {
						}
						try {
							pstmtSelect.close();
						} catch (Exception e) {
						}
						try {
							pstmtDelete.close();
						} catch (Exception e) {
						}
						try {
							conn.close();
						} catch (Exception e) {
						}
						break emptyPlayers;
					}

					hasMore = false;
					pstmtSelect.setInt(1, nbByBatch);
					res = pstmtSelect.executeQuery();
					while (res.next()) {

						if (SelnolinWindow.getWindow().splash.isSkip()) {
							try {
								res.close();
							} catch (Exception e) {
							}
							try {
								pstmtSelect.close();
							} catch (Exception e) {
							}
							try {
								pstmtDelete.close();
							} catch (Exception e) {
							}
							try {
								conn.close();
							} catch (Exception e) {
							}
							break emptyPlayers;
						}

						hasMore = true;
						int playerId = res.getInt("PLAYER_ID");
						int sessionType = res.getInt("SESSION_TYPE");
						int format = res.getInt("FORMAT");
						pstmtDelete.setInt(1, playerId);
						pstmtDelete.setInt(2, sessionType);
						pstmtDelete.setInt(3, format);
						pstmtDelete.execute();
						pstmtDeleteValue.setInt(1, playerId);
						pstmtDeleteValue.setInt(2, sessionType);
						pstmtDeleteValue.setInt(3, format);
						pstmtDeleteValue.execute();

						nbManaged++;
						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.empty_players.running").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + total));
					}
				}

				// The skip button is hidden before OPTIMIZE, because no skip check runs after this
				// point.
				SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
				SelnolinWindow.getWindow().splash.setSkip(false);
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.empty_players.optimizing"));

				// OPTIMIZE TABLE reclaims the space freed by the deletes.
				pstmtSelect = conn.prepareStatement("OPTIMIZE TABLE players_statistics");
				pstmtSelect.execute();
				pstmtSelect.close();

				pstmtSelect = conn.prepareStatement("OPTIMIZE TABLE players_statistics_value");
				pstmtSelect.execute();
				pstmtSelect.close();

				SelnolinApplication.getParametersService().addUpdate("empty_players_RC4_1", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmtSelect.close();
				} catch (Exception e) {
				}
				try {
					pstmtDelete.close();
				} catch (Exception e) {
				}
				try {
					pstmtDeleteValue.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}

		if (!SelnolinApplication.getParametersService().updateExists("pourcent_allinPreflopinited_RC5")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.update_percentage"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			Connection conn = null;
			PreparedStatement pstmtCreate = null;
			PreparedStatement pstmtInsert = null;
			ResultSet res = null;

			try {
				conn = getConnection("pourcent_allinPreflopinited_RC5");

				// Dropping and recreating makes the step repeatable. If it stops before the
				// marker, the next start rebuilds the table from scratch rather than inserting the
				// same rows twice.
				pstmtCreate = conn.prepareStatement("SHOW TABLES LIKE 'percentage_preflop'");
				res = pstmtCreate.executeQuery();
				if (res.next()) {
					// Delete
					pstmtCreate.close();
					pstmtCreate = conn.prepareStatement("DROP TABLE percentage_preflop");
					pstmtCreate.execute();
					pstmtCreate.close();

				}
				res.close();

				// The primary key (p1, p2, color) allows one value per combination. Two lines
				// reducing to the same key make a batch fail and stop the step before its marker.
				pstmtCreate = conn.prepareStatement("CREATE TABLE percentage_preflop (" +
						"  p1  int NOT NULL," +
						"  p2 int NOT NULL," +
						"  color int NOT NULL," +
						"  value float NOT NULL," +
						"  PRIMARY KEY (p1,p2,color)" +
						") ENGINE = MyIsam");
				pstmtCreate.execute();
				pstmtCreate.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.update_percentage"));
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

				res.close();

				String sql = I18NManager.getResource("percentages.txt");
				// split drops trailing empty strings, so a final newline adds no entry. A blank
				// line inside the file has no tab, makes line[1] fail, and stops the step before
				// its marker. Float.parseFloat ignores surrounding whitespace, so a "\r" left at
				// the end of a line is accepted.
				String lines[] = sql.split("\n");

				int batch = 0;
				pstmtInsert = conn.prepareStatement("INSERT INTO percentage_preflop (p1, p2, color, value) VALUES (?,?,?,?)");
				for (String entryBD : lines) {
					// Each line is "<key>\t<value>". The key is split on "_" and part 0 is not
					// used. A key a_b_c_d_e gives p1 = b, p2 = c, and the color from
					// getColorOfConfrontation(d, e).
					String line[] = entryBD.split("\t");
					String key = line[0];
					String params[] = key.split("_");
					Float value = Float.parseFloat(line[1]);
					int color1 = Integer.parseInt(params[3]);
					int color2 = Integer.parseInt(params[4]);
					color1 = PourcentageHoldem.getColorOfConfrontation(color1, color2);
					pstmtInsert.setInt(1, Integer.parseInt(params[1]));
					pstmtInsert.setInt(2, Integer.parseInt(params[2]));
					pstmtInsert.setInt(3, color1);
					pstmtInsert.setFloat(4, value);
					pstmtInsert.addBatch();
					batch++;
					// Flushed every 100 rows, with the remainder sent after the loop; 250 lines
					// run as 100, 100 and 50.
					if (batch == 100) {
						batch = 0;
						pstmtInsert.executeBatch();
					}
				}
				if (batch > 0) {
					pstmtInsert.executeBatch();
				}
				pstmtInsert.close();

				// Runs only after the last batch is flushed, so it reads the complete table. The
				// percentage_ preference rows are deleted afterwards.
				SelnolinApplication.getParametersService().initPercentages();

				pstmtInsert = conn.prepareStatement("DELETE FROM preferences WHERE NAME like 'percentage_%'");
				pstmtInsert.executeUpdate();

				SelnolinApplication.getParametersService().addUpdate("pourcent_allinPreflopinited_RC5", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmtCreate.close();
				} catch (Exception e) {
				}
				try {
					pstmtInsert.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}

		}

		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

		if (!SelnolinApplication.getParametersService().updateExists("RLIMP_RC5")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.update_percentage"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			Connection conn = null;
			PreparedStatement pstmtSelect = null;
			ResultSet resSelect = null;
			PreparedStatement pstmtUpdate = null;

			try {
				conn = getConnection("checkSQL");

				pstmtSelect = conn.prepareStatement("select id, value from preferences where name like 'hud_conf%' and value like '%Heads Up%'");
				resSelect = pstmtSelect.executeQuery();
				if (resSelect.next()) {
					int id = resSelect.getInt(1);
					String value = resSelect.getString(2);
					pstmtSelect.close();

					pstmtUpdate = conn.prepareStatement("update preferences set value=? where id=?");
					// The match includes the trailing space, so id="8" changes but id="80" or
					// id="81" do not. Only the first row returned by the select is rewritten.
					pstmtUpdate.setString(1, value.replace("<stat id=\"8\" ", "<stat id=\"18\" "));
					pstmtUpdate.setInt(2, id);
					pstmtUpdate.executeUpdate();
				}

				SelnolinApplication.getParametersService().addUpdate("RLIMP_RC5", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					resSelect.close();
				} catch (Exception e) {
				}
				try {
					pstmtSelect.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdate.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}

		}

		if (!SelnolinApplication.getParametersService().propertyExists("myGameFrame.indexCombo")) {
			SelnolinApplication.getParametersService().updateProperty("myGameFrame.indexCombo", 7);
		}

		// The table is dropped and recreated, so any rows it held are lost. The marker is written
		// after the finally either way.
		if (!SelnolinApplication.getParametersService().updateExists("hands_tmp_inited_1.0.3")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.hands_tmp_inited_1.0.3"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			Connection conn = null;
			PreparedStatement pstmtCreate = null;
			ResultSet res = null;

			try {
				conn = getConnection("checkSQL");

				pstmtCreate = conn.prepareStatement("SHOW TABLES LIKE 'hands_logs_tmp'");
				res = pstmtCreate.executeQuery();
				if (res.next()) {
					// Delete
					try {
						pstmtCreate.close();
						pstmtCreate = conn.prepareStatement("DROP TABLE hands_logs_tmp");
						pstmtCreate.execute();
						pstmtCreate.close();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						try {
							pstmtCreate.close();
						} catch (Exception e) {
						}
					}

				}
				res.close();
				pstmtCreate.close();

				pstmtCreate = conn.prepareStatement("CREATE TABLE hands_logs_tmp (" +
						" tid  bigint NOT NULL," +
						"  temp_id  varchar(256) NOT NULL," +
						" sid            int," +
						"  start_date  timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP," +
						" logs           longtext," +
						"  id             bigint AUTO_INCREMENT NOT NULL," +
						"  PRIMARY KEY (id)" +
						") ENGINE = MyIsam");
				pstmtCreate.execute();
				pstmtCreate.close();

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmtCreate.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("hands_tmp_inited_1.0.3", true);
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}

		// a skip leaves this update unfinished and goes straight to the next one
		showdownCorrection:
		if (!SelnolinApplication.getParametersService().updateExists("showdown_correction_1.0.4")) {
			// Recomputes SHOWDOWN for session-type-2 summaries. The player/tournament pairs are
			// collected first, then each pair gets the sum of CHIPS_WON over its showdown hands. A
			// skip at any point leaves the marker unwritten, so the whole step restarts at the
			// next launch.
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.showdownToUpdate"));
			Connection conn = null;
			PreparedStatement pstmtSelectId = null;
			PreparedStatement pstmtGetHands = null;
			PreparedStatement pstmtUpdateSession = null;
			ResultSet res = null;
			ResultSet resHands = null;

			try {
				int nbSessionToUpdate = 0;
				int batch = 0;
				int nbByBatch = 1000;
				conn = getConnection("checkSQL");

				List<String> tids_playerIds = new ArrayList<String>();

				pstmtSelectId = conn.prepareStatement("SELECT COUNT(TOURNAMENT_ID) FROM TOURNAMENTS, TOURNAMENTS_SUMMARIES WHERE TOURNAMENTS.ID = TOURNAMENTS_SUMMARIES.TOURNAMENT_ID AND SESSION_TYPE=2");
				res = pstmtSelectId.executeQuery();
				if (res.next()) {
					nbSessionToUpdate = res.getInt(1);
				}
				pstmtSelectId.close();

				// Paging uses LIMIT offset,count, so batch n reads rows from n*1000 on; batch 2
				// gives LIMIT 2000,1000. All pairs are gathered before any update, so the paged
				// query walks an unchanged row set. hasMore stays true after a partial page, and
				// the loop stops after the first page that returns nothing.
				pstmtSelectId = conn.prepareStatement("SELECT PLAYER_ID,TOURNAMENT_ID FROM TOURNAMENTS, TOURNAMENTS_SUMMARIES WHERE TOURNAMENTS.ID = TOURNAMENTS_SUMMARIES.TOURNAMENT_ID AND SESSION_TYPE=2 LIMIT ?,?");

				boolean hasMore = true;

				while (hasMore) {
					if (SelnolinWindow.getWindow().splash.isSkip()) {
						try {
							res.close();
						} catch (Exception e) {
						}
						try {
							pstmtSelectId.close();
						} catch (Exception e) {
						}
						try {
							conn.close();
						} catch (Exception e) {
						}
						break showdownCorrection;
					}

					hasMore = false;
					pstmtSelectId.setInt(1, batch * nbByBatch);
					pstmtSelectId.setInt(2, nbByBatch);
					res = pstmtSelectId.executeQuery();
					while (res.next()) {

						if (SelnolinWindow.getWindow().splash.isSkip()) {
							try {
								res.close();
							} catch (Exception e) {
							}
							try {
								pstmtSelectId.close();
							} catch (Exception e) {
							}
							try {
								conn.close();
							} catch (Exception e) {
							}
							break showdownCorrection;
						}

						hasMore = true;

						long tid = res.getLong("TOURNAMENT_ID");
						int playerId = res.getInt("PLAYER_ID");
						// Stored as "tid_playerId" and split back on "_" below. Both parts are
						// numbers, so the single underscore always separates them; tournament 5012
						// and player 33 give "5012_33".
						tids_playerIds.add(tid + "_" + playerId);
					}
					batch++;
				}
				pstmtSelectId.close();

				SelnolinUtils.error("NB SESSIONS TO UPDATE : " + tids_playerIds.size());

				pstmtGetHands = conn.prepareStatement("SELECT sum(CHIPS_WON) FROM HANDS_SUMMARIES_v2 where PLAYER_ID=? AND HANDS_SUMMARIES_v2.TOURNAMENT_ID=? AND SHOWDOWN=1");
				int nbManaged = 0;

				for (String tid_playerId : tids_playerIds) {

					if (SelnolinWindow.getWindow().splash.isSkip()) {
						try {
							res.close();
						} catch (Exception e) {
						}
						try {
							resHands.close();
						} catch (Exception e) {
						}
						try {
							pstmtSelectId.close();
						} catch (Exception e) {
						}
						try {
							pstmtGetHands.close();
						} catch (Exception e) {
						}
						try {
							pstmtUpdateSession.close();
						} catch (Exception e) {
						}
						try {
							conn.close();
						} catch (Exception e) {
						}
						break showdownCorrection;
					}
					long tid = Long.parseLong(tid_playerId.split("_")[0]);
					int playerId = Integer.parseInt(tid_playerId.split("_")[1]);
					pstmtGetHands.setLong(1, playerId);
					pstmtGetHands.setLong(2, tid);
					resHands = pstmtGetHands.executeQuery();
					if (resHands.next()) {
						// A pair with no showdown hand gets a NULL sum, which getInt reads as 0,
						// so SHOWDOWN is written as 0 rather than left unchanged. The sum is read
						// as an int before it is stored through setFloat.
						float showDown = resHands.getInt(1);

						pstmtUpdateSession = conn.prepareStatement("UPDATE TOURNAMENTS_SUMMARIES SET SHOWDOWN=? where PLAYER_ID=? AND TOURNAMENT_ID=?");
						pstmtUpdateSession.setFloat(1, showDown);
						pstmtUpdateSession.setInt(2, playerId);
						pstmtUpdateSession.setLong(3, tid);
						pstmtUpdateSession.executeUpdate();
					}

					nbManaged++;
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.nbBBToUpdate.running").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + nbSessionToUpdate));
				}

				SelnolinWindow.getWindow().splash.setTaskProgressText("");
				SelnolinApplication.getParametersService().addUpdate("showdown_correction_1.0.4", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception e) {
				}

				try {
					resHands.close();
				} catch (Exception e) {
				}

				try {
					pstmtSelectId.close();
				} catch (Exception e) {}
				try {
					pstmtGetHands.close();
				} catch (Exception e) {}
				try {
					pstmtUpdateSession.close();
				} catch (Exception e) {}
				try {
					conn.close();
				} catch (Exception e) {}
			}
		}

		if (!SelnolinApplication.getParametersService().updateExists("correctionEVPreflop_V1.1")) {

			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.EVToUpdate"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			Connection conn = null;

			PreparedStatement pstmtInsert = null;

			try {
				conn = getConnection("correctionEVPreflop_V1.1");

				String sql = I18NManager.getResource("new_percentages.txt");
				String lines[] = sql.split("\n");

				int batch = 0;
				// Updates existing rows only; a line whose key has no row in percentage_preflop
				// changes nothing. Here the third key part is used as the color directly, without
				// getColorOfConfrontation.
				pstmtInsert = conn.prepareStatement("UPDATE percentage_preflop SET value=? WHERE p1=? AND p2=? AND color=?");
				for (String entryBD : lines) {
					String line[] = entryBD.split("\t");
					String key = line[0];
					String params[] = key.split("_");
					Float value = Float.parseFloat(line[1]);
					pstmtInsert.setFloat(1, value);
					pstmtInsert.setInt(2, Integer.parseInt(params[1]));
					pstmtInsert.setInt(3, Integer.parseInt(params[2]));
					pstmtInsert.setInt(4, Integer.parseInt(params[3]));
					pstmtInsert.addBatch();
					batch++;
					if (batch == 100) {
						batch = 0;
						pstmtInsert.executeBatch();
					}
				}
				if (batch > 0) {
					pstmtInsert.executeBatch();
				}
				pstmtInsert.close();

				SelnolinApplication.getParametersService().initPercentages();

				pstmtInsert = conn.prepareStatement("DELETE FROM preferences WHERE NAME like 'percentage_%'");
				pstmtInsert.executeUpdate();

				SelnolinUtils.info("LoginPanel.checkSQL()END PERCENTAGE");
				SelnolinApplication.getParametersService().addUpdate("correctionEVPreflop_V1.1", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtInsert.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}

			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}

		if (!SelnolinApplication.getParametersService().updateExists("HOUR_OF_WAM_1.0.7")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.update_modifsUsers"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

			Connection conn = null;
			PreparedStatement pstmtUpdate = null;

			try {
				conn = getConnection("checkSQL");

				// Moves the start and end dates of site 5 back one hour for rows after the cutoff,
				// in tournaments and then in hands. Each run subtracts another hour, so the step
				// must never run twice. The marker is written only after both statements succeed.
				pstmtUpdate = conn.prepareStatement("update tournaments set start_date=start_date - interval 1 hour, end_date=end_date - interval 1 hour where site_id=5 AND start_date > timestamp '2012-10-28 01:00'");
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();

				pstmtUpdate = conn.prepareStatement("update hands set start_date=start_date - interval 1 hour where site_id=5 AND start_date > timestamp '2012-10-28 01:00'");
				pstmtUpdate.executeUpdate();

				SelnolinApplication.getParametersService().addUpdate("HOUR_OF_WAM_1.0.7", true);

			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					pstmtUpdate.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}

		}

		if (!SelnolinApplication.getParametersService().updateExists("correction_repertory_everest_1.0.7.1")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_processed"));
			try {
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

				// A site name containing "/" characters was stored as three nested folders. The
				// innermost one is moved into the combined folder, and the emptied parents are
				// then deleted. File.delete removes only empty directories, so a parent that still
				// holds files stays.
				File origin1, origin2, origin3;
				File processed = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"));
				File destPath;
				if (processed.exists()) {
					origin1 = new File(processed, "IPoker (Everest");
					if (origin1.exists()) {
						origin2 = new File(origin1, "Betclic");
						if (origin2.exists()) {
							origin3 = new File(origin2, "Turbo)");
							if (origin3.exists()) {
								destPath = new File(processed, "IPoker (Everest,Betclic,Turbo)");
								destPath.mkdir();
								renameFolder(origin3, destPath);
							}
							;
							origin2.delete();
						}
						origin1.delete();
					}

					origin1 = new File(processed, "IPoker");
					if (origin1.exists()) {
						destPath = new File(processed, "IPoker (Everest,Betclic,Turbo)");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
					origin1 = new File(processed, "Igaming");
					if (origin1.exists()) {
						destPath = new File(processed, "IPoker (Everest,Betclic,Turbo)");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
					origin1 = new File(processed, "Everest-Betclic");
					if (origin1.exists()) {
						destPath = new File(processed, "Everest-Betclic (avant nov. 2012)");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}

				}

				// The same moves are repeated inside the Errors subfolder.
				if (processed.exists()) {
					File error = new File(processed, "Errors");
					if (processed.exists()) {
						origin1 = new File(error, "IPoker (Everest");
						if (origin1.exists()) {
							origin2 = new File(origin1, "Betclic");
							if (origin2.exists()) {
								origin3 = new File(origin2, "Turbo)");
								if (origin3.exists()) {
									destPath = new File(error, "IPoker (Everest,Betclic,Turbo)");
									destPath.mkdir();
									renameFolder(origin3, destPath);
								}
								;
								origin2.delete();
							}
							origin1.delete();
						}
						origin1 = new File(error, "IPoker");
						if (origin1.exists()) {
							destPath = new File(error, "IPoker (Everest,Betclic,Turbo)");
							destPath.mkdir();
							renameFolder(origin1, destPath);
						}
						origin1 = new File(error, "Igaming");
						if (origin1.exists()) {
							destPath = new File(error, "IPoker (Everest,Betclic,Turbo)");
							destPath.mkdir();
							renameFolder(origin1, destPath);
						}
						origin1 = new File(error, "Everest-Betclic");
						if (origin1.exists()) {
							destPath = new File(error, "Everest-Betclic (avant nov. 2012)");
							destPath.mkdir();
							renameFolder(origin1, destPath);
						}
					}
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

			SelnolinApplication.getParametersService().addUpdate("correction_repertory_everest_1.0.7.1", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("Mypok_1.0.8.4")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				pstmt = conn.prepareStatement("UPDATE SITES SET NAME='Partouche / MyPok' WHERE ID=19");
				pstmt.executeUpdate();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("Mypok_1.0.8.4", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("correction_repertory_PARTOUCHE_1.8.3")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_processed"));
			try {
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

				File origin1;
				File processed = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"));
				File destPath;
				if (processed.exists()) {
					origin1 = new File(processed, "Partouche");
					if (origin1.exists()) {
						destPath = new File(processed, "Partouche , MyPok");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
				}

				if (processed.exists()) {
					File error = new File(processed, "Errors");
					if (processed.exists()) {
						origin1 = new File(error, "Partouche");
						destPath = new File(error, "Partouche , MyPok");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("correction_repertory_PARTOUCHE_1.8.3", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("correction_BARRIERE_FDJ_1.1.1")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_processed"));
			try {
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

				File origin1;
				File processed = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"));
				File destPath;
				if (processed.exists()) {
					origin1 = new File(processed, "Barrière Poker FDJ");
					if (origin1.exists()) {
						destPath = new File(processed, "Barrière Poker");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
				}

				if (processed.exists()) {
					File error = new File(processed, "Errors");
					if (processed.exists()) {
						origin1 = new File(error, "Barrière Poker FDJ");
						destPath = new File(error, "Barrière Poker");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}

			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				pstmt = conn.prepareStatement("UPDATE SITES set name='Barrière Poker' where id=18");
				pstmt.executeUpdate();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}

			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("correction_BARRIERE_FDJ_1.1.1", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("PA_RSS_1.1.3")) {

			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				// The insert asks for ID 0, and the update then sets ID 0 by name. The row ends
				// with ID 0 whatever ID the insert stored.
				pstmt = conn.prepareStatement("INSERT INTO NEWS (ID, NAME, URL) values (0, 'Poker Academie | Cours, Vidéos et Forum de Poker', 'http://www.poker-academie.com/feed/rss.html')");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE NEWS SET ID=0 WHERE NAME LIKE 'Poker Academie | Cours, Vidéos et Forum de Poker'");
				pstmt.executeUpdate();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}

			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("PA_RSS_1.1.3", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("correction_IPOKER_UNIBET_1.1.3")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_processed"));
			try {
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

				File origin1;
				File processed = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"));
				File destPath;
				if (processed.exists()) {
					origin1 = new File(processed, "IPoker (Everest,Betclic,Turbo)");
					if (origin1.exists()) {
						destPath = new File(processed, "IPoker (Everest,Betclic,Turbo,Unibet)");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
				}

				if (processed.exists()) {
					File error = new File(processed, "Errors");
					if (processed.exists()) {
						origin1 = new File(error, "IPoker (Everest,Betclic,Turbo)");
						destPath = new File(error, "IPoker (Everest,Betclic,Turbo,Unibet)");
						destPath.mkdir();
						renameFolder(origin1, destPath);
					}
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}

			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				pstmt = conn.prepareStatement("UPDATE SITES set name='IPoker (Everest/Betclic/Turbo/Unibet)' where id=7");
				pstmt.executeUpdate();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}

			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("correction_IPOKER_UNIBET_1.1.3", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("currency_v2")) {
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {
				conn = getConnection("currency_v2");
				// Renames CURRENCY to CURRENCY1. The rate updates in the next step filter on
				// CURRENCY1 and depend on this step having run first.
				pstmt = conn.prepareStatement("ALTER TABLE `currency_conversion` CHANGE CURRENCY CURRENCY1 int(1) NOT NULL");
				pstmt.execute();
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("currency_v2", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("CONVERSION_VALUES_2.6.2.0")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				// Each reverse rate is close to the inverse of its forward rate: 1/1.105 ≈ 0.905,
				// 1/0.853 ≈ 1.172, 1/0.7722 ≈ 1.295. One failing statement skips the rest, but the
				// marker is still written below.
				pstmt = conn.prepareStatement("UPDATE CURRENCY_CONVERSION SET CONVERSION=1.105 WHERE CURRENCY1=1 AND CURRENCY2=2");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE CURRENCY_CONVERSION SET CONVERSION=0.853 WHERE CURRENCY1=1 AND CURRENCY2=3");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE CURRENCY_CONVERSION SET CONVERSION=0.9049 WHERE CURRENCY1=2 AND CURRENCY2=1");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE CURRENCY_CONVERSION SET CONVERSION=0.7722 WHERE CURRENCY1=2 AND CURRENCY2=3");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE CURRENCY_CONVERSION SET CONVERSION=1.1718 WHERE CURRENCY1=3 AND CURRENCY2=1");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE CURRENCY_CONVERSION SET CONVERSION=1.295 WHERE CURRENCY1=3 AND CURRENCY2=2");
				pstmt.executeUpdate();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("CONVERSION_VALUES_2.6.2.0", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("news_v2.1")) {
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {
				String[] sqls = { "ALTER TABLE news ADD CUSTOM boolean NOT NULL DEFAULT '0'" };
				conn = getConnection("news_v2");
				for (String sql : sqls) {
					pstmt = conn.prepareStatement(sql);
					pstmt.execute();
				}
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("news_v2.1", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("CORRECTION_USERS_REBUY_1.2.1")) {

			Connection conn = null;
			PreparedStatement pstmt = null;
			PreparedStatement pstmtPlayer = null;
			PreparedStatement pstmtTournament = null;
			PreparedStatement pstmtUpdate = null;

			ResultSet res = null;

			ResultSet resPlayer = null;
			ResultSet resTournament = null;
			try {
				conn = getConnection("checkSQL");

				pstmt = conn.prepareStatement("SELECT * FROM MODIFS_USER");

				res = pstmt.executeQuery();
				while (res.next()) {

					// MODIFS_USER.TOURNAMENT_ID is matched against TOURNAMENTS.TID together with
					// SITE_ID, while TOURNAMENTS_SUMMARIES is keyed by TOURNAMENTS.ID; the lookup
					// turns one into the other. Rows without a matching player or tournament are
					// left unchanged.
					long tid = res.getLong("TOURNAMENT_ID");
					int sid = res.getInt("SID");
					String pseudo = res.getString("PSEUDO");

					pstmtPlayer = conn.prepareStatement("SELECT ID FROM PLAYERS WHERE SITE_ID=? AND PSEUDO=?");
					pstmtPlayer.setInt(1, sid);
					pstmtPlayer.setString(2, pseudo);
					resPlayer = pstmtPlayer.executeQuery();
					if (resPlayer.next()) {

						int playerId = resPlayer.getInt("ID");

						pstmtTournament = conn.prepareStatement("SELECT ID,BUYIN FROM TOURNAMENTS WHERE SITE_ID=? AND TID=?");
						pstmtTournament.setInt(1, sid);
						pstmtTournament.setLong(2, tid);

						resTournament = pstmtTournament.executeQuery();

						if (resTournament.next()) {

							int tournamentId = resTournament.getInt("ID");

							float buyin = resTournament.getFloat("BUYIN");

							// UPDATE TS && MODIF_USERS

							pstmtUpdate = conn.prepareStatement("UPDATE TOURNAMENTS_SUMMARIES set SESSION_BUYIN=? WHERE PLAYER_ID=? AND TOURNAMENT_ID=?");
							pstmtUpdate.setFloat(1, buyin);
							pstmtUpdate.setInt(2, playerId);
							pstmtUpdate.setInt(3, tournamentId);
							pstmtUpdate.executeUpdate();
							pstmtUpdate.close();

							pstmtUpdate = conn.prepareStatement("UPDATE MODIFS_USER set BUYIN=? WHERE PSEUDO=? AND SID=? AND TOURNAMENT_ID=?");
							pstmtUpdate.setFloat(1, buyin);
							pstmtUpdate.setString(2, pseudo);
							pstmtUpdate.setInt(3, sid);
							pstmtUpdate.setLong(4, tid);
							pstmtUpdate.executeUpdate();
							pstmtUpdate.close();

							SelnolinUtils.info("CORRECTION[" + playerId + "." + tournamentId + "]=" + buyin);
						}
						pstmtTournament.close();
						resTournament.close();
					}
					pstmtPlayer.close();
					resPlayer.close();

				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("CORRECTION_USERS_REBUY_1.2.1", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("table_LOGS_2.2.2")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.global_session"));
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;

			try {
				conn = getConnection("checkSQL");

				// Any existing LOGS table is dropped, so the CREATE below always starts from the
				// new layout. Existing log rows are lost.
				pstmt = conn.prepareStatement("SHOW TABLES LIKE 'LOGS'");
				res = pstmt.executeQuery();
				if (res.next()) {
					// Delete
					try {
						pstmt.close();
						pstmt = conn.prepareStatement("DROP TABLE LOGS");
						pstmt.execute();
						pstmt.close();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						try {
							pstmt.close();
						} catch (Exception e) {
						}
					}

				}
				res.close();
				pstmt.close();

				// Create Table
				List<String> sqls = new ArrayList<String>();
				String sql = "CREATE TABLE LOGS (";
				sql += "ID     int AUTO_INCREMENT NOT NULL,";
				sql += "ORIGIN tinyint(1) NOT NULL DEFAULT '0',";
				sql += "DATE timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,";
				sql += "TYPE     int NOT NULL,";
				sql += "SUB_TYPE   int NOT NULL,";
				sql += "SITE_ID int NOT NULL,";

				sql += "SESSION_DATE  timestamp NOT NULL DEFAULT '0000-00-00 00:00:00',";
				sql += "SESSION_NAME  varchar(256) NOT NULL,";
				sql += "PATH  varchar(2500) CHARACTER SET `utf8` COLLATE `utf8_bin` NOT NULL,";
				sql += "MESSAGE  varchar(2500) CHARACTER SET `utf8` COLLATE `utf8_bin` NOT NULL,";

				sql += "PRIMARY KEY (`id`)) ENGINE = MyISAM;";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_session_name`  ON `logs`  (`SESSION_NAME`);";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_session_date`  ON `logs`  (`SESSION_DATE`);";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_origin`  ON `logs`  (`ORIGIN`);";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_date`  ON `logs`  (`DATE`);";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_siteid`  ON `logs`  (`SITE_ID`);";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_subtype`  ON `logs`  (`SUB_TYPE`);";
				sqls.add(sql);

				sql = "CREATE INDEX `logs_type`  ON `logs`  (`TYPE`);";
				sqls.add(sql);

				// Each statement runs in its own try, so a failing index does not stop the others.
				// The marker is written after the finally either way.
				for (String s : sqls) {
					try {
						pstmt = conn.prepareStatement(s);
						pstmt.execute();
						pstmt.close();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						try {
							pstmt.close();
						} catch (Exception e) {
						}
					}
				}

				SelnolinApplication.getParametersService().addUpdate("table_LOGS_2.2.1", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception ex) {
				}
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("table_LOGS_2.2.2", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("struct_ipoker_1.2.5")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				// The order decides the result. Every session-type-1 tournament of this room is
				// first set to NORMAL. The name patterns then raise some to TURBO, and the super
				// turbo pattern runs last. A name like "Daily Super Turbo 10" matches '% Turbo %'
				// and becomes TURBO, then matches '%Super Turbo%' and ends as SUPERTURBO. '% Turbo
				// %' needs a space on both sides, so a name ending in "Turbo" stays NORMAL unless
				// another pattern matches.
				pstmt = conn.prepareStatement("UPDATE TOURNAMENTS SET STRUCTURE=" + GameStructure.NORMAL + " WHERE SITE_ID=" + RoomVariables.RoomType.IGAMING + " AND SESSION_TYPE=" + 1);
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE TOURNAMENTS SET STRUCTURE=" + GameStructure.TURBO + " WHERE SITE_ID=" + RoomVariables.RoomType.IGAMING + " AND SESSION_TYPE=" + 1 + " AND NAME LIKE 'Etape1%'");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE TOURNAMENTS SET STRUCTURE=" + GameStructure.TURBO + " WHERE SITE_ID=" + RoomVariables.RoomType.IGAMING + " AND SESSION_TYPE=" + 1 + " AND NAME LIKE 'Step%'");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE TOURNAMENTS SET STRUCTURE=" + GameStructure.TURBO + " WHERE SITE_ID=" + RoomVariables.RoomType.IGAMING + " AND SESSION_TYPE=" + 1 + " AND NAME LIKE '% Turbo %'");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE TOURNAMENTS SET STRUCTURE=" + GameStructure.TURBO + " WHERE SITE_ID=" + RoomVariables.RoomType.IGAMING + " AND SESSION_TYPE=" + 1 + " AND NAME LIKE '% CPT Trb %'");
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = conn.prepareStatement("UPDATE TOURNAMENTS SET STRUCTURE=" + GameStructure.SUPERTURBO + " WHERE SITE_ID=" + RoomVariables.RoomType.IGAMING + " AND SESSION_TYPE=" + 1 + " AND NAME LIKE '%Super Turbo%'");
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinApplication.getParametersService().addUpdate("struct_ipoker_1.2.5", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}

			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("struct_ipoker_1.2.5", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("hudOnReplayer_1.4.0")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("checkSQL");
				try {

					// Runs one statement per non-blank line, with [SITE] replaced by 0. A failing
					// line is logged with its text, and the next line still runs. Parameters and
					// rooms are reloaded afterwards so they see the new rows.
					String sql = I18NManager.getResource("site_preferences.sql");
					String lines[] = sql.split("\n");
					;
					for (String line : lines) {
						if (line.trim().length() > 0) {
							try {
								pstmt = conn.prepareStatement(line.replace("[SITE]", "0"));
								pstmt.execute();
								pstmt.close();
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
								SelnolinUtils.info("ERROR ON LINE=" + line);
							}
						}

					}
					SelnolinApplication.getParametersService().init();
				} catch (Exception ex) {
					SelnolinUtils.error(ex.getMessage(), ex);
				}
				SelnolinApplication.getParametersService().updateProperty("hudOnReplayer_1.4.0", true);
				SelnolinApplication.getRoomService().init();

			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					res.close();
				} catch (Exception ex) {

				}
				try {
					pstmt.close();
				} catch (Exception ex) {

				}
				try {
					conn.close();
				} catch (Exception ex) {

				}
			}
		}

		if (!SelnolinApplication.getParametersService().propertyExists("x2_replayer")) {
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {
				// Both statements touch the same rows, in order. First 24 is added to every key
				// ending in "op" (top, buttonTop, chipsTop). Then every key ending in "eft" or
				// "op" is multiplied by 0.82 and rounded. A top of 590 becomes 614, then
				// round(503.48) = 503. A left of 473 becomes round(387.86) = 388. Swapping the two
				// statements gives other values. A second run would shift and shrink the positions
				// again, so only the marker keeps this to one pass.
				String[] sqls = { "UPDATE PREFERENCES SET VALUE=VALUE+24 WHERE NAME LIKE 'replayer_%op'", "update preferences set value=round(value*0.82) where name like 'replayer_%eft' or name like 'replayer_%op';" };
				conn = getConnection("X2");
				for (String sql : sqls) {
					pstmt = conn.prepareStatement(sql);
					pstmt.execute();
				}
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().init();
			SelnolinApplication.getParametersService().updateProperty("x2_replayer", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("x2_replayer_positions__")) {
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {

				String replayerSQL = I18NManager.getResource("new_replayer.sql");
				// Statements are separated by ";" followed by CRLF, so the resource must keep CRLF
				// line endings. With LF only, the whole file would reach prepareStatement as one
				// string. Failures are logged per statement, and the rest still run.
				String sqls[] = replayerSQL.split(";\r\n");
				conn = getConnection("X2");
				for (String sql : sqls) {
					try {
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					} catch (Exception ex) {
						SelnolinUtils.info("LoginPanel.checkSQL() ERROR ON:" + sql);
					}
				}
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().init();
			SelnolinApplication.getParametersService().updateProperty("x2_replayer_positions__", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("x2_hud_globals_parameters")) {
			SelnolinApplication.getParametersService().updateProperty("hud_transparency", 100);
			SelnolinApplication.getParametersService().updateProperty("hud_show_tooltips", true);
			SelnolinApplication.getParametersService().updateProperty("handmuck_type", 4);
			SelnolinApplication.getParametersService().updateProperty("labels_hud_mode", 0);
			SelnolinApplication.getParametersService().updateProperty("handmuck_percent", true);

			SelnolinApplication.getParametersService().updateProperty("x2_hud_globals_parameters", true);
		}

		createNavigationTables();

		migrateV2Tables();

		if (!SelnolinApplication.getParametersService().propertyExists("limits.level.cashgame.OK")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("update.limits.progressText.2"));
			SelnolinApplication.getGameService().updateLimitDetailsCashgame(null);
			SelnolinApplication.getParametersService().updateProperty("limits.level.cashgame.OK", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("limits.level.tournament.OK")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("update.limits.progressText.1"));
			SelnolinApplication.getGameService().updateLimitDetailsTournaments(null);
			SelnolinApplication.getParametersService().updateProperty("limits.level.tournament.OK", true);
		}

		SelnolinWindow.getWindow().splash.setProgressText("");

		updateCashSpecialties();

		migration_tables_players();

		if (!SelnolinApplication.getParametersService().updateExists("sessions_notes")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");

				String[] sqls = { "CREATE TABLE sessions_notes (`SESSION_ID`  bigint NOT NULL, `NOTES` varchar(512) NOT NULL) ENGINE = MyIsam" };

				for (String sql : sqls) {
					try {
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
						pstmt.close();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}

			} catch (Exception e) {
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("sessions_notes", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("hands_notes")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");

				String[] sqls = { "CREATE TABLE hands_notes (`HAND_ID`  bigint NOT NULL, `NOTES` varchar(512) NOT NULL) ENGINE = MyIsam" };

				for (String sql : sqls) {
					try {
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
						pstmt.close();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}

			} catch (Exception e) {
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("hands_notes", true);
		}

		updateTableStats();

		// When this marker is absent, the default helpers are created. The two later HUD markers
		// are also set, so the migration branch below and the tab move after it are both skipped.
		if (!SelnolinApplication.getParametersService().propertyExists("filters_huds_v1.9.9.12")) {
			SelnolinUtils.info("HUDS_PROFILES_V2.9");
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.global_session"));
			SelnolinApplication.getHUDService().createDefaultHelpers();
			SelnolinApplication.getParametersService().updateProperty("filters_huds_v1.9.9.12", true);

			SelnolinApplication.getParametersService().updateProperty("filters_huds_v1.9.9.9", true);
			SelnolinApplication.getParametersService().updateProperty("filters_huds_profiles", true);
		} else if (!SelnolinApplication.getParametersService().propertyExists("filters_huds_v1.9.9.9")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("initDataConfigurations");
				pstmt = conn.prepareStatement("SELECT count(ID) FROM hands_summaries_v2_h1");
				res = pstmt.executeQuery();
				res.next();
				int nbHandsMTT = res.getInt(1);
				res.close();
				pstmt.close();
				pstmt = conn.prepareStatement("SELECT count(ID) FROM hands_summaries_v2_h2");
				res = pstmt.executeQuery();
				res.next();
				int nbHandsCASH = res.getInt(1);
				res.close();
				pstmt.close();

				// Type 1 is kept on a tie, including when both hero tables are empty. The chosen
				// type selects which huds.default.hero.<type>.<format> properties are read below.
				int mostUsedSessionType = 1;
				if (nbHandsCASH > nbHandsMTT) {
					mostUsedSessionType = 2;
				}

				for (PokerVariables.GameFormat format : PokerVariables.GameFormat.values()) {
					int helperId = SelnolinApplication.getParametersService().getPropertyInt("huds.default.hero." + mostUsedSessionType + "." + format);
					if (SelnolinApplication.getFilterService().getFilterNode(helperId) != null) {
						// Seat counts overlap between formats. The heads-up branch writes every
						// count from 2 to 10, short-handed writes 3 to 6, and the rest write 7 to
						// 10. Whichever format comes later in GameFormat.values() order therefore
						// wins for the seat counts it shares with heads-up.
						if (format == PokerVariables.GameFormat.HEADS_UP) {
							SelnolinApplication.getHUDService().updateDefaultHudId(2, helperId);
							for (int nbSeats = 2; nbSeats <= 10; nbSeats++) {
								SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
							}
						} else if (format == PokerVariables.GameFormat.SHORT_HANDED) {
							for (int nbSeats = 3; nbSeats <= 6; nbSeats++) {
								SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
							}
						} else {
							for (int nbSeats = 7; nbSeats <= 10; nbSeats++) {
								SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
							}
						}
					} else {
						// Falls back to the first helper in memory. An empty list throws, and the
						// caught error ends the loop for all remaining formats.
						TotalList<Helper> helpers = SelnolinApplication.getHUDService().getHudsListInMemory();
						helperId = helpers.get(0).getId();
						if (format == PokerVariables.GameFormat.HEADS_UP) {
							SelnolinApplication.getHUDService().updateDefaultHudId(2, helperId);
							for (int nbSeats = 2; nbSeats <= 10; nbSeats++) {
								SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
							}
						} else if (format == PokerVariables.GameFormat.SHORT_HANDED) {
							for (int nbSeats = 3; nbSeats <= 6; nbSeats++) {
								SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
							}
						} else {
							for (int nbSeats = 7; nbSeats <= 10; nbSeats++) {
								SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
							}
						}
					}
				}

			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					res.close();
				} catch (Exception ex) {
				}
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("filters_huds_v1.9.9.9", true);
			SelnolinApplication.getParametersService().updateProperty("filters_huds_profiles", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("filters_huds_profiles")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				// Moves filters from tab 4 to tab 6, the tab read below by getHelpers(6).
				pstmt = conn.prepareStatement("UPDATE FILTERS SET TAB=? WHERE TAB=?");
				pstmt.setInt(1, 6);
				pstmt.setInt(2, 4);
				pstmt.executeUpdate();
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("filters_huds_profiles", true);
		}

		// Runs on every start, outside any try. Every seat count from 2 to 10 without a default
		// gets the first tab-6 helper. If tab 6 held no helper, get(0) would throw and end
		// updateData here.
		for (int nbSeats = 2; nbSeats <= 10; nbSeats++) {
			if (!SelnolinApplication.getParametersService().propertyExists("huds.default." + nbSeats)) {
				int helperId = SelnolinApplication.getHUDService().getHelpers(6).get(0).getId();
				SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, helperId);
			}
		}

		if (!SelnolinApplication.getParametersService().propertyExists("filters_huds_categories_v2_1")) {
			TotalList<Helper> helpers = SelnolinApplication.getHUDService().getHelpers(6);
			for (Helper helper : helpers) {
				try {
					// The categories configuration is reset to the default, keeping only the tab
					// placement and font size of the old one.
					DataConfiguration categoriesConfiguration = SelnolinApplication.getHUDService().getDefaultCategorisation(helper, "");
					categoriesConfiguration.setTabPlacement(helper.getDataConfiguration("categories").getTabPlacement());
					categoriesConfiguration.setTabFontSize(helper.getDataConfiguration("categories").getTabFontSize());
					helper.setDataConfiguration("categories", categoriesConfiguration);
					List<DataBlocConfiguration> categories = new ArrayList<DataBlocConfiguration>();
					for (TableContent content : categoriesConfiguration.getDataTabConfiguration(0).getTabElements()) {
						if (content instanceof DataBlocConfiguration) {
							categories.add((DataBlocConfiguration) content);
						}
					}
					SelnolinApplication.getHUDService().updateHelper(helper);
				} catch (Exception ex) {
					SelnolinUtils.error(ex.getMessage(), ex);
				}
			}
			SelnolinApplication.getParametersService().updateProperty("filters_huds_categories_v2_1", true);
		}

		// Runs on every start but acts only while tab 10 holds no helper. Each tab-6 HUD gets a
		// copy with no filters, with "HUD" removed from its name ("HUD Cash" becomes "Cash"),
		// saved in tab 10. The HUD then points to its copy through its profile_id filter. The
		// first profile created becomes the default.
		TotalList<Helper> profiles = SelnolinApplication.getHUDService().getHelpers(10);
		if (profiles.size() == 0) {
			TotalList<Helper> huds = SelnolinApplication.getHUDService().getHelpers(6);
			int index = 0;
			for (Helper hud : huds) {
				Helper defaultProfile = new Helper(hud);
				defaultProfile.getFilters().clear();
				defaultProfile.setName(defaultProfile.getName().replace("HUD", "").trim());
				defaultProfile.setTab(10);
				int profileId = SelnolinApplication.getHUDService().insertHelper(defaultProfile, true);

				hud.setFilter("profile_id", profileId);
				SelnolinApplication.getHUDService().updateHelper(hud);
				if (index == 0){
					SelnolinApplication.getHUDService().setDefaultProfileId(profileId);
				}
				index++;
			}
		}

		updateTableTournaments();
		
		removeOldTables();
		 
		updateUserModifications();

		// Stat 607 is removed from every tab of every tab-6 HUD. Four filters are then dropped,
		// and the helper is saved through the filter service.
		if (!SelnolinApplication.getParametersService().propertyExists("patch_helper_beta_6")) {
			TotalList<Helper> helpers = SelnolinApplication.getHUDService().getHelpers(6);
			for (Helper helper : helpers) {
				
				for ( DataTabConfiguration tab : helper.getDataConfiguration("hud").getDataTabConfigurations()) {
					// Matches are collected first and removed after the loop, because removing
					// from a standard Java list while a for-each walks it breaks the iteration.
					List<TableContent> toRemove = new ArrayList<TableContent>();
					for ( TableContent config : tab.getTabElements()){
						if (config instanceof StatisticConfiguration ){
							if (((StatisticConfiguration)config).getStatistic().getId() == 607) {
								toRemove.add(config);
							}
						}
					}
					for (TableContent config : toRemove){
						tab.getTabElements().remove(config);
					}
				}
				
				helper.removeFilter("session_name");
				helper.removeFilter("table_id");
				helper.removeFilter("current_variant");
				helper.removeFilter("current_money");
				// The xml filter is rebuilt from the edited configuration after the stat and
				// filter removals, so the stored form carries those changes.
				helper.setFilter("xml", helper.getConfigurationString());
				SelnolinApplication.getFilterService().updateFilterNode(helper);
			}
			SelnolinApplication.getParametersService().updateProperty("patch_helper_beta_6", true);
		}

		if (!SelnolinApplication.getParametersService().propertyExists("patch_categories_beta")) {
			SelnolinApplication.getHudDisplayService().resetCategories();
			SelnolinApplication.getParametersService().updateProperty("patch_categories_beta", true);
		}

		// REPLAYER

		if (!SelnolinApplication.getParametersService().propertyExists("replayer_positions_2")) {
			Connection conn = null;
			Statement st = null;
			try {
				conn = getConnection("replayer_positions");
				st = conn.createStatement();
				// Splits on the platform line separator, one statement per line, so the resource's
				// line endings must match the running system. There is no per-statement try: the
				// first failing statement ends the loop, and the marker below is written anyway.
				String[] sqls = I18NManager.getResource("replayer.sql").split(System.lineSeparator());
				for (String sql : sqls) {
					st.executeUpdate(sql);
				}
				SelnolinApplication.getParametersService().init();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					st.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("replayer_positions_2", true);
		}

		// BOOKMARKS && OPTIMISATIONS

		if (!SelnolinApplication.getParametersService().updateExists("players_bookmarks")) {
			Connection conn = null;
			Statement st = null;
			try {
				conn = getConnection("players_bookmarks");
				st = conn.createStatement();
				st.execute("ALTER TABLE players ADD BOOKMARK_P tinyint(1) NOT NULL DEFAULT '0'");
			} catch (Exception e) {
				// A message starting with "Duplicate" means the column is already there, and the
				// marker is still written below.
				if (e.getMessage().startsWith("Duplicate")) {
					SelnolinUtils.error("column bookmark_p already created");
				} else {
					SelnolinUtils.error(e.getMessage(), e);
				}
			} finally {
				try {
					st.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("players_bookmarks", true);
		}
		// A separate marker from the column step, so the index is still attempted when the column
		// already existed.
		if (!SelnolinApplication.getParametersService().updateExists("players_bookmarks_index")) {
			Connection conn = null;
			Statement st = null;
			try {
				conn = getConnection("players_bookmarks");
				st = conn.createStatement();
				st.execute("CREATE INDEX players_index  ON players  (BOOKMARK_P)");
			} catch (Exception e) {
				if (e.getMessage().startsWith("Duplicate")) {
					SelnolinUtils.error("column players_index already created");
				} else {
					SelnolinUtils.error(e.getMessage(), e);
				}
			} finally {
				try {
					st.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("players_bookmarks_index", true);
		}

		// The loop body runs once per module (1 and 2), but the drops on hands_summaries_v2_* do
		// not depend on module. On the second pass they fail with "Can't DROP" and are only
		// logged. k starts at -1, so the first text shown is 0/22; its 22 increments end at 21/22.
		if (!SelnolinApplication.getParametersService().updateExists("recent_views_v2")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.recent_views"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			Connection conn = null;
			Statement st = null;
			try {
				conn = getConnection("recent_views");
				st = conn.createStatement();
				int k = -1;
				for (int module = 1; module <= 2; module++) {
					// OPPONENTS TABLES

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("ALTER TABLE `hands_summaries_v2_o1` DROP VIEW_DATE_H;");
					} catch (Exception e) {
						// A message starting with "Can't DROP" means the column or index is
						// already gone. It is logged without a stack trace.
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("column view_date_h already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					try {
						st.execute("ALTER TABLE `hands_summaries_v2_o1`   DROP INDEX hands_summaries_v2_o1_view_date");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("index hands_summaries_v2_o1_view_date already created");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("ALTER TABLE `hands_summaries_v2_o2` DROP VIEW_DATE_H;");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("column view_date_h already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					try {
						st.execute("ALTER TABLE `hands_summaries_v2_o1`   DROP INDEX hands_summaries_v2_o2_view_date");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("index hands_summaries_v2_o2_view_date already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					// HERO TABLES

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("ALTER TABLE `hands_summaries_v2_h1` DROP VIEW_DATE_H;");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("column VIEW_DATE_H already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					try {
						st.execute("ALTER TABLE `hands_summaries_v2_o1`   DROP INDEX hands_summaries_v2_h1_view_date");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("index hands_summaries_v2_h1_view_date already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("ALTER TABLE `hands_summaries_v2_h2` DROP VIEW_DATE_H;");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("column hands_summaries_v2_h2 already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					try {
						st.execute("ALTER TABLE `hands_summaries_v2_o1`   DROP INDEX hands_summaries_v2_h2_view_date");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Can't DROP")) {
							SelnolinUtils.error("index hands_summaries_v2_h2_view_date already removed");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("ALTER TABLE tournaments_v2_h" + module + "  ADD VIEW_DATE_T timestamp NOT NULL DEFAULT '0000-00-00 00:00:00'");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column VIEW_DATE_T already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("CREATE INDEX tournaments_v2_h" + module + "_view_date  ON tournaments_v2_h" + module + "  (VIEW_DATE_T)");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("index tournaments_v2_h" + module + "_view_date already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("ALTER TABLE tournaments_v2_o" + module + "  ADD VIEW_DATE_T timestamp NOT NULL DEFAULT '0000-00-00 00:00:00'");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column VIEW_DATE_T already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
					try {
						st.execute("CREATE INDEX tournaments_v2_o" + module + "_view_date  ON tournaments_v2_o" + module + "  (VIEW_DATE_T)");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("index  tournaments_v2_o" + module + "_view_date already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");

				}

				try {
					st.execute("CREATE TABLE `hands_views` (" +
							"  MODULE       tinyint(1) NOT NULL," +
							"  HID          int NOT NULL," +
							"  VIEW_DATE_H  timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP" +
							") ENGINE = MyISAM");
				} catch (Exception e) {
					// For the table, the check looks for "already exists" anywhere in the message
					// rather than at the start.
					if (e.getMessage().contains("already exists")) {
						SelnolinUtils.error("table hands_views already exists");
					} else {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");

				try {
					st.execute("CREATE UNIQUE INDEX `hands_views_index01` ON `hands_views`  (`module`, HID)");
				} catch (Exception e) {
					if (e.getMessage().startsWith("Duplicate")) {
						SelnolinUtils.error("index hands_views_index01 already exists");
					} else {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");

				try {
					st.execute("ALTER TABLE `players`  ADD VIEW_DATE_P timestamp NOT NULL DEFAULT '0000-00-00 00:00:00'");
				} catch (Exception e) {
					if (e.getMessage().startsWith("Duplicate")) {
						SelnolinUtils.error("column VIEW_DATE_P already exists");
					} else {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");

				try {
					st.execute("CREATE INDEX `players_view_date`  ON `players`  (VIEW_DATE_P)");
				} catch (Exception e) {
					if (e.getMessage().startsWith("Duplicate")) {
						SelnolinUtils.error("index players_view_date already exists");
					} else {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/22");
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					st.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("recent_views_v2", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("current_session_v2")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.recent_views"));
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			Connection conn = null;
			Statement st = null;
			try {
				conn = getConnection("current_session");
				st = conn.createStatement();
				// k counts four steps per module, so two modules reach 8/8.
				int k = 0;
				for (int module = 1; module <= 2; module++) {

					try {
						st.execute("ALTER TABLE tournaments_v2_h" + module + "  ADD HUD_T tinyint(2) NOT NULL DEFAULT '0'");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column HUD_T already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/8");

					try {
						st.execute("CREATE INDEX tournaments_v2_h" + module + "_view_date  ON tournaments_v2_h" + module + " (HUD_T)");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("index tournaments_v2_h" + module + "_view_date  already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}

					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/8");

					try {
						st.execute("ALTER TABLE tournaments_v2_o" + module + "  ADD HUD_T tinyint(2) NOT NULL DEFAULT '0'");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column HUD_T already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/8");
					try {
						st.execute("CREATE INDEX tournaments_v2_o" + module + "_view_date  ON tournaments_v2_o" + module + " (HUD_T)");
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("index tournaments_v2_o" + module + "_view_date  already exists");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(++k + "/8");
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					st.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinApplication.getParametersService().addUpdate("current_session_v2", true);
		}

		SelnolinWindow.getWindow().splash.setTaskProgressText("");

		// Each update needs both the id and the pseudo to match, so an id now held by another
		// pseudo is left alone. The pseudo cache is reloaded after the flags change.
		if (!SelnolinApplication.getParametersService().propertyExists("DATABASE_HERO_CORRECTION")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("checkSQL");
				pstmt = conn.prepareStatement("UPDATE PLAYERS SET PERSO=false, USED=false WHERE ID=? AND PSEUDO=?");
				int[] ids = new int[] { 2, 13, 41 };
				String[] pseudos = new String[] { "sample_hero", "demo_account", "sample_hero" };
				for (int k = 0; k < ids.length; k++) {
					pstmt.setInt(1, ids[k]);
					pstmt.setString(2, pseudos[k]);
					pstmt.executeUpdate();
				}
				pstmt.close();
				SelnolinApplication.getPlayerService().reloadAllMyPseudos();
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					res.close();
				} catch (Exception ex) {
				}
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("DATABASE_HERO_CORRECTION", true);
		}

		if (!SelnolinApplication.getParametersService().updateExists("FULLTILT_MTT_CORRECTION_V2")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("checkSQL");
				// Rewrites every tid below 1,000,000,000 as tid * 10 + 1 in both session-type-1
				// tournament tables. For example, 123456 becomes 1234561. This is not idempotent:
				// any tid up to 99,999,999 is still below the limit afterwards (99,999,999 gives
				// 999,999,991), so a second run would rewrite it again. Only the marker prevents
				// that.
				pstmt = conn.prepareStatement("update tournaments_v2_h1 set tid = (tid * 10) + 1 where tid < 1000000000");
				pstmt.executeUpdate();
				pstmt.close();

				pstmt = conn.prepareStatement("update tournaments_v2_o1 set tid = (tid * 10) + 1 where tid < 1000000000");
				pstmt.executeUpdate();
				pstmt.close();

			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					res.close();
				} catch (Exception ex) {
				}
				try {
					pstmt.close();
				} catch (Exception ex) {
				}
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("FULLTILT_MTT_CORRECTION_V2", true);
		}

		// Remove HUD SPECIALTY
		boolean hudSpecialtiesExists = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("checkSQL");
			String[] heroOpps = { "h", "o" };
			// stops at the first table that still has a SPECIAL_TYPE column
			sessionTypes:
			for (int sessionType = 1; sessionType <= 2; sessionType++) {
				for (String heroOpp : heroOpps) {
					try {
						pstmt = conn.prepareStatement("SELECT SPECIAL_TYPE FROM `hands_summaries_v2_" + heroOpp + sessionType + "` LIMIT 1");
						res = pstmt.executeQuery();
						hudSpecialtiesExists = true;
					} catch (Exception e) {
					} finally {
						try {
							res.close();
						} catch (Exception ex) {
						}
						try {
							pstmt.close();
						} catch (Exception ex) {
						}
					}
					if (hudSpecialtiesExists)
						break sessionTypes;
				}
			}
		} catch (Exception ex) {
			SelnolinUtils.error(ex.getMessage(), ex);
		} finally {
			try {
				res.close();
			} catch (Exception ex) {
			}
			try {
				pstmt.close();
			} catch (Exception ex) {
			}
			try {
				conn.close();
			} catch (Exception ex) {
			}
		}

		if (hudSpecialtiesExists) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialties"));
			Connection conn1 = null;
			PreparedStatement pstmt1 = null;
			ResultSet res1 = null;
			try {
				conn1 = getConnection("checkSQL");
				String[] heroOpps = { "h", "o" };
				String[] heroOppsI18n = { "filter.opponents.heroes", "filter.opponents.opponents" };
				// Once any one table still has the column, the drops run on all four
				// hands_summaries tables. Tables that no longer have it log an error, and the loop
				// continues.
				for (int sessionType = 1; sessionType <= 2; sessionType++) {
					int k = 0;
					for (String heroOpp : heroOpps) {
						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage(heroOppsI18n[k]) + " - " + I18NManager.getMessage("tabs.mypoker.filters.game.session_type." + sessionType));
						k++;
						try {
							pstmt1 = conn1.prepareStatement("ALTER TABLE `hands_summaries_v2_" + heroOpp + sessionType + "` DROP INDEX hands_summaries_v2_" + heroOpp + sessionType + "_special_type");
							pstmt1.executeUpdate();
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						} finally {
							pstmt1.close();
						}

						try {
							pstmt1 = conn1.prepareStatement("ALTER TABLE `hands_summaries_v2_" + heroOpp + sessionType + "` DROP `special_type`");
							pstmt1.executeUpdate();
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						} finally {
							pstmt1.close();
						}
					}
				}
			} catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			} finally {
				try {
					res1.close();
				} catch (Exception ex) {
				}
				try {
					pstmt1.close();
				} catch (Exception ex) {
				}
				try {
					conn1.close();
				} catch (Exception ex) {
				}
			}
			SelnolinWindow.getWindow().splash.setProgressText("");
			// The HUD_SPECIALTIES update marker is removed once the columns have been dropped.
			SelnolinApplication.getParametersService().deleteUpdate("HUD_SPECIALTIES");
		}

		if (!SelnolinApplication.getParametersService().propertyExists("replayer_8seats_2.3.3")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.replayer_correction"));
			Connection conn1 = null;
			Statement st = null;
			try {
				conn1 = getConnection("replayer_positions");
				st = conn1.createStatement();
				// Same rule as the replayer_positions_2 step: one statement per platform line
				// separator, and the loop stops at the first failure.
				String[] sqls = I18NManager.getResource("replayer_8seats.sql").split(System.lineSeparator());
				for (String sql : sqls) {
					st.executeUpdate(sql);
				}
				SelnolinApplication.getParametersService().init();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					st.close();
				} catch (Exception ex) {
				}
				try {
					conn1.close();
				} catch (Exception ex) {
				}
			}
			SelnolinWindow.getWindow().splash.setProgressText("");
			SelnolinApplication.getParametersService().updateProperty("replayer_8seats_2.3.3", true);
		}

		// Removes every IGAMING hand history folder. The loop ends only when the list shrinks, so
		// it relies on removeHandHistoryFolder removing the entry from this same list.
		if (!SelnolinApplication.getParametersService().propertyExists("ipoker_folders_2.4.0")) {
			TotalList<File> files = SelnolinApplication.getRoomService().getRoom(RoomVariables.RoomType.IGAMING).getHandHistoryFolders();
			while (files.size() > 0) {
				SelnolinApplication.getRoomService().removeHandHistoryFolder(RoomVariables.RoomType.IGAMING, files.get(0), false);
			}
			SelnolinApplication.getParametersService().updateProperty("ipoker_folders_2.4.0", true);
		}

		updateResultsOnHandsSummaries("migration_2.3.6.0");

		updateFinalHandsOnHandsSummaries("update_final_hands_2.6.2");

		updateTournamentLogs();

		if (!SelnolinApplication.getParametersService().propertyExists("tournaments_in_cg_type")) {
			Connection conn1 = null;
			PreparedStatement pstmt1 = null;
			try {
				conn1 = getConnection("checkSQL");
				// Only the session-type-1 tournament tables change; rows typed NORMAL_CG_TYPE
				// become FREEZEOUT_TYPE.
				pstmt1 = conn1.prepareStatement("UPDATE tournaments_v2_h1 SET SPECIAL_TYPE="+GameSpecialty.FREEZEOUT_TYPE+" WHERE SPECIAL_TYPE="+GameSpecialty.NORMAL_CG_TYPE);
				pstmt1.executeUpdate();
				pstmt1.close();
				pstmt1 = conn1.prepareStatement("UPDATE tournaments_v2_o1 SET SPECIAL_TYPE="+GameSpecialty.FREEZEOUT_TYPE+" WHERE SPECIAL_TYPE="+GameSpecialty.NORMAL_CG_TYPE);
				pstmt1.executeUpdate();
				pstmt1.close();
			}
			catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			}
			finally {
				try {
					pstmt1.close();
				}
				catch (Exception ex) {
				}
				try {
					conn1.close();
				}
				catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("tournaments_in_cg_type", true);
			
		}
		
		if (!SelnolinApplication.getParametersService().propertyExists("prizepool_decimals")) {
			Connection conn1 = null;
			PreparedStatement pstmt1 = null;
			try {
				conn1 = getConnection("checkSQL");
				// One failing ALTER skips the remaining tables. The property below is written
				// whether or not all four succeeded.
				pstmt1 = conn1.prepareStatement("ALTER TABLE tournaments_v2_h1  MODIFY PRIZEPOOL decimal(10,2) NOT NULL DEFAULT '0.00'");
				pstmt1.executeUpdate();
				pstmt1.close();
				pstmt1 = conn1.prepareStatement("ALTER TABLE tournaments_v2_o1  MODIFY PRIZEPOOL decimal(10,2) NOT NULL DEFAULT '0.00'");
				pstmt1.executeUpdate();
				pstmt1.close();
				pstmt1 = conn1.prepareStatement("ALTER TABLE tournaments_v2_h2  MODIFY PRIZEPOOL decimal(10,2) NOT NULL DEFAULT '0.00'");
				pstmt1.executeUpdate();
				pstmt1.close();
				pstmt1 = conn1.prepareStatement("ALTER TABLE tournaments_v2_o2  MODIFY PRIZEPOOL decimal(10,2) NOT NULL DEFAULT '0.00'");
				pstmt1.executeUpdate();
				pstmt1.close();
			}
			catch (Exception ex) {
				SelnolinUtils.error(ex.getMessage(), ex);
			}
			finally {
				try {
					pstmt1.close();
				}
				catch (Exception ex) {
				}
				try {
					conn1.close();
				}
				catch (Exception ex) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("prizepool_decimals", true);
		}
	
		
		// firstUse_V2.1 was settled near the start of this method. Only when it is false do the
		// configurable flags get set to false, once, guarded by "configurables".
		boolean firstUse = SelnolinApplication.getParametersService().getPropertyBoolean("firstUse_V2.1");	
		if (!firstUse && !SelnolinApplication.getParametersService().propertyExists("configurables")) {
			SelnolinApplication.getParametersService().updateProperty("configurable.0", false);
			SelnolinApplication.getParametersService().updateProperty("configurable.helpers", false);
			SelnolinApplication.getParametersService().updateProperty("configurable.hands", false);
			SelnolinApplication.getParametersService().updateProperty("configurable.sessions", false);
			SelnolinApplication.getParametersService().updateProperty("configurable.opponents", false);
			SelnolinApplication.getParametersService().updateProperty("configurables", true);
		}
		
		
		
		fixPreferenceChipsPlacement();
		
		checkNewTickets();
		
		checkSessionsToRetrieve();
		
		updateSessionsNameHU();
		
		repository.checkPreferences();
		
		// The splash is reset before the final checks, so none of them starts with the skip flag
		// or skip button left over from an earlier step.
		SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
		SelnolinWindow.getWindow().splash.setTaskProgressText("");
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		SelnolinWindow.getWindow().splash.setSkip(false);
		
		addSitesCom();

		
		// SPECIFIC UPDATES
		checkLogs();
		checkPowerPathSpecialtyV2_1585();
		checkKnockOutSpecialtyV2_1127();
		checkSpinRushBuyInV2_1610();
		checkRelaxNextPhaseWinsV2_1633();
		checkHeroBountyCaseV2_1639();
		checkWinamaxSngV2_1624();
		checkSpaceKoV2_1598();
		checkHandOpenersV2_1403();
		convertPositionSetsV2_708();
		checkHandNoSbV2_708();
		checkChipsNetV2_1344();

		// replayHandLogs returns true when the replay was skipped. The hand cost check relies on
		// the replay, so in that case it is left for the next start.
		boolean replaySkipped = replayHandLogs();
		if (replaySkipped) {
			SelnolinUtils.error("HAND COSTS v2-1460 : the hand replay was skipped, done at the next start");
		} else {
			checkHandCostsV2_1460(); // spent/raised (must have run replay)
		}
		
		checkInvestCategoryV2_1557();
		checkHandLevelsV2_1488();
		checkGameLevelsV2_1488();
		
	}

	/**
	 * Vérifie toutes les tables et les réparent si nécessaire
	 */
	private void checkingAllTablesV1() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			final String[] tables = new String[]{
					"actions",
					"cards",
					"currency",
					"currency_conversion",
					"hands",
					"hands_summaries",
					"hand_ranks",
					"hole_cards",
					"limits",
					"news",
					"players",
					"players_statistics_value",
					"players_temp",
					"preferences",
					"sites",
					"sites_folders",
					"tournaments",
					"tournaments_logs",
					"tournaments_summaries",
					"stats",
					"modifs_user",
					"global_sessions",
					"name_tournament_ps",
			};
			final String[] columns = new String[]{
					"id",//"actions",
					"id",//"cards",
					"id",//"currency",
					"*",//"currency_conversion",
					"id",//"hands",
					"id",//"hands_summaries",
					"id",//"hand_ranks",
					"id",//"hole_cards",
					"id",//"limits",
					"id",//"news",
					"id",//"players",
					"player_id",//"players_statistics_value",
					"pseudo",//"players_temp",
					"id",//"preferences",
					"id",//"sites",
					"id",//"sites_folders",
					"id",//"tournaments",
					"hand_id",//"tournaments_logs",
					"player_id",//"tournaments_summaries",
					"statid",//"stats",
					"tournament_id",//"modifs_user",
					"id",//"global_sessions",
					"tournament_id",//"name_tournament_ps",
			};
			// tables and columns are parallel arrays matched by index, so an entry added to or
			// removed from one must be mirrored at the same position in the other.
			conn = getConnection("CHECKING SGBD CORRUPTION");
			int index = 0;
			for (final String table : tables) {
				try {
					// The probe only has to run. Any exception is taken to mean the table cannot
					// be read, and the table is repaired and then optimized.
					pstmt = conn.prepareStatement("SELECT count(" + columns[index] + ") FROM " + table + " LIMIT 0,1");
					res = pstmt.executeQuery();
					// The result of next() is ignored, so an empty table counts as readable.
					res.next();
					res.close();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
					SelnolinUtils.error("REPAIRING TABLE " + table);
					// If REPAIR or OPTIMIZE itself throws, the outer catch ends the scan and the
					// remaining tables go unchecked.
					pstmt = conn.prepareStatement("REPAIR TABLE " + table);
					pstmt.execute();
					pstmt.close();
					SelnolinUtils.error("OPTIMIZING TABLE " + table);
					pstmt = conn.prepareStatement("OPTIMIZE TABLE " + table);
					pstmt.execute();
				}
				// Closing an already closed JDBC resource has no effect, so these closes are
				// harmless after the in-try closes.
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				index++;
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			// Empty catches cover resources that are still null, for example when getConnection
			// failed before any statement was prepared.
			try {
				res.close();
			} catch (Exception e) {
			}
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Vérifie toutes les tables et les réparent si nécessaire
	 */
	private void checkingAllTablesV2() {

		List<String> tablesToRepair=new ArrayList<String>();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			final String[] tables = new String[]{
					"currency",//"currency"
					"currency_conversion",//"currency_conversion",
					"hands_summaries_v2_h1",
					"hands_summaries_v2_h2",
					"hands_summaries_v2_o1",
					"hands_summaries_v2_o2",
					"hole_cards",//"hole_cards",
					"players",//"players",
					"preferences",//"preferences",
					"sites",//"sites",
					"sites_folders",//"sites_folders",
					"tournaments_v2_h1",//"tournaments",
					"tournaments_v2_h2",//"tournaments",
					"tournaments_v2_o1",//"tournaments",
					"tournaments_v2_o2",//"tournaments",
					"tournaments_logs_v2",//"tournaments_logs",
					"modifs_user",//"modifs_user",
					"name_tournament_ps",//"name_tournament_ps",
					"hand_infos",
					"hand_costs",
					"hand_allins",
					"hand_positions",
					"hand_spaceko",
					"game_space_ko",
					"hand_openers",
					"hand_could_raise",
					"hand_vs_hero_ev",
					"hand_line_ev",
					"hand_no_sb",
					"hand_five_bet",
					"xsync_local",
					"xsync_outbox",
					"xsync_inbox",
					"xsync_content",
					"xsync_alias",
					"xsync_state",
					"xsync_pending",
					"xsync_summary"
			};
			// Parallel to tables by index. Each entry is the column selected to probe the table at
			// the same position.
			final String[] columns = new String[]{
					"id",
					"*",
					"hand_id",
					"hand_id",
					"hand_id",
					"hand_id",
					"id",
					"id",
					"id",
					"id",
					"id",
					"id_t",
					"id_t",
					"id_t",
					"id_t",
					"hand_id",
					"tournament_id",
					"tournament_id",
					"HAND_ID_I",
					"HAND_ID_C",
					"HAND_ID_A",
					"HAND_ID_P",
					"HAND_ID_K",
					"ID_S",
					"HAND_ID_OP",
					"HAND_ID_CR",
					"HAND_ID_V",
					"HAND_ID_LE",
					"HAND_ID_NS",
					"HAND_ID_FB",
					"path_hash",
					"op_id",
					"seq",
					"sha",
					"source_id",
					"name",
					"site",
					"site"
			};
			conn = getConnection("CHECKING SGBD CORRUPTION");
			int index = 0;
			for (final String table : tables) {
				try {
					SelnolinUtils.error("CHECKING TABLE " + table);
					pstmt = conn.prepareStatement("SELECT " + columns[index] + " FROM " + table + " LIMIT 0,1");
					res = pstmt.executeQuery();
					res.next();
					res.close();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
						tablesToRepair.add(table);
						// The scan stops at the first unreadable table, so tablesToRepair holds at
						// most one entry and later tables are not probed in this run.
						break;
				}
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				index++;
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				res.close();
			} catch (Exception e) {
			}
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		if (tablesToRepair.size() > 0) {
			repairTables(tablesToRepair);
			// xsync table repaired: the journal is read again
			if (tablesToRepair.get(0).startsWith("xsync_")) {
				Connection repaired = null;
				try {
					// A fresh connection is used because the checking connection was already
					// closed in the finally block above.
					repaired = getConnection("xsync after repair");
					XSyncTables.afterRepair(repaired);
					SelnolinUtils.info("xsync: " + tablesToRepair.get(0)
							+ " repaired, the journal will be read again");
				} catch (Exception e) {
					SelnolinUtils.error("xsync: " + e, e);
				} finally {
					DbUtils.closeQuietly(repaired);
				}
			}
		}
	}

	private void migrateV2Tables() {

		//MIGRATE TO V2 TABLES
		if (!SelnolinApplication.getParametersService().updateExists("COLUMN_HANDS_SUMS_V2")) {
			SelnolinWindow.getWindow().splash.setProgressText("MIGRATING X2 TABLES");
			// The database is stopped before the table files in the zip are unpacked into its data
			// folder, then started again.
			repository.stop();
			final InputStream input = I18NManager.getResourceInputStream("tables/tables.zip");
			final ZipInputStream zip = new ZipInputStream(input);
			final File dataFolder = repository.getDatabaseFolder();
			try {
				ZipUtils.unzip(zip, dataFolder);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
			repository.startDatabase();
			// The marker is written even when unzip throws, because that error is only logged, so
			// this block runs at most once.
			SelnolinApplication.getParametersService().addUpdate("COLUMN_HANDS_SUMS_V2", true);
		}



		//UPDATE HANDS_SUMMARIES_V2 TABLES
		if (!SelnolinApplication.getParametersService().updateExists("COLUMN_HANDS_SUMS_V2_UPDATE")) {
			int currentStep = 0;
			// TOTAL is 16 because 4 tables get 4 columns each, and the counter steps once before
			// every ALTER.
			SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands_columns.running").replace("[MANAGED]", "" + (currentStep)).replace("[TOTAL]", "" + 16));
			SelnolinWindow.getWindow().splash.setProgressText("UPDATING X2 HANDS TABLES");
			final String[] tablesName = new String[]{
					"hands_summaries_V2_h1",
					"hands_summaries_V2_h2",
					"hands_summaries_V2_o1",
					"hands_summaries_V2_o2"
			};
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("checkSQL");
				for (String table:tablesName) {
					currentStep++;
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands_columns.running").replace("[MANAGED]", "" + (currentStep)).replace("[TOTAL]", "" + 16));
					try {
						pstmtUpdate = conn.prepareStatement("ALTER TABLE "+table+" ADD NB_C int NOT NULL DEFAULT 0");
						pstmtUpdate.executeUpdate();
						pstmtUpdate.close();
					} catch (Exception e) {
						// A message starting with "Duplicate" means the column already exists, so
						// a rerun after a partial pass only logs it and goes on.
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column NB_C already created");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					currentStep++;
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands_columns.running").replace("[MANAGED]", "" + (currentStep)).replace("[TOTAL]", "" + 16));
					try {
						pstmtUpdate = conn.prepareStatement("ALTER TABLE "+table+" ADD NB_C_F int NOT NULL DEFAULT 0");
						pstmtUpdate.executeUpdate();
						pstmtUpdate.close();
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column NB_C_F already created");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					currentStep++;
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands_columns.running").replace("[MANAGED]", "" + (currentStep)).replace("[TOTAL]", "" + 16));
					try {
						pstmtUpdate = conn.prepareStatement("ALTER TABLE "+table+" ADD NB_C_T int NOT NULL DEFAULT 0");
						pstmtUpdate.executeUpdate();
						pstmtUpdate.close();
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column NB_C_T already created");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
					currentStep++;
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands_columns.running").replace("[MANAGED]", "" + (currentStep)).replace("[TOTAL]", "" + 16));
					try {
						pstmtUpdate = conn.prepareStatement("ALTER TABLE "+table+" ADD NB_C_R int NOT NULL DEFAULT 0");
						pstmtUpdate.executeUpdate();
						pstmtUpdate.close();
					} catch (Exception e) {
						if (e.getMessage().startsWith("Duplicate")) {
							SelnolinUtils.error("column NB_C_R already created");
						} else {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdate.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			// Written after all tables are processed, whatever their individual ALTER outcomes,
			// and the game service is then flagged as just migrated.
			SelnolinApplication.getParametersService().addUpdate("COLUMN_HANDS_SUMS_V2_UPDATE", true);
			SelnolinApplication.getGameService().setJustMigrated(true);
		}

	}

	/**
	 * Changement table PLAYER
	 */
	private void migration_tables_players()
	{
		// The splash is reset to determinate and non-skippable before this step, whether or not
		// the migration runs.
		SelnolinWindow.getWindow().splash.setTaskProgressText("");
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		SelnolinWindow.getWindow().splash.setSkip(false);
		if (!SelnolinApplication.getParametersService().updateExists("optim_table_players_V2")) {
			SelnolinWindow.getWindow().splash.setProgressText("OPTIMIZING X2 PLAYERS TABLE");
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {

				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.optimPlayers").replace("[MANAGED]", "1").replace("[TOTAL]", "" + 6));
				try {
					conn = getConnection("checkSQL");
					// The inner catch swallows a failed ALTER, so the marker below is still
					// recorded.
					pstmt = conn.prepareStatement("ALTER TABLE players ADD CATEGORY_MANUAL  tinyint(2) NOT NULL DEFAULT '0'");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				SelnolinApplication.getParametersService().addUpdate("optim_table_players_V2", true);
				SelnolinWindow.getWindow().splash.setTaskProgressText("");
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void repairTables(List<String> tablesNames) {
		SelnolinUtils.info("*****************************************");
		SelnolinUtils.info("*****************************************");
		SelnolinUtils.info("*****************************************");
		SelnolinUtils.info("*************REPAIR TABLES***************");
		SelnolinUtils.info("*****************************************");
		SelnolinUtils.info("*****************************************");
		for (String table:tablesNames) {
			repository.repairTable(table);
		}
	}

	private void addSitesCom() {
		// Site rows are guarded by updateExists, and their preferences below by propertyExists
		// under the same key, so either part can run without the other.
		if (!SelnolinApplication.getParametersService().updateExists("SITES.COM_2")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("addSitesCom");
				try {
					// The room type constant is used as the row id. A failed insert is only
					// logged, so the second insert and the marker still follow.
					pstmt = conn.prepareStatement("INSERT INTO SITES (ID,NAME, URL, INSTALLFILENAME, INSTALLED, EXECUTABLEFILENAME, LISTINDEX, NBHANDS_1, NBHANDS_2, NBHANDS_3, NBSESSIONS_1, NBSESSIONS_2, ACTIVATED) values (" + RoomVariables.RoomType.NETWORK_888 + ", '888', 'http://www.888-poker.com/', '', 0, '', 9, 0, 0, 0, 0, 0, 1)");
					pstmt.executeUpdate();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				try {
					pstmt = conn.prepareStatement("INSERT INTO SITES (ID,NAME, URL, INSTALLFILENAME, INSTALLED, EXECUTABLEFILENAME, LISTINDEX, NBHANDS_1, NBHANDS_2, NBHANDS_3, NBSESSIONS_1, NBSESSIONS_2, ACTIVATED) values ("+ RoomVariables.RoomType.CAKE_POKER +", 'CakePoker', 'http://cakepoker.eu/en/Default.aspx', '', 0, '', 9, 0, 0, 0, 0, 0, 1)");
					pstmt.executeUpdate();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				SelnolinApplication.getParametersService().addUpdate("SITES.COM_2", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
		if (!SelnolinApplication.getParametersService().propertyExists("SITES.COM_2")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("addSitesCom");
				try {
					// site_preferences.sql is applied one non-blank line at a time with [SITE]
					// replaced by the room id. A failing line is logged with its text and the rest
					// continue.
					String sql = I18NManager.getResource("site_preferences.sql");
					String lines[] = sql.split("\n");
					for (String line : lines) {
						if (line.trim().length() > 0) {
							try {
								pstmt = conn.prepareStatement(line.replace("[SITE]", "" + RoomVariables.RoomType.CAKE_POKER));
								pstmt.execute();
								pstmt.close();
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
								SelnolinUtils.info("ERROR ON LINE=" + line);
							}
						}
					}
					// init() is called after each site's lines are applied.
					SelnolinApplication.getParametersService().init();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				try {
					String sql = I18NManager.getResource("site_preferences.sql");
					String lines[] = sql.split("\n");
					for (String line : lines) {
						if (line.trim().length() > 0) {
							try {
								pstmt = conn.prepareStatement(line.replace("[SITE]", "" + RoomVariables.RoomType.NETWORK_888));
								pstmt.execute();
								pstmt.close();
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
								SelnolinUtils.info("ERROR ON LINE=" + line);
							}
						}
					}
					SelnolinApplication.getParametersService().init();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				// Recorded even if some lines failed, so the preferences are not applied again.
				SelnolinApplication.getParametersService().updateProperty("SITES.COM_2", true);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void checkLogs() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("checkLOG");
			// On any failure here the LOGS table is repaired, and nothing is retried in this call.
			pstmt = conn.prepareStatement("DELETE FROM LOGS WHERE TYPE = 21");
			pstmt.executeUpdate();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			repository.repairTable("LOGS");
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

    /**
     * Rewrites a fixed set of preference rows once, then records REPLAYER_CHIPS_PLACEMENT_8_SEATS.
     * The flag is stored even when the update threw, so a failed run is not retried on later
     * starts.
     */
    private void fixPreferenceChipsPlacement() {
        Connection conn = null;
        PreparedStatement pstmtUpdate = null;

        if (!SelnolinApplication.getParametersService().updateExists("REPLAYER_CHIPS_PLACEMENT_8_SEATS")) {
            SelnolinUtils.info("~~> fix 8 seat replayer sprint v2-32");
            try {
                conn = getConnection("CHIPS_PLACEMENTS");

                // The ELSE branch keeps every other row unchanged. Without it, CASE yields NULL
                // for any id not listed. There is no WHERE clause, so every row of preferences is
                // visited but only the listed ids change.
                pstmtUpdate = conn.prepareStatement("UPDATE preferences"
                        + " SET value = CASE"
                        + " WHEN id=1833 THEN 497 WHEN id=1834 THEN 170"
                        + " WHEN id=1840 THEN 509 WHEN id=1841 THEN 270"
                        + " WHEN id=1847 THEN 481 WHEN id=1848 THEN 353"
                        + " WHEN id=1854 THEN 298 WHEN id=1855 THEN 363"
                        + " WHEN id=1861 THEN 135 WHEN id=1862 THEN 351"
                        + " WHEN id=1868 THEN 95 WHEN id=1869 THEN 261"
                        + " WHEN id=1875 THEN 157 WHEN id=1876 THEN 166"
                        + " WHEN id=1882 THEN 308 WHEN id=1883 THEN 137"
                        + " ELSE value END");
                pstmtUpdate.executeUpdate();
                // Closing here and again in finally is harmless, because JDBC defines close on an
                // already closed statement as a no-op.
                pstmtUpdate.close();
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                // If getConnection threw, both fields are still null. The NullPointerException
                // from close is caught by the empty handlers.
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            SelnolinApplication.getParametersService().addUpdate("REPLAYER_CHIPS_PLACEMENT_8_SEATS", true);
        }
    }

    /**
     * Assigns a zone to every hand summary row from its BB_START, across the four tables h1, h2,
     * o1 and o2. It runs once, guarded by v2_227_zones, and the flag is stored even if an update
     * failed.
     */
    private void addZones() {
        if (!SelnolinApplication.getParametersService().updateExists("v2_227_zones")) {
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_processed"));
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {
                // Switches the splash bar to indeterminate while the updates run; line 100
                // switches it back. That reset sits outside finally but after it, so it runs on
                // both success and logged failure.
                SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

                conn = getConnection("ADDZONES");

                // Bounds must stay ascending. Each range uses the previous bound as its exclusive
                // lower end, so reordering would produce empty or overlapping ranges.
                int[] zones = new int[]{8, 10, 12, 15, 20, 21, 25, 45, 90, 150};
                String[] ho = new String[]{"h", "o"};
                int[] types = new int[]{1, 2};
                for (String h_o : ho) {
                    for (int type : types) {
                        // zone k+1 covers BB_START in (zones[k-1], zones[k]]; above the last bound is zone 11
                        pstmtUpdate = conn.prepareStatement("update hands_summaries_v2_" + h_o + type + " set zone=? where BB_START>? && BB_START<=?");
                        // Starting k at 1 means nothing here writes zone 1. Rows with BB_START of
                        // 8 or less keep whatever zone they already had. For example, BB_START 12
                        // falls in (10, 12] at k=2 and gets zone 3, and BB_START 150 gets zone 10.
                        for (int k = 1; k < zones.length; k++) {
                            pstmtUpdate.setInt(1, k + 1);
                            pstmtUpdate.setInt(2, zones[k - 1]);
                            pstmtUpdate.setInt(3, zones[k]);
                            pstmtUpdate.executeUpdate();
                        }
                        // This catches everything above the last bound, which is 150, and gives it
                        // zone 11. The literals 11 and 150 must follow zones.length + 1 and the
                        // last entry if the array changes.
                        pstmtUpdate = conn.prepareStatement("update hands_summaries_v2_" + h_o + type + " set zone=? where BB_START>?");
                        pstmtUpdate.setInt(1, 11);
                        pstmtUpdate.setInt(2, 150);
                        pstmtUpdate.executeUpdate();
                        pstmtUpdate.close();
                    }
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
            SelnolinApplication.getParametersService().addUpdate("v2_227_zones", true);
        }
    }

    /**
     * The first block is not guarded by a flag, so it runs on every call. In h1 and o1 it maps
     * SPECIAL_TYPE 0 to 1. In h2 and o2 it maps 0 and 1 to 9.
     */
    private void updateCashSpecialties() {
        Connection conn = null;
        PreparedStatement pstmtUpdate = null;
        try {
            conn = getConnection("CG_SPECIALTIES");
            
            // Each statement has its own try, so one missing table or failed update does not stop
            // the remaining tables.
            try {
                pstmtUpdate = conn.prepareStatement("UPDATE  `tournaments_v2_h1` SET SPECIAL_TYPE=1 WHERE SPECIAL_TYPE=0");
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
            try {
                pstmtUpdate = conn.prepareStatement("UPDATE  `tournaments_v2_o1` SET SPECIAL_TYPE=1 WHERE SPECIAL_TYPE=0");
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
            try {
                pstmtUpdate = conn.prepareStatement("UPDATE  `tournaments_v2_h2` SET SPECIAL_TYPE=9 WHERE SPECIAL_TYPE=1 OR SPECIAL_TYPE=0");
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
            try {
                pstmtUpdate = conn.prepareStatement("UPDATE  `tournaments_v2_o2` SET SPECIAL_TYPE=9 WHERE SPECIAL_TYPE=1 OR SPECIAL_TYPE=0");
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            try {
                pstmtUpdate.close();
            } catch (Exception e) {
            }
            try {
                conn.close();
            } catch (Exception e) {
            }
        }

        // This second pass only runs before CASH_SPECIALTIES is recorded. It must follow the first
        // block: on that run, rows that were 0 or 1 in h2 and o2 pass through 9 and end at 10. On
        // later calls only the first block runs, so such rows stay at 9.
        if (!SelnolinApplication.getParametersService().updateExists("CASH_SPECIALTIES")) {
            SelnolinUtils.info("~~> UPDATE");            
            Connection special = null;
            PreparedStatement pstmt = null;
            try {
                // Opens a second connection under the same label, because the first one was
                // already closed in the finally above.
                special = getConnection("CG_SPECIALTIES");
                
                try {
                    pstmt = special.prepareStatement("UPDATE  `tournaments_v2_h2` SET SPECIAL_TYPE=10 WHERE SPECIAL_TYPE=9");
                    pstmt.executeUpdate();
                    pstmt.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmt = special.prepareStatement("UPDATE  `tournaments_v2_o2` SET SPECIAL_TYPE=10 WHERE SPECIAL_TYPE=9");
                    pstmt.executeUpdate();
                    pstmt.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
                try {
                    special.close();
                } catch (Exception e) {
                }
            }
            SelnolinApplication.getParametersService().addUpdate("CASH_SPECIALTIES", true);
        }
    }

    /**
     * Drops the old table set once, guarded by DROP_OLDTABLES_V2. Each DROP has its own try, so a
     * table that is already absent only logs an error and the rest are still dropped. The flag is
     * stored regardless of how many drops succeeded.
     */
    private void removeOldTables() {
        if (!SelnolinApplication.getParametersService().updateExists("DROP_OLDTABLES_V2")) {
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {
                conn = getConnection("checkSQL");
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `tournaments_logs`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `hud_sessions`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `bankroll`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `stats`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `cards`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `global_sessions`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `actions`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `hand_ranks`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `limits`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `tournaments`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `tournaments_summaries`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `hands`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `hands_to_compil`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `logs_hands_to_compil`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `logs_hands_to_delete`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `hands_summaries`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `players_temp`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `players_statistics`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("DROP TABLE `players_statistics_value`");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            SelnolinApplication.getParametersService().addUpdate("DROP_OLDTABLES_V2", true);
        }
    }

    /**
     * Reshapes modifs_user once. This method uses propertyExists and updateProperty rather than
     * updateExists and addUpdate, so its flag lives in the property store, not the update list.
     */
    private void updateUserModifications() {
        if (!SelnolinApplication.getParametersService().propertyExists("updates_modifs_users_v2")) {
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {
                conn = getConnection("checkSQL");
                try {
                    // If a column already exists, the ADD fails and is only logged, and the
                    // following steps still run.
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user ADD SESSION_TYPE tinyint(2) NOT NULL DEFAULT 1");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user ADD BOUNTY float NOT NULL DEFAULT 0");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user ADD NB_REBUYS int NOT NULL DEFAULT 0");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user ADD REBUY_AMOUNT float NOT NULL DEFAULT 0");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    // Order matters here. NB_REBUYS must be added before this copy, and REBUY is
                    // only dropped afterwards at line 393. Moving the drop earlier would make this
                    // copy fail and lose the rebuy counts.
                    pstmtUpdate = conn.prepareStatement("UPDATE modifs_user SET NB_REBUYS=REBUY");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user DROP STATE");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user DROP REBUY");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                try {
                    pstmtUpdate = conn.prepareStatement("ALTER TABLE modifs_user DROP ADDON");
                    pstmtUpdate.executeUpdate();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            SelnolinApplication.getParametersService().updateProperty("updates_modifs_users_v2", true);
        }
    }

    // Brings the LEVELS table and the category settings up to the current layout, once each.
    // Completion is tracked by parameter properties.
    private void updateTableStats() {

        // One-time rebuild of LEVELS, keyed on this property. It must be set only after the table
        // exists in its new layout.
        if (!SelnolinApplication.getParametersService().propertyExists("levels_table_v2_0")) {
            Connection conn = null;
            ResultSet res = null;
            PreparedStatement pstmt = null;
            try {
                conn = getConnection("X2");
                pstmt = conn.prepareStatement("SHOW TABLES LIKE 'LEVELS'");
                res = pstmt.executeQuery();
                if (res.next()) {
                    pstmt.close();
                    pstmt = conn.prepareStatement("DROP TABLE LEVELS");
                }
                // When LEVELS exists this runs the DROP. Otherwise it runs the SHOW TABLES query a
                // second time, which changes nothing.
                pstmt.execute();
                pstmt.close();
                String navigationTableCreate = "CREATE TABLE LEVELS (  ";
                navigationTableCreate += "STAT_ID \t\t\t\tint NOT NULL,";
                navigationTableCreate += "NB_PLAYERS \t\t\tint NOT NULL,";
                navigationTableCreate += "POSITION \t\t\t\tint NOT NULL,";
                navigationTableCreate += "ZONE\t\t \t\t\tint NOT NULL,";
                navigationTableCreate += "LEVEL1\t\t \t\tint NOT NULL,";
                navigationTableCreate += "LEVEL2\t\t \t\tint NOT NULL,";
                navigationTableCreate += "LEVEL3\t\t \t\tint NOT NULL,";
                // One row per stat, table size, position and zone.
                navigationTableCreate += "PRIMARY KEY (STAT_ID, NB_PLAYERS, POSITION, ZONE)) ENGINE = MyISAM;";
                pstmt = conn.prepareStatement(navigationTableCreate);
                pstmt.execute();
                pstmt.close();

            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                // Any of these may still be null if an earlier step failed. The resulting
                // exception is swallowed, as are close failures.
                try {
                    res.close();
                } catch (Exception e) {
                }
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            // Runs after the try block whether or not it succeeded, so the marker below is set
            // even when the rebuild failed and the rebuild is not attempted again.
            SelnolinApplication.getStatisticService().resetLevels();
            SelnolinApplication.getParametersService().updateProperty("levels_table_v2_0", true);
        }

        // One-time seeding of categories 0 to 20, each with RGB components stored as strings and a
        // localized name. The marker is written last, so an interrupted run seeds all categories
        // again.
        if (!SelnolinApplication.getParametersService().propertyExists("categories_v2_inited")) {
            SelnolinApplication.getParametersService().updateProperty("category_0_R", "0");
            SelnolinApplication.getParametersService().updateProperty("category_0_G", "0");
            SelnolinApplication.getParametersService().updateProperty("category_0_B", "0");
            SelnolinApplication.getParametersService().updateProperty("category_0_name", I18NManager.getMessage("categories.0"));

            SelnolinApplication.getParametersService().updateProperty("category_1_R", "17");
            SelnolinApplication.getParametersService().updateProperty("category_1_G", "51");
            SelnolinApplication.getParametersService().updateProperty("category_1_B", "79");
            SelnolinApplication.getParametersService().updateProperty("category_1_name", I18NManager.getMessage("categories.1"));

            SelnolinApplication.getParametersService().updateProperty("category_2_R", "26");
            SelnolinApplication.getParametersService().updateProperty("category_2_G", "76");
            SelnolinApplication.getParametersService().updateProperty("category_2_B", "118");
            SelnolinApplication.getParametersService().updateProperty("category_2_name", I18NManager.getMessage("categories.2"));

            SelnolinApplication.getParametersService().updateProperty("category_3_R", "53");
            SelnolinApplication.getParametersService().updateProperty("category_3_G", "147");
            SelnolinApplication.getParametersService().updateProperty("category_3_B", "149");
            SelnolinApplication.getParametersService().updateProperty("category_3_name", I18NManager.getMessage("categories.3"));

            SelnolinApplication.getParametersService().updateProperty("category_4_R", "78");
            SelnolinApplication.getParametersService().updateProperty("category_4_G", "7");
            SelnolinApplication.getParametersService().updateProperty("category_4_B", "13");
            SelnolinApplication.getParametersService().updateProperty("category_4_name", I18NManager.getMessage("categories.4"));

            SelnolinApplication.getParametersService().updateProperty("category_5_R", "172");
            SelnolinApplication.getParametersService().updateProperty("category_5_G", "41");
            SelnolinApplication.getParametersService().updateProperty("category_5_B", "10");
            SelnolinApplication.getParametersService().updateProperty("category_5_name", I18NManager.getMessage("categories.5"));

            SelnolinApplication.getParametersService().updateProperty("category_6_R", "246");
            SelnolinApplication.getParametersService().updateProperty("category_6_G", "146");
            SelnolinApplication.getParametersService().updateProperty("category_6_B", "16");
            SelnolinApplication.getParametersService().updateProperty("category_6_name", I18NManager.getMessage("categories.6"));

            SelnolinApplication.getParametersService().updateProperty("category_7_R", "122");
            SelnolinApplication.getParametersService().updateProperty("category_7_G", "29");
            SelnolinApplication.getParametersService().updateProperty("category_7_B", "5");
            SelnolinApplication.getParametersService().updateProperty("category_7_name", I18NManager.getMessage("categories.7"));

            SelnolinApplication.getParametersService().updateProperty("category_8_R", "153");
            SelnolinApplication.getParametersService().updateProperty("category_8_G", "16");
            SelnolinApplication.getParametersService().updateProperty("category_8_B", "25");
            SelnolinApplication.getParametersService().updateProperty("category_8_name", I18NManager.getMessage("categories.8"));

            SelnolinApplication.getParametersService().updateProperty("category_9_R", "248");
            SelnolinApplication.getParametersService().updateProperty("category_9_G", "19");
            SelnolinApplication.getParametersService().updateProperty("category_9_B", "32");
            SelnolinApplication.getParametersService().updateProperty("category_9_name", I18NManager.getMessage("categories.9"));

            SelnolinApplication.getParametersService().updateProperty("category_10_R", "49");
            SelnolinApplication.getParametersService().updateProperty("category_10_G", "69");
            SelnolinApplication.getParametersService().updateProperty("category_10_B", "16");
            SelnolinApplication.getParametersService().updateProperty("category_10_name", I18NManager.getMessage("categories.10"));

            SelnolinApplication.getParametersService().updateProperty("category_11_R", "75");
            SelnolinApplication.getParametersService().updateProperty("category_11_G", "105");
            SelnolinApplication.getParametersService().updateProperty("category_11_B", "105");
            SelnolinApplication.getParametersService().updateProperty("category_11_name", I18NManager.getMessage("categories.11"));

            SelnolinApplication.getParametersService().updateProperty("category_12_R", "115");
            SelnolinApplication.getParametersService().updateProperty("category_12_G", "62");
            SelnolinApplication.getParametersService().updateProperty("category_12_B", "37");
            SelnolinApplication.getParametersService().updateProperty("category_12_name", I18NManager.getMessage("categories.12"));

            SelnolinApplication.getParametersService().updateProperty("category_13_R", "151");
            SelnolinApplication.getParametersService().updateProperty("category_13_G", "213");
            SelnolinApplication.getParametersService().updateProperty("category_13_B", "48");
            SelnolinApplication.getParametersService().updateProperty("category_13_name", I18NManager.getMessage("categories.13"));

            SelnolinApplication.getParametersService().updateProperty("category_14_R", "220");
            SelnolinApplication.getParametersService().updateProperty("category_14_G", "177");
            SelnolinApplication.getParametersService().updateProperty("category_14_B", "220");
            SelnolinApplication.getParametersService().updateProperty("category_14_name", I18NManager.getMessage("categories.14"));

            SelnolinApplication.getParametersService().updateProperty("category_15_R", "163");
            SelnolinApplication.getParametersService().updateProperty("category_15_G", "73");
            SelnolinApplication.getParametersService().updateProperty("category_15_B", "163");
            SelnolinApplication.getParametersService().updateProperty("category_15_name", I18NManager.getMessage("categories.15"));

            SelnolinApplication.getParametersService().updateProperty("category_16_R", "95");
            SelnolinApplication.getParametersService().updateProperty("category_16_G", "41");
            SelnolinApplication.getParametersService().updateProperty("category_16_B", "95");
            SelnolinApplication.getParametersService().updateProperty("category_16_name", I18NManager.getMessage("categories.16"));

            SelnolinApplication.getParametersService().updateProperty("category_17_R", "192");
            SelnolinApplication.getParametersService().updateProperty("category_17_G", "192");
            SelnolinApplication.getParametersService().updateProperty("category_17_B", "192");
            SelnolinApplication.getParametersService().updateProperty("category_17_name", I18NManager.getMessage("categories.17"));

            SelnolinApplication.getParametersService().updateProperty("category_18_R", "96");
            SelnolinApplication.getParametersService().updateProperty("category_18_G", "96");
            SelnolinApplication.getParametersService().updateProperty("category_18_B", "96");
            SelnolinApplication.getParametersService().updateProperty("category_18_name", I18NManager.getMessage("categories.18"));

            SelnolinApplication.getParametersService().updateProperty("category_19_R", "128");
            SelnolinApplication.getParametersService().updateProperty("category_19_G", "128");
            SelnolinApplication.getParametersService().updateProperty("category_19_B", "0");
            SelnolinApplication.getParametersService().updateProperty("category_19_name", I18NManager.getMessage("categories.19"));

            SelnolinApplication.getParametersService().updateProperty("category_20_R", "128");
            SelnolinApplication.getParametersService().updateProperty("category_20_G", "64");
            SelnolinApplication.getParametersService().updateProperty("category_20_B", "64");
            SelnolinApplication.getParametersService().updateProperty("category_20_name", I18NManager.getMessage("categories.20"));

            SelnolinApplication.getParametersService().updateProperty("categories_v2_inited", true);
        }
    }

    // Recomputes the result of every showdown hand from its stored log and writes it into the four
    // hand summary tables, 500 hands per round. Progress lives in the STATE column of
    // TOURNAMENTS_LOGS_V2, so a skipped or failed run resumes on the next start. The update name
    // is recorded only when every flagged hand has been processed.
    private void updateResultsOnHandsSummaries(String update) {
        if (!SelnolinApplication.getParametersService().updateExists(update)) {
            boolean skiped = false;
            // Clears any earlier skip request so the loop below does not stop at once.
            SelnolinWindow.getWindow().splash.setSkip(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
            Connection conn = null;
            PreparedStatement pstmtSelectHandLogs = null;
            ResultSet resLogs = null;
            PreparedStatement pstmtUpdateHands_h1 = null;
            PreparedStatement pstmtUpdateHands_h2 = null;
            PreparedStatement pstmtUpdateHands_o1 = null;
            PreparedStatement pstmtUpdateHands_o2 = null;
            PreparedStatement pstmtCount = null;
            ResultSet resCount = null;
            try {
                conn = getConnection("checkSQL");
                int nbManaged = 0;
                int total = 0;
                SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
                // The total shows "?" until the count at line 218 has run.
                SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "?"));

                // Flag the logs of every hand that went to showdown for reprocessing
                if (!SelnolinApplication.getParametersService().updateExists(update + ".start")) {
                    String[] tablesName = {"hands_summaries_V2_h1", "hands_summaries_V2_h2", "hands_summaries_V2_o1", "hands_summaries_V2_o2"};
                    for (String table : tablesName) {
                        pstmtCount = conn.prepareStatement("update TOURNAMENTS_LOGS_V2, " + table + " set TOURNAMENTS_LOGS_V2.STATE=1 where TOURNAMENTS_LOGS_V2.hand_id=" + table + ".hand_id and showdown=1");
                        pstmtCount.executeUpdate();
                        pstmtCount.close();
                    }
                    // Recorded once the flagging is done. A resumed run then skips the flagging
                    // step, so hands already reset to STATE=0 are not flagged and reprocessed
                    // again.
                    SelnolinApplication.getParametersService().addUpdate(update + ".start", true);
                }

                // Counts only hands still flagged. After a resumed run the total is what remains,
                // not the original number.
                pstmtCount = conn.prepareStatement("SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1");
                resCount = pstmtCount.executeQuery();
                if (resCount.next()) {
                    total = resCount.getInt(1);
                }

                SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + total));
                // Logs through the error channel.
                SelnolinUtils.error("NB HAND TO UPDATE : " + total);
                // Hands read, and update rows batched, per round.
                int BY_BATCH = 500;
                boolean hasMore = true;
                while (hasMore) {
                    // A new game object is created for each round of 500 hands.
                    PokerGame game = new PokerGame("update");
                    // Checked once per round, before any rows are read, so a round already started
                    // always finishes before the skip takes effect.
                    if (SelnolinWindow.getWindow().splash.isSkip()) {
                        skiped = true;
                        break;
                    }
                    // Set back to true only when the select returns at least one row. An empty
                    // result ends the loop.
                    hasMore = false;
                    pstmtUpdateHands_h1 = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_H1, PLAYERS SET result=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
                    pstmtUpdateHands_h2 = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_H2, PLAYERS SET result=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
                    pstmtUpdateHands_o1 = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_O1, PLAYERS SET result=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
                    pstmtUpdateHands_o2 = conn.prepareStatement("UPDATE HANDS_SUMMARIES_V2_O2, PLAYERS SET result=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
                    int nbBatch_h1=0;
                    int nbBatch_h2=0;
                    int nbBatch_o1=0;
                    int nbBatch_o2=0;
                    // Always reads from offset 0, because line 321 resets each processed batch to
                    // STATE=0 and the next read starts at the next 500 flagged hands. This only
                    // works while both statements use the same WHERE STATE=1 ORDER BY HAND_ID, so
                    // the rows reset are the rows just read.
                    pstmtSelectHandLogs = conn.prepareStatement("SELECT * FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1 ORDER BY HAND_ID LIMIT 0," + BY_BATCH);
                    resLogs = pstmtSelectHandLogs.executeQuery();
                    while (resLogs.next()) {
                        hasMore = true;
                        String logHand = resLogs.getString("LOGS");
                        int handId = resLogs.getInt("HAND_ID");
                        // The log is stored as one string with one line per entry.
                        PokerHand hand = new PokerHand(logHand.split("\n"), game, true);
                        hand.finaliseHand(true, false);

                        for (PokerPlayer player : hand.getPlayers()) {
                            // Seats without a player are null in this list.
                            if (player == null) {
                                continue;
                            }
                            // Session type 1 goes to the *_1 tables and any other value to the *_2
                            // tables. Within each pair, the hero goes to the H table and every
                            // other player to the O table.
                            if (hand.getSessionType() == 1) {
                                if (player.equals(hand.getHero())) {
                                    int k = 0;
                                    // Parameter order follows the SQL: result id, pseudo, site id
                                    // taken from the room type, hand id. The player row is found
                                    // by joining PLAYERS on pseudo and site.
                                    pstmtUpdateHands_h1.setInt(++k, player.getHandResult().getId());
                                    pstmtUpdateHands_h1.setString(++k, player.getPseudo());
                                    pstmtUpdateHands_h1.setInt(++k, hand.getRoomType().getId());
                                    pstmtUpdateHands_h1.setInt(++k, handId);
                                    pstmtUpdateHands_h1.addBatch();
                                    nbBatch_h1++;
                                } else {
                                    int k = 0;
                                    pstmtUpdateHands_o1.setInt(++k, player.getHandResult().getId());
                                    pstmtUpdateHands_o1.setString(++k, player.getPseudo());
                                    pstmtUpdateHands_o1.setInt(++k, hand.getRoomType().getId());
                                    pstmtUpdateHands_o1.setInt(++k, handId);
                                    pstmtUpdateHands_o1.addBatch();
                                    nbBatch_o1++;
                                }  
                            } else {
                                if (player.equals(hand.getHero())) { 
                                    int k = 0;
                                    pstmtUpdateHands_h2.setInt(++k, player.getHandResult().getId());
                                    pstmtUpdateHands_h2.setString(++k, player.getPseudo());
                                    pstmtUpdateHands_h2.setInt(++k, hand.getRoomType().getId());
                                    pstmtUpdateHands_h2.setInt(++k, handId);
                                    pstmtUpdateHands_h2.addBatch();
                                    nbBatch_h2++;
                                } else {
                                    int k = 0;
                                    pstmtUpdateHands_o2.setInt(++k, player.getHandResult().getId());
                                    pstmtUpdateHands_o2.setString(++k, player.getPseudo());
                                    pstmtUpdateHands_o2.setInt(++k, hand.getRoomType().getId());
                                    pstmtUpdateHands_o2.setInt(++k, handId);
                                    pstmtUpdateHands_o2.addBatch();
                                    nbBatch_o2++;
                                }   
                            }
                        }

                        nbManaged++;
                    }
                    resLogs.close();
                    pstmtSelectHandLogs.close();

                    // A statement is executed only when this round added rows to it.
                    if (nbBatch_h1>0) {
                        pstmtUpdateHands_h1.executeBatch();
                        pstmtUpdateHands_h1.clearBatch();
                    }
                    if (nbBatch_h2>0) {
                        pstmtUpdateHands_h2.executeBatch();
                        pstmtUpdateHands_h2.clearBatch();
                    }
                    if (nbBatch_o1>0) {
                        pstmtUpdateHands_o1.executeBatch();
                        pstmtUpdateHands_o1.clearBatch();
                    }
                    if (nbBatch_o2>0) {
                        pstmtUpdateHands_o2.executeBatch();
                        pstmtUpdateHands_o2.clearBatch();
                    }

                    pstmtUpdateHands_h1.close();
                    pstmtUpdateHands_h2.close();
                    pstmtUpdateHands_o1.close();
                    pstmtUpdateHands_o2.close();
                    // Clears the flag on the same up to 500 rows read at line 243. It runs only
                    // after all four batches have executed. An exception before this point leaves
                    // the batch flagged, so it is read again on the next run.
                    pstmtCount = conn.prepareStatement("UPDATE TOURNAMENTS_LOGS_V2 SET STATE=0 WHERE STATE=1 ORDER BY HAND_ID LIMIT " + BY_BATCH);
                    pstmtCount.executeUpdate();
                    pstmtCount.close();

                    SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + total));

                }
                // On skip the update stays unrecorded, so the remaining flagged hands are
                // processed on the next start. The skip button is hidden only on this path.
                if (!skiped) {
                    SelnolinApplication.getParametersService().addUpdate(update, true);
                    SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
                    SelnolinWindow.getWindow().splash.setSkip(false);
                }

            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                // Each close is wrapped on its own so that a null reference or a failing close
                // does not stop the ones after it. Statements already closed in the loop are
                // closed again here, which has no effect under JDBC.
                try {
                    pstmtUpdateHands_h1.close();
                } catch (Exception e) {
                }
                try {
                    pstmtUpdateHands_h2.close();
                } catch (Exception e) {
                }
                try {
                    pstmtUpdateHands_o1.close();
                } catch (Exception e) {
                }
                try {
                    pstmtUpdateHands_o2.close();
                } catch (Exception e) {
                }
                try {
                    resLogs.close();
                } catch (Exception e) {
                }
                try {
                    pstmtSelectHandLogs.close();
                } catch (Exception e) {
                }
                try {
                    resCount.close();
                } catch (Exception e) {
                }
                try {
                    pstmtCount.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Prefixes heads-up tournament names (SEATS=2) with the opponent's pseudo in brackets. Runs
     * once, guarded by "update_sessions_name_HU_2.6".
     */
    private void updateSessionsNameHU() {

        if (!SelnolinApplication.getParametersService().updateExists("update_sessions_name_HU_2.6")) {

            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);

            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.checks.sessionName.HU"));
            Connection conn = null;
            PreparedStatement pstmtSelectId = null;
            ResultSet res = null;
            PreparedStatement pstmtUpdateSession = null;
            try {
                conn = getConnection("checkSQL");
                // id id tournoi->nom tournoi HUD
                Hashtable<String, String> namesHUTodo1 = new Hashtable<>();

                // recheche nom session si HU
                pstmtSelectId = conn.prepareStatement(
                        "SELECT SITE_ID_T, TID, NAME, PSEUDO, COUNT(PLAYER_ID_T) FROM TOURNAMENTS_V2_O1, PLAYERS WHERE PLAYERS.ID = PLAYER_ID_T AND SEATS=2 AND NAME NOT LIKE '[%' GROUP BY TID");
                res = pstmtSelectId.executeQuery();
                while (res.next()) {
                    // Only groups holding a single player row are renamed, so PSEUDO in this row
                    // is that one player.
                    if (res.getInt("COUNT(PLAYER_ID_T)") == 1) {
                        String opponent = res.getString("PSEUDO");
                        String name = res.getString("NAME");
                        // Keeps a "HUD:" prefix in front. "Turbo 5" with opponent "bob" becomes
                        // "[bob] Turbo 5", and "HUD:Turbo 5" becomes "HUD:[bob] Turbo 5". A null
                        // NAME throws here, aborts the whole pass through the catch and leaves the
                        // flag unset.
                        if (!name.startsWith("HUD:"))
                            name = "[" + opponent + "] " + name;
                        else
                            name = "HUD:[" + opponent + "] " + name.substring(4);
                        // sauvegarde nom HUD a faire
                        String id = res.getInt("SITE_ID_T") + "_" + res.getLong("TID");
                        namesHUTodo1.put(id, name);
                    }
                }
                res.close();
                pstmtSelectId.close();

                // id id tournoi->nom tournoi HUD
                Hashtable<String, String> namesHUTodo2 = new Hashtable<>();

                // recheche nom session si HU
                pstmtSelectId = conn.prepareStatement(
                        "SELECT SITE_ID_T, TID, NAME, PSEUDO, COUNT(PLAYER_ID_T) FROM TOURNAMENTS_V2_O2, PLAYERS WHERE PLAYERS.ID = PLAYER_ID_T AND SEATS=2 AND NAME NOT LIKE '[%' GROUP BY TID");
                res = pstmtSelectId.executeQuery();
                while (res.next()) {
                    if (res.getInt("COUNT(PLAYER_ID_T)") == 1) {
                        String opponent = res.getString("PSEUDO");
                        String name = res.getString("NAME");
                        if (!name.startsWith("HUD:"))
                            name = "[" + opponent + "] " + name;
                        else
                            name = "HUD:[" + opponent + "] " + name.substring(4);
                        // sauvegarde nom HUD a faire
                        String id = res.getInt("SITE_ID_T") + "_" + res.getLong("TID");
                        namesHUTodo2.put(id, name);
                    }
                }
                res.close();
                pstmtSelectId.close();
                String id;
                String name;
                int siteId;
                long tid;
                Iterator<String> it;
                // Used only for the progress text.
                int nbSessionToUpdate = namesHUTodo1.size() + namesHUTodo2.size();

                int nbManaged = 0;
                int nbBatch = 0;

                SelnolinWindow.getWindow().splash
                        .setTaskProgressText(I18NManager.getMessage("splash.init.checks.sessionName.HU.running")
                                .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + nbSessionToUpdate));
                it = namesHUTodo1.keySet().iterator();
                pstmtUpdateSession = conn
                        .prepareStatement("UPDATE TOURNAMENTS_V2_H1 SET NAME=? where TID=? AND SITE_ID_T=?");
                while (it.hasNext()) {
                    id = it.next();
                    siteId = Integer.parseInt(id.split("_")[0]);
                    tid = Long.parseLong(id.split("_")[1]);
                    name = namesHUTodo1.get(id);
                    pstmtUpdateSession.setString(1, name);
                    pstmtUpdateSession.setLong(2, tid);
                    pstmtUpdateSession.setInt(3, siteId);
                    pstmtUpdateSession.addBatch();
                    nbBatch++;
                    // The pending batch is executed once more than 100 updates are queued, keeping
                    // each batch bounded.
                    if (nbBatch > 100) {
                        nbBatch = 0;
                        pstmtUpdateSession.executeBatch();
                        nbManaged += 100;

                        SelnolinWindow.getWindow().splash
                                .setTaskProgressText(
                                        I18NManager.getMessage("splash.init.checks.sessionName.HU.running")
                                                .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]",
                                                        "" + nbSessionToUpdate));
                    }
                }
                // Executes the remainder left after the last full batch.
                if (nbBatch > 0) {
                    nbManaged += nbBatch;
                    SelnolinWindow.getWindow().splash
                            .setTaskProgressText(I18NManager.getMessage("splash.init.checks.sessionName.HU.running")
                                    .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + nbSessionToUpdate));
                    // The counter is reused by the H2 loop, so it must start from zero there.
                    nbBatch = 0;
                    pstmtUpdateSession.executeBatch();
                }

                // 2 part
                it = namesHUTodo2.keySet().iterator();
                // Closed before being reassigned, because the finally block only closes the last
                // statement held in this variable.
                pstmtUpdateSession.close();
                pstmtUpdateSession = conn
                        .prepareStatement("UPDATE TOURNAMENTS_V2_H2 SET NAME=? where TID=? AND SITE_ID_T=?");
                while (it.hasNext()) {
                    id = it.next();
                    siteId = Integer.parseInt(id.split("_")[0]);
                    tid = Long.parseLong(id.split("_")[1]);
                    name = namesHUTodo2.get(id);
                    pstmtUpdateSession.setString(1, name);
                    pstmtUpdateSession.setLong(2, tid);
                    pstmtUpdateSession.setInt(3, siteId);
                    pstmtUpdateSession.addBatch();
                    nbBatch++;
                    if (nbBatch > 100) {
                        nbBatch = 0;
                        pstmtUpdateSession.executeBatch();
                        nbManaged += 100;
                        SelnolinWindow.getWindow().splash
                                .setTaskProgressText(
                                        I18NManager.getMessage("splash.init.checks.sessionName.HU.running")
                                                .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]",
                                                        "" + nbSessionToUpdate));
                    }
                }
                if (nbBatch > 0) {
                    nbManaged += nbBatch;
                    SelnolinWindow.getWindow().splash
                            .setTaskProgressText(I18NManager.getMessage("splash.init.checks.sessionName.HU.running")
                                    .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + nbSessionToUpdate));
                    nbBatch = 0;
                    pstmtUpdateSession.executeBatch();

                }

                SelnolinWindow.getWindow().splash.setProgressText("");
                SelnolinWindow.getWindow().splash.setTaskProgressText("");

                // Recorded only after both tables are updated. Any exception skips it, so the
                // whole pass runs again on the next start.
                SelnolinApplication.getParametersService().addUpdate("update_sessions_name_HU_2.6",
                        true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                // closeQuietly accepts null and ignores close errors, so resources already closed
                // in the try, or never opened, are fine here.
                DbUtils.closeQuietly(res);
                DbUtils.closeQuietly(pstmtSelectId);
                DbUtils.closeQuietly(pstmtUpdateSession);
                DbUtils.closeQuietly(conn);
            }
        }
    }

    /**
     * @param update name of the update flag that marks this correction as done
     */
    private void updateFinalHandsOnHandsSummaries(String update) {
        // Two phases: mark every log whose hand has hand_rank_final > 1, then recompute those
        // hands 500 at a time. The done flag is set only when the loop ends without a skip.
        if (!SelnolinApplication.getParametersService().updateExists(update)) {
            boolean skiped = false;
            // Clears any skip request left from an earlier step, so the loop does not stop before
            // its first batch.
            SelnolinWindow.getWindow().splash.setSkip(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

            Connection conn = null;
            PreparedStatement pstmtCount = null;
            ResultSet resCount = null;
            PreparedStatement pstmtSelectHandLogs = null;
            ResultSet resLogs = null;
            PreparedStatement pstmtUpdateHands_h1 = null;
            PreparedStatement pstmtUpdateHands_h2 = null;
            PreparedStatement pstmtUpdateHands_o1 = null;
            PreparedStatement pstmtUpdateHands_o2 = null;

            try {
                conn = getConnection("checkSQL");

                int nbManaged = 0, total = 0;

                SelnolinWindow.getWindow().splash
                        .setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
                SelnolinWindow.getWindow().splash
                        .setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running")
                                .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "?"));

                // mark the logs of hands whose final rank has to be recomputed
                if (!SelnolinApplication.getParametersService().updateExists(update + ".start")) {
                    String[] tablesName = {"hands_summaries_V2_h1", "hands_summaries_V2_h2",
                            "hands_summaries_V2_o1", "hands_summaries_V2_o2"};

                    for (String table : tablesName) {
                        // The table name comes only from the fixed array above. The multi-table
                        // UPDATE sets STATE=1 on the log of any hand with hand_rank_final > 1 in
                        // that summaries table.
                        pstmtCount = conn.prepareStatement("update TOURNAMENTS_LOGS_V2, " + table
                                + " set TOURNAMENTS_LOGS_V2.STATE=1 where TOURNAMENTS_LOGS_V2.hand_id="
                                + table + ".hand_id and hand_rank_final > 1");
                        pstmtCount.executeUpdate();
                        pstmtCount.close();
                        SelnolinUtils.info("updateFinalHandsOnHandsSummaries()" + table);
                    }
                    // The ".start" flag makes the marking happen once. After a skip or failure,
                    // the next start resumes with the logs still at STATE=1 instead of remarking
                    // every hand.
                    SelnolinApplication.getParametersService().addUpdate(update + ".start", true);
                }
                pstmtCount = conn.prepareStatement("SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1");
                resCount = pstmtCount.executeQuery();
                // With no row returned, total stays 0 and only the progress text is affected.
                if (resCount.next()) {
                    total = resCount.getInt(1);
                }
                SelnolinWindow.getWindow().splash
                        .setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running")
                                .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + total));

                SelnolinUtils.error("NB HAND TO UPDATE : " + total);

                final int BY_BATCH = 500;
                boolean hasMore = true;
                // handle marked logs by batch until none remain or the user skips
                while (hasMore) {
                    PokerGame game = new PokerGame("update");
                    // Skip is checked only between batches. A batch already started always runs to
                    // its STATE=0 reset before the skip takes effect.
                    if (!SelnolinWindow.getWindow().splash.isSkip()) {
                        // hasMore goes back to true for any row read, so the loop ends only after
                        // a select that returns no marked logs.
                        hasMore = false;
                        // All four statements are prepared fresh for each batch and closed after
                        // it executes.
                        pstmtUpdateHands_h1 = conn
                                .prepareStatement("UPDATE HANDS_SUMMARIES_V2_H1, PLAYERS"
                                        + " SET hand_rank_final=? WHERE players.pseudo=? AND players.site_id=? AND "
                                        + "player_Id=players.id AND hand_id=?");
                        pstmtUpdateHands_h2 = conn
                                .prepareStatement("UPDATE HANDS_SUMMARIES_V2_H2, PLAYERS"
                                        + " SET hand_rank_final=? WHERE players.pseudo=? AND players.site_id=? AND "
                                        + "player_Id=players.id AND hand_id=?");
                        pstmtUpdateHands_o1 = conn
                                .prepareStatement("UPDATE HANDS_SUMMARIES_V2_O1, PLAYERS"
                                        + " SET hand_rank_final=? WHERE players.pseudo=? AND players.site_id=? AND "
                                        + "player_Id=players.id AND hand_id=?");
                        pstmtUpdateHands_o2 = conn
                                .prepareStatement("UPDATE HANDS_SUMMARIES_V2_O2, PLAYERS"
                                        + " SET hand_rank_final=? WHERE players.pseudo=? AND players.site_id=? AND "
                                        + "player_Id=players.id AND hand_id=?");

                        int nbBatch_h1 = 0, nbBatch_h2 = 0, nbBatch_o1 = 0, nbBatch_o2 = 0;

                        // The select and the STATE=0 reset below must use the same ORDER BY
                        // HAND_ID and BY_BATCH limit. If they differ, logs get unmarked without
                        // being processed, or processed again.
                        pstmtSelectHandLogs = conn.prepareStatement(
                                "SELECT * FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1 ORDER BY HAND_ID LIMIT 0," + BY_BATCH);
                        resLogs = pstmtSelectHandLogs.executeQuery();
                        while (resLogs.next()) {
                            hasMore = true;
                            String logHand = resLogs.getString("LOGS");
                            int handId = resLogs.getInt("HAND_ID");
                            // The log text is parsed line by line. A null LOGS value throws,
                            // ending this run with the current batch still marked.
                            PokerHand hand = new PokerHand(logHand.split("\n"), game, true);
                            SelnolinApplication.getGameService().setFinalsHands(hand);
                            for (PokerPlayer player : hand.getPlayers()) {
                                if (player != null) {
                                    if (hand.getSessionType() == 1) {
                                        if (player.equals(hand.getHero())) {
                                            int k = 0;
                                            // Parameter order must match the placeholders: rank,
                                            // pseudo, room type id (matched against
                                            // players.site_id), hand id.
                                            pstmtUpdateHands_h1.setInt(++k, player.getHandRankFinal());
                                            pstmtUpdateHands_h1.setString(++k, player.getPseudo());
                                            pstmtUpdateHands_h1.setInt(++k, hand.getRoomType().getId());
                                            pstmtUpdateHands_h1.setInt(++k, handId);
                                            pstmtUpdateHands_h1.addBatch();
                                            nbBatch_h1++;
                                        } else {
                                            int k = 0;
                                            pstmtUpdateHands_o1.setInt(++k, player.getHandRankFinal());
                                            pstmtUpdateHands_o1.setString(++k, player.getPseudo());
                                            pstmtUpdateHands_o1.setInt(++k, hand.getRoomType().getId());
                                            pstmtUpdateHands_o1.setInt(++k, handId);
                                            pstmtUpdateHands_o1.addBatch();
                                            nbBatch_o1++;
                                        }
                                    } else {
                                        if (player.equals(hand.getHero())) {
                                            int k = 0;
                                            pstmtUpdateHands_h2.setInt(++k, player.getHandRankFinal());
                                            pstmtUpdateHands_h2.setString(++k, player.getPseudo());
                                            pstmtUpdateHands_h2.setInt(++k, hand.getRoomType().getId());
                                            pstmtUpdateHands_h2.setInt(++k, handId);
                                            pstmtUpdateHands_h2.addBatch();
                                            nbBatch_h2++;
                                        } else {
                                            int k = 0;
                                            pstmtUpdateHands_o2.setInt(++k, player.getHandRankFinal());
                                            pstmtUpdateHands_o2.setString(++k, player.getPseudo());
                                            pstmtUpdateHands_o2.setInt(++k, hand.getRoomType().getId());
                                            pstmtUpdateHands_o2.setInt(++k, handId);
                                            pstmtUpdateHands_o2.addBatch();
                                            nbBatch_o2++;
                                        }
                                    }
                                }
                            }
                            nbManaged++;
                        }
                        resLogs.close();
                        pstmtSelectHandLogs.close();

                        // Only statements with queued rows are executed. clearBatch empties them
                        // before they are closed.
                        if (nbBatch_h1 > 0) {
                            pstmtUpdateHands_h1.executeBatch();
                            pstmtUpdateHands_h1.clearBatch();
                        }

                        if (nbBatch_h2 > 0) {
                            pstmtUpdateHands_h2.executeBatch();
                            pstmtUpdateHands_h2.clearBatch();
                        }

                        if (nbBatch_o1 > 0) {
                            pstmtUpdateHands_o1.executeBatch();
                            pstmtUpdateHands_o1.clearBatch();
                        }

                        if (nbBatch_o2 > 0) {
                            pstmtUpdateHands_o2.executeBatch();
                            pstmtUpdateHands_o2.clearBatch();
                        }
                        pstmtUpdateHands_h1.close();
                        pstmtUpdateHands_h2.close();
                        pstmtUpdateHands_o1.close();
                        pstmtUpdateHands_o2.close();

                        // Logs are unmarked only after all four batches have run. An exception
                        // before this leaves the current 500 at STATE=1, so they are picked up
                        // again on the next start.
                        pstmtCount = conn.prepareStatement(
                                "UPDATE TOURNAMENTS_LOGS_V2 SET STATE=0 WHERE STATE=1 ORDER BY HAND_ID LIMIT " + BY_BATCH);
                        pstmtCount.executeUpdate();
                        pstmtCount.close();
                        SelnolinWindow.getWindow().splash
                                .setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running")
                                        .replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + total));
                    } else {
                        // Without the done flag, the next start repeats this method. Because
                        // ".start" is already set, it continues from the remaining marked logs.
                        skiped = true;
                        break;
                    }
                }
                // Hiding the skip button and clearing the skip state happen only on a complete
                // pass. After a skip they are left as they are.
                if (!skiped) {
                    SelnolinApplication.getParametersService().addUpdate(update, true);
                    SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
                    SelnolinWindow.getWindow().splash.setSkip(false);
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                DbUtils.closeQuietly(pstmtUpdateHands_h1);
                DbUtils.closeQuietly(pstmtUpdateHands_h2);
                DbUtils.closeQuietly(pstmtUpdateHands_o1);
                DbUtils.closeQuietly(pstmtUpdateHands_o2);
                DbUtils.closeQuietly(resLogs);
                DbUtils.closeQuietly(pstmtSelectHandLogs);
                DbUtils.closeQuietly(resCount);
                DbUtils.closeQuietly(pstmtCount);
                DbUtils.closeQuietly(conn);
            }
        }
    }

    /**
     * Drops the STATE column and its index, which the STATE=1 marking in
     * updateFinalHandsOnHandsSummaries relies on. It therefore waits until the
     * "update_final_hands_2.6.2" and migration flags exist.
     */
    private void updateTournamentLogs() {
        if (!SelnolinApplication.getParametersService().updateExists("updateTournamentLogs") &&
                SelnolinApplication.getParametersService().updateExists("migration_2.3.6.0") &&
                SelnolinApplication.getParametersService().updateExists("update_final_hands_2.6.2")) {
            SelnolinUtils.error("updateTournamentLogs");
            Connection conn = null;
            PreparedStatement pstmt = null;

            try {
                conn = getConnection("updateTournamentLogs");
                SelnolinWindow.getWindow().splash
                        .setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
                // Each ALTER has its own try so one failing, for example on an index already gone,
                // does not stop the others. The index is dropped before the column it covers.
                try {
                    pstmt = conn.prepareStatement("ALTER TABLE `tournaments_logs_v2`   DROP INDEX logs_index_state");
                    pstmt.execute();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                finally {
                    DbUtils.closeQuietly(pstmt);
                }
                try {
                    pstmt = conn.prepareStatement("ALTER TABLE `tournaments_logs_v2` DROP `state`");
                    pstmt.execute();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                finally {
                    DbUtils.closeQuietly(pstmt);
                }
                try {
                    pstmt = conn.prepareStatement("ALTER TABLE `tournaments_logs_v2`   DROP INDEX tournaments_logs_v2_hand_id");
                    pstmt.execute();
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                finally {
                    DbUtils.closeQuietly(pstmt);
                }
                // Recorded even when some ALTERs failed, since their errors are only logged.
                // Failed drops are therefore not retried.
                SelnolinApplication.getParametersService().addUpdate("updateTournamentLogs", true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                DbUtils.closeQuietly(pstmt);
                DbUtils.closeQuietly(conn);
            }
        }
    }

	/**
	 * Success means moveTree returned an empty result. Only then is origin removed. File.delete on
	 * a directory fails silently unless it is empty, and the returned value reflects the move, not
	 * the delete.
	 */
	private boolean renameFolder(File origin, File dest) {
		boolean ok = new ProcessedStore(new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"))).moveTree(origin, dest).isEmpty();
		if (ok) {
			origin.delete();
		}
		return ok;
	}

	/**
	 * Runs a chain of one-time upgrade steps. Each step is skipped when its parameter flag exists,
	 * and sets the flag afterwards even if its SQL failed, because errors are only logged. The
	 * order matters: the navigation table must exist before the money column and default signets
	 * are added, and the filters table before user_edit and the default filter nodes.
	 */
	private void createNavigationTables() {
		if (!SelnolinApplication.getParametersService().propertyExists("table_global_navigation_sequences_1")) {
			SelnolinWindow.getWindow().splash.setProgressText("CREATING NAVIGATION TABLES");
			String navigationTableCreate;
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {
				conn = getConnection("X2");
				// CLEAR STORED TAB PREFERENCES AND DROP CURRENT TABLE IF ALREADY DEFINED
				try {
					pstmt = conn.prepareStatement("delete from preferences where name like 'globaltab.%'");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e1) {
				}
				try {
					pstmt = conn.prepareStatement("DROP TABLE NAVIGATION");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e1) {
				}
				// CREATE TABLE
				navigationTableCreate = "CREATE TABLE navigation (  ";
				navigationTableCreate += "ID         int AUTO_INCREMENT NOT NULL,"; // internal automatic ID
				navigationTableCreate += "NAME       varchar(255) NOT NULL,"; // name in local language of the node
				navigationTableCreate += "TAB        int,"; // SessionHandsOpponents Value for Menu
				navigationTableCreate += "MODULE     int,"; // SessionHandsOpponents Value for Menu
				navigationTableCreate += "SUBMODULE  int NOT NULL,"; // Tab and Sub Tab for Menu
				navigationTableCreate += "FILTER_ID  int NOT NULL,"; // ID of the filter implemented
				navigationTableCreate += "FILTERS    mediumtext NOT NULL,"; // Representation of the filters to apply
				navigationTableCreate += "ICON       int NOT NULL DEFAULT '0',"; // icon Number
				navigationTableCreate += "SORT       varchar(255),"; // field for the sort
				navigationTableCreate += "DIRECTION  varchar(255),"; // ascending or descending
				navigationTableCreate += "GROUPBY    tinyint(2),"; // grouping
				navigationTableCreate += "DASHBOARD  boolean,"; // is the node on the dasboard
				navigationTableCreate += "OPTIONS    varchar(500) DEFAULT '',"; // specific options (transparency, colors for node et >chart
				navigationTableCreate += "TITLE      varchar(500) DEFAULT '',"; // title
				navigationTableCreate += "TEXT       mediumtext NOT NULL,"; // text of the filter nodes if different from the name
				// The column list ends with a comma so that the PRIMARY KEY clause can follow
				// directly.
				navigationTableCreate += "PRIMARY KEY (id)) ENGINE = MyISAM;";
				pstmt = conn.prepareStatement(navigationTableCreate);
				pstmt.execute();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			// Set even when creation failed, so a failed CREATE is not retried on the next start.
			SelnolinApplication.getParametersService().updateProperty("table_global_navigation_sequences_1", true);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("table_global_navigation_signets_2.0.2")) {
			PreparedStatement pstmtUpdate = null;
			Connection conn = null;
			try {
				conn = getConnection("checkSQL");
				// update navigation add money tinyint(1)
				try {
					// Rows that already exist receive PokerVariables.Money.CASH as their money
					// value.
					pstmtUpdate = conn.prepareStatement("ALTER TABLE navigation ADD money tinyint(1) NOT NULL DEFAULT " + PokerVariables.Money.CASH);
					pstmtUpdate.execute();
					pstmtUpdate.close();
				} catch (Exception e) {
					// A message starting with "Duplicate" means the column was added on an earlier
					// run. That case is logged briefly, without the exception.
					if (e.getMessage().startsWith("Duplicate")) {
						SelnolinUtils.error("column money already created");
					} else {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdate.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("table_global_navigation_signets_2.0.2", true);
		}
		// Inserted through the filter service into the navigation table, so this step depends on
		// the two steps above. Running it twice would insert the signets twice; the flag is what
		// prevents that.
		if (!SelnolinApplication.getParametersService().propertyExists("table_global_navigation_default_signets_1.9.7")) {
			GlobalNavigationNode node;
			node = new GlobalNavigationNode();
			node.setTab(2);
			node.setModule(1);
			node.setSubModule(1);
			node.setFilterNode(ParameterVariables.nodeGamesCurrentSessionTournament);
			node.setSortName("START_DATE_T");
			node.setSortDirection("DESC");
			node.setGroupBy(0);
			node.setOptions("");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.sessions.tournament.currentList"), node);

			node = new GlobalNavigationNode();
			node.setTab(2);
			node.setModule(1);
			node.setSubModule(2);
			node.setFilterNode(ParameterVariables.nodeGamesAllTournament);
			node.setSortName("hands.results.column.name");
			node.setSortDirection("DESC");
			node.setGroupBy(-3);
			node.setOptions("");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.sessions.tournament.results"), node);

			node = new GlobalNavigationNode();
			node.setTab(3);
			node.setModule(1);
			node.setSubModule(2);
			node.setFilterNode(ParameterVariables.nodeGamesCurrentSessionTournament);
			node.setSortName("hands.results.column.name");
			node.setSortDirection("DESC");
			node.setGroupBy(19);
			node.setOptions("");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.hands.tournament.results"), node);

			node = new GlobalNavigationNode();
			node.setTab(8);
			node.setModule(1);
			node.setSubModule(1);
			node.setFilterNode(ParameterVariables.nodeOpponentsCurrentSessionTournament);
			node.setSortName("PSEUDO");
			node.setSortDirection("ASC");
			node.setGroupBy(0);
			node.setOptions("");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.opponents.tournament"), node);

			node = new GlobalNavigationNode();
			node.setTab(2);
			node.setModule(2);
			node.setSubModule(2);
			node.setFilterNode(ParameterVariables.nodeGamesAllCashgame);
			node.setSortName("hands.results.column.name");
			node.setSortDirection("DESC");
			node.setGroupBy(20);
			node.setOptions("");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.sessions.cashgame.results"), node);

			node = new GlobalNavigationNode();
			node.setTab(3);
			node.setModule(2);
			node.setSubModule(3);
			node.setFilterNode(ParameterVariables.nodeGamesCurrentSessionCashgame);
			// An empty sort name is passed as is, unlike the other signets.
			node.setSortName("");
			node.setSortDirection("ASC");
			node.setGroupBy(1);
			// Newline-separated key=value options, stored in the OPTIONS column.
			node.setOptions("12=false\n10=false\n9=false");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.hands.cashgame.evolution"), node);

			node = new GlobalNavigationNode();
			node.setTab(8);
			node.setModule(2);
			node.setSubModule(1);
			node.setFilterNode(ParameterVariables.nodeOpponentsCurrentSessionCashgame);
			node.setSortName("PSEUDO");
			node.setSortDirection("ASC");
			node.setGroupBy(0);
			node.setOptions("");
			SelnolinApplication.getFilterService().insertGlobalNavigationNode(I18NManager.getMessage("signets.default.opponents.cashgame"), node);
			SelnolinApplication.getParametersService().updateProperty("table_global_navigation_default_signets_1.9.7", true);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("table_filters_v2")) {
			String navigationTableCreate;
			PreparedStatement pstmt = null;
			Connection conn = null;
			ResultSet res = null;
			try {
				conn = getConnection("X2");
				pstmt = conn.prepareStatement("SHOW TABLES LIKE 'filters'");
				res = pstmt.executeQuery();
				// When the table exists the statement is swapped for DROP TABLE; otherwise the
				// execute below simply reruns the SHOW TABLES query, which changes nothing.
				// Closing the statement here also closes its result set.
				if (res.next()) {
					pstmt.close();
					pstmt = conn.prepareStatement("DROP TABLE filters");
				}
				pstmt.execute();
				pstmt.close();
				navigationTableCreate = "CREATE TABLE filters (  ";
				navigationTableCreate += "ID \t\t\t\tint AUTO_INCREMENT NOT NULL,"; // internal automatic ID
				navigationTableCreate += "TAB \t\t\t\tint NOT NULL,"; // Tab for which the filter is defined
				navigationTableCreate += "MODULE \t\t\tint NOT NULL,"; // module for which the filter is defined
				navigationTableCreate += "NAME \t\t        varchar(255) NOT NULL DEFAULT '',"; // name of the node in the language selected
				navigationTableCreate += "FILTERS  \t\t\tmediumtext NOT NULL,"; // Representation of the filters to apply
				navigationTableCreate += "PRIMARY KEY (id)) ENGINE = MyISAM;";
				pstmt = conn.prepareStatement(navigationTableCreate);
				pstmt.execute();
				pstmt.close();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception e) {
				}
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}

			SelnolinApplication.getParametersService().updateProperty("table_filters_v2", true);
		}
		// This flag lives in the update registry (updateExists/addUpdate), not the property
		// registry used by the other steps. A name check against the other registry would not find
		// it. If the column already exists the ALTER fails, the error is logged, and the flag is
		// still recorded.
		if (!SelnolinApplication.getParametersService().updateExists("table_filters_user_edit_v2")) {
			PreparedStatement pstmtUpdate = null;
			Connection conn = null;
			try {
				conn = getConnection("checkSQL");
				pstmtUpdate = conn.prepareStatement("ALTER TABLE `filters` ADD `user_edit` int NOT NULL DEFAULT '1'");
				pstmtUpdate.executeUpdate();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdate.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("table_filters_user_edit_v2", true);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("new_filters_v2_sessions")) {
			String navigationTableReset;
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {
				// DELETE ALL SESSIONS FILTERS
				navigationTableReset = "DELETE FROM filters WHERE TAB =2";
				conn = getConnection("X2");
				pstmt = conn.prepareStatement(navigationTableReset);
				pstmt.execute();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			// CREATE FILTER NODES
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(2, 1, I18NManager.getMessage("i18n_node.last_24"), "period=3\n"));
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(2, 2, I18NManager.getMessage("i18n_node.last_24"), "period=3\n"));
			SelnolinApplication.getParametersService().updateProperty("new_filters_v2_sessions", true);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("new_filters_v2_hands")) {
			String navigationTableReset;
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {

				// DELETE ALL HANDS FILTERS
				navigationTableReset = "DELETE FROM filters WHERE TAB =3";
				conn = getConnection("X2");
				pstmt = conn.prepareStatement(navigationTableReset);
				pstmt.execute();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			// CREATE FILTER NODES
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(3, 1, I18NManager.getMessage("i18n_node.last_24"), "period=3\n"));
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(3, 2, I18NManager.getMessage("i18n_node.last_24"), "period=3\n"));
			SelnolinApplication.getParametersService().updateProperty("new_filters_v2_hands", true);
		}
		// This step only adds nodes and deletes nothing, so it has to stay after the
		// new_filters_v2_hands step. If it ran first, the TAB=3 delete in that step would remove
		// these showdown nodes.
		if (!SelnolinApplication.getParametersService().propertyExists("new_filters_v2_hands_2")) {
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(3, 1, I18NManager.getMessage("i18n_node.showdowns"), "result_group=3,4,7,8,11,12,15,16\n"));
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(3, 2, I18NManager.getMessage("i18n_node.showdowns"), "result_group=3,4,7,8,11,12,15,16\n"));
			SelnolinApplication.getParametersService().updateProperty("new_filters_v2_hands_2", true);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("new_filters_v2_opponents")) {
			String navigationTableReset;
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {

				// DELETE ALL OPPONENTS FILTERS
				navigationTableReset = "DELETE FROM filters WHERE TAB =8";
				conn = getConnection("X2");
				pstmt = conn.prepareStatement(navigationTableReset);
				pstmt.execute();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			// CREATE OPPONENTS FILTER NODES
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(8, 1, I18NManager.getMessage("i18n_node.last_24"), "period=3\n"));
			SelnolinApplication.getFilterService().insertDefaultFilterNode(new FilterNode(8, 2, I18NManager.getMessage("i18n_node.last_24"), "period=3\n"));
			SelnolinApplication.getParametersService().updateProperty("new_filters_v2_opponents", true);
		}
		if (!SelnolinApplication.getParametersService().propertyExists("hands_group_correction_v2_0_2")) {
			String navigationTableReset;
			PreparedStatement pstmt = null;
			Connection conn = null;
			try {
				// RESET HOLECARDS VALUE OF UNGROUPED HANDS IN EVERY SUMMARY TABLE
				int currentStep = 0;
				// Must equal tablesName.length, or the progress text reads wrong, for example 5/4.
				int totalStep = 4;
				conn = getConnection("X2");
				String[] tablesName = {
					"hands_summaries_V2_h1",
					"hands_summaries_V2_h2",
					"hands_summaries_V2_o1",
					"hands_summaries_V2_o2"
				};
				// If one table fails, the remaining tables are skipped, yet the flag below is
				// still set, so this step never runs again.
				for (String tableName : tablesName) {
					currentStep++;
					SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands") + " - " + currentStep + "/" + totalStep);
					// Only rows with GROUP_HOLECARDS=-1 are touched, and the update can be rerun
					// because it always writes the same -1.
					navigationTableReset = "UPDATE " + tableName + " SET HOLECARDS_VALUE=-1 WHERE GROUP_HOLECARDS=-1";
					pstmt = conn.prepareStatement(navigationTableReset);
					pstmt.execute();
					pstmt.close();
				}

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinApplication.getParametersService().updateProperty("hands_group_correction_v2_0_2", true);
		}
	}

    /**
     * Steps run in a fixed order. Later steps rely on columns and flags written by earlier ones,
     * such as the STATE column read by migration_V2. Finishes with updateActions and
     * updateTournamentsType.
     */
    private void updateTableTournaments() {

        if (!SelnolinApplication.getParametersService()
                .updateExists("tournaments_logs_state_v2")) {
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.checks.hands_indexation"));
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {

                conn = getConnection("checkSQL");
                try {
                    pstmtUpdate = conn.prepareStatement(
                            "ALTER TABLE " + "tournaments_logs_v2" + " ADD " + "state" + " tinyint(1) NOT NULL DEFAULT '0'");
                    pstmtUpdate.execute();
                    pstmtUpdate.close();
                } catch (Exception e) {
                    // A message starting with "Duplicate" is logged as the column already
                    // existing, without a stack trace.
                    if (e.getMessage().startsWith("Duplicate")) {
                        SelnolinUtils.error("column " + "state" + " already created");
                    } else {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                }

            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                // Each close has its own empty catch, so a null handle or a failing close does not
                // skip the remaining ones.
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }
            // The flag is recorded whether the ALTER succeeded or not, so this block runs at most
            // once.
            SelnolinApplication.getParametersService().addUpdate("tournaments_logs_state_v2", true);
        }

        // Runs once; a "Duplicate" failure is treated as the index already existing, and the flag
        // is set either way.
        if (!SelnolinApplication.getParametersService().updateExists("logs_state_index")) {
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
            Connection conn = null;
            PreparedStatement pstmt = null;
            try {
                conn = getConnection("checkSQL");
                pstmt = conn.prepareStatement(
                        "CREATE INDEX logs_state  ON tournaments_logs_v2 (state)");
                pstmt.execute();
                pstmt.close();
            } catch (Exception e) {
                if (e.getMessage().startsWith("Duplicate")) {
                    SelnolinUtils.error("column logs_state already created");
                } else
                    SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmt.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }
            SelnolinApplication.getParametersService().addUpdate("logs_state_index", true);
            SelnolinWindow.getWindow().splash
                    .setProgressText("");
        }

        // Adds STATE to `tournaments` with default -1, so every row already present starts out
        // flagged as not yet migrated. The migration_V2 block below selects exactly those rows, so
        // this block must run before it.
        if (!SelnolinApplication.getParametersService().updateExists("handsSum_update_V2_init")) {
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;

            try {
                conn = getConnection("checkSQL");
                pstmtUpdate = conn
                        .prepareStatement("ALTER TABLE `tournaments` ADD `state` int NOT NULL DEFAULT '-1'");
                pstmtUpdate.executeUpdate();
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }
            SelnolinApplication.getParametersService().addUpdate("handsSum_update_V2_init", true);
        }

        if (!SelnolinApplication.getParametersService().updateExists("hands_plo_1")) {
            // Two ALTER statements for each of the four tables give eight steps, shown as e.g.
            // "3/8".
            int totalStep = 2 * 4;
            int currentStep = 0;
            SelnolinWindow.getWindow().splash
                    .setProgressText(
                            I18NManager.getMessage("splash.init.checks.correction_hands") + " - " + currentStep + "/" + totalStep);
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;

            try {
                conn = getConnection("checkSQL");
                String[] tablesName = new String[] {"hands_summaries_V2_h1",
                        "hands_summaries_V2_h2",
                        "hands_summaries_V2_o1",
                        "hands_summaries_V2_o2"};
                for (String tableName : tablesName) {
                    currentStep++;
                    SelnolinWindow.getWindow().splash
                            .setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands") + " - " + currentStep + "/"
                                    + totalStep);
                    // Each ALTER has its own try, so one failing statement does not stop the
                    // others or the remaining tables.
                    try {
                        pstmtUpdate = conn.prepareStatement(
                                "ALTER TABLE `" + tableName + "` MODIFY HOLECARD2 smallint NOT NULL DEFAULT '0';");
                        pstmtUpdate.executeUpdate();
                        pstmtUpdate.close();
                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                    currentStep++;
                    SelnolinWindow.getWindow().splash
                            .setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands") + " - " + currentStep + "/"
                                    + totalStep);
                    try {
                        pstmtUpdate = conn.prepareStatement(
                                "ALTER TABLE `" + tableName + "` MODIFY HOLECARD1 smallint NOT NULL DEFAULT '0';");
                        pstmtUpdate.executeUpdate();
                        pstmtUpdate.close();
                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                    // The flag is recorded inside the loop, after the first table's two
                    // statements. It is therefore set as soon as one table has been handled, even
                    // if a later table fails.
                    SelnolinApplication.getParametersService().addUpdate("hands_plo_1", true);
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }

        }

        if (!SelnolinApplication.getParametersService().updateExists("migration_V2")) {
            boolean skiped = false;
            // The skip button here means exit, and skip-all is not offered. The skip state is
            // cleared before the loop so an earlier skip does not end it at once.
            SelnolinWindow.getWindow().splash.getSwitchVersionButton().setVisible(true);
            SelnolinWindow.getWindow().splash.setSkipAllOffered(false);
            SelnolinWindow.getWindow().splash.setSkip(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_exit"));
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.migration.v2"));
            Connection conn = null;
            PreparedStatement pstmtCount = null, pstmtSelectTournamentsSummariesInfos = null, pstmtSelectTournamentsInfos = null;
            ResultSet res = null;
            PreparedStatement pstmtSelectHands = null;
            PreparedStatement pstmtSelectHandLogs = null;
            ResultSet resCount = null, resLogs = null;
            PreparedStatement pstmtUpdateTournamentsState = null;

            List<Integer> tournamentsToDo = new ArrayList<Integer>();
            try {
                conn = getConnection("checkSQL");
                // tournaments not yet migrated are flagged with state -1
                pstmtCount = conn.prepareStatement("SELECT ID FROM TOURNAMENTS WHERE STATE = -1");
                resCount = pstmtCount.executeQuery();
                while (resCount.next()) {
                    tournamentsToDo.add(resCount.getInt(1));
                }
                // Progress is counted against the ids collected up front. Rows flagged -1 after
                // this point are not included in this run.
                int total = tournamentsToDo.size();
                int nbManaged = 0;

                SelnolinWindow.getWindow().splash
                        .setTaskProgressText(
                                I18NManager.getMessage("splash.init.checks.showdownToUpdate.running").replace("[MANAGED]", nbManaged + "")
                                        .replace("[TOTAL]", total + ""));

                SelnolinUtils.error("NB TID TO UPDATE : " + tournamentsToDo.size());
                pstmtSelectTournamentsInfos = conn.prepareStatement("SELECT * FROM TOURNAMENTS WHERE ID=?");
                pstmtSelectTournamentsSummariesInfos = conn
                        .prepareStatement("SELECT * FROM TOURNAMENTS_SUMMARIES WHERE TOURNAMENT_ID=?");
                pstmtUpdateTournamentsState = conn.prepareStatement("UPDATE TOURNAMENTS SET STATE = 0 WHERE ID=?");

                for (int i = 0; i < tournamentsToDo.size(); i++) {

                    // Checked once per tournament, so a skip takes effect only between
                    // tournaments. Those already handled keep STATE 0 and those left keep -1.
                    if (SelnolinWindow.getWindow().splash.isSkip()) {
                        skiped = true;
                        break;
                    }

                    int tournament_id = tournamentsToDo.get(i);
                    // Stays REPLAYER, and the game keeps its defaults, when no TOURNAMENTS row
                    // matches the id.
                    RoomVariables.RoomType roomType = RoomVariables.RoomType.REPLAYER;
                    PokerGame game = new PokerGame("UPDATE");
                    game.setId(tournament_id);
                    pstmtSelectTournamentsInfos.setInt(1, tournament_id);

                    res = pstmtSelectTournamentsInfos.executeQuery();
                    if (res.next()) {

                        game.setName(res.getString("NAME"));
                        game.setTidTemp(res.getString("FACEBOOK_ID"));
                        game.setTid(res.getLong("TID"));
                        game.setGameVariant(PokerVariables.GameVariant.get(res.getInt("GAME_VARIANT")));
                        game.setSessionType(res.getInt("SESSION_TYPE"));
                        game.setBuyInWithRake(res.getFloat("BUYIN"));
                        game.setBbCashGame(res.getFloat("CG_BB"));
                        game.setRebuy(res.getFloat("REBUY"));
                        game.setGameSpecialty(FilterVariables.GameSpecialty.get(res.getInt("SPECIAL_TYPE")));
                        game.setGameStructure(FilterVariables.GameStructure.get(res.getInt("STRUCTURE")));
                        game.setStartDate(res.getTimestamp("START_DATE"), true);
                        game.setEndDate(res.getTimestamp("END_DATE"), true);
                        roomType = RoomVariables.RoomType.get(res.getInt("SITE_ID"));
                        game.setRoomType(roomType);
                        game.setNbPlayers(res.getInt("PLAYERS"));
                        game.setNbSeats(res.getInt("SEATS"));
                        game.setCurrency(PokerVariables.Currency.get(res.getInt("CURRENCY")));

                        game.setSaved(true);

                    }
                    res.close();

                    String logHand;
                    int handId;
                    int tableId;

                    // Hands are read in START_DATE order, so game.addHand receives them
                    // chronologically.
                    pstmtSelectHands = conn
                            .prepareStatement("SELECT ID, TABLE_ID FROM HANDS where HANDS.TOURNAMENT_ID=? ORDER BY START_DATE ASC");
                    pstmtSelectHands.setInt(1, tournament_id);

                    res = pstmtSelectHands.executeQuery();
                    while (res.next()) {
                        handId = res.getInt(1);
                        tableId = res.getInt(2);
                        // A new statement is prepared for each hand and closed as soon as LOGS has
                        // been read.
                        pstmtSelectHandLogs = conn
                                .prepareStatement("SELECT LOGS FROM TOURNAMENTS_LOGS where HAND_ID=?");
                        pstmtSelectHandLogs.setInt(1, handId);
                        resLogs = pstmtSelectHandLogs.executeQuery();
                        // A hand with no LOGS row is skipped. An exception while replaying one
                        // hand is logged, and the loop moves on to the next hand.
                        if (resLogs.next()) {
                            try {
                                logHand = resLogs.getString("LOGS");
                                try {
                                    pstmtSelectHandLogs.close();
                                    resLogs.close();
                                } catch (Exception e) {}
                                PokerHand hand = SelnolinApplication.getGameService().getReplayHand(logHand, game);
                                hand.setTable(tableId);
                                hand.finaliseHand(true, true);

                                for (PokerPlayer player : hand.getPlayers()) {
                                    if (player != null) {
                                        // Compared by reference; the hero's pseudo is copied onto
                                        // the game.
                                        if (hand.getHero() == player) {
                                            game.setPseudoHero(player.getPseudo());
                                        }
                                        // Chips won is the current stack minus the starting stack,
                                        // e.g. 2300 - 1500 = 800. It is 0 when the starting stack
                                        // is not positive.
                                        if (hand.getPlayerStartingChips(player) > 0) {
                                            player.setChipsWon(
                                                    player.getChips() - hand.getPlayerStartingChips(player));
                                        } else {
                                            player.setChipsWon(0);
                                        }
                                        player.setZone(hand);
                                    }
                                }
                                hand.setId(handId);
                                SelnolinApplication.getGameService().makeStats(hand, false);
                                game.addHand(hand, false, true);
                            } catch (Exception e) {
                                SelnolinUtils.error(e.getMessage(), e);
                            }
                        }
                    }
                    res.close();

                    pstmtSelectTournamentsSummariesInfos.setInt(1, tournament_id);
                    res = pstmtSelectTournamentsSummariesInfos.executeQuery();
                    while (res.next()) {
                        PokerPlayer player = game
                                .getPlayer(SelnolinApplication.getPlayerService().getPlayer(res.getInt("PLAYER_ID")));
                        // A summary player not already in the game is added as a new, empty
                        // PokerPlayer before its values are set.
                        if (player == null) {
                            player = new PokerPlayer();
                            game.addPlayer(player);
                        }
                        // Rake is overwritten on every summary row, so the last row's SESSION_RAKE
                        // is kept.
                        game.setRake(res.getFloat("SESSION_RAKE"));
                        player.setNbRebuys(res.getInt("NBREBUYS"));
                        // AMOUNT_WON feeds both the raw gain and the amount won.
                        player.setRawGain(res.getFloat("AMOUNT_WON"));
                        player.setAmountWon(res.getFloat("AMOUNT_WON"));
                        player.setNbBb(res.getFloat("BIGBLIND"));
                        player.setNbBbEv(res.getFloat("BIGBLIND_EV"));
                        player.setFinish(res.getInt("FINISH"));
                    }
                    res.close();
                    game.save(1, false);
                    nbManaged++;
                    // STATE is set to 0 only after game.save returns. A tournament whose save
                    // throws stays at -1 and is picked up again on the next run.
                    pstmtUpdateTournamentsState.setInt(1, tournament_id);
                    pstmtUpdateTournamentsState.execute();

                    SelnolinWindow.getWindow().splash
                            .setTaskProgressText(
                                    I18NManager.getMessage("splash.init.checks.showdownToUpdate.running").replace("[MANAGED]", nbManaged + "")
                                            .replace("[TOTAL]", total + ""));
                }

                // After a skip, the preferred session tab below is not computed.
                if (skiped) {
                    SelnolinWindow.getWindow().exit(true);
                } else {
                    try {
                        if (pstmtSelectHands != null)
                            pstmtSelectHands.close();
                        pstmtSelectHands = conn
                                .prepareStatement("SELECT count(ID) FROM hands_summaries_v2_h1");

                        res = pstmtSelectHands.executeQuery();
                        res.next();
                        int nbHandsMTT = res.getInt(1);
                        res.close();
                        pstmtSelectHands.close();
                        pstmtSelectHands = conn
                                .prepareStatement("SELECT count(ID) FROM hands_summaries_v2_h2");

                        res = pstmtSelectHands.executeQuery();
                        res.next();
                        int nbHandsCASH = res.getInt(1);
                        res.close();
                        pstmtSelectHands.close();

                        int mostUsedSessionType = 1;

                        // Session type 1 is kept unless h2 holds strictly more hands, so a tie
                        // gives 1. With 500 h1 hands and 800 h2 hands, 2 is stored.
                        if (nbHandsCASH > nbHandsMTT)
                            mostUsedSessionType = 2;

                        // The same session type is written to five global tab modules.
                        SelnolinApplication.getParametersService().updateProperty("globaltab.2.module", mostUsedSessionType);
                        SelnolinApplication.getParametersService().updateProperty("globaltab.3.module", mostUsedSessionType);
                        SelnolinApplication.getParametersService().updateProperty("globaltab.10.module", mostUsedSessionType);
                        SelnolinApplication.getParametersService().updateProperty("globaltab.6.module", mostUsedSessionType);
                        SelnolinApplication.getParametersService().updateProperty("globaltab.9.module", mostUsedSessionType);

                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                }
                // These flags are reached only when the whole block above ran without an
                // exception. Any failure there leaves migration_V2 unset, so the block runs again
                // on the next start. Setting migration_V2_TimeZone here also makes the time zone
                // block below skip in this same call.
                SelnolinApplication.getParametersService().addUpdate("migration_V2", true);
                SelnolinApplication.getParametersService().addUpdate("migration_V2_AF_finish", true);
                SelnolinApplication.getParametersService().addUpdate("migration_V2_RFI_IN_SB_2.0.2", true);
                SelnolinApplication.getParametersService().addUpdate("migration_V2_ZONES_2.2.0", true);
                SelnolinApplication.getParametersService().addUpdate("migration_V2_TimeZone", true);
                SelnolinApplication.getParametersService().addUpdate("migration_2.3.6.0", true);
                SelnolinApplication.getParametersService().addUpdate("special_type_2.0.1", true);

                // Hides the migration controls and clears the skip state for the later startup
                // steps.
                SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
                SelnolinWindow.getWindow().splash.setSkip(false);
                SelnolinWindow.getWindow().splash.getSwitchVersionButton().setVisible(false);

            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    resLogs.close();
                } catch (Exception e) {}
                try {
                    res.close();
                } catch (Exception e) {}
                try {
                    resCount.close();
                } catch (Exception e) {}
                try {
                    pstmtSelectTournamentsInfos.close();
                } catch (Exception e) {}
                try {
                    pstmtSelectTournamentsSummariesInfos.close();
                } catch (Exception e) {}
                try {
                    pstmtSelectHands.close();
                } catch (Exception e) {}
                try {
                    pstmtSelectHandLogs.close();
                } catch (Exception e) {}
                try {
                    pstmtCount.close();
                } catch (Exception e) {}
                try {
                    pstmtUpdateTournamentsState.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }
        }

        if (!SelnolinApplication.getParametersService().updateExists("migration_V2_TimeZone")) {
            SelnolinApplication.getParametersService()
                    .updateTimeZone(TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60));
            SelnolinApplication.getParametersService().addUpdate("migration_V2_TimeZone", true);

        }

        // Runs once; a "Duplicate" failure is treated as the index already existing, and the flag
        // is set either way.
        if (!SelnolinApplication.getParametersService().updateExists("players_categories_index")) {
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.checks.update_players_satistics_value"));
            Connection conn = null;
            PreparedStatement pstmt = null;
            try {
                conn = getConnection("checkSQL");
                pstmt = conn.prepareStatement(
                        "CREATE INDEX players_cat  ON players (category_manual)");
                pstmt.execute();
                pstmt.close();
            } catch (Exception e) {
                if (e.getMessage().startsWith("Duplicate")) {
                    SelnolinUtils.error("column players_cat already created");
                } else
                    SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmt.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }
            SelnolinApplication.getParametersService().addUpdate("players_categories_index", true);
            SelnolinWindow.getWindow().splash
                    .setProgressText("");
        }

        if (!SelnolinApplication.getParametersService()
                .updateExists("tournaments_result_2.3.3.1")) {
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.checks.update_SD_WSD"));
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {
                conn = getConnection("checkSQL");
                String[] tablesName = new String[] {"tournaments_V2_h1",
                        "tournaments_V2_o1"};
                // Clears the problem flag only for rows with a positive finish and a non-negative
                // global amount. A failure on one table does not stop the other.
                for (String tableName : tablesName) {
                    try {
                        pstmtUpdate = conn
                                .prepareStatement("UPDATE " + tableName + " set problem = 0 where finish > 0 and amount_global >= 0");
                        pstmtUpdate.executeUpdate();
                        pstmtUpdate.close();
                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                }
                // Set only when a connection was obtained; per-table failures do not prevent it.
                SelnolinApplication.getParametersService().addUpdate("tournaments_result_2.3.3.1", true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {}
                try {
                    conn.close();
                } catch (Exception e) {}
            }
        }

        // Called on every run, after all the keyed steps above.
        updateActions();
        updateTournamentsType();

        // Restores the normal skip label, which the migration block changes to the skip-and-exit
        // text.
        SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
    }

	/**
	 * Update actions step
	 */
	private void updateActions() {
		// Every block follows the same pattern. A "_start" flag records that the target rows were
		// marked with STATE=1, and the block's own flag records completion. Rows go back to
		// STATE=0 one page at a time, so a run that is skipped or fails resumes on the next start
		// with only the rows still marked.
		if (!SelnolinApplication.getParametersService().updateExists("migration_V2_AF_finish")) {
			boolean skiped = false;
			// Clears any skip request left by an earlier block; otherwise this block would stop
			// before its first page.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

			Connection conn = null;
			PreparedStatement pstmtCount = null;
			ResultSet resCount = null;

			PreparedStatement pstmtSelectHandLogs = null;
			ResultSet resLogs = null;

			PreparedStatement pstmtUpdateHands_h1 = null;
			PreparedStatement pstmtUpdateHands_h2 = null;
			PreparedStatement pstmtUpdateHands_o1 = null;
			PreparedStatement pstmtUpdateHands_o2 = null;

			int total = 0;
			int nbManaged = 0;

			try {
				conn = getConnection("checkSQL");

				// Mark all hands as to be recalculed if action hands are not already
				// recalculated
				if (!SelnolinApplication.getParametersService().updateExists("migration_V2_AF_start")) {
					// Runs once per migration. If the app stops after this query but before the
					// flag below is stored, the whole table is marked again on the next start and
					// the work is repeated.
					pstmtCount = conn.prepareStatement("UPDATE TOURNAMENTS_LOGS_V2 SET STATE=1");
					pstmtCount.executeUpdate();
					pstmtCount.close();
					// Stored only after the marking query has succeeded, so a failure before this
					// point leaves the marking to be redone.
					SelnolinApplication.getParametersService().addUpdate("migration_V2_AF_start", true);
				}

				// Calculate the number of hands to recalculated
				pstmtCount = conn
						.prepareStatement("SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1");
				resCount = pstmtCount.executeQuery();
				if (resCount.next()) {
					// total counts the rows still marked at this start. After a resumed run,
					// progress is measured against what is left, and nbManaged starts again from
					// zero.
					total = resCount.getInt(1);
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				SelnolinUtils.error("NB HAND TO UPDATE updateActions : " + total);

				// Page size. The select and the STATE reset below both use it and must stay equal,
				// so that the reset clears exactly the rows that were just processed.
				int BY_BATCH = 500;
				boolean hasMore = true;
				// hasMore is cleared before each page and set again by any row read, so the loop
				// ends after the first empty page. With nothing marked, one empty page runs and
				// the migration is recorded as finished.
				while (hasMore) {
					// A new game for each page; all hands of one page are parsed with the same
					// instance.
					PokerGame game = new PokerGame("update");
					// Skip is checked only between pages, so a page that has started always runs
					// through to its STATE reset.
					if (!SelnolinWindow.getWindow().splash.isSkip()) {
						hasMore = false;

						// Prepared for each page and closed once that page's batches have run.
						pstmtUpdateHands_h1 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_H1, PLAYERS SET nb_c=?,nb_c_f=?,nb_c_t=?,nb_c_r=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_h2 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_H2, PLAYERS SET nb_c=?,nb_c_f=?,nb_c_t=?,nb_c_r=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_o1 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_O1, PLAYERS SET nb_c=?,nb_c_f=?,nb_c_t=?,nb_c_r=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_o2 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_O2, PLAYERS SET nb_c=?,nb_c_f=?,nb_c_t=?,nb_c_r=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");

						int nbBatch_h1 = 0;
						int nbBatch_h2 = 0;
						int nbBatch_o1 = 0;
						int nbBatch_o2 = 0;

						// Always reads from offset 0. Processed rows leave the STATE=1 set, so
						// each page starts at the lowest HAND_ID still marked.
						pstmtSelectHandLogs = conn.prepareStatement(
								"SELECT * FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1 ORDER BY HAND_ID LIMIT 0," + BY_BATCH);
						resLogs = pstmtSelectHandLogs.executeQuery();
						while (resLogs.next()) {
							hasMore = true;
							String logHand = resLogs.getString("LOGS");
							int handId = resLogs.getInt("HAND_ID");
							PokerHand hand = new PokerHand(logHand.split("\n"), game, true);
							for (PokerPlayer player : hand.getPlayers()) {
								// Null entries in the player list are skipped. Session type 1 goes
								// to the _H1/_O1 tables and any other type to _H2/_O2. The hero
								// goes to the H tables and every other player to the O tables.
								if (player != null) {
									// If is h1 table
									if (hand.getSessionType() == 1) {
										// If is hero
										if (player.equals(hand.getHero())) {
											// Parameter indexes are 1-based and must follow the
											// placeholder order: the four call counts, then
											// pseudo, site id and hand id. The target row is found
											// by joining PLAYERS on pseudo and site id, with the
											// site id taken from the hand's room type.
											int k = 0;
											k++;
											pstmtUpdateHands_h1.setInt(k, player.getNbCalls());
											k++;
											pstmtUpdateHands_h1.setInt(k, player.getNbCallsFlop());
											k++;
											pstmtUpdateHands_h1.setInt(k, player.getNbCallsTurn());
											k++;
											pstmtUpdateHands_h1.setInt(k, player.getNbCallsRiver());
											k++;
											pstmtUpdateHands_h1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h1.setInt(k, handId);
											pstmtUpdateHands_h1.addBatch();
											nbBatch_h1++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getNbCalls());
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getNbCallsFlop());
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getNbCallsTurn());
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getNbCallsRiver());
											k++;
											pstmtUpdateHands_o1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o1.setInt(k, handId);
											pstmtUpdateHands_o1.addBatch();
											nbBatch_o1++;
										}
									} else {
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getNbCalls());
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getNbCallsFlop());
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getNbCallsTurn());
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getNbCallsRiver());
											k++;
											pstmtUpdateHands_h2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h2.setInt(k, handId);
											pstmtUpdateHands_h2.addBatch();
											nbBatch_h2++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getNbCalls());
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getNbCallsFlop());
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getNbCallsTurn());
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getNbCallsRiver());
											k++;
											pstmtUpdateHands_o2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o2.setInt(k, handId);
											pstmtUpdateHands_o2.addBatch();
											nbBatch_o2++;
										}
									}
								}
							}
							// Counts hands read, whatever number of players was queued for each.
							nbManaged++;
						}
						resLogs.close();
						pstmtSelectHandLogs.close();

						// Empty batches are not executed. The counters start at zero for each page
						// because they are declared inside the loop.
						if (nbBatch_h1 > 0) {
							pstmtUpdateHands_h1.executeBatch();
							pstmtUpdateHands_h1.clearBatch();
						}
						if (nbBatch_h2 > 0) {
							pstmtUpdateHands_h2.executeBatch();
							pstmtUpdateHands_h2.clearBatch();
						}
						if (nbBatch_o1 > 0) {
							pstmtUpdateHands_o1.executeBatch();
							pstmtUpdateHands_o1.clearBatch();
						}
						if (nbBatch_o2 > 0) {
							pstmtUpdateHands_o2.executeBatch();
							pstmtUpdateHands_o2.clearBatch();
						}
						// Closed after every page. The finally block closes them again, which JDBC
						// treats as having no effect on an already closed statement.
						pstmtUpdateHands_h1.close();
						pstmtUpdateHands_h2.close();
						pstmtUpdateHands_o1.close();
						pstmtUpdateHands_o2.close();

						// Clears the same rows the select read, since both take the lowest
						// BY_BATCH marked HAND_IDs and nothing changes STATE in between. It runs
						// after the batches, so if a batch throws, the page stays marked and is
						// redone on the next start. UPDATE with ORDER BY and LIMIT is MySQL
						// syntax.
						pstmtCount = conn.prepareStatement(
								"UPDATE TOURNAMENTS_LOGS_V2 SET STATE=0 WHERE STATE=1 ORDER BY HAND_ID LIMIT " + BY_BATCH);
						pstmtCount.executeUpdate();
						pstmtCount.close();

						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
								.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));
					} else {
						// Leaves the completion flag unset and the remaining rows marked, so this
						// migration continues on the next start.
						skiped = true;
						break;
					}
				}
				// When skipped, the button stays shown and the skip flag stays set; the next block
				// clears the flag before its own loop.
				if (!skiped) {
					SelnolinApplication.getParametersService().addUpdate("migration_V2_AF_finish", true);
					SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
					SelnolinWindow.getWindow().splash.setSkip(false);
				}
			} catch (Exception e) {
				// Any failure, including a parse error on a single hand, ends this migration for
				// this run without storing its completion flag. The blocks below still run.
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				// Each close has its own try, so a reference that was never opened (still null) or
				// a failing close does not stop the remaining closes. The exceptions are
				// discarded.
				try {
					pstmtUpdateHands_h1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_h2.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o2.close();
				} catch (Exception e) {
				}
				try {
					resLogs.close();
				} catch (Exception e) {
				}
				try {
					pstmtSelectHandLogs.close();
				} catch (Exception e) {
				}
				try {
					resCount.close();
				} catch (Exception e) {
				}
				try {
					pstmtCount.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}

		// Same flow as the block above, but only hands with a matching row in one of the four
		// summary tables are marked, and only ACTION_PREFLOP_1 is rewritten.
		if (!SelnolinApplication.getParametersService().updateExists("migration_V2_RFI_IN_SB_2.0.2")) {
			boolean skiped = false;
			// Clears a skip request left by the previous block.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

			Connection conn = null;
			PreparedStatement pstmtCount = null;
			ResultSet resCount = null;

			PreparedStatement pstmtSelectHandLogs = null;
			ResultSet resLogs = null;

			PreparedStatement pstmtUpdateHands_h1 = null;
			PreparedStatement pstmtUpdateHands_h2 = null;
			PreparedStatement pstmtUpdateHands_o1 = null;
			PreparedStatement pstmtUpdateHands_o2 = null;

			int total = 0;
			int nbManaged = 0;

			try {
				conn = getConnection("checkSQL");
				SelnolinWindow.getWindow().splash
						.setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				// Mark the concerned hands as to be recalculed if not already done
				if (!SelnolinApplication.getParametersService().updateExists("migration_V2_RFI_IN_SB_2.0.2_start")) {
					// A hand can match in several tables. Marking it more than once has no further
					// effect, because STATE is simply set to 1.
					String[] tablesName = { "hands_summaries_V2_h1", "hands_summaries_V2_h2",
							"hands_summaries_V2_o1", "hands_summaries_V2_o2" };
					// The table name is concatenated into the SQL because identifiers cannot be
					// bound as parameters. The names come only from the fixed array above.
					for (String table : tablesName) {
						pstmtCount = conn
								.prepareStatement("update TOURNAMENTS_LOGS_V2, " + table
										+ " set TOURNAMENTS_LOGS_V2.STATE=1 where TOURNAMENTS_LOGS_V2.hand_id=" + table
										+ ".hand_id and ACTION_PREFLOP_1=3 and position=1");
						pstmtCount.executeUpdate();
						pstmtCount.close();
					}

					// Stored only after all four marking queries have succeeded.
					SelnolinApplication.getParametersService().addUpdate("migration_V2_RFI_IN_SB_2.0.2_start", true);
				}

				// Calculate the number of hands to recalculated
				pstmtCount = conn
						.prepareStatement("SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1");
				resCount = pstmtCount.executeQuery();
				if (resCount.next()) {
					total = resCount.getInt(1);
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				SelnolinUtils.error("NB HAND TO UPDATE migration_V2_RFI_IN_SB_2.0.2 : " + total);

				int BY_BATCH = 500;
				boolean hasMore = true;
				// Paging, skip handling and STATE reset work exactly as in the first block.
				while (hasMore) {
					PokerGame game = new PokerGame("update");
					if (!SelnolinWindow.getWindow().splash.isSkip()) {
						hasMore = false;

						pstmtUpdateHands_h1 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_H1, PLAYERS SET ACTION_PREFLOP_1=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_h2 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_H2, PLAYERS SET ACTION_PREFLOP_1=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_o1 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_O1, PLAYERS SET ACTION_PREFLOP_1=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_o2 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_O2, PLAYERS SET ACTION_PREFLOP_1=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");

						int nbBatch_h1 = 0;
						int nbBatch_h2 = 0;
						int nbBatch_o1 = 0;
						int nbBatch_o2 = 0;

						pstmtSelectHandLogs = conn.prepareStatement(
								"SELECT * FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1 ORDER BY HAND_ID LIMIT 0," + BY_BATCH);
						resLogs = pstmtSelectHandLogs.executeQuery();
						while (resLogs.next()) {
							hasMore = true;
							String logHand = resLogs.getString("LOGS");
							int handId = resLogs.getInt("HAND_ID");
							PokerHand hand = new PokerHand(logHand.split("\n"), game, true);
							for (PokerPlayer player : hand.getPlayers()) {
								if (player != null) {
									// If is h1 table
									if (hand.getSessionType() == 1) {
										// If is hero
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											// Order: first preflop action id, pseudo, site id,
											// hand id, matching the four placeholders.
											pstmtUpdateHands_h1.setInt(k, player.getPreflopFirstAction().getId());
											k++;
											pstmtUpdateHands_h1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h1.setInt(k, handId);
											pstmtUpdateHands_h1.addBatch();
											nbBatch_h1++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getPreflopFirstAction().getId());
											k++;
											pstmtUpdateHands_o1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o1.setInt(k, handId);
											pstmtUpdateHands_o1.addBatch();
											nbBatch_o1++;
										}
									} else {
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getPreflopFirstAction().getId());
											k++;
											pstmtUpdateHands_h2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h2.setInt(k, handId);
											pstmtUpdateHands_h2.addBatch();
											nbBatch_h2++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getPreflopFirstAction().getId());
											k++;
											pstmtUpdateHands_o2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o2.setInt(k, handId);
											pstmtUpdateHands_o2.addBatch();
											nbBatch_o2++;
										}
									}
								}
							}
							nbManaged++;
						}
						resLogs.close();
						pstmtSelectHandLogs.close();

						if (nbBatch_h1 > 0) {
							pstmtUpdateHands_h1.executeBatch();
							pstmtUpdateHands_h1.clearBatch();
						}
						if (nbBatch_h2 > 0) {
							pstmtUpdateHands_h2.executeBatch();
							pstmtUpdateHands_h2.clearBatch();
						}
						if (nbBatch_o1 > 0) {
							pstmtUpdateHands_o1.executeBatch();
							pstmtUpdateHands_o1.clearBatch();
						}
						if (nbBatch_o2 > 0) {
							pstmtUpdateHands_o2.executeBatch();
							pstmtUpdateHands_o2.clearBatch();
						}
						pstmtUpdateHands_h1.close();
						pstmtUpdateHands_h2.close();
						pstmtUpdateHands_o1.close();
						pstmtUpdateHands_o2.close();

						pstmtCount = conn.prepareStatement(
								"UPDATE TOURNAMENTS_LOGS_V2 SET STATE=0 WHERE STATE=1 ORDER BY HAND_ID LIMIT " + BY_BATCH);
						pstmtCount.executeUpdate();
						pstmtCount.close();

						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
								.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));
					} else {
						skiped = true;
						break;
					}
				}
				if (!skiped) {
					SelnolinApplication.getParametersService().addUpdate("migration_V2_RFI_IN_SB_2.0.2", true);
					SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
					SelnolinWindow.getWindow().splash.setSkip(false);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdateHands_h1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_h2.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o2.close();
				} catch (Exception e) {
				}
				try {
					resLogs.close();
				} catch (Exception e) {
				}
				try {
					pstmtSelectHandLogs.close();
				} catch (Exception e) {
				}
				try {
					resCount.close();
				} catch (Exception e) {
				}
				try {
					pstmtCount.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}

		// Marks every hand again and rewrites ZONE. Unlike the other blocks, the four update
		// statements and their counters live across all pages, and batches are flushed by size
		// rather than once per page.
		if (!SelnolinApplication.getParametersService().updateExists("migration_V2_ZONES_2.2.0")) {
			boolean skiped = false;
			// Clears a skip request left by the previous block.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

			Connection conn = null;
			PreparedStatement pstmtCount = null;
			ResultSet resCount = null;

			PreparedStatement pstmtSelectHandLogs = null;
			ResultSet resLogs = null;

			PreparedStatement pstmtUpdateHands_h1 = null;
			PreparedStatement pstmtUpdateHands_h2 = null;
			PreparedStatement pstmtUpdateHands_o1 = null;
			PreparedStatement pstmtUpdateHands_o2 = null;

			int total = 0;
			int nbManaged = 0;

			try {
				conn = getConnection("checkSQL");
				SelnolinWindow.getWindow().splash
						.setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				// Mark all hands as to be recalculed if not already done
				if (!SelnolinApplication.getParametersService().updateExists("migration_V2_ZONES_2.2.0_start")) {
					pstmtCount = conn.prepareStatement("update TOURNAMENTS_LOGS_V2 set STATE=1");
					pstmtCount.executeUpdate();
					pstmtCount.close();

					SelnolinApplication.getParametersService().addUpdate("migration_V2_ZONES_2.2.0_start", true);
				}

				// Calculate the number of hands to recalculated
				pstmtCount = conn
						.prepareStatement("SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1");
				resCount = pstmtCount.executeQuery();
				if (resCount.next()) {
					total = resCount.getInt(1);
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				SelnolinUtils.error("NB HAND TO UPDATE migration_V2_ZONES_2.2.0 : " + total);

				int BY_BATCH = 500;
				boolean hasMore = true;

				// Prepared once for the whole run and closed after the loop.
				pstmtUpdateHands_h1 = conn.prepareStatement(
						"UPDATE HANDS_SUMMARIES_V2_H1, PLAYERS SET ZONE=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
				pstmtUpdateHands_h2 = conn.prepareStatement(
						"UPDATE HANDS_SUMMARIES_V2_H2, PLAYERS SET ZONE=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
				pstmtUpdateHands_o1 = conn.prepareStatement(
						"UPDATE HANDS_SUMMARIES_V2_O1, PLAYERS SET ZONE=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
				pstmtUpdateHands_o2 = conn.prepareStatement(
						"UPDATE HANDS_SUMMARIES_V2_O2, PLAYERS SET ZONE=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");

				// These counters persist across pages and are reset only when their batch is
				// flushed.
				int nbBatch_h1 = 0;
				int nbBatch_h2 = 0;
				int nbBatch_o1 = 0;
				int nbBatch_o2 = 0;

				while (hasMore) {
					PokerGame game = new PokerGame("update");
					if (!SelnolinWindow.getWindow().splash.isSkip()) {
						hasMore = false;

						pstmtSelectHandLogs = conn.prepareStatement(
								"SELECT * FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1 ORDER BY HAND_ID LIMIT 0," + BY_BATCH);
						resLogs = pstmtSelectHandLogs.executeQuery();
						while (resLogs.next()) {
							hasMore = true;
							String logHand = resLogs.getString("LOGS");
							int handId = resLogs.getInt("HAND_ID");
							// Parsed with false as the last argument, unlike the other blocks.
							PokerHand hand = new PokerHand(logHand.split("\n"), game, false);
							for (PokerPlayer player : hand.getPlayers()) {
								if (player != null) {
									// Set player's Zone db needs info
									if (player.getZone() == null) {
										// getZone().getId() below needs a zone by this point.
										player.setZone(hand);
									}

									// If is h1 table
									if (hand.getSessionType() == 1) {
										// If is hero
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											pstmtUpdateHands_h1.setInt(k, player.getZone().getId());
											k++;
											pstmtUpdateHands_h1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h1.setInt(k, handId);
											pstmtUpdateHands_h1.addBatch();
											nbBatch_h1++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getZone().getId());
											k++;
											pstmtUpdateHands_o1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o1.setInt(k, handId);
											pstmtUpdateHands_o1.addBatch();
											nbBatch_o1++;
										}
									} else {
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getZone().getId());
											k++;
											pstmtUpdateHands_h2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h2.setInt(k, handId);
											pstmtUpdateHands_h2.addBatch();
											nbBatch_h2++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getZone().getId());
											k++;
											pstmtUpdateHands_o2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o2.setInt(k, handId);
											pstmtUpdateHands_o2.addBatch();
											nbBatch_o2++;
										}
									}
								}
							}

							// A table's batch is flushed once it holds more than 100 rows, that is
							// at 101, checked after each hand. Anything less stays queued into the
							// next page.
							if (nbBatch_h1 > 100) {
								pstmtUpdateHands_h1.executeBatch();
								pstmtUpdateHands_h1.clearBatch();
								nbBatch_h1 = 0;
							}
							if (nbBatch_h2 > 100) {
								pstmtUpdateHands_h2.executeBatch();
								pstmtUpdateHands_h2.clearBatch();
								nbBatch_h2 = 0;
							}
							if (nbBatch_o1 > 100) {
								pstmtUpdateHands_o1.executeBatch();
								pstmtUpdateHands_o1.clearBatch();
								nbBatch_o1 = 0;
							}
							if (nbBatch_o2 > 100) {
								pstmtUpdateHands_o2.executeBatch();
								pstmtUpdateHands_o2.clearBatch();
								nbBatch_o2 = 0;
							}
							nbManaged++;
						}
						resLogs.close();
						pstmtSelectHandLogs.close();

						// Up to 100 queued updates per table can still be pending when this page
						// is reset. They are sent by a later flush or after the loop.
						pstmtCount = conn.prepareStatement(
								"UPDATE TOURNAMENTS_LOGS_V2 SET STATE=0 WHERE STATE=1 ORDER BY HAND_ID LIMIT " + BY_BATCH);
						pstmtCount.executeUpdate();
						pstmtCount.close();

						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
								.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));
					} else {
						skiped = true;
						break;
					}
				}

				// Runs whether the loop ended normally or by skip, so hands processed before a
				// skip are still written. It is not reached when an exception is thrown.
				if (nbBatch_h1 > 0) {
					pstmtUpdateHands_h1.executeBatch();
					pstmtUpdateHands_h1.clearBatch();
				}
				if (nbBatch_h2 > 0) {
					pstmtUpdateHands_h2.executeBatch();
					pstmtUpdateHands_h2.clearBatch();
				}
				if (nbBatch_o1 > 0) {
					pstmtUpdateHands_o1.executeBatch();
					pstmtUpdateHands_o1.clearBatch();
				}
				if (nbBatch_o2 > 0) {
					pstmtUpdateHands_o2.executeBatch();
					pstmtUpdateHands_o2.clearBatch();
				}
				pstmtUpdateHands_h1.close();
				pstmtUpdateHands_h2.close();
				pstmtUpdateHands_o1.close();
				pstmtUpdateHands_o2.close();

				// The statements are already closed here whether or not the run was skipped; only
				// completion depends on the skip.
				if (!skiped) {
					SelnolinApplication.getParametersService().addUpdate("migration_V2_ZONES_2.2.0", true);
					SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
					SelnolinWindow.getWindow().splash.setSkip(false);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdateHands_h1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_h2.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o2.close();
				} catch (Exception e) {
				}
				try {
					resLogs.close();
				} catch (Exception e) {
				}
				try {
					pstmtSelectHandLogs.close();
				} catch (Exception e) {
				}
				try {
					resCount.close();
				} catch (Exception e) {
				}
				try {
					pstmtCount.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
		
		// Marks hands whose ACTION_TURN_1 equals Statistic.postflop_R_CBf_NOCBOOPt in any summary
		// table, and rewrites ACTION_TURN_2 from each player's second turn action.
		if (!SelnolinApplication.getParametersService().updateExists("migration_V2_LEADED_TURN_IN_2.3.3")) {
			boolean skiped = false;
			// Clears a skip request left by the previous block.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

			Connection conn = null;
			PreparedStatement pstmtCount = null;
			ResultSet resCount = null;

			PreparedStatement pstmtSelectHandLogs = null;
			ResultSet resLogs = null;

			PreparedStatement pstmtUpdateHands_h1 = null;
			PreparedStatement pstmtUpdateHands_h2 = null;
			PreparedStatement pstmtUpdateHands_o1 = null;
			PreparedStatement pstmtUpdateHands_o2 = null;

			int total = 0;
			int nbManaged = 0;

			try {
				conn = getConnection("checkSQL");
				SelnolinWindow.getWindow().splash
						.setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				// Mark the concerned hands as to be recalculed if not already done
				if (!SelnolinApplication.getParametersService().updateExists("migration_V2_LEADED_TURN_IN_2.3.3_start")) {
					String[] tablesName = { "hands_summaries_V2_h1", "hands_summaries_V2_h2",
							"hands_summaries_V2_o1", "hands_summaries_V2_o2" };
					for (String table : tablesName) {
						// The constant is concatenated into the SQL as a number, and the table
						// name comes only from the fixed array.
						pstmtCount = conn.prepareStatement("update TOURNAMENTS_LOGS_V2, " + table
								+ " set TOURNAMENTS_LOGS_V2.STATE=1 where TOURNAMENTS_LOGS_V2.hand_id=" + table
								+ ".hand_id and ACTION_TURN_1=" + Statistic.postflop_R_CBf_NOCBOOPt);
						pstmtCount.executeUpdate();
						pstmtCount.close();
					}

					// Stored only after all four marking queries have succeeded.
					SelnolinApplication.getParametersService().addUpdate("migration_V2_LEADED_TURN_IN_2.3.3_start", true);
				}

				// Calculate the number of hands to recalculated
				pstmtCount = conn
						.prepareStatement("SELECT COUNT(HAND_ID) FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1");
				resCount = pstmtCount.executeQuery();
				if (resCount.next()) {
					total = resCount.getInt(1);
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
						.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));

				SelnolinUtils.error("NB HAND TO UPDATE migration_V2_LEADED_TURN_IN_2.3.3 : " + total);

				int BY_BATCH = 500;
				boolean hasMore = true;
				while (hasMore) {
					PokerGame game = new PokerGame("update");
					if (!SelnolinWindow.getWindow().splash.isSkip()) {
						hasMore = false;

						pstmtUpdateHands_h1 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_H1, PLAYERS SET ACTION_TURN_2=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_h2 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_H2, PLAYERS SET ACTION_TURN_2=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_o1 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_O1, PLAYERS SET ACTION_TURN_2=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");
						pstmtUpdateHands_o2 = conn.prepareStatement(
								"UPDATE HANDS_SUMMARIES_V2_O2, PLAYERS SET ACTION_TURN_2=? WHERE players.pseudo=? AND players.site_id=? AND player_Id=players.id AND hand_id=?");

						int nbBatch_h1 = 0;
						int nbBatch_h2 = 0;
						int nbBatch_o1 = 0;
						int nbBatch_o2 = 0;

						// Same page query as the other blocks, split across two literals; it must
						// keep matching the STATE reset below.
						pstmtSelectHandLogs = conn.prepareStatement("SELECT * FROM TOURNAMENTS_LOGS_V2 WHERE STATE=1"
								+ " ORDER BY HAND_ID LIMIT 0," + BY_BATCH);
						resLogs = pstmtSelectHandLogs.executeQuery();
						while (resLogs.next()) {
							hasMore = true;
							String logHand = resLogs.getString("LOGS");
							int handId = resLogs.getInt("HAND_ID");

							PokerHand hand = new PokerHand(logHand.split("\n"), game, true);
							for (PokerPlayer player : hand.getPlayers()) {
								if (player != null) {
									// If is h1 table
									if (hand.getSessionType() == 1) {
										// If is hero
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											// Order: second turn action id, pseudo, site id, hand
											// id, matching the four placeholders.
											pstmtUpdateHands_h1.setInt(k, player.getTurnSecondAction().getId());
											k++;
											pstmtUpdateHands_h1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h1.setInt(k, handId);
											pstmtUpdateHands_h1.addBatch();
											nbBatch_h1++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o1.setInt(k, player.getTurnSecondAction().getId());
											k++;
											pstmtUpdateHands_o1.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o1.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o1.setInt(k, handId);
											pstmtUpdateHands_o1.addBatch();
											nbBatch_o1++;
										}
									} else {
										if (player.equals(hand.getHero())) {
											int k = 0;
											k++;
											pstmtUpdateHands_h2.setInt(k, player.getTurnSecondAction().getId());
											k++;
											pstmtUpdateHands_h2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_h2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_h2.setInt(k, handId);
											pstmtUpdateHands_h2.addBatch();
											nbBatch_h2++;
										} else {
											int k = 0;
											k++;
											pstmtUpdateHands_o2.setInt(k, player.getTurnSecondAction().getId());
											k++;
											pstmtUpdateHands_o2.setString(k, player.getPseudo());
											k++;
											pstmtUpdateHands_o2.setInt(k, hand.getRoomType().getId());
											k++;
											pstmtUpdateHands_o2.setInt(k, handId);
											pstmtUpdateHands_o2.addBatch();
											nbBatch_o2++;
										}
									}
								}
							}
							nbManaged++;
						}
						resLogs.close();
						pstmtSelectHandLogs.close();

						if (nbBatch_h1 > 0) {
							pstmtUpdateHands_h1.executeBatch();
							pstmtUpdateHands_h1.clearBatch();
						}
						if (nbBatch_h2 > 0) {
							pstmtUpdateHands_h2.executeBatch();
							pstmtUpdateHands_h2.clearBatch();
						}
						if (nbBatch_o1 > 0) {
							pstmtUpdateHands_o1.executeBatch();
							pstmtUpdateHands_o1.clearBatch();
						}
						if (nbBatch_o2 > 0) {
							pstmtUpdateHands_o2.executeBatch();
							pstmtUpdateHands_o2.clearBatch();
						}
						pstmtUpdateHands_h1.close();
						pstmtUpdateHands_h2.close();
						pstmtUpdateHands_o1.close();
						pstmtUpdateHands_o2.close();

						// Runs after this page's batches, so a failing batch leaves the page
						// marked for the next start.
						pstmtCount = conn.prepareStatement(
								"UPDATE TOURNAMENTS_LOGS_V2 SET STATE=0 WHERE STATE=1 ORDER BY HAND_ID LIMIT " + BY_BATCH);
						pstmtCount.executeUpdate();
						pstmtCount.close();

						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager
								.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", nbManaged + "").replace("[TOTAL]", total + ""));
					} else {
						skiped = true;
						break;
					}
				}
				if (!skiped) {
					SelnolinApplication.getParametersService().addUpdate("migration_V2_LEADED_TURN_IN_2.3.3", true);
					SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
					SelnolinWindow.getWindow().splash.setSkip(false);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdateHands_h1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_h2.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o1.close();
				} catch (Exception e) {
				}
				try {
					pstmtUpdateHands_o2.close();
				} catch (Exception e) {
				}
				try {
					resLogs.close();
				} catch (Exception e) {
				}
				try {
					pstmtSelectHandLogs.close();
				} catch (Exception e) {
				}
				try {
					resCount.close();
				} catch (Exception e) {
				}
				try {
					pstmtCount.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
	}

    /**
     * MIGRATION HAND RECORDS : replays the stored hand logs through every pending
     * consumer (amounts, all-ins, positions, costs and the other corrections), 5000
     * hands at a time, then prepares the EV catch-up. Returns whether the pass was
     * skipped by the user.
     */
    private boolean replayHandLogs() {
        HandReplayPass.Host host = new SplashHost();
        Connection conn = null;
        try {
            conn = getConnection("replayHandLogs");
            try {
                // Runs before any consumer is built. Its failure is only logged, and the replay
                // still goes ahead.
                UncalledTwiceReplay.skipWithoutPartyGaming(conn, host);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
            HandReplayPass.Consumer[] consumers = replayConsumers();
            // The cover is read before the run, then pruned and handed to the EV catch-up once all
            // consumers have run.
            ImportCover.Cover cover = ImportCover.atStart(conn);
            // 5000 is the number of hands per chunk. The result is whether the user pressed skip.
            boolean skipped = HandReplayPass.run(conn, host, 5000, cover, consumers);
            // EV catch-up preparation : a failure here is only logged
            try {
                HandReplayPass.Consumer[] ev = EvCatchUp.consumers();
                HandReplayPass.readCursors(conn, ev);
                ImportCover.prune(conn, cover, EvCatchUp.join(consumers, ev));
                EvCatchUp.prepare(cover, EvCatchUp.lastLog(conn), consumers, ev);
            } catch (Throwable e) {
                SelnolinUtils.error("EV CATCH-UP : not prepared, " + e, e);
            }
            return skipped;

        } catch (Throwable t) {
            SelnolinUtils.error(t.getMessage(), t);
            return false;

        } finally {
            // The connection is still null when getConnection failed, and closeQuietly accepts
            // null.
            DbUtils.closeQuietly(conn);
            // Runs even when the pass failed: it hides the skip button and clears the skip flag,
            // so a skip pressed here cannot leak into a later splash step.
            host.reset();
        }
    }

    /**
     * The consumers of the hand replay at start, in the order given to the pass.
     */
    private static HandReplayPass.Consumer[] replayConsumers() {
        AmountsReplay amounts = new AmountsReplay(new AmountsWriter(true));
        AllinsReplay allins = new AllinsReplay();
        NullCurrencyReplay nullCurrency = new NullCurrencyReplay(allins, amounts, new AmountsWriter(false));
        // Order of the consumers as given to the pass. nullCurrency is built on allins and
        // amounts, and the preflop levels replay asks amounts and nullCurrency which hands
        // they take.
        return new HandReplayPass.Consumer[] {allins, new PositionsReplay(), new OpenLimpShoveReplay(),
                new ButtonLimpReplay(), new CouldRaiseReplay(), new FiveBetReplay(), new CostsRider(amounts),
                nullCurrency, amounts, new PreflopLevelsReplay(amounts, nullCurrency), new DeadButtonReplay(),
                new UncalledTwiceReplay()};
    }

    /**
     * Gives the hands an import just stored what the replay consumers covered by
     * {@link ImportCover#VERSION} would give them, the start's ones then the EV catch-up's, and
     * records them with {@link ImportCover#imported} so the next start does not replay them.
     */
    public static void replayImported(Connection conn, List<PokerHand> hands) {
        boolean complete = true;
        for (HandReplayPass.Consumer[] all : new HandReplayPass.Consumer[][] {replayConsumers(), EvCatchUp.consumers()}) {
            List<HandReplayPass.Consumer> covered = new ArrayList<HandReplayPass.Consumer>();
            for (HandReplayPass.Consumer consumer : all) {
                if (consumer.coveredSince() > 0 && consumer.coveredSince() <= ImportCover.VERSION) {
                    covered.add(consumer);
                }
            }
            complete &= HandReplayPass.replay(conn, hands, covered);
        }
        ImportCover.imported(conn, hands, complete);
    }

    /**
     * Bridges the {@link HandReplayPass} migration engine to the splash screen and
     * the update markers of the parameters service.
     */
    private static final class SplashHost implements HandReplayPass.Host {

        /**
         * Markers and cursors are stored as update names in the parameters service.
         */
        @Override
        public boolean hasMarker(String name) {
            return SelnolinApplication.getParametersService().updateExists(name);
        }

        @Override
        public void addMarker(String name) {
            SelnolinApplication.getParametersService().addUpdate(name, true);
        }

        @Override
        public void removeMarker(String name) {
            SelnolinApplication.getParametersService().deleteUpdate(name);
        }

        @Override
        public boolean isSkip() {
            return SelnolinWindow.getWindow().splash.isSkip();
        }

        @Override
        public void show(int managed, int total) {
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
            SelnolinWindow.getWindow().splash
                    .setProgressText(I18NManager.getMessage("splash.init.checks.correction_hands"));
            progress(managed, total);
        }

        @Override
        public void progress(int managed, int total) {
            SelnolinWindow.getWindow().splash
                    .setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running")
                            .replace("[MANAGED]", String.valueOf(managed)).replace("[TOTAL]", String.valueOf(total)));
        }

        @Override
        public void reset() {
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
            SelnolinWindow.getWindow().splash.setTaskProgressText("");
            SelnolinWindow.getWindow().splash.setSkip(false);
        }

        @Override
        public void log(String message) {
            // Every message from the pass is logged at error level.
            SelnolinUtils.error(message);
        }

        @Override
        public void log(String message, Throwable t) {
            SelnolinUtils.error(message + ", " + t, t);
        }
    }

    /**
     * Rewrites the amount ids of the replayed hands in the hands summaries tables
     * and, when asked, the cash game hand costs with the sums of their games.
     */
    private static final class AmountsWriter implements HandReplayPass.HandWork {

        /**
         * When set, cash game hands (session type 2) also get their costs rewritten and summed
         * into their games at flush.
         */
        private final boolean costs;

        /**
         * Rewrite the preflop amount ids only.
         */
        private final boolean preflopOnly;

        private PreparedStatement h1;
        private PreparedStatement h2;
        private PreparedStatement o1;
        private PreparedStatement o2;
        private PreparedStatement pstmtCosts;
        private PreparedStatement pstmtPlayer;

        /**
         * Size bound of the player id cache.
         */
        private static final int PLAYER_IDS_MAX = 100000;
        private final Map<String, Long> playerIds = new HashMap<>();

        private int nbH1;
        private int nbH2;
        private int nbO1;
        private int nbO2;
        private int nbCosts;

        /**
         * Comma separated ids of the cash game hands whose costs were written, used
         * to rebuild the sums of their games at flush.
         */
        private StringBuilder cashHands;

        AmountsWriter(boolean costs) {
            this(costs, false);
        }

        AmountsWriter(boolean costs, boolean preflopOnly) {
            this.costs = costs;
            this.preflopOnly = preflopOnly;
        }

        @Override
        public void open(Connection conn) throws Exception {
            // Closes any statements left from an earlier chunk before preparing new ones, and
            // resets the counters so each chunk starts empty.
            close();
            // The parameter order is fixed: 3 or 12 amount ids, then HAND_ID, then PLAYER_ID. That
            // makes 5 parameters preflop only and 14 otherwise, and the binding in add must follow
            // the same order.
            String sql = preflopOnly ? "UPDATE [TABLE] SET AMOUNT_PREFLOP_1=?, AMOUNT_PREFLOP_2=?, AMOUNT_PREFLOP_3=? WHERE HAND_ID=? AND PLAYER_ID=?"
                    : "UPDATE [TABLE] SET AMOUNT_PREFLOP_1=?, AMOUNT_PREFLOP_2=?, AMOUNT_PREFLOP_3=?, AMOUNT_FLOP_1=?, AMOUNT_FLOP_2=?, AMOUNT_FLOP_3=?, AMOUNT_TURN_1=?, AMOUNT_TURN_2=?, AMOUNT_TURN_3=?, AMOUNT_RIVER_1=?, AMOUNT_RIVER_2=?, AMOUNT_RIVER_3=? WHERE HAND_ID=? AND PLAYER_ID=?";
            h1 = conn.prepareStatement(sql.replace("[TABLE]", "HANDS_SUMMARIES_V2_H1"));
            h2 = conn.prepareStatement(sql.replace("[TABLE]", "HANDS_SUMMARIES_V2_H2"));
            o1 = conn.prepareStatement(sql.replace("[TABLE]", "HANDS_SUMMARIES_V2_O1"));
            o2 = conn.prepareStatement(sql.replace("[TABLE]", "HANDS_SUMMARIES_V2_O2"));
            if (costs) {
                pstmtCosts = conn.prepareStatement(
                        "REPLACE INTO hand_costs (HAND_ID_C, SEAT_C, HAND_NUM_C, COST) VALUES (?,?,?,?)");
            }
            pstmtPlayer = conn.prepareStatement("SELECT ID FROM PLAYERS WHERE SITE_ID=? AND PSEUDO=?");
            nbH1 = 0;
            nbH2 = 0;
            nbO1 = 0;
            nbO2 = 0;
            nbCosts = 0;
            cashHands = new StringBuilder();
        }

        @Override
        public void add(PokerHand hand, long handId) throws Exception {
            // Runs before any statement is filled for this hand.
            SelnolinApplication.getGameService().makeStats(hand, true);
            if (costs && hand.getSessionType() == 2) {
                this.nbCosts += addHandCosts(pstmtCosts, hand, handId, hand.getHandNum());
                cashHands.append(cashHands.length() > 0 ? "," : "").append(handId);
            }
            for (PokerPlayer player : hand.getPlayers()) {
                if (player != null) {
                    Long playerId = this.playerId(player.getPseudo(), hand.getRoomType().getId());
                    // Players with no row on this site are skipped, so they get no update.
                    if (playerId == null) {
                        continue;
                    }
                    PreparedStatement pstmtUpdateHands = null;
                    // Session type 1 goes to the *1 tables and every other type to the *2 tables.
                    // The hero goes to the H tables and the other players to the O tables.
                    if (hand.getSessionType() == 1) {
                        pstmtUpdateHands = player.equals(hand.getHero()) ? this.h1 : this.o1;
                    } else {
                        pstmtUpdateHands = player.equals(hand.getHero()) ? this.h2 : this.o2;
                    }
                    int k = 0;
                    pstmtUpdateHands.setInt(++k, player.getAmountPreflop1().getId());
                    pstmtUpdateHands.setInt(++k, player.getAmountPreflop2().getId());
                    pstmtUpdateHands.setInt(++k, player.getAmountPreflop3().getId());
                    if (!preflopOnly) {
                        pstmtUpdateHands.setInt(++k, player.getAmountFlop1().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountFlop2().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountFlop3().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountTurn1().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountTurn2().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountTurn3().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountRiver1().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountRiver2().getId());
                        pstmtUpdateHands.setInt(++k, player.getAmountRiver3().getId());
                    }
                    pstmtUpdateHands.setLong(++k, handId);
                    pstmtUpdateHands.setLong(++k, playerId);
                    pstmtUpdateHands.addBatch();
                    // The target is known only by statement identity, so the counter that matches
                    // the chosen statement is raised.
                    if (pstmtUpdateHands == this.h1) {
                        this.nbH1++;
                    } else if (pstmtUpdateHands == this.h2) {
                        this.nbH2++;
                    } else if (pstmtUpdateHands == this.o1) {
                        this.nbO1++;
                    } else {
                        this.nbO2++;
                    }
                }
            }
        }

        @Override
        public void flush(Connection conn) throws Exception {
            // Only non-empty batches are executed.
            if (this.nbH1 > 0) {
                this.h1.executeBatch();
            }
            if (this.nbH2 > 0) {
                this.h2.executeBatch();
            }
            if (this.nbO1 > 0) {
                this.o1.executeBatch();
            }
            if (this.nbO2 > 0) {
                this.o2.executeBatch();
            }

            // ############################################################################################
            // FOR GAMES
            // ############################################################################################
            if (this.nbCosts > 0) {
                this.pstmtCosts.executeBatch();
            }
            // Read before close so the costs can still be summed on the same connection once the
            // statements are closed.
            String hands = this.cashHands.toString();
            // After flush every statement is closed, so open must run again before the next add.
            this.close();
            // An empty list means no cash game costs were written in this chunk, so there are no
            // game sums to rebuild.
            if (hands.length() > 0) {
                sumHandCostsIntoGames(conn, getCashGamesOfHands(conn, hands));
            }
        }

        /**
         * Id of the player of this pseudo on this site, cached, or null when unknown.
         */
        private Long playerId(String pseudo, int site) throws Exception {
            // The tab keeps keys distinct. Without it, site 1 with pseudo "2x" and site 12 with
            // pseudo "x" would both give "12x".
            String key = site + "\t" + pseudo;
            Long id = playerIds.get(key);
            // Unknown pseudos are not cached, so each of their hands queries the table again.
            if (id == null) {
                pstmtPlayer.setInt(1, site);
                pstmtPlayer.setString(2, pseudo);
                ResultSet res = pstmtPlayer.executeQuery();
                try {
                    if (res.next()) {
                        id = res.getLong(1);
                        if (playerIds.size() >= PLAYER_IDS_MAX) {
                            playerIds.clear();
                        }
                        playerIds.put(key, id);
                    }
                } finally {
                    DbUtils.closeQuietly(res);
                }
            }
            return id;
        }

        /**
         * Can be called any number of times. Nulling the fields keeps a later close from closing
         * the same statements twice.
         */
        @Override
        public void close() {
            DbUtils.closeQuietly(h1);
            DbUtils.closeQuietly(h2);
            DbUtils.closeQuietly(o1);
            DbUtils.closeQuietly(o2);
            DbUtils.closeQuietly(pstmtCosts);
            DbUtils.closeQuietly(pstmtPlayer);
            h1 = null;
            h2 = null;
            o1 = null;
            o2 = null;
            pstmtCosts = null;
            pstmtPlayer = null;
        }
    }

    /**
     * MIGRATION v2-1533 : rewrites the bet amount ids of every stored hand once, then
     * sets its marker and drops its cursor.
     */
    static final class AmountsReplay extends HandReplayPass.Consumer {

        private final HandReplayPass.HandWork work;

        AmountsReplay(HandReplayPass.HandWork work) {
            super("v2-1533 bet levels", "migration_V2_OPPONENT_AMOUNTS_2.28.5.0",
                    "migration_V2_OPPONENT_AMOUNTS_2.28.5.0_cursor");
            this.work = work;
        }

        /**
         * Pending only until first completed. Hands stored after the marker is set are never
         * replayed by this consumer.
         */
        @Override
        boolean pending(long maxHandId) {
            return !completed;
        }

        /**
         * Hands that other consumers skip as bad are still fed here.
         */
        @Override
        boolean skipsBadHands() {
            return false;
        }

        @Override
        void open(Connection conn, long after, long until) throws Exception {
            work.open(conn);
        }

        @Override
        void accept(PokerHand hand, long handId) throws Exception {
            work.add(hand, handId);
        }

        @Override
        void flush(Connection conn) throws Exception {
            work.flush(conn);
        }

        /**
         * Once the marker is set, the cursor is no longer needed.
         */
        @Override
        void complete(Connection conn, HandReplayPass.Host host) throws Exception {
            host.addMarker(marker);
            host.removeMarker(cursorName);
        }

        @Override
        void close() {
            work.close();
        }
    }

    /**
     * The k-th delimited field of the log line between start and end, or throws
     * IllegalArgumentException when the line has fewer fields.
     */
    private static String logField(String log, int start, int end, int k) {
        for (int i = 0; i < k; i++) {
            start = log.indexOf(":_/#", start);
            if (start < 0 || start >= end) {
                throw new IllegalArgumentException(log.substring(0, Math.min(log.length(), 80)));
            }
            start += ":_/#".length();
        }
        int to = log.indexOf(":_/#", start);
        // The last field of a line stops at end, so it never runs into the next line.
        return log.substring(start, to >= 0 && to <= end ? to : end);
    }

    /**
     * MIGRATION v2-438 : rewrites the preflop amount ids of the hands whose preflop
     * raises may change level once rounded, skipping the hands already taken by the
     * amounts and null currency replays.
     */
    static final class PreflopLevelsReplay extends HandReplayPass.Consumer {

        private final HandReplayPass.Consumer amounts;
        private final HandReplayPass.Consumer nullCurrency;
        private final HandReplayPass.HandWork work = new AmountsWriter(false, true);

        PreflopLevelsReplay(HandReplayPass.Consumer amounts, HandReplayPass.Consumer nullCurrency) {
            super("v2-438 preflop bet levels", "checkPreflopLevelsV2_438", "checkPreflopLevelsV2_438_cursor");
            this.amounts = amounts;
            this.nullCurrency = nullCurrency;
        }

        @Override
        int coveredSince() {
            return 1;
        }

        @Override
        boolean pending(long maxHandId) {
            // Stays pending after completion whenever newer hands than the cursor exist.
            return !completed || maxHandId > cursor;
        }

        @Override
        void open(Connection conn, long after, long until) throws Exception {
            work.open(conn);
        }

        @Override
        boolean wants(long handId, String log) {
            // Hands taken by amounts are skipped, and so are hands with a null currency taken by
            // nullCurrency.
            return handId > cursor && !amounts.takes(handId)
                    && (!nullCurrency.takes(handId) || !HandReplayPass.hasNullCurrency(log)) && mayChange(log);
        }

        /**
         * False only when every preflop raise keeps its level once its ratio is
         * rounded to two decimals; any unexpected log shape answers true.
         */
        static boolean mayChange(String log) {
            // No log, or a log of an unexpected shape, answers true, so the hand is rewritten
            // rather than wrongly kept.
            if (log == null) {
                return true;
            }
            try {
                float bigBlind = 0f;
                float ante = 0f;
                float firstBigBlindPosted = -1f;
                int step = PokerVariables.Step.INIT.getId();
                boolean preflopSeen = false;
                boolean pastPreflop = false;
                List<Float> raises = new ArrayList<Float>();
                Set<Integer> seated = new HashSet<Integer>();
                Set<Integer> invested = new HashSet<Integer>();
                // Line keys are J (seated seat), S (step), A (action: type, seat, amount) and B
                // (big blind and ante).
                for (int pos = 0; pos < log.length();) {
                    int end = log.indexOf('\n', pos);
                    if (end < 0) {
                        end = log.length();
                    }
                    // An empty line gets key ' ' and is ignored.
                    char key = pos < end ? log.charAt(pos) : ' ';
                    if (key == 'J') {
                        seated.add(Integer.parseInt(logField(log, pos, end, 1)));
                    } else if (key == 'S') {
                        step = Integer.parseInt(logField(log, pos, end, 1));
                        if (step == PokerVariables.Step.INIT.getId() || step == PokerVariables.Step.PREFLOP.getId()) {
                            if (preflopSeen || pastPreflop) {
                                return true;// 2 preflop parts : unknown shape
                            }
                            preflopSeen = step == PokerVariables.Step.PREFLOP.getId();
                        } else {
                            pastPreflop = true;// the hand moved on
                        }
                    } else if (key == 'A') {
                        int type = Integer.parseInt(logField(log, pos, end, 1));
                        // Only the first ante posted is kept, and a B line read later replaces it.
                        if (type == HandEventType.POSTS_ANTE.getId() && ante == 0f) {
                            ante = Float.parseFloat(logField(log, pos, end, 3));
                        }
                        if (step == PokerVariables.Step.INIT.getId()) {
                            if (type == HandEventType.POSTS_SB.getId() || type == HandEventType.POSTS_BB.getId()
                                    || type == HandEventType.POSTS_DEAD_BB.getId()) {
                                invested.add(Integer.parseInt(logField(log, pos, end, 2)));
                            }
                            // Only the first big blind posted before the deal is remembered.
                            if (type == HandEventType.POSTS_BB.getId() && firstBigBlindPosted < 0f) {
                                firstBigBlindPosted = Float.parseFloat(logField(log, pos, end, 3));
                            }
                        } else {
                            // blinds posted after the deal : unknown shape
                            if (type == HandEventType.POSTS_SB.getId() || type == HandEventType.POSTS_BB.getId()
                                    || type == HandEventType.POSTS_DEAD_BB.getId()) {
                                return true;
                            }
                            if (step == PokerVariables.Step.PREFLOP.getId() && (type == HandEventType.CALL.getId()
                                    || type == HandEventType.RAISE.getId() || type == HandEventType.BET.getId())) {
                                // Calls and bets only mark the seat as invested. Raises also
                                // record their amount.
                                int seat = Integer.parseInt(logField(log, pos, end, 2));
                                if (type == HandEventType.RAISE.getId()) {
                                    if (invested.contains(seat) || !seated.contains(seat)) {
                                        // a raise from a seat already invested or not seated : unknown shape
                                        return true;
                                    }
                                    raises.add(Float.parseFloat(logField(log, pos, end, 3)));
                                }
                                invested.add(seat);
                            }
                        }
                    } else if (key == 'B') {
                        // big blind = field 3, ante = field 4
                        bigBlind = Float.parseFloat(logField(log, pos, end, 3));
                        ante = Float.parseFloat(logField(log, pos, end, 4));
                    }
                    // Skips the newline. The loop ends once pos passes the end of the log.
                    pos = end + 1;
                }
                // A posted big blind above the table's one is used as the reference.
                if (firstBigBlindPosted >= 0f && bigBlind < firstBigBlindPosted) {
                    // a posted big blind above the table one is the reference
                    bigBlind = firstBigBlindPosted;
                }
                // The first raise is measured against the larger of big blind and ante. Each later
                // raise is measured against the raise before it.
                float previous = bigBlind > ante ? bigBlind : ante;
                for (float raise : raises) {
                    float ratio = raise / previous;
                    // The level is compared before and after rounding to two decimals. For
                    // example, a raise of 4.999 over 2 gives 2.4995, which rounds to 2.5. The
                    // answer is true only if a level bound falls between the two.
                    if (level(ratio) != level(Math.round(ratio * 100f) / 100f)) {
                        return true;
                    }
                    previous = raise;
                }
                return false;

            } catch (Exception e) {
                return true;
            }
        }

        /**
         * Preflop bet level of a raise ratio.
         */
        private static int level(float amount) {
            // The bounds are strict. A ratio equal to a bound stays in the lower level, so the
            // result is 1 to 5.
            if (amount > PreflopBetValue.LEVEL4.getValue()) {
                return 5;
            } else if (amount > PreflopBetValue.LEVEL3.getValue()) {
                return 4;
            } else if (amount > PreflopBetValue.LEVEL2.getValue()) {
                return 3;
            } else if (amount > PreflopBetValue.LEVEL1.getValue()) {
                return 2;
            }
            return 1;
        }

        @Override
        void accept(PokerHand hand, long handId) throws Exception {
            work.add(hand, handId);
        }

        @Override
        void flush(Connection conn) throws Exception {
            work.flush(conn);
        }

        @Override
        void close() {
            work.close();
        }
    }

    /**
     * MIGRATION v2-1474 : all-ins counter of the replayed hands, written to the
     * hand_allins table.
     */
    static final class AllinsReplay extends HandReplayPass.Consumer {

        private PreparedStatement pstmt;
        private int nb;

        AllinsReplay() {
            super("v2-1474 all-ins", "checkHandAllinsV2_1474", "checkHandAllinsV2_1474_cursor");
        }

        @Override
        int coveredSince() {
            return 1;
        }

        @Override
        boolean pending(long maxHandId) {
            return !completed || maxHandId > cursor;
        }

        @Override
        void open(Connection conn, long after, long until) throws Exception {
            // Any statement left open from an earlier chunk is closed before a new one is
            // prepared.
            close();
            pstmt = conn.prepareStatement(
                    "REPLACE INTO hand_allins (HAND_ID_A, HAND_NUM_A, NB_ALLIN) VALUES (?,?,?)");
            this.nb = 0;
        }

        @Override
        void accept(PokerHand hand, long handId) throws Exception {
            nb += write(pstmt, hand, handId);
        }

        /**
         * Adds the all-ins row of the hand to the batch when it has all-in players;
         * returns the number of rows added.
         */
        static int write(PreparedStatement pstmt, PokerHand hand, long handId) throws Exception {
            // Hands without any all-in player add no row. REPLACE lets a replayed hand overwrite
            // its earlier row.
            int nbAllins = GameRepository.countAllinPlayers(hand);
            if (nbAllins > 0) {
                pstmt.setLong(1, handId);
                pstmt.setLong(2, hand.getHandNum());
                pstmt.setInt(3, nbAllins);
                pstmt.addBatch();
                return 1;
            }
            return 0;
        }

        @Override
        void flush(Connection conn) throws Exception {
            // The statement is closed after every flush, so the next chunk must open it again.
            if (nb > 0) {
                pstmt.executeBatch();
            }
            close();
        }

        @Override
        void close() {
            DbUtils.closeQuietly(pstmt);
            pstmt = null;
        }
    }

    /**
     * MIGRATION v2-626 : flop positions of the replayed hands, written to the
     * hand_positions table through GameRepository#addFlopPositions.
     */
    static final class PositionsReplay extends HandReplayPass.Consumer {

        private PreparedStatement pstmt;
        private int nb;

        PositionsReplay() {
            super("v2-626 flop positions", "checkHandPositionsV2_626", "checkHandPositionsV2_626_cursor");
        }

        @Override
        int coveredSince() {
            return 1;
        }

        @Override
        boolean pending(long maxHandId) {
            return !completed || maxHandId > cursor;
        }

        @Override
        void open(Connection conn, long after, long until) throws Exception {
            close();
            pstmt = conn.prepareStatement(
                    "REPLACE INTO hand_positions (HAND_ID_P, SEAT_P, HAND_NUM_P, FLOP_IP) VALUES (?,?,?,?)");
            this.nb = 0;
        }

        @Override
        void accept(PokerHand hand, long handId) throws Exception {
            // The return value is the number of rows added to the batch, and it decides whether
            // flush executes the batch.
            this.nb += GameRepository.addFlopPositions(pstmt, hand, handId);
        }

        @Override
        void flush(Connection conn) throws Exception {
            if (nb > 0) {
                pstmt.executeBatch();
            }
            close();
        }

        @Override
        void close() {
            DbUtils.closeQuietly(pstmt);
            pstmt = null;
        }

    }

	/**
	 * Finds the recorded open-limp and open-shove decisions and sets their VS_POS to vs shove or vs small
	 * blind, according to the first preflop raise of the replayed hand.
	 */
	static final class OpenLimpShoveReplay extends HandReplayPass.Consumer {

		/**
		 * Rows keep an index into this array, so open and flush rely on the same order.
		 */
		private static final String[] TABLES = {"hands_summaries_v2_h1", "hands_summaries_v2_h2",
				"hands_summaries_v2_o1", "hands_summaries_v2_o2"};

		/** table index, player id, hand id, 1 when the row is a decision at an open shove; by hand. */
		private final Map<Long, List<long[]>> rows = new HashMap<>();

		private final List<long[]> shoved = new ArrayList<>();

		OpenLimpShoveReplay() {
			super("v2-1395 / v2-401 preflop shoves", "checkPreflopShovesV2_401", "checkPreflopShovesV2_401_cursor");
		}

		@Override
		int coveredSince() {
			return 1;
		}

		@Override
		boolean pending(long maxHandId) {
			// Pending until completed once, and again whenever hands newer than the cursor exist.
			return !completed || maxHandId > cursor;
		}

		@Override
		void open(Connection conn, long after, long until) throws Exception {
			rows.clear();
			shoved.clear();
			// The whole range is at or below the cursor. The collections were already cleared, so
			// nothing from an earlier batch is replayed or flushed.
			if (until <= cursor) {
				return;
			}
			final var actions = StatisticVariables.Statistic.OpenLimpedEarlyThenFold + ","
					+ StatisticVariables.Statistic.OpenLimpedEarlyThenCall + ","
					+ StatisticVariables.Statistic.OpenLimpedEarlyThenThreeBet + ","
					+ StatisticVariables.Statistic.OpenLimpedLateThenFold + ","
					+ StatisticVariables.Statistic.OpenLimpedLateThenCall + ","
					+ StatisticVariables.Statistic.OpenLimpedLateThenThreeBet;
			final var shoves = StatisticVariables.Statistic.FoldAtOpenShoveLate + ","
					+ StatisticVariables.Statistic.CallAtOpenShoveLate + ","
					+ StatisticVariables.Statistic.ThreeBetAtOpenShoveLate;
			for (var t = 0; t < TABLES.length; t++) {
				// The third column is 1 when the first preflop action is one of the open-shove
				// decisions; a NULL there reads as 0 through getInt.
				final var select = conn.prepareStatement("SELECT HAND_ID, PLAYER_ID, ACTION_PREFLOP_1 IN ("
						+ shoves + ") FROM " + TABLES[t]
						+ " WHERE HAND_ID > ? AND HAND_ID <= ? AND (ACTION_PREFLOP_2 IN (" + actions
						+ ") OR ACTION_PREFLOP_1 IN (" + shoves + "))");
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						final var handId = res.getLong(1);
						var hand = rows.get(handId);
						if (hand == null) {
							hand = new ArrayList<>();
							rows.put(handId, hand);
						}
						hand.add(new long[]{t, res.getLong(2), handId, res.getInt(3)});
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
		}

		@Override
		boolean wants(long handId, String log) {
			// Only hands past the cursor with at least one selected row are replayed.
			return handId > cursor && rows.containsKey(handId);
		}

		@Override
		void accept(PokerHand passHand, long handId) throws Exception {
			final var raise = getFirstPreflopRaise(passHand);
			// Without a preflop raise, the stored VS_POS stays as it is.
			if (raise == null) {
				return;
			}
			for (final var row : rows.get(handId)) {
				// A row matched through ACTION_PREFLOP_2 (flag 0) is an open limp; it is rewritten
				// when the first raise is all in. A row matched through ACTION_PREFLOP_1 (flag 1)
				// is a decision at an open shove; it is rewritten when the small blind made that
				// raise.
				if (row[3] == 0
						? raise.isAllin()
						: raise.getPlayer() != null && raise.getPlayer().isSmallBlind()) {
					shoved.add(row);
				}
			}
		}

		/** First preflop raise of the hand, or null when there is none. */
		static PokerAction getFirstPreflopRaise(PokerHand hand) {
			for (final var step : hand.getSteps()) {
				if (step.getStep() == PokerVariables.Step.PREFLOP) {
					for (final var action : step.getActions()) {
						if (action.getEventType() == StatisticVariables.HandEventType.RAISE) {
							return action;
						}
					}
				}
			}
			return null;
		}

		/** Whether the first preflop raise of the hand is all in. */
		static boolean isFirstPreflopRaiseAllIn(PokerHand hand) {
			final var raise = getFirstPreflopRaise(hand);
			return raise != null && raise.isAllin();
		}

		@Override
		void flush(Connection conn) throws Exception {
			if (shoved.isEmpty()) {
				return;
			}
			for (var t = 0; t < TABLES.length; t++) {
				final var update = conn.prepareStatement("UPDATE " + TABLES[t]
						+ " SET VS_POS = ? WHERE HAND_ID = ? AND PLAYER_ID = ?");
				try {
					var nb = 0;
					for (final var row : shoved) {
						if (row[0] == t) {
							// Flag 0 becomes vs shove and flag 1 vs small blind, matching the test
							// in accept.
							update.setInt(1, row[3] == 0 ? StatisticVariables.VsPosition.vsShove.getId()
									: StatisticVariables.VsPosition.vsSB.getId());
							update.setLong(2, row[2]);
							update.setLong(3, row[1]);
							update.addBatch();
							nb++;
						}
					}
					if (nb > 0) {
						update.executeBatch();
					}
				} finally {
					DbUtils.closeQuietly(update);
				}
			}
			// Cleared only after every table succeeded. If a batch fails, the exception propagates
			// and the rows stay held until the next open.
			shoved.clear();
		}

	}

	/**
	 * Replays the hands where at least two players are stored at the small blind position and rewrites
	 * their position, context, actions and opener.
	 */
	static final class DeadButtonReplay extends HandReplayPass.Consumer {

		private static final String[] TABLES = {"hands_summaries_v2_h1", "hands_summaries_v2_h2",
				"hands_summaries_v2_o1", "hands_summaries_v2_o2"};

		/** table index, player id, seat of the players stored at the small blind position; by hand. */
		private final Map<Long, List<long[]>> rows = new HashMap<>();

		private final Map<Long, String> logs = new HashMap<>();

		/** table index, then the values in the order of the update statement. */
		private final List<long[]> updates = new ArrayList<>();

		private final List<long[]> openers = new ArrayList<>();

		private PokerGame game;

		DeadButtonReplay() {
			super("v2-1437 dead button positions", "checkDeadButtonV2_1437", "checkDeadButtonV2_1437_cursor");
		}

		@Override
		int coveredSince() {
			return 1;
		}

		@Override
		boolean pending(long maxHandId) {
			return !completed || maxHandId > cursor;
		}

		@Override
		void open(Connection conn, long after, long until) throws Exception {
			rows.clear();
			logs.clear();
			updates.clear();
			openers.clear();
			game = new PokerGame("update");
			if (until <= cursor) {
				return;
			}
			for (var t = 0; t < TABLES.length; t++) {
				final var select = conn.prepareStatement("SELECT HAND_ID, PLAYER_ID, SEAT FROM " + TABLES[t]
						+ " WHERE HAND_ID > ? AND HAND_ID <= ? AND POSITION = "
						+ PokerVariables.Position.SMALL_BLIND.getId());
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						final var handId = res.getLong(1);
						var hand = rows.get(handId);
						if (hand == null) {
							hand = new ArrayList<>();
							rows.put(handId, hand);
						}
						hand.add(new long[]{t, res.getLong(2), res.getInt(3)});
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
		}

		@Override
		boolean wants(long handId, String log) {
			final var hand = rows.get(handId);
			// Two or more rows at the small blind position mark a hand to fix. The log is kept so
			// accept can parse its own hand.
			if (handId > cursor && hand != null && hand.size() >= 2) {
				logs.put(handId, log);
				return true;
			}
			return false;
		}

		@Override
		void accept(PokerHand passHand, long handId) throws Exception {
			// Parses a separate hand from the stored log and runs makeStats on it instead of using
			// passHand. All hands of a batch share the game created in open.
			final var hand = new PokerHand(logs.get(handId).split("\n"), game, false);
			SelnolinApplication.getGameService().makeStats(hand, true);
			for (final var row : rows.get(handId)) {
				// A player missing at the stored seat leaves that row unchanged.
				final var p = hand.getPlayer((int) row[2]);
				if (p == null) {
					continue;
				}
				// A player without a position gets the one derived from the seat.
				if (p.getPosition() == PokerVariables.Position.NONE) {
					p.setPosition(hand.getPlayerPosition(p.getSeat()));
				}
				// Layout: table index, the twelve SET values in statement order, hand id, player
				// id.
				updates.add(new long[]{
						row[0], p.getPosition().getId(), p.getPostflopStreetContext().getId(), p.getPreflopFirstAction()
						.getId(), p.getPreflopSecondAction().getId(), p.getFlopFirstAction().getId(), p.getFlopSecondAction()
						.getId(), p.getTurnFirstAction().getId(), p.getTurnSecondAction().getId(), p.getRiverFirstAction()
						.getId(), p.getRiverSecondAction().getId(), p.getPFPreflopAction().getId(), p.getVsPosition().getId(),
						handId, row[1],
				});
			}
			final var opener = GameRepository.getOpenerPosition(hand);
			// Hands with no opener write nothing to hand_openers. REPLACE overwrites an existing
			// row with the same key.
			if (opener != PokerVariables.Position.NONE) {
				openers.add(new long[]{handId, hand.getHandNum(), opener.getId()});
			}
		}

		@Override
		void flush(Connection conn) throws Exception {
			for (var t = 0; t < TABLES.length; t++) {
				PreparedStatement update = null;
				try {
					var nb = 0;
					for (final var values : updates) {
						if (values[0] != t) {
							continue;
						}
						// Prepared only for tables that have updates; nb > 0 guarantees the
						// statement exists at executeBatch.
						if (update == null) {
							update = conn.prepareStatement("UPDATE " + TABLES[t]
									+ " SET POSITION = ?, CONTEXT_POSTFLOP = ?, ACTION_PREFLOP_1 = ?, ACTION_PREFLOP_2 = ?, "
									+ "ACTION_FLOP_1 = ?, ACTION_FLOP_2 = ?, ACTION_TURN_1 = ?, ACTION_TURN_2 = ?, "
									+ "ACTION_RIVER_1 = ?, ACTION_RIVER_2 = ?, PF = ?, VS_POS = ? "
									+ "WHERE HAND_ID = ? AND PLAYER_ID = ?");
						}
						// Indexes 1 to 12 of the array equal the parameter numbers of the
						// statement, and 13 and 14 hold the hand and player ids. A new column has
						// to shift both the array built in accept and these indexes.
						for (var k = 1; k <= 12; k++) {
							update.setInt(k, (int) values[k]);
						}
						update.setLong(13, values[13]);
						update.setLong(14, values[14]);
						update.addBatch();
						nb++;
					}
					if (nb > 0) {
						update.executeBatch();
					}
				} finally {
					DbUtils.closeQuietly(update);
				}
			}
			if (!openers.isEmpty()) {
				final var replace = conn.prepareStatement(
						"REPLACE INTO hand_openers (HAND_ID_OP, HAND_NUM_OP, OPENER_POS) VALUES (?,?,?)");
				try {
					for (final var opener : openers) {
						replace.setLong(1, opener[0]);
						replace.setLong(2, opener[1]);
						replace.setInt(3, (int) opener[2]);
						replace.addBatch();
					}
					replace.executeBatch();
				} finally {
					DbUtils.closeQuietly(replace);
				}
			}
			updates.clear();
			openers.clear();
		}

	}

	/**
	 * Recomputes the net EV against the hero of the opponents in hands with a row whose EV differs from
	 * the amount won. The second constructor builds a pass that replays only the Omaha hands, up to the
	 * cursor the first pass had reached when it started.
	 */
	static final class VsHeroEvReplay extends HandReplayPass.Consumer {

		private static final String[] TABLES = {"hands_summaries_v2_h1", "hands_summaries_v2_h2",
				"hands_summaries_v2_o1", "hands_summaries_v2_o2"};

		/** The stored BB_WON_HERO of the opponent tables, by hand and seat. */
		private final Map<Long, Map<Integer, Float>> opponents = new HashMap<>();

		private final Map<Long, PokerVariables.GameVariant> variants = new HashMap<>();

		/** The hands with a row whose EV differs from the amount won. */
		private final Set<Long> evHands = new HashSet<>();

		private final Map<Long, String> logs = new HashMap<>();

		/** handId, handNum, seat, BB */
		private final List<Object[]> rows = new ArrayList<>();

		private PokerGame game;

		/** The first pass, for the Omaha pass; null for the first pass itself. */
		private final VsHeroEvReplay caughtUp;

		/** The first pass's cursor when this pass started; -1 until then. */
		private long limit = -1;

		/** The hands replayed in this batch; the Omaha pass deletes their stored rows before writing. */
		private final List<Long> replayed = new ArrayList<>();

		VsHeroEvReplay() {
			super("v2-1425 net EV vs hero", "checkVsHeroEvV2_1425", "checkVsHeroEvV2_1425_cursor");
			caughtUp = null;
		}

		VsHeroEvReplay(VsHeroEvReplay caughtUp) {
			super("v2-1425 net EV vs hero, Omaha hands again", "checkVsHeroEvOmahaV2_1425",
					"checkVsHeroEvOmahaV2_1425_cursor");
			this.caughtUp = caughtUp;
		}

		@Override
		int coveredSince() {
			return caughtUp == null ? 1 : 0;
		}

		@Override
		boolean pending(long maxHandId) {
			if (caughtUp != null) {
				// bounded by the first pass's cursor at the time this pass starts
				if (limit < 0) {
					limit = caughtUp.cursor;
				}
				return !completed;
			}
			return !completed || maxHandId > cursor;
		}

		@Override
		void open(Connection conn, long after, long until) throws Exception {
			opponents.clear();
			variants.clear();
			evHands.clear();
			logs.clear();
			rows.clear();
			replayed.clear();
			game = new PokerGame("update");
			if (until <= cursor) {
				return;
			}
			// This is also true while limit is still -1, so a batch opened before pending has run
			// reads nothing.
			if (caughtUp != null && after >= limit) {
				return; // past the first pass's cursor
			}
			for (var t = 0; t < TABLES.length; t++) {
				// Only the last two tables supply BB_WON_HERO; EV differences and variants are
				// taken from all four.
				final var opponentTable = t >= 2;
				final var select = conn.prepareStatement("SELECT HAND_ID, SEAT, BB_WON_HERO, "
						+ "ABS(BB_WON_EV - BB_WON) >= 0.001, VARIANT FROM " + TABLES[t]
						+ " WHERE HAND_ID > ? AND HAND_ID <= ?");
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						final var handId = res.getLong(1);
						// A row with an EV difference of at least 0.001 in any table marks the
						// whole hand.
						if (res.getBoolean(4)) {
							evHands.add(handId);
						}
						// A hand with rows in several tables keeps the variant of the last row
						// read.
						variants.put(handId, PokerVariables.GameVariant.get(res.getInt(5)));
						if (opponentTable) {
							var seats = opponents.get(handId);
							if (seats == null) {
								seats = new HashMap<>();
								opponents.put(handId, seats);
							}
							seats.put(res.getInt(2), res.getFloat(3));
						}
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
		}

		@Override
		boolean wants(long handId, String log) {
			// The Omaha pass takes only Omaha hands at or below the limit; hands with no known
			// variant are skipped.
			if (caughtUp != null && (handId > limit || variants.get(handId) == null
					|| !variants.get(handId).isOmaha())) {
				return false;
			}
			// A hand needs both an EV difference and at least one opponent row.
			if (handId > cursor && evHands.contains(handId) && opponents.containsKey(handId)) {
				logs.put(handId, log);
				return true;
			}
			return false;
		}

		@Override
		void accept(PokerHand passHand, long handId) throws Exception {
			final var hand = new PokerHand(logs.get(handId).split("\n"), game, false);
			hand.setGameVariant(variants.get(handId));
			SelnolinApplication.getGameService().makeStats(hand, true);
			hand.createHandPotsWithEquities();
			// Recorded before the hero check, so the Omaha pass also clears the stored rows of
			// hands that have no hero.
			replayed.add(handId);
			if (hand.getHero() == null) {
				return;
			}
			final var seats = opponents.get(handId);
			final var bb = hand.getBigBlindForStat();
			for (final var p : hand.getPlayers()) {
				final var vsHero = seats.get(p.getSeat());
				// Only opponents with a stored BB_WON_HERO are recomputed, and never the hero's
				// own seat.
				if (vsHero == null || p.getSeat() == hand.getHero().getSeat()) {
					continue;
				}
				// Net EV against the hero in big blinds, e.g. 150 with a big blind of 50 gives
				// 3.0. It is compared with the stored BB_WON_HERO using the same 0.001 tolerance
				// as the query.
				final var vsHeroEv = hand.getVsHeroNetEV(p) / bb;
				if (Math.abs(vsHeroEv - vsHero) >= 0.001f) {
					rows.add(new Object[]{handId, hand.getHandNum(), p.getSeat(), vsHeroEv});
				}
			}
		}

		@Override
		void flush(Connection conn) throws Exception {
			// The Omaha pass deletes every stored row of each replayed hand before writing, so a
			// seat whose recomputed EV now matches the amount won loses its old row. The delete
			// has to run before the REPLACE, or it would remove the rows just written. The first
			// pass never deletes.
			if (caughtUp != null && !replayed.isEmpty()) {
				final var delete = conn.prepareStatement(
						EvCatchUp.lowPriority("DELETE FROM hand_vs_hero_ev WHERE HAND_ID_V = ?"));
				try {
					for (final var handId : replayed) {
						delete.setLong(1, handId);
						delete.addBatch();
					}
					delete.executeBatch();
				} finally {
					DbUtils.closeQuietly(delete);
				}
			}
			replayed.clear();
			if (rows.isEmpty()) {
				return;
			}
			final var replace = conn.prepareStatement(EvCatchUp.lowPriority(
					"REPLACE INTO hand_vs_hero_ev (HAND_ID_V, HAND_NUM_V, SEAT_V, BB_WON_HERO_EV) VALUES (?,?,?,?)"));
			try {
				for (final var row : rows) {
					replace.setLong(1, (long) row[0]);
					replace.setLong(2, (long) row[1]);
					replace.setInt(3, (int) row[2]);
					replace.setFloat(4, (float) row[3]);
					replace.addBatch();
				}
				replace.executeBatch();
			} finally {
				DbUtils.closeQuietly(replace);
			}
			rows.clear();
		}

	}

	/**
	 * Writes the line EV of the showdown players whose value differs from the amount won, for hands not
	 * yet written with the same hand number.
	 */
	static final class LineEvReplay extends HandReplayPass.Consumer {

		private static final String[] TABLES = {"hands_summaries_v2_h1", "hands_summaries_v2_h2",
				"hands_summaries_v2_o1", "hands_summaries_v2_o2"};

		private final Map<Long, Map<Integer, Float>> showdowns = new HashMap<>();

		private final Map<Long, PokerVariables.GameVariant> variants = new HashMap<>();

		private final Map<Long, Long> handNums = new HashMap<>();

		/** The hand numbers already in hand_line_ev, by hand id. */
		private final Map<Long, Long> written = new HashMap<>();

		private final Map<Long,String> logs = new HashMap<>();

		/** handId, handNum, seat, BB */
		private final List<Object[]> rows = new ArrayList<>();

		private PokerGame game;

		LineEvReplay() {
			super("v2-1420 street EV", "checkLineEvV2_1420", "checkLineEvV2_1420_cursor");
		}

		@Override
		int coveredSince() {
			return 1;
		}

		@Override
		boolean pending(long maxHandId) {
			return !completed || maxHandId > cursor;
		}

		@Override
		void open(Connection conn, long after, long until) throws Exception {
			showdowns.clear();
			variants.clear();
			handNums.clear();
			written.clear();
			logs.clear();
			rows.clear();
			game = new PokerGame("update");
			if (until <= cursor) {
				return;
			}
			// per hand: rows that saw a board, rows that went to showdown
			final var boardRows = new HashMap<Long, int[]>();
			for (final var table : TABLES) {
				final var select = conn.prepareStatement("SELECT HAND_ID, SEAT, BB_WON, VARIANT, HAND_NUM, SHOWDOWN, "
						+ "CONTEXT_POSTFLOP <> -1 OR (SHOWDOWN = 1 AND BOARD1 <> 0) "
						+ "FROM " + table
						+ " WHERE HAND_ID > ? AND HAND_ID <= ?");
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						final var handId = res.getLong(1);
						var count = boardRows.get(handId);
						if (count == null) {
							count = new int[2];
							boardRows.put(handId, count);
						}
						if (res.getBoolean(7)) {
							count[0]++;
						}
						if (res.getInt(6) != 1) {
							continue;
						}
						count[1]++;
						var seats = showdowns.get(handId);
						if (seats == null) {
							seats = new HashMap<>();
							showdowns.put(handId, seats);
						}
						seats.put(res.getInt(2), res.getFloat(3));
						// Variant and hand number come only from showdown rows; the last row read
						// wins.
						variants.put(handId, PokerVariables.GameVariant.get(res.getInt(4)));
						handNums.put(handId, res.getLong(5));
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
			// keep only the hands with exactly two rows of each kind
			final var incomplete = showdowns.keySet().iterator();
			while (incomplete.hasNext()) {
				// Never null, because every hand in showdowns got a count in the loop above. A
				// three-way showdown has count[1] = 3 and is removed here.
				final var count = boardRows.get(incomplete.next());
				if (count[0] != 2 || count[1] != 2) {
					incomplete.remove();
				}
			}
			// With no eligible hand left, hand_line_ev is not queried.
			if (showdowns.isEmpty()) {
				return;
			}
			final var select = conn.prepareStatement(
					"SELECT HAND_ID_LE, HAND_NUM_LE FROM hand_line_ev WHERE HAND_ID_LE > ? AND HAND_ID_LE <= ?");
			ResultSet res = null;
			try {
				select.setLong(1, after);
				select.setLong(2, until);
				res = select.executeQuery();
				while (res.next()) {
					written.put(res.getLong(1), res.getLong(2));
				}
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(select);
			}
		}

		@Override
		boolean wants(long handId, String log) {
			// A hand is replayed when hand_line_ev holds no row for it or holds another hand
			// number. handNums has an entry for every key of showdowns, so the get cannot return
			// null.
			if (handId > cursor && showdowns.containsKey(handId) && !handNums.get(handId).equals(written.get(handId))) {
				logs.put(handId, log);
				return true;
			}
			return false;
		}

		@Override
		void accept(PokerHand passHand, long handId) throws Exception {
			final var hand = new PokerHand(logs.get(handId).split("\n"), game, false);
			hand.setGameVariant(variants.get(handId));
			final var seats = showdowns.get(handId);
			final var bb = hand.getBigBlindForStat();
			for (final var lineEv : hand.getLineEvs(2).entrySet()) {
				final var bbWon = seats.get(lineEv.getKey());
				// Line EV in big blinds, e.g. 120 with a big blind of 40 gives 3.0. It is written
				// only when it differs from the stored BB_WON by at least 0.001.
				final var value = (float) lineEv.getValue() / bb;
				if (bbWon != null && Math.abs(value - bbWon) >= 0.001f) {
					rows.add(new Object[]{handId, hand.getHandNum(), lineEv.getKey(), value});
				}
			}
		}

		@Override
		void flush(Connection conn) throws Exception {
			if (rows.isEmpty()) {
				return;
			}
			final var replace = conn.prepareStatement(EvCatchUp.lowPriority(
					"REPLACE INTO hand_line_ev (HAND_ID_LE, HAND_NUM_LE, SEAT_LE, BB_WON_LINE_EV) VALUES (?,?,?,?)"));
			try {
				for (final var row : rows) {
					replace.setLong(1, (long) row[0]);
					replace.setLong(2, (long) row[1]);
					replace.setInt(3, (int) row[2]);
					replace.setFloat(4, (float) row[3]);
					replace.addBatch();
				}
				replace.executeBatch();
			} finally {
				DbUtils.closeQuietly(replace);
			}
			rows.clear();
		}

	}

	/**
	 * Replay of PartyGaming tournament hands where an uncalled bet was counted twice
	 * in the collected amount.
	 */
	static final class UncalledTwiceReplay extends HandReplayPass.Consumer {
		private static final String[] TABLES = {"hands_summaries_v2_h1", "hands_summaries_v2_o1"};
		private static final String SEP = ":_/#";
		/**
		 * Prefix of an uncalled-bet action line. wants() searches for it after a newline, so a
		 * match on the first line of the log is never seen.
		 */
		private static final String UNCALLED = "A:_/#" + StatisticVariables.HandEventType.UNCALLED_BET.getId() + ":_/#";
		private final Map<Long, List<long[]>> rows = new HashMap<>();
		private final Map<Long, PokerVariables.GameVariant> variants = new HashMap<>();
		private final Map<Long, String> logs = new HashMap<>();
		private final List<Object[]> newLogs = new ArrayList<>();
		private final List<Object[]> updates = new ArrayList<>();
		private final List<Long> lineEvHands = new ArrayList<>();
		private final List<Object[]> lineEvs = new ArrayList<>();
		private final Set<Long> tournaments = new HashSet<>();
		private PokerGame game;

		UncalledTwiceReplay() {
			super("v2-1609 bet nobody called counted twice", "checkUncalledTwiceV2_1609",
					"checkUncalledTwiceV2_1609_cursor");
		}

		@Override
		int coveredSince() {
			return 1;
		}

		/**
		 * Mark the replay as done up to the newest hand when no PartyGaming hand is
		 * stored.
		 *
		 * @param conn
		 * @param host
		 * @throws Exception
		 */
		static void skipWithoutPartyGaming(Connection conn, HandReplayPass.Host host) throws Exception {
			// The marker means the pass was already completed or skipped.
			if (host.hasMarker("checkUncalledTwiceV2_1609")) {
				return;
			}
			long maxHandId = 0L;
			PreparedStatement select = conn.prepareStatement("SELECT MAX(HAND_ID) FROM TOURNAMENTS_LOGS_V2");
			ResultSet res = null;
			try {
				res = select.executeQuery();
				if (res.next()) {
					// MAX over an empty table is NULL, which getLong reads as 0.
					maxHandId = res.getLong(1);
				}
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(select);
			}
			// If either table holds any PartyGaming row, the replay has to run, so no marker is
			// set.
			for (String table : TABLES) {
				select = conn.prepareStatement("SELECT HAND_ID FROM " + table + " WHERE SITE_ID = "
						+ RoomVariables.RoomType.PARTYGAMING.getId() + " LIMIT 1");
				try {
					res = select.executeQuery();
					if (!res.next()) {
						continue;
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
				return;
			}
			// With no PartyGaming hand stored, the cursor is set to the newest log and the pass is
			// marked done without replaying.
			DataUpdater.writeUpdateValue(conn, "checkUncalledTwiceV2_1609_cursor", "" + maxHandId);
			host.addMarker("checkUncalledTwiceV2_1609");
			host.log("HAND REPLAY : v2-1609 bet nobody called counted twice, no PartyGaming tournament hand: done up to HAND_ID "
					+ maxHandId);
		}

		@Override
		boolean pending(long maxHandId) {
			// Work is pending until the pass has completed once and its cursor has reached the
			// newest hand.
			return !completed || maxHandId > cursor;
		}

		@Override
		void open(Connection conn, long after, long until) throws Exception {
			rows.clear();
			variants.clear();
			logs.clear();
			newLogs.clear();
			updates.clear();
			lineEvHands.clear();
			lineEvs.clear();
			tournaments.clear();
			game = new PokerGame("update");
			// Buffers are reset even for a range already covered. rows stays empty, so wants()
			// rejects every hand.
			if (until <= cursor) {
				return;
			}
			for (int t = 0; t < TABLES.length; t++) {
				// The fifth column is 1 when the player saw the flop: either a postflop context
				// was stored, or the player reached showdown with a first board card.
				PreparedStatement select = conn.prepareStatement("SELECT HAND_ID, PLAYER_ID, SEAT, SHOWDOWN, CONTEXT_POSTFLOP <> -1 OR (SHOWDOWN = 1 AND BOARD1 <> 0), TOURNAMENT_ID, BB_WON, RESULT, VARIANT, BB_WON_EV FROM "
						+ TABLES[t] + " WHERE HAND_ID > ? AND HAND_ID <= ? AND SITE_ID = "
						+ RoomVariables.RoomType.PARTYGAMING.getId());
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						long handId = res.getLong(1);
						List<long[]> hand = rows.get(handId);
						if (hand == null) {
							hand = new ArrayList<>();
							rows.put(handId, hand);
						}
						// table, player, seat, showdown, saw flop, tournament, bb won bits,
						// result, bb won ev bits
						hand.add(new long[]{t, res.getLong(2), res.getInt(3), res.getInt(4),
								res.getBoolean(5) ? 1L : 0L, res.getLong(6), Float.floatToIntBits(res.getFloat(7)),
								res.getInt(8), Float.floatToIntBits(res.getFloat(10))});
						// One variant is kept per hand. When several rows of the same hand are
						// read, the last one read wins.
						variants.put(handId, PokerVariables.GameVariant.get(res.getInt(9)));
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
		}

		@Override
		boolean wants(long handId, String log) {
			List<long[]> hand = rows.get(handId);
			// Only hands with stored PartyGaming rows above the cursor qualify. The log is kept so
			// accept() can parse and rewrite it.
			if (handId > cursor && hand != null && log != null && log.contains("\n" + UNCALLED)) {
				int atShowdown = 0;
				for (long[] row : hand) {
					atShowdown += row[3] == 1L ? 1 : 0;
				}
				// A hand needs at least two stored showdown rows. With fewer, no pot was contested
				// at showdown and the hand is skipped.
				if (atShowdown < 2) {
					return false;
				}
				logs.put(handId, log);
				return true;
			}
			return false;
		}

		@Override
		void accept(PokerHand passHand, long handId) throws Exception {
			String log = logs.get(handId);
			String[] lines = log.split("\n");
			int seat = 0;
			float bet = 0.0F;
			// If several uncalled-bet lines exist, the last one sets the seat and amount. Field 2
			// is the seat and field 3 is the amount.
			for (String line : lines) {
				if (line.startsWith(UNCALLED)) {
					String[] e = line.split(":_/#");
					seat = Integer.parseInt(e[2]);
					bet = Float.parseFloat(e[3]);
				}
			}
			// The negated test also rejects a NaN amount.
			if (seat > 0 && !(bet <= 0.0F)) {
				PokerHand old = new PokerHand(lines, game, false);
				// chips created by the hand : equals the uncalled bet when it was counted twice
				float total = old.getRake();
				float stack = 0.0F;
				for (PokerPlayer p : old.getPlayers()) {
					if (p != null) {
						total += p.getChips() - old.getPlayerStartingChips(p);
						stack = Math.max(stack, old.getPlayerStartingChips(p));
					}
				}
				// The tolerance grows with the largest stack because of float precision. A
				// 1,000,000 stack has an ulp of 0.0625, which gives a tolerance of 0.25; small
				// stacks keep 0.01.
				float tolerance = Math.max(0.01F, 4.0F * Math.ulp(stack));
				if (old.getSeatsAtShowdown().size() >= 2 && !(Math.abs(total - bet) > tolerance)) {
					String collectKey = "A:_/#" + StatisticVariables.HandEventType.COLLECT.getId() + ":_/#" + seat
							+ ":_/#";
					String wonKey = "A:_/#" + StatisticVariables.HandEventType.WON_HAND.getId() + ":_/#" + seat + ":_/#";
					float collected = 0.0F;
					for (String line : lines) {
						if (line.startsWith(collectKey)) {
							collected += Float.parseFloat(line.split(":_/#")[3]);
						}
					}
					// The extra chips can only be taken from this seat's collect lines. If those
					// hold less than the bet, the hand is left as it is.
					if (collected < bet - tolerance) {
						return;
					}
					// Example: collected 500 with a bet of 200 leaves 300. The first collect line
					// is rewritten to 300 and any later collect lines are dropped.
					float left = collected - Math.min(collected, bet);
					boolean nothingLeft = left <= tolerance;
					StringBuilder newLog = new StringBuilder();
					boolean collectWritten = false;
					for (String line : lines) {
						if (line.startsWith(collectKey)) {
							// With nothing left, every collect line of the seat is dropped, along
							// with its won-hand line and its place in the winners list.
							if (nothingLeft || collectWritten) {
								continue;
							}
							// A limit of -1 keeps trailing empty fields, so join() rebuilds the
							// line with the same number of separators.
							String[] e = line.split(":_/#", -1);
							e[3] = "" + left;
							line = join(e);
							collectWritten = true;
						} else {
							if (nothingLeft && line.startsWith(wonKey)) {
								continue;
							}
							if (nothingLeft && line.startsWith("W:_/#")) {
								// drop the seat from the winners list
								String[] e = line.split(":_/#", -1);
								StringBuilder winners = new StringBuilder();
								for (String winner : e[1].split("-")) {
									if (!winner.isEmpty() && !winner.equals("" + seat)) {
										winners.append(winners.length() > 0 ? "-" : "").append(winner);
									}
								}
								e[1] = winners.toString();
								line = join(e);
							}
						}
						newLog.append(line).append('\n');
					}
					// Matches the original log's trailing newline, since every rebuilt line was
					// given one.
					if (!log.endsWith("\n")) {
						newLog.setLength(newLog.length() - 1);
					}
					PokerHand hand = new PokerHand(newLog.toString().split("\n"), game, false);
					hand.setGameVariant(variants.get(handId));
					float newTotal = hand.getRake();
					for (PokerPlayer p : hand.getPlayers()) {
						if (p != null) {
							newTotal += p.getChips() - hand.getPlayerStartingChips(p);
						}
					}
					PokerPlayer owner = hand.getPlayer(seat);
					PokerPlayer was = old.getPlayer(seat);
					// The rewritten hand must balance to zero and still hold the seat. Otherwise
					// nothing is recorded for it.
					if (!(Math.abs(newTotal) > tolerance) && owner != null && was != null) {
						float bb = hand.getBigBlindForStat();
						float net = owner.getChips() - hand.getPlayerStartingChips(owner);
						float bbWon = net / bb;
						float oldBbWon = (was.getChips() - old.getPlayerStartingChips(was)) / old.getBigBlindForStat();
						float bbWonEv = SelnolinUtils.get2Float(net) / bb;
						List<Object[]> handUpdates = new ArrayList<>();
						Set<Long> handTournaments = new HashSet<>();
						Map<Integer, Float> showdownBbWons = new HashMap<>();
						int atFlop = 0;
						int atShowdown = 0;
						for (long[] row : rows.get(handId)) {
							float rowBbWon = Float.intBitsToFloat((int) row[6]);
							atFlop += (int) row[4];
							if (row[3] == 1L) {
								atShowdown++;
								// For the corrected seat, the new bb won replaces the stored
								// value. This feeds the line-EV comparison below.
								showdownBbWons.put((int) row[2], row[2] == seat ? bbWon : rowBbWon);
							}
							if (row[2] != seat) {
								continue;
							}
							// stored value matches neither the old nor the new result : leave the hand
							if (Math.abs(rowBbWon - oldBbWon) >= 0.01F && Math.abs(rowBbWon - bbWon) >= 0.01F) {
								return;
							}
							float rowEv = Float.intBitsToFloat((int) row[8]);
							// A stored EV that differs from both the old result and the new EV is
							// kept, because it did not come from this result. Otherwise it takes
							// the new EV.
							float ev = !(Math.abs(rowEv - oldBbWon) < 0.01F) && !(Math.abs(rowEv - bbWonEv) < 0.01F)
									? rowEv : bbWonEv;
							int result = (int) row[7];
							// Losing all collected chips turns a showdown win into the matching
							// showdown loss on the same street.
							if (nothingLeft) {
								result = lostShowdown(result);
							}
							handUpdates.add(new Object[]{Integer.valueOf((int) row[0]), Long.valueOf(handId),
									Long.valueOf(row[1]), Float.valueOf(bbWon), Float.valueOf(ev),
									Integer.valueOf(result)});
							handTournaments.add(row[5]);
						}
						if (handUpdates.isEmpty()) {
							return;
						}
						List<Object[]> handLineEvs = null;
						// Line EVs are only rebuilt when exactly two players saw the flop and
						// reached showdown. Seats within 0.001 bb of their bb won get no line-EV
						// row.
						if (atFlop == 2 && atShowdown == 2) {
							handLineEvs = new ArrayList<>();
							for (Map.Entry<Integer, Float> lineEv : hand.getLineEvs(2).entrySet()) {
								Float rowBbWon = showdownBbWons.get(lineEv.getKey());
								float value = lineEv.getValue().floatValue() / bb;
								if (rowBbWon != null && Math.abs(value - rowBbWon.floatValue()) >= 0.001F) {
									handLineEvs.add(new Object[]{Long.valueOf(handId), Long.valueOf(hand.getHandNum()),
											lineEv.getKey(), Float.valueOf(value)});
								}
							}
						}
						// The shared buffers are only filled after every check has passed, so each
						// hand is written completely or not at all.
						newLogs.add(new Object[]{Long.valueOf(handId), newLog.toString()});
						updates.addAll(handUpdates);
						tournaments.addAll(handTournaments);
						if (handLineEvs != null) {
							lineEvHands.add(Long.valueOf(handId));
							lineEvs.addAll(handLineEvs);
						}
					}
				}
			}
		}

		private static String join(String[] elements) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < elements.length; i++) {
				line.append(i > 0 ? ":_/#" : "").append(elements[i]);
			}
			return line.toString();
		}

		private static int lostShowdown(int result) {
			if (result == StatisticVariables.HandFinalResult.PREFLOP_WIN_SHOWDOWN.getId()) {
				return StatisticVariables.HandFinalResult.PREFLOP_LOOSE_SHOWDOWN.getId();
			}
			if (result == StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN.getId()) {
				return StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN.getId();
			}
			if (result == StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN.getId()) {
				return StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN.getId();
			}
			if (result == StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN.getId()) {
				return StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN.getId();
			}
			return result;
		}

		@Override
		void flush(Connection conn) throws Exception {
			for (int t = 0; t < TABLES.length; t++) {
				PreparedStatement update = null;
				try {
					for (Object[] values : updates) {
						// values[0] is the index into TABLES. A statement is only prepared for
						// tables that have updates.
						if (((Integer) values[0]).intValue() != t) {
							continue;
						}
						if (update == null) {
							update = conn.prepareStatement("UPDATE " + TABLES[t]
									+ " SET BB_WON = ?, BB_WON_EV = ?, RESULT = ? WHERE HAND_ID = ? AND PLAYER_ID = ?");
						}
						update.setFloat(1, (Float) values[3]);
						update.setFloat(2, (Float) values[4]);
						update.setInt(3, (Integer) values[5]);
						update.setLong(4, (Long) values[1]);
						update.setLong(5, (Long) values[2]);
						update.addBatch();
					}
					if (update != null) {
						update.executeBatch();
					}
				} finally {
					DbUtils.closeQuietly(update);
				}
			}
			// All line-EV rows of a listed hand are deleted first. A hand whose recomputed list is
			// empty ends up with no rows.
			if (!lineEvHands.isEmpty()) {
				PreparedStatement delete = conn.prepareStatement("DELETE FROM hand_line_ev WHERE HAND_ID_LE = ?");
				try {
					for (Long handId : lineEvHands) {
						delete.setLong(1, handId);
						delete.addBatch();
					}
					delete.executeBatch();
				} finally {
					DbUtils.closeQuietly(delete);
				}
				if (!lineEvs.isEmpty()) {
					PreparedStatement replace = conn.prepareStatement("REPLACE INTO hand_line_ev (HAND_ID_LE, HAND_NUM_LE, SEAT_LE, BB_WON_LINE_EV) VALUES (?,?,?,?)");
					try {
						for (Object[] row : lineEvs) {
							replace.setLong(1, (Long) row[0]);
							replace.setLong(2, (Long) row[1]);
							replace.setInt(3, (Integer) row[2]);
							replace.setFloat(4, (Float) row[3]);
							replace.addBatch();
						}
						replace.executeBatch();
					} finally {
						DbUtils.closeQuietly(replace);
					}
				}
			}
			// Runs after the summary updates, on every tournament touched in this chunk, even when
			// that set is empty.
			ChipsNet.update(conn, tournaments);
			if (!newLogs.isEmpty()) {
				PreparedStatement update = conn.prepareStatement("UPDATE TOURNAMENTS_LOGS_V2 SET LOGS = ? WHERE HAND_ID = ?");
				try {
					for (Object[] newLog : newLogs) {
						update.setString(1, (String) newLog[1]);
						update.setLong(2, (Long) newLog[0]);
						update.addBatch();
					}
					update.executeBatch();
				} finally {
					DbUtils.closeQuietly(update);
				}
			}
			// Buffers are cleared after writing, so a failed flush leaves them for the caller.
			// rows, variants and logs are only reset in open().
			newLogs.clear();
			updates.clear();
			lineEvHands.clear();
			lineEvs.clear();
			tournaments.clear();
		}
	}

	/**
	 * Replay setting the versus position of blinds facing a button-only limp.
	 */
	static final class ButtonLimpReplay extends HandReplayPass.Consumer {
		private static final String[] TABLES = {"hands_summaries_v2_h1", "hands_summaries_v2_h2",
				"hands_summaries_v2_o1", "hands_summaries_v2_o2"};
		private final Map<Long, List<long[]>> rows = new HashMap<>();
		private final List<long[]> limped = new ArrayList<>();

		ButtonLimpReplay() {
			super("v2-1355 button limps", "checkButtonLimpV2_1355", "checkButtonLimpV2_1355_cursor");
		}

		@Override
		int coveredSince() {
			return 1;
		}

		@Override
		boolean pending(long maxHandId) {
			return !completed || maxHandId > cursor;
		}

		@Override
		void open(Connection conn, long after, long until) throws Exception {
			rows.clear();
			limped.clear();
			if (until <= cursor) {
				return;
			}
			// Preselects blind rows whose first preflop action is one of these statistics. Only
			// those seats can have faced a limp.
			String actions = StatisticVariables.Statistic.RaiseAtLimp + "," + StatisticVariables.Statistic.OverLimp
					+ "," + StatisticVariables.Statistic.FoldAtLimp + "," + StatisticVariables.Statistic.PreflopCheck;
			String blinds = PokerVariables.Position.SMALL_BLIND.getId() + ","
					+ PokerVariables.Position.BIG_BLIND.getId();
			for (int t = 0; t < TABLES.length; t++) {
				PreparedStatement select = conn.prepareStatement("SELECT HAND_ID, PLAYER_ID, SEAT FROM " + TABLES[t]
						+ " WHERE HAND_ID > ? AND HAND_ID <= ? AND POSITION IN (" + blinds
						+ ") AND ACTION_PREFLOP_1 IN (" + actions + ")");
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						long handId = res.getLong(1);
						List<long[]> hand = rows.get(handId);
						if (hand == null) {
							hand = new ArrayList<>();
							rows.put(handId, hand);
						}
						hand.add(new long[]{t, res.getLong(2), res.getInt(3)});
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
		}

		@Override
		boolean wants(long handId, String log) {
			return handId > cursor && rows.containsKey(handId);
		}

		@Override
		void accept(PokerHand hand, long handId) throws Exception {
			Set<Integer> facing = getButtonLimpFacing(hand);
			if (facing.isEmpty()) {
				return;
			}
			for (long[] row : rows.get(handId)) {
				if (facing.contains((int) row[2])) {
					// Keeps the table index, player and hand for flush().
					limped.add(new long[]{row[0], row[1], handId});
				}
			}
		}

		/**
		 * Seats whose first preflop action faced a limp from the button only.
		 *
		 * @param hand
		 *            the hand
		 * @return the seats
		 */
		static Set<Integer> getButtonLimpFacing(PokerHand hand) {
			Set<Integer> facing = new HashSet<>();
			for (PokerStep step : hand.getSteps()) {
				if (step.getStep() != PokerVariables.Step.PREFLOP) {
					continue;
				}
				// Players are tracked by pseudo so that only their first voluntary preflop action
				// is tested against the button-only limp.
				Set<String> acted = new HashSet<>();
				for (PokerAction action : step.getActions()) {
					PokerPlayer player = action.getPlayer();
					StatisticVariables.HandEventType type = action.getEventType();
					if (player != null && (type == StatisticVariables.HandEventType.FOLD
							|| type == StatisticVariables.HandEventType.CALL
							|| type == StatisticVariables.HandEventType.CHECK
							|| type == StatisticVariables.HandEventType.RAISE
							|| type == StatisticVariables.HandEventType.BET) && acted.add(player.getPseudo())
							&& step.isButtonOnlyLimp(action)) {
						facing.add(player.getSeat());
					}
				}
			}
			return facing;
		}

		@Override
		void flush(Connection conn) throws Exception {
			if (limped.isEmpty()) {
				return;
			}
			for (int t = 0; t < TABLES.length; t++) {
				// Every row collected for the table gets the vsBTNLimp versus position. Tables
				// with no rows skip the batch.
				PreparedStatement update = conn.prepareStatement("UPDATE " + TABLES[t] + " SET VS_POS = "
						+ StatisticVariables.VsPosition.vsBTNLimp.getId() + " WHERE HAND_ID = ? AND PLAYER_ID = ?");
				try {
					int nb = 0;
					for (long[] row : limped) {
						if (row[0] == t) {
							update.setLong(1, row[2]);
							update.setLong(2, row[1]);
							update.addBatch();
							nb++;
						}
					}
					if (nb > 0) {
						update.executeBatch();
					}
				} finally {
					DbUtils.closeQuietly(update);
				}
			}
			limped.clear();
		}
	}

	static final class FiveBetReplay extends HandReplayPass.Consumer {

		private static final String[] TABLES = {"h1", "h2", "o1", "o2"};

		private final PokerGame game = new PokerGame("update");

		private final Map<Long, List<long[]>> rows = new HashMap<>();
		private final Map<Long, String> logs = new HashMap<>();
		private final List<long[]> written = new ArrayList<>();

		FiveBetReplay() {
			super("v2-1625 five bet", "checkFiveBetV2_1625", "checkFiveBetV2_1625_cursor");
		}

		@Override int coveredSince() { return 2; }

		@Override boolean pending(long maxHandId) { return !completed || (maxHandId > cursor); }

		@Override void open(Connection conn, long after, long until) throws Exception {
			rows.clear();
			logs.clear();
			written.clear();
			// A window lying wholly below the cursor loads nothing, so wants rejects every hand in
			// it.
			if (until <= cursor) {
				return;
			}
			for (int t = 0; t < TABLES.length; t++) {
				PreparedStatement select = conn.prepareStatement(
						"SELECT HAND_ID, HAND_NUM, PLAYER_ID, SEAT" +
						" FROM hands_summaries_v2_" + TABLES[t] +
						" WHERE HAND_ID > ? AND HAND_ID <= ? AND " + StatisticUtils.getFourBettorWhere(""));
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						long handId = res.getLong(1);
						List<long[]> hand = rows.get(handId);
						if (hand == null) {
							hand = new ArrayList<>();
							rows.put(handId, hand);
						}
						hand.add(new long[] {res.getLong(2), res.getLong(3), res.getInt(4)});
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
		}

		@Override boolean wants(long handId, String log) {
			if ((handId > cursor) && rows.containsKey(handId) && (log != null)) {
				// The log is kept because accept parses it again.
				logs.put(handId, log);
				return true;
			}
			return false;
		}

		@Override void accept(PokerHand passHand, long handId) throws Exception {
			// The hand is parsed again from the saved log with this pass's own game instead of the
			// one handed in. makeStats fills in the five-bet answers that are read below.
			PokerHand hand = new PokerHand(logs.get(handId).split("\n"), game, false);
			SelnolinApplication.getGameService().makeStats(hand, true);
			for (long[] row : rows.get(handId)) {
				PokerPlayer player = hand.getPlayer((int) row[2]);
				// An answer of 0 means the player faced no five-bet. An answer of 2 is stored as
				// folded, and any other answer as not folded.
				if ((player != null) && (player.getFiveBetAnswer() != 0)) {
					written.add(new long[] {handId, row[0], row[1], (player.getFiveBetAnswer() == 2 ? 1 : 0)});
				}
			}
		}

		@Override void flush(Connection conn) throws Exception {
			if (written.isEmpty()) {
				return;
			}
			PreparedStatement pstmt = conn.prepareStatement(
					"REPLACE INTO hand_five_bet (HAND_ID_FB, HAND_NUM_FB, PLAYER_ID_FB, FOLDED_FB)" +
					" VALUES (?,?,?,?)");
			try {
				for (long[] row : written) {
					pstmt.setLong(1, row[0]);
					pstmt.setLong(2, row[1]);
					pstmt.setInt(3, (int) row[2]);
					pstmt.setBoolean(4, row[3] == 1);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			} finally {
				DbUtils.closeQuietly(pstmt);
			}
			written.clear();
		}

		@Override void close() {
			rows.clear();
			logs.clear();
			written.clear();
		}
	}

	static final class CouldRaiseReplay extends HandReplayPass.Consumer {

		private static final String[] TABLES = {"h1", "h2", "o1", "o2"};

		private final Map<Long, List<long[]>> rows = new HashMap<>();
		private final List<long[]> written = new ArrayList<>();
		private final List<Long> replaced = new ArrayList<>();
		private static final int SEATS = 64;

		CouldRaiseReplay() {
			super("v2-1410 could raise", "checkCouldRaiseV2_1410", "checkCouldRaiseV2_1410_cursor");
		}

		@Override int coveredSince() { return 1; }

		@Override boolean pending(long maxHandId) { return !completed || (maxHandId > cursor); }

		@Override void open(Connection conn, long after, long until) throws Exception {
			rows.clear();
			written.clear();
			replaced.clear();
			if (until <= cursor) {
				return;
			}
			for (int t = 0; t < TABLES.length; t++) {
				PreparedStatement select = conn.prepareStatement(
						"SELECT HAND_ID, HAND_NUM, PLAYER_ID, SEAT" +
						" FROM hands_summaries_v2_" + TABLES[t] +
						" WHERE HAND_ID > ? AND HAND_ID <= ?");
				ResultSet res = null;
				try {
					select.setLong(1, after);
					select.setLong(2, until);
					res = select.executeQuery();
					while (res.next()) {
						long handId = res.getLong(1);
						List<long[]> hand = rows.get(handId);
						if (hand == null) {
							hand = new ArrayList<>();
							rows.put(handId, hand);
						}
						hand.add(new long[] {res.getLong(2), res.getLong(3), res.getInt(4)});
					}
				} finally {
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(select);
				}
			}
		}

		@Override boolean wants(long handId, String log) {
			// The cheap log scan drops hands where every first and second action surely had the
			// option to raise, so only the rest get a full replay.
			return (handId > cursor) && rows.containsKey(handId) && mayNotRaise(log);
		}

		// quick scan of the raw log: true when a player's first or second action on a street
		// may have been made without the option to raise (stack too short, or no other player
		// left with chips); missing or unparsable logs count as true
		static boolean mayNotRaise(String log) {
			if (log == null) {
				return true;
			}
			try {
				float[] left = new float[SEATS];
				boolean[] seated = new boolean[SEATS];
				float[] street = new float[SEATS];
				boolean[] folded = new boolean[SEATS];
				int[] acted = new int[SEATS];
				int step = PokerVariables.Step.INIT.getId();
				int end;
				// Each log line is scanned in place without splitting the log, and the last line
				// may have no trailing newline.
				for (int pos = 0; pos < log.length(); pos = end + 1) {
					end = log.indexOf('\n', pos);
					if (end < 0) {
						end = log.length();
					}
					char key = pos < end ? log.charAt(pos) : ' ';
					if (key == 'J') {
						int seat = Integer.parseInt(logField(log, pos, end, 1));
						left[seat] = Float.parseFloat(logField(log, pos, end, 3));
						seated[seat] = true;
					} else if (key == 'S') {
						step = Integer.parseInt(logField(log, pos, end, 1));
						Arrays.fill(acted, 0);
						// Street totals carry over from the blinds into preflop, so they are reset
						// only when the flop, turn or river starts. Antes lower the stack but
						// never count toward the street total.
						if ((step == PokerVariables.Step.FLOP.getId()) || (step == PokerVariables.Step.TURN.getId())
								|| (step == PokerVariables.Step.RIVER.getId())) {
							Arrays.fill(street, 0.0f);
						}
					} else if (key == 'A') {
						int seat = Integer.parseInt(logField(log, pos, end, 2));
						if (seated[seat]) {
							int type = Integer.parseInt(logField(log, pos, end, 1));
							if (step == PokerVariables.Step.INIT.getId()) {
								if ((type == HandEventType.POSTS_ANTE.getId())
										|| (type == HandEventType.POSTS_SB.getId())
										|| (type == HandEventType.POSTS_BB.getId())
										|| (type == HandEventType.POSTS_DEAD_BB.getId())) {
									float amount = Float.parseFloat(logField(log, pos, end, 3));
									left[seat] -= amount;
									if (type != HandEventType.POSTS_ANTE.getId()) {
										street[seat] += amount;
									}
								}
							} else if ((step == PokerVariables.Step.PREFLOP.getId())
									|| (step == PokerVariables.Step.FLOP.getId())
									|| (step == PokerVariables.Step.TURN.getId())
									|| (step == PokerVariables.Step.RIVER.getId())) {
								// Only fold, call, check, raise and bet count toward the first two
								// actions, because acted is incremented only after the type test
								// passes. A raise or bet still uses up one of those two slots but
								// is never tested, since it proves a raise was possible.
								if (((type == HandEventType.FOLD.getId())
										|| (type == HandEventType.CALL.getId())
										|| (type == HandEventType.CHECK.getId())
										|| (type == HandEventType.RAISE.getId())
										|| (type == HandEventType.BET.getId())) && (acted[seat]++ < 2)
										&& (type != HandEventType.RAISE.getId())
										&& (type != HandEventType.BET.getId())) {
									float max = 0.0f;
									for (int s = 0; s < SEATS; s++) {
										max = Math.max(max, street[s]);
									}
									// The player could not raise when the chips left cover no more
									// than the amount to call. For example, a highest street total
									// of 2.0, an own total of 0.5 and a stack of 1.5 give 1.5 <=
									// 1.5 + 0.001, so this returns true. The 0.001 absorbs float
									// rounding of the amounts.
									if (left[seat] <= max - street[seat] + 0.001f) {
										return true;
									}
									// Even with chips enough to raise, a raise is not possible
									// when no other seated, unfolded player has chips left.
									boolean other = false;
									for (int s = 0; s < SEATS; s++) {
										other |= (s != seat) && seated[s] && !folded[s] && (left[s] > 0.001f);
									}
									if (!other) {
										return true;
									}
								}
								if (type == HandEventType.FOLD.getId()) {
									folded[seat] = true;
								} else if ((type != HandEventType.CALL.getId())
										&& (type != HandEventType.BET.getId())
										&& (type != HandEventType.RAISE.getId())) {
									if (type == HandEventType.UNCALLED_BET.getId()) {
										float amount = Float.parseFloat(logField(log, pos, end, 3));
										left[seat] += amount;
										street[seat] -= amount;
									}
								} else {
									float amount = Float.parseFloat(logField(log, pos, end, 3));
									left[seat] -= amount;
									street[seat] += amount;
								}
							}
						}
					}
				}
				return false;
			} catch (Exception e) {
				// Any parse failure, or a seat number outside 0 to 63, ends here and lets the hand
				// through to a full replay.
				return true;
			}
		}

		@Override void accept(PokerHand hand, long handId) throws Exception {
			Map<Integer, boolean[]> flags = getCouldRaise(hand);
			List<long[]> handRows = new ArrayList<>();
			Set<Long> players = new HashSet<>();
			for (long[] row : rows.get(handId)) {
				boolean[] f = flags.get((int) row[2]);
				// A player listed in several summary tables for the same hand is written once,
				// from the first row whose seat has flags.
				if ((f != null) && players.add(row[1])) {
					boolean all = true;
					// The row holds hand id, hand number and player id, then PF1, PF2, F1, F2, T1,
					// T2, R1, R2 as 0 or 1.
					long[] w = new long[11];
					w[0] = handId;
					w[1] = row[0];
					w[2] = row[1];
					for (int i = 0; i < 8; i++) {
						w[3 + i] = f[i] ? 1 : 0;
						all &= f[i];
					}
					// rows where every flag is set are not stored
					if (!all) {
						handRows.add(w);
					}
				}
			}
			replaced.add(handId);// erase even the hands that no longer qualify
			written.addAll(handRows);
		}

		static Map<Integer, boolean[]> getCouldRaise(PokerHand hand) {
			Map<Integer, boolean[]> flags = new HashMap<>();
			for (PokerPlayer player : hand.getPlayers()) {
				if (player != null) {
					// Flags start true, so a street where the player never acts counts as could
					// raise.
					flags.put(player.getSeat(), new boolean[] {true, true, true, true, true, true, true, true});
				}
			}
			for (PokerStep step : hand.getSteps()) {
				int street = (step.getStep() == PokerVariables.Step.PREFLOP ? 0
							: (step.getStep() == PokerVariables.Step.FLOP ? 1
							: (step.getStep() == PokerVariables.Step.TURN ? 2
							: (step.getStep() == PokerVariables.Step.RIVER ? 3 : -1))));
				if (street < 0) {
					continue;
				}
				Map<Integer, Integer> acted = new HashMap<>();
				for (PokerAction action : step.getActions()) {
					PokerPlayer player = action.getPlayer();
					HandEventType type = action.getEventType();
					if ((player != null) && ((type == HandEventType.FOLD) || (type == HandEventType.CALL)
							|| (type == HandEventType.CHECK) || (type == HandEventType.RAISE) || (type == HandEventType.BET))) {
						int seat = player.getSeat();
						int n = acted.containsKey(seat) ? acted.get(seat) : 0;
						acted.put(seat, n + 1);
						// Only the first two actions per street are recorded, and only for seats
						// that hold a player.
						if ((n < 2) && flags.containsKey(seat)) {
							// The index street * 2 + n maps, for example, the second action on the
							// turn (street 2, n 1) to slot 5, which is T2.
							flags.get(seat)[street * 2 + n] = hand.couldRaise(action);
						}
					}
				}
			}
			return flags;
		}

		@Override void flush(Connection conn) throws Exception {
			if (replaced.isEmpty()) {
				return;
			}
			Statement st = conn.createStatement();
			try {
				StringBuilder sql = new StringBuilder();
				// Every replayed hand is deleted before the inserts run. Hands whose flags are all
				// true therefore end with no rows, and the new rows are never removed afterwards.
				for (long handId : replaced) {
					sql.append(sql.length() == 0 ? "DELETE FROM hand_could_raise WHERE HAND_ID_CR IN (" : ",").append(handId);
				}
				st.executeUpdate(sql.append(')').toString());
				sql.setLength(0);
				int nb = 0;
				for (long[] row : written) {
					sql.append(nb == 0
							? "INSERT INTO hand_could_raise (HAND_ID_CR, HAND_NUM_CR, PLAYER_ID_CR"
									+ ", PF1, PF2, F1, F2, T1, T2, R1, R2) VALUES "
							: ",");
					sql.append('(').append(row[0]);
					for (int i = 1; i < 11; i++) {
						sql.append(',').append(row[i]);
					}
					sql.append(')');
					// Rows go out in multi-row INSERTs of at most 500 rows each, which bounds the
					// statement size.
					if (++nb == 500) {
						st.executeUpdate(sql.toString());
						sql.setLength(0);
						nb = 0;
					}
				}
				if (nb > 0) {
					st.executeUpdate(sql.toString());
				}
			} finally {
				DbUtils.closeQuietly(st);
			}
			written.clear();
			replaced.clear();
		}

	}

	/**
	 * adds the hand_costs rows still missing for the hands of hands_summaries_v2_h2
	 */
	static final class CostsRider extends HandReplayPass.Consumer {

		private final HandReplayPass.Consumer amounts;

		private final Map<Long, long[]> missing = new HashMap<>();
		private final Set<Integer> games = new HashSet<>();

		private PreparedStatement pstmt;
		private int nb;

		CostsRider(HandReplayPass.Consumer amounts) {
			super("v2-1460 cash costs", null, null);
			this.amounts = amounts;
		}

		/**
		 * This pass never starts a replay on its own. It only picks up hands while another
		 * consumer is running one.
		 */
		@Override boolean pending(long maxHandId) { return false; }

		@Override void open(Connection conn, long after, long until) throws Exception {
			// This releases any statement left over from a previous window.
			close();
			missing.clear();
			games.clear();
			nb = 0;
			PreparedStatement select = conn.prepareStatement(
					"SELECT h.HAND_ID, h.HAND_NUM, h.TOURNAMENT_ID FROM hands_summaries_v2_h2 AS h" +
					" LEFT JOIN hand_costs AS c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM" +
					" WHERE h.HAND_ID > ? AND h.HAND_ID <= ? AND c.HAND_ID_C IS NULL");
			ResultSet res = null;
			try {
				select.setLong(1, after);
				select.setLong(2, until);
				res = select.executeQuery();
				while (res.next()) {
					// The map is keyed by hand id, so when several summary rows of one hand lack
					// costs, only the last hand number and tournament id are kept.
					missing.put(res.getLong(1), new long[] {res.getLong(2), res.getLong(3)});
				}
			} finally {
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(select);
			}
			pstmt = conn.prepareStatement("REPLACE INTO hand_costs (HAND_ID_C, SEAT_C, HAND_NUM_C, COST) VALUES (?,?,?,?)");
		}

		@Override boolean wants(long handId, String log) {
			// Hands taken by the amounts consumer are skipped here.
			return missing.containsKey(handId) && !amounts.takes(handId);
		}

		@Override void accept(PokerHand hand, long handId) throws Exception {
			long[] row = missing.get(handId);
			nb += addHandCosts(pstmt, hand, handId, row[0]);
			// The tournament id is collected so that the new costs can be summed into those games
			// once the batch has run.
			games.add((int) row[1]);
		}

		@Override void flush(Connection conn) throws Exception {
			if (nb > 0) {
				pstmt.executeBatch();
			}
			// The statement is closed before summing, so open must run again before more hands are
			// accepted.
			close();
			if (!games.isEmpty()) {
				sumHandCostsIntoGames(conn, games);
			}
		}

		@Override void close() {
			DbUtils.closeQuietly(pstmt);
			pstmt = null;
		}
	}

	/**
	 * replays the hands with a null currency to rewrite their hand_allins rows and amounts
	 */
	static final class NullCurrencyReplay extends HandReplayPass.Consumer {

		private final HandReplayPass.Consumer allins;
		private final HandReplayPass.Consumer amounts;
		private final HandReplayPass.HandWork amountsWork;

		private PreparedStatement pstmtAllins;
		private int nbAllins;

		NullCurrencyReplay(HandReplayPass.Consumer allins, HandReplayPass.Consumer amounts, HandReplayPass.HandWork amountsWork) {
			super("v2-1474 hands without currency", "checkNullCurrencyHandsV2_1474", "checkNullCurrencyHandsV2_1474_cursor");
			this.allins = allins;
			this.amounts = amounts;
			this.amountsWork = amountsWork;
		}

		/**
		 * Once completed, this pass is not reopened by new hands past the cursor, unlike the
		 * cursor-driven passes.
		 */
		@Override boolean pending(long maxHandId) { return !completed; }

		@Override void open(Connection conn, long after, long until) throws Exception {
			close();
			pstmtAllins = conn.prepareStatement("REPLACE INTO hand_allins (HAND_ID_A, HAND_NUM_A, NB_ALLIN) VALUES (?,?,?)");
			nbAllins = 0;
			amountsWork.open(conn);
		}

		@Override boolean wants(long handId, String log) {
			return (handId > cursor)
					&& (!allins.takes(handId) || !amounts.takes(handId))
					&& HandReplayPass.hasNullCurrency(log);
		}

		@Override void accept(PokerHand hand, long handId) throws Exception {
			// Each part is written only when its own consumer does not take the hand, so no row is
			// written twice.
			if (!allins.takes(handId)) {
				nbAllins += AllinsReplay.write(pstmtAllins, hand, handId);
			}
			if (!amounts.takes(handId)) {
				amountsWork.add(hand, handId);
			}
		}

		@Override void flush(Connection conn) throws Exception {
			if (nbAllins > 0) {
				pstmtAllins.executeBatch();
			}
			DbUtils.closeQuietly(pstmtAllins);
			pstmtAllins = null;
			amountsWork.flush(conn);
		}

		@Override void complete(Connection conn, HandReplayPass.Host host) throws Exception {
			host.addMarker(marker);
			// The cursor row is dropped once the marker records completion.
			host.removeMarker(cursorName);
		}

		@Override void close() {
			DbUtils.closeQuietly(pstmtAllins);
			pstmtAllins = null;
			amountsWork.close();
		}
	}

	/**
	 * Runs every startup check one after another in this fixed order; nothing here stops the
	 * sequence, so a later check runs whatever happened in an earlier one.
	 */
	private void checkNewTickets() {
		
		this.addZones();

		this.updateFinishGroups();

		this.checkPartyGamingHyperTurdoV2_220();
		this.checkWinamaxDeglingosHyperTurboV2_208();
		this.checkWinamaxReentryAndDeepstackV2_202();
	
		this.migrateSessionsWithWrongEntrees_v2_190();
		
		this.checkIGamingHyperTurboV2_266();
		
		this.checkIGamingSpecialFormatsEntreesV2_267();
		this.checkWrongLimitsV2_163();
		this.checkWinamaxKOSpecialtyV2_325();
		
		this.checkIGamingSpecialFormatsV2_155();
		this.checkIPokerSpecialtyV2_268();
		this.addNewZonesV2_480();
		this.checkReplayerButtonPositionsV2_503();
		
		this.addKOsTableV2_591();
		
		this.updateAAvsAKPercentageV2_695();
		this.updateHudT();
		this.deleteNewsHistoryTable();
		this.deleteProcessedTable();
		this.updateGameSessions();
		this.updateGameLastHandPercentages();
		this.updateHudLock();
		this.updateWinamaxBounties();
		this.updateNotesLength();
		this.checkNotesByModuleV2_813();
		
		this.checkZonesV2_67();
		this.checkInheritedZonesV2_1273();
		this.checkOmahaGroupsV2_938();
		this.addMttChipsNet();
		this.updateFinishCategories();
		
		this.createAliases();
		this.checkWinamaxMysteryKOSpecialtyV2_1286();
		this.checkWinamaxSpaceKOSpecialtyV2_1377();

		this.winamaxBonusv2_1098();
		this.checkCouldntRaisev2_1423();
		this.updateGameStartingStack();
		
		this.checkWinamaxShortTrackSpecialtyV2_1537();
		this.checkHandsLimitDetailsV2_1543();
		this.checkIPokerReentriesV2_1527();
		this.checkUnknownPlayersV2_1545();
		this.checkPowerPathTicketsV2_1506();
		this.checkWipedSummariesV2_1611();
		
		this.checkBetclicSatellitesV2_1551();
		this.checkTournamentFilterModelsV2_1552();
		this.checkGameNbPlayersFiltersV2_1461();

		
		this.checkPlayerHandCountersV2_1548();
		this.checkHandInfosV2_1501();
		
		this.checkOldFilters();
		
		this.checkVilainViewsSchemaV2_1558();
		this.checkVilainViews();
		this.checkVilainViewsV2_1550();
		this.checkVilainIdsV2_1550();
		this.checkShowdownVilainsV2_986();
		this.checkSummaryOptions();
				
		this.checkTotalRake();
		this.createInvestData();
		
	}
	
	private void updateTournamentsType() {
		
		// tournaments types updates
		if (!SelnolinApplication.getParametersService().updateExists("special_type_2.0.1.4")) {
			
			// Post-increment in the calls below shows the value before counting, so the twelve
			// updates display 1 through 12 of 12; total must match the number of UPDATE
			// statements.
			int nbManaged = 1;
			int total = 12;
			
			// Shown before the connection opens; the first update repeats the same "1 of 12".
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + total));

			Connection conn = null;
			PreparedStatement pstmt = null;
			String sql = null;
			
			try {

				conn = this.getConnection("checkSQL");

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				// Each rule is applied to both TOURNAMENTS_V2_H1 and TOURNAMENTS_V2_o1 with the
				// same condition; every update sets a constant, so running it again leaves the
				// same result.
				sql = "UPDATE TOURNAMENTS_V2_H1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.POKERSTARS + " AND NAME LIKE '%Fifty50%'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_o1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.POKERSTARS + " AND NAME LIKE '%Fifty50%'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				// 'Step %' matches only names starting with "Step" followed by a space, unlike the
				// anywhere-match used for Fifty50.
				sql = "UPDATE TOURNAMENTS_V2_H1 SET SPECIAL_TYPE=" + GameSpecialty.STEPS_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.POKERSTARS + " AND NAME LIKE 'Step %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_o1 SET SPECIAL_TYPE=" + GameSpecialty.STEPS_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.POKERSTARS + " AND NAME LIKE 'Step %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_H1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.WINAMAX + " AND NAME LIKE 'Double or Nothing%'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_o1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.WINAMAX + " AND NAME LIKE 'Double or Nothing%'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_H1 SET SPECIAL_TYPE=" + GameSpecialty.STEPS_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.WINAMAX + " AND NAME LIKE 'Révolution - %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_o1 SET SPECIAL_TYPE=" + GameSpecialty.STEPS_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.WINAMAX + " AND NAME LIKE 'Révolution - %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_H1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.PARTYGAMING + " AND NAME LIKE 'Quitte ou Double %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_o1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.PARTYGAMING + " AND NAME LIKE 'Quitte ou Double %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_H1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.IGAMING + " AND NAME LIKE 'Quitte ou Double %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();

				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "" + nbManaged++).replace("[TOTAL]", "" + total));
				
				sql = "UPDATE TOURNAMENTS_V2_o1 SET SPECIAL_TYPE=" + GameSpecialty.DON_TYPE + " WHERE SITE_ID_T=" + RoomVariables.RoomType.IGAMING + " AND NAME LIKE 'Quitte ou Double %'";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				pstmt.close();
				
				// Reached only when all twelve updates succeeded; after an exception the key stays
				// unset and the whole block runs again on the next start.
				SelnolinApplication.getParametersService().addUpdate("special_type_2.0.1.4", true);
				
			}

			catch (Exception e) {

				SelnolinUtils.error(e.getMessage(), e);

			}

			finally {

				// pstmt or conn is null when the connection could not be opened; the resulting
				// exception is swallowed with any close error.
				try { pstmt.close(); } catch (Exception e) {}
				try { conn.close(); } catch (Exception e) {}

			}
			
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

			// Recorded whenever this block runs, whether or not the updates above succeeded.
			SelnolinApplication.getParametersService().addUpdate("struct_ipoker_1.2.5", true);
			
		}
		
		
	}

	/**
	 * Fills HOLE_CARDS.NEWID with a 1-based position: the named hand groups first in the order
	 * listed, then every remaining combination.
	 */
	private void updateTableHoleCards() {

		// renumber hole cards into the NEWID column
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = null;

		try {
			
			conn = this.getConnection("addSitesCom");

			try {
				
				// add the NEWID column
				pstmt = conn.prepareStatement("ALTER TABLE HOLE_CARDS  ADD NEWID int NOT NULL DEFAULT '0'");
				// Fails when NEWID already exists; the error is logged, initCards below is
				// skipped, and renumbering still goes ahead.
				pstmt.execute();
				pstmt.close();

				// re-initialise cards
				SelnolinApplication.getGameService().initCards();
				
			}
			
			catch (Exception e) {
				
				SelnolinUtils.error(e.getMessage(), e);
				
			}
			
			Hashtable<Integer, Integer> newValues = new Hashtable<Integer, Integer>();
			
			List<Integer> allCards = new ArrayList<Integer>();
			for (int cards : cards_AA_KK) { allCards.add(cards); }
			for (int cards : cards_AK_QQ_JJ) { allCards.add(cards); }
			for (int cards : cards_AQ_AJ_AT_KQ) { allCards.add(cards); }
			for (int cards : cards_KJ_KT_QJ_QT_JT) { allCards.add(cards); }
			for (int cards : cards_TT_99_88_77) { allCards.add(cards); }
			for (int cards : cards_66_55_44_33_22) { allCards.add(cards); }
			for (int cards : cards_A9_A2_S) { allCards.add(cards); }
			for (int cards : cards_K9_K2_S) { allCards.add(cards); }
			for (int cards : cards_Q9_Q8_J9_J8_T9_T8_98_S) { allCards.add(cards); }
			for (int cards : cards_97_87_86_76_75_65_54_S) { allCards.add(cards); }
			for (int cards : cards_A9_A2_O) { allCards.add(cards); }
			for (int cards : cards_K9_K2_O) { allCards.add(cards); }
			for (int cards : cards_Q9_Q8_J9_J8_T9_T8_98_O) { allCards.add(cards); }

			// Every card2 greater than card1 within 1..13, 78 combinations; contains() skips
			// values already listed, so each keeps its first position.
			for (int card1 = 13 ; card1 >= 1 ; card1--) {
				for (int card2 = 13 ; card2 > card1 ; card2--) {
					HoleCards holes = new HoleCards(card1, card2);
					if (!allCards.contains(holes.getValue())) {
						allCards.add(holes.getValue());
					}
				}
			}
			
			// Every card1 in 26..14 against every card2 in 13..1, 169 combinations, with the same
			// duplicate skip.
			for (int card1 = 26 ; card1 >= 14 ; card1--) {
				for (int card2 = 13 ; card2 >= 1 ; card2--) {
					HoleCards holes = new HoleCards(card1, card2);
					if (!allCards.contains(holes.getValue())) {
						allCards.add(holes.getValue());
					}
				}
			}
			
			// The first value of cards_AA_KK gets 1. The key is the value of the HoleCards looked
			// up, so two entries with the same value keep the later, higher index.
			int index = 0;
			for (int cards : allCards) {
				HoleCards holes = SelnolinApplication.getGameService().getHoleCards(cards);
				newValues.put(holes.getValue(), ++index);
			}
			
			try {
				
				// write the new ids
				sql = "UPDATE HOLE_CARDS SET NEWID=? where ID=?";
				pstmt = conn.prepareStatement(sql);
				
				// Hashtable order is arbitrary, which is harmless because each row update is
				// independent of the others.
				Iterator<Integer> it = newValues.keySet().iterator();
				while (it.hasNext()) {
					int oldValue = it.next();
					int newValue = newValues.get(oldValue);
					pstmt.setInt(1, newValue);
					pstmt.setInt(2, oldValue);
					pstmt.addBatch();
				}
				// Rows whose ID is not a key keep NEWID at its default of 0.
				pstmt.executeBatch();
				
			}
			
			catch (Exception e) {
				
				SelnolinUtils.error(e.getMessage(), e);
				
			}

		}

		catch (Exception e) {

			SelnolinUtils.error(e.getMessage(), e);

		}

		finally {

			// pstmt may still be the already closed ALTER statement or null; close errors are
			// ignored.
			try { pstmt.close(); } catch (Exception e) {}
			try { conn.close(); } catch (Exception e) {}

		}

		// reinit cards after the update
		SelnolinApplication.getGameService().initCards();
		
	}

	/**
	 * <b>Replays the summary files that mention a Power Path pass</b>, once.
	 *
	 * <p>The progress is saved in a cursor row of <code>UPDATES</code>, so a skipped run resumes
	 * where it stopped at the next startup. The check is flagged done, and the cursor dropped,
	 * only when it ran to the end without being skipped.</p>
	 */
	private void checkPowerPathTicketsV2_1506() {
		if (!SelnolinApplication.getParametersService().updateExists("checkPowerPathTicketsV2_1506")) {

			// the time of the work is unknown
			SelnolinWindow.getWindow().splash.setProgressText(
					I18NManager.getMessage("splash.init.checks") + " [v2-1506]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

			// let the user skip it
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

			// whether the user skipped part of the check
			boolean skiped = false;

			// open DB connection
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("checkPowerPathTicketsV2_1506");

				// list every summary file of the processed folder
				List<File> candidates = new ArrayList<File>();
				listSummaries(SelnolinUtils.getProcessedFolder(), candidates);

				// keep the ones mentioning a Power Path pass, reading the raw text
				List<File> summaries = new ArrayList<File>();
				int nbRead = 0;
				for (File candidate : candidates) {
					// When the scan is skipped, the list is only partial. The skip flag stays set,
					// so the replay loop stops at its first check and the check is not flagged
					// done.
					if (SelnolinWindow.getWindow().splash.isSkip()) {
						skiped = true;
						break;
					}
					if (holdsPowerPathTicket(candidate)) {
						summaries.add(candidate);
					}
					// progress message every 50 files and at the end
					nbRead++;
					// The second test makes sure the last count is shown even when the total is
					// not a multiple of 50.
					if (nbRead % 50 == 0 || nbRead == candidates.size()) {
						SelnolinWindow.getWindow().splash.setTaskProgressText(
								I18NManager.getMessage("splash.init.checks.power_path.running").replace(
										"[MANAGED]", "" + nbRead).replace("[TOTAL]", "" + candidates.size()));
					}
				}

				// sort by path so the saved cursor tells which files are already replayed
				Collections.sort(summaries);

				// how much to do: summary files to replay out of the files browsed
				SelnolinUtils.error("POWER PATH v2-1506 : " + summaries.size()
						+ " summary file(s) to replay out of " + candidates.size()
						+ (skiped ? ", interrupted after " + nbRead + " read" : ""));

				// The cursor is saved every 20 files, so an interruption replays at most one batch
				// of 20 again.
				final int BY_BATCH = 20;

				// read the cursor saved by an interrupted run
				String lastReplayed = "";
				pstmt = conn.prepareStatement("SELECT VALUE FROM UPDATES WHERE NAME=?");
				pstmt.setString(1, "checkPowerPathTicketsV2_1506_cursor");
				res = pstmt.executeQuery();
				if (res.next()) {
					lastReplayed = res.getString(1);
				}
				res.close();
				pstmt.close();

				// skip the files already replayed
				int nbDone = 0;
				// Files whose absolute path sorts at or before the saved cursor count as replayed.
				// This relies on the list being sorted by path above. With no saved cursor,
				// nothing is skipped.
				while (nbDone < summaries.size()
						&& summaries.get(nbDone).getAbsolutePath().compareTo(lastReplayed) <= 0) {
					nbDone++;
				}
				if (nbDone > 0) {
					SelnolinUtils.error("POWER PATH v2-1506 : resuming after " + lastReplayed + ", "
							+ nbDone + " already replayed");
				}

				// replay the remaining files by batches
				while (nbDone < summaries.size()) {
					if (SelnolinWindow.getWindow().splash.isSkip()) {
						skiped = true;
						break;
					}

					// show progress
					SelnolinWindow.getWindow().splash.setTaskProgressText(
							I18NManager.getMessage("splash.init.reimport.importing")
									+ " : " + nbDone + "/" + summaries.size());

					// import next batch of files
					final List<File> batch = new ArrayList<File>(summaries.subList(nbDone,
							Math.min(nbDone + BY_BATCH, summaries.size())));
					SelnolinApplication.getGameService().reimportFiles(batch);
					// Waits for the loading thread so the whole batch is imported before the
					// cursor moves past it.
					SelnolinApplication.getGameService().getLoadingThread().join();
					SelnolinApplication.getGameService().stopImport();
					nbDone += batch.size();

					// save the cursor so an interrupted run resumes here
					final String cursor = batch.get(batch.size() - 1).getAbsolutePath();
					pstmt = conn.prepareStatement("UPDATE UPDATES SET VALUE=? WHERE NAME=?");
					pstmt.setString(1, cursor);
					pstmt.setString(2, "checkPowerPathTicketsV2_1506_cursor");
					// The cursor row does not exist before the first batch, so when the update
					// touches no row it is inserted instead.
					if (pstmt.executeUpdate() == 0) {
						pstmt.close();
						pstmt = conn.prepareStatement("INSERT INTO UPDATES (NAME,VALUE) VALUES (?,?)");
						pstmt.setString(1, "checkPowerPathTicketsV2_1506_cursor");
						pstmt.setString(2, cursor);
						pstmt.execute();
					}
					pstmt.close();
				}

				// flag the check done unless it was skipped, and drop the cursor
				if (!skiped) {
					// Reached only when nothing was skipped and no exception was thrown. After an
					// error, the check and its cursor stay, and it runs again at the next startup.
					SelnolinApplication.getParametersService().addUpdate("checkPowerPathTicketsV2_1506", true);
					SelnolinApplication
							.getParametersService().deleteUpdate("checkPowerPathTicketsV2_1506_cursor");
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					// Any of these may still be null if the connection or a statement failed
					// early. The resulting exception is swallowed like a close failure.
					res.close();
				} catch (Exception ignored) {
				}
				try {
					pstmt.close();
				} catch (Exception ignored) {
				}
				try {
					conn.close();
				} catch (Exception ignored) {
				}
			}

			// restore the splash
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			// The skip flag is cleared again so the next check does not start as skipped.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}
	}

	/**
	 * <b>Runs the wiped summaries check</b> through <code>WipedSummaries</code>, with the splash
	 * showing its progress and letting the user skip it.
	 */
	private void checkWipedSummariesV2_1611() {
		if (!SelnolinApplication.getParametersService().updateExists(
				"checkWipedSummariesV2_1611")) {
			SelnolinWindow.getWindow().splash.setProgressText(
					I18NManager.getMessage("splash.init.checks") + " [v2-1611]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(
					I18NManager.getMessage("splash.init.skip_use"));

			Connection conn = null;
			try {
				conn = getConnection("checkWipedSummariesV2_1611");
				// The host is polled for a skip and told of the progress. No update flag is set by
				// this method itself.
				WipedSummaries.run(conn, new WipedSummaries.Host() {
					@Override
					public boolean isSkip() {
						return SelnolinWindow.getWindow().splash.isSkip();
					}

					@Override
					public void progress(int done, int total) {
						SelnolinWindow.getWindow().splash.setTaskProgressText(
								I18NManager.getMessage("splash.init.reimport.importing")
										+ " : " + done + "/" + total);
					}
				});
			} catch (Throwable e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				// Closes the connection quietly, and also when it is null because getConnection
				// failed.
				DbUtils.closeQuietly(conn);
			}

			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}
	}

	/**
	 * <b>List every tournament summary file under the processed folder</b> (files named
	 * <code>TS*.txt</code>), skipping the trees of the mirrors (see <code>ProcessedStore</code>).
	 * Only the paths are collected, with a splash message every 500 files.
	 *
	 * @param folder the processed folder
	 * @param candidates where to put the candidate summary files
	 * @throws IOException if the tree cannot be walked
	 */
	private void listSummaries(File folder, final List<File> candidates) throws IOException {
		final int[] nbFiles = { 0 };
		// Links are followed. A directory loop is reported to visitFileFailed, which goes on with
		// the walk.
		Files.walkFileTree(folder.toPath(), EnumSet.of(FileVisitOption.FOLLOW_LINKS),
				Integer.MAX_VALUE, new SimpleFileVisitor<Path>() {
					@Override
					public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
						// A mirror tree is skipped whole, so its copies of summaries are never
						// replayed twice.
						return ProcessedStore.isMirrorRoot(dir.toFile()) ? FileVisitResult.SKIP_SUBTREE
								: FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
						String name = file.getFileName().toString();
						// A directory can reach visitFile when links are followed, so it is
						// excluded here.
						if (!attrs.isDirectory() && name.startsWith("TS") && name.endsWith(".txt")) {
							candidates.add(file.toFile());
						}
						// Every visited file is counted, not only the matching ones, so the
						// message shows how far the walk has gone.
						if (++nbFiles[0] % 500 == 0) {
							SelnolinWindow.getWindow().splash.setTaskProgressText(
									I18NManager.getMessage("splash.init.checks.power_path.listing")
											.replace("[FILES]", "" + nbFiles[0]).replace("[FOUND]",
													"" + candidates.size()));
						}
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult visitFileFailed(Path file, IOException e) {
						// An unreadable entry is ignored instead of aborting the whole walk.
						return FileVisitResult.CONTINUE;
					}
				});
	}

	/**
	 * <b>Does a summary file hold a Power Path ticket ?</b> Looks at the raw text of the file,
	 * without going through the whole parsing.
	 *
	 * @param summary the summary file
	 * @return <code>true</code> if a line of the file mentions "Pass - Power Path"
	 */
	private boolean holdsPowerPathTicket(File summary) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(summary));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.contains("Pass - Power Path")) {
					return true;
				}
			}
		} catch (Exception e) {
			// an unreadable file holds no ticket
		} finally {
			try {
				// The reader is null when the file could not be opened. The resulting exception is
				// swallowed.
				reader.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * <b>Fill the hand counters of the players</b>.
	 *
	 * <p>Adds the <code>NBHANDS_On_CASH_P/FPP_P/PLAY_P</code> columns to <code>PLAYERS</code>
	 * when missing, then for each module resets them and writes the sums of <code>NBHANDS</code>
	 * of <code>tournaments_v2_oN</code> per player, split by currency, by batches of 500.</p>
	 */
	private void checkPlayerHandCountersV2_1548() {
		if (!SelnolinApplication.getParametersService().updateExists("checkPlayerHandCountersV2_1548")) {

			// the time of the work is unknown
			SelnolinWindow.getWindow().splash.setProgressText(
					I18NManager.getMessage("splash.init.checks") + " [v2-1548]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);

			// open DB connection
			Connection conn = null;
			PreparedStatement pstmt = null;
			PreparedStatement pstmtUpdate = null;
			ResultSet res = null;
			try {
				conn = getConnection("checkPlayerHandCountersV2_1548");

				// create the columns when missing
				for (String column : new String[] { "NBHANDS_O1_CASH_P", "NBHANDS_O1_FPP_P", "NBHANDS_O1_PLAY_P",
						"NBHANDS_O2_CASH_P", "NBHANDS_O2_FPP_P", "NBHANDS_O2_PLAY_P" }) {
					try {
						// Fails when the column already exists, and the failure is ignored, so the
						// loop can be run again on the same table.
						pstmt = conn.prepareStatement("ALTER TABLE PLAYERS ADD " + column + " int NOT NULL DEFAULT 0");
						pstmt.execute();
						pstmt.close();
					} catch (Exception ignored) {
						// column yet there
					}
				}

				// number of players to handle, for the progress message
				int total = 0;
				for (int module = 1; module <= 2; module++) {
					// Players are counted once per module. A player in both modules counts twice,
					// which matches how nbPlayers grows below.
					pstmt = conn.prepareStatement("SELECT COUNT(DISTINCT PLAYER_ID_T) FROM tournaments_v2_o" + module);
					res = pstmt.executeQuery();
					if (res.next()) {
						total += res.getInt(1);
					}
					res.close();
					pstmt.close();
				}
				int nbPlayers = 0;
				SelnolinWindow.getWindow().splash.setTaskProgressText(
						I18NManager.getMessage("splash.init.checks.player_counters.running").replace("[MANAGED]", "" + nbPlayers).replace("[TOTAL]", "" + total));

				for (int module = 1; module <= 2; module++) {

					// wipe the counters of the module first
					pstmt = conn.prepareStatement("UPDATE PLAYERS SET NBHANDS_O" + module + "_CASH_P=0, NBHANDS_O" + module + "_FPP_P=0, NBHANDS_O"
							+ module + "_PLAY_P=0 WHERE NBHANDS_O" + module + "_CASH_P<>0 OR NBHANDS_O" + module + "_FPP_P<>0 OR NBHANDS_O"
							+ module + "_PLAY_P<>0");
					pstmt.executeUpdate();
					pstmt.close();

					// sums of the module, one row per distinct player
					pstmt = conn.prepareStatement("SELECT PLAYER_ID_T"
							+ ", SUM(CASE WHEN CURRENCY_T>=1 THEN NBHANDS ELSE 0 END), SUM(CASE WHEN CURRENCY_T=0 THEN NBHANDS ELSE 0 END), SUM(CASE WHEN CURRENCY_T<0 THEN NBHANDS ELSE 0 END) FROM tournaments_v2_o" + module + " GROUP BY PLAYER_ID_T");
					res = pstmt.executeQuery();

					// write the sums, one batch per 500 players
					pstmtUpdate = conn.prepareStatement("UPDATE PLAYERS SET NBHANDS_O" + module + "_CASH_P=?, NBHANDS_O" + module + "_FPP_P=?, NBHANDS_O"
							+ module + "_PLAY_P=? WHERE ID=?");
					int nbInBatch = 0;
					while (res.next()) {
						pstmtUpdate.setInt(1, res.getInt(2));
						pstmtUpdate.setInt(2, res.getInt(3));
						pstmtUpdate.setInt(3, res.getInt(4));
						// PLAYER_ID_T is the key matched against PLAYERS.ID.
						pstmtUpdate.setInt(4, res.getInt(1));
						pstmtUpdate.addBatch();
						nbPlayers++;
						// For example, 1234 players in a module are written as two batches of 500,
						// then the last 234 rows.
						if (++nbInBatch >= 500) {
							pstmtUpdate.executeBatch();
							pstmtUpdate.clearBatch();
							nbInBatch = 0;
							SelnolinWindow.getWindow().splash.setTaskProgressText(
									I18NManager.getMessage("splash.init.checks.player_counters.running").replace("[MANAGED]", "" + nbPlayers).replace("[TOTAL]", "" + total));
						}
					}
					if (nbInBatch > 0) {
						pstmtUpdate.executeBatch();
					}
					SelnolinWindow.getWindow().splash.setTaskProgressText(
							I18NManager.getMessage("splash.init.checks.player_counters.running").replace("[MANAGED]", "" + nbPlayers).replace("[TOTAL]", "" + total));
					res.close();
					pstmt.close();
					pstmtUpdate.close();
				}
				SelnolinWindow.getWindow().splash.setTaskProgressText("");

				SelnolinUtils.error("PLAYER HAND COUNTERS v2-1548 : " + nbPlayers + " counter row(s) written on PLAYERS");
				// Reached only when both modules were written without an exception. Otherwise the
				// whole check runs again next time.
				SelnolinApplication.getParametersService().addUpdate("checkPlayerHandCountersV2_1548", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					res.close();
				} catch (Exception ignored) {
				}
				try {
					pstmt.close();
				} catch (Exception ignored) {
				}
				try {
					pstmtUpdate.close();
				} catch (Exception ignored) {
				}
				try {
					conn.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * <b>Move the number of players filters to their own keys</b>.
	 *
	 * <p>In the stored filters of tabs 2, 4 and 8, the <code>nbplayers_min/max</code> keys are
	 * renamed <code>seats_min/max</code>. Filters without one of those keys are not touched.</p>
	 */
	private void checkGameNbPlayersFiltersV2_1461() {
		if (!SelnolinApplication.getParametersService().updateExists("checkGameNbPlayersFiltersV2_1461")) {

			SelnolinWindow.getWindow().splash.setProgressText(
					I18NManager.getMessage("splash.init.checks") + " [v2-1461]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

			// open DB connection
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("checkGameNbPlayersFiltersV2_1461");

				// rename the keys at line starts, a leading newline is added so the first line
				// matches too, then removed
				pstmtUpdate = conn.prepareStatement("UPDATE FILTERS SET FILTERS = "
						+ "SUBSTRING(REPLACE(REPLACE(CONCAT('\n', FILTERS), '\nnbplayers_min=', '\nseats_min='), '\nnbplayers_max=', '\nseats_max='), 2) "
						+ "WHERE TAB IN (2,4,8) AND (CONCAT('\n', FILTERS) LIKE '%\nnbplayers_min=%' OR CONCAT('\n', FILTERS) LIKE '%\nnbplayers_max=%')");
				// A newline is added before the text so a key on the first line also sits after a
				// newline. For example, "nbplayers_min=3" becomes "\nnbplayers_min=3", then
				// "\nseats_min=3". SUBSTRING from position 2 removes the added newline again. Keys
				// that do not start a line are left untouched.
				int nb = pstmtUpdate.executeUpdate();
				pstmtUpdate.close();

				SelnolinUtils.error("GAME NB PLAYERS v2-1461 : " + nb + " filter(s) moved to their own keys");
				SelnolinApplication.getParametersService().addUpdate("checkGameNbPlayersFiltersV2_1461", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdate.close();
				} catch (Exception ignored) {
				}
				try {
					conn.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * <b>Give a floor to the tournaments with an unknown number of players</b>.
	 *
	 * <p>In <code>tournaments_v2_h1</code>, a tournament without a known number of players gets,
	 * as a negative value, the greater of its finish and one more than its opponent rows. The
	 * opponent rows of <code>tournaments_v2_o1</code> without a known number are then aligned on
	 * their tournament.</p>
	 */
	private void checkUnknownPlayersV2_1545() {
		if (!SelnolinApplication.getParametersService().updateExists("checkUnknownPlayersV2_1545")) {

			SelnolinWindow.getWindow().splash.setProgressText(
					I18NManager.getMessage("splash.init.checks") + " [v2-1545]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

			// open DB connection
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("checkUnknownPlayersV2_1545");

				// the floor: the finish, or one more than the opponent rows of the tournament
				String floor = "GREATEST(h.FINISH, 1 + (SELECT COUNT(*) FROM tournaments_v2_o1 o WHERE o.ID_T=h.ID_T))";

				// give the floor to the tournaments without a known number of players
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 h"
						+ " SET h.PLAYERS = -" + floor
						+ " WHERE h.PLAYERS <= 0"
						+ " AND " + floor + " > 1");
				// For example, with FINISH 7 and 3 opponent rows, GREATEST(7, 4) gives PLAYERS =
				// -7. The negative sign marks a floor, not a known count. Tournaments whose floor
				// is 1 or less keep their value.
				int nbHero = pstmtUpdate.executeUpdate();
				pstmtUpdate.close();

				// align the opponent rows on their tournament
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 o,"
						+ " tournaments_v2_h1 h"
						+ " SET o.PLAYERS = h.PLAYERS"
						+ " WHERE h.ID_T = o.ID_T"
						+ " AND h.PLAYERS < -1"
						+ " AND o.PLAYERS <= 0");
				// Must run after the update above. Every floor written there is -2 or less, so "<
				// -1" picks those up. Opponent rows that already have a known count (above 0) are
				// kept.
				int nbOpponents = pstmtUpdate.executeUpdate();
				pstmtUpdate.close();

				SelnolinUtils.error("UNKNOWN PLAYERS v2-1545 : " + nbHero + " tournament(s) given a floor, "
						+ nbOpponents + " opponent row(s) aligned");
				SelnolinApplication.getParametersService().addUpdate("checkUnknownPlayersV2_1545", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdate.close();
				} catch (Exception ignored) {
				}
				try {
					conn.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** Matches a "Qualif &lt;amount&gt; €" ticket label, capturing the amount. */
	private static final Pattern BETCLIC_QUALIF_TICKET = Pattern.compile(
			"^Qualif\\s+(\\d+(?:[.,]\\d{1,2})?)\\s*(?:\u20ac|EUR|\\?)(?![\\d.,])", Pattern.CASE_INSENSITIVE);

  /**
   * Betclic satellites (v2-1551) : "Qualif ..." tournaments with BUYIN=0 typed
   * freezeout/reentry are retyped as satellites, and their winners get the ticket.
   * <p>
   * Tournaments with MODIFS_USER records are left alone, as are those whose
   * ticket or type cannot be recognized.
   */
  private void checkBetclicSatellitesV2_1551() {
    final String methodName = "checkBetclicSatellitesV2_1551";
    if (!SelnolinApplication.getParametersService().updateExists(methodName)) {
      SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1551]");
      SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
      final int betclic = RoomVariables.RoomType.BETCLIC.getId();
      final int freezeout = GameSpecialty.FREEZEOUT_TYPE.getId();
      final int reentry = GameSpecialty.REENTRY_TYPE.getId();
      final int satFreezeout = GameSpecialty.SAT_FREEZEOUT_TYPE.getId();
      final int satReentry = GameSpecialty.SAT_REENTRY_TYPE.getId();
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet res = null;
      try {
        conn = getConnection(methodName);
        // Tournaments modified by the user are left alone.
        final Set<Long> edited = new HashSet<Long>();
        pstmt = conn.prepareStatement("SELECT TOURNAMENT_ID FROM MODIFS_USER WHERE SID=" + betclic);
        res = pstmt.executeQuery();
        while (res.next()) {
          edited.add(res.getLong(1));
        }
        res.close();
        pstmt.close();
        // IDs of the hero accounts on Betclic.
        final StringBuilder heroIds = new StringBuilder();
        pstmt = conn.prepareStatement("SELECT DISTINCT PLAYER_ID_T FROM tournaments_v2_h1 WHERE SITE_ID_T=" + betclic);
        res = pstmt.executeQuery();
        while (res.next()) {
          heroIds.append(heroIds.length() > 0 ? "," : "").append(res.getInt(1));
        }
        res.close();
        pstmt.close();
        final StringBuilder allIds = new StringBuilder();
        // Tournaments are grouped by ticket value so each amount needs one update per table.
        // "5,50€" and "5.50 EUR" both parse to 5.5F and share a group.
        final Map<Float, StringBuilder> idsByTicket = new HashMap<Float, StringBuilder>();
        int nbSkipped = 0;
        pstmt = conn.prepareStatement("SELECT ID_T, TID, NAME, SPECIAL_TYPE FROM tournaments_v2_h1 WHERE SITE_ID_T=" + betclic + " AND NAME LIKE 'Qualif%' AND BUYIN=0");
        res = pstmt.executeQuery();
        while (res.next()) {
          final long idT = res.getLong(1);
          final String name = res.getString(3);
          final int type = res.getInt(4);
          final Matcher matcher = BETCLIC_QUALIF_TICKET.matcher(name);
          // A comma decimal is turned into a dot before parsing, so "Qualif 5,50€" gives 5.5. A
          // name the pattern does not match gives 0, which the next test skips.
          final float ticket = matcher.find() ? Float.parseFloat(matcher.group(1).replace(',', '.')) : 0F;
          // MODIFS_USER holds TIDs, so the user-edit check uses TID (column 2), not ID_T. Rows
          // already typed as satellites pass and still get their tickets.
          if (ticket <= 0F
              || edited.contains(res.getLong(2))
              || !(type == freezeout || type == reentry || type == satFreezeout || type == satReentry)) {
            SelnolinUtils.error("BETCLIC SATELLITES v2-1551 : left alone ID_T=" + idT + ", type " + type + ", '" + name + "'");
            nbSkipped++;
            continue;
          }
          allIds.append(allIds.length() > 0 ? "," : "").append(idT);
          StringBuilder ids = idsByTicket.get(ticket);
          if (ids == null) {
            ids = new StringBuilder();
            idsByTicket.put(ticket, ids);
          }
          ids.append(ids.length() > 0 ? "," : "").append(idT);
        }
        res.close();
        pstmt.close();
        int nbTypedHero = 0;
        int nbTypedOpponents = 0;
        int nbHeroTickets = 0;
        int nbOpponentTickets = 0;
        int nbOtherAccounts = 0;
        // With no matching tournament the lists are empty and "IN ()" would be invalid SQL, so no
        // update runs.
        if (allIds.length() > 0) {
          // freezeout -> sat_freezeout, reentry -> sat_reentry, only on non satellite rows.
          final String retype = " SET SPECIAL_TYPE=IF(SPECIAL_TYPE=" + reentry + "," + satReentry + "," + satFreezeout + ")"
              + " WHERE ID_T IN (" + allIds + ") AND SPECIAL_TYPE IN (" + freezeout + "," + reentry + ")";
          pstmt = conn.prepareStatement("UPDATE tournaments_v2_h1" + retype);
          nbTypedHero = pstmt.executeUpdate();
          pstmt.close();
          pstmt = conn.prepareStatement("UPDATE tournaments_v2_o1" + retype);
          nbTypedOpponents = pstmt.executeUpdate();
          pstmt.close();
          for (Map.Entry<Float, StringBuilder> entry : idsByTicket.entrySet()) {
            // Only winners without a ticket are updated, so rows that already carry a ticket keep
            // it.
            final String winners = " WHERE ID_T IN (" + entry.getValue() + ") AND FINISH=1 AND TICKET=0";
            // Hero : the ticket is also counted as the amount won.
            pstmt = conn.prepareStatement("UPDATE tournaments_v2_h1"
              + " SET AMOUNT_WON=?, TICKET=?" + winners + " AND AMOUNT_WON=0");
            pstmt.setFloat(1, entry.getKey());
            pstmt.setFloat(2, entry.getKey());
            nbHeroTickets += pstmt.executeUpdate();
            pstmt.close();
            // Opponent : ticket only.
            pstmt = conn.prepareStatement("UPDATE tournaments_v2_o1"
              + " SET TICKET=?" + winners);
            pstmt.setFloat(1, entry.getKey());
            nbOpponentTickets += pstmt.executeUpdate();
            pstmt.close();
            // Without hero accounts the PLAYER_ID_T list would be "IN ()", so this step is
            // skipped.
            if (heroIds.length() > 0) {
              // Hero accounts seen as opponents also get the amount won.
              pstmt = conn.prepareStatement("UPDATE tournaments_v2_o1"
                + " SET AMOUNT_WON=? WHERE ID_T IN (" + entry.getValue() + ") AND FINISH=1 AND AMOUNT_WON=0 AND PLAYER_ID_T IN (" + heroIds + ")");
              pstmt.setFloat(1, entry.getKey());
              nbOtherAccounts += pstmt.executeUpdate();
              pstmt.close();
            }
          }
        }
        SelnolinUtils.error("BETCLIC SATELLITES v2-1551 : "
          + nbTypedHero + " hero / " + nbTypedOpponents + " opponent row(s) typed satellite, "
          + nbHeroTickets + " hero / " + nbOpponentTickets + " opponent ticket(s) set, "
          + nbOtherAccounts + " other account gain(s), " + nbSkipped + " tournament(s) left alone");
        // The update is recorded only after every statement succeeds. After an exception it is not
        // recorded and runs again on the next start.
        SelnolinApplication.getParametersService().addUpdate(methodName, true);
      }
      catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      }
      finally {
        DbUtils.closeQuietly(res);
        DbUtils.closeQuietly(pstmt);
        DbUtils.closeQuietly(conn);
      }
    }
  }

  /** v2-1552 : tournament models with malformed filters. */
  private void checkTournamentFilterModelsV2_1552() {
    final String methodName = "checkTournamentFilterModelsV2_1552";
    if (!SelnolinApplication.getParametersService().updateExists(methodName)) {
      SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1552]");
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet res = null;
      try {
        conn = getConnection(methodName);
        // All fixes are collected first, so the updates run only after the SELECT result set is
        // closed.
        final List<String[]> fixes = new ArrayList<String[]>();
        pstmt = conn.prepareStatement("SELECT ID, FILTERS, NAME FROM FILTERS WHERE TAB=2 AND MODULE=1");
        res = pstmt.executeQuery();
        while (res.next()) {
          final String fixed = fixTournamentFilterModelV2_1552(res.getString(3), res.getString(2));
          if (fixed != null) {
            // Array layout is [0]=ID, [1]=original filters, [2]=fixed filters, [3]=model name. The
            // original is kept for the WHERE check below.
            fixes.add(new String[] { res.getString(1), res.getString(2), fixed, res.getString(3) });
          }
        }
        res.close();
        pstmt.close();
        int nbFixed = 0;
        for (String[] fix : fixes) {
          // Check the value to make sure nothing has been edited in the meantime.
          pstmt = conn.prepareStatement("UPDATE FILTERS SET FILTERS=? WHERE ID=? AND FILTERS=?");
          pstmt.setString(1, fix[2]);
          pstmt.setInt(2, Integer.parseInt(fix[0]));
          pstmt.setString(3, fix[1]);
          nbFixed += pstmt.executeUpdate();
          pstmt.close();
          SelnolinUtils.error("TOURNAMENT FILTER MODELS v2-1552 : filter " + fix[0] + " '" + fix[3] + "' "
            + fix[1].trim().replace('\n', ' ') + " -> " + fix[2].trim().replace('\n', ' '));
        }
        SelnolinUtils.error("TOURNAMENT FILTER MODELS v2-1552 : " + nbFixed + " filter(s) fixed");
        SelnolinApplication.getParametersService().addUpdate(methodName, true);
      }
      catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      }
      finally {
        DbUtils.closeQuietly(res);
        DbUtils.closeQuietly(pstmt);
        DbUtils.closeQuietly(conn);
      }
    }
  }

  /** Recognized model names. */
  private static final List<String> SATELLITES_MODEL_NAMES = Arrays.asList("Satellites", "Satélites");
  private static final List<String> TURBO_MODEL_NAMES = Arrays.asList("Structure Turbo", "Turbo structure", "Estructura Turbo", "Struttura Turbo" , "Estrutura Turbo");
  private static final List<String> SUPER_TURBO_MODEL_NAMES = Arrays.asList("Structure Super Turbo", "Super Turbo structure", "Estructura Super Turbo", "Struttura Super Turbo", "Estrutura Super Turbo");

  /**
   * Fixes a malformed tournament model, null if nothing to do.
   * <p>
   * • Satellites model with specialties=5,6,7,8                  -> + sat re-entry specialty
   * • Turbo model with specialties=5,6,7,8 and no structures     -> turbo structure only
   * • Super Turbo model with the turbo structure                 -> super turbo structure
   */
  static String fixTournamentFilterModelV2_1552(String name, String filters) {
    // A null name or filter string means nothing to fix.
    if (name == null || filters == null) {
      return null;
    }
    final FilterNode node = new FilterNode(2, 1, name, filters);
    final Properties props = node.getFilters();
    final String specialties = props.getProperty("specialties");
    final String structures = props.getProperty("structures");
    final String turbo = "" + GameStructure.TURBO;
    // Names and the specialty list must match exactly. "5,6,7,8" in another order or with spaces
    // is not fixed.
    if (SATELLITES_MODEL_NAMES.contains(name)
        && "5,6,7,8".equals(specialties)) {
      // Adds the satellite re-entry specialty.
      node.setFilter("specialties", specialties + "," + GameSpecialty.SAT_REENTRY_TYPE.getId());
    }
    else if (TURBO_MODEL_NAMES.contains(name)
        && "5,6,7,8".equals(specialties)
        && structures == null) {
      // Turbo is a structure, not a specialty.
      node.removeFilter("specialties");
      node.setFilter("structures", turbo);
    }
    else if (SUPER_TURBO_MODEL_NAMES.contains(name)
        && turbo.equals(structures)) {
      node.setFilter("structures", "" + GameStructure.SUPERTURBO);
    }
    else {
      return null;
    }
    return node.getFilterString();
  }

  /**
   * iPoker re-entries (v2-1527) : the entries of each tournament are recounted
   * from its distinct files in FILE_PATHS, except tournaments modified by the user.
   */
  private void checkIPokerReentriesV2_1527() {
    final String methodName = "checkIPokerReentriesV2_1527";
    if (!SelnolinApplication.getParametersService().updateExists(methodName)) {
      SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1527]");
      SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
      Connection conn = null;
      PreparedStatement pstmtUpdate = null;
      try {
        conn = getConnection(methodName);
        // Files are counted by name only, the part after the last '/'. The same file under two
        // folders counts as one entry.
        final String entries = "(SELECT COUNT(DISTINCT SUBSTRING_INDEX(f.FILEPATH, '/', -1)) FROM FILE_PATHS f "
          + "WHERE f.SITE_ID_T=" + RoomVariables.RoomType.IGAMING.getId() + " AND f.SESSION_TYPE=" + 1 + " AND f.TID=t.TID)";
        // MySQL applies single-table SET assignments left to right, using values already changed.
        // AMOUNT_GLOBAL and AMOUNT_NET must stay before NBREBUYS so they read its old value. With
        // BUYIN=10, REBUY=0, NBREBUYS=0 and 3 files: AMOUNT_GLOBAL=10+(0+3-1)*10=30 and
        // NBREBUYS=2.
        pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 t "
          + "SET t.AMOUNT_GLOBAL=t.BUYIN + (t.NBREBUYS + " + entries + " - 1) * IF(t.REBUY > 0, t.REBUY, t.BUYIN), "
          + "t.AMOUNT_NET=t.AMOUNT_WON - (t.BUYIN + (t.NBREBUYS + " + entries + " - 1) * IF(t.REBUY > 0, t.REBUY, t.BUYIN)), "
          + "t.NBREBUYS=t.NBREBUYS + " + entries + " - 1 "
          + "WHERE t.SITE_ID_T=" + RoomVariables.RoomType.IGAMING.getId() + " AND " + entries + " > 1 "
          + "AND t.TID NOT IN (SELECT TOURNAMENT_ID FROM MODIFS_USER WHERE SID=" + RoomVariables.RoomType.IGAMING.getId() + ")");
        final int nbHero = pstmtUpdate.executeUpdate();
        pstmtUpdate.close();
        SelnolinUtils.error("IPOKER RE-ENTRIES v2-1527 : " + nbHero + " tournament(s) re-counted from their files");
        SelnolinApplication.getParametersService().addUpdate(methodName, true);
      }
      catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      }
      finally {
        // pstmtUpdate and conn stay null if getConnection fails. The empty catches absorb that.
        try {pstmtUpdate.close();} catch (Exception e) {}
        try {conn.close();} catch (Exception e) {}
      }
    }
  }
      
      /** One hour, in milliseconds. */
      private static final long DURATION_BETWEEN_GAME_SESSIONS = 60 * 60 * 1000;

	/**
	 * Removes tournaments and hands left without their related rows. The order matters: hero
	 * tournaments first, then opponent tournaments, then hands, then both tournament passes again.
	 * Deleting hands can leave a tournament with no hand for its hero or player, and deleting a
	 * hero tournament can leave an opponent tournament with no hero row. Tables ending in 1 are
	 * passed session type 1 and those ending in 2 are passed type 2.
	 */
	private void checkOrphans() {
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		SelnolinUtils.info("checking orphans");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
		    conn = getConnection("checkOrphans");
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " - Tournament Orphans");
			// One row per hero tournament whose player_id_t or hero_id_t appears in none of that
			// tournament's hand summaries. GROUP BY id_t keeps a tournament from being listed
			// twice.
			pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_h1 where player_id_t not in (select player_id from hands_summaries_v2_h1 where tournament_id=id_t) or hero_id_t not in (select player_id from hands_summaries_v2_h1 where tournament_id=id_t) group by id_t");
			res = pstmt.executeQuery();
			List<SimplePokerGame> games = new ArrayList<>();
			while(res.next()) {
				int tournamentId = res.getInt(1);
				long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
				SimplePokerGame game = new SimplePokerGame();
				game.setId(tournamentId);
				game.setTid(tid);
				game.setRoomType(roomType);
				games.add(game);
			}
			SelnolinUtils.info("deleting " + games.size() + " tournaments (heroes)");
			if (!games.isEmpty()) {
                // Session type 1 must match the _h1/_o1 tables queried above; passing the wrong
                // type would delete from the other set.
                SelnolinApplication.getGameService().deleteGames(games, 1, false);
			}
			// The previous result set and statement are closed before the variables are
			// reassigned. The finally block only sees the last pair, so any pair not closed here
			// would stay open.
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
            // Opponent tournaments with no hero counterpart. This runs after the hero deletion so
            // tournaments removed just above are caught in the same call.
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_o1 where id_t not in (select id_t from tournaments_v2_h1) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " tournaments (opponents)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 1, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
			// Hands whose hero or player no longer exists in players. Each is deleted one at a
			// time through the hand service.
			pstmt = conn.prepareStatement("SELECT HAND_ID,TOURNAMENT_ID from hands_summaries_v2_h1 where hero_id not in (select id from players) or player_id not in (select id from players)");
			res = pstmt.executeQuery();
			while(res.next()) {
				int handId = res.getInt(1);
				int tid = res.getInt(2);
				SimplePokerHand hand = new SimplePokerHand();
				hand.setId(handId);
				hand.setTournamentId(tid);
				hand.setSessionType(1);
				System.out.print(handId + ",");
                SelnolinApplication.getHandService().deleteHand(hand, false);
			}
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			pstmt = conn.prepareStatement("SELECT HAND_ID,TOURNAMENT_ID from hands_summaries_v2_o1 where hero_id not in (select id from players) or player_id not in (select id from players)");
			res = pstmt.executeQuery();
			while(res.next()) {
				int handId = res.getInt(1);
				int tid = res.getInt(2);
				SimplePokerHand hand = new SimplePokerHand();
				hand.setId(handId);
				hand.setTournamentId(tid);
				hand.setSessionType(1);
				System.out.print(handId + ",");
                SelnolinApplication.getHandService().deleteHand(hand, false);
			}
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
            // Second tournament pass. The hand deletions above can newly orphan tournaments, so
            // the hero and opponent queries run again.
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_h1 where player_id_t not in (select player_id from hands_summaries_v2_h1 where tournament_id=id_t) or hero_id_t not in (select player_id from hands_summaries_v2_h1 where tournament_id=id_t) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " tournaments (heroes)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 1, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_o1 where id_t not in (select id_t from tournaments_v2_h1) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " tournaments (opponents)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 1, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            // Same checks for the _h2/_o2 tables, which are logged as cash games and deleted with
            // session type 2.
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_h2 where player_id_t not in (select player_id from hands_summaries_v2_h2 where tournament_id=id_t) or hero_id_t not in (select player_id from hands_summaries_v2_h2 where tournament_id=id_t) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " cashgame (heroes)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 2, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_o2 where id_t not in (select id_t from tournaments_v2_h2) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " cashgame (opponents)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 2, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")  + " - Cashgame Orphans");
			pstmt = conn.prepareStatement("SELECT HAND_ID,TOURNAMENT_ID from hands_summaries_v2_h2 where hero_id not in (select id from players) or player_id not in (select id from players)");
			res = pstmt.executeQuery();
			while(res.next()) {
				int handId = res.getInt(1);
				int tid = res.getInt(2);
				SimplePokerHand hand = new SimplePokerHand();
				hand.setId(handId);
				hand.setTournamentId(tid);
				hand.setSessionType(2);
				System.out.print(handId + ",");
                SelnolinApplication.getHandService().deleteHand(hand, false);
			}
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			pstmt = conn.prepareStatement("SELECT HAND_ID,TOURNAMENT_ID from hands_summaries_v2_o2 where hero_id not in (select id from players) or player_id not in (select id from players)");
			res = pstmt.executeQuery();
			while(res.next()) {
				int handId = res.getInt(1);
				int tid = res.getInt(2);
				SimplePokerHand hand = new SimplePokerHand();
				hand.setId(handId);
				hand.setTournamentId(tid);
				hand.setSessionType(2);
				System.out.print(handId + ",");
                SelnolinApplication.getHandService().deleteHand(hand, false);	
			}
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_h2 where player_id_t not in (select player_id from hands_summaries_v2_h2 where tournament_id=id_t) or hero_id_t not in (select player_id from hands_summaries_v2_h2 where tournament_id=id_t) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " cashgame (heroes)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 2, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            pstmt = conn.prepareStatement("SELECT ID_T, TID, SITE_ID_T from tournaments_v2_o2 where id_t not in (select id_t from tournaments_v2_h2) group by id_t");
            res = pstmt.executeQuery();
            games = new ArrayList<>();
            while(res.next()) {
                int tournamentId = res.getInt(1);
                long tid = res.getLong(2);
                RoomVariables.RoomType roomType = RoomVariables.RoomType.get(res.getInt(3));
                SimplePokerGame game = new SimplePokerGame();
                game.setId(tournamentId);
                game.setTid(tid);
                game.setRoomType(roomType);
                games.add(game);
            }
            SelnolinUtils.info("deleting " + games.size() + " cashgame (opponents)");
            if (!games.isEmpty()) {
                SelnolinApplication.getGameService().deleteGames(games, 2, false);
            }
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
	}
	
	/**
	 * Two one-time corrections to PERCENTAGE_PREFLOP rows, each under its own marker. The _bis row
	 * is still applied on installs that already recorded the first marker.
	 */
	private void updateAAvsAKPercentageV2_695() {
		if (!SelnolinApplication.getParametersService().updateExists("updateAAvsAKPercentageV2_695")) {
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
			    conn = getConnection("updateAAvsAKPercentageV2_695");
			    try {
					// One prepared statement is reused; all four parameters are rebound before
					// each executeUpdate.
					pstmtUpdate = conn.prepareStatement("UPDATE PERCENTAGE_PREFLOP set VALUE=? where p1=? and p2=? and color=?");
					pstmtUpdate.setFloat(1, 12.14F);
					pstmtUpdate.setInt(2, 7);
					pstmtUpdate.setInt(3, 1);
					pstmtUpdate.setInt(4, 0);
					pstmtUpdate.executeUpdate();
					pstmtUpdate.setFloat(1, 7.43F);
					pstmtUpdate.setInt(2, 10);
					pstmtUpdate.setInt(3, 1);
					pstmtUpdate.setInt(4, 0);
					pstmtUpdate.executeUpdate();
					// Reached only if both updates succeeded, since an exception jumps to the
					// catch and skips it.
					SelnolinApplication.getParametersService().initPercentages();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				} finally {
				    try {
				        pstmtUpdate.close();
	                } catch (Exception e) {

	                }
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
			    try {
		            // The statement may already be closed by the inner finally. Closing it again,
		            // or a null statement when getConnection failed, ends in the empty catch.
		            pstmtUpdate.close();
                } catch (Exception e) {

                }
				try {
					conn.close();
				} catch (Exception e) {
					
				}
			}
			// Recorded outside the try, so the marker is set whether or not the updates succeeded,
			// and the step is not attempted on later starts.
			SelnolinApplication.getParametersService().addUpdate("updateAAvsAKPercentageV2_695", true);
		}
		if (!SelnolinApplication.getParametersService().updateExists("updateAAvsAKPercentageV2_695_bis")) {
            Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
			    conn = getConnection("updateAAvsAKPercentageV2_695_bis");
			    try {
					pstmtUpdate = conn.prepareStatement("UPDATE PERCENTAGE_PREFLOP set VALUE=? where p1=? and p2=? and color=?");
					pstmtUpdate.setFloat(1, 6.53F);
					pstmtUpdate.setInt(2, 10);
					pstmtUpdate.setInt(3, 1);
					pstmtUpdate.setInt(4, 3);
					pstmtUpdate.executeUpdate();
					SelnolinApplication.getParametersService().initPercentages();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				} finally {
					try {
	                    pstmtUpdate.close();
	                } catch (Exception e) {

	                }
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
                    pstmtUpdate.close();
                } catch (Exception e) {

                }
                try {
                    conn.close();
                } catch (Exception e) {

                }
			}
			// Like the first marker, this is set even when the update threw.
			SelnolinApplication.getParametersService().addUpdate("updateAAvsAKPercentageV2_695_bis", true);
		}
	}

	/**
	 * Widens HUD_T to BIGINT NOT NULL DEFAULT 0 on all four tournament tables, then indexes it.
	 * The two parts use separate markers, so the index step still runs when the column change
	 * fails.
	 */
	private void updateHudT() {
		if (!SelnolinApplication.getParametersService().updateExists("updateHudT")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
                conn = getConnection("updateHudT");
				pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_h1 MODIFY COLUMN HUD_T BIGINT DEFAULT 0 NOT NULL");
				// Clears the session sql_mode before each ALTER. The setting stays in effect for
				// the rest of this connection.
				pstmt.execute("SET sql_mode = '';");
				pstmt.execute();
				pstmt.close();
				pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_h2 MODIFY COLUMN HUD_T BIGINT DEFAULT 0 NOT NULL");
				pstmt.execute("SET sql_mode = '';");
				pstmt.execute();
				pstmt.close();
				pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_o1 MODIFY COLUMN HUD_T BIGINT DEFAULT 0 NOT NULL");
				pstmt.execute("SET sql_mode = '';");
				pstmt.execute();
				pstmt.close();
				pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_o2 MODIFY COLUMN HUD_T BIGINT DEFAULT 0 NOT NULL");
				pstmt.execute("SET sql_mode = '';");
				pstmt.execute();
				pstmt.close();
				// Set only when all four ALTERs succeed. A failure on any table reruns all four on
				// the next start, including the ones already applied.
				SelnolinApplication.getParametersService().addUpdate("updateHudT", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}
		// Each CREATE INDEX has its own try, so an index that already exists or fails on one table
		// does not block the others. The marker is then recorded regardless of how many succeeded.
		if (!SelnolinApplication.getParametersService().updateExists("updateHudTIndexes")) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
			    conn = getConnection("updateHudT");
				try {
					pstmt = conn.prepareStatement("CREATE INDEX tournaments_v2_h1_HUD_T ON tournaments_v2_h1  (HUD_T)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				try {
					pstmt = conn.prepareStatement("CREATE INDEX tournaments_v2_h2_HUD_T ON tournaments_v2_h2  (HUD_T)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				try {
					pstmt = conn.prepareStatement("CREATE INDEX tournaments_v2_o1_HUD_T ON tournaments_v2_o1  (HUD_T)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				try {
					pstmt = conn.prepareStatement("CREATE INDEX tournaments_v2_o2_HUD_T ON tournaments_v2_o2  (HUD_T)");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				SelnolinApplication.getParametersService().addUpdate("updateHudTIndexes", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(pstmt);
				DbUtils.closeQuietly(conn);
			}
		}
	}
    private void deleteNewsHistoryTable() {
        if (!SelnolinApplication.getParametersService().updateExists("deleteNewsHistory")) {
            Connection conn = null;
            PreparedStatement pstmt = null;
            try {
                conn = getConnection("deleteNewsHistory");
                // DROP TABLE without IF EXISTS throws when the table is absent. The marker is then
                // not recorded, and the drop is attempted again on every start.
                pstmt = conn.prepareStatement("DROP TABLE `news_history`");
                pstmt.execute();
                pstmt.close();
                SelnolinApplication.getParametersService().addUpdate("deleteNewsHistory", true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                DbUtils.closeQuietly(pstmt);
                DbUtils.closeQuietly(conn);
            }
        }
    }
    private void deleteProcessedTable() {
        if (!SelnolinApplication.getParametersService().updateExists("deleteProcessedTable")) {
            Connection conn = null;
            PreparedStatement pstmt = null;
            try {
                conn = getConnection("deleteProcessedTable");
                // Same as the news_history drop: the marker is only recorded after a successful
                // drop.
                pstmt = conn.prepareStatement("DROP TABLE `processed`");
                pstmt.execute();
                pstmt.close();
                SelnolinApplication.getParametersService().addUpdate("deleteProcessedTable", true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                DbUtils.closeQuietly(pstmt);
                DbUtils.closeQuietly(conn);
            }
        }
    }

	/**
	 * Only logs a session count and a game count, and writes nothing back.
	 */
	private void updateGameSessions() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;

		try {
			conn = getConnection("updateGameSessions");
			pstmt = conn.prepareStatement("SELECT START_DATE_T,END_DATE_T FROM TOURNAMENTS_V2_H2 ORDER BY START_DATE_T ASC");
			res = pstmt.executeQuery();

			Timestamp lastEndDate = new Timestamp(0l);
			Timestamp startDate = null;
			Timestamp endDate = null;
			int totalGames = 0;
			int nbGameSessions = 0;
			while (res.next()) {
				startDate = res.getTimestamp(1);
				endDate = res.getTimestamp(2);

				// a gap of one hour or more starts a new session
				if ((startDate.getTime() - lastEndDate.getTime()) >= 3600000L) {
					nbGameSessions++;
				}

				lastEndDate = endDate;
				totalGames++;
			}
			SelnolinUtils.info(nbGameSessions + " game sessions for " + totalGames + " games");

		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns true as soon as one of the four tables rejects a query on LAST_HAND_PERCENTAGE. If
	 * the connection itself fails, it returns false.
	 */
	private boolean checkLastHandPercentage() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("checkLastHandPercentage");
			String[] tables = { "h1", "h2", "o1", "o2" };
			try {
				for (String table : tables) {
					pstmt = conn.prepareStatement("SELECT LAST_HAND_PERCENTAGE FROM tournaments_v2_" + table+" LIMIT 1");
					pstmt.execute();
					// Each probe statement is closed before the next table so only one is open at
					// a time.
					DbUtils.closeQuietly(pstmt);
				}
			} catch (Exception e) {
				// column missing: the update is needed
				return true;
			}

			return false;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		return false;
	}

	private void updateGameLastHandPercentages() {
		// Runs when any table lacks LAST_HAND_PERCENTAGE, when the checkSessionLastHandSorting2
		// marker is absent, or when the percentages.recalculate property is true. The property
		// defaults to false when unset.
		if (!checkLastHandPercentage() && SelnolinApplication.getParametersService().updateExists("checkSessionLastHandSorting2")&&!ParameterService.getParamsPropertiesBoolean("percentages.recalculate", false)) {
			return;
		}

		// The 8 steps are 2 orphan deletes, then 4 table alterations, then 2 counts.
		SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update, please wait [0/8]");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("checkSessionLastHandSorting2");
			int nbDone = 0;

			for(int sessionType : new int[] { 1, 2 }){
				try{
					// Removes opponent rows whose ID_T has no matching row in the hero table of
					// the same session type.
					pstmt = conn.prepareStatement("delete from tournaments_v2_o"+sessionType+" where ID_T not in (select id_t from tournaments_v2_h"+sessionType+")");
					int deleted=pstmt.executeUpdate();
					if(deleted>0){
						SelnolinUtils.info("deleted "+deleted+" bad opponent rows (table o"+sessionType+")");
						// Dropping this marker makes the hand counter check run again, because
						// opponent rows changed.
						SelnolinApplication.getParametersService().deleteUpdate("checkPlayerHandCountersV2_1548");
					}
				}catch(Exception e){
					SelnolinUtils.error(e.getMessage(), e);
				}
				DbUtils.closeQuietly(pstmt);
				nbDone++;
				SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update, please wait ["+nbDone+"/8]");
			}
			
			String[] tables = { "h1", "h2", "o1", "o2" };
			for (String table : tables) {
				try {
					// A failure here, such as the column already existing, is logged and the loop
					// moves on to the index and the next table.
					pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_" + table + " ADD LAST_HAND_PERCENTAGE INT DEFAULT 0 NOT NULL;");
					pstmt.execute();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				DbUtils.closeQuietly(pstmt);

				try {
					pstmt = conn.prepareStatement("CREATE INDEX tournaments_v2_" + table + "_LAST_HAND_PERCENTAGE USING BTREE ON tournaments_v2_" + table + " (LAST_HAND_PERCENTAGE)");
					pstmt.execute();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}

				DbUtils.closeQuietly(pstmt);
				nbDone++;
				SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update, please wait ["+nbDone+"/8]");
			}

			SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update, please wait");

			// compte
			int[] sessionTypes= new int[] { 1, 2 };
			int total=0;
			for (int sessionType : sessionTypes) {
				try {
					pstmt = conn.prepareStatement("SELECT SQL_NO_CACHE COUNT(ID_T) FROM tournaments_v2_H" + sessionType );

					res = pstmt.executeQuery();
					if (res.next()) {
						total+=res.getInt(1);
					}
					res.close();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				DbUtils.closeQuietly(pstmt);
				nbDone++;
				SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update, please wait ["+nbDone+"/8]");
			}

			// Restarted at 0 so the progress line counts rows rather than the setup steps.
			nbDone=0;
			
			// on met a jour
			boolean skipShown = false;
			for (int sessionType : sessionTypes) {
				try {
					pstmt = conn.prepareStatement("SELECT SQL_NO_CACHE ID_T FROM tournaments_v2_H" + sessionType+" ORDER BY ID_T ASC");

					res = pstmt.executeQuery();

					while (res.next()) {
						if(!skipShown){
							// The skip button appears only once a first row is read, so with empty
							// tables it never shows.
							SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
							skipShown=true;
						}
						// A skip closes everything and returns before the marker is added and the
						// property is cleared, so the whole update runs again next time. The flag
						// is reset first so later stages do not see it.
						if (SelnolinWindow.getWindow().splash.isSkip()) {
							SelnolinWindow.getWindow().splash.setSkip(false);
							DbUtils.closeQuietly(conn, pstmt, res);
							return;
						}
						
						SelnolinApplication.getGameRepository().updateGameLastHandPercentages(res.getLong(1), sessionType,conn);
						nbDone++;
						// total is the row count of both hero tables together, so the ratio spans
						// both passes. Example: 150 done of 600 gives 25 %.
						int ratio=nbDone*100/total;
						SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update "+ratio+" % ["+nbDone+"/"+total+"]");
					}
					res.close();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				DbUtils.closeQuietly(pstmt);
			}
			// Errors inside a session pass are only logged, so the marker and the reset property
			// below still apply after such an error. An error outside those passes skips them.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinApplication.getParametersService().addUpdate("checkSessionLastHandSorting2", true);
			ParameterService.updateParamsProperties("percentages.recalculate",false);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
	}

	private void updateGameStartingStack() {
		// Also reruns whenever the LAST_HAND_PERCENTAGE column check reports a missing column, not
		// only on its own marker or property.
		if (!checkLastHandPercentage() && SelnolinApplication.getParametersService().updateExists("updateGameStartingStack3")&&!ParameterService.getParamsPropertiesBoolean("starting_stack.recalculate", false)) {
			return;
		}

		SelnolinWindow.getWindow().splash.setProgressText("Starting stack update, please wait [0/4]");

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("updateGameStartingStack");
			int nbDone = 0;
			String[] tables = { "h1", "h2", "o1", "o2" };
			for (String table : tables) {
				try {
					// Failures on these ALTER and CREATE INDEX statements are dropped without
					// logging, so reruns on tables that already have the columns stay quiet.
					pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_" + table + " ADD BB_START_T float DEFAULT 0 NOT NULL;");
					pstmt.execute();
				} catch (Exception e) {
				} finally {
					DbUtils.closeQuietly(pstmt);
				}
				try {
					pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_" + table + " ADD BIGBLIND_T float DEFAULT 0 NOT NULL;");
					pstmt.execute();
				} catch (Exception e) {
				}finally {
					DbUtils.closeQuietly(pstmt);
				}
				try {
					pstmt = conn.prepareStatement("CREATE INDEX tournaments_v2_" + table + "_BB_STACKING USING BTREE ON tournaments_v2_" + table + " (BB_START_T, BIGBLIND_T)");
					pstmt.execute();
				} catch (Exception e) {
				} finally {
					DbUtils.closeQuietly(pstmt);
				}
				
				nbDone++;
				SelnolinWindow.getWindow().splash.setProgressText("Starting stack , please wait ["+nbDone+"/4]");
			}

			SelnolinWindow.getWindow().splash.setProgressText("Starting stack update, please wait");

			// compte
			int[] sessionTypes= new int[] { 1, 2 };
			int total=0;
			for (int sessionType : sessionTypes) {
				try {
					pstmt = conn.prepareStatement("SELECT SQL_NO_CACHE COUNT(ID_T) FROM tournaments_v2_H" + sessionType );

					res = pstmt.executeQuery();
					if (res.next()) {
						total+=res.getInt(1);
					}
					res.close();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				DbUtils.closeQuietly(pstmt);
				nbDone++;
				SelnolinWindow.getWindow().splash.setProgressText("Last hand percentage update, please wait ["+nbDone+"/8]");
			}

			nbDone=0;
			
			
			// on met a jour
			boolean skipShown = false;
			for (int sessionType : sessionTypes) {
				try {
					pstmt = conn.prepareStatement("SELECT SQL_NO_CACHE ID_T FROM tournaments_v2_H" + sessionType+" ORDER BY ID_T ASC");

					res = pstmt.executeQuery();

					while (res.next()) {
						if(!skipShown){
							SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
							skipShown=true;
						}
						if (SelnolinWindow.getWindow().splash.isSkip()) {
							SelnolinWindow.getWindow().splash.setSkip(false);
							DbUtils.closeQuietly(conn, pstmt, res);
							return;
						}
						
						SelnolinApplication.getGameRepository().updateGameStartingStack(res.getLong(1), sessionType,conn);
						nbDone++;
						int ratio=nbDone*100/total;
						SelnolinWindow.getWindow().splash.setProgressText("Starting stack update "+ratio+" % ["+nbDone+"/"+total+"]");						
					}
					res.close();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				DbUtils.closeQuietly(pstmt);
			}
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinApplication.getParametersService().addUpdate("updateGameStartingStack3", true);
			ParameterService.updateParamsProperties("starting_stack.recalculate",false);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}

		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
	}


	/**
	 * Runs once. The marker is added right after the filter check returns.
	 */
	private void checkOldFilters() {
		if (!SelnolinApplication.getParametersService().updateExists("checkOldFilters")) {
			FilterRepository.getFilterRepository().checkOldFilters();
			SelnolinApplication.getParametersService().addUpdate("checkOldFilters", true);
		}
	}

	// Vilain views that read another schema than the current one are flagged to be created again
	private void checkVilainViewsSchemaV2_1558() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = getConnection("checkVilainViewsSchemaV2_1558");
			// current schema of the connection
			String schema = null;
			pstmt = conn.prepareStatement("SELECT DATABASE()");
			res = pstmt.executeQuery();
			if (res.next()) schema = res.getString(1);
			res.close();
			pstmt.close();
			// DATABASE() gives null when the connection has no default schema, and then there is
			// nothing to compare against.
			if (schema == null) return;
			pstmt = conn.prepareStatement(
				"SELECT TABLE_NAME FROM information_schema.VIEWS "
				+ "WHERE TABLE_SCHEMA = ? AND TABLE_NAME LIKE 'hands\\_summaries\\_vilain%' "
				+ "AND VIEW_DEFINITION NOT LIKE ?");
			// A view counts as reading another base when its stored definition never names the
			// current schema in backquotes followed by a dot.
			pstmt.setString(1, schema); pstmt.setString(2, "%`" + schema + "`.%");
			res = pstmt.executeQuery();
			List<String> views = new ArrayList<String>();
			while (res.next()) views.add(res.getString(1));
			if (!views.isEmpty()) {
				SelnolinUtils.error("VILAIN VIEWS v2-1558 : " + views + " read another base than " + schema + ", created again");
				// Deleting both markers makes the two view creations run again the next time they
				// are reached.
				SelnolinApplication.getParametersService().deleteUpdate("checkVilainViews");
				SelnolinApplication.getParametersService().deleteUpdate("checkVilainViewsV2_1550");
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn, pstmt, res);
		}
	}

	private void checkVilainViews() {
		if (!SelnolinApplication.getParametersService().updateExists("checkVilainViews")) {
			SelnolinUtils.info("creating view hands_summaries_vilain views");

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			try {
				conn = getConnection("updateGameStartingStack");

				for (int sessionType : new int[] { 1, 2 }) {
					try {
						SelnolinUtils.info("creating view hands_summaries_vilain_" + sessionType);
						// CREATE OR REPLACE lets a rerun overwrite a view left from an earlier
						// schema.
						pstmt = conn.prepareStatement(vilainViewSql(sessionType));
						pstmt.execute();
						SelnolinUtils.info("created view hands_summaries_vilain_" + sessionType);
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						DbUtils.closeQuietly(pstmt);
					}
				}
				// Errors are caught per view, so the marker is added once the loop ends whichever
				// views were created.
				SelnolinApplication.getParametersService().addUpdate("checkVilainViews", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn, pstmt, res);
			}
		}
	}

	// View exposing the opponent hand summary columns with a VILAIN_ prefix
	static String vilainViewSql(int sessionType) {
		// One view per session type, reading hands_summaries_v2_o1 or hands_summaries_v2_o2 with
		// no filter. Each column is renamed with a VILAIN_ prefix so it can sit next to the hero
		// columns of the same name.
		return ("CREATE OR REPLACE VIEW hands_summaries_vilain_" + sessionType + " AS\r\n"
	    + "SELECT\r\n"
	    + "  HAND_ID                      AS VILAIN_HAND_ID,\r\n" 
	    + "  TABLE_ID                     AS VILAIN_TABLE_ID,\r\n" 
	    + "  PLAYER_ID                    AS VILAIN_PLAYER_ID,\r\n" 
	    + "  GROUP_HOLECARDS              AS VILAIN_GROUP_HOLECARDS,\r\n" 
	    + "  BB_START                     AS VILAIN_BB_START,\r\n" 
	    + "  BB_WON                       AS VILAIN_BB_WON,\r\n" 
	    + "  BB_WON_EV                    AS VILAIN_BB_WON_EV,\r\n" 
	    + "  SHOWDOWN                     AS VILAIN_SHOWDOWN,\r\n" 
	    + "  BB_WON_HERO                  AS VILAIN_BB_WON_HERO,\r\n" 
	    + "  INVEST_CATEGORY              AS VILAIN_INVEST_CATEGORY,\r\n" 
	    + "  POSITION                     AS VILAIN_POSITION,\r\n" 
	    + "  SEAT                         AS VILAIN_SEAT,\r\n" 
	    + "  ZONE                         AS VILAIN_ZONE,\r\n" 
	    + "  HAND_RANK_F                  AS VILAIN_HAND_RANK_F,\r\n" 
	    + "  HAND_RANK_T                  AS VILAIN_HAND_RANK_T,\r\n" 
	    + "  HAND_RANK_FINAL              AS VILAIN_HAND_RANK_FINAL,\r\n" 
	    + "  PERCENTAGE                   AS VILAIN_PERCENTAGE,\r\n" 
	    + "  RAKE                         AS VILAIN_RAKE,\r\n" 
	    + "  ACTION_PREFLOP_1             AS VILAIN_ACTION_PREFLOP_1,\r\n" 
	    + "  ACTION_PREFLOP_2             AS VILAIN_ACTION_PREFLOP_2,\r\n" 
	    + "  ACTION_FLOP_1                AS VILAIN_ACTION_FLOP_1,\r\n" 
	    + "  ACTION_FLOP_2                AS VILAIN_ACTION_FLOP_2,\r\n" 
	    + "  ACTION_TURN_1                AS VILAIN_ACTION_TURN_1,\r\n" 
	    + "  ACTION_TURN_2                AS VILAIN_ACTION_TURN_2,\r\n" 
	    + "  ACTION_RIVER_1               AS VILAIN_ACTION_RIVER_1,\r\n" 
	    + "  ACTION_RIVER_2               AS VILAIN_ACTION_RIVER_2,\r\n" 
	    + "  CONTEXT_POSTFLOP             AS VILAIN_CONTEXT_POSTFLOP,\r\n" 
	    + "  RESULT                       AS VILAIN_RESULT,\r\n" 
	    + "  PF                           AS VILAIN_PF,\r\n" 
	    + "  NB_BR                        AS VILAIN_NB_BR,\r\n" 
	    + "  NB_CCHF                      AS VILAIN_NB_CCHF,\r\n" 
	    + "  NB_BR_F                      AS VILAIN_NB_BR_F,\r\n" 
	    + "  NB_CCHF_F                    AS VILAIN_NB_CCHF_F,\r\n" 
	    + "  NB_BR_T                      AS VILAIN_NB_BR_T,\r\n" 
	    + "  NB_CCHF_T                    AS VILAIN_NB_CCHF_T,\r\n" 
	    + "  NB_BR_R                      AS VILAIN_NB_BR_R,\r\n" 
	    + "  NB_CCHF_R                    AS VILAIN_NB_CCHF_R,\r\n" 
	    + "  AMOUNT_PREFLOP_1             AS VILAIN_AMOUNT_PREFLOP_1,\r\n" 
	    + "  AMOUNT_PREFLOP_2             AS VILAIN_AMOUNT_PREFLOP_2,\r\n" 
	    + "  AMOUNT_PREFLOP_3             AS VILAIN_AMOUNT_PREFLOP_3,\r\n" 
	    + "  AMOUNT_FLOP_1                AS VILAIN_AMOUNT_FLOP_1,\r\n" 
	    + "  AMOUNT_FLOP_2                AS VILAIN_AMOUNT_FLOP_2,\r\n" 
	    + "  AMOUNT_FLOP_3                AS VILAIN_AMOUNT_FLOP_3,\r\n" 
	    + "  AMOUNT_TURN_1                AS VILAIN_AMOUNT_TURN_1,\r\n" 
	    + "  AMOUNT_TURN_2                AS VILAIN_AMOUNT_TURN_2,\r\n" 
	    + "  AMOUNT_TURN_3                AS VILAIN_AMOUNT_TURN_3,\r\n" 
	    + "  AMOUNT_RIVER_1               AS VILAIN_AMOUNT_RIVER_1,\r\n" 
	    + "  AMOUNT_RIVER_2               AS VILAIN_AMOUNT_RIVER_2,\r\n" 
	    + "  AMOUNT_RIVER_3               AS VILAIN_AMOUNT_RIVER_3,\r\n" 
	    + "  NOTES                        AS VILAIN_NOTES,\r\n" 
	    + "  BOOKMARK                     AS VILAIN_BOOKMARK,\r\n" 
	    + "  CATEGORY                     AS VILAIN_CATEGORY,\r\n" 
	    + "  VS_POS                       AS VILAIN_VS_POS,\r\n" 
	    + "  NB_C                         AS VILAIN_NB_C,\r\n" 
	    + "  NB_C_F                       AS VILAIN_NB_C_F,\r\n" 
	    + "  NB_C_T                       AS VILAIN_NB_C_T,\r\n" 
	    + "  NB_C_R                       AS VILAIN_NB_C_R\r\n" 
	    + "FROM hands_summaries_v2_o" + sessionType + ";"
		);
	}
	// Creates the hands_summaries_vilain_any views; marked done only when both were created without warnings
	private void checkVilainViewsV2_1550() {
		if (!SelnolinApplication.getParametersService().updateExists("checkVilainViewsV2_1550")) {
			Connection conn = null;
			Statement st = null;
			boolean created = true;
			try {
				conn = getConnection("checkVilainViewsV2_1550");
				for (int sessionType : new int[] { 1, 2 }) {
					try {
						// A new statement each time, so the warnings checked belong to this
						// session type only.
						st = conn.createStatement();
						st.execute(vilainAnyViewSql(sessionType));
						// A statement that succeeds but leaves a warning is treated as not
						// created.
						if (st.getWarnings() != null) {
							// not merged, retried on the next run
							created = false;
							SelnolinUtils.error("view hands_summaries_vilain_any_" + sessionType
									+ " not merged: " + st.getWarnings().getMessage());
						} else {
							SelnolinUtils.info("created view hands_summaries_vilain_any_" + sessionType);
						}
					} catch (Exception e) {
						created = false;
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						DbUtils.closeQuietly(st);
					}
				}
				// The marker is withheld if any view failed or warned, so both are tried again on
				// the next run.
				if (created) {
					SelnolinApplication.getParametersService().addUpdate("checkVilainViewsV2_1550", true);
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn);
			}
		}
	}

	// Fixes rows without a vilain id and Omaha rows whose first vilain hole card is set
	private void checkVilainIdsV2_1550() {
		fixVilainRowsV2_1550("checkVilainIdsV2_1550", "t.VILAIN_ID=-1");
		// The variant ids come from the enum, so the condition follows any change to those ids.
		// Both conditions refer to the table through the alias t.
		fixVilainRowsV2_1550("checkVilainOmahaCardsV2_1550", "t.VARIANT IN ("+PokerVariables.GameVariant.LIMIT_OMAHA.getId()+","+PokerVariables.GameVariant.POT_LIMIT_OMAHA.getId()+") AND t.VILAIN_HOLECARD1 BETWEEN 1 AND 52");
	}
	
	/**
	 * Replays the hands of the rows matching the given criteria and gives each
	 * of these rows the vilain chosen by the replay, with the vilain's hole cards.
	 * The update is registered under the given name once done.
	 */
	private void fixVilainRowsV2_1550(String updateName, String criteria) {
		// The update is registered by name, so it runs at most once.
		if (SelnolinApplication.getParametersService().updateExists(updateName)) {
			return;
		}
		SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1550]");
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtPlayer = null;
		PreparedStatement pstmtUpdate = null;
		ResultSet res = null;
		int rows = 0;
		int given = 0;
		try {
			conn = getConnection(updateName);
			pstmtPlayer = conn.prepareStatement("SELECT ID FROM PLAYERS WHERE PSEUDO=? AND SITE_ID=?");
			PokerGame game = new PokerGame("update");
			for (String table : new String[] { "h1", "h2", "o1", "o2" }) {
				// rows grouped by hand, so each hand is replayed only once
				Map<Long, List<Object[]>> rowsByHand = new HashMap<Long, List<Object[]>>();
				// criteria is a WHERE condition written against the aliases t and p.
				pstmt = conn.prepareStatement("SELECT t.ID, t.HAND_ID, t.SITE_ID, p.PSEUDO, t.VARIANT"
						+ " FROM hands_summaries_v2_" + table + " t"
						+ " JOIN PLAYERS p ON p.ID=t.PLAYER_ID WHERE " + criteria);
				res = pstmt.executeQuery();
				while (res.next()) {
					List<Object[]> handRows = rowsByHand.get(res.getLong(2));
					if (handRows == null) {
						handRows = new ArrayList<Object[]>();
						rowsByHand.put(res.getLong(2), handRows);
					}
					// The row layout is {ID, SITE_ID, PSEUDO, VARIANT}. The indexes used below
					// depend on this order.
					handRows.add(new Object[] { res.getLong(1), res.getInt(3), res.getString(4), res.getInt(5) });
					rows++;
				}
				DbUtils.closeQuietly(res);
				DbUtils.closeQuietly(pstmt);
				pstmtUpdate = conn.prepareStatement("UPDATE hands_summaries_v2_" + table
						+ " SET VILAIN_ID=?, VILAIN_HOLECARD1=?, VILAIN_HOLECARD2=?, VILAIN_HOLECARDS_VALUE=? WHERE ID=?");
				List<Long> handIds = new ArrayList<Long>(rowsByHand.keySet());
				// The IN list holds at most 500 hand ids. For example, 1234 hands give queries of
				// 500, 500 and 234 ids.
				for (int i = 0; i < handIds.size(); i+=500) {
					int sliceLimit = Math.min(handIds.size(), i+500);
					StringBuilder ids = new StringBuilder();
					for (long handId : handIds.subList(i, sliceLimit)) {
						ids.append(ids.length() > 0 ? "," : "").append(handId);
					}
					pstmt = conn.prepareStatement("SELECT HAND_ID, LOGS FROM TOURNAMENTS_LOGS_V2 WHERE HAND_ID IN (" + ids + ")");
					res = pstmt.executeQuery();
					int updates = 0;
					while (res.next()) {
						long handId = res.getLong(1);
						String log = res.getString(2);
						// A hand without a log is skipped. Its rows keep their vilain and are not
						// counted in given.
						if (log == null) {
							continue;
						}
						try {
							PokerHand hand = new PokerHand(log.split("\n"), game, false);
							SelnolinApplication.getGameService().makeStats(hand, true);
							// Winners are flagged before the vilain is chosen.
							for (PokerPlayer player : hand.getPlayers()) {
								if (player != null && hand.getWinnerSeats().contains(player.getSeat())) {
									player.setWinnerOfHand(true);
								}
							}
							for (Object[] handPlayer : rowsByHand.get(handId)) {
								PokerPlayer p = null;
								for (PokerPlayer player : hand.getPlayers()) {
									// When several players share the pseudo, the last one is kept.
									// When none matches, the row is skipped.
									if (player != null && player.getPseudo().equals(handPlayer[2])) {
										p = player;
									}
								}
								if (p == null) {
									continue;
								}
								PokerPlayer vilain = GameRepository.chooseVilain(hand, p);
								// A null vilain would throw here. The catch below then logs it and
								// drops the rest of this hand's rows.
								if (vilain.getPseudo() == null) {
									continue;
								}
								pstmtPlayer.setString(1, vilain.getPseudo());
								pstmtPlayer.setInt(2, (Integer) handPlayer[1]);
								ResultSet resPlayer = pstmtPlayer.executeQuery();
								// -1 stands for an unknown pseudo on this site. Ids of 0 or less
								// are never written.
								int player_id = resPlayer.next() ? resPlayer.getInt(1) : -1;
								DbUtils.closeQuietly(resPlayer);
								if (player_id <= 0) {
									continue;
								}
								// Every variant other than HOLDEM takes the Omaha card numbering.
								boolean hilo = PokerVariables.GameVariant.get((Integer) handPlayer[3]).getGameType() != PokerVariables.GameType.HOLDEM;
								pstmtUpdate.setInt(1, player_id);
								pstmtUpdate.setInt(2, hilo ? vilain.getCardOmahaNum(1) : vilain.getCardNum(1));
								pstmtUpdate.setInt(3, hilo ? vilain.getCardOmahaNum(2) : vilain.getCardNum(2));
								pstmtUpdate.setInt(4, vilain.getHoleCardsValue());
								pstmtUpdate.setLong(5, (Long) handPlayer[0]);
								pstmtUpdate.addBatch();
								updates++;
								given++;
							}
						} catch (Exception e1) {
							SelnolinUtils.error("checkVilainIdsV2_1550: hand " + handId + " not replayed", e1);
						}
					}
					DbUtils.closeQuietly(res);
					DbUtils.closeQuietly(pstmt);
					if (updates > 0) {
						pstmtUpdate.executeBatch();
					}
				}
				DbUtils.closeQuietly(pstmtUpdate);
			}
			// Only reached without an exception. Otherwise the whole update runs again at the next
			// start, rewriting rows already given.
			SelnolinApplication.getParametersService().addUpdate(updateName, true);
			SelnolinUtils.info(updateName + ": " + given + " of " + rows + " row(s) given their vilain");
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(pstmtUpdate);
			DbUtils.closeQuietly(pstmtPlayer);
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Replays the hands where a player lost at the showdown against a stored
	 * vilain that did not win, and gives such rows the vilain chosen by the
	 * replay when it differs. The update can be skipped from the splash; a
	 * cursor on the last handled hand lets a later run resume.
	 */
	private void checkShowdownVilainsV2_986() {
		String updateName = "checkShowdownVilainsV2_986";
		if (SelnolinApplication.getParametersService().updateExists(updateName)) {
			return;
		}
		SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-986]");
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
		SelnolinWindow.getWindow().splash.setSkip(false);
		SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
		SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
		boolean skiped = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtPlayer = null;
		ResultSet res = null;
		Map<String, PreparedStatement> pstmtUpdates = new HashMap<String, PreparedStatement>();
		int rowsRead = 0;
		int rowsChanged = 0;
		try {
			conn = getConnection(updateName);
			// the update is lengthy : its cursor is stored, a re-run resumes
			long handCursor = 0;
			try {
				handCursor = Long.parseLong(readUpdateValue(conn, updateName + "_cursor"));
			} catch (Exception ex) {
				handCursor = 0;
			}
			// the showdown losses are the checked results
			StatisticVariables.HandFinalResult[] checkedResults = {
					StatisticVariables.HandFinalResult.PREFLOP_LOOSE_SHOWDOWN,
					StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN,
					StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN,
					StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN };
			// the winning results, which the vilain of a showdown loss is expected to have
			String vilainWinId = StatisticVariables.HandFinalResult.PREFLOP_COLLECT+","+StatisticVariables.HandFinalResult.PREFLOP_WIN_SHOWDOWN+","+
					StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+
					StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+
					StatisticVariables.HandFinalResult.RIVER_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN;
			// This map is shared by the four tables. Each row is {table, ID, SITE_ID, VARIANT,
			// PSEUDO, VILAIN_ID, HOLECARD1, HOLECARD2, HOLECARDS_VALUE}, and its table picks the
			// update statement.
			Map<Long, List<Object[]>> rowsByHand = new HashMap<Long, List<Object[]>>();
			for (String table : new String[] { "h1", "h2", "o1", "o2" }) {
				// the rows lost at the showdown whose stored vilain did not win the hand
				if (!skiped) {
					// For example, "o2" gives "2", so the stored vilain is looked for in both
					// hands_summaries_v2_h2 and hands_summaries_v2_o2.
					String vilainTable = table.substring(1);
					for (StatisticVariables.HandFinalResult checkedResult : checkedResults) {
						// A skip is seen between two result queries. After it, no further table is
						// queried and no hand is replayed.
						if (SelnolinWindow.getWindow().splash.isSkip()) {
							skiped = true;
							break;
						}
						pstmt = conn.prepareStatement("SELECT t.ID, t.HAND_ID, t.SITE_ID, t.VARIANT, p.PSEUDO, t.VILAIN_ID,"
								+ " t.VILAIN_HOLECARD1, t.VILAIN_HOLECARD2, t.VILAIN_HOLECARDS_VALUE"
								+ " FROM hands_summaries_v2_" + table + " t"
								+ " JOIN PLAYERS p ON p.ID=t.PLAYER_ID"
								+ " LEFT JOIN hands_summaries_v2_h" + vilainTable + " vh ON vh.HAND_NUM=t.HAND_NUM AND vh.TOURNAMENT_ID=t.TOURNAMENT_ID AND vh.PLAYER_ID=t.VILAIN_ID AND vh.HAND_ID=t.HAND_ID"
								+ " LEFT JOIN hands_summaries_v2_o" + vilainTable + " vo ON vo.HAND_NUM=t.HAND_NUM AND vo.TOURNAMENT_ID=t.TOURNAMENT_ID AND vo.PLAYER_ID=t.VILAIN_ID AND vo.HAND_ID=t.HAND_ID"
								+ " WHERE t.RESULT=? AND t.HAND_ID>? AND COALESCE(vh.RESULT, vo.RESULT, -1) NOT IN ("+vilainWinId+")");
						pstmt.setInt(1, checkedResult.getId());
						// Only hands above the stored cursor are read. A fresh run starts at 0 and
						// reads every hand.
						pstmt.setLong(2, handCursor);
						res = pstmt.executeQuery();
						while (res.next()) {
							List<Object[]> handRows = rowsByHand.get(res.getLong(2));
							if (handRows == null) {
								handRows = new ArrayList<Object[]>();
								rowsByHand.put(res.getLong(2), handRows);
							}
							handRows.add(new Object[] { table, res.getLong(1), res.getInt(3), res.getInt(4), res.getString(5),
									res.getInt(6), res.getInt(7), res.getInt(8), res.getInt(9) });
							rowsRead++;
						}
						res.close();
						pstmt.close();
					}
				}
			}
			List<Long> handIds = new ArrayList<Long>(rowsByHand.keySet());
			// Sorted ascending so that the last id of a chunk is a safe cursor: every hand at or
			// below it has been handled.
			Collections.sort(handIds);
			if (!skiped && !handIds.isEmpty()) {
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
				pstmtPlayer = conn.prepareStatement("SELECT ID FROM PLAYERS WHERE PSEUDO=? AND SITE_ID=?");
				for (String table : new String[] { "h1", "h2", "o1", "o2" }) {
					pstmtUpdates.put(table, conn.prepareStatement("UPDATE hands_summaries_v2_" + table
							+ " SET VILAIN_ID=?, VILAIN_HOLECARD1=?, VILAIN_HOLECARD2=?, VILAIN_HOLECARDS_VALUE=? WHERE ID=?"));
				}
				PokerGame game = new PokerGame("update");
				for (int i = 0; i < handIds.size(); i+=500) {
					if (SelnolinWindow.getWindow().splash.isSkip()) {
						skiped = true;
						break;
					}
					List<Long> chunk = handIds.subList(i, Math.min(handIds.size(), i+500));
					StringBuilder ids = new StringBuilder();
					for (long handId : chunk) {
						ids.append(ids.length() > 0 ? "," : "").append(handId);
					}
					pstmt = conn.prepareStatement("SELECT HAND_ID, LOGS FROM TOURNAMENTS_LOGS_V2 WHERE HAND_ID IN (" + ids + ")");
					res = pstmt.executeQuery();
					while (res.next()) {
						long handId = res.getLong(1);
						String log = res.getString(2);
						if (log == null) {
							continue;
						}
						try {
							PokerHand hand = new PokerHand(log.split("\n"), game, false);
							SelnolinApplication.getGameService().makeStats(hand, true);
							for (PokerPlayer player : hand.getPlayers()) {
								if (player != null && hand.getWinnerSeats().contains(player.getSeat())) {
									player.setWinnerOfHand(true);
								}
							}
							for (Object[] handPlayer : rowsByHand.get(handId)) {
								PokerPlayer p = null;
								for (PokerPlayer player : hand.getPlayers()) {
									if (player != null && player.getPseudo().equals(handPlayer[4])) {
										p = player;
									}
								}
								// This relies on the winner flags set just above.
								if (p == null || p.isFolded() || p.isWinnerOfHand()) {
									// only a player who stayed to the end and lost is checked
									continue;
								}
								PokerPlayer vilain = GameRepository.chooseVilain(hand, p);
								if (vilain.getPseudo() == null) {
									continue;
								}
								pstmtPlayer.setString(1, vilain.getPseudo());
								pstmtPlayer.setInt(2, (Integer) handPlayer[2]);
								ResultSet resPlayer = pstmtPlayer.executeQuery();
								int playerId = resPlayer.next() ? resPlayer.getInt(1) : -1;
								DbUtils.closeQuietly(resPlayer);
								if (playerId <= 0) {
									continue;
								}
								boolean holdem = PokerVariables.GameVariant.get((Integer) handPlayer[3]).getGameType() == PokerVariables.GameType.HOLDEM;
								int vilainHoleCard1 = holdem ? vilain.getCardNum(1) : vilain.getCardOmahaNum(1);
								int vilainHoleCard2 = holdem ? vilain.getCardNum(2) : vilain.getCardOmahaNum(2);
								int vilainHoleCardsValue = vilain.getHoleCardsValue();
								// A row that already holds this vilain and these cards is neither
								// rewritten nor counted.
								if (playerId == (Integer) handPlayer[5]
										&& vilainHoleCard1 == (Integer) handPlayer[6]
										&& vilainHoleCard2 == (Integer) handPlayer[7]
										&& vilainHoleCardsValue == (Integer) handPlayer[8]) {
									// the stored vilain is already the right one
									continue;
								}
								// The statement of the row's own table is used, since hands from
								// the four tables are mixed in one chunk.
								PreparedStatement pstmtUpdate = pstmtUpdates.get(handPlayer[0]);
								pstmtUpdate.setInt(1, playerId);
								pstmtUpdate.setInt(2, vilainHoleCard1);
								pstmtUpdate.setInt(3, vilainHoleCard2);
								pstmtUpdate.setInt(4, vilainHoleCardsValue);
								pstmtUpdate.setLong(5, (Long) handPlayer[1]);
								pstmtUpdate.addBatch();
								rowsChanged++;
							}
						} catch (Exception e1) {
							SelnolinUtils.error("checkShowdownVilainsV2_986: hand " + handId + " not replayed", e1);
						}
					}
					res.close();
					pstmt.close();
					for (PreparedStatement pstmtUpdate : pstmtUpdates.values()) {
						pstmtUpdate.executeBatch();
					}
					// The cursor moves only after the chunk's batches have run, so a resumed run
					// never passes hands whose rows were not written. Hands whose replay threw are
					// still passed and are not tried again.
					handCursor = chunk.get(chunk.size()-1);
					writeUpdateValue(conn, updateName + "_cursor", ""+handCursor);
					// For example, with 1234 hands the text shows 500, 1000, then 1234 of 1234.
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running")
							.replace("[MANAGED]",""+Math.min(i+500, handIds.size()))
							.replace("[TOTAL]",""+handIds.size()));
				}
			}
			// On a skip or an exception the update is not registered and the cursor is kept, so
			// the next start resumes after it.
			if (!skiped) {
				SelnolinApplication.getParametersService().addUpdate(updateName, true);
				deleteUpdateValue(conn, updateName + "_cursor");
				SelnolinUtils.error("SHOWDOWN VILAINS v2-986 : "+rowsChanged+" of "+rowsRead+" row(s) lost at the showdown got the winner as vilain, in "+handIds.size()+" hand(s)");
			} else {
				SelnolinUtils.error("SHOWDOWN VILAINS v2-986 : interrupted after HAND_ID " + handCursor + ", "+rowsChanged+" of "+rowsRead+" row(s) read changed so far");
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(pstmtPlayer);
			for (PreparedStatement pstmtUpdate : pstmtUpdates.values()) {
				DbUtils.closeQuietly(pstmtUpdate);
			}
			DbUtils.closeQuietly(conn);
		}
		// Reached after success, a skip or a caught error, so the splash always gets its skip
		// button and text back.
		SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
		SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
		SelnolinWindow.getWindow().splash.setTaskProgressText("");
		SelnolinWindow.getWindow().splash.setSkip(false);
	}
	
	/**
	 * Columns of the vilain's row exposed by the vilain_any view, each one
	 * under the VILAIN_ prefix
	 */
	private static final String[] VILAIN_ANY_COLUMNS = { "HAND_ID", "TABLE_ID", "PLAYER_ID", "GROUP_HOLECARDS", "BB_START", "BB_WON", "BB_WON_EV", "SHOWDOWN", "BB_WON_HERO", "INVEST_CATEGORY", "POSITION",
		"SEAT", "ZONE", "HAND_RANK_F", "HAND_RANK_T", "HAND_RANK_FINAL", "PERCENTAGE", "RAKE", "ACTION_PREFLOP_1", "ACTION_PREFLOP_2", "ACTION_FLOP_1", "ACTION_FLOP_2",
		"ACTION_TURN_1", "ACTION_TURN_2", "ACTION_RIVER_1", "ACTION_RIVER_2", "CONTEXT_POSTFLOP", "RESULT", "PF", "NB_BR", "NB_CCHF", "NB_BR_F", "NB_CCHF_F", "NB_BR_T", "NB_CCHF_T",
		"NB_BR_R", "NB_CCHF_R", "AMOUNT_PREFLOP_1", "AMOUNT_PREFLOP_2", "AMOUNT_PREFLOP_3", "AMOUNT_FLOP_1", "AMOUNT_FLOP_2", "AMOUNT_FLOP_3", "AMOUNT_TURN_1", "AMOUNT_TURN_2", "AMOUNT_TURN_3",
		"AMOUNT_RIVER_1", "AMOUNT_RIVER_2", "AMOUNT_RIVER_3", "NOTES", "BOOKMARK", "CATEGORY", "VS_POS", "NB_C", "NB_C_F", "NB_C_T", "NB_C_R" };

	/**
	 * The SQL creating the vilain_any view of a session type: every row of
	 * hands_summaries_v2_o joined to its vilain's row, taken from the o table
	 * or else from the h table. VILAIN_KEY_ID is the id of the joined row.
	 */
	static String vilainAnyViewSql(int table) {
		// For example, table 1 gives hands_summaries_vilain_any_1, built on hands_summaries_v2_o1
		// and hands_summaries_v2_h1.
		StringBuilder sql = new StringBuilder("CREATE OR REPLACE ALGORITHM=MERGE VIEW hands_summaries_vilain_any_"+table+" AS"
				+" SELECT me.ID AS VILAIN_KEY_ID");
		// Every listed name must exist in both the o and h tables of that number, or the view
		// cannot be created.
		for (String col : VILAIN_ANY_COLUMNS) {
			// The o row wins over the h row column by column. When neither matches, every VILAIN_
			// column is null but the me row is still listed.
			sql.append(", COALESCE(vo.").append(col).append(", vh.").append(col).append(") AS VILAIN_").append(col);
		}
		// When several rows share a HAND_ID and PLAYER_ID in a joined table, the me row appears
		// once for each.
		sql.append(" FROM hands_summaries_v2_o"+table+" AS me"
				+" LEFT JOIN hands_summaries_v2_o"+table+" AS vo ON vo.HAND_ID = me.HAND_ID AND vo.PLAYER_ID = me.VILAIN_ID"
				+" LEFT JOIN hands_summaries_v2_h"+table+" AS vh ON vh.HAND_ID = me.HAND_ID AND vh.PLAYER_ID = me.VILAIN_ID");
		return sql.toString();
	}
	
	private static final String UPDATE_CHECK_ZONES_V2_67 = "checkZonesV2_67";

	/**
	 * <u>Description</u>: Update hands options.<br/>
	 */
	private void checkSummaryOptions(){
		// This key must match the one recorded at the end of the method; otherwise the options are
		// reset at every start.
		if (!SelnolinApplication.getParametersService().updateExists("checkSummaryOptions3")) {
			SelnolinUtils.info("checkSummaryOptions");

			// Session types 1 and 2 enable different sets of result columns.
			for(int sessionType : new int[]{1, 2}){
				if(sessionType==1) {
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.nbentries-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.net-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.roi-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.itm-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_buyin-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_time-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_net-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.hourly_net-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.gain-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.amount_global-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.avg_hands-view-2-" + sessionType, true);

					SelnolinApplication.getParametersService().updateProperty("hands.results.column.net100-view-2-" + sessionType, true);
					// This column follows the display.evChips setting and defaults to off when the
					// setting is absent.
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.netev-view-2-" + sessionType, SelnolinApplication.getParametersService().getPropertyBoolean("display.evChips", false));
					SelnolinApplication.getParametersService().updateProperty("results.columns.hourly_nbhands-view-2-" + sessionType, true);

					SelnolinApplication.getParametersService().updateProperty("results.columns.average_buyin-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_time-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.avg_hands-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.win-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100ev-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100sd-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100wsd-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100vsHero-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.win-view-3-" + sessionType, true);
				}
				else {
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.nbentries-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.nbhands-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.net-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.netev-view-2-" + sessionType, SelnolinApplication.getParametersService().getPropertyBoolean("display.evChips", false));
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.net100-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.hourly_net-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.hourly_nbhands-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.avg_hands-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.netvshero-view-2-" + sessionType, true);

					SelnolinApplication.getParametersService().updateProperty("hands.results.column.roi-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.itm-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.gain-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.amount_global-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_buyin-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_time-view-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.average_net-view-2-" + sessionType, true);
		
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.nbhands-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("results.columns.hourly_nbhands-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.avg_hands-concentration-2-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.win-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100ev-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100sd-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100wsd-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake.total-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.bb100vsHero-view-3-" + sessionType, true);
					SelnolinApplication.getParametersService().updateProperty("hands.results.column.rake-concentration-3-" + sessionType, true);
				}
			}

			SelnolinApplication.getParametersService().addUpdate("checkSummaryOptions3", true);
		}
	}

	/**
	 * <u>Description</u>: Create preference table for total rake.<br/>
	 */
	private void checkTotalRake(){
		if(!SelnolinApplication.getParametersService().updateExists("checkTotalRake")) {

			SelnolinUtils.info("creating table totalrake");

			Connection conn = null;
			PreparedStatement pstmt = null, pstmtInsert= null;
			ResultSet res = null;

			try {
				conn = getConnection("checkTotalRake");
				try {
					HashMap<Long, Float> rakes = new HashMap<>();
					try {
						// An error here is ignored so that an existing table does not stop the
						// copy.
						pstmt = conn.prepareStatement("CREATE TABLE hand_rakes (\r\n" +
								"\thand_id_r bigint(20) NOT NULL,\r\n" +
								"\ttotal_rake FLOAT NULL,\r\n" +
								"\tCONSTRAINT `PRIMARY` PRIMARY KEY (hand_id_r)\r\n" +
								")\r\n" +
								"ENGINE=MyISAM\r\n" +
								"DEFAULT CHARSET=utf8\r\n" +
								"COLLATE=utf8_unicode_ci;");
						pstmt.execute();
						pstmt.close();
					} catch (Exception e) {
						// the table may already exist
					} finally {
						DbUtils.closeQuietly(pstmt);
					}

					pstmt = conn.prepareStatement("SELECT HAND_ID, RAKE FROM HANDS_SUMMARIES_V2_H2");
					res = pstmt.executeQuery();
					while(res.next()) {
						long handId=res.getLong(1);
						float rake=res.getFloat(2);
						rakes.put(handId,rake);
					}
					res.close();
					pstmt.close();

					pstmt = conn.prepareStatement("SELECT HAND_ID, sum(RAKE) FROM HANDS_SUMMARIES_V2_O2 group by hand_id");
					pstmtInsert = conn.prepareStatement("INSERT INTO HAND_RAKES (HAND_ID_R, TOTAL_RAKE) VALUES (?,?)");
					res = pstmt.executeQuery();
					int nb=0;
					while(res.next()) {
						nb++;
						long handId=res.getLong(1);
						float rake=res.getFloat(2);
						// The summed O2 rake for a hand is added to the rake loaded from H2 for
						// the same hand id. For example, H2 0.50 plus O2 rows 0.20 and 0.30 gives
						// 1.00. Only hands that appear in O2 get a HAND_RAKES row, and each one
						// needs an entry in the map.
						rakes.put(handId,rake+rakes.get(handId));

						pstmtInsert.setLong(1,handId);
						pstmtInsert.setFloat(2,rakes.get(handId));
						pstmtInsert.addBatch();
						// Inserts are sent in batches of 1000. With 2500 hands, batches go out at
						// 1000 and 2000, and the remaining 500 are sent after the loop.
						if(nb%1000==0){
							SelnolinUtils.info(nb+" total rakes");
							pstmtInsert.executeBatch();
							pstmtInsert.clearBatch();
						}
					}
					if(nb%1000>0){
						SelnolinUtils.info(nb+" total rakes");
						pstmtInsert.executeBatch();
						pstmtInsert.clearBatch();
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				// This runs even when the inner block caught an exception. The copy is then marked
				// done and is not attempted again.
				SelnolinApplication.getParametersService().addUpdate("checkTotalRake", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(pstmtInsert);
				// Closes the result set, the statement and the connection, ignoring errors on
				// close.
				DbUtils.closeQuietly(conn, pstmt, res);
			}
		}
	}

	private void createInvestData(){
	}

	/**
	 * <u>Description</u>: update hud lock parameter.<br/>
	 */
	private void updateHudLock(){
		if (!SelnolinApplication.getParametersService().updateExists("hud_lock")) {
			// Turns off the default HUD lock once.
			SelnolinApplication.getParametersService().updateProperty("defaultLockedHud", false);
			SelnolinApplication.getParametersService().addUpdate("hud_lock", true);
		}
	}

	/**
	 * Knockout bounty row of a tournament.
	 */
	private class Bounty {
		private int id;
		private long tid;
		private long handNum;
		private int finish;
		private float amount;

		public Bounty(int id, long tid, long handNum, int finish, float amount) {
			this.id = id;
			this.tid = tid;
			this.handNum = handNum;
			this.finish = finish;
			this.amount = amount;
		}

		public int getId() {
			return id;
		}

		public long getTid() {
			return tid;
		}

		public long getHandNum() {
			return handNum;
		}

		public int getFinish() {
			return finish;
		}

		public float getAmount() {
			return amount;
		}
	}

	/**
	 * <u>Description</u>: Update bounty MTT values.<br/>
	 */
	private void updateWinamaxBounties() {
		if (!SelnolinApplication.getParametersService().updateExists("checkWinamaxBounties2")) {
			SelnolinUtils.info(">>>>>updateWinamaxBounties");
			Connection conn = null;
			PreparedStatement pstmt = null, pstmtUpdate = null, pstmtUpdateMtt = null, pstmtDelete = null;
			ResultSet res = null;
			try {
				conn = getConnection("updateWinamaxBounties");
				try {
					// Only site 5 rows are included, and tournaments listed in modifs_user for
					// that site are left out.
					pstmt = conn.prepareStatement("select SQL_NO_CACHE count(kos.ID) from tournaments_v2_h1 as mtt, tournaments_ko as kos where mtt.tid= kos.tid and sid=5 and mtt.tid not in (select TOURNAMENT_ID from modifs_user where SID=5)");
					res = pstmt.executeQuery();
					// A count query always returns one row.
					res.next();
					int total = res.getInt(1);
					res.close();
					pstmt.close();
					// Sorting by tid, then pseudo, then hand number keeps each tournament and
					// pseudo pair contiguous. The loop flushes a group only when that key changes,
					// so this order is required.
					pstmt = conn.prepareStatement("select SQL_NO_CACHE kos.ID, kos.TID, kos.HAND_NUM, kos.PSEUDO, kos.AMOUNT, mtt.FINISH, mtt.NAME, mtt.START_DATE_T  from tournaments_v2_h1 as mtt, tournaments_ko as kos where mtt.tid= kos.tid and sid=5 " +
							"and mtt.tid not in (select TOURNAMENT_ID from modifs_user where SID=5)" +
							"  order by kos.TID desc, kos.PSEUDO desc, HAND_NUM ASC;");
					pstmtUpdate = conn.prepareStatement("UPDATE tournaments_KO SET HAND_NUM=? WHERE ID=?");
					pstmtUpdateMtt = conn.prepareStatement("UPDATE tournaments_v2_h1 SET BOUNTY=BOUNTY-? WHERE TID=? AND SITE_ID_T=5");
					pstmtDelete = conn.prepareStatement("DELETE FROM tournaments_KO WHERE ID=?");
					res = pstmt.executeQuery();
					long currentTid = 0;
					String currentPseudo = "";
					List<Bounty> bounties = new ArrayList<>();
					int nb = 0;
					boolean lastAlone = false;
					while (res.next()) {
						nb++;
						int id = res.getInt(1);
						long tid = res.getLong(2);
						long handNum = res.getLong(3);
						String pseudo = res.getString(4);
						float amount = res.getFloat(5);
						int finish = res.getInt(6);
						String name = res.getString(7);
						Timestamp date = res.getTimestamp(8);
						Bounty bounty = new Bounty(id, tid, handNum, finish, amount);
						// A tid of 0 marks "no group yet", so the first row opens the first group.
						// This relies on no real tournament having tid 0.
						if (currentTid == 0) {
							currentTid = tid;
							currentPseudo = pseudo;
						}
						// The count query must use the same filters as the select below. The last
						// row is recognised only when nb reaches this count, and only then is the
						// final tournament and pseudo group flushed. If the two queries disagree,
						// that group is left unprocessed. A last row of another tournament or pseudo
						// is not added: the group before it is flushed alone, and it is handled
						// after the loop.
						if (nb == total) {
							lastAlone = tid != currentTid || !pseudo.equals(currentPseudo);
							if (!lastAlone) {
								bounties.add(bounty);
							}
						}
						if (tid != currentTid || !pseudo.equals(currentPseudo) || nb == total) {
							if (bounties.size() == 1) {
								Bounty first = bounties.get(0);
								// A hand number equal to the tid marks the old format. It is
								// rewritten to tid plus finish; for example, tid 1000 and finish
								// 12 give hand number 1012. A single row already in the new format
								// is left alone.
								if (first.getHandNum() == first.getTid()) {
									SelnolinUtils.info("----------------------------------");
									SelnolinUtils.info("Managing [" + tid + "] " + name + " at " + date + " for " + bounties.size() + " bounties");
									pstmtUpdate.setLong(1, first.getTid() + first.getFinish());
									pstmtUpdate.setInt(2, first.getId());
									SelnolinUtils.info("updating single bounty for " + currentPseudo + " for tid " + currentTid + ", new handnum=" + (first.getTid() + first.getFinish()) + " for id " + first.getId());
									pstmtUpdate.executeUpdate();
								}
							} else {
								boolean hasNewFormat = false;
								for (Bounty b : bounties) {
									if (b.getHandNum() != b.getTid()) {
										hasNewFormat = true;
										break;
									}
								}
								// When old-format and new-format rows share a group, the
								// old-format rows are deleted and their amount is subtracted from
								// the tournament's BOUNTY.
								if (hasNewFormat) {
									for (Bounty b : bounties) {
										if (b.getHandNum() == b.getTid()) {
											pstmtDelete.setInt(1, b.getId());
											pstmtDelete.execute();
											pstmtUpdateMtt.setFloat(1, b.getAmount());
											pstmtUpdateMtt.setLong(2, b.getTid());
											pstmtUpdateMtt.executeUpdate();
											SelnolinUtils.info("----------------------------------");
											SelnolinUtils.info("Managing [" + tid + "] " + name + " at " + date + " for " + bounties.size() + " bounties");
											SelnolinUtils.info("Deleting old bounty for " + currentPseudo + " for tid " + currentTid);
										}
									}
								} else {
									SelnolinUtils.info("----------------------------------");
									SelnolinUtils.info("Managing [" + tid + "] " + name + " at " + date + " for " + bounties.size() + " bounties");
									for (Bounty b : bounties) {
										pstmtUpdate.setLong(1, (b.getTid() + b.getFinish()));
										pstmtUpdate.setInt(2, b.getId());
										pstmtUpdate.executeUpdate();
										SelnolinUtils.info("updating multiple bounty for " + currentPseudo + " for tid " + currentTid);
									}
								}
							}
							currentTid = tid;
							currentPseudo = pseudo;
							bounties.clear();
						}
						bounties.add(bounty);
					}
					// A last row alone in its group is a single bounty, rewritten as above when
					// it is in the old format.
					if (lastAlone && bounties.get(0).getHandNum() == bounties.get(0).getTid()) {
						pstmtUpdate.setLong(1, bounties.get(0).getTid() + bounties.get(0).getFinish());
						pstmtUpdate.setInt(2, bounties.get(0).getId());
						pstmtUpdate.executeUpdate();
					}
					SelnolinUtils.info("nb kos:" + nb);
					res.close();
					pstmt.close();
					// This marker is recorded only when the whole pass succeeds. After an
					// exception the pass runs again at the next start.
					SelnolinApplication.getParametersService().addUpdate("checkWinamaxBounties2", true);
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);

				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn, pstmt, res);
				DbUtils.closeQuietly(pstmtUpdate);
				DbUtils.closeQuietly(pstmtUpdateMtt);
				DbUtils.closeQuietly(pstmtDelete);
			}
		}
	}

	/**
	 * <u>Description</u>: Increase the max length for notes.<br/>
	 */
	private void updateNotesLength(){
		if(!SelnolinApplication.getParametersService().updateExists("notesLength")){
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("updateWinamaxBounties");
				try {
					pstmt = conn.prepareStatement("ALTER TABLE hands_notes MODIFY COLUMN NOTES varchar(1024) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");
					pstmt.execute();
					pstmt.close();
					pstmt = conn.prepareStatement("ALTER TABLE sessions_notes MODIFY COLUMN NOTES varchar(1024) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				// Set outside the inner try, so a failed ALTER is still marked done.
				SelnolinApplication.getParametersService().addUpdate("notesLength", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				// There is no result set to close here.
				DbUtils.closeQuietly(conn, pstmt, null);
			}

		}
	}

	/**
	 * <u>Description</u>: Splits session notes by game module. Notes of sessions that also have
	 * tournament notes are copied to the negated session id for the cash game; notes of sessions
	 * with cash game notes only are moved to the negated session id.<br/>
	 */
	private void checkNotesByModuleV2_813(){
		if(!SelnolinApplication.getParametersService().updateExists("checkNotesByModuleV2_813")){
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkNotesByModuleV2_813");
				// This copies notes of sessions flagged in both h2 and h1 to the negated id. The
				// left join skips sessions whose negated row already exists, so running it again
				// adds no duplicates. For example, session 42 gains a row for -42.
				pstmt = conn.prepareStatement("INSERT INTO sessions_notes (SESSION_ID, NOTES) " +
						"SELECT -n.SESSION_ID, n.NOTES FROM sessions_notes n " +
						"JOIN tournaments_v2_h2 c ON c.ID_T = n.SESSION_ID AND c.NOTES_T = 1 " +
						"JOIN tournaments_v2_h1 t ON t.ID_T = n.SESSION_ID AND t.NOTES_T = 1 " +
						"LEFT JOIN sessions_notes m ON m.SESSION_ID = -n.SESSION_ID " +
						"WHERE n.SESSION_ID > 0 AND m.SESSION_ID IS NULL");
				int copied = pstmt.executeUpdate();
				pstmt.close();
				// This negates the id of notes whose session is flagged in h2 only; for example,
				// 43 becomes -43. The positive-id condition keeps a rerun from flipping ids back.
				pstmt = conn.prepareStatement("UPDATE sessions_notes n " +
						"JOIN tournaments_v2_h2 c ON c.ID_T = n.SESSION_ID AND c.NOTES_T = 1 " +
						"LEFT JOIN tournaments_v2_h1 t ON t.ID_T = n.SESSION_ID AND t.NOTES_T = 1 " +
						"SET n.SESSION_ID = -n.SESSION_ID WHERE n.SESSION_ID > 0 AND t.ID_T IS NULL");
				int moved = pstmt.executeUpdate();
				SelnolinUtils.info("v2-813: game notes by module, "+moved+" cash game notes moved, "+copied+" shared notes copied for the cash game");
				// The marker is set only after both statements succeed. Both statements can run
				// again without changing rows they already handled.
				SelnolinApplication.getParametersService().addUpdate("checkNotesByModuleV2_813", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(conn, pstmt, null);
			}
		}
	}

	/**
	 * Runs only while the "sessions_files_v2.0.2" update is unrecorded. It creates the file_paths
	 * table and its unique index, asks the GUI service to retrieve file paths, and then blocks
	 * until the game service stops loading. The splash skips all ignored entries for the whole
	 * run, and the game service is told to collect only file paths.
	 */
	private void checkSessionsToRetrieve() {
		if( !SelnolinApplication.getParametersService().updateExists("sessions_files_v2.0.2") ){
			
			SelnolinWindow.getWindow().splash.setSkipAllIgnored(true);
			SelnolinApplication.getGameService().setJustFilePaths(true);
			Connection conn = null;
			Statement st = null;
			try {
				conn = getConnection("sessions_files_v2.0.2");
				st = conn.createStatement();
				
				try{
					st.execute("CREATE TABLE `file_paths` (ID bigint AUTO_INCREMENT NOT NULL, SITE_ID_T int, TID bigint NOT NULL, SESSION_TYPE tinyint(1) NOT NULL, FILEPATH varchar(256) NOT NULL, PRIMARY KEY (ID)) ENGINE = MyISAM");
				}
				catch(Exception e){
					// An existing table is only logged, so a repeated run still reaches the index
					// and the retrieval.
					if( e.getMessage().contains("already exists" ) )
						SelnolinUtils.error("table file_paths already exists");
					else
						SelnolinUtils.error(e.getMessage(), e);
				}
				
				try{
					st.execute("CREATE UNIQUE INDEX `file_paths_index` ON `file_paths` (TID, SESSION_TYPE, FILEPATH, SITE_ID_T);");
				}
				catch(Exception e){
					// A duplicate index is likewise only logged, so the retrieval below still
					// runs.
					if( e.getMessage().startsWith("Duplicate") )
						SelnolinUtils.error("index file_paths_index already exists");
					else
						SelnolinUtils.error(e.getMessage(), e);
				}
				// This runs even when either statement above failed, as long as a connection was
				// obtained.
				SelnolinApplication.getGuiService().retrieveFilePaths();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				// Each close has its own try, so a null handle (for example when getConnection
				// threw) or a failing close does not skip the next close.
				try { st.close(); } catch (Exception e) { }
				try { conn.close(); } catch (Exception e) { }
			}			
			
			// wait until the file paths have been loaded
			while( SelnolinApplication.getGameService().isLoading() ){
				// Polls once a second. An interrupt is swallowed and polling goes on.
				try{ Thread.sleep(1000); }catch(Exception e){ }
			}
			// Reset only after loading has finished, so the whole retrieval sees the skip flag
			// set.
			SelnolinWindow.getWindow().splash.setSkipAllIgnored(false);
		}
		
		
	}
	/**
	 * Sets STRUCTURE to SUPERTURBO for PartyGaming tournaments whose NAME contains "Hyper Turbo",
	 * in both the h1 and o1 tables, then records "v2_220_hyperturbo" so later starts skip it.
	 */
	private void checkPartyGamingHyperTurdoV2_220() {
		if( !SelnolinApplication.getParametersService().updateExists("v2_220_hyperturbo") ){
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("checkPartGamingHyperTurdoV2_220");
				
				
				// The % on both sides matches the text anywhere in NAME.
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET STRUCTURE=? WHERE NAME LIKE ? AND SITE_ID_T=?");
				pstmtUpdate.setInt(1, GameStructure.SUPERTURBO.getId());
				pstmtUpdate.setString(2, "%Hyper Turbo%");
				pstmtUpdate.setInt(3, RoomVariables.RoomType.PARTYGAMING.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET STRUCTURE=? WHERE NAME LIKE ? AND SITE_ID_T=?");
				pstmtUpdate.setInt(1, GameStructure.SUPERTURBO.getId());
				pstmtUpdate.setString(2, "%Hyper Turbo%");
				pstmtUpdate.setInt(3, RoomVariables.RoomType.PARTYGAMING.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				// Reached only if both updates succeed; otherwise the migration runs again on the
				// next start. Rerunning sets the same value, so rows already changed in the first
				// table are unaffected.
				SelnolinApplication.getParametersService().addUpdate("v2_220_hyperturbo", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				// The statement may already be closed above; JDBC defines a second close as having
				// no effect.
				try { pstmtUpdate.close(); } catch (Exception e) { }
				try { conn.close(); } catch (Exception e) { }
			}
			
		}
	}
	/**
	 * Same as the PartyGaming migration, but for Winamax names containing "Deglingos", recorded as
	 * "v2_208_wina_hyperturbo".
	 */
	private void checkWinamaxDeglingosHyperTurboV2_208() {
		if( !SelnolinApplication.getParametersService().updateExists("v2_208_wina_hyperturbo") ){
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("checkWinamaxDeglingosHyperTurboV2_208");
				
				
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET STRUCTURE=? WHERE NAME LIKE ? AND SITE_ID_T=?");
				pstmtUpdate.setInt(1, GameStructure.SUPERTURBO.getId());
				pstmtUpdate.setString(2, "%Deglingos%");
				pstmtUpdate.setInt(3, RoomVariables.RoomType.WINAMAX.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET STRUCTURE=? WHERE NAME LIKE ? AND SITE_ID_T=?");
				pstmtUpdate.setInt(1, GameStructure.SUPERTURBO.getId());
				pstmtUpdate.setString(2, "%Deglingos%");
				pstmtUpdate.setInt(3, RoomVariables.RoomType.WINAMAX.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				SelnolinApplication.getParametersService().addUpdate("v2_208_wina_hyperturbo", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				try { pstmtUpdate.close(); } catch (Exception e) { }
				try { conn.close(); } catch (Exception e) { }
			}
			
		}
	}
	
	/**
	 * In both tables, rows whose STRUCTURE is -3 get DEEP's id; recorded as
	 * "v2_202_wina_deepstack".
	 */
	private void checkWinamaxReentryAndDeepstackV2_202() {
		if( !SelnolinApplication.getParametersService().updateExists("v2_202_wina_deepstack") ){
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("checkWinamaxDeglingosHyperTurboV2_208");
				
				
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET STRUCTURE=? WHERE STRUCTURE=-3");
				pstmtUpdate.setInt(1, GameStructure.DEEP.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET STRUCTURE=? WHERE STRUCTURE=-3");
				pstmtUpdate.setInt(1, GameStructure.DEEP.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				SelnolinApplication.getParametersService().addUpdate("v2_202_wina_deepstack", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				try { pstmtUpdate.close(); } catch (Exception e) { }
				try { conn.close(); } catch (Exception e) { }
			}
			
		}
	}
	
	/**
	 * Recomputes FINISH_GROUP from FINISH for every row of the h1 table, then the o1 table, using
	 * one batch per table.
	 */
	private void updateFinishGroups(){
		if( !SelnolinApplication.getParametersService().updateExists("v2_151_finishgroups") ){
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-151]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			SelnolinUtils.info("updating finish groups");
			Connection conn = null;
			PreparedStatement pstmt = null;
			PreparedStatement pstmtUpdate = null;
			ResultSet res = null; 
			try {
				
				conn = getConnection("updateFinishGroups");
				pstmt = conn.prepareStatement("SELECT UNIQUE_ID, FINISH FROM tournaments_v2_h1");
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET FINISH_GROUP=? WHERE UNIQUE_ID=?");
				
				res = pstmt.executeQuery();
				// The batch holds one entry per row and is sent only after the scan. An empty
				// table gives an empty batch.
				while( res.next() ){
					long uid = res.getLong(1);
					// getInt returns 0 for a NULL FINISH, so such rows get the group for 0.
					int finish = res.getInt(2);
					int finishGroup = SelnolinUtils.getFinishGroup(finish);
					pstmtUpdate.setInt(1, finishGroup);
					pstmtUpdate.setLong(2, uid);
					pstmtUpdate.addBatch();
				}
				pstmtUpdate.executeBatch();
				res.close();
				pstmt.close();
				pstmtUpdate.close();
				
				
				pstmt = conn.prepareStatement("SELECT UNIQUE_ID, FINISH FROM tournaments_v2_o1");
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET FINISH_GROUP=? WHERE UNIQUE_ID=?");
				
				res = pstmt.executeQuery();
				while( res.next() ){
					long uid = res.getLong(1);
					int finish = res.getInt(2);
					int finishGroup = SelnolinUtils.getFinishGroup(finish);
					pstmtUpdate.setInt(1, finishGroup);
					pstmtUpdate.setLong(2, uid);
					pstmtUpdate.addBatch();
				}
				pstmtUpdate.executeBatch();
				res.close();
				pstmt.close();
				pstmtUpdate.close();
				// Recorded only after both tables were rewritten; a failure in either table leaves
				// it unrecorded.
				SelnolinApplication.getParametersService().addUpdate("v2_151_finishgroups", true);
				
				
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				// On the error path any of these handles may be null or still open.
				try { res.close(); } catch (Exception e) { }
				try { pstmtUpdate.close(); } catch (Exception e) { }
				try { pstmt.close(); } catch (Exception e) { }
				try { conn.close(); } catch (Exception e) { }
			}
			
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
		}
	}
	
	
	/**
	 * For each table, adds FINISH_CATEGORY (default 0) and its index, then fills the column from
	 * FINISH and PLAYERS through getFinishCategory.
	 */
	private void updateFinishCategories(){
		if( !SelnolinApplication.getParametersService().updateExists("v2_1197_finishcategories") ){
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1197]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			SelnolinUtils.info("updating finish categories");
			Connection conn = null;
			PreparedStatement pstmt = null;
			PreparedStatement pstmtUpdate = null;
			ResultSet res = null; 
			try {
				
				conn = getConnection("updateFinishGroups");
				
				// H1
				try {
					// Errors are printed and ignored, so a rerun where the column already exists
					// still reaches the fill step.
					pstmtUpdate = conn.prepareStatement("ALTER TABLE tournaments_v2_h1 ADD FINISH_CATEGORY tinyint(1) unsigned DEFAULT 0");
					pstmtUpdate.executeUpdate();					
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					DbUtils.closeQuietly(pstmtUpdate);					
				}
				
				try {
					// A failure here, such as an existing index, is likewise printed and ignored.
					pstmtUpdate = conn.prepareStatement("CREATE INDEX finish_category_index ON tournaments_v2_h1  (FINISH_CATEGORY)");
					pstmtUpdate.execute();
					pstmtUpdate.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					DbUtils.closeQuietly(pstmtUpdate);					
				}
				
				pstmt = conn.prepareStatement("SELECT UNIQUE_ID, FINISH, PLAYERS FROM tournaments_v2_h1");
				// This UPDATE relies on the column added above.
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET FINISH_CATEGORY=? WHERE UNIQUE_ID=?");
				
				res = pstmt.executeQuery();
				while( res.next() ){
					long uid = res.getLong(1);
					int finish = res.getInt(2);
					// NULL FINISH or PLAYERS values are read as 0.
					int players = res.getInt(3);
					int finishCategory = SelnolinUtils.getFinishCategory(finish, players);
					pstmtUpdate.setInt(1, finishCategory);
					pstmtUpdate.setLong(2, uid);
					pstmtUpdate.addBatch();
				}
				pstmtUpdate.executeBatch();
				res.close();
				pstmt.close();
				pstmtUpdate.close();
				
				// O1
				try {
					pstmtUpdate = conn.prepareStatement("ALTER TABLE tournaments_v2_o1 ADD FINISH_CATEGORY tinyint(1) unsigned DEFAULT 0");
					pstmtUpdate.executeUpdate();					
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					DbUtils.closeQuietly(pstmtUpdate);					
				}
				
				try {
					pstmtUpdate = conn.prepareStatement("CREATE INDEX finish_category_index ON tournaments_v2_o1  (FINISH_CATEGORY)");
					pstmtUpdate.execute();
					pstmtUpdate.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					DbUtils.closeQuietly(pstmtUpdate);					
				}
				
				pstmt = conn.prepareStatement("SELECT UNIQUE_ID, FINISH, PLAYERS FROM tournaments_v2_o1");
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET FINISH_CATEGORY=? WHERE UNIQUE_ID=?");
				
				res = pstmt.executeQuery();
				while( res.next() ){
					long uid = res.getLong(1);
					int finish = res.getInt(2);
					int players = res.getInt(3);
					int finishCategory = SelnolinUtils.getFinishCategory(finish, players);
					pstmtUpdate.setInt(1, finishCategory);
					pstmtUpdate.setLong(2, uid);
					pstmtUpdate.addBatch();
				}
				pstmtUpdate.executeBatch();
				res.close();
				pstmt.close();
				pstmtUpdate.close();
				// Recorded only after both tables are filled.
				SelnolinApplication.getParametersService().addUpdate("v2_1197_finishcategories", true);
				
				
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				// DbUtils.closeQuietly skips null arguments and swallows close errors.
				DbUtils.closeQuietly(conn, pstmt, res);
			}
			
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}
	}
	
	/**
	 * Creates the aliases table (PSEUDO unique) and the aliases_ids table. Any failure, including
	 * a table that already exists, is silently ignored.
	 */
	private void createAliases(){
		if( !SelnolinApplication.getParametersService().updateExists("v2_920_aliases") ){
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" - Aliases");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinUtils.info("creating aliases");
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet res = null;
			
			try {
				
				conn = getConnection("createAliases");
				
				try {
					pstmt = conn.prepareStatement(
							"CREATE TABLE `aliases` (\r\n" + 
									"  `ID` int(11) NOT NULL AUTO_INCREMENT,\r\n" + 
									"  `CREATED_AT` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\r\n" + 
									"  `HERO` tinyint(1) NOT NULL DEFAULT '1',\r\n" + 
									"  `PSEUDO` varchar(100) NOT NULL,\r\n" + 
									"  PRIMARY KEY (`ID`),\r\n" + 
									"  UNIQUE KEY `aliases_unique` (`PSEUDO`)\r\n" + 
									") ENGINE=MyISAM AUTO_INCREMENT=0 DEFAULT CHARSET=utf8");
					pstmt.executeUpdate();				
				} catch (Exception e) {					
				} finally{
					// closeQuietly also covers the case where prepareStatement threw and pstmt is
					// still null.
					DbUtils.closeQuietly(pstmt);					
				}
				
				try {
					pstmt = conn.prepareStatement(
							"CREATE TABLE `aliases_ids` (\r\n" + 
									"  `ID` int(11) NOT NULL AUTO_INCREMENT,\r\n" + 
									"  `PLAYER_ID` int(11) NOT NULL,\r\n" + 
									"  `ALIAS_ID` int(11) NOT NULL,\r\n" + 
									"  PRIMARY KEY (`ID`)\r\n" + 
									") ENGINE=MyISAM AUTO_INCREMENT=0 DEFAULT CHARSET=utf8");
					pstmt.execute();
					pstmt.close();					
				} catch (Exception e) {					
				} finally{
					DbUtils.closeQuietly(pstmt);					
				}
				
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally{
				DbUtils.closeQuietly(conn, pstmt, res);
			}
		}
	}

    /**
     * Verify if all tournaments have correct entrees to discriminate players
     * group in v2.
     */
    private void migrateSessionsWithWrongEntrees_v2_190() {
	if (!SelnolinApplication.getParametersService().updateExists("v2_190_wrong_nb_entrees_and_group")) {
	    SelnolinWindow.getWindow().splash
		    .setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-190]");
	    SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    PreparedStatement pstmtUpdateHero = null;
	    PreparedStatement pstmtUpdateOpponents = null;
	    ResultSet res = null;
	    try {
		SelnolinUtils.info("updating wrong nb entrees");
		conn = getConnection("migrateSessionsWithWrongEntrees_v2_190");
		// Both table suffixes go through identical statements. Each suffix's batches run once,
		// after its whole scan.
		int[] types = { 1, 2 };
		for (int type : types) {
		    // Rows with PLAYERS=-1 are left out and are never rewritten. The query returns one row
		    // per tournament.
		    pstmt = conn.prepareStatement("select ID_T, count(ID_T), PLAYERS, PLAYERS_GROUP, MAX(FINISH) from tournaments_v2_o"
			    + type + " where PLAYERS<>-1 group by ID_T");
		    pstmtUpdateHero = conn.prepareStatement("UPDATE tournaments_v2_h" + type + " SET PLAYERS=?,PLAYERS_GROUP=? WHERE ID_T=?");
		    pstmtUpdateOpponents = conn.prepareStatement("UPDATE tournaments_v2_o" + type + " SET PLAYERS=?,PLAYERS_GROUP=? WHERE ID_T=?");
		    res = pstmt.executeQuery();
		    long ID_T;
		    int nbRecords, nbPlayers, playersGroup, realPlayersGroup, finalNbPlayers, maxFinish;
		    while (res.next()) {
			ID_T = res.getLong(1);
			// The grouped count only covers the opponent table, so one is added for the hero's own
			// row.
			nbRecords = res.getInt(2) + 1;
			nbPlayers = res.getInt(3);
			playersGroup = res.getInt(4);
			maxFinish = res.getInt(5);
			finalNbPlayers = nbPlayers;
			// finalNbPlayers becomes the largest of the stored count, the highest finishing place
			// and the number of rows seen, so it is never lowered. Example: PLAYERS=4,
			// MAX(FINISH)=6 and 5 opponent rows give max(4, 6, 6) = 6.
			if (finalNbPlayers < maxFinish) {
			    finalNbPlayers = maxFinish;
			}
			if (finalNbPlayers < nbRecords) {
			    finalNbPlayers = nbRecords;
			}
			realPlayersGroup = SelnolinUtils.getEntriesCategoryOf(finalNbPlayers);
			// Only tournaments whose count or group actually changes are batched. Hero and
			// opponent rows always get the same values, so both tables stay consistent.
			if ((finalNbPlayers != nbPlayers) || (realPlayersGroup != playersGroup)) {
			    pstmtUpdateHero.setInt(1, finalNbPlayers);
			    pstmtUpdateHero.setInt(2, realPlayersGroup);
			    pstmtUpdateHero.setLong(3, ID_T);
			    pstmtUpdateHero.addBatch();
			    pstmtUpdateOpponents.setInt(1, finalNbPlayers);
			    pstmtUpdateOpponents.setInt(2, SelnolinUtils.getEntriesCategoryOf(finalNbPlayers));
			    pstmtUpdateOpponents.setLong(3, ID_T);
			    pstmtUpdateOpponents.addBatch();
			}
		    }
		    pstmtUpdateHero.executeBatch();
		    pstmtUpdateOpponents.executeBatch();
		    res.close();
		    pstmt.close();
		    pstmtUpdateHero.close();
		    pstmtUpdateOpponents.close();
		}
		// Reached only if both suffixes finish. On an exception the marker is not stored, so the
		// check runs again on the next start.
		SelnolinApplication.getParametersService().addUpdate("v2_190_wrong_nb_entrees_and_group", true);
	    } catch (Exception e) {
		SelnolinUtils.error(e.getMessage(), e);
	    } finally {
		try {
		    res.close();
		} catch (Exception e) {
		}
		try {
		    pstmtUpdateHero.close();
		} catch (Exception e) {
		}
		try {
		    pstmt.close();
		} catch (Exception e) {
		}
		try {
		    conn.close();
		} catch (Exception e) {
		}
	    }
	    // The bar goes back to determinate whether the check succeeded or not, because exceptions
	    // are caught above.
	    SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
	}
    }

    /**
     * Check if hyperturbo tournaments are well detected into iGaming.
     */
    private void checkIGamingHyperTurboV2_266() {
	if (!SelnolinApplication.getParametersService().updateExists("v2_266_igaming_hyperturbo")) {
	    SelnolinWindow.getWindow().splash.setProgressText(
		    I18NManager.getMessage("splash.init.checks") + " [v2-266]");
	    SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
	    SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
	    Connection conn = null;
	    PreparedStatement pstmtUpdate = null;
	    try {
		conn = getConnection("checkIGamingHyperTurboV2_266");
		pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1"
			+ " SET STRUCTURE=? WHERE (NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
		// Any hero row on the iGaming site whose name matches one of the three patterns becomes
		// SUPERTURBO, whatever its current structure.
		pstmtUpdate.setInt(1, GameStructure.SUPERTURBO.getId());
		pstmtUpdate.setString(2, "%aquarium%");
		// The apostrophe travels as a bound parameter, so it needs no escaping in the SQL text.
		pstmtUpdate.setString(3, "%aqua'deau%");
		pstmtUpdate.setString(4, "%instasat%");
		pstmtUpdate.setInt(5, RoomVariables.RoomType.IGAMING.getId());
		pstmtUpdate.executeUpdate();
		pstmtUpdate.close();
		// A skip here returns before the marker is stored, so the whole check repeats on the next
		// start. Re-running is harmless because the update sets a fixed value.
		if (SelnolinWindow.getWindow().splash.isSkip()) {
		    return;
		}
		pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1"
			+ " SET STRUCTURE=? WHERE (NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
		pstmtUpdate.setInt(1, GameStructure.SUPERTURBO.getId());
		pstmtUpdate.setString(2, "%aquarium%");
		pstmtUpdate.setString(3, "%aqua'deau%");
		pstmtUpdate.setString(4, "%instasat%");
		pstmtUpdate.setInt(5, RoomVariables.RoomType.IGAMING.getId());
		pstmtUpdate.executeUpdate();
		pstmtUpdate.close();
		SelnolinApplication.getParametersService().addUpdate("v2_266_igaming_hyperturbo", true);
	    } catch (Exception e) {
		SelnolinUtils.error(e.getMessage(), e);
	    } finally {
		try {
		    pstmtUpdate.close();
		} catch (Exception e) {
		}
		try {
		    conn.close();
		} catch (Exception e) {
		}
	    }
	    // The skip flag is cleared so a skip pressed here does not cancel the next check.
	    SelnolinWindow.getWindow().splash.setSkip(false);
	    SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
	}
    }

    /**
     * Check all iGaming exceptional formats and set correct number of entrees.
     */
    private void checkIGamingSpecialFormatsEntreesV2_267() {
	if (!SelnolinApplication.getParametersService().updateExists("v2_267_igaming_special_formats_entrees")) {
	    SelnolinWindow.getWindow().splash.setProgressText(
		    I18NManager.getMessage("splash.init.checks") + " [v2-267]");
	    SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
	    SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet res = null;
	    PreparedStatement pstmtUpdateTournaments = null;
	    PreparedStatement pstmtUpdateHands = null;
	    try {
		conn = getConnection("checkIGamingSpecialFormatsEntreesV2_267");
		long id;
		// Instasat
		for (String heroOp : new String[] { "h", "o" }) {
		    pstmtUpdateTournaments = conn.prepareStatement("UPDATE tournaments_v2_" + heroOp
			    + "1 SET SEATS=? WHERE ID_T=?");
		    pstmtUpdateHands = conn.prepareStatement("UPDATE hands_summaries_v2_" + heroOp
			    + "1 SET FORMAT=? WHERE TOURNAMENT_ID=?");
		    pstmt = conn.prepareStatement("SELECT ID_T FROM tournaments_v2_" + heroOp
			    + "1 WHERE NAME LIKE ? AND SITE_ID_T=? GROUP BY ID_T");
		    pstmt.setString(1, "%InstaSat%");
		    pstmt.setInt(2, RoomVariables.RoomType.IGAMING.getId());
		    SelnolinUtils.info("selecting...");
		    res = pstmt.executeQuery();
		    while (res.next()) {
			id = res.getLong(1);
			SelnolinUtils.info("id:" + id);
			pstmtUpdateTournaments.setInt(1, 3);
			pstmtUpdateTournaments.setLong(2, id);
			pstmtUpdateTournaments.executeUpdate();

			// Skip is checked after every single statement. Returning leaves the marker unset, so
			// the pass repeats later. Every statement writes constant values, so repeating it is
			// harmless.
			if (SelnolinWindow.getWindow().splash.isSkip()) {
			    return;
			}
			pstmtUpdateHands.setInt(1, 3);
			pstmtUpdateHands.setLong(2, id);
			pstmtUpdateHands.executeUpdate();

			if (SelnolinWindow.getWindow().splash.isSkip()) {
			    return;
			}
		    }
		    res.close();
		    pstmt.close();
		    pstmtUpdateTournaments.close();
		    pstmtUpdateHands.close();
		    SelnolinUtils.info("done...");
		}

		// Aquarium
		for (String heroOp : new String[] { "h", "o" }) {
		    pstmtUpdateTournaments = conn.prepareStatement("UPDATE tournaments_v2_" + heroOp
			    + "1 SET SEATS=?, PLAYERS=?, PLAYERS_GROUP=? WHERE ID_T=?");
		    pstmtUpdateHands = conn.prepareStatement("UPDATE hands_summaries_v2_" + heroOp
			    + "1 SET FORMAT=? WHERE TOURNAMENT_ID=?");
		    pstmt = conn.prepareStatement("SELECT ID_T FROM tournaments_v2_" + heroOp
			    + "1 WHERE NAME LIKE ? AND SITE_ID_T=? GROUP BY ID_T");
		    // This pattern is narrower than the "%aquarium%" used for the structure check, so only
		    // names containing it get the new seat count.
		    pstmt.setString(1, "%Aquarium Sit&Go%");
		    pstmt.setInt(2, RoomVariables.RoomType.IGAMING.getId());
		    SelnolinUtils.info("selecting...");
		    res = pstmt.executeQuery();
		    while (res.next()) {
			id = res.getLong(1);
			SelnolinUtils.info("id:" + id);
			// Unlike the other two formats, Aquarium also fixes PLAYERS to 6 and recomputes
			// PLAYERS_GROUP from that count.
			pstmtUpdateTournaments.setInt(1, 6);
			pstmtUpdateTournaments.setInt(2, 6);
			pstmtUpdateTournaments.setInt(3, SelnolinUtils.getEntriesCategoryOf(6));
			pstmtUpdateTournaments.setLong(4, id);
			pstmtUpdateTournaments.executeUpdate();
			if (SelnolinWindow.getWindow().splash.isSkip()) {
			    return;
			}
			pstmtUpdateHands.setInt(1, 3);
			pstmtUpdateHands.setLong(2, id);
			pstmtUpdateHands.executeUpdate();
			if (SelnolinWindow.getWindow().splash.isSkip()) {
			    return;
			}
		    }
		    res.close();
		    pstmt.close();
		    pstmtUpdateTournaments.close();
		    pstmtUpdateHands.close();
		    SelnolinUtils.info("done...");
		}

		// Aqua'deau
		for (String heroOp : new String[] { "h", "o" }) {
		    pstmtUpdateTournaments = conn.prepareStatement("UPDATE tournaments_v2_" + heroOp
			    + "1 SET SEATS=? WHERE ID_T=?");
		    pstmtUpdateHands = conn.prepareStatement("UPDATE hands_summaries_v2_" + heroOp
			    + "1 SET FORMAT=? WHERE TOURNAMENT_ID=?");
		    pstmt = conn.prepareStatement("SELECT ID_T FROM tournaments_v2_" + heroOp
			    + "1 WHERE NAME LIKE ? AND SITE_ID_T=? GROUP BY ID_T");
		    pstmt.setString(1, "%Freeroll Aqua'deau%");
		    pstmt.setInt(2, RoomVariables.RoomType.IGAMING.getId());
		    SelnolinUtils.info("selecting...");
		    res = pstmt.executeQuery();
		    while (res.next()) {
			id = res.getLong(1);
			SelnolinUtils.info("id:" + id);
			pstmtUpdateTournaments.setInt(1, 3);
			pstmtUpdateTournaments.setLong(2, id);
			pstmtUpdateTournaments.executeUpdate();
			if (SelnolinWindow.getWindow().splash.isSkip()) {
			    return;
			}
			pstmtUpdateHands.setInt(1, 3);
			pstmtUpdateHands.setLong(2, id);
			pstmtUpdateHands.executeUpdate();
			if (SelnolinWindow.getWindow().splash.isSkip()) {
			    return;
			}
		    }
		    res.close();
		    pstmt.close();
		    pstmtUpdateTournaments.close();
		    pstmtUpdateHands.close();
		    SelnolinUtils.info("done...");
		}
		SelnolinApplication.getParametersService().addUpdate("v2_267_igaming_special_formats_entrees", true);
	    } catch (Exception e) {
		SelnolinUtils.error(e.getMessage(), e);
	    } finally {
		try {
		    res.close();
		} catch (Exception e) {
		}
		try {
		    pstmt.close();
		} catch (Exception e) {

		}
		try {
		    pstmtUpdateTournaments.close();
		} catch (Exception e) {
		}
		try {
		    pstmtUpdateHands.close();
		} catch (Exception e) {
		}
		try {
		    conn.close();
		} catch (Exception e) {
		}
	    }
	    SelnolinWindow.getWindow().splash.setSkip(false);
	}
	// This sits outside the guard, so the bar is reset even when the marker already exists.
	SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
    }

    /**
     * Update limit details of cash games and tournaments.
     */
    private void checkWrongLimitsV2_163() {
	final JProgressBar progress = SelnolinWindow.getWindow().splash.getProgress();
	// The current bar value is saved and restored at the end, so the percentage display does not
	// disturb whatever uses the bar next.
	int currentValue = progress.getValue();
	ChangeListener listener = new ChangeListener() {
	    @Override
	    public void stateChanged(ChangeEvent e) {
		// Example: value 25 with maximum 50 shows 50%.
		int percent = (progress.getValue() * 100) / progress.getMaximum();
		SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")
			+ " [v2-163] : " + percent + "%");
	    }
	};
	progress.addChangeListener(listener);
	if (!SelnolinApplication.getParametersService().updateExists("checkWrongLimitsV2_163")) {
	    SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")
		    + " [v2-163]");
	    // Both service calls share this 0..50 bar. The listener turns its position into the
	    // percentage text.
	    progress.setMinimum(0);
	    progress.setMaximum(50);
	    progress.setValue(0);
	    SelnolinApplication.getGameService().updateLimitDetailsCashgame(progress);
	    SelnolinApplication.getGameService().updateLimitDetailsTournaments(progress);
	    SelnolinApplication.getParametersService().addUpdate("checkWrongLimitsV2_163", true);
	}
	// The listener is removed so later progress on the same bar does not show the [v2-163] text.
	progress.removeChangeListener(listener);
	progress.setValue(currentValue);
    }

	/**
	 * Mark the Winamax knockout tournaments (hero and opponents) with the knockout specialty
	 * This will run once only
	 */
	private void checkWinamaxKOSpecialtyV2_325()
	{
		// Runs once: the flag is only written after both tables are updated, so an exception or a
		// skip makes it run again on next start.
		if(!SelnolinApplication.getParametersService().updateExists("checkWinamaxKOSpecialtyV2_325"))
		{
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-266]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			
			try
			{				
				conn = getConnection("checkIGamingHyperTurboV2_266");
				
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET SPECIAL_TYPE=? WHERE (NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
				pstmtUpdate.setInt(1,GameSpecialty.KNOCKOUT_TYPE.getId());
				pstmtUpdate.setString(2,"%Kill The Fish%");
				pstmtUpdate.setString(3,"%PAYBACK%");
				pstmtUpdate.setInt(4,RoomVariables.RoomType.WINAMAX.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				
				// Skip is checked between the two tables. Rerunning the hero update on next start
				// only rewrites the same value.
				if(!SelnolinWindow.getWindow().splash.isSkip())
				{
					pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET SPECIAL_TYPE=? WHERE (NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
					pstmtUpdate.setInt(1,GameSpecialty.KNOCKOUT_TYPE.getId());
					pstmtUpdate.setString(2,"%Kill The Fish%");
					pstmtUpdate.setString(3,"%PAYBACK%");
					pstmtUpdate.setInt(4,RoomVariables.RoomType.WINAMAX.getId());
					pstmtUpdate.executeUpdate();
					pstmtUpdate.close();
					
					SelnolinApplication.getParametersService().addUpdate("checkWinamaxKOSpecialtyV2_325",true);
				}
				else
				{
					// skipped : leaves without resetting the splash
					return;
				}
				
			}
			catch(Exception e)
			{
				SelnolinUtils.error(e.getMessage(),e);
			}
			finally
			{				
				try
				{
					pstmtUpdate.close();
				}
				catch(Exception e)
				{
				}
				try
				{
					conn.close();
				}
				catch(Exception e)
				{
				}
			}
			
			// Clears the skip so that later checks do not see this press.
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		}
	}
	
	private void checkWinamaxMysteryKOSpecialtyV2_1286()
	{
		if(!SelnolinApplication.getParametersService().updateExists("checkWinamaxMysteryKOSpecialtyV2_1286_2"))
		{
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" Mystery KO");
			// There is no skip here: both tables are always updated, and the flag is written only
			// if neither statement fails.
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			
			try
			{			
				conn = getConnection("checkWinamaxMysteryKOSpecialtyV2_1286");				
				// Keeps names containing "mystery" that either have no hyphen at all or end with a
				// hyphen placed after "mystery".
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET SPECIAL_TYPE=? WHERE NAME LIKE '%mystery%' AND (NAME NOT LIKE '%-%' OR NAME LIKE '%mystery%-') AND SITE_ID_T="+RoomVariables.RoomType.WINAMAX.getId());
				pstmtUpdate.setInt(1,GameSpecialty.MYSTERY_KO_TYPE.getId());				
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();				
				pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET SPECIAL_TYPE=? WHERE NAME LIKE '%mystery%' AND (NAME NOT LIKE '%-%' OR NAME LIKE '%mystery%-') AND SITE_ID_T="+RoomVariables.RoomType.WINAMAX.getId());
				pstmtUpdate.setInt(1,GameSpecialty.MYSTERY_KO_TYPE.getId());
				pstmtUpdate.executeUpdate();
				pstmtUpdate.close();
				SelnolinApplication.getParametersService().addUpdate("checkWinamaxMysteryKOSpecialtyV2_1286_2",true);				
			}
			catch(Exception e)
			{
				SelnolinUtils.error(e.getMessage(),e);
			}
			finally
			{				
				try
				{
					pstmtUpdate.close();
				}
				catch(Exception e)
				{
				}
				try
				{
					conn.close();
				}
				catch(Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Compute the limits (limit details) from the tournaments and write the result on both the hero summaries and the opponent summaries.
	 * Handled in batches of 500 tournaments, with a skip button
	 * so that the task can be canceled and resumed on next start.
	 * This will run once only
	 */
	private void checkHandsLimitDetailsV2_1543()
	{
		if(!SelnolinApplication.getParametersService().updateExists("checkHandsLimitDetailsV2_1543"))
		{
			boolean skiped = false;
			
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1543]");
			SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
			
			Connection conn = null;
			PreparedStatement pstmtCount = null;
			ResultSet resCount = null;
			PreparedStatement pstmtSelect = null;
			ResultSet res = null;
			PreparedStatement pstmtUpdateHero = null;
			PreparedStatement pstmtUpdateOpponents = null;
			
			try
			{
				conn = getConnection("checkHandsLimitDetailsV2_1543");
				
				// total : tournaments / already managed (ID_T up to the stored cursor)
				int total = 0;
				
				pstmtCount = conn.prepareStatement("SELECT COUNT(DISTINCT ID_T) FROM tournaments_v2_h1");
				resCount = pstmtCount.executeQuery();
				if(resCount.next()) total = resCount.getInt(1);
				resCount.close();
				pstmtCount.close();
				
				long lastId = 0;
				
				pstmtCount = conn.prepareStatement("SELECT VALUE FROM UPDATES WHERE NAME=?");
				pstmtCount.setString(1,"checkHandsLimitDetailsV2_1543_cursor");
				resCount = pstmtCount.executeQuery();
				if(resCount.next())
				{
					// An unreadable cursor restarts from the first tournament. Redoing work is
					// harmless because the updates only set the same value again.
					try { lastId = Long.parseLong(resCount.getString(1)); } catch(Exception e) { lastId=0; }
				}
				resCount.close();
				pstmtCount.close();
				
				int nbManaged = 0;
				
				if(lastId>0)
				{
					// Rebuilds the progress count from the cursor, so a resumed run shows the
					// tournaments already handled.
					pstmtCount = conn.prepareStatement("SELECT COUNT(DISTINCT ID_T) FROM tournaments_v2_h1 WHERE ID_T<=?");
					pstmtCount.setLong(1,lastId);
					resCount = pstmtCount.executeQuery();
					if(resCount.next()) nbManaged = resCount.getInt(1);
					resCount.close();
					pstmtCount.close();
				}
				
				final int BY_BATCH = 500;
				int nbHero = 0;
				int nbOpponents = 0;
				boolean hasMore = true;
				
				// Keyset paging: each batch reads the next 500 tournaments strictly after the
				// cursor, in ID_T order, so a resumed run never repeats a batch. MIN picks a
				// single value when a tournament has several rows with different limit details.
				pstmtSelect = conn.prepareStatement("SELECT ID_T, MIN(LIMIT_DETAILS_T) FROM tournaments_v2_h1 WHERE ID_T>? GROUP BY ID_T ORDER BY ID_T LIMIT "+BY_BATCH);
				// The <> test leaves rows that already hold the value untouched, so the counts
				// only cover changed hands. Rows whose LIMIT_DETAILS is NULL never match <> and
				// are not updated.
				pstmtUpdateHero = conn.prepareStatement("UPDATE hands_summaries_v2_h1 SET LIMIT_DETAILS=? WHERE TOURNAMENT_ID=? AND LIMIT_DETAILS<>?");
				pstmtUpdateOpponents = conn.prepareStatement("UPDATE hands_summaries_v2_o1 SET LIMIT_DETAILS=? WHERE TOURNAMENT_ID=? AND LIMIT_DETAILS<>?");
				
				SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.limit_details.running").replace("[MANAGED]",""+nbManaged).replace("[TOTAL]",""+total));
				
				// Skip is checked only between batches, so a batch that has started always
				// finishes and saves its cursor. The loop ends only on an empty select: 1200
				// tournaments give batches of 500, 500 and 200, then one empty query.
				while(hasMore && !SelnolinWindow.getWindow().splash.isSkip())
				{
					hasMore = false;
					int nbInBatch = 0;
					
					pstmtSelect.setLong(1,lastId);
					res = pstmtSelect.executeQuery();
					
					while(res.next())
					{
						hasMore = true;
						long idT = res.getLong(1);
						int limitDetails = res.getInt(2);
						lastId = idT;
						
						pstmtUpdateHero.setInt(1,limitDetails);
						pstmtUpdateHero.setLong(2,idT);
						pstmtUpdateHero.setInt(3,limitDetails);
						pstmtUpdateHero.addBatch();
						
						pstmtUpdateOpponents.setInt(1,limitDetails);
						pstmtUpdateOpponents.setLong(2,idT);
						pstmtUpdateOpponents.setInt(3,limitDetails);
						pstmtUpdateOpponents.addBatch();
						nbInBatch++;
					}
					res.close();
					
					if(nbInBatch>0)
					{
						for(int n : pstmtUpdateHero.executeBatch())
						{
							// executeBatch may return negative status codes such as
							// SUCCESS_NO_INFO instead of a row count, so only positive counts are
							// added.
							if(n>0) nbHero += n;
						}
						pstmtUpdateHero.clearBatch();
						
						for(int n : pstmtUpdateOpponents.executeBatch())
						{
							if(n>0) nbOpponents += n;
						}
						pstmtUpdateOpponents.clearBatch();
						
						// record the progression, so that a skip or a shutdown can be resumed
						pstmtCount = conn.prepareStatement("UPDATE UPDATES SET VALUE=? WHERE NAME=?");
						pstmtCount.setString(1,""+lastId);
						pstmtCount.setString(2,"checkHandsLimitDetailsV2_1543_cursor");
						// The cursor row does not exist before the first batch, so a zero-row
						// update falls back to an insert.
						if(pstmtCount.executeUpdate()==0)
						{
							pstmtCount.close();
							pstmtCount = conn.prepareStatement("INSERT INTO UPDATES (NAME,VALUE) VALUES (?,?)");
							pstmtCount.setString(1,"checkHandsLimitDetailsV2_1543_cursor");
							pstmtCount.setString(2,""+lastId);
							pstmtCount.execute();
						}
						pstmtCount.close();
						
						nbManaged += nbInBatch;
						SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.limit_details.running").replace("[MANAGED]",""+nbManaged).replace("[TOTAL]",""+total));
					}
				}
				
				// hasMore is still true here only when skip stopped the loop, including a skip
				// pressed before the first batch.
				if(!hasMore)
				{
					SelnolinUtils.error("LIMIT DETAILS v2-1543 : " + nbHero + " hero hand(s) and " + nbOpponents + " opponent hand(s) realigned on their tournament, " + nbManaged + " tournament(s) read");
					SelnolinApplication.getParametersService().addUpdate("checkHandsLimitDetailsV2_1543",true);
					// Once the task is flagged as done, the cursor is dropped.
					SelnolinApplication.getParametersService().deleteUpdate("checkHandsLimitDetailsV2_1543_cursor");
				}
				else
				{
					// skipped : the cursor already allows the task to be resumed on next start
					skiped = true;
					SelnolinUtils.error("LIMIT DETAILS v2-1543 : interrupted after " + nbManaged + " tournament(s), resumes after ID_T " + lastId);
				}
			}
			catch(Exception e)
			{
				SelnolinUtils.error(e.getMessage(),e);
			}
			finally
			{
				try { res.close(); } catch(Exception e) {}
				try { pstmtSelect.close(); } catch(Exception e) {}
				try { pstmtUpdateHero.close(); } catch(Exception e) {}
				try { pstmtUpdateOpponents.close(); } catch(Exception e) {}
				try { resCount.close(); } catch(Exception e) {}
				try { pstmtCount.close(); } catch(Exception e) {}
				try { conn.close(); } catch(Exception e) {}
			}
			
			// Restores the skip button to its default state for the checks that follow.
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			SelnolinWindow.getWindow().splash.setSkip(false);
		}
	}

  /**
   * Fills the hand_infos table from the hand summaries, by ranges of HAND_ID,
   * resuming from the cursor kept in the UPDATES table. Once the filling went
   * through, the table is checked against the hero hands and repaired when it is
   * out of step : rows without a witness are removed and the hands missing a row
   * are recomputed.
   *
   * A repair interrupted leaves its mark, so the next start repairs again. The
   * number of hands sharing their HAND_ID with another one is kept after a repair,
   * as the table holds one row per HAND_ID.
   */
  private void checkHandInfosV2_1501() {
    // This only decides whether the done mark has to be added. The filling and the check run on
    // every start.
    boolean completed = SelnolinApplication.getParametersService().updateExists("checkHandInfosV2_1501");
    boolean repairPending = SelnolinApplication.getParametersService().updateExists("checkHandInfosV2_1501_repair");
    boolean skiped = false;
    boolean splashShown = false;
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet res = null;
    try {
      SelnolinWindow.getWindow().splash.setSkipAllIgnored(true);

      conn = getConnection("checkHandInfosV2_1501");

      // the hero hands of both modules, and the highest HAND_ID among them
      int nbAllHeroHands = 0;
      long maxId = 0;
      for (int module = 1; module <= 2; module++) {
        pstmt = conn.prepareStatement("SELECT COUNT(*), MAX(HAND_ID) FROM hands_summaries_v2_h" + module);
        res = pstmt.executeQuery();
        if (res.next()) {
          nbAllHeroHands = nbAllHeroHands + res.getInt(1);
          // MAX on an empty table is NULL, which getLong reads as 0. With no hero hands, maxId
          // stays 0 and the filling is skipped.
          maxId = Math.max(maxId, res.getLong(2));
        }
        res.close();
        pstmt.close();
      }

      // up to which HAND_ID the range filling already went
      long lastId = 0;
      pstmt = conn.prepareStatement("SELECT VALUE FROM UPDATES WHERE NAME=?");
      pstmt.setString(1, "checkHandInfosV2_1501_cursor");
      res = pstmt.executeQuery();
      if (res.next()) {
        try {
          lastId = Long.parseLong(res.getString(1));
        } catch (Exception e) {
          // An unreadable cursor restarts the filling from the first HAND_ID.
          lastId = 0;
        }
      }
      res.close();
      pstmt.close();

      // the cursor before this run's filling, for the stale check below
      long cursorBefore = lastId;

      int nbWritten = 0;
      // The cursor only moves up, so hero hands stored later below it are not filled here. Only
      // the check and repair below reach them.
      if (lastId < maxId) {
        // so the user knows what takes so long
        if (!splashShown) {
          SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1501]");
          SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
          SelnolinWindow.getWindow().splash.setSkip(false);
          SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
          SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
          splashShown = true;
        }

        // the hero hands left beyond the cursor
        int nbToCover = 0;
        for (int module = 1; module <= 2; module++) {
          pstmt = conn.prepareStatement("SELECT COUNT(*) FROM hands_summaries_v2_h" + module + " WHERE HAND_ID>?");
          pstmt.setLong(1, lastId);
          res = pstmt.executeQuery();
          if (res.next()) {
            nbToCover = nbToCover + res.getInt(1);
          }
          res.close();
          pstmt.close();
        }
        int nbManaged = nbAllHeroHands - nbToCover;

        // by ranges of HAND_ID, so a step never reads the whole table
        long BY_RANGE = 20000L;
        PreparedStatement pstmtFill = conn.prepareStatement(handInfosFill("HAND_ID>? AND HAND_ID<=?"));
        try {
          SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + Math.min(nbManaged, nbAllHeroHands)).replace("[TOTAL]", "" + nbAllHeroHands));
          while (lastId < maxId) {
            if (SelnolinWindow.getWindow().splash.isSkip()) {
              skiped = true;
              break;
            }
            // Ranges are half open and stop at maxId. With lastId 0 and maxId 45,000 the steps are
            // (0, 20000], (20000, 40000] and (40000, 45000].
            long upTo = Math.min(lastId + BY_RANGE, maxId);

            // one pair of bounds for each of the four summaries tables
            for (int k = 0; k < 4; k++) {
              // handInfosFill splices the range into four WHERE clauses, in the order h1, o1, h2,
              // o2, so the statement takes eight parameters: (lastId, upTo] is bound to 1-2, 3-4,
              // 5-6 and 7-8.
              pstmtFill.setLong(2 * k + 1, lastId);
              pstmtFill.setLong(2 * k + 2, upTo);
            }
            int n = pstmtFill.executeUpdate();
            nbWritten = nbWritten + n;
            // MySQL reports 2 affected rows for each row that REPLACE overwrote, so nbManaged can
            // run past the total. The progress text clamps it with Math.min.
            nbManaged = nbManaged + n;
            lastId = upTo;

            // saved after the fill, so a crash between the two redoes the range instead of skipping it
            pstmt = conn.prepareStatement("UPDATE UPDATES SET VALUE=? WHERE NAME=?");
            pstmt.setString(1, "" + lastId);
            pstmt.setString(2, "checkHandInfosV2_1501_cursor");
            if (pstmt.executeUpdate() == 0) {
              pstmt.close();
              pstmt = conn.prepareStatement("INSERT INTO UPDATES (NAME,VALUE) VALUES (?,?)");
              pstmt.setString(1, "checkHandInfosV2_1501_cursor");
              pstmt.setString(2, "" + lastId);
              pstmt.execute();
            }
            pstmt.close();

            SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + Math.min(nbManaged, nbAllHeroHands)).replace("[TOTAL]", "" + nbAllHeroHands));
          }
        } finally {
          DbUtils.closeQuietly(pstmtFill);
        }
      }

      if (skiped) {
        // the next start resumes from the saved cursor
        SelnolinUtils.error("HAND INFOS v2-1501 : interrupted, resumes after HAND_ID " + lastId + " of " + maxId);
      } else {
        if (!completed) {
          // Set even when the check below then repairs, as the range filling itself went through.
          SelnolinApplication.getParametersService().addUpdate("checkHandInfosV2_1501", true);
        }

        int nbInfos = 0;
        pstmt = conn.prepareStatement("SELECT COUNT(*) FROM hand_infos");
        res = pstmt.executeQuery();
        if (res.next()) {
          nbInfos = res.getInt(1);
        }
        res.close();
        pstmt.close();

        // the hands at the cursor before this run and at maxId that have no row
        int nbStale = 0;
        pstmt = conn.prepareStatement("SELECT COUNT(*) FROM (" +
             "SELECT HAND_ID, HAND_NUM FROM hands_summaries_v2_h1 WHERE HAND_ID IN (?,?) " +
             "UNION ALL SELECT HAND_ID, HAND_NUM FROM hands_summaries_v2_h2 WHERE HAND_ID IN (?,?)" +
             ") AS h " +
             "LEFT JOIN hand_infos ON hand_infos.HAND_ID_I = h.HAND_ID AND hand_infos.HAND_NUM_I = h.HAND_NUM " +
             "WHERE hand_infos.HAND_ID_I IS NULL");
        pstmt.setLong(1, cursorBefore);
        pstmt.setLong(2, maxId);
        pstmt.setLong(3, cursorBefore);
        pstmt.setLong(4, maxId);
        res = pstmt.executeQuery();
        if (res.next()) {
          nbStale = res.getInt(1);
        }
        res.close();
        pstmt.close();

        // the hands sharing their HAND_ID with another one, as counted by the last repair
        int nbGap = 0;
        try {
          String gap = readUpdateValue(conn, "checkHandInfosV2_1501_gap");
          nbGap = gap == null ? 0 : Integer.parseInt(gap);
        } catch (NumberFormatException e) {
          // A -1 throws the sum in the check below off by one, so a repair normally runs and
          // writes the value again.
          nbGap = -1;
        }

        // In step when the rows plus the hands known to share a HAND_ID match the hero hands, both
        // bound hands have a row, and no repair was left half done. With 10,000 hero hands, 9,990
        // rows and a stored gap of 10, 9,990 + 10 = 10,000 and nothing is repaired.
        if (nbInfos + nbGap == nbAllHeroHands && nbStale == 0 && !repairPending) {
          if (nbWritten > 0) {
            SelnolinUtils.error("HAND INFOS v2-1501 : " + nbWritten + " row(s) written, " + nbInfos + " for " + nbAllHeroHands + " hand(s), up to HAND_ID " + maxId);
          }
        } else {
          if (!splashShown) {
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1501]");
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
            SelnolinWindow.getWindow().splash.setSkip(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
            splashShown = true;
          }
          SelnolinUtils.error("HAND INFOS v2-1501 : out of step, " + nbInfos + " row(s) for " + nbAllHeroHands + " hand(s)" + (nbGap > 0 ? " (" + nbGap + " sharing a HAND_ID)" : "") + ", " + nbStale + " stale witness(es)" + (repairPending ? ", previous repair interrupted" : "") + " : repairing");

          // marked before anything is changed, so an interrupted repair is run again at the next start
          if (!repairPending) {
            SelnolinApplication.getParametersService().addUpdate("checkHandInfosV2_1501_repair", true);
          }

          // the rows left without a witness in either module
          pstmt = conn.prepareStatement("DELETE hand_infos FROM hand_infos " +
               "LEFT JOIN hands_summaries_v2_h1 AS h1 ON h1.HAND_ID = hand_infos.HAND_ID_I " +
               "LEFT JOIN hands_summaries_v2_h2 AS h2 ON h2.HAND_ID = hand_infos.HAND_ID_I " +
               "WHERE h1.HAND_ID IS NULL AND h2.HAND_ID IS NULL");
          int nbOrphans = pstmt.executeUpdate();
          pstmt.close();

          // the hero hands missing a row, matched on both HAND_ID and HAND_NUM
          List<Long> toFill = new ArrayList<>();
          for (int module = 1; module <= 2; module++) {
            pstmt = conn.prepareStatement("SELECT h.HAND_ID FROM hands_summaries_v2_h" + module + " AS h " +
                 "LEFT JOIN hand_infos ON hand_infos.HAND_ID_I = h.HAND_ID AND hand_infos.HAND_NUM_I = h.HAND_NUM " +
                 "WHERE hand_infos.HAND_ID_I IS NULL");
            res = pstmt.executeQuery();
            while (res.next()) {
              // The same HAND_ID can be listed more than once, from both modules or from hands
              // sharing it. Duplicates in the IN list below match the same rows.
              toFill.add(res.getLong(1));
            }
            res.close();
            pstmt.close();
          }

          // Missing hands are recomputed 1000 HAND_IDs per statement to bound its length. For
          // example, 2,500 hands take three statements, of 1000, 1000 and 500.
          int BY_LIST = 1000;
          int nbRepaired = 0;
          SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + Math.min(nbRepaired, toFill.size())).replace("[TOTAL]", "" + toFill.size()));
          for (int from = 0; from < toFill.size(); from = from + BY_LIST) {
            if (SelnolinWindow.getWindow().splash.isSkip()) {
              skiped = true;
              break;
            }
            StringBuilder ids = new StringBuilder();
            for (int k = from; k < Math.min(from + BY_LIST, toFill.size()); k++) {
              ids.append(k > from ? "," : "").append(toFill.get(k));
            }
            pstmt = conn.prepareStatement(handInfosFill("HAND_ID IN (" + ids + ")"));
            pstmt.executeUpdate();
            pstmt.close();

            // This counts listed hands covered, not rows written.
            nbRepaired = Math.min(from + BY_LIST, toFill.size());
            SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + Math.min(nbRepaired, toFill.size())).replace("[TOTAL]", "" + toFill.size()));
          }

          // the table holds one row per HAND_ID : the hero hands beyond its row count share
          // their HAND_ID with another one, and are kept for the next checks
          int nbShared = 0;
          // When skipped, the repair mark and the stored gap stay as they were, so the next start
          // repairs again.
          if (!skiped) {
            SelnolinApplication.getParametersService().deleteUpdate("checkHandInfosV2_1501_repair");
            pstmt = conn.prepareStatement("SELECT COUNT(*) FROM hand_infos");
            res = pstmt.executeQuery();
            // With one row per HAND_ID, a hand sharing its HAND_ID with another one still has no
            // matching row after the repair, and every later repair would list it again. Storing
            // the difference keeps the next check in step: 10,000 hero hands and 9,990 rows store
            // 10.
            nbShared = res.next() ? nbAllHeroHands - res.getInt(1) : 0;
            res.close();
            pstmt.close();

            // With no shortfall, or with more rows than hero hands, no gap is kept.
            if (nbShared > 0) {
              writeUpdateValue(conn, "checkHandInfosV2_1501_gap", "" + nbShared);
            } else {
              deleteUpdateValue(conn, "checkHandInfosV2_1501_gap");
            }
          }

          SelnolinUtils.error("HAND INFOS v2-1501 : " + nbOrphans + " orphan row(s) removed, " + nbRepaired + " of " + toFill.size() + " hand(s) recomputed"
               + (nbShared > 0 ? ", " + nbShared + " hand(s) sharing their HAND_ID with another one, counted from now on" : "")
               + (skiped ? ", interrupted: the next start repairs again" : ""));
        }
      }
    } catch (Exception e) {
      // Any failure is only logged. Marks already set stay, so an interrupted repair runs again at
      // the next start.
      SelnolinUtils.error(e.getMessage(), e);
    } finally {
      // Undoes the setting made at the start, even when a step failed.
      SelnolinWindow.getWindow().splash.setSkipAllIgnored(false);
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
      DbUtils.closeQuietly(conn);
    }

    // the splash back to its usual state
    if (splashShown) {
      SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
      SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
      SelnolinWindow.getWindow().splash.setTaskProgressText("");
      SelnolinWindow.getWindow().splash.setSkip(false);
    }
  }

  /**
   * The statement recomputing the hand_infos rows of the hands matching {@code where},
   * from the hero and opponent summaries of both modules : the hand number is the
   * hero's, and only hands with a hero row are kept
   */
  private static String handInfosFill(String where) {
    // A player counts as having seen the flop when CONTEXT_POSTFLOP is not -1, or when the hand
    // went to showdown with a first board card dealt.
    String saw = "IF(CONTEXT_POSTFLOP <> -1 OR (SHOWDOWN = 1 AND BOARD1 <> 0), 1, 0)";
    String sql = "REPLACE INTO hand_infos (HAND_ID_I, HAND_NUM_I, NB_PLAYERS_FLOP, NB_PLAYERS_SD) "
         + "SELECT HAND_ID, MAX(IF(HERO = 1, HAND_NUM, NULL)), SUM(SAW), SUM(SD) FROM (";
    for (int module = 1; module <= 2; module++) {
      sql = sql
           + (module == 1 ? "" : " UNION ALL ")
           + "SELECT HAND_ID, HAND_NUM, " + saw + (module == 1 ? " AS SAW, SHOWDOWN AS SD, 1 AS HERO " : ", SHOWDOWN, 1 ")
           + "FROM hands_summaries_v2_h" + module + " WHERE " + where
           + " UNION ALL SELECT HAND_ID, HAND_NUM, " + saw + ", SHOWDOWN, 0 "
           + "FROM hands_summaries_v2_o" + module + " WHERE " + where;
    }
    // Groups with only opponent rows are dropped, so HAND_NUM_I never gets a NULL from the MAX
    // above.
    return sql + ") AS u GROUP BY HAND_ID HAVING SUM(HERO) > 0";
  }

  /**
   * Creates, if missing, the table of the seats of each hand and whether they are in position on the flop
   */
  private void createHandPositionsTable() {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      conn = getConnection("createHandPositionsTable");
      pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_positions ("
          + "HAND_ID_P bigint(20) NOT NULL, "
          + "SEAT_P tinyint NOT NULL, "
          + "HAND_NUM_P bigint(20) NOT NULL, "
          + "FLOP_IP tinyint NOT NULL, "
          + "PRIMARY KEY (HAND_ID_P, SEAT_P)"
          + ") ENGINE=MyISAM");
      pstmt.execute();
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    } finally {
      DbUtils.closeQuietly(pstmt);
      DbUtils.closeQuietly(conn);
    }
  }

  /**
   * Creates, if missing, the table of the opener position of each hand
   */
  private void createHandOpenersTable() {
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet res = null;
    try {
      conn = getConnection("createHandOpenersTable");

      // an older table without the hand number is dropped, and its check is run again
      pstmt = conn.prepareStatement("SHOW TABLES LIKE 'hand_openers'");
      res = pstmt.executeQuery();
      boolean exists = res.next();
      res.close();
      pstmt.close();

      if (exists) {
        pstmt = conn.prepareStatement("SHOW COLUMNS FROM hand_openers LIKE 'HAND_NUM_OP'");
        res = pstmt.executeQuery();
        boolean withNumber = res.next();
        res.close();
        pstmt.close();

        if (!withNumber) {
          // The done mark and cursor of the openers check are cleared after the drop, so that
          // check fills the new table from the start. The CREATE below then builds it with
          // HAND_NUM_OP.
          pstmt = conn.prepareStatement("DROP TABLE hand_openers");
          pstmt.execute();
          pstmt.close();

          SelnolinApplication.getParametersService().deleteUpdate("checkHandOpenersV2_1403");
          deleteUpdateValue(conn, "checkHandOpenersV2_1403_cursor");

          SelnolinUtils.error("HAND OPENERS v2-1403 : the table had no hand number, made again");
        }
      }

      pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_openers ("
          + "HAND_ID_OP bigint(20) NOT NULL, "
          + "HAND_NUM_OP bigint(20) NOT NULL, "
          + "OPENER_POS tinyint NOT NULL, "
          + "PRIMARY KEY (HAND_ID_OP)"
          + ") ENGINE=MyISAM");
      pstmt.execute();
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    } finally {
      DbUtils.closeQuietly(res);
      DbUtils.closeQuietly(pstmt);
      DbUtils.closeQuietly(conn);
    }
  }

  /**
   * Creates, if missing, the five bet table of the players of each hand, with whether they folded
   */
  private void createHandFiveBetTable() {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      conn = getConnection("createHandFiveBetTable");
      pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_five_bet ("
          + "HAND_ID_FB bigint(20) NOT NULL, "
          + "HAND_NUM_FB bigint(20) NOT NULL, "
          + "PLAYER_ID_FB int(11) NOT NULL, "
          + "FOLDED_FB tinyint(1) NOT NULL, "
          + "PRIMARY KEY (HAND_ID_FB, PLAYER_ID_FB)"
          + ") ENGINE=MyISAM");
      pstmt.execute();
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    } finally {
      DbUtils.closeQuietly(pstmt);
      DbUtils.closeQuietly(conn);
    }
  }

  /**
   * Creates, if missing, the table of the players of each hand with two flags per street
   * (preflop, flop, turn, river) on whether they could raise
   */
  private void createHandCouldRaiseTable() {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      conn = getConnection("createHandCouldRaiseTable");
      pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_could_raise ("
          + "HAND_ID_CR bigint(20) NOT NULL, "
          + "HAND_NUM_CR bigint(20) NOT NULL, "
          + "PLAYER_ID_CR int(11) NOT NULL, "
          + "PF1 tinyint(1) NOT NULL, "
          + "PF2 tinyint(1) NOT NULL, "
          + "F1 tinyint(1) NOT NULL, "
          + "F2 tinyint(1) NOT NULL, "
          + "T1 tinyint(1) NOT NULL, "
          + "T2 tinyint(1) NOT NULL, "
          + "R1 tinyint(1) NOT NULL, "
          + "R2 tinyint(1) NOT NULL, "
          + "PRIMARY KEY (HAND_ID_CR, PLAYER_ID_CR)"
          + ") ENGINE=MyISAM");
      pstmt.execute();
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    } finally {
      DbUtils.closeQuietly(pstmt);
      DbUtils.closeQuietly(conn);
    }
  }

	private void checkHandOpenersV2_1403() {
		// This update is INCREMENTAL : it re-runs when new games were imported since the last run
		boolean completed = SelnolinApplication.getParametersService().updateExists("checkHandOpenersV2_1403");
		boolean skiped = false;
		boolean splashShown = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			SelnolinWindow.getWindow().splash.setSkipAllIgnored(true);
			conn = getConnection("checkHandOpenersV2_1403");
			// The watermark is the max treated hand id : only the hands added since are processed
			long maxId = 0;
			pstmt = conn.prepareStatement("SELECT MAX(HAND_ID) FROM TOURNAMENTS_LOGS_V2");
			res = pstmt.executeQuery();
			// On an empty table MAX gives NULL and getLong returns 0. The check below then records
			// the update as done without any work.
			if (res.next()) maxId = res.getLong(1);
			res.close(); pstmt.close();
			long lastId = 0;
			try {
				// A missing or non-numeric cursor falls back to 0, which means a full pass.
				lastId = Long.parseLong(readUpdateValue(conn, "checkHandOpenersV2_1403_cursor"));
			}
			catch (Exception e) {
				lastId = 0; // The value has not been written yet, we start from the beginning
			}
			// Without this clamp, hands imported later with ids between the current max and the
			// saved cursor would never be treated.
			if (lastId > maxId) {
				// The saved cursor is beyond the current max hand id
				lastId = maxId; writeUpdateValue(conn, "checkHandOpenersV2_1403_cursor", ""+lastId);
			}
			if (lastId >= maxId) {
				// Nothing new was imported : MAX(HAND_ID) has not increased
				if (!completed) SelnolinApplication.getParametersService().addUpdate("checkHandOpenersV2_1403", true);
				// This return still passes through finally. The splash cleanup after finally is
				// not reached, but the splash was not shown yet.
				return;
			}
			// Only show the splash when there is some real work to do
			if (!completed || maxId - lastId > 5000) {
				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1403]");
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
				SelnolinWindow.getWindow().splash.setSkip(false);
				SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
				SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
				splashShown = true;
			}
			// Chunks of 20000 hand ids, limited to the rows whose first preflop action is an open raise
			String opens = StatisticUtils.getOpenRaisesIds();
			final long BY_RANGE = 20000;
			int nbWritten = 0;
			while (lastId < maxId) {
				// The cursor is saved after each chunk, so skipping or closing the game is resumed later on
				if (splashShown && SelnolinWindow.getWindow().splash.isSkip()) { skiped = true; break; }
				// The bounds are exclusive below and inclusive above, so chunks neither overlap
				// nor leave gaps. With cursor 0 and max 45000, the chunks are (0,20000],
				// (20000,40000] and (40000,45000], with a cursor write after each.
				long upTo = Math.min(lastId + BY_RANGE, maxId);
				for (String table : new String[] {"h1", "o1", "h2", "o2"}) {
					// On a duplicate key, REPLACE overwrites the row instead of failing, so
					// running a chunk again after an error is harmless.
					pstmt = conn.prepareStatement("REPLACE INTO hand_openers (HAND_ID_OP, HAND_NUM_OP, OPENER_POS)"+
							" SELECT HAND_ID, HAND_NUM, POSITION FROM hands_summaries_v2_"+table+
							" WHERE HAND_ID > ? AND HAND_ID <= ?"+ // The games imported before the last run are already treated
							" AND ACTION_PREFLOP_1 IN ("+opens+")");
					pstmt.setLong(1, lastId); pstmt.setLong(2, upTo);
					// MySQL counts a row that REPLACE overwrote twice, so this total can be higher
					// than the number of hands.
					nbWritten += pstmt.executeUpdate();
					pstmt.close();
				}
				lastId = upTo;
				writeUpdateValue(conn, "checkHandOpenersV2_1403_cursor", ""+lastId);
				if (splashShown) SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", ""+lastId).replace("[TOTAL]", ""+maxId));
			}
			// A skipped run is not recorded as done, so the next start shows the splash again
			// whatever the gap.
			if (skiped) SelnolinUtils.error("HAND OPENERS v2-1403 : interrupted after HAND_ID "+lastId+", "+nbWritten+" hand(s) written so far");
			else {
				// The update is recorded only once. Later starts still compare the cursor with
				// MAX(HAND_ID) and treat the new hands.
				if (!completed) SelnolinApplication.getParametersService().addUpdate("checkHandOpenersV2_1403", true);
				SelnolinUtils.error("HAND OPENERS v2-1403 : "+nbWritten+" hand(s) written, up to HAND_ID "+maxId);
			}
		}
		catch (Exception e) {
			// The cursor has not been written in case of error : the whole chunk will be started again on the next run
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			// Reset on every exit path, including the early return and errors.
			SelnolinWindow.getWindow().splash.setSkipAllIgnored(false);
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		// Reached only after a normal end, a skip or a caught error.
		if (splashShown) {
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			SelnolinWindow.getWindow().splash.setSkip(false);
		}
	}

	private void createHandNoSbTable() {
		// Table flagging the hands with 3+ players and no one at position 1
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createHandNoSbTable");
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_no_sb"+
					" (HAND_ID_NS bigint(20) NOT NULL, HAND_NUM_NS bigint(20) NOT NULL,"+
					" PRIMARY KEY (HAND_ID_NS)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}

	// V2-708 : flags the hands with 3+ players and no one at position 1, see getSqlHandNoSb
	private void checkHandNoSbV2_708() {
		// This update is INCREMENTAL : only the hands added since the last run are treated
		boolean completed = SelnolinApplication.getParametersService().updateExists("checkHandNoSbV2_708");
		boolean skiped = false;
		boolean splashShown = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			SelnolinWindow.getWindow().splash.setSkipAllIgnored(true);
			conn = getConnection("checkHandNoSbV2_708");
			// The watermark is the max treated hand id : only the hands added since are processed
			long maxId = 0;
			pstmt = conn.prepareStatement("SELECT MAX(HAND_ID) FROM TOURNAMENTS_LOGS_V2");
			res = pstmt.executeQuery();
			if (res.next()) maxId = res.getLong(1);
			res.close(); pstmt.close();
			long lastId = 0;
			try {
				lastId = Long.parseLong(readUpdateValue(conn, "checkHandNoSbV2_708_cursor"));
			}
			catch (Exception e) {
				lastId = 0; // The value has not been written yet, we start from the beginning
			}
			if (lastId > maxId) {
				// The saved cursor is beyond the current max hand id
				lastId = maxId; writeUpdateValue(conn, "checkHandNoSbV2_708_cursor", ""+lastId);
			}
			if (lastId >= maxId) {
				// Nothing new was imported : MAX(HAND_ID) has not increased
				if (!completed) SelnolinApplication.getParametersService().addUpdate("checkHandNoSbV2_708", true);
				return;
			}
			// Only show the splash when there is some real work to do
			if (!completed || maxId - lastId > 5000) {
				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-708]");
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
				SelnolinWindow.getWindow().splash.setSkip(false);
				SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
				SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
				splashShown = true;
			}
			// Chunks of 20000 hand ids, each over the summaries tables of types 1 and 2
			final long BY_RANGE = 20000;
			int nbWritten = 0;
			while (lastId < maxId) {
				// The cursor is saved after each chunk, so skipping or closing the game is resumed later on
				if (splashShown && SelnolinWindow.getWindow().splash.isSkip()) { skiped = true; break; }
				long upTo = Math.min(lastId + BY_RANGE, maxId);
				for (int type = 1; type <= 2; type++) {
					// INSERT IGNORE keeps a hand that is already flagged, so running a chunk again
					// writes nothing new for it.
					pstmt = conn.prepareStatement(getSqlHandNoSb(type));
					pstmt.setLong(1, lastId); pstmt.setLong(2, upTo);
					// The range is bound twice, once for each half of the UNION ALL: parameters
					// 1-2 for the H table and 3-4 for the O table. All rows of a hand share its
					// HAND_ID, so a hand is never split across two chunks.
					pstmt.setLong(3, lastId); pstmt.setLong(4, upTo);
					nbWritten += pstmt.executeUpdate();
					pstmt.close();
				}
				lastId = upTo;
				writeUpdateValue(conn, "checkHandNoSbV2_708_cursor", ""+lastId);
				if (splashShown) SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", ""+lastId).replace("[TOTAL]", ""+maxId));
			}
			if (skiped) SelnolinUtils.error("HAND NO SB v2-708 : interrupted after HAND_ID "+lastId+", "+nbWritten+" hand(s) written so far");
			else {
				if (!completed) SelnolinApplication.getParametersService().addUpdate("checkHandNoSbV2_708", true);
				SelnolinUtils.error("HAND NO SB v2-708 : "+nbWritten+" hand(s) written, up to HAND_ID "+maxId);
			}
		}
		catch (Exception e) {
			// The cursor has not been written in case of error : the whole chunk will be started again on the next run
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			SelnolinWindow.getWindow().splash.setSkipAllIgnored(false);
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}

		if (splashShown) {
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			SelnolinWindow.getWindow().splash.setSkip(false);
		}
	}

	// Converts the position sets and the saved searches using them, once
	private void convertPositionSetsV2_708() {
		if (SelnolinApplication.getParametersService().updateExists("convertPositionSetsV2_708")) return;
		Connection conn = null;
		try {
			conn = getConnection("convertPositionSetsV2_708");
			// The field is passed negated. When it is true, the log below reports that nothing was
			// rewritten.
			PositionSets.Result result = PositionSets.run(conn, !positionsFromButton);
			// The rebuilt searches are saved as properties
			for (Map.Entry<String, String> search : result.searches.entrySet()) {
				SelnolinApplication.getParametersService().updateProperty(search.getKey(), search.getValue());
			}
			// The filter nodes are rebuilt only when at least one search was rewritten.
			if (!result.searches.isEmpty()) SelnolinApplication.getParametersService().initFilterNodes();
			// The notice is kept to be shown later; the update result is written in the logs
			PositionSets.setPendingNotice(PositionSets.notice(result));
			// Recorded only after the searches are saved. An exception before this point leaves
			// the update unrecorded, so it runs again on the next start.
			SelnolinApplication.getParametersService().addUpdate("convertPositionSetsV2_708", true);
			SelnolinUtils.error("POSITIONS v2-708 : " + (positionsFromButton ? "base already opened by v2-708, nothing rewritten" : "old naming")+", "+result.setsConverted+" set(s) converted in "+result.rowsWritten+" row(s) and "+result.searches.size()+" search(es), "+result.setsToCheck+" to check");
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			DbUtils.closeQuietly(conn);
		}
	}

	// Hands with 3+ players where no row is at position 1, over both summaries tables of the type
	static String getSqlHandNoSb(int type) {
		String columns = "HAND_ID, HAND_NUM, POSITION, NBPLAYERS";
		// Rows of the H and O tables for one type are merged, then grouped per hand. SUM(POSITION
		// = 1) counts the rows at position 1, since MySQL turns each comparison into 1 or 0. A
		// hand with 3 players at positions 2, 3 and 4 is flagged; a hand that has any row at
		// position 1 is not. MAX(HAND_NUM) picks a single hand number per hand.
		return "INSERT IGNORE INTO hand_no_sb (HAND_ID_NS, HAND_NUM_NS)"+
				" SELECT HAND_ID, MAX(HAND_NUM) FROM"+
				" (SELECT "+columns+" FROM hands_summaries_v2_h"+type+" WHERE HAND_ID > ? AND HAND_ID <= ? UNION ALL"+ // H
				" SELECT "+columns+" FROM hands_summaries_v2_o"+type+" WHERE HAND_ID > ? AND HAND_ID <= ?) x"+ // O
				" GROUP BY HAND_ID"+
				" HAVING MAX(NBPLAYERS) >= 3 AND SUM(POSITION = 1) = 0";
	}

	private void createHandAllinsTable() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createHandAllinsTable");
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_allins"+
					" (HAND_ID_A bigint(20) NOT NULL, HAND_NUM_A bigint(20) NOT NULL,"+
					" NB_ALLIN tinyint NOT NULL,"+
					" PRIMARY KEY (HAND_ID_A)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt); DbUtils.closeQuietly(conn);
		}
	}

	private void createHandVsHeroEvTable() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createHandVsHeroEvTable");
			// The key is hand and seat, so a hand holds one row per seat.
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_vs_hero_ev"+
					" (HAND_ID_V bigint(20) NOT NULL, HAND_NUM_V bigint(20) NOT NULL,"+
					" SEAT_V tinyint NOT NULL,"+
					" BB_WON_HERO_EV float NOT NULL,"+
					" PRIMARY KEY (HAND_ID_V, SEAT_V)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt); DbUtils.closeQuietly(conn);
		}
	}

	private void createHandLineEvTable() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createHandLineEvTable");
			// The key is hand and seat, so a hand holds one row per seat.
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_line_ev"+
					" (HAND_ID_LE bigint(20) NOT NULL, HAND_NUM_LE bigint(20) NOT NULL,"+
					" SEAT_LE tinyint NOT NULL,"+
					" BB_WON_LINE_EV float NOT NULL,"+
					" PRIMARY KEY (HAND_ID_LE, SEAT_LE)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt); DbUtils.closeQuietly(conn);
		}
	}

	private void createHandLevelsTable() {
		// One level per hand
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createHandLevelsTable");
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_levels"+
					" (HAND_ID_L bigint(20) NOT NULL, HAND_NUM_L bigint(20) NOT NULL,"+
					" LEVEL_L smallint NOT NULL,"+
					" PRIMARY KEY (HAND_ID_L)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt); DbUtils.closeQuietly(conn);
		}
	}

	private void createSpaceKoTables() {
		// hand_spaceko holds one row per hand, game_space_ko one row per game and player
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createSpaceKoTables");
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_spaceko"+
					" (HAND_ID_K bigint(20) NOT NULL, HAND_NUM_K bigint(20) NOT NULL,"+
					" TOKEN_K float NOT NULL,"+
					" VICTIMS_K varchar(255) NOT NULL,"+
					" SHARED_K tinyint(1) NOT NULL,"+
					" PRIMARY KEY (HAND_ID_K)) ENGINE=MyISAM");
			pstmt.execute(); pstmt.close();
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS game_space_ko"+
					" (ID_S bigint(20) NOT NULL, PLAYER_ID_S int(11) NOT NULL,"+
					" TID_S bigint(20) NOT NULL,"+
					" DRAWS_S smallint NOT NULL,"+
					" X04_S smallint NOT NULL,"+
					" X1_S smallint NOT NULL,"+
					" X2_S smallint NOT NULL,"+
					" X3_S smallint NOT NULL,"+
					" X10_S smallint NOT NULL,"+
					" X100_S smallint NOT NULL,"+
					" LEGEND_S smallint NOT NULL,"+
					" UNKNOWN_S smallint NOT NULL,"+
					" MULT_SUM_S float NOT NULL,"+
					" BEST_S float NOT NULL,"+
					" WON_S float NOT NULL,"+
					" EXP_S float NOT NULL,"+
					" PRIMARY KEY (ID_S, PLAYER_ID_S)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt); DbUtils.closeQuietly(conn);
		}
	}

	private void createXSyncTables() {
		// The xsync part of the database, see XSyncTables
		Connection conn = null;
		try {
			conn = getConnection("createXSyncTables");
			XSyncTables.createTables(conn);
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(conn);
		}
	}

	private void createGameLevelsTable() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection("createGameLevelsTable");
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS game_levels"+
					" (ID_G bigint(20) NOT NULL, PLAYER_ID_G int(11) NOT NULL,"+
					" TID_G bigint(20) NOT NULL,"+
					" LEVEL_START_G smallint NOT NULL,"+
					" LEVEL_ENTRY_G smallint NOT NULL,"+
					" LEVEL_END_G smallint NOT NULL,"+
					" PRIMARY KEY (ID_G, PLAYER_ID_G)) ENGINE=MyISAM");
			pstmt.execute();
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e); return;
		}
		finally {
			DbUtils.closeQuietly(pstmt); DbUtils.closeQuietly(conn);
		}
	}

	// V2-1488 : the game levels are rebuilt by GameLevels; the update is only marked done once the run is complete
	private void checkGameLevelsV2_1488() {
		if (SelnolinApplication.getParametersService().updateExists("checkGameLevelsV2_1488")) return;
		Connection conn = null;
		try {
			conn = getConnection("checkGameLevelsV2_1488");
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1488]");
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
			boolean complete = GameLevels.runFull(conn, new GameLevels.Progress() {
				@Override
				public boolean isSkip() { return SelnolinWindow.getWindow().splash.isSkip(); }
				@Override
				public void reading(int done, int total) {
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.gamelevels.running").replace("[MANAGED]", ""+done).replace("[TOTAL]", ""+total));
				}
			});
			// A skipped or incomplete run leaves the update unrecorded, so it starts again on the
			// next start.
			if (complete) SelnolinApplication.getParametersService().addUpdate("checkGameLevelsV2_1488", true);
		}
		catch (Throwable e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			DbUtils.closeQuietly(conn);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			// The skip flag is cleared so the next update on the splash does not start out
			// skipped.
			SelnolinWindow.getWindow().splash.setSkip(false);
		}
	}

	// V2-1344 : the chips net values are rebuilt by ChipsNet; the update is only marked done once the run is complete
	private void checkChipsNetV2_1344() {
		if (SelnolinApplication.getParametersService().updateExists("checkChipsNetV2_1344")) return;
		Connection conn = null;
		try {
			conn = getConnection("checkChipsNetV2_1344");
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1344]");
			SelnolinWindow.getWindow().splash.setSkip(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
			boolean complete = ChipsNet.runFull(conn, new ChipsNet.Progress() {
				@Override
				public boolean isSkip() { return SelnolinWindow.getWindow().splash.isSkip(); }
				@Override
				public void reading(int done, int total) {
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.chipsnet.running").replace("[MANAGED]", ""+done).replace("[TOTAL]", ""+total));
				}
			});
			// A skipped or incomplete run leaves the update unrecorded, so it starts again on the
			// next start.
			if (complete) SelnolinApplication.getParametersService().addUpdate("checkChipsNetV2_1344", true);
		}
		catch (Throwable e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally {
			DbUtils.closeQuietly(conn);
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			// The skip flag is cleared so the next update on the splash does not start out
			// skipped.
			SelnolinWindow.getWindow().splash.setSkip(false);
		}
	}


    /**
     * Space KO check: a full run with the splash screen until it completes once,
     * afterwards only the catch-up (and the road-to pass if it was never marked done).
     */
    private void checkSpaceKoV2_1598() {
        // Read before the try because the finally needs it to know whether the splash was set up.
        boolean full = !SelnolinApplication.getParametersService().updateExists("checkSpaceKoV2_1598");
        Connection conn = null;
        try {
            conn = getConnection("checkSpaceKoV2_1598");
            if (!full) {
                SpaceKo.runCatchUp(conn);
                if (!SelnolinApplication.getParametersService().updateExists("checkSpaceKoRoadToV2_1598")) {
                    SpaceKo.runRoadTo(conn);
                    SelnolinApplication.getParametersService().addUpdate("checkSpaceKoRoadToV2_1598", true);
                }
                // The return still runs the finally, which closes the connection; with full false
                // it leaves the splash untouched.
                return;
            }

            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1598]");
            SelnolinWindow.getWindow().splash.setSkip(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));

            boolean complete = SpaceKo.runFull(conn, new SpaceKo.Progress() {
                @Override
                public boolean isSkip() {
                    return SelnolinWindow.getWindow().splash.isSkip();
                }

                @Override
                public void reading(int done, int total) {
                    SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.spaceko.running").replace("[MANAGED]", "" + done).replace("[TOTAL]", "" + total));
                }
            });

            // When runFull returns false no marker is written, and the full check runs again at
            // the next start.
            if (complete) {
                SelnolinApplication.getParametersService().addUpdate("checkSpaceKoV2_1598", true);
                // A complete full run also covers the road-to pass, so both markers are set.
                SelnolinApplication.getParametersService().addUpdate("checkSpaceKoRoadToV2_1598", true);
            }
        } catch (Throwable e) {
            SelnolinUtils.error(e.getMessage(), e);
            return;
        } finally {
            DbUtils.closeQuietly(conn);
            if (full) {
                SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
                SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
                SelnolinWindow.getWindow().splash.setTaskProgressText("");
                // Cleared so a skip pressed here does not carry into the next check.
                SelnolinWindow.getWindow().splash.setSkip(false);
            }
        }
    }


    /**
     * Hand levels migration: a full run until it completes once, afterwards the catch-up
     * and, until it succeeds once, the pass over the missing levels. The splash screen is
     * only set up when the migration starts listing the files.
     */
    private void checkHandLevelsV2_1488() {
        // A one-element array because the anonymous Progress cannot assign a captured local. It
        // records whether listing() set up the splash.
        final boolean[] shown = {false};
        Connection conn = null;
        try {
            conn = getConnection("checkHandLevelsV2_1488");
            HandLevelsMigration migration = new HandLevelsMigration(conn, SelnolinUtils.getProcessedFolder(), getProcessedRoomFolder(RoomVariables.RoomType.WINAMAX), getProcessedRoomFolder(RoomVariables.RoomType.POKERSTARS), new HandLevelsMigration.Progress() {
                @Override
                public boolean isSkip() {
                    return SelnolinWindow.getWindow().splash.isSkip();
                }

                @Override
                public void listing() {
                    shown[0] = true;
                    SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1488]");
                    SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
                    SelnolinWindow.getWindow().splash.setSkip(false);
                    SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
                    SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
                }

                @Override
                public void reading(int done, int total) {
                    SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.levels.running").replace("[MANAGED]", "" + done).replace("[TOTAL]", "" + total));
                }
            });

            if (!SelnolinApplication.getParametersService().updateExists("checkHandLevelsV2_1488")) {
                // A full run that does not complete leaves no marker and runs in full again at the
                // next start. The catch-up only follows a completed one.
                if (migration.runFull()) SelnolinApplication.getParametersService().addUpdate("checkHandLevelsV2_1488", true);
            } else {
                migration.runCatchUp();
                // The && short-circuits, so runMissing is not called once its marker exists.
                if (!SelnolinApplication.getParametersService().updateExists("checkHandLevelsMissingV2_1488") && migration.runMissing()) {
                    SelnolinApplication.getParametersService().addUpdate("checkHandLevelsMissingV2_1488", true);
                }
            }
        } catch (Throwable e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(conn);
        }

        // Outside the finally, yet still reached after a failure because the catch swallows it.
        if (shown[0]) {
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
            SelnolinWindow.getWindow().splash.setTaskProgressText("");
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
            SelnolinWindow.getWindow().splash.setSkip(false);
        }
    }


    /**
     * Name of the processed folder of a room, the path separators replaced by commas.
     */
    private static String getProcessedRoomFolder(RoomVariables.RoomType roomType) {
        // Both separators become commas, for example "a/b\c" gives "a,b,c".
        return SelnolinApplication.getRoomService().getRoom(roomType).getName().replace("\\", ",").replace("/", ",");
    }


    /**
     * Creates hand_infos; an older table without NB_PLAYERS_SD is dropped and its fill
     * markers are removed so that it is filled again.
     */
    private void createHandInfosTable() {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = getConnection("createHandInfosTable");

            // Existence is checked first because SHOW COLUMNS on a missing table fails.
            pstmt = conn.prepareStatement("SHOW TABLES LIKE 'hand_infos'");
            ResultSet res = pstmt.executeQuery();
            boolean exists = res.next();
            res.close();
            pstmt.close();

            if (exists) {
                pstmt = conn.prepareStatement("SHOW COLUMNS FROM hand_infos LIKE 'NB_PLAYERS_SD'");
                res = pstmt.executeQuery();
                boolean hasShowdown = res.next();
                res.close();
                pstmt.close();

                if (!hasShowdown) {
                    pstmt = conn.prepareStatement("DROP TABLE hand_infos");
                    pstmt.execute();
                    pstmt.close();
                    // The fill markers go with the drop so the fill starts again for the new empty
                    // table.
                    SelnolinApplication.getParametersService().deleteUpdate("checkHandInfosV2_1501");
                    SelnolinApplication.getParametersService().deleteUpdate("checkHandInfosV2_1501_cursor");
                    SelnolinApplication.getParametersService().deleteUpdate("checkHandInfosV2_1501_repair");
                    SelnolinApplication.getParametersService().deleteUpdate("checkHandInfosV2_1501_gap");
                    SelnolinUtils.error("HAND INFOS v2-1370 : made again with NB_PLAYERS_SD, its fill starts over");
                }
            }

            // Recreates a dropped table and does nothing when the table already has NB_PLAYERS_SD.
            pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_infos (HAND_ID_I bigint(20) NOT NULL, HAND_NUM_I bigint(20) NOT NULL, NB_PLAYERS_FLOP tinyint NOT NULL, NB_PLAYERS_SD tinyint NOT NULL DEFAULT 0, PRIMARY KEY (HAND_ID_I)) ENGINE=MyISAM");
            pstmt.execute();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
            return;
        } finally {
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(conn);
        }
    }


    /**
     * Replays, in batches behind a saved cursor, the cash hands that have no cost rows
     * yet, then sums the costs into their games. The difference between the cost rows and
     * the summary rows is saved; when it changes, the orphan cost rows are removed and
     * every game is summed again.
     */
    private void checkHandCostsV2_1460() {
        boolean skiped = false;
        boolean splashShown = false;
        Connection conn = null;
        PreparedStatement pstmt = null, pstmtReplace = null;
        ResultSet res = null;

        try {
            conn = getConnection("checkHandCostsV2_1460");

            //Levier 1: high-water-mark, the cursor only goes forward
            long maxId = 0;
            pstmt = conn.prepareStatement("SELECT MAX(HAND_ID) FROM hands_summaries_v2_h2");
            res = pstmt.executeQuery();
            // MAX over an empty table is NULL, which getLong reads as 0, so with no summary rows
            // the replay is skipped.
            if (res.next()) maxId = res.getLong(1);
            res.close();
            pstmt.close();
            
            long lastId = 0;
            try {
                // Any failure reading or parsing the cursor restarts from 0, which replays every
                // cash hand.
                lastId = Long.parseLong(readUpdateValue(conn, "checkHandCostsV2_1460_cursor"));
            } catch(Exception e) {
                lastId = 0;
            }

            //Check-witness: the newest cash hand at or below the cursor; when it has no cost
            //and is not the saved witness, every cash hand is checked again
            String witness = null;
            if (lastId > 0) {
                long witnessId = 0;
                pstmt = conn.prepareStatement("SELECT MAX(HAND_ID) FROM hands_summaries_v2_h2 WHERE HAND_ID <= ?");
                pstmt.setLong(1, lastId);
                res = pstmt.executeQuery();
                // With no hand at or below the cursor, witnessId stays 0, the next query finds no
                // row and there is no witness.
                if (res.next()) witnessId = res.getLong(1);
                res.close();
                pstmt.close();

                pstmt = conn.prepareStatement("SELECT h.HAND_NUM FROM hands_summaries_v2_h2 AS h LEFT JOIN hand_costs AS c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM WHERE h.HAND_ID = ? AND c.HAND_ID_C IS NULL");
                pstmt.setLong(1, witnessId);
                res = pstmt.executeQuery();
                if (res.next()) witness = witnessId + ":" + res.getLong(1);
                res.close();
                pstmt.close();

                // Saving the witness once a pass completes stops a rescan loop. A hand the replay
                // can never cover, such as one whose log fails to parse or that has no
                // tournaments_logs_v2 row, stays the witness with no cost. Only a different
                // uncovered hand, a witness other than the saved "HAND_ID:HAND_NUM" string,
                // restarts the pass from 0.
                if (witness != null && !witness.equals(readUpdateValue(conn, "checkHandCostsV2_1460_witness"))) {
                    SelnolinUtils.error("HAND COSTS v2-1460 : the cash hand " + witnessId + " at or below the cursor " + lastId + " has no cost, every cash hand is checked again");
                    lastId = 0;
                } else {
                    // Not a new witness, so it is cleared and nothing is written back when the
                    // pass ends.
                    witness = null;
                }
            }

            int nbManaged = 0, nbGames = 0;
            if (lastId < maxId) {
                //cash hands above the cursor with no cost yet
                int nbToCover = 0;
                pstmt = conn.prepareStatement("SELECT COUNT(*) FROM hands_summaries_v2_h2 AS h LEFT JOIN hand_costs AS c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM JOIN tournaments_logs_v2 AS l ON l.HAND_ID = h.HAND_ID WHERE h.HAND_ID > ? AND c.HAND_ID_C IS NULL");
                pstmt.setLong(1, lastId);
                res = pstmt.executeQuery();
                if (res.next()) nbToCover = res.getInt(1);
                res.close();
                pstmt.close();

                if (nbToCover > 0) {
                    showHandCostsSplash();
                    splashShown = true;

                    SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + nbManaged).replace("[TOTAL]", "" + nbToCover));

                    //batches bound the memory on a massive volume
                    //+the skip is checked between the batches
                    final int BY_BATCH = 500;
                    boolean hasMore = true;
                    while(hasMore) {
                        if (SelnolinWindow.getWindow().splash.isSkip()) {
                            skiped = true;
                            break;
                        }
                        
                        hasMore = false;
                        PokerGame game = new PokerGame("update");
                        Set<Integer> games = new HashSet<>();
                        int nbBatch = 0;
                        
                        pstmtReplace = conn.prepareStatement("REPLACE INTO hand_costs (HAND_ID_C, SEAT_C, HAND_NUM_C, COST) VALUES (?,?,?,?)");
                        pstmt = conn.prepareStatement("SELECT h.HAND_ID, h.HAND_NUM, h.TOURNAMENT_ID, l.LOGS FROM hands_summaries_v2_h2 AS h LEFT JOIN hand_costs AS c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM JOIN tournaments_logs_v2 AS l ON l.HAND_ID = h.HAND_ID WHERE h.HAND_ID > ? AND c.HAND_ID_C IS NULL ORDER BY h.HAND_ID LIMIT " + BY_BATCH);
                        pstmt.setLong(1, lastId);
                        res = pstmt.executeQuery();
                        while(res.next()) {
                            hasMore = true;
                            long handId = res.getLong(1), handNum = res.getLong(2); 
                            games.add(res.getInt(3));
                            // Every row read moves the cursor, failed replays included, so the
                            // next batch starts strictly after it.
                            lastId = handId;

                            try {
                                PokerHand hand = new PokerHand(res.getString(4).split("\n"), game, false);
                                nbBatch += addHandCosts(pstmtReplace, hand, handId, handNum);
                            } catch (Exception e) {
                                //one cash hand with an unparsable log should not block the whole migration:
                                //the cursor moves past it, an error in the logs explains it
                                SelnolinUtils.error("HAND COSTS v2-1460 : hand " + handId + " not replayed, " + e.getMessage());
                            }
                            // Counted even when the replay failed, so the progress and the final
                            // log count rows read, not hands given a cost.
                            nbManaged ++;
                        }
                        res.close();
                        pstmt.close();

                        // Executed only when addHandCosts queued rows; a batch whose hands all
                        // failed or gave no cost sends nothing.
                        if (nbBatch > 0) pstmtReplace.executeBatch();
                        pstmtReplace.close();
                        
                        //a cost changes the amount of the whole game, the whole game is summed again
                        if(games.size() > 0) {
                            // Summed after each batch, so an interrupted run leaves the games of
                            // the finished batches matching their costs.
                            sumHandCostsIntoGames(conn, games);
                            nbGames += games.size();
                        }

                        //the cursor is saved after each batch
                        if (hasMore) writeUpdateValue(conn, "checkHandCostsV2_1460_cursor", "" + lastId);
                        // Capped at the count taken before the loop, so the progress never shows
                        // more than its total.
                        SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + Math.min(nbManaged, nbToCover)).replace("[TOTAL]", "" + nbToCover));
                    }
                }
                
                if (skiped) {
                    SelnolinUtils.error("HAND COSTS v2-1460 : interrupted after HAND_ID " + lastId + ", " + nbManaged + " of " + nbToCover + " hand(s) replayed");
                } else {
                    // The cursor jumps to maxId, not lastId, because hands above lastId that
                    // already had costs were never selected. A pass with nothing to cover still
                    // moves the cursor up.
                    writeUpdateValue(conn, "checkHandCostsV2_1460_cursor", "" + maxId);
                    if (witness != null) writeUpdateValue(conn, "checkHandCostsV2_1460_witness", witness);

                    if (nbManaged > 0) {
                        SelnolinUtils.error("HAND COSTS v2-1460 : " + nbManaged + " hand(s) replayed, " + nbGames + " game update(s), up to HAND_ID " + maxId);
                    }
                }
            }

            //Levier 2: the cost rows checked against the summary rows
            if (!skiped) {
                int nbCosts = countRows(conn, "SELECT COUNT(*) FROM hand_costs");
                int nbRows = countRows(conn, "SELECT COUNT(*) FROM hands_summaries_v2_h2") + countRows(conn, "SELECT COUNT(*) FROM hands_summaries_v2_o2");
                //a changed difference between the cost rows and the summary rows, or an unfinished repair, starts a repair
                String savedDelta = readUpdateValue(conn, "checkHandCostsV2_1460_delta");
                // On the first pass no delta is saved, so no repair starts and the difference is
                // only recorded. For example, 10,000 cost rows for 10,400 summary rows saves -400,
                // and a later -405 starts a repair.
                boolean repair = readUpdateValue(conn, "checkHandCostsV2_1460_repair") != null || (savedDelta != null && !savedDelta.equals("" + (nbCosts - nbRows)));

                //Levier 3: only the games with a cost, except when repairing
                List<Integer> gamesToSum = new ArrayList<>();
                if (repair) {
                    SelnolinUtils.error("HAND COSTS v2-1460 : " + nbCosts + " cost row(s) for " + nbRows + " summary row(s), difference " + (nbCosts - nbRows) + " instead of " + savedDelta + " : repairing");
                    // Written before the delete so that a repair cut short by a skip or a failure
                    // is taken up again at the next start, whatever the difference is then.
                    writeUpdateValue(conn, "checkHandCostsV2_1460_repair", "1");
                    // A cost row is an orphan when neither summary table has its HAND_ID, SEAT and
                    // HAND_NUM.
                    pstmt = conn.prepareStatement("DELETE c FROM hand_costs AS c LEFT JOIN hands_summaries_v2_h2 AS h ON h.HAND_ID = c.HAND_ID_C AND h.SEAT = c.SEAT_C AND h.HAND_NUM = c.HAND_NUM_C LEFT JOIN hands_summaries_v2_o2 AS o ON o.HAND_ID = c.HAND_ID_C AND o.SEAT = c.SEAT_C AND o.HAND_NUM = c.HAND_NUM_C WHERE h.HAND_ID IS NULL AND o.HAND_ID IS NULL");
                    int nbOrphans = pstmt.executeUpdate();
                    pstmt.close();
                    SelnolinUtils.error("HAND COSTS v2-1460 : " + nbOrphans + " orphan cost row(s) removed");
                    // A repair sums every game, not only those with an AMOUNT_GLOBAL of 0.
                    pstmt = conn.prepareStatement("SELECT DISTINCT ID_T FROM tournaments_v2_h2");
                } else {
                    //a game with costs and an AMOUNT_GLOBAL of 0 is summed again even with no new hand
                    pstmt = conn.prepareStatement("SELECT DISTINCT t.ID_T FROM tournaments_v2_h2 t WHERE t.AMOUNT_GLOBAL = 0 AND t.NBHANDS > 0 AND EXISTS (SELECT 1 FROM hands_summaries_v2_h2 h JOIN hand_costs c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM WHERE h.TOURNAMENT_ID = t.ID_T AND c.COST > 0)");
                }
                res = pstmt.executeQuery();
                while(res.next()) gamesToSum.add(res.getInt(1));
                res.close();
                pstmt.close();

                final int BY_GAMES = 500;
                if (repair && !splashShown) {
                    showHandCostsSplash();
                    splashShown = true;
                }
                // For example, 1,234 games are summed as 0-499, 500-999 and 1000-1233, and the
                // progress shows 500, 1000 and 1234.
                for(int from = 0; from < gamesToSum.size(); from += BY_GAMES) {
                    // Without the splash the games are always summed to the end.
                    if (splashShown && SelnolinWindow.getWindow().splash.isSkip()) {
                        skiped = true;
                        break;
                    }
                    sumHandCostsIntoGames(conn, new HashSet<>(gamesToSum.subList(from, Math.min(from + BY_GAMES, gamesToSum.size()))));
                    if (splashShown) SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", "" + Math.min(from + BY_GAMES, gamesToSum.size())).replace("[TOTAL]", "" + gamesToSum.size()));
                }

                if (!skiped) {
                    if (repair) {
                        deleteUpdateValue(conn, "checkHandCostsV2_1460_repair");
                        //counted again after the orphans were removed
                        nbCosts = countRows(conn, "SELECT COUNT(*) FROM hand_costs");
                    }
                    writeUpdateValue(conn, "checkHandCostsV2_1460_delta", "" + (nbCosts - nbRows));
                    if (repair || gamesToSum.size() > 0) {
                        SelnolinUtils.error("HAND COSTS v2-1460 : " + gamesToSum.size() + " game(s) summed again");
                    }
                } else {
                    SelnolinUtils.error("HAND COSTS v2-1460 : summing the games interrupted, done again at the next start");
                }
            }

            // The marker is only recorded here. It does not gate this method, which runs its
            // cursor pass at every start.
            if (!skiped && !SelnolinApplication.getParametersService().updateExists("checkHandCostsV2_1460"))
                SelnolinApplication.getParametersService().addUpdate("checkHandCostsV2_1460", true);
        } catch (Exception e) {
            //the addUpdate marker is not written on a failure: the migration is done again at the next start
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(res);
            DbUtils.closeQuietly(pstmt);
            DbUtils.closeQuietly(pstmtReplace);
            DbUtils.closeQuietly(conn);
        }

        // Reached after the connection is closed, even after a failure because the catch swallows
        // it. The skip flag is cleared so it does not carry into the next check.
        if (splashShown) {
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
            SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
            SelnolinWindow.getWindow().splash.setTaskProgressText("");
            SelnolinWindow.getWindow().splash.setSkip(false);
        }
    }


    /**
     * One-off move of the PokerStars Power Path spins from the Jackpot to the
     * Jackpot Step specialty.
     *
     * Levier 1: no-op after the first success.
     */
    private void checkPowerPathSpecialtyV2_1585() {
        if (SelnolinApplication.getParametersService().updateExists("checkPowerPathSpecialtyV2_1585")) return;

        Connection conn = null;
        try {
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "1").replace("[TOTAL]", "1"));

            conn = getConnection("checkPowerPathSpecialtyV2_1585");
            int[] moved = movePowerPathSpins(conn);

            SelnolinUtils.error("POWER PATH v2-1585 : " + moved[0] + " hero and " + moved[1] + " opponent tournament row(s) moved from Jackpot to Jackpot Step");

            // Written only after both updates return. On a failure the move runs again at the next
            // start and only touches rows still in Jackpot.
            SelnolinApplication.getParametersService().addUpdate("checkPowerPathSpecialtyV2_1585", true);
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(conn);
        }
    }


    /**
     * The move itself, on the hero and the opponent tournament tables.
     * The name guard spares any other jackpot type.
     */
    static int[] movePowerPathSpins(Connection conn) throws Exception {
        PreparedStatement pstmt = null;
        int[] moved = new int[2];

        try {
            String table;
            for(int i = 0; i < 2; i++) {
                table = i == 0 ? "tournaments_v2_h1" : "tournaments_v2_o1";

                // The spin name and "Power Path" must both appear, and only PokerStars rows still
                // in Jackpot are moved, so a second run changes no row.
                pstmt = conn.prepareStatement("UPDATE " + table + " SET SPECIAL_TYPE="+ GameSpecialty.JACKPOT_STEP_TYPE +" WHERE SITE_ID_T="+ RoomVariables.RoomType.POKERSTARS +" AND SPECIAL_TYPE="+ GameSpecialty.JACKPOT_TYPE +" AND (NAME LIKE '%Spin and Go%' OR NAME LIKE '%Spin & Go%') AND NAME LIKE '%Power Path%'");
                // moved[0] counts the hero table, moved[1] the opponent table.
                moved[i] = pstmt.executeUpdate();

                pstmt.close();
            }
        } finally {
            // Closes a statement left open when an update throws; the exception still reaches the
            // caller.
            DbUtils.closeQuietly(pstmt);
        }

        return moved;
    }


    /**
     * One-off clearing of the next phase ids stored as wins on Relax tournament rows,
     * triggered by the addUpdate("checkRelaxNextPhaseWinsV2_1633") marker.
     *
     * Levier 1: no-op after the first success.
     */
    private void checkRelaxNextPhaseWinsV2_1633() {
        if (SelnolinApplication.getParametersService().updateExists("checkRelaxNextPhaseWinsV2_1633")) return;

        Connection conn = null;
        try {
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1633]");
            
            conn = getConnection("checkRelaxNextPhaseWinsV2_1633");
            int[] fixed = clearRelaxNextPhaseWins(conn);

            SelnolinUtils.error("RELAX NEXT PHASE v2-1633 : " + fixed[0] + " hero and " + fixed[1] + " opponent tournament row(s) lose a next phase id as win");

            // Written only after the clear returns; on a failure the clear runs again at the next
            // start.
            SelnolinApplication.getParametersService().addUpdate("checkRelaxNextPhaseWinsV2_1633", true);
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(conn);
        }
    }
	
	/**
	 * v2-1639 : gives back their bounty to the hero tournament rows whose bounty is 0 while KO rows exist
	 * for them under a pseudo that only differs by case (see restoreHeroBountiesOfOtherCase).
	 * Runs once.
	 */
	private void checkHeroBountyCaseV2_1639() {
		// The flag is recorded only after success, so a failed run is tried again at the next
		// start.
		if (SelnolinApplication.getParametersService().updateExists("checkHeroBountyCaseV2_1639")) {
			return;
		}
		Connection conn = null;
		try {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1639]");
			conn = this.getConnection("checkHeroBountyCaseV2_1639");
			int fixed = restoreHeroBountiesOfOtherCase(conn);
			SelnolinUtils.error("HERO BOUNTY CASE v2-1639 : "+fixed+" hero tournament row(s) get their bounty back");
			SelnolinApplication.getParametersService().addUpdate("checkHeroBountyCaseV2_1639", true);
		} catch(Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * Restores the bounty of the hero tournament rows of bounty-paying specialties (knock-out, mystery KO,
	 * space KO, rebuy, re-entry, satellite re-entry, fast-fold MTT KO) whose bounty is still 0: the KO rows
	 * stored under the hero pseudo written with another case are summed and set as the bounty.
	 * Tournaments edited by the user (present in MODIFS_USER) are not taken into account.
	 * @param conn open connection
	 * @return the number of hero tournament rows whose bounty was restored
	 * @throws Exception
	 */
	static int restoreHeroBountiesOfOtherCase(Connection conn) throws Exception {
		Set<String> edited = new HashSet<String>();
		List<Object[]> rows = new ArrayList<Object[]>();
		PreparedStatement pstmt = conn.prepareStatement("SELECT DISTINCT SID, TOURNAMENT_ID FROM MODIFS_USER");
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			while(res.next()) {
				// key: site id and tournament id
				edited.add(res.getInt(1)+"_"+res.getLong(2));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		String specialties = FilterVariables.GameSpecialty.KNOCKOUT_TYPE.getId()+","+FilterVariables.GameSpecialty.MYSTERY_KO_TYPE.getId()
					+","+FilterVariables.GameSpecialty.SPACE_KO_TYPE.getId()+","+FilterVariables.GameSpecialty.REBUY_TYPE.getId()
					+","+FilterVariables.GameSpecialty.REENTRY_TYPE.getId()+","+FilterVariables.GameSpecialty.SAT_REENTRY_TYPE.getId()
					+","+FilterVariables.GameSpecialty.FAST_FOLD_MTT_KO_TYPE.getId();
		pstmt = conn.prepareStatement("SELECT t.ID_T, t.PLAYER_ID_T, t.SITE_ID_T, t.TID, p.PSEUDO, k.PSEUDO, SUM(k.AMOUNT)"
				+" FROM tournaments_ko AS k"
				+" JOIN tournaments_v2_h1 AS t ON t.SITE_ID_T = k.SID AND t.TID = k.TID"
				+" JOIN players AS p ON p.ID = t.PLAYER_ID_T AND p.PSEUDO = k.PSEUDO"
				+" WHERE t.BOUNTY = 0 AND t.SPECIAL_TYPE IN ("+specialties+")"
				+" GROUP BY t.ID_T, t.PLAYER_ID_T, t.SITE_ID_T, t.TID, p.PSEUDO, k.PSEUDO");
		try {
			res = pstmt.executeQuery();
			while(res.next()) {
				// only the pseudos that differ from the stored one by case alone
				String stored = res.getString(5);
				String site = res.getString(6);
				// The join matched the pseudos with the database collation. This test keeps only
				// pairs equal when case is ignored but not identical.
				if(stored.equals(site) || !stored.equalsIgnoreCase(site)) {
					continue;
				}
				// tournaments edited by the user are left alone
				if(edited.contains(res.getInt(3)+"_"+res.getLong(4))) {
					continue;
				}
				// The array holds Long, Integer and Float, in that order. The casts in the update
				// loop depend on these exact boxed types.
				rows.add(new Object[]{res.getLong(1), res.getInt(2), res.getFloat(7)});
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		// Returning here avoids preparing an update with an empty batch.
		if(rows.isEmpty()) {
			return 0;
		}
		// only rows whose bounty is still 0 are overwritten
		pstmt = conn.prepareStatement("UPDATE tournaments_v2_h1 SET BOUNTY=? WHERE ID_T=? AND PLAYER_ID_T=? AND BOUNTY=0");
		try {
			for(Object[] row : rows) {
				pstmt.setFloat(1, (Float)row[2]);
				pstmt.setLong(2, (Long)row[0]);
				pstmt.setInt(3, (Integer)row[1]);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			DbUtils.closeQuietly(pstmt);
		}
		// This counts the rows selected, not the rows the batch really changed. A row whose bounty
		// became non-zero in between is still counted.
		return rows.size();
	}
	
	/**
	 * v2-1624 : types as sit & go the Winamax freezeout games named "No Limit Holdem" (see winamaxSngs).
	 * Runs once.
	 */
	private void checkWinamaxSngV2_1624() {
		if (SelnolinApplication.getParametersService().updateExists("checkWinamaxSngV2_1624")) {
			return;
		}
		Connection conn = null;
		try {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1624]");
			conn = this.getConnection("checkWinamaxSngV2_1624");
			int[] fixed = winamaxSngs(conn);
			SelnolinUtils.error("WINAMAX SNG v2-1624 : "+fixed[0]+" game(s), "+fixed[1]+" hero and "+fixed[2]+" opponent row(s) typed sit & go");
			SelnolinApplication.getParametersService().addUpdate("checkWinamaxSngV2_1624", true);
		} catch(Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * v2-1624 : Winamax freezeout games named "No Limit Holdem" (or "No Limit Hold'em") are retyped as
	 * sit & go in the hero and opponent tables. Games edited by the user are skipped.
	 * @param conn open connection
	 * @return number of games found, hero and opponent rows updated
	 * @throws Exception
	 */
	static int[] winamaxSngs(Connection conn) throws Exception {
		int sid = RoomVariables.RoomType.WINAMAX.getId();
		// tournaments edited by the user are not retyped
		Set<Long> edited = new HashSet<Long>();
		List<Long> games = new ArrayList<Long>();
		PreparedStatement pstmt = conn.prepareStatement("SELECT DISTINCT TOURNAMENT_ID FROM MODIFS_USER WHERE SID="+sid);
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			while(res.next()) {
				edited.add(res.getLong(1));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		pstmt = conn.prepareStatement("SELECT ID_T, TID FROM tournaments_v2_h1 WHERE SITE_ID_T="+sid+" AND SPECIAL_TYPE="+FilterVariables.GameSpecialty.FREEZEOUT_TYPE.getId()
					+" AND NAME IN ('No Limit Holdem','No Limit Hold''em')");
		try {
			res = pstmt.executeQuery();
			while(res.next()) {
				// The lookup is on the TID column, not ID_T. The edited set holds only Winamax
				// tournament ids, so the site is not part of the key.
				if(edited.contains(res.getLong(2))) {
					continue;
				}
				games.add(res.getLong(1));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		// Index 0 is the number of games found, and index i+1 counts the rows updated in
		// tables[i].
		int[] fixed = new int[]{games.size(), 0, 0};
		String[] tables = new String[]{"tournaments_v2_h1", "tournaments_v2_o1"};
		for(int i = 0; i < tables.length; i++) {
			// With no game, no update statement is prepared at all.
			if(games.isEmpty()) {
				break;
			}
			pstmt = conn.prepareStatement("UPDATE "+tables[i]+" SET SPECIAL_TYPE="+FilterVariables.GameSpecialty.SNG_TYPE.getId()
					+" WHERE ID_T=? AND SPECIAL_TYPE="+FilterVariables.GameSpecialty.FREEZEOUT_TYPE.getId());
			try {
				for(long game : games) {
					pstmt.setLong(1, game);
					fixed[i+1] += pstmt.executeUpdate();
				}
			} finally {
				DbUtils.closeQuietly(pstmt);
			}
		}
		return fixed;
	}
	
	/**
	 * Sets to 0 the amounts won of at least 1 000 000 on Relax Gaming, in the hero and opponent tables.
	 * @param conn open connection
	 * @return number of hero and opponent rows updated
	 * @throws Exception
	 */
	static int[] clearRelaxNextPhaseWins(Connection conn) throws Exception {
		int[] fixed = new int[2];
		String[] tables = new String[]{"tournaments_v2_h1", "tournaments_v2_o1"};
		for(int i=0;i<tables.length;i++) {
			// The threshold is inclusive: exactly 1000000 is also cleared. Rows already at 0 still
			// match only if the threshold is 0 or below, so a rerun changes nothing.
			PreparedStatement pstmt = conn.prepareStatement("UPDATE "+tables[i]+" SET AMOUNT_WON=0 WHERE SITE_ID_T="+RoomVariables.RoomType.RELAXGAMING.getId()+" AND AMOUNT_WON >= 1000000");
			try {
				// fixed[0] counts hero rows and fixed[1] counts opponent rows.
				fixed[i] = pstmt.executeUpdate();
			} finally {
				pstmt.close();
			}
		}
		return fixed;
	}

	/**
	 * v2-1127 : updates the knock-out specialty with the right values (see KnockOutSpecialty).
	 * Runs once.
	*/
	private void checkKnockOutSpecialtyV2_1127() {
		if (SelnolinApplication.getParametersService().updateExists("checkKnockOutSpecialtyV2_1127")) {
			return;
		}
		Connection conn = null;
		try {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks.specialType").replace("[MANAGED]", "1").replace("[TOTAL]", "1")+" [v2-1127]");
			conn = this.getConnection("checkKnockOutSpecialtyV2_1127");
			KnockOutSpecialty.run(conn);
			SelnolinApplication.getParametersService().addUpdate("checkKnockOutSpecialtyV2_1127", true);
		} catch(Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}
	
	/**
	 * v2-1610 : checks the spin & rush buy ins (see SpinRushBuyIn).
	 * Runs at every start.
	*/
	private void checkSpinRushBuyInV2_1610() {
		// There is no once-only flag here, so this runs at every start. Failures are only logged.
		Connection conn = null;
		try {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1610]");
			conn = this.getConnection("checkSpinRushBuyInV2_1610");
			SpinRushBuyIn.run(conn, SelnolinApplication.getGameService().getLimitsconfiguration(1));
		} catch(Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(conn);
		}
	}

	/**
	 * v2-1557 : recomputes the invest category of the cash hand summaries from the hand costs, counted in
	 * big blinds (or antes when the ante is the larger).
	 * Resumable: the hands are processed by HAND_ID range, the last processed HAND_ID is persisted in the
	 * UPDATES table after each range, an interruption (skip button) makes the next start resume where it
	 * stopped. Runs once, after the hand costs of v2-1460.
	 */
	private void checkInvestCategoryV2_1557() {
		if (SelnolinApplication.getParametersService().updateExists("checkInvestCategoryV2_1557")) {
			return;
		}
		// needs the hand costs filled by v2-1460
		if(!SelnolinApplication.getParametersService().updateExists("checkHandCostsV2_1460")) {
			return;
		}
		boolean skiped = false;
		boolean splashShown = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			conn = this.getConnection("checkInvestCategoryV2_1557");
			long maxId = 0;
			// On an empty table MAX returns NULL and getLong gives 0. The loop is then skipped and
			// the update is recorded as done.
			pstmt = conn.prepareStatement("SELECT MAX(HAND_ID) FROM hands_summaries_v2_h2");
			res = pstmt.executeQuery();
			if(res.next()) {
				maxId = res.getLong(1);
			}
			res.close();
			pstmt.close();
			long lastId = 0;
			// A missing cursor row gives null, and a non-numeric value fails to parse. Both
			// restart from HAND_ID 0.
			try {
				lastId = Long.parseLong(readUpdateValue(conn, "checkInvestCategoryV2_1557_cursor"));
			} catch(Exception ee) {
				lastId = 0;
			}
			// invest category as a sql expression on the nbbb value (cost divided by the larger of big blind
			// and ante) :
			// cat 1 (0-1bb), cat 2 (1-3), cat 3 (3-5), cat 4 (5-7), cat 5 (7-10), cat 6 (10-15),
			// cat 7 (15-25), cat 8 (25-40), cat 9 (40-60), cat 10 (60-90), cat 11 (90-120),
			// cat 12 (120-160), cat 13 (160 and more)
			String unit = "IF(h.BIGBLIND > h.ANTE, h.BIGBLIND, h.ANTE)";
			// ROUND to 3 decimals before FLOOR absorbs float noise in COST. For example, a cost of
			// 2.9996 big blinds rounds to 3.000 and floors to 3, giving category 3; FLOOR alone
			// would give 2 and category 2.
			String nbbb = "FLOOR(ROUND(c.COST / "+unit+", 3))";
			// bounds and buckets must keep the same length. Bucket i takes every nbbb below
			// bounds[i], so adding a bound also needs a bucket.
			int[] bounds = new int[]{1, 3, 5, 7, 10, 15, 25, 40, 60, 90, 120, 160};
			int[] buckets = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
			StringBuilder bucket = new StringBuilder("(CASE");
			for(int i=0;i<bounds.length;i++) {
				bucket.append(" WHEN "+nbbb+" < "+bounds[i]+" THEN "+buckets[i]);
			}
			// Anything at or above the last bound (160) falls here, in category buckets.length+1 =
			// 13.
			bucket.append(" ELSE "+(buckets.length+1)+" END)");
			int nbChanged = 0;
			if(lastId < maxId) {
				SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1557]");
				SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
				SelnolinWindow.getWindow().splash.setSkip(false);
				SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
				SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
				splashShown = true;
				// HAND_ID range processed per pass
				long BY_RANGE = 20000;
				while(lastId < maxId) {
					// Skip is checked only between ranges, so a started range always finishes.
					if(SelnolinWindow.getWindow().splash.isSkip()) {
						skiped = true;
						break;
					}
					// Ranges are half-open (lastId, upTo] and capped at maxId. With maxId 45000
					// they are (0,20000], (20000,40000] and (40000,45000].
					long upTo = Math.min(lastId + BY_RANGE, maxId);
					for(String side : new String[]{"h", "o"}) {
						// hands without big blind nor ante are skipped
						pstmt = conn.prepareStatement("UPDATE hands_summaries_v2_"+side+"2 AS h"
								+" JOIN hand_costs AS c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM"
								+" SET h.INVEST_CATEGORY = "+bucket
								+" WHERE h.HAND_ID > ? AND h.HAND_ID <= ? AND "+unit+" > 0 AND h.INVEST_CATEGORY <> "+bucket);
						pstmt.setLong(1, lastId);
						pstmt.setLong(2, upTo);
						nbChanged += pstmt.executeUpdate();
						pstmt.close();
					}
					lastId = upTo;
					// The cursor is saved only after both sides of a range are done. An
					// interruption inside a range makes the next start redo that whole range,
					// which the <> test keeps harmless.
					writeUpdateValue(conn, "checkInvestCategoryV2_1557_cursor", ""+lastId);
					SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.checks.hands.running").replace("[MANAGED]", ""+lastId).replace("[TOTAL]", ""+maxId));
				}
			}
			// When skipped, the flag is not recorded and the cursor is kept, so the next start
			// resumes after lastId.
			if(skiped) {
				SelnolinUtils.error("INVEST CATEGORY v2-1557 : interrupted after HAND_ID "+lastId+", "+nbChanged+" row(s) corrected so far");
			} else {
				SelnolinApplication.getParametersService().addUpdate("checkInvestCategoryV2_1557", true);
				// The flag is recorded before the cursor is deleted. If the delete fails, the
				// early return above still stops any rerun.
				deleteUpdateValue(conn, "checkInvestCategoryV2_1557_cursor");
				SelnolinUtils.error("INVEST CATEGORY v2-1557 : "+nbChanged+" cash row(s) corrected, up to HAND_ID "+maxId);
			}
		} catch(Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		// This runs after the finally block, so the splash is reset even when the update threw. It
		// runs only if the splash was changed.
		if(splashShown) {
			SelnolinWindow.getWindow().splash.getSkipButton().setVisible(false);
			SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip"));
			SelnolinWindow.getWindow().splash.setTaskProgressText("");
			SelnolinWindow.getWindow().splash.setSkip(false);
		}
	}
	
	/**
	 * Same splash setup as the invest category update, labelled v2-1460.
	 */
	private void showHandCostsSplash() {
		SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks")+" [v2-1460]");
		SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
		SelnolinWindow.getWindow().splash.setSkip(false);
		SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
		SelnolinWindow.getWindow().splash.getSkipButton().setText(I18NManager.getMessage("splash.init.skip_use"));
	}
	
	/**
	 * Runs a count query and returns the first column of its first row.
     * @param conn the open connection
     * @param sql the count query
     * @return the count, 0 when the query returns no row
     * @throws Exception 
	*/
	private static int countRows(Connection conn, String sql) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			// Returns 0 when the query gives no row.
			return res.next() ? res.getInt(1) : 0;
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
	}
	
	/**
	 * Reads a value of the UPDATES table, null if it does not exist.
	 * Connection stays open for the next updates.
     * @param conn the open connection
     * @param name the update name
     * @return the stored value or null
     * @throws Exception 
	*/
	static String readUpdateValue(Connection conn, String name) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement("SELECT VALUE FROM UPDATES WHERE NAME=?");
		ResultSet res = null;
		try {
			pstmt.setString(1, name);
			res = pstmt.executeQuery();
			// A NULL VALUE also comes back as null, the same as a missing row.
			return res.next() ? res.getString(1) : null;
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
	}
	
	/**
	 * Writes a value of the UPDATES table, inserting the row when missing.
     * @param conn the open connection
     * @param name the update name
     * @param value the value
     * @throws Exception
	*/
	static void writeUpdateValue(Connection conn, String name, String value) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement("UPDATE UPDATES SET VALUE=? WHERE NAME=?");
		try {
			pstmt.setString(1, value);
			pstmt.setString(2, name);
			// no row updated: the value does not exist yet, insert it
			if (pstmt.executeUpdate() == 0) {
				// The first statement is closed before the variable is reused. The finally block
				// closes only the current one.
				pstmt.close();
				pstmt = conn.prepareStatement("INSERT INTO UPDATES (NAME,VALUE) VALUES (?,?)");
				pstmt.setString(1, name);
				pstmt.setString(2, value);
				pstmt.execute();
			}
		} finally {
			DbUtils.closeQuietly(pstmt);
		}
	}
	
	/**
	 * Deletes a value of the UPDATES table.
     * @param conn the open connection
     * @param name the update name
     * @throws Exception
	*/
	static void deleteUpdateValue(Connection conn, String name) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement("DELETE FROM UPDATES WHERE NAME=?");
		try {
			pstmt.setString(1, name);
			pstmt.executeUpdate();
		} finally {
			DbUtils.closeQuietly(pstmt);
		}
	}
	
	/**
	 * Adds the total bet of every seated player of the hand to the batch of the hand costs statement.
     * @param pstmtReplace the prepared batch statement
     * @param hand the parsed hand
     * @param handId the hand id
     * @param handNum the hand number
     * @return the number of rows added to the batch
     * @throws Exception
	*/
	public static int addHandCosts(PreparedStatement pstmtReplace, PokerHand hand, long handId, long handNum) throws Exception {
		int nb = 0;
		for(PokerPlayer player : hand.getPlayers()) {
			// Null player slots are skipped, so nb counts only the rows added to the batch.
			if(player != null) {
				// The parameter order (hand id, seat, hand number, total bet) must match the
				// placeholders of the statement passed in.
				pstmtReplace.setLong(1, handId);
				pstmtReplace.setInt(2, player.getSeat());
				pstmtReplace.setLong(3, handNum);
				pstmtReplace.setFloat(4, player.getTotalBet());
				pstmtReplace.addBatch();
				nb++;
			}
		}
		return nb;
	}
	
	/**
	 * Returns the cash game ids owning the given hand ids.
     * @param conn the open connection
     * @param handIds the hand ids separated by comma
     * @return the distinct cash game ids
     * @throws Exception
	*/
	private static Set<Integer> getCashGamesOfHands(Connection conn, String handIds) throws Exception {
		Set<Integer> games = new HashSet<Integer>();
		// handIds is placed into the SQL as it is, so it must hold at least one id.
		PreparedStatement pstmt = conn.prepareStatement("SELECT DISTINCT TOURNAMENT_ID FROM hands_summaries_v2_h2 WHERE HAND_ID IN ("+handIds+")");
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			while(res.next()) {
				games.add(res.getInt(1));
			}
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
		return games;
	}
	
	/**
	 * Recomputes the AMOUNT_GLOBAL column of the hero and opponent cash game tables for the given games:
     * the hand costs joined with the hand summaries, summed per game and player.
     * @param conn the open connection
     * @param games the cash game ids
     * @throws Exception
	*/
	public static void sumHandCostsIntoGames(Connection conn, Set<Integer> games) throws Exception {
		if(games.isEmpty()) {
			return;
		}
		StringBuilder ids = new StringBuilder();
		for(Integer gameId : games) {
			// Builds a comma-separated id list for the IN clauses below.
			ids.append(ids.length() > 0 ? "," : "").append(gameId);
		}
		for(String side : new String[]{"h", "o"}) {
			// reset first: rows without any hand cost left end at 0
			PreparedStatement pstmtZero = conn.prepareStatement("UPDATE tournaments_v2_"+side+"2 SET AMOUNT_GLOBAL = 0 WHERE ID_T IN ("+ids+")");
			try {
				pstmtZero.executeUpdate();
			} finally {
				DbUtils.closeQuietly(pstmtZero);
			}
			// Each side sums its own summaries into its own table. Games with no hand cost keep
			// the 0 set just before.
			PreparedStatement pstmt = conn.prepareStatement("UPDATE tournaments_v2_"+side+"2 AS t"
				+" JOIN (SELECT h.TOURNAMENT_ID, h.PLAYER_ID, SUM(c.COST) AS COST FROM hands_summaries_v2_"+side+"2 AS h"
				+" JOIN hand_costs AS c ON c.HAND_ID_C = h.HAND_ID AND c.SEAT_C = h.SEAT AND c.HAND_NUM_C = h.HAND_NUM"
				+" WHERE h.TOURNAMENT_ID IN ("+ids+") GROUP BY h.TOURNAMENT_ID, h.PLAYER_ID) AS x"
				+" ON t.ID_T = x.TOURNAMENT_ID AND t.PLAYER_ID_T = x.PLAYER_ID"
				+" SET t.AMOUNT_GLOBAL = x.COST");
			try {
				pstmt.executeUpdate();
			} finally {
				DbUtils.closeQuietly(pstmt);
			}
		}
	}
	
	/**
	 * Creates the hand_costs table, which stores the cost per hand and per seat, if it does not exist.
	*/
	private void createHandCostsTable() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = this.getConnection("createHandCostsTable");
			pstmt = conn.prepareStatement("CREATE TABLE IF NOT EXISTS hand_costs"
				+" (HAND_ID_C bigint(20) NOT NULL, SEAT_C tinyint NOT NULL, HAND_NUM_C bigint(20) NOT NULL, COST float NOT NULL,"
				+" PRIMARY KEY (HAND_ID_C, SEAT_C)) ENGINE=MyISAM");
			pstmt.execute();
		} catch(Exception e) {
			// A failure is only logged. Later queries on hand_costs then fail on their own.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
	}

  /**
   * The key is recorded inside the try, so if any update fails the whole migration runs again on
   * the next start.
   */
  private void checkWinamaxShortTrackSpecialtyV2_1537() {
    if(!SelnolinApplication.getParametersService().updateExists("checkWinamaxShortTrackSpecialtyV2_1537")) {

      SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " Short Track");
      SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

      int nbModifs = 0;
      int nbHero = 0;
      int nbOpponents = 0;

      Connection conn = null;
      PreparedStatement pstmtUpdate = null;

      // les tournois Winamax "Short Track" saisis en type normal passent en short stack

      try {
        conn = getConnection("checkWinamaxShortTrackSpecialtyV2_1537");

        // MODIFS_USER must be re-typed first: its subquery picks tournaments still typed NORMAL,
        // and once tournaments_v2_h2 is updated that subquery would match nothing.
        pstmtUpdate = conn.prepareStatement("UPDATE MODIFS_USER SET SPECIAL_TYPE=? WHERE SID="+ RoomVariables.RoomType.WINAMAX.getId() +" AND SPECIAL_TYPE="+GameSpecialty.NORMAL_CG_TYPE.getId()+" AND TOURNAMENT_ID IN (SELECT TID FROM tournaments_v2_h2 WHERE (NAME LIKE '%SHORT TRACK%' OR TID_TEMP LIKE '%SHORT TRACK%') AND SITE_ID_T="+ RoomVariables.RoomType.WINAMAX.getId() +" AND SPECIAL_TYPE="+GameSpecialty.NORMAL_CG_TYPE.getId()+")");
        pstmtUpdate.setInt(1, GameSpecialty.SHORT_STACK_CG_TYPE.getId());

        nbModifs = pstmtUpdate.executeUpdate();
        pstmtUpdate.close();

        pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h2 SET SPECIAL_TYPE=? WHERE (NAME LIKE '%SHORT TRACK%' OR TID_TEMP LIKE '%SHORT TRACK%') AND SITE_ID_T="+ RoomVariables.RoomType.WINAMAX.getId() +" AND SPECIAL_TYPE="+GameSpecialty.NORMAL_CG_TYPE.getId());
        pstmtUpdate.setInt(1, GameSpecialty.SHORT_STACK_CG_TYPE.getId());

        nbHero = pstmtUpdate.executeUpdate();
        pstmtUpdate.close();

        pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o2 SET SPECIAL_TYPE=? WHERE (NAME LIKE '%SHORT TRACK%' OR TID_TEMP LIKE '%SHORT TRACK%') AND SITE_ID_T="+ RoomVariables.RoomType.WINAMAX.getId() +" AND SPECIAL_TYPE="+GameSpecialty.NORMAL_CG_TYPE.getId());
        pstmtUpdate.setInt(1, GameSpecialty.SHORT_STACK_CG_TYPE.getId());

        nbOpponents = pstmtUpdate.executeUpdate();
        pstmtUpdate.close();

        SelnolinUtils.error("SHORT TRACK v2-1537 : " + nbHero + " session(s) hero, " + nbOpponents + " opponent row(s), " + nbModifs + " user modification(s) re-typed");

        SelnolinApplication.getParametersService().addUpdate("checkWinamaxShortTrackSpecialtyV2_1537", true);
      } catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      } finally {
        // The statement may already be closed, or null if the connection failed; both cases are
        // swallowed.
        try {pstmtUpdate.close(); } catch(Exception e){}
        try {conn.close(); } catch(Exception e){}
      }
    }
  }

  /**
   * The key carries a "_3" suffix, so installs that recorded an older key still run this pass.
   */
  private void checkWinamaxSpaceKOSpecialtyV2_1377() {
    if(!SelnolinApplication.getParametersService().updateExists("checkWinamaxSpaceKOSpecialtyV2_1377_3")) {

      SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " Space KO");
      SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);

      Connection conn = null;
      PreparedStatement pstmtUpdate = null;

      try {
        conn = getConnection("checkWinamaxMysteryKOSpecialtyV2_1286");

        pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET SPECIAL_TYPE=? WHERE NAME LIKE '%space ko%' AND SITE_ID_T="+ RoomVariables.RoomType.WINAMAX.getId());
        pstmtUpdate.setInt(1, GameSpecialty.SPACE_KO_TYPE.getId());

        pstmtUpdate.executeUpdate();
        pstmtUpdate.close();

        pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET SPECIAL_TYPE=? WHERE NAME LIKE '%space ko%' AND SITE_ID_T="+ RoomVariables.RoomType.WINAMAX.getId());
        pstmtUpdate.setInt(1, GameSpecialty.SPACE_KO_TYPE.getId());

        pstmtUpdate.executeUpdate();
        pstmtUpdate.close();

        // Recorded only when both updates succeed; otherwise the pass repeats on the next start.
        SelnolinApplication.getParametersService().addUpdate("checkWinamaxSpaceKOSpecialtyV2_1377_3", true);
      } catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      } finally {
        try {pstmtUpdate.close(); } catch(Exception e){}
        try {conn.close(); } catch(Exception e){}
      }
    }
  }

  private void winamaxBonusv2_1098() {
    // This first stage records its key even if the ALTER fails, because addUpdate sits outside the
    // try.
    if(!SelnolinApplication.getParametersService().updateExists("winamaxBonusv2_1098_v2_bis")) {

      Connection conn = null;
      PreparedStatement pstmt = null;
      try {

        conn = getConnection("winamaxBonusv2_1098_v2_bis");

        pstmt = conn.prepareStatement("ALTER TABLE hand_bonuses MODIFY COLUMN bonus INT NULL");
        pstmt.execute();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        DbUtils.closeQuietly(conn, pstmt, null);
      }

      SelnolinApplication.getParametersService().addUpdate("winamaxBonusv2_1098_v2_bis", true);
    }

    if(!SelnolinApplication.getParametersService().updateExists("winamaxBonusv2_1098_v2")) {

      SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " - Bonus");
      SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
      // Closing is blocked while hands are migrated, and HIDE_ON_CLOSE is restored after the try,
      // so it comes back even when the migration fails.
      SelnolinWindow.getWindow().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      Connection conn = null;
      PreparedStatement pstmt = null;
      PreparedStatement pstmtInsert = null;
      ResultSet res = null;
      String selectSql = null;

      try {
        conn = getConnection("winamaxBonusv2_1098");

        String tables[] = {"h2", "o2"};

        for(String table:tables) {
          try{
            // The error is ignored so that a column already gone does not stop the migration.
            pstmt = conn.prepareStatement("ALTER TABLE hands_summaries_v2_"+table+" DROP COLUMN BONUS");
            pstmt.execute();
          }catch (Exception e) {
          }finally {
            pstmt.close();
          }
        }

        try{
          // Dropping and recreating the table makes a rerun start from an empty hand_bonuses;
          // errors are ignored when the table is absent.
          pstmt = conn.prepareStatement("DROP TABLE `hand_bonuses`");
          pstmt.execute();
        }catch (Exception e) {
        }finally {
          pstmt.close();
        }
        try{
          pstmt = conn.prepareStatement("CREATE TABLE `hand_bonuses` (\r\n" +
              "  `hand_id_b` bigint(20) NOT NULL,\r\n"
              + "  `bonus` INT DEFAULT NULL,\r\n" +
              "  PRIMARY KEY (`hand_id_b`)\r\n" +
              ") ENGINE=MyISAM DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci;");
          pstmt.execute();
        }catch (Exception e) {
        }finally {
          pstmt.close();
        }

        selectSql = "SELECT count(HAND_ID) FROM hands_summaries_v2_h2 as hh, tournaments_v2_h2 as ts WHERE hh.TOURNAMENT_ID=ts.ID_T and hh.PLAYER_ID =ts.PLAYER_ID_T and hh.START_DATE>'2021-04-15' and hh.SITE_ID="+RoomVariables.RoomType.WINAMAX.getId()+" and ts.SPECIAL_TYPE="+GameSpecialty.FAST_FOLD_CG_TYPE;
        pstmt = conn.prepareStatement(selectSql);
        res = pstmt.executeQuery();
        // A COUNT query always yields one row, so next() is not checked.
        res.next();
        int total = res.getInt(1);
        System.err.println("total:"+total);

        // Progress is a percentage: nb*step/total with nb=250 and total=1000 gives 25. The
        // multiplication comes first so integer division does not floor it to 0.
        int step = 100;

        if(total > 0) {
          pstmtInsert = conn.prepareStatement("INSERT INTO HAND_BONUSES (HAND_ID_B, BONUS) VALUES (?,?)");

          //pour chaque main dans nos tables
          selectSql = "SELECT sql_no_cache hh.HAND_ID FROM hands_summaries_v2_h2 as hh, tournaments_v2_h2 as ts WHERE hh.TOURNAMENT_ID=ts.ID_T and hh.PLAYER_ID =ts.PLAYER_ID_T and hh.START_DATE>'2021-04-15' and hh.SITE_ID="+RoomVariables.RoomType.WINAMAX.getId()+" and ts.SPECIAL_TYPE="+GameSpecialty.FAST_FOLD_CG_TYPE;
          pstmt = conn.prepareStatement(selectSql);
          res = pstmt.executeQuery();
          int nb = 0, nbManaged = 0;
          List<Integer> handIds = new ArrayList<Integer>();
          while(res.next()) {
            int handId = res.getInt(1);

            // The join can return the same hand id more than once; only the first is processed, so
            // the primary key on hand_id_b is not inserted twice.
            if(handIds.contains(handId)) {
              SelnolinUtils.info("hand "+handId+" already migrated");
            }else {
              handIds.add(handId);

              PokerHand hand = SelnolinApplication.getGameService().getGameHand(handId, 2, true, conn);

              if(hand != null) {
                // The bonus is stored in whole big blinds, e.g. a hold-up of 300 with a big blind
                // of 100 gives 3.
                int holdup = Math.round(hand.getHoldUpAmount() / hand.getBigBlindOfHand());
                // Hands without a hold-up get no row, so a missing row means no bonus.
                if(hand.getHoldUpAmount() > 0) { // si y a un bonus
                  pstmtInsert.setInt(1, handId);
                  pstmtInsert.setInt(2, holdup);
                  pstmtInsert.execute();
                  nbManaged++;
                }
              }
            }

            nb++;
            // The splash text is refreshed only every 100 rows.
            if(nb % 100 == 0) {
              SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " - Bonus "+nb*step/total+"%");
            }
          }
          if(nbManaged % 100 > 0) {
          }


          SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " - Bonus "+nb*step/total+"%");
        }else {
          // With no matching hands the scan is skipped, which also avoids dividing by a total of
          // zero.
          SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " - Bonus 100%");
        }

        SelnolinApplication.getParametersService().addUpdate("winamaxBonusv2_1098_v2", true);

      } catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      } finally {
        DbUtils.closeQuietly(conn, pstmt, res);
      }

      SelnolinWindow.getWindow().setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    }

  }

  private void checkCouldntRaisev2_1423() {
    // The key is recorded after the try, so it is set even if some tables could not be created.
    if(!SelnolinApplication.getParametersService().updateExists("checkCouldntRaisev2_1423_bis")) {

      Connection conn = null;
      PreparedStatement pstmtUpdate = null;

      try {
        conn = getConnection("checkCouldntRaisev2_1423");

        String tables[] = {"h1", "h2", "o1", "o2"};
        // XXX est remplacé par le suffixe de chaque table
        String sql = "CREATE TABLE `hands_summaries_cr_XXX` (\r\n" +
            "  `id` bigint(20) NOT NULL AUTO_INCREMENT,\r\n" +
            "  `hand_id` bigint(20) NOT NULL,\r\n" +
            "  `player_id_cr` bigint(20) NOT NULL,\r\n" +
            "  `pf1` tinyint(1) NOT NULL,\r\n" +
            "  `pf2` tinyint(1) NOT NULL,\r\n" +
            "  `f1` tinyint(1) NOT NULL,\r\n" +
            "  `f2` tinyint(1) NOT NULL,\r\n" +
            "  `t1` tinyint(1) NOT NULL,\r\n" +
            "  `t2` tinyint(1) NOT NULL,\r\n" +
            "  `r1` tinyint(1) NOT NULL,\r\n" +
            "  `r2` tinyint(1) NOT NULL,\r\n" +
            "  `pf1_c` SMALLINT DEFAULT NULL,\r\n" +
            "  `pf2_c` SMALLINT DEFAULT NULL,\r\n" +
            "  PRIMARY KEY (`id`),\r\n" +
            "  KEY `hands_summaries_cr_XXX_hand_id_IDX` (`hand_id`,`player_id_cr`,`pf1`,`pf2`,`f1`,`f2`,`t1`,`t2`,`r1`,`r2`,`pf1_c`,`pf2_c`) USING BTREE\r\n" +
            ") ENGINE=MyISAM AUTO_INCREMENT=0 DEFAULT CHARSET=latin1;";

        for(String table:tables) {
          try {
            // The drop fails when the table does not exist yet; that error is ignored so each
            // suffix is still processed.
            pstmtUpdate = conn.prepareStatement("DROP TABLE hands_summaries_cr_" + table);
            pstmtUpdate.execute();

          }catch (Exception e) {
          }finally {
            try{pstmtUpdate.close(); }catch(Exception e2) {}
          }
        }

        for(String table:tables) {
          try {
            // A failed creation is printed and the loop goes on to the next suffix.
            pstmtUpdate = conn.prepareStatement(sql.replace("XXX", table));
            pstmtUpdate.execute();

          }catch (Exception e) {
            e.printStackTrace();
          }finally {
            try{pstmtUpdate.close(); }catch(Exception e2) {}
          }
        }

      } catch (Exception e) {
        SelnolinUtils.error(e.getMessage(), e);
      } finally {
        try {pstmtUpdate.close(); } catch(Exception e){}
        try {conn.close(); } catch(Exception e){}
      }

      SelnolinApplication.getParametersService().addUpdate("checkCouldntRaisev2_1423_bis", true);
    }
  }

    private void checkIGamingSpecialFormatsV2_155() {
        if (!SelnolinApplication.getParametersService().updateExists("checkIGamingSpecialFormatsV2_155")) {
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-155]");
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            Connection conn = null;
            PreparedStatement pstmt = null;
            ResultSet res = null;
            PreparedStatement pstmtUpdateTournaments = null;
            PreparedStatement pstmtUpdateHands = null;
            try {
                conn = getConnection("checkIGamingSpecialFormatsV2_155");
                // The same select and updates run against the "h" and "o" table sets, one after
                // the other.
                for (String heroOp : new String[]{"h", "o"}) {
                    pstmtUpdateTournaments = conn.prepareStatement("UPDATE tournaments_v2_" + heroOp + "1 SET SEATS=? WHERE ID_T=?");
                    pstmtUpdateHands = conn.prepareStatement("UPDATE hands_summaries_v2_" + heroOp + "1 SET FORMAT=? WHERE TOURNAMENT_ID=?");
                    // GROUP BY ID_T returns each tournament id once, so each tournament is updated
                    // only once per table set. Parameters 1 to 4 are name patterns and 5 is the
                    // site id.
                    pstmt = conn.prepareStatement("SELECT ID_T FROM tournaments_v2_" + heroOp + "1 WHERE (NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=? GROUP BY ID_T");
                    pstmt.setString(1, "%€ - Omaha Star%");
                    pstmt.setString(2, "%€ - Starting Block%");
                    pstmt.setString(3, "%€ - One Time%");
                    pstmt.setString(4, "%€ - Sunday One Time%");
                    pstmt.setInt(5, RoomVariables.RoomType.IGAMING.getId());
                    SelnolinUtils.info("selecting...");
                    res = pstmt.executeQuery();
                    while (res.next()) {
                        long id = res.getLong(1);
                        SelnolinUtils.info("id:" + id);
                        // SEATS and FORMAT both receive 6 here and 9 in the second pass. Each pair
                        // must be changed together to keep tournaments and hands consistent.
                        pstmtUpdateTournaments.setInt(1, 6);
                        pstmtUpdateTournaments.setLong(2, id);
                        pstmtUpdateTournaments.executeUpdate();
                        // skipping aborts the whole check without marking it done
                        if (SelnolinWindow.getWindow().splash.isSkip()) {
                            return;
                        }
                        pstmtUpdateHands.setInt(1, 6);
                        pstmtUpdateHands.setLong(2, id);
                        pstmtUpdateHands.executeUpdate();
                        if (SelnolinWindow.getWindow().splash.isSkip()) {
                            return;
                        }
                    }
                    res.close();
                    pstmt.close();
                    pstmtUpdateTournaments.close();
                    pstmtUpdateHands.close();
                    SelnolinUtils.info("done...");
                }
                // This second pass matches a different name pattern and writes 9 instead of 6.
                for (String heroOp : new String[]{"h", "o"}) {
                    pstmtUpdateTournaments = conn.prepareStatement("UPDATE tournaments_v2_" + heroOp + "1 SET SEATS=? WHERE ID_T=?");
                    pstmtUpdateHands = conn.prepareStatement("UPDATE hands_summaries_v2_" + heroOp + "1 SET FORMAT=? WHERE TOURNAMENT_ID=?");
                    pstmt = conn.prepareStatement("SELECT ID_T FROM tournaments_v2_" + heroOp + "1 WHERE NAME LIKE ? AND SITE_ID_T=? GROUP BY ID_T");
                    pstmt.setString(1, "%€ - Fétiche%");
                    pstmt.setInt(2, RoomVariables.RoomType.IGAMING.getId());
                    SelnolinUtils.info("selecting...");
                    res = pstmt.executeQuery();
                    while (res.next()) {
                        long id = res.getLong(1);
                        SelnolinUtils.info("id:" + id);
                        pstmtUpdateTournaments.setInt(1, 9);
                        pstmtUpdateTournaments.setLong(2, id);
                        pstmtUpdateTournaments.executeUpdate();
                        if (SelnolinWindow.getWindow().splash.isSkip()) {
                            return;
                        }
                        pstmtUpdateHands.setInt(1, 9);
                        pstmtUpdateHands.setLong(2, id);
                        pstmtUpdateHands.executeUpdate();
                        if (SelnolinWindow.getWindow().splash.isSkip()) {
                            return;
                        }
                    }
                    res.close();
                    pstmt.close();
                    pstmtUpdateTournaments.close();
                    pstmtUpdateHands.close();
                    SelnolinUtils.info("done...");
                }
                // The marker is written only after both passes finish. An exception or a skip
                // leaves it unset, so the whole check runs again on the next start. Rerunning is
                // harmless because every update writes a fixed value.
                SelnolinApplication.getParametersService().addUpdate("checkIGamingSpecialFormatsV2_155", true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                // Each close sits in its own try, so one that throws does not stop the rest. A
                // null left by an early failure only raises a caught exception. The connection is
                // closed last.
                try {
                    res.close();
                } catch (Exception e) {
                }
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
                try {
                    pstmtUpdateTournaments.close();
                } catch (Exception e) {
                }
                try {
                    pstmtUpdateHands.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            // A skip returns from inside the try, so this reset is bypassed and the skip flag
            // stays set after a skipped run.
            SelnolinWindow.getWindow().splash.setSkip(false);
        }
        // This runs even when the check was already recorded, so the bar is always left
        // determinate.
        SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
    }

    private void checkIPokerSpecialtyV2_268() {
        if (!SelnolinApplication.getParametersService().updateExists("checkIPokerSpecialtyV2_268")) {
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-266]");
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
            SelnolinWindow.getWindow().splash.getSkipButton().setVisible(true);
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {
                conn = getConnection("checkIPokerSpecialtyV2_268");
                // Every pattern is limited to the IGAMING site id in parameter 7.
                pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET SPECIAL_TYPE=? WHERE (NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
                pstmtUpdate.setInt(1, GameSpecialty.SAT_FREEZEOUT_TYPE.getId());
                pstmtUpdate.setString(2, "%instasat%");
                pstmtUpdate.setString(3, "%freeroll aquarium%");
                pstmtUpdate.setString(4, "%freeroll aqua'deau%");
                pstmtUpdate.setString(5, "%aquarium sit&go%");
                pstmtUpdate.setString(6, "%freeroll pokerstrategy%");
                pstmtUpdate.setInt(7, RoomVariables.RoomType.IGAMING.getId());
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
                // Returning here leaves the o1 table unchanged and the marker unset. The next
                // start repeats the h1 update with the same value.
                if (SelnolinWindow.getWindow().splash.isSkip()) {
                    return;
                }
                pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET SPECIAL_TYPE=? WHERE (NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
                pstmtUpdate.setInt(1, GameSpecialty.SAT_FREEZEOUT_TYPE.getId());
                pstmtUpdate.setString(2, "%instasat%");
                pstmtUpdate.setString(3, "%freeroll aquarium%");
                pstmtUpdate.setString(4, "%freeroll aqua'deau%");
                pstmtUpdate.setString(5, "%aquarium sit&go%");
                pstmtUpdate.setString(6, "%freeroll pokerstrategy%");
                pstmtUpdate.setInt(7, RoomVariables.RoomType.IGAMING.getId());
                pstmtUpdate.executeUpdate();
                // The SAT_FREEZEOUT_TYPE updates run before these, so a name that matches both
                // pattern groups ends with REENTRY_TYPE.
                pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_h1 SET SPECIAL_TYPE=? WHERE (NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
                pstmtUpdate.setInt(1, GameSpecialty.REENTRY_TYPE.getId());
                pstmtUpdate.setString(2, "%aquarium - sampleplayer show%");
                pstmtUpdate.setString(3, "%aquarium - frag the streamers%");
                pstmtUpdate.setInt(4, RoomVariables.RoomType.IGAMING.getId());
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
                if (SelnolinWindow.getWindow().splash.isSkip()) {
                    return;
                }
                pstmtUpdate = conn.prepareStatement("UPDATE tournaments_v2_o1 SET SPECIAL_TYPE=? WHERE (NAME LIKE ? OR NAME LIKE ?) AND SITE_ID_T=?");
                pstmtUpdate.setInt(1, GameSpecialty.REENTRY_TYPE.getId());
                pstmtUpdate.setString(2, "%aquarium - sampleplayer show%");
                pstmtUpdate.setString(3, "%aquarium - frag the streamers%");
                pstmtUpdate.setInt(4, RoomVariables.RoomType.IGAMING.getId());
                pstmtUpdate.executeUpdate();
                pstmtUpdate.close();
                SelnolinApplication.getParametersService().addUpdate("checkIPokerSpecialtyV2_268", true);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            SelnolinWindow.getWindow().splash.setSkip(false);
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
        }
    }

    private void addNewZonesV2_480() {
        if (!SelnolinApplication.getParametersService().updateExists("updateNewZonesV2_480")) {
            SelnolinUtils.error("addNewZonesV2_480");
            SelnolinWindow.getWindow().splash.setTaskProgressText(I18NManager.getMessage("splash.init.please_wait"));
            int part = 0;
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-480] : " + part + "/5");
            // Every statistic of these helpers has its zone range reset to ZONE_3 through
            // ZONE_150_PLUS. updateHelper stores each helper after its statistics change.
            for (Helper hud : SelnolinApplication.getHUDService().getHelpers(6)) {
                SelnolinUtils.error("hud found:" + hud.getName());
                for (DataConfiguration config : new DataConfiguration[]{hud.getDataConfiguration("hud")}) {
                    List<StatisticConfiguration> stats = config.getAllStatisticConfigurations();
                    for (StatisticConfiguration stat : stats) {
                        stat.setZoneMin(Zone.ZONE_3);
                        stat.setZoneMax(Zone.ZONE_150_PLUS);
                    }
                }
                SelnolinApplication.getHUDService().updateHelper(hud);
            }
            // This loop does the same reset, but on the "profile" configuration rather than "hud".
            for (Helper hud : SelnolinApplication.getHUDService().getHelpers(10)) {
                SelnolinUtils.error("hud found:" + hud.getName());
                for (DataConfiguration config : new DataConfiguration[]{hud.getDataConfiguration("profile")}) {
                    List<StatisticConfiguration> stats = config.getAllStatisticConfigurations();
                    for (StatisticConfiguration stat : stats) {
                        stat.setZoneMin(Zone.ZONE_3);
                        stat.setZoneMax(Zone.ZONE_150_PLUS);
                    }
                }
                SelnolinApplication.getHUDService().updateHelper(hud);
            }
            part++;
            SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-480] : " + part + "/5");
            Connection conn = null;
            PreparedStatement pstmtUpdate = null;
            try {
                SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(true);
                conn = getConnection("updateNewZonesV2_480");
                // Boundaries must be strictly ascending. Each adjacent pair defines one range, so
                // 14 entries give zones 2 to 14 from the loop.
                int[] zones = new int[]{3, 6, 8, 10, 11, 12, 15, 17, 20, 21, 25, 45, 90, 150};
                for (String h_o : new String[]{"h", "o"}) {
                    for (int type : new int[]{1, 2}) {
                        // zone k+1 covers big blinds in (zones[k-1], zones[k]]
                        pstmtUpdate = conn.prepareStatement("update hands_summaries_v2_" + h_o + type + " set zone=? where BB_START>? && BB_START<=?");
                        // Worked example: k=1 puts zone 2 on BB_START in (3,6], and k=13 puts zone
                        // 14 on (90,150]. Rows with BB_START of 3 or less are not touched by this
                        // loop, so their zone keeps whatever value it had.
                        for (int k = 1; k < zones.length; k++) {
                            pstmtUpdate.setInt(1, k + 1);
                            pstmtUpdate.setInt(2, zones[k - 1]);
                            pstmtUpdate.setInt(3, zones[k]);
                            pstmtUpdate.executeUpdate();
                        }
                        // The bound 150 must equal the last entry of zones; otherwise values
                        // between them would get no zone or be overwritten.
                        pstmtUpdate = conn.prepareStatement("update hands_summaries_v2_" + h_o + type + " set zone=? where BB_START>?");
                        pstmtUpdate.setInt(1, Zone.ZONE_150_PLUS.getId());
                        pstmtUpdate.setInt(2, 150);
                        pstmtUpdate.executeUpdate();
                        pstmtUpdate.close();
                        // The HUD pass counts as one part and each of the four tables (h1, h2, o1,
                        // o2) as one more. That gives the 5 shown in the progress text.
                        part++;
                        SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-480] : " + part + "/5");
                    }
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            } finally {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {
                }
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
            SelnolinWindow.getWindow().splash.getProgress().setIndeterminate(false);
            SelnolinWindow.getWindow().splash.setTaskProgressText("");
            SelnolinApplication.getParametersService().addUpdate("updateNewZonesV2_480", true);
        }
    }

	private void checkInheritedZonesV2_1273() {
		if (!SelnolinApplication.getParametersService().updateExists("checkInheritedZonesV2_1273")) {
			SelnolinWindow.getWindow().splash.setProgressText(I18NManager.getMessage("splash.init.checks") + " [v2-1273]");
			int nbTabs = 0;
			int nbStats = 0;
			int nbInfos = 0;
			try {
				for (int tab : new int[]{6, 10}) {
					for (Helper helper : SelnolinApplication.getHUDService().getHelpers(tab)) {
						boolean changed = false;
						for (DataConfiguration dataConfiguration : helper.getDataConfigurations().values()) {
							for (DataTabConfiguration tabConfiguration : dataConfiguration.getDataTabConfigurations()) {
								List<StatisticConfiguration> stats = tabConfiguration.getAllStatisticConfigurations();
								// A tab whose zoned stats all share one capped maximum is reset to the neutral zones
								Zone inherited = null;
								boolean uniform = true;
								int nbZoned = 0;
								for (StatisticConfiguration stat : stats) {
									if (stat.getStatistic().getStatisticType() == StatisticType.INFOS) continue;
									nbZoned++;
									// A stat counts as capped when it starts at ZONE_3 and does
									// not end at ZONE_150_PLUS, and every capped stat must share
									// the first one's max; any other zoned stat ends the scan.
									if (stat.getZoneMin() == Zone.ZONE_3 && stat.getZoneMax() != Zone.ZONE_150_PLUS && (inherited == null || inherited == stat.getZoneMax())) {
										inherited = stat.getZoneMax();
									} else {
										uniform = false;
										break;
									}
								}
								// A lone capped stat is kept, as two zoned stats are needed. If
								// the scan broke early nbZoned is partial, but uniform is already
								// false. Example: three stats all from ZONE_3 to the same max are
								// reset and add 3 to nbStats.
								if (uniform && nbZoned >= 2) {
									SelnolinUtils.error("INHERITED ZONES v2-1273 : " + helper.getName() + " / " + dataConfiguration.getDataType() + " / " + tabConfiguration.getName() + " : " + nbZoned + " stat(s) capped at " + inherited);
									for (StatisticConfiguration stat : stats) {
										if (stat.getStatistic().getStatisticType() != StatisticType.INFOS) {
											stat.setZoneMin(Zone.ZONE_3);
											stat.setZoneMax(Zone.ZONE_150_PLUS);
										}
									}
									nbStats += nbZoned;
									nbTabs++;
									changed = true;
								}
								// INFOS stats are reset whether or not the tab was uniform, and
								// counted only when they actually differed.
								for (StatisticConfiguration stat : stats) {
									if (stat.getStatistic().getStatisticType() == StatisticType.INFOS &&
											(stat.getZoneMin() != Zone.ZONE_3 || stat.getZoneMax() != Zone.ZONE_150_PLUS)) {
										stat.setZoneMin(Zone.ZONE_3);
										stat.setZoneMax(Zone.ZONE_150_PLUS);
										nbInfos++;
										changed = true;
									}
								}
							}
						}
						if (changed) SelnolinApplication.getHUDService().updateHelper(helper);
					}
				}
				SelnolinUtils.error("INHERITED ZONES v2-1273 : " + nbStats + " stat(s) on " + nbTabs + " tab(s) and " + nbInfos + " info(s) reset to the neutral zones");
				SelnolinApplication.getParametersService().addUpdate("checkInheritedZonesV2_1273", true);
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	private void checkZonesV2_67() {
		if (SelnolinApplication.getParametersService().updateExists("checkZonesV2_67")) {
			return;
		}
		// Nothing is caught in this method: a failure propagates and leaves the marker unset, so
		// the whole check repeats.
		SelnolinUtils.info("checkZonesV2_67");
		for (Helper hud : SelnolinApplication.getHUDService().getHelpers(6)) {
			DataConfiguration[] configs = new DataConfiguration[]{
					hud.getDataConfiguration("hud"),
					hud.getDataConfiguration("notes"),
					hud.getDataConfiguration("categories")};
			int nbStats = 0;
			int nbCapped = 0;
			Zone lastZone = null;
			for (DataConfiguration config : configs) {
				List<StatisticConfiguration> stats = config.getAllTabsStatisticConfigurations();
				for (StatisticConfiguration stat : stats) {
					if (stat.getStatistic().getStatisticType() != StatisticType.INFOS && stat.getStatistic().getStatisticType() != StatisticType.ALL) {
						nbStats++;
						if (stat.getZoneMin() == Zone.ZONE_3 && stat.getZoneMax() != Zone.ZONE_150_PLUS) {
							if (lastZone == null) {
								lastZone = stat.getZoneMax();
							} else {
								SelnolinUtils.info("HUD " + hud.getName() + ": " + stat.getId() + " is not compliant");
							}
							if (stat.getZoneMax() == lastZone) nbCapped++;
						}
					}
				}
			}
			SelnolinUtils.info("HUD " + hud.getName() + ": " + nbStats + "/ " + nbCapped + " capped ");
			// Counting spans all tabs of the three configurations together, ignoring INFOS and
			// ALL. This is also true with no zoned stats (0 == 0), and the helper is then saved
			// unchanged.
			if (nbCapped == nbStats) {
				for (DataConfiguration config : configs) {
					List<StatisticConfiguration> stats = config.getAllTabsStatisticConfigurations();
					for (StatisticConfiguration stat : stats) {
						if (stat.getStatistic().getStatisticType() != StatisticType.INFOS && stat.getStatistic().getStatisticType() != StatisticType.ALL) {
							stat.setZoneMin(Zone.ZONE_3);
							stat.setZoneMax(Zone.ZONE_150_PLUS);
						}
					}
				}
				SelnolinUtils.info("HUD " + hud.getName() + ": " + nbStats + "/ " + nbCapped + " capped > updating");
				SelnolinApplication.getHUDService().updateHelper(hud);
			}
		}
		// Profile helpers follow the same all-capped rule, using only their "profile"
		// configuration.
		for (Helper profile : SelnolinApplication.getHUDService().getHelpers(10)) {
			DataConfiguration[] configs = new DataConfiguration[]{profile.getDataConfiguration("profile")};
			int nbStats = 0;
			int nbCapped = 0;
			Zone lastZone = null;
			for (DataConfiguration config : configs) {
				List<StatisticConfiguration> stats = config.getAllTabsStatisticConfigurations();
				for (StatisticConfiguration stat : stats) {
					if (stat.getStatistic().getStatisticType() != StatisticType.INFOS && stat.getStatistic().getStatisticType() != StatisticType.ALL) {
						nbStats++;
						if (stat.getZoneMin() == Zone.ZONE_3 && stat.getZoneMax() != Zone.ZONE_150_PLUS) {
							if (lastZone == null) lastZone = stat.getZoneMax();
							if (stat.getZoneMax() == lastZone) nbCapped++;
						}
					}
				}
			}
			SelnolinUtils.info("PROFILE " + profile.getName() + ": " + nbStats + "/ " + nbCapped + " capped ");
			if (nbCapped == nbStats) {
				for (DataConfiguration config : configs) {
					List<StatisticConfiguration> stats = config.getAllTabsStatisticConfigurations();
					for (StatisticConfiguration stat : stats) {
						if (stat.getStatistic().getStatisticType() != StatisticType.INFOS && stat.getStatistic().getStatisticType() != StatisticType.ALL) {
							stat.setZoneMin(Zone.ZONE_3);
							stat.setZoneMax(Zone.ZONE_150_PLUS);
						}
					}
				}
				SelnolinUtils.info("PROFILE " + profile.getName() + ": " + nbStats + "/ " + nbCapped + " capped > updating");
				SelnolinApplication.getHUDService().updateHelper(profile);
			}
		}
		// Written only after both HUD and profile helpers went through.
		SelnolinApplication.getParametersService().addUpdate("checkZonesV2_67", true);
	}

	private void checkOmahaGroupsV2_938() {
		if (!SelnolinApplication.getParametersService().updateExists("checkOmahaGroupsV2_938")) {
			SelnolinUtils.info("checkOmahaGroupsV2_938");
			SelnolinWindow.getWindow().splash.setProgressText("Omaha hand groups correction");
			Connection conn = null;
			PreparedStatement pstmtSelect = null;
			PreparedStatement pstmtUpdate = null;
			ResultSet resCheck = null;
			int total = 0;
			String[] hands_tables = {"hands_summaries_v2_h1", "hands_summaries_v2_h2", "hands_summaries_v2_o1", "hands_summaries_v2_o2"};
			try {
				conn = getConnection("checkSQL");
				// This pass only sizes the progress text. A table that fails here is left out of
				// the total but is still updated below.
				for (String hands_table : hands_tables) {
					try {
						pstmtSelect = conn.prepareStatement("SELECT COUNT(HOLECARDS_VALUE) from " + hands_table + " WHERE VARIANT>3");
						resCheck = pstmtSelect.executeQuery();
						resCheck.next();
						total += resCheck.getInt(1);
					} catch (Exception e) {
						e.printStackTrace();
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						DbUtils.close(resCheck);
						DbUtils.close(pstmtSelect);
					}
				}
				SelnolinUtils.info("nb hands to update:" + total);
				SelnolinWindow.getWindow().splash.setProgressText("Omaha hand groups correction 0 / " + total);
				int managed = 0;
				for (String hands_table : hands_tables) {
					try {
						pstmtSelect = conn.prepareStatement("SELECT ID,HOLECARD1,HOLECARD2 from " + hands_table + " WHERE VARIANT>3");
						pstmtUpdate = conn.prepareStatement("UPDATE " + hands_table + " SET GROUP_HOLECARDS=? WHERE ID=?");
						resCheck = pstmtSelect.executeQuery();
						while (resCheck.next()) {
							int id = resCheck.getInt(1);
							List<PokerCard> playerCards = new ArrayList<>();
							int cardNum1 = resCheck.getInt(2);
							int cardNum2 = resCheck.getInt(3);
							// Omaha hole cards are stored two per column
							if (cardNum1 < 100) {
								playerCards.add(new PokerCard(cardNum1));
								playerCards.add(new PokerCard(cardNum2));
							} else {
								playerCards.add(new PokerCard(cardNum1 / 100));
								playerCards.add(new PokerCard(cardNum1 % 100));
								playerCards.add(new PokerCard(cardNum2 / 100));
								playerCards.add(new PokerCard(cardNum2 % 100));
							}
							int startingHand = PourcentageOmaha.getPLOHandRanks(playerCards);
							pstmtUpdate.setInt(1, startingHand);
							pstmtUpdate.setInt(2, id);
							// Rows are updated one at a time, and managed counts only rows whose
							// update returned.
							pstmtUpdate.executeUpdate();
							managed++;
							SelnolinWindow.getWindow().splash.setProgressText("Omaha hand groups correction " + managed + " / " + total);
						}
					} catch (Exception e) {
						e.printStackTrace();
						SelnolinUtils.error(e.getMessage(), e);
					} finally {
						DbUtils.closeQuietly(resCheck);
						DbUtils.closeQuietly(pstmtSelect);
						DbUtils.closeQuietly(pstmtUpdate);
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				DbUtils.closeQuietly(resCheck);
				DbUtils.closeQuietly(pstmtSelect);
				DbUtils.closeQuietly(pstmtUpdate);
				DbUtils.closeQuietly(conn);
			}

			// Reached even when the connection or some tables failed, because every error is
			// caught above, so the correction runs at most once.
			SelnolinApplication.getParametersService().addUpdate("checkOmahaGroupsV2_938", true);
			SelnolinWindow.getWindow().splash.setProgressText("");
		}
	}

	private void addMttChipsNet() {
		if (!SelnolinApplication.getParametersService().updateExists("mttChipsNetV2_1344")) {
			SelnolinUtils.info("mttChipsNetV2_1344");
			SelnolinWindow.getWindow().splash.setProgressText("Mtt chips net");
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = getConnection("checkSQL");
				try {
					// Existing rows get 0 through the default. If the column already exists, the
					// error is only printed and the next table is still altered.
					pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_h1 ADD CHIPS_NET FLOAT DEFAULT 0 NOT NULL");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					DbUtils.closeQuietly(pstmt);
				}
				try {
					pstmt = conn.prepareStatement("ALTER TABLE tournaments_v2_o1 ADD CHIPS_NET FLOAT DEFAULT 0 NOT NULL");
					pstmt.execute();
					pstmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					DbUtils.closeQuietly(pstmt);
				}
				// Set even when both ALTERs failed; only a failure outside them, such as getting
				// the connection, leaves it unset.
				SelnolinApplication.getParametersService().addUpdate("mttChipsNetV2_1344", true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the statement before the connection; the null result set is skipped.
				DbUtils.closeQuietly(conn, pstmt, null);
			}
		}
	}

	private void checkReplayerButtonPositionsV2_503() {
		if (!SelnolinApplication.getParametersService().updateExists("checkReplayerButtonPositionsV2_503")) {
			try {
				String positions = I18NManager.getResource("replayer-v2-503.properties");
				Properties props = new Properties();
				props.load(new StringReader(positions));
				// Properties enumerates keys in no fixed order, so the written keys must not
				// depend on each other.
				Enumeration<Object> keys = props.keys();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement().toString();
					String value = props.getProperty(key);
					SelnolinUtils.info("updating " + key + ":" + value);
					SelnolinApplication.getParametersService().updateProperty(key, value);
				}
				SelnolinUtils.info("updating replayer button positions v2_503");
				// Reached only when every key was written; a failure keeps the marker unset, and
				// all keys are reapplied next time.
				SelnolinApplication.getParametersService().addUpdate("checkReplayerButtonPositionsV2_503", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void addKOsTableV2_591() {
		if (!SelnolinApplication.getParametersService().updateExists("addKOsTablesV2_591")) {
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("addKOsTableV2_591");
				// Each statement runs on its own: a failing one does not stop the next
				try {
					// Dropping first discards earlier tournaments_ko rows, so the create below
					// starts from an empty table.
					pstmtUpdate = conn.prepareStatement("DROP TABLE `tournaments_ko` IF EXISTS;");
					pstmtUpdate.execute();
				} catch (Exception e) {
				} finally {
					try {
						// If prepareStatement failed, this closes the previous, already closed
						// statement or throws on null; either way the error is swallowed.
						pstmtUpdate.close();
					} catch (Exception e) {
					}
				}
				try {
					pstmtUpdate = conn.prepareStatement("CREATE TABLE `tournaments_ko` (\r\n" +
							"  ID         bigint AUTO_INCREMENT NOT NULL,\r\n" +
							"  SID        int NOT NULL,\r\n" +
							"  TID        int NOT NULL,\r\n" +
							"  HAND_NUM   bigint NOT NULL,\r\n" +
							"  PSEUDO     varchar(52) CHARACTER SET `utf8` COLLATE `utf8_unicode_ci` NOT NULL,\r\n" +
							"  `AGAINST`  varchar(52) CHARACTER SET `utf8` COLLATE `utf8_unicode_ci` NOT NULL,\r\n" +
							"  AMOUNT     float(2) NOT NULL,\r\n" +
							"  /* Keys */\r\n" +
							"  PRIMARY KEY (`id`)\r\n" +
							") ENGINE = MyISAM;");
					pstmtUpdate.execute();
				} catch (Exception e) {
				} finally {
					try {
						pstmtUpdate.close();
					} catch (Exception e) {
					}
				}

				try {
					// The unique index spans every column except ID, so an identical KO row cannot
					// be stored twice.
					pstmtUpdate = conn.prepareStatement("CREATE UNIQUE INDEX `tournaments_ko_index`\r\n" +
							"  ON `tournaments_ko`\r\n" +
							"  (SID, TID, HAND_NUM, PSEUDO, `AGAINST`, AMOUNT);");
					pstmtUpdate.execute();
				} catch (Exception e) {
				} finally {
					try {
						pstmtUpdate.close();
					} catch (Exception e) {
					}
				}

				try {
					pstmtUpdate = conn.prepareStatement("CREATE INDEX `tournaments_ko_sid_tid`\r\n" +
							"  ON `tournaments_ko`\r\n" +
							"  (SID, TID);");
					pstmtUpdate.execute();
				} catch (Exception e) {
				} finally {
					try {
						pstmtUpdate.close();
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					// Closing again has no effect on a closed JDBC statement, and a null one
					// throws into the empty catch.
					pstmtUpdate.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			// Written even if every statement failed, because their errors are swallowed.
			SelnolinApplication.getParametersService().addUpdate("addKOsTablesV2_591", true);
		}
		// Separate marker, so databases that already ran the block above still get TID widened to
		// bigint; a new database creates it as int and widens it here.
		if (!SelnolinApplication.getParametersService().updateExists("addKOsTablesV2_591_bugfix")) {
			Connection conn = null;
			PreparedStatement pstmtUpdate = null;
			try {
				conn = getConnection("addKOsTablesV2_591_bugfix");
				try {
					pstmtUpdate = conn.prepareStatement("ALTER TABLE `tournaments_ko` MODIFY TID bigint NOT NULL;");
					pstmtUpdate.execute();
				} catch (Exception e) {
				} finally {
					try {
						pstmtUpdate.close();
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			} finally {
				try {
					pstmtUpdate.close();
				} catch (Exception e) {
				}
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
			SelnolinApplication.getParametersService().addUpdate("addKOsTablesV2_591_bugfix", true);
		}
	}

}
