/*
 * Callback that receives each SyncMessage handed to onMessage.
 */
package com.selnolin.x3.server.cloud.sync.common;

import com.selnolin.x3.server.cloud.sync.SyncMessage;

public interface SyncMessageListener {

    public void onMessage(SyncMessage message);
}
