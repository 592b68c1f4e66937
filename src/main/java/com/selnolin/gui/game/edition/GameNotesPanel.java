/*
 * Shows and edits the notes of one poker game in a length-limited text area. reload must be called
 * before apply, because apply reads the game that reload stores. reload fetches the notes from the
 * game service and records the text as loaded. apply saves only when the text differs from that
 * record, sets the game's notes flag and updates the matching row in a main-panel table. A
 * menu-shortcut+T key binding inserts a bracketed timestamp at the caret.
 */
package com.selnolin.gui.game.edition;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class GameNotesPanel extends JPanel implements GlobalVariables {

    private PokerGame game;
    private final JTextArea notesArea = new JTextArea();
    /**
     * Baseline for change detection in apply; reload overwrites it.
     */
    private String loadedNotes = "";

    public GameNotesPanel() {
        super(new BorderLayout(0, 0));
        XScrollPane scroll = new XScrollPane(notesArea);

        setBorder(new EmptyBorder(10, 10, 10, 10));
        notesArea.setSelectedTextColor(Color.WHITE);

        add(scroll, BorderLayout.CENTER);

        notesArea.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
            }

            @Override
            public void focusGained(FocusEvent e) {
                // Selecting everything on focus lets typing replace the whole note.
                notesArea.selectAll();
            }
        });

        notesArea.setDocument(new PlainDocument() {

            @Override
            public void insertString(int offs, String text, AttributeSet attrs) throws BadLocationException {

                // Notes are limited to fewer than 1024 characters
                if (text == null || notesArea.getText().length() + text.length() >= 1024) {
                    return;
                }

                super.insertString(offs, text, attrs);
            }
        });
        GuiUtils.installUndo(notesArea);
        scroll.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("opponents.global_dialog.notes")));

        // Insert actual date shortcut : menu shortcut key + T
        int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_T, shortcut);
        // WHEN_IN_FOCUSED_WINDOW makes the shortcut work while any component in the window has
        // focus, not only the text area.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "insertDate");
        getActionMap().put("insertDate", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                insertCurrentDate();
            }
        });
    }

    private void insertCurrentDate() {
        // notesDateDf comes through the GlobalVariables interface; the stamp is the formatted date
        // in brackets plus a trailing space.
        String currentDate = "[" + notesDateDf.format(new Date()) + "] ";
        int caretPos = notesArea.getCaretPosition();
        // The insert passes through the document's insertString, so the 1024-character limit
        // applies to the stamp as well.
        notesArea.insert(currentDate, caretPos);
        notesArea.setCaretPosition(caretPos + currentDate.length());
    }

    public void reload(PokerGame game) {
        this.game = game;

        String notes = SelnolinApplication.getGameService().getGameNotes(getGame().getId(), getGame().getSessionType());
        notesArea.setText(notes);
        GuiUtils.forgetUndo(notesArea);
        // Read back from the area instead of using notes directly, so the baseline equals what the
        // document actually accepted after the length limit.
        loadedNotes = notesArea.getText();
        notesArea.selectAll();
        notesArea.requestFocus();
    }

    public void apply() {
        if (notesArea.getText().equals(loadedNotes)) {
            return; // notes unchanged
        }

        // The game's notes flag becomes true only for non-empty text; an emptied note clears it.
        getGame().setNotes(notesArea.getText().length() > 0);
        SelnolinApplication.getGameService().noteGame(getGame(), notesArea.getText());

        boolean noted = notesArea.getText().length() > 0;
        PagingTable<SimplePokerGame> table = MainPanel.getMainPanel().getGlobalTab(2).getModule(getGame().getSessionType()).getSubModule(1).getDataTable();
        TotalList<SimplePokerGame> games = table.getData();
        // indexOf returns -1 when no row in the table's loaded data matches the game, and then
        // only the service update above takes effect.
        int index = games.indexOf(new SimplePokerGame(getGame()));

        if (index != -1) {
            games.get(index).setNotes(noted);
            table.repaint();
        }
    }

    private PokerGame getGame() {
        return game;
    }
}
