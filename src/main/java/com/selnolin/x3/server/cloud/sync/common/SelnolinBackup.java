/*
 * Describes one backup the backup server lists: its name, size and last modification time, as read
 * from JSON.
 */
package com.selnolin.x3.server.cloud.sync.common;

import java.util.Date;

/**
 * One backup of the list the backup server sends as JSON (name, size, modified).
 */
public class SelnolinBackup {

	private String name;
	/** In bytes. */
	private long size;
	/**
	 * How the date is parsed depends on the JSON reader's settings.
	 */
	private Date modified;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}
}
