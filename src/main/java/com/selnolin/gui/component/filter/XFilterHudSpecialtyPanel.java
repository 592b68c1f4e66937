/*
 * Offers one check box that limits results to the HUD specialty, stored as "hud_specialty" =
 * "true" only while checked. The action listener and loadProperties both set the toggle icon to
 * filtered or not filtered from the box's state, and isGameSpecialtyOnly exposes that state to
 * callers.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

public class XFilterHudSpecialtyPanel extends XFilterPanel implements GlobalVariables {
	JHandCheckBox bookmarkedCheckBox = new JHandCheckBox(I18NManager.getMessage("tabs.mypoker.filters.game.specialty.hud"));
	
	public XFilterHudSpecialtyPanel(boolean small) {
		super(I18NManager.getMessage("tabs.mypoker.filters.game.specialty"),small);
		
		bookmarkedCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Notifies the base panel first, then updates the icon from the new selection.
				valueChanged();
				if (bookmarkedCheckBox.isSelected()){
					getMenuToggle().setIcon(filteredIcon);
				}
				else{
					getMenuToggle().setIcon(notFilteredSquareIcon);
				}
			}
		});
		add(bookmarkedCheckBox, "Center");
	}
	
	@Override
	public void loadProperties(Properties props) {
		// A missing key yields null, which parseBoolean reads as false, so an absent entry
		// unchecks the box. Loading does not call valueChanged.
		this.bookmarkedCheckBox.setSelected( Boolean.parseBoolean(props.getProperty("hud_specialty")));
		
		if (bookmarkedCheckBox.isSelected()){
			getMenuToggle().setIcon(filteredIcon);
		}
		else{
			getMenuToggle().setIcon(notFilteredSquareIcon);
		}
	}

	public void saveProperties(Properties props) {
		if (bookmarkedCheckBox.isSelected()) {
			props.setProperty("hud_specialty", "true");
		}
		else {
			props.remove("hud_specialty");
		}
	}

	public boolean isGameSpecialtyOnly() {
		return bookmarkedCheckBox.isSelected();
	}
}
