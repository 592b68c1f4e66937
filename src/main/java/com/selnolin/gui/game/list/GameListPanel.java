/*
 * Shows the player's poker games in a sortable, paged table and handles every action on them:
 * categorize, bookmark, open the hands, results, stats, players and evolution views, edit, delete,
 * show files, replay and publish. The constructor builds the table through initDataTable. Its
 * anonymous PagingTable loads rows from the game service using the module's filter node and player
 * id, and turns each selection change into the enabled state and labels of the menu items and
 * toolbar buttons. Listeners are attached on the first initPopupMenu call, and each toolbar button
 * reuses the first listener of its matching menu item.
 */
package com.selnolin.gui.game.list;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.game.GameModule;
import com.selnolin.gui.game.edition.GameCreationDialog;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.gui.replayer.ReplayerVariables;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.parameter.common.ParameterVariables;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXTable;

/**
 * Module id 1 is handled as the tournament list: it gets the problem, level, prize pool and finish
 * columns and opens the tournament multi-edition dialog. Any other module id gets the cash-game
 * columns and dialog. Menu items and toolbar buttons are separate components whose enabled states
 * are set side by side by the selection handlers.
 */
public class GameListPanel extends SubModule<SimplePokerGame> implements GlobalVariables, ReplayerVariables, MysqlVariables {
		
	/**
	 * Submenu of the right-click popup; popupMenuShowing clears and refills its category entries
	 * each time the popup opens.
	 */
	private final JMenu categorizeMenu = new XMenu(I18NManager.getMessage("sessions.toolbar.categorize"));
	/**
	 * Its action listener, added in initPopupMenu, is also attached to bookmarkButton, so both
	 * trigger bookmark(true).
	 */
	private final JMenuItem bookmarkMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.bookmark"), bookmarkIcon );
	private final JMenuItem editMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.edit_results"), editIcon) ;
	private final JMenuItem deleteMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.delete_results"), deleteIcon) ;
	
