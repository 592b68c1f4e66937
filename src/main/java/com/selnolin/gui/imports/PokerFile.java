/*
 * Wraps a File as table content, equal to another PokerFile with an equal file, and counts the
 * files and subfolders found anywhere below it.
 */
package com.selnolin.gui.imports;

import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;

public class PokerFile extends TableContent {

    private File file;

    public PokerFile(File file) {
	setFile(file);
    }

    public File getFile() {
	return file;
    }

    public void setFile(File file) {
	this.file = file;
    }

    public boolean equals(Object obj) {
	if (obj != null && obj instanceof PokerFile && ((PokerFile) obj).getFile().equals(getFile()))
	    return true;
	return false;
    }

    int nbFiles = 0;
    int nbFolders = 0;

    /**
     * Counts entries below file, not file itself; if file cannot be listed, such as a plain file,
     * both counts stay zero. Example: a folder holding y.txt and a/x.txt gives 1 folder and 2
     * files.
     */
    public void countFiles() {
	nbFiles = 0;
	nbFolders = 0;
	final File[] files = file.listFiles();
	if (files == null)
	    return;
	for (File f : files) {
	    count(f);
	}
    }

    /**
     * An error inside a subfolder, such as one that cannot be listed, is logged and stops counting
     * that subtree only.
     */
    private void count(File f) {
	try {
	    if (f.isDirectory()) {
		nbFolders++;
		for (File f2 : f.listFiles()) {
		    count(f2);
		}
	    } else
		nbFiles++;
	} catch (Exception e) {
	    SelnolinUtils.error(e.getMessage(), e);
	}
    }

    public int getNbFiles() {
	return nbFiles;
    }

    public void setNbFiles(int nbFiles) {
	this.nbFiles = nbFiles;
    }

    public int getNbFolders() {
	return nbFolders;
    }

    public void setNbFolders(int nbFolders) {
	this.nbFolders = nbFolders;
    }
}
