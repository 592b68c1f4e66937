/*
 * Main application frame that steps through the cards of one CardLayout: a loading card while the
 * data repository starts, then a login card, then a splash card while doStart brings up logging,
 * HUD, sync and monitoring services, and finally the main panel. A static field holds the instance
 * so other code reaches it through getWindow(). The frame keeps itself on screen and saves its
 * bounds on each move or resize. It turns close requests into the exit flow through an overridden
 * hide(), and routes game, player and HUD-detail actions to MainPanel modules and dialogs. main()
 * prepares install paths and system properties, then builds the frame on the event thread.
 */
package com.selnolin.gui;

import com.google.api.client.util.Joiner;
import com.selnolin.gui.component.common.WaitPanel;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.database.BackupMessageDialog;
import com.selnolin.gui.exit.ClosingDialog;
import com.selnolin.gui.exit.ExitDialog;
import com.selnolin.gui.exit.ExitImportDialog;
import com.selnolin.gui.export.ExportChooser;
import com.selnolin.gui.game.edition.GameCashEditionDialog;
import com.selnolin.gui.game.edition.GameMttEditionDialog;
import com.selnolin.gui.game.edition.MultiGameCashEditionDialog;
import com.selnolin.gui.game.edition.MultiGameMttEditionDialog;
import com.selnolin.gui.imports.ImportConfigModule;
import com.selnolin.gui.login.LoginPanel;
import com.selnolin.gui.player.edition.HudDetailedDialog;
import com.selnolin.gui.replayer.ReplayerVariables;
import com.selnolin.gui.replayer.model.ReplayGame;
import com.selnolin.gui.utils.GraphicsUtils;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.gui.utils.ScreenPositionable;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.gui.message.ChatWindow;
import com.selnolin.x3.gui.monitoring.common.IMonitoredWindow;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.xsync.XSyncEngine;
import com.selnolin.x3.server.data.PositionSets;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.RecordedSummaries;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.ServerIdentity;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;

public class SelnolinWindow extends JFrame implements ScreenPositionable, GlobalVariables, ReplayerVariables, FilterVariables, HudVariables {


	/**
	 * Set just before a ClosingDialog is built; while true, hide() passes straight to the normal
	 * frame hide instead of starting another exit.
	 */
	private boolean exiting = false;

	private MainPanel mainPanel;
	private ExitDialog exitDialog;


	/**
	 * Built lazily by exit() together with exitDialog and kept for later calls.
	 */
	private ExitImportDialog exitImportDialog;
	/**
	 * Set from outside through setSplash; doStart reads and advances its progress and adds it as
	 * the SPLASH card, so it must be set before doStart runs.
	 */
	public SplashScreen splash;
	/**
	 * Styled in the constructor with the same tint as the loading bar; setImportProgressBar can
	 * replace it.
	 */
	private JProgressBar importProgressBar = new JProgressBar(JProgressBar.HORIZONTAL);


	private LoginPanel loginPanel;
	/**
	 * Cards are added to centerPanel as startup advances, and each step calls last(), which shows
	 * whichever card was added most recently.
	 */
	private final CardLayout cardLayout = new CardLayout();

	private final JPanel centerPanel = new JPanel(cardLayout);
	private final JProgressBar progress = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
	private final JLabel updateLabel  = new JLabel("",JLabel.CENTER);

	/**
	 * Becomes true in onDataRepositoryCreated; exposed through isStarted and setStarted.
	 */
	private boolean started = false;

	/**
	 * Last bounds that passed the on-screen check; the component listener restores them when a
	 * move or resize leaves every screen, and centers the frame when none is known yet.
	 */
	private Rectangle lastGoodLocation = null;

	/**
	 * Created on first use by getChatWindow under this object's lock.
	 */
	private ChatWindow chatWindow;

