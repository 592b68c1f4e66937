/*
 * Lets the user pick the statistics method a HUD figure is computed with, saved under a key the
 * caller supplies. The constructor adds one menu item per method id, from GLOBAL up to
 * CURRENT_TABLE, or up to GLOBAL_OR_VS_MOST_HANDS when hero is true. Picking an item sets value
 * and calls valueChanged, which refreshes the combo text and marks the panel filtered whenever the
 * method is not GLOBAL. loadProperties maps the stored integer back through StatisticMethod.get.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

/**
 * Panneau des méthodes statistiques
 */
public class XFilterMethodPanel extends XFilterPanel implements StatisticVariables {
	protected final String propertieName;
	protected StatisticMethod value = StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL;

	public StatisticMethod getValue() {
		return value;
	}

	/**
	 * Does not refresh the combo, which keeps showing the previous method until updateDescription
	 * runs.
	 */
	public void setValue(StatisticMethod value) {
		this.value = value;
	}

	public XFilterMethodPanel(String propertieName,String title,boolean hero) {
		// The title and the description are both looked up from propertieName, and the panel is
		// always built in its non-small form.
		super(I18NManager.getMessage("tabs.hud.filters.statistics.method."+propertieName),I18NManager.getMessage("tabs.hud.filters.statistics.method."+propertieName+".description"),false);

		this.propertieName = propertieName;
		
		// Each integer id in the range is mapped back through StatisticMethod.get, so the menu
		// order follows id order.
		for (int i = StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL.getId(); i <= (hero?StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL_OR_VS_MOST_HANDS.getId():StatisticMethod.HUD_STATISTICS_METHOD_CURRENT_TABLE.getId()); i++) {
			final StatisticVariables.StatisticMethod finalMethod = StatisticVariables.StatisticMethod.get(i);
			XMenuItem item = new XMenuItem(I18NManager.getMessage("tabs.hud.filters.statistics."+i));
			combo.getPopupMenu().add(item);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					value = finalMethod;
					valueChanged();		
				}
			});
		}
	}

	public void loadProperties(Properties props) {
		if (props.containsKey(propertieName))
			this.value = StatisticVariables.StatisticMethod.get(Integer.parseInt((String) props.get(propertieName)));
		else
			value = StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL;

		updateDescription();
	}

	public void saveProperties(Properties props) {
		props.setProperty(propertieName, ""+value);
	}

	@Override
	public void valueChanged() {
		super.valueChanged();
		updateDescription();
	}

	/**
	 * Mise à jour de la description
	 */
	public void updateDescription() {
		// The label key is "tabs.hud.filters.statistics." followed by the string form of value.
		combo.setText(I18NManager.getMessage("tabs.hud.filters.statistics."+value));

		if (this.value == StatisticVariables.StatisticMethod.HUD_STATISTICS_METHOD_GLOBAL) {
			getMenuToggle().setIcon(notFilteredSquareIcon);
			combo.putXClientProperty("Synthetica.background", handButtonsColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
		}
		else {
			getMenuToggle().setIcon(filteredIcon);
			combo.putXClientProperty("Synthetica.background",darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1.0f);
		}

	}
}
