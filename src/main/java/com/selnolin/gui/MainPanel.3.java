package com.selnolin.gui;
import com.selnolin.gui.component.common.ButtonWrapperPanel;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.XCheckBoxMenuItem;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.dashboard.ModuleSummary;
import com.selnolin.gui.game.list.GameListPanel;
import com.selnolin.gui.game.result.GameResultPanel;
import com.selnolin.gui.hand.list.HandListPanel;
import com.selnolin.gui.hand.result.HandResultPanel;
import com.selnolin.gui.imports.RoomGlobalDialog;
import com.selnolin.gui.launch.Relauncher;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.poktools.PoktoolsVariables;
import com.selnolin.x3.poktools.PoktoolsWindow;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.List;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jdesktop.swingx.HorizontalLayout;

public class MainPanel extends JPanel implements ActionListener, ApplicationVariables, MysqlVariables, PoktoolsVariables, ImportVariables, GlobalVariables {
    private static boolean POKTOOLS_ACTIVATED = false;

    private PoktoolsWindow poktoolsWindow = null;
    private final JHandApplyButton switchVersionButton = new JHandApplyButton(I18NManager.getMessage("switch.button"));

    private final XHandDropDownButton navigationDropDown = SelnolinApplication.getGuiService().createHandDropDownButton().setAlignment(2);
    private final JProgressBar importProgressBar = new JProgressBar(JProgressBar.HORIZONTAL);
    private final JPanel monitorPanel = new JPanel(new BorderLayout(0, 0));

    private final JMenu editionMenu = new XMenu(I18NManager.getMessage("window.menu.edition"));
    private final JMenuItem signetItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.signet"), signetIcon);
    private final JMenuItem selectAllItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.select_all"), selectAllIcon);
    private final JMenuItem searchItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.search"), searchIcon);
    private final JMenuItem exportItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.export"), exportImageIcon);
    private final JMenuItem refreshItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.refresh"), refreshIcon);

    /**
     * Selected state paints with handButtonsColor; unselected state is transparent.
     */
    final JHandToggleButton concentrationToggleButton = new JHandToggleButton(I18NManager.getMessage("concentration"), concentrationIcon) {
        @Override
        protected Color getSelectedColor() {
            return handButtonsColor;
        }

        @Override
        public Color getNotSelectedColor() {
            return transparentColor;
        }
    };

    /**
     * The html centring wrapper is stripped so the label shows as plain text in a menu item.
     */
    private final JMenuItem importMenuItem = new XMenuItem(I18NManager.getMessage("imports.start").replace("<html><center>", "").replace("</center></html>", ""));
    private final JMenuItem manualImportFolderButton = new XMenuItem(I18NManager.getMessage("imports.manual.folder") + "...");
    private final JMenuItem manualImportFilesButton = new XMenuItem(I18NManager.getMessage("imports.manual.files") + "...");
    private final JMenuItem manualImportProcessedButton = new XMenuItem(I18NManager.getMessage("imports.manual.processed") + "...");

    private final JToolBar menuBar = new JToolBar();

    JHandToggleButton desktopToggle = new JHandToggleButton(I18NManager.getMessage("globaltab.toggles.desktop").toUpperCase());
    JHandToggleButton dataToggle = new JHandToggleButton(I18NManager.getMessage("globaltab.toggles.data").toUpperCase());
    JHandButton titanToggle = new JHandButton("TITAN", XImageIcon.getIcon("/images/poktools/poktools-24x24.png"));
    JHandButton opencardsButton = new JHandActionButton("Opencards", opencardsIcon);

    private final XMenu hudMenu = new XMenu(I18NManager.getMessage("window.menu.config.hud"));
    private final XMenu hudListMenu = new XMenu(I18NManager.getMessage("window.menu.config.hud.edit"));
    private final XMenu profileListMenu = new XMenu(I18NManager.getMessage("window.menu.config.profile.edit"));

    private final XMenu importMenu = new XMenu(I18NManager.getMessage("window.menu.config.import"));
    private final XMenu sitesListMenu = new XMenu(I18NManager.getMessage("imports.sites"));

    private final XMenu optionsMenu = new XMenu(I18NManager.getMessage("window.menu.config.options"));
    private final XCheckBoxMenuItem chatCheckItem = new XCheckBoxMenuItem(I18NManager.getMessage("window.menu.config.chat"));

    private final CardLayout globalCardLayout = new CardLayout();
    private final JPanel globalCenterPanel = new JPanel(globalCardLayout);

