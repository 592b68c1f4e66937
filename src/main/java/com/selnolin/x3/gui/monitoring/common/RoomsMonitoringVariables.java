/*
 * Shared string constants: window class values, table and title fragments in several languages,
 * and fixed text tokens grouped by room name, plus a message type enum. As interface fields they
 * are static constants, and any implementing class can use them unqualified. Exact spacing,
 * punctuation and case matter, so re-spacing or trimming a value changes what it matches. Several
 * constants share one value, so a value alone does not identify which constant produced a match.
 */
package com.selnolin.x3.gui.monitoring.common;

public interface RoomsMonitoringVariables {

    /**
     * SunAwtFrame, the native class name Java AWT gives its frames on Windows, is also the value
     * of CLASS_WND_ONGAME_2.
     */
    public static final String CLASS_WND_REPLAYER = "SunAwtFrame";
    public static final String CLASS_WND_REPLAYER_2 = "SelnolinWindow";
    public static final String CLASS_WND_REPLAYER_3 = "Launcher";
    public static final String CLASS_WND_REPLAYER_4 = "Selnolin";
    /**
     * There is a space before the colon, so a title beginning "Replay:" does not start with this
     * prefix.
     */
    public static final String PREFIX_WND_REPLAYER_1 = "Replay :";
    public static final String PREFIX_WND_REPLAYER_2 = "SELNOLIN Replay";

    /**
     * The same value as CLASS_WND_PARTOUCHE_BE; the _MACOS variant is a different string
     * containing spaces.
     */
    public static final String CLASS_WND_SWCPOKER = "Qt5QWindowIcon";
    public static final String CLASS_WND_SWCPOKER_MACOS = "SwC Poker";

    public static final String CLASS_WND_ONGAME_1 = "FlashHostClass";
    public static final String CLASS_WND_ONGAME_2 = "SunAwtFrame";

    public static final String CLASS_WND_IGAMMING_1 = "PTIODEVICE";

    /**
     * Ends with a literal open bracket, so it can equal a class name only if that name ends there
     * too; longer names must be tested by prefix or containment.
     */
    public static final String CLASS_WND_CAKE = "HwndWrapper[";
    public static final String CLASS_WND_MERGE = "SWT_Window";

    public static final String CLASS_WND_BARRIERE_WINAMAX = "ApolloRuntimeContentWindow";

    /**
     * The _MACOS and _MACOS_DEV values differ from the other two, so each platform's value must be
     * tested separately.
     */
    public static final String CLASS_WND_WINAMAX = "Winamax Poker";
    public static final String CLASS_WND_WINAMAX_NEW = "Chrome_WidgetWin_1";
    public static final String CLASS_WND_WINAMAX_NEW_MACOS = "Winamax";
    public static final String CLASS_WND_WINAMAX_NEW_MACOS_DEV = "Electron";

    public static final String CLASS_WND_EVEREST = "CasinoWndClass";
    public static final String CLASS_WND_PARTOUCHE_BE = "Qt5QWindowIcon";
    public static final String CLASS_WND_PEOPLES_NETWORK = "QWidget";
    /**
     * Unlike most class values here, this one contains spaces.
     */
    public static final String CLASS_WND_WINNING_NETWORK_MONEY = "Money in play";

    public static final String CLASS_WND_MICROGAMING = "#32770";

