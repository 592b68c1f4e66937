/*
 * Builds a filter popup with six category checkboxes, indices 0 to 5, and stores the ticked
 * indices as a comma-separated list under one property key. Each row pairs a checkbox with a
 * clickable text label and a single-selection icon; every path that changes the ticks ends in
 * valueChanged, which updates the combo's icon, background and text through updateDescription. The
 * checkbox listener re-ticks a box when it would leave none ticked.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public class XFilterFinishCategoryPanel extends XFilterPanel implements
		GlobalVariables {

	/**
	 * Ordered by category: a box's list index is both its label key suffix and the number saved to
	 * properties.
	 */
	protected List<JHandCheckBox> filterCheckBoxes;

	public XFilterFinishCategoryPanel() {
		super(I18NManager.getMessage("results.columns.finish"), false);

		initButtons();
	}

	/**
	 * Called from the constructor; the panel is added to the popup once, here, rather than each
	 * time the combo shows.
	 */
	protected void initButtons() {
		filterCheckBoxes = new ArrayList<JHandCheckBox>();
		JPanel globalPanel = new JPanel(new BorderLayout(0, 0));
		globalPanel.setBorder(new EmptyBorder(0, 0, 6, 0));
		combo.getPopupMenu().add(globalPanel);

		final JHandButton allMenuItem = new JHandButton(selectAllMessage);
		allMenuItem.setHorizontalAlignment(SwingConstants.CENTER);
		allMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (JHandCheckBox c : filterCheckBoxes)
					c.setSelected(true);
				valueChanged();
			}
		});
		globalPanel.add(allMenuItem, BorderLayout.NORTH);

		JPanel linesPanel = new JPanel(new VerticalLayout(0));
		globalPanel.add(linesPanel, BorderLayout.CENTER);

		for (int category = 0; category <= 5; category++) {
			final JHandCheckBox checkbox = new JHandCheckBox("", true);
			JLabel textLabel = new JLabel(I18NManager.getMessage("results.columns.finish."
					+ category));
			filterCheckBoxes.add(checkbox);

			checkbox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// keep at least one category selected
					boolean noOneSelected = true;
					// The loop stays true only when every box is clear, so unticking the last
					// ticked box puts its tick back.
					for (JHandCheckBox button : filterCheckBoxes)
						noOneSelected &= !button.isSelected();
					if (noOneSelected)
						checkbox.setSelected(true);

					valueChanged();
				}
			});
			textLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {
					// setSelected alone fires no action event, so the label then runs the listener
					// added above by taking the first registered one and passing a null event,
					// which that listener does not read.
					checkbox.setSelected(!checkbox.isSelected());
					checkbox.getActionListeners()[0].actionPerformed(null);
				}
			});

			JLabel singleLabel = new JLabel();
			singleLabel.setCursor(checkbox.getCursor());
			singleLabel.setIcon(singleSelectionIcon);
			singleLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
			singleLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Makes this row the only selection: every box is cleared, then this one is
					// ticked.
					for (JHandCheckBox c : filterCheckBoxes)
						c.setSelected(false);
					checkbox.setSelected(true);

					valueChanged();
				}
			});

			JPanel valuePanel = new JPanel(new BorderLayout(2, 0));
			valuePanel.add(checkbox, BorderLayout.WEST);
			valuePanel.add(textLabel, BorderLayout.CENTER);
			valuePanel.add(singleLabel, BorderLayout.EAST);

			linesPanel.add(valuePanel);
		}
	}

	public void updateData(int type, int min, int max) {
	}

	@Override
	public void valueChanged() {
		super.valueChanged();
		updateDescription();
	}

	@Override
	public void updateDescription() {
		boolean allSelected = true;
		int nbSelected = 0;
		// selected ends as the index of the last ticked box, which is the only one when nbSelected
		// is 1; e.g. only box 3 ticked shows the results.columns.finish.3 text.
		int selected = 0;
		int currentButton = 0;

		for (JHandCheckBox button : filterCheckBoxes) {
			allSelected &= button.isSelected();

			if (button.isSelected()) {
				selected = currentButton;
				nbSelected++;
			}
			currentButton++;
		}
		if (!allSelected) {
			getMenuToggle().setIcon(filteredIcon);
			combo.putXClientProperty("Synthetica.background", darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
			if (nbSelected == 1)
				combo.setText(I18NManager.getMessage("results.columns.finish."
						+ selected));
			else {
				combo.setText(customMessage);
				combo.setIcon(null);
			}
		} else {
			getMenuToggle().setIcon(notFilteredSquareIcon);
			combo.putXClientProperty("Synthetica.background", handButtonsColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
			combo.setText(allMessage);
			combo.setIcon(null);
		}
	}

	/**
	 * Non-final and protected, so a subclass can load and save under another key.
	 */
	protected String PROPERTIE_PREDEFINED = "finish_category";

	/**
	 * A missing key ticks every box. Otherwise all are cleared and each listed index is ticked; a
	 * non-numeric entry or an index outside 0 to 5 throws out of this method, since nothing here
	 * catches it.
	 */
	@Override
	public void loadProperties(Properties props) {
		if (props.containsKey(PROPERTIE_PREDEFINED)) {
			if (props.containsKey(PROPERTIE_PREDEFINED)) {
				String[] splits = props.getProperty(PROPERTIE_PREDEFINED)
						.split(",");
				for (JHandCheckBox button : filterCheckBoxes)
					button.setSelected(false);
				for (String split : splits) {
					filterCheckBoxes.get(Integer.parseInt(split)).setSelected(
							true);
				}
			}
		} else {
			for (JHandCheckBox button : filterCheckBoxes)
				button.setSelected(true);
		}

		updateDescription();
	}

	@Override
	public void saveProperties(Properties props) {
		boolean allSelected = true;
		for (JHandCheckBox button : filterCheckBoxes)
			allSelected &= button.isSelected();

		// Indices are appended in list order with trailing commas, and the newline then removes
		// the last comma: boxes 1 and 4 give "1,4," plus newline, stored as "1,4". With all ticked
		// the key is removed, matching the load default.
		if (!allSelected) {
			StringBuffer filters = new StringBuffer();
			int currentButton = 0;
			for (JHandCheckBox button : filterCheckBoxes) {
				if (button.isSelected())
					filters.append(currentButton + ",");
				currentButton++;
			}
			filters.append("\n");
			props.setProperty(PROPERTIE_PREDEFINED, filters.toString().replace(
					",\n", ""));
		} else {
			props.remove(PROPERTIE_PREDEFINED);
		}

	}
}
