/*
 * Provides an editor for the notes attached to one poker hand, with a toolbar holding a date-stamp
 * button plus Apply and Cancel buttons above a wrapping text area. loadHand must run before apply
 * or copyToClipBoard, since both read the hand it stores. Edits fire document events that enable
 * Apply and Cancel through enableApply, unless the shared loading flag is set while text is being
 * replaced programmatically. Apply saves the text through the hand service, refreshes the noted
 * flag in the hands table, and then reuses cancel to reset buttons and undo history; cancel alone
 * restores the last saved text.
 */
package com.selnolin.gui.hand.edition;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.common.GuiVariables;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.StringVariables;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class HandNotesPanel extends JPanel implements ClipboardOwner, GuiVariables, StringVariables, IconVariables {
	
    /**
     * Holds the centered button panel; glue on both sides keeps the buttons centered as the
     * toolbar widens.
     */
    private final JToolBar actionsPanel = new JToolBar();

	private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.apply"));
	
	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

	private final JHandButton dateButton = new JHandButton(calendarIcon);

	private final JTextArea notesArea = new JTextArea();
	
	/**
	 * Set only by loadHand; apply and copyToClipBoard dereference it, so it must not be null when
	 * they run.
	 */
	PokerHand hand;
	
	// ####################### constructors #######################
	
	public HandNotesPanel() {
		super(new BorderLayout(0,0));

        XScrollPane scroll = new XScrollPane(notesArea);
        
        setBorder(new EmptyBorder(10, 10, 10, 10));
        
        notesArea.setSelectedTextColor(Color.WHITE);
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        notesArea.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent event) {
			}
			@Override
			public void focusGained(FocusEvent event) {
			}
		});
        // The custom document caps the text: an insert is dropped whole when the current length
        // plus the inserted length would reach 1024, so the text stays at most 1023 characters.
        // With 1020 characters present, a 3-character insert is refused because 1020 + 3 = 1023 is
        // not below the limit check's threshold only at 1024, so it passes, while a 4-character
        // insert reaches 1024 and is dropped.
        notesArea.setDocument(new PlainDocument() {
          @Override
          public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
            if (text == null || HandNotesPanel.this.notesArea.getText().length() + text.length() >= 1024) {
		      return;
		    }
		    super.insertString(offset, text, attributes);
          }
        });
        // Undo is installed after the document is replaced, so it is attached to the capped
        // document rather than the default one.
        GuiUtils.installUndo(notesArea);
        // Every kind of document change marks the notes as edited; the loading flag keeps
        // programmatic reloads from counting as edits.
        notesArea.getDocument().addDocumentListener(new DocumentListener() {
          @Override
          public void removeUpdate(DocumentEvent event) {
            if (!loading) {
              enableApply();
            }
          }
          
          @Override
          public void insertUpdate(DocumentEvent event) {
            if (!loading) {
              enableApply();
            }
          }
          
          @Override
          public void changedUpdate(DocumentEvent event) {
            if (!loading) {
              enableApply();
            }
          }
        });

		scroll.setBorder(GuiUtils.createTitledBorder(""));//$NON-NLS-1$

	    actionsPanel.setOpaque(true);
	    actionsPanel.setBackground(Color.BLACK);
		actionsPanel.setFloatable(false);
		actionsPanel.setPreferredSize(new Dimension(50, 43));

		dateButton.setToolTipText(I18NManager.getMessage("general.buttons.add_date")+" - "+GuiUtils.getCtrlShortcutKeyName()+"+T");
		dateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				HandNotesPanel.this.insertCurrentDate();
			}
		});
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				HandNotesPanel.this.apply();
			}
		});
		// Both buttons start disabled and become enabled only once the user edits.
		applyButton.setEnabled(false);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				HandNotesPanel.this.cancel();
			}
		});
		cancelButton.setEnabled(false);
		
        setOpaque(true);
        setBackground(Color.BLACK);
        notesArea.setBackground(Color.BLACK.brighter().brighter());
        notesArea.setBorder(new EmptyBorder(10, 10, 10, 10));

		// toolbar
       	JPanel actionsCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
       	actionsCenterPanel.setOpaque(false);
       	actionsCenterPanel.add(dateButton, BorderLayout.WEST);
       	actionsCenterPanel.add(applyButton, BorderLayout.CENTER);
       	actionsCenterPanel.add(cancelButton, BorderLayout.EAST);

        actionsPanel.add(Box.createHorizontalGlue());
        actionsPanel.add(actionsCenterPanel);
        actionsPanel.add(Box.createHorizontalGlue());
        add(actionsPanel, BorderLayout.NORTH);
        
      	JPanel centerPanel = new JPanel(new BorderLayout(0,0));
      	centerPanel.setBackground(Color.BLACK);
        centerPanel.add(scroll, BorderLayout.CENTER);
        centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        add(centerPanel, BorderLayout.CENTER);

        setBorder(BorderFactory.createMatteBorder(0,0,8,0,new Color(25,25,25)));
        
        // register CTRL+T shortcut
        int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_T, shortcut);
        // WHEN_IN_FOCUSED_WINDOW makes the shortcut fire anywhere in the window, not only while
        // the text area has focus. The menu shortcut mask is the platform's own modifier, so it is
        // Ctrl on most systems and Command on macOS.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "insertDate"); //$NON-NLS-1$
        getActionMap().put("insertDate", new AbstractAction() { //$NON-NLS-1$

            public void actionPerformed(ActionEvent e) {
            	insertCurrentDate();
            }
        });

	}
	
	/**
	 * Inserts the current date at the caret position
	 */
	private void insertCurrentDate() {
		// Builds a bracketed stamp followed by a space from notesDateDf and inserts it at the
		// caret. The caret is then moved to the end of the stamp so typing continues after it. The
		// insert goes through the document, so it is subject to the same length cap and counts as
		// an edit.
		String currentDate = "["+notesDateDf.format(new Date())+"] ";
		int caretPos = notesArea.getCaretPosition();
		notesArea.insert(currentDate, caretPos);
		notesArea.setCaretPosition(caretPos+currentDate.length());
	}

	
	
	// ####################### members #######################
	
	public JHandApplyButton getApplyButton() {
		return applyButton;
	}
	
	/**
	 * Last saved text of the current hand; cancel restores it and apply replaces it.
	 */
	String notes = "";
	
	/**
	 * Set true only inside loadHand so that its setText does not enable the buttons or stop the
	 * replayer.
	 */
	boolean loading = false;
	
	public void loadHand(PokerHand hand) {
		this.loading = true;
		this.hand = hand;
		this.notes = SelnolinApplication.getHandService().getHandNotes(hand.getId());
		notesArea.setText(notes);
		// Clearing undo history here keeps undo from bringing back the previous hand's text.
		GuiUtils.forgetUndo(notesArea);
		applyButton.setEnabled(false);
		cancelButton.setEnabled(false);
		this.loading = false;
	}
	
	public String getNotes() {
		return notes;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	/**
	 * Called on every user edit; besides enabling the buttons it stops the replayer.
	 */
	public void enableApply() {
		applyButton.setEnabled(true);
		cancelButton.setEnabled(true);
        MainPanel.getReplayer().stopReplayer();
	}
	
	/**
	 * setText fires remove and insert events with loading false, which calls enableApply and so
	 * also stops the replayer. The two setEnabled(false) calls must therefore come after setText,
	 * or the buttons would be left enabled.
	 */
	public void cancel() {
		notesArea.setText(notes);
		GuiUtils.forgetUndo(notesArea);
		applyButton.setEnabled(false);
		cancelButton.setEnabled(false);
	}

	public void apply() {
		this.notes = notesArea.getText();
		SelnolinApplication.getHandService().noteHand(hand, notes);
		// Any non-empty text, even whitespace only, marks the hand as noted.
		boolean noted = notesArea.getText().length()>0;
		SelnolinApplication.getHandService().updateNotedHandsList(noted, hand);
		// Update in the hands table (if there)
		PagingTable<SimplePokerHand> table = MainPanel.getMainPanel().getGlobalTab(3).getModule(hand.getSessionType()).getSubModule(1).getDataTable();
		TotalList<SimplePokerHand> hands = table.getData();
		int index = hands.indexOf(new SimplePokerHand(hand));
		if (index!=-1) {
			hands.get(index).setNotes(noted);
			table.repaint();
		}
		// notes now equals the area text, so cancel only resets the buttons and undo history.
		cancel();
	}

	@Override
	public void lostOwnership(Clipboard aClipboard, Transferable aContents) {
	}
	
    public void copyToClipBoard() {
		// Copies the notes stored by the hand service, so unapplied edits in the text area are not
		// included. The panel passes itself as clipboard owner, and lostOwnership does nothing.
		String notes = SelnolinApplication.getHandService().getHandNotes(hand.getId());
    	StringSelection stringSelection = new StringSelection(notes);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(stringSelection, this);
    }

	public JTextArea getNotesArea() {
		return notesArea;
	}
}
