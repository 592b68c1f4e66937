/*
 * Builds a PokerGame session and its PokerHand objects from one room's text hand histories.
 * loadGame reads the first header block to set session parameters through getSession, then reopens
 * the file and passes each line containing "Game #" to getHand, which consumes that hand's lines
 * up to the blank line ending its summary. Action lines go through manageStep and setPokerAction
 * into the superclass's addPokerAction. Session type 1 is a tournament and 2 a cash game; in cash
 * games a pause of over ten minutes closes one session and opens the next. loadHUDGame keeps its
 * reader in fields, so each call resumes where the previous one stopped.
 */
package com.selnolin.x3.server.game.peoplesnetwork;

import com.google.common.base.Joiner;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.game.eightpoker.common.EightPokerVariables;
import com.selnolin.x3.server.game.peoplesnetwork.common.PeoplesNetworkVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables.HandEventType;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Managing PeoplesNetwork poker rooms.
 * 
 */
public class PeoplesNetworkImport extends RoomImport implements PeoplesNetworkVariables, GlobalVariables {

    /**
     * Highest seat number seen by initSeatCashGame and initSeatMTT across every hand this instance
     * parses. It is never reset. loadHUDGame rounds it up for cash games and copies it into the
     * game only when it exceeds the seat count taken from the header.
     */
    private int nbSeats = 0;

    /**
     * Constructor to import PeoplesNetwork room.
     * 
     * @param game
     */
    public PeoplesNetworkImport(PokerGame game) {
        super(game);
        this.game.setRoomType(RoomVariables.RoomType.PEOPLES_NETWORK);
    }

    @Override
    public PokerGame getSession() {
        // Returns the same game object that all the parsing methods mutate, so callers see every
        // change made during a load.
        return game;
    }

    /**
     * Initializing the parameters for the log of an error while loading a
     * history hand.
     * 
     * @param message
     *            the error's message
     * @param typeError
     */
    private void loggerError(String message, int typeError) {
        // The type codes passed in this class group the errors: 1 unsupported variant, 16 amounts
        // and chip stacks, 22 header, date and buy-in parsing, 23 gains, 25 street headers, 26
        // chat, 30 actions, 31 win amounts and 50 a failed load.
        super.loggerErrorParsingHand(message, typeError);
    }

