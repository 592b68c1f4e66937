package com.selnolin.x3.server.cloud.xsync;

import com.selnolin.x3.application.service.DeviceCredentials;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/** Ce que la synchronisation demande à l'application. */
public interface XSyncEnv {

	/** Le dossier des réceptions importées. */
	File processedFolder();

	/** La connexion à la base. */
	Connection connection() throws SQLException;

	/** Le jeton et l'identité de cet appareil, ou null s'il n'en a pas :
	 *  sans lui, rien ne part. */
	DeviceCredentials.Identity identity();

	/** Une partie est-elle en cours ? */
	boolean isPlaying();

	/** Lecture d'une préférence, en texte, ou null si elle n'existe pas. */
	String getProperty(String code);

	/** Écriture d'une préférence. */
	void setProperty(String code, String value);

	/** Le libellé de ce poste. */
	String label();

	/** L'importation tourne-t-elle ? */
	boolean isImporting();

	/** Lance l'importation du lot ; false si elle n'a pas été lancée. */
	boolean startImport(List<File> files);

	/** Rafraîchit la vue. */
	void reloadView();

	/** Point de contrôle nommé. */
	void checkpoint(String label);

	/** La condition d'import associée au code, ou null s'il n'y en a
	 *  pas. */
	String importCondition(int onDone);

}
