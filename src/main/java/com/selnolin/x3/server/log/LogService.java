/*
 * Fronts a LogRepository that does the storage work: most methods forward their arguments to it
 * unchanged, and a few add logic on top. init starts an hourly timer that purges logs through the
 * application's registered log service and records the purge in a parameter. It then deletes JVM
 * crash files from the install folder. logGame joins a game's distinct file paths, makes sure
 * there is at least one entry, and hands the game's logs to the repository. logParsingError only
 * appends an error entry to the game's own log list, so that entry is stored when logGame is later
 * called with the same game. Unrecognized files are deduplicated in an in-memory set that the
 * clear methods empty.
 */
package com.selnolin.x3.server.log;

import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.log.common.Log;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The literals 1000, 1500 and 3000 used below equal LOG_IMPORT_TYPE_OK, LOG_IMPORT_TYPE_SUMMARY
 * and LOG_IMPORT_TYPE_ERROR from LogsVariables.
 */
public class LogService implements LogsVariables, GlobalVariables {

    LogRepository logRepository;

    public LogService() {
        logRepository = new LogRepository();
        SelnolinUtils.info(getClass().getName()+" created");
    }

    /**
     * The timer is scheduled with delay 0 and period 3600000 ms, so the first purge runs at once
     * on the timer thread and then once per hour. The purge goes through
     * SelnolinApplication.getLogService() rather than this object, and "logs_x2_purge" is set to
     * true after each run.
     */
    public void init(){
        Timer purgeThread = new Timer("LogManager.init()");
        purgeThread.schedule(new TimerTask() {
            public void run() {
                SelnolinApplication.getLogService().purgeLogs();
                SelnolinApplication.getParametersService().updateProperty("logs_x2_purge",true);
            }
        }, 0, 3600000);

        // delete java crash logs (hs_err_pid*.log) if they exist
        try {
            // listFiles returns null when the install folder cannot be listed; the resulting
            // exception, like any other here, is swallowed so init still returns normally.
            File dir = new File(SelnolinUtils.getInstallFolder());
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    // Only regular files whose name starts with "hs_err_pid" and contains ".log"
                    // are removed, for example "hs_err_pid4321.log"; the result of delete is
                    // ignored.
                    if (file.getName().contains(".log") && file.getName().startsWith("hs_err_pid")){
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void logGame(PokerGame game, int origin) {
        List<Log> logs = game.getLogs();
        StringBuffer paths = new StringBuffer();
        // Each absolute path is collected once, in first-seen order; for files a, b, a the list is
        // [a, b].
        List<String> allPaths = new ArrayList();
        for(int k=0; k<game.getFiles().size(); k++) {
            File file = game.getFiles().get(k);
            if(!allPaths.contains(file.getAbsolutePath())) {
                allPaths.add(file.getAbsolutePath());
            }
        }
        for(int k=0; k< allPaths.size(); k++) {
            String path = allPaths.get(k);
            paths.append(path);
            // The "//" separator goes only between entries, so [a, b] becomes "a//b" and a single
            // path gets no separator.
            if(k<allPaths.size()-1) {
                paths.append("//");
            }
        }
        // When the game produced no entries, a placeholder is added with origin 1, subType -100
        // and an empty message. It is typed 1500 for a summary and 1000 otherwise, so the
        // repository always receives at least one entry per game.
        if(logs.size()==0) {
            Log log = new Log(1, -100, game.getRoomType(), new Timestamp(game.getStartDate().getTime()), game.getName(), paths.toString(), "");
            log.setType(game.isSummary() ? 1500 : 1000);
            logs.add(log);
        }
        this.logRepository.logGame(logs, paths, origin);
    }

    // Fichiers qu'aucune room ne reconnaît.
    // Dédoublonnage par (chemin absolu, résumé tronqué) pour ne pas
    // enregistrer plusieurs fois le même fichier.
    private final Set<String> unrecognizedFiles = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Example: two calls with the same file and summaries that share their first 256 characters
     * give the same key, so only the first is logged and stored.
     */
    public void logUnrecognizedFile(File file, String summary) {
        // On tronque le résumé pour borner la clé de dédoublonnage
        String key = file.getAbsolutePath() + "\n" + (summary.length() > 256 ? summary.substring(0, 256) : summary);
        // add on the synchronized set is atomic and returns false for a key already present, so
        // concurrent callers with the same key cannot both record the file.
        if (unrecognizedFiles.add(key)) {
            SelnolinUtils.info("import: no room recognises " + file.getAbsolutePath() + ", neither imported nor followed by the HUD");
            // Si l'enregistrement échoue, on n'engage pas le dédoublonnage :
            // le prochain import réessaiera donc d'enregistrer le fichier
            if (!this.logRepository.logUnrecognizedFile(file, summary)) {
                unrecognizedFiles.remove(key);
            }
        }
    }

    /**
     * The message is always written to the application log. The entry is built only for a non-null
     * game, with origin 1, subType set to errorType, type left at 0, and the current file's path
     * or "" when there is none.
     */
    public void logParsingError(String message, PokerGame game, int errorType){
        try{
            SelnolinUtils.error("Parsing error:" + message);
            if(game != null){
                Log log = new Log(1, errorType, game.getRoomType(),
                        new Timestamp(game.getStartDate().getTime()),
                        game.getName(), game.getCurrentFile()!=null? game.getCurrentFile().getAbsolutePath() : "",
                        message);
                game.getLogs().add(log);
                game.setErrorType(errorType);
            }
        }catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    public void clearLogsByType(int logType) {
        this.logRepository.clearLogsByType(logType);
        // Clearing type 0 or 3000 also empties the dedup set, so files already reported can be
        // recorded again; other types leave the set as it is.
        if (logType == 0 || logType == 3000) {//time to clear unrecognized files
            unrecognizedFiles.clear();
        }
    }

    /**
     * The set is emptied together with the store, so every unrecognized file is recorded again on
     * its next import.
     */
    public void clearLogs() {
        this.logRepository.clearLogs();
        unrecognizedFiles.clear();
    }

    public void purgeLogs() {
        this.logRepository.purgeLogs();
    }

    public TotalList<Log> getLogsByError(int logType, int logSubType, Date startDate, int origin,
                                         String field, String direction, int start, int limit) {
        return this.logRepository.getLogsByError(logType, logSubType, startDate, origin, field, direction, start, limit);
    }

    public HashMap<Integer, Log> getImportLogsCount(Date startDate) {
        return this.logRepository.getImportLogsCount(startDate);
    }

    public int getLogsCount(int logType, Date startDate, int origin) {
        return this.logRepository.getLogsCount(logType, startDate, origin);
    }

    public TotalList<Log> getSessionLogs(Log log, String field, String direction, int start, int limit) {
        return logRepository.getSessionLogs(log, field, direction, start, limit);
    }

    public StringBuffer getBufferToExport(int[] filters, PagingColumn sortColumn, String direction) {
        return this.logRepository.getBufferToExport(filters, sortColumn, direction);
    }

    public void exportUserModifications(StringBuffer strOutput) {
        this.logRepository.exportUserModifications(strOutput);
    }

    public void exportTournamentNames(StringBuffer strOutput) {
        this.logRepository.exportTournamentNames(strOutput);
    }

    public void loadFile(File file){
        this.logRepository.loadFile(file);
    }

    public void loadUserModificationFields(BufferedReader inputStream) {
        this.logRepository.loadUserModificationFields(inputStream);
    }

    public void resetUserModificationFields() {
        this.logRepository.resetUserModificationFields();
    }

    public void loadUserModifications(BufferedReader inputStream) {
        this.logRepository.loadUserModifications(inputStream);
    }

    public void loadTournamentNames(BufferedReader inputStream) {
        this.logRepository.loadTournamentNames(inputStream);
    }
}
