/*
 * Holds the shared constants for the filter code. These are string keys for filter properties and
 * int codes for panel modes, periods, hand groups, distribution types and buckets. It also holds
 * SQL expression fragments and three enums that convert stored int ids to constants and back.
 * Fields declared in an interface are implicitly public static final, so a class reaches them by
 * implementing the interface or by static reference. The enums find a constant with a linear scan
 * of values(), and each enum's toString returns its id, so a constant concatenated into a string
 * writes its number, not its name.
 */
package com.selnolin.x3.server.filter.common;

import com.selnolin.x3.common.GlobalVariables;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends GlobalVariables, so an implementing class sees both sets of constants by simple name; a
 * field declared here with a name already used there hides the inherited one.
 */
public interface FilterVariables extends GlobalVariables {

    /**
     * One Dimension instance, 220 wide and 28 high, shared by every user; Dimension exposes
     * writable width and height fields, so a change made through this reference is seen everywhere
     * it is used.
     */
    public static final Dimension menuDimension = new Dimension(220, 28);

//Interface Panel
    public static final int MODE_SEARCH = 0;
    public static final int MODE_CREATE = 1;
    public static final int MODE_EDIT = 2;
    public static final int MODE_DUPLICATE = 3;

//Properties
    public static final String PROPERTIE_URL = "url";

    /**
     * Each property constant is a compile-time String constant, which Java inlines into the
     * classes that use it; changing a string here changes the key only after those classes are
     * recompiled, while renaming the Java constant leaves the key untouched.
     */
    public static final String PROPERTIE_GAME_MAX_HANDS = "max_hands";
    public static final String PROPERTIE_HAND_MAX_HANDS = "hand_max_hands";

    public static final String PROPERTIE_SAMPLE_START = "sample_start";
    public static final String PROPERTIE_CURRENT_MONEY = "current_money";
    public static final String PROPERTIE_PERIOD = "period";
    public static final String PROPERTIE_START_DATE = "start_date";
    public static final String PROPERTIE_END_DATE = "end_date";
    public static final String PROPERTIE_PERIOD_HERO = "period_hero";
    public static final String PROPERTIE_START_DATE_HERO = "start_date_hero";
    public static final String PROPERTIE_PERIOD_OPPONENTS = "period_opponents";
    public static final String PROPERTIE_START_DATE_OPPONENTS = "start_date_opponents";

    public static final String PROPERTIE_NBPLAYERS_MIN = "nbplayers_min";
    public static final String PROPERTIE_NBPLAYERS_MAX = "nbplayers_max";
    public static final String PROPERTIE_NBPLAYERS_FLOP_MIN = "nbplayers_flop_min";
    public static final String PROPERTIE_NBPLAYERS_FLOP_MAX = "nbplayers_flop_max";

    public static final String PROPERTIE_LEVEL_MIN = "level_min";
    public static final String PROPERTIE_LEVEL_MAX = "level_max";

    public static final String PROPERTIE_GAME_LEVEL_START_MIN = "game_level_start_min";
    public static final String PROPERTIE_GAME_LEVEL_START_MAX = "game_level_start_max";
    public static final String PROPERTIE_GAME_LEVEL_ENTRY_MIN = "game_level_entry_min";
    public static final String PROPERTIE_GAME_LEVEL_ENTRY_MAX = "game_level_entry_max";
    public static final String PROPERTIE_GAME_LEVEL_END_MIN = "game_level_end_min";
    public static final String PROPERTIE_GAME_LEVEL_END_MAX = "game_level_end_max";

    /**
     * Key strings do not always follow the constant names: this one is stacks_min rather than
     * stacks_zone_min, and PROPERTIE_POT_BB_MIN further down is pot_min. Search for the string
     * value, not the constant name, when tracing where a key is stored.
     */
    public static final String PROPERTIE_STACKS_ZONE_MIN = "stacks_min";
    public static final String PROPERTIE_STACKS_ZONE_MAX = "stacks_max";
    public static final String PROPERTIE_STACKS_BB_MIN = "stacks_bb_min";
    public static final String PROPERTIE_STACKS_BB_MAX = "stacks_bb_max";
    public static final String PROPERTIE_STACKS_BB_ZONE = "stacks_bb_zone";
    public static final String PROPERTIE_STACKS_MONEY_MIN = "stacks_money_min";
    public static final String PROPERTIE_VILAIN_STACKS_MONEY_MAX = "vilain_stacks_money_max";
    public static final String PROPERTIE_VILAIN_STACKS_BB_MIN = "vilain_stacks_bb_min";
    public static final String PROPERTIE_VILAIN_STACKS_BB_MAX = "vilain_stacks_bb_max";
    public static final String PROPERTIE_VILAIN_STACKS_MONEY_MIN = "vilain_stacks_money_min";
    public static final String PROPERTIE_STACKS_MONEY_MAX = "stacks_money_max";

    public static final String PROPERTIE_STARTING_STACK_MONEY_MIN = "starting_stacks_money_min";
    public static final String PROPERTIE_STARTING_STACK_MONEY_MAX = "starting_stacks_money_max";
    public static final String PROPERTIE_STARTING_STACK_PERCENTAGE_MIN = "starting_stacks_percentage_min";
    public static final String PROPERTIE_STARTING_STACK_PERCENTAGE_MAX = "starting_stacks_percentage_max";

    public static final String PROPERTIE_POT_BB_MIN = "pot_min";
    public static final String PROPERTIE_POT_BB_MAX = "pot_max";
    public static final String PROPERTIE_POT_MONEY_MIN = "pot_money_min";
    public static final String PROPERTIE_POT_MONEY_MAX = "pot_money_max";

    public static final String PROPERTIE_LIMIT_MIN = "limit_min";
    public static final String PROPERTIE_LIMIT_MAX = "limit_max";
    public static final String PROPERTIE_BLINDS_MIN = "blinds_min";
    public static final String PROPERTIE_BLINDS_MAX = "blinds_max";
    public static final String PROPERTIE_BLINDS_PERCENTAGE_MIN = "blinds_percentage_min";
    public static final String PROPERTIE_BLINDS_PERCENTAGE_MAX = "blinds_percentage_max";
    public static final String PROPERTIE_REAL_LIMIT_MIN = "real_limit_min";
    public static final String PROPERTIE_REAL_LIMIT_MAX = "real_limit_max";

    public static final String PROPERTIE_PERCENT_MIN = "percent_manual_min";
    public static final String PROPERTIE_PERCENT_MAX = "percent_manual_max";

