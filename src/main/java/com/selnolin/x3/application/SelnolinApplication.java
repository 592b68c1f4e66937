/*
 * Holds the program's services in static fields and hands them out through static getters, so any
 * code can reach them without passing references around. When SelnolinUtils.initAllSystem is set,
 * the static initializer first loads OS-specific classes by name and then constructs the
 * platform-independent services. Fields that have a setter and are not constructed here, such as
 * most import services and the GUI service, stay null until their setter is called. init() runs
 * after class initialization: it starts the data repository, shows any pending warning dialogs,
 * then starts the remaining services in a fixed order and finally notifies the main window.
 * getSessionImportService maps a room type to the import service stored for it.
 */
package com.selnolin.x3.application;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.service.ApplicationService;
import com.selnolin.x3.gui.GuiService;
import com.selnolin.x3.gui.hud.HudDisplayService;
import com.selnolin.x3.gui.monitoring.FileMonitoringService;
import com.selnolin.x3.gui.monitoring.HandHistoryService;
import com.selnolin.x3.gui.monitoring.IHUDStoreService;
import com.selnolin.x3.gui.monitoring.NativeWindowManager;
import com.selnolin.x3.gui.monitoring.PokerstarsZoomMonitoringService;
import com.selnolin.x3.gui.monitoring.RoomMonitoringService;
import com.selnolin.x3.gui.monitoring.RoomMonitoringUtils;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxMonitoringService;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.sync.SyncService;
import com.selnolin.x3.server.cloud.sync.common.RestoreFolders;
import com.selnolin.x3.server.data.IDataRepository;
import com.selnolin.x3.server.filter.FilterService;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.DefaultGameImportService;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.GameRepository;
import com.selnolin.x3.server.game.GameService;
import com.selnolin.x3.server.game.igaming.IGamingImportService;
import com.selnolin.x3.server.hand.HandRepository;
import com.selnolin.x3.server.hand.HandService;
import com.selnolin.x3.server.hud.HUDService;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.log.LogService;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.player.PlayerService;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.social.service.SocialService;
import com.selnolin.x3.server.statistic.StatisticService;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SelnolinApplication implements HudVariables, FilterVariables {
    
    /**
     * Final, so the static initializer assigns it exactly once, after the OS-specific class
     * loading has finished.
     */
    private static final ApplicationService applicationService;
    /**
     * Nothing in this class assigns it, so getGuiService returns null until setGuiService has been
     * called.
     */
    private static GuiService guiService;
    private static NativeWindowManager nativeWindowManager;
    /**
     * These fields are package-private, so other classes in this package can read and write them
     * directly as well as through the accessors.
     */
    static IBrowserService browserService;
    static IDataRepository dataRepository;
    static SyncService synchroService;
    static ParameterService parameterService;
    
    static GameService gameService;
    static StatisticService statisticService;
    
    /**
     * Of the import services, only defaultImportService is constructed in the static initializer;
     * every other one stays null until its setter runs.
     */
    static GameImportService defaultImportService;
    static GameImportService winamaxImportService;
    static GameImportService pokerStarsImportService;
    static PokerstarsZoomMonitoringService pokerstarsZoomMonitoringService;
    static GameImportService fullTiltImportService;
    static GameImportService eightPokerImportService;
    static GameImportService ongameImportService;
    static IGamingImportService iGamingImportService;
    static GameImportService everestFrImportService;
    static GameImportService cakeImportService;
    static GameImportService partyGamingImportService;
    static GameImportService partoucheImportService;
    static GameImportService barriereImportService;
    static GameImportService peoplesNetworkImportService;
    static GameImportService ggPokerImportService;
    static GameImportService winningNetworkImportService;
    static GameImportService betclicImportService;
    static GameImportService coinpokerImportService;
    static GameImportService relaxGamingImportService;
    static GameImportService swcPokerImportService;
    static RoomService roomService;
    static HandService handsService;
    static HandRepository handsRepository;
    static PlayerService playerService;
    static HUDService hudService;
    static IHUDStoreService hudStoreService;
    static HudDisplayService hudDisplayService;
    static RoomMonitoringService roomsMonitoringService;
    static HandHistoryService handHistoryService;
    static WinamaxMonitoringService winamaxMonitoringService;
    static FileMonitoringService fileMonitoringService;
    static LogService logService;
    static FilterService filtersService;
    static SocialService socialService;
    
    static {
        
        // The OS-specific loading below happens only when this flag is set; otherwise only the
        // services constructed further down exist.
        if(SelnolinUtils.initAllSystem) {
            SelnolinUtils.info("registering services");
            try {
                // Class names are built from the OS type: for a type T the first name is
                // com.selnolin.x3.server.data.TDataRepository. All loads share one try, so the
                // first class not found skips every load after it, and the error is only printed.
                Class.forName("com.selnolin.x3.server.data." + GuiUtils.getOSType() + "DataRepository");
                // The package segment uses the lowercased type, so for T this loads
                // com.selnolin.x3.gui.monitoring.t.THUDStoreService.
                Class.forName("com.selnolin.x3.gui.monitoring." + GuiUtils.getOSType().toLowerCase() + "." + GuiUtils.getOSType() + "HUDStoreService");
                // Each one-argument Class.forName call both loads and initializes the class, so
                // that class's static initializer runs here, on this thread, while this class is
                // still being initialized.
                Class.forName("com.selnolin.x3.gui." + GuiUtils.getOSType() + "GuiService");
                Class.forName("com.selnolin.x3.application." + GuiUtils.getOSType() + "BrowserService");
                Class.forName("com.selnolin.x3.server.game.winamax." + GuiUtils.getOSType() + "WinamaxImportService");
                Class.forName("com.selnolin.x3.server.game.pokerstars." + GuiUtils.getOSType() + "PokerStarsImportService");
                Class.forName("com.selnolin.x3.server.game.fulltilt." + GuiUtils.getOSType() + "FullTiltImportService");
                Class.forName("com.selnolin.x3.server.game.fulltilt." + GuiUtils.getOSType() + "FullTiltImportService");
                Class.forName("com.selnolin.x3.server.game.eightpoker." + GuiUtils.getOSType() + "EightPokerImportService");
                Class.forName("com.selnolin.x3.server.game.ongame." + GuiUtils.getOSType() + "OngameImportService");
                Class.forName("com.selnolin.x3.server.game.igaming." + GuiUtils.getOSType() + "IGamingImportService");
                Class.forName("com.selnolin.x3.server.game.everestfr." + GuiUtils.getOSType() + "EverestFrImportService");
                Class.forName("com.selnolin.x3.server.game.cake." + GuiUtils.getOSType() + "CakeImportService");
                Class.forName("com.selnolin.x3.server.game.barriere." + GuiUtils.getOSType() + "BarriereImportService");
                Class.forName("com.selnolin.x3.server.game.partygaming." + GuiUtils.getOSType() + "PartyGamingImportService");
                Class.forName("com.selnolin.x3.server.game.partouche." + GuiUtils.getOSType() + "PartoucheImportService");
                Class.forName("com.selnolin.x3.server.game.peoplesnetwork." + GuiUtils.getOSType() + "PeoplesNetworkImportService");
                Class.forName("com.selnolin.x3.server.game.ggpoker." + GuiUtils.getOSType() + "GGPokerImportService");
                Class.forName("com.selnolin.x3.server.game.winningnetwork." + GuiUtils.getOSType() + "WinningNetworkImportService");
                Class.forName("com.selnolin.x3.server.game.betclic." + GuiUtils.getOSType() + "BetclicImportService");
                Class.forName("com.selnolin.x3.server.game.coinpoker." + GuiUtils.getOSType() + "CoinpokerImportService");
                Class.forName("com.selnolin.x3.server.game.relaxgaming." + GuiUtils.getOSType() + "RelaxGamingImportService");
                Class.forName("com.selnolin.x3.gui.monitoring." + GuiUtils.getOSType().toLowerCase() + "." + GuiUtils.getOSType() + "NativeWindowManager");
            } catch (ClassNotFoundException e) {
                // A class that is not found only prints a stack trace; the initializer still goes
                // on to construct the services below.
                e.printStackTrace();
            }
            
            // This load has its own try block, so a failure here neither blocks the loads above
            // nor is blocked by them.
            try {
                Class.forName("com.selnolin.x3.server.game.swcpoker." + GuiUtils.getOSType() + "SwcPokerImportService");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            SelnolinUtils.info("Registering services done");
        }
        
        // From here on, services are created directly and in a fixed order, with no dependence on
        // which OS-specific classes were loaded.
        applicationService = new ApplicationService();
        // Assigns the field its own current value, so a repository set through setDataRepository
        // during the class loading above is kept; if none was set, the field stays null.
        dataRepository = getDataRepository();
        synchroService = new SyncService();
        parameterService = new ParameterService();
        gameService = new GameService();
        statisticService = new StatisticService();
        defaultImportService = new DefaultGameImportService();
        // Created unconditionally, unlike the Winamax monitoring service, which only exists once
        // setWinamaxImportService has run.
        pokerstarsZoomMonitoringService = new PokerstarsZoomMonitoringService();
        roomService = new RoomService();
        handsService = new HandService();
        handsRepository = new HandRepository();
        playerService = new PlayerService();
        hudService = new HUDService();
        // Works like the data repository line: a store service set earlier through
        // setHUDStoreService is kept, and otherwise the field stays null.
        hudStoreService = getHUDStoreService();
        hudDisplayService = new HudDisplayService();
        roomsMonitoringService = new RoomMonitoringService();
        handHistoryService = new HandHistoryService();
        fileMonitoringService = new FileMonitoringService();
        logService = new LogService();
        filtersService = new FilterService();
        socialService = new SocialService();
    }
    
    public static ApplicationService getApplicationService() {
        return applicationService;
    }
    
    public static GuiService getGuiService() {
        return guiService;
    }
    
    public static void setGuiService(GuiService guiService) {
        SelnolinApplication.guiService = guiService;
    }
    
    public static NativeWindowManager getNativeWindowManager() {
        return nativeWindowManager;
    }
    
    public static void setNativeWindowManager(NativeWindowManager nativeWindowManager) {
        SelnolinApplication.nativeWindowManager = nativeWindowManager;
    }
    
    public static IBrowserService getBrowserService() {
        return SelnolinApplication.browserService;
    }
    
    public static void setBrowserService(IBrowserService browserService) {
        SelnolinApplication.browserService = browserService;
    }
    
    /**
     * init and both dialog helpers go through this getter and call methods on the result, so they
     * need a repository to have been set.
     */
    public static IDataRepository getDataRepository() {
        return dataRepository;
    }
    
    public static void setDataRepository(IDataRepository repository) {
        dataRepository = repository;
    }
    
    public static SyncService getSyncService() {
        return synchroService;
    }
    
    public static ParameterService getParametersService() {
        return parameterService;
    }
    
    public static GameService getGameService() {
        return SelnolinApplication.gameService;
    }
    
    /**
     * Reads the repository from the current gameService on every call rather than keeping a copy,
     * so it always matches that service.
     */
    public static GameRepository getGameRepository() {
        return SelnolinApplication.getGameService().getRepository();
    }
    
    public static StatisticService getStatisticService() {
        return statisticService;
    }
    
    public static GameImportService getWinamaxImportService() {
        return winamaxImportService;
    }
    
    /**
     * Setting the Winamax import service is also the only place the Winamax monitoring service
     * gets created.
     */
    public static void setWinamaxImportService(GameImportService service) {
        SelnolinApplication.winamaxImportService = service;
        // Each call replaces the monitoring service with a new instance, so
        // getWinamaxMonitoringService returns null until this setter has run at least once.
        SelnolinApplication.winamaxMonitoringService = new WinamaxMonitoringService();
    }
    
    /**
     * Keeps only the reference; pokerstarsZoomMonitoringService is constructed separately and is
     * not affected by this setter.
     */
    public static void setPokerStarsImportService(GameImportService pokerStarsImportService) {
        SelnolinApplication.pokerStarsImportService = pokerStarsImportService;
    }
    
    public static PokerstarsZoomMonitoringService getPokerstarsZoomMonitoringService(){
        return pokerstarsZoomMonitoringService;
    }
    
    public static GameImportService getPokerStarsImportService() {
        return pokerStarsImportService;
    }
    
    public static GameImportService getFullTiltImportService() {
        return fullTiltImportService;
    }
    
    public static void setFullTiltImportService(GameImportService fullTiltImportService) {
        SelnolinApplication.fullTiltImportService = fullTiltImportService;
    }
    
    public static GameImportService getEightPokerImportService() {
        return eightPokerImportService;
    }
    
    public static void setEightPokerImportService(GameImportService eightPokerImportService) {
        SelnolinApplication.eightPokerImportService = eightPokerImportService;
    }
    
    public static GameImportService getOngameImportService() {
        return ongameImportService;
    }
    
    public static void setOngameImportService(GameImportService ongameImportService) {
        SelnolinApplication.ongameImportService = ongameImportService;
    }
    
    public static IGamingImportService getIGamingImportService() {
        return iGamingImportService;
    }
    
    public static void setIGamingImportService(IGamingImportService iGamingImportService) {
        SelnolinApplication.iGamingImportService = iGamingImportService;
    }
    
    public static GameImportService getEverestFrImportService() {
        return everestFrImportService;
    }
    
    public static void setEverestFrImportService(GameImportService everestFrImportService) {
        SelnolinApplication.everestFrImportService = everestFrImportService;
    }
    
    public static GameImportService getCakeImportService() {
        return cakeImportService;
    }
    
    public static void setCakeImportService(GameImportService cakeImportService) {
        SelnolinApplication.cakeImportService = cakeImportService;
    }
    
    public static GameImportService getPartyGamingImportService() {
        return partyGamingImportService;
    }
    
    public static void setPartyGamingImportService(GameImportService partyGamingImportService) {
        SelnolinApplication.partyGamingImportService = partyGamingImportService;
    }
    
    public static GameImportService getPartoucheImportService() {
        return partoucheImportService;
    }
    
    public static void setPartoucheImportService(GameImportService partoucheImportService) {
        SelnolinApplication.partoucheImportService = partoucheImportService;
    }
    
    public static GameImportService getBarriereImportService() {
        return barriereImportService;
    }
    
    public static void setBarriereImportService(GameImportService barriereImportService) {
        SelnolinApplication.barriereImportService = barriereImportService;
    }
    
    public static GameImportService getPeoplesNetworkImportService() {
        return peoplesNetworkImportService;
    }
    
    public static void setPeoplesNetworkImportService(GameImportService peoplesNetworkImportService) {
        SelnolinApplication.peoplesNetworkImportService = peoplesNetworkImportService;
    }
    
    public static GameImportService getGGPokerImportService() {
        return ggPokerImportService;
    }
    
    public static void setGGPokerImportService(GameImportService ggPokerImportService) {
        SelnolinApplication.ggPokerImportService = ggPokerImportService;
    }
    
    public static GameImportService getWinningNetworkImportService() {
        return winningNetworkImportService;
    }
    
    public static void setWinningNetworkImportService(GameImportService winningNetworkImportService) {
        SelnolinApplication.winningNetworkImportService = winningNetworkImportService;
    }
    
    public static GameImportService getBetclicImportService() {
        return betclicImportService;
    }
    
    public static void setBetclicImportService(GameImportService betclicNetworkImportService) {
        SelnolinApplication.betclicImportService = betclicNetworkImportService;
    }
    
    public static GameImportService getCoinpokerImportService() {
        return coinpokerImportService;
    }
    
    public static void setCoinpokerImportService(GameImportService coinpokerNetworkImportService) {
        SelnolinApplication.coinpokerImportService = coinpokerNetworkImportService;
    }

    public static GameImportService getRelaxgamingImportService() {
        return relaxGamingImportService;
    }

    /**
     * Assigns the static field without qualifying it with the class name; the parameter name
     * differs from the field name, so there is no shadowing.
     */
    public static void setRelaxGamingImportService(GameImportService relaxGamingNetworkImportService) {
        relaxGamingImportService = relaxGamingNetworkImportService;
    }

    public static GameImportService getSwcPokerImportService() {
        return swcPokerImportService;
    }

    public static void setSwcPokerImportService(GameImportService swcPokerImportService) {
        SelnolinApplication.swcPokerImportService = swcPokerImportService;
    }

    public static RoomService getRoomService() {
        return roomService;
    }
    
    public static HandService getHandService() {
        return handsService;
    }
    
    public static HandRepository getHandRepository() {
        return handsRepository;
    }
    
    public static PlayerService getPlayerService() {
        return playerService;
    }
    
    public static HUDService getHUDService() {
        return hudService;
    }
    
    /**
     * The static initializer also calls this getter, to carry forward a store service set during
     * class loading.
     */
    public static IHUDStoreService getHUDStoreService() {
        return hudStoreService;
    }
    
    public static void setHUDStoreService(IHUDStoreService service) {
        hudStoreService = service;
    }
    
    public static HudDisplayService getHudDisplayService() {
        return hudDisplayService;
    }
    
    public static RoomMonitoringService getRoomsMonitoringService() {
        return roomsMonitoringService;
    }
    
    public static HandHistoryService getHandHistoryService() {
        return handHistoryService;
    }
    
    /**
     * Returns null until setWinamaxImportService has been called.
     */
    public static WinamaxMonitoringService getWinamaxMonitoringService() {
        return winamaxMonitoringService;
    }
    
    public static FileMonitoringService getFileMonitoringService() {
        return fileMonitoringService;
    }
    
    public static LogService getLogService() {
        return logService;
    }
    
    public static FilterService getFilterService() {
        return filtersService;
    }
    
    public static SocialService getSocialService() {
        return socialService;
    }
    
    /**
     * Only logs; all state is static, so an instance carries nothing of its own.
     */
    public SelnolinApplication() {
        SelnolinUtils.info(this.getClass().getName() + " finally created");
    }
    
    /**
     * The order matters: the database starts first because both dialog helpers read its data
     * folder, and every later service init depends on the database. Both helpers block in
     * invokeAndWait until the user closes the dialog. This method must therefore not run on the
     * Swing event dispatch thread, where invokeAndWait throws an Error that their catch
     * (Exception) blocks do not handle.
     */
    public static void init() {
        
        // Runs before anything touches the database, so monitoring utilities are ready before any
        // service starts.
        RoomMonitoringUtils.init();
        
        SelnolinUtils.info("STARTING DataRepository");
        getDataRepository().startDatabase();
        // The two dialogs appear one after the other, and each must be closed before startup
        // continues.
        showDatabaseFallback();
        showInterruptedRestore();
        
        SelnolinUtils.info("STARTING StatisticsService");
        getStatisticService().init();
        
        SelnolinUtils.info("STARTING StorageService");
        getSyncService().init();
        
        SelnolinUtils.info("STARTING SessionsService");
        getGameService().init();
        
        SelnolinUtils.info("STARTING HandsManager");
        getHandService().init();

        SelnolinUtils.info("STARTING RoomService");
        getRoomService().init();
        
        SelnolinUtils.info("STARTING IGaming");
        // Requires iGamingImportService to have been set through setIGamingImportService, because
        // this calls init on it directly.
        getIGamingImportService().init();
        
        SelnolinUtils.info("STARTING PlayerService");
        // Runs after the room, game and hand services have started, so reloading the user's own
        // pseudos can rely on them.
        getPlayerService().reloadAllMyPseudos();
        
        SelnolinUtils.info("DataRepository started");
        // Notifies the window last, once every service above has been started.
        SelnolinWindow.getWindow().onDataRepositoryCreated();
    }
    
    /**
     * Warns that the requested database could not be opened and that another one was opened in its
     * place, and also points to a pre-restore backup folder when one exists.
     */
    private static void showDatabaseFallback() {
        final String missing = ParameterService.getDatabaseFallbackFrom();
        // A null name means no fallback happened, so there is nothing to show.
        if (missing == null) return;
        
        try {
            final File dataFolder = getDataRepository().getDataFolder();
            // Fills the localized template's placeholders in turn: the database that was missing,
            // the one actually opened, and the data folder path.
            String message = I18NManager.getMessage("database.fallback.message")
                .replace("[NAME]",   missing)
                .replace("[OPENED]", ParameterService.getDatabaseName())
                .replace("[FOLDER]", dataFolder.getAbsolutePath());
            
            // Name prefix of a backup folder for the missing database; for a missing name "main"
            // the prefix is "main@before-restore-".
            final String    aside    = missing + "@before-restore-";
            // File.list returns null when the folder is not a directory or cannot be read, so the
            // backup search is skipped in that case.
            final String [] children = dataFolder.list();
            if (children != null) {
                for (String child: children) {
                    // Compares the prefix while ignoring case, so with prefix
                    // "main@before-restore-" a folder named "MAIN@before-restore-x" also matches.
                    if (child.regionMatches(true, 0, aside, 0, aside.length())) {
                        message += "<br><br>"
                            + I18NManager.getMessage("database.fallback.message.restore")
                                .replace("[FOLDER]", new File(dataFolder, child).getAbsolutePath());
                        // Only the first matching folder is mentioned; File.list returns names in
                        // no guaranteed order, so with several matches the one picked is not
                        // fixed.
                        break;
                    }   
                }
            }

            // Wraps the text in HTML so the dialog wraps lines at 400 pixels, and turns newlines
            // into line breaks because plain newlines are not honoured inside HTML.
            final String text = "<html><body style='width:400px'>"
                + message.replace("\n", "<br>")
                + "</body></html>";
            
            // Shows the dialog on the event dispatch thread and waits until the user closes it,
            // which keeps the rest of startup on hold.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    SelnolinWindow window = SelnolinWindow.getWindow();
                    // The dialog is parented on the main window only when the window exists and is
                    // not minimized; with a null parent, JOptionPane uses a default frame instead.
                    JOptionPane.showMessageDialog(
                        (window != null && !window.isIconified()) ? window : null,
                        text,
                        I18NManager.getMessage("database.fallback.title"),
                        JOptionPane.WARNING_MESSAGE
                    );
                }
            });
       } catch (Exception ex) {
           // Any failure, including an interruption while waiting for the dialog, is logged and
           // startup continues.
           SelnolinUtils.error(ex.getMessage(), ex);
       }
    }

    /**
     * Warns when an earlier restore was interrupted partway through swapping data folders, using a
     * rollback message built from the two folders involved.
     */
    private static void showInterruptedRestore() {
        try {
            File [] folders = RestoreFolders.getInterruptedSwap(getDataRepository().getDataFolder());
            // A null result means no interrupted swap was found, so no dialog is shown.
            if (folders == null) return;
            
            // Reads the first two array entries, so a non-null result is expected to hold at least
            // two folders.
            final String text = RestoreFolders.getRollbackMessage(folders[0], folders[1]);
            // Blocks in the same way as the fallback dialog, so this warning always follows that
            // one and comes before the services start.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    SelnolinWindow window = SelnolinWindow.getWindow();
                    JOptionPane.showMessageDialog(
                        (window != null && !window.isIconified()) ? window : null,
                        text,
                        I18NManager.getMessage("window.menu.backups"),
                        JOptionPane.WARNING_MESSAGE
                    );
                }
            });
       } catch (Exception ex) {
           // Failures are logged only, so a problem with the restore check never stops startup.
           SelnolinUtils.error(ex.getMessage(), ex);
       }        
    }

    /**
     * Returns whatever is stored in the field for the given room, which may still be null if its
     * setter was never called. A null roomType makes the enum switch throw a NullPointerException.
     */
    public static GameImportService getSessionImportService(RoomVariables.RoomType roomType) {
        
        switch(roomType) {
            case POKERSTARS:
                return pokerStarsImportService;
            case BARRIERE:
                return barriereImportService;
            case CAKE_POKER:
                return cakeImportService;
            case EVEREST_BETCLIC_FR:
                return everestFrImportService;
            case FULLTILT:
                return fullTiltImportService;
            case IGAMING:
                // Returns the IGaming service, which is an IGamingImportService, under the
                // GameImportService return type.
                return iGamingImportService;
            case NETWORK_888:
                return eightPokerImportService;
            case ONGAME:
                return ongameImportService;
            case PARTOUCHE:
                return partoucheImportService;
            case PARTYGAMING:
                return partyGamingImportService;
            case WINAMAX:
                return winamaxImportService;
            case PEOPLES_NETWORK:
                return peoplesNetworkImportService;
            case WINNING_NETWORK:
                return winningNetworkImportService;
            case BETCLIC:
                return betclicImportService;
            case COINPOKER:
                return coinpokerImportService;
            case RELAXGAMING:
                return relaxGamingImportService;
            case SWCPOKER:
                return swcPokerImportService;
            // Any room type not listed above, for example a new enum constant, falls back to the
            // default import service.
            default:
                return defaultImportService;
        }
    }

    /**
     * Delegates to applicationService, which is final and always assigned once class
     * initialization completes.
     */
    public static int getServerPort() {
        return SelnolinApplication.getApplicationService().getServerPort();
    }
}
