/*
 * Declares the text-field operations callers rely on: prompt text, reading the value as a float,
 * setting a Comparable value, caret and key listeners, and selecting all text.
 */
package com.selnolin.gui.component.common;

import java.awt.event.KeyListener;

import javax.swing.event.CaretListener;

public interface XFormattedTextField extends XComponent {
    public void setPromptText(String promptText);

    public float getFloatValue();

    public void setValue(@SuppressWarnings("rawtypes") Comparable value);

    public void addCaretListener(CaretListener listener);

    public void addKeyListener(KeyListener listener);

    public void selectAll();
}
