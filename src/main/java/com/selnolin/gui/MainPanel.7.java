package com.selnolin.gui;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XSearchField;
import com.selnolin.gui.component.common.XToggleButton;
import com.selnolin.gui.component.common.XToggleButtonGroup;
import com.selnolin.gui.live.LiveWindow;
import com.selnolin.gui.navigation.GlobalTab;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.poktools.PoktoolsVariables;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.game.common.ImportVariables;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.HorizontalLayout;

/**
 * Main application panel. It builds the top toolbar with the player drop-down, the session type
 * toggles, the money drop-down, the main tab toggles and the live button. The implemented
 * interfaces supply constants such as playersIcon and searchIcon.
 */
public class MainPanel extends JPanel implements ActionListener, ApplicationVariables, MysqlVariables, PoktoolsVariables, ImportVariables, GlobalVariables
{

    JHandToggleButton dataToggle = new JHandToggleButton(I18NManager.getMessage("globaltab.toggles.data").toUpperCase());

    private final XHandDropDownButton playerDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("games.options.quick_edit"));

    private final JMenu oneHeroMenu = new XMenu(I18NManager.getMessage("tabs.mypoker.filters.pseudos.one_hero"));
    private final JMenu oneOpponentMenu = new XMenu(I18NManager.getMessage("tabs.mypoker.filters.pseudos.one_opponent"));
    private final JMenu recentsOpponentsMenu = new XMenu(I18NManager.getMessage("tabs.mypoker.filters.pseudos.recents_opponents"));

    protected XSearchField opponentSearchFieldForDropDown = SelnolinApplication.getGuiService().createSearchField(20);

    private final XHandDropDownButton moneyDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("tabs.mypoker.filters.game.money"));

    /**
     * Keyed by session type, which is 1 or 2. Filled in createMainToolbar before the toolbar reads
     * it back.
     */
    HashMap<Integer, XToggleButton> sessionTypeToggles = new HashMap<Integer, XToggleButton>();

    /**
     * Keyed by main tab id, which is 2, 3, 4 or 8, matching the "globaltab" property values.
     */
    HashMap<Integer, XToggleButton> toggles = new HashMap<Integer, XToggleButton>();


    /**
     * Paints no background at all, so the tiled toolbar image drawn by the parent panel shows
     * through behind the buttons.
     */
    JToolBar leftToolbar = new JToolBar()
    {
        @Override
        public void paintComponent(Graphics g)
        {
        }
    };

    JPanel rightToolbar = new JPanel(new HorizontalLayout(0));

    private final JHandButton liveButton = new JHandButton(I18NManager.getMessage("LIVE"), XImageIcon.getIcon("/images/live/live-32x32.png"));

    private final XToggleButton sessionsToggleButton = new XToggleButton(I18NManager.getMessage("tabs.2"), XImageIcon.getIcon("/images/sessions/sessions-32x32.png"), XImageIcon.getIcon("/images/sessions/sessions-selected-32x32.png"), false);
    private final XToggleButton handsToggleButton = new XToggleButton(I18NManager.getMessage("tabs.3"), XImageIcon.getIcon("/images/hands/hands-32x32.png"), XImageIcon.getIcon("/images/hands/hands-selected-32x32.png"), false);
    private final XToggleButton statsToggleButton = new XToggleButton(I18NManager.getMessage("tabs.4"), XImageIcon.getIcon("/images/profiles/profiles-32x32.png"), XImageIcon.getIcon("/images/profiles/profiles-selected-32x32.png"), false);
    private final XToggleButton opponentsToggleButton = new XToggleButton(I18NManager.getMessage("tabs.8"), XImageIcon.getIcon("/images/players/players-32x32.png"), XImageIcon.getIcon("/images/players/players-selected-32x32.png"), false);

    private final CardLayout globalCardLayout = new CardLayout();
    /**
     * The "DATA" card of this layout is shown when an opponent is picked from the search results.
     */
    private final JPanel globalCenterPanel = new JPanel(globalCardLayout);

    private final JPanel centerPanel = new JPanel(new BorderLayout(2, 0));



    private final LiveWindow liveWindow;

    /**
     * Builds the whole top area. The session type loop that fills sessionTypeToggles must run
     * before the loop near the end that reads the map back into leftToolbar.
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

        centerPanel.add(northPanel, BorderLayout.NORTH);

        JPanel generalMainToolbar = new JPanel(new BorderLayout(0, 0))
        {
            Image image = XImageIcon.getIcon("/images/navigation/toolbar.png").getImage();

            @Override
            public void paintComponent(Graphics g)
            {
                // Tiles the toolbar image across the full width at its natural size, anchored at
                // the top.
                Graphics2D g2d = (Graphics2D) g;
                int iw = image.getWidth(this);
                int ih = image.getHeight(this);
                // Until the image is loaded, getWidth and getHeight return -1, and the panel
                // repaints once it loads. Without this check, a width of -1 or 0 would make x
                // never reach getWidth() and the loop would never end.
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

        // At construction the drop-down shows the pseudo and icon of the current global player.
        PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(SelnolinApplication.getParametersService().getGlobalPlayerId());
        playerDropDown.setText(player.getPseudo());
        playerDropDown.setIcon(player.getIcon());
        playerDropDown.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Every time the button is clicked, the three submenus and the drop-down popup are
                // rebuilt from scratch. This keeps them in line with the current players and
                // recent opponents, and stops items from piling up across clicks. The session type
                // defaults to 1.
                TotalList<PokerPlayer> players = SelnolinApplication.getPlayerService().getClientPlayers(SelnolinApplication.getParametersService().getPropertyInt("globaltab.session_type", 1));
                MainPanel.this.playerDropDown.getPopupMenu().removeAll();
                MainPanel.this.oneHeroMenu.getPopupMenu().removeAll();
                MainPanel.this.oneOpponentMenu.getPopupMenu().removeAll();
                MainPanel.this.recentsOpponentsMenu.getPopupMenu().removeAll();

                // Hero pseudos are laid out in a grid of at most 10 rows, padded with empty labels
                int nbLines = players.size() - 1;
                int nbColumns = 1;
                if (nbLines > 10)
                {
                    nbColumns = nbLines / 10;
                    if (nbLines % 10 > 0)
                        nbColumns++;
                    nbLines = 10;
                }
                int nbLabels = (nbColumns * nbLines) - (players.size() - 1);
                // Only one row is dropped here. Any remaining spare cells are filled with labels
                // below.
                if (nbLabels >= nbColumns)
                {
                    nbLines--;
                    nbLabels = nbLabels - nbColumns;
                }

                MainPanel.this.oneHeroMenu.getPopupMenu().setLayout(new GridLayout(nbLines, nbColumns, 0, 0));
                for (final PokerPlayer player : players)
                {

                    // The id 0 entry is labelled with the localized "pseudos.0" text rather than
                    // its pseudo. The three submenus are attached to the popup only inside this
                    // branch, so a list without an id 0 entry shows none of them.
                    if (player.getId() == 0)
                    {
                        JMenuItem menuHero = new XMenuItem(I18NManager.getMessage("tabs.mypoker.filters.pseudos." + 0), player.getIcon());
                        menuHero.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent evt)
                            {
                                // Picking the player who is already global does nothing. Otherwise
                                // the new id is stored and the current navigation node is set
                                // again through a new node, with both flags true.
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
                if (nbLabels > 0)
                {
                    for (int k = 0; k < nbLabels; k++)
                    {
                        JLabel label = new JLabel();
                        // The padding labels are opaque in the toolbar color so the empty grid
                        // cells blend with the background.
                        label.setOpaque(true);
                        label.setBackground(ColorVariables.toolbarColor);
                        oneHeroMenu.getPopupMenu().add(label);
                    }
                }


                // The removeAll above detached the search field, so it is put back on every
                // rebuild.
                oneOpponentMenu.getPopupMenu().add(opponentSearchFieldForDropDown.getComponent());

                // Disabled when there are no recent opponents, so an empty submenu cannot be
                // opened.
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
                        // Routed through the panel's own actionPerformed with the "pseudos"
                        // command.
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

        Action searchPlayersAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The query is uppercased. A blank or whitespace-only query runs no search and
                // only hides the popup, keeping focus in the field.
                String text = opponentSearchFieldForDropDown.getText().toUpperCase();
                if (text.trim().length() > 0)
                {
                    // The popup is hidden while it is rebuilt. The search field is added first so
                    // it stays at the top, above the results.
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
                                // Unlike the other player menus, this path sets the drop-down text
                                // and icon directly, switches to the "DATA" card and calls
                                // reloadData, instead of resetting the navigation node.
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

                    // An empty result still shows a padded message, so the popup never opens
                    // blank.
                    if (searchPlayers.size() == 0)
                        oneOpponentMenu.add(new JLabel("      " + I18NManager.getMessage("opponents_search.empty") + "      "));


                    // The popup is shown and then packed so its size fits the new number of items.
                    // Focus goes back to the field so typing can continue.
                    oneOpponentMenu.getPopupMenu().setVisible(true);
                    oneOpponentMenu.getPopupMenu().pack();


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
        // In AUTO mode the search action fires while the user types, 400 ms after input, with no
        // search button shown.
        opponentSearchFieldForDropDown.setSearchMode("AUTO");
        opponentSearchFieldForDropDown.setSearchDelay(400);
        opponentSearchFieldForDropDown.setShowSearchButton(false);

        moneyDropDown.setHorizontalTextPosition(SwingConstants.CENTER);
        moneyDropDown.setVerticalTextPosition(SwingConstants.BOTTOM);
        moneyDropDown.setIconTextGap(2);
        moneyDropDown.setContentAreaFilled(false);
        moneyDropDown.setPreferredSize(new Dimension(100, 70));
        moneyDropDown.setForeground(Color.WHITE);
        moneyDropDown.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The popup is rebuilt on every click, against the current filter node and the
                // current global player.
                moneyDropDown.getPopupMenu().removeAll();

                List<PokerVariables.Money> moneys = SelnolinApplication.getParametersService().getUsedMoneys(getCurrentGlobalNavigationNode().getFilterNode(), SelnolinApplication.getParametersService().getGlobalPlayerId());

                // The messages and IconVariables.iconsMoney are indexed by money.getId() - 1. This
                // relies on Money ids being 1 to 3 in the order CASH, FPP, PLAYMONEY, and any
                // other id would fall outside both arrays.
                String[] messagesMoney = new String[]{I18NManager.getMessage("tabs.mypoker.filters.game.money." + PokerVariables.Money.CASH), I18NManager.getMessage("tabs.mypoker.filters.game.money." + PokerVariables.Money.FPP), I18NManager.getMessage("tabs.mypoker.filters.game.money." + PokerVariables.Money.PLAYMONEY)};
                for (final PokerVariables.Money money : PokerVariables.Money.values())
                {
                    JMenuItem item = new XMenuItem(messagesMoney[money.getId() - 1], IconVariables.iconsMoney[money.getId() - 1]);
                    item.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent evt)
                        {
                            // The money is set in memory and persisted as "global.money". The view
                            // is re-navigated only when the current tab, default 2, is
                            // synchronizable.
                            SelnolinApplication.getParametersService().setGlobalMoney(money);
                            SelnolinApplication.getParametersService().updateProperty("global.money", money.getId());
                            if (getGlobalTab(SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2)).isSynchronizable())
                                setCurrentGlobalNavigationNode(getGlobalTab(SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2)).getSelectedModule().getGlobalNavigationNode(), false, true);
                        }
                    });
                    // Every Money value is listed, but those not used under the current filter and
                    // player are disabled.
                    item.setEnabled(moneys.contains(money));
                    moneyDropDown.getPopupMenu().add(item);
                }


            }
        });

        // The ButtonGroup keeps exactly one session type selected.
        final ButtonGroup sessionTypeGroup = new ButtonGroup();

        for (int sessionType = 1; sessionType <= 2; sessionType++)
        {

            // The loop variable changes on each pass, so the anonymous listener captures this
            // fixed copy.
            final int finalSessionType = sessionType;
            XToggleButton sessionTypeToggleButton = new XToggleButton(I18NManager.getMessage("tabs.mypoker.filters.game.session_type." + sessionType), XImageIcon.getIcon("/images/sessions/types/" + sessionType + "-32x32.png"), XImageIcon.getIcon("/images/sessions/types/" + sessionType + "-selected-32x32.png"), false);
            sessionTypeToggleButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    // The chosen session type becomes both the global type and the module of every
                    // tab. The view then moves to that module of the current tab.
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

        XToggleButtonGroup togglesGroup = new XToggleButtonGroup();

        // Defaults to tab 2. Each main toggle starts selected only if its tab id matches this
        // value.
        int selectedMainTab = SelnolinApplication.getParametersService().getPropertyInt("globaltab", 2);

        leftToolbar.setBorder(new EmptyBorder(0, 0, 0, 0));


        JPanel togglesPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        togglesPanel.setOpaque(false);


        sessionsToggleButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Clicking the toggle of the tab already shown does nothing. The same holds for
                // the hands, stats and opponents toggles.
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
                // The live window always takes its session type from the selected module of tab 2,
                // whatever tab is current, before it is added as a frame.
                liveWindow.setCurrentSessionType(getGlobalTab(2).getSelectedModule().getModuleInt());
                SelnolinWindow.getWindow().addFrame(liveWindow);
            }
        });
        // Swaps to the selected icon while the mouse hovers, and back when it leaves.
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

        // The session type toggles are added in the order 1 then 2, read from the map filled by
        // the first session type loop.
        for (int sessionType = 1; sessionType <= 2; sessionType++)
        {
            XToggleButton sessionTypeToggleButton = (XToggleButton) getSessionTypeToggles().get(sessionType);
            leftToolbar.add(sessionTypeToggleButton);
        }
        leftToolbar.addSeparator();
        leftToolbar.add(moneyDropDown.getComponent());
        // The glue pushes everything after it to the far right of the left toolbar.
        leftToolbar.add(Box.createHorizontalGlue());

        rightToolbar.add(GuiUtils.createRightAlignedPanel(togglesPanel));

    }

}