	public SelnolinWindow(){

		super("Selnolin");

		// The instance is registered as the static window before any other step, so code reached
		// from here can already use getWindow().
		setWindow(this);

		// Without the xVersion system property the label MANUAL is used; startSelnolin registers
		// it with GuiUtils before the title is taken from GuiUtils.getSoftwareVersion().
		String version  = System.getProperty("xVersion");
		if(version==null){
			version = "MANUAL";
		}

		startSelnolin(version);

		setTitle(GuiUtils.getSoftwareVersion());

		// Closing hides the frame, which reaches the overridden hide(); that override decides
		// between the exit flow and a plain hide.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		initIcon(this);
		// With window_minimize_at_startup the frame starts iconified and positioning waits for the
		// first deiconify; otherwise it is shown normal and positioned at once.
		if(ParameterService.getParamsPropertiesBoolean("window_minimize_at_startup", false, true)){
			setExtendedState(JFrame.ICONIFIED);
			setIconified(true);
			setVisible(true);
		}
		else {
			setExtendedState(JFrame.NORMAL);
			setVisible(true);
			position();
		}
		// Keeps the iconified flag used by hide() and the move listener, logs each restore, and
		// runs the first positioning when the frame was started minimized.
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowDeiconified(WindowEvent e) {
				super.windowDeiconified(e);
				logRestore("windowDeiconified");
				setIconified(false);
				if(firstPosition) {
					position();
				}
			}
			@Override
			public void windowIconified(WindowEvent evt){
				super.windowIconified(evt);
				setIconified(true);
			}
		});

		// Application services are initialized on a separate thread so the constructor can go on
		// building the loading screen.
		new Thread(getClass().getName()){
			@Override
			public void run() {
				SelnolinApplication.init();
			}
		}.start();

		add(this.centerPanel, BorderLayout.CENTER);

		// Loading card: the background image is loaded once, on first paint, and stretched to the
		// panel size on every paint.
		final JPanel databasePanel = new JPanel(new BorderLayout()){
			Image image = null;
			@Override
			public void paintComponent(Graphics g){
				super.paintComponent(g);
				Graphics2D g2d = (Graphics2D)g;
				if(image == null){
					image = XImageIcon.getIcon("/images/login-background.jpg").getImage();
				}
				g2d.drawImage(image, 0, 0, getWidth(), getHeight(), null);
			}
		};
		this.centerPanel.add(databasePanel,"DATABASE");
		// DATABASE is the only card at this point, so it is the one shown.
		this.cardLayout.first(this.centerPanel);

		JPanel progressPanel = new JPanel(new VerticalLayout(5));
		progressPanel.setOpaque(false);
		databasePanel.add(GuiUtils.createCenteredPanel(progressPanel));

		progressPanel.add(new JLabel(XImageIcon.getIcon("/images/login/loading.png")));
		// Tint passed through look-and-feel client properties; the same pair is set on the import
		// bar below.
		this.progress.putClientProperty("Synthetica.background", new Color(255, 64, 0));
		this.progress.putClientProperty("Synthetica.background.alpha", 1.0f);
		this.progress.setStringPainted(false);
		this.progress.setPreferredSize(new Dimension(200, 6));
		// Runs as an indeterminate animation; nothing here sets a value on it.
		this.progress.setIndeterminate(true);
		progressPanel.add(this.progress);


		this.updateLabel.setText(I18NManager.getMessage("update.database"));
		progressPanel.add(this.updateLabel);
		this.setVisible(true);


		this.importProgressBar.putClientProperty("Synthetica.background", new Color(255, 64, 0));
		this.importProgressBar.putClientProperty("Synthetica.background.alpha", 1.0f);


		// Runs only after the loading card is visible.
		SelnolinApplication.getGuiService().checkUpdater();
	}

	/**
	 * Neither scaling nor an initial dimension is offered to ScreenPositionable callers;
	 * position() computes the size itself.
	 */
	@Override
	public boolean isScaled() {
		return false;
	}

	/**
	 * Cleared by the first setVisible call, whether it shows or hides the frame.
	 */
	private boolean firstVisible = true;

	@Override
	public void setVisible(boolean b) {

		super.setVisible(b);


		if(b){
			if(firstVisible){

			}
		}

		firstVisible = false;
	}

	@Override
	public Dimension getInitDimension() {
		return null;
	}

	/**
	 * Called once the data repository exists: marks the frame started, retitles it with the
	 * database name and builds the login panel. Autologin runs only when saved credentials exist
	 * (the device credentials hold the saved pseudo, or a saved password is non-empty) and
	 * window_autologin is on; the LOGIN card is added in every other case and also when autologin
	 * does not end logged in.
	 */
	public void onDataRepositoryCreated() {
		this.started = true;
		this.setTitle(getSoftwareTitle());
		try {
			this.loginPanel = new LoginPanel();
			if(SelnolinApplication.getApplicationService().getDeviceCredentials().holds(SelnolinApplication.getParametersService().getPropertyString("login_pseudo")) || SelnolinApplication.getParametersService().getPropertyString("login_password","").isEmpty()==false){
				if(ParameterService.getParamsPropertiesBoolean("window_autologin", false, true)){
					this.loginPanel.doLogin();
					if(!SelnolinApplication.getApplicationService().isLogged()){
						this.centerPanel.add(this.loginPanel,"LOGIN");
					}
				}
				else {
					this.centerPanel.add(this.loginPanel,"LOGIN");
				}
			}
			else {
				this.centerPanel.add(this.loginPanel,"LOGIN");
			}
			// Shows LOGIN when it was just added; after a successful autologin no login card is
			// added, so the most recent card stays in front.
			this.cardLayout.last(this.centerPanel);
			this.setVisible(true);
		} catch (Exception exc) {
			StringBuffer errorBuffer = new StringBuffer();
			StackTraceElement[] errors = exc.getStackTrace();
			for(StackTraceElement error:errors){
				errorBuffer.append(error.toString()+"\n");
			}
			JOptionPane.showMessageDialog(SelnolinWindow.this,"<html>erreur : "+exc.toString()+"</html>", "SELNOLIN",JOptionPane.INFORMATION_MESSAGE);
			exc.printStackTrace();
			SelnolinUtils.exit(0);
		}
	}

	/**
	 * True until a position() call reaches its end; guards the one-time frame setup and listener
	 * registration, and tells the deiconify handler whether positioning is still pending.
	 */
	boolean firstPosition = true;

	/**
	 * Restores the saved size and place of the frame inside the virtual desktop formed by all
	 * screens, falling back to a centered default when they do not fit.
	 */
	@Override
	public void position() {
		try {

			// 1105x700 is the floor both for the first-run size and for user resizing.
			setMinimumSize(new Dimension(1105, 700));
			setExtendedState(JFrame.NORMAL);
			setVisible(true);

			// One-time setup: frame helpers, a first save of the bounds and the component
			// listener, which must be registered only once or each event would be corrected and
			// saved twice.
			if(firstPosition) {
			GraphicsUtils.initFrame(this);
			GraphicsUtils.checkScreenModifications(this);
			Rectangle bounds = getBounds();
			SelnolinApplication.getParametersService().updateWindowPosition(getExtendedState()==JFrame.MAXIMIZED_BOTH, bounds.width, bounds.height, bounds.x, bounds.y);



			// On each resize the frame snaps back to lastGoodLocation, or is centered when none is
			// known, if it left the screens; otherwise its bounds become the new good location.
			// Either way the resulting bounds and maximized flag are saved.
			addComponentListener(new ComponentAdapter(){
				@Override
				public void componentResized(ComponentEvent e) {
					if(!GraphicsUtils.isWindowInScreenBounds(SelnolinWindow.this)){
						if(lastGoodLocation!=null){
							setBounds(lastGoodLocation);
						}
						else{
							setLocationRelativeTo(null);
						}
					}
					else {
						lastGoodLocation = getBounds();
					}



					Rectangle bounds = getBounds();
					SelnolinApplication.getParametersService().updateWindowPosition(getExtendedState()==JFrame.MAXIMIZED_BOTH, bounds.width, bounds.height, bounds.x, bounds.y);
				}
				@Override
				public void componentMoved(ComponentEvent e) {
					// While the iconified flag is set, moves cause neither a correction nor a save
					// until the frame is restored.
					if(!isIconified()){
						if(!GraphicsUtils.isWindowInScreenBounds(SelnolinWindow.this)){
							if(lastGoodLocation!=null){
								setBounds(lastGoodLocation);
							}
							else{
								setLocationRelativeTo(null);
							}
						}
						else {
							lastGoodLocation = getBounds();
						}



						Rectangle bounds = getBounds();
						SelnolinApplication.getParametersService().updateWindowPosition(getExtendedState()==JFrame.MAXIMIZED_BOTH, bounds.width, bounds.height, bounds.x, bounds.y);
					}
				}
			});
			}



			// Virtual bounds span every screen, so their origin can be negative when a monitor
			// sits left of or above the primary one.
			Rectangle virtualBounds = GraphicsUtils.getVirtualBounds();

			int totalScreenWidth = virtualBounds.width;
			int totalScreenHeight = virtualBounds.height;

			int x = ParameterService.getWindowLocationX();
			int y =  ParameterService.getWindowLocationY();
			int width = ParameterService.getWindowWidth();
			int height = ParameterService.getWindowHeight();

			boolean maximized = ParameterService.isWindowMaximized();

			// x of -1 marks that no position has been saved yet; the frame then gets its minimum
			// size, centered on screen. The -1 test comes before the clamping, so it is never
			// clamped away.
			if(x==-1){
				setSize(getMinimumSize());
				setLocationRelativeTo(null);
			}
			else {
				// Clamps the saved origin into the virtual desktop, first against the top-left
				// corner and then so the saved width and height end inside it.
				if(x < virtualBounds.x){
					x = virtualBounds.x;
				}
				if(y < virtualBounds.y){
					y = virtualBounds.y;
				}

				if(x+width>totalScreenWidth+virtualBounds.x){
					x = virtualBounds.width + virtualBounds.x - width;
				}
				if(y+height>totalScreenHeight+virtualBounds.y){
					y = virtualBounds.height + virtualBounds.y - height;
				}

				// These tests compare against width and height without the origin, and the second
				// one uses the frame's current size, not the saved one. Worked: virtual bounds
				// 0,0,1920x1080 and saved 1500,100,800x600 give x=1920-800=1120 and y=100; with a
				// current size of 1105x700, 1120+1105=2225 exceeds 1920, so the frame falls back
				// to 1024x600 centered.
				if(x>totalScreenWidth || y > totalScreenHeight){
					setSize(new Dimension(1024,600));
					setLocationRelativeTo(null);
				}
				else if(x+getSize().getWidth() > totalScreenWidth || y+getSize().getHeight() > totalScreenHeight){
					setSize(new Dimension(1024,600));
					setLocationRelativeTo(null);
				}
				else {
					// The saved bounds fit and are applied as stored.
					setSize(new Dimension(width,height));
					setLocation(x, y);
				}

			}

			// Maximize is applied 100 ms later on the event thread by clicking the title bar
			// button, after the frame has been sized and placed above.
			if(maximized){
				sleepTimer.schedule(new TimerTask(){

					@Override
					public void run() {

						SwingUtilities.invokeLater(new Runnable(){
							@Override
							public void run() {
								// presses the maximize button of the decorated title bar
								JComponent jcomp = (JComponent)getLayeredPane().getComponent(1);
								JButton button = (JButton)jcomp.getComponent(4);
								button.doClick();
							}

						});
					}}, 100);
			}
			else if(getExtendedState()==JFrame.ICONIFIED){
				setExtendedState(JFrame.NORMAL);
			}

			// Reached only when nothing above threw; a failed call leaves the one-time setup to be
			// done again on the next call.
			firstPosition = false;

		} catch (Exception e) {
			// Positioning errors are logged and never reach callers.
			SelnolinUtils.error(e.getMessage(), e);
		}

	}

	/**
	 * Takes the application from login to the main panel: shows the splash card, builds MainPanel,
	 * starts services, then shows MAIN. Splash progress goes 0, 40 after MainPanel, 50 after the
	 * HUD services, and 100 before MAIN is shown. resetLanguage calls it again with fromInstall
	 * false.
	 */
	public void doStart(boolean fromInstall){
		this.getSplash().setProgression(0);

		// Written before any other step, so the flag is set even if startup fails later.
		SelnolinApplication.getParametersService().updateProperty("already_logged", true);

		try {
			// splash must already be set, since its progress is read above and it becomes the
			// SPLASH card here.
			this.centerPanel.add(splash,"SPLASH");
			this.cardLayout.last(this.centerPanel);

			SelnolinUtils.info("Starting");
			this.getSplash().setProgressText(I18NManager.getMessage("splash.init.gui"));
			long now = new java.util.Date().getTime();

			this.mainPanel = new MainPanel();

			long after = new java.util.Date().getTime();
			SelnolinUtils.info("MainPanel inited in " + (after-now) + "ms");

			this.getSplash().setProgression(this.getSplash().getProgression()+40);



			// Failures in this block are logged and reported through the login panel, but startup
			// still goes on to the main panel.
			try {
				now = new java.util.Date().getTime();



				SelnolinApplication.getLogService().init();



				SelnolinApplication.getHudDisplayService().init();

				after = new java.util.Date().getTime();
				SelnolinUtils.info("HudsService inited in " + (after-now) + "ms");

				now = new java.util.Date().getTime();

				SelnolinApplication.getHUDService().init();

				after = new java.util.Date().getTime();
				SelnolinUtils.info("HelpersService inited in " + (after-now) + "ms");

				this.getSplash().setProgression(this.getSplash().getProgression()+10);
				SelnolinUtils.info("synchro:" + ParameterService.getParamsPropertiesBoolean("synchro.start", false) + ", wait:" + ParameterService.getParamsPropertiesBoolean("synchro.start.wait", false));
				// With synchro.start and synchro.start.wait both on, startup blocks here: the skip
				// button is shown and the sync state is polled every 100 ms until the sync
				// finishes or the user presses skip, in which case the sync service is told to
				// skip. The skip flag is reset afterwards so a later run starts clean.
				if(ParameterService.getParamsPropertiesBoolean("synchro.start", false)==true && ParameterService.getParamsPropertiesBoolean("synchro.start.wait", false)==true){
					now = new java.util.Date().getTime();

					this.splash.getSkipButton().setVisible(true);

					SelnolinApplication.getSyncService().startSynchro();
					while(SelnolinApplication.getSyncService().isSynchronizing() && splash.isSkip()==false){
						GuiUtils.doSleep(100);
					}
					if(splash.isSkip()){
						SelnolinApplication.getSyncService().skipSynchro();
					}
					this.splash.getSkipButton().setVisible(false);
					this.splash.setSkip(false);
					after = new java.util.Date().getTime();
					SelnolinUtils.info("Synchro done in " + (after-now) + "ms");
				}
				else if(ParameterService.getParamsPropertiesBoolean("synchro.start", false)==true && ParameterService.getParamsPropertiesBoolean("synchro.start.wait", false)==false){
					SelnolinApplication.getSyncService().startSynchro();
				}

				// The live queue is processed whether or not a sync was started.
				SelnolinApplication.getSyncService().processLiveQueue();

				// Catches Throwable so that even errors from the xsync engine do not stop startup.
				try {
					XSyncEngine.get().start();
				} catch (Throwable t) {
					SelnolinUtils.error("xsync: " + t, t);
				}

				SelnolinApplication.getWinamaxMonitoringService().start();

				// Monitoring follows hud_autostart; resetLanguage writes the current monitoring
				// state there before calling this method again.
				SelnolinApplication.getHudDisplayService().setMonitoring(SelnolinApplication.getParametersService().getPropertyBoolean("hud_autostart"));

				this.getSplash().setProgressText(I18NManager.getMessage("splash.init.hud"));
				SelnolinUtils.info("HUD START OK");

				now = new java.util.Date().getTime();
				SelnolinUtils.info("HUDStore initing");
				SelnolinApplication.getHUDStoreService().init();
				after = new java.util.Date().getTime();
				SelnolinUtils.info("HUDStore inited in " + (after-now) + "ms");

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				this.loginPanel.signalErrorToUser(I18NManager.getMessage("init.problem.HUD"));
			}

			this.getSplash().setProgression(100);



			// MAIN replaces the splash as the card in front.
			this.centerPanel.add(mainPanel,"MAIN");
			this.cardLayout.last(this.centerPanel);

			this.mainPanel.startCheckFilterPanels();
			// With chat.show.startup, the chat window opens 5 seconds later on the event thread
			// through the shared timer.
			if(ParameterService.getParamsPropertiesBoolean("chat.show.startup",false)){

				this.sleepTimer.schedule(new TimerTask(){
					@Override
					public void run() {
						SwingUtilities.invokeLater(new Thread("Chat Thread"){
							@Override
							public void run() {
								getChatWindow().setVisible(true);
							}
						});
					}
				}, 5000);
			}
			// From here on hide() treats a close as an exit request instead of shutting the
			// process down directly.
			SelnolinApplication.getApplicationService().setInited(true);

			try {
				com.selnolin.x3.server.data.EvCatchUp.start();
			} catch (Throwable t) {
				SelnolinUtils.error("EV CATCH-UP : " + t, t);
			}

			SelnolinUtils.info("Starting social service");
			SelnolinApplication.getSocialService().init();
			SelnolinUtils.info("Started social service");

			// On first use the user is asked whether to import; otherwise import_autostart
			// decides, except right after an install. Either way the import starts on its own
			// thread after a 1 second pause.
			if (SelnolinApplication.getParametersService().isFirstUse()) {
				int answer = JOptionPane.showConfirmDialog(this, I18NManager.getMessage("first_use.import.message"), I18NManager.getMessage("desktop.import"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

				if (answer == JOptionPane.YES_OPTION) {
					new Thread("AT START") {
						@Override
						public void run() {
							try {

								sleep(1000);
							} catch (Exception e) {}
							try {
								SelnolinApplication.getGameService().startOrStopImport(false, true);
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(),e);
							}
						}
					}.start();
				}
			} else {

				new Thread("AT START") {
					@Override
					public void run() {
						try {

							sleep(1000);
						} catch (Exception e1) {}
						try {
							boolean autoImport = SelnolinApplication.getParametersService().getPropertyBoolean("import_autostart");
							if (!fromInstall && autoImport) {
								SelnolinApplication.getGameService().startOrStopImport(false, true);
							}
						} catch (Exception e1) {
							SelnolinUtils.error(e1.getMessage(), e1);
						}
					}
				}.start();
			}



			// Each of the three follow-ups below has its own try, so a failure in one does not
			// skip the others.
			try {
				com.selnolin.gui.database.RestoreDialog.offerLeftoverCleanup();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}

			try {
				showPositionSetsNotice();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}

			try {
				// Backup reminder, skipped right after an install: shown when the last backup is
				// older than one month and the backup_info flag for the current month, keyed with
				// the MM_yy pattern, is not set. Since the key changes each month, the reminder
				// can come back monthly.
				if(fromInstall==false){
					Calendar lastBackup = SelnolinApplication.getSyncService().getLastBackupDate();
					Calendar monthAgo = Calendar.getInstance();
					monthAgo.add(Calendar.MONTH, -1);

					if(lastBackup.before(monthAgo)){
						DateFormat monthFormat = new SimpleDateFormat("MM_yy");
						Calendar thisMonth = Calendar.getInstance();
						if(SelnolinApplication.getParametersService().getPropertyBoolean("backup_info_"+monthFormat.format(thisMonth.getTime()))==false){
							BackupMessageDialog dialog = new BackupMessageDialog();
							dialog.setLocationRelativeTo(getWindow());
							dialog.setVisible(true);
						}
					}
				}
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(),e);
			}

		} catch (Exception e) {
			SelnolinApplication.getGuiService().showDetailsDialog(this, null, "Une erreur est survenue lors de l'initialisation de Selnolin.", e);
			e.printStackTrace();
			SelnolinUtils.error(e.getMessage(), e);
			SelnolinUtils.exit(0);
		}
	}

	/**
	 * Does nothing when PositionSets.takeNotice returns null; otherwise shows the text read-only
	 * and word-wrapped in a 560x300 scroll pane.
	 */
	private void showPositionSetsNotice() {
		String notice = PositionSets.takeNotice();
		if (notice == null) return;
		javax.swing.JTextArea text = new javax.swing.JTextArea(notice);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		// Caret at 0 keeps the scroll pane at the top of the text.
		text.setCaretPosition(0);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setPreferredSize(new Dimension(560, 300));

		JOptionPane.showMessageDialog(this, scroll, I18NManager.getMessage("positions.v2_708.title"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Lazily creates the one chat window; synchronized so concurrent callers, such as the delayed
	 * startup task, get the same instance.
	 */
	public synchronized ChatWindow getChatWindow() {
		if(this.chatWindow==null){
			this.chatWindow = new ChatWindow();
		}
		return this.chatWindow;
	}
	/**
	 * Never creates the window: one that was never opened counts as not visible.
	 */
	public synchronized boolean isChatWindowVisible(){
		return this.chatWindow!=null && this.chatWindow.isVisible();
	}
	/**
	 * Rebuilds the interface in a new language on a separate thread: closing is blocked, the main
	 * panel is swapped for a wait card, every other window is disposed, the language is switched,
	 * import and compile work is stopped and waited for, and doStart(false) builds a fresh main
	 * panel.
	 */
	public void resetLanguage( final String language){
		new Thread("SelnolinWindow"){

			@Override
			public void run() {
				setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);


				centerPanel.remove(mainPanel);
				centerPanel.add(new WaitPanel(),"WAIT");
				cardLayout.last(centerPanel);

				// Monitoring is stopped but its state is saved into hud_autostart, which doStart
				// reads to turn it back on in the same state.
				boolean monitoring = SelnolinApplication.getHudDisplayService().isMonitoring();
				SelnolinApplication.getHudDisplayService().setMonitoring(false);

				SelnolinApplication.getParametersService().updateProperty("hud_autostart", monitoring);

				// Every window except this frame is hidden and disposed; a failure on one window
				// is logged and the loop goes on.
				for(Window window:Window.getWindows()){
					if (window != SelnolinWindow.this) {
						try {
							window.setVisible(false);
							window.dispose();
						} catch (Exception e2) {
							SelnolinUtils.error(e2.getMessage(), e2);
						}
					}
				}

				I18NManager.resetLanguage(language);


				if(SelnolinApplication.getGameService().isLoading()){
					SelnolinUtils.error("IMPORT  SHUTDOWN");
					SelnolinApplication.getGameService().stopImport();
					SelnolinUtils.error("IMPORT SHUTDOWNED");
				}

				// Polls every 100 ms until the loading thread, import compilation and HUD
				// compilation have all finished before doStart runs again.
				while (SelnolinApplication.getGameService().getLoadingThread() != null && SelnolinApplication.getGameService().getLoadingThread().isFinished()==false) {
					try {
						SelnolinUtils.error("LOADING THREAD STILL ALIVE,SelnolinApplication.getSessionsService().getLoadingThread().isFinished()? : " + SelnolinApplication.getGameService().getLoadingThread().isFinished());
						sleep(100);
					} catch(Exception e1){SelnolinUtils.error(e1.getMessage(),e1);}
				}
				while(SelnolinApplication.getGameService().isCompilingForImport()){
					try {
						SelnolinUtils.error("COMPILING IMPORT STILL ALIVE");
						sleep(100);
					} catch(Exception e1){SelnolinUtils.error(e1.getMessage(),e1);}
				}
				while(SelnolinApplication.getGameService().isCompilingForHud()){
					try {
						SelnolinUtils.error("COMPILING HUD STILL ALIVE");
						sleep(100);
					} catch(Exception e1){SelnolinUtils.error(e1.getMessage(),e1);}
				}
				// Closing goes back to hide-on-close, and inited is cleared so hide() shuts down
				// directly until doStart sets it again.
				setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				SelnolinApplication.getApplicationService().setInited(false);

				// fromInstall is false, so import_autostart can start an import again.
				doStart(false);
			}
		}.start();
	}
	/**
	 * Mirrors the iconified state as set at startup and by the window listener; read by hide() and
	 * the move listener.
	 */
	private boolean iconified = false;
	public void setIconified(boolean iconified){
		this.iconified = iconified;
	}

	/**
	 * Logs a restore whenever the frame leaves the iconified state. The old state must be read
	 * before super.setExtendedState changes it. Worked: from ICONIFIED (1) to NORMAL (0) is a
	 * restore; from ICONIFIED to ICONIFIED|MAXIMIZED_BOTH (7) is not, since the ICONIFIED bit
	 * stays set.
	 */
	@Override
	public synchronized void setExtendedState(int state) {

		boolean restoring = (getExtendedState() & JFrame.ICONIFIED) != 0
				&& (state & JFrame.ICONIFIED) == 0;
		super.setExtendedState(state);
		if (restoring) {

			logRestore("setExtendedState(" + state + ")");
		}
	}

	/**
	 * Writes a diagnostic line when the window is restored. It records focus state, every visible
	 * modal dialog and at most 8 stack frames from com.selnolin classes. Any error is added to the
	 * text rather than thrown.
	 */
	void logRestore(String from) {
		StringBuilder text = new StringBuilder("v2-1526 RESTORED ").append(from);
		try {
			text.append(" visible=").append(isVisible())
					.append(" onTop=").append(isAlwaysOnTop())
					.append(" active=").append(isActive());
			java.awt.Window active = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
			// Names the class of the window holding keyboard focus, or none when no window of this
			// process is active.
			text.append(" activeWindow=").append(active == null ? "none" : active.getClass().getSimpleName());

			for (java.awt.Window window : java.awt.Window.getWindows()) {
				if (window.isVisible() && window instanceof java.awt.Dialog && ((java.awt.Dialog) window).isModal()) {
					text.append(" modal=").append(((java.awt.Dialog) window).getTitle())
							.append('/').append(window.getClass().getSimpleName());
				}
			}

			int kept = 0;
			// The frames come from a new Throwable, which records the current call chain without
			// being thrown; only the first 8 matching frames are kept, the rest are skipped.
			for (StackTraceElement frame : new Throwable().getStackTrace()) {
				if (frame.getClassName().startsWith("com.selnolin") && kept < 8) {
					text.append(nl()).append("    ").append(frame.toString());
					kept++;
				}
			}
		} catch (Throwable t) {
			text.append(" (").append(t).append(')');
		}
		SelnolinUtils.info(text.toString());
	}

	/**
	 * Platform line separator, so each kept stack frame lands on its own log line.
	 */
	private static String nl() {
		return System.getProperty("line.separator");
	}

	/**
	 * Brings the frame to the front: deiconifies and shows it, then turns always-on-top on and
	 * straight off again. The off step sits outside the try, so it runs even when the steps before
	 * it fail. The system monitor refresh ignores errors, such as a main panel not built yet.
	 */
	public void showWindow(){
		SelnolinUtils.info("showWindow");



		try {
			if (getState() == java.awt.Frame.ICONIFIED) {
				setState(java.awt.Frame.NORMAL);
			}
			setVisible(true);

			setAlwaysOnTop(true);
		} catch (Exception e) {}
		setAlwaysOnTop(false);


		try {

			getMainPanel().updateSystemMonitor();
		} catch (Exception e) {}
	}
	public MainPanel getMainPanel(){
		return this.mainPanel;
	}
	/**
	 * Starts the chooser in the last folder saved under chooser_ plus the type, so type 2 reads
	 * chooser_2; it falls back to the user home when nothing is saved or the folder no longer
	 * exists.
	 */
	public ExportChooser getExportChooser(Window owner,int type){
		ExportChooser exportChooser = null;
		String lastDirectory = SelnolinApplication.getParametersService().getPropertyString("chooser_"+type);
		File file = null;
		if(lastDirectory==null || new File(lastDirectory).exists() == false){
			file = new File(System.getProperty("user.home"));
		}
		else {
			file = new File(lastDirectory);
		}
		exportChooser = new ExportChooser(owner,type,file);
		return exportChooser;
	}
	public boolean isExiting() {
		return exiting;
	}

	public void setExiting(boolean exiting) {
		this.exiting = exiting;
	}
	/**
	 * A read failure is logged and the frame gets a null icon image.
	 */
	public void initIcon(JFrame frame){

		BufferedImage image = null;
		try {
			image = ImageIO.read(SelnolinWindow.class.getResource("/images/icone-24x24.png"));
		} catch (IOException e) {
			SelnolinUtils.error(e.getMessage(),e);
		}
		frame.setIconImage(image);
	}

	public void initIcon(JDialog dialog){

		BufferedImage image = null;
		try {
			image = ImageIO.read(SelnolinWindow.class.getResource("/images/icone-24x24.png"));
		} catch (IOException e) {
			SelnolinUtils.error(e.getMessage(),e);
		}
		dialog.setIconImage(image);
	}

	/**
	 * With a license mode above 0 the icon comes from the per-mode image, so mode 2 loads
	 * icone-2-24x24.png from the license folder, and the title adds the localized license name
	 * plus either an open-chips marker or the saved login pseudo. Mode 0 or below restores the
	 * default icon and title.
	 */
	public void initLicense() {
		if(SelnolinApplication.getApplicationService().getModeLicense()>0){
			BufferedImage image = null;
			try {
				image = ImageIO.read(SelnolinWindow.class.getResource("/images/license/icone-" + SelnolinApplication.getApplicationService().getModeLicense() + "-24x24.png"));
			} catch (IOException e) {
				SelnolinUtils.error(e.getMessage(),e);
			}
			this.setIconImage(image);

			if(SelnolinApplication.getApplicationService().isOpenChips()){
				setTitle(getSoftwareTitle() + " - " + I18NManager.getMessage("login_dialog.license."+SelnolinApplication.getApplicationService().getModeLicense()) + " *** OPEN CHIPS ***" );
			}
			else {
				setTitle(getSoftwareTitle() + " - " + I18NManager.getMessage("login_dialog.license."+SelnolinApplication.getApplicationService().getModeLicense()) + " - " +
						SelnolinApplication.getParametersService().getPropertyString("login_pseudo","") );
			}

		}
		else {
			initIcon(this);
			setTitle(getSoftwareTitle());
		}
		// Updates the user label in the main panel; any failure, including a main panel not yet
		// built, is ignored.
		try {
			getMainPanel().getUserLabel().setText(I18NManager.getMessage("login_dialog.license."+SelnolinApplication.getApplicationService().getModeLicense()));
			getMainPanel().getUserLabel().setIcon(XImageIcon.getIcon(getIconImage()));

		} catch(Exception e3) {}

	}

	/**
	 * The database folder name is added only once it is resolved and is not selnolin_v2. It
	 * replaces [NAME] in the localized text.
	 */
	private String getSoftwareTitle()
	{
		String title = GuiUtils.getSoftwareVersion();
		try {
			if (ParameterService.isDatabaseNameResolved()) {
				String base = SelnolinApplication.getDataRepository().getDatabaseFolder().getName();
				if (!"selnolin_v2".equals(base)) {
					title += " - " + I18NManager.getMessage("window.title.database")
							.replace("[NAME]", base);
				}
			}
		} catch (Exception e) {
			// A lookup failure is logged and the bare version title is returned.
			SelnolinUtils.error(e.getMessage(), e);
		}
		return title;
	}

	public boolean restartSoftware = false;
	/**
	 * Routes an exit request. Without bypass, confirm_on_exit, or confirm_import_on_exit with a
	 * running import that is not a sync batch, places the exit dialog next to this frame.
	 * Otherwise an open replayer whose confirmNotes returns false cancels the exit. In the
	 * remaining cases, and always with bypass, exiting is set and a ClosingDialog is built and
	 * placed. Any failure shows the error and exits the process.
	 */
	public void exit(boolean bypass) {
		SelnolinUtils.info("exiting");

		try {
			if(exitDialog == null){exitDialog = new ExitDialog();}
			if(exitImportDialog == null){exitImportDialog = new ExitImportDialog();}

			if(!bypass && SelnolinApplication.getParametersService().getPropertyBoolean("confirm_on_exit")){
				GuiUtils.setLocationRelativeTo(this.exitDialog, this);
			}


			else if(!bypass && SelnolinApplication.getParametersService().getPropertyBoolean("confirm_import_on_exit") && SelnolinApplication.getGameService().getLoadingThread()!=null && SelnolinApplication.getGameService().getLoadingThread().isFinished()==false && SelnolinApplication.getGameService().getLoadingThread().isSyncBatch()==false){
				GuiUtils.setLocationRelativeTo(this.exitDialog, this);
			}


			else if (bypass == false) {

				if (MainPanel.getReplayer().isVisible() && !MainPanel.getReplayer().confirmNotes()) {

				} else {
					// exiting is set before the closing dialog so that a hide triggered meanwhile
					// goes to the plain frame hide.
					setExiting(true);
					ClosingDialog dialog = new ClosingDialog(false);
					GuiUtils.setLocationRelativeTo(dialog, this);
				}
			}
			else{

				setExiting(true);
				ClosingDialog dialog = new ClosingDialog(false);
				GuiUtils.setLocationRelativeTo(dialog, this);
			}
		} catch (Exception exc) {
			JOptionPane.showMessageDialog(SelnolinWindow.this,"<html>erreur : "+exc.toString()+"</html>", "SELNOLIN",JOptionPane.INFORMATION_MESSAGE);
			SelnolinUtils.exit(0);
		}
	}
	/**
	 * Logs the version and registers it with GuiUtils before the constructor sets the title.
	 */
	public void startSelnolin(String version) {
		SelnolinUtils.info("Selnolin version:"+version);

		GuiUtils.setVersion(version);



	}

	/**
	 * Intercepts every hide, including the close button under HIDE_ON_CLOSE, since
	 * setVisible(false) reaches hide() in AWT. While not exiting and not iconified, a started
	 * application goes into the exit flow; before that, the process ends directly. Only an exiting
	 * or iconified frame really hides.
	 */
	@Override
	public void hide() {
		SelnolinUtils.info("hide");
		if(isExiting()==false && isIconified()==false){
			if(SelnolinApplication.getApplicationService().isInited()){
				exit(false);
			}
			else {
				// Stops the native window manager and the data repository when the repository must
				// close or close_database_v3 is set; each stop failure is logged and the process
				// exits anyway.
				if(SelnolinApplication.getDataRepository().mustClose() || SelnolinApplication.getParametersService().getPropertyBoolean("close_database_v3")){
					try
					{
						SelnolinApplication.getNativeWindowManager().stop();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
					try
					{
						SelnolinApplication.getDataRepository().stop();
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(), e);
					}
				}
				SelnolinUtils.exit(0);
			}
		}
		else {
			super.hide();
		}
	}

	/**
	 * Reaches through the main panel, so doStart must have built it.
	 */
	public ImportConfigModule getImportPanel() {
		return getMainPanel().getImportGlobalTab().getImportPanel();
	}

	/**
	 * Handles an action on a loaded game: 3, 4 and 5 open module 3 on sub-tabs 1, 2 and 3 filtered
	 * to this game, 6 replays it for the given player, and 8 opens the edit dialog. Other codes
	 * only record the game as recently viewed. Example: game 42 gives the filter
	 * session_name=ID:42.
	 */
	public void openGame(PokerGame game,final int playerId, Window parent,int action) {
		SelnolinApplication.getGameService().recentViewGame(game.getId(), game.getSessionType());

		if (action == 3) {
			Properties filters = new Properties();

			// The game's hero becomes the global player before the module opens.
			SelnolinApplication.getParametersService().updateGlobalPlayerId(game.getHero().getId());
			filters.setProperty("session_name", "ID:" + game.getId());
			MainPanel.getMainPanel().showModule(3, game.getSessionType(), 1, filters);
		}
		else if (action == 4) {
			Properties filters = new Properties();

			SelnolinApplication.getParametersService().updateGlobalPlayerId(game.getHero().getId());
			filters.setProperty("session_name", "ID:" + game.getId());
			MainPanel.getMainPanel().showModule(3, game.getSessionType(), 2, filters);
		}
		else if (action == 5) {
			Properties filters = new Properties();

			SelnolinApplication.getParametersService().updateGlobalPlayerId(game.getHero().getId());
			filters.setProperty("session_name", "ID:" + game.getId());
			MainPanel.getMainPanel().showModule(3, game.getSessionType(), 3, filters);
		}
		else if (action == 6) {
			MainPanel.replay(new ReplayGame(game, playerId));
		} else if (action == 8) {
			// Session type 1 uses the tournament edition dialog, any other the cash one; the game
			// module of that session type reloads only when the dialog reports a change.
			if (game.getSessionType() == 1) {
				final GameMttEditionDialog dialog = new GameMttEditionDialog(game, parent);
				dialog.setVisible(true);
				if(dialog.isModified()){
					MainPanel.getMainPanel().getGameGlobalTab().getModule(game.getSessionType()).reloadData();
				}
			} else {
				final GameCashEditionDialog dialog = new GameCashEditionDialog(game, parent);
				dialog.setVisible(true);
				if(dialog.isModified()){
					MainPanel.getMainPanel().getGameGlobalTab().getModule(game.getSessionType()).reloadData();
				}
			}
		}

	}
	/**
	 * Same actions for a list row, plus 10 and 11, which open modules 4 and 8 on sub-tab 1. Edits
	 * reload through global tab 2.
	 */
	public void openGame(SimplePokerGame simpleGame,Window parent, int action){
		// For a tournament about to be edited, deferred summaries for its room type and tid are
		// flushed before the game is loaded.
		if(action==8 && simpleGame.getSessionType()==1) {

			RecordedSummaries.flushDeferred(simpleGame.getRoomType(),simpleGame.getTid());
		}








		// The full game is loaded from the row's id, hero id and session type; every action below
		// works on it.
		PokerGame game = SelnolinApplication.getGameService().getGame(simpleGame.getId(), simpleGame.getHeroId(), simpleGame.getSessionType());
		SelnolinApplication.getGameService().recentViewGame(game.getId(), game.getSessionType());

		if (action == 3) {
			Properties filters = new Properties();

			SelnolinApplication.getParametersService().updateGlobalPlayerId(game.getHero().getId());
			filters.setProperty("session_name", "ID:" + game.getId());
			MainPanel.getMainPanel().showModule(3, game.getSessionType(), 1, filters);
		}
		else if (action == 4) {
			Properties filters = new Properties();

			SelnolinApplication.getParametersService().updateGlobalPlayerId(game.getHero().getId());
			filters.setProperty("session_name", "ID:" + game.getId());
			MainPanel.getMainPanel().showModule(3, game.getSessionType(), 2, filters);
		}
		else if (action == 10) {
			Properties filters = new Properties();

			SelnolinApplication.getParametersService().updateGlobalPlayerId(game.getHero().getId());
			filters.setProperty("session_name", "ID:" + game.getId());
			MainPanel.getMainPanel().showModule(4, game.getSessionType(), 1, filters);
		}
		else if (action == 11) {
			Properties filters = new Properties();

			SelnolinApplication.getParametersService().updateGlobalPlayerId(game.getHero().getId());
			filters.setProperty("session_name", "ID:" + game.getId());
			MainPanel.getMainPanel().showModule(8, game.getSessionType(), 1, filters);
		}
		else if (action == 5) {
			Properties filters = new Properties();

			SelnolinApplication.getParametersService().updateGlobalPlayerId(game.getHero().getId());
			filters.setProperty("session_name", "ID:" + game.getId());
			MainPanel.getMainPanel().showModule(3, game.getSessionType(), 3, filters);
		}
		else if (action == 6) {

			// Replay is skipped when the loaded game has no hands.
			if(game.getNbHands()>0) {
				MainPanel.replay(new ReplayGame(game, simpleGame.getHeroId()));
			}
		} else if (action == 8) {
			if (game.getSessionType() == 1) {
				final GameMttEditionDialog dialog = new GameMttEditionDialog(game, parent);
				dialog.setVisible(true);
				if(dialog.isModified()){
					MainPanel.getMainPanel().getGlobalTab(2).getModule(game.getSessionType()).reloadData();
				}
			} else {
				final GameCashEditionDialog dialog = new GameCashEditionDialog(game, parent);
				dialog.setVisible(true);
				if(dialog.isModified()){
					MainPanel.getMainPanel().getGlobalTab(2).getModule(game.getSessionType()).reloadData();
				}
			}
		}
	}
	/**
	 * Opens a module filtered to several games at once. The ids are joined with commas, so games
	 * 3, 7 and 9 give session_name=ID:3,7,9. The session type comes from the first game, so the
	 * list must not be empty; any other action code does nothing. Unlike openGame, the global
	 * player is left unchanged.
	 */
	public void openMultiGames(final List<SimplePokerGame> simpleGames,Window parent, int action){
		Properties filters = new Properties();

		List<Integer> ids = new ArrayList<>();
		for(SimplePokerGame game:simpleGames){
			ids.add(game.getId());
		}
		filters.setProperty("session_name", "ID:" + Joiner.on(',').join(ids));

		if (action == 3) {


			MainPanel.getMainPanel().showModule(3, simpleGames.get(0).getSessionType(), 1, filters);
		}
		else if (action == 4) {


			MainPanel.getMainPanel().showModule(3, simpleGames.get(0).getSessionType(), 2, filters);
		}
		else if (action == 10) {

			MainPanel.getMainPanel().showModule(4, simpleGames.get(0).getSessionType(), 1, filters);
		}
		else if (action == 11) {

			MainPanel.getMainPanel().showModule(8, simpleGames.get(0).getSessionType(), 1, filters);
		}
		else if (action == 5) {

			MainPanel.getMainPanel().showModule(3, simpleGames.get(0).getSessionType(), 3, filters);
		}
	}
	/**
	 * format stays true only when every game comes from an IGAMING room, and also for an empty
	 * list; the dialog receives it as its format flag. On a change, module 1 of global tab 2
	 * reloads.
	 */
	public void openMultiEditionTournament(List<SimplePokerGame> games,Window parent, int action) {
		boolean format = true;

		for(SimplePokerGame game:games){
			if(game.getRoomType()!=RoomVariables.RoomType.IGAMING){
				format = false;
			}
		}
		MultiGameMttEditionDialog dialog = new MultiGameMttEditionDialog(games,format);
		dialog.setVisible(true);
		if(dialog.isModified()){
			MainPanel.getMainPanel().getGlobalTab(2).getModule(1).reloadData();
		}
	}
	/**
	 * Cash-game counterpart of openMultiEditionTournament: an empty list returns before any dialog
	 * is built, and module 2 reloads on a change.
	 */
	public void openMultiEditionCashgame(List<SimplePokerGame> games,Window parent, int action) {

		boolean format = true;

		for(SimplePokerGame game:games){
			if(game.getRoomType()!=RoomVariables.RoomType.IGAMING){
				format = false;
			}
		}

		if(games.size()==0){return;}

		MultiGameCashEditionDialog dialog = new MultiGameCashEditionDialog(games,format);
		dialog.setVisible(true);
		if(dialog.isModified()){
			MainPanel.getMainPanel().getGlobalTab(2).getModule(2).reloadData();
		}
	}
	/**
	 * Loads the current player by id, keeps the caller's session type and makes it the global
	 * player, then opens: 6 the player module with no sub-tab, 8 and 7 its sub-tabs 2 and 3, and
	 * 3, 5 and 4 module 3 on sub-tabs 1, 2 and 3. No filter is set here, so filters is always
	 * empty.
	 */
	public void openPlayer(PokerPlayer originalPlayer, boolean hero, boolean global,Component parent,int action) {

		PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(originalPlayer.getId());
		player.setSessionType(originalPlayer.getSessionType());

		if (action == 6) {
			Properties filters = new Properties();

			SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
			MainPanel.getMainPanel().showModule(2, player.getSessionType(), filters);
		}
		else if (action == 8) {
			Properties filters = new Properties();

			SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
			MainPanel.getMainPanel().showModule(2, player.getSessionType(), 2, filters);
		}
		else if (action == 7) {
			Properties filters = new Properties();

			SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
			MainPanel.getMainPanel().showModule(2, player.getSessionType(), 3, filters);
		}
		else if (action == 3) {
			Properties filters = new Properties();

			SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
			MainPanel.getMainPanel().showModule(3, player.getSessionType(), 1, filters);
		}
		else if (action == 5) {
			Properties filters = new Properties();

			SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
			MainPanel.getMainPanel().showModule(3, player.getSessionType(), 2, filters);
		}
		else if (action == 4) {
			Properties filters = new Properties();

			SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
			MainPanel.getMainPanel().showModule(3, player.getSessionType(), 3, filters);
		}
	}
	private HudDetailedDialog lastProfileHudDialog = null;
	public HudDetailedDialog getLastProfileHudDialog() {
		return lastProfileHudDialog;
	}
	public void setLastProfileHudDialog(HudDetailedDialog lastProfileHudDialog) {
		this.lastProfileHudDialog = lastProfileHudDialog;
	}
	/**
	 * Opens the profile view of a player's HUD details. With multiple notes off, the last profile
	 * and last detailed dialogs are hidden so only one shows; with it on, only an earlier dialog
	 * for the same player id is hidden and dropped. The statistic method is global when global is
	 * set, otherwise the helper's hero or opponents method. Data loads with tab 0 and stat 0 after
	 * the dialog is shown and placed.
	 */
	public void openProfileDialog(final Helper helper, PokerPlayer player, boolean hero, boolean global, Window parent,Component component,PokerVariables.GameVariant variant,final PokerGame game,
			IMonitoredWindow<? extends INativeWindow> monitored) {


		if(SelnolinApplication.getParametersService().isMultipleNotes()==false){
			if(getLastDetailedHudDialog()!=null){
				getLastDetailedHudDialog().setVisible(false);
			}

			if(getLastProfileHudDialog()!=null){
				getLastProfileHudDialog().setVisible(false);
			}
		}
		else {
			if(detailDialogs.containsKey(player.getId())){
				detailDialogs.get(player.getId()).setVisible(false);
				detailDialogs.remove(player.getId());
			}
		}
		HudDetailedDialog profileDialog = new HudDetailedDialog(player, parent,variant,game,monitored);
		if(global==false){
			if(hero){
				profileDialog.setStatisticMethod(helper.getMethodHero());
			}
			else {
				profileDialog.setStatisticMethod(helper.getMethodOpponents());
			}
		}
		else {
			profileDialog.setStatisticMethod(StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL);
		}
		profileDialog.setVisible(true);
		profileDialog.setLocationRelativeTo(GuiUtils.getWindowAncestor(component));

		setLastProfileHudDialog(profileDialog);

		// Shares one slot per player id with openDetailedHudDialog, so a profile replaces a
		// detailed dialog for the same player in the map.
		detailDialogs.put(player.getId(), profileDialog);
		getLastProfileHudDialog().setVisible(true);
		getLastProfileHudDialog().setDataType("profile");
		getLastProfileHudDialog().getStatisticsSummary().setGameVariant(variant);
		// game must be non-null, since its money setting feeds the summary.
		getLastProfileHudDialog().getStatisticsSummary().setMoney(game.getMoney());
		getLastProfileHudDialog().loadPlayer(player);
		getLastProfileHudDialog().reloadData(helper,0,0,game);
	}
	/**
	 * Hides every HUD detail dialog and empties the map, so the new notes mode starts with none
	 * open; the last-dialog fields keep their references.
	 */
	public void multipleNotesChanged(){
		if(getLastDetailedHudDialog()!=null){
			getLastDetailedHudDialog().setVisible(false);
		}

		if(getLastProfileHudDialog()!=null){
			getLastProfileHudDialog().setVisible(false);
		}
		for(int playerId:detailDialogs.keySet()){
			HudDetailedDialog dialog = detailDialogs.get(playerId);
			if(dialog!=null){
				dialog.setVisible(false);
			}
		}
		detailDialogs.clear();
	}

	private HudDetailedDialog lastDetailedHudDialog = null;
	public HudDetailedDialog getLastDetailedHudDialog() {
		return lastDetailedHudDialog;
	}
	public void setLastDetailedHudDialog(HudDetailedDialog lastPlayerGlobalDialog) {
		this.lastDetailedHudDialog = lastPlayerGlobalDialog;
	}
	/**
	 * HUD detail dialogs by player id, at most one per id; both open methods fill it, and entries
	 * leave it when replaced in multiple-notes mode or when multipleNotesChanged clears it.
	 */
	private HashMap<Integer,HudDetailedDialog> detailDialogs = new HashMap<>();
	public HashMap<Integer,HudDetailedDialog> getDetailDialogs(){
		return this.detailDialogs;
	}

	/**
	 * Like openProfileDialog but opens on the given tab and statistic index with data type hud.
	 * When viewing an opponent, not hero and not global, in a replayer HUD with hud.total_hud on,
	 * it widens the data: a new Helper built from the given one drops the end_date, session_name
	 * and table_id filters and uses the global opponents method.
	 */
	public void openDetailedHudDialog(final Helper helper, PokerPlayer player, boolean hero, boolean global, Window component,int tab,int statIndex,PokerVariables.GameVariant variant,final PokerGame game,
			IMonitoredWindow<? extends INativeWindow> monitored) {


		if(SelnolinApplication.getParametersService().isMultipleNotes()==false){
			if(getLastDetailedHudDialog()!=null){
				getLastDetailedHudDialog().setVisible(false);
			}

			if(getLastProfileHudDialog()!=null){
				getLastProfileHudDialog().setVisible(false);
			}
		}
		else {
			if(detailDialogs.containsKey(player.getId())){
				detailDialogs.get(player.getId()).setVisible(false);
				detailDialogs.remove(player.getId());
			}
		}
		HudDetailedDialog playerHudDialog = new HudDetailedDialog(player, component,variant,game,monitored);

		Helper shown = helper;
		final boolean allData = hero == false
				&& global == false
				&& monitored != null
				&& monitored.getHud() != null
				&& monitored.getHud().isReplayer()
				&& SelnolinApplication.getParametersService().getPropertyBoolean("hud.total_hud");
		if (allData) {
			shown = new Helper(helper);
			shown.removeFilter("end_date");
			shown.removeFilter("session_name");
			shown.removeFilter("table_id");
			shown.setMethodOpponents(StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL);
		}
		// The hero branch keeps the given helper's method; only the opponents branch reads shown,
		// which is the given helper unless allData widened it.
		if(global==false){
			if(hero){
				playerHudDialog.setStatisticMethod(helper.getMethodHero());
			}
			else {
				playerHudDialog.setStatisticMethod(shown.getMethodOpponents());
			}
		}
		else {
			playerHudDialog.setStatisticMethod(StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL);
		}
		playerHudDialog.setVisible(true);
		playerHudDialog.setLocationRelativeTo(GuiUtils.getWindowAncestor(component));

		setLastDetailedHudDialog(playerHudDialog);

		detailDialogs.put(player.getId(), playerHudDialog);
		getLastDetailedHudDialog().setVisible(true);
		getLastDetailedHudDialog().setDataType("hud");
		getLastDetailedHudDialog().getStatisticsSummary().setGameVariant(variant);
		getLastDetailedHudDialog().getStatisticsSummary().setMoney(game.getMoney());
		getLastDetailedHudDialog().loadPlayer(player);
		// shown, not helper, drives the data load, so any widened filters apply here.
		getLastDetailedHudDialog().reloadData(shown,tab,statIndex,game);
	}
	public void setDesktop(MainPanel desktop) {
		this.mainPanel = desktop;
	}
	public SplashScreen getSplash() {
		return splash;
	}
	public void setSplash(SplashScreen splash) {
		this.splash = splash;
	}
	public boolean isStarted() {
		return started;
	}
	public void setStarted(boolean started) {
		this.started = started;
	}
	public boolean isIconified(){
		return iconified;
	}
	public JProgressBar getImportProgressBar() {
		return importProgressBar;
	}
	public void setImportProgressBar(JProgressBar importProgressBar) {
		this.importProgressBar = importProgressBar;
	}
	public CardLayout getCardLayout() {
		return cardLayout;
	}
	public JPanel getCenterPanel() {
		return centerPanel;
	}
	/**
	 * Shows a frame from a new thread: an invisible frame with an owner is first centered on it,
	 * then the frame is shown, raised and deiconified. The log line goes through the error
	 * channel.
	 */
	public void addFrame(final JFrame frame) {
		SelnolinUtils.error("addFrame " + frame.getTitle() + " with parent " + frame.getOwner());
		new Thread(getClass().getName()){
			@Override
			public void run() {
				if(!frame.isVisible()){
					if(frame.getOwner()!=null){
						frame.setLocationRelativeTo(frame.getOwner());
					}
				}
				frame.setVisible(true);
				frame.toFront();
				if(frame.getState()==JFrame.ICONIFIED){
					frame.setState(JFrame.NORMAL);
				}
			}
		}.start();
	}
	/**
	 * Places the dialog relative to its own owner.
	 */
	public void addDialog(JDialog dialog) {
		addDialog(dialog, dialog.getOwner());
	}

	/**
	 * One timer thread shared by the delayed maximize, the startup chat popup and the dialog
	 * follow-ups; its tasks run one after another on that thread, not on the event thread.
	 */
	private Timer sleepTimer = new Timer(getClass().getName());

	/**
	 * Shows a dialog from a new thread centered on component, then 5 ms later centers it again,
	 * raises it and tells the GUI service when its owner is this frame or the replayer. If the
	 * dialog is modal, setVisible blocks this thread until it closes, so the follow-up runs only
	 * then.
	 */
	public void addDialog(final JDialog dialog,final Component component) {

		new Thread(getClass().getName()){
			@Override
			public void run() {
				dialog.setLocationRelativeTo(component);
				dialog.setVisible(true);

				sleepTimer.schedule(new TimerTask(){

					@Override
					public void run() {
						dialog.setLocationRelativeTo(component);
						dialog.toFront();
						if(dialog.getOwner()==SelnolinWindow.this || dialog.getOwner()==MainPanel.getReplayer()){
							SelnolinApplication.getGuiService().dialogAdded();
						}
					}}, 5);
			}

		}.start();
	}

	/**
	 * On the event thread, opens the online guide in the browser, picking the path from the
	 * language prefix before any underscore: fr_FR gives fr and the French path, pt and it get
	 * their own paths, and every other language the default guide. Errors only print a stack
	 * trace, and the id is only logged.
	 */
	public void showHelpFrame(final String id) {




		SwingUtilities.invokeLater(new Runnable(){

			@Override
			public void run() {


				SelnolinUtils.info("SHOWING HELP " + id);
				String language = I18NManager.getLanguage().split("_")[0].toLowerCase();
				try {

					String url = SelnolinApplication.getApplicationService().getServer();
					if(language.equals("fr")){
						url+="/fr/manuel-v2";
					}
					else if(language.equals("pt")){
						url+="/pt/x2-guia";
					}
					else if(language.equals("it")){
						url+="/it/guida-x2";
					}
					else {

						url+="/x2-guide";
					}
					GuiUtils.browse(new URI(url));
				} catch(Exception e2) {
					e2.printStackTrace();
				}
			}

		});

	}

	/**
	 * The single instance, set by the constructor and again by main; null until the constructor
	 * runs.
	 */
	public static SelnolinWindow getWindow() {
		return window;
	}

	public static void setWindow(SelnolinWindow window) {
		SelnolinWindow.window = window;
	}

	private static SelnolinWindow window;

	public JLabel getUpdateLabel() {
		return this.updateLabel;
	}

	/**
	 * Reads one boolean from params.properties in the install folder without the parameter
	 * service; main uses it before the application starts. Returns defaultValue when the file or
	 * key is missing or any error occurs; otherwise Boolean.parseBoolean applies, so only true in
	 * any letter case gives true and a value such as yes gives false.
	 */
	public static boolean getParamsPropertiesBoolean(String name,boolean defaultValue) {
		FileReader reader = null;
		BufferedReader buf = null;
		File file = null;
		try {
			file = new File(SelnolinUtils.getInstallFolder(),"params.properties");
			Properties props = new Properties();
			if(file.exists()) {
				reader = new FileReader(file);
				buf = new BufferedReader(reader);
				props.load(buf);
				reader.close();
				buf.close();

				if(props.containsKey(name)) {
					return Boolean.parseBoolean(props.getProperty(name));
				}
			}
		}
		catch(Exception e) {
		}
		finally {
			// The streams are closed again here; the catches absorb the second close and the null
			// case when the file was never opened.
			try {
				buf.close();
			} catch (Exception e) {}
			try {
				reader.close();
			} catch (Exception e) {}
		}
		return defaultValue;
	}

	/**
	 * Entry point: installs the server identity and process-wide settings, derives the install
	 * folder, sets up logging and licenses, prepares the browser folder, then builds the frame on
	 * the event thread.
	 */
	public static void main(String[] args) {

		ServerIdentity.install();
		// Switches sorting in Arrays and Collections to the legacy merge sort for the whole
		// process.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		GuiUtils.setOSType("WinOS");

		// The install folder is the parent of the running Java home, so a runtime in a jre folder
		// under the install folder gives that install folder.
		File file = new File(System.getProperty("java.home"));
		file = file.getParentFile();
		SelnolinUtils.setInstallFolder(file.getAbsolutePath());
		SelnolinUtils.initOutputs();
		SelnolinUtils.info("java:" + System.getProperty("java.version"));

		SelnolinUtils.info("START 2");

		SelnolinApplication.getGuiService().registerLicenses();
		SelnolinUtils.info("START 3");
		File folder = new File(SelnolinUtils.getInstallFolder(),"browser");
		// With browser.folder.embed, true when unset, the browser folder is wiped and recreated on
		// every start and its path published as a system property for the embedded browser; with
		// it off, a leftover folder is only deleted.
		if(getParamsPropertiesBoolean("browser.folder.embed", true)) {
			try {
				if(folder.exists()) {
					SelnolinUtils.info("Deleting browser folder");
					SelnolinUtils.deleteDir(folder);
				}
				folder.mkdirs();
				System.setProperty("jxbrowser.chromium.dir",folder.getAbsolutePath());
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				if(folder.exists()) {
					SelnolinUtils.info("Deleting old browser folder");
					SelnolinUtils.deleteDir(folder);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		SelnolinUtils.info("START 4");
		// invokeLater runs this Thread object's run() on the event thread as a plain Runnable, and
		// no new thread is started; checkLetsEncrypt runs there before the frame is built.
		SwingUtilities.invokeLater(new Thread("Main GUI Thread"){

			@Override
			public void run() {
				SelnolinApplication.getGuiService().checkLetsEncrypt();
				setWindow(new SelnolinWindow());
				SelnolinUtils.info("START 5");
			}

		});

	}
}
