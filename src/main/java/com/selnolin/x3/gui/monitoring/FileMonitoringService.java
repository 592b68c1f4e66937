/*
 * Loads poker games from hand history files, keys them by normalised file path in gamesByFilePath,
 * and attaches each game to a HUD on a matching room window. loadFileForHUD is the main path: it
 * reuses the game already mapped to the path or loads a new one, saves it, applies any waiting
 * summary files for its tournament, and then passes it to subscribeGame. subscribeGame reuses,
 * replaces or creates a HUD window and normally ends in saveSessionHUD. loadGoFast and loadZoom
 * handle fast-fold hands through subscribeFastFoldGame, under keys formed as the path plus "-"
 * plus the game name. saveSessionHUD resolves the hero and session id, archives the files into a
 * dated folder, syncs hand ids, flushes cached statistics and refreshes the other HUDs. Summary
 * files are tracked per room in two tables: summaryFiles holds those still waiting to be applied,
 * and summariesRead holds every one read.
 */
package com.selnolin.x3.gui.monitoring;

import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.hud.common.HudPlayerWindow;
import com.selnolin.x3.gui.monitoring.common.IMonitoredWindow;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.gui.monitoring.common.RoomWindow;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxLiveSeating;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.GameService;
import com.selnolin.x3.server.game.RecordedSummaries;
import com.selnolin.x3.server.game.common.ImportFile;
import com.selnolin.x3.server.game.everestfr.EverestFrImport;
import com.selnolin.x3.server.game.igaming.IGamingImport;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.selnolin.x3.server.utils.SelnolinUtils.error;
import static com.selnolin.x3.server.utils.SelnolinUtils.info;
import static com.selnolin.x3.server.utils.SelnolinUtils.warn;

/**
 * Has no lock of its own: gamesByFilePath, summaryFiles and currentSavedSessions are used without
 * synchronisation, and only summariesRead is guarded by synchronized blocks.
 */
public class FileMonitoringService implements StatisticVariables, FilterVariables, HudVariables
{
    public FileMonitoringService()
    {
        // Logs only the runtime class name, so a subclass logs under its own name.
        info(getClass().getName() + " created");
    }

    /**
     * Keys are normalised paths, or for fast-fold games the normalised path plus "-" plus the game
     * name. putGameByFilePath also accepts a null game, so a null result from get can mean no
     * entry or a stored null.
     */
    private HashMap<String, PokerGame> gamesByFilePath = new HashMap<>();

    /**
     * The key is normalised here even though callers often pass a path they have already
     * normalised. Keys written through putGameByFilePath and keys looked up here match only if
     * normalising twice gives the same result. The map is read twice: once for the log line and
     * once for the returned value.
     */
    public PokerGame getGameByFilePath(String key, String reason) {

        info("getGameByFilePath, key=" + key + ", value=" + this.getGamesByFilePath().get(IOUtils.normalisePath(key)));
        return this.getGamesByFilePath().get(IOUtils.normalisePath(key));
    }

    /**
     * Both branches log; the else branch exists so a null game is logged without calling getName
     * on it.
     */
    private void putGameByFilePath(String fileName, PokerGame game) {

        if(game!=null) {
            info("putGamePath:" + fileName+", game="+game.getName());
        } else {
            info("putGamePath:" + fileName+", game="+game);
        }

        // The key is normalised again before storing, so callers may pass either a raw or a
        // normalised path.
        this.getGamesByFilePath().put(IOUtils.normalisePath(fileName), game);
    }

    public void removeGamePath(String name) {

        // Uses the same normalisation as put and get, so a raw path removes the entry stored for
        // its normalised form.
        this.getGamesByFilePath().remove(IOUtils.normalisePath(name));
    }

    public HashMap<String, PokerGame> getGamesByFilePath()
    {
        // Returns the live map, not a copy, so changes made by callers alter this service's state
        // directly; showLiveTable iterates over a copy for that reason.
        return gamesByFilePath;
    }

    /**
     * Looks among the active HUDs for a game of room type sid that has no hands yet. It tries tid
     * first and then tidTemp, and returns the first match in HUD order. Example: tid 0 and tidTemp
     * "" skip both loops and return null at once. tidTemp must not be null, because it is trimmed.
     */
    public PokerGame getGame(RoomType sid, long tid, String tidTemp) {

        // A tid of zero or less is treated as absent, so matching falls back to tidTemp.
        if (tid > 0) {

            for (HUD hud : HUD.getActiveHUDs()) {

                if (hud.getGame() != null && hud.getGame().getRoomType() == sid &&
                        hud.getGame().getTid() == tid &&
                        hud.getGame().getHands().size() == 0) {

                    return hud.getGame();
                }
            }
        }

        // A blank tidTemp skips the second scan. The callers in this class pass "", so for them
        // only the tid match applies.
        if (tidTemp.trim().length() > 0) {

            for (HUD hud : HUD.getActiveHUDs()) {

                if (hud.getGame() != null && hud.getGame().getRoomType() == sid &&
                        hud.getGame().getTidTemp().equals(tidTemp) &&
                        hud.getGame().getHands().size() == 0) {

                    return hud.getGame();
                }
            }
        }

        return null;
    }

    /**
     * The game is saved before the HUD is hidden, so its state is written while the HUD still
     * references it; replayer HUDs are not saved.
     */
    public void removeMonitoredWindow(IMonitoredWindow<? extends INativeWindow> monitoredWindow) {

        HUD hud = monitoredWindow.getHud();

        if(!hud.isReplayer()) {

            hud.getGame().save(
                    2,
                    true
            );
        }

        info("removing window with filename " + hud.getRoomWindow().getFileName());
        // Removes the entry under the room window's file name exactly as it is stored on the
        // window, without passing it through normalisePath.
        this.getGamesByFilePath().remove(hud.getRoomWindow().getFileName());
        hud.hideForever();
    }

    public void clear() {

        // Also empties the file-name list held by the hand history service, so both registries are
        // reset together.
        this.getGamesByFilePath().clear();
        SelnolinApplication.getHandHistoryService().getFileNames().clear();
    }

    /**
     * Maps each file name handed to subscribeGame to itself; the getter returns a new map, so
     * callers cannot change this one.
     */
    private final HashMap<String, String> lastManagedFilePaths = new HashMap<>();
    public HashMap<String, String> getLastManagedFilePaths() {
        return new HashMap<>(this.lastManagedFilePaths);
    }

