/*
 * Holds the sender's login and the text of one chat message, carried as the data of a sync
 * message; a plain bean with no checks on either field.
 */
package com.selnolin.x3.gui.message;

/**
 * A chat message, the JSON data of a "message" sync message (login, message).
 */
public class MessageItem {

	/** Who wrote it. */
	private String login;
	private String message;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
