/*
 * Speaks JSON-RPC 2.0 to a monitoring server over one TCP socket, with each message a JSON text
 * terminated by a NUL character. The constructor connects and starts a reader thread that runs
 * run(), which parses each incoming message and routes it. UpdateDatas goes to the monitoring
 * service, Ping is answered at once, and everything else is parked in rpcResponse. Caller threads
 * use send, which numbers the request, records the awaited id, writes the request and polls
 * rpcResponse until the matching reply appears or about five seconds pass. disconnect, also
 * reached when the reader loop ends, sends a Disconnect notification and closes the socket once.
 */
package com.selnolin.x3.gui.monitoring.winamax.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxChangeEvent;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxMonitoringService;
import com.selnolin.x3.gui.monitoring.winamax.api.WinamaxApi;
import com.selnolin.x3.gui.monitoring.winamax.config.RpcClientConfig;
import com.selnolin.x3.gui.monitoring.winamax.rpc.exception.JsonRpcException;
import com.selnolin.x3.gui.monitoring.winamax.rpc.exception.JsonRpcRequestTimeoutException;
import com.selnolin.x3.gui.monitoring.winamax.rpc.message.JsonRpcRequest;
import com.selnolin.x3.gui.monitoring.winamax.rpc.message.JsonRpcResponse;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WinamaxClient implements WinamaxApi, Runnable {

	
	private final WinamaxMonitoringService service;
	
	
	RpcClientConfig config;

	
	/**
	 * The client socket.
	 */
	private Socket clientSocket;

	private OutputStream output;
	private Writer writer;

	/**
	 * The input stream.
	 */
	private InputStream input;
	/**
	 * The stream reader.
	 */
	private BufferedReader streamReader;

	/**
	 * A fresh Gson is built from this builder for each outgoing message; incoming messages are
	 * parsed with Jackson instead.
	 */
	private GsonBuilder builder = new GsonBuilder();

	/**
	 * The message id.
	 */
	private Integer currentMsgId; 

	private Thread threadBufferReader;

	/**
	 * Read stream lock.
	 */
	private final Object readStreamLock = new Object();

	/**
	 * Is run.
	 */
	private boolean isMsgReceiverRunning = false;

	/**
	 * Rpc response lock.
	 */
	private final Object responseLock = new Object();

	/**
	 * Rpc response.
	 */
	private WinamaxChangeEvent rpcResponse;

	/**
	 * Id of the request whose response is awaited, guarded by responseLock.
	 */
	private Integer awaitedMsgId;
	
	/**
	 * 31 000 ms: the reader loop stops once this long has passed since the last message was read
	 * or a ping was answered.
	 */
	private static final long PING_DELAY = 1000 * 31;



	/**
	 * Any IOException, including an unknown host, is rethrown as JsonRpcException, so a client
	 * that is returned already has a connected socket and a running reader thread.
	 */
	public WinamaxClient(WinamaxMonitoringService service,RpcClientConfig config) throws Exception {
		this.service = service;
		this.config = config;

		// 创建socket连接
		try {
			clientSocket = new Socket(config.getHost(), config.getPort());

			// 输出写socket
			output = clientSocket.getOutputStream();
			writer = new OutputStreamWriter(output, "UTF-8");

			// 输入读socket
			input = clientSocket.getInputStream();
			streamReader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			// Ids start at 1; the reader thread may raise the counter later to stay ahead of ids
			// the server uses.
			currentMsgId = 1;

			// The flag is set before the thread starts so run() does not leave its loop on the
			// first check.
			isMsgReceiverRunning = true;

			// 启动一个线程读取缓冲区
			threadBufferReader = new Thread(this, "WinamaxClient");
			threadBufferReader.start();
			SelnolinUtils.info("WinamaxClient initialize end");

		} catch (UnknownHostException ex) {
			throw new JsonRpcException("Server not found:" + ex.getMessage());
		} catch (IOException ex) {
			throw new JsonRpcException("IOException:" + ex.getMessage());
		}

	}

	// Connexion une fois que le client se lance

	@Override
	public boolean login() {

		// Blocks until the Authenticate reply arrives. An error reply or a send failure falls
		// through to disconnect, so a false result leaves the socket closed.
		Map<String, String> loginParam = new HashMap<String, String>();
		loginParam.put("key", getConfig().getConnexionKey());
		loginParam.put("application", "SELNOLIN");
		loginParam.put("version", GuiUtils.getSoftwareVersion());

		// json request for login
		JsonRpcRequest request = new JsonRpcRequest();
		request.setMethod("Authenticate");
		// Donner les params de connexion
		request.setParams(loginParam);

		try {

			WinamaxChangeEvent response = send(request, false);
			if (response.getError() == null) {
				// login success
				return true;
			} else {
				SelnolinUtils.error("Login Error, code = " + response.getError().getCode() + ", msg = " + response.getError().getMessage());
			}

		} catch (JsonRpcException e) {
			SelnolinUtils.error("login get error:" + e.getMessage());
		}
		disconnect();
		return false;
	}

	boolean disconnected = false;

	@Override
	public void disconnect() {
		// The flag lets disconnect run only once, although callers and the reader thread can both
		// reach it.
		if (!disconnected) {
			disconnected = true;
			SelnolinUtils.warn("WARNING : Winamax disconnecting");
			// Send a Disconnect notification
			JsonRpcRequest request = new JsonRpcRequest();
			request.setMethod("Disconnect");
			try {
				// Sent as a notification, so closing does not wait for a reply.
				this.send(request, true);
			} catch (JsonRpcException e) {
				SelnolinUtils.error("disconnect get error", e);
			}

			try {
				closeClient();
			} catch (Exception e) {
				SelnolinUtils.error("disconnect get error", e);
			}
		}

	}

	/**
	 * send response to server
	 */
	public void sendResponse(JsonRpcResponse response) throws JsonRpcException {
		// Used for replies to server-initiated requests such as Ping; no id bookkeeping happens
		// here.
		Gson gson = this.builder.create();
		String jsonRequest = gson.toJson(response);
		this.send(jsonRequest);
	}

	/**
	 * read message from server pipe
	 */
	private String readMessage() throws JsonRpcException {
		// Every read refreshes lastPing, not only a ping, which keeps the idle timeout in run()
		// from firing while traffic flows.
		this.setLastPing(new Date().getTime());
		StringBuilder responseStrBuilder = new StringBuilder();
		try {
			int inputChar;
			// Messages are terminated by a NUL character; stop at end of stream too
			while ((inputChar = streamReader.read()) != 0 && inputChar != -1) {
				responseStrBuilder.append((char) inputChar);
			}

		} catch (SocketException se) {
			SelnolinUtils.error("Read socket exception:" + se.getMessage());
			throw new JsonRpcException("Read socket exception:" + se.getMessage());
		} catch (IOException ie) {
			SelnolinUtils.error("Read io exception:" + ie.getMessage());
			throw new JsonRpcException("Read io exception:" + ie.getMessage());
		}

		// Quotes each :true and :false, turning JSON booleans into strings such as the String
		// visibility fields of WinamaxTable expect. The replacement is textual, so the same
		// pattern inside a string value is rewritten as well.
		return responseStrBuilder.toString().replaceAll(":true", ":\"true\"").replaceAll(":false", ":\"false\"");
	}

	/**
	 * This method sends a JSON request to the server.
	 */
	public WinamaxChangeEvent send(JsonRpcRequest request, boolean isNotification) throws JsonRpcRequestTimeoutException, JsonRpcException {

		request.setJsonrpc("2.0");
		request.setNs(config.getNamespace());
		// The id is taken and the counter advanced before sending: a counter of 4 gives this
		// request id 4 and leaves 5.
		Integer currentMsgId = this.currentMsgId;
		this.currentMsgId++;
		request.setId(currentMsgId);

		// 请求时间（UTC 时间，精确到秒）。包含在所有请求中
		long ut = System.currentTimeMillis() / 1000L;
		request.setTs(ut);

		Gson gson = this.builder.create();
		String jsonRequest = gson.toJson(request);

		// The awaited id is recorded before writing, so processOtherResponseMessage already
		// protects even a fast reply from being overwritten by unrelated messages.
		if (!isNotification) {
			synchronized (this.responseLock) {
				this.awaitedMsgId = currentMsgId;
			}
		}

		// 发送数据到服务器
		this.send(jsonRequest);
		// If it's not notification, we need to wait response with same msg id
		if (!isNotification) {
			return waitAndReceiveMessageId(request.getId());
		}

		return null;
	}

	/**
	 * Appends the NUL terminator that readMessage splits on. It holds readStreamLock, the lock
	 * run() takes while reading and dispatching a message, so a write never runs during that step.
	 * Returns the character count, not bytes.
	 */
	private int send(String msg) throws JsonRpcException {

		synchronized (this.readStreamLock) {
			try {
				this.writer.write(msg);
				this.writer.write(0);
				this.writer.flush();
			} catch (IOException e) {
				SelnolinUtils.error("Send string io exception: " + e.getMessage());
				throw new JsonRpcException("Send string io exception: " + e.getMessage());
			}
		}
		return msg.length();

	}

	/**
	 * Wait and receive response
	 * 
	 * @throws JsonRpcRequestTimeoutException
	 *             已经超过最长的等待时间，仍然没有回应
	 */
	private synchronized WinamaxChangeEvent waitAndReceiveMessageId(int msgId) throws JsonRpcRequestTimeoutException {

		// Polls rpcResponse up to 100 times with 50 ms sleeps, about 5 seconds, before throwing a
		// timeout. A response with another id is dropped on sight, and an error response is logged
		// but still returned. Because the method is synchronized on this, only one caller waits at
		// a time.
		int loopCount = 0;
		while (loopCount++ < 100) {
			synchronized (this.responseLock) {
				// Check if have any rpc response
				if (this.rpcResponse != null) {
					// Same message id
					if (this.rpcResponse.getId() == msgId) {
						WinamaxChangeEvent returnResp = this.rpcResponse;
						this.rpcResponse = null;

						if (returnResp.getError() != null) {
							SelnolinUtils.error("Error with code " + returnResp.getError().getCode() + ", message " + returnResp.getError().getMessage());
						}

						return returnResp;
					} else {
						this.rpcResponse = null;
					}
				}
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				SelnolinUtils.error("InterruptedException");
				throw new JsonRpcRequestTimeoutException("InterruptedException,msg id :" + msgId);
			}
		}

		throw new JsonRpcRequestTimeoutException("Read msg timout,msg id :" + msgId);
	}

	/**
	 * Close rpc client.
	 */
	public void closeClient() {
		System.err.println("closing");
		// Clearing the flag lets run() leave its loop. Close failures are swallowed, and the
		// socket and stream references are cleared either way.
		try {
			this.isMsgReceiverRunning = false;
			this.clientSocket.close();

		} catch (Exception e) {

		} finally {
			this.clientSocket = null;
			this.input = null;
			this.output = null;
		}
	}

	/**
	 * 启动一个线程缓冲线程
	 */
	@Override
	public void run() {
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Loops until the socket drops, the flag clears, a read or parse fails, or the idle
			// timeout fires, then falls through to disconnect.
			while (this.clientSocket.isConnected() && this.isMsgReceiverRunning) {

				try {
					// ready() avoids blocking in read, so the loop keeps checking the idle
					// timeout. A message is read and dispatched while readStreamLock is held.
					if (this.streamReader.ready()) {
						synchronized (this.readStreamLock) {

							// Read message from input stream
							String msg = this.readMessage();
							// Analysis json string

							WinamaxChangeEvent msgFromServer = mapper.readValue(msg, WinamaxChangeEvent.class);
							if (msgFromServer.getParams() != null) {
								SelnolinApplication.getWinamaxMonitoringService()
										.info(msg);
							}

							// Get method
							String method = msgFromServer.getMethod();
							if (method == null) {
								// 如果没有方法，说明是其他的方法调用
								this.processOtherResponseMessage(msgFromServer);
							} else {
								// 我们只关心更新桌子的方法
								if (method.equals("UpdateDatas")) {
									WinamaxChangeEvent updateTableResponse = mapper.readValue(msg, WinamaxChangeEvent.class);

									this.processUpdateTableMessage(updateTableResponse);
								} else if (method.equals("Ping")) { // 服务器心跳
									JsonRpcRequest reqPing = mapper.readValue(msg, JsonRpcRequest.class);
									this.processPingMessage(reqPing);
								} else {
									this.processOtherResponseMessage(msgFromServer);
								}
							}

						}
					} else {
						if (this.clientSocket.isConnected()) {
							try {
								long lastPingDelay = new Date().getTime() - this.getLastPing();
								// A lastPing of 0 means nothing has been read yet, so the timeout
								// applies only after the first message. A last read at time t with
								// now at t+31000 stops the loop.
								if(this.getLastPing()>0 && lastPingDelay>= WinamaxClient.PING_DELAY) {
									isMsgReceiverRunning = false;
								}
								Thread.sleep(10);
							} catch (InterruptedException e) {
								SelnolinUtils.error("Receive Message InterruptedException :" + e.getMessage());
								disconnect();
							}
						} else {
							// A socket that reports itself unconnected closes the reader and
							// disconnects.
							streamReader.close();
							disconnect();
						}
					}
				} catch (JsonRpcException | IOException receiveException) {
					// A read or socket error ends the loop, and disconnect follows after it.
					SelnolinUtils.error("Receive Message Exception :" + receiveException.getMessage());
					isMsgReceiverRunning = false;
				}

			}
		} catch (Exception startException) {
			SelnolinUtils.error("Start receive Exception :" + startException.getMessage());
			isMsgReceiverRunning = false;
		}
		disconnect();
	}

	private void processOtherResponseMessage(WinamaxChangeEvent msgFromServer) {
		// Lock this response and set to response field
		// waitAndReceiveMessageId function will check this response
		synchronized (this.responseLock) {
			// Keep an awaited reply that has not been picked up yet
			if (this.rpcResponse == null || this.awaitedMsgId == null || !this.awaitedMsgId.equals(this.rpcResponse.getId())) {
				this.rpcResponse = msgFromServer;
			}
			// 设置当前 currentMsgId大于服务器当前的消息id
			if (msgFromServer.getId() > this.currentMsgId) {
				this.currentMsgId = msgFromServer.getId() + 1;
			}
		}
	}
	
	private long lastPing = 0;

	private long getLastPing() {
		return lastPing;
	}

	private void setLastPing(long lastPing) {
		this.lastPing = lastPing;
	}
	
	private void processPingMessage(JsonRpcRequest reqPing) throws JsonRpcException {
		// Answers a server Ping with the request's own id and jsonrpc version and an empty result,
		// after refreshing lastPing.
		this.setLastPing(new Date().getTime());
		JsonRpcResponse response = new JsonRpcResponse();
		response.setId(reqPing.getId());
		response.setJsonrpc(reqPing.getJsonrpc());
		response.setResult(new HashMap<String, String>());
		this.sendResponse(response);
	}

	private void processUpdateTableMessage(WinamaxChangeEvent updateTableResponse) {
		// Table updates without params are only logged. Exceptions from the service are printed,
		// so one bad update does not stop the reader thread.
		if (updateTableResponse.getParams() != null) {

			try {
				service.positioningChanged(updateTableResponse);
			} catch (Exception updateException) {
				updateException.printStackTrace();
			}

		} else {
			SelnolinUtils.info("received the update table message, but params are null");
		}
	}

	public RpcClientConfig getConfig() {
		return config;
	}

	public void setConfig(RpcClientConfig config) {
		this.config = config;
	}

}
