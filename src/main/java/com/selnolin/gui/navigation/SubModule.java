/*
 * Base Swing panel for one sub-module screen of a module: it holds a paging data table, an
 * optional legend panel and a strip of action and option panels, and it reads and writes the
 * user's per-screen sort, direction, group-by, rows-per-page and option settings through the
 * application's parameters service. Every persisted key and every screen-specific i18n key is
 * built from the tab, module and sub-module numbers, so two sub-modules with the same three
 * numbers share settings. Subclasses supply actions, options and legend content by overriding the
 * hook methods; reloadData needs setDataTable first, and initOtherPanels places the action and
 * option panels.
 */
package com.selnolin.gui.navigation;

import com.selnolin.gui.component.common.LegendPanel;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

/**
 * 
 * defines the lowest level module Action is {block, search, tournament...}
 * 
 */
public class SubModule<T extends TableContent> extends JPanel implements
		FilterVariables {

	/** the default column and direction */
	protected String defaultSortName = "";
	/**
	 * Sort direction used when nothing is stored, and the fallback when re-sorting the table fails
	 * in reloadData.
	 */
	protected String defaultSortDirection = "ASC";
	/**
	 * Zero means no grouping; reloadData substitutes this value whenever the navigation node's
	 * group-by is zero.
	 */
	protected int defaultGroupBy = 0;

	/** the default options */
	protected String defaultOptions = "";

	/** all allowed values for "rows per page" */
	protected final int[] rowsPerPageValues = new int[] { 1000, 5000, 10000,
			20000, 30000, 40000, 50000, 100000 };
	/**
	 * Also the starting rows-per-page default below; it equals the smallest entry of
	 * rowsPerPageValues.
	 */
	protected final int minimumRowsPerPage = 1000;
	protected int defaultRowsPerPage = minimumRowsPerPage;

	/** the parent module */
	protected final Module module;

	/** the number used in the tab.mod.[action].submod properties */
	private final int subModuleInt;

	/** the legend panel */
	protected final JPanel legendPanel = new LegendPanel(new BorderLayout(5, 0));

	/** the data table */
	protected PagingTable<T> dataTable;

	/**
	 * Field initializers, including otherPanels declared further down, run before this body, so
	 * otherPanels already exists when its background is set. The legend is styled and filled only
	 * when hasLegend returns true.
	 */
	public SubModule(Module module, int subModule) {
		super(new BorderLayout(2, 0));
		setOpaque(false);

		this.module = module;
		this.subModuleInt = subModule;

		otherPanels.setBackground(handButtonsColor);
		if (hasLegend()) {
			legendPanel.setOpaque(false);
			legendPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			initLegend();
		}
		doLayout();
	}

	public int getTab() {
		return getModule().getTab();
	}

	public int getModuleInt() {
		return getModule().getModuleInt();
	}

	public Module getModule() {
		return module;
	}

	public int getSubModuleInt() {
		return subModuleInt;
	}

	/**
	 * Each call writes this sub-module's module number into the module's shared filter node before
	 * returning it, so the node reflects whichever sub-module asked last.
	 */
	public FilterNode getFilterNode() {
		// returns the filter node associated to the tab/module/action like
		// blocks, tournments etc... 1,1,1 is for blocks, 1,1,2 for
		// blockstructure, etc
		getModule().getFilterNode().setModule(getModuleInt());
		return getModule().getFilterNode();
	}

	public PagingTable<T> getDataTable() {
		return dataTable;
	}

	/**
	 * set the associated data table
	 */
	public void setDataTable(PagingTable<T> dataTable) {
		this.dataTable = dataTable;
	}

	/**
	 * render an action panel with i18ned items
	 */
	public JComponent getActionsPanel() {
		// Null by default, which makes initOtherPanels skip the actions area.
		return null;
	}

	/**
	 * get the action label used into the actions
	 */
	protected String getActionsLabelText() {
		// A key specific to this screen is tried first, e.g. tab 1, module 1, sub-module 2 gives
		// tabs.1.1.2.actions; otherwise the shared submodule.actions text is used.
		if (I18NManager.containsMessage("tabs." + getTab() + "."
				+ getModuleInt() + "." + getSubModuleInt() + ".actions")) {
			return I18NManager.getMessage("tabs." + getTab() + "."
					+ getModuleInt() + "." + getSubModuleInt() + ".actions");
		} else {
			return I18NManager.getMessage("submodule.actions");
		}
	}

	/**
	 * get the action label used into the actions when global (all game)
	 */
	protected String getGeneralActionsLabelText() {
		// Same lookup order as getActionsLabelText, with the general_actions suffix.
		if (I18NManager.containsMessage("tabs." + getTab() + "."
				+ getModuleInt() + "." + getSubModuleInt()
				+ ".general_actions")) {
			return I18NManager.getMessage("tabs." + getTab() + "."
					+ getModuleInt() + "." + getSubModuleInt()
					+ ".general_actions");
		} else {
			return I18NManager.getMessage("submodule.general_actions");
		}
	}

	/**
	 * updates the number of elements
	 */
	public void updateNbElements(int nb) {
		// -1 marks an unknown count: both labels are blanked instead of showing a number.
		if (nb != -1) {
			getModule().getNbElementsValueLabel().setText(
					SelnolinUtils.formatWithSpaces(nb));
			getModule().getNbElementsTitleLabel().setText(
					getNbElementsLabelText(nb));
		} else {
			getModule().getNbElementsValueLabel().setText("");
			getModule().getNbElementsTitleLabel().setText("");
		}
	}

	public String getNbElementsLabelText(int nb) {
		// Only counts above one take the plural text; 0 and 1 both get the singular element label.
		if (nb > 1) {
			if (I18NManager.containsMessage("tabs." + getTab() + "."
					+ getModuleInt() + "." + getSubModuleInt() + ".nbelements")) {
				return I18NManager.getMessage("tabs." + getTab() + "."
						+ getModuleInt() + "." + getSubModuleInt()
						+ ".nbelements");
			} else {
				return I18NManager.getMessage("submodule.nbelements");
			}
		} else {
			if (I18NManager.containsMessage("tabs." + getTab() + "."
					+ getModuleInt() + "." + getSubModuleInt() + ".element")) {
				return I18NManager.getMessage("tabs." + getTab() + "."
						+ getModuleInt() + "." + getSubModuleInt() + ".element");
			} else {
				return I18NManager.getMessage("submodule.element");
			}
		}

	}

	/**
	 * get the sorting label (used for all modules)
	 */
	protected String getSortingLabelText() {
		return I18NManager.getMessage("submodule.sorting");
	}

	/**
	 * get the grouping label (used for all modules)
	 */
	protected String getGroupingLabelText() {
		return I18NManager.getMessage("submodule.grouping");
	}

	/**
	 * render an options panel with i18ned items (may be null)
	 */
	public JComponent getOptionsPanel() {
		// Returns a new centered panel from GuiUtils by default, so unless a subclass returns
		// null, initOtherPanels adds an options area.
		return GuiUtils.createCenteredPanel();
	}

	/**
	 * other panels displayed next filters panel
	 */
	protected JPanel otherPanels = new JPanel(new BorderLayout(0, 0));

	public JPanel getOtherPanels() {
		return otherPanels;
	}

	/**
	 * get the legend panel
	 */
	public JComponent getLegendPanel() {
		// Null when this screen has no legend, matching the constructor, which prepares the panel
		// only in that case.
		if (hasLegend()) {
			return legendPanel;
		}
		return null;
	}

	/**
	 * returns if there is a legend panel for this module/action
	 */
	protected boolean hasLegend() {
		return false;
	}

	/**
	 * get the options label (used for all modules)
	 */
	protected String getOptionsLabelText() {
		return I18NManager.getMessage("submodule.options");
	}

	/**
	 * get the legend label (used for all modules)
	 */
	protected String getLegendLabelText() {
		// Unlike the other labels, the specific key stops at the module level, e.g.
		// tabs.1.1.legend, so all sub-modules of a module share one legend title.
		if (I18NManager.containsMessage("tabs." + getTab() + "." + getModuleInt()
				+ ".legend")) {
			return I18NManager.getMessage("tabs." + getTab() + "."
					+ getModuleInt() + ".legend");
		}
		return I18NManager.getMessage("submodule.legend");
	}

	/**
	 * get the definition text : may be null
	 */
	protected String getDefinitionText() {
		// No existence check here, so the result is whatever I18NManager returns for a missing
		// key.
		return I18NManager.getMessage("tabs." + getTab() + "."
				+ getModuleInt() + "." + getSubModuleInt() + ".definition");
	}

	/**
	 * reloads data and filters parameter if needed
	 */
	public void reloadData() {
		// Both the table and the module's navigation node are required; otherwise only an error is
		// logged and nothing reloads.
		if (dataTable != null
				&& getModule().getGlobalNavigationNode() != null) {
			try {
				try {
					int groupBy = getModule().getGlobalNavigationNode()
							.getGroupBy();
					// Group-by zero on the node means none chosen; the default is then used and
					// written back to the node, e.g. node 0 and default 2 leave the node, the
					// stored setting and the table all at 2.
					if (groupBy == 0
							&& defaultGroupBy != 0) {
						groupBy = defaultGroupBy;
						getModule().getGlobalNavigationNode().setGroupBy(
								defaultGroupBy);
					}
					setSelectedGroupBy(groupBy);
					dataTable.setGroupBy(groupBy);
					// The table is re-sorted only when its current column name or direction
					// differs from the node's; if sorting by the node's values throws, the class
					// defaults are used instead.
					if (!dataTable
							.getSortedColumn()
							.getSortName()
							.equals(getModule().getGlobalNavigationNode()
									.getSortName())
							|| !dataTable
									.getSortedColumn()
									.getSortDirection()
									.equals(getModule().getGlobalNavigationNode()
											.getSortDirection())) {
						// The table's reload flag is cleared before sorting; this method does not
						// set it back.
						dataTable.setReloadEnabled(false);
						try {
							dataTable.sort(getModule().getGlobalNavigationNode()
									.getSortName(), getModule()
									.getGlobalNavigationNode().getSortDirection());
						} catch (Exception e) {
							dataTable.sort(defaultSortName, defaultSortDirection);

						}
					}
				} catch (Exception e) {
					// A failure while applying group-by or sort is logged here, so the reload
					// below still runs with whatever state the table has.
					SelnolinUtils.error(e.getMessage(), e);
				}
				dataTable.reloadData();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		} else {
			SelnolinUtils.error("dataTable=null || globalnavigationode==null");
		}
	}

	/**
	 * bookmarks or unbookmar the selected elements
	 */
	public void bookmark(boolean bookmark) {

	}

	/**
	 * deletes the selected elements
	 */
	public void delete() {

	}

	/**
	 * selects all the elements
	 */
	public void selectAll() {

	}

	/**
	 * get the last selected sort name
	 */
	public String getSelectedSortName() {
		// Stored under globaltab.<tab>.<module>.<sub-module>.sort, with the class default returned
		// when nothing is stored; the getters and setters below use the same key pattern with
		// their own suffix.
		return SelnolinApplication.getParametersService().getPropertyString(
				"globaltab." + getTab() + "." + getModuleInt() + "."
						+ getSubModuleInt() + ".sort", defaultSortName);
	}

	public void setSelectedSortName(String sortName) {
		SelnolinApplication.getParametersService().updateProperty(
				"globaltab." + getTab() + "." + getModuleInt() + "."
						+ getSubModuleInt() + ".sort", sortName);
	}

	public String getSelectedSortDirection() {
		return SelnolinApplication.getParametersService().getPropertyString(
				"globaltab." + getTab() + "." + getModuleInt() + "."
						+ getSubModuleInt() + ".direction", defaultSortDirection);
	}

	public void setSelectedSortDirection(String sortDirection) {
		SelnolinApplication.getParametersService().updateProperty(
				"globaltab." + getTab() + "." + getModuleInt() + "."
						+ getSubModuleInt() + ".direction", sortDirection);
	}

	public int getDefaultGroupBy() {
		return defaultGroupBy;
	}

	/**
	 * get the last selected/used group by value
	 */
	public int getSelectedGroupBy() {
		return SelnolinApplication.getParametersService().getPropertyInt(
				"globaltab." + getTab() + "." + getModuleInt() + "."
						+ getSubModuleInt() + ".groupBy", defaultGroupBy);
	}

	public void setSelectedGroupBy(int groupBy) {
		SelnolinApplication.getParametersService().updateProperty(
				"globaltab." + getTab() + "." + getModuleInt() + "."
						+ getSubModuleInt() + ".groupBy", groupBy);
	}

	/**
	 * get the last selected/used options
	 */
	public String getSelectedOptions() {
		return SelnolinApplication.getParametersService().getPropertyString(
				"globaltab." + getTab() + "." + getModuleInt() + "."
						+ getSubModuleInt() + ".options", defaultOptions);
	}

	public boolean getSelectedOption(int option) {
		// Options with no stored value read as false.
		return getSelectedOption(option, false);
	}

	/**
	 * get the selected row per page default value
	 */
	public int getSelectedRowsPerPage() {
		return SelnolinApplication.getParametersService().getPropertyInt(
				"globaltab." + getTab() + "." + getModuleInt() + "."
						+ getSubModuleInt() + ".rows_per_page",
				defaultRowsPerPage);
	}

	public void setSelectedRowsPerPage(int rowsPerPage) {
		SelnolinApplication.getParametersService().updateProperty(
				"globaltab." + getTab() + "." + getModuleInt() + "."
						+ getSubModuleInt() + ".rows_per_page", rowsPerPage);
	}

	/**
	 * get the last selected/used filter value
	 */
	public boolean getSelectedOption(int option, boolean defaultValue) {
		// Options are stored as one string of key=value lines keyed by option number. Each line is
		// split at its first '=', so a value may itself contain '=', and lines without '=' are
		// ignored. For example, 3=true and 7=5 give true for option 3 and the default for option
		// 9. Boolean.parseBoolean yields false for any text other than true, ignoring case.
		String filters = getSelectedOptions();
		Properties props = new Properties();
		String[] keyAndValues = filters.split("\n");
		for (String keyAndValue : keyAndValues) {
			if (keyAndValue.contains("=")) {
				String key = keyAndValue
						.substring(0, keyAndValue.indexOf("="));
				String value = keyAndValue
						.substring(keyAndValue.indexOf("=") + 1);
				props.setProperty(key, value);
			}
		}
		if (props.getProperty("" + option) != null) {
			return Boolean.parseBoolean(props.getProperty("" + option));
		} else {
			return defaultValue;
		}

	}

	public int getSelectedOption(int option, int defaultValue) {
		String filters = getSelectedOptions();
		Properties props = new Properties();
		String[] keyAndValues = filters.split("\n");
		for (String keyAndValue : keyAndValues) {
			if (keyAndValue.contains("=")) {
				String key = keyAndValue
						.substring(0, keyAndValue.indexOf("="));
				String value = keyAndValue
						.substring(keyAndValue.indexOf("=") + 1);
				props.setProperty(key, value);
			}
		}
		if (props.getProperty("" + option) != null) {
			return Integer.parseInt(props.getProperty("" + option));
		} else {
			return defaultValue;
		}

	}

	public void setSelectedOption(int option, boolean activated) {
		String filters = getSelectedOptions();
		Properties props = new Properties();
		String[] keyAndValues = filters.split("\n");
		for (String keyAndValue : keyAndValues) {
			if (keyAndValue.contains("=")) {
				String key = keyAndValue
						.substring(0, keyAndValue.indexOf("="));
				String value = keyAndValue
						.substring(keyAndValue.indexOf("=") + 1);
				props.setProperty(key, value);
			}
		}
		// Replaces or adds only this option; the others parsed above are kept.
		props.setProperty("" + option, "" + activated);
		// new value
		String allFilters = "";
		// The string is rebuilt from the Properties keys, whose iteration follows Hashtable order,
		// so line order can change between saves; readers parse by key and do not depend on it.
		Iterator<Object> it = props.keySet().iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			allFilters += name + "=" + props.getProperty(name) + "\n";
		}
		setSelectedOptions(allFilters);
	}

	public void setSelectedOption(int option, int realValue) {
		String filters = getSelectedOptions();
		Properties props = new Properties();
		String[] keyAndValues = filters.split("\n");
		for (String keyAndValue : keyAndValues) {
			if (keyAndValue.contains("=")) {
				String key = keyAndValue
						.substring(0, keyAndValue.indexOf("="));
				String value = keyAndValue
						.substring(keyAndValue.indexOf("=") + 1);
				props.setProperty(key, value);
			}
		}
		// Same read-modify-write as the boolean overload, storing the number as text.
		props.setProperty("" + option, "" + realValue);
		// new value
		String allFilters = "";
		Iterator<Object> it = props.keySet().iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			allFilters += name + "=" + props.getProperty(name) + "\n";
		}
		setSelectedOptions(allFilters);
	}

	/**
	 * Overwrites the whole options string; the single-option setters call this after merging.
	 */
	public void setSelectedOptions(String options) {
		SelnolinApplication.getParametersService().updateProperty(
				"globaltab." + getTab() + "." + getModuleInt() + "."
						+ getSubModuleInt() + ".options", options);
	}

	/**
	 * Called from the constructor only when hasLegend is true; subclasses fill legendPanel here.
	 * It runs before any subclass constructor body, so fields a subclass assigns there are not yet
	 * set.
	 */
	protected void initLegend() {

	}

	public void initOtherPanels() {
		// Actions go in the centre and options on the east side of otherPanels. Direct child
		// panels and toolbars lose their border and are painted opaque in the actions background,
		// so the strip shows one colour.
		JComponent actionsPanel = getActionsPanel();
		if (actionsPanel != null) {
			otherPanels.setBackground(handButtonsColor);
			actionsPanel.setBackground(handButtonsColor);
			otherPanels.add(actionsPanel, BorderLayout.CENTER);
			for (Component comp : actionsPanel.getComponents()) {
				if (comp instanceof JPanel || comp instanceof JToolBar) {
					((JComponent)comp).setBorder(null);
					((JComponent)comp).setOpaque(true);
					((JComponent)comp).setBackground(actionsPanel.getBackground());
				}
			}
		}
		// options panel
		JComponent optionsPanel = getOptionsPanel();
		if (optionsPanel != null) {
			// Option children take the actions panel background when there is one, otherwise the
			// background of otherPanels.
			for (Component comp : optionsPanel.getComponents()) {
				if (comp instanceof JPanel || comp instanceof JToolBar) {
					((JComponent)comp).setBorder(null);
					((JComponent)comp).setOpaque(true);
					((JComponent)comp).setBackground(actionsPanel != null ? actionsPanel
							.getBackground() : otherPanels.getBackground());
				}
			}
			otherPanels.add(optionsPanel, BorderLayout.EAST);
		}

		doLayout();
	}

	/** get the connected player currently */
	protected int getPlayerId() {
		// Reads the player id from the parameters service on every call instead of keeping a copy.
		return SelnolinApplication.getParametersService().getGlobalPlayerId();
	}
}
