// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.range;

import java.util.ArrayList;
import java.util.List;

/** The ordered categories of a category axis. */
public class CategoryRange<T> {

	private final List<Category<T>> categories = new ArrayList<>();

	public synchronized void add(Category<T> category) {
		category.setRange(this, categories.size());
		categories.add(category);
	}

	public synchronized int size() {
		return categories.size();
	}

	public synchronized Category<T> get(int index) {
		return categories.get(index);
	}
}
