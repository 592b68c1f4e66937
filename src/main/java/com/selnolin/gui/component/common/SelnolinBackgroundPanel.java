/*
 * Provides a JPanel filled with the subscription background colour, laid out with a gap-free
 * BorderLayout unless a layout manager is passed in.
 */
package com.selnolin.gui.component.common;

import com.selnolin.gui.common.ColorVariables;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class SelnolinBackgroundPanel extends JPanel implements ColorVariables {
  public SelnolinBackgroundPanel() {
    super(new BorderLayout(0, 0));
    setBackground(subscriptionBackground);
  }

  public SelnolinBackgroundPanel(final LayoutManager layout) {
    super(layout);
    setBackground(subscriptionBackground);
  }
}