    public static final String PROPERTIE_VILAIN_HANDS_KNOWN = "vilain_hands_known";
    public static final String PROPERTIE_VILAIN_HANDS_UNKNOWN = "vilain_hands_unknown";
    public static final String PROPERTIE_STACKS_COVER_VILAIN = "stacks_cover_vilain";
    public static final String PROPERTIE_STACKS_NOT_COVER_VILAIN = "stacks_not_cover_vilain";

    /**
     * PROPERTIE_GAME_NAME and PROPERTIE_GAME_NAME_STATS map to session_name keys, so the stored
     * key and the constant name differ here too.
     */
    public static final String PROPERTIE_PLAYER_NAME = "player_name";
    public static final String PROPERTIE_GAME_NAME = "session_name";
    public static final String PROPERTIE_GAME_NAME_STATS = "session_name_stats";

    /**
     * Game-scope keys carry no prefix (bookmark, recent_views, min_hands, categories), while the
     * hand, player and vilain variants prefix hand_, player_ and vilain_; following that pattern
     * for a new scope keeps its keys apart from the existing ones.
     */
    public static final String PROPERTIE_GAME_BOOKMARK = "bookmark";
    public static final String PROPERTIE_HAND_BOOKMARK = "hand_bookmark";

    public static final String PROPERTIE_PLAYER_BOOKMARK = "player_bookmark";
    public static final String PROPERTIE_VILAIN_PLAYER_BOOKMARK = "vilain_player_bookmark";

    public static final String PROPERTIE_GAME_RECENT_VIEWS = "recent_views";
    public static final String PROPERTIE_HAND_RECENT_VIEWS = "hand_recent_views";
    public static final String PROPERTIE_HAND_ALLIN = "hand_allin";
    public static final String PROPERTIE_HAND_NO_FORCED_PLAY = "hand_no_forced_play";
    public static final String PROPERTIE_HAND_FLOP_IP = "hand_flop_ip";
    public static final String PROPERTIE_HAND_FLOP_OOP = "hand_flop_oop";
    public static final String PROPERTIE_HAND_SHOWDOWN_HU = "hand_showdown_hu";
    public static final String PROPERTIE_HAND_SHOWDOWN_MULTIWAY = "hand_showdown_multiway";
    public static final String PROPERTIE_STAT_STACK_MIN = "stat_stack_bb_min";
    public static final String PROPERTIE_STAT_STACK_MAX = "stat_stack_bb_max";

    public static final String PROPERTIE_PLAYER_RECENT_VIEWS = "player_recent_views";
    public static final String PROPERTIE_VILAIN_PLAYER_RECENT_VIEWS = "vilain_player_recent_views";
    /**
     * The key for PROPERTIE_NOFREEROLL is the string nofpp, which cannot be derived from the
     * constant name.
     */
    public static final String PROPERTIE_NOFREEROLL = "nofpp";
    public static final String PROPERTIE_GAME_MIN_HANDS = "min_hands";
    public static final String PROPERTIE_HAND_MIN_HANDS = "hand_min_hands";
    public static final String PROPERTIE_PLAYER_MIN_HANDS = "player_min_hands";
    public static final String PROPERTIE_PLAYER_MAX_HANDS = "player_max_hands";
    public static final String PROPERTIE_PLAYER_MIN_GAMES = "player_min_games";

    public static final String PROPERTIE_GAME_CATEGORY = "categories";
    public static final String PROPERTIE_HAND_CATEGORY = "hand_categories";
    public static final String PROPERTIE_PLAYER_CATEGORY = "player_categories";
    public static final String PROPERTIE_VILAIN_CATEGORY = "vilain_categories";
    public static final String PROPERTIE_VILAIN_NAME = "vilain_name";

    public static final String PROPERTIE_SEATS_MIN = "seats_min";
    public static final String PROPERTIE_SEATS_MAX = "seats_max";
    public static final String PROPERTIE_NBSEATS = "nbseats";
    public static final String PROPERTIE_DAY_OF_WEEK = "day_of_week";
    public static final String PROPERTIE_HOURS = "schedules";

    public static final String PROPERTIE_INTHEMONEY = "inthemoney";
    public static final String PROPERTIE_NOT_INTHEMONEY = "not_inthemoney";
    public static final String PROPERTIE_FINISH_MIN = "finish_min";
    public static final String PROPERTIE_FINISH_MAX = "finish_max";
    /**
     * PROPERTIE_FINISH_PLACE and PROPERTIE_ENTRIES_NODE use node_-prefixed keys,
     * PROPERTIE_VARIANTS is the singular current_variant, and PROPERTIE_SPECIALITIES is spelled
     * specialties in its key.
     */
    public static final String PROPERTIE_FINISH_PLACE = "node_finish";
    public static final String PROPERTIE_VARIANTS = "current_variant";
    public static final String PROPERTIE_SPECIALITIES = "specialties";
    public static final String PROPERTIE_BONUS_MIN = "bonus_manual_min";
    public static final String PROPERTIE_BONUS_MAX = "bonus_manual_max";
    public static final String PROPERTIE_STRUCTURES = "structures";
    public static final String PROPERTIE_FINISH_CATEGORY = "finish_category";
    public static final String PROPERTIE_ENTRIES_NODE = "node_players";

    public static final String PROPERTIE_PROFILE_ID = "profile_id";

   //HUD
    public static final String PROPERTIE_HUD_SPECIALITY_ONLY = "hud_specialty";
    /**
     * Together with PROPERTIE_HUD_SPECIALITY_ONLY just above (key hud_specialty), these are the
     * plural keys; the second differs only by the _cash suffix.
     */
    public static final String PROPERTIE_HUD_SPECIALITIES = "hud_specialties";
    public static final String PROPERTIE_HUD_SPECIALITIES_CASH = "hud_specialties_cash";

    public static final String PROPERTIE_PRIZEPOOL_MIN = "prizepool_min";
    public static final String PROPERTIE_PRIZEPOOL_MAX = "prizepool_max";
    public static final String PROPERTIE_SPIN_X_MIN = "spin_x_min";
    public static final String PROPERTIE_SPIN_X_MAX = "spin_x_max";

    public static final String PROPERTIE_LAST_HAND_PERCENTAGE_MIN = "last_hand_percentage_manual_min";
    public static final String PROPERTIE_LAST_HAND_PERCENTAGE_MAX = "last_hand_percentage_manual_max";
    /**
     * PROPERTIE_NETWORK is the one camel-case key here, siteIds; lookups must match that exact
     * case.
     */
    public static final String PROPERTIE_NETWORK = "siteIds";

