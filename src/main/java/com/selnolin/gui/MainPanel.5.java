package com.selnolin.gui;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.XCheckBoxMenuItem;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.component.common.XToggleButton;
import com.selnolin.gui.component.common.SelnolinBackgroundPanel;
import com.selnolin.gui.live.LiveWindow;
import com.selnolin.gui.navigation.GlobalTab;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.poktools.PoktoolsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.game.common.ImportVariables;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Desktop buttons do not act directly. They post command strings such as "import" or "pseudos" to
 * this class's actionPerformed, so new buttons must use a command it handles.
 */
public class MainPanel extends JPanel implements ActionListener, ApplicationVariables, MysqlVariables, PoktoolsVariables, ImportVariables, GlobalVariables
{

	private final XToggleButton importStartButton = new XToggleButton("<html><center>" + I18NManager.getMessage("imports.start") + "...</center></html>", XImageIcon.getIcon("/images/import/import-start-32x32.png"), XImageIcon.getIcon("/images/import/import-start-selected-32x32.png"), false);
	private final XToggleButton importFolderButton = new XToggleButton("<html><center>" + I18NManager.getMessage("imports.manual.folder") + "...</center></html>", XImageIcon.getIcon("/images/import/import-folder-32x32.png"), XImageIcon.getIcon("/images/import/import-folder-selected-32x32.png"), false);
	private final XToggleButton importFilesButton = new XToggleButton("<html><center>" + I18NManager.getMessage("imports.manual.files") + "...</center></html>", XImageIcon.getIcon("/images/import/import-files-32x32.png"), XImageIcon.getIcon("/images/import/import-files-selected-32x32.png"), false);

	private final LiveWindow liveWindow;

	// Center
	JHandToggleButton dataToggle = new JHandToggleButton(I18NManager.getMessage("globaltab.toggles.data").toUpperCase());

	private final XToggleButton opponentsToggleButton = new XToggleButton(I18NManager.getMessage("tabs.8"), XImageIcon.getIcon("/images/players/players-32x32.png"), XImageIcon.getIcon("/images/players/players-selected-32x32.png"), false);

	private final XMenu hudMenu = new XMenu(I18NManager.getMessage("window.menu.config.hud"));
	private final XMenu hudListMenu = new XMenu(I18NManager.getMessage("window.menu.config.hud.edit"));
	private final XMenu profileListMenu = new XMenu(I18NManager.getMessage("window.menu.config.profile.edit"));
	private final XMenu importMenu = new XMenu(I18NManager.getMessage("window.menu.config.import"));

	final JMenuItem synchroMenuItem = new XMenuItem();

	private final XMenu sitesListMenu = new XMenu(I18NManager.getMessage("imports.sites"));

	private final XMenu optionsMenu = new XMenu(I18NManager.getMessage("window.menu.config.options"));

	private final XCheckBoxMenuItem chatCheckItem = new XCheckBoxMenuItem(I18NManager.getMessage("window.menu.config.chat"));

	/**
	 * The "DATA" card is the one the session toggles on the desktop switch to.
	 */
	private final CardLayout globalCardLayout = new CardLayout();
	private final JPanel globalCenterPanel = new JPanel(globalCardLayout);

	// Desktop
	private final JPanel desktopPanel = new SelnolinBackgroundPanel(new BorderLayout(0, 0));

	private final JPanel centerPanel = new JPanel(new BorderLayout(2, 0));

	// Bookmarks
	private final XMenuItem openSignetMenuItem = new XMenuItem(I18NManager.getMessage("general.buttons.open"));
	private final XMenuItem renameSignetMenuItem = new XMenuItem(I18NManager.getMessage("general.buttons.rename"), MainPanel.editIcon);
	private final XMenuItem deleteSignetMenuItem = new XMenuItem(I18NManager.getMessage("general.buttons.delete"), MainPanel.deleteIcon);

	private final JPanel signetsListPanel = new JPanel(new VerticalLayout(0));
	private final XScrollPane scrollSignetsList = new XScrollPane(signetsListPanel);

