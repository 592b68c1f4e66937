/*
 * Shows a frame with two tabs for managing HUD helper configurations: a table of helpers with
 * create, import, edit, duplicate, delete and set-as-default actions, and an options panel with
 * Save and Cancel. Each table reload reads the HUD service's in-memory list and then restores a
 * single selected row, and that selection decides which actions are enabled. Creating, editing and
 * importing all go through the main panel's helper config dialog. Changing a default writes to the
 * HUD service, then refreshes HUD contents on a new thread. Every time the frame is shown, the
 * table is reloaded and the options panel is reset.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XFileChooser;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.gui.export.ExportChooser;
import com.selnolin.gui.utils.GraphicsUtils;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.HorizontalLayout;

public class HudConfigDialog extends JFrame implements GlobalVariables {

	/**
	 * The same item instances are re-added to the table's popup menu each time it is shown, and
	 * their listeners are also attached to the matching buttons below, so menu and button run
	 * identical code.
	 */
	private final JMenuItem editMenuItem 					= new XMenuItem(I18NManager.getMessage("tabs.6.options.edit"), editIcon);
	private final JMenuItem duplicateMenuItem				= new XMenuItem(I18NManager.getMessage("tabs.6.options.duplicate"), copyIcon);
	private final JMenuItem deleteMenuItem 					= new XMenuItem(I18NManager.getMessage("tabs.6.options.delete"), deleteIcon);

	private final JHandButton editButton					= new JHandButton(I18NManager.getMessage("tabs.6.options.edit"), editIcon);
	private final JHandButton duplicateButton				= new JHandButton(I18NManager.getMessage("tabs.6.options.duplicate"), copyIcon);
	private final JHandButton deleteButton					= new JHandButton(I18NManager.getMessage("tabs.6.options.delete"), deleteIcon);
	
	/**
	 * Its popup is rebuilt on every press from the current defaults, so it never offers a seat
	 * count the selected helper already serves.
	 */
	private final XHandDropDownButton applyDropDown			= SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("window.menu.config.hud.use_as_default"));
	private final XHandDropDownButton createMenuDropDown	= SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("tabs.6.options.create"), createIcon);
	
	/**
	 * Game-format keys filled by the static block below; they set the order and labels of the
	 * Simple and Advanced create submenus.
	 */
	final static List<String> keys = new ArrayList<String>();

	private final PagingTable<Helper> dataTable;

	private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.save"));
	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
	/**
	 * Overrides the panel's hooks so the Save button reflects pending changes: enableApply turns
	 * it on, while cancel and apply turn it off after the base behaviour has run.
	 */
	private final HudOptionsPanel hudOptionsPanel = new HudOptionsPanel() {
		@Override
		public void enableApply() {
			applyButton.setEnabled(true);
		}
		
		@Override
		public void cancel() {
			super.cancel();
			applyButton.setEnabled(false);
		}
		
		@Override
		public void apply() {
			super.apply();
			applyButton.setEnabled(false);
			// Brings this frame back in front after saving.
			toFront();
		}
	};
	
	private final XFileChooser importFileChooser = new XFileChooser();
	private boolean popupMenuInited = false;
	
	public HudConfigDialog(Window owner) {
		SelnolinWindow.getWindow().initIcon(this);
		// The height is 720 when the OS type is "WinOS" and 705 otherwise; the width is always
		// 1050.
		setSize(1050, GuiUtils.getOSType().equals("WinOS") ? 720 : 705);
		setResizable(false);

		setType(Type.POPUP);
		// The frame cannot take focus on macOS.
		setFocusableWindowState(!GuiUtils.isMac());
		setFocusable(false);
		// When opened from another owner than the main window, the title gets the "SELNOLIN:"
		// prefix.
		if (owner == SelnolinWindow.getWindow()) {
			setTitle(I18NManager.getMessage("huds.config.huds"));
		} else {
			setTitle("SELNOLIN:" + I18NManager.getMessage("huds.config.huds"));
		}
		// Closing only hides the frame, so the same instance is reused; setVisible(true) then
		// reloads the data.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		getContentPane().setBackground(Color.BLACK);

		//create pop menu
		applyDropDown.addActionListener(new ActionListener() 
		{	public void actionPerformed(ActionEvent event) 
			{	applyDropDown.getPopupMenu().removeAll();
				XMenuItem menuItem = null;
				// Covers seat counts 2 through 10. A count is skipped when its default is already
				// the selected helper, so if that helper is the default for 6 seats, the 6-seat
				// entry is left out.
				for (int nbSeats = 2; nbSeats <= 10; nbSeats++)
				{	int helperId = SelnolinApplication.getHUDService().getDefaultHudId(nbSeats);
					if (helperId != dataTable.getSelectedData().getId())
					{	final int finalNbSeats = nbSeats;
						menuItem = new XMenuItem(I18NManager.getMessage("filter.navigation.seats.cbx." + nbSeats));
						menuItem.addActionListener(
							new ActionListener() 
							{	public void actionPerformed(ActionEvent evt) 
								{	SelnolinApplication.getHUDService().updateDefaultHudId(finalNbSeats, dataTable.getSelectedData().getId());
									dataTable.repaint();
									// The HUD refresh runs on a separate thread so the event
									// thread can keep repainting the table.
									new Thread("hudsConfig1") {
										@Override
										public void run() {
											SelnolinApplication.getHudDisplayService().updateAllHUDsContents(RoomVariables.RoomType.REPLAYER, 0);
										}
									}.start();
								}
							}
						);	applyDropDown.getPopupMenu().add(menuItem);
					}
				}
				// Use everywhere is always added, even when every seat count already uses the
				// selected helper.
				menuItem = new XMenuItem(I18NManager.getMessage("general.buttons.use_everywhere"));
				menuItem.addActionListener(
					new ActionListener() 
					{	public void actionPerformed(ActionEvent evt) 
						{	for (int nbSeats = 2; nbSeats <= 10; nbSeats++)
							{	SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, dataTable.getSelectedData().getId());
							}
							dataTable.repaint();
							new Thread("hudsConfig2") {
								@Override
								public void run() {
									SelnolinApplication.getHudDisplayService().updateAllHUDsContents(RoomVariables.RoomType.REPLAYER, 0);
								}
							}.start();
						}
					}
				);	applyDropDown.getPopupMenu().addSeparator();
				applyDropDown.getPopupMenu().add(menuItem);
			}
		});
		
		//create the helpers table
		dataTable = new PagingTable<Helper>(getColumns(), "helpers.columns.name", "ASC", new HelpersCellRenderer(6), 10000000, "North", true) {

			@Override
			public void reloadData(int reloadIndex, int start, int limit, String order, String direction) {
				TotalList<Helper> list = SelnolinApplication.getHUDService().getHudsListInMemory();

				setData(list);

				super.reloadData(reloadIndex, start, limit, order, direction);

				// With no prior selection, the first row is selected.
				if (list.size() > 0 && getSelectedData() == null) {
					getTable().getSelectionModel().setSelectionInterval(0, 0);
					setSelectedData(list.get(0));
					dataSelectionChanged(getSelectedData());
				} else if (list.size() > 0 && getSelectedData() != null) {
					// When the previous selection is not found, indexOf returns -1 and row 0 is
					// used, so a non-empty list always ends up with a selected row.
					int index = getSelectedDatas().indexOf(getSelectedData());
					if (index == -1) {
						index = 0;
					}

					getTable().getSelectionModel().setSelectionInterval(index, index);
					setSelectedData(list.get(index));
					dataSelectionChanged(getSelectedData());
				} else {
					// An empty list clears the selection, which also disables edit, duplicate and
					// delete.
					setSelectedData(null);
					dataSelectionChanged(null);
				}
				hideWait();
			}

			@Override
			public int getDefaultAutoResizeMode() {
				return JTable.AUTO_RESIZE_OFF;
			}

			public void manageSorterChanged() {
				// A reload index of 1 or less reloads the data; any higher index only updates the
				// view configuration.
				if (getReloadIndex() <= 1) {
					reloadData();
				} else {
					viewConfigurationChanged();
				}
			}

			public void dataSelectionChanged(Helper data) {
				// Edit and duplicate are enabled for any selected helper. Delete also needs
				// isDeleteable, and menu items and buttons are always switched together.
				setSelectedData(data);
				if (data != null) {
					Helper hudConfiguration = data;
					editMenuItem.setEnabled(true);
					duplicateMenuItem.setEnabled(true);
					deleteMenuItem.setEnabled(hudConfiguration.isDeleteable());
					editButton.setEnabled(true);
					duplicateButton.setEnabled(true);
					deleteButton.setEnabled(hudConfiguration.isDeleteable());
				} else {
					editMenuItem.setEnabled(false);
					duplicateMenuItem.setEnabled(false);
					deleteMenuItem.setEnabled(false);
					editButton.setEnabled(false);
					duplicateButton.setEnabled(false);
					deleteButton.setEnabled(false);
				}
			}
			
			@Override
			public void dataDoubleClicked(Helper data) {
				// A double click runs whatever listeners are attached to the edit menu item, which
				// is the same path as the Edit menu and button.
				editMenuItem.doClick();
			}
			
			@Override
			public void initPopupMenu(JPopupMenu popupMenu) {
				// The flag makes sure listeners are attached only once. Without it, every call
				// would add another listener, and one click would open several dialogs or
				// deletions.
				if (!popupMenuInited) {
					popupMenuInited = true;
				
					//Edit
					editMenuItem.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							Helper hud = getSelectedData();
							// The helper is fetched again from the HUD service by id, so the
							// dialog gets the service's copy rather than the table row object.
							MainPanel.getMainPanel().getManageHudHelpersConfigDialog(HudConfigDialog.this).edit(SelnolinApplication.getHUDService().getHelper(hud.getId())).setLocationRelativeTo(HudConfigDialog.this);
						}
					});
					// Uses the first listener on the menu item, which is the one added just above;
					// this depends on no other listener being registered before it.
					editButton.addActionListener(editMenuItem.getActionListeners()[0]);
		
					//Duplicate
					duplicateMenuItem.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							Helper hud = getSelectedData();
							MainPanel.getMainPanel().getManageHudHelpersConfigDialog(HudConfigDialog.this).duplicate(SelnolinApplication.getHUDService().getHelper(hud.getId())).setLocationRelativeTo(HudConfigDialog.this);
						}
					});		
					duplicateButton.addActionListener(duplicateMenuItem.getActionListeners()[0]);
	
					//Delete
					deleteMenuItem.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							Helper hud = getSelectedData();
							int answer = JOptionPane.YES_OPTION;
							Helper helper = SelnolinApplication.getHUDService().getHelper(hud.getId());
							// A helper still used as a default gets a warning that names how many
							// uses it has and which helper takes over.
							if (helper.getHudNbDefaultUses() != 0) {
								List<Helper> helpers = SelnolinApplication.getHUDService().getHudsListInMemory();
								// The loop counts leading list entries with the deleted helper's
								// id and stops at the first different one. If the helper is first
								// in the list, index becomes 1 and the second helper is named.
								// Otherwise index stays 0 and the first helper is named.
								int index = 0;
								for (Helper h : helpers) {
									if (h.getId() != hud.getId()) {
										break;
									} else {
										index++;
									}
								}
								answer = JOptionPane.showConfirmDialog(
										HudConfigDialog.this,
										I18NManager.getMessage("huds.confirm_delete_message.used").replace("[NAME]", helper.getName()).replace("[NBSITUATIONS]", "" + helper.getHudNbDefaultUses()).replace("[NEWNAME]", helpers.get(index).getName()),
										I18NManager.getMessage("huds.confirm_delete_title"),
										JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE);
							} else {
								answer = JOptionPane.showConfirmDialog(
										HudConfigDialog.this,
										I18NManager.getMessage("huds.confirm_delete_message.not_used").replace("[NAME]", helper.getName()),
										I18NManager.getMessage("huds.confirm_delete_title"),
										JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE);
							}
							// A value of 0 is JOptionPane.YES_OPTION; any other answer, including
							// closing the dialog, leaves the helper in place.
							if (answer == 0) {
								SelnolinApplication.getHUDService().deleteHelper(helper);
							}
						}
					});
					deleteButton.addActionListener(deleteMenuItem.getActionListeners()[0]);
					
					//create drop down menu
					createMenuDropDown.addActionListener(new ActionListener() 
					{	
						public void actionPerformed(ActionEvent event) 
						{	createMenuDropDown.getPopupMenu().removeAll();
						
							//empty
							XMenuItem menuItem = new XMenuItem(I18NManager.getMessage("default.helper.empty"));
							menuItem.addActionListener(
								new ActionListener() 
								{	
									public void actionPerformed(ActionEvent event) 
									{	MainPanel.getMainPanel().getManageHudHelpersConfigDialog(HudConfigDialog.this).setShowWhenCreating(false);
										Helper helperModel = SelnolinApplication.getHUDService().createNewHelper();
										helperModel.setName(I18NManager.getMessage("default.helper.empty"));
										boolean exist = false;
										// When a tab-6 filter node already has the new helper's
										// name, the dialog duplicates the model instead of
										// creating it.
										for (FilterNode customNode:SelnolinApplication.getFilterService().getFilterNodesInDB(6, 0))
										{	if (customNode.getName().equals(helperModel.getName()))
											{	MainPanel.getMainPanel().getManageHudHelpersConfigDialog(HudConfigDialog.this).duplicate(helperModel);
												exist = true;
												break;
											}
										}
										if (!exist) MainPanel.getMainPanel().getManageHudHelpersConfigDialog(HudConfigDialog.this).create(helperModel);
										// Loads the "hud-empty.txt" content stream into the dialog
										// that was just prepared.
										MainPanel.getMainPanel().getManageHudHelpersConfigDialog(HudConfigDialog.this).LoadInputStream(I18NManager.getContentInputStream("hud-empty.txt"));
									}
								}
							);	createMenuDropDown.getPopupMenu().add(menuItem);
							
							createMenuDropDown.getPopupMenu().addSeparator();
							
							//basic helper
							menuItem = new XMenuItem(I18NManager.getMessage("default.helper"));
							menuItem.addActionListener(
								new ActionListener() 
								{	
									public void actionPerformed(ActionEvent event) 
									{	Helper helperModel = SelnolinApplication.getHUDService().createNewHelper();
										boolean exist = false;
										for (FilterNode customNode:SelnolinApplication.getFilterService().getFilterNodesInDB(6, 0))
										{	if (customNode.getName().equals(helperModel.getName()))
											{	
												// Unlike the empty and template items, this one
												// opens the dialog positioned over this frame.
												MainPanel.getMainPanel().getManageHudHelpersConfigDialog(HudConfigDialog.this).duplicate(helperModel).setLocationRelativeTo(HudConfigDialog.this);
												exist = true;
												break;
											}
										}
										if (!exist) 
										{	MainPanel.getMainPanel().getManageHudHelpersConfigDialog(HudConfigDialog.this).create(helperModel).setLocationRelativeTo(HudConfigDialog.this);
										}
									}
								}
							);	createMenuDropDown.getPopupMenu().add(menuItem);
							
							//simple
							XMenu simpleMenu = new XMenu(I18NManager.getMessage("default.helper.simple"));
							XMenu advancedMenu = new XMenu(I18NManager.getMessage("default.helper.advanced"));
							createMenuDropDown.getPopupMenu().add(simpleMenu);
							// Adds one item per game-format key. Simple models are built with true
							// and advanced models with false, and both submenus share the same
							// labels.
							for (final String key:keys)
							{	menuItem = new XMenuItem(I18NManager.getMessage("default.helper."+key));
								menuItem.addActionListener(
									new ActionListener() 
									{	
										public void actionPerformed(ActionEvent event) 
										{	
											try {
												// Any failure while building the model is logged
												// through SelnolinUtils.error, and no dialog is
												// opened.
												Helper helperModel = SelnolinApplication.getHUDService().createHelperModel(true, key);
												helperModel.setNewFilter(true);
												boolean exist = false;
												for (FilterNode customNode:SelnolinApplication.getFilterService().getFilterNodesInDB(6, 0))
												{	if (customNode.getName().equals(helperModel.getName()))
													{	MainPanel.getMainPanel().getManageHudHelpersConfigDialog(HudConfigDialog.this).duplicate(helperModel);
														exist = true;
														break;
													}
												}
												if (!exist) MainPanel.getMainPanel().getManageHudHelpersConfigDialog(HudConfigDialog.this).create(helperModel);										
											} catch (Exception e)
											{	SelnolinUtils.error(e.getMessage(),e);
											}
										}
									}
								);	simpleMenu.add(menuItem);
							}
							
							//advanced
							createMenuDropDown.getPopupMenu().add(advancedMenu);
							for (final String key:keys)
							{	menuItem = new XMenuItem(I18NManager.getMessage("default.helper."+key));
								menuItem.addActionListener(
									new ActionListener() 
									{	
										public void actionPerformed(ActionEvent event) 
										{	
											try {
												Helper helperModel = SelnolinApplication.getHUDService().createHelperModel(false, key);
												helperModel.setNewFilter(true);
												boolean exist = false;
												for (FilterNode customNode:SelnolinApplication.getFilterService().getFilterNodesInDB(6, 0))
												{	if (customNode.getName().equals(helperModel.getName()))
													{	MainPanel.getMainPanel().getManageHudHelpersConfigDialog(HudConfigDialog.this).duplicate(helperModel);
														exist = true;
														break;
													}
												}
												if (!exist) MainPanel.getMainPanel().getManageHudHelpersConfigDialog(HudConfigDialog.this).create(helperModel);										
											} catch (Exception e)
											{	SelnolinUtils.error(e.getMessage(),e);
											}
										}
									}
								);	advancedMenu.add(menuItem);
							}
							
							createMenuDropDown.getPopupMenu().addSeparator();
						}
					});
				}
			}
			
			//Display the popup menu to manage helpers
			@Override
			public void popupMenuShowing(JPopupMenu popupMenu)
			{	
				// The popup is cleared and rebuilt each time it opens, so its default entries
				// follow the current selection and the default settings.
				popupMenu.removeAll();
				XMenuItem menuItem = null;
				// Builds the same seat-count logic as the apply drop-down, but inside a submenu of
				// the right-click popup.
				XMenu applyMenu = new XMenu(I18NManager.getMessage("window.menu.config.hud.use_as_default"));
				for (int nbSeats = 2; nbSeats <= 10; nbSeats++)
				{	int helperId = SelnolinApplication.getHUDService().getDefaultHudId(nbSeats);
					if (helperId != dataTable.getSelectedData().getId())
					{	final int finalNbSeats = nbSeats;
						menuItem = new XMenuItem(I18NManager.getMessage("filter.navigation.seats.cbx." + nbSeats));
						menuItem.addActionListener(
							new ActionListener() 
							{	public void actionPerformed(ActionEvent evt) 
								{	SelnolinApplication.getHUDService().updateDefaultHudId(finalNbSeats, dataTable.getSelectedData().getId());
									dataTable.repaint();
									new Thread("hudsConfig3") {
										@Override
										public void run() {
											SelnolinApplication.getHudDisplayService().updateAllHUDsContents(RoomVariables.RoomType.REPLAYER, 0);
										}
									}.start();
								}
							}
						);	applyMenu.add(menuItem);
					}
				}
				menuItem = new XMenuItem(I18NManager.getMessage("general.buttons.use_everywhere"));
				menuItem.addActionListener(
					new ActionListener() 
					{	public void actionPerformed(ActionEvent evt) 
						{	for (int nbSeats = 2; nbSeats <= 10; nbSeats++)
							{	SelnolinApplication.getHUDService().updateDefaultHudId(nbSeats, dataTable.getSelectedData().getId());
							}
							dataTable.repaint();
							new Thread("hudsConfig4") {
								@Override
								public void run() {
									SelnolinApplication.getHudDisplayService().updateAllHUDsContents(RoomVariables.RoomType.REPLAYER, 0);
								}
							}.start();
						}
					}
				);	applyMenu.addSeparator();
				applyMenu.add(menuItem);
				popupMenu.add(applyMenu);
				popupMenu.addSeparator();
				// The shared edit, duplicate and delete items are moved into this popup; a Swing
				// component can have only one parent.
				popupMenu.add(editMenuItem);
				popupMenu.add(duplicateMenuItem);
				popupMenu.addSeparator();
				popupMenu.add(deleteMenuItem);
			}
			@Override
			protected int getCompactedRowHeight() {
				// Rows are 30 pixels high in compacted mode.
				return 30;
			}
		};
		dataTable.setUsePopup(true);
		dataTable.setShowWait(true);
		// Single selection matches the action handlers, which each work on one selected helper.
		dataTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
		dataTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		dataTable.getPagingToolbar().setVisible(false);

		//creating toolbar
		JPanel globalToolbar=new JPanel(new BorderLayout(0,0));
		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		globalToolbar.setBackground(toolbarColor);

		//left panel
		JPanel leftToolbar = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));	
		leftToolbar.setOpaque(false);

		JHandButton colorsButton = new JHandButton(I18NManager.getMessage("window.menu.config.colors"));
		colorsButton.addActionListener(
				new ActionListener()
				{	public void actionPerformed(ActionEvent event)
					{	editColors();
					}
				}
			);	leftToolbar.add(colorsButton);

		JHandButton displayButton = new JHandButton(I18NManager.getMessage("general.buttons.display"));
		displayButton.addActionListener(
				new ActionListener()
				{	public void actionPerformed(ActionEvent event)
					{	editDisplay();
					}
				}
				);	leftToolbar.add(displayButton);

		//right panel
		JPanel rightToolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
		rightToolbar.setOpaque(false);

		applyButton.addActionListener(
				new ActionListener()
				{	public void actionPerformed(ActionEvent e)
					{	HudConfigDialog.this.hudOptionsPanel.apply();
					}
				}
			);	rightToolbar.add(applyButton);
		cancelButton.addActionListener(
				new ActionListener()
				{	public void actionPerformed(ActionEvent e)
					{	HudConfigDialog.this.setVisible(false);
					}
				}
			);	rightToolbar.add(cancelButton);

		globalToolbar.add(leftToolbar,BorderLayout.WEST);
		// The right toolbar fills the centre area, so its right-aligned flow layout pushes Save
		// and Cancel to the far edge.
		globalToolbar.add(rightToolbar,BorderLayout.CENTER);

		JPanel centerPanel = new JPanel(new BorderLayout(0, 5));
		centerPanel.setBackground(handButtonsColor);
		// Create and Import sit above the table; default, edit, duplicate and delete sit below it.
		centerPanel.add(GuiUtils.createCenteredPanel(getTopActionsPanel(), handButtonsColor), BorderLayout.NORTH);
		centerPanel.add(dataTable, BorderLayout.CENTER);
		centerPanel.add(GuiUtils.createCenteredPanel(getActionsPanel(), handButtonsColor), BorderLayout.SOUTH);

		tabs.setTabReorderByDraggingEnabled(false);
		
		add(tabs.getComponent(), BorderLayout.CENTER);
		
		// The Save/Cancel toolbar is added to the options panel, so it appears only on the Options
		// tab.
		hudOptionsPanel.add(globalToolbar,BorderLayout.SOUTH);
		
		tabs.addTab("HUD", centerPanel);
		tabs.addTab(I18NManager.getMessage("general.buttons.options"), hudOptionsPanel);
	}

	/**
	 * Field initializers run before the constructor body, so tabs already exists when the
	 * constructor uses it, even though it is declared further down.
	 */
	private XTabbedPane tabs = SelnolinApplication.getGuiService().createTabbedPane();

	/**
	 * An enabled Save button means there are unsaved option changes. In that case the user must
	 * confirm discarding them, and answering no brings the frame back to the front without hiding
	 * it.
	 */
	protected void close() 
	{	if (applyButton.isEnabled())
		{	int answer = JOptionPane.showConfirmDialog(
					this,
					I18NManager.getMessage("myhud.confirm_discard_message"),
					I18NManager.getMessage("myhud.confirm_discard_title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (answer == JOptionPane.YES_OPTION) 
			{
				setVisible(false);
			} else 
			{	toFront();
			}
		} else setVisible(false);
	}

	private void importHud() 
	{	importFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// The start folder is the directory stored under the HUD export chooser key. It falls back
		// to the user's home when that key is unset or the folder no longer exists.
		String lastDirectory = SelnolinApplication.getParametersService().getPropertyString("chooser_" + ExportChooser.EXPORT_HUD);
		File lastFolder;
		if (lastDirectory != null && new File(lastDirectory).exists())
		{	lastFolder = new File(lastDirectory);
		}
		else
		{	lastFolder = new File(System.getProperty("user.home"));
		}
		importFileChooser.setCurrentDirectory(lastFolder);
		if (importFileChooser.showDialog(this, I18NManager.getMessage("logs.load.dialog.approve_button")) == JFileChooser.APPROVE_OPTION)
		{	try
			{	MainPanel.getMainPanel().getManageHudHelpersConfigDialog(this).setShowWhenCreating(false);
				// The canonical path gives the file name the letter case stored on disk.
				String fileWithCase = importFileChooser.getSelectedFile().getCanonicalPath();
				File file = new File(fileWithCase);
				Helper helperModel = SelnolinApplication.getHUDService().createNewHelper();
				// The model is put in tab 6 with an empty name before the same name-clash check
				// used by the create actions.
				helperModel.setTab(6);
				helperModel.setName("");
				boolean exist = false;
				for (FilterNode customNode:SelnolinApplication.getFilterService().getFilterNodesInDB(6, 0))
				{	if (customNode.getName().equals(helperModel.getName()))
					{	MainPanel.getMainPanel().getManageHudHelpersConfigDialog(this).duplicate(helperModel);
						exist = true;
						break;
					}
				}
				if (!exist)
				{	MainPanel.getMainPanel().getManageHudHelpersConfigDialog(this).create(helperModel);
				}
				// The file is set on the dialog first, and only then read, so LoadFile works on
				// the chosen file.
				MainPanel.getMainPanel().getManageHudHelpersConfigDialog(this).setFile(file);
				MainPanel.getMainPanel().getManageHudHelpersConfigDialog(this).LoadFile();					
			} catch (Exception e)
			{	MainPanel.getMainPanel().getManageHudHelpersConfigDialog(this).setShowWhenCreating(true);
				SelnolinUtils.error(e.getMessage(),e);
			}
		}		
	}

	private void editColors() {
		MainPanel.getMainPanel().openColorsDialog(this);
	}

	private void editDisplay() {
		MainPanel.getMainPanel().openDisplayDialog(this);
	}

	private List<PagingColumn> getColumns() {
		// Two columns: name at width 200 and defaults at width 270.
		List<PagingColumn> columns = new ArrayList<PagingColumn>();
        columns.add(new PagingColumn("helpers.columns.name", "helpers.columns.name", true, false, 200));
		columns.add(new PagingColumn("helpers.columns.defaults", "helpers.columns.defaults", true, true, 270));
		return columns;
	}

	public void reloadData() {
		dataTable.reloadData();
	}

	public JComponent getTopActionsPanel() {
		JPanel actionsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		actionsPanel.setOpaque(false);
		actionsPanel.add(createMenuDropDown.getComponent());

		JHandButton importButton = new JHandButton(I18NManager.getMessage("general.buttons.import") + "...");
		importButton.addActionListener(
			new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				importHud();
			}
		});
		actionsPanel.add(importButton);

		return actionsPanel;
	}
	
	public JComponent getActionsPanel() {
		// Builds the row below the table: the apply drop-down, then edit and duplicate, then
		// delete, with vertical separators between the groups.
		JPanel actionsPanel = new JPanel(new HorizontalLayout(0));
		actionsPanel.setOpaque(false);
		actionsPanel.add(applyDropDown.getComponent());
		actionsPanel.add(new JSeparator(SwingConstants.VERTICAL));
		actionsPanel.add(editButton);
		actionsPanel.add(duplicateButton);
		actionsPanel.add(new JSeparator(SwingConstants.VERTICAL));
		actionsPanel.add(deleteButton);
		// Any button with an empty label is fixed at a 30-by-30 size.
		for (Component comp : actionsPanel.getComponents())
		{	if ((comp instanceof JHandButton) && ((JHandButton)comp).getText().isEmpty())
			{	comp.setPreferredSize(new Dimension(30, 30));
			}
		}
		return actionsPanel;
	}
		
	/**
	 * Makes GraphicsUtils.initFrame run only the first time the frame is shown.
	 */
	boolean firstShow = true;
	boolean clickedRowSelected = false;
	
	/**
	 * The keys are stored in heads-up, short-handed, full-ring order, and each one builds a
	 * "default.helper." message key and a template request.
	 */
	static
	{	keys.add(""+PokerVariables.GameFormat.HEADS_UP); keys.add(""+PokerVariables.GameFormat.SHORT_HANDED); keys.add(""+PokerVariables.GameFormat.FULL_RING);
	}
	public void setVisible(boolean visible)
	{	super.setVisible(visible);
		if (visible)
		{
			if (firstShow)
			{	GraphicsUtils.initFrame(this);
			}
			firstShow = false;
			reloadData();
			hudOptionsPanel.cancel();
		}
	}
	
	public HudOptionsPanel getHudOptionsPanel() {
		return hudOptionsPanel;
	}
}