    public static final String PROPERTIE_POTSIZE_CHIPS_MIN = "potsize_chips_min";
    public static final String PROPERTIE_POTSIZE_CHIPS_MAX = "potsize_chips_max";
    public static final String PROPERTIE_POTSIZE_BB_MIN = "potsize_bb_min";
    public static final String PROPERTIE_POTSIZE_BB_MAX = "potsize_bb_max";
    public static final String PROPERTIE_TABLE_ID = "table_id";
    public static final String PROPERTIE_POSITIONS = "positions";
    public static final String PROPERTIE_VILAIN_POSITIONS = "vilain_positions";
    /**
     * Card keys come in pairs: the constant ending _HE maps to the plain key and the one ending _O
     * maps to the same key plus _o, for example flop_combinations and flop_combinations_o.
     */
    public static final String PROPERTIE_PFCARDS_SINGLE_HE = "preflop_cards_single";
    public static final String PROPERTIE_PFCARDS_SINGLE_O = "preflop_cards_single_o";
    public static final String PROPERTIE_VILAIN_PFCARDS_SINGLE_HE = "vilain_preflop_cards_single";
    public static final String PROPERTIE_VILAIN_PFCARDS_SINGLE_O = "vilain_preflop_cards_single_o";

    public static final String PROPERTIE_PFCARDS_GROUP = "preflop_cards_group";
    public static final String PROPERTIE_FLOP_HANDS_HE = "flop_combinations";
    public static final String PROPERTIE_TURN_HANDS_HE = "turn_combinations";
    public static final String PROPERTIE_FINALHANDS_HE = "final_combinations";
    public static final String PROPERTIE_FLOP_HANDS_O = "flop_combinations_o";
    public static final String PROPERTIE_TURN_HANDS_O = "turn_combinations_o";
    public static final String PROPERTIE_FINALHANDS_O = "final_combinations_o";
    public static final String PROPERTIE_VILAIN_FLOP_HANDS_HE = "vilain_flop_combinations";
    public static final String PROPERTIE_VILAIN_TURN_HANDS_HE = "vilain_turn_combinations";
    public static final String PROPERTIE_VILAIN_FINALHANDS_HE = "vilain_final_combinations";
    public static final String PROPERTIE_VILAIN_FLOP_HANDS_O = "vilain_flop_combinations_o";
    public static final String PROPERTIE_VILAIN_TURN_HANDS_O = "vilain_turn_combinations_o";
    public static final String PROPERTIE_VILAIN_FINALHANDS_O = "vilain_final_combinations_o";

    public static final String PROPERTIE_INVEST_GROUP = "invest_group";
    public static final String PROPERTIE_VILAIN_INVEST_GROUP = "vilain_invest_group";
    /**
     * PROPERTIE_GROUP and PROPERTIE_VILAIN_GROUP are stored as result_group and
     * vilain_result_group, unlike the invest_group pair above them.
     */
    public static final String PROPERTIE_GROUP = "result_group";
    public static final String PROPERTIE_VILAIN_GROUP = "vilain_result_group";
    public static final String PROPERTIE_PERCENTAGES = "percentages";
    public static final String PROPERTIE_AMOUNTS_BETS_MIN = "amounts_min";
    public static final String PROPERTIE_AMOUNTS_BETS_MAX = "amounts_max";
    public static final String PROPERTIE_AMOUNTS_BETS_OPPONENTS_MIN = "amounts_opponents_min";
    public static final String PROPERTIE_AMOUNTS_BETS_OPPONENTS_MAX = "amounts_opponents_max";

    /**
     * The first statistic key has no digit: index 1 is statistic, index 3 is statistic3. Code that
     * builds a key from an index has to treat 1 separately.
     */
    public static final String PROPERTIE_STATISTIC_1 = "statistic";
    public static final String PROPERTIE_STATISTIC_2 = "statistic2";
    public static final String PROPERTIE_STATISTIC_3 = "statistic3";
    public static final String PROPERTIE_STATISTIC_4 = "statistic4";
    public static final String PROPERTIE_STATISTIC_5 = "statistic5";
    public static final String PROPERTIE_STATISTIC_SECUNDARY = "statistic_secundary";
    public static final String PROPERTIE_STATISTIC_NOT_DONE = "statistic_not_done";

    /**
     * Same numbering as the hero statistics: index 1 is vilain_statistic and index 2 to 5 add the
     * digit.
     */
    public static final String PROPERTIE_VILAIN_STATISTIC_1 = "vilain_statistic";
    public static final String PROPERTIE_VILAIN_STATISTIC_2 = "vilain_statistic2";
    public static final String PROPERTIE_VILAIN_STATISTIC_3 = "vilain_statistic3";
    public static final String PROPERTIE_VILAIN_STATISTIC_4 = "vilain_statistic4";
    public static final String PROPERTIE_VILAIN_STATISTIC_5 = "vilain_statistic5";

    public static final String PROPERTIE_PSEUDO = "pseudo";
    public static final String PROPERTIE_NOTES_TEXT = "notes_text";
    public static final String PROPERTIE_NOTED = "noted";
    public static final String PROPERTIE_NOT_HEROES = "not_heroes";
    public static final String PROPERTIE_NOT_OPPONENTS = "not_opponents";

    //Final variables (HUD)
    public static final String PROPERTIE_HUD_METHOD_HERO="hud_method_hero";
    public static final String PROPERTIE_HUD_METHOD_OPPONENTS="hud_method_opponents";
    public static final String PROPERTIE_HERO_VS_PLAYER="hero_vs_player";
    public static final String PROPERTIE_HUD_ROLLOVER="hud_rollover";
    public static final String PROPERTIE_HUD_BACKGROUND="hud_background";
    public static final String PROPERTIE_HUD_HIDE_ABSENTS="hud_hide_absents";

