/*
 * Holds one JSON-RPC request, both for what we send and for a Ping the client sends us. Gson
 * writes the field names as the JSON keys, so renaming a field changes the wire format, and
 * Jackson reads them back through the setters. The id is an Integer rather than an int, so a
 * request without an id stays null instead of turning into 0.
 */
package com.selnolin.x3.gui.monitoring.winamax.rpc.message;

import java.util.Map;

/**
 * A JSON-RPC request, sent to the Winamax client with Gson (field names are the JSON names) and
 * read back with Jackson for the client's Ping. ts is the time of the request in seconds, ns the
 * namespace of the client's API.
 */
public class JsonRpcRequest {

	private String jsonrpc;
	/** Null in a notification the client sends without id. */
	private Integer id;
	private String method;
	/**
	 * All parameters travel as strings; a numeric value must be converted before it goes in.
	 */
	private Map<String, String> params;
	/**
	 * Seconds, as the class comment states, not milliseconds.
	 */
	private long ts;
	private String ns;

	public String getJsonrpc() {
		return jsonrpc;
	}

	public void setJsonrpc(String jsonrpc) {
		this.jsonrpc = jsonrpc;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public String getNs() {
		return ns;
	}

	public void setNs(String ns) {
		this.ns = ns;
	}
}
