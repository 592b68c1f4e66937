/*
 * Describes one local file or folder as sent to the sync server: name, folder flag and size. The
 * File itself is marked @JsonIgnore on the field and both accessors, so JSON carries only the
 * three values and a parsed entry has a null file.
 */
package com.selnolin.x3.server.cloud.sync.common;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

/**
 * One entry of a SyncFolder as the sync server sees it (name, folder, size): the server compares
 * the entries with the versions it holds and answers, in to-upload.json, with the entries it
 * lacks. The local file itself is never sent.
 */
public class SyncFile {

	private String name;
	private boolean folder;
	/** In bytes, 0 for a folder; a longer file is a newer version of a hand history. */
	private long size;
	@JsonIgnore
	private File file;

	/**
	 * Used by the JSON reader for entries coming back from the server; these have no local File.
	 */
	public SyncFile() {
	}

	public SyncFile(File file) {
		this.file = file;
		this.name = file.getName();
		this.folder = file.isDirectory();
		// Folders report 0. A file reports its current length, so the same history file sent again
		// after growing shows a larger size.
		this.size = folder ? 0 : file.length();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@JsonIgnore
	public File getFile() {
		return file;
	}

	@JsonIgnore
	public void setFile(File file) {
		this.file = file;
	}
}
