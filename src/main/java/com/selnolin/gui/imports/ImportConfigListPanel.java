/*
 * Shows the game sites (Room objects) of the import module in a paging table, filtered by the
 * current navigation node and sorted with RoomsComparator. The selected site drives a shared set
 * of actions: import all, detect folders, open the folder dialog and toggle activation. Each
 * action exists as a popup menu item and as a toolbar control, and both share one listener.
 * Selection changes persist the site id and enable or disable those actions. A background timer
 * reloads the module every 30 seconds while a game import is loading and this tab is current.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.JHandOptionsButton;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XCheckBoxMenuItem;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomsComparator;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.JXTable;

public class ImportConfigListPanel extends SubModule<Room> {

	/**
	 * Menu items show a single plain line, so the HTML centering wrapper is stripped and line
	 * breaks become spaces; the toolbar buttons below keep the raw HTML text.
	 */
	private final JMenuItem importAllMenuItem = new XMenuItem(I18NManager.getMessage("imports.toolbar.import_all").replace("<html><center>","").replace("</center></html>","").replace("<br>"," "), XImageIcon.getIcon("/images/buttons/import-16x16.png"));
	private final JMenuItem detectMenuItem = new XMenuItem(I18NManager.getMessage("imports.toolbar.detect").replace("<html><center>","").replace("</center></html>","").replace("<br>"," "), XImageIcon.getIcon("/images/import/detect-16x16.png"));
	private final JMenuItem foldersMenuItem = new XMenuItem(I18NManager.getMessage("imports.toolbar.folders").replace("<html><center>","").replace("</center></html>","").replace("<br>"," ")+"...", XImageIcon.getIcon("/images/import/folder-16x16.png"));
    /**
     * The "[SITE]" placeholder in the message is removed rather than filled with a site name, both
     * here and for the toolbar checkbox.
     */
    private final JCheckBoxMenuItem activateCheckBoxMenuItem = new XCheckBoxMenuItem(I18NManager.getMessage("imports.toolbar.activate").replace("<html><center>","").replace("</center></html>","").replace("<br>"," ").replace("[SITE]", ""));

	private final JHandActionButton importAllButton = new JHandActionButton(I18NManager.getMessage("imports.toolbar.import_all"), XImageIcon.getIcon("/images/buttons/import-16x16.png"));
	private final JHandActionButton detectButton = new JHandActionButton(I18NManager.getMessage("imports.toolbar.detect"), XImageIcon.getIcon("/images/import/detect-16x16.png"));
	private final JHandActionButton foldersButton = new JHandActionButton(I18NManager.getMessage("imports.toolbar.folders")+"...", XImageIcon.getIcon("/images/import/folder-16x16.png"));
    private final JHandCheckBox activateCheckBox = new JHandCheckBox(I18NManager.getMessage("imports.toolbar.activate").replace("[SITE]", ""));
    
	final ImportConfigModule importConfigModule;

	/**
	 * Guards initPopupMenu so listeners are attached only once; without it, every popup build
	 * would add another copy of each listener. The toolbar buttons also get their listeners in
	 * that same block, so they do nothing until it has run once.
	 */
	private boolean popupMenuInited = false;

	/**
	 * Panneau liste des sites de jeu
	 * @param module
	 */
	public ImportConfigListPanel(final ImportConfigModule module){
		super(module, 1);

		this.importConfigModule = module;

        // Default sort is by the site column, ascending, and that name matches the first column
        // built in getColumns.
        defaultSortName = "imports.columns.site";
        defaultSortDirection = "ASC";
        
		//configuration du tableau des sites
        dataTable = new PagingTable<Room>(
        		getColumns(),
        		getSelectedSortName(),
                getSelectedSortDirection(),
                new RoomCellRenderer(),
                500, "North", true){

        	/* (non-Javadoc)
			 * @see com.selnolin.gui.component.common.PagingTable#reloadData(int, int, int, java.lang.String, java.lang.String)
			 */
			public void reloadData(int reloadIndex, int start, int limit, String order, String direction) {
        		try {
	        		//on recupere tous les sites
        			TotalList<Room> originalSites = SelnolinApplication.getRoomService().getSitesInOrder();

	        		//on doit appliquer le filtre du node
	        		TotalList<Room> sites = new TotalList<Room>();
	        		for (Room site:originalSites){
	        			// A node id of 0 means no filter. Otherwise only sites whose
	        			// GuiUtils.getState equals the negated node id are kept, so a node with id
	        			// 3 keeps sites whose state is -3.
	        			if (module.getFilterNode().getId() != 0 && GuiUtils.getState(site) != -module.getFilterNode().getId()){
		        			continue;
		        		}
	        			sites.add(site);
					}

	        		//on met a jour le nombre d'elements
	        		ImportConfigListPanel.this.updateNbElements(sites.size());

	        		//tri des sites
				    Collections.sort(sites, new RoomsComparator(order, direction));

					//on met a jour les data
					setData(sites);

					//on appelle la methode du super
					super.reloadData(reloadIndex, start, limit, order, direction); //rendu

					//on selectionne/scroll au dernier site selectionne precedemment
					if(getSelectedData() != null && sites.indexOf(getSelectedData()) >= 0){
		 				int index = sites.indexOf(getSelectedData());
		 				this.getTable().getSelectionModel().setSelectionInterval(index,index);
		 				this.dataSelectionChanged(sites.get(index));
		 			}else if (sites.size() > 0){
		 				this.getTable().getSelectionModel().setSelectionInterval(0, 0);
		 				this.dataSelectionChanged(sites.get(0));
		 			}
				}catch (Exception e) {
					// Any failure while loading or sorting is reported through SelnolinUtils.error
					// instead of being thrown to the caller.
					SelnolinUtils.error(e.getMessage(), e);
				}

			}


        	/**
			 * Sorters have changed
			 */
			public void manageSorterChanged(){
				// When the reload index is 1 or less, the table reloads itself directly. Otherwise
				// the new sort goes through viewConfigurationChanged, which records it in the
				// navigation node.
				if (getReloadIndex() <= 1){
        			this.reloadData();
        		}else{
        			viewConfigurationChanged();
        		}
        	}

        	/**
			 * Table structure has changed
			 */
			public void viewConfigurationChanged(){
        		//save the new sorter
                ImportConfigListPanel.this.setSelectedSortName(this.getSortedColumn().getSortName());
                // The sort is saved on the panel first, then copied into the module's navigation
                // node, which is then set as the main panel's current node; the node must hold the
                // new sort before it is handed over.
                ImportConfigListPanel.this.setSelectedSortDirection(this.getSortedColumn().getSortDirection());

                //on met a jour le node
    			ImportConfigListPanel.this.getModule().getGlobalNavigationNode().setSortName(ImportConfigListPanel.this.getSelectedSortName());
    			ImportConfigListPanel.this.getModule().getGlobalNavigationNode().setSortDirection(ImportConfigListPanel.this.getSelectedSortDirection());
    			MainPanel.getMainPanel().setCurrentGlobalNavigationNode(ImportConfigListPanel.this.getModule().getGlobalNavigationNode(), true, false);
        	}

        	/**
			 * Table line selection has changed
			 */
			public void dataSelectionChanged(Room site){
        		// A null site is ignored, so clearing the selection keeps the last site's action
        		// states. For a real site, its id is persisted as "import_last_site_id". Detect
        		// and import-all are enabled only when the site is activated, and the activation
        		// checkboxes mirror the same flag.
        		if (site != null){
	        		setSelectedData(site);
	    			SelnolinApplication.getParametersService().updateProperty("import_last_site_id", site.getId());
	    			importAllMenuItem.setText(I18NManager.getMessage("imports.toolbar.import_all").replace("[SITE]", ""));
	    			activateCheckBoxMenuItem.setSelected(site.isActivated());
	    			detectMenuItem.setEnabled(site.isActivated());
	    			importAllMenuItem.setEnabled(site.isActivated());
	    			detectMenuItem.setEnabled(site.isActivated());
	    			importAllButton.setText(I18NManager.getMessage("imports.toolbar.import_all").replace("[SITE]", ""));
	    			activateCheckBox.setSelected(site.isActivated());
	    			detectButton.setEnabled(site.isActivated());
	    			importAllButton.setEnabled(site.isActivated());
	    			detectButton.setEnabled(site.isActivated());
        		}
        	}

        	// A double-click opens the same RoomGlobalDialog that the folders action opens,
        	// centered on this panel.
        	public void dataDoubleClicked(Room data) {
				RoomGlobalDialog dialog = new RoomGlobalDialog(data, GuiUtils.getWindowAncestor(ImportConfigListPanel.this));
				dialog.setLocationRelativeTo(ImportConfigListPanel.this);
				dialog.setVisible(true);
			}

        	/**
        	 * PopupMenu building has started
        	 * @param popupMenu
        	 */
    		public void initPopupMenu(JPopupMenu popupMenu) {
    			// Everything inside runs only on the first call; later popup builds reuse the
    			// listeners already attached.
    			if (!ImportConfigListPanel.this.popupMenuInited){
    				ImportConfigListPanel.this.popupMenuInited = true;

    				//activate
    				activateCheckBoxMenuItem.setFocusPainted(false);
    				activateCheckBoxMenuItem.setToolTipText(I18NManager.getMessage("imports.toolbar.activate"));
    		        activateCheckBoxMenuItem.addActionListener(new ActionListener() {
    		            public void actionPerformed(ActionEvent e) {
    		    			// The checkbox has already toggled when this runs, so isSelected() is
    		    			// the requested new state. The dialog is registered with the main
    		    			// window, the table is reloaded to show the new state, and the import
    		    			// and detect actions follow the checkbox.
    		    			ActivationDialog dialog = new ActivationDialog(SelnolinWindow.getWindow(), getSelectedData(), activateCheckBoxMenuItem.isSelected());
    		    			SelnolinWindow.getWindow().addDialog(dialog);
    		    			dataTable.reloadData();
    		    			detectMenuItem.setEnabled(activateCheckBoxMenuItem.isSelected());
    		    			importAllMenuItem.setEnabled(activateCheckBoxMenuItem.isSelected());
    		    			detectButton.setEnabled(activateCheckBoxMenuItem.isSelected());
    		    			importAllButton.setEnabled(activateCheckBoxMenuItem.isSelected());
    		            }
    		        });
    		        activateCheckBox.setToolTipText(I18NManager.getMessage("imports.toolbar.activate"));
    		        activateCheckBox.addActionListener(new ActionListener() {
    		            public void actionPerformed(ActionEvent arg0) {
    		            	// The toolbar checkbox simulates a click on the menu item, which
    		            	// toggles it and runs its listener, so both controls go through one
    		            	// activation path.
    		            	activateCheckBoxMenuItem.doClick();
    		            }
    		        });

    		        //import all
    		        importAllMenuItem.setFocusPainted(false);
    		        importAllMenuItem.setToolTipText(I18NManager.getMessage("imports.toolbar.import_all"));
    		        importAllMenuItem.addActionListener(new ActionListener() {
    		            public void actionPerformed(ActionEvent e) {
    		            	// Uses the hand-history folders of the selected site's room type. If
    		            	// there are none, detection runs once and the folders are fetched
    		            	// again. The result is copied into an array and passed to startImport
    		            	// with false. If detection still finds nothing, an empty array is
    		            	// passed.
    		            	TotalList<File> realFolders = SelnolinApplication.getRoomService().getRoom(getSelectedData().getRoomType()).getHandHistoryFolders();
		                	if (realFolders.size() == 0){
		                		detectSites();
		                		realFolders = SelnolinApplication.getRoomService().getRoom(getSelectedData().getRoomType()).getHandHistoryFolders();
		                	}
		                	final File files[] = new File[realFolders.size()];
		                	for (int k = 0; k < realFolders.size(); k++){
		                		files[k] = realFolders.get(k);
		                	}
		                	SelnolinApplication.getGameService().startImport(files, false);
		                }
		            });
    		        // The button reuses the listener at index 0 of the menu item, which relies on
    		        // the listener added just above being the first one registered.
    		        importAllButton.addActionListener((ActionListener)importAllMenuItem.getActionListeners()[0]);

		            //detect
    		        detectMenuItem.setFocusPainted(false);
    		        detectMenuItem.setToolTipText(I18NManager.getMessage("imports.toolbar.detect"));
    		        detectMenuItem.addActionListener(new ActionListener() {
    		            public void actionPerformed(ActionEvent e) {
    		            	detectSites();
    		            }
    		        });
    		        // Same sharing as import all: the detect button runs the menu item's first
    		        // listener.
    		        detectButton.addActionListener((ActionListener)detectMenuItem.getActionListeners()[0]);

    		        //folders
    		        foldersMenuItem.setFocusPainted(false);
    		        foldersMenuItem.setToolTipText(I18NManager.getMessage("imports.toolbar.seats"));
    		        foldersMenuItem.addActionListener(new ActionListener() {
    		            public void actionPerformed(ActionEvent e) {
    		            	RoomGlobalDialog dialog = new RoomGlobalDialog(getSelectedData(), GuiUtils.getWindowAncestor(ImportConfigListPanel.this));
    		  				dialog.setLocationRelativeTo(ImportConfigListPanel.this);
    		  				dialog.setVisible(true);
    		            }
    		        });
    		        // The folders button shares the menu item's listener, which opens the dialog
    		        // for whatever site is currently selected.
    		        foldersButton.addActionListener((ActionListener)foldersMenuItem.getActionListeners()[0]);
			    }
    		}

			/**
			 * PopupMenu is showing
			 * @param popupMenu
			 */
			public void popupMenuShowing(JPopupMenu popupMenu){
				// The popup is emptied and refilled each time it shows, so its items always appear
				// in this fixed order and are never added twice.
				popupMenu.removeAll();
		        popupMenu.add(importAllMenuItem);
		        popupMenu.add(detectMenuItem);
		        popupMenu.addSeparator();
		        popupMenu.add(foldersMenuItem);
		        popupMenu.add(activateCheckBoxMenuItem);
			}

			/**
			 * On compacted mode
			 * @return
			 */
			protected int getCompactedRowHeight() {
				// Row height used when the table is in compacted mode.
				return 42;
			}

        };

        //car on gere en plus nous meme pour le curseur
        dataTable.getTable().addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent e) {
                JTable table = (JTable)e.getSource();
                java.awt.Point point = e.getPoint();
                int column = table.columnAtPoint(point);
                //on recupere l'index reel de la colonne
                column = ((JXTable)table).getColumnExt(column).getModelIndex();
                int row = table.rowAtPoint(point);
        		if (dataTable.getColumnsIdentifiers().get(column).getName().equals("general.columns.open")){
        			if (row >= 0 && dataTable.getData().size() > row){
        				table.setCursor(IconVariables.handCursor);
        			}else{
	                	table.setCursor(java.awt.Cursor.getDefaultCursor());
	                }
                }else{
                	table.setCursor(java.awt.Cursor.getDefaultCursor());
                }
            }
        });

        dataTable.getTable().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
            	JTable table = (JTable)e.getSource();
                java.awt.Point point = e.getPoint();
                int column = table.columnAtPoint(point);
                int row = table.rowAtPoint(point);
        		// A plain click with no modifier keys on a data row in the "general.columns.open"
        		// column opens the same popup as the right-click menu.
        		if (dataTable.getColumnsIdentifiers().get(column).getName().equals("general.columns.open")){
        			if (row >= 0 && dataTable.getData().size() > row && e.getModifiersEx() == 0){
    					dataTable.showPopup(e);
    		        }
                }
            }
        });

        dataTable.getTable().setAutoResizeMode(JXTable.AUTO_RESIZE_ALL_COLUMNS);
        // Turns on the table popup, so initPopupMenu and popupMenuShowing take part in the table's
        // behaviour.
        dataTable.setUsePopup(true);
        dataTable.setShowWait(false);
        // Turned off so the table does not jump back to the top on reload, which would pull the
        // restored selection out of view.
        dataTable.setScrollToTop(false);

		//dimensions de la table
	    dataTable.setPreferredSize(new Dimension(450, 370));

	    dataTable.setResultsCustomText(I18NManager.getMessage("imports.sites"));

        //panneaux principaux
        add(dataTable, BorderLayout.CENTER);

        /** LE TIMER */
	    Timer timer = new Timer("ImportConfigListPanel");
	    // A java.util.Timer runs this task on its own thread, first at once and then every 30000
	    // ms. The module reloads only while the game service is loading and the current navigation
	    // node is on this panel's tab. Exceptions are swallowed, because one thrown out of a
	    // TimerTask would end the timer thread and stop further reloads.
	    timer.schedule(new TimerTask() {
	      @Override
	      public void run() {
	    	try{
		    	final GlobalNavigationNode node = MainPanel.getMainPanel().getCurrentGlobalNavigationNode();
		    	if (SelnolinApplication.getGameService().isLoading() && node.getTab() == getTab() && getModuleInt() == getModuleInt()){
		    		getModule().reloadData();
	            }
	    	}catch (Exception e) {
	    	}
	      }
	    }, 0, 30000);
	}

    /**
     * Needs a selected site, since its room type is read without a null check. The folders of that
     * room are re-checked, and then the table is reloaded so the folder counts reflect the result.
     */
    public void detectSites()    {
    	final Room selectedSite = dataTable.getSelectedData();
    	
    	//on recherche les dossiers du site
    	SelnolinApplication.getRoomService().checkFolders(SelnolinApplication.getRoomService().getRoom(selectedSite.getRoomType()));
    	dataTable.reloadData();
    }
    
    /**
     * Starts the import on the progression panel and disables import and detect in both the menu
     * and the toolbar while it runs.
     */
    public void startImport() {
    	((ImportConfigModule)getModule()).getGameImportProgressionPanel().startImport();
    	importAllMenuItem.setEnabled(false);
    	detectMenuItem.setEnabled(false);
    	importAllButton.setEnabled(false);
    	detectButton.setEnabled(false);
    }
    
    /**
     * After stopping, the table reloads so session and hand counts update. Import and detect are
     * re-enabled without checking whether the selected site is activated; the next selection
     * change applies that rule again.
     */
    public void stopImport() {
    	((ImportConfigModule)getModule()).getGameImportProgressionPanel().stopImport();
    	dataTable.reloadData();
    	importAllMenuItem.setEnabled(true);
    	detectMenuItem.setEnabled(true);
    	importAllButton.setEnabled(true);
    	detectButton.setEnabled(true);
    }


	/**
	 * Return panel columns
	 * @return
	 */
	private List<PagingColumn> getColumns(){
		List<PagingColumn> columns = new ArrayList<PagingColumn>();
		columns.add(new PagingColumn("imports.columns.site", "imports.columns.site", true, true, 345));
		columns.add(new PagingColumn("imports.columns.sessions", "imports.columns.sessions", true, false, 90));
		columns.add(new PagingColumn("imports.columns.hands", "imports.columns.hands", true, false, 90));
		columns.add(new PagingColumn("imports.columns.folders", "imports.columns.folders", true, false, 90));
		columns.add(new PagingColumn("imports.columns.state", "imports.columns.state", true, false, 110));
		columns.add(new PagingColumn("", "", false, true, 10));
		return columns;
	}

	/**
	 * Toolbar of the sub module
	 */
	public JComponent getActionsPanel(){
		// paintComponent fills the whole bar with a flat color instead of the default toolbar
		// painting. Non-floatable, with a centered zero-gap flow layout, the controls sit side by
		// side in the same order as the popup menu.
		JToolBar actionsPanel = new JToolBar(){
			public void paintComponent(Graphics g){
				Graphics2D g2d = (Graphics2D)g;
	            int w = this.getWidth();
	            int h = this.getHeight();
	            g2d.setPaint(ColorVariables.handButtonsColor);
	            g2d.fillRect(0, 0, w, h);
			}
		};
		actionsPanel.setFloatable(false);
		actionsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		actionsPanel.add(importAllButton);
		actionsPanel.add(detectButton);
		actionsPanel.add(new JSeparator(SwingConstants.VERTICAL));
		actionsPanel.add(foldersButton);
		actionsPanel.add(activateCheckBox);
		return actionsPanel;
	}

	/**
	 * On personnalise le panneau d'options
	 * @return
	 */
	public JComponent getOptionsPanel(){

		//outils
		JPanel optionsPanel = new JPanel(new HorizontalLayout(0));
		optionsPanel.setOpaque(true);
		optionsPanel.setBackground(getModule().getBackground());
		optionsPanel.add(new JSeparator(SwingConstants.VERTICAL));

		///////////////////////////////////////////////
		//actions
		JPanel generalActionsPanel = new JPanel(new HorizontalLayout(0));
		generalActionsPanel.setOpaque(false);

		//hand drop down button
        XHandDropDownButton manualImportDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("imports.manual"), importIcon);
        manualImportDropDown.getPopupMenu().add(importConfigModule.getGameImportProgressionPanel().getManualImportFolderButton());
        manualImportDropDown.getPopupMenu().add(importConfigModule.getGameImportProgressionPanel().getManualImportFilesButton());
        manualImportDropDown.getPopupMenu().addSeparator();
        manualImportDropDown.getPopupMenu().add(importConfigModule.getGameImportProgressionPanel().getManualImportProcessedButton());
		generalActionsPanel.add(manualImportDropDown.getComponent());
		generalActionsPanel.add(importConfigModule.getGameImportProgressionPanel().getStartImportButton());
		optionsPanel.add(generalActionsPanel);
		optionsPanel.add(new JSeparator(SwingConstants.VERTICAL));

		//parameters
		JHandOptionsButton optionsButton = new JHandOptionsButton(getOptionsLabelText()) {
			protected void init() {
				super.init();
				this.setIconTextGap(7);
			}
		};
		optionsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ImportOptionsDialog dialog = MainPanel.getMainPanel().getImportOptionsDialog(GuiUtils.getWindowAncestor(ImportConfigListPanel.this));
				// cancel() is called on the dialog each time before it is positioned on the window
				// ancestor and shown.
				dialog.cancel();
				dialog.setLocationRelativeTo(GuiUtils.getWindowAncestor(ImportConfigListPanel.this));
				dialog.setVisible(true);
			}
		});
		optionsPanel.add(optionsButton);

		return optionsPanel;
	}

	/**
	 * On customise le nom du bouton d'options
	 * @return
	 */
	protected String getOptionsLabelText(){
		return I18NManager.getMessage("imports.parameters");
	}

}
