/*
 * Shows one checkbox per game variant in a single grid row and records which variants the filter
 * keeps. The checkboxes are stored in a map keyed by variant, and any code that needs a fixed
 * order walks GameVariant.getVariants() instead. Clicks keep at least one box ticked and then call
 * valueChanged, and the toggle icon shows the filtered state while any box is off. The selection
 * persists under "current_variant", and the key is absent when every variant is selected.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.ButtonWrapperPanel;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerVariables.GameVariant;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JPanel;

public class XFilterVariantsPanel extends XFilterPanel implements GlobalVariables {

	/**
	 * Iterating values() follows hash order, so it is used only for checks where order does not
	 * matter, such as whether all boxes are ticked.
	 */
	HashMap<GameVariant, JHandCheckBox> checkboxes = new HashMap<GameVariant, JHandCheckBox>();

	public XFilterVariantsPanel() {
		super(I18NManager.getMessage("tabs.mypoker.filters.game.variant"));

		getTitleLabel().setVisible(false);

		// The grid has one column per variant, which puts every checkbox on one row with 3 pixels
		// between them.
		final JPanel expertPanel = new JPanel(new GridLayout(1, GameVariant.getVariants().size(), 3, 0));
		this.add(expertPanel, BorderLayout.CENTER);

		for( GameVariant variant : GameVariant.getVariants() ) {
			final JHandCheckBox checkbox = new JHandCheckBox(I18NManager.getMessage("tabs.mypoker.filters.game.variant." + variant));
			checkbox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// If this click left no box ticked, the clicked box is ticked again, so at
					// least one variant stays selected.
					boolean atLeastOne = false;
					for ( final JHandCheckBox button : checkboxes.values() ) {
						atLeastOne |= button.isSelected();
					}
					if (!atLeastOne) {
						checkbox.setSelected(true);
					}
					valueChanged();
				}
			});
			checkboxes.put( variant, checkbox );
			expertPanel.add(new ButtonWrapperPanel(checkbox));
		}
	}

	@Override
	public void updateDescription() {
		boolean allSelected = true;
		for ( final JHandCheckBox button : checkboxes.values() ) {
			allSelected &= button.isSelected();
		}

		if( allSelected != true ) {
			this.getMenuToggle().setIcon(this.filteredIcon);
		} else {
			this.getMenuToggle().setIcon(this.notFilteredSquareIcon);
		}
	}

	@Override
	public void loadProperties(Properties props) {
		if(!props.containsKey("current_variant")) {
			for( GameVariant variant : GameVariant.getVariants() ) {
				final JHandCheckBox checkbox = checkboxes.get(variant);
				checkbox.setSelected(true);
			}
		} else {
			// For example, "1,3" ticks exactly the variants whose getId() is 1 or 3 and clears all
			// the others.
			String[] splits = props.getProperty("current_variant").split(",");
			ArrayList<Integer> values = new ArrayList<Integer>();
			for (String split : splits) {
				values.add( Integer.parseInt(split) );
			}
			for( GameVariant variant : GameVariant.getVariants() ) {
				final JHandCheckBox checkbox = checkboxes.get(variant);
				checkbox.setSelected(values.contains(variant.getId()));
			}
		}
		updateDescription();
	}

	@Override
	public void saveProperties(Properties props) {
		boolean allSelected = true;
		for ( final JHandCheckBox button : checkboxes.values() ) {
			allSelected &= button.isSelected();
		}

		// When every variant is ticked the key is removed, and loadProperties treats a missing key
		// as all selected.
		if( !allSelected ) {
			StringBuffer filters = new StringBuffer();
			for( GameVariant variant : GameVariant.getVariants() ) {
				final JHandCheckBox checkbox = checkboxes.get(variant);
				if( checkbox.isSelected() ) {
					filters.append(variant + ",");
				}
			}
			// Each selected variant's string form is written followed by a comma, and the added
			// newline lets replace(",\n", "") remove the trailing comma.
			filters.append("\n");
			props.setProperty("current_variant", filters.toString().replace(",\n", ""));
		} else {
			props.remove("current_variant");
		}
	}
}
