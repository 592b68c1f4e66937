package com.selnolin.gui;

import com.jidesoft.plaf.xerto.VerticalLabelUI;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.component.common.XToggleButton;
import com.selnolin.gui.component.common.SelnolinBackgroundPanel;
import com.selnolin.gui.devtool.DevToolWindow;
import com.selnolin.gui.game.GameGlobalTab;
import com.selnolin.gui.game.edition.GameCategorisationDialog;
import com.selnolin.gui.hand.HandGlobalTab;
import com.selnolin.gui.hand.edition.HandCategorisationDialog;
import com.selnolin.gui.hud.edition.DisplayDialog;
import com.selnolin.gui.hud.edition.HudConfigDialog;
import com.selnolin.gui.hud.edition.ProfilesConfigDialog;
import com.selnolin.gui.hud.edition.StatisticColorsDialog;
import com.selnolin.gui.hud.preferredseat.PreferredSeatDialog;
import com.selnolin.gui.imports.AliasConfigDialog;
import com.selnolin.gui.imports.ImportFrame;
import com.selnolin.gui.imports.ImportGlobalTab;
import com.selnolin.gui.imports.ImportOptionsDialog;
import com.selnolin.gui.imports.PseudosConfigDialog;
import com.selnolin.gui.live.LiveWindow;
import com.selnolin.gui.navigation.GlobalTab;
import com.selnolin.gui.navigation.SignetPopup;
import com.selnolin.gui.parameter.LimitsConfigDialog;
import com.selnolin.gui.parameter.OtherOptionsDialog;
import com.selnolin.gui.parameter.ZoneConfigDialog;
import com.selnolin.gui.player.PlayerGlobalTab;
import com.selnolin.gui.player.edition.PlayerCategorisationDialog;
import com.selnolin.gui.replayer.Replayer;
import com.selnolin.gui.statistic.StatisticGlobalTab;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.parameter.ExchangeRateDialog;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.poktools.PoktoolsVariables;
import com.selnolin.x3.poktools.PoktoolsWindow;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Main content panel holding the desktop and data cards, the navigation bar and the south status
 * area. The implemented *Variables interfaces supply the unqualified constants used here, such as
 * the icons, colors and MAIN_WINDOW_WIDTH.
 */