    //Periods
    public static final int CURRENT_SESSION = -2;
    /**
     * Period codes: the special selections are zero or negative (CURRENT_SESSION -2, CUSTOM_DATES
     * -1, ALL_DATA 0), the relative spans run consecutively from 4 to 25, and LAST_HOURS stands
     * apart at 50.
     */
    public static final int CUSTOM_DATES = -1;
    public static final int ALL_DATA = 0;
    public static final int LAST_48HOURS = 4;
    public static final int TODAY = 5;
    public static final int YESTERDAY = 6;
    public static final int THIS_WEEK = 7;
    public static final int LAST_7DAYS = 8;
    public static final int LAST_15DAYS = 9;
    public static final int LAST_30DAYS = 10;
    public static final int THIS_MONTH = 11;
    public static final int TWO_MONTHS_AGO = 12;
    public static final int THREE_MONTHS_AGO = 13;
    public static final int FOUR_MONTHS_AGO = 14;
    public static final int FIVE_MONTHS_AGO = 15;
    public static final int SIX_MONTHS_AGO = 16;
    public static final int SEVEN_MONTHS_AGO = 17;
    public static final int EIGHT_MONTHS_AGO = 18;
    public static final int NINE_MONTHS_AGO = 19;
    public static final int TEN_MONTHS_AGO = 20;
    public static final int ELEVEN_MONTHS_AGO = 21;
    public static final int TWELVE_MONTHS_AGO = 22;
    public static final int THIS_YEAR = 23;
    public static final int LAST_30MN = 24;
    public static final int LAST_HOUR = 25;

    public static final int LAST_HOURS = 50;


    /**
     * These seven codes 1 to 7 reuse the same numbers as the STARTING_HAND_* group further down,
     * so an int alone does not say which group it came from; the variant must be known.
     */
    public static final int STARTING_HAND_PLO_AA = 1;
    public static final int STARTING_HAND_PLO_CONNECT_7P = 2;
    public static final int STARTING_HAND_PLO_CONNECT = 3;
    public static final int STARTING_HAND_PLO_NICE_PAIRS = 4;
    public static final int STARTING_HAND_PLO_SUITED = 5;
    public static final int STARTING_HAND_PLO_BAD = 6;
    public static final int STARTING_HAND_PLO_UNKNOWN = 7;
    
    /**
     * Per-hand result codes: 0 unknown, -1 unknown after a fold, 1 unknown after a collect, and 2
     * to 16 for the hand classes in the order listed. FINALHANDS_RANKS below keeps that order.
     */
    public static final int FINALHAND_UNKNWON = 0;
    public static final int FINALHAND_UNKNWON_FOLD = -1;
    public static final int FINALHAND_UNKNWON_COLLECT = 1;
    public static final int FINALHAND_FULL_PLUS = 2;
    public static final int FINALHAND_FLUSH = 3;
    public static final int FINALHAND_STRAIGHT = 4;
    public static final int FINALHAND_3_OF_K = 5;
    public static final int FINALHAND_2_PAIRS = 6;
    public static final int FINALHAND_OVER_PAIR = 7;
    public static final int FINALHAND_TOP_PAIR = 8;
    public static final int FINALHAND_SECOND_PAIR = 9;
    public static final int FINALHAND_OTHER_PAIR = 10;//For hold'em (other pair)
    public static final int FINALHAND_FLUSH_DRAW = 11;
    public static final int FINALHAND_STRAIGHT_DRAW_8 = 12;
    public static final int FINALHAND_STRAIGHT_DRAW_4 = 13;
    public static final int FINALHAND_2_OVERS = 14;
    public static final int FINALHAND_1_OVER = 15;
    public static final int FINALHAND_NOTHING = 16;

    /**
     * Family codes are negative, -1 to -6. FINALHAND_UNKNWON_FOLD is also -1, so -1 means a family
     * or a fold depending on which set the value was read from.
     */
    public static final int FINALHAND_FAMILY_2_PAIRS_PLUS = -1;
    public static final int FINALHAND_FAMILY_NICE_PAIR = -2;
    public static final int FINALHAND_FAMILY_WEAK_PAIR = -3;
    public static final int FINALHAND_FAMILY_DRAW = -4;
    public static final int FINALHAND_FAMILY_HIGHT = -5;
    public static final int FINALHAND_FAMILY_UNKWOWN = -6;
    
    /**
     * Starting-hand groups 1 to 7; FAMILY_STARTINGHANDS_RANKS lists them in this order.
     */
    public static final int STARTING_HAND_PREMIUMS = 1;
    public static final int STARTING_HAND_CONNECTORS_HIGH = 2;
    public static final int STARTING_HAND_CONNECTORS_LOW = 3;
    public static final int STARTING_HAND_PAIRS = 4;
    public static final int STARTING_HAND_GOOD_SUITED = 5;
    public static final int STARTING_HAND_BAD = 6;
    public static final int STARTING_HAND_UNKNOWN = 7;

    /**
     * Hand-rank groups 1 to 6; FAMILY_FINALHANDS_RANKS lists them in this order.
     */
    public static final int HANDRANK_TWO_PAIRS_PLUS = 1;
    public static final int HANDRANK_TOP_PAIR_PLUS = 2;
    public static final int HANDRANK_PAIR = 3;
    public static final int HANDRANK_DRAW = 4;
    public static final int HANDRANK_HIGHCARD = 5;
    public static final int HANDRANK_UNKNOW = 6;

    /**
     * These starting-hand codes run from 2 to 16, not from 1.
     */
    public static final int STARTHAND_PLO_GOOD_AAxx = 2;
    public static final int STARTHAND_PLO_AAxx = 3;
    public static final int STARTHAND_PLO_GOOD_CONNECTORS_7plus = 4;
    public static final int STARTHAND_PLO_BAD_CONNECTORS_7plus = 5;
    public static final int STARTHAND_PLO_GOOD_CONNECTORS = 6;
    public static final int STARTHAND_PLO_BAD_CONNECTORS = 7;
    public static final int STARTHAND_PLO_KKxx_QQxx = 8;
    public static final int STARTHAND_PLO_JJxx_TTxx = 9;
    public static final int STARTHAND_PLO_99xx_88xx = 10;
    public static final int STARTHAND_PLO_DOUBLE_SUITED_with_ace_or_king = 11;
    public static final int STARTHAND_PLO_DOUBLE_SUITED = 12;
    public static final int STARTHAND_PLO_SUITED_with_ace = 13;
    public static final int STARTHAND_PLO_SUITED_with_king = 14;
    public static final int STARTHAND_PLO_SUITED_with_queen = 15;
    public static final int STARTHAND_PLO_BAD = 16;

    
    /**
     * Families are negative like the other variant's families above, but run to -7, with UNKWOWN
     * last at -7 instead of -6.
     */
    public static final int FINALHAND_PLO_FAMILY_SOLID_NUTS = -1;
    public static final int FINALHAND_PLO_FAMILY_NUTS = -2;
    public static final int FINALHAND_PLO_FAMILY_NUTS_DRAWS = -3;
    public static final int FINALHAND_PLO_FAMILY_NICE_EQUITY = -4;
    public static final int FINALHAND_PLO_FAMILY_WEAK_EQUITY = -5;
    public static final int FINALHAND_PLO_FAMILY_NOTHING = -6;
    public static final int FINALHAND_PLO_FAMILY_UNKWOWN = -7;
    
