/*
 * Round-trips the text of an X3Color through its String constructor, toString and Jackson: the
 * colour is written as one JSON string, not an object, and reads back as the same Color.
 */
package com.selnolin.x3.server.utils.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * The "r-g-b" text of a colour, as stored in the settings (hud_notes_color) and in JSON.
 */
class X3ColorTest {

	@Test
	void textFormReadsAndWritesTheSameColour() throws Exception {
		X3Color stored = new X3Color("231-240-13");
		assertEquals(new Color(231, 240, 13), stored.getColor());
		assertEquals("231-240-13", new X3Color(stored.getColor()).toString());

		ObjectMapper mapper = new ObjectMapper();
		assertEquals("\"231-240-13\"", mapper.writeValueAsString(stored));
		assertEquals(stored.getColor(), mapper.readValue("\"231-240-13\"", X3Color.class).getColor());
	}
}
