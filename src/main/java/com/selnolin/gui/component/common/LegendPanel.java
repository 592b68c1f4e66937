/*
 * Keeps a weak registry of every legend panel built, each of which takes its visibility from the
 * parameter when constructed. Nothing here listens for the parameter, so updatePanels must be
 * called after it changes.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.application.SelnolinApplication;

import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JPanel;

/**
 * Panel for the legend under a list. All legend panels are shown or hidden together, following
 * the "display.legends" parameter; updatePanels applies a change of it to every open panel.
 */
public class LegendPanel extends JPanel {

    /**
     * Weak, so that a discarded panel can still be collected.
     */
    private static final Set<LegendPanel> panels = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<LegendPanel, Boolean>()));

    public LegendPanel(LayoutManager layout) {
        super(layout);
        // Registered before the first setVisible, so the panel is reached by updatePanels from the
        // moment it exists.
        panels.add(this);
        setVisible(isShown());
    }

    private static boolean isShown() {
        return SelnolinApplication.getParametersService().getPropertyBoolean("display.legends", true);
    }

    public static void updatePanels() {
        // Read once, so every panel gets the same value even if the parameter changes during the
        // loop.
        boolean shown = isShown();
        // The ArrayList constructor copies through the synchronized set's toArray, under its lock,
        // so the loop never walks the live weak map while another thread adds a panel or the
        // collector drops one.
        for (LegendPanel panel : new ArrayList<LegendPanel>(panels)) {
            panel.setVisible(shown);
        }
    }
}
