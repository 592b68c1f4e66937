/*
 * Shows the HUD profiles held in memory by the HUD service in a single-selection table, with edit,
 * duplicate and delete reachable from a right-click menu, a double-click, or a single click on one
 * of the three icon columns of the row already selected. Every route ends in the same three menu
 * items, whose enabled state dataSelectionChanged sets on each selection change, so the menu, the
 * click handling and the hover cursor agree. New profiles come from a drop-down that is rebuilt
 * each time it is pressed, or from a file import. Each new profile is passed to the shared
 * profile-helpers dialog from the main panel: to duplicate when a filter node from
 * getFilterNodesInDB(10, 0) already has its name, otherwise to create. The table reloads each time
 * the dialog is shown.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XFileChooser;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XHelpDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.export.ExportChooser;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.JXTable;

public class ProfilesConfigDialog extends XHelpDialog {

	/**
	 * Shared by the popup menu, the double-click and the edit icon column; its enabled flag is set
	 * in dataSelectionChanged.
	 */
	private final JMenuItem editMenuItem = new XMenuItem(I18NManager.getMessage("tabs.10.options.edit"), editIcon);
	private final JMenuItem duplicateMenuItem = new XMenuItem(I18NManager.getMessage("tabs.10.options.duplicate"), copyIcon);
	/**
	 * Enabled only for a selected profile that reports isDeleteable, and the delete-column hover
	 * cursor reads this flag too.
	 */
	private final JMenuItem deleteMenuItem = new XMenuItem(I18NManager.getMessage("tabs.10.options.delete"), deleteIcon);
	/**
	 * Its popup is cleared and refilled on every press, so the model lists always come from the
	 * current keys.
	 */
	private final XHandDropDownButton createMenuDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("tabs.10.options.create"), createIcon);
	
	/**
	 * String forms of the three game formats, in heads-up, short-handed, full-ring order; this
	 * sets the order of the simple and advanced submenus and builds the "default.helper." + key
	 * message keys.
	 */
	static final List<String> keys = new ArrayList<String>();
	
	static {
		keys.add("" + PokerVariables.GameFormat.HEADS_UP);
		keys.add("" + PokerVariables.GameFormat.SHORT_HANDED);
		keys.add("" + PokerVariables.GameFormat.FULL_RING);
	}
	
	/**
	 * Its column names must match the names tested by the mouse listeners in the constructor, or
	 * the icon columns stop reacting.
	 */
	private final PagingTable<Helper> dataTable = new PagingTable<Helper>(getColumns(), "helpers.columns.name", "ASC", new HelpersCellRenderer(10), 10000000, BorderLayout.NORTH, true) {

		@Override
		public void reloadData(int reloadIndex, int start, int limit, String order, String direction) {
			// The list is read again on every reload, so deletes and creations done through the
			// HUD service show up on the next reload.
			final TotalList<Helper> helpers = SelnolinApplication.getHUDService().getProfilesListInMemory();

			setData(helpers);
			super.reloadData(reloadIndex, start, limit, order, direction);

			// Select the first row
			if (helpers.size() > 0 && getSelectedData() == null) {
				// With nothing selected yet, row 0 is selected and published through
				// dataSelectionChanged, which also sets the menu items' enabled state.
				getTable().getSelectionModel().setSelectionInterval(0, 0);
				setSelectedData(helpers.get(0));
				dataSelectionChanged(getSelectedData());
			} else if (helpers.size() > 0 && getSelectedData() != null) {
				// When the previous selection cannot be found, indexOf gives -1 and the code falls
				// back to row 0; the same index then picks both the table row and the profile.
				int index = getSelectedDatas().indexOf(getSelectedData());
				// if no more in the selected node, use the first one
				if (index == -1) {
					index = 0;
				}
				getTable().getSelectionModel().setSelectionInterval(index, index);
				setSelectedData(helpers.get(index));
				dataSelectionChanged(getSelectedData());
			} else {
				// An empty list clears the selection, and dataSelectionChanged(null) disables all
				// three actions.
				setSelectedData(null);
				dataSelectionChanged(null);
			}

			// Hides the wait indicator that setShowWait(true) in the constructor turns on.
			hideWait();
		}
		
		@Override
		public int getDefaultAutoResizeMode() {
			return JTable.AUTO_RESIZE_OFF;
		}

		@Override
		public void manageSorterChanged() {
			// A reload index of 0 or 1 triggers a full reload. A higher index only refreshes the
			// view of the data already loaded.
			if (getReloadIndex() <= 1) {
				reloadData();
			} else {
				viewConfigurationChanged();
			}
		}

		/**
		 * The selection has changed.
		 */
		@Override
		public void dataSelectionChanged(Helper hudConfiguration) {
			setSelectedData(hudConfiguration);

			if (hudConfiguration != null) {
				editMenuItem.setEnabled(true);
				duplicateMenuItem.setEnabled(true);
				// Edit and duplicate stay available for every profile, but delete follows the
				// profile's own isDeleteable flag.
				deleteMenuItem.setEnabled(hudConfiguration.isDeleteable());
			} else {
				editMenuItem.setEnabled(false);
				duplicateMenuItem.setEnabled(false);
				deleteMenuItem.setEnabled(false);
			}
		}

		/**
		 * User double click, edit the profile.
		 */
		@Override
		public void dataDoubleClicked(Helper data) {
			// Routes the double-click through the edit item, so it runs the same listener as the
			// menu.
			editMenuItem.doClick();
		}

		/**
		 * Register the menu actions (only once).
		 */
		@Override
		public void initPopupMenu(JPopupMenu popupMenu) {
			// The flag is a field of the dialog, and it stops the listeners from being added again
			// each time the popup is prepared; without it, one click would run an action several
			// times.
			if (!popupMenuInited) {
				popupMenuInited = true;

				editMenuItem.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {
						final Helper profile = getSelectedData();
						// The profile is fetched again by id from the HUD service instead of
						// passing the table row on.
						MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(ProfilesConfigDialog.this).edit(SelnolinApplication.getHUDService().getHelper(profile.getId()));
					}
				});

				duplicateMenuItem.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {
						final Helper profile = getSelectedData();
						MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(ProfilesConfigDialog.this).duplicate(SelnolinApplication.getHUDService().getHelper(profile.getId()));
					}
				});

				deleteMenuItem.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {
						final Helper profile = getSelectedData();
						final Helper helper = SelnolinApplication.getHUDService().getHelper(profile.getId());
						
						// Zero is JOptionPane.YES_OPTION, so only a Yes answer deletes.
						int answer = 0;
						
						// A profile still in default use gets a warning that names a replacement
						// profile; an unused one gets the plain confirmation.
						if (helper.getProfileNbDefaultUses() != 0) {
							final List<Helper> profiles = SelnolinApplication.getHUDService().getProfilesListInMemory();
							// The loop stops at the first profile whose id differs from the one
							// being deleted, so index is that profile's position. Example:
							// deleting the profile at position 0 stops at position 1, and deleting
							// any later one stops at 0.
							int index = 0;
							for (final Helper h : profiles) {
								if (h.getId() != profile.getId()) {
									break;
								}
								
								index++;
							}
							
							// The placeholders in the message text are filled by plain string
							// replacement: [NAME] is the deleted profile, [NBSITUATIONS] is its
							// use count and [NEWNAME] is the profile found above.
							answer = JOptionPane.showConfirmDialog(ProfilesConfigDialog.this, I18NManager.getMessage("profiles.confirm_delete_message.used").replace("[NAME]", helper.getName()).replace("[NBSITUATIONS]", "" + helper.getProfileNbDefaultUses()).replace("[NEWNAME]", profiles.get(index).getName()), I18NManager.getMessage("profiles.confirm_delete_title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						} else {
							answer = JOptionPane.showConfirmDialog(ProfilesConfigDialog.this, I18NManager.getMessage("profiles.confirm_delete_message.not_used").replace("[NAME]", helper.getName()), I18NManager.getMessage("profiles.confirm_delete_title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						}
						
						if (answer == 0) {
							SelnolinApplication.getHUDService().deleteHelper(helper);
						}
					}
				});

				createMenuDropDown.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent arg0) {
						// Clearing first keeps earlier items from piling up on later presses.
						createMenuDropDown.getPopupMenu().removeAll();
						
						// The word "HUD" is removed from the label and the result trimmed, so "X
						// HUD" is shown as "X". The same is done to every label and profile name
						// in this menu.
						final XMenuItem emptyButton = new XMenuItem(I18NManager.getMessage("default.helper.empty").replace("HUD", "").trim());
						emptyButton.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent arg0) {
								// Turned off before create so the edit dialog does not open yet;
								// the template is loaded into it afterwards.
								MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(ProfilesConfigDialog.this).setShowWhenCreating(false);
								
								final Helper helper = SelnolinApplication.getHUDService().createNewHelper();
								helper.setTab(10);
								// The name comes from the same message as the label, so the
								// duplicate check compares what the user clicked.
								helper.setName(I18NManager.getMessage("default.helper.empty").replace("HUD", "").trim());

								// A name clash with an existing filter node for tab 10 switches
								// from create to duplicate; only the first match matters.
								boolean duplicate = false;
								for (final FilterNode customNode : SelnolinApplication.getFilterService().getFilterNodesInDB(10, 0)) {
									if (customNode.getName().equals(helper.getName())) {
										MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(ProfilesConfigDialog.this).duplicate(helper);
										duplicate = true;
										break;
									}
								}

								if (!duplicate) {
									MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(ProfilesConfigDialog.this).create(helper);
								}
								
								// Runs after create or duplicate, so the empty template fills in
								// the profile just handed to the dialog.
								MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(ProfilesConfigDialog.this).LoadInputStream(I18NManager.getContentInputStream("hud-empty.txt"));
							}
							
						});
						
						createMenuDropDown.getPopupMenu().add(emptyButton);
						createMenuDropDown.getPopupMenu().addSeparator();

						final XMenuItem basicButton = new XMenuItem(I18NManager.getMessage("default.helper").replace("HUD", "").trim());
						basicButton.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent arg0) {
								final Helper helper = SelnolinApplication.getHUDService().createNewHelper();
								helper.setTab(10);
								// Keeps whatever name createNewHelper gives, minus "HUD".
								helper.setName(helper.getName().replace("HUD", "").trim());

								boolean duplicate = false;
								for (final FilterNode customNode : SelnolinApplication.getFilterService().getFilterNodesInDB(10, 0)) {
									if (customNode.getName().equals(helper.getName())) {
										MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(ProfilesConfigDialog.this).duplicate(helper);
										duplicate = true;
										break;
									}
								}

								if (!duplicate) {
									MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(ProfilesConfigDialog.this).create(helper);
								}
							}
							
						});
						
						createMenuDropDown.getPopupMenu().add(basicButton);
						XMenu simpleMenu = new XMenu(I18NManager.getMessage("default.helper.simple").replace("HUD", "").trim());
						XMenu advancedMenu = new XMenu(I18NManager.getMessage("default.helper.advanced").replace("HUD", "").trim());

						createMenuDropDown.getPopupMenu().add(simpleMenu);
						// One item per game format. Each listener captures its own final key, so
						// every item builds the model for its own format.
						for (final String key : keys) {
							final XMenuItem model = new XMenuItem(I18NManager.getMessage("default.helper." + key).replace("HUD", "").trim());
							model.addActionListener(new ActionListener() {

								@Override
								public void actionPerformed(ActionEvent arg0) {
									try {
										// A first argument of true builds the simple model; the
										// advanced loop below passes false.
										final Helper helper = SelnolinApplication.getHUDService().createHelperModel(true, key);
										helper.setTab(10);
										helper.setName(helper.getName().replace("HUD", "").trim());
										// Both model branches mark the profile with
										// setNewFilter(true), which the empty, basic and import
										// paths do not do.
										helper.setNewFilter(true);
										
										boolean duplicate = false;
										for (final FilterNode customNode : SelnolinApplication.getFilterService().getFilterNodesInDB(10, 0)) {
											if (customNode.getName().equals(helper.getName())) {
												MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(ProfilesConfigDialog.this).duplicate(helper);
												duplicate = true;
												break;
											}
										}

										if (!duplicate) {
											MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(ProfilesConfigDialog.this).create(helper);
										}
									} catch (Exception e) {
										SelnolinUtils.error(e.getMessage(), e);
									}
								}
								
							});
							simpleMenu.add(model);
						}

						createMenuDropDown.getPopupMenu().add(advancedMenu);
						for (final String key : keys) {
							final XMenuItem model = new XMenuItem(I18NManager.getMessage("default.helper." + key).replace("HUD", "").trim());
							model.addActionListener(new ActionListener() {

								@Override
								public void actionPerformed(ActionEvent arg0) {
									try {
										final Helper helper = SelnolinApplication.getHUDService().createHelperModel(false, key);
										helper.setTab(10);
										helper.setName(helper.getName().replace("HUD", "").trim());
										helper.setNewFilter(true);

										boolean duplicate = false;
										for (final FilterNode customNode : SelnolinApplication.getFilterService().getFilterNodesInDB(10, 0)) {
											if (customNode.getName().equals(helper.getName())) {
												MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(ProfilesConfigDialog.this).duplicate(helper);
												duplicate = true;
												break;
											}
										}

										if (!duplicate) {
											MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(ProfilesConfigDialog.this).create(helper);
										}
									} catch (Exception e) {
										SelnolinUtils.error(e.getMessage(), e);
									}
								}
								
							});
							advancedMenu.add(model);
						}
						
						createMenuDropDown.getPopupMenu().addSeparator();
					}
					
				});
			}
		}

		/**
		 * Prepare the popup menu.
		 */
		@Override
		public void popupMenuShowing(JPopupMenu popupMenu) {
			// The popup is rebuilt on each showing, but it reuses the three shared items, so their
			// enabled state carries over.
			popupMenu.removeAll();

			popupMenu.add(editMenuItem);
			popupMenu.add(duplicateMenuItem);
			popupMenu.addSeparator();
			popupMenu.add(deleteMenuItem);
		}

		@Override
		protected int getCompactedRowHeight() {
			return 30;
		}

	};

	private final XFileChooser importFileChooser = new XFileChooser();

	/**
	 * Set on mouse movement and read on mouse press, so a press acts only when the pointer was
	 * last seen over the row that was already selected.
	 */
	boolean clickedRowSelected = false;

	private boolean popupMenuInited = false;
	
	/**
	 * Layout: header at the top, the create and import actions above the table in the center, and
	 * the colors and display buttons at the bottom.
	 */
	public ProfilesConfigDialog() {
		super(SelnolinWindow.getWindow());

		// The fixed size and setResizable(false) keep the table at the widths set in getColumns,
		// since auto-resize is turned off.
		setSize(470, 570);
		setResizable(false);

		setTitle(I18NManager.getMessage("huds.config.profiles"));
		getContentPane().setBackground(Color.BLACK);

		final SelnolinHeader header = new SelnolinHeader(I18NManager.getMessage("huds.config.profiles"), I18NManager.getMessage("huds.config.profiles.description"), XImageIcon.getIcon("/images/hud/hud-my-32x32.png"));

		dataTable.getTable().addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {
				JTable table = (JTable) e.getSource();

				Point point = e.getPoint();
				int column = table.columnAtPoint(point);
				// The view column is turned into a model index before the lookup in
				// getColumnsIdentifiers, so the name test still works if columns are moved.
				column = ((JXTable) table).getColumnExt(column).getModelIndex();
				int row = table.rowAtPoint(point);

				// is the mouse over the already selected row ?
				clickedRowSelected = (table.getSelectedRow() == table.rowAtPoint(point));
				
				// The hand cursor shows only over an action column of the selected row, and over
				// delete only while that action is enabled.
				if (row == table.getSelectedRow()) {
					if (dataTable.getColumnsIdentifiers().get(column).getName().equals("helpers.columns.edit") && row >= 0 && dataTable.getData().size() > row) {
						table.setCursor(IconVariables.handCursor);
					} else if (dataTable.getColumnsIdentifiers().get(column).getName().equals("helpers.columns.duplicate") && row >= 0 && dataTable.getData().size() > row) {
						table.setCursor(IconVariables.handCursor);
					} else if (dataTable.getColumnsIdentifiers().get(column).getName().equals("helpers.columns.delete") && row >= 0 && dataTable.getData().size() > row) {
						if (deleteMenuItem.isEnabled()) {
							table.setCursor(IconVariables.handCursor);
						} else {
							table.setCursor(Cursor.getDefaultCursor());
						}
					} else {
						table.setCursor(Cursor.getDefaultCursor());
					}
				} else {
					table.setCursor(Cursor.getDefaultCursor());
				}
			}

		});

		// Launch the row actions only on a simple click (not a double click)
		dataTable.getTable().addMouseListener(new MouseAdapter() {
			// Shared by the presses of one click sequence: the second press sets it, and the timer
			// task reads it and then resets it.
			boolean doubleClicked = false;
			
			@Override
			public void mousePressed(MouseEvent evt) {
				// Simple click
				if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 1) {
					final JTable table = (JTable) evt.getSource();

					final Point point = evt.getPoint();

					// Launch the action only if the clicked row was already selected
					if (clickedRowSelected) {
						// Detect it's a simple click using a timer
						final Integer timerInterval = GuiUtils.multiClickInterval;
						// The java.util.Timer runs the task on its own thread after the
						// multi-click interval. If a second press sets doubleClicked first, the
						// single-click action is skipped and the double-click edit runs instead.
						final Timer timer = new Timer("ProfilesConfigDialog");
						
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (!doubleClicked) {
									final int column = table.columnAtPoint(point);
									final int row = table.rowAtPoint(point);
									
									// The view column is used with getColumnsIdentifiersVisible
									// here, unlike the model-index lookup in mouseMoved. The row
									// check ignores clicks below the last loaded profile.
									if (dataTable.getColumnsIdentifiersVisible().get(column).getName().equals("helpers.columns.edit") && row >= 0 && dataTable.getData().size() > row) {
										editMenuItem.doClick();
									} else if (dataTable.getColumnsIdentifiersVisible().get(column).getName().equals("helpers.columns.duplicate") && row >= 0 && dataTable.getData().size() > row) {
										duplicateMenuItem.doClick();
									} else if (dataTable.getColumnsIdentifiersVisible().get(column).getName().equals("helpers.columns.delete") && row >= 0 && dataTable.getData().size() > row) {
										if (deleteMenuItem.isEnabled()) {
											deleteMenuItem.doClick();
										}
									}									
								}
								
								// Reset after every scheduled check, so the next single click is
								// not taken for part of a double click.
								doubleClicked = false;
							}
						}, timerInterval.intValue());
					}
				} else if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
					// it was a double click
					doubleClicked = true;
					// A second press only marks the sequence; the edit itself comes from
					// dataDoubleClicked.
					return;
				} else if (SwingUtilities.isRightMouseButton(evt) && evt.getClickCount() <= 1) {
					// right (single) click
					doubleClicked = false;
					return;
				} else {
					doubleClicked = false;
				}
			}
			
		});

		// Turns on the right-click menu that initPopupMenu and popupMenuShowing fill.
		dataTable.setUsePopup(true);
		dataTable.setShowWait(true);
		dataTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dataTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// The paging toolbar is hidden because reloadData loads the whole in-memory list at once.
		dataTable.getPagingToolbar().setVisible(false);

		final JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		globalToolbar.setBackground(toolbarColor);

		final JPanel leftToolbar = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		leftToolbar.setOpaque(false);

		// Edit colors action
		final JHandButton colorsButton = new JHandButton(I18NManager.getMessage("window.menu.config.colors"));
		colorsButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				editColors();
			}
			
		});
		leftToolbar.add(colorsButton);
		
		// Edit displays action
		final JHandButton displayButton = new JHandButton(I18NManager.getMessage("general.buttons.display"));
		displayButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				editDisplay();
			}
			
		});
		leftToolbar.add(displayButton);
		
		add(leftToolbar, BorderLayout.SOUTH);
		
		add(header, BorderLayout.NORTH);

		final JPanel centerPanel = new JPanel(new BorderLayout(0, 5));
		centerPanel.setBackground(handButtonsColor);

		centerPanel.add(GuiUtils.createCenteredPanel(getTopActionsPanel(), handButtonsColor), BorderLayout.NORTH);
		centerPanel.add(dataTable, BorderLayout.CENTER);

		add(centerPanel, BorderLayout.CENTER);
	}

	/**
	 * Import a profile.
	 */
	private void importProfile() {
		// Only files can be chosen; folders are not accepted as profiles.
		importFileChooser.setFileSelectionMode(XFileChooser.FILES_ONLY);
		
		// The starting folder is the last one saved for profile export, if it still exists, and
		// otherwise the user's home folder.
		final String lastDirectory = SelnolinApplication.getParametersService().getPropertyString("chooser_" + ExportChooser.EXPORT_PROFILE);
		File lastFolder;
		if (lastDirectory != null && new File(lastDirectory).exists()) {
			lastFolder = new File(lastDirectory);
		} else {
			lastFolder = new File(System.getProperty("user.home"));
		}
		importFileChooser.setCurrentDirectory(lastFolder);

		if (importFileChooser.showDialog(this, I18NManager.getMessage("logs.load.dialog.approve_button")) == JFileChooser.APPROVE_OPTION) {
			try {
				// Avoid editing the frame when creating it
				MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(this).setShowWhenCreating(false);

				// The canonical path resolves relative parts and links before the file is handed
				// on.
				final String fileWithCase = importFileChooser.getSelectedFile().getCanonicalPath();
				final File file = new File(fileWithCase);		

				final Helper helper = SelnolinApplication.getHUDService().createNewHelper();
				helper.setTab(10);
				// The empty name is set only for the duplicate check below, before the file is
				// loaded.
				helper.setName("");

				boolean duplicate = false;
				for (final FilterNode customNode : SelnolinApplication.getFilterService().getFilterNodesInDB(10, 0)) {
					if (customNode.getName().equals(helper.getName())) {
						MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(this).duplicate(helper);
						duplicate = true;
						break;
					}
				}

				if (!duplicate) {
					MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(this).create(helper);
				}

				// Runs after create or duplicate, so the file fills the profile just handed to the
				// dialog.
				MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(this).setFile(file);
				MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(this).LoadFile();
			} catch (Exception e) {
				// Turns showing back on, which only this failure path does here.
				MainPanel.getMainPanel().getManageProfileHelpersConfigDialog(this).setShowWhenCreating(true);				
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}

	private void editColors() {
		MainPanel.getMainPanel().openColorsDialog(this);
	}

	private void editDisplay() {
		MainPanel.getMainPanel().openDisplayDialog(this);
	}

	/**
	 * The order sets the columns: the sortable name column first, then three 24-pixel action
	 * columns that are not sortable.
	 */
	private List<PagingColumn> getColumns() {
		final List<PagingColumn> columns = new ArrayList<PagingColumn>();

		columns.add(new PagingColumn("helpers.columns.name", "helpers.columns.name", true, true));
		columns.add(new PagingColumn("helpers.columns.edit", "helpers.columns.edit", false, false, 24));
		columns.add(new PagingColumn("helpers.columns.duplicate", "helpers.columns.duplicate", false, false, 24));
		columns.add(new PagingColumn("helpers.columns.delete", "helpers.columns.delete", false, false, 24));
		
		return columns;
	}

	public void reloadData() {
		// Called on every setVisible(true), so the list is fetched again each time the dialog
		// opens.
		dataTable.reloadData();
	}

	public JComponent getTopActionsPanel() {
		final JPanel actionsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		actionsPanel.setOpaque(false);
	
		// The create drop-down is a field, so the same component is reused if this panel is built
		// again.
		actionsPanel.add(createMenuDropDown.getComponent());
		
		final JHandButton importButton = new JHandButton(I18NManager.getMessage("general.buttons.import") + "...");
		importButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				importProfile();
			}
			
		});
		actionsPanel.add(importButton);
		
        return actionsPanel;
	}
		
	@Override
	public void setVisible(boolean visible) {
		// The dialog is shown first and the data loaded after, so the wait indicator shows during
		// the reload.
		super.setVisible(visible);
		if (visible) {
			reloadData();
		}
	}
	
}
