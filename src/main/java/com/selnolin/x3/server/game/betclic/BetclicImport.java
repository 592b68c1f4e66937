/*
 * Turns hand-history exports into PokerGame data, in two stages. The static unzip, checkZip and
 * getGameHands methods split an archive or a text export into one file per game, keyed by game
 * name plus the ID from an ID line. An instance then loads one such file through loadGame, in two
 * passes. parseFile reads the first hand's header to set the session type, variant, name, tid and
 * buy-in, and checks the licence limits. It then parses every hand through getHand, which
 * dispatches each street's lines to manageAction and settles the summary. Instance fields
 * (gameIdStr, nbFinishes, dateFormat) carry state across these calls, so one instance serves one
 * game file.
 */
package com.selnolin.x3.server.game.betclic;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.HandSeat;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.GameLoadingThread;
import com.selnolin.x3.server.game.GameService;
import com.selnolin.x3.server.game.betclic.common.BetclicVariables;
import com.selnolin.x3.server.game.common.GameMatcher;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinUtils;
import com.selnolin.x3.server.utils.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Fills the PokerGame held by RoomImport; the inherited helpers (addPokerAction,
 * setInitialChipsCG/MTT, endOfHand) do the bookkeeping, while this class only reads text and picks
 * which helper to call.
 */
public class BetclicImport extends RoomImport implements BetclicVariables {

    /**
     * Tags the shared game with its room type before any parsing, so later lookups by tid and room
     * find it.
     */
    public BetclicImport(PokerGame game) {
        super(game);
        game.setRoomType(RoomVariables.RoomType.BETCLIC);
    }

