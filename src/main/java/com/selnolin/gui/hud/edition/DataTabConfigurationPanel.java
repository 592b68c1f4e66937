/*
 * Swing panel for editing one tab of a data configuration: an ordered list of tab elements
 * (DataBlocConfiguration entries, each followed by a run of StatisticConfiguration entries) is
 * shown in a headerless PagingTable, and a card-layout editor on the east side shows the bloc or
 * statistic editor for the selected row. The field lastSortId is the shared selection state. The
 * up/down/copy/delete label-buttons and the add drop-down all act on lastSortId. Every mutation
 * renumbers sortIds to match list positions and writes the list back into the
 * DataTabConfiguration. It then enables Apply on the HelperFiltersDialog and reloads the table,
 * which reselects lastSortId and opens its editor; most mutations also refresh the demo HUD. The
 * name text field renames the tab live, guarded by reloadName so that programmatic updates are not
 * written back.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.component.common.JHandToggleButton;
import com.selnolin.gui.component.common.JTextFieldLimit;
import com.selnolin.gui.component.common.NoDataPanel;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.XSearchField;
import com.selnolin.gui.component.filter.XFilterStatisticDialog;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class DataTabConfigurationPanel extends JPanel implements StatisticVariables, HudVariables {
	
	/**
	 * Drop-down whose popup is cleared and rebuilt on every click by the listener registered in
	 * the constructor, so its entries always match the current element count and data type.
	 */
	private final XHandDropDownButton addStatDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(createIcon);
	
	private final XMenu searchMenu = new XMenu(I18NManager.getMessage(I18NManager.getMessage("tabs.mypoker.filters.stats.choose")));
	/**
	 * Search field that sits inside searchMenu's popup; its search action rebuilds that popup with
	 * one item per matching statistic, keeping the field itself as the first entry.
	 */
	protected  XSearchField chooseStatSearchField = SelnolinApplication.getGuiService().createSearchField(12);
	
	/**
	 * Menu item that creates a new bloc; the add drop-down listener always puts it first, even
	 * when the tab has no elements yet.
	 */
	private final JMenuItem addBlocMenuItem = new XMenuItem();
	
	/**
	 * Rows appear in list order and row index equals sortId, because reloadData renumbers every
	 * element before handing the list to the table.
	 */
	private final PagingTable<TableContent> dataTable; 
	/**
	 * These four labels act as buttons: updateButtons sets their enabled state, and each click
	 * handler in getActionsPanel does nothing unless the label is enabled.
	 */
	private final JLabel upDataButton = new JLabel(topIcon);
	private final JLabel downDataButton = new JLabel(bottomIcon);
	private final JLabel copyDataButton = new JLabel(copyIcon);
	private final JLabel deleteDataButton = new JLabel(deleteIcon);
	
	private final StatisticConfigurationPanel statisticConfigurationPanel;
	private final DataBlocConfigurationPanel dataBlocConfigurationPanel;
	private final DataConfigurationPanel dataConfigurationPanel;
	
    private final JLabel emptyLabel = new JLabel(I18NManager.getMessage("statistics.name.-1"), JLabel.CENTER);
    
    private final DataTabConfiguration dataTabConfiguration;
    
    private final HelperFiltersDialog helperFiltersDialog;
    
    /**
     * Stays false while code writes the name field itself, so the document listener does not write
     * the text back into the configuration or reload the demo HUD. It starts false, so edits are
     * ignored until the first reloadData sets it to true.
     */
    private boolean reloadName = false;
    private final JTextField nameTextField;
    private final JHandToggleButton toggle;
	
	/**
	 * Index of the selected element in the tab element list, or -1 before the first table load.
	 * New elements are inserted at lastSortId+1, so with no selection they go to index 0.
	 */
	int lastSortId = -1; 
	
	public DataTabConfigurationPanel(final HelperFiltersDialog helperFiltersDialog, final DataConfigurationPanel dataConfigurationPanel, final DataTabConfiguration dataTabConfiguration) {
		super(new BorderLayout(0, 0));
		this.helperFiltersDialog=helperFiltersDialog;
		this.dataTabConfiguration=dataTabConfiguration;
		this.dataConfigurationPanel = dataConfigurationPanel;
		// The sub-panels get this panel so they can call back into it; the four filter controls
		// forward their change events to the dialog.
		this.statisticConfigurationPanel = new StatisticConfigurationPanel(this);
		statisticConfigurationPanel.getZonesFilter().addChangeListener(helperFiltersDialog);
		statisticConfigurationPanel.getPositionsFilter().addChangeListener(helperFiltersDialog);
		statisticConfigurationPanel.getVsPositionsFilter().addChangeListener(helperFiltersDialog);
		statisticConfigurationPanel.getResultsFilter().addChangeListener(helperFiltersDialog);
		this.dataBlocConfigurationPanel=new DataBlocConfigurationPanel(this);
        
        emptyLabel.setVerticalAlignment(JLabel.CENTER);
        
        //Tab Panel
		final JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		descriptionPanel.setOpaque(true);
		descriptionPanel.setBackground(toolbarColor);
		// A line border in the same colour as the background gives 4 pixels of padding, and
		// stateChanged below recolours the parent without leaving an edge.
		descriptionPanel.setBorder(new LineBorder(descriptionPanel.getBackground(), 4));
		
		// getText is overridden to read the configuration name, so the toggle label follows
		// renames even when setText is not called. stateChanged paints the parent panel orange
		// when the toggle is selected and a darker shade of this panel's background when it is
		// not.
		toggle = new JHandToggleButton() {
			@Override
			public String getText() {
				return getDataTabConfiguration().getName();
			}
			
			@Override
			protected void init() {
				borderWidth=10;
				super.init();
			}
			
			@Override
			public void stateChanged(ChangeEvent evt) {
				super.stateChanged(evt);
				if (getParent()!=null) {
					getParent().setBackground(isSelected() ? getSelectedColor() : getNotSelectedColor());
				}
			}
			
			@Override
			protected Color getSelectedColor() {
				return DataTabConfigurationPanel.orangeColor;
			}
			
			@Override
			public Color getNotSelectedColor() {
				return DataTabConfigurationPanel.this.getBackground().darker();
			}
		};
		descriptionPanel.add(new JLabel("  " +I18NManager.getMessage("frames.hud.tab."+getDataType())+" : "));
		// Notes tabs get a 20-column name field; every other data type gets 6 columns.
		nameTextField = new JTextField(getDataType()!="notes" ? 6 : 20);
		nameTextField.setSelectionColor(Color.WHITE);
		// The listener is added after setDocument and taken from getDocument(), because a listener
		// on the replaced document would never fire.
		nameTextField.setDocument(new JTextFieldLimit(20));
		nameTextField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent evt) {
				// If the edit leaves the field empty, a thread waits 50 ms and checks again. That
				// lets a replace, which fires a removal followed by an insertion, finish first. If
				// the field is still empty, it is refilled with the first character of the current
				// name; for example, clearing "Stats" leaves "S" with the caret after it.
				if (reloadName) {
					String text=nameTextField.getText().trim();
					if (text.length()==0) {
						final String finalText=""+dataTabConfiguration.getName().charAt(0);
						new Thread("removeUpdate1") {
							@Override
							public void run() {
								try {
									sleep(50);
									if (nameTextField.getText().trim().length()==0) {
										// reloadName is cleared around setText so this listener
										// does not react to its own refill.
										reloadName = false;
										nameTextField.setText(finalText);
										nameTextField.setCaretPosition(1);
										
										// The configuration, toggle and demo HUD are updated only
										// when the refilled letter differs from the stored name.
										if (!getDataTabConfiguration().getName().equals(finalText)) {
											getDataTabConfiguration().setName(finalText);
											toggle.setText(finalText);
											getHelperFiltersDialog().reloadDemoHUD();
										}
										reloadName = true;
									}
								} catch (Exception e) {}
							}
						}.start();
					} else {
						// When some text remains after a removal, it is applied at once, trimmed,
						// but only if it differs from the stored name.
						if (!getDataTabConfiguration().getName().equals(DataTabConfigurationPanel.this.nameTextField.getText().trim())) {
							getDataTabConfiguration().setName(DataTabConfigurationPanel.this.nameTextField.getText().trim());
							toggle.setText(nameTextField.getText().trim());
							getHelperFiltersDialog().reloadDemoHUD();
						}
					}
				}
			}

			@Override
			public void insertUpdate(DocumentEvent evt) {
				// Insertions are applied after a 50 ms delay and read the field's trimmed text at
				// that time, so a burst of typing ends with the final text.
				if (reloadName) {
					new Thread("removeUpdate2") {
						@Override
						public void run() {
							try {
								sleep(50);
								if (!getDataTabConfiguration().getName().equals(DataTabConfigurationPanel.this.nameTextField.getText().trim())) {
									getDataTabConfiguration().setName(DataTabConfigurationPanel.this.nameTextField.getText().trim());
									toggle.setText(DataTabConfigurationPanel.this.nameTextField.getText().trim());
									getHelperFiltersDialog().reloadDemoHUD();
								}
							} catch (Exception e) {}
						}
					}.start();
				}
			}

			// Attribute-only changes do not alter the text, so they are ignored.
			@Override
			public void changedUpdate(DocumentEvent evt) {}
		});
		
		descriptionPanel.add(nameTextField);
		final Action searchStatsAction;
		addBlocMenuItem.setText(I18NManager.getMessage("frames.hud.layout.stats.add_bloc."+getDataType()));
		
		chooseStatSearchField.setPromptText(I18NManager.getMessage("tabs.mypoker.filters.stats.choose_button"));
		chooseStatSearchField.setSearchPopupButtonEnabled(false);
		
		// The query is uppercased before the name search. Non-empty input rebuilds the popup with
		// the search field followed by matching statistics; blank input leaves only the field. The
		// popup is hidden before rebuilding and shown after revalidate so it resizes to the new
		// content, and focus goes back to the field so typing can continue.
		searchStatsAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				String text = chooseStatSearchField.getText().toUpperCase();
				if (text.trim().length()>0) {

					searchMenu.getPopupMenu().setVisible(false);
					searchMenu.getPopupMenu().removeAll();
					searchMenu.getPopupMenu().add(chooseStatSearchField.getComponent());

					List<Statistic> stats = SelnolinApplication.getStatisticService().searchStatisticsByName(text);
					for (final Statistic statistic : stats) {
						final JMenuItem menu = new XMenuItem(I18NManager.getMessage("statistics.name."+statistic));
						
						menu.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent evt) {
								chooseStatSearchField.setText("");
								searchMenu.getPopupMenu().setVisible(false);
								// The new statistic takes the dialog's player-count range and is
								// inserted just after the current selection.
								StatisticConfiguration statisticConfiguration = new StatisticConfiguration(statistic, getDataConfigurationPanel().getHelperFiltersDialog().getNbPlayersMin(), getDataConfigurationPanel().getHelperFiltersDialog().getNbPlayersMax(), true);
								statisticConfiguration.setName(I18NManager.getMessage("statistics."+statisticConfiguration.getStatistic()));
								addElement(statisticConfiguration, lastSortId+1);
							}
						});
						searchMenu.add(menu);
					}
					searchMenu.getPopupMenu().revalidate();
					searchMenu.getPopupMenu().setVisible(true);
					chooseStatSearchField.requestFocus();
					chooseStatSearchField.requestFocusInWindow();
				} else {
					searchMenu.getPopupMenu().setVisible(false);
					searchMenu.getPopupMenu().removeAll();
					
					searchMenu.getPopupMenu().add(chooseStatSearchField.getComponent());

					searchMenu.getPopupMenu().revalidate();
					searchMenu.getPopupMenu().setVisible(true);
					chooseStatSearchField.requestFocus();
					chooseStatSearchField.requestFocusInWindow();
				}
			}
		};
		searchStatsAction.putValue(Action.SHORT_DESCRIPTION, I18NManager.getMessage("tabs.mypoker.filters.pseudo.search"));
		chooseStatSearchField.setSearchAction(searchStatsAction);
		chooseStatSearchField.setSearchMode("AUTO");
		chooseStatSearchField.setSearchDelay(400);
		chooseStatSearchField.setShowSearchButton(false);
		searchMenu.setIcon(searchIcon);

        // The bloc item is always offered. Statistic entries appear only when the tab already has
        // at least one element. Hud tabs also get an empty-spacer entry and a pseudo/info-category
        // entry, separated from the rest.
        addStatDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addStatDropDown.getPopupMenu().removeAll();
				addStatDropDown.getPopupMenu().add(addBlocMenuItem);
				
				if (getDataTabConfiguration().getTabElements().size()>0) {
					addStatDropDown.getPopupMenu().addSeparator();
					
					if (getDataType()=="hud") {
						JMenuItem emptyLabelMenuItem = new XMenuItem(I18NManager.getMessage("statistics.name.-1"));
						emptyLabelMenuItem.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent evt) {
								// The spacer uses Statistic.empty and gets no name; addElement
								// then calls editElement, which shows the "EMPTY" card for it.
								StatisticConfiguration statisticConfiguration = new StatisticConfiguration(StatisticVariables.Statistic.empty, getDataConfigurationPanel().getHelperFiltersDialog().getNbPlayersMin(), getDataConfigurationPanel().getHelperFiltersDialog().getNbPlayersMax(), true);
								addElement(statisticConfiguration, lastSortId+1);
							}
						});
						addStatDropDown.getPopupMenu().add(emptyLabelMenuItem);
						addStatDropDown.getPopupMenu().addSeparator();
						
						XMenuItem infoMenu = new XMenuItem(I18NManager.getMessage("statistics.category.-1"));
						infoMenu.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent evt) {
								// The dialog opens preset to the pseudo statistic. Its result is
								// read right after setVisible returns, and Statistic.empty means
								// nothing was chosen.
								Statistic statistic = Statistic.pseudo;
								XFilterStatisticDialog dialog = new XFilterStatisticDialog(getStatisticConfigurationPanel().getStatisticFilterPanel(), statistic, false);
								dialog.setLocationRelativeTo(GuiUtils.getWindowAncestor(getHelperFiltersDialog()));
								dialog.setVisible(true);
								
								if (dialog.getTempStatistic() != Statistic.empty) {
									StatisticConfiguration statisticConfiguration = new StatisticConfiguration(dialog.getTempStatistic(), getDataConfigurationPanel().getHelperFiltersDialog().getNbPlayersMin(), getDataConfigurationPanel().getHelperFiltersDialog().getNbPlayersMax(), true);
									statisticConfiguration.setName(I18NManager.getMessage("statistics."+dialog.getTempStatistic()));
									// For the hand-count statistic, existing equal configurations
									// held by the helper are updated first. If none was updated,
									// the new one gets its name shown, minimum hands 0, thresholds
									// 0/10/50/100 and white for all four colours.
									if (dialog.getTempStatistic()==Statistic.nbhands) {
										boolean updated = getDataConfiguration().getHelper().updateSameStatisticConfigurations(statisticConfiguration);
										if (!updated) {
											statisticConfiguration.setShowStatName(true);
											statisticConfiguration.setMinimumHands(0);
											statisticConfiguration.setLevel(0, 0);
											statisticConfiguration.setLevel(1, 10);
											statisticConfiguration.setLevel(2, 50);
											statisticConfiguration.setLevel(3, 100);
											statisticConfiguration.setColor1(Color.WHITE);
											statisticConfiguration.setColor2(Color.WHITE);
											statisticConfiguration.setColor3(Color.WHITE);
											statisticConfiguration.setColor4(Color.WHITE);
										}
									}
									addElement(statisticConfiguration, lastSortId+1);
									editElement();
								}
							}
						});
						addStatDropDown.getPopupMenu().add(infoMenu);
						
						addStatDropDown.getPopupMenu().addSeparator();
					}
					
					XMenuItem statMenu = new XMenuItem(I18NManager.getMessage("statistics.category.stat"));
					statMenu.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							// The dialog opens preset to Vpip. updateStatisticConfiguration copies
							// levels, colours and name from an existing equal configuration, if
							// there is one, before insertion.
							Statistic statistic = Statistic.Vpip;
							XFilterStatisticDialog dialog = new XFilterStatisticDialog(getStatisticConfigurationPanel().getStatisticFilterPanel(), statistic, false);
							dialog.setLocationRelativeTo(GuiUtils.getWindowAncestor(getHelperFiltersDialog()));
							dialog.setVisible(true);
							
							if (dialog.getTempStatistic() != Statistic.empty) {
								StatisticConfiguration statisticConfiguration = new StatisticConfiguration(dialog.getTempStatistic(), getDataConfigurationPanel().getHelperFiltersDialog().getNbPlayersMin(), getDataConfigurationPanel().getHelperFiltersDialog().getNbPlayersMax(), true);
								statisticConfiguration.setName(I18NManager.getMessage("statistics."+dialog.getTempStatistic()));
								updateStatisticConfiguration(statisticConfiguration);
								addElement(statisticConfiguration, lastSortId+1);
								editElement();
							}
						}
					});
					addStatDropDown.getPopupMenu().add(statMenu);
				}
			}
		});
        
    	addBlocMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// A bloc is created with the localized default name and description for this data
				// type and inserted after the current selection.
				DataBlocConfiguration dataBlocConfiguration = new DataBlocConfiguration(I18NManager.getMessage("frames.hud.bloc.name."+getDataType()), dataTabConfiguration, true);
				dataBlocConfiguration.setDescription(I18NManager.getMessage("frames.hud.new_bloc."+getDataType()));
				SelnolinUtils.error("adding bloc "+dataBlocConfiguration.getDescription());
				addElement(dataBlocConfiguration, lastSortId+1);
			}
		});
    	if (getDataType()!="categories") {
    	}
		// The table's own reloadData is overridden to renumber the elements, show them and restore
		// the selection. On the first load (lastSortId -1) it selects row 0, or clears the
		// selection when the list is empty. Later reloads reselect lastSortId only when it is
		// still in range.
		dataTable = new PagingTable<TableContent>(getColumns(), "frames.hud.columns.abbreviation", "ASC", new DataCellRenderer(this), 10000000, BorderLayout.NORTH, true) {
			@Override
			public void reloadData(int reloadIndex, int start, int limit, String order, String direction) {
				TotalList<TableContent> contents = getDataTabConfiguration().getTabElements();
				
				int index = 0;
				for (TableContent tc : contents) {
					tc.setSortId(index);
					index++;
				}

				setData(contents);
				super.reloadData(reloadIndex, start, limit, order, direction);

				if (lastSortId==-1) {
					if (contents.size()>0) {
						lastSortId=0;
						getTable().getSelectionModel().setSelectionInterval(lastSortId, lastSortId);
							setSelectedData(contents.get(lastSortId));
							dataSelectionChanged(contents.get(lastSortId));
					} else {
						setSelectedData(null);
					}
					
					// Only the first-load branch calls updateButtons directly; in the other branch
					// dataSelectionChanged already calls it.
					updateButtons();
				} else {
					if (lastSortId<contents.size()) {
						getTable().getSelectionModel().setSelectionInterval(lastSortId, lastSortId);
						setSelectedData(contents.get(lastSortId));
						dataSelectionChanged(contents.get(lastSortId));
					}
				}
				
				hideWait();
			}
			
			@Override
			public void dataSelectionChanged(TableContent data) {
				setSelectedData(data);
				if (data != null) {
					lastSortId = data.getSortId();
					editElement();
				} else {
					getEditionCardLayout().show(getEditionPanel(), "NODATA");
				}
				scrollToSelectedRow();
				updateButtons();
			}
			
			// A double click reopens the editor for that row without changing the table selection.
			@Override
			public void dataDoubleClicked(TableContent data) {
				if (data != null) {
					lastSortId = data.getSortId();
					editElement();
				}
			}
			
			@Override
			protected int getCompactedRowHeight() {
				return 25;
			}
		};
		dataTable.setUsePopup(false);
		dataTable.setShowWait(false);
		// Single selection matches the actions, which all operate on the one index in lastSortId.
		dataTable.getTable().setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		dataTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		dataTable.setScrollToTop(false);
		dataTable.getTable().setShowGrid(false, false);
		dataTable.getTable().setShowHorizontalLines(false);
		
		// The paging toolbar and the column header are hidden, so the table shows the elements as
		// one plain list.
		dataTable.getPagingToolbar().setVisible(false);
		
		dataTable.getTable().setTableHeader(null);
		dataTable.setBorder(new EmptyBorder(0,0,0,0));
		
		final JPanel dataPanel=new JPanel(new BorderLayout(0, 0));
		// The action buttons are placed above the rows, inside the table component.
		dataTable.add(getActionsPanel(), BorderLayout.NORTH);
		dataPanel.add(dataTable, BorderLayout.CENTER);
		
		getEditionPanel().setPreferredSize(new Dimension(360, 200));
		// The card names "BLOC", "STAT", "EMPTY" and "NODATA" must match the strings that
		// editElement and dataSelectionChanged pass to the CardLayout.
		getEditionPanel().add(dataBlocConfigurationPanel, "BLOC");
        getEditionPanel().add(getStatisticConfigurationPanel(), "STAT");
        getEditionPanel().add(new NoDataPanel(I18NManager.getMessage("statistics.name.-1")), "EMPTY");
        getEditionPanel().add(new NoDataPanel(), "NODATA");

        dataPanel.add(getEditionPanel(), BorderLayout.EAST);
        
        add(dataPanel, BorderLayout.CENTER);
    }
	
	
	public int getLastSortId() {
		return this.lastSortId;
	}
	
	public void setLastSortId(int lastSortId) {
		this.lastSortId = lastSortId;
	}
	
	/**
	 * Scans every statistic configuration the helper holds and takes the first one equal to the
	 * argument, by its equals. From it, the method copies levels 1 and 2, colours 1 to 3, minimum
	 * hands and name; level 3 and colour 4 are copied too except for notes tabs. For hud tabs
	 * whose data type matches, showStatName comes from the "helper.showStatName.<type>" parameter,
	 * defaulting to true. Level 0 is never copied. Returns whether a match was found.
	 */
	public boolean updateStatisticConfiguration(StatisticConfiguration statisticConfiguration) {
	
		for (StatisticConfiguration st : getDataConfiguration().getHelper().getAllStatisticConfigurations()) {
			if (st.equals(statisticConfiguration)) {
				SelnolinUtils.info("FOund corresponding stat : "+st.getName());
				statisticConfiguration.setLevel(1, st.getLevel(1));
				statisticConfiguration.setLevel(2, st.getLevel(2));
				if (getDataType()!="notes") {
					statisticConfiguration.setLevel(3, st.getLevel(3));
				}
				
				statisticConfiguration.setColor1(st.getColor1());
				statisticConfiguration.setColor2(st.getColor2());
				statisticConfiguration.setColor3(st.getColor3());
				if (getDataType()!="notes") {
					statisticConfiguration.setColor4(st.getColor4());
				}
				statisticConfiguration.setMinimumHands(st.getMinimumHands());
				statisticConfiguration.setName(st.getName());
				if (st.getDataType()==getDataConfiguration().getDataType() && st.getDataType()=="hud") {
					statisticConfiguration.setShowStatName(SelnolinApplication.getParametersService().getPropertyBoolean("helper.showStatName."+st.getDataType(), true));
				}
				return true;
			}
		}
		
		return false;
	}
	
	public DataConfigurationPanel getDataConfigurationPanel() {
		return this.dataConfigurationPanel;
	}
	
	public String getDataType() {
		return getDataTabConfiguration().getDataType();
	}
	
	/**
	 * reloadName is dropped while the name is written into the field so the document listener
	 * ignores it, and it is restored after the table reload. updateButtons runs last so it sees
	 * the selection that the reload restored.
	 */
	public void reloadData() {
		reloadName = false;
		nameTextField.setText(getDataTabConfiguration().getName());
        toggle.setText(getDataTabConfiguration().getName());
        
        dataTable.reloadData();
		doLayout();
		reloadName = true;
		updateButtons();
	}
	
	/**
	 * Up is never enabled at index 0; at index 1 only a bloc may move up, and beyond index 1 any
	 * element may. Down for a bloc needs another bloc somewhere below it; for a statistic it needs
	 * any element below. With nothing selected, all four buttons are disabled.
	 */
	private void updateButtons() {
		if (dataTable.getSelectedData()!=null) {
			this.upDataButton.setEnabled(lastSortId==1 && dataTable.getSelectedData() instanceof DataBlocConfiguration || lastSortId>1);
			
			boolean downEnabled = false;
			if (dataTable.getSelectedData() instanceof DataBlocConfiguration) {
				TotalList<TableContent> contents = getDataTabConfiguration().getTabElements();

				for (int k=lastSortId+1; k<contents.size(); k++) {
					TableContent tc = contents.get(k);
					if (tc instanceof DataBlocConfiguration) {
						downEnabled=true;
						break;
					}
				}
			} else {
				if (getDataTabConfiguration().getTabElements().size()>lastSortId+1) {
					downEnabled=true;
				}
			}
			
			this.downDataButton.setEnabled(downEnabled);
			this.copyDataButton.setEnabled(true);
			this.deleteDataButton.setEnabled(true);
		} else {
			this.upDataButton.setEnabled(false);
			this.downDataButton.setEnabled(false);
			this.copyDataButton.setEnabled(false);
			this.deleteDataButton.setEnabled(false);
		}
	}
	
	/**
	 * The columns are a 16-wide filtered marker and the abbreviation; categories and notes tabs
	 * also get a 40-wide value column.
	 */
	private List<PagingColumn> getColumns() {
		List<PagingColumn> columns = new ArrayList<PagingColumn>();
		columns.add(new PagingColumn("frames.hud.columns.filtered", "frames.hud.columns.filtered", false, false, 16));
		columns.add(new PagingColumn("frames.hud.columns.abbreviation", "frames.hud.columns.abbreviation", false, true));
		if (getDataType()=="categories" || getDataType()=="notes") {
			columns.add(new PagingColumn("frames.hud.columns.value", "frames.hud.columns.value", false, false, 40));
		}
		return columns;
	}

	public int getTabIndex() {
		return getDataTabConfiguration().getTabIndex();
	}
	
	public JHandToggleButton getToggle() {
		return this.toggle;
	}

	public HelperFiltersDialog getHelperFiltersDialog() {
		return helperFiltersDialog;
	}

	public DataTabConfiguration getDataTabConfiguration() {
		return dataTabConfiguration;
	}

	public DataConfiguration getDataConfiguration() {
		return dataTabConfiguration.getDataConfiguration();
	}

	public StatisticConfigurationPanel getStatisticConfigurationPanel() {
		return statisticConfigurationPanel;
	}

	public DataBlocConfigurationPanel getDataBlocConfiguratonPanel() {
		return dataBlocConfigurationPanel;
	}

	public PagingTable<TableContent> getDataTable() {
		return dataTable;
	}

	/**
	 * A statistic simply swaps with the element above it. A bloc moves as a group with its
	 * following statistics and is placed before the previous bloc and that bloc's run. Example:
	 * [B0,S1,B2,S3,S4] with sortId 2 gives group [B2,S3,S4] and previous run [B0,S1], written from
	 * index 0 as B2,S3,S4,B0,S1, and lastSortId becomes 0.
	 */
	public void upElement(int sortId) {
		TotalList<TableContent> contents = getDataTabConfiguration().getTabElements();
		
		TableContent previous = contents.get(sortId-1);
		TableContent content = contents.get(sortId);
		
		//Test if content is a stat
		if (!(content instanceof StatisticConfiguration)) {
			//content is bloc so get stats of sortId ...
			List<TableContent> stats = new ArrayList<TableContent>();
			stats.add(content);
			
			for (int k=sortId+1; k<contents.size(); k++) {
				TableContent tc = contents.get(k);
				if (!(tc instanceof StatisticConfiguration)) break;
				
				stats.add(tc);
			}
			SelnolinUtils.error("NB STATS : "+stats.size());
			
			//... and get previous bloc
			int previousBlocIndex = -1;
			// The method expects a DataBlocConfiguration somewhere before sortId. The previous run
			// stops at the first non-statistic, which is the moving bloc itself, so the two runs
			// together exactly cover previousBlocIndex up to the end of the moving group.
			for (int k=sortId-1; k>=0; k--) {
				TableContent tc = contents.get(k);
				if (tc instanceof DataBlocConfiguration) {
					previousBlocIndex = k;
					break;
				}
			}
			
			SelnolinUtils.error("PREVIOUS BLOC INDEX : "+previousBlocIndex);
			List<TableContent> statsPreviousBloc = new ArrayList<TableContent>();
			statsPreviousBloc.add(contents.get(previousBlocIndex));
			
			for (int k=previousBlocIndex+1; k<contents.size(); k++) {
				TableContent tc = contents.get(k);
				if (!(tc instanceof StatisticConfiguration)) break;
				
				statsPreviousBloc.add(tc);
			}
			SelnolinUtils.error("NB PREVIOUS STATS : "+statsPreviousBloc.size());
			
			int gap = sortId-previousBlocIndex;
			SelnolinUtils.error("GAP : "+gap);
			
			int index = 0;
			for (TableContent tc : stats) {
				contents.set(previousBlocIndex+index, tc);
				tc.setSortId(previousBlocIndex+index);
				
				index++;
			}
			
			for (TableContent tc : statsPreviousBloc) {
				contents.set(previousBlocIndex+index, tc);
				tc.setSortId(previousBlocIndex+index);
				
				index++;
			}
			
			this.lastSortId = previousBlocIndex;
		} else {
			//Exchange components
			contents.set(sortId, previous);
			contents.set(sortId-1, content);
			
			// The selection follows the moved statistic; it is renumbered after the swap so
			// sortIds match positions before the table reloads.
			this.lastSortId--;
			
			int index = 0;
			for (TableContent tc : contents) {
				tc.setSortId(index);
				
				index++;
			}
		}
		// Writing the list back, enabling Apply and refreshing the demo HUD come before the table
		// reload, which reselects lastSortId.
		getDataTabConfiguration().setTabElements(contents);
		getHelperFiltersDialog().enableApply(this);
		getHelperFiltersDialog().reloadDemoHUD();
		dataTable.reloadData();
		dataTable.scrollToSelectedRow();
	}
	
	/**
	 * Mirror of upElement. A statistic swaps with the element below it, while a bloc and its
	 * statistic run are placed after the next bloc and its run. Example: [B0,S1,B2,S3] with sortId
	 * 0 writes B2,S3 from index 0, then sets lastSortId to 2, then writes B0,S1 at 2 and 3.
	 */
	public void downElement(int sortId) {
		TotalList<TableContent> contents = getDataTabConfiguration().getTabElements();

		TableContent next = contents.get(sortId+1);
		TableContent content = contents.get(sortId);
		
		//Test if content is a stat
		if (!(content instanceof StatisticConfiguration)) {
			//content is bloc so get stats of sortId ...
			List<TableContent> stats = new ArrayList<TableContent>();
			stats.add(content);
			
			for (int k=sortId+1; k<contents.size(); k++) {
				TableContent tc = contents.get(k);
				if (!(tc instanceof StatisticConfiguration)) break;
				
				stats.add(tc);
			}
			SelnolinUtils.error("NB STATS : "+stats.size());
			
			//... and get next bloc
			int nextBlocIndex = -1;
			// The method expects a DataBlocConfiguration after sortId; the next bloc's run ends at
			// the following non-statistic or at the end of the list.
			for (int k=sortId+1; k<contents.size(); k++) {
				TableContent tc = contents.get(k);
				if (tc instanceof DataBlocConfiguration) {
					nextBlocIndex = k;
					break;
				}
			}
			
			SelnolinUtils.error("NEXT BLOC INDEX : "+nextBlocIndex);
			
			List<TableContent> statsNextBloc = new ArrayList<TableContent>();
			statsNextBloc.add(contents.get(nextBlocIndex));
			
			for (int k=nextBlocIndex+1; k<contents.size(); k++) {
				TableContent tc = contents.get(k);
				if (!(tc instanceof StatisticConfiguration)) break;
				
				statsNextBloc.add(tc);
			}
			SelnolinUtils.error("NB NEXT STATS : "+statsNextBloc.size());
			
			int gap = nextBlocIndex-sortId;
			SelnolinUtils.error("GAP : "+gap);
			
			int index = 0;
			for (TableContent tc : statsNextBloc) {
				contents.set(sortId+index, tc);
				tc.setSortId(sortId+index);
				
				index++;
			}
			
			// lastSortId is set between the two writes so it lands on the moved bloc's new index,
			// which is the length of the next bloc's run past sortId.
			this.lastSortId = sortId+index;
			
			for (TableContent tc : stats) {
				contents.set(sortId+index, tc);
				tc.setSortId(sortId+index);
				
				index++;
			}
		} else {
			//Exchange components
			contents.set(sortId, next);
			contents.set(sortId+1, content);
			
			this.lastSortId++;
			
			int index = 0;
			for (TableContent tc : contents) {
				tc.setSortId(index);
				
				index++;
			}
		}
		getDataTabConfiguration().setTabElements(contents);
		getHelperFiltersDialog().enableApply(this);
		getHelperFiltersDialog().reloadDemoHUD();
		dataTable.reloadData();
		dataTable.scrollToSelectedRow();
	}
	
	/**
	 * Opens the editor matching the selected element's type: the bloc editor, or the statistic
	 * editor with the "EMPTY" card for spacers. A null selection leaves the current card
	 * unchanged.
	 */
	public void editElement() {
		TableContent data = dataTable.getSelectedData();
		if (data instanceof DataBlocConfiguration) {
			DataBlocConfiguration dataBlocConfiguration = (DataBlocConfiguration)data;
			
			getDataBlocConfiguratonPanel().reloadData(dataBlocConfiguration);
			getEditionCardLayout().show(getEditionPanel(), "BLOC");
		} else if (data instanceof StatisticConfiguration) {
			StatisticConfiguration statisticConfiguration = (StatisticConfiguration)data;

			getStatisticConfigurationPanel().setStatConfiguration(statisticConfiguration);
			if (statisticConfiguration.getStatistic()==StatisticVariables.Statistic.empty) {
				getEditionCardLayout().show(getEditionPanel(), "EMPTY");				
			} else {
				getEditionCardLayout().show(getEditionPanel(), "STAT");
			}
		}
	}
	
	/**
	 * Although declared after the constructor, these fields are initialised before the constructor
	 * body runs, so the constructor can already add cards to editionPanel.
	 */
	private final CardLayout editionCardLayout = new CardLayout();
	private final JPanel editionPanel = new JPanel(editionCardLayout);
	
	public JPanel getEditionPanel() {
		return editionPanel;
	}
	
	public CardLayout getEditionCardLayout() {
		return editionCardLayout;
	}
	
	/**
	 * Copies are made with the copy constructors and inserted at sortId, so they come before the
	 * originals. Because lastSortId is not changed, the reloaded selection lands on the copy.
	 * Example: copying bloc 0 of [B0,S1,B2] gives [B0',S1',B0,S1,B2]; copying a statistic inserts
	 * one copy in front of it.
	 */
	public void copyElement(int sortId) {
		TotalList<TableContent> contents = getDataTabConfiguration().getTabElements();
		boolean isBloc = contents.get(sortId) instanceof DataBlocConfiguration;
		
		if (isBloc) {
			DataBlocConfiguration bloc = new DataBlocConfiguration((DataBlocConfiguration)(contents.get(sortId)));
			List<TableContent> toAdd=new ArrayList<TableContent>();
			toAdd.add(bloc);
			int index=sortId+1;
			while (contents.size()>index && (contents.get(index) instanceof StatisticConfiguration)) {
				StatisticConfiguration stat = new StatisticConfiguration((StatisticConfiguration)(contents.get(index)));
				toAdd.add(stat);
				index++;
			}
			contents.addAll(sortId, toAdd);
		} else {
			StatisticConfiguration stat = new StatisticConfiguration((StatisticConfiguration)(contents.get(sortId)));
			contents.add(sortId, stat);
		}
		
		int index=0;
		for (TableContent tc : contents) {
			tc.setSortId(index);
			index++;
		}
		
		getDataTabConfiguration().setTabElements(contents);
		getHelperFiltersDialog().enableApply(this);
		dataTable.reloadData();
		getHelperFiltersDialog().reloadDemoHUD();
	}
	
	/**
	 * Deleting a bloc needs a yes answer in a confirmation dialog and also removes the statistics
	 * that follow it. The loop always removes once, then keeps removing while a statistic slides
	 * into sortId. Example: [B0,B1,S2] with bloc 1 removes B1 (lastSortId becomes 1), then S2;
	 * index 1 is now past the end, so lastSortId drops to 0.
	 */
	public void deleteElement(int sortId) {
		TotalList<TableContent> contents = getDataTabConfiguration().getTabElements();
		boolean isBloc = contents.get(sortId) instanceof DataBlocConfiguration;
		
		if (isBloc) {
			int answer = JOptionPane.showConfirmDialog(getHelperFiltersDialog(), I18NManager.getMessage("frames.hud.layout.bloc.delete."+getDataType()+".confirm.message"), I18NManager.getMessage("general.buttons.delete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (answer != JOptionPane.YES_OPTION) {
				return;
			}
		}
		
		boolean firstRemoved = false;
		while (!firstRemoved || isBloc && contents.size()>sortId && contents.get(sortId) instanceof StatisticConfiguration) {
			firstRemoved=true;
			contents.remove(sortId);
			
			int index=0;
			for (TableContent tc : contents) {
				tc.setSortId(index);
				index++;
			}
			
			if (sortId>=contents.size()) {
				SelnolinUtils.error("lastSortId--");
				this.lastSortId--;
			} else {
				this.lastSortId = sortId;
			}
		}
		
		getDataTabConfiguration().setTabElements(contents);
		getHelperFiltersDialog().enableApply(this);
		dataTable.reloadData();
		getHelperFiltersDialog().reloadDemoHUD();
	}
	
	/**
	 * Statistics added to notes or categories tabs get level 1 set to 0 and level 2 set to 100.
	 * sortId must be between 0 and the list size; the new element becomes the selection and its
	 * editor opens after the table reload.
	 */
	public void addElement(TableContent content, int sortId) {
		if ((getDataType()=="notes" || getDataType()=="categories") && (content instanceof StatisticConfiguration)) {
			StatisticConfiguration stat = (StatisticConfiguration)content;
			stat.setLevel(1, 0);
			stat.setLevel(2, 100);
		}
		TotalList<TableContent> contents = getDataTabConfiguration().getTabElements();
		contents.add(sortId, content);
		
		int index=0;
		for (TableContent tc : contents) {
			tc.setSortId(index);
			index++;
		}
		
		this.lastSortId=sortId;
		getDataTabConfiguration().setTabElements(contents);
		getHelperFiltersDialog().enableApply(this);
		dataTable.reloadData();
		editElement();
	}
	
	/**
	 * Wires the label-buttons so each acts on lastSortId only when enabled; the up button also
	 * turns opaque, showing its black background, while hovered. The add drop-down is appended
	 * last.
	 */
	private JPanel getActionsPanel() {
		this.upDataButton.setCursor(handCursor);
		this.upDataButton.setBackground(Color.BLACK);
		this.upDataButton.setToolTipText(I18NManager.getMessage("frames.hud.layout.actions.top"));
		this.upDataButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (upDataButton.isEnabled()) {
					upElement(lastSortId);
				}
			}
			
			public void mouseEntered(MouseEvent evt) {
				upDataButton.setOpaque(true);
			}
			
			public void mouseExited(MouseEvent evt) {
				upDataButton.setOpaque(false);
			}
		});
		
		this.downDataButton.setCursor(handCursor);
		this.downDataButton.setToolTipText(I18NManager.getMessage("frames.hud.layout.actions.bottom"));
		this.downDataButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (downDataButton.isEnabled()) {
					downElement(lastSortId);
				}
			}
		});
		
		this.copyDataButton.setCursor(handCursor);
		this.copyDataButton.setToolTipText(I18NManager.getMessage("frames.hud.layout.actions.copy"));
		this.copyDataButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (copyDataButton.isEnabled()) {
					copyElement(lastSortId);
				}
			}
		});
		
		this.deleteDataButton.setCursor(handCursor);
		this.deleteDataButton.setToolTipText(I18NManager.getMessage("frames.hud.layout.bloc.delete."+getDataType()));
		this.deleteDataButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (deleteDataButton.isEnabled()) {
					deleteElement(lastSortId);
				}
			}
		});
		final JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));
		btnPanel.add(upDataButton);
		btnPanel.add(downDataButton);
		btnPanel.add(copyDataButton);
		btnPanel.add(deleteDataButton);
		btnPanel.add(addStatDropDown.getComponent());
		return btnPanel;
	}

	public JLabel getEmptyLabel() {
		return emptyLabel;
	}
}
