/*
 * Polls one file every 500 ms on a named Timer thread. It keeps a BufferedReader open between
 * ticks, so each tick reads only the lines added since the last one. The first tick after the
 * streams open reads the existing content and only sets hudInited. A later tick that reads any
 * line looks up the file's room once and asks the file monitoring service to load the file for the
 * HUD. The constructor starts polling only if the file exists. stop cancels the timer and closes
 * the streams, so the next start reopens the file from its beginning.
 */
package com.selnolin.x3.gui.monitoring.common;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.game.GameService;
import com.selnolin.x3.server.game.common.ImportFile;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Timer;
import java.util.TimerTask;

public class GameFileListener implements GlobalVariables {

    public File file;

    final RoomVariables.RoomType roomType;
    Room realSite;


    /**
     * Shared by the timer thread and stop; a non-null reader marks the streams as open.
     */
    InputStream is = null;
    InputStreamReader reader = null;
    BufferedReader buffer = null;

    private boolean hudInited;

    private Timer timer;

    public GameFileListener(File _file, RoomVariables.RoomType roomType, boolean initHUD) {
        this.timer = null;
        this.realSite = null;
        this.is = null;
        this.reader = null;
        this.buffer = null;
        this.hudInited = false;
        this.file = _file;
        this.roomType = roomType;

        SelnolinUtils.info("ADDING game listener for " + file.getAbsolutePath());
        if (file.exists())
            startListening();
    }

    public void startListening() {
        if (this.timer == null) {
            this.timer = new Timer("GameFileListener");
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Opening inside the task lets a file reopened after stop be picked up,
                        // and resetting hudInited makes its existing lines count as already seen.
                        if (reader == null) {
                            is = Files.newInputStream(Paths.get(file.getAbsolutePath()),
                                    StandardOpenOption.READ);

                            reader = new InputStreamReader(is);
                            buffer = new BufferedReader(reader);

                            hudInited = false;
                        }


                        boolean changed = false;

                        String line = null;

                        // Reads up to the current end of file, where readLine returns null; the
                        // next tick continues from the same position.
                        while ((line = buffer.readLine()) != null) {
                            changed = true;
                        }

                        // Example: on the first tick the file has 10 lines; all 10 are read but
                        // hudInited is false, so nothing loads. Two lines appended before the
                        // second tick trigger a load.
                        if (changed && hudInited) {

                            if (realSite == null) {
                                // The room is looked up once and cached; a null result is retried
                                // on the next change.
                                realSite = GameService.findFileRoom(new ImportFile(file,
                                        SelnolinApplication.getRoomService().getRoom(roomType), new File[0]));
                            }
                            if (realSite != null) {
                                // The hudInited argument is always true here, since the enclosing
                                // branch requires it.
                                SelnolinApplication.getFileMonitoringService().loadFileForHUD(file.getAbsolutePath(),
                                        realSite.getRoomType(), hudInited);
                            }
                        }
                        hudInited = true;

                    } catch (Exception e) {
                        // Catching here keeps the task scheduled, because an exception escaping
                        // run would end the Timer's thread.
                        SelnolinUtils.error(e.getMessage(), e);
                    }
                }
            }, 0L, 500L);
        }
    }

    public void stop() {
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
            } catch (Exception e) {
                e.printStackTrace();
            }
            timer = null;
        }
        if (reader != null) {
            IOUtils.closeQuietly(buffer);
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(is);

            try {
                buffer = null;
                reader = null;
                is = null;
            } catch (Exception e) {
            }
        }
    }
}
