/*
 * Renders one poker player's HUD as a Swing panel: tabbed rows of statistic boxes, a strip of
 * badges and a colored category border, all built from a DataConfiguration. Mouse clicks on these
 * parts open the notes/detail dialog or the profile dialog, copy the pseudo, notes or statistics
 * to the clipboard, or export statistics to CSV. update() stores the player, the blinds and the
 * category name and hands the configuration to the shared StatisticSummary. createPlayerLabel()
 * then rebuilds every child component, and setCurrentTabIndex() chooses which tab panel is
 * attached. Each child box is an anonymous subclass that asks this panel for the player, notes,
 * stack sizes, colors, currency and summary. setDataConfiguration must therefore run before update
 * or createPlayerLabel, both of which call getDataConfiguration() without a null check.
 */
package com.selnolin.x3.gui.hud.common;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.statistic.DataBlocLabel;
import com.selnolin.gui.statistic.HudDataBox;
import com.selnolin.gui.statistic.StatisticLabel;
import com.selnolin.gui.statistic.StatisticsExport;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import com.selnolin.x3.server.statistic.common.StatisticSummary;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import com.selnolin.x3.server.utils.common.X3Color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
import org.jdesktop.swingx.VerticalLayout;

/**
 * HUD label panel.
 */
public class HudLabel extends JPanel implements StatisticVariables, HudVariables, FilterVariables, ClipboardOwner {

    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Current player. */
    private PokerPlayer player;

    /**
     * Big blind of the current hand, stored by update(). getNbBB returns -1 while this is zero or
     * negative, and getNbBBColor divides by it.
     */
    private float bigBlind = 0;

    /**
     * Divisor for the M values: 3000 chips with 150 in blinds and antes gives an M of 20. It is
     * stored by update() together with bigBlind.
     */
    private float blindsAndAntes = 0;

    /**
     * Only read and written through isHudMode/setHudMode; no other member of this class reads it.
     */
    private boolean hudMode = true;

    /**
     * Set by update() and updateCategory(). It is empty when hideInfos() is true and the player
     * has no manual category, and it appears in italics after the pseudo in the tooltips.
     */
    private String categoryName = "";

    /**
     * Copy of the player's notes, refreshed by checkNotes. The tooltips and every child box read
     * it through getPlayerNotes.
     */
    private String playerNotes = "";

    /**
     * Boxes whose statistic is one of the pseudo variants. checkNotes re-runs update on each of
     * them so they show the current notes.
     */
    private List<HudDataBox> pseudoLabels = new ArrayList<>();

    /**
     * The "N" note markers. createPlayerLabel adds at most one per tab through its notesAdded
     * flag, and checkNotes shows or hides them.
     */
    private List<JLabel> notesLabels = new ArrayList<>();

    /**
     * One vertical panel per tab configuration, added in the same order as toggles, so index i of
     * both lists refers to the same tab.
     */
    private final List<JPanel> tabsPanels = new ArrayList<>();

    /**
     * Every box built by createPlayerLabel, including badges and "/" separators; updateFontSize
     * rescales each one.
     */
    private final List<HudDataBox> hudDataBoxes = new ArrayList<>();

    /**
     * Bloc-name headers created when a bloc shows its name; updateFontSize rescales them.
     */
    private final List<DataBlocLabel> dataBlocLabels = new ArrayList<>();

    /**
     * May be null. The constructor, getNbBB, getBountyPower and the isReplayer overrides test for
     * null, while the click handlers, getProfileRows and getSeat call it directly.
     */
    private final HudPlayerWindow hudPlayerWindow;

    /**
     * While true, MouseEventAdapter ignores every click and stops any pending single-click timer.
     * It is only changed through setDragged.
     */
    private boolean dragged = false;

    /**
     * Layout to render: tabs, blocs, statistics and, through its Helper, the "categories", "notes"
     * and "profile" configurations.
     */
    private DataConfiguration dataConfiguration;

    /**
     * Shared by every child box through getStatisticsSummary. It supplies the session type, game
     * variant, percentages, hand counts and the hero-versus-player id.
     */
    private final StatisticSummary statisticsSummary = new StatisticSummary("hudplayer");

    /**
     * Starts as the reference currency; the constructor then sets it again from the monitored game
     * when a window is given.
     */
    private PokerVariables.Currency currency = SelnolinApplication.getParametersService().getReferenceCurrency();

    /**
     * Holds the visible tab panel in its center and, when there is more than one tab, the toggles
     * panel at the configured placement.
     */
    private final JPanel centerPanel = new JPanel(new BorderLayout());

    /**
     * One centered row per "notes" tab configuration. It is added to this panel, not to
     * centerPanel, at the notes configuration's placement.
     */
    private final JPanel badgesPanel = new JPanel(new VerticalLayout(1));

    /**
     * Tab buttons; setCurrentTabIndex picks a vertical or horizontal layout for it from the tab
     * placement.
     */
    protected final JPanel togglesPanel = new JPanel();

    /**
     * Keeps the tab toggles mutually exclusive. createPlayerLabel removes the old buttons from it
     * before it clears the toggles list.
     */
    private final ButtonGroup togglesGroup = new ButtonGroup();

    /**
     * Tab buttons in the same order as tabsPanels.
     */
    protected List<JHandToggleButton> toggles = new ArrayList<>();

    /**
     * Survives rebuilds, so createPlayerLabel reopens the tab the user last chose. An index at or
     * past the toggle count shows tab 0 instead.
     */
    protected int currentTabIndex = 0;

    /**
     * Automatic category found by createPlayerLabel from the first valid category badge; 0 means
     * none. update and updateCategory use it only when the player has no manual category.
     */
    protected int categoryAuto = 0;

    /**
     * Info boxes whose tooltip contains the category name; updateCategory rebuilds their tooltips
     * whenever the category changes.
     */
    protected List<HudDataBox> labelsWithCategoryOnTooltips = new ArrayList<>();

    /** Shared listener that only handles right clicks; left clicks are ignored. */
    private final MouseEventAdapter globalMouseListener = new MouseEventAdapter() {

        // Left single clicks on plain containers do nothing. Because the base rightClicked is
        // empty as well, a right double click opening the pseudo/notes popup is the only action
        // this listener triggers.
        @Override
        protected void statClicked() {
        }


        // Empty, so a left double click on a container does not open the profile dialog.
        @Override
        protected void statDoubleClicked() {
        }
    };


    /**
     * Creates a new HUD player label.
     *
     * @param hudPlayerWindow the owning HUD player window, may be null
     */
    public HudLabel(HudPlayerWindow hudPlayerWindow) {
        // BorderLayout with no gaps. Center holds centerPanel, and the badges panel takes the
        // placement string from the notes configuration.
        super(new BorderLayout(0, 0));

        // Non-opaque panels do not paint a background, so whatever lies behind the HUD stays
        // visible around the boxes.
        setOpaque(false);
        centerPanel.setOpaque(false);
        add(centerPanel, BorderLayout.CENTER);

        togglesPanel.setOpaque(false);

        this.hudPlayerWindow = hudPlayerWindow;

        badgesPanel.setOpaque(false);
        badgesPanel.setBorder(new EmptyBorder(1, 0, 1, 0));

        // The owning window receives the mouse and motion events of the panel, so it must
        // implement both listener interfaces; nearly every child built later gets the same pair.
        // AWT ignores a null listener, so a null window adds nothing here.
        addMouseListener(getHudPlayerWindow());
        addMouseMotionListener(getHudPlayerWindow());
        addMouseListener(globalMouseListener);
        centerPanel.addMouseListener(globalMouseListener);


        // Stack-related values are shown in the monitored game's currency when a window exists;
        // otherwise the reference currency from the parameters is kept.
        if (this.hudPlayerWindow != null) {
            setCurrency(this.hudPlayerWindow.getMonitoredWindow().getGame().getCurrency());
        } else {
            setCurrency(SelnolinApplication.getParametersService().getReferenceCurrency());
        }
    }


    public int getCategoryAuto() {
        return categoryAuto;
    }


