/*
 * Builds a frame that shows live game and hand summaries for two session types, each on its own
 * card of a CardLayout chosen by a toggle in the top toolbar. For each session type the
 * constructor gets a game summary and a hand summary from the main panel, registers itself as
 * their listener and adds a count panel to each. summaryReloaded fills those count labels when a
 * summary finishes reloading. setVisible saves the open state, places the window from saved
 * coordinates, shows the card for currentSessionType and calls reloadData; on the first show a
 * delayed task adds a listener that keeps the window on screen and saves its position.
 */
package com.selnolin.gui.live;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.AntialiasedLabel;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandStrongCheckBox;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XToggleButton;
import com.selnolin.gui.dashboard.ModuleSummary;
import com.selnolin.gui.dashboard.ModuleSummaryListener;
import com.selnolin.gui.game.GameModuleSummary;
import com.selnolin.gui.utils.GraphicsUtils;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.gui.utils.ScreenPositionable;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class LiveWindow extends JFrame implements GlobalVariables, ModuleSummaryListener, ScreenPositionable{
	
	/**
	 * One toggle per session type, keyed 1 and 2. setVisible selects the entry for
	 * currentSessionType, so that key must be present.
	 */
	HashMap<Integer, XToggleButton> sessionTypeToggles = new HashMap<Integer, XToggleButton>();
	
	JToolBar leftToolbar = new JToolBar();
	
	private final CardLayout centerCardLayout = new CardLayout();
	private final JPanel centerPanel = new JPanel(centerCardLayout);
	
	/**
	 * summaryReloaded looks up these six maps by summary.getModule().getModuleInt(), so that value
	 * must equal the session type under which the constructor stored the summary and its labels.
	 */
	private final HashMap<Integer, ModuleSummary> gameSummaries = new HashMap<>();
	private final HashMap<Integer, JLabel> gameNbElementsValuesLabels = new HashMap<>();
	private final HashMap<Integer, JLabel> gameNbElementsTitlesLabels = new HashMap<>();
	private final HashMap<Integer, ModuleSummary> handSummaries = new HashMap<>();
	private final HashMap<Integer, JLabel> handNbElementsValuesLabels = new HashMap<>();
	private final HashMap<Integer, JLabel> handNbElementsTitlesLabels = new HashMap<>();
	/**
	 * Starts at 1, the first card. Only setCurrentSessionType changes it, and the toggles call
	 * that with 1 or 2.
	 */
	int currentSessionType = 1;
	
	private final JHandButton resetLive = new JHandButton(I18NManager.getMessage("live.button.reset"));
	
	private static final String prop_WINDOW_LOCATION_X = "live_location_x";
	private static final String prop_WINDOW_LOCATION_Y = "live_location_y";
	/**
	 * -1 means no saved location, and position() then centers the window. The constructor loads
	 * these from properties and updatePosition rewrites them.
	 */
	private int WINDOW_LOCATION_X = -1;
	private int WINDOW_LOCATION_Y = -1;

	// Crée le cadre principal
		public LiveWindow(){
			super("SELNOLIN:LIVE");
			
			SelnolinWindow.getWindow().initIcon(this);
			setSize(getInitDimension());
			setResizable(true);
			
			// Provisional: near the end of the constructor the stored always-on-top preference
			// replaces this setting.
			setAlwaysOnTop(true);
			
			WINDOW_LOCATION_X = ParameterService.getParamsPropertiesInt(prop_WINDOW_LOCATION_X, -1);
			WINDOW_LOCATION_Y = ParameterService.getParamsPropertiesInt(prop_WINDOW_LOCATION_Y, -1);
			
			// Tracks the iconified state so that componentMoved ignores moves made while the
			// window is minimized.
			addWindowListener(new WindowAdapter() {
			      public void windowDeiconified(WindowEvent arg0) {
			        super.windowDeiconified(arg0);
			        setIconified(false);
			      }

			      public void windowIconified(WindowEvent evt) {
			        super.windowIconified(evt);
			        setIconified(true);
			      }

			      public void windowOpened(WindowEvent evt) {
			        repaint();
			      }
			});
      
			// La barre d'outils horizontale principale
			leftToolbar.setFloatable(false);
			leftToolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			leftToolbar.setBorder(new EmptyBorder(0, 0, 0, 0));
			// Tiles the toolbar image across the width. With an image 40 px wide on a 100 px
			// panel, copies are drawn at x = 0, 40 and 80, and the last one is clipped. Nothing is
			// drawn until the image reports a positive size.
			JPanel generalMainToolbar = new JPanel(new BorderLayout(0, 0)){
				Image image = XImageIcon.getIcon("/images/navigation/toolbar.png").getImage();
				 @Override
				public void paintComponent(Graphics g){
				   Graphics2D g2d = (Graphics2D)g;
				   int iw = image.getWidth(this);
				   int ih = image.getHeight(this);
				   if (iw > 0 && ih > 0) {
				       for (int x = 0; x < getWidth(); x+= iw) {
				           g2d.drawImage(image, x, 0, iw, ih, this);
				       }
				   }
				}
			};
			generalMainToolbar.add(leftToolbar, BorderLayout.CENTER);		
			JHandButton reloadButton = new JHandButton(I18NManager.getMessage("general.buttons.refresh"), GlobalVariables.refreshIcon);
			reloadButton.setHorizontalTextPosition(SwingConstants.CENTER);
			reloadButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			reloadButton.setVerticalAlignment(SwingConstants.CENTER);
			reloadButton.setIconTextGap(2);
			reloadButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					reloadData();
				}
			});
			generalMainToolbar.add(reloadButton, BorderLayout.EAST);			
			add(generalMainToolbar, BorderLayout.NORTH);
			
			centerPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			centerPanel.setBackground(Color.BLACK);
			ButtonGroup sessionTypeGroup = new ButtonGroup();
			// For session types 1 and 2, builds a toggle and a card. The toggles share a
			// ButtonGroup, so only one is selected, and each card shows the game summary above the
			// hand summary.
			for(int sessionType = 1; sessionType <= 2; sessionType++){
				final int finalSessionType = sessionType;
				XToggleButton sessionTypeToggleButton = new XToggleButton(
						I18NManager.getMessage("tabs.mypoker.filters.game.session_type." + sessionType),
						XImageIcon.getIcon("/images/sessions/types/" + sessionType + "-32x32.png"),
						XImageIcon.getIcon("/images/sessions/types/" + sessionType + "-selected-32x32.png"),
						false);
				sessionTypeToggleButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						 // Switching type goes through setVisible(true), which selects the toggle,
						 // shows the matching card and reloads that type's data.
						 setCurrentSessionType(finalSessionType);
						 setVisible(true);
					}
				});
				sessionTypeGroup.add(sessionTypeToggleButton);
				sessionTypeToggles.put(sessionType, sessionTypeToggleButton);
				leftToolbar.add(sessionTypeToggleButton);
				
				JPanel panel = new JPanel(new GridLayout(2, 1, 0, 20));
				panel.setBorder(new EmptyBorder(20, 20, 20, 20));
				panel.setOpaque(false);
				//Les jeux
				ModuleSummary gameSummary = MainPanel.getMainPanel().getGlobalTab(2).getModule(sessionType).getLiveSummary();
				// With this window registered as listener, each reload of the summary reaches
				// summaryReloaded, which updates the count labels built below.
				gameSummary.addModuleSummaryListener(this);
				gameSummaries.put(sessionType, gameSummary);
				AntialiasedLabel gameNbElementsTitleLabel = new AntialiasedLabel("", AntialiasedLabel.CENTER);
				JLabel gameNbElementsValueLabel = createValueLabel();
				gameNbElementsValuesLabels.put(sessionType, gameNbElementsValueLabel);
				gameNbElementsTitlesLabels.put(sessionType, gameNbElementsTitleLabel);
				JPanel gameNbElementsPanel = new JPanel(new BorderLayout(0, 0));
				gameNbElementsPanel.setOpaque(false);
				gameNbElementsPanel.setPreferredSize(new Dimension(125, 60));
				gameNbElementsTitleLabel.setFont(ModuleSummary.titlesFont);
				gameNbElementsTitleLabel.setForeground(ModuleSummary.titlesColor);
				gameNbElementsPanel.add(gameNbElementsValueLabel, BorderLayout.CENTER);
				gameNbElementsPanel.add(gameNbElementsTitleLabel, BorderLayout.NORTH);				
				// Index 0 places the count panel before the summary's own children.
				gameSummary.add(gameNbElementsPanel, 0);
				//Les mains
				ModuleSummary handsSummary = MainPanel.getMainPanel().getGlobalTab(3).getModule(sessionType).getLiveSummary();
				handsSummary.addModuleSummaryListener(this);
				handSummaries.put(sessionType, handsSummary);
				AntialiasedLabel handsNbElementsTitleLabel = new AntialiasedLabel("", AntialiasedLabel.CENTER);
				JLabel handsNbElementsValueLabel = createValueLabel();
				handNbElementsValuesLabels.put(sessionType, handsNbElementsValueLabel);
				handNbElementsTitlesLabels.put(sessionType, handsNbElementsTitleLabel);
				JPanel handsNbElementsPanel = new JPanel(new BorderLayout(0, 0));
				handsNbElementsPanel.setOpaque(false);
				handsNbElementsPanel.setPreferredSize(new Dimension(125, 60));
				handsNbElementsTitleLabel.setFont(ModuleSummary.titlesFont);
				handsNbElementsTitleLabel.setForeground(ModuleSummary.titlesColor);
				handsNbElementsPanel.add(handsNbElementsValueLabel, BorderLayout.CENTER);
				handsNbElementsPanel.add(handsNbElementsTitleLabel, BorderLayout.NORTH);				
				handsSummary.add(handsNbElementsPanel, 0);
				
				panel.add(GuiUtils.createLeftAlignedBorderPanel(gameSummary));
				panel.add(GuiUtils.createLeftAlignedBorderPanel(handsSummary));
				
				// The card name is the session type as a string, the same key that setVisible
				// passes to centerCardLayout.show.
				centerPanel.add(panel, ""+sessionType);
			}
			add(centerPanel, BorderLayout.CENTER);
			
			final JHandStrongCheckBox alwaysOnTopCheckBox = new JHandStrongCheckBox(I18NManager.getMessage("frames.always_on_top"));
			
			// The preference defaults to true when unset. The checkbox writes it back on every
			// click, and setVisible reads it again on each show.
			alwaysOnTopCheckBox.setSelected(ParameterService.getParamsPropertiesBoolean("live_window.always_on_top", true));
			alwaysOnTopCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					ParameterService.updateParamsProperties("live_window.always_on_top", alwaysOnTopCheckBox.isSelected());
					setAlwaysOnTop(alwaysOnTopCheckBox.isSelected());
				}
			});
			setAlwaysOnTop(alwaysOnTopCheckBox.isSelected());
			JPanel southPanel = new JPanel(new BorderLayout());
			southPanel.add(alwaysOnTopCheckBox, BorderLayout.WEST);
			southPanel.add(resetLive, BorderLayout.EAST);
			add(southPanel, BorderLayout.SOUTH);
			
			resetLive.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Resets the running session in the game service, then reloads the visible
					// card's summaries so they show the reset.
					SelnolinApplication.getGameService().resetRunningSesssion();
					resetLive.setSelected(false);
					reloadData();
				}
			});
			
			GraphicsUtils.checkScreenModifications(this);
		}
		
		/**
		 * Positionne la fenetre a la position demandee sur l'ecran
		 */
		@Override
		public void position(){
			try{
				// Clamps the saved location into the virtual screen bounds. Example: bounds x = 0
				// and width = 1920, window width 825, saved x = 1500. Since 1500 + 825 > 1920, x
				// becomes 1920 - 825 = 1095.
				Rectangle virtualBounds = GraphicsUtils.getVirtualBounds();
				int totalScreenWidth = virtualBounds.width; 
				int totalScreenHeight = virtualBounds.height;
			    
				int x = WINDOW_LOCATION_X;
				int y = WINDOW_LOCATION_Y;
				
				// Only x is tested here. If x is saved but y is still -1, the clamping below
				// raises y to virtualBounds.y whenever that value is greater.
				if (x == -1){
					setLocationRelativeTo(null);
				}else{
					if (x < virtualBounds.x)
						x = virtualBounds.x;
					if (y < virtualBounds.y)
						y = virtualBounds.y;
					if (x + getWidth() > (totalScreenWidth + virtualBounds.x)){
						x = virtualBounds.width + virtualBounds.x - getWidth();
					}
					if (y + getHeight() > (totalScreenHeight + virtualBounds.y)){
						y = virtualBounds.height + virtualBounds.y - getHeight();
					}
					//Si on apporte des modifications aux resolutions d'ecran, au cas ou la position serait hors d'ecran...
					if ((x > totalScreenWidth) || (y > totalScreenHeight)){
						setLocation(0, 0);
					}else{
						if (((x + getSize().getWidth() > totalScreenWidth)) || ((y + getSize().getHeight() > totalScreenHeight))){
							setLocation(0, 0);
						}else{
							setLocation(x,y);
						}
					}
				}
			}catch (Exception e){
				// Any failure while positioning is reported and leaves the window where it was.
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
		
		public AntialiasedLabel createValueLabel(){
			// The initial text is zero followed by the reference currency's symbol, and it stays
			// until the first summaryReloaded replaces it.
			AntialiasedLabel label = new AntialiasedLabel("0 " + I18NManager.getMessage("currency.logo." + SelnolinApplication.getParametersService().getReferenceCurrency()), AntialiasedLabel.CENTER);
			label.setFont(ModuleSummary.valuesFont);
			label.setForeground(ModuleSummary.valuesColor);
			return label;
		}
		
		public void reloadData(){
			// Reloads only the visible session type. currentSessionType must be 1 or 2, the only
			// keys in both maps.
			gameSummaries.get(getCurrentSessionType()).reloadData();
			handSummaries.get(getCurrentSessionType()).reloadData();
		}

		@Override
		public void summaryReloaded(ModuleSummary summary) {
		// Any summary that is not a GameModuleSummary is treated as a hand summary. A count of -1
		// blanks both labels. Otherwise the value is formatted, and the title text comes from
		// sub-module 2 for that count.
		if (summary instanceof GameModuleSummary){
				int nb = gameSummaries.get(summary.getModule().getModuleInt()).getNbElements();
				JLabel valueLabel = gameNbElementsValuesLabels.get(summary.getModule().getModuleInt());
				JLabel titleLabel = gameNbElementsTitlesLabels.get(summary.getModule().getModuleInt());
				if (nb != -1){
					valueLabel.setText(SelnolinUtils.getDecimal1Float(nb));
					titleLabel.setText(summary.getModule().getSubModule(2).getNbElementsLabelText(nb));
				}else{
					valueLabel.setText("");
					titleLabel.setText("");
				}
			}
			else{
				int nb = handSummaries.get(summary.getModule().getModuleInt()).getNbElements();
				JLabel valueLabel = handNbElementsValuesLabels.get(summary.getModule().getModuleInt());
				JLabel titleLabel = handNbElementsTitlesLabels.get(summary.getModule().getModuleInt());
				if (nb != -1){
					valueLabel.setText(SelnolinUtils.getDecimal1Float(nb));
					titleLabel.setText(summary.getModule().getSubModule(2).getNbElementsLabelText(nb));
				}else{
					valueLabel.setText("");
					titleLabel.setText("");
				}
			}
		}

		public int getCurrentSessionType() {
			return currentSessionType;
		}

		public void setCurrentSessionType(int currentSessionType) {
			this.currentSessionType = currentSessionType;
		}
		
		boolean firstShow = true;
		private boolean iconified = false;
		private Rectangle lastGoodLocation = null;

		public boolean isIconified() {
			return iconified;
		}

		public void setIconified(boolean iconified) {
			this.iconified = iconified;
		}
		
		private Timer sleepTimer = new Timer(getClass().getName());
		
		/**
		 * Shows or hides the window, remembering its open state
		 */
		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			// Saves the open flag on every call, both when showing and when hiding.
			ParameterService.updateParamsProperties("live_window.open", visible);
			if (visible) {
				if (ParameterService.getParamsPropertiesBoolean("live_window.always_on_top", true)){
					setAlwaysOnTop(true);
				}else{
					// With the preference off, the window is set on top and then released, so it
					// ends as a normal window.
					setAlwaysOnTop(true);
					setAlwaysOnTop(false);
				}
				//Positionne la fenetre
				position();
				// Adds a ComponentListener to this window after a short delay
				if (firstShow){
					// Scheduled only on the first show and run 700 ms later on the timer's own
					// thread, so moves made before the listener is attached are not saved.
					// firstShow is cleared right after scheduling, so later shows never add a
					// second listener.
					sleepTimer.schedule(new TimerTask() {
						public void run() {
							// Adds ComponentListener
							addComponentListener(new ComponentAdapter() {
								@Override
								public void componentResized(ComponentEvent e) {
									// Bounds that fail the screen check are reverted to the last
									// bounds that passed, or the window is centered if none have
									// passed yet. Bounds that pass become the new last good ones.
									// In both cases the resulting bounds are then saved.
									if (!GraphicsUtils.isWindowInScreenBounds(LiveWindow.this)) {
										// Set the last good window's location/size
										if (lastGoodLocation != null)
											setBounds(lastGoodLocation);
										else
											setLocationRelativeTo(null);
									} else
										lastGoodLocation = getBounds();
									Rectangle bounds = getBounds();
									// Extended state 6 is Frame.MAXIMIZED_BOTH, that is horizontal
									// (2) plus vertical (4).
									updatePosition(getExtendedState() == 6, bounds.width, bounds.height, bounds.x,bounds.y);
								}
	
								public void componentMoved(ComponentEvent e) {
									// Moves made while the window is minimized are neither checked
									// nor saved.
									if (!isIconified()) {
										if (!GraphicsUtils.isWindowInScreenBounds(LiveWindow.this)) {
											// Set the last good window's location/size
											if (lastGoodLocation != null)
												setBounds(lastGoodLocation);
											else
												setLocationRelativeTo(null);
										} else
											lastGoodLocation = getBounds();
										Rectangle bounds = getBounds();
										updatePosition(getExtendedState() == 6,bounds.width, bounds.height, bounds.x,bounds.y);
									}
								}
							});
						}
					}, 700L);
				}
				firstShow = false;
				// The toggle and the card are synced to currentSessionType before reloadData,
				// because reloadData reloads that type's summaries.
				sessionTypeToggles.get(getCurrentSessionType()).setSelected(true);
				centerCardLayout.show(centerPanel, ""+getCurrentSessionType());
				reloadData();
			}
		}
		
		/**
		 * Saves the position of the current Window
		 * 
		 * @param maximized
		 * @param width
		 * @param height
		 * @param x
		 * @param y
		 */
		private void updatePosition(boolean maximized, int width, int height, int x, int y) {
			// Stores x and y as strings and copies them into the fields, so the next position()
			// uses them without reading the properties again.
			ParameterService.updateParamsProperties(prop_WINDOW_LOCATION_X, x + "");
			ParameterService.updateParamsProperties(prop_WINDOW_LOCATION_Y, y + "");
			WINDOW_LOCATION_X = x;
			WINDOW_LOCATION_Y = y;
		}

		@Override
		public boolean isScaled() {
			return false;
		}

		@Override
		public Dimension getInitDimension() {
			// The constructor applies this starting size of 825 by 315 pixels, and position()
			// clamps using the window's current width and height.
			return new Dimension(825, 315);
		}
}
