/*
 * Turns XML hand-history session files into the PokerGame held by the RoomImport superclass, one
 * PokerHand per game element. parseXML reads a whole XML document, or stitches a file of root
 * blocks into one session document. It then runs initSession on the first general element, which
 * sets hero, currency, blinds, buy-in, name, seat count and speed from its fields, from table-name
 * rules and from the IGamingImportService name lists. Next it cuts each game element out line by
 * line and passes it to loadHand, which records blinds, actions, board, cards, collects, knockouts
 * and rake. Blind maxima and format flags persist across hands, so initSession must run before any
 * hand is read.
 */
package com.selnolin.x3.server.game.igaming;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.GameService;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.game.igaming.common.IGamingVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.XMLHelper;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every value read here ends up on the superclass field game or on the PokerHand objects passed to
 * game.addHand. Per-session state lives in the fields below, so a second session parsed on the
 * same instance would start from the first one's blind maxima and flags.
 */
public class IGamingImport extends RoomImport implements IGamingVariables {

    /**
     * Largest small blind seen in any blind round so far on this instance. It only grows, and each
     * hand receives the current maximum rather than its own posting: hands posting 10, then 20,
     * then 15 get small blinds 10, 20 and 20.
     */
    private float smallBlind = 0;
    /**
     * Same running maximum for the big blind. It is taken after the cash-game dead-blind split in
     * loadHand, so an amount posted above the table big blind does not raise it.
     */
    private float bigBlind = 0;
    /**
     * Running maximum of ante postings (action type 15); a hand's ante is only ever raised to it,
     * never lowered.
     */
    private float ante = 0;
    /**
     * Set in initSession when the table name matches the service's sit-and-go contain or start
     * lists; loadGame then copies the seat count into the player count. The tournamentname branch
     * uses a local of the same name and never touches this field.
     */
    private boolean isSNG = false;
    /**
     * Only the Twister rule in setInfosByTableName sets this. When true, initSession keeps the
     * super-turbo structure that rule chose instead of running its name-based structure lists.
     */
    private boolean structureFound = false;

    /**
     * Set only by the Heads-Up rule of setInfosByTableName; loadGame then calls
     * setInfosForHeadsUpFormat once all hands are loaded.
     */
    public boolean isHu = false;

    /**
     * Number parsed from the part after the first ", " of the table name, e.g. 4567 from "Name,
     * 4567". It is copied into the game id only when a buyin element is read, so tablename must
     * precede buyin in the general element or the id is set to 0.
     */
    private long tidInTableName = 0;

    /**
     * The room type is set once here; the hero players created later in initSession and parseXML
     * are built with the same type.
     */
    public IGamingImport(PokerGame game) {
        super(game);
        this.game.setRoomType(RoomVariables.RoomType.IGAMING);
    }

    /**
     * Thin wrapper so every parsing error in this class goes through the superclass logger with a
     * numeric type code.
     */
    private void loggerError(String message, int typeError) {
        super.loggerErrorParsingHand(message, typeError);
    }

    /**
     * Settles a two-player game from the final chip counts: the player-list entry with 0 chips
     * lost and the other won, and if neither is at 0 nothing changes. The prize pool is twice the
     * buy-in net of rake, e.g. buy-in 5 with rake 0.35 gives (5 - 0.35) * 2 = 9.30. The hero gets
     * it with finish 1 when the winner's pseudo is the hero's, otherwise 0 with finish 2. Needs at
     * least two entries in game.getPlayers().
     */
    private void setInfosForHeadsUpFormat() {
        int winnerId = -1;
        // Entry 0 is tested first, so if both entries show 0 chips, entry 1 is taken as the
        // winner.
        if (game.getPlayers().get(0).getChips() == 0) {
            winnerId = 1;
        } else if (game.getPlayers().get(1).getChips() == 0) {
            winnerId = 0;
        }
        if (winnerId != -1) {
            game.setFinished(true);
            game.setPrizepool((game.getBuyInWithRake() - game.getRake()) * 2);
            // Both the hero object created in initSession and the player entry found by the hero
            // pseudo are written, because this class sets the two separately everywhere.
            if (game.getHero().getPseudo().equals(game.getPlayers().get(winnerId).getPseudo())) {
                game.getPlayer(game.getPseudoHero()).setRawGain(game.getPrizepool());
                game.getHero().setRawGain(game.getPrizepool());
                game.getHero().setFinish(1);
                game.getPlayer(game.getPseudoHero()).setFinish(1);
            } else {
                game.getPlayer(game.getPseudoHero()).setRawGain(0);
                game.getHero().setRawGain(0);
                game.getHero().setFinish(2);
                game.getPlayer(game.getPseudoHero()).setFinish(2);
            }
        }
    }

    /**
     * Public entry point. All files are stored on the game, but only the first is parsed, and its
     * absolute path becomes the file name. The follow-up steps depend on flags set while parsing:
     * isSNG makes the player count equal the seat count, and isHu settles the heads-up result from
     * the last chip counts.
     */
    public void loadGame(List<File> allFiles, boolean keepBuffersForHud) throws Exception {
        game.setFiles(allFiles);
        // The first file is where is the game infos
        File file = allFiles.get(0);
        game.setFileName(file.getAbsolutePath());
        parseXML(file.getAbsolutePath(), keepBuffersForHud);
        if (isSNG) {
            game.setNbPlayers(game.getNbSeats());
        }
        if (isHu) {
            this.setInfosForHeadsUpFormat();
        }
    }

    /**
     * Parses a money string into a float, inferring the decimal separator. Currency symbols,
     * including an escaped multi-character form, and HTML fragments are removed first. With both
     * separators present, the later one is the decimal mark: "1.234,56" and "1,234.56" both give
     * 1234.56. With a single separator, exactly three digits after it mean thousands, so "1,500"
     * and "1.500" give 1500 while "1,50" gives 1.5. Spaces go last, so "1 234" gives 1234. Any
     * failure is logged with code 16 and returns 0.
     */
    private Float formatAmount(String newAmountStr) {
        String oldAmount = newAmountStr.trim();
        try {

            // Removing currency symbols
            newAmountStr = newAmountStr.trim().replace("€", "").replace("\u00e2\u201a\u00ac", "").replace("$", "").replace("£", "");

            newAmountStr = discardHTML(newAmountStr).trim();

            int commaIndex = newAmountStr.indexOf(",");
            int pointIndex = newAmountStr.indexOf(".");
            if (commaIndex != -1 && pointIndex != -1) {
                if (commaIndex < pointIndex) {
                    newAmountStr = newAmountStr.replaceAll(",", "");
                } else {
                    newAmountStr = newAmountStr.replaceAll("\\.", "");
                    newAmountStr = newAmountStr.replace(",", ".");
                }
            } else {
                if (commaIndex != -1) {
                    // split drops trailing empty parts, so an amount ending in a comma such as
                    // "5," has no splits[1]; it lands in the catch and returns 0.
                    String splits[] = newAmountStr.split(",");
                    if (splits[1].length() == 3) {
                        newAmountStr = newAmountStr.replace(",", "");
                    } else {
                        newAmountStr = newAmountStr.replace(",", ".");
                    }
                } else if (pointIndex != -1) {
                    String splits[] = newAmountStr.split("\\.");
                    if (splits[1].length() == 3) {
                        newAmountStr = newAmountStr.replace(".", "");
                    }
                }
            }

            float value = Float.parseFloat(newAmountStr.replace(" ", ""));

            return value;
        } catch (Exception e) {
            System.err.println("Amount parsing buyIn error : " + newAmountStr);
            this.loggerError("Amount parsing buyIn error : " + oldAmount, 16);
            e.printStackTrace();
            return 0F;
        }
    }

    /**
     * Removes escaped angle brackets, non-breaking-space entity fragments and span tag pieces that
     * can wrap an amount. Only these exact substrings go, so any other markup stays and makes the
     * later parseFloat in formatAmount fail.
     */
    private String discardHTML(String s) {
        String text = new String(s);
        text = text.replace("&lt;", "");
        text = text.replace("&amp;nbsp", "");
        text = text.replace("nbsp;", "");
        text = text.replace("&lt;", "");
        text = text.replace("/span>", "");
        text = text.replace("span>", "");
        text = text.replace("<&<", "");
        return text;
    }

    // Tournament names played 6-max and shown on a 10-seat HUD
    private static final String[] sixMax10Hud = {
        "[FR] HighLander Ultimate - PKO",
        "Sound of silver",
        "Sound of silver - 1000€ GTI",
        "Sound of silver - 2000€ GTI",
        "Sardine Run",
        "Destackage massif",
        "Destackage massif - 1500€ GTI",
        "War Zone - PKO",
        "[FR] War Zone - PKO",
        "Chasseurs de primes - PKO",
        "[FR] Chasseurs de primes - PKO",
        "Wanted! - PKO",
        "Le KO Technique - PKO",
        "Le Barracuda",
        "Le Barracuda - 3500€ GTI",
        "Le Barracuda - 4500€ GTI",
        "Killer Whales - PKO",
        "Dead or Alive - PKO",
        "ElDorado",
        "ElDorado - 30.000€ GTI",
        "Sniper - PKO",
        "Pour 1 poignée de dorades - PKO",
        "Punchers - PKO",
        "Luckbox",
        "Out of Time",
        "[FR] Chasseurs de Roulettes",
        "Thug Life",
        "[FR] Donkament",
        "Tout doit disparaître",
        "Money Time",
        "Money Time - 2500€ GTI"
    };

    /**
     * Tournament names matched case-insensitively as prefixes in the last fallback of
     * setInfosByTableName, after the six-max list; a match gives 8 seats and a 10-seat HUD.
     */
    private static final String[] eightMax10Hud = {
        "Freeroll du jour",
        "Kings of the combos",
        "Kings of the combos - 1000€ GTI",
        "Fish and chips",
        "No life",
        "Night sessions"
    };
    /**
     * Checked last in the same prefix fallback: a match gives 4 seats with a 10-seat HUD.
     */
    private static final String[] fourMax10Hud = {
        "Ligue Club Poker"
    };

