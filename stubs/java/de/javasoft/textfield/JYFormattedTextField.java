// Stand-in for de.javasoft's JYFormattedTextField (commercial, not on any registry): written from
// the project's callers. A JFormattedTextField that can show a prompt text while empty and can
// commit an empty text as a null value.
package de.javasoft.textfield;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

public class JYFormattedTextField extends JFormattedTextField {

	private String promptText;
	private boolean emptyFieldCommittedAsNullValue;

	public JYFormattedTextField() {
		super();
	}

	public void setPromptText(String promptText) {
		this.promptText = promptText;
		repaint();
	}

	public void setEmptyFieldCommittedAsNullValue(boolean emptyAsNull) {
		this.emptyFieldCommittedAsNullValue = emptyAsNull;
	}

	@Override
	public void commitEdit() throws ParseException {
		if (emptyFieldCommittedAsNullValue && getText().isEmpty())
			setValue(null);
		else
			super.commitEdit();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (promptText != null && !promptText.isEmpty() && getText().isEmpty() && !hasFocus()) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setColor(getDisabledTextColor());
			Insets in = getInsets();
			int y = in.top + (getHeight() - in.top - in.bottom + g2.getFontMetrics().getAscent()
					- g2.getFontMetrics().getDescent()) / 2;
			g2.drawString(promptText, in.left, y);
			g2.dispose();
		}
	}
}
