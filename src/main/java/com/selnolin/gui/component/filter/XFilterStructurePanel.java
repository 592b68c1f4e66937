/*
 * Builds a multi-select filter over game structures as a popup of checkbox rows, with a select-all
 * button on top and a single-selection icon at the end of each row. Each checkbox sits at the same
 * index in filterCheckBoxes as its structure in GameStructure.getStructures(), and every method
 * relies on that shared order to map boxes to structures. Clicks in the popup end in valueChanged,
 * which runs the parent's handler and then refreshes the combo's text, icon and colours. The
 * selection persists as a comma-separated list under the "structures" key, and the key is absent
 * when every structure is selected.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables.GameStructure;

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

public class XFilterStructurePanel extends XFilterPanel implements GlobalVariables {

	/**
	 * One checkbox per structure, in the order of GameStructure.getStructures(), so index i always
	 * stands for the i-th structure.
	 */
	protected List<JHandCheckBox> filterCheckBoxes;

	public XFilterStructurePanel() {
		super(I18NManager.getMessage("tabs.mypoker.filters.game.structure"),
				false);
		// Runs after super(...) because it adds its rows to the popup of the combo that the parent
		// panel sets up.
		initButtons();
	}

	protected void initButtons() {
		filterCheckBoxes = new ArrayList<JHandCheckBox>();
		JPanel globalPanel = new JPanel(new BorderLayout(0, 0));
		globalPanel.setBorder(new EmptyBorder(0, 0, 6, 0));
		// The popup holds a single panel: the select-all button in the north and the rows stacked
		// in the center.
		combo.getPopupMenu().add(globalPanel);

		final JHandButton allMenuItem = new JHandButton(selectAllMessage);
		allMenuItem.setHorizontalAlignment(SwingConstants.CENTER);
		allMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				for (JHandCheckBox c : filterCheckBoxes) {
					c.setSelected(true);
				}
				// All boxes are ticked first and valueChanged runs once afterwards, so the
				// description is refreshed a single time.
				valueChanged();
			}
		});
		globalPanel.add(allMenuItem, BorderLayout.NORTH);

		JPanel linesPanel = new JPanel(new VerticalLayout(0));
		globalPanel.add(linesPanel, BorderLayout.CENTER);
		// Each pass adds one row, so the loop order fixes each checkbox's index.
		for (final GameStructure structure : GameStructure.getStructures()) {
			// Checkbox
			final JHandCheckBox checkbox = new JHandCheckBox("", true);
			// Text
			JLabel textLabel = new JLabel(
					I18NManager.getMessage("tabs.mypoker.filters.game.structure"
							+ "." + structure));
			textLabel.setIcon(XImageIcon.getIcon(new String(
					"/images/sessions/structure/" + structure + ".png")));
			filterCheckBoxes.add(checkbox);
			checkbox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Keeps at least one box ticked: if this click cleared the last selected box,
					// that box is ticked again, so the filter never selects nothing.
					boolean noOneSelected = true;
					for (JHandCheckBox button : filterCheckBoxes) {
						noOneSelected = noOneSelected & !button.isSelected();
					}
					if (noOneSelected) {
						checkbox.setSelected(true);
					}
					valueChanged();
				}
			});

			textLabel.addMouseListener(new MouseAdapter() {
				// Clicking the text toggles the box and then runs its first listener, the one
				// added above, so the at-least-one rule and valueChanged still apply; that
				// listener never reads its event, which is why null is passed.
				public void mouseClicked(java.awt.event.MouseEvent evt) {
					checkbox.setSelected(!checkbox.isSelected());
					checkbox.getActionListeners()[0].actionPerformed(null);
				};
			});
			// Single selection
			JLabel singleLabel = new JLabel();
			singleLabel.setCursor(checkbox.getCursor());
			singleLabel.setIcon(singleSelectionIcon);
			singleLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
			singleLabel.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// Clears every box and then ticks only this row's box, so exactly one stays
					// selected and no empty check is needed.
					for (JHandCheckBox c : filterCheckBoxes) {
						c.setSelected(false);
					}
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
		// One pass finds whether all boxes are ticked, how many are ticked, and the index of the
		// last ticked one; with boxes [on, off, on] it gives nbSelected 2 and selected 2.
		boolean allSelected = true;
		int nbSelected = 0;
		int selected = 0;
		int currentButton = 0;
		for (JHandCheckBox button : filterCheckBoxes) {
			allSelected = allSelected & button.isSelected();
			if (button.isSelected()) {
				selected = currentButton;
				nbSelected++;
			}
			currentButton++;
		}

		if (allSelected != true) {
			this.getMenuToggle().setIcon(this.filteredIcon);
			this.combo.putXClientProperty("Synthetica.background", darkBlueColor);
			this.combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
			// With exactly one box ticked, selected is its index, so the combo shows that
			// structure's message and icon; with two or more it shows customMessage and no icon.
			if (nbSelected == 1) {
				this.combo.setText(I18NManager.getMessage("tabs.mypoker.filters.game.structure"
						+ "." + GameStructure.getStructures().get(selected)));
				combo.setIcon(XImageIcon.getIcon(new String(
						"/images/sessions/structure/" + GameStructure.getStructures().get(selected) + ".png")));
			} else {
				this.combo.setText(customMessage);
				combo.setIcon(null);
			}
		} else {
			this.getMenuToggle().setIcon(this.notFilteredSquareIcon);
			this.combo.putXClientProperty("Synthetica.background", handButtonsColor);
			this.combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
			this.combo.setText(allMessage);
			combo.setIcon(null);
		}
	}

	protected String PROPERTIE_PREDEFINED = "structures";

	@Override
	public void loadProperties(Properties props) {
		if (props.containsKey(PROPERTIE_PREDEFINED)) {
			if (props.containsKey(PROPERTIE_PREDEFINED)) {
				// Entries are parsed as integers and mapped with GameStructure.get; a non-numeric
				// entry makes Integer.parseInt throw before any checkbox is changed.
				String[] splits = props.getProperty(PROPERTIE_PREDEFINED)
						.split(",");
				ArrayList<GameStructure> values = new ArrayList<GameStructure>();
				for (String split : splits) {
					values.add(GameStructure.get(Integer.parseInt(split)));
				}

				// Every box is cleared first, so only the structures listed in the property end up
				// ticked.
				for (JHandCheckBox button : filterCheckBoxes) {
					button.setSelected(false);
				}

				int numButton = 0;
				for (GameStructure currentValue : GameStructure.getStructures()) {
					if (values.contains(currentValue)) {
						filterCheckBoxes.get(numButton).setSelected(true);
					}
					numButton++;
				}
			}
		} else {
			// A missing key means no filter, so every structure is ticked.
			for (JHandCheckBox button : filterCheckBoxes) {
				button.setSelected(true);
			}
		}
		updateDescription();
	}

	@Override
	public void saveProperties(Properties props) {
		boolean allSelected = true;
		for (JHandCheckBox button : filterCheckBoxes) {
			allSelected = allSelected & button.isSelected();
		}

		// Only a partial selection is written; when every box is ticked the key is removed, which
		// loadProperties reads back as all selected.
		if (!allSelected) {
			StringBuffer filters = new StringBuffer();
			int currentButton = 0;
			for (JHandCheckBox button : filterCheckBoxes) {
				if (button.isSelected()) {
					filters.append(GameStructure.getStructures().get(
							currentButton)
							+ ",");
				}
				currentButton++;
			}
			// Each selected structure's string form is followed by a comma, and the appended
			// newline lets replace(",\n", "") drop the trailing comma: ticking the first and third
			// gives "s0,s2,\n" and then "s0,s2".
			filters.append("\n");
			props.setProperty(PROPERTIE_PREDEFINED,
					filters.toString().replace(",\n", ""));
		} else {
			props.remove(PROPERTIE_PREDEFINED);
		}
	}
}
