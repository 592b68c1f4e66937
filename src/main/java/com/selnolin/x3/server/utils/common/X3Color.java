/*
 * Wraps an AWT Color and converts it to and from the text "r-g-b", which Jackson uses as its JSON
 * form through @JsonCreator and @JsonValue.
 */
package com.selnolin.x3.server.utils.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.awt.Color;

/**
 * A colour with a text form "r-g-b" (e.g. "231-240-13"), the form stored in the settings and in JSON.
 */
public class X3Color {

	private final Color color;

	public X3Color(Color color) {
		this.color = color;
	}

	@JsonCreator
	public X3Color(String text) {
		// Splitting on '-' turns "231-240-13" into 231, 240 and 13, each part trimmed. new Color
		// throws for a value outside 0–255.
		String[] parts = text.trim().split("-");
		this.color = new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim()));
	}

	public Color getColor() {
		return color;
	}

	@JsonValue
	@Override
	public String toString() {
		// Alpha is not written, so a round trip keeps only red, green and blue.
		return color.getRed() + "-" + color.getGreen() + "-" + color.getBlue();
	}
}
