/*
 * Imports one Winamax tournament summary text file into the stored tournament data. The caller
 * reads the header and player lines and passes them in; loadSummary first drops repeated blocks
 * from the rest of the text with withoutRepeatedBlocks. It then scans the lines for buy-in,
 * winnings, bounties, places, speed, type and player count, and merges these into the hero's
 * stored tournament, found by the tournament id taken from the header. The shared session object
 * game gets the id, date, currency, pseudo and name along the way. Heads-up tournaments also get
 * the opponent's record updated.
 */
package com.selnolin.x3.server.game.winamax;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.game.winamax.common.WinamaxGlobalVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the Winamax import it was built from, and the session that import owns. Summary values are
 * written both to that session and to the stored tournament record looked up through the
 * application services.
 */
public class WinamaxSummaryImport extends RoomImport implements WinamaxGlobalVariables, ImportVariables, StatisticVariables, FilterVariables {

    // ~ Instance fields ------------------------------------------------------------------------
    private final WinamaxImport winamaxImport;
    /**
     * Same session object as the one handed to the superclass, so values set here are seen by
     * RoomImport helpers such as checkLimitMTT.
     */
    private final PokerGame game;

    // ~ Constructors ---------------------------------------------------------------------------
    public WinamaxSummaryImport(WinamaxImport winamaxImport) {
        super(winamaxImport.getSession());
        this.winamaxImport = winamaxImport;
        game = winamaxImport.getSession();
        // Links the session back to its Winamax import before any parsing runs.
        game.setRoomImport(winamaxImport);
    }

    /**
     * Splits the remaining lines into blocks that each start at a line equal, after trimming, to
     * the header. Block 0 is seeded with the header and player lines so that it compares like the
     * later blocks, which start with their own header line. A block is kept only if its trimmed
     * non-blank lines differ from every block kept before, so changes in spacing or blank lines do
     * not make a copy look new. Example: header, player, A, B, header, player, A, B gives two
     * equal blocks and the result "A\nB\n". Block 0 is emitted without its two seed lines because
     * the caller already holds them.
     */
    static BufferedReader withoutRepeatedBlocks(BufferedReader buffer, String firstLine, String secondLine) throws Exception {
        String header = firstLine.trim();
        List<List<String>> blocks = new ArrayList<>();
        List<String> block = new ArrayList<>(); // fragment in progress
        block.add(firstLine);
        // A null second line becomes an empty string, which the signature step then ignores as
        // blank.
        block.add(secondLine == null ? "" : secondLine);
        for (String line = buffer.readLine(); line != null; line = buffer.readLine()) {
            if (line.trim().equals(header)) {
                blocks.add(block);
                block = new ArrayList<>();
            }
            block.add(line);
        }
        // The last block has no header after it to close it, so it is added here.
        blocks.add(block);
        List<List<String>> seen = new ArrayList<>(); // "signatures" of fragments already accepted
        StringBuilder rest = new StringBuilder();
        for (int b = 0; b < blocks.size(); b++) {
            List<String> signature = new ArrayList<>();
            for (String l : blocks.get(b)) {
                if (!l.trim().isEmpty()) {
                    signature.add(l.trim());
                }
            }
            if (!seen.contains(signature)) { // copy the block only if it hasn't been seen yet
                seen.add(signature);
                // Later blocks keep their leading header line in the output. The parse loop below
                // matches none of its patterns against a header line that carries none of its
                // labels.
                for (int i = (b == 0 ? 2 : 0); i < blocks.get(b).size(); i++) { // block 0 starts after the first two lines
                    rest.append(blocks.get(b).get(i)).append('\n');
                }
            }
        }
        return new BufferedReader(new StringReader(rest.toString()));
    }