    /**
     * This is TEXT_TABLE plus a trailing space, so "Tables" starts with TEXT_TABLE but not with
     * this constant.
     */
    public static final String TEXT_TABLE_SPACE = "Table ";
    public static final String TEXT_TOURNAMENT = "Tournoi";
    public static final String TEXT_TABLE = "Table";
    public static final String TEXT_TABLE_ES = "mesa";
    /**
     * Any text containing TEXT_TABLE_IT also contains TEXT_TABLE_IT_2, so test the longer one
     * first when they must be told apart.
     */
    public static final String TEXT_TABLE_IT = "Tavolo n.";
    public static final String TEXT_TABLE_IT_2 = "Tavolo";
    public static final String TEXT_TABLE_DE = "Tisch";
    public static final String TEXT_TABLE_ND = "Tafel";
    /**
     * Differs from TEXT_TABLE_ES only in case, so a case-sensitive comparison treats them as
     * different.
     */
    public static final String TEXT_TABLE_PT = "Mesa";
    public static final String TEXT_TABLE_NUM = "Table n°";
    /**
     * Extends TEXT_TABLE_NUM with " : "; TEXT_TABLE_NUM_ONGAME_2 and TEXT_TABLE_SHARP both hold
     * "Table #".
     */
    public static final String TEXT_TABLE_NUM_ONGAME_1 = "Table n° : ";
    public static final String TEXT_TABLE_NUM_ONGAME_2 = "Table #";
    public static final String TEXT_TABLE_SHARP = "Table #";

    /**
     * The three variants differ only in what follows "Zoom": a space, a comma and space, or a
     * closing bracket.
     */
    public static final String TEXT_POKERSTARS_ZOOM_1 = "Zoom ";
    public static final String TEXT_POKERSTARS_ZOOM_2 = "Zoom, ";
    public static final String TEXT_POKERSTARS_ZOOM_3 = "Zoom]";

    public static final String TEXT_POKERSTARS_BADUGI = " Badugi";

    /**
     * Each tournament suffix starts with " - "; the FR one is TEXT_TOURNAMENT with that separator
     * in front.
     */
    public static final String TEXT_POKERSTARS_TOURNAMENT = " - Tournament";
    public static final String TEXT_POKERSTARS_TOURNAMENT_FR = " - Tournoi";
    public static final String TEXT_POKERSTARS_TOURNAMENT_ES = " - Torneo";
    public static final String TEXT_POKERSTARS_TOURNAMENT_DE = " - Turnier";
    public static final String TEXT_POKERSTARS_TOURNAMENT_ND = " - Toernooi";
    public static final String TEXT_POKERSTARS_TOURNAMENT_PT = " - Torneio";

    /**
     * Unlike most entries in this group, the English one has no leading space.
     */
    public static final String TEXT_POKERSTARS_CONNECTED_EN = "Logged In as ";
    /**
     * These literals hold accented, Cyrillic, Greek and CJK characters; compiling with a different
     * source encoding would change them and stop matches.
     */
    public static final String TEXT_POKERSTARS_CONNECTED_FR = "Connecté en tant que ";
    public static final String TEXT_POKERSTARS_CONNECTED_ES = " Iniciada con el nombre de usuario ";
    public static final String TEXT_POKERSTARS_CONNECTED_IT = " Accesso effettuato ";
    public static final String TEXT_POKERSTARS_CONNECTED_DE = " Eingeloggt als ";
    public static final String TEXT_POKERSTARS_CONNECTED_ND = " Ingelogd als ";
    public static final String TEXT_POKERSTARS_CONNECTED_PT = " Logado como ";
    public static final String TEXT_POKERSTARS_CONNECTED_PL = " Zalogowany jako ";
    public static final String TEXT_POKERSTARS_CONNECTED_TCHECK = " Hráč přihlášen jako ";
    public static final String TEXT_POKERSTARS_CONNECTED_DANSK = " Logget ind som ";
    public static final String TEXT_POKERSTARS_CONNECTED_FINLAND = " Σύνδεση ως ";
    public static final String TEXT_POKERSTARS_CONNECTED_CROATE = " Prijavljeni ste kao ";
    public static final String TEXT_POKERSTARS_CONNECTED_LETTON = " Ienācis kā ";
    public static final String TEXT_POKERSTARS_CONNECTED_LITUANIE = " Prisijungta kaip ";
    /**
     * Unlike most entries in this group, this one and the Japanese and Chinese entries do not end
     * with a space.
     */
    public static final String TEXT_POKERSTARS_CONNECTED_HONGROIS = " néven bejelentkezve";
    public static final String TEXT_POKERSTARS_CONNECTED_NORVEGIAN = " Logget på som ";
    public static final String TEXT_POKERSTARS_CONNECTED_ROUMAIN = " Autentificat ca ";
    public static final String TEXT_POKERSTARS_CONNECTED_SLOVENE = " Prijavljen kot ";
    public static final String TEXT_POKERSTARS_CONNECTED_SVENSKA = " Inloggad som ";
    public static final String TEXT_POKERSTARS_CONNECTED_SUOMI = " Kirjautunut nimellä ";
    public static final String TEXT_POKERSTARS_CONNECTED_BULGARE = " Влязъл като ";
    public static final String TEXT_POKERSTARS_CONNECTED_RUSSIAN = " Пользователь: ";
    public static final String TEXT_POKERSTARS_CONNECTED_UKRAINIAN = " Користувач: ";
    public static final String TEXT_POKERSTARS_CONNECTED_JAPANESE = "としてログインしています";
    public static final String TEXT_POKERSTARS_CONNECTED_CHINESE = "登录";
    public static final String TEXT_POKERSTARS_CONNECTED_CHINESE2 = "登入為";

