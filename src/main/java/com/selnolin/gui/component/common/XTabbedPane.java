/*
 * Declares the tabbed-pane operations the GUI uses: adding, inserting and removing tabs, tab
 * titles, colours and visibility, selection and change listeners, and tab placement. It also
 * covers bold selected tabs, scroll buttons, components before and after the tab area, and
 * reordering tabs by dragging.
 */
package com.selnolin.gui.component.common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public interface XTabbedPane extends XComponent {

    void setPaintSelectedTabBold(Boolean paintSelectedTabBold, boolean redraw);

    void setShowScrollButtons(Boolean showScrollButtons);

    void setTabVisible(int index, boolean tabVisible);

    void setLeadingTabAreaComponent(JComponent component);

    void setTrailingTabAreaComponent(JComponent component);

    public void addTab(String title, Component component);

    void addTab(String title, Icon icon, Component component);

    void insertTab(String title, Icon icon, Component component, String tip, int index);

    void setForegroundAt(int index, Color color);

    int getSelectedIndex();

    void setSelectedIndex(int index);

    int getTabCount();

    Component getComponentAt(int index);

    void setTitleAt(int index, String title);

    void setTabPlacement(int tabPosition);

    void remove(int index);

    void removeAll();

    void addChangeListener(ChangeListener changeListener);

    public void removeChangeListener(ChangeListener changeListener);

    void setTabReorderByDraggingEnabled(Boolean reorder);


}
