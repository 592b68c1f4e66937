/*
 * Shows a floating, always-on-top utility window with one poker player's statistics and notes. It
 * hosts an anonymous ProfilePanel and a StatisticSummary, and both read the player, helper, game
 * and statistic method back from this dialog on each call. The constructor builds the layout and
 * loads the player. reloadData must then supply the Helper and game, because until then
 * getHelper() and getGame() return null. Size and location are shared by every dialog through
 * static fields and parameter properties: they are restored each time a dialog is shown and saved
 * on each move or resize.
 */
package com.selnolin.gui.player.edition;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.statistic.ProfilePanel;
import com.selnolin.gui.utils.GraphicsUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.monitoring.common.IMonitoredWindow;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.statistic.common.StatisticSummary;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

public class HudDetailedDialog extends XDialog implements StatisticVariables{
	public static final int ACTION_HANDS = 3;
	
	public static final int ACTION_HANDS_EVOLUTION = 4;
	
	public static final int ACTION_HANDS_RESULTS = 5;
	
	public static final int ACTION_SESSIONS = 6;
	
	public static final int ACTION_SESSIONS_EVOLUTION = 7;
	
	public static final int ACTION_SESSIONS_RESULTS = 8;
	
	public static final int FULL_HEIGHT = 600;
	
	public static final int PROFILE_MIN_WIDTH = 275;
	
	public static final int PROFILE_STAT_FULLNAME_WIDTH = 215;
	
	public static final int PROFILE_DETAILS_HEADER_HEIGHT = 70;

	private PokerPlayer player;
	
	private String dataType = "";
	
	/**
	 * Each getter delegates to the dialog, so the summary follows loadPlayer and setDataType
	 * without being rebuilt. getDataConfiguration throws a NullPointerException until reloadData
	 * has stored a helper.
	 */
	private final StatisticSummary statisticsSummary = new StatisticSummary(ProfilePanel.class.getSimpleName()){

		@Override
		public int getSessionType() {
			return HudDetailedDialog.this.getPlayer().getSessionType();
		}

		@Override
		public int getPlayerId() {
			return HudDetailedDialog.this.getPlayer().getId();
		}

		@Override
		public DataConfiguration getDataConfiguration() {
			return HudDetailedDialog.this.getHelper().getDataConfiguration(HudDetailedDialog.this.getDataType());
		}
		
	};
	
	private final ProfilePanel profilePanel = new ProfilePanel(){
		
		@Override
		public DataConfiguration getDataConfiguration() {
			// Before returning the configuration, sets its helper's "current_variant" filter to
			// the summary's game variant id. The configuration is looked up twice by the same data
			// type.
			HudDetailedDialog.this.getHelper().getDataConfiguration(HudDetailedDialog.this.getDataType()).getHelper().setFilter("current_variant", getStatisticsSummary().getGameVariant().getId());
			return HudDetailedDialog.this.getHelper().getDataConfiguration(HudDetailedDialog.this.getDataType());
		}
		
		@Override
		protected StatisticMethod getStatisticMethod(){
			return HudDetailedDialog.this.getStatisticMethod();
		}
	
		@Override
		public boolean isHero() {
			// Compares pseudos with the hero of the game's last hand, so it needs a game from
			// reloadData that has at least one hand.
			return getPlayer().getPseudo().equals(getGame().getLastHand().getHero().getPseudo());
		}
		
		@Override
		public StatisticSummary getStatisticsSummary() {
			return HudDetailedDialog.this.getStatisticsSummary();
		}

		@Override
		public PokerPlayer getPlayer() {
			return HudDetailedDialog.this.getPlayer();
		}

		@Override
		protected boolean isHudDetailedDialog() {
			return true;
		}
		
		@Override
		public PokerGame getLiveGame() {
			// Prefers the game of the table found by getLiveTable and falls back to the dialog's
			// own game when there is no table or the table has no game.
			final IMonitoredWindow<? extends INativeWindow> table = HudDetailedDialog.this.getLiveTable();
			final PokerGame live = (table != null ? table.getGame() : null);
			return (live != null ? live : getGame());
		}
		
	};
	
	/**
	 * Chooses which of the three title forms reloadData uses.
	 */
	private StatisticMethod statisticMethod = StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL;
	
	/**
	 * Created here for the 700 ms listener task. Hiding the dialog cancels the timer and nulls it,
	 * which also drops that task if it has not run yet. Showing the dialog creates a new timer.
	 */
	private Timer sleepTimer = new Timer(getClass().getName());
	
