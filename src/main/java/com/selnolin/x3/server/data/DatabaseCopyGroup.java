/*
 * Lists the groups of a database copy, each constant carrying a fixed lower case key that getKey
 * returns.
 */
package com.selnolin.x3.server.data;

public enum DatabaseCopyGroup {
	SETTINGS("settings"),
	IMPORT("import"),
	HEROES("heroes"),
	HUDS("huds"),
	FILTERS("filters"),
	OPPONENTS("opponents"),
	TOURNAMENTS("tournaments");

	private final String key;

	private DatabaseCopyGroup(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
