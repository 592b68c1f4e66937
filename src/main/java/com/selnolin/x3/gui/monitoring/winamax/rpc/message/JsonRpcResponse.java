/*
 * Holds our reply to a request from the poker client, serialized with Gson using the field names
 * as keys. The caller must set id to the id of the request being answered, so the client can match
 * the two.
 */
package com.selnolin.x3.gui.monitoring.winamax.rpc.message;

import java.util.HashMap;

/**
 * Our JSON-RPC reply to a request of the Winamax client, sent with Gson (field names are the JSON
 * names).
 */
public class JsonRpcResponse {

	private String jsonrpc;
	private int id;
	/**
	 * A flat string-to-string map, so any value placed in the result must already be a string.
	 */
	private HashMap<String, String> result;

	public String getJsonrpc() {
		return jsonrpc;
	}

	public void setJsonrpc(String jsonrpc) {
		this.jsonrpc = jsonrpc;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public HashMap<String, String> getResult() {
		return result;
	}

	public void setResult(HashMap<String, String> result) {
		this.result = result;
	}
}