    /**
     * Sets seat count, HUD seat count, player count, structure or specialty from the game name,
     * and returns true once a seat format has been chosen. Rules are tried in a fixed order and
     * the first match wins, so "KO Heads-Up" takes the KO rule (six seats, knockout type) rather
     * than heads-up. Returning false lets initSession fall back to the service name lists.
     */
    private boolean setInfosByTableName() {
        final String name = game.getName();

        // These are substring tests, not prefixes: short entries such as "Mini" or "Sunday" match
        // any name containing them. Any hit gives 10 table seats with an 8-seat HUD, ahead of
        // every rule below.
        List<String> eightSeatsNames = new ArrayList();

        eightSeatsNames.add("€ - Octogone");

        eightSeatsNames.add("Freeroll Aquarium");
        eightSeatsNames.add("Sat BPT");
        eightSeatsNames.add("Daily Freeroll");
        eightSeatsNames.add("Sunday");
        eightSeatsNames.add("€400 GTD Bounty Hunter");
        eightSeatsNames.add("€750 GTD Bounty Hunter");
        eightSeatsNames.add("€500 GTD Bounty Hunter");
        eightSeatsNames.add("€250 GTD Bounty Hunter");
        eightSeatsNames.add("€200 GTD Bounty Hunter");
        eightSeatsNames.add("€20 GTD Bounty Hunter");
        eightSeatsNames.add("€1000");

        eightSeatsNames.add("€1500 GTD Bounty Hunter");
        eightSeatsNames.add("€1000 GTD Bounty Hunter");
        eightSeatsNames.add("Mini");
        eightSeatsNames.add("€300 GTD Turbo");
        eightSeatsNames.add("€300 GTD Rebuy");
        eightSeatsNames.add("Freezeout");
        eightSeatsNames.add("$100 Gtd Daily");

        boolean eightSeatsFound = false;
        for (String mttName : eightSeatsNames) {
            if (name.contains(mttName)) {
                eightSeatsFound = true;
                break;
            }
        }

        if (eightSeatsFound) {
            game.setNbSeats(10);
            game.setNbSeatsForHud(8);
            return true;
        } else if (name.contains("8-max")) {
            // "8-max" is only checked after the list above, so a name containing both a list entry
            // and "8-max" gets 10 seats.
            game.setNbSeats(8);
            game.setNbSeatsForHud(10);
            return true;
        } else if (name.equals("500€ - MonsterStack")) {
            game.setNbSeats(10);
            game.setNbSeatsForHud(10);
            return true;
        } else if (name.contains("Special One")) {
            // This rule sets seats but does not return. The name goes on through the structure
            // test and the chain below, and unless a later rule matches, the method returns false
            // and initSession may still change the seat count from the service lists.
            game.setNbSeats(8);
            game.setNbSeatsForHud(10);
        }
        // Structure only, on the lower-cased name: these names become super-turbo but evaluation
        // continues, so a later rule can still set seats. For tournament sessions, initSession's
        // own structure lookup runs afterwards and replaces this unless the Twister rule set
        // structureFound.
        String nameLowerCase = name.toLowerCase();
        if (nameLowerCase.contains("aquarium")
                || nameLowerCase.contains("aqua'deau")
                || nameLowerCase.contains("instasat")) {
            game.setGameStructure(FilterVariables.GameStructure.SUPERTURBO);
        }

        if (name.contains("Unibet 0.20€") || name.contains("Unibet 0.40€")) {
            game.setNbSeats(6);
            game.setNbSeatsForHud(10);
            game.setGameStructure(FilterVariables.GameStructure.SUPERTURBO);
            return true;
        } else if (name.contains("Freeroll Silver 1 ticket")) {
            game.setNbSeats(9);
            game.setNbSeatsForHud(10);
            return true;
        } else if (name.contains("InstaSat")) {
            // Case-sensitive from here on: only the exact spelling InstaSat gets three seats,
            // although the structure test above matched it in lower case.
            game.setNbSeats(3);
            game.setNbSeatsForHud(3);
            return true;
        } else if (name.contains("Aquarium Sit&Go")) {
            game.setNbPlayers(6);
            game.setNbSeats(6);
            game.setNbSeatsForHud(6);
            return true;
        } else if (name.contains("Freeroll Aqua'deau")) {
            game.setNbSeats(6);
            game.setNbSeatsForHud(6);
            return true;
        } else if (name.contains("KO ")) {
            game.setNbSeats(6);
            game.setNbSeatsForHud(10);
            game.setGameSpecialty(FilterVariables.GameSpecialty.KNOCKOUT_TYPE);
            return true;
        } else if (name.contains("€ - Omaha Star")
                || name.contains("$ - Omaha Star")) {
            game.setNbSeats(6);
            game.setNbSeatsForHud(6);
            return true;
        } else if (name.contains("€ - Starting Block")
                || name.contains("$ - Starting Block")) {
            game.setNbSeats(6);
            game.setNbSeatsForHud(6);
            return true;
        } else if (name.contains("€ - One Time") || name.contains("$ - One Time")) {
            game.setNbSeats(6);
            game.setNbSeatsForHud(6);
            return true;
        } else if (name.contains("€ - Sunday One Time") || name.contains("$ - Sunday One Time")) {
            game.setNbSeats(6);
            game.setNbSeatsForHud(6);
            return true;
        } else if (name.contains("Twister") && (name.contains("Sit’n’Go") || name.contains("SNG") || name.contains("Wild") || name.contains("Freeroll"))) {
            // Twister names also need one of the listed words. The game becomes a three-player
            // jackpot super-turbo, and structureFound stops initSession from replacing that
            // structure.
            game.setNbSeats(3);
            game.setNbPlayers(3);
            game.setGameSpecialty(FilterVariables.GameSpecialty.JACKPOT_TYPE);
            game.setGameStructure(FilterVariables.GameStructure.SUPERTURBO);
            this.structureFound = true;
            return true;
        } else if (name.contains("Shasta")) {
            game.setNbSeats(9);
            game.setNbPlayers(9);
            return true;
        } else if (name.contains("A La Carte")) {
            game.setNbSeats(9);
            game.setNbPlayers(9);
            return true;
        } else if (name.equals("Classic 0.50€")) {
            game.setNbSeats(9);
            game.setNbPlayers(9);
            return true;
        } else if (name.equals("Classic 1€")) {
            game.setNbSeats(9);
            game.setNbPlayers(9);
            return true;
        } else if (name.contains("GO Tickets")) {
            game.setNbSeats(6);
            game.setNbPlayers(6);
            return true;
        } else if (name.contains("GO Step 2")) {
            game.setNbSeats(6);
            game.setNbPlayers(6);
            return true;
        } else if (name.contains("GO Step 1")) {
            game.setNbSeats(4);
            game.setNbPlayers(4);
            return true;
        } else if (name.contains("Heads-Up")) {
            // The only rule that sets isHu; this makes loadGame decide the winner from chip counts
            // after the hands are read.
            game.setNbSeats(2);
            game.setNbPlayers(2);
            isHu = true;
            return true;
        } else if (name.contains("Hold'em")) {
            game.setNbSeats(6);
            game.setNbPlayers(6);
            return true;
        } else if (name.contains("Jackpot")) {
            game.setNbSeats(6);
            game.setNbPlayers(6);
            return true;
        } else if (name.equals("Omaha 1€")) {
            game.setNbSeats(6);
            game.setNbPlayers(6);
            return true;
        } else if (name.equals("Omaha 5€")) {
            game.setNbSeats(6);
            game.setNbPlayers(6);
            return true;
        } else if (name.equals("Omaha 10€")) {
            game.setNbSeats(6);
            game.setNbPlayers(6);
            return true;
        } else if (name.equals("Omaha 20€")) {
            game.setNbSeats(6);
            game.setNbPlayers(6);
            return true;
        } else if (name.contains("Quitte Ou Double")) {
            game.setNbSeats(6);
            game.setNbPlayers(6);
            return true;
        } else if (name.contains("Double Or Nothing")) {
            game.setNbSeats(6);
            game.setNbPlayers(6);
            return true;
        } else if (name.contains("Double Shootout")) {
            // Here the player count differs from the seat count: 2 seats, 4 players and a 2-seat
            // HUD.
            game.setNbSeats(2);
            game.setNbPlayers(4);
            game.setNbSeatsForHud(2);
            return true;
        } else if (name.contains("Le Vingt B")) {
            game.setNbSeats(9);
            game.setNbSeatsForHud(10);
            return true;
        } else if (name.contains("La Bagarre")) {
            game.setNbSeats(6);
            game.setNbSeatsForHud(10);
            return true;
        } else if (name.startsWith("Pyramide")) {
            // Unlike the contains tests above, startsWith is used here and for Classique, so the
            // word must open the name. Pyramide games become steps type with 4 seats, 4 players
            // and a 9-seat HUD.
            game.setGameSpecialty(FilterVariables.GameSpecialty.STEPS_TYPE);
            game.setNbSeats(4);
            game.setNbSeatsForHud(9);
            game.setNbPlayers(4);
            return true;
        } else if (name.startsWith("Classique")) {
            game.setNbSeats(6);
            game.setNbSeatsForHud(10);
            game.setNbPlayers(6);
            return true;
        } else {

            // Last resort: case-insensitive prefix lists, six-max first, then eight-max, then
            // four-max, and the first entry that prefixes the name decides. An entry with a longer
            // suffix variant never wins over its shorter entry earlier in the same list, since the
            // shorter one already matches.
            for (String str : sixMax10Hud) {
                if (name.toLowerCase().startsWith(str.toLowerCase())) {
                    game.setNbSeats(6);
                    game.setNbSeatsForHud(10);
                    return true;
                }
            }

            for (String str : eightMax10Hud) {
                if (name.toLowerCase().startsWith(str.toLowerCase())) {
                    game.setNbSeats(8);
                    game.setNbSeatsForHud(10);
                    return true;
                }
            }

            for (String str : fourMax10Hud) {
                if (name.toLowerCase().startsWith(str.toLowerCase())) {
                    game.setNbSeats(4);
                    game.setNbSeatsForHud(10);
                    return true;
                }
            }
        }
        // Reached when no rule returned, including after the Special One and structure-only rules,
        // which set values without returning.
        return false;
    }

    /**
     * True until a client_version element appears in the general section. While true,
     * isNewIpokerFormat decides the format from a single start-time cutoff, and loadHand applies
     * checkUncalledBetFromSupport to older hands.
     */
    private boolean fromSupport = true;
    /**
     * Result of that single cutoff. isNewIpokerFormat writes it as a side effect each time it is
     * called while fromSupport is true, and loadHand reads it to choose the uncalled-bet
     * correction.
     */
    private boolean fromSupportAfterDate = false;

