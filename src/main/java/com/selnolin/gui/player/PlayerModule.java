/*
 * Builds the player navigation module for one session type: its quick filters, its fixed
 * navigation nodes, 20 category nodes and a create menu of models. In initCategories, the session
 * type chooses between the tournament and cash game node sets from ParameterVariables, and
 * initHardCodedNodes and updateListDatas then read those nodes. Each quick filter change saves the
 * filters and refreshes the search node of the selected sub-module. updateListDatas rebuilds and
 * orders the navigation entries only while listToUpdate is set, which loadNavigation sets before
 * calling it.
 */
package com.selnolin.gui.player;

import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.filter.XFilterCategoriesPanel;
import com.selnolin.gui.component.filter.XFilterPlayerNamePanel;
import com.selnolin.gui.component.filter.XFilterSitesPanel;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.player.edition.PlayerFilterDialog;
import com.selnolin.gui.player.list.PlayerListPanel;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.parameter.common.ParameterVariables;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenu;

/**
 * The Class PlayerModule.
 */
public class PlayerModule
	extends Module
{
	/** Constructor */
	public PlayerModule(int sessionType)
	{
		super(8, sessionType);
	}
	
	/**
	 * Inits the quick filters panel.
	 */
	protected void initQuickFiltersPanel()
	{
		// All three quick filters share the same handler. While not resetting, each applies the
		// base change, saves the module's current filters and stores them as the search node of
		// the selected sub-module. During a reset, nothing is saved or searched.
		XFilterPlayerNamePanel nippPanel = new XFilterPlayerNamePanel ("filter.navigation.name.player", "player_name", true)
		{
			@Override
			public void valueChanged()
			{
				if (!isReseting())
				{
					super.valueChanged();
					saveProperties(PlayerModule.this.getFilterNode().getFilters());
					PlayerModule.this.putSearchNode(PlayerModule.this.getSelectedSubModuleInt(),PlayerModule.this.getFilterNode().getFilters(), true);
			}}		
		};
	
		XFilterSitesPanel sites = new XFilterSitesPanel(true)
		{
			@Override
			public void valueChanged()
			{
				if (!isReseting())
				{
					super.valueChanged();
					saveProperties(PlayerModule.this.getFilterNode().getFilters());
					PlayerModule.this.putSearchNode(PlayerModule.this.getSelectedSubModuleInt(),PlayerModule.this.getFilterNode().getFilters(), true);
			}}
		};
	
		XFilterCategoriesPanel categories = new XFilterCategoriesPanel("tabs.mypoker.filters.category",
				"player_categories", 8, true)
		{
			@Override	
			public void valueChanged()
			{
				if (!isReseting())
				{
					super.valueChanged();
					saveProperties(PlayerModule.this.getFilterNode().getFilters());
					PlayerModule.this.putSearchNode(PlayerModule.this.getSelectedSubModuleInt(),PlayerModule.this.getFilterNode().getFilters(), true);
			}}
		};
		
		this.getQuickFilterPanels().add(nippPanel);
		this.getQuickFilterPanels().add(sites);
		this.getQuickFilterPanels().add(categories);
		
	}
	
	protected void initHardCodedNodes()
	{
		try
		{
			// Registers the fixed nodes by id; bookmarks are not among them. Any exception, such
			// as a node not yet set by initCategories, is logged, and the remaining puts are
			// skipped.
			this.hardCodedNodes.put(nodeSearch.getId()                    , nodeSearch);	
			this.hardCodedNodes.put(getNodeAll().getId()           , getNodeAll());
			this.hardCodedNodes.put(nodeCurrentSession.getId()     , nodeCurrentSession);
			this.hardCodedNodes.put(nodeRecentViews.getId()        , nodeRecentViews);
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Gets the true if search is enabled.
	 * @return true if search is enabled
	 */
	public boolean isSearchEnabled()
	{
		return true;
	}

	/**
	 * Inits the config dialog.
	 */
	protected void initConfigDialog()
	{
		this.manageConfigDialog = new PlayerFilterDialog(this);
	}

	/**
	 * Inits the categories.
	 */
	protected void initCategories()
	{
		// Module 1 takes the tournament nodes; any other value takes the cash game nodes.
		if (this.getModuleInt() == 1)
		{
			this.setNodeAll(ParameterVariables.nodeOpponentsAllTournament);
			this.nodeBookmarks        = ParameterVariables.nodeOpponentsBookmarksTournament;
			this.nodeRecentViews      = ParameterVariables.nodeOpponentsRecentViewsTournament;
			this.nodeCurrentSession   = ParameterVariables.nodeOpponentsCurrentSessionTournament;
			this.nodeSearch = ParameterVariables.nodeOpponentsSearchTournament;
		}
		else
		{
			this.setNodeAll(ParameterVariables.nodeOpponentsAllCashgame);
			this.nodeBookmarks        = ParameterVariables.nodeOpponentsBookmarksCashgame;
			this.nodeRecentViews      = ParameterVariables.nodeOpponentsRecentViewsCashgame;
			this.nodeCurrentSession   = ParameterVariables.nodeOpponentsCurrentSessionCashgame;
			this.nodeSearch = ParameterVariables.nodeOpponentsSearchCashgame;
		}
		
		ColorsConfiguration config = SelnolinApplication.getHudDisplayService().getCategorisationColorsConfig();

		// Builds 20 category nodes for levels 0 to 19, with ids 10 to 29. Each filters on
		// 'player_categories=<level>' and is named after that level in the categorisation colour
		// configuration. Example: level 3 becomes node 13 with the filter text
		// 'player_categories=3'.
		for (int i = 0 ; i <= 19 ; i++)
		{
			FilterNode categoryNode = new FilterNode(i + 10, this.getTab(), this.getModuleInt(), config.getLevelName(i), "player_categories=" + i + "\n");
			this.nodesCategories.put(i + 10, categoryNode);
	}	}
	
	public int getSelectedFilterInt()
	{
		// Reads 'globaltab.<tab>.<module>.filter' and falls back to the module number, so module 2
		// defaults to 2.
		return SelnolinApplication.getParametersService().getPropertyInt("globaltab." + tab + "." + getModuleInt() + ".filter", getModuleInt());
	}

	/**
	 * Inits the sub modules.
	 */
	protected void initSubModules()
	{
		this.addSubModule(new PlayerListPanel(this), null);
	}

	/**
	 * Gets the category icon.
	 * @param node
	 * @return the colored category icon
	 */
	public Icon getCategoryIcon(FilterNode node)
	{
		ColorsConfiguration config = SelnolinApplication.getHudDisplayService().getCategorisationColorsConfig();
		// Colours a new icon with the level colour of the node's 'player_categories' value. The
		// configuration is read again on each call.
		Icon icon = new ColoredImageIcon(config.getLevelColor(node.getCategory("player_categories")),15,15,10);
		return icon;
	}

	protected String getOptionsButtonText()
	{
		return I18NManager.getMessage("my_profiles.dialog.title");
	}
	
	protected void loadNavigation()
	{
		// Forces a rebuild, since updateListDatas does nothing while the flag is false.
		this.listToUpdate = true;
		this.updateListDatas();
	}

	
	protected void loadCreateMenu()
	{
		// The popup is rebuilt on every click from freshly loaded models, so it lists the models
		// current at the time of the click.
		this.createMenuDropDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				updateModels();
				
				createMenuDropDown.getPopupMenu().removeAll();
				
				XMenuItem newButton = new XMenuItem(I18NManager.getMessage("x2.dialog.config.new_title"));
				
				newButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						create();}
				});
				
				createMenuDropDown.getPopupMenu().add(newButton);
				
				JMenu modelsMenu = new JMenu(I18NManager.getMessage("window.menu.models"));
				createMenuDropDown.getPopupMenu().add(modelsMenu);
				
				for (final FilterNode node:models)
				{
					// Models with an empty key become separators in the submenu; a model state of
					// 1 adds the idea icon.
					if (!node.getKeyModel().isEmpty())
					{
						XMenuItem model = new XMenuItem(node.getName());
						
						if (node.getModelState() == 1) model.setIcon(IconVariables.ideaIcon);

						model.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								
								// Choosing a model first stores true under its key, then creates a
								// filter from that model.
								SelnolinApplication.getParametersService().updateProperty(node.getKeyModel(), true);
								create(node);}
						});
						
						modelsMenu.add(model);
					}
					else
					{
						modelsMenu.addSeparator();
				}	}
		}});

		createMenuDropDown.setVisible(true);
	}

	private void updateModels ()
	{
		this.models.clear();
		models.addAll(SelnolinApplication.getPlayerService().getModels(getModuleInt()));
	}
	
	/**
	 * True when the navigation list must be rebuilt. updateListDatas clears it before rebuilding,
	 * and if it is set again while entries are updating, the running rebuild stops.
	 */
	boolean listToUpdate = true;
	
	/**
	 * Update list datas.
	 */
	public void updateListDatas()
	{
		if (this.listToUpdate)
		{
			if (this.getTab() == 3)
			{
				SelnolinApplication.getFilterService().emptyFilterCompilations();
			}
			this.listToUpdate = false;
			
			// Entries are created in a fixed order: all, bookmarks, recent views, current session,
			// search, then the custom filter nodes stored for this tab and module.
			this.labels.clear();
			
			this.createNavigationMenuItem(this.getNodeAll().getName(), null, this.getNodeAll());
	
			this.createNavigationMenuItem(this.nodeBookmarks.getName(), bookmarkIcon, this.nodeBookmarks);
			
			this.createNavigationMenuItem(this.nodeRecentViews.getName(), recentIcon, this.nodeRecentViews);
			
			this.createNavigationMenuItem(this.nodeCurrentSession.getName(), realTimeIcon, this.nodeCurrentSession);
			
			this.createNavigationMenuItem(this.nodeSearch.getName(), searchIcon, this.nodeSearch);
			
			for (FilterNode customNode:SelnolinApplication.getFilterService().getFilterNodesInDB(this.getTab(), this.getModuleInt()))
			{
				this.createNavigationMenuItem(customNode.getName(), filteredIcon, customNode);
			}
			
			// All entries are added to the panel before their data is updated.
			this.filtersPanel.removeAll();
			
			for (Module.NavigationMenuPanel lable:labels)
			{
				this.filtersPanel.add(lable);
			}
	
			for (Module.NavigationMenuPanel lable:labels)
			{
				// Stops if listToUpdate was set again during an update; the panel then keeps the
				// unsorted entries until the next rebuild.
				if (this.listToUpdate) return;
				lable.updateDatas(false);
			}
			
			// Re-adds the entries in three groups, each kept in creation order: ids of 0 or less
			// first, then positive ids with data, then positive ids without data. Example: a
			// custom filter with no matching players moves below the custom filters that have
			// some.
			this.filtersPanel.removeAll();
			
			for (Module.NavigationMenuPanel lable:labels)
			{
				if (lable.getNode().getId() <= 0)
					this.filtersPanel.add(lable);
			}
			
			for (Module.NavigationMenuPanel lable:labels)
			{
				if (lable.getNbDatas() > 0 && lable.getNode().getId() > 0)
					this.filtersPanel.add(lable);
			}
			
			for (Module.NavigationMenuPanel lable:labels)
			{
				if (lable.getNbDatas() == 0 && lable.getNode().getId() > 0)
					this.filtersPanel.add(lable);
			}
			this.scrollNavigation();
			
			this.filtersPanel.doLayout();	
		}
	}
	/**
	 * Show tiret.
	 * @return true
	 */
	protected boolean showTiret()
	{
		return true;
	}
}
