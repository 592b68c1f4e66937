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

}
