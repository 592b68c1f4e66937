package com.selnolin.gui;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XSearchField;
import com.selnolin.gui.component.common.XToggleButton;
import com.selnolin.gui.navigation.GlobalTab;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.navigation.SignetPopup;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.poktools.PoktoolsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.plaf.basic.BasicStatusBarUI;

/**
 * Selnolin main panel.
 * 
 */
public class MainPanel extends JPanel implements ActionListener, ApplicationVariables, MysqlVariables, PoktoolsVariables, ImportVariables, GlobalVariables {

	/* GLOBAL NAVIGATION */

	private final SignetPopup signetPopup = new SignetPopup();

	private final XHandDropDownButton signetButton = SelnolinApplication.getGuiService().createHandDropDownButton(noSignetIcon);
	private final XHandDropDownButton navigationDropDown = SelnolinApplication.getGuiService().createHandDropDownButton().setAlignment(SwingConstants.LEFT);
	private final JMenuItem signetItem = new XMenuItem(I18NManager.getMessage("window.menu.edition.signet"), signetIcon);
	private final JHandButton exportButton = new JHandButton(exportImageIcon);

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

	JHandToggleButton dataToggle = new JHandToggleButton(I18NManager.getMessage("globaltab.toggles.data").toUpperCase());

	private final CardLayout globalCardLayout = new CardLayout();
	private final JPanel globalCenterPanel = new JPanel(globalCardLayout);

	XToggleButton selectedToggle = null;

	/**
	 * Shown unless the "display.concentration" property is set to false; an absent property counts
	 * as true.
	 */
	public void updateConcentrationToggle() {
		concentrationToggleButton.setVisible(SelnolinApplication.getParametersService().getPropertyBoolean("display.concentration", true));
	}

	private final JHandButton nbPagesLabel = new JHandButton("");

	private final JHandButton firstButton = new JHandButton(XImageIcon.getIcon("/images/table/first.png"));
	private final JHandButton previousButton = new JHandButton(XImageIcon.getIcon("/images/table/previous.png"));
	private final JHandButton nextButton = new JHandButton(XImageIcon.getIcon("/images/table/next.png"));
	private final JHandButton lastButton = new JHandButton(XImageIcon.getIcon("/images/table/last.png"));
	private final JHandButton refreshButton = new JHandButton(refreshIcon);

