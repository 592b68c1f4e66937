/*
 * Most declarations repeat public JComponent signatures, so a JComponent subclass that implements
 * the interface gets them by inheritance. getComponent and putXClientProperty must be written, and
 * setFocusPainted too unless the class is a button.
 */
package com.selnolin.gui.component.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Common contract of the components made by the GUI service. getComponent gives the Swing
 * component to add to a container; the other calls are the JComponent ones callers make directly.
 */
public interface XComponent {

    /**
     * For a class that is itself the component, returning this is enough.
     */
    JComponent getComponent();

    /**
     * Sets a look-and-feel client property, for example "Synthetica.background".
     */
    void putXClientProperty(Object name, Object value);

    /**
     * Declared by AbstractButton, not JComponent, so a non-button implementation needs its own
     * version.
     */
    void setFocusPainted(boolean focusPainted);

    void setPreferredSize(Dimension preferredSize);

    Dimension getPreferredSize();

    Dimension getSize();

    Rectangle getBounds();

    int getWidth();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void setVisible(boolean visible);

    boolean isVisible();

    void setForeground(Color color);

    void setBackground(Color color);

    void setOpaque(boolean opaque);

    Font getFont();

    void setFont(Font font);

    void setToolTipText(String text);

    void setBorder(Border border);

    void repaint();
}
