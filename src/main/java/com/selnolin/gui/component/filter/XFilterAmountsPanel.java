/*
 * Implements a min/max range filter on a 1 to 5 scale whose labels come from the localized keys
 * filter + "." + n. Minimum labels use the value itself while maximum labels use value + 1, so the
 * top maximum 5 shows label 6. Menu choices in comboShowing keep min ≤ max. loadProperties and
 * saveProperties exchange the bounds with the dialog's Properties under amounts or
 * amounts_opponents keys, and every change refreshes the combo texts and notifies the owning
 * statistic panel.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.filter.models.XFilterMinMaxPanel;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenuItem;

public class XFilterAmountsPanel extends XFilterMinMaxPanel implements FilterVariables {
	String filter;
	XFilterStatisticPanel xFilterStatisticPanel;

	public XFilterAmountsPanel(final XFilterStatisticPanel xFilterStatisticPanel, final boolean small,
			final String filter, final boolean opponents) {
		super(I18NManager.getMessage(filter), small);
		this.filter = filter;
		this.xFilterStatisticPanel = xFilterStatisticPanel;

		// Runs before the property keys are assigned, so it only sets the default range and combo
		// labels.
		initCombosAndButtons();

		if (opponents) {
			PROPERTIE_MIN = "amounts_opponents_min";
			PROPERTIE_MAX = "amounts_opponents_max";
		} else {
			PROPERTIE_MIN = "amounts_min";
			PROPERTIE_MAX = "amounts_max";
		}
	}

	protected void initCombosAndButtons() {
		minValue = 1;
		maxValue = 5;

		minCombo.setText(I18NManager.getMessage(filter + "." + 1));
		maxCombo.setText(I18NManager.getMessage(filter + "." + 6));
	}

	/**
	 * Shared by both menus; min items show label n, max items label n + 1.
	 */
	final int[] valuesCBOX = { 1, 2, 3, 4, 5 };

	@Override
	protected void comboShowing() {

		// Popups are rebuilt on each showing, so items never accumulate.
		minCombo.getPopupMenu().removeAll();
		for (final int currentValue : valuesCBOX) {
			final JMenuItem menu = new XMenuItem(I18NManager.getMessage(filter + "." + currentValue));
			menu.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent evt) {
					minValue = currentValue;
					// Choosing a minimum above the maximum pulls the maximum up, e.g. min 4 with
					// max 2 gives 4 to 4; the max menu mirrors this downward.
					if (minValue > maxValue)
						maxValue = minValue;

					valueChanged();
				}
			});

			minCombo.getPopupMenu().add(menu);
		}

		// Height is the five items times elementsDimension.height; width follows the combo.
		minCombo.getPopupMenu().setPreferredSize(
				new Dimension(minCombo.getBounds().width, minCombo.getPopupMenu().getComponentCount()
						* elementsDimension.height));

		maxCombo.getPopupMenu().removeAll();
		for (final int currentValue : valuesCBOX) {
			// Max labels are shifted by one relative to the stored value
			final JMenuItem menu = new XMenuItem(I18NManager.getMessage(filter + "." + (currentValue + 1)));
			menu.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent evt) {
					maxValue = currentValue;
					if (minValue > maxValue)
						minValue = maxValue;

					valueChanged();
				}
			});

			maxCombo.getPopupMenu().add(menu);
		}

		maxCombo.getPopupMenu().setPreferredSize(
				new Dimension(maxCombo.getBounds().width, maxCombo.getPopupMenu().getComponentCount()
						* elementsDimension.height));
	}

	@Override
	public void loadProperties(final Properties props) {
		// Missing keys fall back to the full range 1 to 5; values are parsed as given, without
		// clamping, and non-numeric text throws NumberFormatException.
		if (props.containsKey(PROPERTIE_MIN))
			minValue = Integer.parseInt((String) props.get(PROPERTIE_MIN));
		else
			minValue = 1;

		if (props.containsKey(PROPERTIE_MAX))
			maxValue = Integer.parseInt((String) props.get(PROPERTIE_MAX));
		else
			maxValue = 5;

		updateDescription();
	}

	@Override
	public void saveProperties(final Properties props) {
		// A bound at the end of the scale means no restriction and its key is removed, e.g. min 3
		// with max 5 stores only the min key as "3".
		if (minValue > 1)
			props.setProperty(PROPERTIE_MIN, "" + minValue);
		else
			props.remove(PROPERTIE_MIN);

		if (maxValue < 5)
			props.setProperty(PROPERTIE_MAX, "" + maxValue);
		else
			props.remove(PROPERTIE_MAX);
	}

	@Override
	public void valueChanged() {
		super.valueChanged();

		updateDescription();

		// Lets the enclosing statistic panel react to the new range.
		xFilterStatisticPanel.valueChanged();
	}

	@Override
	public void updateDescription() {
		minCombo.setText(I18NManager.getMessage(filter + "." + minValue));

		maxCombo.setText(I18NManager.getMessage(filter + "." + (maxValue + 1)));

		// Bounds at the scale ends use the all colour and narrowed bounds dark blue, so a
		// restricted filter stands out.
		if (minValue == 1)
			minCombo.putXClientProperty("Synthetica.background", getAllColor());
		else
			minCombo.putXClientProperty("Synthetica.background", darkBlueColor);

		if (maxValue == 5)
			maxCombo.putXClientProperty("Synthetica.background", getAllColor());
		else
			maxCombo.putXClientProperty("Synthetica.background", darkBlueColor);

		minCombo.putXClientProperty("Synthetica.background.alpha", 1f);
		maxCombo.putXClientProperty("Synthetica.background.alpha", 1f);
	}

	@Override
	public String getDescription() {
		String description = "";

		description += I18NManager.getMessage(filter + "." + minValue);

		description += " " + I18NManager.getMessage("filter.to") + " ";

		// E.g. min 2 with max 3 reads label .2, the localized "to", then label .4.
		description += I18NManager.getMessage(filter + "." + (maxValue + 1));

		return description;
	}
}