    public void setCategoryAuto(int categoryAuto) {
        this.categoryAuto = categoryAuto;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Dispatches single, double and right clicks on the HUD components, ignoring clicks while dragging. */
    private class MouseEventAdapter extends MouseAdapter {

        /**
         * Delays the single-click action by the system multi-click interval, so that a second
         * click can cancel it and run the double-click action instead.
         */
        private Timer singleClickTimer;


        @Override
        public void mouseClicked(final MouseEvent evt) {
            // Any event that does not start a new timer stops the pending one. For example, the
            // second event of a left double click has count 2, runs statDoubleClicked and stops
            // the timer set by the first, so statClicked never fires.
            boolean stopTimer = true;

            // While the HUD is being dragged nothing is dispatched, and stopTimer stays true, so a
            // click started before the drag is cancelled.
            if (!isDragged()) {
                if (SwingUtilities.isLeftMouseButton(evt)) {
                    // Only a count of exactly 1 or 2 acts. A triple click falls through both
                    // branches and just stops the pending timer.
                    if (evt.getClickCount() == 1) {
                        // One-shot Swing timer: it fires once on the event thread after the
                        // interval unless a later click stops it first.
                        singleClickTimer = new Timer(GuiUtils.multiClickInterval, new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                statClicked();
                            }
                        });
                        singleClickTimer.setRepeats(false);
                        singleClickTimer.start();
                        stopTimer = false;
                    } else if (evt.getClickCount() == 2) {
                        statDoubleClicked();
                    }
                } else {
                    // Every non-left button, including the middle one, takes this path. A count of
                    // 0 or 1 schedules rightClicked, and a count of 2 opens the pseudo/notes
                    // popup.
                    if (evt.getClickCount() <= 1) {
                        singleClickTimer = new Timer(GuiUtils.multiClickInterval, new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // The final event is captured so the delayed handler still knows
                                // which component was clicked and where to show its popup.
                                rightClicked(evt);
                            }
                        });
                        singleClickTimer.setRepeats(false);
                        singleClickTimer.start();
                        stopTimer = false;
                    } else if (evt.getClickCount() == 2) {
                        showPseudoNotesPopup(evt);
                    }
                }
            }

            if (stopTimer && singleClickTimer != null && singleClickTimer.isRunning()) {
                singleClickTimer.stop();
            }
        }


        /**
         * Forwards to the panel's statClicked; the shared listener replaces this with an empty
         * body.
         */
        protected void statClicked() {
            HudLabel.this.statClicked();
        }


        /**
         * Forwards to the panel's statDoubleClicked, which opens the profile dialog.
         */
        protected void statDoubleClicked() {
            HudLabel.this.statDoubleClicked();
        }


        /**
         * Empty by default. The listener attached to each non-empty statistic overrides it to open
         * the detailed dialog at that statistic.
         */
        protected void rightClicked(MouseEvent evt) {
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void showPseudoNotesPopup(final MouseEvent evt) {
        // The popup offers copy notes, copy pseudo, copy pseudo plus notes and the two statistics
        // items. After a copy its content is replaced by a confirmation label, which a background
        // thread hides about one second later.
        final JPopupMenu popup = new JPopupMenu();

        XMenuItem item = new XMenuItem(I18NManager.getMessage("player.notes_copy"));

        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Reads the notes at click time, so notes edited after the popup opened are the
                // ones copied.
                StringSelection stringSelection = new StringSelection(getPlayer().getNotes());
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // This panel registers as clipboard owner; its lostOwnership does nothing.
                clipboard.setContents(stringSelection, HudLabel.this);

                // The same popup is emptied and reused to show the confirmation label, then shown
                // again at the same spot.
                popup.removeAll();
                popup.add(new JLabel(I18NManager.getMessage("player.notes_copied")));
                popup.revalidate();
                popup.repaint();
                // Centered on the clicked component: an 80 by 20 box shows the popup at (40, 10).
                int x = evt.getComponent().getWidth() / 2;
                int y = evt.getComponent().getHeight() / 2;
                popup.show(evt.getComponent(), x, y);
                new Thread() {

                    @Override
                    public void run() {
                        GuiUtils.doSleep(1000);
                        popup.setVisible(false);
                    }
                }.start();
            }
        });
        popup.add(item);
        // Copying notes is disabled when the player has no notes.
        item.setEnabled(getPlayer().hasNotes());

        item = new XMenuItem(I18NManager.getMessage("player.pseudo_copy"));
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                StringSelection stringSelection = new StringSelection(getPlayer().getPseudo());
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(stringSelection, HudLabel.this);

                popup.removeAll();
                popup.add(new JLabel(I18NManager.getMessage("player.pseudo_copied")));
                popup.revalidate();
                popup.repaint();
                int x = evt.getComponent().getWidth() / 2;
                int y = evt.getComponent().getHeight() / 2;
                popup.show(evt.getComponent(), x, y);
                new Thread() {

                    @Override
                    public void run() {
                        GuiUtils.doSleep(1000);
                        popup.setVisible(false);
                    }
                }.start();
            }
        });
        popup.add(item);

        item = new XMenuItem(I18NManager.getMessage("player.pseudo_notes_copy"));
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Pseudo first, then a newline, then the notes, so pasting gives the pseudo on a
                // line of its own.
                StringSelection stringSelection = new StringSelection(getPlayer().getPseudo() + "\n" + getPlayer().getNotes());
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(stringSelection, HudLabel.this);

                popup.removeAll();
                popup.add(new JLabel(I18NManager.getMessage("player.pseudo_notes_copied")));
                popup.revalidate();
                popup.repaint();
                int x = evt.getComponent().getWidth() / 2;
                int y = evt.getComponent().getHeight() / 2;
                popup.show(evt.getComponent(), x, y);
                new Thread() {

                    @Override
                    public void run() {
                        GuiUtils.doSleep(1000);
                        popup.setVisible(false);
                    }
                }.start();
            }
        });
        popup.add(item);
        // Like the notes-only item, this one is disabled when there are no notes, because it would
        // copy the pseudo alone.
        item.setEnabled(getPlayer().hasNotes());

        // The statistics items come last, after the three copy items.
        addStatsItems(popup, evt);

        int x = evt.getComponent().getWidth() / 2;
        int y = evt.getComponent().getHeight() / 2;
        popup.show(evt.getComponent(), x, y);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Adds the stats copy and export items to the given popup menu; the statistics are computed on a
     * background thread. */
    private void addStatsItems(final JPopupMenu popup, final MouseEvent evt) {
        // Both statistics items need a window, because getProfileRows reads the game from it, and
        // a player id above 0. A player with id 0 gets both items disabled.
        boolean statsAvailable = getHudPlayerWindow() != null && getPlayer().getId() > 0;

        XMenuItem item = new XMenuItem(I18NManager.getMessage("player.stats_copy"));
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The player is captured at click time, so an update() that swaps the player while
                // rows are computed does not change whose statistics are copied.
                final PokerPlayer statsPlayer = getPlayer();

                new Thread("copy stats") {

                    @Override
                    public void run() {
                        // The statistics query runs on its own thread; the clipboard and popup
                        // changes are then posted back to the event thread with invokeLater.
                        final String[][] rows = getProfileRows(statsPlayer);

                        // Null means getProfileRows caught and logged an exception; nothing is
                        // copied and the popup stays as it was.
                        if (rows != null) {
                            SwingUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    StatisticsExport.copyToClipboard(rows, HudLabel.this);

                                    popup.removeAll();
                                    popup.add(new JLabel(I18NManager.getMessage("player.stats_copied")));
                                    popup.revalidate();
                                    popup.repaint();
                                    int x = evt.getComponent().getWidth() / 2;
                                    int y = evt.getComponent().getHeight() / 2;
                                    popup.show(evt.getComponent(), x, y);
                                    // A one-shot Swing timer hides the confirmation after 1000 ms
                                    // on the event thread.
                                    Timer hideTimer = new Timer(1000, new ActionListener() {

                                        @Override
                                        public void actionPerformed(ActionEvent e) {
                                            popup.setVisible(false);
                                        }
                                    });
                                    hideTimer.setRepeats(false);
                                    hideTimer.start();
                                }
                            });
                        }
                    }
                }.start();
            }
        });
        popup.add(item);
        item.setEnabled(statsAvailable);

        item = new XMenuItem(I18NManager.getMessage("player.stats_export"));
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                final PokerPlayer statsPlayer = getPlayer();
                // The file chooser opens on the event thread, with the player's pseudo passed in;
                // a null result means the user cancelled and nothing is exported.
                File file = StatisticsExport.chooseCsvFile(evt.getComponent(), statsPlayer.getPseudo());

                if (file != null) {
                    new Thread("export stats") {

                        @Override
                        public void run() {
                            // Rows are computed on a background thread and written straight to the
                            // chosen file; on failure the logged error is the only trace.
                            String[][] rows = getProfileRows(statsPlayer);

                            if (rows != null) {
                                StatisticsExport.writeCsv(file, rows);
                            }
                        }
                    }.start();
                }
            }
        });
        popup.add(item);
        item.setEnabled(statsAvailable);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Returns the profile statistics of the given player as rows of strings, or {@code null} on error. */
    private String[][] getProfileRows(PokerPlayer statsPlayer) {

        try {
            // Reads the game and game variant used by the HUD's own summary, so the exported
            // profile matches what the HUD shows.
            PokerGame game = getHudPlayerWindow().getGame();
            PokerVariables.GameVariant variant = getStatisticsSummary().getGameVariant();

            // getProfileHelper already carries session, table and heads-up filters; the "profile"
            // configuration decides which statistics become rows.
            Helper helper = getProfileHelper();
            DataConfiguration profileConfiguration = helper.getDataConfiguration("profile");
            StatisticMethod method;

            // Chooses how statistics are gathered: isGlobal() wins, then the hero method for the
            // hero, otherwise the method configured for opponents.
            if (isGlobal()) {
                method = StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL;
            } else if (isHero()) {
                method = helper.getMethodHero();
            } else {
                method = helper.getMethodOpponents();
            }

            helper.setFilter("current_variant", variant.getId());
            // The three global methods give 0, meaning no session filter; every other method
            // filters on the game. For example SESSION_HANDS with game id 57 adds session_name
            // "ID:57".
            int sessionId = method == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL
                            || method == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VSHERO
                            || method == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS ? 0 : game.getId();
            // Only CURRENT_TABLE narrows to the game's table; for example table 3 adds table_id 3.
            int tableId = (method == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE) ? game.getTable() : 0;

            if (sessionId > 0) {
                helper.setFilter("session_name", "ID:" + sessionId);
            }

            if (tableId > 0) {
                helper.setFilter("table_id", tableId);
            }

            // A fresh summary rather than the shared one, so filling it does not change the values
            // the HUD boxes display.
            StatisticSummary summary = new StatisticSummary("HudLabel.stats");
            summary.setDataConfiguration(profileConfiguration);
            summary.setPlayerId(statsPlayer.getId());
            summary.setRoomType(statsPlayer.getRoomType());
            summary.setSessionType(getSessionType());
            summary.setGameVariant(variant);
            summary.setMoney(game.getMoney());
            // Hero status comes from pseudo equality with the hero of the game's last hand, not
            // from isHero(), which this class fixes at false.
            boolean hero = statsPlayer.getPseudo().equals(game.getLastHand().getHero().getPseudo());

            // The statistic service fills the summary, and getRows then turns it into string rows
            // following the profile configuration.
            SelnolinApplication.getStatisticService().setPlayerStatisticsSummary(summary, game, hero);
            return StatisticsExport.getRows(summary, profileConfiguration, statsPlayer);
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
            return null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private JLabel createNotesLabel() {
        // Small bold "N" marker painted in the hud_notes_color parameter, with a contrasting text
        // color computed from that background.
        JLabel notesLabel = new JLabel("N");
        notesLabel.setOpaque(true);


        X3Color color = new X3Color(SelnolinApplication.getParametersService().getPropertyString("hud_notes_color", "231-240-13"));
        notesLabel.setBackground(color.getColor());
        notesLabel.setForeground(GuiUtils.getContrastingForeground(color.getColor()));

        // Hidden until checkNotes finds non-empty notes.
        notesLabel.setVisible(false);

        notesLabel.addMouseListener(getHudPlayerWindow());
        notesLabel.setFont(notesLabel.getFont().deriveFont(Font.BOLD));
        notesLabel.addMouseMotionListener(getHudPlayerWindow());
        // A private MouseEventAdapter gives the marker the same single, double and right-click
        // actions as the rest of the HUD.
        notesLabel.addMouseListener(new MouseEventAdapter());
        return notesLabel;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public HudPlayerWindow getHudPlayerWindow() {
        return hudPlayerWindow;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Returns an empty hand list. */
    public TotalList<PokerHand> getHands() {
        // Returns a new, empty list on each call; this class keeps no hands of its own.
        return new TotalList<>();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void update(PokerPlayer player, int sessionType, float bigBlind, float blindsAndAntes) {
        // Stores the player and blinds that getNbBB, getZoneInM and the color methods read later.
        setPlayer(player);
        this.bigBlind = bigBlind;
        this.blindsAndAntes = blindsAndAntes;

        // A manual category of 0 means none, and the automatic category is used instead: manual 0
        // with categoryAuto 3 gives category 3. categoryAuto still holds the value from the last
        // createPlayerLabel, so the first update of a new player reuses the previous build's
        // automatic category.
        int category = SelnolinApplication.getPlayerService().getManualPlayerCategory(getPlayer().getId(), getPlayer().getPseudo(), getPlayer().getRoomType());
        boolean hasManualCategory = category != 0;
        category = category == 0 ? getCategoryAuto() : category;

        // In hide-info mode only a manual category is named; an automatic one leaves the name
        // empty.
        if (hideInfos() && !hasManualCategory) {
            categoryName = "";
        } else {
            categoryName = SelnolinApplication.getHudDisplayService().getCategorisationName(category);
        }
        // Refreshes the notes copy, the note markers and the pseudo boxes before the boxes are
        // rebuilt.
        checkNotes(getPlayer());
        // The shared summary must know the configuration before createPlayerLabel asks it for
        // percentages.
        getStatisticsSummary().setDataConfiguration(getDataConfiguration());
    }

    /**
     * Set by any drag over a tab toggle and cleared after the next action event, so a drag that
     * ends on a toggle does not switch tabs.
     */
    private boolean toggleDragged = false;

    public void createPlayerLabel() {

        // Runs before the lists are cleared, so it still updates the previous build's markers and
        // pseudo boxes.
        checkNotes(getPlayer());

        // Everything built by the previous call is discarded here, so createPlayerLabel can be
        // called repeatedly without duplicating components.
        pseudoLabels.clear();
        notesLabels.clear();
        centerPanel.removeAll();
        labelsWithCategoryOnTooltips.clear();

        try {
            hudDataBoxes.clear();
            dataBlocLabels.clear();
            togglesPanel.removeAll();
            // Old buttons are removed from the ButtonGroup before the list is cleared; otherwise
            // the group would keep them and their exclusive selection.
            for (JHandToggleButton toggle : toggles) {
                togglesGroup.remove(toggle);
            }
            togglesGroup.clearSelection();
            toggles.clear();
            tabsPanels.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a player nothing is rebuilt and only the window is packed.
        if (getPlayer() != null) {
            try {
                // First pass: only the "categories" configuration, to find categoryAuto; these
                // labels are never added to any panel.
                DataConfiguration categoriesDataConfiguration = getDataConfiguration().getHelper().getDataConfiguration("categories");
                List<DataTabConfiguration> categoriesDataTabConfigurations = categoriesDataConfiguration.getDataTabConfigurations();
                for (DataTabConfiguration dataTabConfiguration : categoriesDataTabConfigurations) {
                    List<DataBlocConfiguration> dataBlocConfigurations = new ArrayList<DataBlocConfiguration>();
                    MultiValuedMap<Integer, TableContent> contents = new ArrayListValuedHashMap<>();

                    // Tab elements form a flat list in which each bloc starts a group and the
                    // following statistics belong to it. [B1, S1, S2, B2, S3] gives {0: [S1, S2],
                    // 1: [S3]}; statistics before the first bloc go under -1 and are never read,
                    // because the second pass starts at 0.
                    int blocIndex = -1;
                    for (TableContent content : dataTabConfiguration.getTabElements()) {
                        if (content instanceof DataBlocConfiguration) {
                            blocIndex++;
                            dataBlocConfigurations.add((DataBlocConfiguration) content);
                        } else if (content instanceof StatisticConfiguration) {
                            contents.put(blocIndex, content);
                        }
                    }
                    // Reset inside the tab loop, so a category found in an earlier categories tab
                    // is discarded when a later tab is processed.
                    setCategoryAuto(0);
                    blocIndex = 0;
                    // blocIndex walks the blocs in the same order as the grouping pass, so key i
                    // matches the i-th bloc.
                    for (DataBlocConfiguration dataBlocConfiguration : dataBlocConfigurations) {
                        if (contents.containsKey(blocIndex)) {
                            List<TableContent> usedStatistics = new ArrayList<>(contents.get(blocIndex));
                            if (usedStatistics.size() > 0) {

                                // A badge label for the whole bloc: with no statistic
                                // configuration it is judged by isBadgeValid after update, and
                                // every query is forwarded to this panel.
                                StatisticLabel label = new StatisticLabel(dataBlocConfiguration, null) {

                                    @Override
                                    protected boolean isHero() {
                                        return HudLabel.this.isHero();
                                    }


                                    @Override
                                    protected boolean isGlobal() {
                                        return HudLabel.this.isGlobal();
                                    }


                                    @Override
                                    public DataConfiguration getDataConfiguration() {
                                        return HudLabel.this.getDataConfiguration();
                                    }


                                    @Override
                                    public String getToolTipText() {
                                        return super.getToolTipText();
                                    }


                                    @Override
                                    public String getPlayerNotes() {
                                        return HudLabel.this.getPlayerNotes();
                                    }


                                    @Override
                                    public int getNbHands(StatisticConfiguration stat) {
                                        return HudLabel.this.getNbHands(stat);
                                    }


                                    @Override
                                    public PokerPlayer getPlayer() {
                                        return HudLabel.this.getPlayer();
                                    }


                                    @Override
                                    public Color getCategoryColor(int category) {
                                        return HudLabel.this.getCategoryColor(category);
                                    }


                                    @Override
                                    public int getNbBB() {
                                        return HudLabel.this.getNbBB();
                                    }


                                    @Override
                                    public Color getNbBBColor() {
                                        return HudLabel.this.getNbBBColor();
                                    }


                                    @Override
                                    public float getZoneInM() {
                                        return HudLabel.this.getZoneInM();
                                    }


                                    @Override
                                    public float getZoneInMEffectif() {
                                        return HudLabel.this.getZoneInMEffectif();
                                    }


                                    @Override
                                    public float getBountyPower() {
                                        return HudLabel.this.getBountyPower();
                                    }


                                    @Override
                                    public Color getMEffectifColor() {
                                        return HudLabel.this.getMEffectifColor();
                                    }


                                    @Override
                                    public Color getMColor() {
                                        return HudLabel.this.getMColor();
                                    }


                                    @Override
                                    public float getRatio() {
                                        return HudLabel.this.getRatio();
                                    }


                                    @Override
                                    public PokerVariables.Currency getCurrency() {
                                        return HudLabel.this.getCurrency();
                                    }


                                    @Override
                                    public StatisticSummary getStatisticsSummary() {
                                        return HudLabel.this.getStatisticsSummary();
                                    }


                                    @Override
                                    public String getCode() {
                                        return dataBlocConfiguration.getName();
                                    }


                                    @Override
                                    public Statistic getStatistic() {
                                        return Statistic.badges;
                                    }


                                    @Override
                                    public boolean isTextBold() {
                                        return dataBlocConfiguration.isTextBold();
                                    }


                                    @Override
                                    public int getNbHandsPlayed() {
                                        return HudLabel.this.getNbHandsPlayed();
                                    }


                                    @Override
                                    public boolean isShowStatName() {
                                        return getDataBlocConfiguration().isShowBlocName();
                                    }
                                };
                                if (label.getStatistic() == Statistic.pseudo || label.getStatistic() == Statistic.pseudo_short || label.getStatistic() == Statistic.pseudo_short4 || label.getStatistic() == Statistic.pseudo_short5) {
                                    pseudoLabels.add(label);
                                }
                                // Null statistic and percentage: the badge is evaluated from its
                                // bloc configuration alone.
                                label.update(dataBlocConfiguration, null, null);
                                boolean badgeValid = label.isBadgeValid();
                                if (badgeValid) {
                                    hudDataBoxes.add(label);
                                }
                                // The first valid badge with a positive automatic category sets
                                // categoryAuto; later ones in the same tab do not override it.
                                if (badgeValid && dataBlocConfiguration.getCategoryAuto() > 0 && getCategoryAuto() == 0) {
                                    setCategoryAuto(dataBlocConfiguration.getCategoryAuto());
                                }
                            }
                        }
                        blocIndex++;
                    }
                }



                // The badges panel is emptied and hidden before the rebuild; in hide-info mode it
                // stays hidden.
                badgesPanel.setVisible(false);
                badgesPanel.removeAll();
                if (!hideInfos()) {

                    try {
                        // Removes every listener from earlier builds, so repeated rebuilds do not
                        // stack duplicate handlers on the same panel.
                        for (MouseListener listener : badgesPanel.getMouseListeners()) {
                            badgesPanel.removeMouseListener(listener);
                        }
                    } catch (Exception e) {
                        SelnolinUtils.error(e.getMessage(), e);
                    }

                    badgesPanel.addMouseListener(new MouseEventAdapter());
                    badgesPanel.addMouseListener(getHudPlayerWindow());
                    badgesPanel.addMouseMotionListener(getHudPlayerWindow());

                    DataConfiguration badgesDataConfiguration = getDataConfiguration().getHelper().getDataConfiguration("notes");
                    List<DataTabConfiguration> badgesDataTabConfigurations = badgesDataConfiguration.getDataTabConfigurations();

                    // Counts every bloc that has statistics, whether or not its badge passes
                    // validity; a non-zero count alone decides whether the panel is shown.
                    int nbValidBadges = 0;
                    for (DataTabConfiguration dataTabConfiguration : badgesDataTabConfigurations) {
                        List<DataBlocConfiguration> dataBlocConfigurations = new ArrayList<DataBlocConfiguration>();
                        MultiValuedMap<Integer, TableContent> contents = new ArrayListValuedHashMap<>();

                        // Same bloc grouping as the categories pass: statistics are keyed by the
                        // index of the bloc that precedes them.
                        int blocIndex = -1;
                        for (TableContent content : dataTabConfiguration.getTabElements()) {
                            if (content instanceof DataBlocConfiguration) {
                                blocIndex++;
                                dataBlocConfigurations.add((DataBlocConfiguration) content);
                            } else if (content instanceof StatisticConfiguration) {
                                contents.put(blocIndex, content);
                            }
                        }

                        // Badges kept for the current notes tab; each non-empty list becomes one
                        // centered row.
                        List<StatisticLabel> validBadges = new ArrayList<>();
                        blocIndex = 0;
                        for (DataBlocConfiguration dataBlocConfiguration : dataBlocConfigurations) {
                            if (contents.containsKey(blocIndex)) {
                                List<TableContent> usedStatistics = new ArrayList<>(contents.get(blocIndex));
                                if (usedStatistics.size() > 0) {
                                    nbValidBadges++;
                                    StatisticLabel label = new StatisticLabel(dataBlocConfiguration, null) {

                                        @Override
                                        protected boolean isHero() {
                                            return HudLabel.this.isHero();
                                        }


                                        @Override
                                        protected boolean isGlobal() {
                                            return HudLabel.this.isGlobal();
                                        }


                                        @Override
                                        public DataConfiguration getDataConfiguration() {
                                            return HudLabel.this.getDataConfiguration();
                                        }


                                        @Override
                                        public String getToolTipText() {
                                            return super.getToolTipText();
                                        }


                                        @Override
                                        public String getPlayerNotes() {
                                            return HudLabel.this.getPlayerNotes();
                                        }


                                        @Override
                                        public int getNbHands(StatisticConfiguration stat) {
                                            return HudLabel.this.getNbHands(stat);
                                        }


                                        @Override
                                        public PokerPlayer getPlayer() {
                                            return HudLabel.this.getPlayer();
                                        }


                                        @Override
                                        public Color getCategoryColor(int category) {
                                            return HudLabel.this.getCategoryColor(category);
                                        }


                                        @Override
                                        public int getNbBB() {
                                            return HudLabel.this.getNbBB();
                                        }


                                        @Override
                                        public Color getNbBBColor() {
                                            return HudLabel.this.getNbBBColor();
                                        }


                                        @Override
                                        public float getZoneInM() {
                                            return HudLabel.this.getZoneInM();
                                        }


                                        @Override
                                        public float getZoneInMEffectif() {
                                            return HudLabel.this.getZoneInMEffectif();
                                        }


                                        @Override
                                        public float getBountyPower() {
                                            return HudLabel.this.getBountyPower();
                                        }


                                        @Override
                                        public Color getMEffectifColor() {
                                            return HudLabel.this.getMEffectifColor();
                                        }


                                        @Override
                                        public Color getMColor() {
                                            return HudLabel.this.getMColor();
                                        }


                                        @Override
                                        public float getRatio() {
                                            return HudLabel.this.getRatio();
                                        }


                                        @Override
                                        public PokerVariables.Currency getCurrency() {
                                            return HudLabel.this.getCurrency();
                                        }


                                        @Override
                                        public StatisticSummary getStatisticsSummary() {
                                            return HudLabel.this.getStatisticsSummary();
                                        }


                                        @Override
                                        public String getCode() {
                                            return dataBlocConfiguration.getName();
                                        }


                                        @Override
                                        public Statistic getStatistic() {
                                            return Statistic.badges;
                                        }


                                        @Override
                                        public boolean isTextBold() {
                                            return dataBlocConfiguration.isTextBold();
                                        }


                                        @Override
                                        public int getNbHandsPlayed() {
                                            return HudLabel.this.getNbHandsPlayed();
                                        }


                                        @Override
                                        public boolean isShowStatName() {
                                            return getDataBlocConfiguration().isShowBlocName();
                                        }


                                        // Badges never show statistic names: the name label is
                                        // blanked and its panel hidden whatever the bloc setting.
                                        @Override
                                        public void checkStatsNamesVisibility() {
                                            nameLabel.setText("");
                                            namePanel.setVisible(false);
                                        }
                                    };
                                    // The badge is evaluated from its bloc configuration alone,
                                    // before the validity check.
                                    label.update(dataBlocConfiguration, null /* statisticConfiguration */, null /* statisticPercentage */);

                                    if (label.getStatistic() == Statistic.pseudo || label.getStatistic() == Statistic.pseudo_short
                                                    || label.getStatistic() == Statistic.pseudo_short4
                                                    || label.getStatistic() == Statistic.pseudo_short5) {
                                        pseudoLabels.add(label);
                                    }

                                    // With the notes configuration's hide-unrelevant option off,
                                    // every badge is kept; with it on, only badges whose
                                    // isBadgeValid is true are kept.
                                    boolean hideInvalidBadges = getDataConfiguration().getHelper().getDataConfiguration("notes").isHideUnrelevantData();
                                    boolean badgeValid = label.isBadgeValid();
                                    if (!hideInvalidBadges || badgeValid) {
                                        label.addMouseListener(getHudPlayerWindow());
                                        label.addMouseMotionListener(getHudPlayerWindow());
                                        hudDataBoxes.add(label);
                                        validBadges.add(label);
                                    }
                                }

                            }
                            blocIndex++;
                        }

                        if (validBadges.size() > 0) {
                            // One equal-width column per badge with a 1 px horizontal gap; three
                            // badges give a 1x3 grid.
                            JPanel linePanel = new JPanel(new GridLayout(1, validBadges.size(), 1, 0));
                            linePanel.addMouseListener(globalMouseListener);
                            linePanel.addMouseListener(getHudPlayerWindow());
                            linePanel.addMouseMotionListener(getHudPlayerWindow());
                            linePanel.setOpaque(false);


                            linePanel.setOpaque(false);
                            for (StatisticLabel label : validBadges) {
                                linePanel.add(label);
                                // Each badge gets its own adapter, so a click on it runs
                                // statClicked and statDoubleClicked like the rest of the HUD.
                                label.addMouseListener(new MouseEventAdapter());
                            }

                            // Centering keeps a short row in the middle of a wider HUD.
                            badgesPanel.add(GuiUtils.createCenteredPanel(linePanel));
                        }
                    }

                    try {
                        // Container.remove does nothing when the panel is not a child, so a first
                        // build passes through harmlessly.
                        remove(badgesPanel);
                    } catch (Exception e) {
                    }
                    // The placement "NEVER" suppresses the badges; any other placement string is
                    // used as the BorderLayout constraint, for example "North".
                    if (nbValidBadges > 0 && !badgesDataConfiguration.getTabPlacement().equals("NEVER")) {
                        badgesPanel.setVisible(true);
                        add(badgesPanel, badgesDataConfiguration.getTabPlacement());
                    }
                }

                // When the configuration hides unrelevant data, a statistic is shown only if its
                // label reports isRelevant.
                boolean showAllStats = !getDataConfiguration().isHideUnrelevantData();
                // Parametrage des tabs :
                List<DataTabConfiguration> dataTabConfigurations = getDataConfiguration().getDataTabConfigurations();
                for (final DataTabConfiguration dataTabConfiguration : dataTabConfigurations) {
                    // The configuration's own tab index, not the loop position, is what the toggle
                    // action later passes to setCurrentTabIndex.
                    int numTab = dataTabConfiguration.getTabIndex();

                    // Tab button whose stateChanged also paints its wrapper panel, so the selected
                    // tab's whole cell is highlighted.
                    JHandToggleButton toggle = new JHandToggleButton(dataTabConfiguration.getName()) {

                        @Override
                        protected void init() {
                            // Set before super.init() so the border is built with width 2.
                            borderWidth = 2;
                            super.init();
                        }


                        @Override
                        public void stateChanged(ChangeEvent evt) {
                            super.stateChanged(evt);
                            if (getParent() != null) {
                                // The parent is the opaque wrapper created by
                                // createCenteredOpaquePanel; before the toggle is added there is
                                // no parent and nothing is painted.
                                getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
                            }
                        }


                        @Override
                        protected Color getSelectedColor() {
                            return orangeColor;
                        }


                        @Override
                        public Color getNotSelectedColor() {
                            // Derived from the toggles panel's background on each call, so
                            // unselected tabs follow that background.
                            return togglesPanel.getBackground().darker();
                        }
                    };
                    toggles.add(toggle);

                    // Tab font size scaled by getRatio(): size 10 at ratio 1.0 gives a 10-point
                    // font.
                    toggle.setFont(HUDFont.deriveFont((float) (getDataConfiguration().getTabFontSize() * getRatio())));

                    togglesGroup.add(toggle);
                    togglesPanel.add(GuiUtils.createCenteredOpaquePanel(toggle));

                    // Called once after the toggle is wrapped, so the wrapper gets its unselected
                    // color before any click.
                    toggle.stateChanged(null);

                    // MouseListeners :
                    toggle.addMouseListener(globalMouseListener);
                    toggle.addMouseListener(getHudPlayerWindow());
                    toggle.addMouseMotionListener(getHudPlayerWindow());

                    // Captured for the action listener; the listener reads this copy when it fires
                    // after the loop has finished.
                    final int currentTab = numTab;

                    // Line gap equals round(lineSpacing × ratio): a spacing of 2.4 at ratio 1.0
                    // gives a 2 px gap.
                    final JPanel tabPanel = new JPanel(new VerticalLayout(Math.round(getDataConfiguration().getLineSpacing() * getRatio())));
                    tabPanel.setOpaque(false);
                    tabsPanels.add(tabPanel);

                    toggle.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            // A genuine click switches tabs and packs the window; if the pack
                            // throws, for example with no window, the panel just repaints and
                            // revalidates.
                            if (!toggleDragged) {
                                setCurrentTabIndex(currentTab, true);

                                try {
                                    getHudPlayerWindow().doPack("tab toggle");
                                } catch (Exception e) {
                                    repaint();
                                    revalidate();
                                }
                            } else {
                                // After a drag, the button group has already selected the dragged
                                // toggle, so the current tab's toggle is selected again.
                                toggles.get(getCurrentTabIndex()).setSelected(true);
                            }

                            // Cleared after every action, so only the drag that precedes an action
                            // can suppress it.
                            toggleDragged = false;
                        }
                    });
                    toggle.addMouseMotionListener(new MouseMotionAdapter() {

                        @Override
                        public void mouseDragged(MouseEvent evt) {
                            // Any drag motion over the toggle marks it, including a short drag
                            // that ends on the same toggle.
                            toggleDragged = true;
                        }
                    });
                    tabPanel.addMouseListener(globalMouseListener);
                    tabPanel.addMouseListener(getHudPlayerWindow());
                    tabPanel.addMouseMotionListener(getHudPlayerWindow());




                    // Bloc grouping again, this time for the displayed tab; statistics before the
                    // first bloc are ignored.
                    List<DataBlocConfiguration> dataBlocConfigurations = new ArrayList<DataBlocConfiguration>();
                    MultiValuedMap<Integer, TableContent> contents = new ArrayListValuedHashMap<>();

                    int blocIndex = -1;
                    for (TableContent content : dataTabConfiguration.getTabElements()) {
                        if (content instanceof DataBlocConfiguration) {
                            blocIndex++;
                            dataBlocConfigurations.add((DataBlocConfiguration) content);
                        } else if (content instanceof StatisticConfiguration) {
                            contents.put(blocIndex, content);
                        }
                    }
                    // Only one "N" marker per tab: beside the first bloc name if that bloc shows
                    // its name, otherwise at the start of the first line.
                    boolean notesAdded = false;

                    // Chargements des infos sur le joueur : par rangées
                    blocIndex = 0;

                    // Position of each statistic among those shown in the tab, starting at 1 and
                    // handed to statRightClicked. For [pseudo (INFOS), VPIP, PFR] the pseudo is
                    // given 0, VPIP 1 and PFR 2, because info and empty entries are stepped back
                    // before the shown-statistic increment.
                    int lineStatIndex = 1;

                    for (DataBlocConfiguration dataBlocConfiguration : dataBlocConfigurations) {
                        if (contents.containsKey(blocIndex)) {
                            List<TableContent> usedStatistics = new ArrayList<>(contents.get(blocIndex));

                            // Layout type 1 gives equal grid columns, one per statistic; any other
                            // value gives a left-to-right FlowLayout using the alignment computed
                            // below.
                            int layoutType = dataBlocConfiguration.getLayoutType();
                            int alignment = dataBlocConfiguration.getAlignment();

                            // Bloc alignment values (2, 0, 4) are mapped to FlowLayout alignments
                            if (alignment == 2) {
                                alignment = FlowLayout.LEFT;
                            } else if (alignment == 0) {
                                alignment = FlowLayout.CENTER;
                            } else if (alignment == 4) {
                                alignment = FlowLayout.RIGHT;
                            } else {
                                // Any other stored value, 3 for instance, also falls back to
                                // centered.
                                alignment = FlowLayout.CENTER;
                            }

                            if (dataBlocConfiguration.isShowBlocName()) {
                                DataBlocLabel dataBlocLabel = new DataBlocLabel(dataBlocConfiguration);
                                dataBlocLabels.add(dataBlocLabel);
                                dataBlocLabel.addMouseListener(globalMouseListener);
                                dataBlocLabel.addMouseListener(getHudPlayerWindow());
                                dataBlocLabel.addMouseMotionListener(getHudPlayerWindow());

                                // The marker sits on the left of the bloc name in a shared panel,
                                // so the name stays in the center.
                                if (!notesAdded) {
                                    JPanel notesPanel = new JPanel(new BorderLayout(0, 0));
                                    notesPanel.setOpaque(false);
                                    JLabel notesLabel = createNotesLabel();
                                    notesLabels.add(notesLabel);
                                    notesPanel.add(notesLabel, BorderLayout.WEST);
                                    notesPanel.add(dataBlocLabel, BorderLayout.CENTER);
                                    tabPanel.add(notesPanel);
                                    notesAdded = true;
                                } else {
                                    tabPanel.add(dataBlocLabel);
                                }
                            }

                            // The grid columns count every statistic of the bloc, including ones
                            // later hidden by the visibility test.
                            LayoutManager layout = layoutType == 1 ? new GridLayout(1, usedStatistics.size(), 1, 0)
                                            : new FlowLayout(alignment, 1, 0);
                            JPanel linePanel = new JPanel(layout);
                            linePanel.addMouseListener(globalMouseListener);
                            linePanel.addMouseListener(getHudPlayerWindow());
                            linePanel.addMouseMotionListener(getHudPlayerWindow());
                            linePanel.setOpaque(false);
                            // The line is added to the tab before its statistics, so lines keep
                            // the bloc order.
                            tabPanel.add(linePanel);

                            if (!notesAdded) {
                                JLabel notesLabel = createNotesLabel();
                                notesLabels.add(notesLabel);
                                linePanel.add(notesLabel);
                                notesAdded = true;
                            }

                            // Counts every statistic in the bloc, shown or not; only the separator
                            // test uses it.
                            int numStat = 0;
                            for (TableContent content : usedStatistics) {
                                // The cast holds because the grouping pass put only
                                // StatisticConfiguration entries into contents.
                                final StatisticConfiguration statisticConfiguration = (StatisticConfiguration) content;

                                Statistic statistic = statisticConfiguration.getStatistic();
                                final HudDataBox label;
                                // Empty and info statistics become plain data boxes with a tooltip
                                // holding pseudo, category and notes; every other statistic
                                // becomes a StatisticLabel.
                                if (statistic == Statistic.empty || statistic.getStatisticType() == StatisticType.INFOS) {
                                    label = new HudDataBox(dataBlocConfiguration, statisticConfiguration) {

                                        @Override
                                        protected boolean isReplayer() {
                                            if (HudLabel.this.getHudPlayerWindow() != null) {
                                                return HudLabel.this.getHudPlayerWindow().isReplayer();
                                            } else {
                                                return false;
                                            }
                                        }

                                        @Override
                                        protected int getSeat() {
                                            // Reads the seat straight from the window, with no
                                            // null test here.
                                            return HudLabel.this.getHudPlayerWindow().getSeat();
                                        }

                                        @Override
                                        protected boolean isHero() {
                                            return HudLabel.this.isHero();
                                        }


                                        @Override
                                        protected boolean isGlobal() {
                                            return HudLabel.this.isGlobal();
                                        }


                                        @Override
                                        public DataConfiguration getDataConfiguration() {
                                            return HudLabel.this.getDataConfiguration();
                                        }


                                        @Override
                                        public String getToolTipText() {
                                            return super.getToolTipText();
                                        }


                                        @Override
                                        public String getPlayerNotes() {
                                            return HudLabel.this.getPlayerNotes();
                                        }


                                        @Override
                                        public int getNbHands(StatisticConfiguration stat) {
                                            return HudLabel.this.getNbHands(stat);
                                        }


                                        @Override
                                        public PokerPlayer getPlayer() {
                                            return HudLabel.this.getPlayer();
                                        }


                                        @Override
                                        public Color getCategoryColor(int category) {
                                            return HudLabel.this.getCategoryColor(category);
                                        }


                                        @Override
                                        public int getNbBB() {
                                            return HudLabel.this.getNbBB();
                                        }


                                        @Override
                                        public Color getNbBBColor() {
                                            return HudLabel.this.getNbBBColor();
                                        }


                                        @Override
                                        public float getZoneInM() {
                                            return HudLabel.this.getZoneInM();
                                        }


                                        @Override
                                        public float getZoneInMEffectif() {
                                            return HudLabel.this.getZoneInMEffectif();
                                        }


                                        @Override
                                        public float getBountyPower() {
                                            return HudLabel.this.getBountyPower();
                                        }


                                        @Override
                                        public Color getMEffectifColor() {
                                            return HudLabel.this.getMEffectifColor();
                                        }


                                        @Override
                                        public Color getMColor() {
                                            return HudLabel.this.getMColor();
                                        }


                                        @Override
                                        public float getRatio() {
                                            return HudLabel.this.getRatio();
                                        }


                                        @Override
                                        public PokerVariables.Currency getCurrency() {
                                            return HudLabel.this.getCurrency();
                                        }


                                        @Override
                                        public StatisticSummary getStatisticsSummary() {
                                            return HudLabel.this.getStatisticsSummary();
                                        }
                                    };
                                    // Tooltip with the pseudo in bold, the category in italics,
                                    // the notes with each newline turned into <br>, then the help
                                    // lines. updateCategory later rebuilds it with the final
                                    // category.
                                    String tooltip = "<html>" + SelnolinApplication.getParametersService().getSpanToolTips()
                                                    + "<b>" + label.getPseudo() + " : </b><i>" + getCategoryName()
                                                    + "</i><br>" + getPlayerNotes().replace("\n", "<br>")
                                                    + "<br>" + "-------------------" + "<br>"
                                                    + I18NManager.getMessage("hud.notes_click") + "<br>"
                                                    + I18NManager.getMessage("hud.double_click") + "<br>"
                                                    + I18NManager.getMessage("hud.double_right_click") + "</html>";
                                    // A null tooltip removes it, which is how disabled tooltips
                                    // are honored.
                                    label.setToolTipText(!SelnolinApplication.getParametersService().isShowTooltips() ? null
                                                    : tooltip);
                                    // Registered so updateCategory and updateFontSize can reach
                                    // the box again.
                                    labelsWithCategoryOnTooltips.add(label);
                                } else {
                                    label = new StatisticLabel(dataBlocConfiguration, statisticConfiguration) {

                                        @Override
                                        protected boolean merge() {
                                            // In hide-info mode the statistic labels are asked to
                                            // merge.
                                            return HudLabel.this.hideInfos();
                                        }

                                        @Override
                                        protected boolean isHero() {
                                            return HudLabel.this.isHero();
                                        }


                                        @Override
                                        protected boolean isGlobal() {
                                            return HudLabel.this.isGlobal();
                                        }


                                        @Override
                                        public DataConfiguration getDataConfiguration() {
                                            return HudLabel.this.getDataConfiguration();
                                        }


                                        @Override
                                        public String getToolTipText() {
                                            return super.getToolTipText();
                                        }


                                        @Override
                                        public boolean isInFullProfile() {
                                            return HudLabel.this.isInFullProfile();
                                        }


                                        @Override
                                        public String getPlayerNotes() {
                                            return HudLabel.this.getPlayerNotes();
                                        }


                                        @Override
                                        public int getNbHands(StatisticConfiguration stat) {
                                            return HudLabel.this.getNbHands(stat);
                                        }


                                        @Override
                                        public PokerPlayer getPlayer() {
                                            return HudLabel.this.getPlayer();
                                        }


                                        @Override
                                        public Color getCategoryColor(int category) {
                                            return HudLabel.this.getCategoryColor(category);
                                        }


                                        @Override
                                        public int getNbBB() {
                                            return HudLabel.this.getNbBB();
                                        }


                                        @Override
                                        public Color getNbBBColor() {
                                            return HudLabel.this.getNbBBColor();
                                        }


                                        @Override
                                        public float getZoneInM() {
                                            return HudLabel.this.getZoneInM();
                                        }


                                        @Override
                                        public float getZoneInMEffectif() {
                                            return HudLabel.this.getZoneInMEffectif();
                                        }


                                        @Override
                                        public float getBountyPower() {
                                            return HudLabel.this.getBountyPower();
                                        }


                                        @Override
                                        public Color getMEffectifColor() {
                                            return HudLabel.this.getMEffectifColor();
                                        }


                                        @Override
                                        public Color getMColor() {
                                            return HudLabel.this.getMColor();
                                        }


                                        @Override
                                        public float getRatio() {
                                            return HudLabel.this.getRatio();
                                        }


                                        @Override
                                        public PokerVariables.Currency getCurrency() {
                                            return HudLabel.this.getCurrency();
                                        }


                                        @Override
                                        public StatisticSummary getStatisticsSummary() {
                                            return HudLabel.this.getStatisticsSummary();
                                        }
                                    };
                                }




                                label.setCursor(handCursor);

                                if (label.getStatistic() == Statistic.pseudo || label.getStatistic() == Statistic.pseudo_short || label.getStatistic() == Statistic.pseudo_short4 || label.getStatistic() == Statistic.pseudo_short5) {
                                    pseudoLabels.add(label);
                                }
                                // Only non-empty statistics get the right-click handler that opens
                                // the detailed dialog at this statistic.
                                if (statistic.isNotEmpty()) {
                                    if (statistic.getStatisticType() == StatisticType.INFOS) {
                                        // Info statistics take the current position minus one, and
                                        // the increment below brings the counter back, so they do
                                        // not count as positions.
                                        lineStatIndex--;
                                    }
                                    // Captured per statistic because lineStatIndex keeps changing
                                    // after this listener is created.
                                    final int finalLineStatIndex = lineStatIndex;
                                    label.addMouseListener(new MouseEventAdapter() {

                                        @Override
                                        protected void rightClicked(MouseEvent evt) {
                                            statRightClicked(dataBlocConfiguration, statisticConfiguration, numTab,
                                                            finalLineStatIndex, evt);
                                        }
                                    });
                                } else if (statistic == Statistic.empty) {
                                    // Empty entries also step back, so a shown empty entry leaves
                                    // the counter unchanged.
                                    lineStatIndex--;
                                }
                                label.addMouseListener(globalMouseListener);
                                label.addMouseListener(getHudPlayerWindow());
                                label.addMouseMotionListener(getHudPlayerWindow());

                                // Every box is registered for font scaling, even one the
                                // visibility test below leaves out of the layout.
                                hudDataBoxes.add(label);

                                if (statistic.isNotEmpty()) {
                                    label.checkStatsNamesVisibility();

                                    StatisticPercentage percentage;
                                    // A negative played-hand count gives a fixed 100/100
                                    // percentage instead of a summary lookup.
                                    if (getNbHandsPlayed() < 0) {
                                        percentage = new StatisticPercentage(100, 100);
                                    } else {
                                        percentage = getStatisticsSummary().getPercentage(statisticConfiguration);
                                    }

                                    label.update(dataBlocConfiguration, statisticConfiguration, percentage);
                                } else {
                                    // Empty entries have no percentage to show.
                                    label.update(dataBlocConfiguration, statisticConfiguration, null);
                                }

                                // Shown only when unrelevant data is allowed or the label is
                                // relevant, and a cash-only statistic needs session type 2 and an
                                // MTT-only one session type 1. An MTT-only statistic in session
                                // type 2 is left out and does not advance lineStatIndex.
                                if ((showAllStats || label.isRelevant())
                                                && (!statisticConfiguration.isOnlyCashgame() || getSessionType() == 2)
                                                && (!statisticConfiguration.isOnlyMtt() || getSessionType() == 1)) {
                                    lineStatIndex++;
                                    // The separator test is positional: every shown statistic
                                    // except the bloc's last entry gets a trailing "/", even when
                                    // the entries after it are hidden.
                                    if (numStat < usedStatistics.size() - 1 && dataBlocConfiguration.isShowSeparator()) {
                                        HudDataBox separator = new HudDataBox(dataBlocConfiguration, new StatisticConfiguration(Statistic.separator).setName("/")) {

                                            @Override
                                            protected boolean isReplayer() {
                                                if (HudLabel.this.getHudPlayerWindow() != null) {
                                                    return HudLabel.this.getHudPlayerWindow().isReplayer();
                                                } else {
                                                    return false;
                                                }
                                            }

                                            @Override
                                            protected int getSeat() {
                                                return HudLabel.this.getHudPlayerWindow().getSeat();
                                            }

                                            @Override
                                            protected boolean isHero() {
                                                return HudLabel.this.isHero();
                                            }


                                            @Override
                                            protected boolean isGlobal() {
                                                return HudLabel.this.isGlobal();
                                            }


                                            @Override
                                            public DataConfiguration getDataConfiguration() {
                                                return HudLabel.this.getDataConfiguration();
                                            }


                                            @Override
                                            public String getToolTipText() {
                                                return super.getToolTipText();
                                            }


                                            @Override
                                            public String getPlayerNotes() {
                                                return HudLabel.this.getPlayerNotes();
                                            }


                                            @Override
                                            public int getNbHands(StatisticConfiguration stat) {
                                                return HudLabel.this.getNbHands(stat);
                                            }


                                            @Override
                                            public PokerPlayer getPlayer() {
                                                return HudLabel.this.getPlayer();
                                            }


                                            @Override
                                            public Color getCategoryColor(int category) {
                                                return HudLabel.this.getCategoryColor(category);
                                            }


                                            @Override
                                            public int getNbBB() {
                                                return HudLabel.this.getNbBB();
                                            }


                                            @Override
                                            public Color getNbBBColor() {
                                                return HudLabel.this.getNbBBColor();
                                            }


                                            @Override
                                            public float getZoneInM() {
                                                return HudLabel.this.getZoneInM();
                                            }


                                            @Override
                                            public float getZoneInMEffectif() {
                                                return HudLabel.this.getZoneInMEffectif();
                                            }


                                            @Override
                                            public float getBountyPower() {
                                                return HudLabel.this.getBountyPower();
                                            }


                                            @Override
                                            public Color getMEffectifColor() {
                                                return HudLabel.this.getMEffectifColor();
                                            }


                                            @Override
                                            public Color getMColor() {
                                                return HudLabel.this.getMColor();
                                            }


                                            @Override
                                            public float getRatio() {
                                                return HudLabel.this.getRatio();
                                            }


                                            @Override
                                            public PokerVariables.Currency getCurrency() {
                                                return HudLabel.this.getCurrency();
                                            }


                                            @Override
                                            public StatisticSummary getStatisticsSummary() {
                                                return HudLabel.this.getStatisticsSummary();
                                            }
                                        };
                                        // Separators are registered too, so they rescale with the
                                        // statistics.
                                        hudDataBoxes.add(separator);
                                        separator.update(dataBlocConfiguration, separator.getStatisticConfiguration(),
                                                        null);
                                        // The statistic takes the center and its "/" the east
                                        // side, so the pair stays together in grid and flow
                                        // layouts.
                                        JPanel separatorAndStatPanel = new JPanel(new BorderLayout(0, 0));
                                        separatorAndStatPanel.add(label, BorderLayout.CENTER);
                                        separatorAndStatPanel.add(separator, BorderLayout.EAST);
                                        separatorAndStatPanel.setOpaque(false);

                                        linePanel.add(separatorAndStatPanel);
                                    } else {
                                        linePanel.add(label);
                                    }
                                }
                                // Incremented for every statistic, shown or not, so the separator
                                // test always refers to the statistic's place in the bloc.
                                numStat++;
                            }
                        } else {
                            // A bloc with no statistics still occupies a row, holding a single
                            // space label.
                            JPanel linePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 0));
                            linePanel.addMouseListener(globalMouseListener);
                            linePanel.addMouseListener(getHudPlayerWindow());
                            linePanel.addMouseMotionListener(getHudPlayerWindow());
                            linePanel.setOpaque(false);

                            linePanel.add(new JLabel(" "));
                            tabPanel.add(linePanel);
                        }
                        blocIndex++;
                    }
                }

                // Runs after the categories pass has settled categoryAuto, so the border and
                // tooltips use the new value.
                updateCategory();

                // Reattaches the remembered tab to centerPanel, reselects its toggle and packs the
                // window.
                setCurrentTabIndex(getCurrentTabIndex(), false);
            } catch (Exception e) {
                // Any failure while building is logged and the panel keeps whatever was added
                // before the exception.
                SelnolinUtils.error(e.getMessage(), e);
            }
        } // end if player is not null
        else {
            try {
                // Exceptions are swallowed, so a missing window leaves the panel unpacked without
                // an error.
                getHudPlayerWindow().doPack("createPlayerLabel(else)");
            } catch (Exception e) {
            }
        }
    }


    public void checkNotes(PokerPlayer player) {
        // A null player leaves notes, markers and pseudo boxes unchanged.
        if (player != null) {
            playerNotes = player.getNotes();
            // The notes are written onto getPlayer(), which is the same object when callers pass
            // getPlayer(), as every call in this class does.
            getPlayer().setNotes(playerNotes);
            // Any non-empty text counts as notes; getNotes() is expected to return a non-null
            // string, since length() is called on it.
            boolean noted = playerNotes.length() > 0;
            for (JLabel notesLabel : notesLabels) {
                if (noted) {
                    notesLabel.setVisible(true);

                    // Same tooltip layout as the info boxes, with the pseudo taken from the
                    // player; null disables it.
                    String tooltip = !SelnolinApplication.getParametersService().isShowTooltips() ? null : "<html>" + SelnolinApplication.getParametersService().getSpanToolTips()
                                    + "<b>" + getPlayer().getPseudo() + " : </b><i>" + getCategoryName()
                                    + "</i><br>" + getPlayerNotes().replace("\n", "<br>") + "<br>-------------------<br>"
                                    + I18NManager.getMessage("hud.notes_click") + "<br>"
                                    + I18NManager.getMessage("hud.double_click") + "<br>"
                                    + I18NManager.getMessage("hud.double_right_click") + "</html>";

                    notesLabel.setToolTipText(tooltip);
                } else {
                    notesLabel.setVisible(false);
                }
            }
            // A snapshot of the list is iterated, so the loop does not depend on the live list
            // while each box updates.
            List<HudDataBox> labels = new ArrayList<>(pseudoLabels);
            for (HudDataBox label : labels) {
                // Each pseudo box is updated with its own configuration and percentage and then
                // shows the refreshed notes.
                label.update(label.getDataBlocConfiguration(), label.getStatisticConfiguration(), label.getPercentage());
            }
        }
    }


    public void updateCategory() {
        // Same manual-then-automatic choice as in update(); the manual category wins whenever it
        // is non-zero.
        int category = SelnolinApplication.getPlayerService().getManualPlayerCategory(getPlayer().getId(), getPlayer().getPseudo(), getPlayer().getRoomType());
        boolean hasManualCategory = category != 0;
        category = category == 0 ? getCategoryAuto() : category;

        // Hide-info mode without a manual category: the category name is blanked in all tooltips
        // and the border removed.
        if (hideInfos() && !hasManualCategory) {
            categoryName = "";
            for (HudDataBox label : labelsWithCategoryOnTooltips) {
                String tooltip = "<html>" + SelnolinApplication.getParametersService().getSpanToolTips()
                                + "<b>" + label.getPseudo() + " : </b><i>" + getCategoryName()
                                + "</i><br>" + getPlayerNotes().replace("\n", "<br>") + "<br>-------------------<br>"
                                + I18NManager.getMessage("hud.notes_click") + "<br>"
                                + I18NManager.getMessage("hud.double_click") + "<br>"
                                + I18NManager.getMessage("hud.double_right_click") + "</html>";
                label.setToolTipText(!SelnolinApplication.getParametersService().isShowTooltips() ? null : tooltip);
            }
            // A null border removes any colored frame from an earlier call.
            setBorder(null);
        } else {
            categoryName = SelnolinApplication.getHudDisplayService().getCategorisationName(category);
            for (HudDataBox label : labelsWithCategoryOnTooltips) {
                String tooltip = "<html>" + SelnolinApplication.getParametersService().getSpanToolTips()
                                + "<b>" + label.getPseudo() + " : </b><i>" + getCategoryName()
                                + "</i><br>" + getPlayerNotes().replace("\n", "<br>") + "<br>-------------------<br>"
                                + I18NManager.getMessage("hud.notes_click") + "<br>"
                                + I18NManager.getMessage("hud.double_click") + "<br>"
                                + I18NManager.getMessage("hud.double_right_click") + "</html>";
                label.setToolTipText(!SelnolinApplication.getParametersService().isShowTooltips() ? null : tooltip);
            }
            // Category 0 or below has no color, so no border is drawn.
            if (category <= 0) {
                setBorder(null);
            } else {
                DataConfiguration categoriesDataConfiguration = getDataConfiguration().getHelper().getDataConfiguration("categories");

                // Border thickness in pixels from the category size setting: 0 gives 1, 1 gives 4,
                // 3 gives 8, 4 gives 10, and 2 or any other value gives 6.
                int size = 6;
                if (categoriesDataConfiguration.getCategorySize() == 0) {
                    size = 1;
                } else if (categoriesDataConfiguration.getCategorySize() == 1) {
                    size = 4;
                } else if (categoriesDataConfiguration.getCategorySize() == 3) {
                    size = 8;
                } else if (categoriesDataConfiguration.getCategorySize() == 4) {
                    size = 10;
                }
                // BOTTOM = 3, TOP = 1
                switch (categoriesDataConfiguration.getTabPlacementInt()) {
                    case -1:
                        setBorder(new MatteBorder(size, size, size, size, getCategoryColor(category)));
                    break;
                    case 0: // None
                        setBorder(null);
                    break;
                    case /* JTabbedPane.TOP */1:
                        setBorder(new MatteBorder(size, 0, 0, 0, getCategoryColor(category)));
                    break;
                    case 2:
                        setBorder(new MatteBorder(0, size, 0, 0, getCategoryColor(category)));
                    break;
                    case 3:
                        setBorder(new MatteBorder(0, 0, size, 0, getCategoryColor(category)));
                    break;
                    case /* JTabbedPane.RIGHT */4:
                        setBorder(new MatteBorder(0, 0, 0, size, getCategoryColor(category)));
                    break;
                    default:
                    break;
                }
            }
        }
    }


    public int getNbHandsPlayed() {
        // Asks the player directly; a negative value makes createPlayerLabel use a 100/100
        // percentage and getCategoryColor use level 4.
        return getPlayer().getNbHandsPlayed();
    }


    public void updateFontSize() {
        // Refreshes notes first, so the markers have their tooltips and visibility before they are
        // resized.
        checkNotes(getPlayer());

        for (JHandToggleButton toggle : toggles) {
            toggle.setFont(HUDFont.deriveFont((float) (getDataConfiguration().getTabFontSize() * getRatio())));
        }

        for (JPanel tabPanel : tabsPanels) {
            if (tabPanel.getLayout() instanceof VerticalLayout) {
                ((VerticalLayout) tabPanel.getLayout()).setGap(Math.round(getDataConfiguration().getLineSpacing() * getRatio()));
            }
        }
        for (DataBlocLabel dataBlocLabel : dataBlocLabels) {
            dataBlocLabel.updateFontSize(getRatio());
        }

        for (HudDataBox hudDataBox : hudDataBoxes) {
            hudDataBox.updateFontSize(getRatio());
        }

        // These boxes are also in hudDataBoxes, so their font is updated twice with the same
        // ratio.
        for (HudDataBox hudDataBox : labelsWithCategoryOnTooltips) {
            hudDataBox.updateFontSize(getRatio());
        }

        // Marker font is 8 points times the ratio with a floor of 5: ratio 0.5 gives 4, which is
        // raised to 5.
        float newFontSize = (float) (8 * getRatio());
        newFontSize = newFontSize <= 5 ? 5 : newFontSize;

        for (JLabel noteLabel : notesLabels) {
            noteLabel.setFont(noteLabel.getFont().deriveFont(newFontSize));
        }
    }


    public int getCurrentTabIndex() {
        return currentTabIndex;
    }


    public void setCurrentTabIndex(int currentTabIndex) {
        // Stores the index only; the overload taking a boolean also rebuilds the visible content.
        this.currentTabIndex = currentTabIndex;
    }


    public void setCurrentTabIndex(int currentTabIndex, boolean insideEvent) {
        // The boolean is passed as true from the toggle action and false from createPlayerLabel.
        setCurrentTabIndex(currentTabIndex);
        // Read before the rebuild, so badges that were shown are attached again at the end.
        boolean hasBadges = badgesPanel.isVisible();

        // centerPanel is emptied and refilled with exactly one tab panel and, when there are
        // several tabs, the toggles.
        centerPanel.removeAll();

        if (tabsPanels.size() > 0) {
            // With a single tab, no toggles are shown; its panel fills the center alone.
            if (toggles.size() == 1) {
                centerPanel.add(tabsPanels.get(0), BorderLayout.CENTER);
            } else {
                // An index past the last toggle falls back to tab 0; the stored index itself is
                // not changed.
                if (toggles.size() > currentTabIndex) {
                    ((JHandToggleButton) toggles.get(getCurrentTabIndex())).setSelected(true);
                    centerPanel.add(tabsPanels.get(currentTabIndex), BorderLayout.CENTER);
                } else {
                    ((JHandToggleButton) toggles.get(0)).setSelected(true);
                    centerPanel.add(tabsPanels.get(0), BorderLayout.CENTER);
                }

                // Any placement other than "North" or "South" stacks the toggles vertically; those
                // two lay them out in a left-aligned row.
                if (!getDataConfiguration().getTabPlacement().equals("North") && !getDataConfiguration().getTabPlacement().equals("South")) {
                    togglesPanel.setLayout(new VerticalLayout(0));
                } else {
                    togglesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
                }

                // The placement string doubles as the BorderLayout constraint for the toggles
                // inside centerPanel.
                centerPanel.add(togglesPanel, getDataConfiguration().getTabPlacement());
            }
        }
        // Clearing the group first lets the current toggle be selected cleanly when several tabs
        // exist.
        if (currentTabIndex < toggles.size()) {
            togglesGroup.clearSelection();
            toggles.get(currentTabIndex).setSelected(true);
        }

        if (hasBadges) {

            DataConfiguration badgesDataConfiguration = getDataConfiguration().getHelper().getDataConfiguration("notes");
            // add() on a component that already has a parent first removes it from that parent, so
            // the badges panel is not duplicated.
            add(badgesPanel, badgesDataConfiguration.getTabPlacement());
        }

        try {
            // Pack and repaint errors, including a missing window, are ignored.
            getHudPlayerWindow().doPack("setCurrentTabIndex");
            getHudPlayerWindow().repaint("setCurrentTabIndex");
        } catch (Exception e) {
        }
    }


    public void statRightClicked(DataBlocConfiguration dataBlocConfiguration,
                    StatisticConfiguration statisticConfiguration, int tab, int statIndex, MouseEvent evt) {
        // Non-info statistics open the detailed HUD dialog positioned on this tab and statistic
        // index; info statistics whose name starts with "pseudo" get the copy popup instead.
        if (statisticConfiguration.getStatistic().getStatisticType() != StatisticType.INFOS) {
            // The filters follow the same rules as getProfileHelper: session-only and table
            // methods filter on the game, and hero-only methods add a heads-up or
            // hero-versus-player filter.
            FilterNode copyConfig = new FilterNode(getDataConfiguration().getHelper());

            if (isHero()) {
                if (getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS) {
                    copyConfig.setFilter("session_name", "ID:" + getHudPlayerWindow().getGame().getId());
                } else if (getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE) {
                    copyConfig.setFilter("session_name", "ID:" + getHudPlayerWindow().getGame().getId());
                    copyConfig.setFilter("table_id", getHudPlayerWindow().getGame().getTable());
                } else if (getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VSHERO) {
                    // Only at a two-seat table: the session name becomes the other player's pseudo
                    // in square brackets, for example "[Opponent]".
                    if (getHudPlayerWindow().getMonitoredWindow().getGame().getNbSeats() == 2) {
                        for (PokerPlayer otherPlayer : getHudPlayerWindow().getMonitoredWindow().getGame().getLastHand().getPlayers()) {
                            if (!otherPlayer.equals(getHudPlayerWindow().getMonitoredWindow().getGame().getHero())) {
                                copyConfig.setFilter("session_name", "[" + otherPlayer.getPseudo() + "]");
                            }
                        }
                    }
                } else if (getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS) {
                    // Added only when the summary holds a positive hero-versus-player id.
                    if (getStatisticsSummary().getHeroVsPlayerId() > 0) {
                        copyConfig.setFilter("hero_vs_player", getStatisticsSummary().getHeroVsPlayerId());
                    }
                }
            } else {
                if (getDataConfiguration().getHelper().getMethodOpponents() == StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS) {
                    copyConfig.setFilter("session_name", "ID:" + getHudPlayerWindow().getGame().getId());
                } else if (getDataConfiguration().getHelper().getMethodOpponents() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE) {
                    copyConfig.setFilter("session_name", "ID:" + getHudPlayerWindow().getGame().getId());
                    copyConfig.setFilter("table_id", getHudPlayerWindow().getGame().getTable());
                }
            }
            copyConfig.setModule(getStatisticsSummary().getSessionType());

            // The player carries the current session type into the dialog.
            getPlayer().setSessionType(getSessionType());

            // tab and statIndex open the dialog on the clicked statistic; statClicked passes -1
            // for both.
            SelnolinWindow.getWindow().openDetailedHudDialog(
                            getDataConfiguration().getHelper(),
                            getPlayer(),
                            isHero(),
                            isGlobal(),
                            hudPlayerWindow.getPlayerOverlay(),
                            tab,
                            statIndex,
                            getStatisticsSummary().getGameVariant(),
                            getHudPlayerWindow().getGame(),
                            getHudPlayerWindow().getMonitoredWindow());
        } else if (statisticConfiguration.getStatistic().name().startsWith("pseudo")) {
            // Popup menu to copy the player's notes and pseudo to the clipboard
            final JPopupMenu popup = new JPopupMenu();

            XMenuItem item = new XMenuItem(I18NManager.getMessage("player.notes_copy"));
            // Reads the player field directly; the item is disabled when the notes are empty.
            item.setEnabled(!player.getNotes().isEmpty());
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    StringSelection stringSelection = new StringSelection(getPlayer().getNotes());
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(stringSelection, HudLabel.this);

                    popup.removeAll();
                    popup.add(new JLabel(I18NManager.getMessage("player.notes_copied")));
                    popup.revalidate();
                    popup.repaint();
                    int x = evt.getComponent().getWidth() / 2;
                    int y = evt.getComponent().getHeight() / 2;
                    popup.show(evt.getComponent(), x, y);
                    new Thread() {

                        @Override
                        public void run() {
                            GuiUtils.doSleep(1000);
                            popup.setVisible(false);
                        }
                    }.start();
                }
            });
            popup.add(item);

            item = new XMenuItem(I18NManager.getMessage("player.pseudo_copy"));
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    StringSelection stringSelection = new StringSelection(getPlayer().getPseudo());
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(stringSelection, HudLabel.this);

                    popup.removeAll();
                    popup.add(new JLabel(I18NManager.getMessage("player.pseudo_copied")));
                    popup.revalidate();
                    popup.repaint();
                    int x = evt.getComponent().getWidth() / 2;
                    int y = evt.getComponent().getHeight() / 2;
                    popup.show(evt.getComponent(), x, y);
                    new Thread() {

                        @Override
                        public void run() {
                            GuiUtils.doSleep(1000);
                            popup.setVisible(false);
                        }
                    }.start();
                }
            });
            popup.add(item);

            item = new XMenuItem(I18NManager.getMessage("player.pseudo_notes_copy"));
            // Disabled without notes, like the notes-only item.
            item.setEnabled(!player.getNotes().isEmpty());
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    StringSelection stringSelection = new StringSelection(getPlayer().getPseudo() + "\n" + getPlayer().getNotes());
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(stringSelection, HudLabel.this);

                    popup.removeAll();
                    popup.add(new JLabel(I18NManager.getMessage("player.pseudo_notes_copied")));
                    popup.revalidate();
                    popup.repaint();
                    int x = evt.getComponent().getWidth() / 2;
                    int y = evt.getComponent().getHeight() / 2;
                    popup.show(evt.getComponent(), x, y);
                    new Thread() {

                        @Override
                        public void run() {
                            GuiUtils.doSleep(1000);
                            popup.setVisible(false);
                        }
                    }.start();
                }
            });
            popup.add(item);

            // The statistics items follow the three copy items, as in the double-right-click
            // popup.
            addStatsItems(popup, evt);

            int x = evt.getComponent().getWidth() / 2;
            int y = evt.getComponent().getHeight() / 2;
            popup.show(evt.getComponent(), x, y);
        }
    }


    public void statClicked() {
        // When notes are disabled from the HUD, a left single click does nothing.
        if (!SelnolinApplication.getParametersService().isNotesDisabledFromHUD()) {
            FilterNode copyConfig = new FilterNode(getDataConfiguration().getHelper());
            if (isHero()) {
                if (getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS) {
                    copyConfig.setFilter("session_name", "ID:" + getHudPlayerWindow().getGame().getId());
                } else if (getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE) {
                    copyConfig.setFilter("session_name", "ID:" + getHudPlayerWindow().getGame().getId());
                    copyConfig.setFilter("table_id", getHudPlayerWindow().getGame().getTable());
                } else if (getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VSHERO) {
                    if (getHudPlayerWindow().getMonitoredWindow().getGame().getNbSeats() == 2) {
                        for (PokerPlayer otherPlayer : getHudPlayerWindow().getMonitoredWindow().getGame().getLastHand().getPlayers()) {
                            if (!otherPlayer.equals(getHudPlayerWindow().getMonitoredWindow().getGame().getHero())) {
                                copyConfig.setFilter("session_name", "[" + otherPlayer.getPseudo() + "]");
                            }
                        }
                    }
                } else if (getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS) {
                    if (getStatisticsSummary().getHeroVsPlayerId() > 0) {
                        copyConfig.setFilter("hero_vs_player", getStatisticsSummary().getHeroVsPlayerId());
                    }
                }
            } else {
                if (getDataConfiguration().getHelper().getMethodOpponents() == StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS) {
                    copyConfig.setFilter("session_name", "ID:" + getHudPlayerWindow().getGame().getId());
                } else if (getDataConfiguration().getHelper().getMethodOpponents() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE) {
                    copyConfig.setFilter("session_name", "ID:" + getHudPlayerWindow().getGame().getId());
                    copyConfig.setFilter("table_id", getHudPlayerWindow().getGame().getTable());
                }
            }
            copyConfig.setModule(getStatisticsSummary().getSessionType());

            getPlayer().setSessionType(getSessionType());

            // -1 for tab and statistic index opens the detailed dialog without a preselected
            // statistic.
            SelnolinWindow.getWindow().openDetailedHudDialog(
                            getDataConfiguration().getHelper(),
                            getPlayer(),
                            isHero(),
                            isGlobal(),
                            hudPlayerWindow.getPlayerOverlay(),
                            -1,
                            -1,
                            getStatisticsSummary().getGameVariant(),
                            getHudPlayerWindow().getGame(),
                            getHudPlayerWindow().getMonitoredWindow());
        }
    }


    public void statDoubleClicked() {
        // The session type is set on the player before the profile dialog reads it.
        getPlayer().setSessionType(getSessionType());

        // The profile dialog receives this panel as well as a profile helper carrying the current
        // filters.
        SelnolinWindow.getWindow().openProfileDialog(
                        getProfileHelper(),
                        getPlayer(),
                        isHero(),
                        isGlobal(),
                        getHudPlayerWindow().getMonitoredWindow().getReferenceDialog(),
                        this,
                        getStatisticsSummary().getGameVariant(),
                        getHudPlayerWindow().getGame(),
                        getHudPlayerWindow().getMonitoredWindow());
    }


    private Helper getProfileHelper() {
        // Copies the current helper's filters, then adds the ones the statistic method needs. For
        // example a hero using CURRENT_TABLE in game 57 at table 3 gets session_name "ID:57" and
        // table_id 3.
        FilterNode copyConfig = new FilterNode(getDataConfiguration().getHelper());
        if (isHero()) {
            if (getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS) {
                copyConfig.setFilter("session_name", "ID:" + getHudPlayerWindow().getGame().getId());
            } else if (getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE) {
                copyConfig.setFilter("session_name", "ID:" + getHudPlayerWindow().getGame().getId());
                copyConfig.setFilter("table_id", getHudPlayerWindow().getGame().getTable());
            } else if (getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VSHERO) {
                if (getHudPlayerWindow().getMonitoredWindow().getGame().getNbSeats() == 2) {
                    for (PokerPlayer otherPlayer : getHudPlayerWindow().getMonitoredWindow().getGame().getLastHand().getPlayers()) {
                        if (!otherPlayer.equals(getHudPlayerWindow().getMonitoredWindow().getGame().getHero())) {
                            copyConfig.setFilter("session_name", "[" + otherPlayer.getPseudo() + "]");
                        }
                    }
                }
            } else if (getDataConfiguration().getHelper().getMethodHero() == StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS) {
                if (getStatisticsSummary().getHeroVsPlayerId() > 0) {
                    copyConfig.setFilter("hero_vs_player", getStatisticsSummary().getHeroVsPlayerId());
                }
            }
        } else {
            if (getDataConfiguration().getHelper().getMethodOpponents() == StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS) {
                copyConfig.setFilter("session_name", "ID:" + getHudPlayerWindow().getGame().getId());
            } else if (getDataConfiguration().getHelper().getMethodOpponents() == StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE) {
                copyConfig.setFilter("session_name", "ID:" + getHudPlayerWindow().getGame().getId());
                copyConfig.setFilter("table_id", getHudPlayerWindow().getGame().getTable());
            }
        }
        // The module is set from the summary's session type.
        copyConfig.setModule(getStatisticsSummary().getSessionType());

        // The copy comes from the helper registered under the configuration's profile_id, with the
        // computed filters laid over its own.
        Helper copy = SelnolinApplication.getHUDService().getHelper(getDataConfiguration().getHelper().getFilterInt("profile_id"));
        copy.overrideFiltersProperties(copyConfig.getFilters());

        return copy;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }


    /**
     * The base panel is never the hero; child boxes ask through their overrides, so a subclass
     * changes them all at once.
     */
    public boolean isHero() {
        return false;
    }


    /**
     * The base panel always reports global statistics, which makes getProfileRows use the global
     * method.
     */
    public boolean isGlobal() {
        return true;
    }


    /**
     * Base scale factor for fonts and line gaps; updateFontSize multiplies by it.
     */
    public float getRatio() {
        return 1.0f;
    }


    /**
     * Passed on to every StatisticLabel through its isInFullProfile override.
     */
    public boolean isInFullProfile() {
        return false;
    }


    public PokerPlayer getPlayer() {
        return player;
    }


    public void setPlayer(PokerPlayer player) {
        this.player = player;
    }


    public DataConfiguration getDataConfiguration() {
        return dataConfiguration;
    }


    /**
     * Starting chips in the replayer, current chips otherwise: 2500 chips with a 100 big blind
     * gives 25. A big blind of 0 or less gives -1.
     */
    public int getNbBB() {
        float chips;
        if (getHudPlayerWindow() != null && getHudPlayerWindow().isReplayer()) {
            chips = getPlayer().getStartingChips();
        } else {
            chips = getPlayer().getChips();
        }
        if (bigBlind > 0) {
            return (int) (chips / bigBlind);
        }

        return -1;
    }


    public Color getNbBBColor() {
        // Current chips are used even in the replayer. Thresholds, each strict: above 150, 80, 50,
        // 20, 10, else the last color; 60 big blinds picks the 50 band.
        float chips = getPlayer().getChips();

        // With a zero big blind the float division yields infinity, which the int cast turns into
        // Integer.MAX_VALUE (0 chips gives NaN, cast to 0).
        int nbBB = (int) (chips / bigBlind);

        if (nbBB > 150) {
            return COLOR_SELECTION_SELNOLIN_3;
        }

        if (nbBB > 80) {
            return COLOR_SELECTION_SELNOLIN_2;
        }

        if (nbBB > 50) {
            return COLOR_RESISTANCE_SELNOLIN_3;
        }

        if (nbBB > 20) {
            return COLOR_RESISTANCE_SELNOLIN_2;
        }

        if (nbBB > 10) {
            return COLOR_AGRESSION_SELNOLIN_2;
        }

        return COLOR_AGRESSION_SELNOLIN_3;
    }


    public float getZoneInM() {
        // Replayer stacks use starting chips and live stacks use current chips, so the first
        // assignment is always replaced.
        float chips = getPlayer().getStartingChips();

        if (getHudPlayerWindow() != null && getHudPlayerWindow().isReplayer()) {
            chips = getPlayer().getStartingChips();
        } else {
            chips = getPlayer().getChips();
        }
        // M = stack / (blinds + antes): 3000 / 150 = 20, then passed through get1Float.
        float m = chips / blindsAndAntes;
        return SelnolinUtils.get1Float(m);
    }


    /** M effectif */
    public float getZoneInMEffectif() {
        // Defaults to 10 players when the last hand cannot be read, so the effective M then equals
        // M.
        int nbPlayers = 10;
        try {
            nbPlayers = getHudPlayerWindow().getMonitoredWindow().getGame().getLastHand().getNbPlayers();
        } catch (Exception e) {
        }

        // Effective M = M × players / 10: an M of 20 at a 6-player hand gives 12.
        return SelnolinUtils.get1Float((getZoneInM() * nbPlayers) / 10);
    }


    /** Bounty power */
    public float getBountyPower() {
        // Without a window a fixed 1.5 is returned.
        if (getHudPlayerWindow() == null) {
            return 1.5f;
        }

        if (getHudPlayerWindow().isReplayer()) {
            // The replayer gets -1.
            return -1;
        }

        try {
            PokerGame game = getHudPlayerWindow().getMonitoredWindow().getGame();
            // The reference bounty and stack come from the hero's entry in the game's first hand.
            PokerPlayer start = game.getFirstHand().getPlayer(game.getPseudoHero());

            float chips = getPlayer().getChips();

            // Any missing or non-positive input gives -1; the negated comparisons also reject NaN
            // values.
            if (start == null || !(start.getBounty() > 0) || !(start.getStartingChips() > 0) || !(getPlayer().getBounty() > 0)
                            || !(chips > 0)) {
                return -1;
            }

            // Bounty ratio over stack ratio: a 20 bounty against a starting 10, with 3000 chips
            // against a starting 1500, gives 2 / 2 = 1.0.
            float bountyPower = (getPlayer().getBounty() / start.getBounty()) / (chips / start.getStartingChips());

            return bountyPower;
        } catch (Exception e) {
            // Any exception while reading the game or players also gives -1.
            return -1;
        }
    }


    public Color getMEffectifColor() {
        // Defaults to 10 players when the last hand cannot be read, as in getZoneInMEffectif.
        int nbPlayers = 10;
        try {
            nbPlayers = getHudPlayerWindow().getMonitoredWindow().getGame().getLastHand().getNbPlayers();
        } catch (Exception e) {
        }

        float chips = getPlayer().getStartingChips();

        if (getHudPlayerWindow() != null && getHudPlayerWindow().isReplayer()) {
            chips = getPlayer().getStartingChips();
        } else {
            chips = getPlayer().getChips();
        }

        // Effective M as an int: 4000 chips at 6 players with 200 in blinds and antes gives 24000
        // / 2000 = 12, which falls in the yellow band.
        int m = (int) ((chips * nbPlayers) / (blindsAndAntes * 10));

        // Strict thresholds 20, 10, 5 and 1; an effective M of 1 or less is shown in white.
        if (m > 20) {
            return COLOR_SELECTION_SELNOLIN_2;
        }

        if (m > 10) {
            return Color.yellow;
        }

        if (m > 5) {
            return COLOR_RESISTANCE_SELNOLIN_2;
        }

        if (m > 1) {
            return COLOR_AGRESSION_SELNOLIN_3;
        }

        return Color.WHITE;
    }


    public Color getLabelBackground() {
        // Falls back to black when no configuration or helper is set.
        DataConfiguration conf = getDataConfiguration();
        Helper helper = (conf == null ? null : conf.getHelper());
        return helper == null ? Color.BLACK : helper.getLabelBackground();
    }


    public Color getMColor() {
        float chips = getPlayer().getStartingChips();

        if (getHudPlayerWindow() != null && getHudPlayerWindow().isReplayer()) {
            chips = getPlayer().getStartingChips();
        } else {
            chips = getPlayer().getChips();
        }

        // Integer M: 1200 chips over 100 gives 12, yellow; the thresholds match getMEffectifColor.
        int m = (int) (chips / blindsAndAntes);

        if (m > 20) {
            return COLOR_SELECTION_SELNOLIN_2;
        }

        if (m > 10) {
            return Color.yellow;
        }

        if (m > 5) {
            return COLOR_RESISTANCE_SELNOLIN_2;
        }

        if (m > 1) {
            return COLOR_AGRESSION_SELNOLIN_3;
        }

        return Color.WHITE;
    }


    public Color getCategoryColor(int category) {
        // Red when no player is set.
        if (getPlayer() == null) {
            return Color.red;
        }

        // Players with a negative played-hand count get the level-4 color whatever their category.
        return getNbHandsPlayed() >= 0 ? SelnolinApplication.getHudDisplayService().getCategorisationColorsConfig().getLevelColor(category)
                        : SelnolinApplication.getHudDisplayService().getCategorisationColorsConfig().getLevelColor((int) 4);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////


    public boolean isHudMode() {
        return hudMode;
    }


    public void setHudMode(boolean hudMode) {
        this.hudMode = hudMode;
    }


    public int getSessionType() {
        // Session type comes from the shared summary: 1 enables MTT-only statistics and 2
        // cash-only ones.
        return getStatisticsSummary().getSessionType();
    }


    public boolean isDragged() {
        return dragged;
    }


    public void setDragged(boolean dragged) {
        // Set from outside while the HUD is dragged; every MouseEventAdapter checks it.
        this.dragged = dragged;
    }


    public StatisticSummary getStatisticsSummary() {
        return statisticsSummary;
    }


    public void delete() {
        // Clears the statistic profiles held by the shared summary.
        getStatisticsSummary().resetStatisticProfiles();
    }


    public PokerVariables.Currency getCurrency() {
        return currency;
    }


    public void setCurrency(PokerVariables.Currency currency) {
        this.currency = currency;
    }


    public int getNbHands(StatisticConfiguration stat) {
        // Hand count for one statistic, read from the shared summary.
        return getStatisticsSummary().getNbHands(stat);
    }


    public String getCategoryName() {
        return categoryName;
    }


    public String getPlayerNotes() {
        return playerNotes;
    }


    public void setDataConfiguration(DataConfiguration dataConfiguration) {
        this.dataConfiguration = dataConfiguration;
    }


    /**
     * When overridden to return true, badges are not built, statistic labels merge and automatic
     * category names are hidden.
     */
    public boolean hideInfos() {
        return false;
    }


    public List<JPanel> getTabsPanels() {
        // Returns the live list that createPlayerLabel clears and refills.
        return tabsPanels;
    }


    public ButtonGroup getTogglesGroup() {
        return togglesGroup;
    }
}