    /**
     * Loading a full session (TourneySession or CashGame's Session)
     * 
     * <li>load date
     * <li>load pseudo hero
     * <li>load game variant
     * <li>load nb seats of the table
     * <li>load buy in and rake of the tourney
     * <li>load some parameters on the session
     */
    public void loadGame(List<File> allFiles, boolean keepBuffersForHud) throws Exception {

        everAsk = false;

        // Only the first file of the list is parsed, although the whole list is stored on the
        // game. An empty list throws here, before the try block, so the exception reaches the
        // caller instead of being logged as error 50.
        File file = allFiles.get(0);

        // The file is opened outside the try block as well, so a missing file also propagates to
        // the caller. The text is decoded as UTF-8.
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        BufferedReader buffer = new BufferedReader(reader);

        try {
            game.setFiles(allFiles);

            // Counts the cash sessions split off by long pauses. It stays 0 for the first session,
            // and getSession appends it to the table ID so that each later session gets a
            // different tid.
            int numberOfCashGame = 0;

            // Every line consumed is reported to the game through addLineRead, which keeps a
            // running count of lines read.
            String firstLine = buffer.readLine();
            game.addLineRead();

            // The loop repeats only while skipping blank leading lines. Once a header block is
            // read, the whole file is parsed and the method returns. On an empty file firstLine is
            // null, trim() throws, and the exception is caught below: it is logged and the session
            // gets error 50, as for any other exception of the load.
            do {

                if (firstLine.trim().isEmpty())
                {

                    firstLine = buffer.readLine();
                    game.addLineRead();
                    if (firstLine == null)
                        break;
                    continue;
                }

                // new session
                String secondLine = buffer.readLine();
                String thirdLine = buffer.readLine();
                String fourthLine = buffer.readLine();

                // A fifth header line is read and discarded.
                buffer.readLine();

                game.addLineRead();
                game.addLineRead();
                game.addLineRead();
                game.addLineRead();
                game.addLineRead();

                // reading the header
                getSession(file.getName(), numberOfCashGame, allFiles, firstLine, secondLine, thirdLine, fourthLine, keepBuffersForHud);

                String line = null;

                // An unsupported variant stops the load before any hand is parsed. The finally
                // block still closes both streams.
                if (game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT)
                {
                    SelnolinUtils.info("OTHERGAME");
                    loggerError("SESSION PeoplesNetwork OF OTHERGAME", 1);

                    return;
                }

                line = null;

                Timestamp dateLastHand = null; // used for cash games

                PokerHand hand = new PokerHand(game);

                // The header lines have already been consumed, so the file is closed and opened
                // again from the start. The first header is then read a second time by the loop
                // below and becomes the first hand, which also means those lines are counted
                // twice.
                buffer.close();
                reader.close();

                reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                buffer = new BufferedReader(reader);

                // while there are new lines to read
                while ((line = buffer.readLine()) != null) {
                    game.addLineRead();
                    boolean headerFound = isHeader(line);

                    if (headerFound)
                    {
                        // Header lines two to four are handed to getHand. The second line is used
                        // only when a new cash session has to be opened.
                        secondLine = buffer.readLine();
                        thirdLine = buffer.readLine();
                        fourthLine = buffer.readLine();
                        game.addLineRead();
                        game.addLineRead();
                        game.addLineRead();

                        // Only cash games are split, and only after a hand has been kept, because
                        // dateLastHand stays null until then.
                        if (dateLastHand != null && game.getSessionType() == 2)
                        {
                            Timestamp dateNewHand = new Timestamp(loadDateInMillisPeoplesNetwork(line));

                            long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();
                            // With the last kept hand starting at 20:00:00 and the new one at
                            // 20:10:01 the gap is 601000 ms, which opens a new session. A gap of
                            // exactly 600000 ms does not.
                            if (nbMillis > 600000)
                            {
                                // a pause of more than 10 minutes starts a new cash game session
                                numberOfCashGame++;

                                // The finished session is saved before the reset unless the
                                // buffers are kept for the HUD. getSession then reads the new
                                // session's header with the incremented counter.
                                if (!keepBuffersForHud)
                                    game.save(1, true);
                                game.resetSession();
                                getSession(file.getName(), numberOfCashGame, allFiles, line, secondLine, thirdLine, fourthLine, keepBuffersForHud);

                                // Rebuilds the hero as a fresh PokerPlayer from the pseudo the
                                // game still holds, so the new session has a hero before its first
                                // hand.
                                String pseudoHero = game.getPseudoHero();
                                PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomVariables.RoomType.PEOPLES_NETWORK);
                                game.setHero(ownerPlayer);
                                game.setPseudoHero(pseudoHero);
                                // Cleared so the first hand of the new session is not compared
                                // with the last hand of the old one.
                                dateLastHand = null;
                            }
                        }
                        // A null result means the hand number could not be read, no hero was dealt
                        // cards, or endOfHand rejected the hand. Such hands are not added and do
                        // not move dateLastHand.
                        hand = getHand(line, thirdLine, fourthLine, buffer, keepBuffersForHud);
                        if (hand != null)
                        {

                            game.addHand(hand, false, true);
                            // In tournaments, the finish place and a positive raw gain of each
                            // player in the hand are copied to the session player with the same
                            // pseudo, and to the hero when the pseudo matches. A gain is copied
                            // only when it is positive, so a later hand without a gain does not
                            // erase an earlier one.
                            if (game.getSessionType() == 1)
                            {
                                for (PokerPlayer player : hand.getPlayers()) {
                                    if (player != null && player.getFinish() > 0)
                                    {
                                        game.getPlayer(player.getPseudo()).setFinish(player.getFinish());
                                        if (player.getRawGain() > 0)
                                            game.getPlayer(player.getPseudo()).setRawGain(player.getRawGain());

                                        if (player.getPseudo().equals(game.getHero().getPseudo())) {
                                            game.getHero().setFinish(player.getFinish());
                                            if (player.getRawGain() > 0)
                                                game.getHero().setRawGain(player.getRawGain());
                                        }

                                    }
                                }
                            }

                            dateLastHand = hand.getStartDate();

                            hand.setSessionType(game.getSessionType());
                        }

                    }
                }

                // If the header did not set the player count, it becomes the number of non-null
                // session players. It is then raised to the worst finish place seen in any hand;
                // for example, 6 counted players and a player finishing 9th give 9.
                if (game.getNbPlayers() == 0)
                    for (PokerPlayer player : game.getPlayersCopy()) {
                        if (player != null)
                            game.setNbPlayers(game.getNbPlayers() + 1);
                    }

                for (PokerHand gameHand : game.getHands())
                    for (PokerPlayer player : gameHand.getPlayers()) {
                        if (player != null && player.getFinish() > 0 && player.getFinish() > game.getNbPlayers())
                            game.setNbPlayers(player.getFinish());
                    }

                // Normal exit after the whole file is parsed. The loop repeats only through the
                // continue for blank lines, and the break at the end of the file leads to the
                // closes below.
                return;
            } while (firstLine != null);

            buffer.close();
            reader.close();
        }
        catch (Exception e) {
            // Any exception during the load is logged as error 50. Hands added before it stay in
            // the game.
            SelnolinUtils.error(e.getMessage(), e);
            loggerError("Error in load session", 50);
        }
        finally {
            try {
                // Both streams are closed on every exit. Failures while closing are ignored, and
                // closing an already closed stream does no harm.
                reader.close();
            } catch (Exception e) {

            }
            try {
                buffer.close();
            } catch (Exception e) {

            }
        }

    }

    private boolean isHeader(String firstLine) {

        // A line counts as a hand header when it contains "Game #" anywhere.
        if (firstLine.contains("Game #")) {
            return true;
        }

        return false;
    }

    /**
     * Loading the session parameters from the header lines, for a tournament
     * or a ring game.
     * */
    protected void getSession(String fileName, int numberOfCashGame, List<File> allFiles, String firstLine, String secondLine, String thirdLine, String fourthLine, boolean hud) {
        // Tournament ID
        try
        {
            boolean isMTT = true;

            // A third header line starting with "Tournament ID" marks a tournament; anything else
            // is treated as a cash game.
            if (thirdLine.startsWith("Tournament ID"))
                isMTT = true;
            else
                isMTT = false;

            if (isMTT)
            {
                // tournament
                this.game.setSessionType(1);

                // examine game variant
                loadGameVariantSession(fourthLine);

                // checking if the game variant if good to load
                if (this.game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT)
                    return;

                // Keeps only the text after "Tournament ID", which later becomes the numeric tid.
                thirdLine = thirdLine.substring(thirdLine.indexOf("Tournament ID") + "Tournament ID".length());

                // examine currency and engage
                loadBuyInRakeAndCurrency(fourthLine);

                // Overrides the currency that loadBuyInRakeAndCurrency has just stored. The third
                // line is searched before the fourth, and the first currency symbol found wins.
                this.game.setCurrency(getCurrency(thirdLine, fourthLine));
            }
            else {
                this.game.setSessionType(2);
                this.game.setCurrency(getCurrency(firstLine));
            }

            if (isMTT)
            {

                // set real nbSeats
                if (fourthLine.contains("Table '") && fourthLine.contains("-max "))
                {
                    fourthLine = fourthLine.substring("Table '".length());
                    fourthLine = fourthLine.substring(0, fourthLine.indexOf("-max "));

                    String nbSeatStr = fourthLine.substring(fourthLine.lastIndexOf(" ") + 1);

                    int nbSeats = Integer.parseInt(nbSeatStr);
                    this.game.setNbSeats(nbSeats);

                    String name = fourthLine.substring(0, fourthLine.indexOf("' "));

                    // Removes two escaped character sequences from the name and trims it.
                    name = name.replace("\u00e2\u0082\u00ac", "").replace("\u00c2", "").trim();

                    // A name containing " Euro" is cut just before it. Otherwise the text from the
                    // last " - " and then the last word are dropped, so "Name 12 - 3" becomes
                    // "Name 12" and then "Name".
                    if (name.contains(" Euro"))
                        name = name.substring(0, name.indexOf(" Euro"));
                    else
                    {

                        name = name.substring(0, name.lastIndexOf(" - "));
                        name = name.substring(0, name.lastIndexOf(" "));

                    }

                    name = name.replace("[T]", "");
                    name = name.trim();
                    this.game.setName(name);

                    loadGameStructureType(name);

                    // When the name contains " Giocatori ", its first word is read as the player
                    // count. The prize pool is the buy-in without rake times that count: with a
                    // buy-in of 11 including a rake of 1 and 6 players, it is 10 × 6 = 60. A parse
                    // failure is only printed.
                    if (this.game.getName().contains(" Giocatori "))
                        try {
                        this.game.setNbPlayers(Integer.parseInt(this.game.getName().split(" ")[0]));
                        this.game.setPrizepool((this.game.getBuyInWithRake() - this.game.getRake())
                                * this.game.getNbPlayers());
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                }

                // For names carrying the marker that loadGameStructureType maps to the jackpot
                // specialty, the rake from the header is replaced by the tiered percentage from
                // getVeloxRake.
                if (this.game.getName().contains("VeloX"))
                    this.game.setRake(getVeloxRake(this.game.getBuyInWithRake()));

                // The ID text left after the marker is trimmed and parsed as a long. A non-numeric
                // ID throws, which the catch below logs as error 22.
                long tid = Long.parseLong(thirdLine.replace("Tournament ID", "").trim());

                this.game.setTid(tid);

                super.buildNameMTT(false, this.game, this.game.getName(), RoomVariables.RoomType.PEOPLES_NETWORK);

            }
            else
            {

                // get session cash

                // name

                if (thirdLine.contains("Table '") && thirdLine.contains("-max "))
                {
                    thirdLine = thirdLine.substring("Table '".length());
                    thirdLine = thirdLine.substring(0, thirdLine.indexOf("-max "));

                    String name = thirdLine.substring(0, thirdLine.indexOf("' "));

                    name = name.replace("\u00e2\u0082\u00ac", "").replace("\u00c2", "");
                    name = name.substring(0, name.lastIndexOf(" "));
                    this.game.setName(name);
                    setTidTemp(thirdLine);

                    loadGameStructureType(name);

                    String nbSeatStr = thirdLine.substring(thirdLine.lastIndexOf(" ") + 1);
                    try {
                        int nbSeats = Integer.parseInt(nbSeatStr);
                        this.game.setNbSeats(nbSeats);
                    } catch (Exception e) {
                        SelnolinUtils.error("bad seats:" + thirdLine);
                        e.printStackTrace();
                    }
                }

                // tid

                String strTid = secondLine.substring(secondLine.indexOf("Table ID:") + "Table ID:".length()).trim();

                long tid = Long.parseLong(numberOfCashGame > 0 ? strTid + numberOfCashGame : strTid);

                this.game.setTid(tid);

                // currency

                PokerVariables.Currency currency = getCurrency(firstLine);
                this.game.setCurrency(currency);

                // game type
                loadGameVariantSession(firstLine);

                // small blind / big blind

                String limitCashSTR = subCurrency(firstLine);
                limitCashSTR = limitCashSTR.substring(limitCashSTR.lastIndexOf(" (") + " (".length());
                limitCashSTR = limitCashSTR.substring(0, limitCashSTR.indexOf(") - "));

                String[] splits = limitCashSTR.split("/");
                String sbStr = splits[0];
                String bbStr = splits[1];

                float sb = FormatAmount(sbStr.trim());
                float bb = FormatAmount(bbStr.trim());
                this.game.setSbCashGame(sb);
                this.game.setBbCashGame(bb);

                // When the fourth line also names a table, it overrides the seat count and
                // temporary table id set above, and buildNameCASH is applied to its name.
                if (fourthLine.contains("Table '") && fourthLine.contains("-max "))
                {
                    fourthLine = fourthLine.substring("Table '".length());
                    fourthLine = fourthLine.substring(0, fourthLine.indexOf("-max "));

                    String name = fourthLine.substring(0, fourthLine.lastIndexOf(" "));
                    String nbSeatStr = fourthLine.substring(fourthLine.lastIndexOf(" ") + 1);

                    this.game.setTidTemp(name);

                    int nbSeats = Integer.parseInt(nbSeatStr);
                    this.game.setNbSeats(nbSeats);

                    super.buildNameCASH(game, name, RoomVariables.RoomType.PEOPLES_NETWORK);
                }
            }

        } catch (Exception e) {

            // On any failure the files and room type are set again and the error is logged as 22.
            // Fields set before the failure keep their values, and loadGame continues with
            // whatever was set.
            this.game.setFiles(allFiles);

            this.game.setRoomType(RoomVariables.RoomType.PEOPLES_NETWORK);

            e.printStackTrace();
            SelnolinUtils.info("error in get session");
            loggerError("Error in get session : " + e + "###" + "#" + e.getMessage(), 22);
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    /**
     * Loading time in milliseconds for PeoplesNetwork type rooms (timestamp)
     * 
     * @param line
     */
    private long loadDateInMillisPeoplesNetwork(String line) {
        try {
            // The date is the last space-separated token of the line, so the date and time must be
            // joined by a 'T' in the file. After that 'T' becomes a space, the text is parsed as
            // "yyyy-M-dd HH:mm:ss" in the JVM's default time zone.
            String[] parts = line.trim().split(" ");

            String sdate = parts[parts.length - 1];

            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
            Date date = format.parse(sdate.replace("T", " "));

            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();

            SelnolinUtils.error(e.getMessage(), e);

            loggerError("ERROR ON LOAD DATE PeoplesNetwork[" + game.getFileName() + "] :" + line, 22);
            // On failure the error is logged as 22 and 0 is returned, so the hand's start date
            // becomes the epoch.
            return 0;
        }

    }

    /**
     * Getting a PokerHand and its parameters
     * 
     * @param buffer
     * @param keepBuffersForHud
     * @throws Exception
     */
    protected PokerHand getHand(String firstLine, String thirdLine, String fourthLine, BufferedReader buffer, boolean keepBuffersForHud)
            throws Exception {

        // In tournaments the fourth header line also refreshes the game's temporary table id
        // before the hand is built.
        if (game.getSessionType() == 1)
            setTidTemp(fourthLine);
        PokerHand hand = new PokerHand(game);
        hand.setNbSeats(game.getNbSeats());

        // Every hand starts with a preflop step, so getLastStep has a step to return before any
        // "*** " line is met.
        PokerStep stepPreflop = new PokerStep(PokerVariables.Step.PREFLOP, hand);
        hand.addStep(stepPreflop);

        // loading the date
        String strDate = firstLine;
        Timestamp date = new Timestamp(loadDateInMillisPeoplesNetwork(strDate));
        hand.setStartDate(date);

        // For an unsupported variant the hand is returned without reading its lines. The caller's
        // loop then skips those lines because they are not headers.
        if (game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT)
        {
            SelnolinUtils.info("error other variant");
            return hand;
        }

        // loading the handNum
        String strNum = firstLine;
        try
        {
            // The hand number is the text between "Game #" and the next ": ", so "Game #123456:
            // ..." gives 123456. On failure the session's error id is stored and null is returned
            // without reading the hand's lines.
            strNum = strNum.substring(strNum.indexOf("Game #") + "Game #".length());
            strNum = strNum.substring(0, strNum.indexOf(": "));

            hand.setHandNum(Long.parseLong(strNum.trim()));
        } catch (Exception e) {
            SelnolinUtils.info("error set hand num");
            loggerError("Error in HAND ID : " + strNum, 22);
            hand.setHandNum(getSessionErrorId());
            return null;
        }

        if (game.getSessionType() == 1)
        {
            loadGameVariantHand(fourthLine, hand);

            // loading smallBlind and bigBlind
            try {
                float smallBlind = 0;
                float bigBlind = 0;

                // In tournaments the blinds are the text after the last "(" up to the next ")", so
                // "(10/20)" gives 10 and 20. Without a "/" both blinds stay 0. In tournaments
                // FormatAmount removes dots, so "1.000" reads as 1000.
                String blindsStr = subString(firstLine, "(", ")");

                if (blindsStr.contains("/"))
                {
                    String[] blinds = blindsStr.split("/");
                    smallBlind = FormatAmount(blinds[0]);
                    bigBlind = FormatAmount(blinds[1]);
                }

                hand.setSmallBlind(smallBlind);
                hand.setBigBlind(bigBlind);
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
                SelnolinUtils.info("bug on gethand entete error");
                loggerError("BUG ON GETHAND", 22);
            }
            initTable(fourthLine, hand);
        }
        else
        {

            // Cash hands take their variant from the first header line and their blinds from the
            // values getSession stored for the session.
            loadGameVariantHand(firstLine, hand);

            // set info game
            hand.setSmallBlind(game.getSbCashGame());
            hand.setBigBlind(game.getBbCashGame());

            // The fourth header line is also passed to the seat parser, whose failures are only
            // logged.
            initSeatCashGame(fourthLine, hand);
            // set table num

            initTable(thirdLine, hand);

        }

        // reading the remaining lines

        String line = "";

        // loading the button
        String strButton = thirdLine;
        // The button seat is read from the third header line in cash games and from the fourth in
        // tournaments, between "Seat #" and " is the button"; "Seat #4 is the button" gives 4.
        // This parse is not guarded here, so a missing button text throws out of getHand and
        // loadGame aborts with error 50.
        if (game.getSessionType() == 1)
        {
            strButton = fourthLine;
        }

        strButton = strButton.substring(strButton.indexOf("Seat #") + "Seat #".length(), strButton.indexOf(" is the button"));
        hand.setButtonSeat(Integer.parseInt(strButton));

        while ((line = buffer.readLine()) != null)
        {
            // UPDATE NUM LINE
            game.addLineRead();

            // Before the summary, a blank line is skipped by reading the next line and processing
            // that one instead. During the summary, a blank line ends the hand, which leaves the
            // buffer at the next hand's text.
            if (line.trim().isEmpty() && !hand.isSummaryIsLoading())
            {
                line = buffer.readLine();
                game.addLineRead();

            }
            else if (line.trim().isEmpty() && hand.isSummaryIsLoading())
            {
                break;
            }

            boolean lastStepIsPreflop = hand.getLastStep().getStep() == PokerVariables.Step.PREFLOP;

            // "Seat " lines are seat declarations only while the hand is still preflop and neither
            // the summary nor an only-summary hand is being read. Later lines containing "Seat "
            // fall through to the checks below.
            if (line.contains("Seat ") && !hand.isSummaryIsLoading() && !hand.isOnlySummary() && lastStepIsPreflop)
            {

                if (game.getSessionType() == 1)
                    initSeatMTT(line, hand);
                else
                    initSeatCashGame(line, hand);
            }
            else if (line.startsWith("*** "))
            {
                // Street headers may consume the following board line from the same buffer.
                initStep(line, buffer, hand);
            }
            else if (line.contains(" is the button") || line.contains("Total number of players : ") || line.contains("Table '")
                    || line.startsWith("***** "))
            {
                // do nothing
            }
            else
            {
                // Not a new seat or step, scanning the actions.

                if (!hand.isSummaryIsLoading())
                    manageStep(line, hand);
                else
                {
                    // Summary winnings: the seat number is taken after "Seat ", up to a ':' if one
                    // comes before the '(', otherwise up to the '('. The amount is the text inside
                    // "and won (...)". A collect is added only if the running total stays within
                    // the pot: with a pot of 100 and 60 already collected, a further 50 is
                    // ignored.
                    if (line.contains("and won ("))
                    {
                        String strSeat = line.substring(line.indexOf("Seat ") + "Seat ".length());

                        String delimiter = "(";

                        if (strSeat.indexOf(":") != -1 && strSeat.indexOf(":") < strSeat.indexOf("("))
                            delimiter = ":";

                        strSeat = strSeat.substring(0, strSeat.indexOf(delimiter)).trim();

                        int seat = Integer.parseInt(strSeat);
                        float amount = 0.0f;
                        String amountSTR = line.substring(line.indexOf("and won (") + "and won (".length());
                        amountSTR = amountSTR.substring(0, amountSTR.indexOf(")"));

                        amount = FormatAmount(amountSTR);

                        if (amount + hand.getTotalCollect() <= hand.getPotSize())
                            hand.addSeatCollect(seat, amount);
                    }
                    // The same rule applies to "collected (" lines. The two checks are separate
                    // ifs, so a line holding both phrases is tried twice, and the pot cap limits
                    // the second add.
                    if (line.contains("collected ("))
                    {
                        String strSeat = line.substring(line.indexOf("Seat ") + "Seat ".length());

                        String delimiter = "(";

                        if (strSeat.indexOf(":") != -1 && strSeat.indexOf(":") < strSeat.indexOf("("))
                            delimiter = ":";

                        strSeat = strSeat.substring(0, strSeat.indexOf(delimiter)).trim();

                        int seat = Integer.parseInt(strSeat);
                        float amount = 0.0f;
                        String amountSTR = line.substring(line.indexOf("collected (") + "collected (".length());
                        amountSTR = amountSTR.substring(0, amountSTR.indexOf(")"));

                        amount = FormatAmount(amountSTR);

                        if (amount + hand.getTotalCollect() <= hand.getPotSize())
                            hand.addSeatCollect(seat, amount);

                    }
                    if (line.contains("showed "))
                    {

                        String strSeat = line.substring(line.indexOf("Seat ") + "Seat ".length());

                        String delimiter = "(";

                        // Here ':' is the seat delimiter when it exists and either comes before
                        // '(' or the line has no '('. The shown cards are taken from the last
                        // bracket pair, and parse failures are only printed.
                        if (strSeat.indexOf(":") != -1 && (strSeat.indexOf("(") != -1 && strSeat.indexOf(":") < strSeat.indexOf("(") || strSeat.indexOf("(") == -1))
                            delimiter = ":";

                        try {
                            strSeat = strSeat.substring(0, strSeat.indexOf(delimiter)).trim();
                            int seat = Integer.parseInt(strSeat);
                            PokerPlayer player = hand.getPlayer(seat);
                            super.addPokerAction(player, hand, StatisticVariables.HandEventType.SHOW, 0.0f);

                            try {
                                if (line.contains("[") && line.contains("]"))
                                {
                                    String strCards = "";
                                    strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
                                    player.setCards(getCards(strCards));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }

        // The hero is set only by a "Dealt to " line, so a hand without the hero's hole cards is
        // dropped.
        if (hand.getHero() == null)
        {
            SelnolinUtils.info("exiting, hero null!");
            return null;
        }

        // set all rakes

        if (game.getSessionType() == 2)
        {
            System.err.println("potsize:" + hand.getPotSize());
            System.err.println("total collect:" + hand.getTotalCollect());
            hand.setRake(hand.getPotSize() - hand.getTotalCollect());
            System.err.println("rake:" + hand.getRake());
        }

        // The superclass's end-of-hand processing decides whether the hand is kept.
        if (!super.endOfHand(hand, keepBuffersForHud))
        {
            SelnolinUtils.info("exiting, not valid hand!");
            return null;
        }

        return hand;

    }

    /**
     * Loading the table number
     * 
     * @param line
     * @param hand
     */
    protected void initTable(String line, PokerHand hand) {
        int table = 1;
        String numTableStr = line;
        try {

            // Tournament table numbers are the last word before the last " - ", so text ending
            // "Name 7 - 3" gives 7. Cash table numbers are the last word before the last quote, so
            // "Table 'Name 5' 6-max" gives 5, and the game's temporary table id becomes the game
            // name, a space and 5.
            if (game.getSessionType() == 1)
            {
                numTableStr = line.substring(0, numTableStr.lastIndexOf(" - "));
                String[] splits = numTableStr.split(" ");
                numTableStr = splits[splits.length - 1];
                table = Integer.parseInt(numTableStr);
                hand.setTable(table);
            }
            else
            {
                numTableStr = line.substring(0, numTableStr.lastIndexOf("'"));
                String[] splits = numTableStr.split(" ");

                numTableStr = splits[splits.length - 1];

                table = Integer.parseInt(numTableStr);

                hand.setTable(table);

                game.setTidTemp(game.getName() + " " + table);

            }
        } catch (Exception e) {
            e.printStackTrace();
            SelnolinUtils.error("Error dans la lecture du num\u00e9ro de table:" + line);
            loggerError("Error dans la lecture du num\u00e9ro de table." + game.getName(), 22);
            // A line that does not parse falls back to table 1 after logging error 22.
            hand.setTable(1);
        }

        // The game always ends up with the table number of the hand parsed last.
        game.setTable(hand.getTable());
    }

    /**
     * Loading positions of a cash game
     * 
     * @param line
     */
    protected void initSeatCashGame(String line, PokerHand hand) {

        try {
            // get num seat
            String strSeat = line.substring(line.indexOf("Seat ") + "Seat ".length());
            strSeat = strSeat.substring(0, strSeat.indexOf(": "));
            int seat = Integer.parseInt(strSeat);

            if (nbSeats < seat)
                nbSeats = seat;

            // get pseudo
            String pseudo = line.substring(line.indexOf(": ") + ": ".length());
            pseudo = pseudo.substring(0, pseudo.lastIndexOf(" ("));

            // get chips

            String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
            strChips = strChips.substring(0, strChips.lastIndexOf("in chips)")).trim();

            strChips = subCurrency(strChips);

            float chips = FormatAmount(strChips);

            super.setInitialChipsCG(seat, pseudo, chips, hand);
        }

        catch (Exception e)
        {
            e.printStackTrace();
            loggerError("Chips error for " + line + e, 16);
            loggerError("SID :" + game.getRoomType(), 16);
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    /**
     * Loading a seat and associated informations of a MTT
     * 
     * @param line
     */
    protected void initSeatMTT(String line, PokerHand hand) {

        try {

            // get num seat
            String strSeat = line.substring(line.indexOf("Seat ") + "Seat ".length());
            strSeat = strSeat.substring(0, strSeat.indexOf(": "));
            int seat = Integer.parseInt(strSeat);

            if (nbSeats < seat)
                nbSeats = seat;

            // get pseudo
            String pseudo = line.substring(line.indexOf(": ") + ": ".length());
            pseudo = pseudo.substring(0, pseudo.lastIndexOf(" ("));

            // get chips

            String strChips = line.substring(line.lastIndexOf(" (") + " (".length());
            strChips = strChips.substring(0, strChips.lastIndexOf("in chips)")).trim();

            float chips = FormatAmount(strChips);

            super.setInitialChipsMTT(seat, pseudo, chips, hand, false);
        } catch (Exception e) {

            SelnolinUtils.info("error line:" + line);
            e.printStackTrace();
            loggerError("Chips error for " + line + e, 16);
            SelnolinUtils.error(e.getMessage(), e);
        }

    }

    /**
     * Retrieving step into 'line' of hand
     * 
     * @param line
     */
    protected void initStep(String line, BufferedReader buffer, PokerHand hand) {

        // examine header and reading of cards.

        try {
            PokerVariables.Step stepType = PokerVariables.Step.PREFLOP;

            // Hole cards arrive on their own "Dealt to " line, which manageStep handles, so this
            // header adds no step.
            if (line.startsWith("*** HOLECARDS ***"))
            {
                return; // already handled
            }
            else if (line.startsWith("*** FLOP ***"))
            {

                // the cards are on the next line
                String secondLine = buffer.readLine();
                game.addLineRead();

                stepType = PokerVariables.Step.FLOP;

                String cardsStr = secondLine.substring(secondLine.lastIndexOf("[") + "[".length());
                cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
                cardsStr = cardsStr.replace(",", " ");

                List<PokerCard> cards = getCards(cardsStr);
                hand.setCards(cards);

            }
            else if (line.startsWith("*** TURN ***"))
            {

                String secondLine = buffer.readLine();
                game.addLineRead();

                stepType = PokerVariables.Step.TURN;

                // Turn and river cards start at the first "[" of their line instead of the last.
                String cardsStr = secondLine.substring(secondLine.indexOf("[") + "[".length());
                cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
                cardsStr = cardsStr.replace(",", " ");

                List<PokerCard> cards = getCards(cardsStr);
                hand.setCards(cards);

            }
            else if (line.startsWith("*** RIVER ***"))
            {

                String secondLine = buffer.readLine();
                game.addLineRead();

                stepType = PokerVariables.Step.RIVER;

                String cardsStr = secondLine.substring(secondLine.indexOf("[") + "[".length());
                cardsStr = cardsStr.substring(0, cardsStr.lastIndexOf("]"));
                cardsStr = cardsStr.replace(",", " ");

                List<PokerCard> cards = getCards(cardsStr);
                hand.setCards(cards);

            }
            else if (line.contains("*** SUMMARY ***"))
            {
                // Marks the hand as reading its summary. From here on, getHand treats lines as
                // summary data and a blank line ends the hand.
                hand.setSummaryIsLoading(true);
                // same step, we are end !
                return;
            }
            else if (line.contains("*** SHOWDOWN ***"))
            {
                // same step, we are end !
                return;
            }

            // An unrecognised "*** " header leaves the type at PREFLOP and is only logged, so no
            // step is added for it.
            if (stepType == PokerVariables.Step.PREFLOP)
            {
                loggerError("Error in init step on hand : " + hand.getHandNum() + " line :" + line, 25);
            }
            else
            {
                PokerStep step = new PokerStep(stepType, hand);
                step.setStep(stepType);
                hand.addStep(step);
            }

        } catch (Exception e) {
            loggerError("Error in init step on hand : " + hand.getHandNum() + " line :" + line, 25);
        }
    }

    /**
     * Reader state for loadHUDGame, kept open between calls so each call reads only the lines
     * appended since the last one. loadGame uses local variables with the same names and never
     * touches these fields. destroy closes them.
     */
    Reader reader = null;
    BufferedReader buffer = null;

    @Override
    public void destroy() {

        // If loadHUDGame never ran, these fields are null. The resulting exception is swallowed,
        // as are close failures.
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
     * Loading a game for building the gui (not for counting the unit)
     * 
     * @param file
     * @throws Exception
     */
    public void loadHUDGame(File file) throws Exception {
        try {
            Timestamp dateLastHand = null; // used for cash games

            String line = null;

            // Keep globals reader and buffer, cuz editing mode

            if (reader == null)
            {
                reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                buffer = new BufferedReader(reader);
            }

            List<PokerHand> hands = new ArrayList<PokerHand>();
            int nbNewLines = 0;

            while ((line = buffer.readLine()) != null) {

                // replace non-breaking spaces
                line = line.replace("\u00a0", " ");

                // update nbLine
                nbNewLines++;

                boolean enteteFound = isHeader(line);

                if (enteteFound)
                {

                    // The second header line is skipped; getHand gets the first, third and fourth
                    // lines and keeps the HUD buffers.
                    buffer.readLine();
                    String thirdLine = buffer.readLine();
                    String fourthLine = buffer.readLine();

                    nbNewLines++;
                    nbNewLines++;
                    nbNewLines++;

                    PokerHand hand = getHand(line, thirdLine, fourthLine, buffer, true);

                    if (hand != null)
                    {

                        if (dateLastHand != null && game.getSessionType() == 2)
                        {
                            Timestamp dateCurrentHand = new Timestamp(loadDateInMillisPeoplesNetwork(line));

                            long nbMillis = dateCurrentHand.getTime() - dateLastHand.getTime();

                            if (nbMillis > 600000)
                            {
                                // empty buffer of hands!
                                hands.clear();
                            }
                        }

                        hands.add(hand);

                    }
                }
            }

            // Lines are added to the game's count only when at least one hand was found. The
            // reader still moves past lines that held no hand.
            if (hands.size() > 0)
                game.addLinesRead(nbNewLines);

            for (PokerHand hand : hands) {
                // Each new hand is added and its players' finish places are copied to the session
                // players with the same pseudo.
                game.addHand(hand, true, true);

                SelnolinUtils.info("NOW ADDING FINISHES");

                for (PokerPlayer player : hand.getPlayers())
                    if (player != null && player.getFinish() > 0)
                    {
                        game.getPlayer(player.getPseudo()).setFinish(player.getFinish());
                    }
            }

            if (game.getSessionType() == 2)
            {
                // For cash games the highest seat seen is rounded up to a common table size: 7 to
                // 9 gives 9, 3 to 6 gives 6, and 1 or 2 stay as they are. The field itself is
                // changed, so the rounded value carries into later calls.
                if (nbSeats > 6)
                    nbSeats = 9;
                else if (nbSeats > 2)
                    nbSeats = 6;
            }

            // The game's seat count can only grow here, never shrink.
            if (game.getNbSeats() < nbSeats)
                game.setNbSeats(nbSeats);

        } catch (Exception e) {
            // Errors are only logged. The reader keeps its position, so the next call resumes
            // after the failure point.
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    public void importSummaryOfTournamentId(long tid) {

    }

    /**
     * Loading the heroPseudo into the session
     * 
     * @param line
     */
    protected void setHeroSession(String line) {
        try {

            // The pseudo is the text after the prefix up to the last " [", so "Dealt to name [Ah
            // Kd]" gives "name". A new PokerPlayer is created as the session hero each time this
            // runs, which is once per hand with hole cards.
            String dealtToStr = "Dealt to ";
            if (line.startsWith("Distribuite a "))
                dealtToStr = "Distribuite a ";

            String pseudo = line.substring(dealtToStr.length(), line.lastIndexOf(" ["));

            game.setPseudoHero(pseudo);
            PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomVariables.RoomType.PEOPLES_NETWORK);
            game.setHero(ownerPlayer);

        } catch (Exception e) {
            SelnolinUtils.info("Error get pseudo hero of session");

            loggerError("Error get pseudo hero of session :" + line, 22);
        }
    }

    /**
     * Loading a player's action into a step and an hand.
     * <li>loading player's pseudo
     * <li>loading the choice.
     * 
     * @param line
     */
    protected void setPokerAction(String line, PokerHand hand) {

        String pseudo = "";
        PokerPlayer player = null;

        PokerStep step = hand.getLastStep();

        String strAction = "";

        try {

            // Lines starting with ':' leave the player null and are ignored. Otherwise the pseudo
            // is the text before the first ':' or, without a colon, the first word. Without a
            // colon the action text is the whole line, so only checks that use contains or test
            // the full line can match.
            if (!line.startsWith(":"))
            {
                if (line.contains(":"))
                    pseudo = line.substring(0, line.indexOf(":"));
                else
                    pseudo = line.split(" ")[0];

                player = hand.getPlayer(pseudo);

                strAction = line.substring(line.indexOf(":") + ":".length());

                String resteLigne = line;

                // the pseudo itself may contain ':', extend it until a player matches
                while (player == null)
                {
                    resteLigne = resteLigne.substring(resteLigne.indexOf(":") + ":".length());
                    pseudo += " " + resteLigne.substring(0, resteLigne.indexOf(":"));
                    player = hand.getPlayer(pseudo);
                    strAction = resteLigne;
                    strAction = strAction.substring(strAction.indexOf(":") + ":".length());
                }
                strAction = strAction.trim();
            }
        } catch (Exception e2) {
            loggerError("***********pseudo unrecognize : " + line, 30);
            return;
        }

        if (player != null)
        {
            // Removes the "%2 " marker and the dealer and blind position tags, so the action text
            // starts with the verb.
            strAction = strAction.replace("%2 ", " ");
            strAction = strAction.replace(" (dealer) ", " ");
            strAction = strAction.replace(" (small blind) ", " ");
            strAction = strAction.replace(" (big blind) ", " ");

            strAction = strAction.trim();

            try {
                HandEventType type = HandEventType.NONE;
                float amount = 0;

                strAction = strAction.replace("\u00a0", " ");

                // A tournament win: the amount is the text after the phrase, cut at the first '-',
                // and parsed as a buy-in amount. The winner is given finish 1 and that gain in the
                // hand. The session player gets the gain only when the hand has a hero, and the
                // session hero gets it only when the winner is the hero.
                if (line.contains(" wins the tournament and receives "))
                {
                    String wonStr = line.substring(line.indexOf(" wins the tournament and receives ") + " wins the tournament and receives ".length());

                    if (wonStr.contains("-"))
                        wonStr = wonStr.substring(0, wonStr.indexOf("-"));

                    float win = FormatAmountBuyin(wonStr.trim());

                    player.setFinish(1);
                    player.setRawGain(win);

                    if (hand.getHero() != null && hand.getHero().getPseudo().equals(pseudo))
                    {
                        hand.getHero().setRawGain(win);
                        if (game.getName().contains("VeloX"))
                            hand.getHero().setFinish(1);

                        try {
                            game.getPlayer(pseudo).setRawGain(win);
                            if (game.getName().contains("VeloX"))
                                game.getPlayer(pseudo).setFinish(1);
                        } catch (Exception e) {
                            loggerError("gain error for " + pseudo, 23);
                        }
                        game.getHero().setRawGain(win);

                    }
                    else if (hand.getHero() != null && !hand.getHero().getPseudo().equals(pseudo))
                    {
                        try {
                            game.getPlayer(pseudo).setRawGain(win);
                            if (game.getName().contains("VeloX"))
                                game.getPlayer(pseudo).setFinish(1);
                        } catch (Exception e) {
                            loggerError("gain error for " + pseudo, 23);
                        }
                    }

                    // For marker tournaments the prize pool is the win itself on 3-seat tables,
                    // and otherwise the win divided by 0.8, so a win of 80 gives 100. A FINISH
                    // action with amount 1 records the place.
                    if (game.getName().contains("VeloX"))
                        if (game.getNbSeats() == 3)
                            game.setPrizepool(win);
                        else
                            game.setPrizepool(win / 0.8f);

                    super.addPokerAction(hand.getPlayer(pseudo), hand, HandEventType.FINISH, 1);

                }
                else if (strAction.startsWith("folds"))
                {
                    type = HandEventType.FOLD;
                }
                else if (strAction.contains("posts dead blind "))
                {
                    type = HandEventType.POSTS_DEAD_BB;

                    // The amount comes from the full line: "posts dead blind 1 + 2" gives 1 and 2,
                    // which are posted together as one dead-blind action of 3.
                    String blinds = line.substring(line.indexOf("posts dead blind ") + "posts dead blind ".length());

                    String strSB = blinds.substring(0, blinds.indexOf("+"));
                    String strBB = blinds.substring(blinds.indexOf("+ ") + "+ ".length());

                    float sb = FormatAmount(subCurrency(strSB));
                    float bb = FormatAmount(subCurrency(strBB));

                    amount = sb + bb;
                }
                else if (strAction.startsWith("posts ante ") || strAction.startsWith("punta ante "))
                {
                    type = HandEventType.POSTS_ANTE;
                    String str = "posts ante ";
                    if (strAction.startsWith("punta ante "))
                        str = "punta ante ";

                    // An ante without an amount is taken as the player's whole starting stack. The
                    // hand keeps the largest ante posted by any player.
                    String strAnte = line.substring(line.indexOf(str) + str.length());

                    if (strAnte.trim().isEmpty())
                    {
                        float ante = player.getStartingChips();
                        amount = ante;
                        if (hand.getAnte() < ante)
                            hand.setAnte(ante);
                    }
                    else
                    {
                        float ante = FormatAmount(subCurrency(strAnte).trim());
                        amount = ante;
                        if (hand.getAnte() < ante)
                            hand.setAnte(ante);
                    }
                }
                else if (strAction.startsWith("did not post blind"))
                {
                    // nothing to do
                }
                else if (strAction.startsWith("posts small blind") || strAction.startsWith("punta small blind"))
                {
                    type = HandEventType.POSTS_SB;
                    String str = "posts small blind";
                    if (strAction.startsWith("punta small blind"))
                        str = "punta small blind";

                    // A small blind without an amount is likewise the player's whole stack. Either
                    // way the player is flagged as small blind.
                    String strSB = line.substring(line.indexOf(str) + str.length());
                    if (strSB.trim().isEmpty())
                    {
                        amount = player.getStartingChips();
                        player.setSmallBlind(true);
                    }
                    else
                    {
                        float sb = FormatAmount(subCurrency(strSB).trim());
                        amount = sb;
                        player.setSmallBlind(true);
                    }

                }
                else if (strAction.startsWith("posts big blind ") || strAction.startsWith("punta big blind "))
                {
                    type = HandEventType.POSTS_BB;
                    String str = "posts big blind ";
                    if (strAction.startsWith("punta big blind "))
                        str = "punta big blind ";

                    String strBB = line.substring(line.indexOf(str) + str.length());
                    if (strBB.trim().isEmpty())
                    {
                        amount = player.getStartingChips();
                    }
                    else
                    {
                        float bb = FormatAmount(subCurrency(strBB).trim());
                        amount = bb;
                    }

                }
                else if (strAction.equals("posts big blind") || strAction.equals("punta  big blind"))
                {
                    // BIG BLIND ALL IN
                    type = HandEventType.POSTS_BB;
                    amount = player.getStartingChips();
                }
                else if (strAction.startsWith("posts small & big blinds"))
                {
                    type = HandEventType.POSTS_BB;
                    // The posted total beyond the session's big blind is recorded first as a dead
                    // big blind; the big blind itself follows as POSTS_BB. With a big blind of
                    // 0.10, "posts small & big blinds 0.15" gives a dead 0.05 and a big blind of
                    // 0.10.
                    String strBB = line.substring(line.lastIndexOf("posts small & big blinds") + "posts small & big blinds".length());

                    if (strBB.endsWith(" out of position"))
                        strBB = strBB.replace(" out of position", "");

                    float missBB = FormatAmount(strBB);

                    missBB -= game.getBbCashGame();

                    // add POSTS DEAD BB !!!!
                    if (missBB > 0)
                        super.addPokerAction(player, hand, HandEventType.POSTS_DEAD_BB, missBB);

                    amount = game.getBbCashGame();

                }
                else if (strAction.startsWith("posts small & big blinds"))
                {
                    type = HandEventType.POSTS_BB;

                    String strBB = line.substring(line.lastIndexOf("posts small & big blinds") + "posts small & big blinds".length());

                    if (strBB.endsWith(" out of position"))
                        strBB = strBB.replace(" out of position", "");

                    float missBB = FormatAmount(strBB);

                    missBB -= game.getBbCashGame();

                    // add POSTS DEAD BB !!!!
                    if (missBB > 0)
                        super.addPokerAction(player, hand, HandEventType.POSTS_DEAD_BB, missBB);

                    amount = game.getBbCashGame();
                }
                else if (strAction.startsWith("checks"))
                {
                    type = HandEventType.CHECK;

                    checkDeadBB(hand, player);

                }
                else if (strAction.startsWith("calls "))
                {
                    type = HandEventType.CALL;
                    // Call and bet amounts are taken from the full line after the verb, with the
                    // all-in suffix and currency marks removed.
                    String amountSTR = line.substring(line.indexOf("calls ") + "calls ".length()).replace(" and is all-in", "");
                    amount = FormatAmount(subCurrency(amountSTR).trim());

                    checkDeadBB(hand, player);

                }
                else if (strAction.startsWith("bets "))
                {
                    type = HandEventType.BET;
                    String amountSTR = line.substring(line.lastIndexOf("bets ") + "bets ".length()).replace(" and is all-in", "");

                    amount = FormatAmount(subCurrency(amountSTR).trim());

                }
                else if (strAction.startsWith("raises "))
                {
                    // Raise amounts are stored as a total for the street: the parsed figure plus
                    // what the seat has already put in, so 40 after an earlier 20 is recorded as
                    // 60.
                    type = HandEventType.RAISE;
                    String amountSTR = line.substring(line.lastIndexOf("raises ") + "raises ".length()).replace(" and is all-in", "");

                    amount = FormatAmount(subCurrency(amountSTR).trim());

                    // the raise amount is stored including what was already bet
                    float everBet = hand.getAmountEverBet(player.getSeat());

                    amount += everBet;

                }
                else if (strAction.startsWith("goes all-in "))
                {

                    // compare the amount with the current sizing

                    String amountSTR = line.substring(line.lastIndexOf("goes all-in ") + "goes all-in ".length());
                    amount = FormatAmount(subCurrency(amountSTR).trim());

                    if (hand.getLastBetForSizing() >= amount)
                    {
                        type = HandEventType.CALL;
                    }
                    else
                        type = HandEventType.RAISE;

                    float everBet = hand.getAmountEverBet(player.getSeat());

                    amount += everBet;

                }
                else if (strAction.startsWith(" and is all-in"))
                {
                    String amountSTR = line.replace(" and is all-in", "");
                    String[] splits = amountSTR.split(" ");

                    amount = FormatAmount(subCurrency(splits[splits.length - 1]).trim());

                    if (hand.getLastBetForSizing() >= amount)
                    {
                        type = HandEventType.CALL;
                    }
                    else
                        type = HandEventType.RAISE;

                    float everBet = hand.getAmountEverBet(player.getSeat());

                    amount += everBet;

                }
                else if (strAction.startsWith("shows "))
                {

                    // The shown cards come from the last bracket pair of the line. A parse failure
                    // only logs a note, and the SHOW action is still added.
                    type = HandEventType.SHOW;

                    try {
                        if (line.contains("[") && line.contains("]"))
                        {
                            String strCards = "";
                            strCards = line.substring(line.lastIndexOf("[") + "[".length(), line.lastIndexOf("]"));
                            player.setCards(getCards(strCards));
                        }
                    } catch (Exception e) {
                        SelnolinUtils.info("ERROR CARD1");
                    }
                }
                else if (strAction.contains("collected ("))
                {

                    String amountSTR = line.substring(line.indexOf("collected (") + "collected (".length());
                    amountSTR = amountSTR.substring(0, amountSTR.indexOf(")"));

                    try {
                        amount = FormatAmount(amountSTR);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loggerError("Error in parse amount win : " + amountSTR, 31);
                    }

                    PokerAction lastAction = hand.getLastStep().getLastAction();

                    if (lastAction != null)
                    {
                        PokerPlayer lastPlayer = lastAction.getPlayer();

                        if (lastPlayer.equals(player)
                                && lastAction.getEventType() == HandEventType.UNCALLED_BET
                                && lastAction.getAmount() != amount)
                        {}
                    }
                }
                else if (strAction.contains("mucked"))
                {
                    // Mucks that show cards parse them from the text between the verb and the last
                    // ']' and record MUCK. Mucks without cards record REALLYMUCK.
                    String strCards = "";

                    if (strAction.contains("["))
                    {
                        strCards = strAction.substring(strAction.indexOf("mucked") + "mucked".length(), strAction.lastIndexOf("]") + 1);
                        player.setCards(getCards(strCards));
                        super.addPokerAction(player, hand, HandEventType.MUCK, 0);
                    }
                    else
                    {
                        super.addPokerAction(player, hand, HandEventType.REALLYMUCK, 0);
                    }

                }
                else if (strAction.contains("mucks hand"))
                {
                    String strCards = "";

                    if (strAction.contains("["))
                    {
                        strCards = strAction.substring(strAction.indexOf("mucks hand") + "mucks hand".length(), strAction.lastIndexOf("]") + 1);
                        player.setCards(getCards(strCards));
                        super.addPokerAction(player, hand, HandEventType.MUCK, 0);
                    }
                    else
                    {
                        super.addPokerAction(player, hand, HandEventType.REALLYMUCK, 0);
                    }

                }
                else if (line.contains(" finished the tournament in "))
                {
                    doFinishPlace(line, pseudo, hand);
                }
                else
                {
                    // Unmatched actions are logged with the first character of the action text. An
                    // empty action makes charAt throw, which the outer catch logs instead.
                    SelnolinUtils.error(step.getId() + " UNKNOWN ACTION : " + line + "#" + hand.getStartDate());

                    loggerError("UNKNOWN ACTION [action:" + strAction.charAt(0) + "] : " + line + ", pseudo:" + pseudo, 30);
                }

                // Branches that record their own actions leave the type at NONE, so nothing is
                // added twice.
                if (type != HandEventType.NONE)
                {
                    super.addPokerAction(player, hand, type, amount);
                }

            } catch (Exception e) {
                loggerError("setPokerAction error for " + pseudo + ": " + line + e, 30);
                SelnolinUtils.error(e.getMessage(), e);
            }
        }

    }

    private void checkDeadBB(PokerHand hand, PokerPlayer player) {
        if (!(hand.getLastStep().getStep() == PokerVariables.Step.PREFLOP && !player.isSmallBlind() && !player.isBigBlind()))
            return;
    }

    private float getVeloxRake(float buyIn) {
        // The tier is chosen by the game's buy-in including rake, and the rate is applied to the
        // argument: up to 5 it is 9%, up to 10 it is 8%, above that 7%. A buy-in of 10 gives 0.80.
        float rake = 0;
        if (game.getBuyInWithRake() <= 5)
        {
            rake = buyIn * 0.09f;
        }
        else if (game.getBuyInWithRake() <= 10)
        {
            rake = buyIn * 0.08f;
        }
        else
        {
            rake = buyIn * 0.07f;
        }
        return rake;
    }

    private void doFinishPlace(String line, String pseudo, PokerHand hand) {
        // <pseudo> finished the tournament in 4th place and received $40.

        try
        {
            // The place is the first word after the phrase with only its digits kept, so "4th"
            // gives 4. A word without digits makes parseInt throw, and the catch only logs it.
            String finished = line.substring(line.indexOf(" finished the tournament in ") + " finished the tournament in ".length());
            finished = finished.split(" ")[0].trim();

            // keep only the digits of the place (e.g. "4th" -> "4")
            StringBuffer buffer = new StringBuffer();
            for (int k = 0; k < finished.length(); k++)
            {
                try {

                    String s = finished.charAt(k) + "";
                    Integer.parseInt(s);
                    buffer.append(s);
                } catch (Exception e) {

                }
            }

            int place = Integer.parseInt(buffer.toString());

            hand.getPlayer(pseudo).setFinish(place);

            float win = 0;

            // The amount after " and received " is parsed as a buy-in amount, so "$40." gives 40.
            // For marker tournaments on 6-seat tables the prize pool becomes ten times that win.
            if (line.contains(" and received "))
            {

                String wonStr = line.substring(line.indexOf(" and received ") + " and received ".length());

                win = FormatAmountBuyin(wonStr);

                hand.getPlayer(pseudo).setRawGain(win);

                if (game.getName().contains("VeloX") && game.getNbSeats() == 6)
                    game.setPrizepool(win * 10);
            }

            // The place and gain go to the hand's players and hero only; loadGame later copies
            // them to the session players.
            if (hand.getHero() != null && hand.getHero().getPseudo().equals(pseudo))
            {
                hand.getHero().setFinish(place);
                hand.getHero().setRawGain(win);
            }
            super.addPokerAction(hand.getPlayer(pseudo), hand, HandEventType.FINISH, place);

        } catch (Exception e) {
            SelnolinUtils.error("doFinishPlace error:" + e.getMessage(), e);
        }

    }

    /**
     * Loading a subString into a text
     * 
     * @param texte
     * @param prefix
     * @param suffix
     * @return
     */
    private String subString(String texte, String prefix, String suffix) {

        // Returns the text after the last occurrence of the prefix, then cut before the first
        // occurrence of the suffix. A missing or empty marker leaves that end untouched; "(10/20)
        // - x" with "(" and ")" gives "10/20".
        if (prefix.isEmpty())
        {

        }
        else if (texte.contains(prefix))
        {
            texte = texte.substring(texte.lastIndexOf(prefix) + prefix.length());
        }

        if (suffix.isEmpty())
        {

        }
        else if (texte.contains(suffix))
            texte = texte.substring(0, texte.indexOf(suffix));

        return texte;
    }

    /**
     * Keeping only numeric characters, dots and commas of a text
     * 
     * @param line
     */
    private String replaceBadCharacters(String line) {
        String lineBis = "";

        for (int i = 0; i < line.length(); i++) {

            Character c = line.charAt(i);
            // Character.getNumericValue is -1 only for characters with no digit value, so digits
            // and also the Latin letters a to z (values 10 to 35) are kept. Spaces and symbols
            // such as '$' are dropped, so "12 EUR" becomes "12EUR" and "$1,234.50" becomes
            // "1,234.50".
            boolean isNumeric = Character.getNumericValue(c) != -1;

            if (isNumeric || c == '.' || c == ',')
                lineBis += c;
        }

        return lineBis;
    }

    /**
     * Formatting a String amount of buyin Ex : si le motant est 2,4$ ResultFinal = 2.4
     * 
     * @param newAmountStr
     * @return
     */
    private float FormatAmountBuyin(String newAmountStr) throws Exception {

        newAmountStr = replaceBadCharacters(newAmountStr);

        newAmountStr = subCurrency(newAmountStr);

        try {

            int indexOfVirgule = newAmountStr.indexOf(",");

            // Each comma at an index above 0 is read from what follows it: exactly two characters
            // after it make it a decimal point ("2,40" gives 2.40), more than two make it a
            // thousands separator that is dropped ("1,234" gives 1234), and fewer than two make it
            // a decimal point ("2,4" gives 2.4). A comma at index 0 stops the loop, and the parse
            // then fails.
            while (indexOfVirgule > 0)
            {

                if (indexOfVirgule + 2 == newAmountStr.length() - 1)
                {
                    newAmountStr = newAmountStr.substring(0, newAmountStr.indexOf(",")) + "." + newAmountStr.substring(newAmountStr.indexOf(",") + 1);
                }
                else if (indexOfVirgule + 2 < newAmountStr.length() - 1)
                {
                    newAmountStr = newAmountStr.substring(0, newAmountStr.indexOf(",")) + newAmountStr.substring(newAmountStr.indexOf(",") + 1);
                }
                else
                {
                    newAmountStr = newAmountStr.substring(0, indexOfVirgule) + "." + newAmountStr.substring(indexOfVirgule + 1);
                }

                indexOfVirgule = newAmountStr.indexOf(",");

            }

            // A trailing dot is dropped before parsing, so "40." reads as 40.
            if (newAmountStr.endsWith("."))
            {
                newAmountStr = newAmountStr.substring(0, newAmountStr.length() - 1);
            }

            return Float.parseFloat(newAmountStr.replace(" ", ""));
        } catch (Exception e) {

            // Failed parses return 0. Letters survive replaceBadCharacters, so "Freeroll" or
            // "Gratuit" reach this check and are only noted, while any other text is logged as
            // error 16.
            if (newAmountStr.equals("Freeroll") || newAmountStr.equals("Gratuit"))
                SelnolinUtils.error("freeroll detected");
            else
            {
                e.printStackTrace();
                SelnolinUtils.error(e.getMessage(), e);
                SelnolinUtils.info("Convert : " + newAmountStr);
                loggerError("Convert : " + newAmountStr, 16);
            }

            return 0;
        }

    }

    /**
     * Formatting a String amount Ex : si le motant est 2,4$ ResultFinal = 2.4
     * 
     * @param newAmountStr
     * @return
     */
    private float FormatAmount(String newAmountStr) throws Exception {

        newAmountStr = replaceBadCharacters(newAmountStr);

        // In tournaments every dot is removed first, so dotted stacks such as "1.500" read as
        // 1500. Commas then follow the same rules as in FormatAmountBuyin. Cash amounts keep their
        // dots, so "1,234.50" gives 1234.50.
        if (game.getSessionType() == 1) {
            newAmountStr = newAmountStr.replace(".", "");
        }

        newAmountStr = subCurrency(newAmountStr);

        try {

            int indexOfVirgule = newAmountStr.indexOf(",");

            while (indexOfVirgule > 0)
            {

                if (indexOfVirgule + 2 == newAmountStr.length() - 1)
                {
                    newAmountStr = newAmountStr.substring(0, newAmountStr.indexOf(",")) + "." + newAmountStr.substring(newAmountStr.indexOf(",") + 1);
                }
                else if (indexOfVirgule + 2 < newAmountStr.length() - 1)
                {
                    newAmountStr = newAmountStr.substring(0, newAmountStr.indexOf(",")) + newAmountStr.substring(newAmountStr.indexOf(",") + 1);
                }
                else
                {
                    newAmountStr = newAmountStr.substring(0, indexOfVirgule) + "." + newAmountStr.substring(indexOfVirgule + 1);
                }

                indexOfVirgule = newAmountStr.indexOf(",");

            }

            if (newAmountStr.endsWith("."))
            {
                newAmountStr = newAmountStr.substring(0, newAmountStr.length() - 1);
            }

            return Float.parseFloat(newAmountStr.replace(" ", ""));
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
            SelnolinUtils.info("Convert : " + newAmountStr);

            loggerError("Convert : " + newAmountStr, 16);
            // error in amount
            return 0;
        }

    }

    /**
     * Substituting PokerHand.currency caracters with an empy string
     * 
     * @param text
     * @return
     */
    private String subCurrency(String text) {
        // Removes the euro sign, '$', "EUR" and "USD" wherever they occur in the text.
        return text.replace("\u20ac", "").replace("$", "").replace("EUR", "").replace("USD", "");
    }

    /**
     * Loading the variant of the game
     * 
     * @param limitSTR
     */
    private void loadGameVariantSession(String limitSTR) {

        // The order matters: the specific Hold'em labels and "Omaha Pot Limit" are tested before
        // the generic limit labels, so an Omaha pot-limit line is not read as pot-limit Hold'em.
        // Any other text gives OTHER_VARIANT, which stops the session load.
        if (limitSTR.contains("Hold'em No Limit"))
        {
            game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
        }
        else if (limitSTR.contains("Hold'em Fix Limit"))
        {
            game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
        }
        else if (limitSTR.contains("Hold'em Pot Limit"))
        {
            game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
        }
        else if (limitSTR.contains("Omaha Pot Limit"))
        {
            game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
        }
        else if (limitSTR.contains("No Limit"))
        {
            game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
        }
        else if (limitSTR.contains("Fix Limit"))
        {
            game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
        }
        else if (limitSTR.contains("Pot Limit"))
        {
            game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
        }
        else
        {
            game.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
        }
    }

    private void setTidTemp(String _line) {
        String line = "" + _line;

        // Drops the ante tail and keeps the first " - " segment without quotes, "Tour " and "Table
        // " prefixes, currency marks or the two escaped sequences. "Table 'Name 7' - ..." gives
        // "Name 7", which becomes the game's temporary table id.
        if (line.contains("- Ante "))
            line = line.substring(0, line.lastIndexOf("- Ante "));

        int nbTimes = line.split(" - ").length;

        String tidTemp = null;

        if (nbTimes > 0)
            try {

                String[] splits = line.split(" - ");
                String title = splits[0].trim();
                title = title.replace("'", "");
                title = title.replace("Tour ", "");
                title = title.replace("Table ", "");

                title = title.replace("\u20ac", "").replace("$", "").replace("EUR", "").replace("USD", "").replace("\u00e2\u0082\u00ac", "").replace("\u00c2", "");

                title = title.trim();
                tidTemp = title;
            } catch (Exception e) {
                e.printStackTrace();
                SelnolinUtils.error("Error while parsing PeoplesNetwork setTidTemp [" + line + "]", e);
            }

        if (tidTemp != null)
            this.game.setTidTemp(tidTemp);
    }

    /**
     * Loading the structure type of the game from its name
     * 
     * @param name
     */
    private void loadGameStructureType(String name) {
        // " Turbo" anywhere in the name gives TURBO. A name starting with the marker becomes a
        // jackpot super turbo, overriding TURBO, and a name starting with "KO " becomes a knockout
        // specialty.
        if (name.contains(" Turbo"))
            this.game.setGameStructure(FilterVariables.GameStructure.TURBO);
        if (name.startsWith("VeloX"))
        {
            this.game.setGameSpecialty(FilterVariables.GameSpecialty.JACKPOT_TYPE);
            this.game.setGameStructure(FilterVariables.GameStructure.SUPERTURBO);
        }

        if (name.startsWith("KO "))
            this.game.setGameSpecialty(FilterVariables.GameSpecialty.KNOCKOUT_TYPE);

    }

    /**
     * Loading the variant of the game
     * 
     * @param limitSTR
     */
    private void loadGameVariantHand(String limitSTR, PokerHand hand) {

        // Applies the same label order as loadGameVariantSession, but to a single hand.
        if (limitSTR.contains("Hold'em No Limit"))
            hand.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
        else if (limitSTR.contains("Hold'em Fix Limit"))
            hand.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
        else if (limitSTR.contains("Hold'em Pot Limit"))
            hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
        else if (limitSTR.contains("Omaha Pot Limit"))
        {
            hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
        }
        else if (limitSTR.contains("No Limit"))
        {
            hand.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
        }
        else if (limitSTR.contains("Fix Limit"))
        {
            hand.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
        }
        else if (limitSTR.contains("Pot Limit"))
        {
            hand.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
        }
        else
            hand.setGameVariant(PokerVariables.GameVariant.OTHER_VARIANT);
    }

    /**
     * Loading the buy in and the rake of the tourney and the currency
     * 
     * @param line
     */
    private void loadBuyInRakeAndCurrency(String line) {

        try {

            Currency currency = PokerVariables.Currency.UNKNOWN;

            float buyIn = -1;
            float rake = -1;
            // With a '+', the buy-in is the text between " Buyin" and the first '+', and the rake
            // runs from the '+' to " Seat #"; 10 and 1 give a buy-in of 11 including rake. Lines
            // containing "Free" set both to 0 without storing a buy-in. "Free-Sat" marks a
            // satellite, the re-entry variant when the game is already re-entry.
            if (line.contains("+"))
            {

                String buyInStr;
                String rakeStr;

                try {
                    buyInStr = line.substring(0, line.indexOf("+"));

                    buyInStr = buyInStr.substring(buyInStr.indexOf(" Buyin") + " Buyin".length());

                    rakeStr = line.substring(line.indexOf("+") + "+".length());
                    rakeStr = rakeStr.substring(0, rakeStr.indexOf(" Seat #")).trim();

                } catch (Exception e) {

                    e.printStackTrace();
                    SelnolinUtils.info("ERROR IN BUY IN OF TOURNAMENT");
                    loggerError("ERROR IN BUY IN OF TOURNAMENT : " + line + e, 22);
                    return;
                }

                buyIn = FormatAmountBuyin(buyInStr);
                rake = FormatAmountBuyin(rakeStr);

                if (!line.contains("Free"))
                    if (rake != -1)
                        game.setBuyInWithRake(buyIn + rake);
                    else
                        game.setBuyInWithRake(buyIn);
                else
                    rake = buyIn = 0;

                if (line.contains("Free-Sat"))
                    if (game.getGameSpecialty() == FilterVariables.GameSpecialty.REENTRY_TYPE)
                        game.setGameSpecialty(FilterVariables.GameSpecialty.SAT_REENTRY_TYPE);
                    else
                        game.setGameSpecialty(FilterVariables.GameSpecialty.SAT_FREEZEOUT_TYPE);

            }
            else if (line.contains("$"))
            {
                SelnolinUtils.error("line=" + line);

                String buyInStr;

                try {
                    // Without a '+' but with '$', the buy-in is the text between the first space
                    // and the '$', and the currency is the dollar. The rake stays at its initial
                    // -1, which is stored in the game below.
                    buyInStr = line.substring(line.indexOf(" "), line.indexOf("$")).trim();
                    SelnolinUtils.error("buyInStr=" + buyInStr);

                } catch (Exception e) {

                    SelnolinUtils.info("ERROR IN BUY IN OF TOURNAMENT");
                    loggerError("ERROR IN BUY IN OF TOURNAMENT : " + line + e, 22);
                    return;
                }
                SelnolinUtils.error("buyInStr=" + buyInStr);

                currency = Currency.DOLLAR;

                SelnolinUtils.error("currency=" + currency);

                buyIn = FormatAmountBuyin(buyInStr);
                if (rake != -1)
                    game.setBuyInWithRake(buyIn + rake);
                else
                    game.setBuyInWithRake(buyIn);

            }
            else if (line.contains(" Free - ") || line.contains(" Gratuit - ") || (line.contains(" Gr") && line.contains("tis - Table #")))
            {
                rake = 0;
                buyIn = 0;
                currency = PokerVariables.Currency.EURO;
            }
            else
            {
                SelnolinUtils.info("buyin not found");
                loggerError("BUY IN NOT FIND IN :" + line, 22);
            }

            game.setRake(rake);

            game.setCurrency(currency);

        } catch (Exception e) {
            SelnolinUtils.info("Error in parsing rake and buy in of the sesion");
            loggerError("Error in parsing rake and buy in of the sesion" + line + game.getStartDate(), 22);
            SelnolinUtils.error(e.getMessage(), e);
        }

    }

    /**
     * Loading an identifier for the cash game
     */
    protected long loadGameIDCashGameOnFile(String nameFile, EightPokerVariables config) {

        String dateStr = nameFile.substring(0, 0);

        long tid = Long.parseLong(dateStr + "" + nameFile.hashCode());
        return tid;
    }

    /**
     * Loading the currency of the file
     * 
     * @param texts
     */
    private Currency getCurrency(String... texts) {

        // The first pass looks for a currency sign in argument order and returns on the first hit.
        // Failing that, a " (Real Money)" tag selects the reference currency from the application
        // parameters, and anything else is play money.
        for (String text : texts) {
            if (text.contains("\u20ac"))
                return Currency.EURO;
            else if (text.contains("$"))
                return Currency.DOLLAR;
        }

        for (String text : texts) {
            if (text.contains(" (Real Money)"))
            {
                SelnolinUtils.error("default cureency detected");
                return SelnolinApplication.getParametersService().getReferenceCurrency();
            }
        }

        SelnolinUtils.error("default playmoney detected");

        return Currency.PLAYMONEY;
    }

    /**
     * Detecting the current game state this game, step of game, Hero's hole cards
     * 
     */
    protected void manageStep(String line, PokerHand hand) {

        try {

            // Hole-card lines are handled first. Chat lines are checked next, before any action
            // parsing, so chat text that contains action words is never taken as an action.
            if (line.startsWith("Dealt to ") || line.startsWith("Distribuite a "))
            {
                // recover KnownCard
                setHeroHoleCards(line, hand);
                return;
            }

            if (line.contains("chats:"))
            {
                setTchatAction(line, hand);

                return;
            }
            else if (line.contains("Uncalled bet ("))
            { // the last word of the line is the winner

                // For "Uncalled bet (5) returned to name" the pseudo is the text after ") returned
                // to" and the amount is 5. A trailing dot is removed from the pseudo on a second
                // lookup, and a player still unknown is logged as error 30.
                String pseudo = line.substring(line.indexOf(") returned to") + ") returned to".length()).trim();
                String debut = line.substring("Uncalled bet (".length());

                PokerPlayer player = hand.getPlayer(pseudo);
                if (player == null)
                {
                    if (pseudo.endsWith("."))
                        pseudo = pseudo.substring(0, pseudo.length() - 1);

                    player = hand.getPlayer(pseudo);

                    if (player == null)
                    {
                        loggerError(line, 30);
                        return;
                    }
                }

                float amount = FormatAmount(debut.substring(0, debut.indexOf(") returned to")));

                super.addPokerAction(player, hand, HandEventType.UNCALLED_BET, amount);

                // After the returned amount is recorded as an UNCALLED_BET action, the hand's
                // final uncalled bet is set to 0.
                hand.setFinallyUnCalledBet(0f, "PeoplesNetwork manageStep");

                return;

            }

            setPokerAction(line, hand);

        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);

        }
    }

    @Override
    public List<PokerCard> getCards(String str) {

        List<String> strs = new ArrayList<String>();

        // Cards must be written back to back: the text is cut into two-character pieces joined
        // with spaces for the superclass parser, so "AhKd" becomes "Ah Kd". An odd last character
        // is dropped.
        int nbCards = str.length() / 2;

        for (int k = 0; k < nbCards; k++) {
            String strCard = str.substring(k * 2, (k + 1) * 2);
            strs.add(strCard);
        }

        String strCards = Joiner.on(" ").join(strs);

        List<PokerCard> cards = super.getCards(strCards);

        return cards;

    }

    boolean everAsk = false;

    /**
     * Loading hole cards for the hero
     * 
     * @param line
     */
    protected void setHeroHoleCards(String line, PokerHand hand) {
        String strCards = "";
        try {

            String dealtToStr = "Dealt to ";
            if (line.startsWith("Distribuite a "))
                dealtToStr = "Distribuite a ";

            // The pseudo runs from the prefix to one character before the first '['. The session's
            // hero pseudo follows it when it differs.
            String pseudo = line.substring(dealtToStr.length() + line.indexOf(dealtToStr));

            pseudo = pseudo.substring(0, pseudo.indexOf("[") - 1);

            if (!pseudo.equals(game.getPseudoHero()))
            {
                game.setPseudoHero(pseudo);
            }

            PokerPlayer player = hand.getPlayer(pseudo);

            // The hero must already be seated in this hand. Otherwise the line is skipped, the
            // hand gets no hero, and getHand later drops it.
            if (player == null)
            {
                SelnolinUtils.info("ERROR CARD2");
                return;
            }

            strCards = line.substring(line.lastIndexOf("[") + 1, line.lastIndexOf("]"));

            List<PokerCard> cards = getCards(strCards);
            player.setCards(cards);

            // The hand's hero is the seated player carrying the parsed cards, while setHeroSession
            // separately creates the session's hero object.
            hand.setHero(player);

            setHeroSession(line);

        } catch (Exception e) {
            e.printStackTrace();
            SelnolinUtils.info("ERROR CARD3");
            SelnolinUtils.info("ERROR : SET HERO HOLE CARDS");
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    /**
     * Loading a player's chat message
     * 
     * @param line
     */
    protected void setTchatAction(String line, PokerHand hand) {
        try {

            PokerStep step = hand.getLastStep();

            // The pseudo is the text before the last "chats:", and the message is everything after
            // it. A chat from a player not seated in the hand is ignored.
            String pseudo = line.substring(0, line.lastIndexOf("chats:")).trim();
            PokerPlayer player = hand.getPlayer(pseudo);

            if (step == null || player == null)
            {
                return;
            }
            String tchat = line.substring(line.lastIndexOf("chats:") + "chats:".length());

            super.addTchat(player, hand, HandEventType.SAID, tchat);

        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
            loggerError("ERROR DANS LE CHAT :" + line, 26);
        }

    }

}
