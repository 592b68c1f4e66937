/*
 * Holds the sync server's answer for one folder or file: a URL to download from and a URL to
 * upload to, each left null when there is nothing to do in that direction.
 */
package com.selnolin.x3.server.cloud.sync.common;

/**
 * The data of the sync server's reply to a folder or file: where to download what it holds and
 * where to upload what it lacks, each null when there is nothing to do.
 */
public class SyncOutput {

	private String downloadUrl;
	private String uploadUrl;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}
}
