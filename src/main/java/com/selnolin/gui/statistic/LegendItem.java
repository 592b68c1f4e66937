/*
 * Renders one legend row as a panel: a small colored swatch on the left, a text label in the
 * center and a bold value label on the right, all at an 11-point font. Besides the labels it keeps
 * the message, color, counts, filter value and stat id as plain fields that callers read back
 * through getters. The two updateInfos overloads rewrite fields and labels together: the first
 * shows a value string given by the caller, the second builds a percentage from a count pair.
 */
package com.selnolin.gui.statistic;

import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class LegendItem extends JPanel implements IconVariables
{

	private final JLabel colorLabel = new JLabel("", SwingConstants.CENTER);
	private final JLabel textLabel = new JLabel("", SwingConstants.LEFT);
	private final JLabel valueLabel = new JLabel("", SwingConstants.CENTER);
	/**
	 * Point size shared by both text labels, also reused as the swatch height in pixels.
	 */
	private static final float fontSize = 11.0F;
	private int statId;
	/**
	 * Key passed in by the creator and returned unchanged; PieChartPanel stores the chart rank
	 * here.
	 */
	private int filterValue;

	public LegendItem(int filterValue, String message, Color color,
			String textValue, int nbPossibles, int nbTimes)
	{
		super(new BorderLayout(5, 0));
		this.setOpaque(false);
		this.filterValue = filterValue;
		this.nbPossibles = nbPossibles;
		this.nbTimes = nbTimes;
		this.textValue = textValue;
		this.message = message;
		this.textLabel.setFont(this.textLabel.getFont().deriveFont(fontSize));
		this.valueLabel.setFont(this.valueLabel.getFont().deriveFont(fontSize));
		// This derive changes only the style and keeps the 11-point size set on the line above, so
		// the label ends up bold at 11 points.
		this.valueLabel.setFont(this.valueLabel.getFont().deriveFont(
				Font.BOLD));
		this.textLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		this.textLabel.setVerticalTextPosition(SwingConstants.CENTER);
		this.valueLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		this.valueLabel.setVerticalTextPosition(SwingConstants.CENTER);
		this.colorLabel.setOpaque(true);
		this.colorLabel.setBackground(color);
		// Swatch is 8 by 11 pixels, the float size cast to int; the opacity set above lets the
		// background color show.
		this.colorLabel.setPreferredSize(new Dimension(8, (int) fontSize));
		this.add(GuiUtils.createCenteredPanel(this.colorLabel),
				BorderLayout.WEST);
		this.add(this.textLabel, BorderLayout.CENTER);
		this.textLabel.setBorder(new EmptyBorder(0, 5, 0, 3));
		this.valueLabel.setBorder(new EmptyBorder(0, 0, 0, 5));
		this.add(this.valueLabel, BorderLayout.EAST);
		// handCursor comes from the implemented IconVariables.
		this.setCursor(handCursor);
		// Fills the three labels; the color field is stored only through this call, since the
		// constructor assigns no color itself.
		this.updateInfos(message, color, textValue);
	}

	public JLabel getColorLabel()
	{
		return this.colorLabel;
	}

	public JLabel getTextLabel()
	{
		return this.textLabel;
	}

	public LegendItem(int statId, String value, Color color)
	{
		// Builds the message key from the stat id, so stat 12 reads x2.hands.results.stat.12; the
		// filter value and both counts start at 0.
		this(0, I18NManager.getMessage("x2.hands.results.stat." + statId),
				color, value, 0, 0);
		this.setStatId(statId);
	}

	public int getStatId()
	{
		return this.statId;
	}

	public void setStatId(int statId)
	{
		this.statId = statId;
	}

	public String getMessage()
	{
		return this.message;
	}

	public Color getColor()
	{
		return this.color;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	/**
	 * Rewrites the stored fields and all three labels together; the count fields keep their old
	 * values.
	 */
	public void updateInfos(String message, Color color, String textValue)
	{
		this.message = message;
		this.textValue = textValue;
		this.color = color;
		this.textLabel.setText(message);
		this.valueLabel.setText(textValue);
		this.colorLabel.setBackground(color);
	}

	public void updateInfos(String message, Color color, int nbPossibles,
			int nbTimes)
	{
		this.message = message;
		this.nbPossibles = nbPossibles;
		this.nbTimes = nbTimes;
		this.color = color;
		this.textLabel.setText(message);
		// Integer division happens first, so 7 times out of 9 passes 700 / 9 = 77 on, with the
		// label ending in (7/9); nbPossibles must be nonzero or the division throws
		// ArithmeticException.
		int value = SelnolinUtils.get0Float(nbTimes * 100 / nbPossibles);
		this.valueLabel.setText(value + "% (" + nbTimes + "/" + nbPossibles
				+ ")");
		this.colorLabel.setBackground(color);
	}

	public JLabel getValueLabel()
	{
		return this.valueLabel;
	}

	/**
	 * Set by the constructor and by both updateInfos overloads.
	 */
	private String message;
	private int nbPossibles;
	private int nbTimes;
	private String textValue;
	private Color color;

	public int getFilterValue()
	{
		return this.filterValue;
	}

	public void setFilterValue(int filterValue)
	{
		this.filterValue = filterValue;
	}

	public int getNbPossibles()
	{
		return this.nbPossibles;
	}

	public void setNbPossibles(int nbPossibles)
	{
		this.nbPossibles = nbPossibles;
	}

	public int getNbTimes()
	{
		return this.nbTimes;
	}

	public void setNbTimes(int nbTimes)
	{
		this.nbTimes = nbTimes;
	}

	public String getTextValue()
	{
		return this.textValue;
	}

	public void setTextValue(String textValue)
	{
		this.textValue = textValue;
	}
}
