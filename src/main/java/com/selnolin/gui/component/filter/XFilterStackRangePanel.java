/*
 * Edits a big-blind stack range through min and max fields and writes it into a
 * StatisticConfiguration. loadProperties supplies the configuration and fills the fields; until it
 * has run, edits are not saved. valueChanged saves first and notifies only when the stored range
 * actually changed. It raises typing during that notification, so a loadProperties call made from
 * it keeps the fields as the user typed them.
 */
package com.selnolin.gui.component.filter;

import com.selnolin.gui.component.filter.models.XFilterMinMaxManualPanel;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;

import java.util.Objects;

public class XFilterStackRangePanel extends XFilterMinMaxManualPanel {
    private StatisticConfiguration config = null;
    private boolean typing = false;

    public XFilterStackRangePanel() {
        super("filter.stack.bb", "bb_min", "bb_max");
        final String rule = I18NManager.getMessage("filter.stack.bb.stat_rule");
        setToolTipText(rule);
        minField.getComponent().setToolTipText(rule);
        maxField.getComponent().setToolTipText(rule);
    }

   @Override
   public void valueChanged() {
      // saveProperties runs here for its side effect of writing the range; the parent hook and
      // rangeChanged fire only when it reports a change.
      if (config != null && saveProperties(config)) {
         typing = true;
         try {
            super.valueChanged();
            rangeChanged();
         } finally {
            typing = false;
         }
      }
   }

   protected void rangeChanged() {}

   public void loadProperties(StatisticConfiguration config) {
      this.config = config;
      // While this panel is notifying, the new config is kept but the fields are not overwritten
      // with the values just saved from them.
      if (typing) {
         return;
      }

      loading = true;

      minField.setValue(config.getStackMin());
      maxField.setValue(config.getStackMax());

      loading = false;
   }

   public boolean saveProperties(StatisticConfiguration config) {
       Float min = null;
       Float max = null;
       try {
           // A field that cannot be read leaves its bound null, and that null is passed on to
           // setStackRange.
           min = readValue(minField);
       } catch (Exception e) {}
       try {
           max = readValue(maxField);
       } catch (Exception e) {}
       // Reversed bounds are swapped before storing, e.g. min 50 and max 20 are stored as 20 to
       // 50.
       if (min != null && max != null && min > max) {
           final Float lower = max;
           max = min;
           min = lower;
       }
       final Float oldMin = config.getStackMin();
       final Float oldMax = config.getStackMax();
       config.setStackRange(min, max);
       // The stored values are compared after setStackRange rather than against min and max, so
       // any adjustment the config makes counts toward the result.
       return !Objects.equals(oldMin, config.getStackMin()) || !Objects.equals(oldMax, config.getStackMax());
   }
}
