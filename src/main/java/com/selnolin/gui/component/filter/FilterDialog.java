/*
 * Provides a non-modal dialog for creating, editing or duplicating a saved filter node, chosen by
 * dialogMode 1, 2 and 3 through create, edit and duplicate. Each entry point stores the original
 * node and works on a copy in currentNode. loadFilters pushes the copy's name and properties into
 * the registered filter panels under a loading flag, and apply writes them back to both nodes,
 * persists them through the filter service, updates main-window navigation and switches to edit
 * mode. Showing an instance hides the last one shown, and a timer polls the name field to enable
 * the apply and cancel buttons.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JTextFieldLimit;
import com.selnolin.gui.component.common.XConfigurableDialog;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.HorizontalLayout;

public class FilterDialog extends XConfigurableDialog implements FilterVariables {
	/**
	 * 1 = create, 2 = edit, 3 = duplicate, as set by create, edit and duplicate; it drives ids,
	 * default names, uniqueness checks and button states.
	 */
	protected int dialogMode = 1;
	/**
	 * Stays -1 until setTab is called; it is part of the title key and of the parameter keys
	 * written by apply and updateSearch.
	 */
	protected int tab = -1;
	protected Module module;

	public FilterDialog(final Module module) {
		this(module, SelnolinWindow.getWindow());
		setLocationRelativeTo(SelnolinWindow.getWindow());
	}

	public FilterDialog(final Module module, final Window window) {
		super(window);

		this.module = module;

		setModal(false);

		setIconImage(logoIcon.getImage());

		renamePanel.setOpaque(false);
		renamePanel.add(new JLabel("  " + I18NManager.getMessage("frames.hud.action_dialog.label") + " : ",
				SwingConstants.LEFT));

		nameTextField.selectAll();
		nameTextField.requestFocus();
		nameTextField.setSelectedTextColor(Color.WHITE);
		// setDocument replaces the field's document, so any earlier text is dropped; the name
		// itself is filled in later by loadFilters.
		nameTextField.setDocument(new JTextFieldLimit(35));
		renamePanel.add(nameTextField);

		getExpertPanel().setBorder(new EmptyBorder(5, 10, 5, 10));

		nameTextField.setPreferredSize(new Dimension(125, 30));

		getExpertPanel().add(GuiUtils.createCenteredPanel(renamePanel));
	}

	Timer timer = null;

	@Override
	public void setVisible(final boolean visible) {
		// Showing first cancels and hides the last dialog shown, including this same instance when
		// it is shown again, and restarts the polling timer.
		if (visible) {
			if (lastFilterDialog != null) {
				lastFilterDialog.cancel();
				lastFilterDialog.setVisible(false);
			}

			lastFilterDialog = this;

			if (timer != null)
				try {
					timer.cancel();
				} catch (final Exception e) {
				}

			timer = null;
			timer = new Timer("FiltersDialog");

			// Poll the name field and enable apply as soon as it differs from the node name
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs every 100 ms on the timer's own thread; nothing happens while hidden or
					// while loadFilters is filling the fields, and the untrimmed text is compared
					// with the node name.
					if (isVisible()
							&& !isLoading())
						try {
							final String text = nameTextField.getDocument().getText(0,
									nameTextField.getDocument().getLength());
							if (!text.equals(getCurrentNode().getName()))
								enableApply();
						} catch (final Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
				}
			}, 0, 100);
		} else {
			if (timer != null)
				try {
					timer.cancel();
				} catch (final Exception e) {
				}

			timer = null;
		}

		super.setVisible(visible);
	}

	/**
	 * Static, so it tracks the last dialog shown across all instances.
	 */
	private static FilterDialog lastFilterDialog = null;

	public JPanel getGlobalActionsToolbar() {
		return actionsToolbar;
	}

	@Override
	public void close() {
		// An enabled cancel-modifications button means there are unapplied changes. Yes hides only
		// if apply succeeds, No discards by hiding, and Cancel or closing the prompt leaves the
		// dialog open.
		if (cancelModificationsButton.isEnabled()) {
			final int answer = JOptionPane.showConfirmDialog(this,
					I18NManager.getMessage("i18n_node.save_modifications.message"),
					I18NManager.getMessage("i18n_node.save_modifications.title"), JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			if (answer == JOptionPane.YES_OPTION) {
				if (apply())
					setVisible(false);
			} else if (answer == JOptionPane.NO_OPTION) {
				setVisible(false);
			} else if (answer == JOptionPane.CANCEL_OPTION) {
				return;
			}
		} else {
			applyButton.setEnabled(false);
			setVisible(false);
		}
	}

	protected Icon getIcon() {
		return gameIcon;
	}

	@Override
	public void reset() {
		// Restarts from a copy of the original with all filter properties cleared; create and
		// duplicate modes also keep the id at -1, as setOriginalNode does for them.
		final FilterNode currentNode = new FilterNode(getOriginalNode());

		if (getDialogMode() == 1)
			currentNode.setId(-1);
		else if (getDialogMode() == 3)
			currentNode.setId(-1);

		currentNode.setFiltersProperties("");

		setCurrentNode(currentNode);

		loadFilters(true, true);

		// Enabled after loadFilters, which disables both buttons in edit mode, so a reset always
		// counts as a pending change.
		cancelModificationsButton.setEnabled(true);
		applyButton.setEnabled(true);
	}

	final protected JPanel renamePanel = new JPanel(new HorizontalLayout(5));
	final protected JTextField nameTextField = new JTextField(20);
	private final ArrayList<XFilterPanel> filterPanels = new ArrayList<XFilterPanel>();

	public JHandButton getResetButton() {
		return resetButton;
	}

	public void setResetButton(final JHandButton resetButton) {
		this.resetButton = resetButton;
	}

	@Override
	public boolean apply() {
		// Trimmed before checking, so "  a " becomes "a", length 1, and is rejected as too short.
		final String newName = nameTextField.getText().trim();

		if (newName.trim().length() < 2) {
			JOptionPane.showMessageDialog(this, I18NManager.getMessage("i18n_node.name_too_short.message"), getTitle(),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// New nodes must have a unique name within their tab and module; in edit mode the check
		// runs only if the name changed, so keeping the same name is allowed.
		if (getDialogMode() == 1 || getDialogMode() == 3) {
			if (SelnolinApplication.getFilterService().filterExist(getCurrentNode().getTab(),
					getCurrentNode().getModule(), newName)) {
				JOptionPane.showMessageDialog(this, I18NManager.getMessage("i18n_node.filter_exist.message"),
						getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else if (getDialogMode() == 2) {
			final String lastName = getOriginalNode().getName();
			if (!lastName.equals(newName)) {
				if (SelnolinApplication.getFilterService().filterExist(getCurrentNode().getTab(),
						getCurrentNode().getModule(), newName)) {
					JOptionPane.showMessageDialog(this, I18NManager.getMessage("i18n_node.filter_exist.message"),
							getTitle(), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}

		// Both nodes receive the name and panel values, so the original matches what is saved.
		putFiltersOnNode(getCurrentNode());
		putFiltersOnNode(getOriginalNode());

		// Create and duplicate always insert, even when copying a search node; otherwise a search
		// node is stored as a parameter instead of through the filter service.
		if (getDialogMode() == 1 || getDialogMode() == 3)
			getCurrentNode().setSearch(false);

		if (!getCurrentNode().isSearch()) {
			if (getDialogMode() == 1 || getDialogMode() == 3)
				insertFilterNode();
			else
				updateFilterNode();
		} else { // search
			updateSearch();
		}

		getCurrentNode().setModule(getModule().getModuleInt());
		getOriginalNode().setModule(getModule().getModuleInt());

		// For any tab except 6 and 10, the tab, the module and that module's remembered submodule
		// (1 if none is stored) are saved as parameters, and a navigation node combining them with
		// the submodule's current sort, grouping and options is made current in the main panel.
		if (getTab() != 6 && getTab() != 10) {
			SelnolinApplication.getParametersService().updateProperty("globaltab", tab);
			SelnolinApplication.getParametersService().updateProperty("globaltab." + tab + ".module",
					getOriginalNode().getModule());

			final int subModuleInt = SelnolinApplication.getParametersService().getPropertyInt(
					"globaltab." + tab + "." + getOriginalNode().getModule() + ".submodule", 1);

			final SubModule subModule = MainPanel.getMainPanel().getGlobalTab(tab)
					.getModule(getOriginalNode().getModule()).getSubModule(subModuleInt);

			final GlobalNavigationNode node = new GlobalNavigationNode();
			node.setTab(tab);
			node.setModule(getOriginalNode().getModule());
			node.setSubModule(subModuleInt);
			node.setFilterNode(getCurrentNode());
			node.setSortName(subModule.getSelectedSortName());
			node.setSortDirection(subModule.getSelectedSortDirection());
			node.setGroupBy(subModule.getSelectedGroupBy());
			node.setOptions(subModule.getSelectedOptions());

			MainPanel.getMainPanel().setCurrentGlobalNavigationNode(node, getDialogMode() != 2, false,
					true);
		}

		// After a create or duplicate, the saved copy becomes the original, so later edits target
		// the new filter.
		if (getDialogMode() == 1 || getDialogMode() == 3)
			originalNode = getCurrentNode();

		setDialogMode(2);

		try {
			reloadOriginalNode();
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}

		cancelModificationsButton.setEnabled(false);
		applyButton.setEnabled(false);

		return true;
	}

	/**
	 * Rebuilds currentNode from the original and reloads the name but not the panels; visible=true
	 * shows the dialog again unless showWhenCreating was cleared.
	 */
	public void reloadOriginalNode() {
		setOriginalNode(getOriginalNode(), true, true, false);
	}

	protected void updateSearch() {
		try {
			// Stored under globaltab.<tab>.<module>.search, e.g. globaltab.2.4.search for tab 2
			// and module 4, then copied onto the module's search node.
			SelnolinApplication.getParametersService().updateProperty(
					"globaltab." + getTab() + "." + getOriginalNode().getModule() + ".search",
					getCurrentNode().getFilterString());

			getModule().getNodeSearch().setFiltersProperties(getCurrentNode().getFilterString());
		} catch (final Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	protected void insertFilterNode() {
		SelnolinApplication.getFilterService().insertFilterNode(getCurrentNode());
	}

	protected void updateFilterNode() {
		SelnolinApplication.getFilterService().updateFilterNode(getCurrentNode());
	}

	public void enableApply(final JComponent caller) {
		enableApply();
	}

	public void enableApply() {
		// Skipped during loadFilters so programmatic field updates do not count as user edits.
		if (!isLoading()) {
			cancelModificationsButton.setEnabled(true);
			applyButton.setEnabled(true);
		}
	}

	private boolean loading = false;

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(final boolean loading) {
		this.loading = loading;
	}

	@Override
	public void loadFilters(final boolean reloadTitle, final boolean reloadFilters) {
		// The flag stays set for the whole method, suppressing enableApply from panel change
		// events and from the polling timer.
		setLoading(true);

		if (reloadTitle) {
			try {
				final String text = nameTextField.getDocument()
						.getText(0, nameTextField.getDocument().getLength()).trim();
				// The text is replaced only when it differs after trimming; if reading the
				// document fails, the name is set anyway.
				if (!text.equals(getCurrentNode().getName()))
					nameTextField.setText(getCurrentNode().getName());
			} catch (final Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
				nameTextField.setText(getCurrentNode().getName());
			}
		}

		// The name is read-only only when editing a node that is not deleteable.
		nameTextField.setEnabled(getDialogMode() != 2 || getCurrentNode().isDeleteable());

		if (reloadFilters) {
			final Properties filters = getCurrentNode().getFilters();

			for (final XFilterPanel filterPanel : filterPanels)
				filterPanel.loadProperties(filters);
		}

		// Create and duplicate start with apply enabled since the copy is unsaved; edit starts
		// with both buttons disabled.
		cancelModificationsButton.setEnabled(getDialogMode() != 2);
		applyButton.setEnabled(getDialogMode() != 2);

		setLoading(false);
	}

	public void putFiltersOnNode(final FilterNode node) {
		// Panels write into the Properties returned by getFilters, in the order they were added.
		node.setName(nameTextField.getText().trim());

		final Properties props = node.getFilters();
		for (final XFilterPanel filterPanel : filterPanels)
			filterPanel.saveProperties(props);
	}

	public FilterDialog create(final FilterNode node) {
		setDialogMode(1);
		setOriginalNode(node, true, true, true);
		return this;
	}

	public FilterDialog edit(final FilterNode node) {
		setDialogMode(2);
		setOriginalNode(node, true, true, true);
		cancelModificationsButton.setEnabled(false);
		applyButton.setEnabled(false);
		return this;
	}

	/**
	 * Checked once by setOriginalNode and then reset to true, so clearing it suppresses showing
	 * for a single call.
	 */
	private boolean showWhenCreating = true;

	public boolean isShowWhenCreating() {
		return showWhenCreating;
	}

	public void setShowWhenCreating(final boolean showWhenCreating) {
		this.showWhenCreating = showWhenCreating;
	}

	public FilterDialog duplicate(final FilterNode node) {
		setDialogMode(3);
		setOriginalNode(node, true, true, true);
		return this;
	}

	@Override
	public void cancelModifications() {
		// Reloads everything from the unchanged original, discarding edits to both the name and
		// the panels.
		setOriginalNode(getOriginalNode(), true, true, true);
		cancelModificationsButton.setEnabled(false);
		applyButton.setEnabled(getDialogMode() != 2);
	}

	FilterNode originalNode;
	FilterNode currentNode;

	public FilterNode getOriginalNode() {
		return originalNode;
	}

	boolean alreadyShown = false;

	public void setOriginalNode(final FilterNode node, final boolean visible, final boolean reloadTitle,
			final boolean reloadFilters) {

		originalNode = node;

		// The title key combines tab, module and mode, e.g. tab 2 and module 4 in duplicate mode
		// give x2.dialog.config.title.2.4.3.
		setTitle(I18NManager.getMessage("x2.dialog.config.title." + getTab() + "." + getModule().getModuleInt() + "."
				+ getDialogMode()));

		final FilterNode currentNode = getNodeCopy(node);

		if (getDialogMode() == 1) {
			currentNode.setId(-1);

			// Nodes not flagged as new get the localized default name; a new filter keeps its own
			// name.
			if (!currentNode.isNewFilter())
				currentNode.setName(I18NManager.getMessage("x2.dialog.config.new_title"));
		} else if (getDialogMode() == 3) {
			currentNode.setId(-1);
			// A duplicate of "Cash" is named "Cash (2)"; apply still rejects it if that name
			// already exists.
			currentNode.setName(node.getName() + " (2)");
		} else {
			currentNode.setName(node.getName());
		}

		currentNode.setFiltersProperties(node.getFilterString());

		setCurrentNode(currentNode);

		loadFilters(reloadTitle, reloadFilters);

		// Read before setVisible so the dialog is centred on the main window only on the first
		// call, and only if it was hidden then.
		final boolean isVisible = isVisible();

		if (isShowWhenCreating())
			setVisible(visible);

		if (!isVisible && !alreadyShown)
			setLocationRelativeTo(SelnolinWindow.getWindow());

		setShowWhenCreating(true);

		alreadyShown = true;
	}

	public int getDialogMode() {
		return dialogMode;
	}

	public void setDialogMode(final int dialogMode) {
		this.dialogMode = dialogMode;
	}

	protected FilterNode getNodeCopy(final FilterNode node) {
		return new FilterNode(node);
	}

	public FilterNode getCurrentNode() {
		return currentNode;
	}

	public void setCurrentNode(final FilterNode currentNode) {
		this.currentNode = currentNode;
	}

	protected void createFilters() {
	}

	public ArrayList<XFilterPanel> getFilterPanels() {
		return filterPanels;
	}

	public void addFilterPanel(final XFilterPanel filterPanel) {
		getFilterPanels().add(filterPanel);
		// Registers the dialog as the panel's change listener; from now on loadFilters and
		// putFiltersOnNode also load and save this panel.
		filterPanel.addChangeListener(this);
	}

	public int getTab() {
		return tab;
	}

	public void setTab(final int tab) {
		this.tab = tab;
	}

	public Module getModule() {
		return module;
	}

	public JPanel getRenamePanel() {
		return renamePanel;
	}
}