    /**
     * Parses the summary line by line into locals, then writes them to the stored tournament found
     * by tid and hero player id. The values from an earlier import of the same tid (finish place,
     * rebuys, specialty) are used as the baseline, so re-importing a summary or a re-entry never
     * loses the best place or a higher rebuy count. Errors are logged through
     * winamaxImport.loggerError with numeric codes. keepBuffersForHud also pushes the result into
     * the in-memory summaries.
     */
    public void loadSummary(BufferedReader buffer, String firstLine, String secondLine, boolean keepBuffersForHud, String fileName) throws Exception {
        PokerVariables.Currency currency = PokerVariables.Currency.EURO;
        Float buyIn = 0.0f, rake = 0.0f;
        int nbPlayers = 0;
        Float prizePool = 0.0f;
        float amountRebuy = 0.0f;
        int previousNbRebuys = 0, nbRebuys = 0, nbAddons = 0;
        float win = 0.0f;
        String heroPseudo = "";
        GameStructure structure = GameStructure.UNKNOWN;
        GameSpecialty specialType = GameSpecialty.UNKNOWN;
        // Taken from the header before anything else, because the lookup of an earlier import and
        // every later update are keyed on it.
        long tid = loadGameIDTournamentSummary(firstLine);
        game.setTid(tid);
        List<Integer> finishPlaces = new ArrayList<>();
        int previousFinishPlace = 0, nbFinishes = 0;
        try {
            // A stored game for this tid means a summary was already imported. Its finish counts
            // as one finish already seen, so a new, different place below raises nbFinishes to 2
            // and marks a re-entry. Lookup failures are only logged, and parsing goes on with no
            // baseline.
            PokerGame previousSession = SelnolinApplication.getGameService().getGameByTid(tid, RoomVariables.RoomType.WINAMAX, 1);
            if (previousSession != null) {
                int heroId = previousSession.getHero().getId();
                previousFinishPlace = previousSession.getHero().getFinish();
                previousNbRebuys = previousSession.getHero().getNbRebuys();
                specialType = previousSession.getGameSpecialty();
                SelnolinUtils.info("SUMMARY ALREADY EXISTS, id=" + previousSession.getId() + ", heroId=" + heroId + ", finish=" + previousFinishPlace + ", specialType=" + specialType);
                // Il y a une session déja existante
                if (previousFinishPlace > 0) {
                    SelnolinUtils.info("SUMMARY ALREADY EXISTS, adding 1 finish");
                    ++nbFinishes;
                }
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
        // **** RECUPERE le type depuis le nom **** //
        if (firstLine.contains("Tournament summary : Expresso(")) {
            structure = GameStructure.SUPERTURBO;
        } else if (firstLine.contains("Expresso")) {
            structure = GameStructure.SUPERTURBO;
        } else if (firstLine.contains("Double or Nothing")) {
            specialType = GameSpecialty.DON_TYPE;
        } else if (firstLine.contains("Deepstack")) {
            structure = GameStructure.DEEP;
        }
        // Checked outside the else-if chain, so it applies even when an earlier name test has
        // already matched.
        if (firstLine.contains("Déglingos") || firstLine.contains("Deglingos")) {
            structure = GameStructure.SUPERTURBO;
        }
        // **** RECUPERE LE PSEUDO **** //
        if (secondLine.contains("Player : ")) {
            // Everything after "Player : " is taken as the pseudo, which later selects the hero's
            // player id and the stored tournament.
            heroPseudo = secondLine.substring(secondLine.indexOf("Player : ") + "Player : ".length());
        }
        List<Float> bounties = new ArrayList<>();
        String line = "";
        try {
            // Deduplication must happen before parsing, or repeated blocks would add their
            // bounties and finish places twice.
            buffer = withoutRepeatedBlocks(buffer, firstLine, secondLine);
            line = buffer.readLine().trim();
            while (line != null) {
                // Blank lines are skipped.
                if (line.isEmpty()) {
                    line = buffer.readLine();
                    continue;
                }
                if (line.contains("Buy-In : ")) {
                    String buyInStr = line.substring(line.indexOf("Buy-In : ") + "Buy-In : ".length());
                    // Ticket or qualification entries carry no cash amount, so buy-in and rake are
                    // zero and the currency falls back to euro.
                    if (buyInStr.contains("Ticket")
                            || buyInStr.contains("Sur qualification")
                            || buyInStr.contains("Qualified only")
                            || buyInStr.contains("Ticket uniquement")
                            || buyInStr.contains("Ticket only")) {
                        buyIn = 0.0f;
                        rake = 0.0f;
                        // la devise ne se trouve pas dans ce cas
                        currency = PokerVariables.Currency.EURO;
                    } else {
                        currency = winamaxImport.getCurrency(buyInStr);
                        rake = 0.0f;
                        // Splits on "+". Two parts give buy-in and rake. Three parts add the first
                        // two as the buy-in and take the third as rake. Any other count logs code
                        // 11, leaves buyIn unchanged and keeps rake at zero.
                        String[] splits = buyInStr.split("\\+");
                        if (splits.length == 2) {
                            buyIn = winamaxImport.FormatAmount(splits[0].trim());
                            rake = winamaxImport.FormatAmount(splits[1].trim());
                        } else // mystery BE[+KO] + rake
                        if (splits.length == 3) {
                            buyIn = winamaxImport.FormatAmount(splits[0].trim()) + winamaxImport.FormatAmount(splits[1].trim());
                            rake = winamaxImport.FormatAmount(splits[2].trim());
                        } else {
                            winamaxImport.loggerError(line, 11);
                        }
                    }
                } else if (line.contains("Your rebuys : ")) {
                    String nbRebuyStr = line.substring(line.indexOf("Your rebuys : ") + "Your rebuys : ".length());
                    nbRebuys = Integer.parseInt(nbRebuyStr);
                } else if (line.contains("Your addons : ")) {
                    String nbAddonStr = line.substring(line.indexOf("Your addons : ") + "Your addons : ".length());
                    nbAddons = Integer.parseInt(nbAddonStr);
                }
                // You won [$X.XX + Bounty $Y.YY]
                // You won Bounty [$X.XX]
                else if (line.contains("You won Bounty ")) {
                    String amount = line.substring(line.indexOf("You won Bounty ") + "You won Bounty ".length());
                    bounties.add(winamaxImport.FormatAmount(amount));
                } else if (line.contains("You won ")) {
                    String amount = line.substring(line.indexOf("You won ") + "You won ".length());
                    // gestion des tickets
                    if (amount.contains(" + Ticket") && amount.contains(" + Bounty")) {
                        String amountTicket = amount.substring(amount.indexOf(" + Ticket") + " + Ticket".length(),
                                amount.indexOf(" + Bounty"));
                        String amountBounty = amount.substring(amount.indexOf(" + Bounty") + " + Bounty".length());
                        amount = amount.substring(0, amount.indexOf(" + Ticket"));
                        try {
                            win = winamaxImport.FormatAmount(amount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            win += winamaxImport.FormatAmount(amountTicket);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            bounties.add(winamaxImport.FormatAmount(amountBounty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else // TICKET, SANS BOUNTY
                    if (amount.contains(" + Ticket")) {
                        String amountTicket = amount.substring(amount.indexOf(" + Ticket") + " + Ticket".length());
                        amount = amount.substring(0, amount.indexOf(" + Ticket"));
                        try {
                            win = winamaxImport.FormatAmount(amount);
                        } catch (Exception e) {
                        }
                        try {
                            win += winamaxImport.FormatAmount(amountTicket);
                        } catch (Exception e) {
                        }
                    } else // PLUS DE TICKET, MAIS BOUNTY
                    if (amount.contains(" + Bounty")) {
                        String amountBounty = amount.substring(amount.indexOf(" + Bounty") + " + Bounty".length());
                        amount = amount.substring(0, amount.indexOf(" + Bounty"));
                        // on ajoute NORMAL
                        try {
                            win = winamaxImport.FormatAmount(amount);
                        } catch (Exception e) {
                        }
                        // on ajoute DANS LES Bounty
                        try {
                            bounties.add(winamaxImport.FormatAmount(amountBounty));
                        } catch (Exception e) {
                        }
                    } else if (amount.contains("Ticket")) { // si juste un ticket
                        amount = amount.replace("Ticket", "");
                        try {
                            win = winamaxImport.FormatAmount(amount);
                        } catch (Exception e) {
                        }
                    } else { // NORMAL
                        try {
                            // This branch adds to win instead of replacing it, so several plain
                            // "You won" lines are summed.
                            win += winamaxImport.FormatAmount(amount);
                        } catch (Exception e) {
                            // Reached when the plain amount is not a number. The text is then
                            // matched against named ticket prizes, and win gets a fixed value or a
                            // value looked up by tier and stage number.
                            SelnolinUtils.info("HERO_WIN_SUMMARY_PREFIX, error=" + win);
                            SelnolinUtils.info("WinamaxSessionsManager.loadSummary()" + amount);
                            // Il n'utilise pas l'argent si c'est un ticket de freeroll ?
                            if (amount.contains("Finale+Senateur Galactique")) {
                                win = 30;
                            } else if (!fileName.contains("Freeroll") && (amount.contains("Revolution ") || amount.contains("Révolution") || amount.contains("Stade "))) {
                                if (amount.contains("Revolution - La Finale")) {
                                    win = 215;
                                } else if (amount.contains("- Stade ")) {
                                    int numStadeTicket = Integer.parseInt(amount.substring(amount.indexOf("- Stade ")
                                            + 8));
                                    win = winamaxImport.getPrizeOfRevolutionTicket(1, numStadeTicket);
                                } else if (amount.contains(" Stade ")) {
                                    int numStadeTicket = Integer.parseInt(amount.substring(amount.indexOf(" Stade ")
                                            + 7));
                                    win = winamaxImport.getPrizeOfRevolutionTicket(2, numStadeTicket);
                                } else if (amount.contains("Stade ")) {
                                    String amountTxt = amount.substring(amount.indexOf("Stade ")
                                            + 6);
                                    if (amountTxt.contains("+")) {
                                        amountTxt = amountTxt.substring(0, amountTxt.indexOf("+"));
                                    }
                                    int numStadeTicket = Integer.parseInt(amountTxt);
                                    win = winamaxImport.getPrizeOfRevolutionTicket(3, numStadeTicket);
                                } else if (amount.contains("+")) {
                                    win = winamaxImport.FormatAmount(amount.substring(0, amount.indexOf("+")).trim());
                                }
                            } else if (amount.contains("Package Stade ")) {
                                if (amount.contains("Revolution - La Finale")) {
                                    win = 215;
                                } else if (amount.contains(" Stade ")) {
                                    win = 0.0f;
                                    String revTicket = amount.substring(amount.indexOf(" Stade ")
                                            + 7);
                                    // IL y a des bonus
                                    if (revTicket.contains("+")) {
                                        String bonus = revTicket.substring(revTicket.indexOf("+")).trim();
                                        win += winamaxImport.getPrizeOfRevolutionBonus(bonus);
                                        revTicket = revTicket.substring(0, revTicket.indexOf("+")).trim();
                                    }
                                    int numStadeTicket = Integer.parseInt(revTicket);
                                    win += winamaxImport.getPrizeOfRevolutionTicket(2, numStadeTicket);
                                }
                            }
                        }
                    }
                }
                // Tournament started 01 déc 2010 - 22:56:36
                else if (line.contains("Tournament started ")) {
                    try {
                        String startDateStr = line.substring(line.indexOf("Tournament started ") + "Tournament started ".length());
                        // Rewrites one localized form to a slash date. Example: "01 déc 2010 -
                        // 22:56" gives day "01" and hour "22:56", so the result is "2010/12/01
                        // 22:56:00 UTC".
                        if (startDateStr.contains(" déc 2010 - ")) {
                            String day = startDateStr.substring(0, startDateStr.indexOf(" déc 2010 - "));
                            String hour = startDateStr.substring(startDateStr.indexOf(" - ") + " - ".length());
                            startDateStr = "2010/12/" + day + " " + hour + ":00 UTC";
                        }
                        // *** Cree la DATE
                        long dateInMillis = super.loadDateInMillis(startDateStr, RoomVariables.RoomType.WINAMAX, false);
                        Calendar dateSession = Calendar.getInstance();
                        dateSession.setTimeInMillis(dateInMillis);
                        // Year and month come from a Calendar in the default time zone.
                        // Calendar.MONTH is 0-based, so December is stored as 11.
                        game.setYear(dateSession.get(Calendar.YEAR));
                        game.setMonth(dateSession.get(Calendar.MONTH));
                        game.setStartDate(new Timestamp(dateInMillis), true);
                    } catch (Exception e) {
                        // A date that cannot be parsed is logged with code 20 and leaves the
                        // session date as it was.
                        winamaxImport.loggerError(line, 20);
                    }
                } else if (line.contains("You finished in ")) {
                    String placeStr = winamaxImport.subString(line, "You finished in ", " place");
                    // Strips the ordinal suffix, so "3rd" gives "3" and "1st" gives "1".
                    placeStr = placeStr.replace("st", "").replace("nd", "").replace("th", "").replace("rd", "");
                    int finishPlace = Integer.parseInt(placeStr);
                    finishPlaces.add(finishPlace);
                    // Numero de la place
                    if (previousFinishPlace != 0 && previousFinishPlace == finishPlace) {
                        if (previousFinishPlace > finishPlace || previousFinishPlace == 0) {
                            previousFinishPlace = finishPlace; // GET THE HIGHER PLACE
                        } else if (previousFinishPlace > 0) {
                            finishPlace = previousFinishPlace; // GET THE HIGHER PLACE
                        }
                    } else {
                        ++nbFinishes;
                        if (previousFinishPlace > finishPlace || previousFinishPlace == 0) {
                            previousFinishPlace = finishPlace; // GET THE HIGHER PLACE
                        } else if (previousFinishPlace > 0) {
                            finishPlace = previousFinishPlace; // GET THE HIGHER PLACE
                        }
                    }
                } else if (line.contains("Prizepool : ")) {
                    String prizePoolStr = line.substring(line.indexOf("Prizepool : ") + "Prizepool : ".length());
                    prizePool = winamaxImport.FormatAmount(prizePoolStr);
                } else if (line.contains("Speed : ")) {
                    String modeStr = line.substring(line.indexOf("Speed : ") + "Speed : ".length());
                    // "semiturbo" is tested first because it also contains "turbo".
                    if (modeStr.contains("semiturbo")) {
                        structure = GameStructure.SEMITURBO;
                    } else if (modeStr.contains("turbo") && structure != GameStructure.SUPERTURBO) {
                        structure = GameStructure.TURBO;
                    } else if (modeStr.contains("normal")) {
                        // The name checked here is the session's current name, not the header
                        // line.
                        if (game.getName().contains("Deepstack")) {
                            structure = GameStructure.DEEP;
                        } else {
                            structure = GameStructure.NORMAL;
                        }
                    }
                } else if (line.contains("Mode : ")) {
                    String modeStr = line.substring(line.indexOf("Mode : ") + "Mode : ".length());
                    // An Expresso header keeps the Expresso classification, even when the mode
                    // says sitngo.
                    if (modeStr.contains("sitngo") && !firstLine.contains("Expresso")) {
                        // le prefix expresso est prioritaire
                        specialType = GameSpecialty.SNG_TYPE;
                    }
                    if (modeStr.contains("madtilt")) {
                        structure = GameStructure.SUPERTURBO;
                    } else if (modeStr.contains("knockout")) {
                        // **** DETERMINE LE TYPE DB2 ****
                        String name = firstLine.replace("Winamax Poker - Tournament summary : ", "");
                        // For names with a "-", it is mystery only when the first "-" comes after
                        // "mystery". In the sample name the first "-" comes before "KO Mystery",
                        // so it is classified KNOCKOUT_TYPE. Indexes from the lowercased name
                        // match the original, since lowercasing here keeps the length.
                        if (firstLine.toLowerCase().contains("mystery")) {
                            // On determine si c'est mystery jusqu'à moins que le - vienne après le Mystery
                            // The Magic Eight $100 - KO Mystery $3 + 0.30 - 18:00 Winamax
                            if (name.contains("-")) {
                                if (name.indexOf("-") > name.toLowerCase().indexOf("mystery")) {
                                    specialType = GameSpecialty.MYSTERY_KO_TYPE;
                                } else {
                                    specialType = GameSpecialty.KNOCKOUT_TYPE;
                                }
                            } else {
                                specialType = GameSpecialty.MYSTERY_KO_TYPE;
                            }
                        } else if (firstLine.toLowerCase().contains("space ko")) {
                            specialType = GameSpecialty.SPACE_KO_TYPE;
                        } else {
                            specialType = GameSpecialty.KNOCKOUT_TYPE;
                        }
                    }
                } else if (line.contains("Type : ")) {
                    String typeStr = line.substring(line.indexOf("Type : ") + "Type : ".length());
                    // Same rules as the Mode line, except that sitngo and knockout exclude each
                    // other here.
                    if (typeStr.contains("sitngo") && !firstLine.contains("Expresso")) {
                        // le prefix expresso est prioritaire
                        specialType = GameSpecialty.SNG_TYPE;
                    } else if (typeStr.contains("knockout")) {
                        // **** DETERMINE LE TYPE DB2 ****
                        String name = firstLine.replace("Winamax Poker - Tournament summary : ", "");
                        if (firstLine.toLowerCase().contains("mystery")) {
                            // On determine si c'est mystery jusqu'à moins que le - vienne après le Mystery
                            // The Magic Eight $100 - KO Mystery $3 + 0.30 - 18:00 Winamax
                            if (name.contains("-")) {
                                if (name.indexOf("-") > name.toLowerCase().indexOf("mystery")) {
                                    specialType = GameSpecialty.MYSTERY_KO_TYPE;
                                } else {
                                    specialType = GameSpecialty.KNOCKOUT_TYPE;
                                }
                            } else {
                                specialType = GameSpecialty.MYSTERY_KO_TYPE;
                            }
                        } else if (firstLine.toLowerCase().contains("space ko")) {
                            specialType = GameSpecialty.SPACE_KO_TYPE;
                        } else {
                            specialType = GameSpecialty.KNOCKOUT_TYPE;
                        }
                    }
                } else if (line.contains("Registered players : ")) {
                    String nbEntreesStr = line.substring(line.indexOf("Registered players : ") + "Registered players : ".length());
                    nbPlayers = Integer.parseInt(nbEntreesStr);
                } else if (line.contains("Levels : [50-100") && structure == GameStructure.NORMAL) {
                    // DEEP STACK a verifier
                    structure = GameStructure.DEEP;
                }
                // The read line is trimmed right away so the pattern tests see no surrounding
                // spaces. At end of input it stays null and ends the loop.
                line = buffer.readLine();
                if (line != null) {
                    line = line.trim();
                }
            }
            // More than one distinct finish means the hero re-entered. Each finish after the first
            // becomes a rebuy, and this replaces any "Your rebuys" value. Example: a stored place
            // 5 and a new place 3 give nbFinishes 2 and nbRebuys 1. Space KO keeps its specialty.
            if (nbFinishes > 1) {
                if (specialType != GameSpecialty.SPACE_KO_TYPE) {
                    if (game.getGameSpecialty() == FilterVariables.GameSpecialty.SAT_FREEZEOUT_TYPE) {
                        game.setGameSpecialty(GameSpecialty.SAT_REENTRY_TYPE);
                    } else {
                        game.setGameSpecialty(GameSpecialty.REENTRY_TYPE);
                    }
                }
                nbRebuys = nbFinishes - 1;
            }
            game.setCurrency(currency);
            // Knockout types do not get the summary buy-in on the session.
            if (specialType != GameSpecialty.KNOCKOUT_TYPE && specialType != GameSpecialty.MYSTERY_KO_TYPE && specialType != GameSpecialty.SPACE_KO_TYPE) {
                game.setBuyInWithRake(buyIn + rake);
            }
            if (!super.checkLimitMTT(game, keepBuffersForHud)) {
                // On a failed limit check the message shows the buy-in when the session type is 1,
                // otherwise the big blind.
                winamaxImport.loggerError((game.getSessionType() == 1 ? "BUYIN :" + game.getBuyInWithRake() : "bb : " + game.getBbCashGame()), 2);
            }
            game.setPseudoHero(heroPseudo);
            // A value of -1 means the pseudo has no known player, and the import then only logs
            // code 5.
            int playerId = SelnolinApplication.getPlayerService().getPlayerId(heroPseudo, RoomVariables.RoomType.WINAMAX);
            if (playerId != -1) {
                // The lowest place among the baseline and every parsed place. Example: baseline 5
                // and places 3 and 7 give 3.
                int bestFinishPlace = previousFinishPlace;
                for (int finishPlace : finishPlaces) {
                    if (finishPlace < bestFinishPlace) {
                        bestFinishPlace = finishPlace;
                    }
                }
                if (keepBuffersForHud) {
                    // Rebuys and addons are passed as one combined count.
                    SelnolinApplication.getGameService().addSummaryInMemory(bestFinishPlace, win, tid, RoomVariables.RoomType.WINAMAX, rake, (nbRebuys + nbAddons),
                        nbPlayers, prizePool);
                }
                // The hero's stored tournament for this tid. When it is missing, nothing is merged
                // and code 5 is logged.
                PokerGame gameTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid, playerId);
                if (gameTmp != null) {
                    if (bounties.size() > 0) {
                        for (int k = 0; k < bounties.size(); ++k) {
                            float bounty = bounties.get(k);
                            // The bounty at index k is paired with the finish place at the same
                            // index.
                            int finishPlace = finishPlaces.get(k);
                            //The Magic Eight $100 - Space KO $5 + 0.50 - 18:00 Winamax
                            //The Magic Eight $100 - Space KO $5 + 0.50 - 18:00 Winamax
                            PokerHand hand = new PokerHand();
                            // The hand number is the tid plus the place. Example: tid 48572561 and
                            // place 3 give 48572564.
                            hand.setHandNum(gameTmp.getTid() + finishPlace);
                            String name = gameTmp.getName();
                            // Classifies the KO kind from the stored tournament's name before each
                            // addKO call, using the same "-" versus "mystery" rule as the Mode
                            // line.
                            if (name.toLowerCase().contains("mystery")) {
                                // The Magic Eight $100 - KO Mystery $3 + 0.30 - 18:00 Winamax
                                if (name.contains("-")) {
                                    if (name.indexOf("-") > name.toLowerCase().indexOf("mystery")) {
                                        gameTmp.setGameSpecialty(GameSpecialty.MYSTERY_KO_TYPE);
                                    } else {
                                        gameTmp.setGameSpecialty(GameSpecialty.KNOCKOUT_TYPE);
                                    }
                                } else {
                                    gameTmp.setGameSpecialty(GameSpecialty.MYSTERY_KO_TYPE);
                                }

                            } else if (name.toLowerCase().contains("space ko")) {
                                // The Magic Eight $100 - Space KO $5 + 0.50 - 18:00 Winamax
                                gameTmp.setGameSpecialty(GameSpecialty.SPACE_KO_TYPE);
                            } else {
                                gameTmp.setGameSpecialty(GameSpecialty.KNOCKOUT_TYPE);
                            }
                            SelnolinApplication.getGameRepository().addKO(gameTmp, hand, heroPseudo, "", bounty);
                        }
                    }

                    // AJOUTE le nom du tournoi ORIGINAIRE de la session
                    game.setName(I18NManager.getMessage("logs.type.14") + " - " + gameTmp.getName());
                    // Only non-default values from the session replace those of the stored
                    // tournament.
                    if (game.getGameStructure() != FilterVariables.GameStructure.NORMAL) {
                        gameTmp.setGameStructure(game.getGameStructure());
                    }
                    if (game.getGameSpecialty() != FilterVariables.GameSpecialty.FREEZEOUT_TYPE) {
                        gameTmp.setGameSpecialty(game.getGameSpecialty());
                    }
                    // GESTION DES EXPRESSO GRATUITS
                    if (gameTmp.getName().equals("Expresso") && buyIn == 0.0f && rake > 0.0f) {
                        // GESTION DES TICKETS, la rake étant le ticket
                        buyIn = rake * 2.0f / 3.0f;
                        rake = rake / 3.0f;
                    }
                    // The stored buy-in is raised when the summary shows more, and is never
                    // lowered here.
                    if (buyIn + rake > gameTmp.getBuyInWithRake()) {
                        gameTmp.setBuyInWithRake(buyIn + rake);
                    }
                    gameTmp.setRake(rake);
                    gameTmp.setRebuy(amountRebuy);
                    gameTmp.setCurrency(currency);
                    gameTmp.setNbPlayers(nbPlayers);
                    gameTmp.setPrizepool(prizePool);
                    if (amountRebuy > 0) {
                        if (gameTmp.getGameSpecialty() == GameSpecialty.SAT_FREEZEOUT_TYPE) {
                            gameTmp.setGameSpecialty(GameSpecialty.SAT_REBUY_TYPE);
                        } else if (gameTmp.getGameSpecialty() != GameSpecialty.SAT_REBUY_TYPE) {
                            gameTmp.setGameSpecialty(GameSpecialty.REBUY_TYPE);
                        }
                    }
                    // The type found in the summary only replaces a plain FREEZEOUT
                    // classification.
                    if (specialType != GameSpecialty.UNKNOWN && gameTmp.getGameSpecialty() == GameSpecialty.FREEZEOUT_TYPE) {
                        // Gestion du type IDENTIFIé dans le summary
                        gameTmp.setGameSpecialty(specialType);
                    }
                    if (structure == GameStructure.UNKNOWN) {
                        structure = GameStructure.NORMAL; // Par défaut
                    }
                    // Upgrades the stored structure only when the summary structure's id is above
                    // NORMAL and the stored one's is at most NORMAL.
                    if (structure.getId() > GameStructure.NORMAL.getId() && gameTmp.getGameStructure().getId() <= GameStructure.NORMAL.getId()) {
                        gameTmp.setGameStructure(structure);
                    }
                    gameTmp.getHero().setFinish(bestFinishPlace);
                    gameTmp.getHero().setAmountWon(win);
                    // Keeps the larger of the new rebuy-plus-addon total and the baseline.
                    // Example: baseline 2 and new total 1 keep 2.
                    if (nbRebuys + nbAddons > previousNbRebuys) {
                        gameTmp.getHero().setNbRebuys(nbRebuys + nbAddons); // DERNIERE MAJ
                    } else {
                        gameTmp.getHero().setNbRebuys(previousNbRebuys); // GARDE idem
                    }
                    // The summaries update runs whether or not this returned true. A false result
                    // is only logged further down.
                    boolean updateDone = SelnolinApplication.getGameService().updateTournament(gameTmp);
                    SelnolinApplication.getGameService().updateTournamentSummaries(gameTmp);
                    if (bounties.size() > 0) {
                        // The specialty is worked out again from the name because the earlier
                        // merge steps may have overwritten it, and updateBountys reads it from
                        // gameTmp.
                        gameTmp.addPlayer(gameTmp.getHero()); // POUR POUVOIR METTRE a jour correctment les bounties
                        // On determine si c'est mystery jusqu'à moins que le - vienne après le Mystery le nom vient du summary
                        // du tournoi, et non du nom du fichier du summary
                        String name = gameTmp.getName();
                        if (name.toLowerCase().contains("mystery")) {
                            // The Magic Eight $100 - KO Mystery $3 + 0.30 - 18:00 Winamax
                            if (name.contains("-")) {
                                if (name.indexOf("-") > name.toLowerCase().indexOf("mystery")) {
                                    gameTmp.setGameSpecialty(GameSpecialty.MYSTERY_KO_TYPE);
                                } else {
                                    gameTmp.setGameSpecialty(GameSpecialty.KNOCKOUT_TYPE);
                                }
                            } else {
                                gameTmp.setGameSpecialty(GameSpecialty.MYSTERY_KO_TYPE);
                            }
                        } else if (name.toLowerCase().contains("space ko")) {
                            // The Magic Eight $100 - Space KO $5 + 0.50 - 18:00 Winamax
                            gameTmp.setGameSpecialty(GameSpecialty.SPACE_KO_TYPE);
                        } else {
                            gameTmp.setGameSpecialty(GameSpecialty.KNOCKOUT_TYPE);
                        }
                        SelnolinApplication.getGameRepository().updateBountys(gameTmp); // important pour les gains eventuels en $
                    }
                    // Runs for every stored tournament found, with or without bounties.
                    SelnolinApplication.getGameRepository().updateSpaceKo(gameTmp.getId());
                    // With two players the opponent's place follows from the hero's. The opponent
                    // gets place 2 and no winnings when the hero won; otherwise place 1 and the
                    // whole prize pool.
                    if (nbPlayers == 2) {
                        List<String> pseudos = SelnolinApplication.getGameService().getPlayersOfTournaments(tid, RoomVariables.RoomType.WINAMAX);
                        for (String sessionPlayer : pseudos) {
                            if (!sessionPlayer.equals(heroPseudo)) {
                                // MAJ
                                if (bestFinishPlace == 1) {
                                    // HERO GAGNE, MAJ DE LA FIN
                                    int vilainId = SelnolinApplication.getPlayerService().getPlayerId(sessionPlayer, RoomVariables.RoomType.WINAMAX);
                                    PokerGame gameVilainTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid, vilainId);
                                    if (gameVilainTmp == null) {
                                        // Falls back to the file monitoring service. An opponent
                                        // with no game from either source is skipped.
                                        gameVilainTmp = SelnolinApplication.getFileMonitoringService().getGame(RoomVariables.RoomType.WINAMAX, tid, "");
                                    }
                                    if (gameVilainTmp == null) {
                                        continue;
                                    }
                                    gameVilainTmp.setBuyInWithRake(buyIn + rake);
                                    gameVilainTmp.setRake(rake);
                                    gameVilainTmp.setCurrency(currency);
                                    gameVilainTmp.setNbPlayers(nbPlayers);
                                    gameVilainTmp.setPrizepool(prizePool);
                                    gameVilainTmp.setGameStructure(structure);
                                    gameVilainTmp.getHero().setFinish(2); // MAJ DE LA PLACE
                                    gameVilainTmp.getHero().setAmountWon(0.0f);
                                    SelnolinApplication.getGameService().updateTournamentSummaries(gameVilainTmp);
                                } else {
                                    // HERO PERD, MAJ DE LA FIN
                                    int vilainId = SelnolinApplication.getPlayerService().getPlayerId(sessionPlayer, RoomVariables.RoomType.WINAMAX);
                                    PokerGame gameVilainTmp = SelnolinApplication.getGameService().getTournamentWithTid(tid, vilainId);
                                    if (gameVilainTmp == null) {
                                        gameVilainTmp = SelnolinApplication.getFileMonitoringService().getGame(RoomVariables.RoomType.WINAMAX, tid, "");
                                    }
                                    if (gameVilainTmp == null) {
                                        continue;
                                    }
                                    gameVilainTmp.setBuyInWithRake(buyIn + rake);
                                    gameVilainTmp.setRake(rake);
                                    gameVilainTmp.setCurrency(currency);
                                    gameVilainTmp.setNbPlayers(nbPlayers);
                                    gameVilainTmp.setPrizepool(prizePool);
                                    gameVilainTmp.setGameStructure(structure);
                                    gameVilainTmp.getHero().setFinish(1); // MAJ DE LA PLACE
                                    gameVilainTmp.getHero().setAmountWon(prizePool);
                                    SelnolinApplication.getGameService().updateTournamentSummaries(gameVilainTmp);
                                }
                            }
                        }
                    }
                    game.setPseudoHero(heroPseudo);
                    // A failed tournament update is logged with code 5, like a missing tournament
                    // or an unknown player.
                    if (!updateDone) {
                        winamaxImport.loggerError("TID =" + tid + ", PSEUDO =" + heroPseudo, 5);
                    }
                } else {
                    winamaxImport.loggerError("TID =" + tid + ", PSEUDO =" + heroPseudo, 5);
                }
            } else {
                // *** joueur inconnu a afficher
                winamaxImport.loggerError("TID =" + tid + ", PSEUDO =" + heroPseudo, 5);
            }
            try {
                // A year of 1970 means no start date was set. The year and month are then taken
                // from the file name prefix before "_". A "20" century adds 2000 to the two year
                // digits: for example, century 20 with year digits 11 gives 2011. The month digits
                // become 0-based.
                if (game.getYear() == 1970) {
                    String date = fileName.substring(0, fileName.indexOf("_"));
                    SelnolinUtils.info("RoomType.WINAMAX.loadGame()SUMMARY DATE = " + date); //20011218_241451055.txt
                    // Example with the name shown in the log line above: prefix "20011218" gives
                    // century 20, year digits 01, so 2001, and month digits 12, stored as 11.
                    int siecle = Integer.parseInt(date.substring(0, 2));
                    int year = Integer.parseInt(date.substring(2, 4));
                    if (siecle == 20) {
                        year += 2000;
                    }
                    int month = Integer.parseInt(date.substring(4, 6)) - 1;
                    game.setYear(year);
                    game.setMonth(month);
                }
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
            // Logs the last line read, which is the one being parsed when the exception happened.
            winamaxImport.loggerError(line, 11);
        }
    }

    // ~ Other Methods --------------------------------------------------------------------------
    private long loadGameIDTournamentSummary(String line) {
        // Takes the text after the first "(" up to the next ")" and removes hyphens. Example:
        // "Women only (4857256-1)" gives 48572561. A header with no "(" keeps "0", which has no
        // ")", so the substring throws. Any failure logs code 22, increments the import's
        // session-error counter and returns the new count as the id.
        try {
            // Winamax Poker - Tournament summary : the best of the best (2517122-1)
            // Winamax Poker - Tournament summary : Tournoi de -8 (5792107)
            // Winamax Poker - Tournament summary : Women only (4857256-1)
            String idTournoi = "0";
            if (line.contains("(")) {
                idTournoi = line.substring(line.indexOf("(") + "(".length());
            }
            idTournoi = idTournoi.substring(0, idTournoi.indexOf(")"));
            idTournoi = idTournoi.replace("-", "");
            return Long.parseLong(idTournoi);
        } catch (Exception e) {
            winamaxImport.loggerError(line, 22);
            winamaxImport.setIdSessionError(winamaxImport.getIdSessionError() + 1);
            return winamaxImport.getIdSessionError();
        }
    }
}
