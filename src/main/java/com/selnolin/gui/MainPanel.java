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
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.gui.utils.GuiUtils;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import com.selnolin.gui.component.common.ButtonWrapperPanel;
import com.selnolin.gui.component.common.XCheckBoxMenuItem;
import com.selnolin.gui.dashboard.ModuleSummary;
import com.selnolin.gui.game.list.GameListPanel;
import com.selnolin.gui.game.result.GameResultPanel;
import com.selnolin.gui.hand.list.HandListPanel;
import com.selnolin.gui.hand.result.HandResultPanel;
import com.selnolin.gui.imports.RoomGlobalDialog;
import com.selnolin.gui.launch.Relauncher;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.room.common.Room;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import org.jdesktop.swingx.HorizontalLayout;
import com.selnolin.gui.component.common.XSearchField;
import com.selnolin.gui.navigation.Module;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import java.awt.GridLayout;
import javax.swing.JSeparator;
import org.jdesktop.swingx.plaf.basic.BasicStatusBarUI;
import com.selnolin.gui.hand.HandModule;
import com.selnolin.gui.hud.edition.HelperFiltersDialog;
import java.awt.Window;
import com.selnolin.gui.component.common.XToggleButtonGroup;
import java.awt.Image;
import javax.swing.AbstractAction;
import javax.swing.Action;
import com.selnolin.gui.component.common.LegendPanel;
import com.selnolin.gui.database.DatabaseManagerConfigDialog;
import com.selnolin.gui.database.DatabasesDialog;
import com.selnolin.gui.export.ExportChooser;
import com.selnolin.gui.launch.ExportConfigurationsDialog;
import com.selnolin.gui.launch.ImportConfigurationsDialog;
import com.selnolin.gui.launch.RepairDialog;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.gui.parameter.HotkeysDialog;
import com.selnolin.gui.replayer.ReplayerMonitor;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.gui.sync.XSyncIndicator;
import com.selnolin.x3.server.cloud.sync.SyncService;
import com.selnolin.x3.server.cloud.sync.common.BackupKeys;
import com.selnolin.x3.server.cloud.xsync.XSyncEngine;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.game.GameLoadingThread;
import com.selnolin.x3.server.room.common.RoomVariables;
import java.awt.Component;
import java.awt.Frame;
import javax.swing.JFileChooser;
import com.selnolin.gui.parameter.StartingHandGroupsDialog;
import com.selnolin.x3.server.utils.IOUtils;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;
import java.util.Calendar;

/**
 * Top-level panel of the main window, and the action dispatcher for every menu item and button
 * that uses a string action command. The unqualified colours, icons and cursors used throughout
 * (handCursor, darkGreyColor, noSignetIcon and the like) are not declared here and are not
 * statically imported, so they come in as constants through the implemented interfaces.
 */
