/*
 * Filters by a range of stack zones using the minimum and maximum combos of the base min–max
 * panel. minValue and maxValue hold Zone ids, and ZONE_3 as the minimum or ZONE_150_PLUS as the
 * maximum means no limit on that side. The menus are rebuilt each time comboShowing runs, and
 * choosing one bound drags the other along so the minimum never exceeds the maximum. The range is
 * stored either as properties under stacks_min and stacks_max, where only non-default bounds are
 * written, or in a StatisticConfiguration.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.filter.models.XFilterMinMaxPanel;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenuItem;

public class XFilterZonePanel extends XFilterMinMaxPanel implements
		StatisticVariables {

	public XFilterZonePanel() {
		super(I18NManager.getMessage("filter.stack.bb"), false);
		initCombosAndButtons();
		// Keys read by loadProperties and written by saveProperties.
		PROPERTIE_MIN = "stacks_min";
		PROPERTIE_MAX = "stacks_max";
	}

	protected void initCombosAndButtons() {
		// The default range spans from ZONE_3 to ZONE_150_PLUS, which updateDescription shows as
		// unfiltered.
		minValue = Zone.ZONE_3.getId();
		maxValue = Zone.ZONE_150_PLUS.getId();

		minCombo.setText(I18NManager.getMessage("frames.hud.layout.zone" + "."
				+ Zone.ZONE_3));
		maxCombo.setText(I18NManager.getMessage("frames.hud.layout.zone" + "."
				+ Zone.ZONE_150_PLUS));
	}

	@Override
	protected void comboShowing() {
		// Both popups are emptied first so items don't pile up each time the combo is shown.
		minCombo.getPopupMenu().removeAll();
		for (final Zone currentValue : Zone.values()) {
			JMenuItem menu = new XMenuItem(I18NManager.getMessage("frames.hud.layout.zone" + "." + currentValue));
			menu.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					minValue = currentValue.getId();
					// Picking a minimum above the current maximum raises the maximum to it: with
					// maxValue 3 and a chosen id of 5, both become 5.
					if (minValue > maxValue) {
						maxValue = minValue;
					}
					valueChanged();
				}
			});
			minCombo.getPopupMenu().add(menu);
		}
		// The popup is as wide as its combo and as tall as its item count times
		// elementsDimension.height.
		minCombo.getPopupMenu().setPreferredSize(new Dimension(minCombo.getBounds().width, minCombo.getPopupMenu().getComponentCount() * elementsDimension.height));

		maxCombo.getPopupMenu().removeAll();
		for (final Zone currentValue : Zone.values()) {
			// Maximum items use the message for id + 1, the same key updateDescription shows for a
			// non-default maxValue.
			JMenuItem menu = new XMenuItem(I18NManager.getMessage("frames.hud.layout.zone" + "." + (currentValue.getId() + 1)));
			menu.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					maxValue = currentValue.getId();
					// Picking a maximum below the current minimum lowers the minimum to it,
					// keeping minValue at most maxValue.
					if (minValue > maxValue) {
						minValue = maxValue;
					}
					valueChanged();
				}
			});
			maxCombo.getPopupMenu().add(menu);
		}
		maxCombo.getPopupMenu().setPreferredSize(new Dimension(maxCombo.getBounds().width, maxCombo.getPopupMenu().getComponentCount() * elementsDimension.height));

	}

	@Override
	public void loadProperties(Properties props) {
		if( props.containsKey(PROPERTIE_MIN) )
			minValue = Math.round( Float.parseFloat((String)props.get(PROPERTIE_MIN)) );
		else
			minValue = Zone.ZONE_3.getId();
		
		if( props.containsKey(PROPERTIE_MAX) )
			maxValue = Math.round( Float.parseFloat((String)props.get(PROPERTIE_MAX)) );
		else
			maxValue = Zone.ZONE_150_PLUS.getId();

		updateDescription();
	}
	@Override
	public void saveProperties(Properties props) {
		// Only bounds that narrow the range are written; a default bound has its key removed, and
		// loadProperties reads a missing key as that default.
		if ( minValue > Zone.ZONE_3.getId() )
			props.setProperty(PROPERTIE_MIN, "" + minValue);
		else
			props.remove(PROPERTIE_MIN);
		if ( maxValue < Zone.ZONE_150_PLUS.getId() )
			props.setProperty(PROPERTIE_MAX, "" + maxValue);
		else
			props.remove(PROPERTIE_MAX);
	}

	@Override
	public void valueChanged() {
		super.valueChanged();
		updateDescription();
	}

	@Override
	public void updateDescription() {
		minCombo.putXClientProperty("Synthetica.background.alpha", 1.0f);
		maxCombo.putXClientProperty("Synthetica.background.alpha", 1.0f);

		// The toggle shows the filtered icon when either bound differs from its default.
		if( minValue != Zone.ZONE_3.getId() || maxValue != Zone.ZONE_150_PLUS.getId() )
			this.getMenuToggle().setIcon( this.filteredIcon );
		else
			this.getMenuToggle().setIcon( this.notFilteredSquareIcon );

		// A default bound shows allMessage on the all colour; any other bound shows its zone
		// message on dark blue.
		if( minValue == Zone.ZONE_3.getId() ) {
			minCombo.setText(allMessage);
			minCombo.putXClientProperty("Synthetica.background", getAllColor());
		}
		else {
			minCombo.setText( I18NManager.getMessage("frames.hud.layout.zone" + "." + minValue) );
			minCombo.putXClientProperty("Synthetica.background", darkBlueColor);
		}
		
		if( maxValue == Zone.ZONE_150_PLUS.getId() ) {
			maxCombo.setText(allMessage);
			maxCombo.putXClientProperty("Synthetica.background", getAllColor());
		}
		else {
			maxCombo.setText( I18NManager.getMessage("frames.hud.layout.zone" + "." + (maxValue+1)) );
			maxCombo.putXClientProperty("Synthetica.background", darkBlueColor);
		}
	}

	@Override
	protected Color getAllColor() {
		return handButtonsColor;
	}

	public void loadProperties(StatisticConfiguration config) {
		// Reads both bounds from the configuration's Zone values and refreshes the combos without
		// calling valueChanged.
		minValue = config.getZoneMin().getId();
		maxValue = config.getZoneMax().getId();
		updateDescription();
	}
	public void saveProperties(StatisticConfiguration config) {
		config.setZoneMin( Zone.get(minValue) );
		config.setZoneMax( Zone.get(maxValue) );
	}
}