	/**
	 * Replay, publish and review are enabled only when exactly one game is selected and that game
	 * has at least one hand.
	 */
	private final JMenuItem replayerMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.replay"), replayIcon) ;
	private final JMenuItem publishMenuItem = new XMenuItem(I18NManager.getMessage("x2.selnolin_replayer"), opencardsIcon) ;
	/**
	 * The five view items (hands, results, stats, players, evolution) are enabled for 1 to 10
	 * selected games; their labels switch between the single-game and plural texts with the
	 * selection size.
	 */
	private final JMenuItem handsMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.hands.hands"), dataIcon) ;
	private final JMenuItem resultsMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.hands.results"), resultsIcon) ;
	private final JMenuItem statsMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.hands.stats"), statisticsIcon) ;
	private final JMenuItem playersMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.hands.players"), playersIcon) ;
	private final JMenuItem evolutionMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.hands.evolution"), evolutionIcon) ;
	private final JMenuItem showFilesMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.show_files"), fileIcon);
	private final JMenuItem reviewMenuItem = new XMenuItem(I18NManager.getMessage("sessions.toolbar.review"), reviewIcon );
	/**
	 * The popup of each drop-down button is emptied and refilled on every click, so it always
	 * shows the current categories and view item states.
	 */
	private final XHandDropDownButton categorizeDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("sessions.toolbar.categorize"), categorizeIcon);
	private final JHandActionButton bookmarkButton = new JHandActionButton(I18NManager.getMessage("sessions.toolbar.bookmark"), bookmarkIcon );
	private final XHandDropDownButton handsDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("sessions.toolbar.hands"), handsIcon);
	private final JHandActionButton editButton = new JHandActionButton(I18NManager.getMessage("sessions.toolbar.edit_results"), editIcon );
	private final JHandActionButton deleteButton = new JHandActionButton(I18NManager.getMessage("sessions.toolbar.delete_results"), deleteIcon );
	private final JHandActionButton showFilesButton = new JHandActionButton(I18NManager.getMessage("sessions.toolbar.show_files"),fileIcon );
	/**
	 * No selection handler touches this button, so its enabled state never changes here.
	 */
	private final JHandActionButton newSessionButton =new JHandActionButton(I18NManager.getMessage("sessions.toolbar.add_manual"), createIcon);
	private final JHandActionButton replayerButton = new JHandActionButton(I18NManager.getMessage("sessions.toolbar.replay"), replayIcon );
	private final JHandActionButton publishButton = new JHandActionButton(I18NManager.getMessage("x2.selnolin_replayer"), opencardsIcon );
	private final JHandActionButton reviewButton = new JHandActionButton(I18NManager.getMessage("sessions.toolbar.review"), reviewIcon );
	
	/**
	 * Each constructor call overwrites one of these two fields by module id, so they hold the most
	 * recently built panel of each kind.
	 */
	private static GameListPanel mttGameListPanel = null;
	private static GameListPanel cashGameListPanel = null;
	/**
	 * Built with the module id; initDataTable hands it each new PagingTable, because a rebuild
	 * replaces the table.
	 */
	private final GameCellRenderer renderer;

	/**
	 * The renderer and the default sort must be set before initDataTable runs, because it reads
	 * both. The default sort is start date, newest first.
	 */
	public GameListPanel(GameModule module){
		super(module, 1);
		this.renderer = new GameCellRenderer(getModuleInt());
		this.defaultSortName = "START_DATE_T";
		this.defaultSortDirection = "DESC";
		this.initDataTable();
		// Registers this panel in the static field matching its module, read through
		// getMttGameListPanel and getCashGameListPanel.
		if (this.getModuleInt()==1) {
			mttGameListPanel = this;
		} else {
			cashGameListPanel = this;
		}
	}
	/**
	 * Kept on the panel and not on the table, so a table rebuilt by initDataTable does not attach
	 * a second set of listeners to the same menu items and buttons.
	 */
	private boolean popupMenuInited = false;

	/**
	 * Builds the table, and can be called again to rebuild it with a fresh column list; on a
	 * rebuild the old table is removed and the data reloaded.
	 */
	public void initDataTable(){
		// Checks that the stored sort still matches a column sort name; otherwise it falls back to
		// the default. Example: a stored sort of "PROBLEM" on a module other than 1 matches
		// nothing, because only module 1 adds the problem column, so START_DATE_T is used.
		boolean found = false;
		for (PagingColumn col : getColumns()){
			if (col.getSortName().equals(this.getSelectedSortName())){
				found = true;
				break;
			}
		}
		if (!found) this.setSelectedSortName(defaultSortName);
		
		// A reload is only triggered when an existing table is being replaced; the first build
		// leaves loading to the caller.
		boolean reload = false;
		if (dataTable != null){
			this.remove(dataTable);
			reload = true;
		}

		dataTable = new PagingTable<SimplePokerGame>(getColumns(), this.getSelectedSortName(), this.getSelectedSortDirection(), this.renderer, 10000000, BorderLayout.NORTH, false) {
			
			@Override
			protected LayoutManager getInitLayout() {
				return new BorderLayout(0, 7);
			}
			
			@Override
			public void reloadData(int reloadIndex, int start, int limit, String order,
					String direction) {
				// With no pseudos configured, an empty list is shown at once; the method then
				// still goes on to query the game service below.
				if (SelnolinApplication.getParametersService().getAllMyPseudos().size()==0){
					TotalList<SimplePokerGame> games = new TotalList<SimplePokerGame>();
					// The result is applied only while the table's reload index still equals the
					// index this call was started with. A reload that a newer request has
					// overtaken leaves the table alone.
					if (this.getReloadIndex()==reloadIndex) {
						GameListPanel.this.updateNbElements(games.size());
						this.setData(games);
						super.reloadData(reloadIndex, start, limit, order, direction);
						this.getSelectedDatas().clear();
						hideWait();
					}
				}
				FilterNode node = GameListPanel.this.module.getFilterNode();
				// Fetches the whole game list for the module's current filter node and player,
				// already ordered by the requested sort expression and direction.
				TotalList<SimplePokerGame> games = SelnolinApplication.getGameService().getGameList(node, GameListPanel.this.getPlayerId(), order, direction);
				if (this.getReloadIndex()==reloadIndex) {
					GameListPanel.this.updateNbElements(games.size());
					this.setData(games);
					super.reloadData(reloadIndex, start, limit, order, direction);
					// Restores the previous selection by equality in the new list. If that game is
					// gone (indexOf gives -1), row 0 is selected instead. With no previous
					// selection, nothing is selected and the handlers are put in their disabled
					// state.
					if (games.size()>0 && (this.getSelectedData()!=null)) {
						int index = games.indexOf(getSelectedData());
						if (index==-1) index = 0;
						this.getTable().getSelectionModel().setSelectionInterval(index, index);
						
						// The game is initialised before the selection handler reads it, for
						// example its hand count.
						if (!games.get(index).isInited()) games.get(index).init();
						this.dataSelectionChanged(games.get(index));
					} else {
						this.dataSelectionChanged(null);
					}
					// After a reload only the single selection is carried over; the
					// multi-selection list starts empty.
					this.getSelectedDatas().clear();
					hideWait();
				}
			}
			
			@Override
			public void dataSelectionChanged(SimplePokerGame data){
				super.dataSelectionChanged(data);
				this.setSelectedData(data);
				categorizeMenu.setEnabled(data!=null);
				bookmarkMenuItem.setEnabled(data!=null);
				
				handsMenuItem.setEnabled(data!=null);
				resultsMenuItem.setEnabled(data!=null);
				statsMenuItem.setEnabled(data!=null);
				playersMenuItem.setEnabled(data!=null);
				evolutionMenuItem.setEnabled(data!=null);
				
				editMenuItem.setEnabled(data!=null);
				deleteMenuItem.setEnabled(data!=null);
	
				showFilesMenuItem.setEnabled(data!=null);

				categorizeDropDown.setEnabled(data!=null);
				bookmarkButton.setEnabled(data!=null);
				
				handsDropDown.setEnabled(data!=null);
				editButton.setEnabled(data!=null);
				deleteButton.setEnabled(data!=null);
				
				showFilesButton.setEnabled(data!=null);
				if (data != null){
					SimplePokerGame game = (SimplePokerGame)data;
					replayerMenuItem.setEnabled(game.getNbHands() > 0);
					replayerButton.setEnabled(game.getNbHands() > 0);
					publishMenuItem.setEnabled(game.getNbHands() > 0);
					publishButton.setEnabled(game.getNbHands() > 0);
					reviewMenuItem.setEnabled(game.getNbHands() > 0);
					reviewButton.setEnabled(game.getNbHands() > 0);
				} else {
					replayerMenuItem.setEnabled(data!=null);
					replayerButton.setEnabled(data!=null);
					publishMenuItem.setEnabled(data!=null);
					publishButton.setEnabled(data!=null);
					reviewMenuItem.setEnabled(data!=null);
					reviewButton.setEnabled(data!=null);
				}
				
				// The singular labels are restored here because multipleDataSelectionChanged may
				// have switched them to the plural texts.
				handsMenuItem.setText(I18NManager.getMessage("hands.toolbar.game_hands"));
				resultsMenuItem.setText(I18NManager.getMessage("hands.toolbar.game_results"));
				statsMenuItem.setText(I18NManager.getMessage("hands.toolbar.game_stats"));
				playersMenuItem.setText(I18NManager.getMessage("hands.toolbar.game_players"));
				evolutionMenuItem.setText(I18NManager.getMessage("hands.toolbar.game_evolution"));
			}
			
			@Override
			public void multipleDataSelectionChanged(List<SimplePokerGame> datas){
				this.setSelectedDatas(datas);
				categorizeMenu.setEnabled(datas.size()>0);

				bookmarkMenuItem.setEnabled(datas.size()>0);
				handsMenuItem.setEnabled(datas.size()>0 && datas.size()<=10);
				resultsMenuItem.setEnabled(datas.size()>0 && datas.size()<=10);
				statsMenuItem.setEnabled(datas.size()>0 && datas.size()<=10);
				playersMenuItem.setEnabled(datas.size()>0 && datas.size()<=10);
				evolutionMenuItem.setEnabled(datas.size()>0 && datas.size()<=10);
				editMenuItem.setEnabled(datas.size()>0);
				deleteMenuItem.setEnabled(datas.size()>0);

				categorizeDropDown.setEnabled(datas.size()>0);
				bookmarkButton.setEnabled(datas.size()>0);
				handsDropDown.setEnabled(datas.size()>0 && datas.size()<=10);
				editButton.setEnabled(datas.size()>0);
				deleteButton.setEnabled(datas.size()>0);
				// Show files, replay, publish and review act on one game only, so any count other
				// than 1, including 0, disables them.
				if (datas.size()!=1){
					replayerMenuItem.setEnabled(false);
					replayerButton.setEnabled(false);
					publishMenuItem.setEnabled(false);
					publishButton.setEnabled(false);
					reviewMenuItem.setEnabled(false);
					reviewButton.setEnabled(false);

					showFilesMenuItem.setEnabled(false);
					showFilesButton.setEnabled(false);
				} else {
					SimplePokerGame game = (SimplePokerGame)datas.get(0);
					replayerMenuItem.setEnabled(game.getNbHands() > 0);
					replayerButton.setEnabled(game.getNbHands() > 0);
					publishMenuItem.setEnabled(game.getNbHands() > 0);
					publishButton.setEnabled(game.getNbHands() > 0);
					reviewMenuItem.setEnabled(game.getNbHands() > 0);
					reviewButton.setEnabled(game.getNbHands() > 0);

					showFilesMenuItem.setEnabled(true);
					showFilesButton.setEnabled(true);
				}
				// More than one selected game switches the view items to the plural texts, which
				// the hands drop-down then copies.
				if (datas.size()>1){
					handsMenuItem.setText(I18NManager.getMessage("sessions.toolbar.hands.hands.plural"));
					resultsMenuItem.setText(I18NManager.getMessage("sessions.toolbar.hands.results.plural"));
					statsMenuItem.setText(I18NManager.getMessage("sessions.toolbar.hands.stats.plural"));
					playersMenuItem.setText(I18NManager.getMessage("sessions.toolbar.hands.players.plural"));
					evolutionMenuItem.setText(I18NManager.getMessage("sessions.toolbar.hands.evolution.plural"));
				} else {
					handsMenuItem.setText(I18NManager.getMessage("hands.toolbar.game_hands"));
					resultsMenuItem.setText(I18NManager.getMessage("hands.toolbar.game_results"));
					statsMenuItem.setText(I18NManager.getMessage("hands.toolbar.game_stats"));
					playersMenuItem.setText(I18NManager.getMessage("hands.toolbar.game_players"));
					evolutionMenuItem.setText(I18NManager.getMessage("hands.toolbar.game_evolution"));
				}
			}
			
			@Override
			public void manageSorterChanged() {
				if (this.getReloadIndex()<=1){
					this.reloadData();
				} else {
					this.viewConfigurationChanged();
				}
			}
			
			@Override
			public void viewConfigurationChanged(){
				GameListPanel.this.setSelectedSortName(this.getSortedColumn().getSortName());
				GameListPanel.this.setSelectedSortDirection(this.getSortedColumn().getSortDirection());
				GameListPanel.this.getModule().getGlobalNavigationNode().setSortName(GameListPanel.this.getSelectedSortName());
				GameListPanel.this.getModule().getGlobalNavigationNode().setSortDirection(GameListPanel.this.getSelectedSortDirection());
				MainPanel.getMainPanel().setCurrentGlobalNavigationNode(GameListPanel.this.getModule().getGlobalNavigationNode(), true, false);
			}
			
			@Override
			public void dataDoubleClicked(SimplePokerGame data) {
				SimplePokerGame game = (SimplePokerGame)data;
				SelnolinWindow.getWindow().openGame(game, SelnolinWindow.getWindow(), 6);
			}
			
			@Override
			public void initPopupMenu(JPopupMenu popupMenu) {
				if (!popupMenuInited){
					popupMenuInited = true;

					GameListPanel.this.categorizeMenu.setIcon(categorizeIcon);
					bookmarkMenuItem.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							GameListPanel.this.bookmark(true);
						}			
					});
					bookmarkButton.addActionListener(bookmarkMenuItem.getActionListeners()[0]);
					
					// The five view actions share one pattern. A non-empty multi-selection list
					// opens all selected games together; otherwise the single selected game is
					// copied through the SimplePokerGame copy constructor and opened alone. Each
					// action passes the same view code (3, 4, 10, 11 or 5) on both paths.
					handsMenuItem.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							if (dataTable.getSelectedDatas().size()>0){
								SelnolinWindow.getWindow().openMultiGames(dataTable.getSelectedDatas(), SelnolinWindow.getWindow(), 3);
							} else {
								SimplePokerGame game = new SimplePokerGame((SimplePokerGame)dataTable.getSelectedData());
								SelnolinWindow.getWindow().openGame(game, SelnolinWindow.getWindow(), 3);
							}
						}
					});
					resultsMenuItem.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							if (dataTable.getSelectedDatas().size()>0){
								SelnolinWindow.getWindow().openMultiGames(dataTable.getSelectedDatas(), SelnolinWindow.getWindow(), 4);
							} else {
								SimplePokerGame game = new SimplePokerGame((SimplePokerGame)dataTable.getSelectedData());
								SelnolinWindow.getWindow().openGame(game, GuiUtils.getWindowAncestor(GameListPanel.this), 4);
							}
						}
					});
					statsMenuItem.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							if (dataTable.getSelectedDatas().size()>0){
								SelnolinWindow.getWindow().openMultiGames(dataTable.getSelectedDatas(), SelnolinWindow.getWindow(), 10);
							} else {
								SimplePokerGame game = new SimplePokerGame((SimplePokerGame)dataTable.getSelectedData());
								SelnolinWindow.getWindow().openGame(game, GuiUtils.getWindowAncestor(GameListPanel.this), 10);
							}
						}
					});
					playersMenuItem.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							if (dataTable.getSelectedDatas().size()>0){
								SelnolinWindow.getWindow().openMultiGames(dataTable.getSelectedDatas(), SelnolinWindow.getWindow(), 11);
							} else {
								SimplePokerGame game = new SimplePokerGame((SimplePokerGame)dataTable.getSelectedData());
								SelnolinWindow.getWindow().openGame(game, GuiUtils.getWindowAncestor(GameListPanel.this), 11);
							}
						}
					});
					evolutionMenuItem.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							if (dataTable.getSelectedDatas().size()>0){
								SelnolinWindow.getWindow().openMultiGames(dataTable.getSelectedDatas(), SelnolinWindow.getWindow(), 5);
							} else {
								SimplePokerGame game = new SimplePokerGame((SimplePokerGame)dataTable.getSelectedData());
								SelnolinWindow.getWindow().openGame(game, GuiUtils.getWindowAncestor(GameListPanel.this), 5);
							}
						}
					});
					
					// Rebuilds the drop-down from the five view menu items. It copies each item's
					// current text, enabled state and first listener, so the toolbar follows the
					// same 1-to-10 limit and singular or plural labels as the popup.
					handsDropDown.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent arg0) {
							handsDropDown.getPopupMenu().removeAll();
							///// HANDS
							JMenuItem gameHands = new XMenuItem(handsMenuItem.getText(), IconVariables.dataIcon);
							gameHands.addActionListener(handsMenuItem.getActionListeners()[0]);
							gameHands.setEnabled(handsMenuItem.isEnabled());
							handsDropDown.getPopupMenu().add(gameHands);
							///// RESULTS
							JMenuItem gameResults = new XMenuItem(resultsMenuItem.getText(), IconVariables.resultsIcon);
							gameResults.addActionListener(resultsMenuItem.getActionListeners()[0]);
							gameResults.setEnabled(resultsMenuItem.isEnabled());
							handsDropDown.getPopupMenu().add(gameResults);
							///// EVOLUTION
							JMenuItem gameEvolution = new XMenuItem(evolutionMenuItem.getText(), IconVariables.evolutionIcon);
							gameEvolution.addActionListener(evolutionMenuItem.getActionListeners()[0]);
							gameEvolution.setEnabled(evolutionMenuItem.isEnabled());
							handsDropDown.getPopupMenu().add(gameEvolution);
							///// STATS
							JMenuItem stats = new XMenuItem(statsMenuItem.getText(), IconVariables.statisticsIcon);
							stats.addActionListener(statsMenuItem.getActionListeners()[0]);
							stats.setEnabled(statsMenuItem.isEnabled());
							handsDropDown.getPopupMenu().add(stats);
							///// PLAYERS
							JMenuItem players = new XMenuItem(playersMenuItem.getText(), IconVariables.playersIcon);
							players.addActionListener(playersMenuItem.getActionListeners()[0]);
							players.setEnabled(playersMenuItem.isEnabled());
							handsDropDown.getPopupMenu().add(players);
						}
					});
					
					// Unlike the view actions, replay passes the selected game itself, not a copy.
					replayerMenuItem.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							SimplePokerGame game = (SimplePokerGame) dataTable.getSelectedData();
							SelnolinWindow.getWindow().openGame(game, SelnolinWindow.getWindow(), 6);
						}
					});
					replayerButton.addActionListener(replayerMenuItem.getActionListeners()[0]);
					
					// Publishing asks for confirmation unless the "opencards_confirm" property is
					// false (default true). Any exception from the social service is passed to
					// SelnolinUtils.error instead of escaping into the event handler.
					publishMenuItem.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent evt) {
								SimplePokerGame game = (SimplePokerGame) dataTable.getSelectedData();
								if (SelnolinApplication.getParametersService().getPropertyBoolean("opencards_confirm", true)){
										int answer = JOptionPane.showConfirmDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("window.menu.display.opencards_session_confirm_message"), I18NManager.getMessage("window.menu.display.opencards_confirm"),  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
										if (answer==JOptionPane.YES_OPTION){
											try {
												SelnolinApplication.getSocialService().publish(game);
											} catch (Exception e) {
												SelnolinUtils.error(e.getMessage(), e);
											}
										}
								} else {
										try {
											SelnolinApplication.getSocialService().publish(game);
										} catch (Exception e) {
											SelnolinUtils.error(e.getMessage(), e);
										}
								}
						}
					});
					publishButton.addActionListener(publishMenuItem.getActionListeners()[0]);
					reviewMenuItem.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent evt) {
								SimplePokerGame game = (SimplePokerGame) dataTable.getSelectedData();
								SelnolinWindow.getWindow().openGame(game, SelnolinWindow.getWindow(), 6);
						}
					});
					reviewButton.addActionListener(reviewMenuItem.getActionListeners()[0]);
					// Runs on its own thread. With more than one game in the multi-selection list,
					// the games go to the tournament multi-edition dialog for module 1 and to the
					// cash-game one otherwise. With one game or none, the single selection is
					// opened with view code 8.
					editMenuItem.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							new Thread("Res edit"){
								@Override
								public void run(){
									if (dataTable.getSelectedDatas()!=null && dataTable.getSelectedDatas().size()>1){
										List<SimplePokerGame> games = new ArrayList<SimplePokerGame>();
										for (TableContent content : dataTable.getSelectedDatas()) {
											SimplePokerGame game = (SimplePokerGame)content;
											games.add(game);
										}
										if (GameListPanel.this.getModuleInt() == 1){
											SelnolinWindow.getWindow().openMultiEditionTournament(games, SelnolinWindow.getWindow(), 8);
										} else {
											SelnolinWindow.getWindow().openMultiEditionCashgame(games, SelnolinWindow.getWindow(), 8);
										}
									} else if (dataTable.getSelectedData() != null) {
										SimplePokerGame game = (SimplePokerGame) dataTable.getSelectedData();
										SelnolinWindow.getWindow().openGame(game, SelnolinWindow.getWindow(), 8);
									}
								}
							}.start();
						}
					});
					editButton.addActionListener(editMenuItem.getActionListeners()[0]);
					deleteMenuItem.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							GameListPanel.this.delete();
						}
					});
					deleteButton.addActionListener(deleteMenuItem.getActionListeners()[0]);
					showFilesMenuItem.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							GameListPanel.this.showFiles();
						}
					});
					showFilesButton.addActionListener(showFilesMenuItem.getActionListeners()[0]);
					
					// Opens the creation dialog for this module, placed relative to the main
					// window. The module's data is reloaded through the main panel's game tab only
					// when the dialog reports a modification.
					newSessionButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							GameCreationDialog dialog = new GameCreationDialog(GameListPanel.this.getModuleInt());
							GuiUtils.setLocationRelativeTo(dialog,SelnolinWindow.getWindow());
							if (dialog.isModified()) MainPanel.getMainPanel().getGameGlobalTab().getModule(GameListPanel.this.getModuleInt()).reloadData();
						}
					});

					// Offers each visible category level from -1 to 9, eleven candidates in all,
					// with a 15x15 colour icon. Choosing one updates the category of every
					// selected row through the game service, one call per row.
					categorizeDropDown.addActionListener(new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent arg0) {
							categorizeDropDown.getPopupMenu().removeAll();
							ColorsConfiguration config = SelnolinApplication.getGameService().getCategorisationColorsConfig();
							for (int category=-1;category<10;category++){
								if (config.isLevelVisible(category)){
									Icon icon = new ColoredImageIcon(config.getLevelColor(category), 15, 15, 5);
									// Copied to a final local because the anonymous listener
									// cannot capture the changing loop variable.
									final int finalCategory = category;
									JMenuItem categoryMenuItem = new XMenuItem(config.getLevelName(category), icon);
									categoryMenuItem.addActionListener(new ActionListener(){
										@Override
										public void actionPerformed(ActionEvent evt) {
											for (int row : GameListPanel.this.getDataTable().getTable().getSelectedRows()){
												SimplePokerGame simpleSession = GameListPanel.this.getDataTable().getData().get(row);
												SelnolinApplication.getGameService().updateGameCategory( simpleSession, finalCategory);
											}
										}
									});
									categorizeDropDown.getPopupMenu().add(categoryMenuItem);
								}
							}
							// The trailing options entry sends the "categorisation_sessions"
							// action to the main panel.
							categorizeDropDown.addSeparator();
							JMenuItem optionsButton = new XMenuItem(I18NManager.getMessage("tabs.2.options.1") + "...", IconVariables.optionsIcon);
							optionsButton.addActionListener(new ActionListener(){
								@Override
								public void actionPerformed(ActionEvent evt) {
									MainPanel.getMainPanel().actionPerformed(new ActionEvent(this, 0, "categorisation_sessions"));
								}
							});
							categorizeDropDown.getPopupMenu().add(optionsButton);
						}
					});
					
				}
			}
	
			@Override
			public void popupMenuShowing(JPopupMenu popupMenu) {
				popupMenu.removeAll();
				popupMenu.add(categorizeMenu);
				categorizeMenu.getPopupMenu().removeAll();
				ColorsConfiguration config = SelnolinApplication.getGameService().getCategorisationColorsConfig();
				for (int category=-1;category<10;category++){
					if (config.isLevelVisible(category)){
						Icon icon = new ColoredImageIcon(config.getLevelColor(category), 15, 15, 5);
						final int finalCategory = category;
						JMenuItem categoryMenuItem = new XMenuItem(config.getLevelName(category), icon);
						categoryMenuItem.addActionListener(new ActionListener(){
							@Override
							public void actionPerformed(ActionEvent evt) {
								for (int row : GameListPanel.this.getDataTable().getTable().getSelectedRows()){
									SimplePokerGame simpleSession = GameListPanel.this.getDataTable().getData().get(row);
									SelnolinApplication.getGameService().updateGameCategory( simpleSession, finalCategory);
								}
							}
						});
						categorizeMenu.add(categoryMenuItem);
					}
				}
				categorizeMenu.getPopupMenu().addSeparator();
				JMenuItem optionsButton = new XMenuItem(I18NManager.getMessage("tabs.2.options.1")+"...", IconVariables.optionsIcon);
				optionsButton.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt) {
						MainPanel.getMainPanel().actionPerformed(new ActionEvent(this, 0, "categorisation_sessions"));
					}
				});
				categorizeMenu.getPopupMenu().add(optionsButton);

				popupMenu.addSeparator();
				
				popupMenu.add(bookmarkMenuItem);
				
				popupMenu.addSeparator();
				
				popupMenu.add(handsMenuItem);
				popupMenu.add(resultsMenuItem);
				popupMenu.add(statsMenuItem);
				popupMenu.add(playersMenuItem);
				popupMenu.add(evolutionMenuItem);
				popupMenu.addSeparator();
				popupMenu.add(editMenuItem);
				popupMenu.addSeparator();
				popupMenu.add(deleteMenuItem);
				
				popupMenu.addSeparator();
				
				popupMenu.add(showFilesMenuItem);
				
				popupMenu.addSeparator();
				
				popupMenu.add(replayerMenuItem);
				popupMenu.add(publishMenuItem);

			}
			
			@Override
			public int getDefaultAutoResizeMode() {
				return JTable.AUTO_RESIZE_LAST_COLUMN;
			}
			
			@Override
			public boolean isCompactViewEnabled(){
				return true;
			}
			
			@Override
			protected String getCompactViewKey(){
				return "sessions.compact."+GameListPanel.this.getModuleInt();
			}
			
			@Override
			protected int getCompactedRowHeight(){
				// Compact rows are taller (38 px against 22) because the combined format and type
				// columns shown in compact view sit in them.
				return 38;
			}
			
			@Override
			protected int getNotCompactedRowHeight(){
				return 22;
			}

		};
		
		this.dataTable.setUsePopup(true);
		this.dataTable.setShowWait(true);
		// Multiple-interval selection lets Ctrl and Shift clicks build a multi-selection, which
		// reaches multipleDataSelectionChanged.
		this.dataTable.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		this.dataTable.setResultsCustomText(I18NManager.getMessage("guide.toolbar.results"));

		// Shows the hand cursor over the clickable cells: problem, bookmark, notes and open. The
		// view column index is turned into a model index with JXTable.getColumnExt, because
		// columns can be moved or hidden. The row checks keep the cursor default below the last
		// row, where rowAtPoint returns -1.
		this.dataTable.getTable().addMouseMotionListener(new MouseMotionAdapter() {
		    @Override
		    public void mouseMoved(MouseEvent e) {
		        JTable table =(JTable)e.getSource();
		        Point point = e.getPoint();
		        int column = table.columnAtPoint(point);
		        column = ((JXTable)table).getColumnExt(column).getModelIndex();
		        int row = table.rowAtPoint(point);
		        if (dataTable.getColumnsIdentifiers().get(column).getName().equals("sessions.columns.problem") && row>=0 && dataTable.getData().size()>row){
		        	SimplePokerGame game = dataTable.getData().get(row);
		        	// The hand cursor appears on the problem column only when the session type is
		        	// not 2, the same case in which a click opens the game.
		        	if (game.getSessionType() != 2){
		        		table.setCursor(IconVariables.handCursor);
		        	} else {
		        		table.setCursor(Cursor.getDefaultCursor());
		        	}
		        } else if (dataTable.getColumnsIdentifiers().get(column).getName().equals("sessions.columns.bookmark") && row>=0 && dataTable.getData().size()>row){
		        	table.setCursor(IconVariables.handCursor);
		        } else if (dataTable.getColumnsIdentifiers().get(column).getName().equals("sessions.columns.notes") && row>=0 && dataTable.getData().size()>row){
		        	table.setCursor(IconVariables.handCursor);
		        } else if (dataTable.getColumnsIdentifiers().get(column).getName().equals("general.columns.open") && row>=0 && dataTable.getData().size()>row){
		        	table.setCursor(IconVariables.handCursor);
		        }else {
		        	table.setCursor(Cursor.getDefaultCursor());
		        }
		    }
		});
		
		this.dataTable.getTable().addMouseListener(new MouseAdapter(){
			// Shared between the Swing click events and the timer thread, so a second click can
			// cancel the pending single-click action.
			boolean doubleClicked = false;
			@Override
			public void mouseClicked(final MouseEvent evt){
				// A single left click is acted on only after GuiUtils.multiClickInterval, on the
				// Timer's own thread. Example: click one schedules the task; click two, inside the
				// interval, sets doubleClicked; the task then skips its action and resets the
				// flag. The selected row is read at click time, and the task acts only if the row
				// under the pointer still equals it.
				if ((SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount()==1)){
					final JTable table = (JTable)evt.getSource();
					final int lastRow = table.getSelectedRow();
					Integer timerInterval = (Integer)GuiUtils.multiClickInterval;
					Timer timer = new Timer("SessionsListPanel");
					// delay single-click handling so that a double click can cancel it
	                timer.schedule(new TimerTask(){
	                    @Override
	                    public void run(){
	        				if (!doubleClicked){
			    				Point point = evt.getPoint();
		        				int column = table.columnAtPoint(point);
		        				int row = table.rowAtPoint(point);
		        				if (row==lastRow){
			        				// Here the view column index is looked up in the list of
			        				// visible columns, which follows the order in which the
			        				// columns are displayed.
			        				if (dataTable.getColumnsIdentifiersVisible().get(column).getName().equals("sessions.columns.problem") && row>=0 && dataTable.getData().size()>row){
			    			        	final SimplePokerGame game = dataTable.getData().get(row);
			    			        	if (game.getSessionType() != 2){
			    							new Thread("Res click"){
			    								@Override
			    								public void run(){
			    									SelnolinWindow.getWindow().openGame(game, SelnolinWindow.getWindow(), 6);
			    								}
			    							}.start();
			    			        	}
			    					} else if (dataTable.getColumnsIdentifiersVisible().get(column).getName().equals("sessions.columns.bookmark") && row>=0 && dataTable.getData().size()>row){
			    						// Bookmark-column clicks toggle the bookmark through
			    						// bookmark(false).
			    						bookmark(false);
			    					} else if (dataTable.getColumnsIdentifiersVisible().get(column).getName().equals("sessions.columns.notes") && row>=0 && dataTable.getData().size()>row){
			    						// A click on the notes column runs the edit listener
			    						// directly; that listener does not read its event, so null
			    						// is passed.
			    						editMenuItem.getActionListeners()[0].actionPerformed(null);
			    					}
		        				}
	        				}
	        				// The flag is reset after every scheduled run so the next single click
	        				// is handled again.
	        				doubleClicked = false;
	                    }
					}, timerInterval.intValue() );
				} else if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
                    doubleClicked = true;
                } else if (SwingUtilities.isRightMouseButton(evt) && evt.getClickCount() <= 1) {
                	doubleClicked = false;
                }else{
                	doubleClicked = false;
				}
			}
		});
		
		// The renderer is given each new table, including one built by a rebuild.
		this.renderer.setPagingTable(this.dataTable);
		this.add(this.dataTable, BorderLayout.CENTER);
		this.repaint();
		this.revalidate();
		if (reload){
			reloadData();
		}	
	}

	
	public static GameListPanel getMttGameListPanel() {
		return mttGameListPanel;
	}
	
	public static GameListPanel getCashGameListPanel() {
		return cashGameListPanel;
	}
	
	/**
	 * Shared date format, day/month/year then 24-hour time, used for the [DATE] placeholder in the
	 * single-delete confirmation.
	 */
	public static SimpleDateFormat dfFull = new SimpleDateFormat("dd/MM/yyyy, HH:mm");
	
	@Override
	public void bookmark(boolean forceBookmark){
		boolean allEverBookmarked = true;
		List<SimplePokerGame> games = new ArrayList<SimplePokerGame>();
		if (dataTable.getSelectedDatas()!=null && dataTable.getSelectedDatas().size()>1){
			for (TableContent content : dataTable.getSelectedDatas()) {
				SimplePokerGame game = (SimplePokerGame)content;
				games.add(game);
				if (!game.isBookmark()){
					allEverBookmarked = false;
				}
			}
		} else if (dataTable.getSelectedData() != null){
			SimplePokerGame game = (SimplePokerGame) dataTable.getSelectedData();
			games.add(game);
			if (!game.isBookmark()){
				allEverBookmarked = false;
			}
		}
		if (games.size() > 0){
			for (SimplePokerGame simpleGame : games){
				if (forceBookmark){
					simpleGame.setBookmark(!allEverBookmarked);
				} else {
					simpleGame.setBookmark(!allEverBookmarked);
				}
				// The flag is saved by loading the full PokerGame by id, hero id and session type,
				// copying the new value into it and passing it to the game service.
				PokerGame game = SelnolinApplication.getGameService().getGame(simpleGame.getId(), simpleGame.getHeroId(), simpleGame.getSessionType());
				game.setBookmark(simpleGame.isBookmark());
				SelnolinApplication.getGameService().bookmark(game);
			}
			// When the current filter is one of the two bookmark nodes, the whole module is
			// reloaded so un-bookmarked games leave the list; elsewhere a repaint updates the
			// icons.
			FilterNode node = getFilterNode();
			if (node == ParameterVariables.nodeGamesBookmarksTournament || node == ParameterVariables.nodeGamesBookmarksCashgame){
				this.getModule().reloadData();
			} else {
				dataTable.repaint();
			}
		}
	}
	
	/**
	 * Lets the game service fill in the game's file paths for this module, logs how many there
	 * are, then opens each existing file once, keyed by absolute path. Each open runs on its own
	 * thread; example: two entries with the same absolute path start one thread.
	 */
	public void showFiles(){
		if (dataTable.getSelectedData() != null){
			SimplePokerGame game = (SimplePokerGame) dataTable.getSelectedData();
			SelnolinApplication.getGameService().setGameFilePaths(getModuleInt(), game);
			SelnolinUtils.info(game.getName()+" > NB FILES to open: "+game.getFiles().size());
			List<String> opened = new ArrayList<String>();
			for (final File file : game.getFiles()){
				if (file.exists() && !opened.contains(file.getAbsolutePath())){
					opened.add(file.getAbsolutePath());
					Thread t = new Thread("OPENING FOLDER") { 
						@Override
						public void run(){
							SelnolinApplication.getNativeWindowManager().selectFile(file);
						}   
				   };
				   t.start();
				}
			}
		}
	}
	
	@Override
	public void delete(){
		if (!SelnolinApplication.getGameService().isLoading() && !SelnolinApplication.getGameService().isCompilingDatas()){
			List<SimplePokerGame> games = new ArrayList<SimplePokerGame>();
			if (dataTable.getSelectedDatas()!=null && dataTable.getSelectedDatas().size()>1){
				for (TableContent content : dataTable.getSelectedDatas()) {
					SimplePokerGame game = (SimplePokerGame)content;
					games.add(game);
				}
			} else if (dataTable.getSelectedData() != null){
				SimplePokerGame game = (SimplePokerGame) dataTable.getSelectedData();
				games.add(game);
			}
			if (games.size() > 0){
				int answer = 0;
				if (games.size() == 1){
					SimplePokerGame game = games.get(0);
					answer = JOptionPane.showConfirmDialog(
							SelnolinWindow.getWindow(),
							I18NManager.getMessage("sessions.confirm_delete_message.single")
							.replace("[SITE]", SelnolinApplication.getRoomService().getRoom(game.getRoomType()).getName())
							.replace("[NAME]", game.getName())
							.replace("[DATE]", dfFull.format(game.getStartDate())),							
							I18NManager.getMessage("sessions.confirm_delete_title_single"),
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				} else {
					answer = JOptionPane.showConfirmDialog(
							SelnolinWindow.getWindow(),
							I18NManager.getMessage("sessions.confirm_delete_message.multiple").replace("[NB]", games.size()+""),							
							I18NManager.getMessage("sessions.confirm_delete_title_multiple"),
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				}
				if (answer == JOptionPane.YES_OPTION){
					// On confirmation the deletion runs on a separate thread. It clears the
					// table's selection and disables the delete item before asking the game
					// service to delete the games for this module.
					new Thread("delete game"){
						@Override
						public void run(){
							dataTable.setSelectedData(null);
							dataTable.getSelectedDatas().clear();
							deleteMenuItem.setEnabled(false);
							SelnolinApplication.getGameService().deleteGames(games, GameListPanel.this.getModuleInt(), true);
						}
					}.start();
				}
			}
		} else {
			JOptionPane.showMessageDialog(
					SelnolinWindow.getWindow(),
					I18NManager.getMessage("sessions.deletion_forbidden_message"),
					I18NManager.getMessage("sessions.confirm_delete_title"),
					JOptionPane.WARNING_MESSAGE);
		}
	}
	
	
	/**
	 * Builds a new column list on every call, depending on the "display.rowNumbers" property
	 * (default false) and on whether the module id is 1. Each column's second argument is its sort
	 * name, the value initDataTable compares with the stored sort. Several module-1 sort
	 * expressions begin with "PROBLEM ASC,"; read as an ORDER BY fragment, these order rows by
	 * PROBLEM first.
	 */
	private List<PagingColumn> getColumns(){
		List<PagingColumn> columns = new ArrayList<PagingColumn>();
		if (SelnolinApplication.getParametersService().getPropertyBoolean("display.rowNumbers", false)){
			columns.add(new PagingColumn("row.number", "", false, false, 45));
		}
		if (this.getModuleInt() == 1){
			columns.add(new PagingColumn("sessions.columns.problem", "PROBLEM",true, false, 20));
		}
		columns.add(new PagingColumn("sessions.columns.bookmark", "BOOKMARK_T",true, false, 35).setIconLeftBorderWidth(13));
		columns.add(new PagingColumn("sessions.columns.notes", "NOTES_T",true, false, 20));
		columns.add(new PagingColumn("sessions.columns.site", "SITE_ID_T",true, false, 34));
		columns.add(new PagingColumn("sessions.columns.view_date", "VIEW_DATE_T",true, false, false));
		columns.add(new PagingColumn("sessions.columns.day_of_week", "DAYOFWEEK(START_DATE_T)",true, false, 90).setCompactable());
		columns.add(new PagingColumn("sessions.columns.date", "START_DATE_T",true, false, 200).setNotCompactedWidth(160));
		columns.add(new PagingColumn("sessions.columns.end_date", "END_DATE_T",true, false, false));
		columns.add(new PagingColumn("sessions.columns.start_hour", "TIME(START_DATE_T)",true, false, false,75));
		columns.add(new PagingColumn("sessions.columns.category", "CATEGORY_T",true, false, 8));
		columns.add(new PagingColumn("sessions.columns.name", "NAME", true, true, true, 185).setNotCompactedWidth(140));
		if (this.getModuleInt() == 1){
			columns.add(new PagingColumn("filter.starting_stack.chips", "round(BB_START_T*BIGBLIND_T)",true, false, 100));
			// The three level columns read game_levels through a subquery matched on game id, hero
			// and tid; COALESCE gives 0 when no such row exists.
			columns.add(new PagingColumn("sessions.columns.level_start", "COALESCE((SELECT LEVEL_START_G FROM game_levels WHERE ID_G=ID_T AND PLAYER_ID_G=HERO_ID_T AND TID_G=TID),0)",true, false, true,70).checkSummaryOption(getTab(), getModuleInt()));
			columns.add(new PagingColumn("sessions.columns.level_entry", "COALESCE((SELECT LEVEL_ENTRY_G FROM game_levels WHERE ID_G=ID_T AND PLAYER_ID_G=HERO_ID_T AND TID_G=TID),0)",true, false, true,70).checkSummaryOption(getTab(), getModuleInt()));
			columns.add(new PagingColumn("sessions.columns.level_end", "COALESCE((SELECT LEVEL_END_G FROM game_levels WHERE ID_G=ID_T AND PLAYER_ID_G=HERO_ID_T AND TID_G=TID),0)",true, false, true, 70).checkSummaryOption(getTab(), getModuleInt()));
			// Only for SPECIAL_TYPE 19 are two values packed into one sortable number,
			// BEST_S*1000+DRAWS_S. Example: BEST_S 3 and DRAWS_S 25 give 3025. Other games, or
			// games without a matching row, give 0.
			columns.add(new PagingColumn("sessions.columns.space_ko", "IF(SPECIAL_TYPE=19,COALESCE((SELECT BEST_S*1000+DRAWS_S FROM game_space_ko WHERE ID_S=ID_T AND PLAYER_ID_S=PLAYER_ID_T AND TID_S=TID),0),0)",true, true, true, 150).checkSummaryOption(getTab(), getModuleInt()));
		} else {
			columns.add(new PagingColumn("filter.starting_stack.chips", "BB_START_T*BIGBLIND_T",true, false, 100));
		}
		
		// Duration in seconds as the absolute difference of end and start; example: a start at
		// 10:00:00 and an end at 11:30:00 on the same day give 5400.
		columns.add(new PagingColumn("sessions.columns.time_spent", "ABS(UNIX_TIMESTAMP(END_DATE_T) - UNIX_TIMESTAMP(START_DATE_T))",true, false, true, 75).setCompactable().checkSummaryOption(getTab(), getModuleInt(),"results.columns.average_time"));
		columns.add(new PagingColumn("sessions.columns.nbhands", "NBHANDS",true, false, false, 60).setCompactable());
		// Columns with an empty sort name and showWhenCompacted combine the separate
		// setCompactable columns that follow them into one cell for compact view.
		columns.add(new PagingColumn("sessions.columns.game_format_and_variant", "",false, false, 27).showWhenCompacted());
		columns.add(new PagingColumn("sessions.columns.game_format", "SEATS",true, false, false,27).setCompactable());
		columns.add(new PagingColumn("sessions.columns.game_variant", "GAME_VARIANT",false, false, false,27).setCompactable());

		if (this.getModuleInt() == 1){
			columns.add(new PagingColumn("sessions.columns.structure_type_and_special_type", "",false, false, 27).showWhenCompacted());
			columns.add(new PagingColumn("sessions.columns.structure_type", "STRUCTURE",true, false, false,27).setCompactable());
			columns.add(new PagingColumn("sessions.columns.special_type", "SPECIAL_TYPE",true, false, false,27).setCompactable());
		} else {
			columns.add(new PagingColumn("sessions.columns.special_type", "SPECIAL_TYPE",true, false, true,27));
		}
				
		if (this.getModuleInt() == 1){
			columns.add(new PagingColumn("sessions.columns.buyin", "PROBLEM ASC,BUYIN",true, false, true,120).setCompactable().checkSummaryOption(getTab(), getModuleInt(), "results.columns.average_buyin"));
			// Rake plus the same rake scaled by rebuys over buy-in; example: SESSION_RAKE 1,
			// NBREBUYS 2, BUYIN 10 give 1 + 1*2/10 = 1.2.
			columns.add(new PagingColumn("sessions.columns.rake", "(SESSION_RAKE+(SESSION_RAKE*NBREBUYS /BUYIN))",true, true, 95).setCompactable().checkSummaryOption(getTab(), getModuleInt(), "hands.results.column.rake"));
			columns.add(new PagingColumn("sessions.columns.prizepool", "PRIZEPOOL",true, false, false,100).setCompactable());
			// Prize pool as a multiple of the buy-in, rounded to 2 decimals, for special types 12,
			// 20 and 23 when both values are positive; example: PRIZEPOOL 50 and BUYIN 5 give
			// 10.00, any other game 0.
			columns.add(new PagingColumn("sessions.columns.spin_x", "IF(SPECIAL_TYPE IN (12,20,23) AND BUYIN>0 AND PRIZEPOOL>0,ROUND(PRIZEPOOL/BUYIN,2),0)",true, false, true,60).checkSummaryOption(getTab(), getModuleInt()).hiddenByDefault());
			columns.add(new PagingColumn("sessions.columns.nbplayers", "PLAYERS",true, false, false,70).setCompactable());
			columns.add(new PagingColumn("sessions.columns.finish", "PROBLEM ASC,FINISH",true, false, 70));
			columns.add(new PagingColumn("sessions.columns.amount_global", "PROBLEM ASC,AMOUNT_GLOBAL",true, false, true, 95).checkSummaryOption(getTab(), getModuleInt(), "results.columns.amount_global"));
			columns.add(new PagingColumn("sessions.columns.gain", "PROBLEM ASC,AMOUNT_WON + BOUNTY",true, false, true, 95).checkSummaryOption(getTab(), getModuleInt(), "results.columns.gain"));
			columns.add(new PagingColumn("sessions.columns.netgain", "PROBLEM ASC,(AMOUNT_WON + BOUNTY - AMOUNT_GLOBAL)",true, false, true, 95).checkSummaryOption(getTab(), getModuleInt(), "hands.results.column.net"));

		} else {
			//==================== CASHGAME
			columns.add(new PagingColumn("sessions.columns.limit", "CG_BB",true, false, false,100).setCompactable());
			columns.add(new PagingColumn("sessions.columns.amount_global", "AMOUNT_GLOBAL",true, false, 95).checkSummaryOption(getTab(), getModuleInt(),"results.columns.amount_global"));
			columns.add(new PagingColumn("sessions.columns.rake", "SESSION_RAKE",true, false, 95).checkSummaryOption(getTab(), getModuleInt(),"hands.results.column.rake"));
			columns.add(new PagingColumn("sessions.columns.netgain", "AMOUNT_NET",true, false, 95).checkSummaryOption(getTab(), getModuleInt(),"hands.results.column.net"));
			columns.add(new PagingColumn("sessions.columns.netgain_ev", "AMOUNT_NET_EV",true, false, 95).checkSummaryOption(getTab(), getModuleInt(),"hands.results.column.netev"));
			columns.add(new PagingColumn("sessions.columns.netgain_vshero", "HERO_NET",true, false, 88).checkSummaryOption(getTab(), getModuleInt(),"hands.results.column.netvshero"));
		}
		columns.add(new PagingColumn("sessions.columns.last_hand", "LAST_HAND_PERCENTAGE",true, false, true, 170));
		if (this.getModuleInt() == 1){
			columns.add(new PagingColumn("sessions.columns.evchips", "PROBLEM ASC,AMOUNT_NET_EV",true, false, true, 95) {
			        @Override
			        protected boolean debugColumns() {
			            return false; // no debug output for this column
			        }
			    }.checkSummaryOption(getTab(), getModuleInt(), "hands.results.column.evChips"));
		}
		
		if (this.getModuleInt() == 1){
			columns.add(new PagingColumn("sessions.columns.netchips", "CHIPS_NET",true, false, 95).checkSummaryOption(getTab(), getModuleInt()));
		}
		// A blank, 1-pixel-wide trailing column; as the last column it is the one widened under
		// AUTO_RESIZE_LAST_COLUMN.
		columns.add(new PagingColumn("", "",false, true, true, 1));
		return columns;
	}
	
	@Override
	public void selectAll(){
		if (dataTable.getData().size() > 0) {
			this.dataTable.getTable().setRowSelectionInterval(0,  dataTable.getData().size()-1);
		}
	}
	
	@Override
	public JComponent getActionsPanel(){
		JToolBar actionsPanel = new JToolBar(){
			@Override
			public void paintComponent(Graphics g) {
				Graphics2D g2d = (Graphics2D) g;
				int w = getWidth();
				int h = getHeight();
				g2d.setPaint(ColorVariables.handButtonsColor);
				g2d.fillRect(0, 0, w, h);
			}
		};
		
		actionsPanel.setFloatable(false);
		actionsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		actionsPanel.add(categorizeDropDown.getComponent());
		actionsPanel.add(bookmarkButton);
		actionsPanel.add(new JSeparator(JSeparator.VERTICAL));
		actionsPanel.add(handsDropDown.getComponent());
		actionsPanel.add(new JSeparator(JSeparator.VERTICAL));
		actionsPanel.add(newSessionButton);
		actionsPanel.add(editButton);
		actionsPanel.add(deleteButton);
		actionsPanel.addSeparator();
		actionsPanel.add(showFilesButton);
		actionsPanel.addSeparator();
		actionsPanel.add(replayerButton);
		actionsPanel.add(publishButton);
		
		return actionsPanel;
	}
	
	@Override
	protected boolean hasLegend() {
		return true;
	}
	
	@Override
	protected void initLegend() {
		JPanel insideLegendPanel = new JPanel(new FlowLayout( FlowLayout.CENTER, 10, 0));
		insideLegendPanel.setOpaque(false);
		insideLegendPanel.setBorder(new EmptyBorder(9, 5, 8, 0));
		legendPanel.add(insideLegendPanel, BorderLayout.CENTER);
		insideLegendPanel.add(new JLabel(I18NManager.getMessage("sessions.legend.bookmark"), bookmarkIcon, JLabel.LEFT));
		insideLegendPanel.add(new JLabel(I18NManager.getMessage("sessions.legend.notes"), notesIcon , JLabel.LEFT));
		insideLegendPanel.add(new JLabel(I18NManager.getMessage("sessions.legend.problems"), GENERAL_WARNING_ICON , JLabel.LEFT));
	}
	
}
