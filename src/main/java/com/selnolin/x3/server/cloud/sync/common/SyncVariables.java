/*
 * Holds the connection states a sync can be in.
 */
package com.selnolin.x3.server.cloud.sync.common;

public interface SyncVariables {

    enum SyncState {
        CONNECTING, CONNECTED, DISCONNECTED
    }
}
