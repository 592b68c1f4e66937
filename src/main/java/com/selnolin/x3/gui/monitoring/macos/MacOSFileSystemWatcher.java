/*
 * Watches a directory tree through the JDK WatchService and passes file creations and
 * modifications to a MacOSHandHistoryMonitor. The constructor opens the service and registers the
 * root directory, and with recursive set each subdirectory at any depth, storing every WatchKey
 * with its directory in keyPathMap. start() runs a single loop on a Timer thread: it takes keys,
 * resolves each event's relative name against the key's directory, registers newly created
 * directories and hands regular files to the monitor. stop() clears the started flag, cancels the
 * timer and closes the service so that a blocked take() wakes up and the loop can end.
 */
package com.selnolin.x3.gui.monitoring.macos;

import static java.nio.file.LinkOption.NOFOLLOW_LINKS;
import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;
import static java.nio.file.StandardWatchEventKinds.OVERFLOW;

import com.sun.nio.file.SensitivityWatchEventModifier;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchEvent.Kind;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class manage a folder with observer.
 */
public class MacOSFileSystemWatcher
{

  /**
   * Created in the constructor; it stays null if creating it fails, which stop() checks for.
   */
  private WatchService watchService;
  /**
   * Event contexts are names relative to the watched directory, so this map is needed to rebuild
   * full paths; an entry is dropped once its key can no longer be reset.
   */
  private final Map<WatchKey, Path> keyPathMap = new HashMap<WatchKey, Path>();
  private final String path;
  private final boolean recursive;
  private boolean started = false;

  private final MacOSHandHistoryMonitor monitor;

  public MacOSFileSystemWatcher(String path, MacOSHandHistoryMonitor monitor, boolean recursive)
  {

    this.path = path;
    this.recursive = recursive;
    this.monitor = monitor;
    try
    {
      watchService = FileSystems.getDefault().newWatchService();
      // If the path is not a directory, registerDir returns without registering, and no events
      // will ever arrive.
      registerDir(new File(path).toPath());
    } catch (Exception e)
    {
      // A failure is only printed; the object is still created but may have no registrations.
      e.printStackTrace();
    }
  }

  /**
   * Registers the given directory with the watch service, and its subdirectories when recursive.
   *
   * @param path
   * @throws IOException
   */
  private void registerDir(Path path) throws IOException
  {

    // Plain files are skipped, and NOFOLLOW_LINKS keeps a link to a directory from being
    // registered or recursed into.
    if (!Files.isDirectory(path, NOFOLLOW_LINKS))
    {
      return;
    }
    SelnolinUtils.info("macos watcher registering: " + path);

    // HIGH asks a polling watch implementation to check for changes at its shortest interval.
    WatchKey key = path.register(watchService, new Kind<?>[]
    { ENTRY_CREATE, ENTRY_MODIFY, ENTRY_DELETE }, SensitivityWatchEventModifier.HIGH);

    keyPathMap.put(key, path);
    if (recursive)
    {
      // Every child goes through registerDir, which ignores non-directories, so only
      // subdirectories get keys.
      for (File f : path.toFile().listFiles())
      {
        registerDir(f.toPath());
      }

    }
  }

  /**
   * Its single thread runs the whole event loop, so events are handled one at a time.
   */
  Timer sleepTimer = new Timer(this.getClass().getName());

  public void start()
  {

    SelnolinUtils.info("starting macos watcher on " + path);
    // Set before scheduling so the loop condition already holds when the task begins.
    started = true;
    sleepTimer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        while (started)
        {
          try
          {

            SelnolinUtils.info("taking event for " + path);

            WatchKey queuedKey = watchService.take();
            // Checked again after waking, because stop() may have run while take() was blocked.
            if (started)
            {
              for (WatchEvent<?> event : queuedKey.pollEvents())
              {
                // OVERFLOW means events were lost and carries no path, so there is nothing to
                // resolve.
                if (event.kind() == OVERFLOW)
                {
                  continue;
                }
                SelnolinUtils.info(
                    "Event... kind=" + event.kind() + ", count=" + event.count() + ", context=" + event.context()
                        + " Context type=" + ((Path) event.context()).getClass());
                Path path = (Path) event.context();
                Path parentPath = keyPathMap.get(queuedKey);
                // Example: a key registered for /hh/tables with context a.txt resolves to
                // /hh/tables/a.txt.
                path = parentPath.resolve(path);
                if (event.kind() == ENTRY_CREATE)
                {
                  // A new subdirectory is registered at once so that files created in it are
                  // reported; for a file, registerDir returns immediately.
                  registerDir(path);
                }
                final File file = path.toFile();
                SelnolinUtils
                    .info("File event " + file.getAbsolutePath() + ", isFile:" + file.isFile() + ", exists:" + file
                        .exists());
                // Deletions and directories are not forwarded, and neither is a file that vanished
                // before this check.
                if (file.isFile() && file.exists() && (event.kind() == ENTRY_CREATE || event.kind() == ENTRY_MODIFY))
                {
                  monitor.handle(event.kind(), file);
                }

              }
              // A key delivers no further events until it is reset; reset() returns false once the
              // directory can no longer be watched.
              if (!queuedKey.reset())
              {
                keyPathMap.remove(queuedKey);
              }

              if (keyPathMap.isEmpty())
              {
                cancel();
              }
            } else
            {
              cancel();
            }
          } catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }, 0);
  }

  public void stop()
  {
    SelnolinUtils.info("stopping macos watcher on " + path);
    started = false;
    // Cancelling the timer does not interrupt the running task; the loop ends only because started
    // is false.
    sleepTimer.cancel();
    if (watchService != null)
    {
      try
      {
        // Closing makes a blocked take() throw ClosedWatchServiceException, which the loop catches
        // before it sees that started is false.
        watchService.close();
      } catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }
}
