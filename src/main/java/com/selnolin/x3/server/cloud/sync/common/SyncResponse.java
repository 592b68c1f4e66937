/*
 * Result of a sync: the files still to upload and the local files already downloaded.
 */
package com.selnolin.x3.server.cloud.sync.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SyncResponse {

    List<SyncFile> toUpload;

    List<File> downloaded;

    public SyncResponse() {
        toUpload = new ArrayList<>();
        downloaded = new ArrayList<>();
    }

    /**
     * Keeps references to the given lists, so later changes to them show here. The no-argument
     * constructor starts with empty lists instead.
     */
    public SyncResponse(List<SyncFile> toUpload, List<File> downloaded) {
        this.toUpload = toUpload;
        this.downloaded = downloaded;
    }

    public List<SyncFile> getToUpload() {
        return toUpload;
    }

    public void setToUpload(List<SyncFile> toUpload) {
        this.toUpload = toUpload;
    }

    public List<File> getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(List<File> downloaded) {
        this.downloaded = downloaded;
    }
}
