package com.selnolin.x3.server.game;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.xsync.XSyncEngine;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.game.betclic.BetclicImport;
import com.selnolin.x3.server.game.coinpoker.CoinpokerImport;
import com.selnolin.x3.server.game.common.ImportFile;
import com.selnolin.x3.server.game.common.ImportProgression;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.game.partygaming.PartyGamingImport;
import com.selnolin.x3.server.game.relaxgaming.RelaxGamingImport;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.utils.ProcessedStore;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

///////////////////////////////////////
//////////SESSIONS LOADING THREAD//////
///////////////////////////////////////
public class GameLoadingThread extends Thread implements GlobalVariables, LogsVariables, ImportVariables{

	//nombre de mains importées
	private int nbHandsImported = 0;
	//nombre de sessions à gérer
	private int nbFilesToManage = 0;
	//fichiers en cours de gestion
	private final List<ImportFile> filesToManage = new ArrayList<>();
	//cache for faster "does filesToManage contain a file with that absolute path" lookups
	private final Set<String> filesToManagePaths = new HashSet<>();
	//nombre de fichiers comptés
	private int nbFiles = 0;

	//cache for faster "does filesManaged contain a file with that absolute path" lookups
	private final Set<String> filesManagePaths = new HashSet<>();
	//nombre de sessions gérées par rapport au nombre de sessions à gérer
	private int nbFilesManaged = 0;
	//nombre de fichiers non reconnus par selnolin
	private int nbFilesUnknown = 0;
	//nombre de fichiers en erreurs
	private int nbFilesWithError = 0;
	//nombre de fichiers doublons
	private int nbDoublons = 0;
	//est-ce que le comptage des fichiers est fini ?
	private boolean counted = false;
	//attendre que le thread courant ait fini ?
	private boolean waiting = false;
	//est-ce que le chargement est fini ?
	private boolean finished = true;
	//fichiers chargés manuellement
	private File[] manualFiles = null;
	//est-ce un chargement manuel ?
	private boolean manual = false;
	
	//temps de départ
	private long start = Calendar.getInstance().getTimeInMillis();
	
	//temps en attente
	private long waited = 0;
	
	//faut-il afficher la fin de l'import dans l'onglet import ?
	private boolean showEnd = true;
	
	//répertoire de déplacement des fichiers traités
	String lastFolderPath = SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder").replace("\\", "/");
	
	/**
	 * The listener gets these codes in the same int as a game's error type.
	 */
	public static final int RESULT_IMPORTED = -2;
	public static final int RESULT_DUPLICATE = 99;
	public static final int RESULT_ROOM_UNKNOWN = -1;
	public static final int RESULT_FAILED = -3;
	/** the file was not taken by the import */
	public static final int RESULT_NOT_TAKEN = -10;
	/** the hero of the file is unknown */
	public static final int RESULT_HERO_UNKNOWN = -11;
	/** an error was raised while handling a received file */
	public static final int RESULT_ERROR = -12;
	
	/**
	 * Xsync listener, notified by the import engine.
	 */
	private static volatile ImportListener listener = null;

	/**
	 * Static and volatile: one listener for every loading thread, read once per use into a local.
	 */
	public static void setImportListener(ImportListener importListener) {
		listener = importListener;
	}

	public boolean isSyncBatch() {
		return syncBatch;
	}

	/**
	 * Marks this loading thread as an xsync reception batch.
	 */
	public void setSyncBatch(boolean syncBatch) {
		this.syncBatch = syncBatch;
	}

	/**
	 * Asks this thread to stop at the next file, remembering whether it was
	 * asked to yield.
	 */
	public void stopThis(boolean yield) {
		// A yield is sticky: once asked, a later stop without it keeps yielded true.
		this.yielded = this.yielded || yield;
		// stopped is read only by importing(), so only the sync batch loop heeds it; the regular
		// run loop follows the game service alone.
		this.stopped = true;
	}

	public boolean isYielded() {
		return yielded;
	}

	/**
	 * Flags the file being managed as having an unknown hero.
	 */
	public void heroUnknown() {
		this.heroUnknown = true;
	}

	public boolean isHeroUnknown() {
		return heroUnknown;
	}

	/**
	 * run joins this thread before starting.
	 */
	public void setWaitFor(GameLoadingThread waitFor) {
		this.waitFor = waitFor;
	}

	private File processedRoot() {
		if (!processedRootRead) {
			// Marked read before the lookup so a failing lookup is not retried for every scanned
			// file; processedRoot then stays null.
			processedRootRead = true;
			try {
				processedRoot = SelnolinUtils.getProcessedFolder();
			} catch (RuntimeException noPath) {
				processedRoot = null;
			}
		}
		return processedRoot;
	}

	private boolean importing() {
		// The sync batch goes on only while the service is loading and no stop was asked.
		return SelnolinApplication.getGameService().isLoading() && !stopped;
	}
	
	Date startDate = new Date(0);
	
	public static File getCoinpokerFolder() {
		// Each of these getters creates the folder when missing, on every call.
		File file = new File(SelnolinUtils.getProcessedFolder(), I18NManager.getMessage("sites."+RoomType.COINPOKER.getId()+".name") + "/source");
		file.mkdirs();
		return file;
	}
	
	public static File getBetclicFolder() {
		File file = new File(SelnolinUtils.getProcessedFolder(), I18NManager.getMessage("sites."+RoomType.BETCLIC.getId()+".name") + "/source");
		file.mkdirs();
		return file;
	}
	
	public static File getPartyGamingFolder() {
		File file = new File(SelnolinUtils.getProcessedFolder(), I18NManager.getMessage("sites."+RoomType.PARTYGAMING.getId()+".name") + "/source");
		file.mkdirs();
		return file;
	}
	
	public static File getWinamaxFolder() {
		File file = new File(SelnolinUtils.getProcessedFolder(), I18NManager.getMessage("sites."+RoomType.WINAMAX.getId()+".name") + "/source");
		file.mkdirs();
		return file;
	}
	
	public static File getRelaxGamingFolder() {
		File file = new File(SelnolinUtils.getProcessedFolder(), I18NManager.getMessage("sites."+RoomType.RELAXGAMING.getId()+".name") + "/source");
		file.mkdirs();
		return file;
	}

	//constructeur
	public GameLoadingThread(boolean justCount, boolean showEnd){
		//définition du nom du thread
		super("SESSIONS LOADING THREAD");
		//définition de la date de début
		setStartDate(Calendar.getInstance().getTime());
		//définition de la priorité du thread (minimum)
		setPriority(Thread.MIN_PRIORITY);		
		//attente éventuelle avant l'import
		setWaiting(justCount);
		this.showEnd = showEnd;
	}

	public boolean isShowEnd() {
		return showEnd;
	}