    /**
     * Codes 2 to 16, the same range as the other variant's FINALHAND codes, so a given int names a
     * different hand class depending on the variant.
     */
    public static final int FINALHAND_PLO_NUTS_FULL = 2;
    public static final int FINALHAND_PLO_NUTS_FLUSH = 3;
    public static final int FINALHAND_PLO_NUTS_STRAIGHT = 4;
    public static final int FINALHAND_PLO_NUTS_SET = 5;
    public static final int FINALHAND_PLO_NUTS_DRAWS_12 = 6;
    public static final int FINALHAND_PLO_NUTS_DRAWS_9 = 7;
    public static final int FINALHAND_PLO_NUTS_DRAWS_6 = 8;
    public static final int FINALHAND_PLO_SECONDS_FLUSH = 9;
    public static final int FINALHAND_PLO_SECONDS_STRAIGHT = 10;
    public static final int FINALHAND_PLO_WEAK_FLUSH = 11;
    public static final int FINALHAND_PLO_WEAK_STRAIGHT = 12;
    public static final int FINALHAND_PLO_WEAK_SET = 13;
    public static final int FINALHAND_PLO_2_PAIRS = 14;
    public static final int FINALHAND_PLO_PAIR = 15;
    public static final int FINALHAND_PLO_NOTHING = 16;

    /**
     * final fixes only the array references; a write to any element is seen by every user of these
     * arrays.
     */
    public static final int [] FAMILY_STARTINGHANDS_RANKS = {STARTING_HAND_PREMIUMS,STARTING_HAND_CONNECTORS_HIGH,STARTING_HAND_CONNECTORS_LOW,STARTING_HAND_PAIRS,STARTING_HAND_GOOD_SUITED,STARTING_HAND_BAD,STARTING_HAND_UNKNOWN};
    public static final int [] FAMILY_FINALHANDS_RANKS = {HANDRANK_TWO_PAIRS_PLUS,HANDRANK_TOP_PAIR_PLUS,HANDRANK_PAIR,HANDRANK_DRAW,HANDRANK_HIGHCARD,HANDRANK_UNKNOW};
    /**
     * Holds the literals 1 to 7 and references none of the named constants, while the
     * FINALHAND_PLO_FAMILY_* values above are -1 to -7.
     */
    public static final int [] FAMILY_FINALHANDS_PLO_RANKS = {1, 2, 3, 4, 5, 6, 7};
    /**
     * Seventeen entries: the fifteen hand classes 2 to 16 in order, then -1 (fold) and 1
     * (collect). FINALHAND_UNKNWON, 0, is not in the list.
     */
    public static final int[] FINALHANDS_RANKS = {FINALHAND_FULL_PLUS, FINALHAND_FLUSH, FINALHAND_STRAIGHT, FINALHAND_3_OF_K, FINALHAND_2_PAIRS, FINALHAND_OVER_PAIR,FINALHAND_TOP_PAIR,FINALHAND_SECOND_PAIR,FINALHAND_OTHER_PAIR,FINALHAND_FLUSH_DRAW,FINALHAND_STRAIGHT_DRAW_8,FINALHAND_STRAIGHT_DRAW_4,FINALHAND_2_OVERS,FINALHAND_1_OVER,FINALHAND_NOTHING,FINALHAND_UNKNWON_FOLD,FINALHAND_UNKNWON_COLLECT};
    /**
     * Same shape as FINALHANDS_RANKS: fifteen classes 2 to 16, then the shared fold (-1) and
     * collect (1) codes taken from the other variant's constants.
     */
    public static final int[] FINALHANDS_PLO_RANKS = {FINALHAND_PLO_NUTS_FULL, FINALHAND_PLO_NUTS_FLUSH, FINALHAND_PLO_NUTS_STRAIGHT, FINALHAND_PLO_NUTS_SET,FINALHAND_PLO_NUTS_DRAWS_12,FINALHAND_PLO_NUTS_DRAWS_9,FINALHAND_PLO_NUTS_DRAWS_6,FINALHAND_PLO_SECONDS_FLUSH,FINALHAND_PLO_SECONDS_STRAIGHT,FINALHAND_PLO_WEAK_FLUSH,FINALHAND_PLO_WEAK_STRAIGHT,FINALHAND_PLO_WEAK_SET,FINALHAND_PLO_2_PAIRS,FINALHAND_PLO_PAIR,FINALHAND_PLO_NOTHING,FINALHAND_UNKNWON_FOLD,FINALHAND_UNKNWON_COLLECT};

    public static final int SESSIONS_WITH_MONEY = 1;
    public static final int SESSIONS_WITHOUT_MONEY = 2;
    public static final int SESSIONS_WITH_PROBLEM = 3;
    public static final int SESSIONS_WITHOUT_PROBLEM = 4;

    /**
     * Category codes rise from 1 to 13 in the same order as the ranges in their names;
     * INVEST_CATEGORY_160_P, 13, is the open-ended top bucket.
     */
    public static final int INVEST_CATEGORY_0_1 = 1;
    public static final int INVEST_CATEGORY_1_3 = 2;
    public static final int INVEST_CATEGORY_3_5 = 3;
    public static final int INVEST_CATEGORY_5_7 = 4;
    public static final int INVEST_CATEGORY_7_10 = 5;
    public static final int INVEST_CATEGORY_10_15 = 6;
    public static final int INVEST_CATEGORY_15_25 = 7;
    public static final int INVEST_CATEGORY_25_40 = 8;
    public static final int INVEST_CATEGORY_40_60 = 9;
    public static final int INVEST_CATEGORY_60_90 = 10;
    public static final int INVEST_CATEGORY_90_120 = 11;
    public static final int INVEST_CATEGORY_120_160 = 12;
    public static final int INVEST_CATEGORY_160_P = 13;

    /**
     * Investment families are negative, -1 to -4, so they never equal a category code 1 to 13.
     */
    public static final int INVEST_SMALL = -1;
    public static final int INVEST_MEDIUM = -2;
    public static final int INVEST_LARGE = -3;
    public static final int INVEST_XLARGE = -4;


