/*
 * Replays a stored poker hand in a frame that hosts the WebReplayer view, with a toolbar for
 * bookmarking, categorizing, exporting and replay options, a notes/logs side panel, keyboard
 * shortcuts and an optional HUD laid over a replay window. Navigation goes through the
 * ReplayerMonitor: the next, previous, ten more or less, first and last methods store the
 * requested hand in currentHandToPlay, and a 10 ms repeating task on sleepTimer waits until that
 * request has stayed the same for 200 ms before calling initHand on the event thread and then
 * reloadHUD. initHand rebuilds the flat action list, reloads notes, logs and config, and hands the
 * hand to the web view. Keys reach runShortcut both from a global KeyEventDispatcher and from the
 * page through runShortcutFromPage, and a 500 ms window drops the same key when both report it.
 * Window bounds live in static fields and parameters, so the Replayer created to replace a closed
 * one reopens where the last one was.
 */
package com.selnolin.gui.replayer;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.ButtonWrapperPanel;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.JHandStrongCheckBox;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XCheckBoxMenuItem;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XRadioButtonMenuItem;
import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.gui.export.ExportChooser;
import com.selnolin.gui.hand.edition.HandLogsDialog;
import com.selnolin.gui.hand.edition.HandNotesPanel;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.gui.utils.GlobalHotkeys;
import com.selnolin.gui.utils.GraphicsUtils;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.gui.utils.ScreenPositionable;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.hud.common.HudPlayerWindow;
import com.selnolin.x3.gui.hud.common.HudSeatsConfig;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.gui.monitoring.common.RoomWindow;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

public class Replayer extends JFrame implements ScreenPositionable,StatisticVariables, ReplayerVariables, FilterVariables, ReplayerLogsSource {
	/**
	 * Formats the hand start date in the window title that initHand builds.
	 */
	private static DateFormat dfDay =new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static DateFormat dfTime =new SimpleDateFormat("HH:mm");
	/** Sound enabled. */
	public static final boolean SOUND_ENABLE = false;
	/**
	 * Same pattern as dfDay, exposed to other classes through getDfFull.
	 */
	public static final SimpleDateFormat dfFull = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	/**
	 * Supplies hand navigation, the current index and the hand count. It is set by setMonitor,
	 * usually through reload, and changeHand does nothing while it is null.
	 */
	private ReplayerMonitor monitor = null;
	private PokerHand currentHand = null;

	/**
	 * Set by setPlaying. Only false has a side effect: it stops the web view's playback.
	 */
	private boolean playing =false;
	/**
	 * Position in actionsCurrentHand. play rewinds it to 0 when it points at the last action.
	 */
	private int actionIndex = 0;

	final ReplayerConfig config;

