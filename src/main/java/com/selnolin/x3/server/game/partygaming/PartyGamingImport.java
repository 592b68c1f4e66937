/*
 * Turns text hand histories into PokerGame and PokerHand records, and splits multi-table export
 * files into one file per tournament or table. loadGame takes the hero from the first "Dealt to "
 * line and sets up each session from a hand's three header lines through getSession. It then
 * passes every hand to getHand, which routes body lines to the seat, street, blind, action and
 * finish handlers. A session is saved and reset when the tid changes, when cash hands are more
 * than ten minutes apart, or after a hand marked as another game. Blind-guess fields are reset for
 * each hand, while prize and finish fields accumulate until calculateOtherWins awards first place.
 */
package com.selnolin.x3.server.game.partygaming;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.PokerVariables.GameVariant;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.game.partygaming.common.PartyGamingVariables;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandEventType;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PartyGamingImport
    extends RoomImport
    implements PartyGamingVariables, FilterVariables
{
  /**
   * Names that have taken a non-blind action in the current hand. setPokerAction uses them to
   * infer who owes the blinds when the log omits blind posts, and getHand clears the list before
   * each hand.
   */
  public List<String> pseudosWhoEverPlay = new ArrayList<String>();

  /**
   * True when the hand states there is no small blind, or when the inferred small blind sits on
   * the button, so that no synthetic small blind is posted.
   */
  public boolean sbDontPlayTheHand = false;
  
  /**
   * Set whenever a small blind is recorded, either from a "posts small blind" line or by
   * setSmallBlind, so it is never posted twice in one hand; getHand resets it.
   */
  public boolean sbPost = false;
  
  /**
   * Same guard as sbPost for the big blind, set by a "posts big blind" line or by setBigBlind and
   * reset in getHand.
   */
  public boolean bbPost = false;
  
  /**
   * Seat of the most recent name seen acting for the first time in setPokerAction. It becomes the
   * button seat when a hand still has none while blinds are being filled in.
   */
  public int button = 0;
  
  /**
   * Inferred small-blind name. Each newly seen actor shifts bbPseudo into this field, so it holds
   * the second-to-last new actor; initStep overwrites both names from the seats after the button
   * when nobody acted before the flop.
   */
  public String sbPseudo = "";
  
  /**
   * Inferred big-blind name, holding the last new actor seen by setPokerAction.
   */
  public String bbPseudo = "";
  
  public int currentFileNumber = 0;
  
  /**
   * Set by checks, calls, raises and all-ins. While it is still false at the flop, initStep takes
   * the two seats after the button as the blinds; getHand does not reset it.
   */
  public boolean someonePlayPreflop = false;
  
  /**
   * Prize assumed for the winner in calculateOtherWins when positive. It is set from the amount
   * after "Qualif Ticket " in the tournament name, or from the fixed amounts for a few qualifier
   * names.
   */
  private float priceOfTicket = 0;

  /**
   * Grows by one net buy-in (buyInWithRake minus rake) for each finish recorded in doFinishPlace,
   * so three finishes with a 10.50 buy-in and 0.50 rake leave it at 30. loadNewGame clears it.
   */
  private float totalPricePool = 0.0F;
  
  /**
   * Sum of every prize read from " and received " or " and won " finish lines; it is subtracted
   * from the pool to estimate the winner's remaining share.
   */
  private float totalPricePoolEverDeal = 0.0F;

  /**
   * Names that already have a finish place; calculateOtherWins gives first place to every player
   * not in this list.
   */
  private final List<String> pseudosFinish = new ArrayList<String>();
  
  /**
   * Set by getSession when the third header line names the coin-flip table. It gives a flat 5%
   * rake and places the big blind on seat 1.
   */
  private boolean coinFlipTable = false;
  
  /**
   * Set when the log states that the tournament ended because the remaining prizes are equal. This
   * alone is enough for calculateOtherWins to award everyone still left.
   */
  private boolean EQUALS_PRIZE = false;
  
  /**
   * Per-place prize that guessGuarantees reads from the number after " x " in a guaranteed table
   * name. It is used as the winner's prize only together with EQUALS_PRIZE.
   */
  private float GUARANTEED_PLACE_PRICE = 0;

  /**
   * Set once calculateOtherWins has awarded first place. After that, doFinishPlace ignores any
   * later first-place line, so no second winner is recorded.
   */
  private boolean firstPlaceCalculated = false;
  
  /**
   * Tournament header lines saved by getSession, so that loadGame can recompute buy-in, rake and
   * currency after finishing each file.
   */
  private String tmpSecondLine = "";
  private String tmpThirdLine = "";
  private final List<String> hiddenPseudos = new ArrayList<String>();
  /**
   * Passes the game to RoomImport and fills hiddenPseudos with the ten names "Player1" to
   * "Player10".
   */
  public PartyGamingImport(PokerGame game)
  {
    super(game);
    for(int k=1; k<=10; k++) {
      this.hiddenPseudos.add("Player"+k);
    }
  }
  
  /**
   * Forwards to RoomImport's hand-error logger; the integer is a category code chosen by each
   * caller.
   */
  private void logError(String message, int errorType) {
    super.loggerErrorParsingHand(message, errorType);
  }

  @SuppressWarnings("unused")
  private boolean isShootOut(String firstLine) {
    return false;
  }

  /**
   * heroCreditedSeen sums the half-bounties credited to the hero. heroOddCentsSeen sums what
   * truncation to two decimals dropped, that is the bounty minus twice the credit; for example, a
   * 2.25 bounty credits 1.12 and leaves 0.01.
   */
  private float heroCreditedSeen = 0.0f, heroOddCentsSeen = 0.0f;
  /**
   * Ensures the hero's own head is computed and stored only once per importer.
   */
  private boolean heroHeadTaken = false;
  /**
   * Called on every knockout the hero takes. The first call made while the hero's finish is
   * already 1 books the hero's own head: 45% of buyInWithRake, plus the larger of the repository's
   * credited total and heroCreditedSeen, plus heroOddCentsSeen, rounded half-up to cents. For
   * example, buy-in 10, credited 3.00 and odd cents 0.01 give 4.50 + 3.00 + 0.01 = 7.51. The
   * result is added to amountKO and saved with setOwnHead.
   */
  private void addHeroKnockOut(PokerHand hand, float bounty, float credited) {
    this.heroCreditedSeen += credited;
    this.heroOddCentsSeen += (bounty - 2*credited);
    if( !this.heroHeadTaken && this.game.getHero() != null && this.game.getHero().getFinish() == 1 ) {
      this.heroHeadTaken = true;
      float creditedKept = SelnolinApplication.getGameRepository().getKnockOutsCredited(this.game, this.game.getPseudoHero());
      // Taking the maximum keeps knockouts stored by earlier imports of the same game, while still
      // counting those seen only in this run.
      float creditedAll = Math.max(creditedKept, this.heroCreditedSeen);
      float head = new BigDecimal(0.45f*this.game.getBuyInWithRake() + creditedAll + this.heroOddCentsSeen).setScale(2, RoundingMode.HALF_UP).floatValue();
      this.game.addAmountKO(head);
      SelnolinApplication.getGameRepository().setOwnHead(this.game, hand, this.game.getPseudoHero(), head);
    }
  }

  /**
   * Captures the digits after "Trny:", with an optional space before them. It is used both to
   * detect multi-tournament exports and to group their hands.
   */
  private static final Pattern TOURNAMENT_ID_EXPORT = Pattern.compile("Trny: ?(\\d+)");
  /**
   * Anchored at the line start and uses a lowercase "for", unlike MY_GAME_HAND, so the two header
   * spellings can be told apart.
   */
  private static final Pattern HAND_NUM_EXPORT = Pattern.compile("^\\*\\*\\*\\*\\* Hand History for Game (\\d+)");
  /**
   * First-line prefix of each hand in the second export format, whose hands are grouped by table
   * number rather than by Trny id.
   */
  private static final String WINAMAX_HAND_EXPORT = "Winamax Poker - ";
  /**
   * Table line of that format: group 1 is the table name and group 2 the number in parentheses
   * just before '#'.
   */
  private static final Pattern WINAMAX_TABLE_EXPORT = Pattern.compile("^Table: '(.*)\\((\\d+)\\)#");
  /**
   * Hand-id line of that format: group 1 is the id beginning with '#' and group 2 a yyyy/MM/dd
   * HH:mm:ss time. The time leads the hand key, so the keys sort chronologically as text.
   */
  private static final Pattern WINAMAX_HAND_ID_EXPORT = Pattern.compile("HandId: (#\\S+) .* (\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2})");
  /**
   * Eight digits and an underscore at the start of a file name mark a per-table client file of
   * that format, which isExport never treats as an export.
   */
  private static final Pattern WINAMAX_CLIENT_NAME = Pattern.compile("\\d{8}_");
  /**
   * Header spelling with a capital "For". It is used by the per-table export handled by isMyGame
   * and splitMyGame, and by the support format.
   */
  private static final String MY_GAME_HAND = "***** Hand History For Game ";
  /**
   * Returns true as soon as lines from two distinct tournaments or tables are found; a
   * single-tournament file is read to the end and gives false. File names containing " Table", and
   * the client file names described above, give false without being read. Table numbers get a "W"
   * prefix so they never equal a Trny id. Read errors are logged and give false.
   */
  public static boolean isExport(File file)
  {
    if( file.getName().contains(" Table") ) {
      return false;
    }
    if( WINAMAX_CLIENT_NAME.matcher(file.getName()).lookingAt() ) {
      return false;
    }
    Set<String> tids = new HashSet<String>();
    try {
      BufferedReader buffer = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
      try {
        for(String line; (line = buffer.readLine()) != null; ) {
          Matcher matcher = TOURNAMENT_ID_EXPORT.matcher(line);
          // HashSet.add returns false for an id already seen, so only a new id can trigger; lines
          // with Trny 111, 111 and 222 return true on the third.
          if( matcher.find() && tids.add(matcher.group(1)) && tids.size() > 1 ) {
            return true;
          }
          matcher = WINAMAX_TABLE_EXPORT.matcher(line);
          if( matcher.find() && tids.add("W" + matcher.group(2)) && tids.size() > 1 ) {
            return true;
          }
        }
      } finally {
        buffer.close();
      }
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    }
    return false;
  }
  /**
   * Writes one "name (tid) Table #1.txt" file per Trny id into folder and returns all of them,
   * changed or not. Hands already in an existing output file are read back first and win over new
   * hands with the same hand number. The file is rewritten only when the merge added hands or the
   * file does not exist yet. An exception is logged and ends the loop, returning the files
   * produced so far.
   */
  public static List<File> splitByTournament(File file, File folder)
  {
    List<File> files = new ArrayList<File>();
    try {
      Map<String, String> names = new HashMap<String, String>();
      Map<String, Map<Long, List<String>>> handsByTid = readExportHands(file, names);
      for(Entry<String, Map<Long, List<String>>> entry : handsByTid.entrySet()) {
        String tid = entry.getKey();
        // Falls back to "Tournament" when no "Table " line named this tid.
        String name = names.containsKey(tid) ? names.get(tid) : "Tournament";
        // The characters \ / : * ? " < > | are replaced with underscores, so the tournament name
        // can be used as a file name.
        File part = new File(folder, (name + " (" + tid + ") Table #1.txt").replaceAll("[\\\\/:*?\"<>|]", "_"));
        // The TreeMap keeps hand numbers in ascending numeric order, which becomes the order of
        // hands in the written file.
        Map<Long, List<String>> hands = new TreeMap<Long, List<String>>();
        if( part.exists() ) {
          Map<Long, List<String>> kept = readExportHands(part, names).get(tid);
          if( kept != null ) {
            hands.putAll(kept);
          }
        }
        int before = hands.size();
        for(Entry<Long, List<String>> hand : entry.getValue().entrySet()) {
          if( !hands.containsKey(hand.getKey()) ) {
            hands.put(hand.getKey(), hand.getValue());
          }
        }
        // Comparing sizes detects added hands, because existing keys are never replaced.
        if( hands.size() > before || !part.exists() ) {
          List<String> lines = new ArrayList<String>();
          for(Entry<Long, List<String>> hand : hands.entrySet()) {
            List<String> body = new ArrayList<String>(hand.getValue());
            // Leading opening lines (blank, "Game #", "#Game ") and trailing blank lines are
            // stripped, and a single "#Game No : n" line is written before each hand. Every hand
            // then has exactly one opening, which readExportHands recognises when this file is
            // read back.
            while( !body.isEmpty() && isHandOpening(body.get(0)) ) {
              body.remove(0);
            }
            while( !body.isEmpty() && body.get(body.size() - 1).trim().isEmpty() ) {
              body.remove(body.size() - 1);
            }
            lines.add("#Game No : " + hand.getKey());
            lines.addAll(body);
            lines.add("");
          }
          Files.write(part.toPath(), lines, Charset.forName("UTF-8"));
        }
        files.add(part);
      }
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    }
    return files;
  }
  /**
   * Splits a file into hands at each "***** Hand History" line and passes each one to
   * addExportHand. Opening lines at the end of the previous hand are moved to the front of the
   * next one. Inside a hand, a non-blank line that follows a blank line and is not an opening line
   * closes the hand, and lines up to the next header are then dropped through otherRoom. Text
   * before the first header also reaches addExportHand but is discarded there, since it has no
   * hand number.
   */
  private static Map<String, Map<Long, List<String>>> readExportHands(File file, Map<String, String> names)
      throws IOException
  {
    Map<String, Map<Long, List<String>>> handsByTid = new HashMap<String, Map<Long, List<String>>>();
    List<String> hand = new ArrayList<String>();
    boolean afterBlank = false;
    boolean otherRoom = false;
    for(String line : Files.readAllLines(file.toPath(), Charset.forName("UTF-8"))) {
      if( line.startsWith("***** Hand History") ) {
        List<String> next = new ArrayList<String>();
        // Walks back over trailing blank, "Game #" or "#Game " lines so that they travel with the
        // header that follows them.
        while( !hand.isEmpty() && isHandOpening(hand.get(hand.size() - 1)) ) {
          next.add(0, hand.remove(hand.size() - 1));
        }
        addExportHand(hand, handsByTid, names);
        hand = next;
        otherRoom = false;
      } else if( afterBlank && !line.trim().isEmpty() && !isHandOpening(line) ) {
        addExportHand(hand, handsByTid, names);
        hand = new ArrayList<String>();
        otherRoom = true;
      }
      afterBlank = line.trim().isEmpty();
      if( !otherRoom ) {
        hand.add(line);
      }
    }
    addExportHand(hand, handsByTid, names);
    return handsByTid;
  }
  /**
   * Blank lines and the lines that may precede a hand header. This shared rule keeps
   * readExportHands and the rewrite in splitByTournament consistent.
   */
  private static boolean isHandOpening(String line) {
    return (line.trim().isEmpty()) || line.startsWith("Game #") || line.startsWith("#Game "); 
  }
  /**
   * Uses the first hand number and the first Trny id found anywhere in the hand, and drops hands
   * that lack either. The first "Table " line containing " (tid) Table" after a non-empty name
   * sets the tournament name, once per tid. A repeated hand number within one read replaces the
   * earlier copy.
   */
  private static void addExportHand(List<String> hand, Map<String, Map<Long, List<String>>> handsByTid, Map<String, String> names) {
    String tid = null;
    Long handNum = null;
    for(String line : hand) {
      Matcher matcher = HAND_NUM_EXPORT.matcher(line);
      if( handNum == null && matcher.find() ) {
        handNum = Long.parseLong(matcher.group(1));
      }
      matcher = TOURNAMENT_ID_EXPORT.matcher(line);
      if( tid == null && matcher.find() ) {
        tid = matcher.group(1);
      }
    }
    if( tid == null || handNum == null ) {
      return;
    }
    for(String line : hand) {
      int index = line.indexOf(" (" + tid + ") Table");
      // index > 6 requires at least one character between "Table " and the id, so an empty name is
      // never stored.
      if( line.startsWith("Table ") && index > 6 && !names.containsKey(tid) ) {
        names.put(tid, line.substring(6, index).trim());
      }
    }
    Map<Long, List<String>> hands = handsByTid.get(tid);
    if( hands == null ) {
      hands = new TreeMap<Long, List<String>>();
      handsByTid.put(tid, hands);
    }
    hands.put(handNum, new ArrayList<String>(hand));
  }
  /**
   * Same merge-and-rewrite as splitByTournament, for the second export format. Hands are grouped
   * by table number and written as "<table name>(<number>).txt", with two blank lines after each
   * hand. Keys start with the hand time, so the TreeMap writes hands chronologically and uses the
   * hand id only to break ties. Existing copies win over new hands with the same key.
   */
  public static List<File> splitWinamax(File file, File folder)
  {
    List<File> files = new ArrayList<File>();
    try {
      Map<String, String> names = new HashMap<String, String>();
      Map<String, Map<String, List<String>>> handsByTid = readWinamaxHands(file, names);
      for(Entry<String, Map<String, List<String>>> entry : handsByTid.entrySet()) {
        String tid = entry.getKey();
        // The name is always present here, because a table number enters handsByTid only after its
        // name has been stored.
        File part = new File(folder, (names.get(tid) + "(" + tid + ").txt").replaceAll("[\\\\/:*?\"<>|]", "_"));
        Map<String, List<String>> hands = new TreeMap<String, List<String>>();
        if( part.exists() ) {
          Map<String, List<String>> kept = readWinamaxHands(part, names).get(tid);
          if( kept != null ) {
            hands.putAll(kept);
          }
        }
        int before = hands.size();
        for(Entry<String, List<String>> hand : entry.getValue().entrySet()) {
          if( !hands.containsKey(hand.getKey()) ) {
            hands.put(hand.getKey(), hand.getValue());
          }
        }
        if( hands.size() > before || !part.exists() ) {
          List<String> lines = new ArrayList<String>();
          for(List<String> hand : hands.values()) {
            lines.addAll(hand);
            lines.add("");
            lines.add("");
          }
          Files.write(part.toPath(), lines, Charset.forName("UTF-8"));
        }
        files.add(part);
      }
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    }
    return files;
  }
  /**
   * A hand starts at a line with the second format's prefix and ends at the next blank line or the
   * next header of either format. Lines under a "***** Hand History" header are not collected,
   * because hand becomes null there.
   */
  private static Map<String, Map<String, List<String>>> readWinamaxHands(File file, Map<String, String> names)
      throws IOException
  {
    Map<String, Map<String, List<String>>> handsByTid = new HashMap<String, Map<String, List<String>>>();
    List<String> hand = null;
    for(String line : Files.readAllLines(file.toPath(), Charset.forName("UTF-8"))) {
      if( line.startsWith(WINAMAX_HAND_EXPORT) || line.startsWith("***** Hand History") || line.trim().isEmpty() ) {
        addWinamaxHand(hand, handsByTid, names);
        hand = line.startsWith(WINAMAX_HAND_EXPORT) ? new ArrayList<String>() : null;
      }
      if( hand != null ) {
        hand.add(line);
      }
    }
    addWinamaxHand(hand, handsByTid, names);
    return handsByTid;
  }
  /**
   * Needs at least two lines, the first matching the hand-id pattern and the second the table
   * pattern; anything else is dropped. The first name seen for a table number is kept for its file
   * name.
   */
  private static void addWinamaxHand(List<String> hand, Map<String, Map<String, List<String>>> handsByTid, Map<String, String> names) {
    if( hand == null || hand.size() < 2 ) {
      return;
    }
    Matcher handId = WINAMAX_HAND_ID_EXPORT.matcher(hand.get(0));
    Matcher table = WINAMAX_TABLE_EXPORT.matcher(hand.get(1));
    if( !handId.find() || !table.find() ) {
      return;
    }
    String tid = table.group(2);
    if( !names.containsKey(tid) ) {
      names.put(tid, table.group(1));
    }
    Map<String, List<String>> hands = handsByTid.get(tid);
    if( hands == null ) {
      hands = new TreeMap<String, List<String>>();
      handsByTid.put(tid, hands);
    }
    hands.put(handId.group(2) + " " + handId.group(1), new ArrayList<String>(hand));
  }
  /**
   * Captures a name without parentheses or '#', and the digits after " #", inside one pair of
   * parentheses such as "(Daily Deep #4567)".
   */
  private static final Pattern MY_GAME_TOURNAMENT = Pattern.compile("\\(([^()#]+) #(\\d+)\\)");
  /**
   * Returns true only for a file whose first line starts with MY_GAME_HAND and whose hands fall
   * into more than one group, at least one of them a cash table. Two cash tables give true; one
   * cash table, or tournaments only, give false. Any read or parse error is logged and gives
   * false.
   */
  public static boolean isMyGame(File file)
  {
    try {
      BufferedReader buffer = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
      try {
        String line = buffer.readLine();
        if( line == null || !line.startsWith(MY_GAME_HAND) ) {
          return false;
        }
      } finally {
        buffer.close();
      }
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
      return false;
    }
    try {
      Map<String, Map<String, List<String>>> hands = readMyGameHands(file, new HashMap<String, String>());
      boolean cash = false;
      for(String key : hands.keySet()) {
        // Tournament keys start with " Tourney ", including the leading space, which is how
        // cash-table keys are told apart here.
        cash = cash || !key.startsWith(" Tourney ");
      }
      return cash && hands.size() > 1;
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
      return false;
    }
  }
  /**
   * Same merge-and-rewrite as the other split methods, with one file per group named by
   * addMyGameHand. Hand keys are id strings, so the TreeMap orders them as text: "9" is written
   * after "10". Existing copies win over new hands with the same id.
   */
  public static List<File> splitMyGame(File file, File folder)
  {
    List<File> files = new ArrayList<File>();
    try {
      Map<String, String> names = new HashMap<String, String>();
      for(Entry<String, Map<String, List<String>>> entry : readMyGameHands(file, names).entrySet()) {
        File part = new File(folder, names.get(entry.getKey()).replaceAll("[\\\\/:*?\"<>|]", "_"));
        Map<String, List<String>> hands = new TreeMap<String, List<String>>();
        if( part.exists() ) {
          Map<String, List<String>> kept = readMyGameHands(part, names).get(entry.getKey());
          if( kept != null ) {
            hands.putAll(kept);
          }
        }
        int before = hands.size();
        for(Entry<String, List<String>> hand : entry.getValue().entrySet()) {
          if( !hands.containsKey(hand.getKey()) ) {
            hands.put(hand.getKey(), hand.getValue());
          }
        }
        if( hands.size() > before || !part.exists() ) {
          List<String> lines = new ArrayList<String>();
          for(List<String> hand : hands.values()) {
            lines.addAll(hand);
            lines.add("");
            lines.add("");
          }
          Files.write(part.toPath(), lines, Charset.forName("UTF-8"));
        }
        files.add(part);
      }
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    }
    return files;
  }
  /**
   * Collects the lines from each MY_GAME_HAND header up to the next one, dropping blank lines;
   * lines before the first header are ignored.
   */
  private static Map<String, Map<String, List<String>>> readMyGameHands(File file, Map<String, String> names)
      throws IOException
  {
    Map<String, Map<String, List<String>>> handsByKey = new HashMap<String, Map<String, List<String>>>();
    List<String> hand = null;
    for(String line : Files.readAllLines(file.toPath(), Charset.forName("UTF-8"))) {
      if( line.startsWith(MY_GAME_HAND) ) {
        addMyGameHand(hand, handsByKey, names);
        hand = new ArrayList<String>();
      }
      if( hand != null && !line.trim().isEmpty() ) {
        hand.add(line);
      }
    }
    addMyGameHand(hand, handsByKey, names);
    return handsByKey;
  }
  /**
   * Needs at least three lines. The id is the text after MY_GAME_HAND, up to the first space. When
   * the second line contains " Tourney ", the group key is " Tourney <n>" and the file is "<name>
   * (<n>) Table #1.txt". Otherwise the third line gives the table name: "Table Alpha (6 max) -- x"
   * loses "Table ", then everything from " -- ", then the last " (". That leaves "Alpha", which
   * serves as both the key and the base file name.
   */
  private static void addMyGameHand(List<String> hand, Map<String, Map<String, List<String>>> handsByKey, Map<String, String> names) {
    if( hand == null || hand.size() < 3 ) {
      return;
    }
    String id = hand.get(0).substring(MY_GAME_HAND.length()).trim();
    if( id.contains(" ") ) {
      id = id.substring(0, id.indexOf(" "));
    }
    String key, name;
    if( hand.get(1).contains(" Tourney ") ) {
      Matcher matcher = MY_GAME_TOURNAMENT.matcher(hand.get(1));
      // A tournament hand whose second line lacks the "(name #n)" form is dropped.
      if( !matcher.find() ) {
        return;
      }
      key = " Tourney " + matcher.group(2);
      name = matcher.group(1).trim() + " (" + matcher.group(2) + ") Table #1.txt";
    } else {
      String table = hand.get(2);
      if( table.startsWith("Table ") ) {
        table = table.substring("Table ".length());
      }
      if( table.contains(" -- ") ) {
        table = table.substring(0, table.indexOf(" -- "));
      }
      if( table.lastIndexOf(" (") > 0 ) {
        table = table.substring(0, table.lastIndexOf(" ("));
      }
      key = table;
      name = table + ".txt";
    }
    if( !names.containsKey(key) ) {
      names.put(key, name);
    }
    Map<String, List<String>> hands = handsByKey.get(key);
    if( hands == null ) {
      hands = new TreeMap<String, List<String>>();
      handsByKey.put(key, hands);
    }
    hands.put(id, new ArrayList<String>(hand));
  }
  /**
   * Handles finish lines. With exactly two seats the hand is marked as another game, which makes
   * loadGame start a new session after it. A "Congratulations, X! You won Y" line records the
   * winner. Any other line is read as "[Player ]X ... finished in N ..." with an optional prize,
   * and records the place and prize. Parse errors are logged, not thrown.
   */
  private void doFinishPlace(String line, PokerHand hand)
  {
    if( this.game.getNbSeats() == 2 ) {
      hand.setAnotherGame(true);
    }
    if (line.startsWith("Congratulations, "))
    {
      String pseudo = line.substring(line.indexOf("Congratulations, ") + "Congratulations, ".length());
      pseudo = pseudo.substring(0, pseudo.indexOf("! You won "));
      String wonSTR = line.substring(line.indexOf("! You won ") + "! You won ".length());
      try
      {
        float won = FormatAmount(wonSTR);
        // For the hero, the won amount replaces the raw gain. Other players get it added on the
        // hand, together with first place.
        if ((this.game.getPseudoHero().equals(pseudo)) && (this.game.getPlayer(pseudo) != null))
        {
          this.game.getPlayer(pseudo).setRawGain(won);
          this.game.getHero().setRawGain(won);
        }
        else
        {
          hand.addRawGainForPseudo(pseudo, won);
          hand.addFinishForPseudo(pseudo, 1);
        }
        // With two seats the rake follows from the prize: a 10.50 buy-in each and a 20 prize give
        // (21 - 20) / 2 = 0.50.
        if( this.game.getNbSeats() == 2 ) {
          float rake = (2* this.game.getBuyInWithRake() - won) / 2;
          this.game.setRake(rake);
        }
      }
      catch (Exception e)
      {
        SelnolinUtils.error(e.getMessage(), e);
      }
      return;
    }
    try
    {
      String hourStart = "Player ";
      String pseudo = "";
      if (line.startsWith(hourStart)) {
        pseudo = line.substring(line.indexOf(hourStart) + hourStart.length());
      }
      else {
        pseudo = line;
      }
      String subLine = pseudo +"";
      pseudo = pseudo.substring(0, pseudo.indexOf(" "));
      String strAction = "";
      PokerPlayer player;
      if(hand!=null)
        player = hand.getPlayer(pseudo);
      else
        player = this.game.getPlayer(pseudo);
      // Names may contain spaces, so words are appended one at a time until a player matches. If
      // none ever matches, substring fails and the outer catch logs the line.
      while (player == null)
      {
        subLine = subLine.substring(subLine.indexOf(" ") + 
          " ".length());
        pseudo = pseudo + " " + subLine.substring(0, subLine.indexOf(" "));
        player = hand.getPlayer(pseudo);
        strAction = subLine;
        strAction = strAction.substring(strAction.indexOf(" ") + " ".length());
      }
      // Recomputed from the full matched name, so the action text starts right after it.
      strAction = line.substring(line.indexOf(pseudo) + pseudo.length() + 1);
      if (strAction.contains("finished in ")) {
    	  
      }else {
    	  return;
      }
      // The place is cut before " place", else before " on this table", else at the first '.'.
      // Ordinal suffixes, spaces and apostrophes are then removed, so "2nd place" gives 2 and
      // "1st" gives 1.
      String placeStr = strAction.substring(strAction.indexOf("finished in ") + "finished in ".length());
      
      if (placeStr.contains(" place")) {
        placeStr = placeStr.substring(0, placeStr.indexOf(" place"));
      } else if(placeStr.contains(" on this table")) {
    	  placeStr = placeStr.substring(0, placeStr.indexOf(" on this table"));
      }      
      else {
    	  placeStr = placeStr.substring(0, placeStr.indexOf("."));
      }
      
      int place = Integer.parseInt(placeStr.replace("st", "").replace("nd", "").replace("th", "").replace("rd", "").replace(" ", "").replace("'", ""));
      
      
      // Once calculateOtherWins has awarded first place, a later first-place line would record a
      // second winner, so it is skipped.
      if ((place == 1) && (this.firstPlaceCalculated) ) {
        return;
      }
      
      super.addPokerAction(player, hand, HandEventType.FINISH, place);
      this.pseudosFinish.add(pseudo);
      hand.addFinishForPseudo(pseudo, place);
      if ((this.game.getPseudoHero().equals(pseudo)) && (this.game.getPlayer(pseudo) != null)) {
        this.game.getHero().setFinish(place);
      }
      // Counting one net buy-in per finish lets calculateOtherWins estimate the winner's prize
      // from what is left.
      this.totalPricePool += this.game.getBuyInWithRake() - game.getRake();
      // The prize text loses its currency markers and is cut before " in Tournament" or "
      // Tournament". For "Votre place" or " Package" lines, or any other text with parentheses,
      // the amount inside the parentheses is used. The prize is added both to
      // totalPricePoolEverDeal and to the player's raw gain.
      if (strAction.contains(" and received ")) {
        String resultStr = strAction.substring(strAction.indexOf(" and received ") + " and received ".length());
        resultStr = resultStr.replace("EUR", "").replace(" EUR", "");
        resultStr = resultStr.replace("$", "").replace(" USD", "");
        resultStr = resultStr.replace("£", "");
        if (resultStr.contains(" in Tournament")) {
          resultStr = resultStr.substring(0, resultStr.indexOf(" in Tournament"));
        }
        else if (resultStr.contains(" Tournament")) {
            resultStr = resultStr.substring(0, resultStr.indexOf(" Tournament"));
        }
        else if (resultStr.startsWith("Votre place") || resultStr.contains(" Package")) {
            resultStr = resultStr.substring(resultStr.indexOf("(")+1, resultStr.indexOf(")"));
        }
        else if (resultStr.contains("(") && resultStr.contains(")")) {
        	resultStr = resultStr.split("[(]")[1].split("[)]")[0];
        }
        float win = FormatAmount(resultStr);
        this.totalPricePoolEverDeal += win;
        if ((this.game.getPseudoHero().equals(pseudo)) && (this.game.getPlayer(pseudo) != null))
        {
          // For the hero, the gain is added to both the game's player entry and the hero object.
          this.game.getPlayer(this.game.getPseudoHero()).addRawGain(win);
          this.game.getHero().addRawGain(win);
        }
        else {
          hand.addRawGainForPseudo(pseudo, win);
        }
      }
      else if (strAction.contains(" and won ")) {
        String resultStr = strAction.substring(strAction.indexOf(" and won ") + " and won ".length());
        resultStr = resultStr.replace("EUR", "").replace(" EUR", "");
        resultStr = resultStr.replace("$", "").replace(" USD", "");
        resultStr = resultStr.replace("£", "");
        if(resultStr.endsWith(".")) resultStr = resultStr.substring(0,resultStr.length()-1);
        float win = FormatAmount(resultStr);
        this.totalPricePoolEverDeal += win;
        if ((this.game.getPseudoHero().equals(pseudo)) && (this.game.getPlayer(pseudo) != null))
        {
          this.game.getPlayer(this.game.getPseudoHero()).addRawGain(win);
          this.game.getHero().addRawGain(win);
        }
        else {
          hand.addRawGainForPseudo(pseudo, win);
        }
      }
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    }
  }
  
  
  /**
   * Awards first place to everyone without a finish when EQUALS_PRIZE is set. It also does so when
   * a two-seat game still has nbPlayers 0 and the finish count fits its type: non-DON games need
   * nbSeats = finishes + 1, and DON_TYPE games need nbSeats = 2 * finishes. With two seats, both
   * cases mean exactly one finish. The method always ends by raising nbPlayers to the number of
   * players seen.
   */
  private void calculateOtherWins()
  {
    if ((this.EQUALS_PRIZE == true) || ((this.game.getNbSeats() == 2) && (this.game.getNbPlayers() == 0) && (((this.game.getGameSpecialty() != GameSpecialty.DON_TYPE) && 
      (this.game.getNbSeats() == this.pseudosFinish.size() + 1)) || ((this.game.getGameSpecialty() == GameSpecialty.DON_TYPE) && (this.game.getNbSeats() == this.pseudosFinish.size() * 2)))) ) {
      // Fixed ticket prices for a few named qualifiers apply only when no ticket price was parsed
      // from the tournament name.
      if (this.priceOfTicket == 00.0F)
      {
        if (this.game.getName().contains("100 000€ Gtd Qualif")) {
          this.priceOfTicket = 150.0F;
        } else if (this.game.getName().contains("30 000€ Gtd Qualif")) {
          this.priceOfTicket = 100.0F;
        } else if (this.game.getName().contains("5 000€ Gtd 6Max Qualif")) {
          this.priceOfTicket = 100.0F;
        }
        else if (this.game.getName().contains("10 000€ Gtd Qualif")) {
          this.priceOfTicket = 30.0F;
        } else if (this.game.getName().contains("10 000€ Gtd Qualif")) {
          this.priceOfTicket = 30.0F;
        }
      }
      
      // Each player missing from pseudosFinish gets a FINISH action with place 1 on the last hand,
      // a finish of 1 and an estimated prize.
      for (PokerPlayer sessionPlayer : this.game.getPlayersCopy()) {
        if (!this.pseudosFinish.contains(sessionPlayer.getPseudo())) {
          super.addPokerAction(sessionPlayer, this.game.getLastHand(), HandEventType.FINISH, 1.0F);
          this.firstPlaceCalculated = true;
          sessionPlayer.setFinish(1);
          this.pseudosFinish.add(sessionPlayer.getPseudo());
          this.game.getLastHand().addFinishForPseudo(sessionPlayer.getPseudo(), 1);
          if (this.game.getPseudoHero().equals(sessionPlayer.getPseudo())) {
            this.game.getHero().setFinish(1);
          }
          float estimatedWin = 0.0F;
          // Prize precedence is: the ticket price; then, for DON_TYPE, twice the net buy-in; then,
          // under EQUALS_PRIZE, the guaranteed place price. Otherwise it is the pool left over:
          // totalPricePool plus one net buy-in minus totalPricePoolEverDeal. With a net buy-in of
          // 10 and one finish that paid nothing, that is 10 + 10 - 0 = 20.
          if (this.priceOfTicket > 0.0F) {
            estimatedWin = this.priceOfTicket;
          }
          else if ( this.game.getGameSpecialty() == GameSpecialty.DON_TYPE ) {
            estimatedWin = 2 * (this.game.getBuyInWithRake() - this.game.getRake());
          }
          else if ((this.EQUALS_PRIZE == true) && (this.GUARANTEED_PLACE_PRICE > 0.0F)) {
            estimatedWin = this.GUARANTEED_PLACE_PRICE;
          } else {
            estimatedWin = totalPricePool + this.game.getBuyInWithRake() - this.game.getRake()  - totalPricePoolEverDeal;
          }
          // These two qualifier names override any estimate with a fixed 5 or 10.
          if (this.game.getName().contains("5€ Event Qualifier")) {
            estimatedWin = 5.0F;
          } else if (this.game.getName().contains("10€ Event Qualifier")) {
            estimatedWin = 10.0F;
          }
          sessionPlayer.addRawGain(estimatedWin);
          if (this.game.getPseudoHero().equals(sessionPlayer.getPseudo())) {
            this.game.getHero().addRawGain(estimatedWin);
          }
        }
      }
    }
    // Runs on every call, even when no first place was awarded.
    if (this.game.getNbPlayers() < this.game.getPlayers().size()) {
      this.game.setNbPlayers(this.game.getPlayers().size());
    }
  }
  
  /**
   * Loads every file into the game. The first file is scanned for "Dealt to " to find the hero.
   * Without one, that file is removed from allFiles, which the caller sees, and loading restarts
   * on the rest. The first header then sets up the session, and for session type 1 checkLimitMTT
   * may stop the load. Each file is then reread hand by hand. The local reader and buffer shadow
   * the fields of the same names, so destroy does not close them.
   */
  public void loadGame(List<File> allFiles, boolean keepBuffersForHud)
    throws Exception
  {
    this.file = allFiles.get(0);
    Reader reader = new InputStreamReader(new FileInputStream(allFiles.get(0)), "UTF-8");
    BufferedReader buffer = new BufferedReader(reader);
    try
    {
      int numberOfCashGame = 1;
      this.game.setRoomType(RoomType.PARTYGAMING);
      this.game.setFiles(allFiles);
  
      String pseudoHero = "";
      if (allFiles.size() != 0)
      {
        File file = allFiles.get(0);
        
        String line = null;
        while(( (line = buffer.readLine()) != null
            )) {
          
          // Only the first "Dealt to " line is used, so the hero is fixed for every file in this
          // load.
          if (line.contains("Dealt to ")) {
            pseudoHero = getHeroSession(line);
            break;
          }
        }
        if (!pseudoHero.isEmpty()) {
          buffer.close();
          reader.close();
          reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
          buffer = new BufferedReader(reader);
          String firstLine = buffer.readLine();
          // removeHeader skips to the first hand header, crediting a leading bounty line to the
          // last hand.
          firstLine = removeHeader(buffer, firstLine);
          if ((firstLine == null) || (firstLine.isEmpty())) {
            if (allFiles.size() == 1) {
              return;
            }
            allFiles.remove(0);
            loadGame(allFiles, keepBuffersForHud);
            return;
          }
          String secondLine = "";
          secondLine = readHeaderLine(buffer);
          String thirdLine = "";
          thirdLine = readHeaderLine(buffer);
          getSession(firstLine, secondLine, thirdLine, file.getName(), numberOfCashGame, allFiles);
          PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomType.PARTYGAMING);
          this.game.setHero(ownerPlayer);
          this.game.setPseudoHero(pseudoHero);
          if (this.game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
            this.game.setFiles(allFiles);
            logError("Session of unsupported games", 1);
          }
          if (this.game.getSessionType() == 1) {
            Boolean isLicenceOk = super.checkLimitMTT(this.game, keepBuffersForHud);
            if (!isLicenceOk.booleanValue()) {
              logError(this.game.getSessionType() == 1 ? "BUYIN :" + this.game.getBuyInWithRake() : new StringBuilder("bb : ").append(this.game.getBbCashGame()).toString(), 2);
              return;
            }
          }
        }
        else {
          if (allFiles.size() == 1) {
            return;
          }
          allFiles.remove(0);
          loadGame(allFiles, keepBuffersForHud);
          return;
        }
      }
      
      for (File file : allFiles) {
        this.game.setLinesRead(0);
        buffer.close();
        reader.close();
        reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        buffer = new BufferedReader(reader);
        String firstLine = buffer.readLine();
        firstLine = removeHeader(buffer, firstLine);
        if ((firstLine == null) || (firstLine.isEmpty())) {
          // A file with no hand header ends the whole loop, so later files are not read.
          break;
        }
        String secondLine = "";
        secondLine = readHeaderLine(buffer);
        String thirdLine = "";
        thirdLine = readHeaderLine(buffer);
        String line = thirdLine;
        PokerHand hand = new PokerHand(this.game);
        PokerStep stepPreflop = new PokerStep(PokerVariables.Step.PREFLOP, hand);
        hand.addStep(stepPreflop);
        Timestamp dateLastHand = null;
        while (line != null) {
          // When loading was cancelled and no HUD buffers are kept, the collected hands are
          // dropped and the load ends.
          if ((!keepBuffersForHud) && (!SelnolinApplication.getGameService().isLoading())) {
            this.game.getHands().clear();
            return;
          }
          // Cash hands more than 600000 ms apart start a new session. A hand at 20:10:01 after one
          // at 20:00:00 is 601000 ms later, so the current game is saved and reset, and
          // numberOfCashGame, which is part of the cash tid, is increased.
          if ((dateLastHand != null) && (this.game.getSessionType() == 2)) {
            Timestamp dateNewHand = new Timestamp(loadDateInMillis(secondLine));
            long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();
            if (nbMillis > 600000L) {
              numberOfCashGame++;
              if (!keepBuffersForHud) {
                this.game.save(1, true);
              }
              this.game.resetSession();
              getSession(firstLine, secondLine, thirdLine, file.getName(), numberOfCashGame, allFiles);
              PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomType.PARTYGAMING);
              this.game.setHero(ownerPlayer);
              this.game.setPseudoHero(pseudoHero);
              dateLastHand = null;
            }
          }
          // A hand whose tid differs from the game's saves and resets the session, so one file
          // holding several tournaments yields several games.
          if (this.game.getSessionType() == 1) {
            long tid = loadGameIDTournament(file.getName(), secondLine, thirdLine);
            if (tid != this.game.getTid()) {
              if (!keepBuffersForHud) {
                this.game.save(1, true);
              }
              this.game.resetSession();
              getSession(firstLine, secondLine, thirdLine, file.getName(), numberOfCashGame, allFiles);
              PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomType.PARTYGAMING);
              this.game.setHero(ownerPlayer);
              this.game.setPseudoHero(pseudoHero);
            }
          }
          
          hand = getHand(firstLine, secondLine, thirdLine, buffer, keepBuffersForHud);
          // The cash limit is checked after every hand, once the hand has updated the game's
          // blinds.
          if (this.game.getSessionType() == 2) {
            Boolean isLicenceOk = super.checkLimitCG(this.game, keepBuffersForHud);
            if (!isLicenceOk.booleanValue()) {
              logError(this.game.getSessionType() == 1 ? "BUYIN :" + this.game.getBuyInWithRake() : new StringBuilder("bb : ").append(this.game.getBbCashGame()).toString(), 2);
              return;
            }
          }
          boolean anonymisedHand = false;
          
          // A hand marked as another game (set by doFinishPlace for two-seat games) is added
          // first. loadNewGame then reads the rest of the same buffer as new sessions. Because it
          // reads to the end, the next readLine here returns null and the file loop moves on.
          if ((hand != null) && (hand.isAnotherGame())) {
            if (!anonymisedHand) {
              this.game.addHand(hand, false, true);
            }
            loadNewGame(pseudoHero, file, buffer, keepBuffersForHud);
          }
          else if ((hand != null) && (hand.isNewHero())) {
          
          }else if ((hand != null) && (hand.getHero() != null)) {
            if (!anonymisedHand) {
              this.game.addHand(hand, false, true);
            }
            // Only added hands move dateLastHand, so the ten-minute gap is measured from the last
            // kept hand.
            dateLastHand = hand.getStartDate();
          }
          else if ((hand != null) && (hand.getHero() == null)) {
            logError("HAND NOT ADD CAUSE hand return hero null ", 21);           
          }            
          // Reads on past the previous hand. removeHeader then skips to the next header, and the
          // two lines after it become the next header lines.
          line = buffer.readLine();
          this.game.addLineRead();
          
          
          line = removeHeader(buffer, line);
          firstLine = line;
          secondLine = readHeaderLine(buffer);
          thirdLine = readHeaderLine(buffer);
          
        }
        // Buy-in, rake and currency are recomputed once per file from the last tournament header
        // saved by getSession.
        if (this.game.getSessionType() == 1) {
          loadBuyInRakeAndCurrency(this.tmpSecondLine, this.tmpThirdLine, file.getName());
        }
      }
     
    } catch (Exception e) {
      SelnolinUtils.error(e.getMessage(), e);
    }
    finally {
      	try {
			reader.close();
		} catch (Exception e) {
		}
        try {
			buffer.close();
		} catch (Exception e) {
		}
    }
    // The early returns inside the try skip these two steps. They run only after the try ends
    // normally or through an exception.
    calculateOtherWins();
    
    if(allFiles.size()>1) this.game.reorderHands();
  }
  
  /**
   * Continues reading the given buffer as a new game after a hand that ended the previous one. The
   * prize-pool and finish state is cleared. When fewer than three header lines remain, it returns
   * without saving. Otherwise the current game is saved (unless HUD buffers are kept), reset and
   * rebuilt by getSession with cash counter 0. Hands are then read to the end of the buffer,
   * recursing for each further hand that ends a game.
   */
  public void loadNewGame(String pseudo, File file, BufferedReader firstBuffer, boolean keepBuffersForHud) throws Exception {
    this.totalPricePool = 0.0F;
    this.totalPricePoolEverDeal = 0.0F;
    this.pseudosFinish.clear();
    String firstLine = firstBuffer.readLine();
    firstLine = removeHeader(firstBuffer, firstLine);
    String secondLine = "";
    secondLine = readHeaderLine(firstBuffer);
    String thirdLine = "";
    thirdLine = readHeaderLine(firstBuffer);
    List<File> files = new ArrayList<File>();
    files.add(file);
    if ((firstLine == null) || (secondLine == null) || (thirdLine == null)) {
      return;
    }
    if (!keepBuffersForHud) {
      this.game.save(1, true);
    }
    this.game.resetSession();
    this.game.setRoomType(RoomType.PARTYGAMING);
    getSession(firstLine, secondLine, thirdLine, file.getName(), 0, files);
    PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomType.PARTYGAMING);
    this.game.setHero(ownerPlayer);
    this.game.setPseudoHero(pseudo);
    String line = thirdLine;
    PokerHand hand = new PokerHand(this.game);
    PokerStep stepPreflop = new PokerStep(PokerVariables.Step.PREFLOP, hand);
    hand.addStep(stepPreflop);
    while (line != null) {
      hand = getHand(firstLine, secondLine, thirdLine, firstBuffer, keepBuffersForHud);
      if ((hand != null) && (hand.isAnotherGame())) {
        this.game.addHand(hand, false, true);
        if(this.game!=null) {
          if (!keepBuffersForHud) {
            this.game.save(1, true);
          }
        }
        loadNewGame(pseudo, file, firstBuffer, keepBuffersForHud);
      } else if ((hand != null) && (hand.isNewHero())) {
      } else if ((hand != null) && (hand.getHero() != null)) {
        this.game.addHand(hand, false, true);
      }
      else if (hand != null && (hand.getHero() == null)) {
        logError("HAND NOT ADD CAUSE hand return hero null ", 21);           
      }      
        
      line = firstBuffer.readLine();
      this.game.addLineRead();
      line = removeHeader(firstBuffer, line);
      firstLine = line;
      secondLine = readHeaderLine(firstBuffer);
      thirdLine = readHeaderLine(firstBuffer);
    }
  }
  
  /**
   * Derives the tid, trying in order: the number in "(MTT ID n)" on the second line; the token
   * after " Trny:" up to the next space; the number in the last parentheses before "Table #" on
   * the third line; and the number after the last '(' of the file name, so "Daily (12345).txt"
   * gives 12345. Any failure is logged, and a new session error id is returned instead.
   */
  private long loadGameIDTournament(String nameFile, String line, String optionLine)
  {
    try {
      String idTournoi = "0";
      if (line.contains("(MTT ID ")) {
        idTournoi = line.substring(line.indexOf("(MTT ID ") + "(MTT ID ".length());
        return Long.parseLong(idTournoi.substring(0, idTournoi.indexOf(")")).trim());
      }
      if (line.contains(" Trny:")) {
        idTournoi = line.substring(line.indexOf(" Trny:") + " Trny:".length());
        idTournoi = idTournoi.trim();
        idTournoi = idTournoi.substring(0, idTournoi.indexOf(" "));
        return Long.parseLong(idTournoi);
      }
      
      if (optionLine.contains("Table #")) {
        idTournoi = optionLine.substring(0, optionLine.lastIndexOf("Table #"));
        idTournoi = idTournoi.substring(idTournoi.lastIndexOf("(") + 1);
        idTournoi = idTournoi.substring(0, idTournoi.lastIndexOf(")"));
      }
      else {
        idTournoi = nameFile.substring(nameFile.lastIndexOf("(") + 1);
        idTournoi = idTournoi.substring(0, idTournoi.indexOf(")"));
      }
      return Long.parseLong(idTournoi);
    } catch (Exception e) {
      e.printStackTrace();
      SelnolinUtils.error("tid not found=" + line);
      logError(line, 22);
      incrementSessionErrorId();
      return getSessionErrorId();
    }
  }
  
  /**
   * Euro markers in the text or the file name win over dollar markers. Freeroll file names, or
   * "Real Money" in the additional text, take the reference currency from the parameters service.
   * Anything else is play money.
   */
  private PokerVariables.Currency getCurrency(String text, String additionalText, String fileName) {
    if ( ( (text.contains("EUR")) || (text.contains("€")) ) || ((fileName.contains("EUR")) || (fileName.contains("€"))) ) {
      return PokerVariables.Currency.EURO;
    }
    if ( ((text.contains("$")) || (text.contains("USD"))) || ((fileName.contains("$")) || (fileName.contains("USD"))) ) {
      return PokerVariables.Currency.DOLLAR;
    }
    if (fileName.toLowerCase().contains("freeroll")) {
      return SelnolinApplication.getParametersService().getReferenceCurrency();
    }
    if (additionalText.contains("Real Money")) {
      return SelnolinApplication.getParametersService().getReferenceCurrency();
    }
    return PokerVariables.Currency.PLAYMONEY;
  }
  
  /**
   * Sets buy-in with rake, rake and currency from a tournament header line. Freerolls, prediction
   * files and support lines with "(MTT ID " have a zero buy-in. Support lines with "Buyin " split
   * the text up to ")" on '+', so "Buyin €10+€1)" gives buy-in 10 and rake 1, stored as 11. Lines
   * with " Buy-in " take the amount between the currency sign and " Buy-in ". Any other line
   * without a '-' sets a zero buy-in, zero rake and euros, then returns.
   */
  private void loadBuyInRakeAndCurrency(String line, String additionalLine, String fileName)
  {
    try {
      PokerVariables.Currency currency = PokerVariables.Currency.UNKNOWN;
      String buyInStr = "0";
      float buyIn = -1.0F;
      if ((fileName.toLowerCase().contains("freeroll")) || 
        (fileName.contains("Correct Prediction")) || (fileName.contains("Incorrect Prediction"))) {
        currency = getCurrency(line, additionalLine, fileName);
        buyIn = 0.0F;
      }
      else if ((this.support == true) && (line.contains("(MTT ID "))) {
        currency = getCurrency(line, additionalLine, fileName);
        buyIn = 0.0F;
      } else if ((this.support == true) && (line.contains("Buyin "))) {
        line = line.substring(line.indexOf("Buyin ") + "Buyin ".length());
        line = line.substring(0, line.indexOf(")"));
        String[] splits = line.split("\\+");
        try
        {
          buyInStr = splits[0].trim();
          if(splits.length>1) {
            float rake = FormatAmount(splits[1].trim());
            this.game.setRake(rake);
          }
        } catch (Exception e) {
          logError(line, 22);
          e.printStackTrace();
        }
        currency = getCurrency(buyInStr, additionalLine, fileName);
        buyIn = FormatAmount(buyInStr);
      } else if (line.contains(" Buy-in ")) {
        if (line.contains("€")) {
          line = line.substring(line.indexOf("€") + "€".length());
        } else if (line.contains("$")) {
          line = line.substring(line.indexOf("$") + "$".length());
        } else {
          logError(line, 22);
        }
        try
        {
          buyInStr = line.substring(0, line.indexOf(" Buy-in "));
        } catch (Exception e) {
          logError(line, 22);
          e.printStackTrace();
        }
        currency = getCurrency(buyInStr, additionalLine, fileName);
        buyIn = FormatAmount(buyInStr);
      } else {
        if (!line.toLowerCase().contains("-")) {
          this.game.setBuyInWithRake(0.0F);
          this.game.setRake(0.0F);
          this.game.setCurrency(PokerVariables.Currency.EURO);
          return;
        }
        currency = getCurrency(line, additionalLine, fileName);
        // Every space-separated token before the first '-' is tried as a number, so the last token
        // that parses becomes the buy-in.
        String[] splits = line.substring(0, line.indexOf("-")).replace("  ", "").split(" ");
        for (String split : splits) {
          try {
            buyIn = Float.parseFloat(split.replace("EUR", "").replace("€", "").replace("$", "").replace("USD", "").replace("£", ""));
            SelnolinUtils.error("buyin found : " + buyIn);
          } catch (Exception localException1) { }
        }
      }
      // -1 marks that no buy-in was found, and it is stored as 0.
      if (buyIn == -1.0F) {
        buyIn = 0.0F;
      }
      // Outside the support format, the parsed amount already includes the rake, which
      // getRakeWithBuyInParty estimates. In the support format, the rake was parsed or set
      // separately and is added on top.
      if (this.support == false) {
        float rake = getRakeWithBuyInParty(buyIn);
        this.game.setBuyInWithRake(buyIn);
        this.game.setRake(rake);
      } else {
        this.game.setBuyInWithRake(buyIn + game.getRake());
      }
      this.game.setCurrency(currency);
    } catch (Exception e) {
      e.printStackTrace();
      logError(line, 22);
    }
  }
  
  /**
   * Compares the game's start time with a fixed epoch-millisecond threshold; the later fee lists
   * for DON games apply only after it.
   */
  private boolean isAfterChangingDonRake() {
    final float PARTY_DON_CHANGING_RAKE_DATE = 1478127600000L;
    if(this.game.getStartDate().getTime()>PARTY_DON_CHANGING_RAKE_DATE) return true;
    return false;
  }
  /**
   * Games starting before this fixed instant use the seat-count rake tables at the end of
   * getRakeWithBuyInParty; later ones fall through to a flat 10%.
   */
  private static final Date newRakeStartDate = new Date(1648076400000L);
  
  /**
   * Estimates the rake included in a buy-in. The checks run in order and the first match returns:
   * coin-flip table at 5%, jackpot and spin names, the heads-up names, the DON names (which also
   * set DON_TYPE, needed by calculateOtherWins), then the seat-count tables for games before
   * newRakeStartDate. For example, the name "Heads-up" with a buy-in of 50 reaches the ">= 10"
   * bracket and returns 50 * 0.065 = 3.25.
   */
  private float getRakeWithBuyInParty(float buyin) {
    if (this.coinFlipTable) return buyin*0.05f;
    if (this.game.getName().contains("SIT'N GO JAQKPOT") || this.game.getName().contains("SNG JAQKPOT") || this.game.getName().contains("SPINS")) {
      // Euro games use series-specific rates. Other currencies use brackets by buy-in, so a buy-in
      // of 10 returns 10 * 0.06 = 0.60.
      if (this.game.getCurrency() == PokerVariables.Currency.EURO) {
        if(this.game.getName().contains("Monster Series")) {
          if(buyin==0.5f) return buyin*0.08f;
          return buyin*0.06f;
        }
        if(this.game.getName().contains("Powerfest")) {
          if(buyin==0.5f) return buyin*0.08f;
          if(buyin==3.0f) return buyin*0.07f;
          return buyin*0.06f;
        }        
        if (buyin == 0.25f) return buyin*0.08f;
        if (buyin <= 20) return buyin*0.07f;
        return buyin*0.065f;
      }
      if (buyin <=5) return buyin*0.08f;
      if (buyin <=10) return buyin*0.06f;
      if (buyin <= 100) return buyin*0.05f;
      return buyin*0.04f;
    }

    // Exact fees for the listed buy-ins; any other buy-in gets 6%.
    if(this.game.getName().startsWith("Heads-up (Hyper Turbo)")) {
      if (buyin == 0.5) return 0.03f;
      if (buyin == 1.0f) return 0.06f;
      if (buyin == 3.0f) return 0.17f;
      if (buyin == 5.0f) return 0.27f;
      if (buyin == 10.0f) return 0.52f;
      if (buyin == 20.0f) return 1.04f;
      if (buyin == 50.0f) return 2.6f;
      if (buyin == 100.0f) return 5.20f;
      if (buyin == 200.0f) return 10.00f;
      return buyin*0.06f;
    }
    
    if(this.game.getName().equals("Heads-up")) {
      if(buyin >= 200) return buyin * 0.0575f;
      if(buyin >= 100) return buyin * 0.06f;
      if(buyin >= 10) return buyin * 0.065f;
      if(buyin >= 1) return buyin * 0.07f;
      return buyin * 0.08f;
    }
    if (this.game.getName().equals("Heads-up (Turbo)")) {
      if (buyin == 3.0f) return 0.20f;
      if (buyin == 5.0f) return 0.32f;
      if(buyin >= 200) return buyin * 0.055f;
      if(buyin >= 100) return buyin * 0.0575f;       
      if(buyin >= 50) return buyin * 0.06f;
      if(buyin >= 10) return buyin * 0.062f;
      if(buyin >= 1) return buyin * 0.07f;
      return buyin * 0.08f;
    }
    
    // Setting DON_TYPE here matters, because calculateOtherWins estimates prizes differently for
    // it. After the threshold, four or six seats use fixed fees for the listed buy-ins. Otherwise
    // percentages apply, and a buy-in of 5 gives 0.38.
    if (this.game.getName().equals("Quitte ou Double (Turbo)")) {
      this.game.setGameSpecialty(GameSpecialty.DON_TYPE);
      
      if(this.isAfterChangingDonRake() && (this.game.getNbSeats()==6 || this.game.getNbSeats()==4)) {
        if(buyin==50) return 3.10f;
        if(buyin==20) return 1.24f;
        if(buyin==10) return 0.62f;
        if(buyin==5) return 0.32f;
        if(buyin==3) return 0.20f;
        if(buyin==1) return 0.07f;

      }
      
      if(buyin>=50) return buyin * 0.07f;
      if(buyin>5) return buyin * 0.075f;
      if(buyin==5) return 0.38f;
      if(buyin==3) return 0.23f;
      return buyin * 0.08f;
    }    
    // After the threshold, six and four seats have separate fixed fee lists. Buy-ins not listed
    // fall back to 7% from 3 upward and 8% below that.
    if (this.game.getName().equals("Quitte ou Double (Hyper Turbo)")) {
      this.game.setGameSpecialty(GameSpecialty.DON_TYPE);
      
      if(this.isAfterChangingDonRake() && this.game.getNbSeats()==6) {
        if(buyin==1) return 0.07f;
        if(buyin==3) return 0.19f;
        if(buyin==5) return 0.30f;
        if(buyin==10) return 0.60f;
        if(buyin==20) return 1.15f;
      }
      else if(this.isAfterChangingDonRake() && this.game.getNbSeats()==4) {
        if(buyin==3) return 0.20f;
        if(buyin==5) return 0.32f;
        if(buyin==10) return 0.62f;
        if(buyin==20) return 1.24f;
      }
      
      if(buyin>=3) return buyin * 0.07f;
      return buyin * 0.08f;
    }       
    if (this.game.getName().equals("Quitte ou Double (Flash)")) {
      this.game.setGameSpecialty(GameSpecialty.DON_TYPE);
      
      if(this.isAfterChangingDonRake() && this.game.getNbSeats()==4) {
        if(buyin==3) return 0.17f;
        if(buyin==5) return 0.27f;
        if(buyin==10) return 0.52f;
        if(buyin==20) return 1.04f;
      }
      
      if(buyin>=3) return buyin * 0.07f;
      return buyin * 0.08f;
    } 
    
    // Before newRakeStartDate, five and nine seats share brackets (a buy-in of 100 gives 9.0), and
    // six seats have their own. Any other seat count uses fixed fees by buy-in bracket, so 109
    // gives 9.0 and 55 gives 5.0.
    if(this.game.getStartDate().before(newRakeStartDate)) {
    
      if(this.game.getNbSeats()==5) {
        if (buyin >= 200) {
          return buyin * 0.08f;
        } else if (buyin >= 50) {
          return buyin * 0.09f;
        } 
        return buyin * 0.10f;        
      }
      else if(this.game.getNbSeats()==6) {
        if (buyin >= 50) {
          return buyin * 0.07f;
        } else if (buyin >= 10) {
          return buyin * 0.08f;
        } 
        else if (buyin >= 5) {
          return buyin * 0.076f;
        } 
        else if (buyin == 3) {
          return 0.23f;
        } 
        return buyin * 0.08f;        
      }
      else if(this.game.getNbSeats()==9) {
        if (buyin >= 200) {
          return buyin * 0.08f;
        } else if (buyin >= 50) {
          return buyin * 0.09f;
        } 
        return buyin * 0.10f;        
      } 
      if(buyin>=5000) return 200.0f;
      if(buyin>=2000) return 100.0f;
      if(buyin>=1000) return 50.0f;
      if(buyin>=500) return 30.0f;
      if(buyin>=215) return 15.0f;
      if(buyin>=150) return 15.0f;
      if(buyin>=130) return 10.0f;
      if(buyin>=109) return 9.0f;
      if(buyin==55) return 5.0f;
      if(buyin==23) return 1.5f;
      if(buyin==22) return 2.0f;
      return buyin * 0.10f;      
    }
    
    // From newRakeStartDate on, every game reaching this point is charged 10%.
    return buyin * 0.10f;
    
  }    
  
  /**
   * Switched on by a capitalised "Hand History For Game " header or an "(MTT ID " line, and
   * nothing in this class switches it off. It changes parsing throughout: header reads skip deal
   * notices, a blank line ends a hand, tournament blinds come from before " Tourney ", and
   * collected amounts come from balance lines.
   */
  private boolean support = false;
  
  // In the support format, the " for the Deal" lines are skipped
  private String readHeaderLine(BufferedReader buffer) throws IOException {
    String line = null;
    // In the support format, lines ending in " for the Deal" are skipped. Otherwise the loop body
    // never runs and the first line read is returned, which is null at the end of input.
    for( line = buffer.readLine(); this.support && line!=null; line = buffer.readLine() ) {
      if( line.endsWith(" for the Deal") ) {
        continue;
      }
      break;
    }
    return line;
  }
  
  // First 13 digits of the game id, followed by a hash of the rest of the id
  private static long getSupportCashHandNum(String firstLine) {
	  String id = firstLine.substring(firstLine.indexOf("Hand History For Game ") + "Hand History For Game ".length()).trim();
	  if( id.contains(" ") ) {
		  id = id.substring(0, id.indexOf(" "));
	  }
	  // An id shorter than 13 characters, or whose first 13 characters are not digits, throws.
	  // Otherwise the last three digits come from the hash of the remainder and always lie between
	  // 0 and 999.
	  return Long.parseLong(id.substring(0, 13)) * 1000 + Math.abs(id.substring(13).hashCode() % 1000);
  }
    /**
     * Builds the cash session tid. With the lowercase header, the digits before the first space
     * lose their dashes and are followed by the ddMMyy date and the session counter: "123-456",
     * "010203" and 2 give 1234560102032. With the capitalised header, it switches on support and
     * returns getSupportCashHandNum alone. When neither header matches outside support, the tid is
     * built from the date and counter only.
     */
    private long loadGameIDCashGameOnFile(String firstLine, String dateStdr,
      int numberOfCashgame) {
    String strNum = "";
    try {
      if (firstLine.contains("Hand History for Game ")) {
        strNum = firstLine.substring(firstLine.indexOf("Hand History for Game ") + "Hand History for Game ".length());
        strNum = strNum.substring(0, strNum.indexOf(" "));
        strNum = strNum.replace("-", "")+"";
      }
	  else if( firstLine.contains("Hand History For Game ") ) {
		  this.support = true;
		  strNum = getSupportCashHandNum(firstLine) + "";
	  }
    } catch (Exception e) {
      logError(firstLine, 22);
    }
    if(this.support == true) {
      long tid = Long.parseLong(strNum);
      return tid;
    }
    long tid = Long.parseLong(strNum + dateStdr + numberOfCashgame);
    return tid;
  }
  
  /**
   * Maps header text to a game variant, where order matters because later tests are looser. "Omaha
   * Hi Game Table (PL)" is tested before "Game Table (PL)", which would mean hold'em. Plain "Texas
   * Hold'em" means limit only after the NL and PL forms have failed. Omaha H/L, Stud, Razz and 5
   * Card Draw become OTHER_VARIANT, and unmatched text leaves the variant unchanged.
   */
  private void loadGameTypeSession(String limitSTR) {
    if (limitSTR.contains("Omaha Hi Game Table (PL)")) {
      this.game.setGameVariant(GameVariant.POT_LIMIT_OMAHA);
    }
    else if ((limitSTR.contains("NL Texas Hold'em")) || (limitSTR.contains("NLTexas Hold'em")) || (limitSTR.contains("Game Table (NL)"))) {
      this.game.setGameVariant(GameVariant.NO_LIMIT_HOLD_EM);
    }
    else if ((limitSTR.contains("PL Texas Hold'em")) || (limitSTR.contains("PLTexas Hold'em")) || (limitSTR.contains("Game Table (PL)"))) {
      this.game.setGameVariant(GameVariant.POT_LIMIT_HOLD_EM);
    }
    else if (limitSTR.contains("Texas Hold'em")) {
      this.game.setGameVariant(GameVariant.LIMIT_HOLD_EM);
    }
    else if ((limitSTR.contains("PL Omaha")) || (limitSTR.contains("PLOmaha"))) {
      this.game.setGameVariant(GameVariant.POT_LIMIT_OMAHA);
    }
    else if (limitSTR.contains("Omaha") && !limitSTR.contains("Omaha H/L")) {
      this.game.setGameVariant(GameVariant.LIMIT_OMAHA);
    }
    else if (limitSTR.contains("5 Card Draw")) {
      this.game.setGameVariant(GameVariant.OTHER_VARIANT);
    }
    else if (limitSTR.contains("Stud Hi")) {
      this.game.setGameVariant(GameVariant.OTHER_VARIANT);
    }
    else if (limitSTR.contains("Stud H/L")) {
      this.game.setGameVariant(GameVariant.OTHER_VARIANT);
    }
    else if (limitSTR.contains("Omaha H/L")) {
      this.game.setGameVariant(GameVariant.OTHER_VARIANT);
    }
    else if (limitSTR.contains("Razz")) {
      this.game.setGameVariant(GameVariant.OTHER_VARIANT);
    } 
        
  }
  /**
   * Same mapping as loadGameTypeSession, applied to one hand, which it returns. getHand stops
   * parsing a hand once this yields OTHER_VARIANT.
   */
  private PokerHand loadGameTypeHand(String limitSTR, PokerHand hand) {
    if (limitSTR.contains("Omaha Hi Game Table (PL)")) {
      hand.setGameVariant(GameVariant.POT_LIMIT_OMAHA);
    }
    else if ((limitSTR.contains("NL Texas Hold'em")) || (limitSTR.contains("NLTexas Hold'em"))|| (limitSTR.contains("Game Table (NL)"))) {
      hand.setGameVariant(GameVariant.NO_LIMIT_HOLD_EM);
    }
    else if ((limitSTR.contains("PL Texas Hold'em")) || (limitSTR.contains("PLTexas Hold'em"))|| (limitSTR.contains("Game Table (PL)"))) {
      hand.setGameVariant(GameVariant.POT_LIMIT_HOLD_EM);
    }
    else if (limitSTR.contains("Texas Hold'em")) {
      hand.setGameVariant(GameVariant.LIMIT_HOLD_EM);
    }
    else if ((limitSTR.contains("PL Omaha")) || (limitSTR.contains("PLOmaha"))) {
      hand.setGameVariant(GameVariant.POT_LIMIT_OMAHA);
    }
    else if (limitSTR.contains("Omaha") && !limitSTR.contains("Omaha H/L")) {
      hand.setGameVariant(GameVariant.LIMIT_OMAHA);
    }
    else if (limitSTR.contains("5 Card Draw")) {
      hand.setGameVariant(GameVariant.OTHER_VARIANT);
    }
    else if (limitSTR.contains("Stud Hi")) {
      hand.setGameVariant(GameVariant.OTHER_VARIANT);
    }
    else if (limitSTR.contains("Stud H/L")) {
      hand.setGameVariant(GameVariant.OTHER_VARIANT);
    }
    else if (limitSTR.contains("Omaha H/L")) {
      hand.setGameVariant(GameVariant.OTHER_VARIANT);
    }
    else if (limitSTR.contains("Razz")) {
      hand.setGameVariant(GameVariant.OTHER_VARIANT);
     
    }
    return hand;
  }
  
  /**
   * Removes the currency markers, keeping the amounts and other text.
   */
  private String subCurrency(String text) {
    return text.replace("EUR", "").replace("$", "").replace("€", "").replace("USD", "");
  }
  
  /**
   * Sets up the game from a hand's three header lines. Year and month come from the second line's
   * date (Calendar field 1 is YEAR and field 2 is MONTH, counted from 0). Without any tournament
   * marker the session is cash (type 2), and its tid, tidTemp, fast-fold specialty, variant,
   * currency and cash name are derived. Otherwise it is a tournament (type 1), with tid, variant,
   * tidTemp, specialty, name, structure and buy-in. Exceptions are logged and leave the game
   * partly set.
   */
  private void getSession(String firstLine, String secondLine, String thirdLine, String fileName, int numberOfCashgame, List<File> allFiles)
  {
    if ((secondLine != null) && (secondLine.contains("(MTT ID "))) {
      this.support = true;
    }
    Calendar dateSession = Calendar.getInstance();
    dateSession.setTimeInMillis(loadDateInMillis(secondLine));
    this.game.setYear(dateSession.get(1));
    this.game.setMonth(dateSession.get(2));
    try {
      // The three header lines are counted as read before anything can fail.
      this.game.addLineRead();
      this.game.addLineRead();
      this.game.addLineRead();
      if( firstLine == null || secondLine == null ) {
        return;
      }
      // Trny, Buy-in or Tourney on the second line, or freeroll, tournoi, Cash Booster or Sit & Go
      // on the third, all compared in lower case, mark a tournament.
      if (!secondLine.toLowerCase().contains("Trny".toLowerCase()) && !secondLine.toLowerCase().contains(" Buy-in ".toLowerCase()) && !secondLine.toLowerCase().contains(" Tourney ".toLowerCase()) && !thirdLine.toLowerCase().contains(" freeroll ".toLowerCase()) && !thirdLine.toLowerCase().contains(" tournoi ".toLowerCase())
        && !thirdLine.toLowerCase().contains(" Cash Booster ".toLowerCase()) && !thirdLine.toLowerCase().contains(" Sit & Go ".toLowerCase()) )
      {
        this.game.setSessionType(2);
        long idSession = 0L;
        SimpleDateFormat dfDay = new SimpleDateFormat("ddMMyy");
        String dateStr = dfDay.format(dateSession.getTime());
        idSession = loadGameIDCashGameOnFile(firstLine, dateStr, numberOfCashgame);
        this.game.setTid(idSession);
        // tidTemp comes from the file name, tried in order: between the last '#' and the last '_';
        // after "Table  " (two spaces) up to " (" or '_'; before the last '_'; or before the last
        // '.'.
        if( fileName.contains("#") && fileName.contains("_") ) {
          SelnolinUtils.info("Party nameFile with SHARP:" + fileName);
          this.game.setTidTemp(fileName.substring(fileName.lastIndexOf("#") + 1, fileName.lastIndexOf("_")));
        }
        else if (fileName.contains("Table  ")) {
          if( fileName.contains("(") ) {
            this.game.setTidTemp(fileName.substring(fileName.lastIndexOf("Table  ") + "Table  ".length(), fileName.lastIndexOf(" (")));
          }
          else if( fileName.contains("_") ) {
            this.game.setTidTemp(fileName.substring(fileName.lastIndexOf("Table  ") + "Table  ".length(), fileName.lastIndexOf("_")));
          }
          else {
            SelnolinUtils.error("WARNING : no tidtemp found:" + fileName);
          }
        }
        else if(fileName.contains("_")) {
          this.game.setTidTemp(fileName.substring(0, fileName.lastIndexOf("_")));
        }
        else if(fileName.indexOf(".")!=-1) {
          this.game.setTidTemp(fileName.substring(0, fileName.lastIndexOf(".")));
        }
        else if(fileName.indexOf(".")==-1) {
          this.game.setTidTemp(fileName);          
        }
        String limitCashSTR = secondLine;
        String secondLineLowerCase = secondLine.toLowerCase();
        if ((secondLineLowerCase.contains("spotpoker")) || (secondLineLowerCase.contains("spot poker")) || (secondLineLowerCase.contains("fastpoker")) || 
          (secondLineLowerCase.contains("fast poker")) || (secondLineLowerCase.contains("fastforward")) || 
          (secondLineLowerCase.contains("fast forward"))) {
          this.game.setGameSpecialty(GameSpecialty.FAST_FOLD_CG_TYPE);
        }
        loadGameTypeSession(limitCashSTR);
        // Keeps the text after the first euro sign (the whole line when there is none) up to the
        // last " - ", then detects the variant again on that shorter text.
        limitCashSTR = limitCashSTR.substring(limitCashSTR.indexOf("€") + 
          "€".length());
        limitCashSTR = limitCashSTR.substring(0, limitCashSTR.lastIndexOf(" - "));
        
        loadGameTypeSession(limitCashSTR);
        
        
        limitCashSTR = limitCashSTR.replace("NL Texas Hold'em", "").replace("PL Texas Hold'em", "").replace("Texas Hold'em", "").replace("PL Omaha", "").replace("PLOmaha", "").replace("Texas Hold'em", "");        
        limitCashSTR = limitCashSTR.trim().replace(" -", "");
        // Table name: the third line up to " (", then whatever follows the last "Table ".
        String name = thirdLine;
        if( !" (".isEmpty() && name.contains(" (") ) {
          name = name.substring(0, name.indexOf(" ("));
        }
        if (name.contains("Table ")) {
          name = name.substring(name.lastIndexOf("Table ") + "Table ".length());
        }        
        com.selnolin.x3.common.poker.PokerVariables.Currency currency = getCurrency(limitCashSTR, thirdLine, fileName); 
        
        
        limitCashSTR = subCurrency(limitCashSTR);
        this.game.setCurrency(currency);
        // The first token of the second line holds the stakes. With a '/', the big blind times
        // 100, truncated to int, leads the cash name, so "€1/€2" with table "Alpha" gives "200 -
        // Alpha".
        String limit = secondLine.substring(0, secondLine.indexOf(" "));
        if (limit.contains("/")) {
          
          float bb = Float.parseFloat(limit.split("/")[1].replace("EUR", "").replace("€", "").replace("$", "").replace("USD", "").replace("£", ""));   
          int limiteFlt = (int)(bb * 100.0F);
          this.cashName = ("" + limiteFlt + " - " + name.trim());
          super.buildNameCASH(this.game, this.cashName, RoomType.PARTYGAMING);
        }
        else {
          this.cashName = (limit.replace("EUR", "").replace("€", "").replace("$", "").replace("USD", "").replace("£", "") + " - " + name.trim());
          super.buildNameCASH(this.game, this.cashName, RoomType.PARTYGAMING);
        }
      }
      else {
        // Tournament: the tid, and the variant from the text before the first ':'. Unsupported
        // variants return before the name, buy-in and currency are set.
        this.game.setSessionType(1);
        long tid = loadGameIDTournament(fileName, secondLine, thirdLine);
        this.game.setTid(tid);
        String limitTournamentSTR = secondLine;
        if( !":".isEmpty() ) {
          limitTournamentSTR = limitTournamentSTR.substring(0, limitTournamentSTR.indexOf(":"));
        }
        loadGameTypeSession(limitTournamentSTR);
        if (this.game.getGameVariant() == GameVariant.OTHER_VARIANT) {
          return;
        }
        if( isShootOut(firstLine) ) {
          this.game.setGameSpecialty(GameSpecialty.SHOOTOUT_TYPE);
        }
        // tidTemp comes from the file name, tried in order: inside "Round(...)"; inside the last
        // parentheses; between the last '_' and the '.'; after one of several words for table, up
        // to the last '_' or '.'; the second '_'-separated part; or the whole name without ".txt".
        if (fileName.contains(" Round(") && fileName.contains(") Table")) {
          this.game.setTidTemp(fileName.substring(fileName.indexOf("(") + 1, fileName.indexOf(")")));
        }
        else if( fileName.contains("(") && fileName.contains(")") ) {
          this.game.setTidTemp(fileName.substring(fileName.lastIndexOf("(") + 1, fileName.lastIndexOf(")")));
        } 
        else if( fileName.contains("#") && fileName.contains("_") ) {
          this.game.setTidTemp(fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf(".")));
        }
        else if (fileName.contains("Table ")) {
          String tidTemp = fileName.substring(fileName.lastIndexOf("Table ") + "Table ".length());
          if( tidTemp.contains("_") ) {
            tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf("_"));
          }
          else {
            tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf("."));
          }
          this.game.setTidTemp(tidTemp);
        }
        
        else if (fileName.contains("Tavolo ")) {
          String tidTemp = fileName.substring(fileName.lastIndexOf("Tavolo ") + "Tavolo ".length());
          if( tidTemp.contains("_") ) {
            tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf("_"));
          }
          else {
            tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf("."));
          }
          this.game.setTidTemp(tidTemp);
        }
        else if (fileName.contains("Tabela ")) {
          String tidTemp = fileName.substring(fileName.lastIndexOf("Tabela ") + "Tabela ".length());
          if( tidTemp.contains("_") ) {
            tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf("_"));
          }
          else {
            tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf("."));
          }
          this.game.setTidTemp(tidTemp);
        }
        else if (fileName.contains("Mesa ")) {
          String tidTemp = fileName.substring(fileName.lastIndexOf("Mesa ") + "Mesa ".length());
          if( tidTemp.contains("_") ) {
            tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf("_"));
          }
          else {
            tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf("."));
          }
          this.game.setTidTemp(tidTemp);
        }
        else if (fileName.contains("Tisch ")) {
          String tidTemp = fileName.substring(fileName.lastIndexOf("Tisch ") + "Tisch ".length());
          if( tidTemp.contains("_") ) {
            tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf("_"));
          }
          else {
            tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf("."));
          }
          this.game.setTidTemp(tidTemp);
        }
        else if (fileName.contains("Tafel ")) {
          String tidTemp = fileName.substring(fileName.lastIndexOf("Tafel ") + "Tafel ".length());
          if( tidTemp.contains("_") ) {
            tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf("_"));
          }
          else {
            tidTemp = tidTemp.substring(0, tidTemp.lastIndexOf("."));
          }
          this.game.setTidTemp(tidTemp);
        }
        else if( fileName.contains("_") ) {
          try {
            this.game.setTidTemp(fileName.replace(".txt", "").split("_")[1]);
          } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
          }
        }
        else {
          try {
            this.game.setTidTemp(fileName.replace(".txt", ""));
          } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
          }
        }
        // The coin-flip table only sets coinFlipTable, while DON names on the third line set
        // DON_TYPE.
        if(thirdLine.contains("Table Pile ou Face")) {
          this.coinFlipTable = true;
        }
        else if(thirdLine.contains("Quitte ou Double") || thirdLine.contains("Double or Nothing")) {
          this.game.setGameSpecialty(GameSpecialty.DON_TYPE);
        }
        // The tournament name is the file name before its last '(' or, without one, before its
        // last space. Only a name with neither falls back to the third line, between "Table " and
        // '('.
        String tournamentName = "";
        if( !fileName.contains("Loading String") ) {
          if( fileName.contains("(") ) {
            tournamentName = fileName.substring(0, fileName.lastIndexOf("(")).trim();
          }
          else if( fileName.contains(" ") ) {
            tournamentName = fileName.substring(0, fileName.lastIndexOf(" ")).trim();
          }
          else if( thirdLine.startsWith("Table ") && thirdLine.contains("(") ) {
            tournamentName = thirdLine.substring("Table ".length(), thirdLine.indexOf("(")).trim();
          }
          else {
            super.buildNameMTT(true, this.game, "", RoomType.PARTYGAMING);
          }
        }
        else {
            System.err.println("name case 5");
            super.buildNameMTT(true, this.game, "", RoomType.PARTYGAMING);
        }
        
        // A "(MTT Tournament ...)" part of the second line overrides the name taken from the file
        // name.
        if (secondLine.contains("(MTT Tournament ")) {
          tournamentName = secondLine.substring(secondLine.indexOf("(MTT Tournament ")+1);
          tournamentName = tournamentName.substring(0, tournamentName.indexOf(")"));
        }
        // A bare "Turbo" name is replaced from the third line: "Table Daily (777) Table #3" gives
        // "Daily".
        if (tournamentName.equals("Turbo")) {
          String name = thirdLine.substring(0, thirdLine.lastIndexOf(") Table "));
          tournamentName = name.substring("Table ".length(), name.lastIndexOf(" ("));
        } else if ( tournamentName.contains("Qualif Ticket ") ) {
          try {
            // The token after "Qualif Ticket " becomes priceOfTicket; a parse failure is logged
            // and leaves it unchanged.
            String price = tournamentName.substring(tournamentName.indexOf("Qualif Ticket ")+"Qualif Ticket ".length());
            price = price.substring(0, price.indexOf(" "));
            this.priceOfTicket = FormatAmount(price);
          }catch(Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
          }
        }
        
        if ( !tournamentName.isEmpty() ) {
          this.game.setName(tournamentName.trim());
          // The structure follows the name: "Standard" is normal, "Hyper Turbo" is super turbo,
          // and any other "Turbo" is turbo.
          if( tournamentName.equals("Standard") ) {
            this.game.setGameStructure(FilterVariables.GameStructure.NORMAL);
          }
          else if(tournamentName.contains("Hyper Turbo")) {
            this.game.setGameStructure(FilterVariables.GameStructure.SUPERTURBO);
          }
          else if(tournamentName.contains("Turbo")) {
            this.game.setGameStructure(FilterVariables.GameStructure.TURBO);
          }
        }
        loadBuyInRakeAndCurrency(secondLine, thirdLine, fileName);
        this.tmpSecondLine = secondLine;
        this.tmpThirdLine = thirdLine;
       
      }
      
    } catch (Exception e) {
      this.game.setFiles(allFiles);
      this.game.setRoomType(RoomType.PARTYGAMING);
      logError(firstLine, 22);
      SelnolinUtils.error(e.getMessage(), e);
    }
  }
  
  /**
   * Parses "sb/bb" with an optional "- ante" part; amounts may carry currency markers and a K
   * suffix. A K amount containing a '.' is parsed without the K and multiplied by 1000; otherwise
   * "K" becomes "000". For example, "1.5K/3K - 300" gives ante 300, small blind 1500 and big blind
   * 3000. The big blind's decimal test looks at the whole blinds string.
   */
  private void setTournamentBlinds(String blindesStr, PokerHand hand) throws Exception {
    float smallBlind = 0.0F;
    float bigBlind = 0.0F;
    if(blindesStr.contains("-")) {
      float ante = 0.0f;
      String anteStr = blindesStr.split("-")[1].replace("EUR", "").replace("$", "").replace("£", "").replace(" ", "");                  
      if( anteStr.contains("K") && anteStr.contains(".") ) {
        ante = FormatAmount(anteStr.replace("K", "").trim());
        ante *= 1000.0f;
      }
      else {
        ante = FormatAmount(anteStr.replace("K", "000").trim());
      }
      hand.setAnte(ante);
      blindesStr = blindesStr.split("-")[0].trim();
    }
    String smallBlindStr = blindesStr.split("/")[0].replace("EUR", "").replace("$", "").replace("£", "").replace(" ", "");
    if( smallBlindStr.contains("K") && smallBlindStr.contains(".") ) {
      smallBlind = FormatAmount(smallBlindStr.replace("K", "").trim());
      smallBlind *= 1000.0f;
    }
    else {
      smallBlind = FormatAmount(smallBlindStr.replace("K", "000").trim());
    }
    
    if( blindesStr.contains("K") && blindesStr.contains(".") ) {
      bigBlind = FormatAmount(blindesStr.split("/")[1].replace("EUR", "").replace("$", "").replace("£", "").replace(" ", "").replace("K", "").trim());
      bigBlind *= 1000.0f;
    }
    else {
      bigBlind = FormatAmount(blindesStr.split("/")[1].replace("EUR", "").replace("$", "").replace("£", "").replace(".", "").replace(" ", "").replace("K", "000").trim());
    }
    hand.setSmallBlind(smallBlind);
    hand.setBigBlind(bigBlind);
  }
  
  /**
   * Keeps the text after the first " - ", converts it with the GUI service's date parser for this
   * room, then with RoomImport.
   */
  private long loadDateInMillis(String line) {
    if(line.contains(" - ")) {
      line = line.substring(line.indexOf(" - ")+" - ".length());
    }
    line.trim();
    line = SelnolinApplication.getGuiService().loadDateInMillisPartygaming(line);
    return super.loadDateInMillis(line, RoomType.PARTYGAMING,false);
  }

  /**
   * Seat (stored as a float) and amount of every side-pot win in the current hand, cleared by
   * getHand. It is used to recognise an uncalled bet that was reported as a win.
   */
  private List<float[]> sidePotsWon = new ArrayList<>();
  /**
   * Reads one hand body from the buffer and returns the hand. It returns null when a header line
   * is missing, loading is cancelled, a seat is anonymised, the hero is not seated, endOfHand
   * rejects the hand, or anything throws. Hands of an unsupported variant are returned right after
   * the header, without reading their body. The hand number, tournament blinds, table and
   * guarantees come from the headers. The body is read up to the next "Game #" or "#Game " line,
   * or a blank line in the support format.
   */
  private PokerHand getHand(String firstLine, String secondLine, String thirdLine, BufferedReader buffer, boolean keepBuffersForHud)
  {
    try {
      
      // Per-hand state must be cleared here, because the same importer parses every hand in turn.
      multiPseudos.clear();
      sidePotsWon.clear();
      this.pseudosWhoEverPlay.clear();
      this.button = 0;
      this.sbPseudo = "";
      this.bbPseudo = "";
      this.sbDontPlayTheHand = false;
      this.sbPost = false;
      this.bbPost = false;
      PokerHand hand = new PokerHand(this.game);
      hand.setRoomType(this.game.getRoomType());
      hand.setNbSeats(this.game.getNbSeats());
      PokerStep stepPreflop = new PokerStep(PokerVariables.Step.PREFLOP, hand);
      hand.addStep(stepPreflop);
      firstLine = removeHeader(buffer, firstLine);
      if ((firstLine == null) || (secondLine == null) || (thirdLine == null))
      {
        return null;
      }
      // An empty header line is replaced by the next line read, which is counted as read.
      if (firstLine.isEmpty())
      {
        firstLine = buffer.readLine();
        this.game.addLineRead();
        firstLine = removeHeader(buffer, firstLine);
      }
      if (secondLine.isEmpty())
      {
        secondLine = readHeaderLine(buffer);
        this.game.addLineRead();
      }
      if (thirdLine.isEmpty())
      {
        thirdLine = readHeaderLine(buffer);
        this.game.addLineRead();
      }
      
      String strDate = secondLine;
      hand.setStartDate(new Timestamp(loadDateInMillis(strDate)));
      loadGameTypeHand(secondLine, hand);
      if (hand.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
        return hand;
      }
      String strNum = "";
      // Hand number: the lowercase header gives its first token without dashes, and a capitalised
      // cash header uses getSupportCashHandNum. A capitalised tournament header keeps only the
      // digits, at most 11, and also sets the tid and name from the second line. If the text after
      // the first ')' reads "(Sunday Special #987)", that gives tid 987 and name "Sunday Special".
      try {
        if (firstLine.contains("Hand History for Game ")) {
          strNum = firstLine.substring(firstLine.indexOf("Hand History for Game ") + 
            "Hand History for Game ".length());
          strNum = strNum.substring(0, strNum.indexOf(" "));
          strNum = strNum.replace("-", "");
        }
        else if (firstLine.contains("Hand History For Game ") && !secondLine.contains(" Tourney ")) {
          this.support = true;
          strNum = "" + getSupportCashHandNum(firstLine);
        }
        else if (firstLine.contains("Hand History For Game ")) {
          this.support = true;
          strNum = firstLine.substring(firstLine.indexOf("Hand History For Game ") + 
            "Hand History For Game ".length());
          strNum = strNum.substring(0, strNum.indexOf(" "));
          StringBuffer sb = new StringBuffer();
          for (int k = 0; k < strNum.length(); k++) {
            try {
              Integer.parseInt(strNum.charAt(k)+"");
              sb.append(strNum.charAt(k)+"");
            }catch(Exception e) {}
          }
          strNum = sb.toString();
          if(strNum.length()>11) {
            strNum = strNum.substring(0,11);
          }
          String sessionName = secondLine.substring(secondLine.indexOf(")") + 1).trim();
          sessionName = sessionName.substring(sessionName.indexOf("(") + 1).trim();
          String tid = sessionName.substring(sessionName.indexOf("#")+1);
          tid = tid.substring(0, tid.indexOf(")"));
          this.game.setTid(Long.parseLong(tid));
          sessionName = sessionName.substring(0, sessionName.indexOf("#")).trim();
          this.game.setName(sessionName);
          if( sessionName.equals("Standard") ) {
            this.game.setGameStructure(FilterVariables.GameStructure.NORMAL);
          }
          else if(sessionName.contains("Hyper Turbo")) {
            this.game.setGameStructure(FilterVariables.GameStructure.SUPERTURBO);
          }
          else if(sessionName.contains("Turbo")) {
            this.game.setGameStructure(FilterVariables.GameStructure.TURBO);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        logError(firstLine, 22);
      }
      // An unparsable number is logged and replaced by a new session error id, so the hand still
      // has a number.
      try {
        hand.setHandNum(Long.parseLong(strNum));
      } catch (Exception e) {
        e.printStackTrace();
        logError(firstLine, 22);
        SelnolinUtils.error(e.getMessage(), e);
        incrementSessionErrorId();
        hand.setHandNum(this.getSessionErrorId());
      }
      
      // Tournament blinds come from the first parentheses of the second line or, in the support
      // format, from the text before " Tourney " with an optional " Ante n" part. A failure is
      // logged and falls back to 1 and 3. Cash hands start from the game's blinds, which the blind
      // posts in setPokerAction update.
      if (this.game.getSessionType() == 1) {
        float smallBlind = 0.0F;
        float bigBlind = 0.0F;
        try {
          String blindesStr = secondLine;
          if( !this.support && blindesStr.contains("(") ) {
            blindesStr = blindesStr.substring(blindesStr.indexOf("(") + "(".length());
            blindesStr = blindesStr.substring(0, blindesStr.indexOf(")"));
            setTournamentBlinds(blindesStr, hand);
          }
          else if (this.support && blindesStr.contains(" Tourney ")) {
            blindesStr = blindesStr.substring(0,blindesStr.indexOf(" Tourney ")).trim();
            
            if( blindesStr.contains(" Ante ") ) {
              hand.setAnte(FormatAmount(blindesStr.substring(blindesStr.indexOf(" Ante ") + " Ante ".length()).trim()));
              blindesStr = blindesStr.substring(0,blindesStr.indexOf(" Ante ")).trim();
            }
            if(blindesStr.contains("-")) {
              float ante = 0.0f;
              String anteStr = blindesStr.split("-")[1].replace("EUR", "").replace("$", "").replace("£", "").replace(" ", "");                  
              if( anteStr.contains("K") && anteStr.contains(".") ) {
                ante = FormatAmount(anteStr.replace("K", "").trim());
                ante *= 1000.0f;
              }
              else {
                ante = FormatAmount(anteStr.replace("K", "000").trim());
              }
              hand.setAnte(ante);
              blindesStr = blindesStr.split("-")[0].trim();
            }
            String smallBlindStr = blindesStr.split("/")[0].replace("EUR", "").replace("$", "").replace("£", "").replace(" ", "");
            if( smallBlindStr.contains("K") && smallBlindStr.contains(".") ) {
              smallBlind = FormatAmount(smallBlindStr.replace("K", "").trim());
              smallBlind *= 1000.0f;
            }
            else {
              smallBlind = FormatAmount(smallBlindStr.replace("K", "000").trim());
            }
            
            if( blindesStr.contains("K") && blindesStr.contains(".") ) {
              bigBlind = FormatAmount(blindesStr.split("/")[1].replace("EUR", "").replace("$", "").replace("£", "").replace(" ", "").replace("K", "").trim());
              bigBlind *= 1000.0f;
            }
            else {
              bigBlind = FormatAmount(blindesStr.split("/")[1].replace("EUR", "").replace("$", "").replace("£", "").replace(".", "").replace(" ", "").replace("K", "000").trim());
            }
            hand.setSmallBlind(smallBlind);
            hand.setBigBlind(bigBlind);
          }
        } catch (Exception e) {
          logError(secondLine, 22);
          hand.setSmallBlind(1.0F);
          hand.setBigBlind(3.0F);
        }
      }
      else {
        hand.setSmallBlind(this.game.getSbCashGame());
        hand.setBigBlind(this.game.getBbCashGame());
      }
      if (this.game.getSessionType() == 1) {
          initTable(thirdLine, hand);
          guessGuarantees(thirdLine);
      }
      
      String line = "";
      // The line that ends the hand is consumed here; the caller's removeHeader then skips ahead
      // to the next header.
      while(((line = buffer.readLine()) != null && 
            (!line.contains("Game #")) && 
            (!line.contains("#Game ")) &&
            (!this.support || line.isEmpty()==false))) {
        
        if ((keepBuffersForHud == false) && (!SelnolinApplication.getGameService().isLoading()))
        {
          this.game.getHands().clear();
          return null;
        }
        this.game.addLineRead(); 
        
        String strButton = "1";
        // An explicit "button is on seat #" line always sets the button, while "Seat n is the
        // button" only fills it when none is set yet.
        if (line.contains("The button is on seat #")) {
          strButton = line.substring(line.indexOf("The button is on seat #") + 
            "The button is on seat #".length());
          hand.setButtonSeat(Integer.parseInt(strButton));
        } 
        else if (line.contains("Seat ") && line.contains(" is the button")) {
          strButton = line.substring(line.indexOf("Seat ") + "Seat ".length());
          if( !" is the button".isEmpty() ) {
            strButton = strButton.substring(0, strButton.indexOf(" is the button"));
          }
          if(hand.getButtonSeat()<1) hand.setButtonSeat(Integer.parseInt(strButton));
        }
        else if ( line.toLowerCase().startsWith("seat ") && hand.getLastStep().getStep() == PokerVariables.Step.PREFLOP) {
          if (this.game.getSessionType() == 1) {
            initSeatMTT(line, hand);
          } else if(!initSeatCashGame(line, hand)) {
            SelnolinUtils.warn("Skipping hand +" + hand.getHandNum() + ", player anonymised");
            return null;
          }
        } else if ( line.contains("** Dealing ")) {
          initStep(line, hand);
        }      
        else if ( line.startsWith("Total number of players :")) {
          int nbPlayers = Integer.parseInt(line.substring(line.indexOf(" : ") + 3, line.indexOf("/")));          
          int nbSeats = Integer.parseInt(line.substring(line.lastIndexOf("/") + 1).trim());
          if(nbPlayers>nbSeats) logError("Players > Seats", 15);
          hand.setNbSeats(nbSeats);
          if(this.game.getNbSeats()<2) this.game.setNbSeats(nbSeats);
        } else if ( line.startsWith("There will be a break in ")) { 
        } else if(line.startsWith("Trny:")) {
        }
        else if(line.startsWith("Blinds(") || line.startsWith("Blinds-Antes(")) {
          // A "Blinds(" line sets the tournament blinds only when the header gave no big blind.
          if (this.game.getSessionType() == 1) {
            if ((hand.getBigBlindOfHand() == 0.0f) && (line.contains(")")) ) {
              try
              {
                setTournamentBlinds(
                    line.substring(line.indexOf("(") + "(".length(), line
                    .lastIndexOf(")")), hand);
              } catch (Exception e) {
                logError(line, 28);
              }
            }
          }
        }
        else if ((line.contains(" time bank for this hand")) || (line.contains("did not respond in time")) || (line.contains("has left the table.")) || 
          (line.contains("could not respond in time.")) || (line.contains("has joined the table")) || (line.contains("is sitting out")) || 
          (line.contains("has been reconnected and has ")) || (line.contains(" is disconnected. We will wait for ")) || 
          (line.contains(" has joined the table")) || (line.contains(" has been moved from table ")) || (line.contains("Your time bank will be activated ")) || 
          (line.contains("Your timebank will be activated ")) || (line.contains(" abandon rapide")) || (line.contains("Currently you do not have any time left ")) || 
          (line.contains("will be using their time bank")) || (line.equals("Congratulations  Players, you have reached the Final Table"))) {
          
        }
        else if (line.equals("The tournament is now finished as the remaining prizes are of equal value.")) {
          this.EQUALS_PRIZE = true;
        }
        else {
          manageStep(line, hand);
        }
      }

       
      // When a seat has an uncalled bet, this checks whether the log also reported that money as a
      // win. printed starts true in the support format. It also becomes true when a side-pot win
      // at that seat matches the bet within 0.01, or when the total collected exceeds the pot
      // minus half the bet and the seat collected at least the bet. If printed is true and more
      // than one unfolded player showed more than one card, up to the bet is taken off that seat's
      // collected amount.
      if (hand.getFinallyUnCalledBet() > 0.0F && hand.getSeatUncalledBet() > 0) {
        boolean printed = support;
        for (float[] sidePot : sidePotsWon) {
          if ((int)sidePot[0] != hand.getSeatUncalledBet())
            continue;
          if (Math.abs(sidePot[1] - hand.getFinallyUnCalledBet()) >= 0.01f)
            continue;
          printed = true;
        }
        List<Integer> folded = new ArrayList<>();
        for (PokerStep step : hand.getSteps()) {
          for (PokerAction action : step.getActions()) {
            if (action.getEventType() == HandEventType.FOLD && action.getPlayer() != null) {
              folded.add(action.getPlayer().getSeat());
            }
          }
        }
        int atShowdown = 0;
        for (PokerPlayer player : hand.getPlayers()) {
          if (player == null || folded.contains(player.getSeat()) || player.getCards().size() <= 1) continue;
          ++atShowdown;
        }
        float bet = hand.getFinallyUnCalledBet();
        float collected = hand.getHandSeat(hand.getSeatUncalledBet()).getCollected();
        if (hand.getTotalCollect() > hand.getPotSize() - bet / 2f && collected >= bet - Math.max(0.01f, 4 * Math.ulp(bet))) {
          printed = true;
        }
        if (printed && atShowdown > 1) {
          hand.addSeatCollect(hand.getSeatUncalledBet(), -Math.min(collected, bet));
        }
      }
      // On the coin-flip table the big blind is placed on seat 1.
      if (this.coinFlipTable) {
        hand.setBBSeat(1);
      }
      // Once a hero name is known, a hand without that player is dropped.
      if ((this.game.getPseudoHero() != null) && (!this.game.getPseudoHero().isEmpty())) {
        if (hand.getPlayer(this.game.getPseudoHero()) == null) return null;
      }
      if (super.endOfHand(hand, keepBuffersForHud) == false) {
        return null;
      }
      return hand;
    } catch (Exception e) {
    	SelnolinUtils.error(e.getMessage(), e);
    	logError("Error in getting hand :" + firstLine, 50);
    	return null; 
    }
  }
  
  /**
   * Reads the table number after "Table #", up to the next space, into both the hand and the game.
   * Without "Table #", or on failure, the table is 1. When the game's tid is flagged as wrong, the
   * tid is retried from the last parentheses before "Table #" and, for "Table Loading String"
   * lines, from the first parentheses.
   */
  private void initTable(String line, PokerHand hand) {
    int table = 1;
    String numeroTableSTR = line;
    try {
      if (line.contains("Table #")) {
        numeroTableSTR = numeroTableSTR.substring(numeroTableSTR.indexOf("Table #") + "Table #".length());
        numeroTableSTR = numeroTableSTR.substring(0, numeroTableSTR.indexOf(" "));
        table = Integer.parseInt(numeroTableSTR);
        hand.setTable(table);
        this.game.setTable(table);
        if(this.game.isTidError()) {
          
          try {
            String tidStr = line.substring(0, line.indexOf("Table #"));
            tidStr = tidStr.substring(tidStr.lastIndexOf("(")).replace("(", "").replace(")", "").trim();
            long tid = Long.parseLong(tidStr);
            this.game.setTid(tid);
            this.game.setTidError(false);
          }
          catch(Exception e) {
            e.printStackTrace();
          }
          if( line.contains("Table Loading String") ) {
            try {
              String tidStr = line.substring(line.indexOf("("), line.indexOf(")")).replace("(", "").replace(")", "").trim();
              long tid = Long.parseLong(tidStr);
              this.game.setTid(tid);
              this.game.setTidError(false);
            }
            catch(Exception e) {
              e.printStackTrace();
            }          
          }
          
        }
        
      }
      else {
        hand.setTable(1);
        this.game.setTable(1);
      }
    }catch(Exception e) {
      logError(line, 22);
      hand.setTable(1);
      this.game.setTable(1);
    }
  }
  
  /**
   * For guaranteed tables, the number after " x ", with any 'T' removed, becomes
   * GUARANTEED_PLACE_PRICE, so "Gtd 10 x 50T Seats" gives 50. Currency markers are removed first.
   */
  private void guessGuarantees(String thirdLine) {
    if (thirdLine.contains(" Gtis ") || thirdLine.contains(" Gtd ")) {
      String line = new String(thirdLine);
      line = line.replace("EUR", "").replace(" EUR", "");
      line = line.replace("€", "").replace(" EUR", "");
      line = line.replace("$", "").replace(" USD", "");
      line = line.replace("USD", "").replace(" USD", "");
      line = line.replace("£", "");
      if (line.contains(" x ")) {
        String[] splits = line.split(" x ");
        try {
          this.GUARANTEED_PLACE_PRICE = Float.parseFloat(splits[1].split(" ")[0].replace("T", ""));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Cash session name built by getSession. It is kept so that setSupportCashCurrency can rebuild
   * the game name after a currency change.
   */
  private String cashName = "";
  
  /**
   * The first of $, € or £ found in a stack amount sets the game currency, and when it differs
   * from the current one the cash name is rebuilt. Amounts without these signs change nothing.
   */
  private void setSupportCashCurrency(String amount) {
    PokerVariables.Currency currency = null;
    if( amount.contains("$") ) {
      currency = PokerVariables.Currency.DOLLAR;
    }
    else if( amount.contains("€") ) {
      currency = PokerVariables.Currency.EURO;
    }
    else if( amount.contains("£") ) {
      currency = PokerVariables.Currency.STERLING;
    }
    if( currency != null && currency != this.game.getCurrency() ) {
      this.game.setCurrency(currency);
      super.buildNameCASH(this.game, this.cashName, RoomType.PARTYGAMING);
    }  
  }
  
  /**
   * Records a cash-game seat "Seat n: name (chips)" and returns false to make getHand drop the
   * hand. Outside the support format, seven-character names starting with "Player" go to the
   * anonymised check. Player1 to Player9 return false, and other such names return true without a
   * seat. Zero-chip seats are skipped, and parse errors are logged and return false.
   */
  private boolean initSeatCashGame(String line, PokerHand hand)
  {
    try {
      
      String strSeat = line.substring(line.toLowerCase().indexOf("seat ") + 
        "seat ".length());
      strSeat = strSeat.substring(0, strSeat.toLowerCase().indexOf(": "));
      int seat = Integer.parseInt(strSeat);
      String pseudo = line.substring(line.indexOf(": ") + 
        ": ".length());
      pseudo = pseudo.substring(0, pseudo.indexOf(" ("));
      // The stack is read from the last parentheses on the line, and the name up to the first "
      // (".
      String strChips = line.substring(line.lastIndexOf(" (") + 
        " (".length());
      strChips = strChips.substring(0, strChips.lastIndexOf(")"));
      float chips = FormatAmount(strChips.replace(",", "").replace("â‚¬", ""));
      if( this.support ) {
        setSupportCashCurrency(strChips);
      }
      if( this.support || (pseudo.startsWith("Player") == false) || pseudo.length() != 7 ) {
        if(chips==0) {
          return true;      
        }
        super.setInitialChipsCG(seat, pseudo, chips, hand);
      }
      else {
        try {
          int playerNum = Integer.parseInt(pseudo.replace("Player", ""));
          if((playerNum>=1) && (playerNum<=10)) {
            return false;
          }
          return true;
        }catch(Exception e) {
          return true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      logError(line, 16);
      SelnolinUtils.error(e.getMessage(), e);
      return false;
    }
    return true;
  }
  
  /**
   * Same seat parsing for tournaments. A name starting with "Player" and holding no chips is
   * logged and not seated. Failures are logged without stopping the hand.
   */
  private void initSeatMTT(String line, PokerHand hand)
  {
    try {
      String strSeat = line.substring(line.toLowerCase().indexOf("seat ") + "seat ".length());
      strSeat = strSeat.substring(0, strSeat.toLowerCase().indexOf(": "));
      int seat = Integer.parseInt(strSeat);
      String pseudo = line.substring(line.indexOf(": ") + ": ".length());
      pseudo = pseudo.substring(0, pseudo.indexOf(" ("));
      String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
      strChips = strChips.substring(0, strChips.lastIndexOf(")"));
      float chips = FormatAmount(strChips.replace(",", ""));
      if(pseudo.startsWith("Player") && (chips==0) ) {
        SelnolinUtils.error("Empty unknown player !");        
      }
      else {
        super.setInitialChipsMTT(seat, pseudo, chips, hand, false);
      }
    } catch (Exception e) {
      logError(line, 16);
      SelnolinUtils.error( e.getMessage(), e);
    }
  }
  
  /**
   * Starts a new street from a "** Dealing " line. FIRST lines are read like the plain form,
   * SECOND and down-card lines are ignored, and any unrecognised street is logged. At the flop,
   * missing blinds are filled in first. The flop replaces the board cards, and the turn and river
   * add to them.
   */
  private void initStep(String line, PokerHand hand)
  {
    try
    {
      if (line.startsWith("** Dealing FIRST ")) {
        line = "** Dealing " + line.substring("** Dealing FIRST ".length());
      }
      else if (line.startsWith("** Dealing SECOND ")) {
        return;
      }
      PokerVariables.Step stepType = PokerVariables.Step.PREFLOP;
      PokerStep step = new PokerStep(stepType, hand);
      if (line.startsWith("** Dealing down cards **"))
      {
        return;
      }
      if (line.startsWith("** Dealing Flop ** "))
      {
    	  
        // Tournament hand with more than two players and no big blind yet. Seats are walked from
        // the button, wrapping so that seat 6 of 6 continues at 1. The first occupied seat posts
        // the small blind if that player was also in the previous hand at the same table. The next
        // occupied seat then posts the big blind under the same condition. A walk longer than
        // nbSeats is logged and stopped.
        if ( (!bbPost) && (this.game.getSessionType() == 1) && (hand.getNbPlayers()>2)  ) {
            PokerHand lastHand = this.game.getLastHand(); 
            if((lastHand!=null) && (lastHand.getTable() == hand.getTable()) ) {
		        int buttonSeat = hand.getButtonSeat();
		        if(buttonSeat>0) {
			        boolean playerFind = false, sbFind = false;
			        int nbtry = 0, sbSeat = buttonSeat;
			        while(!playerFind) {
			          sbSeat ++;
			          if(sbSeat > this.game.getNbSeats()) sbSeat = 1;
			          PokerPlayer playerSeat = hand.getPlayer(sbSeat);
			          if(playerSeat!=null) {
			        	playerFind = true;
			            if(lastHand.getPlayer(playerSeat.getPseudo())!=null) {
					      	sbFind = true;
					      	setSmallBlind(playerSeat, hand);
			            }
			          }
			          nbtry ++;
			          if( nbtry > this.game.getNbSeats() ) {
			            logError(line, 28);
			            playerFind = true;
			          }
			        }
			        if(sbFind) {
					  nbtry = 0;
					  int bbSeat = sbSeat;
					  playerFind = false;
					  while(!playerFind) {
					    bbSeat ++;
					    if(bbSeat > this.game.getNbSeats()) bbSeat = 1;
					    PokerPlayer playerSeat = hand.getPlayer(bbSeat);
					    if(playerSeat!=null) {
					      playerFind = true;
					      if(lastHand.getPlayer(playerSeat.getPseudo())!=null) {
					        sbFind = true;
					        setBigBlind(playerSeat, hand);
					      }
					    }
					    nbtry ++;
					    if( nbtry > this.game.getNbSeats() ) {
					      logError(line, 28);
					      playerFind = true;
					    }
					  }
				  }
			  }
	    }     
    }

        // If nobody acted before the flop, the next two seat numbers after the button are taken as
        // the blinds. These seats are assumed to be occupied, and a null player ends in the catch,
        // which logs the line.
        if ((this.someonePlayPreflop == false) ) {
          int button = hand.getButtonSeat();
          if (button < hand.getNbSeats()) { 
            button++;
          } else {
            button = 1;
          }
          this.sbPseudo = hand.getPlayer(button).getPseudo();
          if (button < hand.getNbSeats()) {
            button++;
          } else {
            button = 1;
          }
          this.bbPseudo = hand.getPlayer(button).getPseudo();
        }
        // Pending blinds are posted, unless the small blind sits on the button or the hand said
        // there was none.
        if ( (this.sbDontPlayTheHand == false) 
          && (this.sbPost == false) &&
          (this.sbPseudo.isEmpty() == false) ) {
          PokerPlayer playerSB = hand.getPlayer(this.sbPseudo);
          if(playerSB.getSeat() != hand.getButtonSeat())
            setSmallBlind(playerSB, hand);
        } 
        if ((this.bbPost == false) && (this.bbPseudo.isEmpty() == false) ) {
          PokerPlayer playerBB = hand.getPlayer(this.bbPseudo);
          setBigBlind(playerBB, hand);
        }
        // Heads-up hands without a button take the seat stored in button.
        if(hand.getNbPlayers() == 2) {
          if(hand.getButtonSeat() < 1) {
            hand.setButtonSeat(this.button);                  
          }
        }

        stepType = PokerVariables.Step.FLOP;
        String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
        if( "]".isEmpty() == false ) {
          cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
        }
        List<PokerCard> cards = super.getCards(cardsStr);
        hand.setCards(cards);
       
      }
      
      else if (line.startsWith("** Dealing Turn ** "))
      {
        stepType = PokerVariables.Step.TURN;
        String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
        if( "]".isEmpty() == false ) {
          cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
        }
        List<PokerCard> cards = super.getCards(cardsStr);
        hand.getCards().addAll(cards);
        
      }
      
      else if (line.startsWith("** Dealing River ** "))
      {
        stepType = PokerVariables.Step.RIVER;
        String cardsStr = line.substring(line.lastIndexOf("[") + "[".length());
        if( "]".isEmpty() == false ) {
          cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
        }
        List<PokerCard> cards = super.getCards(cardsStr);
        hand.getCards().addAll(cards);
      }
      if (stepType == PokerVariables.Step.PREFLOP)
      {
        logError(line + " [" + hand.getHandNum() + "]", 25);
        return;
      }
      step.setStep(stepType);
      hand.addStep(step);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      logError(line + " [" + hand.getHandNum() + "]", 25);
    }
  }
  
  /**
   * Parses an amount after removing currency signs, brackets, parentheses and apostrophes. With
   * both ',' and '.', the earlier one is the thousands separator: "1,234.56" and "1.234,56" both
   * give 1234.56. A lone separator followed by exactly three digits is a thousands separator, so
   * "1,234" and "1.234" give 1234. Otherwise a comma becomes the decimal point, so "1,5" gives
   * 1.5. If parsing still fails, the first run of digits is used ("12abc" gives 12); anything else
   * is logged and returns 0.
   */
  private float FormatAmount(String amountStr) throws Exception
  {
    String newAmountStr = amountStr.trim();
    float value;
    try
    {
      newAmountStr = newAmountStr.trim().replace("$", "").replace("USD", "").replace("EUR", "").replace("€", "").replace(")", "").replace("(", "").replace("'", "").trim().replace("].", "").replace("[", "").replace("]", "").replace("â‚¬", "").trim();
      
      int commaIndex = newAmountStr.indexOf(",");
      int pointIndex = newAmountStr.indexOf(".");
      if ((commaIndex != -1) && (pointIndex != -1))
      {
        if (commaIndex < pointIndex)
        {
          newAmountStr = newAmountStr.replaceAll(",", "");
        }
        else
        {
          newAmountStr = newAmountStr.replaceAll("\\.", "");
          newAmountStr = newAmountStr.replace(",", ".");
        }
      }
      else if (commaIndex != -1)
      {
        String[] splits = newAmountStr.split(",");
        if (splits[1].length() == 3) {
          newAmountStr = newAmountStr.replace(",", "");
        } else {
          newAmountStr = newAmountStr.replace(",", ".");
        }
      }
      else if (pointIndex != -1)
      {
        String[] splits = newAmountStr.split("\\.");
        if (splits[1].length() == 3) {
          newAmountStr = newAmountStr.replace(".", "");
        }
      }
      try
      {
        value = Float.parseFloat(newAmountStr.replace(" ", ""));
      }
      catch (Exception e)
      {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(newAmountStr.replace(" ", ""));
        matcher.find();
        value = Float.parseFloat(matcher.group());
      }
    }
    catch (Exception e)
    {
      SelnolinUtils.error("format error:" + amountStr + "/" + newAmountStr);
      e.printStackTrace();
      return 0;
    }
    return value;
  }
  
  
  /**
   * Routes a body line: "Dealt to " to hole cards, lines without ':' to player actions, "Rebuy: X
   * rebuys N chips" to rebuyMTT, and any other line with ':' to chat. Errors are logged with code
   * 25.
   */
  private void manageStep(String line, PokerHand hand)
  {
    hand.getLastStep();
    try {
      if (line.startsWith("Dealt to ")) {
        setHeroHoleCards(line, hand);
      }
      else if ((line.contains(":")) == false) {
        if (line.trim().isEmpty() == false) {
          setPokerAction(line, hand);
        }
        
      }
      else if (!line.startsWith("Rebuy: ")) {
          setTchatAction(line, hand);
    	  
      } else {
        // Only the part after the last "Rebuy: " is used, and lines without " rebuys " are
        // ignored.
        String pseudoAmountSTR = line.substring(line.lastIndexOf("Rebuy: ") + "Rebuy: ".length());
        String[] pseudoAmounts = pseudoAmountSTR.split(" rebuys ");
        if (pseudoAmounts.length > 1) {
          String pseudo = pseudoAmounts[0];
          PokerPlayer player = hand.getPlayer(pseudo);
          String amountStr = pseudoAmounts[1].substring(0, pseudoAmounts[1].indexOf(" chips"));
          try {
            float chips = FormatAmount(amountStr);
            super.rebuyMTT(this.game, hand, player, chips, pseudo);
          } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
          }
        }
      }
    } catch (Exception e) {
      logError(line, 25);
      SelnolinUtils.error(e.getMessage(), e);
    }
  }  

  /**
   * Records the name from a "Dealt to name [ cards ]" line as the session hero, with a new
   * PokerPlayer.
   */
  private void setHeroSession(String line)
  {
    try {
      String pseudo = line.substring("Dealt to ".length(), line.lastIndexOf(" [ "));
      this.game.setPseudoHero(pseudo);
      PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomType.PARTYGAMING);
      this.game.setHero(ownerPlayer);
    }
    catch (Exception e) {
      logError("Error get pseudo hero of session :" + line, 21);
    }
  }
  /**
   * Gives the hero their hole cards and makes them the hand's hero. A "Dealt to" line for another
   * name marks the hand as having a new hero, which loadGame drops. Lines ending in "null" are
   * ignored.
   */
  private void setHeroHoleCards(String line, PokerHand hand) {
    String strCards = "";
    try {
      if (line.endsWith("null")) {
        return;
      }
      String pseudo = line.substring("Dealt to ".length(), line.lastIndexOf(" [ "));
      if (!pseudo.equals(this.game.getPseudoHero())) {
        hand.setNewHero(true);
        return;
      }
      PokerPlayer player = hand.getPlayer(pseudo);
      if (player == null) {
        logError(line + " [" + hand.getHandNum() + "]", 15);
        return;
      }
      strCards = line.substring(line.lastIndexOf("[") + 1, line.lastIndexOf("]"));
      List<PokerCard> cards = super.getCards(strCards);
      player.setCards(cards);
      hand.setHero(player);
      setHeroSession(line);
    } catch (Exception e) {
      e.printStackTrace();
    	logError(line + "[" + hand.getHandNum() + "]", 29);
    }
  }
  
  /**
   * Returns the name between "Dealt to " and the last " [ ", or "" after logging when the line
   * lacks that form. loadGame reads "" as no hero.
   */
  private String getHeroSession(String line) {
	  try {
		  	String pseudo = line.substring("Dealt to ".length(), line.lastIndexOf(" [ "));
		  	return pseudo;
		    } catch (Exception e) {
		    logError("Error get pseudo hero of session :" + line, 21);
		    }
	  return "";
  }
  /**
   * Comma-joined winner lists already credited in the current hand, so a shared-knockout line seen
   * twice is counted once; getHand clears it.
   */
  private List<String> multiPseudos = new ArrayList<String>();
  /**
   * Parses one action line of the form "name action [amount]". Names with spaces are resolved word
   * by word. A line that matches no player falls back to the finish handler for "Congratulations,
   * " and "Player " lines, and is otherwise ignored. Outside the support format, it also infers
   * and posts blinds missing from the log before recording the action.
   */
  private void setPokerAction(String line, PokerHand hand)
  {
	// Double spaces are collapsed in the support format, so the word-by-word name search sees
	// single separators.
	if( this.support ) { line = line.replace("  ", " "); }
    String pseudo = "";
    PokerPlayer player = null;
    hand.getLastStep();
    if (line.startsWith("There is no Small Blind in this hand"))
    {
      this.sbDontPlayTheHand = true;
      return; 
    }
    String strAction = "";
    try {
      pseudo = line.substring(0, line.indexOf(" "));
      player = hand.getPlayer(pseudo);
      String resteLigne = line;
      // A comma in the first word means several players shared a knockout. Each of k winners is
      // credited bounty / 2 / k, cut to two decimals, so 10 shared among 3 gives 1.66. The hero's
      // own-head bookkeeping gets the full share, 10 / 3.
      if (pseudo.contains(",")) {
        if (this.multiPseudos.contains(pseudo))  {
          return;
        }
        this.multiPseudos.add(pseudo);
        String[] pseudos = pseudo.split(",");
        String against = subString(line, "have knocked out ", " and won an equal share of the ").trim();
        String amountWinStr = subString(line, " and won an equal share of the ", " bounty prize");
        float bountyShare = FormatAmount(amountWinStr) / pseudos.length;
        
        float amountWin = FormatAmount(amountWinStr) / 2 / pseudos.length;
        amountWinStr = "" + amountWin;
        String[] splits = amountWinStr.split("\\.");
        if (splits.length == 2) {
          int nbDigits = splits[1].length();
          if (nbDigits > 2) {
            amountWinStr = splits[0] + "." + splits[1].substring(0, 2);
            amountWin = Float.parseFloat(amountWinStr);
          }
        }
        BigDecimal bd = new BigDecimal(amountWin);
        bd = bd.setScale(2, RoundingMode.HALF_DOWN);
        for (String string : pseudos) {
          player = hand.getPlayer(string);        
          
          super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, against, bd.floatValue());
      
          SelnolinApplication.getGameRepository().addKO(this.game, hand, pseudo, against, amountWin);
          if (player.getPseudo().equals(this.game.getPseudoHero())) {
            this.game.addAmountKO(amountWin);          
            addHeroKnockOut(hand, bountyShare, amountWin);
          }
        }
        return;
      }
      strAction = line.substring(line.indexOf(" ") + " ".length());
      // Words are appended to the name until a player matches; if none does, substring fails and
      // the catch below handles the line.
      while (player == null) {
        resteLigne = resteLigne.substring( resteLigne.indexOf(" ") +  " ".length());
        pseudo = pseudo + " " + resteLigne.substring(0, resteLigne.indexOf(" "));
        player = hand.getPlayer(pseudo);
        strAction = resteLigne;
        strAction = strAction.substring(strAction.indexOf(" ") + " ".length());
      }
    } catch (Exception e1) {
      if ((line.startsWith("Congratulations, ")) || (line.startsWith("Player "))) {
        doFinishPlace(line, hand);
        return;
      }
      return;
    }
    // Card reveals in the "shown [" form are ignored. In the support format, "collected", "didn't
    // bet" and "receives" lines are skipped, because balance lines carry those amounts.
    if (strAction.startsWith("shown [")) {
      return;
    }
    if ((this.support) && (
      (strAction.startsWith("collected ")) || 
      (strAction.startsWith("didn't bet")) ||
      (strAction.startsWith("receives ")) )) {
      return;
    }

    try
    {
      HandEventType type = HandEventType.NONE;
      float amount = 0.0F;
      if( this.support == false ) {
        // With more than two players, the first action of each new name shifts the blind guesses:
        // sbPseudo takes bbPseudo, bbPseudo takes the name, and the name's seat goes into button.
        // When a name acts a second time, the guessed blinds not yet posted are posted first,
        // unless the small blind sits on the button.
        if ((hand.getNbPlayers() > 2) && (!strAction.contains("posts ante ")) && (!strAction.contains("posts big blind ")) && (!strAction.contains("posts small blind ")))
        {
          if ((this.pseudosWhoEverPlay.contains(pseudo)) ) {
            if ((this.sbDontPlayTheHand == false) && (this.sbPost == false) && 
              (this.sbPseudo.isEmpty() == false)) {
              PokerPlayer playerSB = hand.getPlayer(this.sbPseudo);
              if(playerSB.getSeat() != hand.getButtonSeat()) {
                setSmallBlind(playerSB, hand);
              }
              else {
                this.sbDontPlayTheHand = true;
              }
            }
            if ((this.bbPost == false) && 
              (this.bbPseudo.isEmpty() == false)) {
              PokerPlayer playerBB = hand.getPlayer(this.bbPseudo);
              setBigBlind(playerBB, hand);
            }
            if(hand.getButtonSeat() < 1) {
              hand.setButtonSeat(this.button);                  
            }
          }
          else {
            this.pseudosWhoEverPlay.add(pseudo);
            this.sbPseudo = this.bbPseudo;
            this.bbPseudo = pseudo;
            try {
              this.button = player.getSeat();
            }catch(Exception exc) {
              exc.printStackTrace();
              SelnolinUtils.info("action error on line[pseudo="+pseudo+"]:" + line);               
            }
          }
        }else if ((hand.getNbPlayers() == 2) && (!strAction.contains("posts ante ")) && (!strAction.contains("posts big blind ")) && (!strAction.contains("posts small blind ")))
        {
          if (this.sbPost == false) {
            PokerPlayer playerSB = hand.getPlayer(pseudo);
            setSmallBlind(playerSB, hand);
            if(hand.getButtonSeat()<1) hand.setButtonSeat(playerSB.getSeat());
          }
          else if (this.bbPost == false) {
            PokerPlayer playerBB = hand.getPlayer(pseudo);
            setBigBlind(playerBB, hand);              
          }
        } 
      }
      if (strAction.startsWith("folds"))
      {
        type = HandEventType.FOLD;
      }
      else if (strAction.startsWith("posts ante ")) {
        type = HandEventType.POSTS_ANTE;
        String strAnte = line.substring(line.lastIndexOf("posts ante ") + "posts ante ".length()).replace(" [all in]", "");
        float ante = FormatAmount(strAnte);
        amount = ante;
      }
      else if (strAction.startsWith("posts small blind ")) {
        type = HandEventType.POSTS_SB;
        String strSB = line.substring(line.lastIndexOf("posts small blind ") + "posts small blind ".length()).replace(" [all in]", "");
        float sb = FormatAmount(strSB);
        
        amount = sb;
        player.setSmallBlind(true);
        if (this.game.getSessionType() == 2) {
          hand.setSmallBlind(sb);
          this.game.setSbCashGame(sb);
        }
        this.sbPost = true;
        if(hand.getNbPlayers()==2) {
          if(hand.getButtonSeat()<1) hand.setButtonSeat(player.getSeat());
        }        
      }
      else if (strAction.startsWith("posts big blind + dead ")) {
        type = HandEventType.POSTS_BB;
        
        String strBB = line.substring(line.lastIndexOf("posts big blind + dead ") + "posts big blind + dead ".length()).replace(" [all in]", "");
        if(strBB.endsWith(" out of position")) {
          strBB = strBB.replace(" out of position", "");
        }
        float missBB = FormatAmount(strBB.replace(",", "."));
        missBB -= this.game.getBbCashGame();
        if(missBB>0) {
          super.addPokerAction(player, hand, HandEventType.POSTS_DEAD_BB, missBB);
        }
        amount = this.game.getBbCashGame();
      }
      else if (strAction.startsWith("posts big blind ")) {
        // Posting a big blind updates the game's big blind, which later cash hands start from and
        // which the dead-blind case uses. The player is marked as big blind only when no big blind
        // was posted earlier in the hand.
        type = HandEventType.POSTS_BB;
        String strBB = line.substring(line.lastIndexOf("posts big blind ") + "posts big blind ".length()).replace(" [all in]", "");
        if(strBB.endsWith(" out of position")) {
          strBB = strBB.replace(" out of position", "");
        }
        float bb = FormatAmount(strBB);
        amount = bb;
        this.bbPost = true;
        this.game.setBbCashGame(bb);
        if(hand.isBigblindEverPost()) {
          
        }
        else {
          player.setBigBlind(true);
        }        
      }
      else if (strAction.startsWith("checks"))
      {
        type = HandEventType.CHECK;
        this.someonePlayPreflop = true;
      }
      else if (strAction.startsWith("calls "))
      {
        type = HandEventType.CALL;
        String amountSTR = line.substring(line.lastIndexOf("calls ") + "calls ".length()).replace(" [all in]", "");
        amount = FormatAmount(amountSTR);
        this.someonePlayPreflop = true;
      }
      else if (strAction.startsWith("bets ")) {
        type = HandEventType.BET;
        String amountSTR = line.substring(line.lastIndexOf("bets ") + "bets ".length()).replace(" [all in]", "");
        amount = FormatAmount(amountSTR);
      }
      else if (strAction.startsWith("raises ")) {
        type = HandEventType.RAISE;
        String amountSTR = line.substring(line.lastIndexOf("raises ") + "raises ".length()).replace(" [all in]", "");
        if(amountSTR.contains(" to ")) {
          amountSTR = amountSTR.substring(0, amountSTR.indexOf(" to "));
        }
        amount = FormatAmount(amountSTR);
        float everBet = hand.getAmountEverBet(player.getSeat());
        amount += everBet;
        this.someonePlayPreflop = true;
      }
      else if (strAction.startsWith("shows ")) {
        type = HandEventType.SHOW;
        try {
          if( line.contains("[") && line.contains("]") ) {
            String strCards = "";
            strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
            player.setCards(super.getCards(strCards));
          }
        }catch(Exception e) {
         logError(line + "[" + hand.getHandNum() + "]", 29);
        }
      }
      else if (strAction.startsWith("wins ")) {
        String amountSTR = line.substring(line.lastIndexOf("wins ") + "wins ".length());
        if( " chips".isEmpty()==false && amountSTR.contains(" chips") ) {
          amountSTR = amountSTR.substring(0, amountSTR.indexOf(" chips"));
        }
        if( this.game.getSessionType() == 2 ) {
          if( " from the".isEmpty()==false && amountSTR.contains(" from the") ) {
            amountSTR = amountSTR.substring(0, amountSTR.indexOf(" from the"));
          }
        }
        amount = FormatAmount(amountSTR);
        hand.addSeatCollect(player.getSeat(), amount);
        if( line.contains(" from the side pot") ) {
          sidePotsWon.add(new float[] {player.getSeat(), amount});
        }
      }

      else if (strAction.contains("doesn't show [ "))
      {
        String strCards = "";
        if (strAction.contains("[")) {
          strCards = strAction.substring(strAction.lastIndexOf("[") + "[".length(), strAction.lastIndexOf("]"));
          player.setCards(super.getCards(strCards));
          type = HandEventType.MUCK;
          amount = 0.0F;
        }
        else {
          type = HandEventType.REALLYMUCK;
          amount = 0.0F;
        }
      }
      else if (strAction.contains("does not show"))
      {
        super.addPokerAction(player, hand, HandEventType.REALLYMUCK, 0.0F);
      }
      
      else if (line.contains("is all-In")) {
        this.someonePlayPreflop = true;
        String amountSTR = line.substring(line.lastIndexOf("is all-In") + "is all-In".length());
        if (amountSTR.endsWith(".")) {
          return;
        }
        amount = FormatAmount(amountSTR);
        if( (hand.getLastBet() == 0) && (hand.getLastStep().getStep() != PokerVariables.Step.PREFLOP) ) {
          type = HandEventType.BET;          
        }
        else {
          float everBet = hand.getAmountEverBet(player.getSeat());
          float toCall = hand.getLastBet() - everBet;
          toCall = SelnolinUtils.get2Float(toCall);
          if (amount > toCall) {
            type = HandEventType.RAISE;
            amount += everBet;
          }
          else if (amount <= toCall) {
            type = HandEventType.CALL;          
          }
        }
      }

     
      else if (strAction.contains("finished in ")) {
        
        doFinishPlace(line, hand);
      } 
      else if( strAction.contains("has knocked out ") && strAction.contains(" and won a ") && strAction.contains(" bounty prize") ) {
        String against = subString(line, "has knocked out ", " and won a ").trim();
        String amountWinStr = subString(line, " and won a ", " bounty prize");
        float bounty = FormatAmount(amountWinStr);
        float amountWin = bounty / 2;
        amountWinStr = "" + amountWin;
        String[] splits = amountWinStr.split("\\.");
        if (splits.length == 2) {
          int nbDigits = splits[1].length();
          if (nbDigits > 2) {
            amountWinStr = splits[0] + "." + splits[1].substring(0, 2);
            amountWin = Float.parseFloat(amountWinStr);
          }
        }
        BigDecimal bd = new BigDecimal(amountWin);
        bd = bd.setScale(2, RoundingMode.HALF_DOWN);
        super.addPokerAction(player, hand, HandEventType.WIN_BOUNTY, against, bd.floatValue());
        if (player.getPseudo().equals(this.game.getPseudoHero())) {
          this.game.addAmountKO(amountWin);
          addHeroKnockOut(hand, bounty, amountWin);
        }
      }
      else if (this.support && line.contains(" balance ") ) {
        if( strAction.contains("[") && player.getPseudo().equals(hand.getHero().getPseudo()) == false ) {
          String strCards = strAction.substring(strAction.indexOf("[") + "[".length(), strAction.indexOf("]"));
          player.setCards(super.getCards(strCards));
          super.addPokerAction(player, hand, HandEventType.SHOW, 0.0F);
        }
        if( strAction.contains(" collected ") ) {
          String amountStr = strAction.substring(strAction.indexOf(" collected ") + " collected ".length());
          amountStr = amountStr.substring(0, amountStr.indexOf(","));
          amount = FormatAmount(amountStr);
          hand.addSeatCollect(player.getSeat(), amount);
        }
      }
      else if (line.endsWith(" Forward Folds")) {
        
      }
      else {
        // Unrecognised actions are logged with code 30, and no action is recorded.
        logError(line, 30);
      }
      if (type != HandEventType.NONE) {
        super.addPokerAction(player, hand, type, amount);
      }
    } catch (Exception e) {
      e.printStackTrace();
      logError("action error on line:" + line, 30);
      SelnolinUtils.error(e.getMessage(), e);
    }
  }
  
  /**
   * Posts the hand's small blind, or the whole stack when the stack does not exceed the blind: 30
   * chips against a blind of 50 posts 30. sbPost is set in both cases.
   */
  private void setSmallBlind(PokerPlayer playerSB, PokerHand hand) {
    float sb = hand.getSmallBlind();
    this.sbPost = true;
    if (playerSB.getChips() - sb > 0.0F) {
      super.addPokerAction(playerSB, hand, HandEventType.POSTS_SB, sb);
    }
    else {
      super.addPokerAction(playerSB, hand, HandEventType.POSTS_SB, playerSB.getChips());
    }    
  }
  /**
   * Same as setSmallBlind, for the big blind, using the hand's big blind and setting bbPost.
   */
  private void setBigBlind(PokerPlayer playerBB, PokerHand hand) {
    this.bbPost = true;
    float bb = hand.getBigBlindOfHand();
    if (playerBB.getChips() - bb > 0.0F) {
      super.addPokerAction(playerBB, hand, HandEventType.POSTS_BB, bb);
    }
    else {
      super.addPokerAction(playerBB, hand, HandEventType.POSTS_BB, playerBB.getChips());
    }    
  }
  
  /**
   * Returns the text after the last prefix and before the first following suffix; a missing marker
   * leaves that side uncut. "X has knocked out Y and won a 5 bounty prize", with " and won a " and
   * " bounty prize", gives "5".
   */
  private String subString(String texte, String prefix, String suffix) {
    if( !prefix.isEmpty() && texte.contains(prefix) ) {
      texte = texte.substring(texte.lastIndexOf(prefix) + prefix.length());
    }
    if( !suffix.isEmpty() && texte.contains(suffix) ) {
      texte = texte.substring(0, texte.indexOf(suffix));
    }
    return texte;
  }  
  
  /**
   * Chat lines "name: text": the name is everything before the last colon. Lines from unknown
   * names, or before any step, are ignored.
   */
  private void setTchatAction(String line, PokerHand hand)
  {
    try
    {
      PokerStep step = hand.getLastStep();
      String pseudo = line.substring(0, line.lastIndexOf(":")).trim();
      PokerPlayer player = hand.getPlayer(pseudo);
      if ((step != null) && (player != null))
      {
        String tchat = line.substring(line.lastIndexOf(":") + 
          ":".length());
        super.addTchat(player, hand, HandEventType.SAID, tchat);
      }
    } catch (Exception e) {
      logError(line + " [" + hand.getHandNum() + "]", 26);
    }
  }
  
  /**
   * Skips to the next hand header and returns it, or null at the end of input or on error. A
   * single-winner knockout line found first, outside any hand, is credited to the game's last hand
   * with the same half-bounty rule as in setPokerAction.
   */
  public String removeHeader(BufferedReader firstBuffer, String firstLine) throws IOException
  {
    try {
      if (firstLine == null) {
        return null;
      }
      if( firstLine.contains("has knocked out ") && firstLine.contains(" and won a ") && firstLine.contains(" bounty prize") ) {
          String pseudo = firstLine.substring(0, firstLine.indexOf("has knocked out ")).trim();
          
          if(this.game.getLastHand() != null) {
            PokerPlayer player = this.game.getLastHand().getPlayer(pseudo);
            if(player!=null) {
              String against = firstLine.substring(firstLine.indexOf("has knocked out ")+"has knocked out ".length());
              against = against.substring(0, against.indexOf(" and won a ")).trim();
              String amountWinStr = subString(firstLine, " and won a ", " bounty prize");
              float bounty = FormatAmount(amountWinStr);
              
              float amountWin = bounty/2;
              amountWinStr = ""+amountWin;
              String[] splits = amountWinStr.split("\\.");
              if(splits.length==2) {
                int nbDigits = splits[1].length();
                if(nbDigits>2) {
                  amountWinStr = splits[0]+"."+splits[1].substring(0,2);
                  amountWin = Float.parseFloat(amountWinStr);
                }
              }
              BigDecimal bd = new BigDecimal(amountWin);
              bd = bd.setScale(2, RoundingMode.HALF_DOWN);
              System.err.println("bounty "+bd+" for "+player+" against "+against);
              super.addPokerAction(player, this.game.getLastHand(), HandEventType.WIN_BOUNTY, against, bd.floatValue());
              SelnolinApplication.getGameRepository().addKO(this.game, this.game.getLastHand(), pseudo, against, amountWin);
              if (player.getPseudo().equals(this.game.getPseudoHero())) {
                this.game.addAmountKO(amountWin);           
                addHeroKnockOut(this.game.getLastHand(), bounty,  amountWin);
              }
            }
          }
          firstLine = firstBuffer.readLine();
          this.game.addLineRead();
          if (firstLine == null) {
            return null;
          }
      }
      while(!firstLine.startsWith("***** Hand History for") && !firstLine.startsWith("***** Hand History For")) {
        firstLine = firstBuffer.readLine();
        this.game.addLineRead();
        if (firstLine == null) {
          return null;
        }      
      }
       
    } catch (Exception e) {
      logError(firstLine, 22);
      return null;
    }
    return firstLine;
  }

  /**
   * Kept open across loadHUDGame calls, so each call resumes where the previous one stopped;
   * destroy closes them.
   */
  Reader reader = null;
  BufferedReader buffer = null;
  /**
   * Closes the HUD reader and buffer, ignoring any failure, including a field that is still null.
   */
  @Override
  public void destroy() {
    try {
      this.reader.close();
    } catch (Exception localException1) {
    }
    try
    {
        this.buffer.close();
    } catch (Exception localException2) {
    }    
  }

	/**
	 * The file most recently passed to loadGame or loadHUDGame.
	 */
	File file = null;

	/**
	 * Reads the lines added since the last call and parses each hand header with getHand, keeping
	 * HUD buffers. In cash sessions, a gap of more than 600000 ms between hand times discards the
	 * hands collected earlier in this call, so only the latest session's hands are added. Lines
	 * are counted only when at least one hand was found, and calculateOtherWins runs after every
	 * call.
	 */
	public void loadHUDGame(File file, RoomType roomType) throws Exception {
		this.file = file;
		try {
			String line = null;
			if (this.reader == null) {
				this.reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				this.buffer = new BufferedReader(this.reader);
			}
			List<PokerHand> hands = new ArrayList<PokerHand>();
			int nbNewLines = 0;
			Timestamp dateLastHand = null;
			while ((line = buffer.readLine()) != null) {
				nbNewLines ++;
				// The header and the two header lines read here add three to the count; body lines
				// are counted by getHand itself.
				if( line.startsWith("***** Hand History") ) {
					nbNewLines ++;
					String secondLine = readHeaderLine(buffer);
					Timestamp dateCurrentHand = new Timestamp(loadDateInMillis(secondLine));
					nbNewLines ++;
					String thirdLine = readHeaderLine(buffer);
					PokerHand hand = getHand(line, secondLine, thirdLine, buffer, true);
					if(hand != null) {
						if( dateLastHand != null && this.game.getSessionType() == 2 ) {
							long nbMillis = dateCurrentHand.getTime() - dateLastHand.getTime();
							if (nbMillis > 600000l) {
								hands.clear();
							}
						}
						hands.add(hand);
					}
					dateLastHand = dateCurrentHand;
				}
			}
			if( hands.size() > 0 ) {
				this.game.addLinesRead(nbNewLines);
			}
			this.game.setNoneHandsFromLoadHUD(hands.size()==0);
			for(PokerHand hand:hands) {
				this.game.addHand(hand, true, true);
			}
			
			calculateOtherWins();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}
	
	@Override
	public boolean manageAddedHand() {
		return true;
	}
  
}
