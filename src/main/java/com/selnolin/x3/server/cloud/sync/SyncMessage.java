/*
 * Carries one action and its text payload over the sync WebSocket. Every instance gets a random
 * UUID as its id when created, so a reply carrying the same id can be matched to its request.
 */
package com.selnolin.x3.server.cloud.sync;

import java.util.UUID;

/**
 * A message of the sync WebSocket, written and read as JSON (id, action, data). Each new message
 * gets a unique id, and the server's reply carries the same id.
 */
public class SyncMessage {

	/**
	 * The id is generated even in the no-argument constructor, but a JSON reader then replaces it
	 * through setId with the received id.
	 */
	private String id = UUID.randomUUID().toString();
	private String action;
	/**
	 * The payload is a string, usually the JSON of another object such as a MessageItem, so it is
	 * parsed a second time by the receiver.
	 */
	private String data;

	public SyncMessage() {
	}

	public SyncMessage(String action) {
		this.action = action;
	}

	public SyncMessage(String action, String data) {
		this.action = action;
		this.data = data;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
