/*
 * Adapts the JIDE tabbed pane to the application's tab interface by mapping each call onto a JIDE
 * setting. Bold tabs, scroll buttons and leading or trailing components go straight to JIDE, and
 * hiding a tab keeps every tab index stable.
 */
package com.selnolin.x3.gui.component.common;

import com.jidesoft.swing.JideTabbedPane;
import com.selnolin.gui.component.common.XTabbedPane;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Tabs with components before and after the tab row.
 */
public class MacOSTabbedPane extends JideTabbedPane implements XTabbedPane {

	@Override
	public void setPaintSelectedTabBold(Boolean paintSelectedTabBold, boolean redraw) {
		setBoldActiveTab(paintSelectedTabBold);
		if (redraw) {
			// Without a redraw, the new weight shows only at the next repaint.
			repaint();
		}
	}

	@Override
	public void setShowScrollButtons(Boolean showScrollButtons) {
		setShowTabButtons(showScrollButtons);
	}

	/**
	 * A hidden tab keeps its index: it is disabled and shows nothing but a sliver in the tab row.
	 */
	@Override
	public void setTabVisible(int index, boolean tabVisible) {
		// An empty JLabel replaces the title and icon, and null brings back the default tab
		// rendering.
		setTabComponentAt(index, tabVisible ? null : new JLabel());
		// Disabling the tab stops a click from selecting it while it is hidden.
		setEnabledAt(index, tabVisible);
	}

	@Override
	public void setLeadingTabAreaComponent(JComponent component) {
		setTabLeadingComponent(component);
	}

	@Override
	public void setTrailingTabAreaComponent(JComponent component) {
		setTabTrailingComponent(component);
	}

	/**
	 * Tabs cannot be dragged to another place here, which is what every caller asks.
	 */
	@Override
	public void setTabReorderByDraggingEnabled(Boolean reorder) {
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void putXClientProperty(Object name, Object value) {
		putClientProperty(name, value);
	}

	/**
	 * Tabs paint no focus mark here.
	 */
	@Override
	public void setFocusPainted(boolean paint) {
	}
}