	/**
	 * Used only to centre the dialog when no location has been saved. The dialog itself gets no
	 * owner.
	 */
	private final Window parent;
	
	private final IMonitoredWindow<? extends INativeWindow> monitored;
	
	// When this dialog's HUD is hidden, looks for a visible HUD on the same table window, or the replayer's HUD
	private IMonitoredWindow<? extends INativeWindow> getLiveTable() {
		// The search below runs only when this dialog's HUD exists and is forever hidden.
		// Otherwise the stored window is returned unchanged.
		final HUD hud = (monitored != null ? monitored.getHud() : null);
		if(hud != null && hud.isForeverHidden()){
			try{
				if(!hud.isReplayer()){
					for(HUD active : HUD.getActiveHUDs()){
						if(!active.isReplayer() && !active.isForeverHidden() && active.getMonitored() != null){
							// A live table matches when its native window equals the one this
							// dialog was opened from.
							if(monitored.getWindow() != null && monitored.getWindow().equals(active.getMonitored().getWindow())){
								return active.getMonitored();
							}
						}
					}
				}else{
					final HUD replayerHud = (MainPanel.getReplayer() != null ? MainPanel.getReplayer().getHud() : null);
					if(replayerHud != null && !replayerHud.isForeverHidden()){
						return replayerHud.getMonitored();
					}
				}
			}catch(final RuntimeException e){
			}
		}
		
		// Also reached when no HUD matched, or when the search threw a RuntimeException, which is
		// swallowed.
		return monitored;
	}
	