	//------ GUI controls ------//
	private final JLabel replayTitleLabel = new JLabel();
	private final JHandButton bookmarkButton = new JHandButton();
	private final XHandDropDownButton categoryDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("sessions.toolbar.categorize"));
	private final JHandButton exportButton = new JHandButton(exportIcon);
	private final JHandButton screenshotButton = new JHandButton(exportImageIcon);
	private final JHandCheckBox notesLogsToggle = new JHandCheckBox(I18NManager.getMessage("opponents.global_dialog.notes") + " / Logs  ", notesIcon);
	private final JHandButton opencardsButton = new JHandButton(I18NManager.getMessage("x2.selnolin_replayer"),opencardsIcon);
	private final JHandButton showHandsButton = new JHandButton(handsIcon);
	private final XHandDropDownButton optionsDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(optionsIcon);
	private final JCheckBoxMenuItem continuousMenuItem = new XCheckBoxMenuItem( I18NManager.getMessage("replayer.options.continuous_play"));
	private final JRadioButtonMenuItem reviewRadio = new XRadioButtonMenuItem( I18NManager.getMessage("replayer.options.review"));
	private final JRadioButtonMenuItem summaryRadio = new XRadioButtonMenuItem( I18NManager.getMessage("replayer.options.summary"));
	private final JCheckBoxMenuItem showPseudosMenuItem = new XCheckBoxMenuItem( I18NManager.getMessage("replayer.export.global.pseudo"));
	private final JCheckBoxMenuItem showOpponentsCardsMenuItem = new XCheckBoxMenuItem( I18NManager.getMessage("replayer.options.show_opponents_cards"));
	private final JCheckBoxMenuItem soundsMenuItem = new XCheckBoxMenuItem( I18NManager.getMessage("replayer.options.sounds"));
	private final JCheckBoxMenuItem streetPotsMenuItem = new XCheckBoxMenuItem( I18NManager.getMessage("replayer.options.street_pots"));

	private final JLabel currentHandLabel = new JLabel("", JLabel.LEFT);

	private final XTabbedPane notesLogsTabs = SelnolinApplication.getGuiService().createTabbedPane();
	private final HandNotesPanel notesPanel = new HandNotesPanel() {

		@Override
		public void cancel() {
			super.cancel();
		}

		@Override
		public void apply() {
			super.apply();
			// After saving, the toggle shows notesExistsIcon when the notes contain anything other
			// than whitespace, and notesIcon otherwise.
			notesLogsToggle.setIcon((notesPanel.getNotes().trim().length() > 0) ? notesExistsIcon : notesIcon);
		}
	};
	/**
	 * Built in the constructor with this frame as its ReplayerLogsSource, and reloaded for each
	 * hand by initHand.
	 */
	ReplayerLogsPanel replayerLogsPanel = null;

	//------- Hands variables ----//
	int playerId = -1;

	PokerVariables.Currency currency = PokerVariables.Currency.EURO;				//currentCurrency

	//---------- Replayer part ---------//
	private WebReplayer webReplayer = null;;
	/**
	 * Kept in step with the window listener's iconify and deiconify events. componentMoved and the
	 * HUD polling both skip their work while it is true.
	 */
	private boolean iconified = false;
	/**
	 * Last bounds seen entirely on screen. A resize or move that leaves the screen restores these
	 * bounds, or centers the frame when none has been recorded yet.
	 */
	private Rectangle lastGoodLocation = null;
	/**
	 * Key code of the shortcut key currently held down, or -1 when none is held. The dispatcher
	 * compares new presses against it to detect auto-repeat and to swallow KEY_TYPED events.
	 */
	private int shortcutKey = -1;
	/**
	 * Last shortcut executed.
	 * This is used to avoid double effect of a same shortcut executed twice, by the navigator and application.
	 */
	private volatile int lastShortcutKey = -1;
	/** Time of last shortcut. */
	private volatile long lastShortcutTime = 0l;

	/** Shortcuts that can be repeated by maintaining pressed the keys. */
	private static final Set<GlobalHotkeys.Action> REPEATABLE_SHORTCUTS = EnumSet.of(
			GlobalHotkeys.Action.REPLAYER_PREVIOUS_ACTION,
			GlobalHotkeys.Action.REPLAYER_NEXT_ACTION,
			GlobalHotkeys.Action.REPLAYER_TEN_LESS_HANDS,
			GlobalHotkeys.Action.REPLAYER_PREVIOUS_HAND,
			GlobalHotkeys.Action.REPLAYER_NEXT_HAND,
			GlobalHotkeys.Action.REPLAYER_TEN_MORE_HANDS
		);

	/** Hands changing shortcut running flag. Indicates if shortcut Action running. */
	private final AtomicBoolean changingHand = new AtomicBoolean(false);

	/** KeyDispatcher to detect keyboard shortcuts. */
	private final KeyEventDispatcher shortcutsDispatcher = new KeyEventDispatcher() {
		@Override
		public boolean dispatchKeyEvent(KeyEvent e) {
			// Keys are left alone when another window is active or when a text component such as
			// the notes area has focus, so typing in notes never triggers shortcuts.
			if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()!=Replayer.this
					|| e.getComponent() instanceof JTextComponent) return false;
			switch(e.getID()) {
			case KeyEvent.KEY_PRESSED:
				GlobalHotkeys.Action action = GlobalHotkeys.getReplayerAction(e);
				if(action!=null) {
					// A KEY_PRESSED with the same code as the held key is an auto-repeat. For
					// example, holding a key bound to next action keeps stepping, while play/stop
					// fires once until the key is released.
					boolean repeat = e.getKeyCode()==shortcutKey;
					shortcutKey = e.getKeyCode();
					// These two values let runShortcutFromPage ignore the same key when the web
					// page reports it again within 500 ms.
					lastShortcutKey = e.getKeyCode();
					lastShortcutTime = System.currentTimeMillis();
					// The event is consumed even when a repeat of a non-repeatable action is
					// skipped, so the key never reaches other components.
					if(!repeat || REPEATABLE_SHORTCUTS.contains(action)) runShortcut(action);
					return true;
				}
				break;
			case KeyEvent.KEY_TYPED:
				// While a shortcut key is held, its typed characters are consumed too.
				return shortcutKey!=-1;

			case KeyEvent.KEY_RELEASED:
				// Releasing the held key clears it, so the next press of that key counts as a
				// fresh press and not a repeat.
				if(e.getKeyCode()==shortcutKey) {
					shortcutKey = -1;
					return true;
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Create Replayer.
	 */
	public Replayer() {
		//------ Frame properties ------//
		super("Replay :");
		// Closing disposes this frame. windowClosing then puts a new Replayer in MainPanel unless
		// the application is exiting.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setResizable(true);
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowDeiconified(WindowEvent evt) {
				super.windowDeiconified(evt);
				setIconified(false);
			};

			@Override
			public void windowIconified(WindowEvent evt) {
				// Playback is paused and the HUD is hidden for good and dropped. After restore,
				// the polling task sees a null HUD on a visible, non-iconified frame and rebuilds
				// it through reloadHUD.
				pause();
				super.windowIconified(evt);
				setIconified(true);
				if(getHud()!=null){
					getHud().hideForever();
					setHud(null);
				}
			};

			@Override
			public void windowClosing(WindowEvent evt) {
				//-------- Stop replayer ---------//
				stopReplayer();

			    // An enabled apply button means the notes have unsaved edits. Yes saves them and
			    // No discards them. Cancel returns before the timer is stopped or the frame is
			    // disposed, but playback has already been stopped.
			    if(notesPanel.getApplyButton().isEnabled()){
			    	int answer = JOptionPane.showConfirmDialog(Replayer.this,
			    			I18NManager.getMessage("opponents.global_dialog.notes_confirmation"),
			    			I18NManager.getMessage("opponents.global_dialog.notes"),
			    			JOptionPane.YES_NO_CANCEL_OPTION,
			    			JOptionPane.QUESTION_MESSAGE);
			    	if(answer==JOptionPane.YES_OPTION) notesPanel.apply();
			    	else if(answer==JOptionPane.NO_OPTION) notesPanel.cancel();
			    	else return;
			     }

				try{
					// Cancelling the timer discards every pending and repeating task of this
					// instance, including the hand polling. Any exception here is ignored.
					sleepTimer.cancel();
				}catch(Exception e){}

				sleepTimer = null;

				setVisible(false);
				super.windowClosing(evt);
				shutdown();

				//------ Replace instance ------//
				if(!SelnolinWindow.getWindow().isExiting()) MainPanel.setReplayer(new Replayer());
			}

			@Override
			public void windowOpened(WindowEvent evt) {
				repaint();
			}

			@Override
			public void windowDeactivated(WindowEvent evt) {
				// Clears the held key on deactivation, so a release that happens in another window
				// cannot leave the dispatcher treating later presses as repeats.
				shortcutKey = -1;
			}

		});

        addFocusListener(new FocusAdapter() {
            @Override public void focusGained(FocusEvent e) {
        		// Focus is passed on to the web view so its own key handling receives input.
        		webReplayer.getView().requestFocus();
        		webReplayer.getView().requestFocusInWindow();
            }
        });

		//------- Config -------//
		config = new ReplayerConfig();

		//------ Icon/Title ------//
		SelnolinWindow.getWindow().initIcon(this);

		//------ Layout ------//
		JPanel centerPanel = new JPanel(new BorderLayout(0,0));

		// Layout: actions toolbar at the top, web replayer in the center, notes/logs tabs on the
		// east side.
		centerPanel.add(createActionsToolbar(), BorderLayout.NORTH);

		//---------- Web view ---------//
		webReplayer = new WebReplayer();
		centerPanel.add(webReplayer, BorderLayout.CENTER);

		//------ Replayer ------//

		add(centerPanel, BorderLayout.CENTER);

		//-------- Notes ---------//
		notesLogsTabs.setPreferredSize(new Dimension(300, 60));
		add(notesLogsTabs.getComponent(), BorderLayout.EAST);

		notesLogsTabs.addTab(I18NManager.getMessage("opponents.global_dialog.notes"),notesPanel);
		replayerLogsPanel = new ReplayerLogsPanel(this);
		notesLogsTabs.addTab("Logs",replayerLogsPanel);
		// Saves the selected tab index under "replayer.notes_logs.tab". setVisible restores it
		// when the frame is shown, with 1 as the default.
		notesLogsTabs.addChangeListener(new ChangeListener(){

			@Override
			public void stateChanged(ChangeEvent e) {
				SelnolinApplication.getParametersService().updateProperty("replayer.notes_logs.tab",
						notesLogsTabs.getSelectedIndex());
			}});

		// The side panel starts visible only when the "replayer.notes" parameter is true (default
		// false). The toolbar toggle flips it later.
		notesLogsTabs.setVisible(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.notes", false));

		//------ Sizes ------//
		setMinimumSize(new Dimension(650, 480));

		//------- Replay title ------//
		replayTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		replayTitleLabel.setVerticalAlignment(SwingConstants.CENTER);
		replayTitleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		replayTitleLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		setFocusable(true);

		// The dispatcher is registered with the global focus manager, so it sees key events for
		// every window. That is why it checks the active window first, and why shutdown must
		// remove it.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(shortcutsDispatcher);
		
		//-------- Checking screen and position ---------//
		GraphicsUtils.checkScreenModifications(this);
		// Applies the saved bounds, or the default size centered on screen when no location has
		// been saved.
		position();

		
	    // The component listener is added 700 ms later. Resizes and moves caused by the
	    // constructor's own sizing and positioning are therefore not saved as the user's bounds.
	    sleepTimer.schedule(new TimerTask() {

			//---------------- Reload screen modification when the frame is well setup --------------//
			
			@Override
			public void run() {

			    addComponentListener(new ComponentAdapter() {
			        @Override public void componentResized(ComponentEvent e) {
			        	// A resize that leaves the screen is undone with the last good bounds, or
			        	// by centering. The bounds are saved either way, and the corrective
			        	// setBounds raises another event that records the corrected bounds.
			        	if(isShowing() && !GraphicsUtils.isWindowInScreenBounds(Replayer.this)){
			   				if(lastGoodLocation!=null){
			   					setBounds(lastGoodLocation);
			   				}else{
			   			        setLocationRelativeTo(null);
			   				}
			        	}else{
			        		lastGoodLocation = getBounds();
			        	}
			        	
			        	Rectangle bounds = getBounds();
						updateReplayerPosition(getExtendedState()==JFrame.MAXIMIZED_BOTH, bounds.width, bounds.height, bounds.x, bounds.y);
			        }

			        @Override public void componentMoved(ComponentEvent e) {
			        	// Moves while iconified are neither checked nor saved.
			        	if(!isIconified()){

			        		if(!GraphicsUtils.isWindowInScreenBounds(Replayer.this)){
				   				if(lastGoodLocation!=null) setBounds(lastGoodLocation);
				   				else setLocationRelativeTo(null);
				        	}else{
				        		lastGoodLocation = getBounds();
				        	}

				        	Rectangle bounds = getBounds();
							updateReplayerPosition(getExtendedState()==JFrame.MAXIMIZED_BOTH, bounds.width, bounds.height, bounds.x, bounds.y);
			        	}
			        }
			    });
			}
		}, 700l);
		
		// Hand polling runs every 10 ms. When the requested hand differs from takenHand, a
		// one-shot task shows it 200 ms later only if it is still the request. For example,
		// pressing next three times within 200 ms moves the request from A to B to C: B's task
		// finds C requested and skips, and only C is displayed.
		sleepTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try{
					// One snapshot of the volatile field, so both comparisons and the delayed task
					// see the same hand even if navigation changes the request meanwhile.
					final PokerHand hand = currentHandToPlay;//avoids changes in current hand to be executed while treating
					
					if(hand!=takenHand){ //a different hand will be shown, we wait 200 ms and show hand if think current hand is still the same
						takenHand = hand;
						sleepTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								if(hand!=null && currentHandToPlay==hand){
									try{
										// invokeAndWait runs initHand on the event thread and
										// blocks until it finishes, so reloadHUD afterwards reads
										// the newly set current hand. If initHand is refused at
										// the notes prompt, it reverts currentHandToPlay and
										// takenHand to the displayed hand.
										SwingUtilities.invokeAndWait(new Runnable() {
											@Override
											public void run() {
												initHand(hand,false,manual);
											}
										});
										// The HUD is reloaded only while HUD display monitoring is
										// on and the application is not exiting.
										if((SelnolinApplication.getHudDisplayService().isMonitoring()) &&
												!SelnolinWindow.getWindow().isExiting()) reloadHUD();
									}catch(Throwable t){
										SelnolinUtils.error("replayer: hand "+hand.getHandNum()+" not shown, "+t,t);
									}
								}
							}
						}, 200l);
					}else{
						// When the request has not changed, the HUD is rebuilt only if there is
						// none or it was hidden for good, for example after an iconify, and only
						// while the frame is visible, not iconified and monitored.
						if(isVisible() && !isIconified() && !SelnolinWindow.getWindow().isExiting() && SelnolinApplication.getHudDisplayService().isMonitoring() &&
								(getHud()==null || getHud().isForeverHidden())
								) reloadHUD();
					}
				}catch(Throwable t){
					SelnolinUtils.error("replayer timer: "+t,t);
				}
			}
		}, 10l, 10l);
	}

	/**
	 * The maximized flag is always saved. Size and location are saved only for a normal window, so
	 * a maximized 1920x1080 frame keeps the earlier normal bounds for the next restore. The static
	 * fields mirror the saved parameters for position().
	 */
	private void updateReplayerPosition(boolean maximized, int width, int height, int x, int y) {
		ParameterService.updateParamsProperties(prop_WINDOW_MAXIMIZED, ""+maximized);
		WINDOW_MAXIMIZED = maximized;
		if(!maximized){
			ParameterService.updateParamsProperties(prop_WINDOW_WIDTH, ""+width);
			ParameterService.updateParamsProperties(prop_WINDOW_HEIGHT, ""+height);
			ParameterService.updateParamsProperties(prop_WINDOW_LOCATION_X,""+x);
			ParameterService.updateParamsProperties(prop_WINDOW_LOCATION_Y, ""+y);

			WINDOW_LOCATION_X = x;
			WINDOW_LOCATION_Y = y;
			WINDOW_WIDTH = width;
			WINDOW_HEIGHT = height;
		}
	}

	/**
	 * Also switches the web view to fullscreen. toggleFullscreen delegates here.
	 */
	public void maximize() {
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		webReplayer.setFullscreen(true);
	}

	public void normal() {
		System.err.println("NORMAL");
		setExtendedState(JFrame.NORMAL);
		webReplayer.setFullscreen(false);
	}

	@Override
	public Dimension getInitDimension(){
	    // The 300-pixel difference between the two widths matches the side panel's preferred width
	    // and the ±300 resize done by the notes toggle.
	    if(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.notes", false)) return new Dimension(1112,609);
	    return new Dimension(812,609);
	}

	@Override
	public boolean isScaled(){
		return false;
	}

	//---------- Actions ----------//

	private JComponent createActionsToolbar(){
		// A black, non-floatable toolbar. At the end, every direct child is made non-focusable so
		// clicks never take keyboard focus from the frame and the web view.
		JToolBar actionsToolbar = new JToolBar();
		actionsToolbar.setOpaque(true);
		actionsToolbar.setBackground(Color.BLACK);
		actionsToolbar.setFloatable(false);
		
		//----- Bookmark -----//
		bookmarkButton.setToolTipText(I18NManager.getMessage("hands.toolbar.bookmark"));
		bookmarkButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				//update bookmark value
				getCurrentHand().setBookmark(!getCurrentHand().isBookmark());
				SimplePokerHand hand = new SimplePokerHand(getCurrentHand());
				SelnolinApplication.getHandService().bookmarkHand(hand);
				
				//get the data table
				PagingTable table = MainPanel.getMainPanel().getGlobalTab(3).getModule(hand.getSessionType()).getSubModule(1).getDataTable();

				//gets the hands' list
				TotalList<SimplePokerHand> hands = table.getData();

				//and searches the hand to edit
				int index = hands.indexOf(hand);
				if(index!=-1) table.repaint();

				//update bookmark button
				updateHandBookmarkStatus();
			}
			
		});
		
		//----- Export hand ------//
		exportButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent evt) {
				try{

					// The logs dialog is given this replayer's HUD through an override. It is
					// registered with the main window before the current hand is loaded into it.
					HandLogsDialog dialog = new HandLogsDialog(Replayer.this) {

						@Override
						public HUD getHud() {
							return Replayer.this.getHud();
						}

					};
					SelnolinWindow.getWindow().addDialog(dialog, Replayer.this);
					
					dialog.loadHand(getCurrentHand());

				}catch(Exception e){
					SelnolinUtils.error("export", e);
				}
			}

		});
		exportButton.setToolTipText(I18NManager.getMessage("x2.export.2"));
		
		screenshotButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				try {

					// The image export chooser captures the web replayer component and then opens
					// a save dialog. Failures are logged.
					ExportChooser chooser = SelnolinWindow.getWindow().getExportChooser(Replayer.this, ExportChooser.EXPORT_IMAGE);
					JComponent comp = webReplayer;
					chooser.reload(comp);
					chooser.showSaveDialog(Replayer.this);

				} catch (Exception e) {
					SelnolinUtils.error("screenshot", e);
				}
			}

		});
		screenshotButton.setToolTipText(I18NManager.getMessage("x2.export.1"));
		
		//------ Show hands ------//
		showHandsButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Opens the hands module for the current hand's session type, filtered with the
				// monitor's filter properties.
				MainPanel.getMainPanel().showModule(3,
						getCurrentHand().getSessionType(),
						1,
						getMonitor().getFilterProperties());
			}

		});
		showHandsButton.setToolTipText(I18NManager.getMessage("results.menu.hands"));
		
		
		//----- Categorize -----//
		categoryDropDown.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// The menu is rebuilt on every click. Playback stops, then one item is added for
				// each visible color level from -1 to 9, followed by a separator and an options
				// entry.
				stopReplayer();
				categoryDropDown.getPopupMenu().removeAll();

				//-------- Color levels ------//
				ColorsConfiguration config = SelnolinApplication.getHandService().getCategorisationColorsConfig();
				for(int category=-1;category<10;category++){
					if(!config.isLevelVisible(category)) continue;
					// The category filter node is looked up by the level number in the module's
					// category map and cast to FilterNode.
					final FilterNode node = (FilterNode) MainPanel.getMainPanel().getGlobalTab(3).getModule(getCurrentHand().getSessionType()).getNodesCategories().get(Integer.valueOf(category));
					Icon icon = new ColoredImageIcon(config.getLevelColor(category),15,15,5);
					final XMenuItem menuItem = new XMenuItem(config.getLevelName(category),icon);
					menuItem.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent evt) {

							//-------- Update current hand -----//
							SelnolinApplication.getHandService().updateHandCategory(getCurrentHand().getId(), getCurrentHand().getSessionType(), node.getCategory("hand_categories"));
							SelnolinApplication.getHandService().updateHandCategoryFromList(node.getCategory("hand_categories"),getCurrentHand());
							categoryDropDown.setIcon(new ColoredImageIcon(config.getLevelColor(node.getCategory("hand_categories")),15,15,10));
							categoryDropDown.setText(menuItem.getText());

							//------- Update also the main hand table ------//
							PagingTable<SimplePokerHand> table = MainPanel.getMainPanel().getGlobalTab(3).getModule(getCurrentHand().getSessionType()).getSubModule(1).getDataTable();
							TotalList<SimplePokerHand> hands = table.getData();
							int index = hands.indexOf(new SimplePokerHand(getCurrentHand()));
							if(index!=-1){
								hands.get(index).setCategory(node.getCategory("hand_categories"));
								table.repaint();
							}
						}

					});
					categoryDropDown.getPopupMenu().add(menuItem);
				}

				categoryDropDown.getPopupMenu().addSeparator();
				XMenuItem optionsButton = new XMenuItem(I18NManager.getMessage("tabs.3.options.1")+"...",IconVariables.optionsIcon);
				optionsButton.addActionListener(new ActionListener(){


					@Override
					public void actionPerformed(ActionEvent evt) {
						// Forwards the "categorisation_hands" command to the main panel, which
						// handles the categorization options.
						MainPanel.getMainPanel().actionPerformed(new ActionEvent(this,
								0,
								"categorisation_hands"));
					}

				});
				categoryDropDown.getPopupMenu().add(optionsButton);

				// Schedules a HUD refresh 200 ms later. The popup listener below does the same
				// whenever the menu opens, closes or is cancelled, so HUD windows are restacked
				// around the menu.
				notifyHUD();
			}

		});
		categoryDropDown.getPopupMenu().addPopupMenuListener(new PopupMenuListener(){


			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				notifyHUD();
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				notifyHUD();
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				notifyHUD();
			}

		});
		
		
		//---- Add buttons ----//
		
		actionsToolbar.add(bookmarkButton);
		actionsToolbar.addSeparator();
		actionsToolbar.add(categoryDropDown.getComponent());
		actionsToolbar.addSeparator();
		actionsToolbar.add(showHandsButton);
		actionsToolbar.addSeparator();
		
		
		
		optionsDropDown.setToolTipText(I18NManager.getMessage("general.buttons.options"));
		optionsDropDown.setFocusPainted(false);
		optionsDropDown.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Opening options stops playback and refreshes the HUD windows and menu focus at
				// once. The popup listener adds the delayed refreshes.
				stopReplayer();
				if(getHud()!=null){
					getHud().updateHudPlayerWindows();
					getHud().getHudMenuWindow().reloadFocus();
				}
			}
		});
		optionsDropDown.getPopupMenu().addPopupMenuListener(new PopupMenuListener(){


			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				notifyHUD();
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				notifyHUD();
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				notifyHUD();
			}

		});

		// Review and summary share a ButtonGroup, so selecting one clears the other. The initial
		// state comes from the parameter service. Only review also asks the web view to check
		// review mode.
		reviewRadio.setSelected(SelnolinApplication.getParametersService().isReplayerModeReview());
		reviewRadio.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent evt) {
				SelnolinApplication.getParametersService().setReplayerModeReview(true);
				webReplayer.checkReviewMode(false);
			}

		});
		optionsDropDown.getPopupMenu().add(reviewRadio);
		summaryRadio.setSelected(!SelnolinApplication.getParametersService().isReplayerModeReview());
		summaryRadio.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent evt) {
				SelnolinApplication.getParametersService().setReplayerModeReview(false);
			}

		});
		optionsDropDown.getPopupMenu().add(summaryRadio);
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(reviewRadio);
		modeGroup.add(summaryRadio);

		optionsDropDown.getPopupMenu().addSeparator();


		optionsDropDown.getPopupMenu().add(continuousMenuItem);
		// Continuous play is only stored as a parameter here. The web view is not notified.
		continuousMenuItem.setSelected(SelnolinApplication.getParametersService().isReplayerContinuousPlay());
		continuousMenuItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent evt) {
				SelnolinApplication.getParametersService().setReplayerContinuousPlay(continuousMenuItem.isSelected());
			}

		});
		// Saves the choice, then asks the web view to redraw the opponents' cards.
		showOpponentsCardsMenuItem.setSelected(SelnolinApplication.getParametersService().isReplayerShowOpponentCards());
		showOpponentsCardsMenuItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent evt) {
				SelnolinApplication.getParametersService().setReplayerShowOpponentCards(showOpponentsCardsMenuItem.isSelected());
				webReplayer.setShowAllCards();
			}

		});
		optionsDropDown.getPopupMenu().add(showOpponentsCardsMenuItem);
		
		// Saves the choice, then asks the web view to update the displayed player names.
		showPseudosMenuItem.setSelected(SelnolinApplication.getParametersService().isReplayerShowPseudos());
		showPseudosMenuItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent evt) {
				SelnolinApplication.getParametersService().setReplayerShowPseudos(showPseudosMenuItem.isSelected());
				webReplayer.setAnonymous();
			}

		});
		optionsDropDown.getPopupMenu().add(showPseudosMenuItem);

		

		// The street pots option defaults to true. Toggling it saves the value and refreshes the
		// web view.
		streetPotsMenuItem.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer_street_pots",true));
		streetPotsMenuItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent evt) {
				SelnolinApplication.getParametersService().updateProperty("replayer_street_pots",streetPotsMenuItem.isSelected());
				webReplayer.setShowStreetPots();
			}

		});
		optionsDropDown.getPopupMenu().add(streetPotsMenuItem);
		
		actionsToolbar.add(optionsDropDown.getComponent());
		
		actionsToolbar.addSeparator();
		
		actionsToolbar.add(exportButton);
		actionsToolbar.add(screenshotButton);
		
	  	actionsToolbar.addSeparator();
	  	
	  	//------ Open cards ------//
	  	opencardsButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent evt) {
				// The "opencards_confirm" parameter (default true) decides whether a Yes/No dialog
				// comes before publishing. Both paths publish the current hand with the HUD
				// through the social service and log any failure.
				if(SelnolinApplication.getParametersService().getPropertyBoolean("opencards_confirm", true)){
					int answer = JOptionPane.showConfirmDialog(
							Replayer.this,
							I18NManager.getMessage("window.menu.display.opencards_confirm_message"),
							I18NManager.getMessage("window.menu.display.opencards_confirm"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE
						);
					if(answer==JOptionPane.YES_OPTION){
						try {
							PokerHand replayHand = getCurrentHand();
							SelnolinApplication.getSocialService().publish(replayHand, getHud());
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(),e);
						}
					}
				}else{
					try {
						PokerHand replayHand = getCurrentHand();
						SelnolinApplication.getSocialService().publish(replayHand, getHud());
					} catch (Exception e) {
						SelnolinUtils.error(e.getMessage(),e);
					}
				}
			}

		});

	  	// The open-cards button is wrapped in a panel with a 2-pixel orange border.
	  	ButtonWrapperPanel wrapper = new ButtonWrapperPanel(opencardsButton);
        wrapper.setBorder(new LineBorder(orangeColor,2));
        
        JPanel panel = GuiUtils.createLeftAlignedPanel(wrapper);
        
	  	actionsToolbar.add(panel);
	  	actionsToolbar.add(Box.createHorizontalGlue());
		actionsToolbar.add(GuiUtils.createRightAlignedPanel(notesLogsToggle));
		notesLogsToggle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Flips the side panel. In a normal window it also saves "replayer.notes" and
				// widens or narrows the frame by 300 px so the web view keeps its width, for
				// example from 812 to 1112. When maximized, only the visibility changes.
				notesLogsTabs.setVisible(!notesLogsTabs.isVisible());
				if(getExtendedState()!=JFrame.MAXIMIZED_BOTH){
					SelnolinApplication.getParametersService().updateProperty("replayer.notes", notesLogsTabs.isVisible());
					if(notesLogsTabs.isVisible()) setSize(new Dimension(getWidth()+300, getHeight()));
					else setSize(new Dimension(getWidth()-300, getHeight()));
				}
				if(getHud()!=null){
					// The HUD reloads its notes content and restacks its windows after the layout
					// change.
					getHud().reloadContent("notes");
					getHud().updateHudPlayerWindows();
					getHud().getHudMenuWindow().reloadFocus();
				}
			}
		});
		// Starts the toggle in the same state as the panel's initial visibility.
		notesLogsToggle.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.notes", false));

		// Only the toolbar's direct children are made non-focusable. Components nested inside the
		// wrapper panels keep their own setting.
		for(Component comp:actionsToolbar.getComponents()) comp.setFocusable(false);

		return actionsToolbar;
	}

	/**
	 * Try to run a shortcut from shortcut key effectively pressed in page.
	 * @param keyCode effective key pressed.
	 * @param ctrl ctrl key pressed.
	 * @param alt alt key pressed.
	 * @param shift shift key pressed.
	 * @param meta meta key pressed.
	 * @param repeat key has been repeated by keeping pressed.
	 * @return true if the key is a replayer shortcut and false else.
	 */
	public boolean runShortcutFromPage(final int keyCode, final boolean ctrl, final boolean alt, final boolean shift, final boolean meta, final boolean repeat) {
		// A key that maps to no replayer action returns false, so the page handles it. For
		// example, if the dispatcher ran a key at t=1000 ms and the page reports it at t=1200, the
		// key is consumed without running again; at t=1600 it runs.
		final GlobalHotkeys.Action action = GlobalHotkeys.getReplayerAction(keyCode, ctrl, alt, shift, meta);
		if(action==null) return false;
		if(keyCode==lastShortcutKey && System.currentTimeMillis()-lastShortcutTime<500l) return true;
		// Repeats of non-repeatable actions are consumed but not run. Accepted actions run later
		// on the event thread.
		if(!repeat || REPEATABLE_SHORTCUTS.contains(action)) {
			SwingUtilities.invokeLater(
					new Runnable() {
						@Override public void run() {
							runShortcut(action);
						}
					}
				);
		}
		return true;
	}


	/**
	 * Pushes the current key bindings to the web view.
	 */
	public void updateShortcuts() {
		webReplayer.setShortcuts();
	}

	/**
	 * Run a keyboard shortcut on replayer.
	 * @param action Action to execute.
	 */
	private void runShortcut(GlobalHotkeys.Action action) {
		// Replay controls become named calls into the web view, and hand moves go through
		// changeHand. Toggles use doClick, so the same listeners as a mouse click save the option
		// and refresh the view. doClick(0) skips the pressed-state delay.
		switch(action) {
		case REPLAYER_PREVIOUS_ACTION:
			webReplayer.execute("previousAction");
			break;
		case REPLAYER_NEXT_ACTION:
			webReplayer.execute("nextAction");
			break;

		case REPLAYER_PLAY_STOP:
			webReplayer.execute("playOrStop");
			break;
		case REPLAYER_SPEED:
			webReplayer.execute("speedChanged");
			break;
		case REPLAYER_TIMELINE:
			webReplayer.execute("toggleTimeline");
			break;
		case REPLAYER_SOUNDS:
			webReplayer.execute("soundsChanged");
			break;
			
		case REPLAYER_FIRST_HAND:
		case REPLAYER_TEN_LESS_HANDS:
		case REPLAYER_PREVIOUS_HAND:
		case REPLAYER_NEXT_HAND:
		case REPLAYER_TEN_MORE_HANDS:
		case REPLAYER_LAST_HAND:
			changeHand(action);
			break;

		case REPLAYER_BOOKMARK:
			// The bookmark listener dereferences the current hand, so the shortcut does nothing
			// before a hand is loaded.
			if(getCurrentHand()==null) return;
			bookmarkButton.doClick();;
			break;

		case REPLAYER_SHOW_CARDS:
			showOpponentsCardsMenuItem.doClick(0);
			break;

		case REPLAYER_SHOW_PSEUDOS:
			showPseudosMenuItem.doClick(0);;
			break;
			
		case REPLAYER_CONTINUOUS_PLAY:
			continuousMenuItem.doClick(0);
			break;
			
		case REPLAYER_NOTES:
			notesLogsToggle.doClick();
			break;

		default: break;
		}
	}

	/**
	 * Process for first, previous, next, last action.
	 * @param action shortcut kind.
	 */
	private void changeHand(final GlobalHotkeys.Action action) {
		// compareAndSet allows only one hand move at a time, and presses that arrive while one
		// runs are dropped. The move runs on its own thread and only sets currentHandToPlay; the
		// polling task displays it. The finally block releases the flag even when navigation
		// throws.
		if(getMonitor()==null || !changingHand.compareAndSet(false, true)) return;
		stopReplayer();
		
		new Thread("replayer shortcut") {
			@Override
			public void run() {
				try {
					switch(action) {
					case REPLAYER_FIRST_HAND: firstHand(); break;
					case REPLAYER_TEN_LESS_HANDS: tenLessHand(); break;
					case REPLAYER_PREVIOUS_HAND: previousHand(); break;
					case REPLAYER_NEXT_HAND: nextHand(true); break;
					case REPLAYER_TEN_MORE_HANDS: tenMoreHand(); break;
					case REPLAYER_LAST_HAND: lastHand(); break;
					default: break;
					}
				} catch(Exception e) {
					SelnolinUtils.error("replayer shortcut "+action+": "+e, e);
				} finally {
					changingHand.set(false);
				}
			}
		}
		.start();
	
	}
	/**
	 * A single java.util.Timer thread runs every delayed task of this instance in order, so a slow
	 * HUD reload holds back the 10 ms polling. Like all field initializers, this one runs before
	 * the constructor body that schedules on it.
	 */
	private Timer sleepTimer = new Timer(getClass().getName());

	/**
	 * Refreshes HUD player windows and menu focus 200 ms later on the timer thread, after the
	 * popup or menu change has settled.
	 */
	private void notifyHUD(){
		sleepTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if(getHud()!=null){
					getHud().updateHudPlayerWindows();
					getHud().getHudMenuWindow().reloadFocus();
				}
			}

		},200l);
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
	}


	//-------- Play/stop replay -------//

	private volatile PokerHand currentHandToPlay = null;
	private volatile PokerHand takenHand = null;
	private volatile PokerHand displayedHand = null;
	private volatile int displayedIndex = -1;
	/**
	 * Passed to the web view's initHand. Only nextHand can set it to false; every other move sets
	 * true.
	 */
	private boolean manual = true;

	public void nextHand(boolean manual){
		// A null from the monitor leaves both the request and the manual flag unchanged.
		PokerHand hand = getMonitor().nextHand();
		if(hand!=null) {
			this.manual = manual;
			this.currentHandToPlay = hand;
		}
	}

	public void previousHand() {
		PokerHand hand = getMonitor().previousHand();
		if(hand!=null) {
			manual = true;
			this.currentHandToPlay = hand;
		}
	}



	public void tenLessHand() {
		PokerHand hand = getMonitor().tenLessHand();
		if(hand!=null){
			manual = true;
			this.currentHandToPlay = hand;
		}


	}


	public void tenMoreHand() {
		PokerHand hand = getMonitor().tenMoreHand();
		if(hand!=null){
			manual = true;

			this.currentHandToPlay = hand;
		}


	}


	public void firstHand(){
		manual =true;

		// Unlike the step methods, this assigns the monitor's result even when it is null. The
		// polling task then records null as taken and displays nothing.
		currentHandToPlay = getMonitor().firstHand();
	}


	public void lastHand() {
		manual =true;
		currentHandToPlay = getMonitor().lastHand();
	}


	/**
	 * The HUD overlay, null until createHud builds one. Iconifying the frame resets it to null.
	 */
	public HUD getHud() {
		return hud;
	}
	public void setHud(HUD hud) {
		this.hud = hud;
	}
	public HUD hud;


	//-------- HUD specific code -------//

	long lastHandNum = 0;

	private Object reloadLock = new Object();

	/**
	 * Reload HUD.
	 */
	public void reloadHUD() {
		// reloadLock serializes reloads from the timer tasks. The same hand with a live HUD only
		// gets its session refreshed. Otherwise a fresh "REPLAYER" game is built from the hand. An
		// existing HUD is reused; without one, a HUD is created only when the monitoring service
		// finds a replay window, and with no such window nothing happens until a timer tries
		// again.
		synchronized(reloadLock){

			if(getCurrentHand()==null) return;

			try{

				long currentHandNum = getCurrentHand().getHandNum();
				SelnolinUtils.info("reloadHUD, current hand="+getCurrentHand().getHandNum());
				if(currentHandNum==lastHandNum && getHud()!=null && !getHud().isForeverHidden()){
					setSessionHud(getHud().getMonitored().getGame(),getCurrentHand());
					return;
				}
				PokerGame gameToReplay = new PokerGame("REPLAYER");
				PokerPlayer heroOfCurrentHand = getCurrentHand().getHero();
				gameToReplay.setHero(heroOfCurrentHand);
				gameToReplay.setSessionType(getCurrentHand().getSessionType());
				gameToReplay.setGameSpecialty(getCurrentHand().getGameSpecialty());
				gameToReplay.setNbSeats(getCurrentHand().getRealNbSeats());
				gameToReplay.setRoomType(getCurrentHand().getRoomType());
				gameToReplay.setCurrency(getCurrentHand().getCurrency());
				gameToReplay.setGameVariant(getCurrentHand().getGameVariant());
				gameToReplay.setNbSeatsForHud(getCurrentHand().getNbSeats());
				gameToReplay.setId(getCurrentHand().getSessionId());

				// The game session id comes from the game service for the hand's session, and is
				// copied onto the HUD's monitored game after the hands are added.
				gameToReplay.setGameSessionId(SelnolinApplication.getGameService().getSessionGameId(getCurrentHand().getSessionId(), getCurrentHand().getSessionType()));

				if(getHud()!=null && !getHud().isForeverHidden()){
					addHands(gameToReplay);
					getHud().getMonitored().getGame().setGameSessionId(gameToReplay.getGameSessionId());
					setSessionHud(gameToReplay,getCurrentHand());
				} else {

					//look for a replay window
					INativeWindow wnd = SelnolinApplication.getRoomsMonitoringService().getReplayWindow();
					if (wnd != null) {

						addHands(gameToReplay);

						//create the replayer window
						RoomWindow replayerWindow = new RoomWindow(wnd, RoomVariables.RoomType.REPLAYER);

						createHud(replayerWindow,gameToReplay);
						getHud().getMonitored().getGame().setGameSessionId(gameToReplay.getGameSessionId());
						// The frame is made non-focusable while the new HUD windows are filled,
						// then made focusable again and asks for focus back, so the replayer ends
						// up as the focused window.
						setFocusable(false);
						setSessionHud(gameToReplay,getCurrentHand());
						setFocusable(true);
						requestFocus();
						requestFocusInWindow();
					}

				}
			}catch(Exception e){
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	private int lastSessionId = 0;
	private long lastSessionTid = 0;
	private List<PokerHand> lastHands = null;
	/**
	 * The session's hands are fetched again only when the session id differs from lastSessionId.
	 * setMonitor and hiding the frame reset it to 0 to force a fetch. Hands before the current one
	 * are added as history and the current one is added last, flagged true. For hands 101, 102 and
	 * 103 with current hand 102, the index is 1, so 101 is added, then 102.
	 */
	private void addHands(PokerGame gameToReplay) {
		//--------- Update hands ---------//
		if(getCurrentHand().getSessionId()!=lastSessionId){
			lastHands = SelnolinApplication.getGameService().getGameHands(1000000, gameToReplay,getMonitor().getPlayerId());
			lastSessionId = getCurrentHand().getSessionId();
			lastSessionTid = gameToReplay.getTid();
		}

		// Each new game receives the tid recorded when the session's hands were last fetched.
		gameToReplay.setTid(lastSessionTid);
		int index = 0;
		for(PokerHand hand:lastHands){
			if(hand.getHandNum()==getCurrentHand().getHandNum()) break;
			index++;
		}
		// When the current hand number is absent from the list, the index equals the list size, so
		// every cached hand is added before the current one.
		List<PokerHand> hands = lastHands.subList(0, index);
		for(PokerHand hand:hands){
			gameToReplay.addHandReplayer(hand,false);
		}
		gameToReplay.addHandReplayer(getCurrentHand(),true);
	}

	private Object createHudLock = new Object();
	
	private void createHud(RoomWindow  replayerWindow, PokerGame gameToReplay) {
		// The condition is checked again inside the lock, so two concurrent reloads cannot both
		// create a HUD.
		synchronized(createHudLock) {
			if((getHud()==null || getHud().isForeverHidden()) && !SelnolinWindow.getWindow().isExiting()){
				setHud(replayerWindow.createHUDReplayer(gameToReplay));
			}
		}
	}

	public void setSessionHud(PokerGame game, PokerHand currentHand) {

		// For rooms other than IGAMING, NETWORK_888 and ONGAME, the seats config is replaced only
		// when its seat count differs from the hand's, using the hand's count for both values. For
		// those three rooms it is always replaced, with the hand's count and 10.
		if(getCurrentHand().getRoomType()!=RoomVariables.RoomType.IGAMING && getCurrentHand().getRoomType()!=RoomVariables.RoomType.NETWORK_888
				&& getCurrentHand().getRoomType()!=RoomVariables.RoomType.ONGAME){
			if(getHud().getMonitored().getHudSeatsConfig().getSeats()!=getCurrentHand().getNbSeats()){
				getHud().getMonitored().setHudSeatsConfig(new HudSeatsConfig(getHud().getMonitored(),
						RoomVariables.RoomType.REPLAYER,
						getCurrentHand().getNbSeats(),
						getCurrentHand().getNbSeats()));
			}
		}else{
			getHud().getMonitored().setHudSeatsConfig(new HudSeatsConfig(getHud().getMonitored(),
					RoomVariables.RoomType.REPLAYER,
					getCurrentHand().getNbSeats(),
					10));
		}

		try{
			if(getHud()!=null){
				getHud().getMonitored().setGame(game);
				getHud().setHandOfReplayer(currentHand);
				try{
					if(!getHud().isForeverHidden()){
						// Each window copy gets the -1000 last-X value and is updated with the
						// hand. A HUD hidden for good has its game and hand cleared instead.
						for(HudPlayerWindow hudPlayerWindow:getHud().getHudPlayerWindowsCopy()){
							hudPlayerWindow.setLastWindowX(-1000);
							hudPlayerWindow.updatePlayerReplayer(currentHand,"setSessionHud");
						}
					}else{
						getHud().getMonitored().setGame(null);
						getHud().setHandOfReplayer(null);
					}
				}catch(Exception e){
					SelnolinUtils.error(e.getMessage(),e);
				}
			}
		}catch(Exception e){
			SelnolinUtils.error(e.getMessage(), e);
		}
	}







	private final TotalList<PokerAction> actionsCurrentHand = new TotalList<PokerAction>();
	/** Ante and dead big blind posts of the current hand. */
	private final TotalList<PokerAction> initActionsCurrentHand = new TotalList<PokerAction>();

	/**
	 * Builds the flat action list that the play index walks. Each street gets a synthetic STEP
	 * action carrying the pot size of the latest entry so far, then that street's actions. Ante
	 * and dead big blind posts go to the separate init list, and showdown events are left out. The
	 * hand then loads the rest of its data from the database.
	 */
	private void initActionsCurrentHand() {
		actionsCurrentHand.clear();
		initActionsCurrentHand.clear();
		if(getCurrentHand()!=null) {
			//-------- Create fake actions for steps ---------//

			for(PokerStep step:getCurrentHand().getSteps()) {
				PokerAction action = new PokerAction(null,HandEventType.STEP,0,step.getStep());
				action.setStep(step);
				// The previous pot size comes from the last main action. Before the first main
				// action it comes from the last ante or dead blind post; with neither, the STEP
				// action keeps the pot size given by its constructor.
				if(actionsCurrentHand.size()>0) action.setPotSize(actionsCurrentHand.get(actionsCurrentHand.size()-1).getPotSize());
				else if(initActionsCurrentHand.size()>0) action.setPotSize(initActionsCurrentHand.get(initActionsCurrentHand.size()-1).getPotSize());
				actionsCurrentHand.add(action);
				for(PokerAction actionStep:step.getActions()) {
					if(actionStep.getEventType()==HandEventType.POSTS_ANTE || actionStep.getEventType()==HandEventType.POSTS_DEAD_BB) initActionsCurrentHand.add(actionStep);
					else if(actionStep.getEventType()!=HandEventType.AT_SHOWDOWN) actionsCurrentHand.add(actionStep);
				}
			}
			getCurrentHand().getAllInfosFromDB();
		}
	}

	public PokerAction getAction(int actionIndex) {
		return actionsCurrentHand.get(actionIndex);
	}

	@Override
	public TotalList<PokerAction> getActionsCurrentHand() {
		return actionsCurrentHand;
	}


	public void initHand(final PokerHand replayHand,final boolean confirmed,final boolean manual) {
		// A visible frame with unsaved notes asks first unless the caller already confirmed. On
		// Cancel, the monitor index and both hand markers return to the hand still on screen, so
		// the polling task does not request the refused hand again.
		if(isVisible() && !confirmed && !confirmNotes()){
			if(displayedHand!=null){
				getMonitor().setCurrentHandIndex(displayedIndex);
				takenHand = displayedHand;
				currentHandToPlay = displayedHand;
			}
			return;
		}

		displayedHand = replayHand;
		// Recorded before any change, so a later refused hand can restore this index.
		displayedIndex = getMonitor().getCurrentHandIndex();
		
		SelnolinApplication.getHandService().recentViewHand(replayHand.getId(), replayHand.getSessionType());

		this.setTitle("Replay : "+replayHand.getSessionName()+" - "+I18NManager.getMessage("replayer.title.hand")+" "+I18NManager.getMessage("replayer.title.played")+" "+
				dfDay.format(replayHand.getStartDate())+" [ID : "+replayHand.getHandNum()+"]");
		try {
			setIconImage(GuiUtils.getIcon(SelnolinApplication.getRoomService().getRoom(replayHand.getRoomType())).getImage());
		}catch(Exception e){
			SelnolinUtils.error(e.getMessage(), e);
		}

		//compute number of seats
		int nbSeats = replayHand.getNbSeats();
		for (PokerPlayer player:replayHand.getPlayers()) {
			if (nbSeats < player.getSeat()) nbSeats = player.getSeat();
		}
		replayHand.setNbSeats(nbSeats);
		replayHand.setNbSeatsForReplayer(nbSeats);
		//and set hand infos for replayer
		replayHand.setSteps(replayHand.getSteps());
		replayHand.setLog(replayHand.getLog());
		replayHand.setPotSizes(replayHand);
		replayHand.setSessionType(replayHand.getSessionType());
		replayHand.setCurrency(replayHand.getCurrency());

		//---------- Init other variables -------------//
		setCurrentHand(replayHand);

		// Notes and logs load on a separate thread, so initHand does not wait for them. The toggle
		// icon is set from the loaded notes.
		new Thread(getClass().getName()) {
			@Override
			public void run() {
				notesPanel.loadHand(getCurrentHand());
				replayerLogsPanel.loadHand();
				notesLogsToggle.setIcon((notesPanel.getNotes().trim().length() > 0) ? IconVariables.notesExistsIcon : IconVariables.notesIcon);
			}
		}
		.start();



		//--------- Reload config ----------//
		getConfig().reloadConfig(getCurrentHand());



		//--------- Update current hand label ----------//
		int index = getMonitor().getCurrentHandIndex();
		// The message's [X] becomes the 1-based position and [Y] the total. Index 4 of 20 hands
		// shows 5 and 20.
		currentHandLabel.setText(I18NManager.getMessage("replayer.currentHand")
				.replace("[X]", ""+(index+1))
				.replace("[Y]", ""+getMonitor().getNbHands()));



		updateHandBookmarkStatus();

		doLayout();
		
		// The web view is initialized later on the event thread with the 1-based position, the
		// hand count and the manual flag.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				webReplayer.initHand(replayHand, getMonitor().getCurrentHandIndex()+1, getMonitor().getNbHands(),manual);
		
			}
		});
		
		// Closes both dropdown menus, because their contents were built for the previous hand.
		categoryDropDown.getPopupMenu().setVisible(false);
		optionsDropDown.getPopupMenu().setVisible(false);
	}

	/**
	 * Requires a current hand. Sets the bookmark icon and tooltip from its flag, and the category
	 * dropdown's color and name from its category level.
	 */
	private void updateHandBookmarkStatus(){
		if(getCurrentHand().isBookmark()){
			bookmarkButton.setIcon(bookmarkIcon);
			bookmarkButton.setToolTipText(I18NManager.getMessage("replayer.button.unbookmark"));
		}else {
			bookmarkButton.setIcon(noBookmarkIcon);
			bookmarkButton.setToolTipText(I18NManager.getMessage("replayer.button.bookmark"));
		}

		ColorsConfiguration config = SelnolinApplication.getHandService().getCategorisationColorsConfig();
		categoryDropDown.setIcon(new ColoredImageIcon(config.getLevelColor(getCurrentHand().getCategory()),15,15,10));
		categoryDropDown.setText(config.getLevelName(getCurrentHand().getCategory()));
	}
	
	final JHandStrongCheckBox alwaysOnTopCheckBox = new JHandStrongCheckBox(I18NManager.getMessage("frames.always_on_top"));

	/**
	 * Play.
	 */
	public void play(){
		// A replay sitting on the last action restarts from the first. With 12 actions and index
		// 11, play resets the index to 0.
		if ((actionIndex==(actionsCurrentHand.size()-1))) {
			actionIndex=0;
		}
		setPlaying(true);
	}

	/** Pause. */
	public void pause(){
		setPlaying(false);
	}

	/** Stop Replayer. */
	public void stopReplayer(){
		try{
			setPlaying(false);
		}catch(Exception e){
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Only stopping reaches the web view. Passing true just sets the flag.
	 */
	public void setPlaying(boolean playing) {
		this.playing = playing;
		if(!playing) {
			webReplayer.stopReplayer();
		}
	}

	@Override
	public int getActionIndex() {
		return actionIndex;
	}
	
	@Override
	public void setActionIndex(int actionIndex) {
		this.actionIndex = actionIndex;
	}

	//-------- Notifications --------//
	@Override
	public void onRowClicked(PokerAction action) {
	}

	@Override
	public int getRowToShow(int rowCount) {
		// Always points at the last row; a row count of 5 gives row 4.
		return rowCount-1;
	}

	@Override
	public PokerHand getCurrentHand() {
		return currentHand;
	}


	public void setCurrentHand(PokerHand currentHand) {
		this.currentHand = currentHand;
		// The action lists are rebuilt from the new hand straight away. A null hand leaves both
		// lists empty.
		initActionsCurrentHand();
		if (currentHand!=null) {
			int maxStep = 0;

			for(PokerStep step:getCurrentHand().getSteps()) {
				if (step.getId()>=PokerVariables.Step.PREFLOP.getId() && step.getId()<=PokerVariables.Step.RIVER.getId()) {
					if (maxStep<step.getId()) maxStep = step.getId();
				}
			}
		}
	}
	public static SimpleDateFormat getDfFull() {
		return dfFull;
	}

	public ReplayerConfig getConfig() {
		return config;
	}


	public HudSeatsConfig getConfigHUDSeats() {
		// Returns a new 10-seat replayer config with no monitored window on every call.
		return new HudSeatsConfig(null,RoomVariables.RoomType.REPLAYER,10,10);
	}

	public int getNbSeats(){
		return 10;
	}

	public PokerGame getSession(){
		return new PokerGame("REPLAYER");
	}

	boolean wasPaused = false;

	/**
	 * Set Replayer monitor.
	 * @param monitor Replayer monitor.
	 */
	public void setMonitor(ReplayerMonitor monitor) {
		this.monitor=monitor;

		// Resetting the cached session id makes the next addHands fetch the hands again for the
		// new monitor.
		lastSessionId = 0;

	}

	/**
	 * Get Replayer monitor.
	 * @return Replayer monitor.
	 */
	public ReplayerMonitor getMonitor() {
		return monitor;
	}

	/**
	 * Reload data.
	 * @param monitor Replayer monitor.
	 */
	public void reload(ReplayerMonitor monitor) {

		//-------- Confirmation when notes have changed only ----------//
		if(isVisible()){
			// A visible frame asks about unsaved notes and gives up on Cancel. A hidden one is
			// shown through the overridden setVisible.
			if(!confirmNotes()) return;
		}else setVisible(true);

		toFront();

		if(isIconified()){
			// An iconified frame is restored to the maximized or normal state that was last saved.
			if(isMaximized()) setExtendedState(MAXIMIZED_BOTH);
			else setExtendedState(NORMAL);
		}
		final PokerHand hand = monitor.getCurrentHand();
		setMonitor(monitor);
		// Both markers are set to the new hand before initHand, so the polling task sees no change
		// and does not show the hand a second time. confirmed=true skips the notes prompt, which
		// already ran above.
		takenHand = hand;
		currentHandToPlay = hand;
		initHand(hand, true,true);

		if(SelnolinApplication.getHudDisplayService().isMonitoring()) {
			// When monitoring, the HUD is reloaded 200 ms later on the timer thread. Failures are
			// logged.
			sleepTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					try{
						if(!SelnolinWindow.getWindow().isExiting()) reloadHUD();
					}catch(Throwable t){
						SelnolinUtils.error("replayer: HUD not refreshed, "+t,t);
					}
				}
			}, 200l);
		}
	}


	/**
	 * True until the first time setVisible shows the frame. Saved maximized state is applied only
	 * on that first show.
	 */
	boolean firstShow = true;

	//----- Positionning constants -----//
	private static final String prop_WINDOW_MAXIMIZED = "replayer_maximized";
	private static final String prop_WINDOW_WIDTH = "replayer_bounds_width";
	private static final String prop_WINDOW_HEIGHT = "replayer_bounds_height";
	private static final String prop_WINDOW_LOCATION_X = "replayer_location_x";
	private static final String prop_WINDOW_LOCATION_Y = "replayer_location_y";

	@Override
	public void setVisible(boolean visible) {


		// Showing and hiding run only on a real change. A call that does not change visibility
		// skips to the final on-screen check.
		if(visible!=isVisible()){
			if(visible) {

				try{
					// Restores the last selected side tab, defaulting to 1. Any failure is
					// ignored.
					notesLogsTabs.setSelectedIndex(SelnolinApplication.getParametersService().getPropertyInt("replayer.notes_logs.tab", 1));
				}catch(Exception e){}

				if(firstShow){
					boolean maximized = WINDOW_MAXIMIZED;
					if (maximized) {


						// For a saved maximized state, 100 ms later a button found by position is
						// clicked: child 4 of the layered pane's component 1. The casts depend on
						// that frame structure.
						sleepTimer.schedule(new TimerTask() {

							@Override
							public void run() {
				                JComponent jcomp = (JComponent)getLayeredPane().getComponent(1);
				                JButton button =(JButton)jcomp.getComponent(4);
				                button.doClick();
							}
						},100l);

					}else{
						if(isIconified()) setExtendedState(JFrame.NORMAL);
					}

				}

				super.setVisible(true);

				if(SelnolinApplication.getHudDisplayService().isMonitoring()) {

					//----- Wait for replay hud to be triggered before displaying it on top -----//

					sleepTimer.schedule(new TimerTask() {

						@Override
						public void run() {

							if(SelnolinApplication.getRoomsMonitoringService().getReplayWindow()!=null){
								reloadHUD();
								cancel();
							}
						}
					},0l,500l);

				}

				firstShow = false;

				// Returns before the on-screen check below, so a first show keeps the bounds from
				// position().
				return;
			}else{
				// Hiding forces the session's hands to be fetched again next time, and is aborted
				// when the notes prompt is cancelled.
				lastSessionId = 0;
				if(!confirmNotes()) return;
				super.setVisible(visible);
			}
		}
		// A call with visible=true on a frame that is already visible re-checks the bounds,
		// resetting to the minimum size centered on screen when the frame lies off screen.
		if(visible && !GraphicsUtils.isWindowInScreenBounds(this)){
			setSize(getMinimumSize());
			setLocationRelativeTo(null);
		}
	}
	
	
	// ---- Static data ---- //
	private static boolean WINDOW_MAXIMIZED = false;
	private static int WINDOW_WIDTH = 0;
	private static int WINDOW_HEIGHT = 0;
	private static int WINDOW_LOCATION_X = -1;
	private static int WINDOW_LOCATION_Y = -1;
	
	private static void initReplayerWindowProperties(){
		Dimension initDimension = null;
	 	// The default size follows the notes panel setting: 1112x609 with it, 812x609 without.
	 	if(SelnolinApplication.getParametersService().getPropertyBoolean("replayer.notes", false)) initDimension = new Dimension(1112,609);
	 	else initDimension = new Dimension(812,609);
	 	
		WINDOW_MAXIMIZED = ParameterService.getParamsPropertiesBoolean(prop_WINDOW_MAXIMIZED,false);
		WINDOW_LOCATION_X = ParameterService.getParamsPropertiesInt(prop_WINDOW_LOCATION_X,-1);
		WINDOW_LOCATION_Y = ParameterService.getParamsPropertiesInt(prop_WINDOW_LOCATION_Y,-1);
		WINDOW_WIDTH = ParameterService.getParamsPropertiesInt(prop_WINDOW_WIDTH,(int) initDimension.getWidth());
		WINDOW_HEIGHT = ParameterService.getParamsPropertiesInt(prop_WINDOW_HEIGHT,(int) initDimension.getHeight());
	}

	static {
		initReplayerWindowProperties();
	}

	@Override
	public void position() {
 		try{

 			Rectangle virtualBounds = GraphicsUtils.getVirtualBounds();
         int totalScreenWidth = virtualBounds.width;
         int totalScreenHeight = virtualBounds.height;
         int x = WINDOW_LOCATION_X;
         int y = WINDOW_LOCATION_Y;
         int width = WINDOW_WIDTH;
         int height = WINDOW_HEIGHT;

         // -1 means no saved location. The frame is centered for its current size and then given
         // the default size.
         if(x==-1) {
         	this.setLocationRelativeTo(null);
         	this.setSize(this.getInitDimension());
         }else{
         	// The saved location is clamped into the virtual screen. With bounds 0,0,1920x1080, a
         	// saved x of 1800 and width 812, x becomes 1920-812=1108. A negative x becomes 0.
         	if (x<virtualBounds.x) x = virtualBounds.x;
         	if (y<virtualBounds.y) y = virtualBounds.y;
             if (x+width>totalScreenWidth+virtualBounds.x) x = virtualBounds.width+virtualBounds.x-width;
             if (y+height>totalScreenHeight+virtualBounds.y) y = virtualBounds.height+virtualBounds.y-height;

             // The remaining checks compare against the virtual width and height without the
             // origin offset, and use the frame's current size, not the saved one. If either check
             // fails, the default size is placed at 0,0.
             if(x>totalScreenWidth || y>totalScreenHeight) {
             	this.setSize(this.getInitDimension());
                 this.setLocation(0, 0);
             } else {
                 if((x+this.getSize().getWidth()>totalScreenWidth) || (y+this.getSize().getHeight()>totalScreenHeight)){
                 	this.setSize(this.getInitDimension());
                     this.setLocation(0, 0);
                 } else{
                 	this.setSize(new Dimension(width,height));
                     this.setLocation(x, y);

                 }
             }

         }

 		}catch(Exception e){
 			SelnolinUtils.error(e.getMessage(), e);
 		}
	}


	/**
	 * Gets iconified.
	 * @return iconified.
	 * @see #iconified
	 */
	public boolean isIconified() {
		return iconified;
	}


	/**
	 * Sets iconified.
	 * @param iconified iconified.
	 * @see #iconified
	 */
	public void setIconified(boolean iconified) {
		this.iconified = iconified;
	}

	/**
	 * Gets maximized.
	 * @return maximized.
	 */
	public boolean isMaximized() {
		return WINDOW_MAXIMIZED;
	}

	/**
	 * Notes confirming.
	 */
	private boolean confirming = false;

	/**
	 * Check notes have been saved when replaying a new hand.
	 * @return true if no notes have changed or if they have been saved and false else.
	 */
	public boolean confirmNotes(){
		// The confirming flag makes a nested call during an open dialog return true without
		// asking. Yes saves the notes and No discards the edits; both return true. Cancel or
		// closing the dialog returns false, and the caller keeps the current hand.
		if(!confirming){

			confirming = true;
			if(notesPanel.getApplyButton().isEnabled()){
				int answer = JOptionPane.showConfirmDialog(this,
		    			I18NManager.getMessage("opponents.global_dialog.notes_confirmation").replace("[NOTE]",notesPanel.getNotesArea().getText()),
		    			I18NManager.getMessage("opponents.global_dialog.notes"),
		    			JOptionPane.YES_NO_CANCEL_OPTION,
		    			JOptionPane.QUESTION_MESSAGE);
				confirming = false;
				if(answer==JOptionPane.YES_OPTION) notesPanel.apply();
				else if(answer==JOptionPane.NO_OPTION) notesPanel.cancel();
				else {
					System.err.println("confirmed");
					return false;
				}
			}
			confirming = false;
		}
		return true;
	}

	public HandNotesPanel getNotesPanel() {
		return notesPanel;
	}


	public void toggleFullscreen() {
		maximize();
	}


	/**
	 * Show options.
	 */
	private boolean showOptions = false;

	public boolean isShowOptions() {
		return showOptions;
	}


	/**
	 * Stores the flag, then restacks the HUD windows and menu focus.
	 */
	public void setShowOptions(boolean showOptions) {
		this.showOptions = showOptions;
		if(getHud()!=null){
			getHud().updateHudPlayerWindows();
			getHud().getHudMenuWindow().reloadFocus();
		}
	}


	/**
	 * Show shortcuts.
	 */
	private boolean showShortcuts = false;

	public boolean isShowShortcuts() {
		return showShortcuts;
	}


	public void setShowShortcuts(final boolean showShortcuts) {
		this.showShortcuts = showShortcuts;
		// Showing the shortcuts panel pushes the current key bindings to the web view on the event
		// thread before the HUD is refreshed.
		if(showShortcuts) {
			SwingUtilities.invokeLater(
					new Runnable() {
						@Override public void run() {
							webReplayer.setShortcuts();
						}
					}
				);
		}
		if(getHud()!=null){
			getHud().updateHudPlayerWindows();
			getHud().getHudMenuWindow().reloadFocus();
		}
	}

	/**
	 * Check if any option menu open.
	 * @return true yes of false.
	 */
	public boolean isAnyOptionOpen() {
		// True while the shortcuts panel, the options panel or either toolbar dropdown is open.
		return isShowShortcuts() || isShowOptions() || categoryDropDown.getPopupMenu().isVisible() || optionsDropDown.getPopupMenu().isVisible();
	}


	public void shutdown() {
		// Removing the global dispatcher stops the disposed frame from receiving key events.
		// Errors from shutting down the web view are printed but do not propagate.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(shortcutsDispatcher);
		try {
			webReplayer.shutdown();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
