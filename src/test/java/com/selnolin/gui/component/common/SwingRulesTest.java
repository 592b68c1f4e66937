package com.selnolin.gui.component.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.filter.XFilterPlayerNamePanel;
import com.selnolin.gui.component.filter.models.XFilterButtonsPanelV2;
import com.selnolin.gui.exit.ExitDialog;
import com.selnolin.gui.hud.preferredseat.PreferredSeatDialog;
import com.selnolin.gui.hud.preferredseat.PreferredSeatListPanel;
import com.selnolin.gui.parameter.PreferredSeatDetailsPanel;
import com.selnolin.testsupport.Panes;
import com.selnolin.testsupport.TestInstall;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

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

    /**
     * A filter drop-down (here the positions) fills its popup only as the popup opens: a click
     * shows it with the filter's boxes.
     */
    @Test
    void filterDropDownOpensOnAClick() throws Exception {
        TestInstall.prepare();
        JFrame frame = new JFrame();
        try {
            AbstractButton[] combo = new AbstractButton[1];
            SwingUtilities.invokeAndWait(() -> {
                XFilterButtonsPanelV2 positions = new XFilterButtonsPanelV2(1);
                frame.add(positions);
                frame.pack();
                frame.setVisible(true);
                combo[0] = Panes.find(positions, AbstractButton.class);
                combo[0].doClick();
            });
            XHandDropDownButton dropDown = (XHandDropDownButton) combo[0];
            assertTrue(dropDown.getPopupMenu().isVisible());
            assertNotNull(Panes.find(dropDown.getPopupMenu(), JHandCheckBox.class));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Typing in the player name field reaches the filter's change, and the change may set the
     * field's text again, as the module's reload does.
     */
    @Test
    void playerNameFieldLetsItsChangeSetTheText() throws Exception {
        TestInstall.prepare();
        AtomicInteger changes = new AtomicInteger();
        JTextField[] field = new JTextField[1];
        SwingUtilities.invokeAndWait(() -> {
            XFilterPlayerNamePanel name = new XFilterPlayerNamePanel("filter.navigation.name.player", "player_name", true) {
                @Override
                public void valueChanged() {
                    changes.incrementAndGet();
                    Properties reloaded = new Properties();
                    reloaded.setProperty("player_name", "Cleo");
                    loadProperties(reloaded);
                }
            };
            field[0] = Panes.find(name, JTextField.class);
            field[0].replaceSelection("Cl");
        });
        SwingUtilities.invokeAndWait(() -> {
        });
        assertTrue(changes.get() > 0);
        assertEquals("Cleo", field[0].getText());
    }

    /**
     * A search view handed to its module puts its filters back into the module's search node,
     * which clears its own first: the view keeps them.
     */
    @Test
    void searchViewKeepsItsFiltersWhenPutBack() throws Exception {
        TestInstall.prepare();
        FilterNode search = new FilterNode(3, 1, "search", "player_name=Cleo\n");
        search.setSearch(true);
        GlobalNavigationNode view = new GlobalNavigationNode();
        view.setFilterNode(search);
        GlobalNavigationNode shown = new GlobalNavigationNode(view);
        search.setFiltersProperties(shown.getFilterNode().getFilters());
        assertEquals("Cleo", search.getFilters().getProperty("player_name"));
    }

    /**
     * The exit question can be cancelled: Cancel hides it and the program goes on.
     */
    @Test
    void exitQuestionCanBeCancelled() throws Exception {
        TestInstall.startProgram();
        SelnolinWindow window = SelnolinWindow.getWindow();
        ExitDialog[] dialog = new ExitDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new ExitDialog());
        window.setExiting(true);
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
        try {
            for (int i = 0; i < 200 && !dialog[0].isShowing(); i++)
                Thread.sleep(50);
            AbstractButton cancel = Panes.button(dialog[0].getContentPane(), I18NManager.getMessage("general.buttons.cancel"));
            assertNotNull(cancel);
            SwingUtilities.invokeAndWait(cancel::doClick);
            assertFalse(dialog[0].isVisible());
            assertFalse(window.isExiting());
        } finally {
            SwingUtilities.invokeAndWait(() -> dialog[0].setVisible(false));
        }
    }

    /**
     * HUD ▸ Preferred seats: each site's details panel, until a site is loaded into it, shows its
     * own no-data text (choose a site and a table size), not the tables' generic one.
     */
    @Test
    void detailsPanelShowsItsCallersNoDataText() throws Exception {
        TestInstall.updateData();
        List<String> texts = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            PreferredSeatDialog dialog = new PreferredSeatDialog(SelnolinWindow.getWindow());
            PreferredSeatListPanel list = (PreferredSeatListPanel) dialog.getModule().getSubModule(1);
            for (PreferredSeatDetailsPanel details : list.getPreferredSeatDetailsPanels().values()) {
                texts.add(Panes.find(Panes.find(details, NoDataPanel.class), JLabel.class).getText());
            }
            dialog.dispose();
        });
        assertFalse(texts.isEmpty());
        for (String text : texts) {
            assertEquals(I18NManager.getMessage("hud.preferred_seat.details.nodata_text"), text);
        }
    }
}
