/*
 * Monitors one room's hand-history folder on macOS and loads new or changed files into the HUD. If
 * monitoring is on at construction, start() first imports files changed in the last 30 minutes,
 * found by a recursive scan. It then starts a MacOSFileSystemWatcher whose events arrive in
 * handle(), and a rescan timer that picks up changes for which no event came. handle() and
 * rescan() share modifiedMap and sizesMap, which hold the last modification time and size seen for
 * each path, so an unchanged file is not loaded twice. Files of the PARTYGAMING, ONGAME, FULLTILT
 * and NETWORK_888 rooms also get a GameFileListener and are recorded in the hand history service's
 * file names. doStop() cancels the rescan, stops the watcher on another thread and stops the
 * listeners.
 */
package com.selnolin.x3.gui.monitoring.macos;

import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.gui.hud.common.HandHistoryVariables;
import com.selnolin.x3.gui.monitoring.HandHistoryService;
import com.selnolin.x3.gui.monitoring.common.GameFileListener;
import com.selnolin.x3.gui.monitoring.common.IHandHistoryMonitor;
import com.selnolin.x3.server.game.GameService;
import com.selnolin.x3.server.game.common.ImportFile;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.nio.file.WatchEvent.Kind;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MacOSHandHistoryMonitor implements HandHistoryVariables, GlobalVariables, IHandHistoryMonitor
{

  private MacOSFileSystemWatcher fileSystemWatcher;
  /**
   * Default only; the constructor always replaces it with the caller's value.
   */
  private RoomType roomType = RoomType.REPLAYER;
  private String path = "";

  public MacOSHandHistoryMonitor(RoomType roomType, String path)
  {

    this.roomType = roomType;
    this.path = path;
    SelnolinUtils.info("HandHistoryMonitor:" + path);
    // Monitoring starts at once only if the HUD display service is monitoring; otherwise
    // setEnabled just records started as false.
    setEnabled(SelnolinApplication.getHudDisplayService().isMonitoring(), "Start");
  }

  /**
   * @see com.selnolin.x3.gui.monitoring.common.IHandHistoryMonitor#getPath()
   */
  @Override
  public String getPath()
  {
    return path;
  }

  /**
   * Holds the listeners created for the four listener-based room types; doStop() stops them and
   * clears the list.
   */
  List<GameFileListener> gameFileListeners = new ArrayList<GameFileListener>();
  /**
   * Filled by firstWatch() and emptied by start() once its files have been imported.
   */
  List<File> firstWatchFiles = new ArrayList<File>();

  // Collects, recursively, the files modified during the last 30 minutes that the room can import
  private void firstWatch(String folderName)
  {
    final File folder = new File(folderName);
    final File[] files = folder.listFiles();
    for (final File file : files)
    {
      if (file.isDirectory())
      {
        firstWatch(file.getAbsolutePath());
      } else
      {
        Calendar modified = Calendar.getInstance();
        modified.setTimeInMillis(file.lastModified());
        Calendar maxLastModifiedDate = Calendar.getInstance();
        // The cutoff is recomputed for each file as now minus 30 minutes. Example: at 12:00 a file
        // modified at 11:45 is kept and one modified at 11:20 is not.
        maxLastModifiedDate.add(Calendar.MINUTE, -30);
        if (modified.after(maxLastModifiedDate))
        {
          final boolean hasRequiredExtension = GameService
              .hasRequiredExtension(file.getName(), roomType);
          // Activation is checked for each file, so an inactive room or a stopped HUD gives an
          // empty list.
          final boolean activated = SelnolinApplication.getHudDisplayService().isMonitoring() && SelnolinApplication
              .getRoomService().getRoom(roomType).isActivated();
          if (hasRequiredExtension && activated)
          {
            firstWatchFiles.add(file);
          }
        }
      }
    }
  }

  private void manageFile(File file)
  {
    // A null room from findFileRoom means the file is skipped entirely.
    final Room realSite = GameService
        .findFileRoom(new ImportFile(file, SelnolinApplication.getRoomService().getRoom(roomType), new File[0]));
    if (realSite != null)
    {
      // This tests the room found for the file, not the configured roomType. These four types are
      // imported at most once, based on the path being in the hand history service's file names.
      if (realSite.getRoomType() == RoomType.PARTYGAMING || realSite.getRoomType() == RoomType.ONGAME || realSite
          .getRoomType() == RoomType.FULLTILT || realSite.getRoomType() == RoomType.NETWORK_888)
      {
        if (!SelnolinApplication.getHandHistoryService().getFileNames().contains(file.getAbsolutePath()))
        {
          try
          {
            final GameFileListener fileListener = new GameFileListener(file, realSite.getRoomType(), true);
            gameFileListeners.add(fileListener);
            // Recording the path makes later events for this file in handle() skip it.
            SelnolinApplication.getHandHistoryService().getFileNames().add(file.getAbsolutePath());
            SelnolinApplication.getFileMonitoringService()
                .loadFileForHUD(file.getAbsolutePath(), realSite.getRoomType(), false);
          } catch (Exception e)
          {
            SelnolinUtils.error(e.getMessage(), e);
          }
        }
      } else
      {
        // Files of all other rooms are loaded without any duplicate check.
        SelnolinApplication.getFileMonitoringService()
            .loadFileForHUD(file.getAbsolutePath(), realSite.getRoomType(), false);
      }
    }
  }

  /**
   * setEnabled sets this to the requested state even when start() or doStop() threw.
   */
  boolean started = false;

  /**
   * Acts only when the state changes, so a repeated call with the same value does nothing.
   */
  private void setEnabled(boolean start, String reason)
  {
    try
    {
      if (start && !started)
      {
        start();
      } else if (!start && started)
      {
        doStop(reason);
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    started = start;
  }

  @Override
  public void start()
  {
    // The constructor already registers the folder tree, so changes made while the initial files
    // are imported are queued and delivered once the watcher starts.
    fileSystemWatcher = new MacOSFileSystemWatcher(path, this, true);
    try
    {
      firstWatch(path);

      // "HH" files before "TS" files, summaries last, then oldest first
      Collections.sort(firstWatchFiles, new Comparator<File>()
      {
        @Override
        public int compare(File o1, File o2)
        {
          final File file1 = o1;
          final File file2 = o2;
          // The checks run in order, so the HH/TS prefix outranks the summary suffixes. Example:
          // HH1_summary.txt sorts before TS1.txt because the first rule already matches.
          if (file1.getName().startsWith("HH") && file2.getName().startsWith("TS"))
          {
            return -1;
          } else if (file1.getName().startsWith("TS") && file2.getName().startsWith("HH"))
          {
            return 1;
          } else if (file1.getName().endsWith("_summary.txt") && !file2.getName().endsWith("_summary.txt"))
          {
            return 1;
          } else if (!file1.getName().endsWith("_summary.txt") && file2.getName().endsWith("_summary.txt"))
          {
            return -1;
          } else if (!file1.getName().endsWith(" - Summary.txt") && file2.getName().endsWith(" - Summary.txt"))
          {
            return -1;
          } else if (file1.getName().endsWith(" - Summary.txt") && !file2.getName().endsWith(" - Summary.txt"))
          {
            return 1;
          } else
          {
            // Reached when no earlier rule separates the two files; the oldest modification time
            // comes first.
            return (Long.valueOf(file1.lastModified()).compareTo(file2.lastModified()));
          }
        }
      });

      for (File file : firstWatchFiles)
      {
        manageFile(file);
      }
      // Cleared so that a later start() does not import the same files again.
      firstWatchFiles.clear();
    } catch (Exception e)
    {
      SelnolinUtils.error(e.getMessage(), e);
    }
    try
    {
      // This only schedules the watcher's loop on its timer thread and returns.
      fileSystemWatcher.start();
    } catch (Exception fileException)
    {
      fileException.printStackTrace();
    }
    // startRescan cancels any previous rescan timer first, so only one can run.
    startRescan();
  }

  private void doStop(String reason)
  {
    SelnolinUtils.info("HandHistoryMonitor stopping " + path + ", reason:" + reason);
    stopRescan();
    // The watcher is released here and stopped on another thread; doStop() does not wait for it.
    final MacOSFileSystemWatcher watcher = fileSystemWatcher;
    fileSystemWatcher = null;
    new Thread(this.getClass().getName())
    {
      @Override
      public void run()
      {
        if (watcher != null)
        {
          try
          {
            watcher.stop();
          } catch (Exception fileException)
          {
            fileException.printStackTrace();
          }
        }
      }
    }.start();
    // The listeners are stopped on the calling thread, possibly before the watcher has finished
    // stopping.
    for (final GameFileListener listener : gameFileListeners)
    {
      listener.stop();
    }
    gameFileListeners.clear();
  }

  /**
   * @see com.selnolin.x3.gui.monitoring.common.IHandHistoryMonitor#stopMonitoring()
   */
  @Override
  public void stopMonitoring()
  {
    doStop("stopMonitoring");
  }

  // rescan: periodically imports files that changed without any event being received
  private HashMap<String, Long> modifiedMap = new HashMap<String, Long>();
  /**
   * Together with modifiedMap, decides whether a file changed since it was last loaded.
   */
  private HashMap<String, Long> sizesMap = new HashMap<String, Long>();
  private Timer rescanTimer;
  /**
   * Stays false until one complete pass has run; that pass only fills the maps.
   */
  private boolean rescanSeeded = false;

  private void startRescan()
  {
    stopRescan();
    // The rescan interval is used for both the first delay and the period, so the first pass runs
    // one interval after start.
    rescanTimer = new Timer("HandHistoryRescan " + path);
    rescanTimer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        try
        {
          rescan();
        } catch (Exception e)
        {
          SelnolinUtils.error(e.getMessage(), e);
        }
      }
    }, HandHistoryService.getMillisBetweenFolderRescans(), HandHistoryService.getMillisBetweenFolderRescans());
  }

  private void stopRescan()
  {
    if (rescanTimer != null)
    {
      rescanTimer.cancel();
      rescanTimer = null;
    }
  }

  private void rescan()
  {
    // A pass skipped here, or by the activation check, does not set rescanSeeded.
    if (SelnolinApplication.getHudDisplayService().isMonitoring() && !SelnolinApplication.getGameService().isDeplacing())
    {
      if (SelnolinApplication.getRoomService().getRoom(roomType).isActivated())
      {
        // The rules for which files count as missed are inside getFilesMissedByEvents, which
        // receives both maps and the current time; only the returned files are handled here.
        final java.util.List<File> missed = HandHistoryService
            .getFilesMissedByEvents(new File(path), roomType, modifiedMap, sizesMap, System.currentTimeMillis());
        for (File file : missed)
        {
          final String key = file.getAbsolutePath();
          final long modified = file.lastModified();
          final long size = file.length();
          // The first pass only records the current state of the files
          if (!rescanSeeded)
          {
            modifiedMap.put(key, modified);
            sizesMap.put(key, size);
            continue;
          }
          try
          {
            final Room realSite = GameService
                .findFileRoom(new ImportFile(file, SelnolinApplication.getRoomService().getRoom(roomType), new File[0]));
            if (realSite != null)
            {
              SelnolinUtils.info(
                  "HandHistoryMonitor rescan importing " + file.getName() + ", size:" + size + ", no event received for it");
              // The maps are updated before the load, so they already hold the new state if
              // loadFileForHUD throws.
              modifiedMap.put(key, modified);
              sizesMap.put(key, size);
              SelnolinApplication.getFileMonitoringService().loadFileForHUD(key, realSite.getRoomType(), true);
            }
          } catch (Exception e)
          {
            SelnolinUtils.error(e.getMessage(), e);
          }
        }
        // Set after the first full pass, so files seen in that pass are recorded but not imported.
        rescanSeeded = true;
      }
    }
  }

  public void handle(Kind<?> kind, File file)
  {
    // An event that arrives after monitoring has been turned off stops this monitor and is
    // dropped.
    if (!SelnolinApplication.getHudDisplayService().isMonitoring())
    {
      setEnabled(false, "monitoring stopped, deplacing ? " + SelnolinApplication.getGameService().isDeplacing());
      return;
    }
    // While the game service reports deplacing, events are dropped and the maps are left
    // unchanged.
    if (!SelnolinApplication.getGameService().isDeplacing())
    {
      if ((kind == ENTRY_CREATE || kind == ENTRY_MODIFY) && file.isFile())
      {
        SelnolinUtils.info(
            "HandHistoryMonitor event on file " + file.getName() + ", size:" + file.length() + ", modified:" + new Date(
                file.lastModified()));
        final String key = file.getAbsolutePath();
        final long modified = file.lastModified();
        final long size = file.length();
        if (GameService.hasRequiredExtension(file.getAbsolutePath(), roomType))
        {
          if (SelnolinApplication.getHudDisplayService().isMonitoring() && SelnolinApplication.getRoomService()
              .getRoom(roomType).isActivated())
          {
            // Unlike manageFile, this tests the configured roomType. Only creation events for the
            // four listener-based types take this branch.
            if (kind == ENTRY_CREATE && (roomType == RoomType.PARTYGAMING || roomType == RoomType.ONGAME || roomType
                == RoomType.FULLTILT || roomType == RoomType.NETWORK_888))
            {
              SelnolinUtils.info("HandHistoryMonitor event on file " + file.getName() + ", created");
              if (!SelnolinApplication.getHandHistoryService().getFileNames().contains(file.getAbsolutePath()))
              {
                try
                {
                  final GameFileListener fileListener = new GameFileListener(file, roomType, true);
                  gameFileListeners.add(fileListener);
                  SelnolinApplication.getHandHistoryService().getFileNames().add(file.getAbsolutePath());
                  modifiedMap.put(key, modified);
                  sizesMap.put(key, size);
                  SelnolinApplication.getFileMonitoringService().loadFileForHUD(file.getAbsolutePath(), roomType, true);
                } catch (Exception e)
                {
                  SelnolinUtils.error(e.getMessage(), e);
                }
              } else
              {
                SelnolinUtils.info(
                    "HandHistoryMonitor event on file " + file.getName() + ", size:" + file.length() + ", discarded (hand history already there)");
              }
            } else
            {
              if (roomType != RoomType.PARTYGAMING && roomType != RoomType.ONGAME && roomType != RoomType.FULLTILT
                  && roomType != RoomType.NETWORK_888)
              {
                final Room realSite = GameService
                    .findFileRoom(new ImportFile(file, SelnolinApplication.getRoomService().getRoom(roomType), new File[0]));
                if (realSite != null)
                {
                  // The stored Long values are unboxed for the comparison. Example: stored time
                  // 1000 and size 500, with an event showing 1000 and 620, triggers a reload.
                  if (!modifiedMap.containsKey(key) || modifiedMap.get(key) != modified || sizesMap.get(key) != size)
                  {
                    SelnolinApplication.getFileMonitoringService()
                        .loadFileForHUD(file.getAbsolutePath(), realSite.getRoomType(), true);
                  }
                  // The maps are updated whether or not a load happened, so they hold the latest
                  // state seen.
                  modifiedMap.put(key, modified);
                  sizesMap.put(key, size);
                }
              } else
              {
                try
                {
                  // A path already in the file names is neither loaded nor recorded here.
                  if (!SelnolinApplication.getHandHistoryService().getFileNames().contains(file.getAbsolutePath()))
                  {
                    if (!modifiedMap.containsKey(key) || modifiedMap.get(key) != modified || sizesMap.get(key) != size)
                    {
                      SelnolinApplication.getFileMonitoringService()
                          .loadFileForHUD(file.getAbsolutePath(), roomType, true);
                    }
                    modifiedMap.put(key, modified);
                    sizesMap.put(key, size);
                  }
                } catch (Exception e)
                {
                  SelnolinUtils.error(e.getMessage(), e);
                }
              }
            }
          }
        } else
        {
          // Files without the room's required extension are only logged.
          SelnolinUtils.info(
              "HandHistoryMonitor event on file " + file.getName() + ", size:" + file.length() + ", discarded (bad extension)");
        }
      }
    }
  }
}
