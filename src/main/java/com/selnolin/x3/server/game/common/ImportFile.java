package com.selnolin.x3.server.game.common;

import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.server.room.RoomService;
import com.selnolin.x3.server.room.common.Room;

import java.io.File;
import java.util.Calendar;

/**
 * A file queued for import, with its presumed room, the files of its folder, and at most one
 * outcome flag among duplicate, error and unknown.
 */
public class ImportFile extends TableContent {

	private File file;

	/**
	 * Erreur sur le fichier
	 */
	private int typeError = -1;

	/**
	 * Heure de l'ajout
	 */
	private Calendar addedTime = null;

	/**
	 * Le site supposé
	 */
	private Room room;

	/**
	 * Tous les fichiers du dossier associé
	 */
	private File[] dirFiles;
	
	
	/**
	 * Le fichier est un doublon
	 */
	private boolean doublon = false;
	
	
	/**
	 * Le fichier contient une erreur
	 */
	private boolean error  = false;
	
	
	/**
	 * Le fichier est de type inconnu
	 */
	private boolean unknown  = false;
	
	
	

	/**
	 * Fichier déplacé
	 */
	private File movedFile = null;
	

	/**
	 * @return the addedTime
	 */
	public Calendar getAddedTime() {
	    return addedTime;
	}


	/**
	 * @param addedTime the addedTime to set
	 */
	public void setAddedTime(Calendar addedTime) {
	    this.addedTime = addedTime;
	}


	/**
	 * @return the typeError
	 */
	public int getTypeError() {
	    return typeError;
	}


	/**
	 * @param typeError the typeError to set
	 */
	public void setTypeError(int typeError) {
	    this.typeError = typeError;
	}


	/**
	 * dirFiles is kept as given and may be shared with the caller.
	 */
	public ImportFile(File file, Room presumedRoom, File[] dirFiles) {
		setFile(file);
		this.room = presumedRoom;
		this.dirFiles = dirFiles;
	}

	/**
	 * A single file gets the replayer room and leaves dirFiles null.
	 */
	public ImportFile(File file) {
		setFile(file);
		this.room = RoomService.REPLAYER_SITE;
	}

	/**
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * @param file
	 *            the file to set
	 */
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * @return the room
	 */
	public Room getRoom() {
		return room;
	}

	/**
	 * @param room
	 *            the room to set
	 */
	public void setRoom(Room room) {
		this.room = room;
	}

	/**
	 * Two entries are equal when their absolute paths are equal. An entry without a file equals
	 * nothing.
	 */
	public boolean equals(Object obj) {

		if (obj == null || getFile() == null) {
			return false;
		}
		if (obj instanceof ImportFile) {
			if (((ImportFile) obj).getFile().getAbsolutePath().equals(getFile().getAbsolutePath())) {

				return true;
			}
		}
		return false;
	}

	public File[] getDirFiles() {
		return dirFiles;
	}

	public void setDirFiles(File[] dirFiles) {
		this.dirFiles = dirFiles;
	}

	/**
	 * @return the doublon
	 */
	public boolean isDoublon() {
	    return doublon;
	}

	/**
	 * @param doublon the doublon to set
	 */
	public void setDoublon(boolean doublon) {
	    // The three outcome flags are exclusive. Setting any of them clears the other two, even
	    // when the value set is false.
	    this.doublon = doublon;
	    this.error = false;
	    this.unknown = false;
	}


	/**
	 * @return the error
	 */
	public boolean isError() {
	    return error;
	}


	/**
	 * @param error the error to set
	 */
	public void setError(boolean error) {
	    this.error = error;
	    this.doublon = false;
	    this.unknown = false;
	}


	/**
	 * @return the unknown
	 */
	public boolean isUnknown() {
	    return unknown;
	}


	/**
	 * @param unknown the unknown to set
	 */
	public void setUnknown(boolean unknown) {
	    this.unknown = unknown;
	    this.error = false;
	    this.doublon = false;
	}


	/**
	 * @return the movedFile
	 */
	public File getMovedFile() {
	    return movedFile;
	}


	/**
	 * @param movedFile the movedFile to set
	 */
	public void setMovedFile(File movedFile) {
	    this.movedFile = movedFile;
	}
	
	
}
