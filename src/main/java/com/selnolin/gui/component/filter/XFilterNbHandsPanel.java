/*
 * Implements a single-value hand-count filter, where `value` holds the chosen threshold and 0
 * means no filter. `comboShowing` rebuilds the combo popup on each opening, with an "all" item
 * plus three submenus of fixed numbers. Each item stores its number in `value` and calls
 * `valueChanged`, which refreshes the combo text, icon and background through `updateDescription`.
 * `loadProperties` reads the number from the property key given to the constructor.
 * `saveProperties` writes it only when positive, so the key is absent whenever `value` is 0 or
 * less. The constructor fills the combo before assigning `PROPERTY`, so `PROPERTY` is still null
 * while `initCombosAndButtons` runs.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.filter.models.XFilterPanel;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Filter nb hands panel
 */
public class XFilterNbHandsPanel extends XFilterPanel implements GlobalVariables {

	/**
	 * Each entry of these three arrays becomes one item in the small, medium or big submenu, and
	 * that number is both the item's label and the value it stores.
	 */
	private static final int[] valuesCBOXsmall = new int[] { 10, 20, 30, 50, 70, 100, 150, 200, 250, 300, 350 };
	private static final int[] valuesCBOXmedium = new int[] { 400, 450, 500, 600, 700, 800, 1000, 1250, 1500 };
	private static final int[] valuesCBOXbig = new int[] { 2000, 3000, 4000, 5000, 10000, 15000, 20000, 30000, 50000, 100000 };

	/**
	 * Nb hands
	 */
	protected int value;

	/**
	 * I18N key of the filter
	 */
	protected String keyFilter = "filter.navigation.nbhands";

	/**
	 * Property for nbhands
	 */
	protected String PROPERTY;

	/** Builder */
	public XFilterNbHandsPanel(String title, String property) {
		super(I18NManager.getMessage(title), false);

		initCombosAndButtons();
		this.PROPERTY = property;

	}

	/**
	 * Inits combo
	 */
	protected void initCombosAndButtons() {
		combo.setText("");

		// 0 is the unfiltered state that `updateDescription` and `saveProperties` test for.
		value = 0;
	}

	/**
	 * @see com.selnolin.gui.component.filter.models.XFilterPanel#comboShowing()
	 */
	@Override
	protected void comboShowing() {

		// The popup is emptied before each rebuild; otherwise every opening would append another
		// full set of items.
		combo.getPopupMenu().removeAll();

		JMenuItem menuNone = new XMenuItem(I18NManager.getMessage("filter.navigation.nbhands.all"));
		menuNone.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent evt) {
			// The text set here does not stay, because `valueChanged` reaches `updateDescription`,
			// which shows `allMessage` whenever `value` is 0.
			combo.setText(menuNone.getText());
			value = 0;
			valueChanged();
		}});
		combo.getPopupMenu().add(menuNone);

		JMenu menuLow = new XMenu(I18NManager.getMessage("filter.nbhands.small"));
		combo.getPopupMenu().add(menuLow);
		// Creating menus
		for (int value : valuesCBOXsmall) {
			// Copied into a final local so the anonymous listener captures this iteration's
			// number.
			final int currentValue = value;
			final JMenuItem menu = new XMenuItem("" + currentValue);
			menu.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent evt) {
				combo.setText(menu.getText());
				// Qualified because the loop variable named `value` shadows the field inside this
				// loop.
				XFilterNbHandsPanel.this.value = currentValue;
				valueChanged();
			}});
			menuLow.add(menu);
		}

		JMenu menuMedium = new XMenu(I18NManager.getMessage("filter.nbhands.medium"));
		combo.getPopupMenu().add(menuMedium);
		// Creating menus
		for (int value : valuesCBOXmedium) {
			final int currentValue = value;
			final JMenuItem menu = new XMenuItem("" + currentValue);
			menu.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent evt) {
				combo.setText(menu.getText());
				XFilterNbHandsPanel.this.value = currentValue;
				valueChanged();
			}});
			menuMedium.add(menu);
		}

		JMenu menuBig = new XMenu(I18NManager.getMessage("filter.nbhands.big"));
		combo.getPopupMenu().add(menuBig);
		// Creating menus
		for (int value : valuesCBOXbig) {
			final int currentValue = value;
			final JMenuItem menu = new XMenuItem("" + currentValue);
			menu.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent evt) {
				combo.setText(menu.getText());
				XFilterNbHandsPanel.this.value = currentValue;
				valueChanged();
			}});
			menuBig.add(menu);
		}

		// ResizingMenu
		combo.getPopupMenu().setPreferredSize(new Dimension(combo.getBounds().width, combo.getPopupMenu().getComponentCount() * elementsDimension.height));

	}

	@Override
	public void loadProperties(Properties props) {
		if (props.containsKey(PROPERTY)) {
			// A stored string that is not a decimal integer makes `parseInt` throw
			// `NumberFormatException` out of this method.
			value = Integer.parseInt((String) props.get(PROPERTY));
		} else {
			value = 0;
		}

		// Only the display is refreshed here; `super.valueChanged` is not called, unlike when a
		// menu item is picked.
		updateDescription();
	}

	@Override
	public void saveProperties(Properties props) {
		// For example, `value` 500 is stored as "500", while 0 removes the key.
		if (value > 0) {
			props.setProperty(PROPERTY, "" + value);
		} else {
			props.remove(PROPERTY);
		}
	}

	@Override
	public void valueChanged() {
		// The parent's handling runs first, then the combo is redrawn from the new `value`.
		super.valueChanged();

		updateDescription();
	}

	/**
	 * @see com.selnolin.gui.component.filter.models.XFilterPanel#updateDescription()
	 */
	@Override
	public void updateDescription() {
		// For 0 the combo shows `allMessage` on `handButtonsColor`; any other value, e.g. 1250,
		// shows "1250" on `darkBlueColor` with the filtered icon.
		if (value == 0) {
			getMenuToggle().setIcon(notFilteredSquareIcon);
			combo.setText(allMessage);
			combo.putXClientProperty("Synthetica.background", handButtonsColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
		} else {
			getMenuToggle().setIcon(filteredIcon);
			combo.setText(value + "");
			combo.putXClientProperty("Synthetica.background", darkBlueColor);
			combo.putXClientProperty("Synthetica.background.alpha", 1f);
		}

	}

}
