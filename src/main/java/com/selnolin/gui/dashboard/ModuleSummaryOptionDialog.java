/*
 * A non-modal dialog with two checkbox columns, view and concentration, holding one row for each
 * of the summary's panel keys followed by each of its column options. Showing the dialog reloads
 * the checkboxes from the stored properties. Apply writes them back using the same property names
 * that ModuleSummary.isPanelShown reads. After storing the values, apply hides the dialog,
 * refreshes every summary and rebuilds the data tables of the module's list and result panels. A
 * static reference keeps at most one of these dialogs open at a time.
 */
package com.selnolin.gui.dashboard;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XConfigurableDialog;
import com.selnolin.gui.game.list.GameListPanel;
import com.selnolin.gui.game.result.GameResultPanel;
import com.selnolin.gui.hand.list.HandListPanel;
import com.selnolin.gui.hand.result.HandResultPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class ModuleSummaryOptionDialog extends XConfigurableDialog {
	private final HashMap<String, JHandCheckBox> viewCheckboxes = new HashMap<String, JHandCheckBox>();
	private final HashMap<String, JHandCheckBox> concentrationCheckboxes = new HashMap<String, JHandCheckBox>();

	private final ModuleSummary summary;

	public ModuleSummaryOptionDialog(ModuleSummary summary) {
		super(SelnolinWindow.getWindow());
		this.summary = summary;

		setTitle(I18NManager.getMessage("frames.hud.filters.options"));
		setModal(false);
		setLocationRelativeTo(SelnolinWindow.getWindow());

		resetButton.setVisible(false);
		cancelModificationsButton.setVisible(false);

		// The two titled panels sit side by side in a one-row grid, separated by the summary gap.
		JPanel optionsPanel = new JPanel(new GridLayout(1, 2, ModuleSummary.gap, 0));
		optionsPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
		add(optionsPanel, "Center");

		JPanel viewPanel = new JPanel(new VerticalLayout(0));
		viewPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("options.summary.view")));

		JPanel concentrationPanel = new JPanel(new VerticalLayout(0));
		concentrationPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("options.summary.concentration")));
		optionsPanel.add(viewPanel);
		optionsPanel.add(concentrationPanel);

		for (String key : summary.getPanelOrder()) {
			addOption(key, I18NManager.getMessage(key), viewPanel, concentrationPanel);
		}

		for (String[] column : summary.getColumnOptions()) {
			addOption(column[0], I18NManager.getMessage(column[1]), viewPanel, concentrationPanel);
		}

		pack();
		// pack sets the height from the rows, and the width is then fixed at 400.
		setSize(new Dimension(400, getSize().height));
		setResizable(false);
	}

	private void addOption(String key, String title, JPanel viewPanel, JPanel concentrationPanel) {
		JHandCheckBox viewCheckbox = new JHandCheckBox(title);
		// Any checkbox toggle enables Apply. Nothing is stored until apply runs.
		viewCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableApply();
			}
		});
		viewPanel.add(viewCheckbox);
		viewCheckboxes.put(key, viewCheckbox);

		JHandCheckBox concentrationCheckbox = new JHandCheckBox(title);
		concentrationCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableApply();
			}
		});
		concentrationCheckboxes.put(key, concentrationCheckbox);
		concentrationPanel.add(concentrationCheckbox);
	}

	protected void enableApply() {
		applyButton.setEnabled(true);
	}

	private static ModuleSummaryOptionDialog lastDialog = null;

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Reloads the checkboxes from stored properties, which drops edits left unapplied from
			// an earlier showing.
			cancel();
			// Cancels and closes whichever dialog was shown last, which may be this one, before
			// this dialog takes its place.
			if (lastDialog != null) {
				lastDialog.cancel();
				lastDialog.setVisible(false);
			}
			lastDialog = this;
			setLocationRelativeTo(SelnolinWindow.getWindow());
		}

		super.setVisible(visible);
	}

	@Override
	public void cancel() {
		super.cancel();

		for (String key : viewCheckboxes.keySet()) {
			JHandCheckBox checkBox = viewCheckboxes.get(key);
			// The defaults here match isPanelShown: the hide-by-default rule for view, and false
			// for concentration.
			checkBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean(
					key + "-view-" + summary.getModule().getTab() + "-" + summary.getModule().getModuleInt(), summary.isShownByDefault(key)));
		}
		for (String key : concentrationCheckboxes.keySet()) {
			JHandCheckBox checkBox = concentrationCheckboxes.get(key);
			checkBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean(
					key + "-concentration-" + summary.getModule().getTab() + "-" + summary.getModule().getModuleInt(), false));
		}
	}

	@Override
	public boolean apply() {
		for (String key : viewCheckboxes.keySet()) {
			JHandCheckBox checkBox = viewCheckboxes.get(key);
			SelnolinApplication.getParametersService().updateProperty(key + "-view-" + summary.getModule().getTab() + "-" + summary.getModule().getModuleInt(),
					checkBox.isSelected());
		}

		for (String key : concentrationCheckboxes.keySet()) {
			JHandCheckBox checkBox = concentrationCheckboxes.get(key);
			SelnolinApplication.getParametersService().updateProperty(key + "-concentration-" + summary.getModule().getTab() + "-"
					+ summary.getModule().getModuleInt(), checkBox.isSelected());
		}

		// Hiding goes through setVisible(false), which skips the reload step. updateConcentration
		// then applies the new values to every summary.
		setVisible(false);
		ModuleSummary.updateConcentration();
		// Only modules 1 and 2 have tables rebuilt, since their list and result panels may show
		// the changed columns. Any other module number gets only the summary refresh.
		switch (summary.getModule().getModuleInt()) {
		case 1:
			GameListPanel.getMttGameListPanel().initDataTable();
			GameResultPanel.getMttGameResultPanel().initDataTable();
			HandListPanel.getMttHandListPanel().initDataTable();
			HandResultPanel.getMttHandResultPanel().initDataTable();
			break;

		case 2:
			GameListPanel.getCashGameListPanel().initDataTable();
			GameResultPanel.getCashGameResultPanel().initDataTable();
			HandListPanel.getCashHandListPanel().initDataTable();
			HandResultPanel.getCashgameHandResultPanel().initDataTable();
			break;
		}

		return true;
	}
}
