/*
 * Holds one log row as a TableContent subclass: an id and date, an origin code, a room type, a
 * numeric type and subtype, the session's date and name, a file path, a message and a count. The
 * three constructors fill different subsets of these fields, and the fields a constructor skips
 * keep the defaults declared below.
 */
package com.selnolin.x3.server.log.common;

import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Timestamp;

public class Log extends TableContent {

    /**
     * Origin codes; the Log constructions in LogService pass 1, the value of LOG_FROM_IMPORT. The
     * two negative values lie outside the 0 to 2 range of the other three.
     */
    public static final int LOG_DISABLED_NODATA = -2;
    public static final int LOG_DISABLED_NEWDATA = -1;
    public static final int LOG_FROM_ALL = 0;
    public static final int LOG_FROM_IMPORT = 1;
    public static final int LOG_FROM_HUD = 2;

    private int id;
    private int origin = LOG_FROM_ALL;
    /**
     * Both timestamps default to the epoch (0 ms), so a Log made with the no-argument constructor
     * never returns null from getDate or getSessionDate.
     */
    private Timestamp date = new Timestamp(0);
    private Timestamp sessionDate= new Timestamp(0);
    private RoomVariables.RoomType roomType;
    private int type;
    private int subType;
    /**
     * Resolved when each instance is created. It holds the localized "logs.type.15" text only once
     * SelnolinUtils.initAllSystem is true, otherwise "".
     */
    private String sessionName=SelnolinUtils.initAllSystem? I18NManager.getMessage("logs.type.15"): "";
    /**
     * path and message stay null unless set; getMessage turns a null message into "", but getPath
     * returns null as it is.
     */
    private String path;
    private String message;
    private int nbLogs = 0;

    public Log() {
        super();
    }

    public Log(int id, int origin, Timestamp date) {
        super();
        this.id = id;
        this.origin = origin;
        this.date = date;
    }

    /**
     * Leaves id and type at 0 and date at the epoch, and replaces the default sessionName with the
     * given one. LogService sets type afterwards when it needs one.
     */
    public Log(int origin, int subType, RoomVariables.RoomType roomType, Timestamp sessionDate, String sessionName, String path, String message) {
        super();
        this.origin = origin;
        this.subType = subType;
        this.roomType = roomType;
        this.sessionDate = sessionDate;
        this.sessionName = sessionName;
        this.path = path;
        this.message = message;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public Timestamp getSessionDate() {
        return sessionDate;
    }

    public void setSessionDate(Timestamp sessionDate) {
        this.sessionDate = sessionDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Timestamp getDate() {
        return date;
    }

    public void setDate(Timestamp date) {
        this.date = date;
    }

    public RoomVariables.RoomType getRoomType() {
        return roomType;
    }

    public void setRoomType(RoomVariables.RoomType room) {
        this.roomType = room;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getMessage() {
        if (message == null) {
            return "";
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getNbLogs() {
        return nbLogs;
    }

    /**
     * Returns this so a count can be set inline, as in new Log().setNbLogs(5).
     */
    public Log setNbLogs(int nbLogs) {
        this.nbLogs = nbLogs;
        return this;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public int getOrigin() {
        return origin;
    }

}
