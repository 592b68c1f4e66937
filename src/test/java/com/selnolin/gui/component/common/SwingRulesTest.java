package com.selnolin.gui.component.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.gui.common.IconVariables;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class SwingRulesTest {

    /**
     * The chat and data tab fields cap their text through this document: a typed text that would
     * go past the limit is refused, one that fits is kept.
     */
    @Test
    void textFieldLimitRefusesTextPastItsLength() {
        JTextField field = new JTextField();
        field.setDocument(new JTextFieldLimit(5));
        field.setText("abc");
        field.setCaretPosition(3);
        field.replaceSelection("def");
        assertEquals("abc", field.getText());
        field.replaceSelection("de");
        assertEquals("abcde", field.getText());
    }

    /**
     * Buttons that do not fit in the panel's width go to a new row, and the preferred height
     * counts every row, so the panel is not cut off.
     */
    @Test
    void wrapLayoutCountsEveryRowInThePreferredHeight() {
        JPanel panel = new JPanel(new WrapLayout(WrapLayout.LEFT));
        for (int i = 0; i < 4; i++) {
            JPanel button = new JPanel();
            button.setPreferredSize(new Dimension(100, 20));
            panel.add(button);
        }
        // Default gaps of 5: four 100 px components in a 230 px panel fit two per row.
        panel.setSize(230, 10);
        assertEquals(2 * 20 + 5 + 2 * 5, panel.getPreferredSize().height);
        panel.setSize(1000, 10);
        assertEquals(20 + 2 * 5, panel.getPreferredSize().height);
    }

    /**
     * The icon constants all load when their interface is first used; an image that is not on
     * the classpath gives an empty icon instead of failing them all.
     */
    @Test
    void iconsLoadAndAMissingImageGivesAnEmptyIcon() {
        assertEquals(12, IconVariables.GENERAL_OK_ICON.getIconWidth());
        XImageIcon missing = XImageIcon.getIcon("/images/no-such-image.png");
        assertNull(missing.getImage());
        assertTrue(missing.getIconWidth() <= 0);
    }
}
