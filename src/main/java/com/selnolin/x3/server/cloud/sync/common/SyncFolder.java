/*
 * Describes one synced folder: its path, relative to the processed folder and written with forward
 * slashes, plus the list of SyncFile entries in it.
 */
package com.selnolin.x3.server.cloud.sync.common;

import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SyncFolder {

    private String path;
    private List<SyncFile> files;

    public SyncFolder() {
        files = new ArrayList<>();
    }

    /**
     * Turns backslashes into slashes, cuts out the processed folder path and any leading slash.
     * Example: processed folder C:\p and folder C:\p\hh give "hh".
     */
    public SyncFolder(File folder) {
        files = new ArrayList<>();
        path = folder.getAbsolutePath().replace("\\", "/")
                .replace(SelnolinUtils.getProcessedFolder().getAbsolutePath().replace("\\", "/"), "");
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        path = path.trim();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<SyncFile> getFiles() {
        return files;
    }

    public void setFiles(List<SyncFile> files) {
        this.files = files;
    }
}