    /**
     * Builds the top toolbar at NORTH. It holds the menu bar (start, edition, HUD, import,
     * options, language, help, about), the HUD and concentration buttons, an optional version
     * switch, the import progress bar, the monitor panel and the view toggles.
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
        signetsMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                // The list is rebuilt each time the menu opens, so it reflects bookmarks added
                // since. Clearing first stops items piling up across openings.
                signetsMenu.removeAll();
                final List<GlobalNavigationNode> signets = SelnolinApplication.getFilterService().getSignets();
                JMenuItem menu;
                for (GlobalNavigationNode bookmark : signets) {
                    menu = getNodeItem(bookmark);
                    menu.setText(bookmark.getName());
                    menu.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The third argument is true only when the bookmark belongs to a
                            // different tab than the node currently shown.
                            setCurrentGlobalNavigationNode(bookmark, true, bookmark.getTab() != getCurrentGlobalNavigationNode().getTab());
                        }
                    });

                    signetsMenu.add(menu);
                }

                // With no bookmarks, a padded label is added so the submenu is not shown empty.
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

        startMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                // Re-evaluated on every opening: backups are allowed unless in OpenChips mode
                // without an OpenChips connection.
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
                // The account and backups items use the same rule: disabled only in OpenChips mode
                // while not connected.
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
        menuItem.addActionListener(this);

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
                // Forwards to the main dispatcher as a "my_huds" command. The event source is this
                // anonymous listener, not the panel.
                MainPanel.this.actionPerformed(new ActionEvent(this, 0, "my_huds"));
            }
        });
        hudMenu.add(menuItem);
        hudListMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                // Rebuilt on every opening from the HUDs held in memory. The loop variable is
                // captured per item, so each item edits its own HUD.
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
                // Forwards as a "my_profiles" command, with the same source caveat as "my_huds".
                MainPanel.this.actionPerformed(new ActionEvent(this, 0, "my_profiles"));
            }
        });
        hudMenu.add(menuItem);
        profileListMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                profileListMenu.removeAll();

                // Profiles are copied from the in-memory map's values into a TotalList. Item order
                // follows that iteration.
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
                // Rebuilt on every opening in the order returned by getSitesInOrder.
                sitesListMenu.removeAll();

                for (Room site : SelnolinApplication.getRoomService().getSitesInOrder()) {
                    XMenuItem menuItem = new XMenuItem(site.getName(), GuiUtils.getIcon(site));
                    menuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // A new dialog is built on each click for that site and centred on
                            // this panel.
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
        // Called once the start item has been added and wired.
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

        importMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                // Manual import stays enabled if no user last name is known, or the user holds
                // RIGHT_MANUAL_IMPORT, or the "manual_import_disclaimer" property is missing or
                // not exactly "true". For example, a named user without the right and with the
                // property set to "true" gets all three entries disabled.
                manualImportFolderButton.setEnabled(getUserLastName() == null || SelnolinApplication.getApplicationService().hasRight(RIGHT_MANUAL_IMPORT) || (SelnolinApplication.getParametersService().getPropertyString("manual_import_disclaimer") == null || !SelnolinApplication.getParametersService().getPropertyString("manual_import_disclaimer").equals("true")));
                // The files and processed entries copy the folder entry's state, so the rule above
                // is only written once.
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
                // Reads the chat window's actual visibility just before the popup shows, since
                // that window can be hidden without using this item.
                chatCheckItem.setSelected(SelnolinWindow.getWindow().isChatWindowVisible());
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent arg0) {
            }
        });

        // These RESET and SHOW counter items are added only when the pseudo equals the literal
        // "devtester".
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

        // The current language is skipped, so the menu only offers the other languages.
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
                            // The chosen language code is written to lang.txt in the install
                            // folder. A write failure is only logged: the language reset and
                            // restart below still run.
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
                        // restartSoftware is set before exit(true) so the exit is treated as a
                        // restart.
                        I18NManager.resetLanguage(language);
                        SelnolinWindow.getWindow().restartSoftware = true;
                        SelnolinWindow.getWindow().exit(true);
                    }

                    // Runs whether the user answered yes or no.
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
        // Entries 1 to 7 each read a label from "guide.N" and a path from "guide.N.url" that is
        // appended to the server address. For example, index 3 opens getServer() + message
        // "guide.3.url". finalIndex gives the listener an effectively final copy of the loop
        // counter.
        for (int index = 1; index <= 7; index++) {
            final int finalIndex = index;
            menuItem = new XMenuItem(I18NManager.getMessage("guide." + index));
            menuItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // A malformed URI or a browse failure is printed and otherwise ignored.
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
        // Same scheme as the guide entries, using keys "forum.1" to "forum.12".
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

        // The order of the barMenu.add calls below sets the left-to-right order of the menus.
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

        getHudActivateToggleButton().setVerticalAlignment(SwingConstants.CENTER);
        // The initial look follows hud_autostart. True shows the deactivate text, stop icon and
        // dark grey; false shows the activate text, start icon and red. An alpha of 1f paints the
        // background fully opaque.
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
        getHudActivateToggleButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The new state is the inverse of the stored hud_autostart property, not the
                // button's own state. If hud_autostart is true, startStopHUD receives false.
                final boolean monitoring = !SelnolinApplication.getParametersService().getPropertyBoolean("hud_autostart");
                startStopHUD(monitoring);
            }
        });
        barMenu.add(getHudActivateToggleButton());

        barMenu.add(concentrationToggleButton);
        // Initial selection mirrors the stored "concentration" property.
        concentrationToggleButton.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("concentration"));
        concentrationToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Flips the stored concentration flag. All eight tables, MTT and cash for game
                // lists, game results, hand lists and hand results, are then re-initialised so
                // each picks up the new value.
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
        // Hidden only when "display.concentration" is false; a missing value counts as true.
        concentrationToggleButton.setVisible(SelnolinApplication.getParametersService().getPropertyBoolean("display.concentration", true));

        try {
            // The switch button is added only when an old version exists and no migration has just
            // run. An exception in either check is logged and the button is left out.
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
                                // Writes "1" to version.txt in the install folder, then sets
                                // restartSoftware before exit(true).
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

        barMenu.add(GuiUtils.createCenteredPanel());
        // Glue takes the spare width, pushing the progress bar, monitor and toggles to the right.
        menuBar.add(Box.createGlue());

        // The progress bar is handed to the window before being set up here. Range 0 to 100 makes
        // the value a percentage. It starts hidden.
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
        importProgressBar.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // A click is routed through actionPerformed as the "importprogress" command, with
                // this panel as source.
                actionPerformed(new ActionEvent(MainPanel.this, 0, "importprogress"));
            }
        });
        menuBar.add(GuiUtils.createRightAlignedPanel(importProgressBar));

        final JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        rightPanel.setOpaque(false);
        // The monitor panel is hidden unless "display.system" is true; a missing value counts as
        // false.
        monitorPanel.setVisible(SelnolinApplication.getParametersService().getPropertyBoolean("display.system", false));
        rightPanel.add(monitorPanel, BorderLayout.EAST);
        menuBar.add(monitorPanel);

        getUserLabel().setHorizontalTextPosition(SwingConstants.RIGHT);
        getUserLabel().setBorder(new EmptyBorder(0, 0, 0, 7));
        // If the pseudo or window icon cannot be read, the error is logged and setup continues.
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
        // The group makes the desktop and data toggles mutually exclusive.
        final ButtonGroup topGroup = new ButtonGroup();
        topGroup.add(desktopToggle);
        topGroup.add(dataToggle);

        // The TITAN button is added only when POKTOOLS_ACTIVATED is true.
        if (POKTOOLS_ACTIVATED) {
            topTogglesPanel.add(new ButtonWrapperPanel(titanToggle));
        }

        opencardsButton.putClientProperty("Synthetica.background", darkGreyColor);
        opencardsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    // Opens a relative path ending in the lower-cased locale language, for example
                    // "/opencards/fr". Any exception is swallowed.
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

        // The desktop view shows the first card and disables the edition menu, after reloading the
        // bookmarks list.
        desktopToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reloadSignetsList();
                editionMenu.setEnabled(false);
                globalCardLayout.first(globalCenterPanel);
            }
        });
        // The data view enables the edition menu and shows the card registered under "DATA".
        dataToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editionMenu.setEnabled(true);
                globalCardLayout.show(globalCenterPanel, "DATA");
            }
        });
        titanToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The Poktools window is created on the first click and reused on later clicks.
                if (poktoolsWindow == null) {
                    poktoolsWindow = new PoktoolsWindow(0);
                }

                poktoolsWindow.setVisible(true);
            }
        });

        menuBar.add(topTogglesPanel);
    }
}