    /**
     * Scans the active HUDs linearly and compares file names exactly, with no normalisation,
     * returning the first match or null. Callers pass the same string that createHUD and
     * setFileName stored: the normalised path, or path-"-"-tidTemp for fast-fold games.
     */
    RoomWindow getWindowWithHUDByFilePath(String fileName) {

        for (HUD hud : HUD.getActiveHUDs()) {

            if (hud.getRoomWindow().getFileName().equals(fileName)) {

                return hud.getRoomWindow();
            }
        }

        return null;
    }

    /**
     * Connects a freshly saved game to a room window. In order, it tries a window that already has
     * a HUD for this path, then any room window matching the game, and finally falls through to a
     * plain saveSessionHUD. filePath is the normalised path, and it becomes the window's file name
     * for later lookups.
     */
    public void subscribeGame(String fileName, String filePath, PokerGame game)
    {
        info("subscribeSession for file " + filePath);

        // Recorded before the fast-fold check, so fast-fold games are listed here too even though
        // this method gives them no HUD.
        lastManagedFilePaths.put(fileName, fileName);
        // fast fold games get no HUD here
        if(
                game.getGameSpecialty() != GameSpecialty.FAST_FOLD_CG_TYPE &&
                game.getGameSpecialty() != GameSpecialty.FAST_FOLD_MTT_TYPE &&
                game.getGameSpecialty() != GameSpecialty.FAST_FOLD_MTT_KO_TYPE
        ) {

            info("subscribeSession for :" + game.getName());

            // A game without hands gets no window search at all and goes straight to the closing
            // saveSessionHUD.
            if (game.getHands().size() > 0) {

                RoomWindow windowWithHUD =
                        this.getWindowWithHUDByFilePath(filePath);

                if (windowWithHUD != null)
                {

                    // The third argument is false here and true in subscribeFastFoldGame; it is
                    // passed straight through to the rooms monitoring service.
                    boolean matchingSessionWindow =
                            SelnolinApplication.getRoomsMonitoringService().isWindowMatchingSession(
                                    game, windowWithHUD.getWindow(), false
                            );

                    // Reuses the existing HUD. The session is saved right here, and the return
                    // skips the closing saveSessionHUD so it does not run a second time.
                    if (matchingSessionWindow) {

                        SelnolinApplication.getGameService().updateGameSessionId(game);
                        game.setHud(windowWithHUD.getHud());
                        this.saveSessionHUD(game, "subscribeSession");
                        info("FOUND EXISTING ROOMWINDOW, UPDATING for " + windowWithHUD.getWindow().getWindowText()+", file is "+filePath);

                        return;
                    }
                    else {
                        // The window for this path belongs to another session.
                        // removeMonitoredWindow saves the old HUD's game and hides that HUD, then
                        // the new game is saved with the arguments 1 and true before a fresh
                        // window is searched for.
                        warn("FOUND EXISTING ROOMWINDOW BUT OBSOLETE");

                        this.removeMonitoredWindow(
                                windowWithHUD.getHud().getMonitored()
                        );

                        game.save(
                                1,
                                true
                        );
                    }
                }

                //IS THERE A WINDOW WIHOUT HUD ?
                RoomWindow windowWithoutHUD =
                        SelnolinApplication.getRoomsMonitoringService().findRoomWindow(game);

                if (windowWithoutHUD != null)
                {
                    SelnolinApplication.getGameService().updateGameSessionId(game);

                    // If an active HUD still sits on the matched window, it is torn down first so
                    // two HUDs never share that window.
                    for (HUD hud : HUD.getActiveHUDs()) {

                        if (hud.getRoomWindow().equals(windowWithoutHUD)) {
                            info("FOUND MATCHING ROOMWINDOW WITH PREVIOUS HUD:" + windowWithoutHUD.getWindow().getWindowText());

                            // Hiding and removal are in separate try blocks, so a failure while
                            // hiding still lets the monitored window be removed.
                            try {
                                hud.hideForever();
                                hud.getGame().setHud(null);
                            } catch (Exception ex) {
                                error(ex.getMessage(), ex);
                            }

                            try {
                                SelnolinApplication.getFileMonitoringService().removeMonitoredWindow(hud.getMonitored());
                            } catch (Exception ex) {
                                error("COULDN'T REMOVE MONITORED", ex);
                            }

                            // Marked removed even when one of the steps above threw, so later code
                            // can tell this HUD is gone.
                            hud.setRemoved(true);

                            // The HUD is created first and the file name is set afterwards, so
                            // getWindowWithHUDByFilePath finds this window by path on the next
                            // load.
                            windowWithoutHUD.createHUD(
                                    game,
                                    filePath
                            );

                            windowWithoutHUD.setFileName(filePath);
                            // Returns without reaching the closing saveSessionHUD call, unlike the
                            // path that creates a HUD on a window without a previous HUD.
                            return;
                        }
                    }

                    info("FOUND MATCHING ROOMWINDOW:" + windowWithoutHUD.getWindow().getWindowText() + ", filename:" + windowWithoutHUD.getFileName());
                    windowWithoutHUD.createHUD(
                            game,
                            filePath
                    );

                    windowWithoutHUD.setFileName(filePath);
                }
                else
                {
                    warn("DIDN'T find MATCHING ROOMWINDOW for " + game.getName());
                }
            }
        }

        // Reached by fast-fold games, by games without hands, when no room window matched, and
        // after a HUD was created on a window that had none.
        this.saveSessionHUD(game, "subscribeSession");
    }

    /**
     * Shows a HUD for a tournament before its first hand. It picks the mapped game with the tested
     * room type, session type 1 and this tid, then creates a HUD on that game's room window under
     * the same map key.
     */
    public void showLiveTable(long tid) {

        String found = null;
        PokerGame game = null;

        // Iterates over a copy so the live map can change while this runs. If several entries
        // match, the last one seen wins, and HashMap iteration order decides which that is.
        for(Map.Entry<String, PokerGame> entry :
                new HashMap<>(this.getGamesByFilePath()).entrySet()) {

            PokerGame current = entry.getValue();
            if(
                    current != null &&
                            current.getRoomType() == RoomType.WINAMAX &&
                            current.getSessionType() == 1 &&
                            current.getTid() == tid
            ) {

                found = entry.getKey();
                game = current;
            }
        }

        // only for a winamax tournament that still has a live hand
        if(game==null ||
                WinamaxLiveSeating.liveHand(game)==null) {
            return;
        }

        RoomWindow roomWindow =
                SelnolinApplication.getRoomsMonitoringService()
                        .findRoomWindow(game);

        // No window yet is not an error; a later call with the same tid can still succeed once the
        // window exists.
        if(roomWindow==null) {
            info("winamax live: no window for " + game.getName() + " yet");
            return;
        }

        info("winamax live: HUD of " + game.getName() +
                " on " + roomWindow.getWindow().getWindowText() +
                " before its first hand");

        roomWindow.createHUD(
                game,
                found
        );

        // found is the map key, so the window's file name lines up with the entry in
        // gamesByFilePath.
        roomWindow.setFileName(found);
    }

