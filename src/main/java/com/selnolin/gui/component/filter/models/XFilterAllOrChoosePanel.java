/*
 * Filter panel offering three states from a drop-down: no restriction, or one of two choices each
 * tied to a property key. The chosen key lives in a single field, set either by the menu actions
 * or by loadProperties. valueChanged notifies the parent and refreshes the button label, and
 * saveProperties writes the chosen key as "1" while removing the other.
 */
package com.selnolin.gui.component.filter.models;

import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

public class XFilterAllOrChoosePanel extends XFilterPanel implements GlobalVariables
{

	XHandDropDownButton dropdownButton = SelnolinApplication.getGuiService().createHandDropDownButton();
	/**
	 * Holds property1, property2, or null for the "all" option; later checks compare it by
	 * identity against the two keys.
	 */
	private String PROPERTIE = null;
	private final String choice1;
	private final String choice2;
	private final String property1;
	private final String property2;

	public XFilterAllOrChoosePanel(final String title, final String all, final String choice1, final String choice2, final String property1, final String property2)
	{
		super(I18NManager.getMessage(title), false);
		this.choice1 = choice1;
		this.choice2 = choice2;
		this.property1 = property1;
		this.property2 = property2;

		XMenuItem menuItem = new XMenuItem(I18NManager.getMessage(all));
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Clearing the selection makes a later save remove both keys.
				PROPERTIE = null;
				valueChanged();
			}
		});
		dropdownButton.getPopupMenu().add(menuItem);

		menuItem = new XMenuItem(I18NManager.getMessage(choice1));
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PROPERTIE = XFilterAllOrChoosePanel.this.property1;
				valueChanged();
			}
		});
		dropdownButton.getPopupMenu().add(menuItem);

		menuItem = new XMenuItem(I18NManager.getMessage(choice2));
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PROPERTIE = XFilterAllOrChoosePanel.this.property2;
				valueChanged();
			}
		});
		dropdownButton.getPopupMenu().add(menuItem);

		add(dropdownButton.getComponent(), "Center");
	}

	protected void valueChanged()
	{
		super.valueChanged();
		// The label follows the stored key; null shows an empty label.
		if (PROPERTIE == property1)
		{
			dropdownButton.setText(I18NManager.getMessage(choice1));
		}
		else if (PROPERTIE == property2)
		{
			dropdownButton.setText(I18NManager.getMessage(choice2));
		}
		else
		{
			dropdownButton.setText("");
		}
	}

	public void loadProperties(Properties props)
	{
		// property1 is tested first, so if both keys are present the first choice wins; unlike the
		// menu actions, this does not call valueChanged.
		if ( props.containsKey(property1))
		{
			PROPERTIE = property1;
			dropdownButton.setText(I18NManager.getMessage(choice1));
		}
		else if (props.containsKey(property2) )
		{
			PROPERTIE = property2;
			dropdownButton.setText(I18NManager.getMessage(choice2));
		}
		else
		{
			PROPERTIE = null;
			dropdownButton.setText(I18NManager.getMessage(""));
		}
	}

	public void saveProperties(Properties props)
	{
		// At most one key is left in props: with choice2 selected, props ends with property2=1 and
		// property1 removed.
		if (PROPERTIE == property1)
		{
			props.setProperty(property1, "1");
			props.remove(property2);
		}
		else if (PROPERTIE == property2)
		{
			props.setProperty(property2, "1");
			props.remove(property1);
		}
		else
		{
			props.remove(property1);
			props.remove(property2);
		}
	}
}