    /**
     * Distribution type ids are sparse and not declared in numeric order; for example LIMITS 20
     * and REAL_LIMITS 50 sit among the 40s. No two positive ids here are equal, and the time-based
     * types further down are -1 to -4. A new type needs an id that none of these use.
     */
    public static final int TYPE_REPARTITIONS_POSITIONS = 1;
    public static final int TYPE_REPARTITIONS_NBPLAYERS = 2;
    public static final int TYPE_REPARTITIONS_ZONES = 3;
    public static final int TYPE_REPARTITIONS_GROUP_STARTINGHAND = 4;
    public static final int TYPE_REPARTITIONS_INVEST = 5;
    public static final int TYPE_REPARTITIONS_CONTEXT = 6;
    public static final int TYPE_REPARTITIONS_FINALHANDS = 7;

    public static final int TYPE_REPARTITIONS_ACTION_PREFLOP = 8;
    
    public static final int TYPE_REPARTITIONS_ACTION_FLOP = 10;

    public static final int TYPE_REPARTITIONS_ACTION_TURN = 12;

    public static final int TYPE_REPARTITIONS_ACTION_RIVER = 14;

    public static final int TYPE_REPARTITIONS_AMOUNTS = 16;

    public static final int TYPE_REPARTITIONS_SINGLE_STARTINGHANDS = 19;

    public static final int TYPE_REPARTITIONS_POSITIONS_NBPLAYERS = 41;
    public static final int TYPE_REPARTITIONS_TOURNAMENT_FINISH_CATEGORY = 42;
    public static final int TYPE_REPARTITIONS_NETWORK = 43;
    public static final int TYPE_REPARTITIONS_ALIAS = 44;
    public static final int TYPE_REPARTITIONS_BONUS = 45;
    public static final int TYPE_REPARTITIONS_SPIN_X = 46;
    public static final int TYPE_REPARTITIONS_LIMITS = 20;
    public static final int TYPE_REPARTITIONS_REAL_LIMITS = 50;
    public static final int TYPE_REPARTITIONS_NB_SEATS = 21;
    public static final int TYPE_REPARTITIONS_TOURNAMENT_STRUCTURE = 22;

    public static final int type_REPARTITIONS_TOURNAMENT_FINISH = 25;
    public static final int TYPE_REPARTITIONS_TOURNAMENT_NBPLAYERS = 26;

    public static final int TYPE_REPARTITIONS_VARIANT = 27;

    public static final int TYPE_REPARTITIONS_MONEY = 28;
    
    public static final int TYPE_REPARTITIONS_PLAYERS = 29;
    public static final int TYPE_REPARTITIONS_SCHEDULE = 30;
    public static final int TYPE_REPARTITIONS_HOURS = 31;
    public static final int TYPE_REPARTITIONS_DAY_OF_WEEK = 32;
    public static final int TYPE_REPARTITIONS_PERCENTAGE = 33;
    public static final int TYPE_REPARTITIONS_FLOP_HANDS = 34;
    public static final int TYPE_REPARTITIONS_TURN_HANDS = 35;

    public static final int TYPE_REPARTITIONS_CATEGORIES = 36;
    public static final int TYPE_REPARTITIONS_RESULT = 37;

    public static final int TYPE_REPARTITIONS_PRIZEPOOL = 38;
    public static final int TYPE_REPARTITIONS_LAST_HAND_PERCENTAGE = 39;
    public static final int TYPE_REPARTITIONS_SPECIALTY = 40;
    public static final int TYPE_REPARTITIONS_STARTING_STACK = 51;
    public static final int TYPE_REPARTITIONS_LEVEL = 52;
    public static final int TYPE_REPARTITIONS_GAME_LEVEL_START = 53;
    public static final int TYPE_REPARTITIONS_GAME_LEVEL_ENTRY = 54;
    public static final int TYPE_REPARTITIONS_GAME_LEVEL_END = 55;

    /**
     * The time-based distribution types are negative, -1 to -4, and kept apart from the positive
     * ids above.
     */
    public static final int TYPE_REPARTITIONS_DAYS = -1;
    public static final int TYPE_REPARTITIONS_WEEK = -2;
    public static final int TYPE_REPARTITIONS_MONTH = -3;
    public static final int TYPE_REPARTITIONS_YEAR = -4;
    /**
     * The vilain distribution types take the block 60 to 65.
     */
    public static final int TYPE_REPARTITIONS_VILAIN_POSITIONS = 60;
    public static final int TYPE_REPARTITIONS_VILAIN_INVEST = 61;
    public static final int TYPE_REPARTITIONS_VILAIN_FLOP_HANDS = 62;
    public static final int TYPE_REPARTITIONS_VILAIN_TURN_HANDS = 63;
    public static final int TYPE_REPARTITIONS_VILAIN_FINALHANDS = 64;
    public static final int TYPE_REPARTITIONS_VILAIN_RESULT = 65;

    /**
     * Player-count buckets: PLAYERS_2 is 1, and each single count up to 6 adds one (PLAYERS_6 is
     * 5). Ranges follow from 6 to 12, and PLAYERS_UNKNOWN is the highest code, 13.
     */
    public static final int PLAYERS_2 = 1;
    public static final int PLAYERS_3 = 2;
    public static final int PLAYERS_4 = 3;
    public static final int PLAYERS_5 = 4;
    public static final int PLAYERS_6 = 5;
    public static final int PLAYERS_7_8 = 6;
    public static final int PLAYERS_9_10 = 7;
    public static final int PLAYERS_11_29 = 8;
    public static final int PLAYERS_30_99 = 9;
    public static final int PLAYERS_100_499 = 10;
    public static final int PLAYERS_500_1999 = 11;
    public static final int PLAYERS_2000_PLUS = 12;
    public static final int PLAYERS_UNKNOWN = 13;

    /**
     * FINISH_1 to FINISH_5 equal the place itself, codes 6 to 11 are ranges, and 12 is unknown.
     * The finish families at 472 are negative, -1 to -3.
     */
    public static final int FINISH_1 = 1;
    public static final int FINISH_2 = 2;
    public static final int FINISH_3 = 3;
    public static final int FINISH_4 = 4;
    public static final int FINISH_5 = 5;
    public static final int FINISH_6_10 = 6;
    public static final int FINISH_11_29 = 7;
    public static final int FINISH_30_99 = 8;
    public static final int FINISH_100_499 = 9;
    public static final int FINISH_500_1999 = 10;
    public static final int FINISH_2000_PLUS = 11;
    public static final int FINISH_UNKNOWN = 12;

    public static final int FINISH_TOP_10 = -1;
    public static final int FINISH_10_PLUS = -2;
    public static final int FINISH_UNKNOWN_FAMILY = -3;

