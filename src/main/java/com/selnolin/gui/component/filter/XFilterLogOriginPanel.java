/*
 * Lets the user choose a log origin from three menu entries, 0 to 2, each labelled with the
 * translated key "logs.origin.<i>". Picking an entry, setValue and loadProperties each end in
 * updateDescription, which shows the chosen label and marks the panel filtered for any value but
 * 0. saveProperties writes the value every time, 0 included.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

/**
 * Panneau de choix de l'origine
 */
public class XFilterLogOriginPanel extends XFilterPanel implements GlobalVariables {
	protected final String propertieName="origin";
	/**
	 * 0 is the unfiltered default, and loadProperties falls back to it when the "origin" key is
	 * missing.
	 */
	protected int value = 0;

	public int getValue() {
		return value;
	}

	/**
	 * Refreshes the display but does not call valueChanged, so no change is signalled.
	 */
	public void setValue(int value) {
		this.value = value;
		updateDescription();
	}

	public XFilterLogOriginPanel(boolean small) {
		super(I18NManager.getMessage("logs.origin"),small);
		for (int i = 0; i <= 2; i++) {
			// Each listener captures its own copy of the loop index, so every item sets its own
			// origin.
			final int finalOrigin = i;
			XMenuItem item = new XMenuItem(I18NManager.getMessage("logs.origin."+i));
			combo.getPopupMenu().add(item);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					value = finalOrigin;
					valueChanged();	
				}
			});
		}
	
	}

	public void loadProperties(Properties props) {
		if (props.containsKey(propertieName))
			this.value = Integer.parseInt((String) props.get(propertieName));
		else
			value = 0;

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
		combo.setText(I18NManager.getMessage("logs.origin."+value));

		if (this.value == 0) {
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