	protected void createNavigationBar() {
		getNavigationBar().setOpaque(true);
		getNavigationBar().setBackground(toolbarColor);
		// Stops the status bar from inserting separators between its items; the vertical separator
		// is added explicitly below.
		getNavigationBar().putClientProperty(BasicStatusBarUI.AUTO_ADD_SEPARATOR, Boolean.FALSE);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttonsPanel.setOpaque(true);
		buttonsPanel.setBackground(new Color(21, 21, 21));

		Dimension buttonsDimension = new Dimension(30, 24);
		firstButton.setPreferredSize(buttonsDimension);
		previousButton.setPreferredSize(buttonsDimension);
		nextButton.setPreferredSize(buttonsDimension);
		lastButton.setPreferredSize(buttonsDimension);
		refreshButton.setPreferredSize(buttonsDimension);

		firstButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				first();
			}
		});
		previousButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				previous();
			}
		});

		nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				next();
			}
		});

		lastButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				last();
			}
		});

		refreshButton.setToolTipText(I18NManager.getMessage("general.buttons.refresh"));
		refreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				reloadData();
			}
		});

		buttonsPanel.add(refreshButton);
		buttonsPanel.add(firstButton);
		buttonsPanel.add(previousButton);
		nbPagesLabel.setEnabled(false);
		nbPagesLabel.setPreferredSize(new Dimension(90, 26));
		buttonsPanel.add(nbPagesLabel);
		buttonsPanel.add(nextButton);
		buttonsPanel.add(lastButton);

		navigationDropDown.putXClientProperty("Synthetica.background", darkGreyColor);
		// Alpha 1.0 paints the drop-down background fully opaque.
		navigationDropDown.putXClientProperty("Synthetica.background.alpha", Float.valueOf(1.0f));
		navigationDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Rebuilt on every click, so the list reflects the current module and the current
				// signets.
				navigationDropDown.getPopupMenu().removeAll();
				List<GlobalNavigationNode> signets = SelnolinApplication.getFilterService().getSignets();
				// Walks backwards so that removing entry k does not shift the entries still to be
				// checked. Only signets of the current node's module are kept.
				for (int k = signets.size() - 1; k >= 0; k--) {
					if (signets.get(k).getModule() != getCurrentGlobalNavigationNode().getModule()) {
						signets.remove(k);
					}
				}
				// Grid sized to the number of signets, at most 10 lines
				int nbLines = signets.size();
				if (nbLines == 0) {
					nbLines = 1;
				}
				int nbColumns = 1;
				// Beyond 10 signets the lines are capped at 10 and the columns are rounded up: 11
				// to 20 signets give 2 columns, 21 to 30 give 3.
				if (nbLines > 10) {
					nbColumns = nbLines / 10;
					if (nbLines % 10 > 0) {
						nbColumns++;
					}
					nbLines = 10;
				}
				// Example: 23 signets give 3 columns and 10 lines, so 30 - 23 = 7 empty cells; 7
				// >= 3 drops one line, leaving a 9 x 3 grid with 23 signets and 4 filler labels.
				// Only one line is ever removed. With no signets the grid is 1 x 1 with one empty
				// cell, so it becomes GridLayout(0, 1) and the placeholder label takes the single
				// cell.
				int nbLabels = nbColumns * nbLines - signets.size();
				if (nbLabels >= nbColumns) {
					nbLines--;
					nbLabels -= nbColumns;
				}
				navigationDropDown.getPopupMenu().setLayout(new GridLayout(nbLines, nbColumns, 0, 0));
				for (GlobalNavigationNode signet : signets) {
					SelnolinUtils.info("adding signet " + signet.getName() + " [" + signet.getId() + "]");
					JMenuItem item = getNodeItem(signet);
					item.setText(signet.getName());
					navigationDropDown.getPopupMenu().add(item);
				}
				if (signets.size() == 0) {
					navigationDropDown.getPopupMenu().add(new JLabel("      " + I18NManager.getMessage("signets.empty") + "      "));
				}
				// To fill the grid if necessary until nb signets == nb columns * nb lines
				if (nbLabels > 0) {
					for (int k = 0; k < nbLabels; k++) {
						JLabel label = new JLabel();
						label.setOpaque(true);
						label.setBackground(ColorVariables.toolbarColor);
						navigationDropDown.getPopupMenu().add(label);
					}
				}
				// Height is 32 pixels per popup component, filler labels and the empty placeholder
				// included. Width follows the drop-down's current bounds.
				navigationDropDown.getPopupMenu().setPreferredSize(new Dimension(navigationDropDown.getBounds().width,
						navigationDropDown.getPopupMenu().getComponentCount() * 32));
			}
		});

		signetButton.setCursor(handCursor);
		signetButton.setToolTipText(I18NManager.getMessage("signets.add"));
		signetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The popup is emptied and the signet popup reloaded for the current node on every
				// click.
				signetButton.getPopupMenu().removeAll();
				signetButton.getPopupMenu().add(signetPopup);
				signetPopup.reload(getCurrentGlobalNavigationNode());
			}
		});

		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Re-dispatches through this panel's own actionPerformed with the "export"
				// command. The event source is this listener, not the button.
				MainPanel.this.actionPerformed(new ActionEvent(this, 0, "export"));
			}
		});
		exportButton.setToolTipText(I18NManager.getMessage("window.menu.edition.export"));

		getNavigationBar().add(buttonsPanel);
		getNavigationBar().add(navigationDropDown.getComponent(), JXStatusBar.Constraint.ResizeBehavior.FILL);
		getNavigationBar().add(signetButton.getComponent());
		getNavigationBar().add(exportButton);
		getNavigationBar().add(new JSeparator(JSeparator.VERTICAL));
		JLabel noSignetsLabel = new JLabel(I18NManager.getMessage("signets.description"), MainPanel.noSignetIcon, SwingConstants.CENTER);
		noSignetsLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		noSignetsLabel.setOpaque(true);
		noSignetsLabel.setBackground(toolbarColor.darker());

		updateSystemMonitor();
		// The Thread is only used as a Runnable. It is never started, and run() executes later on
		// the event dispatch thread.
		SwingUtilities.invokeLater(new Thread("mainPanel2") {
			@Override
			public void run() {
				reinitBookmarks();
			}
		});

	}

	/**
	 * Index of the current node in the navigation history.
	 */
	private int navigationIndex = 0;
	private List<GlobalNavigationNode> globalNavigationNodes = new ArrayList<>();

	CardLayout centerComponentsPanelCardLayout;
	JPanel centerComponentsPanel;

	/**
	 * Get global navigation nodes.
	 * 
	 * @return Global navigation nodes
	 */
	public List<GlobalNavigationNode> getGlobalNavigationNodes() {
		return globalNavigationNodes;
	}

	/**
	 * Action triggered by global navigation "first" button.
	 */
	public void first() {
		// The index is set before the node is fetched, so getCurrentGlobalNavigationNode() already
		// returns the target node here.
		setNavigationIndex(0);
		setCurrentGlobalNavigationNode(getGlobalNavigationNodes().get(getNavigationIndex()), false, getGlobalNavigationNodes().get(getNavigationIndex()).getTab() != getCurrentGlobalNavigationNode()
				.getTab());
	}

	/**
	 * Action triggered by global navigation "previous" button.
	 */
	public void previous() {
		// Precondition: the index must be above 0, otherwise get(-1) throws. The previous button
		// is enabled only in that case.
		setNavigationIndex(getNavigationIndex() - 1);
		setCurrentGlobalNavigationNode(getGlobalNavigationNodes().get(getNavigationIndex()), false, getGlobalNavigationNodes().get(getNavigationIndex()).getTab() != getCurrentGlobalNavigationNode()
				.getTab());
	}

	/**
	 * Action triggered by global navigation "next" button.
	 */
	public void next() {
		// Precondition: a node must exist after the current index. The next button is enabled only
		// in that case.
		setNavigationIndex(getNavigationIndex() + 1);
		setCurrentGlobalNavigationNode(getGlobalNavigationNodes().get(getNavigationIndex()), false, getGlobalNavigationNodes().get(getNavigationIndex()).getTab() != getCurrentGlobalNavigationNode()
				.getTab());
	}

	/**
	 * Action triggered by global navigation "last" button.
	 */
	public void last() {
		setNavigationIndex(getGlobalNavigationNodes().size() - 1);
		setCurrentGlobalNavigationNode(getGlobalNavigationNodes().get(getNavigationIndex()), false, getGlobalNavigationNodes().get(getNavigationIndex()).getTab() != getCurrentGlobalNavigationNode()
				.getTab());
	}

	/**
	 * Get current global navigation node.
	 * 
	 * @return Current global navigation node
	 */
	public GlobalNavigationNode getCurrentGlobalNavigationNode() {
		return getGlobalNavigationNodes().get(getNavigationIndex());
	}

	/**
	 * Set the current global navigation node.
	 * 
	 * @param globalNode
	 *            New global navigation node
	 * @param add
	 *            Set true if node must be added to the history, set false if node must replace current node
	 * @param navigationToReload
	 *            Set true if the local navigation must be reloaded
	 */
	public void setCurrentGlobalNavigationNode(GlobalNavigationNode globalNode, boolean add, boolean navigationToReload) {
		setCurrentGlobalNavigationNode(globalNode, add, false, navigationToReload);
	}

	/**
	 * Set the current global navigation node.
	 * 
	 * @param globalNode
	 *            New global navigation node
	 * @param add
	 *            Set true if node must be added to the history, set false if node must replace current node
	 * @param justTitle
	 *            Set true to skip reloading the tab data
	 * @param navigationToReload
	 *            Set true if the local navigation must be reloaded
	 */
	public void setCurrentGlobalNavigationNode(GlobalNavigationNode globalNode, boolean add, boolean justTitle, boolean navigationToReload) {
		try {
			if (getGlobalTab(globalNode.getTab()).isSynchronizable()) {
				PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(SelnolinApplication.getParametersService().getGlobalPlayerId());
				// Player id 0 resets the saved global player to 0 and shows the generic pseudo
				// label.
				if (player.getId() == 0) {
					SelnolinApplication.getParametersService().updateGlobalPlayerId(0);
					playerDropDown.setText("<html><center>" + I18NManager.getMessage("tabs.mypoker.filters.pseudos.0") + "</center></html>");
				} else {
					playerDropDown.setText("<html><center>" + player.getPseudo() + "</center></html>");
				}
				playerDropDown.setIcon(player.getBigIcon());

				JMenuItem item = getNodeItem(globalNode);
				getNavigationDropDown().setText(item.getText());
				getNavigationDropDown().setIcon(item.getIcon());
				if (add) {
					if (getGlobalNavigationNodes().size() > getNavigationIndex() + 1) {
						// Drops the forward history after the current index when a new node is
						// added from the middle. The field then holds a subList view that stays
						// backed by the previous list, so later adds go through that view.
						globalNavigationNodes = getGlobalNavigationNodes().subList(0, getNavigationIndex() + 1);
					}
					getGlobalNavigationNodes().add(new GlobalNavigationNode(globalNode));
					setNavigationIndex(getNavigationIndex() + 1);
				} else {
					// In place of the current entry when the index is within the history;
					// otherwise, for example an empty history at index 0, the node is appended.
					if (getGlobalNavigationNodes().size() > getNavigationIndex()) {
						getGlobalNavigationNodes().set(getNavigationIndex(), new GlobalNavigationNode(globalNode));
					} else {
						getGlobalNavigationNodes().add(new GlobalNavigationNode(globalNode));
					}
				}
				checkFilterNavigationbuttons();

				int tabInt = getCurrentGlobalNavigationNode().getTab();
				int moduleInt = getCurrentGlobalNavigationNode().getModule();
				int subModuleInt = getCurrentGlobalNavigationNode().getSubModule();
				// Session type toggles are keyed by module number.
				sessionTypeToggles.get(moduleInt).setSelected(true);
				PokerVariables.Money money = SelnolinApplication.getParametersService().getGlobalMoney();
				moneyDropDown.setText(I18NManager.getMessage("tabs.mypoker.filters.game.money." + money));
				// Money ids start at 1, while the icon array starts at 0.
				moneyDropDown.setIcon(iconsMoneySelected[money.getId() - 1]);
				// Example: tab 3, module 1, submodule 2 store "globaltab"=3,
				// "globaltab.3.module"=1, "globaltab.3.1.submodule"=2 and
				// "globaltab.3.1.filter"=the filter node id.
				SelnolinApplication.getParametersService().updateProperty("globaltab", tabInt);
				SelnolinApplication.getParametersService().updateProperty("globaltab." + tabInt + ".module", moduleInt);
				SelnolinApplication.getParametersService().updateProperty("globaltab." + tabInt + "." + moduleInt + ".submodule", subModuleInt);
				SelnolinApplication.getParametersService().updateProperty("globaltab." + tabInt + "." + moduleInt + ".filter", getCurrentGlobalNavigationNode().getFilterNode().getId());
				// Card names are the tab numbers as strings.
				centerComponentsPanelCardLayout.show(centerComponentsPanel, "" + tabInt);
				// Si autre tab Poker => mettre à jour
				for (GlobalTab globalTab : getGlobalTabs().values()) {
					if (globalTab.isSynchronizable()) {
						SelnolinApplication.getParametersService().updateProperty("globaltab." + globalTab.getTab() + ".module", moduleInt);
					}
				}

				// Keeps a single tab toggle selected at a time.
				if (selectedToggle != null) {
					selectedToggle.setSelected(false);
				}
				selectedToggle = getToggles().get(tabInt);
				selectedToggle.setSelected(true);

				Module module = getGlobalTab(tabInt).getModules().get(moduleInt);
				module.setGlobalNavigationNode(new GlobalNavigationNode(globalNode), navigationToReload);
				// justTitle skips reloading the tab's data. The title, history and saved
				// properties are still updated.
				if (!justTitle) {
					getGlobalTab(tabInt).reloadData();
				}
				if (getGlobalTab(tabInt).isSynchronizable()) {
					privateCheckEditionMenu();
					checkSignets();
				}
			} else {
				// Non-synchronizable tab: the history, navigation buttons, player, money and
				// selected toggle are left unchanged. Only this tab's saved module, submodule and
				// filter are updated, and its data is reloaded.
				int tabInt = globalNode.getTab();
				int moduleInt = globalNode.getModule();
				int subModuleInt = globalNode.getSubModule();
				SelnolinApplication.getParametersService().updateProperty("globaltab." + tabInt + ".module", moduleInt);
				SelnolinApplication.getParametersService().updateProperty("globaltab." + tabInt + "." + moduleInt + ".submodule", subModuleInt);
				SelnolinApplication.getParametersService().updateProperty("globaltab." + tabInt + "." + moduleInt + ".filter", globalNode.getFilterNode().getId());

				getGlobalTab(tabInt).getModules().get(moduleInt).setGlobalNavigationNode(globalNode, navigationToReload);
				getGlobalTab(tabInt).reloadData();
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	/**
	 * Get the global navigation index.
	 * 
	 * @return global navigation index
	 */
	public int getNavigationIndex() {
		return navigationIndex;
	}

	/**
	 * Set the global navigation index and update filters navigation buttons.
	 * 
	 * @param navigationIndex
	 *            Global navigation index
	 */
	public void setNavigationIndex(int navigationIndex) {
		// Every index change also refreshes the button states and the page label.
		this.navigationIndex = navigationIndex;
		checkFilterNavigationbuttons();
	}

	/**
	 * Get a node item.
	 * 
	 * @param globalNode
	 *            Le noeud de navigation globale
	 *            the global navigation node
	 * 
	 * @return l'item de menu lié à la cible du noeud de navigation
	 *         the menu item linked to the global navigation node target
	 */
	public JMenuItem getNodeItem(final GlobalNavigationNode globalNode) {
		int tab = globalNode.getTab();
		int module = globalNode.getModule();
		int subModule = globalNode.getSubModule();

		String text = I18NManager.getMessage("tabs." + tab) + " > " + I18NManager.getMessage("tabs." + tab + "." + module) + " > ";
		Icon icon = null;
		// Only tabs 2, 3, 4, 5, 6 and 8 get an icon. Tab 6 and any other tab leave the text ending
		// in " > ".
		switch (tab) {
		case 2:
			text += I18NManager.getMessage("tabs." + tab + "." + module + "." + subModule) + " > " + globalNode.getFilterNode().getName();
			icon = gameIcon;
			break;
		case 3:
			text += I18NManager.getMessage("tabs." + tab + "." + module + "." + subModule) + " > " + globalNode.getFilterNode().getName();
			icon = handsIcon;
			break;
		case 4:
			text += I18NManager.getMessage("tabs." + tab + "." + module + "." + subModule);
			icon = statisticsIcon;
			break;
		case 5:
			icon = roomsIcon;
			text += globalNode.getFilterNode().getName();
			break;
		case 6:
			icon = hudIcon;
			break;
		case 8:
			text += I18NManager.getMessage("tabs." + tab + "." + module + "." + subModule);
			icon = playersIcon;
			break;
		default:
		}

		// Messages may carry HTML markup. Example: "<html>A<br>B</html>" becomes "A B".
		text = text.replace("<html>", "");
		text = text.replace("</html>", "");
		text = text.replace("<br>", " ");
		text = text.replace("<center>", "");
		text = text.replace("</center>", "");

		JMenuItem item = new XMenuItem(text, icon);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Choosing an item switches to the DATA card and adds the node to the history.
				dataToggle.setSelected(true);
				globalCardLayout.show(globalCenterPanel, "DATA");
				setCurrentGlobalNavigationNode(globalNode, true, false);
			}
		});
		return item;
	}

	/**
	 * Update global navigation buttons.
	 */
	private void checkFilterNavigationbuttons() {
		signetItem.setEnabled(true);
		// Shown one-based: index 2 in a history of 5 reads "3 / 5".
		nbPagesLabel.setText((getNavigationIndex() + 1) + " / " + getGlobalNavigationNodes().size());
		if (getNavigationIndex() > 0) {
			firstButton.setEnabled(true);
			previousButton.setEnabled(true);
		} else {
			firstButton.setEnabled(false);
			previousButton.setEnabled(false);
			// The tooltip is only reset while the button is disabled.
			previousButton.setToolTipText(I18NManager.getMessage("i18n_node.previous"));
		}

		if (getNavigationIndex() + 1 < getGlobalNavigationNodes().size()) {
			nextButton.setEnabled(true);
			lastButton.setEnabled(true);
		} else {
			lastButton.setEnabled(false);
			nextButton.setEnabled(false);
			nextButton.setToolTipText(I18NManager.getMessage("i18n_node.next"));
		}
	}

	/* GLOBAL DATA */

	private final XHandDropDownButton playerDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("games.options.quick_edit"));

	private final JMenu oneHeroMenu = new XMenu(I18NManager.getMessage("tabs.mypoker.filters.pseudos.one_hero"));
	private final JMenu oneOpponentMenu = new XMenu(I18NManager.getMessage("tabs.mypoker.filters.pseudos.one_opponent"));
	private final JMenu recentsOpponentsMenu = new XMenu(I18NManager.getMessage("tabs.mypoker.filters.pseudos.recents_opponents"));
	protected XSearchField opponentSearchFieldForDropDown = SelnolinApplication.getGuiService().createSearchField(20);

	private final XHandDropDownButton moneyDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("tabs.mypoker.filters.game.money"));

	HashMap<Integer, XToggleButton> sessionTypeToggles = new HashMap<Integer, XToggleButton>();
	HashMap<Integer, XToggleButton> toggles = new HashMap<Integer, XToggleButton>();

	JToolBar leftToolbar = new JToolBar() {
		// Left empty so the toolbar paints no background.
		@Override
		public void paintComponent(Graphics g) {
			// Transparent toolbar: no background painted
		}
	};
	JPanel rightToolbar = new JPanel(new HorizontalLayout(0));

	private final XToggleButton sessionsToggleButton = new XToggleButton(I18NManager.getMessage("tabs.2"), //
			XImageIcon.getIcon("/images/sessions/sessions-32x32.png"), //
			XImageIcon.getIcon("/images/sessions/sessions-selected-32x32.png"), //
			false);

	private final XToggleButton handsToggleButton = new XToggleButton(I18NManager.getMessage("tabs.3"), //
			XImageIcon.getIcon("/images/hands/hands-32x32.png"), //
			XImageIcon.getIcon("/images/hands/hands-selected-32x32.png"), //
			false);

	private final XToggleButton statsToggleButton = new XToggleButton(I18NManager.getMessage("tabs.4"), //
			XImageIcon.getIcon("/images/profiles/profiles-32x32.png"), //
			XImageIcon.getIcon("/images/profiles/profiles-selected-32x32.png"), //
			false);

}
