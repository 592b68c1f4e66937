/*
 * Modal dialog for picking one statistic, either from a category tree or from a name search, with
 * the choice held in tempStatistic for the opener to read once the dialog hides. The constructor
 * has createNodes build the main tree, which is either the HUD profile layout with info statistics
 * or a street, context and action-type hierarchy from the statistic service, and fills the nodes
 * map along the way. Selecting a statistic leaf in either tree updates the info header and calls
 * setTempStatistic, and a double click calls apply, which only hides the dialog. Cancel stores
 * Statistic.empty before hiding, and close goes through cancel. The nodes map lets
 * setTempStatistic and search-tree clicks jump to the matching node in the main tree.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.SimpleHeader;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.component.common.XSearchField;
import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class XFilterStatisticDialog extends XDialog implements StatisticVariables, HudVariables {

    /**
     * The current choice starts as Statistic.unknown. It becomes Statistic.empty on cancel, so the
     * opener can tell a cancel apart from a choice.
     */
    private Statistic tempStatistic = Statistic.unknown;
    /**
     * Profile configuration of the selected statistic. It is non-null only when the selected node
     * was built from a StatisticConfiguration, and null for service-built and search-only
     * statistics.
     */
    private StatisticConfiguration statisticFromProfile = null;
    protected XSearchField chooseStatSearchField = SelnolinApplication.getGuiService().createSearchField(12);
    private final JPanel choosingPanel = new JPanel(new BorderLayout(0, 0));
    private final SimpleHeader infoHeader = new SimpleHeader(null, "");
    private final JPanel globalOptionsPanel = new JPanel(new BorderLayout(0, 0));
    private final JPanel optionsPanel = new JPanel(new BorderLayout(0, 0));
    /**
     * Tab 0 holds the main tree and tab 1 the search panel. setTempStatistic and the search action
     * switch between them by these indices.
     */
    private final XTabbedPane treesPanel = SelnolinApplication.getGuiService().createTabbedPane();
    private final JTree tree;
    private final JTree searchTree;
    /**
     * Hidden root of the search tree; its label is never shown because the root is not visible.
     */
    private final DefaultMutableTreeNode searchTreeRoot = new DefaultMutableTreeNode("SEARCH");
    protected JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.apply"));
    protected JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

    private final XFilterStatisticPanel filterStatisticsPanel;

    /**
     * The panel supplies the title, the profile id and the amounts and infosHud flags. The
     * statistic is located in the tree at the end of construction, and delete only decides whether
     * the top button is added.
     */
    public XFilterStatisticDialog(XFilterStatisticPanel panel, final Statistic statistic, boolean delete) {
        super(GuiUtils.getWindowAncestor(panel));
        // This must be assigned before createNodes runs below, because the infosHud branch reads
        // the profile id through this field.
        this.filterStatisticsPanel = panel;
        setTitle(panel.getTitle());
        setModal(true);
        setSize(new Dimension(500, 500));
        setPreferredSize(getSize());
        setResizable(false);

        // In amounts or delete mode, a top button lets the user reset the choice to
        // Statistic.unknown, which clears the header title and description without hiding the
        // dialog.
        if (panel.isAmounts() || delete) {

            final JHandButton allItem = new JHandButton(I18NManager.getMessage("profil.hands.nbHands"));
            allItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent event) {
                    setTempStatistic(Statistic.unknown, false);
                }
            });
            add(allItem, BorderLayout.NORTH);
        }

        JPanel editionToolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        editionToolbar.setBackground(toolbarColor);
        editionToolbar.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        applyButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                apply();

            }
        });
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Disables apply before cancel stores Statistic.empty and hides the dialog.
                applyButton.setEnabled(false);
                cancel();

            }
        });
        editionToolbar.add(applyButton);
        editionToolbar.add(cancelButton);

        DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode("");
        // Fills the nodes map as well as the tree, so any later setTempStatistic call can find
        // statistic nodes.
        createNodes(treeRoot, panel.isInfosHud());
        tree = new JTree(treeRoot);
        tree.setRootVisible(false);

        // Casts to DefaultTreeCellRenderer on the assumption that the tree keeps its default
        // renderer. Removing the icons leaves only the text from StatisticInfo.toString for each
        // row.
        DefaultTreeCellRenderer treeRenderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
        treeRenderer.setTextSelectionColor(Color.white);
        treeRenderer.setBackgroundSelectionColor(selectedLineColor);
        treeRenderer.setBorderSelectionColor(selectedLineColor);
        treeRenderer.setLeafIcon(null);
        treeRenderer.setClosedIcon(null);
        treeRenderer.setOpenIcon(null);

        tree.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Left mouse click
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // Picks the row nearest the click, so a click below the last row selects the
                    // last row. setSelectionRow also fires the selection listener below, so the
                    // header and choice are set twice; this handler adds the double-click apply.
                    final int closestRow = tree.getClosestRowForLocation(e.getX(), e.getY());
                    tree.setSelectionRow(closestRow);

                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                    // Category nodes carry isStat false, so clicking them changes neither the
                    // header nor the choice.
                    StatisticInfo nodeInfo = (StatisticInfo) node.getUserObject();
                    if (nodeInfo.isStat()) {
                        getInfoHeader().setTitle(I18NManager.getMessage("statistics." + nodeInfo.getStatistic()));
                        getInfoHeader().setDescription(SelnolinUtils.getDescription(nodeInfo.getStatistic(), true));
                        // For service-built nodes getStatisticConfiguration returns null, which
                        // clears any earlier profile configuration.
                        setStatisticFromProfile(nodeInfo.getStatisticConfiguration());
                        setTempStatistic(nodeInfo.getStatistic(), false);
                        if (e.getClickCount() == 2) {
                            apply();
                        }
                    }
                }
            }
        });

        // Handles selection changes from the keyboard and from setSelectionPath calls made
        // elsewhere in this class, including setTempStatistic and search-tree clicks. Each change
        // updates the header, the profile configuration and the choice without re-locating it.
        tree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent arg0) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                // Null when the selection is cleared.
                if (node != null) {
                    StatisticInfo nodeInfo = (StatisticInfo) node.getUserObject();
                    if (nodeInfo.isStat()) {
                        getInfoHeader().setTitle(I18NManager.getMessage("statistics." + nodeInfo.getStatistic()));
                        getInfoHeader().setDescription(SelnolinUtils.getDescription(nodeInfo.getStatistic(), true));
                        setStatisticFromProfile(nodeInfo.getStatisticConfiguration());
                        setTempStatistic(nodeInfo.getStatistic(), false);
                    }
                }
            }
        });
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setBorder(new EmptyBorder(5, 5, 0, 0));

        chooseStatSearchField.setFocusCycleRoot(false);

        searchTree = new JTree(searchTreeRoot);
        searchTree.setRootVisible(false);

        DefaultTreeCellRenderer searchRenderer = (DefaultTreeCellRenderer) searchTree.getCellRenderer();
        searchRenderer.setTextSelectionColor(Color.white);
        searchRenderer.setBackgroundSelectionColor(selectedLineColor);
        searchRenderer.setBorderSelectionColor(selectedLineColor);
        searchRenderer.setLeafIcon(null);
        searchRenderer.setClosedIcon(null);
        searchRenderer.setOpenIcon(null);
        searchTree.putClientProperty("JTree.lineStyle", "Angled");
        searchTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        searchTree.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Left mouse click
                if (SwingUtilities.isLeftMouseButton(e)) {
                    final int closestRow = searchTree.getClosestRowForLocation(e.getX(), e.getY());
                    searchTree.setSelectionRow(closestRow);

                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) searchTree.getLastSelectedPathComponent();
                    if (node != null) {
                        StatisticInfo nodeInfo = (StatisticInfo) node.getUserObject();
                        if (nodeInfo.isStat()) {
                            SelnolinUtils.info(nodeInfo.toString());
                            getInfoHeader().setTitle(I18NManager.getMessage("statistics." + nodeInfo.getStatistic()));
                            getInfoHeader().setDescription(SelnolinUtils.getDescription(nodeInfo.getStatistic(), true));

                            // A statistic that also exists in the main tree is selected there.
                            // That selection fires the main tree's listener, which sets the choice
                            // together with its profile configuration. Otherwise the choice is set
                            // here directly with no profile configuration.
                            DefaultMutableTreeNode searchedNode = nodes.get(nodeInfo.getStatistic());
                            if (searchedNode != null) {
                                TreePath path = new TreePath(searchedNode.getPath());
                                tree.getSelectionModel().setSelectionPath(path);
                                tree.scrollPathToVisible(path);
                            } else {
                                setStatisticFromProfile(null);
                                setTempStatistic(nodeInfo.getStatistic(), false);
                            }
                            // A double click applies whichever branch above recorded the choice.
                            if (e.getClickCount() == 2) {
                                apply();
                            }
                        }
                    }
                }
            }
        });
        searchTree.setBorder(new EmptyBorder(5, 5, 0, 0));

        JPanel searchPanel = new JPanel(new BorderLayout(0, 0));
        searchPanel.add(chooseStatSearchField.getComponent(), BorderLayout.NORTH);
        XScrollPane scrollSearchTree = new XScrollPane(searchTree);
        XScrollPane scrollTree = new XScrollPane(tree);
        searchPanel.add(scrollSearchTree, BorderLayout.CENTER);

        chooseStatSearchField.setPromptText(I18NManager.getMessage("tabs.mypoker.filters.stats.choose_button"));
        chooseStatSearchField.setSearchPopupButtonEnabled(false);
        Action searchStatsAction = new AbstractAction() {

            // Rebuilds the search results from scratch on each run. The query is upper-cased
            // before it is passed to searchStatisticsByName. A blank query leaves the search tree
            // empty and keeps the current tab.
            public void actionPerformed(ActionEvent evt) {
                searchTreeRoot.removeAllChildren();
                String text = chooseStatSearchField.getText().toUpperCase();
                DefaultTreeModel model = (DefaultTreeModel) searchTree.getModel();
                if (text.trim().length() > 0) {
                    // A non-blank query switches to tab 1 so the results are visible.
                    treesPanel.setSelectedIndex(1);
                    List<Statistic> stats = SelnolinApplication.getStatisticService().searchStatisticsByName(text);
                    DefaultMutableTreeNode menu;
                    for (Statistic statistic : stats) {
                        // Each result becomes a leaf labelled "code - name" from two message keys,
                        // and it has no profile configuration.
                        menu = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics." + statistic) + " - " + I18NManager.getMessage("statistics.name." + statistic), statistic, true));
                        model.insertNodeInto(menu, searchTreeRoot, searchTreeRoot.getChildCount());
                    }
                }
                // Reload runs even when no nodes were inserted, so clearing the query also clears
                // the shown results.
                model.reload(searchTreeRoot);
            }
        };
        searchStatsAction.putValue(Action.SHORT_DESCRIPTION, I18NManager.getMessage("tabs.mypoker.filters.stats.choose_button"));

        chooseStatSearchField.setSearchAction(searchStatsAction);
        // With AUTO mode and a 400 delay the action is triggered by the field itself, since the
        // search button is hidden on the next lines.
        chooseStatSearchField.setSearchMode("AUTO");
        chooseStatSearchField.setSearchDelay(400);
        chooseStatSearchField.setShowSearchButton(false);

        treesPanel.setPreferredSize(new Dimension(275, 250));
        // In infosHud mode the first tab title includes the in-memory profile's name; otherwise a
        // generic title is used.
        treesPanel.addTab(panel.isInfosHud() ? I18NManager.getMessage("filter.navigation.profile") + " : " + SelnolinApplication.getHUDService().getProfileInMemory(panel.getProfileId()).getName() : I18NManager.getMessage("filter.navigation.profile.title"), scrollTree);
        treesPanel.addTab(I18NManager.getMessage("general.buttons.search"), searchPanel);
        treesPanel.setSelectedIndex(0);

        optionsPanel.setBackground(selectedLineColor);
        optionsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));


        JLabel topLabel = new JLabel(I18NManager.getMessage("filter.statistic.settings"), JLabel.CENTER);
        topLabel.setBorder(new EmptyBorder(3, 0, 3, 0));
        topLabel.setBackground(Color.BLACK);
        topLabel.setOpaque(true);

        globalOptionsPanel.add(topLabel, BorderLayout.NORTH);
        globalOptionsPanel.add(optionsPanel, BorderLayout.CENTER);

        getChoosingPanel().add(globalOptionsPanel, BorderLayout.EAST);

        // In amounts mode the settings block on the east side is hidden, and the dialog shows only
        // the trees and the header.
        if (panel.isAmounts()) {
            getGlobalOptionsPanel().setVisible(false);
        }
        getInfoHeader().setPreferredSize(new Dimension(100, 130));
        getChoosingPanel().add(getInfoHeader(), BorderLayout.SOUTH);
        getChoosingPanel().add(treesPanel.getComponent(), BorderLayout.CENTER);

        add(getChoosingPanel(), BorderLayout.CENTER);
        add(editionToolbar, BorderLayout.SOUTH);
        // Locates the initial statistic with locateIntTree true. If it is in the main tree, the
        // selection listener also fills the header title and statisticFromProfile. Otherwise it is
        // shown as a single search result.
        setTempStatistic(statistic, true);
    }

    /**
     * Closing through close() behaves like cancel, so the opener reads Statistic.empty rather than
     * a half-made choice.
     */
    @Override
    protected void close() {
        cancel();
        super.close();
    }

    /**
     * Statistic.empty marks a cancelled choice. Hiding a modal dialog returns control to the code
     * that called setVisible(true).
     */
    public void cancel() {
        setTempStatistic(Statistic.empty, false);
        setVisible(false);
    }

    /**
     * Leaves tempStatistic as it is. Hiding the modal dialog is what hands the current choice back
     * to the opener.
     */
    public void apply() {
        setVisible(false);
    }
    /**
     * Declared after the constructor but initialised before its body runs, because field
     * initialisers run first. This is why createNodes can fill it. If a statistic is put twice,
     * the later node replaces the earlier one, so jumps go to the last occurrence.
     */
    private final HashMap<Statistic, DefaultMutableTreeNode> nodes = new HashMap<Statistic, DefaultMutableTreeNode>();

    /**
     * Builds one of two layouts under the hidden root. Every statistic leaf is recorded in nodes,
     * and category nodes use Statistic.empty with isStat false so click handlers ignore them.
     */
    private void createNodes(DefaultMutableTreeNode root, final boolean infosHud) {
        if (infosHud) {
            DefaultMutableTreeNode infoCategoryNode = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics.category.-1"), Statistic.empty, false));
            root.add(infoCategoryNode);

            for (Statistic stat : Statistic.getInfos()) {
                DefaultMutableTreeNode infoNode = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics.name." + stat), stat, true));
                infoCategoryNode.add(infoNode);
                nodes.put(stat, infoNode);
            }

            // Reads the layout of the profile named by the panel's profile id.
            Helper profile = SelnolinApplication.getHUDService().getProfileInMemory(filterStatisticsPanel.getProfileId());

            DataConfiguration dataConfiguration = profile.getDataConfiguration("profile");
            DefaultMutableTreeNode blocNode = null;
            DefaultMutableTreeNode tabNode = null;

            // Elements of a tab are read in order. A bloc element starts a new bloc node, and each
            // later statistic element goes under the most recent bloc. A tab node is added to the
            // root only once a bloc appears in it. Repeated add calls for the same child just move
            // it to the end, so each node appears once.
            for (DataTabConfiguration dataTabConfiguration : dataConfiguration.getDataTabConfigurations()) {
                tabNode = new DefaultMutableTreeNode(new StatisticInfo(dataTabConfiguration.getName(), Statistic.empty, false));
                for (TableContent content : dataTabConfiguration.getTabElements()) {
                    if (content instanceof DataBlocConfiguration) {
                        root.add(tabNode);
                        DataBlocConfiguration bloc = (DataBlocConfiguration) content;
                        blocNode = new DefaultMutableTreeNode(new StatisticInfo(bloc.getName(), Statistic.empty, false));
                    } else {
                        tabNode.add(blocNode);
                        // Any element that is not a bloc is cast to StatisticConfiguration, so the
                        // configuration is assumed to hold only these two kinds.
                        StatisticConfiguration stat = (StatisticConfiguration) content;
                        // Uses the configuration constructor, so selecting this leaf sets
                        // statisticFromProfile.
                        DefaultMutableTreeNode typeStatNode = new DefaultMutableTreeNode(new StatisticInfo(stat));
                        blocNode.add(typeStatNode);
                        nodes.put(stat.getStatistic(), typeStatNode);
                    }
                }
            }
        } else {

            DefaultMutableTreeNode typeStreetPreflop = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics.category." + GlobalStatisticType.STAT_PREFLOP),Statistic.empty,  false));
            // Preflop lists only the raise and 3-bet-plus contexts.
            StreetContext[] contexts = new StreetContext[]{StreetContext.CONTEXT_RAISE, StreetContext.CONTEXT_3BET_PLUS};
            for (StreetContext context : contexts) {
                DefaultMutableTreeNode typeActionNode = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("filter.navigation.actionPreflop" + context),Statistic.empty,  false));
                DefaultMutableTreeNode typeNode;

                for (final StatisticActionType actionType : StatisticActionType.getActionTypes()) {

                    typeNode = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics.tabs.general.group." + actionType),Statistic.empty,  false));
                    DefaultMutableTreeNode typeStatNode;
                    int stats = 0;
                    for (Statistic statistic : SelnolinApplication.getStatisticService().getStatisticList(GlobalStatisticType.STAT_PREFLOP, context, actionType)) {
                        typeStatNode = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics." + statistic) + " - " + I18NManager.getMessage("statistics.name." + statistic), statistic, true));
                        typeNode.add(typeStatNode);
                        nodes.put(statistic, typeStatNode);
                        stats++;
                    }
                    // Action groups with no statistics are dropped. Context nodes are added even
                    // when all their groups were dropped.
                    if (stats > 0) {
                        typeActionNode.add(typeNode);
                    }
                }
                typeStreetPreflop.add(typeActionNode);
            }
            root.add(typeStreetPreflop);

            DefaultMutableTreeNode typeStreetAgression = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics.category." + GlobalStatisticType.STAT_AGRESSION),Statistic.empty, false));

            for (final StreetContext context : StreetContext.getContexts()) {
                DefaultMutableTreeNode typeContext = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics.tabs.postflop." + context), Statistic.empty, false));
                // Aggression statistics are listed flat under each context, with the single
                // AGRESSION action type and no action-group level.
                List<Statistic> statistics = SelnolinApplication.getStatisticService().getStatisticList(GlobalStatisticType.STAT_AGRESSION, context, StatisticActionType.AGRESSION);
                DefaultMutableTreeNode typeStatNode;
                for (Statistic statistic : statistics) {
                    typeStatNode = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics." + statistic) + " - " + I18NManager.getMessage("statistics.name." + statistic), statistic, true));
                    nodes.put(statistic, typeStatNode);
                    typeContext.add(typeStatNode);
                }
                typeStreetAgression.add(typeContext);
            }
            root.add(typeStreetAgression);

            // Iterates numeric ids from flop to river inclusive and converts each back with
            // GlobalStatisticType.get. This relies on those street ids being consecutive, and the
            // category label key here uses the number rather than the enum.
            for (int street = GlobalStatisticType.STAT_FLOP.getId(); street <= GlobalStatisticType.STAT_RIVER.getId(); street++) {
                DefaultMutableTreeNode typeStreet = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics.category." + street), Statistic.empty, false));

                for (final StreetContext context : StreetContext.getContexts()) {
                    DefaultMutableTreeNode typeContext = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics.tabs.postflop." + context),Statistic.empty, false));
                    DefaultMutableTreeNode typeMenu;

                    for (final StatisticActionType type : StatisticActionType.getActionTypes()) {
                        typeMenu = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics.tabs.general.group." + type),Statistic.empty,  false));

                        List<Statistic> statistics = SelnolinApplication.getStatisticService().getStatisticList(GlobalStatisticType.get(street), context, type);
                        DefaultMutableTreeNode typeStat;
                        int stats = 0;
                        for (Statistic statistic : statistics) {
                            typeStat = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics." + statistic) + " - " + I18NManager.getMessage("statistics.name." + statistic), statistic, true));
                            nodes.put(statistic, typeStat);
                            typeMenu.add(typeStat);
                            stats++;
                        }
                        // As for preflop, an action group appears only if it holds at least one
                        // statistic.
                        if (stats > 0) {
                            typeContext.add(typeMenu);
                        }
                    }
                    typeStreet.add(typeContext);
                }
                root.add(typeStreet);
            }

            // The overall postflop category is built the same way as the per-street ones, using
            // STAT_POSTFLOP in place of a single street.
            DefaultMutableTreeNode typeStreet = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics.category." + GlobalStatisticType.STAT_POSTFLOP),Statistic.empty, false));

            for (final StreetContext context : StreetContext.getContexts()) {
                DefaultMutableTreeNode typeContext = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics.tabs.postflop." + context),Statistic.empty, false));

                DefaultMutableTreeNode typeMenu;
                for (final StatisticActionType type : StatisticActionType.getActionTypes()) {
                    typeMenu = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics.tabs.general.group." + type), Statistic.empty, false));

                    List<Statistic> statistics = SelnolinApplication.getStatisticService().getStatisticList(GlobalStatisticType.STAT_POSTFLOP, context, type);
                    DefaultMutableTreeNode typeStat;
                    int stats = 0;
                    for (Statistic statistic : statistics) {
                        typeStat = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics." + statistic) + " - " + I18NManager.getMessage("statistics.name." + statistic), statistic, true));
                        nodes.put(statistic, typeStat);
                        typeMenu.add(typeStat);
                        stats++;
                    }
                    if (stats > 0) {
                        typeContext.add(typeMenu);
                    }

                }
                typeStreet.add(typeContext);
            }
            root.add(typeStreet);
        }
    }

    /**
     * Tree node payload: the default renderer shows name through toString, and isStat tells leaves
     * from category headers.
     */
    private class StatisticInfo {

        public final String name;
        private final Statistic statistic;
        private final boolean stat;
        StatisticConfiguration statisticConfiguration;

        /**
         * Builds a profile leaf labelled "code - name" from the statistic's message keys. It keeps
         * the configuration so selection can pass it on.
         */
        public StatisticInfo(StatisticConfiguration statisticConfiguration) {
            this.name = I18NManager.getMessage("statistics." + statisticConfiguration.getStatistic()) + " - " + I18NManager.getMessage("statistics.name." + statisticConfiguration.getStatistic());
            this.statistic = statisticConfiguration.getStatistic();
            this.stat = true;
            this.statisticConfiguration = statisticConfiguration;
        }

        public StatisticConfiguration getStatisticConfiguration() {
            return statisticConfiguration;
        }

        /**
         * Used for category headers and service-built leaves. statisticConfiguration stays null
         * for these.
         */
        public StatisticInfo(String name, Statistic statistic, boolean isStat) {
            this.name = name;
            this.statistic = statistic;
            this.stat = isStat;
        }

        @Override
        public String toString() {
            return name;
        }

        public Statistic getStatistic() {
            return statistic;
        }

        public boolean isStat() {
            return stat;
        }
    }

    /**
     * Read after the modal dialog hides. It holds the chosen statistic, Statistic.unknown after a
     * reset or before any choice, or Statistic.empty after cancel.
     */
    public Statistic getTempStatistic() {
        return tempStatistic;
    }

    public void setStatisticFromProfile(final StatisticConfiguration fromProfile) {
        this.statisticFromProfile = fromProfile;
    }

    public StatisticConfiguration getStatisticFromProfile() {
        return statisticFromProfile;
    }

    /**
     * Stores the choice and refreshes the header. With locateIntTree set and a statistic other
     * than unknown, it also shows the statistic in a tree. Selecting a node here fires the main
     * tree's listener, which calls back with locateIntTree false. That nested call sees an
     * unchanged statistic, so it does not recurse again.
     */
    public void setTempStatistic(final Statistic statistic, boolean locateIntTree) {
        // Reference comparison; for example, with X already held and X passed again, isNewStat is
        // false and the tree is only scrolled, not reselected.
        boolean isNewStat = statistic != this.tempStatistic;
        this.tempStatistic = statistic;
        searchTree.requestFocus();
        searchTree.requestFocusInWindow();
        // Only the description is refreshed here. The title comes from the click and selection
        // handlers, or from the search-only branch below.
        if (statistic != Statistic.unknown) {
            getInfoHeader().setDescription(SelnolinUtils.getDescription(statistic, true));
        } else {
            getInfoHeader().setTitle("");
            getInfoHeader().setDescription("");
        }
        if (statistic != Statistic.unknown && locateIntTree) {

            DefaultMutableTreeNode searchedNode = nodes.get(statistic);
            if (searchedNode != null) {
                try {
                    // A leftover query is cleared before switching back to tab 0.
                    if (!chooseStatSearchField.getText().isEmpty()) {
                        chooseStatSearchField.setText("");
                    }
                } catch (Exception e) {
                    SelnolinUtils.error(e.getMessage(), e);
                }
                treesPanel.setSelectedIndex(0);

                try {
                    // Reselecting only for a new statistic keeps an unchanged choice from
                    // re-triggering the selection listener.
                    if (isNewStat) {
                        TreePath path = new TreePath(nodes.get(statistic).getPath());
                        tree.getSelectionModel().setSelectionPath(path);
                        tree.scrollPathToVisible(path);
                    } else {
                        TreePath path = new TreePath(nodes.get(statistic).getPath());
                        tree.scrollPathToVisible(path);
                    }
                } catch (Exception e) {
                    try {
                        TreePath path = new TreePath(nodes.get(statistic).getPath());
                        tree.getSelectionModel().setSelectionPath(path);
                        tree.scrollPathToVisible(path);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                tree.repaint();
                tree.doLayout();

            } else if (treesPanel.getSelectedIndex() == 0) {
                treesPanel.setSelectedIndex(1);
                searchTreeRoot.removeAllChildren();
                DefaultTreeModel model = (DefaultTreeModel) searchTree.getModel();
                // Labelled with the name message only, unlike the "code - name" leaves the search
                // action builds.
                DefaultMutableTreeNode menu = new DefaultMutableTreeNode(new StatisticInfo(I18NManager.getMessage("statistics.name." + statistic), statistic, true));
                model.insertNodeInto(menu, searchTreeRoot, searchTreeRoot.getChildCount());
                model.reload(searchTreeRoot);

                getInfoHeader().setTitle(I18NManager.getMessage("statistics." + statistic));
                getInfoHeader().setDescription(SelnolinUtils.getDescription(statistic, true));

                try {
                    TreePath path = new TreePath(menu.getPath());
                    // This selection fires no handler on the search tree, which has only a mouse
                    // listener, so the choice stays as stored above.
                    searchTree.getSelectionModel().setSelectionPath(path);
                    searchTree.scrollPathToVisible(path);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

        }
    }

    public XSearchField getChooseStatSearchField() {
        return chooseStatSearchField;
    }

    public JHandApplyButton getApplyButton() {
        return applyButton;
    }

    public JHandButton getCancelButton() {
        return cancelButton;
    }

    /**
     * East holds the settings block, south the info header and center the tabbed trees.
     */
    public JPanel getChoosingPanel() {
        return choosingPanel;
    }

    public SimpleHeader getInfoHeader() {
        return infoHeader;
    }

    public JPanel getGlobalOptionsPanel() {
        return globalOptionsPanel;
    }

    /**
     * Empty when built, with padding and the selected-line colour, inside the settings block under
     * its title label.
     */
    public JPanel getOptionsPanel() {
        return optionsPanel;
    }

    public JTree getTree() {
        return tree;
    }

    public JTree getSearchTree() {
        return searchTree;
    }

    public DefaultMutableTreeNode getSearchTreeRoot() {
        return searchTreeRoot;
    }
}