    /**
     * Reads the session-level general element child by child, each known element name updating the
     * game in document order, so later elements can overwrite earlier ones such as currency or
     * prize pool. After the loop, it rewrites ids for cash sessions, chooses the seat count
     * through a chain of sources, and picks the speed structure for tournaments. An exception in
     * the loop is logged with code 22, and the later steps still run on what was read.
     */
    private void initSession(Node node, boolean hud) {
        // Set only when a tablesize value parses; it counts as a decided format in the seat chain
        // after the loop.
        boolean tableSizeFound = false;
        IGamingImportService iGamingImportService = SelnolinApplication.getIGamingImportService();
        // Working id string. For cash sessions it is replaced from the game after the loop, so it
        // only matters in the branches that copy it to the game.
        String tidTemp = "";
        NodeList generalNodes = node.getChildNodes();

        try {
            // Set when mode is not "real"; the buyin branch then takes the buy-in from the game
            // name for heads-up games.
            boolean wasFun = false;
            // Once a tablecurrency element has been read, later currency elements are ignored; a
            // tablecurrency that comes after a currency element still overrides it.
            boolean tableCurrency = false;
            for (int j = 0; j < generalNodes.getLength(); j++) {
                Node nodeGeneral = generalNodes.item(j);
                if (nodeGeneral.getNodeName().equals("client_version")) {
                    // Only the element's presence matters; its value is not read.
                    fromSupport = false;
                } else if (nodeGeneral.getNodeName().equals("tablesize")) {
                    try {
                        game.setNbSeats(Integer.valueOf(XPathAPI.selectSingleNode(nodeGeneral, "text()").getNodeValue()));
                        game.setTableSize(game.getNbSeats());
                        tableSizeFound = true;
                    } catch (Exception e) {
                        SelnolinUtils.error("Error on tablesize", e);
                    }
                } else if (nodeGeneral.getNodeName().equals("mode")) {
                    // "real" means euro and anything else means play money. A later gametype,
                    // tablecurrency or currency element can replace this currency.
                    String modeStr = XPathAPI.selectSingleNode(nodeGeneral, "text()").getNodeValue();
                    PokerVariables.Currency currency = PokerVariables.Currency.PLAYMONEY;
                    if (modeStr.equals("real")) {
                        currency = PokerVariables.Currency.EURO;
                    }
                    if (currency == PokerVariables.Currency.PLAYMONEY) {
                        wasFun = true;
                    }
                    game.setCurrency(currency);
                } else if (nodeGeneral.getNodeName().equals("gametype")) {
                    String gameTypeStr = XPathAPI.selectSingleNode(nodeGeneral, "text()").getNodeValue();
                    // Substring checks in this order: NL, PL, then fixed limit. Every other
                    // gametype, including unknown Hold'em spellings, becomes pot-limit Omaha;
                    // setPlayerCards switches the game back to no-limit Hold'em if a two-card hand
                    // is later shown.
                    if (gameTypeStr.contains("Holdem NL")) {
                        game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
                    } else if (gameTypeStr.contains("Holdem PL")) {
                        game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
                    } else if (gameTypeStr.contains("Holdem L")) {
                        game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
                    } else {
                        game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
                    }
                    // A slash means cash-game stakes. For example, "Holdem NL €0.02/€0.04" sets
                    // euro, drops the symbols, is cut from its first digit to "0.02/0.04", and
                    // gives small blind 0.02 and big blind 0.04. A non-zero small blind set here
                    // also changes how the tablename branch builds tidTemp, so gametype must
                    // precede tablename for that to apply.
                    if (gameTypeStr.contains("/")) {
                        try {
                            PokerVariables.Currency currency = game.getCurrency();
                            if (gameTypeStr.contains("€")) {
                                currency = PokerVariables.Currency.EURO;
                            } else if (gameTypeStr.contains("$")) {
                                currency = PokerVariables.Currency.DOLLAR;
                            } else if (gameTypeStr.contains("£")) {
                                currency = PokerVariables.Currency.STERLING;
                            }
                            game.setCurrency(currency);

                            // Removing currencies
                            gameTypeStr = gameTypeStr.replace("€", "").replace("$", "").replace("£", "");
                            gameTypeStr = extractFromFirstDigit(gameTypeStr).replace(" ", "");
                            String sbStr = gameTypeStr.split("/")[0];
                            String bbStr = gameTypeStr.split("/")[1];

                            float sb = formatAmount(sbStr);
                            float bb = formatAmount(bbStr);
                            game.setSbCashGame(sb);
                            game.setBbCashGame(bb);
                        } catch (Exception e) {
                            loggerError("Error retrieving blinds", 28);
                        }
                    }
                } else if (nodeGeneral.getNodeName().equals("tablename")) {
                    // The table name is split on commas to get the id and the display name; how
                    // depends on whether it matched the sit-and-go lists.
                    String tableNameStr = XPathAPI.selectSingleNode(nodeGeneral, "text()").getNodeValue();

                    try {
                        // Only the second ", "-separated part is parsed; names without it throw
                        // here, and that is only logged.
                        tidInTableName = Long.parseLong(tableNameStr.split(", ")[1]);
                    } catch (Exception e) {
                        SelnolinUtils.error("Table name may be a cashgame name:" + tableNameStr);
                    }

                    // The name is upper-cased before matching, so list entries with lower-case
                    // letters can never match.
                    for (String name : iGamingImportService.getSngContainNames()) {
                        if (tableNameStr.toUpperCase().contains(name)) {
                            isSNG = true;
                        }
                    }

                    for (String name : iGamingImportService.getSngStartNames()) {
                        if (tableNameStr.toUpperCase().startsWith(name)) {
                            isSNG = true;
                        }
                    }

                    // Sit-and-go: for "Name, 4567" the local tidTemp becomes "4567", while the
                    // display name and the game's tidTemp both become "Name". Names without ", "
                    // keep their whole text as the display name.
                    if (isSNG) {
                        if (tableNameStr.contains(", ")) {
                            tidTemp = tableNameStr.substring(tableNameStr.lastIndexOf(", ") + 2);
                            tableNameStr = tableNameStr.substring(0, tableNameStr.indexOf(", "));
                            game.setTidTemp(tableNameStr);
                            game.setSitandgo(true);
                        }
                        this.setSessionName(tableNameStr);
                    } else {
                        // Non-sit-and-go: with "Table, 12, 34" the last part is dropped, giving
                        // "Table, 12"; since that still has a comma it becomes the name and
                        // nameTemp becomes "Table". A cash game with a known small blind then uses
                        // "Table 12" (commas removed) as tidTemp, otherwise "Table". The display
                        // name is always cut at the first comma, here "Table".
                        if (tableNameStr.contains(",")) {
                            String nameTemp = tableNameStr.substring(0, tableNameStr.lastIndexOf(","));
                            if (nameTemp.contains(",")) {
                                tableNameStr = nameTemp;
                                nameTemp = tableNameStr.substring(0, tableNameStr.lastIndexOf(","));
                            }
                            if ((game.getSbCashGame() > 0)) {
                                tidTemp = tableNameStr.replace(",", "");
                            } else {
                                tidTemp = nameTemp.replace(",", "");
                            }
                            SelnolinUtils.info("tidTemp=" + tidTemp);
                        } else {
                            tidTemp = tableNameStr;
                        }
                        if (tableNameStr.contains(",")) {
                            tableNameStr = tableNameStr.substring(0, tableNameStr.indexOf(","));
                        }
                        this.setSessionName(tableNameStr);
                        game.setTidTemp(tidTemp);
                    }
                } else if (nodeGeneral.getNodeName().equals("srjamount")) {
                    // Currencies in the text are replaced by the superclass helper before parsing;
                    // a later rewarddrawn element overwrites this prize pool.
                    String prizepoolStr = XPathAPI.selectSingleNode(nodeGeneral, "text()").getNodeValue();
                    prizepoolStr = this.replaceCurrencies(prizepoolStr);
                    float prizepool = formatAmount(prizepoolStr);
                    game.setPrizepool(prizepool);
                } else if (nodeGeneral.getNodeName().equals("startdate")) {
                } else if (nodeGeneral.getNodeName().equals("tablecurrency")) {

                    // A missing text node, or any code other than EUR or USD, means play money.
                    Node currencyNode = XPathAPI.selectSingleNode(nodeGeneral, "text()");
                    PokerVariables.Currency currency = PokerVariables.Currency.PLAYMONEY;
                    if (currencyNode != null) {
                        String currencyStr = currencyNode.getNodeValue();
                        if (currencyStr.equals("EUR")) {
                            currency = PokerVariables.Currency.EURO;
                        } else if (currencyStr.equals("USD")) {
                            currency = PokerVariables.Currency.DOLLAR;
                        }
                    }
                    game.setCurrency(currency);
                    tableCurrency = true;
                } else if (nodeGeneral.getNodeName().equals("currency") && !tableCurrency) {
                    // Fallback currency element, used only when no tablecurrency came earlier. CHF
                    // is treated as euro here.
                    Node currencyNode = XPathAPI.selectSingleNode(nodeGeneral, "text()");
                    PokerVariables.Currency currency = PokerVariables.Currency.PLAYMONEY;
                    if (currencyNode != null) {
                        String currencyStr = currencyNode.getNodeValue();
                        if (currencyStr.equals("EUR")) {
                            currency = PokerVariables.Currency.EURO;
                        } else if (currencyStr.equals("CHF")) {
                            currency = PokerVariables.Currency.EURO;
                        } else if (currencyStr.equals("USD")) {
                            currency = PokerVariables.Currency.DOLLAR;
                        }
                    }
                    game.setCurrency(currency);
                } else if (nodeGeneral.getNodeName().equals("nickname")) {
                    // Creates the hero as a fresh player object; parseXML recreates it the same
                    // way after each cash-game split, and hands look it up through pseudoHero.
                    String nickName = XPathAPI.selectSingleNode(nodeGeneral, "text()").getNodeValue();
                    PokerPlayer ownerPlayer = new PokerPlayer(nickName, RoomVariables.RoomType.IGAMING);
                    game.setHero(ownerPlayer);
                    game.setPseudoHero(nickName);
                } else if (nodeGeneral.getNodeName().equals("rewarddrawn")) {
                    if (XPathAPI.selectSingleNode(nodeGeneral, "text()") != null) {
                        String str = XPathAPI.selectSingleNode(nodeGeneral, "text()").getNodeValue();
                        float prizepool = formatAmount(str);
                        game.setPrizepool(prizepool);
                    }
                } else if (nodeGeneral.getNodeName().equals("tournamentname")) {
                    // Any tournamentname element marks the session as a tournament (type 1).
                    game.setSessionType(1);
                    if (XPathAPI.selectSingleNode(nodeGeneral, "text()") != null) {
                        String tournamentName = XPathAPI.selectSingleNode(nodeGeneral, "text()").getNodeValue();
                        this.setSessionName(tournamentName);
                        // This local hides the isSNG field, so a sit-and-go tournament name never
                        // triggers loadGame's seat-to-player copy; it only decides whether the
                        // name becomes tidTemp.
                        boolean isSNG = false;
                        for (String name : iGamingImportService.getSngContainNames()) {
                            if (tournamentName.toUpperCase().contains(name)) {
                                isSNG = true;
                            }
                        }

                        for (String name : iGamingImportService.getSngStartNames()) {
                            if (tournamentName.toUpperCase().startsWith(name)) {
                                isSNG = true;
                            }
                        }
                        if (!isSNG) {
                            tidTemp = tournamentName;
                            game.setTidTemp(tidTemp);
                        }
                    } else {
                        this.setSessionName("");
                    }

                } else if (nodeGeneral.getNodeName().equals("buyin")) {
                    // Also marks a tournament, and takes its id from the table-name number read
                    // earlier.
                    game.setSessionType(1);
                    game.setTid(tidInTableName);
                    Node buyInNode = XPathAPI.selectSingleNode(nodeGeneral, "text()");
                    if (buyInNode != null) {
                        String buyInStr = buyInNode.getNodeValue();
                        // A buy-in of "token" skips amount parsing and goes to the name-based
                        // branch below.
                        if (!buyInStr.trim().toLowerCase().equals("token")) {
                            buyInStr = this.replaceCurrencies(buyInStr);
                            Float rake = 0f;
                            Float buyIn = 0f;
                            Float jackPot = 0f;
                            // Up to three '+'-separated parts: "10+1" gives buy-in 10 and rake 1,
                            // total 11; "4.5+4.5+1" gives buy-in 4.5, bounty 4.5 and rake 1, total
                            // 10.
                            String[] splits = buyInStr.trim().split("\\+");
                            buyIn = formatAmount(splits[0]);
                            if (splits.length == 2) {
                                rake = formatAmount(splits[1]);
                            } else if (splits.length == 3) {
                                jackPot = formatAmount(splits[1]);
                                rake = formatAmount(splits[2]);
                            }

                            // A rake larger than the buy-in is read as the parts being in the
                            // other order: "1+10" becomes rake 1 and buy-in 10, and three parts
                            // become bounty, rake, buy-in. A single part leaves rake and bounty at
                            // 0.
                            if (rake > buyIn) {
                                if (splits.length == 2) {
                                    rake = formatAmount(splits[0]);
                                    buyIn = formatAmount(splits[1]);
                                } else if (splits.length == 3) {
                                    jackPot = formatAmount(splits[0]);
                                    rake = formatAmount(splits[1]);
                                    buyIn = formatAmount(splits[2]);
                                }
                            }
                            game.setBuyInWithRake(buyIn + rake + jackPot);
                            game.setRake(rake);
                            game.setBounty(jackPot);

                            // For play-money heads-up games, the buy-in comes from the last word
                            // of the currency-stripped name instead. "Crazy Heads-Up 20" gives 20
                            // with 5 % rake; other heads-up names use 7 %, e.g. 0.7 for 10, each
                            // passed through get2Float. If the last word is not a number, this is
                            // only logged and the '+' values stay.
                            String name = game.getName().replace("€", "").replace("\u00e2\u201a\u00ac", "").replace("$", "").replace("£", "");
                            if (name.contains("Heads-Up") && wasFun) {
                                try {
                                    splits = name.split(" ");
                                    float buyInWithRake = Float.parseFloat(splits[splits.length - 1]);
                                    SelnolinUtils.error("buyin:" + buyInWithRake);
                                    game.setBuyInWithRake(buyInWithRake);
                                    if (name.contains("Crazy Heads-Up")) {
                                        rake = SelnolinUtils.get2Float(buyInWithRake * 5 / 100);
                                        game.setRake(rake);
                                    } else if (name.contains("Heads-Up")) {
                                        rake = SelnolinUtils.get2Float(buyInWithRake * 7 / 100);
                                        game.setRake(rake);
                                    }
                                } catch (Exception e) {
                                    SelnolinUtils.error("Couldn't retrieve buyin info", e);
                                }
                            }
                        }
                    } else {
                        // Token buy-in: unless the name contains Freeroll, the last word of the
                        // name is the buy-in, with the same 5 % or 7 % heads-up rake; other names
                        // set no rake here.
                        String name = game.getName().replace("€", "").replace("\u00e2\u201a\u00ac", "").replace("$", "").replace("£", "");
                        if (!name.contains("Freeroll")) {
                            try {
                                String[] splits = name.split(" ");
                                float buyInWithRake = Float.parseFloat(splits[splits.length - 1]);
                                game.setBuyInWithRake(buyInWithRake);
                                if (name.contains("Crazy Heads-Up")) {
                                    float rake = SelnolinUtils.get2Float(buyInWithRake * 5 / 100);
                                    game.setRake(rake);
                                } else if (name.contains("Heads-Up")) {
                                    float rake = SelnolinUtils.get2Float(buyInWithRake * 7 / 100);
                                    game.setRake(rake);
                                }
                            } catch (Exception e) {
                                // Twister
                                float buyInWithRake = 0f;
                                // When the last word is not a number, Twister names are searched
                                // by getBuyInInName for an amount next to a currency symbol, e.g.
                                // "Twister 5€ Wild" gives 5 with rake 0.35; otherwise the failure
                                // is only logged.
                                if (game.getName().contains("Twister")) {
                                    buyInWithRake = getBuyInInName(game.getName());
                                }
                                if (buyInWithRake > 0) {
                                    game.setBuyInWithRake(buyInWithRake);
                                    game.setRake(SelnolinUtils.get2Float(buyInWithRake * 7 / 100));
                                } else {
                                    e.printStackTrace();
                                    SelnolinUtils.error("Couldn't retrieve buyin info");
                                }
                            }
                        }
                    }
                } else if (nodeGeneral.getNodeName().equals("totalbuyin")) {
                    // Used only for tournaments whose buy-in is still 0, so it acts as a fallback
                    // only when it comes after buyin; a value of 0 or less is ignored.
                    if (game.getSessionType() == 1) {
                        if (game.getBuyInWithRake() == 0) {
                            Node totalBuyInNode = XPathAPI.selectSingleNode(nodeGeneral, "text()");
                            if (totalBuyInNode != null) {
                                try {
                                    float totalBuyIn = formatAmount(this.replaceCurrencies(totalBuyInNode.getNodeValue()));
                                    if (totalBuyIn > 0) {
                                        game.setBuyInWithRake(totalBuyIn);
                                    }
                                } catch (Exception e) {
                                    SelnolinUtils.error("v2-1586 totalbuyin unreadable: " + totalBuyInNode.getNodeValue(), e);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // One failing child ends the loop over the rest of the general element; the id, seat
            // and structure steps below still run.
            loggerError("", 22);
            SelnolinUtils.error(e.getMessage(), e);
        }

        // Cash session: the id from sessioncode is multiplied by 10, so 1234 becomes 12340, and
        // parseXML numbers later split games by appending a counter to the original code (12341,
        // 12342 and so on). tidTemp is also cut at its last comma.
        if (game.getSessionType() == 2) {
            game.setTid(game.getTid() * 10l);
            tidTemp = game.getTidTemp();
            if (tidTemp.contains(",")) {
                tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf(","));
            }
            game.setTidTemp(tidTemp);
        }

        // setInfosByTableName is evaluated first, so it runs even when tablesize was given. Its
        // rules can overwrite the parsed seat count while the tablesize still counts as a decided
        // format.
        boolean formatFound = setInfosByTableName() || tableSizeFound;

        // No tablesize 
        Iterator it = iGamingImportService.getSeatsStartNames().keySet().iterator();
        // Service name lists keyed by seat count, tried as start, end, then contain matches on the
        // upper-cased name; the first entry that matches sets the seats and ends the search. Empty
        // entries are skipped because every string starts with, ends with and contains the empty
        // string.
        while (it.hasNext() && !formatFound) {
            int seats = (Integer) it.next();
            for (String name : iGamingImportService.getSeatsStartNames().get(seats)) {
                if (!name.isEmpty() && game.getName().toUpperCase().startsWith(name)) {
                    game.setNbSeats(seats);
                    formatFound = true;
                    break;
                }
            }
        }

        it = iGamingImportService.getSeatsEndNames().keySet().iterator();
        if (!formatFound) {
            while (it.hasNext() && !formatFound) {
                int seats = (Integer) it.next();
                for (String name : iGamingImportService.getSeatsEndNames().get(seats)) {
                    if (!name.isEmpty() && game.getName().toUpperCase().endsWith(name)) {
                        game.setNbSeats(seats);
                        formatFound = true;
                        break;
                    }
                }
            }
        }

        it = iGamingImportService.getSeatsContainNames().keySet().iterator();
        if (!formatFound) {
            while (it.hasNext() && !formatFound) {
                int seats = (Integer) it.next();
                for (String name : iGamingImportService.getSeatsContainNames().get(seats)) {
                    if (!name.isEmpty() && game.getName().toUpperCase().contains(name)) {
                        game.setNbSeats(seats);
                        formatFound = true;
                        break;
                    }
                }
            }
        }
        // Nothing decided the format: a configured default seat count wins; then, on the HUD path,
        // the user is asked through the GUI; otherwise 10 seats are used only if no seat count is
        // set yet, such as one from the "Max 15" rule in setSessionName.
        if (!formatFound) {
            if (SelnolinApplication.getParametersService().propertyExists("ipoker.default_nbseats")) {
                game.setNbSeats(SelnolinApplication.getParametersService().getPropertyInt("ipoker.default_nbseats"));
            } else if (hud) {
                this.askUserForWindows(game);
            } else if (game.getNbSeats() == 0) {
                game.setNbSeats(10);
            }
        }
        // Speed structure for tournaments only, unless the Twister rule already set it; cash
        // sessions keep what was set before. Lists are tried in a fixed order and the first hit
        // returns: super-turbo start list (tested with contains), turbo start list (startsWith),
        // super-turbo contain list, turbo contain list. No hit means NORMAL, which replaces a
        // super-turbo set by the name test in setInfosByTableName.
        if (!structureFound) {
            String name = game.getName();
            if (game.getSessionType() == 1) {
                for (String nameSuperturbo : iGamingImportService.getSuperTurboStartNames()) {
                    if (name.toUpperCase().contains(nameSuperturbo)) {
                        game.setGameStructure(FilterVariables.GameStructure.SUPERTURBO);
                        return;
                    }
                }
                for (String nameTurbo : iGamingImportService.getTurboStartNames()) {
                    if (name.toUpperCase().startsWith(nameTurbo)) {
                        game.setGameStructure(FilterVariables.GameStructure.TURBO);
                        return;
                    }
                }

                for (String nameSuperturbo : iGamingImportService.getSuperTurboContainNames()) {
                    if (name.toUpperCase().contains(nameSuperturbo)) {
                        game.setGameStructure(FilterVariables.GameStructure.SUPERTURBO);
                        return;
                    }
                }
                for (String nameTurbo : iGamingImportService.getTurboContainNames()) {
                    if (name.toUpperCase().contains(nameTurbo)) {
                        game.setGameStructure(FilterVariables.GameStructure.TURBO);
                        return;
                    }
                }

                game.setGameStructure(FilterVariables.GameStructure.NORMAL);
            }
        }
    }

    /**
     * Returns the text from its first digit on, e.g. "NL 0.02/0.04" gives "0.02/0.04". Null, empty
     * or digit-free input gives an empty string; its split in initSession then has no second part
     * and is logged as a blinds error.
     */
    private static String extractFromFirstDigit(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }

        for (int i = 0; i < input.length(); i++) {
            if (Character.isDigit(input.charAt(i))) {
                return input.substring(i);
            }
        }

        return ""; // No digit found in the string
    }

    /**
     * Re-reads a session file on its own to apply end-of-tournament results, using only its first
     * general element; an unreadable file is only logged. lastHand is where a final bounty win is
     * recorded.
     */
    public void loadEndOfTournament(String _path, PokerHand lastHand) {
        try {
            InputStream configStream;
            configStream = new FileInputStream(_path);
            Document config = XMLHelper.getDocumentFromInputStream(configStream);
            configStream.close();

            Element element = config.getDocumentElement();
            NodeList listNodes = element.getChildNodes();
            for (int i = 0; i < listNodes.getLength(); i++) {
                Node node = listNodes.item(i);
                if (node.getNodeName().equals("general")) {
                    loadAfterHandsSessionMTT(node, lastHand);
                    return;
                }
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    /**
     * Applies tournament results from the general element: place records a FINISH event on the
     * game's last hand and sets the hero finish, win sets the raw gain, and rebuys sets the rebuy
     * count; "N/A" and "S/O" values are skipped. It then adjusts the player count from name
     * patterns. Called by parseXML after all hands and by loadEndOfTournament.
     */
    private void loadAfterHandsSessionMTT(Node node, PokerHand lastHand) {
        NodeList generalNodes = node.getChildNodes();
        try {
            for (int j = 0; j < generalNodes.getLength(); j++) {
                Node nodeGeneral = generalNodes.item(j);
                if (nodeGeneral.getNodeName().equals("place")) {
                    String placeStr = XPathAPI.selectSingleNode(nodeGeneral, "text()").getNodeValue();
                    if (!placeStr.equals("N/A") && !placeStr.equals("S/O")) {
                        try {
                            int place = Integer.parseInt(placeStr);
                            super.addPokerAction(game.getHero(), game.getLastHand(), StatisticVariables.HandEventType.FINISH, place);
                            game.getPlayer(game.getPseudoHero()).setFinish(place);

                            // HANDLE BOUNTY ON WIN
                            if (lastHand != null) {
                                // A first place whose hero already collected knockouts (own bounty
                                // above 0) also gets the game's bounty added, and the total is
                                // recorded as WIN_BOUNTY on the given last hand. A winner without
                                // earlier knockouts gets no such event.
                                if (place == 1) {
                                    PokerPlayer gameHero = game.getPlayer(game.getPseudoHero());
                                    if (gameHero.getOwnBounty() > 0) {
                                        gameHero.setOwnBounty(gameHero.getOwnBounty() + game.getBounty());
                                        System.err.println("adding final bounty of " + gameHero.getOwnBounty());
                                        super.addPokerAction(lastHand.getHero(), lastHand, StatisticVariables.HandEventType.WIN_BOUNTY, gameHero.getPseudo(), gameHero.getOwnBounty());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            SelnolinUtils.error(e.getMessage(), e);
                        }
                    }
                } else if (nodeGeneral.getNodeName().equals("win")) {
                    String winStr = XPathAPI.selectSingleNode(nodeGeneral, "text()").getNodeValue();
                    if (!winStr.equals("N/A") && !winStr.equals("S/O")) {
                        // A "Token" win is skipped and leaves the raw gain unchanged.
                        if (winStr.equals("Token")) {
                            continue;
                        }
                        try {
                            float win = formatAmount(winStr.replace("€", "").replace("\u00e2\u201a\u00ac", "").replace("$", "").replace("£", ""));
                            game.getPlayer(game.getPseudoHero()).setRawGain(win);
                            game.getHero().setRawGain(win);
                        } catch (Exception e) {
                            SelnolinUtils.error(e.getMessage(), e);
                        }
                    }
                } else if (nodeGeneral.getNodeName().equals("rebuys")) {
                    String rebuysStr = XPathAPI.selectSingleNode(nodeGeneral, "text()").getNodeValue();
                    try {
                        int rebuys = Integer.valueOf(rebuysStr);
                        game.getPlayer(game.getPseudoHero()).setNbRebuys(rebuys);
                        game.getHero().setNbRebuys(rebuys);
                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
            loggerError("", 22);
        }
        String name = game.getName();

        // When the count is still unknown, the player count comes from the digits after the
        // marker: "Final Shootout *6" gives 6, the offset 11 being the marker's length (10 for "
        // ou rien *"). A non-numeric tail is logged and leaves the count at 0.
        if (name.contains(" Shootout *") && game.getNbPlayers() == 0) {
            try {
                game.setNbPlayers(Integer.parseInt(name.substring(name.indexOf(" Shootout *") + 11)));
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
        } else if (name.contains(" ou rien *") && game.getNbPlayers() == 0) {
            try {
                game.setNbPlayers(Integer.parseInt(name.substring(name.indexOf(" ou rien *") + 10)));
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
        }

        // Step names take the number of players seen in hands when it is at most ten, even if a
        // count was already set.
        if (name.startsWith("Step ") && game.getPlayers().size() <= 10) {
            game.setNbPlayers(game.getPlayers().size());
        }

        // Sit-and-go games still without a count use the number of players seen.
        if (game.isSitandgo() && game.getNbPlayers() == 0) {
            game.setNbPlayers(game.getPlayers().size());
        }

        // These last two rules override everything above: such names always end with no player
        // count, and flash twister names with three players and three seats.
        if (name.toLowerCase().contains("a la carte")) {
            game.setNbPlayers(0);
        }

        if (name.toLowerCase().startsWith("flash twister")) {
            game.setNbPlayers(3);
            game.setNbSeats(3);
        }
    }

    /**
     * Builds one PokerHand from a game element. The general child gives start date, button, and
     * players with stacks, rebuys, add-ons and old-format collects. Each round child is read by
     * its number: 0 for blinds and antes, 1 for preflop actions and pocket cards, 2 to 4 for board
     * cards and actions. Afterwards, missing blinds are borrowed from the previous hand,
     * new-format collects and knockouts are read, the rake is derived, and the superclass
     * endOfHand decides whether the hand is kept.
     */
    private PokerHand loadHand(Node node, boolean keepBuffersForHud) {
        // Sum of every player's win attribute, compared with the pot to derive the rake;
        // recomputed from scratch for new-format hands.
        float totalWin = 0;
        PokerHand hand = new PokerHand(this.game);
        hand.setGameVariant(game.getGameVariant());
        // Action numbers run across the whole hand rather than restarting per round, so this
        // counter carries over: if round 0 holds actions 1 and 2, the preflop loop starts at
        // action[@no=3]. Each round's loop stops at the first number it cannot find.
        int numberOfAction = 1;
        Node generalNode = null;
        try {
            // A missing or non-numeric gamecode throws into the catch at the end, and the empty
            // hand still goes through the steps after it.
            String gameCodeStr = node.getAttributes().getNamedItem("gamecode").getNodeValue();
            hand.setHandNum(Long.parseLong(gameCodeStr));

            NodeList listNodesHand = node.getChildNodes();
            for (int k = 0; k < listNodesHand.getLength(); k++) {
                Node nodeHand = listNodesHand.item(k);
                if (nodeHand.getNodeName().equals("general")) {
                    // Kept for the new-format pass after the rounds; it stays null if the game has
                    // no general child.
                    generalNode = nodeHand;
                    NodeList generalNodes = nodeHand.getChildNodes();
                    for (int j = 0; j < generalNodes.getLength(); j++) {
                        Node nodeGeneral = generalNodes.item(j);
                        if (nodeGeneral.getNodeName().equals("startdate")) {
                            String dateStr = XPathAPI.selectSingleNode(nodeGeneral, "text()").getNodeValue();
                            hand.setStartDate(new Timestamp(super.loadDateInMillis(dateStr, RoomVariables.RoomType.IGAMING, false)));
                        } else if (nodeGeneral.getNodeName().equals("players")) {
                            NodeList playerNodes = nodeGeneral.getChildNodes();
                            for (int p = 0; p < playerNodes.getLength(); p++) {

                                Node playerNode = playerNodes.item(p);

                                if (playerNode.getNodeName().equals("player")) {
                                    NamedNodeMap attributsPlayer = playerNode.getAttributes();
                                    // The dealer attribute is read for every player element,
                                    // including empty-name ones, which are otherwise skipped as
                                    // empty seats.
                                    int seat = Integer.parseInt(attributsPlayer.getNamedItem("seat").getNodeValue());
                                    String pseudo = attributsPlayer.getNamedItem("name").getNodeValue();
                                    String dealer = attributsPlayer.getNamedItem("dealer").getNodeValue();
                                    if (dealer.equals("1")) {
                                        hand.setButtonSeat(seat);
                                    }

                                    if (!pseudo.isEmpty()) {
                                        String chipsStr = attributsPlayer.getNamedItem("chips").getNodeValue();
                                        float win = 0f;
                                        // A win attribute that fails to parse counts as 0;
                                        // formatAmount itself already returns 0 for bad text.
                                        if (attributsPlayer.getNamedItem("win") != null) {
                                            try {
                                                String winStr = attributsPlayer.getNamedItem("win").getNodeValue();
                                                win = formatAmount(winStr);
                                            } catch (Exception e1) {
                                                SelnolinUtils.error("IGamingImport win error for " + pseudo);
                                                e1.printStackTrace();
                                            }
                                        }
                                        Float chips = formatAmount(chipsStr);

                                        totalWin += win;
                                        // Stacks go through the cash or tournament variant of the
                                        // superclass setter, chosen by the session type fixed in
                                        // initSession.
                                        if (game.getSessionType() == 2) {
                                            super.setInitialChipsCG(seat, pseudo, chips, hand);
                                        } else {
                                            super.setInitialChipsMTT(seat, pseudo, chips, hand, false);
                                        }

                                        // REBUYS
                                        Node rebuyNode = attributsPlayer.getNamedItem("rebuy");
                                        String rebuy = "";
                                        if (rebuyNode != null) {
                                            rebuy = rebuyNode.getNodeValue();
                                            // Only the hero's rebuys are counted on the hand, 2
                                            // for "2" and otherwise 1, and they set the game's
                                            // rebuy cost to the buy-in; every player found with a
                                            // non-zero value gets a REBUY event at the game's
                                            // initial chips.
                                            if (!rebuy.equals("0")) {
                                                PokerPlayer player = hand.getPlayer(pseudo);
                                                if (hand.getGame().getPseudoHero().equals(pseudo)) {
                                                    if (rebuy.equals("2")) {
                                                        hand.addRebuysForPseudo(player.getPseudo(), 2);
                                                    } else {
                                                        hand.addRebuysForPseudo(player.getPseudo(), 1);
                                                    }
                                                    game.setRebuy(game.getBuyInWithRake());
                                                }
                                                if (player != null) {
                                                    super.addPokerAction(player, hand, StatisticVariables.HandEventType.REBUY, game.getInitialChips());
                                                }
                                            }
                                        }

                                        // Add on
                                        try {
                                            Node addonNode = attributsPlayer.getNamedItem("addon");
                                            String addon = "";
                                            if (addonNode != null) {
                                                addon = addonNode.getNodeValue();
                                                if (!addon.equals("0")) {
                                                    int nbAddons = Integer.parseInt(addon);
                                                    if (nbAddons > 0) {
                                                        // Zeros are removed before counting, so "1" and "10"
                                                        // both count as one add-on and "20" as two.
                                                        nbAddons = Integer.parseInt(addon.replaceAll("0", ""));
                                                    }
                                                    PokerPlayer player = hand.getPlayer(pseudo);
                                                    if (hand.getGame().getPseudoHero().equals(pseudo)) {
                                                        hand.addRebuysForPseudo(player.getPseudo(), nbAddons);
                                                    }
                                                    if (player != null) {
                                                        super.addPokerAction(player, hand, StatisticVariables.HandEventType.REBUY, game.getInitialChips());
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            SelnolinUtils.error("Error managing addon", e);
                                            e.printStackTrace();
                                        }

                                        // Old-format hands record collects here from the general
                                        // element; new-format hands skip this and record them in
                                        // the pass after the rounds, so each win is counted once.
                                        if (win > 0 && !isNewIpokerFormat(hand)) {
                                            hand.addSeatCollect(seat, win);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (nodeHand.getNodeName().equals("round")) {
                    // Set again on every round so the hero is known before pocket cards are
                    // matched; null if the hero did not sit in this hand.
                    hand.setHero(hand.getPlayer(game.getPseudoHero()));
                    NamedNodeMap attributsRound = nodeHand.getAttributes();
                    int nbRound = Integer.parseInt(attributsRound.getNamedItem("no").getNodeValue());
                    if (nbRound == 0) { // preflop - pas forcément preflop en cas de regroupage
                        // Blind round: type 1 is the small blind, type 2 the big blind, type 15
                        // the ante; other types are read but not recorded. An unknown player name
                        // is logged with code 15 and skipped.
                        Node actionNode = XPathAPI.selectSingleNode(nodeHand, "action[@no=" + numberOfAction + "]");
                        while (actionNode != null) {
                            NamedNodeMap attributsBlindAction = actionNode.getAttributes();
                            String pseudo = attributsBlindAction.getNamedItem("player").getNodeValue();
                            Float amount = formatAmount(attributsBlindAction.getNamedItem("sum").getNodeValue());
                            String typeStr = attributsBlindAction.getNamedItem("type").getNodeValue();
                            PokerPlayer player = hand.getPlayer(pseudo);
                            if (player == null) {
                                loggerError("Player name empty", 15);
                            } else {
                                if (typeStr.equals("1")) {
                                    player.setSmallBlind(true);
                                    super.addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_SB, amount);

                                    if (amount > smallBlind) {
                                        smallBlind = amount;
                                    }
                                    hand.setSmallBlind(smallBlind);

                                } else if (typeStr.equals("2")) {
                                    player.setBigBlind(true);
                                    // Règle iGaming, en cashgame, et si le joueur veut cacher sa big blind, il peut avoir une exception
                                    if (game.getSessionType() == 2 && game.getBbCashGame() > 0 && amount > game.getBbCashGame()) {
                                        // With a table big blind of 0.04 and a posting of 0.06,
                                        // the result is a dead big blind of 0.02 and a big blind
                                        // of 0.04, so the running maximum is not raised by the
                                        // extra.
                                        float missBB = amount - game.getBbCashGame();
                                        super.addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_DEAD_BB, missBB);
                                        amount = game.getBbCashGame();
                                    }
                                    if (amount > bigBlind) {
                                        bigBlind = amount;
                                    }
                                    hand.setBigBlind(bigBlind);
                                    super.addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_BB, amount);
                                } else if (typeStr.equals("15")) {
                                    if (amount > ante) {
                                        ante = amount;
                                    }
                                    if (hand.getAnte() < ante) {
                                        hand.setAnte(ante);
                                    }
                                    super.addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_ANTE, amount);
                                }
                            }
                            numberOfAction++;
                            actionNode = XPathAPI.selectSingleNode(nodeHand, "action[@no=" + numberOfAction + "]");
                        }
                    } else if (nbRound == 1) { // pre-flop
                        // Preflop actions go through the type-code mapping in addPokerAction;
                        // pocket cards are read after the actions, from every cards element of
                        // this round.
                        Node actionNode = XPathAPI.selectSingleNode(nodeHand, "action[@no=" + numberOfAction + "]");

                        while (actionNode != null) {
                            NamedNodeMap attributsBlindAction = actionNode.getAttributes();
                            String pseudo = attributsBlindAction.getNamedItem("player").getNodeValue();
                            Float amount = formatAmount(attributsBlindAction.getNamedItem("sum").getNodeValue());
                            String typeStr = attributsBlindAction.getNamedItem("type").getNodeValue();

                            this.addPokerAction(typeStr, hand, pseudo, amount);

                            numberOfAction++;
                            actionNode = XPathAPI.selectSingleNode(nodeHand, "action[@no=" + numberOfAction + "]");
                        }

                        NodeList cardsNodes = XPathAPI.selectNodeList(nodeHand, "cards");
                        for (int b = 0; b < cardsNodes.getLength(); b++) {
                            Node cardsNode = cardsNodes.item(b);
                            NamedNodeMap attributsCards = cardsNode.getAttributes();
                            String pseudo = attributsCards.getNamedItem("player").getNodeValue();
                            String cardsStr = XPathAPI.selectSingleNode(cardsNode, "text()").getNodeValue();
                            String typeStr = attributsCards.getNamedItem("type").getNodeValue();
                            PokerPlayer player = hand.getPlayer(pseudo);
                            // Hidden two- or four-card holdings are skipped; a shown two-card
                            // holding in an Omaha game makes setPlayerCards switch the game to
                            // no-limit Hold'em.
                            if (typeStr.equals("Pocket") && !(cardsStr.equals("X X") || cardsStr.equals("X X X X"))) {
                                // Ne prend pas en cas d'un showdown à chaque main
                                this.setPlayerCards(player, getCardsCustom(cardsStr));
                                if (hand.getHero() != null && pseudo.equals(hand.getHero().getPseudo())) {
                                    this.setPlayerCards(hand.getHero(), getCardsCustom(cardsStr));
                                }
                            }
                        }
                    } else if (nbRound == 2) { // flop 
                        // Flop, turn and river each add their step before reading cards and
                        // actions. Each takes only the first cards element, and adds it to the
                        // board only when its type names that street.
                        PokerStep step = new PokerStep(PokerVariables.Step.FLOP, hand);
                        hand.addStep(step);
                        Node flop = XPathAPI.selectSingleNode(nodeHand, "cards");
                        if (flop != null) {
                            NamedNodeMap attributsFlop = flop.getAttributes();
                            String cardsStr = XPathAPI.selectSingleNode(flop, "text()").getNodeValue();
                            String typeStr = attributsFlop.getNamedItem("type").getNodeValue();
                            if (typeStr.equals("Flop")) {
                                hand.getCards().addAll(getCardsCustom(cardsStr));
                            }
                        }
                        Node actionNode = XPathAPI.selectSingleNode(nodeHand, "action[@no=" + numberOfAction + "]");
                        while (actionNode != null) {
                            NamedNodeMap attributsBlindAction = actionNode.getAttributes();
                            String pseudo = attributsBlindAction.getNamedItem("player").getNodeValue();
                            Float amount = formatAmount(attributsBlindAction.getNamedItem("sum").getNodeValue());
                            String typeStr = attributsBlindAction.getNamedItem("type").getNodeValue();
                            this.addPokerAction(typeStr, hand, pseudo, amount);
                            numberOfAction++;
                            actionNode = XPathAPI.selectSingleNode(nodeHand, "action[@no=" + numberOfAction + "]");
                        }
                    } else if (nbRound == 3) { // turn
                        PokerStep step = new PokerStep(PokerVariables.Step.TURN, hand);
                        hand.addStep(step);
                        Node turn = XPathAPI.selectSingleNode(nodeHand, "cards");
                        if (turn != null) {
                            NamedNodeMap attributsFlop = turn.getAttributes();
                            String cardsStr = XPathAPI.selectSingleNode(turn, "text()").getNodeValue();
                            String typeStr = attributsFlop.getNamedItem("type").getNodeValue();
                            if (typeStr.equals("Turn")) {
                                hand.getCards().addAll(getCardsCustom(cardsStr));
                            }
                        }

                        Node actionNode = XPathAPI.selectSingleNode(nodeHand, "action[@no=" + numberOfAction + "]");
                        while (actionNode != null) {
                            NamedNodeMap attributsBlindAction = actionNode.getAttributes();
                            String pseudo = attributsBlindAction.getNamedItem("player").getNodeValue();
                            Float amount = formatAmount(attributsBlindAction.getNamedItem("sum").getNodeValue());
                            String typeStr = attributsBlindAction.getNamedItem("type").getNodeValue();
                            this.addPokerAction(typeStr, hand, pseudo, amount);
                            numberOfAction++;
                            actionNode = XPathAPI.selectSingleNode(nodeHand, "action[@no=" + numberOfAction + "]");
                        }
                    } else if (nbRound == 4) { // river
                        PokerStep step = new PokerStep(PokerVariables.Step.RIVER, hand);
                        hand.addStep(step);
                        Node river = XPathAPI.selectSingleNode(nodeHand, "cards");
                        if (river != null) {
                            NamedNodeMap attributsFlop = river.getAttributes();
                            String cardsStr = XPathAPI.selectSingleNode(river, "text()").getNodeValue();
                            String typeStr = attributsFlop.getNamedItem("type").getNodeValue();
                            if (typeStr.equals("River")) {
                                hand.getCards().addAll(getCardsCustom(cardsStr));
                            }
                        }

                        Node actionNode = XPathAPI.selectSingleNode(nodeHand, "action[@no=" + numberOfAction + "]");
                        while (actionNode != null) {
                            NamedNodeMap attributsBlindAction = actionNode.getAttributes();
                            String pseudo = attributsBlindAction.getNamedItem("player").getNodeValue();
                            Float amount = formatAmount(attributsBlindAction.getNamedItem("sum").getNodeValue());
                            String typeStr = attributsBlindAction.getNamedItem("type").getNodeValue();
                            this.addPokerAction(typeStr, hand, pseudo, amount);
                            numberOfAction++;
                            actionNode = XPathAPI.selectSingleNode(nodeHand, "action[@no=" + numberOfAction + "]");
                        }
                    }
                    // A hand where the hero has no pocket cards after the preflop round is dropped
                    // at once, before later rounds are read.
                    if (nbRound == 1 && (hand.getHero() == null || hand.getHero().getCards().size() == 0)) {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            // A parse error is logged with code 50 but does not discard the hand: whatever was
            // read goes through the steps below.
            e.printStackTrace();

            SelnolinUtils.error(e.getMessage(), e);
            loggerError("", 50);
        }

        // A hand whose blind round recorded no big or small blind takes that value from the game's
        // previous hand.
        if (hand.getBigBlindOfHand() == 0 && game.getLastHand() != null) {
            SelnolinUtils.warn("bigblind not set, using from previous hand");
            hand.setBigBlind(game.getLastHand().getBigBlindOfHand());
        }

        if (hand.getSmallBlind() == 0 && game.getLastHand() != null) {
            SelnolinUtils.warn("smallblind not set, using from previous hand");
            hand.setSmallBlind(game.getLastHand().getSmallBlind());
        }

        // New format: collects and knockouts are read from the player elements again, now that the
        // rounds are known. If no general child was seen, generalNode is null here, and the
        // exception goes up to getHand, which returns null.
        if (this.isNewIpokerFormat(hand)) {
            totalWin = 0;
            NodeList generalNodes = generalNode.getChildNodes();
            for (int j = 0; j < generalNodes.getLength(); j++) {
                Node nodeGeneral = generalNodes.item(j);
                if (nodeGeneral.getNodeName().equals("players")) {
                    NodeList playerNodes = nodeGeneral.getChildNodes();
                    for (int p = 0; p < playerNodes.getLength(); p++) {

                        Node playerNode = playerNodes.item(p);

                        if (playerNode.getNodeName().equals("player")) {
                            NamedNodeMap attributsPlayer = playerNode.getAttributes();
                            int seat = Integer.parseInt(attributsPlayer.getNamedItem("seat").getNodeValue());
                            String pseudo = attributsPlayer.getNamedItem("name").getNodeValue();

                            if (!pseudo.isEmpty()) {
                                // HANDLE WIN AMOUNT
                                String winStr = "";
                                if (attributsPlayer.getNamedItem("win") != null) {
                                    winStr = attributsPlayer.getNamedItem("win").getNodeValue();
                                }
                                // A missing win attribute counts as 0; only positive wins become
                                // collects for the seat.
                                Float win = winStr.isEmpty() ? 0f : formatAmount(winStr);
                                totalWin += win;
                                if (win > 0) {
                                    hand.addSeatCollect(seat, win);
                                }

                                // HANDLE BOUNTY ON : OWN, TO-BALANCE
                                try {
                                    // Each knockout child becomes a WIN_BOUNTY event worth its
                                    // tobalance amount against the kicked player; a missing kicked
                                    // attribute leaves the opponent empty. For the hero, the
                                    // amount is added to the game's KO total and tobounty is added
                                    // to the hero's own bounty, which loadAfterHandsSessionMTT
                                    // pays out on a first place.
                                    NodeList bountyNodes = XPathAPI.selectNodeList(playerNode, "knockout");
                                    for (int k = 0; k < bountyNodes.getLength(); k++) {
                                        Node bountyNode = bountyNodes.item(k);
                                        float bounty = formatAmount(bountyNode.getAttributes().getNamedItem("tobalance").getNodeValue());
                                        PokerPlayer player = hand.getPlayer(pseudo);

                                        String against = "";
                                        try {
                                            against = bountyNode.getAttributes().getNamedItem("kicked").getNodeValue();
                                        } catch (Exception exc) {
                                            SelnolinUtils.warn("Error while getting bounty opponent", exc);
                                        }
                                        super.addPokerAction(player, hand, StatisticVariables.HandEventType.WIN_BOUNTY, against, bounty);

                                        if (player.getPseudo().equals(game.getPseudoHero())) {
                                            game.addAmountKO(bounty);
                                            float tobounty = formatAmount(bountyNode.getAttributes().getNamedItem("tobounty").getNodeValue());
                                            PokerPlayer gameHero = game.getPlayer(game.getPseudoHero());
                                            gameHero.setOwnBounty(gameHero.getOwnBounty() + tobounty);
                                            System.err.println("bounty won:" + tobounty);
                                            System.err.println("finish:" + gameHero.getFinish());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        // Si faible pourcentage gagné non redistribué, considéré comme du rake
        try {
            // Only hands in the older format, from files without client_version and before the
            // cutoff, get the uncalled-bet correction.
            if (!isNewIpokerFormat(hand) && fromSupport && !fromSupportAfterDate) { // ANCIEN FORMAT
                System.err.println("checkUncalledBet");
                this.checkUncalledBetFromSupport(hand);
            }
            // The rake is what the pot, minus any uncalled bet, keeps beyond the total won,
            // counted only when winners got under 99 %. With a pot of 10, no uncalled bet and wins
            // of 9.5, that is 95 %, so the rake is 10 - 9.5 + 0.001 = 0.501; wins of 9.95 give
            // 99.5 % and rake 0. An empty pot gives NaN or infinity, neither below 99, so rake 0.
            float potWithoutUncalledBet = hand.getPotSize() - hand.getFinallyUnCalledBet();
            if (totalWin / potWithoutUncalledBet * 100 < 99) {
                hand.setRake(potWithoutUncalledBet - totalWin + 0.001F);
            } else {
                hand.setRake(0F);
            }
            // The superclass endOfHand can reject the hand, which then returns null and is never
            // added to the game.
            if (!super.endOfHand(hand, keepBuffersForHud)) {
                return null;
            }
            // Every player holding cards at showdown gets a SHOW event, after endOfHand has
            // settled the hand.
            for (PokerPlayer player : hand.getPlayers()) {
                if (player != null && player.getCards().size() > 0) {
                    if (player.isAtShowDown()) {
                        super.addPokerAction(player, hand, StatisticVariables.HandEventType.SHOW, 0);
                    }
                }
            }
        } catch (Exception e) {
            // An error here is logged with code 50, and the hand is still returned.
            loggerError("", 50);
        }

        return hand;
    }

    /**
     * For a positive uncalled bet, the amount is normalised with get2Float and subtracted from the
     * collect of the seat that made it, so that seat's win no longer includes its own returned
     * bet. Nothing changes when no player sits at that seat.
     */
    public void checkUncalledBetFromSupport(PokerHand hand) {
        if (hand.getFinallyUnCalledBet() > 0) {
            PokerPlayer p = hand.getPlayer(hand.getSeatUncalledBet());
            if (p == null) {
                return;
            }
            hand.setFinallyUnCalledBet(SelnolinUtils.get2Float(hand.getFinallyUnCalledBet()), "igaming");
            hand.addSeatCollect(hand.getSeatUncalledBet(), -hand.getFinallyUnCalledBet());
        }
    }

    /**
     * Maps numeric action codes to superclass events: 0 fold, 5 bet, 23 raise, 3 call, 4 check,
     * and 7 decided against the current bet. Other codes are ignored, and an unknown player is
     * logged with code 15.
     */
    private void addPokerAction(String typeStr, PokerHand hand, String pseudo, float amount) {
        PokerPlayer player = hand.getPlayer(pseudo);
        if (player == null) {
            loggerError("Player name empty", 15);
        } else {
            if (typeStr.equals("0")) { // Fold
                super.addPokerAction(player, hand, StatisticVariables.HandEventType.FOLD, 0);
                if (isNewIpokerFormat(hand)) {
                    // Check if walk (SB is not walked while Ante ?)
                    float ante = hand.getAnte();
                    // In new-format hands, antes are counted as the hand ante times the number of
                    // players who have put chips in, e.g. ante 0.25 with six contributors gives
                    // 1.5. A small blind folding preflop into a pot of exactly small blind plus
                    // big blind plus those antes marks the hand as a walk.
                    if (ante > 0) {
                        ante = 0;
                        for (PokerPlayer p : hand.getPlayers()) {
                            if (p.getTotalBet() > 0) {
                                ante += hand.getAnte();
                            }
                        }
                    }
                    if (player.isSmallBlind()) {
                        if (hand.getLastStep().getStep() == PokerVariables.Step.PREFLOP && hand.getPotSize() == hand.getSmallBlind() + hand.getBigBlindOfHand() + ante) {
                            hand.setWalk(true);
                            amount = hand.getBigBlindOfHand() - hand.getSmallBlind();
                            for (PokerPlayer p : hand.getPlayers()) {
                                if (p.isBigBlind()) {
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (typeStr.equals("5")) { // Bet
                super.addPokerAction(player, hand, StatisticVariables.HandEventType.BET, amount);
            } else if (typeStr.equals("23")) { // Raise
                super.addPokerAction(player, hand, StatisticVariables.HandEventType.RAISE, amount);
            } else if (typeStr.equals("3")) { // Call
                super.addPokerAction(player, hand, StatisticVariables.HandEventType.CALL, amount);
            } else if (typeStr.equals("7")) {
                // Code 7 carries only the chips added now. If they lift the player's total above
                // the last bet, the action is a raise to that total; otherwise it is a call. With
                // 20 already in and a last bet of 50, adding 60 gives a raise to 80, while adding
                // 30 reaches only 50 and is a call of 30.
                float everBet = hand.getAmountEverBet(player.getSeat());
                if (everBet + amount > hand.getLastBet()) {
                    amount = amount + everBet;
                    super.addPokerAction(player, hand, StatisticVariables.HandEventType.RAISE, amount);
                } else {
                    super.addPokerAction(player, hand, StatisticVariables.HandEventType.CALL, amount);
                }
            } else if (typeStr.equals("4")) { // Check
                super.addPokerAction(player, hand, StatisticVariables.HandEventType.CHECK, 0);
            }
        }
    }

    /**
     * Get a hand from its XML log
     *
     * @param log the XML of the hand
     * @param keepBuffersForHud true when loading for the HUD
     * @return the PokerHand
     */
    public PokerHand getHand(String log, boolean keepBuffersForHud) {
        // Parses one hand's XML text and loads its first game element; any failure logs the whole
        // text with code 30 and returns null.
        try {
            Document docHand = XMLHelper.getDocumentFromString(log);
            Node handNode = XPathAPI.selectSingleNode(docHand, "//game");
            PokerHand hand = this.loadHand(handNode, keepBuffersForHud);
            return hand;
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
            loggerError(log, 30);
        }
        return null;
    }

    /**
     * Parse the XML File
     *
     * @param _path path of file
     * @param keepBuffersForHud true when loading for the HUD
     */
    private void parseXML(String _path, boolean keepBuffersForHud) throws Exception {
        // Reads one session file. The session type starts as cash, and only tournament elements in
        // the general section change it. initSession reads the general element first, with early
        // exits for unsupported variants or a failed limit check. Hands are then pulled from a
        // line reader over the same content, and cash games are split at long gaps. Errors after
        // the first-lines check are logged with code 50, and the cash name is still built.
        boolean buildName = false;
        InputStream configStream = null;
        Reader reader = null;
        BufferedReader buffer = null;
        try {
            File file = new File(_path);
            String firstLines = GameService.getFirstLines(file, "UTF-8");
            int numberOfCashGame = 0;
            String tableIDSTR = "";
            this.game.setSessionType(2);

            Timestamp dateLastHand = null;
            Timestamp dateNewHand;
            try {
                Document config = null;
                // Files that do not begin with an XML declaration are sequences of root blocks.
                // The session code is the file name up to its first space, the first block
                // supplies the general element, and every block supplies its game element. Each is
                // serialised without its own declaration and put on a new line, so the line reader
                // below can find the game tags.
                if (!firstLines.startsWith("<?xml version=")) {

                    List<String> blocks = extractBlocks(_path);
                    StringBuffer gameBuffer = new StringBuffer();
                    gameBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                    gameBuffer.append("<session sessioncode=\"" + file.getName().split(" ")[0] + "\">");
                    for (int k = 0; k < blocks.size(); k++) {

                        Document hand = XMLHelper.getDocumentFromString(blocks.get(k));
                        if (k == 0) { // INITIAL

                            Node generalNode = hand.getElementsByTagName("general").item(0);
                            String generalStr = XMLHelper.getDocumentString(generalNode).replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
                            gameBuffer.append(System.lineSeparator());
                            gameBuffer.append(generalStr);
                        }
                        Node gameNode = hand.getElementsByTagName("game").item(0);
                        String gameStr = XMLHelper.getDocumentString(gameNode).replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
                        gameBuffer.append(System.lineSeparator());
                        gameBuffer.append(gameStr);
                    }
                    gameBuffer.append("</session>");
                    String content = gameBuffer.toString();
                    config = XMLHelper.getDocumentFromString(content);
                    reader = new StringReader(content);
                    buffer = new BufferedReader(reader);
                    // The first line is skipped on both paths; the general element is read from
                    // the parsed document, while the hand loop below works only on the line
                    // reader.
                    buffer.readLine();
                } else {
                    configStream = new FileInputStream(_path);
                    config = XMLHelper.getDocumentFromInputStream(configStream);
                    configStream.close();
                    reader = new InputStreamReader(new FileInputStream(_path), "UTF-8");
                    buffer = new BufferedReader(reader);
                    buffer.readLine();
                }

                Element element = config.getDocumentElement();
                tableIDSTR = element.getAttribute("sessioncode");
                // A non-numeric sessioncode throws here and ends the parse through the catch
                // below; for cash games, initSession later multiplies this id by 10.
                game.setTid(Long.parseLong(tableIDSTR));
                NodeList listNodes = element.getChildNodes();

                // Only the first general element is used.
                for (int i = 0; i < listNodes.getLength(); i++) {
                    Node node = listNodes.item(i);
                    if (node.getNodeName().equals("general")) {
                        this.initSession(node, keepBuffersForHud);
                        if (game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
                            loggerError("Session of unsupported games", 1);
                            buffer.close();
                            reader.close();
                            return;
                        }
                        boolean isLicenceOk;
                        if (game.getSessionType() == 2) {
                            isLicenceOk = super.checkLimitCG(game, keepBuffersForHud);
                        } else {
                            isLicenceOk = super.checkLimitMTT(game, keepBuffersForHud);
                        }
                        // The superclass check uses the cash or the tournament limit. A failure
                        // logs the buy-in or the big blind with code 2 and stops before any hand
                        // is read.
                        if (!isLicenceOk) {
                            loggerError((game.getSessionType() == 1) ? "BUYIN :" + game.getBuyInWithRake() : "bb : " + game.getBbCashGame(), 2);
                            buffer.close();
                            reader.close();
                            return;
                        }
                        break;
                    }

                }

                String ligne = buffer.readLine();
                while (ligne != null) {
                    // When not loading for the HUD, a stopped game-service load clears the hands
                    // collected so far and returns at once, also skipping the cash naming step at
                    // the end.
                    if (!keepBuffersForHud && !SelnolinApplication.getGameService().isLoading()) { // for parsing the hands of a session
                        this.game.getHands().clear();
                        return;
                    }
                    String handXml = "<xml>";
                    // Hands are cut out as text: everything before "<game " is dropped, lines are
                    // joined until "</game>", and whatever follows "</game>" on that line is kept
                    // for the next search, so two games on one line are both found. Each cut is
                    // wrapped in an xml root for getHand.
                    while (ligne != null && !ligne.contains("<game ")) {
                        ligne = buffer.readLine();
                    }
                    if (ligne == null) {
                        break;
                    }
                    handXml += ligne.substring(ligne.indexOf("<game "));
                    while (ligne != null && !ligne.contains("</game>")) {
                        ligne = buffer.readLine();
                        handXml += ligne;
                    }
                    ligne = ligne.substring(ligne.indexOf("</game>") + 7);
                    handXml = handXml.substring(0, handXml.indexOf("</game>") + 7) + "</xml>";

                    // Cash games only: a start time more than 600000 ms (10 minutes) after the
                    // previous kept hand starts a new game. The name is built once before the
                    // first save, the finished game is saved unless loading for the HUD, and the
                    // new id is the session code followed by the counter, e.g. 12341 for code
                    // 1234. The hero is recreated with the same pseudo after resetSession, and the
                    // last date is cleared so the next hand is not compared.
                    if (dateLastHand != null && game.getSessionType() == 2) {
                        dateNewHand = new Timestamp(this.loadDateInMillis(handXml));
                        long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();
                        if (nbMillis > 600000) { // more than 10 minutes -> new game
                            numberOfCashGame++;
                            if (!buildName && game.getSessionType() == 2) {
                                super.buildNameCASH(game, game.getName(), RoomVariables.RoomType.IGAMING);
                                buildName = true;
                            }
                            if (!keepBuffersForHud) {
                                game.save(1, true); // Switch to another game
                            }
                            game.setTid(Long.parseLong(tableIDSTR + numberOfCashGame));
                            game.resetSession();
                            String pseudoHero = game.getPseudoHero();
                            PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomVariables.RoomType.IGAMING);
                            game.setHero(ownerPlayer);
                            game.setPseudoHero(pseudoHero);
                            dateLastHand = null;
                        }
                    }

                    PokerHand hand = getHand(handXml, keepBuffersForHud);
                    if (hand != null) {
                        // A hand without its own seat count inherits the game's, and the game's
                        // seat count grows to the largest player count seen in any hand.
                        if (hand.getNbSeats() == 0 && game.getNbSeats() != 0) {
                            hand.setNbSeats(game.getNbSeats());
                        }
                        // Non-sit-and-go tournaments use the game name as tidTemp, set again for
                        // each kept hand.
                        if (game.getSessionType() == 1 && (!game.isSitandgo())) {
                            game.setTidTemp(game.getName());
                        }
                        game.addHand(hand, false, true);
                        dateLastHand = hand.getStartDate();
                        if (game.getNbSeats() < hand.getNbPlayers()) {
                            game.setNbSeats(hand.getNbPlayers());
                        }
                    }
                }
                // Tournament results are read after the hands so the FINISH event and final bounty
                // land on the last hand added.
                if (game.getSessionType() == 1) {
                    for (int i = 0; i < listNodes.getLength(); i++) {
                        Node node = listNodes.item(i);
                        if (node.getNodeName().equals("general")) {
                            this.loadAfterHandsSessionMTT(node, game.getLastHand());
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                loggerError("Error on split file : " + _path, 50);
            }

            // A cash session with no split gets its name built here, once.
            if (!buildName && game.getSessionType() == 2) {
                super.buildNameCASH(game, game.getName(), RoomVariables.RoomType.IGAMING);
                buildName = true;
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            // These are the method's own reader and buffer, which hide the fields of the same
            // names; destroy only closes the fields used by loadHUDGame.
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(buffer);
            IOUtils.closeQuietly(configStream);
        }

    }

    /**
     * Collects each block from a line that trims to "<root>" through the next line that trims to
     * "</root>", keeping line breaks. Lines outside blocks are ignored, a second "<root>" restarts
     * the block, and an unclosed block at the end is dropped. FileReader uses the platform default
     * charset, while XML files elsewhere are read as UTF-8.
     */
    private static ArrayList<String> extractBlocks(String filePath) throws IOException {
        ArrayList<String> blocks = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            String line;
            StringBuilder currentBlock = null;
            while ((line = reader.readLine()) != null) {
                if (line.trim().equals("<root>")) {
                    currentBlock = new StringBuilder();
                    currentBlock.append(line).append("\n");
                } else if (line.trim().equals("</root>")) {
                    if (currentBlock != null) {
                        currentBlock.append(line).append("\n");
                        blocks.add(currentBlock.toString());
                        currentBlock = null;
                    }
                } else {
                    if (currentBlock != null) {
                        currentBlock.append(line).append("\n");
                    }
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return blocks;
    }

    /**
     * Start time of one cut-out hand, or 0 when there is no startdate or parsing fails; a 0 makes
     * the gap in parseXML negative, so it never triggers a split.
     */
    private long loadDateInMillis(String handXml) {
        try {
            Document docHand = XMLHelper.getDocumentFromString(handXml);
            Node handNode = XPathAPI.selectSingleNode(docHand, "//game");
            NodeList listNodesHand = handNode.getChildNodes();
            for (int k = 0; k < listNodesHand.getLength(); k++) {
                Node nodeHand = listNodesHand.item(k);
                if (nodeHand.getNodeName().equals("general")) {
                    NodeList generalNodes = nodeHand.getChildNodes();
                    for (int j = 0; j < generalNodes.getLength(); j++) {
                        Node nodeGeneral = generalNodes.item(j);
                        if (nodeGeneral.getNodeName().equals("startdate")) {
                            String dateStr = XPathAPI.selectSingleNode(nodeGeneral, "text()").getNodeValue();
                            return super.loadDateInMillis(dateStr, RoomVariables.RoomType.IGAMING, false);
                        }
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Get the list of PokerCard from a string. Each card is written suit
     * first, like CA or H10.
     *
     * @param strCards the cards separated by spaces
     * @return a List<PokerCard>
     */
    protected static List<PokerCard> getCardsCustom(String strCards) {
        // Each suit takes a block of 13 codes with the ace last: clubs 1 to 13, spades 14 to 26,
        // hearts 27 to 39, diamonds 40 to 52, with 2 up to king in order before the ace. For
        // example, "[H10 SA]" gives 35 and 26. Tokens are upper-cased first; an unrecognised
        // token, such as the X of a hidden card, becomes card 0.
        List<PokerCard> cards = new ArrayList<PokerCard>();
        // '[' is removed and ']' becomes a space so bracketed groups split apart. Several spaces
        // in a row produce empty tokens, which also become card 0.
        String[] splits = strCards.replace("[", "").replace("]", " ").trim().split(" ");
        for (String strSplit : splits) {
            String strCard = strSplit.toUpperCase();

            int card = 0;
            if (strCard.equals("CA")) { // Trefle
                card = 13;
            } else if (strCard.equals("C2")) {
                card = 1;
            } else if (strCard.equals("C3")) {
                card = 2;
            } else if (strCard.equals("C4")) {
                card = 3;
            } else if (strCard.equals("C5")) {
                card = 4;
            } else if (strCard.equals("C6")) {
                card = 5;
            } else if (strCard.equals("C7")) {
                card = 6;
            } else if (strCard.equals("C8")) {
                card = 7;
            } else if (strCard.equals("C9")) {
                card = 8;
            } else if (strCard.equals("C10")) {
                card = 9;
            } else if (strCard.equals("CJ")) {
                card = 10;
            } else if (strCard.equals("CQ")) {
                card = 11;
            } else if (strCard.equals("CK")) {
                card = 12;
            } else if (strCard.equals("SA")) { // Pique
                card = 26;
            } else if (strCard.equals("S2")) {
                card = 14;
            } else if (strCard.equals("S3")) {
                card = 15;
            } else if (strCard.equals("S4")) {
                card = 16;
            } else if (strCard.equals("S5")) {
                card = 17;
            } else if (strCard.equals("S6")) {
                card = 18;
            } else if (strCard.equals("S7")) {
                card = 19;
            } else if (strCard.equals("S8")) {
                card = 20;
            } else if (strCard.equals("S9")) {
                card = 21;
            } else if (strCard.equals("S10")) {
                card = 22;
            } else if (strCard.equals("SJ")) {
                card = 23;
            } else if (strCard.equals("SQ")) {
                card = 24;
            } else if (strCard.equals("SK")) {
                card = 25;
            } else if (strCard.equals("HA")) { // Cœur
                card = 39;
            } else if (strCard.equals("H2")) {
                card = 27;
            } else if (strCard.equals("H3")) {
                card = 28;
            } else if (strCard.equals("H4")) {
                card = 29;
            } else if (strCard.equals("H5")) {
                card = 30;
            } else if (strCard.equals("H6")) {
                card = 31;
            } else if (strCard.equals("H7")) {
                card = 32;
            } else if (strCard.equals("H8")) {
                card = 33;
            } else if (strCard.equals("H9")) {
                card = 34;
            } else if (strCard.equals("H10")) {
                card = 35;
            } else if (strCard.equals("HJ")) {
                card = 36;
            } else if (strCard.equals("HQ")) {
                card = 37;
            } else if (strCard.equals("HK")) {
                card = 38;
            } else if (strCard.equals("DA")) { // Carreau
                card = 52;
            } else if (strCard.equals("D2")) {
                card = 40;
            } else if (strCard.equals("D3")) {
                card = 41;
            } else if (strCard.equals("D4")) {
                card = 42;
            } else if (strCard.equals("D5")) {
                card = 43;
            } else if (strCard.equals("D6")) {
                card = 44;
            } else if (strCard.equals("D7")) {
                card = 45;
            } else if (strCard.equals("D8")) {
                card = 46;
            } else if (strCard.equals("D9")) {
                card = 47;
            } else if (strCard.equals("D10")) {
                card = 48;
            } else if (strCard.equals("DJ")) {
                card = 49;
            } else if (strCard.equals("DQ")) {
                card = 50;
            } else if (strCard.equals("DK")) {
                card = 51;
            }

            cards.add(new PokerCard(card));
        }
        return cards;
    }

    /**
     * Same numbering as getCardsCustom, for rank-first tokens with a lower-case suit: "Ah" gives
     * 39, "Td" 48, "2c" 1. An unknown rank character falls into the default branch, which uses the
     * codes for rank 2; an unknown suit gives 0; a token shorter than two characters throws.
     */
    protected static List<PokerCard> getCardsCustom2024(String strCards) {

        List<PokerCard> cards = new ArrayList<PokerCard>();
        String[] splits = strCards.replace("[", "").replace("]", " ").trim().split(" ");

        for (String cardStr : splits) {

            int card = 0;

            char first = cardStr.charAt(0);
            char second = cardStr.charAt(1);
            switch (first) {
                case '2' -> {
                    switch (second) {
                        case 's' ->
                            card = 14;
                        case 'h' ->
                            card = 27;
                        case 'c' ->
                            card = 1;
                        case 'd' ->
                            card = 40;
                    }
                }
                case '3' -> {
                    switch (second) {
                        case 's' ->
                            card = 15;
                        case 'h' ->
                            card = 28;
                        case 'c' ->
                            card = 2;
                        case 'd' ->
                            card = 41;
                    }
                }
                case '4' -> {
                    switch (second) {
                        case 's' ->
                            card = 16;
                        case 'h' ->
                            card = 29;
                        case 'c' ->
                            card = 3;
                        case 'd' ->
                            card = 42;
                    }
                }
                case '5' -> {
                    switch (second) {
                        case 's' ->
                            card = 17;
                        case 'h' ->
                            card = 30;
                        case 'c' ->
                            card = 4;
                        case 'd' ->
                            card = 43;
                    }
                }
                case '6' -> {
                    switch (second) {
                        case 's' ->
                            card = 18;
                        case 'h' ->
                            card = 31;
                        case 'c' ->
                            card = 5;
                        case 'd' ->
                            card = 44;
                    }
                }
                case '7' -> {
                    switch (second) {
                        case 's' ->
                            card = 19;
                        case 'h' ->
                            card = 32;
                        case 'c' ->
                            card = 6;
                        case 'd' ->
                            card = 45;
                    }
                }
                case '8' -> {
                    switch (second) {
                        case 's' ->
                            card = 20;
                        case 'h' ->
                            card = 33;
                        case 'c' ->
                            card = 7;
                        case 'd' ->
                            card = 46;
                    }
                }
                case '9' -> {
                    switch (second) {
                        case 's' ->
                            card = 21;
                        case 'h' ->
                            card = 34;
                        case 'c' ->
                            card = 8;
                        case 'd' ->
                            card = 47;
                    }
                }
                case 'T' -> {
                    switch (second) {
                        case 's' ->
                            card = 22;
                        case 'h' ->
                            card = 35;
                        case 'c' ->
                            card = 9;
                        case 'd' ->
                            card = 48;
                    }
                }
                case 'J' -> {
                    switch (second) {
                        case 's' ->
                            card = 23;
                        case 'h' ->
                            card = 36;
                        case 'c' ->
                            card = 10;
                        case 'd' ->
                            card = 49;
                    }
                }
                case 'Q' -> {
                    switch (second) {
                        case 's' ->
                            card = 24;
                        case 'h' ->
                            card = 37;
                        case 'c' ->
                            card = 11;
                        case 'd' ->
                            card = 50;
                    }
                }
                case 'K' -> {
                    switch (second) {
                        case 's' ->
                            card = 25;
                        case 'h' ->
                            card = 38;
                        case 'c' ->
                            card = 12;
                        case 'd' ->
                            card = 51;
                    }
                }
                case 'A' -> {
                    switch (second) {
                        case 's' ->
                            card = 26;
                        case 'h' ->
                            card = 39;
                        case 'c' ->
                            card = 13;
                        case 'd' ->
                            card = 52;
                    }
                }
                default -> {
                    switch (second) {

                        case 's' ->
                            card = 14;
                        case 'h' ->
                            card = 27;
                        case 'c' ->
                            card = 1;
                        case 'd' ->
                            card = 40;
                    }
                }
            }

            cards.add(new PokerCard(card));
        }
        return cards;
    }

    @Override
    public boolean manageAddedHand() {
        return true;
    }

    /**
     * Reader state for loadHUDGame, left open after it returns and closed by destroy or by the
     * next loadHUDGame call.
     */
    Reader reader = null;
    BufferedReader buffer = null;

    /**
     * Closes both HUD readers, ignoring every exception, including the NullPointerException when
     * loadHUDGame was never called.
     */
    @Override
    public void destroy() {
        try {
            reader.close();
        } catch (Exception e) {
        }
        try {
            buffer.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads hands from a file for the HUD, using the session data already on the game: no general
     * element is read. Each game element is cut out the same way as in parseXML, parsed with the
     * HUD flag and added to the game. Any exception is logged and stops the reading, keeping the
     * hands already added.
     */
    public void loadHUDGame(File file) throws Exception {
        try {

            // Closes the readers from the previous call before new ones are opened on the same
            // fields.
            if (reader != null) {
                try {
                    reader.close();
                    buffer.close();
                } catch (Exception e) {
                }
            }

            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            buffer = new BufferedReader(reader);

            String ligne = buffer.readLine();
            while (ligne != null) {
                String handXml = "<xml>";
                while (ligne != null && !ligne.contains("<game ")) {
                    ligne = buffer.readLine();
                }
                if (ligne == null) {
                    break;
                }
                handXml += ligne.substring(ligne.indexOf("<game "));

                while (ligne != null && !ligne.contains("</game>")) {
                    ligne = buffer.readLine();
                    handXml += ligne;
                }
                ligne = ligne.substring(ligne.indexOf("</game>") + 7);
                handXml = handXml.substring(0, handXml.indexOf("</game>") + 7) + "</xml>";

                Document docHand = XMLHelper.getDocumentFromString(handXml);
                Node handNode = XPathAPI.selectSingleNode(docHand, "//game");
                // Unlike getHand, a parse failure here is not caught per hand, so one unreadable
                // game ends the loop.
                PokerHand hand = loadHand(handNode, true);
                if (hand != null) {
                    game.addHand(hand, true, true);
                }
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    /**
     * Leaves the seat count to the GUI service; initSession calls it only on the HUD path when
     * nothing else decided the format.
     */
    private void askUserForWindows(PokerGame game) {
        SelnolinApplication.getGuiService().confirmNbSeats(game);
    }

    /**
     * Matches an amount with a currency symbol either before it (group 1, e.g. "€ 5") or after it
     * (group 2, e.g. "2,50€"), with an optional space and an optional decimal part using a point
     * or a comma.
     */
    private static final Pattern BUYIN_IN_NAME = Pattern.compile("(?:€|\\$|£)\\s?(\\d+(?:[.,]\\d+)?)|(\\d+(?:[.,]\\d+)?)\\s?(?:€|\\$|£)");

    static float getBuyInInName(String name) {
        // Null reads as an empty string and gives 0, and the escaped sequence is rewritten to €
        // first so it can match. Only the first match counts: "Twister 2,50€ 10€" gives 2.5.
        Matcher matcher = BUYIN_IN_NAME.matcher(name == null ? "" : name.replace("\u00e2\u201a\u00ac", "€"));
        if (matcher.find()) {
            String amount = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            return Float.parseFloat(amount.replace(",", "."));
        }
        return 0;
    }

    /**
     * A blank name is replaced with the localised label of the current session type, so the result
     * depends on whether a tournament element was read before. Names containing "Max 15" or "Max
     * 30" get 5 seats, which later format rules in initSession can overwrite.
     */
    private void setSessionName(String name) {
        if (name.trim().isEmpty()) {
            SelnolinUtils.info("EMPTY NAME:" + I18NManager.getMessage("tabs.mypoker.filters.game.session_type." + game.getSessionType()));
            game.setName(I18NManager.getMessage("tabs.mypoker.filters.game.session_type." + game.getSessionType()));
        } else {

            game.setName(name);
            if (name.contains("Max 15") || name.contains("Max 30")) {
                game.setNbSeats(5);
            }
        }
    }

    /**
     * A two-card holding in a game set to an Omaha variant switches the whole game to no-limit
     * Hold'em, undoing the gametype fallback in initSession, which maps unrecognised types to
     * pot-limit Omaha.
     */
    private void setPlayerCards(PokerPlayer player, List<PokerCard> cards) {
        player.setCards(cards);
        if (cards.size() == 2) {
            if (game.getGameVariant().isOmaha()) {
                SelnolinUtils.error("WARNING : changing VARIANT to HOLDEM");
                game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
            }
        }
    }

    /**
     * Chooses between the two hand layouts that loadHand handles, and a missing hand or start date
     * counts as new. Without client_version, the decision is one comparison with a fixed time,
     * also stored in fromSupportAfterDate. Otherwise the hand is new inside either of two fixed
     * time windows or after a later fixed time. Any exception counts as new.
     */
    private boolean isNewIpokerFormat(PokerHand hand) {
        if (hand != null && hand.getStartDate() != null) {
            try {
                if (fromSupport) {
                    this.fromSupportAfterDate = hand.getStartDate().getTime() > 1678147201937L;
                    return this.fromSupportAfterDate;
                }
                return (hand.getStartDate().getTime() > 1496613600000L && hand.getStartDate().getTime() < 1510182000000L)
                        || (hand.getStartDate().getTime() > 1485817200000L && hand.getStartDate().getTime() < 1487113200000L)
                        || hand.getStartDate().getTime() > 1511737200000L;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }
    }
}