    /**
     * Works like subscribeGame for fast-fold games, but every window lookup and file name uses
     * filePath + "-" + tidTemp, so each fast-fold game on one file gets its own HUD. Unlike
     * subscribeGame, an obsolete window is removed without saving the new game first, and the
     * reused window has its file name reset.
     */
    private void subscribeFastFoldGame(String filePath, String tidTemp, PokerGame game) {

        game.setTidTemp(
                tidTemp
        );

        info("subscribeSession for :" + game.getName());

        // With no hands, only saveSessionHUD runs.
        if (game.getHands().size() > 0) {

            RoomWindow windowWithHUD =
                    this.getWindowWithHUDByFilePath(filePath + "-" + tidTemp);

            if (windowWithHUD != null)
            {
                boolean matchingSessionWindow =
                        SelnolinApplication.getRoomsMonitoringService().isWindowMatchingSession(
                                game, windowWithHUD.getWindow(), true
                        );

                if (matchingSessionWindow) {

                    SelnolinApplication.getGameService().updateGameSessionId(game);
                    game.setHud(windowWithHUD.getHud());
                    this.saveSessionHUD(game, "FAST FOLD");
                    info("FOUND EXISTING ROOMWINDOW, UPDATING");

                    info("FOUND EXISTING ROOMWINDOW, UPDATING, hud=" + game.getHud());
                    info("FOUND EXISTING ROOMWINDOW, UPDATING, monitored=" + game.getHud().getMonitored());
                    // Re-stamps the file name on the reused window so it keeps matching the
                    // path-"-"-tidTemp key.
                    windowWithHUD.setFileName(filePath + "-" + tidTemp);

                    return;
                }
                else {

                    error("FOUND EXISTING ROOMWINDOW BUT OBSOLETE");

                    this.removeMonitoredWindow(
                            windowWithHUD.getHud().getMonitored()
                    );
                }
            }

            //IS THERE A WINDOW WIHOUT HUD ?
            RoomWindow windowWithoutHUD =
                    SelnolinApplication.getRoomsMonitoringService().findRoomWindow(game);

            if (windowWithoutHUD != null)
            {
                SelnolinApplication.getGameService().updateGameSessionId(game);
                info("FOUND MATCHING ROOMWINDOW:" + windowWithoutHUD.getWindow().getWindowText());
                windowWithoutHUD.createHUD(
                        game,
                        filePath + "-" + tidTemp
                );

                windowWithoutHUD.setFileName(filePath + "-" + tidTemp);
            }
            else
            {
                error("DIDN'T find MATCHING ROOMWINDOW");
            }
        }

        // Reached after a HUD was created, when no window was found, or when the game had no
        // hands; the matching-window branch has already saved and returned.
        this.saveSessionHUD(game, "gofast");
    }

