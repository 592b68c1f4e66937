// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.range;

/** A named value on a category axis; its position is its index in the range it was added to. */
public class Category<T> implements Positionable {

	private final T value;
	private CategoryRange<T> range;
	private int index = -1;

	public Category(T value) {
		this.value = value;
	}

	public String getName() {
		return String.valueOf(value);
	}

	/** The range this category was added to, or null. */
	public CategoryRange<T> getRange() {
		return range;
	}

	void setRange(CategoryRange<T> range, int index) {
		this.range = range;
		this.index = index;
	}

	@Override
	public double position() {
		return index;
	}

	@Override
	public String toString() {
		return getName();
	}
}
