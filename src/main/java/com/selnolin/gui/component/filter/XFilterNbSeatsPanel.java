/*
 * Implements a multi-select seat-count filter whose popup holds a "select all" button and one row
 * per seat count 2 to 10. Each row has a checkbox and a label that selects only that count.
 * `filterCheckBoxes` is filled in the same order as `valuesBTN`, so index i of one matches index i
 * of the other; `updateDescription`, `loadProperties` and `saveProperties` all rely on this.
 * Clicking a checkbox re-selects it if the click would leave none selected, so the three UI
 * actions keep at least one box checked. The selection persists as comma-separated counts under
 * "nbseats", and the key is absent when every box is checked.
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

/**
 * Filter nb seat panel
 */
public class XFilterNbSeatsPanel extends XFilterPanel implements GlobalVariables {

	/** Predefined */
	protected int[] valuesBTN;

	/**
	 * Properties
	 */
	protected String PROPERTIE_PREDEFINED = "nbseats";

	/**
	 * Toggles for filter on predefined
	 */
	protected List<JHandCheckBox> filterCheckBoxes;

	/** Builder */
	public XFilterNbSeatsPanel() {
		super(I18NManager.getMessage("filter.navigation.seats"), false);

		initButtons();
	}

	/**
	 * Inits elements
	 */
	protected void initButtons() {

		// Each index of this array must match the same index in `filterCheckBoxes`, built in the
		// loop below.
		valuesBTN = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10 };

		filterCheckBoxes = new ArrayList<JHandCheckBox>();

		JPanel globalPanel = new JPanel(new BorderLayout(0, 0));
		globalPanel.setBorder(new EmptyBorder(0, 0, 6, 0));
		// The popup content is built once here in the constructor and kept across openings.
		combo.getPopupMenu().add(globalPanel);

		// All menu item
		final JHandButton allMenuItem = new JHandButton(selectAllMessage);
		allMenuItem.setHorizontalAlignment(SwingConstants.CENTER);
		// Checks every box, which returns the filter to its unfiltered state.
		allMenuItem.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent e) {
			for (JHandCheckBox c : filterCheckBoxes) {
				c.setSelected(true);
			}
			valueChanged();
		}});
		globalPanel.add(allMenuItem, BorderLayout.NORTH);

		JPanel linesPanel = new JPanel(new VerticalLayout(0));
		globalPanel.add(linesPanel, BorderLayout.CENTER);

		for (int i = 0; i < valuesBTN.length; i++) {

			final JHandCheckBox checkbox = new JHandCheckBox(valuesBTN[i] + "", true);
			filterCheckBoxes.add(checkbox);
			checkbox.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent arg0) {
				// For example, if only 5 is checked and the user unchecks it, `noOneSelected`
				// becomes true and the box is checked again.
				boolean noOneSelected = true;
				for (JHandCheckBox button : filterCheckBoxes) {
					noOneSelected &= !button.isSelected();
				}
				if (noOneSelected) {
					checkbox.setSelected(true);
				}
				valueChanged();
			}});

			final JLabel singleLabel = new JLabel();
			singleLabel.setCursor(checkbox.getCursor());
			singleLabel.setIcon(singleSelectionIcon);
			singleLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
			// Clicking the icon label next to a row clears every box, then checks only that row's
			// count.
			singleLabel.addMouseListener(new MouseAdapter() {@Override public void mouseClicked(MouseEvent e) {
				for (JHandCheckBox c : filterCheckBoxes) {
					c.setSelected(false);
				}
				checkbox.setSelected(true);
				valueChanged();
			}});

			JPanel valuePanel = new JPanel(new BorderLayout(2, 0));
			valuePanel.add(checkbox, BorderLayout.CENTER);
			valuePanel.add(singleLabel, BorderLayout.EAST);
			linesPanel.add(valuePanel);
		}
	}

	public void updateData(int type, int min, int max) {
	}

	public String getPropertieFilterStart() {
		return "";
	}

	public String getPropertieFilterEnd() {
		return "";
	}

	@Override
	public void valueChanged() {
		// The display is refreshed before the parent is notified, the reverse of the order used in
		// the other panels.
		updateDescription();
		super.valueChanged();
	}

	/**
	 * Updates description
	 */
	@Override
	public void updateDescription() {
		boolean allSelected = true;
		int nbSelected = 0;
		int currentButton, selected;
		currentButton = selected = 0;

		for (JHandCheckBox button : filterCheckBoxes) {
			allSelected &= button.isSelected();
			if (button.isSelected()) {
				// Ends as the index of the last checked box, which is only read when exactly one
				// is checked; for example, only 6 checked gives index 4 and `valuesBTN[4]` = 6.
				selected = currentButton;
				nbSelected++;
			}
			currentButton++;
		}

		if (!allSelected) {
			getMenuToggle().setIcon(filteredIcon);
			combo.putXClientProperty("Synthetica.background", darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);

			if (nbSelected == 1) {
				combo.setText("" + valuesBTN[selected]);
			} else {
				// Several but not all boxes checked show `customMessage` instead of a number.
				combo.setText(customMessage);
			}
		} else {
			getMenuToggle().setIcon(notFilteredSquareIcon);
			combo.putXClientProperty("Synthetica.background", handButtonsColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);

			combo.setText(allMessage);
		}

	}

	@Override
	public void loadProperties(Properties props) {
		if (props.containsKey(PROPERTIE_PREDEFINED)) {
			if (props.containsKey(PROPERTIE_PREDEFINED)) {
				// splitting
				String[] splits = props.getProperty(PROPERTIE_PREDEFINED).split(",");

				ArrayList<Integer> values = new ArrayList<Integer>();
				for (String split : splits) {
					// For example, "3,6" gives [3, 6]; a non-integer piece makes `parseInt` throw.
					values.add(Integer.parseInt(split));
				}

				for (JHandCheckBox button : filterCheckBoxes) {
					button.setSelected(false);
				}

				int numButton = 0;
				// Stored numbers outside 2 to 10 match no box, so a list holding none of them
				// leaves every box unchecked.
				for (int currentValue : valuesBTN) {
					if (values.contains(currentValue)) {
						filterCheckBoxes.get(numButton).setSelected(true);
					}
					numButton++;
				}
			}

		} else {
			for (JHandCheckBox button : filterCheckBoxes) {
				button.setSelected(true);
			}
		}
		// A missing key checks every box, so the panel returns to unfiltered.
		updateDescription();
	}

	@Override
	public void saveProperties(Properties props) {
		boolean allSelected = true;

		for (JHandCheckBox button : filterCheckBoxes) {
			allSelected &= button.isSelected();
		}

		if (!allSelected) {
			StringBuffer filters = new StringBuffer();
			int currentButton = 0;
			for (JHandCheckBox button : filterCheckBoxes) {
				if (button.isSelected()) {
					filters.append(valuesBTN[currentButton] + ",");
				}
				currentButton++;
			}
			// Each count is appended with a trailing comma; adding "\n" and then replacing ",\n"
			// removes the last one, e.g. "3,6,\n" becomes "3,6".
			filters.append("\n");
			props.setProperty(PROPERTIE_PREDEFINED, filters.toString().replace(",\n", ""));
		} else {
			props.remove(PROPERTIE_PREDEFINED);
		}
	}

}
