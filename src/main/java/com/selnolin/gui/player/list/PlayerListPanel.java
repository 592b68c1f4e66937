/*
 * Shows a paged, sortable table of players that it loads from the player service under the current
 * module's filter. It also gathers the actions that work on the selected rows: categorize,
 * bookmark, open hand or session views, jump to statistics, edit notes, copy to the clipboard and
 * export to CSV. The constructor builds an anonymous PagingTable whose hooks fetch each page, drop
 * stale answers, keep menus and toolbar in step with the selection, and feed the export. Toolbar
 * buttons get their listeners only during the first initPopupMenu call. Single and double clicks
 * are told apart by two timers sharing the doubleClicked flag.
 */
package com.selnolin.gui.player.list;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.gui.player.edition.PlayerNotesDialog;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.SimplePokerPlayer;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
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
 * Implements ClipboardOwner so that the three copy actions can pass this panel as the owner
 * argument of Clipboard.setContents.
 */
public class PlayerListPanel extends SubModule<SimplePokerPlayer> implements FilterVariables, MysqlVariables, ClipboardOwner {

    /**
     * Holds the last non-null player from a single-row selection. dataSelectionChanged sets it and
     * does not clear it when the selection later becomes empty.
     */
    private SimplePokerPlayer oldPlayer = null;
    /**
     * Context-menu submenu of categories. popupMenuShowing empties and refills it on every
     * showing, so the levels it offers follow the current categorisation configuration.
     */
    @SuppressWarnings("serial")
	private final JMenu categorizeMenu = new XMenu(I18NManager.getMessage("profiles.toolbar.categorize"));
    @SuppressWarnings("serial")
	private final JMenu bookmarkMenu = new XMenu(I18NManager.getMessage("profiles.toolbar.bookmark"));
    /**
     * Bookmark add and remove come in pairs: this item and its twin for the context menu, plus the
     * two DropDownMenuItem twins for the toolbar dropdown. A Swing component can sit in only one
     * parent menu at a time, so each menu needs its own instances. Each twin is given the same
     * listener in initPopupMenu.
     */
    @SuppressWarnings("serial")
	private final XMenuItem bookmarkAddMenuItem = new XMenuItem(I18NManager.getMessage("profiles.toolbar.bookmark.add"), bookmarkIcon);
    @SuppressWarnings("serial")
	private final XMenuItem bookmarkRemoveMenuItem = new XMenuItem(I18NManager.getMessage("profiles.toolbar.bookmark.remove"));
    @SuppressWarnings("serial")
	private final JMenu handsMenu = new XMenu(I18NManager.getMessage("profiles.toolbar.hands"));
    @SuppressWarnings("serial")
	private final JMenuItem handsDataMenuItem = new XMenuItem(I18NManager.getMessage("profiles.toolbar.hands.hands"), dataIcon);
    @SuppressWarnings("serial")
	private final JMenuItem handsResultsMenuItem = new XMenuItem(I18NManager.getMessage("profiles.toolbar.hands.results"), resultsIcon);
    @SuppressWarnings("serial")
	private final JMenuItem handsEvolutionMenuItem = new XMenuItem(I18NManager.getMessage("profiles.toolbar.hands.evolution"), evolutionIcon);
    @SuppressWarnings("serial")
	private final JMenu sessionsMenu = new XMenu(I18NManager.getMessage("profiles.toolbar.sessions"));
    @SuppressWarnings("serial")
	private final JMenuItem gameDataMenuItem = new XMenuItem(I18NManager.getMessage("profiles.toolbar.sessions.hands"), dataIcon);
    @SuppressWarnings("serial")
	private final JMenuItem gameResultsMenuItem = new XMenuItem(I18NManager.getMessage("profiles.toolbar.sessions.results"), resultsIcon);
    @SuppressWarnings("serial")
	private final JMenuItem gameEvolutionMenuItem = new XMenuItem(I18NManager.getMessage("profiles.toolbar.sessions.evolution"), evolutionIcon);
    /**
     * Statistics item. The listener added in initPopupMenu is shared with statsButton and is also
     * what a row double-click runs, through doClick.
     */
    @SuppressWarnings("serial")
	private final JMenuItem statsMenuItem = new XMenuItem(I18NManager.getMessage("profiles.toolbar.use_it"), statisticsIcon);
    /**
     * The label of this item switches between the add and the modify text. It shows add when the
     * selected player's notes are blank and modify otherwise.
     */
    @SuppressWarnings("serial")
	private final JMenuItem notesMenuItem = new XMenuItem(I18NManager.getMessage("players.columns.notes.text"), notesIcon);
    @SuppressWarnings("serial")
	private final XMenuItem copyNotesMenuItem = new XMenuItem(I18NManager.getMessage("player.notes_copy"));
    @SuppressWarnings("serial")
	private final XMenuItem copyPseudoMenuItem = new XMenuItem(I18NManager.getMessage("player.pseudo_copy"));
    @SuppressWarnings("serial")
	private final XMenuItem copyPseudoAndNotesMenuItem = new XMenuItem(I18NManager.getMessage("player.pseudo_notes_copy"));
    /**
     * Its listener is shared with exportAllButton and calls the table's exportAll.
     */
    @SuppressWarnings("serial")
	private final JMenuItem exportAllMenuItem = new JMenuItem(I18NManager.getMessage("general.buttons.export_all"), exportIcon);
    /**
     * Toolbar twin of categorizeMenu. Its popup is emptied and rebuilt on each press, with the
     * same level list as the context submenu.
     */
    @SuppressWarnings("serial")
	private final XHandDropDownButton categorizeDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("sessions.toolbar.categorize"), categorizeIcon);
    @SuppressWarnings("serial")
	private final XHandDropDownButton bookmarkDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("profiles.toolbar.bookmark"), bookmarkIcon);
	/**
	 * Twin of bookmarkAddMenuItem for the toolbar dropdown popup, added there once in
	 * initPopupMenu.
	 */
	private final XMenuItem bookmarkAddDropDownMenuItem = new XMenuItem(I18NManager.getMessage("profiles.toolbar.bookmark.add"), bookmarkIcon);
	private final XMenuItem bookmarkRemoveDropDownMenuItem = new XMenuItem(I18NManager.getMessage("profiles.toolbar.bookmark.remove"));
	@SuppressWarnings("serial")
	private final XHandDropDownButton handsDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("profiles.toolbar.hands"), handsIcon);
	@SuppressWarnings("serial")
	private final XHandDropDownButton gameDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("profiles.toolbar.sessions"), gameIcon);    
	@SuppressWarnings("serial")
	private final JHandActionButton statsButton = new JHandActionButton(I18NManager.getMessage("profiles.toolbar.use_it"), statisticsIcon);
    @SuppressWarnings("serial")
	private final JHandActionButton notesButton = new JHandActionButton(I18NManager.getMessage("players.columns.notes.text"), notesIcon);    
    /**
     * Copy dropdown built with an icon and no text. Its three items are added to its popup once,
     * in initPopupMenu.
     */
    @SuppressWarnings("serial")
	private final XHandDropDownButton copyDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(copyIcon);
	private final XMenuItem copyNotesDropDownMenuItem = new XMenuItem(I18NManager.getMessage("player.notes_copy"));
	private final XMenuItem copyPseudoDropDownMenuItem = new XMenuItem(I18NManager.getMessage("player.pseudo_copy"));
	private final XMenuItem copyPseudoAndNotesDropDownMenuItem = new XMenuItem(I18NManager.getMessage("player.pseudo_notes_copy"));
    @SuppressWarnings("serial")
	private final JHandApplyButton exportAllButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.export_all"), exportIcon);
    private final JLabel rowsPerPageLabel = new JLabel(I18NManager.getMessage("pagingtable.toolbar.rows_per_page"));
    /**
     * This dropdown and rowsPerPageLabel stay hidden until a reload reports more than
     * minimumRowsPerPage players in total.
     */
    private final XHandDropDownButton rowsPerPageDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
    /**
     * Nombre de blocs possibles.
     */
    protected final int[] rowsPerPageValues = { 100, 500, 1000, 2000, 3000, 4000,
            5000, 10000 };
    /**
     * Valeur minimale du dropdown d'affichage des blocs.
     */
    protected final int minimumRowsPerPage = 100;
    /**
     * The click listener writes this flag on the event thread, and java.util.Timer threads read
     * and clear it, hence volatile. A true value means the second click of a double-click has
     * arrived.
     */
    private volatile boolean doubleClicked = false;
    /**
     * Guards the one-time wiring in initPopupMenu. Without it, every call would add another
     * listener, and every action would then run once per call.
     */
    private boolean popupMenuInited = false;
    /**
     * Holds the full export rows fetched by prepareExport, keyed by player id. Because it is a
     * ThreadLocal, getCSV finds the map only when it runs on the same thread that called
     * prepareExport.
     */
    private final ThreadLocal<Map<Integer, SimplePokerPlayer>> exportRows = new ThreadLocal<Map<Integer, SimplePokerPlayer>>();

    public PlayerListPanel(Module module) {
        super(module, 1);

        // These defaults must name a sort expression returned by getColumns, since the check below
        // falls back to them.
        defaultSortName = "PSEUDO";
        defaultSortDirection = "ASC";

        // on regarde si la node a une colonne qui correpond au sort name
        // si ce n'est pas le cas, on remet la valeur par défaut
        boolean found = false;
        // The saved sort name may match no current column, because the amount column's expression
        // depends on getModuleInt. For example, a saved "sum(AMOUNT_NET)" in a module other than 2
        // matches nothing, so sorting falls back to PSEUDO.
        for (PagingColumn col : getColumns()) {
            if (col.getSortName().equals(getSelectedSortName())) {
                found = true;
                break;
            }
        }
        if (!found) {
            setSelectedSortName(defaultSortName);
        }

        // Gives the two toolbar dropdowns a 7-pixel gap between icon and text.
        categorizeDropDown.setIconTextGap(7);
        bookmarkDropDown.setIconTextGap(7);

        // The table receives the columns, validated sort, renderer and saved page size. The
        // anonymous subclass supplies the loading, selection, popup and export behaviour.
        dataTable = new PagingTable<SimplePokerPlayer>(getColumns(), getSelectedSortName(), getSelectedSortDirection(), getCellRenderer(), getSelectedRowsPerPage(), BorderLayout.NORTH, false) {

            @Override
            protected LayoutManager getInitLayout() {
                // Lays out the table's parts with no horizontal gap and a 7-pixel vertical gap.
                return new BorderLayout(0, 7);
            }

            /**
             * Permet de rafraîchir les données de la table.
             *
             * @param reloadIndex Index du rechargement demandé.
             * @param start Index du premier élément à afficher.
             * @param limit Taille du bloc d'éléments à afficher.
             * @param order Colonne utilisée pour le tri.
             * @param direction Sens utilisé pour la colonne de tri. (DESC ou ASC)
             */
            @Override
            public void reloadData(int reloadIndex, final int start, final int limit,
                    final String order, final String direction) {

                // Fetches one page only. For example, start 1000 and limit 500 ask for the players
                // at offsets 1000 to 1499 in the order given by the SQL expression in order.
                FilterNode node = getFilterNode();

				// The service gets the page bounds, the sort, the panel's player id and the filter
				// node. It returns the page rows together with the total count over all pages.
				TotalList<SimplePokerPlayer> opponents = SelnolinApplication.getPlayerService().getSimplePlayers(start, limit, order, direction,
                        getPlayerId(), node);

                //Callback to an optional alternate data loading process
                dataRetrieved(opponents);

                // on vérifie si c'est bien le dernier rechargement qui ramène une réponse, sinon on ignore la réponse
                if (getReloadIndex() == reloadIndex) {

                    // Reached only if no newer reload has been requested since this one began.
                    // Otherwise getReloadIndex no longer equals reloadIndex and the answer is
                    // dropped, so a slow earlier query cannot overwrite newer results.
                    // dataRetrieved above still sees dropped pages.
                    updateNbElements(opponents.getTotal());

                    // The comparison is strict: with exactly 100 players the page-size selector is
                    // hidden, and with 101 it is shown with the current page size as its text.
                    if (opponents.getTotal() > minimumRowsPerPage) {
                        rowsPerPageLabel.setVisible(true);
                        rowsPerPageDropDown.setVisible(true);
                        rowsPerPageDropDown.setText("" + getSelectedRowsPerPage());
                    } else {
                        rowsPerPageLabel.setVisible(false);
                        rowsPerPageDropDown.setVisible(false);
                    }

                    // on vérifie si c'est bien le dernier rechargement qui ramène une réponse, sinon on ignore la réponse
                    if (getReloadIndex() == reloadIndex) {
                        // The new rows are installed before the base reloadData runs, so the base
                        // class works on this page.
                        setData(opponents);
                        super.reloadData(reloadIndex, start, limit, order, direction);
                        // Any earlier multi-selection referred to rows of the previous page, so it
                        // is emptied once the new page is in place.
                        getSelectedDatas().clear();
                    }
                }
            }

            /**
             * {@inheritDoc }
             */
            @Override
            public void manageSorterChanged() {
                // The constructor sets the reload index to 1. While it is 1 or less, sorter
                // changes are ignored; later ones save the sort and re-navigate through
                // viewConfigurationChanged.
                if (getReloadIndex() > 1) {
                    viewConfigurationChanged();
                }
            }

            /**
             * {@inheritDoc }
             */
            @Override
            public void viewConfigurationChanged() {
                PlayerListPanel.this.viewConfigurationChanged();
            }

            /**
             * Cette méthode est appelée lors du changement de sélection
             * d'une ligne du tableau. L'objet sélectionné en est le
             * paramètre.
             *
             * @param player joueur sélectionné
             */
            @Override
            public void dataSelectionChanged(SimplePokerPlayer player) {
                // Handles a single row or none. Every player-dependent control follows player !=
                // null, and the current player is also remembered as oldPlayer.
                setSelectedData(player);
                if (player != null) {
                    setOldPlayer(player);
                }
                categorizeMenu.setEnabled(player != null);
                bookmarkMenu.setEnabled(player != null);
                sessionsMenu.setEnabled(player != null);
                handsMenu.setEnabled(player != null);
                statsMenuItem.setEnabled(player != null);
                notesMenuItem.setEnabled(player != null);
                categorizeDropDown.setEnabled(player != null);
                bookmarkDropDown.setEnabled(player != null);
                gameDropDown.setEnabled(player != null);
                handsDropDown.setEnabled(player != null);
                statsButton.setEnabled(player != null);
                notesButton.setEnabled(player != null);
                copyNotesMenuItem.setEnabled(player != null);
                copyNotesDropDownMenuItem.setEnabled(player != null);
                copyPseudoMenuItem.setEnabled(player != null);
                copyPseudoDropDownMenuItem.setEnabled(player != null);
                copyPseudoAndNotesMenuItem.setEnabled(player != null);
                copyPseudoAndNotesDropDownMenuItem.setEnabled(player != null);
                
                // For a player, the copy-notes and copy-pseudo-and-notes items are then narrowed
                // to hasNotes, while copy pseudo stays enabled. getNotes() is trimmed here, so it
                // is expected to be non-null. With no player, the notes labels return to the add
                // text.
                if (player != null) {
                	// affichage du notes
                    if (player.getNotes().trim().length() == 0) {
                       
						notesMenuItem.setText(I18NManager.getMessage("players.columns.notes.add"));
                        notesButton.setText(I18NManager.getMessage("players.columns.notes.add"));
                    } else {
                    	
						notesMenuItem.setText(I18NManager.getMessage("players.columns.notes.modify"));
                        notesButton.setText(I18NManager.getMessage("players.columns.notes.modify"));
                    }
                    copyNotesMenuItem.setEnabled(player.hasNotes());
                    copyNotesDropDownMenuItem.setEnabled(player.hasNotes());
                    copyPseudoAndNotesMenuItem.setEnabled(player.hasNotes());
                    copyPseudoAndNotesDropDownMenuItem.setEnabled(player.hasNotes());
                }
                else {
                	notesMenuItem.setText(I18NManager.getMessage("players.columns.notes.add"));
                	notesButton.setText(I18NManager.getMessage("players.columns.notes.add"));
                }
            }

			/**
			 * Cette méthode est appelée lors du changement de sélection
			 * de plusieurs lignes du tableau. Les objets sélectionnés en
			 * sont le paramètre.
			 *
			 * @param players joueurs sélectionnés
			 */
			@SuppressWarnings("deprecation")
			@Override
			public void multipleDataSelectionChanged(List<SimplePokerPlayer> players) {
				// Categorize and bookmark work on every selected row, so they need at least one.
				// The other actions read getSelectedRow, so they are enabled only for exactly one.
				// For example, with three rows selected, categorize and bookmark are on and stats,
				// notes, copy, hands and sessions are off. An empty list turns everything off and
				// resets the notes labels to add.
				dataTable.setSelectedDatas(players);
				categorizeMenu.setEnabled(players.size() > 0);
				bookmarkMenu.setEnabled(players.size() > 0);
				statsMenuItem.setEnabled(players.size() == 1);
				sessionsMenu.setEnabled(players.size() == 1);
				handsMenu.setEnabled(players.size() == 1);
				notesMenuItem.setEnabled(players.size() == 1);
				categorizeDropDown.setEnabled(players.size() > 0);
				bookmarkDropDown.setEnabled(players.size() > 0);
				gameDropDown.setEnabled(players.size() == 1);
				handsDropDown.setEnabled(players.size() == 1);
				statsButton.setEnabled(players.size() == 1);
				notesButton.setEnabled(players.size() == 1);
				copyNotesMenuItem.setEnabled(players.size() == 1);
				copyNotesDropDownMenuItem.setEnabled(players.size() == 1);
				copyPseudoMenuItem.setEnabled(players.size() == 1);
				copyPseudoDropDownMenuItem.setEnabled(players.size() == 1);
				copyPseudoAndNotesMenuItem.setEnabled(players.size() == 1);
				copyPseudoAndNotesDropDownMenuItem.setEnabled(players.size() == 1);
				
				// For one player, the same add/modify labelling and hasNotes narrowing as in
				// dataSelectionChanged are applied.
				if (players.size() == 1) {
					final SimplePokerPlayer player = players.get(0);
					// affichage du notes
					if (player.getNotes().trim().length() == 0) {
						notesMenuItem.setText(I18NManager.getMessage("players.columns.notes.add"));
						notesButton.setText(I18NManager.getMessage("players.columns.notes.add"));
					} else {
						notesMenuItem.setText(I18NManager.getMessage("players.columns.notes.modify"));
						notesButton.setText(I18NManager.getMessage("players.columns.notes.modify"));
					}
					copyNotesMenuItem.setEnabled(player.hasNotes());
					copyNotesDropDownMenuItem.setEnabled(player.hasNotes());
					copyPseudoAndNotesMenuItem.setEnabled(player.hasNotes());
					copyPseudoAndNotesDropDownMenuItem.setEnabled(player.hasNotes());
				}
				else {
					notesMenuItem.setText(I18NManager.getMessage("players.columns.notes.add"));
					notesButton.setText(I18NManager.getMessage("players.columns.notes.add"));
				}
			}

			/**
             * Cette méthode est appelée lors d'un double click sur une ligne
             * du tableau. L'objet sur lequel le double click a été effectuée
             * en est le paramètre.
             *
             * @param data joueur sur lequel le double click a été
             * effectué
             */
            @Override
            public void dataDoubleClicked(final SimplePokerPlayer data) {
                // Delegates to the panel, whose timer decides whether this becomes the statistics
                // action.
                PlayerListPanel.this.dataDoubleClicked(data);
            }

            @Override
            public void initPopupMenu(JPopupMenu popupMenu) {
                // The whole block runs once. The toolbar buttons and the dropdown items receive
                // their listeners only here, by copying getActionListeners()[0] from the matching
                // context item. This relies on the listener added just before being at index 0.
                if (!popupMenuInited) {
                    popupMenuInited = true;
                    categorizeMenu.setIcon(categorizeIcon);
                    handsMenu.setIcon(handsIcon);
                    sessionsMenu.setIcon(gameIcon);
                    bookmarkMenu.setIcon(bookmarkIcon);

                    // The menu entries pass an explicit true or false. The bookmark column click
                    // goes through bookmark() instead, which toggles.
                    bookmarkAddMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            bookmarkSelection(true);
                        }
                    });
                    bookmarkRemoveMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            bookmarkSelection(false);
                        }
                    });
                    bookmarkAddDropDownMenuItem.addActionListener(bookmarkAddMenuItem.getActionListeners()[0]);
                    bookmarkRemoveDropDownMenuItem.addActionListener(bookmarkRemoveMenuItem.getActionListeners()[0]);
                    bookmarkMenu.add(bookmarkAddMenuItem);
                    bookmarkMenu.add(bookmarkRemoveMenuItem);
                    bookmarkDropDown.getPopupMenu().add(bookmarkAddDropDownMenuItem);
                    bookmarkDropDown.getPopupMenu().add(bookmarkRemoveDropDownMenuItem);

                    // The six hand and session listeners differ only in the number passed last to
                    // openPlayer. Each resolves the selected row in the loaded page, loads the
                    // full player by id, copies the row's session type onto it and opens it in the
                    // main window.
                    handsDataMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            // getSelectedRow gives the first selected row, so these items expect
                            // one row selected; they are enabled only then.
                            SimplePokerPlayer simplePlayer = dataTable.getData().get(dataTable.getTable().getSelectedRow());
                            PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(simplePlayer.getId());
                            player.setSessionType(simplePlayer.getSessionType());
                            SelnolinWindow.getWindow().openPlayer(player, true, true, SelnolinWindow.getWindow(), 3);
                        }
                    });
                    handsEvolutionMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            SimplePokerPlayer simplePlayer = dataTable.getData().get(dataTable.getTable().getSelectedRow());
                            PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(simplePlayer.getId());
                            player.setSessionType(simplePlayer.getSessionType());
                            SelnolinWindow.getWindow().openPlayer(player, true, true, SelnolinWindow.getWindow(), 4);
                        }
                    });
                    handsResultsMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            SimplePokerPlayer simplePlayer = dataTable.getData().get(dataTable.getTable().getSelectedRow());
                            PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(simplePlayer.getId());
                            player.setSessionType(simplePlayer.getSessionType());
                            SelnolinWindow.getWindow().openPlayer(player, true, true, SelnolinWindow.getWindow(), 5);
                        }
                    });
                    gameDataMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            SimplePokerPlayer simplePlayer = dataTable.getData().get(dataTable.getTable().getSelectedRow());
                            PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(simplePlayer.getId());
                            player.setSessionType(simplePlayer.getSessionType());
                            SelnolinWindow.getWindow().openPlayer(player, true, true, SelnolinWindow.getWindow(), 6);
                        }
                    });
                    gameResultsMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            SimplePokerPlayer simplePlayer = dataTable.getData().get(dataTable.getTable().getSelectedRow());
                            PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(simplePlayer.getId());
                            player.setSessionType(simplePlayer.getSessionType());
                            SelnolinWindow.getWindow().openPlayer(player, true, true, SelnolinWindow.getWindow(), 8);
                        }
                    });
                    gameEvolutionMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            SimplePokerPlayer simplePlayer = dataTable.getData().get(dataTable.getTable().getSelectedRow());
                            PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(simplePlayer.getId());
                            player.setSessionType(simplePlayer.getSessionType());
                            SelnolinWindow.getWindow().openPlayer(player, true, true, SelnolinWindow.getWindow(), 7);
                        }
                    });

                    // The session dropdown items are created once as fresh instances, since the
                    // context-menu items belong to sessionsMenu.
                    JMenuItem gameHands = new XMenuItem(I18NManager.getMessage("profiles.toolbar.sessions.hands"), dataIcon);
                    gameHands.addActionListener(gameDataMenuItem.getActionListeners()[0]);
                    gameDropDown.getPopupMenu().add(gameHands);
                    JMenuItem gameResults = new XMenuItem(I18NManager.getMessage("profiles.toolbar.sessions.results"), resultsIcon);
                    gameResults.addActionListener(gameResultsMenuItem.getActionListeners()[0]);
                    gameDropDown.getPopupMenu().add(gameResults);
                    JMenuItem gameEvolution = new XMenuItem(I18NManager.getMessage("profiles.toolbar.sessions.evolution"), evolutionIcon);
                    gameEvolution.addActionListener(gameEvolutionMenuItem.getActionListeners()[0]);
                    gameDropDown.getPopupMenu().add(gameEvolution);

                    // the hands dropdown menu is rebuilt each time it is opened
                    handsDropDown.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent arg0) {
                            // Emptying the popup first keeps repeated presses from stacking
                            // duplicate items.
                            handsDropDown.getPopupMenu().removeAll();
                            JMenuItem handsData = new XMenuItem(I18NManager.getMessage("profiles.toolbar.hands.hands"), IconVariables.dataIcon);
                            handsData.addActionListener(handsDataMenuItem.getActionListeners()[0]);
                            handsDropDown.getPopupMenu().add(handsData);
                            JMenuItem handsResults = new XMenuItem(I18NManager.getMessage("profiles.toolbar.hands.results"), IconVariables.resultsIcon);
                            handsResults.addActionListener(handsResultsMenuItem.getActionListeners()[0]);
                            handsDropDown.getPopupMenu().add(handsResults);
                            JMenuItem handsEvolution = new XMenuItem(I18NManager.getMessage("profiles.toolbar.hands.evolution"), IconVariables.evolutionIcon);
                            handsEvolution.addActionListener(handsEvolutionMenuItem.getActionListeners()[0]);
                            handsDropDown.getPopupMenu().add(handsEvolution);
                        }
                    });

                    // the categorize dropdown menu is rebuilt each time it is opened
                    categorizeDropDown.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            categorizeDropDown.getPopupMenu().removeAll();
                            ColorsConfiguration config = SelnolinApplication.getHudDisplayService().getCategorisationColorsConfig();
                            // Offers levels 0 to 19 inclusive and skips those the configuration
                            // marks as not visible. Each item captures its own level in
                            // finalCategory.
                            for (int category = 0; category <= 19; category++) {
                                if (config.isLevelVisible(category)) {
                                    final int finalCategory = category;
                                    Icon icon = new ColoredImageIcon(config.getLevelColor(category), 15, 15, 5);
                                    JMenuItem categoryMenuItem = new XMenuItem(config.getLevelName(category), icon);
                                    categoryMenuItem.addActionListener(new ActionListener() {

                                        @Override
                                        public void actionPerformed(ActionEvent evt) {
                                            // Runs for every selected row. It loads the full
                                            // player, stores the manual category through the
                                            // service by id, pseudo and room type, then calls
                                            // checkProfilesList to update the profiles table and
                                            // the HUDs.
                                            for (int row : dataTable.getTable().getSelectedRows()) {
                                                SimplePokerPlayer simplePlayer = dataTable.getData().get(row);
                                                PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(simplePlayer.getId());
                                                player.setSessionType(simplePlayer.getSessionType());
                                                SelnolinApplication.getPlayerService().updatePlayerCategoryManual(player.getId(),
                                                        player.getPseudo(), player.getRoomType(), finalCategory);
                                                checkProfilesList(finalCategory, simplePlayer);
                                            }
                                        }
                                    });
                                    categorizeDropDown.getPopupMenu().add(categoryMenuItem);
                                }
                            }
                            categorizeDropDown.getPopupMenu().addSeparator();
                            // The trailing options entry sends the "categorisation_players"
                            // command to the main panel, with this panel as source.
                            JMenuItem optionsButton = new XMenuItem(I18NManager.getMessage("tabs.4.options.1") + "...", IconVariables.optionsIcon);
                            optionsButton.addActionListener(new ActionListener() {

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    MainPanel.getMainPanel().actionPerformed(
                                            new ActionEvent(PlayerListPanel.this, 0, "categorisation_players"));
                                }
                            });
                            categorizeDropDown.getPopupMenu().add(optionsButton);
                        }
                    });

                    statsMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            // The row id is stored as the global player id before navigating. The
                            // target is the selected module of global tab 4, reached with both
                            // refresh flags set to true.
                            SimplePokerPlayer simplePlayer = dataTable.getData().get(dataTable.getTable().getSelectedRow());
                            SelnolinApplication.getParametersService().updateGlobalPlayerId(simplePlayer.getId());
                            MainPanel.getMainPanel().setCurrentGlobalNavigationNode(
                                    MainPanel.getMainPanel().getGlobalTab(4).getSelectedModule().getGlobalNavigationNode(), true, true);
                        }
                    });
                    statsButton.addActionListener(statsMenuItem.getActionListeners()[0]);

                    notesMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            // The full player is loaded for the dialog. The row object is passed
                            // as well so that openNotes can write the reloaded notes back into it.
                            SimplePokerPlayer simplePlayer = dataTable.getData().get(dataTable.getTable().getSelectedRow());
                            PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(simplePlayer.getId());
                            openNotes(simplePlayer, player);
                        }
                    });
                    notesButton.addActionListener(notesMenuItem.getActionListeners()[0]);

                    copyNotesMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            SimplePokerPlayer simplePlayer = dataTable.getData().get(dataTable.getTable().getSelectedRow());
                            // This panel is registered as clipboard owner, and its lostOwnership
                            // does nothing, so losing the clipboard has no effect here.
                            StringSelection stringSelection = new StringSelection(simplePlayer.getNotes());
                            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                            clipboard.setContents(stringSelection, PlayerListPanel.this);
                        }
                    });
                    copyNotesDropDownMenuItem.addActionListener(copyNotesMenuItem.getActionListeners()[0]);

                    copyPseudoMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            SimplePokerPlayer simplePlayer = dataTable.getData().get(dataTable.getTable().getSelectedRow());
                            StringSelection stringSelection = new StringSelection(simplePlayer.getPseudo());
                            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                            clipboard.setContents(stringSelection, PlayerListPanel.this);
                        }
                    });
                    copyPseudoDropDownMenuItem.addActionListener(copyPseudoMenuItem.getActionListeners()[0]);

                    copyPseudoAndNotesMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            SimplePokerPlayer simplePlayer = dataTable.getData().get(dataTable.getTable().getSelectedRow());
                            // The pseudo and the notes are separated by a newline. The item is
                            // enabled only when the player has notes.
                            StringSelection stringSelection = new StringSelection(simplePlayer.getPseudo() + "\n" + simplePlayer.getNotes());
                            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                            clipboard.setContents(stringSelection, PlayerListPanel.this);
                        }
                    });
                    copyPseudoAndNotesDropDownMenuItem.addActionListener(copyPseudoAndNotesMenuItem.getActionListeners()[0]);

                    // Only the dropdown twins go into the copy dropdown; the context items are
                    // added to the popup in popupMenuShowing.
                    copyDropDown.getPopupMenu().add(copyNotesDropDownMenuItem);
                    copyDropDown.getPopupMenu().add(copyPseudoDropDownMenuItem);
                    copyDropDown.getPopupMenu().add(copyPseudoAndNotesDropDownMenuItem);

                    exportAllMenuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            dataTable.exportAll();
                        }
                    });
                    exportAllButton.addActionListener(exportAllMenuItem.getActionListeners()[0]);
                }
            }

            @Override
            public void popupMenuShowing(JPopupMenu popupMenu) {
                // Rebuilds the top level of the context menu on every showing. The same item
                // instances are re-added to the sessions and hands submenus without clearing them
                // first. AWT removes a component from its current parent before adding it, so this
                // does not duplicate them.
                popupMenu.removeAll();
                popupMenu.add(categorizeMenu);
                popupMenu.add(bookmarkMenu);

                // Rebuilt here for the same reason as the categorize dropdown: levels, names and
                // colours come from the configuration at the moment the menu opens.
                categorizeMenu.getPopupMenu().removeAll();
                ColorsConfiguration config = SelnolinApplication.getHudDisplayService().getCategorisationColorsConfig();
                for (int category = 0; category <= 19; category++) {
                    if (config.isLevelVisible(category)) {
                        final int finalCategory = category;
                        Icon icon = new ColoredImageIcon(config.getLevelColor(category), 15, 15, 5);
                        JMenuItem categoryMenuItem = new XMenuItem(config.getLevelName(category), icon);
                        categoryMenuItem.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                for (int row : dataTable.getTable().getSelectedRows()) {
                                    SimplePokerPlayer simplePlayer = dataTable.getData().get(row);
                                    PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(simplePlayer.getId());
                                    player.setSessionType(simplePlayer.getSessionType());
                                    SelnolinApplication.getPlayerService().updatePlayerCategoryManual(player.getId(),
                                            player.getPseudo(), player.getRoomType(), finalCategory);
                                    checkProfilesList(finalCategory, simplePlayer);
                                }
                            }
                        });
                        categorizeMenu.getPopupMenu().add(categoryMenuItem);
                    }
                }
                categorizeMenu.getPopupMenu().addSeparator();
                JMenuItem optionsButton = new XMenuItem(I18NManager.getMessage("tabs.4.options.1") + "...", optionsIcon);
                optionsButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        MainPanel.getMainPanel().actionPerformed(new ActionEvent(PlayerListPanel.this, 0, "categorisation_players"));
                    }
                });
                categorizeMenu.getPopupMenu().add(optionsButton);

                popupMenu.addSeparator();
                popupMenu.add(sessionsMenu);
                sessionsMenu.getPopupMenu().add(gameDataMenuItem);
                sessionsMenu.getPopupMenu().add(gameResultsMenuItem);
                sessionsMenu.getPopupMenu().add(gameEvolutionMenuItem);
                popupMenu.add(handsMenu);
                handsMenu.getPopupMenu().add(handsDataMenuItem);
                handsMenu.getPopupMenu().add(handsResultsMenuItem);
                handsMenu.getPopupMenu().add(handsEvolutionMenuItem);
                popupMenu.add(statsMenuItem);
                popupMenu.addSeparator();
                popupMenu.add(notesMenuItem);
                popupMenu.addSeparator();
                popupMenu.add(exportAllMenuItem);
                popupMenu.addSeparator();
                popupMenu.add(copyNotesMenuItem);
                popupMenu.add(copyPseudoMenuItem);
                popupMenu.add(copyPseudoAndNotesMenuItem);
            }

            @Override
            public void rowsPerPageChanged(int rowsPerPage) {
                // Saves the chosen page size as the opponents_rowsperpage parameter.
                SelnolinApplication.getParametersService().updateProperty("opponents_rowsperpage", rowsPerPage);
            }

            @Override
            public String getWaitMessage() {
                return I18NManager.getMessage("opponents.table.wait");
            }

            @Override
            public int getDefaultAutoResizeMode() {
                return 3;
            }

            @Override
            protected int getCompactedRowHeight() {
                return 25;
            }

            @Override
            protected String getCSVHeader() {
                // The header comes from the panel, and its field order must match getCSV.
                return PlayerListPanel.this.getCSVHeader();
            }

            @Override
            protected String getCSV(SimplePokerPlayer line) {
                // use the full export row when one was prepared for this player
                Map<Integer, SimplePokerPlayer> rows = exportRows.get();
                // Looks up the row prepared by prepareExport by player id. If no map was prepared
                // on this thread, or the id is absent from it, the table's own row is exported
                // instead.
                SimplePokerPlayer row = rows != null ? rows.get(Integer.valueOf(line.getId())) : null;
                return PlayerListPanel.this.getCSV(row != null ? row : line);
            }

            @Override
            protected Callable<TotalList<SimplePokerPlayer>> getExportSource() {
                // Filter, player id and sort are read now, on the calling thread, into final
                // locals. The returned Callable uses these values whenever it runs, so changes to
                // the panel afterwards do not alter this export.
                final FilterNode node = new FilterNode(PlayerListPanel.this.getFilterNode());
                final int playerId = PlayerListPanel.this.getPlayerId();
                final String sort = getSortedColumn().getSortName();
                final String direction = getSortedColumn().getSortDirection();
                return new Callable<TotalList<SimplePokerPlayer>>() {
                    @Override
                    public TotalList<SimplePokerPlayer> call() throws Exception {
                        // Unlike reloadData, this query has no start or limit, so the export
                        // covers every player matching the filter rather than the current page.
                        return SelnolinApplication.getPlayerService().getExportSimplePlayers(sort, direction, playerId, node);
                    }
                };
            }

            @Override
            protected void prepareExport(List<SimplePokerPlayer> lines) {
                try {
                    // A failure from the service is wrapped in an unchecked IllegalStateException
                    // that keeps the original cause. This lets it pass through the overridden
                    // method, which declares no checked exceptions.
                    exportRows.set(SelnolinApplication.getPlayerService().getExportSimplePlayersRows(lines));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        dataTable.getTable().addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                // columnAtPoint gives a view index. getColumnExt(...).getModelIndex converts it to
                // the model index used by getColumnsIdentifiers, so hidden or reordered columns
                // still map to the right identifier.
                JTable table = (JTable) e.getSource();
                Point p = e.getPoint();
                //Changing the cursor when moving on column "Note", "Bookmark" or "Open"
                int column = table.columnAtPoint(p);
                column = ((JXTable)table).getColumnExt(column).getModelIndex();
                int row = table.rowAtPoint(p);
                // The hand cursor appears only over the bookmark, notes or open column, and only
                // on a row that exists in the loaded page; every other position gets the default
                // cursor.
                if (dataTable.getColumnsIdentifiers().get(column).getName().equals("players.columns.bookmark")
                        && row >= 0 && dataTable.getData().size() > row) {
                    table.setCursor(IconVariables.handCursor);
                } else if (dataTable.getColumnsIdentifiers().get(column).getName().equals("players.columns.notes")
                        && row >= 0 && dataTable.getData().size() > row) {
                    table.setCursor(IconVariables.handCursor);
                } else if (dataTable.getColumnsIdentifiers().get(column).getName().equals("general.columns.open")
                        && row >= 0 && dataTable.getData().size() > row) {
                    table.setCursor(IconVariables.handCursor);
                } else {
                    table.setCursor(Cursor.getDefaultCursor());
                }
            }
        });
        
        dataTable.getTable().addMouseListener(new MouseAdapter() {
        	 @Override
             public void mouseClicked(final MouseEvent evt) {
        		 // A single left click does not act at once: it waits multiClickInterval. For
        		 // example, on a double-click, count 1 schedules this timer, and count 2 sets
        		 // doubleClicked before the timer fires, so the timer does nothing. The timer from
        		 // dataDoubleClicked then sees true, runs statistics and clears the flag.
        		 if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 1) {
                     //Perform single click action using a delayed timer
                     //which will allow detection of a double-click action
                     //see dataDoubleClicked
                     Integer timerInterval = GuiUtils.multiClickInterval;
                     // Each single click creates its own named java.util.Timer, so the delayed
                     // check runs off the event thread.
                     Timer timer = new Timer( "OpponentsListPanel2" );
                     timer.schedule( new TimerTask() {

                         @Override
						 public void run() {
                             if( !doubleClicked) {
                               // The action runs on the event thread, since it opens a dialog.
                               SwingUtilities.invokeLater(new Runnable() {
                               public void run() {
                                 // Unlike mouseMoved, the view column indexes
                                 // getColumnsIdentifiersVisible directly, with no model
                                 // conversion.
                                 JTable table = (JTable) evt.getSource();
                                 Point point = evt.getPoint();
                                 int column = table.columnAtPoint(point);
                                 int row = table.rowAtPoint(point);
                                 // Clicks below the last loaded row, where rowAtPoint returns -1
                                 // or an index past the data, do nothing.
                                 if (row >= 0 && dataTable.getData().size() > row) {
                                     String columnName = dataTable.getColumnsIdentifiersVisible().get(column).getName();
                                     if (columnName.equals("players.columns.notes") || columnName.equals("players.columns.notes.text")) {
                                         // Both notes columns open the notes dialog for the
                                         // table's selected player rather than a player re-read
                                         // from the clicked point.
                                         SimplePokerPlayer simplePlayer = dataTable.getSelectedData();
                                         PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(simplePlayer.getId());
                                         openNotes(simplePlayer, player);
                                     } else if (columnName.equals("players.columns.bookmark")) {
                                         // Passes false, so bookmark() decides whether to add or
                                         // remove from the current bookmark states.
                                         bookmark(false);
                                     }
                                 }
                               }
                               });
                             }
                         }
                     }, timerInterval );
                 } else if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
                    // Only the flag is set here; the statistics action itself runs from
                    // dataDoubleClicked's timer.
                    doubleClicked = true;
                } else if (SwingUtilities.isRightMouseButton(evt) && evt.getClickCount() <= 1) {
                    // Right clicks and any other clicks clear the flag, so a leftover true cannot
                    // suppress the next single-click action.
                    doubleClicked = false;
                 }
         		else {
         				doubleClicked = false;
        		 }

        	 }
        });
        // Index 1 is the starting state that manageSorterChanged ignores.
        dataTable.setReloadIndex(1);

        dataTable.setUsePopup(true);
        dataTable.setShowWait(true);
        // Multiple interval selection is what allows the bulk categorize and bookmark actions over
        // several rows.
        dataTable.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Hidden until reloadData knows the total; it decides visibility on each reload.
        rowsPerPageLabel.setVisible(false);
        rowsPerPageDropDown.setVisible(false);

        // The page-size label and dropdown are placed in the table's own buttons panel.
        dataTable.getButtonsPanel().add(rowsPerPageLabel);
        dataTable.getButtonsPanel().add(rowsPerPageDropDown.getComponent());


        // Generate the rows-per-page dropdown menu
        for (int i = 0; i < rowsPerPageValues.length; i++) {
            // Each item captures its value in a final local for its listener.
            final int rowsPerPage = rowsPerPageValues[i];
            XMenuItem item = new XMenuItem("" + rowsPerPageValues[i]);
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent arg0) {
                    // Picking a size updates the panel setting, the visible label and the table,
                    // then returns to the first page. For example, choosing 500 while viewing
                    // offsets 2000 to 2999 at size 1000 shows offsets 0 to 499.
                    setSelectedRowsPerPage(rowsPerPage);
                    rowsPerPageDropDown.setText("" + rowsPerPage);
                    dataTable.setRowsPerPage(rowsPerPage);
                    dataTable.firstPage();
                }
            });

            rowsPerPageDropDown.getPopupMenu().add(item);
        }

        // The table fills the centre of this panel.
        add(dataTable, BorderLayout.CENTER);
    }

    /**
     * Método que puede ser utilizado en las clases de implementaciones
     * concretas para cargar datos.
     *
     * @param players
     *
     */
    protected void dataRetrieved(TotalList<SimplePokerPlayer> players) {
    }

    /**
     * Waits the same multiClickInterval as the single-click timer, so that the pending single
     * click can see doubleClicked before this timer clears it.
     */
    public void dataDoubleClicked(SimplePokerPlayer data) {
        //Perform the double-click action using a delayed timer
        //so that the pending single click action can detect it
        Integer timerInterval = GuiUtils.multiClickInterval;
        // Each double-click starts its own named java.util.Timer.
        Timer timer = new Timer( "OpponentsListPanel1" );
        timer.schedule( new TimerTask() {

            @Override
            public void run() {
                // The flag is read here and then reset to false whether or not it was set. A later
                // single click therefore starts from a clean state. The action goes through
                // statsMenuItem.doClick(), so it runs only the listeners attached to statsMenuItem
                // in initPopupMenu, on the event thread.
                if( doubleClicked ) {
                    SwingUtilities.invokeLater(statsMenuItem::doClick);
                }

                doubleClicked = false;
            }
        }, timerInterval );
    }

    /**
     * Called from the constructor to build the table's renderer; subclasses can return another
     * one.
     */
    protected PlayerCellRenderer getCellRenderer() {
        return new PlayerCellRenderer();
    }

    /**
     * Ouverture de la fenetre de Notes
     */
    public void openNotes(final SimplePokerPlayer simplePlayer, final PokerPlayer player) {
        // The dialog subclass closes itself after apply. Whenever it is hidden, by apply or any
        // other way, it refetches the notes from the service.
        PlayerNotesDialog dialog = new PlayerNotesDialog(player, GuiUtils.getWindowAncestor(this)) {

            @Override
            public void apply() {
                super.apply();
                close();
            }

            @Override
            public void setVisible(boolean visible) {
                // The parent's setVisible runs first. The refresh below happens only on hiding,
                // never on showing.
                super.setVisible(visible);
                if (!visible) {
                    //Reload the notes of the player
                    String notes = SelnolinApplication.getPlayerService().getPlayerNotes(getPlayer());
                    // The new notes are written into the row object itself, so the table shows
                    // them after the repaint without a reload.
                    simplePlayer.setNotes(notes);
                    dataTable.repaint();
                    // Re-running dataSelectionChanged recomputes the add/modify labels and the
                    // copy-notes enabling from the updated notes.
                    dataTable.dataSelectionChanged(simplePlayer);
                }
            }
        };
        // Shows the dialog built above.
        dialog.setVisible(true);
    }

    /**
     * Cette méthode doit être appelée à chaque changement de
     * <code>SortName</code> ou <code>SortDirection</code>. Elle permet de
     * sauvegarder les données dans le navigationNode courant.
     * Permet de forcer un rafraichissement du tri avec ce qui vient d'être
     * changé.
     */
    public void viewConfigurationChanged() {
        //Sauvegarde les attributs de l'élément utilisé pour le tri dans le navigationnode
        setSelectedSortName(dataTable.getSortedColumn().getSortName());
        // The sort is read back from the table's sorted column into the panel's selected sort name
        // and direction.
        setSelectedSortDirection(dataTable.getSortedColumn().getSortDirection());
        // The sort is stored on the module's navigation node before re-navigating to that same
        // node with refresh flags set. The refresh therefore runs with the new sort.
        getModule().getGlobalNavigationNode().setSortName(getSelectedSortName());
        getModule().getGlobalNavigationNode().setSortDirection(getSelectedSortDirection());

        //Assure un refresh de la node avec l'appel de la méthode précédente
        MainPanel.getMainPanel().setCurrentGlobalNavigationNode(getModule().getGlobalNavigationNode(), true, true);

    }

    /**
     * Toggles the selection: if every selected player is already bookmarked, all are unbookmarked;
     * otherwise all are bookmarked. For example, with three players selected and two bookmarked,
     * all three end up bookmarked. An empty selection leads to bookmarkSelection(false), which
     * then does nothing.
     */
    @Override
    public void bookmark(boolean forceBookmark) {
        boolean allEverBookmarked = true;
        for (SimplePokerPlayer player : getSelectedPlayers()) {
            if (!player.isBookmark()) {
                allEverBookmarked = false;
            }
        }
        bookmarkSelection( !allEverBookmarked );
    }

	/**
	 * Prefers the table's multi-selection list. It falls back to the single selected player, and
	 * gives an empty list when there is neither.
	 */
	private List<SimplePokerPlayer> getSelectedPlayers() {
		List<SimplePokerPlayer> players = new ArrayList<SimplePokerPlayer>();
		if (dataTable.getSelectedDatas() != null && dataTable.getSelectedDatas().size() > 0) {
			players.addAll(dataTable.getSelectedDatas());
		} else if (dataTable.getSelectedData() != null) {
			players.add(dataTable.getSelectedData());
		}
		return players;
	}

	/**
	 * Sets the flag on each selected player and saves each one through the service.
	 */
	private void bookmarkSelection(boolean bookmark) {
		List<SimplePokerPlayer> players = getSelectedPlayers();
		if (players.size() > 0) {
			for (SimplePokerPlayer player : players) {
				player.setBookmark(bookmark);
				SelnolinApplication.getPlayerService().bookmarkPlayer(player);
			}

			// When the filter's player_bookmark option is on (false when unset), changed players
			// may no longer match, so the whole module reloads. Otherwise a repaint is enough to
			// show the new bookmark icons.
			FilterNode node = getFilterNode();
			if (node.getFilterBoolean("player_bookmark", false)) {
				getModule().reloadData();
			} else {
				SelnolinUtils.error("repainting");
				dataTable.repaint();
			}
		}
	}

    /**
     * Construction du libellé avec la date
     */
    static public SimpleDateFormat dfFull = new SimpleDateFormat("dd/MM/yyyy, HH:mm");

    /**
     * Crée et retourne des objets PagingColumn contenant
     * les informations nécessaires pour pouvoir faire
     * la correspondance entre les colonnes affichées dans le tableau de base,
     * et les informations nécessaires à l'utilisation de tri.
     */
    public List<PagingColumn> getColumns() {
        // Each PagingColumn pairs a message key with the SQL expression that reloadData and the
        // export send as sort order. The constructor compares saved sort names against these
        // expressions.
        List<PagingColumn> columns = new ArrayList<PagingColumn>();

        columns.add(new PagingColumn("players.columns.bookmark", "BOOKMARK_P", true, false, 35).setIconLeftBorderWidth(11));
        columns.add(new PagingColumn("players.columns.site", "SITE_ID", true, false, 34));
        columns.add(new PagingColumn("players.columns.pseudo", "PSEUDO", true, false, 125));
        // The view-date column is built with a fifth boolean argument instead of a numeric width,
        // unlike its neighbours.
        columns.add(new PagingColumn("players.columns.view_date", "VIEW_DATE_P", true, false, false));
        columns.add(new PagingColumn("players.columns.category", "CATEGORY_MANUAL", true, false, 150));
        // The aggregate expressions (max, sum, count distinct) sort by values computed over each
        // player's grouped rows.
        columns.add(new PagingColumn("tabs.mypoker.filters.lastdate", "max(START_DATE_T)", true, false, 150));
        columns.add(new PagingColumn("players.columns.nbhands", "sum(nbhands)", true, false, 80));
        columns.add(new PagingColumn("players.columns.nbgames", "count(distinct ID_T)", true, false, 80));

        // Module 2 sorts the amount column by summed AMOUNT_NET. Other modules compute it per row
        // as AMOUNT_WON + BOUNTY - AMOUNT_GLOBAL, counting 0 for rows flagged PROBLEM or
        // REBUY_PROBLEM. For example, won 50, bounty 10 and global 30 adds 30, while the same row
        // flagged adds nothing.
        if (getModuleInt() == 2) {
        	columns.add(new PagingColumn("players.columns.amountNet", "sum(AMOUNT_NET)", true, false, 150));
        }
        else {
	        columns.add(new PagingColumn("players.columns.amountNet", "sum(if(PROBLEM=false AND REBUY_PROBLEM=false, AMOUNT_WON + BOUNTY - AMOUNT_GLOBAL ,0))", true, false, 150));
        }
        columns.add(new PagingColumn("players.columns.notes", "NOTES", true, true));

        return columns;
    }

    /**
     * Selects only the rows of the loaded page. The size check avoids setRowSelectionInterval(0,
     * -1) on an empty page, whose end index would be out of range.
     */
    @Override
    public void selectAll() {
        if (dataTable.getData().size() > 0) {
            dataTable.getTable().setRowSelectionInterval(0, dataTable.getData().size() - 1);
        }
    }

    /**
     * Returns the last non-null single-row selection, or null if nothing was ever selected.
     */
    public SimplePokerPlayer getOldPlayer() {
        return oldPlayer;
    }

    public void setOldPlayer(SimplePokerPlayer oldPlayer) {
        this.oldPlayer = oldPlayer;
    }

    /**
     * Builds a new toolbar on each call but adds the same button and dropdown instances. A
     * component has one parent, so adding them here removes them from any toolbar built earlier.
     */
    @Override
    public JComponent getActionsPanel() {
        JToolBar actionsPanel = new JToolBar() {

            @Override
            public void paintComponent(Graphics g) {
                Graphics2D g2d = (Graphics2D) g;
                int w = getWidth();
                int h = getHeight();
                // paintComponent fills the whole area with handButtonsColor and does not call
                // super. That colour is what shows behind the buttons, whatever background is set
                // below.
                g2d.setPaint(ColorVariables.handButtonsColor);
                g2d.fillRect(0, 0, w, h);
            }
        };
        actionsPanel.setFloatable(false);
        actionsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        actionsPanel.setBackground(toolbarColor);

        // Dropdowns are added through getComponent(), while the plain action buttons are added
        // directly.
        actionsPanel.add(categorizeDropDown.getComponent());
        actionsPanel.add(bookmarkDropDown.getComponent());
        actionsPanel.add(new JSeparator(JSeparator.VERTICAL));
        actionsPanel.add(gameDropDown.getComponent());
        actionsPanel.add(handsDropDown.getComponent());
        actionsPanel.add(statsButton);
        actionsPanel.add(new JSeparator(JSeparator.VERTICAL));
        actionsPanel.add(notesButton);
        // Two kinds of dividers are used: JSeparator instances between the first groups and
        // JToolBar separators before export and copy.
        actionsPanel.addSeparator();
        actionsPanel.add(exportAllButton);
        actionsPanel.addSeparator();
        actionsPanel.add(copyDropDown.getComponent());

        return actionsPanel;
    }

    /**
     * Returns true unconditionally, and initLegend below fills legendPanel.
     */
    @Override
    protected boolean hasLegend() {
        return true;
    }

    @Override
    protected void initLegend() {
        // The legend explains the bookmark, notes and logo icons in a centred row with 10-pixel
        // gaps.
        JPanel insideLegendPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
        insideLegendPanel.setOpaque(false);
        insideLegendPanel.setBorder(new EmptyBorder(9, 5, 8, 0));
        legendPanel.add(insideLegendPanel, BorderLayout.CENTER);
        insideLegendPanel.add(new JLabel(I18NManager.getMessage("profiles.legend.bookmark"), bookmarkIcon, JLabel.LEFT));
        insideLegendPanel.add(new JLabel(I18NManager.getMessage("profiles.legend.notes"), notesIcon, JLabel.LEFT));
        insideLegendPanel.add(new JLabel(I18NManager.getMessage("profiles.legend.perso"), logoIcon, JLabel.LEFT));
    }

    /**
     * Keeps the profiles table and HUDs in step after a manual category change.
     */
    private void checkProfilesList(int category, SimplePokerPlayer playerToUpdate) {
    	// Finds the table of sub-module 1 in the global-tab-8 module that matches the player's
    	// session type.
    	PagingTable<SimplePokerPlayer>table = MainPanel.getMainPanel().getGlobalTab(8).getModule(playerToUpdate.getSessionType()).getSubModule(1).getDataTable();
        TotalList<SimplePokerPlayer> players = table.getData();
        // indexOf relies on SimplePokerPlayer equality; if the player is not on that table's
        // loaded page, only the HUDs and the repaint below are affected.
        int index = players.indexOf(playerToUpdate);
        if (index != -1) {
            players.get(index).setCategory(category);
        }
        // Every active HUD is told to refresh its players, with "checkProfilesList" as the reason
        // string.
        for (HUD hud : HUD.getActiveHUDs()) {
            hud.updatePlayers("checkProfilesList");
        }

        // The profiles table is repainted whether or not the player was found in it.
        table.repaint();
    }

	/**
	 * Required by ClipboardOwner; losing the clipboard needs no action here.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// For the moment do nothing
	}

	/**
	 * Builds the CSV header. The bookmark and view-date columns are not exported, so the header
	 * has eight fields.
	 */
	private String getCSVHeader() {
		StringBuffer buffer = new StringBuffer();
		// The header starts with the U+FEFF byte order mark, so it opens the exported text.
		buffer.append('\ufeff');
		// Fields are separated by ';', and each field, the last included, is followed by one.
		// getCSV uses the same layout, so the two must change together.
		buffer.append(I18NManager.getMessage("players.columns.site") + ";");
		buffer.append(I18NManager.getMessage("players.columns.pseudo") + ";");
		buffer.append(I18NManager.getMessage("players.columns.category") + ";");
		buffer.append(I18NManager.getMessage("tabs.mypoker.filters.lastdate") + ";");
		buffer.append(I18NManager.getMessage("players.columns.nbhands") + ";");
		buffer.append(I18NManager.getMessage("players.columns.nbgames") + ";");
		buffer.append(I18NManager.getMessage("players.columns.amountNet") + ";");
		buffer.append(I18NManager.getMessage("players.columns.notes") + ";");
		return buffer.toString();
	}

	/**
	 * Day-only format used for the last-played date in each CSV line.
	 */
	static public DateFormat dfDay = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Writes one CSV line in the same field order as getCSVHeader.
	 */
	private String getCSV(SimplePokerPlayer player) {
		StringBuffer buffer = new StringBuffer();
		// The site id is shown as the room type's enum name when RoomType knows it, and as the raw
		// id otherwise.
		RoomVariables.RoomType room = RoomVariables.RoomType.get(player.getSid());
		buffer.append((room != null ? room.name() : String.valueOf(player.getSid())) + ";");
		buffer.append(escapeForExport(player.getPseudo()) + ";");
		buffer.append(escapeForExport(SelnolinApplication.getHudDisplayService().getCategorisationName(player.getCategory())) + ";");
		// getDatePlayed() is expected to be non-null, since its time is read directly.
		Date date = new java.util.Date(player.getDatePlayed().getTime());
		buffer.append(dfDay.format(date) + ";");
		buffer.append(player.getNbHands() + ";");
		buffer.append(player.getNbGames() + ";");
		// The amount is formatted through SelnolinUtils.getPrintableNumber rather than written
		// raw.
		buffer.append(SelnolinUtils.getPrintableNumber(player.getAmountNet()) + ";");
		// Free text (pseudo, category name, notes) goes through escapeForExport so that it stays
		// within one field and one line.
		buffer.append(escapeForExport(player.getNotes()) + ";");
		return buffer.toString();
	}

	/**
	 * Escapes a free-text value for one CSV field and expects a non-null string.
	 */
	private String escapeForExport(String s) {
		// Replaces each ';' with ',' and each '\n' with a space, so the value cannot add fields or
		// lines. For example, "a;b\nc" becomes "a,b c".
		return s.replace(";", ",").replace("\n", " ");
	}

}