    /**
     * These four codes 1 to 4 share values with LIMIT_0 to LIMIT_3 below, so the two sets must not
     * be mixed in one field.
     */
    public static final int LIMIT_MICRO = 1;
    public static final int LIMIT_LOW = 2;
    public static final int LIMIT_MIDDLE = 3;
    public static final int LIMIT_HIGH = 4;

    /**
     * Each LIMIT_n holds n plus 1: LIMIT_0 is 1 and LIMIT_12 is 13.
     */
    public static final int LIMIT_0 = 1;
    public static final int LIMIT_1 = 2;
    public static final int LIMIT_2 = 3;
    public static final int LIMIT_3 = 4;
    public static final int LIMIT_4 = 5;
    public static final int LIMIT_5 = 6;
    public static final int LIMIT_6 = 7;
    public static final int LIMIT_7 = 8;
    public static final int LIMIT_8 = 9;
    public static final int LIMIT_9 = 10;
    public static final int LIMIT_10 = 11;
    public static final int LIMIT_11 = 12;
    public static final int LIMIT_12 = 13;

    /**
     * Time-of-day buckets 1 to 4.
     */
    public static final int MORNING = 1;
    public static final int AFTERNOON = 2;
    public static final int EVENING = 3;
    public static final int NIGHT = 4;


    /**
     * SQL fragments for the hero's stack in chips, the product of a big-blind count and the big
     * blind. The tournament forms round the product to a whole number and the cash-game forms keep
     * it as is: for example, 10.25 times 2 is 20.5, which the cash form keeps and the tournament
     * form rounds to a whole number.
     */
    public static final String HERO_STARTING_STACK_TOURNAMENT = "round(BB_START_T*BIGBLIND_T)";
    public static final String HERO_STARTING_STACK_CASHGAME = "BB_START_T*BIGBLIND_T";
    public static final String HERO_STACK_TOURNAMENT = "round(BB_START*BIGBLIND)";
    public static final String HERO_STACK_CASHGAME = "BB_START*BIGBLIND";

    /**
     * Correlated subqueries into game_levels matched on ID_T, HERO_ID_T and TID. They are valid
     * only inside a query whose FROM supplies those columns. COALESCE turns a missing row into 0,
     * and the subquery must return at most one row or the database rejects it.
     */
    public static final String GAME_LEVEL_START =
            "COALESCE((SELECT LEVEL_START_G FROM game_levels WHERE ID_G=ID_T AND PLAYER_ID_G=HERO_ID_T AND TID_G=TID),0)";
    public static final String GAME_LEVEL_ENTRY =
            "COALESCE((SELECT LEVEL_ENTRY_G FROM game_levels WHERE ID_G=ID_T AND PLAYER_ID_G=HERO_ID_T AND TID_G=TID),0)";
    /**
     * Same lookup and same zero default as GAME_LEVEL_START and GAME_LEVEL_ENTRY, reading
     * LEVEL_END_G.
     */
    public static final String GAME_LEVEL_END =
            "COALESCE((SELECT LEVEL_END_G FROM game_levels WHERE ID_G=ID_T AND PLAYER_ID_G=HERO_ID_T AND TID_G=TID),0)";
    // 19 is the id of GameSpecialty.SPACE_KO_TYPE
    public static final String GAME_SPACE_KO_SORT=
            "IF(SPECIAL_TYPE=19,COALESCE((SELECT BEST_S*1000+DRAWS_S FROM game_space_ko WHERE ID_S=ID_T AND PLAYER_ID_S=PLAYER_ID_T AND TID_S=TID),0),0)";
    // 12, 20 and 23 are the ids of the jackpot specialties
            public static final String GAME_SPIN_X=
            "IF(SPECIAL_TYPE IN (12,20,23) "
                + "AND BUYIN>0 AND PRIZEPOOL>0,"
                + "ROUND(PRIZEPOOL/BUYIN,2),0)";
    /**
     * A dotted key string, distinct from the SQL just above. GAME_SPACE_KO_SORT packs
     * BEST_S*1000+DRAWS_S, for example best 3 and draws 12 give 3012; it sorts by best, then
     * draws, while draws stay between 0 and 999. GAME_SPIN_X gives ROUND(PRIZEPOOL/BUYIN,2), for
     * example 50/5 is 10.00. It is 0 for other specialties or when either value is not positive,
     * so a zero buy-in never reaches the division.
     */
    public static final String SPIN_X_COLUMN_NAME = "sessions.columns.spin_x";

    /**
     * Maps hole-card values to starting-hand groups. Each constant has a group id and a list of
     * values. Checked entry by entry, every value from -2 to 169 appears in exactly one list: the
     * values 143, 149, 150, 155, 156, 160 and 164 belong to _97_87_86_76_75_65_54_O, and BAD skips
     * them.
     */
    public enum StartingHandRank {

        UNKWOWN(0, 0),
        UNKWOWN_FOLD(-1,-2),
        UNKWOWN_COLLECT(1,-1),

        AA_KK(2, 1, 2),//PF
        AK_QQ_JJ(3, 3, 4, 5, 6),//PF
        AQ_AJ_AT_KQ(4, 7, 8, 9, 10, 11, 12, 13, 14),//PF
        KJ_KT_QJ_QT_JT(5, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24),//PF
        TT_99_88_77(6, 25, 26, 27, 28),//PF
        _66_55_44_33_22(7, 29, 30, 31, 32, 33),//PF
        A9_A2_S(8, 34, 35, 36, 37, 38, 39, 40, 41),//PF
        K9_K2_S(9, 42, 43, 44, 45, 46, 47, 48, 49),//PF
        Q9_Q8_J9_J8_T9_T8_98_S(10, 50, 51, 52, 53, 54, 55, 56),//PF
        _97_87_86_76_75_65_54_S(11, 57, 58, 59, 60, 61, 62, 63),//PF
        A9_A2_O(12, 64, 65, 66, 67, 68, 69, 70, 71),//PF
        K9_K2_O(13, 72, 73, 74, 75, 76, 77, 78, 79),//PF
        Q9_Q8_J9_J8_T9_T8_98_O(14, 80, 81, 82, 83, 84, 85, 86),//PF
        _97_87_86_76_75_65_54_O(15, 143, 149, 150, 155, 156, 160, 164),//PF
        BAD(16, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103, 104,
        105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122,
        123, 124, 125, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140,
        141, 142, 144, 145, 146, 147, 148, 151, 152, 153, 154, 157, 158, 159, 161, 162, 163,
        165, 166, 167, 168, 169),//PF
        ;

        private final int id;
        /**
         * The list is filled once by the constructor and read by getGroup; it is an ArrayList, so
         * entries can still be added or removed after construction.
         */
        private final List<Integer> holecardValues = new ArrayList<Integer>();

