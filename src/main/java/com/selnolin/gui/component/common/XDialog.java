/*
 * Provides the base dialog that routes the window's close box to an overridable close(), which
 * hides the dialog, and runs GraphicsUtils.initFrame the first time the dialog is shown. During
 * construction it searches the layered pane for a title pane, as recognised by the GUI service,
 * colours it dark grey and keeps it. setTitle, setVisibleTitle and hideVisibleTitle then edit the
 * label at a fixed child index of that pane. It also holds a cancelled flag for the Cancelable
 * interface.
 */
package com.selnolin.gui.component.common;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.utils.GraphicsUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.Cancelable;
import com.selnolin.x3.common.GlobalVariables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class XDialog extends JDialog implements GlobalVariables, Cancelable {

    private boolean cancelled = false;

    public XDialog() {
        this(SelnolinWindow.getWindow());
    }

    public XDialog(Window parent) {
        this(parent, "");
    }

    public XDialog(Window parent, String title) {
        super(parent, title);
        init();
    }

    public XDialog(JFrame parent, String title) {
        super(parent, title);
        init();
    }

    /**
     * Cleared by the first setVisible(true), so initFrame runs only once, after the window is
     * already showing.
     */
    boolean firstShow = true;

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible && firstShow) {
            GraphicsUtils.initFrame(this);
        }
        if (visible) {
            firstShow = false;
        }
    }

    protected void init() {
        // Closing is left entirely to close(), so a subclass that overrides it decides whether the
        // dialog actually hides.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        showComponents(getLayeredPane(), 0);
    }

    /**
     * Read once when the class loads, so every XDialog looks for its label at the same child index
     * of the title pane.
     */
    private static final int labelIndex = SelnolinApplication.getGuiService().getWindowToolbarLabelIndex();
    private JComponent titleLabel = null;

    /**
     * Walks depth first from the given component; every child at any depth is cast to JComponent.
     */
    private void showComponents(JComponent comp, int level) {
        if (SelnolinApplication.getGuiService().isTitlePane(comp)) {
            titleLabel = comp;
            titleLabel.setOpaque(true);
            titleLabel.setBackground(new Color(65, 65, 65));
            ((JLabel) titleLabel.getComponent(labelIndex)).setOpaque(true);
            ((JLabel) titleLabel.getComponent(labelIndex)).setBackground(titleLabel.getBackground());
        }
        // Recurses even below a found title pane; if several components match, the last one
        // visited is kept.
        for (Component _comp : comp.getComponents()) {
            showComponents((JComponent) _comp, level + 1);
        }
    }

    protected boolean canMove() {
        return true;
    }

    protected void close() {
        this.setVisible(false);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // Removes every occurrence of "SELNOLIN:" from the shown text only, so getTitle() still
        // returns the full title. For example, "SELNOLIN:Report" shows as "Report".
        setVisibleTitle(getTitle().replace("SELNOLIN:", ""));
    }

    /**
     * Writes into the title pane found during init. Without one (the window system draws the
     * title bar), the frame title set by setTitle is all there is.
     */
    public void setVisibleTitle(String text) {
        if (titleLabel == null) return;
        ((JLabel) titleLabel.getComponent(labelIndex)).setText(text);
        ((JLabel) titleLabel.getComponent(labelIndex)).repaint();
        ((JLabel) titleLabel.getComponent(labelIndex)).revalidate();
    }

    public void hideVisibleTitle() {
        // Hides the text by painting it in the title pane's background colour; the text itself is
        // kept, and setVisibleTitle does not restore the colour.
        if (titleLabel == null) return;
        ((JLabel) titleLabel.getComponent(labelIndex)).setForeground(titleLabel.getBackground());
        ((JLabel) titleLabel.getComponent(labelIndex)).repaint();
        ((JLabel) titleLabel.getComponent(labelIndex)).revalidate();
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Only stores the flag; isCancelled is the only place this class reads it.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;

    }
}
