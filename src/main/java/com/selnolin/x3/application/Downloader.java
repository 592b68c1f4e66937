/*
 * Holds one download's outcome so other threads can poll it. Both fields are volatile and setFile
 * writes the file before loaded, so a reader that sees loaded true also sees the file.
 */
package com.selnolin.x3.application;

import java.io.File;

/**
 * The state of the download of one url: it is loaded once its outcome is set, the file or null on
 * failure.
 */
public class Downloader {

	private final String url;
	private volatile File file;
	private volatile boolean loaded = false;

	public Downloader(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Ends the download with its file, null when it failed.
	 */
	public void setFile(File file) {
		this.file = file;
		this.loaded = true;
	}
}
