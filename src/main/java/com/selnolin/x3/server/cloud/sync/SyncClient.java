/*
 * Keeps one WebSocket connection to the sync server, authenticated by a token sent in the
 * handshake header. The constructor connects and blocks for up to 10 seconds, or 1 second when the
 * application is marked disconnected. After the connection opens, a timer pings every 30 seconds.
 * Each incoming text is parsed as a SyncMessage and stored by id. send writes a request and then
 * polls that store until a reply with the same id arrives or the timeout expires. Subclasses hook
 * in through onConnecting, onOpen, messageReceived and onClose.
 */
package com.selnolin.x3.server.cloud.sync;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.utils.ServerIdentity;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.enums.Opcode;
import org.java_websocket.handshake.ServerHandshake;

public class SyncClient {
    /**
     * Shared for parsing incoming messages and writing outgoing ones.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    private WebSocketClient wsc = null;

    /**
     * Holds each parsed incoming message keyed by its id, guarded by locking on the map itself.
     * Nothing here removes entries, so a later message with the same id replaces the earlier one.
     */
    private final HashMap<String, SyncMessage> messages = new HashMap<>();

    /**
     * Cancelled in onClose; a cancelled Timer accepts no further tasks.
     */
    final Timer timer = new Timer("syncClient");

    /**
     * Set by onError and cleared by onOpen, which uses it to decide whether to re-authenticate.
     */
    private boolean hadErrors = false;
    /**
     * Set to true by close(), so a closing caused by this client can be told apart through
     * isForcedClosure.
     */
    private boolean forcedClosure;

    public SyncClient(String wscUrl, String token) {
        try {
            Map<String, String> httpHeaders = new HashMap<>();

            httpHeaders.put("SelnolinAuth", token);

            wsc = new WebSocketClient(new URI(wscUrl), new Draft_6455(), httpHeaders) {

                @Override
                public void onMessage(String message) {
                    SyncClient.this.onMessage(message);
                }

                @Override
                public void onOpen(ServerHandshake handshake) {
                    SyncClient.this.onOpen(handshake);
                    // The first ping is sent 30 seconds after the connection opens, and then one
                    // every 30 seconds.
                    SyncClient.this.timer.schedule(new TimerTask() {
                        public void run() {
                            SyncClient.this.ping();
                        }
                    }, 30000L, 30000L);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    SyncClient.this.onClose(code, reason, remote);
                    SyncClient.this.timer.cancel();
                }

                @Override
                public void onError(Exception ex) {
                    hadErrors = true;

                    // Errors are still flagged but are logged only while the application is not
                    // marked disconnected.
                    if (!SelnolinApplication.getApplicationService().isDisconnected()) {
                        SelnolinUtils.error("Exception occurred ...", ex);
                    }
                }

                @Override
                protected void onSetSSLParameters(SSLParameters parameters) {
                    super.onSetSSLParameters(parameters);
                    // After the parameters are applied, the server identity is checked against the
                    // URI host. An IOException is rethrown unchecked because this override cannot
                    // throw checked exceptions.
                    SSLSocket socket = (SSLSocket) this.getSocket();
                    socket.setSSLParameters(parameters);

                    try {
                        ServerIdentity.check(socket, getURI().getHost());
                    } catch (IOException e) {
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                }
            };

            // Runs after the client is built but before it connects; if it throws, the catch below
            // logs the error and no connection is attempted.
            onConnecting();

            if (!SelnolinApplication.getApplicationService().isDisconnected()) {
                wsc.connectBlocking(10, TimeUnit.SECONDS);
            } else {
                wsc.connectBlocking(1, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            SelnolinUtils.error("Couldn't create wsc client", e);
        }
    }

    protected void onConnecting() throws Exception {
    }

    public void ping() {
        if (wsc.isOpen()) {
            wsc.sendPing();
        }
    }

    public boolean isOpen() {
        return wsc.isOpen();
    }

    public boolean isForcedClosure() {
        return forcedClosure;
    }

    public void setForcedClosure(boolean forcedClosure) {
        this.forcedClosure = forcedClosure;
    }

    public void close() {
        this.forcedClosure = true;

        try {
            wsc.close();
        } catch (Exception e) {
            SelnolinUtils.error("Couldn't close wsc client", e);
        }
    }

    protected void onOpen(ServerHandshake handshake) {
        SelnolinUtils.info("Sync client connected");

        if (hadErrors) {
            hadErrors = false;
            // Re-authenticates with the stored login pseudo and password only when an error
            // happened before this connection opened.
            SelnolinApplication.getApplicationService().checkAuthentication(
                    SelnolinApplication.getParametersService().getPropertyString("login_pseudo"),
                    SelnolinApplication.getApplicationService().getLoginPassword(), false, false, "Sync client");
        }
    }

    private void onMessage(String message) {
        SelnolinUtils.info("message:" + message);
        try {
            SyncMessage syncMessage = mapper.readValue(message, SyncMessage.class);
            synchronized (messages) {
                // The message is stored before the hook runs, so a thread waiting in send can
                // already see the reply. Malformed JSON is logged and not stored.
                messages.put(syncMessage.getId(), syncMessage);
            }
            messageReceived(syncMessage);
        } catch (Exception e) {
            SelnolinUtils.error("Bad wsc message : " + message, e);
        }
    }

    protected void messageReceived(SyncMessage message) {
    }

    protected void onClose(int code, String reason, boolean remote) {
        SelnolinUtils.info("You have been disconnected; Code: " + code + " " + reason + "\n");
    }

    public void sendAsync(SyncMessage message) {
        try {
            // Sends without waiting for a reply; failures are only printed.
            wsc.send(mapper.writeValueAsString(message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendFragmentedFrame(Opcode op, ByteBuffer buffer, boolean fin) {
        wsc.sendFragmentedFrame(op, buffer, fin);
    }

    public SyncMessage send(SyncMessage message, int timeoutInSeconds) {
        // The result starts empty and is returned with no fields set when sending fails or no
        // reply with the same id arrives in time; otherwise it copies the reply's id, data and
        // action.
        SyncMessage received = new SyncMessage();
        try {
            wsc.send(mapper.writeValueAsString(message));

            ExecutorService executorService = Executors.newSingleThreadExecutor();

            // polls until the reply with the same id has arrived
            Future<?> task = executorService.submit(new Thread("SyncMessage send") {
                public void run() {
                    while (!hasMessage(message.getId())) {
                        try {
                            sleep(10);
                        } catch (Exception ignored) {
                            return;
                        }
                    }

                    SyncMessage sm = getMessage(message.getId());
                    received.setId(sm.getId());
                    received.setData(sm.getData());
                    received.setAction(sm.getAction());
                }
            });

            try {
                // On timeout the exception is printed, and shutdownNow interrupts the poller; its
                // sleep then throws and the loop returns without copying anything.
                task.get(timeoutInSeconds, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                executorService.shutdownNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return received;
    }

    private boolean hasMessage(String id) {
        synchronized (messages) {
            return messages.containsKey(id);
        }
    }

    private SyncMessage getMessage(String id) {
        synchronized (messages) {
            return messages.get(id);
        }
    }
}