	public void setShowEnd(boolean showEnd) {
		this.showEnd = showEnd;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	
	/**
	 * Update the progression panels, except for a sync batch.
	 */
	private void updateProgressionPanels() {
		if (syncBatch) {
			return;
		}
		SelnolinApplication.getGuiService().updateProgressionPanels(this);
	}

	/**
	 * Reset the progression panels.
	 */
	private void resetProgressionPanels(){
		SelnolinApplication.getGuiService().resetProgressionPanels();
	}

	//début du thread
	public void run() {
		setFinished(false);
		// A chained thread waits for the previous one to end; an interrupt ends the wait early,
		// keeps the interrupt flag set, and the import goes on.
		GameLoadingThread previous = waitFor;
		if (previous != null) {
			try {
				previous.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// The reference is dropped so the ended thread is not kept.
			waitFor = null;
		}
		// A sync batch skips moving, the waiting loop and the progression panels, and ends through
		// its own finally.
		if (syncBatch) {
			runSyncBatch();
			return;
		}
		// Files are never moved for a manual import, whatever the setting.
		boolean toMove = !manual && SelnolinApplication.getParametersService().getPropertyBoolean("import_moveprocessed");
		// Set before the try so the finally that clears it covers every exit.
		if(toMove)SelnolinApplication.getGameService().setDeplacing(true);
		try {				
			//affichage progression = 0
			start = Calendar.getInstance().getTimeInMillis();
			resetProgressionPanels();

			//messages d'état du fenêtre
			updateProgressionPanels();
			
			//comptage du nombre de fichiers
			countFiles();
			orderFiles();
			//messages d'état du fenêtre
			updateProgressionPanels();
			
			// The clock starts again after counting, so the shown duration covers only the import;
			// waited is taken off later as well.
			start = Calendar.getInstance().getTimeInMillis();
			
			//waiting
			while(isWaiting()){
				// The wait ends only when loading stops or setWaiting(false) comes from elsewhere;
				// each 100 ms pass adds to waited, e.g. 30 passes leave 3000 ms out of the
				// duration.
				if(!SelnolinApplication.getGameService().isLoading())setWaiting(false);
				try{
					sleep(100);
					waited += 100;
				} catch (Exception e){}
			}
			while(SelnolinApplication.getGameService().isLoading()){
				//sessionFile à gérer actuellement
				ImportFile sessionFile = getFileToManage();
				//gestion du fichier
				if (sessionFile != null) {
					// The room is found again here, since the room given while counting may be
					// MANUAL_IMPORT.
					Room realSite = findFileRoom(sessionFile);
					//a-t-on trouvé le site réel ?
					if(realSite != null){
						//affection du site réel au fichier
						sessionFile.setRoom(realSite);
						//gestion du fichier
						manageFile(sessionFile, 1, toMove);
						//on recharge les données
						if(getNbFilesManaged() % 200 == 0)reloadData();
					} else {
						//fichier non reconnu
						setNbFilesUnknown(getNbFilesUnknown()+1);
						sessionFile.setUnknown(true);
						//le fichier est compté comme géré
						if (isFileToManage(sessionFile) && !filesManagePaths.contains(sessionFile.getFile().getAbsolutePath())) {
							// An unknown file still counts as managed and leaves the queue,
							// otherwise it would stay at the head.
							incrementFilesManaged(1);
							filesManagePaths.add(sessionFile.getFile().getAbsolutePath());
							removeFileToManage(sessionFile);
						}
					}
				//s'il n'y a plus de fichiers, on termine
				} else {
					//on a fini
					setFinished(true);
					//on recharge les données
					reloadData();
					//messages d'état du fenêtre
					updateProgressionPanels();
					//navigation dans l'application
					if (SelnolinApplication.getApplicationService().isInited() && isShowEnd()) {
						SelnolinWindow.getWindow().getImportPanel().stopImport();
					}
					//on averti la fin de l'import
					SelnolinApplication.getGameService().stopImport();
					filesManagePaths.clear();
					//on sort
					return;
				}
			}
			//chargement interrompu
			//on recharge les données
			reloadData();
			//messages d'état du fenêtre
			updateProgressionPanels();
			//navigation dans l'application
			if (SelnolinApplication.getApplicationService().isInited() && isShowEnd()) {
				SelnolinWindow.getWindow().getImportPanel().stopImport();
				SelnolinApplication.getGuiService().reloadData();
			}
			//on averti la fin de l'import
			SelnolinApplication.getGameService().stopImport();
			filesManagePaths.clear();
			setFinished(true);
		} catch(Exception e){
			// A failure ends the run through stopImport; the finally still clears the moving flag.
			SelnolinUtils.error(e.getMessage(), e);
			SelnolinApplication.getGameService().stopImport();
			filesManagePaths.clear();
			setFinished(true);
		} finally {
			if(toMove){
				Thread deplacingThread = new Thread("Finish Deplacing") {
					public void run() {
						try {
							// The moving flag drops 2 s after the end, on its own thread so this
							// one does not wait.
							Thread.sleep(2000);
							SelnolinApplication.getGameService().setDeplacing(false);
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}
					}
				};
				deplacingThread.start();
			}
			//le répertoire Betclic est créé s'il n'existe pas
			getBetclicFolder();
		}
	}

	private void runSyncBatch() {
		boolean complete = false;
		boolean failed = false;
		try {
			start = Calendar.getInstance().getTimeInMillis();
			countFiles();
			// countFiles leaves working on the last scanned file; it is cleared so a failure while
			// ordering is not reported against that file.
			working = null;
			orderFiles();
			while (importing()) {
				ImportFile sessionFile = getFileToManage();
				if (sessionFile == null) {
					// complete is set only when the queue runs empty; a stop through importing()
					// or mayGoOn() leaves it false for the listener.
					complete = true;
					return;
				}
				// Set before mayGoOn so that a failure from here on is reported against this file.
				working = sessionFile.getFile();
				// Asked after the file is picked and before any work on it, so a stop leaves the
				// file untouched in the queue.
				if (!mayGoOn()) {
					//xsync asked to stop before the next file
					return;
				}
				Room realSite = findFileRoom(sessionFile);
				if (realSite != null) {
					sessionFile.setRoom(realSite);
					manageFile(sessionFile, 1, false);
					continue;
				}
				setNbFilesUnknown(getNbFilesUnknown()+1);
				sessionFile.setUnknown(true);
				parseStart = System.currentTimeMillis();
				report(sessionFile.getFile(), RESULT_ROOM_UNKNOWN);
				if (isFileToManage(sessionFile) && !filesManagePaths.contains(sessionFile.getFile().getAbsolutePath())) {
					incrementFilesManaged(1);
					filesManagePaths.add(sessionFile.getFile().getAbsolutePath());
					removeFileToManage(sessionFile);
				}
			}
		} catch (Throwable t) {
			failed = true;
			SelnolinUtils.error("xsync: import of the received files stopped, " + t, t);
			// A file that already got a verdict is not reported again as an error; reportedFiles
			// is filled by report only within a sync batch.
			if (working != null && !reportedFiles.contains(working.getAbsolutePath())) {
				parseStart = System.currentTimeMillis();
				report(working, RESULT_ERROR);
			}
		} finally {
			filesManagePaths.clear();
			// stopImportOf(this) ends only this batch, where the regular run calls stopImport().
			SelnolinApplication.getGameService().stopImportOf(this);
			ImportListener l = listener;
			if (l != null) {
				try {
					// The listener is told in every case, even after a throw; its own failure is
					// logged so setFinished still runs.
					l.finished(complete, yielded, failed);
				} catch (Throwable t) {
					SelnolinUtils.error("xsync: " + t, t);
				}
			}
			setFinished(true);
		}
	}

	private boolean mayGoOn() {
		ImportListener l = listener;
		if (l == null) {
			return true;
		}
		try {
			// A failing listener lets the batch go on.
			return l.mayGoOn();
		} catch (Throwable t) {
			SelnolinUtils.error("xsync: " + t, t);
			return true;
		}
	}

	/**
	 * Tells the listener the result reached for a file.
	 */
	private void report(File file, int result) {
		ImportListener l = listener;
		// Nothing is reported without a listener, nor in the just-file-paths mode.
		if (l == null || file == null || SelnolinApplication.getGameService().isJustFilePaths()) {
			return;
		}
		if (syncBatch) {
			// Only a sync batch keeps the reported paths, for the error report of runSyncBatch.
			reportedFiles.add(file.getAbsolutePath());
		}
		try {
			l.managed(syncBatch, file, result, parseStart);
		} catch (Throwable t) {
			SelnolinUtils.error("xsync: " + t, t);
		}
	}

	private void reportHands(PokerGame game) {
		ImportListener l = listener;
		if (l == null || SelnolinApplication.getGameService().isJustFilePaths()) {
			return;
		}
		try {
			//a game can hold other sessions, each one is reported
			for (PokerGame session : game.getOtherSessions().isEmpty() ? Collections.singletonList(game) : game.getOtherSessions()) {
				l.handsStored(syncBatch, session.getRoomType().getId(), session.getTid(), session.getSessionType());
			}
		} catch (Throwable t) {
			SelnolinUtils.error("xsync: " + t, t);
		}
	}

	/**
	 * Tells the listener a tournament summary was managed.
	 */
	private void reportSummary(File file, PokerGame game) {
		ImportListener l = listener;
		// A summary with no tournament id or no room is not reported.
		if (l == null || game.getTid() == 0 || game.getRoomType() == null || SelnolinApplication.getGameService().isJustFilePaths()) {
			return;
		}
		try {
			l.summaryManaged(syncBatch, file, game.isError() ? game.getErrorType() : RESULT_IMPORTED, game.getRoomType().getId(), game.getTid());
		} catch (Throwable t) {
			SelnolinUtils.error("xsync: " + t, t);
		}
	}

	/**
	 * Reports the file and every other file of the game, once each.
	 */
	private void report(ImportFile sessionFile, PokerGame game, int result) {
		if (listener == null) {
			return;
		}
		// done keeps the main file from being reported again among the game files.
		Set<String> done = new HashSet<>();
		report(sessionFile.getFile(), result);
		done.add(sessionFile.getFile().getAbsolutePath());
		if (game == null || game.getFiles() == null) {
			return;
		}
		for (File file : game.getFiles()) {
			if (file != null && done.add(file.getAbsolutePath())) {
				report(file, result);
			}
		}
	}

	/**
	 * Stops at the first file that cannot be deleted and returns false; a subfolder's result is
	 * not checked, and the last delete fails while this folder still holds anything.
	 */
	private static boolean deleteDirectory(File directory) {
		if (directory == null || !directory.exists()) {
			return false;
		}
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					if (!file.delete()) {
						System.err.println("Impossible de supprimer le fichier : " + file.getAbsolutePath());
						return false;
					}
				}
			}
		}
		return directory.delete();
	}
	
	//rechargement des données
	private void reloadData(){
		SelnolinApplication.getGuiService().reloadData();
	}
		
	int nbFINAL = 0;

	//gestion d'un fichier de session
	private void manageFile(ImportFile sessionFile, int origin, boolean toMove){
		//définition du fichier en cours de gestion
		setCurrentSessionFile(sessionFile);
		//affichage des statistiques concernant les fichiers
		updateProgressionPanels();		//messages d'état du fenêtre
		SelnolinUtils.info("manageFile:"+sessionFile.getFile().getAbsolutePath());
		boolean hasProblem = false;
		// The time handed to the listener with each verdict of this file.
		parseStart = System.currentTimeMillis();
		//was this file already reported
		boolean reported = false;
		// Cleared before loading so a flag raised through heroUnknown() belongs to this file and
		// not the one before.
		heroUnknown = false;
		try{
			//stockage du site (variable locale à la méthode)
			RoomType roomType = sessionFile.getRoom().getRoomType();
			//chargement complet du fichier
			PokerGame game = SelnolinApplication.getGameService().loadGame(sessionFile.getFile(), sessionFile.getDirFiles(), roomType, false);
			sessionFile.setAddedTime(Calendar.getInstance());
			//modification du nombre de fichiers gérés
			if (isFileToManage(sessionFile) && !filesManagePaths.contains(sessionFile.getFile().getAbsolutePath())) {
				// The file counts as managed and leaves the queue as soon as it is loaded, before
				// any verdict, so the run loop moves on even if a later step throws.
				incrementFilesManaged(1);
				filesManagePaths.add(sessionFile.getFile().getAbsolutePath());
				removeFileToManage(sessionFile);
			}
			//table hero inconnu
			if(heroUnknown){
				// An unknown hero wins over every other verdict, and no move is asked for the
				// file.
				report(sessionFile, game, RESULT_HERO_UNKNOWN);
				reported = true;
				hasProblem = true;
			} else
			//déjà parsé
			if(game != null && game.isNewGameEmpty()){
				// An already parsed game is reported as imported; only OnGame and PokerStars files
				// are then moved and their hands counted.
				report(sessionFile, game, RESULT_IMPORTED);
				reported = true;
				//OnGame
				if(roomType==RoomType.ONGAME){
					SelnolinApplication.getSyncService().moveFiles(sessionFile, game, origin, toMove);
					//ajout du nombre de sessions importées
					setNbHandsImported(getNbHandsImported() + game.getNewHandsInBD());
				}
				//PokerStars, temporaire, pour gérer les fichiers parsés dans une version précédente
				if(roomType==RoomType.POKERSTARS){
					SelnolinApplication.getSyncService().moveFileProcessSupportPS(game, origin);
					//ajout du nombre de sessions importées
					setNbHandsImported(getNbHandsImported() + game.getNewHandsInBD());
				}
				
			//Tournament Summary
			} else if(game != null && game.isSummary()) {
				report(sessionFile, game, game.isError() ? game.getErrorType() : RESULT_IMPORTED);
				//the summary is also reported on its own
				reportSummary(sessionFile.getFile(), game);
				reported = true;
				//problème de fichiers ?
				if(game.isError()){
					hasProblem = true;
					//incrémentation du nombre de fichiers en erreur
					setNbFilesWithError(getNbFilesWithError()+1);
					sessionFile.setTypeError(game.getErrorType());
					sessionFile.setError(true);
				}
				
				// A summary in error gets moveFiles with moving off, even when moving is on.
				SelnolinApplication.getSyncService().moveFiles(sessionFile, game, origin, toMove && !game.isError());
			//chargement pas encore fait ou autres erreurs
			} else if(game != null && game.getRoomType().isReal()){
				//sauvegarde
				game.save(1, true);
				//suppression des fichiers chargés
				for (File file : game.getFiles()) {
					ImportFile _sessionFile = new ImportFile(file, null, null);
					// A FullTilt summary among the game files stays queued and is handled as a
					// file of its own.
					if (game.getRoomType() == RoomType.FULLTILT && file.getName().contains("Summary.txt")) {
						continue;
					}
					// Files never queued, or already managed, are not counted again.
					if (!isFileToManage(_sessionFile) || filesManagePaths.contains(file.getAbsolutePath())){
						continue;
					}
					
					incrementFilesManaged(1);
					if (game.isDuplicate()) {
						setNbDoublons(getNbDoublons()+1);
					}
					
					filesManagePaths.add(file.getAbsolutePath());
					removeFileToManage(_sessionFile);
				}
				//si le site intègre les réèls tournois dans les summaries, on les met à jour
				if((game.getRoomType() == RoomType.BETCLIC ||
						game.getRoomType() == RoomType.COINPOKER)
						&& game.getSessionType() == 1)
					SelnolinApplication.getGameService().updateTournamentSummaries(game);
				//suivi des summaries enregistrés
				RecordedSummaries.afterSave(game, 0, null);
				//ajout du nombre de sessions importées
				setNbHandsImported(getNbHandsImported() + game.getNewHandsInBD());
				//new hands are reported, a duplicate too within a sync batch
				if (game.getNewHandsInBD() > 0 || (syncBatch && game.isDuplicate())) {
					// Hands are reported when some were stored; within a sync batch a duplicate is
					// reported as well, though no new hand came.
					reportHands(game);
				}
				//on ne déplace pas les session Betclic et Coinpoker
				toMove = toMove && game.getRoomType() != RoomType.BETCLIC && game.getRoomType() != RoomType.COINPOKER;
				// toMove was narrowed just above so Betclic and Coinpoker files stay where they
				// are. A duplicate wins over an error, and an error over imported.
				report(sessionFile, game, game.isDuplicate() ? RESULT_DUPLICATE : (game.isError() ? game.getErrorType() : RESULT_IMPORTED));
				reported = true;
				//le fichier est doublon
				if(game.isDuplicate()){
					hasProblem =true;
					sessionFile.setDoublon(true);
					setNbDoublons(getNbDoublons()+1);
					SelnolinApplication.getSyncService().moveFiles(sessionFile, game, origin, toMove);
				//fichier en erreur
				} else if(game.isError()){
					hasProblem =true;
					//incrémentation du nombre de fichiers en erreur
					setNbFilesWithError(getNbFilesWithError()+1);
					sessionFile.setTypeError(game.getErrorType());
					sessionFile.setError(true);
					SelnolinApplication.getSyncService().moveFilesErrors(game, origin, game.getErrorType(), roomType, game.getFiles(), toMove);
				//fin de la gestion du fichier					
				} else {
					SelnolinApplication.getSyncService().moveFiles(sessionFile, game, origin, toMove);
				}
			} else{
				//erreur lors du chargement de la partie
					//fichier en erreur
					report(sessionFile, game, game == null ? RESULT_FAILED : (game.getErrorType() > 0 ? game.getErrorType() : 50));
					// Set right after the report so the catch below does not report the file a
					// second time.
					reported = true;
					hasProblem =true;
					//incrémentation du nombre de fichiers en erreur
					setNbFilesWithError(getNbFilesWithError()+1);
					SelnolinApplication.getLogService().logParsingError("SESSION LOADING RETURN NULL", game, 50);
					sessionFile.setError(true);
					SelnolinApplication.getSyncService().moveFilesErrors(game, origin, game.getErrorType(), roomType, game.getFiles(), toMove);
			}
		} catch (Exception e) {
			e.printStackTrace();
			//problème de fichiers
			hasProblem =true;
			//logs
			SelnolinUtils.error(e.getMessage(), e);

			if (!reported) {
				//it failed before a verdict could reach it
				report(sessionFile.getFile(), RESULT_FAILED);
			}
			// A throw before the count above still takes the file off the queue, so the run loop
			// does not pick it again.
			if (isFileToManage(sessionFile) && !filesManagePaths.contains(sessionFile.getFile().getAbsolutePath())) {
				incrementFilesManaged(1);
				filesManagePaths.add(sessionFile.getFile().getAbsolutePath());
				removeFileToManage(sessionFile);
			}
		}
		//pas de problèmes de fichiers :
		if(!hasProblem){
			// Only a file without a problem gets RESULT_IMPORTED here; a problem leaves the type
			// set by its branch.
			sessionFile.setTypeError(RESULT_IMPORTED);
		}
		//messages d'état du fenêtre
		updateProgressionPanels();
		//on a terminé la gestion du fichier
		setCurrentSessionFile(null);
	}
	
	//chemins de fichiers demandés
	private final List<String> filePaths = new ArrayList<>();
	
	//comptage du nombre de fichiers	
	public void countFiles(){

		//réinitialisation du nombre de fichiers
		nbFiles = 0;
		// The counters restart, but files already in the queue are kept and, by their path, not
		// queued a second time.
		nbFilesManaged = 0;
		nbFilesToManage = 0;
		if (getManualFiles() == null) {
			SelnolinUtils.info("START IMPORT GLOBAL");
			try {
				//Pour chaque importer à faire
				for (Iterator<RoomType> i = SelnolinApplication.getRoomService().getSitesHTInMemory().keySet().iterator(); i.hasNext(); ) {
					// Only activated sites are scanned; a stop of loading or an exiting window
					// returns early and leaves counted false.
					RoomType roomType = (RoomType) i.next();
					Room site = (Room)SelnolinApplication.getRoomService().getSitesHTInMemory().get(roomType);
					//si le site est activé
					if (site.isActivated() && SelnolinApplication.getGameService().isLoading()) {
						//pour chaque répertoire de sessions
						List<File> handHistoryFolders = site.getHandHistoryFolders();
						for (File root : handHistoryFolders) {
							if(!(root.isDirectory())){
								//logs
								SelnolinUtils.info("import: folder "+root.getAbsolutePath()+" not found, skipped");
							} else {
								try{
									//s'il n'y pas eu d'erreur 
									if (SelnolinApplication.getGameService().isLoading() && !SelnolinWindow.getWindow().isExiting()){
										//comptage récursif du nombre de fichiers dans le répertoire 
										countFiles(root.listFiles(), site);
									} else return;
								} catch(Exception e){
									//logs
									SelnolinUtils.error(e.getMessage(), e);
								}
							}
						}
					}
				}
				//le comptage est fini
				counted = true;
				SelnolinUtils.info("END IMPORT GLOBAL");
			} catch(Exception e) {
				//logs
				SelnolinUtils.error(e.getMessage(), e);
			}
		} else {
			if(SelnolinApplication.getGameService().isJustFilePaths()) filePaths.addAll(SelnolinApplication.getGameService().getFilePaths());
			//import depuis un directory manuel
			try{
				SelnolinUtils.info("START IMPORT MANUAL");
				// Manual files are scanned under MANUAL_IMPORT; their real room is found per file.
				countFiles(getManualFiles(), new Room(RoomType.MANUAL_IMPORT));
				//le comptage est fini
				counted = true;
				SelnolinUtils.info("END IMPORT MANUAL");
			} catch(Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}
	}
	
	//comptage récursif du nombre de fichiers dans un répertoire
	public void countFiles(File[] dirFiles, Room site){
		//répertoire illisible
		if (dirFiles == null) {
			// A folder that cannot be listed gives null and is skipped.
			return;
		}
		//pour chaque fichier
		for (File file : dirFiles) {
			// working follows the scan so a failure in a sync batch points at the file in hand.
			working = file;
			// Folders of our own processed records are not entered.
			if (file.isDirectory()) {
				//the folders holding our own processed records must be ignored
				if (!ProcessedStore.isMirrorRoot(processedRoot(), file)) {
					//on continue le comptage de manière récursive pour le sous-répertoire
					countFiles(file.listFiles(), site);
				}
			} else if (ProcessedStore.isMirroredSource(processedRoot(), file)) {
				//an original of another PC is not ours to import
				SelnolinUtils.info("xsync: " + file.getName() + " not imported, an original of another PC (<room>/source/)");
			} else {
				//a received file, or one of our processed folders
				boolean mirror = syncBatch || ProcessedStore.isMirror(processedRoot(), file);
				// mirror is true for every file of a sync batch. A received manual file with a
				// foreign extension gets a second check below, against the room found for it.
				boolean extensionOK = hasRequiredExtension(file, site.getRoomType());
				Room fileRoom = null;
				if (!extensionOK && mirror && site.getRoomType() == RoomType.MANUAL_IMPORT) {
					// A sync batch lists the file's own folder, cached, in place of the scanned
					// array.
					fileRoom = findFileRoom(new ImportFile(file, site, syncBatch ? listing(file) : dirFiles));
					extensionOK = fileRoom != null && hasRequiredExtension(file, fileRoom.getRoomType());
					if (!extensionOK) {
						//site inconnu ou fichier non pris, signalé à xsync
						parseStart = System.currentTimeMillis();
						// No room gives RESULT_ROOM_UNKNOWN; a room whose extension does not fit
						// gives RESULT_NOT_TAKEN.
						report(file, fileRoom == null ? RESULT_ROOM_UNKNOWN : RESULT_NOT_TAKEN);
					}
				}
				//si le fichier a une bonne extension
				if (extensionOK) {
					//création du fichier, et de son import
					ImportFile sessionFile = new ImportFile(file, site, syncBatch ? listing(file) : dirFiles);
					// The room found for the extension check is reused in place of a second
					// search.
					Room realSite = fileRoom != null ? fileRoom : findFileRoom(sessionFile);
					if (mirror) {
						// Received files are queued whole; a file that would be cut is refused and
						// reported.
						if (isCut(file, realSite)) {
							SelnolinUtils.info("xsync: " + file.getName() + " not imported, a received file is never cut");
							parseStart = System.currentTimeMillis();
							report(file, RESULT_NOT_TAKEN);
						} else if (!isFileToManage(sessionFile)) {
							countSessionFile(sessionFile);
						}
					} else if(file.getName().endsWith(".zip")&&file.getName().startsWith("Betclic_")
							|| file.getName().contains("_ExportHH_")&&file.getName().endsWith(".txt")&&Character.isDigit(file.getName().charAt(0))){
						// This test is wider than BETCLIC_EXPORT: any name starting with a digit,
						// holding _ExportHH_ and ending in .txt goes through unzip here.
						List<File> files = BetclicImport.unzip(sessionFile.getFile());
						for (File _file : files) {
							ImportFile sessionFileBetclic = new ImportFile(_file, realSite, null);
							if (!isFileToManage(sessionFileBetclic)) {
								countSessionFile(sessionFileBetclic);
							}
						}
					} else if(file.getName().length() > 30 && (
							  file.getName().endsWith("-hands.txt")
							||file.getName().endsWith("-summaries.txt"))){
						// The 30-character floor matches isCut; the parts, not the export, are
						// queued.
						List<File> files = null;
						if(file.getName().endsWith("-hands.txt"))files = RelaxGamingImport.getTranscriptFilesHands(sessionFile.getFile());
						else	files = RelaxGamingImport.getTranscriptFilesSummaries(sessionFile.getFile());
						for (File _file : files) {
							ImportFile sessionFileBetclic = new ImportFile(_file, realSite, null);
							if (!isFileToManage(sessionFileBetclic)) {
								countSessionFile(sessionFileBetclic);
							}
						}
					} else if((realSite!=null&&(realSite.getRoomType() == RoomType.PARTYGAMING||realSite.getRoomType() == RoomType.WINAMAX))&&PartyGamingImport.isExport(file)){
						// One export is split twice, into PartyGaming parts and Winamax parts,
						// each queued under its own room.
						countExportParts(PartyGamingImport.splitByTournament(file, getPartyGamingFolder()), SelnolinApplication.getRoomService().getRoom(RoomType.PARTYGAMING));
						countExportParts(PartyGamingImport.splitWinamax(file, getWinamaxFolder()), SelnolinApplication.getRoomService().getRoom(RoomType.WINAMAX));
					} else if(realSite!=null&&realSite.getRoomType() == RoomType.PARTYGAMING&&PartyGamingImport.isMyGame(file)){
						countExportParts(PartyGamingImport.splitMyGame(file, getPartyGamingFolder()), SelnolinApplication.getRoomService().getRoom(RoomType.PARTYGAMING));
					} else if(realSite!=null&&realSite.getRoomType() == RoomType.COINPOKER){
						List<File> files = CoinpokerImport.unzip(sessionFile.getFile());
						for (File _file : files) {
							ImportFile sessionFileBetclic = new ImportFile(_file, realSite, null);
							if (!isFileToManage(sessionFileBetclic)) {
								countSessionFile(sessionFileBetclic);
							}
						}
					} else if (!isFileToManage(sessionFile)) {
						SelnolinUtils.info("regular:"+file.getName());
						countSessionFile(sessionFile);
					}
				}
			}
			//s'il y a eu une erreur, on arrête le comptage des fichiers
			if(!SelnolinApplication.getGameService().isLoading()) return;
		}
	}

	//nom d'un export Betclic
	private static final Pattern BETCLIC_EXPORT = Pattern.compile("[0-9]+_ExportHH_[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}[.]txt");

	/**
	 * Is the file one that the import would cut into parts (Betclic and
	 * RelaxGaming exports, PartyGaming and Winamax exports, Coinpoker archives)?
	 */
	private static boolean isCut(File file, Room realSite) {
		// Must stay in step with the cutting branches of countFiles, since a file true here would
		// be split there.
		String name = file.getName();
		// BETCLIC_EXPORT takes digits, _ExportHH_, a four-digit year, a one- or two-digit month
		// and day, then .txt.
		if ((name.endsWith(".zip") && name.startsWith("Betclic_")) || BETCLIC_EXPORT.matcher(name).matches()) {
			return true;
		}
		if (name.length() > 30 && (name.endsWith("-hands.txt") || name.endsWith("-summaries.txt"))) {
			return true;
		}
		if (realSite != null && (realSite.getRoomType() == RoomType.PARTYGAMING || realSite.getRoomType() == RoomType.WINAMAX) && PartyGamingImport.isExport(file)) {
			return true;
		}
		if (realSite != null && realSite.getRoomType() == RoomType.PARTYGAMING && PartyGamingImport.isMyGame(file)) {
			return true;
		}
		// A Coinpoker name starting with Coinpoker and a space counts as uncut; any other
		// Coinpoker file counts as cut.
		return realSite != null && realSite.getRoomType() == RoomType.COINPOKER && !name.startsWith("Coinpoker ");
	}

	/**
	 * The listing of a file's folder, cached per folder; the file alone when
	 * the folder cannot be listed.
	 */
	private File[] listing(File file) {
		// The cache is keyed by parent, a null parent included, and lives as long as the thread,
		// so files added to a folder after its first listing are not seen. An unreadable folder
		// caches the file alone and is not listed again.
		File parent = file.getParentFile();
		File[] files = listings.get(parent);
		if (files == null) {
			files = parent == null ? null : parent.listFiles();
			if (files == null) {
				files = new File[] { file };
			}
			listings.put(parent, files);
		}
		return files;
	}

	/**
	 * Shared by both date sorts; parse reads the date from the start of the text and may leave the
	 * rest unread.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * TS, eight digits, a space, T, digits and a space; find() matches it anywhere in the name.
	 */
	private static final Pattern PREFIXED_SUMMARY = Pattern.compile("TS\\d{8} T\\d+ ");
	private static final String SHARKSCOPE_SUMMARY = "tournamentsummary_";

	/**
	 * Is the name that of a tournament summary file?
	 */
	public static boolean isSummaryFileName(String name) {
		// Keep in step with the summary test of orderFiles for sync batches.
		return name.startsWith("TS")
			|| PREFIXED_SUMMARY.matcher(name).find()
			|| name.startsWith(SHARKSCOPE_SUMMARY)
			|| name.endsWith("_summary.txt")
			|| name.endsWith("-summaries.txt")
			|| name.endsWith(" - Summary.txt")
			|| name.contains(" - Tournament #")
			|| name.endsWith(".ots");
	}

	//ordonnancement des fichiers suivant la date de dernière modification
	public void orderFiles(){
		//les fichiers de sessions
		List<ImportFile> hh = new ArrayList<ImportFile>();
		//les fichiers de tournoi
		List<ImportFile> ts = new ArrayList<ImportFile>();
		//les fichiers de Betclic
		List<ImportFile> betclicFiles = new ArrayList<ImportFile>();
		//les fichiers de Coinpoker
		List<ImportFile> coinpokerFiles = new ArrayList<ImportFile>();
		//dates de dernière modification des fichiers
		final Map<ImportFile, Long> dates = new IdentityHashMap<ImportFile, Long>();
		for(ImportFile i : filesToManage){
			File file = i.getFile();
			// In a sync batch Betclic and Coinpoker files are not set apart: every file gets its
			// modified date and is split by name only.
			if (syncBatch) {
				dates.put(i, file.lastModified());
				// The same test as isSummaryFileName.
				if(file.getName().startsWith("TS")||PREFIXED_SUMMARY.matcher(file.getName()).find()||file.getName().startsWith(SHARKSCOPE_SUMMARY)
						||file.getName().endsWith("_summary.txt")||file.getName().endsWith("-summaries.txt")
						||file.getName().endsWith(" - Summary.txt")||file.getName().contains(" - Tournament #")||file.getName().endsWith(".ots")){
					ts.add(i);
				} else hh.add(i);
				continue;
			}
			//on stocke les fichiers Betclic à part
			if(i.getRoom().getRoomType()==RoomType.BETCLIC) betclicFiles.add(i);
			//on stocke les fichiers Coinpoker à part
			else if(i.getRoom().getRoomType()==RoomType.COINPOKER) coinpokerFiles.add(i);
			//on stocke les autres fichiers de façon standard
			else{
				// Only files put in hh and ts get a date, so the two comparators never meet a
				// missing one.
				dates.put(i, file.lastModified());
				//fichier de summary
				if(isSummaryFileName(file.getName())) ts.add(i);
				else hh.add(i);
			}
		}
		//tri suivant la date de dernière modification
		Collections.sort(hh, new Comparator<ImportFile>(){
			public int compare(ImportFile o1, ImportFile o2) {
				// The sort is stable, so files with the same modified date keep their scan order.
				return dates.get(o1).compareTo(dates.get(o2));
			}
        });
		//tri suivant la date de dernière modification
		Collections.sort(ts, new Comparator<ImportFile>(){
			public int compare(ImportFile o1, ImportFile o2) {
				return dates.get(o1).compareTo(dates.get(o2));
			}
        });
		
		//tri suivant la date du nom du fichier
		Collections.sort(betclicFiles, new Comparator<ImportFile>(){
			public int compare(ImportFile i1, ImportFile i2) {
				File o1 = i1.getFile();
				File o2 = i2.getFile();
				String[] nameParts1 = o1.getName().split("_");
	            String[] nameParts2 = o2.getName().split("_");
	            
	            // The date is the last _ part less .txt and must read as yyyy-MM-dd; a name that
	            // does not parse throws IllegalArgumentException out of orderFiles.
	            String dateStr1 = nameParts1[nameParts1.length - 1].replace(".txt", "");
	            String dateStr2 = nameParts2[nameParts2.length - 1].replace(".txt", "");

	            try {
	                Date date1 = DATE_FORMAT.parse(dateStr1);
	                Date date2 = DATE_FORMAT.parse(dateStr2);
	                
	                return date1.compareTo(date2);
	            } catch (ParseException e) {
	                throw new IllegalArgumentException("Format de date invalide dans le nom de fichier : " + o1.getName() + " ou " + o2.getName(), e);
	            }
			}
        });
		
		//tri suivant la date du nom du fichier
		Collections.sort(coinpokerFiles, new Comparator<ImportFile>(){
			public int compare(ImportFile i1, ImportFile i2) {
				File o1 = i1.getFile();
				File o2 = i2.getFile();
				String[] nameParts1 = o1.getName().split(" ");
	            String[] nameParts2 = o2.getName().split(" ");
	            
	            // Here the date is the last space-separated part of the name.
	            String dateStr1 = nameParts1[nameParts1.length - 1].replace(".txt", "");
	            String dateStr2 = nameParts2[nameParts2.length - 1].replace(".txt", "");

	            try {
	                Date date1 = DATE_FORMAT.parse(dateStr1);
	                Date date2 = DATE_FORMAT.parse(dateStr2);
	                
	                return date1.compareTo(date2);
	            } catch (ParseException e) {
	                throw new IllegalArgumentException("Format de date invalide dans le nom de fichier : " + o1.getName() + " ou " + o2.getName(), e);
	            }
			}
        });
		//ajout ordonné des listes
		filesToManage.clear();
		// Hand histories first, then summaries, then Betclic, then Coinpoker files, each list in
		// its own order.
		filesToManage.addAll(hh);
		filesToManage.addAll(ts);
		filesToManage.addAll(betclicFiles);
		filesToManage.addAll(coinpokerFiles);
	}
	
	
	//comptage d'un fichier de session
	public void countSessionFile(ImportFile sessionFile){	
		//le fichier doit être parsé et importé
		if (!isFileToManage(sessionFile)){
			//incrémentation du nombre de fichiers
			nbFiles += 1;
			//ajout du fichier à la liste des fichiers à gérer
			filesToManage.add(sessionFile);
			// A path is queued once; nbFiles and nbFilesToManage both rise by one.
			filesToManagePaths.add(sessionFile.getFile().getAbsolutePath());
			//incrémentation du nombre de fichiers à gérer
			nbFilesToManage += 1;
			updateProgressionPanels();		
		}
	}	
	
	//récupération des liens d'importer et de leur progression
	public ImportProgression getImportSiteProgressions(){
		//les progressions de sites
		ImportProgression progressionSites = new ImportProgression();
		//pour chaque site
		for (Iterator<RoomType> i = SelnolinApplication.getRoomService().getSitesHTInMemory().keySet().iterator(); i.hasNext(); ) {
			RoomType roomType = (RoomType) i.next();
			Room site = (Room)SelnolinApplication.getRoomService().getSitesHTInMemory().get(roomType);
			Room progressionSite = SelnolinApplication.getRoomService().getRoom(site.getRoomType());
			// Every known site is marked loading for the panels.
			progressionSite.setLoading(true);
			progressionSite.setHandHistoryFolders(site.getHandHistoryFolders());
			//stockage de la progression du site
			progressionSites.add(progressionSite);
		}
		long end = Calendar.getInstance().getTimeInMillis();
		// Time since start less the waiting loop, e.g. 10000 ms since start with 3000 ms waited
		// gives 7000.
		long duration = end - start - waited;
		progressionSites.setDuration(duration);
		progressionSites.setTotal(progressionSites.size());

		return progressionSites;
	}
	
	//ImportFile en cours
	public ImportFile currentSessionFile = null;
	
	//recherche du nom du fichier en cours d'import
	public String getCurrentImportedFileName(){
		String currentImportedFileName = "";
		//s'il y a un site en cours
		if(currentSessionFile != null){
			currentImportedFileName = currentSessionFile.getFile().getName();
		}
		return currentImportedFileName;
	}
	
	//recherche de la taille du fichier en cours d'import
	public String getCurrentImportedFileSize(){
		String currentImportedFileSize = "";
		//s'il y a un site en cours
		if(currentSessionFile != null){
			currentImportedFileSize = SelnolinUtils.getFormattedFileSize(currentSessionFile.getFile().length());
		}	
		return currentImportedFileSize;
	}
	
	//récupération des liens d'importer et de leur progression
	public TotalList<Room> getUnloadedImportSiteProgressions(){
		
		TotalList<Room> progressionSites = new TotalList<Room>();
		
		//pour chaque site
		for (Iterator<RoomType> i = SelnolinApplication.getRoomService().getSitesHTInMemory().keySet().iterator(); i.hasNext(); ) {
			RoomType roomType = (RoomType) i.next();
			Room site = (Room)SelnolinApplication.getRoomService().getSitesHTInMemory().get(roomType);
			Room progressionSite = null;
			//récupère le site
			progressionSite = SelnolinApplication.getRoomService().getRoom(site.getRoomType());
			progressionSite.setHandHistoryFolders(site.getHandHistoryFolders());
			//stockage de la progression du site
			progressionSites.add(progressionSite);
		}
		progressionSites.setTotal(progressionSites.size());

		return progressionSites;
	}
	
	//récupération du fichier à gérer (le premier de la liste)
	private ImportFile getFileToManage()
	{
		ImportFile sessionFile = null;
		if(filesToManage.size()>0)
		{
			// The head file stays in the list until removeFileToManage, so every path of the loops
			// in run and runSyncBatch must take it off, or the same file is picked again on the
			// next pass.
			sessionFile=(ImportFile)filesToManage.get(0);	
		}
		return sessionFile;
	}
	
	//comptage des parties d'un export découpé
	private void countExportParts(List<File> files, Room room) {
		//pour chaque fichier
		for (File _file : files) {
			//création du fichier, et de son import
			ImportFile _sessionFile = new ImportFile(_file, room, files.toArray(new File[files.size()]));
			if (!isFileToManage(_sessionFile)) {
				countSessionFile(_sessionFile);
			}
		}
	}
	
	//le fichier est-il dans la liste à gérer ?
	private boolean isFileToManage(ImportFile file) {
		// A file counts as queued by its absolute path, so two ImportFile objects for one path are
		// the same file; a null file is never queued.
		return file.getFile() != null && filesToManagePaths.contains(file.getFile().getAbsolutePath());
	}
	
	//on a géré le fichier, on le supprime proprement de la liste
	private void removeFileToManage(ImportFile file) {
		// The list and the path set must change together, since isFileToManage reads only the set
		// and getFileToManage only the list.
		filesToManage.remove(file);
		filesToManagePaths.remove(file.getFile().getAbsolutePath());
	}

	// compatibilité	
	public Room findFileRoom(ImportFile file) {
		return GameService.findFileRoom(file);
	}
	
	public boolean hasRequiredExtension(File file, RoomType roomType) {
		return GameService.hasRequiredExtension(file, roomType);
	}
	
	public boolean hasRequiredExtension(String fileName, RoomType roomType) {
		return GameService.hasRequiredExtension(fileName, roomType);
	}

	public int getNbFiles() {
		return nbFiles;
	}

	public int getNbDoublons() {
		return nbDoublons;
	}

	public int getNbFilesManaged() {
		return nbFilesManaged;
	}

	//incrémentation du nombre de fichiers gérés
	public void incrementFilesManaged(int nbNewFilesManaged){
		this.nbFilesManaged += nbNewFilesManaged;
	}
	
	//recherche de la progression totale de l'import
	public int getProgression() {
		//avancement du processus
		float progression = (float)(getNbFilesManaged() / ((float)getNbFiles()));
		//s'il les fichiers comptés sont inférieurs aux fichiers gérés
		if(progression > 1){
			//CAS DANS LESQUELS L'IMPORT EST TJS EN COURS DE COMPTAGE
			//on ramène la progression totale à 100%
			progression = (float) 1.0;
		}
		//on renvoie le pourcentage de la progression
		return (int)(100*progression);
	}
	
	//est_ce que le comptage est fait ?
	public boolean isCounted() {
		return counted;
	}

	//définition du comptage fait ou non
	public void setCounted(boolean counted) {
		this.counted = counted;
	}

	//sessionFile en cours de gestion
	public ImportFile getCurrentSessionFile() {
		return currentSessionFile;
	}

	//définition de la sessionFile en cours de gestion
	public void setCurrentSessionFile(ImportFile currentSessionFile) {
		this.currentSessionFile = currentSessionFile;
	}

	public int getNbFilesToManage() {
		return nbFilesToManage;
	}

	public void setNbFilesToManage(int nbFilesToManage) {
		this.nbFilesToManage = nbFilesToManage;
	}

	//définition du nombre de fichiers
	public void setNbFiles(int nbFiles) {
		this.nbFiles = nbFiles;
	}

	//définition du nombre de fichiers doublons
	public void setNbDoublons(int nbDoublons) {
		this.nbDoublons = nbDoublons;
	}

	//définition du nombre de fichiers gérés
	public void setNbFilesManaged(int nbFilesManaged) {
		this.nbFilesManaged = nbFilesManaged;
	}

	//récupération des fichiers chargés manuellement, null si auto
	public File[] getManualFiles() {
		return manualFiles;
	}

	//définition des fichiers chargés manuellement, null si auto
	public void setManualFiles(File[] manualFiles, boolean manual) {
		this.manualFiles = manualFiles;
		this.manual = manual;
		
	}
	//définition des fichiers chargés manuellement, null si auto
	public void setManualFiles(List<File> files, boolean manual) {
		File[] manualFiles = new File[files.size()];
		files.toArray(manualFiles);
		setManualFiles(manualFiles, manual);
	}

	//nombre de fichiers inconnus par rapport au nombre de fichiers à gérer
	public int getNbFilesUnknown() {
		return nbFilesUnknown;
	}

	//définition du nombre de fichiers inconnus par rapport au nombre de fichiers à gérer
	public void setNbFilesUnknown(int nbFilesUnknown) {
		this.nbFilesUnknown = nbFilesUnknown;
	}

	//nombre de fichiers en erreur par rapport au nombre de fichiers à gérer
	public int getNbFilesWithError() {
		return nbFilesWithError;
	}

	//définition du nombre de fichiers en erreur par rapport au nombre de fichiers à gérer
	public void setNbFilesWithError(int nbFilesWithError) {
		this.nbFilesWithError = nbFilesWithError;
	}

	//est_ce que l'on attend la fin du thread courant ?
	public boolean isWaiting() {
		return waiting;
	}

	//définition de l'attente de fin du thread courant
	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}


	//le chargement est-il fini ?
	public boolean isFinished() {
		return finished;
	}


	//définition de la fin du chargement
	public void setFinished(boolean finished) {
		// Finishing updates the site infos and tells XSyncEngine; a failure there is only logged.
		this.finished = finished;
		//mise à jour des données des sites
		if (finished) {
			SelnolinApplication.getRoomService().updateSiteInfos();
			//xsync est prévenu de la fin de l'import
			try {
				XSyncEngine.get().afterImport();
			} catch (Throwable t) {
				SelnolinUtils.error("xsync: " + t, t);
			}
		}
	}

	//temps de départ
	public long getStart() {
		return start;
	}

	//temps de départ
	public void setStart(long start) {
		this.start = start;
	}

	//est_ce un chargement manuel ?
	public boolean isManual() {
		return manual;
	}

	//est_ce un chargement manuel ?
	public void setManual(boolean manual) {
		this.manual = manual;
	}

	//recherche du nombre de mains importées
	public int getNbHandsImported() {
		return nbHandsImported;
	}

	//définition du nombre de mains importées
	public void setNbHandsImported(int nbHandsImported) {
		this.nbHandsImported = nbHandsImported;
	}

	//true for an xsync reception batch
	private boolean syncBatch = false;

	//asked from outside to stop
	private volatile boolean stopped = false;

	//the stop was asked to yield
	private volatile boolean yielded = false;

	//thread to wait for before running
	private volatile GameLoadingThread waitFor;

	//time at which the handling of the current file started
	private long parseStart;

	//cache of the folder listings
	private final Map<File, File[]> listings = new HashMap<File, File[]>();

	//the file the scan currently works on, left behind if the batch dies on it
	private File working;

	//the files already reported
	private final Set<String> reportedFiles = new HashSet<String>();


	//set when the hero of the file is unknown
	private boolean heroUnknown;


	//the folder holding our own processed records is our output, not something to import
	private File processedRoot;


	//<false> until it was tried
	private boolean processedRootRead;

	/**
	 * Every call from this class is wrapped, so a listener that throws is only logged.
	 */
	public static interface ImportListener {

		/**
		 * Hands of a session were stored.
		 */
		public void handsStored(boolean syncBatch, int roomType, long tid, int sessionType);

		/**
		 * A tournament summary was managed.
		 */
		public void summaryManaged(boolean syncBatch, File summaryFile, int result, int roomType, long tid);

		/**
		 * The file got a verdict.
		 */
		public void managed(boolean syncBatch, File file, int result, long parseStart);

		/**
		 * Checked between two files, letting it stop.
		 */
		public boolean mayGoOn();

		/**
		 * The batch ended.
		 *
		 * @param yielded whether the stop was asked to yield
		 */
		public void finished(boolean complete, boolean yielded, boolean failed);
	}
}
