/*
 * Caps the text a document will hold by checking the total length before every insertion; it takes
 * effect once set on a text field as its document.
 */
package com.selnolin.gui.component.common;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field document that holds at most a given number of characters. An insertion that would
 * go past the limit is refused whole.
 */
public class JTextFieldLimit extends PlainDocument {

    private final int limit;

    public JTextFieldLimit(int limit) {
        super();
        this.limit = limit;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        // A null string is ignored: nothing changes and no document event fires.
        if (str == null) {
            return;
        }
        // All or nothing: with a limit of 5 and 3 characters present, pasting "abc" would make 6
        // and is dropped whole, while typing one more character makes 4 and is kept. Removals are
        // never checked, so text can always shrink.
        if (getLength() + str.length() <= limit) {
            super.insertString(offset, str, attr);
        }
    }
}