    public static final String TEXT_POKERSTARS_ANTE = " Ante";
    public static final String TEXT_POKERSTARS_FRENCH_RESERVED = "Réservé aux joueurs .FR";

    /**
     * The character before the colon is a no-break space, so a title with an ordinary space there
     * does not match; the other time labels put the colon directly after the text.
     */
    public static final String TEXT_POKERSTARS_TIME_FR = "Temps de poker restant\u00a0:";
    public static final String TEXT_POKERSTARS_TIME_EN = "Poker Time Left:";
    public static final String TEXT_POKERSTARS_TIME_IT = "Tempo di poker rimasto:";
    public static final String TEXT_POKERSTARS_TIME_PT = "Tempo restante de poker:";
    public static final String TEXT_POKERSTARS_TIME_GC = "Session:";

    public static final String TEXT_PARTYGAMING_LOBBY_FR = "du tournoi";
    public static final String TEXT_PARTYGAMING_LOBBY_EN = "Tournament lobby";
    public static final String TEXT_PARTYGAMING_HOLDEM = "Hold'em";
    public static final String TEXT_PARTYGAMING_OMAHA = "Omaha Hi";
    /**
     * Ends with two spaces; TEXT_PARTYGAMING_NLHE likewise has two spaces after its hyphen.
     */
    public static final String TEXT_PARTYGAMING_TABLE = "Table  ";
    public static final String TEXT_PARTYGAMING_NLHE = "-  NL Hold'em";

    /**
     * The English suffixes start with "/ " while the French ones start with a plain space.
     */
    public static final String TEXT_WINAMAX_REAL = "/ Real money";
    public static final String TEXT_WINAMAX_PLAY = "/ Play money";
    public static final String TEXT_WINAMAX_REAL_FR = " Argent réel";
    public static final String TEXT_WINAMAX_PLAY_FR = " Argent fictif";
    public static final String TEXT_WINAMAX_PLAYGROUND = "Playground";
    /**
     * Holds the same text as CLASS_WND_WINAMAX_NEW_MACOS.
     */
    public static final String TEXT_WINAMAX_PLAYGROUND_MAIN = "Winamax";

    /**
     * Spaces on both sides keep it from matching inside a longer word.
     */
    public static final String TEXT_EVEREST_OMAHA = " Omaha ";
    public static final String TEXT_EVEREST_LOBBY = "Everest Poker.fr (Connexion";

    /**
     * The same value as TEXT_BARRIERE_HOLDEM; TEXT_IGAMING_TEXAS is this text with a leading
     * space.
     */
    public static final String TEXT_ONGAME_HOLDEM = "Texas Hold'em";
    /**
     * The square brackets are literal characters, not pattern syntax.
     */
    public static final String TEXT_ONGAME_ID = "[ID=";
    public static final String TEXT_ONGAME_CROCHETS = "][";

