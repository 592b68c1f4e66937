/*
 * Shows one translated checkbox as a filter and keeps its state in a Properties entry. Checking or
 * unchecking reports the change through valueChanged and switches the menu toggle's icon between
 * filtered and not filtered. loadProperties restores the box and the icon from the entry, and
 * saveProperties writes "true" or removes the key.
 */
package com.selnolin.gui.component.filter.models;

import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

public class XFilterCheckBoxPanel extends XFilterPanel implements FilterVariables {

	/** Checkbox */
	private final JHandCheckBox checkBox = new JHandCheckBox();

	private final String PROPERTIE;

	/**
	 * Constructor specifying name of filter.
	 * 
	 * @param name          name of filter
	 * @param propertyToken token for reading/saving properties
	 */
	public XFilterCheckBoxPanel(String name, String propertyToken) {
		// The empty name makes the base class add a title label with no text, and the checkbox
		// then takes the CENTER region the base class gave to its combo.
		super("");
		PROPERTIE = propertyToken;
		checkBox.setText(I18NManager.getMessage(name));
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				valueChanged();
				if (checkBox.isSelected()) {
					getMenuToggle().setIcon(IconVariables.filteredIcon);
				} else {
					getMenuToggle().setIcon(IconVariables.notFilteredSquareIcon);
				}
			}
		});
		add(checkBox, BorderLayout.CENTER);
	}

	@Override
	public void loadProperties(Properties props) {
		checkBox.setSelected(Boolean.parseBoolean(props.getProperty(PROPERTIE)));
		if (checkBox.isSelected()) {
			getMenuToggle().setIcon(IconVariables.filteredIcon);
		} else {
			getMenuToggle().setIcon(notFilteredSquareIcon);
		}
	}

	@Override
	public void saveProperties(Properties props) {
		if (checkBox.isSelected()) {
			props.setProperty(PROPERTIE, "true");
		} else {
			// Removing the key instead of storing "false" works because Boolean.parseBoolean of a
			// missing property gives false in loadProperties.
			props.remove(PROPERTIE);
		}
	}

}
