/*
 * Immutable holder for a block of hand log text together with its room type, tid, start timestamp
 * and key; the constructor sets each field once, and the getters only read them.
 */
package com.selnolin.x3.server.filter.common;

import com.selnolin.x3.server.room.common.RoomVariables;

import java.sql.Timestamp;

public class TemporaryHandLog {

    private final String logs;
    private final RoomVariables.RoomType roomType;
    private final Timestamp startDate;
    private final String key;
    private final long tid;

    /**
     * Parameter order differs from field order: tid comes before startDate and key.
     */
    public TemporaryHandLog(String logs, RoomVariables.RoomType roomType, long tid, Timestamp startDate, String key) {
        this.logs = logs;
        this.roomType = roomType;
        this.tid = tid;
        this.startDate = startDate;
        this.key = key;
    }

    public String getLogs() {
        return logs;
    }

    public RoomVariables.RoomType getRoomType() {
        return roomType;
    }

    public Timestamp getStartDate() {
        return startDate;
    }

    public String getKey() {
        return key;
    }

    public long getTid() {
        return tid;
    }
}
