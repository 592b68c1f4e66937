/*
 * Lets callers drive a search field without depending on its class: they read or set its text,
 * follow edits through the document and the listeners, and attach the search action, its delay and
 * mode, and an optional popup menu of search options.
 */
package com.selnolin.gui.component.common;

import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.event.CaretListener;
import javax.swing.text.Document;

/**
 * Search field contract. The search action runs after the search delay, or at once in the
 * mode given by setSearchMode.
 */
public interface XSearchField extends XComponent {

    String getText();

    void setText(String text);

    void setPromptText(String promptText);

    Document getDocument();

    void addCaretListener(CaretListener listener);

    void addKeyListener(KeyListener listener);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void setSearchAction(Action action);

    void setSearchDelay(int delay);

    void setSearchMode(String mode);

    void setSearchPopupButtonEnabled(boolean enabled);

    void setShowSearchButton(boolean show);

    void setSearchPopupMenu(JPopupMenu popupMenu);

    JPopupMenu getSearchPopupMenu();

    void requestFocus();

    boolean requestFocusInWindow();

    void setFocusCycleRoot(boolean focusCycleRoot);
}
