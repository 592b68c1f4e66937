package com.selnolin.gui;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.live.LiveWindow;
import com.selnolin.gui.navigation.SignetPopup;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.poktools.PoktoolsVariables;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import org.jdesktop.swingx.VerticalLayout;

public class MainPanel extends JPanel implements ActionListener, ApplicationVariables,
	MysqlVariables, PoktoolsVariables, ImportVariables, GlobalVariables {
	
	/**
	 * One popup panel is shared by all signets and reloaded with the chosen node each time it
	 * opens.
	 */
	private final SignetPopup signetPopup = new SignetPopup();
	
	private final LiveWindow liveWindow;
	
	//*** Menu / Tree ***
	
	/** Tree menu size **/
	public final static Dimension menuDimension;

	/** Nodes **/
	private List<GlobalNavigationNode> globalNavigationNodes = new ArrayList<GlobalNavigationNode>();
	
	//*** Content ***
	
	/** Card layout for game/filters **/
	private final CardLayout globalCardLayout = new CardLayout();
	private final JPanel globalCenterPanel = new JPanel(globalCardLayout);
	
	//*** Actions ***
	
	private final XMenuItem openSignetMenuItem = new XMenuItem(I18NManager.getMessage("general.buttons.open"));
	private final XMenuItem renameSignetMenuItem = new XMenuItem(I18NManager.getMessage("general.buttons.rename"), editIcon);
	private final XMenuItem deleteSignetMenuItem = new XMenuItem(I18NManager.getMessage("general.buttons.delete"), deleteIcon);
	
	/** Signets **/
	private final JPanel signetsListPanel = new JPanel(new VerticalLayout(0));
	private final XScrollPane scrollSignetsList = new XScrollPane(signetsListPanel);

	private void checkChangelog() {
		
		// Shows the banner while the "changelog_coinpoker" flag is still false; the "changelog"
		// parameter forces it even after the flag has been set.
		if (!SelnolinApplication.getParametersService().getPropertyBoolean("changelog_coinpoker")
				|| ParameterService.getParamsPropertiesBoolean("changelog", false)) {

			// Paints its own blue fill over the whole bounds, so the banner has a solid background
			// whatever the look and feel paints.
			final JPanel changeLogPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0)) {
				public void paintComponent(Graphics g) {
					Graphics2D g2d = (Graphics2D)g;
					int w = getWidth(); 
					int h = getHeight();
					
					g2d.setPaint(ColorVariables.blueColor);
					g2d.fillRect(0, 0, w, h);
				}
			};

			JLabel infoLabel = new JLabel(
				"<html>"+I18NManager.getMessage("frames.launch.changelog.content")+"</html>",
				SwingConstants.CENTER);
			infoLabel.setForeground(Color.WHITE);
			infoLabel.setFont(infoLabel.getFont().deriveFont(14F));
			infoLabel.setBorder(new EmptyBorder(6, 6, 6, 6));
			
			changeLogPanel.add(infoLabel, BorderLayout.WEST);

			JHandButton open = new JHandButton(I18NManager.getMessage("frames.launch.changelog.header.title"));

			// Hides the banner before opening the page, so it stays hidden even if building the
			// URI or browsing fails.
			open.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					changeLogPanel.setVisible(false);
					// Hiding a child changes the south panel's layout, so it must be revalidated
					// and repainted for the space to close up.
					southPanel.revalidate();
					southPanel.repaint();
					try {
						// The page address is the server value followed directly by the localized
						// path, so the server string must carry any separator itself.
						GuiUtils.browse(new URI(SelnolinApplication.getApplicationService().getServer()+I18NManager.getMessage("guide.8.url")));
					} catch (Exception e2) {
						// Failures are only printed; the user sees no error.
						e2.printStackTrace();
					}
				}
			});

			changeLogPanel.add(open);
			
			JHandButton close = new JHandButton(I18NManager.getMessage("general.buttons.close"));
			
			close.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					changeLogPanel.setVisible(false);
					southPanel.revalidate();
					southPanel.repaint();
				}
			});
			
			southPanel.add(changeLogPanel, BorderLayout.NORTH);
			changeLogPanel.add(close);
			// Records that the banner was shown, so without the forcing parameter it appears only
			// once.
			SelnolinApplication.getParametersService().updateProperty("changelog_coinpoker", true);
		}
		
	}

	public LiveWindow getLiveWindow() {
		return liveWindow;
	}

	public void reloadSignetsList() {
		
		SelnolinUtils.debug("reloadSignetsList()");
		
		// Clears the old labels first so repeated reloads do not duplicate entries.
		signetsListPanel.removeAll();
		
		List<GlobalNavigationNode> globalNavigationNodes = SelnolinApplication.getFilterService().getSignets();
		
		boolean mttFound = false;
		boolean cashgameFound = false;
		
		for (GlobalNavigationNode globalNode : globalNavigationNodes) {
			SelnolinUtils.info("adding signet "+globalNode.getName());
			// Each module header is added once, just before the first signet of that module, so
			// signets are expected to arrive grouped by module. Modules other than 1 and 2 get no
			// header.
			if (globalNode.getModule()==1 && !mttFound) {
				mttFound = true;
				JLabel label = new JLabel("    "+I18NManager.getMessage("tabs.mypoker.filters.game.session_type.1"), tournamentsIcon, SwingConstants.LEFT);
				label.setOpaque(true);
				label.setBackground(toolbarColor);
				label.setPreferredSize(menuDimension);
				label.setBorder(new MatteBorder(1, 0, 1, 0, Color.BLACK));
				signetsListPanel.add(label);
			} else if (globalNode.getModule()==2 && !cashgameFound) {
				cashgameFound = true;
				JLabel label = new JLabel("    "+I18NManager.getMessage("tabs.mypoker.filters.game.session_type.2"), cashgameIcon, SwingConstants.LEFT);
				label.setOpaque(true);
				label.setBackground(toolbarColor);
				label.setPreferredSize(menuDimension);
				label.setBorder(new MatteBorder(1, 0, 1, 0, Color.BLACK));
				signetsListPanel.add(label);
			}
			JMenuItem item = getNodeItem(globalNode);
			signetsListPanel.add(createSignetMenuItem(globalNode.getName(), item.getIcon(), globalNode));
		}
		
		// Scrolls back to the top after the list is rebuilt.
		scrollSignetsList.getViewport().scrollRectToVisible(new Rectangle(0, 0, 20, 20));
		
	}
	
	protected class SignetMenuLabel extends JLabel {
		
		boolean mouseOver = false;
		
		final GlobalNavigationNode node;
		
		public GlobalNavigationNode getNode() {
			return node;
		}
		
		public SignetMenuLabel(String text, Icon icon, final GlobalNavigationNode node) {
			super(text);
			
			this.node = node;
			
			// A null icon is replaced by a fully transparent 16x16 icon so the text lines up with
			// labels that do have icons.
			if (icon==null) {
				icon = new ColoredImageIcon(new Color(0, 0, 0, 0), 16, 16);
			}
			setIcon(icon);
			setPreferredSize(menuDimension);
			setIconTextGap(15);
			setCursor(IconVariables.handCursor);
			setBorder(new EmptyBorder(0, 15, 0, 0));
			
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseExited(MouseEvent arg0) {
					mouseOver = false;
					updateStatus();
				}

				@Override
				public void mouseEntered(MouseEvent arg0) {
					mouseOver = true;
					updateStatus();
				}
				
				@Override
				public void mouseReleased(final MouseEvent evt) {
					// Popup triggers are checked on release, and only for a single click.
					if (SelnolinApplication.getGuiService().isPopupTrigger(evt) && evt.getClickCount() == 1) {
						JPopupMenu popup = new JPopupMenu();
						// remove previous listeners
						for (ActionListener l : openSignetMenuItem.getActionListeners()) {
							openSignetMenuItem.removeActionListener(l);
						}
						openSignetMenuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent arg0) {
								dataToggle.setSelected(true);
								globalCardLayout.show(globalCenterPanel, "DATA");
								// Re-selecting the current node passes false, false; a different
								// node passes true, true.
								if (!node.equals(getCurrentGlobalNavigationNode())) {
									setCurrentGlobalNavigationNode(node, true, true);
								} else {
									setCurrentGlobalNavigationNode(node, false, false);
								}
							}
						});
						// remove previous listeners
						for (ActionListener l : renameSignetMenuItem.getActionListeners()) {
							renameSignetMenuItem.removeActionListener(l);
						}
						renameSignetMenuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent arg0) {
								JPopupMenu editPopup = new JPopupMenu();
								editPopup.add(signetPopup);
								signetPopup.reload(node);
								// The rename popup opens 2 pixels right of and below the original
								// right-click point on this label.
								editPopup.show(SignetMenuLabel.this, (int)(evt.getX()+2), (int)(evt.getY()+2));
							}
						});
						// remove previous listeners
						for (ActionListener l : deleteSignetMenuItem.getActionListeners()) {
							deleteSignetMenuItem.removeActionListener(l);
						}
						deleteSignetMenuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent arg0) {
								SelnolinApplication.getFilterService().deleteGlobalNavigationNode(node);
								// The signet checks run before the list is rebuilt from the filter
								// service.
								checkSignets();
								reloadSignetsList();
							}
						});
						popup.add(openSignetMenuItem);
						popup.add(renameSignetMenuItem);
						popup.addSeparator();
						popup.add(deleteSignetMenuItem);
						popup.show(SignetMenuLabel.this, (int)(evt.getX()+2), (int)(evt.getY()+2));
					}
				}
				
				@Override
				public void mouseClicked(final MouseEvent evt) {
					// A single left click does the same as the popup's open item.
					if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 1) {
						dataToggle.setSelected(true);
						globalCardLayout.show(globalCenterPanel, "DATA");
						if (!node.equals(getCurrentGlobalNavigationNode())) {
							setCurrentGlobalNavigationNode(node, true, true);
						} else {
							setCurrentGlobalNavigationNode(node, false, false);
						}
					} else if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
						 
					}
				}
			});
			
			updateStatus();
		}
		
		/**
		 * Hovered labels use the line colour; other labels use a darker odd-line colour. Both
		 * states are opaque so the background is painted.
		 */
		public void updateStatus() {
			if (mouseOver) {
				setOpaque(true);
				setBackground(ColorVariables.notSelectedLineColor);
			} else {
				setOpaque(true);
				setBackground(ColorVariables.notSelectedLineColorOdd.darker());
			}
		}
	};


	protected List<SignetMenuLabel> labels = new ArrayList<SignetMenuLabel>();
	
	protected JLabel createSignetMenuItem(String text, Icon icon, final GlobalNavigationNode node) {
		
		final SignetMenuLabel label = new SignetMenuLabel(text, icon, node);
		// Every created label is also kept in this list.
		labels.add(label);
		
		return label;
	}

	/**
	 * Open a quick search with pre-filled params, using the module's selected sub module.
	 */
	public void showModule(int tab, int module, Properties filters) {
		dataToggle.setSelected(true);
		globalCardLayout.show(globalCenterPanel, "DATA");
		putOnTop();
		// Uses the module's currently selected sub module, then delegates to the overload below.
		showModule(tab, module, getGlobalTab(tab).getModule(module).getSelectedSubModuleInt(), filters);
	}

	/**
	 * Open a quick search with pre-filled params.
	 */
	public void showModule(int tab, int module, int subModule, Properties filters) {
		dataToggle.setSelected(true);
		globalCardLayout.show(globalCenterPanel, "DATA");
		putOnTop();
		// The data card is shown and the window brought to front before the search node is put
		// into the module.
		getGlobalTab(tab).getModule(module).putSearchNode(subModule, filters, true);
	}

	//*** Toolbar ***
	/** Default toolbar */
	private final JToolBar menuBar = new JToolBar();

	JHandToggleButton desktopToggle = new JHandToggleButton(I18NManager.getMessage("globaltab.toggles.desktop").toUpperCase());
	JHandToggleButton dataToggle = new JHandToggleButton(I18NManager.getMessage("globaltab.toggles.data").toUpperCase());
	JHandButton titanToggle = new JHandButton("TITAN", XImageIcon.getIcon("/images/poktools/poktools-24x24.png"));
	JHandButton opencardsButton = new JHandActionButton("Opencards", opencardsIcon);

	/**
	 * The changelog banner goes at the top of this panel.
	 */
	private final JPanel southPanel = new JPanel(new BorderLayout(0, 0));

}