        /**
         * Copies the varargs into the list one by one; UNKWOWN(0, 0) therefore has id 0 and the
         * list [0].
         */
        StartingHandRank(int id, int... holecardValues) {

            this.id = id;
            for (int i : holecardValues) {
                this.holecardValues.add(i);
            }
        }

        public int getId() {
            return id;
        }

        /**
         * Returns the constant's own list rather than a copy, so getGroup sees any change made
         * through it.
         */
        public List<Integer> getHolecardValues() {
            return holecardValues;
        }

        /**
         * Scans the constants in declaration order and returns the id of the first whose list
         * holds the value. For example, 27 gives TT_99_88_77's id 6, 143 gives 15, and -2 gives
         * UNKWOWN_FOLD's id -1. A value in no list, such as 170, also returns -1, the same number
         * as UNKWOWN_FOLD.
         */
        public static int getGroup(int holecardsValue) {
            for (StartingHandRank handRank : StartingHandRank.values()) {
                if (handRank.getHolecardValues().contains(holecardsValue)) {
                    return handRank.getId();
                }
            }
            return -1;
        }

        /**
         * Returns null when no constant has the id, for example get(17); unlike GameSpecialty.get
         * and GameStructure.get there is no UNKNOWN fallback, so callers must check for null.
         */
        public static StartingHandRank get(int id){
            for (StartingHandRank handRank : StartingHandRank.values()) {
                if (handRank.getId()==id) {
                    return handRank;
                }
            }
            return null;
        }

        /**
         * Returns the id as decimal text, so AA_KK prints as 2; string concatenation and logging
         * therefore show the number, not the name.
         */
        @Override
        public String toString() {
            return "" + getId();
        }
    }

    /**
     * Nested in an interface, so implicitly public and static. Ids 0 to 24 each appear once, but
     * declaration order differs from id order. The tournament and satellite block has session type
     * 1, the cash block 2, and UNKNOWN keeps 0.
     */
    enum GameSpecialty {

        //Special types
        UNKNOWN(0),
        //mtt games:
        FREEZEOUT_TYPE(1,1),
        REBUY_TYPE(2,1),
        SHOOTOUT_TYPE(3,1),
        KNOCKOUT_TYPE(4,1),
        MYSTERY_KO_TYPE(18,1),
        SPACE_KO_TYPE(19,1),
        //Sat games
        SAT_FREEZEOUT_TYPE(5,1),
        SAT_REENTRY_TYPE(21,1),
        SAT_REBUY_TYPE(6,1),
        SAT_SHOOTOUT_TYPE(7,1),
        SAT_KNOCKOUT_TYPE(8,1),
        JACKPOT_TYPE(12,1),
        JACKPOT_KO_TYPE(20,1),
        JACKPOT_STEP_TYPE(23,1),
        DON_TYPE(13,1),
        SNG_TYPE(24,1),//Single Table games (other than SAT)
        STEPS_TYPE(14,1),
        REENTRY_TYPE(15,1),
        FAST_FOLD_MTT_TYPE(16,1),
        FAST_FOLD_MTT_KO_TYPE(17,1),
        //Cashgames
        NORMAL_CG_TYPE(9,2),
        FAST_FOLD_CG_TYPE(10,2),
        ANTE_CG_TYPE(11,2),
        SHORT_STACK_CG_TYPE(22,2),
        ;
        private final int id;
        /**
         * Not final, unlike id: the one-argument constructor leaves it 0, and setSessionType can
         * change it later.
         */
        private int sessionType = 0;


        /**
         * Used only by UNKNOWN, which is why UNKNOWN is the one constant with session type 0.
         */
        GameSpecialty(int id) {
            this.id = id;
        }

        GameSpecialty(int id, int sessionType) {
            this.id = id;
            this.sessionType=sessionType;
        }

        public int getId() {
            return id;
        }
            
        public int getSessionType() {
            return sessionType;
        }

        /**
         * Enum constants are singletons, so this changes the session type of that constant for
         * every user in the JVM, and later getSpecialties calls group it accordingly.
         */
        public void setSessionType(int sessionType) {
            this.sessionType = sessionType;
        }

        @Override
        public String toString(){
            return "" + getId();
        }

        /**
         * Falls back to UNKNOWN, so get(0) and an id with no constant, such as get(99), return the
         * same value.
         */
        public static GameSpecialty get(int id){
            for (GameSpecialty specialty : GameSpecialty.values()) {
                if (specialty.getId()==id) {
                    return specialty;
                }
            }
            return UNKNOWN;
        }
            
        /**
         * Collects, in declaration order, the constants whose session type equals the argument,
         * plus UNKNOWN when unknown is true. getSpecialties(2, false) gives the four cash types;
         * getSpecialties(1, true) gives UNKNOWN first and then the 20 type-1 constants. With
         * session type 0, UNKNOWN is included whatever the flag.
         */
        public static List<GameSpecialty> getSpecialties(int sessionType, boolean unknown){
            List<GameSpecialty> specialties = new ArrayList<GameSpecialty>();
            for (GameSpecialty specialty : GameSpecialty.values()) {
                if (specialty.getSessionType()==sessionType ||
                        (specialty==UNKNOWN && unknown))
                    specialties.add(specialty);
            }
            return specialties;
        }

    }

    /**
     * Ids are not in declaration order: SEMITURBO is 5 but is declared second. values() and
     * getStructures follow declaration order, not id order.
     */
    public static enum GameStructure {

        UNKNOWN(0),
        NORMAL(1),
        SEMITURBO(5),
        TURBO(2),
        SUPERTURBO(3),
        DEEP(4),
        ;

        private final int id;

        GameStructure(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return "" + getId();
        }


        /**
         * Linear scan by id with an UNKNOWN fallback, so get(7) and get(0) both return UNKNOWN.
         */
        public static GameStructure get(int id){
            for (GameStructure structure : GameStructure.values()) {
                if (structure.getId()==id) {
                    return structure;
                }
            }
            return UNKNOWN;
        }

        /**
         * Returns a new list of the five constants other than UNKNOWN, in declaration order:
         * NORMAL, SEMITURBO, TURBO, SUPERTURBO, DEEP.
         */
        public static List<GameStructure> getStructures(){
            List<GameStructure> structures = new ArrayList<GameStructure>();
            for (GameStructure structure : GameStructure.values()) {
                if (structure!=GameStructure.UNKNOWN)
                    structures.add(structure);
            }
            return structures;
        }

    }


}