	public HudDetailedDialog(final PokerPlayer player, final Window parent, PokerVariables.GameVariant variant, final PokerGame game, final IMonitoredWindow<? extends INativeWindow> monitored) {
		super((Window)null);
		
		this.parent = parent;
		this.monitored = monitored;
		
		setAlwaysOnTop(true);
		setIconImage(SelnolinWindow.getWindow().getIconImage());
		// Matches the 870x490 default that position() and initProfileWindowProperties fall back
		// to.
		setMinimumSize(new Dimension(870, 490));
		// Application-modal dialogs opened elsewhere do not block this one.
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setType(Type.UTILITY);
		
		getStatisticsSummary().setGameVariant(variant);
		// The constructor's game is used only for its money setting and is not stored. The game
		// field is set by reloadData.
		getStatisticsSummary().setMoney(game.getMoney());
		
		final JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
		this.add(centerPanel, BorderLayout.CENTER);
		
		centerPanel.add(getProfilePanel(), BorderLayout.CENTER);
		// Goes through loadPlayer rather than assigning the field, so the reload flag and the
		// player icon are set. The player must be non-null.
		loadPlayer(player);
		
		addWindowFocusListener(new WindowFocusListener() {
			
			@Override
			public void windowLostFocus(WindowEvent e) {
			}
			
			@Override
			public void windowGainedFocus(WindowEvent e) {
				// Refreshes the shown category each time the dialog regains focus.
				getProfilePanel().reloadCategory();
			}
		});
		
		// Bounds are only saved after a delay, once the dialog has been laid out
		sleepTimer.schedule(new TimerTask(){

			@Override
			public void run() {
				// Runs on the timer thread after 700 ms. From then on, every move or resize writes
				// the bounds to the shared settings.
				HudDetailedDialog.this.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentResized(ComponentEvent e) {
						Rectangle bounds = HudDetailedDialog.this.getBounds();
						updateProfilePosition(bounds.width, bounds.height, bounds.x, bounds.y);
					}
					
					@Override
					public void componentMoved(ComponentEvent e) {
						Rectangle bounds = HudDetailedDialog.this.getBounds();
						updateProfilePosition(bounds.width, bounds.height, bounds.x, bounds.y);
					}
				});
			}
			
		}, 700);
	}
	
	/**
	 * Persists the bounds and updates the static copies, so the next dialog shown by any instance
	 * opens with the same size and place.
	 */
	private void updateProfilePosition(final int width, final int height, final int x, final int y){
		ParameterService.updateParamsProperties(prop_WINDOW_WIDTH, width + "");
		ParameterService.updateParamsProperties(prop_WINDOW_HEIGHT, height + "");
		ParameterService.updateParamsProperties(prop_WINDOW_LOCATION_X, x + "");
		ParameterService.updateParamsProperties(prop_WINDOW_LOCATION_Y, y + "");
		
		HudDetailedDialog.WINDOW_LOCATION_X = x;
		HudDetailedDialog.WINDOW_LOCATION_Y = y;
		HudDetailedDialog.WINDOW_WIDTH = width;
		HudDetailedDialog.WINDOW_HEIGHT = height;
	}
	
	private static final String prop_WINDOW_WIDTH = "profile_bounds_width";
	
	private static final String prop_WINDOW_HEIGHT = "profile_bounds_height";
	
	private static final String prop_WINDOW_LOCATION_X = "profile_location_x";
	
	private static final String prop_WINDOW_LOCATION_Y = "profile_location_y";
	
	private static int WINDOW_WIDTH = 0;
	
	private static int WINDOW_HEIGHT = 0;
	
	/**
	 * A location of -1 means none has been saved; position() then centres the dialog on its
	 * parent.
	 */
	private static int WINDOW_LOCATION_X = -1;
	
	private static int WINDOW_LOCATION_Y = -1;
	
	static{
		// Runs once when the class loads, after the field initializers above, so the defaults
		// passed to the reads are already set.
		initProfileWindowProperties();
	}
	
	private static void initProfileWindowProperties(){
		// A missing location keeps -1. A missing size falls back to 870x490.
		WINDOW_LOCATION_X = ParameterService.getParamsPropertiesInt(prop_WINDOW_LOCATION_X, WINDOW_LOCATION_X);
		WINDOW_LOCATION_Y = ParameterService.getParamsPropertiesInt(prop_WINDOW_LOCATION_Y, WINDOW_LOCATION_Y);
		WINDOW_WIDTH = ParameterService.getParamsPropertiesInt(prop_WINDOW_WIDTH, 870);
		WINDOW_HEIGHT = ParameterService.getParamsPropertiesInt(prop_WINDOW_HEIGHT, 490);
	}

	private void position(){
		try {
			final Rectangle virtualBounds = GraphicsUtils.getVirtualBounds();
			
			final int totalScreenWidth = virtualBounds.width;
			final int totalScreenHeight = virtualBounds.height;
			
			int x = WINDOW_LOCATION_X;
			int y = WINDOW_LOCATION_Y;
			
			// Cascades dialogs by 25 px for each visible one in the main window's detail map. This
			// dialog counts too if the map holds it, because position() runs after it is shown.
			// Example: a saved (100, 80) with two visible dialogs gives (150, 130).
			if(SelnolinApplication.getParametersService().isMultipleNotes()){
				int nbOpen = 0;
				
				for(int playerId : SelnolinWindow.getWindow().getDetailDialogs().keySet()){
					HudDetailedDialog dialog = SelnolinWindow.getWindow().getDetailDialogs().get(playerId);
					if(dialog != null && dialog.isVisible()){
						nbOpen++;
					}
				}
				
				x += (nbOpen * 25);
				y += (nbOpen * 25);
			}
			
			final int width = WINDOW_WIDTH;
			final int height = WINDOW_HEIGHT;
			
			// Only true when x was never saved and there was no cascade offset. With one visible
			// dialog, -1 becomes 24 and the dialog is clamped instead of centred.
			if(x == -1){
				setLocationRelativeTo(parent);
				setSize(870, 490);
			}else{
				if(x < virtualBounds.x){
					x = virtualBounds.x;
				}
				if(y < virtualBounds.y){
					y = virtualBounds.y;
				}
				
				// Pulls the right edge back inside the virtual screen. Example: bounds x=0,
				// width=1920, dialog width 870, x=1500 gives 2370 > 1920, so x becomes 1050.
				if(x + width > totalScreenWidth + virtualBounds.x){
					x = virtualBounds.width + virtualBounds.x - width;
				}
				if(y + height > totalScreenHeight + virtualBounds.y){
					y = virtualBounds.height + virtualBounds.y - height;
				}
				
				// Both fallbacks reset to 0,0 at the default size. The first compares x and y
				// against the screen width and height without the virtual origin. The second uses
				// the dialog's current size, not the saved one.
				if(x > totalScreenWidth || y > totalScreenHeight){
					setSize(870, 490);
					setLocation(0, 0);
				}else if(x + this.getSize().getWidth() > totalScreenWidth 
						|| y + this.getSize().getHeight() > totalScreenHeight){
					setSize(870, 490);
					setLocation(0, 0);
				}else{
					setSize(new Dimension(width, height));
					setLocation(x, y);
				}

			}
		} catch (Exception e) {
			// On failure the error is logged and the dialog keeps whatever bounds it had.
			SelnolinUtils.error(e.getMessage(), e);
		}		
	}

	private StatisticMethod getStatisticMethod(){
		return statisticMethod;
	}

	public void setStatisticMethod(StatisticMethod statisticMethod) {
		this.statisticMethod = statisticMethod;
	}
	
	private Helper helper;
	
	public Helper getHelper(){
		return helper;
	}
	
	public void loadPlayer(final PokerPlayer player){
		// Equality decides whether this is a different player. The first load always counts as
		// one.
		if(getPlayer() == null || !getPlayer().equals(player)){
			summaryToReload = true;
		}
		
		// The summary's session type is read from the still-current player, so this compares the
		// old player's session type with the new one. This method only ever sets the flag to true.
		if(getPlayer() != null && getStatisticsSummary().getSessionType() != player.getSessionType()){
			summaryToReload = true;
		}		
		
		setPlayer(player);
	}
	
	public boolean summaryToReload = true;
	
	/**
	 * Null until reloadData is called.
	 */
	PokerGame game;
	
	public PokerGame getGame() {
		return game;
	}

	/**
	 * Stores the helper and game that the summary and profile panel read lazily, then titles by
	 * statistic method, e.g. "SELNOLIN:pseudo - helper - game".
	 */
	public void reloadData(final Helper helper, final int tab, final int stat, final PokerGame game){
		this.helper = helper;
		this.game = game;
		
		// The session-hands title adds the game name. The current-table title adds the game name
		// and table. Any other method shows the localized session type.
		if(getStatisticMethod() == StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS){
			setTitle("SELNOLIN:" + getPlayer().getPseudo() + " - " + getHelper().getName() + " - " + game.getName());
		}else if(getStatisticMethod() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE){
			setTitle("SELNOLIN:" + getPlayer().getPseudo() + " - " + getHelper().getName() + " - " + game.getName() + " - " + I18NManager.getMessage("profile.title.table") + " " + game.getTable());
		}else{
			setTitle("SELNOLIN:" + getPlayer().getPseudo() + " - " + getHelper().getName() + " - " + I18NManager.getMessage("tabs.mypoker.filters.game.session_type." + getPlayer().getSessionType()));
		}
		
		// The panel's data configuration is fetched here, which also applies the variant filter
		// before the reload.
		this.getProfilePanel().reloadData(true, this.getProfilePanel().getDataConfiguration(), tab, stat, game);
	}
	
	@Override
	protected void close() {
		// Closing goes ahead only when the notes panel's confirmation returns true. Otherwise the
		// dialog stays open.
		if(this.getProfilePanel().getNotesPanel().confirmNotes(this, true)){
			super.close();
		}
	}
	
	@Override
	public void setVisible(boolean b) {
		// When hiding a visible dialog, notes are confirmed but the result is ignored, so hiding
		// always proceeds.
		if(!b && isVisible()){
			this.getProfilePanel().getNotesPanel().confirmNotes(this, false);
		}
		
		super.setVisible(b);
		
		if(b){
			position();
			if(sleepTimer == null){
				sleepTimer = new Timer(getClass().getName());
			}
			// After 100 ms, on the timer thread, replaces the constructor's always-on-top with the
			// user's preference and puts focus in the notes area.
			sleepTimer.schedule(new TimerTask(){

				@Override
				public void run() {
					setAlwaysOnTop(SelnolinApplication.getHudDisplayService().isHudDetailsOnTop());
					
					getProfilePanel().getNotesPanel().getNotesArea().requestFocus();
					getProfilePanel().getNotesPanel().getNotesArea().requestFocusInWindow();
					
				}
				
			}, 100);
		}else{
			if(sleepTimer != null){
				sleepTimer.cancel();
				sleepTimer = null;
			}
		}
	}
	
	public PokerPlayer getPlayer() {
		return player;
	}

	public void setPlayer(final PokerPlayer newPlayer) {
		this.player = newPlayer;
		// Replaces the application icon set in the constructor with the player's icon. Requires a
		// non-null player that has an icon.
		this.setIconImage(newPlayer.getIcon().getImage());
	}

	public ProfilePanel getProfilePanel() {
		return profilePanel;
	}

	public StatisticSummary getStatisticsSummary() {
		return statisticsSummary;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	
}