    public static final String TEXT_IGAMING_NLH = "NLH";
    /**
     * These two end with a pipe character, so each matches only when a pipe follows the game name.
     */
    public static final String TEXT_IGAMING_2_HOLDEM = " Hold'em |";
    public static final String TEXT_IGAMING_2_OMAHA = " Omaha |";
    public static final String TEXT_IGAMING_TEXAS = " Texas Hold'em";
    public static final String TEXT_IGAMING_PLO = "PLO";
    public static final String TEXT_IGAMING_OMAHA = " Omaha,";
    public static final String TEXT_IGAMING_TIRET = " - ";
    public static final String TEXT_IGAMING_HELP_1 = "Aide - ";
    public static final String TEXT_IGAMING_HELP_2 = "Help - ";
    public static final String TEXT_IGAMING_LOBBY = "Lobby";

    /**
     * Sit-and-go title fragments; the Hold'em and Classic entries include a trailing space.
     */
    public static final String TEXT_IGAMING_SNG_1 = "Heads-Up";
    public static final String TEXT_IGAMING_SNG_2 = "Sit 'N' Go";
    public static final String TEXT_IGAMING_SNG_3 = "Hold'em ";
    public static final String TEXT_IGAMING_SNG_4 = "Classic ";
    public static final String TEXT_IGAMING_SNG_5 = "Double Shootout";
    public static final String TEXT_IGAMING_SPACE_TEXAS = " Texas";

    /**
     * The asterisks are literal characters of the text.
     */
    public static final String TEXT_PLAYMONEY_FR = "bienvenue en mode **GRATUIT**";
    public static final String TEXT_PLAYMONEY_EN = "welcome to Play money";

    public static final String BARRIERE_PILE_HEADER_PREFIX = "Pile ";

    /**
     * The old form is all upper case and the V2 form is mixed case with a leading "- ", so neither
     * matches the other.
     */
    public static final String TEXT_PARTOUCHE_HOLDEM_OLD = "HOLD'EM";
    public static final String TEXT_PARTOUCHE_HOLDEM_V2 = "- Hold'em";

    /**
     * Each stack suffix begins with a space; the EN and ND forms differ only by the hyphen.
     */
    public static final String TEXT_PARTOUCHE_STACK_V2_FR = " Cave";
    public static final String TEXT_PARTOUCHE_STACK_V2_EN = " Buy-in";
    public static final String TEXT_PARTOUCHE_STACK_V2_ND = " Buy in";

    public static final String TEXT_PARTOUCHE_ID_TOURNAMENT_OLD = "ID du Tournoi";

    /**
     * The same value as TEXT_BARRIERE_TIRET_TABLE.
     */
    public static final String TEXT_BARRIERE_HOLDEM_V2 = " - Table ";
    public static final String TEXT_BARRIERE_HOLDEM = "Texas Hold'em";

    /**
     * Begins with a closing parenthesis, so it matches only right after a parenthesised part.
     */
    public static final String TEXT_BARRIERE_TIRET = ") - ";

    public static final String TEXT_BARRIERE_SHARP = " - #";


    public static final String TEXT_BARRIERE_TIRET_TABLE = " - Table ";
    public static final String TEXT_BARRIERE_TURBO = "Turbo - ";
    public static final String TEXT_BARRIERE_PLAYERS = " joueurs ";

    /**
     * The 888 game tokens are padded with spaces on both sides, unlike the bare TEXT_IGAMING_NLH.
     */
    public static final String TEXT_888_PARTICIPATION = "PARTICIPATION ID:";
    public static final String TEXT_888_NLH = " NLH ";
    public static final String TEXT_888_FLH = " FLH ";
    public static final String TEXT_888_PLH = " PLH ";
    public static final String TEXT_888_PLO = " PLO ";
    public static final String TEXT_888_BLINDS = " Blinds:";

    public static final String SPACE_SLASH_SPACE = " / ";

    /**
     * Nested in an interface, the enum is implicitly public and static; ordinals run from CREATED
     * at 0 to EXIT at 6, so reordering the constants changes ordinal values.
     */
    enum WindowMessageType {
        CREATED, UPDATED, DELETED, UPDATE, PARENT, CHECK, EXIT
    }

}
