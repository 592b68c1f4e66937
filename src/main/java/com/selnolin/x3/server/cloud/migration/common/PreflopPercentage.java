/*
 * Holds one preflop percentage entry: two numbers, a color index and a float value, written and
 * read as JSON in a list. The no-argument constructor and the setters let a JSON reader build it;
 * the four-argument constructor is for code building rows directly.
 */
package com.selnolin.x3.server.cloud.migration.common;

/**
 * One row of percentage_preflop (p1, p2, color, value), written as JSON inside a
 * PreflopPercentageList.
 */
public class PreflopPercentage {

	private int first;
	private int second;
	private int color;
	/**
	 * A float, so it keeps about seven significant digits.
	 */
	private float value;

	/**
	 * Needed by JSON readers, which create the object first and then fill its fields through the
	 * setters.
	 */
	public PreflopPercentage() {
	}

	public PreflopPercentage(int first, int second, int color, float value) {
		this.first = first;
		this.second = second;
		this.color = color;
		this.value = value;
	}

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