    /**
     * Reports through the base class's parsing-error channel, then throws and catches a throwaway
     * exception so a stack trace of the reporting point is printed; callers carry on afterwards.
     */
    private void loggerError(String message, int typeError) {
        super.loggerErrorParsingHand(message, typeError);
        try {
            throw new Exception(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Judges an archive by its first entry alone: it is accepted if that entry's name contains
     * "_ExportHH_". Later entries are not looked at.
     */
    public static boolean checkZip(File zipFile) {
        SelnolinUtils.info("Checkking =" + zipFile.getName());
        boolean valid = false;
        ZipFile zfile = null;

        try {
            zfile = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zfile.entries();
            // On an archive with no entries, nextElement throws NoSuchElementException, which the
            // catch below turns into a warning and a false result.
            ZipEntry entry = entries.nextElement();
            if (entry.getName().contains("_ExportHH_")) {
                valid =true;
            }
        } catch (Exception e) {
            SelnolinUtils.warn("not betclic zip", e);
        } finally {
            try {
                zfile.close();
            } catch (Exception e) {
            }
        }
        return valid;
    }

    /**
     * Returns the files to import. A .zip is extracted into the room folder and every extracted
     * file is split into per-game files. A matching .txt export whose name starts with a digit is
     * split the same way without being deleted. Any other file is returned unchanged, so callers
     * can pass every candidate through here.
     */
    public static List<File> unzip(File zipFile) {

        SelnolinUtils.info("Unzipping =" + zipFile.getName());

        List<File> files = new ArrayList<File>();
 
        /* is it a betclic zip file */
        if (zipFile.getName().endsWith(".zip")) {
            // The target folder is created first because both ZipUtils.unzip and the later
            // Files.write need it to exist.
            GameLoadingThread.getBetclicFolder().mkdirs();
            try {

                // The extracted files are consumed from the front of this list, which therefore
                // works as a queue of raw exports still to split.
                List<File> unzipped = ZipUtils.unzip(zipFile,
                        GameLoadingThread.getBetclicFolder());

                /* cut each file to one file per tournament */
                while (unzipped.size() > 0) {

                    // The finally block removes index 0 and deletes the raw file whether or not
                    // splitting succeeded, so a bad file cannot stall the loop and no unsplit
                    // export is left behind.
                    File file = unzipped.get(0);
                    try {
                        HashMap<String, List<List<String>>> gameHands = getGameHands(file);
                        for (String gameName : gameHands.keySet()) {
                            List<List<String>> hands = gameHands.get(gameName);
                            // Hands are joined in the order getGameHands returns them, which is
                            // already reversed from file order.
                            List<String> lines = new ArrayList<>();
                            for (List<String> hand : hands ) {
                                lines.addAll(hand);
                            }

                            gameName = sanitizeFileName(gameName);
                            // Output name is "<sanitized game name> - <original file name>", for
                            // example "Tournoi_ 10 - 1234" and "_ExportHH_x.txt" join into one
                            // name, written next to the extracted file.
                            File gameFile = new File(file.getParentFile(), gameName+" - "+file.getName());
                      
                            Path path = gameFile.toPath();
                            try {
                                // Files.write with a list of lines adds a line separator after
                                // each line, so each hand's lines come out one per line.
                                Files.write(path, lines, StandardCharsets.UTF_8);
                                files.add(gameFile);
                            } catch (IOException e) {
                                SelnolinUtils.error("Unable to write file " + gameFile.getAbsolutePath(), e);
                            }
                        }
                    } catch (Exception e) {
                        SelnolinUtils.error(e);
                    } finally {
                        /* next file */
                        unzipped.remove(0);
                        /* delete the file */
                        file.delete();
                    }
                }
            } catch (Exception e) {
                SelnolinUtils.error("unable to unzip betclic file", e);
            }
            
        } else  if (zipFile.getName().contains("_ExportHH_") && zipFile.getName().endsWith(".txt")) {
        	// Only exports whose name begins with a digit are split; a matching name that starts
        	// otherwise is returned as is.
        	if (Character.isDigit(zipFile.getName().charAt(0))) {
        		
                GameLoadingThread.getBetclicFolder().mkdirs();

                try {

                    /* cut the file to one file per tournament */
                        try {
                        	
                            // Unlike the zip branch, the source export is kept and the split files
                            // go to the room folder rather than next to the source.
                            HashMap<String, List<List<String>>> gameHands = getGameHands(zipFile);
                       
                            for (String gameName : gameHands.keySet()) {
                                List<List<String>> hands = gameHands.get(gameName);
                                // Builds the whole game file in memory, appending
                                // System.lineSeparator after every line, then writes it as UTF-8
                                // bytes.
                                StringBuffer buffer = new StringBuffer();
                                for (List<String> hand : hands) {
                                    for (String line : hand) {
                                        buffer.append(line);
                                        buffer.append(System.lineSeparator());
                                    }
                                }

                                gameName = sanitizeFileName(gameName);
                                File gameFile = new File(GameLoadingThread.getBetclicFolder(), gameName+" - "+zipFile.getName());
                                Path path = gameFile.toPath();
                                try {
                                    Files.write(path, buffer.toString().getBytes(StandardCharsets.UTF_8));
                                    files.add(gameFile);
                                } catch (IOException e) {
                                    SelnolinUtils.error("Unable to write file " + gameFile.getAbsolutePath(), e);
                                }
                            }
                        } catch (Exception e) {
                            SelnolinUtils.error(e);
                        }
                } catch (Exception e) {
                    SelnolinUtils.error("unable to unzip betclic file", e);
                }
			} else {
				// Text exports whose name does not start with a digit are passed through for
				// direct import.
				files.add(zipFile);
			}		
		} else {
            // Anything that is neither a zip nor a matching text export is passed through
            // untouched.
            files.add(zipFile);
        }

        return files;
    }

    /**
     * Makes a game name usable as a file name. For example "Équipe: A/B" becomes "Equipe_ A_B",
     * and runs of whitespace collapse to one space before trimming.
     */
    private static String sanitizeFileName(String input) {
        // Replace accented characters with their unaccented equivalents
        String normalized = Normalizer.normalize(input, Normalizer.Form.NFD);
        // NFD first splits an accented letter into base letter plus combining mark, so removing
        // \p{M} leaves the bare letter, e.g. "é" turns into "e".
        normalized = normalized.replaceAll("\\p{M}", "");

        // Replace forbidden characters with underscores
        normalized = normalized.replaceAll("[\\\\/:*?\"<>|]", "_");

        // Replace multiple consecutive spaces with a single space
        normalized = normalized.replaceAll("\\s+", " ");

        // Trim leading and trailing spaces
        normalized = normalized.trim();

        return normalized;
    }

 
    /**
     * Entry point for one game file; the file is recorded on the game before parsing because
     * getHand's error message reads getFiles().get(0).
     */
    public void loadGame(File file) throws Exception {

        game.getFiles().add(file);
        game.setFileName(file.getAbsolutePath());

        /* load the game */
        parseFile(file);
    }

    private static String replaceBadEncodedEuro(String s) {
        StringBuffer buf = new StringBuffer();
        int c;
        for (int k = 0; k < s.length(); k++) {
            c = s.charAt(k);
            if (Character.isValidCodePoint((int) c) || Character.isDigit((int) c)) {
                buf.append((char) c);
            }
        }
        return buf.toString();
    }

    public static void main(String[] args) {
        System.out.println(replaceBadEncodedEuro("dgsqdjgq/456456"));
    }

    /* buy in written in the game name, e.g. "Spin & Rush 5 EUR" */
    private static final Pattern SPIN_RUSH_BUYIN = Pattern.compile(
            "^Spin & Rush\\s+(\\d+(?:[.,]\\d{1,2})?)\\s*(?:\\u20AC|EUR|\\?|\\u00E2\\u201A\\u00AC|\\uFFFD)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Reads the buy-in written in a game name matching SPIN_RUSH_BUYIN. The number before a euro
     * sign, "EUR", "?" or a mis-decoded euro is taken, with a comma read as a decimal point: "5
     * EUR" gives 5.0 and "0,25 €" gives 0.25. A null or non-matching name gives 0.
     */
    public static float getSpinRushBuyIn(String name) {
        Matcher matcher = SPIN_RUSH_BUYIN.matcher(name == null ? "" : name);
        if (!matcher.find()) {
            return 0;
        }
        // The float goes through BigDecimal with HALF_EVEN at two decimals, so the result is
        // stored with the same two-decimal rounding as formatAmount uses.
        return new BigDecimal(Float.parseFloat(matcher.group(1).replace(',', '.'))).setScale(2, RoundingMode.HALF_EVEN)
                .floatValue();
    }

    /**
     * Rake for jackpot games is 7% of the buy-in passed through get2Float: a buy-in of 5 gives
     * 0.35 and 10 gives 0.7.
     */
    public static float getSpinRake(float buyIn) {
        /* 7% of the buy in */
        float rake = SelnolinUtils.get2Float(buyIn * 7f / 100f);
        // Seven percent of 0.2 would be 0.014, so this buy-in is given a fixed rake of 0.02
        // instead.
        if (buyIn == 0.2f) {
            rake = 0.02f;
        }
        return rake;
    }

    /**
     * Stores the buy-in including rake and derives the rake. The jackpot check comes first, so
     * spin games (also session type 1) get 7%. Other tournaments get 10%, e.g. buy-in 10 gives
     * rake 1. Cash games (type 2) get no rake here.
     */
    private void setBuyIn(float buyIn) {
        game.setBuyInWithRake(buyIn);
        if (game.getGameSpecialty() == FilterVariables.GameSpecialty.JACKPOT_TYPE) {
            game.setRake(getSpinRake(buyIn));
        } else if (game.getSessionType() == 1) {
            /* 10% of the buy in */
            float rake = SelnolinUtils.get2Float(buyIn / 10f);
            game.setRake(rake);
        }
    }

    /**
     * Parses an amount written with either decimal convention. "1,234.56" and "1.234,56" both give
     * 1234.56. A lone separator followed by exactly three digits counts as thousands, so "1,234"
     * and "1.234" give 1234, while "12,5" gives 12.5. Any failure is logged and yields 0 rather
     * than throwing.
     */
    private Float formatAmount(String newAmountStr) {
        String oldAmount = newAmountStr.trim();
        try {
            // Currency markers and HTML fragments are removed before the separator checks, because
            // a leftover symbol would make Float.parseFloat fail.
            newAmountStr = discardHTML(newAmountStr.trim().replace("\u20ac", "").replace("EUR", "")
                    .replace("\ufffd", "")).trim();
            int commaIndex = newAmountStr.indexOf(",");
            int pointIndex = newAmountStr.indexOf(".");
            // With both separators present, the first one is taken as thousands: in "1.234,56" the
            // point comes first, so points are dropped and the comma becomes the decimal point.
            if (commaIndex != -1 && pointIndex != -1) {
                /* the first separator is the thousands separator */
                if (commaIndex < pointIndex) {
                    newAmountStr = newAmountStr.replaceAll(",", "");
                } else {
                    newAmountStr = newAmountStr.replaceAll("\\.", "");
                    newAmountStr = newAmountStr.replace(",", ".");
                }
            } else if (commaIndex != -1) {
                /* 3 digits after the comma : thousands separator */
                String[] splits = newAmountStr.split(",");
                if (splits[1].length() == 3) {
                    newAmountStr = newAmountStr.replace(",", "");
                } else {
                    newAmountStr = newAmountStr.replace(",", ".");
                }
            } else if (pointIndex != -1) {
                /* 3 digits after the point : thousands separator */
                String[] splits = newAmountStr.split("\\.");
                if (splits[1].length() == 3) {
                    newAmountStr = newAmountStr.replace(".", "");
                }
            }
            // Spaces are removed last, so a thousands space survives the checks above: "1 234,56"
            // becomes "1 234.56" and then 1234.56.
            float value = Float.parseFloat(newAmountStr.replace(" ", ""));
            value = new BigDecimal(value).setScale(2, RoundingMode.HALF_EVEN).floatValue();
            return value;
        } catch (Exception e) {
            // The original trimmed text is logged so the failing value can be found; callers
            // receive 0 and carry on.
            loggerError("Amount parsing buyIn error : " + oldAmount, 16);
            return 0f;
        }
    }

    /**
     * Strips the listed HTML escape and span fragments from amount text. "&amp;nbsp" is removed
     * before "nbsp;", so the longer form goes as a whole first.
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

    /**
     * Turns a textual ID into a stable 13-digit number, so the same ID maps to the same tid or
     * hand number on every import. The SHA-256 digest is read as a positive BigInteger and reduced
     * into the 13-digit range. getBytes uses the platform default charset.
     */
    public static long stringToLong(String input) {
        try {
            // Creating an instance of MessageDigest with SHA-256 algorithm
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            // Computing the hash value of the input string
            byte[] hash = digest.digest(input.getBytes());

            // Converting the byte array to a BigInteger to handle large hash values
            BigInteger bigInt = new BigInteger(1, hash);

            // Defining the range for the 13-digit long number
            long min = 1000000000000L; // 10^12
            // The range is max - min + 1 = 9,000,000,000,000, so hash mod range lies in
            // 0..8,999,999,999,999 and adding 10^12 keeps the result between 1,000,000,000,000 and
            // 9,999,999,999,999.
            long max = 9999999999999L; // 10^13 - 1

            // Calculating the range
            long range = max - min + 1;

            // Mapping the BigInteger to the desired range using modulo and adding the minimum value
            return (bigInt.mod(BigInteger.valueOf(range))).longValue() + min;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-256 algorithm not found", e);
        }
    }

    /**
     * Groups the hands of a multi-game export by game. A hand starts at "*** HEADER ***". Its
     * "Game Name: " line sets the name, and its ID line files the hand under "<name> - <id>". Each
     * game's hand list is returned in reverse of file order.
     */
    public static HashMap<String, List<List<String>>> getGameHands(File file) throws Exception {
        HashMap<String, List<List<String>>> gameLines = new HashMap<>();

        List<String> currentHand = null; // Stores lines for the current hand

        String name = null; // Name of the current game

        int nbHands = 0; 

        SelnolinUtils.info("reading all lines for " + file.getAbsolutePath()+", size="+file.length()+", exists="+file.exists());

        // Read all lines from the file
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            
            String line;
            while ((line = reader.readLine()) != null) {
               
                // A header resets the name so that a hand lacking a Game Name line is not filed
                // under the previous hand's game.
                if (line.startsWith("*** HEADER ***")) {
                    // Start a new hand
                    currentHand = new ArrayList<>();
                    name = null; // Reset game name
                }

                // Blank lines are dropped. A non-blank line before the first header finds
                // currentHand null and throws NullPointerException, which is not an IOException
                // and so leaves this method.
                if (!line.trim().isEmpty()) {
                    // If the ID line comes before the Game Name line, name is still null and
                    // string concatenation yields the key "null - <id>".
                    if (line.startsWith("Game ID: ") || line.startsWith("Tournament ID: ") || line.startsWith("Jackpot ID: ")) {
                        // Extract the tournament ID and finalize the current hand
                        String tid = line.split(":")[1].trim();
                        name = name + " - " + tid;

                        List<List<String>> game = gameLines.get(name);
                        if (game == null) {
                            game = new ArrayList<>();
                            gameLines.put(name, game);

                        }
                        // The hand list is stored by reference, so lines read after the ID line,
                        // up to the next header, still land in this hand.
                        game.add(currentHand);
                      
                        nbHands++;
                      
                    } else if (line.startsWith("Game Name: ")) {
                        // Set the game name
                        name = line.split(":")[1].trim().replace("\ufffd", "\u20ac");
                     } else if (line.equals("------------")) {
                         // Separator lines are kept as empty strings, which keeps the hand's line
                         // count but none of the dashes.
                         line = "";
                     }

                    // Add the line to the current hand
                    currentHand.add(line);
                } 
               
            }
        } catch (IOException e) {
            // A read error is only printed; whatever hands were grouped so far are still reversed
            // and returned.
            e.printStackTrace();
        }

        // Reverse the order of the hands of each game
        for (String gameName : gameLines.keySet()) {
            List<List<String>> hands = gameLines.get(gameName);
            // Reversal is applied per game, so the returned order is the opposite of the order
            // hands appeared in the file.
            Collections.reverse(hands);
        }
        SelnolinUtils.info("total hands:"+nbHands);

        return gameLines;
    }

    /**
     * Raw ID text from the first pass; the second pass hashes it again to build suffixed tids for
     * later cash sessions. parseFile needs an ID line in the first hand's header, since
     * stringToLong on null throws.
     */
    private String gameIdStr = null;

    /**
     * Reads the file twice. The first pass covers the header lines of the first hand only, up to
     * its PLAYERS section, and sets game-wide fields. After the licence check, the second pass
     * groups lines into hands and feeds them to getHand. For cash games it also cuts the file into
     * separate sessions whenever two hands are more than ten minutes apart, saving each finished
     * session under its own tid.
     */
    private void parseFile(File file) throws Exception {
        boolean buildName = false;
        Reader reader = null;
        BufferedReader buffer = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            buffer = new BufferedReader(reader);
  
            // Counts cash sessions started from this file; its value becomes the numeric suffix
            // appended to the hashed ID for each new session's tid.
            int numberOfCashGame = 0;

            /* by default */
            game.setSessionType(2);

            // Cash game in euros is the default; a "Game Mode: " line below overrides the session
            // type.
            game.setCurrency(PokerVariables.Currency.EURO);

            /* last hand */
            Timestamp dateLastHand = null;

            String line = null;

            /* first info */
            while ((line = buffer.readLine()) != null) {

                // Stopping at the first PLAYERS line limits this pass to the first hand's header,
                // so later hands cannot change these settings.
                if (line.startsWith("*** PLAYERS ***")) {
                    /* Players */
                    break;
                }
               
                if (line.startsWith("Game Mode: ")) {
                    String gameModeStr = line.split(":")[1].trim();
                    // Spin mode marks the game as a jackpot super-turbo tournament; setBuyIn later
                    // relies on the jackpot specialty to choose the 7% rake.
                    if (gameModeStr.equals("Spin")) {
                        /* spin */
                        game.setSessionType(1);
                        game.setGameSpecialty(FilterVariables.GameSpecialty.JACKPOT_TYPE);
                        game.setGameStructure(FilterVariables.GameStructure.SUPERTURBO);
                    } else if (gameModeStr.equals("Cash Game")) {
                        /* cash */
                        game.setSessionType(2);
                    } else {
                        /* tournament */
                        game.setSessionType(1);                       
                    }

                } else if (line.startsWith("Game Type: ")) {
                    String gameTypeStr = line.split(":")[1].trim();
                    // Exact texts select no-limit or pot-limit Hold'em, any other Hold'em text
                    // selects limit, and every non-Hold'em type is taken as pot-limit Omaha.
                    if (gameTypeStr.contains("Hold'em")) {
                        if (gameTypeStr.equals("NL Texas Hold'em")) {
                            game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
                        } else if (gameTypeStr.equals("PL Texas Hold'em")) {
                            game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
                        } else {
                            game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
                        }
                    } else {
                        game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
                    }
                    
                } else if (line.startsWith("Game Name: ")) {
                    /* game name */
                    String gameName = line.split(":")[1].trim().replace("\ufffd", "\u20ac");
                    
                    // The name is set before GameMatcher runs because the matchers work from the
                    // game's name to correct it and its blinds.
                    game.setName(gameName);
                    /* set the correct name and blinds */
                    GameMatcher.matchGame(GameService.betclicMatchers, game);
                    
                } else if (line.startsWith("Tournament ID: ")) {
                    
                    // Both ID branches hash the text the same way, so any of the three ID kinds
                    // gives a 13-digit tid.
                    gameIdStr = line.split(":")[1].trim();

                    /* tournament id */
                    long tid = stringToLong(gameIdStr);
                    game.setTid(tid);
                } else if (line.startsWith("Jackpot ID: ") || line.startsWith("Game ID: ")) {
                    
                    gameIdStr = line.split(":")[1].trim();

                    /* tournament id */
                    long tid = stringToLong(gameIdStr);
                    game.setTid(tid);
                } else if (line.startsWith("Tournament Type: ")) {
                    String tournamentTypeStr = line.split(":")[1].trim();

                    // A QUALIF tournament type flags the game as a satellite.
                    if (tournamentTypeStr.equalsIgnoreCase("QUALIF")) {
                        game.setSat(true);
                    }
                } else if (line.startsWith("Prize pool: ")) {
                    /* prize pool */
                    String prizePool = line.split(":")[1].trim();
                    game.setPrizepool(formatAmount(prizePool));
                } else if (line.startsWith("Buy In: ")) {
                    /* buy in */
                    String buyInStr = line.split(":")[1].trim();
                    setBuyIn(formatAmount(buyInStr));
                }
            }
          
            // Tournaments whose header gives no buy-in fall back to the amount written in the game
            // name; a name with none leaves the buy-in at 0.
            if (game.getSessionType() == 1 && game.getBuyInWithRake() == 0) {
                /* fix because the buy in is not in the file */
                float buyIn = getSpinRushBuyIn(game.getName());
                if (buyIn > 0) {
                    setBuyIn(buyIn);
                }
            }
            
            /* check the license */
            boolean isLicenceOk;
            // Cash games are checked against the cash limit and everything else against the
            // tournament limit; the result decides whether any hand is parsed.
            if (game.getSessionType() == 2) {
                isLicenceOk = super.checkLimitCG(game, false);
            } else {
                isLicenceOk = super.checkLimitMTT(game, false);
            }
            /* if not ok, exit */
            if (!isLicenceOk) {
                // The log message shows the value that was checked, the buy-in for tournaments or
                // the big blind for cash, and the method returns with no hands added.
                loggerError(game.getSessionType() == 1 ? "BUYIN :" + game.getBuyInWithRake() : "bb : " + game.getBbCashGame(), 2);
                buffer.close();
                reader.close();
                
                return;
       
            }

            /* reset */
            buffer.close();
            reader.close();

            /* start again */
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            buffer = new BufferedReader(reader);
            
            List<List<String>> hands = new ArrayList<>();
            
            List<String> currentHand = null ;
            
            line = null;
            while ((line = buffer.readLine()) != null) {
                
                // Polled before every line so a cancelled load stops quickly; the game's hands are
                // cleared so a half-read file leaves nothing behind.
                if (!SelnolinApplication.getGameService().isLoading()) {
                    /* clear the game */
                    game.getHands().clear();
                    return;
                }   

                // Lines before the first header find currentHand null; the resulting exception is
                // caught by the outer catch, and no hand is parsed.
                if (line.equals("*** HEADER ***")) {
                    currentHand = new ArrayList<>();
                    hands.add(currentHand);
                }
                
                currentHand.add(line);
            }
            
            // Hands are parsed in file order; getHand returns null for a hand it rejects, and such
            // hands are skipped by every block below.
            for (List<String> hand : hands) {
                PokerHand hand2 = getHand(hand);

                // Runs for the first hand of a cash file, and again after each cut within this
                // lookup. It searches saved sessions with tids base, base+"1", base+"2" and so on,
                // to decide whether this file continues a session already in the repository or
                // must open a new one.
                if (hand2 != null && dateLastHand==null && game.getSessionType() == 2) {
                    int index = 0;
                    while (true) {
                    // If the game is a cash game, check for hands after the date of the last hand
                     long tid = BetclicImport.stringToLong(gameIdStr);

                        if (index > 0) {

                            // Suffixes are appended as digits, not added: a base of 1234567890123
                            // with index 2 gives 12345678901232.
                            tid = Long.parseLong(BetclicImport.stringToLong(gameIdStr) + "" + index);

                        }

                        PokerGame previousGame = SelnolinApplication.getGameRepository().getGameByTid(tid, RoomVariables.RoomType.BETCLIC, game.getSessionType());
                        if (previousGame == null) {
                            // THERE WAS PREVIOUSLY NO SESSION WITH THIS TID
                            break;
                        }

                        List<PokerHand> lastHands = SelnolinApplication.getGameRepository().getGameHands(previousGame);
                        if (lastHands.isEmpty()) {
                            /* tid exists but without hands */
                            break;
                        }

                        /* get the last hand */
                        Timestamp lastHandDate = lastHands.get(lastHands.size() - 1).getStartDate();

                        // Only a saved session that ended before this hand counts; otherwise the
                        // search stops and the current tid stands.
                        if (lastHandDate.before(hand2.getStartDate())) {

                            dateLastHand = lastHandDate;
                            System.err.println("found previous game of tid " + previousGame.getTid() + " !!!! Last date=" + dateLastHand + ", nb hands:" + previousGame.getNbHands() + ", current hand date=" + hand2.getStartDate());
                            index++;

                            // Ten minutes is 600,000 ms. A previous session ending 10:00:00 before
                            // this hand's 10:10:01 is 601,000 ms away, so a new session with the
                            // next suffix is opened.
                            long nbMillis = hand2.getStartDate().getTime() - dateLastHand.getTime();
                            if (nbMillis > 1000 * 60 * 10) {
                                numberOfCashGame++;

                                System.err.println("setting tid to " + Long.parseLong(BetclicImport.stringToLong(gameIdStr) + "" + numberOfCashGame));

                                /* different tid for each cash game */
                                game.setTid(Long.parseLong(BetclicImport.stringToLong(gameIdStr) + "" + numberOfCashGame));

                                /* reset */
                                game.resetSession();

                                String pseudoHero = game.getPseudoHero();
                                /* owner of the file */

                                PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomVariables.RoomType.BETCLIC);

                                game.setHero(ownerPlayer);

                                game.setPseudoHero(pseudoHero);

                                dateLastHand = null;
                                continue;
                            }

                            System.err.println("keeping tid to " + BetclicImport.stringToLong(gameIdStr));
                            continue;
                        }
                        // THERE WAS PREVIOUSLY NO SESSION WITH THIS TID BEFORE THE LAST HAND OF THE FILE
                        break;
                    }
                }

                // Cuts a cash session when the gap from the last added hand exceeds ten minutes,
                // e.g. a hand 601,000 ms after the previous one starts a new session.
                if (hand2 != null && dateLastHand != null && game.getSessionType() == 2) {
                    Timestamp dateNewHand = hand2.getStartDate();

                    long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();
                    if (nbMillis > 1000 * 60 * 10) {

                        System.err.println("cutting !");

                        numberOfCashGame++;

                        // The cash name is built once per file, before the first save, so every
                        // saved session of this file shares it.
                        if (!buildName && game.getSessionType() == 2) {
                            super.buildNameCASH(game, game.getName(), RoomVariables.RoomType.BETCLIC);
                            buildName = true;
                            
                        }

                        /* save the game and the hands */
                        game.save(1, true);

                        // The save above stores the session under its current tid; only then is
                        // the tid switched to the next suffix, so saved and new sessions do not
                        // share a tid.
                        System.err.println("cutting with tid " + stringToLong(gameIdStr) + " to " + Long.parseLong(BetclicImport.stringToLong(gameIdStr) + "" + numberOfCashGame) + " and nb cashgames=" + numberOfCashGame);

                        /* different tid for each cash game */
                        game.setTid(Long.parseLong(BetclicImport.stringToLong(gameIdStr) + "" + numberOfCashGame));
                        
                        /* reset */
                        game.resetSession();

                        // After resetSession the hero is rebuilt from the stored pseudo, so the
                        // next session keeps the same file owner.
                        String pseudoHero = game.getPseudoHero();
                        /* owner of the file */

                        PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomVariables.RoomType.BETCLIC);

                        game.setHero(ownerPlayer);

                        game.setPseudoHero(pseudoHero);

                        dateLastHand = null;

                    }

                }

                if (hand2 != null) {

                    // A hand that did not report its table size inherits the largest size seen so
                    // far.
                    if (hand2.getNbSeats() == 0 && game.getNbSeats() != 0) {
                        hand2.setNbSeats(game.getNbSeats());
                    }

                    // Multi-table tournaments (session type 1 but not sit and go) use the game
                    // name as temporary tid.
                    if (game.getSessionType() == 1 && !game.isSitandgo()) {
                        game.setTidTemp(game.getName());
                    }

                    // dateLastHand is updated only after the hand is added, so the next hand's gap
                    // is measured from this one.
                    game.addHand(hand2, false, true);
                    
                    /* add the hand to the list */
                    dateLastHand = hand2.getStartDate();

                    /* number of players */
                    if (game.getNbSeats() < hand2.getNbPlayers()) {
                        // The game's seat count grows to the largest number of players seen in any
                        // hand.
                        game.setNbSeats(hand2.getNbPlayers());
                    }
                }
            }
            // The player count starts at the number of distinct players seen and is raised to the
            // highest finishing place. For example, 6 players seen and someone finishing 9th give
            // 9.
            game.setNbPlayers(game.getPlayers().size());
            
            for (PokerPlayer player :game.getPlayers()) {
                if (player.getFinish() > game.getNbPlayers()) {
                    game.setNbPlayers(player.getFinish());
                }
            }
            
            if (game.getHero().getFinish() > game.getNbPlayers()) {
                game.setNbPlayers(game.getHero().getFinish());
            }
        } catch (Exception fe) {
            // Any exception ends parsing with a printed trace and is not rethrown; hands already
            // added stay on the game.
            fe.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(buffer);
        }
    }