public class MainPanel extends JPanel implements ActionListener, ApplicationVariables, MysqlVariables, PoktoolsVariables, ImportVariables,
		GlobalVariables {
	
	/**
	 * Desktop and data toggles switch globalCenterPanel between its DESKTOP and DATA cards.
	 * createMenuBar puts both in one ButtonGroup, and the constructor's change listener persists
	 * the choice as software_tab 1 or 2 and enables the edition menu only for the data view.
	 */
	JHandToggleButton desktopToggle = new JHandToggleButton(I18NManager.getMessage("globaltab.toggles.desktop").toUpperCase());
	JHandToggleButton dataToggle = new JHandToggleButton(I18NManager.getMessage("globaltab.toggles.data").toUpperCase());
	/**
	 * South strip of the panel: the sync panel sits in its centre and checkChangelog may put a
	 * one-shot banner in its north slot.
	 */
	private final JPanel southPanel = new JPanel(new BorderLayout(0, 0));
	/**
	 * Top-level card switch with exactly two cards, DESKTOP added first and DATA second; the
	 * desktop toggle's action listener relies on that order when it calls first().
	 */
	private final CardLayout globalCardLayout = new CardLayout();
	private final JPanel globalCenterPanel = new JPanel(globalCardLayout);
	/**
	 * Body of the DATA card: createMainToolbar fills its north with the navigation bar and tab
	 * toolbar, createCenterPanel its centre with the tab cards.
	 */
	private final JPanel centerPanel = new JPanel(new BorderLayout(2, 0));
	/**
	 * Launcher content of the DESKTOP card, filled by createDesktopPanel.
	 */
	private final JPanel desktopPanel = new SelnolinBackgroundPanel(new BorderLayout(0, 0));
	/**
	 * Column of section headers and signet labels rebuilt by reloadSignetsList; it is the view of
	 * scrollSignetsList.
	 */
	private final JPanel signetsListPanel = new JPanel(new VerticalLayout(0));
	private final XScrollPane scrollSignetsList = new XScrollPane(signetsListPanel);
	/**
	 * Set once by the static initializer from params.properties and read in createMenuBar to
	 * decide whether titanToggle joins the top toggles; it stays false on any read failure.
	 */
	private static boolean POKTOOLS_ACTIVATED = false;
	/**
	 * Created on the first click of titanToggle and reused afterwards.
	 */
	private PoktoolsWindow poktoolsWindow = null;
	/** the switch Version button */
	private final JHandApplyButton switchVersionButton = new JHandApplyButton(I18NManager.getMessage("switch.button"));

	/**
	 * Prefix for the progress bar text while files are imported; importProgressed appends a space,
	 * the percentage and " %".
	 */
	private static String messageImportProgress = I18NManager.getMessage("progress.import");
	/**
	 * Assigned at the start of the constructor so that getMainPanel() already returns this
	 * instance while the constructor is still building the desktop panel.
	 */
	private static MainPanel mainPanel;
	
	public static int openFrameCount = 0;
	public static final int xOffset = 30, yOffset = 30;
	

	/**
	 * Status bar carrying the refresh and history buttons, the signet drop-down, the signet button
	 * and the export button; it paints its own vertical gradient instead of the look-and-feel
	 * background.
	 */
	JXStatusBar navigationBar = new JXStatusBar(){
		public void paintComponent(Graphics g) {
			// Setup Java2D
			Graphics2D g2d = (Graphics2D) g;
		
			// Create gradient
			int w = this.getWidth();
			int h = this.getHeight();
			Color endColor = ColorVariables.toolbarColor;
			// The top edge uses a darker shade of the toolbar colour and the gradient fades to the
			// plain colour at the bottom, so on a 24-pixel bar the colour at y=12 lies halfway
			// between the two.
			Color startColor = endColor.darker();
			GradientPaint gp = new GradientPaint(0, 0, startColor, 0, h, endColor);

			// Paint the background
			g2d.setPaint(gp);
			// Filling the whole bounds replaces the default background; no super call is made, and
			// child painting is left to the normal paintChildren pass.
			g2d.fillRect(0, 0, w, h);
		}

	};
	/**
	 * One signet editor shared by the signet button popup and by each signet label's rename
	 * action; callers reload it with the target node before showing it.
	 */
	private final SignetPopup signetPopup = new SignetPopup();
	/**
	 * Starts with the empty-signet icon; checkSignets switches its icon and tooltip, and the
	 * edition menu item, between add and modify states depending on whether the current node is
	 * stored as a signet.
	 */
	private final XHandDropDownButton signetButton = SelnolinApplication.getGuiService().createHandDropDownButton(noSignetIcon);
	/**
	 * Shows the current node's breadcrumb text and icon, set by setCurrentGlobalNavigationNode;
	 * opening it rebuilds a grid of the signets of the current module.
	 */
	private final XHandDropDownButton navigationDropDown = SelnolinApplication.getGuiService().createHandDropDownButton()
			.setAlignment(SwingConstants.LEFT);
	
	/**
	 * Import progress bar in the menu toolbar, hidden at start and registered with the main window
	 * in createMenuBar; importProgressed writes its value and text, and a click opens the import
	 * progress dialog.
	 */
	private final JProgressBar importProgressBar = new JProgressBar(JProgressBar.HORIZONTAL);
	
	/**
	 * Holder for the optional system monitor; updateSystemMonitor swaps its content and toggles
	 * its visibility from the display.system property.
	 */
	private final JPanel monitorPanel = new JPanel(new BorderLayout(0, 0));
	private JComponent systemMonitor;
	
	private final JLabel userLabel = new JLabel();
	
	/**
	 * Edit menu whose items act on the current data view; it is disabled while the desktop card is
	 * shown.
	 */
	private final JMenu editionMenu = new XMenu(I18NManager.getMessage("window.menu.edition"));
	private final JMenuItem signetItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.signet"), signetIcon);
	private final JMenuItem selectAllItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.select_all"), selectAllIcon);
	private final JMenuItem searchItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.search"), searchIcon);
	private final JMenuItem exportItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.export"), exportImageIcon);
	private final JMenuItem refreshItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.refresh"), refreshIcon);
	/**
	 * Export button on the navigation bar; it dispatches the export action command, the same path
	 * as the Ctrl+E menu item.
	 */
	private final JHandButton exportButton = new JHandButton(exportImageIcon);
	
	/**
	 * Tab panels created in createCenterPanel and registered in globalTabs under ids 2, 3, 20, 4,
	 * 8 and 5.
	 */
	GameGlobalTab gameGlobalTab;

	HandGlobalTab handsGlobalTab;
	GlobalTab handsStatisticsGlobalTab;
	
	StatisticGlobalTab statsGlobalTab;
	PlayerGlobalTab playersGlobalTab;
	
	/**
	 * The dialogs below are created on first use by their getters or open methods; some of these
	 * rebuild the dialog when the owner window changes or on every opening, others keep one
	 * instance for the life of the panel.
	 */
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
	/**
	 * Tab panels keyed by tab id; getGlobalTab looks up this map, so an id that was never
	 * registered yields null.
	 */
	private final HashMap<Integer, GlobalTab> globalTabs = new HashMap<Integer, GlobalTab>();
	/**
	 * Created with the panel, but its init runs on a background thread started by the constructor.
	 */
	ImportFrame importFrame = new ImportFrame();
	private ImportGlobalTab importGlobalTab;
	ImportOptionsDialog importOptionsDialog = null;
	HudConfigDialog hudsConfigDialog = null;
	/**
	 * Plain button used as a toggle: its text, icon and background reflect the hud_autostart
	 * property, and startStopHUD rewrites them after a countdown.
	 */
	final JHandButton hudActivateToggleButton = new JHandButton();
	/**
	 * Concentration toggle, shown only when display.concentration is true; the overrides give it
	 * the hand-button colour when selected and a transparent background otherwise.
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
	
	/**
	 * Created on the event dispatch thread after the constructor's current event finishes, so
	 * getReplayer() yields null until that queued task has run.
	 */
	private static Replayer replayer;
	
	protected final Dimension elementsDimension = new Dimension(153, 30);
	/**
	 * Desktop import buttons; changeImportStatus enables or disables them together with the import
	 * menu items.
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
	/**
	 * The imported label text may carry centring markup, which is stripped so the menu item shows
	 * plain text.
	 */
	private final JMenuItem importMenuItem =
			new XMenuItem(I18NManager.getMessage("imports.start").replace("<html><center>", "").replace("</center></html>", ""));
	private final JMenuItem manualImportFolderButton =
			new XMenuItem(I18NManager.getMessage("imports.manual.folder") + "...");
	private final JMenuItem manualImportFilesButton =
			new XMenuItem(I18NManager.getMessage("imports.manual.files") + "...");
	private final JMenuItem manualImportProcessedButton =
			new XMenuItem(I18NManager.getMessage("imports.manual.processed") + "...");
	/**
	 * Assigned near the end of the constructor, after the hand-count timer is scheduled; that
	 * timer reads it, and its first run comes ten seconds later.
	 */
	private final LiveWindow liveWindow;
	private final JHandButton liveButton = new JHandButton(I18NManager.getMessage("LIVE"), 
			XImageIcon.getIcon("/images/live/live-32x32.png"));

	public static final boolean withDesktop = true;

	/**
	 * Shared size for the signets column width, signet labels and section headers.
	 */
	public static final Dimension menuDimension = new Dimension(180, 28);
	
	/**
	 * Builds the whole panel in a fixed order: menu toolbar, tab toolbar with navigation bar,
	 * desktop card, data card, signets sidebar, then the south strip, timers and the live window.
	 * The navigation history stays empty here; startCheckFilterPanels fills it later.
	 */
	public MainPanel(){
		super(new BorderLayout(0, 0));
		// Published first because createDesktopPanel calls getMainPanel() while this constructor
		// is still running.
		mainPanel = this;
		// Queued on the event dispatch thread; the replayer becomes available only once the queue
		// reaches this task.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				replayer = new Replayer();
			}
		});

		
		setBorder(new EmptyBorder(0, 0, 0, 0));
		setOpaque(true);
		setBackground(darkGreyColor.darker());
		
		// A stored starting tab of 1, 5, 6 or 7 is replaced by 2, the games tab. For example a
		// stored 5 becomes 2, while 3, 4, 8 and 20 are kept.
		if( (SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2) > 4 &&
				SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2) < 8) || 
				SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2) == 1){
			SelnolinApplication.getParametersService().updateProperty("globaltab", 2);
		}
		
		// createMenuBar sets up the import progress bar, the edition menu and the desktop/data
		// toggle group used further down.
		createMenuBar();
		
		// Must run before createDesktopPanel: it fills the toggles map that the desktop reuses in
		// its tournament and cash-game sections. It also mounts the navigation bar into
		// centerPanel.
		createMainToolbar();
		
		createDesktopPanel();
		// Creates and registers the tab panels; listeners and navigation only reach them later, at
		// click time.
		createCenterPanel();
		globalCenterPanel.setBorder(new MatteBorder(2, 0, 0, 0, orangeColor));
		
		JPanel globalDesktopPanel = new JPanel(new BorderLayout(2, 0));
		globalDesktopPanel.setBackground(Color.BLACK);
		globalDesktopPanel.add(desktopPanel, BorderLayout.CENTER);
		
		JPanel globalSignetsPanel = new JPanel(new BorderLayout(0, 0));
		globalDesktopPanel.add(globalSignetsPanel, BorderLayout.WEST);
		
		final JPanel signetsPanel = new JPanel(new BorderLayout(0, 2));
		signetsPanel.setPreferredSize(new Dimension(menuDimension.width, 200));
		
		// Collapsed form of the sidebar: a narrow black strip with a vertical label and an open
		// icon, shown instead of signetsPanel when the list is hidden.
		final JPanel hiddenSignetsPanel = new JPanel(new BorderLayout(0, 0));
		hiddenSignetsPanel.setBackground(Color.BLACK);
		hiddenSignetsPanel.setCursor(handCursor);
		
		final JLabel hiddenSignetsLabel = new JLabel(I18NManager.getMessage("signets.list"), signetsListIcon, JLabel.CENTER);
		// Rotates the label text so it reads vertically along the strip.
		hiddenSignetsLabel.setUI(new VerticalLabelUI(false));
		
		hiddenSignetsLabel.setOpaque(true);
		hiddenSignetsLabel.setBackground(Color.BLACK);
		hiddenSignetsLabel.setCursor(handCursor);
		hiddenSignetsLabel.setToolTipText(I18NManager.getMessage("general.buttons.show_signets"));
		// Shared by the vertical label and the open icon: it persists show_signets as true, swaps
		// the two panels and lays the whole panel out again on a later event so the changed
		// sidebar width is applied.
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
		
		// Initial state comes from show_signets, which defaults to visible when never stored.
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
		// Mirror of openListener: persists show_signets as false and collapses the sidebar to the
		// strip.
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
		
		// Right-to-left orientation places the vertical scroll bar on the left edge of the list,
		// and horizontal scrolling is turned off so long names are clipped.
		scrollSignetsList.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		scrollSignetsList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		signetsPanel.add(scrollSignetsList, BorderLayout.CENTER);
		signetsListPanel.setOpaque(false);
		
		// Card order matters: DESKTOP is the first card, which the desktop toggle's action
		// listener shows with first().
		globalCenterPanel.add(globalDesktopPanel, "DESKTOP");
		globalCenterPanel.add(centerPanel, "DATA");
		add(globalCenterPanel, BorderLayout.CENTER);
		// A software_tab value in params.properties overrides the stored preference, which in turn
		// defaults to 1, the desktop.
		int softwareTab = ParameterService.getParamsPropertiesInt("software_tab", 
				SelnolinApplication.getParametersService().getPropertyInt("software_tab", 1));
		// 1 shows the desktop with a freshly built signet list; any other value shows the data
		// view.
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
		
		// Keeps the two toggles exclusive and persists the choice. Both checks test isSelected, so
		// change events for rollover or press on an unselected toggle do nothing, while any change
		// event on the selected desktop toggle rebuilds the signet list again.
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
		
		desktopToggle.addChangeListener(listener);
		dataToggle.addChangeListener(listener);
		
		createNavigationBar();
		
		// Runs the sync panel's validity check immediately and then every 60000 ms on the timer's
		// own thread.
		java.util.Timer validityTimer = new java.util.Timer();
		validityTimer.schedule(new TimerTask(){
			public void run(){
				SelnolinApplication.getSyncService().getSyncPanel().checkValidity();
			}
		}, 0, 1000*60);
		// The sync panel is placed before checkChangelog runs, so the banner, if any, sits above
		// it in the north slot.
		southPanel.add(SelnolinApplication.getSyncService().getSyncPanel(), BorderLayout.CENTER);
		createCloudIndicator();
		
		checkChangelog();
		
		add(southPanel, BorderLayout.SOUTH);
		
		// ImportFrame.init runs on a separate thread named after this class, so construction does
		// not wait for it.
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
				lastNbHands = nbHands;
			}
		}, 10000, 1000);
		// Reopens the live window at startup when params.properties asks for it, using the stored
		// session type with default 1.
		liveWindow = new LiveWindow();
		if(ParameterService.getParamsPropertiesBoolean("live_window.open", false)){
			liveWindow.setCurrentSessionType(SelnolinApplication.getParametersService().getPropertyInt("globaltab.session_type", 1));
			SelnolinWindow.getWindow().addFrame(liveWindow);
		}
		
		SelnolinApplication.getPokerStarsImportService().init();
	}
	
	/**
	 * Starts the first navigation after a one-second pause, off the event dispatch thread: the
	 * stored tab (negative values become 2) provides its selected module's node, which fills the
	 * empty history slot and reloads navigation. If that throws, tab 2 is tried the same way;
	 * afterwards the list polling of checkFiltersPanel starts in every case.
	 */
	public void startCheckFilterPanels(){
		new Thread("mainPanel1"){
			
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (Exception e) {
				}
				try{
					int tabId = SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2);
					if(tabId < 0){
						tabId = 2;
					}
					GlobalNavigationNode globalNode = getGlobalTab(tabId).getSelectedModule().getGlobalNavigationNode();
					// add is false: with an empty history and index 0 the node is appended as the
					// first entry.
					setCurrentGlobalNavigationNode(globalNode, false, true);
				}catch(Exception e){
					SelnolinUtils.error(e.getMessage(), e);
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

	/** Nodes **/
	private List<GlobalNavigationNode> globalNavigationNodes = new ArrayList<GlobalNavigationNode>();
	
	//*** Actions ***
	
	private final XMenuItem openSignetMenuItem = new XMenuItem(I18NManager.getMessage("general.buttons.open"));
	private final XMenuItem renameSignetMenuItem = new XMenuItem(I18NManager.getMessage("general.buttons.rename"), MainPanel.editIcon);
	private final XMenuItem deleteSignetMenuItem = new XMenuItem(I18NManager.getMessage("general.buttons.delete"), MainPanel.deleteIcon);

	/**
	 * Shows a blue banner above the sync panel when the stored changelog flag is not yet true or
	 * params.properties forces it with changelog=true, then stores the flag so the banner appears
	 * once unless forced. Both buttons hide the banner; the open button also browses to the server
	 * address followed by the guide.8.url message.
	 */
	private void checkChangelog() {
		
		if (!SelnolinApplication.getParametersService().getPropertyBoolean("changelog_coinpoker")
				|| ParameterService.getParamsPropertiesBoolean("changelog", false)) {

			final JPanel changeLogPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0)) {
				public void paintComponent(Graphics g) {
					Graphics2D g2d = (Graphics2D)g;
					int w = getWidth(); 
					int h = getHeight();
					
					g2d.setPaint(ColorVariables.blueColor);
					g2d.fillRect(0, 0, w, h);
				}
			};

			JLabel infoLabel = new JLabel(
				"<html>"+I18NManager.getMessage("frames.launch.changelog.content")+"</html>",
				SwingConstants.CENTER);
			infoLabel.setForeground(Color.WHITE);
			infoLabel.setFont(infoLabel.getFont().deriveFont(14F));
			infoLabel.setBorder(new EmptyBorder(6, 6, 6, 6));
			
			// FlowLayout ignores the WEST constraint, so the label is simply the first item of the
			// centred row.
			changeLogPanel.add(infoLabel, BorderLayout.WEST);

			JHandButton open = new JHandButton(I18NManager.getMessage("frames.launch.changelog.header.title"));

			open.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					changeLogPanel.setVisible(false);
					// Revalidating the south strip lets it shrink once the banner is hidden.
					southPanel.revalidate();
					southPanel.repaint();
					try {
						GuiUtils.browse(new URI(SelnolinApplication.getApplicationService().getServer()+I18NManager.getMessage("guide.8.url")));
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			});

			changeLogPanel.add(open);
			
			JHandButton close = new JHandButton(I18NManager.getMessage("general.buttons.close"));
			
			close.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					changeLogPanel.setVisible(false);
					southPanel.revalidate();
					southPanel.repaint();
				}
			});
			
			// Added to the north slot of southPanel before southPanel itself is added to this
			// panel in the constructor.
			southPanel.add(changeLogPanel, BorderLayout.NORTH);
			changeLogPanel.add(close);
			SelnolinApplication.getParametersService().updateProperty("changelog_coinpoker", true);
		}
		
	}

	public LiveWindow getLiveWindow() {
		return liveWindow;
	}

	/**
	 * Rebuilds the signet sidebar from the filter service's list. A section header is inserted
	 * before the first signet of module 1 (tournaments icon) and before the first of module 2
	 * (cash-game icon), each at most once, so headers group correctly only if the list arrives
	 * ordered by module: modules [1, 1, 2] give header 1, two labels, header 2, one label. Each
	 * label takes its icon from getNodeItem but the signet's own name as text.
	 */
	public void reloadSignetsList() {
		
		SelnolinUtils.debug("reloadSignetsList()");
		
		signetsListPanel.removeAll();
		
		List<GlobalNavigationNode> globalNavigationNodes = SelnolinApplication.getFilterService().getSignets();
		
		boolean mttFound = false;
		boolean cashgameFound = false;
		
		for (GlobalNavigationNode globalNode : globalNavigationNodes) {
			SelnolinUtils.info("adding signet "+globalNode.getName());
			if (globalNode.getModule()==1 && !mttFound) {
				mttFound = true;
				JLabel label = new JLabel("    "+I18NManager.getMessage("tabs.mypoker.filters.game.session_type.1"), tournamentsIcon, SwingConstants.LEFT);
				label.setOpaque(true);
				label.setBackground(toolbarColor);
				label.setPreferredSize(menuDimension);
				label.setBorder(new MatteBorder(1, 0, 1, 0, Color.BLACK));
				signetsListPanel.add(label);
			} else if (globalNode.getModule()==2 && !cashgameFound) {
				cashgameFound = true;
				JLabel label = new JLabel("    "+I18NManager.getMessage("tabs.mypoker.filters.game.session_type.2"), cashgameIcon, SwingConstants.LEFT);
				label.setOpaque(true);
				label.setBackground(toolbarColor);
				label.setPreferredSize(menuDimension);
				label.setBorder(new MatteBorder(1, 0, 1, 0, Color.BLACK));
				signetsListPanel.add(label);
			}
			JMenuItem item = getNodeItem(globalNode);
			signetsListPanel.add(createSignetMenuItem(globalNode.getName(), item.getIcon(), globalNode));
		}
		
		// Scrolling the viewport to a small rectangle at the origin brings the top of the rebuilt
		// list into view.
		scrollSignetsList.getViewport().scrollRectToVisible(new Rectangle(0, 0, 20, 20));
		
	}
	
	/**
	 * Sidebar entry for one stored signet: it highlights on hover, opens its node on a single left
	 * click, and offers open, rename and delete through the shared popup items on a popup-trigger
	 * release.
	 */
	protected class SignetMenuLabel extends JLabel {
		
		/**
		 * True while the pointer is over the label; updateStatus reads it to pick the background.
		 */
		boolean mouseOver = false;
		
		final GlobalNavigationNode node;
		
		public GlobalNavigationNode getNode() {
			return node;
		}
		
		/**
		 * Stores the node and styles the label: 15 pixels of left padding and icon gap, hand
		 * cursor and the shared menu size.
		 */
		public SignetMenuLabel(String text, Icon icon, final GlobalNavigationNode node) {
			super(text);
			
			this.node = node;
			
			// A null icon is replaced by a fully transparent 16x16 image so every label keeps the
			// same text indent.
			if (icon==null) {
				icon = new ColoredImageIcon(new Color(0, 0, 0, 0), 16, 16);
			}
			setIcon(icon);
			setPreferredSize(menuDimension);
			setIconTextGap(15);
			setCursor(IconVariables.handCursor);
			setBorder(new EmptyBorder(0, 15, 0, 0));
			
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseExited(MouseEvent arg0) {
					mouseOver = false;
					updateStatus();
				}

				@Override
				public void mouseEntered(MouseEvent arg0) {
					mouseOver = true;
					updateStatus();
				}
				
				@Override
				public void mouseReleased(final MouseEvent evt) {
					// Popup detection is delegated to the GUI service; only a single-click release
					// opens the menu.
					if (SelnolinApplication.getGuiService().isPopupTrigger(evt) && evt.getClickCount() == 1) {
						JPopupMenu popup = new JPopupMenu();
						// remove previous listeners
						for (ActionListener l : openSignetMenuItem.getActionListeners()) {
							openSignetMenuItem.removeActionListener(l);
						}
						// Open behaves like a left click: show the data view, then add the node to
						// history if it differs from the current node, or replace the current
						// entry in place without reloading navigation if it is the same.
						openSignetMenuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent arg0) {
								dataToggle.setSelected(true);
								globalCardLayout.show(globalCenterPanel, "DATA");
								if (!node.equals(getCurrentGlobalNavigationNode())) {
									setCurrentGlobalNavigationNode(node, true, true);
								} else {
									setCurrentGlobalNavigationNode(node, false, false);
								}
							}
						});
						// remove previous listeners
						for (ActionListener l : renameSignetMenuItem.getActionListeners()) {
							renameSignetMenuItem.removeActionListener(l);
						}
						// Rename reuses the shared signet editor inside a fresh popup, placed 2
						// pixels right of and below the original click point.
						renameSignetMenuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent arg0) {
								JPopupMenu editPopup = new JPopupMenu();
								editPopup.add(signetPopup);
								signetPopup.reload(node);
								editPopup.show(SignetMenuLabel.this, (int)(evt.getX()+2), (int)(evt.getY()+2));
							}
						});
						// remove previous listeners
						for (ActionListener l : deleteSignetMenuItem.getActionListeners()) {
							deleteSignetMenuItem.removeActionListener(l);
						}
						// Delete removes the node from storage, refreshes the signet button state
						// and rebuilds the sidebar, which also drops this label from view.
						deleteSignetMenuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent arg0) {
								SelnolinApplication.getFilterService().deleteGlobalNavigationNode(node);
								checkSignets();
								reloadSignetsList();
							}
						});
						popup.add(openSignetMenuItem);
						popup.add(renameSignetMenuItem);
						popup.addSeparator();
						popup.add(deleteSignetMenuItem);
						popup.show(SignetMenuLabel.this, (int)(evt.getX()+2), (int)(evt.getY()+2));
					}
				}
				
				@Override
				public void mouseClicked(final MouseEvent evt) {
					// A single left click opens the node with the same add-or-replace rule as the
					// popup's open item.
					if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 1) {
						dataToggle.setSelected(true);
						globalCardLayout.show(globalCenterPanel, "DATA");
						if (!node.equals(getCurrentGlobalNavigationNode())) {
							setCurrentGlobalNavigationNode(node, true, true);
						} else {
							setCurrentGlobalNavigationNode(node, false, false);
						}
					} else if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
						 
					}
				}
			});
			
			updateStatus();
		}
		
		/**
		 * Both states are opaque; only the background colour changes between hover and rest.
		 */
		public void updateStatus() {
			if (mouseOver) {
				setOpaque(true);
				setBackground(ColorVariables.notSelectedLineColor);
			} else {
				setOpaque(true);
				setBackground(ColorVariables.notSelectedLineColorOdd.darker());
			}
		}
	};


	/**
	 * Every label created by createSignetMenuItem is appended here; reloadSignetsList does not
	 * clear it.
	 */
	protected List<SignetMenuLabel> labels = new ArrayList<SignetMenuLabel>();
	
	/**
	 * Creates a sidebar label for a signet and records it in labels.
	 */
	protected JLabel createSignetMenuItem(String text, Icon icon, final GlobalNavigationNode node) {
		
		final SignetMenuLabel label = new SignetMenuLabel(text, icon, node);
		labels.add(label);
		
		return label;
	}

	/**
	 * Open a quick search with pre-filled params, using the module's selected sub module.
	 */
	public void showModule(int tab, int module, Properties filters) {
		// Switches to the data card and raises the window before delegating with the module's
		// currently selected submodule.
		dataToggle.setSelected(true);
		globalCardLayout.show(globalCenterPanel, "DATA");
		putOnTop();
		showModule(tab, module, getGlobalTab(tab).getModule(module).getSelectedSubModuleInt(), filters);
	}

	/**
	 * Open a quick search with pre-filled params.
	 */
	public void showModule(int tab, int module, int subModule, Properties filters) {
		dataToggle.setSelected(true);
		globalCardLayout.show(globalCenterPanel, "DATA");
		putOnTop();
		// The tab and module must be registered, otherwise getGlobalTab or getModule returns null
		// before putSearchNode is reached.
		getGlobalTab(tab).getModule(module).putSearchNode(subModule, filters, true);
	}

	//*** Toolbar ***
	/** Default toolbar */
	private final JToolBar menuBar = new JToolBar();
	/**
	 * Extra tools button, added to the top toggles only when POKTOOLS_ACTIVATED is true; its
	 * window is created on first click.
	 */
	JHandButton titanToggle = new JHandButton("TITAN", XImageIcon.getIcon("/images/poktools/poktools-24x24.png"));
	/**
	 * Link button that browses to a language-specific path; it sits in the top toggles with an
	 * orange border.
	 */
	JHandButton opencardsButton = new JHandActionButton("Opencards", opencardsIcon);

    /**
     * Menus whose submenus are rebuilt every time they open, so they reflect the HUDs, profiles
     * and sites in memory at that moment.
     */
    private final XMenu hudMenu = new XMenu(I18NManager.getMessage("window.menu.config.hud"));
    private final XMenu hudListMenu = new XMenu(I18NManager.getMessage("window.menu.config.hud.edit"));
    private final XMenu profileListMenu = new XMenu(I18NManager.getMessage("window.menu.config.profile.edit"));

    private final XMenu importMenu = new XMenu(I18NManager.getMessage("window.menu.config.import"));
    private final XMenu sitesListMenu = new XMenu(I18NManager.getMessage("imports.sites"));

    private final XMenu optionsMenu = new XMenu(I18NManager.getMessage("window.menu.config.options"));
    private final XCheckBoxMenuItem chatCheckItem = new XCheckBoxMenuItem(I18NManager.getMessage("window.menu.config.chat"));

    /**
     * Builds the menu toolbar: start, edit, HUD, import, options, language, help and about menus,
     * followed by the HUD start/stop button, the concentration toggle, the optional version
     * switch, the progress bar, the system monitor and the desktop/data toggles. Most items carry
     * an action command handled by actionPerformed; list submenus are rebuilt on selection.
     */
    private void createMenuBar() {
        add(menuBar, BorderLayout.NORTH);
        menuBar.setFloatable(false);

        // main menu bar
        JMenuBar barMenu = new JMenuBar();
        // start menu
        JMenu startMenu = new XMenu(I18NManager.getMessage("window.menu.start"));

        // my bookmarks
        final JMenu signetsMenu = new XMenu(I18NManager.getMessage("window.menu.selnolin.bookmarks"));
        signetsMenu.setIcon(signetIcon);
        startMenu.add(signetsMenu);
        // Refills the bookmarks submenu each time it is selected. Each item comes from
        // getNodeItem, whose listener already adds the node to history; the extra listener here
        // navigates again and reloads navigation only when the bookmark belongs to another tab
        // than the current node.
        signetsMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                signetsMenu.removeAll();
                final List<GlobalNavigationNode> signets = SelnolinApplication.getFilterService().getSignets();
                JMenuItem menu;
                for (GlobalNavigationNode bookmark : signets) {
                    menu = getNodeItem(bookmark);
                    menu.setText(bookmark.getName());
                    menu.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            setCurrentGlobalNavigationNode(bookmark, true, bookmark.getTab() != getCurrentGlobalNavigationNode().getTab());
                        }
                    });

                    signetsMenu.add(menu);
                }

                // A padded label stands in for an empty list so the submenu never opens blank.
                if (signets.size() == 0) {
                    signetsMenu.add(new JLabel("      " + I18NManager.getMessage("signets.empty") + "      "));
                }

            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        // my account
        JMenuItem loginMenuItem = new XMenuItem(I18NManager.getMessage("window.menu.selnolin.my_account").replace("[PSEUDO]", SelnolinApplication.getApplicationService().getPseudo()));
        loginMenuItem.setIcon(XImageIcon.getIcon("/images/user-16x16.png"));
        loginMenuItem.setBackground(Color.BLACK);
        loginMenuItem.setActionCommand("account");
        loginMenuItem.addActionListener(this);
        startMenu.add(loginMenuItem);
        startMenu.addSeparator();
        // news
        JMenuItem newsMenuItem = new XMenuItem(I18NManager.getMessage("tabs.7"));
        newsMenuItem.setIcon(XImageIcon.getIcon("/images/news/feed-16x16.png"));
        newsMenuItem.setBackground(Color.BLACK);
        newsMenuItem.setActionCommand("news");
        newsMenuItem.addActionListener(this);
        startMenu.add(newsMenuItem);
        startMenu.addSeparator();

        // live
        JMenuItem menuItem = null;
        JMenuItem liveResetMenuItem = new XMenuItem(I18NManager.getMessage("window.menu.live.reset") + "...");
        liveResetMenuItem.setIcon(realTimeIcon);
        liveResetMenuItem.setActionCommand("live.reset");
        liveResetMenuItem.addActionListener(this);
        startMenu.add(liveResetMenuItem);
        // repair
        JMenuItem repairMenuItem = new XMenuItem(I18NManager.getMessage("window.menu.repair") + "...");
        repairMenuItem.setIcon(SelnolinUtils.optionsIcon);
        repairMenuItem.setActionCommand("repair");
        repairMenuItem.addActionListener(this);
        startMenu.add(repairMenuItem);

        // backups
        JMenuItem backupsMenuItem = new XMenuItem(I18NManager.getMessage("window.menu.backups") + "...");
        backupsMenuItem.setIcon(SelnolinUtils.exportIcon);
        backupsMenuItem.setActionCommand("backups");
        backupsMenuItem.addActionListener(this);
        startMenu.add(backupsMenuItem);

        // databases
        JMenuItem databasesMenuItem = new XMenuItem(I18NManager.getMessage("window.menu.databases") + "...");
        databasesMenuItem.setIcon(dataIcon);
        databasesMenuItem.setActionCommand("databases");
        databasesMenuItem.addActionListener(this);
        startMenu.add(databasesMenuItem);

        // Backups are enabled only when the application service's mode check allows it: either
        // that mode is off or its connection is up. The second start-menu listener below repeats
        // this and also applies it to the account item.
        startMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                backupsMenuItem.setEnabled(!SelnolinApplication.getApplicationService().isOpenChips() || SelnolinApplication.getApplicationService().isOpenChipsConnected());
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });

        // save configuration
        JMenuItem saveMenuItem = new XMenuItem(I18NManager.getMessage("window.menu.save_config") + "...");
        saveMenuItem.setIcon(SelnolinUtils.exportIcon);
        saveMenuItem.setActionCommand("save_config");
        saveMenuItem.addActionListener(this);

        // load configuration
        JMenuItem loadMenuItem = new XMenuItem(I18NManager.getMessage("window.menu.load_config") + "...");
        loadMenuItem.setIcon(SelnolinUtils.importIcon);
        loadMenuItem.setActionCommand("load_config");
        loadMenuItem.addActionListener(this);
        startMenu.add(saveMenuItem);
        startMenu.add(loadMenuItem);

        startMenu.addSeparator();

        // exit
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.selnolin.exit"));
        menuItem.setIcon(XImageIcon.getIcon("/images/buttons/logout-16x16.png"));
        menuItem.setActionCommand("exit");
        menuItem.addActionListener(this);
        startMenu.add(menuItem);

        startMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                loginMenuItem.setEnabled(!SelnolinApplication.getApplicationService().isOpenChips() || SelnolinApplication.getApplicationService().isOpenChipsConnected());
                backupsMenuItem.setEnabled(!SelnolinApplication.getApplicationService().isOpenChips() || SelnolinApplication.getApplicationService().isOpenChipsConnected());
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });

        // signets and edit menu
        editionMenu.setActionCommand("edition");
        // The edit menu itself has an action command, but its items dispatch their own: bookmark
        // (Ctrl+B), select_all (Ctrl+A), search (Ctrl+F), export (Ctrl+E) and refresh (F5).
        editionMenu.addActionListener(this);

        signetItem.setActionCommand("bookmark");
        signetItem.addActionListener(this);
        signetItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK));
        editionMenu.add(signetItem);

        editionMenu.addSeparator();
        selectAllItem.setActionCommand("select_all");
        selectAllItem.addActionListener(this);
        selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
        editionMenu.add(selectAllItem);

        editionMenu.addSeparator();
        searchItem.setActionCommand("search");
        searchItem.addActionListener(this);
        searchItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
        editionMenu.add(searchItem);

        editionMenu.addSeparator();
        exportItem.setActionCommand("export");
        exportItem.addActionListener(this);
        exportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
        editionMenu.add(exportItem);

        editionMenu.addSeparator();
        refreshItem.setActionCommand("refresh");
        refreshItem.addActionListener(this);
        refreshItem.setAccelerator(KeyStroke.getKeyStroke("F5"));
        editionMenu.add(refreshItem);

        // my huds list
        menuItem = new XMenuItem(I18NManager.getMessage("huds.config.huds") + "...");
        menuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Routes through actionPerformed with a synthetic event so the menu and the
                // desktop button open the HUD dialog the same way.
                MainPanel.this.actionPerformed(new ActionEvent(this, 0, "my_huds"));
            }
        });
        hudMenu.add(menuItem);
        // Lists the HUDs currently in memory; choosing one gets the HUD filters dialog owned by
        // the main window and edits that HUD.
        hudListMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                hudListMenu.removeAll();

                final List<Helper> huds = SelnolinApplication.getHUDService().getHudsListInMemory();
                for (Helper hud : huds) {
                    XMenuItem menuItem = new XMenuItem(hud.getName());
                    menuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            getManageHudHelpersConfigDialog(SelnolinWindow.getWindow()).edit(hud);
                        }
                    });
                    hudListMenu.add(menuItem);
                }
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        hudMenu.add(hudListMenu);
        hudMenu.addSeparator();

        // my profiles
        menuItem = new XMenuItem(I18NManager.getMessage("huds.config.profiles") + "...");
        menuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MainPanel.this.actionPerformed(new ActionEvent(this, 0, "my_profiles"));
            }
        });
        hudMenu.add(menuItem);
        profileListMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                profileListMenu.removeAll();

                // Profiles are held in a map; its values are gathered into a list before one item
                // per profile is built.
                final TotalList<Helper> profiles = new TotalList<Helper>();
                profiles.addAll(SelnolinApplication.getHUDService().getProfilesInMemory().values());
                for (Helper profile : profiles) {
                    XMenuItem menuItem = new XMenuItem(profile.getName());
                    menuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            getManageProfileHelpersConfigDialog(SelnolinWindow.getWindow()).edit(profile);
                        }
                    });
                    profileListMenu.add(menuItem);
                }
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        hudMenu.add(profileListMenu);

        hudMenu.addSeparator();

        // players categorisation
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.categorisation.players") + "...");
        menuItem.setActionCommand("categorisation_players");
        menuItem.addActionListener(this);
        hudMenu.add(menuItem);

        // preferred seat
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.preferred_seats").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " ") + "...");
        menuItem.setActionCommand("preferred_seats");
        menuItem.addActionListener(this);
        hudMenu.add(menuItem);

        // HUD colors
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.colors"));
        menuItem.setActionCommand("statistics_colors");
        menuItem.addActionListener(this);
        hudMenu.add(menuItem);

        // statistics display
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.display"));
        menuItem.setActionCommand("statistics_display");
        menuItem.addActionListener(this);
        hudMenu.add(menuItem);

        // import configuration
        menuItem = new XMenuItem(I18NManager.getMessage("imports.configuration").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " ") + "...");
        menuItem.setActionCommand("import");
        menuItem.addActionListener(this);
        importMenu.add(menuItem);

        // site configuration
        sitesListMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                sitesListMenu.removeAll();

                for (Room site : SelnolinApplication.getRoomService().getSitesInOrder()) {
                    XMenuItem menuItem = new XMenuItem(site.getName(), GuiUtils.getIcon(site));
                    menuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            final RoomGlobalDialog dialog = new RoomGlobalDialog(site, SelnolinWindow.getWindow());
                            dialog.setLocationRelativeTo(MainPanel.this);
                            dialog.setVisible(true);
                        }
                    });
                    sitesListMenu.add(menuItem);
                }
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        importMenu.add(sitesListMenu);

        // import options
        menuItem = new XMenuItem(I18NManager.getMessage("imports.parameters").replace("<html><center>", "").replace("</center></html>", "").replace("<br>", " ") + "...");
        menuItem.setActionCommand("import_options");
        menuItem.addActionListener(this);
        importMenu.add(menuItem);

        importMenu.addSeparator();

        // start import
        importMenu.add(importMenuItem);
        importMenuItem.setActionCommand("import_start");
        importMenuItem.addActionListener(this);
        // Starts with every import control enabled; later calls to changeImportStatus toggle them
        // as a group.
        changeImportStatus(true);

        // manual import
        importMenu.add(manualImportFolderButton);
        manualImportFolderButton.setActionCommand("manual_import_folder");
        manualImportFolderButton.addActionListener(this);
        importMenu.add(manualImportFilesButton);
        manualImportFilesButton.setActionCommand("manual_import_files");
        manualImportFilesButton.addActionListener(this);

        importMenu.addSeparator();

        // manual import processed
        importMenu.add(manualImportProcessedButton);
        manualImportProcessedButton.setActionCommand("manual_import_processed");
        manualImportProcessedButton.addActionListener(this);

        // hand-history synchronization
        importMenu.add(synchroMenuItem);
        synchroMenuItem.setActionCommand("import_synchro");
        synchroMenuItem.addActionListener(this);
        // Two listeners react to the import menu opening; the second one recomputes the
        // manual-import items.
        importMenu.addMenuListener(new SynchroMenuListener(this));

        importMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                // Manual imports are enabled when no pseudo has logged in yet, when the user has
                // the manual-import right, or when the manual_import_disclaimer property is
                // missing or not "true". For example a logged-in user without the right and with
                // the property set to "true" gets all three items disabled. This overrides
                // whatever changeImportStatus set, each time the menu opens.
                manualImportFolderButton.setEnabled(getUserLastName() == null || SelnolinApplication.getApplicationService().hasRight(RIGHT_MANUAL_IMPORT) || (SelnolinApplication.getParametersService().getPropertyString("manual_import_disclaimer") == null || !SelnolinApplication.getParametersService().getPropertyString("manual_import_disclaimer").equals("true")));
                manualImportFilesButton.setEnabled(manualImportFolderButton.isEnabled());
                manualImportProcessedButton.setEnabled(manualImportFolderButton.isEnabled());
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });

        // limits
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.limits"));
        menuItem.setActionCommand("limits");
        menuItem.addActionListener(this);
        optionsMenu.add(menuItem);

        // zones
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.zones"));
        menuItem.setActionCommand("zones");
        menuItem.addActionListener(this);
        optionsMenu.add(menuItem);

        // hand groups
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.hand_groups") + "...");
        menuItem.setActionCommand("hand_groups");
        menuItem.addActionListener(this);
        optionsMenu.add(menuItem);

        optionsMenu.addSeparator();

        // sessions
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.categorisation.sessions") + "...");
        menuItem.setActionCommand("categorisation_sessions");
        menuItem.addActionListener(this);
        optionsMenu.add(menuItem);

        // hands categorisation
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.categorisation.hands") + "...");
        menuItem.setActionCommand("categorisation_hands");
        menuItem.addActionListener(this);
        optionsMenu.add(menuItem);

        optionsMenu.addSeparator();

        // my profiles
        menuItem = new XMenuItem(I18NManager.getMessage("my_profiles.toolbar.configure") + "...");
        menuItem.setActionCommand("pseudos");
        menuItem.addActionListener(this);
        optionsMenu.add(menuItem);

        // player aliases
        menuItem = new XMenuItem(I18NManager.getMessage("aliases.title") + "...");
        menuItem.setActionCommand("aliases");
        menuItem.addActionListener(this);
        optionsMenu.add(menuItem);

        optionsMenu.addSeparator();

        // exchange rates
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.exchange_rates") + "...");
        menuItem.setActionCommand("exchange_rates");
        menuItem.addActionListener(this);
        optionsMenu.add(menuItem);

        optionsMenu.addSeparator();

        // chat visible
        chatCheckItem.setActionCommand("chat");
        chatCheckItem.addActionListener(this);
        optionsMenu.add(chatCheckItem);

        optionsMenu.addSeparator();

        // keyboard shortcuts
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.hotkeys") + "...");
        menuItem.setActionCommand("hotkeys");
        menuItem.addActionListener(this);
        optionsMenu.add(menuItem);

        // other parameters
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.other_options") + "...");
        menuItem.setActionCommand("other_options");
        menuItem.addActionListener(this);
        optionsMenu.add(menuItem);

        // keep the chat checkbox in sync with the chat window
        optionsMenu.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                chatCheckItem.setSelected(SelnolinWindow.getWindow().isChatWindowVisible());
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent arg0) {
            }
        });

        // Two counter items for the data repository are added only when the logged-in pseudo
        // equals one fixed account name.
        if (SelnolinApplication.getApplicationService().getPseudo().equals("devtester")) {
            menuItem = new XMenuItem("RESET");
            menuItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    SelnolinApplication.getDataRepository().resetCount();
                }
            });
            optionsMenu.add(menuItem);

            menuItem = new XMenuItem("SHOW");
            menuItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    SelnolinApplication.getDataRepository().showCount();
                }
            });
            optionsMenu.add(menuItem);
        }

        final JMenu languageMenu = new XMenu(I18NManager.getMessage("login_dialog.language"));

        // One item per available language except the current one. Confirming writes the language
        // code to lang.txt in the install folder, resets the translations and exits with the
        // restart flag set; a write failure is logged and the restart still happens.
        for (final String language : I18NManager.availableLanguages) {
            if (language.equals(I18NManager.getLanguage())) {
                continue;
            }
            final XMenuItem languageItem = new XMenuItem(I18NManager.getMessage("login_dialog.language." + language));
            languageMenu.add(languageItem);

            languageItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    int answer = JOptionPane.showConfirmDialog(SelnolinWindow.getWindow(),
                            I18NManager.getMessage("language.switch.message").replace("[LANGUAGE]", languageItem.getText()),
                            I18NManager.getMessage("language.switch.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (answer == JOptionPane.YES_OPTION) {
                        try {
                            File langFile = new File(SelnolinUtils.getInstallFolder(), "lang.txt");
                            if (!langFile.exists()) {
                                langFile.createNewFile();
                            }
                            final FileWriter writer = new FileWriter(langFile);
                            writer.write(language);
                            writer.close();
                        } catch (Exception e) {
                            SelnolinUtils.error(e.getMessage(), e);
                        }
                        I18NManager.resetLanguage(language);
                        SelnolinWindow.getWindow().restartSoftware = true;
                        SelnolinWindow.getWindow().exit(true);
                    }

                    // Runs after either answer, including No.
                    doLayout();
                }
            });
        }

        // help menu
        final JMenu helpMenu = new XMenu(I18NManager.getMessage("window.menu.help"));

        // guide
        final JMenu guideMenu = new XMenu(I18NManager.getMessage("help.guide"));
        guideMenu.setIcon(XImageIcon.getIcon("/images/buttons/help-16x16.png"));
        helpMenu.add(guideMenu);
        // Guide entries 1 to 7; each opens the server address followed by the matching guide.N.url
        // message.
        for (int index = 1; index <= 7; index++) {
            final int finalIndex = index;
            menuItem = new XMenuItem(I18NManager.getMessage("guide." + index));
            menuItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        GuiUtils.browse(new URI(SelnolinApplication.getApplicationService().getServer() + I18NManager.getMessage("guide." + finalIndex + ".url")));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            guideMenu.add(menuItem);
        }
        helpMenu.addSeparator();

        // help with tools
        final JMenu forumMenu = new XMenu(I18NManager.getMessage("help.forum"));
        forumMenu.setIcon(XImageIcon.getIcon("/images/forum/forum-16x16.png"));
        helpMenu.add(forumMenu);
        // Forum entries 1 to 12, built the same way from the forum.N and forum.N.url messages.
        for (int index = 1; index <= 12; index++) {
            final int finalIndex = index;
            menuItem = new XMenuItem(I18NManager.getMessage("forum." + index));
            menuItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        GuiUtils.browse(new URI(SelnolinApplication.getApplicationService().getServer() + I18NManager.getMessage("forum." + finalIndex + ".url")));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            forumMenu.add(menuItem);
        }

        // FAQ
        menuItem = new XMenuItem(I18NManager.getMessage("help.faq"));
        menuItem.setActionCommand("faq");
        menuItem.addActionListener(this);
        helpMenu.add(menuItem);

        // dev tool
        helpMenu.addSeparator();
        menuItem = new XMenuItem("DevTool");
        menuItem.setIcon(parametersIcon);
        menuItem.setActionCommand("devtool");
        menuItem.addActionListener(this);
        helpMenu.add(menuItem);

        helpMenu.addSeparator();
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.support"));
        menuItem.setIcon(helpIcon);
        menuItem.setActionCommand("help");
        menuItem.addActionListener(this);
        helpMenu.add(menuItem);

        // about menu
        final JMenu aboutMenu = new XMenu("?");
        menuItem = new XMenuItem(I18NManager.getMessage("window.menu.about") + "...");
        menuItem.setActionCommand("about");
        menuItem.addActionListener(this);
        aboutMenu.add(menuItem);
        aboutMenu.addSeparator();

        // website
        for (int index = 8; index <= 8; index++) {
            final int finalIndex = index;
            menuItem = new XMenuItem(I18NManager.getMessage("guide." + index));
            menuItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        GuiUtils.browse(new URI(SelnolinApplication.getApplicationService().getServer() + I18NManager.getMessage("guide." + finalIndex + ".url")));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            aboutMenu.add(menuItem);
        }

        menuBar.add(barMenu);
        // add the start menu
        barMenu.add(startMenu);
        barMenu.add(editionMenu);
        // add the HUD menu
        barMenu.add(hudMenu);
        // add the import menu
        barMenu.add(importMenu);
        barMenu.add(optionsMenu);
        barMenu.add(languageMenu);
        barMenu.add(helpMenu);
        barMenu.add(aboutMenu);

        // Initial appearance follows hud_autostart: true shows the deactivate label with the stop
        // icon on dark grey, false the activate label with the start icon on red.
        getHudActivateToggleButton().setVerticalAlignment(SwingConstants.CENTER);
        if (SelnolinApplication.getParametersService().getPropertyBoolean("hud_autostart")) {
            getHudActivateToggleButton().setText(I18NManager.getMessage("myhud.toolbar.hud_desactivate"));
            getHudActivateToggleButton().setIcon(stopHudIcon);
            getHudActivateToggleButton().putClientProperty("Synthetica.background", darkGreyColor);
            getHudActivateToggleButton().putClientProperty("Synthetica.background.alpha", 1f);
        } else {
            getHudActivateToggleButton().setText(I18NManager.getMessage("myhud.toolbar.hud_activate"));
            getHudActivateToggleButton().setIcon(startHudIcon);
            getHudActivateToggleButton().putClientProperty("Synthetica.background", redColor);
            getHudActivateToggleButton().putClientProperty("Synthetica.background.alpha", 1f);
        }
        // The target state is the negation of the stored flag: with hud_autostart false, a click
        // starts monitoring.
        getHudActivateToggleButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                final boolean monitoring = !SelnolinApplication.getParametersService().getPropertyBoolean("hud_autostart");
                startStopHUD(monitoring);
            }
        });
        barMenu.add(getHudActivateToggleButton());

        barMenu.add(concentrationToggleButton);
        concentrationToggleButton.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("concentration"));
        // Flips the stored concentration flag, refreshes the dashboard summary, then reinitialises
        // the tables of both the tournament and cash-game variants of the game list, game result,
        // hand list and hand result panels so they rebuild with the new setting.
        concentrationToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                final boolean concentration = !SelnolinApplication.getParametersService().getPropertyBoolean("concentration");
                SelnolinApplication.getParametersService().updateProperty("concentration", concentration);
                ModuleSummary.updateConcentration();
                GameListPanel.getMttGameListPanel().initDataTable();
                GameListPanel.getCashGameListPanel().initDataTable();
                GameResultPanel.getMttGameResultPanel().initDataTable();
                GameResultPanel.getCashGameResultPanel().initDataTable();
                HandListPanel.getMttHandListPanel().initDataTable();
                HandListPanel.getCashHandListPanel().initDataTable();
                HandResultPanel.getMttHandResultPanel().initDataTable();
                HandResultPanel.getCashgameHandResultPanel().initDataTable();
            }
        });
        concentrationToggleButton.setVisible(SelnolinApplication.getParametersService().getPropertyBoolean("display.concentration", true));

        // The switch button appears only when the sync service reports an older version and no
        // migration has just happened. Confirming writes "1" to version.txt in the install folder
        // and restarts; the prompt wording depends on whether relaunching is supported. Write
        // errors are swallowed and leave the application running.
        try {
            if (SelnolinApplication.getSyncService().hasOldVersion()
                    && !SelnolinApplication.getGameService().hasJustMigrated()) {
                switchVersionButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        int answer = JOptionPane.showConfirmDialog(SelnolinWindow.getWindow(),
                                I18NManager.getMessage(Relauncher.isSupported() ? "switch.message.restart" : "switch.message"),
                                I18NManager.getMessage("switch.title"),
                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (answer == JOptionPane.YES_OPTION) {
                            try {
                                File file = new File(SelnolinUtils.getInstallFolder(), "version.txt");
                                final FileWriter writer = new FileWriter(file);
                                writer.write("1");
                                writer.close();
                                SelnolinWindow.getWindow().restartSoftware = true;
                                SelnolinWindow.getWindow().exit(true);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                menuBar.add(switchVersionButton);
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }

        // The glue pushes the following components to the right end of the toolbar.
        barMenu.add(GuiUtils.createCenteredPanel());
        menuBar.add(Box.createGlue());

        // The window keeps a reference to the bar; values run from 0 to 100 and the bar stays
        // hidden until an import shows it.
        SelnolinWindow.getWindow().setImportProgressBar(importProgressBar);
        importProgressBar.setBorder(new EmptyBorder(4, 0, 4, 10));
        importProgressBar.setPreferredSize(new Dimension(125, 30));
        importProgressBar.setMinimum(0);
        importProgressBar.setMaximum(100);
        importProgressBar.setValue(0);
        importProgressBar.setStringPainted(true);
        importProgressBar.putClientProperty("Synthetica.background", new Color(255, 64, 0));
        importProgressBar.putClientProperty("Synthetica.background.alpha", 1f);
        importProgressBar.setCursor(handCursor);
        importProgressBar.setVisible(false);
        // A click reuses the importprogress command, which shows the import progress dialog.
        importProgressBar.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                actionPerformed(new ActionEvent(MainPanel.this, 0, "importprogress"));
            }
        });
        menuBar.add(GuiUtils.createRightAlignedPanel(importProgressBar));

        final JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        rightPanel.setOpaque(false);
        // Visible from the start only when display.system is true; updateSystemMonitor fills it.
        monitorPanel.setVisible(SelnolinApplication.getParametersService().getPropertyBoolean("display.system", false));
        rightPanel.add(monitorPanel, BorderLayout.EAST);
        menuBar.add(monitorPanel);

        // Shows the pseudo with the window's icon; a failure here is only logged.
        getUserLabel().setHorizontalTextPosition(SwingConstants.RIGHT);
        getUserLabel().setBorder(new EmptyBorder(0, 0, 0, 7));
        try {
            getUserLabel().setText(SelnolinApplication.getApplicationService().getPseudo());
            getUserLabel().setIcon(XImageIcon.getIcon(SelnolinWindow.getWindow().getIconImage()));
        } catch (final Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }

        final JPanel topTogglesPanel = new JPanel(new HorizontalLayout(2));
        topTogglesPanel.setOpaque(true);
        topTogglesPanel.setBackground(Color.BLACK);
        ///////////// toggles desktop / data in hand
        topTogglesPanel.add(new ButtonWrapperPanel(desktopToggle));
        topTogglesPanel.add(new ButtonWrapperPanel(dataToggle));
        // The group keeps exactly one of desktop and data selected; the constructor's change
        // listener does the persisting.
        final ButtonGroup topGroup = new ButtonGroup();
        topGroup.add(desktopToggle);
        topGroup.add(dataToggle);

        if (POKTOOLS_ACTIVATED) {
            topTogglesPanel.add(new ButtonWrapperPanel(titanToggle));
        }

        opencardsButton.putClientProperty("Synthetica.background", darkGreyColor);
        // Browses to a relative path made of a fixed prefix and the current locale's language code
        // in lower case; errors are ignored.
        opencardsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    GuiUtils.browse(new URI(
                            "/opencards/" + I18NManager.getCurrentLocale().getLanguage().toLowerCase()));
                } catch (Exception e) {
                }
            }
        });
        final ButtonWrapperPanel replayWrapper = new ButtonWrapperPanel(opencardsButton);
        replayWrapper.setBorder(new LineBorder(orangeColor, 2));
        topTogglesPanel.add(replayWrapper);

        // favorites
        topTogglesPanel.add(navigationDropDown.getComponent());

        // first() shows the first card added to globalCenterPanel, which is DESKTOP.
        desktopToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reloadSignetsList();
                editionMenu.setEnabled(false);
                globalCardLayout.first(globalCenterPanel);
            }
        });
        dataToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editionMenu.setEnabled(true);
                globalCardLayout.show(globalCenterPanel, "DATA");
            }
        });
        // The tools window is built on the first click with argument 0 and only made visible again
        // on later clicks.
        titanToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (poktoolsWindow == null) {
                    poktoolsWindow = new PoktoolsWindow(0);
                }

                poktoolsWindow.setVisible(true);
            }
        });

        menuBar.add(topTogglesPanel);
    }

	/**
	 * Tab toggle currently highlighted; setCurrentGlobalNavigationNode clears it before selecting
	 * the toggle of the new tab.
	 */
	XToggleButton selectedToggle = null;

	/**
	 * Re-reads display.concentration so an options change can show or hide the concentration
	 * toggle without a restart.
	 */
	public void updateConcentrationToggle() {
		concentrationToggleButton.setVisible(SelnolinApplication.getParametersService().getPropertyBoolean("display.concentration", true));
	}

	/**
	 * Disabled button used as a label for the history position, such as "2 / 5".
	 */
	private final JHandButton nbPagesLabel = new JHandButton("");

	private final JHandButton firstButton = new JHandButton(XImageIcon.getIcon("/images/table/first.png"));
	private final JHandButton previousButton = new JHandButton(XImageIcon.getIcon("/images/table/previous.png"));
	private final JHandButton nextButton = new JHandButton(XImageIcon.getIcon("/images/table/next.png"));
	private final JHandButton lastButton = new JHandButton(XImageIcon.getIcon("/images/table/last.png"));
	private final JHandButton refreshButton = new JHandButton(refreshIcon);

	/**
	 * Fills the navigation status bar: a dark strip with refresh and the four history buttons
	 * around the position label, the signet drop-down stretched to fill, the signet button, the
	 * export button and a separator. It ends by refreshing the system monitor and queuing the
	 * first signet button check.
	 */
	protected void createNavigationBar() {
		getNavigationBar().setOpaque(true);
		getNavigationBar().setBackground(toolbarColor);
		// Turns off the status bar's automatic separators between items.
		getNavigationBar().putClientProperty(BasicStatusBarUI.AUTO_ADD_SEPARATOR, Boolean.FALSE);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttonsPanel.setOpaque(true);
		buttonsPanel.setBackground(new Color(21, 21, 21));

		Dimension buttonsDimension = new Dimension(30, 24);
		firstButton.setPreferredSize(buttonsDimension);
		previousButton.setPreferredSize(buttonsDimension);
		nextButton.setPreferredSize(buttonsDimension);
		lastButton.setPreferredSize(buttonsDimension);
		refreshButton.setPreferredSize(buttonsDimension);

		firstButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				first();
			}
		});
		previousButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				previous();
			}
		});

		nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				next();
			}
		});

		lastButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				last();
			}
		});

		refreshButton.setToolTipText(I18NManager.getMessage("general.buttons.refresh"));
		refreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				reloadData();
			}
		});

		buttonsPanel.add(refreshButton);
		buttonsPanel.add(firstButton);
		buttonsPanel.add(previousButton);
		nbPagesLabel.setEnabled(false);
		nbPagesLabel.setPreferredSize(new Dimension(90, 26));
		buttonsPanel.add(nbPagesLabel);
		buttonsPanel.add(nextButton);
		buttonsPanel.add(lastButton);

		navigationDropDown.putXClientProperty("Synthetica.background", darkGreyColor);
		navigationDropDown.putXClientProperty("Synthetica.background.alpha", Float.valueOf(1.0f));
		// Rebuilds the popup each time it opens. Signets of modules other than the current node's
		// are removed, iterating backwards so removals do not shift entries not yet visited.
		navigationDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigationDropDown.getPopupMenu().removeAll();
				List<GlobalNavigationNode> signets = SelnolinApplication.getFilterService().getSignets();
				for (int k = signets.size() - 1; k >= 0; k--) {
					if (signets.get(k).getModule() != getCurrentGlobalNavigationNode().getModule()) {
						signets.remove(k);
					}
				}
				// Grid sized to the number of signets, at most 10 lines
				int nbLines = signets.size();
				// An empty list still gets one line; the adjustment below then drops it to 0
				// lines, which GridLayout treats as any number of rows, leaving room for the
				// empty-list label.
				if (nbLines == 0) {
					nbLines = 1;
				}
				// Columns are the line count divided by 10, rounded up; then one row is dropped
				// when the padding would fill a whole row. For 23 signets: 3 columns of 10 lines
				// give 30 cells and 7 fillers, 7 is at least 3 so lines become 9 and fillers 4,
				// giving 27 cells for 23 items.
				int nbColumns = 1;
				if (nbLines > 10) {
					nbColumns = nbLines / 10;
					if (nbLines % 10 > 0) {
						nbColumns++;
					}
					nbLines = 10;
				}
				int nbLabels = nbColumns * nbLines - signets.size();
				if (nbLabels >= nbColumns) {
					nbLines--;
					nbLabels -= nbColumns;
				}
				navigationDropDown.getPopupMenu().setLayout(new GridLayout(nbLines, nbColumns, 0, 0));
				for (GlobalNavigationNode signet : signets) {
					SelnolinUtils.info("adding signet " + signet.getName() + " [" + signet.getId() + "]");
					JMenuItem item = getNodeItem(signet);
					item.setText(signet.getName());
					navigationDropDown.getPopupMenu().add(item);
				}
				if (signets.size() == 0) {
					navigationDropDown.getPopupMenu().add(new JLabel("      " + I18NManager.getMessage("signets.empty") + "      "));
				}
				// To fill the grid if necessary until nb signets == nb columns * nb lines
				if (nbLabels > 0) {
					for (int k = 0; k < nbLabels; k++) {
						JLabel label = new JLabel();
						label.setOpaque(true);
						label.setBackground(ColorVariables.toolbarColor);
						navigationDropDown.getPopupMenu().add(label);
					}
				}
				// Height is 32 pixels per popup component, fillers included, and the width matches
				// the drop-down.
				navigationDropDown.getPopupMenu().setPreferredSize(new Dimension(navigationDropDown.getBounds().width,
						navigationDropDown.getPopupMenu().getComponentCount() * 32));
			}
		});

		signetButton.setCursor(handCursor);
		signetButton.setToolTipText(I18NManager.getMessage("signets.add"));
		// The shared signet editor is reloaded with the current node each time the button opens
		// its popup.
		signetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				signetButton.getPopupMenu().removeAll();
				signetButton.getPopupMenu().add(signetPopup);
				signetPopup.reload(getCurrentGlobalNavigationNode());
			}
		});

		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "export"));
			}
		});
		exportButton.setToolTipText(I18NManager.getMessage("window.menu.edition.export"));

		getNavigationBar().add(buttonsPanel);
		// FILL lets the drop-down take the remaining width of the bar.
		getNavigationBar().add(navigationDropDown.getComponent(), JXStatusBar.Constraint.ResizeBehavior.FILL);
		getNavigationBar().add(signetButton.getComponent());
		getNavigationBar().add(exportButton);
		getNavigationBar().add(new JSeparator(JSeparator.VERTICAL));
		JLabel noSignetsLabel = new JLabel(I18NManager.getMessage("signets.description"), MainPanel.noSignetIcon, SwingConstants.CENTER);
		noSignetsLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		noSignetsLabel.setOpaque(true);
		noSignetsLabel.setBackground(toolbarColor.darker());

		updateSystemMonitor();
		// The Thread object only serves as a Runnable: invokeLater calls its run on the event
		// dispatch thread and no thread is started.
		SwingUtilities.invokeLater(new Thread("mainPanel2") {
			@Override
			public void run() {
				reinitBookmarks();
			}
		});

	}

	/**
	 * Index of the current node in the navigation history.
	 */
	private int navigationIndex = 0;

	/**
	 * Card layout of the data view; its cards are named after tab ids "2", "3", "4" and "8".
	 */
	CardLayout centerComponentsPanelCardLayout;
	JPanel centerComponentsPanel;

	/**
	 * Get global navigation nodes.
	 * 
	 * @return Global navigation nodes
	 */
	public List<GlobalNavigationNode> getGlobalNavigationNodes() {
		// Returns the live history list held in the field; setCurrentGlobalNavigationNode may
		// replace that field with a sub-list view when it truncates forward entries.
		return globalNavigationNodes;
	}

	/**
	 * Action triggered by global navigation "first" button.
	 */
	public void first() {
		// The current tab is read before the index changes, so it can be compared with the target
		// node's tab.
		int currentTab = getCurrentGlobalNavigationNode().getTab();
		// Navigation is reloaded only when the target lies on another tab. Because add is false,
		// the entry at the new index is replaced rather than a new one pushed.
		setNavigationIndex(0);
		setCurrentGlobalNavigationNode(getGlobalNavigationNodes().get(getNavigationIndex()), false, getGlobalNavigationNodes().get(getNavigationIndex()).getTab() != currentTab);
	}

	/**
	 * Action triggered by global navigation "previous" button.
	 */
	public void previous() {
		int currentTab = getCurrentGlobalNavigationNode().getTab();
		// Relies on checkFilterNavigationbuttons having disabled this button at index 0, since an
		// index of -1 would fail in get. From index 2 in a history of 4 this moves to index 1.
		setNavigationIndex(getNavigationIndex() - 1);
		setCurrentGlobalNavigationNode(getGlobalNavigationNodes().get(getNavigationIndex()), false, getGlobalNavigationNodes().get(getNavigationIndex()).getTab() != currentTab);
	}

	/**
	 * Action triggered by global navigation "next" button.
	 */
	public void next() {
		int currentTab = getCurrentGlobalNavigationNode().getTab();
		// At the last entry the next button is disabled; from index 2 in a history of 4 this moves
		// to index 3.
		setNavigationIndex(getNavigationIndex() + 1);
		setCurrentGlobalNavigationNode(getGlobalNavigationNodes().get(getNavigationIndex()), false, getGlobalNavigationNodes().get(getNavigationIndex()).getTab() != currentTab);
	}

	/**
	 * Action triggered by global navigation "last" button.
	 */
	public void last() {
		int currentTab = getCurrentGlobalNavigationNode().getTab();
		// Jumps to size - 1, which is index 3 for a history of 4.
		setNavigationIndex(getGlobalNavigationNodes().size() - 1);
		setCurrentGlobalNavigationNode(getGlobalNavigationNodes().get(getNavigationIndex()), false, getGlobalNavigationNodes().get(getNavigationIndex()).getTab() != currentTab);
	}

	/**
	 * Get current global navigation node.
	 * 
	 * @return Current global navigation node
	 */
	public GlobalNavigationNode getCurrentGlobalNavigationNode() {
		// Requires a non-empty history; before the first navigation the list is empty and get
		// throws IndexOutOfBoundsException.
		return getGlobalNavigationNodes().get(getNavigationIndex());
	}

	/**
	 * Set the current global navigation node.
	 * 
	 * @param globalNode
	 *            New global navigation node
	 * @param add
	 *            Set true if node must be added to the history, set false if node must replace current node
	 * @param navigationToReload
	 *            Set true if the local navigation must be reloaded
	 */
	public void setCurrentGlobalNavigationNode(GlobalNavigationNode globalNode, boolean add, boolean navigationToReload) {
		// justTitle is false, so the tab's data is reloaded.
		setCurrentGlobalNavigationNode(globalNode, add, false, navigationToReload);
	}

	/**
	 * Set the current global navigation node.
	 * 
	 * @param globalNode
	 *            New global navigation node
	 * @param add
	 *            Set true if node must be added to the history, set false if node must replace current node
	 * @param justTitle
	 *            Set true to skip reloading the tab data
	 * @param navigationToReload
	 *            Set true if the local navigation must be reloaded
	 */
	public void setCurrentGlobalNavigationNode(GlobalNavigationNode globalNode, boolean add, boolean justTitle, boolean navigationToReload) {
		// Two paths depending on the target tab. A synchronizable tab updates the shared header
		// (player, breadcrumb, session type, money), records a new node built from the target in
		// the history, persists tab, module, submodule and filter id, switches the data card and
		// tab toggle, hands the module a new node built from the target and reloads. Any other tab
		// only persists its module, submodule and filter, passes the node itself, always reloads
		// and leaves the history untouched. Any exception is logged and swallowed, so callers
		// never see a failure.
		try {
			if (getGlobalTab(globalNode.getTab()).isSynchronizable()) {
				PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(SelnolinApplication.getParametersService().getGlobalPlayerId());
				// Player id 0 is the no-player choice: the stored global id is written as 0 and
				// the drop-down shows the pseudos.0 message.
				if (player.getId() == 0) {
					SelnolinApplication.getParametersService().updateGlobalPlayerId(0);
					playerDropDown.setText("<html><center>" + I18NManager.getMessage("tabs.mypoker.filters.pseudos.0") + "</center></html>");
				} else {
					playerDropDown.setText("<html><center>" + player.getPseudo() + "</center></html>");
				}
				playerDropDown.setIcon(player.getBigIcon());

				JMenuItem item = getNodeItem(globalNode);
				getNavigationDropDown().setText(item.getText());
				getNavigationDropDown().setIcon(item.getIcon());
				// Adding truncates forward history first. For history [A, B, C] at index 0, adding
				// D keeps [A], appends D to get [A, D] and moves to index 1.
				if (add) {
					if (getGlobalNavigationNodes().size() > getNavigationIndex() + 1) {
						globalNavigationNodes = getGlobalNavigationNodes().subList(0, getNavigationIndex() + 1);
					}
					getGlobalNavigationNodes().add(new GlobalNavigationNode(globalNode));
					setNavigationIndex(getNavigationIndex() + 1);
				} else {
					// Replacing overwrites the entry at the index; on an empty history at index 0
					// the node is appended instead, which is how the first navigation seeds the
					// list.
					if (getGlobalNavigationNodes().size() > getNavigationIndex()) {
						getGlobalNavigationNodes().set(getNavigationIndex(), new GlobalNavigationNode(globalNode));
					} else {
						getGlobalNavigationNodes().add(new GlobalNavigationNode(globalNode));
					}
				}
				// Buttons are refreshed after the history change; in the add case
				// setNavigationIndex has already done so.
				checkFilterNavigationbuttons();

				int tabInt = getCurrentGlobalNavigationNode().getTab();
				int moduleInt = getCurrentGlobalNavigationNode().getModule();
				int subModuleInt = getCurrentGlobalNavigationNode().getSubModule();
				// Selects the session-type toggle keyed by the module id, 1 or 2, the only keys
				// createMainToolbar registers.
				sessionTypeToggles.get(moduleInt).setSelected(true);
				PokerVariables.Money money = SelnolinApplication.getParametersService().getGlobalMoney();
				moneyDropDown.setText(I18NManager.getMessage("tabs.mypoker.filters.game.money." + money));
				// Money ids are used 1-based here: id 1 picks element 0 of the selected-icon
				// array.
				moneyDropDown.setIcon(iconsMoneySelected[money.getId() - 1]);
				// These properties are what startCheckFilterPanels, checkFiltersPanel and the
				// money drop-down read back to restore and poll the current view.
				SelnolinApplication.getParametersService().updateProperty("globaltab", tabInt);
				SelnolinApplication.getParametersService().updateProperty("globaltab." + tabInt + ".module", moduleInt);
				SelnolinApplication.getParametersService().updateProperty("globaltab." + tabInt + "." + moduleInt + ".submodule", subModuleInt);
				SelnolinApplication.getParametersService().updateProperty("globaltab." + tabInt + "." + moduleInt + ".filter", getCurrentGlobalNavigationNode().getFilterNode().getId());
				// Shows the tab's card by its id as a string; CardLayout.show ignores names that
				// were never added.
				centerComponentsPanelCardLayout.show(centerComponentsPanel, "" + tabInt);
				// Si autre tab Poker => mettre à jour
				for (GlobalTab globalTab : getGlobalTabs().values()) {
					// Every synchronizable tab gets the same module stored, so switching tabs
					// keeps the tournament or cash-game choice.
					if (globalTab.isSynchronizable()) {
						SelnolinApplication.getParametersService().updateProperty("globaltab." + globalTab.getTab() + ".module", moduleInt);
					}
				}

				// The previous tab toggle is cleared by hand before the new one is selected;
				// getToggles has entries only for tabs 2, 3, 4 and 8.
				if (selectedToggle != null) {
					selectedToggle.setSelected(false);
				}
				selectedToggle = getToggles().get(tabInt);
				selectedToggle.setSelected(true);

				Module module = getGlobalTab(tabInt).getModules().get(moduleInt);
				module.setGlobalNavigationNode(new GlobalNavigationNode(globalNode), navigationToReload);
				// justTitle skips the data reload, leaving only the header, history, persisted
				// state and module node updated.
				if (!justTitle) {
					getGlobalTab(tabInt).reloadData();
				}
				// Edit-menu enabling and the signet button state are refreshed for synchronizable
				// tabs.
				if (getGlobalTab(tabInt).isSynchronizable()) {
					privateCheckEditionMenu();
					checkSignets();
				}
			} else {
				// Non-synchronizable tab: only this tab's module, submodule and filter are
				// persisted; the history, header and card stay as they were.
				int tabInt = globalNode.getTab();
				int moduleInt = globalNode.getModule();
				int subModuleInt = globalNode.getSubModule();
				SelnolinApplication.getParametersService().updateProperty("globaltab." + tabInt + ".module", moduleInt);
				SelnolinApplication.getParametersService().updateProperty("globaltab." + tabInt + "." + moduleInt + ".submodule", subModuleInt);
				SelnolinApplication.getParametersService().updateProperty("globaltab." + tabInt + "." + moduleInt + ".filter", globalNode.getFilterNode().getId());

				getGlobalTab(tabInt).getModules().get(moduleInt).setGlobalNavigationNode(globalNode, navigationToReload);
				getGlobalTab(tabInt).reloadData();
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Get the global navigation index.
	 * 
	 * @return global navigation index
	 */
	public int getNavigationIndex() {
		return navigationIndex;
	}

	/**
	 * Set the global navigation index and update filters navigation buttons.
	 * 
	 * @param navigationIndex
	 *            Global navigation index
	 */
	public void setNavigationIndex(int navigationIndex) {
		// No bounds check: callers keep the index between 0 and size - 1 and get the button
		// refresh that follows.
		this.navigationIndex = navigationIndex;
		checkFilterNavigationbuttons();
	}

	/**
	 * Get a node item.
	 * 
	 * @param globalNode
	 *            Le noeud de navigation globale
	 *            the global navigation node
	 * 
	 * @return l'item de menu lié à la cible du noeud de navigation
	 *         the menu item linked to the global navigation node target
	 */
	public JMenuItem getNodeItem(final GlobalNavigationNode globalNode) {
		// Builds a breadcrumb "tab > module > ..." from translated messages, completed per tab:
		// tabs 2 and 3 add the submodule and the filter name, 4 and 8 the submodule only, 5 the
		// filter name only, while 6 and unknown tabs stop after the trailing separator. For
		// example tab 3, module 2, submodule 1 gives tabs.3 > tabs.3.2 > tabs.3.2.1 > filter name,
		// with the hands icon.
		int tab = globalNode.getTab();
		int module = globalNode.getModule();
		int subModule = globalNode.getSubModule();

		String text = I18NManager.getMessage("tabs." + tab) + " > " + I18NManager.getMessage("tabs." + tab + "." + module) + " > ";
		Icon icon = null;
		switch (tab) {
		case 2:
			text += I18NManager.getMessage("tabs." + tab + "." + module + "." + subModule) + " > " + globalNode.getFilterNode().getName();
			icon = gameIcon;
			break;
		case 3:
			text += I18NManager.getMessage("tabs." + tab + "." + module + "." + subModule) + " > " + globalNode.getFilterNode().getName();
			icon = handsIcon;
			break;
		case 4:
			text += I18NManager.getMessage("tabs." + tab + "." + module + "." + subModule);
			icon = statisticsIcon;
			break;
		case 5:
			icon = roomsIcon;
			text += globalNode.getFilterNode().getName();
			break;
		case 6:
			icon = hudIcon;
			break;
		case 8:
			text += I18NManager.getMessage("tabs." + tab + "." + module + "." + subModule);
			icon = playersIcon;
			break;
		default:
		}

		// Translations may contain markup for multi-line buttons; it is removed so the breadcrumb
		// fits on one line, with line breaks turned into spaces.
		text = text.replace("<html>", "");
		text = text.replace("</html>", "");
		text = text.replace("<br>", " ");
		text = text.replace("<center>", "");
		text = text.replace("</center>", "");

		JMenuItem item = new XMenuItem(text, icon);
		// Choosing the item shows the data view and adds the node to history without reloading
		// navigation.
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				dataToggle.setSelected(true);
				globalCardLayout.show(globalCenterPanel, "DATA");
				setCurrentGlobalNavigationNode(globalNode, true, false);
			}
		});
		return item;
	}

	/**
	 * Update global navigation buttons.
	 */
	private void checkFilterNavigationbuttons() {
		// Example: index 0 in a history of 3 shows "1 / 3", disables first and previous and
		// enables next and last. The signet menu item is enabled on every call.
		signetItem.setEnabled(true);
		nbPagesLabel.setText((getNavigationIndex() + 1) + " / " + getGlobalNavigationNodes().size());
		if (getNavigationIndex() > 0) {
			firstButton.setEnabled(true);
			previousButton.setEnabled(true);
		} else {
			firstButton.setEnabled(false);
			previousButton.setEnabled(false);
			previousButton.setToolTipText(I18NManager.getMessage("i18n_node.previous"));
		}

		if (getNavigationIndex() + 1 < getGlobalNavigationNodes().size()) {
			nextButton.setEnabled(true);
			lastButton.setEnabled(true);
		} else {
			lastButton.setEnabled(false);
			nextButton.setEnabled(false);
			nextButton.setToolTipText(I18NManager.getMessage("i18n_node.next"));
		}
	}

	/* GLOBAL DATA */

	private final XHandDropDownButton playerDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("games.options.quick_edit"));

	/**
	 * Submenus of the player drop-down: heroes in a grid, a search field for any opponent, and the
	 * recently used opponents.
	 */
	private final JMenu oneHeroMenu = new XMenu(I18NManager.getMessage("tabs.mypoker.filters.pseudos.one_hero"));
	private final JMenu oneOpponentMenu = new XMenu(I18NManager.getMessage("tabs.mypoker.filters.pseudos.one_opponent"));
	private final JMenu recentsOpponentsMenu = new XMenu(I18NManager.getMessage("tabs.mypoker.filters.pseudos.recents_opponents"));
	protected XSearchField opponentSearchFieldForDropDown = SelnolinApplication.getGuiService().createSearchField(20);

	/**
	 * Toolbar drop-down for the money type; its items are enabled only for money types used by the
	 * current filter and player.
	 */
	private final XHandDropDownButton moneyDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("tabs.mypoker.filters.game.money"));

	/**
	 * Session-type toggles keyed 1 and 2, and below them tab toggles keyed by tab ids 2, 3, 4 and
	 * 8, both filled by createMainToolbar.
	 */
	HashMap<Integer, XToggleButton> sessionTypeToggles = new HashMap<Integer, XToggleButton>();
	HashMap<Integer, XToggleButton> toggles = new HashMap<Integer, XToggleButton>();

	/**
	 * Painting nothing leaves the toolbar transparent so the tiled toolbar image behind it shows
	 * through.
	 */
	JToolBar leftToolbar = new JToolBar() {
		@Override
		public void paintComponent(Graphics g) {
			// Transparent toolbar: no background painted
		}
	};
	/**
	 * Right side of the tab toolbar, holding the tab toggles and the live button.
	 */
	JPanel rightToolbar = new JPanel(new HorizontalLayout(0));

	/**
	 * Tab toggles for tabs 2, 3, 4 and 8; each has a normal and a selected icon.
	 */
	private final XToggleButton sessionsToggleButton = new XToggleButton(I18NManager.getMessage("tabs.2"), //
			XImageIcon.getIcon("/images/sessions/sessions-32x32.png"), //
			XImageIcon.getIcon("/images/sessions/sessions-selected-32x32.png"), //
			false);

	private final XToggleButton handsToggleButton = new XToggleButton(I18NManager.getMessage("tabs.3"), //
			XImageIcon.getIcon("/images/hands/hands-32x32.png"), //
			XImageIcon.getIcon("/images/hands/hands-selected-32x32.png"), //
			false);

	private final XToggleButton statsToggleButton = new XToggleButton(I18NManager.getMessage("tabs.4"), //
			XImageIcon.getIcon("/images/profiles/profiles-32x32.png"), //
			XImageIcon.getIcon("/images/profiles/profiles-selected-32x32.png"), //
			false);

	private final XToggleButton opponentsToggleButton = new XToggleButton(I18NManager.getMessage("tabs.8"), XImageIcon.getIcon("/images/players/players-32x32.png"), XImageIcon.getIcon("/images/players/players-selected-32x32.png"), false);

	/**
	 * Import menu item toggling synchronisation; changeSynchroStatus sets its text to the opposite
	 * action.
	 */
	final JMenuItem synchroMenuItem = new XMenuItem();

	/**
	 * Builds the desktop card: HUD and import groups on the west, options and other links on the
	 * east, and in the centre a tournament section above a loading image and a cash-game section
	 * below. Toggle buttons here act as push buttons: each one deselects itself and dispatches an
	 * action command through actionPerformed. The two session sections build toggles from the
	 * toggles map, so createMainToolbar must have run first.
	 */
	private void createDesktopPanel() {
		// Desktop
		desktopPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		// Import
		JPanel importPanel = new JPanel(new VerticalLayout(5));
		importPanel.setOpaque(false);
		importPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("desktop.import")));

		JPanel hudPanel = new JPanel(new VerticalLayout(5));
		hudPanel.setOpaque(false);
		hudPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("desktop.hud")));

		final XToggleButton myHudsButton = new XToggleButton("<html><center>"+I18NManager.getMessage("huds.config.huds")+"</center></html>", XImageIcon.getIcon("/images/hud/hud-my-32x32.png"), XImageIcon.getIcon("/images/hud/hud-my-selected-32x32.png"), false);
		myHudsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Deselecting right away keeps the toggle from staying pressed after the dialog
				// opens.
				myHudsButton.setSelected(false);
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "my_huds"));
			}
		});
		hudPanel.add(myHudsButton);

		final XToggleButton defaultColorsButton = new XToggleButton("<html><center>"+I18NManager.getMessage("window.menu.config.colors")+"</center></html>", XImageIcon.getIcon("/images/hud/hud-colors-32x32.png"), XImageIcon.getIcon("/images/hud/hud-colors-selected-32x32.png"), false);
		defaultColorsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				defaultColorsButton.setSelected(false);
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "statistics_colors"));
			}
		});
		hudPanel.add(defaultColorsButton);

		final XToggleButton hudParametersButton = new XToggleButton("<html><center>"+I18NManager.getMessage("hud.parameters")+"</center></html>", XImageIcon.getIcon("/images/hud/hud-parameters-32x32.png"), XImageIcon.getIcon("/images/hud/hud-parameters-selected-32x32.png"), false);
		hudParametersButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				hudParametersButton.setSelected(false);
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "hud_options"));
			}
		});

		final XToggleButton preferredSeatsButton = new XToggleButton("<html><center>"+I18NManager.getMessage("window.menu.config.preferred_seats")+"</center></html>", XImageIcon.getIcon("/images/hud/hud-seats-32x32.png"), XImageIcon.getIcon("/images/hud/hud-seats-selected-32x32.png"), false);
		preferredSeatsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				preferredSeatsButton.setSelected(false);
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "preferred_seats"));
			}
		});
		hudPanel.add(preferredSeatsButton);

		final XToggleButton importConfigButton = new XToggleButton("<html><center>"+I18NManager.getMessage("imports.configuration")+"</center></html>", XImageIcon.getIcon("/images/import/import-32x32.png"), XImageIcon.getIcon("/images/import/import-selected-32x32.png"), false);
		importConfigButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				importConfigButton.setSelected(false);
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "import"));
			}
		});
		importPanel.add(importConfigButton);

		final XToggleButton importParametersButton = new XToggleButton("<html><center>"+I18NManager.getMessage("imports.parameters")+"</center></html>", XImageIcon.getIcon("/images/import/import-options-32x32.png"), XImageIcon.getIcon("/images/import/import-options-selected-32x32.png"), false);
		importParametersButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				importParametersButton.setSelected(false);
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "import_options"));
			}
		});
		importPanel.add(importParametersButton);

		// The desktop import buttons follow the same push-button pattern with the import_start,
		// manual_import_folder and manual_import_files commands.
		importStartButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				importStartButton.setSelected(false);
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "import_start"));
			}
		});
		importFolderButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				importFolderButton.setSelected(false);
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "manual_import_folder"));
			}
		});
		importFilesButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				importFilesButton.setSelected(false);
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "manual_import_files"));
			}
		});

		JPanel optionsPanel = new JPanel(new VerticalLayout(5));
		optionsPanel.setOpaque(false);
		optionsPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("desktop.options")));
		// The categorise drop-down rebuilds its three items on every opening, each dispatching a
		// categorisation command to actionPerformed.
		XHandDropDownButton categorizeButton = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("window.menu.config.categorisation"), XImageIcon.getIcon("/images/parameters/categories-32x32.png"));
		categorizeButton.setHorizontalTextPosition(JHandButton.CENTER);
		categorizeButton.setVerticalTextPosition(JHandButton.BOTTOM);

		categorizeButton.setContentAreaFilled(false);

		categorizeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				categorizeButton.getPopupMenu().removeAll();
				XMenuItem menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.categorisation.sessions") + "...");
				menuItem.setActionCommand("categorisation_sessions");
				menuItem.addActionListener(MainPanel.this);
				categorizeButton.getPopupMenu().add(menuItem);

				menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.categorisation.hands") + "...");
				menuItem.setActionCommand("categorisation_hands");
				menuItem.addActionListener(MainPanel.this);
				categorizeButton.getPopupMenu().add(menuItem);

				menuItem = new XMenuItem(I18NManager.getMessage("window.menu.config.categorisation.players") + "...");
				menuItem.setActionCommand("categorisation_players");
				menuItem.addActionListener(MainPanel.this);
				categorizeButton.getPopupMenu().add(menuItem);
			}
		});
		optionsPanel.add(categorizeButton.getComponent());

		final XToggleButton pseudosButton = new XToggleButton("<html><center>"+I18NManager.getMessage("my_profiles.toolbar.configure")+"</center></html>", XImageIcon.getIcon("/images/parameters/pseudos-32x32.png"), XImageIcon.getIcon("/images/parameters/pseudos-selected-32x32.png"), false);
		pseudosButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				pseudosButton.setSelected(false);
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "pseudos"));
			}
		});
		optionsPanel.add(pseudosButton);

		final XToggleButton otherOptionsButton = new XToggleButton("<html><center>"+I18NManager.getMessage("window.menu.config.other_options")+"</center></html>", XImageIcon.getIcon("/images/parameters/parameters-32x32.png"), XImageIcon.getIcon("/images/parameters/parameters-selected-32x32.png"), false);
		otherOptionsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				otherOptionsButton.setSelected(false);
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "other_options"));
			}
		});
		optionsPanel.add(otherOptionsButton);

		JPanel othersPanel = new JPanel(new VerticalLayout(5));
		othersPanel.setOpaque(false);
		othersPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("desktop.others")));

		final XToggleButton newsButton = new XToggleButton("<html><center>"+I18NManager.getMessage("tabs.7")+"</center></html>", XImageIcon.getIcon("/images/news/feed-32x32.png"), XImageIcon.getIcon("/images/news/feed-selected-32x32.png"), false);
		newsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				newsButton.setSelected(false);
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "news"));
			}
		});
		othersPanel.add(newsButton);

		final XToggleButton forumButton = new XToggleButton("<html><center>"+I18NManager.getMessage("desktop.forum")+"</center></html>", XImageIcon.getIcon("/images/forum/forum-32x32.png"), XImageIcon.getIcon("/images/forum/forum-selected-32x32.png"), false);
		forumButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				forumButton.setSelected(false);

				// Opening the browser is deferred to a later event so the button can repaint
				// first.
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						// Only the language part before an underscore is used: "fr_FR" becomes
						// "fr" and opens the French forum path; French, Portuguese and Italian
						// have dedicated paths and every other language goes to the English one.
						String language = I18NManager.getLanguage().split("_")[0].toLowerCase();

						try
						{
							String url = SelnolinApplication.getApplicationService().getServer();

							if (language.equals("fr"))
							{
								url += "/fr/forum";
							} else if (language.equals("pt"))
							{
								url += "/pt/forum-pt";
							} else if (language.equals("it"))
							{
								url += "/it/forum";
							} else
							{
								url += "/forum-en";
							}
							GuiUtils.browse(new URI(url));
						} catch (Exception e2)
						{
							e2.printStackTrace();
						}
					}
				});
			}
		});
		othersPanel.add(forumButton);

		final XToggleButton guideButton = new XToggleButton("<html><center>"+I18NManager.getMessage("desktop.guide")+"</center></html>", XImageIcon.getIcon("/images/guide/guide-32x32.png"), XImageIcon.getIcon("/images/guide/guide-selected-32x32.png"), false);
		guideButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				guideButton.setSelected(false);
				try
				{
					// Guide link built from the server address and guide.0.url; failures are
					// ignored.
					GuiUtils.browse(new URI(SelnolinApplication.getApplicationService().getServer() + I18NManager.getMessage("guide.0.url")));
				} catch (Exception e1)
				{
				}
			}
		});
		othersPanel.add(guideButton);

		// Mtt
		JPanel mttPanel = new JPanel(new HorizontalLayout(5));
		// Session type 1 matches the module shown with the tournaments icon elsewhere (2 is cash
		// games); it also selects the section title message.
		final int sessionType = 1;
		mttPanel.setOpaque(false);
		mttPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("tabs.mypoker.filters.game.session_type." + sessionType)));

		// Mtt - Live
		JHandButton liveButton = new JHandButton(I18NManager.getMessage("LIVE"), XImageIcon.getIcon("/images/live/live-32x32.png"));
		liveButton.setHorizontalTextPosition(JHandButton.CENTER);
		liveButton.setVerticalTextPosition(JHandButton.BOTTOM);
		liveButton.setIconTextGap(2);
		liveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				// Opens the live window on session type 1.
				liveWindow.setCurrentSessionType(sessionType);
				SelnolinWindow.getWindow().addFrame(liveWindow);
			}
		});
		// Hover swaps between the normal and selected live icons.
		liveButton.addMouseListener(new MouseAdapter() {

			public void mouseExited(MouseEvent arg0)
			{
				liveButton.setIcon(XImageIcon.getIcon("/images/live/live-32x32.png"));
			}

			public void mouseEntered(MouseEvent arg0)
			{
				liveButton.setIcon(XImageIcon.getIcon("/images/live/live-selected-32x32.png"));
			}
		});

		// Mtt Toggles
		for (int tab : getToggles().keySet())
		{
			// A new toggle is built from each toolbar tab toggle; its click stores session type 1
			// for every tab, shows the data view and adds that tab's selected module node to
			// history with navigation reloaded.
			getMainPanel().getToggles();
			XToggleButton toggle = getMainPanel().getToggle(tab);
			final XToggleButton newToggle = new XToggleButton(toggle);
			newToggle.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Every registered tab, including non-synchronizable ones, gets this session
					// type stored as its module.
					SelnolinApplication.getParametersService().updateProperty("globaltab.session_type", sessionType);

					for (GlobalTab tab : getGlobalTabs().values())
					{
						SelnolinApplication.getParametersService().updateProperty("globaltab." + tab.getTab() + ".module", sessionType);
					}

					globalCardLayout.show(MainPanel.this.globalCenterPanel, "DATA");

					// The new toggle deselects itself so it behaves as a push button.
					newToggle.setSelected(false);

					dataToggle.setSelected(true);

					// getMainPanel() returns this instance, published at the top of the
					// constructor.
					getMainPanel().setCurrentGlobalNavigationNode(getGlobalTab(tab).getSelectedModule().getGlobalNavigationNode(), true, true);
				}
			});

			mttPanel.add(newToggle);
		}

		mttPanel.add(GuiUtils.createCenteredBorderLayoutPanel(liveButton));

		// Cashgame
		JPanel cashgamePanel = new JPanel(new HorizontalLayout(5));
		// Same construction for the cash-game section with session type 2.
		final int sessionType1 = 2;
		cashgamePanel.setOpaque(false);
		cashgamePanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("tabs.mypoker.filters.game.session_type." + sessionType1)));

		// Cashgame - Live
		JHandButton liveButton1 = new JHandButton(I18NManager.getMessage("LIVE"), XImageIcon.getIcon("/images/live/live-32x32.png"));
		liveButton1.setHorizontalTextPosition(JHandButton.CENTER);
		liveButton1.setVerticalTextPosition(JHandButton.BOTTOM);
		liveButton1.setIconTextGap(2);
		liveButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				liveWindow.setCurrentSessionType(sessionType1);
				SelnolinWindow.getWindow().addFrame(liveWindow);
			}
		});
		liveButton1.addMouseListener(new MouseAdapter() {

			public void mouseExited(MouseEvent arg0)
			{
				liveButton1.setIcon(XImageIcon.getIcon("/images/live/live-32x32.png"));
			}

			public void mouseEntered(MouseEvent arg0)
			{
				liveButton1.setIcon(XImageIcon.getIcon("/images/live/live-selected-32x32.png"));
			}
		});

		// Cashgame Toggles
		for (int tab : getToggles().keySet())
		{
			XToggleButton toggle = getMainPanel().getToggle(tab);
			final XToggleButton newToggle = new XToggleButton(toggle);
			newToggle.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					SelnolinApplication.getParametersService().updateProperty("globaltab.session_type", sessionType1);

					for (GlobalTab tab : getGlobalTabs().values())
					{
						SelnolinApplication.getParametersService().updateProperty("globaltab." + tab.getTab() + ".module", sessionType1);
					}

					globalCardLayout.show(MainPanel.this.globalCenterPanel, "DATA");

					newToggle.setSelected(false);

					dataToggle.setSelected(true);

					getMainPanel().setCurrentGlobalNavigationNode(getGlobalTab(tab).getSelectedModule().getGlobalNavigationNode(), true, true);
				}
			});

			cashgamePanel.add(newToggle);
		}

		cashgamePanel.add(GuiUtils.createCenteredBorderLayoutPanel(liveButton1));

		// globalCenterPanel
		JPanel globalCenterPanel = new JPanel(new BorderLayout(0, 0));
		globalCenterPanel.setOpaque(false);
		desktopPanel.add(globalCenterPanel, BorderLayout.CENTER);

		globalCenterPanel.add(GuiUtils.createCenteredPanel(mttPanel), BorderLayout.NORTH);
		globalCenterPanel.add(new JLabel(XImageIcon.getIcon("/images/login/loading.png")), BorderLayout.CENTER);
		globalCenterPanel.add(GuiUtils.createCenteredPanel(cashgamePanel), BorderLayout.SOUTH);

		JPanel westPanel = new JPanel(new VerticalLayout(5));
		westPanel.setOpaque(false);
		westPanel.add(hudPanel);
		westPanel.add(importPanel);

		desktopPanel.add(GuiUtils.createCenteredPanel(westPanel), BorderLayout.WEST);

		JPanel eastPanel = new JPanel(new VerticalLayout(5));
		eastPanel.setOpaque(false);
		eastPanel.add(optionsPanel);
		eastPanel.add(othersPanel);

		desktopPanel.add(GuiUtils.createCenteredPanel(eastPanel), BorderLayout.EAST);
	}

	/**
	 * Creates the tab panels, each anonymous subclass reporting to the splash screen: a progress
	 * text when its init starts and a progress increment when it ends (3 for games, 5 for hands, 2
	 * for statistics, 3 for players, 5 for import). All are registered in globalTabs, but only 2,
	 * 3, 4 and 8 become cards of the data view.
	 */
	private void createCenterPanel(){
		centerComponentsPanelCardLayout= new CardLayout();
		centerComponentsPanel = new JPanel(centerComponentsPanelCardLayout);
		centerComponentsPanel.setOpaque(false);

		gameGlobalTab=new GameGlobalTab(){

			@Override
			public void initStarted() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgressText(I18NManager.getMessage("splash.init.gui.games"));
			}

			@Override
			public void initFinished() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgression(splash.getProgression()+3);
			}

		};

		handsGlobalTab=new HandGlobalTab(){

			@Override
			public void initStarted() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgressText(I18NManager.getMessage("splash.init.gui.hands"));
			}

			@Override
			public void initFinished() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgression(splash.getProgression()+5);
			}

		};

		// Tab 20 holds one hand module for module 1 and one for module 2 and reports itself as not
		// synchronizable, so navigation to it takes the short path in
		// setCurrentGlobalNavigationNode.
		handsStatisticsGlobalTab=new GlobalTab(20){

			@Override
			protected void initModules() {
				addModule(new HandModule(20,1), tournamentsIcon);
				addModule(new HandModule(20,2), cashgameIcon);
			}

			@Override
			public boolean isSynchronizable(){return false;}

		};

		statsGlobalTab=new StatisticGlobalTab(){

			@Override
			public void initStarted() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgressText(I18NManager.getMessage("splash.init.gui.my_opponents"));
			}

			@Override
			public void initFinished() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgression(splash.getProgression()+2);
			}

		};

		playersGlobalTab=new PlayerGlobalTab(){

		@Override
		public void initStarted() {
			SplashScreen splash = SelnolinWindow.getWindow().getSplash();
			splash.setProgressText(I18NManager.getMessage("splash.init.gui.my_opponents"));
		}

		@Override
		public void initFinished() {
			SplashScreen splash = SelnolinWindow.getWindow().getSplash();
			splash.setProgression(splash.getProgression()+3);
		}

		};

		importGlobalTab=new ImportGlobalTab(){

			@Override
			public void initStarted() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgressText(I18NManager.getMessage("splash.init.gui.import"));
			}

			@Override
			public void initFinished() {
				SplashScreen splash = SelnolinWindow.getWindow().getSplash();
				splash.setProgression(splash.getProgression()+5);
			}

		};

		// Ids used by every lookup in this class: 2 for the game tab, 3 hands, 20 the hand-module
		// tab, 4 statistics, 8 players and 5 import.
		getGlobalTabs().put(2,gameGlobalTab);
		getGlobalTabs().put(3, handsGlobalTab);
		getGlobalTabs().put(20,handsStatisticsGlobalTab);
		getGlobalTabs().put(4, statsGlobalTab);
		getGlobalTabs().put(8,playersGlobalTab);
		getGlobalTabs().put(5, importGlobalTab);

		// Card names are the tab ids as strings, matching the show call in
		// setCurrentGlobalNavigationNode.
		centerComponentsPanel.add(gameGlobalTab, "2");
		centerComponentsPanel.add(handsGlobalTab, "3");
		centerComponentsPanel.add(statsGlobalTab, "4");
		centerComponentsPanel.add(playersGlobalTab, "8");

		centerPanel.add(centerComponentsPanel,BorderLayout.CENTER);
		centerPanel.setOpaque(false);
		centerPanel.setBorder(new EmptyBorder(0,0,0,0));
	}

	public HashMap<Integer,XToggleButton> getSessionTypeToggles() {
		return sessionTypeToggles;
	}

	/**
	 * Replaces the whole map; setCurrentGlobalNavigationNode expects keys 1 and 2 in whatever map
	 * is set.
	 */
	public void setSessionTypeToggles(HashMap<Integer,XToggleButton> sessionTypeToggles) {
		this.sessionTypeToggles = sessionTypeToggles;
	}

	public HashMap<Integer,XToggleButton> getToggles() {
		return toggles;
	}

	public XToggleButton getToggle(int tab){
		return getToggles().get(tab);
	}

	protected HelperFiltersDialog manageProfileHelpersConfigDialog;

	/**
	 * Reuses the profile filters dialog unless it belongs to another owner window, in which case
	 * the old one is hidden, disposed and replaced. It is built with Module(10, 1); the HUD
	 * variant below uses Module(6, 1).
	 */
	public HelperFiltersDialog getManageProfileHelpersConfigDialog(Window owner) {
		if((manageProfileHelpersConfigDialog!=null) && (manageProfileHelpersConfigDialog.getOwner()!=owner)){
			manageProfileHelpersConfigDialog.setVisible(false);
			manageProfileHelpersConfigDialog.dispose();
			manageProfileHelpersConfigDialog=null;
		}
		if(manageProfileHelpersConfigDialog==null)
			manageProfileHelpersConfigDialog=new HelperFiltersDialog(owner,new Module(10,1));
		return manageProfileHelpersConfigDialog;
	}

	/**
	 * Returns the last dialog built, or null if none has been requested yet.
	 */
	public HelperFiltersDialog getLastManageProfileHelpersConfigDialog() {
		return manageProfileHelpersConfigDialog;
	}

	protected HelperFiltersDialog manageHudHelpersConfigDialog;

	public HelperFiltersDialog getManageHudHelpersConfigDialog(Window owner) {
		if((manageHudHelpersConfigDialog!=null) && (manageHudHelpersConfigDialog.getOwner()!=owner)){
			manageHudHelpersConfigDialog.setVisible(false);
			manageHudHelpersConfigDialog.dispose();
			manageHudHelpersConfigDialog=null;
		}
		if(manageHudHelpersConfigDialog==null)
			manageHudHelpersConfigDialog=new HelperFiltersDialog(owner,new Module(6,1));
		return manageHudHelpersConfigDialog;
	}

	public HelperFiltersDialog getLastManageHudHelpersConfigDialog() {
		return manageHudHelpersConfigDialog;
	}

    /**
     * Builds the data view's header: the navigation bar above a tiled-image toolbar whose left
     * side holds the player drop-down, the two session-type toggles and the money drop-down, and
     * whose right side holds the tab toggles and the live button. It registers the session-type
     * and tab toggles in their maps, which setCurrentGlobalNavigationNode and createDesktopPanel
     * read afterwards.
     */
    private void createMainToolbar()
    {
        leftToolbar.setFloatable(false);
        leftToolbar.setLayout(new HorizontalLayout(0));
        leftToolbar.setBorder(new EmptyBorder(0, 0, 0, 0));

        rightToolbar.setOpaque(false);
        rightToolbar.setLayout(new HorizontalLayout(0));
        rightToolbar.setBorder(new EmptyBorder(0, 0, 0, 0));

        JPanel northPanel = new JPanel(new BorderLayout(0, 0));
        northPanel.setOpaque(false);

        JPanel globalNavPanel = new JPanel(new BorderLayout(0, 0));

        globalNavPanel.add(getNavigationBar(), BorderLayout.CENTER);

        northPanel.add(globalNavPanel, BorderLayout.CENTER);

        // North strip of the data card: navigation bar on top, tab toolbar below.
        centerPanel.add(northPanel, BorderLayout.NORTH);

        JPanel generalMainToolbar = new JPanel(new BorderLayout(0, 0))
        {
            // Loaded once per panel and tiled horizontally at its natural size; nothing is painted
            // while the image reports no size yet.
            Image image = XImageIcon.getIcon("/images/navigation/toolbar.png").getImage();

            @Override
            public void paintComponent(Graphics g)
            {
                Graphics2D g2d = (Graphics2D) g;
                int iw = image.getWidth(this);
                int ih = image.getHeight(this);
                if (iw > 0 && ih > 0)
                {
                    for (int x = 0; x < getWidth(); x += iw)
                    {
                        g2d.drawImage(image, x, 0, iw, ih, this);
                    }
                }

            }
        };
        generalMainToolbar.add(leftToolbar, BorderLayout.CENTER);
        generalMainToolbar.add(rightToolbar, BorderLayout.EAST);

        northPanel.add(generalMainToolbar, BorderLayout.SOUTH);

        // Initial player text and icon; setCurrentGlobalNavigationNode later rewrites them with
        // markup and the big icon.
        PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(SelnolinApplication.getParametersService().getGlobalPlayerId());
        playerDropDown.setText(player.getPseudo());
        playerDropDown.setIcon(player.getIcon());
        // Rebuilds the player popup on each opening: the no-player entry, the hero grid submenu,
        // the search submenu and recent opponents, then a separator and a link to the pseudos
        // dialog.
        playerDropDown.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Client players of the stored session type, default 1.
                TotalList<PokerPlayer> players = SelnolinApplication.getPlayerService().getClientPlayers(SelnolinApplication.getParametersService().getPropertyInt("globaltab.session_type", 1));
                MainPanel.this.playerDropDown.getPopupMenu().removeAll();
                MainPanel.this.oneHeroMenu.getPopupMenu().removeAll();
                MainPanel.this.oneOpponentMenu.getPopupMenu().removeAll();
                MainPanel.this.recentsOpponentsMenu.getPopupMenu().removeAll();

                // Hero pseudos are laid out in a grid of at most 10 rows, padded with empty labels
                int nbLines = players.size() - 1;
                // The id-0 entry is shown at top level, hence size - 1 heroes for the grid.
                // Example: 14 players leave 13 heroes, giving 2 columns of 10 lines; 7 fillers
                // would be needed, at least one row of 2, so lines drop to 9 and 5 fillers
                // complete 18 cells.
                int nbColumns = 1;
                if (nbLines > 10)
                {
                    nbColumns = nbLines / 10;
                    if (nbLines % 10 > 0)
                        nbColumns++;
                    nbLines = 10;
                }
                int nbLabels = (nbColumns * nbLines) - (players.size() - 1);
                if (nbLabels >= nbColumns)
                {
                    nbLines--;
                    nbLabels = nbLabels - nbColumns;
                }

                MainPanel.this.oneHeroMenu.getPopupMenu().setLayout(new GridLayout(nbLines, nbColumns, 0, 0));
                for (final PokerPlayer player : players)
                {

                    // The id-0 entry becomes the top-level item and is also where the three
                    // submenus are attached, so they appear only if the list contains an id-0
                    // player.
                    if (player.getId() == 0)
                    {
                        JMenuItem menuHero = new XMenuItem(I18NManager.getMessage("tabs.mypoker.filters.pseudos." + 0), player.getIcon());
                        menuHero.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent evt)
                            {
                                // Selecting the player already in use does nothing; otherwise the
                                // global player is stored and a node built from the current one is
                                // pushed to history with navigation reloaded.
                                if (player.getId() != SelnolinApplication.getParametersService().getGlobalPlayerId())
                                {
                                    SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
                                    setCurrentGlobalNavigationNode(new GlobalNavigationNode(getCurrentGlobalNavigationNode()), true, true);
                                }
                            }
                        });
                        MainPanel.this.playerDropDown.getPopupMenu().add(menuHero);
                        MainPanel.this.playerDropDown.getPopupMenu().add(oneHeroMenu);
                        MainPanel.this.playerDropDown.getPopupMenu().add(oneOpponentMenu);
                        MainPanel.this.playerDropDown.getPopupMenu().add(recentsOpponentsMenu);


                    }
                    else
                    {

                        JMenuItem itemHero = new XMenuItem(player.getPseudo(), player.getIcon());
                        itemHero.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent evt)
                            {
                                if (player.getId() != SelnolinApplication.getParametersService().getGlobalPlayerId())
                                {
                                    SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
                                    setCurrentGlobalNavigationNode(new GlobalNavigationNode(getCurrentGlobalNavigationNode()), true, true);
                                }
                            }
                        });
                        oneHeroMenu.getPopupMenu().add(itemHero);

                    }
                }
                // Fillers take the toolbar colour so the grid's empty cells blend in.
                if (nbLabels > 0)
                {
                    for (int k = 0; k < nbLabels; k++)
                    {
                        JLabel label = new JLabel();
                        label.setOpaque(true);
                        label.setBackground(ColorVariables.toolbarColor);
                        oneHeroMenu.getPopupMenu().add(label);
                    }
                }


                // The search field lives inside the opponent submenu and is re-added on each
                // opening after removeAll.
                oneOpponentMenu.getPopupMenu().add(opponentSearchFieldForDropDown.getComponent());

                // The recent submenu is disabled when no opponents are recorded.
                recentsOpponentsMenu.setEnabled(SelnolinApplication.getParametersService().getLastOpponents().size() > 0);
                for (final int playerId : SelnolinApplication.getParametersService().getLastOpponents())
                {
                    final PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(playerId);
                    JMenuItem opponentItem = new XMenuItem(player.getPseudo(), player.getIcon());
                    opponentItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent evt)
                        {
                            if (player.getId() != SelnolinApplication.getParametersService().getGlobalPlayerId())
                            {
                                SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
                                setCurrentGlobalNavigationNode(new GlobalNavigationNode(getCurrentGlobalNavigationNode()), true, true);
                            }
                        }
                    });
                    recentsOpponentsMenu.getPopupMenu().add(opponentItem);
                }

                playerDropDown.addSeparator();

                JMenuItem pseudosOptionsButton = new XMenuItem(I18NManager.getMessage("tabs.4.options.2") + "...", IconVariables.optionsIcon);
                pseudosOptionsButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        MainPanel.getMainPanel().actionPerformed(new ActionEvent(this, 0, "pseudos"));
                    }
                });
                playerDropDown.getPopupMenu().add(pseudosOptionsButton);
            }
        });
        playerDropDown.setHorizontalTextPosition(SwingConstants.CENTER);
        playerDropDown.setVerticalTextPosition(SwingConstants.BOTTOM);
        playerDropDown.setIconTextGap(2);
        playerDropDown.setForeground(Color.WHITE);
        playerDropDown.setPreferredSize(new Dimension(130, 70));
        playerDropDown.setFont(playerDropDown.getFont().deriveFont(11f));
        playerDropDown.setContentAreaFilled(false);

        oneHeroMenu.setIcon(playersIcon);

        oneOpponentMenu.setIcon(searchIcon);
        opponentSearchFieldForDropDown.setPromptText(I18NManager.getMessage("tabs.mypoker.filters.pseudos.choose_button"));
        opponentSearchFieldForDropDown.setSearchPopupButtonEnabled(true);
        opponentSearchFieldForDropDown.setSearchPopupMenu(new JPopupMenu());

        // Search runs automatically 400 ms after typing stops. Non-blank text is upper-cased and
        // the first 10 players matching it, sorted by pseudo ascending, are listed under the
        // field; blank text only hides the search popup and keeps focus in the field.
        Action searchPlayersAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent evt)
            {
                String text = opponentSearchFieldForDropDown.getText().toUpperCase();
                if (text.trim().length() > 0)
                {
                    // The popup is hidden, rebuilt with the field first and the results after it,
                    // then shown and packed again so it resizes to the new list.
                    oneOpponentMenu.getPopupMenu().setVisible(false);
                    oneOpponentMenu.getPopupMenu().removeAll();


                    oneOpponentMenu.add(opponentSearchFieldForDropDown.getComponent());

                    List<PokerPlayer> searchPlayers = SelnolinApplication.getPlayerService().searchPlayers(0, 10, false, text, "PSEUDO", "ASC");

                    for (final PokerPlayer player : searchPlayers)
                    {
                        JMenuItem menu = new XMenuItem(player.getText(), player.getIcon());
                        menu.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent evt)
                            {
                                // Choosing a result clears the field, shows the player on the
                                // drop-down, stores the global player and reloads the current view
                                // in place, without adding history.
                                opponentSearchFieldForDropDown.setText("");
                                opponentSearchFieldForDropDown.getSearchPopupMenu().setVisible(false);
                                playerDropDown.setText(menu.getText());
                                playerDropDown.setIcon(menu.getIcon());
                                SelnolinApplication.getParametersService().updateGlobalPlayerId(player.getId());
                                dataToggle.setSelected(true);
                                globalCardLayout.show(globalCenterPanel, "DATA");
                                reloadData();
                            }
                        });
                        oneOpponentMenu.add(menu);
                    }

                    if (searchPlayers.size() == 0)
                        oneOpponentMenu.add(new JLabel("      " + I18NManager.getMessage("opponents_search.empty") + "      "));


                    oneOpponentMenu.getPopupMenu().setVisible(true);
                    oneOpponentMenu.getPopupMenu().pack();


                    // Focus is requested both ways so typing can continue in the field after the
                    // popup is rebuilt.
                    opponentSearchFieldForDropDown.requestFocus();
                    opponentSearchFieldForDropDown.requestFocusInWindow();
                }
                else
                {
                    opponentSearchFieldForDropDown.getSearchPopupMenu().setVisible(false);
                    opponentSearchFieldForDropDown.requestFocus();
                    opponentSearchFieldForDropDown.requestFocusInWindow();
                }
            }
        };
        searchPlayersAction.putValue(Action.SHORT_DESCRIPTION, I18NManager.getMessage("tabs.mypoker.filters.pseudo.search"));
        opponentSearchFieldForDropDown.setSearchAction(searchPlayersAction);
        opponentSearchFieldForDropDown.setSearchMode("AUTO");
        opponentSearchFieldForDropDown.setSearchDelay(400);
        opponentSearchFieldForDropDown.setShowSearchButton(false);

        moneyDropDown.setHorizontalTextPosition(SwingConstants.CENTER);
        moneyDropDown.setVerticalTextPosition(SwingConstants.BOTTOM);
        moneyDropDown.setIconTextGap(2);
        moneyDropDown.setContentAreaFilled(false);
        moneyDropDown.setPreferredSize(new Dimension(100, 70));
        moneyDropDown.setForeground(Color.WHITE);
        // Rebuilds one item per money type; messages and icons are looked up by id - 1, so ids 1,
        // 2 and 3 must map to CASH, FPP and PLAYMONEY in that order.
        moneyDropDown.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                moneyDropDown.getPopupMenu().removeAll();

                List<PokerVariables.Money> moneys = SelnolinApplication.getParametersService().getUsedMoneys(getCurrentGlobalNavigationNode().getFilterNode(), SelnolinApplication.getParametersService().getGlobalPlayerId());

                String[] messagesMoney = new String[]{I18NManager.getMessage("tabs.mypoker.filters.game.money." + PokerVariables.Money.CASH), I18NManager.getMessage("tabs.mypoker.filters.game.money." + PokerVariables.Money.FPP), I18NManager.getMessage("tabs.mypoker.filters.game.money." + PokerVariables.Money.PLAYMONEY)};
                for (final PokerVariables.Money money : PokerVariables.Money.values())
                {
                    JMenuItem item = new XMenuItem(messagesMoney[money.getId() - 1], IconVariables.iconsMoney[money.getId() - 1]);
                    item.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent evt)
                        {
                            // The choice is stored in memory and persisted; if the stored tab is
                            // synchronizable, its selected module node replaces the current
                            // history entry with navigation reloaded.
                            SelnolinApplication.getParametersService().setGlobalMoney(money);
                            SelnolinApplication.getParametersService().updateProperty("global.money", money.getId());
                            if (getGlobalTab(SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2)).isSynchronizable())
                                setCurrentGlobalNavigationNode(getGlobalTab(SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2)).getSelectedModule().getGlobalNavigationNode(), false, true);
                        }
                    });
                    item.setEnabled(moneys.contains(money));
                    moneyDropDown.getPopupMenu().add(item);
                }


            }
        });

        final ButtonGroup sessionTypeGroup = new ButtonGroup();

        // One toggle per session type, 1 and 2, in an exclusive group. A click stores the type as
        // session_type and as every tab's module, then adds the stored tab's node for that module
        // to history.
        for (int sessionType = 1; sessionType <= 2; sessionType++)
        {

            final int finalSessionType = sessionType;
            XToggleButton sessionTypeToggleButton = new XToggleButton(I18NManager.getMessage("tabs.mypoker.filters.game.session_type." + sessionType), XImageIcon.getIcon("/images/sessions/types/" + sessionType + "-32x32.png"), XImageIcon.getIcon("/images/sessions/types/" + sessionType + "-selected-32x32.png"), false);
            sessionTypeToggleButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    SelnolinApplication.getParametersService().updateProperty("globaltab.session_type", finalSessionType);
                    for (GlobalTab tab:getGlobalTabs().values()) {
                        SelnolinApplication.getParametersService().updateProperty("globaltab."+tab.getTab()+".module", finalSessionType);
                    }
                    setCurrentGlobalNavigationNode(getGlobalTab(SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2)).getModule(finalSessionType).getGlobalNavigationNode(), true, true);

                }
            });
            sessionTypeGroup.add(sessionTypeToggleButton);
            sessionTypeToggles.put(finalSessionType, sessionTypeToggleButton);
        }

        // Tab toggles share one group; each click adds the tab's selected module node only when
        // the current node is on another tab, so clicking the active tab does nothing.
        XToggleButtonGroup togglesGroup = new XToggleButtonGroup();

        // Initial selection comes from the stored tab, default 2.
        int selectedMainTab = SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2);

        leftToolbar.setBorder(new EmptyBorder(0, 0, 0, 0));


        JPanel togglesPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        togglesPanel.setOpaque(false);


        sessionsToggleButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                int selectedMainTab = getCurrentGlobalNavigationNode().getTab();
                if (selectedMainTab != 2)
                {

                    getMainPanel().setCurrentGlobalNavigationNode(getGlobalTab(2).getSelectedModule().getGlobalNavigationNode(), true, true);
                }
            }
        });
        togglesPanel.add(GuiUtils.createCenteredBorderLayoutPanel(sessionsToggleButton));
        togglesGroup.add(sessionsToggleButton);
        toggles.put(2, sessionsToggleButton);
        sessionsToggleButton.setSelected(selectedMainTab == 2);

        handsToggleButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                int selectedMainTab = getCurrentGlobalNavigationNode().getTab();
                if (selectedMainTab != 3)
                {

                    getMainPanel().setCurrentGlobalNavigationNode(getGlobalTab(3).getSelectedModule().getGlobalNavigationNode(), true, true);
                }
            }
        });
        togglesPanel.add(GuiUtils.createCenteredBorderLayoutPanel(handsToggleButton));
        togglesGroup.add(handsToggleButton);
        toggles.put(3, handsToggleButton);
        handsToggleButton.setSelected(selectedMainTab == 3);

        statsToggleButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                int selectedMainTab = getCurrentGlobalNavigationNode().getTab();
                if (selectedMainTab != 4)
                {
                    getMainPanel().setCurrentGlobalNavigationNode(getGlobalTab(4).getSelectedModule().getGlobalNavigationNode(), true, true);
                }
            }
        });
        togglesPanel.add(GuiUtils.createCenteredBorderLayoutPanel(statsToggleButton));
        togglesGroup.add(statsToggleButton);
        toggles.put(4, statsToggleButton);
        statsToggleButton.setSelected(selectedMainTab == 4);

        opponentsToggleButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {

                int selectedMainTab = getCurrentGlobalNavigationNode().getTab();
                if (selectedMainTab != 8)
                {
                    getMainPanel().setCurrentGlobalNavigationNode(getGlobalTab(8).getSelectedModule().getGlobalNavigationNode(), true, true);
                }
            }
        });
        togglesPanel.add(GuiUtils.createCenteredBorderLayoutPanel(opponentsToggleButton));
        togglesGroup.add(opponentsToggleButton);
        toggles.put(8, opponentsToggleButton);
        opponentsToggleButton.setSelected(selectedMainTab == 8);


        liveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        liveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        liveButton.setIconTextGap(2);
        liveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The live window opens on the session type of tab 2's selected module.
                liveWindow.setCurrentSessionType(getGlobalTab(2).getSelectedModule().getModuleInt());
                SelnolinWindow.getWindow().addFrame(liveWindow);
            }
        });
        liveButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseExited(MouseEvent event)
            {
                liveButton.setIcon(XImageIcon.getIcon("/images/live/live-32x32.png"));
            }

            @Override
            public void mouseEntered(MouseEvent event)
            {
                liveButton.setIcon(XImageIcon.getIcon("/images/live/live-selected-32x32.png"));
            }
        });
        togglesPanel.add(GuiUtils.createCenteredBorderLayoutPanel(liveButton));


        JPanel rightPanel = new JPanel(new HorizontalLayout(2));
        rightPanel.setOpaque(false);
        rightPanel.add(new JSeparator(JSeparator.VERTICAL));

        leftToolbar.add(playerDropDown.getComponent());

        // Session-type toggles are placed in order 1 then 2, after the player drop-down.
        for (int sessionType = 1; sessionType <= 2; sessionType++)
        {
            XToggleButton sessionTypeToggleButton = (XToggleButton) getSessionTypeToggles().get(sessionType);
            leftToolbar.add(sessionTypeToggleButton);
        }
        leftToolbar.addSeparator();
        leftToolbar.add(moneyDropDown.getComponent());
        leftToolbar.add(Box.createHorizontalGlue());

        rightToolbar.add(GuiUtils.createRightAlignedPanel(togglesPanel));

    }


    /**
     * Enables edit items for the current node's tab and submodule: on tabs 2 and 3, select-all
     * only for submodule 1 and search always; on tab 4, select-all but no search; elsewhere
     * neither. Export stays enabled in every case. Example: tab 3, submodule 2 enables search and
     * export but not select-all.
     */
    private void privateCheckEditionMenu() {
	int tab = getCurrentGlobalNavigationNode().getTab();
	int subModule = getCurrentGlobalNavigationNode().getSubModule();
	switch (tab) {
	case 2:
	    switch (subModule) {
	    case 1:
		selectAllItem.setEnabled(true);
		break;
	    default:
		selectAllItem.setEnabled(false);
		break;
	    }
	    searchItem.setEnabled(true);
	    exportItem.setEnabled(true);
	    break;
	case 3:
	    switch (subModule) {
	    case 1:
		selectAllItem.setEnabled(true);
		break;
	    default:
		selectAllItem.setEnabled(false);
		break;
	    }
	    searchItem.setEnabled(true);
	    exportItem.setEnabled(true);
	    break;
	case 4:
	    selectAllItem.setEnabled(true);
	    searchItem.setEnabled(false);
	    exportItem.setEnabled(true);
	    break;
	default:
	    selectAllItem.setEnabled(false);
	    searchItem.setEnabled(false);
	    exportItem.setEnabled(true);
	    break;
	}
    }


    /**
     * Returns the frame owning the focus, else the first frame, else null.
     */
    public static Frame getTopFrame() {
	// Scans the frames in the order Frame.getFrames returns them; a frame counts as focused when
	// its getFocusOwner is non-null.
	Frame[] frames = Frame.getFrames();
	for (int i = 0; i < frames.length; i++) {
	    if (frames[i].getFocusOwner() != null) {
		return frames[i];
	    }
	}
	if (frames.length > 0) {
	    return frames[0];
	}
	return null;
    }

    public void putOnTop() {
	// Restores the main window from the minimised state before bringing it to the front.
	if (SelnolinWindow.getWindow().getExtendedState() == Frame.ICONIFIED) {
	    SelnolinWindow.getWindow().setExtendedState(Frame.NORMAL);
	}
	// on the top
	SelnolinWindow.getWindow().toFront();
    }

    /**
     * Central dispatcher for string action commands from menus, buttons and synthetic events.
     * Every command first raises the main window. The current tab, module and submodule default to
     * 2, 1 and 1 and are used by the commands that act on the current view.
     */
    public void actionPerformed(ActionEvent e) {
	// on the top
	putOnTop();
	int tab = 2;
	int module = 1;
	int subModule = 1;
	// Reading the current node throws on an empty history; the stack trace is printed and the
	// defaults are kept.
	try {
	    tab = getCurrentGlobalNavigationNode().getTab();
	    module = getCurrentGlobalNavigationNode().getModule();
	    subModule = getCurrentGlobalNavigationNode().getSubModule();
	} catch (Exception exception) {
	    exception.printStackTrace();
	}
	if ("account".equals(e.getActionCommand())) {
	    GuiUtils.openAccount();
	}  else if ("new_filter".equals(e.getActionCommand())) {
	    // Filter commands act on the current tab's module: create, duplicate, or the current
	    // submodule's delete.
	    getGlobalTab(tab).getModule(module).create();
	} else if ("save_filter_as".equals(e.getActionCommand())) {
	    getGlobalTab(tab).getModule(module).duplicate();
	} else if ("delete".equals(e.getActionCommand())) {
	    getGlobalTab(tab).getModule(module).getSubModule(subModule).delete();
	} else if ("bookmark".equals(e.getActionCommand())) {
	    // Same as clicking the signet button, which loads the current node into the signet editor.
	    signetButton.doClick();
	} else if ("open".equals(e.getActionCommand())) {
	    // do nothing
	} else if ("select_all".equals(e.getActionCommand())) {
	    getGlobalTab(tab).getModule(module).getSubModule(subModule).selectAll();
	} else if ("search".equals(e.getActionCommand())) {
	    getGlobalTab(tab).getModule(module).search();
	} else if ("export".equals(e.getActionCommand())) {
	    // Exports the current submodule as an image through the window's shared chooser.
	    ExportChooser chooser = SelnolinWindow.getWindow().getExportChooser(
		    SelnolinWindow.getWindow(), ExportChooser.EXPORT_IMAGE);
	    JComponent comp = getExportableComponent(); 
	    chooser.reload(comp);
	    chooser.showSaveDialog(SelnolinWindow.getWindow());
	} else if ("refresh".equals(e.getActionCommand())) {
	    getGlobalTab(tab).getModule(module).reloadData();
	} else if ("repair".equals(e.getActionCommand())) {
	    RepairDialog repairDialog = new RepairDialog();
	    repairDialog.setLocationRelativeTo(SelnolinWindow.getWindow());
	    repairDialog.setVisible(true);
	} else if ("live.reset".equals(e.getActionCommand())) {
	    SelnolinApplication.getGameService().resetRunningSesssion();
	} else if (("backups").equals(e.getActionCommand())) {
	    // The import status is logged before deciding. A running import shows a message and opens
	    // the progress dialog; otherwise, while the sync service's security flag is not set, an
	    // information message is shown; only then does the database manager dialog open.
	    SelnolinUtils.error("IMPORT STARTED="+SelnolinApplication.getGameService().isLoading());
	    // import is running => cancel backup
	    if (SelnolinApplication.getGameService().isLoading()) {
		JOptionPane.showMessageDialog(this, 
			I18NManager.getMessage("window.menu.backups.backup.import_running"), 
			I18NManager.getMessage("backups.columns.backup")
			.replace("[COMPUTER]", BackupKeys.getActiveLabel()), 
			JOptionPane.INFORMATION_MESSAGE);
		SelnolinWindow.getWindow().addDialog(getImportGlobalTab().getImportProgressDialog());
	    } else if (!SyncService.SECURIY_UPDATED) {
		JOptionPane.showMessageDialog(this, 
			I18NManager.getMessage("window.menu.backups.backup.security_updated"), 
			I18NManager.getMessage("backups.columns.backup"), 
			JOptionPane.INFORMATION_MESSAGE);
	    } else {
		DatabaseManagerConfigDialog dialog = new DatabaseManagerConfigDialog(
			SelnolinWindow.getWindow());
		dialog.setLocationRelativeTo(SelnolinWindow.getWindow());
		dialog.setVisible(true);
	    }
	} else if (("databases").equals(e.getActionCommand())) {
	    // Database management is refused while an import runs; the progress dialog is shown
	    // instead.
	    if (SelnolinApplication.getGameService().isLoading()) {
		JOptionPane.showMessageDialog(this, 
			I18NManager.getMessage("databases.import_running"), 
			I18NManager.getMessage("databases.title"), 
			JOptionPane.INFORMATION_MESSAGE);
		SelnolinWindow.getWindow().addDialog(getImportGlobalTab().getImportProgressDialog());
	    } else {
		DatabasesDialog dialog = new DatabasesDialog(
			SelnolinWindow.getWindow());
		dialog.setLocationRelativeTo(SelnolinWindow.getWindow());
		dialog.setVisible(true);
	    }
	} else if ("save_config".equals(e.getActionCommand())) {
	    ExportConfigurationsDialog exportDialog = new ExportConfigurationsDialog();
	    exportDialog.setLocationRelativeTo(SelnolinWindow.getWindow());
	    exportDialog.setVisible(true);
	} else if ("load_config".equals(e.getActionCommand())) {
	    ImportConfigurationsDialog importDialog = new ImportConfigurationsDialog();
	    importDialog.setLocationRelativeTo(SelnolinWindow.getWindow());
	    importDialog.loadFile();
	} else if ("limits".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().addDialog(getLimitsConfigDialog());
	} else if ("zones".equals(e.getActionCommand())) {
	    // cancel() runs only while the dialog is hidden, so a dialog already on screen keeps its
	    // pending state when reopened.
	    if (!getZoneConfigDialog().isVisible()) {
		getZoneConfigDialog().cancel();
	    }
	    SelnolinWindow.getWindow().addDialog(getZoneConfigDialog());
	} else if ("hand_groups".equals(e.getActionCommand())) {
	    if (!getStartingHandGroupsDialog().isVisible()) {
		getStartingHandGroupsDialog().cancel();
	    }
	    SelnolinWindow.getWindow().addDialog(getStartingHandGroupsDialog());
	} else if ("categorisation_sessions".equals(e.getActionCommand())) {
	    openSessionCategorisationDialog(SelnolinWindow.getWindow(), SelnolinWindow.getWindow());
	} else if ("categorisation_hands".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().addDialog(getHandsCategorisationDialog());
	} else if ("categorisation_players".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().addDialog(getOpponentsCategorisationDialog(SelnolinWindow.getWindow()));
	} else if ("pseudos".equals(e.getActionCommand())) {
	    // These dialogs are cancelled before every opening, even when already visible.
	    getPseudosConfigDialog().cancel();
	    SelnolinWindow.getWindow().addDialog(getPseudosConfigDialog());
	} else if ("aliases".equals(e.getActionCommand())) {
	    getAliasConfigDialog().cancel();
	    SelnolinWindow.getWindow().addDialog(getAliasConfigDialog());
	} else if ("import".equals(e.getActionCommand())) {
	    // Forces the import tab's module to 1 before showing the import frame and reloading the
	    // tab.
	    SelnolinApplication.getParametersService().updateProperty("globaltab."+importGlobalTab.getTab()+".module", 
		    1);
	    getImportFrame().setVisible(true);
	    importGlobalTab.reloadData();
	} else if ("my_huds".equals(e.getActionCommand())) {
	    openHudsConfigDialog(SelnolinWindow.getWindow(), SelnolinWindow.getWindow());
	} else if ("my_profiles".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().addDialog(getProfilesConfigDialog());
	    getProfilesConfigDialog().reloadData();
	} else if ("news".equals(e.getActionCommand())) {
	    try {
		String url = 
		    SelnolinApplication.getApplicationService().getServer();
		url += I18NManager.getMessage("guide.8.url");
		GuiUtils.browse(new URI(url));
	    } catch (Exception e2) {
		e2.printStackTrace();
	    }
	} else if ("import_options".equals(e.getActionCommand())) {
	    // A new import options dialog is built for the window containing this panel on each
	    // opening.
	    ImportOptionsDialog dialog = getMainPanel().getImportOptionsDialog(
		    GuiUtils.getWindowAncestor(this));
	    dialog.cancel();
	    dialog.setLocationRelativeTo(GuiUtils.getWindowAncestor(this));
	    dialog.setVisible(true);
	} else if ("other_options".equals(e.getActionCommand())) {
	    getOtherOptionsDialog().cancel();
	    SelnolinWindow.getWindow().addDialog(getOtherOptionsDialog());
	} else if ("hotkeys".equals(e.getActionCommand())) {
	    getHotkeysDialog().cancel();
	    SelnolinWindow.getWindow().addDialog(getHotkeysDialog());
	} else if ("exchange_rates".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().addDialog(getExchangeRateDialog());
	} else if ("chat".equals(e.getActionCommand())) {
	    // Visibility follows the checkbox, whose state the options menu refreshes before it shows.
	    SelnolinWindow.getWindow().getChatWindow().setVisible(chatCheckItem.isSelected());
	} else if ("statistics_colors".equals(e.getActionCommand())) {
	    openColorsDialog(SelnolinWindow.getWindow());
	} else if ("statistics_display".equals(e.getActionCommand())) {
	    openDisplayDialog(SelnolinWindow.getWindow());
	} else if ("display_legends".equals(e.getActionCommand())) {
	    LegendPanel.updatePanels(); 
	    repaint();
	} else if ("display_tooltips".equals(e.getActionCommand())) {
	    // refresh label => tooltip
	    repaint();
	} else if ("display_system".equals(e.getActionCommand())) {
	    updateSystemMonitor();
	} else if ("about".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().addDialog(getAboutScreen());
	} else if ("seats".equals(e.getActionCommand())) 	{ 
	    // do nothing
	} else if (e.getActionCommand().startsWith("preferred_seats")) 	{ 
	    // Matched by prefix, so any command starting with preferred_seats opens the dialog, with
	    // room type MANUAL_IMPORT and -1 as the seat count.
	    openPreferredSeatDialog(SelnolinWindow.getWindow(), SelnolinWindow.getWindow(), RoomVariables.RoomType.MANUAL_IMPORT, -1);
	} else if ("importprogress".equals(e.getActionCommand())) {
	    getImportGlobalTab().getImportProgressDialog().setVisible(true);
	} else if ("faq".equals(e.getActionCommand())) {
	    try {
		GuiUtils.browse(new URI(SelnolinApplication.getApplicationService().
			getServer()+I18NManager.getMessage("urls.faq")));
	    } catch (Exception exc) {
		exc.printStackTrace();
	    }
	} else if ("devtool".equals(e.getActionCommand())) {
	    openDevTool();
	} else if ("help".equals(e.getActionCommand())) {
	    try {
		GuiUtils.browse(new URI(SelnolinApplication.getApplicationService().
			getServer()+I18NManager.getMessage("urls.support")));
	    } catch (Exception exc) {
		exc.printStackTrace();
	    }
	} else if ("close".equals(e.getActionCommand())) {
	    // do nothing
	} else if ("alttab".equals(e.getActionCommand())) {
	    SelnolinUtils.error("ALT TAB");
	} else if ("import_start".equals(e.getActionCommand())) {
	    SelnolinUtils.error("import_start");
	    // Resets the repository counters before asking the game service to start or stop the
	    // import.
	    SelnolinApplication.getDataRepository().resetCount();
	    SelnolinApplication.getGameService().startOrStopImport(
		    false,
		    true);
	} else if ("manual_import_files".equals(e.getActionCommand())) {
	    importGlobalTab.getImportPanel().getGameImportProgressionPanel().manualImport(
		    JFileChooser.FILES_ONLY, SelnolinWindow.getWindow());
	} else if ("manual_import_folder".equals(e.getActionCommand())) {
	    importGlobalTab.getImportPanel().getGameImportProgressionPanel().manualImport(
		    JFileChooser.DIRECTORIES_ONLY, SelnolinWindow.getWindow());
	} else if ("import_synchro".equals(e.getActionCommand())) {
	    // Toggles synchronisation to the opposite of its current state.
	    changeSynchroStatus(!SelnolinApplication.getSyncService().isSynchronizing());
	} else if ("manual_import_processed".equals(e.getActionCommand())) {
	    SelnolinApplication.getGameService().reimportProcessed(true);
	} else if ("exit".equals(e.getActionCommand())) {
	    SelnolinWindow.getWindow().exit(false);
	}    
    }

    /**
     * Creates the cloud sync indicator for the sync panel. A click dispatches import_options,
     * which rebuilds importOptionsDialog in the same call, then focuses its sync section. The
     * indicator is refreshed from the engine's status and enabled flag on every engine
     * notification and once right away.
     */
    private void createCloudIndicator() {
	final XSyncIndicator indicator = new XSyncIndicator();
	indicator.setOnClick(new Runnable() {
	    public void run() {
		actionPerformed(new ActionEvent(indicator, 0, "import_options"));
		if (importOptionsDialog != null) {
		    importOptionsDialog.focusSync();
		}
	    }
	});
	final XSyncEngine engine = XSyncEngine.get();
	engine.addListener(new Runnable() {
	    public void run() {
		indicator.update(engine.getStatus(), engine.isEnabled());
	    }
	});
	indicator.update(engine.getStatus(), engine.isEnabled());
	SelnolinApplication.getSyncService().getSyncPanel().setCloudIndicator(indicator);
    }

    public ImportOptionsDialog getImportOptionsDialog(Window parent) {
	// always recreated: the previous dialog is discarded
	if (importOptionsDialog != null) {
	    importOptionsDialog.setVisible(false);
	    importOptionsDialog.dispose();
	    importOptionsDialog = null;
	}
	// The field keeps the latest dialog so createCloudIndicator can focus its sync section.
	importOptionsDialog = new ImportOptionsDialog(parent);
	return importOptionsDialog;
    }

    private JComponent getExportableComponent() {
	// The current node's submodule is itself the component handed to the export chooser.
	JComponent comp = getGlobalTab(getCurrentGlobalNavigationNode().getTab()).
	    getModule(getCurrentGlobalNavigationNode().getModule()).
	    getSubModule(getCurrentGlobalNavigationNode().getSubModule());
	return comp;
    }

    /**
     * This and the getters below create their dialog on first use and keep it for the life of the
     * panel.
     */
    public OtherOptionsDialog getOtherOptionsDialog() {
	if (otherOptionsDialog == null) {
	    otherOptionsDialog = new OtherOptionsDialog();
	}
	return otherOptionsDialog;
    }

    private HotkeysDialog hotkeysDialog = null;

    public HotkeysDialog getHotkeysDialog() {
	if (hotkeysDialog == null) {
	    hotkeysDialog = new HotkeysDialog();
	}
	return hotkeysDialog;
    }

    public ExchangeRateDialog getExchangeRateDialog() {
	if (exchangeRateDialog == null) {
	    exchangeRateDialog = new ExchangeRateDialog();
	}
	return exchangeRateDialog;
    }

    /**
     * @return Returns the aboutScreen.
     */
    public AboutScreen getAboutScreen() {
	if (aboutScreen == null) {
	    aboutScreen = new AboutScreen();
	}
	return aboutScreen;
    }

    /**
     * Shows percent done as files managed times 100 divided by total, with integer division: 80 of
     * 250 gives 32 %, 2 of 3 gives 66 %. With no files the percentage is 0. While the thread has
     * not finished counting and no file is managed yet, the bar shows 0 with the counting message
     * and the number of files found so far.
     */
    public void importProgressed(GameLoadingThread loadingThread) {
	int nbFiles = loadingThread.getNbFiles();
	int nbFilesManaged = loadingThread.getNbFilesManaged();
	int progression = 0;
	if (nbFiles > 0) {
	    progression = nbFilesManaged * 100 / nbFiles;
	}
	boolean counted = loadingThread.isCounted() || nbFilesManaged > 0;
	if (counted) {
	    importProgressBar.setValue(progression);
	    importProgressBar.setString(messageImportProgress+" "+progression+" %");
	} else {
	    importProgressBar.setValue(0);
	    importProgressBar.setString(FILES_COUNTING+" : " + nbFiles);
	}
    }

    /**
     * Shared timer whose tasks bring freshly opened dialogs to the front 10 ms later.
     */
    private Timer sleepTimer = new Timer(getClass().getName());

	/**
	 * Static, so it is set when the class loads, before any instance can call importProgressed.
	 */
	private static final String FILES_COUNTING = I18NManager.getMessage("imports.counting");

    /**
     * Replaces any visible preferred-seat dialog with a new one. When the room type is set, the
     * module gets a filter node for that site, option 0 of submodule 1 is set to nbSeats, and the
     * navigation node's options and current filter are aligned with it. The dialog is added near
     * component and raised again after 10 ms.
     */
    public void openPreferredSeatDialog(Window owner, Component component, RoomVariables.RoomType roomType, int nbSeats) {
	if ((preferredSeatsDialog != null) && preferredSeatsDialog.isVisible()) {
	    preferredSeatsDialog.setVisible(false);
	    preferredSeatsDialog.dispose();
	}
	preferredSeatsDialog = new PreferredSeatDialog(owner);
	    if (roomType.isSet()) {
		Room site = SelnolinApplication.getRoomService().getRoom(roomType);
		// The node id is the negated site id; 9, 3 and the empty string are passed as they stand.
		FilterNode node = new FilterNode(-site.getId(), 9, 3,
			site.getName(), "").setIcon(GuiUtils.getIcon(site));
		preferredSeatsDialog.getModule().setFilterNode(node, true);
		// reload with site and nb seats
		SubModule<TableContent> submodule = preferredSeatsDialog.getModule().getSubModule(1);
		submodule.setSelectedOption(0, nbSeats);
		preferredSeatsDialog.getModule().getGlobalNavigationNode().setOptions(
			submodule.getSelectedOptions());
		preferredSeatsDialog.getModule().setCurrentFilterNode(
			preferredSeatsDialog.getModule().getGlobalNavigationNode().getFilterNode());
	    }
	SelnolinWindow.getWindow().addDialog(preferredSeatsDialog, component);
	// bring the dialog to front shortly after it is added
	sleepTimer.schedule( new TimerTask() { 
	    public void run() {
		preferredSeatsDialog.toFront();
	    }
	}, 10);
    }

    public static void replay(ReplayerMonitor monitor) {
	// Requires the replayer created by the constructor's queued task.
	getReplayer().reload(monitor);
    }

    public static Replayer getReplayer() {
	return replayer;
    }

    public static void setReplayer(Replayer replayer) {
	MainPanel.replayer = replayer;
    }

    public static MainPanel getMainPanel() {
	return mainPanel;
    }

    public StatisticGlobalTab getPlayersGlobalModule() {
	return statsGlobalTab;
    }

    public GameGlobalTab getGameGlobalTab() {
        return gameGlobalTab;
    }

    public StatisticGlobalTab getStatsGlobalTab() {
        return statsGlobalTab;
    }

    public HandGlobalTab getHandsGlobalModule() {
        return handsGlobalTab;
    }

    public ImportGlobalTab getImportGlobalTab() {
        return importGlobalTab;
    }
	static {
		// Runs once at class loading, before any panel is built, so createMenuBar sees the final
		// value of POKTOOLS_ACTIVATED.
		Reader reader = null;
		BufferedReader buf = null;
		try {
			final File file = new File(SelnolinUtils.getInstallFolder(), "params.properties");
			reader = new FileReader(file);
			buf = new BufferedReader(reader);
			final Properties props = new Properties();
			props.load(buf);
			POKTOOLS_ACTIVATED = Boolean.parseBoolean(props.getProperty("poktools").toString());
		} catch (final Exception e) {
			// a missing file or key leaves POKTOOLS_ACTIVATED false
		} finally {
			IOUtils.closeQuietly(buf);
			IOUtils.closeQuietly(reader);
		}

	}

	public void updateSystemMonitor() {
		// Stops and discards any existing monitor before deciding whether to create a new one, so
		// toggling display.system does not leave two monitors running.
		monitorPanel.setVisible(SelnolinApplication.getParametersService().getPropertyBoolean("display.system", false));
		if (systemMonitor != null) {
			SelnolinApplication.getGuiService().stopSystemMonitor(systemMonitor);
			systemMonitor = null;
		}
		monitorPanel.removeAll();
		if (SelnolinApplication.getParametersService().getPropertyBoolean("display.system")) {
			systemMonitor = SelnolinApplication.getGuiService().createSystemMonitor();
			monitorPanel.add(systemMonitor, BorderLayout.CENTER);
		}
	}
	public JHandButton getHudActivateToggleButton() {
		return hudActivateToggleButton;
	}

	public static Icon getStartHudIcon() {
		return startHudIcon;
	}
	public static Icon getStopHudIcon() {
		return stopHudIcon;
	}

	Calendar lastReloadDate = Calendar.getInstance();

	public void reloadData() {
		// Records the reload time and replays the current node in place with navigation reloaded,
		// without touching history.
		lastReloadDate = Calendar.getInstance();
		setCurrentGlobalNavigationNode(getCurrentGlobalNavigationNode(), false, true);
	}

	public void reloadCurrentSessionFilter() {
		// Refreshes the current-session data for tabs 2, 3 and 8 only: the module summary, the
		// current-session node, the module's filter node when it is a different object, and the
		// current submodule. Other tabs are left alone. Diagnostics go to standard error.
		final int tab = getCurrentGlobalNavigationNode().getTab();
		switch (tab) {
		case 2:
		case 3:
		case 8:
			System.err.println("tab:" + tab);
			System.err.println("globaltab:" + getGlobalTab(tab).getClass().getName());
			final GlobalTab globalTab = getGlobalTab(tab);
			System.err.println("globaltab:" + globalTab.getTab());
			System.err.println("module:" + getCurrentGlobalNavigationNode().getModule());
			final com.selnolin.gui.navigation.Module module = globalTab.getModule(getCurrentGlobalNavigationNode()
					.getModule());
			System.err.println("module:" + module);
			module.getModuleSummary().reloadData();
			module.getNodeCurrentSession().updateDatas();
			// Identity comparison: when the current-session node is the module's filter node, it
			// was already updated just above.
			if (module.getFilterNode() != module.getNodeCurrentSession()) {
				module.getFilterNode().updateDatas();
			}
			module.getSubModule(getCurrentGlobalNavigationNode().getSubModule()).reloadData();
			break;
		default:
			break;
		}
	}

	public JLabel getUserLabel() {
		return userLabel;
	}

	/**
	 * The pseudo of the last user who logged in on this computer, null before any login.
	 */
	public String getUserLastName() {
		return SelnolinApplication.getParametersService().getPropertyString("login_pseudo");
	}

	public JXStatusBar getNavigationBar() {
		return navigationBar;
	}

	public XHandDropDownButton getNavigationDropDown() {
		return navigationDropDown;
	}

	public HashMap<Integer, GlobalTab> getGlobalTabs() {
		return globalTabs;
	}

	public GlobalTab getGlobalTab(final int tab) {
		return getGlobalTabs().get(tab);
	}

	public void insertBookmark(final String name, final Icon icon, final GlobalNavigationNode globalNode) {
		// Stores the node under the given name and refreshes the signet button state; the sidebar
		// is not rebuilt here.
		SelnolinApplication.getFilterService().insertGlobalNavigationNode(name, globalNode);
		checkSignets();
	}

	public void deleteGlobalBookmark(final GlobalNavigationNode node) {
		// Deletes the node from storage, then refreshes the signet button and rebuilds the
		// sidebar.
		SelnolinApplication.getFilterService().deleteGlobalNavigationNode(node);
		checkSignets();
		reloadSignetsList();
	}

	public void updateBookmark(final int tabIndex, final String name, final Icon icon, final GlobalNavigationNode node) {
		// Renames the stored node and refreshes the signet button state.
		SelnolinApplication.getFilterService().updateGlobalNavigationNode(name, node);
		final JLabel label = new JLabel();
		label.setOpaque(true);
		label.setBackground(toolbarColor);
		checkSignets();
	}

	public void customizeBookmarkToolbar(final JComponent parent) {
		// Walks the component tree recursively: separators are hidden, and components whose class
		// name contains ButtonFactory, together with their parents, get the toolbar background and
		// a black Synthetica background at full alpha.
		for (final Component comp : parent.getComponents()) {
			if (comp instanceof JSeparator) {
				comp.setVisible(false);
			}
			if (comp.getClass().getName().contains("ButtonFactory") && comp instanceof JComponent) {
				((JComponent) comp).setOpaque(true);
				((JComponent) comp).setBackground(toolbarColor);
				((JComponent) comp.getParent()).setOpaque(true);
				((JComponent) comp.getParent()).setBackground(toolbarColor);

				((JComponent) comp).putClientProperty("Synthetica.background", Color.BLACK);
				((JComponent) comp).putClientProperty("Synthetica.background.alpha", 1f);

				((JComponent) comp.getParent()).putClientProperty("Synthetica.background", Color.BLACK);
				((JComponent) comp.getParent()).putClientProperty("Synthetica.background.alpha", 1f);
			}
			if (comp instanceof JComponent) {
				customizeBookmarkToolbar((JComponent) comp);
			}
		}
	}

	private void checkSignets() {
		// Sets the signet button and edit item to the modify state when the current node equals
		// one of the stored signets, and to the add state otherwise, including when no signets
		// exist or the history is empty. indexOf relies on GlobalNavigationNode.equals. Errors are
		// logged.
		try {
			final List<GlobalNavigationNode> allSignets = SelnolinApplication.getFilterService().getSignets();

			if (allSignets.size() > 0) {
				if (getGlobalNavigationNodes().size() > 0) {
					final int index = allSignets.indexOf(getCurrentGlobalNavigationNode());
					if (index != -1) {
						signetButton.setIcon(signetIcon);
						signetButton.setToolTipText(I18NManager.getMessage("signets.modify"));
						signetItem.setText(I18NManager.getMessage("signets.modify"));
						signetItem.setIcon(signetIcon);
					} else {
						signetButton.setIcon(noSignetIcon);
						signetButton.setToolTipText(I18NManager.getMessage("signets.add"));
						signetItem.setText(I18NManager.getMessage("signets.add"));
						signetItem.setIcon(noSignetIcon);
					}

				} else {
					signetButton.setIcon(noSignetIcon);
					signetButton.setToolTipText(I18NManager.getMessage("signets.add"));
					signetItem.setText(I18NManager.getMessage("signets.add"));
					signetItem.setIcon(noSignetIcon);
				}

			} else {
				signetButton.setIcon(noSignetIcon);
				signetButton.setToolTipText(I18NManager.getMessage("signets.add"));
				signetItem.setText(I18NManager.getMessage("signets.add"));
				signetItem.setIcon(noSignetIcon);
			}
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	public void reinitBookmarks() {
		checkSignets();
	}

	public ImportFrame getImportFrame() {
		return importFrame;
	}

	public void openHudsConfigDialog(final Window owner, final Component component) {
		// Opens a freshly built HUD dialog: it reloads data, becomes visible, is centred on owner
		// and is raised again 10 ms later through sleepTimer.
		final HudConfigDialog dialog = getHudsConfigDialog(owner);
		dialog.reloadData();
		dialog.setVisible(true);
		dialog.setLocationRelativeTo(owner);
		sleepTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				dialog.toFront();
			}
		}, 10L);
	}

	public HudConfigDialog getLastHudsConfigDialog() {
		return hudsConfigDialog;
	}

	public HudConfigDialog getHudsConfigDialog(final Window owner) {
		// Every call disposes the previous dialog and builds a new one for owner, so
		// getLastHudsConfigDialog returns the one built by the latest call.
		if (hudsConfigDialog != null) {
			hudsConfigDialog.setVisible(false);
			hudsConfigDialog.dispose();
			hudsConfigDialog = null;
		}
		if (hudsConfigDialog == null) {
			hudsConfigDialog = new HudConfigDialog(owner);
		}
		return hudsConfigDialog;
	}

	public PseudosConfigDialog getPseudosConfigDialog() {
		if (pseudosDialog == null) {
			pseudosDialog = new PseudosConfigDialog();
		}
		return pseudosDialog;
	}

	public AliasConfigDialog getAliasConfigDialog() {
		if (aliasDialog == null) {
			aliasDialog = new AliasConfigDialog();
		}
		return aliasDialog;
	}

	public HandCategorisationDialog getHandsCategorisationDialog() {
		if (categorisationHandsDialog == null) {
			categorisationHandsDialog = new HandCategorisationDialog();
		}
		return categorisationHandsDialog;
	}

	public PlayerCategorisationDialog getOpponentsCategorisationDialog(final Window owner) {
		if (opponentsCategorisationDialog == null) {
			opponentsCategorisationDialog = new PlayerCategorisationDialog(owner);
		}
		return opponentsCategorisationDialog;
	}

	public LimitsConfigDialog getLimitsConfigDialog() {
		if (limitsConfigDialog == null) {
			limitsConfigDialog = new LimitsConfigDialog();
		}
		return limitsConfigDialog;
	}

	public ZoneConfigDialog getZoneConfigDialog() {
		if (zoneConfigDialog == null) {
			zoneConfigDialog = new ZoneConfigDialog();
		}
		return zoneConfigDialog;
	}

	private StartingHandGroupsDialog startingHandGroupsDialog;

	public StartingHandGroupsDialog getStartingHandGroupsDialog() {
		if (startingHandGroupsDialog == null) {
			startingHandGroupsDialog = new StartingHandGroupsDialog();
		}
		return startingHandGroupsDialog;
	}

	public ProfilesConfigDialog getProfilesConfigDialog() {
		if (profilesConfigDialog == null) {
			profilesConfigDialog = new ProfilesConfigDialog();
		}
		return profilesConfigDialog;
	}

	public void openSessionCategorisationDialog(final Window owner, final Component component) {
		// Always builds a new categorisation dialog, disposing the previous one if still visible,
		// adds it near component and raises it after 10 ms.
		if (sessionCategorisationDialog != null && sessionCategorisationDialog.isVisible()) {
			sessionCategorisationDialog.setVisible(false);
			sessionCategorisationDialog.dispose();
		}
		sessionCategorisationDialog = new GameCategorisationDialog(owner);
		SelnolinWindow.getWindow().addDialog(sessionCategorisationDialog, component);
		sleepTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sessionCategorisationDialog.toFront();
			}
		}, 10L);
	}

	public void changeImportStatus(final boolean importEnabled) {
		// Enables or disables the desktop import buttons and the import menu items together; the
		// import menu still recomputes its three manual items whenever it opens.
		importStartButton.setEnabled(importEnabled);
		importFolderButton.setEnabled(importEnabled);
		importFilesButton.setEnabled(importEnabled);

		manualImportFolderButton.setEnabled(importEnabled);
		manualImportFilesButton.setEnabled(importEnabled);
		manualImportProcessedButton.setEnabled(importEnabled);

		importMenuItem.setEnabled(importEnabled);
	}

	public void changeSynchroStatus(final boolean start) {
		// Starts or stops synchronisation and labels the menu item with the opposite action: after
		// starting it reads disable, after stopping enable.
		if (start) {
			SelnolinApplication.getSyncService().startSynchro();
		} else {
			SelnolinApplication.getSyncService().stopSynchro();
		}
		synchroMenuItem.setText(I18NManager.getMessage(start ? "imports.parameters.synchro.disable"
				: "imports.parameters.synchro.enable"));
	}

	public void openColorsDialog(final Window owner) {
		// Keeps one colours dialog per owner: a dialog belonging to another window is hidden and
		// dropped before a new one is built.
		if (colorsDialog != null && colorsDialog.getOwner() != owner) {
			colorsDialog.setVisible(false);
			colorsDialog = null;
		}
		if (colorsDialog == null) {
			colorsDialog = new StatisticColorsDialog(owner);
		}
		SelnolinWindow.getWindow().addDialog(colorsDialog);
	}

	public void openDisplayDialog(final Window owner) {
		if (displayDialog != null && displayDialog.getOwner() != owner) {
			displayDialog.setVisible(false);
			displayDialog = null;
		}
		if (displayDialog == null) {
			displayDialog = new DisplayDialog(owner);
		}
		SelnolinWindow.getWindow().addDialog(displayDialog);
	}

	public void openDevTool() {
		// Built and centred on screen on first use; later calls only show it again.
		if (devToolWindow == null) {
			devToolWindow = new DevToolWindow();
			devToolWindow.setVisible(true);
			devToolWindow.setLocationRelativeTo(null);
		} else {
			devToolWindow.setVisible(true);
		}
	}

	public void updateMoney(final PokerVariables.Money money) {
		// Stores and applies the money type and updates the drop-down label and icon; unlike the
		// drop-down items, it does not reload the view.
		SelnolinApplication.getParametersService().updateProperty("global.money", money.getId());
		SelnolinApplication.getParametersService().setGlobalMoney(money);

		moneyDropDown.setText(I18NManager.getMessage("tabs.mypoker.filters.game.money." + money));
		moneyDropDown.setIcon(iconsMoneySelected[money.getId() - 1]);
	}

	public void checkFiltersPanel() {
		// Starts a new timer with two tasks running every 500 ms from now: one updates the list
		// data of the stored tab and module, the other updates tab 5's module only when the module
		// stored for tab 5 is 3. Each call creates another timer.
		final Timer windowTimer = new Timer("updateListDatas");
		windowTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				final int tab = SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2);
				final int module = SelnolinApplication.getParametersService().getPropertyInt(
						"globaltab." + tab + ".module", 1);
				getGlobalTab(tab).getModule(module).updateListDatas();
			}
		}, 0L, 500L);

		windowTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				final int tab = 5;
				final int module = SelnolinApplication.getParametersService().getPropertyInt(
						"globaltab." + tab + ".module", 1);
				if (module == 3) {
					getGlobalTab(tab).getModule(module).updateListDatas();
				}
			}
		}, 0L, 500L);

	}

	public void startStopHUD(final boolean monitoring) {
		// Sets the monitoring state right away, then runs a countdown on a separate thread: the
		// button is disabled and shows 5s... down to 0s, one second apart, about six seconds in
		// all. Afterwards it shows the opposite action and is enabled again.
		SelnolinApplication.getHudDisplayService().setMonitoring(monitoring);
		Thread t = new Thread("mainPanel3") {
			@Override
			public void run() {
				if (monitoring) {
					getHudActivateToggleButton().setEnabled(false);
					getHudActivateToggleButton().putClientProperty("Synthetica.background",
							ColorVariables.darkGreyColor);
					// When starting, reimport is disabled and a visible always-on-top replayer
					// gets focus before the countdown, and a visible replayer's HUD is reloaded
					// after it.
					ImportOptionsDialog.disableReimport();
					if (getReplayer().isVisible() && getReplayer().isAlwaysOnTop()) {
						getReplayer().requestFocus();
						getReplayer().requestFocusInWindow();
					}
					for (int k = 5; k >= 0; k--) {
						getHudActivateToggleButton().setText(k + "s...");
						try {
							sleep(1000);
						} catch (Exception e) {

						}
					}
					getHudActivateToggleButton().setText(I18NManager.getMessage("myhud.toolbar.hud_desactivate"));
					getHudActivateToggleButton().setIcon(IconVariables.stopHudIcon);
					getHudActivateToggleButton().putClientProperty("Synthetica.background",
							ColorVariables.darkGreyColor);
					getHudActivateToggleButton().putClientProperty("Synthetica.background.alpha", 1f);
					getHudActivateToggleButton().setEnabled(true);
					if (getReplayer().isVisible()) {
						getReplayer().reloadHUD();
					}
				} else {
					getHudActivateToggleButton().setEnabled(false);
					getHudActivateToggleButton().putClientProperty("Synthetica.background",
							ColorVariables.darkGreyColor);
					for (int k = 5; k >= 0; k--) {
						getHudActivateToggleButton().setText(k + "s...");
						try {
							sleep(1000);
						} catch (Exception e) {

						}
					}
					getHudActivateToggleButton().setText(I18NManager.getMessage("myhud.toolbar.hud_activate"));
					getHudActivateToggleButton().setIcon(IconVariables.startHudIcon);
					getHudActivateToggleButton().putClientProperty("Synthetica.background", ColorVariables.redColor);
					getHudActivateToggleButton().putClientProperty("Synthetica.background.alpha", 1f);
					getHudActivateToggleButton().setEnabled(true);
				}
			}
		};
		t.start();
	}

	
}
