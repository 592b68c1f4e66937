/*
 * Declares the contract for a clickable button that opens a popup menu. It covers access to the
 * menu and inserting separators, action listeners and simulated clicks, and text, icon, alignment
 * and cursor settings. It also has hooks that take a Swing Action for state and enabled changes,
 * each returning an XHandDropDownButton.
 */
package com.selnolin.gui.component.common;

import java.awt.Cursor;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

public interface XHandDropDownButton extends XComponent {
	JPopupMenu getPopupMenu();
	
	public void addSeparator();
	
	public void addActionListener(ActionListener action);

	public void doClick();

	public void setCursor(Cursor cursor);

	public void setText(String text);

	public void setIcon(Icon icon);

	public void setHorizontalTextPosition(int textPosition);

	public void setVerticalTextPosition(int textPosition);

	public void setHorizontalAlignment(int alignment);

	public void setContentAreaFilled(boolean contentAreaFilled);

	public void setIconTextGap(int iconTextGap);
	
	public XHandDropDownButton onStateChanged(Action action);

	public XHandDropDownButton onEnabledChanged(Action action);

	public ActionListener[] getActionListeners();

	public Icon getIcon();
	
	public String getText();
	
	public XHandDropDownButton setAlignment(int alignment);

	void setArrowVisible(boolean visible);
}