    /**
     * Shared by every getDate call on this instance.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 
     * @param dateStr date in the "yyyy-MM-dd HH:mm:ss" format, UTC
     */
    private Timestamp getDate(String dateStr) throws Exception {
        // The zone is set before each parse, so the "yyyy-MM-dd HH:mm:ss" text is read as UTC
        // whatever the JVM default zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = dateFormat.parse(dateStr);
        return new Timestamp(date.getTime());

    }

    /**
     * Counts finish lines naming the hero across all hands on this instance; a second finish means
     * the hero entered again, and the game becomes a re-entry.
     */
    int nbFinishes = 0;

    /**
     * Rebuilds a tournament hand's main and side pots from each player's total bet, so printed
     * winnings can be rescaled in distributeTournamentPots. Pots are returned in order, the main
     * pot first, which is the order getPotIndex expects. It also caps the largest bet at the
     * second largest and records the excess as an uncalled bet.
     */
    private List<Float> buildTournamentPots(PokerHand hand) {
        Set<Integer> folded = new HashSet<Integer>();
        for (PokerAction action : hand.getAllActions()) {
            // Folded seats still count toward pot sizes but are never eligible to win a pot.
            if (action.getEventType() == StatisticVariables.HandEventType.FOLD && action.getPlayer() != null) {
                folded.add(action.getPlayer().getSeat());
            }
        }

        Map<Integer, Float> contributions = new HashMap<Integer, Float>();
        PokerPlayer top = null;
        float second = 0;
        for (PokerPlayer player: hand.getPlayers()) {
            if (player == null || player.getTotalBet() <= 0) {
                continue;
            }
            contributions.put(player.getSeat(), player.getTotalBet());
            // Tracks the largest and second-largest total bets in one pass; a player tying the
            // current top goes into second.
            if (top == null || player.getTotalBet() > top.getTotalBet()) {
                if (top != null) {
                    second = Math.max(second, top.getTotalBet());
                }
                top = player;
            } else {
                second = Math.max(second, player.getTotalBet());
            }
        }
        // Any uncalled bet found earlier is cleared first, so the cap below is the only uncalled
        // amount left for tournament hands.
        hand.setFinallyUnCalledBet(0, "v2-1380 tournament pots");
        // If A bet 500 and B 200, the excess of 300 goes back to A as an UNCALLED_BET action and
        // A's contribution becomes 200. Gaps under 0.001 are ignored as float noise.
        if (top != null && top.getTotalBet() - second > 0.001f) {
            float excess = top.getTotalBet() - second;
            contributions.put(top.getSeat(), second);
            super.addPokerAction(top, hand, StatisticVariables.HandEventType.UNCALLED_BET, excess);
        }

        // Distinct contribution levels, sorted ascending, mark where each pot ends.
        List<Float> levels = new ArrayList<Float>(new HashSet<Float>(contributions.values()));
        Collections.sort(levels);

        List<Float> pots = new ArrayList<Float>();
        Set<Integer> lastEligible = null;
        float previous = 0;
        for (float level: levels) {
            if (level <= 0) {
                continue;
            }
            float amount = 0;
            Set<Integer> eligible = new HashSet<Integer>();
            for (Map.Entry<Integer, Float> contribution: contributions.entrySet()) {
                // Each player adds the slice of their contribution between the previous level and
                // this one, e.g. a contribution of 300 adds 200 to the slice from 100 to 300.
                amount+= Math.min(contribution.getValue(), level) - Math.min(contribution.getValue(), previous);
                if (contribution.getValue() >= level && !folded.contains(contribution.getKey())) {
                    eligible.add(contribution.getKey());
                }
            }
            // A new pot starts when this slice has eligible seats different from the last pot's;
            // otherwise the slice merges into the last pot. With A 100, B 300, C 300 and D 50
            // folded, the slices are 200 (A, B, C), then 150 (A, B, C again, merged into 350),
            // then 400 (B, C). The result is pots [350, 400].
            if (pots.isEmpty() || (eligible.isEmpty() || eligible.equals(lastEligible)) == false) {
                pots.add(amount);
                lastEligible = eligible;
            } else {
                pots.set(pots.size() - 1, pots.get(pots.size() - 1) + amount);
            }
            previous = level;
        }
        return pots;
    }

