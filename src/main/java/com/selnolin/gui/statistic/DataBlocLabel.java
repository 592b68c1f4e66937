/*
 * Shows a HUD data bloc's name in a transparent Swing label, styled from its configuration: the
 * bold flag picks both the text colour and a bold font, and the font size is the configured size
 * times a ratio.
 */
package com.selnolin.gui.statistic;

import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.HudVariables;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.border.MatteBorder;

/**
 * Label displaying a HUD data bloc, styled from its configuration.
 *
 */
public class DataBlocLabel extends JLabel implements HudVariables {

	private final DataBlocConfiguration dataBlocConfiguration;
	
	public DataBlocLabel(DataBlocConfiguration dataBlocConfiguration) {
		super(dataBlocConfiguration.getName(), dataBlocConfiguration.getAlignment());
		this.dataBlocConfiguration = dataBlocConfiguration;
		setOpaque(false);
		setForeground(dataBlocConfiguration.isTextBold() ? orangeColor : Color.WHITE);
		// The border takes the current foreground, so it must come after setForeground to match
		// the text colour.
		setBorder(new MatteBorder(0, 0, 1, 0, getForeground()));
		updateFontSize(1f);
	}

	/**
	 * @return the dataBlocConfiguration
	 */
	public DataBlocConfiguration getDataBlocConfiguration() {
		return dataBlocConfiguration;
	}

	public void updateFontSize(float ratio) {
		float newFontSize = dataBlocConfiguration.getFontSize() * ratio;
		// Floors the size at 5, e.g. size 8 with ratio 0.5 gives 4, raised to 5.
		if (newFontSize <= 5f) newFontSize = 5f;
		Font labelFont = HUDFont.deriveFont(newFontSize);
		if (dataBlocConfiguration.isTextBold()) {
			labelFont = labelFont.deriveFont(Font.BOLD);
		}
		setFont(labelFont);
	}
}
