/*
 * Shows a 13 by 13 grid of starting hands, with each cell colored and labelled by how many hands a
 * result list holds for it. The constructor builds one label per hand and files it, with its name,
 * under the hand's new value from the game service. setResults then looks up results by
 * getIndexInt in the same slots. Subclasses decide what a double-click on a cell with data does.
 */
package com.selnolin.gui.hand.result;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.HoleCards;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hand.common.HandResult;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public abstract class StartingHandsMatrix extends JPanel implements ColorVariables {

  /**
   * Ranks run from high to low, so the card at the smaller grid index is always the higher one.
   */
  private static final String[] CARDS = new String[] { "A", "K", "Q", "J", "T", "9", "8", "7", "6", "5", "4", "3", "2" };

  private static final Color EMPTY_COLOR = new Color(45, 45, 45);
  private static final Color FULL_COLOR = new Color(246, 146, 16);

  private static final Dimension cellDimension = new Dimension(52, 38);

  /**
   * Indexed by hole-card value; setResults touches slots 1 to 169, and slot 0 is never used.
   */
  private final JLabel[] cells = new JLabel[170];
  private final String[] names = new String[170];
  private final HandResult[] results = new HandResult[170];

  public StartingHandsMatrix() {
    super(new GridBagLayout());
    setOpaque(false);

    JPanel grid = new JPanel(new GridLayout(13, 13, 1, 1));
    grid.setBorder(new EmptyBorder(10, 10, 10, 10));

    for (int line = 0; line < 13; line++) {
      for (int column = 0; column < 13; column++) {
        String name;
        if (line == column)
          name = CARDS[line] + CARDS[column];
        else if (line > column)
          name = CARDS[column] + CARDS[line] + "o";
        else
          name = CARDS[line] + CARDS[column] + "s";
        int value = ((HoleCards) SelnolinApplication.getGameService().getHoleCards().get(name)).getNewValue();

        JLabel cell = new JLabel("", SwingConstants.CENTER);
        cell.setOpaque(true);
        cell.setPreferredSize(cellDimension);
        cell.setFont(cell.getFont().deriveFont(Font.BOLD));
        cell.addMouseListener(new MouseAdapter() {
          @Override
          public void mouseClicked(MouseEvent e) {
            // The listener captures value, so it reads whatever result setResults last stored in
            // this cell's slot.
            if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && results[value] != null) {
              handsDoubleClicked(results[value]);
            }
          }
        });
        cells[value] = cell;
        names[value] = name;
        grid.add(cell);
      }
    }

    JPanel centered = new JPanel(new BorderLayout(0, 0));
    centered.setOpaque(false);
    centered.add(grid, BorderLayout.CENTER);

    add(centered);

    // Painting with no data at build time shows every cell in the empty color with a "-" count.
    setResults(null, 0);
  }

  protected abstract void handsDoubleClicked(HandResult result);

  public void setResults(List<HandResult> allHands, int totalHands) {
    // Clearing first means hands missing from the new list show as empty instead of keeping old
    // data.
    for (int id = 1; id < results.length; id++) {
      results[id] = null;
    }

    int maxHands = 0;
    if (allHands != null) {
      for (HandResult result : allHands) {
        int id = result.getIndexInt();
        // Indexes outside 1 to 169 are skipped, and maxHands only counts the results that were
        // kept.
        if (id >= 1 && id < results.length) {
          results[id] = result;
          maxHands = Math.max(maxHands, result.getNbHands());
        }
      }
    }

    for (int id = 1; id < results.length; id++) {
      HandResult result = results[id];
      int nbHands = (result == null) ? 0 : result.getNbHands();
      // The square root lifts small counts. With maxHands 100, a cell with 25 hands gets
      // sqrt(0.25) = 0.5, while a linear scale would give 0.25.
      float percent = (maxHands == 0) ? 0 : (float) Math.sqrt((double) nbHands / (double) maxHands);
      Color background = blend(EMPTY_COLOR, FULL_COLOR, percent);
      cells[id].setBackground(background);
      cells[id].setForeground((nbHands == 0) ? Color.GRAY : GuiUtils.getContrastingForeground(background));
      cells[id].setText("<html><center>" + names[id] + "<br>" + ((nbHands == 0) ? "-" : nbHands) + "</center></html>");
      cells[id].setCursor((nbHands == 0) ? Cursor.getDefaultCursor() : Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      // The bb/100 part is built only when nbHands is non-zero, which means result is not null
      // there. The percentage is of totalHands, and a zero total gives 0 instead of dividing by
      // zero.
      cells[id].setToolTipText((nbHands == 0) ? names[id] :
        I18NManager.getMessage("handsresult.matrix.cell")
        .replace("[HAND]", names[id])
        .replace("[HANDS]", "" + nbHands)
        .replace("[PERCENT]", "" + SelnolinUtils.getDecimalFloat((totalHands == 0) ? 0 : 100 * nbHands / (float) totalHands, 1))
        .replace("[BB100]", "" + SelnolinUtils.getDecimalFloat(result.getBb100(), 1)));
    }

    repaint();
  }

  /**
   * Interpolates each channel linearly and rounds it. At 0.5 between the empty and full colors,
   * red is 45 + 201 × 0.5 = 145.5, which rounds to 146. Green is 45 + 101 × 0.5 = 95.5, which
   * rounds to 96. Blue is 45 − 29 × 0.5 = 30.5, which rounds to 31.
   */
  private static Color blend(Color cold, Color hot, float percent) {
    return new Color(
        Math.round(cold.getRed() + (hot.getRed() - cold.getRed()) * percent),
        Math.round(cold.getGreen() + (hot.getGreen() - cold.getGreen()) * percent),
        Math.round(cold.getBlue() + (hot.getBlue() - cold.getBlue()) * percent));
  }
}
