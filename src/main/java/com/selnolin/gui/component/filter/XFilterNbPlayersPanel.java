/*
 * Implements a min/max player-count filter over 2 to 10, where 2 and 10 are the unfiltered bounds.
 * `comboShowing` refills both popups with items 2 through 10. Picking a min above the current max
 * raises the max to match, and picking a max below the current min lowers the min, so `minValue <=
 * maxValue` after every pick. `saveProperties` writes each bound only when it narrows the range.
 * `updateDescription` shows `allMessage` on any combo sitting at its outer bound. The bounds,
 * combos and property-key fields are inherited from `XFilterMinMaxPanel`.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.filter.models.XFilterMinMaxPanel;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenuItem;

/**
 * Filter nb player panels
 */
public class XFilterNbPlayersPanel extends XFilterMinMaxPanel implements GlobalVariables {

	/** Builder */
	public XFilterNbPlayersPanel(boolean small) {
		// Uses the default property keys "nbplayers_min" and "nbplayers_max".
		this(small, "nbplayers_min", "nbplayers_max");
	}

	/** Builder */
	public XFilterNbPlayersPanel(boolean small, String propertieMin, String propertieMax) {
		super(I18NManager.getMessage("filter.nbplayers.title"), small);

		initCombosAndButtons();

		// The keys are assigned after the combos are initialised; `loadProperties` and
		// `saveProperties` depend on them.
		PROPERTIE_MIN = propertieMin;
		PROPERTIE_MAX = propertieMax;
	}

	protected void initCombosAndButtons() {

		// Selectionning all element on start
		minValue = 2;
		maxValue = 10;
		minCombo.setText("2");
		maxCombo.setText("10");
	}

	/**
	 * Both popups use this one list, so min and max offer exactly the same choices.
	 */
	final int valuesCBOX[] = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10 };

	@Override
	protected void comboShowing() {
		//First combo
		minCombo.getPopupMenu().removeAll();

		for (int value : valuesCBOX) {
			final int currentValue = value;
			final JMenuItem menu = new XMenuItem("" + value);
			menu.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					minValue = currentValue;
					// For example, with max 5, picking min 7 moves max to 7 as well.
					if (minValue > maxValue) {
						maxValue = minValue;
					}
					valueChanged();
				}
			});
			minCombo.getPopupMenu().add(menu);
		}
		//ResizingMenu
		minCombo.getPopupMenu().setPreferredSize(new Dimension(minCombo.getBounds().width, minCombo.getPopupMenu().getComponentCount() * elementsDimension.height));

		// Second combo
		maxCombo.getPopupMenu().removeAll();
		// Creating menus
		for (int value : valuesCBOX) {
			final int currentValue = value;
			final JMenuItem menu = new XMenuItem("" + value);
			menu.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					maxValue = currentValue;
					if (minValue > maxValue) {
						// For example, with min 8, picking max 4 moves min down to 4.
						minValue = maxValue;
					}
					valueChanged();
				}
			});
			maxCombo.getPopupMenu().add(menu);
		}
		//ResizingMenu
		maxCombo.getPopupMenu().setPreferredSize(new Dimension(maxCombo.getBounds().width, maxCombo.getPopupMenu().getComponentCount() * elementsDimension.height));

	}

	@Override
	public void loadProperties(Properties props) {
		// Nb Players
		if (props.containsKey(PROPERTIE_MIN)) {
			// Stored bounds are taken as they are, without the min/max adjustment a menu pick
			// applies; a non-integer string makes `parseInt` throw.
			minValue = Integer.parseInt((String) props.get(PROPERTIE_MIN));
		} else {
			minValue = 2;
		}
		if (props.containsKey(PROPERTIE_MAX)) {
			maxValue = Integer.parseInt((String) props.get(PROPERTIE_MAX));
		} else {
			maxValue = 10;
		}

		updateDescription();
	}

	@Override
	public void saveProperties(Properties props) {
		// For example, min 2 and max 10 remove both keys, while min 4 and max 10 write only min as
		// "4".
		if (minValue > 2) {
			props.setProperty(PROPERTIE_MIN, "" + minValue);
		} else {
			props.remove(PROPERTIE_MIN);
		}

		if (maxValue < 10) {
			props.setProperty(PROPERTIE_MAX, "" + maxValue);
		} else {
			props.remove(PROPERTIE_MAX);
		}
	}

	@Override
	public void valueChanged() {
		super.valueChanged();

		updateDescription();
	}

	@Override
	public void updateDescription() {
		// Alpha is reset on both combos at every refresh, whichever colour is chosen below.
		minCombo.putXClientProperty("Synthetica.background.alpha", 1f);
		maxCombo.putXClientProperty("Synthetica.background.alpha", 1f);

		// The toggle icon depends on both bounds together, while each combo's text and colour
		// depend only on its own bound.
		if ((minValue == 2 && maxValue == 10)) {
			getMenuToggle().setIcon(notFilteredSquareIcon);
		} else {
			getMenuToggle().setIcon(filteredIcon);
		}
		if (minValue == 2) {
			minCombo.setText(allMessage);
			minCombo.putXClientProperty("Synthetica.background", handButtonsColor);
		} else {
			minCombo.setText(minValue + "");
			minCombo.putXClientProperty("Synthetica.background", darkBlueColor);
		}
		if (maxValue == 10) {
			maxCombo.setText(allMessage);
			maxCombo.putXClientProperty("Synthetica.background", handButtonsColor);
		} else {
			maxCombo.setText(maxValue + "");
			maxCombo.putXClientProperty("Synthetica.background", darkBlueColor);
		}

	}

}