	/**
	 * This builds the desktop card. HUD and import groups go west, options and other links go
	 * east. The center holds the Mtt row on top, a loading image in the middle and the Cashgame
	 * row below.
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
				// The toggle is used as a push button. It is cleared at once so it never stays
				// pressed. The click is then passed to MainPanel.actionPerformed as a command
				// string, with this listener as the source and id 0.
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
		XHandDropDownButton categorizeButton = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("window.menu.config.categorisation"), XImageIcon.getIcon("/images/parameters/categories-32x32.png"));
		categorizeButton.setHorizontalTextPosition(JHandButton.CENTER);
		categorizeButton.setVerticalTextPosition(JHandButton.BOTTOM);

		categorizeButton.setContentAreaFilled(false);

		categorizeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The popup is rebuilt on every click. Clearing it first keeps the three items
				// from piling up across clicks. Each item routes back to MainPanel.actionPerformed
				// by its action command.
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
		// The drop-down is added through getComponent() rather than as the button itself.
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

				// The URL is built and opened in a later event-dispatch pass. A bad URI or a
				// failed browse only prints a stack trace.
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						// Only the part before the first underscore counts, so "pt_BR" becomes
						// "pt" and maps to "/pt/forum-pt". A code without an underscore is used
						// whole. Any language other than fr, pt or it falls back to "/forum-en".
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
					// The guide path comes from the message bundle and is appended to the server
					// address. Any exception while building or opening the URI is caught and
					// dropped without output.
					GuiUtils.browse(new URI(SelnolinApplication.getApplicationService().getServer() + I18NManager.getMessage("guide.0.url")));
				} catch (Exception e1)
				{
				}
			}
		});
		othersPanel.add(guideButton);

		// Mtt
		JPanel mttPanel = new JPanel(new HorizontalLayout(5));
		// The session type picks both the border title key,
		// "tabs.mypoker.filters.game.session_type.1", and the value the toggles and live button
		// below store.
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
				// Both live buttons share the single liveWindow. The session type is set before
				// the frame is added, so the window opens on this section's type.
				liveWindow.setCurrentSessionType(sessionType);
				SelnolinWindow.getWindow().addFrame(liveWindow);
			}
		});
		// JHandButton has no selected icon, so hovering swaps the icon by hand. Leaving the button
		// restores the plain icon.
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
			getMainPanel().getToggles();
			XToggleButton toggle = getMainPanel().getToggle(tab);
			// Each section gets its own copy of every main toggle, so the same tab shows in both
			// the Mtt and Cashgame rows. Each copy has its own listener with its own session type.
			final XToggleButton newToggle = new XToggleButton(toggle);
			newToggle.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The session type is written globally and then to every global tab's module
					// before the card switch and navigation. A toggle click therefore moves all
					// tabs to this session type, not only the clicked one.
					SelnolinApplication.getParametersService().updateProperty("globaltab.session_type", sessionType);

					for (GlobalTab tab : getGlobalTabs().values())
					{
						SelnolinApplication.getParametersService().updateProperty("globaltab." + tab.getTab() + ".module", sessionType);
					}

					// The local globalCenterPanel declared further down shadows the field, so the
					// field is named through MainPanel.this. This switches the card layout to its
					// "DATA" card, not the desktop's center panel.
					globalCardLayout.show(MainPanel.this.globalCenterPanel, "DATA");

					// The copy acts as a push button. It is cleared again, and dataToggle is
					// selected to match the DATA card now shown.
					newToggle.setSelected(false);

					dataToggle.setSelected(true);

					// Here tab is the int captured from the outer loop, because the inner
					// GlobalTab loop's variable is out of scope by now. Navigation goes to the
					// selected module of the tab this copy was made from.
					getMainPanel().setCurrentGlobalNavigationNode(getGlobalTab(tab).getSelectedModule().getGlobalNavigationNode(), true, true);
				}
			});

			mttPanel.add(newToggle);
		}

		mttPanel.add(GuiUtils.createCenteredBorderLayoutPanel(liveButton));

		// Cashgame
		JPanel cashgamePanel = new JPanel(new HorizontalLayout(5));
		// This block mirrors the Mtt block with session type 2. Keep changes to either block in
		// step with the other.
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
		// The image fills the space between the two session rows.
		globalCenterPanel.add(new JLabel(XImageIcon.getIcon("/images/login/loading.png")), BorderLayout.CENTER);
		globalCenterPanel.add(GuiUtils.createCenteredPanel(cashgamePanel), BorderLayout.SOUTH);

		JPanel westPanel = new JPanel(new VerticalLayout(5));
		westPanel.setOpaque(false);
		westPanel.add(hudPanel);
		westPanel.add(importPanel);

		// The west and east columns are wrapped so they sit centered instead of stretching to the
		// border region's full height.
		desktopPanel.add(GuiUtils.createCenteredPanel(westPanel), BorderLayout.WEST);

		JPanel eastPanel = new JPanel(new VerticalLayout(5));
		eastPanel.setOpaque(false);
		eastPanel.add(optionsPanel);
		eastPanel.add(othersPanel);

		desktopPanel.add(GuiUtils.createCenteredPanel(eastPanel), BorderLayout.EAST);
	}

}