public class MainPanel extends JPanel implements ActionListener, ApplicationVariables, MysqlVariables, PoktoolsVariables, ImportVariables,
		GlobalVariables {
	
	JHandToggleButton desktopToggle = new JHandToggleButton(I18NManager.getMessage("globaltab.toggles.desktop").toUpperCase());
	JHandToggleButton dataToggle = new JHandToggleButton(I18NManager.getMessage("globaltab.toggles.data").toUpperCase());
	private final JPanel southPanel = new JPanel(new BorderLayout(0, 0));
	private final CardLayout globalCardLayout = new CardLayout();
	private final JPanel globalCenterPanel = new JPanel(globalCardLayout);
	private final JPanel centerPanel = new JPanel(new BorderLayout(2, 0));
	private final JPanel desktopPanel = new SelnolinBackgroundPanel(new BorderLayout(0, 0));
	private final JPanel signetsListPanel = new JPanel(new VerticalLayout(0));
	private final XScrollPane scrollSignetsList = new XScrollPane(signetsListPanel);
	private static boolean POKTOOLS_ACTIVATED = false;
	private PoktoolsWindow poktoolsWindow = null;
	/** the switch Version button */
	private final JHandApplyButton switchVersionButton = new JHandApplyButton(I18NManager.getMessage("switch.button"));
	private static String messageImportProgress;
	/**
	 * Set by every constructor call, so it refers to the most recently built panel.
	 */
	private static MainPanel mainPanel;
	
	public static int openFrameCount = 0;
	public static final int xOffset = 30, yOffset = 30;
	

	/**
	 * The gradient runs vertically, from a darker shade of the toolbar color at the top to the
	 * toolbar color itself at height h.
	 */
	JXStatusBar navigationBar = new JXStatusBar(){
		public void paintComponent(Graphics g) {
			// Setup Java2D
			Graphics2D g2d = (Graphics2D) g;
		
			// Create gradient
			int w = this.getWidth();
			int h = this.getHeight();
			Color endColor = ColorVariables.toolbarColor;
			Color startColor = endColor.darker();
			GradientPaint gp = new GradientPaint(0, 0, startColor, 0, h, endColor);

			// Paint the background
			g2d.setPaint(gp);
			g2d.fillRect(0, 0, w, h);
		}

	};
	private final SignetPopup signetPopup = new SignetPopup();
	private final XHandDropDownButton signetButton = SelnolinApplication.getGuiService().createHandDropDownButton(noSignetIcon);
	private final XHandDropDownButton navigationDropDown = SelnolinApplication.getGuiService().createHandDropDownButton()
			.setAlignment(SwingConstants.LEFT);
	
	private final JProgressBar importProgressBar = new JProgressBar(JProgressBar.HORIZONTAL);
	
	private final JPanel monitorPanel = new JPanel(new BorderLayout(0, 0));
	private JComponent systemMonitor;
	
	private final JLabel userLabel = new JLabel();
	
	private final JMenu editionMenu = new XMenu(I18NManager.getMessage("window.menu.edition"));
	private final JMenuItem signetItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.signet"), signetIcon);
	private final JMenuItem selectAllItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.select_all"), selectAllIcon);
	private final JMenuItem searchItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.search"), searchIcon);
	private final JMenuItem exportItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.export"), exportImageIcon);
	private final JMenuItem refreshItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.refresh"), refreshIcon);
	private final JHandButton exportButton = new JHandButton(exportImageIcon);
	
	GameGlobalTab gameGlobalTab;

	HandGlobalTab handsGlobalTab;
	GlobalTab handsStatisticsGlobalTab;
	
	StatisticGlobalTab statsGlobalTab;
	PlayerGlobalTab playersGlobalTab;
	
	LimitsConfigDialog limitsConfigDialog = null;
	ZoneConfigDialog zoneConfigDialog = null;
	GameCategorisationDialog sessionCategorisationDialog = null;
	HandCategorisationDialog categorisationHandsDialog = null;
	PlayerCategorisationDialog opponentsCategorisationDialog = null;
	StatisticColorsDialog colorsDialog = null;
	DisplayDialog displayDialog = null;
	OtherOptionsDialog otherOptionsDialog = null;
	ExchangeRateDialog exchangeRateDialog = null;
	PseudosConfigDialog pseudosDialog = null;
	AliasConfigDialog aliasDialog = null;
	PreferredSeatDialog preferredSeatsDialog = null;
	private final HashMap<Integer, GlobalTab> globalTabs = new HashMap<Integer, GlobalTab>();
	ImportFrame importFrame = new ImportFrame();
	private ImportGlobalTab importGlobalTab;
	ImportOptionsDialog importOptionsDialog = null;
	HudConfigDialog hudsConfigDialog = null;
	final JHandButton hudActivateToggleButton = new JHandButton();
	/**
	 * Replaces the button's colors so it shows handButtonsColor when selected and stays
	 * transparent when not.
	 */
	final JHandToggleButton concentrationToggleButton = new JHandToggleButton(I18NManager.getMessage("concentration"),
			concentrationIcon){
		@Override
		protected Color getSelectedColor() {
			return handButtonsColor;
		}
		@Override
		public Color getNotSelectedColor() {
			return transparentColor;
		}
	};
	ProfilesConfigDialog profilesConfigDialog = null;
	private AboutScreen aboutScreen = null;
	private DevToolWindow devToolWindow = null;
	
	private static Replayer replayer;
	
	protected final Dimension elementsDimension = new Dimension(153, 30);
	/**
	 * The html center wrapper lets the label wrap and center under the icon.
	 */
	private final XToggleButton importStartButton =
			new XToggleButton("<html><center>" + I18NManager.getMessage("imports.start") + "...</center></html>",
					XImageIcon.getIcon("/images/import/import-start-32x32.png"),
					XImageIcon.getIcon("/images/import/import-start-selected-32x32.png"), false);
	private final XToggleButton importFolderButton =
			new XToggleButton("<html><center>" + I18NManager.getMessage("imports.manual.folder") + "...</center></html>",
					XImageIcon.getIcon("/images/import/import-folder-32x32.png"),
					XImageIcon.getIcon("/images/import/import-folder-selected-32x32.png"), false);
	private final XToggleButton importFilesButton =
			new XToggleButton("<html><center>" + I18NManager.getMessage("imports.manual.files") + "...</center></html>",
					XImageIcon.getIcon("/images/import/import-files-32x32.png"),
					XImageIcon.getIcon("/images/import/import-files-selected-32x32.png"), false);
	private final JMenuItem importMenuItem =
			new XMenuItem(I18NManager.getMessage("imports.start").replace("<html><center>", "").replace("</center></html>", ""));
	private final JMenuItem manualImportFolderButton =
			new XMenuItem(I18NManager.getMessage("imports.manual.folder") + "...");
	private final JMenuItem manualImportFilesButton =
			new XMenuItem(I18NManager.getMessage("imports.manual.files") + "...");
	private final JMenuItem manualImportProcessedButton =
			new XMenuItem(I18NManager.getMessage("imports.manual.processed") + "...");
	private final LiveWindow liveWindow;
	private final JHandButton liveButton = new JHandButton(I18NManager.getMessage("LIVE"), 
			XImageIcon.getIcon("/images/live/live-32x32.png"));

	public static final boolean withDesktop = true;
	/**
	 * Computed once at class load from MAIN_WINDOW_WIDTH. For example, a width of 1280 gives 1280
	 * - 1090 = 190 px, used for both the signets label and the signets column.
	 */
	public static final Dimension menuDimension = new Dimension(MAIN_WINDOW_WIDTH - 1090, 26);
	
	public MainPanel(){
		super(new BorderLayout(0, 0));
		mainPanel = this;
		// The replayer is built on a later event-queue turn, so the static field stays null until
		// that runnable has run.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				replayer = new Replayer();
			}
		});

		
		setBorder(new EmptyBorder(0, 0, 0, 0));
		setOpaque(true);
		setBackground(darkGreyColor.darker());
		
		// Stored tab ids 1, 5, 6 and 7 are rewritten to 2, the same value used as the default when
		// none is stored. Every other value is kept.
		if( (SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2) > 4 &&
				SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2) < 8) || 
				SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2) == 1){
			SelnolinApplication.getParametersService().updateProperty("globaltab", 2);
		}
		
		createMenuBar();
		
		createMainToolbar();
		
		createDesktopPanel();
		createCenterPanel();
		globalCenterPanel.setBorder(new MatteBorder(2, 0, 0, 0, orangeColor));
		
		JPanel globalDesktopPanel = new JPanel(new BorderLayout(2, 0));
		globalDesktopPanel.setBackground(Color.BLACK);
		globalDesktopPanel.add(desktopPanel, BorderLayout.CENTER);
		
		JPanel globalSignetsPanel = new JPanel(new BorderLayout(0, 0));
		globalDesktopPanel.add(globalSignetsPanel, BorderLayout.WEST);
		
		final JPanel signetsPanel = new JPanel(new BorderLayout(0, 2));
		signetsPanel.setPreferredSize(new Dimension(menuDimension.width, 200));
		
		final JPanel hiddenSignetsPanel = new JPanel(new BorderLayout(0, 0));
		hiddenSignetsPanel.setBackground(Color.BLACK);
		hiddenSignetsPanel.setCursor(handCursor);
		
		final JLabel hiddenSignetsLabel = new JLabel(I18NManager.getMessage("signets.list"), signetsListIcon, JLabel.CENTER);
		hiddenSignetsLabel.setUI(new VerticalLabelUI(false));
		
		hiddenSignetsLabel.setOpaque(true);
		hiddenSignetsLabel.setBackground(Color.BLACK);
		hiddenSignetsLabel.setCursor(handCursor);
		hiddenSignetsLabel.setToolTipText(I18NManager.getMessage("general.buttons.show_signets"));
		// Shared by the vertical label and the open icon. It stores the choice first, then swaps
		// which signets panel is visible. Layout and repaint are queued for a later event-queue
		// turn.
		MouseListener openListener = new MouseAdapter(){
			public void mouseClicked(MouseEvent arg0) {
				SelnolinApplication.getParametersService().updateProperty("show_signets", true);
				signetsPanel.setVisible(true);
				hiddenSignetsPanel.setVisible(false);
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						MainPanel.this.doLayout();
						MainPanel.this.repaint();
					}
				});
			}
		};
		hiddenSignetsLabel.addMouseListener(openListener);
		
		hiddenSignetsPanel.add(hiddenSignetsLabel, BorderLayout.CENTER);
		
		final JLabel openSignetsLabel = new JLabel(openIcon, JLabel.CENTER);
		openSignetsLabel.setToolTipText(I18NManager.getMessage("general.buttons.show_signets"));
		openSignetsLabel.setBorder(new EmptyBorder(5, 4, 0, 4));
		openSignetsLabel.addMouseListener(openListener);
		hiddenSignetsPanel.add(openSignetsLabel, BorderLayout.NORTH);
		
		globalSignetsPanel.add(hiddenSignetsPanel, BorderLayout.WEST);
		globalSignetsPanel.add(signetsPanel, BorderLayout.CENTER);
		
		// Defaults to showing the signets list. Exactly one of the full panel and the collapsed
		// strip is visible at any time.
		if(SelnolinApplication.getParametersService().getPropertyBoolean("show_signets", true)){
			signetsPanel.setVisible(true);
			hiddenSignetsPanel.setVisible(false);
		}
		else{
			signetsPanel.setVisible(false);
			hiddenSignetsPanel.setVisible(true);
		}
		
		final JLabel signetsLabel = new JLabel(I18NManager.getMessage("signets.list"), signetsListIcon, JLabel.LEFT);
		signetsLabel.setPreferredSize(menuDimension);
		signetsLabel.setBorder(new EmptyBorder(0, 5, 0, 0));

		JPanel signetsTopPanel = new JPanel(new BorderLayout(0, 0));
		signetsTopPanel.setOpaque(true);
		signetsTopPanel.setBackground(Color.BLACK);
		signetsTopPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		signetsTopPanel.add(signetsLabel, BorderLayout.CENTER);
		JHandButton closeSignetsButton = new JHandButton(closeIcon);
		closeSignetsButton.setToolTipText(I18NManager.getMessage("general.buttons.hide_signets"));
		closeSignetsButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SelnolinApplication.getParametersService().updateProperty("show_signets", false);
				signetsPanel.setVisible(false);
				hiddenSignetsPanel.setVisible(true);
				
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						MainPanel.this.doLayout();
						MainPanel.this.repaint();
					}
				});
				
			}
		});
		signetsTopPanel.add(closeSignetsButton, BorderLayout.EAST);
		signetsPanel.add(signetsTopPanel, BorderLayout.NORTH);
		
		// Right-to-left orientation puts the vertical scrollbar on the left edge. Horizontal
		// scrolling is disabled, so long entries are clipped.
		scrollSignetsList.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		scrollSignetsList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		signetsPanel.add(scrollSignetsList, BorderLayout.CENTER);
		signetsListPanel.setOpaque(false);
		
		// These card names must match the strings passed to globalCardLayout.show.
		globalCenterPanel.add(globalDesktopPanel, "DESKTOP");
		globalCenterPanel.add(centerPanel, "DATA");
		add(globalCenterPanel, BorderLayout.CENTER);
		// A value in the params properties takes precedence. Otherwise the stored preference is
		// used, with 1 as the default. Only 1 selects the desktop card; any other value shows the
		// data card.
		int softwareTab = ParameterService.getParamsPropertiesInt("software_tab", 
				SelnolinApplication.getParametersService().getPropertyInt("software_tab", 1));
		if(softwareTab == 1){
			desktopToggle.setSelected(true);
			reloadSignetsList();
			editionMenu.setEnabled(false);
			globalCardLayout.show(globalCenterPanel, "DESKTOP");
		}
		else{
			dataToggle.setSelected(true);
			editionMenu.setEnabled(true);
			globalCardLayout.show(globalCenterPanel, "DATA");
		}
		
		// The two toggles are kept exclusive by hand. Deselecting the other toggle fires this
		// listener again, but the isSelected checks make that second call do nothing. Only the
		// desktop card reloads the signets list, and the edition menu is enabled only on the data
		// card.
		ChangeListener listener = new ChangeListener(){
			
			@Override
			public void stateChanged(ChangeEvent e) {
				if(e.getSource() == desktopToggle && desktopToggle.isSelected()){
					dataToggle.setSelected(false);
					SelnolinApplication.getParametersService().updateProperty("software_tab", 1);
					reloadSignetsList();
					editionMenu.setEnabled(false);
					globalCardLayout.show(globalCenterPanel, "DESKTOP");
				}
				if(e.getSource() == dataToggle && dataToggle.isSelected()){
					desktopToggle.setSelected(false);
					SelnolinApplication.getParametersService().updateProperty("software_tab", 2);
					editionMenu.setEnabled(true);
					globalCardLayout.show(globalCenterPanel, "DATA");
				}
			}
		};
		
		// Registered after the initial selection above, so startup does not write software_tab
		// back or reload twice.
		desktopToggle.addChangeListener(listener);
		dataToggle.addChangeListener(listener);
		
		createNavigationBar();
		
		// Runs immediately, then every 60 000 ms, on the timer's own thread rather than the event
		// thread. A no-argument java.util.Timer uses a non-daemon thread.
		java.util.Timer validityTimer = new java.util.Timer();
		validityTimer.schedule(new TimerTask(){
			public void run(){
				SelnolinApplication.getSyncService().getSyncPanel().checkValidity();
			}
		}, 0, 1000*60);
		southPanel.add(SelnolinApplication.getSyncService().getSyncPanel(), BorderLayout.CENTER);
		createCloudIndicator();
		
		checkChangelog();
		
		add(southPanel, BorderLayout.SOUTH);
		
		// Import frame initialisation runs on a separate thread named after this class, so the
		// constructor does not wait for it.
		new Thread(getClass().getName()){
			public void run(){
				getImportFrame().init();
			}
		}.start();

		SelnolinWindow.getWindow().initLicense();
		
		// reloads the current session views when the number of hands seen by the active HUDs changes
		java.util.Timer timer = new java.util.Timer("MainPanel");
		timer.schedule(new TimerTask(){
			int lastNbHands = 0;
			public void run(){
				int nbHands = 0;
				for(HUD hud : HUD.getActiveHUDs()){
					nbHands += hud.getGame().getHands().size();
				}
				// The session view reloads only if reloading is enabled, HUD monitoring is on, the
				// current filter is the current session, and the main window is not minimized.
				if(SelnolinApplication.getParametersService().hasToReloadWhenRunningSession() && 
						SelnolinApplication.getHudDisplayService().isMonitoring() && getCurrentGlobalNavigationNode().getFilterNode().isCurrentSession() &&
						SelnolinWindow.getWindow().getExtendedState() != JFrame.ICONIFIED){
					if(nbHands != lastNbHands){
						reloadCurrentSessionFilter();
					}
				}
				if(SelnolinApplication.getHudDisplayService().isMonitoring() && liveWindow.isVisible() && 
						liveWindow.getExtendedState() != JFrame.ICONIFIED){
					if(nbHands != lastNbHands){
						liveWindow.reloadData();
					}
				}
				// Updated even when no reload happened. A change that occurs while a window is
				// minimized or a condition is off is therefore not replayed later.
				lastNbHands = nbHands;
			}
		}, 10000, 1000);
		// The timer above reads liveWindow, and this assignment comes after the timer is
		// scheduled. The timer's 10 s initial delay is what keeps its first read after this line.
		liveWindow = new LiveWindow();
		// The live window opens at startup only if live_window.open is true, with false as the
		// default.
		if(ParameterService.getParamsPropertiesBoolean("live_window.open", false)){
			liveWindow.setCurrentSessionType(SelnolinApplication.getParametersService().getPropertyInt("globaltab.session_type"));
			SelnolinWindow.getWindow().addFrame(liveWindow);
		}
		
		SelnolinApplication.getPokerStarsImportService().init();
	}
	
	/**
	 * Starts a thread that waits 1 s, then selects the navigation node of the stored global tab.
	 * It does this off the event thread.
	 */
	public void startCheckFilterPanels(){
		new Thread("mainPanel1"){
			
			@Override
			public void run() {
				try {
					// An interrupted sleep is ignored and the thread carries on straight away.
					sleep(1000);
				} catch (Exception e) {
				}
				try{
					int tabId = SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2);
					// A negative stored id falls back to tab 2, the same default used when no id
					// is stored.
					if(tabId < 0){
						tabId = 2;
					}
					GlobalNavigationNode globalNode = getGlobalTab(tabId).getSelectedModule().getGlobalNavigationNode();
					setCurrentGlobalNavigationNode(globalNode, false, true);
				}catch(Exception e){
					SelnolinUtils.error(e.getMessage(), e);
					// Any failure with the stored tab is logged, then tab 2 is tried. A second
					// failure is only printed. checkFiltersPanel runs either way.
					try{
						GlobalNavigationNode globalNode = getGlobalTab(2).getSelectedModule().getGlobalNavigationNode();
						setCurrentGlobalNavigationNode(globalNode, false, true);
					}catch(Exception e2){
						e2.printStackTrace();
					}
				}
				checkFiltersPanel();
			}
			
		}.start();
	}

	
}
