/*
 * Undecorated, transparent utility dialog whose content pane is a ShadowPane that paints a filled
 * background and a matte border, in colours read from overridable getters. After init, the
 * two-argument add puts components into an inner panel inside that border. The window shape is
 * recomputed on each resize, with rounded corners only when a subclass returns true from
 * isRounded.
 */
package com.selnolin.x3.gui.hud.common;

import com.selnolin.x3.common.GlobalVariables;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.MatteBorder;

public class HudDialog extends JDialog implements GlobalVariables {

    /**
     * Stays false until init has installed the shadow pane, so add calls made earlier, including
     * Swing's own add of the root pane while the JDialog constructor runs, go to the dialog
     * itself.
     */
    private boolean inited = false;
    private final JPanel centerPanel = new JPanel(new BorderLayout(0, 0));

    public HudDialog(Window parent) {
        super(parent, "");
        init();
    }

    protected void init() {
        setUndecorated(true);
        getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        // Fully transparent window background, so only what ShadowPane paints is visible.
        setBackground(new Color(0, 0, 0, 0));

        ShadowPane shadowPane = new ShadowPane();

        centerPanel.setOpaque(false);
        shadowPane.add(centerPanel, BorderLayout.CENTER);
        setContentPane(shadowPane);
        setType(Window.Type.UTILITY);
        // Set only after the content pane is in place; from here on, add redirects to centerPanel.
        inited = true;
        updateRoundState();

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) { updateRoundState(); }
        });
    }

    public void updateRoundState() {
        // Corners use a 16-pixel arc width and height, and the shape always spans the full current
        // size.
        if (isRounded()) setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 16, 16));
        else setShape(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
    }

    protected boolean isRounded() { return false; }

    @Override
    public void add(Component comp, Object constraint) {
        if (!inited) {
            super.add(comp, constraint);
        } else {
            centerPanel.add(comp, constraint);
        }
    }

    protected boolean dragging = false;
    protected Point lastLocation = null;

    protected boolean canMove() { return true;}

    protected void close() {
        setVisible(false);
    }

    protected boolean hasCloseButton() {
        return true;
    }

    public class ShadowPane extends JPanel {

        public ShadowPane() {
            setLayout(new BorderLayout(0, 0));
            setOpaque(false);
            setBackground(getDialogBackground());
            // paintBorder reloads the inherited colour field from getDialogBackground on every
            // paint, so a background that changes later also recolours the border.
            setBorder(new MatteBorder(getBorderWidth(), getBorderWidth(), getBorderWidth(), getBorderWidth(), getDialogBackground()) {
                @Override
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                    color = getDialogBackground();
                    super.paintBorder(c, g, x, y, width, height);
                }
            });
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Draw the background
            Graphics2D g2d = (Graphics2D) g.create();
            // Drawing happens on a copy of the Graphics, so the composite does not reach
            // super.paintComponent; getTransparency sets the alpha, where 1 is fully opaque.
            g2d.setPaint(getDialogBackground());
            g2d.setComposite(AlphaComposite.SrcOver.derive(getTransparency()));
            g2d.fillRect(0, 0, getWidth(), getHeight());
            g2d.dispose();
            super.paintComponent(g);
        }
    }

    public Color getDialogBackground() { return Color.BLACK;}

    public float getTransparency() { return 1;}

    public int getBorderWidth() { return 3;}
}