    /**
     * Holds the games currently inside saveSessionHUD. contains and remove go through equals, so a
     * second call for an equal game is skipped while the first is still running.
     */
    private List<PokerGame> currentSavedSessions = new ArrayList();
    /**
     * Saves a session and updates its HUDs in a fixed order: end-of-tournament import, hero
     * resolution, session id lookup, file archiving, hand-id sync, statistics cache flush, then
     * the refresh of this HUD and of related HUDs. The game is put in currentSavedSessions first
     * and taken out at the end, except on the early return after a hero-resolution failure, which
     * takes it out itself.
     */
    private void saveSessionHUD(final PokerGame game, String reason) {

        info("[" + reason + "] SAVING SESSION " + game.getName() + ", tidTemp:" + game.getTidTemp() + ", id=" + game.getId());

        // A game that is already being saved skips the whole body; only the bookmark update and
        // the end log run for that call.
        if (!currentSavedSessions.contains(game)) {

            // --------------------------- Flag to manage synchronization ---------------------------------------
            boolean notSaved = false;
            // Repeats the add until it goes through without a ConcurrentModificationException,
            // calling doSleep(100) between attempts. notSaved actually means the add succeeded.
            while (!notSaved) {

                try {
                    currentSavedSessions.add(game);
                    notSaved = true;
                }
                catch (ConcurrentModificationException e) {
                    GuiUtils.doSleep(
                            100
                    );

                    info("[" + reason + "] SAVING SESSION WAIT " + game.getName() + ", tidTemp:" + game.getTidTemp() + ", id=" + game.getId());
                }
            }

            // ---------------------------------------------------------------------------------------

            if (
                    game.getRoomType() == RoomType.EVEREST_BETCLIC_FR &&
                            (game.getHero().getChips() == 0 || game.getHero().getFinish() > 0)
            ) {

                EverestFrImport everestFrHistoryImport =
                        new EverestFrImport(game);

                everestFrHistoryImport.loadEndOfEverestTournament(
                        game.getFiles().get(0).getAbsolutePath()
                );
            }
            else if (
                    game.getRoomType() == RoomType.IGAMING &&
                            (game.getHero().getChips() == 0 ||
                                    game.getHero().getFinish() > 0)
                    ) {

                IGamingImport iGamingImport =
                        new IGamingImport(game);

                iGamingImport.loadEndOfTournament(
                        game.getFiles().get(0).getAbsolutePath(),
                        game.getLastHand()
                );
            }

            // Clears the just-imported flag on every hand, so the next save does not treat these
            // hands as new.
            for (PokerHand hand : game.getHands()) {

                hand.setJustImported(
                        false
                );
            }

            PokerPlayer hero = game.getHero();

            try {
                // Prefers the player whose pseudo equals pseudoHero and marks that player as the
                // user's own and as used. If there is no such player, the current hero is kept.
                PokerPlayer _hero = game.getPlayer(
                        game.getPseudoHero()
                );

                if (_hero != null) {

                    hero = _hero;
                    hero.setPerso(true);
                    hero.setUsed(true);
                    game.setHero(hero);
                }

                // A zero hand count is filled in from the number of loaded hands, so a game of 12
                // hands with nbHands 0 ends up with 12.
                if (game.getNbHands() == 0) {

                    game.setNbHands(game.getHands().size());
                }
            }
            catch (Exception e) {

                error(e.getMessage(), e);
                // Takes the game out of the in-progress list before returning, otherwise every
                // later save of this game would be skipped.
                currentSavedSessions.remove(game);
                return;
            }

            INativeWindow window = null;
            int sessionId = game.getId();

            try {

                // An id of 0 means the game has none yet, so it is fetched from the game service
                // by room type, tid and session type; the result drives the hand-id sync further
                // down.
                if (sessionId == 0) {

                    sessionId = SelnolinApplication.getGameService().getGameId(
                            game.getRoomType(),
                            game.getTid(),
                            game.getSessionType()
                    );

                    System.err.println("getting sessionId:" + sessionId);
                }

                if (game.getHud() != null) {

                    info("SAVING SESSION WITH HUD");

                    // Files are archived only when the HUD is attached to a game. The window read
                    // here supplies a tournament name that, when it is non-empty, renames the game
                    // and is also stored through the game service.
                    if (game.getHud().getGame() != null) {

                        window = game.getHud().getMonitored().getWindow();

                        String tournamentName =
                                SelnolinApplication.getHUDStoreService().getTournamentName(window);

                        if (!tournamentName.isEmpty()) {

                            game.setName(tournamentName);

                            SelnolinApplication
                                    .getGameService()
                                    .saveGameNameFromHUD(game, tournamentName);
                        }

                        try {

                            // Builds the archive path for each file as folder / room name / year /
                            // month / pseudo / file name. Backslashes and slashes in the room name
                            // become commas, so "a/b" gives "a,b". Year and month come from the
                            // game's start date, and the month is not zero-padded, so the third
                            // month gives "3".
                            for (File file : game.getFiles()) {

                                File dest = new File(
                                        SelnolinApplication.getParametersService().getPropertyString(
                                                "import_moveprocessed_folder"
                                        )
                                );
                                dest.mkdirs();

                                dest = new File(dest,
                                        SelnolinApplication.getRoomService().getRoom(game.getRoomType()).getName()
                                                .replace("\\", ",").replace("/", ",")
                                );
                                dest.mkdirs();

                                Calendar dateSummary = Calendar.getInstance();
                                dateSummary.setTimeInMillis(
                                        game.getStartDate()
                                                .getTime()
                                );

                                int year = dateSummary.get(Calendar.YEAR);
                                int month = dateSummary.get(Calendar.MONTH) + 1;

                                // A start year outside 1990 to 2035 falls back to the year and
                                // month of the file's last-modified time, so a bad or missing
                                // start date still lands in a plausible folder.
                                if ((year < 1990 || year > 2035) ||
                                        (month < 1 || month > 12)) {

                                    Calendar fileCal = Calendar.getInstance();
                                    fileCal.setTimeInMillis(
                                            file.lastModified()
                                    );

                                    dest = new File(dest,
                                            "" + fileCal.get(Calendar.YEAR)
                                    );

                                    dest.mkdirs();

                                    dest = new File(dest,
                                            "" + (fileCal.get(Calendar.MONTH) + 1)
                                    );

                                    dest.mkdirs();
                                }
                                else {

                                    dest = new File(dest, "" + year);
                                    dest.mkdirs();
                                    dest = new File(dest, "" + month);
                                    dest.mkdirs();
                                }

                                // The pseudo comes from the hero, then pseudoHero, then the last
                                // hand's hero. When all of them are empty, the pseudo folder is
                                // left out.
                                String pseudo = "";
                                if (hero != null) {

                                    pseudo = hero.getPseudo();
                                }
                                else if (game.getPseudoHero() != null && !game.getPseudoHero().isEmpty()) {

                                    pseudo = game.getPseudoHero();
                                }
                                else {

                                    pseudo = "";
                                }

                                if(
                                        pseudo.isEmpty() &&
                                                game.getLastHand()!=null &&
                                                game.getLastHand().getHero()!=null
                                ) {

                                    pseudo =
                                            game.getLastHand().getHero().getPseudo();
                                }

                                if (!pseudo.isEmpty()) {

                                    // Dots are removed from the folder name, so "a.b" becomes
                                    // "ab".
                                    dest = new File(dest,
                                            pseudo.replaceAll(
                                                    "\\.", ""
                                            )
                                    );

                                    dest.mkdirs();
                                }

                                dest = new File(
                                        dest,
                                        file.getName()
                                );

                                info("SAVING SESSION file in " + dest.getAbsolutePath());

                                SelnolinApplication.getSyncService().copyFile(game, file, dest);
                            }
                        }
                        catch (Exception ex) {
                            error(ex.getMessage(), ex);
                        }
                    }
                    // Runs for any game that has a HUD, including one whose HUD has no game.
                    game.getHud().reloadDefaultHuds("saveSessionHUD");
                }
            }
            catch (Exception e) {
                error("PROBLEM FOR SID=" + game.getRoomType() + ", tid=" + game.getTid() + ", tidTemp=" + game.getTidTemp());
                error(e.getMessage(), e);
            }


            // Synchronize session ids
            if (sessionId > 0) {

                // Looks up database ids by hand number for this session and copies them onto the
                // matching in-memory hands. Hands whose number is not found keep their current id.
                HashMap<Long, Integer> handsNums =
                        SelnolinApplication.getGameService().getAllGameHandIdsByHandNums(
                                sessionId,
                                game.getSessionType()
                        );

                for (PokerHand hand : game.getHands()) {

                    if (handsNums.containsKey(hand.getHandNum())) {

                        hand.setId(handsNums.get(hand.getHandNum()));
                    }
                }
            }

            // Flush statistics cache to reflect new data
            SelnolinApplication.getStatisticService().deleteGlobalSummaries();

            try {
                if (game.getHud() != null && !game.getHud().isForeverHidden()) {

                    // The monitored window is pointed at this game object, which may be a
                    // different instance from the one it held before.
                    game.getHud().getMonitored().setGame(game);

                    // In case some players joined in the last hand
                    game.getHud().addMissingPlayerWindows();
                    game.getHud().updateHudPlayerWindows();

                    // Taken from the HUD's game after the player windows are updated. It decides
                    // which player windows on other HUDs are refreshed.
                    Set<String> currentSessionPseudos = game.getHud().getGame().getPlayersByPseudo().keySet();

                    game.getHud().handMuck();

                    game.getHud().refreshHistoryColumn();

                    // A labels mode of 2 skips refreshing the other HUDs.
                    if (SelnolinApplication.getHudDisplayService().getLabelsMode() != 2) {
                        /*
                         * Update all HUDs concerned
                         */
                        for (HUD hud : HUD.getActiveHUDs()) {

                            try {
                                // Another HUD than the one of this game
                                boolean differentSession = hud != game.getHud();

                                // Not a replayer
                                boolean notReplayer = !hud.isReplayer();

                                // Not hidden for good
                                boolean notHidden = !hud.isForeverHidden();

                                boolean sameSid = hud.getGame().getRoomType() == game.getRoomType();
                                boolean sameSessionType = hud.getGame().getSessionType() == game.getSessionType();

                                boolean canReloadHud =
                                        differentSession && notReplayer && notHidden && sameSid && sameSessionType;

                                if (canReloadHud) {

                                    // One thread per player window; all are started and then all
                                    // are joined, so this HUD is finished before the next one
                                    // starts. Interruptions and other exceptions from join are
                                    // ignored.
                                    List<Thread> threads = new ArrayList();

                                    for (HudPlayerWindow hudPlayerWindow : hud.getHudPlayerWindowsCopy()) {

                                        if (hudPlayerWindow != null) {
                                            try {
                                                threads.add(new Thread("saveSessionHUD") {
                                                    public void run() {

                                                        // A window that has a player is reloaded only if it
                                                        // uses a global statistics method and its pseudo is
                                                        // in this session. A window with no player always
                                                        // gets updatePlayer and never updateStats.
                                                        if (hudPlayerWindow.getPlayer() != null) {

                                                            StatisticMethod method
                                                                    = hudPlayerWindow.getMethod();

                                                            String pseudo
                                                                    = hudPlayerWindow.getPlayer().getPseudo();

                                                            boolean isGlobalMethod
                                                                    = method == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL ||
                                                                    method == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VSHERO ||
                                                                    method == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS;

                                                            boolean pseudoExistsInSession
                                                                    = currentSessionPseudos.contains(pseudo);

                                                            boolean canReloadPlayerWindow
                                                                    = isGlobalMethod && pseudoExistsInSession;

                                                            if (canReloadPlayerWindow) {
                                                                hudPlayerWindow.updatePlayer(false, "saveSessionHUD");
                                                                hudPlayerWindow.updateStats();
                                                            }
                                                        } else {
                                                            hudPlayerWindow.updatePlayer(false, "saveSessionHUD");
                                                        }
                                                    }
                                                });
                                            } catch (Exception ex) {
                                                error(ex.getMessage(), ex);
                                            }
                                        }
                                    }

                                    for (Thread t : threads) {
                                        t.start();
                                    }
                                    for (Thread t : threads) {
                                        try {
                                            t.join();
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                error(ex.getMessage(), ex);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                error(e.getMessage(), e);
            }

            // Removal is retried the same way as the add, but without a pause, until it goes
            // through without a ConcurrentModificationException.
            notSaved = false;
            // --------------------------- Flag to manage synchronization ---------------------------------------
            while (!notSaved) {

                try {
                    currentSavedSessions.remove(game);
                    notSaved = true;
                }
                catch (ConcurrentModificationException e) {
                }
            }

            // ---------------------------------------------------------------------------------------
        }

        // Also runs when the save was skipped because the game was already in progress.
        if (game.getHud() != null) {

            game.getHud().getHudMenuWindow().updateBookmark();
        }

        info("[" + reason + "] SAVING SESSION END " + game.getName() + ", tidTemp:" + game.getTidTemp() + ", id=" + game.getId());
    }

    /**
     * Per room type, the summary file paths still waiting to be applied. loadFileForHUD and
     * loadFileForSynchro add to it, and paths leave once they are applied.
     */
    private Hashtable<RoomType, List<String>> summaryFiles = new Hashtable<>();

    /**
     * Flushes the deferred summaries for the room, then reloads each waiting summary file. A path
     * is dropped only when its load reports no error and the room is not the excluded type; a load
     * that throws, including one that returns null, keeps the path.
     */
    public void loadSummaries(RoomType roomType) {

        RecordedSummaries.flushDeferred(
                roomType
        );

        if (summaryFiles.containsKey(roomType)) {

            // Paths are collected first and removed after the loop, because removing while
            // iterating the same list would throw.
            List<String> summarysToDelete = new ArrayList();

            for (String path : summaryFiles.get(roomType)) {

                try {
                    File file = new File(path);

                    info("loadGame>loadSummaries");

                    PokerGame game = SelnolinApplication.getGameService().loadGame(file, roomType, false);
                    if (!game.isError()) {

                        // never purge partouche summaries
                        if (roomType != RoomType.PARTOUCHE) {

                            summarysToDelete.add(path);
                        }
                    }
                } catch (Exception ex) {
                    error(ex.getMessage(), ex);
                }
            }
            for (String path : summarysToDelete) {
                summaryFiles.get(roomType).remove(path);
            }
        }
    }

    /**
     * Per room type, every summary path read so far. Only addSummaryRead writes to it, and nothing
     * in this class removes entries, so it keeps growing.
     */
    private final Hashtable<RoomType, List<String>> summariesRead = new Hashtable<>();

    /**
     * Adds the path for the room once, creating that room's list on first use. A duplicate path is
     * ignored.
     */
    private void addSummaryRead(RoomType roomType, String fileName) {

        // remembers every summary file read, per room

        synchronized (summariesRead) {
            List<String> summaries = summariesRead.get(roomType);
            if (summaries == null) {
                summaries = new ArrayList<>();
                summariesRead.put(roomType, summaries);
            }
            if (!summaries.contains(fileName)) {
                summaries.add(fileName);
            }
        }
    }

    /**
     * Hands the summaries read for this game's tournament to RecordedSummaries after a save, then
     * removes the files it applied from summaryFiles. newHandsBefore is passed through unchanged;
     * fresh loads pass 0.
     */
    private void loadSummariesOfGame(RoomType roomType, PokerGame game, int newHandsBefore, boolean hud) {

        // applies the summaries read for this tournament once its hands are saved,
        // and drops the applied ones from the waiting summaries

        List<String> read = new ArrayList<>();
        // Matching paths are copied out under the lock, so the RecordedSummaries call below runs
        // without holding it.
        synchronized (summariesRead) {
            List<String> summaries = summariesRead.get(roomType);
            if (summaries != null) {
                for (String path : summaries) {
                    // Matches on the file name only, by asking RecordedSummaries whether the name
                    // holds this tid.
                    if (RecordedSummaries.nameHoldsTid(
                            new File(path).getName(),
                            game.getTid()
                    )) {
                        read.add(path);
                    }
                }
            }
        }

        // hud chooses afterHudSave, used by the HUD loader, or afterSave, used by
        // loadFileForSynchro.
        List<File> applied = hud ?
                RecordedSummaries.afterHudSave(
                        game,
                        newHandsBefore,
                        read
                ) : RecordedSummaries.afterSave(
                game,
                newHandsBefore,
                read
        );

        // Waiting entries are matched to applied files by file name alone, so two waiting paths
        // with the same name in different folders are both removed. The loop runs over a copy so
        // that removing entries is allowed.
        List<String> waiting = summaryFiles.get(roomType);
        if (waiting != null) {
            for (File file : applied) {
                for (String path : new ArrayList<>(waiting)) {
                    if (new File(path).getName()
                            .equals(file.getName())) {
                        waiting.remove(path);
                    }
                }
            }
        }
    }

    /**
     * Entry point for a changed hand history file. It either loads a new game or adds the new
     * hands to the mapped one, saves it, applies summaries, then calls subscribeGame. Nothing
     * happens while HUD monitoring is off or the room is deactivated, and any exception is logged
     * rather than thrown.
     */
    public void loadFileForHUD(String fileName, final RoomType roomType, boolean newHands) {

        info("loadFileForHUD roomtype:" + roomType.name());
        info("loadFileForHUD fileName:" + fileName);
        info("loadFileForHUD newHands:" + newHands);

        try {

            info("loadFileForHUD " + fileName + ", sid=" + roomType);

            final String mormalizedFilePath =
                    IOUtils.normalisePath(fileName);

            if (!SelnolinApplication.getHudDisplayService().isMonitoring() ||
                    !SelnolinApplication.getRoomService().getRoom(roomType).isActivated()) {
                return;
            }

            // Looked up by normalised path, so the same file reached through different path
            // spellings shares one game.
            PokerGame game =
                    this.getGameByFilePath(
                            mormalizedFilePath,
                            "loadFileForHUD"
                    );

            int nbHands = 0;
            info("loadFileForHUD " + fileName + ", session=" + game);

            // First time this path is seen: the whole file is loaded into a new game.
            if(game==null) {

                info("loadFileForHUD creating session for path " + mormalizedFilePath);

                game = SelnolinApplication.getGameService().loadGame(
                        new File(fileName),
                        roomType,
                        true
                );

                if(game != null) {

                    info("loadFileForHUD loaded game, tid=" + game.getTid() + ", temp=" + game.getTidTemp());

                    // restored after merging tournament hands below
                    int tmpTable = game.getTable();

                    // Summary files are recorded both as waiting and as read, without duplicates,
                    // so loadSummaries and loadSummariesOfGame can apply them later.
                    if (game.isSummary()) {
                        List<String> summaries = summaryFiles.get(roomType);

                        if (summaries == null) {
                            summaries = new ArrayList<>();
                            summaryFiles.put(roomType, summaries);
                        }
                        if (!summaries.contains(fileName)) {
                            summaries.add(fileName);
                        }

                        this.addSummaryRead(
                                roomType,
                                fileName
                        );
                    }

                    info("loadFileForHUD session nb hands=" + game.getHands().size());

                    // Only games with hands are mapped. A file without hands is loaded again from
                    // scratch on the next call.
                    if (game.getHands().size() > 0) {

                        this.putGameByFilePath(
                                mormalizedFilePath,
                                game
                        );

                        info("loadFileForHUD has hands:" + fileName);

                        // newHands chooses -1 and otherwise -2 as the first save argument.
                        game.save(
                                newHands
                                        ? -1
                                        : -2,
                                true
                        );

                        this.loadSummariesOfGame(
                                roomType,
                                game,
                                0,
                                true
                        );

                        // Fast-fold games of this room type are copied to the archive right away,
                        // because subscribeGame gives them no HUD and so no HUD-driven archiving.
                        if (
                                game.getRoomType() == RoomType.POKERSTARS &&
                                        (
                                                game.getGameSpecialty() == GameSpecialty.FAST_FOLD_CG_TYPE ||
                                                        game.getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_TYPE ||
                                                        game.getGameSpecialty() == GameSpecialty.FAST_FOLD_MTT_KO_TYPE
                                        )
                        ) {
                            this.copyFile(game, new File(fileName));
                        }

                        // For tournaments (session type 1) of this room type, the earlier hands
                        // are merged in. They come from a hand-less HUD game with the same tid, or
                        // else from the stored tournament found by tid and hero id, and
                        // reorderHands restores hand order after the adds.
                        if (
                                roomType == RoomType.PARTYGAMING &&
                                        game != null &&
                                        game.getSessionType() == 1
                        ) {
                            PokerGame gameTmp =
                                    this.getGame(
                                            RoomType.PARTYGAMING,
                                            game.getTid(),
                                            ""
                                    );

                            if (gameTmp == null) {
                                gameTmp = SelnolinApplication.getGameService().getTournamentWithTid(
                                        game.getTid(),
                                        game.getHero().getId()
                                );

                                for (PokerHand hand : SelnolinApplication.getGameService().getGameHands(gameTmp)) {
                                    game.addHand(hand, true, true);
                                }
                                game.reorderHands();
                            }
                            else {

                                for (PokerHand hand : gameTmp.getHands()) {
                                    game.addHand(hand, true, true);
                                }
                                game.reorderHands();
                            }
                            game.setTable(tmpTable);
                        }
                    }
                }
            }
            else {

                info("loadFileForHUD updating game for path " + mormalizedFilePath+", nbhands="+game.getHands().size());
                nbHands=game.getHands().size();

                SelnolinApplication.getGameService().loadHUDGame(
                        new File(fileName),
                        roomType,
                        game
                );

                if(game.getHands().size() > 0) {

                    // Read before save, so the summary step gets the count as it stood before this
                    // save.
                    int newHandsBefore =
                            game.getNewHandsInBD();

                    game.save(
                            newHands
                                    ? -1
                                    : -2,
                            true
                    );

                    this.loadSummariesOfGame(
                            roomType,
                            game,
                            newHandsBefore,
                            true
                    );
                }
            }

            if(game!=null) {

                nbHands=game.getHands().size()-nbHands;
                // subscribeGame gets the raw file name for its record and the normalised path for
                // window matching.
                subscribeGame(fileName, mormalizedFilePath, game);
            }
        }
        catch (Exception e) {
            error(e.getMessage(), e);
        }
    }

    /**
     * Handles a fast-fold hand for one room type. It finds or loads the base game for the file,
     * stores a per-table game under path-"-"-gameName, fills in the hand's blinds and players from
     * the last known hand, registers the hand with the room's monitoring service, and then
     * subscribes and archives the game.
     */
    public void loadGoFast(final String fileName, final PokerHand hand, final String gameName) {

        try {
            info("loadGofast:" + gameName + ",filename:" + fileName);

            if (SelnolinApplication.getHudDisplayService().isMonitoring() && SelnolinApplication.getRoomService().getRoom(RoomType.WINAMAX).isActivated()) {

                // Recherche de la session
                PokerGame _game = this.getGameByFilePath(
                        IOUtils.normalisePath(
                                fileName
                        ), "loadGoFast"
                );

                // When nothing is mapped, the file is loaded into a placeholder game named "INIT".
                // The map is only written if that load found hands.
                if (_game == null) {

                    _game = new PokerGame("INIT");

                    SelnolinApplication.getGameService().loadHUDGame(
                            new File(fileName),
                            RoomType.WINAMAX,
                            _game
                    );

                    if (_game.getHands().size() > 0) {

                        _game.save(
                                -2,
                                true
                        );

                        _game.setTidTemp(gameName);

                        this.putGameByFilePath(
                                IOUtils.normalisePath(
                                        fileName
                                ) + "-" + gameName, _game
                        );
                    }
                }

                if (_game != null) {

                    // A separate game is built for this table and tagged with gameName, and a
                    // further PokerGame built from it is what goes into the map.
                    PokerGame game = new PokerGame(_game);
                    game.setTidTemp(gameName);

                    this.putGameByFilePath(
                            IOUtils.normalisePath(
                                    fileName
                            ) + "-" + gameName, new PokerGame(game)
                    );

                    PokerHand lastHand =
                            game.getLastHand();

                    // Blinds and the hero come from the last known hand. A player with an empty
                    // pseudo gets the last hand's hero's pseudo, and players not yet in the game
                    // are added.
                    if (lastHand != null) {

                        hand.setSmallBlind(lastHand.getSmallBlind());
                        hand.setBigBlind(lastHand.getBigBlindOfHand());

                        game.setHero(hand.getHero());

                        for (PokerPlayer player : hand.getPlayers()) {

                            if (player.getPseudo()
                                    .isEmpty()) {

                                player.setPseudo(lastHand.getHero().getPseudo());
                            }

                            if (game.getPlayer(player.getPseudo()) == null) {

                                game.addPlayer(player);
                            }
                        }
                    }

                    // Removing before adding makes the session entry hold this hand rather than an
                    // earlier one.
                    SelnolinApplication.getWinamaxMonitoringService().getHandPseudos().put(
                            hand.getTempHandNum(), hand.getHero().getPseudo()
                    );

                    SelnolinApplication.getWinamaxMonitoringService().removeGame(
                            hand.getSessionName()
                    );

                    SelnolinApplication.getWinamaxMonitoringService().addGame(
                            hand.getSessionName(), hand
                    );

                    info("ZOOM adding " + hand.getSessionName() + ", seats=" + hand.getNbSeats());

                    this.subscribeFastFoldGame(
                            IOUtils.normalisePath(
                                    fileName
                            ),
                            gameName,
                            game
                    );

                    this.copyFile(game, new File(fileName));
                }
            }
        } catch (Exception e) {
            error(e.getMessage(), e);
        }
    }

    /**
     * Same steps as loadGoFast for another room type, using the zoom monitoring service instead.
     */
    public void loadZoom(String fileName, PokerHand hand, String gameName) {

        try {
            info("loadZoom:" + gameName + ",filename:" + fileName);

            if (SelnolinApplication.getHudDisplayService().isMonitoring() && SelnolinApplication.getRoomService().getRoom(RoomType.POKERSTARS).isActivated()) {

                // Recherche de la session
                PokerGame _game = this.getGameByFilePath(
                        IOUtils.normalisePath(
                                fileName
                        ), "loadZoom"
                );

                if (_game == null) {

                    _game = new PokerGame("INIT");

                    SelnolinApplication.getGameService().loadHUDGame(
                            new File(fileName),
                            RoomType.POKERSTARS,
                            _game
                    );

                    if (_game.getHands().size() > 0) {

                        _game.save(
                                -2,
                                true
                        );

                        _game.setTidTemp(gameName);

                        this.putGameByFilePath(
                                IOUtils.normalisePath(
                                        fileName
                                ) + "-" + gameName, _game
                        );
                    }
                }

                if (_game != null) {

                    // As in loadGoFast, the map receives a PokerGame built from this one rather
                    // than this instance itself.
                    PokerGame game = new PokerGame(_game);
                    game.setTidTemp(gameName);


                    this.putGameByFilePath(
                            IOUtils.normalisePath(
                                    fileName
                            ) + "-" + gameName, new PokerGame(game)
                    );

                    PokerHand lastHand =
                            game.getLastHand();

                    if (lastHand != null) {

                        hand.setSmallBlind(lastHand.getSmallBlind());
                        hand.setBigBlind(lastHand.getBigBlindOfHand());

                        game.setHero(hand.getHero());

                        for (PokerPlayer player : hand.getPlayers()) {

                            if (player.getPseudo()
                                    .isEmpty()) {

                                player.setPseudo(lastHand.getHero().getPseudo());
                            }

                            if (game.getPlayer(player.getPseudo()) == null) {

                                game.addPlayer(player);
                            }
                        }
                    }

                    SelnolinApplication.getPokerstarsZoomMonitoringService().getHandPseudos().put(
                            hand.getTempHandNum(), hand.getHero().getPseudo()
                    );

                    SelnolinApplication.getPokerstarsZoomMonitoringService().removeGame(
                            hand.getSessionName()
                    );

                    SelnolinApplication.getPokerstarsZoomMonitoringService().addGame(
                            hand.getSessionName(), hand
                    );

                    info("ZOOM adding " + hand.getSessionName() + ", seats=" + hand.getNbSeats());

                    this.subscribeFastFoldGame(
                            IOUtils.normalisePath(
                                    fileName
                            ),
                            gameName,
                            game
                    );

                    this.copyFile(game, new File(fileName));
                }
            }
        } catch (Exception e) {
            error(e.getMessage(), e);
        }
    }

    /**
     * Loads a file for synchronisation only. It skips the monitoring and room-activation checks,
     * stores nothing in gamesByFilePath and subscribes no window, but it saves with -1 and applies
     * summaries with hud false.
     */
    public void loadFileForSynchro(final File file) {

        final String fileName = file.getAbsolutePath();
        // Runs before the try, so a failure while finding the room is thrown to the caller instead
        // of being logged.
        final Room room =
                GameService.findFileRoom(new ImportFile(
                        file, REPLAYER_SITE, null
                ));
        final RoomType roomType = room.getRoomType();

        info("loadFileForSynchro roomtype:" + roomType.name());
        info("loadFileForSynchro fileName:" + fileName);

        try {

            info("loadFileForSynchro " + fileName + ", sid=" + roomType);

            info("loadFileForSynchro creating game for path " + file.getAbsolutePath());

            PokerGame game = SelnolinApplication.getGameService().loadGame(
                    file,
                    roomType,
                    true
            );

            if(game != null) {

                info("loadFileForSynchro loaded game, tid=" + game.getTid() + ", temp=" + game.getTidTemp());

                // restored after merging tournament hands below
                int tmpTable = game.getTable();

                if (game.isSummary()) {
                    List<String> summaries = summaryFiles.get(roomType);

                    if (summaries == null) {
                        summaries = new ArrayList<>();
                        summaryFiles.put(roomType, summaries);
                    }

                    if (!summaries.contains(fileName)) {
                        summaries.add(fileName);
                    }

                    this.addSummaryRead(
                            roomType,
                            fileName
                    );
                }

                info("loadFileForSynchro session nb hands=" + game.getHands().size());

                if (game.getHands().size() > 0) {

                    info("loadFileForSynchro has hands:" + fileName);

                    game.save(
                            -1,
                            true
                    );

                    this.loadSummariesOfGame(
                            roomType,
                            game,
                            0,
                            false
                    );

                    // Same tournament hand merge as in loadFileForHUD, with the table restored
                    // afterwards.
                    if (
                            roomType == RoomType.PARTYGAMING &&
                                    game != null &&
                                    game.getSessionType() == 1
                    ) {
                        PokerGame gameTmp =
                                this.getGame(
                                        RoomType.PARTYGAMING,
                                        game.getTid(),
                                        ""
                                );

                        if (gameTmp == null) {

                            gameTmp = SelnolinApplication.getGameService().getTournamentWithTid(
                                    game.getTid(),
                                    game.getHero().getId()
                            );

                            for (PokerHand hand : SelnolinApplication.getGameService().getGameHands(gameTmp)) {
                                game.addHand(hand, true, true);
                            }
                            game.reorderHands();
                        }
                        else {

                            for (PokerHand hand : gameTmp.getHands()) {
                                game.addHand(hand, true, true);
                            }
                            game.reorderHands();
                        }
                        game.setTable(tmpTable);
                    }
                }
            }
        }
        catch (Exception e) {

            error(e.getMessage(), e);
        }
    }

    /**
     * Copies one file into the same archive layout saveSessionHUD builds: folder / room name /
     * year / month / pseudo / file name. Any failure is logged and not thrown.
     */
    private void copyFile(final PokerGame game, final File file) {

        try {
            final File dest =
                    new File(
                            SelnolinApplication.getParametersService().getPropertyString(
                                    "import_moveprocessed_folder"
                            )
                    );
            dest.mkdirs();

            File dest2 =
                    new File(
                            dest,
                            SelnolinApplication.getRoomService().getRoom(game.getRoomType()).getName()
                                    .replace("\\", ",").replace("/", ",")
                    );
            dest2.mkdirs();

            Calendar dateSummary = Calendar.getInstance();
            dateSummary.setTimeInMillis(
                    game.getStartDate()
                            .getTime()
            );

            int year = dateSummary.get(Calendar.YEAR);
            int month = dateSummary.get(Calendar.MONTH) + 1;

            // A start year outside 1990 to 2035 switches to the file's last-modified year and
            // month, so a bad or missing start date still gives real folder names.
            if ((year < 1990 || year > 2035) ||
                    (month < 1 || month > 12)) {

                Calendar fileCal = Calendar.getInstance();
                fileCal.setTimeInMillis(
                        file.lastModified()
                );

                dest2 = new File(dest2,
                        "" + fileCal.get(Calendar.YEAR)
                );

                dest2.mkdirs();

                dest2 = new File(dest2,
                        "" + (fileCal.get(Calendar.MONTH) + 1)
                );

                dest2.mkdirs();
            }
            else {

                dest2 = new File(dest2, "" + year);
                dest2.mkdirs();
                dest2 = new File(dest2, "" + month);
                dest2.mkdirs();
            }

            // The pseudo comes from the hero first, then pseudoHero, then the last hand's hero. An
            // empty pseudo means no pseudo folder.
            String pseudo = "";
            final PokerPlayer hero = game.getHero();

            if (hero != null) {

                pseudo = hero.getPseudo();
            }
            else if (game.getPseudoHero() != null && !game.getPseudoHero().isEmpty()) {

                pseudo = game.getPseudoHero();
            }
            else {

                pseudo = "";
            }

            if(
                    pseudo.isEmpty() &&
                            game.getLastHand()!=null &&
                            game.getLastHand().getHero()!=null
            ) {

                pseudo =
                        game.getLastHand().getHero().getPseudo();
            }

            if (!pseudo.isEmpty()) {

                dest2 = new File(dest2,
                        pseudo.replaceAll(
                                "\\.",
                                ""
                        )
                );

                dest2.mkdirs();
            }

            // The archived copy keeps the source file's name.
            dest2 = new File(
                    dest2,
                    file.getName()
            );

            SelnolinApplication.getSyncService().copyFile(
                    game,
                    file,
                    dest2
            );
        }
        catch (Exception ex) {

            error(ex.getMessage(), ex);
        }
    }
}