    /**
     * Maps a summary line to a pot index: " main pot " gives 0, " 2nd side pot " gives 2, and a
     * line with neither gives -1.
     */
    private static int getPotIndex(String line) {
        if (line.contains(" main pot ")) {
            return 0;
        }
        // The side-pot number is used directly as the index, so the first side pot is index 1,
        // right after the main pot at 0.
        Matcher matcher = Pattern.compile(" (\\d+)(st|nd|rd|th) side pot ").matcher(line);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        }
        return -1;
    }

    /**
     * Credits each tournament winner with a share of the computed pot instead of the printed
     * amount. Each potWinners entry is {pot index, pseudo, printed amount}.
     */
    private void distributeTournamentPots(PokerHand hand, List<Float> pots, List<Object[]> potWinners) {
        Map<Integer, Float> printedByPot = new HashMap<Integer, Float>();
        for (Object[] winner: potWinners) {
            int pot = (Integer) winner[0];
            Float printed = printedByPot.get(pot);
            // Printed amounts are summed per pot first, so a pot split between several winners is
            // shared in proportion to what each was shown winning.
            printedByPot.put(pot, (printed == null ? 0f : printed) + (Float) winner[2]);
        }

        for (Object[] winner: potWinners) {
            int pot = (Integer) winner[0];
            float amount = (Float) winner[2];
            if (pot >= 0 && pot < pots.size() && printedByPot.get(pot) > 0) {
                // Share = computed pot × printed / printed total. Two winners printed 175 and 175
                // on a computed pot of 351 get 175.5 each. Entries with index -1, an index past
                // the list, or a printed total of 0 keep the printed amount.
                amount = pots.get(pot) * amount / printedByPot.get(pot);
            }
            // A winner name not seated in this hand is skipped, and its amount is not credited.
            PokerPlayer player = hand.getPlayer((String) winner[1]);
            if (player != null) {
                hand.addSeatCollect(player.getSeat(), amount);
            }
        }
    }

    /**
     * Builds one PokerHand from its lines, or returns null when endOfHand rejects it. The sections
     * are chained: each section loop advances k until the next "***" header and leaves line on it,
     * so the if blocks below, in this order, handle that header within the same outer step.
     * Reordering them would skip sections. Parse errors are logged and the partly built hand still
     * goes through the blind fallback and endOfHand.
     */
    public PokerHand getHand(List<String> lines) {
        PokerHand hand = new PokerHand(game);
        hand.setGameVariant(game.getGameVariant());
        String line = null;
        List<Float> tournamentPots = null;
        List<Object[]> potWinners = null;
        /* lines of the tournament */
        try {
            String handId = null;
            
            for (int k =0; k< lines.size(); k++) {
                line = lines.get(k);
                // The textual hand ID is hashed like the tid, giving a stable 13-digit hand
                // number.
                if (line.startsWith("Hand ID: ")) {
                    /* hand num */
                    long handNum = stringToLong(line.split(":")[1].trim());
                    hand.setHandNum(handNum);
                } else if (line.startsWith("Blinds: ")) {
                    /* blinds */
                    String[] blinds = line.split(":")[1].trim().split("/");
                    // The "small/big" pair is split on "/", and each half is read by formatAmount
                    // so either decimal style works.
                    hand.setSmallBlind(formatAmount(blinds[0]));
                    hand.setBigBlind(formatAmount(blinds[1]));

                    // Cash games copy the blinds onto the game too; the licence check message
                    // reads getBbCashGame, and the last hand's values are the ones kept.
                    if (game.getSessionType() == 2) {
                        game.setSbCashGame(formatAmount(blinds[0]));
                        game.setBbCashGame(formatAmount(blinds[1]));
                    } 
                } else if (line.startsWith("Date & Time: ")) {
                    // Everything after the first colon is kept because the time part itself
                    // contains colons.
                    String dateStr = line.substring(line.indexOf(":") + 1).trim();
                    hand.setStartDate(getDate(dateStr));
                } else if (line.startsWith("Rake: ")) {
                    /* rake */
                    String rakeStr = line.split(":")[1].trim();
                    float rake = formatAmount(rakeStr);
                    hand.setRake(rake);
                }

                // Reads seat lines until the first line not starting with "Seat ", which is left
                // in line for the next section check.
                if (line.equals("*** PLAYERS ***")) {
                    boolean go = true;
                    while (go) {
                        k++;
                        line = lines.get(k);
                        
                        if (line.startsWith("Seat ")) {
                             //Betclic ex Seat 1 : player (6710.74 EUR)
                             //Betclic ex Seat 3 : player (3357.95 EUR) [BTN]
                             //Betclic ex Seat 5 : player (5367.15 EUR, 120.6 bounty) [CO]
                            line = line.substring("Seat ".length());
                            // Only the first character after "Seat " is read, so seat numbers are
                            // taken as single digits.
                            int seat = Integer.valueOf("" + line.charAt(0));
                            line = line.substring(line.indexOf(":") + 1).trim();
                            // The pseudo runs up to the last "(", so a name containing parentheses
                            // is kept whole.
                            String pseudo = line.substring(0, line.lastIndexOf("(")).trim();

                            line = line.substring(line.lastIndexOf("(") + 1).trim();
                            String chipsStr = line.substring(0, line.lastIndexOf(")")).trim();
                            // The stack ends at the first comma, which drops a ", 120.6 bounty"
                            // suffix before parsing.
                            if (chipsStr.contains(",")) {
                                chipsStr = chipsStr.substring(0, chipsStr.indexOf(",")).trim();
                            }
                            float chips = formatAmount(chipsStr);

                            boolean isSb = false;
                            boolean isBb = false;

                            if (line.contains("[")) {
                                String positionLine = line.substring(line.lastIndexOf("[") + 1).trim();
                                String positions = positionLine.substring(0, positionLine.lastIndexOf("]")).trim();
                                // BTN sets the button seat; "BTN SB" and "BTN BB" also mark the
                                // blind, since the button can post a blind heads-up.
                                if (positions.startsWith("BTN")) {
                                    hand.setButtonSeat(seat);
                                }
                                if (positions.startsWith("SB") || positions.startsWith("BTN SB")) {
                                    isSb = true;
                                } else if (positions.startsWith("BB") || positions.startsWith("BTN BB")) {
                                    isBb = true;
                                }
                            }

                            // Cash seats get plain stacks; tournament seats also take a bounty,
                            // and setInitialChipsMTT receives false as its last argument here.
                            if (game.getSessionType() == 2) {
                                /* set the player info */
                                super.setInitialChipsCG(seat, pseudo, chips, hand);

                            } else {
                                float bounty = 0;
                                // The bounty sits between the last ", " and " bounty)"; it is
                                // parsed only when hasCurrencies accepts the text, otherwise it
                                // stays 0.
                                if (line.contains(" bounty)")) {
                                    String strBounty = line.substring(line.lastIndexOf(", ")+", ".length(), line.lastIndexOf(" bounty)")).trim();
                                    if (hasCurrencies(strBounty)) {
                                        bounty = formatAmount(strBounty);
                                    }                  
                                }


                                super.setInitialChipsMTT(seat, pseudo, chips, bounty, hand, false);
                            }

                            if (isSb) {
                                hand.getPlayer(seat).setSmallBlind(true);
                            } else if (isBb) {
                                hand.getPlayer(seat).setBigBlind(true);
                            }

                            // A seat line ending in "Hero]" marks the file owner; the game-level
                            // hero is created once, from the first such line.
                            if (line.endsWith("Hero]")) {
                                hand.setHero(hand.getPlayer(seat));
                                if (game.getHero() == null) {
                                    /* 1st time */
                                    /* is the owner player */
                                    PokerPlayer ownerPlayer = new PokerPlayer(pseudo, RoomVariables.RoomType.BETCLIC);
                                    game.setHero(ownerPlayer);
                                    game.setPseudoHero(pseudo);
                                }
                            }

                        } else {
                            go = false;
                        }
                    }

                    // For jackpot games the player count is taken from the first hand's table,
                    // before any hand is added to the game.
                    if (game.getHands().size() == 0 && game.getGameSpecialty() == FilterVariables.GameSpecialty.JACKPOT_TYPE) {
                        game.setNbPlayers(hand.getNbPlayers());
                    }

                }
                // Each hole-card line has "pseudo: [cards]"; the pseudo is taken up to the last
                // colon and the cards between the last brackets.
                if (line.equals("*** HOLE CARDS ***")) {

                    boolean go = true;
                    while (go) {
                        k++;
                        line = lines.get(k);
                       
                        if (line.contains(": [")) {
                            String pseudo = line.substring(0, line.lastIndexOf(":"));
                            PokerPlayer player = hand.getPlayer(pseudo);
                            String cardsStr = line.substring(line.lastIndexOf("[") + 1, line.lastIndexOf("]"));
                            setPlayerCards(player, getCardsCustom(cardsStr));
                        } else {
                            go = false;
                        }
                    }

                }
                // Each street adds its PokerStep before its actions, so manageAction can read
                // hand.getLastStep() to know the street.
                if (line.equals("*** PRE-FLOP ***")) {

                    PokerStep step = new PokerStep(PokerVariables.Step.PREFLOP, hand);

                    hand.addStep(step);

                    /* actions */
                    boolean go = true;
                    while (go) {
                        k++;
                        line = lines.get(k);
                      
                        if (!line.startsWith("***")) {
                            manageAction(line, hand);
                        } else {
                            go = false;
                        }
                    }

                }
                // The board cards are read from the street header itself before its action lines
                // are processed.
                if (line.startsWith("*** FLOP ***")) {

                    PokerStep step = new PokerStep(PokerVariables.Step.FLOP, hand);

                    hand.addStep(step);

                    manageStepCards(line, hand);

                    /* actions */
                    boolean go = true;
                    while (go) {
                        k++;
                        line = lines.get(k);
                        if (!line.startsWith("***")) {
                            manageAction(line, hand);
                        } else {
                            go = false;
                        }
                    }

                }
                if (line.startsWith("*** TURN ***")) {

                    PokerStep step = new PokerStep(PokerVariables.Step.TURN, hand);

                    hand.addStep(step);

                    manageStepCards(line, hand);

                    /* actions */
                    boolean go = true;
                    while (go) {
                        k++;
                        line = lines.get(k);
                        if (!line.startsWith("***")) {
                            manageAction(line, hand);
                        } else {
                            go = false;
                        }
                    }

                }
                if (line.startsWith("*** RIVER ***")) {

                    PokerStep step = new PokerStep(PokerVariables.Step.RIVER, hand);

                    hand.addStep(step);

                    manageStepCards(line, hand);

                    /* actions */
                    boolean go = true;
                    while (go) {
                        k++;
                        line = lines.get(k);
                        if (!line.startsWith("***")) {
                            manageAction(line, hand);
                        } else {
                            go = false;
                        }
                    }

                }

                // Tournament hands build their pots before the summary lines are read, and
                // ordinary pot wins are then collected in potWinners for scaling instead of being
                // credited at once.
                if (line.equals("*** SUMMARY ***")) {
                    if (game.getSessionType() == 1) {
                        tournamentPots = buildTournamentPots(hand);
                        potWinners = new ArrayList<Object[]>();
                    }
                    boolean go = true;
                    while (go) {
                        // The summary is the last section, so this loop checks the list size
                        // rather than relying on a following header.
                        if (lines.size() > k + 1) {
                            k++;
                            line = lines.get(k);
                            float lastWin = 0;

                            if (!line.startsWith("***")) {
                                /* player finished 7 and wins 2 chips */
                                if (line.contains(" and wins ")) {
                                    /* player finished */
                                    int index = line.lastIndexOf(" finished ");
                                    // The pseudo is everything before the last " finished ", so a
                                    // name containing that word is kept whole.
                                    String pseudo = line.substring(0, index).trim();

                                    // The offset 10 is the length of " finished ", leaving e.g.
                                    // "7th" before " and wins ".
                                    String finishStr = line.substring(index + 10);
                                    finishStr = finishStr.substring(0, finishStr.lastIndexOf(" and wins "));

                                    // Only digits are kept, so "7th" gives 7.
                                    int finish = removeNonNumeric(finishStr);

                                    /* set the finish */
                                    if (game.getPlayer(pseudo) != null) {
                                        game.getPlayer(pseudo).setFinish(finish);

                                    }

                                    if (game.getHero().getPseudo().equals(pseudo)) {
                                        game.getHero().setFinish(finish);

                                        // The second time the hero finishes in this file, the game
                                        // becomes a re-entry (or satellite re-entry). The rebuy is
                                        // set to the buy-in and the rebuy count to finishes minus
                                        // one, e.g. three finishes give 2 rebuys.
                                        nbFinishes++;

                                        if (nbFinishes > 1) {

                                            if (game.getGameSpecialty() == FilterVariables.GameSpecialty.SAT_FREEZEOUT_TYPE) {
                                                game.setGameSpecialty(FilterVariables.GameSpecialty.SAT_REENTRY_TYPE);
                                            } else {
                                                game.setGameSpecialty(FilterVariables.GameSpecialty.REENTRY_TYPE);
                                            }
                                            game.setRebuy(game.getBuyInWithRake());
                                            game.getHero().setNbRebuys(nbFinishes-1);
                                        }
                                    }

                                    /* amount won */
                                    index = line.lastIndexOf(" and wins ");
                                    String amountStr = line.substring(index + 10);
                                    // A "a ticket " prefix is removed before parsing; the amount
                                    // is then stored both as winnings and as the ticket's cash
                                    // value.
                                    boolean ticket = amountStr.startsWith("a ticket ");
                                    if (ticket) {
                                        amountStr = amountStr.substring("a ticket ".length());
                                    }
                                    
                                    // The offset 10 skips " and wins ", so the rest of the line is
                                    // the prize.
                                    float amount = formatAmount(amountStr);
                                    if (game.getPlayer(pseudo) != null) {
                                        
                                        /* add the amount won */
                                        game.getPlayer(pseudo).setAmountWon(amount);
                                        
                                        if (ticket) {
                                            /* cash value of the ticket */
                                            game.getPlayer(pseudo).setTicket(amount);
                                        }
                                        
                                        
                                    }

                                    if (game.getHero().getPseudo().equals(pseudo)) {
                                        game.getHero().setAmountWon(amount);
                                         if (ticket) {
                                            game.getHero().setTicket(amount);
                                        }
                                    }

                                } else if (line.contains(" finished ")) {
                                    //player finished 3
                                    int index = line.lastIndexOf(" finished ");
                                    String pseudo = line.substring(0, index).trim();
                                    String finishStr = line.substring(index + 10);

                                    int finish = removeNonNumeric(finishStr);

                                    /* set the finish */
                                    if (game.getPlayer(pseudo) != null) {
                                        game.getPlayer(pseudo).setFinish(finish);
                                    }
                                      if (game.getHero().getPseudo().equals(pseudo)) {
                                        game.getHero().setFinish(finish);

                                        nbFinishes++;

                                        if (nbFinishes > 1) {

                                            if (game.getGameSpecialty() == FilterVariables.GameSpecialty.SAT_FREEZEOUT_TYPE) {
                                                game.setGameSpecialty(FilterVariables.GameSpecialty.SAT_REENTRY_TYPE);
                                            } else {
                                                game.setGameSpecialty(FilterVariables.GameSpecialty.REENTRY_TYPE);
                                            }
                                            game.setRebuy(game.getBuyInWithRake());
                                            game.getHero().setNbRebuys(nbFinishes-1);
                                        }
                                    } 
                                } else if (line.contains("wins its own bounty of ")) {
                                    //player wins its own bounty of 10.47 EUR (15.7 chips)

                                    int index = line.indexOf("wins its own bounty of ");
                                    // The own-bounty win is recorded with the player as their own
                                    // eliminated opponent and added to the game's knockout total.
                                    String pseudo = line.substring(0, index).trim();

                                    /* ko */
                                    String ownBountyStr = line.split("wins its own bounty of ")[1];
                                    if (ownBountyStr.contains("(")) {
                                        // A parenthesised chip count after the bounty is dropped
                                        // before parsing.
                                        ownBountyStr = ownBountyStr.substring(0, ownBountyStr.indexOf("("));
                                    }
                                    float amount = formatAmount(ownBountyStr);

                                    PokerPlayer player = hand.getPlayer(pseudo);

                                    StatisticVariables.HandEventType handEventType = StatisticVariables.HandEventType.WIN_BOUNTY;

                                    /* add the first action */
                                    super.addPokerAction(player, hand, handEventType, pseudo, amount);
                                        
                                    game.addAmountKO(amount);
                               
                                } else if (line.contains(" wins ")) {

                                    // Bounty lines also mention own-bounty increases; they are
                                    // split on commas into parts for knockouts and parts for
                                    // bounty increases.
                                    if (line.contains(" increases ")) {

                                        String[] splits = line.split(",");

                                        // A comma means the line has several parts, which changes
                                        // how each knockout part is parsed below.
                                        boolean multipleWinners = line.contains(",");

                                        for (String split : splits) {
                                            /* KO or Side */
                                            if (split.contains(" for eliminating")) {


                                                // With several parts, the eliminated player is the
                                                // last word of this part, and the text before "for
                                                // eliminating" may list several winners joined by "
                                                // and ".
                                                if (multipleWinners) {
                                                    /* multiple winners */
                                                    String eliminatedPseudo = split.substring(split.lastIndexOf(" ") + 1);

                                                    split = split.substring(0, split.indexOf("for eliminating"));
                                                    String[] subSplits = split.split(" and ");

                                                    for (String subSplit : subSplits) {
                                                        //player wins 5.76 EUR for eliminating opponent and its own bounty and a pokerstars bounty increases own bounty by 1335.22 chips to 1335.22 chips!
                                                        int index = subSplit.lastIndexOf(" wins ");
                                                        String pseudo = subSplit.substring(0, index).trim();

                                                        String amountStr = subSplit.substring(index + 6);

                                                        float amount = formatAmount(amountStr);

                                                        //get the player
                                                        PokerPlayer player = hand.getPlayer(pseudo);

                                                        StatisticVariables.HandEventType handEventType = StatisticVariables.HandEventType.WIN_BOUNTY;

                                                        super.addPokerAction(player, hand, handEventType, eliminatedPseudo, amount);

                                                        game.addAmountKO(amount);

                                                    }
                                                } else {
                                                    /* one winner */
                                                    int index = line.lastIndexOf(" wins ");
                                                    String pseudo = line.substring(0, index).trim();

                                                    // The offset 15 is the length of "for eliminating";
                                                    // the eliminated pseudo then runs up to " and its
                                                    // own".
                                                    String eliminatedPseudo = line.substring(line.indexOf("for eliminating") + 15);
                                                    eliminatedPseudo = eliminatedPseudo.substring(0, eliminatedPseudo.indexOf(" and its own")).trim();

                                                    String amountStr = line.substring(index + 6, line.indexOf("for eliminating"));
                                                    float amount = formatAmount(amountStr);

                                                    splits = line.split(" ");

                                                    //get the player
                                                    PokerPlayer player = hand.getPlayer(pseudo);

                                                    StatisticVariables.HandEventType handEventType = StatisticVariables.HandEventType.WIN_BOUNTY;
                                                    /* add the first action */
                                                    super.addPokerAction(player, hand, handEventType, eliminatedPseudo, amount);


                                                    game.addAmountKO(amount);

                                                    // The new own bounty is the last space-separated
                                                    // word of the line.
                                                    Float ownBounty = formatAmount(splits[splits.length - 1]);

                                                    player.setOwnBounty(ownBounty);
                                                }
                                            } else {
                                                /* side */

                                                String[] subSplits = split.split(" and ");

                                                for (String subSplit : subSplits) {
                                                    // For increase parts, the pseudo is the text before
                                                    // "own bounty increases ", and the value comes from
                                                    // the last word of the whole line.
                                                    int index = subSplit.lastIndexOf("own bounty increases ");
                                                    String pseudo = subSplit.substring(0, index).trim();

                                                    Float ownBounty = formatAmount(line.substring(line.lastIndexOf(" ")).trim());

                                                    PokerPlayer player = hand.getPlayer(pseudo);

                                                    player.setOwnBounty(ownBounty);

                                                }
                                            }
                                        }
                                    }  else {
                                        /* amount won */
                                        int index = line.lastIndexOf(" wins ");
                                        // Ordinary pot win: the pseudo is before the last " wins "
                                        // and the amount after the last " of ".
                                        String pseudo = line.substring(0, index).trim();
                                    
                                        index = line.lastIndexOf(" of ");
                                        String amountStr = line.substring(index + 4);
                                        float amount = formatAmount(amountStr);

                                        /* seat of winner */
                                        if (potWinners != null) {
                                            // Tournament wins are only stored here;
                                            // distributeTournamentPots credits them after all
                                            // summary lines are read.
                                            potWinners.add(new Object[] {getPotIndex(line), pseudo, amount});
                                            continue;
                                        }

                                        if (game.getSessionType() == 1) {
                                            amount = Math.round(amount);

                                            hand.setPotSize(Math.round(hand.getPotSize()));
                                        }

                                        // Non-fold actions are collected to spot a hand won
                                        // without a contested bet, which is nothing or a single
                                        // call.
                                        List<PokerAction> actions = new ArrayList();
                                        for (PokerAction action : hand.getAllActions()) {
                                           
                                            if (action.getEventType() != StatisticVariables.HandEventType.FOLD) {
                                                 actions.add(action);
                                            }
                                          
                                        }

                                        /* is it uncollected bet? */
                                        if (actions.size() == 0 || (actions.size() == 1 && actions.get(0).getEventType() == StatisticVariables.HandEventType.CALL)) {

                                            PokerPlayer player = hand.getPlayer(pseudo);

                                            // A winner with no chips left is treated as all-in.
                                            boolean allin = player.getChips() == 0;

                                            List<PokerPlayer> players = hand.getPlayers();
                                            int nbPlaying = 0;
                                            for (PokerPlayer p : players) {
                                                // Players whose chips changed during the hand count
                                                // as taking part.
                                                if (p.getStartingChips() != p.getChips()) {
                                                    nbPlaying++;
                                                }
                                            }

                                            boolean splitPot = false;
                                            if (!allin) {
                                                // With two players in and the printed win exactly
                                                // half the pot, the pot is taken as split and the
                                                // printed amount kept; otherwise the winner gets the
                                                // whole pot, e.g. printed 2 of pot 3 becomes 3.
                                                if (nbPlaying == 2 && amount == hand.getPotSize() / 2) {

                                                    splitPot = true;
                                                } else {
                                                    
                                                    amount = hand.getPotSize();

                                                }
                                            }

                                            if (allin && !splitPot) {
                                                if (nbPlaying == 2) {
                                                    /* 2 players are playing : the BB isn't winner */
                                                    for (PokerPlayer p : players) {
                                                        if (!p.getPseudo().equals(pseudo)) {

                                                            if (p.isBigBlind()) {
                                                                System.err.println(p.getChips() + " / start " + p.getStartingChips());
                                                                // With an all-in winner heads-up, the other player,
                                                                // if big blind, collects the big blind minus half
                                                                // the printed amount.
                                                                hand.addSeatCollect(p.getSeat(), hand.getBigBlindOfHand() - amount / 2);

                                                            }

                                                        }
                                                    }

                                                }
                                            }
                                        }

                                        // The winner's amount, possibly adjusted above, is
                                        // credited to the seat.
                                        hand.addSeatCollect(hand.getPlayer(pseudo).getSeat(), amount);
                                    }
                                } else {
                                    /* unknown line */
                                    if (!line.isEmpty()) {
                                        // Unrecognised non-empty summary lines are logged but do
                                        // not stop parsing.
                                        SelnolinUtils.info("summary unknown=" + line);

                                    }
                                }
                            } else {
                                go = false;
                            }

                        } else {
                            go = false;
                        }
                    }
                }
            }

            // potWinners is non-null only for tournament hands that reached a summary.
            if (potWinners != null) {
                distributeTournamentPots(hand, tournamentPots, potWinners);
            }

            float total = 0;
            for (HandSeat handSeat : hand.getHandSeats()) {
                total += handSeat.getCollected();
            }

            // Checks whether the uncalled bet is the missing part of the pot. Example: pot 10,
            // rake 0.5, collected 7.5 and uncalled 2 sum to 10.
            float collectedPlusRake = SelnolinUtils.get2Float(hand.getFinallyUnCalledBet() + total + hand.getRake());

            /* add the uncalled bet */
            if (potWinners == null && hand.getFinallyUnCalledBet() > 0 && collectedPlusRake == hand.getPotSize()) {
                // The uncalled bet is returned to its seat only in non-tournament hands, and only
                // when the sum above equals the pot exactly.
                hand.addSeatCollect(hand.getSeatUncalledBet(), hand.getFinallyUnCalledBet());
            }
        } catch (Exception e) {
            e.printStackTrace();
            /* unable to parse the hand */
            SelnolinUtils.error(e.getMessage(), e);
            // The message names the first loaded file and the line being read when parsing failed.
            loggerError("error with file " + ((File) game.getFiles().get(0)).getAbsolutePath() + "on line " + line, 50);
        }

        // Missing blinds are copied from the game's last hand, so a hand without a Blinds line
        // keeps the previous level.
        if (hand.getBigBlindOfHand() == 0 && game.getLastHand() != null) {
            SelnolinUtils.warn("bigblind not set, using from previous hand");
            hand.setBigBlind(game.getLastHand().getBigBlindOfHand());
        }

        if (hand.getSmallBlind() == 0 && game.getLastHand() != null) {
            SelnolinUtils.warn("smallblind not set, using from previous hand");
            hand.setSmallBlind(game.getLastHand().getSmallBlind());
        }

        /* end of hand */
        if (!super.endOfHand(hand, false)) {
            // A hand rejected by endOfHand returns null; parseFile skips it, and no SHOW actions
            // are added.
            return null;
        }
        
        for (PokerPlayer player : hand.getPlayers()) {
            if (player != null) {
                // Players whose cards are known and who reached showdown get a SHOW action after
                // endOfHand has settled the hand.
                if (player.getCards().size() > 0 && player.isAtShowDown()) {
                    super.addPokerAction(player, hand, StatisticVariables.HandEventType.SHOW, 0f);
                }
            }
        }
        
        return hand;
    }

    /**
     * Keeps digits only, e.g. "3rd" gives 3; text with no digit makes parseInt throw
     * NumberFormatException.
     */
    private static int removeNonNumeric(String input) {
        return Integer.parseInt(input.replaceAll("[^0-9]", ""));
    }

    /**
     * An action line reads "... - pseudo: Action"; the pseudo lies between the first " - " and the
     * last colon, so colons inside names are kept.
     */
    private String getActionPseudo(String line) {
        String pseudo = line.substring(line.indexOf(" - ") + 3);
        pseudo = pseudo.substring(0, pseudo.lastIndexOf(":"));
        return pseudo;
    }

    /**
     * The action is the text after the last colon, with any " and is all-in" suffix removed so the
     * prefix checks match.
     */
    private String getAction(String line) {
        String action = line.substring(line.lastIndexOf(":") + 1).trim();
        action = action.replace(" and is all-in", "").trim();
        return action;
    }
    
    /**
     * The amount is the last space-separated word, e.g. "Raises to 1.50" gives 1.5.
     */
    private float getActionAmount(String action) {
        String[] splits = action.split(" ");
        return formatAmount(splits[splits.length-1]);
    }

    /**
     * Turns one action line into an inherited poker action. The player must be seated in the hand,
     * since the branches use it directly.
     */
    private void manageAction(String line, PokerHand hand) {
        String pseudo = getActionPseudo(line);

        String action = getAction(line);

        PokerPlayer player = hand.getPlayer(pseudo);

        if (action.startsWith("Posts SB ")) {
            float amount = getActionAmount(action);
            
            /* small blind */
            boolean wasSb = player.isSmallBlind();
            super.addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_SB, amount);
            
            // A small blind from a player not marked as small blind is treated as extra money. The
            // flag stays cleared, the hand's last bet and this seat's bets are zeroed, and no
            // uncalled bet is kept.
            if (!wasSb) {
                /* small blind posted by a player who isn't the small blind */
                player.setSmallBlind(false);
                hand.setLastBet(0f);
                hand.getHandSeat(player.getSeat()).setBets(0f);

                hand.setFinallyUnCalledBet(0f, "Participation fee");
                hand.setSeatUncalledBet(0);
           
            }
           
        } else if (action.startsWith("Posts BB ")) {
            float amount = getActionAmount(action);
            
            // A second big blind in the same hand is recorded like a normal one but clears any
            // uncalled bet.
            boolean bbAlreadyPosted = false;
            for (PokerPlayer p: hand.getPlayers()) {
                if (p.isBigBlind()) {
                    bbAlreadyPosted = true;
                    break;
                }
            }
            
            if (bbAlreadyPosted) {
                /* additional big blind */
                super.addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_BB, amount);
                hand.setFinallyUnCalledBet(0f, "Added bb");
                hand.setSeatUncalledBet(0);
            } else {

                /* big blind */

                super.addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_BB, amount);
           }
        } else if (action.startsWith("Posts Ante ")) {
            float amount = getActionAmount(action);
            /* ante */
            super.addPokerAction(player, hand, StatisticVariables.HandEventType.POSTS_ANTE, amount);
        } else if (action.startsWith("Bets ")) {
            /* bet */
            float amount = getActionAmount(action);
            super.addPokerAction(player, hand, StatisticVariables.HandEventType.BET, amount);
        } else if (action.startsWith("Calls ")) {
            float amount = getActionAmount(action);
            /* special the sb */
            if (hand.getLastStep().getStep() == PokerVariables.Step.PREFLOP && player.isSmallBlind()) {
                if (game.getSessionType() != 1) {

                    float amountTotal = hand.getHandSeat(player.getSeat()).getBets() + amount;
                   
                    if (amountTotal > hand.getLastBet()) {
                        float currentUncallebBet = amountTotal - hand.getLastBet();
                        amount-= currentUncallebBet;
                    }
                }
            }
            super.addPokerAction(player, hand, StatisticVariables.HandEventType.CALL, amount);
        } else if (action.startsWith("Raises to ")) {
            /* raise */
            float amount = getActionAmount(action);
            // The amount after "Raises to" is the raise's total, passed on as is.
            super.addPokerAction(player, hand, StatisticVariables.HandEventType.RAISE, amount);
        } else if (action.startsWith("Checks")) {
            /* check */
            super.addPokerAction(player, hand, StatisticVariables.HandEventType.CHECK, 0f);
        } else if (action.startsWith("Folds")) {
            /* fold */
            super.addPokerAction(player, hand, StatisticVariables.HandEventType.FOLD, 0f);
        } else if (action.startsWith("Disconnected") || action.startsWith("Reconnected") || action.startsWith("Sits in") || action.startsWith("Sits out")) {
            /* nothing */
        } else {
            // Unknown actions are logged and skipped; parsing continues with the next line.
            loggerError("unknown action : " + action, 30);

        }

    }

    /**
     * Board cards come from between the last "[" and "]" of the street header.
     */
    private void manageStepCards(String line, PokerHand hand) {

        String cardsStr = line.substring(line.lastIndexOf("[") + 1, line.lastIndexOf("]"));
        hand.setCards(getCardsCustom(cardsStr));

    }

    /**
     * Converts text such as "Ah Kd" into PokerCard objects. The first character of each word picks
     * the rank and the second the suit; any rank character not listed falls to the default branch.
     * A suit character not listed leaves the code at 0.
     */
    private List<PokerCard> getCardsCustom(String strCards) {

        List<PokerCard> cards = new ArrayList();

        // Brackets are removed (a closing one becomes a space) before splitting on spaces, so
        // bracketed groups also split into words; a word shorter than two characters makes charAt
        // throw.
        String[] splits = strCards.replace("[", "").replace("]", " ").trim().split(" ");
        for (String cardStr : splits) {
            int card = 0;
            char first = cardStr.charAt(0);
            char second = cardStr.charAt(1);

            switch (first) {
                case 'A':
                    switch (second) {
                        case 's':
                            card = 26;
                            break;
                        case 'c':
                            card = 13;
                            break;
                        case 'd':
                            card = 52;
                            break;
                        case 'h':
                            card = 39;
                            break;
                    }
                    break;
                case 'K':
                    switch (second) {
                        case 's':
                            card = 25;
                            break;
                        case 'c':
                            card = 12;
                            break;
                        case 'd':
                            card = 51;
                            break;
                        case 'h':
                            card = 38;
                            break;
                    }
                    break;
                case 'Q':
                    switch (second) {
                        case 's':
                            card = 24;
                            break;
                        case 'c':
                            card = 11;
                            break;
                        case 'd':
                            card = 50;
                            break;
                        case 'h':
                            card = 37;
                            break;
                    }
                    break;
                case 'J':
                    switch (second) {
                        case 's':
                            card = 23;
                            break;
                        case 'c':
                            card = 10;
                            break;
                        case 'd':
                            card = 49;
                            break;
                        case 'h':
                            card = 36;
                            break;
                    }
                    break;
                case 'T':
                    switch (second) {
                        case 's':
                            card = 22;
                            break;
                        case 'c':
                            card = 9;
                            break;
                        case 'd':
                            card = 48;
                            break;
                        case 'h':
                            card = 35;
                            break;
                    }
                    break;
                case '9':
                    switch (second) {
                        case 's':
                            card = 21;
                            break;
                        case 'c':
                            card = 8;
                            break;
                        case 'd':
                            card = 47;
                            break;
                        case 'h':
                            card = 34;
                            break;
                    }
                    break;
                case '8':
                    switch (second) {
                        case 's':
                            card = 20;
                            break;
                        case 'c':
                            card = 7;
                            break;
                        case 'd':
                            card = 46;
                            break;
                        case 'h':
                            card = 33;
                            break;
                    }
                    break;
                case '7':
                    switch (second) {
                        case 's':
                            card = 19;
                            break;
                        case 'c':
                            card = 6;
                            break;
                        case 'd':
                            card = 45;
                            break;
                        case 'h':
                            card = 32;
                            break;
                    }
                    break;
                case '6':
                    switch (second) {
                        case 's':
                            card = 18;
                            break;
                        case 'c':
                            card = 5;
                            break;
                        case 'd':
                            card = 44;
                            break;
                        case 'h':
                            card = 31;
                            break;
                    }
                    break;
                case '5':
                    switch (second) {
                        case 's':
                            card = 17;
                            break;
                        case 'c':
                            card = 4;
                            break;
                        case 'd':
                            card = 43;
                            break;
                        case 'h':
                            card = 30;
                            break;
                    }
                    break;
                case '4':
                    switch (second) {
                        case 's':
                            card = 16;
                            break;
                        case 'c':
                            card = 3;
                            break;
                        case 'd':
                            card = 42;
                            break;
                        case 'h':
                            card = 29;
                            break;
                    }
                    break;
                case '3':
                    switch (second) {
                        case 's':
                            card = 15;
                            break;
                        case 'c':
                            card = 2;
                            break;
                        case 'd':
                            card = 41;
                            break;
                        case 'h':
                            card = 28;
                            break;
                    }
                    break;
                // Every rank character not matched above, including '2', shares this branch.
                default:
                    switch (second) {
                        case 's':
                            card = 14;
                            break;
                        case 'c':
                            card = 1;
                            break;
                        case 'd':
                            card = 40;
                            break;
                        case 'h':
                            card = 27;
                            break;
                    }
                    break;
            }
            cards.add(new PokerCard(card));

        }
        return cards;

    }

    /**
     * Hook required by RoomImport; this import answers true.
     */
    @Override
    public boolean manageAddedHand() {
        return true;
    }

    /**
     * Stores the player's cards. Two hole cards in a game marked Omaha switch the whole game to
     * no-limit Hold'em, since Omaha hands here hold more than two.
     */
    private void setPlayerCards(PokerPlayer player, List<PokerCard> cards) {

        player.setCards(cards);
 
        if (cards.size() == 2 && game.getGameVariant().isOmaha()) {
            SelnolinUtils.error("WARNING : changing VARIANT to HOLDEM");
            game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
      
        }
    }

    
}
